/*
 * One navigation page. It shows the tip and description from its arguments, plays the asset video
 * chosen by its Index, and offers a start button only on the last page. The video runs only while
 * setUserVisibleHint reports the page as visible, and it is released when the fragment is
 * destroyed. Pressing start requires privacy consent once, then records that navigation is done,
 * hands off to LoginSkip.skip and closes the activity.
 */
package com.zenreren.ai.test.room.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenreren.ai.test.base.base.BaseFragment;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.view.VideoView;
import com.zenreren.ai.test.room.R;

public class NavigationFragment extends BaseFragment {

    private VideoView mVideoView;
    private int mIndex;
    private PrivacyProtectDialog mDialog;

    public NavigationFragment() {
        super(false);
    }

    @Override
    protected void findView() {
        mVideoView = (VideoView) findViewById(R.id.videoView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_app_fragment_navigation;
    }

    @Override
    protected void initView() {
        Bundle arguments = getArguments();
        boolean canStart = arguments.getBoolean("CanStart");
        String tip = arguments.getString("Tip");
        String describe = arguments.getString("Describe");
        mIndex = arguments.getInt("Index", 0);
        Button startBtn = (Button) findViewById(R.id.btn_start);
        if (canStart) {
            startBtn.setOnClickListener(this);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            startBtn.setVisibility(View.INVISIBLE);
        }
        TextView tip_tv = (TextView) findViewById(R.id.tv_tip);
        tip_tv.setText(tip);
        TextView describe_tv = (TextView) findViewById(R.id.tv_describe);
        describe_tv.setText(describe);
    }

    @Override
    protected void setListener() {
        mVideoView.setListener(new VideoView.OnStateUpdateListener() {
            @Override
            public void onTextureAvailable() {
                // The file name follows Index, so index 1 plays ai_app_movie_navigation_1.mp4. The
                // view stays hidden until onPrepared shows it after a delay.
                mVideoView.playAssets("ai_app_movie_navigation_" + mIndex + ".mp4", getActivity().getApplicationContext());
                mVideoView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onPrepared(int duration) {
                // 不应该在调用到onPrepared后它就直接播放，应该不在界面中时不播放，即FragmentManage缓存用的时候不播放
                if (!getUserVisibleHint()) {
                    mVideoView.pause();
                }
                // 且在视频开始前显示视频时，会瞬间显示第一帧的图片。这里延迟显示视频
                Global.postDelay(new Runnable() {
                    @Override
                    public void run() {
                        mVideoView.setVisibility(View.VISIBLE);
                    }
                }, 500);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager may call this before findView has run, while mVideoView is still null.
        // onPrepared covers that case by pausing a page that is not visible.
        if (mVideoView != null) {
            if (isVisibleToUser) {
                mVideoView.start();
            } else {
                mVideoView.pause();
            }
        }
    }

    @Override
    public void onClick(View v) {
        final Activity activity = getActivity();
        if (OpenPrivacyProtect.hasRecord(activity.getApplicationContext())) {
            start(activity);
        } else {
            // The dialog is built once per fragment and reused on later clicks. Agreeing records
            // the consent so that later presses skip the dialog.
            if (mDialog == null) {
                mDialog = new PrivacyProtectDialog(activity, getString(R.string.app_name));
                mDialog.setOnAgreeCallback(new PrivacyProtectDialog.OnAgreeCallback() {
                    @Override
                    public void onAgree() {
                        OpenPrivacyProtect.record(activity.getApplicationContext());
                        start(activity);
                    }
                });
            }
            mDialog.show();
        }
    }

    private void start(Activity activity) {
        // This record makes WelcomeActivity go straight to LoginSkip on the next launch instead of
        // NavigationActivity.
        OpenNavigation.record(activity.getApplicationContext());
        LoginSkip.skip(activity);
        activity.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.release();
        }
    }
}
