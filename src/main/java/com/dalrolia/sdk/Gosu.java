/*
 * Wraps one host Activity and routes login and logout, Facebook sharing, Google Play in-app
 * purchases, Firebase and AppsFlyer tracking, a floating overlay button and server-fetched reward
 * ads through one object. The constructor must run first: it stores itself in the static mGosu,
 * loads publisher info and screen size into GosuSDKConstant, and opens the billing connection
 * whose reply fills skuDetails. A purchase runs payment_iap, then callInitIAP posts a signed
 * Base64 JSON body, then launchBillingFlow runs, then iapUpdateListener calls handlePurchase,
 * which consumes the item and posts a verification request. Payment results reach the caller
 * through the per-payment iapDelegate, which also clears mIapProcessing and the loading dialog.
 * Ads follow initGosuAds for a token, loadGosuAds to build dgGosuAds, then showGosuAds.
 */
package com.dalrolia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryAuthorization;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.object.GosuAdsObj;
import com.dalrolia.sdk.object.IAPInfo;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.OtherService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Gosu {

    /**
     * Last constructed instance; each constructor overwrites it, and the floating-ads listener
     * shows its dialogs through it.
     */
    public static Gosu mGosu;
    /**
     * Set to true when the user refuses the overlay permission, which makes showFloatingView do
     * nothing; each new Gosu resets it to false.
     */
    public static boolean mFloatingBtnCancelState;

    private Activity mActivity;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Set only by showLogin, so onActivityResult forwards login results only after a login dialog
     * has been created.
     */
    private DialogMain mDialogMain;
    /**
     * Holds the most recently created loading dialog; showLoadingDialog(false) can dismiss only
     * this one.
     */
    private ProgressDialog mLoadingDialog;
    private OtherService mService;

    //Facebook
    private CallbackManager fbShareCallbackManager = null;
    /**
     * One dialog shared by the photo, link and video share methods; each share call registers its
     * own callback on it again before showing.
     */
    private ShareDialog fbShareDialog;

    //In-app payment
    private static final String IAP_TAG = "IAP_Tag";
    /**
     * Static guard for one payment at a time: payment_iap ignores new requests while it is true,
     * and only the delegate's iapSuccess and iapFail set it back to false.
     */
    private static Boolean mIapProcessing = false;
    private BillingClient billingClient;
    /**
     * Filled asynchronously once billing setup succeeds; it stays null until that query answers,
     * and getProductDetail returns null while it is.
     */
    private List<SkuDetails> skuDetails = null;
    private String http_result;
    /**
     * Receives the outcome of launchBillingFlow. An OK code with a purchase list hands each
     * purchase to handlePurchase; any other code picks a message in English when
     * GosuSDKUtils.checkLanguage() is true, otherwise the alternate text, and passes the
     * BillingClient code to iapFail with an empty token. For example, a user cancel becomes
     * iapFail(USER_CANCELED, message, ""). Every branch checks iapDelegate for null, because
     * billing callbacks can arrive before any payment_iap call has built a delegate.
     */
    private PurchasesUpdatedListener iapUpdateListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // An OK code with a null list fails this test, matches none of the later codes and so
            // ends in the final else, reported as -6.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                String message = GosuSDKUtils.checkLanguage() ? "You have cancelled the transaction." : "B\u1ea1n \u0111\u00e3 hu\u1ef7 giao d\u1ecbch.";
                if (iapDelegate != null)
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.USER_CANCELED, message, "");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                String message = GosuSDKUtils.checkLanguage() ? "Error, SERVICE UNAVAILABLE on your device. (error_code 2)." : "L\u1ed7i, kh\u00f4ng t\u00ecm th\u1ea5y d\u1ecbch v\u1ee5 tr\u00ean Google Play. (error_code 2).";
                if (iapDelegate != null)
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE, message, "");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                String message = GosuSDKUtils.checkLanguage() ? "Error, BILLING_UNAVAILABLE on your device. (error_code 3)." : "L\u1ed7i BILLING_UNAVAILABLE, y\u00eau c\u1ea7u kh\u00f4ng \u0111\u01b0\u1ee3c h\u1ed7 tr\u1ee3. (error_code 3).";
                if (iapDelegate != null)
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, message, "");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
                String message = GosuSDKUtils.checkLanguage() ? "Error, ITEM_UNAVAILABLE on your product. (error_code 4)." : "L\u1ed7i ITEM_UNAVAILABLE, kh\u00f4ng t\u00ecm th\u1ea5y item tr\u00ean Google Play. (error_code 4).";
                if (iapDelegate != null)
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, message, "");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                String message = GosuSDKUtils.checkLanguage() ? "Error, DEVELOPER_ERROR. (error_code 5)." : "L\u1ed7i DEVELOPER_ERROR, tham s\u1ed1 kh\u00f4ng \u0111\u01b0\u1ee3c h\u1ed7 tr\u1ee3. (error_code 5).";
                if (iapDelegate != null)
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.DEVELOPER_ERROR, message, "");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                String message = GosuSDKUtils.checkLanguage() ? "Error, ITEM_ALREADY_OWNED on your product. (error_code 7)." : "L\u1ed7i ITEM_ALREADY_OWNED, item \u0111\u00e3 \u0111\u01b0\u1ee3c mua. (error_code 7).";
                if (iapDelegate != null)
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, message, "");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                String message = GosuSDKUtils.checkLanguage() ? "Error, ITEM_NOT_OWNED on your product. (error_code 8)." : "L\u1ed7i ITEM_NOT_OWNED, item kh\u00f4ng thu\u1ed9c quy\u1ec1n s\u1edf h\u1eefu c\u1ee7a b\u1ea1n. (error_code 8).";
                if (iapDelegate != null)
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, message, "");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                String message = GosuSDKUtils.checkLanguage() ? "Error, SERVICE DISCONNECTED on your device. (error_code -1)." : "L\u1ed7i SERVICE DISCONNECTED, kh\u00f4ng k\u1ebft n\u1ed1i \u0111\u1ebfn d\u1ecbch v\u1ee5 tr\u00ean Google Play. (error_code -1).";
                if (iapDelegate != null)
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, message, "");
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                String message = GosuSDKUtils.checkLanguage() ? "Error, FEATURE_NOT_SUPPORTED on your device. (error_code -2)." : "L\u1ed7i FEATURE_NOT_SUPPORTED, t\u00ednh n\u0103ng kh\u00f4ng \u0111\u01b0\u1ee3c h\u1ed7 tr\u1ee3. (error_code -2).";
                if (iapDelegate != null)
                    iapDelegate.iapFail(BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED, message, "");
            } else {
                // Any response code not listed above, OK with a null list included, is reported
                // with the SDK's own code -6 rather than the billing code.
                String message = GosuSDKUtils.checkLanguage() ? "Error, ProductID invalid on Google Play. (error_code -6)." : "L\u1ed7i, kh\u00f4ng t\u00ecm th\u1ea5y ProductID tr\u00ean Google Play. (error_code -6).";
                if (iapDelegate != null)
                    iapDelegate.iapFail(-6, message, "");
            }
        }
    };
    /**
     * Only logs the consume outcome; verification in handlePurchase starts at the same time and
     * does not wait for this reply.
     */
    private ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(IAP_TAG, "renew item success!");
            } else {
                Log.d(IAP_TAG, "renew item fail!");
            }
        }
    };
    /**
     * Cleared at the start of every payment_iap and set in handlePurchase; VerifyGApp passes it as
     * the token when building the verification request throws, so the caller still receives the
     * purchase token.
     */
    private String mIapToken = "";
    /**
     * Order data of the current payment, replaced by each accepted payment_iap; handlePurchase
     * accepts only purchases whose SKU matches it.
     */
    private IAPInfo mIapInfo = null;
    /**
     * Rebuilt for each accepted payment around that call's listener and context; the
     * server-response handlers call it without a null check, so they rely on payment_iap having
     * run first.
     */
    private IAPInfo.OnIAPDelegate iapDelegate = null;
    /**
     * Static value sent as advertising_id in the ads init request; initGosuAds sets it.
     */
    private static String advertising_id = "";

    //Gosu Ads
    private OnGosuAdsListener mGosuAdsListener = null;
    /**
     * Context, type and screen are saved by the load methods and read later by connectToServerAds:
     * type and screen build the interstitial URL, and the context builds the dialog.
     */
    private Context mGosuAdsContext;
    private String mGosuAdsType = "";
    private String mGosuAdsScreen = "";
    /**
     * Built when an interstitial load succeeds and replaced on every later success; the show and
     * pause/resume methods do nothing while it is null.
     */
    public DialogGosuAds dgGosuAds = null;

    /**
     * Steps run in this order: Firebase handle, publisher info, screen size into GosuSDKConstant,
     * the service helper, the billing connection, the Facebook share objects, then app-open
     * tracking with empty arguments. Each construction also replaces the static mGosu and clears
     * mFloatingBtnCancelState.
     */
    public Gosu(Activity _activity) {
        this.mActivity = _activity;
        mGosu = this;
        mFloatingBtnCancelState = false;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mActivity);

        // Check game | device info
        GosuSDKUtils.loadPublisherInfor(mActivity);

        // Screen size
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        // Uses the resource display metrics here; the ads init request measures the default
        // display again when it runs.
        GosuSDKConstant.sizeWight = dm.widthPixels;
        GosuSDKConstant.sizeHeight = dm.heightPixels;

        // Gosu service
        mService = new OtherService(mActivity);

        //Check in-app payment
        initIAP(mActivity);

        //Facebook
        fbShareCallbackManager = CallbackManager.Factory.create();
        fbShareDialog = new ShareDialog(this.mActivity);

        // Tracking AppOpen
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gosuTrackingAppOpen("", "", "");
            }
        });
    }

    /**
     * Each call builds a new DialogMain and drops the previous one. Install tracking is sent only
     * while GosuSDKUtils.getFlagInstalled reports false.
     */
    public void showLogin(DialogLoginID.OnLoginListener listener) {
        mDialogMain = new DialogMain(mActivity, listener);
        mDialogMain.showDialog();

        //Track install
        if (!GosuSDKUtils.getFlagInstalled(mActivity)) {
            mService.gosuTrackingInstallUser();
        }
    }

    /**
     * Removes the floating button and signs out of Facebook before the server request, so both
     * happen even if the request fails. Only a successful response clears the saved access token
     * (set to an empty string) before notifying the listener; on failure the token is kept and
     * onLogoutFailed is called.
     */
    public void logOut(final DialogLoginID.OnLogoutListener onLogoutListener) {
        removeFloatingView();

        LoginManager.getInstance().logOut();
        AsyncTaskEntryDelegate asyncTaskEntryDelegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int result) {

            }

            @Override
            public void onSuccess(int result, String data) {
                GosuSDKUtils.saveAccessToken(mActivity, "");
                onLogoutListener.onLogoutSuccessful();
            }

            @Override
            public void onFailure(int result, String data) {
                onLogoutListener.onLogoutFailed();
            }
        };
        AsyncTaskEntry asyncTaskEntry = new AsyncTaskEntry(asyncTaskEntryDelegate);
        String urlLogout = "https://id.sdkvendor.example/Account/LogOff?";
        // Query parameters come from GosuSDKUtils and are appended directly after the "?" in the
        // URL.
        String params = GosuSDKUtils.getLogoutparam(mActivity);
        asyncTaskEntry.executeGet(1, urlLogout + params, "");
    }

    /**
     * Thin pass-through to OtherService; the constructor calls it with three empty strings.
     */
    public void gosuTrackingAppOpen(String playUrl, String advertisingID, String appsflyerID) {
        mService.gosuTrackingAppOpen(playUrl, advertisingID, appsflyerID);
    }

    /**
     * When ShareDialog.canShow reports photo sharing unavailable, nothing is shown and the
     * callback is never called; exceptions are printed and swallowed, which also leaves the
     * callback silent.
     */
    public void sharePhotoToFacebook(Bitmap bitmap, final FacebookCallback<Sharer.Result> facebookCallback) {
        try {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                SharePhotoContent photoContent = new SharePhotoContent.Builder().addPhoto(photo).build();

                if (fbShareDialog != null) {
                    // The result reaches this callback only if the host forwards its activity
                    // results to onActivityResult, which feeds fbShareCallbackManager.
                    fbShareDialog.registerCallback(fbShareCallbackManager, facebookCallback);
                    fbShareDialog.show(photoContent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the photo share: canShow gates the dialog, and exceptions are printed and
     * swallowed without a callback.
     */
    public void shareLinkToFacebook(Uri uri, final FacebookCallback<Sharer.Result> facebookCallback) {
        try {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(uri)
                        .build();

                if (fbShareDialog != null) {
                    fbShareDialog.registerCallback(fbShareCallbackManager, facebookCallback);
                    fbShareDialog.show(linkContent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The URI goes to setLocalUrl, so it must point to a video on the device; canShow gating and
     * exception handling match the other share methods.
     */
    public void shareVideoToFacebook(Uri uri, final FacebookCallback<Sharer.Result> facebookCallback) {
        try {
            if (ShareDialog.canShow(ShareVideoContent.class)) {
                ShareVideo video = new ShareVideo.Builder()
                        .setLocalUrl(uri)
                        .build();
                ShareVideoContent videoContent = new ShareVideoContent.Builder()
                        .setVideo(video)
                        .build();

                if (fbShareDialog != null) {
                    fbShareDialog.registerCallback(fbShareCallbackManager, facebookCallback);
                    fbShareDialog.show(videoContent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the client only once and reuses it afterwards, and connects only when it is not
     * already ready. Pending purchases are enabled, which lets handlePurchase receive the PENDING
     * state. A successful setup loads product details for GosuSDKConstant.iap_product_ids; a
     * failed setup only logs.
     */
    private void initIAP(final Context context) {
        try {
            if (billingClient == null) {
                billingClient = BillingClient.newBuilder(context)
                        .setListener(iapUpdateListener)
                        .enablePendingPurchases()
                        .build();
            }
            if (!billingClient.isReady()) {
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            queryProductDetails(GosuSDKConstant.iap_product_ids);
                        } else {
                            Log.d(IAP_TAG, billingResult.getDebugMessage());
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // A lost connection calls this method again; the client already exists, so
                        // it only starts a new connection on the same client.
                        initIAP(context);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception during setup is logged and dropped; payment_iap later reports -1002
            // only if billingClient stayed null.
            Log.d(IAP_TAG, e.getMessage());
        }
    }

    /**
     * An empty or null list is only logged and the query is still sent. The reply replaces
     * skuDetails whatever its result code.
     */
    private void queryProductDetails(List<String> idProducts) {
        if (idProducts == null || idProducts.size() == 0) {
            Log.d(IAP_TAG, "List product ids is empty!");
        }
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(idProducts).setType(BillingClient.SkuType.INAPP);
        if (billingClient != null) {
            billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                    // Stored without checking billingResult, so a failed query can leave
                    // skuDetails null or empty and later purchases fail with -1003.
                    skuDetails = list;
                }
            });
        } else {
            Log.d(IAP_TAG, "IAP client is null");
        }
    }

    /**
     * Returns the stored list itself, or null while the product query has not answered.
     */
    public List<SkuDetails> getAllProductDetails() {
        return this.skuDetails;
    }

    /**
     * Linear scan matching SKUs case-insensitively and returning the first match; returns null
     * when the list is not loaded or nothing matches.
     */
    private SkuDetails getProductDetail(String pId) {
        SkuDetails sku = null;
        try {
            if (skuDetails != null) {
                for (SkuDetails item : skuDetails) {
                    if (item.getSku().equalsIgnoreCase(pId)) {
                        sku = item;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sku;
    }

    /**
     * Only a PURCHASED purchase whose SKU equals the current order's SKU exactly (case-sensitive
     * here, unlike getProductDetail) is consumed and verified. PENDING reports -7. Every other
     * case, a PURCHASED item with another SKU included, reports -1003. For example, a purchased
     * "gem_100" while mIapInfo holds "GEM_100" fails both tests and reaches -1003.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getSku().equals(mIapInfo.getSku())) {
            String orderID = purchase.getOrderId();
            String token = purchase.getPurchaseToken();
            mIapToken = token;//save token.
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token)
                    .setDeveloperPayload(purchase.getDeveloperPayload()).build();
            // Consuming lets the same one-time product be bought again; it runs alongside
            // verification and its outcome does not affect the payment result.
            billingClient.consumeAsync(consumeParams, consumeListener);
            VerifyGApp(token, orderID);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            String message = GosuSDKUtils.checkLanguage() ? "Transaction is pending. (error_code -7)." : "Giao d\u1ecbch \u0111ang ch\u1edd \u0111\u01b0\u1ee3c x\u1eed l\u00fd. (error_code -7).";
            if (iapDelegate != null)
                iapDelegate.iapFail(-7, message, "");
        } else {
            String message = GosuSDKUtils.checkLanguage() ? "Can't payment with Google Play. (error_code -1003)." : "Kh\u00f4ng th\u1ec3 thanh to\u00e1n v\u1edbi Google Play. (error_code -1003).";
            if (iapDelegate != null)
                iapDelegate.iapFail(-1003, message, "");
        }
    }

    /**
     * Validates the inputs in this order: listener, productID, orderID, orderInfor, amount,
     * userName. Each failed check overwrites message, so only the last failure is shown: an empty
     * productID together with a wrong userName shows the UserName message. Invalid input shows an
     * error dialog and never calls the listener. userName must equal GosuSDKConstant.username
     * ignoring case. orderInfor may be empty but not null. server, extraInfo and character are not
     * checked.
     */
    public void payment_iap(final Context context, String userName, String productID, String server, String orderID, String orderInfor, String amount, String extraInfo, String character, final OnPaymentIAPListener listener) {
        try {
            String message = "";
            Boolean checked = true;
            // Cleared before validation, so even a rejected call discards the token of the
            // previous purchase.
            mIapToken = "";
            if (listener == null) {
                message = GosuSDKUtils.checkLanguage() ? "Value's OnPaymentIAPListener invalid." : "OnPaymentIAPListener kh\u00f4ng h\u1ee3p l\u1ec7";
                checked = false;
            }
            if (productID == null || productID.length() == 0) {
                message = GosuSDKUtils.checkLanguage() ? "Value's SKU (productID) invalid." : "SKU (productID) kh\u00f4ng h\u1ee3p l\u1ec7";
                checked = false;
            }
            if (orderID == null || orderID.length() == 0) {
                message = GosuSDKUtils.checkLanguage() ? "Value's OrderId invalid." : "OrderId kh\u00f4ng h\u1ee3p l\u1ec7.";
                checked = false;
            }
            if (orderInfor == null) {
                message = GosuSDKUtils.checkLanguage() ? "Value's OrderInfor invalid." : "OrderInfo kh\u00f4ng h\u1ee3p l\u1ec7.";
                checked = false;
            }
            if (amount == null || amount.length() == 0) {
                message = GosuSDKUtils.checkLanguage() ? "Value's Amount invalid." : "Amount kh\u00f4ng h\u1ee3p l\u1ec7";
                checked = false;
            }
            if (userName == null || userName.length() == 0 || !userName.equalsIgnoreCase(GosuSDKConstant.username)) {
                message = GosuSDKUtils.checkLanguage() ? "Value's UserName invalid." : "UserName kh\u00f4ng h\u1ee3p l\u1ec7";
                checked = false;
            }

            if (checked) {
                // While another payment is processing, a valid call returns without any dialog or
                // listener call.
                if (!mIapProcessing) {
                    mIapProcessing = true;
                    // The delegate captures this call's listener and context; both callbacks clear
                    // the processing flag and dismiss the loading dialog so the next payment can
                    // start.
                    iapDelegate = new IAPInfo.OnIAPDelegate() {
                        @Override
                        public void iapSuccess(String message) {
                            listener.onPaymentSuccessful(message);
                            mIapProcessing = false;
                            showLoadingDialog(context, false);
                        }

                        @Override
                        public void iapFail(final int code, final String message, String token) {
                            listener.onPaymentFailed(message, code, token);
                            mIapProcessing = false;
                            showLoadingDialog(context, false);
                        }
                    };

                    mIapInfo = new IAPInfo();
                    mIapInfo.initWithData(orderID, orderInfor, server, amount, productID, extraInfo, character);

                    //Show loading
                    showLoadingDialog(context, true);

                    //Call api init payment
                    callInitIAP();
                }
            } else {
                showConfirmDialog("Error!", message);
            }
        } catch (Exception e) {
            // Any exception during validation or setup ends here with a -1001 dialog instead of a
            // listener call.
            String errMess = GosuSDKUtils.checkLanguage() ? "Error, can't call payment. (error_code -1001)" : "L\u1ed7i, Kh\u00f4ng th\u1ec3 ti\u1ebfn h\u00e0nh thanh to\u00e1n. (error_code -1001)";
            showConfirmDialog("Error!", errMess);
        }
    }

    /**
     * Builds the init request from account constants and mIapInfo. The signature is the MD5 of
     * clientID, serviceID, orderID, amount, the literal "android" and service_key concatenated in
     * that order; for example clientID "c", serviceID "s", order "o1" and amount "100" hash
     * "cso1100android" followed by the key. The signature uses the raw order ID and amount, which
     * are never URL-encoded.
     */
    private void callInitIAP() {
        try {
            String userName = GosuSDKConstant.username;
            String clientID = GosuSDKConstant.client_id;
            String serviceID = GosuSDKConstant.service_id;
            String orderId_ = mIapInfo.getOrderID();
            String orderInfo_ = mIapInfo.getOrderInfo();
            String productid_ = mIapInfo.getSku();
            String server_ = mIapInfo.getServer();
            String amount_ = mIapInfo.getAmount();
            String extraInfo_ = mIapInfo.getExtraInfo();
            String character_ = mIapInfo.getCharacter();
            String paymentMethod = "android";
            String signature = GosuSDKUtils.MD5(clientID + serviceID + orderId_ + amount_ + paymentMethod + GosuSDKConstant.service_key);
            String platform = GosuSDKConstant.platform;
            String gamePackage = GosuSDKUtils.getGamePackage(mActivity);

            //encode
            if (orderInfo_ != null && orderInfo_.length() > 0)
                orderInfo_ = URLEncoder.encode(orderInfo_, "UTF-8");
            if (extraInfo_ != null && extraInfo_.length() > 0)
                extraInfo_ = URLEncoder.encode(extraInfo_, "UTF-8");
            if (character_ != null && character_.length() > 0)
                character_ = URLEncoder.encode(character_, "UTF-8");

            JSONObject initIAP = new JSONObject();
            initIAP.put("UserName", userName);
            initIAP.put("ClientID", clientID);
            initIAP.put("ServiceID", serviceID);
            initIAP.put("OrderID", orderId_);
            initIAP.put("OrderInfo", orderInfo_);
            initIAP.put("PaymentMethod", paymentMethod);
            initIAP.put("RedirectUrl", "");
            initIAP.put("Signature", signature);
            initIAP.put("ProductId", productid_);
            initIAP.put("PackageName", gamePackage);
            initIAP.put("Server", server_);
            initIAP.put("Amount", amount_);
            initIAP.put("Platform", platform);
            initIAP.put("ExtraInfo", extraInfo_);
            initIAP.put("Character", character_);
            // Base64.DEFAULT inserts line breaks into long output, and the Base64 text is appended
            // after "Data=" as it is.
            String base64 = Base64.encodeToString(initIAP.toString().getBytes(), Base64.DEFAULT);
            String data = "Data=" + base64;
            callInitIAPAsyncTask(data);
        } catch (Exception e) {
            // Any failure while building the request reports -1004 through the delegate, which
            // also clears the processing flag and the loading dialog.
            String message = GosuSDKUtils.checkLanguage() ? "Payment invaild (error_code -1004), please contact customer service for assistance." : "Thanh to\u00e1n kh\u00f4ng h\u1ee3p l\u1ec7 (error_code -1004), vui l\u00f2ng li\u00ean h\u1ec7 nh\u00f3m h\u1ed7 tr\u1ee3.";
            iapDelegate.iapFail(-1004, message, "");
        }
    }

    /**
     * Posts the init body and reads an integer "code" from the JSON reply. Code 1 continues to
     * Google Play; any other code is passed through as both the failure code and the prefix of the
     * message, so code 3 becomes iapFail(3, "3, Can not init ...", ""). An unparseable reply gives
     * -99 and a transport failure gives -100.
     */
    private void callInitIAPAsyncTask(String data) {
        AsyncTaskEntryDelegate asyncTaskEntryDelegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int result) {

            }

            @Override
            public void onSuccess(int result, String data) {
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    int status = jsonObj.getInt("code");

                    if (status == 1) {//Thành công -> call tiếp google payment
                        // Uses the cached product list, so a purchase started before the product
                        // query has answered fails here with -1003.
                        SkuDetails skuDetails = getProductDetail(mIapInfo.getSku());
                        if (billingClient == null) {
                            String message = GosuSDKUtils.checkLanguage() ? "IAP not setup." : "IAP tr\u00ean thi\u1ebft b\u1ecb kh\u00f4ng kh\u1ea3 d\u1ee5ng, vui l\u00f2ng ki\u1ec3m t\u00e0i kho\u1ea3n Google.";
                            iapDelegate.iapFail(-1002, message, "");
                        } else if (skuDetails == null) {
                            String message = GosuSDKUtils.checkLanguage() ? "Can not load item." : "Kh\u00f4ng t\u00ecm th\u1ea5y m\u00e3 s\u1ea3n ph\u1ea9m, vui l\u00f2ng ki\u1ec3m tra l\u1ea1i.";
                            iapDelegate.iapFail(-1003, message, "");
                        } else {
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();
                            // The purchase result does not come back here; it arrives in
                            // iapUpdateListener, and the loading dialog stays up until the
                            // delegate is called from there.
                            billingClient.launchBillingFlow(mActivity, billingFlowParams);
                        }
                    } else {//thất bại
                        String description = GosuSDKUtils.checkLanguage() ? ", Can not init in-app purchase, please try again." : ", kh\u00f4ng th\u1ec3 ti\u1ebfn h\u00e0nh kh\u1edfi t\u1ea1o giao d\u1ecbch, vui l\u00f2ng th\u1eed l\u1ea1i.";
                        String message = status + description;
                        iapDelegate.iapFail(status, message, "");
                    }
                } catch (JSONException e) {
                    String message = GosuSDKUtils.checkLanguage() ? "-99, Can't connect to server, please try again." : "-99, kh\u00f4ng th\u1ec3 k\u1ebft n\u1ed1i \u0111\u1ebfn h\u1ec7 th\u1ed1ng m\u00e1y ch\u1ee7, vui l\u00f2ng th\u1eed l\u1ea1i sau.";
                    iapDelegate.iapFail(-99, message, "");
                }
            }

            @Override
            public void onFailure(int result, String data) {
                String message = GosuSDKUtils.checkLanguage() ? "-100, Can't connect to server, please try again." : "-100, kh\u00f4ng th\u1ec3 k\u1ebft n\u1ed1i \u0111\u1ebfn h\u1ec7 th\u1ed1ng m\u00e1y ch\u1ee7, vui l\u00f2ng th\u1eed l\u1ea1i sau.";
                iapDelegate.iapFail(-100, message, "");
            }
        };
        AsyncTaskEntry asyncTaskEntry = new AsyncTaskEntry(asyncTaskEntryDelegate);
        String url = "https://pay.sdkvendor.example/API/IAPinit";
        asyncTaskEntry.executePost(0, url, data);
    }

    /**
     * The verification signature is the MD5 of clientID, serviceID, orderID, service_key, the
     * Google service email and the Play order ID, in that order, so the key sits in the middle
     * unlike the init signature. The purchase token is sent as Token and the Play order ID as
     * TransactionID.
     */
    private void VerifyGApp(String token, String transactionID) {
        try {
            String clientID = GosuSDKConstant.client_id;
            String serviceID = GosuSDKConstant.service_id;
            String email = GosuSDKConstant.ggservice_email;
            String orderId_ = mIapInfo.getOrderID();
            String signature = GosuSDKUtils.MD5(clientID + serviceID + orderId_ + GosuSDKConstant.service_key + email + transactionID);

            JSONObject gAppObj = new JSONObject();
            gAppObj.put("ClientID", clientID);
            gAppObj.put("ServiceID", serviceID);
            gAppObj.put("OrderID", orderId_);
            gAppObj.put("Signature", signature);
            gAppObj.put("Token", token);
            gAppObj.put("TransactionID", transactionID);
            gAppObj.put("GGServiceEmail", email);
            String base64 = Base64.encodeToString(gAppObj.toString().getBytes(), Base64.DEFAULT);
            String data = "Data=" + base64;
            callVerifyIAPAsyncTask(data);
        } catch (NoSuchAlgorithmException e) {
            String message = GosuSDKUtils.checkLanguage() ? "Payment invaild (error_code -1006), please contact customer service for assistance." : "Thanh to\u00e1n kh\u00f4ng h\u1ee3p l\u1ec7 (error_code -1006), vui l\u00f2ng li\u00ean h\u1ec7 nh\u00f3m h\u1ed7 tr\u1ee3.";
            iapDelegate.iapFail(-1006, message, mIapToken);
        } catch (UnsupportedEncodingException e) {
            String message = GosuSDKUtils.checkLanguage() ? "Payment invaild (error_code -1007), please contact customer service for assistance." : "Thanh to\u00e1n kh\u00f4ng h\u1ee3p l\u1ec7 (error_code -1007), vui l\u00f2ng li\u00ean h\u1ec7 nh\u00f3m h\u1ed7 tr\u1ee3.";
            iapDelegate.iapFail(-1007, message, mIapToken);
        } catch (Exception e) {
            String message = GosuSDKUtils.checkLanguage() ? "Payment invaild (error_code -1008), please contact customer service for assistance." : "Thanh to\u00e1n kh\u00f4ng h\u1ee3p l\u1ec7 (error_code -1008), vui l\u00f2ng li\u00ean h\u1ec7 nh\u00f3m h\u1ed7 tr\u1ee3.";
            iapDelegate.iapFail(-1008, message, mIapToken);
        }
    }

    /**
     * Posts the verification body; a reply code of 1 is reported as success and then tracked with
     * AppsFlyer. Other codes are passed through as the failure code and message prefix with an
     * empty token, as are -99 for an unparseable reply and -100 for a transport failure.
     */
    private void callVerifyIAPAsyncTask(String data) {
        AsyncTaskEntryDelegate verifyGAPPEntryDelegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int result) {

            }

            @Override
            public void onSuccess(int result, String data) {
                try {
                    JSONObject jsonObj = new JSONObject(data);
                    int status = jsonObj.getInt("code");
                    if (status == 1) {
                        String message = GosuSDKUtils.checkLanguage() ? "Congratulation, You have paid success on Google Play." : "Ch\u00fac m\u1eebng, b\u1ea1n \u0111\u00e3 thanh to\u00e1n th\u00e0nh c\u00f4ng tr\u00ean Google Play.";
                        iapDelegate.iapSuccess(message);
                        // Tracked after the caller is told of success; the revenue is the amount
                        // string from the order, and the content type gets the raw, unencoded
                        // order info.
                        trackIAPEventAF(mActivity, mIapInfo.getOrderID(), mIapInfo.getOrderInfo(), mIapInfo.getAmount());
                    } else {
                        String description = GosuSDKUtils.checkLanguage() ? ", Can not verify on Google Payment, please try again." : ", kh\u00f4ng th\u1ec3 ki\u1ec3m tra ho\u00e1 \u0111\u01a1n tr\u00ean c\u1ed5ng thanh to\u00e1n c\u1ee7a Google, vui l\u00f2ng th\u1eed l\u1ea1i.";
                        String message = status + description;
                        iapDelegate.iapFail(status, message, "");
                    }
                } catch (JSONException e) {
                    String message = GosuSDKUtils.checkLanguage() ? "-99, Can't connect to server, please try again." : "-99, kh\u00f4ng th\u1ec3 k\u1ebft n\u1ed1i \u0111\u1ebfn h\u1ec7 th\u1ed1ng m\u00e1y ch\u1ee7, vui l\u00f2ng th\u1eed l\u1ea1i sau.";
                    iapDelegate.iapFail(-99, message, "");
                }
            }

            @Override
            public void onFailure(int result, String data) {
                String message = GosuSDKUtils.checkLanguage() ? "-100, Can't connect to server, please try again." : "-100, kh\u00f4ng th\u1ec3 k\u1ebft n\u1ed1i \u0111\u1ebfn h\u1ec7 th\u1ed1ng m\u00e1y ch\u1ee7, vui l\u00f2ng th\u1eed l\u1ea1i sau.";
                iapDelegate.iapFail(-100, message, "");
            }
        };
        AsyncTaskEntry asyncTaskEntry = new AsyncTaskEntry(verifyGAPPEntryDelegate);
        String url = "https://pay.sdkvendor.example/API/VerifyGAppV3";
        asyncTaskEntry.executePost(0, url, data);
    }

    /**
     * Direct pass-throughs to the Firebase Analytics instance from the constructor follow.
     */
    public void trackingEventOnFirebase(String eventName, Bundle bundle) {
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Logs the standard LOGIN event with the entry ID and name under ITEM_ID and ITEM_NAME.
     */
    public void trackingLoginOnFirebase(String entryID, String entryName) {
        Bundle entryBundle = new Bundle();
        entryBundle.putString(FirebaseAnalytics.Param.ITEM_ID, entryID);
        entryBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, entryName);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, entryBundle);
    }

    public void trackingScreenOnFirebase(Activity activity, String screenName, String screenClass) {
        mFirebaseAnalytics.setCurrentScreen(activity, screenName, screenClass);
    }

    public void setUserPropertiesOnFirebase(String name, String value) {
        mFirebaseAnalytics.setUserProperty(name, value);
    }

    public void setUserIdOnFirebase(String id) {
        mFirebaseAnalytics.setUserId(id);
    }

    /**
     * Starts AppsFlyer with the dev key from GosuSDKConstant; exceptions are printed and
     * swallowed.
     */
    public void startTrackingAF(Application app) {
        try {
            AppsFlyerLib.getInstance().startTracking(app, GosuSDKConstant.af_dev_key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackUninstallAF(Context context, String token) {
        try {
            AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the standard purchase event with a fixed currency of "VND"; the revenue is passed as
     * the given string, not as a number.
     */
    public void trackIAPEventAF(Context context, String contentId, String contentType, String revenue) {
        try {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
            eventValue.put(AFInAppEventParameterName.CONTENT_ID, contentId);
            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, contentType);
            eventValue.put(AFInAppEventParameterName.CURRENCY, "VND");
            AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.PURCHASE, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void trackEventAF(Context context, String eventName, Map<String, Object> eventValues) {
        try {
            AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The user ID goes under CUSTOMER_USER_ID, the caller's description under CONTENT, and
     * GosuSDKConstant.game_id under DESCRIPTION.
     */
    public void trackLoginEventAF(Context context, String userId, String description) {
        try {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, userId);
            eventValue.put(AFInAppEventParameterName.CONTENT, description);
            eventValue.put(AFInAppEventParameterName.DESCRIPTION, GosuSDKConstant.game_id);
            AppsFlyerLib.getInstance().trackEvent(context, AFInAppEventType.LOGIN, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once the user has refused the permission. Below API 23 no overlay permission is
     * needed, so the service starts at once; otherwise, without permission, the system overlay
     * settings screen for this package opens, and its result must be passed to
     * checkResultForFloatingView. Exceptions are ignored.
     */
    public void showFloatingView() {
        try {
            if (!mFloatingBtnCancelState) {
                boolean needsOverlayPermission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(mActivity.getApplicationContext()));
                if (!needsOverlayPermission) {
                    startFloatingWidgetService();
                } else {
                    Uri uri = Uri.parse("package:" + mActivity.getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
                    mActivity.startActivityForResult(intent, GosuSDKConstant.FLOATING_RQ_CODE);
                }
            }
        } catch (Exception e) {
        }
    }

    private void startFloatingWidgetService() {
        try {
            // FloatingView is started as a Service bound to mActivity's context; failures to start
            // are ignored.
            mActivity.startService(new Intent(mActivity, FloatingView.class));
        } catch (Exception e) {
        }
    }

    /**
     * Works through the static FloatingView.instance, so it does nothing when no floating service
     * instance exists.
     */
    public void removeFloatingView() {
        try {
            if (FloatingView.instance != null) {
                FloatingView.instance.removeFloating();
            }
        } catch (Exception e) {
        }
    }

    /**
     * resultCode is ignored and the permission is read again. The request is sent only on API 23
     * and above, where this check is meaningful. A refusal shows a toast and sets
     * mFloatingBtnCancelState, so showFloatingView stays silent until a new Gosu is constructed.
     */
    public void checkResultForFloatingView(int requestCode, int resultCode, Intent data) {
        if (requestCode == GosuSDKConstant.FLOATING_RQ_CODE) {
            boolean hasOverlayPermission = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(mActivity.getApplicationContext()));
            if (hasOverlayPermission) {
                startFloatingWidgetService();
            } else {
                String description = GosuSDKUtils.checkLanguage() ? "You has denied permission draw to show floating button." : "B\u1ea1n \u0111\u00e3 t\u1eeb ch\u1ed1i c\u1ea5p quy\u1ec1n hi\u1ec3n th\u1ecb n\u00fat floating.";
                Toast.makeText(mActivity, description, Toast.LENGTH_SHORT).show();
                mFloatingBtnCancelState = true;
            }
        }

    }

    /**
     * A null argument keeps the fixed default value; any other value, an empty string included,
     * replaces it. Init mode stores the returned token in the static
     * AsyncTaskEntryAuthorization.GosuAds_Token, on the class whose task sends the interstitial
     * request.
     */
    public void initGosuAds(String advertisingID_) {
        try {
            advertising_id = "012345_NA";
            if (advertisingID_ != null) {
                advertising_id = advertisingID_;
            }
            connectToServerAds(0);
        } catch (Exception e) {
        }
    }

    /**
     * The arguments are stored in fields that the response handler reads later, so a second call
     * before the first response arrives makes both responses use the latest context and listener.
     * The listener learns the result through onGosuAdsLoaded.
     */
    public void loadGosuAds(Context context, String type, String screen, OnGosuAdsListener listener) {
        this.mGosuAdsContext = context;
        this.mGosuAdsType = type;
        this.mGosuAdsScreen = screen;
        this.mGosuAdsListener = listener;
        connectToServerAds(1);
    }

    /**
     * Does nothing when no ad has loaded; an exception while showing is reported to the current
     * ads listener with "(err -1)" appended.
     */
    public void showGosuAds() {
        try {
            if (this.dgGosuAds != null) {
                this.dgGosuAds.showDialogReward();
            }
        } catch (Exception e) {
            String message = GosuSDKUtils.checkLanguage() ? "Can't show reward video, please try again." : "Kh\u00f4ng th\u1ec3 hi\u1ec3n th\u1ecb video t\u1eb7ng th\u01b0\u1edfng, vui l\u00f2ng th\u1eed l\u1ea1i sau.";
            mGosuAdsListener.onGosuAdsFailed(message + " (err -1)");
        }
    }

    /**
     * Loads an ad for the floating button with a listener that shows each outcome as a confirm
     * dialog on the UI thread through mGosu. Closing the ad loads a new one with the same
     * arguments so the next show has one ready.
     */
    private void loadGosuAdsForFloating(final Context context, final String type, final String screen) {
        this.mGosuAdsContext = context;
        this.mGosuAdsType = type;
        this.mGosuAdsScreen = screen;
        this.mGosuAdsListener = new OnGosuAdsListener() {
            @Override
            public void onGosuAdsLoaded(boolean isLoaded) {

            }

            @Override
            public void onGosuAdsCompleted(int actionType, String packageName, final String message) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGosu.showConfirmDialog("GosuAds Finish!", message);
                    }
                });
            }

            @Override
            public void onGosuAdsClick(int actionType, String packageName, final String message) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGosu.showConfirmDialog("GosuAds Click!", message);
                    }
                });
            }

            @Override
            public void onGosuAdsClose() {
                //Load lai ads
                loadGosuAdsForFloating(context, type, screen);
                // The floating button is shown again only when a FloatingView instance exists and
                // the user has not refused the overlay permission.
                if (FloatingView.instance != null) {
                    if (!mFloatingBtnCancelState) {
                        showFloatingView();
                    }
                }
            }

            @Override
            public void onGosuAdsFailed(final String message) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGosu.showConfirmDialog("GosuAds Fail!", message);
                    }
                });
            }
        };
        connectToServerAds(1);
    }

    /**
     * Stores the callback in the static DialogGosuAds.floatingCallback before showing; does
     * nothing when no ad has loaded.
     */
    public void showGosuAdsForFloating(FloatingView.FloatingCallbackListener callback) {
        try {
            if (this.dgGosuAds != null) {
                DialogGosuAds.floatingCallback = callback;
                this.dgGosuAds.showDialogReward();
            }
        } catch (Exception e) {
            mGosuAdsListener.onGosuAdsFailed("Can't show reward video, please try again (err -1).");
        }
    }

    // adsType 0 = init (fetch token), 1 = load an interstitial
    private void connectToServerAds(final int adsType) {
        // One delegate serves both modes. Only mode 1 reports to the listener: a "-1" or null
        // reply, success false, a parse error or a transport failure all give
        // onGosuAdsLoaded(false). Failures in mode 0 are silent and leave the token unchanged.
        AsyncTaskEntryDelegate asyncTaskEntryDelegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int result) {

            }

            @Override
            public void onSuccess(int result, String data) {
                try {
                    // The "-1" reply is checked before parsing because it is not JSON; this early
                    // path is the only one that checks the listener for null.
                    if (data == null || data.equalsIgnoreCase("-1")) {
                        if (adsType == 1) {
                            if (mGosuAdsListener != null)
                                mGosuAdsListener.onGosuAdsLoaded(false);
                        }
                        return;
                    }

                    JSONObject taskObj = new JSONObject(data);
                    boolean isSuccess = taskObj.getBoolean("success");
                    if (isSuccess) {
                        switch (adsType) {
                            case 0: {
                                JSONObject objData = taskObj.getJSONObject("data");
                                // org.json's getJSONObject throws when "data" is missing or not an
                                // object, so that case reaches the JSONException handler and, in
                                // mode 1, reports loaded false.
                                if (objData != null) {
                                    AsyncTaskEntryAuthorization.GosuAds_Token = objData.getString("token");
                                }
                                break;
                            }
                            case 1: {
                                JSONObject objData = taskObj.getJSONObject("data");
                                if (objData != null) {
                                    // The dialog is built with the context and listener stored by
                                    // the latest load call and replaces any earlier dialog.
                                    GosuAdsObj gAdsObj = new GosuAdsObj(objData);

                                    //Load dialog
                                    dgGosuAds = new DialogGosuAds(mGosuAdsContext, gAdsObj, mGosuAdsListener);
                                    // Reported only after dgGosuAds is set, so a show call made
                                    // from inside this callback finds the new dialog.
                                    mGosuAdsListener.onGosuAdsLoaded(true);
                                } else {
                                    mGosuAdsListener.onGosuAdsLoaded(false);
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    } else {
                        if (adsType == 1) {
                            mGosuAdsListener.onGosuAdsLoaded(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (adsType == 1) {
                        mGosuAdsListener.onGosuAdsLoaded(false);
                    }
                }
            }

            @Override
            public void onFailure(int result, String data) {
                if (adsType == 1) {
                    mGosuAdsListener.onGosuAdsLoaded(false);
                }
            }
        };

        switch (adsType) {
            case 0: {
                AsyncTaskEntry asyncTaskEntry = new AsyncTaskEntry(asyncTaskEntryDelegate);
                String url = "https://ads.sdkvendor.example/api/sdk/init?";
                // Measures the default display at request time; for example a 1080 by 1920 screen
                // sends screen_size=1080x1920.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                this.mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                int width = displayMetrics.widthPixels;
                String screenSize = width + "x" + height;
                String orientation = "portrait";
                // Any orientation other than ORIENTATION_PORTRAIT, undefined included, is sent as
                // "landscape".
                int mode = mActivity.getResources().getConfiguration().orientation;
                if (mode == Configuration.ORIENTATION_PORTRAIT) {
                    orientation = "portrait";
                } else {
                    orientation = "landscape";
                }
                String deviceCode = GosuSDKUtils.getDeviceName();
                try {
                    // Only the device name is URL-encoded; if encoding fails the raw name is sent.
                    deviceCode = URLEncoder.encode(deviceCode, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // App key, signature and advertising ID are inserted without encoding into the
                // form body.
                String data = "app_key=" + GosuSDKConstant.gosuads_appkey + "&app_signature=" + GosuSDKConstant.gosuads_appsignature
                        + "&advertising_id=" + advertising_id + "&screen_size=" + screenSize + "&screen_orientation="
                        + orientation + "&device_code=" + deviceCode;
                asyncTaskEntry.executePost(0, url, data);
                break;
            }
            case 1: {
                // The load uses the authorization task, a GET whose type and screen values go into
                // the query string without encoding.
                AsyncTaskEntryAuthorization asyncTaskEntry = new AsyncTaskEntryAuthorization(asyncTaskEntryDelegate);
                String url = "https://ads.sdkvendor.example/api/sdk/interstitial?type=" + mGosuAdsType + "&screen=" + mGosuAdsScreen;
                asyncTaskEntry.executeGet(1, url, "");
                break;
            }
            default:
                break;
        }
    }

    /**
     * The host must forward its own onPause and onResume here; they reach the ad dialog only while
     * one exists.
     */
    public void gosuSDKOnPause() {
        if (this.dgGosuAds != null) {
            this.dgGosuAds.onPause();
        }
    }

    public void gosuSDKOnResume() {
        if (this.dgGosuAds != null) {
            this.dgGosuAds.onResume();
        }
    }

    /**
     * Destroys the floating service instance and ends the billing connection when it is ready.
     * initIAP runs only from the constructor and from the disconnect callback.
     */
    public void gosuSDKOnDestroy() {
        if (FloatingView.instance != null) {
            FloatingView.instance.onDestroy();
        }

        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    public void InviteFacebook() {
    }

    /**
     * The host must forward its activity results here so Facebook share callbacks and the login
     * dialog receive them; the overlay permission result goes separately to
     * checkResultForFloatingView.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (fbShareCallbackManager != null) {
            fbShareCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        if (mDialogMain != null) {
            mDialogMain.checFBCallbackManagerResult(requestCode, resultCode, data);
        }
    }

    /**
     * Always attached to mActivity, whatever context a payment used. The dialog cannot be
     * cancelled with back or outside taps; its single Close button has no listener, so pressing it
     * only dismisses.
     */
    public void showConfirmDialog(String title, String message) {

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        //create alert dialog
        alertDialog.setIcon(0);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        String strClose = GosuSDKUtils.checkLanguage() ? "Close" : "\u0110\u00f3ng";
        alertDialog.setPositiveButton(strClose, null);
        alertDialog.show();
    }

    /**
     * true builds and shows a new dialog each time and overwrites the reference; false dismisses
     * only the most recently shown one, and does nothing if none was ever shown.
     */
    public void showLoadingDialog(Context context, final boolean isShow) {
        if (isShow) {
            mLoadingDialog = new ProgressDialog(context);
            mLoadingDialog.setIcon(0);
            mLoadingDialog.setMessage("Loading...");
            mLoadingDialog.setCanceledOnTouchOutside(false);
            mLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consuming the back key's release stops back from cancelling the dialog;
                    // together with setCanceledOnTouchOutside(false), only
                    // showLoadingDialog(false) closes it.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        return true;
                    }
                    return false;
                }
            });
            mLoadingDialog.show();
        } else {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
        }
    }

    /**
     * The failure code may be a BillingClient code, a code passed through from the payment server,
     * or one of the negative codes set here, such as -7, -99, -100 or -1003. The token is
     * non-empty only when building the verification request throws.
     */
    public interface OnPaymentIAPListener {
        void onPaymentSuccessful(String message);

        void onPaymentFailed(String message, int code, String token);
    }

    /**
     * This class calls onGosuAdsLoaded after each interstitial load and onGosuAdsFailed when
     * showing throws; the listener is also handed to each DialogGosuAds it builds.
     */
    public interface OnGosuAdsListener {
        void onGosuAdsLoaded(boolean isLoaded);

        void onGosuAdsCompleted(int actionType, String packageName, String message);

        void onGosuAdsClick(int actionType, String packageName, String message);

        void onGosuAdsClose();

        void onGosuAdsFailed(String message);
    }
}
