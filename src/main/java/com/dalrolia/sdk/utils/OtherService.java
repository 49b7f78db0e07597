/*
 * Sends account, wallet and tracking requests to a remote service and hands the answers back to
 * callers. The three tracking methods post through AsyncTaskEntry with inline delegates, and on
 * success they update stored flags or the global logID. Each other public method first writes its
 * arguments into fields, then creates an AsyncTask subclass and starts it on
 * AsyncTask.THREAD_POOL_EXECUTOR. That task copies the fields as it is built, calls ServiceHelper
 * in doInBackground, and reports through OnRequestListener in onPostExecute on the UI thread.
 * GosuSDKConstant.username and game_id are read when the request runs, not when it is launched.
 */
package com.dalrolia.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.dalrolia.sdk.DialogMain;
import com.dalrolia.sdk.Gosu;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each launcher method overwrites the input fields, so a field's value only matters up to the
 * moment the next task is constructed.
 */
public class OtherService {
    /**
     * Used for stored flags and request parameters, and cast to Activity when the server reports a
     * block, so that branch needs an Activity here.
     */
    private Context mContext;
    /**
     * Handler() with no Looper argument binds to the calling thread's Looper, so the constructor
     * must run on a thread that has one, such as the main thread.
     */
    private Handler mHandler;
    private DialogMain mDialogMain;

    public OtherService(Context context) {
        this.mContext = context;
        mHandler = new Handler();
    }

    private static final String TAG = "PaymentActivity";

    static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
    private static final int SHARE_TO_MESSENGER_REQUEST_CODE = 1;
    private static final String EXTRA_PROTOCOL_VERSION = "com.facebook.katana.extra.PROTOCOL_VERSION";
    private static final String EXTRA_APP_ID = "com.facebook.katana.extra.APPLICATION_ID";
    private static final int PROTOCOL_VERSION = 20150314;

    /**
     * A single element whose text contains a comma, not two separate entries.
     */
    String[] permissions = {"public_profile,email"};

    // Each request task takes its own copy of the values below when it is created, and keeps its
    // own answer, so calls on one instance that overlap don't mix their values or answers.
    public String amount, orderid, transid;
    /**
     * Read by both WalletChargeAsyncTask and WalletATMChargeAsyncTask; in this class only
     * WalletRecharge assigns it.
     */
    private String CardType;
    private String CardSerial;
    private String CardPIN;

    /**
     * Shared by SendPhoneNumber and SendOTPCode, so the later call replaces the earlier value for
     * any task not yet constructed.
     */
    private String phonenumber;
    private String OTPCode;
    /**
     * Assigned by both GetSmsStatus and RecoveryPass.
     */
    private String usernameRecovery;
    private String passRecovery;
    private String OTPRecovery;

    private String AppotaCardVendor;
    private String Appota_CardSerial;
    private String Appota_CardCode;

    private String linkusername;
    private String linkpassword;

    /**
     * Posts an app-open report. Code 1 stores the returned data as the global logID, and code -200
     * blocks the user with a dialog that can't be dismissed. Every success response then also
     * triggers the notification report while its flag is unset.
     */
    public void gosuTrackingAppOpen(String link, String appid, String uid) {
        AsyncTaskEntryDelegate asyncTaskEntryDelegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int id) {

            }

            @Override
            public void onSuccess(int id, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // JSONObject.getString also turns a numeric value into text, so both "code": 1
                    // and "code": "1" parse to 1.
                    int code = Integer.parseInt(jsonObject.getString("code"));
                    if (code == 1) {
                        // logID is a static shared across the SDK and is overwritten by every
                        // successful app-open report.
                        GosuSDKConstant.logID = jsonObject.getString("data");
                    } else if (code == -200) {
                        //Blocked
                        final Activity activity = (Activity) mContext;
                        if (activity != null) {
                            // runOnUiThread runs at once when already on the main thread and
                            // otherwise posts to it, so the view and dialog work always happens
                            // there.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //Blocked
                                    Gosu.mGosu.removeFloatingView();

                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                                    builder.setIcon(0);
                                    // Not cancelable and no buttons set, so back presses and
                                    // outside touches leave the dialog on screen.
                                    builder.setCancelable(false);
                                    // checkLanguage true picks the English title and message,
                                    // false picks the Vietnamese ones; both lines use the same
                                    // check.
                                    builder.setTitle(GosuSDKUtils.checkLanguage() ? "Warning!" : "Thông báo!");
                                    builder.setMessage(GosuSDKUtils.checkLanguage() ? GosuSDKConstant.msg_block_en : GosuSDKConstant.msg_block_vi);
                                    builder.show();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after the try whatever the code was, even when parsing failed. Each
                // successful app-open response therefore re-sends the notification report until a
                // code 1 answer saves the flag.
                boolean isAllowedNotification = GosuSDKUtils.getFlagNotif(mContext);
                if (!isAllowedNotification) {
                    gosuTrackingAllowNotification();
                }
            }

            @Override
            public void onFailure(int id, String message) {

            }
        };
        String appOpenParam = GosuSDKUtils.getTrackingAppOpenParameter(mContext, link, appid, uid);
        AsyncTaskEntry aTaskEntry = new AsyncTaskEntry(asyncTaskEntryDelegate);
        // Request id 0 is passed back to the delegate as id. onFailure is empty, so a failed
        // report changes no state.
        aTaskEntry.executePost(0, "https://id.sdkvendor.example/api/appopeninforeport", appOpenParam);
    }

    /**
     * Saves the installed flag only on a code 1 answer. A failure or any other code leaves the
     * flag as it was.
     */
    public void gosuTrackingInstallUser() {
        AsyncTaskEntryDelegate asyncTaskEntryDelegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int id) {

            }

            @Override
            public void onSuccess(int id, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = Integer.parseInt(jsonObject.getString("code"));
                    if (code == 1) {
                        //saved.
                        GosuSDKUtils.saveFlagInstalled(mContext, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int id, String message) {

            }
        };
        String installParam = GosuSDKUtils.getTrackingInstallUserParameter(mContext);
        AsyncTaskEntry aTaskEntry = new AsyncTaskEntry(asyncTaskEntryDelegate);
        aTaskEntry.executePost(0, "https://id.sdkvendor.example/api/installationuser", installParam);
    }

    /**
     * A code 1 answer saves the notification flag true, and this stops gosuTrackingAppOpen from
     * calling here again.
     */
    public void gosuTrackingAllowNotification() {
        AsyncTaskEntryDelegate asyncTaskEntryDelegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int id) {

            }

            @Override
            public void onSuccess(int id, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = Integer.parseInt(jsonObject.getString("code"));
                    if (code == 1) {
                        //saved.
                        GosuSDKUtils.saveFlagNotif(mContext, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int id, String message) {

            }
        };
        String allowNotiParam = GosuSDKUtils.getTrackingAllowNotiParameter(mContext);
        AsyncTaskEntry aTaskEntry = new AsyncTaskEntry(asyncTaskEntryDelegate);
        aTaskEntry.executePost(0, "https://id.sdkvendor.example/api/gamerallownotification", allowNotiParam);
    }

    /**
     * The field must be assigned before the task is constructed, because the task's field
     * initializer copies it at construction.
     */
    public void SendPhoneNumber(String phone, OnRequestListener onRequestListener) {
        this.phonenumber = phone;
        new SendPhoneNumberAsyncTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, onRequestListener);
    }

    /**
     * Both fields are set before construction for the same reason; the task copies phone and OTP
     * together.
     */
    public void SendOTPCode(String otp, String phone, OnRequestListener onRequestListener) {
        this.phonenumber = phone;
        this.OTPCode = otp;

        new VerifyOTPAsyncTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, onRequestListener);
    }

    /**
     * Takes no input. The username is read inside doInBackground, so a change to
     * GosuSDKConstant.username before the request runs is picked up.
     */
    public void GetWalletInfor(OnRequestListener onRequestListener) {
        new GetWalletInforAsyncTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, onRequestListener);
    }

    /**
     * Sends GosuSDKConstant.game_id, read on the background thread.
     */
    public void GetCardTelco(OnRequestListener onRequestListener) {
        new GetCardListAsyncTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, onRequestListener);
    }

    /**
     * Stores the username in the same field RecoveryPass uses.
     */
    public void GetSmsStatus(String username, OnRequestListener onRequestListener) {
        this.usernameRecovery = username;
        new CheckSmsStatusAsyncTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, onRequestListener);
    }

    /**
     * The arguments arrive as type, PIN, serial, but the task passes them to
     * getWalletRechargeCardParam as type, serial, PIN.
     */
    public void WalletRecharge(String cardtype, String cardpin, String cardserial, OnRequestListener onRequestListener) {
        this.CardType = cardtype;
        this.CardPIN = cardpin;
        this.CardSerial = cardserial;
        new WalletChargeAsyncTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, onRequestListener);
    }

    /**
     * All three fields are written before the task copies them.
     */
    public void RecoveryPass(String username, String newpassword, String OTPRecovery, OnRequestListener onRequestListener) {
        this.usernameRecovery = username;
        this.passRecovery = newpassword;
        this.OTPRecovery = OTPRecovery;
        new RecoveryPassAsyncTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, onRequestListener);
    }

    /**
     * The task reads mContext directly instead of copying a field.
     */
    public void GetGiftCode(OnRequestListener onRequestListener) {
        new GetGiftCodeAsyncTask().executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, onRequestListener);
    }

    /**
     * Every task here follows one pattern. The listener is the single execute argument,
     * doInBackground returns it, and onPostExecute receives it on the UI thread.
     */
    public class SendPhoneNumberAsyncTask extends
            AsyncTask<OnRequestListener, OnRequestListener, OnRequestListener> {
        private String http_result;
        private final String phonenumber = OtherService.this.phonenumber;
        // Du lieu nhan ve tu web service
        @Override
        protected OnRequestListener doInBackground(
                OnRequestListener... requestListeners) {
            // The username comes from the global constant at run time, while the phone number is
            // the copy taken at construction.
            http_result = ServiceHelper
                    .post(GosuSDKConstant.API_GOSU_SEND_PHONENUMBER, GosuSDKUtils.getSENDPHONENUMBERparam(GosuSDKConstant.username,
                            phonenumber));
            // Only the first listener is used, so at least one must be passed to execute.
            return requestListeners[0];
        }

        // Sau khi doInBackground ket thuc
        @Override
        protected void onPostExecute(OnRequestListener onRequestListener) {
            // Any non-empty body counts as success, even one that carries a server-side error; the
            // listener must parse it.
            if (http_result != null && http_result.length() > 0) {
                onRequestListener.onRequestSuccessful(http_result);

            } else {
                onRequestListener.onRequestFailed();
            }
            super.onPostExecute(onRequestListener);
        }
    }

    public class RecoveryPassAsyncTask extends
            AsyncTask<OnRequestListener, OnRequestListener, OnRequestListener> {
        private String http_result;
        private final String usernameRecovery = OtherService.this.usernameRecovery;
        private final String passRecovery = OtherService.this.passRecovery;
        private final String OTPRecovery = OtherService.this.OTPRecovery;
        // Du lieu nhan ve tu web service
        @Override
        protected OnRequestListener doInBackground(
                OnRequestListener... requestListeners) {
            // The username, new password and OTP go in the same order as RecoveryPass received
            // them.
            http_result = ServiceHelper
                    .post(GosuSDKConstant.API_GOSU_RECOVERY_PASS, GosuSDKUtils.getRECOVERYPASSparam(usernameRecovery,
                            passRecovery, OTPRecovery));
            return requestListeners[0];
        }

        // Sau khi doInBackground ket thuc
        @Override
        protected void onPostExecute(OnRequestListener onRequestListener) {
            if (http_result != null && http_result.length() > 0) {
                onRequestListener.onRequestSuccessful(http_result);
            } else {
                onRequestListener.onRequestFailed();
            }
            super.onPostExecute(onRequestListener);
        }
    }

    public class VerifyOTPAsyncTask extends
            AsyncTask<OnRequestListener, OnRequestListener, OnRequestListener> {
        private String http_result;
        private final String phonenumber = OtherService.this.phonenumber;
        private final String OTPCode = OtherService.this.OTPCode;
        // Du lieu nhan ve tu web service
        @Override
        protected OnRequestListener doInBackground(
                OnRequestListener... requestListeners) {
            // Combines the current global username with the copied phone number and OTP.
            http_result = ServiceHelper
                    .post(GosuSDKConstant.API_GOSU_VERIFY_OTP, GosuSDKUtils.getVERIFYPHONEparam(GosuSDKConstant.username,
                            phonenumber, OTPCode));
            return requestListeners[0];
        }

        // Sau khi doInBackground ket thuc
        @Override
        protected void onPostExecute(OnRequestListener onRequestListener) {
            if (http_result != null && http_result.length() > 0) {
                onRequestListener.onRequestSuccessful(http_result);
            } else {
                onRequestListener.onRequestFailed();
            }
            super.onPostExecute(onRequestListener);
        }
    }

    /**
     * Unlike the other tasks, it never calls onRequestFailed; every outcome goes to
     * onRequestSuccessful.
     */
    public class GetWalletInforAsyncTask extends
            AsyncTask<OnRequestListener, OnRequestListener, OnRequestListener> {
        private String http_result;
        // Du lieu nhan ve tu web service
        @Override
        protected OnRequestListener doInBackground(
                OnRequestListener... requestListeners) {
            http_result = ServiceHelper
                    .post(GosuSDKConstant.API_GOSU_WALLET_INFOR, GosuSDKUtils.getWALLETINFORparam(GosuSDKConstant.username));
            return requestListeners[0];
        }

        // Sau khi doInBackground ket thuc
        @Override
        protected void onPostExecute(OnRequestListener onRequestListener) {
            if (http_result != null && http_result.length() > 0) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(http_result);
                    // Passes only the Balance value. A numeric JSON value comes back as its text
                    // form, e.g. 1500 becomes "1500".
                    onRequestListener.onRequestSuccessful(jsonObject.getString("Balance"));
                } catch (JSONException e) {
                    // A malformed body reports "0" as if the balance were zero, so a listener
                    // can't tell a parse error from an empty wallet.
                    onRequestListener.onRequestSuccessful("0");
                    e.printStackTrace();
                }

            } else {
                // An empty or null response also reports "0" rather than a failure.
                onRequestListener.onRequestSuccessful("0");
            }
            super.onPostExecute(onRequestListener);
        }
    }

    /**
     * The list depends only on game_id, not on the user.
     */
    public class GetCardListAsyncTask extends
            AsyncTask<OnRequestListener, OnRequestListener, OnRequestListener> {
        private String http_result;
        // Du lieu nhan ve tu web service
        @Override
        protected OnRequestListener doInBackground(
                OnRequestListener... requestListeners) {
            http_result = ServiceHelper
                    .post(GosuSDKConstant.API_CARD_TELCO_STATUS, GosuSDKUtils.getCardTelcoParam(GosuSDKConstant.game_id));
            return requestListeners[0];
        }

        // Sau khi doInBackground ket thuc
        @Override
        protected void onPostExecute(OnRequestListener onRequestListener) {
            if (http_result != null && http_result.length() > 0) {
                onRequestListener.onRequestSuccessful(http_result);
            } else {
                onRequestListener.onRequestFailed();
            }
            super.onPostExecute(onRequestListener);
        }
    }

    public class CheckSmsStatusAsyncTask extends
            AsyncTask<OnRequestListener, OnRequestListener, OnRequestListener> {
        private String http_result;
        private final String usernameRecovery = OtherService.this.usernameRecovery;
        // Du lieu nhan ve tu web service
        @Override
        protected OnRequestListener doInBackground(
                OnRequestListener... requestListeners) {
            // Uses the username copied from the last GetSmsStatus or RecoveryPass call.
            http_result = ServiceHelper
                    .post(GosuSDKConstant.API_GOSU_CHECK_SMS_STATUS, GosuSDKUtils.checkSmsStatusParam(usernameRecovery));
            return requestListeners[0];
        }

        // Sau khi doInBackground ket thuc
        @Override
        protected void onPostExecute(OnRequestListener onRequestListener) {
            if (http_result != null && http_result.length() > 0) {
                onRequestListener.onRequestSuccessful(http_result);
            } else {
                onRequestListener.onRequestFailed();
            }
            super.onPostExecute(onRequestListener);
        }
    }

    public class WalletChargeAsyncTask extends
            AsyncTask<OnRequestListener, OnRequestListener, OnRequestListener> {
        private String http_result;
        private final String CardType = OtherService.this.CardType;
        private final String CardSerial = OtherService.this.CardSerial;
        private final String CardPIN = OtherService.this.CardPIN;
        // Du lieu nhan ve tu web service
        @Override
        protected OnRequestListener doInBackground(
                OnRequestListener... requestListeners) {
            // The endpoint is fixed in code rather than taken from GosuSDKConstant like the other
            // requests.
            http_result = ServiceHelper
                    .post("https://pay.sdkvendor.example/Api/WalletRecharge?",
                            GosuSDKUtils.getWalletRechargeCardParam(GosuSDKConstant.username, CardType, CardSerial, CardPIN));
            return requestListeners[0];
        }

        // Sau khi doInBackground ket thuc
        @Override
        protected void onPostExecute(OnRequestListener onRequestListener) {
            if (http_result != null && http_result.length() > 0) {
                onRequestListener.onRequestSuccessful(http_result);
            } else {
                onRequestListener.onRequestFailed();
            }
            super.onPostExecute(onRequestListener);
        }
    }

    public class GetGiftCodeAsyncTask extends
            AsyncTask<OnRequestListener, OnRequestListener, OnRequestListener> {
        private String ws_result;

        // Du lieu nhan ve tu web service
        @Override
        protected OnRequestListener doInBackground(
                OnRequestListener... requestListeners) {
            String getCodeUrl = "http://203.0.113.10:88/GiftCodeWebService.asmx/GetCode";
            String website = "http://203.0.113.10:88/GiftCodeWebService.asmx";
            String param = GosuSDKUtils.getGiftCodeparam(mContext);
            // PostSoap gets the service base address and the GetCode method address separately,
            // along with parameters built from mContext on this background thread.
            ws_result = ServiceHelper.PostSoap(website, getCodeUrl, param);

            return requestListeners[0];
        }

        // Sau khi doInBackground ket thuc
        @Override
        protected void onPostExecute(OnRequestListener onRequestListener) {
            // Success needs both braces, with the first "}" after the first "{"; otherwise,
            // including a null result, the listener gets onRequestFailed.
            if (ws_result != null && ws_result.indexOf("{") >= 0 && ws_result.indexOf("}") > ws_result.indexOf("{")) {

                // The text is taken from the first "{" up to the first "}". For
                // <r>{"code":"A1"}</r> the listener gets {"code":"A1"}, and for {a{b}c} it gets
                // {a{b}.
                String GiftCode = "{" + ws_result.substring(ws_result.indexOf("{") + 1,
                        ws_result.indexOf("}")) + "}";
                onRequestListener.onRequestSuccessful(GiftCode);
            } else {
                onRequestListener.onRequestFailed();
            }
            super.onPostExecute(onRequestListener);
        }
    }

    /**
     * Copies the public amount field and CardType from the last WalletRecharge call; callers set
     * amount directly before constructing this task.
     */
    public class WalletATMChargeAsyncTask extends
            AsyncTask<OnRequestListener, OnRequestListener, OnRequestListener> {
        private String http_result;
        private final String CardType = OtherService.this.CardType;
        private final String amount = OtherService.this.amount;
        // Du lieu nhan ve tu web service
        @Override
        protected OnRequestListener doInBackground(
                OnRequestListener... requestListeners) {
            // Same address as the card recharge, but sent as a GET with ATM parameters and an
            // explicit text content type.
            http_result = ServiceHelper
                    .get("https://pay.sdkvendor.example/Api/WalletRecharge?",
                            GosuSDKUtils.getWalletRechargeATMParam(GosuSDKConstant.username, CardType, amount), "text/plain; charset=utf-8");
            return requestListeners[0];
        }

        // Sau khi doInBackground ket thuc
        @Override
        protected void onPostExecute(OnRequestListener onRequestListener) {
            if (http_result != null && http_result.length() > 0) {
                onRequestListener.onRequestSuccessful(http_result);
            } else {
                onRequestListener.onRequestFailed();
            }
            super.onPostExecute(onRequestListener);
        }
    }

    /**
     * Each task calls exactly one of these methods once, on the UI thread, after its request
     * finishes.
     */
    public interface OnRequestListener {

        void onRequestSuccessful(String result);

        void onRequestFailed();

    }

    public interface OnLoginFBListener {

        void onLoginSuccessful(String result);

        void onLoginFailed();

    }
}
