package com.zenreren.ai.test.gallery.dao;

/**
 * Gallery结果回调接口
 */
public interface OnGalleryResultCallback {
    /**
     * 返回的图片路径
     */
    void onGalleryResult(String path);
}
