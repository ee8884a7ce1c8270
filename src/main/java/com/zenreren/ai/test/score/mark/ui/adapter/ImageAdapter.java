/*
 * Binds a list of image URLs to thumbnail cells loaded through Glide, and serves as the grid
 * inside an image row of the marking list. The constructor builds one set of request options from
 * the screen width, and every bind uses it. Each bind also resets the cell to the default image
 * before starting a load, so a recycled cell does not show the previous row's picture while
 * loading.
 */
package com.zenreren.ai.test.score.mark.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.score.mark.R;

import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    /**
     * Column count that the marking list gives the GridLayoutManager for the image grid, so a grid
     * row holds up to three thumbnails.
     */
    public static final int MAX_IMAGE = 3;

    private ArrayList<String> mDataList;
    private RequestOptions mRequestOptions;

    public ImageAdapter(Context context, ArrayList<String> list) {
        this.mDataList = list;
        // The target size is one fifth of the screen width in pixels, and override(size) asks for
        // a square of that size. On a 1080-pixel-wide screen this is 216 by 216.
        int size = ScreenSizeUtil.getScreenWidth(context.getApplicationContext()) / 5;
        mRequestOptions = RequestOptions.placeholderOf(R.mipmap.ai_gallery_ic_image_default)
                .error(R.mipmap.ai_gallery_ic_image_default)
                .override(size);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_score_mark_layout_answer_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Clear the recycled view first so an old bitmap is not visible until Glide shows the
        // placeholder or the new image.
        holder.iv.setImageResource(R.mipmap.ai_gallery_ic_image_default);
        String url = mDataList.get(position);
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
