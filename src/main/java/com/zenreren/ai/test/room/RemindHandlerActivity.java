/*
 * Routes a push notification's IsOnline flag and Data string. If OpenTarget.sIsInit is set, the
 * data opens at once. Otherwise it is parked in LoginSkip's static fields and the app restarts
 * through WelcomeActivity, whose flow reaches LoginSkip.skip.
 */
package com.zenreren.ai.test.room;

import android.content.Intent;

import com.zenreren.ai.test.base.base.BaseActivity;
import com.zenreren.ai.test.room.widget.LoginSkip;
import com.zenreren.ai.test.room.widget.OpenTarget;

/**
 * 处理消息推送跳转
 */
public class RemindHandlerActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.ai_app_activity_null;
    }

    @Override
    protected void loadData() {
        boolean isOnline = getIntent().getBooleanExtra("IsOnline", false);
        String data = getIntent().getStringExtra("Data");
        if (OpenTarget.sIsInit) {
            // The third OpenTarget argument is the inverse of isOnline, so an offline push passes
            // true. LoginSkip.start builds its OpenTarget the same way.
            if (isOnline) {
                new OpenTarget(this, false, false, true).open(data);
            } else {
                new OpenTarget(this, false, true, true).open(data);
            }
        } else {
            LoginSkip.sData = data;
            LoginSkip.sIsOnline = isOnline;
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }
    }
}
