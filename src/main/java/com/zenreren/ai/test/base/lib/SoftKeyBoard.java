/*
 * Resizes an activity's content view to the window's visible area while the soft keyboard is open,
 * and restores the height measured at the first layout when it closes, notifying an optional
 * listener. assistActivity builds an instance that registers a global layout listener on the first
 * child of android.R.id.content. Each layout pass compares the visible display frame with the root
 * view height. release unregisters the listener and drops the callback, after which the instance
 * does nothing more.
 */
package com.zenreren.ai.test.base.lib;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class SoftKeyBoard {

    private OnSoftKeyBoardStateChangeListener mListener;
    public static SoftKeyBoard assistActivity(Activity activity){
        return new SoftKeyBoard(activity);
    }

    private View mChildOfContent;
    private int mUsableHeightPrevious;
    private FrameLayout.LayoutParams mFrameLayoutParams;
    private int mContentHeight;
    private int mStatusBarHeight;
    private boolean mIsFirst=true;
    private ViewTreeObserver.OnGlobalLayoutListener listener= new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (mIsFirst){
                mContentHeight = mChildOfContent.getHeight();
                mIsFirst=false;
            }
            possiblyResizeChildOfContent();
        }
    };

    private SoftKeyBoard(Activity activity) {


        FrameLayout content=(FrameLayout)activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        // The cast assumes the child's layout params are FrameLayout.LayoutParams, as for a direct
        // child of the content frame. Heights written to this object take effect when
        // requestLayout runs.
        mFrameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != mUsableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;

            // mStatusBarHeight has just been refreshed by computeUsableHeight. Take root 2000 with
            // frame top 60 and bottom 1260: usable height is 1200 and the difference is 800 > 500.
            // On KITKAT and later the height becomes 2000 - 800 + 60 = 1260, and the listener
            // receives that view height, not the keyboard height.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // keyboard probably just became visible

                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                    // 加上状态栏高度
                    mFrameLayoutParams.height = usableHeightSansKeyboard - heightDifference + mStatusBarHeight;
                } else {
                    mFrameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                }

                if (mListener!=null){
                    mListener.onSoftKeyBoardOpen(mFrameLayoutParams.height);
                }

            } else {
                // keyboard probably just became hidden
                mFrameLayoutParams.height = mContentHeight;
                if (mListener!=null){
                    mListener.onSoftKeyBoardClose();
                }
            }
            mChildOfContent.requestLayout();
            mUsableHeightPrevious = usableHeightNow;
        }
    }
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The top of the visible frame is stored as the status bar height used in the open case.
        mStatusBarHeight=r.top;
        return (r.bottom - r.top);
    }

    public void release(){
        // The null check makes a second release a no-op.
        if(listener!=null){
            mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            listener=null;
        }
        this.mListener=null;
    }
    public void setOnSoftKeyBoardStateChangeListener(OnSoftKeyBoardStateChangeListener listener){
        this.mListener =listener;
    }

    public interface OnSoftKeyBoardStateChangeListener {

        void onSoftKeyBoardOpen(int height);
        void onSoftKeyBoardClose();
    }

}
