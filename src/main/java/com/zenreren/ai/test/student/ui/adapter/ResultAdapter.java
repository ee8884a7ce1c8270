/*
 * Presents a student's exam results as one flat RecyclerView list in which task rows (view type 0,
 * TaskResult) are followed by their test rows (view type 1, TestResult), or as a single
 * placeholder row (type -1) for the empty or failed state. Callers fill the list with refreshData
 * or addData, or switch to the placeholder with setNull. Each task stores the list indices of its
 * tests, and openOrCloseTask flips the open flag on the task and on those tests. Binding then
 * collapses closed test rows to zero size instead of removing them, so positions stay stable.
 * Opening a task also closes the task opened before it, whose position mLastPosition keeps.
 */
package com.zenreren.ai.test.student.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.student.R;
import com.zenreren.ai.test.student.bean.StuAllScoreAPI;
import com.zenreren.ai.test.student.bean.result.TaskResult;
import com.zenreren.ai.test.student.bean.result.TestResult;

import java.util.ArrayList;

/**
 * Raw adapter type: onBindViewHolder casts each holder to TaskViewHolder or TestViewHolder
 * according to getItemViewType.
 */
public class ResultAdapter extends RecyclerView.Adapter {
    /**
     * Mixes TaskResult, TestResult and, in the placeholder state, one anonymous item; indices here
     * are adapter positions, and the index arrays inside TaskResult point into this list.
     */
    private ArrayList<IResult> mDataList = new ArrayList<>();

    /**
     * Position of the task last passed to openOrCloseTask, or -1 after refreshData; used to close
     * that task when another one is opened.
     */
    private int mLastPosition;

    /**
     * True while the list holds only the setNull placeholder; it makes getItemViewType return -1
     * for every position.
     */
    private boolean mIsNull;
    /**
     * Chooses between the Loader fail state and the no-data state when the placeholder is bound.
     */
    private boolean mIsFail;
    /**
     * Height in pixels given to the placeholder row's layout params.
     */
    private int mMinVisibleHeight;

    public ResultAdapter() {
        mDataList.trimToSize();
    }

    /**
     * Leaves the placeholder state and replaces the contents; mLastPosition is reset so the next
     * openOrCloseTask does not try to close a task from the old data.
     */
    public void refreshData(ArrayList<IResult> list) {
        mIsNull = false;
        mDataList.clear();
        addData(list);
        mLastPosition = -1;
    }

    /**
     * Appends after the existing rows, so index arrays in new TaskResults must be absolute
     * positions that already count the rows before them; a null list throws from addAll.
     */
    public void addData(ArrayList<IResult> list) {
        mDataList.addAll(list);
        mDataList.trimToSize();
        notifyDataSetChanged();
    }

    /**
     * Empties the list so getItemCount becomes 0; mIsNull and mLastPosition keep their values.
     */
    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Counts only task rows (type 0), skipping tests and the placeholder; for example, [task,
     * test, test, task] gives 2.
     */
    public int getTaskCount() {
        int count = 0;
        for (int i = 0; i < mDataList.size(); i++) {
            if (mDataList.get(i).getDataType() == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * position must hold a TaskResult, or the cast throws ClassCastException; a task with no tests
     * is left unchanged and is not recorded in mLastPosition.
     */
    public void openOrCloseTask(int position) {
        TaskResult taskResult = (TaskResult) mDataList.get(position);
        int[] testIndexArray = taskResult.getTestIndexArray();
        if (testIndexArray == null || testIndexArray.length == 0) return;
        // The tests take the inverse of the task's current state, so the task and its tests always
        // switch together.
        boolean isOpen = taskResult.isOpen();
        for (int i = 0; i < testIndexArray.length; i++) {
            int testIndex = testIndexArray[i];
            ((TestResult) mDataList.get(testIndex)).setOpen(!isOpen);
        }
        taskResult.setOpen(!isOpen);
        // Refreshes the task row and the testIndexArray.length rows after it, which expects the
        // tests to sit directly below their task; for example, a task at 3 with tests [4, 5]
        // refreshes rows 3 to 5.
        notifyItemRangeChanged(position, testIndexArray.length + 1);
        // Opening a task collapses the previously opened one
        if (mLastPosition >= 0 && mLastPosition != position && !isOpen) {
            TaskResult lastTaskResult = (TaskResult) mDataList.get(mLastPosition);
            // Only closes the earlier task if it is still open, since tapping it a second time may
            // already have closed it.
            if (lastTaskResult.isOpen()) {
                int[] lastTestIndexArray = lastTaskResult.getTestIndexArray();
                if (lastTestIndexArray == null || lastTestIndexArray.length == 0) return;
                for (int i = 0; i < lastTestIndexArray.length; i++) {
                    int testIndex = lastTestIndexArray[i];
                    ((TestResult) mDataList.get(testIndex)).setOpen(false);
                }
                lastTaskResult.setOpen(false);
                notifyItemRangeChanged(mLastPosition, lastTestIndexArray.length + 1);
            }
        }
        // Recorded even when this call closed the task; the open check above then skips it on the
        // next call.
        mLastPosition = position;
    }

    /**
     * Casts without checking; position must hold a TestResult.
     */
    public TestResult getTestResult(int position) {
        return (TestResult) mDataList.get(position);
    }

    /**
     * Finds a test row's owning task by walking upward from the row above position to the nearest
     * type-0 row; for rows [task, test, test], position 2 checks row 1 and then stops at row 0.
     */
    public TaskResult getTaskResult(int position) {
        int taskPosition;
        for (taskPosition = position - 1; taskPosition >= 0; taskPosition--) {
            if (getItemViewType(taskPosition) == 0) {
                break;
            }
        }
        // The loop ends at -1 when no task lies above, so the result falls back to index 0 and the
        // cast depends on that row being a task.
        if (taskPosition < 0) {
            taskPosition = 0;
        }
        return (TaskResult) mDataList.get(taskPosition);
    }

    /**
     * Replaces the data with one anonymous item typed -1, so getItemCount is 1 and the placeholder
     * row is bound at minVisibleHeight.
     */
    public void setNull(boolean isFail, int minVisibleHeight) {
        mIsNull = true;
        mIsFail = isFail;
        mMinVisibleHeight = minVisibleHeight;
        mDataList.clear();
        mDataList.add(new IResult() {
            @Override
            public int getDataType() {
                return -1;
            }
        });
        mDataList.trimToSize();
        notifyDataSetChanged();
    }

    public boolean isNull() {
        return mIsNull;
    }

    @Override
    public int getItemViewType(int position) {
        // In the placeholder state, every position reports -1 regardless of the stored item.
        return mIsNull ? -1 : mDataList.get(position).getDataType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The placeholder uses a plain anonymous ViewHolder because binding only touches itemView.
        if (viewType == -1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_base_layout_load, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_student_main_item_result_1, parent, false);
            return new TestViewHolder(view);
        }
        // Any other type, including 0, falls through to a task row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_student_main_item_result_0, parent, false);
        return new TaskViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == -1) {
            View view = holder.itemView;
            // Forces the placeholder to the height passed to setNull, so the message area keeps
            // that size even with no other rows.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = mMinVisibleHeight;
            view.setLayoutParams(layoutParams);
            // A new Loader is built on each bind with no refresh view, no button on no data and no
            // refresh on fail; the cast requires the row's context to be an Activity.
            Loader loader = new Loader.Builder()
                    .setHasRefreshView(false)
                    .setHasButtonOnNoData(false)
                    .setCanRefreshOnFail(false)
                    .setStateNoData("亲，尚未发现考试任务哦~")
                    .setStateNoDataResId(R.mipmap.ai_base_ic_load_null_main)
                    .build((Activity) view.getContext(), view);
            if (mIsFail) {
                loader.setFail();
            } else {
                loader.setNoData();
            }
            return;
        }
        if (itemViewType == 1) {
            // The parent task's StuAllScoreAPI decides below whether this test's score may be
            // shown.
            StuAllScoreAPI stuAllScoreAPI = getTaskResult(position).getStuAllScoreAPI();
            TestResult testResult = (TestResult) mDataList.get(position);
            TestViewHolder testViewHolder = (TestViewHolder) holder;
            // Hides the divider under the last test of a task; with testNumber 3, the row at
            // testIndex 2 has no bottom line.
            if (testResult.getTestIndex() == testResult.getTestNumber() - 1) {
                testViewHolder.view_bottom_line.setVisibility(View.GONE);
            } else {
                testViewHolder.view_bottom_line.setVisibility(View.VISIBLE);
            }
            // Closed tests stay in the list and are collapsed to zero size by setVisibility.
            if (testResult.isOpen()) {
                testViewHolder.setVisibility(true);
            } else {
                testViewHolder.setVisibility(false);
            }
            StuAllScoreAPI.ScoreInfo scoreInfo = testResult.getScoreInfo();
            String paperName = scoreInfo.getPaperName();
            // The stored index is zero-based and the label is one-based, so testIndex 0 shows "1".
            testViewHolder.tv_index.setText(String.valueOf(testResult.getTestIndex() + 1));
            testViewHolder.tv_task.setText(paperName);
            testViewHolder.tv_total_score.setText("(总分" + Util.format1point(scoreInfo.getTotalScore()) + ")");
            testViewHolder.tv_duration_time.setText(scoreInfo.getExamDate() + "  " + scoreInfo.getExamStartTime() + "-" + scoreInfo.getExamEndTime());
            String roomName = scoreInfo.getExamRoomName();
            String roomAddress = scoreInfo.getRoomAddress();
            // A missing room name or address becomes blank; string concatenation would otherwise
            // print null.
            if (TextUtils.isEmpty(roomName)) roomName = "";
            if (TextUtils.isEmpty(roomAddress)) roomAddress = "";
            testViewHolder.tv_room.setText(roomName + "  " + roomAddress);

            double score = scoreInfo.getScore();
            String paperId = scoreInfo.getPaperId();
            testViewHolder.tv_score.setText(Util.format1point(score));
            // The score is highlighted through the selected state only when a paper id exists and
            // the test passed.
            if (!TextUtils.isEmpty(paperId) && scoreInfo.isPass()) {
                testViewHolder.tv_score.setSelected(true);
                testViewHolder.tv_fen.setSelected(true);
            } else {
                testViewHolder.tv_score.setSelected(false);
                testViewHolder.tv_fen.setSelected(false);
            }
            // Values 0 and 1 replace the score with a state label (in exam, marking); any other
            // value shows the score.
            int isMarking = scoreInfo.getIsMarking();
            if (isMarking == 0) {
                testViewHolder.tv_score.setVisibility(View.INVISIBLE);
                testViewHolder.tv_fen.setVisibility(View.INVISIBLE);
                testViewHolder.iv_right.setVisibility(View.INVISIBLE);
                testViewHolder.tv_state.setVisibility(View.VISIBLE);
                testViewHolder.tv_state.setText("考试中");
            } else if (isMarking == 1) {
                testViewHolder.tv_score.setVisibility(View.INVISIBLE);
                testViewHolder.tv_fen.setVisibility(View.INVISIBLE);
                testViewHolder.iv_right.setVisibility(View.INVISIBLE);
                testViewHolder.tv_state.setVisibility(View.VISIBLE);
                testViewHolder.tv_state.setText("阅卷中");
            } else {
                testViewHolder.tv_score.setVisibility(View.VISIBLE);
                testViewHolder.tv_fen.setVisibility(View.VISIBLE);
                // The arrow appears only when there is a paper id.
                if (TextUtils.isEmpty(scoreInfo.getPaperId())) {
                    testViewHolder.iv_right.setVisibility(View.INVISIBLE);
                } else {
                    testViewHolder.iv_right.setVisibility(View.VISIBLE);
                }
                testViewHolder.tv_state.setVisibility(View.GONE);
                // Checked after the visibility above is set, so a showScore of 0 hides the score
                // and arrow even once marking is done.
                if (stuAllScoreAPI.getShowScore() == 0) {
                    testViewHolder.tv_score.setVisibility(View.INVISIBLE);
                    testViewHolder.tv_fen.setVisibility(View.INVISIBLE);
                    testViewHolder.iv_right.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            TaskResult taskResult = (TaskResult) mDataList.get(position);
            TaskViewHolder taskHolder = (TaskViewHolder) holder;
            // An open task has its tests drawn below it, so the task row's own divider is hidden.
            if (taskResult.isOpen()) {
                taskHolder.view_bottom_line.setVisibility(View.GONE);
            } else {
                taskHolder.view_bottom_line.setVisibility(View.VISIBLE);
            }
            int[] testIndexArray = taskResult.getTestIndexArray();
            boolean isSingle = false;
            // A task with no tests gets no expand icon, matching openOrCloseTask, which ignores
            // such tasks.
            if (testIndexArray == null || testIndexArray.length == 0) {
                taskHolder.iv_menu.setVisibility(View.INVISIBLE);
            } else {
                taskHolder.iv_menu.setVisibility(View.VISIBLE);
                if (taskResult.isOpen()) {
                    taskHolder.iv_menu.setImageResource(R.drawable.ai_student_selector_main_item_score_menu_close);
                } else {
                    taskHolder.iv_menu.setImageResource(R.drawable.ai_student_selector_main_item_score_menu_open);
                }
                // Exactly one test marks the task as single, which changes how states 3 and 100
                // are shown below.
                if (testIndexArray.length == 1) isSingle = true;
            }
            StuAllScoreAPI stuAllScoreAPI = taskResult.getStuAllScoreAPI();
            taskHolder.tv_subject.setText(stuAllScoreAPI.getSubjectName());
            // A non-empty rich exam name takes priority over the plain one.
            CharSequence examNameRich = stuAllScoreAPI.getExamNameRich();
            if (!TextUtils.isEmpty(examNameRich)) {
                taskHolder.tv_task.setText(examNameRich);
            } else {
                taskHolder.tv_task.setText(stuAllScoreAPI.getExamName());
            }
            taskHolder.tv_tested.setText("已考" + stuAllScoreAPI.getExamTimes() + "次");
            taskHolder.tv_test_time.setText("限考" + stuAllScoreAPI.getMaxExamTimes() + "次");
            taskHolder.tv_test_pass.setText(Util.format1point(stuAllScoreAPI.getPassScore()) + "分通过");
            if (stuAllScoreAPI.getExamState() == 1) {
                taskHolder.iv_state.setImageResource(R.mipmap.ai_base_ic_main_state_doing);
            } else {
                taskHolder.iv_state.setImageResource(R.mipmap.ai_base_ic_main_state_did);
            }
            // scoreState picks the comment line: 3 marking, 4 to 8 messages by score level, 9
            // absent, 100 in exam; any other value sets no text.
            int scoreState = stuAllScoreAPI.getScoreState();
            if (scoreState == 3) {
                taskHolder.tv_comment.setText("阅卷中");
            } else if (scoreState == 4) {
                taskHolder.tv_comment.setText("你一定是马虎了，不要气馁，下次继续努力~");
            } else if (scoreState == 5) {
                taskHolder.tv_comment.setText("亲，就差那么一点点了，继续努力哦~");
            } else if (scoreState == 6) {
                taskHolder.tv_comment.setText("继续加油，你有学霸的潜力哦~");
            } else if (scoreState == 7) {
                taskHolder.tv_comment.setText("继续加油，离学霸不远啦~");
            } else if (scoreState == 8) {
                taskHolder.tv_comment.setText("哇哦！你就是学霸本尊吗？");
            } else if (scoreState == 9) {
                taskHolder.tv_comment.setText("缺考");
            } else if (scoreState == 100) {
                taskHolder.tv_comment.setText("考试中");
            }
            taskHolder.tv_score.setText(Util.format1point(stuAllScoreAPI.getStuScore()));
            // A cheating flag disables the pass icon, hides the comment and clears highlights;
            // otherwise the pass flag sets the selected state of the same views together.
            if (stuAllScoreAPI.isCheat()) {
                taskHolder.iv_pass_or_not.setEnabled(false);
                taskHolder.tv_comment.setVisibility(View.INVISIBLE);
                taskHolder.tv_score.setSelected(false);
                taskHolder.tv_fen.setSelected(false);
                taskHolder.iv_menu.setSelected(false);
            } else {
                taskHolder.iv_pass_or_not.setEnabled(true);
                taskHolder.tv_comment.setVisibility(View.VISIBLE);
                if (stuAllScoreAPI.isPass()) {
                    taskHolder.iv_pass_or_not.setSelected(true);
                    taskHolder.tv_comment.setSelected(true);
                    taskHolder.tv_score.setSelected(true);
                    taskHolder.tv_fen.setSelected(true);
                    taskHolder.iv_menu.setSelected(true);
                } else {
                    taskHolder.iv_pass_or_not.setSelected(false);
                    taskHolder.tv_comment.setSelected(false);
                    taskHolder.tv_score.setSelected(false);
                    taskHolder.tv_fen.setSelected(false);
                    taskHolder.iv_menu.setSelected(false);
                }
            }
            // For a single-test task in state 3 or 100, the pass icon and score are hidden.
            if (isSingle && (scoreState == 3 || scoreState == 100)) {
                taskHolder.iv_pass_or_not.setVisibility(View.INVISIBLE);
                taskHolder.tv_score.setVisibility(View.INVISIBLE);
                taskHolder.tv_fen.setVisibility(View.INVISIBLE);
            } else {
                taskHolder.iv_pass_or_not.setVisibility(View.VISIBLE);
                taskHolder.tv_score.setVisibility(View.VISIBLE);
                taskHolder.tv_fen.setVisibility(View.VISIBLE);
            }
            // The score-change label follows isAdjust; values other than 0 and 1 leave its
            // visibility unchanged.
            int isAdjust = stuAllScoreAPI.getIsAdjust();
            if (isAdjust == 0) {
                taskHolder.tv_score_change.setVisibility(View.GONE);
            } else if (isAdjust == 1) {
                taskHolder.tv_score_change.setVisibility(View.VISIBLE);
            }
            // Applied last so that a showScore of 0 overrides every score visibility chosen above;
            // the time label switches background when the pass label is hidden beside it.
            if (stuAllScoreAPI.getShowScore() == 0) {
                taskHolder.tv_test_pass.setVisibility(View.INVISIBLE);
                taskHolder.tv_test_time.setBackgroundResource(R.drawable.ai_base_shape_main_item_bg_test_time_single);
                taskHolder.iv_pass_or_not.setVisibility(View.INVISIBLE);
                taskHolder.tv_comment.setVisibility(View.INVISIBLE);
                taskHolder.tv_score.setVisibility(View.INVISIBLE);
                taskHolder.tv_fen.setVisibility(View.INVISIBLE);
            } else {
                taskHolder.tv_test_pass.setVisibility(View.VISIBLE);
                taskHolder.tv_test_time.setBackgroundResource(R.drawable.ai_base_shape_main_item_bg_test_time);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Looks up each task-row view once per holder, so binding only sets their content.
     */
    static class TaskViewHolder extends RecyclerView.ViewHolder {
        TextView tv_subject;
        ImageView iv_state;
        ImageView iv_pass_or_not;
        TextView tv_task;
        TextView tv_tested;
        TextView tv_test_time;
        TextView tv_test_pass;
        TextView tv_comment;

        TextView tv_fen;
        ImageView iv_menu;
        TextView tv_score;

        TextView tv_score_change;

        View view_bottom_line;

        public TaskViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_subject = itemView.findViewById(R.id.tv_subject);
            iv_state = itemView.findViewById(R.id.iv_state);
            iv_pass_or_not = itemView.findViewById(R.id.iv_pass_or_not);
            tv_task = itemView.findViewById(R.id.tv_task);
            tv_tested = itemView.findViewById(R.id.tv_tested);
            tv_test_time = itemView.findViewById(R.id.tv_test_time);
            tv_test_pass = itemView.findViewById(R.id.tv_test_pass);
            tv_comment = itemView.findViewById(R.id.tv_comment);

            tv_fen = itemView.findViewById(R.id.tv_fen);
            iv_menu = itemView.findViewById(R.id.iv_menu);
            tv_score = itemView.findViewById(R.id.tv_score);

            tv_score_change = itemView.findViewById(R.id.tv_score_change);

            view_bottom_line = itemView.findViewById(R.id.view_bottom_line);
        }
    }

    /**
     * Looks up each test-row view once per holder; setVisibility expands or collapses the whole
     * row.
     */
    static class TestViewHolder extends RecyclerView.ViewHolder {
        TextView tv_index;
        TextView tv_task;
        TextView tv_total_score;
        TextView tv_duration_time;
        TextView tv_room;

        TextView tv_score;
        TextView tv_fen;
        ImageView iv_right;
        TextView tv_state;

        View view_bottom_line;

        public TestViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_index = itemView.findViewById(R.id.tv_index);
            iv_right = itemView.findViewById(R.id.iv_right);
            tv_fen = itemView.findViewById(R.id.tv_fen);
            tv_score = itemView.findViewById(R.id.tv_score);
            tv_task = itemView.findViewById(R.id.tv_task);
            tv_total_score = itemView.findViewById(R.id.tv_total_score);
            tv_duration_time = itemView.findViewById(R.id.tv_duration_time);
            tv_room = itemView.findViewById(R.id.tv_room);
            tv_state = itemView.findViewById(R.id.tv_state);
            view_bottom_line = itemView.findViewById(R.id.view_bottom_line);
        }

        /**
         * Expands the row to 65 * Constant.DP high and full width, or makes it GONE at 0 by 0;
         * resetting the layout params makes the RecyclerView lay the row out again.
         */
        public void setVisibility(boolean visibility) {
            // The cast expects the row to be attached with RecyclerView.LayoutParams, which the
            // RecyclerView supplies for its children.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (visibility) {
                // The product is truncated to int, since layout heights are whole pixels.
                layoutParams.height = (int) (65 * Constant.DP);
                layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                layoutParams.height = 0;
                layoutParams.width = 0;
            }
            itemView.setLayoutParams(layoutParams);
        }
    }
}
