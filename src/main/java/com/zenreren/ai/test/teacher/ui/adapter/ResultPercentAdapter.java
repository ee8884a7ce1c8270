/*
 * Builds the five grade-band tiles of a score distribution for AutoFlowLayout. Each tile pairs a
 * fixed color and rank label with a percent text and a score text supplied by the caller.
 * refreshData fills the list from two parallel arrays, and getCount and getView then serve the
 * tiles by position.
 */
package com.zenreren.ai.test.teacher.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenreren.ai.test.base.view.AutoFlowLayout;
import com.zenreren.ai.test.teacher.R;

import java.util.ArrayList;

/**
 * 百分比布局适配器
 */
public class ResultPercentAdapter extends AutoFlowLayout.FlowAdapter {

    private ViewGroup mParent;
    private LayoutInflater mInflater;
    private ArrayList<ResultPercent> mDataList;

    /**
     * Colors and rank labels are parallel by index, ordered from the top band (优秀) down to failing
     * (不及格). Index 0 of each array forms one tile, and so on.
     */
    private static final int[] color = new int[]{Color.parseColor("#13b1ec"), Color.parseColor("#38b530"), Color.parseColor("#1ce7e0"), Color.parseColor("#fbaa36"), Color.parseColor("#f85958")};
    private static final String[] rank = new String[]{"优秀", "良好", "中等", "及格", "不及格"};

    public ResultPercentAdapter(Context context, ViewGroup parent) {
        mParent = parent;
        mInflater = LayoutInflater.from(context);
        mDataList = new ArrayList<>();
        mDataList.trimToSize();
    }

    /**
     * Reads exactly five entries from each array by index, so both arrays must hold at least five.
     * Extra entries are ignored, and fewer throw ArrayIndexOutOfBoundsException. This method
     * triggers no redraw.
     */
    public void refreshData(String[] scores, String[] percent) {
        mDataList.clear();
        for (int i = 0; i < color.length; i++) {
            mDataList.add(new ResultPercent(color[i], rank[i], percent[i], scores[i]));
        }
        mDataList.trimToSize();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public View getView(int position) {
        // A new view is inflated on every call. Passing the parent with attach set to false gives
        // the view layout params without adding it to the parent.
        View view = mInflater.inflate(R.layout.ai_teacher_fragment_result_count_item_1, mParent, false);
        View view_color = view.findViewById(R.id.view_color);
        TextView tv_rank = view.findViewById(R.id.tv_rank);
        TextView tv_percent = view.findViewById(R.id.tv_percent);
        TextView tv_score = view.findViewById(R.id.tv_score);
        ResultPercent data = mDataList.get(position);
        view_color.setBackgroundColor(data.color);
        tv_rank.setText(data.rank);
        tv_percent.setText(data.percent);
        // The percent text reuses the band color so it matches the swatch.
        tv_percent.setTextColor(data.color);
        tv_score.setText(data.score);

        return view;
    }

    /**
     * One tile's values, read directly by getView through its private fields.
     */
    public static class ResultPercent {

        private int color;
        private String rank;
        private String percent;
        private String score;

        public ResultPercent(int color, String rank, String percent, String score) {
            this.color = color;
            this.rank = rank;
            this.percent = percent;
            this.score = score;
        }
    }
}
