/*
 * Shows an account profile card as a dialog. The constructor sizes the card from the stored screen
 * size and builds the whole view tree in code. It also blocks Back and outside taps, so the card
 * closes only through its own buttons. The card has a header with a title and a close button, a
 * block with the user's name or guest id and a wallet line that OtherService fills in later, and
 * three action rows for binding, activation and password change. One onClick handles every
 * clickable view by its id: bind and activate open other dialogs, and change password posts an OTP
 * request whose reply opens the recovery dialog.
 */
package com.dalrolia.sdk;

import static com.dalrolia.sdk.utils.CommonUtilities.convertDpToPixel;
import static com.dalrolia.sdk.utils.CommonUtilities.decodeAsset;
import static com.dalrolia.sdk.utils.CommonUtilities.decodeStream;
import static com.dalrolia.sdk.utils.CommonUtilities.makeDrawableSelector;
import static com.dalrolia.sdk.utils.GosuSDKConstant.API_GOSU_SEND_OTP;
import static com.dalrolia.sdk.utils.GosuSDKConstant.CALL_RQ_CODE;
import static com.dalrolia.sdk.utils.GosuSDKConstant.SmsStatus;
import static com.dalrolia.sdk.utils.GosuSDKConstant.color_bg;
import static com.dalrolia.sdk.utils.GosuSDKConstant.color_black;
import static com.dalrolia.sdk.utils.GosuSDKConstant.color_border;
import static com.dalrolia.sdk.utils.GosuSDKConstant.game_id;
import static com.dalrolia.sdk.utils.GosuSDKConstant.id_play_now_en;
import static com.dalrolia.sdk.utils.GosuSDKConstant.id_play_now_vi;
import static com.dalrolia.sdk.utils.GosuSDKConstant.phonenumber;
import static com.dalrolia.sdk.utils.GosuSDKConstant.sizeHeight;
import static com.dalrolia.sdk.utils.GosuSDKConstant.sizeWight;
import static com.dalrolia.sdk.utils.GosuSDKConstant.username;
import static com.dalrolia.sdk.utils.GosuSDKUtils.checkLanguage;
import static com.dalrolia.sdk.utils.GosuSDKUtils.getFlagGuest;
import static com.dalrolia.sdk.utils.GosuSDKUtils.getOTPParam;
import static com.dalrolia.sdk.utils.GosuSDKUtils.isTablet;
import static com.dalrolia.sdk.utils.GosuSDKUtils.pxFromDp;
import static com.dalrolia.sdk.utils.GosuSDKUtils.toDrawable;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrolia.sdk.DialogLoginID.OnLoginListener;
import com.dalrolia.sdk.FloatingView.FloatingCallbackListener;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntry;
import com.dalrolia.sdk.asyntasks.AsyncTaskEntryDelegate;
import com.dalrolia.sdk.utils.OtherService;
import com.dalrolia.sdk.utils.OtherService.OnRequestListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogProfile extends Dialog implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance. The close button calls onFloatingComeback and
     * then sets it to null, so it fires only once per assignment.
     */
    public static FloatingCallbackListener floatingCallback;
    /**
     * Set by SwitchScreen and read throughout createDialog, so SwitchScreen has to run first.
     */
    private int dialogHeight;
    private int dialogWidth;
    private Context mContext;
    private LinearLayout mDialog = null;
    /**
     * Handed on to the link, activation and recovery dialogs that this card opens.
     */
    private OnLoginListener mListener = null;

    @SuppressWarnings("deprecation")
    public DialogProfile(Context con, OnLoginListener listener) {
        super(con);
        mContext = con;
        mListener = listener;

        // Android accepts window features only before content is set, so this must precede
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable windowBackground = new ColorDrawable(Color.WHITE);
        windowBackground.setAlpha(0);
        this.getWindow().setBackgroundDrawable(windowBackground);

        // Order matters: createDialog builds every layout from dialogWidth and dialogHeight, which
        // are computed here.
        SwitchScreen(sizeWight, sizeHeight);
        createDialog();

        setContentView(mDialog);

        // Back is consumed on key up, so the dialog is never cancelled by it. All other keys fall
        // through to the default handling.
        setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });

        // Outside taps are ignored as well. The card therefore closes only through the close
        // button or one of the action rows that dismisses it.
        setCanceledOnTouchOutside(false);
    }

    /**
     * On tablets the width is half the shorter screen side plus 60dp in pixels. On phones it is
     * the shorter side minus 60 pixels. The height is always 50dp shorter than the width. Example:
     * a 1080x1920 phone at a density where 50dp is 150px gives a width of 1020 and a height of
     * 870.
     */
    public void SwitchScreen(int width, int height) {
        if (isTablet(mContext)) {
            dialogWidth = Math.min(width, height) / 2 + (int) (convertDpToPixel(30 + 30, mContext));
        } else {
            dialogWidth = Math.min(width, height) - 60;
        }
        dialogHeight = dialogWidth - pxFromDp(getContext(), 50);
    }

    /**
     * Builds the view tree into mDialog. A rounded, bordered panel holds a vertical column whose
     * height is split into six units of sizeItem: header 1, content 2, buttons 3. mDialog is
     * created before the try block, so setContentView still receives a non-null view if a decoding
     * helper throws and the rest of the build is skipped.
     */
    public void createDialog() {

        mDialog = new LinearLayout(mContext);

        GradientDrawable shapeDrawable = new GradientDrawable();
        shapeDrawable.setShape(GradientDrawable.RECTANGLE);
        shapeDrawable.setStroke(1, Color.parseColor(color_border));
        shapeDrawable.setCornerRadius(convertDpToPixel(5, mContext));
        shapeDrawable.setColor(Color.parseColor(color_bg));

        mDialog.setOrientation(LinearLayout.VERTICAL);
        mDialog.setGravity(Gravity.CENTER_HORIZONTAL);
        // The outer panel is exactly dialogWidth by dialogHeight, and the inner column below uses
        // the same size.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
        mDialog.setLayoutParams(layoutParams);

        // setBackground exists only from API 16 (JELLY_BEAN), so older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mDialog.setBackgroundDrawable(shapeDrawable);
        } else {
            mDialog.setBackground(shapeDrawable);
        }

        try {
            // Icon lookup order: classpath, assets, then resources
            Bitmap bm = decodeStream(getClass().getResourceAsStream("/icons/gss_close_nofocus.png"));
            // Each fallback runs only when the step before it returned null. The user and logo
            // icons below use the same three-step lookup.
            if (bm == null) {
                bm = decodeAsset(getContext(), "gss_close_nofocus.png");
            }
            if (bm == null) {
                bm = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_close_nofocus);
            }

            LinearLayout innerLL = new LinearLayout(mContext);
            LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
            llParam.setMargins(0, 0, 0, 0);
            innerLL.setLayoutParams(llParam);
            innerLL.setOrientation(LinearLayout.VERTICAL);
            innerLL.setGravity(Gravity.CENTER_HORIZONTAL);
            mDialog.addView(innerLL);
            // Integer division: a dialogHeight of 870 gives a sizeItem of 145, so the header is
            // 145px, the content 290px and the buttons 435px. Any remainder of up to 5px is left
            // empty at the bottom.
            int sizeItem = dialogHeight / 6;
            // INIT HEADER
            RelativeLayout rl_header = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams rllHeader = new RelativeLayout.LayoutParams(dialogWidth, sizeItem);
            rllHeader.setMargins(0, 0, 0, 0);
            rl_header.setLayoutParams(rllHeader);
            innerLL.addView(rl_header);
            // TEXT TITLE
            TextView txt_title = new TextView(mContext);
            RelativeLayout.LayoutParams rlTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
            txt_title.setLayoutParams(rlTitle);
            txt_title.setText(checkLanguage() ? "ID" : "Tài Khoản");
            txt_title.setTextSize(19);
            txt_title.setTypeface(null, Typeface.BOLD);
            txt_title.setTextColor(Color.parseColor(color_black));
            rl_header.addView(txt_title);
            // IMAGE CLOSE
            ImageView btn_close = new ImageView(mContext);
            // Ids drive both the layout rules and the onClick dispatch: 1 is the close case and 5,
            // 6 and 7 are the action rows. RelativeLayout rules look ids up only among children of
            // the same parent. rl_username also uses id 1, but it sits in another parent and has
            // no click listener.
            btn_close.setId(1);
            RelativeLayout.LayoutParams rlClose = new RelativeLayout.LayoutParams(sizeItem,
                    sizeItem);
            rlClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            btn_close.setLayoutParams(rlClose);
            // Padding of a third of sizeItem on each side leaves about a third for the icon: 145
            // gives 48px of padding and a 49px centre. ScaleType.CENTER draws the bitmap unscaled
            // in that space.
            btn_close.setPadding(sizeItem / 3, sizeItem / 3, sizeItem / 3, sizeItem / 3);
            btn_close.setScaleType(ImageView.ScaleType.CENTER);
            btn_close.setImageDrawable(makeDrawableSelector(toDrawable(mContext, bm), toDrawable(mContext, bm)));
            btn_close.setBackgroundColor(Color.TRANSPARENT);
            btn_close.setOnClickListener(this);
            rl_header.addView(btn_close);
            // CONTENT
            RelativeLayout rl_content = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams rlContent = new RelativeLayout.LayoutParams(dialogWidth, sizeItem * 2);
            rl_content.setLayoutParams(rlContent);
            innerLL.addView(rl_content);
            // INIT TEXT_USERNAME
            int margins = (int) convertDpToPixel(30, mContext);
            // A quarter of a row serves as the square icon size, as the gap above the username row
            // and as the gap below the wallet row. A sizeItem of 145 gives 36px.
            int quarterRow = sizeItem / 4;

            RelativeLayout rl_username = new RelativeLayout(mContext);
            rl_username.setId(1);
            RelativeLayout.LayoutParams rlUsername = new RelativeLayout.LayoutParams(
                    dialogWidth, sizeItem);
            rlUsername.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rlUsername.setMargins(0, quarterRow, 0, 0);
            rl_username.setPadding(margins, 0, margins, 0);
            rl_username.setLayoutParams(rlUsername);
            rl_content.addView(rl_username);
            // IMAGE VIEW USERNAME
            Bitmap bm_ic_user = decodeStream(getClass().getResourceAsStream("/icons/gss_ic_user.png"));
            if (bm_ic_user == null) {
                bm_ic_user = decodeAsset(getContext(), "gss_ic_user.png");
            }
            if (bm_ic_user == null) {
                bm_ic_user = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_ic_user);
            }
            ImageView im_user = new ImageView(mContext);
            im_user.setId(2);
            RelativeLayout.LayoutParams rl_user = new RelativeLayout.LayoutParams(quarterRow, quarterRow);
            rl_user.addRule(RelativeLayout.CENTER_VERTICAL);
            rl_user.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rl_user.setMargins(0, 0, 0, 0);
            im_user.setPadding(0, 0, 0, 0);
            im_user.setLayoutParams(rl_user);
            im_user.setImageBitmap(bm_ic_user);
            rl_username.addView(im_user);
            // TEXT VIEW USERNAME
            TextView txt_username = new TextView(mContext);
            RelativeLayout.LayoutParams rlTxtUsername = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlTxtUsername.addRule(RelativeLayout.CENTER_VERTICAL);
            // The text is placed right of the icon through id 2, which is resolved inside
            // rl_username.
            rlTxtUsername.addRule(RelativeLayout.RIGHT_OF, im_user.getId());
            txt_username.setLayoutParams(rlTxtUsername);
            txt_username.setPadding(margins / 2, 0, margins, 0);
            txt_username.setTextSize(15);
            txt_username.setTextColor(Color.parseColor(color_black));
            // Registered users see their username. Guests see game_id followed by the English or
            // Vietnamese suffix that checkLanguage selects.
            String idOrUsername = !getFlagGuest(mContext) ? username
                    : game_id
                    + (checkLanguage() ? id_play_now_en
                    : id_play_now_vi);

            // Html.fromHtml renders the name in the colour from the font tag rather than the
            // view's black text colour.
            txt_username.setText(Html.fromHtml("<font color=#69B324>" + idOrUsername + "<font color=#FFFFFF>"));
            rl_username.addView(txt_username);
            // ================================================================
            // INIT PREFIX_GOSU
            Bitmap bm_ic_gosu = decodeStream(getClass().getResourceAsStream("/icons/gss_gosu_logo.png"));
            if (bm_ic_gosu == null) {
                bm_ic_gosu = decodeAsset(getContext(), "gss_gosu_logo.png");
            }
            if (bm_ic_gosu == null) {
                bm_ic_gosu = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.gss_gosu_logo);
            }

            RelativeLayout rl_gosu = new RelativeLayout(mContext);
            rl_gosu.setId(3);
            RelativeLayout.LayoutParams rlGosu = new RelativeLayout.LayoutParams(dialogWidth, sizeItem);
            // Stacked under the username row through id 1, which is resolved within rl_content.
            rlGosu.addRule(RelativeLayout.BELOW, rl_username.getId());
            rlGosu.setMargins(0, 0, 0, quarterRow);
            rl_gosu.setPadding(margins, 0, margins, 0);
            rl_gosu.setLayoutParams(rlGosu);
            rl_content.addView(rl_gosu);

            ImageView im_gosu = new ImageView(mContext);
            im_gosu.setId(4);
            RelativeLayout.LayoutParams rlIm = new RelativeLayout.LayoutParams(quarterRow, quarterRow);
            rlIm.addRule(RelativeLayout.CENTER_VERTICAL);
            rlIm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            rlIm.setMargins(0, 0, 0, 0);
            im_gosu.setPadding(0, 0, 0, 0);
            im_gosu.setLayoutParams(rlIm);
            im_gosu.setImageBitmap(bm_ic_gosu);
            rl_gosu.addView(im_gosu);
            // INIT TEXT GOSU
            final TextView txt_gosu = new TextView(mContext);
            RelativeLayout.LayoutParams rlTxtGosu = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            rlTxtGosu.addRule(RelativeLayout.CENTER_VERTICAL);
            rlTxtGosu.addRule(RelativeLayout.RIGHT_OF, im_gosu.getId());
            txt_gosu.setLayoutParams(rlTxtGosu);
            txt_gosu.setPadding(margins / 2, 0, margins, 0);
            txt_gosu.setTextSize(15);
            txt_gosu.setTextColor(Color.parseColor(color_black));
            rl_gosu.addView(txt_gosu);
            // ================================================================
            // INIT DIVIDER
            View divider = new View(mContext);
            // A 1px line pinned to the bottom of the content block separates it from the action
            // rows.
            RelativeLayout.LayoutParams rlDivider = new RelativeLayout.LayoutParams(dialogWidth, 1);
            rlDivider.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            divider.setLayoutParams(rlDivider);
            divider.setBackgroundColor(Color.parseColor(color_border));
            rl_content.addView(divider);
            // ================================================================
            // INIT BUTTONS
            RelativeLayout rl_buttons = new RelativeLayout(mContext);
            // Three sizeItem-high rows fill this block: bind, then activate, then change password,
            // each placed below the previous one by id.
            RelativeLayout.LayoutParams rlButtons = new RelativeLayout.LayoutParams(dialogWidth, sizeItem * 3);
            rl_buttons.setLayoutParams(rlButtons);
            rl_buttons.setPadding(margins, 0, margins, 0);
            innerLL.addView(rl_buttons);
            // INIT BUTTON BIND
            TextView btn_bind = new TextView(mContext);
            btn_bind.setId(5);
            RelativeLayout.LayoutParams rlBind = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, sizeItem);
            btn_bind.setLayoutParams(rlBind);
            btn_bind.setGravity(Gravity.CENTER_VERTICAL);
            // A single line keeps each label inside its row, which is only sizeItem high.
            btn_bind.setSingleLine();

            // Binding is offered only to guest accounts. For other accounts the row is disabled
            // and shown in the border colour, and onClick checks the guest flag again before
            // acting.
            if (getFlagGuest(mContext)) {
                btn_bind.setText(checkLanguage() ? "*   Bind ID" : "*   Liên kết tài khoản");
                btn_bind.setEnabled(true);
                btn_bind.setTextColor(Color.parseColor(color_black));
            } else {
                btn_bind.setText(checkLanguage() ? "*   ID has bound" : "*   Đã liên kết");
                btn_bind.setEnabled(false);
                btn_bind.setTextColor(Color.parseColor(color_border));
            }
            btn_bind.setOnClickListener(this);
            rl_buttons.addView(btn_bind);
            // INIT BUTTON ACTIVE
            TextView btn_active = new TextView(mContext);
            btn_active.setId(6);
            RelativeLayout.LayoutParams rlActive = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, sizeItem);
            rlActive.addRule(RelativeLayout.BELOW, btn_bind.getId());
            btn_active.setLayoutParams(rlActive);
            btn_active.setGravity(Gravity.CENTER_VERTICAL);
            btn_active.setSingleLine();

            // Activation is offered only while SmsStatus is 0. Any other value disables the row
            // and shows the masked phone number instead.
            if (SmsStatus == 0) {
                btn_active.setText(checkLanguage() ? "*   Active ID" : "*   Kích hoạt tài khoản");
                btn_active.setEnabled(true);
                btn_active.setTextColor(Color.parseColor(color_black));
            } else {
                String last5Phone = "";
                // The first five characters are replaced by asterisks and the rest is kept, so
                // "0123456789" becomes "*****56789". A null number, or one of five characters or
                // fewer, shows only "*****".
                if (phonenumber != null && phonenumber.length() > 5)
                    last5Phone = "*****"
                            + phonenumber.substring(5, phonenumber.length());
                else
                    last5Phone = "*****";
                btn_active.setText((checkLanguage() ? "*   Actived: " : "*   Đã kích hoat: ") + last5Phone);
                btn_active.setEnabled(false);
                btn_active.setTextColor(Color.parseColor(color_border));
            }
            btn_active.setOnClickListener(this);
            rl_buttons.addView(btn_active);
            // INIT BUTTON CHANGE PW
            TextView btn_changepwd = new TextView(mContext);
            btn_changepwd.setId(7);
            RelativeLayout.LayoutParams rlChangePW = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, sizeItem);
            rlChangePW.addRule(RelativeLayout.BELOW, btn_active.getId());
            btn_changepwd.setLayoutParams(rlChangePW);
            btn_changepwd.setGravity(Gravity.CENTER_VERTICAL);
            btn_changepwd.setSingleLine();
            btn_changepwd.setTextColor(Color.parseColor(color_black));
            btn_changepwd.setText(checkLanguage() ? "*   Change password" : "*   Đổi mật khẩu");
            btn_changepwd.setOnClickListener(this);
            rl_buttons.addView(btn_changepwd);
            // ================================================================
            OtherService ser = new OtherService(mContext);
            // The wallet line starts empty and gets the result text only on success. On failure it
            // stays empty.
            ser.GetWalletInfor(new OnRequestListener() {
                @Override
                public void onRequestSuccessful(String result) {
                    txt_gosu.setText(result);
                }

                @Override
                public void onRequestFailed() {
                }
            });

        } catch (IOException e) {
            // An IOException from the decoding helpers stops the build at that point. Views
            // already added stay in place and the remaining ones are not created.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // These ids are set in createDialog. Only the close button and the three action rows
        // register this listener.
        switch (v.getId()) {
            case 1:
                // Exceptions thrown by the callback are caught, so the dialog is still dismissed
                // afterwards.
                try {
                    if (floatingCallback != null)
                        floatingCallback.onFloatingComeback();
                    floatingCallback = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
                break;
            case 5:
                // Acts only for guests, matching the row's enabled state. DialogLinkID receives
                // flag 0, and this card closes once the link dialog is shown.
                if (getFlagGuest(mContext)) {
                    int flagBindAcc = 0;
                    DialogLinkID dialogLinkID = new DialogLinkID(flagBindAcc,
                            mContext, mListener);
                    dialogLinkID.show();
                    dismiss();
                }
                break;
            case 6:
                // Opens DialogGetCode with status 0 only while SmsStatus is 0. Otherwise the click
                // does nothing.
                if (SmsStatus == 0) {
                    int statusBack = 0;
                    new DialogGetCode(statusBack, mContext, mListener).show();
                    dismiss();
                }
                break;
            case 7:
                // Unlike the other rows, this one does not close the card. The card closes only if
                // the OTP reply succeeds.
                callCheckEmail();
                break;
        }
    }

    /**
     * Posts getOTPParam(username) to API_GOSU_SEND_OTP with request code 0. A loading dialog is
     * shown from onStart until onSuccess or onFailure hides it.
     */
    private void callCheckEmail() {
        AsyncTaskEntryDelegate delegate = new AsyncTaskEntryDelegate() {
            @Override
            public void onStart(int requestCode) {
                Gosu.mGosu.showLoadingDialog(mContext, true);
            }

            @Override
            public void onSuccess(int requestCode, String response) {
                Gosu.mGosu.showLoadingDialog(mContext, false);
                try {
                    JSONObject json = new JSONObject(response);
                    // The code field arrives as a JSON string and is parsed to an int. Only 1
                    // counts as success, and in that case msg holds the e-mail address.
                    int code = Integer.parseInt(json.getString("code"));
                    if (code == 1) {
                        String email = json.getString("msg");
                        // The recovery dialog receives mode 0, the stored username and that
                        // e-mail, and this card is dismissed after it is shown.
                        DialogRecoveryAcc dialog = new DialogRecoveryAcc(0, mContext,
                                username, email, mListener);
                        dialog.show();
                        dismiss();
                    } else {
                        // Any other code is reported in the message text, in English or Vietnamese
                        // as checkLanguage selects.
                        if (checkLanguage())
                            Gosu.mGosu.showConfirmDialog("Fail!",
                                    "Your account is not registered with email or something wrong (error_code: " + code + ")");
                        else
                            Gosu.mGosu.showConfirmDialog(
                                    "Thông báo!",
                                    "Tài khoản chưa đăng ký email để nhận mã OTP. (error_code: " + code + ")");
                    }
                } catch (JSONException e) {
                    // Reached when the reply is not valid JSON or lacks the code or msg field.
                    if (checkLanguage())
                        Gosu.mGosu.showConfirmDialog("Error!",
                                "Sorry, your request has failed.");
                    else
                        Gosu.mGosu.showConfirmDialog("Lỗi!",
                                "Đã xảy ra lỗi trong quá trình gửi yêu cầu, xin vui lòng thử lại.");
                }
            }

            @Override
            public void onFailure(int requestCode, String error) {
                // The loader is hidden before the error dialog appears, in the same order as in
                // onSuccess.
                Gosu.mGosu.showLoadingDialog(mContext, false);
                if (checkLanguage())
                    Gosu.mGosu.showConfirmDialog("Fail!",
                            "Something went wrong on server ID.");
                else
                    Gosu.mGosu.showConfirmDialog("Lỗi!",
                            "Không thể gửi yêu cầu đến máy chủ, vui lòng thử lại.");
            }
        };
        new AsyncTaskEntry(delegate).executePost(0, API_GOSU_SEND_OTP,
                getOTPParam(username));
    }

    /**
     * Builds a non-cancelable light alert with three buttons: open the support page, call, and
     * close. The button handlers cast mContext to Activity, so the card must be built with an
     * Activity context.
     */
    @SuppressWarnings("unused")
    private void showAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext,
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialog.setIcon(0);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(checkLanguage() ? "Warning!" : "Thông báo!");
        if (checkLanguage()) {
            alertDialog
                    .setMessage("ID doesn't active, Please contact to team support\n- Hotline: 19000000\n- Web: http://support.example");
        } else {
            alertDialog.setMessage("Tài khoản chưa được kích hoạt vui lòng liên hệ CSKH\n- Hotline: 19000000\n- Web: http://support.example");
        }
        alertDialog.setPositiveButton(checkLanguage() ? "Open web" : "Mở web",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent myWebLink = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://support.example"));
                        ((Activity) mContext).startActivity(myWebLink);
                    }
                });
        alertDialog.setNegativeButton(checkLanguage() ? "Call" : "Gọi",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // From API 23, CALL_PHONE is a runtime permission. When it is missing, it
                        // is requested under CALL_RQ_CODE, and the result goes to the Activity's
                        // onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Intent tel_call = new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:" + "19000000"));
                            Activity self = (Activity) mContext;
                            if (self.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                self.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_RQ_CODE);
                            }
                        } else {
                            Intent tel_call = new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:" + "19000000"));
                            Activity self = (Activity) mContext;
                        }
                    }
                });
        // A null listener makes this button simply dismiss the alert.
        alertDialog.setNeutralButton(checkLanguage() ? "Close" : "Đóng", null);
        alertDialog.show();
    }
}
