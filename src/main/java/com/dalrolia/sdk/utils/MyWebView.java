/*
 * Extends WebView so scrolling can be observed: each onScrollChanged, after WebView's own
 * handling, is forwarded to the single registered callback, if any.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;
import android.webkit.WebView;

/** A WebView that reports its scrolling to an OnScrollChangedCallback. */
public class MyWebView extends WebView {
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public MyWebView(Context context) {
        super(context);
    }

    /**
     * One callback is held at a time; a new one replaces the old, and null stops the reports.
     */
    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        this.mOnScrollChangedCallback = onScrollChangedCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
