/*
 * Shows the about screen: a title and a version line built from BuildConfig.VERSION_NAME, plus two
 * links. The activity is the click handler for both links, registered in setListener. onClick lets
 * the base class handle the click first, then opens the user service agreement with the app name
 * or the privacy agreement through UserAgreementActivity.
 */
package com.zenreren.ai.test.room;

import android.view.View;
import android.widget.TextView;

import com.zenreren.ai.test.base.base.BaseUiActivity;

public class AboutActivity extends BaseUiActivity {
    @Override
    protected void initView() {
        super.initView();
        setTitleTv("人工智能考试");
        ((TextView) findViewById(R.id.tv_version))
                .setText("人工智能考试V"+ BuildConfig.VERSION_NAME);
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.tv_user_service_agreement)
                .setOnClickListener(this);
        findViewById(R.id.tv_privacy_protect_agreement)
                .setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.tv_user_service_agreement:
                UserAgreementActivity.startUserService(this,getString(R.string.app_name));
                break;
            case R.id.tv_privacy_protect_agreement:
                UserAgreementActivity.startPrivacyProtect(this);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_app_activity_about;
    }
}
