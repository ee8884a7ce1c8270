package com.zenreren.ai.test.gallery.dao;

import java.util.ArrayList;

/**
 * 选择图片的回调
 */
public interface OnImageSelectedCallback {
    /**
     * 选择后的图片集合
     */
    void onImageSelected(ArrayList<String> paths);
}
