// Stand-in for Fabric's AsyncTask: the framework's AsyncTask under Fabric's name.
package io.fabric.sdk.android.services.concurrency;

/**
 * Fabric's own AsyncTask does not extend the framework's; this one does.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
