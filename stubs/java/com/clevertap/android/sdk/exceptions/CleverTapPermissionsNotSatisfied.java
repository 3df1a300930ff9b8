// Stand-in for CleverTap's CleverTapPermissionsNotSatisfied: the manifest lacks a permission the
// SDK needs.
package com.clevertap.android.sdk.exceptions;

public class CleverTapPermissionsNotSatisfied extends Exception {

    public CleverTapPermissionsNotSatisfied(String message) {
        super(message);
    }
}
