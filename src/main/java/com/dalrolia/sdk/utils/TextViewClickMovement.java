/*
 * Routes touches on a TextView through a GestureDetector instead of letting LinkMovementMethod
 * handle links. onTouchEvent stores the widget and buffer, feeds the event to the detector and
 * returns false. A single tap on a ClickableSpan reports the span's text and a kind matched by
 * pattern. A long press reports the span's text or, off any span, the whole buffer. The gesture
 * callbacks read mWidget and mBuffer, so they rely on onTouchEvent having stored them for the
 * current gesture.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Instead of opening a tapped link, tells the listener its text and kind; a long press reports the
 * link under the finger, or the whole text.
 */
public class TextViewClickMovement extends LinkMovementMethod {

    public enum LinkType {
        PHONE, WEB_URL, EMAIL_ADDRESS, NONE
    }

    public interface OnTextViewClickMovementListener {
        void onLinkClicked(String linkText, LinkType type);

        void onLongClick(String text);
    }

    private final OnTextViewClickMovementListener mListener;
    private final GestureDetector mGestureDetector;
    private TextView mWidget;
    private Spannable mBuffer;

    public TextViewClickMovement(OnTextViewClickMovementListener listener, Context context) {
        this.mListener = listener;
        this.mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                String linkText = linkTextAt(event);
                // Taps that land on no span are dropped, and with a null listener nothing is
                // reported.
                if (linkText != null && mListener != null) {
                    mListener.onLinkClicked(linkText, typeOf(linkText));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                String linkText = linkTextAt(event);
                if (mListener != null) {
                    // mBuffer is the buffer from the most recent onTouchEvent, so the fallback
                    // text is the whole text of that view.
                    mListener.onLongClick(linkText != null ? linkText : mBuffer.toString());
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // The gesture callbacks get only the MotionEvent, so the widget and buffer are kept here
        // for linkTextAt and the long-press fallback.
        mWidget = widget;
        mBuffer = buffer;
        mGestureDetector.onTouchEvent(event);
        // super.onTouchEvent is never called, so LinkMovementMethod's own link opening and
        // selection handling do not run.
        return false;
    }

    /** The text of the link under the event, or null. */
    private String linkTextAt(MotionEvent event) {
        Layout layout = mWidget.getLayout();
        if (layout == null) {
            return null;
        }
        // Turns view coordinates into layout coordinates by subtracting padding and adding scroll:
        // a tap at x=50 with left padding 10 and scrollX 30 gives 70.
        int x = (int) event.getX() - mWidget.getTotalPaddingLeft() + mWidget.getScrollX();
        int y = (int) event.getY() - mWidget.getTotalPaddingTop() + mWidget.getScrollY();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        // A zero-length range asks for the spans at that offset; if several match, only the first
        // is used.
        ClickableSpan[] links = mBuffer.getSpans(offset, offset, ClickableSpan.class);
        if (links.length == 0) {
            return null;
        }
        return mBuffer.subSequence(mBuffer.getSpanStart(links[0]), mBuffer.getSpanEnd(links[0])).toString();
    }

    private static LinkType typeOf(String text) {
        if (Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            return LinkType.EMAIL_ADDRESS;
        } else if (Patterns.WEB_URL.matcher(text).matches()) {
            return LinkType.WEB_URL;
        } else if (Patterns.PHONE.matcher(text).matches()) {
            return LinkType.PHONE;
        }
        return LinkType.NONE;
    }
}
