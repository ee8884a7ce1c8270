/*
 * Swaps the button's image for a recording animation while it is pressed and restores the earlier
 * image on release.
 */
package com.zenreren.ai.test.question.bank.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zenreren.ai.test.question.bank.R;

/**
 * 填空题中的小录音按钮：长按录音时显示录音动画，松开后恢复原图
 */
public class SmallRecordImageView extends ImageView {

    private Drawable mNormalDrawable;
    private boolean mIsPress;

    public SmallRecordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param press true 开始录音动画，false 停止并恢复原图
     */
    public void setPress(boolean press) {
        // Ignoring repeated calls keeps mNormalDrawable from being overwritten by the animation on
        // a second press.
        if (mIsPress == press) {
            return;
        }
        mIsPress = press;
        setSelected(press);
        if (press) {
            // Saved before the swap so release can put back whatever image the view had.
            mNormalDrawable = getDrawable();
            setImageResource(R.drawable.ai_question_animation_recording);
            Drawable drawable = getDrawable();
            // The animation is started only if the resource inflates to an AnimationDrawable; any
            // other drawable is shown still.
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        } else {
            Drawable drawable = getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            setImageDrawable(mNormalDrawable);
        }
    }
}
