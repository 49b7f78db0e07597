/*
 * Shows a password-reset dialog in which the user types an emailed OTP code and a new password
 * twice, then submits them to the recovery service. The constructor masks the email, sizes the
 * window with SwitchScreen, builds every view in createDialog and only then sets it as content, so
 * that order must hold. onClick sends each tap by view id to one of three handlers: the back icon,
 * the submit button or the SMS branch. A successful reset, or the back icon, opens the dialog
 * picked by statusBack and dismisses this one. The loading indicator is shown while the request
 * runs and hidden by both callbacks.
 */
package com.dalrolia.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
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

import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener itself, so every clickable child shares one onClick and is told apart
 * only by the numeric id set in createDialog.
 */
public class DialogRecoveryAcc extends Dialog implements View.OnClickListener  {

    /**
     * Used to inflate views, reach system services and, in onClick, cast to Activity; so the
     * context passed in must be an Activity for the SMS branch to work.
     */
    private Context mContext;
    private LinearLayout mDialog;
    /**
     * mUsername goes to the reset request and the SMS body; mEmail holds the masked form only
     * after the constructor runs.
     */
    private String mUsername, mEmail;
    /**
     * Handed on unchanged to whichever dialog is opened next, so the login callback outlives this
     * dialog.
     */
    private DialogLoginID.OnLoginListener mListener;
	/**
	 * dialogWidth and dialogHeight are set by SwitchScreen and read by createDialog; statusBack
	 * chooses where the back icon and a successful reset lead (0 profile, 1 forgot-password or
	 * login).
	 */
	private int dialogWidth, dialogHeight, statusBack;
    /**
     * Points at the most recently constructed dialog; assigned in the constructor and never
     * cleared here.
     */
    public static DialogRecoveryAcc instance;
    /**
     * Public so other code can reach the three inputs; they stay null until createDialog has run.
     */
    public EditText edt_repass,edt_pass,edt_OTP;

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Focus is read before dispatch so the check only runs if an EditText had focus when the
		// touch began.
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(event);

		if (v instanceof EditText) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Converts the raw screen point into the focused view's parent coordinates, adding
			// getLeft/getTop and subtracting the on-screen origin, so it can be compared with
			// getLeft..getRight and getTop..getBottom. Example: view at screen x 100 with left 20
			// and a tap at raw x 90 gives x 10, which is less than 20, so it counts as outside.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];

			// Only the finger-up event closes the keyboard, so a drag that starts in the field and
			// ends outside still hides it, but a tap inside keeps it open.
			if (event.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight()
					|| y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
						.getWindowToken(), 0);
			}
		}
		return ret;
	}

    /**
     * StatusForm becomes statusBack; username and email are those of the account being reset.
     */
    public DialogRecoveryAcc(int StatusForm, Context context, String username, String email, DialogLoginID.OnLoginListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        this.mUsername = username;
        this.mEmail = email;
        this.statusBack = StatusForm;
        instance = this;
        // Cleared on every construction of this dialog.
        GosuSDKConstant.isActiveForm = false;

        if(mEmail != null && mEmail.length() > 4)
            this.mEmail = "●●●●"+mEmail.substring(3, mEmail.length());
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ColorDrawable dialogColor = new ColorDrawable(Color.WHITE);
        // A fully transparent window background lets only the rounded rectangle built in
        // createDialog show.
        dialogColor.setAlpha(0);
        getWindow().setBackgroundDrawable(dialogColor);	
        
        // Has to run before createDialog, which sizes every view from dialogWidth and
        // dialogHeight.
        SwitchScreen(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);
        createDialog();
        this.setContentView(mDialog);
        // The back key's up event is consumed, so the back button does not close the dialog;
        // leaving goes through the top-left icon instead.
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });
        // Together with the key listener, this means taps outside do not dismiss the form either.
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * Computes a square dialog size in pixels from the given screen width and height.
     */
    public void SwitchScreen(int mWidth, int mHeight){
        if (GosuSDKUtils.isTablet(mContext)) {
            // Tablets use half the shorter side plus 60dp; e.g. 1600x2560 at density 2 gives 800 +
            // 120 = 920.
            int minWH = (mWidth <= mHeight ? mWidth : mHeight) / 2;
            dialogWidth = minWH + (int) CommonUtilities.convertDpToPixel( 60, mContext);
        } else {
            // Phones take the width less 60 in portrait or the height less 80 in landscape; e.g.
            // 1080x1920 gives 1020.
            if (mWidth < mHeight) {
                dialogWidth = mWidth - 60;
            } else {
                dialogWidth = mHeight - 80;
            }
        }
        // The dialog is square, and createDialog splits this height into seven equal rows.
        dialogHeight = dialogWidth;
    }

    /**
     * Builds the whole view tree into mDialog: a title row, a four-row form block and a two-row
     * button block, all inside one rounded box.
     */
    public void createDialog() {
        GradientDrawable bgRoundCorner;
        int SDKVERSION = android.os.Build.VERSION.SDK_INT;
        int margin, padding, size;

        mDialog = new LinearLayout(mContext);
        bgRoundCorner = new GradientDrawable();
        bgRoundCorner.setShape(GradientDrawable.RECTANGLE);
        bgRoundCorner.setStroke(1, Color.parseColor(GosuSDKConstant.color_border));
        bgRoundCorner.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
        bgRoundCorner.setColor(Color.parseColor(GosuSDKConstant.color_bg));

        mDialog.setOrientation(LinearLayout.VERTICAL);
        mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
        // Both the outer layout and the inner box use the square size from SwitchScreen.
        LinearLayout.LayoutParams  dialogPrs= new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
        mDialog.setLayoutParams(dialogPrs);

        // setBackground only exists from Jelly Bean on, so older versions use the older
        // setBackgroundDrawable.
        if (SDKVERSION < Build.VERSION_CODES.JELLY_BEAN ) {
            mDialog.setBackgroundDrawable(bgRoundCorner);
        } else {
            mDialog.setBackground(bgRoundCorner);
        }


        try {
            LinearLayout boxDialog;
            RelativeLayout titleLyt, formContainerTop, passLyt, repassLyt, formContainerBottom;

            boxDialog = new LinearLayout(mContext);
            LinearLayout.LayoutParams boxDialogPrs= new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            boxDialogPrs.setMargins(0, 0, 0, 0);
            boxDialog.setLayoutParams(boxDialogPrs);
            boxDialog.setOrientation(LinearLayout.VERTICAL);
            boxDialog.setGravity(Gravity.CENTER_HORIZONTAL);
            mDialog.addView(boxDialog);

            //Form 1---------------------------------------
            titleLyt = new RelativeLayout(mContext);
            // One row height: title 1, form block 4 and button block 2 make 7 rows; for a
            // 1020-pixel dialog size is 145 and the rows total 1015.
            size = dialogHeight/7;
            padding = (int) CommonUtilities.convertDpToPixel( 30, mContext);
            // A quarter of a row is the margin around the back icon, e.g. 36 for size 145.
            margin = size/4;
            RelativeLayout.LayoutParams titleLytPrs = new RelativeLayout.LayoutParams(dialogWidth, size);
            titleLytPrs.setMargins(0,0,0,0);
            titleLyt.setLayoutParams(titleLytPrs);
            boxDialog.addView(titleLyt);

            TextView tv_title = new TextView(mContext);
            
            RelativeLayout.LayoutParams tv_titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tv_titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_title.setLayoutParams(tv_titleParams);
            // checkLanguage true selects the English text and false the Vietnamese text; the same
            // choice is made for every label, hint and message below.
            String title = GosuSDKUtils.checkLanguage() ? "Reset Password" : "Đổi Mật Khẩu";
            tv_title.setText(title);
            tv_title.setTextSize(19F);
            tv_title.setTypeface(null, Typeface.NORMAL);
            tv_title.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            titleLyt.addView(tv_title);
            // Each icon is looked up in three places in turn: the classpath /icons folder, then
            // app assets, then the R.drawable resource; an absent icon moves on to the next place.
            InputStream btnBackStream = getClass().getResourceAsStream("/icons/gss_btn_back_normal.png");

            Bitmap bmpIconBack = CommonUtilities.decodeStream(btnBackStream);
            if (bmpIconBack == null)
                bmpIconBack = CommonUtilities.decodeAsset(getContext(), "gss_btn_back_normal.png");
            
            if(bmpIconBack == null)
                bmpIconBack = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.gss_btn_back_normal);

            ImageView btnCancel = new ImageView(mContext);
            // Id 1 sends taps on this icon to the back branch of onClick.
            btnCancel.setId(1);
            RelativeLayout.LayoutParams btnCancelParams = new RelativeLayout.LayoutParams(size, size);
            btnCancelParams.addRule(RelativeLayout.CENTER_VERTICAL);
            btnCancelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            btnCancelParams.setMargins(margin,margin,margin,margin);
            btnCancel.setLayoutParams(btnCancelParams);
            btnCancel.setScaleType(ImageView.ScaleType.CENTER);
            btnCancel.setAdjustViewBounds(true);
            // The same drawable serves both selector states, so the icon does not change when
            // pressed.
            btnCancel.setImageDrawable(CommonUtilities.makeDrawableSelector(GosuSDKUtils.toDrawable(mContext, bmpIconBack),GosuSDKUtils.toDrawable(mContext, bmpIconBack)));
            btnCancel.setBackgroundColor(Color.TRANSPARENT);
            btnCancel.setOnClickListener(this);
            titleLyt.addView(btnCancel);

            // Holds the hint, OTP, new password and confirm rows, stacked with BELOW rules on
            // their ids.
            formContainerTop = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams formContainerTopParams = new RelativeLayout.LayoutParams(dialogWidth, size*4);
            formContainerTop.setLayoutParams(formContainerTopParams);
            boxDialog.addView(formContainerTop);
            
            /*----------------------------OTP layout--------------------------------*/
            RelativeLayout hintLyt = new RelativeLayout(mContext);
            // This id is the anchor the OTP row's BELOW rule points to.
            hintLyt.setId(1);
            RelativeLayout.LayoutParams hintLytPrs = new RelativeLayout.LayoutParams(dialogWidth, size);
            hintLytPrs.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            hintLytPrs.setMargins(0, 0, 0, 0);
            hintLyt.setPadding(padding, 0,padding, 0);
            hintLyt.setLayoutParams(hintLytPrs);
            formContainerTop.addView(hintLyt);

            TextView tv_hint = new TextView(mContext);
            // Id 9 is the case onClick handles with the SMS branch.
            tv_hint.setId(9);
            RelativeLayout.LayoutParams tv_hintParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tv_hintParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tv_hintParams.addRule(RelativeLayout.CENTER_VERTICAL);
            tv_hint.setLayoutParams(tv_hintParams);
            tv_hint.setTextSize(15);
            String hint = "* We have sent an OTP code to email ";
            // The masked email is drawn in a separate colour from the sentence before it, and
            // Html.fromHtml turns the font tags into styled text.
            String colorToEmail = "<font color=#D79015>"+mEmail+"</font>";
            String pattern = "<font color=#222222>"+hint+"</font>"+colorToEmail;
            String sourceOTP = "* Chúng tôi đã gửi mã OTP tới email ";
            String colorToEmailOTP = "<font color=#D79015>"+mEmail+"</font>";
            String patternOTP = "<font color=#222222>"+sourceOTP+"</font>"+colorToEmailOTP;
            tv_hint.setText(Html.fromHtml((GosuSDKUtils.checkLanguage()?pattern:patternOTP)));
            hintLyt.addView(tv_hint);

            /*EditText*/
            RelativeLayout OTPLyt = new RelativeLayout(mContext);
            OTPLyt.setId(2);
            RelativeLayout.LayoutParams otpLytPrs = new RelativeLayout.LayoutParams(dialogWidth, size);
            // RelativeLayout places this row under the hint row by id, so the ids in this block
            // must stay unique among formContainerTop's children.
            otpLytPrs.addRule(RelativeLayout.BELOW,hintLyt.getId());
            otpLytPrs.setMargins(0, 0, 0, 0);
            OTPLyt.setPadding(padding, 0,padding, 0);
            OTPLyt.setLayoutParams(otpLytPrs);
            formContainerTop.addView(OTPLyt);
            InputStream iconStream = getClass().getResourceAsStream("/icons/gss_ic_key.png");
            Bitmap bmpIconKey = CommonUtilities.decodeStream(iconStream);
            
            if (bmpIconKey == null)
                bmpIconKey = CommonUtilities.decodeAsset(getContext(), "gss_ic_key.png");
            
            if (bmpIconKey == null) {
                bmpIconKey = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_key);
            }

            ImageView iconKey = new ImageView(mContext);
            iconKey.setId(3);
            RelativeLayout.LayoutParams rlPrsIconKey = new RelativeLayout.LayoutParams(size/3, size/3);
            rlPrsIconKey.addRule(RelativeLayout.CENTER_VERTICAL);
            rlPrsIconKey.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlPrsIconKey.setMargins(0, 0, 0, 0);
            iconKey.setPadding(0, 0, 0, 0);
            iconKey.setLayoutParams(rlPrsIconKey);
            iconKey.setImageBitmap(bmpIconKey);
            OTPLyt.addView(iconKey);

            edt_OTP= new EditText(mContext);
            // Ten pixels shorter than the row so the one-pixel underline at the row's bottom stays
            // visible beneath the text.
            RelativeLayout.LayoutParams edt_OTPParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,size-10);
            edt_OTPParams.addRule(RelativeLayout.CENTER_VERTICAL);
            edt_OTPParams.addRule(RelativeLayout.RIGHT_OF, iconKey.getId());
            edt_OTPParams.setMargins(0, 0, 0, 0);
            edt_OTP.setLayoutParams(edt_OTPParams);
            // A third of the side padding separates the typed text from the key icon on its left.
            edt_OTP.setPadding(padding/3, 0,0, 0);
            String hintPass=GosuSDKUtils.checkLanguage() ? "OTP Code": "Mã OTP";
            edt_OTP.setHint(hintPass);
            edt_OTP.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
            edt_OTP.setSingleLine(true);
            edt_OTP.setBackgroundColor(Color.TRANSPARENT);
            edt_OTP.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            // Shows a Done action on the keyboard and stops the full-screen extract editor in
            // landscape, so the dialog stays visible while typing.
            edt_OTP.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            OTPLyt.addView(edt_OTP);

            View underLine2 = new View(mContext);
            RelativeLayout.LayoutParams underLine2Params= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            underLine2Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            underLine2Params.setMargins(0, 0, 0, 5);
            underLine2.setLayoutParams(underLine2Params);
            underLine2.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_black));
            OTPLyt.addView(underLine2);

            /*----------------------------------mật  khẩu mới layout---------------------------------*/
            passLyt = new RelativeLayout(mContext);
            passLyt.setId(4);
            RelativeLayout.LayoutParams passLytPrs = new RelativeLayout.LayoutParams(dialogWidth, size);
            // Stacks the new-password row under the OTP row.
            passLytPrs.addRule(RelativeLayout.BELOW,OTPLyt.getId());
            passLytPrs.setMargins(0, 0, 0, 0);
            passLyt.setPadding(padding, 0,padding, 0);
            passLyt.setLayoutParams(passLytPrs);
            formContainerTop.addView(passLyt);
            iconStream = getClass().getResourceAsStream("/icons/gss_ic_pass.png");
            Bitmap bmpIconPass = CommonUtilities.decodeStream(iconStream);
            if (bmpIconPass == null)
                bmpIconPass = CommonUtilities.decodeAsset(getContext(), "gss_ic_pass.png");

            if(bmpIconPass == null) 
            	bmpIconPass = BitmapFactory.decodeResource(getContext().getResources(),R.drawable.gss_ic_pass);

            ImageView iconPass = new ImageView(mContext);
            iconPass.setId(5);
            RelativeLayout.LayoutParams rlPrsPass = new RelativeLayout.LayoutParams(size/3, size/3);
            rlPrsPass.addRule(RelativeLayout.CENTER_VERTICAL);
            rlPrsPass.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlPrsPass.setMargins(0, 0, 0, 0);
            iconPass.setPadding(0, 0, 0, 0);
            iconPass.setLayoutParams(rlPrsPass);
            iconPass.setImageBitmap(bmpIconPass);
            passLyt.addView(iconPass);

            edt_pass= new EditText(mContext);
            RelativeLayout.LayoutParams edt_passParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,size-10);
            edt_passParams.addRule(RelativeLayout.CENTER_VERTICAL);
            edt_passParams.addRule(RelativeLayout.RIGHT_OF, iconPass.getId());
            edt_passParams.setMargins(0, 0, 0, 0);
            edt_pass.setLayoutParams(edt_passParams);
            edt_pass.setPadding(padding/3, 0,0, 0);
            hintPass=GosuSDKUtils.checkLanguage() ? "New password": "Mật khẩu mới";
            edt_pass.setHint(hintPass);
            edt_pass.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
            edt_pass.setSingleLine(true);
            edt_pass.setBackgroundColor(Color.TRANSPARENT);
            edt_pass.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            edt_pass.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            passLyt.addView(edt_pass);

            View underLine = new View(mContext);
            RelativeLayout.LayoutParams underLineParams= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            underLineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            underLineParams.setMargins(0, 0, 0, 5);
            underLine.setLayoutParams(underLineParams);
            underLine.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_black));
            passLyt.addView(underLine);

            /*---------------------------------Nhập lại mật khẩu layout--------------------------------*/
            repassLyt = new RelativeLayout(mContext);
            repassLyt.setId(6);
            RelativeLayout.LayoutParams repassLytPrs = new RelativeLayout.LayoutParams(dialogWidth, size);
            // Stacks the confirm row under the new-password row, filling the fourth of the four
            // form rows.
            repassLytPrs.addRule(RelativeLayout.BELOW, passLyt.getId());
            repassLytPrs.setMargins(0, 0, 0, 0);
            repassLyt.setPadding(padding, 0,padding, 0);
            repassLyt.setLayoutParams(repassLytPrs);
            formContainerTop.addView(repassLyt);
            
            ImageView iconRepass = new ImageView(mContext);
            iconRepass.setId(7);
            RelativeLayout.LayoutParams rlPrsRepass = new RelativeLayout.LayoutParams(size/3, size/3);
            rlPrsRepass.addRule(RelativeLayout.CENTER_VERTICAL);
            rlPrsRepass.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlPrsRepass.setMargins(0, 0, 0, 0);
            iconRepass.setPadding(0, 0, 0, 0);
            iconRepass.setLayoutParams(rlPrsRepass);
            // Reuses the bitmap already loaded for the new-password row, so no second lookup is
            // made.
            iconRepass.setImageBitmap(bmpIconPass);
            repassLyt.addView(iconRepass);

            edt_repass= new EditText(mContext);
            RelativeLayout.LayoutParams edt_repassParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,size-10);
            edt_repassParams.addRule(RelativeLayout.CENTER_VERTICAL);
            edt_repassParams.addRule(RelativeLayout.RIGHT_OF, iconRepass.getId());
            edt_repassParams.setMargins(0, 0, 0, 0);
            edt_repass.setLayoutParams(edt_repassParams);
            edt_repass.setPadding(padding/3, 0,0, 0);
            hintPass=GosuSDKUtils.checkLanguage() ? "Confirm new password" : "Nhập lại mật khẩu mới";
            edt_repass.setHint(hintPass);
            edt_repass.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
            edt_repass.setSingleLine(true);
            edt_repass.setBackgroundColor(Color.TRANSPARENT);
            edt_repass.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            edt_repass.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            repassLyt.addView(edt_repass);

            View underLine1= new View(mContext);
            RelativeLayout.LayoutParams underLine1Params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            underLine1Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            underLine1Params.setMargins(0, 0, 0, 5);
            underLine1.setLayoutParams(underLine1Params);
            underLine1.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_black));
            repassLyt.addView(underLine1);

            //--------------------------------------------------------------------------------------------
            formContainerBottom = new RelativeLayout(mContext);

            // Two rows tall, with the submit button centred in it.
            RelativeLayout.LayoutParams formContainerBottomParams = new RelativeLayout.LayoutParams(dialogWidth, size * 2);
            formContainerBottom.setLayoutParams(formContainerBottomParams);
            boxDialog.addView(formContainerBottom);

            // Half of the inner width less 6; with 1020 pixels and 30dp padding at density 3 (90
            // px) this is (1020 - 180) / 2 - 6 = 414.
            int width=(dialogWidth - padding * 2)/2-6;
            GradientDrawable bgRoundCorner1 = new GradientDrawable();
            bgRoundCorner1.setShape(GradientDrawable.RECTANGLE);
            // A radius of half the button height gives the button fully rounded ends.
            bgRoundCorner1.setCornerRadius(size/2);
            bgRoundCorner1.setColor(Color.parseColor(GosuSDKConstant.color_black));

            Button btn_submit= new Button(mContext);
            btn_submit.setId(8);
            RelativeLayout.LayoutParams btn_submitParams = new RelativeLayout.LayoutParams(width,size);
            btn_submitParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            btn_submitParams.setMargins(0, 0, 0, 0);
            btn_submit.setPadding(0, 0, 0, 0);
            btn_submit.setLayoutParams(btn_submitParams);
            btn_submit.setBackgroundDrawable(CommonUtilities.makeDrawableSelector(bgRoundCorner1, bgRoundCorner1));
            String submitText=GosuSDKUtils.checkLanguage() ? "Submit" : "Gửi";
            btn_submit.setText(submitText);
            // Clearing the transformation keeps the label in its own case instead of the default
            // button styling.
            btn_submit.setTransformationMethod(null);
            btn_submit.setTextSize(17F);
            btn_submit.setTypeface(null, Typeface.NORMAL);
            btn_submit.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
            btn_submit.setSelected(true);
            // Id 8 sends this button to the validate-and-submit branch of onClick.
            btn_submit.setOnClickListener(this);
            formContainerBottom.addView(btn_submit);

        } catch (IOException e) {}
	}
    
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 1:
                // Status 0 returns to the profile dialog and 1 to the forgot-password dialog; any
                // other value only closes this one.
                if (statusBack == 0)
                    new DialogProfile(this.mContext, mListener).show();
                else if (statusBack == 1) {
                    new DialogForgotPass(this.mContext, mListener).show();
                }
                dismiss();
                break;

            case 9:
                // Requires the context to be an Activity, since both the permission request and
                // startActivity use it.
                Activity activity=(Activity) mContext;
                //SMS
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From Android M the SEND_SMS permission is checked at run time; without it
                    // the request is made and nothing is sent on this tap, and the Activity
                    // receives the result under SMS_RQ_CODE.
                    if (activity.checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
                        activity.requestPermissions(new String[]{Manifest.permission.SEND_SMS},GosuSDKConstant.SMS_RQ_CODE);
                    } else {
                        sendSMS(activity);
                    }
                } else {
                    sendSMS(activity);
                }
                break;

                case 8:
                    // Checks run in order and stop at the first failure, clearing the other two
                    // fields' errors so only one error shows at a time. Each check uses trimmed
                    // text, so "  " counts as an empty OTP.
                    if(edt_OTP.getText().toString().trim().length() <= 0){
                        edt_pass.setError(null);
                        edt_repass.setError(null);
                        edt_OTP.setError(GosuSDKUtils.checkLanguage() ? "Please enter OTP code": "Vui lòng nhập mã OTP");

                    }else if(edt_pass.getText().toString().trim().length()<8){
                        edt_OTP.setError(null);
                        edt_pass.setError(GosuSDKUtils.checkLanguage()? "Password should be consist of 8-30 characters" :"Mật khẩu tối thiểu 8 ký tự");
                        edt_repass.setError(null);
                    }else if(edt_repass.getText().toString().trim().length()<8
                            || (!edt_pass.getText().toString().trim().equals(edt_repass.getText().toString().trim()))){
                        edt_pass.setError(null);
                        edt_repass.setError(GosuSDKUtils.checkLanguage() ? "Confirm password incorrect" : "Nhập lại mật khẩu không đúng");
                        edt_OTP.setError(null);
                    }else {
                        String newPass=edt_pass.getText().toString().trim();
                        String otp=edt_OTP.getText().toString().trim();
                        OtherService otherService=new OtherService(mContext);
                        // The username, trimmed new password and OTP go to the service, which
                        // reports back through the listener below.
                        otherService.RecoveryPass(mUsername, newPass, otp, new OtherService.OnRequestListener() {
                            @Override
                            public void onRequestSuccessful(String response) {
                                JSONObject object;
                                try {
                                    object = new JSONObject(response);
                                    String result = object.getString("code");
                                    // Only a "code" value of the string "1" counts as success; any
                                    // other value shows the failure message, and a missing key or
                                    // non-JSON reply goes to the catch below.
                                    if(result.equals("1")){
                                    	// On success, status 0 opens the profile dialog and 1 the
                                    	// login dialog; other values open nothing.
                                    	switch (statusBack) {
                                    		case 0: new DialogProfile(DialogRecoveryAcc.this.mContext, mListener).show();
                                    		break;
                                    		case 1: new DialogLoginID(DialogRecoveryAcc.this.mContext, mListener).show();
                                    		break;
                                    	}
                                        // The next dialog is shown before this one closes, and the
                                        // success message is shown after.
                                        DialogRecoveryAcc.this.dismiss();
                                        if(GosuSDKUtils.checkLanguage())
                                            Gosu.mGosu.showConfirmDialog("Success!", "Reset password successful.");
                                        else
                                            Gosu.mGosu.showConfirmDialog("Thông báo!", "Thay đổi mật khẩu thành công.");

                                    }else {
                                        if(GosuSDKUtils.checkLanguage())
                                            Gosu.mGosu.showConfirmDialog("Fail!", "Reset password fail, please try again.");
                                        else
                                            Gosu.mGosu.showConfirmDialog("Thông báo!", "Thay đổi mật khẩu thất bại, vui lòng thử lại.");
                                    }
                                } catch (JSONException e) {
                                    if(GosuSDKUtils.checkLanguage())
                                        Gosu.mGosu.showConfirmDialog("Error!", "Reset password fail, please try again.");
                                    else
                                        Gosu.mGosu.showConfirmDialog("Lỗi!", "Không thể thay đổi mật khẩu, vui lòng thử lại.");
                                }
                                // Reached on success, failure code and parse error alike, so the
                                // loading indicator is always hidden once a reply arrives.
                                Gosu.mGosu.showLoadingDialog(DialogRecoveryAcc.this.mContext, false);
                            }

                            @Override
                            public void onRequestFailed() {
                                // A failed request only hides the loading indicator, with no
                                // message, and leaves the form open for another try.
                                Gosu.mGosu.showLoadingDialog(DialogRecoveryAcc.this.mContext, false);
                            }
                        });
                        // The indicator is shown after the request is started; both callbacks
                        // above hide it.
                        Gosu.mGosu.showLoadingDialog(mContext, true);
                    }
                    

                break;
        }
    }

    /**
     * Opens the device's messaging app with a prefilled text; the user still has to send it there.
     */
    private void sendSMS(Activity activity){
        // The smsto scheme with ACTION_SENDTO targets only messaging apps and fills in the
        // recipient.
        Uri uri = Uri.parse("smsto:" + GosuSDKConstant.RECOVERY_NUMBER);
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
        // The body is a fixed prefix followed by the username being recovered.
        smsIntent.putExtra("sms_body", "XN DT "+ mUsername);
        activity.startActivity(smsIntent);
    }
}
