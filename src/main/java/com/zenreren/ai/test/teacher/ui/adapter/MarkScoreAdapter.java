/*
 * Lists marking tasks, or in their place a single full-height placeholder that shows a no-data or
 * fail state. setNull switches into placeholder mode by storing one empty item. getItemViewType
 * then returns -1 for every position, so onCreateViewHolder inflates the loading layout and
 * onBindViewHolder builds a Loader inside it. refreshData leaves that mode and shows real rows.
 * Task rows show the exam or task name, a count sentence whose wording depends on the item's
 * division mode, and a tag image chosen by position.
 */
package com.zenreren.ai.test.teacher.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.mark.MarkingExamList;

import java.util.ArrayList;

public class MarkScoreAdapter extends RecyclerView.Adapter<MarkScoreAdapter.ViewHolder> {

    private ArrayList<MarkingExamList> mDataList;
    /**
     * True while the list holds only the placeholder item. mIsFail and mMinVisibleHeight are read
     * only in this mode.
     */
    private boolean mIsNull;
    private boolean mIsFail;
    private int mMinVisibleHeight;

    public MarkScoreAdapter() {
        mDataList = new ArrayList<>();
        mDataList.trimToSize();
    }

    /**
     * Placeholder mode is left before the list is cleared, so the placeholder item is dropped and
     * the new rows get the normal view type.
     */
    public void refreshData(ArrayList<MarkingExamList> list) {
        mIsNull = false;
        mDataList.clear();
        addData(list);
    }

    /**
     * Appends to the current rows. It does not reset mIsNull, so refreshData is the call that
     * leaves placeholder mode.
     */
    public void addData(ArrayList<MarkingExamList> list) {
        mDataList.addAll(list);
        mDataList.trimToSize();
        notifyDataSetChanged();
    }

    /**
     * Empties the rows but keeps the current mode.
     */
    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    public MarkingExamList getItem(int position) {
        return mDataList.get(position);
    }

    /**
     * Shows one placeholder row whose height is set to minVisibleHeight; isFail selects the fail
     * state instead of the no-data state.
     */
    public void setNull(boolean isFail, int minVisibleHeight) {
        mIsNull = true;
        mIsFail = isFail;
        mMinVisibleHeight = minVisibleHeight;
        mDataList.clear();
        mDataList.add(new MarkingExamList());
        mDataList.trimToSize();
        notifyDataSetChanged();
    }

    public boolean isNull() {
        return mIsNull;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on the mode, not on position: -1 for the placeholder and 0 for
        // task rows.
        return mIsNull ? -1 : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == -1) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_base_layout_load, parent, false);
            return new ViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_teacher_main_item_mark, parent, false);
            return new ViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder vh, int position) {
        int type = getItemViewType(position);
        if (type == -1) {
            View item = vh.itemView;
            ViewGroup.LayoutParams params = item.getLayoutParams();
            // The placeholder row is stretched to the stored height so the state view fills the
            // visible area.
            params.height = mMinVisibleHeight;
            item.setLayoutParams(params);
            // A new Loader is built on every bind, and the item's context must be an Activity or
            // the cast throws.
            Loader loader = new Loader.Builder()
                    .setHasRefreshView(false)
                    .setHasButtonOnNoData(false)
                    .setCanRefreshOnFail(false)
                    .setStateNoData("亲，尚未发现阅卷任务哦~")
                    .setStateNoDataResId(R.mipmap.ai_base_ic_load_null_main)
                    .build((Activity) item.getContext(), item);
            if (mIsFail) {
                loader.setFail();
            } else {
                loader.setNoData();
            }
        } else {
            MarkingExamList markingExamList = mDataList.get(position);
            // The rich exam name is used when it is non-empty; otherwise the plain task name is
            // shown.
            CharSequence exName = markingExamList.getExamNameRich();
            if (!TextUtils.isEmpty(exName)) {
                vh.tv_name.setText(exName);
            } else {
                vh.tv_name.setText(markingExamList.getTaskName());
            }
            int everyPagers = markingExamList.getDivisionBy();
            // Division mode 0 counts packages waiting for marking and switches the mark button to
            // its unable background when there are none. Mode 1 counts optional packages and
            // always uses the active button background.
            if (everyPagers == 0) {
                int classNum = markingExamList.getWaitCount();
                vh.tv_number.setText(createNumber(classNum, false));
                if (classNum <= 0) {
                    vh.tv_mark.setBackgroundResource(R.mipmap.ai_teacher_ic_main_mark_btn_unable);
                } else {
                    vh.tv_mark.setBackgroundResource(R.mipmap.ai_teacher_ic_main_mark_btn);
                }
            } else if (everyPagers == 1) {
                int whiteNum = markingExamList.getOptionalCount();
                vh.tv_number.setText(createNumber(whiteNum, true));
                vh.tv_mark.setBackgroundResource(R.mipmap.ai_teacher_ic_main_mark_btn);
            }
            // Tags follow the 1-based position, and evenness is checked first, so positions 0 to 5
            // get images 0, 1, 2, 1, 0, 1.
            if ((position + 1) % 2 == 0) {
                vh.iv_tag.setImageResource(R.mipmap.ai_teacher_ic_main_mark_1);
            } else if ((position + 1) % 3 == 0) {
                vh.iv_tag.setImageResource(R.mipmap.ai_teacher_ic_main_mark_2);
            } else {
                vh.iv_tag.setImageResource(R.mipmap.ai_teacher_ic_main_mark_0);
            }
        }
    }

    /**
     * Builds, for example, "共 5 个待评阅的阅卷包" for (5, false), with only the digits coloured #333333.
     */
    private CharSequence createNumber(int number, boolean isOptional) {
        SpannableString num = new SpannableString(String.valueOf(number));
        num.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, num.length(), 33);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append("共 ").append(num);
        if (isOptional) {
            sb.append(" 个可选的阅卷包");
        } else {
            sb.append(" 个待评阅的阅卷包");
        }
        return sb;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_tag;
        TextView tv_name;
        TextView tv_number;
        TextView tv_mark;
        public ViewHolder(View itemView) {
            super(itemView);
            iv_tag = itemView.findViewById(R.id.iv_tag);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_number = itemView.findViewById(R.id.tv_number);
            tv_mark = itemView.findViewById(R.id.tv_mark);
        }
    }

}
