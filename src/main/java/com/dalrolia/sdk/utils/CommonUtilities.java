package com.dalrolia.sdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class CommonUtilities {

    /** dp to pixels for the screen's density (1 dp = 1 px at 160 dpi). */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /** Shows pressedOrSelected while the view is pressed or selected, normal otherwise. */
    public static Drawable makeDrawableSelector(Drawable normal, Drawable pressedOrSelected) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressedOrSelected);
        states.addState(new int[]{android.R.attr.state_selected}, pressedOrSelected);
        states.addState(new int[]{}, normal);
        return states;
    }
}
