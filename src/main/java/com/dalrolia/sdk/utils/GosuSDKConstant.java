/*
 * Holds the SDK's shared state as public, static, non-final fields: session values that code
 * writes and reads while running, publisher settings that GosuSDKUtils.loadPublisherInfor
 * overwrites from the manifest, endpoint URLs, ad type and event names, paired English and
 * Vietnamese texts, request codes and colour strings. Any code can change any field at run time,
 * and every reader sees the change.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GosuSDKConstant {
    // Session state, set by the code
    public static Context mContext;
    /**
     * Strings start as "" rather than null, and GosuSDKUtils.params treats them as ordinary
     * values, so an unset username is still signed and sent, as an empty value.
     */
    public static String username = "";
    public static String response_userid = "";
    public static String phonenumber = "";
    public static String logID = "";
    public static String value_auth_code = "";
    public static int SmsStatus = 0;
    /**
     * GosuSDKUtils.swapSize exchanges these two values; calling it twice restores them.
     */
    public static int sizeWight = 0;
    public static int sizeHeight = 0;
    public static boolean isGuest = false;
    public static boolean isLogin = false;
    public static boolean inLoginForm = false;
    public static boolean isActiveForm = false;
    public static boolean isLink = false;

    // Publisher settings, filled by GosuSDKUtils.loadPublisherInfor from the manifest's <meta-data>
    public static String client_id = "";
    public static String service_id = "";
    /**
     * GosuSDKUtils.params appends this to the concatenated values before hashing them into sign,
     * so loadPublisherInfor must run before any signed parameters are built, or the sign is
     * computed without it.
     */
    public static String service_key = "";
    public static String game_id = "";
    public static String platform = "";
    public static String af_dev_key = "";
    public static String gosuads_appkey = "";
    public static String gosuads_appsignature = "";
    public static String ggservice_email = "";
    public static String fanpage = "";
    public static String eventpage = "";
    public static String giftpage = "";
    public static String policypage = "";
    public static String termpage = "";
    /**
     * loadPublisherInfor replaces this list rather than adding to it, with the trimmed, non-empty
     * comma-separated ids; e.g. "a, ,b" gives [a, b].
     */
    public static List<String> iap_product_ids = new ArrayList<String>();

    // ID server (values posted in the body)
    public static String API_GOSU_CHECK_LOGIN = "https://id.sdkvendor.example/Account/CheckLogin";
    /**
     * Every URL here goes through ServiceHelper, which replaces the scheme, host and port with the
     * "sdk.server" System property when that property is set, keeping path and query.
     */
    public static String API_GOSU_REGISTRY_MOBILE = "https://id.sdkvendor.example/Account/Register";
    public static String API_GOSU_LINK_ACCOUNT = "https://id.sdkvendor.example/Account/LinkAccount";
    public static String API_GOSU_SEND_OTP = "https://id.sdkvendor.example/Account/SendOTP";
    public static String API_GOSU_RECOVERY_PASS = "https://id.sdkvendor.example/Account/RecoveryPass";
    public static String API_GOSU_SEND_PHONENUMBER = "https://id.sdkvendor.example/Account/SendPhoneNumber";
    public static String API_GOSU_VERIFY_OTP = "https://id.sdkvendor.example/Account/VerifyOTP";
    public static String API_GOSU_CHECK_SMS_STATUS = "https://id.sdkvendor.example/Account/CheckSmsStatus";
    // Pay server (values posted in the body)
    public static String API_GOSU_WALLET_INFOR = "https://pay.sdkvendor.example/Api/WalletInfor";
    public static String API_CARD_TELCO_STATUS = "https://pay.sdkvendor.example/Api/CardTelcoStatus";

    // Gosu Ads
    public static String GosuAdsType_RewardVideo = "video";
    public static String GosuAdsType_Static = "static";
    public static String GosuAdsScreen_Home = "home";
    public static String GosuAdsEvent_View = "view";
    public static String GosuAdsEvent_Click = "click";
    public static String GosuAdsEvent_Finish = "finish";

    // SMS number for "XN DT <ID>" / "ID <ID>" messages
    public static String RECOVERY_NUMBER = "6058";

    /**
     * Each text has an _en and a _vi form; GosuSDKUtils.checkLanguage returns true only for an
     * "en" default locale, which can pick between them.
     */
    public static String msg_block_en = "Your account has been blocked. Please contact customer support.";
    public static String msg_block_vi = "Tài khoản của bạn đã bị khóa. Vui lòng liên hệ bộ phận chăm sóc khách hàng.";
    public static String id_play_now_en = " (Play now)";
    public static String id_play_now_vi = " (Chơi ngay)";

    // Request codes
    public static int FLOATING_RQ_CODE = 1001;
    /**
     * Together with FLOATING_RQ_CODE and CALL_RQ_CODE these are three distinct values, so a
     * callback keyed by request code can tell the requests apart.
     */
    public static int SMS_RQ_CODE = 1002;
    public static int CALL_RQ_CODE = 1003;

    // Colours
    public static String color_background = "#1E1E1E";
    /**
     * Colours are hex strings of the form #RRGGBB, not int colours, so they must be parsed before
     * a view can use them.
     */
    public static String color_bg = "#FFFFFF";
    public static String color_black = "#222222";
    public static String color_border = "#DDDDDD";
    public static String color_facebook = "#3B5998";
    public static String color_google = "#DB4437";
    public static String color_gray = "#888888";
    public static String color_green = "#4CAF50";
    public static String color_orange = "#FF9800";
    public static String color_overlay = "#333333";
    public static String color_rwclose = "#555555";
    public static String color_white = "#FFFFFF";
    public static String color_yellow = "#E99215";
}
