/*
 * Builds, entirely in code, a square sign-in dialog that holds two stacked forms, sign-in and
 * registration, and shows one at a time by swapping their visibility. Every button, icon and link
 * has a small hand-set view id, and the single onClick switch routes each click by that id. A
 * valid sign-in or registration posts the trimmed input through AsyncTaskEntry. When the JSON
 * reply carries a usable access_token, the token is saved and a profile request runs on the thread
 * pool; its reply fills static fields in GosuSDKConstant, persists the login flags, closes this
 * dialog and opens DialogSecurity. Each failure hides the loading dialog and shows a confirm
 * dialog, in English when GosuSDKUtils.checkLanguage() is true and in Vietnamese otherwise.
 */
package com.dalrolia.sdk;

import android.annotation.SuppressLint;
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
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;
import com.dalrolia.sdk.utils.ServiceHelper;
import com.dalrolia.sdk.utils.TextViewClickMovement;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own click listener for every control it creates. The ids passed to setId (1 to
 * 14) serve two purposes: they are anchors for RelativeLayout rules and the case labels in
 * onClick. Any new control must take an id not used elsewhere in this dialog, and a matching case
 * must be added.
 */
@SuppressLint("ViewConstructor")
public class DialogLoginID extends Dialog implements OnClickListener {

	/**
	 * Used to create every view and convert dp values, and cast to Activity in the network
	 * callbacks. Any context passed in must therefore be an Activity, or those casts throw
	 * ClassCastException.
	 */
	private Context					mContext;
	/**
	 * mDialog is the content view. mLoginLayout and mRegisLayout are both its children, and only
	 * one is visible at a time: onClick cases 6 and 8 swap them.
	 */
	private LinearLayout			mDialog, mLoginLayout, mRegisLayout;
	/**
	 * Pixel size of the dialog and of each form, set by SwitchScreen. The two values are always
	 * equal, so the dialog is square.
	 */
	private int						dialogWidth, dialogHeight;
	/**
	 * Input fields read by onClick: the two sign-in fields in case 5, the three registration
	 * fields in case 13.
	 */
	private EditText				mEdtUserNameLogin,
									mEdtPasswordLogin,
									mEdtUserNameRegis,
									mEdtPasswordRegis,
									mEdtEmailRegis;
	/**
	 * The selected state of each eye icon is also the show-password flag: selected means the
	 * password text is visible.
	 */
	private ImageView				icEyeLogin, icEyeRegis;
	/**
	 * Passed unchanged to every dialog opened from here (DialogMain, DialogForgotPass,
	 * DialogSecurity) and to the profile task, so the caller's callbacks follow the user through
	 * the flow.
	 */
	private OnLoginListener 		mListener;
	/**
	 * onClick stores the trimmed input in username, password and email, and callLogin and
	 * callRegis then read them. The profile task writes http_result on a background thread and
	 * reads it back in onPostExecute.
	 */
	private String					username, 
									password,
									email,
									http_result;

	/**
	 * Hides the soft keyboard when a tap ends outside the field that has focus. The event is
	 * dispatched normally first, so the tapped view still gets it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // Focus is read before dispatch, so the check runs only when an EditText already had focus
	    // as the touch arrived.
	    final View v = getCurrentFocus();
	    boolean ret = super.dispatchTouchEvent(ev);

	    if (v instanceof EditText) {
	        View w = getCurrentFocus();
	        int[] scrcoords = new int[2];
	        w.getLocationOnScreen(scrcoords);
	        // Converts the raw screen touch point into the coordinate space of the focused view's
	        // parent, so it can be compared with getLeft/getRight. Example: a field with left 20
	        // at screen x 100 and a touch at raw x 90 gives x = 90 + 20 − 100 = 10. That is less
	        // than 20, so the touch is outside.
	        float x = ev.getRawX() + w.getLeft() - scrcoords[0];
	        float y = ev.getRawY() + w.getTop() - scrcoords[1];

	        // Only the finger-up event counts, so a drag that starts inside a field and ends
	        // outside it also hides the keyboard.
	        if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom()) ) { 

	        	InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	        	// The window token of the view that now has focus is used, because the keyboard
	        	// must be dismissed for that window.
	        	imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
	        }
	    }
	    // The result of the normal dispatch is returned unchanged, so hiding the keyboard never
	    // consumes or blocks the touch.
	    return ret;
	}
	
	/**
	 * Used in this file only as the callback for Gosu.mGosu.logOut in the profile task, with both
	 * methods left empty.
	 */
	public interface OnLogoutListener {
		public void onLogoutFailed();
		public void onLogoutSuccessful();
	}

	/**
	 * The caller's result callback. In this file only onLoginFailed is called directly, when the
	 * profile JSON cannot be read. The listener is otherwise passed on to the next dialog.
	 */
	public interface OnLoginListener {
		public void onLoginSuccessful(String userid, String username, String accesstoken);
		public void onLoginFailed();
	}
	
	/**
	 * Order matters: the size is computed, the views are built at that size, and only then set as
	 * content. The window setup runs before setContentView, because Android requires window
	 * features to be requested before content is set.
	 */
	public DialogLoginID(Context context, OnLoginListener listener) {
		super(context);
		mContext = context;
		mListener = listener;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A fully transparent window background, so only the rounded GradientDrawable of mDialog
		// shows and the corners stay see-through.
		Drawable background = new ColorDrawable(Color.WHITE);
		background.setAlpha(0);
		getWindow().setBackgroundDrawable(background);

		// This must run before createDialog, because every layout size in both forms is derived
		// from dialogWidth and dialogHeight.
		SwitchScreen(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);
		createDialog();
		this.setContentView(mDialog);
		this.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // Consuming the back key's up event stops it from cancelling the dialog. The down
                // event is left unhandled.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;

            }
        });
		// With back blocked and outside taps ignored, the user can leave only through the dialog's
		// own buttons or by finishing a sign-in.
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * Picks the dialog's side length in pixels. On a tablet it is half the shorter screen side
	 * plus 60dp converted by CommonUtilities. On a phone it is width − 60 in portrait or height −
	 * 80 in landscape. Example: a 1080×1920 phone gives 1020, and 1920×1080 gives 1000. Calling
	 * this after createDialog changes the fields but not the views already built.
	 */
	public void SwitchScreen(int width, int height){
		if (GosuSDKUtils.isTablet(mContext))
		{
			// Example: 1600×2560, with the conversion returning 120 for 60dp, gives 800 + 120 =
			// 920.
			dialogWidth = Math.min(width, height) / 2 + (int)CommonUtilities.convertDpToPixel(60, mContext);
			
		}else{
			if (width < height)
			{
				dialogWidth = width - 60;
			}
			else
			{
				dialogWidth = height - 80;
			}
		}
		// The height copies the width, so the dialog is always square and every row height derived
		// from dialogHeight scales with the width.
		dialogHeight = dialogWidth;

	}

	/**
	 * Builds the rounded root container and then both forms into it. Both init methods add their
	 * form to mDialog, so mDialog must exist before they run.
	 */
	@SuppressWarnings("deprecation")
	public void createDialog(){
		int sdk = Build.VERSION.SDK_INT;

		/**
		 * MAIN DIALOG
		 */
		mDialog = new LinearLayout(mContext);
		// A rectangle with a 1-pixel border in color_border, 5dp rounded corners and a color_bg
		// fill, used as the dialog's visible background.
		GradientDrawable shape = new GradientDrawable();shape.setShape(GradientDrawable.RECTANGLE);
		shape.setStroke(1, Color.parseColor(GosuSDKConstant.color_border));
        shape.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
        shape.setColor(Color.parseColor(GosuSDKConstant.color_bg));

        mDialog.setOrientation(LinearLayout.VERTICAL);
        mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
        mDialog.setLayoutParams(dialogParams);

		// View.setBackground exists only from API 16 (JELLY_BEAN). Older devices take the
		// deprecated setBackgroundDrawable, which is why the method suppresses deprecation
		// warnings.
		if (sdk < Build.VERSION_CODES.JELLY_BEAN)
			mDialog.setBackgroundDrawable(shape);
        else
			mDialog.setBackground(shape);

		// The sign-in form is added first and stays visible. The registration form is added second
		// and starts hidden (GONE).
		initLoginLayout();
		initRegisLayout();
	}
	
	/**
	 * LOGIN LAYOUT
	 */
	@SuppressWarnings("deprecation")
	private void initLoginLayout(){

		// One IOException while reading an asset aborts the rest of this form. The remaining
		// views are then never added and their fields stay null.
		try {
			// The form has the same width and height as the dialog, so swapping visibility with
			// the registration form never resizes the window.
			mLoginLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
			loginParams.setMargins(0, 0, 0, 0);
			mLoginLayout.setLayoutParams(loginParams);

			mLoginLayout.setOrientation(LinearLayout.VERTICAL);
			mLoginLayout.setGravity(Gravity.CENTER_HORIZONTAL);

			mDialog.addView(mLoginLayout);
			// Every row is measured in sixths of the dialog height. Example: dialogHeight 1020
			// gives heightItem 170, spaceU_D 34 and a title row of (int)(127.5) = 127.
			int heightItem = dialogHeight/6;
			int padding = (int)CommonUtilities.convertDpToPixel(30, mContext);
			// A fifth of a row is used as the vertical gap between rows, and subtracted from row
			// and button heights to leave room for it.
			int spaceU_D = heightItem/5;
			int borderWidth =  (int)CommonUtilities.convertDpToPixel(1, mContext);

			// 1. TITLE LAYOUT
			{
				RelativeLayout rlLayout = new RelativeLayout(mContext);
				// The title row is three quarters of a row. The int cast truncates, so 127.5
				// becomes 127.
				RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(dialogWidth, (int) (heightItem*0.75));
				rlParams.setMargins(0, 0, 0, 0);
				rlLayout.setLayoutParams(rlParams);
				mLoginLayout.addView(rlLayout);

				// A. I. Login
				{
					TextView tvLogin = new TextView(mContext);
					RelativeLayout.LayoutParams tvLoginParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tvLoginParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					tvLogin.setLayoutParams(tvLoginParams);
					// Every user-visible string in this dialog is chosen the same way: English
					// when checkLanguage() is true, Vietnamese otherwise.
					tvLogin.setText(GosuSDKUtils.checkLanguage() ? "Login" : "Đăng Nhập");
					tvLogin.setTextSize(19);
					tvLogin.setTypeface(null, Typeface.BOLD);
					tvLogin.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
					rlLayout.addView(tvLogin);
				}

				// A. II. Close
				{
					// Each icon is looked up in three places in turn: a class-path resource under
					// /icons, then an app asset of the same name, then the drawable resource. A
					// later source is tried only when the earlier one returned null.
					Bitmap icon = CommonUtilities.decodeStream(this.getClass().getResourceAsStream("/icons/gss_btn_back_normal.png"));
					if(icon == null){
						icon = CommonUtilities.decodeAsset(getContext(), "gss_btn_back_normal.png");
					}
					if(icon == null){
						icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_btn_back_normal);
					}
					
					ImageView ivClose = new ImageView(mContext);
					// Id 1 makes this close icon open DialogMain and dismiss this dialog in
					// onClick.
					ivClose.setId(1);
					RelativeLayout.LayoutParams ivCloseParams = new RelativeLayout.LayoutParams((int) (heightItem*0.75), 
							(int) (heightItem*0.75));
					ivCloseParams.addRule(RelativeLayout.CENTER_VERTICAL);
					ivCloseParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					ivCloseParams.setMargins(spaceU_D, spaceU_D, spaceU_D, spaceU_D);
					ivClose.setLayoutParams(ivCloseParams);
					// CENTER draws the bitmap at its own size in the middle of the square, without
					// scaling it to the 0.75-row box.
					ivClose.setScaleType(ImageView.ScaleType.CENTER);
					ivClose.setAdjustViewBounds(true);
					ivClose.setImageBitmap(icon);
					ivClose.setBackgroundColor(Color.TRANSPARENT);
					ivClose.setOnClickListener(this);
					rlLayout.addView(ivClose);
				}
			}

			// 2. CONTENT LAYOUT
			{
				LinearLayout llLayout = new LinearLayout(mContext);
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(dialogWidth, heightItem*2);
				llLayout.setLayoutParams(llParams);

				llLayout.setOrientation(LinearLayout.VERTICAL);
				llLayout.setGravity(Gravity.CENTER);
				mLoginLayout.addView(llLayout);

				// A. I. User Name
				{
					RelativeLayout rlUser = new RelativeLayout(mContext);
					// heightItem*2/2 is just heightItem, so the row is one row minus the gap.
					// Example: 170 − 34 = 136.
					RelativeLayout.LayoutParams rlUserParams = new RelativeLayout.LayoutParams(dialogWidth, heightItem*2/2 - spaceU_D );
					rlUserParams.setMargins(0, 0 , 0, 0);
					// Only this first row has top padding. The password row below uses a top
					// margin of the same size instead.
					rlUser.setPadding(padding, spaceU_D, padding, 0);
					rlUser.setLayoutParams(rlUserParams);
					llLayout.addView(rlUser);
					
					Bitmap icon = CommonUtilities.decodeStream(this.getClass().getResourceAsStream("/icons/gss_ic_user.png"));
					if(icon == null){
						icon = CommonUtilities.decodeAsset(getContext(), "gss_ic_user.png");
					}
					if(icon == null){
						icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_user);
					}

					ImageView ivUser = new ImageView(mContext);
					// Id 2 exists only as the anchor for the text field's RIGHT_OF rule.
					ivUser.setId(2);
					// The icon is a third of a row square. Example: 170 / 3 = 56 pixels.
					RelativeLayout.LayoutParams ivUserParams = new RelativeLayout.LayoutParams(
							heightItem / 3,
							heightItem / 3);
					ivUserParams.addRule(RelativeLayout.CENTER_VERTICAL);
					ivUserParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					ivUserParams.setMargins(0, 0, 0, 0);
					ivUser.setPadding(0, 0, 0, 0);
					ivUser.setLayoutParams(ivUserParams);
					ivUser.setImageBitmap(icon);
					rlUser.addView(ivUser);
					
					mEdtUserNameLogin = new EditText(mContext);
					RelativeLayout.LayoutParams edtUserParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					edtUserParams.addRule(RelativeLayout.CENTER_VERTICAL);
					// RIGHT_OF refers to the icon by id, so the icon's setId must come before this
					// rule.
					edtUserParams.addRule(RelativeLayout.RIGHT_OF, ivUser.getId());
					edtUserParams.setMargins(0, 0, 0, 0);
					mEdtUserNameLogin.setLayoutParams(edtUserParams);
					// The left padding leaves a gap of a third of the side padding between the
					// icon and the typed text.
					mEdtUserNameLogin.setPadding(padding/3, 0, 0, 0);
					mEdtUserNameLogin.setHint(GosuSDKUtils.checkLanguage() ? "ID" : "Tài khoản");
					mEdtUserNameLogin.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
					mEdtUserNameLogin.setSingleLine(true);
					mEdtUserNameLogin.setBackgroundColor(Color.TRANSPARENT);
					mEdtUserNameLogin.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
					mEdtUserNameLogin.setTextSize(17);
					// NO_EXTRACT_UI keeps the keyboard from opening a full-screen edit box in
					// landscape. ACTION_DONE shows a Done key instead of Next.
					mEdtUserNameLogin.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
					rlUser.addView(mEdtUserNameLogin);
					
					// A thin underline, one borderWidth tall, pinned to the bottom of the row. It
					// is added last, so it draws over the field.
					View line = new View(mContext);
					RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, borderWidth);
					lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					line.setLayoutParams(lineParams);
					line.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_black));
					rlUser.addView(line);
				}

				// A. II. Password
				{
					RelativeLayout rlPass = new RelativeLayout(mContext);
					RelativeLayout.LayoutParams rlPassParams = new RelativeLayout.LayoutParams(dialogWidth, heightItem*2/2 - spaceU_D );
					// The top margin of spaceU_D separates this row from the username row.
					rlPassParams.setMargins(0, spaceU_D, 0, 0);
					rlPass.setPadding(padding, 0, padding, 0);
					rlPass.setLayoutParams(rlPassParams);
					llLayout.addView(rlPass);

					Bitmap icon = CommonUtilities.decodeStream(this.getClass().getResourceAsStream("/icons/gss_ic_pass.png"));
					if(icon == null){
						icon = CommonUtilities.decodeAsset(getContext(), "gss_ic_pass.png");
					}
					if(icon == null){
						icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_pass);
					}

					ImageView ivPass = new ImageView(mContext);
					ivPass.setId(3);
					RelativeLayout.LayoutParams ivPassParams = new RelativeLayout.LayoutParams(
							heightItem / 3,
							heightItem / 3);
					ivPassParams.addRule(RelativeLayout.CENTER_VERTICAL);
					ivPassParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					ivPassParams.setMargins(0, 0, 0, 0);
					ivPass.setPadding(0, 0, 0, 0);
					ivPass.setLayoutParams(ivPassParams);
					ivPass.setImageBitmap(icon);
					rlPass.addView(ivPass);
					
					// The plain eye bitmap and the focused one are loaded with the same three-step
					// fallback as the other icons.
					Bitmap icEye = CommonUtilities.decodeStream(this.getClass().getResourceAsStream("/icons/gss_ic_eye.png"));
					if(icEye == null){
						icEye = CommonUtilities.decodeAsset(getContext(), "gss_ic_eye.png");
					}
					if(icEye == null){
						icEye = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_eye);
					}
					
					Bitmap icEyeSelected = CommonUtilities.decodeStream(this.getClass().getResourceAsStream("/icons/gss_ic_eye_focus.png"));
					if(icEyeSelected == null){
						icEyeSelected = CommonUtilities.decodeAsset(getContext(), "gss_ic_eye_focus.png");
					}
					if(icEyeSelected == null){
						icEyeSelected = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_eye_focus);
					}

					icEyeLogin = new ImageView(mContext);
					// Id 4 is both the anchor for the password field's LEFT_OF rule and the
					// onClick case that toggles password visibility.
					icEyeLogin.setId(4);
					RelativeLayout.LayoutParams icEyeParams = new RelativeLayout.LayoutParams(
							heightItem / 3,
							heightItem / 3);
					icEyeParams.addRule(RelativeLayout.CENTER_VERTICAL);
					icEyeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					icEyeParams.setMargins(0, 0, 0, 0);
					icEyeLogin.setPadding(0, 0, 0, 0);
					icEyeLogin.setLayoutParams(icEyeParams);
					// CommonUtilities.makeDrawableSelector combines the two bitmaps into one
					// drawable. onClick case 4 flips this view's selected flag to switch between
					// them.
					icEyeLogin.setImageDrawable(CommonUtilities.makeDrawableSelector(GosuSDKUtils.toDrawable(mContext, icEye),
							GosuSDKUtils.toDrawable(mContext, icEyeSelected)));
					icEyeLogin.setOnClickListener(this);
					rlPass.addView(icEyeLogin);
					
					mEdtPasswordLogin = new EditText(mContext);
					// The eye icon toggles this field between hidden and visible password input in
					// onClick case 4.
					mEdtPasswordLogin.setId(102);
					RelativeLayout.LayoutParams edtPassParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					edtPassParams.addRule(RelativeLayout.CENTER_VERTICAL);
					// The field stretches between the lock icon and the eye icon. The eye must
					// already have id 4 for LEFT_OF to resolve.
					edtPassParams.addRule(RelativeLayout.RIGHT_OF, ivPass.getId());
					edtPassParams.addRule(RelativeLayout.LEFT_OF, icEyeLogin.getId());
					edtPassParams.setMargins(0, 0, 0, 0);
					mEdtPasswordLogin.setLayoutParams(edtPassParams);
					mEdtPasswordLogin.setPadding(padding/3, 0, 0, 0);
					mEdtPasswordLogin.setHint(GosuSDKUtils.checkLanguage() ? "Password" : "Mật khẩu");
					mEdtPasswordLogin.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
					mEdtPasswordLogin.setSingleLine(true);
					mEdtPasswordLogin.setBackgroundColor(Color.TRANSPARENT);
					mEdtPasswordLogin.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
					mEdtPasswordLogin.setTextSize(17);
					// The field starts masked, which matches the eye icon starting unselected.
					// onClick relies on that pairing to keep the icon and the masking in step.
					mEdtPasswordLogin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mEdtPasswordLogin.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
					rlPass.addView(mEdtPasswordLogin);
					
					View line = new View(mContext);
					RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, borderWidth);
					lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					line.setLayoutParams(lineParams);
					line.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_black));
					rlPass.addView(line);

				}
			}

			// 3. BUTTON LOGIN LAYOUT
			{
				LinearLayout llButton = new LinearLayout(mContext);
				// The button area is 2.5 rows tall. Example: (int)(170 × 2.5) = 425. It has a top
				// gap of spaceU_D.
				LinearLayout.LayoutParams llButtonParams = new LinearLayout.LayoutParams(dialogWidth, (int) (heightItem*2.5));
				llButtonParams.setMargins(0, spaceU_D, 0, 0);
				llButton.setLayoutParams(llButtonParams);
				llButton.setPadding(0, 0, 0, 0);
				llButton.setGravity(Gravity.CENTER);
				llButton.setOrientation(LinearLayout.VERTICAL);
				mLoginLayout.addView(llButton);
				
				// A. I. button login
				{
					GradientDrawable btLoginShape = new GradientDrawable();btLoginShape.setShape(GradientDrawable.RECTANGLE);
					// A corner radius of half the button height gives fully rounded ends. Example:
					// (170 − 34) / 2 = 68.
					btLoginShape.setCornerRadius((heightItem-spaceU_D) / 2);
					btLoginShape.setColor(Color.parseColor(GosuSDKConstant.color_yellow));
					Button btLogin = new Button(mContext);
					btLogin.setId(5);
					// The button spans the dialog width minus the side padding on both sides.
					LinearLayout.LayoutParams btLoginParams = new LinearLayout.LayoutParams(dialogWidth - padding * 2, heightItem - spaceU_D);
					btLoginParams.setMargins(0, 0, 0, 0 );
					btLogin.setPadding(0,0,0,0);
					btLogin.setLayoutParams(btLoginParams);
					// The same shape is passed for both states, so the button looks the same
					// whether pressed or not.
					btLogin.setBackground(CommonUtilities.makeDrawableSelector(btLoginShape, btLoginShape));
					btLogin.setText(GosuSDKUtils.checkLanguage() ? "Login":"Đăng nhập");
					// Clearing the transformation method stops Button's default all-caps display,
					// so the label shows as written.
					btLogin.setTransformationMethod(null);
					btLogin.setTextSize(17);
					btLogin.setTypeface(null, Typeface.NORMAL);
					btLogin.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
					btLogin.setSelected(true);
					btLogin.setOnClickListener(this);
					llButton.addView(btLogin);
					
					// A 1-pixel separator in the border color, with a gap of spaceU_D above and
					// below, between the two buttons.
					View line = new View(mContext);
					LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(dialogWidth, 1);
					lineParams.setMargins(0, spaceU_D, 0, spaceU_D);
					line.setLayoutParams(lineParams);
					line.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
					llButton.addView(line);
				}

				// A. II. button regis
				{
					// A zero-width stroke, so this pill-shaped button has no visible border, only
					// the black fill.
					GradientDrawable btRegisShape = new GradientDrawable();btRegisShape.setShape(GradientDrawable.RECTANGLE);btRegisShape.setStroke(0, Color.parseColor(GosuSDKConstant.color_border));
					btRegisShape.setCornerRadius((heightItem-spaceU_D) / 2);
					btRegisShape.setColor(Color.parseColor(GosuSDKConstant.color_black));
					Button btRegis = new Button(mContext);
					// Id 6 hides the sign-in form and shows the registration form inside the same
					// dialog.
					btRegis.setId(6);
					LinearLayout.LayoutParams btRegisParams = new LinearLayout.LayoutParams(dialogWidth - padding * 2, heightItem - spaceU_D);
					btRegisParams.setMargins(0, 0, 0, 0 );
					btRegis.setPadding(0,0,0,0);
					btRegis.setLayoutParams(btRegisParams);
					btRegis.setBackground(CommonUtilities.makeDrawableSelector(btRegisShape, btRegisShape));
					btRegis.setText(GosuSDKUtils.checkLanguage() ? "Register":"Đăng ký");
					btRegis.setTransformationMethod(null);
					btRegis.setTextSize(17);
					btRegis.setTypeface(null, Typeface.NORMAL);
					btRegis.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
					btRegis.setOnClickListener(this);
					llButton.addView(btRegis);
				}
			}

			// 4. FOOTER LAYOUT
			{
				RelativeLayout rlLayout = new RelativeLayout(mContext);
				// The footer row is one heightItem tall and holds only the forgot-password link.
				RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(dialogWidth, heightItem);
				rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rlLayout.setLayoutParams(rlParams);
				mLoginLayout.addView(rlLayout);
				
				// A. I. Forgot Pass
				{
					TextView tvForgotPass = new TextView(mContext);
					// Id 7 opens DialogForgotPass and dismisses this dialog.
					tvForgotPass.setId(7);
					RelativeLayout.LayoutParams tvForgotPassParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tvForgotPassParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					tvForgotPassParams.setMargins(0, 0, 0, 0);
					tvForgotPass.setPadding(0, 0, 0, 0);
					tvForgotPass.setLayoutParams(tvForgotPassParams);
					tvForgotPass.setText(GosuSDKUtils.checkLanguage() ? "Forgot Password?" : "Quên mật khẩu");
					tvForgotPass.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
					tvForgotPass.setTextSize(15);
					tvForgotPass.setTypeface(null, Typeface.ITALIC);
					tvForgotPass.setOnClickListener(this);
					rlLayout.addView(tvForgotPass);
				}
			}
		
		} catch (IOException e) {
			// The failure is only printed. The dialog still shows with whatever part of the form
			// was built before the exception.
			e.printStackTrace();
		}
	}

	/**
	 * REGIS LAYOUT
	 */
	@SuppressWarnings("deprecation")
	private void initRegisLayout(){
		
		// The catch at the end behaves as in the sign-in form: an IOException stops the build
		// partway and leaves later fields unset.
		try {
			mRegisLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams regisParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
			regisParams.setMargins(0, 0, 0, 0);
			mRegisLayout.setLayoutParams(regisParams);

			mRegisLayout.setOrientation(LinearLayout.VERTICAL);
			mRegisLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			// The registration form starts hidden. onClick case 6 shows it and case 8 hides it
			// again.
			mRegisLayout.setVisibility(View.GONE);

			mDialog.addView(mRegisLayout);
			// Example with dialogHeight 1020: heightItem 170, spaceU_D 34, heightButton 136, and
			// heightRow (int)(467.5) / 3 = 467 / 3 = 155.
			int heightItem = dialogHeight/6;
			int padding = (int)CommonUtilities.convertDpToPixel(30, mContext);
			int spaceU_D = heightItem/5;
			// The registration button's height, shared with its corner radius so the ends are
			// fully round.
			int heightButton = heightItem-spaceU_D;
			int borderWidth =  (int)CommonUtilities.convertDpToPixel(1, mContext);
			// height of one of the three input rows
			int heightRow = (int) (heightItem*2.75) / 3;

			// 1. TITLE LAYOUT
			{
				RelativeLayout rlLayout = new RelativeLayout(mContext);
				RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(dialogWidth, (int) (heightItem*0.75));
				rlParams.setMargins(0, 0, 0, 0);
				rlLayout.setLayoutParams(rlParams);
				mRegisLayout.addView(rlLayout);

				// A. I. Register
				{
					TextView tvRegis = new TextView(mContext);
					RelativeLayout.LayoutParams tvRegisParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tvRegisParams.addRule(RelativeLayout.CENTER_IN_PARENT);
					tvRegis.setLayoutParams(tvRegisParams);
					tvRegis.setText(GosuSDKUtils.checkLanguage() ? "Register" : "Đăng Ký");
					tvRegis.setTextSize(19);
					tvRegis.setTypeface(null, Typeface.BOLD);
					tvRegis.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
					rlLayout.addView(tvRegis);
				}

				// A. II. Close
				{
					Bitmap icon = CommonUtilities.decodeStream(this.getClass().getResourceAsStream("/icons/gss_btn_back_normal.png"));
					if(icon == null){
						icon = CommonUtilities.decodeAsset(getContext(), "gss_btn_back_normal.png");
					}
					if(icon == null){
						icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_btn_back_normal);
					}
					
					ImageView ivClose = new ImageView(mContext);
					// Id 8 returns to the sign-in form without closing the dialog.
					ivClose.setId(8);
					RelativeLayout.LayoutParams ivCloseParams = new RelativeLayout.LayoutParams((int) (heightItem*0.75), 
							(int) (heightItem*0.75));
					ivCloseParams.addRule(RelativeLayout.CENTER_VERTICAL);
					ivCloseParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					ivCloseParams.setMargins(spaceU_D, spaceU_D, spaceU_D, spaceU_D);
					ivClose.setLayoutParams(ivCloseParams);
					ivClose.setScaleType(ImageView.ScaleType.CENTER);
					ivClose.setAdjustViewBounds(true);
					ivClose.setImageBitmap(icon);
					ivClose.setBackgroundColor(Color.TRANSPARENT);
					ivClose.setOnClickListener(this);
					rlLayout.addView(ivClose);
				}
			}

			// 2. CONTENT LAYOUT
			{
				LinearLayout llLayout = new LinearLayout(mContext);
				// The content area is 2.75 rows. Each input row is heightRow − spaceU_D tall with
				// a spaceU_D top margin, so each takes exactly heightRow. Example: 3 × 155 = 465,
				// which fits within 467.
				LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(dialogWidth, (int) (heightItem*2.75));
				llLayout.setLayoutParams(llParams);

				llLayout.setOrientation(LinearLayout.VERTICAL);
				llLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				mRegisLayout.addView(llLayout);

				// A. I. User Name
				{
					RelativeLayout rlUser = new RelativeLayout(mContext);
					// Unlike the sign-in form, every registration row uses a top margin rather
					// than padding for its gap.
					RelativeLayout.LayoutParams rlUserParams = new RelativeLayout.LayoutParams(dialogWidth, heightRow - spaceU_D );
					rlUserParams.setMargins(0, spaceU_D , 0, 0);
					rlUser.setPadding(padding, 0, padding, 0);
					rlUser.setLayoutParams(rlUserParams);
					llLayout.addView(rlUser);

					Bitmap icon = CommonUtilities.decodeStream(this.getClass().getResourceAsStream("/icons/gss_ic_user.png"));
					if(icon == null){
						icon = CommonUtilities.decodeAsset(getContext(), "gss_ic_user.png");
					}
					if(icon == null){
						icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_user);
					}

					ImageView ivUser = new ImageView(mContext);
					ivUser.setId(9);
					RelativeLayout.LayoutParams ivUserParams = new RelativeLayout.LayoutParams(
							heightRow / 3,
							heightRow / 3);
					ivUserParams.addRule(RelativeLayout.CENTER_VERTICAL);
					ivUserParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					ivUserParams.setMargins(0, 0, 0, 0);
					ivUser.setPadding(0, 0, 0, 0);
					ivUser.setLayoutParams(ivUserParams);
					ivUser.setImageBitmap(icon);
					rlUser.addView(ivUser);
					
					mEdtUserNameRegis = new EditText(mContext);
					RelativeLayout.LayoutParams edtUserParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					edtUserParams.addRule(RelativeLayout.CENTER_VERTICAL);
					edtUserParams.addRule(RelativeLayout.RIGHT_OF, ivUser.getId());
					edtUserParams.setMargins(0, 0, 0, 0);
					mEdtUserNameRegis.setLayoutParams(edtUserParams);
					mEdtUserNameRegis.setPadding(padding/3, 0, 0, 0);
					mEdtUserNameRegis.setHint(GosuSDKUtils.checkLanguage() ? "ID" : "Tài khoản");
					mEdtUserNameRegis.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
					mEdtUserNameRegis.setSingleLine(true);
					mEdtUserNameRegis.setBackgroundColor(Color.TRANSPARENT);
					mEdtUserNameRegis.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
					mEdtUserNameRegis.setTextSize(17);
					mEdtUserNameRegis.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
					rlUser.addView(mEdtUserNameRegis);

					View line = new View(mContext);
					RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, borderWidth);
					lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					line.setLayoutParams(lineParams);
					// Registration underlines use color_border, while the sign-in underlines use
					// color_black.
					line.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
					rlUser.addView(line);
				}

				// A. II. Password
				{
					RelativeLayout rlPass = new RelativeLayout(mContext);
					RelativeLayout.LayoutParams rlPassParams = new RelativeLayout.LayoutParams(dialogWidth, heightRow - spaceU_D );
					rlPassParams.setMargins(0, spaceU_D, 0, 0);
					rlPass.setPadding(padding, 0, padding, 0);
					rlPass.setLayoutParams(rlPassParams);
					llLayout.addView(rlPass);
					
					Bitmap icon = CommonUtilities.decodeStream(this.getClass().getResourceAsStream("/icons/gss_ic_pass.png"));
					if(icon == null){
						icon = CommonUtilities.decodeAsset(getContext(), "gss_ic_pass.png");
					}
					if(icon == null){
						icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_pass);
					}

					ImageView ivPass = new ImageView(mContext);
					ivPass.setId(10);
					RelativeLayout.LayoutParams ivPassParams = new RelativeLayout.LayoutParams(
							heightRow / 3,
							heightRow / 3);
					ivPassParams.addRule(RelativeLayout.CENTER_VERTICAL);
					ivPassParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					ivPassParams.setMargins(0, 0, 0, 0);
					ivPass.setPadding(0, 0, 0, 0);
					ivPass.setLayoutParams(ivPassParams);
					ivPass.setImageBitmap(icon);
					rlPass.addView(ivPass);
					
					Bitmap icEye = CommonUtilities.decodeStream(this.getClass().getResourceAsStream("/icons/gss_ic_eye.png"));
					if(icEye == null){
						icEye = CommonUtilities.decodeAsset(getContext(), "gss_ic_eye.png");
					}
					if(icEye == null){
						icEye = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_eye);
					}
					
					Bitmap icEyeSelected = CommonUtilities.decodeStream(this.getClass().getResourceAsStream("/icons/gss_ic_eye_focus.png"));
					if(icEyeSelected == null){
						icEyeSelected = CommonUtilities.decodeAsset(getContext(), "gss_ic_eye_focus.png");
					}
					if(icEyeSelected == null){
						icEyeSelected = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_eye_focus);
					}

					// the eye toggle is built but not attached to the register form
					icEyeRegis = new ImageView(mContext);
					// Id 11 matches onClick case 11, which toggles masking of the registration
					// password.
					icEyeRegis.setId(11);
					RelativeLayout.LayoutParams icEyeParams = new RelativeLayout.LayoutParams(
							heightRow / 3,
							heightRow / 3);
					icEyeParams.addRule(RelativeLayout.CENTER_VERTICAL);
					icEyeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					icEyeParams.setMargins(0, 0, 0, 0);
					icEyeRegis.setPadding(0, 0, 0, 0);
					icEyeRegis.setLayoutParams(icEyeParams);
					icEyeRegis.setImageDrawable(CommonUtilities.makeDrawableSelector(GosuSDKUtils.toDrawable(mContext, icEye),
							GosuSDKUtils.toDrawable(mContext, icEyeSelected)));

					mEdtPasswordRegis = new EditText(mContext);
					RelativeLayout.LayoutParams edtPassParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					edtPassParams.addRule(RelativeLayout.CENTER_VERTICAL);
					// Only RIGHT_OF is set, so the field stretches to the row's right padding.
					edtPassParams.addRule(RelativeLayout.RIGHT_OF, ivPass.getId());
					edtPassParams.setMargins(0, 0, 0, 0);
					mEdtPasswordRegis.setLayoutParams(edtPassParams);
					mEdtPasswordRegis.setPadding(padding/3, 0, 0, 0);
					mEdtPasswordRegis.setHint(GosuSDKUtils.checkLanguage() ? "Password" : "Mật khẩu");
					mEdtPasswordRegis.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
					mEdtPasswordRegis.setSingleLine(true);
					mEdtPasswordRegis.setBackgroundColor(Color.TRANSPARENT);
					mEdtPasswordRegis.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
					mEdtPasswordRegis.setTextSize(17);
					// The registration password starts masked.
					mEdtPasswordRegis.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mEdtPasswordRegis.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
					rlPass.addView(mEdtPasswordRegis);

					View line = new View(mContext);
					RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, borderWidth);
					lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					line.setLayoutParams(lineParams);
					line.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
					rlPass.addView(line);
					
				}

				// A. III. Email
				{
					RelativeLayout rlEmail = new RelativeLayout(mContext);
					RelativeLayout.LayoutParams rlEmailParams = new RelativeLayout.LayoutParams(dialogWidth, heightRow - spaceU_D );
					rlEmailParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					rlEmailParams.setMargins(0, spaceU_D, 0, 0);
					rlEmail.setPadding(padding, 0, padding, 0);
					rlEmail.setLayoutParams(rlEmailParams);
					llLayout.addView(rlEmail);
					
					Bitmap icon = CommonUtilities.decodeStream(this.getClass().getResourceAsStream("/icons/gss_ic_email.png"));
					if(icon == null){
						icon = CommonUtilities.decodeAsset(getContext(), "gss_ic_email.png");
					}
					if(icon == null){
						icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_email);
					}

					ImageView ivEmail = new ImageView(mContext);
					ivEmail.setId(12);
					RelativeLayout.LayoutParams ivEmailParams = new RelativeLayout.LayoutParams(
							heightRow / 3,
							heightRow / 3);
					ivEmailParams.addRule(RelativeLayout.CENTER_VERTICAL);
					ivEmailParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					ivEmailParams.setMargins(0, 0, 0, 0);
					ivEmail.setPadding(0, 0, 0, 0);
					ivEmail.setLayoutParams(ivEmailParams);
					ivEmail.setImageBitmap(icon);
					rlEmail.addView(ivEmail);
					
					mEdtEmailRegis = new EditText(mContext);
					RelativeLayout.LayoutParams edtEmailParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					edtEmailParams.addRule(RelativeLayout.CENTER_VERTICAL);
					edtEmailParams.addRule(RelativeLayout.RIGHT_OF, ivEmail.getId());
					edtEmailParams.setMargins(0, 0, 0, 0);
					mEdtEmailRegis.setLayoutParams(edtEmailParams);
					mEdtEmailRegis.setPadding(padding/3, 0, 0, 0);
					// Both language branches give the same hint text.
					mEdtEmailRegis.setHint(GosuSDKUtils.checkLanguage() ? 
							"Email" : "Email");
					mEdtEmailRegis.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
					mEdtEmailRegis.setSingleLine(true);
					mEdtEmailRegis.setBackgroundColor(Color.TRANSPARENT);
					mEdtEmailRegis.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
					mEdtEmailRegis.setTextSize(17);
					mEdtEmailRegis.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
					rlEmail.addView(mEdtEmailRegis);
					
					View line = new View(mContext);
					RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, borderWidth);
					lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					line.setLayoutParams(lineParams);
					line.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
					rlEmail.addView(line);
					
				}
			}

			// 3. BUTTON REGISTER LAYOUT
			{
				LinearLayout llButton = new LinearLayout(mContext);
				// The button area is sized from heightRow, not heightItem. Example: (int)(155 ×
				// 2.5) = 387.
				LinearLayout.LayoutParams llButtonParams = new LinearLayout.LayoutParams(dialogWidth, (int) (heightRow*2.5));
				llButtonParams.setMargins(0, 0 , 0, 0);
				llButton.setPadding(0, 0, 0, 0);
				llButton.setGravity(Gravity.CENTER);
				llButton.setOrientation(LinearLayout.VERTICAL);
				llButton.setLayoutParams(llButtonParams);
				mRegisLayout.addView(llButton);

				// button regis
				{
					GradientDrawable btRegisShape = new GradientDrawable();btRegisShape.setShape(GradientDrawable.RECTANGLE);btRegisShape.setStroke(0, Color.parseColor(GosuSDKConstant.color_border));
					btRegisShape.setCornerRadius(heightButton / 2);
					btRegisShape.setColor(Color.parseColor(GosuSDKConstant.color_black));
					Button btRegis = new Button(mContext);
					btRegis.setId(13);
					// The width wraps the label plus padding*2 on each side, so the button is
					// narrower than the sign-in form's buttons and follows the text length.
					LinearLayout.LayoutParams btRegisParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, heightButton);
					// The bottom margin of spaceU_D keeps the terms text below from touching the
					// button. The terms text then adds half a gap of its own.
					btRegisParams.setMargins(0, 0, 0, spaceU_D );
					btRegis.setPadding(padding*2,0,padding*2,0);
					btRegis.setLayoutParams(btRegisParams);
					btRegis.setBackground(CommonUtilities.makeDrawableSelector(btRegisShape, btRegisShape));
					btRegis.setText(GosuSDKUtils.checkLanguage() ? "Register" : "Đăng ký");
					btRegis.setTransformationMethod(null);
					btRegis.setTextSize(17);
					btRegis.setTypeface(null, Typeface.NORMAL);
					btRegis.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
					btRegis.setOnClickListener(this);
					llButton.addView(btRegis);

					TextView tvTerm = new TextView(mContext);
					// Id 14 has no onClick case. Taps on this text are handled only by the
					// movement method below.
					tvTerm.setId(14);
					RelativeLayout.LayoutParams tvTermParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tvTermParams.setMargins(0, spaceU_D / 2, 0,0);
					tvTerm.setPadding(padding, 0, padding, 0);
					tvTerm.setLayoutParams(tvTermParams);
					// Html.fromHtml turns the markup into colored spans with two clickable link
					// spans, one for the terms and one for the privacy policy.
					tvTerm.setText(Html.fromHtml(
						GosuSDKUtils.checkLanguage() ?
					    "<font color=#222222>By registering, you agree to the </font><font color=#1a83fb><a href=\"http://term\">Term of service</a></font> "
					    + "<font color=#222222> and </font> <font color=#1a83fb><a href=\"http://policy\">Privacy Policy</a></font>"
					    :"<font color=#222222>Đồng ý đăng ký tài khoản với các </font><font color=#1a83fb><a href=\"http://term\">điều khoản sử dụng</a></font> "
					    + "<font color=#222222> và </font> <font color=#1a83fb><a href=\"http://policy\">chính sách bảo mật</a></font>")
					 );
					tvTerm.setLinksClickable(true);
					// A transparent highlight stops a colored box from flashing over a link when
					// it is tapped.
					tvTerm.setHighlightColor(Color.TRANSPARENT);
					// TextViewClickMovement reports link taps to this listener. Long presses are
					// ignored.
					tvTerm.setMovementMethod(new TextViewClickMovement(new TextViewClickMovement.OnTextViewClickMovementListener() {				
					    @Override
					    public void onLongClick(String item) {
					    }
					
					    @Override
					    public void onLinkClicked(final String item, final TextViewClickMovement.LinkType type) {
					        // The tap is matched by the link's visible text, ignoring case. The
					        // link wording in the HTML above and these strings must change
					        // together. Any other link text, including the privacy link, opens
					        // DialogWebview with 0.
					        if(item.equalsIgnoreCase("Term of service") || item.equalsIgnoreCase("điều khoản sử dụng")){
					        	new DialogWebview(mContext, 1, null).show();
					        }else{
					        	new DialogWebview(mContext, 0, null).show(); //policy
					        }
					    }
					}, mContext));
					tvTerm.setGravity(Gravity.CENTER);
					tvTerm.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
					tvTerm.setTextSize(15);
					tvTerm.setTypeface(null, Typeface.ITALIC);
					llButton.addView(tvTerm);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * The sign-in check only requires both trimmed fields to be non-empty. The username is tested
	 * first, so only one message shows. Example: a username of spaces trims to "" and gives the ID
	 * message, even when the password is also empty.
	 */
	private boolean validateInfo(String username, String password) {
		if (username.length() <= 0) {
			if (GosuSDKUtils.checkLanguage())
				Gosu.mGosu.showConfirmDialog("Invalid!", 
						"ID incorrect, please try again.");
			else
				Gosu.mGosu.showConfirmDialog("Thông báo!",
						"Tài khoản không hợp lệ, vui lòng thử lại.");
			return false;
		} else if (password.length() <= 0) {
			if (GosuSDKUtils.checkLanguage())
				Gosu.mGosu.showConfirmDialog("Invalid!",
						"Password incorrect, please try again.");
			else
				Gosu.mGosu.showConfirmDialog("Thông báo!",
						"Mật khẩu không hợp lệ, vui lòng thử lại.");

			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only the ids set on clickable views in this dialog reach here. Views with other ids fall
		// through and do nothing.
		switch (v.getId()) {
		case 1:
			// The next dialog is shown before this one is dismissed. The same listener carries on
			// with it.
			new DialogMain(mContext, mListener).show();
			dismiss();
			break;
		case 4:
			// The selected flag is flipped first, then read back to choose the input type.
			// Unselected means masked, selected means visible.
			icEyeLogin.setSelected(!icEyeLogin.isSelected());
			if (!icEyeLogin.isSelected()){
				mEdtPasswordLogin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}else{
				mEdtPasswordLogin.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}

			// Changing the input type can move the cursor, so it is put back after the last
			// character.
			mEdtPasswordLogin.setSelection(mEdtPasswordLogin.getText().length());
			break;
		case 5: // Login
			// Whitespace at either end is removed before validation and before sending. The
			// trimmed values are kept in the fields that callLogin reads.
			username = mEdtUserNameLogin.getText().toString().trim();
			password = mEdtPasswordLogin.getText().toString().trim();
			if (validateInfo(username, password)) {
				// The guest flag is cleared before the request, because a successful reply saves
				// this flag along with the token.
				GosuSDKConstant.isGuest = false;
				callLogin();
			}
			break;
		case 6: // Regis
			// Only visibility changes. The text typed in either form stays when the user switches
			// back and forth.
			mLoginLayout.setVisibility(View.GONE);
			mRegisLayout.setVisibility(View.VISIBLE);

			break;
		case 7: // Forgot Pass
			// Opens the forgot-password dialog with the same listener, then closes this one.
			new DialogForgotPass(mContext, mListener).show();
			dismiss();
			break;
		case 8: // Close regis
			mLoginLayout.setVisibility(View.VISIBLE);
			mRegisLayout.setVisibility(View.GONE);
			break;
		case 11:
			// Mirrors case 4 for the registration password field and its eye icon.
			icEyeRegis.setSelected(!icEyeRegis.isSelected());
			if (!icEyeRegis.isSelected()){
				mEdtPasswordRegis.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}else{
				mEdtPasswordRegis.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}

			mEdtPasswordRegis.setSelection(mEdtPasswordRegis.getText().length());
		
			break;
		case 13: // Regis
			// The three rules run in order and stop at the first failure, through the &&
			// short-circuit. Only that rule's message is shown. Example: a 3-letter ID reports the
			// ID rule, even when the email is also wrong.
			username = mEdtUserNameRegis.getText().toString().trim();
			password = mEdtPasswordRegis.getText().toString().trim();
			email = mEdtEmailRegis.getText().toString().trim();
			if (checkRuleUserName(username) &&
					checkRulePassword(password) &&
					checkRuleEmail(email)) {
				GosuSDKConstant.isGuest = false;
				callRegis();
			}
			break;
		}
	}
	
	/**
	 * The ID must be at least 6 characters and contain only ASCII letters and digits. Example:
	 * "user01" passes, "user" fails on length, and "user_01" fails on the character rule. The
	 * length test runs first, so the character rule only sees strings of 6 or more characters.
	 */
	private boolean checkRuleUserName(String username) {
		if (username.length() < 6) {
			if (GosuSDKUtils.checkLanguage())
				Gosu.mGosu.showConfirmDialog("Invalid!", 
						"ID should be consist more than 6 characters.");
			else
			Gosu.mGosu.showConfirmDialog("Thông báo!",
					"Tài khoản không hợp lệ (có ít nhất 6 ký tự).");

			return false;
		} else if (!username.matches("[a-zA-Z0-9]*")) {
			if (GosuSDKUtils.checkLanguage())
				Gosu.mGosu.showConfirmDialog("Invalid!", 
						"ID should allows the letters and numbers.");
			else
			Gosu.mGosu.showConfirmDialog("Thông báo!",
					"Tài khoản không hợp lệ (chỉ cho phép ký tự chữ và ký tự số).");
			
			return false;
		}
		return true;
	}

	/**
	 * The password must be at least 8 characters and must not exactly equal a listed common
	 * password. Only the lower length bound is checked.
	 */
	private boolean checkRulePassword(String password) {
		if (password.length() < 8) {
			if (GosuSDKUtils.checkLanguage())
				Gosu.mGosu.showConfirmDialog("Invalid!", 
						"Password should be consist of 8-30 characters.");
			else
			Gosu.mGosu.showConfirmDialog("Thông báo!",
					"Mật khẩu không hợp lệ (có ít nhất 8 ký tự).");
			
			return false;
		} else {
			List<String> simplePassword = Arrays.asList("123456","1234567","12345678",
										"123456789","1234567890","654321","7654321","87654321",
										"987654321","0987654321","abcdef","qwerty","abc123",
										"abc123456","abcd123","abcd1234","password","matkhau");
			// List.contains uses equals, so the match is exact and case-sensitive. Example:
			// "password" is rejected, but "Password" passes this test.
			if(simplePassword.contains(password)){
				if (GosuSDKUtils.checkLanguage())
					Gosu.mGosu.showConfirmDialog("Invalid!", 
							"Easy password. Please create a strong password to protect your ID.");
				else
				Gosu.mGosu.showConfirmDialog("Thông báo!",
						"Mật khẩu quá dễ đoán, vui lòng chọn mật khẩu khó hơn để bảo vệ tài khoản.");
				
				return false;
			}
		}
		return true;
	}

	private boolean checkRuleEmail(String email) {
		if (email.length() == 0 || !email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
			if (GosuSDKUtils.checkLanguage())
				Gosu.mGosu.showConfirmDialog("Invalid!", 
						"Email incorrect, please check your email.");
			else
			Gosu.mGosu.showConfirmDialog("Thông báo!",
					"Địa chỉ email không hợp lệ, vui lòng kiểm tra lại.");
			
			return false;
		}
		return true;
	}
	
	/**
	 * Sends the stored username and password as a POST with tag 0. The delegate shows the loading
	 * dialog at start. On success it keeps the dialog up until the profile step hides it. On every
	 * failure path it hides the dialog and shows a message.
	 */
	private void callLogin(){
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {           
            @Override
            public void onStart(int tag) {
                Gosu.mGosu.showLoadingDialog(mContext, true);
            }
    
            @Override
            public void onSuccess(int tag, String result) {
                try {
                	// A reply that is not a JSON object throws JSONException and ends in the
                	// generic "can't process data" message.
                	JSONObject json = new JSONObject(result);
                	if(json.has("access_token")){
                		String accessToken = json.getString("access_token");
                		// org.json's getString turns a JSON null into the text "null". This test
                		// rejects both that and an empty token.
                		if(!accessToken.equals("null") && accessToken.length() > 0){
	                  		// The token and the guest flag are saved before the profile request,
	                  		// which reads its parameters from mContext.
	                  		GosuSDKUtils.saveAccessToken(mContext, accessToken);
	                  		GosuSDKUtils.saveFlagGuest(mContext, GosuSDKConstant.isGuest);
	                  		
	                  		((Activity) mContext).runOnUiThread(new Runnable() {
							
								@Override
								public void run() {
									getIDProfile();
								}
							});
                		}else{
                			Gosu.mGosu.showLoadingDialog(mContext, false);
                    		if (GosuSDKUtils.checkLanguage())
                        		Gosu.mGosu.showConfirmDialog("Fail!", "ID or password incorrect, please try again.");
                    		else
                    			Gosu.mGosu.showConfirmDialog("Thông báo!", "Tài khoản hoặc mật khẩu không đúng, vui lòng kiểm tra lại.");
                		}
                	}else{
                		// Without an access_token, the reply must carry an integer "code". If it
                		// is missing, getInt throws and the catch shows the generic error instead.
                		int errorCode = json.getInt("code");
                		Gosu.mGosu.showLoadingDialog(mContext, false);
                    	if (GosuSDKUtils.checkLanguage())
                    		Gosu.mGosu.showConfirmDialog("Fail!", "ID or password incorrect, please try again. (error_code: )" + errorCode);
                    	else
                    		Gosu.mGosu.showConfirmDialog("Thông báo!", "Tài khoản hoặc mật khẩu không đúng, vui lòng kiểm tra lại. (error_code: )" + errorCode);
                	}
                } catch (JSONException e) {
                    Gosu.mGosu.showLoadingDialog(mContext, false);
                	if (GosuSDKUtils.checkLanguage())
                    	Gosu.mGosu.showConfirmDialog("Error!", "Can't process data, please try again.");
                    else
                    	Gosu.mGosu.showConfirmDialog("Lỗi!", "Không thể xử lý yêu cầu, vui lòng thử lại sau.");
                }
            }
            
            
            @Override
            public void onFailure(int tag, String message) {
                // A transport failure is always reported with code −1. The message text from the
                // callback is not shown.
                Gosu.mGosu.showLoadingDialog(mContext, false);
            	if (GosuSDKUtils.checkLanguage())
                	Gosu.mGosu.showConfirmDialog("Error!", "Can't process data, please try again. (error_code: -1)");
                else
                	Gosu.mGosu.showConfirmDialog("Lỗi!", "Không thể xử lý yêu cầu, vui lòng thử lại sau. (error_code: -1)");
            }
        };
        // The tag passed here is 0, and 1 in callRegis. The delegates ignore it.
        new AsyncTaskEntry(delegate).executePost(0, GosuSDKConstant.API_GOSU_CHECK_LOGIN,
            		GosuSDKUtils.getCHECKLOGINparam(username, password, mContext));
    }
	
	/**
	 * Sends username, password and email as a POST with tag 1. On a usable token it follows the
	 * same path as sign-in. Every failure is reported as an invalid user name, with the server
	 * code or −1 appended.
	 */
	private void callRegis(){
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {           
            @Override
            public void onStart(int tag) {
                Gosu.mGosu.showLoadingDialog(mContext, true);
            }
    
            @Override
            public void onSuccess(int tag, String result) {
                try {
                	JSONObject json = new JSONObject(result);
                	if(json.has("access_token")){
                		String accessToken = json.getString("access_token");
                		if(!accessToken.equals("null") && accessToken.length() > 0){
	                  		// Only the token is saved here. The guest flag is saved later in the
	                  		// profile step, from the value onClick set to false.
	                  		GosuSDKUtils.saveAccessToken(mContext, accessToken);
	                  		
	                  		((Activity) mContext).runOnUiThread(new Runnable() {
							
								@Override
								public void run() {
									getIDProfile();
								}
							});
                		}else{
                			Gosu.mGosu.showLoadingDialog(mContext, false);
                    		if (GosuSDKUtils.checkLanguage())
                        		Gosu.mGosu.showConfirmDialog("Register Fail!", "Invalid UserName (incorrect format or used).");
                    		else
                    			Gosu.mGosu.showConfirmDialog("Lỗi!", "UserName không hợp lệ (không đúng định dạng hoặc đã được dùng).");
                		}
                	}else{
                		// As with sign-in, a reply without both access_token and an integer "code"
                		// falls into the catch, which reports −1.
                		int errorCode = json.getInt("code");
                		Gosu.mGosu.showLoadingDialog(mContext, false);
                    	if (GosuSDKUtils.checkLanguage())
                    		Gosu.mGosu.showConfirmDialog("Register Fail!", "Invalid UserName (incorrect format or used). " + errorCode);
                    	else
                    		Gosu.mGosu.showConfirmDialog("Lỗi!", "UserName không hợp lệ (không đúng định dạng hoặc đã được dùng). " + errorCode);
                	}
                } catch (JSONException e) {
                    Gosu.mGosu.showLoadingDialog(mContext, false);
                	if (GosuSDKUtils.checkLanguage())
                    	Gosu.mGosu.showConfirmDialog("Register Fail!", "Invalid UserName (incorrect format or used). -1");
                    else
                    	Gosu.mGosu.showConfirmDialog("Lỗi!", "UserName không hợp lệ (không đúng định dạng hoặc đã được dùng). -1");
                }
            }
            
            
            @Override
            public void onFailure(int tag, String message) {
                Gosu.mGosu.showLoadingDialog(mContext, false);
            	if (GosuSDKUtils.checkLanguage())
                	Gosu.mGosu.showConfirmDialog("Register Fail!", "Invalid UserName (incorrect format or used). -1");
                else
                	Gosu.mGosu.showConfirmDialog("Lỗi!", "UserName không hợp lệ (không đúng định dạng hoặc đã được dùng). -1");
            }
        };
        new AsyncTaskEntry(delegate).executePost(1, GosuSDKConstant.API_GOSU_REGISTRY_MOBILE,
        		GosuSDKUtils.getParamRegistry(mContext, username, password, email));
    
	}

	/**
	 * THREAD_POOL_EXECUTOR lets the profile request run alongside other AsyncTasks instead of
	 * waiting in the default serial queue. mListener is passed in so it comes back as
	 * onPostExecute's result.
	 */
	private void getIDProfile() {
		new getProfileAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mListener);
	}

	/**
	 * All three type parameters are OnLoginListener. The listener is the only value passed in and
	 * returned, while the HTTP reply travels through the http_result field.
	 */
	private class getProfileAsyncTask extends AsyncTask<OnLoginListener, OnLoginListener, OnLoginListener>{

		/**
		 * Runs off the UI thread. It performs a GET with parameters built from the context and
		 * stores the reply text in http_result for onPostExecute.
		 */
		@Override
		protected OnLoginListener doInBackground(OnLoginListener... params) {	
			String urlAPI = "https://id.sdk-vendor.example/auth/profile2?";
			String urlRequest = GosuSDKUtils.getProfileParam(mContext);
			http_result = ServiceHelper.get(urlAPI, urlRequest, "text/plain; charset=utf-8");

			// Returns the listener given to execute, which is mListener.
			return params[0];
		}

		/**
		 * Runs on the UI thread after the request. The loading dialog is hidden first on every
		 * path, including the empty-reply error.
		 */
		@Override
		protected void onPostExecute(final OnLoginListener result) {
			Gosu.mGosu.showLoadingDialog(mContext, false);
			// An empty reply is treated as a failed request and reported with code −3. No tracking
			// call and no logout happen in that case.
			if (http_result.length() > 0){
				final Activity mActivity = (Activity)mContext;
				// The reply is searched as plain text. If "invalid_token" or "time_out" appears
				// anywhere in it, the session is logged out instead of parsed.
				if(!(http_result.contains("invalid_token") || http_result.contains("time_out"))){
					try {
						JSONObject json = new JSONObject(http_result);
						// The profile values are stored in static fields of GosuSDKConstant. A
						// missing key or a wrong type throws JSONException and ends in
						// mListener.onLoginFailed.
						GosuSDKConstant.response_userid = json.getString("UserID");
						GosuSDKConstant.username = json.getString("UserName");
						GosuSDKConstant.SmsStatus = json.getInt("SmsStatus");
						// The login flag, guest flag and user name are persisted only after all
						// three profile values were read without error.
						GosuSDKConstant.isLogin = true;
						GosuSDKUtils.saveFlagLogin(mContext, GosuSDKConstant.isLogin);
						GosuSDKUtils.saveFlagGuest(mContext, GosuSDKConstant.isGuest);
						GosuSDKUtils.saveUserName(mContext, GosuSDKConstant.username);

						// Once the profile is stored, this dialog closes, inLoginForm is set, and
						// DialogSecurity takes over with the same listener.
						mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								dismiss();
								GosuSDKConstant.inLoginForm = true;
								new DialogSecurity(mContext, mListener).show();
							}
						});
					}catch (JSONException e) {
						mListener.onLoginFailed();
					}
				}else{
					// Both logout callbacks are empty, so nothing further happens here whether the
					// logout succeeds or fails.
					Gosu.mGosu.logOut(new OnLogoutListener() {
			            @Override
			            public void onLogoutSuccessful(){ }
	
	
			            @Override
			            public void onLogoutFailed() { }
					});
				}
				// App-open tracking is sent whenever the reply was non-empty: after a stored
				// profile, after a logout, and also after a JSON parse failure.
				mActivity.runOnUiThread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    new OtherService(mContext).gosuTrackingAppOpen("", "", "");
	                }
	            });
			}else{
				// Code −3 marks an empty profile reply, unlike −1 for a failed sign-in request.
				if (GosuSDKUtils.checkLanguage())
					Gosu.mGosu.showConfirmDialog("Fail!", "Request has failed, please try again. (error_code: -3)");
				else
					Gosu.mGosu.showConfirmDialog("Thông báo!", "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -3)");
			}
			super.onPostExecute(result);
		}
	}
}
