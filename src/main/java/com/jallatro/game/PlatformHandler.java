/*
 * Provides static entry points called from Lua through Cocos2dxLuaJavaBridge. An int luaFunc is a
 * Lua function handle that receives a string result through callLuaFunctionWithString. Account,
 * payment and role calls are forwarded to the SDKManager singleton. Push, analytics and social
 * calls are packed into a Vector and passed to a named plugin via PluginManager. Device, app and
 * exit methods read AppActivity.mInstance, so that instance must be set before they run. Voice
 * recording goes through the RecordControl singleton and the folder prefix held in mPackStorage.
 */
package com.jallatro.game;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformHandler {
    /**
     * Joined directly to file names with no separator added. "/data/x/" gives
     * "/data/x/lastRecord.caf", while the empty default gives the relative name "lastRecord.caf".
     */
    private static String mPackStorage = "";

    /**
     * The activity is ignored because all state here is static.
     */
    public PlatformHandler(Activity activity) {
    }

    public static void getChannel(int luaFunc) {
        String channel = SDKManager.getInstance().getChannelName();
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, channel);
    }

    public static void getAppName(int luaFunc) {
        // If no "app_name" string exists, getIdentifier returns 0 and getString then throws
        // Resources.NotFoundException.
        int id = AppActivity.mInstance.getResources().getIdentifier("app_name", "string", AppActivity.mInstance.getPackageName());
        String value = AppActivity.mInstance.getString(id);
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, value);
    }

    public static void setPackStoragePath(String path) {
        mPackStorage = path;
    }

    public static void startRecord() {
        // releaseAll runs first on the shared RecordControl, and every recording uses the same
        // file path.
        RecordControl.getInstance().releaseAll();
        RecordControl.getInstance().startRecord(mPackStorage + "lastRecord.caf");
    }

    public static void stopRecord(int luaFunc) {
        // When nothing is recording, luaFunc gets "0" and is released.
        if (RecordControl.getInstance().isRecording() == false) {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "0");
            Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
            return;
        }

        // The stopRecord value is integer-divided by 1000, so 4350 is reported as "4".
        long time = RecordControl.getInstance().stopRecord() / 1000;
        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "" + time);

        // The handle is used once and released, so Lua must pass a new function for each stop.
        Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
    }

    public static void playRecord(String filePath, int luaFunc) {
        RecordControl.getInstance().releaseAll();
        // luaFunc is handed to RecordControl and is not released here.
        RecordControl.getInstance().playRecord(filePath, luaFunc);
    }


    public static void exit() {
        AppActivity.mInstance.finish();
        // The process is killed right after finish is requested.
        Process.killProcess(Process.myPid());
    }

    public static void restart() {
        Intent i = AppActivity.mInstance.getPackageManager()
                .getLaunchIntentForPackage(AppActivity.mInstance.getPackageName());
        // The launch intent for this package reopens the app with CLEAR_TOP. The current activity
        // is then finished and the VM exits.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppActivity.mInstance.startActivity(i);
        AppActivity.mInstance.finish();
        System.exit(0);
    }

    public static String getUniqueId(Context context) {
        // String concatenation turns a null ANDROID_ID into the text "null" before Build.SERIAL is
        // appended.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        id += Build.SERIAL;

        try {
            // If MD5 is unavailable, the unhashed concatenation is returned instead.
            id = toMD5(id);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return id;
    }

    private static String toMD5(String str) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so the hash depends on it for non-ASCII ids.
        byte[] results = messageDigest.digest(str.getBytes());

        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < results.length; ++i) {
            // Masking with 0xFF turns a negative byte such as -1 into 255 ("ff"). A byte of 10
            // gives "a", which the zero below pads to "0a", so the result always has 32 hex
            // digits.
            String byteString = Integer.toHexString(0xFF & results[i]);
            if (byteString.length() < 2)
                stringBuilder.append(0);
            stringBuilder.append(byteString);
        }
        return stringBuilder.toString();
    }

    public static void getDeviceID(int luaFunc) {
        String deviceId = PlatformHandler.getUniqueId(AppActivity.mInstance);

        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, deviceId);
    }

    public static void getPhoneNum(int luaFunc) {
        TelephonyManager telephonyManager = (TelephonyManager) AppActivity.mInstance.getSystemService(Context.TELEPHONY_SERVICE);

        String phoneNum = "";

        String permissionStrings[] = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_CONTACTS};

        // Below Android 6.0 these permissions are granted at install, so there is no runtime
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean havePermission = true;
            for (int i = 0; i < permissionStrings.length; ++i) {
                // READ_PHONE_NUMBERS exists only from API 26; below it the check always says denied.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && permissionStrings[i].equals(Manifest.permission.READ_PHONE_NUMBERS))
                    continue;
                if (ActivityCompat.checkSelfPermission(AppActivity.mInstance, permissionStrings[i]) !=
                        PackageManager.PERMISSION_GRANTED) {
                    havePermission = false;
                    break;
                }
            }

            if (!havePermission) {
                // Every permission checked is required. If any is missing, the caller receives
                // "unknowed".
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "unknowed");
                return;
            }
        }

        // This can be null or empty when the SIM does not expose a number.
        phoneNum = telephonyManager.getLine1Number();
        if (phoneNum == null) {
            phoneNum = "";
        }

        // Numbers shorter than 5 characters, such as "1234", are treated as absent.
        if (phoneNum.equals("") || phoneNum.length() < 5) {
            String sortOrder = ContactsContract.CommonDataKinds.Phone.IS_PRIMARY + " DESC";
            String mimeType = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
            // The column order matters because the number is read by index. Index 4 is DATA1.
            String[] fields = new String[]{
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
                    ContactsContract.CommonDataKinds.Phone.LABEL,
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.DATA1,
                    ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                    ContactsContract.CommonDataKinds.Phone.MIMETYPE};

            // Fall back to the phone numbers stored in the device owner's profile
            Cursor cursor = AppActivity.mInstance.getContentResolver().query(
                    Uri.withAppendedPath(
                            ContactsContract.Profile.CONTENT_URI,
                            ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                    fields,
                    ContactsContract.Data.MIMETYPE + "=?",
                    new String[]{mimeType},
                    sortOrder);

            if (cursor != null) {

                // Only the first row is read. With the IS_PRIMARY DESC sort, that is the primary
                // number when several exist.
                if (cursor.moveToNext()) {
                    // For phone rows, DATA1 is the same column as Phone.NUMBER.
                    phoneNum = cursor.getString(4);
                }

                cursor.close();
            }

        }
        // The contact lookup can return null, empty or short values, so the same rule is applied
        // again.
        if (phoneNum == null || phoneNum.equals("") || phoneNum.length() < 5) {
            phoneNum = "unknowed";
        }

        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, phoneNum);
    }

    public static void checkWifiConnected(int luaFunc) {
        ConnectivityManager connectivityManager = (ConnectivityManager) AppActivity.mInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This looks up the wifi network type only. Mobile data counts as "No".
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // getNetworkInfo may return null, for example on devices without wifi; that answers "No".
        if (networkInfo != null && networkInfo.isConnected()) {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "Yes");
        } else {
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc, "No");
        }
    }

    /**
     * Empty. Calls to this overload have no effect.
     */
    public static void addPushNotification(int id, String alert, String soundName, int time) {
    }

    public static void addPushNotification2(int id, String alert, String soundName, int time, int month, int day, int hour, String repeatInterval, String zoneName) {
        // Only repeatInterval, soundName, alert and the boxed time are sent, in that order. id,
        // month, day, hour and zoneName are not forwarded.
        Vector vector = new Vector();
        vector.add(repeatInterval);
        vector.add(soundName);
        vector.add(alert);
        vector.add(time);
        PluginManager.getInstance().executePluginMethod("JPush", "localPush", vector);
    }

    public static void initSDK(int luaFunc) {
        Log.e("PlatformHandler", "initSDK:" + luaFunc);
        SDKManager.getInstance().initSDK(luaFunc);

    }

    public static void login(int luaFunc) {
        Log.e("PlatformHandler", "login:" + luaFunc);
        // -1 is passed as showLoginPanel when Lua gives no value.
        SDKManager.getInstance().login(luaFunc, -1);
    }

    public static void login(int luaFunc, int showLoginPanel) {
        Log.e("PlatformHandler", "login:" + luaFunc);
        SDKManager.getInstance().login(luaFunc, showLoginPanel);
    }

    public static void logout() {
        Log.e("PlatformHandler", "logout:");
        SDKManager.getInstance().logout();
    }

    public static void switchAccount(int luaFunc) {
        SDKManager.getInstance().switchAccount(luaFunc);
    }

    public static void showUserCenter() {
        SDKManager.getInstance().showUserCenter();
    }

    public static void showCustomerServer() {
        SDKManager.getInstance().showCustomerService();
    }

    public static void pay(String payInfo, String roleInfo, int luaFunc) {
        Log.e("PlatformHandler", "pay:" + luaFunc);
        // The arguments are swapped here: SDKManager.pay takes role info first, then pay info.
        SDKManager.getInstance().pay(roleInfo, payInfo, luaFunc);
    }

    public static void setSwitchAccountListener(int luaFunc) {
        Log.e("PlatformHandler", "setSwitchAccountListener:" + luaFunc);
        SDKManager.getInstance().setSwitchAccountHandler(luaFunc);
    }

    public static void setLogoutListener(int luaFunc) {
        Log.e("PlatformHandler", "setLogoutListener:" + luaFunc);
        SDKManager.getInstance().setLogoutHandler(luaFunc);
    }

    public static void setRoleData(String roleInfo) {
        Log.e("PlatformHandler", "setRoleData:" + roleInfo);
        SDKManager.getInstance().setGameRoleInfo(roleInfo);
    }

    public static void askExitGame(int luaFunc) {
        Log.e("PlatformHandler", "askExitGame:" + luaFunc);
        SDKManager.getInstance().exit(luaFunc);
    }

    public static void bindFB(int luaFunc) {
        Log.e("PlatformHandler", "bindFB:" + luaFunc);
        SDKManager.getInstance().bindFB(luaFunc);
    }

    public static void inviteFriends(int luaFunc) {
        Vector vector = new Vector();
        // The handle is boxed into the Vector for the plugin to call back.
        vector.add(luaFunc);
        PluginManager.getInstance().executePluginMethod("GameRequestHelper", "inviteFriends", vector);
    }

    public static void evaluation(String url) {
        Vector vector = new Vector();
        vector.add(url);
        PluginManager.getInstance().executePluginMethod("GameRequestHelper", "evaluation", vector);
    }

    public static void onCustomEvent(String eventId, String eventInfo) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            // Each value is read with getString, which turns numbers and booleans into text.
            // Malformed JSON stops the copy at the first error and is only logged.
            JSONObject jsonObject = new JSONObject(eventInfo);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void onAccountLogined(String accountId) {
    }

    public static void onAccountRegistered(String accountId) {
    }

    public static void onProfileModified(String profileInfo) {

    }

    public static void onPaymentStarted(String orderId, String goodId, String price, int distributeType) {
    }

    public static void onPaymentSuccess(String orderId, String paymentId, String price, int paymentType) {
    }

    /**
     * collectType picks both the fields to extract and the plugin method name. Missing keys fall
     * back to the opt defaults: "" for strings, 0 for ints and NaN for doubles. An unknown
     * collectType still calls the plugin, but with an empty Vector.
     */
    public static void onCollectTalkingDataInfo(String collectType, String collectInfo) {
        Vector vector = new Vector();
        try {
            JSONObject jsonObject = new JSONObject(collectInfo);
            if (collectType.equals("Account")) {
                vector.add(jsonObject.optString("ID"));
                vector.add(jsonObject.optString("AccountName"));
                vector.add(jsonObject.optInt("Level"));
                vector.add(jsonObject.optInt("Age"));
                vector.add(jsonObject.optString("GameServer"));
            } else if (collectType.equals("ChargeRequest")) {
                vector.add(jsonObject.optString("OrderID"));
                vector.add(jsonObject.optString("GoodsID"));
                vector.add(jsonObject.optDouble("Price"));
                vector.add(jsonObject.optString("CurrentType"));
                vector.add(jsonObject.optDouble("Gem"));
                vector.add(jsonObject.optString("PayType"));
            } else if (collectType.equals("ChargeSuccess")) {
                vector.add(jsonObject.optString("OrderID"));
            } else if (collectType.equals("MissionBegan")) {
                vector.add(jsonObject.optString("Name"));
            } else if (collectType.equals("MissionCompleted")) {
                vector.add(jsonObject.optString("Name"));
            } else if (collectType.equals("MissionFailed")) {
                vector.add(jsonObject.optString("Name"));
                vector.add(jsonObject.optString("Reason"));
            }
            PluginManager.getInstance().executePluginMethod("Talking", collectType, vector);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void copyToClipboard(String strContent) {
        // Clipboard access is posted to the UI thread because Lua calls can arrive on another
        // thread.
        AppActivity.mInstance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clip = (ClipboardManager) AppActivity.mInstance.getSystemService(Context.CLIPBOARD_SERVICE);
                // Devices older than Android 3.0 only have the text-based clipboard API.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                    clip.setText(strContent);
                else {
                    ClipData clipData = ClipData.newPlainText("Label", strContent);
                    clip.setPrimaryClip(clipData);
                }
            }
        });
    }
}
