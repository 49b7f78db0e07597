/*
 * Shows a full-screen dialog with a WebView that loads the policy page for type 0 or the terms
 * page for type 1. For type 2 it loads a Google sign-in through the vendor's authorization page.
 * In that case a WebViewClient watches for the redirect to the return address and checks the state
 * value generated for this dialog. It then exchanges the stored authorization code for an access
 * token on a background AsyncTask. The token is saved through GosuSDKUtils and passed to the
 * OpenIDListener, and a round close button dismisses the dialog at any time.
 */
package com.dalrolia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalrolia.sdk.utils.CommonUtilities;
import com.dalrolia.sdk.utils.GosuSDKConstant;
import com.dalrolia.sdk.utils.GosuSDKUtils;
import com.dalrolia.sdk.utils.ServiceHelper;

import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogWebview extends Dialog
        implements View.OnClickListener {
    private Context mContext;
    private RelativeLayout mDialog;
    private OpenIDListener mListener;
    private WebView webview;
    private ProgressBar progbar;
    /**
     * Receives the access token on the UI thread, from onPostExecute, after a successful exchange.
     */
    public interface OpenIDListener {
        public void loginGGFinished(String token);
    }

    public DialogWebview(Context context, int type, OpenIDListener listener) {
        super(context);
        this.mContext = context;
        this.mListener = listener;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // createDialog calls setContentView itself, after requestWindowFeature as Android
        // requires. MATCH_PARENT and zero dim make the dialog cover the screen without darkening
        // it.
        createDialog(type);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.dimAmount = 0.0f;
        this.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Only the close button, id 1, is handled here.
        switch (v.getId()) {
            case 1:
                dismiss();
                break;
        }
    }

    public void createDialog(int type) {
        Bitmap closeGray;
        try {
            // The close icon falls back from the classpath resource to the asset to the drawable.
            // An IOException leaves it null, and the button still works but shows only its dark
            // background.
            closeGray = CommonUtilities.decodeStream(getClass().getResourceAsStream("/icons/gss_close_nofocus.png"));
            if (closeGray == null) {
                closeGray = CommonUtilities.decodeAsset(mContext, "gss_close_nofocus.png");
            }
            if(closeGray == null) {
                closeGray = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.gss_close_nofocus);
            }
        } catch (IOException e) {
            closeGray = null;
        }
        int version = android.os.Build.VERSION.SDK_INT;

        GradientDrawable popupBackground = new GradientDrawable();
        popupBackground.setShape(GradientDrawable.RECTANGLE);
        popupBackground.setCornerRadius(CommonUtilities.convertDpToPixel(5, mContext));
        popupBackground.setColor(Color.WHITE);

        mDialog = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lparamsDialog = new RelativeLayout.LayoutParams(GosuSDKConstant.sizeWight,
                GosuSDKConstant.sizeHeight);
        mDialog.setLayoutParams(lparamsDialog);
        if (version < android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mDialog.setBackgroundDrawable(popupBackground);
        } else {
            mDialog.setBackground(popupBackground);
        }

        progbar = new ProgressBar(mContext);
        RelativeLayout.LayoutParams lparamsProgress = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lparamsProgress.addRule(RelativeLayout.CENTER_IN_PARENT);
        progbar.setLayoutParams(lparamsProgress);
        progbar.setVisibility(View.GONE);

        webview = new WebView(mContext);
        RelativeLayout.LayoutParams lparamsWebview = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webview.setLayoutParams(lparamsWebview);
        webview.setBackgroundColor(Color.WHITE);
        // Uses the system's default HTTP user agent in place of the WebView's own, with JavaScript
        // enabled for the loaded pages.
        webview.getSettings().setUserAgentString(System.getProperty("http.agent"));
        webview.getSettings().setJavaScriptEnabled(true);
        mDialog.addView(webview);
        // Added after the WebView so that the progress spinner is drawn above it.
        mDialog.addView(progbar);

        // Any other type loads nothing. Types 0 and 1 set no WebViewClient, so the spinner is
        // never shown for them.
        if (type == 0) {
            webview.loadUrl(GosuSDKConstant.policypage);
        } else if (type == 1) {
            webview.loadUrl(GosuSDKConstant.termpage);
        } else if (type == 2) {
            // A fresh random state for each dialog, sent with the request and compared on return.
            final String state = UUID.randomUUID().toString();
            String url = "https://id.sdk-vendor.example/Account/Authorization?partner=google&client_id="+GosuSDKConstant.client_id+"&returnurl=https://sdk-return.example/&state="+state+"&oldaccount=";
            // The device id fills the trailing oldaccount parameter.
            url += GosuSDKUtils.getDeviceId(mContext);
            GosuSDKConstant.isLink = false;
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView webview, String url, Bitmap favicon) {
                    // The redirect to the return URL carries the auth code to exchange for a token;
                    // a code that comes back without this sign-in's own state is not exchanged.
                    if (url.startsWith("http://sdk-return.example/") || url.startsWith("https://sdk-return.example/")) {
                        Uri link = Uri.parse(url);
                        // The code is written to the shared GosuSDKConstant.value_auth_code, and
                        // the dialog closes before the state check, whether or not the exchange
                        // then runs.
                        GosuSDKConstant.value_auth_code = link.getQueryParameter("code");
                        dismiss();
                        if (state.equals(link.getQueryParameter("state"))) {
                            new verify_token_asynctask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    } else {
                        super.onPageStarted(webview, url, favicon);
                        // Every other page start shows the spinner, and onPageFinished hides it
                        // again.
                        progbar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webview, String url) {
                    // Defers to the default, so redirects, including the return one, load in this
                    // WebView and reach onPageStarted.
                    return super.shouldOverrideUrlLoading(webview, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progbar.setVisibility(View.GONE);
                }
            });
            webview.loadUrl(url);
        }

        int sizeBtnClose = (int) CommonUtilities.convertDpToPixel(30, mContext);
        int padding = (int) CommonUtilities.convertDpToPixel(10, mContext);
        GradientDrawable bgShapeClose = new GradientDrawable();
        bgShapeClose.setShape(GradientDrawable.RECTANGLE);
        bgShapeClose.setCornerRadius(sizeBtnClose / 2);
        bgShapeClose.setColor(Color.parseColor(GosuSDKConstant.color_black));

        ImageView btnClose = new ImageView(mContext);
        btnClose.setId(1);
        RelativeLayout.LayoutParams lparamsClose = new RelativeLayout.LayoutParams(sizeBtnClose, sizeBtnClose);
        lparamsClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lparamsClose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lparamsClose.setMargins(padding, padding, padding, padding);
        btnClose.setLayoutParams(lparamsClose);
        btnClose.setPadding(padding, padding, padding, padding);
        btnClose.setImageBitmap(closeGray);
        btnClose.setScaleType(ImageView.ScaleType.CENTER);
        btnClose.setBackground(CommonUtilities.makeDrawableSelector(bgShapeClose, bgShapeClose));
        btnClose.setOnClickListener(this);
        mDialog.addView(btnClose);

        setContentView(mDialog);
    }

    /**
     * Exchanges the code for a token: the POST runs on a pool thread, and the JSON reply is
     * handled on the UI thread.
     */
    public class verify_token_asynctask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Reads value_auth_code when the task runs, so it uses the code stored by the latest
            // redirect.
            return ServiceHelper.post("https://id.sdk-vendor.example/auth/token1?"
                    , GosuSDKUtils.getrqtokenparam(mContext,GosuSDKConstant.value_auth_code));
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject objs = new JSONObject(result);
                // getString throws JSONException when the field is absent, and the constructor
                // throws it when the reply is not JSON. Either is caught and printed, so no token
                // is saved and the listener is not called.
                String access_token = objs.getString("access_token");
                GosuSDKUtils.saveAccessToken(mContext, access_token);
                if (mListener != null) {
                    mListener.loginGGFinished(access_token);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }
}
