/*
 * Static entry points that Unity scripts call to reach the single Gosu SDK instance, plus the path
 * that carries results back. Each public call posts its work to the activity's UI thread and calls
 * the matching sdk method. Result callbacks become GOSUSDKMessage objects with a feature name and
 * "onSuccess" or "onFail", which sendSdkMessage hands to UnitySendMessage. The sdk and the
 * callback object and function names are shared static state, so InitSdk must have run before any
 * call uses sdk, and InitSdkService must run before any call whose result Unity needs.
 */
package com.dalrolia.sdk.unity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dalrolia.sdk.DialogLoginID;
import com.dalrolia.sdk.Gosu;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.unity3d.player.UnityPlayer;

public class GOSUSDKBridge {

    /**
     * Shared by this class and GOSUSDKActivity, which also uses it for lifecycle events and
     * activity results; it stays null until InitSdk first runs.
     */
    public static Gosu sdk = null;

    /**
     * Target of every message to Unity: the game object name and the method on it that receives
     * the message text.
     */
    private static String  GameObjectName;
    private static String  HandleFunctionName;
    /**
     * Set once and never cleared, so a second InitSdk call keeps the first Gosu instance and does
     * not start tracking again.
     */
    private static boolean IsInit = false;

//region STATIC METHOD
    public static void InitSdkService(String callbackObject, String callbackFunction) {
        GOSUSDKBridge.GameObjectName = callbackObject;
        GOSUSDKBridge.HandleFunctionName = callbackFunction;
        InitSdk();
    }

    public static void InitSdk() {
        if (IsInit == false) {
            IsInit = true;
            // Both the SDK and its tracking use UnityPlayer.currentActivity, so this must run
            // after the Unity activity exists.
            sdk = new Gosu(UnityPlayer.currentActivity);
            sdk.startTrackingAF(UnityPlayer.currentActivity.getApplication());
        }
    }

    private void getFirebaseToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                    }
                });
    }

    public static void Login() {
        // runOnUiThread runs the Runnable at once when already on the UI thread and otherwise
        // queues it. The call can therefore return before the login UI appears, and the result
        // arrives later through the listener.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.showLogin(new DialogLoginID.OnLoginListener() {
                    @Override
                    public void onLoginSuccessful(String userId, String userName, String accessToken) {
                        // A successful login sends the user id, user name and access token as
                        // three data entries; a failure sends "onFail" with no data.
                        GOSUSDKMessage message = new GOSUSDKMessage("Login", "onSuccess");
                        message.addData("userId", userId);
                        message.addData("userName", userName);
                        message.addData("accessToken", accessToken);
                        sendSdkMessage(message);
                    }

                    @Override
                    public void onLoginFailed() {
                        GOSUSDKMessage message = new GOSUSDKMessage("Login", "onFail");
                        sendSdkMessage(message);
                    }
                });
            }
        });
    }

    public static void Logout() {
        // Same shape as Login: one "Logout" message, "onSuccess" or "onFail", with no data in
        // either case.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.logOut(new DialogLoginID.OnLogoutListener() {
                    @Override
                    public void onLogoutSuccessful() {
                        GOSUSDKMessage message = new GOSUSDKMessage("Logout", "onSuccess");
                        sendSdkMessage(message);
                    }

                    @Override
                    public void onLogoutFailed() {
                        GOSUSDKMessage message = new GOSUSDKMessage("Logout", "onFail");
                        sendSdkMessage(message);
                    }
                });
            }
        });
    }

    /**
     * Passes the server, role id and role name through unchanged; nothing is sent back to Unity.
     */
    public static void gosuTrackingAppOpen(final String serverID, final String roleID, final String roleName) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.gosuTrackingAppOpen(serverID, roleID, roleName);
            }
        });
    }

    public static void PaymentIAP(final String userName, final String sku, final String server, final String orderID, final String orderInfo, final String amount, final String character, final String extraInfo) {
        // The context is read on the calling thread, so the payment uses whatever activity was
        // current when Unity made the call.
        final Context context = UnityPlayer.currentActivity;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.payment_iap(context, userName, sku, server, orderID, orderInfo, amount, character, extraInfo, new Gosu.OnPaymentIAPListener() {
                    @Override
                    public void onPaymentSuccessful(String message) {
                        GOSUSDKMessage sdkMessage = new GOSUSDKMessage("PaymentIAP", "onSuccess");
                        sdkMessage.addData("message", message);
                        sendSdkMessage(sdkMessage);
                    }

                    @Override
                    public void onPaymentFailed(String error, int error_code, String iap_token) {
                        GOSUSDKMessage sdkMessage = new GOSUSDKMessage("PaymentIAP", "onFail");
                        // The failure text joins the error and its code, e.g. error "Timeout" with
                        // code 3 becomes "Timeout (error_code 3)". The purchase token goes as its
                        // own "iapToken" entry.
                        sdkMessage.addData("message", error + " (error_code " + error_code + ")");
                        sdkMessage.addData("iapToken", iap_token);
                        sendSdkMessage(sdkMessage);
                    }
                });
            }
        });
    }

    /**
     * Only hands the advertising id to the SDK; it reports nothing back.
     */
    public static void InitGosuAds(final String advertising_id) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.initGosuAds(advertising_id);
            }
        });
    }

    public static void LoadGosuAds() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Always asks for the reward-video type on the home screen, taking both from
                // GosuSDKConstant.
                sdk.loadGosuAds(UnityPlayer.currentActivity, GosuSDKConstant.GosuAdsType_RewardVideo, GosuSDKConstant.GosuAdsScreen_Home, new Gosu.OnGosuAdsListener() {
                    @Override
                    public void onGosuAdsLoaded(boolean isLoaded) {
                        // The "method" entry tells the receiver which event this is: "0" for a
                        // load, "1" for a completed view, a click or an error, and "2" for a
                        // close.
                        GOSUSDKMessage message = new GOSUSDKMessage("GosuAds", isLoaded? "onSuccess" : "onFail");
                        message.addData("method", "0");
                        sendSdkMessage(message);
                    }

                    @Override
                    public void onGosuAdsCompleted(int reward_amount, String track_id, String ads_id) {
                        GOSUSDKMessage message = new GOSUSDKMessage("GosuAds", "onSuccess");
                        message.addData("method", "1");
                        message.addData("message", ads_id);
                        message.addData("amount", String.valueOf(reward_amount));
                        message.addData("track_id", track_id);
                        sendSdkMessage(message);
                    }

                    @Override
                    public void onGosuAdsClick(int amount, String track_id, String ads_id) {
                        GOSUSDKMessage message = new GOSUSDKMessage("GosuAds", "onSuccess");
                        message.addData("method", "1");
                        message.addData("message", ads_id);
                        message.addData("amount", String.valueOf(amount));
                        message.addData("track_id", track_id);
                        sendSdkMessage(message);
                    }

                    @Override
                    public void onGosuAdsClose() {
                        GOSUSDKMessage message = new GOSUSDKMessage("GosuAds", "onSuccess");
                        message.addData("method", "2");
                        sendSdkMessage(message);
                    }

                    @Override
                    public void onGosuAdsFailed(String error) {
                        GOSUSDKMessage message = new GOSUSDKMessage("GosuAds", "onFail");
                        message.addData("method", "1");
                        message.addData("message", error);
                        sendSdkMessage(message);
                    }
                });
            }
        });
    }

    /**
     * Takes no listener, so this call itself sends nothing to Unity.
     */
    public static void ShowGosuAds() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.showGosuAds();
            }
        });
    }

    /**
     * Showing and hiding the floating view send nothing back to Unity; GOSUSDKActivity routes
     * activity results for it to checkResultForFloatingView.
     */
    public static void ShowFloating() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.showFloatingView();
            }
        });
    }

    public static void HideFloating() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.removeFloatingView();
            }
        });
    }

    /**
     * Passes the title and text to the SDK's confirm dialog with no result callback.
     */
    public static void ShowDialogMsg(final String p_title, final String p_msg) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.showConfirmDialog(p_title, p_msg);
            }
        });
    }

    /**
     * No callback is passed, so no message reaches Unity for the invite.
     */
    public static void InviteFacebook() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.InviteFacebook();
            }
        });
    }

    /**
     * Each of the three share methods reports under its own feature name, "ShareLink",
     * "SharePhoto" or "ShareVideo", with a fixed text on success or cancel and the exception
     * message on error.
     */
    public static void ShareLinkToFacebook(final Uri shared_url) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.shareLinkToFacebook( shared_url, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        GOSUSDKMessage message = new GOSUSDKMessage("ShareLink", "onSuccess");
                        message.addData("message", "You have share link to Facebook success!");
                        sendSdkMessage(message);
                    }

                    @Override
                    public void onCancel() {
                        GOSUSDKMessage message = new GOSUSDKMessage("ShareLink", "onFail");
                        message.addData("message", "You cancel share link to Facebook!");
                        sendSdkMessage(message);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        GOSUSDKMessage message = new GOSUSDKMessage("ShareLink", "onFail");
                        // On error the text comes from the Facebook exception rather than a fixed
                        // string.
                        message.addData("message", e.getMessage());
                        sendSdkMessage(message);
                    }
                });
            }
        });
    }

    public static void SharePhotoToFacebook(final Bitmap image) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Bitmap is handed to the SDK as is; the callback mirrors ShareLinkToFacebook
                // under the name "SharePhoto".
                sdk.sharePhotoToFacebook( image, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        GOSUSDKMessage message = new GOSUSDKMessage("SharePhoto", "onSuccess");
                        message.addData("message", "You have share photo to Facebook success!");
                        sendSdkMessage(message);
                    }

                    @Override
                    public void onCancel() {
                        GOSUSDKMessage message = new GOSUSDKMessage("SharePhoto", "onFail");
                        message.addData("message", "You cancel share photo to Facebook!");
                        sendSdkMessage(message);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        GOSUSDKMessage message = new GOSUSDKMessage("SharePhoto", "onFail");
                        message.addData("message", e.getMessage());
                        sendSdkMessage(message);
                    }
                });
            }
        });
    }

    public static void ShareVideoToFacebook(final Uri videoPath) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same callback pattern under "ShareVideo", with the video given as a Uri.
                sdk.shareVideoToFacebook(videoPath, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        GOSUSDKMessage message = new GOSUSDKMessage("ShareVideo", "onSuccess");
                        message.addData("message", "You have share video to Facebook success!");
                        sendSdkMessage(message);
                    }

                    @Override
                    public void onCancel() {
                        GOSUSDKMessage message = new GOSUSDKMessage("ShareVideo", "onFail");
                        message.addData("message", "You cancel share video to Facebook!");
                        sendSdkMessage(message);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        GOSUSDKMessage message = new GOSUSDKMessage("ShareVideo", "onFail");
                        message.addData("message", e.getMessage());
                        sendSdkMessage(message);
                    }
                });
            }
        });
    }

    //endregion

//region PRIVATE & PROTECTED METHOD
    private static void sendSdkMessage(GOSUSDKMessage message) {
        // The whole message goes as one string from GOSUSDKMessage.toString. UnitySendMessage
        // delivers it to the named game object's function, so InitSdkService must have set both
        // names first.
        UnityPlayer.UnitySendMessage(GOSUSDKBridge.GameObjectName, GOSUSDKBridge.HandleFunctionName, message.toString());
    }
//endregion
}
