// Stand-in for the Facebook SDK's ShareDialog: every content shown is kept in SHOWN and, later on the
// main thread, the callback registered by then gets onSuccess with a new post id.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;

public class ShareDialog {

    /** Every content shown, in order. */
    public static final List<ShareContent> SHOWN = new CopyOnWriteArrayList<>();

    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
    }

    /**
     * Always true here, whatever the content type; the SDK's answer depends on the content and the
     * device.
     */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return true;
    }

    /** Replaces any callback registered before. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(ShareContent content) {
        SHOWN.add(content);
        final String postId = Long.toString(ThreadLocalRandom.current().nextLong(100000000000000L, 1000000000000000L));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(new Sharer.Result(postId));
                }
            }
        });
    }
}
