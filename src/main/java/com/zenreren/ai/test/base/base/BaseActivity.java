/*
 * Gives every screen a common skeleton: onCreate drives a fixed sequence of hook methods, and
 * subclasses override only the ones they need. Every hook is empty except initView, which sizes
 * the status-bar spacer. The window is switched to draw behind a transparent status bar before the
 * layout is set. A layout that wants its content below the bar must therefore name a spacer view
 * through getStatusBarId. The activity is its own click listener with an empty handler, so
 * subclasses can pass this when wiring views.
 */
package com.zenreren.ai.test.base.base;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.zenreren.ai.test.base.lib.ScreenSizeUtil;

/**
 * Base activity that builds its screen as setContentView, initData, findView, initView,
 * setListener, loadData; a subclass can set mWillContinue to false in initData to stop after it.
 * The content is laid out under a transparent status bar, and the view named by getStatusBarId,
 * if any, is given the status bar's height in initView to keep the content below it.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Same object as this; kept so that inner classes and subclasses can reach the activity
     * without writing Outer.this.
     */
    protected Activity mActivity;
    protected boolean mWillContinue = true;//是否需要继续加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setTransparentStatusBar();
        setContentView(getLayoutId());
        initData();
        // When initData cleared the flag, findView, initView, setListener and loadData are all
        // skipped, including the spacer sizing in initView.
        if (!mWillContinue) {
            return;
        }
        findView();
        initView();
        setListener();
        loadData();
    }

    private void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when the window draws the bar backgrounds and
            // the translucent flag is off, which is why these two calls come first.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // LAYOUT_FULLSCREEN lets the content extend under the status bar; LAYOUT_STABLE keeps
            // the reported insets from changing when bars show or hide.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    protected abstract int getLayoutId();

    /**
     * Id of the view that stands in for the status bar at the top of the layout; 0 for none.
     */
    protected int getStatusBarId() {
        return 0;
    }

    protected void initData() {
    }

    protected void findView() {
    }

    protected void initView() {
        // A subclass that overrides initView must call super to keep the spacer sizing. A 0 from
        // getStatusBarId, or an id that is missing from the layout, leaves the layout untouched.
        int statusBarId = getStatusBarId();
        if (statusBarId != 0) {
            View statusBar = findViewById(statusBarId);
            if (statusBar != null) {
                ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
                // The spacer's height is replaced outright, so any height the layout declared for
                // it is ignored; setLayoutParams then requests a new layout.
                lp.height = ScreenSizeUtil.getStatusBarHeight(getApplicationContext());
                statusBar.setLayoutParams(lp);
            }
        }
    }

    protected void setListener() {
    }

    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
    }
}
