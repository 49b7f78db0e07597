/*
 * Connects the game's SDKWrapper hooks to the SDK object held in mGosu. Login, payment, logout and
 * role updates are forwarded to that object, and results go back through the inherited
 * onInitResult, onLoginResult and onLogoutResult calls. onCreate must run before the other hooks
 * because it builds mGosu. init, login, pay, logout, setGameRoleInfo and onActivityResult use
 * mGosu without a null check, while onPause, onResume and onDestroy test it first. Role updates
 * share mLastLevel and mLastRoleInfo across calls, so whether a level-up is tracked depends on the
 * call before.
 */
package com.jallatro.game;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.dalrolia.sdk.DialogLoginID;
import com.dalrolia.sdk.Gosu;
import com.dalrolia.sdk.utils.GosuSDKConstant;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class GosuWrapper extends SDKWrapper {
    /**
     * Built in onCreate from mActivity and null until then.
     */
    private Gosu mGosu = null;
    /**
     * Appended to every order id that pay sends to the SDK.
     */
    private String gameId = "1002";

    @Override
    public void init() {
        // Set before the permission check, so it already holds "success" even when init returns
        // early.
        mInitResult = "success";

        // When checkAndRequestPermission returns false, init stops here, and neither onInitResult
        // nor the screen tracking below runs from this call.
        if (!checkAndRequestPermission()){
            return;
        }


        onInitResult(mInitResult, "", "");

        mGosu.trackingScreenOnFirebase(mActivity,"LoginScreen",null);
    }

    @Override
    public void login() {
        // Only the success listener reports back. onLoginFailed is empty, so a failed login sends
        // no onLoginResult.
        mGosu.showLogin(new DialogLoginID.OnLoginListener() {
            @Override
            public void onLoginSuccessful(String uid, String userName,String accessToken) {
                // Both "cid" and "channelName" take getChannelName(), which is "Yuenan_NEW". If a
                // put throws, the partly filled JSON is still reported as a success.
                JSONObject loginJson = new JSONObject();
                try {
                    loginJson.put("uid",uid);
                    loginJson.put("username",userName);
                    loginJson.put("cid",getChannelName());
                    loginJson.put("channelName",getChannelName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The outer class is named explicitly because this code runs inside the anonymous
                // listener.
                GosuWrapper.this.onLoginResult("success","","",loginJson.toString());
            }

            @Override
            public void onLoginFailed() { }
        });
    }

    @Override
    public void pay(String roleInfo, String orderInfo) {
        // roleInfo must hold serverID, roleID and roleName, and orderInfo must hold nID,
        // strOrderID and nGenNum. A missing key or malformed JSON throws JSONException, which is
        // caught at the end, so no payment starts and nothing is reported.
        try {
            JSONObject roleObject = new JSONObject(roleInfo);
            JSONObject orderObject = new JSONObject(orderInfo);

            String nID = orderObject.getString("nID");
            final HashMap<String, String> params = new HashMap<>();
            params.put("id", nID);
            params.put("orderId", orderObject.getString("strOrderID"));
            params.put("extra", orderObject.getString("strOrderID"));
            params.put("notifyUrl", roleObject.getString("roleName"));

            // These defaults stay when the gem count matches no case. For example, 300 falls to
            // default and is sold as pack1 at "22000".
            String productID = "sieuthan.pack1";
            int nGemNum = orderObject.getInt("nGenNum");
            String nCurrency = "22000";
            // Map the gem count to the store product and its price
            switch (nGemNum) {
                case 5000:
                    productID = "sieuthan.pack6";
                    nCurrency = "1299000";
                    break;
                case 10000:
                    productID = "sieuthan.pack7";
                    nCurrency = "2299000";
                    break;
                case 20000:
                    productID = "sieuthan.pack8";
                    nCurrency = "4299000";
                    break;
                case 2500:
                    productID = "sieuthan.pack5";
                    nCurrency = "629000";
                    break;
                case 1000:
                    productID = "sieuthan.pack4";
                    nCurrency = "249000";
                    break;
                case 500:
                    productID = "sieuthan.pack3";
                    nCurrency = "129000";
                    break;
                case 250:
                    productID = "sieuthan.pack2";
                    nCurrency = "69000";
                    break;
                case 100:
                    productID = "sieuthan.pack1";
                    nCurrency = "22000";
                    break;
                default:
                    break;

            }

            String serverId = roleObject.getString("serverID");
            // With strOrderID "A7" this is "A71002", while out_order_code keeps the plain "A7".
            String orderid = orderObject.getString("strOrderID") + gameId;
            // With 500 gems this gives "500diamond", with no space.
            String productName = nGemNum + "diamond";
            String roleid = roleObject.getString("roleID");
            String out_order_code = orderObject.getString("strOrderID");
            // Both listeners only log and hide the loading dialog, so pay returns no result to its
            // caller.
            mGosu.payment_iap(mActivity, GosuSDKConstant.username, productID, serverId, orderid, productName, nCurrency, roleid, out_order_code, new Gosu.OnPaymentIAPListener() {
                @Override
                public void onPaymentSuccessful(String message) {
                    Log.e("TAG", "sdk pay succ");
                    mGosu.showLoadingDialog(mActivity, false);
                }

                @Override
                public void onPaymentFailed(String message, int code, String token) {
                    Log.e("TAG", "fail s " + message + " s1" + token + " " + code);
                    mGosu.showLoadingDialog(mActivity, false);
                }
            });

        } catch (JSONException e){
            e.printStackTrace();
        }


    }

    @Override
    public void logout() {
        // The logout listener callbacks are empty.
        mGosu.logOut(new DialogLoginID.OnLogoutListener() {
            @Override
            public void onLogoutSuccessful() {
            }

            @Override
            public void onLogoutFailed() {

            }
        });


        // Success is reported as soon as the SDK logout is started, without waiting for either
        // listener callback.
        onLogoutResult("success","","");
    }

    @Override
    public void setGameRoleInfo(String roleInfo) {
        // The raw string is stored first, so it remains the stored value if parsing fails before
        // extraData replaces it.
        mLastRoleInfo = roleInfo;
        try {
            JSONObject roleObject = new JSONObject(roleInfo);

            // A roleLevel that is not numeric throws NumberFormatException. The JSONException
            // catch does not handle it, so it leaves this method.
            int roleLevel = Integer.parseInt(roleObject.getString("roleLevel"));
            final Map<String, String> extraData = new HashMap<>();

            String serverId = roleObject.getString("serverID");
            String roleId = roleObject.getString("roleID");
            String roleName = roleObject.getString("roleName");

            Bundle params = new Bundle();
            // "login" is used for a new role, and for an existing role whose level is unchanged or
            // seen for the first time.
            String action = "login";
            if (roleObject.getBoolean("isNew")) {

            } else {
                // A mLastLevel of 0 means no level has been recorded yet, so the first call never
                // counts as a level-up. Going from 11 to 12 sends "level_up" with level "12".
                if (mLastLevel != roleLevel && mLastLevel != 0) {
                    action = "level_up";
                    params.putString("level", roleObject.getString("roleLevel"));
                    params.putString("level_name", roleObject.getString("roleName"));
                }
            }
            // Both tracking calls run on every call that parses successfully, before the extra
            // data is built.
            mGosu.gosuTrackingAppOpen(serverId, roleId, roleName);
            mGosu.trackingEventOnFirebase(action, params);

            extraData.put("accountID", roleId);
            extraData.put("age", "0");
            extraData.put("gender", "");
            extraData.put("rolename", roleName);
            extraData.put("serverID", serverId);
            extraData.put("gem", roleObject.getString("gem"));
            extraData.put("vip", roleObject.getString("vip"));
            extraData.put("level", roleObject.getString("roleLevel"));
            // Updated only after the comparison above, so the next call compares against this
            // level.
            mLastLevel = roleLevel;
            // The stored text is HashMap.toString output, such as "{level=12, vip=3, …}" in
            // unspecified order, not JSON.
            mLastRoleInfo = extraData.toString();

           // The same eight values as extraData are pushed one by one as user properties.
           mGosu.setUserPropertiesOnFirebase("accountID",roleObject.getString("roleID"));
           mGosu.setUserPropertiesOnFirebase("age","0");
           mGosu.setUserPropertiesOnFirebase("gender","");
           mGosu.setUserPropertiesOnFirebase("rolename",roleObject.getString("roleName"));
           mGosu.setUserPropertiesOnFirebase("serverID",roleObject.getString("serverID"));
           mGosu.setUserPropertiesOnFirebase("gem",roleObject.getString("gem"));
           mGosu.setUserPropertiesOnFirebase("vip",roleObject.getString("vip"));
           mGosu.setUserPropertiesOnFirebase("level",roleObject.getString("roleLevel"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(final AppActivity activity) {
        super.onCreate(activity);

        // The SDK object is created here, after super.onCreate and from mActivity.
        mGosu = new Gosu(mActivity);
        mGosu.startTrackingAF(mActivity.getApplication());
        mGosu.trackingScreenOnFirebase(mActivity,"onCreateScreen",null);


    }

    @Override
    public void onPause() {
        super.onPause();

        if(mGosu!=null){
            mGosu.gosuSDKOnPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The SDK resume hook runs once on each resume.
        if(mGosu!=null){
            mGosu.gosuSDKOnResume();
        }
    }

    @Override
    public void onDestroy() {
        if(mGosu!=null){
            // The SDK is torn down before super.onDestroy.
            mGosu.gosuSDKOnDestroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The floating-view request code goes only to checkResultForFloatingView, and both super
        // and mGosu.onActivityResult are skipped for it. The method returns true for every request
        // code.
        if (requestCode == GosuSDKConstant.FLOATING_RQ_CODE) {
            mGosu.checkResultForFloatingView(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            mGosu.onActivityResult(requestCode, resultCode, data);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The flag is stored for this request code whatever grantResults holds. commit writes it
        // synchronously.
        if (requestCode == CODE_FOR_WRITE_PERMISSION) {
            SharedPreferences pref = mActivity.getSharedPreferences("SimpleData", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            editor.putBoolean("got_permissions", true);
            editor.commit();

        }
    }

    @Override
    public void exit() {
        // The positive button has an empty listener, so it only closes the dialog. The neutral
        // button ends the app through PlatformHandler.exit. setCancelable(true) lets Back close
        // the dialog too.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Xác nhận thoát");
        builder.setMessage("Còn sớm, chơi thêm lát nữa nhé?");
        builder.setCancelable(true);
        builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNeutralButton("Lát chơi sau", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlatformHandler.exit();
            }
        });
        builder.show();
    }

    @Override
    public String getChannelName() {
        // A fixed value that login places in both the cid and channelName fields.
        return "Yuenan_NEW";
    }
}
