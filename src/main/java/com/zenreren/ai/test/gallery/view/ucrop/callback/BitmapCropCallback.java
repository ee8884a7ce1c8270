package com.zenreren.ai.test.gallery.view.ucrop.callback;

import android.net.Uri;

/**
 * 剪切结果回调，在主线程调用
 */
public interface BitmapCropCallback {

    /**
     * 剪切完成
     *
     * @param resultUri   剪切结果的保存地址
     * @param offsetX     剪切区域在图片中的左边距
     * @param offsetY     剪切区域在图片中的上边距
     * @param imageWidth  剪切结果的宽
     * @param imageHeight 剪切结果的高
     */
    void onBitmapCropped(Uri resultUri, int offsetX, int offsetY, int imageWidth, int imageHeight);

    /**
     * 剪切失败
     */
    void onCropFailure(Throwable t);
}
