/*
 * Shows a dialog, built entirely in code, that asks for a phone number and submits it to request a
 * verification code. The constructor sizes the dialog with SwitchScreen, builds the view tree with
 * createDialog and installs mDialog as the content view. SwitchScreen must run before
 * createDialog, because every view size is derived from dialogWidth and dialogHeight. Both
 * clickable views report to onClick, which tells them apart by view id: 1 navigates back to a
 * dialog chosen by statusBack, and 2 sends the number through OtherService and reacts to the
 * response code.
 */
package com.dalrolia.sdk;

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
import android.os.Build;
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
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;
import com.dalrolia.sdk.utils.OtherService.OnRequestListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogGetCode extends Dialog implements View.OnClickListener{
	private Context mContext;
	private int dialogWidth, dialogHeight;
	private LinearLayout mDialog;
	private EditText edt_phonenumber;
	/**
	 * Selects the back target: 0 opens DialogProfile and 1 opens DialogSecurity, while any other
	 * value only closes this dialog. It also decides the third argument passed to
	 * DialogActiveAccount, which is true unless the value is 2.
	 */
	private int statusBack;
	/**
	 * Passed unchanged to whichever dialog is opened next, so the chain of dialogs shares one
	 * listener.
	 */
	private OnLoginListener mListener;
	public DialogGetCode(int status, Context context, OnLoginListener listener) {
        super(context);
        mContext = context;
        mListener = listener;
        statusBack = status;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable background = new ColorDrawable(Color.WHITE);
        // An alpha of 0 makes the window background invisible, so only the rounded gradient of
        // mDialog shows.
        background.setAlpha(0);
        getWindow().setBackgroundDrawable(background);
        SwitchScreen(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);
        createDialog();
        setContentView(mDialog);
        setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)
                        && (event.getAction() == KeyEvent.ACTION_UP)) {

                    return true;
                }
                return false;
            }

        });
        setCanceledOnTouchOutside(false);
    }
	/**
	 * Hides the soft keyboard when a touch ends outside the EditText that had focus. The event is
	 * dispatched first, so normal handling still happens and its result is returned unchanged.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {

		View view = getCurrentFocus();

		boolean ret = super.dispatchTouchEvent(event);

		if (view instanceof EditText) {

			View w = getCurrentFocus();

			int scrcoords[] = new int[2];

			w.getLocationOnScreen(scrcoords);

			// Converts the raw screen touch into the coordinates of the view's parent. For
			// example, a view with left 40 sitting at screen x 100, touched at raw x 130, gives x
			// = 130 + 40 - 100 = 70, which is then compared against left and right.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];

			float y = event.getRawY() + w.getTop() - scrcoords[1];



			if (event.getAction() == MotionEvent.ACTION_UP

					&& (x < w.getLeft() || x >= w.getRight() 

					|| y < w.getTop() || y > w.getBottom()) ) {



					InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

					imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);

			}

		}

		return ret;
	}
	/**
	 * Sizes the dialog in pixels. Tablets get half the shorter side plus 60dp; phones get the
	 * width less 60 in portrait or the height less 80 in landscape. For example, a 720 by 1280
	 * phone gives a width of 660 and a height of 660*2/3 = 440.
	 */
	public void SwitchScreen(int width, int height){
		if(GosuSDKUtils.isTablet(mContext)){
			dialogWidth = Math.min(width, height)/2 + (int)CommonUtilities.convertDpToPixel(60, mContext);
		}else{
			if(width < height){
	        	dialogWidth = width - 60;
	        }else{
	        	dialogWidth = height - 80;
	        }
		}
    	dialogHeight = dialogWidth*2/3;
	}
	/**
	 * Builds the view tree in three stacked blocks: a title row, a phone block two rows high and a
	 * button block two rows high, where a row is dialogHeight/5. With a height of 440 that gives
	 * 88 + 176 + 176 = 440, so the blocks fill the dialog exactly.
	 */
	public void createDialog(){
		int apiLevel = Build.VERSION.SDK_INT;
    	mDialog = new LinearLayout(mContext);
    	GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setShape(GradientDrawable.RECTANGLE);
		gradientDrawable.setStroke(1, Color.parseColor(GosuSDKConstant.color_border));
		gradientDrawable.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
		gradientDrawable.setColor(Color.parseColor(GosuSDKConstant.color_bg));
		mDialog.setOrientation(LinearLayout.VERTICAL);
		mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams dialogParams = new LinearLayout.LayoutParams(dialogWidth,dialogHeight);
		mDialog.setLayoutParams(dialogParams);
		// setBackground exists only from API 16 (Jelly Bean), so older devices fall back to
		// setBackgroundDrawable.
		if (apiLevel < Build.VERSION_CODES.JELLY_BEAN) {
            mDialog.setBackgroundDrawable(gradientDrawable);
        } else {
            mDialog.setBackground(gradientDrawable);
        }
		// An IOException thrown anywhere in this block ends building at that point, and mDialog
		// keeps only the views added so far.
		try{
			LinearLayout linearLayout = new LinearLayout(mContext);
    		LinearLayout.LayoutParams LLlayoutParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
    		LLlayoutParams.setMargins(0, 0, 0, 0);
    		linearLayout.setLayoutParams(LLlayoutParams);
    		linearLayout.setOrientation(LinearLayout.VERTICAL);
    		linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    		mDialog.addView(linearLayout);
    		
    		int viewHeight = dialogHeight/5;
            int padding =  (int)CommonUtilities.convertDpToPixel(30, mContext);
            // Used as the margin on all four sides of the back image.
            int margintop = viewHeight/3;
            
            //-- TITLE --//
    		RelativeLayout RLTop = new RelativeLayout(mContext);
    		RelativeLayout.LayoutParams RLTopLayoutParams = new RelativeLayout.LayoutParams(dialogWidth, viewHeight);
    		RLTopLayoutParams.setMargins(0, 0, 0, 0);
    		RLTop.setLayoutParams(RLTopLayoutParams);
    		linearLayout.addView(RLTop);
            
    		TextView title = new TextView(mContext);
    		RelativeLayout.LayoutParams title_params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            title_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            title.setLayoutParams(title_params);
            // When checkLanguage returns true the English text is used, otherwise the Vietnamese
            // text; every user-visible string below follows the same switch.
            title.setText(GosuSDKUtils.checkLanguage()?"Active ID":"Bảo Vệ Tài Khoản");
            title.setTextSize(19);
            title.setTypeface(null,Typeface.NORMAL);
            title.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            RLTop.addView(title);
            // Each icon is looked up first as a classpath resource, then as an asset, then as a
            // drawable resource. A later source is tried only when the earlier one returned null.
            Bitmap backBitmap = CommonUtilities.decodeStream(getClass().getResourceAsStream("/icons/gss_btn_back_normal.png")); 
            if(backBitmap == null){
            	backBitmap = CommonUtilities.decodeAsset(getContext(), "gss_btn_back_normal.png");
            }
            if(backBitmap == null){
            	backBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_btn_back_normal);
            }
            ImageView btnBack = new ImageView(mContext);
            // Id 1 is the value onClick matches to run the back navigation.
            btnBack.setId(1);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(viewHeight, viewHeight);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.setMargins(margintop, margintop, margintop, margintop);
			btnBack.setScaleType(ImageView.ScaleType.CENTER);
			btnBack.setAdjustViewBounds(true);
			btnBack.setLayoutParams(params);
			// Both selector states are given the same bitmap.
			btnBack.setImageDrawable(CommonUtilities.makeDrawableSelector(GosuSDKUtils.toDrawable(mContext, backBitmap), GosuSDKUtils.toDrawable(mContext, backBitmap)));
			btnBack.setBackgroundColor(Color.TRANSPARENT);
			btnBack.setOnClickListener(this);
			RLTop.addView(btnBack);
			
			
			RelativeLayout phone_container = new RelativeLayout(mContext);
			// The phone block is two rows tall, and its inner row is aligned to the bottom, so the
			// input field sits in the lower half with empty space above it.
			phone_container.setLayoutParams(new RelativeLayout.LayoutParams(dialogWidth, viewHeight*2));
			linearLayout.addView(phone_container);
			
			
			//-- PHONE NUMBER --//
			RelativeLayout RLPhoneNumber = new RelativeLayout(mContext);
			// This row shares id 1 with the back image, but it has no click listener, so onClick
			// never receives it.
			RLPhoneNumber.setId(1);
			RelativeLayout.LayoutParams RLPhoneNumber_par = new RelativeLayout.LayoutParams(dialogWidth, viewHeight);
			RLPhoneNumber_par.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		RLPhoneNumber_par.setMargins(0, 0, 0, 0);
    		RLPhoneNumber.setPadding(padding, 0, padding, 0);
    		RLPhoneNumber.setLayoutParams(RLPhoneNumber_par);
    		phone_container.addView(RLPhoneNumber);	
    		
    		Bitmap phone_icon = CommonUtilities.decodeStream(getClass().getResourceAsStream("/icons/gss_ic_phone.png")); 
            if(phone_icon == null){
            	phone_icon = CommonUtilities.decodeAsset(getContext(), "gss_ic_phone.png");
            }
            if(phone_icon == null){
            	phone_icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_phone);
            }
            ImageView iv_phone = new ImageView(mContext);
            iv_phone.setId(2);
            // The phone icon is a square one third of a row high, centred vertically at the left
            // edge.
            RelativeLayout.LayoutParams iv_phone_params = new RelativeLayout.LayoutParams(viewHeight/3, viewHeight/3);
            iv_phone_params.addRule(RelativeLayout.CENTER_VERTICAL);
            iv_phone_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            iv_phone_params.setMargins(0, 0, 0, 0);
            iv_phone.setPadding(0,0, 0, 0);
            iv_phone.setLayoutParams(iv_phone_params);
            iv_phone.setImageBitmap(phone_icon);
            RLPhoneNumber.addView(iv_phone);
            
            edt_phonenumber = new EditText(mContext);
            // A height of one row less 10 pixels keeps the centred field clear of the 1-pixel
            // underline at the bottom of the row.
            RelativeLayout.LayoutParams edt_phonenumber_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, viewHeight-10);
            edt_phonenumber_params.addRule(RelativeLayout.CENTER_VERTICAL);
            // RIGHT_OF resolves against sibling id 2 inside RLPhoneNumber; the submit button also
            // uses id 2 but sits in a different parent, so the rule still finds the phone icon.
            edt_phonenumber_params.addRule(RelativeLayout.RIGHT_OF, iv_phone.getId());
            edt_phonenumber_params.setMargins(0, 0, 0, 0);
            edt_phonenumber.setLayoutParams(edt_phonenumber_params);
            edt_phonenumber.setPadding(padding/3, 0, 0, 0);
            edt_phonenumber.setHint(GosuSDKUtils.checkLanguage()?"Phonenumber":"Số điện thoại");
            edt_phonenumber.setHintTextColor(Color.parseColor(GosuSDKConstant.color_black));
            edt_phonenumber.setSingleLine(true);
            edt_phonenumber.setBackgroundColor(Color.TRANSPARENT);
            edt_phonenumber.setTextColor(Color.parseColor(GosuSDKConstant.color_black));
            // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from switching to full-screen editing in
            // landscape, so the dialog stays visible while typing.
            edt_phonenumber.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            RLPhoneNumber.addView(edt_phonenumber);
            
            
            View line = new View(mContext);
            RelativeLayout.LayoutParams line_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            line_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            line.setLayoutParams(line_params);
            line.setBackgroundColor(Color.parseColor(GosuSDKConstant.color_black));
            RLPhoneNumber.addView(line);
			
    		RelativeLayout button_container = new RelativeLayout(mContext);
			button_container.setLayoutParams(new RelativeLayout.LayoutParams(dialogWidth, viewHeight*2));
			linearLayout.addView(button_container);
			
			
			
			//-- SUBMIT BUTTON --//
    		int button_width = (dialogWidth - padding*2)/2 - 6;
    		GradientDrawable btnBorder = new GradientDrawable();
            btnBorder.setShape(GradientDrawable.RECTANGLE);
    		// A corner radius of half the button height rounds both ends fully into a pill shape.
    		btnBorder.setCornerRadius(viewHeight/2);
    		btnBorder.setColor(Color.parseColor(GosuSDKConstant.color_black));
    		
            Button mButton = new Button(mContext);
            // Id 2 is the value onClick matches to submit the number. It does not clash with the
            // phone icon's id 2, because the two views have different parents.
            mButton.setId(2);
            RelativeLayout.LayoutParams button_params = new RelativeLayout.LayoutParams(button_width, viewHeight);
            button_params.addRule(RelativeLayout.CENTER_IN_PARENT);
            button_params.setMargins(0, 0, 0, 0);
            mButton.setPadding(0,0,0,0);
            mButton.setLayoutParams(button_params);
            
            // setBackgroundDrawable is used here on every API level, unlike the version check for
            // the dialog background.
            mButton.setBackgroundDrawable(CommonUtilities.makeDrawableSelector(btnBorder,btnBorder));
            mButton.setText(GosuSDKUtils.checkLanguage()?"Submit":"Gửi");
            mButton.setTextSize(15);
            mButton.setTypeface(null,Typeface.NORMAL);
            mButton.setTextColor(Color.parseColor(GosuSDKConstant.color_white));
            mButton.setSelected(true);
            mButton.setOnClickListener(this);
            button_container.addView(mButton);
            
		}
		catch(IOException e){}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 1:
			// Any statusBack other than 0 or 1 opens no dialog, and this dialog is simply closed.
			if(statusBack == 0){
				new DialogProfile(mContext,mListener).show();
			}else if(statusBack == 1){
				new DialogSecurity(mContext,mListener).show();
			}
			dismiss();
			break;
		case 2:
			// An empty or blank number is rejected without a request.
			if(edt_phonenumber.getText().toString().trim().equals("")){
				edt_phonenumber.setError(GosuSDKUtils.checkLanguage()?"Please enter your phonenumber":"Vui lòng nhập số điện thoại");
			}else{
				// The trimmed number is stored in a static field, so code outside this dialog can
				// read it after the dialog is dismissed.
				GosuSDKConstant.phonenumber = edt_phonenumber.getText().toString().trim();
				 new OtherService(mContext).SendPhoneNumber(GosuSDKConstant.phonenumber, new OnRequestListener() {
					
					@Override
					public void onRequestSuccessful(String data) {
						Gosu.mGosu.showLoadingDialog(mContext, false);
						try {
							JSONObject object = new JSONObject(data);
							
							// getString throws JSONException when "code" is missing, and that case
							// is handled by the catch below along with malformed JSON.
							String code = object.getString("code");
							// Code "1" moves on to DialogActiveAccount and closes this dialog.
							// Code "-333" also opens DialogActiveAccount but adds a message with
							// the SMS syntax built from username and RECOVERY_NUMBER. Any other
							// code leaves this dialog open so the user can retry.
							if(code.equals("1")){
								new DialogActiveAccount(mContext, mListener,statusBack!=2).show();
								dismiss();
							}else if(code.equals("-333")){
								new DialogActiveAccount(mContext, mListener,statusBack!=2).show();
								if(GosuSDKUtils.checkLanguage()){
									Gosu.mGosu.showConfirmDialog("Fail!", "You have enought times request OPT code, please write SMS by syntax ID "+GosuSDKConstant.username+" send "+GosuSDKConstant.RECOVERY_NUMBER);
								}else{
									Gosu.mGosu.showConfirmDialog("Thông báo!", "Bạn đã gửi yêu cầu mã OTP quá số lần quy định vui lòng soạn tin nhắn theo cú pháp ID "+GosuSDKConstant.username+" gửi "+GosuSDKConstant.RECOVERY_NUMBER);
								}
								dismiss();
							}else{
								if(GosuSDKUtils.checkLanguage()){
									Gosu.mGosu.showConfirmDialog("Fail!", "Request has failed, please try again.");
								}else{
									Gosu.mGosu.showConfirmDialog("Thông báo!","Yêu cầu không được xử lý, vui lòng thử lại.");
								}
							}
						}catch (JSONException e) {
							// The error_code -1 suffix marks a response that could not be parsed.
							Gosu.mGosu.showLoadingDialog(mContext, false);
							if(GosuSDKUtils.checkLanguage()){
								Gosu.mGosu.showConfirmDialog("Fail!", "Request has failed, please try again. (error_code: -1)");
							}else{
								Gosu.mGosu.showConfirmDialog("Thông báo!","Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -1)");
							}
							e.printStackTrace();
						}
					}
					
					@Override
					public void onRequestFailed() {
						// The error_code -3 suffix marks a request that failed outright, as
						// distinct from the parse failure above.
						Gosu.mGosu.showLoadingDialog(mContext, false);
						if(GosuSDKUtils.checkLanguage()){
							Gosu.mGosu.showConfirmDialog("Fail!", "Request has failed, please try again. (error_code: -3)");
						}else{
							Gosu.mGosu.showConfirmDialog("Thông báo!","Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -3)");
						}
					}
				}); 
				Gosu.mGosu.showLoadingDialog(mContext, true);
			}
			break;
		default:
			break;
		}
	}
}
