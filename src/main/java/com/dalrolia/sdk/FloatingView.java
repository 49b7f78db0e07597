/*
 * Shows a draggable floating button as a system overlay window while this Service runs, with a
 * three-tab menu and dialogs that open from it. onCreate loads the three button images, builds the
 * button and the menu panel inside one RelativeLayout, attaches a touch handler and adds the
 * layout to the WindowManager. Dragging moves the window by editing the static layout params;
 * releasing snaps the window to the left or right edge and later fades the button to its
 * half-transparent edge image. Choosing the menu, a tab or a dialog usually stops the service, and
 * the callback field lets that dialog ask Gosu.mGosu to show the floating view again.
 */
package com.dalrolia.sdk;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatingView extends Service {
    private WindowManager windowManager;
    private ImageView chatHead;
    private RelativeLayout mainLayout;
    private LinearLayout menuLayout;
    private TextView tab1, tab2, tab3;
    private Bitmap bmFloating = null;
    private Bitmap bmFloatingLeft = null;
    private Bitmap bmFloatingRight = null;
    /**
     * Tracks whether the menu should be open; showMenuLayout flips it on each call, and
     * AutoMoveButton reads it before scheduling a fade.
     */
    private boolean isShow;
    /**
     * Points at the running service from onCreate until removeFloating clears it, so other code
     * can reach the live overlay.
     */
    public static FloatingView instance;
    /**
     * Static, so it survives between service instances: onCreate builds it only while it is null,
     * and a restarted service reuses the last dragged or snapped position.
     */
    private static WindowManager.LayoutParams params;
    private int screenHeight = 0;
    private int screenWidth = 0;
    private DialogLoginID.OnLoginListener mListener = null;
    /**
     * Handed to each dialog or ad screen opened from here; when that screen calls
     * onFloatingComeback, showFloatingView on Gosu.mGosu is asked to bring the button back.
     */
    private FloatingCallbackListener callback = new FloatingCallbackListener() {
        @Override
        public void onFloatingComeback() {
            Gosu.mGosu.showFloatingView();
        }
    };
    /**
     * Handler and runnable of the one pending fade, kept so AutoFadeIn can cancel it before it
     * schedules another.
     */
    private Handler handler = null;
    private Runnable myRunnable = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes the service started-only; it cannot be bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isShow = false;
        instance = this;

        // The screen size read here decides which edge the button snaps to and where its first
        // position is, until checkOrientation refreshes it.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Panel
        mainLayout = new RelativeLayout(getBaseContext());
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Each of the three images is tried in order: a classpath resource under /icons, then an
        // app asset of the same name, then the packaged drawable, so whichever source exists first
        // wins.
        try {
            // Load Floating
            InputStream fis = getClass().getResourceAsStream("/icons/gss_ic_circle.png");
            bmFloating = CommonUtilities.decodeStream(fis);
            if (bmFloating == null) {
                // Read from assets
                bmFloating = CommonUtilities.decodeAsset(getBaseContext(), "gss_ic_circle.png");
            }
            if (bmFloating == null) {
                bmFloating = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.gss_ic_circle);
            }

            // Load Floating Left
            fis = getClass().getResourceAsStream("/icons/gss_ic_circle_left.png");
            bmFloatingLeft = CommonUtilities.decodeStream(fis);
            if (bmFloatingLeft == null) {
                // Read from assets
                bmFloatingLeft = CommonUtilities.decodeAsset(getBaseContext(), "gss_ic_circle_left.png");
            }
            if (bmFloatingLeft == null) {
                bmFloatingLeft = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.gss_ic_circle_left);
            }

            // Load Floating Right
            fis = getClass().getResourceAsStream("/icons/gss_ic_circle_right.png");
            bmFloatingRight = CommonUtilities.decodeStream(fis);
            if (bmFloatingRight == null) {
                // Read from assets
                bmFloatingRight = CommonUtilities.decodeAsset(getBaseContext(), "gss_ic_circle_right.png");
            }
            if (bmFloatingRight == null) {
                bmFloatingRight = BitmapFactory.decodeResource(getBaseContext().getResources(), R.drawable.gss_ic_circle_right);
            }

            chatHead = new ImageView(getApplicationContext());
            // The fixed id 1 lets the menu's RIGHT_OF and LEFT_OF rules point at the button, which
            // is why the button must exist before initView runs.
            chatHead.setId(1);
            // The button is 50dp square and starts aligned to the parent's left side, with the
            // menu placed to its right.
            RelativeLayout.LayoutParams mainParam = new RelativeLayout.LayoutParams(GosuSDKUtils.pxFromDp(getApplicationContext(), 50), GosuSDKUtils.pxFromDp(getApplicationContext(), 50));
            mainParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            chatHead.setLayoutParams(mainParam);
            chatHead.setImageDrawable(GosuSDKUtils.toDrawable(this, bmFloating));


        } catch (IOException e) {
            e.printStackTrace();
        }
        // initView reads chatHead's id, so it has to come after the button is created above.
        initView();

        // The menu is added first and the button second, so the button is drawn on top where the
        // negative menu margins make them overlap.
        mainLayout.addView(menuLayout);
        mainLayout.addView(chatHead);

        // Layout Parameter
        if (params == null) {
            // From Android O on, apps have to use TYPE_APPLICATION_OVERLAY for windows drawn over
            // other apps; older versions use TYPE_PHONE.
            int type = WindowManager.LayoutParams.TYPE_PHONE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

            // FLAG_NOT_FOCUSABLE keeps key input going to the app under the overlay, and the
            // wrap-content size makes the window only as big as the button plus the menu.
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT
            );
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = 0;
            // The first position is the left edge, 100dp above the bottom of the screen; with
            // gravity TOP|LEFT, x and y are offsets from the top-left corner.
            params.y = screenHeight - GosuSDKUtils.pxFromDp(getApplicationContext(), 100);
        }

        // The touch handler turns raw screen coordinates into window moves and treats a press with
        // no change in position as a tap.
        chatHead.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The start position and finger position saved on ACTION_DOWN are the base
                        // for every later move and for the snap on release.
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = motionEvent.getRawX();
                        initialTouchY = motionEvent.getRawY();

                        // Touching the button cancels any pending fade and at once shows it at
                        // full opacity with the round image.
                        AutoFadeIn(false, 0);
                        return true;
                    case MotionEvent.ACTION_UP:
                        // A tap is detected when the window did not move between down and up; the
                        // floating menu dialog then opens, and that dialog's show path stops this
                        // service.
                        if (params.x == initialX && params.y == initialY) {
                            showFloatingMenu();
                        }
                        // Runs after both taps and drags, so the window always ends at an edge.
                        AutoMoveButton(motionEvent);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // While the tab menu is open, drags are consumed but the window stays in
                        // place.
                        if (menuLayout.getVisibility() == View.VISIBLE) {
                            return true;
                        }
                        // The window moves by the finger's offset: down at rawX 100 with x 0, then
                        // move to rawX 160, gives x = 0 + 60 = 60.
                        params.x = initialX + (int) (motionEvent.getRawX() - initialTouchX);
                        params.y = initialY + (int) (motionEvent.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(mainLayout, params);
                        return true;
                }
                return false;
            }
        });

        // Fade the floating button to its small form
        AutoFadeIn(true, 0);

        // The window is added only after the layout, params and touch handler are ready; the first
        // fade is posted on a handler, so it runs after this call.
        windowManager.addView(mainLayout, params);

        // Starts an SMS-status request as soon as the overlay is shown.
        GetPhoneNumber();
    }

    private void showMenuLayout() {
        // Each call toggles, so the tab click handlers, which call it while the menu is open,
        // close the menu.
        isShow = !isShow;
        try {
            final RelativeLayout.LayoutParams chatHeadParams = (RelativeLayout.LayoutParams) chatHead.getLayoutParams();
            final RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams) menuLayout.getLayoutParams();

            // All side rules are cleared first, so only the side chosen below stays on the button
            // and the menu.
            chatHeadParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            chatHeadParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            menuParams.removeRule(RelativeLayout.LEFT_OF);
            menuParams.removeRule(RelativeLayout.RIGHT_OF);

            // The new rules and visibility are applied in a posted runnable on the main thread's
            // queue, after the current event finishes.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The side comes from the window's x: with screenWidth 1080, x 1080 counts as
                    // the right side (1080 >= 540) and x 0 as the left.
                    if (isShow) {
                        menuLayout.setVisibility(View.VISIBLE);
                        // Vị trí bên phải
                        if (params.x >= screenWidth / 2) {
                            // On the right edge the button sits at the parent's right and the menu
                            // opens to its left, with a -5dp right margin so it tucks under the
                            // button.
                            chatHeadParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            chatHead.setLayoutParams(chatHeadParams);

                            menuParams.addRule(RelativeLayout.LEFT_OF, chatHead.getId());
                            menuParams.setMargins(0, 0, -GosuSDKUtils.pxFromDp(getApplicationContext(), 5), 0);
                            menuLayout.setLayoutParams(menuParams);
                        }
                        // Vị trí bên trái
                        else {
                            chatHeadParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            chatHead.setLayoutParams(chatHeadParams);

                            menuParams.addRule(RelativeLayout.RIGHT_OF, chatHead.getId());
                            menuParams.setMargins(-GosuSDKUtils.pxFromDp(getApplicationContext(), 5), 0, 0, 0);
                            menuLayout.setLayoutParams(menuParams);
                        }
                    } else {
                        // Closing hides the menu, plans a fade after three seconds, and reapplies
                        // the params that no longer have side rules.
                        menuLayout.setVisibility(View.GONE);
                        // Fade the floating button to its small form
                        AutoFadeIn(true, 3000);

                        chatHead.setLayoutParams(chatHeadParams);
                        menuLayout.setLayoutParams(menuParams);
                    }
                }
            });
        } catch (Exception e) {
            Log.e("My_ERROR", e.getMessage());
        }
    }

    private void showFloatingMenu() {
        // The login listener given to this dialog ignores both results; the dialog gets callback
        // so it can bring the button back.
        DialogFloatingMenu mDialog = new DialogFloatingMenu(GosuSDKConstant.mContext, callback, new DialogLoginID.OnLoginListener() {
            @Override
            public void onLoginSuccessful(String username, String sessionKey, String message) {

            }

            @Override
            public void onLoginFailed() {

            }
        });
        mDialog.show();

        // Stops the service once the dialog is shown; onDestroy then takes the overlay off the
        // screen.
        this.removeFloating();
    }

    public void setOnLoginListener(DialogLoginID.OnLoginListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // removeFloating clears the static instance; the window removal that follows takes the
            // overlay layout off the screen, and any exception is only printed.
            this.removeFloating();
            if (windowManager != null) {
                if (mainLayout != null) {
                    windowManager.removeView(mainLayout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initView() {
        // The menu strip is 40dp high, centered against the 50dp button, and starts to the
        // button's right.
        RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, GosuSDKUtils.pxFromDp(getApplicationContext(), 40));
        menuLayout = new LinearLayout(getBaseContext());
        menuLayout.setId(2);
        menuParams.addRule(RelativeLayout.CENTER_VERTICAL);
        menuParams.addRule(RelativeLayout.RIGHT_OF, chatHead.getId());
        // The -10dp left margin slides the strip under the button's edge until showMenuLayout sets
        // the 5dp overlap for the chosen side.
        menuParams.setMargins(-GosuSDKUtils.pxFromDp(getApplicationContext(), 10), 0, 0, 0);

        menuLayout.setLayoutParams(menuParams);
        menuLayout.setGravity(Gravity.CENTER);
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Alpha 200 of 255 makes the background color of the strip partly see-through.
        Drawable menuBackground = new ColorDrawable(Color.parseColor(GosuSDKConstant.color_background));
        menuBackground.setAlpha(200);
        menuLayout.setBackground(menuBackground);

        // The normal tab state is a transparent rectangle with a 2px border; the pressed state
        // below is filled with the green color and has no border.
        GradientDrawable mGradient_Normal = new GradientDrawable();
        mGradient_Normal.setShape(GradientDrawable.RECTANGLE);
        mGradient_Normal.setStroke(2, Color.parseColor(GosuSDKConstant.color_border));
        mGradient_Normal.setCornerRadius(0);
        mGradient_Normal.setColor(Color.TRANSPARENT);

        GradientDrawable mGradient_Pressed = new GradientDrawable();
        mGradient_Pressed.setShape(GradientDrawable.RECTANGLE);
        mGradient_Pressed.setStroke(0, Color.parseColor(GosuSDKConstant.color_border));
        mGradient_Pressed.setCornerRadius(0);
        mGradient_Pressed.setColor(Color.parseColor(GosuSDKConstant.color_green));

        // 15dp of padding on each side of a tab, with wrap-content width, sizes each tab to its
        // text.
        int _15dp = GosuSDKUtils.pxFromDp(getApplicationContext(), 15);

        // Tab 1
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tab1 = new TextView(getBaseContext());
        tab1.setText("Tài khoản");
        tab1.setLayoutParams(tabParams);
        tab1.setPadding(_15dp, 0, _15dp, 0);
        tab1.setBackground(CommonUtilities.makeDrawableSelector(mGradient_Normal, mGradient_Pressed));
        tab1.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
        tab1.setTextSize(13);
        tab1.setTypeface(null, Typeface.NORMAL);
        tab1.setGravity(Gravity.CENTER);
        menuLayout.addView(tab1);

        // Tab 2
        tab2 = new TextView(getBaseContext());
        tab2.setText("Fanpage");
        tab2.setLayoutParams(tabParams);
        tab2.setPadding(_15dp, 0, _15dp, 0);
        tab2.setBackground(CommonUtilities.makeDrawableSelector(mGradient_Normal, mGradient_Pressed));
        tab2.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
        tab2.setTextSize(13);
        tab2.setTypeface(null, Typeface.NORMAL);
        tab2.setGravity(Gravity.CENTER);
        menuLayout.addView(tab2);

        // Tab 3
        tab3 = new TextView(getBaseContext());
        tab3.setText("Tặng thưởng");
        tab3.setLayoutParams(tabParams);
        tab3.setPadding(_15dp, 0, _15dp, 0);
        tab3.setBackground(CommonUtilities.makeDrawableSelector(mGradient_Normal, mGradient_Pressed));
        tab3.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
        tab3.setTextSize(13);
        tab3.setTypeface(null, Typeface.NORMAL);
        tab3.setGravity(Gravity.CENTER);
        menuLayout.addView(tab3);

        // The menu stays hidden until showMenuLayout makes it visible.
        menuLayout.setVisibility(View.GONE);

        tab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the menu, opens the profile dialog with a listener that ignores results,
                // and gives the dialog the callback through a static field before the service
                // stops.
                FloatingView.this.showMenuLayout();
                DialogProfile dialogProfile = new DialogProfile(GosuSDKConstant.mContext, new DialogLoginID.OnLoginListener() {
                    @Override
                    public void onLoginSuccessful(String username, String sessionKey, String message) {

                    }

                    @Override
                    public void onLoginFailed() {

                    }
                });
                DialogProfile.floatingCallback = callback;
                dialogProfile.show();

                FloatingView.this.removeFloating();

            }
        });
        tab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingView.this.showMenuLayout();
                try {
                    // The browser intent is sent only when a fanpage address is set; this tab
                    // leaves the service and the button running.
                    if (GosuSDKConstant.fanpage != null && GosuSDKConstant.fanpage.length() > 0) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(GosuSDKConstant.fanpage));
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
                        // the application context, not from an Activity.
                        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getApplicationContext().startActivity(browserIntent);
                    }
                } catch (Exception e) {
                    Log.e("Oop", "Something wrong!");
                    e.printStackTrace();
                }

            }
        });
        tab3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingView.this.showMenuLayout();
                // Passes callback so the ad screen can bring the button back, then stops the
                // service.
                Gosu.mGosu.showGosuAdsForFloating(FloatingView.this.callback);
                FloatingView.this.removeFloating();
            }
        });
    }


    public void removeFloating() {
        try {
            // Clears the static instance before stopSelf; the view itself is removed in onDestroy
            // once Android destroys the service.
            instance = null;
            this.stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Window position and raw finger position saved on ACTION_DOWN and used by both dragging and
     * the snap.
     */
    private int initialX, initialY;
    private float initialTouchX, initialTouchY;

    /**
     * Snaps horizontally and takes y from the final finger position: with screenWidth 1080,
     * releasing at x 700 sets x to 1080, at x 300 it sets x to 0.
     */
    private void AutoMoveButton(MotionEvent motionEvent) {
        // Snap the button to the nearest screen edge
        if (params.x >= screenWidth / 2) {
            params.x = screenWidth;
            params.y = initialY + (int) (motionEvent.getRawY() - initialTouchY);
            windowManager.updateViewLayout(mainLayout, params);
        } else {
            params.x = 0;
            params.y = initialY + (int) (motionEvent.getRawY() - initialTouchY);
            windowManager.updateViewLayout(mainLayout, params);
        }

        // The three-second fade is scheduled only while the menu is closed, so an open menu keeps
        // the button fully visible.
        if (!isShow && menuLayout.getVisibility() != View.VISIBLE) {
            // Fade the floating button to its small form
            AutoFadeIn(true, 3000);
        }
    }


    /**
     * When fade is true the button turns half-transparent and shows the image for its side after
     * timer milliseconds; when false it goes back to full opacity and the round image at once, and
     * timer is ignored.
     */
    private void AutoFadeIn(final boolean fade, int timer) {
        // Cancel a pending fade before scheduling a new one
        if (handler != null && myRunnable != null) {
            // Only one fade can be pending, so a touch cancels a fade that would otherwise run
            // later.
            handler.removeCallbacks(myRunnable);
            handler = null;
            myRunnable = null;
        }

        myRunnable = new Runnable() {
            @Override
            public void run() {
                if (fade) {
                    chatHead.setAlpha(0.5f);
                    // After a snap x is either 0 or screenWidth, so this picks the right-side
                    // image only for a button at the right edge.
                    if (params.x > screenWidth / 2) {
                        chatHead.setImageDrawable(GosuSDKUtils.toDrawable(getApplicationContext(), bmFloatingRight));
                    } else {
                        chatHead.setImageDrawable(GosuSDKUtils.toDrawable(getApplicationContext(), bmFloatingLeft));
                    }
                } else {
                    chatHead.setAlpha(1.0f);
                    chatHead.setImageDrawable(GosuSDKUtils.toDrawable(getApplicationContext(), bmFloating));
                }
            }
        };

        // A new Handler is created each time on the calling thread's looper, where the view
        // changes are posted.
        handler = new Handler();
        if (fade) {
            handler.postDelayed(myRunnable, timer);
        } else {
            handler.post(myRunnable);
        }

    }


    /**
     * Used by the dialogs opened from the floating button to ask for the button to be shown again
     * after they close.
     */
    public interface FloatingCallbackListener {
        void onFloatingComeback();
    }

    /**
     * Asks OtherService for the SMS status of the stored username; on success it saves the
     * returned status and phone number into static fields on GosuSDKConstant, and a failure is
     * ignored.
     */
    private void GetPhoneNumber() {
        String user = GosuSDKConstant.username;
        OtherService manager = new OtherService(GosuSDKConstant.mContext);
        manager.GetSmsStatus(user, new OtherService.OnRequestListener() {

            @Override
            public void onRequestSuccessful(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The service returns SmsStatus as a string, which is parsed into an int here.
                    GosuSDKConstant.SmsStatus = Integer.parseInt(jsonObject.getString("SmsStatus"));
                    GosuSDKConstant.phonenumber = jsonObject.getString("PhoneNumber");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onRequestFailed() {

            }
        });
    }

    /**
     * The screen size is read again after a configuration change, and x is snapped to the nearest
     * edge using the new width; y stays the same.
     */
    public void checkOrientation(Configuration newConfig) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        }

        // Snap the button to the nearest screen edge
        if (params.x >= screenWidth / 2) {
            // Putting x at screenWidth keeps the button on the right edge after the width changes,
            // for example from 1080 to 1920 when the device turns sideways.
            params.x = screenWidth;
            windowManager.updateViewLayout(mainLayout, params);
        } else {
            params.x = 0;
            windowManager.updateViewLayout(mainLayout, params);
        }
    }
}
