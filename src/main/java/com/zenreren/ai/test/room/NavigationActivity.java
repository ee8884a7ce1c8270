/*
 * Shows a swipeable guide built from NavigationAdapter's fragments with a circle page indicator,
 * then, once the window has been laid out, shows a privacy dialog whose agreement is recorded
 * through OpenPrivacyProtect. onCreate runs findView before initView because initView uses the
 * pager and indicator that findView looks up.
 */
package com.zenreren.ai.test.room;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zenreren.ai.test.base.view.indicator.MagicIndicator;
import com.zenreren.ai.test.base.view.indicator.ScaleCircleNavigator;
import com.zenreren.ai.test.base.view.indicator.ViewPagerHelper;
import com.zenreren.ai.test.room.widget.NavigationAdapter;
import com.zenreren.ai.test.room.widget.OpenPrivacyProtect;
import com.zenreren.ai.test.room.widget.PrivacyProtectDialog;

/**
 * 引导界面
 */

public class NavigationActivity extends FragmentActivity {

    private ViewPager mViewPager;
    private MagicIndicator mIndicator;

    /**
     * Holds the activity itself so the posted Runnable, where this would mean the Runnable, can
     * hand it to the dialog.
     */
    private Activity mActivity;

    /**
     * Starts this guide from any activity without passing extras.
     */
    public static void open(Activity activity) {
        activity.startActivity(new Intent(activity, NavigationActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ai_app_activity_navigation);
        mActivity = this;
        findView();
        initView();

        //界面布局完成后再弹出隐私保护对话框
        getWindow().getDecorView().post(new Runnable() {

            @Override
            public void run() {
                PrivacyProtectDialog dialog = new PrivacyProtectDialog(mActivity, getString(R.string.app_name));
                // Only agreement is wired up here; no other outcome of the dialog is handled.
                dialog.setOnAgreeCallback(new PrivacyProtectDialog.OnAgreeCallback() {

                    @Override
                    public void onAgree() {
                        OpenPrivacyProtect.record(getApplicationContext());
                    }

                });
                dialog.show();
            }

        });

    }

    protected void findView() {
        mViewPager = (ViewPager) findViewById(R.id.vp);
        mIndicator = (MagicIndicator) findViewById(R.id.mi);
    }

    protected void initView() {
        NavigationAdapter adapter = new NavigationAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive, so neighbouring guide
        // fragments are not rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(2);

        ScaleCircleNavigator scaleCircleNavigator = new ScaleCircleNavigator(this);
        // One circle per adapter page, so the dots always match the page count.
        scaleCircleNavigator.setCircleCount(adapter.getCount());
        scaleCircleNavigator.setNormalCircleColor(Color.parseColor("#bdbdbd"));
        scaleCircleNavigator.setSelectedCircleColor(Color.parseColor("#515151"));
        scaleCircleNavigator.setCircleClickListener(new ScaleCircleNavigator.OnCircleClickListener() {

            @Override
            public void onClick(int index) {
                mViewPager.setCurrentItem(index);
            }

        });

        mIndicator.setNavigator(scaleCircleNavigator);
        // Ties the indicator to the pager so swipes move the selected circle, while circle clicks
        // move the pager through the listener above.
        ViewPagerHelper.bind(mIndicator, mViewPager);
    }
}
