/*
 * Drives the recording indicator on one ImageView: startRecord makes it visible, plays a short
 * scale-up and starts its frame animation, and stopRecord undoes all three. The frame animation is
 * only touched when the view's drawable is an AnimationDrawable.
 */
package com.zenreren.ai.test.question.bank.ui.widget;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.zenreren.ai.test.question.bank.R;

public class RecordHelper {

    private ImageView mHelperIv;
    private Animation mAnimation;

    public RecordHelper(ImageView iv) {
        mHelperIv = iv;

    }

    public void startRecord() {
        mHelperIv.setVisibility(View.VISIBLE);
        // The scale animation is created once and reused on every start.
        if (mAnimation == null) {
            mAnimation = createScaleAnimation();
        }
        mHelperIv.startAnimation(mAnimation);
        changeRecordAnimation(true);
    }

    public void stopRecord() {
        mHelperIv.clearAnimation();
        changeRecordAnimation(false);
        mHelperIv.setVisibility(View.GONE);
    }

    private void changeRecordAnimation(boolean flag) {
        Drawable drawable = mHelperIv.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
            if (flag) {
                animationDrawable.start();
            } else {
                animationDrawable.stop();
                // After stopping, the drawable is set again from ai_question_animation_recording,
                // replacing the current one.
                mHelperIv.setImageResource(R.drawable.ai_question_animation_recording);
            }
        }
    }

    private Animation createScaleAnimation() {
        // Scales from 100% to 120% around the view centre over 100 ms, plays once and, with
        // fillAfter, stays enlarged until clearAnimation runs in stopRecord.
        ScaleAnimation animation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(100);
        animation.setFillAfter(true);
        animation.setRepeatCount(0);
        return animation;
    }

}
