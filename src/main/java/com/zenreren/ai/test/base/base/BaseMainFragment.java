/*
 * Builds a shared main-screen layout: a collapsing header whose colored background fades in as the
 * AppBar scrolls, a system-name image, a task-count text, and a SmartRefreshLayout wrapping a
 * RecyclerView. It passes reload false to BaseFragment, so the view is built once and loadData
 * runs once, while initData stops construction when no activity is attached. After layout, the
 * refresh layout's visible height is measured into mMinVisibleHeight and onLayoutSizeCompleted is
 * called. Refresh, load-more and the view_screen click are empty hooks for subclasses.
 */
package com.zenreren.ai.test.base.base;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.zenreren.ai.test.base.R;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.view.FitHeightImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public abstract class BaseMainFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Shadows BaseFragment.mRootView and holds the R.id.view_root child found in findView. The
     * inherited findViewById still searches the inflated root.
     */
    private View mRootView;
    private View mBgView;
    private FitHeightImageView mTopBgIv;
    private ImageView mSystemNameIv;
    protected TextView mTaskNumberTv;
    protected SmartRefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;

    /**
     * Visible height of the refresh layout after layout. It stays 0 until the posted measurement
     * gets a non-empty rectangle.
     */
    protected int mMinVisibleHeight;

    public BaseMainFragment() {
        super(false);
    }

    @Override
    protected void initData() {
        if (getActivity() == null) mWillContinue = false;//getActivity为空时不再继续构建视图
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_base_fragment_main;
    }

    @Override
    protected void findView() {
        mRootView = findViewById(R.id.view_root);
        mBgView = findViewById(R.id.view_bg);
        mTopBgIv = findViewById(R.id.iv_top_bg);
        mSystemNameIv = findViewById(R.id.iv_system_name);
        mTaskNumberTv = findViewById(R.id.tv_task_number);
        mRefreshLayout = findViewById(R.id.srl);
        mRecyclerView = findViewById(R.id.rv);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void initView() {
        // The header background height comes from the image scaled to full screen width with a 750
        // by 460 size, and mBgView is given that same height below.
        mTopBgIv.setImageSizeScale(750, 460);
        int topBgIvHeight = mTopBgIv.calculateScaleHeight(ScreenSizeUtil.getScreenWidth(getActivity().getApplicationContext()));
        int statusBarHeight = ScreenSizeUtil.getStatusBarHeight(getActivity().getApplicationContext());
        int actionBarHeight = ScreenSizeUtil.getActionBarSize(getActivity().getApplicationContext());
        FrameLayout.LayoutParams systemNameIvLp = ((FrameLayout.LayoutParams) mSystemNameIv.getLayoutParams());
        // The name image sits below the status bar, the action bar and 10dp. The collapsing
        // toolbar's minimum height uses the same sum, so the collapsed header still covers both
        // bars.
        systemNameIvLp.topMargin = statusBarHeight + actionBarHeight + (int) (10 * Constant.DP);
        // On pads the image gets a fixed 185 by 60 dp box, and FIT_XY stretches it to fill those
        // bounds.
        if (Util.isPad(getActivity().getApplicationContext())) {//pad特殊处理
            systemNameIvLp.width = (int) (185 * Constant.DP);
            systemNameIvLp.height = (int) (60 * Constant.DP);
            mSystemNameIv.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        mSystemNameIv.setLayoutParams(systemNameIvLp);

        ViewGroup.LayoutParams lp = mBgView.getLayoutParams();
        lp.height = topBgIvHeight;
        mBgView.setLayoutParams(lp);

        findViewById(R.id.ctl).setMinimumHeight(statusBarHeight + actionBarHeight + (int) (10 * Constant.DP));

        // post runs after the current layout pass. Before layout, getLocalVisibleRect gives a zero
        // height, so onLayoutSizeCompleted can be called with mMinVisibleHeight at 0 and the
        // runnable reposts itself every 1000 ms, with no retry limit.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                mRefreshLayout.getLocalVisibleRect(rect);
                mMinVisibleHeight = rect.height();

                onLayoutSizeCompleted();
                if (mMinVisibleHeight == 0) mRootView.postDelayed(this, 1000);//高度还未测量出来，稍后重试
            }
        });

        // With auto load-more off, onLoadMore fires only on the user's pull-up gesture, not on
        // merely reaching the list end.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    protected void setTaskNumber(int count) {
        // Any nonzero count, negatives included, takes the formatted branch. For example, 3 shows
        // 共 3 场 考 试 with only the 3 colored #21a4fa.
        if (count == 0) {
            mTaskNumberTv.setText("暂无考试");
        } else {
            SpannableString ss = new SpannableString(String.valueOf(count));
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#21a4fa")), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("共 ").append(ss).append(" 场 考 试");
            mTaskNumberTv.setText(ssb);
        }
    }

    protected void onLayoutSizeCompleted() {
    }

    @Override
    protected void setListener() {
        //监听垂直方向的 AppBar 偏移量，以改变背景视图的透明度
        ((AppBarLayout) findViewById(R.id.abl)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // One drawable is reused for every offset; only its alpha changes.
            ColorDrawable cd = new ColorDrawable(Color.parseColor("#15b4f7"));

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 when expanded to -totalScrollRange when collapsed, so
                // alpha goes from 0 to 255. For example, a range of 400 and an offset of -100 give
                // 63.75, cast to 63. The zero-offset branch also covers a zero range, where the
                // float division gives NaN.
                float alpha = ((float) -verticalOffset / (appBarLayout.getTotalScrollRange() * 1)) * 255;
                if (verticalOffset == 0) {
                    alpha = 0;
                }

                cd.setAlpha((int) alpha);
                mBgView.setBackground(cd);
            }
        });

        findViewById(R.id.view_screen).setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);
    }

    @Override
    public void onClick(View v) {
        // view_screen is the only view this class registers with itself, in setListener.
        if (v.getId() == R.id.view_screen) onScreen();
    }

    protected void onScreen() {
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
    }

    protected void hideScreen() {
        findViewById(R.id.view_screen).setVisibility(View.GONE);
        findViewById(R.id.tv_screen).setVisibility(View.GONE);
    }
}
