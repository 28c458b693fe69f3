package com.garbelix.operations.migrate.utils;

import android.os.Handler;
import android.os.Looper;

import com.garbelix.operations.migrate.service.network.NetworkExcutor;

/**
 * Runs doInBackground on the network pool, then onPostExecute on the looper of the thread that
 * called execute (the main looper when that thread has none).
 */
public abstract class AsyncTask<Params, Progress, Result> {

    public abstract Result doInBackground(Params... params);

    public void onPostExecute(Result result) {
    }

    /**
     * Each call submits anew, so calling execute twice runs doInBackground twice.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        // Taken on the caller's thread before submitting; on the pool thread myLooper would belong
        // to that thread instead.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        NetworkExcutor.instance().execute(new Runnable() {
            @Override
            public void run() {
                // If this throws, the pool task ends and onPostExecute is never posted.
                final Result result = doInBackground(params);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
        return this;
    }
}
