/*
 * Shows a login chooser with Facebook, Google, ID-account and guest options, and drives each
 * choice to a saved access token followed by a profile fetch. showDialog skips the chooser when a
 * token is already stored and asks the server to refresh it instead. The Facebook, guest and
 * refresh paths each post through AsyncTaskEntry; on a token they save it and call getIDProfile on
 * the UI thread. getIDProfile runs getProfileAsyncTask, which fills the static GosuSDKConstant
 * fields, dismisses this dialog and opens DialogSecurity. Failures either show an English or
 * Vietnamese confirm dialog, chosen by checkLanguage, or log out and call showLogin again.
 */
package com.dalrolia.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.dalrolia.sdk.DialogLoginID.OnLoginListener;
import com.dalrolia.sdk.DialogLoginID.OnLogoutListener;
import com.dalrolia.sdk.DialogWebview.OpenIDListener;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;
import com.dalrolia.sdk.utils.ServiceHelper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own click listener and tells its buttons apart by the numeric ids 1 to 4 set
 * in createDialog, so those ids and the cases in onClick must stay in step.
 */
public class DialogMain extends Dialog implements OnClickListener {
	/**
	 * Pixel size computed by SwitchScreen and read by createDialog for every child size; the
	 * height is always set equal to the width, so the panel is square.
	 */
	@SuppressWarnings("unused")
	private int dialogWidth, dialogHeight;
	/**
	 * Cast to Activity wherever work must run on the UI thread, so the context passed to the
	 * constructor has to be an Activity or those casts throw ClassCastException.
	 */
	private Context mContext;
	private LinearLayout mDialog;
	private Button btnLogin, btnPlaynow;
	/**
	 * Handed on to DialogLoginID, DialogSecurity and showLogin, and called with onLoginFailed when
	 * a server reply cannot be parsed.
	 */
	private OnLoginListener mListener;
	private TextView mTitle;
	/**
	 * DialogWebview calls this when the Google flow finishes; the code argument is not used here,
	 * and the callback only starts getIDProfile on the UI thread.
	 */
	private OpenIDListener loginGGCallback = new OpenIDListener() {
		
		@Override
		public void loginGGFinished(String code) {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					getIDProfile();
				}
			});
		}
	};

	/**
	 * The order matters: the window feature comes first, then SwitchScreen sets the sizes, and
	 * only then does createDialog build the views that setContentView attaches.
	 */
	public DialogMain(Context context, OnLoginListener listener) {
		super(context);
		mContext = context;
		mListener = listener;
		// The feature must be requested before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// White with alpha 0 is fully transparent, so the default window frame disappears and only
		// the rounded GradientDrawable built in createDialog is visible.
		Drawable d = new ColorDrawable(Color.WHITE);
		d.setAlpha(0);
		getWindow().setBackgroundDrawable(d);
	
		// initialize callback
		fbCallbackManager = CallbackManager.Factory.create();
		
		// Must run before createDialog, because both size fields are still 0 until this call and
		// every view in the layout is sized from them.
		SwitchScreen(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);

		createDialog();
		setContentView(mDialog);
		// The back key release is consumed by returning true, so the dialog cannot be cancelled
		// with back; all other keys pass through by returning false.
		setOnKeyListener(new android.content.DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					return true;
				}
				return false;
			}
		});

		// Together with the back-key listener, this leaves the buttons as the only way out of the
		// dialog.
		setCanceledOnTouchOutside(false);
	}

	/**
	 * A tablet gets half its shorter side plus 60 dp. A phone in portrait gets its width minus 60
	 * dp, and a landscape or square phone gets its height minus 30 dp. If 60 dp converts to 180
	 * px, a 1080x1920 phone gets 900. If 30 dp converts to 90 px, a 1920x1080 phone gets 990.
	 */
	public void SwitchScreen(int width, int height) {
		if (GosuSDKUtils.isTablet(mContext) == true) {
			dialogWidth = Math.min(width, height) / 2
					+ (int) CommonUtilities.convertDpToPixel(60, mContext);
		} else {
			if (width < height) {
				dialogWidth = width
						- (int) CommonUtilities.convertDpToPixel(60, mContext);
			} else {
				dialogWidth = height
						- (int) CommonUtilities.convertDpToPixel(30, mContext);
			}

		}

		dialogHeight = dialogWidth;
	}

	/**
	 * Builds a vertical column with three bands: a title band of dialogHeight/6, a button band of
	 * 7/2 of that, and a play-now band of 3/2 of that. These add up to the whole height. For a
	 * height of 900 the bands are 150, 525 and 225, which total 900. A height of 901 still gives
	 * 150, 525 and 225, leaving 1 px unused.
	 */
	public void createDialog() {
		// set background
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;

		mDialog = new LinearLayout(mContext);
		GradientDrawable gDrawable = new GradientDrawable();
		gDrawable.setShape(GradientDrawable.RECTANGLE);
		gDrawable.setStroke(1, Color.parseColor(GosuSDKConstant.color_border));
		gDrawable.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
		gDrawable.setColor(Color.parseColor(GosuSDKConstant.color_bg));
		mDialog.setOrientation(LinearLayout.VERTICAL);
		mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
		mDialog.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth,
				dialogHeight));

		// setBackground only exists from API 16, the JELLY_BEAN level, so older devices need the
		// deprecated setBackgroundDrawable.
		if (currentapiVersion < android.os.Build.VERSION_CODES.JELLY_BEAN) {
			mDialog.setBackgroundDrawable(gDrawable);
		} else {
			mDialog.setBackground(gDrawable);
		}

		// Any exception while building the views is only printed, which leaves the layout built up
		// to the step that failed.
		try {
			LinearLayout lineContent = new LinearLayout(mContext);
			lineContent.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, dialogHeight));
			((LinearLayout.LayoutParams) lineContent.getLayoutParams()).setMargins(0, 0, 0, 0);
			lineContent.setOrientation(LinearLayout.VERTICAL);
			mDialog.addView(lineContent);
			
			int heightTitleView = dialogHeight/6;
			/*********************** LINE TITLE ***************************/
			LinearLayout lineTitle = new LinearLayout(mContext);
			lineTitle.setLayoutParams(new LinearLayout.LayoutParams(
					dialogWidth, heightTitleView));
			((LinearLayout.LayoutParams) lineTitle.getLayoutParams()).setMargins(0, 0, 0, 0);
			lineTitle.setGravity(Gravity.CENTER_VERTICAL
					| Gravity.CENTER_HORIZONTAL);
			lineContent.addView(lineTitle);
			
			// title text
			mTitle = new TextView(mContext);
			mTitle.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			// A true result gives English text and false gives Vietnamese; every label and message
			// in this class follows the same pattern.
			if(GosuSDKUtils.checkLanguage())
			{
				mTitle.setText("Login");
			}
			else
			{
				mTitle.setText("Đăng Nhập");
			}
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			mTitle.setTypeface(null, Typeface.NORMAL);
			mTitle.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
			lineTitle.addView(mTitle);

			/************************* LINE BUTTON ***************************/
			int paddinghor = (int) CommonUtilities.convertDpToPixel(30, mContext);
			int paddingver = heightTitleView / 5;
			int wBtn = dialogWidth - 2 * paddinghor;
			int hBtn = heightTitleView - paddingver;
			int radius = (int) CommonUtilities.convertDpToPixel(5, mContext);

			LinearLayout lineButton = new LinearLayout(mContext);
			// The multiplication happens before the integer division, so 150 * 7 / 2 gives 525
			// rather than 150 * 3.
			lineButton.setLayoutParams(new LinearLayout.LayoutParams(
					dialogWidth, heightTitleView * 7 / 2));
			((LinearLayout.LayoutParams) lineButton.getLayoutParams()).setMargins(0, 0,0, 0);
			lineButton.setOrientation(LinearLayout.VERTICAL);
			lineButton.setGravity(Gravity.CENTER_HORIZONTAL);
			lineContent.addView(lineButton);

			GradientDrawable fbDrawable = new GradientDrawable();
			fbDrawable.setShape(GradientDrawable.RECTANGLE);
			fbDrawable.setCornerRadius(radius);
			fbDrawable.setColor(Color.parseColor(GosuSDKConstant.color_facebook));

			// The Facebook row is a RelativeLayout painted with the brand colour. It holds an icon
			// on the left and a transparent Button on the right, so the whole row looks like one
			// button while only the Button area takes clicks.
			RelativeLayout reLayout = new RelativeLayout(mContext);
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					wBtn, hBtn);
			linearParams
					.setMargins(0, paddingver / 2, 0, paddingver);
			reLayout.setLayoutParams(linearParams);
			reLayout.setBackgroundDrawable(CommonUtilities.makeDrawableSelector(
					fbDrawable, fbDrawable));
			lineButton.addView(reLayout);

			// The icon is loaded in three steps: a classpath resource, then the asset of the same
			// name, then R.drawable. Each later step runs only while icon is still null, and an
			// IOException from the assets is printed and falls through to the drawable.
			Bitmap icon = CommonUtilities
					.decodeStream(getClass().getResourceAsStream(
							"/icons/gss_ic_fb.png"));

			if (icon == null) {
				AssetManager as = getContext().getAssets();

				try {
					InputStream is = as.open("gss_ic_fb.png");
					icon = CommonUtilities.decodeStream(is);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			if (icon == null) {
				icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fb);
			}

			ImageView imgicon = new ImageView(mContext);
			// The icon is a square of hBtn minus twice the corner radius, inset by one radius from
			// the left so it sits inside the rounded corner. For example, 120 - 2 * 15 gives 90.
			RelativeLayout.LayoutParams relaParam = new RelativeLayout.LayoutParams(
					hBtn - radius * 2, hBtn - radius * 2);
			relaParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			relaParam.addRule(RelativeLayout.CENTER_VERTICAL);
			relaParam.setMargins(radius, 0, 0, 0);
			imgicon.setPadding(0, 0, 0, 0);
			imgicon.setLayoutParams(relaParam);
			imgicon.setImageBitmap(icon);
			reLayout.addView(imgicon);

			Button btnFacebook = new Button(mContext);
			// The id that onClick dispatches on; 1 starts the Facebook login.
			btnFacebook.setId(1);
			// Takes the row width minus one row height and aligns right, so the leftmost hBtn
			// square is left for the icon; 720 - 120 gives a 600 px button.
			relaParam = new RelativeLayout.LayoutParams(wBtn - hBtn, hBtn);
			relaParam.addRule(RelativeLayout.CENTER_VERTICAL);
			relaParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btnFacebook.setLayoutParams(relaParam);
			btnFacebook.setBackgroundColor(Color.TRANSPARENT);
			if(GosuSDKUtils.checkLanguage())
			{
				btnFacebook.setText("Login with Facebook");
			}
			else
			{
				btnFacebook.setText("Đăng nhập bằng Facebook");
			}
			// Clearing the transformation method switches off the all-caps text transform that
			// Button themes can apply, so the label keeps its mixed case.
			btnFacebook.setTransformationMethod(null);
			btnFacebook.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			btnFacebook.setTypeface(null, Typeface.BOLD);
			btnFacebook.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
			btnFacebook.setOnClickListener(this);
			reLayout.addView(btnFacebook);

			GradientDrawable ggDrawable = new GradientDrawable();
			ggDrawable.setShape(GradientDrawable.RECTANGLE);
			ggDrawable.setCornerRadius(radius);
			ggDrawable.setColor(Color.parseColor(GosuSDKConstant.color_google));
			
			reLayout = new RelativeLayout(mContext);
			
			linearParams = new LinearLayout.LayoutParams(wBtn, hBtn);
			linearParams.setMargins(0, paddingver / 2, 0, paddingver);
			reLayout.setLayoutParams(linearParams);
			
			reLayout.setBackgroundDrawable(CommonUtilities.makeDrawableSelector(ggDrawable,ggDrawable));
			lineButton.addView(reLayout);

			// This uses the same three-source fallback as the Facebook icon, this time for the
			// Google icon.
			icon = CommonUtilities.decodeStream(getClass().getResourceAsStream(
					"/icons/gss_ic_gg.png"));

			if (icon == null) {
				AssetManager as = getContext().getAssets();

				try {
					InputStream is = as.open("gss_ic_gg.png");
					icon = CommonUtilities.decodeStream(is);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			if (icon == null)
			{
				icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_gg);
			}

			imgicon = new ImageView(mContext);
			// Unlike the Facebook icon, this one is 3 px smaller than the row height and sits
			// flush left with no radius inset.
			relaParam = new RelativeLayout.LayoutParams(hBtn-3, hBtn-3);
			relaParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			relaParam.addRule(RelativeLayout.CENTER_VERTICAL);
			relaParam.setMargins(0, 0, 0, 0);
			imgicon.setPadding(0, 0, 0, 0);
			imgicon.setLayoutParams(relaParam);
			imgicon.setImageBitmap(icon);
			reLayout.addView(imgicon);

			Button btnGoogle = new Button(mContext);
			// The id 2 sends clicks to the Google case in onClick.
			btnGoogle.setId(2);
			relaParam = new RelativeLayout.LayoutParams(wBtn - hBtn, hBtn);
			relaParam.addRule(RelativeLayout.CENTER_VERTICAL);
			relaParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btnGoogle.setLayoutParams(relaParam);
			btnGoogle.setBackgroundColor(Color.TRANSPARENT);
			if(GosuSDKUtils.checkLanguage())
			{
				btnGoogle.setText("Login with Google");
			}
			else
			{
				btnGoogle.setText("Đăng nhập bằng Google");
			}
			btnGoogle.setTransformationMethod(null);
			btnGoogle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			btnGoogle.setTypeface(null, Typeface.BOLD);
			btnGoogle.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
			btnGoogle.setOnClickListener(this);
			reLayout.addView(btnGoogle);

			/***********************  SEPARATE ***************************/
			// separate
			View separate = new View(mContext);
			// Full-width 1 px rule in the border colour that divides the two social rows from the
			// ID button.
			linearParams = new LinearLayout.LayoutParams(dialogWidth, 1);
			linearParams.setMargins(0, paddingver / 2, 0,
					paddingver);
			separate.setLayoutParams(linearParams);
			separate.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_border));
			lineButton.addView(separate);

			GradientDrawable idDrawable = new GradientDrawable();
			idDrawable.setShape(GradientDrawable.RECTANGLE);
			idDrawable.setCornerRadius(radius);
			idDrawable.setColor(Color.parseColor(GosuSDKConstant.color_yellow));

			// A single Button with no icon, so its size, margins and rounded yellow background are
			// set directly on it; its id 3 opens DialogLoginID.
			btnLogin = new Button(mContext);
			btnLogin.setId(3);
			linearParams = new LinearLayout.LayoutParams(wBtn, hBtn);
			linearParams.setMargins(0, paddingver / 2, 0, paddingver);
			btnLogin.setLayoutParams(linearParams);
			btnLogin.setPadding(0, 0, 0, 0);
			btnLogin.setBackgroundDrawable(CommonUtilities.makeDrawableSelector(
					idDrawable, idDrawable));
			if(GosuSDKUtils.checkLanguage())
			{
				btnLogin.setText("Login with ID");
			}
			else
			{
				btnLogin.setText("Tài khoản ID");
			}
			btnLogin.setTransformationMethod(null);
			btnLogin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			btnLogin.setTypeface(null, Typeface.BOLD);
			btnLogin.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
			btnLogin.setOnClickListener(this);
			lineButton.addView(btnLogin);

			/************************** LINE PLAY NOW  ***************************/
			LinearLayout linePlaynow = new LinearLayout(mContext);
			// The horizontal padding matches paddinghor, and Gravity.CENTER centres the
			// wrap-content guest button in this band.
			linePlaynow.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth,heightTitleView * 3 / 2));
			
			linePlaynow.setOrientation(LinearLayout.VERTICAL);
			linePlaynow.setGravity(Gravity.CENTER);
			linePlaynow.setPadding(paddinghor, 0, paddinghor, 0);
			lineContent.addView(linePlaynow);
			
			btnPlaynow = new Button(mContext);
			// The id 4 starts the guest path in onClick.
			btnPlaynow.setId(4);
			linearParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			linearParams.setMargins(0, paddingver / 2, 0, paddingver);
			btnPlaynow.setPadding(0, 0, 0, 0);
			btnPlaynow.setLayoutParams(linearParams);
			btnPlaynow.setBackgroundColor(Color.TRANSPARENT);
			if(GosuSDKUtils.checkLanguage())
			{
				btnPlaynow.setText("Play as Guest");
			}
			else
			{
				btnPlaynow.setText("Chơi ngay");
			}
			btnPlaynow.setTransformationMethod(null);
			btnPlaynow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			btnPlaynow.setTypeface(null, Typeface.BOLD);
			btnPlaynow.setTextColor(Color.parseColor(GosuSDKConstant.color_gray));
			btnPlaynow.setSelected(true);
			btnPlaynow.setOnClickListener(this);
			linePlaynow.addView(btnPlaynow);
		} catch (Exception exc) {

			exc.printStackTrace();
		}

	}

	/**
	 * A non-empty stored token means the chooser is never shown. callRefreshToken then either goes
	 * on to the profile fetch or logs out and calls showLogin with the same listener.
	 */
	public void showDialog() {
		if (GosuSDKUtils.getAccessToken(mContext).length() > 0) {
			callRefreshToken();
		} else {
			show();
		}
	}

	@Override
	public void onClick(View view) {
		// Every case except the default sets GosuSDKConstant.isGuest first; the guest and profile
		// paths later persist it with saveFlagGuest.
		switch (view.getId()) {
		case 1: /* button facebook */
			/** attempt to sign in with Facebook **/
			GosuSDKConstant.isGuest = false;
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// An existing Facebook token skips the LoginButton flow and goes straight to
					// the profile request.
					if (AccessToken.getCurrentAccessToken() == null) {
						showFacebookDialog();
					} else {
						getFBProfile(AccessToken.getCurrentAccessToken());
					}
				}
			});

			break;
		case 2: /* button google */
			GosuSDKConstant.isGuest = false;
			// The web view opens on top of this dialog, which stays showing until getIDProfile
			// succeeds and dismisses it.
			DialogWebview dialogWB = new DialogWebview(mContext, 2, loginGGCallback);
			dialogWB.show();
			break;
		case 3: /* button login with ID, create account */
			// This dialog is dismissed before DialogLoginID takes over with the same listener.
			this.dismiss();
			GosuSDKConstant.isGuest = false;
			DialogLoginID loginID = new DialogLoginID(mContext, mListener);
			loginID.show();
			break;
		case 4: /* play now - login as guest */
			GosuSDKConstant.isGuest = true;
			callPlayNow();
			break;
		default:
			break;
		}

	}
	
	/* Facebook login */
	CallbackManager fbCallbackManager = null;
	LoginButton fbBtnLogin = null;
	/**
	 * The host activity has to call this from its activity-result handling. The LoginButton login
	 * returns there, and only fbCallbackManager routes the result to the callback registered in
	 * showFacebookDialog. The manager is created in the constructor, so after construction the
	 * null check passes.
	 */
	public void checFBCallbackManagerResult(int requestCode, int resultCode, Intent data)
	{
		if(fbCallbackManager != null){
			fbCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * The LoginButton is created once and never added to a layout; it is only clicked in code to
	 * start the login with the public_profile and email permissions. The "rerequest" auth type
	 * asks again for permissions the user declined earlier.
	 */
	private void showFacebookDialog() {
		if(fbBtnLogin == null)
		{
			fbBtnLogin = new LoginButton(mContext);
			fbBtnLogin.setPermissions(Arrays.asList("public_profile", "email"));
			fbBtnLogin.setAuthType("rerequest");
		}
		fbBtnLogin.performClick();
		// Registering after performClick still works, because the login result only comes back
		// later through checFBCallbackManagerResult.
		fbBtnLogin.registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// The current token is read again instead of the one inside loginResult; a null
				// token is reported as a login error.
				if (AccessToken.getCurrentAccessToken() != null) {
					
					getFBProfile(AccessToken.getCurrentAccessToken());
				} 
				else if(GosuSDKUtils.checkLanguage()){
					
					Gosu.mGosu.showConfirmDialog("Error!", "Can't login with facebook.");
				}
				else{
					Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản facebook.");
				}
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException exception) {
				if(GosuSDKUtils.checkLanguage()){
					Gosu.mGosu.showConfirmDialog("Error!", "Can't login with facebook. " + exception.getMessage());
				}
				else{
					Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản facebook. " + exception.getMessage());
				}
			}
		});
	}

	/**
	 * Requests the user's fields from the Graph API, then URL-encodes the returned JSON text as
	 * UTF-8 and Base64-encodes those bytes before the server check. For example, {"id":"1"}
	 * becomes %7B%22id%22%3A%221%22%7D before Base64. Base64.DEFAULT wraps its output in lines and
	 * ends it with a newline.
	 */
	private void getFBProfile(AccessToken accessToken) {
		GraphRequest request = GraphRequest.newMeRequest(accessToken,new GraphRequest.GraphJSONObjectCallback() {

			@Override
			public void onCompleted(JSONObject object,
					GraphResponse response) {
				try {
					if(object != null)
					{
						String encoded = URLEncoder.encode(object.toString(), "UTF-8");
						//request Facebook access token  on ID server
						checkFacebookLogin(Base64.encodeToString(encoded.getBytes(), Base64.DEFAULT));
					}
					else{
						if(GosuSDKUtils.checkLanguage()){
							Gosu.mGosu.showConfirmDialog("Error!", "Can't get Facebook data.");
						}
						else{
							Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể truy cập thông tin tài khoản Facebook.");
						}
					}

					
				} catch (Exception e) {
					// Any exception thrown while encoding or starting the server check shows the
					// same message as a null profile.
					if(GosuSDKUtils.checkLanguage()){
						Gosu.mGosu.showConfirmDialog("Error!", "Can't get Facebook data.");
					}
					else{
						Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể truy cập thông tin tài khoản Facebook.");
					}
				}
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields","id,name,email,token_for_business,ids_for_business");
		request.setParameters(parameters);
		request.executeAsync();
		
	}

	// Facebook get user info, callback
	private void checkFacebookLogin(String paramEncode) {

		// The loading dialog is left showing on the success path because the later profile task
		// hides it; every failure branch hides it itself.
		AsyncTaskEntryDelegate callBack = new AsyncTaskEntryDelegate() {
			@Override
			public void onStart(int requestCode) {
				Gosu.mGosu.showLoadingDialog(mContext, true);
			}

			@Override
			public void onSuccess(int requestCode, String result) {
				try {
					// The literal reply "-1", or no reply at all, counts as a failed server login.
					if (result == null || result.equalsIgnoreCase("-1")) {
						Gosu.mGosu.showLoadingDialog(mContext, false);
						if(GosuSDKUtils.checkLanguage()){
							Gosu.mGosu.showConfirmDialog("Error!", "Can't login Facebook account on server ID.");
						}
						else{
							Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.");
						}
					} else {
						JSONObject json = new JSONObject(result);
						String access_token = json.getString("access_token");
						// JSONObject.getString turns a JSON null into the text "null", so this
						// check treats a null token like an empty one; a missing key throws
						// instead and lands in the catch.
						if (access_token.equals("null") || access_token.length() <= 0) {
							Gosu.mGosu.showLoadingDialog(mContext, false);
							if(GosuSDKUtils.checkLanguage()){
								Gosu.mGosu.showConfirmDialog("Error!", "Can't login Facebook account on server ID.");
							}
							else{
								Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.");
							}
						} else {
							// The new token is stored before getIDProfile runs, and getIDProfile
							// is posted to the UI thread.
							GosuSDKUtils.saveAccessToken(mContext, access_token);
							((Activity) mContext).runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									getIDProfile();
								}
							});
						}
					}
				} catch (JSONException e) {
					Gosu.mGosu.showLoadingDialog(mContext, false);
					if(GosuSDKUtils.checkLanguage()){
						Gosu.mGosu.showConfirmDialog("Error!", "Can't login Facebook account on server ID.");
					}
					else{
						Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.");
					}

				}
			}

			@Override
			public void onFailure(int requestCode, String failMessage) {
				Gosu.mGosu.showLoadingDialog(mContext, false);
				if(GosuSDKUtils.checkLanguage()){
					Gosu.mGosu.showConfirmDialog("Error!", "Can't login Facebook account on server ID.");
				}
				else{
					Gosu.mGosu.showConfirmDialog("Thông báo!", "Không thể đăng nhập bằng tài khoản Facebook trên máy chủ ID.");
				}
			}
		};

		AsyncTaskEntry _service = new AsyncTaskEntry(callBack);
		// Request code 0 identifies this post to the delegate; the body comes from
		// getFacebookLoginParams built on the encoded profile.
		_service.executePost(0, "https://id.sdkprovider.example/Account/CheckLoginFacebook?", GosuSDKUtils.getFacebookLoginParams(paramEncode,mContext));
	}

	// //////////// PLAY NOW
	private void callPlayNow() {

		AsyncTaskEntryDelegate _delegatePlaynow = new AsyncTaskEntryDelegate() {
			@Override
			public void onStart(int requestCode) {
				Gosu.mGosu.showLoadingDialog(mContext, true);
			}

			@Override
			public void onSuccess(int requestCode, String result) {
				// "-7" or no body fails like a request with no answer. Any other non-JSON body goes
				// to onLoginFailed.
				if(result != null && !result.equals("-7")){
					try {
						JSONObject json = new JSONObject(result);
						String access_token = json.getString("access_token");
						// A reply without "access_token" throws here, so nothing is saved and the
						// listener hears onLoginFailed. On success the isGuest value of true from
						// the play-now case is persisted.
						GosuSDKUtils.saveAccessToken(mContext, access_token);
						GosuSDKUtils.saveFlagGuest(mContext, GosuSDKConstant.isGuest);
						((Activity) mContext).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								getIDProfile();
							}
						});
					
				} catch (JSONException e) {
					mListener.onLoginFailed();
					Gosu.mGosu.showLoadingDialog(mContext, false);
					
				}
				} else {
					onFailure(requestCode, result);
				}
			}

			@Override
			public void onFailure(int requestCode, String failMessage) {
				Gosu.mGosu.showLoadingDialog(mContext, false);
				if(GosuSDKUtils.checkLanguage()){
					Gosu.mGosu.showConfirmDialog("Error!", "Play as guest fail, please try again.");
				}
				else{
					Gosu.mGosu.showConfirmDialog("Thông báo!", "Lỗi chơi ngay, vui lòng thử lại.");
				}
			}
		};
		AsyncTaskEntry _servicePlaynow = new AsyncTaskEntry(_delegatePlaynow);
		// Request code 2; the parameters come from getParammPlayNow.
		_servicePlaynow.executePost(2, "https://id.sdkprovider.example/Account/RegisterForMobile?", GosuSDKUtils.getParammPlayNow(mContext));
	}
	
	// //////////// REFRESH TOKEN
	private void callRefreshToken() {

		// Unlike the other delegates, this one hides the loading dialog as soon as any reply
		// arrives, so the profile fetch that follows starts without it.
		AsyncTaskEntryDelegate _delegateRefreshToken = new AsyncTaskEntryDelegate() {
			@Override
			public void onStart(int requestCode) {
				// show loading dialog
				Gosu.mGosu.showLoadingDialog(mContext, true);
			}

			@Override
			public void onSuccess(int requestCode, String result) {
				Gosu.mGosu.showLoadingDialog(mContext, false);
				try {
					// A reply that contains either marker anywhere is treated as an expired
					// session. A null result throws NullPointerException here, which the last
					// catch sends down the same logout-and-show-login path.
					if (result.contains("invalid_token") || result.contains("time_out")){
						// Only a successful logout reopens the login; if the logout fails, nothing
						// further happens.
						Gosu.mGosu.logOut(new OnLogoutListener() {
							@Override
							public void onLogoutSuccessful() {
								Gosu.mGosu.showLogin(mListener);
								
							}

							@Override
							public void onLogoutFailed() {
								
								
							}
						});
					}
					else {
						// A missing "access_token" throws JSONException and ends in the same
						// logout path as a rejected token.
						JSONObject json = new JSONObject(result);
						String access_token = json.getString("access_token");
						GosuSDKUtils.saveAccessToken(mContext, access_token);
						((Activity) mContext).runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								getIDProfile();
							}
						});
					}
				} catch (JSONException e) {
					Gosu.mGosu.logOut(new OnLogoutListener() {
						@Override
						public void onLogoutSuccessful() {
							Gosu.mGosu.showLogin(mListener);
							
						}

						@Override
						public void onLogoutFailed() {
							
						}
					});

				}catch (Exception ex) {
					Gosu.mGosu.logOut(new OnLogoutListener() {
						@Override
						public void onLogoutSuccessful() {
							Gosu.mGosu.showLogin(mListener);
							
						}

						@Override
						public void onLogoutFailed() {
							
						}
					});

				}
			}

			@Override
			public void onFailure(int requestCode, String failMessage) {
				// hide loading dialog
				Gosu.mGosu.showLoadingDialog(mContext, false);
				// A failed refresh request also logs out, rather than showing an error.
				Gosu.mGosu.logOut(new OnLogoutListener() {
					@Override
					public void onLogoutSuccessful() {
						Gosu.mGosu.showLogin(mListener);
						
					}

					@Override
					public void onLogoutFailed() {
						
					}
				});
			}
		};
		AsyncTaskEntry _serviceRefreshToken = new AsyncTaskEntry(_delegateRefreshToken);
		// Request code 3; the parameters come from getParamRefreshToken.
		_serviceRefreshToken.executePost(3, "https://id.sdkprovider.example/auth/freshtoken?", GosuSDKUtils.getParamRefreshToken(mContext));
	}

	/**
	 * THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queuing behind
	 * them on the default serial executor. The listener array only passes mListener through to
	 * onPostExecute.
	 */
	private void getIDProfile() {

		getProfileAsyncTask asynTask = new getProfileAsyncTask();
		asynTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new OnLoginListener[]{mListener});
	}

	/**
	 * Written by doInBackground and read by onPostExecute. It starts empty, and onPostExecute
	 * treats an empty value as a failed fetch.
	 */
	private String http_result = "";

	// //////////// GET USER PROFILE
	private class getProfileAsyncTask extends
			AsyncTask<OnLoginListener, OnLoginListener, OnLoginListener> {
		@Override
		protected OnLoginListener doInBackground(OnLoginListener... params) {
			// getting profile api by access_token
			String profileUrl = "https://id.sdkprovider.example/auth/profile2?";
			// The GET result replaces the previous value of http_result. The listener in params[0]
			// is returned unchanged as the task result.
			http_result = ServiceHelper.get(profileUrl, GosuSDKUtils.getProfileParam(mContext), "text/plain; charset=utf-8");
			return params[0];
		}

		@Override
		protected void onPostExecute(OnLoginListener result) {

			// hide loading dialog
			Gosu.mGosu.showLoadingDialog(mContext, false);
			
			// An empty reply shows a processing error and skips both the logout and the tracking
			// call.
			if (http_result.length() > 0) {
				Activity mAct = (Activity) mContext;
				if(http_result.contains("invalid_token") || http_result.contains("time_out")){
					
					Gosu.mGosu.logOut(new OnLogoutListener() {
						@Override
						public void onLogoutSuccessful() {
							Gosu.mGosu.showLogin(mListener);
							
						}

						@Override
						public void onLogoutFailed() {
							
						}
					});
				}
				else{
					try {
						// The profile must hold UserID and UserName as strings and SmsStatus as an
						// int. Any missing field or wrong type throws, calls onLoginFailed and
						// leaves this dialog open.
						JSONObject jProfileData = new JSONObject(http_result);
						
						GosuSDKConstant.response_userid = jProfileData.getString("UserID");
						GosuSDKConstant.username		= jProfileData.getString("UserName");
						GosuSDKConstant.SmsStatus 		= jProfileData.getInt("SmsStatus");
						
						//set flag
						GosuSDKConstant.isLogin = true;
						
						// The login flag, guest flag and user name are persisted as well as kept
						// in the static fields, so a later run can read them back.
						GosuSDKUtils.saveFlagLogin(mContext, GosuSDKConstant.isLogin);
						GosuSDKUtils.saveFlagGuest(mContext, GosuSDKConstant.isGuest);
						GosuSDKUtils.saveUserName(mContext, GosuSDKConstant.username);
						
						// onPostExecute already runs on the UI thread, so runOnUiThread runs this
						// block at once. It dismisses the chooser, sets inLoginForm and opens
						// DialogSecurity.
						mAct.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								DialogMain.this.dismiss();
								GosuSDKConstant.inLoginForm = true;
								DialogSecurity mSecurity = new DialogSecurity(mContext, mListener);
								mSecurity.show();	
							}
						});
						
					} catch (JSONException e) {
						mListener.onLoginFailed();
						
					}
				}

				// Runs for every non-empty reply, including token errors and parse failures, and
				// passes three empty strings to the tracking call.
				mAct.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						OtherService service = new OtherService(mContext);
						service.gosuTrackingAppOpen("", "",	"");
					}
				});
				
			} else {
				if(GosuSDKUtils.checkLanguage()){
					Gosu.mGosu.showConfirmDialog("Fail!", "Can't process data on SDK.");
				}
				else{
					Gosu.mGosu.showConfirmDialog("Thông báo!", "Xảy ra lỗi trong quá trình xử lý dữ liệu, vui lòng thử lại.");
				}
			}
			
			super.onPostExecute(result);
		}
	}

}
