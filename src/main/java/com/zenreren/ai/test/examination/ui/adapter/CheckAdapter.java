/*
 * Shows three fixed device-readiness checks (network, recording and camera) as rows of equal
 * height; each row's icon and result change with its check's state. The host calls setHeight with
 * the available height first, then moves each check through notifyState, and each call rebinds
 * only that row. State 0 is idle, and state 1 shows the tv_doing view and starts the CheckView
 * animation. States 2 and 3 show an ok or an error image.
 */
package com.zenreren.ai.test.examination.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.examination.R;
import com.zenreren.ai.test.examination.view.CheckView;

import java.util.ArrayList;

public class CheckAdapter extends RecyclerView.Adapter<CheckAdapter.ViewHolder> {
    private int mHeight;
    private ArrayList<Item> mDataList = new ArrayList<>();

    /**
     * Rows are created in a fixed order, so notifyState indices 0, 1 and 2 address network,
     * recording and camera.
     */
    public CheckAdapter() {
        Item item = new Item();
        item.name = "网络检查";
        item.icoPrefix = "ai_exam_ready_check_net_";
        item.state = 0;
        mDataList.add(item);

        item = new Item();
        item.name = "录音检查";
        item.icoPrefix = "ai_exam_ready_check_record_";
        item.state = 0;
        mDataList.add(item);

        item = new Item();
        item.name = "摄像头检查";
        item.icoPrefix = "ai_exam_ready_check_camera_";
        item.state = 0;
        mDataList.add(item);

        mDataList.trimToSize();
    }

    /**
     * Each row gets a third of the given height; for example, 900 px gives 300 px rows. It must be
     * called before rows are created, because onCreateViewHolder reads mHeight only at creation,
     * and before any call mHeight is 0.
     */
    public void setHeight(int height) {
        mHeight = (int) (height / 3f);
    }

    /**
     * index must be 0 to 2, or ArrayList.get throws; only that row is rebound.
     */
    public void notifyState(int index, int state) {
        Item item = mDataList.get(index);
        item.state = state;
        notifyItemChanged(index);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Row height comes from setHeight and overrides the layout's own height.
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_exam_activity_ready_item, parent, false);
        ViewGroup.LayoutParams lp = inflate.getLayoutParams();
        lp.height = mHeight;
        inflate.setLayoutParams(lp);
        ViewHolder viewHolder = new ViewHolder(inflate);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Item item = mDataList.get(position);
        holder.tv_check.setText(item.name);
        // Both status views are hidden first, so a rebound row shows only what its current state
        // turns on.
        holder.tv_doing.setVisibility(View.GONE);
        holder.iv_result.setVisibility(View.GONE);
        int id = 0;

        Context context = holder.itemView.getContext();
        // Icon names are the item's prefix plus the state digit, for example the prefix plus "2"
        // for a passed check, and the icon is looked up by name among mipmaps.
        switch (item.state) {
            case 0:
                id = getResource(context, item.icoPrefix + "0");
                holder.check.clearAnimation();
                holder.check.postInvalidate();
                break;
            case 1:
                id = getResource(context, item.icoPrefix + "1");
                holder.tv_doing.setVisibility(View.VISIBLE);
                holder.check.startAnimation();
                break;
            case 2:
                id = getResource(context, item.icoPrefix + "2");
                holder.iv_result.setVisibility(View.VISIBLE);
                holder.iv_result.setImageResource(R.mipmap.ai_exam_ready_check_ok);
                holder.check.clearAnimation();
                holder.check.postInvalidate();
                break;
            case 3:
                id = getResource(context, item.icoPrefix + "3");
                holder.iv_result.setVisibility(View.VISIBLE);
                holder.iv_result.setImageResource(R.mipmap.ai_exam_ready_check_error);
                holder.check.clearAnimation();
                holder.check.postInvalidate();
                break;
        }
        // getIdentifier returns 0 when no resource matches, and a state outside 0 to 3 leaves id
        // at 0; in either case the previous icon stays.
        if (id != 0) {
            holder.iv_state.setImageResource(id);
        }
    }

    /**
     * Resolves a mipmap resource by name within the app's own package and returns 0 when none is
     * found.
     */
    public int getResource(Context context, String src) {
        return context.getResources().getIdentifier(src, "mipmap", context.getPackageName());
    }

    /**
     * state holds 0 to 3 as read by onBindViewHolder; icoPrefix is the name stem for the per-state
     * icons.
     */
    static class Item {
        int    state;
        String name;
        String icoPrefix;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckView check;
        ImageView iv_state;
        TextView tv_check;
        ImageView iv_result;
        View tv_doing;

        public ViewHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.check);
            iv_state = itemView.findViewById(R.id.iv_state);
            tv_check = itemView.findViewById(R.id.tv_check);
            iv_result = itemView.findViewById(R.id.iv_result);
            tv_doing = itemView.findViewById(R.id.tv_doing);
        }
    }
}
