/*
 * Shows a banner after sign-in that greets the current user and, unless the user taps its button
 * within three seconds, completes the login by itself. The constructor sizes the banner through
 * SwitchScreen, then createDialog builds the views and starts a CountDownTimer. When the timer
 * finishes it reports the user id to Firebase and AppsFlyer, hands the id, username and stored
 * access token to the OnLoginListener, and closes the dialog. For a guest account the button leads
 * to account binding; otherwise it logs out and reopens the login screen. User data comes from
 * static fields in GosuSDKConstant and from values read through GosuSDKUtils.
 */
package com.dalrolia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.login.LoginManager;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;

import java.io.IOException;

/**
 * Neither the back key nor a touch outside closes it, so it closes only through the timer or the
 * button.
 */
public class DialogSecurity extends Dialog implements View.OnClickListener {
    private Context mContext;
    private RelativeLayout mDialog;
    /**
     * Pixel sizes: dialogWidth and dialogHeight are the screen size passed to SwitchScreen, and
     * mainW and mainH are the banner's width and height derived from them.
     */
    private int dialogWidth, dialogHeight, mainH, mainW;
    private DialogLoginID.OnLoginListener mListener;
    /**
     * Started in createDialog and cancelled by either button, so the automatic login does not also
     * fire after the user has chosen.
     */
    private CountDownTimer cTimer = null;

    public DialogSecurity(Context context, DialogLoginID.OnLoginListener mListener) {
        super(context);
        mContext = context;
        this.mListener = mListener;
        // Must run before setContentView, as Android requires for window features. The later
        // setLayout to MATCH_PARENT and the zero dimAmount make the transparent window cover the
        // screen without darkening what is behind it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Must come before createDialog, because the banner layout reads mainW and mainH.
        SwitchScreen(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);
        createDialog();
        this.setContentView(mDialog);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        this.getWindow().setAttributes(lp);
        // Swallow the back key release so the dialog cannot be closed with it
        this.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    return (event.getAction() == KeyEvent.ACTION_UP);
                }
                return false;
            }
        });
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * The banner height is fixed at 60dp in pixels. The width is the screen width less 10 px in
     * portrait, otherwise the screen height plus the banner height. Example at density 3 in
     * landscape 1920x1080: mainH = 180 and mainW = 1080 + 180 = 1260.
     */
    public void SwitchScreen(int dialogWidth, int dialogHeight) {
        this.dialogWidth = dialogWidth;
        this.dialogHeight = dialogHeight;
        mainH = (int) CommonUtilities.convertDpToPixel(60, mContext);
        if (this.dialogWidth < this.dialogHeight) {
            mainW = this.dialogWidth - 10;
        } else {
            mainW = this.dialogHeight + mainH;
        }
    }

    public void createDialog() {
        int version = android.os.Build.VERSION.SDK_INT;

        try {
            mDialog = new RelativeLayout(mContext);
            GradientDrawable popupBackground = new GradientDrawable();
            popupBackground.setShape(GradientDrawable.RECTANGLE);
            popupBackground.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
            popupBackground.setColor(Color.TRANSPARENT);
            // The outer layout is transparent and only holds the banner, which sits centred at the
            // top, half a margin below the edge.
            RelativeLayout.LayoutParams lparamsDialog = new RelativeLayout.LayoutParams(GosuSDKConstant.sizeWight,
                    GosuSDKConstant.sizeHeight);
            mDialog.setLayoutParams(lparamsDialog);
            if (version < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                mDialog.setBackgroundDrawable(popupBackground);
            } else {
                mDialog.setBackground(popupBackground);
            }

            GradientDrawable drawableBgItem = new GradientDrawable();
            drawableBgItem.setShape(GradientDrawable.RECTANGLE);
            drawableBgItem.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
            drawableBgItem.setColor(Color.parseColor(GosuSDKConstant.color_bg));
            int margin = (int) CommonUtilities.convertDpToPixel(10, mContext);
            RelativeLayout guestLayout = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams lparamsLayout = new RelativeLayout.LayoutParams(mainW, mainH);
            lparamsLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lparamsLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lparamsLayout.setMargins(0, margin / 2, 0, 0);
            guestLayout.setLayoutParams(lparamsLayout);
            guestLayout.setBackgroundDrawable(drawableBgItem);
            mDialog.addView(guestLayout);

            // The icon lookup falls back from the classpath resource to the assets folder to the
            // app drawable, and each step runs only when the previous one gave null.
            Bitmap backIcon = CommonUtilities.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_user.png"));
            if (backIcon == null) {
                backIcon = CommonUtilities.decodeAsset(getContext(), "gss_ic_user.png");
            }
            if (backIcon == null) {
                backIcon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_user);
            }
            ImageView back = new ImageView(mContext);
            // Ids 1, 2 and 3 are fixed view ids. They serve both the RelativeLayout rules that
            // place the greeting between the icon and the button and the switch in onClick.
            back.setId(1);
            RelativeLayout.LayoutParams lparamsBack = new RelativeLayout.LayoutParams(mainH / 3, mainH / 3);
            lparamsBack.addRule(RelativeLayout.CENTER_VERTICAL);
            lparamsBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lparamsBack.setMargins(margin, 0, 0, 0);
            back.setPadding(0, 0, 0, 0);
            back.setScaleType(ImageView.ScaleType.FIT_XY);
            back.setLayoutParams(lparamsBack);
            back.setImageBitmap(backIcon);
            guestLayout.addView(back);

            int widthStroke = (int) CommonUtilities.convertDpToPixel(1, mContext);
            // The button height is the banner height less a margin on each side, 60dp - 20dp =
            // 40dp. A corner radius of half that height gives the button fully rounded ends.
            int height = mainH - margin * 2;
            GradientDrawable bgShape1 = new GradientDrawable();
            bgShape1.setShape(GradientDrawable.RECTANGLE);
            bgShape1.setCornerRadius(height / 2);
            bgShape1.setStroke(widthStroke, Color.parseColor(GosuSDKConstant.color_yellow));
            bgShape1.setColor(Color.TRANSPARENT);

            Button btnGuest = new Button(mContext);
            btnGuest.setId(2);
            RelativeLayout.LayoutParams lparamsGuest = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (height));
            lparamsGuest.addRule(RelativeLayout.CENTER_VERTICAL);
            lparamsGuest.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lparamsGuest.setMargins(margin, 0, margin, 0);
            btnGuest.setPadding(0, 0, 0, 0);
            btnGuest.setLayoutParams(lparamsGuest);
            btnGuest.setBackground(CommonUtilities.makeDrawableSelector(bgShape1, bgShape1));
            btnGuest.setText(GosuSDKUtils.checkLanguage() ? "Logout" : "Thoát");
            btnGuest.setTransformationMethod(null);
            btnGuest.setTextSize(15);
            btnGuest.setTypeface(null, Typeface.NORMAL);
            btnGuest.setTextColor(Color.parseColor(GosuSDKConstant.color_yellow));
            btnGuest.setOnClickListener(this);
            guestLayout.addView(btnGuest);

            String welcome = "<font color=#222222>" + (GosuSDKUtils.checkLanguage() ? "Welcome" : "Xin chào") + ", </font> <font color=#E99215>" + GosuSDKConstant.username + "</font>";
            // Guest accounts get a "bind account" button instead of logout
            if (GosuSDKUtils.getFlagGuest(mContext)) {
                // The id changes to 3 before the greeting's LEFT_OF rule reads btnGuest.getId(),
                // so that rule uses whichever id the button ends up with.
                btnGuest.setId(3);
                btnGuest.setText(GosuSDKUtils.checkLanguage() ? "Bind" : "Liên kết");
                welcome = GosuSDKUtils.checkLanguage() ? "<font color=#222222>Welcome, </font> <font color=#E99215>" + GosuSDKConstant.game_id +
                        GosuSDKConstant.id_play_now_en + "</font>" +
                        "<font color=#222222> bind account to save your progress.</font>" :
                        "<font color=#222222>Xin chào, </font> <font color=#E99215>" + GosuSDKConstant.game_id +
                                GosuSDKConstant.id_play_now_vi+ "</font>" +
                                "<font color=#222222> Liên kết để bảo vệ tài khoản an toàn.</font>";
            }
            TextView name = new TextView(mContext);
            RelativeLayout.LayoutParams lparamsName = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lparamsName.addRule(RelativeLayout.CENTER_VERTICAL);
            lparamsName.addRule(RelativeLayout.RIGHT_OF, back.getId());
            lparamsName.addRule(RelativeLayout.LEFT_OF, btnGuest.getId());
            name.setLayoutParams(lparamsName);
            name.setPadding(margin, 0, margin, 0);
            name.setTextSize(15);
            name.setTypeface(null, Typeface.ITALIC);
            name.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
            // The greeting is HTML so that the greeting word and the name or guest id can take
            // different colours.
            name.setText(Html.fromHtml(welcome));
            guestLayout.addView(name);

            // Finish the login automatically after a short delay unless the user acts
            cTimer = new CountDownTimer(3000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        public void run() {
                            Gosu.mGosu.setUserIdOnFirebase(GosuSDKConstant.response_userid);
                            Gosu.mGosu.trackingLoginOnFirebase(GosuSDKConstant.response_userid,GosuSDKConstant.username);
                            AppsFlyerLib.getInstance().setCustomerUserId(GosuSDKConstant.response_userid);
                            Gosu.mGosu.trackLoginEventAF(mContext,GosuSDKConstant.response_userid,GosuSDKConstant.username);
                            // Reports success with the access token currently saved for this
                            // context, then stores the context in the shared
                            // GosuSDKConstant.mContext before the dialog closes.
                            mListener.onLoginSuccessful(GosuSDKConstant.response_userid, GosuSDKConstant.username, GosuSDKUtils.getAccessToken(mContext));
                            GosuSDKConstant.mContext = mContext;
                            dismiss();
                        }
                    });
                }
            };
            cTimer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2:
                if (cTimer != null) {
                    cTimer.cancel();
                }
                // Logout clears the saved token to an empty string, signs out of Facebook, removes
                // the floating view and reopens the login flow with the same listener.
                GosuSDKUtils.saveAccessToken(mContext, "");
                LoginManager.getInstance().logOut();
                Gosu.mGosu.removeFloatingView();
                Gosu.mGosu.showLogin(mListener);
                dismiss();
                break;
            case 3:
                if (cTimer != null) {
                    cTimer.cancel();
                }
                // The guest flag is read again at click time. A guest goes to DialogLinkID, anyone
                // else to DialogGetCode, both with mode 1.
                if(GosuSDKUtils.getFlagGuest(mContext)) {
                    new DialogLinkID(1, mContext, mListener).show();
                }else{
                    new DialogGetCode(1, mContext, mListener).show();
                }
                dismiss();
                break;
        }
    }
}
