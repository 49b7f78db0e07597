/*
 * Shows a non-cancelable dialog, built entirely in code, where the user types a one-time code that
 * is sent with the stored phone number to confirm the account. The constructor sizes the dialog
 * from the screen dimensions in GosuSDKConstant, builds the view tree in createDialog, and blocks
 * the back key and outside touches. On submit, onClick passes the trimmed code to
 * OtherService.SendOTPCode. When the reply's "code" field is "1", it reports the login to the
 * OnLoginListener, sets SmsStatus and closes, opening DialogSecurity first if isShowSecurity is
 * set. The bottom text button either opens DialogGetCode or just closes, depending on the same
 * flag.
 */
package com.dalrolia.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own click listener: onClick tells views apart by the numeric ids that
 * createDialog assigns to them.
 */
public class DialogActiveAccount extends Dialog implements android.view.View.OnClickListener
{
    /**
     * Each constructor call overwrites this, so it refers to the most recently built dialog.
     */
    public static DialogActiveAccount instance = null;
    /**
     * Used for system services and dp-to-pixel conversion, and cast to Activity in the SMS
     * permission branch, so that branch needs an Activity context.
     */
    private Context mContext;
    private LinearLayout mDialog;
    /**
     * Receives onLoginSuccessful after the code is confirmed, and is handed on to DialogSecurity
     * or DialogGetCode.
     */
    private DialogLoginID.OnLoginListener mListener;
    /**
     * Kept as a field because onClick reads and flags the field long after createDialog has
     * returned.
     */
    private EditText edt_OTP;

    /**
     * Set by SwitchScreen, which must run before createDialog because every layout size in
     * createDialog is derived from these two values.
     */
    private int dialogHeight;
    private int dialogWidth;

    /**
     * Picks the label of the bottom text button and decides whether a follow-up dialog opens after
     * success or after that button is pressed.
     */
    private boolean isShowSecurity = true;

    /**
     * The order of steps matters: SwitchScreen fills the sizes that createDialog reads, and
     * createDialog must run before setContentView, which needs mDialog to be non-null.
     */
    public DialogActiveAccount(Context mContext, DialogLoginID.OnLoginListener mListener, boolean isShowSecurity) {
        super(mContext);
        this.mContext = mContext;
        this.mListener = mListener;
        this.isShowSecurity = isShowSecurity;
        instance = this;
        // Raises the shared isActiveForm flag as soon as the dialog is constructed, before it is
        // shown.
        GosuSDKConstant.isActiveForm = true;
        // Window features can only be requested before content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable windowBackground = new ColorDrawable(Color.WHITE);
        // A white drawable with alpha 0 makes the window itself fully transparent, so only the
        // rounded background of mDialog is visible.
        windowBackground.setAlpha(0);
        getWindow().setBackgroundDrawable(windowBackground);
        SwitchScreen(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);
        createDialog();
        setContentView(mDialog);
        // Consuming the back key's ACTION_UP keeps the default cancel from running. Together with
        // setCanceledOnTouchOutside(false), this means the dialog can only be left through its own
        // buttons.
        setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    return true; // pretend we've processed it
                } else {
                    return false;
                }
            }
        });
        setCanceledOnTouchOutside(false);
    }

    /**
     * Hides the soft keyboard when a touch ends outside the focused text field. Focus is sampled
     * before dispatch, so the check runs only if an EditText already had focus when this event
     * arrived.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // This converts the raw screen point into w's parent coordinates so it can be compared
            // with getLeft/getRight. For example, with w at screen x 100 and left 20, a touch at
            // raw x 90 gives 90+20-100 = 10, which is below 20, so the keyboard is hidden.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    /**
     * On tablets the width is half the shorter side plus 60dp. On phones it is the width minus 60
     * px in portrait, or the height minus 80 px in landscape. The height is always two-thirds of
     * the width. For example, a 1080x1920 phone gives dialogWidth 1020 and dialogHeight 2*1020/3 =
     * 680.
     */
    public void SwitchScreen(int width, int height) {
        if(GosuSDKUtils.isTablet(mContext)) {
            dialogWidth = Math.min(width,height)/2 + (int) CommonUtilities.convertDpToPixel(60,mContext);
        } else {
            if (width < height) {
                dialogWidth = width - 60;
            } else {
                dialogWidth = height - 80;
            }
        }
        dialogHeight = 2*dialogWidth/3;
    }

    /**
     * Builds mDialog > mInner with three stacked rows: a title of one unit, a content block of 2.5
     * units (an info area of 1.5 units above an OTP row of one unit), and a bottom row of 1.5
     * units. Together they fill the five units of dialogHeight. With dialogHeight 680, unitHeight
     * is 136, giving rows of 136, 340 and 204.
     */
    public void createDialog()
    {
        mDialog = new LinearLayout(mContext);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // The colors come from constant strings, so a malformed value makes Color.parseColor throw
        // IllegalArgumentException before any child view is built.
        drawable.setStroke(1, Color.parseColor(GosuSDKConstant.color_border));
        drawable.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
        drawable.setColor(Color.parseColor(GosuSDKConstant.color_bg));

        mDialog.setOrientation(LinearLayout.VERTICAL);
        mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams layout = new LayoutParams(dialogWidth, dialogHeight);
        mDialog.setLayoutParams(layout);
        // setBackground only exists from API 16, so older releases fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mDialog.setBackgroundDrawable(drawable);
        } else {
            mDialog.setBackground(drawable);
        }

        // The catch covers the checked IOException from the bitmap helpers. If it is thrown, the
        // views added up to that point remain and the rest of the layout is skipped.
        try {
            LinearLayout mInner = new LinearLayout(mContext);
            LayoutParams lytInner = new LayoutParams(dialogWidth, dialogHeight);
            lytInner.setMargins(0, 0, 0, 0);
            mInner.setLayoutParams(lytInner);
            mInner.setOrientation(LinearLayout.VERTICAL);
            mInner.setGravity(Gravity.CENTER_HORIZONTAL);
            mDialog.addView(mInner);

            // unitHeight drives all row heights, unitPadding is the 30dp side inset, and
            // unitIconPadding is a quarter unit around the back icon.
            int unitHeight = (dialogHeight/5);
            int unitPadding = (int) CommonUtilities.convertDpToPixel(30,mContext);
            int unitIconPadding = unitHeight/4;

            RelativeLayout titleLayout = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams lytTitleLayout = new RelativeLayout.LayoutParams(dialogWidth,unitHeight);
            lytTitleLayout.setMargins(0, 0, 0, 0);
            titleLayout.setLayoutParams(lytTitleLayout);
            mInner.addView(titleLayout);

            TextView titleTextView = new TextView(mContext);
            RelativeLayout.LayoutParams lytTitleTextView = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lytTitleTextView.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleTextView.setLayoutParams(lytTitleTextView);
            // Whenever checkLanguage() is true, the English strings are used throughout; otherwise
            // the second string of each pair is used.
            titleTextView.setText(GosuSDKUtils.checkLanguage()?"Active ID":"Bảo Vệ Tài Khoản");
            titleTextView.setTextSize(19);
            titleTextView.setTypeface(null, Typeface.NORMAL);
            titleTextView.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            titleLayout.addView(titleTextView);

            Drawable icBack1;
            Drawable icBack2;
            // The icon lookup tries a classpath resource, then an app asset, then a packaged
            // drawable. Each later source is consulted only when the earlier one returned null.
            Bitmap icTemp = CommonUtilities.decodeStream(getClass().getResourceAsStream("/icons/gss_btn_back_normal.png"));
            if(icTemp == null) {
                icTemp =  CommonUtilities.decodeAsset(getContext(), "gss_btn_back_normal.png");
            }
            if (icTemp == null) {
                icTemp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_btn_back_normal);
            }
            icBack1 = GosuSDKUtils.toDrawable(mContext,icTemp);
            // Both drawables wrap the same bitmap, so the two states passed to
            // makeDrawableSelector look alike.
            icBack2 = GosuSDKUtils.toDrawable(mContext,icTemp);

            ImageView btnBack = new ImageView(mContext);
            btnBack.setId(1);
            // The icon is a one-unit square, inset by a quarter unit on every side and centered
            // vertically at the left edge of its RelativeLayout parent.
            RelativeLayout.LayoutParams lytBack = new RelativeLayout.LayoutParams(unitHeight,unitHeight);
            lytBack.setMargins(unitIconPadding,unitIconPadding,unitIconPadding,unitIconPadding);
            lytBack.addRule(RelativeLayout.CENTER_VERTICAL);
            lytBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            btnBack.setLayoutParams(lytBack);
            btnBack.setScaleType(ImageView.ScaleType.CENTER);
            btnBack.setAdjustViewBounds(true);
            btnBack.setImageDrawable(CommonUtilities.makeDrawableSelector(icBack1,icBack2));
            btnBack.setBackgroundColor(Color.TRANSPARENT);
            btnBack.setOnClickListener(this);

            RelativeLayout layoutContent = new RelativeLayout(mContext);
            // The content block is 2.5 units tall: 1.5 units of info text plus the one-unit OTP
            // row below it.
            RelativeLayout.LayoutParams lytLayoutContent = new RelativeLayout.LayoutParams(dialogWidth, unitHeight*5/2);
            layoutContent.setLayoutParams(lytLayoutContent);
            mInner.addView(layoutContent);

            LinearLayout layoutInfo = new LinearLayout(mContext);
            // layoutOTP's BELOW rule references this id to stack the OTP row under the info block.
            layoutInfo.setId(1);
            RelativeLayout.LayoutParams lytLayoutInfo = new RelativeLayout.LayoutParams(dialogWidth, 3*unitHeight/2);
            lytLayoutInfo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lytLayoutInfo.setMargins(unitPadding,0,unitPadding,0);
            layoutInfo.setLayoutParams(lytLayoutInfo);
            layoutInfo.setOrientation(LinearLayout.VERTICAL);
            layoutInfo.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            layoutContent.addView(layoutInfo);

            TextView txtPhoneNumber = new TextView(mContext);
            LinearLayout.LayoutParams lytTxtPhoneNumber = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            txtPhoneNumber.setLayoutParams(lytTxtPhoneNumber);
            txtPhoneNumber.setPadding(0, 5, 0, 0);
            txtPhoneNumber.setTextSize(15);
            txtPhoneNumber.setTypeface(null, Typeface.ITALIC);
            txtPhoneNumber.setTextColor(Color.parseColor(GosuSDKConstant.color_white));

            // The font tags give the label and the number separate colors through Html.fromHtml,
            // overriding the TextView's own text color for the tagged text.
            String phoneSms = "<font color=#222222>Phonenumber: </font> <font color=#D79015>" + GosuSDKConstant.phonenumber + "<font color=#222222>";
            txtPhoneNumber.setText(Html.fromHtml(GosuSDKUtils.checkLanguage()?phoneSms:"<font color=#222222>Số điện thoại: </font> <font color=#D79015>" + GosuSDKConstant.phonenumber + "<font color=#222222>"));

            layoutInfo.addView(txtPhoneNumber);

            TextView tvActiveDes = new TextView(mContext);
            // Id 3 is the value onClick maps to the SEND_SMS permission request.
            tvActiveDes.setId(3);
            LinearLayout.LayoutParams lytActiveDes = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tvActiveDes.setLayoutParams(lytActiveDes);
            tvActiveDes.setPadding(0, 5, 0, 0);
            tvActiveDes.setTextSize(11);
            tvActiveDes.setTypeface(null, Typeface.NORMAL);
            tvActiveDes.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
            // Describes a manual SMS fallback built from the stored username and RECOVERY_NUMBER,
            // with the values coloured apart from the surrounding words.
            String strDes1 = "<font color=#222222>If you can't get OTP code, please write SMS by syntax:</font> <font color=#D79015> ID " + GosuSDKConstant.username +"</font><font color=#222222> Send </font><font color=#D79015>" + GosuSDKConstant.RECOVERY_NUMBER +"</font>";
            String strDes2 = "<font color=#222222>Nếu bạn không nhận được mã OTP, vui lòng soạn tin nhắn theo cú pháp:</font> <font color=#D79015> ID " + GosuSDKConstant.username +"</font><font color=#222222> gửi </font><font color=#D79015>" + GosuSDKConstant.RECOVERY_NUMBER +"</font>";
            tvActiveDes.setText(Html.fromHtml(GosuSDKUtils.checkLanguage()?strDes1:strDes2));
            layoutInfo.addView(tvActiveDes);

            RelativeLayout layoutOTP = new RelativeLayout(mContext);
            layoutOTP.setId(4);
            RelativeLayout.LayoutParams lytlayoutOTP = new RelativeLayout.LayoutParams(dialogWidth, unitHeight);
            // Places the OTP row directly under layoutInfo inside layoutContent. This relies on
            // layoutInfo having been given an id.
            lytlayoutOTP.addRule(RelativeLayout.BELOW, layoutInfo.getId());
            lytlayoutOTP.setMargins(0, 0, 0, 0);
            layoutOTP.setPadding(unitPadding, 0, unitPadding, 0);
            layoutOTP.setLayoutParams(lytlayoutOTP);
            layoutContent.addView(layoutOTP);


            Bitmap ic_key = CommonUtilities.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_key.png"));
            if(ic_key == null) {
                // Same three-step lookup as the back icon.
                ic_key = CommonUtilities.decodeAsset(getContext(), "gss_ic_key.png");
            }
            if (ic_key == null) {
                ic_key = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_key);
            }

            ImageView ic_keyImg = new ImageView(mContext);
            ic_keyImg.setId(5);
            // The key icon is a square one third of a unit wide, centered vertically at the row's
            // left edge.
            RelativeLayout.LayoutParams ic_keyPara = new RelativeLayout.LayoutParams(unitHeight / 3, unitHeight/3);
            ic_keyPara.addRule(RelativeLayout.CENTER_VERTICAL);
            ic_keyPara.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ic_keyPara.setMargins(0,0, 0, 0);
            ic_keyImg.setPadding(0, 0, 0, 0);
            ic_keyImg.setLayoutParams(ic_keyPara);
            ic_keyImg.setImageBitmap(ic_key);
            layoutOTP.addView(ic_keyImg);

            edt_OTP = new EditText(mContext);
            edt_OTP.setId(6);
            // Being 10 px shorter than the row leaves 5 px above and below the centered field. The
            // 1 px underline placed BELOW the field falls into the lower gap.
            int otpHeight = unitHeight - 10;
            RelativeLayout.LayoutParams paramsOTP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, otpHeight);
            paramsOTP.addRule(RelativeLayout.CENTER_VERTICAL);
            // RIGHT_OF the key icon's id, with MATCH_PARENT width, makes the field fill the rest
            // of the row after the icon.
            paramsOTP.addRule(RelativeLayout.RIGHT_OF, ic_keyImg.getId());
            paramsOTP.setMargins(0, 0, 0, 0);
            edt_OTP.setLayoutParams(paramsOTP);
            edt_OTP.setPadding(unitPadding/3, 0, 0, 0);
            edt_OTP.setHint(GosuSDKUtils.checkLanguage()?"OTP code":"Mã OTP");
            edt_OTP.setSingleLine(true);
            edt_OTP.setBackgroundColor(Color.TRANSPARENT);
            edt_OTP.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            edt_OTP.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
            // Shows a Done action and suppresses the full-screen extract editor in landscape.
            edt_OTP.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            layoutOTP.addView(edt_OTP);

            View underline = new View(mContext);
            RelativeLayout.LayoutParams underlineParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            underlineParam.addRule(RelativeLayout.BELOW, edt_OTP.getId());
            underline.setPadding(0, 5, 0, 0);
            underline.setLayoutParams(underlineParam);
            underline.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_black));
            layoutOTP.addView(underline);

            RelativeLayout layoutBottom = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams lytLayoutBottom = new RelativeLayout.LayoutParams(dialogWidth, 3*unitHeight/2);
            layoutBottom.setLayoutParams(lytLayoutBottom);
            mInner.addView(layoutBottom);


            // Two button widths fit between the side insets, less 6 px each. With dialogWidth 1020
            // and 30dp = 90 px, this gives (1020-180)/2-6 = 414.
            int buttonWidth = (dialogWidth-2*unitPadding)/2-6;
            GradientDrawable drawableSubmit = new GradientDrawable();
            drawableSubmit.setShape(GradientDrawable.RECTANGLE);
            // A radius of half the button's one-unit height rounds the ends into a pill shape.
            drawableSubmit.setCornerRadius(unitHeight/2);
            drawableSubmit.setColor(Color.parseColor(GosuSDKConstant.color_black));

            Button btnSubmit = new Button(mContext);
            btnSubmit.setId(7);
            RelativeLayout.LayoutParams lytBtnSubmit = new RelativeLayout.LayoutParams(buttonWidth, unitHeight);
            lytBtnSubmit.addRule(RelativeLayout.CENTER_VERTICAL);
            lytBtnSubmit.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lytBtnSubmit.setMargins(0,0,unitPadding,0);
            btnSubmit.setPadding(3, 0, 0, 0);
            btnSubmit.setLayoutParams(lytBtnSubmit);
            btnSubmit.setBackground(CommonUtilities.makeDrawableSelector(drawableSubmit, drawableSubmit));
            btnSubmit.setText(GosuSDKUtils.checkLanguage()?"Submit":"Gửi");
            // Clearing the transformation method shows the label in its given case instead of the
            // button's default all-caps.
            btnSubmit.setTransformationMethod(null);
            btnSubmit.setTextSize(17);
            btnSubmit.setTypeface(null, Typeface.NORMAL);
            btnSubmit.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
            btnSubmit.setSelected(true);
            btnSubmit.setOnClickListener(this);
            layoutBottom.addView(btnSubmit);

            // Id 8 routes clicks to the branch that optionally opens DialogGetCode and then closes
            // this dialog.
            TextView txtDongPass = new TextView(mContext);
            txtDongPass.setId(8);
            RelativeLayout.LayoutParams lytTxtDongPass = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lytTxtDongPass.addRule(RelativeLayout.CENTER_VERTICAL);
            lytTxtDongPass.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lytTxtDongPass.setMargins(unitPadding,0,0,0);
            txtDongPass.setPadding(0, 0, 3, 0);
            txtDongPass.setLayoutParams(lytTxtDongPass);
            if(GosuSDKUtils.checkLanguage()) {
                // The label reflects what case 8 does: with isShowSecurity set it leads to
                // DialogGetCode, otherwise it only closes.
                txtDongPass.setText(isShowSecurity?"Refresh Code":"Close");
            } else {
                txtDongPass.setText(isShowSecurity?"Nhận lại Code":"Đóng");
            }
            txtDongPass.setGravity(Gravity.LEFT);
            txtDongPass.setTextSize(17);
            txtDongPass.setTypeface(null, Typeface.NORMAL);
            txtDongPass.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            txtDongPass.setOnClickListener(this);
            layoutBottom.addView(txtDongPass);

        } catch (IOException e) {
        }

    }

    /**
     * Dispatches on view id: 3 asks for the SEND_SMS permission, 7 submits the code, 8 handles the
     * bottom text, and any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 3:
                Activity activity = (Activity) mContext;
                // Runtime permissions exist only from API 23. The result is delivered to the
                // activity with SMS_RQ_CODE, not to this dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.SEND_SMS}, GosuSDKConstant.SMS_RQ_CODE);
                }
                break;
            case 7:
                // An empty or blank field is rejected locally without a request.
                if(edt_OTP.getText().toString().trim().equals("")) {
                    edt_OTP.setError(GosuSDKUtils.checkLanguage()?"OTP Code invalid.":"Mã OTP không đúng");
                } else {
                    // The request is started before the loading dialog is shown below. Every
                    // callback path hides that loading dialog again.
                    OtherService otherService = new OtherService(mContext);
                    otherService.SendOTPCode(edt_OTP.getText().toString().trim(), GosuSDKConstant.phonenumber, new OtherService.OnRequestListener() {
                        @Override
                        public void onRequestSuccessful(String data) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                // Only a "code" field equal to "1" counts as success. A reply
                                // without "code", or one that is not JSON, throws JSONException
                                // and ends in the -1 message.
                                if(jsonObject.getString("code").equals("1")) {
                                    // The listener receives the user id, username and access token
                                    // that are already stored, not values taken from this reply.
                                    mListener.onLoginSuccessful(GosuSDKConstant.response_userid,GosuSDKConstant.username,GosuSDKUtils.getAccessToken(mContext));
                                    Gosu.mGosu.showConfirmDialog("Success!","You have actived ID success.");
                                    GosuSDKConstant.SmsStatus = 1;
                                    Gosu.mGosu.showLoadingDialog(mContext, false);
                                    // The follow-up DialogSecurity is shown before this dialog is
                                    // dismissed, so the user never sees an empty screen in
                                    // between.
                                    if(isShowSecurity) {
                                        new DialogSecurity(mContext, mListener).show();
                                    }
                                    dismiss();
                                } else {
                                    Gosu.mGosu.showLoadingDialog(mContext, false);
                                    if(GosuSDKUtils.checkLanguage()) {
                                        Gosu.mGosu.showConfirmDialog("Fail!", "Actice ID fail, please try again.");
                                    } else {
                                        Gosu.mGosu.showConfirmDialog("Thông báo!", "Kích hoạt tài khoản thất bại, vui lòng thử lại.");
                                    }
                                }
                            } catch (JSONException e) {
                                Gosu.mGosu.showLoadingDialog(mContext, false);
                                if(GosuSDKUtils.checkLanguage()) {
                                    Gosu.mGosu.showConfirmDialog("Fail!", "Request has fail, please try again. (error_code: -1)");
                                } else {
                                    Gosu.mGosu.showConfirmDialog("Thông báo!", "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -1)");
                                }
                            }
                        }
                        // The -3 code marks a failed request, separating it from -1, which marks
                        // an unreadable reply.
                        @Override
                        public void onRequestFailed() {
                            Gosu.mGosu.showLoadingDialog(mContext, false);
                            if(GosuSDKUtils.checkLanguage()) {
                                Gosu.mGosu.showConfirmDialog("Fail!", "Request has fail, please try again. (error_code: -3)");
                            } else {
                                Gosu.mGosu.showConfirmDialog("Thông báo!", "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -3)");
                            }
                        }
                    });
                    Gosu.mGosu.showLoadingDialog(mContext, true);
                }
                break;
            // With isShowSecurity set, DialogGetCode opens with a first argument of 1. In both
            // cases this dialog is then dismissed.
            case 8:
                if(isShowSecurity) {
                    new DialogGetCode(1,mContext,mListener).show();
                }
                dismiss();
                break;
            default:
                break;
        }
    }
}
