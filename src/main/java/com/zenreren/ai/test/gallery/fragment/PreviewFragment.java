/*
 * Shows a single image, local or remote, given by the Path argument in an ImagePreview view.
 * loadData starts a Glide request; for http paths a rotating spinner and a loading text are shown,
 * which the Glide listener hides on success or turns into a tap-to-retry message on failure.
 * Tapping the state layout reloads only once the spinner is hidden, so taps during a load are
 * ignored.
 */
package com.zenreren.ai.test.gallery.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zenreren.ai.test.base.base.BaseFragment;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.gallery.R;
import com.zenreren.ai.test.gallery.view.ImagePreview;

/**
 * 单张图片展示
 */
public class PreviewFragment extends BaseFragment {
    private ImagePreview mIv;
    /**
     * Glide请求配置
     */
    private RequestOptions mRequestOptions;

    private Animation mAnimation;

    private String mPath;
    private View mStateLayout;
    private ImageView mStateIv;
    private TextView mStateTv;
    @Override
    protected void initData() {
        // 获取图片路径
        Bundle bundle = getArguments();
        mPath = bundle.getString("Path");
        // Without a Path argument, mWillContinue is set false and neither the animation nor the
        // request options are created.
        if (mPath == null) {
            mWillContinue = false;
            return;
        }
        mAnimation = getAnimation();
        // 透明占位图，按屏幕宽度加载
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        int override = ScreenSizeUtil.getScreenWidth(getContext().getApplicationContext());
        // The same transparent drawable serves as placeholder and error image, so a failed load
        // leaves the view blank; the single-value override sizes the request to the screen width
        // in both dimensions.
        mRequestOptions = RequestOptions.placeholderOf(colorDrawable)
                .error(colorDrawable)
                .override(override);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_gallery_activity_preview_item;
    }

    @Override
    protected void findView() {
        mIv = (ImagePreview) findViewById(R.id.iv);
        mStateLayout = findViewById(R.id.state_layout);
        mStateIv = (ImageView) findViewById(R.id.iv_state);
        mStateTv = (TextView) findViewById(R.id.tv_state);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void loadData() {
        // 本地路径加上file://前缀，网络图片显示加载状态
        String path = mPath;
        // Paths starting with / are treated as local files; other paths that are not http are
        // passed to Glide unchanged and show no load state.
        if (mPath.startsWith("/")) {
            path = "file://" + mPath;
        } else if (path.startsWith("http")) {
            mStateLayout.setVisibility(View.VISIBLE);
            mStateIv.setVisibility(View.VISIBLE);
            mStateIv.startAnimation(mAnimation);

            mStateTv.setText("加载中...");
        }
        Glide.with(getContext().getApplicationContext()).setDefaultRequestOptions(mRequestOptions)
                .asBitmap()
                .load(path)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // The state layout is shown only for http loads, so local loads skip this
                        // branch.
                        if (mStateLayout.getVisibility() == View.VISIBLE) {
                            mStateLayout.setVisibility(View.GONE);
                            mStateIv.clearAnimation();
                        }
                        mIv.updateSafely();
                        // Returning false lets Glide still deliver the bitmap into mIv.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // For local paths the state layout stays hidden, and a failure shows only
                        // the transparent error drawable.
                        if (mStateLayout.getVisibility() == View.VISIBLE) {
                            mStateIv.clearAnimation();
                            mStateIv.setVisibility(View.GONE);
                            mStateTv.setText("加载失败，点击重试");
                        }

                        return false;
                    }
                })
                .into(mIv);
    }

    @Override
    protected void setListener() {
        mStateLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The spinner is hidden only after a failure, so this retries the load; loadData shows the
        // spinner again for http paths.
        if (mStateIv.getVisibility() != View.VISIBLE) {
            loadData();
        }
    }

    private Animation getAnimation() {

        // Rotates from 1800 to 0 degrees about the view's centre, five backward turns per 3000 ms
        // cycle, about 600 degrees per second.
        RotateAnimation a = new RotateAnimation(1800, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        a.setFillAfter(true);
        a.setInterpolator(new LinearInterpolator());
        a.setDuration(3000);
        // 无限重复
        a.setRepeatCount(Animation.INFINITE);
        a.setRepeatMode(Animation.RESTART);
        return a;


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the endlessly repeating rotation when the fragment is destroyed.
        mStateIv.clearAnimation();
    }
}
