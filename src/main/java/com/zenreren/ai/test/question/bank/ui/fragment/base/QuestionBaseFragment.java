/*
 * Base fragment for question pages. setParameter stores the config, question number, sub-index and
 * question, and initData stops the page when no question was given. It offers helpers that
 * subclasses call: createRichIndex turns "____" blanks into numbered markers, scrollByDistance
 * scrolls toward a screen Y, and setAudioListener makes a view into a tap-to-play audio toggle.
 * The audio state is mPlayerCore with the mIsRequest and mIsPrepared flags. These are set by the
 * click handler and the player callbacks, reset in onRelease, paused in onPause and released in
 * onDestroy. Subclasses can override changeSoftKeyBoardState, dispatchTouchEvent and
 * setCurrentItem, which do nothing here.
 */
package com.zenreren.ai.test.question.bank.ui.fragment.base;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import com.zenreren.ai.test.base.base.BaseFragment;
import com.zenreren.ai.test.base.lib.AudioPlayerCore;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.NumberUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.api.ParameterConfig;
import com.zenreren.ai.test.question.bank.bean.Question;
import com.zenreren.ai.test.question.bank.ui.widget.AudioPlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 题目页面基类
 */
public abstract class QuestionBaseFragment extends BaseFragment {

    private View mAudioLayout;
    private ImageView mAudioIv;
    private String mAudioUrl;
    private AudioPlayerCore mPlayerCore;
    private AudioPlayerCore.OnStateUpdateListener mAudioStateListener;

    /**
     * mIsRequest turns true once playUrl has been issued, and mIsPrepared turns true in
     * onPrepared. onRelease clears both.
     */
    private boolean mIsRequest = false;
    private boolean mIsPrepared = false;

    protected ParameterConfig mConfig;
    protected int mQuestionNumber;
    protected int mSmallIndex;

    protected Question mQuestion;

    /**
     * Must be called before initData. Otherwise mQuestion is null and the page is marked not to
     * continue.
     */
    public void setParameter(ParameterConfig config, int number, int smallIndex, Question question) {
        mConfig = config;
        mQuestion = question;
        mQuestionNumber = number;
        mSmallIndex = smallIndex;
    }

    @Override
    protected void initData() {
        if (mQuestion == null) {
            mWillContinue = false;
        }
    }

    public void changeSoftKeyBoardState(boolean isShow) {

    }

    /**
     * By default the event is not consumed. Subclasses override this to handle it.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

    public void setCurrentItem(int item) {

    }

    /**
     * 原文中的下划线空格替换成带序号的标记
     */
    protected String createRichIndex(String content) {
        Pattern pattern = Pattern.compile("____", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(content);
        //获取原文字符串总共有几组下划线
        int totalGroups = 0;
        // Counts non-overlapping runs of four underscores. A run of eight underscores counts as
        // two blanks.
        while (matcher.find()) {
            totalGroups++;
        }
        //获取题是属于几空
        int subCount = mQuestion.getStandardAnswer().size();
        //原文字符串中下划线组数和几空一样
        if (totalGroups == subCount && totalGroups >= 2) {
            StringBuilder sb = new StringBuilder();
            int index = 0;
            // Each pass builds a blue marker wrapped in ui tags, with a 1-based number from
            // NumberUtil.getOvalNumeric, and replaces the first remaining blank. With two blanks
            // and two answers, the first blank gets number 1 and the second gets number 2.
            while (index < subCount) {
                sb.append("<");
                sb.append("ui");
                sb.append(">");

                sb.append("<font color=\"#0693fd\">&nbsp;&nbsp;");
                //获取和下标对应的序号
                index++;
                String indexValue = NumberUtil.getOvalNumeric(index);
                sb.append(indexValue);
                sb.append("&nbsp;&nbsp;");
                sb.append("</font>");

                sb.append("</");
                sb.append("ui");
                sb.append(">");

                String replaceValue = sb.toString();
                sb.delete(0, sb.length());
                //替换一个下划线
                content = matcher.replaceFirst(replaceValue);
                // replaceFirst returns a new string, so the matcher is rebuilt on it. The next
                // replaceFirst then hits the next unreplaced blank.
                matcher = pattern.matcher(content);
            }
        }
        return content;
    }

    /**
     * 滚动到指定位置
     *
     * @param scrollView 滚动容器
     * @param targetY    滚动目标Y坐标
     */
    protected void scrollByDistance(NestedScrollView scrollView, int targetY) {
        int[] location = new int[2];
        scrollView.getLocationOnScreen(location);
        // The distance is the target Y minus the scroll view's top on screen: a target of 800 with
        // the view at 200 gives 600. The same value is passed to both fling and smoothScrollBy.
        int distance = targetY - location[1];
        scrollView.fling(distance);
        scrollView.smoothScrollBy(0, distance);
    }

    protected void setAudioListener(View audioLayout, String audioUrl) {
        mAudioLayout = audioLayout;
        mAudioUrl = audioUrl;
        mAudioIv = findViewById(R.id.iv_audio);
        /*修改语音图标*/
        if (Util.isPad(getContext().getApplicationContext())) {
            mAudioIv.setImageResource(R.drawable.ai_question_animation_listener_pad);
        }
        /*语音播放状态回调*/
        if (mAudioStateListener == null) {
            mAudioStateListener = new AudioPlayerCore.OnStateUpdateListener() {
                @Override
                public void onPrepared(int duration) {
                    mIsPrepared = true;
                    changeSmallListenerAnimation(true);
                }

                @Override
                public void onBufferingUpdate(int percent) {

                }

                @Override
                public void onCompletion() {
                    // Completion and errors both release the player. The state itself is reset in
                    // onRelease.
                    release();
                }

                @Override
                public void onError() {
                    release();
                }

                @Override
                public void onRelease() {
                    mIsRequest = false;
                    mIsPrepared = false;
                    mPlayerCore = null;
                    // The icon change is posted through Global.runOnUiThread so the view is
                    // updated on the UI thread.
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            changeSmallListenerAnimation(false);
                        }
                    });
                }
            };
        }
        mAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is taken from the AudioPlayer singleton on the first tap after each
                // release, as a priority request.
                if (mPlayerCore == null) {
                    /*注册监听回调*/
                    boolean isPriority = true;
                    mPlayerCore = AudioPlayer.getInstance().availablePlayer(
                            mAudioStateListener, isPriority);
                }
                /*播放开关*/
                if (mIsRequest) {
                    if (mIsPrepared) {
                        if (mPlayerCore.isPlaying()) {
                            changeSmallListenerAnimation(false);
                            mPlayerCore.pause();
                        } else {
                            mPlayerCore.start();
                            changeSmallListenerAnimation(true);
                        }
                    }
                } else {
                    /*加入播放列表请求*/
                    mIsRequest = true;
                    // playUrl runs on a new thread, off the UI thread.
                    new Thread() {
                        @Override
                        public void run() {
                            mPlayerCore.playUrl(mAudioUrl);
                        }
                    }.start();
                }
            }
        });
    }

    private void changeSmallListenerAnimation(boolean isStart) {
        // Does nothing if setAudioListener was never called.
        if (mAudioIv == null) {
            return;
        }
        Drawable drawable = mAudioIv.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            if (isStart) {
                animationDrawable.start();
            } else {
                // Stopping also resets the icon to the pad or phone animation resource.
                animationDrawable.stop();
                if (Util.isPad(getContext().getApplicationContext())) {
                    mAudioIv.setImageResource(R.drawable.ai_question_animation_listener_pad);
                } else {
                    mAudioIv.setImageResource(R.drawable.ai_question_animation_listener);
                }
            }
        }
    }

    private void pause() {
        // Pauses by simulating a tap, so the toggle path both pauses the player and stops the
        // animation. This happens only while prepared audio is playing.
        if (mAudioLayout != null && mIsPrepared && mPlayerCore != null && mPlayerCore.isPlaying()) {
            mAudioLayout.performClick();
        }
    }

    private void release() {
        if (mPlayerCore != null) {
            mPlayerCore.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the fragment pauses any playing audio.
        pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the fragment releases the player, if one is held.
        release();
    }
}
