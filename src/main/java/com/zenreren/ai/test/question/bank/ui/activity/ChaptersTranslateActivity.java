/*
 * Shows a list of sentences with one of them selected, scrolls to that sentence, and collects a
 * typed or spoken answer in a text box. The answer goes to a static callback set by
 * jumpToTranslate. Pressing and holding the record image starts speech recognition, and each
 * result is appended to the box. Releasing the image stops recording and shows a loading dialog
 * until recognition reports success or failure. Keyboard open and close events resize the split
 * layout and scroll back to the selected sentence, while back asks whether to save when the
 * trimmed text differs from the starting answer.
 */
package com.zenreren.ai.test.question.bank.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseUiActivity;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.NumberUtil;
import com.zenreren.ai.test.base.lib.SmoothScroll;
import com.zenreren.ai.test.base.lib.SoftInput;
import com.zenreren.ai.test.base.lib.SoftKeyBoard;
import com.zenreren.ai.test.base.lib.UiManager;
import com.zenreren.ai.test.base.net.OnSucceedCallback;
import com.zenreren.ai.test.base.view.SplitLayout;
import com.zenreren.ai.test.base.widget.EnsureDialog;
import com.zenreren.ai.test.base.widget.LoadDialog;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.dao.Speech;
import com.zenreren.ai.test.question.bank.ui.adapter.ChapterSentenceAdapter;
import com.zenreren.ai.test.question.bank.ui.widget.RecordHelper;
import com.zenreren.ai.test.question.bank.ui.widget.RecordState;
import com.zenreren.ai.test.question.bank.util.SoftInputState;

import java.util.ArrayList;

/**
 * Title：文言文翻译句子界面
 */

public class ChaptersTranslateActivity extends BaseUiActivity implements SoftKeyBoard.OnSoftKeyBoardStateChangeListener {

    /**
     * Static, so the launcher can hand over a callback that an Intent cannot carry. Each
     * jumpToTranslate call replaces it, so only the latest launch's caller receives the answer.
     */
    private static OnSucceedCallback<String> sCallback;

    /**
     * Stems：句列表 Index：选中index Answer：答案 IsOld：是否隐藏序号 IsChinese：是否按中文识别语音
     */
    public static void jumpToTranslate(Context context, String title, ArrayList<String> stems, int index,
                                       String answer, boolean isOld, boolean isChinese, OnSucceedCallback<String> callback) {
        // Assigned before startActivity, so the callback is in place before the new screen can
        // deliver a result.
        sCallback = callback;
        Intent intent = new Intent(context, ChaptersTranslateActivity.class);
        intent.putExtra("Title", title);
        intent.putExtra("Stems", stems);
        intent.putExtra("Index", index);
        intent.putExtra("Answer", answer);
        intent.putExtra("IsOld", isOld);
        intent.putExtra("IsChinese", isChinese);
        context.startActivity(intent);
    }

    private RecordHelper mRecordHelper;
    private ImageView mRecordingIv;
    private Rect mRect;
    private boolean mIsOpenSoft;
    private SplitLayout mSplit;
    private EditText mInputEt;
    private String mTitle, mAnswer;
    private LoadDialog mLoadDialog;
    private SoftKeyBoard mSoftKeyBoard;
    private boolean mIsOld, mIsChinese;
    private TextView mIndexTv;
    private ArrayList<String> mStems;
    private int mIndex;
    private RecyclerView mContentRv;
    private SmoothScroll mSmoothScroll;
    private EnsureDialog mEnsureDialog, mDeleteDialog;
    private RecordState mRecordState;
    private SoftInputState mSoftInputState;

    @Override
    protected void initData() {
        UiManager.addUi(this);
        Intent intent = getIntent();
        mTitle = intent.getStringExtra("Title");
        mStems = intent.getStringArrayListExtra("Stems");
        // Defaults to 0, the first sentence, when the caller passes no index.
        mIndex = intent.getIntExtra("Index", 0);
        mAnswer = intent.getStringExtra("Answer");
        mIsOld = intent.getBooleanExtra("IsOld", false);
        // Defaults to true, so recognition is switched to Chinese unless the caller passes false.
        mIsChinese = intent.getBooleanExtra("IsChinese", true);
        mSoftInputState = new SoftInputState();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_question_activity_chapters_translate;
    }

    @Override
    protected void findView() {
        super.findView();
        mSplit = findViewById(R.id.split);
        mContentRv = findViewById(R.id.rv_content);
        mIndexTv = findViewById(R.id.tv_index);
        mInputEt = findViewById(R.id.et_input);
        mRecordingIv = findViewById(R.id.iv_recording);
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleTv(mTitle);
        setRightTv("完成");
        mSplit.setMaxSplitFactor(0.5f);
        mContentRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter gets the same index that loadData later scrolls to, so the highlighted row
        // and the scroll target match.
        ChapterSentenceAdapter adapter = new ChapterSentenceAdapter(mStems, mIsOld, mIndex);
        mContentRv.setAdapter(adapter);
        mSmoothScroll = new SmoothScroll(mContentRv);
        if (mIsOld) {
            mIndexTv.setVisibility(View.GONE);
        } else {
            // Shows the 1-based position, e.g. index 0 is displayed as number 1.
            mIndexTv.setText(NumberUtil.getOvalNumeric(mIndex + 1));
        }
        mInputEt.setText(mAnswer);
        // The emoji filter replaces any filters the layout set on the field.
        mInputEt.setFilters(new InputFilter[]{SoftInput.getEmojiFilter()});
        SoftInput.disableCopyAndPaste(mInputEt);
        mSoftKeyBoard = SoftKeyBoard.assistActivity(mActivity);
        mSoftKeyBoard.setOnSoftKeyBoardStateChangeListener(this);
        mEnsureDialog = new EnsureDialog.Builder(mActivity).setMsg("是否需要保存作答？").setLeft("不需要").setRight("保存").build();
        mDeleteDialog = new EnsureDialog.Builder(this).setMsg("确定要清空作答吗？").setLeft("取消").setRight("确定").build();
        mLoadDialog = new LoadDialog.Builder(this).setMsg("正在识别...").build();
        ImageView helper = findViewById(R.id.iv_recording_helper);
        mRecordHelper = new RecordHelper(helper);
        mRecordState = new RecordState(mActivity);
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.tv_empty).setOnClickListener(this);
        // "Save" delivers the current text through onRightClick, while "not needed" closes the
        // screen without calling back.
        mEnsureDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {
            @Override
            public void onRight() {
                onRightClick();
            }

            @Override
            public void onLeft() {
                finish();
            }
        });
        mDeleteDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {
            @Override
            public void onRight() {
                // Clears only the box. The caller learns of it only when the user later taps done
                // or chooses save.
                mInputEt.setText("");
            }

            @Override
            public void onLeft() {

            }
        });
        // Hold to talk: down starts recording and recognition, and up or cancel stops them and
        // waits for the result. Other actions return false and are left to the view.
        mRecordingIv.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mRecordHelper.startRecord();
                        mRecordState.show();
                        if (mIsChinese) {
                            Speech.setChinese();
                        }
                        Speech.config(false, false, false);
                        Speech.speak(new Speech.OnSpeechCallback() {
                            @Override
                            public void onRecord(double volume) {
                                mRecordState.setDecibel(volume);
                            }

                            @Override
                            public boolean isCancel() {
                                // Never reports a cancel, so recognition runs until shutUp or a
                                // result arrives.
                                return false;
                            }

                            @Override
                            public void onSuccess(String result, Object obj) {
                                // A result can arrive after the screen has started closing, and it
                                // is dropped then.
                                if (isFinishing()) {
                                    return;
                                }
                                // Results are joined with one space. For example, a box holding
                                // "a" plus a result "b" becomes "a b", while an empty box just
                                // takes "b".
                                if (mInputEt.getText().length() == 0) {
                                    mInputEt.append(result);
                                } else {
                                    mInputEt.append(" " + result);
                                }
                                mLoadDialog.dismiss();
                            }

                            @Override
                            public void onFailure(String msg) {
                                mLoadDialog.dismiss();
                            }
                        });
                        // Re-scrolls the list to the selected sentence when recording starts.
                        loadData();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mRecordHelper.stopRecord();
                        Speech.shutUp();
                        mRecordState.dismiss();
                        // Stays up until onSuccess or onFailure dismisses it.
                        mLoadDialog.show();
                        loadData();
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            checkAnswer();
        } else if (id == R.id.tv_right) {
            onRightClick();
        } else if (id == R.id.tv_empty) {
            // An empty box needs no clearing, so no confirmation is shown.
            if (TextUtils.isEmpty(mInputEt.getText().toString())) {
                return;
            }
            mDeleteDialog.setMsg("确定要清空作答吗？");
            mDeleteDialog.show();
        }
    }

    /**
     * Compares the trimmed text with the starting answer, so trailing spaces alone do not count as
     * a change. When the starting answer is null, TextUtils.equals never matches the non-null
     * text, so the save dialog is shown.
     */
    private void checkAnswer() {
        String str = mInputEt.getText().toString().trim();
        if (TextUtils.equals(str, mAnswer)) {
            finish();
        } else {
            mEnsureDialog.show();
        }
    }

    @Override
    protected void onRightClick() {
        // Hands over the untrimmed text. Without a callback the screen just closes.
        if (sCallback != null) {
            String str = mInputEt.getText().toString();
            sCallback.onSuccess(str, null);
        }
        finish();
    }

    @Override
    protected void loadData() {
        // Posting defers the scroll until the list has been laid out, so the target row can be
        // found.
        mContentRv.post(new Runnable() {
            @Override
            public void run() {
                mSmoothScroll.smoothMoveToPosition(mIndex);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same check as the back icon instead of closing directly.
        checkAnswer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UiManager.removeUi(this);
        if (mSoftKeyBoard != null) {
            mSoftKeyBoard.release();
        }
        // Clears the static reference so the caller is not held after this screen is gone; a
        // screen recreated by a configuration change keeps it.
        if (!isChangingConfigurations()) {
            // Any later onRightClick finds no callback and only finishes.
            sCallback = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the keyboard is open, a touch on the record image only hides the keyboard and is
        // consumed. Recording therefore starts only on a press after the keyboard has closed.
        if (mRecordingIv != null && mIsOpenSoft) {
            if (mRect == null) {
                mRect = new Rect();
            }
            mRecordingIv.getGlobalVisibleRect(mRect);
            if (mRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                if (mInputEt != null) {
                    SoftInput.hideSoftInput(mInputEt.getWindowToken(), getApplicationContext());
                }
                return true;
            }
        }
        // Otherwise the input-state helper may consume the touch, and only then does normal
        // dispatch run.
        if (mSoftInputState.dispatchTouchEvent(ev, this, mInputEt)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onSoftKeyBoardOpen(int height) {
        // Gates the record-image interception in dispatchTouchEvent.
        mIsOpenSoft = true;
        mSplit.changeState(height);
        mSoftInputState.setFocusable(mInputEt, true);
        // The scroll runs 200 ms after the layout is told the keyboard height, rather than in the
        // same call.
        Global.postDelay(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 200);
    }

    @Override
    public void onSoftKeyBoardClose() {
        mIsOpenSoft = false;
        // Passing the layout's own height instead of a keyboard height is how the closed state is
        // signalled.
        mSplit.changeState(mSplit.getHeight());
        mSoftInputState.setFocusable(mInputEt, false);
    }
}
