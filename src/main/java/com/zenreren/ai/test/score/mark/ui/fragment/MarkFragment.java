/*
 * Shows the marking screen for one big question: a header counts its small questions, and a
 * RecyclerView lists answer items that MarkUtil builds from a QuestionAnswerMark. That
 * QuestionAnswerMark comes from the Config's IPostMark, or from MarkUtil test data when there is
 * none. setParameter supplies the Config and index before setup; without a Config, initData clears
 * mWillContinue and returns. Touching an item's score field makes it the active input (mInput at
 * mIndex), and leaving it, tapping elsewhere or pressing Done passes it to
 * MarkAdapter.adjustScore. The host forwards touch events and keyboard changes, and calls
 * changeState or updateScore to switch the display mode or write scores back into the
 * QuestionAnswerMark.
 */
package com.zenreren.ai.test.score.mark.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseFragment;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.SoftInput;
import com.zenreren.ai.test.base.widget.EnsureDialog;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.question.bank.util.SoftInputState;
import com.zenreren.ai.test.score.mark.R;
import com.zenreren.ai.test.score.mark.api.Config;
import com.zenreren.ai.test.score.mark.api.IPostMark;
import com.zenreren.ai.test.score.mark.bean.QuestionAnswerMark;
import com.zenreren.ai.test.score.mark.bean.rich.TextItem;
import com.zenreren.ai.test.score.mark.ui.activity.UnMarkSplitsActivity;
import com.zenreren.ai.test.score.mark.ui.adapter.MarkAdapter;
import com.zenreren.ai.test.score.mark.util.MarkUtil;
import com.zenreren.ai.test.score.mark.view.FlashImageView;

import java.util.ArrayList;

/**
 * @explain 评阅界面
 */
public class MarkFragment extends BaseFragment implements MarkAdapter.OnMarkInputListener {

    public void setParameter(Config config, int position) {
        mConfig = config;
        mPosition = position;
    }

    private int mPosition;                  // 大题位置索引
    private Config mConfig;                 // 评阅配置
    private TextView mSubjectNumberTv;
    private RecyclerView mRv;
    private FlashImageView mFlashIv;
    private QuestionAnswerMark mAnswerMark;
    private MarkAdapter mMarkAdapter;
    private boolean mIsOpenSoft;            // 是否开启键盘
    /**
     * Adapter position of the item whose score field is active; adjustInput and the delayed scroll
     * in changeSoftKeyBoardState both read it.
     */
    private int mIndex;                     // 当前列表点击的索引
    /**
     * The score EditText currently being edited, or null until a score field has been touched.
     */
    private EditText mInput;

    private SoftInputState mSoftInputState;
    /**
     * Reused by dispatchTouchEvent so that each touch does not allocate a new Rect.
     */
    private Rect mRect;
    private EnsureDialog mPromptDialog;

    /**
     * 提示语
     */
    private static final String PROMPT_MACHINE = "当前试题系统已帮您完成机器评分，您只需要对不认可的机评分进行修正复评，然后提交评阅结果。";
    /**
     * Chosen in showInfo when getTipFlag() is 2; PROMPT_MACHINE matches flag 0 and PROMPT_HAND
     * matches flag 1.
     */
    private static final String PROMPT_MACHINE_HAND = "当前试题部分作答系统已帮您完成机器评分，您只需要对不认可的机评分进行修正复评；部分作答暂时无法机器评分，需要您人工评分哦~";
    private static final String PROMPT_HAND = "当前试题暂时无法机器评分，需要您人工评分哦~";

    @Override
    protected void initData() {
        if (mConfig == null) {
            mWillContinue = false;
            return;
        }
        mSoftInputState = new SoftInputState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_score_mark_frament;
    }

    @Override
    protected void findView() {
        mSubjectNumberTv = findViewById(R.id.tv_subject_number);
        mRv = findViewById(R.id.rv);
        mFlashIv = findViewById(R.id.iv_flash);
    }

    @Override
    protected void initView() {
        // The header is 1-based, so the fragment at mPosition 0 is shown as question 1 of
        // getQuestionNumber().
        setNumber(mConfig.getQuestionNumber(), mPosition + 1);
        // 平滑滚动时将目标项居中
        mRv.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                        // Returns the offset that puts the item's centre on the list's centre.
                        // With the list at 0..1000 and the item at 100..200, the result is 500 -
                        // 150 = 350.
                        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
                    }

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // A fixed 0.3 ms per pixel, whatever the screen density.
                        return 0.3f;
                    }
                };
                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        });
        // 第一个问题隐藏 线条
        if (mPosition == 0) {
            // The divider and the flash animation are only for the first big question; the start
            // is posted so that it runs after the view has been laid out.
            findViewById(R.id.view_line).setVisibility(View.GONE);
            mFlashIv.post(new Runnable() {
                @Override
                public void run() {
                    mFlashIv.start();
                }
            });
        }
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_info).setOnClickListener(this);
        // Item点击事件监听
        mRv.addOnItemTouchListener(new OnItemClickListener(mRv) {
            // 输入框区域
            Rect rect = new Rect();
            // 无法识别的小问题
            Rect rectUnMark = new Rect();

            @Override
            public boolean onItemClick(RecyclerView.ViewHolder viewHolder, MotionEvent event) {
                EditText et_input = null;
                int position = viewHolder.getLayoutPosition();
                int type = mMarkAdapter.getItemViewType(position);
                // Type 1 items are ImgHolder rows and type 2 items are TextHolder rows, and both
                // carry a score field. For any other type et_input stays null, and the touch only
                // closes the active input.
                if (type == 1) {
                    MarkAdapter.ImgHolder holder = (MarkAdapter.ImgHolder) viewHolder;
                    et_input = holder.et_input;
                    et_input.getGlobalVisibleRect(rect);
                } else if (type == 2) {
                    TextItem item = (TextItem) mMarkAdapter.getItem(position);
                    MarkAdapter.TextHolder holder = (MarkAdapter.TextHolder) viewHolder;
                    et_input = holder.et_input;
                    et_input.getGlobalVisibleRect(rect);
                    if (holder.layout_unMark.getVisibility() == View.VISIBLE) {
                        holder.layout_unMark.getGlobalVisibleRect(rectUnMark);
                        // Raw coordinates are screen-based, which is why they are compared with
                        // global visible rectangles rather than view-local bounds.
                        if (rectUnMark.contains((int) event.getRawX(), (int) event.getRawY())) {
                            Intent intent = new Intent(getActivity(), UnMarkSplitsActivity.class);
                            // The splits are passed to UnMarkSplitsActivity under the extra key
                            // "DataList", and the touch then still goes on to the score-field
                            // check below.
                            intent.putExtra("DataList", item.getSplits());
                            startActivity(intent);
                        }
                    }
                }
                if (et_input != null) {
                    if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        // Commits the previous field's score at the previous mIndex, keeping the
                        // keyboard open, before mIndex and mInput move to the touched item.
                        adjustInput(false);
                        mIndex = position;
                        if (mInput != null) {
                            // Detaches the old field's focus listener. Otherwise its later loss of
                            // focus would call adjustInput(true), which would score the newly
                            // chosen field and hide the keyboard.
                            mInput.setOnFocusChangeListener(null);
                        }
                        mInput = et_input;

                        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    adjustInput(true);
                                    return true;
                                }
                                return false;
                            }
                        });
                        mInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if (!hasFocus && mIsOpenSoft) {
                                    adjustInput(true);
                                }
                            }
                        });
                        // Focus is requested only while the adapter state is 0; in other states,
                        // touching the field changes which input is active but does not focus it.
                        if (mSoftInputState != null && mMarkAdapter.getState() == 0) {
                            mSoftInputState.setFocusable(mInput, true);
                        }
                    } else {
                        adjustInput(true);
                    }
                } else {
                    adjustInput(true);
                }
                // Returning false lets the touch continue to the item's own views, such as the
                // EditText.
                return false;
            }

            @Override
            public void onOutsideClick(MotionEvent event) {
                adjustInput(true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_info) {
            showInfo();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mFlashIv != null) {
                mFlashIv.start();
            }
        } else {
            if (mFlashIv != null) {
                mFlashIv.stop();
            }
        }
    }

    /**
     * 处理Activity传递的TouchEvent
     */
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only while the keyboard is open: a touch outside the list's visible area closes the
        // input and is consumed.
        if (mIsOpenSoft) {
            if (mRect == null) {
                mRect = new Rect();
            }
            mRv.getGlobalVisibleRect(mRect);
            if (!mRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                adjustInput(true);
                return true;
            }
        }
        return false;
    }

    /**
     * 调整键盘状态
     *
     * @param hideInput 是否隐藏软键盘
     */
    private void adjustInput(boolean hideInput) {
        // Does nothing until a score field has been touched. When mInput is set, its score is
        // always passed to adjustScore, and hiding the keyboard only happens when hideInput is
        // true.
        if (mInput != null) {
            if (hideInput) {
                SoftInput.hideSoftInput(mInput.getWindowToken(), getActivity().getApplicationContext());
            }
            mMarkAdapter.adjustScore(mInput, mIndex);
        }
    }

    /**
     * 改变键盘打开状态
     *
     * @param isOpen 是否开启
     */
    public void changeSoftKeyBoardState(boolean isOpen) {
        mIsOpenSoft = isOpen;
        if (mSoftInputState != null) {
            if (!isOpen) {
                mSoftInputState.setFocusable(mInput, false);
            } else {
                mSoftInputState.setFocusable(mInput, true);
                if (mRv != null) {
                    // The 100 ms delay gives the keyboard time to resize the layout before the
                    // active item is scrolled to the centre of the list.
                    Global.postDelay(new Runnable() {
                        @Override
                        public void run() {
                            mRv.smoothScrollToPosition(mIndex);
                        }
                    }, 100);
                }
            }
        }
    }

    @Override
    protected void loadData() {
        IPostMark postMark = mConfig.getPostMark();
        if (postMark != null) {
            // mPosition selects this fragment's big question from the IPostMark.
            initMark(postMark.getItemQuestionMark(mPosition));
        } else {
            // 测试数据
            initMark(MarkUtil.createTestData(mPosition));
        }
    }

    /**
     * 初始化评阅数据
     */
    private void initMark(final QuestionAnswerMark data) {
        mAnswerMark = data;
        // The items are built off the main thread, and the adapter is created on the UI thread.
        // Until then mMarkAdapter is null, which changeState and updateScore check for.
        Global.submit(new Runnable() {
            @Override
            public void run() {
                final ArrayList items = MarkUtil.getItems(mAnswerMark);
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mMarkAdapter = new MarkAdapter(getActivity(), items, mConfig.getState(), MarkFragment.this);
                        mRv.setAdapter(mMarkAdapter);
                    }
                });
            }
        });
    }

    /**
     * 设置数字
     */
    private void setNumber(int max, int position) {
        SpannableString maxSpan = new SpannableString(String.valueOf(max));
        maxSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, maxSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString positionSpan = new SpannableString(String.valueOf(position));
        positionSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, positionSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // With max 5 and position 2 this reads "本题共 5 个小题 (2/5)". Only the first two numbers carry
        // the #333333 span; the trailing max is appended as plain text.
        builder.append("本题共 ").append(maxSpan).append(" 个小题 (").append(positionSpan).append("/").append(String.valueOf(max)).append(")");
        mSubjectNumberTv.setText(builder);
    }

    @Override
    public QuestionAnswerMark getOriginal() {
        return mAnswerMark;
    }

    public QuestionAnswerMark getQuestionAnswerMark() {
        return mAnswerMark;
    }

    /**
     * 修改显示模式
     *
     * @param state 阅卷模式
     */
    public void changeState(int state) {
        if (mMarkAdapter != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRv.getLayoutManager();
            if (layoutManager != null) {
                int itemCount = layoutManager.getItemCount();
                // The mode change is applied to positions 0 through the layout manager's item
                // count, which covers the whole list.
                mMarkAdapter.changeState(state, 0, itemCount);
            }
        }
    }

    /**
     * 更新评分结果
     */
    public void updateScore() {
        if (mMarkAdapter != null) {
            // 设置最后结果
            MarkUtil.updateScoreAndState(mAnswerMark, mMarkAdapter.getData());
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRv.getLayoutManager();
            if (layoutManager != null) {
                int itemCount = layoutManager.getItemCount();
                mMarkAdapter.setState(0);
                mMarkAdapter.updateScore(0, itemCount);
            }
        }
    }

    /**
     * 查看规则按钮
     */
    private void showInfo() {
        if (mAnswerMark == null) {
            return;
        }
        // The dialog is built once and cached, so getTipFlag is read only on the first call. A
        // flag other than 0, 1 or 2 leaves the message unset.
        if (mPromptDialog == null) {
            SpannableString titleSpan = new SpannableString("提示");
            titleSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#252525")), 0, titleSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableString rightSpan = new SpannableString("关闭");
            rightSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#3e87ff")), 0, rightSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            EnsureDialog.Builder builder = new EnsureDialog.Builder(getActivity())
                    .setTitle(titleSpan)
                    .setSingle(true)
                    .setRight(rightSpan);
            // 修改提示语
            int flag = mAnswerMark.getTipFlag();
            if (flag == 0) {
                builder.setMsg(PROMPT_MACHINE);
            } else if (flag == 1) {
                builder.setMsg(PROMPT_HAND);
            } else if (flag == 2) {
                builder.setMsg(PROMPT_MACHINE_HAND);
            }
            mPromptDialog = builder.build();
        }
        mPromptDialog.show();
    }
}
