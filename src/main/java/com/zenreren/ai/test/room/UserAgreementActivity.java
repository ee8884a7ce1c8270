/*
 * Shows one of two agreement texts read from the app's assets. Flag 0 selects the user service
 * agreement, with each app_name in it replaced by the AppName extra, and Flag 1 selects the
 * privacy protection agreement. The two static starters set these extras. initData reads them
 * before initView picks the title, and loadData fills the text view that findView found.
 */
package com.zenreren.ai.test.room;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zenreren.ai.test.base.base.BaseUiActivity;
import com.zenreren.ai.test.base.lib.Global;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class UserAgreementActivity extends BaseUiActivity {

    /**
     * Only this starter supplies AppName, which getString needs for the Flag 0 substitution.
     */
    public static void startUserService(Context context, String appName) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra("Flag", 0);
        intent.putExtra("AppName", appName);
        context.startActivity(intent);
    }

    /**
     * No AppName is passed, so mAppName stays null and is never read for Flag 1.
     */
    public static void startPrivacyProtect(Context context) {
        Intent intent = new Intent(context, UserAgreementActivity.class);
        intent.putExtra("Flag", 1);
        context.startActivity(intent);
    }

    private int mFlag;
    private String mAppName;
    private TextView mContentTv;

    @Override
    protected int getLayoutId() {
        return R.layout.ai_app_activity_user_agreement;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A missing Flag defaults to 0, the user service agreement.
        mFlag = intent.getIntExtra("Flag", 0);
        mAppName = intent.getStringExtra("AppName");
    }

    @Override
    protected void findView() {
        super.findView();
        mContentTv = findViewById(R.id.tv_content);
    }

    @Override
    protected void initView() {
        super.initView();
        if (mFlag == 0) {
            setTitleTv("用户服务协议");
        } else {
            setTitleTv("隐私保护协议");
        }
    }

    @Override
    protected void loadData() {
        // The asset is read inside the task handed to Global.submit. The result is set through
        // Global.runOnUiThread because Android views may only be changed on the UI thread.
        Global.submit(new Runnable() {
            @Override
            public void run() {
                final String content = getString();
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mContentTv.setText(content);
                    }
                });
            }
        });
    }

    /**
     * Reads the chosen asset as UTF-8, line by line, adding a newline after each line, so the text
     * always ends with one. On IOException it returns null, and the TextView then receives null.
     * The reader is closed in finally whenever it was opened.
     */
    private String getString() {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(getAssets().open(mFlag == 0 ? "user_service_agreement.txt" : "privacy_protect_agreement.txt"), "UTF-8"));
            String line;
            StringBuffer buffer = new StringBuffer();
            while ((line = br.readLine()) != null) {
                buffer.append(line);
                buffer.append("\n");
            }
            if (mFlag == 0) {
                // replaceAll swaps every occurrence. For example, "Welcome to app_name" with
                // AppName "Exam" becomes "Welcome to Exam".
                return buffer.toString().replaceAll("app_name", mAppName);
            }
            return buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
