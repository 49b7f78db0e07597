package com.dalrolia.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CommonUtilities {

    /** dp to pixels for the screen's density (1 dp = 1 px at 160 dpi). */
    public static float convertDpToPixel(float dp, Context context) {
        // For example, 48 dp at 480 dpi gives 48 * 3 = 144 px. Callers cast the result to int,
        // which truncates.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /** Shows pressedOrSelected while the view is pressed or selected, normal otherwise. */
    public static Drawable makeDrawableSelector(Drawable normal, Drawable pressedOrSelected) {
        StateListDrawable states = new StateListDrawable();
        // StateListDrawable uses the first state set that matches. The empty set matches every
        // view, so it must stay last.
        states.addState(new int[]{android.R.attr.state_pressed}, pressedOrSelected);
        states.addState(new int[]{android.R.attr.state_selected}, pressedOrSelected);
        states.addState(new int[]{}, normal);
        return states;
    }

    /** Decodes the image in the stream and closes the stream; null when there is no stream. */
    public static Bitmap decodeStream(InputStream in) {
        if (in == null) {
            return null;
        }
        // The stream is closed even when decoding throws. BitmapFactory returns null for data it
        // cannot decode.
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Decodes the app's asset of that name; null when the app ships no such asset. */
    public static Bitmap decodeAsset(Context context, String name) throws IOException {
        InputStream in;
        try {
            in = context.getAssets().open(name);
        } catch (FileNotFoundException e) {
            // Only a missing asset gives null. Other IOExceptions from open reach the caller.
            return null;
        }
        return decodeStream(in);
    }
}
