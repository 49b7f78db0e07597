package com.dalrolia.sdk.asyntasks;

import android.graphics.Bitmap;

/**
 * Hears one image load of AsyncTaskBitmap, on the UI thread: onStart first, then onSuccess with
 * the image or onFailure.
 */
public interface AsyncTaskBitmapDelegate {

    /**
     * Both codes come back exactly as they were given to excuteBitmap.
     */
    void onStart(int operationCode, int resultCode);

    void onSuccess(int operationCode, int resultCode, Bitmap result, String msg);

    void onFailure(int operationCode, int resultCode, String message);
}
