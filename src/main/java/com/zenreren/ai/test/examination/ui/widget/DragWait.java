/*
 * Adds a draggable floating text badge to the bottom-right corner of a given FrameLayout and
 * handles the badge's own touches. The constructor builds and attaches the TextView and records
 * the container's size as the drag bounds. onTouch moves the view by the raw-pointer delta,
 * clamped to those bounds. On release or cancel, handlerDidEvent snaps the view to the nearer side
 * by rewriting its layout params. On release only, anim then plays a bounce slide from the drop
 * point to that side.
 */
package com.zenreren.ai.test.examination.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.examination.R;

/**
 * 悬浮按钮（wait）
 */
public class DragWait implements View.OnTouchListener {

    private TextView mTv;
    /**
     * Drag bounds in the container's own coordinates; both the clamping in onTouch and the
     * left/right midpoint in handlerDidEvent read them.
     */
    private Rect mRect;
    /**
     * mLastX/mLastY hold the raw pointer position of the last handled event; mChangeX carries the
     * horizontal distance between the drop point and the snapped point from handlerDidEvent to
     * anim.
     */
    private float mLastX, mLastY, mChangeX;
    private Animation mAnimation;

    public DragWait(Activity activity, FrameLayout layoutWait) {

        int width = (int)(42 * Constant.DP), height = (int)(50 * Constant.DP);

        mTv = new TextView(activity);
        mTv.setTextSize(12);
        mTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mTv.setTextColor(Color.parseColor("#ff6600"));
        mTv.setGravity(Gravity.CENTER_HORIZONTAL);
        mTv.setBackgroundResource(R.mipmap.ai_exam_ic_countdown_down_answer);
        // Top padding is half of the height left after subtracting 12 * Constant.SP, which puts
        // the single text line near the vertical middle of the background.
        mTv.setPadding(0, (int)((height - 12 * Constant.SP) / 2), 0, 0);

        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(width, height);
        // This is only the starting placement; handlerDidEvent later replaces the gravity and
        // margins with explicit left/top margins.
        fl.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        fl.bottomMargin = (int) (15 * Constant.DP);
        fl.rightMargin = (int) (20 * Constant.DP);

        layoutWait.addView(mTv, fl);
        // onTouch returns false, so the view's own touch handling also runs; being clickable makes
        // it consume ACTION_DOWN, and the MOVE and UP events of the gesture keep arriving here.
        mTv.setClickable(true);
        mTv.setOnTouchListener(this);

        mRect = new Rect();
        mRect.left = 0;
        mRect.top = 0;
        // The bounds are read once, here; later size changes of the container are not picked up.
        mRect.right = layoutWait.getWidth();
        mRect.bottom = layoutWait.getHeight();
    }

    /**
     * 设置显示/隐藏
     */
    public void setVisible(boolean visible) {

        if(visible) {

            mTv.setVisibility(View.VISIBLE);

        } else {

            // Clearing first removes any fill-after translation left by the snap animation.
            mTv.clearAnimation();
            mTv.setVisibility(View.GONE);
        }
    }

    /**
     * 设置文本
     */
    public void setText(String text) {
        mTv.setText(text);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()){

            case MotionEvent.ACTION_DOWN:

                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();

                // Stops a running snap bounce, so the drawn position matches the layout position
                // the drag starts from.
                mTv.clearAnimation();

                break;

            case MotionEvent.ACTION_MOVE:

                // Delta since the previous event, truncated to whole pixels.
                int dx = (int) (event.getRawX() - mLastX);
                int dy = (int) (event.getRawY() - mLastY);

                int l = v.getLeft() + dx;
                int t = v.getTop() + dy;
                int r = v.getRight() + dx;
                int b = v.getBottom() + dy;

                // l, t, r, b的范围
                if (l < mRect.left) {
                    l = mRect.left;
                    r = l + v.getWidth();
                }
                // Each clamp also moves the opposite edge, so the size stays fixed: with a width
                // of 100, a right bound of 1080 and a computed r of 1100, r becomes 1080 and l
                // becomes 980.
                if (r > mRect.right) {
                    r = mRect.right;
                    l = r - v.getWidth();
                }
                if (t < mRect.top) {
                    t = mRect.top;
                    b = t + v.getHeight();
                }
                if (b > mRect.bottom) {
                    b = mRect.bottom;
                    t = b - v.getHeight();
                }

                // layout() moves the view without touching its LayoutParams, so the next layout
                // pass would undo the move; handlerDidEvent writes the final position into the
                // params for that reason.
                mTv.layout(l, t, r, b);

                mLastX = event.getRawX();
                mLastY = event.getRawY();

                // Keeps parent views from intercepting the rest of the gesture while the badge is
                // being dragged.
                mTv.getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_UP:

                // Release snaps to the nearer side and animates; cancel, below, only snaps.
                handlerDidEvent();
                anim();
                break;

            case MotionEvent.ACTION_CANCEL:

                handlerDidEvent();
                break;
        }

        // Returning false lets the view's own onTouchEvent process the event as well.
        return false;
    }

    /**
     * Chooses a side by comparing the view's left with the container midpoint minus half the view
     * width. For example, with a container width of 1080 and a view width of 100 the threshold is
     * 490: a left of 400 snaps to 15 * Constant.DP, and a left of 600 snaps to 1080 - 15 *
     * Constant.DP - 100.
     */
    private void handlerDidEvent() {

        int left = mTv.getLeft();
        mChangeX = left;
        int width = mTv.getWidth();

        boolean toLeft = left <= mRect.width()/2 - width/2;

        if(toLeft) {
            left = (int)(15 * Constant.DP);
        } else {
            left = mRect.width() - (int)(15 * Constant.DP) - width;
        }

        int top = mTv.getTop();
        int bottom = mTv.getBottom();

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mTv.getLayoutParams();
        // With NO_GRAVITY and zero right/bottom margins, the left/top margins become absolute
        // offsets, so the snapped spot survives later layout passes.
        layoutParams.gravity = Gravity.NO_GRAVITY;
        layoutParams.rightMargin = 0;
        layoutParams.bottomMargin = 0;
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;

        mTv.setLayoutParams(layoutParams);
        // The drop left minus the snapped left; for example, a drop at 400 and a snap to 45 gives
        // 355, which is positive when the view moves leftward.
        mChangeX = mChangeX - left;
    }

    private void anim() {

        float sameScreenWidth = mRect.width() / 2.0f;
        // Duration scales with distance, giving 200 ms for half the container width; 355 px out of
        // 540 gives about 131 ms, and no movement gives 0 ms.
        int animDur = (int) ((Math.abs(mChangeX)/sameScreenWidth) * 200);

        // Starts offset by mChangeX and ends at 0, so the view first appears where it was dropped
        // and then bounces into its new layout position.
        mAnimation = new TranslateAnimation(mChangeX, 0, 0, 0);
        mAnimation.setFillAfter(true);
        mAnimation.setInterpolator(new BounceInterpolator());
        mAnimation.setDuration(animDur);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing at the end drops the fill-after transform, leaving only the layout
                // position.
                mTv.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mTv.startAnimation(mAnimation);
    }
}
