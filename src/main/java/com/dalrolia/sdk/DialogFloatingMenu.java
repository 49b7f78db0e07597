/*
 * Builds a full-screen floating menu dialog entirely in code. A translucent overlay closes the
 * dialog when tapped and holds a white panel with a header, a grid of four menu tiles, and a
 * bottom bind-account strip that is visible only for guests. Two hidden panels sit over the grid
 * inside that white panel: a web panel for the event and giftcode pages, and an account panel with
 * the name, phone status and a masked password. Grid taps and view clicks are routed through
 * onItemClick by position and through onClick by view id, so those positions and ids also act as
 * dispatch keys. Account actions read and write shared static fields on GosuSDKConstant, such as
 * username, SmsStatus and phonenumber, and every close path in the class goes through closeDialog.
 */
package com.dalrolia.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.dalrolia.sdk.DialogLoginID.OnLoginListener;
import com.dalrolia.sdk.FloatingView.FloatingCallbackListener;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.object.FloatingItemObj;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.GridAdapter;
import com.dalrolia.sdk.utils.MyWebView;
import com.dalrolia.sdk.utils.OtherService;
import com.dalrolia.sdk.utils.OtherService.OnRequestListener;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class is its own click and item-click listener, so a single onClick switch on view id serves
 * every button and a single onItemClick switch on position serves every grid tile.
 */
public class DialogFloatingMenu extends Dialog implements OnClickListener, OnItemClickListener {
	/**
	 * The context handed to the constructor. It backs every view built here, and showAlert casts
	 * it to Activity.
	 */
	private Context mContext;
	/**
	 * Root overlay that fills the window and becomes the dialog's content view. A tap on it,
	 * outside the white panel, closes the menu.
	 */
	private RelativeLayout mDialog;
	/**
	 * Passed unchanged to the DialogGetCode, DialogLinkID and DialogRecoveryAcc dialogs that this
	 * menu opens.
	 */
	private OnLoginListener mListener = null;
	/**
	 * Notified by closeDialog and then set to null, so onFloatingComeback fires at most once per
	 * instance.
	 */
	private FloatingCallbackListener floatingCallback = null;
	private RelativeLayout mHeaderLayout = null;
	private TextView mLblName = null;
	private ImageView mAppIcon = null;
	/**
	 * The grid fills the space between the header line and the bind-account strip. Its tiles come
	 * from arrItems through mGridAdapter.
	 */
	private GridView mGridView = null;
	private GridAdapter mGridAdapter = null;

	private LinearLayout mLayoutLinkAcc = null;
	private LinearLayout mButtonLinkAcc = null;

	/**
	 * Web panel that stays GONE until the event or giftcode tile is tapped. The back button (id
	 * 10) hides it again.
	 */
	private RelativeLayout mLayoutWebDetail = null;
	private MyWebView mWebview = null;
	/**
	 * Bottom back bar of the web panel. The scroll callback on the WebView hides and shows it.
	 */
	private LinearLayout mLayoutBackHome = null;
	private LinearLayout mButtonBackHome = null;

	// tai khoan
	private LinearLayout mLayoutTKDetail = null;
	/**
	 * Phone action button in the account panel. checkStatusSMS shows it only when SmsStatus is 0.
	 */
	private ImageView btnActivePhone = null;
	private ImageView btnEditPass = null;
	/**
	 * Starts empty and is filled asynchronously by checkStatusSMS once the SMS status reply
	 * arrives.
	 */
	private TextView txtPhoneContent = null;
	private TextView txtPassContent = null;

	/**
	 * Each tile's index in this list is the position that onItemClick switches on, so reordering
	 * the adds changes what each tile does.
	 */
	private ArrayList<FloatingItemObj> arrItems = null;
	/**
	 * Set by SwitchScreen before initDialog runs. Every width-dependent layout parameter is
	 * computed from these values.
	 */
	private int dialogWidth;
	private int dialogHeight;

	/**
	 * Order matters here. requestWindowFeature must come before initDialog calls setContentView,
	 * and SwitchScreen must come before initDialog because the panel, header, lines and grid
	 * column width are all sized from dialogWidth and dialogHeight.
	 */
	public DialogFloatingMenu(Context mContext, FloatingCallbackListener callback, OnLoginListener listener) {
		super(mContext);

		this.mContext = mContext;
		this.mListener = listener;
		this.floatingCallback = callback;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		SwitchScreen(GosuSDKConstant.sizeWight, GosuSDKConstant.sizeHeight);
		initDialog();
		// The window is stretched to the whole screen so the overlay can catch taps anywhere
		// outside the panel.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		WindowManager.LayoutParams mParams = getWindow().getAttributes();
		// A dim amount of zero removes the system dimming, so the only shade behind the panel is
		// the overlay colour.
		mParams.dimAmount = 0.0f;
		getWindow().setAttributes(mParams);
		// Back presses and outside touches do not dismiss the dialog. Closing happens only through
		// the overlay tap, the close icon or the flows that call closeDialog.
		setCancelable(false);
	}

	/**
	 * Portrait input, where width is less than height, gives the full width minus 50 dp converted
	 * by pxFromDp. Other input gives half the width. For example, 1080 by 1920 gives 1080 minus
	 * that margin, while 1920 by 1080 and a square 1000 by 1000 give 960 and 500. The height is
	 * kept as given. Calling this after construction only updates the fields: views that are
	 * already built keep their old sizes.
	 */
	public void SwitchScreen(int dialogWidth, int dialogHeight) {
		if (dialogWidth < dialogHeight) {
			this.dialogWidth = dialogWidth - GosuSDKUtils.pxFromDp(mContext, 50);
		} else {
			this.dialogWidth = dialogWidth / 2;
		}
		this.dialogHeight = dialogHeight;
	}

	/**
	 * Builds the whole view tree and ends with setContentView. Any exception is printed and
	 * swallowed, and one thrown before setContentView leaves the dialog with no content.
	 */
	private void initDialog() {
		try {
			mDialog = new RelativeLayout(mContext);
			mDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeDialog();
				}
			});
			RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mDialog.setLayoutParams(mParams);
			GradientDrawable backgroundSelector = new GradientDrawable();
			backgroundSelector.setShape(GradientDrawable.RECTANGLE);
			backgroundSelector.setColor(Color.parseColor(GosuSDKConstant.color_overlay));

			// The same drawable is used for both selector states, so pressing the overlay gives no
			// visual change.
			mDialog.setBackground(CommonUtilities.makeDrawableSelector(backgroundSelector, backgroundSelector));

			/** Prepare images */
			Bitmap imgClose = CommonUtilities.decodeStream(this.getClass().getResourceAsStream(
					"/icons/gss_ic_fl_close.png"));
			// Each icon is looked up three ways: first a classpath resource, then an asset, then a
			// packaged drawable; an absent asset decodes to null like an absent classpath icon.
			if (imgClose == null) {
				imgClose = CommonUtilities.decodeAsset(getContext(), "gss_ic_fl_close.png");
			}
			if (imgClose == null) {
				imgClose = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_close);
			}

			Bitmap imgLine = CommonUtilities.decodeStream(this.getClass().getResourceAsStream(
					"/icons/gss_ic_fl_line.png"));
			if (imgLine == null) {
				imgLine = CommonUtilities.decodeAsset(getContext(), "gss_ic_fl_line.png");
			}
			if (imgLine == null) {
				imgLine = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_line);
			}

			Bitmap imgGosu = CommonUtilities.decodeStream(this.getClass().getResourceAsStream(
					"/icons/gss_ic_fl_gosu.png"));
			if (imgGosu == null) {
				imgGosu = CommonUtilities.decodeAsset(getContext(), "gss_ic_fl_gosu.png");
			}
			if (imgGosu == null) {
				imgGosu = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_gosu);
			}

			// menu items
			arrItems = new ArrayList<FloatingItemObj>();
			// add account managerment
			Bitmap imgAcc = CommonUtilities.decodeStream(this.getClass().getResourceAsStream(
					"/icons/gss_ic_fl_setting.png"));
			if (imgAcc == null) {
				imgAcc = CommonUtilities.decodeAsset(getContext(), "gss_ic_fl_setting.png");
			}
			if (imgAcc == null) {
				imgAcc = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_setting);
			}
			// The first argument runs 0 to 3 in list order. When checkLanguage is true the English
			// label is used; otherwise the Vietnamese one is.
			arrItems.add(new FloatingItemObj(0, GosuSDKUtils.checkLanguage() ? "Account" : "Tài khoản", imgAcc,
					imgLine, ""));
			// add event menu
			Bitmap imgEv = CommonUtilities.decodeStream(this.getClass().getResourceAsStream(
					"/icons/gss_ic_fl_new.png"));
			if (imgEv == null) {
				imgEv = CommonUtilities.decodeAsset(getContext(), "gss_ic_fl_new.png");
			}
			if (imgEv == null) {
				imgEv = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_new);
			}
			arrItems.add(new FloatingItemObj(1, GosuSDKUtils.checkLanguage() ? "Event" : "Sự kiện", imgEv, imgLine, ""));
			// add gift menu
			Bitmap imgGift = CommonUtilities.decodeStream(this.getClass().getResourceAsStream(
					"/icons/gss_ic_fl_gift.png"));
			if (imgGift == null) {
				imgGift = CommonUtilities.decodeAsset(getContext(), "gss_ic_fl_gift.png");
			}
			if (imgGift == null) {
				imgGift = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_gift);
			}
			// The Giftcode and Fanpage labels are the same in both languages.
			arrItems.add(new FloatingItemObj(2, "Giftcode", imgGift, imgLine, ""));
			// add fanpage menu
			Bitmap imgFB = CommonUtilities.decodeStream(this.getClass().getResourceAsStream(
					"/icons/gss_ic_fl_fanpage.png"));
			if (imgFB == null) {
				imgFB = CommonUtilities.decodeAsset(getContext(), "gss_ic_fl_fanpage.png");
			}
			if (imgFB == null) {
				imgFB = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_fanpage);
			}
			arrItems.add(new FloatingItemObj(3, "Fanpage", imgFB, imgLine, ""));
			// public icon, loaded but not listed
			Bitmap imgPublic = CommonUtilities.decodeStream(this.getClass().getResourceAsStream(
					"/icons/gss_ic_fl_public.png"));
			if (imgPublic == null) {
				imgPublic = CommonUtilities.decodeAsset(getContext(), "gss_ic_fl_public.png");
			}
			if (imgPublic == null) {
				imgPublic = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_public);
			}
			// video icon, loaded but not listed
			Bitmap imgVideo = CommonUtilities.decodeStream(this.getClass().getResourceAsStream(
					"/icons/gss_ic_fl_video.png"));
			if (imgVideo == null) {
				imgVideo = CommonUtilities.decodeAsset(getContext(), "gss_ic_fl_video.png");
			}
			if (imgVideo == null) {
				imgVideo = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_video);
			}

			// main dialog
			RelativeLayout dialog = new RelativeLayout(mContext);
			// The white panel is dialogWidth by dialogHeight with no positioning rules, so it sits
			// at the top-left of the overlay.
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(dialogWidth, dialogHeight);
			dialog.setLayoutParams(layoutParam);
			dialog.setBackgroundColor(Color.WHITE);
			// Making the panel clickable consumes taps on it, so they do not reach the overlay's
			// close listener behind it.
			dialog.setClickable(true);
			dialog.setFocusable(true);
			mDialog.addView(dialog);

			/* init item size */
			int layoutSize = GosuSDKUtils.pxFromDp(mContext, 40);
			int layoutPadding = GosuSDKUtils.pxFromDp(mContext, 10);

			/** header layout */
			mHeaderLayout = new RelativeLayout(mContext);
			// Ids 1 to 10 are used by RelativeLayout rules and by the onClick switch. Id 4, on
			// topLine, is also referenced by number in initTKDetailLayout.
			mHeaderLayout.setId(1);
			LayoutParams headerParam = new RelativeLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			headerParam.setMargins(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
			headerParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			mHeaderLayout.setLayoutParams(headerParam);
			dialog.addView(mHeaderLayout);

			mAppIcon = new ImageView(mContext);
			mAppIcon.setId(2);
			LayoutParams appIconParams = new RelativeLayout.LayoutParams(layoutSize, layoutSize);
			appIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			appIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mAppIcon.setLayoutParams(appIconParams);
			mAppIcon.setImageDrawable(GosuSDKUtils.getGameIconDrawable(mContext));
			mHeaderLayout.addView(mAppIcon);

			mLblName = new TextView(mContext);
			LayoutParams nameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			nameParams.setMargins(layoutPadding, 0, layoutPadding, 0);
			nameParams.addRule(RelativeLayout.RIGHT_OF, mAppIcon.getId());
			nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mLblName.setLayoutParams(nameParams);
			mLblName.setTextSize(17);
			mLblName.setTypeface(null, Typeface.NORMAL);
			mLblName.setTextColor(Color.parseColor(GosuSDKConstant.color_yellow));
			// For a guest the label is game_id joined with the language-specific play-now suffix;
			// for anyone else it is username. For example, a guest with checkLanguage true sees
			// game_id followed by id_play_now_en.
			String name = GosuSDKUtils.getFlagGuest(mContext) ? GosuSDKConstant.game_id
					+ (GosuSDKUtils.checkLanguage() ? GosuSDKConstant.id_play_now_en
							: GosuSDKConstant.id_play_now_vi) : GosuSDKConstant.username;
			mLblName.setText(name);
			mHeaderLayout.addView(mLblName);

			ImageView imgCloseView = new ImageView(mContext);
			imgCloseView.setId(3);
			LayoutParams closeParams = new RelativeLayout.LayoutParams(layoutSize, layoutSize);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imgCloseView.setLayoutParams(closeParams);
			// A quarter of layoutSize on each side leaves the middle half for the icon. For
			// example, 120 px gives 30 px of padding and a 60 px area, and CENTER draws the bitmap
			// unscaled inside that area.
			imgCloseView.setPadding(layoutSize / 4, layoutSize / 4, layoutSize / 4, layoutSize / 4);
			imgCloseView.setScaleType(ScaleType.CENTER);
			imgCloseView.setImageDrawable(CommonUtilities.makeDrawableSelector(
					GosuSDKUtils.toDrawable(mContext, imgClose), GosuSDKUtils.toDrawable(mContext, imgClose)));
			imgCloseView.setBackgroundColor(Color.TRANSPARENT);
			// Id 3 maps to the close case in onClick.
			imgCloseView.setOnClickListener(this);
			mHeaderLayout.addView(imgCloseView);

			ImageView topLine = new ImageView(mContext);
			topLine.setId(4);
			// The divider is one pixel high, and FIT_XY stretches the line bitmap across the full
			// panel width.
			LayoutParams topLineParams = new RelativeLayout.LayoutParams(dialogWidth, 1);
			topLineParams.addRule(RelativeLayout.BELOW, mHeaderLayout.getId());
			topLine.setLayoutParams(topLineParams);
			topLine.setScaleType(ScaleType.FIT_XY);
			topLine.setImageDrawable(GosuSDKUtils.toDrawable(mContext, imgLine));
			dialog.addView(topLine);

			/** bottom */
			mLayoutLinkAcc = new LinearLayout(mContext);
			// Id 5 is the anchor for the grid's ABOVE rule.
			mLayoutLinkAcc.setId(5);
			LayoutParams layoutLinkAccParam = new RelativeLayout.LayoutParams(dialogWidth,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutLinkAccParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLayoutLinkAcc.setLayoutParams(layoutLinkAccParam);
			mLayoutLinkAcc.setGravity(Gravity.CENTER);
			mLayoutLinkAcc.setOrientation(LinearLayout.VERTICAL);
			mLayoutLinkAcc.setBackgroundColor(Color.WHITE);
			dialog.addView(mLayoutLinkAcc);

			ImageView imgVLineLink = new ImageView(mContext);
			LayoutParams vLineLink = new RelativeLayout.LayoutParams(dialogWidth,
					GosuSDKUtils.pxFromDp(mContext, 1));
			imgVLineLink.setLayoutParams(vLineLink);
			imgVLineLink.setScaleType(ScaleType.FIT_XY);
			imgVLineLink.setPadding(layoutPadding * 2, 0, layoutPadding * 2, 0);
			imgVLineLink.setImageDrawable(GosuSDKUtils.toDrawable(mContext, imgLine));
			mLayoutLinkAcc.addView(imgVLineLink);

			// For non-guests the strip is made INVISIBLE rather than GONE, so it still takes its
			// height and the grid still ends above it.
			if (!GosuSDKUtils.getFlagGuest(mContext)) {
				mLayoutLinkAcc.setVisibility(View.INVISIBLE);
			}

			mButtonLinkAcc = new LinearLayout(mContext);
			// Id 6 makes onClick open DialogLinkID and then close this menu.
			mButtonLinkAcc.setId(6);
			LayoutParams layoutbuttonLinkAccParam = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutbuttonLinkAccParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			layoutbuttonLinkAccParam.setMargins(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
			mButtonLinkAcc.setLayoutParams(layoutbuttonLinkAccParam);
			mButtonLinkAcc.setPadding(layoutPadding * 2, layoutPadding, layoutPadding * 2, layoutPadding);
			mButtonLinkAcc.setGravity(Gravity.CENTER);
			mButtonLinkAcc.setOrientation(LinearLayout.HORIZONTAL);
			mButtonLinkAcc.setOnClickListener(this);
			mLayoutLinkAcc.addView(mButtonLinkAcc);

			ImageView icoImg = new ImageView(mContext);
			RelativeLayout.LayoutParams icoImgParam = new RelativeLayout.LayoutParams(layoutSize / 2, layoutSize / 2);
			icoImg.setLayoutParams(icoImgParam);
			icoImg.setImageBitmap(imgGosu);
			mButtonLinkAcc.addView(icoImg);

			TextView labelLinkAcc = new TextView(mContext);
			labelLinkAcc.setText(GosuSDKUtils.checkLanguage() ? "Bind ID" : "Liên kết tài khoản");
			LayoutParams labelLinkAccParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			labelLinkAcc.setLayoutParams(labelLinkAccParam);
			labelLinkAcc.setTextColor(Color.BLACK);
			labelLinkAcc.setTextSize(17);
			labelLinkAcc.setPadding(layoutPadding, 0, 0, 0);
			mButtonLinkAcc.addView(labelLinkAcc);

			// grid
			mGridView = new GridView(mContext);
			mGridView.setId(8);
			LayoutParams gridParam = new RelativeLayout.LayoutParams(dialogWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			gridParam.addRule(RelativeLayout.BELOW, topLine.getId());
			// BELOW topLine and ABOVE the strip together bound the grid's height, even though it
			// asks for MATCH_PARENT.
			gridParam.addRule(RelativeLayout.ABOVE, mLayoutLinkAcc.getId());
			mGridView.setLayoutParams(gridParam);
			mGridView.setBackgroundColor(Color.WHITE);
			mGridView.setNumColumns(GridView.AUTO_FIT);
			// Three columns are sized after setting aside four paddings. For example, with
			// dialogWidth 960 and padding 30 this gives (960 minus 120) divided by 3, which is
			// 280. AUTO_FIT then fits as many such columns as the width allows, here 3 because 840
			// plus two 30 px gaps is 900 and fits in 960. STRETCH_COLUMN_WIDTH shares out the
			// leftover pixels.
			mGridView.setColumnWidth((dialogWidth - layoutPadding * 4) / 3);
			mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			mGridView.setHorizontalSpacing(layoutPadding);
			mGridView.setVerticalSpacing(layoutPadding);
			mGridView.setGravity(Gravity.CENTER);

			mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);

			mGridView.setOnItemClickListener(this);
			dialog.addView(mGridView);
			mGridAdapter = new GridAdapter(mContext, arrItems);
			mGridView.setAdapter(mGridAdapter);
			mGridAdapter.notifyDataSetChanged();

			// init web detail
			initWebviewLayout(dialog);

			// init thong tin tai khoan
			initTKDetailLayout(dialog);

			// The overlay becomes the content view only after every child is in place.
			this.setContentView(mDialog);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This builds the hidden web panel used for event and giftcode pages. IOException from
	 * reading an asset goes to the caller.
	 */
	private void initWebviewLayout(RelativeLayout parent) throws IOException {
		// Both icons are reloaded here, using the same three-step lookup, rather than being passed
		// in from initDialog.
		Bitmap imgLine = CommonUtilities
				.decodeStream(DialogFloatingMenu.this.getClass().getResourceAsStream("/icons/gss_ic_fl_line.png"));
		if (imgLine == null) {
			imgLine = CommonUtilities.decodeAsset(getContext(), "gss_ic_fl_line.png");
		}
		if (imgLine == null) {
			imgLine = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_line);
		}
		Bitmap imgBack = CommonUtilities.decodeStream(DialogFloatingMenu.this.getClass().getResourceAsStream(
				"/icons/gss_ic_tk_back1.png"));
		if (imgBack == null) {
			imgBack = CommonUtilities.decodeAsset(getContext(), "gss_ic_tk_back1.png");
		}
		if (imgBack == null) {
			imgBack = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_tk_back1);
		}

		/* init item size */
		int layoutSize = GosuSDKUtils.pxFromDp(mContext, 40);
		int layoutPadding = GosuSDKUtils.pxFromDp(mContext, 10);

		// The panel fills the white panel and is clickable, so taps on it do not fall through to
		// the grid underneath.
		mLayoutWebDetail = new RelativeLayout(mContext);
		LayoutParams wvDetailParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mLayoutWebDetail.setLayoutParams(wvDetailParam);
		mLayoutWebDetail.setBackgroundColor(Color.WHITE);
		mLayoutWebDetail.setClickable(true);
		mLayoutWebDetail.setFocusable(true);
		mLayoutWebDetail.setVisibility(View.GONE);
		parent.addView(mLayoutWebDetail);

		/** back home layout */
		mLayoutBackHome = new LinearLayout(mContext);
		// Id 9 is the anchor for the WebView's ABOVE rule.
		mLayoutBackHome.setId(9);
		LayoutParams layoutBackHomeParam = new RelativeLayout.LayoutParams(dialogWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutBackHomeParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutBackHomeParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mLayoutBackHome.setLayoutParams(layoutBackHomeParam);
		mLayoutBackHome.setGravity(Gravity.CENTER);
		mLayoutBackHome.setOrientation(LinearLayout.VERTICAL);
		mLayoutBackHome.setBackgroundColor(Color.WHITE);
		mLayoutWebDetail.addView(mLayoutBackHome);

		ImageView imgVLineBackHome = new ImageView(mContext);
		LayoutParams vLineBackHome = new RelativeLayout.LayoutParams(dialogWidth,
				GosuSDKUtils.pxFromDp(mContext, 1));
		imgVLineBackHome.setLayoutParams(vLineBackHome);
		imgVLineBackHome.setScaleType(ScaleType.FIT_XY);
		imgVLineBackHome.setPadding(layoutPadding * 2, 0, layoutPadding * 2, 0);
		imgVLineBackHome.setImageDrawable(GosuSDKUtils.toDrawable(mContext, imgLine));
		mLayoutBackHome.addView(imgVLineBackHome);

		mButtonBackHome = new LinearLayout(mContext);
		// Id 10 makes onClick clear the WebView and hide this panel.
		mButtonBackHome.setId(10);
		LayoutParams layoutbuttonBackHomeParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutbuttonBackHomeParam.setMargins(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
		mButtonBackHome.setLayoutParams(layoutbuttonBackHomeParam);
		mButtonBackHome.setPadding(layoutPadding * 3, layoutPadding, layoutPadding * 3, layoutPadding);
		mButtonBackHome.setGravity(Gravity.CENTER);
		mButtonBackHome.setOrientation(LinearLayout.HORIZONTAL);
		mButtonBackHome.setOnClickListener(this);
		mLayoutBackHome.addView(mButtonBackHome);

		ImageView icoImg = new ImageView(mContext);
		RelativeLayout.LayoutParams icoImgParam = new RelativeLayout.LayoutParams(layoutSize / 2, layoutSize / 2);
		icoImg.setLayoutParams(icoImgParam);
		icoImg.setImageBitmap(imgBack);
		mButtonBackHome.addView(icoImg);

		TextView labelLinkAcc = new TextView(mContext);
		labelLinkAcc.setText(GosuSDKUtils.checkLanguage() ? "Back" : "Quay lại");
		LayoutParams labelLinkAccParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		labelLinkAcc.setLayoutParams(labelLinkAccParam);
		labelLinkAcc.setTextColor(Color.BLACK);
		labelLinkAcc.setTextSize(17);
		labelLinkAcc.setPadding(layoutPadding, 0, 0, 0);
		mButtonBackHome.addView(labelLinkAcc);

		// webview
		mWebview = new MyWebView(mContext);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		param.addRule(RelativeLayout.ABOVE, mLayoutBackHome.getId());
		mWebview.setLayoutParams(param);
		mWebview.setBackgroundColor(Color.WHITE);

		WebSettings webSettings = mWebview.getSettings();
		// JavaScript is enabled for every page loaded into this WebView, whether the event page or
		// the giftcode page.
		webSettings.setJavaScriptEnabled(true);

		mWebview.setOverScrollMode(View.OVER_SCROLL_NEVER);

		mWebview.setOnScrollChangedCallback(new MyWebView.OnScrollChangedCallback() {
			public void onScroll(int l, int t, int oldl, int oldt) {
				// t and oldt are vertical scroll offsets. Moving from 150 to 200 hides the back
				// bar. A move up, or an equal offset, shows it again.
				if (t > oldt) {// scroll down
					mLayoutBackHome.setVisibility(View.GONE);
				} else {// scroll up
					mLayoutBackHome.setVisibility(View.VISIBLE);
				}
			}
		});

		mLayoutWebDetail.addView(mWebview);
	}

	/**
	 * Builds the account panel as a vertical stack: a name row, a phone row, a password row and a
	 * back image. The phone row is filled asynchronously by checkStatusSMS.
	 */
	@SuppressLint("NewApi")
	private void initTKDetailLayout(RelativeLayout parent) throws IOException {
		Bitmap imgLine = CommonUtilities
				.decodeStream(DialogFloatingMenu.this.getClass().getResourceAsStream("/icons/gss_ic_fl_line.png"));
		if (imgLine == null) {
			imgLine = CommonUtilities.decodeAsset(getContext(), "gss_ic_fl_line.png");
		}
		if (imgLine == null) {
			imgLine = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_fl_line);
		}
		Bitmap imgBack = CommonUtilities.decodeStream(DialogFloatingMenu.this.getClass().getResourceAsStream(
				"/icons/gss_ic_tk_back1.png"));
		if (imgBack == null) {
			imgBack = CommonUtilities.decodeAsset(getContext(), "gss_ic_tk_back1.png");
		}
		if (imgBack == null) {
			imgBack = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_tk_back1);
		}
		Bitmap imgUser = CommonUtilities.decodeStream(DialogFloatingMenu.this.getClass().getResourceAsStream(
				"/icons/gss_ic_tk_user.png"));
		if (imgUser == null) {
			imgUser = CommonUtilities.decodeAsset(getContext(), "gss_ic_tk_user.png");
		}
		if (imgUser == null) {
			imgUser = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_tk_user);
		}
		Bitmap imgPhone = CommonUtilities.decodeStream(DialogFloatingMenu.this.getClass().getResourceAsStream(
				"/icons/gss_ic_tk_phone.png"));
		if (imgPhone == null) {
			imgPhone = CommonUtilities.decodeAsset(getContext(), "gss_ic_tk_phone.png");
		}
		if (imgPhone == null) {
			imgPhone = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_tk_phone);
		}
		Bitmap imgLock = CommonUtilities.decodeStream(DialogFloatingMenu.this.getClass().getResourceAsStream(
				"/icons/gss_ic_tk_lock.png"));
		if (imgLock == null) {
			imgLock = CommonUtilities.decodeAsset(getContext(), "gss_ic_tk_lock.png");
		}
		if (imgLock == null) {
			imgLock = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_tk_lock);
		}
		Bitmap imgEdit = CommonUtilities.decodeStream(DialogFloatingMenu.this.getClass().getResourceAsStream(
				"/icons/gss_ic_tk_edit.png"));
		if (imgEdit == null) {
			imgEdit = CommonUtilities.decodeAsset(getContext(), "gss_ic_tk_edit.png");
		}
		if (imgEdit == null) {
			imgEdit = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_tk_edit);
		}

		/* init item size */
		int layoutSize = GosuSDKUtils.pxFromDp(mContext, 40);
		int layoutPadding = GosuSDKUtils.pxFromDp(mContext, 10);

		// account detail container
		mLayoutTKDetail = new LinearLayout(mContext);
		LayoutParams tkDetailParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 4 is the id of topLine, which initDialog creates in the same parent, so the panel starts
		// just under the header. Renumbering that id would detach this rule.
		tkDetailParam.addRule(RelativeLayout.BELOW, 4);
		mLayoutTKDetail.setLayoutParams(tkDetailParam);
		mLayoutTKDetail.setBackgroundColor(Color.WHITE);
		mLayoutTKDetail.setClickable(true);
		mLayoutTKDetail.setFocusable(true);
		mLayoutTKDetail.setVisibility(View.GONE);
		mLayoutTKDetail.setOrientation(LinearLayout.VERTICAL);
		// Tablets get three times the divider padding and three times the horizontal padding of
		// phones.
		mLayoutTKDetail.setDividerPadding(GosuSDKUtils.isTablet(mContext) ? layoutPadding * 3 : layoutPadding);
		mLayoutTKDetail.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		if (GosuSDKUtils.isTablet(mContext))
			mLayoutTKDetail.setPadding(layoutPadding * 3, layoutPadding, layoutPadding * 3, layoutPadding);
		else
			mLayoutTKDetail.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);

		parent.addView(mLayoutTKDetail);

		/** begin item 1 */
		// parent Layout
		RelativeLayout relativeLayout = new RelativeLayout(mContext);
		// Each row is layoutSize high, with a layoutPadding margin on every side.
		LayoutParams relativeLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutSize);
		relativeLayoutParam.setMargins(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
		relativeLayout.setLayoutParams(relativeLayoutParam);
		relativeLayout.setBackgroundColor(Color.WHITE);
		relativeLayout.setPadding(0, layoutPadding, 0, 0);
		mLayoutTKDetail.addView(relativeLayout);

		// avatar image item 1
		ImageView imgPerson = new ImageView(mContext);
		// Ids 11 to 18 anchor the RIGHT_OF and LEFT_OF rules inside the rows. Ids 15 and 18 are
		// also onClick keys.
		imgPerson.setId(11);
		RelativeLayout.LayoutParams imgPersonParam = new RelativeLayout.LayoutParams(layoutSize / 2, layoutSize / 2);
		imgPersonParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imgPersonParam.addRule(RelativeLayout.CENTER_VERTICAL);
		imgPerson.setLayoutParams(imgPersonParam);
		imgPerson.setImageBitmap(imgUser);
		relativeLayout.addView(imgPerson);

		// label item 1
		TextView lb = new TextView(mContext);
		lb.setId(12);
		lb.setText(GosuSDKUtils.checkLanguage() ? "ID" : "Tài khoản");
		RelativeLayout.LayoutParams lbParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lbParam.addRule(RelativeLayout.RIGHT_OF, imgPerson.getId());
		lbParam.setMargins(layoutPadding, 0, layoutPadding, 0);
		lb.setLayoutParams(lbParam);
		lb.setTextColor(Color.BLACK);
		lb.setTextSize(17);
		relativeLayout.addView(lb);

		// content item 1
		TextView content = new TextView(mContext);
		// Uses the same guest or username rule as the header label.
		String name = GosuSDKUtils.getFlagGuest(mContext) ? GosuSDKConstant.game_id
				+ (GosuSDKUtils.checkLanguage() ? GosuSDKConstant.id_play_now_en
						: GosuSDKConstant.id_play_now_vi) : GosuSDKConstant.username;
		content.setText(name);
		RelativeLayout.LayoutParams contentParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentParam.addRule(RelativeLayout.RIGHT_OF, lb.getId());
		content.setLayoutParams(contentParam);
		content.setTextColor(Color.parseColor(GosuSDKConstant.color_yellow));
		content.setTextSize(17);
		relativeLayout.addView(content);

		// line item 1
		ImageView imgLinePerson = new ImageView(mContext);
		LayoutParams linePersonParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				GosuSDKUtils.pxFromDp(mContext, 1));
		// A one-pixel divider pinned to the bottom of the row.
		linePersonParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgLinePerson.setLayoutParams(linePersonParam);
		imgLinePerson.setScaleType(ScaleType.FIT_XY);
		imgLinePerson.setImageBitmap(imgLine);
		relativeLayout.addView(imgLinePerson);

		/** begin item 2 */
		// parent Layout
		RelativeLayout relativeLayout2 = new RelativeLayout(mContext);
		LayoutParams relative2LayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutSize);
		relative2LayoutParam.setMargins(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
		relativeLayout2.setLayoutParams(relative2LayoutParam);
		relativeLayout2.setBackgroundColor(Color.WHITE);
		relativeLayout2.setPadding(0, 0, 0, 0);
		mLayoutTKDetail.addView(relativeLayout2);

		// phone image item 2
		ImageView imgPhoneView = new ImageView(mContext);
		imgPhoneView.setId(13);
		RelativeLayout.LayoutParams imgPhoneParam = new RelativeLayout.LayoutParams(layoutSize / 2, layoutSize / 2);
		imgPhoneParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imgPhoneParam.addRule(RelativeLayout.CENTER_VERTICAL);
		imgPhoneView.setLayoutParams(imgPhoneParam);
		imgPhoneView.setImageBitmap(imgPhone);
		relativeLayout2.addView(imgPhoneView);

		// label item 2
		TextView lbPhone = new TextView(mContext);
		lbPhone.setId(14);
		lbPhone.setText(GosuSDKUtils.checkLanguage() ? "Phonenumber" : "Số điện thoại");
		RelativeLayout.LayoutParams lbPhoneParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lbPhoneParam.addRule(RelativeLayout.RIGHT_OF, imgPhoneView.getId());
		lbPhoneParam.addRule(RelativeLayout.CENTER_VERTICAL);
		lbPhoneParam.setMargins(layoutPadding, 0, layoutPadding, 0);
		lbPhone.setLayoutParams(lbPhoneParam);
		lbPhone.setTextColor(Color.BLACK);
		lbPhone.setTextSize(17);
		relativeLayout2.addView(lbPhone);

		// action
		btnActivePhone = new ImageView(mContext);
		// Id 15 makes onClick open DialogGetCode, but only while SmsStatus is 0.
		btnActivePhone.setId(15);
		LayoutParams btnEditParam = new RelativeLayout.LayoutParams(layoutSize, layoutSize);
		btnEditParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnEditParam.addRule(RelativeLayout.CENTER_VERTICAL);
		btnActivePhone.setLayoutParams(btnEditParam);
		btnActivePhone.setBackgroundColor(Color.TRANSPARENT);
		btnActivePhone.setImageBitmap(imgEdit);
		btnActivePhone.setScaleType(ScaleType.FIT_XY);
		btnActivePhone.setOnClickListener(this);
		relativeLayout2.addView(btnActivePhone);

		// content
		txtPhoneContent = new TextView(mContext);
		RelativeLayout.LayoutParams phoneLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		phoneLayoutParams.addRule(RelativeLayout.RIGHT_OF, lbPhone.getId());
		// The phone text sits between its label and the action button, so a long value cannot
		// overlap the button.
		phoneLayoutParams.addRule(RelativeLayout.LEFT_OF, btnActivePhone.getId());
		phoneLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		txtPhoneContent.setLayoutParams(phoneLayoutParams);
		txtPhoneContent.setTextSize(17);
		relativeLayout2.addView(txtPhoneContent);

		// Called only after txtPhoneContent and btnActivePhone exist, because its response handler
		// writes to both.
		checkStatusSMS();

		// line item 2
		ImageView imgLinePhone = new ImageView(mContext);
		LayoutParams linePhoneParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				GosuSDKUtils.pxFromDp(mContext, 1));
		linePhoneParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgLinePhone.setLayoutParams(linePhoneParam);
		imgLinePhone.setScaleType(ScaleType.FIT_XY);
		imgLinePhone.setImageBitmap(imgLine);
		relativeLayout2.addView(imgLinePhone);

		// password
		/** begin item 3 */
		// parent Layout
		RelativeLayout relativeLayout3 = new RelativeLayout(mContext);
		LayoutParams relative3LayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutSize);
		relative3LayoutParam.setMargins(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
		relativeLayout3.setLayoutParams(relative3LayoutParam);
		relativeLayout3.setBackgroundColor(Color.WHITE);
		relativeLayout3.setPadding(0, 0, 0, 0);
		mLayoutTKDetail.addView(relativeLayout3);

		// lock image item 3
		ImageView imgLockView = new ImageView(mContext);
		imgLockView.setId(16);
		RelativeLayout.LayoutParams imgLockParam = new RelativeLayout.LayoutParams(layoutSize / 2, layoutSize / 2);
		imgLockParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imgLockParam.addRule(RelativeLayout.CENTER_VERTICAL);
		imgLockView.setLayoutParams(imgLockParam);
		imgLockView.setImageBitmap(imgLock);
		relativeLayout3.addView(imgLockView);

		// label item 3
		TextView lbPass = new TextView(mContext);
		lbPass.setId(17);
		lbPass.setText(GosuSDKUtils.checkLanguage() ? "Password" : "Mật khẩu");
		RelativeLayout.LayoutParams lbPassParam = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lbPassParam.addRule(RelativeLayout.RIGHT_OF, imgLockView.getId());
		lbPassParam.addRule(RelativeLayout.CENTER_VERTICAL);
		lbPassParam.setMargins(layoutPadding, 0, layoutPadding, 0);
		lbPass.setLayoutParams(lbPassParam);
		lbPass.setTextColor(Color.BLACK);
		lbPass.setTextSize(17);
		relativeLayout3.addView(lbPass);

		// action
		btnEditPass = new ImageView(mContext);
		// Id 18 makes onClick start the password-change flow.
		btnEditPass.setId(18);
		LayoutParams btnEditPassParam = new RelativeLayout.LayoutParams(layoutSize, layoutSize);
		btnEditPassParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		btnEditPassParam.addRule(RelativeLayout.CENTER_VERTICAL);
		btnEditPass.setLayoutParams(btnEditPassParam);
		btnEditPass.setBackgroundColor(Color.BLUE);
		btnEditPass.setImageBitmap(imgEdit);
		btnEditPass.setScaleType(ScaleType.FIT_XY);
		btnEditPass.setOnClickListener(this);
		relativeLayout3.addView(btnEditPass);

		// content
		txtPassContent = new TextView(mContext);
		RelativeLayout.LayoutParams passLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		passLayoutParams.addRule(RelativeLayout.RIGHT_OF, lbPass.getId());
		passLayoutParams.addRule(RelativeLayout.LEFT_OF, btnEditPass.getId());
		passLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		txtPassContent.setLayoutParams(passLayoutParams);
		txtPassContent.setTextColor(Color.BLACK);
		// A fixed row of nine mask glyphs that does not depend on the real password.
		txtPassContent.setText("\u25cf\u25cf\u25cf\u25cf\u25cf\u25cf\u25cf\u25cf\u25cf");
		txtPassContent.setTextSize(17);
		relativeLayout3.addView(txtPassContent);

		// line item 3
		ImageView imgLinePass = new ImageView(mContext);
		LayoutParams linePassParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				GosuSDKUtils.pxFromDp(mContext, 1));
		linePassParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgLinePass.setLayoutParams(linePassParam);
		imgLinePass.setScaleType(ScaleType.FIT_XY);
		imgLinePass.setImageBitmap(imgLine);
		relativeLayout3.addView(imgLinePass);

		// BUTTON close
		ImageView imgCloseView = new ImageView(mContext);
		// With id 11, a tap on this back image makes onClick hide the account panel and reveal the
		// grid again.
		imgCloseView.setId(11);
		LayoutParams closeParams = new RelativeLayout.LayoutParams(layoutSize, layoutSize);
		closeParams.setMargins(0, layoutPadding, 0, 0);
		imgCloseView.setLayoutParams(closeParams);
		imgCloseView.setOnClickListener(this);
		imgCloseView.setPadding(layoutPadding, layoutPadding, layoutPadding, layoutPadding);
		imgCloseView.setImageBitmap(imgBack);
		imgCloseView.setBackgroundColor(Color.TRANSPARENT);
		mLayoutTKDetail.addView(imgCloseView);
	}

	/**
	 * The callback is notified and then cleared before dismissing, so repeated calls only dismiss.
	 * Any exception raised here is swallowed silently.
	 */
	public void closeDialog() {
		try {
			if (floatingCallback != null) {
				floatingCallback.onFloatingComeback();
			}
			floatingCallback = null;
			this.dismiss();
		} catch (Exception e) {
		}
	}

	/**
	 * Listen click event
	 */
	@Override
	public void onClick(View v) {
		// Ids were assigned when the views were built, and this switch relies on them. Views whose
		// id is not listed do nothing.
		switch (v.getId()) {
		case 15: {// gui tin nhan
			// The SMS code dialog opens only while SmsStatus, as written by checkStatusSMS, is 0.
			// Otherwise the tap does nothing.
			if (GosuSDKConstant.SmsStatus == 0) {
				new DialogGetCode(2, mContext, mListener).show();
				closeDialog(); // dong dialog nay di
			}
			break;
		}
		case 18: { // thay doi mat khau
			// Guests are refused with a localized notice before any network call is made.
			if (GosuSDKConstant.isGuest) {
				if (GosuSDKUtils.checkLanguage())
					Gosu.mGosu.showConfirmDialog("Warning!", "Can't change password because you're using guest ID");
				else
					Gosu.mGosu.showConfirmDialog("Thông báo!",
							"Yêu cầu không được xử lý, do bạn đang sử dụng tài khoản chơi ngay.");
				return;
			}

			// Usernames ending in this suffix are also refused without a network call, for example
			// an account named abc with this suffix.
			if (GosuSDKConstant.username.endsWith("@facebook.com")) {
				if (GosuSDKUtils.checkLanguage())
					Gosu.mGosu.showConfirmDialog("Warning!", "Can't change password because you're using Facebook ID");
				else
					Gosu.mGosu.showConfirmDialog("Thông báo!",
							"Yêu cầu không được xử lý, do bạn đang sử dụng tài khoản Facebook.");
				return;
			}
			// Reached only after both refusals have been passed.
			callCheckEmail();
			break;
		}
		case 10: {
			// Clearing the cache and history and loading an empty URL before hiding means the next
			// open does not show the previous page.
			mWebview.clearCache(true);
			mWebview.clearHistory();
			mWebview.loadUrl("");
			mLayoutWebDetail.setVisibility(View.GONE);
			break;
		}
		case 11: { // back from account detail
			// Hiding the account panel reveals the grid beneath it again.
			mLayoutTKDetail.setVisibility(View.GONE);
			break;
		}
		case 3: { // close
			closeDialog();
			break;
		}
		case 6: { // link acc
			// The link dialog is shown first and this menu is then closed, which also notifies
			// floatingCallback.
			new DialogLinkID(2, mContext, mListener).show();
			closeDialog(); // dong dialog nay di
			break;
		}
		}
	}

	/**
	 * Posts the current username to API_GOSU_SEND_OTP, with parameters from getOTPParam. On
	 * success the reply decides between opening the recovery dialog and showing an error that
	 * includes the returned code.
	 */
	private void callCheckEmail() {
		String email = GosuSDKConstant.username;

		AsyncTaskEntryDelegate callback = new AsyncTaskEntryDelegate() {

			@Override
			public void onStart(int requestCode) {
				// The loading indicator shown here is hidden first in both onSuccess and
				// onFailure.
				Gosu.mGosu.showLoadingDialog(mContext, true);
			}

			@Override
			public void onSuccess(int requestCode, String result) {
				Gosu.mGosu.showLoadingDialog(mContext, false);
				try {
					JSONObject json = new JSONObject(result);
					int code = Integer.parseInt(json.getString("code"));
					// A reply such as {"code":"1","msg":"..."} opens DialogRecoveryAcc with that
					// msg and closes the menu. A reply with code "0" shows a notice ending in
					// error_code: 0.
					if (code == 1) {
						String msg = json.getString("msg");
						new DialogRecoveryAcc(2, mContext, GosuSDKConstant.username,
								msg, mListener).show();
						closeDialog();
					} else {
						if (GosuSDKUtils.checkLanguage())
							Gosu.mGosu.showConfirmDialog(
									"Fail!",
									"Your account is not registered with email or something wrong (error_code: "
											+ code + ")");
						else
							Gosu.mGosu.showConfirmDialog(
									"Thông báo!",
									"Tài khoản chưa đăng ký email hoặc email không đúng. (error_code: " + code + ")");
					}

				} catch (JSONException e) {
					// A reply that is not valid JSON, or lacks a field, is reported as error_code
					// -1.
					if (GosuSDKUtils.checkLanguage())
						Gosu.mGosu
								.showConfirmDialog("Error!",
										"Sorry, your request has failed, please try again. (error_code: -1)");
					else
						Gosu.mGosu.showConfirmDialog("Lỗi!",
								"Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -1)");
				}
			}

			@Override
			public void onFailure(int requestCode, String errorMessage) {
				// A transport failure is reported as error_code -3, and errorMessage is not shown.
				Gosu.mGosu.showLoadingDialog(mContext, false);
				if (GosuSDKUtils.checkLanguage())
					Gosu.mGosu.showConfirmDialog("Error!",
							"Sorry, your request has failed, please try again. (error_code: -3)");
				else
					Gosu.mGosu.showConfirmDialog("Lỗi!",
							"Yêu cầu không được xử lý, vui lòng thử lại. (error_code: -3)");
			}
		};

		// The request code 0 is passed along, but none of the callbacks look at it.
		new AsyncTaskEntry(callback).executePost(0, GosuSDKConstant.API_GOSU_SEND_OTP,
				GosuSDKUtils.getOTPParam(email));
	}

	/**
	 * Builds a three-button, non-cancelable alert: open the help page, call, or close.
	 */
	private void showAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setIcon(0);
		builder.setCancelable(false);
		builder.setTitle(GosuSDKUtils.checkLanguage() ? "Warning!" : "Thông báo!");
		if (GosuSDKUtils.checkLanguage())
			builder.setMessage("You haven't active ID, please contact to support team \n- Hotline: 19000000\n- Web: http://help.example");

		else
			builder.setMessage("Bạn chưa kích hoạt tài khoản, vui lòng kiên hệ CSKH \n- Hotline: 19000000\n- Web: http://help.example");

		builder.setPositiveButton(GosuSDKUtils.checkLanguage() ? "Open web" : "Mở web",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The cast requires mContext to be an Activity and throws
						// ClassCastException otherwise.
						intent.setData(Uri.parse("http://help.example"));
						((Activity) mContext).startActivity(intent);
					}
				});
		builder.setNegativeButton(GosuSDKUtils.checkLanguage() ? "Call" : "Gọi", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent callIntent;
				Activity mActivity;
				// On API 23 and later CALL_PHONE is checked at runtime and requested with
				// CALL_RQ_CODE when it is missing. The request's result goes to the activity's
				// permission callback.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:19000000"));
					mActivity = ((Activity) mContext);

					if (mActivity.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						mActivity.requestPermissions(new String[] { Manifest.permission.CALL_PHONE },
								GosuSDKConstant.CALL_RQ_CODE);
					}
				} else {
					callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:19000000"));
					mActivity = ((Activity) mContext);
				}
			}
		});
		// A null listener means the neutral button only dismisses the alert.
		builder.setNeutralButton(GosuSDKUtils.checkLanguage() ? "Close" : "Đóng", null);
		builder.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// Positions follow the order of arrItems: account, event, giftcode, fanpage.
			switch (position) {
			case 0: {
				// account
				mLayoutTKDetail.setVisibility(View.VISIBLE);
				break;
			}
			case 1: {
				// event
				mLayoutWebDetail.setVisibility(View.VISIBLE);
				// When eventpage is empty the panel still opens, but nothing new is loaded.
				if (mWebview != null && GosuSDKConstant.eventpage.length() > 0) {
					// Installing a plain WebViewClient keeps link navigation inside this WebView
					// instead of handing it to an external browser.
					mWebview.setWebViewClient(new WebViewClient());
					mWebview.loadUrl(GosuSDKConstant.eventpage);
				}
				break;
			}
			case 2: {
				// giftcode
				mLayoutWebDetail.setVisibility(View.VISIBLE);
				if (mWebview != null && GosuSDKConstant.giftpage.length() > 0) {
					mWebview.setWebViewClient(new WebViewClient());
					mWebview.loadUrl(GosuSDKConstant.giftpage);
				}
				break;
			}
			case 3: {
				// fanpage
				if (GosuSDKConstant.fanpage != null && GosuSDKConstant.fanpage.length() > 0) {
					// The fanpage opens in an external viewer and this menu stays open.
					// FLAG_ACTIVITY_NEW_TASK allows the start when mContext is not an Activity.
					Intent gosuWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(GosuSDKConstant.fanpage));
					gosuWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(gosuWeb);
				}
				break;
			}
			// Positions 4 and 5 only show a placeholder notice.
			case 4: {
				Gosu.mGosu.showConfirmDialog("Warning!", "Coming soon");
				break;
			}
			case 5: {
				Gosu.mGosu.showConfirmDialog("Warning!", "Coming soon");
				break;
			}

			default:
				break;
			}
		} catch (Exception e) {
			// Any failure while handling a tap is printed and ignored, and the menu stays as it
			// was.
			e.printStackTrace();
		}
	}

	// method xu ly hien thi send sms
	private void checkStatusSMS() {
		String username = GosuSDKConstant.username;
		// The service is built with the shared GosuSDKConstant.mContext, not with this dialog's
		// context.
		OtherService service = new OtherService(GosuSDKConstant.mContext);
		service.GetSmsStatus(username, new OnRequestListener() {
			@Override
			public void onRequestSuccessful(String result) {
				try {
					JSONObject results = new JSONObject(result);
					// Stored in the shared static field that onClick case 15 reads. For example,
					// {"SmsStatus":"0"} shows the not-activated text in blue and makes the action
					// button visible.
					GosuSDKConstant.SmsStatus = Integer.parseInt(results.getString("SmsStatus"));
					if (GosuSDKConstant.SmsStatus == 0) {
						txtPhoneContent.setTextColor(Color.BLUE);
						txtPhoneContent.setText(GosuSDKUtils.checkLanguage() ? "No active" : "Chưa kích hoạt");
						btnActivePhone.setVisibility(View.VISIBLE);
					} else {
						GosuSDKConstant.phonenumber = results.getString("PhoneNumber");
						txtPhoneContent.setTextColor(Color.BLACK);
						// Only a number longer than three characters is shown, as six mask glyphs
						// followed by its last three digits. For example, 12345678 shows the
						// glyphs followed by 678. A shorter number leaves the text empty.
						if (GosuSDKConstant.phonenumber.length() > 3) {
							String phone = GosuSDKConstant.phonenumber.substring(GosuSDKConstant.phonenumber.length() - 3);
							txtPhoneContent.setText("\u25cf\u25cf\u25cf\u25cf\u25cf\u25cf" + phone);
						}
						// INVISIBLE keeps the button's space, so the phone text keeps its LEFT_OF
						// bound.
						btnActivePhone.setVisibility(View.INVISIBLE);
					}
				} catch (JSONException e) {
					// A malformed reply is printed. SmsStatus keeps whatever value it held before,
					// and the row may stay empty.
					e.printStackTrace();
				}
			}

			@Override
			public void onRequestFailed() {
			}
		});
	}
}
