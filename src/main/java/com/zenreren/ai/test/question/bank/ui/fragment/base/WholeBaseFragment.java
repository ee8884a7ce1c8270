/*
 * Base fragment for a whole-question page. It holds the page's config, question and change
 * listener, and drives an audio strip made of a play/pause icon, a seek bar and a time label.
 * setAudioListener binds those views and installs one state listener; the first click on the strip
 * requests the URL on a new thread, and later clicks toggle pause and resume once the player is
 * prepared. After preparing, a 1000 ms Timer posts ticks through a Handler, and each tick moves
 * the bar and the label from the media player's position. The listener's onRelease resets the
 * flags and icons and drops the core, so the next click starts over.
 */
package com.zenreren.ai.test.question.bank.ui.fragment.base;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenreren.ai.test.base.base.BaseFragment;
import com.zenreren.ai.test.base.lib.AudioPlayerCore;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.api.OnQuestionChangeListener;
import com.zenreren.ai.test.question.bank.api.ParameterConfig;
import com.zenreren.ai.test.question.bank.bean.WholeQuestion;
import com.zenreren.ai.test.question.bank.ui.widget.AudioPlayer;

import java.util.Timer;
import java.util.TimerTask;

public abstract class WholeBaseFragment extends BaseFragment {

  private ImageView mPlayerStateIv;
  private TextView mTimeStateTv;
  private SeekBar mSeekBar;

  /**
   * mIsRequest is set once playback has been asked for, and mIsPrepared once onPrepared arrives;
   * onRelease clears both, so the next click begins a fresh request.
   */
  private boolean mIsRequest = false, mIsPrepared = false;
  private AudioPlayerCore mPlayerCore;
  private AudioPlayerCore.OnStateUpdateListener mAudioStateListener;
  private SpannableString mDurationSpan;
  private View mAudioStateLayout;
  private String mAudioUrl;
  private int mDuration;
  private Timer mTimer;
  private Handler mHandler;

  protected ParameterConfig mConfig;
  protected WholeQuestion mWholeQuestion;
  protected OnQuestionChangeListener mQuestionChangeListener;
  protected int mPointIndex, mSmallIndex;

  public void setParameter(ParameterConfig config, WholeQuestion wholeQuestion) {
    mConfig = config;
    mWholeQuestion = wholeQuestion;
  }

  @Override
  protected void initData() {
    // Clears the inherited mWillContinue flag when no question is present, so setParameter has to
    // run before initData.
    if (mWholeQuestion == null) {
      mWillContinue = false;
    }
  }

  public void setQuestionChangeListener(OnQuestionChangeListener questionChangeListener) {
    mQuestionChangeListener = questionChangeListener;
  }

  //处理分屏条位置的前提
  public void adjustSplitHeight(int splitBarY) {
  }

  //跳转语句到指定题目
  public void skipTo(int pointIndex, int smallIndex) {
  }

  //处理软件盘相关filed
  public void changeSoftKeyBoardState(boolean requestFocus) {
  }

  //  处理滑动相关方面配合
  public boolean dispatchTouchEvent(MotionEvent event) {
    // Subclasses override this to take part in swipe handling; the default consumes no event.
    return false;
  }

  protected void setAudioListener(View view, String url) {
    mAudioUrl = url;
    mAudioStateLayout = view.findViewById(R.id.layout_player_state);
    mPlayerStateIv = (ImageView) view.findViewById(R.id.iv_player_state);
    mSeekBar = (SeekBar) view.findViewById(R.id.seekBar);
    mTimeStateTv = (TextView) view.findViewById(R.id.tv_time_state);
    // Resetting the label and the bar here means a fresh binding shows 00:00 and an empty bar
    // before any playback.
    updateTimeState(0);
    mSeekBar.setProgress(0);
    // The listener is built once per fragment and reused by later setAudioListener calls, so its
    // isCompletion flag lives across plays.
    if (mAudioStateListener == null) {
      mAudioStateListener = new AudioPlayerCore.OnStateUpdateListener() {
        private boolean isCompletion;

        @Override
        public void onPrepared(int duration) {
          mDuration = duration;
          mIsPrepared = true;
          // For example, a duration of 125000 ms becomes "/02:05", shown in a light colour after
          // the elapsed time.
          String durationText = "/" + getFormatString(duration);
          mDurationSpan = new SpannableString(durationText);
          mDurationSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#aaddff")),
              0, mDurationSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          updateTimeState(0);
          mPlayerStateIv.clearAnimation();
          mPlayerStateIv.setImageResource(R.mipmap.ai_question_ic_player_pause);
          // The handler is created only once, but the timer is replaced on every prepare, so a
          // single tick stream runs.
          createHandler();
          startTimer();
        }

        @Override
        public void onBufferingUpdate(int percent) {
          mSeekBar.setSecondaryProgress(percent);
        }

        @Override
        public void onCompletion() {
          // isCompletion lets onRelease tell a finished track from an error: a finished track
          // leaves the bar full and shows the full duration, while an error resets both to zero.
          isCompletion = true;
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
          // View changes are posted through Global.runOnUiThread, while the flags and the core
          // reference are cleared at once on the calling thread.
          Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              mPlayerStateIv.clearAnimation();
              mPlayerStateIv.setImageResource(R.mipmap.ai_question_ic_player_play);
              if (isCompletion) {
                mSeekBar.setProgress(mSeekBar.getMax());
                updateTimeState(mDuration);
              } else {
                mSeekBar.setProgress(0);
                updateTimeState(0);
              }
              isCompletion = false;
            }
          });
          // With the core cleared, the next click obtains a new player from AudioPlayer.
          mPlayerCore = null;
        }
      };

    }
    mAudioStateLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mPlayerCore == null) {
          // The player is obtained lazily on the first click and bound to the shared state
          // listener.
          mPlayerCore = AudioPlayer.getInstance().availablePlayer(mAudioStateListener);
        }
        // Not yet requested starts a request; requested but not prepared ignores the click;
        // prepared toggles between pause and play.
        if (mIsRequest) {
          if (mIsPrepared) {
            if (mPlayerCore.isPlaying()) {
              mPlayerStateIv.setImageResource(R.mipmap.ai_question_ic_player_play);
              mPlayerCore.pause();
              cancelTimer();
            } else {
              mPlayerStateIv.setImageResource(R.mipmap.ai_question_ic_player_pause);
              mPlayerCore.start();
              startTimer();
            }
          }
        } else {
          mIsRequest = true;
          // Only URLs starting with "http" show the spinning loading icon; any other path starts
          // without it.
          if (mAudioUrl.startsWith("http")) {
            mPlayerStateIv.setImageResource(R.mipmap.ai_question_ic_player_loading);
            Animation animation = createAnimation();
            mPlayerStateIv.startAnimation(animation);
          }
          // playUrl runs on a new thread so the click handler does not wait on it.
          new Thread() {
            @Override
            public void run() {
              mPlayerCore.playUrl(mAudioUrl);
            }
          }.start();
        }
      }
    });
    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      // progress keeps the last bar value, and canSeek records that this drag paused a playing
      // player. Only then does onStopTrackingTouch seek and resume; dragging while paused or
      // before prepare moves only the bar.
      int progress;
      boolean canSeek;

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && mIsPrepared) {
          if (mPlayerCore.isPlaying()) {
            mPlayerCore.pause();
            canSeek = true;
          }
        }
        this.progress = progress;
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        if (mIsPrepared && canSeek) {
          canSeek = false;
          // The position is passed as a fraction of the bar's range: for example, progress 50 of
          // max 100 asks the core for the halfway point.
          mPlayerCore.seekTo(progress, seekBar.getMax());
          mPlayerCore.start();
        }
      }
    });
  }

  private void createHandler() {
    if (mHandler != null) {
      return;
    }
    mHandler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(Message message) {
        // Runs on the thread that called createHandler, which is inside onPrepared; the media
        // player or its core can already be gone after a release, so either being null just drops
        // the tick.
        AudioPlayerCore playerCore = mPlayerCore;
        if (playerCore == null) {
          return true;
        }
        MediaPlayer mediaPlayer = playerCore.getMediaPlayer();
        if (mediaPlayer == null) {
          return true;
        }
        int currentPostion = mediaPlayer.getCurrentPosition();
        // The float arithmetic avoids integer division. For example, 30000 ms into a 120000 ms
        // track with a max of 100 gives 0.25 × 100 = 25.
        int progress = (int) (currentPostion * 1.0f / mediaPlayer.getDuration() * mSeekBar.getMax());
        mSeekBar.setProgress(progress);
        updateTimeState(currentPostion);
        return true;
      }
    });
  }

  private void startTimer() {
    if (mTimer != null) mTimer.cancel();
    mTimer = new Timer();
    // A delay of 0 makes the first tick run at once; later ticks follow every 1000 ms.
    mTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // Ticks come every 1000 ms from the first run on the timer thread; they are skipped while
        // not prepared, after a release, while paused, or while the user holds the seek bar, so a
        // drag is not overwritten.
        AudioPlayerCore playerCore = mPlayerCore;
        if (!mIsPrepared || playerCore == null || !playerCore.isPlaying() || mSeekBar.isPressed()) {
          return;
        }
        // The empty message hands the view update to the handler's thread.
        mHandler.sendEmptyMessage(0);
      }
    }, 0, 1000);
  }

  private void cancelTimer() {
    //todo 暂时不暂停

  }

  /**
   * Pausing goes through a simulated click so the icon, the player and the timer all follow the
   * same toggle path; it acts only while prepared and playing.
   */
  private void pause() {
    if (mAudioStateLayout == null) {
      return;
    }
    if (!mIsPrepared) {
      return;
    }
    if (mPlayerCore != null && mPlayerCore.isPlaying()) {
      mAudioStateLayout.performClick();
    }
  }

  /**
   * onCompletion and onError also call this; with no core there is nothing to release.
   */
  public void release() {
    cancelTimer();
    if (mPlayerCore == null) {
      return;
    }
    mPlayerCore.release();
  }

  private void updateTimeState(int duration) {
    if (mTimeStateTv == null) {
      return;
    }
    String timeString = getFormatString(duration);
    // Until onPrepared builds mDurationSpan, the total shows as the placeholder "/--:--".
    if (mDurationSpan == null) {
      SpannableString spannableString = new SpannableString("/--:--");
      spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#aaddff")),
          0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      mTimeStateTv.setText(new SpannableStringBuilder().append(timeString).append(spannableString));
    } else {
      mTimeStateTv.setText(new SpannableStringBuilder().append(timeString).append(mDurationSpan));
    }
  }

  private String getFormatString(int time) {
    // The seconds are rounded up before splitting: 61500 ms gives 62 s, shown as 01:02, and 500 ms
    // shows 00:01. Minutes are not capped, so 3600000 ms gives 60:00.
    int second = (int) (Math.ceil(time / 1000.0) % 60);
    int minute = (int) (Math.ceil(time / 1000.0) / 60);
    String secondString = second < 10 ? "0" + second : String.valueOf(second);
    String minuteString = minute < 10 ? "0" + minute : String.valueOf(minute);
    return minuteString + ":" + secondString;
  }

  private Animation createAnimation() {
    // 1800 degrees is five turns around the icon's centre every 3000 ms, repeating at a steady
    // speed until clearAnimation in onPrepared or onRelease.
    RotateAnimation animation = new
        RotateAnimation(0, 1800, Animation.RELATIVE_TO_SELF,
        0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
    animation.setFillAfter(true);
    animation.setInterpolator(new LinearInterpolator());
    animation.setDuration(3000);
    animation.setRepeatCount(Animation.INFINITE);
    animation.setRepeatMode(Animation.RESTART);
    return animation;
  }

  @Override
  public void onPause() {
    super.onPause();
    pause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    release();
  }
}
