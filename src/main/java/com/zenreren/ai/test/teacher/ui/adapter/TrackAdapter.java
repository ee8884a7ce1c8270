/*
 * Lists exam tasks for a teacher. In normal mode each TestInfoTea becomes a card with a state
 * icon, the task name, limits, colored counts, a button with three styles and a deadline. setNull
 * switches to a placeholder mode: the list is replaced with one empty TestInfoTea and mIsNull is
 * set. Every position then reports view type -1, so a loading layout is inflated and a Loader
 * shows either a failure or a no-data message at a caller-given height. Only refreshData clears
 * that mode; addData and clear leave mIsNull as it is.
 */
package com.zenreren.ai.test.teacher.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.TestInfoTea;

import java.util.ArrayList;

/**
 * Description：考试任务adapter
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.ViewHolder> {

    private ArrayList<TestInfoTea> mDataList = new ArrayList<>();
    /**
     * When true, every row is treated as the placeholder; isNull exposes this so callers can tell
     * a real list from the empty state.
     */
    private boolean mIsNull;
    private boolean mIsFail;
    /**
     * Height in pixels forced onto the placeholder row so the empty or failure message fills the
     * visible area.
     */
    private int mMinVisibleHeight;

    public TrackAdapter() {
        mDataList.trimToSize();
    }

    public void refreshData(ArrayList<TestInfoTea> dataList) {
        mIsNull = false;
        mDataList.clear();
        addData(dataList);
    }

    public void addData(ArrayList<TestInfoTea> dataList) {
        mDataList.addAll(dataList);
        mDataList.trimToSize();
        notifyDataSetChanged();
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    public TestInfoTea getItem(int position) {
        return mDataList.get(position);
    }

    public void setNull(boolean isFail, int minVisibleHeight) {
        mIsNull = true;
        mIsFail = isFail;
        mMinVisibleHeight = minVisibleHeight;
        mDataList.clear();
        // A single dummy item gives getItemCount a value of 1, so RecyclerView creates and binds
        // exactly one placeholder row.
        mDataList.add(new TestInfoTea());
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
        // The type comes from the adapter-wide flag, not the position, so in placeholder mode all
        // rows use the loading layout.
        return mIsNull ? -1 : 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_base_layout_load, parent, false);
            return new ViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_teacher_main_item_track, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == -1) {
            View itemView = holder.itemView;
            ViewGroup.LayoutParams params = itemView.getLayoutParams();
            // The placeholder is inflated with the parent's layout params, so its height is
            // overwritten here on each bind.
            params.height = mMinVisibleHeight;
            itemView.setLayoutParams(params);
            // The Loader is built again on every bind of the placeholder. The cast requires the
            // RecyclerView's context to be an Activity, or it throws ClassCastException.
            Loader build = new Loader.Builder().setHasRefreshView(false).setHasButtonOnNoData(false).setCanRefreshOnFail(false)
                    .setStateNoData("亲，尚未发现考试任务哦~")
                    .setStateNoDataResId(R.mipmap.ai_base_ic_load_null_main)
                    .build((Activity) itemView.getContext(), itemView);
            if (mIsFail) {
                build.setFail();
            } else {
                build.setNoData();
            }
            return;
        }
        final TestInfoTea data = mDataList.get(position);
        int examState = data.getExamState();
        // An examState outside 0–3 sets no image, so a recycled holder keeps its previous icon.
        if (examState == 0) {//0-未开始
            holder.iv_new.setImageResource(R.mipmap.ai_base_ic_main_state_will);
        } else if (examState == 1) {//1-进行中
            holder.iv_new.setImageResource(R.mipmap.ai_base_ic_main_state_doing);
        } else if (examState == 2) {//2-已结束
            holder.iv_new.setImageResource(R.mipmap.ai_base_ic_main_state_finish);
        } else if (examState == 3) {//3-已参与
            holder.iv_new.setImageResource(R.mipmap.ai_base_ic_main_state_did);
        }
        holder.tv_subject.setText(data.getSubjectName());
        // A non-empty rich name, for example one with styled spans, wins over the plain exam name.
        CharSequence examNameRich = data.getExamNameRich();
        if (!TextUtils.isEmpty(examNameRich)) {
            holder.tv_task.setText(examNameRich);
        } else {
            holder.tv_task.setText(data.getExamName());
        }
        holder.tv_name.setText(data.getCreaterName());
        // For example, maxExamTimes 3 shows as "限考3次".
        holder.tv_test_time.setText("限考" + data.getMaxExamTimes() + "次");
        holder.tv_test_pass.setText(Util.format1point(data.getPassScore()) + "分通过");
        holder.tv_test_info.setText(createTestInfo(data.getExamedNum(), data.getPassedNum(), data.getUnTestedNum()));
        // Selected plus blue text gives the view-scores style. Code 2 reuses the tracking text and
        // colors but disables the button. Any other code leaves the recycled button's previous
        // text and state.
        int btnControlCode = data.getBtnControlCode();//总开关0：考试跟踪类型、1：查看成绩类型、2：灰色不可点击类型
        if (btnControlCode == 0) {//考试跟踪
            holder.tv_btn.setText("考试跟踪");
            holder.tv_btn.setTextColor(Color.WHITE);
            holder.tv_btn.setSelected(false);
            holder.tv_btn.setEnabled(true);
        } else if (btnControlCode == 1) {//查看成绩
            holder.tv_btn.setText("查看成绩");
            holder.tv_btn.setTextColor(Color.parseColor("#0080fe"));
            holder.tv_btn.setSelected(true);
            holder.tv_btn.setEnabled(true);
        } else if (btnControlCode == 2) {
            holder.tv_btn.setText("考试跟踪");
            holder.tv_btn.setTextColor(Color.WHITE);
            holder.tv_btn.setSelected(false);
            holder.tv_btn.setEnabled(false);
        }
        holder.tv_finish_time.setText("截止时间:\n" + data.getExamEndDate());
    }

    /**
     * Builds the counts line with each number in its own color. For example, examedNum 12,
     * passedNum 8 and unTestedNum 3 give "已考12人  已通过8人  未考3人", with only "12", "8" and "3"
     * colored. Each span covers its whole number string, and append carries the span into the
     * builder.
     */
    private CharSequence createTestInfo(int examedNum, int passedNum, int unTestedNum) {
        SpannableString testedSSB = new SpannableString(String.valueOf(examedNum));
        testedSSB.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9600")), 0, testedSSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString passSSB = new SpannableString(String.valueOf(passedNum));
        passSSB.setSpan(new ForegroundColorSpan(Color.parseColor("#3f8ffb")), 0, passSSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString unTestSSB = new SpannableString(String.valueOf(unTestedNum));
        unTestSSB.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), 0, unTestSSB.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder infoSSB = new SpannableStringBuilder();
        infoSSB.append("已考").append(testedSSB).append("人").append("  已通过").append(passSSB).append("人").append("  未考").append(unTestSSB).append("人");
        return infoSSB;
    }

    /**
     * Looks up every view of the track item layout once. For a placeholder row the lookups find no
     * matching views and the fields stay null, which is harmless because the placeholder bind
     * never touches them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_subject, tv_task, tv_name, tv_test_time, tv_test_pass, tv_test_info, tv_btn, tv_finish_time;
        ImageView iv_new;

        public ViewHolder(View view) {
            super(view);
            tv_subject = view.findViewById(R.id.tv_subject);
            iv_new = view.findViewById(R.id.iv_new);
            tv_task = view.findViewById(R.id.tv_task);
            tv_name = view.findViewById(R.id.tv_name);
            tv_test_time = view.findViewById(R.id.tv_test_time);
            tv_test_pass = view.findViewById(R.id.tv_test_pass);
            tv_test_info = view.findViewById(R.id.tv_test_info);
            tv_btn = view.findViewById(R.id.tv_btn);
            tv_finish_time = view.findViewById(R.id.tv_finish_time);
        }
    }
}
