/*
 * Turns an array of ten statistic values into labelled cells for an AutoFlowLayout. refreshData
 * pairs each non-empty value with its fixed label and keeps only those pairs. getView inflates a
 * fresh cell for a pair and shows the flagged pair in red.
 */
package com.zenreren.ai.test.teacher.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenreren.ai.test.base.lib.NumberUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.view.AutoFlowLayout;
import com.zenreren.ai.test.teacher.R;

import java.util.ArrayList;

public class ResultInfoAdapter extends AutoFlowLayout.FlowAdapter {

    private ArrayList<ResultInfo> mDataList;
    private ViewGroup mParent;
    private LayoutInflater mInflater;

    public ResultInfoAdapter(Context context, ViewGroup parent) {
        mParent = parent;
        mInflater = LayoutInflater.from(context);
        mDataList = new ArrayList<>();
        mDataList.trimToSize();
    }

    /**
     * info must hold at least ten entries in this fixed label order. Numeric values at indexes 7
     * to 9 are rewritten in the caller's own array through Util.format2point.
     */
    public void refreshData(String[] info) {
        mDataList.clear();
        String[] name = new String[]{"总分", "最高分", "最低分", "中位数", "平均分", "标准差", "方差", "分半信度", "作业相关系数", "课堂表现相关系数"};
        for (int i = 0; i < 10; i++) {
            // Empty or null values are skipped, so positions shift. If info[1] is empty, position
            // 1 shows the value at index 2 with its label.
            if (!TextUtils.isEmpty(info[i])) {
                if (i >= 7 && NumberUtil.isNumeric(info[i])) {
                    info[i] = Util.format2point(Double.parseDouble(info[i]));
                }
                // Only index 4, the fifth label, is flagged for the red highlight in getView.
                if (i == 4) {
                    mDataList.add(new ResultInfo(info[i], name[i], true));
                } else {
                    mDataList.add(new ResultInfo(info[i], name[i], false));
                }
            }
        }
        mDataList.trimToSize();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public View getView(int position) {
        // A new view is inflated on every call. The parent only supplies layout parameters,
        // because the view is not attached here.
        View view = mInflater.inflate(R.layout.ai_teacher_fragment_result_count_item_0, mParent, false);
        TextView tv_number = view.findViewById(R.id.tv_number);
        TextView tv_name = view.findViewById(R.id.tv_name);
        ResultInfo info = mDataList.get(position);
        tv_number.setText(info.number);
        tv_name.setText(info.name);
        if (info.isSign) {
            tv_number.setTextColor(Color.parseColor("#f50b0a"));
            tv_name.setTextColor(Color.parseColor("#f50b0a"));
        } else {
            tv_number.setTextColor(Color.BLACK);
            tv_name.setTextColor(Color.parseColor("#5d5d5d"));
        }
        return view;
    }

    public static class ResultInfo {
        private String number;
        private String name;
        private boolean isSign;
        public ResultInfo(String number, String name, boolean isSign) {
            this.number = number;
            this.name = name;
            this.isSign = isSign;
        }
    }

}
