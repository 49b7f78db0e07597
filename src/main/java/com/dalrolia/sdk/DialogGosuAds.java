/*
 * Shows a full-screen interstitial ad as a dialog whose whole view tree is built in code: a video
 * view, a cover image, a spinner, and a top bar with a mute toggle, a countdown label and a close
 * button. showDialogReward shows the dialog and, for any ad type other than static, starts the
 * video. The first rendered frame reports a view event, hides the cover and starts a
 * once-per-second countdown, and completion reports a finish event. Server replies to click and
 * finish events carry reward points that are passed to the listener. mVideoView, mMediaPlayer and
 * positionPause are shared by the lifecycle methods, the click handlers and the media callbacks,
 * and closeDialog resets them.
 */
package com.dalrolia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalrolia.sdk.asyntasks.AsyncTaskBitmap;
import com.dalrolia.sdk.asyntasks.AsyncTaskBitmapDelegate;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryAuthorization;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.object.GosuAdsObj;
import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from its own sound, close and cover-image views and routes them by view id.
 */
public class DialogGosuAds extends Dialog implements View.OnClickListener {

	/**
	 * Cast to Activity in onClick, refreshBitmap and the countdown path, so it must be an
	 * Activity.
	 */
	private Context mContext;
	
	/**
	 * May be null; every call site checks it before use.
	 */
	private Gosu.OnGosuAdsListener mOnGosuAdsListener=null;
	
	private RelativeLayout mDialog;

	private ImageView mImgSound = null;
	/**
	 * Cover for video ads and the whole ad for static ones; a click on it reports a click event.
	 */
	private ImageView mBGImage = null;
	private ProgressBar loading = null;
	private VideoView mVideoView = null;
	/**
	 * Set only in onPrepared, so before playback is prepared clickMute changes the icon state but
	 * not the volume.
	 */
	private MediaPlayer mMediaPlayer = null;

	private TextView mlblTime = null;

	/**
	 * Its bmBG field is read once when the view is built and written back by refreshBitmap after a
	 * download.
	 */
	private GosuAdsObj mGosuAdsObjSelected = null;
	/**
	 * Playback position in milliseconds; 0 means there is nothing to resume, and completion and
	 * closeDialog reset it.
	 */
	private int positionPause = 0;

	//For Time
	private final Handler handler = new Handler();
	/**
	 * Drives the countdown; removeCallbacksAndMessages(null) on it is the only way the
	 * self-posting updateTimePlay loop is stopped.
	 */
	AsyncTaskBitmap asynBitmapTask = null;
	
	/**
	 * Static, so one callback is shared by every instance; closeDialog fires it once and then
	 * clears it.
	 */
	public static FloatingView.FloatingCallbackListener floatingCallback;

	public DialogGosuAds(Context context, GosuAdsObj obj, Gosu.OnGosuAdsListener gosuAdsListener) {
		super(context);
		this.mContext = context;
		this.mGosuAdsObjSelected = obj;
		this.mOnGosuAdsListener = gosuAdsListener;
		
		this.positionPause = 0;
		
		// Must run before setContentView in initDialogReward, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.black);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		this.initDialogReward();
		getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// A dim amount of zero leaves whatever is behind the dialog undimmed.
		lp.dimAmount = 0.0f;
		getWindow().setAttributes(lp);
		
		// Not dismissable with the back key
		this.setCancelable(false);
	}

	/**
	 * Any exception is printed and swallowed, so a failure before setContentView leaves the dialog
	 * with no content.
	 */
	private void initDialogReward() {
		int sdkVersion = Build.VERSION.SDK_INT;

		try {
			mDialog = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams rLp_mDialog = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			mDialog.setLayoutParams(rLp_mDialog);
			mDialog.setBackgroundColor(Color.BLACK);

			Bitmap bmSound_Yes = null;
			Bitmap bmSound_No = null;
			Bitmap bmClose = null;

			// Each icon is tried from three sources in order: the classpath inside the library,
			// the app's assets, then the drawable resource. The first non-null bitmap wins.
			InputStream streamBundle = getClass().getResourceAsStream("/icons/gss_close_black.png");
			bmClose = CommonUtilities.decodeStream(streamBundle);
			if (bmClose == null) {
				bmClose = CommonUtilities.decodeAsset(getContext(), "gss_close_black.png");
			}

			if (bmClose == null) {
				bmClose = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_close_black);
			}

			// Sound
			streamBundle = getClass().getResourceAsStream("/icons/gss_sound_yes.png");
			bmSound_Yes = CommonUtilities.decodeStream(streamBundle);
			if (bmSound_Yes == null) {
				bmSound_Yes = CommonUtilities.decodeAsset(getContext(), "gss_sound_yes.png");
			}

			if (bmSound_Yes == null) {
				bmSound_Yes = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_sound_yes);
			}

			streamBundle = getClass().getResourceAsStream("/icons/gss_sound_no.png");
			bmSound_No = CommonUtilities.decodeStream(streamBundle);
			if (bmSound_No == null) {
				bmSound_No = CommonUtilities.decodeAsset(getContext(), "gss_sound_no.png");
			}

			if (bmSound_No == null) {
				bmSound_No = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_sound_no);
			}

			// Add layoutContent in dialog
			RelativeLayout layoutContent = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams rLp_layoutContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutContent.setLayoutParams(rLp_layoutContent);
			layoutContent.setBackgroundColor(Color.BLACK);
			mDialog.addView(layoutContent);
			{
				// Video View
				mVideoView = new VideoView(mContext);
				RelativeLayout.LayoutParams rLp_mVideoView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				rLp_mVideoView.addRule(RelativeLayout.CENTER_IN_PARENT);
				mVideoView.setLayoutParams(rLp_mVideoView);
				layoutContent.addView(mVideoView);

				// Background Image ADS
				this.mBGImage = new ImageView(mContext);
				// The ids 3, 1 and 2 are the cases onClick switches on, so changing one breaks
				// that button's routing.
				this.mBGImage.setId(3);
				RelativeLayout.LayoutParams rLp_mBGImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				rLp_mBGImage.addRule(RelativeLayout.CENTER_IN_PARENT);
				mBGImage.setLayoutParams(rLp_mBGImage);
				mBGImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// A bitmap cached on the ad object is reused; otherwise it is fetched
				// asynchronously with type 0, the only type refreshBitmap applies.
				if (this.mGosuAdsObjSelected.bmBG != null) {
					this.mBGImage.setImageBitmap(mGosuAdsObjSelected.bmBG);
				} else {
					this.loadImage(0, mGosuAdsObjSelected.adsImageLink);
				}
				this.mBGImage.setOnClickListener(this);
				this.mBGImage.setBackgroundColor(Color.TRANSPARENT);
				layoutContent.addView(this.mBGImage);

				// Loading
				this.loading = new ProgressBar(mContext);
				RelativeLayout.LayoutParams rlp_loading = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp_loading.addRule(RelativeLayout.CENTER_IN_PARENT);
				this.loading.setLayoutParams(rlp_loading);
				this.loading.setVisibility(View.VISIBLE);
				layoutContent.addView(this.loading);

				// Size icon
				int dpSpacer = (int) CommonUtilities.convertDpToPixel(15, mContext);
				int dpButton = (int) CommonUtilities.convertDpToPixel(32, mContext);

				// Top bar holding the buttons
				RelativeLayout layoutButton = new RelativeLayout(mContext);
				RelativeLayout.LayoutParams rlp_layoutButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp_layoutButton.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				// The top margin is one and a half spacers, so a 30 px spacer leaves 45 px above
				// the bar.
				rlp_layoutButton.setMargins(dpSpacer, dpSpacer * 3 / 2, dpSpacer, dpSpacer);
				layoutButton.setLayoutParams(rlp_layoutButton);
				layoutButton.setBackgroundColor(Color.TRANSPARENT);
				layoutContent.addView(layoutButton);

				// Sound
				mImgSound = new ImageView(mContext);
				mImgSound.setId(1);
				RelativeLayout.LayoutParams rlp_btnSound = new RelativeLayout.LayoutParams(dpButton, dpButton);
				rlp_btnSound.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rlp_btnSound.addRule(RelativeLayout.CENTER_VERTICAL);
				mImgSound.setLayoutParams(rlp_btnSound);
				mImgSound.setScaleType(ImageView.ScaleType.FIT_XY);
				// clickMute toggles this view's selected state, and the selector drawable switches
				// between the two sound bitmaps with it.
				Drawable drSelector = CommonUtilities.makeDrawableSelector(GosuSDKUtils.toDrawable(mContext, bmSound_Yes), GosuSDKUtils.toDrawable(mContext, bmSound_No));
				mImgSound.setImageDrawable(drSelector);
				mImgSound.setBackgroundColor(Color.TRANSPARENT);
				mImgSound.setOnClickListener(this);
				layoutButton.addView(mImgSound);

				// Remaining time label
				GradientDrawable gd_close_border = new GradientDrawable();
				gd_close_border.setShape(GradientDrawable.RECTANGLE);
				gd_close_border.setStroke(0, Color.parseColor(GosuSDKConstant.color_white));
				// With a 64 px button the label is 60 px tall and its corners have a radius of 29
				// px, giving rounded ends.
				gd_close_border.setCornerRadius((dpButton - 6) / 2);
				gd_close_border.setColor(Color.parseColor(GosuSDKConstant.color_rwclose));

				mlblTime = new TextView(mContext);
				RelativeLayout.LayoutParams rlp_mlblTime = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, dpButton - 4);
				rlp_mlblTime.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rlp_mlblTime.addRule(RelativeLayout.CENTER_VERTICAL);
				mlblTime.setLayoutParams(rlp_mlblTime);
				// The label and the close button share the same right edge, and the button is
				// added later, so it is drawn over the label. The wider right padding keeps the
				// text out from under it.
				mlblTime.setPadding(2 * dpSpacer, 0, 4 * dpSpacer, 0);
				// setBackground exists only from API 16, so older devices use the deprecated
				// setBackgroundDrawable.
				if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
					mlblTime.setBackgroundDrawable(CommonUtilities.makeDrawableSelector(gd_close_border, gd_close_border));
				else
					mlblTime.setBackground(CommonUtilities.makeDrawableSelector(gd_close_border, gd_close_border));
				mlblTime.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				mlblTime.setTextSize(15);
				mlblTime.setTypeface(null, Typeface.NORMAL);
				mlblTime.setTextColor(Color.BLACK);
				// Stays hidden until the first video frame is rendered.
				mlblTime.setVisibility(View.GONE);
				layoutButton.addView(mlblTime);

				// Close
				GradientDrawable gd_close_default = new GradientDrawable();
				gd_close_default.setShape(GradientDrawable.RECTANGLE);
				gd_close_default.setStroke(0, Color.parseColor(GosuSDKConstant.color_white));
				gd_close_default.setCornerRadius(dpButton / 2);
				gd_close_default.setColor(Color.parseColor(GosuSDKConstant.color_rwclose));

				GradientDrawable gd_close_pressed = new GradientDrawable();
				gd_close_pressed.setShape(GradientDrawable.RECTANGLE);
				gd_close_pressed.setStroke(0, Color.parseColor(GosuSDKConstant.color_border));
				gd_close_pressed.setCornerRadius(dpButton / 2);
				gd_close_pressed.setColor(Color.parseColor(GosuSDKConstant.color_orange));

				ImageView imgClose = new ImageView(mContext);
				imgClose.setId(2);
				RelativeLayout.LayoutParams rlp_imgClose = new RelativeLayout.LayoutParams(dpButton, dpButton);
				rlp_imgClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rlp_imgClose.addRule(RelativeLayout.CENTER_VERTICAL);
				imgClose.setLayoutParams(rlp_imgClose);
				imgClose.setPadding(dpSpacer, dpSpacer, dpSpacer, dpSpacer);
				// CENTER draws the icon at its own size rather than scaling it into the space left
				// by the padding.
				imgClose.setScaleType(ImageView.ScaleType.CENTER);
				// Both states use the same bitmap, so only the background changes when the button
				// is pressed.
				imgClose.setImageDrawable(CommonUtilities.makeDrawableSelector(GosuSDKUtils.toDrawable(mContext, bmClose), GosuSDKUtils.toDrawable(mContext, bmClose)));
				if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
					imgClose.setBackgroundDrawable(CommonUtilities.makeDrawableSelector(gd_close_default, gd_close_pressed));
				else
					imgClose.setBackground(CommonUtilities.makeDrawableSelector(gd_close_default, gd_close_pressed));
				imgClose.setOnClickListener(this);
				layoutButton.addView(imgClose);
			}

			setContentView(mDialog);

		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Records the position only while the video is playing; onResume relies on that value.
	 */
	public void onPause() {
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.pause();
			positionPause = mVideoView.getCurrentPosition();
		}
	}

	public void onResume() {
		// Does nothing when positionPause is 0, whether the video was never paused or was reset by
		// completion or closing.
		if (mVideoView != null && positionPause > 0) {
			mVideoView.seekTo(positionPause);
			mVideoView.resume();
		}
	}

	public void showDialogReward() {
		// The dialog is shown before playVideo, so the video view is attached when playback
		// starts. A static ad only shows the image.
		this.show();

		if (!GosuSDKConstant.GosuAdsType_Static.equalsIgnoreCase(mGosuAdsObjSelected.adsType))
			playVideo();
	}

	/**
	 * Steps run in order: the floating callback, the listener, cancelling countdown ticks,
	 * releasing the video, then dismiss. Any exception is swallowed, so a throw in an earlier step
	 * skips dismiss.
	 */
	public void closeDialog() {
		try { 
			if (floatingCallback!=null){
				floatingCallback.onFloatingComeback();
			}
			
			// Cleared so that a later dialog does not fire the same static callback again.
			floatingCallback = null;
			
			if (this.mOnGosuAdsListener != null) {
				this.mOnGosuAdsListener.onGosuAdsClose();
			}
			
			if (this.handler!=null){
				// Without this, the self-posting countdown would keep running after the dialog is
				// gone.
				this.handler.removeCallbacksAndMessages(null);
			}
			
			if (this.mVideoView!=null){
				this.mVideoView.suspend();
			}
			
			this.mVideoView = null;
			this.mMediaPlayer = null;
			this.positionPause = 0;
			dismiss();
		} catch (Exception ex) {

		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case 1: // mImgSound
			clickMute();
			break;
		case 2: // close button
			// While the video plays, closing pauses it and asks for confirmation. A static ad, a
			// finished video or one still loading closes at once.
			if (this.mVideoView != null && this.mVideoView.isPlaying()) {
				this.mVideoView.pause();
				this.positionPause = mVideoView.getCurrentPosition();
				((Activity) mContext).runOnUiThread(new Runnable() {
					public void run() {
						showAlertConfirm("Đóng Video!", "Tướng quân sẽ không nhận được phần quà nếu đóng video.");
					}
				});

			} else {
				closeDialog();

			}
			break;
		case 3: // mBGImage
			this.connectToServerAds(GosuSDKConstant.GosuAdsEvent_Click);
			break;
		default:
			break;
		}

	}

	public void clickMute() {
		// Unmuting restores full volume and muting sets both channels to zero, but only once a
		// player exists.
		if (this.mImgSound.isSelected()) {
			this.mImgSound.setSelected(false);
			if (mMediaPlayer != null) {
				mMediaPlayer.setVolume(1, 1);
			}
		} else {
			this.mImgSound.setSelected(true);
			if (mMediaPlayer != null) {
				mMediaPlayer.setVolume(0, 0);
			}
		}
	}

	private void playVideo() {
		// Stops any earlier playback, then shows the cover and spinner until the first frame is
		// rendered.
		if (mVideoView != null && mVideoView.isPlaying()) {
			mVideoView.stopPlayback();
		}

		this.mBGImage.setVisibility(View.VISIBLE);
		this.loading.setVisibility(View.VISIBLE);
		try {
			// A bad link is printed, but the listeners below are still installed.
			Uri uri = Uri.parse(mGosuAdsObjSelected.adsVideoLink);
			this.mVideoView.setVideoURI(uri);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Start Playing
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				if (mVideoView != null) {
					mVideoView.start();
					// Kept so that clickMute can change the volume later.
					mMediaPlayer = mp;

					mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
						@Override
						public boolean onInfo(MediaPlayer mp, int what, int extra) {
							boolean bFlag = false;
							// Rendering-start marks the first visible frame. Only then is a view
							// reported and the countdown begun; returning true marks the event as
							// handled.
							if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
								connectToServerAds(GosuSDKConstant.GosuAdsEvent_View);

								mBGImage.setVisibility(View.GONE);
								loading.setVisibility(View.GONE);
								mlblTime.setVisibility(View.VISIBLE);
								updateTimePlay();
								bFlag = true;
							}

							return bFlag;
						}
					});
				}
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				positionPause = 0;
				// Nulling the view makes the close button close at once, ends the countdown loop
				// and turns onResume into a no-op.
				mVideoView = null;

				mBGImage.setVisibility(View.VISIBLE);
				loading.setVisibility(View.GONE);
				mlblTime.setVisibility(View.GONE);

				if (DialogGosuAds.this.handler != null)
					DialogGosuAds.this.handler.removeCallbacksAndMessages(null);

				// A successful finish reply with positive reward points triggers
				// onGosuAdsCompleted.
				connectToServerAds(GosuSDKConstant.GosuAdsEvent_Finish);
			}
		});
	}

	/**
	 * Reschedules itself every second and stops when mVideoView is null or the handler is cleared.
	 * For example, a duration of 30000 ms at position 12500 ms leaves 17500 ms, which is shown as
	 * 17.
	 */
	private void updateTimePlay() {
		try {
			if (mVideoView != null) {
				String strTime = "còn " + timeToString(mVideoView.getDuration() - mVideoView.getCurrentPosition()) + " giây";
				mlblTime.setText(strTime);

				Runnable updateRunnable = new Runnable() {
					public void run() {
						updateTimePlay();
					}
				};
				handler.postDelayed(updateRunnable, 1000);
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * The type is passed as both the operation code and the result code. Failures are ignored, so
	 * the spinner and an empty cover remain if the download fails.
	 */
	private void loadImage(final int type, String imageLink) {
		asynBitmapTask = new AsyncTaskBitmap(new AsyncTaskBitmapDelegate() {
			public void onSuccess(int operationCode, int resultCode, Bitmap result, String msg) {
				try {
					refreshBitmap(type, result);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			public void onFailure(int operationCode, int resultCode, String failure) {
			}

			public void onStart(int operationCode, int resultCode) {
			}
		});

		asynBitmapTask.excuteBitmap(type, type, imageLink, "", "");
	}

	private void refreshBitmap(final int type, final Bitmap bitmap) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				if (type == 0 && bitmap != null) {
					// Caching the bitmap on the ad object lets a later dialog for the same object
					// skip the download.
					mGosuAdsObjSelected.bmBG = bitmap;
					mBGImage.setImageBitmap(bitmap);
				}
			}
		});
	}

	/**
	 * Splits milliseconds into hours, minutes and seconds and shows only the largest non-zero
	 * units. For example, 3725000 ms gives 1:02:05, 65000 ms gives 01:05, and 9000 ms gives 09.
	 */
	private String timeToString(long duration) {
		String strMinutes = "";
		String strSeconds = "";
		long minutes = 0;
		long seconds = 0;
		long hour = 0;

		seconds = duration / 1000;
		hour = (seconds / (60 * 60));

		minutes = seconds / 60;
		// Wraps minutes into 0 to 59 because whole hours are printed separately.
		minutes = minutes % 60;
		seconds = seconds % 60;

		if (minutes == 0)
			strMinutes = "00";
		else
			strMinutes = ((minutes < 10) ? "0" : "") + minutes;

		strSeconds = (seconds != 0) ? ((seconds < 10) ? "0" + seconds : seconds + "") : "00";

		// Only show the larger units when they are non-zero
		if (hour > 0)
			return hour + ":" + strMinutes + ":" + strSeconds;
		if (minutes > 0)
			return strMinutes + ":" + strSeconds;
		return strSeconds;
	}

	private void showAlertConfirm(String title, String des) {
		// The alert cannot be cancelled, so the user must choose either to close, which reports a
		// failure to the listener, or to keep watching.
		AlertDialog.Builder alert = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		alert.setIcon(0);
		alert.setCancelable(false);
		alert.setTitle(title);
		alert.setMessage(des);

		alert.setPositiveButton("Đóng", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (mOnGosuAdsListener != null) {
					mOnGosuAdsListener.onGosuAdsFailed("Oh-no, \"tướng quân\" đã bỏ lỡ cơ hội nhận quà.");
				}
				if (mVideoView != null) {
					mVideoView.stopPlayback();
				}
				closeDialog();
			}
		});

		alert.setNegativeButton("Xem tiếp", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (mVideoView != null) {
					// Resumes from the position saved when the close button paused the video.
					mVideoView.seekTo(positionPause);
					mVideoView.start();
				}
			}
		});

		alert.show();
	}

	/**
	 * With a package name, it launches the installed app or falls back to its market page, then to
	 * the deep link if no activity handles either. The only caller passes an empty package, so
	 * only the deep-link branch is taken from this class.
	 */
	private void openApp(String package_app, String deepLink) {
		Intent myAppsIntent = null;

		if (package_app.length() > 0) {
			myAppsIntent = mContext.getPackageManager().getLaunchIntentForPackage(package_app);
			if (myAppsIntent == null) {
				myAppsIntent = new Intent(Intent.ACTION_VIEW);
				myAppsIntent.setData(Uri.parse("market://details?id=" + package_app));
			}
			try {
				myAppsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(myAppsIntent);
			} catch (ActivityNotFoundException anfe) {
				myAppsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
				mContext.startActivity(myAppsIntent);
			}
		} else {
			myAppsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
			try {
				mContext.startActivity(myAppsIntent);
			} catch (ActivityNotFoundException e) {
				// No app opens this link: the click stays reported and the ad stays on screen.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the event type and ad id, then reads the reply. A null reply, a reply of "-1", and
	 * every reply to a view event are ignored.
	 */
	private void connectToServerAds(final String event) {
		AsyncTaskEntryDelegate asyTaskEntryDelegate = null;
		
		asyTaskEntryDelegate = new AsyncTaskEntryDelegate() {
			public void onSuccess(int operationCode, String responseData) {
				try {

					if (responseData != null && !responseData.equalsIgnoreCase("-1")) {
						if (!event.equalsIgnoreCase(GosuSDKConstant.GosuAdsEvent_View)) {
							JSONObject jsonResponse = new JSONObject(responseData);
							// Missing success, data, track_id, link or reward_point keys throw
							// JSONException, which is caught below, so no listener is called.
							boolean success = jsonResponse.getBoolean("success");

							if (success == true) {
								JSONObject data = jsonResponse.getJSONObject("data");
								if (data != null) {
									String track_id = data.getString("track_id");
									String link = data.getString("link");
									int reward_point = data.getInt("reward_point");

									if (event.equalsIgnoreCase(GosuSDKConstant.GosuAdsEvent_Click)) {
										// A reward is reported only for positive points, but the
										// link is opened for any successful click reply.
										if (mOnGosuAdsListener != null && reward_point > 0) {
											mOnGosuAdsListener.onGosuAdsClick(reward_point, track_id, "Oh-yeah! \"Tướng quân\" đã nhấp vào chương trình tặng thưởng.");
										}
										
										openApp("", link);
									} else if (event.equalsIgnoreCase(GosuSDKConstant.GosuAdsEvent_Finish)) {
										if (mOnGosuAdsListener != null && reward_point > 0) {
											mOnGosuAdsListener.onGosuAdsCompleted(reward_point, track_id, "Chúc mừng \"tướng quân\" đã hoàn thành chương trình tặng thưởng.");
										}
									}
								}
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFailure(int operationCode, String message) {
			}

			public void onStart(int operationCode) {
			}
		};

		AsyncTaskEntryAuthorization asyncTask = new AsyncTaskEntryAuthorization(asyTaskEntryDelegate);

		StringBuffer paramString = new StringBuffer();
		// For an ad id of 42, the body reads type=<event>&interstitial_id=42.
		paramString.append("type=").append(event).append("&").append("interstitial_id=").append(this.mGosuAdsObjSelected.adsId);

		// Operation code 0 is passed to the task; the delegate's callbacks do not check it.
		asyncTask.executePost(0, "https://ads.publisher.example/api/sdk/interstitial/event?", paramString.toString());
	}
}
