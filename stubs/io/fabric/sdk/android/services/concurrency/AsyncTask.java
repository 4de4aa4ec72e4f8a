package io.fabric.sdk.android.services.concurrency;

/**
 * Stand-in for Fabric's io.fabric.sdk.android.services.concurrency.AsyncTask, which no registry here
 * serves. It hands the work on to the framework's android.os.AsyncTask: doInBackground runs on a
 * background thread, onPreExecute/onPostExecute on the main thread, started with execute().
 */
public abstract class AsyncTask<Params, Progress, Result>
        extends android.os.AsyncTask<Params, Progress, Result> {
}
