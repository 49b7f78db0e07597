/*
 * Base class for channel SDK adapters in a Cocos2d-x Lua game. Subclasses implement login, logout,
 * init, pay, role info and channel name, then report outcomes through the on*Result methods. Each
 * result method logs, packs result, message, trace and any info into a JSON string, and posts it
 * to the GL thread. There it calls the Lua function whose handle the matching set*Handler stored.
 * Storage permissions are requested by checkAndRequestPermission, and onRequestPermissionsResult
 * either replays the stored init outcome or leads to exit.
 */
package com.jallatro.game;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SDKWrapper {
	/**
	 * Lua function handles issued by the bridge; 0 means no handler is set, and the result methods
	 * then skip the Lua call.
	 */
	protected int mInitHandler = 0;
	protected int mPayHandler = 0;
	protected int mLoginHandler = 0;
	protected int mLogoutHandler = 0;
	protected int mSwitchAccountHandler = 0;
	protected int mExitHandler = 0;
	protected int mLastLevel = 0;
	protected int mRequestPermissionsCount = 0;
	protected String mLoginUID = "";
	protected String mInitResult = "";
	protected String mInitMessage = "";
	protected String mInitTrace = "";
	protected String mOppoSource = "";
	protected String mUserName = "";
	protected String mLastLoginedInfo = "";
	protected String mLastRoleInfo = "";
	protected boolean mIsLogined = false;
	protected boolean mIsLogouted = false;
	protected boolean mIsIniting = false;
	protected boolean mIsInited = false;
	
	/**
	 * Base request code for storage permission prompts; checkAndRequestPermission adds
	 * mRequestPermissionsCount, so the first prompt uses 9527 and the second 9528.
	 */
	protected final static int CODE_FOR_WRITE_PERMISSION = 9527;

	protected AppActivity mActivity = null;

	SDKWrapper() {
		
	}
	
	abstract public void login();
	abstract public void logout();
	abstract public void init();
	abstract public void pay (String cpOrderID, String productInfo);
	abstract public void setGameRoleInfo   (String gameRoleInfo);
	abstract public String getChannelName();
	
	public void showUserCenter(){
		
	}
		
	public void showCustomerService() {
		
	}
	
	public void bindFB(int bindFBHandler) {
		
	}
	
	public void finish() {
		
	}
	
	/**
	 * Default exit confirmation; the positive button only dismisses the dialog, while the neutral
	 * button is the one that calls PlatformHandler.exit.
	 */
	public void exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("退出确认");
		builder.setMessage("现在还早，要不要再玩一会？");
		builder.setCancelable(true);
		builder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PlatformHandler.exit();
			}
		});
		builder.show();
	}
	
	/**
	 * Returns true below Android 6.0, where runtime permissions don't apply, or when both storage
	 * permissions are already granted; otherwise it opens the system prompt for the missing ones
	 * and returns false, so the caller has to wait for onRequestPermissionsResult.
	 */
	public boolean checkAndRequestPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	        String []permissions = {
	                Manifest.permission.READ_EXTERNAL_STORAGE,
	                Manifest.permission.WRITE_EXTERNAL_STORAGE};

	        Vector<String> checkList = new Vector<>();
	        for (int i = 0; i < permissions.length; i ++) {
	            int checkPermission = ContextCompat.checkSelfPermission(mActivity, permissions[i]);
	            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
	                checkList.add(permissions[i]);
	            }
	        }
	        
	        // Copies only the still-missing permissions into a right-sized array; for example, if
	        // only WRITE is missing, the array holds one entry.
	        permissions = new String[checkList.size()];
	        for (int i = 0; i < checkList.size(); i ++) {
	            permissions[i] = checkList.get(i);
	        }

	        if (checkList.size() > 0) {
	            // The code grows with each prompt, so the prompt made while the count is 0 comes
	            // back as 9527 and matches the check in onRequestPermissionsResult; later prompts
	            // come back as 9528 and up.
	            ActivityCompat.requestPermissions(mActivity, permissions, CODE_FOR_WRITE_PERMISSION + mRequestPermissionsCount);
	            mRequestPermissionsCount ++;
	            return false;
	        }
	    }
	    return true;
	}

	/**
	 * Releases the previously retained Lua function before retaining the new one, so each slot
	 * holds one bridge reference; the logout, init, switch-account, exit and pay setters follow
	 * the same pattern.
	 */
	public void setLoginHandler(int handler) {
		if(mLoginHandler != 0) {
    		Cocos2dxLuaJavaBridge.releaseLuaFunction(mLoginHandler);
    	}
    	
    	mLoginHandler = handler;
    	Cocos2dxLuaJavaBridge.retainLuaFunction(mLoginHandler);
	}
	
	public void setLogoutHandler(int handler) {
		if(mLogoutHandler != 0) {
    		Cocos2dxLuaJavaBridge.releaseLuaFunction(mLogoutHandler);
    	}
    	
    	mLogoutHandler = handler;
    	Cocos2dxLuaJavaBridge.retainLuaFunction(mLogoutHandler);
	}

	public void setInitHandler(int handler) {
		if(mInitHandler != 0) {
    		Cocos2dxLuaJavaBridge.releaseLuaFunction(mInitHandler);
    	}
    	
    	mInitHandler = handler;
    	Cocos2dxLuaJavaBridge.retainLuaFunction(mInitHandler);
	}
	
	public void setSwitchAccountHandler(int handler) {
		if(mSwitchAccountHandler != 0) {
    		Cocos2dxLuaJavaBridge.releaseLuaFunction(mSwitchAccountHandler);
    	}
    	
    	mSwitchAccountHandler = handler;
    	Cocos2dxLuaJavaBridge.retainLuaFunction(mSwitchAccountHandler);
	}
	
	public void setExitHandler(int handler) {
		if(mExitHandler != 0) {
    		Cocos2dxLuaJavaBridge.releaseLuaFunction(mExitHandler);
    	}
    	
    	mExitHandler = handler;
    	Cocos2dxLuaJavaBridge.retainLuaFunction(mExitHandler);
	}
	
	public void setPayHandler(int handler) {
		if(mPayHandler != 0) {
    		Cocos2dxLuaJavaBridge.releaseLuaFunction(mPayHandler);
    	}
    	
    	mPayHandler = handler;
    	Cocos2dxLuaJavaBridge.retainLuaFunction(mPayHandler);
	}
	
	/**
	 * Marks init as finished whatever the result. A "fail" result also shows an alert, which is
	 * posted to the UI thread because dialogs need it, while the Lua callback is posted to the GL
	 * thread where the Lua engine runs.
	 */
	public void onInitResult(final String result, final String message, final String trace) {
		mIsIniting = false;
		mIsInited = true;
		Log.e("SDKManager", "onInitResult -- result: " + result + "  message: " + message + "  trace: " + trace + "_____" + mInitHandler);
		
		if(result.equals("fail")) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new AlertDialog.Builder(mActivity).setTitle("初始化")
					.setMessage("游戏初始化失败！")
					.setPositiveButton("重试",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				}
			});
		}
		// Skips posting a task when no handler is set; the task still re-checks mInitHandler,
		// since a setter may change it before the task runs.
		if(mInitHandler == 0) return;
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if(mInitHandler != 0) {
					try {
						JSONObject ret = new JSONObject();
						ret.put("result", result);
						ret.put("message", message);
						ret.put("trace", trace);
						// Lua receives one string holding a JSON object with the keys result,
						// message and trace.
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mInitHandler, ret.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Only a "success" result updates mLastLoginedInfo, so a failed login keeps the previously
	 * stored account info.
	 */
	public void onLoginResult(final String result, final String message, final String trace, final String info) {
		Log.e("SDKManager", "onLoginResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info + "_____" + mLoginHandler);
		if(result.equals("success")) {
			mLastLoginedInfo = info;
		}
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (mLoginHandler != 0){
					try {
						JSONObject ret = new JSONObject();
						ret.put("result", result);
						// info must be non-null and either empty or the text of a JSON object;
						// text such as "abc" throws JSONException, which is printed, and the Lua
						// handler is not called for that result.
						if(!info.equals(""))
							ret.put("info", new JSONObject(info));
						ret.put("message", message);
						ret.put("trace", trace);
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLoginHandler, ret.toString());
					}
					catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Same shape as onInitResult's callback, but with no state change and no dialog; Lua gets
	 * result, message and trace.
	 */
	public void onLogoutResult(final String result, final String message, final String trace) {
		Log.e("SDKManager", "onLogoutResult -- result: " + result + "  message: " + message + "  trace: " + trace + "_____" + mLogoutHandler);
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if(mLogoutHandler != 0){
					try {
						JSONObject ret = new JSONObject();
						ret.put("result", result);
						ret.put("message", message);
						ret.put("trace", trace);
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLogoutHandler, ret.toString());
					}
					catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Builds the same payload as onLoginResult, including the empty-info rule, but leaves
	 * mLastLoginedInfo unchanged.
	 */
	public void onSwitchAccountResult(final String result, final String message, final String trace, final String info) {
		Log.e("SDKManager", "onSwitchAccountResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info + "_____" + mSwitchAccountHandler);
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (mSwitchAccountHandler != 0){
					try {
						JSONObject ret = new JSONObject();
						ret.put("result", result);
						if(!info.equals(""))
							ret.put("info", new JSONObject(info));
						ret.put("message", message);
						ret.put("trace", trace);
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mSwitchAccountHandler, ret.toString());
					}
					catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Uses the same payload rules as login, and also logs the final JSON just before handing it to
	 * Lua.
	 */
	public void onPayResult(final String result, final String message, final String trace, final String info) {
		Log.e("SDKManager", "onPayResult -- result: " + result + "  message: " + message + "  trace: " + trace + "  info: " + info + "_____" + mPayHandler);
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if(mPayHandler != 0){
					try {
						JSONObject ret = new JSONObject();
						ret.put("result", result);
						if(!info.equals(""))
						   ret.put("info", new JSONObject(info));
						ret.put("message", message);
						ret.put("trace", trace);
						Log.e("SDKManager", ret.toString());
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mPayHandler, ret.toString());
					}
					catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}
	
	public void onExitResult(final String result, final String message, final String trace) {
		Log.e("SDKManager", "onExitResult -- result: " + result + "  message: " + message + "  trace: " + trace + "_____" + mExitHandler);
		// A "fail" exit result stops here, so the Lua exit handler hears only about results other
		// than "fail".
		if(result.equals("fail")) return;
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if(mExitHandler != 0){
					try {
						JSONObject ret = new JSONObject();
						ret.put("result", result);
						ret.put("message", message);
						ret.put("trace", trace);
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mExitHandler, ret.toString());
					}
					catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Has to run before any method that shows a dialog, checks permissions or posts to a thread,
	 * since all of them use mActivity.
	 */
	public void onCreate(final AppActivity context) {
		mActivity = context;
	}

	// implement(optional)
	public void onRestart() {

	}

	// implement(optional)
	public void onStart() {

	}

	// implement(optional)
	public void onPause() {

	}

	// implement(optional)
	public void onResume() {

	}

	// implement(optional)
	public void onStop() {

	}

	// implement(optional)
	public void onDestroy() {

	}

	// implement(optional)
	public void onNewIntent(Intent intent) {

	}

	// implement(optional)
	public void onBackPressed() {

	}

	// implement(optional)
	public void onConfigurationChanged(Configuration configuration) {

	}

	// implement(optional)
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}

	// implement(optional)
	public void onRestoreInstanceState(Bundle savedInstanceState) {

	}

	// implement(optional)
	public void onSaveInstanceState(Bundle outState) {

	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		return false;
	}

	public boolean dispatchKeyEvent(KeyEvent event){
		return false;
	}

	// implement(optional)
	public void onWindowFocusChanged(boolean hasFocus) {

	}

	/**
	 * Only request code 9527 is handled here. If the prompt is cancelled, the arrays are empty,
	 * the loop never runs, and passPermission stays true.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == CODE_FOR_WRITE_PERMISSION) {
			boolean passPermission = true;
			for(int i = 0; i < permissions.length; i ++) {
				// READ_PHONE_NUMBERS is optional and does not block entering the game
				if(permissions[i].equals(Manifest.permission.READ_PHONE_NUMBERS)) {
					continue;
				}
				// Any other denied permission fails the whole check; for example, READ granted and
				// WRITE denied gives grantResults of [0, -1], and the loop stops at index 1.
				if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					passPermission = false;
					break;
				}
			}
			if(passPermission) {
				// Replays the saved init outcome fields so the Lua init handler fires now that
				// permissions pass; these fields keep their empty defaults unless a subclass
				// assigns them.
				onInitResult(mInitResult, mInitMessage, mInitTrace);
			} else {
				// The dialog cannot be cancelled, and its only button calls PlatformHandler.exit,
				// so the player cannot dismiss it and continue.
				new AlertDialog.Builder (mActivity).setTitle ("系统提示")
				.setMessage ("游戏缺少必要的权限，无法正常进入游戏，点击确定退出游戏.")
				.setPositiveButton ("确定", new DialogInterface.OnClickListener () {
					@Override
					public void onClick (DialogInterface dialogInterface, int i){
						PlatformHandler.exit();
					}
				}).setCancelable(false).show ();
			}
		}
	}
}
