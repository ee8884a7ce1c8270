/*
 * Shows the answer images under review in a grid, loading each URL with Glide at one column's
 * width. It has no add or remove logic, and the list given at construction is read directly on
 * every bind.
 */
package com.zenreren.ai.test.question.bank.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.question.bank.R;

import java.util.ArrayList;

/**
 * 阅卷时显示的作答图片
 */
public class ImageScoreAdapter extends RecyclerView.Adapter<ImageScoreAdapter.ViewHolder> {

    private ArrayList<String> mDataList;
    private RequestOptions mRequestOptions;

    public ImageScoreAdapter(Context context, ArrayList<String> list, int spanCount) {
        // Kept by reference, and getData hands out this same list, so callers that change it must
        // notify the adapter themselves.
        this.mDataList = list;
        // 按每列的宽度解码图片
        int size = ScreenSizeUtil.getScreenWidth(context.getApplicationContext()) / Math.max(spanCount, 1);
        mRequestOptions = RequestOptions.placeholderOf(R.drawable.ai_question_ic_image_default)
                .error(R.drawable.ai_question_ic_image_default)
                .override(size);
    }

    public ArrayList<String> getData() {
        return mDataList;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_question_layout_score_image_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // 先恢复默认图，避免复用的条目在加载期间显示上一张图片
        holder.iv.setImageResource(R.drawable.ai_question_ic_image_default);
        String url = mDataList.get(position);
        // The application context ties the request to the app rather than the screen, and the
        // shared options supply the placeholder, error image and size.
        Glide.with(holder.itemView.getContext().getApplicationContext())
                .setDefaultRequestOptions(mRequestOptions)
                .asBitmap()
                .load(url)
                .into(holder.iv);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;

        public ViewHolder(View itemView) {
            super(itemView);
            iv = (ImageView) itemView.findViewById(R.id.iv);
        }
    }
}
