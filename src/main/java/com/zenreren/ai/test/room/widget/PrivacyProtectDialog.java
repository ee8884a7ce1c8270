/*
 * Shows a non-cancelable privacy-agreement dialog, building it on the first show() and reshowing
 * the same instance afterwards. The message joins string resources, with "app_name" replaced by
 * the given name. Two underlined clickable spans open the user-service and privacy pages through
 * UserAgreementActivity. The positive button calls the agree callback, while the negative button
 * has no listener and only closes the dialog.
 */
package com.zenreren.ai.test.room.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenreren.ai.test.room.R;
import com.zenreren.ai.test.room.UserAgreementActivity;

/**
 * 功能：隐私协议弹出框
 */
public class PrivacyProtectDialog {
    /**
     * Read at click time, so it may be set before or after show(); when null, agreeing does
     * nothing beyond closing.
     */
    private OnAgreeCallback mCallback;
    private AlertDialog mDialog;
    private Context mContext;
    private String mAppName;

    public PrivacyProtectDialog(Context context, String appName) {
        this.mContext = context;
        this.mAppName = appName;
    }

    public void setOnAgreeCallback(OnAgreeCallback callback) {
        this.mCallback = callback;
    }

    public void show() {
        // A reshown dialog keeps the message built the first time.
        if (this.mDialog != null) {
            this.mDialog.show();
        } else {

            SpannableString ss3 = new SpannableString("");
            ss3.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);
            SpannableString ss5 = new SpannableString("");
            ss5.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, 2, SpannableString.SPAN_INCLUSIVE_EXCLUSIVE);

            String str2 = this.getString(R.string.app_privacy_protect_alert_content_2);
            SpannableString spanStr2 = new SpannableString(str2);
            spanStr2.setSpan(new ForegroundColorSpan(Color.parseColor("")), 0, str2.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr2.setSpan(new UnderlineSpan(), 0, str2.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Taps reach this span only because the message view gets LinkMovementMethod below.
            spanStr2.setSpan(new ClickableSpan() {
                public void onClick(View view) {
                    UserAgreementActivity.startUserService(mContext, mAppName);
                }

                // Keeps the link underlined in its own color and drops any shadow when drawn.
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor(""));
                    ds.setUnderlineText(true);
                    ds.clearShadowLayer();
                }
            }, 0, str2.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            String str4 = this.getString(R.string.app_privacy_protect_alert_content_4);
            SpannableString spanStr4 = new SpannableString(str4);
            spanStr4.setSpan(new ForegroundColorSpan(Color.parseColor("")), 0, str4.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr4.setSpan(new UnderlineSpan(), 0, str4.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanStr4.setSpan(new ClickableSpan() {
                public void onClick(View view) {
                    UserAgreementActivity.startPrivacyProtect(mContext);
                }

                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor(""));
                    ds.setUnderlineText(true);
                    ds.clearShadowLayer();
                }
            }, 0, str4.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Order: an intro paragraph, a blank line, then text with the service link and the
            // privacy link in the middle.
            SpannableStringBuilder msg = new SpannableStringBuilder()
                    .append(ss3)
                    .append(getString(R.string.app_privacy_protect_alert_content_0))
                    .append("\n\n")
                    .append(ss5)
                    .append(this.getString(R.string.app_privacy_protect_alert_content_1))
                    .append(spanStr2)
                    .append(mContext.getString(R.string.app_privacy_protect_alert_content_3))
                    .append(spanStr4)
                    .append(this.getString(R.string.app_privacy_protect_alert_content_5));
            // The custom layout supplies the tv_message view that later receives the built text.
            this.mDialog = (new AlertDialog.Builder(this.mContext))
                    .setView(R.layout.ai_app_dialog_privacy_agreement)
                    .setCancelable(false)
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (mCallback != null) {
                                mCallback.onAgree();
                            }
                        }
                    }).setNegativeButton("", null)
                    .create();
            // Shown first because the dialog's buttons and custom view exist only after it has
            // been created.
            this.mDialog.show();
            // -1 and -2 are the positive and negative button ids.
            this.mDialog.getButton(-1).setTextColor(Color.parseColor(""));
            this.mDialog.getButton(-2).setTextColor(mContext.getResources().getColor(android.R.color.darker_gray));
            TextView tv = this.mDialog.getWindow().findViewById(R.id.tv_message);
            // Without this movement method, the ClickableSpans would draw but ignore taps.
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            tv.setText(msg);
        }
    }


    /**
     * Replaces every literal "app_name" in the resource with the name given to the constructor.
     */
    private String getString(int resId) {
        String value = this.mContext.getString(resId);
        return value.replaceAll("app_name", this.mAppName);
    }

    public interface OnAgreeCallback {
        void onAgree();
    }

}
