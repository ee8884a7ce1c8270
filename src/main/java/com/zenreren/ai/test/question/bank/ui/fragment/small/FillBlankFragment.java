/*
 * Shows a fill-in-the-blank question with one text input per blank, listed vertically inside a
 * nested scroll view. Tapping an input focuses it and scrolls it into view, and a tap elsewhere in
 * a row hides the keyboard. Long-pressing a row's record icon starts speech recognition, which
 * appends the result to that row's input; dispatchTouchEvent stops recognition on release. The
 * stem is rendered as HTML with clickable spans, and onClick routes a span click through
 * setCurrentItem to focus the matching blank. Keyboard state arrives through
 * changeSoftKeyBoardState, and the keyboard is closed when the fragment stops being visible.
 */
package com.zenreren.ai.test.question.bank.ui.fragment.small;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.RichTextEngine;
import com.zenreren.ai.test.base.lib.SoftInput;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.dao.Speech;
import com.zenreren.ai.test.question.bank.ui.adapter.FillBlankAdapter;
import com.zenreren.ai.test.question.bank.ui.fragment.base.OnPositionListener;
import com.zenreren.ai.test.question.bank.ui.fragment.base.QuestionBaseFragment;
import com.zenreren.ai.test.question.bank.util.SoftInputState;
import com.zenreren.ai.test.question.bank.view.SmallRecordImageView;

import java.util.ArrayList;

/**
 * @Description: 填空题
 */
public class FillBlankFragment extends QuestionBaseFragment implements RichTextEngine.OnClickSpannedListener {

    private TextView mTopTv, mStemTv;
    private RecyclerView mRv;
    private NestedScrollView mNsv;
    private FillBlankAdapter mFillBlankAdapter;
    private LinearLayoutManager mLayoutManager;
    private RichTextEngine mRichTextEngine;
    /**
     * Set only by changeSoftKeyBoardState; outside touches are handled only while it is true.
     */
    private boolean mIsOpenSoft;
    /**
     * The input most recently focused by a tap or by setCurrentItem; the target for hiding the
     * keyboard and toggling focus.
     */
    private EditText mInput;
    private SoftInputState mSoftInputState;
    /**
     * Told the row position when an input or record icon is used and the stem is hidden.
     */
    private OnPositionListener mPositionListener;
    /**
     * Non-null only while a long-press recording runs, so the next UP or CANCEL can stop it.
     */
    private SmallRecordImageView mRecordIv;
    /**
     * Created lazily and reused for every touch check.
     */
    private Rect mRect;

    public void setOnPositionListener(OnPositionListener positionListener) {
        mPositionListener = positionListener;
    }

    @Override
    protected void initData() {
        super.initData();
        // When the base class has cleared mWillContinue, neither the engine nor the keyboard state
        // helper is created.
        if (!mWillContinue) {
            return;
        }
        mRichTextEngine = new RichTextEngine();
        mSoftInputState = new SoftInputState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_question_fragment_small_fill_blank;
    }

    @Override
    protected void findView() {
        mTopTv = findViewById(R.id.tv_top);
        mNsv = findViewById(R.id.nsv);
        mRv = findViewById(R.id.rv);
        mStemTv = findViewById(R.id.tv_stem);
    }

    @Override
    protected void initView() {

        //序号
        SpannableString index = new SpannableString(String.valueOf(mSmallIndex + 1));
        index.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, index.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ArrayList<String> indexList = mQuestion.getIndexList();
        int size = indexList.size();
        // With one index the header works as in the choice fragment; with several, the count is
        // the number of indexes, for example 4 entries give "本题共4个小题".
        if (size == 1) {
            if (mQuestionNumber > 1) {
                mTopTv.setText(new SpannableStringBuilder().append("本题共")
                        .append(String.valueOf(mQuestionNumber))
                        .append("个小题（").append(index).append("/").append(String.valueOf(mQuestionNumber)).append("）"));
            } else {
                mTopTv.setText(new SpannableStringBuilder().append("本题共")
                        .append(String.valueOf(mQuestionNumber))
                        .append("个小题"));
            }
        } else {
            mTopTv.setText(new SpannableStringBuilder().append("本题共").append(String.valueOf(size)).append("个小题"));
        }

        // A number prefix is used only for a single-index question.
        String indexStr = "";
        if (size == 1) {
            indexStr = indexList.get(0) + ".";
        }

        //显示题干
        String stem = mQuestion.getStem();
        // The stem is shown only when the question allows it and it is non-empty; createRichIndex
        // from the base class rewrites it first.
        if (mQuestion.isShowStem() && !TextUtils.isEmpty(stem)) {

            stem = createRichIndex(stem);

            if (!TextUtils.isEmpty(indexStr)) {
                stem = indexStr + "&nbsp;" + stem;
            }
            mRichTextEngine.fromHtml(getActivity(), stem, new RichTextEngine.OnTextRichCallback() {
                @Override
                public void onRich(Spanned spanned, LinkMovementMethod movementMethod) {
                    // Makes the rendered spans clickable with this fragment as listener, so a tap
                    // reaches onClick with the span's index.
                    Spannable spannable = mRichTextEngine.setClickSpanned(spanned, FillBlankFragment.this);
                    mStemTv.setMovementMethod(movementMethod);
                    mStemTv.setText(spannable);
                }
            }, false, null);
        } else {
            // With neither a stem nor a prefix the whole stem block is hidden.
            if (!TextUtils.isEmpty(indexStr)) {
                mStemTv.setText(indexStr);
            } else {
                findViewById(R.id.layout_stem).setVisibility(View.GONE);
            }
        }

        //答案
        mRv.setNestedScrollingEnabled(false);
        mLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mRv.setLayoutManager(mLayoutManager);
        // The adapter is given the question's own answer list together with the index list.
        mFillBlankAdapter = new FillBlankAdapter(mQuestion.getAnswer().getAnswer(), indexList);
        mRv.setAdapter(mFillBlankAdapter);

        // Requests another layout pass once the current one has been posted.
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                mRootView.requestLayout();
            }
        });
    }

    @Override
    protected void setListener() {
        mRv.addOnItemTouchListener(new OnItemClickListener(mRv) {
            // Widens the record icon's hit area by 10 dp on each side.
            private final int offset = (int) (Constant.DP * 10.0F);
            private Rect rect = new Rect();
            private Rect rectRecord = new Rect();

            @Override
            public boolean onItemClick(final RecyclerView.ViewHolder viewHolder, MotionEvent event) {
                final FillBlankAdapter.ViewHolder holder = (FillBlankAdapter.ViewHolder) viewHolder;
                holder.et_input.getGlobalVisibleRect(rect);

                //点击了answer
                if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    mInput = holder.et_input;
                    if (!mQuestion.isShowStem() && mPositionListener != null) {
                        int position = viewHolder.getLayoutPosition();
                        mPositionListener.onPosition(position);
                    }
                    if (mSoftInputState != null) {
                        mSoftInputState.setFocusable(mInput, true);
                    }
                    // Scrolls 500 ms later, passing the row's on-screen y to scrollByDistance.
                    Global.postDelay(new Runnable() {
                        @Override
                        public void run() {
                            int[] location = new int[2];
                            viewHolder.itemView.getLocationOnScreen(location);
                            scrollByDistance(mNsv, location[1]);
                        }
                    }, 500);
                } else {
                    // A tap anywhere in the row outside the input hides the keyboard.
                    closeInput();
                }

                //点击了录音
                holder.iv_record.getGlobalVisibleRect(rectRecord);
                rectRecord.left -= offset;
                rectRecord.right += offset;
                if (rectRecord.contains((int) event.getRawX(), (int) event.getRawY())) {
                    ToastUtil.info("请长按录音");
                }
                return false;
            }

            //长按
            @Override
            public void onLongClick(RecyclerView.ViewHolder viewHolder, MotionEvent event) {
                // A long press starts recording only when it lands on the widened record icon.
                final FillBlankAdapter.ViewHolder holder = (FillBlankAdapter.ViewHolder) viewHolder;
                holder.iv_record.getGlobalVisibleRect(rectRecord);
                rectRecord.left -= offset;
                rectRecord.right += offset;
                if (rectRecord.contains((int) event.getRawX(), (int) event.getRawY())) {
                    // The pressed icon is kept so dispatchTouchEvent can reset it and stop speech
                    // on release.
                    mRecordIv = holder.iv_record;
                    mRecordIv.setPress(true);
                    if (!mQuestion.isShowStem() && mPositionListener != null) {
                        int position = viewHolder.getLayoutPosition();
                        mPositionListener.onPosition(position);
                    }
                    Speech.setNoPunctuation();
                    Speech.config(true, true, false);
                    Speech.speak(new OnResultCallback<String, String>() {
                        @Override
                        public void onSuccess(String result, Object o) {
                            // Results are joined with a space: "hello" and then "world" give
                            // "hello world".
                            if (holder.et_input.getText().length() == 0) {
                                holder.et_input.append(result);
                            } else {
                                holder.et_input.append(" " + result);
                            }
                        }

                        @Override
                        public boolean isCancel() {
                            return false;
                        }

                        @Override
                        public void onFailure(String result) {

                        }
                    });
                    // The keyboard is hidden while recording.
                    closeInput();
                }
            }
        });

    }


    /**
     * Does nothing until an input has been focused or while the fragment is detached.
     */
    private void closeInput() {
        if (mInput != null && getActivity() != null) {
            SoftInput.hideSoftInput(mInput.getWindowToken(), getActivity().getApplicationContext());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Releasing or cancelling the touch ends an active recording and clears the icon
        // reference.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && mRecordIv != null) {
            Speech.shutUp();
            mRecordIv.setPress(false);
            mRecordIv = null;
        }
        // While the keyboard is open, a touch outside the list is passed to the keyboard state
        // helper; a true result consumes the event.
        if (mIsOpenSoft) {
            if (mRect == null) {
                mRect = new Rect();
            }
            mRv.getGlobalVisibleRect(mRect);
            if (!mRect.contains((int) event.getRawX(), (int) event.getRawY())
                    && (mSoftInputState != null && mSoftInputState.dispatchTouchEvent(event, FillBlankFragment.this, mInput))) {
                return true;
            }
        }
        // In every other case the event is left unconsumed.
        return false;
    }

    @Override
    public void changeSoftKeyBoardState(boolean state) {
        mIsOpenSoft = state;
        if (mSoftInputState != null) {
            // Keeps the current input's focusability in step with the keyboard: focusable when
            // open, not when closed.
            if (!state) {
                mSoftInputState.setFocusable(mInput, false);
            } else {
                mSoftInputState.setFocusable(mInput, true);
            }
        }
    }

    @Override
    public void setCurrentItem(int position) {
        final FragmentActivity activity = getActivity();
        // Ignores a negative or out-of-range position, a detached fragment, or a layout that has
        // not been created.
        if (position < 0 || (mFillBlankAdapter != null && position >= mFillBlankAdapter.getItemCount()) || activity == null || mLayoutManager == null) {
            return;
        }
        // Only a row that is currently laid out can be focused; otherwise the call does nothing.
        final View itemView = mLayoutManager.findViewByPosition(position);
        if (itemView == null) {
            return;
        }
        EditText input = itemView.findViewById(R.id.et_input);
        mInput = input;
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        // Places the cursor after the existing text before the keyboard opens.
        input.setSelection(input.getText().length());
        SoftInput.showSoftInput(activity, input);
        // Scrolls the row into view after the same 500 ms delay used for taps.
        Global.postDelay(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                itemView.getLocationOnScreen(location);
                scrollByDistance(mNsv, location[1]);
            }
        }, 500);
    }

    @Override
    public void onClick(int index) {
        // The span's index is used directly as the row position.
        setCurrentItem(index);
    }

    //切换小题时关闭软键盘
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Closes the keyboard only when the fragment becomes hidden while it is open.
        if (!isVisibleToUser && mIsOpenSoft) {
            closeInput();
        }
    }
}
