/*
 * Builds a borderless dialog that asks for an account ID and posts it to the send-OTP endpoint to
 * start account recovery. The constructor first sizes the dialog with SwitchScreen, then
 * createDialog builds the view tree into mDialog, which becomes the content view; createDialog
 * reads dialogWidth and dialogHeight, so that order matters. Clicks reach onClick, which picks a
 * branch by view id: 1 returns to a DialogLoginID, and 2 checks the field and calls
 * callCheckEmail. A reply with code 1 opens DialogRecoveryAcc and dismisses this dialog, and other
 * outcomes show a confirm dialog through Gosu.mGosu.
 */
package com.dalrolia.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.dalrolia.sdk.DialogLoginID.OnLoginListener;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the API-level lint check that setBackground would raise; that call runs only on Jelly
 * Bean and later, behind the SDK_INT guard in createDialog.
 */
@SuppressLint("NewApi")
public class DialogForgotPass extends Dialog implements OnClickListener {
	/**
	 * Used to build every view, to convert dp to pixels, and to construct the next dialog shown.
	 */
	private Context mContext;
	/**
	 * Pixel sizes set by SwitchScreen and read throughout createDialog, where they drive every row
	 * height and width.
	 */
	private int dialogWidth, dialogHeight;

	/**
	 * Assigned only in createDialog and read by onClick and callCheckEmail, so it is null until
	 * createDialog has run.
	 */
	public EditText edt_username;

	/**
	 * Never called here; it is forwarded unchanged to DialogLoginID or DialogRecoveryAcc,
	 * whichever dialog opens next.
	 */
	private OnLoginListener mListener;
	private LinearLayout mDialog;

	public DialogForgotPass(Context context, OnLoginListener listener) {
		super(context);
		mContext = context;
		mListener = listener;
		// Android requires window features to be requested before setContentView, which comes a
		// few lines below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A white drawable with alpha 0 makes the window background invisible, so only the rounded
		// border drawn on mDialog shows.
		ColorDrawable color = new ColorDrawable(Color.WHITE);
		color.setAlpha(0);
		getWindow().setBackgroundDrawable(color);
		
		SwitchScreen(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);
		
		createDialog();
		setContentView(mDialog);
		// The back key is consumed on ACTION_UP, where Dialog would otherwise cancel itself. The
		// user can only leave through the back icon or a successful submit.
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						return true;
					}
				}
				return false;
			}
		});
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Tablets get half the shorter side plus 60dp, and phones get the shorter side minus a fixed
	 * pixel margin. For example, a 720x1280 portrait phone gives 720-60 = 660 wide, and a 1280x720
	 * landscape phone gives 720-80 = 640.
	 */
	public void SwitchScreen(int widthScreen, int heightScreen) {
		if (GosuSDKUtils.isTablet(mContext)) {
			dialogWidth = (Math.min(widthScreen, heightScreen) / 2)
					+ (int) CommonUtilities.convertDpToPixel(60f, mContext);
			
		} else {
			if (widthScreen < heightScreen) {
				dialogWidth = widthScreen - 60;
			}else{
				dialogWidth = heightScreen - 80;
			}
		}
		// Integer division truncates, so 660 gives 440 and 640 gives 426.
		dialogHeight = dialogWidth * 2 / 3;
	}

	/**
	 * Creates the forgot password dialog layout.
	 */
	public void createDialog() {
		int versionAPI = Build.VERSION.SDK_INT;
		mDialog = new LinearLayout(mContext);
		GradientDrawable border = new GradientDrawable();
		border.setShape(GradientDrawable.RECTANGLE);
		border.setStroke(1, Color.parseColor(GosuSDKConstant.color_border));
		border.setCornerRadius(CommonUtilities.convertDpToPixel(5f, mContext));
		border.setColor(Color.parseColor(GosuSDKConstant.color_bg));

		mDialog.setOrientation(LinearLayout.VERTICAL);
		mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams lpDialogSize = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
		mDialog.setLayoutParams(lpDialogSize);

		// setBackgroundDrawable is kept for releases before Jelly Bean, where setBackground is
		// unavailable.
		if (versionAPI < Build.VERSION_CODES.JELLY_BEAN) {
			mDialog.setBackgroundDrawable(border);
		} else {
			mDialog.setBackground(border);
		}

		// An IOException while reading an asset ends the build early at the catch below, and any
		// rows not yet added stay absent.
		try {
			LinearLayout content = new LinearLayout(mContext);
			LinearLayout.LayoutParams parent = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
			parent.setMargins(0, 0, 0, 0);
			content.setLayoutParams(parent);
			content.setOrientation(LinearLayout.VERTICAL);
			content.setGravity(Gravity.CENTER_HORIZONTAL);
			mDialog.addView(content);

			// The title takes one item and the input and button rows take two each, so the five
			// items fill dialogHeight. With a height of 440 that is 88 px per item and 22 px of
			// icon padding.
			int heightItem = dialogHeight / 5;
			int paddingLayout = (int) CommonUtilities.convertDpToPixel(30f, mContext);
			int paddingIconInput = heightItem / 4;

			/**
			 * Title
			 */
			RelativeLayout inputTitle = new RelativeLayout(mContext);
			LayoutParams parentInputTitle = new LayoutParams(dialogWidth, heightItem);
			parentInputTitle.setMargins(0, 0, 0, 0);
			inputTitle.setLayoutParams(parentInputTitle);
			content.addView(inputTitle);

			TextView txt_title = new TextView(mContext);
			RelativeLayout.LayoutParams param_txt_title = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			param_txt_title.addRule(RelativeLayout.CENTER_IN_PARENT);
			txt_title.setLayoutParams(param_txt_title);
			txt_title.setText((GosuSDKUtils.checkLanguage()) ? "Forgot Password" : "Quên Mật Khẩu");
			txt_title.setTextSize(19);
			txt_title.setTypeface(null, Typeface.BOLD);
			txt_title.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
			inputTitle.addView(txt_title);

			/* Button back */
			Bitmap ic_back;
			InputStream is_back;
			// The icon is tried in three places in turn: a classpath resource, then an app asset,
			// then the packaged drawable. Each later step runs only if the earlier one returned
			// null.
			is_back = this.getClass().getResourceAsStream("/icons/gss_btn_back_normal.png");
			ic_back = CommonUtilities.decodeStream(is_back);
			if (ic_back == null) {
				ic_back = CommonUtilities.decodeAsset(getContext(), "gss_btn_back_normal.png");
			}
			if (ic_back == null) {
				ic_back = BitmapFactory.decodeResource(this.getContext().getResources(),
						R.drawable.gss_btn_back_normal);
			}

			ImageView btn_Back = new ImageView(mContext);
			// Id 1 sends clicks to the back-to-login branch of onClick.
			btn_Back.setId(1);
			RelativeLayout.LayoutParams params_back = new RelativeLayout.LayoutParams(heightItem, heightItem);
			params_back.addRule(RelativeLayout.CENTER_VERTICAL);
			params_back.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			btn_Back.setScaleType(ScaleType.CENTER);
			btn_Back.setAdjustViewBounds(true);
			btn_Back.setPadding(paddingIconInput, paddingIconInput, paddingIconInput, paddingIconInput);
			btn_Back.setLayoutParams(params_back);
			// The same bitmap is passed for both slots of the selector.
			btn_Back.setImageDrawable(CommonUtilities.makeDrawableSelector(
					GosuSDKUtils.toDrawable(mContext, ic_back), GosuSDKUtils.toDrawable(mContext, ic_back)));
			btn_Back.setBackgroundColor(Color.TRANSPARENT);
			btn_Back.setOnClickListener(this);
			inputTitle.addView(btn_Back);
			/* End - Button back */
			/* End - Title */

			/* Edit text username */
			RelativeLayout inputEmail = new RelativeLayout(mContext);
			// The row is two items tall, and the inner input layout below is one item tall and
			// centred in it, which leaves space above and below.
			LayoutParams parentInputEmail = new LayoutParams(dialogWidth, heightItem*2);
			inputEmail.setLayoutParams(parentInputEmail);
			content.addView(inputEmail);

			RelativeLayout loutInputEmail = new RelativeLayout(mContext);
			loutInputEmail.setId(1);
			RelativeLayout.LayoutParams lpLoutInputEmail = new RelativeLayout.LayoutParams(dialogWidth, heightItem);
			lpLoutInputEmail.addRule(RelativeLayout.CENTER_IN_PARENT);
			lpLoutInputEmail.setMargins(0, 0, 0, 0);
			loutInputEmail.setPadding(paddingLayout, 0, paddingLayout, 0);
			loutInputEmail.setLayoutParams(lpLoutInputEmail);
			inputEmail.addView(loutInputEmail);

			/** Icon input username */
			Bitmap ic_input = null;
			InputStream is_input = this.getClass().getResourceAsStream("/icons/gss_ic_user.png");
			ic_input = CommonUtilities.decodeStream(is_input);
			if (ic_input == null) {
				ic_input = CommonUtilities.decodeAsset(getContext(), "gss_ic_user.png");
			}
			if (ic_input == null) {
				ic_input = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.gss_ic_user);
			}

			ImageView icon_input = new ImageView(mContext);
			// Id 2 is the anchor for the RIGHT_OF rule on the text field, which places the field
			// just after the icon.
			icon_input.setId(2);
			LayoutParams lpIconInputRe = new LayoutParams((heightItem / 3), (heightItem / 3));
			lpIconInputRe.addRule(RelativeLayout.CENTER_VERTICAL);
			lpIconInputRe.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpIconInputRe.setMargins(0, 0, 0, 0);
			icon_input.setPadding(0, 0, 0, 0);
			icon_input.setLayoutParams(lpIconInputRe);
			icon_input.setImageBitmap(ic_input);
			loutInputEmail.addView(icon_input);
			/** End - Icon input username */

			/* Edit text input username */
			edt_username = new EditText(mContext);
			// The field is 10 px shorter than its row, which leaves room above the 1dp underline
			// at the bottom.
			LayoutParams lpedtInputEmail = new LayoutParams(LayoutParams.MATCH_PARENT, heightItem - 10);
			lpedtInputEmail.addRule(RelativeLayout.CENTER_VERTICAL);
			lpedtInputEmail.addRule(RelativeLayout.RIGHT_OF, icon_input.getId());
			lpedtInputEmail.setMargins(0, 0, 0, 0);
			edt_username.setLayoutParams(lpedtInputEmail);
			edt_username.setPadding(paddingLayout / 3, 0, 0, 0);
			edt_username.setHint((GosuSDKUtils.checkLanguage()) ? "ID" : "Tài khoản");
			edt_username.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
			edt_username.setSingleLine(true);
			edt_username.setBackgroundColor(Color.TRANSPARENT);
			edt_username.setTextColor(Color.BLACK);
			// NO_EXTRACT_UI stops the keyboard from opening a full-screen editor in landscape. No
			// editor-action listener is set, so Done does not submit.
			edt_username.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
			loutInputEmail.addView(edt_username);
			/* End - Edit text input username */

			View inputLine = new View(mContext);
			RelativeLayout.LayoutParams lpInputLineRe = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					(int) CommonUtilities.convertDpToPixel(1f, mContext));
			// A 1dp line pinned to the bottom of the row serves as the field's underline in place
			// of the transparent background.
			lpInputLineRe.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			inputLine.setLayoutParams(lpInputLineRe);
			inputLine.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_black));
			loutInputEmail.addView(inputLine);
			/* End - Edit text username */

			/** Button send */
			RelativeLayout buttonSend = new RelativeLayout(mContext);
			LayoutParams parentbuttonSend = new LayoutParams(dialogWidth, heightItem*2);
			buttonSend.setLayoutParams(parentbuttonSend);
			content.addView(buttonSend);

			// The button is half the padded width less 6 px. For example, 660 px wide with 30dp at
			// density 2 (60 px) gives (660-120)/2-6 = 264.
			int widthButton = (dialogWidth - (paddingLayout * 2)) / 2 - 6;
			GradientDrawable borderButtonSend = new GradientDrawable();
			borderButtonSend.setShape(GradientDrawable.RECTANGLE);
			// A corner radius of half the button height rounds both ends into a pill.
			borderButtonSend.setCornerRadius(heightItem / 2);
			borderButtonSend.setColor(Color.parseColor(GosuSDKConstant.color_black));

			Button btn_send = new Button(mContext);
			// Id 2 sends clicks to the submit branch of onClick.
			btn_send.setId(2);
			LayoutParams lpButtonSend = new LayoutParams(widthButton, heightItem);
			lpButtonSend.addRule(RelativeLayout.CENTER_IN_PARENT);
			lpButtonSend.setMargins(0, 0, 0, 0);
			btn_send.setPadding(0, 0, 0, 0);
			btn_send.setLayoutParams(lpButtonSend);
			btn_send.setBackgroundDrawable(CommonUtilities.makeDrawableSelector(borderButtonSend, borderButtonSend));
			btn_send.setText((GosuSDKUtils.checkLanguage()) ? "Submit" : "Gửi");
			// Clearing the transformation method stops Button from showing its label in capitals.
			btn_send.setTransformationMethod(null);
			btn_send.setTextSize(17);
			btn_send.setTypeface(null, Typeface.NORMAL);
			btn_send.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
			btn_send.setSelected(true);
			btn_send.setOnClickListener(this);
			buttonSend.addView(btn_send);
			/* End - Button send */
		} catch (IOException e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 1:
			// The login dialog is shown before this one is dismissed, and it receives the same
			// listener.
			DialogLoginID loginID = new DialogLoginID(mContext, mListener);
			loginID.show();
			dismiss();
			break;
		case 2:
			// The empty check runs on the trimmed text, as callCheckEmail() sends it.
			if (edt_username.getText().toString().trim().equals("")) {
				edt_username.setError((GosuSDKUtils.checkLanguage()) ? "Please enter your ID."
						: "Vui lòng nhập tài khoản");
			} else {
				callCheckEmail();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the trimmed ID with request id 0 and reacts through the delegate. Every outcome either
	 * hides the loading dialog it showed or replaces this dialog.
	 */
	private void callCheckEmail() {
		final String username = edt_username.getText().toString().trim();
		AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
			@Override
			public void onStart(int requestId) {
				// The loading dialog is shown here and hidden at the start of both onSuccess and
				// onFailure.
				Gosu.mGosu.showLoadingDialog(mContext, true);
			}

			@Override
			public void onSuccess(int requestId, String result) {
				Gosu.mGosu.showLoadingDialog(mContext, false);
				try {
					JSONObject jsonObject = new JSONObject(result);
					// The code field is read as a string and then parsed to an int. Only 1 counts
					// as success, and in that case msg carries the email passed on to the recovery
					// dialog.
					int errorCode = Integer.parseInt(jsonObject.getString("code"));
					if (errorCode == 1) {
						String email = jsonObject.getString("msg");
						new DialogRecoveryAcc(1,mContext, username, email, mListener).show();
						dismiss();
					} else {
						String err_msg;
						if (GosuSDKUtils.checkLanguage()) {
							err_msg = "Your account is not registered with email or something wrong."
									+ " (error_code: " + errorCode + ")";
							Gosu.mGosu.showConfirmDialog("Fail!", err_msg);
						} else {
							err_msg = "Tài khoản chưa đăng ký email để lấy mã OTP hoặc email không đúng."
									+ " (error_code: " + errorCode + ")";
							Gosu.mGosu.showConfirmDialog("Thông báo!", err_msg);
						}
					}
				} catch (JSONException e) {
					if (GosuSDKUtils.checkLanguage()) {
						Gosu.mGosu.showConfirmDialog("Fail!", "Sorry, your request has failed, please try again.");
					} else {
						Gosu.mGosu.showConfirmDialog("Thông báo!",
								"Yêu cầu không được xử lý, vui lòng thử lại.");
					}
				}
			}

			@Override
			public void onFailure(int requestId, String httpStatus) {
				Gosu.mGosu.showLoadingDialog(mContext, false);
				String err_msg;
				if (GosuSDKUtils.checkLanguage()) {
					err_msg = "Sorry, your request has failed, please try again. (error_code: -3)";
					Gosu.mGosu.showConfirmDialog("Error!", err_msg);
				} else {
					err_msg = "Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -3)";
					Gosu.mGosu.showConfirmDialog("Lỗi!", err_msg);
				}

			}
		};

		AsyncTaskEntry asyncTaskEntry = new AsyncTaskEntry(delegate);
		asyncTaskEntry.executePost(0, GosuSDKConstant.API_GOSU_SEND_OTP, GosuSDKUtils.getOTPParam(username));
	}

	// hide keyboard when touching outside the focused input
	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		// Focus is captured before the touch is dispatched, so the check uses the view that was
		// focused when the touch arrived.
		View view = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(motionEvent);
		if (view instanceof EditText) {
			// The raw screen point is converted into the field's parent coordinates. rawX minus
			// the field's screen x gives the offset inside the field, and adding getLeft shifts it
			// into the parent. For example, a field with left 40 at screen x 100, touched at rawX
			// 90, gives 90+40-100 = 30, which is less than 40 and so outside.
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			float x = motionEvent.getRawX() + w.getLeft() - scrcoords[0];
			float y = motionEvent.getRawY() + w.getTop() - scrcoords[1];
			// The keyboard is hidden only when the finger lifts outside the field's bounds.
			if (motionEvent.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
				InputMethodManager inputMethodManager = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			}
		}
		// The result of the normal dispatch is returned unchanged, so views still get their
		// touches as usual.
		return ret;
	}
}
