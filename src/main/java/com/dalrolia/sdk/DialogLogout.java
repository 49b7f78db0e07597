/*
 * Signs the user out through a web page. showDialogLogout builds a full-screen dialog that holds a
 * WebView and a hidden ProgressBar, then calls initDialogLogout, which loads the log-off page with
 * query parameters from GosuSDKUtils. The WebView client checks each page start. When the page
 * redirects to the return address, the stored access token is overwritten with an empty string,
 * the dialog is dismissed and the listener given to the constructor receives onLogoutSuccessful.
 */
package com.dalrolia.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dalrolia.sdk.utils.GosuSDKUtils;

public class DialogLogout {

    public static final String LOGOUT_INTERFACE = "LogoutInterface";
    Dialog dialogLogout;
    Context mContext;
    ProgressBar progbar;
    WebView webviewLogout;
    /**
     * Called only when the return redirect is seen. If the page never redirects there, the
     * listener is never notified.
     */
    DialogLoginID.OnLogoutListener mOnLogoutListener = null;

    public DialogLogout(Context con, DialogLoginID.OnLogoutListener logoutInterface) {
        mContext = con;
        mOnLogoutListener = logoutInterface;
        GosuSDKUtils.swapSize();
    }


    public void showDialogLogout() {
        dialogLogout = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        dialogLogout.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(Color.WHITE);
        // Alpha 0 makes the white window background fully transparent, so only the WebView area is
        // drawn.
        d.setAlpha(0);
        dialogLogout.getWindow().setBackgroundDrawable(d);

        LinearLayout ln = new LinearLayout(mContext);
        ln.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ln.setOrientation(LinearLayout.VERTICAL);
        ln.setBackgroundColor(Color.TRANSPARENT);

        RelativeLayout innerRL = new RelativeLayout(mContext);
        innerRL.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        innerRL.setBackgroundColor(Color.TRANSPARENT);
        innerRL.setGravity(Gravity.CENTER_VERTICAL);

        ln.addView(innerRL);

        webviewLogout = new WebView(mContext);
        webviewLogout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        innerRL.addView(webviewLogout);


        progbar = new ProgressBar(mContext);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        progbar.setLayoutParams(rl);
        progbar.setVisibility(View.GONE);
        innerRL.addView(progbar);

        dialogLogout.setContentView(ln);
        // Back steps through the WebView history while there is any. Without history, or on key
        // down, returning false leaves the key to the dialog's default back handling.
        dialogLogout.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (webviewLogout.canGoBack()) {
                        webviewLogout.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
        dialogLogout.show();
        // initDialogLogout must run after the views above exist, because it uses the
        // webviewLogout, progbar and dialogLogout fields created here.
        initDialogLogout();
    }

    /**
     * Configures the already-built WebView and starts the logout request. The WebView is then made
     * invisible, so the user sees only the transparent dialog while the page loads and redirects.
     */
    public void initDialogLogout() {
        webviewLogout.getSettings().setJavaScriptEnabled(true);
        webviewLogout.setWebViewClient(new WebViewClient() {
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The logout page redirects here once the session is closed
                if (url.equals("http://sdk-return.example/") || url.startsWith("https://sdk-return.example/")) {
                    // The token is cleared before dismiss and the listener call, so it is already
                    // empty when onLogoutSuccessful runs.
                    GosuSDKUtils.saveAccessToken(mContext, "");
                    progbar.setVisibility(View.GONE);
                    dialogLogout.dismiss();
                    mOnLogoutListener.onLogoutSuccessful();
                } else {
                    // Any other page, including the log-off page itself, goes through the default
                    // handling and loads normally.
                    super.onPageStarted(view, url, favicon);
                    progbar.setVisibility(View.GONE);
                }
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        // getLogoutparam supplies the whole query string that follows the '?'.
        String url = "https://id.account-portal.example/Account/LogOff?" + GosuSDKUtils.getLogoutparam(mContext);
        webviewLogout.loadUrl(url);
        webviewLogout.setVisibility(View.INVISIBLE);
    }
}
