/*
 * Runs doInBackground on a new daemon thread for each execute call; onPreExecute runs on the
 * caller's thread, and onPostExecute runs on the background thread right after doInBackground.
 */
package com.evrazo.aos_zena2d_sdk;

public abstract class BackgroundTask<T1, T2> implements Runnable {
    T1 input;
    T2 result;

    public final void execute(T1 param) {
        this.input = param;
        onPreExecute();
        Thread t = new Thread(this);
        t.setDaemon(true);
        t.start();
    }

    protected abstract void onPreExecute();
    protected abstract T2 doInBackground(T1 arg);
    protected abstract void onPostExecute(T2 arg);

    @Override
    public void run() {
        result = doInBackground(input);
        onPostExecute(result);
    }
}
