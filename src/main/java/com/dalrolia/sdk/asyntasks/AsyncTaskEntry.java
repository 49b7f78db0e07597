package com.dalrolia.sdk.asyntasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.dalrolia.sdk.utils.ServiceHelper;

/**
 * Runs one request through ServiceHelper on a background thread and tells the delegate on the UI
 * thread. A non-empty body (whatever the HTTP status) goes to onSuccess; no body at all (network
 * error, timeout, empty answer) goes to onFailure.
 */
public class AsyncTaskEntry {
    private final AsyncTaskEntryDelegate mDelegate;

    public AsyncTaskEntry(AsyncTaskEntryDelegate delegate) {
        this.mDelegate = delegate;
    }

    /** POSTs params (k=v&k=v) as a form body to url. */
    public void executePost(int id, String url, String params) {
        execute(id, true, url, params);
    }

    /** GETs url followed by params. */
    public void executeGet(int id, String url, String params) {
        execute(id, false, url, params);
    }

    /** The request's Authorization header, or null for none. */
    protected String getAuthorization() {
        // Null or "" sends no Authorization header.
        return null;
    }

    private void execute(final int id, final boolean post, final String url, final String params) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Read on the calling thread before the work is queued, so a later change does not affect
        // a request already started.
        final String authorization = getAuthorization();
        handler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onStart(id);
            }
        });
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // GET sends no Content-Type. The body is never null because ServiceHelper turns
                // every failure into "", so its length alone picks the callback.
                final String body = post ? ServiceHelper.post(url, params, authorization)
                        : ServiceHelper.get(url, params, null, authorization);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (body.length() > 0) {
                            mDelegate.onSuccess(id, body);
                        } else {
                            mDelegate.onFailure(id, "No response from the server.");
                        }
                    }
                });
            }
        });
    }
}
