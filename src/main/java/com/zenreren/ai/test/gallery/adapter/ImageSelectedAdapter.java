/*
 * Shows the selected pictures as a strip of thumbnails and highlights the one matching the picture
 * currently previewed. The constructor copies the path of every flagged entry in
 * PublicVariable.sSelect, in sData order, into its own list. After that the list changes only
 * through notifyData, while notifyPosition moves the highlight and redraws just the affected cells
 * through a payload. getOriginalIndex maps a strip index back to a position in sData.
 */
package com.zenreren.ai.test.gallery.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.gallery.R;
import com.zenreren.ai.test.gallery.dao.PublicVariable;

import java.util.ArrayList;
import java.util.List;

public class ImageSelectedAdapter extends RecyclerView.Adapter<ImageSelectedAdapter.ViewHolder> {
    /**
     * Strip index of the highlighted thumbnail, or -1 when the current picture is not in the
     * strip.
     */
    private int mPosition = -1;
    private RequestOptions mRequestOptions;
    private ArrayList<String> mDataList;

    public ImageSelectedAdapter(int position) {
        /* 设置默认的参数及大小 */
        int imageSize = (int) (80 * Constant.DP);
        mRequestOptions = RequestOptions.placeholderOf(R.mipmap.ai_gallery_ic_image_default)
                .error(R.mipmap.ai_gallery_ic_image_default)
                .override(imageSize);


        // position indexes PublicVariable.sData and must be in range; its path decides which
        // selected thumbnail starts highlighted.
        String currentPath = PublicVariable.sData.get(position).getPath();

        mDataList = new ArrayList<>();
        int select = -1;
        for (int i = 0; i < PublicVariable.sSelect.size(); i++) {
            if (PublicVariable.sSelect.get(i)) {
                String curPath = PublicVariable.sData.get(i).getPath();
                mDataList.add(curPath);
                if (TextUtils.equals(currentPath, curPath)) {
                    // Example: flags set at sData positions 2, 5 and 7 give a three-item strip; if
                    // the current picture is position 5, select becomes 1.
                    select = mDataList.size() - 1;
                }
            }
        }
        mDataList.trimToSize();

        mPosition = select;
    }

    /**
     * Moves the highlight to currentPath and returns its strip index, or -1 if it is not in the
     * strip. With strip [a, b, c] highlighting a, passing c sets mPosition to 2 and refreshes
     * cells 2 and 0; passing a path outside the strip clears the highlight, refreshes cell 0 and
     * returns -1.
     */
    public int notifyPosition(String currentPath) {
        int curPosition = mDataList.indexOf(currentPath);

        int oldPosition = mPosition;

        /* 当前路径在已选列表中 */
        if (curPosition >= 0) {
            mPosition = curPosition;
            if (oldPosition != curPosition) {
                // Payload 0 routes to the partial bind, so only the view_fg visibility is toggled
                // and the image is not reloaded.
                notifyItemChanged(curPosition, 0);
            }
        }
        /* 刷新之前高亮的项 */
        if (oldPosition >= 0) {
            if (curPosition < 0) {
                mPosition = -1;
                notifyItemChanged(oldPosition, 0);
            } else if (oldPosition != curPosition) {
                notifyItemChanged(oldPosition, 0);
            }
        }
        return curPosition;
    }

    /**
     * status is the picture's selection state before the toggle: true removes the path and clears
     * the highlight, false appends it and highlights the new last cell; the whole strip is then
     * rebound.
     */
    public void notifyData(String path, boolean status) {
        /* 如果值被选中, 则删除数据 */
        if (status) {
            mDataList.remove(path);
            mPosition = -1;
        } else {
            mDataList.add(path);
            mPosition = mDataList.size() - 1;
        }
        mDataList.trimToSize();

        notifyDataSetChanged();
    }

    /**
     * Scans all of sData and keeps the last position whose path matches; without a match the
     * result stays 0.
     */
    public int getOriginalIndex(int selectIndex) {
        String selectPath = mDataList.get(selectIndex);

        int index = 0;
        for (int i = 0; i < PublicVariable.sData.size(); i++) {
            if (TextUtils.equals(selectPath, PublicVariable.sData.get(i).getPath())) {
                index = i;
            }
        }

        return index;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public ImageSelectedAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_gallery_activity_pager_selected_item, parent, false);
        return new ImageSelectedAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads mean a full bind with an image reload; any payload only shows or hides
        // view_fg.
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (mPosition == position) {
                holder.view_fg.setVisibility(View.VISIBLE);
            } else {
                holder.view_fg.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String path = mDataList.get(position);
        String file = "file://" + path;
        // Default picture first, so a recycled cell does not briefly show the previous thumbnail.
        holder.iv.setImageResource(R.mipmap.ai_gallery_ic_image_default);
        Glide.with(holder.itemView.getContext().getApplicationContext())
                .setDefaultRequestOptions(mRequestOptions)
                .asBitmap()
                .load(file)
                .into(holder.iv);

        if (mPosition == position) {
            holder.view_fg.setVisibility(View.VISIBLE);
        } else {
            holder.view_fg.setVisibility(View.GONE);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;
        View view_fg;

        ViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            view_fg = itemView.findViewById(R.id.view_fg);
        }
    }

}
