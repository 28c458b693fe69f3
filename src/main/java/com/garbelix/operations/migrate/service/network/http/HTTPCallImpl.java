/*
 * Runs one HTTPTask either on the caller's thread or on the shared NetworkExcutor, and hands the
 * outcome of an asynchronous run to a Looper thread. enqueue wraps the task in a FutureTask, and
 * that FutureTask runs the request, reads its RequestResult and posts a TaskEndRunnable to route
 * it to the callback. execute runs the task inline and throws the stored exception instead of
 * using a callback. The futureTask field is set only by enqueue, so cancel has an effect only
 * after enqueue has been called.
 */
package com.garbelix.operations.migrate.service.network.http;

import android.os.Handler;
import android.os.Looper;

import com.garbelix.operations.migrate.service.network.NetworkExcutor;
import com.garbelix.operations.migrate.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.utils.Log;

import java.util.concurrent.FutureTask;

public class HTTPCallImpl implements HTTPCall {

    public static final String TAG="HTTPCallImpl";
    private Handler handler;
    private HTTPTask task;
    /**
     * Null until enqueue runs; a second enqueue replaces it, so cancel then reaches only the
     * latest run.
     */
    private FutureTask futureTask;

    public HTTPCallImpl(HTTPTask task){
        this.task = task;
        // callbacks are posted to the creating thread's looper, or the main looper if it has none
        if(Looper.myLooper()!=null)
            handler=new Handler(Looper.myLooper());
        else
            handler=new Handler(Looper.getMainLooper());
    }


    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // With nothing enqueued there is nothing to stop, so success is reported.
        if(futureTask==null)
            return true;
        Log.d(TAG,"task cancel,mayInterruptIfRunning:"+mayInterruptIfRunning);
        Log.d(TAG,"HTTPCallImpl:"+HTTPCallImpl.this.hashCode()+", cancel futureTask:"+futureTask.hashCode());

        // Returns false if the runnable has already completed, by which time its callback has
        // already been posted.
        return futureTask.cancel(mayInterruptIfRunning);
    }


    @Override
    public void enqueue(final HTTPCallback callback) {
        Log.d(TAG,"task enqueue");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Blocks this executor thread until the request finishes; the result is read only
                // afterwards through getResponse.
                task.run();
                HTTPClientImpl.RequestResult requestResult = task.getResponse();
                TaskEndRunnable taskEndRunnable = new TaskEndRunnable(requestResult,callback);
                // Posting moves the callback onto the Looper thread chosen in the constructor
                // rather than the network thread.
                handler.post(taskEndRunnable);
            }
        };

        // The result value is null because the outcome travels through the handler post, not
        // through the FutureTask.
        futureTask = new FutureTask<>(runnable,null);
        Log.d(TAG,"HTTPCallImpl:"+HTTPCallImpl.this.hashCode()+", futureTask:"+futureTask.hashCode());

        NetworkExcutor.instance().execute(futureTask);
    }

    @Override
    public HTTPResponse execute() throws HTTPException {
        Log.d(TAG,"task execute");
        // Runs on the caller's thread and blocks it; no handler or executor is involved.
        task.run();
        HTTPClientImpl.RequestResult requestResult = task.getResponse();
        // Runtime failures also carry an exception in RequestResult, so they are thrown here as
        // well.
        if(requestResult.exception!=null){
            throw requestResult.exception;
        }
        return requestResult.response;
    }


    public static class TaskEndRunnable implements Runnable{
        public HTTPClientImpl.RequestResult result;
        public HTTPCallback callback;

        public TaskEndRunnable(HTTPClientImpl.RequestResult result, HTTPCallback callback) {
            this.result = result;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                // Runtime failures are checked first and reported through onConnectionError
                // without looking at the response.
                if (result.runtimeError) {
                    Log.e(TAG, "Runtime exception in network thread!!!");
                    if (callback != null) {
                        callback.onConnectionError(result.request, result.exception);
                    }

                    return;
                }

                if (result.exception == null) {
                    if (callback != null) {
                        callback.onResponse(result.request, result.response); //回调成功
                    }
                } else {
                    if (callback != null) {
                        callback.onConnectionError(result.request, result.exception);

                    }
                }
            }catch (Exception e){
                // Exceptions thrown by the callback are logged and swallowed so they do not escape
                // the Looper's message handling.
                Log.e(TAG,"[Exception Catching]",e);
            }
        }
    }


}
