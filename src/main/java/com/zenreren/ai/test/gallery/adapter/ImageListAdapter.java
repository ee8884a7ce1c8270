/*
 * Shows every picture in PublicVariable.sData as a grid cell with a selection radio, and keeps the
 * selection in shared state. PublicVariable.sSelect holds one flag per position and sSelectCount
 * holds how many are set. A click on a cell's select button flips the flag, adjusts the count and
 * icon in place, and reports the new title through PublicVariable.sListener. sSelect must be at
 * least as long as sData, because every bound position is looked up in it.
 */
package com.zenreren.ai.test.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.gallery.R;
import com.zenreren.ai.test.gallery.dao.PublicVariable;

import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> implements View.OnClickListener {
    private RequestOptions mRequestOptions;

    public ImageListAdapter(Context context, int columnNumber) {
        // Thumbnail size is the screen width divided by the column count, e.g. 1080 / 3 = 360
        // pixels.
        int imageSize = ScreenSizeUtil.getScreenWidth(context.getApplicationContext()) / columnNumber;
        mRequestOptions = RequestOptions.placeholderOf(R.mipmap.ai_gallery_ic_image_default)
                .error(R.mipmap.ai_gallery_ic_image_default)
                .override(imageSize);
    }

    @Override
    public int getItemCount() {
        return PublicVariable.sData.size();
    }

    @Override
    public ImageListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_gallery_activity_image_item, parent, false);
        return new ImageListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list asks for a full bind; any payload only redraws the radio icon, so
        // the thumbnail is not reloaded.
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (PublicVariable.sSelect.get(position)) {
                holder.radioIv.setImageResource(R.drawable.ai_gallery_ic_radio_checked);
            } else {
                holder.radioIv.setImageResource(R.drawable.ai_gallery_ic_radio_check);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String path = PublicVariable.sData.get(position).getPath();
        String file = "file://" + path;
        // Default picture first, so a recycled cell does not briefly show the previous thumbnail.
        holder.iv.setImageResource(R.mipmap.ai_gallery_ic_image_default);
        Glide.with(holder.itemView.getContext().getApplicationContext())
                .setDefaultRequestOptions(mRequestOptions)
                .asBitmap()
                .load(file)
                .into(holder.iv);


        if (PublicVariable.sSelect.get(position)) {
            holder.radioIv.setImageResource(R.drawable.ai_gallery_ic_radio_checked);
        } else {
            holder.radioIv.setImageResource(R.drawable.ai_gallery_ic_radio_check);
        }

        // The position travels on the button's tag, letting this single adapter-wide listener tell
        // which item was clicked.
        holder.selectBtn.setTag(position);
        holder.selectBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        // Looked up from the clicked view, so only a radio icon inside the select button's own
        // view tree is found.
        ImageView imageView = v.findViewById(R.id.radioIv);
        /* 切换选中状态 */
        if (PublicVariable.sSelect.get(position)) {
            PublicVariable.sSelect.set(position, false);
            PublicVariable.sSelectCount--;
            imageView.setImageResource(R.drawable.ai_gallery_ic_radio_check);
        } else {
            // A non-positive sMaxImageNumber means no limit; with a limit of 9 and 9 already
            // picked, a further pick shows a warning and returns before any state or title
            // changes.
            if (PublicVariable.sMaxImageNumber > 0 && PublicVariable.sSelectCount >= PublicVariable.sMaxImageNumber) {
                ToastUtil.warning("最多选" + PublicVariable.sMaxImageNumber + "张图片哦~");
                return;
            }
            PublicVariable.sSelect.set(position, true);
            PublicVariable.sSelectCount++;
            imageView.setImageResource(R.drawable.ai_gallery_ic_radio_checked);
        }

        // The title shows count over limit, e.g. "完成(3/9)", and falls back to "选择" once nothing is
        // selected; the first argument is always -1.
        if (PublicVariable.sSelectCount > 0) {
            PublicVariable.sListener.onStateChange(-1, "完成(" + PublicVariable.sSelectCount + "/" + PublicVariable.sMaxImageNumber + ")");
        } else {
            PublicVariable.sListener.onStateChange(-1, "选择");
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv, radioIv;
        public View selectBtn;

        ViewHolder(View itemView) {
            super(itemView);
            iv = itemView.findViewById(R.id.iv);
            radioIv = itemView.findViewById(R.id.radioIv);
            selectBtn = itemView.findViewById(R.id.selectBtn);
            // The cell shares the folder grid's layout, so this holder shows the select button and
            // hides the folder label.
            selectBtn.setVisibility(View.VISIBLE);

            View viewById = itemView.findViewById(R.id.tv);
            viewById.setVisibility(View.GONE);
        }
    }

}
