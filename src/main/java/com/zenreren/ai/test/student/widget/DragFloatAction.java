/*
 * Makes a floating helper icon draggable within the screen below the status and action bars. On
 * release it snaps the icon to the nearer side edge with a bouncing slide and places a
 * pointer-shaped tip beside it. Touch events move the view by hand and decide whether the gesture
 * still counts as a click, which onClick() then reports to the listener. A timer countdown started
 * by setShowTip() keeps the tip visible for ten ticks, and setOpen() swaps the icon for a frame
 * animation. Hiding is ignored while open, and opening or showing the tip is ignored while hidden.
 */
package com.zenreren.ai.test.student.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.base.lib.TimerMonitor;
import com.zenreren.ai.test.student.R;
import com.zenreren.ai.test.student.view.HelperView;

public class DragFloatAction implements View.OnTouchListener, View.OnClickListener {
    private View mDragLayout;
    private ImageView mHelperIv;
    private HelperView mHelperView;
    private TextView mTipTv;

    private AnimationDrawable mAnimationDrawable;
    /**
     * Drag bounds in screen pixels: the full width, from below the status and action bars to the
     * screen bottom.
     */
    private Rect mRect = new Rect();

    /**
     * Restored on each press and cleared by a drag beyond the touch slop; onClick() reads it.
     */
    private boolean mIsClick = true;
    private boolean mIsOpen;
    private float mDownX;
    private float mDownY;

    private float mLastX;
    private float mLastY;
    private int mTouchSlop;
    /**
     * Horizontal distance the last snap moved the view, used as the start offset of the bounce
     * animation.
     */
    private float mChangeX;

    public DragFloatAction(View dragLayout, TextView tipView) {
        mDragLayout = dragLayout;
        mHelperView = dragLayout.findViewById(R.id.view_help);
        mHelperIv = dragLayout.findViewById(R.id.iv_helper_ico);
        mTipTv = tipView;

        mDragLayout.setOnClickListener(this);
        mDragLayout.setOnTouchListener(this);

        Context c = dragLayout.getContext().getApplicationContext();
        mTouchSlop = ViewConfiguration.get(c).getScaledTouchSlop();
        if (Build.VERSION.SDK_INT >= 21) {
            mAnimationDrawable = (AnimationDrawable) c.getDrawable(R.drawable.ai_student_frame_appointment_helper_ico);
        } else {
            //noinspection deprecation
            mAnimationDrawable = (AnimationDrawable) c.getResources().getDrawable(R.drawable.ai_student_frame_appointment_helper_ico);
        }
        mRect.left = 0;
        mRect.top = ScreenSizeUtil.getActionBarSize(c) + ScreenSizeUtil.getStatusBarHeight(c);
        mRect.right = ScreenSizeUtil.getScreenWidth(c);
        mRect.bottom = ScreenSizeUtil.getScreenHeight(c);

        // Each tick counts mShowTipValue down. While it is positive the tip is shown, and the tick
        // that first turns it on also positions it; once it reaches zero, every tick hides the
        // tip. Starting from 10, the tip stays for ten ticks.
        mMonitor = new TimerMonitor(new TimerMonitor.OnScheduleCallback() {
            @Override
            public void onSchedule() {
                if (mShowTipValue > 0) {
                    if (!mShowTip) {
                        mShowTip = true;
                        handlerDidEvent(true);
                    }
                    mShowTip = true;
                } else {
                    mShowTip = false;
                    mTipTv.setVisibility(View.GONE);
                }
                mShowTipValue--;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsClick = true;
                mDownX = (int) event.getRawX();
                mDownY = (int) event.getRawY();
                mLastX = (int) event.getRawX();
                mLastY = (int) event.getRawY();
                // Stops a running snap animation so the drag starts from the view's laid-out
                // position.
                mDragLayout.clearAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - mLastX);
                int dy = (int) (event.getRawY() - mLastY);
                if (Math.abs(dx) > 0 || Math.abs(dy) > 0) {
                    handlerDidEvent(false);
                }
                // New bounds are the old ones shifted by the move since the last event, then
                // clamped on each axis to mRect while keeping the view's size. For example, l =
                // -20 with width 120 becomes l = 0, r = 120.
                int l = v.getLeft() + dx;
                int t = v.getTop() + dy;
                int b = v.getBottom() + dy;
                int r = v.getRight() + dx;
                if (l < mRect.left) {
                    l = mRect.left;
                    r = l + v.getWidth();
                }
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

                // Moves the view directly with layout(); the layout params are only rewritten on
                // release by handlerDidEvent(true).
                mDragLayout.layout(l, t, r, b);
                mLastX = event.getRawX();
                mLastY = event.getRawY();
                // Keeps the parent from taking over the gesture while dragging.
                mDragLayout.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // Click detection uses the total travel since the press, not the last step,
                // compared with the system touch slop.
                int totalDx = (int) (event.getRawX() - mDownX);
                int totalDy = (int) (event.getRawY() - mDownY);
                checkClick(totalDx, totalDy);

                // Snapping runs before anim(), because anim() starts from the mChangeX offset
                // computed here.
                handlerDidEvent(true);

                anim();
                break;
            case MotionEvent.ACTION_CANCEL:
                handlerDidEvent(true);
                break;
        }
        // Returning false lets the view's own touch handling run after this listener, so a tap
        // still reaches onClick() once checkClick() has settled mIsClick.
        return false;
    }

    private void checkClick(int dx, int dy) {
        if (mIsClick && (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop)) {
            mIsClick = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (mIsClick) {
            if (mListener != null) {
                mListener.onDragFloatClick();
            }
        }
    }

    /**
     * With init true, snaps the view to the nearer side 12 dp from the edge, keeping its top, and
     * places the tip at the matching corner if the tip is active. With init false, it only hides
     * the tip.
     */
    private void handlerDidEvent(boolean init) {
        if (init) {
            int left = mDragLayout.getLeft();
            mChangeX = left;
            int w = mDragLayout.getWidth();
            // The view counts as left when its center is at or left of the screen center. With a
            // 1080 px screen and a 120 px view, any left up to 480 snaps left.
            boolean leftSide = left <= mRect.width() / 2 - w / 2;
            int l;
            int r;
            int t = mDragLayout.getTop();
            int b = mDragLayout.getBottom();
            if (leftSide) {
                l = (int) (12 * Constant.DP);
                r = l + w;
            } else {
                r = mRect.width() - (int) (12 * Constant.DP);
                l = r - w;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDragLayout.getLayoutParams();
            // Alignment rules and right and bottom margins are cleared, so the left and top
            // margins alone fix the position on the next layout pass.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            params.rightMargin = 0;
            params.bottomMargin = 0;
            params.leftMargin = l;
            params.topMargin = t;
            mDragLayout.setLayoutParams(params);

            // mChangeX becomes old left minus new left. An old left of 300 and a new left of 36
            // give 264, so the bounce starts 264 px right of the final place.
            mChangeX -= l;

            if (!mShowTip) {
                mTipTv.setVisibility(View.GONE);
                return;
            }
            mTipTv.setVisibility(View.VISIBLE);

            // The top is compared with half the height of mRect, which excludes the bars.
            boolean topSide = t <= mRect.height() / 2;
            int tipW = mTipTv.getWidth();
            int tipH = mTipTv.getHeight();
            int tl;
            int tt;
            // the tip goes below the icon in the upper half and above it in the lower half
            if (leftSide && topSide) {
                mTipTv.setBackgroundResource(R.mipmap.ai_student_bg_appointment_helper_tip_rb);
                // On the left side the tip starts 12 dp inside the icon's left edge.
                tl = (int) (l + 12 *Constant.DP);
                tt = b;
            } else if (leftSide) {
                mTipTv.setBackgroundResource(R.mipmap.ai_student_bg_appointment_helper_tip_rt);
                tl = (int) (l + 12 *Constant.DP);
                tt = t - tipH;
            } else if (topSide) {
                mTipTv.setBackgroundResource(R.mipmap.ai_student_bg_appointment_helper_tip_lb);
                // On the right side the tip ends 12 dp inside the icon's right edge, so its left
                // is that point minus the tip width.
                tl = (int) (r - 12*Constant.DP) - tipW;
                tt = b;
            } else {
                mTipTv.setBackgroundResource(R.mipmap.ai_student_bg_appointment_helper_tip_lt);
                tl = (int) (r - 12*Constant.DP) - tipW;
                tt = t - tipH;
            }
            RelativeLayout.LayoutParams tipParams = (RelativeLayout.LayoutParams) mTipTv.getLayoutParams();
            tipParams.addRule(RelativeLayout.ALIGN_RIGHT, 0);
            tipParams.addRule(RelativeLayout.ABOVE, 0);
            tipParams.rightMargin = 0;
            tipParams.leftMargin = tl;
            tipParams.topMargin = tt;
            mTipTv.setLayoutParams(tipParams);
        } else {
            mTipTv.setVisibility(View.GONE);
        }
    }

    private Animation mAnimation;

    private void anim() {
        float w = mRect.width() / 2f;
        // Duration scales with distance at 200 ms per half screen width. For example, 264 px on a
        // 1080 px screen gives 264 / 540 * 200 ≈ 97 ms, and no move gives 0.
        int duration = (int) (Math.abs(mChangeX) / w * 200);

        // The view is already laid out at its final place, so the animation only slides its
        // drawing from the old offset back to zero.
        mAnimation = new TranslateAnimation(mChangeX, 0, 0, 0);
        mAnimation.setFillAfter(true);
        mAnimation.setInterpolator(new BounceInterpolator());
        mAnimation.setDuration(duration);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDragLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mDragLayout.startAnimation(mAnimation);
    }

    private OnDragFloatEventListener mListener;
    private boolean mShow;

    public void setOnDragFloatEventListener(OnDragFloatEventListener listener) {
        mListener = listener;
    }

    public void setShow(boolean show) {
        if (show) {
            mShow = show;
            mDragLayout.setVisibility(View.VISIBLE);
        } else {
            // Hiding is refused while the icon is open, and mShow stays unchanged.
            if (mIsOpen) {
                return;
            }
            mShow = show;
            recycle();
            mDragLayout.setVisibility(View.INVISIBLE);

            mTipTv.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isShow() {
        return mShow;
    }

    private boolean mShowTip;
    private int mShowTipValue;
    private TimerMonitor mMonitor;

    public void setShowTip() {
        if (!mShow || mIsOpen) {
            return;
        }
        // Restarts the countdown so the tip shows for the next ten timer ticks.
        mShowTipValue = 10;

        mMonitor.start();
    }

    public void setOpen(boolean open) {
        if (!mShow) {
            return;
        }
        if (open) {
            // Opening acts only on the change from closed to open: it stops the tip timer, hides
            // the tip and starts the helper view and frame animations.
            if (!mIsOpen) {
                recycle();
                mShowTip = false;
                mTipTv.setVisibility(View.INVISIBLE);

                mHelperView.startAnimation();
                mHelperIv.setImageDrawable(mAnimationDrawable);
                mAnimationDrawable.start();
            }
        } else {
            // Closing always stops both animations and restores the static icon, even when already
            // closed.
            mHelperView.clearAnimation();
            mAnimationDrawable.stop();
            mHelperIv.setImageResource(R.mipmap.ai_student_ic_appointment_helper_ico);
        }
        mIsOpen = open;
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    /**
     * Stops the tip timer and both icon animations and restores the static icon. The tip's
     * visibility is left as it is.
     */
    public void recycle() {
        mMonitor.stop();
        mHelperView.clearAnimation();
        mAnimationDrawable.stop();
        mHelperIv.setImageResource(R.mipmap.ai_student_ic_appointment_helper_ico);
    }

    public interface OnDragFloatEventListener {
        void onDragFloatClick();
    }
}
