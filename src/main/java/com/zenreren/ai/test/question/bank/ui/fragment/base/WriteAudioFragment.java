/*
 * Subclass that adds a second, simpler audio control: a clickable layout whose icon plays an
 * AnimationDrawable while audio runs. It keeps its own request and prepared flags and its own
 * player core, separate from the parent's. It gets the core from AudioPlayer with an extra true
 * argument, and uses the same click sequence: the first click requests the URL on a new thread,
 * and later clicks toggle pause and resume after prepare. A new URL, completion, an error or
 * onDestroy releases the core, and onPause pauses through a simulated click.
 */
package com.zenreren.ai.test.question.bank.ui.fragment.base;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenreren.ai.test.base.lib.AudioPlayerCore;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.ui.widget.AudioPlayer;

public abstract class WriteAudioFragment extends WholeBaseFragment {

  /**
   * These fields share names with the parent's, but the parent's are private, so the two players
   * keep separate state.
   */
  private boolean mIsRequest = false, mIsPrepared = false;
  private ImageView mAudioIv;
  private AudioPlayerCore mPlayerCore;
  private AudioPlayerCore.OnStateUpdateListener mAudioStateListener;
  private View mAudioLayout;
  private String mAudioUrl;

  protected void setAudioUrl(String audioUrl) {
    mAudioUrl = audioUrl;
    // Releasing on a URL change means the next click plays the new source instead of resuming the
    // old one.
    releaseAudio();
  }

  protected void setAudioListener(View audioLayout) {
    mAudioLayout = audioLayout;
    // The icon is looked up through the fragment's own findViewById, not inside audioLayout.
    mAudioIv = (ImageView) findViewById(R.id.iv_listener);
    if (mAudioStateListener == null) {
      mAudioStateListener = new AudioPlayerCore.OnStateUpdateListener() {
        @Override
        public void onPrepared(int duration) {
          mIsPrepared = true;
          changeListenerAnimation(true);
        }

        @Override
        public void onBufferingUpdate(int percent) {
        }

        @Override
        public void onCompletion() {
          releaseAudio();
        }

        @Override
        public void onError() {
          releaseAudio();
        }

        @Override
        public void onRelease() {
          mIsRequest = false;
          mIsPrepared = false;
          // The core reference is cleared at once; only the animation reset is posted to the UI
          // thread.
          mPlayerCore = null;
          Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              changeListenerAnimation(false);
            }
          });
        }
      };
    }
    mAudioLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // With a null or empty URL, clicks do nothing and no player is obtained.
        if (TextUtils.isEmpty(mAudioUrl)) return;
        if (mPlayerCore == null) {
          mPlayerCore = AudioPlayer.getInstance().availablePlayer(mAudioStateListener, true);
        }
        if (mIsRequest) {
          if (mIsPrepared) {
            if (mPlayerCore.isPlaying()) {
              changeListenerAnimation(false);
              mPlayerCore.pause();
            } else {
              mPlayerCore.start();
              changeListenerAnimation(true);
            }
          }
        } else {
          mIsRequest = true;
          new

              Thread() {
              @Override
              public void run() {
                mPlayerCore.playUrl(mAudioUrl);
              }
            }.

              start();
        }
      }
    });
  }

  private void changeListenerAnimation(boolean start) {
    if (mAudioIv == null) {
      return;
    }
    Drawable drawable = mAudioIv.getDrawable();
    // Nothing happens unless the icon holds an AnimationDrawable. On stop, the image resource is
    // set again so the icon returns to its first frame.
    if (drawable instanceof AnimationDrawable) {
      AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
      if (start) {
        animationDrawable.start();
      } else {
        animationDrawable.stop();
        mAudioIv.setImageResource(R.drawable.ai_question_animation_record_player);
      }
    }
  }

  protected void pauseAudio() {
    if (mAudioLayout == null) {
      return;
    }
    if (!mIsPrepared) {
      return;
    }
    if (mPlayerCore != null && mPlayerCore.isPlaying()) {
      // The simulated click reuses the toggle path, which stops the animation and pauses the
      // player.
      mAudioLayout.performClick();
    }
  }

  protected void releaseAudio() {
    if (mPlayerCore == null) {
      return;
    }
    mPlayerCore.release();
  }

  @Override
  public void onPause() {
    super.onPause();
    // super.onPause also pauses the parent's player before this control's audio is paused.
    pauseAudio();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    releaseAudio();
  }
}
