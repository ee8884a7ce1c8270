/*
 * Manages up to three answer images in a grid, with a trailing add button whenever fewer than
 * three are present. Two caller-owned lists, remote answers and local paths, are edited alongside
 * the item list, so an image has the same index in all three while the add button stays last.
 * checkAddImage restores that button rule after each change. Rows load a local file in preference
 * to the remote URL through Glide, sized to one grid column.
 */
package com.zenreren.ai.test.question.bank.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.question.bank.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片作答：最多 MAX_IMAGE 张图片，未满时末尾附带一个添加按钮（type 为 1）。
 * 构造时传入的作答地址与本地路径集合随增删同步更新。
 */
public class ImageAnswerAdapter extends RecyclerView.Adapter<ImageAnswerAdapter.ViewHolder> {

    private static final int MAX_IMAGE = 3;

    private ArrayList<Image> mImages;
    private ArrayList<String> mImageAnswer;     // 远程地址（作答）
    private ArrayList<String> mImageLocal;      // 本地路径
    private RequestOptions mRequestOptions;

    public ImageAnswerAdapter(Context context, ArrayList<String> imageAnswer,
                              ArrayList<String> imageLocal, int spanCount) {
        mImageAnswer = imageAnswer;
        mImageLocal = imageLocal;
        // 按每列的宽度解码图片
        int size = ScreenSizeUtil.getScreenWidth(context.getApplicationContext()) / Math.max(spanCount, 1);
        mRequestOptions = RequestOptions.placeholderOf(R.drawable.ai_question_ic_image_default)
                .error(R.drawable.ai_question_ic_image_default)
                .override(size);

        mImages = new ArrayList<>(MAX_IMAGE);
        int count = imageAnswer == null ? 0 : imageAnswer.size();
        // Only the first MAX_IMAGE answers become items. A missing local path leaves localUrl
        // null, so that image loads from its remote address.
        for (int i = 0; i < count && i < MAX_IMAGE; i++) {
            Image image = new Image();
            image.setRemoteUrl(imageAnswer.get(i));
            if (imageLocal != null && i < imageLocal.size()) {
                image.setLocalUrl(imageLocal.get(i));
            }
            mImages.add(image);
        }
        checkAddImage();
    }

    /**
     * 未满时保证末尾有添加按钮，满了则去掉
     */
    private void checkAddImage() {
        int last = mImages.size() - 1;
        // The add button can only ever be the last item, so checking the last entry is enough.
        boolean hasAdd = last >= 0 && mImages.get(last).getType() == 1;
        int imageCount = hasAdd ? last : mImages.size();
        // Example: two images and no button get a button appended; three images plus a button lose
        // it.
        if (imageCount < MAX_IMAGE && !hasAdd) {
            Image add = new Image();
            add.type = 1;
            mImages.add(add);
        } else if (imageCount >= MAX_IMAGE && hasAdd) {
            mImages.remove(last);
        }
    }

    public Image getItem(int position) {
        return mImages.get(position);
    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    /**
     * 添加图片，超出的部分忽略
     */
    public void addImage(List<Image> images) {
        for (Image image : images) {
            int last = mImages.size() - 1;
            // New images go in front of the add button so it stays last.
            if (last >= 0 && mImages.get(last).getType() == 1) {
                mImages.add(last, image);
            } else if (mImages.size() < MAX_IMAGE) {
                mImages.add(image);
            } else {
                // A full list has no add button, so the remaining images are dropped.
                break;
            }
            // Both lists get the image's addresses even when they are null, keeping their indexes
            // aligned with mImages.
            if (mImageAnswer != null) {
                mImageAnswer.add(image.getRemoteUrl());
            }
            if (mImageLocal != null) {
                mImageLocal.add(image.getLocalUrl());
            }
            // Runs after every insert. Example: with two images, adding two more inserts the
            // first, checkAddImage removes the button, and the second then reaches the break.
            checkAddImage();
        }
        notifyDataSetChanged();
    }

    /**
     * 删除第 position 张图片
     */
    public void remove(int position) {
        // Positions outside the list and the add button itself are ignored.
        if (position < 0 || position >= mImages.size() || mImages.get(position).getType() == 1) {
            return;
        }
        // The same position is removed from both lists, which relies on them being in the same
        // order as the images.
        mImages.remove(position);
        if (mImageAnswer != null && position < mImageAnswer.size()) {
            mImageAnswer.remove(position);
        }
        if (mImageLocal != null && position < mImageLocal.size()) {
            mImageLocal.remove(position);
        }
        checkAddImage();
        notifyDataSetChanged();
    }

    /**
     * 删除全部图片
     */
    public void removeAll() {
        // After clearing, checkAddImage puts back a lone add button, so the grid still offers
        // adding.
        mImages.clear();
        if (mImageAnswer != null) {
            mImageAnswer.clear();
        }
        if (mImageLocal != null) {
            mImageLocal.clear();
        }
        checkAddImage();
        notifyDataSetChanged();
    }

    /**
     * @param isLocal true 本地路径（没有本地路径时用远程地址），false 远程地址
     * @return 图片地址集合（不含添加按钮）
     */
    public ArrayList<String> getImageAnswerList(boolean isLocal) {
        ArrayList<String> list = new ArrayList<>(mImages.size());
        for (Image image : mImages) {
            if (image.getType() == 1) {
                continue;
            }
            // Example: with isLocal true, an image that has only a remote URL still contributes
            // that URL, so the result has one entry per image.
            if (isLocal && !TextUtils.isEmpty(image.getLocalUrl())) {
                list.add(image.getLocalUrl());
            } else {
                list.add(image.getRemoteUrl());
            }
        }
        return list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ai_question_layout_answer_image_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Image image = mImages.get(position);
        if (image.getType() == 1) {
            holder.iv_remove.setVisibility(View.GONE);
            // Cancels any load left on a reused holder, which could otherwise finish later and
            // cover the add icon.
            Glide.with(holder.itemView.getContext().getApplicationContext()).clear(holder.iv);
            holder.iv.setImageResource(R.drawable.ai_question_ic_image_add);
        } else {
            holder.iv_remove.setVisibility(View.VISIBLE);
            // The placeholder is set first so a reused row does not show the previous picture
            // while loading.
            holder.iv.setImageResource(R.drawable.ai_question_ic_image_default);
            String url = TextUtils.isEmpty(image.getLocalUrl()) ? image.getRemoteUrl() : image.getLocalUrl();
            Glide.with(holder.itemView.getContext().getApplicationContext())
                    .setDefaultRequestOptions(mRequestOptions)
                    .asBitmap()
                    .load(url)
                    .into(holder.iv);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;               // 图片
        public ImageView iv_remove; // 右上角的删除

        ViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            iv_remove = itemView.findViewById(R.id.iv_remove);
        }
    }

    /**
     * 一张作答图片，type 为 1 时是添加按钮
     */
    public static class Image {
        /**
         * 0 means a picture. Only checkAddImage sets 1, writing the field directly because it has
         * no setter.
         */
        private int type;
        private String localUrl;
        private String remoteUrl;

        public int getType() {
            return type;
        }

        public String getLocalUrl() {
            return localUrl;
        }

        public void setLocalUrl(String localUrl) {
            this.localUrl = localUrl;
        }

        public String getRemoteUrl() {
            return remoteUrl;
        }

        public void setRemoteUrl(String remoteUrl) {
            this.remoteUrl = remoteUrl;
        }
    }
}
