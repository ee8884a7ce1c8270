/*
 * Drives a RecyclerView of exam results as one flat list of ITesting items, where each student row
 * (data type 0) may be followed by its test rows (data type 1). Tapping a student goes through
 * openOrCloseTask, which flips the open flag on the student and its test rows, collapses the
 * student opened before, and asks for a full rebind of those rows. Closed test rows stay in the
 * list but are shrunk to zero size. The adjust panel's pass and fail buttons report through
 * OnPassStateAdjustListener, and adjustPassState then updates the student's data and asks for a
 * payload rebind of only the pass, cheat and adjust markers.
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

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.StuTestInfoTea;
import com.zenreren.ai.test.teacher.bean.testing.StuItem;
import com.zenreren.ai.test.teacher.bean.testing.TestItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试成绩页：RecyclerView 列表的 Adapter
 * Adapter 里面的数据类型有两种:
 * 0:属于某个学生;
 * 1:属于某个科目。
 */
public class ScoreAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Student and test rows share this one list, and positions in it are what testIndexArray
     * values, click tags and listener callbacks refer to.
     */
    private ArrayList<ITesting> mDataList = new ArrayList<>();
    /**
     * Receives pass or fail taps from an open student's adjust panel; with none set, those taps
     * are ignored.
     */
    private OnPassStateAdjustListener mListener;

    public ScoreAdapter() {
        mDataList.trimToSize();
    }

    public void setOnPassStateAdjustListener(OnPassStateAdjustListener listener) {
        mListener = listener;
    }

    public void refreshData(ArrayList<ITesting> list) {
        mDataList.clear();
        addData(list);
        // A fresh list has no open student, so -1 stops the next openOrCloseTask from trying to
        // collapse a row from the old data.
        mLastPosition = -1;
    }

    /**
     * Appends without clearing and redraws every row; the new items' indices must match the
     * positions stored in their students' testIndexArray.
     */
    public void addData(ArrayList<ITesting> list) {
        mDataList.addAll(list);
        mDataList.trimToSize();
        notifyDataSetChanged();
    }

    public void clear() {
        mDataList.clear();
        notifyDataSetChanged();
    }

    /**
     * Position of the student row toggled most recently; openOrCloseTask uses it to close that
     * student when a different one is opened.
     */
    private int mLastPosition;

    /**
     * 点击 StuItem 后，打开/关闭它对应的 TestItem
     *
     * @param position StuItem 在列表中的位置
     */
    public void openOrCloseTask(int position) {
        // The caller must pass a student row's position; a test row here fails the cast.
        StuItem stuItem = (StuItem) mDataList.get(position);
        int[] testIndexArray = stuItem.getTestIndexArray();

        if (testIndexArray == null || testIndexArray.length == 0)
            return;

        // The state read before flipping decides both the new state of every test row and whether
        // an earlier student is collapsed below.
        boolean isOpen = stuItem.isOpen();
        for (int i = 0; i < testIndexArray.length; i++) {
            int index = testIndexArray[i];
            ITesting iTesting = mDataList.get(index);
            TestItem testItem = (TestItem) iTesting;
            testItem.setOpen(!isOpen);
        }

        stuItem.setOpen(!isOpen);

        //局部刷新：更新所点击的 StuItem 及其所对应的 TestItem
        notifyItemRangeChanged(position, testIndexArray.length + 1);

        // The range refresh covers position through position plus the test count, so it relies on
        // a student's test rows sitting directly after it. Example: a student at 0 with tests at 1
        // and 2 refreshes rows 0 to 2; if the student at 5 was open, rows 5 onward are closed and
        // refreshed too.
        if (mLastPosition >= 0 && mLastPosition != position && !isOpen) {
            //如果当前所点击的 StuItem 不是之前的StuItem，且当前操作为打开，那么则收起之前已经打开的 StuItem 及其对应的 TestItem
            ITesting iTesting = mDataList.get(mLastPosition);
            StuItem lastOpenStuItem = (StuItem) iTesting;
            if (lastOpenStuItem.isOpen()) { //检查一下之前是否打开，防止重复操作

                int[] lastTestIndexArray = lastOpenStuItem.getTestIndexArray();
                if (lastTestIndexArray == null || lastTestIndexArray.length == 0)
                    return;

                for (int i = 0; i < lastTestIndexArray.length; i++) {
                    int index = lastTestIndexArray[i];
                    iTesting = mDataList.get(index);
                    TestItem testItem = (TestItem) iTesting;
                    testItem.setOpen(false);
                }

                lastOpenStuItem.setOpen(false);

                //局部刷新：更新之前所打开的 StuItem 及其所对应的 TestItem
                notifyItemRangeChanged(mLastPosition, lastTestIndexArray.length + 1);
            }
        }

        // Recorded after both opening and closing, so closing a student and then opening another
        // finds it already closed and skips the collapse.
        mLastPosition = position;
    }

    /**
     * @param position 当前 Adapter 里某个位置的数据，不管此时是显示学生还是科目。
     * @return 如果此时显示的是学生，直接返回;如果此时显示的是科目，则返回它的所属学生。
     */
    public StuItem getStuItem(int position) {
        // Walks back from a test row to the nearest student above it. Example: types [0,1,1,0,1]
        // at position 4 stop at i=3 and return item 3; if no student row is found, item 0 is
        // returned.
        if (getItemViewType(position) == 0) {
            //如果点击的item是 StuItem
            return (StuItem) mDataList.get(position);
        }

        int stuIndex = 0;
        //如果点击的是 TestItem，则逆向遍历，找到它的所属的 StuItem
        for (int i = position - 1; i >= 0; i--) {
            if (getItemViewType(i) == 0) {
                stuIndex = i;
                break;
            }
        }
        return (StuItem) mDataList.get(stuIndex);
    }

    /**
     * @param position 需要确保当前显示的是科目而非学生
     */
    public TestItem getTestItem(int position) {
        return (TestItem) mDataList.get(position);
    }

    /**
     * Counts only type 0 rows, so test rows, open or closed, never add to the total.
     */
    public int getStuCount() {
        int stuCount = 0;
        for (int i = 0; i < mDataList.size(); i++) {
            ITesting iTesting = mDataList.get(i);
            if (iTesting.getDataType() == 0)
                stuCount++;
        }
        return stuCount;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own data type, 0 for a student and 1 for a test, which is
        // how onCreateViewHolder and both bind methods choose a holder.
        return mDataList.get(position).getDataType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 inflates the student layout into StuHolder and type 1 the test layout into
        // TestHolder.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_teacher_fragment_score_item_0, parent, false);
            return new StuHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_teacher_fragment_score_item_1, parent, false);
            return new TestHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // Without a payload the row is fully bound; openOrCloseTask's range refreshes take this
        // path, while adjustPassState sends payload 1.
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }

        // The payload path redraws only what adjustPassState changes: pass icons and colours, the
        // cheat icon and the adjust marker. Name, class, score value and open state keep what the
        // last full bind set.
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            ITesting iTesting = mDataList.get(position);
            StuItem stuItem = (StuItem) iTesting;
            StuTestInfoTea stuTestInfoTea = stuItem.getStuTestInfoTea();

            StuHolder stuHolder = (StuHolder) holder;

            if (stuTestInfoTea.isPassExam()) {
                stuHolder.iv_pass.setSelected(true);
                stuHolder.iv_un_pass.setSelected(false);
                stuHolder.tv_pass.setText("通过");
                stuHolder.tv_pass.setTextColor(Color.parseColor("#228dfb"));
                stuHolder.tv_score.setTextColor(Color.parseColor("#08a6f0"));
            } else {
                stuHolder.iv_pass.setSelected(false);
                stuHolder.iv_un_pass.setSelected(true);
                stuHolder.tv_pass.setText("未通过");
                stuHolder.tv_pass.setTextColor(Color.parseColor("#f02808"));
                stuHolder.tv_score.setTextColor(Color.parseColor("#f02808"));
            }

            int isPossibleCheat = stuTestInfoTea.getIsPossibleCheat();
            if (isPossibleCheat == 2) {
                //0：正常；1：有疑似作弊；2：有确认作弊
                stuHolder.iv_bad.setVisibility(View.VISIBLE);
                stuHolder.iv_bad.setImageResource(R.mipmap.ai_teacher_ic_score_item_bad_qr);
            } else if (isPossibleCheat == 1) {
                //0：正常；1：有疑似作弊；2：有确认作弊
                stuHolder.iv_bad.setVisibility(View.VISIBLE);
                stuHolder.iv_bad.setImageResource(R.mipmap.ai_teacher_ic_score_item_bad_ys);
            } else {
                stuHolder.iv_bad.setVisibility(View.GONE);
            }

            int isAdjust = stuTestInfoTea.getIsAdjust();
            if (isAdjust == 0) {
                stuHolder.tv_score_change.setVisibility(View.GONE);
            } else if (isAdjust == 1) {
                stuHolder.tv_score_change.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            ITesting iTesting = mDataList.get(position);
            StuItem stuItem = (StuItem) iTesting;
            StuTestInfoTea stuTestInfoTea = stuItem.getStuTestInfoTea();

            StuHolder stuHolder = (StuHolder) holder;
            // A full bind sets every view the student row uses, since a recycled holder still
            // shows the previous student's values.
            stuHolder.tv_number.setText(String.valueOf(stuTestInfoTea.getIndex()));
            stuHolder.tv_name.setText(stuTestInfoTea.getStudentName());
            stuHolder.tv_class.setText(stuTestInfoTea.getClassName());

            // A negative maximum score is shown as "--"; otherwise it is formatted by
            // Util.format1point.
            double maxScore = stuTestInfoTea.getMaxScore();
            if (maxScore < 0) {
                stuHolder.tv_score.setText("--");
            } else {
                String sMaxScore = Util.format1point(maxScore);
                stuHolder.tv_score.setText(sMaxScore);

            }
            if (stuTestInfoTea.isPassExam()) {
                //是否通过考试
                stuHolder.tv_pass.setText("通过");
                stuHolder.tv_pass.setTextColor(Color.parseColor("#228dfb"));
                stuHolder.tv_score.setTextColor(Color.parseColor("#08a6f0"));
            } else {
                // A student who did not pass is labelled as not taking part when getFinallyState
                // is 4, otherwise as failed; the score is red in both cases.
                if (stuTestInfoTea.getFinallyState() == 4) {
                    stuHolder.tv_pass.setText("未参加");
                    stuHolder.tv_pass.setTextColor(Color.parseColor("#999999"));
                } else {
                    stuHolder.tv_pass.setText("未通过");
                    stuHolder.tv_pass.setTextColor(Color.parseColor("#f02808"));
                }
                stuHolder.tv_score.setTextColor(Color.parseColor("#f02808"));
            }
            //调分功能

            int canAdject = stuTestInfoTea.isCanAdject();
            // The adjust panel appears only when the student is open and isCanAdject returns 1;
            // when it is hidden the buttons keep their old listeners but cannot be tapped.
            if (stuItem.isOpen() && canAdject == 1) {
                stuHolder.layout_adjust.setVisibility(View.VISIBLE);
                stuHolder.layout_pass.setOnClickListener(this);
                // The position is stored as the tag so that onClick can tell the listener which
                // row was tapped.
                stuHolder.layout_pass.setTag(position);
                stuHolder.layout_un_pass.setOnClickListener(this);
                stuHolder.layout_un_pass.setTag(position);

                if (stuTestInfoTea.isPassExam()) {
                    //是否通过考试
                    stuHolder.iv_pass.setSelected(true);
                    stuHolder.iv_un_pass.setSelected(false);
                } else {
                    stuHolder.iv_pass.setSelected(false);
                    stuHolder.iv_un_pass.setSelected(true);
                }
            } else {
                stuHolder.layout_adjust.setVisibility(View.GONE);
            }

            //更新展开/更多图标状态
            int[] testIndexArray = stuItem.getTestIndexArray();
            // The expand arrow is shown only for students with test rows, pointing up when open
            // and down when closed.
            if (testIndexArray != null && testIndexArray.length != 0) {
                //所属的 TestItem 数据不为空时，显示对应的图标
                stuHolder.iv_menu.setVisibility(View.VISIBLE);
                if (stuItem.isOpen()) {
                    stuHolder.iv_menu.setImageResource(R.mipmap.ai_teacher_ic_score_item_up);
                } else {
                    stuHolder.iv_menu.setImageResource(R.mipmap.ai_teacher_ic_score_item_down);
                }
            } else {
                //否则直接隐藏
                stuHolder.iv_menu.setVisibility(View.GONE);
            }

            //0：正常；1：有疑似作弊；2：有确认作弊
            int isPossibleCheat = stuTestInfoTea.getIsPossibleCheat();
            if (isPossibleCheat == 2) {
                stuHolder.iv_bad.setVisibility(View.VISIBLE);
                stuHolder.iv_bad.setImageResource(R.mipmap.ai_teacher_ic_score_item_bad_qr);
            } else if (isPossibleCheat == 1) {
                stuHolder.iv_bad.setVisibility(View.VISIBLE);
                stuHolder.iv_bad.setImageResource(R.mipmap.ai_teacher_ic_score_item_bad_ys);
            } else {
                stuHolder.iv_bad.setVisibility(View.GONE);
            }

            //控制最下面一行分割线的显示/隐藏
            if (stuItem.isOpen()) {
                // An open student hides its own bottom line because its test rows follow directly
                // below it.
                stuHolder.view_bottom_line.setVisibility(View.GONE);
            } else {
                stuHolder.view_bottom_line.setVisibility(View.VISIBLE);
            }

            //判读是否调份
            //0：无调份；1：有调份
            int isAdjust = stuTestInfoTea.getIsAdjust();
            if (isAdjust == 0) {
                stuHolder.tv_score_change.setVisibility(View.GONE);
            } else if (isAdjust == 1) {
                stuHolder.tv_score_change.setVisibility(View.VISIBLE);
            }
        } else if (viewType == 1) {
            ITesting iTesting = mDataList.get(position);
            TestItem testItem = (TestItem) iTesting;
            StuTestInfoTea.TestResultTea testResultTea = testItem.getTestResultTea();
            TestHolder testHolder = (TestHolder) holder;
            int state = testResultTea.getIsMarking();

            // The test index is zero-based, so adding 1 numbers each student's tests from 1.
            testHolder.tv_index.setText(String.valueOf(testItem.getTestIndex() + 1));
            testHolder.tv_total_score.setText("(总分" + Util.format1point(testResultTea.getPaperScore()) + ")");
            testHolder.tv_score.setText(Util.format1point(testResultTea.getStuScore()));

            testHolder.tv_duration_time.setText(testResultTea.getExamTime());
            // State 3 hides the total score label even before the open check, so a closed row
            // keeps that choice too.
            if (state == 3) {
                //预约
                testHolder.tv_total_score.setVisibility(View.GONE);
            } else {
                testHolder.tv_total_score.setVisibility(View.VISIBLE);
            }
            //考试科目名称
            testHolder.tv_task.setText(testItem.getPaperName());

            // Every closed test row still gets a holder, so it has to be shrunk here to take no
            // space.
            if (testItem.isOpen()) {
                testHolder.setVisibility(true);
                //列表最后一条不显示分割线
                if (position == mDataList.size() - 1) {
                    // The final row of the whole list never shows a separator.
                    testHolder.view_bottom_line_0.setVisibility(View.GONE);
                    testHolder.view_bottom_line_1.setVisibility(View.GONE);
                } else {
                    int testNumber = testItem.getTestNumber();
                    int testIndex = testItem.getTestIndex();
                    // The last test of a student uses the second separator and the others use the
                    // first. Example: with getTestNumber 3, index 2 shows view_bottom_line_1 and
                    // indices 0 and 1 show view_bottom_line_0.
                    if (testIndex == testNumber - 1) {
                        //当前为此考生的最后一项
                        testHolder.view_bottom_line_0.setVisibility(View.GONE);
                        testHolder.view_bottom_line_1.setVisibility(View.VISIBLE);
                    } else {
                        testHolder.view_bottom_line_0.setVisibility(View.VISIBLE);
                        testHolder.view_bottom_line_1.setVisibility(View.GONE);
                    }
                }

                //根据是否通过设置选中状态
                if (testResultTea.isPass()) {
                    testHolder.tv_score.setSelected(true);
                    testHolder.tv_fen.setSelected(true);
                } else {
                    testHolder.tv_score.setSelected(false);
                    testHolder.tv_fen.setSelected(false);
                }

                // States 0, 1, 3 and 4 swap the score, its unit and the arrow for a status label;
                // INVISIBLE keeps their space. Any other state shows the score and hides the
                // label.
                if (state == 0) {
                    //考试中
                    testHolder.tv_score.setVisibility(View.INVISIBLE);
                    testHolder.tv_fen.setVisibility(View.INVISIBLE);
                    testHolder.iv_right.setVisibility(View.INVISIBLE);

                    testHolder.tv_state.setVisibility(View.VISIBLE);
                    testHolder.tv_state.setText("考试中");
                } else if (state == 1) {
                    //阅卷中
                    testHolder.tv_score.setVisibility(View.INVISIBLE);
                    testHolder.tv_fen.setVisibility(View.INVISIBLE);
                    testHolder.iv_right.setVisibility(View.INVISIBLE);

                    testHolder.tv_state.setVisibility(View.VISIBLE);
                    testHolder.tv_state.setText("阅卷中");
                } else if (state == 3) {
                    //已预约
                    testHolder.tv_score.setVisibility(View.INVISIBLE);
                    testHolder.tv_fen.setVisibility(View.INVISIBLE);
                    testHolder.iv_right.setVisibility(View.INVISIBLE);

                    testHolder.tv_state.setVisibility(View.VISIBLE);
                    testHolder.tv_state.setText("已预约");
                } else if (state == 4) {
                    //缺考
                    testHolder.tv_score.setVisibility(View.INVISIBLE);
                    testHolder.tv_fen.setVisibility(View.INVISIBLE);
                    testHolder.iv_right.setVisibility(View.INVISIBLE);

                    testHolder.tv_state.setVisibility(View.VISIBLE);
                    testHolder.tv_state.setText("缺考");
                } else {
                    testHolder.tv_score.setVisibility(View.VISIBLE);
                    testHolder.tv_fen.setVisibility(View.VISIBLE);
                    testHolder.iv_right.setVisibility(View.VISIBLE);

                    testHolder.tv_state.setVisibility(View.GONE);
                }
            } else {
                testHolder.setVisibility(false);
            }
        }
    }


    static class TestHolder extends RecyclerView.ViewHolder {

        TextView tv_index;
        TextView tv_total_score;
        TextView tv_score;
        TextView tv_fen;
        TextView tv_task;
        TextView tv_duration_time;
        TextView tv_state;
        ImageView iv_right;
        View view_bottom_line_0;
        View view_bottom_line_1;

        public TestHolder(View itemView) {
            super(itemView);
            tv_index = itemView.findViewById(R.id.tv_index);
            iv_right = itemView.findViewById(R.id.iv_right);
            tv_fen = itemView.findViewById(R.id.tv_fen);
            tv_score = itemView.findViewById(R.id.tv_score);
            tv_task = itemView.findViewById(R.id.tv_task);
            tv_total_score = itemView.findViewById(R.id.tv_total_score);
            tv_duration_time = itemView.findViewById(R.id.tv_duration_time);
            tv_state = itemView.findViewById(R.id.tv_state);
            view_bottom_line_0 = itemView.findViewById(R.id.view_bottom_line_0);
            view_bottom_line_1 = itemView.findViewById(R.id.view_bottom_line_1);
        }


        /**
         * Shows or collapses a test row by changing its layout size as well as its visibility, and
         * setLayoutParams applies the new size.
         */
        public void setVisibility(boolean isShow) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (isShow) {
                // The open height is 67 scaled by Constant.DP, and a width of -1 is MATCH_PARENT.
                layoutParams.height = (int) (67 * Constant.DP);
                layoutParams.width = -1;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                // A zero size keeps the hidden row from taking any space between the rows around
                // it.
                layoutParams.height = 0;
                layoutParams.width = 0;
            }
            itemView.setLayoutParams(layoutParams);
        }
    }

    public static class StuHolder extends RecyclerView.ViewHolder {

        TextView tv_number;
        TextView tv_name;
        TextView tv_class;
        TextView tv_score;
        TextView tv_score_change;
        TextView tv_pass;
        ImageView iv_bad;
        ImageView iv_menu;
        View view_bottom_line;


        View layout_adjust;
        View layout_pass;
        View layout_un_pass;
        ImageView iv_pass;
        ImageView iv_un_pass;

        public StuHolder(View itemView) {
            super(itemView);

            tv_number = itemView.findViewById(R.id.tv_number);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_class = itemView.findViewById(R.id.tv_class);
            tv_score = itemView.findViewById(R.id.tv_score);
            tv_score_change = itemView.findViewById(R.id.tv_score_change);
            tv_pass = itemView.findViewById(R.id.tv_pass);
            iv_bad = itemView.findViewById(R.id.iv_bad);
            iv_menu = itemView.findViewById(R.id.iv_menu);
            view_bottom_line = itemView.findViewById(R.id.view_bottom_line);


            layout_adjust = itemView.findViewById(R.id.layout_adjust);

            layout_pass = itemView.findViewById(R.id.layout_pass);
            layout_un_pass = itemView.findViewById(R.id.layout_un_pass);
            iv_pass = itemView.findViewById(R.id.iv_pass);
            iv_un_pass = itemView.findViewById(R.id.iv_un_pass);

            // On devices that Util.isPad reports as tablets, the number, class and score text is
            // set to fixed sizes.
            if (Util.isPad(itemView.getContext().getApplicationContext())) {
                tv_number.setTextSize(13f);
                tv_class.setTextSize(12f);
                tv_score.setTextSize(13f);
            }
        }

        /**
         * Returns the adjust panel that onBindViewHolder shows or hides.
         */
        public View getAdjustLayout() {
            return layout_adjust;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The tag holds the position set at bind time; only views bound with a tag, the pass and
        // fail buttons, reach here.
        int position = (int) v.getTag();

        if (id == R.id.layout_pass) {
            if (mListener != null) {
                mListener.onStateAdjust(position, true);
            }
        } else if (id == R.id.layout_un_pass) {
            if (mListener != null) {
                mListener.onStateAdjust(position, false);
            }
        }
    }

    /**
     * Called with the tapped student's position and true for pass or false for fail; the host can
     * then call adjustPassState with the same position.
     */
    public interface OnPassStateAdjustListener {
        void onStateAdjust(int position, boolean isPass);
    }

    /**
     * 调分
     *
     * @param position          位置
     * @param passState         通过状态
     * @param isSuspiciousCheat 是否同时清除疑似作弊
     */
    public void adjustPassState(int position, boolean passState, boolean isSuspiciousCheat) {
        // The position must be a student row; the change is made on that row's StuTestInfoTea.
        ITesting iTesting = mDataList.get(position);
        StuItem stuItem = (StuItem) iTesting;
        StuTestInfoTea stuTestInfoTea = stuItem.getStuTestInfoTea();
        stuTestInfoTea.setPassExam(passState);
        if (isSuspiciousCheat) {
            stuTestInfoTea.setIsPossibleCheat(0);
        }
        // Setting the adjust flag to 1 makes the bind show tv_score_change for this student.
        stuTestInfoTea.setIsAdjust(1);
        // Payload 1 sends the rebind through the payload branch of onBindViewHolder, so only the
        // pass and cheat markers and the adjust marker are redrawn.
        notifyItemChanged(position, 1);
    }
}
