/*
 * Shows one image from the shared PublicVariable.sData list, chosen by the position argument, in a
 * zoomable CropImageView loaded through Glide.
 */
package com.zenreren.ai.test.gallery.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenreren.ai.test.base.base.BaseFragment;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.gallery.R;
import com.zenreren.ai.test.gallery.dao.PublicVariable;
import com.zenreren.ai.test.gallery.view.cropimage.CropImageView;

/**
 * 单张图片展示
 */
public class PagerFragment extends BaseFragment {
    private CropImageView mIv;
    /**
     * Glide请求配置
     */
    private RequestOptions mRequestOptions;
    private int mPosition;

    @Override
    protected void initData() {
        // 获取position
        Bundle bundle = getArguments();
        // A missing position reads as -1; mWillContinue is then set false and the request options
        // are left unset.
        mPosition = bundle.getInt("position", -1);
        if (mPosition == -1) {
            mWillContinue = false;
            return;
        }
        // 透明占位图，按屏幕宽度加载
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        int override = ScreenSizeUtil.getScreenWidth(getContext().getApplicationContext());
        // Glide's single-value override sets both target width and height to the screen width;
        // failures show the default gallery icon.
        mRequestOptions = RequestOptions.placeholderOf(colorDrawable)
                .error(R.mipmap.ai_gallery_ic_image_default)
                .override(override);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_gallery_activity_pager_item;
    }

    @Override
    protected void findView() {
        mIv = (CropImageView) findViewById(R.id.iv);
    }

    @Override
    protected void initView() {
        // 设置缩放方式及最大缩放倍数，隐藏裁剪线
        mIv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        mIv.enable();
        mIv.setShowImageRectLine(false);
        mIv.setCanShowTouchLine(false);
        mIv.setMaxScale(7);
        String path = "file://" + PublicVariable.sData.get(mPosition).getPath();
        // Loading via the application context ties the request to the application's lifecycle
        // rather than this fragment's.
        Glide.with(getContext().getApplicationContext()).setDefaultRequestOptions(mRequestOptions)
                .asBitmap()
                .load(path)
                .into(mIv);
    }

    @Override
    protected void setListener() {
    }

    @Override
    public void onClick(View v) {
    }
}
