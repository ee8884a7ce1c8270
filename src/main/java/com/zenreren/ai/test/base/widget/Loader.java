/*
 * Drives a status overlay that switches between loading, no-data, failure and hidden states over
 * an Activity's content. Callers call setLoad when a request starts and then one of setNoData,
 * setFail or setSucceed. mState records which state ran last and decides what the right button
 * does. The loading GIF is decoded on a background thread through Global.submit and reused until
 * recycled. mIsLoading blocks overlapping loads and drops a late GIF display, while mIsRecycle
 * makes recycle() discard a GIF decoded during teardown.
 */
package com.zenreren.ai.test.base.widget;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenreren.ai.test.base.R;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.NetworkState;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class Loader implements View.OnClickListener {
    /**
     * These defaults apply whenever the matching Builder string is null or empty; STATE_NO_NET has
     * no override.
     */
    private static final String STATE_LOADING = "拼命加载中...";
    private static final String STATE_NO_DATA = "什么都没有，去其他地方看看吧";
    private static final String STATE_FAIL = "数据走丢了，再找找看";
    private static final String STATE_NO_NET = "没有发现网络";

    private Activity mActivity;

    private View mLoadView;
    private ImageView mLoadIv;
    private GifImageView mGifImageView;
    private TextView mLoadTv;
    private TextView mLoadLeftBtn;
    private TextView mLoadRightBtn;

    private GifDrawable mGifDrawable;

    private OnLoadStateChangedListener mListener;

    /**
     * By default the overlay loads at construction, is enabled, offers retry on failure, and shows
     * a right button on no data that acts as back. A stateNoDataResId of 0 means the built-in
     * image.
     */
    public static class Builder {
        private String stateLoad;
        private String stateNoData;
        private String stateFail;
        private int stateNoDataResId;

        private boolean isLoadInFirst = true;
        private boolean isRefreshOnNoData = false;
        private boolean hasButtonOnNoData = true;
        private boolean canRefreshOnFail = true;
        private boolean hasRefreshView = true;

        public Builder setLoadInFirst(boolean loadInFirst) {
            isLoadInFirst = loadInFirst;
            return this;
        }

        public Builder setRefreshOnNoData(boolean refreshOnNoData) {
            isRefreshOnNoData = refreshOnNoData;
            return this;
        }

        public Builder setHasButtonOnNoData(boolean hasButtonOnNoData) {
            this.hasButtonOnNoData = hasButtonOnNoData;
            return this;
        }

        public Builder setCanRefreshOnFail(boolean canRefreshOnFail) {
            this.canRefreshOnFail = canRefreshOnFail;
            return this;
        }

        public Builder setHasRefreshView(boolean hasRefreshView) {
            this.hasRefreshView = hasRefreshView;
            return this;
        }

        public Builder setStateLoad(String stateLoad) {
            this.stateLoad = stateLoad;
            return this;
        }

        public Builder setStateNoData(String stateNoData) {
            this.stateNoData = stateNoData;
            return this;
        }

        public Builder setStateFail(String stateFail) {
            this.stateFail = stateFail;
            return this;
        }

        public Builder setStateNoDataResId(int stateNoDataResId) {
            this.stateNoDataResId = stateNoDataResId;
            return this;
        }

        public Loader build(Activity activity, View loadView) {
            return new Loader(activity, loadView, this);
        }
    }

    private Builder mBuilder;

    // 加载状态：0-加载中，1-无数据，2-加载失败，-1-初始状态
    private int mState = -1;
    /**
     * mIsLoading is read and written both on the UI thread and on the decode callback.
     */
    private AtomicBoolean mIsLoading = new AtomicBoolean(false);
    /**
     * mIsRecycle is volatile because recycle() writes it on the caller's thread while the decode
     * task reads it on a worker.
     */
    private volatile boolean mIsRecycle;

    public Loader(Activity activity, View loadView) {
        this(activity, loadView, new Builder());
    }

    private Loader(Activity activity, View loadView, Builder builder) {
        mActivity = activity;
        mLoadView = loadView;
        mBuilder = builder;
        // findView must run first because setLoad, reached from initView when isLoadInFirst is
        // set, touches the views.
        findView();
        initView();
        setListener();
    }

    public TextView getLeftBtn() {
        return mLoadLeftBtn;
    }

    public TextView getRightBtn() {
        return mLoadRightBtn;
    }

    private void findView() {
        mLoadIv = (ImageView) mLoadView.findViewById(R.id.iv_state);
        mGifImageView = (GifImageView) mLoadView.findViewById(R.id.gif);
        mLoadTv = (TextView) mLoadView.findViewById(R.id.tv_state);
        mLoadLeftBtn = (TextView) mLoadView.findViewById(R.id.tv_left);
        mLoadRightBtn = (TextView) mLoadView.findViewById(R.id.tv_right);
    }

    private void initView() {
        if (mBuilder.isLoadInFirst) {
            setLoad();
        }
    }

    private void setListener() {
        mLoadLeftBtn.setOnClickListener(this);
        mLoadRightBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left button is visible only after setFail with canRefreshOnFail, so it acts as
        // retry: show loading, then ask the listener to reload.
        if (id == R.id.tv_left) {// 左按钮
            setLoad();
            if (mListener != null) {
                mListener.onLoad();
            }
        } else if (id == R.id.tv_right) {// 右按钮
            // In the no-data state the right button's action follows isRefreshOnNoData, matching
            // the label setNoData gave it. In the failure state it opens the system settings
            // screen. While loading, the button is hidden.
            if (mState == 1) {// 无数据
                if (mListener != null) {
                    if (mBuilder.isRefreshOnNoData) {
                        mListener.onLoad();
                    } else {
                        mListener.onBack();
                    }
                }
            } else if (mState == 2) {// 加载失败
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                mActivity.startActivity(intent);
            }
        }
    }

    public void setLoad() {
        // With hasRefreshView off, setLoad never shows the overlay. A call while already loading
        // is ignored, so onClick still calls onLoad without a second overlay reset.
        if (!mBuilder.hasRefreshView || mIsLoading.get()) {
            return;
        }
        mIsLoading.set(true);
        mLoadView.setVisibility(View.VISIBLE);
        mState = 0;
        mLoadTv.setText(TextUtils.isEmpty(mBuilder.stateLoad) ? STATE_LOADING : mBuilder.stateLoad);
        mLoadLeftBtn.setVisibility(View.GONE);
        mLoadRightBtn.setVisibility(View.GONE);
        mLoadIv.setVisibility(View.GONE);
        // A decoded, unrecycled GIF is reused at once; otherwise decoding happens off the UI
        // thread.
        if (mGifDrawable != null && !mGifDrawable.isRecycled()) {
            mGifImageView.setVisibility(View.VISIBLE);
            mGifImageView.setImageDrawable(mGifDrawable);
            mGifDrawable.start();
        } else {
            Global.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The flag is reset before decoding, so a recycle() that lands during
                        // decoding sets it again and the new drawable is recycled instead of
                        // shown.
                        mIsRecycle = false;
                        mGifDrawable = new GifDrawable(mActivity.getResources(), R.mipmap.ai_base_ic_load_load);
                        if (mIsRecycle) {
                            mGifDrawable.recycle();
                            return;
                        }
                        Global.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If setNoData, setFail, setSucceed or recycle cleared the loading
                                // flag before decoding finished, the GIF is not shown.
                                if (!mIsLoading.get()) {
                                    return;
                                }
                                mGifImageView.setVisibility(View.VISIBLE);
                                mGifImageView.setImageDrawable(mGifDrawable);
                                mGifDrawable.start();
                            }
                        });
                    } catch (IOException e) {
                        // A decode failure is only printed; the loading text stays and no drawable
                        // is set.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void setNoData() {
        mLoadView.setVisibility(View.VISIBLE);
        mState = 1;
        mLoadTv.setText(TextUtils.isEmpty(mBuilder.stateNoData) ? STATE_NO_DATA : mBuilder.stateNoData);
        mLoadLeftBtn.setVisibility(View.GONE);
        // The label chosen here matches the branch onClick takes for the right button.
        if (mBuilder.hasButtonOnNoData) {
            mLoadRightBtn.setVisibility(View.VISIBLE);
            if (mBuilder.isRefreshOnNoData) {
                mLoadRightBtn.setText("刷新");
            } else {
                mLoadRightBtn.setText("返回");
            }
        } else {
            mLoadRightBtn.setVisibility(View.GONE);
        }
        mLoadIv.setVisibility(View.VISIBLE);
        // Any positive resource id from Builder replaces the built-in empty image; 0 keeps the
        // default.
        if (mBuilder.stateNoDataResId > 0) {
            mLoadIv.setImageResource(mBuilder.stateNoDataResId);
        } else {
            mLoadIv.setImageResource(R.mipmap.ai_base_ic_load_null);
        }
        if (mGifDrawable != null) {
            mGifDrawable.stop();
        }
        mGifImageView.setVisibility(View.GONE);
        // Clearing the flag lets the next setLoad run and makes any pending GIF post skip itself.
        mIsLoading.set(false);
    }

    public void setFail() {
        mLoadView.setVisibility(View.VISIBLE);
        mState = 2;
        if (mBuilder.canRefreshOnFail) {
            mLoadLeftBtn.setVisibility(View.VISIBLE);
            mLoadLeftBtn.setText("刷新");
        } else {
            mLoadLeftBtn.setVisibility(View.GONE);
        }
        mLoadRightBtn.setVisibility(View.VISIBLE);
        mLoadRightBtn.setText("检查网络");
        mLoadIv.setVisibility(View.VISIBLE);
        // With a connection, the failure text is the custom or default failure message. Without
        // one, a fixed no-network text and image are used, and stateFail is ignored.
        if (NetworkState.hasNetwork(mActivity)) {
            mLoadTv.setText(TextUtils.isEmpty(mBuilder.stateFail) ? STATE_FAIL : mBuilder.stateFail);
            mLoadIv.setImageResource(R.mipmap.ai_base_ic_load_error);
        } else {
            mLoadTv.setText(STATE_NO_NET);
            mLoadIv.setImageResource(R.mipmap.ai_base_ic_load_net);
        }
        if (mGifDrawable != null) {
            mGifDrawable.stop();
        }
        mGifImageView.setVisibility(View.GONE);
        mIsLoading.set(false);
    }

    public void setSucceed() {
        if (mGifDrawable != null) {
            mGifDrawable.stop();
        }
        // Success hides the whole overlay; mState keeps its previous value.
        mLoadView.setVisibility(View.GONE);
        mIsLoading.set(false);
    }

    public void recycle() {
        // The flag is set first so an in-flight decode recycles its own result. A recycled
        // drawable makes the next setLoad decode afresh.
        mIsRecycle = true;
        if (mGifDrawable != null) {
            mGifDrawable.recycle();
        }
        mIsLoading.set(false);
    }

    public boolean isLoading() {
        // Returns true from setLoad until setNoData, setFail, setSucceed or recycle ends the load.
        return mIsLoading.get();
    }

    public Builder getBuilder() {
        return mBuilder;
    }

    public void setOnLoadStateChangedListener(OnLoadStateChangedListener listener) {
        mListener = listener;
    }

    public interface OnLoadStateChangedListener {
        void onLoad();

        void onBack();
    }
}
