/*
 * Renders an exam catalog as a vertical list. Each row has an optional heading and a grid of
 * numbered question cells. Each CatalogItem becomes one row, and its CatalogSmallItems fill a
 * GridLayout row by row, styled by answer state. An indicator marks the cell that matches the
 * current index, small index and point index. Cell views are pooled in one list shared by all
 * rows: binding a row moves its old cells into the pool, then takes cells back out before
 * inflating any new ones. A cell click goes through the adapter to an OnCatalogClickListener with
 * that cell's three indices.
 */
package com.zenreren.ai.test.examination.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.examination.R;
import com.zenreren.ai.test.examination.bean.CatalogItem;
import com.zenreren.ai.test.examination.bean.CatalogItem.CatalogSmallItem;

import java.util.ArrayList;

public class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.ViewHolder> implements View.OnClickListener{
    private LayoutInflater mInflater;
    private int mScreenWidth;
    private ArrayList<CatalogItem> mDataList;
    /**
     * Pool of detached cell views shared by every row. It is filled when a row is rebound, drained
     * before new cells are inflated, and emptied by recycle().
     */
    private ArrayList<View>      mIndexViewCache;
    private boolean mHasIndicator;
    /**
     * Current index, small index and point index decide which cell shows the indicator.
     * onBindViewHolder compares them with each CatalogSmallItem.
     */
    private int     mCurrentIndex;
    private int     mCurrentSmallIndex;
    private int     mCurrentPointIndex;
    /**
     * Text colours per cell state: COLOR_0 for state 0, COLOR_2 for state 1, and COLOR_1 for
     * states 2 and 3, which each have their own background drawable.
     */
    private static final int COLOR_0 = Color.parseColor("#333333");
    private static final int COLOR_1 = 0xffFFFFFF;
    private static final int COLOR_2 = Color.parseColor("#00a7eb");
    private OnCatalogClickListener mListener;

    public CatalogAdapter(Context context,
                          ArrayList<CatalogItem> dataList,
                          int currentIndex, int currentSmallIndex, int currentPointIndex, boolean hasIndicator) {
        mDataList = dataList;
        mCurrentIndex = currentIndex;
        mCurrentSmallIndex = currentSmallIndex;
        mCurrentPointIndex = currentPointIndex;
        mHasIndicator = hasIndicator;
        // The application context is used for the width lookup and the inflater, so no Activity
        // reference ends up in a field.
        context = context.getApplicationContext();
        // Grid width is the screen width minus 24 dp. onBindViewHolder divides it evenly among the
        // grid's columns.
        mScreenWidth = (int) (ScreenSizeUtil.getScreenWidth(context) - Constant.DP * 24);
        mInflater = LayoutInflater.from(context);
        mIndexViewCache = new ArrayList<>();
    }

    /**
     * Replaces the list and the current position, then rebinds every row so both cell states and
     * the indicator are redrawn.
     */
    public void updateData(ArrayList<CatalogItem> dataList,
                           int currentIndex, int currentSmallIndex, int currentPointIndex) {
        mDataList = dataList;
        mCurrentIndex = currentIndex;
        mCurrentSmallIndex = currentSmallIndex;
        mCurrentPointIndex = currentPointIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = mInflater.inflate(R.layout.ai_exam_activity_paper_catalog_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(inflate);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        CatalogItem item = mDataList.get(position);
        ArrayList<CatalogSmallItem> smallItems = item.getSmallItems();
        String msg = item.getMsg();
        // The grid's top margin is 4 dp only when a heading is shown and 0 otherwise, so a row
        // without a heading has no gap above its grid.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.gl.getLayoutParams();
        if (!TextUtils.isEmpty(msg)) {
            holder.tv_index.setVisibility(View.VISIBLE);
            holder.tv_index.setText(msg);
            lp.topMargin = (int)(Constant.DP * 4);
        } else {
            holder.tv_index.setVisibility(View.GONE);
            lp.topMargin = 0;
        }
        holder.gl.setLayoutParams(lp);
        // 缓存
        int count = holder.gl.getChildCount();
        for (int k = 0; k < count; k++) {
            View view = holder.gl.getChildAt(k);
            mIndexViewCache.add(view);
        }
        holder.gl.removeAllViews();

        // 添加子项
        int count_c_w = holder.gl.getColumnCount();
        GridLayout.LayoutParams layoutParams;
        // Cells are square, with a side equal to the grid width divided by the column count. For
        // example, a 1000 px width and 5 columns give 200 px cells, and cell i = 7 lands in row
        // 7/5 = 1, column 7%5 = 2.
        int ez = (int)( 1.0f * mScreenWidth / count_c_w);
        for (int i = 0; i < smallItems.size(); i++) {
            GridLayout.Spec rowSpec = GridLayout.spec(i / count_c_w, 1);
            GridLayout.Spec colSpec = GridLayout.spec(i % count_c_w, 1);
            layoutParams = new GridLayout.LayoutParams(rowSpec, colSpec);
            layoutParams.height = ez;
            layoutParams.width = ez;
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = 0;

            View itemSmallView;
            int poolSize = mIndexViewCache.size();
            // The last pooled view is reused first, and a new cell is inflated only when the pool
            // is empty. Either way the cell is attached with the square layout params built above.
            if (poolSize > 0) {
                itemSmallView = mIndexViewCache.get(poolSize-1);
                mIndexViewCache.remove(itemSmallView);
                holder.gl.addView(itemSmallView, layoutParams);
            } else {
                itemSmallView = mInflater.inflate(R.layout.ai_exam_activity_paper_catalog_item_s, holder.gl, false);
                holder.gl.addView(itemSmallView, layoutParams);
            }
            CatalogSmallItem smallItem = smallItems.get(i);
            TextView tv_position = itemSmallView.findViewById(R.id.tv_position);
            tv_position.setText(smallItem.getMsg());

            // 显示题目状态和标记
            int state = smallItem.getState();
            // A state outside 0 to 3 matches no case, so a reused cell keeps whatever colour and
            // background it had before.
            switch (state) {
                case 0:
                    tv_position.setTextColor(COLOR_0);
                    tv_position.setBackgroundResource(R.drawable.ai_exam_shape_catalog_item_bg_s_0);
                    break;
                case 1:
                    tv_position.setTextColor(COLOR_2);
                    tv_position.setBackgroundResource(R.drawable.ai_exam_shape_catalog_item_bg_s_1);
                    break;
                case 2:
                    tv_position.setTextColor(COLOR_1);
                    tv_position.setBackgroundResource(R.drawable.ai_exam_shape_catalog_item_bg_s_2);
                    break;
                case 3:
                    tv_position.setTextColor(COLOR_1);
                    tv_position.setBackgroundResource(R.drawable.ai_exam_shape_catalog_item_bg_s_3);
                    break;
            }

            View iv_indicator = itemSmallView.findViewById(R.id.iv_indicator);
            // The indicator shows only if indicators are enabled and the cell's index and small
            // index equal the current ones. A negative point index on the cell matches any current
            // point index; otherwise the point indices must be equal.
            if (mHasIndicator
                    && smallItem.getIndex() == mCurrentIndex && smallItem.getSmallIndex() == mCurrentSmallIndex) {
                int currentPointIndex = smallItem.getPointIndex();
                if (currentPointIndex < 0 || currentPointIndex == mCurrentPointIndex) {
                    iv_indicator.setVisibility(View.VISIBLE);
                } else {
                    iv_indicator.setVisibility(View.GONE);
                }
            } else {
                iv_indicator.setVisibility(View.GONE);
            }

            // The adapter is the shared click handler. The tag carries the CatalogSmallItem so
            // onClick can recover its indices.
            itemSmallView.setOnClickListener(this);
            itemSmallView.setTag(smallItem);
        }
    }

    /**
     * Drops every pooled cell view; LastPageFragment calls this from onDestroy.
     */
    public void recycle() {
        mIndexViewCache.clear();
    }

    @Override
    public void onClick(View v) {
        // With no listener set, clicks are ignored. Every cell gets its tag right after its click
        // listener during binding, so a clicked cell carries a CatalogSmallItem.
        if (mListener != null) {
            CatalogSmallItem item = (CatalogSmallItem) v.getTag();
            mListener.onCatalogClick(item.getIndex(), item.getSmallIndex(), item.getPointIndex());
        }
    }

    public void setCatalogClickListener(OnCatalogClickListener listener) {
        mListener = listener;
    }

    public interface OnCatalogClickListener {
        void onCatalogClick(int index, int smallIndex, int pointIndex);
    }

    /**
     * Holds the row's heading text and the grid that onBindViewHolder clears and refills on every
     * bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_index;
        GridLayout gl;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_index = itemView.findViewById(R.id.tv_index);
            gl = itemView.findViewById(R.id.gl);
        }
    }
}
