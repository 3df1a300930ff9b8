// Stand-in for Google Play services' Api: an API a GoogleApiClient connects to. Only the Plus
// API exists here, so it carries nothing.
package com.google.android.gms.common.api;

/**
 * Not generic here, unlike Play services' Api<O>.
 */
public final class Api {
}
