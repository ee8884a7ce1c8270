/*
 * Feeds a RecyclerView either with reminder rows or, in an empty or failed state, with a single
 * loader row. refreshData and setNull both replace the backing list and redraw everything; setNull
 * also stores one placeholder element, so exactly one row exists and every position reports view
 * type -1. Each bound row stores its position as a tag on its clickable views, and onClick reads
 * that tag back to tell the registered listener which row was tapped or asked to be deleted. A
 * delete request only tells the listener and closes the swipe menu through a payload; the row
 * itself disappears only when delete() is called.
 */
package com.zenreren.ai.test.remind.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.view.SwipeMenuLayout;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.remind.R;
import com.zenreren.ai.test.remind.bean.RemindStruct;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息提醒Adapter
 */
public class RemindAdapter extends RecyclerView.Adapter<RemindAdapter.ViewHolder> implements View.OnClickListener {

    // 小旗子背景，按位置循环使用
    private static final int[] RES = {
            R.mipmap.ai_remind_ic_flag_1,
            R.mipmap.ai_remind_ic_flag_2,
            R.mipmap.ai_remind_ic_flag_3,
    };

    /**
     * Holds either the reminders passed to refreshData or, after setNull, one empty RemindStruct
     * placeholder; item count, binding and getItem all read it.
     */
    private ArrayList<RemindStruct> mDataList = new ArrayList<>();
    /**
     * True from setNull until the next refreshData; while set, getItemViewType returns -1 for
     * every position.
     */
    private boolean mIsNull;
    /**
     * Read only while mIsNull is true, where it picks the loader's fail view over its no-data
     * view.
     */
    private boolean mIsFail;
    /**
     * onClick calls this without a null check, so a listener must be set before any row can be
     * clicked.
     */
    private OnItemClickListener mListener;

    /**
     * Item点击事件接口
     */
    public interface OnItemClickListener {

        /**
         * Item的点击事件
         *
         * @param position 位置
         */
        void onItemClick(int position);

        /**
         * 删除Item事件
         *
         * @param position 位置
         */
        void onItemDelete(int position);
    }

    /**
     * 设置回调监听器
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public RemindAdapter() {
        mDataList.trimToSize();
    }

    /**
     * 刷新
     *
     * @param dataList 数据集合
     */
    public void refreshData(ArrayList<RemindStruct> dataList) {
        // Leaving the null state first makes the rebind below use the item layout; an empty
        // dataList yields zero rows rather than the loader row.
        this.mIsNull = false;
        this.mDataList.clear();
        // addAll copies the element references, so later changes to the caller's list do not
        // change what is shown; dataList must not be null.
        this.mDataList.addAll(dataList);
        this.mDataList.trimToSize();
        notifyDataSetChanged();
    }

    /**
     * 获取指定位置的数据
     * @param position 位置
     */
    public RemindStruct getItem(int position) {
        // In the null state, position 0 returns the all-null placeholder; any index outside 0 to
        // size-1 throws IndexOutOfBoundsException.
        return mDataList.get(position);
    }

    /**
     * 设置为NULL状态
     *
     * @param isFail 是否加载失败
     */
    public void setNull(boolean isFail) {
        this.mIsNull = true;
        this.mIsFail = isFail;
        this.mDataList.clear();
        // The placeholder only makes getItemCount return 1, so one loader row is created; the
        // loader branch of binding never reads its fields.
        this.mDataList.add(new RemindStruct());
        this.mDataList.trimToSize();
        notifyDataSetChanged();
    }

    /**
     * 删除某项Item
     *
     * @param position 位置
     */
    public void delete(int position) {
        // position must be a current index, otherwise remove throws IndexOutOfBoundsException.
        mDataList.remove(position);
        notifyItemRemoved(position);
        // The following rows shift down by one, but their tags, flag backgrounds and last-row
        // margin were bound with their old positions, so they are rebound; for example, deleting
        // position 1 of 5 leaves 4 rows and rebinds positions 1 to 3 (count 4 - 1 = 3).
        notifyItemRangeChanged(position, mDataList.size() - position);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // All positions share one type, so the list is either entirely loader rows or entirely
        // reminder rows.
        return mIsNull ? -1 : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type -1 inflates the shared loader layout; any ViewHolder field whose id that layout
        // lacks is left null by findViewById.
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_base_layout_load, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_remind_activity_item, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind; any payload, such as the 0x01 sent by onClick
        // after a delete request, only closes the swipe menu and leaves the row's text and tags as
        // they were.
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            holder.sml.smoothClose();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == -1) {
            View itemView = holder.itemView;
            // The row's context is cast to Activity, so the RecyclerView must be shown with an
            // Activity context; the refresh view and the no-data button are turned off.
            Loader loader = new Loader.Builder().setHasRefreshView(false)
                    .setHasButtonOnNoData(false)
                    .setCanRefreshOnFail(false)
                    .setStateNoData("暂无提醒消息")
                    .build((Activity) itemView.getContext(), itemView);
            if (mIsFail) {
                loader.setFail();
            } else {
                loader.setNoData();
            }
            itemView.setBackground(null);
        } else {
            // Only the row bound at the last position gets an extra 10 dp bottom margin, converted
            // with Constant.DP.
            if (position == mDataList.size() - 1) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                layoutParams.bottomMargin = (int) (Constant.DP * 10);
                holder.itemView.setLayoutParams(layoutParams);
            }
            holder.layout_item.setOnClickListener(this);
            // The tag records the bound position for onClick; it goes stale when rows move, which
            // is why delete() rebinds the following range.
            holder.layout_item.setTag(position);
            holder.tv_delete.setOnClickListener(this);
            holder.tv_delete.setTag(position);

            RemindStruct struct = mDataList.get(position);
            holder.tv_msg.setText(struct.getMsgContent());
            holder.tv_time.setText(struct.getRemindDate());
            String flag = struct.getMsgGroupName() == null ? "" : struct.getMsgGroupName();
            // The group name is cut to 4 characters and split after the second, so the flag shows
            // two lines; for example, "ABCDEF" becomes "AB\nCD". A null name shows an empty flag.
            if (flag.length() > 4) {
                flag = flag.substring(0, 4);
            }
            if (flag.length() > 2) {
                StringBuilder builder = new StringBuilder(flag);
                builder.insert(2, "\n");
                flag = builder.toString();
            }
            holder.tv_flag.setText(flag);
            // Flag backgrounds cycle through the three images; for example, position 4 gives 4 % 3
            // = 1, the second flag.
            holder.tv_flag.setBackgroundResource(RES[position % RES.length]);
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Only layout_item and tv_delete carry a tag, set as an Integer in onBindViewHolder and
        // unboxed here.
        int position = (int) view.getTag();
        if (i == R.id.layout_item) {//用户选择
            mListener.onItemClick(position);
        } else if (i == R.id.tv_delete) {//删除
            mListener.onItemDelete(position);
            // The row is not removed here; this payload makes onBindViewHolder close the swipe
            // menu, and removal happens only when delete() is called.
            notifyItemChanged(position, 0x01);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        SwipeMenuLayout sml;
        View layout_item;
        TextView tv_flag;        // 小旗子
        TextView tv_msg;         // 消息
        TextView tv_time;        // 时间
        TextView tv_delete;      // 删除按钮

        public ViewHolder(@NonNull View view) {
            super(view);
            // sml stays null unless the inflated root view is a SwipeMenuLayout.
            if (view instanceof SwipeMenuLayout) {
                sml = (SwipeMenuLayout) view;
            }
            layout_item = view.findViewById(R.id.layout_item);
            tv_flag = view.findViewById(R.id.tv_flag);
            tv_msg = view.findViewById(R.id.tv_msg);
            tv_time = view.findViewById(R.id.tv_time);
            tv_delete = view.findViewById(R.id.tv_delete);
        }
    }
}
