/*
 * Scans the device's external image store on whatever thread runs it, groups the images into lists
 * by each Image's key, and publishes the result through PublicVariable's static fields. readImage
 * does the query and grouping; run then takes the first image of each group as that group's cover,
 * stores both structures, and posts the callback to the UI thread so it fires only after
 * PublicVariable is filled. setCallback must be called before run, since the callback is invoked
 * without a check.
 */
package com.zenreren.ai.test.gallery.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.net.OnSucceedCallback;
import com.zenreren.ai.test.gallery.bean.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 读取图片任务
 */
public class ImageReadTask implements Runnable {
    private Context mContext;
    private String[] mImageTypeFilter;
    private OnSucceedCallback<Void> mCallback;
    public ImageReadTask(Context context, String[] imageTypeFilter) {
        this.mContext = context;
        this.mImageTypeFilter = imageTypeFilter;
    }

    public void setCallback(OnSucceedCallback<Void> callback) {
        this.mCallback = callback;
    }

    @Override
    public void run() {
        Map<String, ArrayList<Image>> images = readImage();
        ArrayList<Image> dirData = new ArrayList<>();

        // A list is only created together with its first entry, so get(0) never fails; with the
        // newest-first query that entry is the group's image with the highest _ID.
        for (String key : images.keySet()) {
            dirData.add(images.get(key).get(0));
        }
        // This reverses the HashMap's iteration order; no other sorting is applied to the covers.
        Collections.reverse(dirData);
        PublicVariable.sImages = images;
        PublicVariable.sDirData = dirData;
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both arguments are null because the result is delivered through PublicVariable,
                // not through the callback.
                mCallback.onSuccess(null, null);
            }
        });
    }

    private Map<String, ArrayList<Image>> readImage() {
        // 图片所在URI
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = mContext.getContentResolver();
        // 需要的属性
        String[] filetype = new String[]{MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.SIZE};
        // Rows come newest first by _ID, so each group's list is built from newest to oldest.
        Cursor cursor = cr.query(mImageUri, filetype, null, null, MediaStore.Images.Media._ID + " DESC");
        // 图片
        Map<String, ArrayList<Image>> images = new HashMap<>();
        while (cursor.moveToNext()) {
            // 获取每个属性的值
            String dir = cursor.getString(cursor.getColumnIndex(filetype[0]));
            String path = cursor.getString(cursor.getColumnIndex(filetype[1]));
            String name = cursor.getString(cursor.getColumnIndex(filetype[2]));
            String size = cursor.getString(cursor.getColumnIndex(filetype[3]));

            // Rows with any missing column are dropped, as are GIFs with an all-lower or all-upper
            // suffix; a suffix such as .Gif still passes.
            if (dir == null || path == null || name == null || size == null || path.endsWith(".gif") || path.endsWith(".GIF")) {
                continue;
            }
            // 跳过后缀与过滤列表中任一项匹配的图片
            boolean isAnyNeed = false;
            // A null filter list skips this check, so every remaining image is kept.
            if (mImageTypeFilter != null) {
                for (int i = 0; i < mImageTypeFilter.length; i++) {
                    if (path.endsWith(mImageTypeFilter[i])) {
                        isAnyNeed = true;
                        break;
                    }
                }
                if (isAnyNeed) {
                    continue;
                }
            }
            if (name == null) {
                name = path.substring(path.lastIndexOf(File.separator) + 1);
            }
            Image image = new Image();
            image.setDir(dir);
            image.setPath(path);
            image.setName(name);
            image.setSize(size);
            String key = image.getKey();
            if (images.containsKey(key)) {
                images.get(key).add(image);
            } else {
                ArrayList<Image> list = new ArrayList<>();
                list.add(image);
                images.put(key, list);
            }
        }
        cursor.close();
        return images;
    }
}
