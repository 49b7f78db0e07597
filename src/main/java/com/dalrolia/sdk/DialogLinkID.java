/*
 * Builds and runs a modal form that binds the current account to a new ID, password and email,
 * with every view created in code. The constructor sizes a square dialog from the screen
 * dimensions and builds the view tree. It blocks the back key and outside touches, so the form
 * closes only through the back icon or a successful bind. Submitting validates the three fields
 * locally, then posts them with the current shared username; on success it clears the guest flag
 * and reopens the profile or security dialog chosen by statusBack. A second path logs in with the
 * entered credentials, saves the token and loads the profile on a background task before opening
 * the security dialog.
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
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolia.sdk.DialogLoginID.OnLoginListener;
import com.dalrolia.sdk.DialogLoginID.OnLogoutListener;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;
import com.dalrolia.sdk.utils.ServiceHelper;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog that handles its own clicks; onClick tells the submit button and the back icon apart by
 * the numeric view ids given in createDialog, so those ids must stay in step with the switch
 * cases.
 */
public class DialogLinkID  extends Dialog implements View.OnClickListener {

    /**
     * Used for views, system services and new dialogs; callLogin and the profile task cast it to
     * Activity, so those paths need an Activity here.
     */
    private Context mContext;
    /**
     * Handed on unchanged to the profile or security dialog opened after back or a successful
     * bind; the profile task calls its onLoginFailed when the profile JSON cannot be read.
     */
    private OnLoginListener mListener;

    private EditText edt_username;
    private EditText edt_password;
    private EditText edt_email;
    /**
     * Set by SwitchScreen before createDialog runs; every child size in createDialog is derived
     * from these two, so SwitchScreen must be called first.
     */
    private int dialogWidth;
    private int dialogHeight;
    private LinearLayout mDialog;
    /**
     * Written by the profile task's background step and read in its onPostExecute; AsyncTask makes
     * the background write visible to the main thread.
     */
    private String http_result;
    /**
     * Trimmed values captured on submit; callBindID's success handler and callLogin read these
     * copies later, after the text fields may have changed.
     */
    private String username;
    private String password;
    private String email;
    /**
     * Selects the dialog shown on leaving: 0 opens the profile dialog, 1 the security dialog, and
     * any other value opens nothing and only dismisses.
     */
    private int statusBack;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The focused view is read before dispatch, so the check applies only when an EditText
        // held focus as the touch arrived.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (view instanceof EditText) {
            // Focus is read again after dispatch, so the bounds test uses whichever view is
            // focused once the touch has been handled.
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen touch into the focused view's parent coordinates so it can
            // be compared with getLeft and getRight. Example: a view at screen x 100 with left 20
            // and a raw touch at 50 gives x = 50 + 20 - 100 = -30, left of 20 and so outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // Only a finger lift outside the focused field hides the keyboard; presses, moves and
            // taps inside the field leave it up.
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }
    
    /**
     * Order matters: the no-title feature must be requested before setContentView, and
     * SwitchScreen must size the dialog before createDialog builds views from those sizes.
     */
    public DialogLinkID(int statusBack,Context context, OnLoginListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        this.statusBack = statusBack;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A white drawable at alpha 0 makes the window background fully transparent, so only the
        // rounded, bordered layout drawn in createDialog is visible.
        Drawable background = new ColorDrawable(Color.WHITE);
        background.setAlpha(0);
        getWindow().setBackgroundDrawable(background);
        SwitchScreen(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);
        createDialog();
        setContentView(mDialog);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key's up event stops the dialog from cancelling on back; the
                // down event is passed on, and the dialog still closes through the back icon or a
                // successful bind.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) return true;
                return false;
            }
        });
        setCanceledOnTouchOutside(false);
    }

    /**
     * Makes the dialog square. Tablets get half the shorter side plus 60 dp; phones get the
     * shorter side minus a fixed pixel margin, 60 in portrait and 80 in landscape. Example: a 720
     * x 1280 portrait phone gives 720 - 60 = 660, and a 1280 x 720 landscape phone gives 720 - 80
     * = 640.
     */
    public void SwitchScreen(int sizeWidth, int sizeHeight) {
        if (GosuSDKUtils.isTablet(mContext)) {
            // convertDpToPixel scales 60 dp by the screen density; for a 1200 x 1920 tablet at
            // density 2 this gives 1200 / 2 + 120 = 720.
            dialogWidth = Math.min(sizeWidth, sizeHeight) / 2 + (int)CommonUtilities.convertDpToPixel(60, mContext);

        } else if (sizeWidth < sizeHeight) {
            dialogWidth = sizeWidth - 60;
        } else {
            dialogWidth = sizeHeight - 80;
        }
        
        // Height equals width, so the fractions of dialogHeight in createDialog scale with that
        // same number.
        dialogHeight = dialogWidth;
    }

    /**
     * Builds the whole view tree into mDialog. Vertical space is split in units of heightTitle,
     * one seventh of the height: title 1, content 3.5, bottom 2.5, which together fill the dialog.
     * With dialogHeight 660: heightTitle 94, content 329, bottom 235, total 658, the two missing
     * pixels coming from integer division.
     */
    public void createDialog() {
        
        final int sdk = android.os.Build.VERSION.SDK_INT;
        
        mDialog = new LinearLayout(mContext);
        GradientDrawable border = new GradientDrawable();
        border.setShape(GradientDrawable.RECTANGLE);
        border.setStroke(1, Color.parseColor(GosuSDKConstant.color_border));
        border.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
        border.setColor(Color.parseColor(GosuSDKConstant.color_bg));

        mDialog.setOrientation(LinearLayout.VERTICAL);
        mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams mParamsDialog = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
        mDialog.setLayoutParams(mParamsDialog);
        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the deprecated
        // setBackgroundDrawable.
        if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mDialog.setBackgroundDrawable(border);
        } else {
            mDialog.setBackground(border);
        }
        
        // Inner column the same size as mDialog, holding the title, content and bottom sections in
        // the order they are added.
        LinearLayout mTree = new LinearLayout(mContext);
        LinearLayout.LayoutParams mParamsTree = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
        mParamsTree.setMargins(0, 0, 0, 0);
        mTree.setLayoutParams(mParamsTree);
        mTree.setOrientation(LinearLayout.VERTICAL);
        mTree.setGravity(Gravity.CENTER_HORIZONTAL);
        mDialog.addView(mTree);
        
        //view title
        final int heightTitle = dialogHeight / 7;
        
        //View padding bounds title
        final int paddingBounds = (int)CommonUtilities.convertDpToPixel(30, mContext);
        
        //View padding icon title
        final int paddingIconTitle = heightTitle/4;
        
        RelativeLayout mTitle = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams mParamsTitle = new RelativeLayout.LayoutParams(dialogWidth, heightTitle);
        mParamsTitle.setMargins(0, 0, 0, 0);
        mTitle.setLayoutParams(mParamsTitle);
        mTree.addView(mTitle);
        
        TextView ttTitle = new TextView(mContext);
        RelativeLayout.LayoutParams mParamsTitleTtTitle = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParamsTitleTtTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
        ttTitle.setLayoutParams(mParamsTitleTtTitle);
        // checkLanguage picks the English text when true and the Vietnamese text otherwise; every
        // user-facing string in this class follows that pattern.
        ttTitle.setText(GosuSDKUtils.checkLanguage() ? "Bind ID" : "Liên Kết Tài Khoản");
        ttTitle.setTextSize(19);
        ttTitle.setTypeface(null, Typeface.NORMAL);
        ttTitle.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
        mTitle.addView(ttTitle);

        Bitmap mBtnBack = null;
        Bitmap mIconUser = null;
        Bitmap mIconPass = null;
        Bitmap mIconEmail = null;
        // Each icon is tried in turn from a classpath resource, then the app assets, then the
        // drawable resources. A null result (an absent icon) moves on to the next source. An
        // IOException while reading an asset skips the remaining loads and leaves those bitmaps null.
        try
        {
            mBtnBack = CommonUtilities.decodeStream(this.getClass().getResourceAsStream("/icons/gss_btn_back_normal.png"));
            if(mBtnBack == null){
                mBtnBack = CommonUtilities.decodeAsset(getContext(), "gss_btn_back_normal.png");
            }
            if(mBtnBack == null){
                mBtnBack = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_btn_back_normal);
            }
            mIconUser = CommonUtilities.decodeStream(this.getClass().getResourceAsStream("/icons/gss_ic_user.png"));
            if(mIconUser == null){
                mIconUser = CommonUtilities.decodeAsset(getContext(), "gss_ic_user.png");
            }
            if(mIconUser == null){
                mIconUser = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_user);
            }
            mIconPass = CommonUtilities.decodeStream(this.getClass().getResourceAsStream("/icons/gss_ic_pass.png"));
            if(mIconPass == null){
                mIconPass = CommonUtilities.decodeAsset(getContext(), "gss_ic_pass.png");
            }
            if(mIconPass == null){
                mIconPass = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_pass);
            }
            mIconEmail = CommonUtilities.decodeStream(this.getClass().getResourceAsStream("/icons/gss_ic_email.png"));
            if(mIconEmail == null){
                mIconEmail = CommonUtilities.decodeAsset(getContext(), "gss_ic_email.png");
            }
            if(mIconEmail == null){
                mIconEmail = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_email);
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        
        ImageView viewBack = new ImageView(mContext);
        // Id 13 is the onClick case that leaves the dialog; the email icon below also gets 13 but
        // has no click listener, and its RIGHT_OF rule resolves within its own row.
        viewBack.setId(13);
        RelativeLayout.LayoutParams mParamsViewBack = new RelativeLayout.LayoutParams(heightTitle, heightTitle);
        mParamsViewBack.addRule(RelativeLayout.CENTER_VERTICAL);
        mParamsViewBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mParamsViewBack.setMargins(paddingIconTitle, paddingIconTitle, paddingIconTitle, paddingIconTitle);
        viewBack.setScaleType(ImageView.ScaleType.CENTER);
        viewBack.setAdjustViewBounds(true);
        viewBack.setLayoutParams(mParamsViewBack);
        // The same bitmap is passed for both selector states, so the icon looks the same when
        // pressed.
        viewBack.setImageDrawable(CommonUtilities.makeDrawableSelector(GosuSDKUtils.toDrawable(mContext, mBtnBack), GosuSDKUtils.toDrawable(mContext, mBtnBack)));
        viewBack.setBackgroundColor(Color.TRANSPARENT);
        viewBack.setOnClickListener(this);
        mTitle.addView(viewBack);
        
        //content
        final int heightContent = (7 * heightTitle) / 2;
        
        RelativeLayout mContent = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams mParamsContent = new RelativeLayout.LayoutParams(dialogWidth, heightContent);
        mContent.setLayoutParams(mParamsContent);
        mTree.addView(mContent);
        
        //UserIDText
        EditText userIDText = new EditText(mContext);
        userIDText.setId(3);
        RelativeLayout.LayoutParams mParamsUserIDText = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParamsUserIDText.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mParamsUserIDText.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mParamsUserIDText.setMargins(0, 0, 0, 0);
        userIDText.setLayoutParams(mParamsUserIDText);
        userIDText.setPadding(0, 0, 0, 0);
        // Shows the shared response_userid as read-only text; with focus disabled the user cannot
        // edit it.
        userIDText.setText(GosuSDKConstant.response_userid);
        userIDText.setSingleLine(true);
        userIDText.setFocusable(false);
        userIDText.setFocusableInTouchMode(false);
        userIDText.setBackgroundColor(Color.TRANSPARENT);
        userIDText.setTextColor(Color.parseColor(GosuSDKConstant.color_yellow));
        mContent.addView(userIDText);
        
        RelativeLayout mContentUserName = new RelativeLayout(mContext);
        mContentUserName.setId(4);
        RelativeLayout.LayoutParams mParamsContentUserName = new RelativeLayout.LayoutParams(dialogWidth, heightTitle);
        // Each row sits BELOW the previous one by id, so the user id text and the username,
        // password and email rows stack in that order.
        mParamsContentUserName.addRule(RelativeLayout.BELOW, userIDText.getId());
        mParamsContentUserName.setMargins(0, 0, 0, 0);
        mContentUserName.setPadding(paddingBounds, 0, paddingBounds, 0);
        mContentUserName.setLayoutParams(mParamsContentUserName);
        mContent.addView(mContentUserName);
        
        //view label
        ImageView labelIconUsername = new ImageView(mContext);
        labelIconUsername.setId(5);
        // Icons are a third of the row height, e.g. 94 / 3 = 31 px, centred vertically at the left
        // of the row.
        RelativeLayout.LayoutParams mParamsLabelIconUsername = new RelativeLayout.LayoutParams(heightTitle/3, heightTitle/3);
        mParamsLabelIconUsername.addRule(RelativeLayout.CENTER_VERTICAL);
        mParamsLabelIconUsername.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mParamsLabelIconUsername.setMargins(0, 0, 0, 0);
        labelIconUsername.setPadding(0, 0, 0, 0);
        labelIconUsername.setLayoutParams(mParamsLabelIconUsername);
        labelIconUsername.setImageBitmap(mIconUser);
        mContentUserName.addView(labelIconUsername);
        
        // Get Username
        edt_username = new EditText(mContext);
        edt_username.setId(6);
        // Field height is the row height minus 10 px; MATCH_PARENT with RIGHT_OF fills the space
        // between the icon and the row's right padding.
        RelativeLayout.LayoutParams mParamsUsername = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightTitle - 10);
        mParamsUsername.addRule(RelativeLayout.CENTER_VERTICAL);
        mParamsUsername.addRule(RelativeLayout.RIGHT_OF, labelIconUsername.getId());
        mParamsUsername.setMargins(0, 0, 0, 0);
        edt_username.setLayoutParams(mParamsUsername);
        edt_username.setPadding(paddingBounds/3, 0, 0, 0);
        edt_username.setHint(GosuSDKUtils.checkLanguage() ? "New ID" : "Tài khoản mới");
        edt_username.setTextSize(17);
        edt_username.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
        edt_username.setSingleLine(true);
        edt_username.setBackgroundColor(Color.TRANSPARENT);
        edt_username.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
        // IME_FLAG_NO_EXTRACT_UI keeps the full-screen extracted editor from covering the dialog
        // in landscape; IME_ACTION_DONE shows a done key.
        edt_username.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        mContentUserName.addView(edt_username);
        
        //view underline
        View dongUsername = new View(mContext);
        // A one-pixel black line under the field draws the underline that the transparent EditText
        // background no longer shows.
        RelativeLayout.LayoutParams mParamsDongUsername = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        mParamsDongUsername.addRule(RelativeLayout.BELOW, edt_username.getId());
        dongUsername.setLayoutParams(mParamsDongUsername);
        dongUsername.setPadding(0, 0, 0, 0);
        dongUsername.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_black));
        mContentUserName.addView(dongUsername);
        
        // Password content 
        RelativeLayout mContentPass = new RelativeLayout(mContext);
        mContentPass.setId(7);
        RelativeLayout.LayoutParams mParamsContentPass = new RelativeLayout.LayoutParams(dialogWidth, heightTitle);
        mParamsContentPass.addRule(RelativeLayout.BELOW, mContentUserName.getId());
        mParamsContentPass.setMargins(0, 0, 0, 0);
        mContentPass.setPadding(paddingBounds, 0, paddingBounds, 0);
        mContentPass.setLayoutParams(mParamsContentPass);
        mContent.addView(mContentPass);
        
        //view label
        ImageView labelIconPassword = new ImageView(mContext);
        labelIconPassword.setId(8);
        RelativeLayout.LayoutParams mParamsLabelIconPassword = new RelativeLayout.LayoutParams(heightTitle/3, heightTitle/3);
        mParamsLabelIconPassword.addRule(RelativeLayout.CENTER_VERTICAL);
        mParamsLabelIconPassword.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mParamsLabelIconPassword.setMargins(0, 0, 0, 0);
        labelIconPassword.setPadding(0, 0, 0, 0);
        labelIconPassword.setLayoutParams(mParamsLabelIconPassword);
        labelIconPassword.setImageBitmap(mIconPass);
        mContentPass.addView(labelIconPassword);
        
        edt_password = new EditText(mContext);
        edt_password.setId(9);
        RelativeLayout.LayoutParams mParamsPassword = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightTitle - 10);
        mParamsPassword.addRule(RelativeLayout.CENTER_VERTICAL);
        mParamsPassword.addRule(RelativeLayout.RIGHT_OF, labelIconPassword.getId());
        mParamsPassword.setMargins(0, 0, 0, 0);
        edt_password.setLayoutParams(mParamsPassword);
        edt_password.setPadding(paddingBounds/3, 0, 0, 0);
        edt_password.setHint(GosuSDKUtils.checkLanguage() ? "Password" : "Mật khẩu");
        edt_password.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
        edt_password.setSingleLine(true);
        edt_password.setBackgroundColor(Color.TRANSPARENT);
        edt_password.setTextSize(17);
        edt_password.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
        // The password variation masks the typed characters.
        edt_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        edt_password.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        mContentPass.addView(edt_password);
        
        //view underline
        View dongPass = new View(mContext);
        RelativeLayout.LayoutParams mParamsDongPass = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        mParamsDongPass.addRule(RelativeLayout.BELOW, edt_password.getId());
        dongPass.setLayoutParams(mParamsDongPass);
        dongPass.setPadding(0, 10, 0, 0);
        dongPass.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_black));
        mContentPass.addView(dongPass);
        
        // content email 
        RelativeLayout mContentEmail = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams mParamsContentEmail = new RelativeLayout.LayoutParams(dialogWidth, heightTitle);
        mParamsContentEmail.addRule(RelativeLayout.BELOW, mContentPass.getId());
        mParamsContentEmail.setMargins(0, 0, 0, 0);
        mContentEmail.setPadding(paddingBounds, 0, paddingBounds, 0);
        mContentEmail.setLayoutParams(mParamsContentEmail);
        mContent.addView(mContentEmail);
        
        // IconEmail
        ImageView labelIconEmail = new ImageView(mContext);
        labelIconEmail.setId(13);  
        RelativeLayout.LayoutParams mParamsLabelIconEmail = new RelativeLayout.LayoutParams(heightTitle/3, heightTitle/3);
        mParamsLabelIconEmail.addRule(RelativeLayout.CENTER_VERTICAL);
        mParamsLabelIconEmail.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mParamsLabelIconEmail.setMargins(0, 0, 0, 0);
        labelIconEmail.setPadding(0, 0, 0, 0);
        labelIconEmail.setLayoutParams(mParamsLabelIconEmail);
        labelIconEmail.setImageBitmap(mIconEmail);
        mContentEmail.addView(labelIconEmail);
        
        //EditEmail
        edt_email = new EditText(mContext);
        edt_email.setId(14);
        RelativeLayout.LayoutParams mParamsEmail = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightTitle - 10);
        mParamsEmail.addRule(RelativeLayout.CENTER_VERTICAL);
        mParamsEmail.addRule(RelativeLayout.RIGHT_OF, labelIconEmail.getId());
        mParamsEmail.setMargins(0, 0, 0, 0);
        edt_email.setLayoutParams(mParamsEmail);
        edt_email.setPadding(paddingBounds/3, 0, 0, 0);
        edt_email.setHint(GosuSDKUtils.checkLanguage() ? "Email" : "Email");
        edt_email.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
        edt_email.setSingleLine(true);
        edt_email.setBackgroundColor(Color.TRANSPARENT);
        edt_email.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
        edt_email.setTextSize(17);
        edt_email.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        mContentEmail.addView(edt_email);
        
        //Dong Email
        View dongEmail = new View(mContext);
        RelativeLayout.LayoutParams mParamsDongEmail = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        mParamsDongEmail.addRule(RelativeLayout.BELOW, edt_email.getId());
        dongEmail.setLayoutParams(mParamsDongEmail);
        dongEmail.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_black));
        mContentEmail.addView(dongEmail);
        
        //ContentBottom
        RelativeLayout mContentBottom = new RelativeLayout(mContext);
        // Bottom section: a notice row of heightTitle and a button row of 1.5 x heightTitle
        // together fill its 2.5 x heightTitle.
        RelativeLayout.LayoutParams mParamsContentBottom = new RelativeLayout.LayoutParams(dialogWidth, (5 * heightTitle) / 2);
        mContentBottom.setLayoutParams(mParamsContentBottom);
        mTree.addView(mContentBottom);
        
        RelativeLayout mContentNotify = new RelativeLayout(mContext);
        mContentNotify.setId(10);
        RelativeLayout.LayoutParams mParamsContentNotify = new RelativeLayout.LayoutParams(dialogWidth, heightTitle);
        mParamsContentNotify.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mParamsContentNotify.setMargins(0, 0, 0, 0);
        mContentNotify.setPadding(paddingBounds, 0, paddingBounds, 0);
        mContentNotify.setLayoutParams(mParamsContentNotify);
        mContentBottom.addView(mContentNotify);
        
        TextView ttNotify = new TextView(mContext);
        RelativeLayout.LayoutParams mParamsTtNotify = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mParamsTtNotify.addRule(RelativeLayout.CENTER_VERTICAL);
        mParamsTtNotify.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ttNotify.setLayoutParams(mParamsTtNotify);
        ttNotify.setGravity(Gravity.LEFT);
        ttNotify.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
        ttNotify.setTextSize(13);
        ttNotify.setTypeface(null, Typeface.ITALIC);
        if(GosuSDKUtils.checkLanguage()) {
            ttNotify.setText("* After binding, all data will be transfered to the new account.");
        } else {
            ttNotify.setText("* Sau khi liên kết, tất cả dữ liệu sẽ được chuyển qua tài khoản mới.");
        }
        mContentNotify.addView(ttNotify);
        
        //content Button
        RelativeLayout mContentButton = new RelativeLayout(mContext);
        mContentButton.setId(11);
        RelativeLayout.LayoutParams mParamsContentButton = new RelativeLayout.LayoutParams(dialogWidth, (3*heightTitle)/2);
        mParamsContentButton.addRule(RelativeLayout.BELOW, mContentNotify.getId());
        mParamsContentButton.setMargins(0, 0, 0, 0);
        mContentButton.setPadding(paddingBounds, 0, paddingBounds, 0);
        mContentButton.setLayoutParams(mParamsContentButton);
        mContentBottom.addView(mContentButton);
        
        //View padding bounds btn submit
        final int btnWidth = (dialogWidth - (2 * paddingBounds)) / 2;
        
        //Background Button Submit
        GradientDrawable border2 = new GradientDrawable();
        border2.setShape(GradientDrawable.RECTANGLE);
        // A radius of half the button height (heightTitle - 10) rounds both ends into a pill.
        border2.setCornerRadius((heightTitle - 10) / 2); //height/2
        border2.setColor(Color.parseColor(GosuSDKConstant.color_black));
        
        //Button Submit
        Button btnSubmit = new Button(mContext);
        btnSubmit.setId(12);
        // Width is half the dialog's inner width less 6 px. With dialogWidth 660 and paddingBounds
        // 90 px (30 dp at density 3), btnWidth = (660 - 180) / 2 = 240, so the button is 234 x 84
        // and centred in its row.
        RelativeLayout.LayoutParams mParamsBtnSubmit = new RelativeLayout.LayoutParams(btnWidth - 6, heightTitle - 10);
        mParamsBtnSubmit.addRule(RelativeLayout.CENTER_IN_PARENT);
        mParamsBtnSubmit.setMargins(0, 0, 0, 0);
        btnSubmit.setPadding(0, 0, 0, 0);
        btnSubmit.setLayoutParams(mParamsBtnSubmit);
        btnSubmit.setBackground(CommonUtilities.makeDrawableSelector(border2, border2));
        btnSubmit.setText(GosuSDKUtils.checkLanguage() ? "Submit" : "Gửi");
        btnSubmit.setTextSize(17);
        // Clearing the transformation method stops the button's default all-caps text.
        btnSubmit.setTransformationMethod(null);
        btnSubmit.setTypeface(null, Typeface.NORMAL);
        btnSubmit.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
        btnSubmit.setOnClickListener(this);
        mContentButton.addView(btnSubmit);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the numeric ids set in createDialog: 12 is submit, 13 is the back icon,
        // and other views fall through.
        switch(v.getId()) {
        case 12:
            username = edt_username.getText().toString().trim();
            password = edt_password.getText().toString().trim();
            email = edt_email.getText().toString().trim();
            // Checks run in order and stop at the first failure, so the user sees one message per
            // submit and no request is sent until all three pass.
            if(!checkRuleUserName(username)) return;
            if(!checkRulePassword(password)) return;
            if(!checkRuleEmail(email)) return;
            callBindID();
            break;
        case 13:
            // The matching dialog is shown before this one is dismissed; a statusBack other than 0
            // or 1 just closes the form.
            switch(statusBack) {
            case 0:
                new DialogProfile(mContext, mListener).show();
                break;
            case 1:
                new DialogSecurity(mContext, mListener).show();
                break;
            }
            dismiss();
            break;
        default:
            break;
        }
    }

    /**
     * Accepts 6 or more ASCII letters and digits. Example: "player1" passes, "play_er1" fails the
     * pattern and "abc12" fails the length test. The pattern's * also matches empty input, but
     * that has already failed on length.
     */
    private boolean checkRuleUserName(String username) {
        if(username.length() < 6){
            if(GosuSDKUtils.checkLanguage())
                Gosu.mGosu.showConfirmDialog("Invalid!", "ID should be consist more than 6 characters.");
            else
                Gosu.mGosu.showConfirmDialog("Thông báo!", "Tài khoản không hợp lệ (có ít nhât 6 ký tự).");
            return false;
        }
        if(username.matches("[a-zA-Z0-9]*") == false){
            if(GosuSDKUtils.checkLanguage())
                Gosu.mGosu.showConfirmDialog("Invalid!", "ID should allows the letters and numbers.");
            else
                Gosu.mGosu.showConfirmDialog("Thông báo!", "Tài khoản không hợp lệ (chỉ cho phép ký tự chữ và ký tự số).");
            return false;
        }
        return true;
    }

    /**
     * Rejects anything under 8 characters, then rejects exact, case-sensitive matches with the
     * common-password list, so "password" fails while "Password" passes. Only list entries of 8 or
     * more characters can reach the list check, since shorter ones are turned away by length
     * first.
     */
    private boolean checkRulePassword(String pass) {
        if(pass.length() < 8){
            if(GosuSDKUtils.checkLanguage())
                Gosu.mGosu.showConfirmDialog("Invalid!", "Password should be consist of 8-30 characters.");
            else
                Gosu.mGosu.showConfirmDialog("Thông báo!", "Mật khẩu không hợp lệ (có ít nhất 8 ký tự).");
            return false;
        } else {
            // check mật khẩu dễ đoán
            List<String> listEasyPass = Arrays.asList("123456","1234567","12345678","123456789","1234567890","654321","7654321","87654321","987654321","0987654321","abcdef","qwerty","abc123","abc123456","abcd123","abcd1234","password","matkhau");
            
            if(listEasyPass.contains(pass)) {
                if(GosuSDKUtils.checkLanguage())
                    Gosu.mGosu.showConfirmDialog("Invalid!", "Easy password. Please create a strong password to protect your ID.");
                else
                    Gosu.mGosu.showConfirmDialog("Thông báo!", "Mật khẩu quá dễ đoán, vui lòng chọn mật khẩu khó hơn để bảo vệ tài khoản.");
                return false;
            }
        }
        return true;
    }
    
    private boolean checkRuleEmail(String email) {
        if(email.length() == 0 || !email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
            if(GosuSDKUtils.checkLanguage())
                Gosu.mGosu.showConfirmDialog("Invalid!", "Email incorrect, please check your email.");
            else
                Gosu.mGosu.showConfirmDialog("Thông báo!", "Địa chỉ email không hợp lệ, vui lòng kiểm tra lại.");
            return false;
        }
        return true;
    }

    /**
     * Sends the bind request: the current shared username identifies the account being bound, and
     * the new ID, password and email are the values captured in onClick. The delegate shows the
     * shared loading dialog on start and hides it on every outcome.
     */
    private void callBindID() {
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {

            @Override
            public void onStart(int requestCode) {
                Gosu.mGosu.showLoadingDialog(mContext, true);
            }

            @Override
            public void onSuccess(int requestCode, String responseText) {
                // Hidden before parsing, so each outcome below, success or message, appears
                // without the loading overlay.
                Gosu.mGosu.showLoadingDialog(mContext, false);
                try{
                    JSONObject jsonObject = new JSONObject(responseText);
                    // A body that is not JSON, or one with a missing or non-integer "code", throws
                    // and lands in the catch below with the generic error message.
                    int code = jsonObject.getInt("code");
                    // Code 1 is the only success: the account stops being a guest, that flag is
                    // persisted, and the shared username switches to the new ID before the
                    // previous dialog is reopened.
                    if(code == 1){
                        GosuSDKConstant.isGuest = false;
                        GosuSDKUtils.saveFlagGuest(mContext, GosuSDKConstant.isGuest);
                        GosuSDKConstant.username = username;
                        switch(statusBack) {
                        case 0:
                            new DialogProfile(mContext, mListener).show();
                            break;
                        case 1:
                            new DialogSecurity(mContext, mListener).show();
                            break;
                        }
                        dismiss();
                    } else if(code == -2){
                        // Codes -2, -3 and -5 each get their own message, and any other code gets
                        // the generic bind-failed message; the form stays open in every failure
                        // case so the user can correct the fields.
                        if(GosuSDKUtils.checkLanguage())
                            Gosu.mGosu.showConfirmDialog("Fail!", "ID incorrect or has existed, please try again.");
                        else
                            Gosu.mGosu.showConfirmDialog("Thông báo!", "Tài khoản không đúng hoặc không tồn tại, vui lòng thử lại.");
                    } else if(code == -3){
                        if(GosuSDKUtils.checkLanguage())
                            Gosu.mGosu.showConfirmDialog("Fail!", "Email incorrect, please try again.");
                        else
                            Gosu.mGosu.showConfirmDialog("Thông báo!", "Địa chỉ email không đúng, vui lòng thử lại.");
                    } else if(code == -5){
                        if(GosuSDKUtils.checkLanguage())
                            Gosu.mGosu.showConfirmDialog("Fail!", "ID doesn't exist or has bound, please try again.");
                        else
                            Gosu.mGosu.showConfirmDialog("Thông báo!", "Tài khoản không tồn tại hoặc đã liên kết, vui lòng kiểm tra lại.");
                    } else{
                        if(GosuSDKUtils.checkLanguage())
                            Gosu.mGosu.showConfirmDialog("Fail!", "Binding account has failed, please try again.");
                        else
                            Gosu.mGosu.showConfirmDialog("Thông báo!", "Liên kết tài khoản thất bại, vui lòng thử lại.");
                    }
                } catch (Exception e) {
                    if(GosuSDKUtils.checkLanguage())
                        Gosu.mGosu.showConfirmDialog("Error!", "Binding account error, please try again.");
                    else
                        Gosu.mGosu.showConfirmDialog("Lỗi!", "Liên kết tài khoản thất bại, vui lòng thử lại.");
                }
                
            }

            @Override
            public void onFailure(int requestCode, String responseText) {
                // Network-level failure; the loading dialog is hidden first so the message is not
                // left behind it.
                Gosu.mGosu.showLoadingDialog(mContext, false);
                if(GosuSDKUtils.checkLanguage())
                    Gosu.mGosu.showConfirmDialog("Fail!", "Request has failed, please try again. (error_code: -3)");
                else
                    Gosu.mGosu.showConfirmDialog("Thông báo!", "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -3)");
            }
            
        };
        new AsyncTaskEntry(delegate).executePost(0, GosuSDKConstant.API_GOSU_LINK_ACCOUNT, GosuSDKUtils.getParamLinkAccount(GosuSDKConstant.username, username, password, email));
    }
    
    /**
     * Logs in with the captured username and password. When a usable token arrives the loading
     * dialog stays up and is hidden later in the profile task's onPostExecute, so every other exit
     * here hides it itself.
     */
    private void callLogin() {
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {

            @Override
            public void onStart(int requestCode) {
                Gosu.mGosu.showLoadingDialog(mContext, true);
            }

            @Override
            public void onSuccess(int requestCode, String responseText) {
                try {
                    JSONObject jsonObject = new JSONObject(responseText);
                    if(jsonObject.has("access_token")) {
                        String accessToken = jsonObject.getString("access_token");
                        // Both the literal text "null" and an empty string count as no token.
                        if (accessToken.equals("null") || accessToken.length() <= 0) {
                            Gosu.mGosu.showLoadingDialog(mContext, false);
                            if(GosuSDKUtils.checkLanguage())
                                Gosu.mGosu.showConfirmDialog("Fail!", "Request has failed, please try again. (error_code: 00)");
                            else
                                Gosu.mGosu.showConfirmDialog("Thông báo!", "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: 00)");
                            return;
                        }

                        // Token and guest flag are persisted before the profile request starts.
                        GosuSDKUtils.saveAccessToken(mContext, accessToken);
                        
                        GosuSDKUtils.saveFlagGuest(mContext, GosuSDKConstant.isGuest);

                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getIDProfile();
                            }
                        });
                    } else {
                        // Without a token the body must carry an integer "code"; if it does not,
                        // getInt throws into the JSONException branch. The code is appended after
                        // the closing parenthesis of the message text.
                        int errorCode = jsonObject.getInt("code");
                        Gosu.mGosu.showLoadingDialog(mContext, false);
                        if(GosuSDKUtils.checkLanguage())
                            Gosu.mGosu.showConfirmDialog("Fail!", "Request has failed, please try again. (error_code: )"+errorCode);
                        else
                            Gosu.mGosu.showConfirmDialog("Thông báo!", "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: )"+errorCode);
                    }
                } catch (JSONException e) {
                    Gosu.mGosu.showLoadingDialog(mContext, false);
                    if(GosuSDKUtils.checkLanguage())
                        Gosu.mGosu.showConfirmDialog("Fail!", "Request has failed, please try again. (error_code: -1)");
                    else
                        Gosu.mGosu.showConfirmDialog("Thông báo!", "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -1)");
                }
            }

            @Override
            public void onFailure(int requestCode, String responseText) {
                Gosu.mGosu.showLoadingDialog(mContext, false);
                if(GosuSDKUtils.checkLanguage())
                    Gosu.mGosu.showConfirmDialog("Fail!", "Request has failed, please try again. (error_code: -2)");
                else
                    Gosu.mGosu.showConfirmDialog("Thông báo!", "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -2)");
            }
        };
        new AsyncTaskEntry(delegate).executePost(0, GosuSDKConstant.API_GOSU_CHECK_LOGIN, GosuSDKUtils.getCHECKLOGINparam(username, password, mContext));
    }

    private void getIDProfile() {
        // THREAD_POOL_EXECUTOR lets this task run in parallel rather than waiting behind other
        // AsyncTasks on the default serial executor; mListener is passed through to onPostExecute.
        new getProfileAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mListener);
    }
    
    private class getProfileAsyncTask extends AsyncTask<OnLoginListener, OnLoginListener, OnLoginListener> {
        @Override
        protected OnLoginListener doInBackground(OnLoginListener... listener) {
            // Runs off the main thread; the body goes into the outer http_result field instead of
            // the return value, and the listener argument is returned unchanged.
            http_result = ServiceHelper.get("https://id.gamesdk.example/auth/profile2?", GosuSDKUtils.getProfileParam(mContext), "text/plain; charset=utf-8");
            return listener[0];
        }

        @Override
        protected void onPostExecute(OnLoginListener listener) {
            // The loading dialog started by callLogin is hidden here, whichever branch follows.
            Gosu.mGosu.showLoadingDialog(mContext, false);
            // An empty body is treated as a failed request. Any non-empty body, including an
            // invalid or expired token, still triggers the app-open tracking call below.
            if(http_result.length() > 0){
                final Activity activity = (Activity) mContext;
                // A body mentioning invalid_token or time_out logs the user out; both logout
                // callbacks are empty, so no message is shown.
                if(http_result.contains("invalid_token") || http_result.contains("time_out")) {
                    Gosu.mGosu.logOut(new OnLogoutListener() {
                        @Override
                        public void onLogoutSuccessful() {

                        }

                        @Override
                        public void onLogoutFailed() {

                        }
                    });
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(http_result);
                        // UserID, UserName and SmsStatus must all be present; a missing key
                        // throws, reports login failure through mListener and leaves the shared
                        // login flag unchanged.
                        GosuSDKConstant.response_userid = jsonObject.getString("UserID");
                        GosuSDKConstant.username = jsonObject.getString("UserName");
                        GosuSDKConstant.SmsStatus = jsonObject.getInt("SmsStatus");
                        // Login state, guest flag and username are persisted so they outlast the
                        // process.
                        GosuSDKConstant.isLogin = true;
                        GosuSDKUtils.saveFlagLogin(mContext, GosuSDKConstant.isLogin);
                        GosuSDKUtils.saveFlagGuest(mContext, GosuSDKConstant.isGuest);
                        GosuSDKUtils.saveUserName(mContext, GosuSDKConstant.username);

                        // onPostExecute already runs on the main thread, so runOnUiThread runs the
                        // block at once; inLoginForm is set before the security dialog is created.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                                GosuSDKConstant.inLoginForm = true;
                                new DialogSecurity(mContext, mListener).show();
                            }
                        });
                    } catch (JSONException e) {
                        // Reports failure to the dialog's own listener rather than the listener
                        // argument; both are the same object when the task is started through
                        // getIDProfile.
                        mListener.onLoginFailed();
                    }
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new OtherService(mContext).gosuTrackingAppOpen("", "", "");
                    }
                });
            } else {
                if(GosuSDKUtils.checkLanguage())
                    Gosu.mGosu.showConfirmDialog("Fail!", "Request has failed, please try again. (error_code: -3)");
                else
                    Gosu.mGosu.showConfirmDialog("Thông báo!", "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -3)");
            }

            super.onPostExecute(listener);
        }
    }
}
