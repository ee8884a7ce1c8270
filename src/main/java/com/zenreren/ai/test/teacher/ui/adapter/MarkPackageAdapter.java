/*
 * Shows a list of marking packages, each row with a numbered package name, its kind name and a
 * coloured marking state. refreshData replaces the whole list and redraws it. onBindViewHolder
 * maps states 0, 1 and 2 to a label, a colour and the visibility of two trailing views.
 */
package com.zenreren.ai.test.teacher.ui.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.mark.PackageInfo;

import java.util.ArrayList;

public class MarkPackageAdapter extends RecyclerView.Adapter<MarkPackageAdapter.ViewHolder> {

    private ArrayList<PackageInfo> mDataList;

    public MarkPackageAdapter() {
        mDataList = new ArrayList<>();
        mDataList.trimToSize();
    }

    /**
     * Copies the argument's items into the adapter's own list, so later changes to the argument
     * list do not affect it; the argument must not be null.
     */
    public void refreshData(ArrayList<PackageInfo> list) {
        mDataList.clear();
        mDataList.addAll(list);
        mDataList.trimToSize();
        notifyDataSetChanged();
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    public PackageInfo getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_teacher_activity_mark_package_item, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Indexed by mark state: grey for 0, orange for 1, green for 2.
     */
    private static final int[] COLOR = new int[]{
            Color.parseColor("#666666"), Color.parseColor("#ff9900"), Color.parseColor("#339900")
    };

    @Override
    public void onBindViewHolder(@NonNull ViewHolder vh, int position) {
        PackageInfo info = mDataList.get(position);
        int packageId = info.getPackageId();
        // Ids below 10 get a leading zero. Id 7 with kind name K gives "阅卷包07 K", and id 12 gives
        // "阅卷包12 K".
        String name = new StringBuilder("阅卷包")
                .append(packageId < 10 ? "0" + packageId : packageId)
                .toString() + " " + info.getKindName();
        vh.tv_name.setText(name);
        int state = info.getMarkState();
        // Both views are made visible first because holders are recycled, and a row bound earlier
        // with state 2 may have hidden them.
        vh.tv_py.setVisibility(View.VISIBLE);
        vh.iv_arrow.setVisibility(View.VISIBLE);
        if (state == 0) {
            vh.tv_state.setTextColor(COLOR[0]);
            vh.tv_state.setText("未评阅");
        } else if (state == 1) {
            vh.tv_state.setTextColor(COLOR[1]);
            // Progress is rounded to the nearest whole percent. For example, 37.5 becomes 38 and
            // the row shows "评阅中 38%".
            int number = (int) Math.round(info.getMarkProgress());
            vh.tv_state.setText("评阅中 " + number + "%");
        } else if (state == 2) {
            vh.tv_state.setTextColor(COLOR[2]);
            vh.tv_state.setText("已评阅");
            // Finished packages hide the two trailing views but keep their space, since INVISIBLE
            // is used rather than GONE.
            vh.tv_py.setVisibility(View.INVISIBLE);
            vh.iv_arrow.setVisibility(View.INVISIBLE);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        TextView tv_state;
        TextView tv_py;
        ImageView iv_arrow;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_state = itemView.findViewById(R.id.tv_state);
            tv_py = itemView.findViewById(R.id.tv_py);
            iv_arrow = itemView.findViewById(R.id.iv_arrow);
        }
    }

}
