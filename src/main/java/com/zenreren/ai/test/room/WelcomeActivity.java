/*
 * Splash screen that requires storage read permission before moving on. Permission may already be
 * held, come from a runtime request, or come from the settings page after an earlier denial. Each
 * of these routes ends in post. After one second, post goes to LoginSkip.skip if the navigation
 * pages were already completed (an OpenNavigation record exists), or to NavigationActivity on
 * first run, and finishes itself either way.
 */
package com.zenreren.ai.test.room;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenreren.ai.test.base.base.BaseActivity;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.room.widget.LoginSkip;
import com.zenreren.ai.test.room.widget.OpenNavigation;

/**
 * 引导页
 */
public class WelcomeActivity extends BaseActivity {

    /**
     * Set only after the settings page was opened, so onResume continues only on the return from
     * settings and not on ordinary resumes.
     */
    private boolean mOpenedSettings;

    @Override
    protected int getLayoutId() {
        return R.layout.ai_app_activity_welcome;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 0 is PackageManager.PERMISSION_GRANTED. The flag is cleared first so that a later resume
        // cannot post a second time.
        if (mOpenedSettings && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
            mOpenedSettings = false;
            post();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10000 matches the request code used in loadData. Results follow the requested order,
        // write then read. A granted entry posts and returns. Each denied entry before it shows a
        // warning and finishes the activity.
        if (requestCode == 10000) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == 0) {
                    post();
                    return;
                } else {
                    ToastUtil.warning("请允许读写权限");
                    finish();
                }
            }
        }
    }

    @Override
    protected void loadData() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
            // After an earlier denial, the user is sent to the app's system settings page instead
            // of being asked again. The activity stays open and continues once the permission is granted there.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ToastUtil.warning("请打开设置开启读写权限");
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                try {
                    startActivity(intent);
                    mOpenedSettings = true;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                // Write and read storage are requested together. Only the read permission is
                // checked in loadData and onResume.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 10000);
            }
        } else {
            post();
        }
    }

    private void post() {
        Global.postDelay(new Runnable() {
            @Override
            public void run() {
                if (OpenNavigation.hasRecord(getApplicationContext())) {
                    LoginSkip.skip(mActivity);
                } else {
                    NavigationActivity.open(mActivity);
                }
                finish();
            }
        }, 1000);
    }
}
