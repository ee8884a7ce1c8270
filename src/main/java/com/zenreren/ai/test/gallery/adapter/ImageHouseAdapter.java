/*
 * Shows one grid cell per image folder from PublicVariable.sDirData: each cell gets the folder
 * name, a picture count read from PublicVariable.sImages under that entry's key, and a cover
 * picture loaded by Glide from the entry's path. Both shared collections are read directly when
 * counting and binding, so they must be filled before the adapter is attached.
 */
package com.zenreren.ai.test.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.gallery.R;
import com.zenreren.ai.test.gallery.bean.Image;
import com.zenreren.ai.test.gallery.dao.PublicVariable;

public class ImageHouseAdapter extends RecyclerView.Adapter<ImageHouseAdapter.ViewHolder> {
    /**
     * Shared by every load and sized once in the constructor, so Glide decodes covers to cell
     * width rather than full resolution.
     */
    private RequestOptions mRequestOptions;

    public ImageHouseAdapter(Context context, int columnNumber) {
        // Cell width in pixels is the screen width split evenly by column count, e.g. 1080 / 4 =
        // 270; a columnNumber of zero throws ArithmeticException.
        int imageSize = ScreenSizeUtil.getScreenWidth(context.getApplicationContext()) / columnNumber;
        mRequestOptions = RequestOptions.placeholderOf(R.mipmap.ai_gallery_ic_image_default)
                .error(R.mipmap.ai_gallery_ic_image_default)
                .override(imageSize);
    }

    @Override
    public int getItemCount() {
        return PublicVariable.sDirData.size();
    }

    @Override
    public ImageHouseAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_gallery_activity_image_item, parent, false);
        return new ImageHouseAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Image image = PublicVariable.sDirData.get(position);
        String key = image.getKey();
        // Label is the folder name followed by its picture count in brackets, e.g. "Camera (12)".
        String dir = image.getDir() + " (" + PublicVariable.sImages.get(key).size() + ")";
        holder.tv.setText(dir);

        String file = "file://" + image.getPath();
        // Resets the recycled cell to the default picture first, so it does not show the previous
        // folder's cover while the new load runs.
        holder.iv.setImageResource(R.mipmap.ai_gallery_ic_image_default);
        Glide.with(holder.itemView.getContext().getApplicationContext())
                .setDefaultRequestOptions(mRequestOptions)
                .asBitmap()
                .load(file)
                .into(holder.iv);

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        TextView tv;

        ViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            tv = itemView.findViewById(R.id.tv);
        }
    }
}
