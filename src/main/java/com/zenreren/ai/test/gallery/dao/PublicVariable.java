/*
 * Holds the gallery's shared state as static fields: the grouped image map and group covers filled
 * by the image-reading task, the currently shown list with its parallel selection flags and count,
 * limits, and callbacks. The grid column count is computed from screen size, and two reset methods
 * clear the list-level and gallery-level state separately.
 */
package com.zenreren.ai.test.gallery.dao;

import android.content.Context;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.gallery.bean.Image;

import java.util.ArrayList;
import java.util.Map;

/**
 * 本地相册所共享的数据
 */
public class PublicVariable {
    /**
     * 完成页请求码
     */
    public static final int FINISH_CODE = 20204;
    /**
     * 小图的最大宽度
     */
    private static final int IMAGE_SIZE_MAX = 240;
    /**
     * 一行显示的列数量
     */
    private static final int SPAN_COUNT = 3;
    /**
     * 间隔
     */
    public static final int SPAN_SPACE = (int) (Constant.DP * 2.0F);

    /**
     * 图片集合，按分组区分的数据
     */
    public static Map<String, ArrayList<Image>> sImages;

    /**
     * 各分组的第一张图片数据
     */
    public static ArrayList<Image> sDirData;
    /**
     * 当前显示的图片列表
     */
    public static ArrayList<Image> sData;
    /**
     * 选中的标志
     */
    public static ArrayList<Boolean> sSelect;

    /**
     * 选中的数量
     */
    public static int sSelectCount;

    /**
     * 最大张数
     */
    public static int sMaxImageNumber = 1;

    /**
     * 选择图片的回调
     */
    public static OnImageSelectedCallback sCallback;

    /**
     * 状态变更监听
     */
    public static OnStateChangeListener sListener;

    /**
     * 获取列数量，根据是否平板来确定默认数量
     */
    public static int getSpanCount(Context context) {
        // Phones keep 3 columns; on a pad a width of 1200 gives 1200/3 = 400 > 240, so 1200/240 =
        // 5 columns, while a width of 600 gives 200 and stays at 3.
        int spanCount = SPAN_COUNT;
        if (Util.isPad(context.getApplicationContext())) {
            int screenWidth = ScreenSizeUtil.getScreenWidth(context.getApplicationContext());
            if (screenWidth / SPAN_COUNT > IMAGE_SIZE_MAX) {
                spanCount = screenWidth / IMAGE_SIZE_MAX;
            }
        }
        return spanCount;
    }

    /**
     * 回收sData，sSelect及相关的变量
     */
    public static void recycleList() {
        // Clearing before nulling also empties the list for any other holder of the same
        // reference.
        sData.clear();
        sData = null;
        sSelect.clear();
        sSelect = null;
        sSelectCount = 0;
    }

    /**
     * 回收图片集合、文件夹数据及回调
     */
    public static void recycle() {
        sImages.clear();
        sImages = null;
        sDirData.clear();
        sDirData = null;
        sCallback = null;
    }
}
