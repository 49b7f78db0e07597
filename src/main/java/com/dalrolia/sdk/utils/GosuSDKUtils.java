/*
 * Static helpers for the SDK: facts about device and screen, publisher settings read from the
 * manifest into GosuSDKConstant, session values saved in one private SharedPreferences file, and
 * the builders of every request's form parameters. Each builder passes its key/value pairs in a
 * fixed order to params, which URL-encodes the values and, for most builders, appends an MD5 sign
 * over the raw values followed by service_key. The sign depends on that order, so reordering pairs
 * changes it. loadPublisherInfor must run before any builder, or client_id, service_id and
 * service_key go out empty.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class GosuSDKUtils {
    /**
     * All saved state lives in this one file, opened private to the app, so each save and get pair
     * matches only by key name within it.
     */
    private static final String PREFS = "gosu_sdk";
    /**
     * Sent as returnurl by getrqtokenparam and getLogoutparam; in the signed one it is also part
     * of the sign input.
     */
    private static final String RETURN_URL = "https://sdk-return.example/";

    /**
     * True only when the default locale's language is exactly "en"; any other language, such as
     * "vi", gives false.
     */
    public static boolean checkLanguage() {
        return "en".equals(Locale.getDefault().getLanguage());
    }

    /**
     * Masks screenLayout down to its size bits and compares them; the size constants rise with
     * screen size, so LARGE and XLARGE count as tablet while SMALL and NORMAL don't.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int pxFromDp(Context context, float dp) {
        // Multiplies by density (1.0 at 160 dpi) and truncates toward zero, e.g. 10 dp at density
        // 1.5 gives 15 and 0.9 dp at density 1 gives 0; CommonUtilities.convertDpToPixel returns
        // the untruncated float instead.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable getGameIconDrawable(Context context) {
        return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    }

    public static String MD5(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // Each of the 16 digest bytes is masked to 0..255 and printed as exactly two lowercase
            // hex digits, so the result always has 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    public static void swapSize() {
        // Swaps through a temporary; calling it twice restores the original values.
        int width = GosuSDKConstant.sizeWight;
        GosuSDKConstant.sizeWight = GosuSDKConstant.sizeHeight;
        GosuSDKConstant.sizeHeight = width;
    }

    /**
     * Reads the publisher settings from the application's <meta-data> in the manifest.
     */
    public static void loadPublisherInfor(Context context) {
        // A missing package and a missing <meta-data> block both fall back to an empty Bundle, so
        // every setting below becomes "" and the id list empty instead of throwing.
        Bundle data = null;
        try {
            data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (data == null) {
            data = new Bundle();
        }
        GosuSDKConstant.client_id = meta(data, "client_id");
        GosuSDKConstant.service_id = meta(data, "service_id");
        GosuSDKConstant.service_key = meta(data, "service_key");
        GosuSDKConstant.game_id = meta(data, "game_id");
        GosuSDKConstant.platform = meta(data, "platform");
        GosuSDKConstant.af_dev_key = meta(data, "af_dev_key");
        GosuSDKConstant.gosuads_appkey = meta(data, "gosuads_appkey");
        GosuSDKConstant.gosuads_appsignature = meta(data, "gosuads_appsignature");
        GosuSDKConstant.ggservice_email = meta(data, "ggservice_email");
        GosuSDKConstant.fanpage = meta(data, "fanpage");
        GosuSDKConstant.eventpage = meta(data, "eventpage");
        GosuSDKConstant.giftpage = meta(data, "giftpage");
        GosuSDKConstant.policypage = meta(data, "policypage");
        GosuSDKConstant.termpage = meta(data, "termpage");
        List<String> ids = new ArrayList<String>();
        // An unset key gives "", which splits into [""] and adds nothing; "id1, id2,, " gives
        // [id1, id2].
        for (String id : meta(data, "iap_product_ids").split(",")) {
            if (id.trim().length() > 0) {
                ids.add(id.trim());
            }
        }
        // Assigns a new list, so calling this again drops ids loaded earlier.
        GosuSDKConstant.iap_product_ids = ids;
    }

    // aapt stores number-like values as numbers, so read any type as text
    private static String meta(Bundle data, String key) {
        Object value = data.get(key);
        // Absent keys give "" rather than "null"; a stored Integer 123 becomes "123".
        return value == null ? "" : String.valueOf(value);
    }

    public static String getDeviceId(Context context) {
        // Uses ANDROID_ID; only when it is null or empty does the code fall back to a random UUID
        // saved under device_id, made once and then reused, so the id stays stable across runs
        // until the app's data is cleared.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.length() == 0) {
            SharedPreferences prefs = prefs(context);
            id = prefs.getString("device_id", "");
            if (id.length() == 0) {
                id = UUID.randomUUID().toString();
                // apply writes to disk in the background, but the in-memory preferences already
                // hold the value, so a second call in the same process reads it back.
                prefs.edit().putString("device_id", id).apply();
            }
        }
        return id;
    }

    public static String getDeviceName() {
        // Manufacturer and model joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getGamePackage(Context context) {
        return context.getPackageName();
    }

    // Saved state
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveAccessToken(Context context, String token) {
        // null is stored as "", the same as getAccessToken's default, so "no token" reads the same
        // whether it was never saved or was saved as null.
        prefs(context).edit().putString("access_token", token == null ? "" : token).apply();
    }

    public static String getAccessToken(Context context) {
        // getParamRefreshToken, getProfileParam and getLogoutparam send whatever this returns,
        // including "".
        return prefs(context).getString("access_token", "");
    }

    public static void saveUserName(Context context, String name) {
        prefs(context).edit().putString("username", name).apply();
    }

    public static void saveFlagGuest(Context context, boolean flag) {
        prefs(context).edit().putBoolean("flag_guest", flag).apply();
    }

    /**
     * Each flag reads false until it has been saved once.
     */
    public static boolean getFlagGuest(Context context) {
        return prefs(context).getBoolean("flag_guest", false);
    }

    public static void saveFlagLogin(Context context, boolean flag) {
        prefs(context).edit().putBoolean("flag_login", flag).apply();
    }

    public static void saveFlagInstalled(Context context, boolean flag) {
        prefs(context).edit().putBoolean("flag_installed", flag).apply();
    }

    public static boolean getFlagInstalled(Context context) {
        return prefs(context).getBoolean("flag_installed", false);
    }

    public static void saveFlagNotif(Context context, boolean flag) {
        prefs(context).edit().putBoolean("flag_notif", flag).apply();
    }

    public static boolean getFlagNotif(Context context) {
        return prefs(context).getBoolean("flag_notif", false);
    }

    /**
     * Builds "k=v&k=v" from key/value pairs, values URL-encoded. When signed, appends
     * sign = MD5(all values in order + service_key).
     */
    private static String params(boolean signed, String... keyValues) {
        // query collects the encoded pairs and values the raw ones, so the sign covers the values
        // as given, before encoding, and no keys.
        StringBuilder query = new StringBuilder();
        StringBuilder values = new StringBuilder();
        try {
            // keyValues must alternate key and value with an even length; an odd count makes
            // keyValues[i + 1] throw ArrayIndexOutOfBoundsException, which is not caught here.
            for (int i = 0; i < keyValues.length; i += 2) {
                // A null value counts as "", both in the query and in the sign input.
                String value = keyValues[i + 1] == null ? "" : keyValues[i + 1];
                values.append(value);
                // Example: ("username", "a b", "client_id", "c") gives "username=a+b&client_id=c",
                // as URLEncoder turns each space into "+".
                query.append(i == 0 ? "" : "&").append(keyValues[i]).append("=")
                        .append(URLEncoder.encode(value, "UTF-8"));
            }
            if (signed) {
                // Example: values "a b" and "c" with service_key "k" give sign = MD5("a bck").
                query.append("&sign=").append(MD5(values + GosuSDKConstant.service_key));
            }
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            // On either exception the method still returns what was built up to that point.
            e.printStackTrace();
        }
        return query.toString();
    }

    // ID server: account
    public static String getCHECKLOGINparam(String user, String pass, Context context) {
        // device_id comes from getDeviceId, so the first builder called on a device without
        // ANDROID_ID creates and saves the UUID.
        return params(true, "username", user, "password", pass, "client_id", GosuSDKConstant.client_id,
                "service_id", GosuSDKConstant.service_id, "device_id", getDeviceId(context),
                "platform", GosuSDKConstant.platform);
    }

    public static String getParamRegistry(Context context, String user, String pass, String email) {
        return params(true, "username", user, "password", pass, "email", email,
                "client_id", GosuSDKConstant.client_id, "service_id", GosuSDKConstant.service_id,
                "device_id", getDeviceId(context), "platform", GosuSDKConstant.platform);
    }

    public static String getParammPlayNow(Context context) {
        // No user fields: only app, device and platform values, so the sign differs per device.
        return params(true, "client_id", GosuSDKConstant.client_id, "service_id", GosuSDKConstant.service_id,
                "device_id", getDeviceId(context), "platform", GosuSDKConstant.platform);
    }

    public static String getFacebookLoginParams(String encoded, Context context) {
        // encoded is URL-encoded again by params, while the sign uses it as passed in.
        return params(true, "data", encoded, "client_id", GosuSDKConstant.client_id,
                "service_id", GosuSDKConstant.service_id, "device_id", getDeviceId(context),
                "platform", GosuSDKConstant.platform);
    }

    public static String getrqtokenparam(Context context, String code) {
        return params(true, "code", code, "client_id", GosuSDKConstant.client_id,
                "service_id", GosuSDKConstant.service_id, "device_id", getDeviceId(context),
                "returnurl", RETURN_URL);
    }

    public static String getParamRefreshToken(Context context) {
        // This builder and the next two carry no sign; they send the saved access token instead,
        // as access_token= when none is saved.
        return params(false, "access_token", getAccessToken(context), "client_id", GosuSDKConstant.client_id,
                "service_id", GosuSDKConstant.service_id);
    }

    public static String getProfileParam(Context context) {
        return params(false, "access_token", getAccessToken(context), "client_id", GosuSDKConstant.client_id,
                "service_id", GosuSDKConstant.service_id);
    }

    public static String getLogoutparam(Context context) {
        return params(false, "access_token", getAccessToken(context), "client_id", GosuSDKConstant.client_id,
                "service_id", GosuSDKConstant.service_id, "returnurl", RETURN_URL);
    }

    public static String getParamLinkAccount(String currentUser, String newUser, String pass, String email) {
        // currentUser goes out as username, newUser as newusername.
        return params(true, "username", currentUser, "newusername", newUser, "password", pass, "email", email,
                "client_id", GosuSDKConstant.client_id, "service_id", GosuSDKConstant.service_id);
    }

    public static String getOTPParam(String user) {
        // getOTPParam, checkSmsStatusParam and getWALLETINFORparam build identical strings for the
        // same user.
        return params(true, "username", user, "client_id", GosuSDKConstant.client_id,
                "service_id", GosuSDKConstant.service_id);
    }

    public static String getRECOVERYPASSparam(String user, String newPass, String otp) {
        return params(true, "username", user, "newpassword", newPass, "otp", otp,
                "client_id", GosuSDKConstant.client_id, "service_id", GosuSDKConstant.service_id);
    }

    public static String getSENDPHONENUMBERparam(String user, String phone) {
        return params(true, "username", user, "phone", phone, "client_id", GosuSDKConstant.client_id,
                "service_id", GosuSDKConstant.service_id);
    }

    public static String getVERIFYPHONEparam(String user, String phone, String otp) {
        return params(true, "username", user, "phone", phone, "otp", otp,
                "client_id", GosuSDKConstant.client_id, "service_id", GosuSDKConstant.service_id);
    }

    public static String checkSmsStatusParam(String user) {
        return params(true, "username", user, "client_id", GosuSDKConstant.client_id,
                "service_id", GosuSDKConstant.service_id);
    }

    // Pay server: wallet and cards
    public static String getWALLETINFORparam(String user) {
        return params(true, "username", user, "client_id", GosuSDKConstant.client_id,
                "service_id", GosuSDKConstant.service_id);
    }

    public static String getCardTelcoParam(String gameId) {
        // game_id here comes from the argument, not from GosuSDKConstant.game_id.
        return params(true, "game_id", gameId, "client_id", GosuSDKConstant.client_id,
                "service_id", GosuSDKConstant.service_id);
    }

    public static String getWalletRechargeCardParam(String user, String type, String serial, String pin) {
        return params(true, "username", user, "cardtype", type, "cardserial", serial, "cardpin", pin,
                "client_id", GosuSDKConstant.client_id, "service_id", GosuSDKConstant.service_id);
    }

    public static String getWalletRechargeATMParam(String user, String type, String amount) {
        return params(true, "username", user, "type", type, "amount", amount,
                "client_id", GosuSDKConstant.client_id, "service_id", GosuSDKConstant.service_id);
    }

    // Gift code service (form values of GiftCodeWebService.asmx/GetCode)
    public static String getGiftCodeparam(Context context) {
        // Takes the user from GosuSDKConstant.username; while that is unset, the request goes out
        // with an empty username.
        return params(true, "username", GosuSDKConstant.username, "game_id", GosuSDKConstant.game_id,
                "client_id", GosuSDKConstant.client_id, "service_id", GosuSDKConstant.service_id,
                "device_id", getDeviceId(context));
    }

    // Tracking
    public static String getTrackingAppOpenParameter(Context context, String serverId, String roleId, String roleName) {
        // serverId, roleId and roleName come last, so they are the last values before service_key
        // in the sign input.
        return params(true, "client_id", GosuSDKConstant.client_id, "service_id", GosuSDKConstant.service_id,
                "game_id", GosuSDKConstant.game_id, "username", GosuSDKConstant.username,
                "device_id", getDeviceId(context), "platform", GosuSDKConstant.platform,
                "server_id", serverId, "role_id", roleId, "role_name", roleName);
    }

    public static String getTrackingInstallUserParameter(Context context) {
        // device_name contains a space, sent as "+" in the query but hashed with the space itself.
        return params(true, "client_id", GosuSDKConstant.client_id, "service_id", GosuSDKConstant.service_id,
                "game_id", GosuSDKConstant.game_id, "device_id", getDeviceId(context),
                "device_name", getDeviceName(), "platform", GosuSDKConstant.platform);
    }

    public static String getTrackingAllowNotiParameter(Context context) {
        // Same pairs as the app-open builder, without the server and role fields.
        return params(true, "client_id", GosuSDKConstant.client_id, "service_id", GosuSDKConstant.service_id,
                "game_id", GosuSDKConstant.game_id, "username", GosuSDKConstant.username,
                "device_id", getDeviceId(context), "platform", GosuSDKConstant.platform);
    }
}
