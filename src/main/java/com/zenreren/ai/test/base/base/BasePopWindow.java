/*
 * Runs a template for popup windows. create calls initData, inflates getLayoutResID with no
 * parent, and then passes the same root view to initView, onCreate and setListener in that order.
 * mPopupWindow is never assigned here, so a subclass has to build it before dismiss, which
 * dereferences it without a null check.
 */
package com.zenreren.ai.test.base.base;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopWindow {
    protected Activity mActivity;
    protected PopupWindow mPopupWindow;

    public BasePopWindow(Activity activity) {
        this(activity, true);
    }

    /**
     * With willCreate false, create is left to the caller. Java runs the superclass constructor
     * before subclass field initializers, so hooks called from here would not yet see fields the
     * subclass sets up itself.
     */
    public BasePopWindow(Activity activity, boolean willCreate) {
        mActivity = activity;
        if (willCreate) create();
    }

    public void create() {
        initData();
        // Because the parent is null, layout params on the XML root are not applied to the
        // inflated view.
        View view = LayoutInflater.from(mActivity).inflate(getLayoutResID(), null);
        initView(view);
        onCreate(view);
        setListener(view);
    }

    protected void initData() {
    }

    protected abstract int getLayoutResID();

    protected void initView(View rootView) {
    }

    protected void onCreate(View rootView) {
    }

    protected void setListener(View rootView) {
    }

    public void dismiss() {
        if (mPopupWindow.isShowing()) mPopupWindow.dismiss();
    }
}
