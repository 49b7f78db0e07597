package com.dalrolia.sdk.asyntasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.dalrolia.sdk.utils.ServiceHelper;

/**
 * Loads one image through ServiceHelper on a background thread and tells the delegate on the UI
 * thread: onSuccess with the decoded image, or onFailure when nothing came back or it is no image.
 */
public class AsyncTaskBitmap {
    private final AsyncTaskBitmapDelegate mDelegate;

    public AsyncTaskBitmap(AsyncTaskBitmapDelegate delegate) {
        this.mDelegate = delegate;
    }

    /**
     * GETs url followed by params and decodes the answer. Both codes and msg are handed back to the
     * delegate unchanged.
     */
    public void excuteBitmap(final int operationCode, final int resultCode, final String url, final String params,
                             final String msg) {
        // Bound to the main looper, so every delegate call runs on the UI thread, whichever thread
        // called excuteBitmap.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mDelegate.onStart(operationCode, resultCode);
            }
        });
        // Both posts go to the same main-thread queue, and onStart is posted before the load
        // starts, so onStart always reaches the delegate before the result.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = ServiceHelper.getBytes(url, params);
                // A non-2xx answer, a network error and bytes BitmapFactory cannot decode all give
                // a null bitmap and so go to onFailure.
                final Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            mDelegate.onSuccess(operationCode, resultCode, bitmap, msg);
                        } else {
                            mDelegate.onFailure(operationCode, resultCode, "Can't load image.");
                        }
                    }
                });
            }
        });
    }
}
