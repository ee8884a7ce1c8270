/*
 * Shows one small question of a multi-part item and lets the learner answer it either as typed
 * text, filled in by keyboard or by holding a speech button, or as a grid of uploaded pictures.
 * Setup runs through initData, initView and setListener, and every edit is written straight back
 * into the question's Answer object: text via setAnswer, images via setImageAnswer after an upload
 * succeeds. mAnswerMethod decides which input is visible. Switching away from a non-empty answer
 * goes through a confirmation dialog that wipes the old answer first. Touch dispatch and
 * keyboard-state callbacks decide whether a tap on the microphone only closes the soft keyboard.
 */
package com.zenreren.ai.test.question.bank.ui.fragment.small;

import android.graphics.Color;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.RichTextEngine;
import com.zenreren.ai.test.base.lib.SoftInput;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.EnsureDialog;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.gallery.CameraActivity;
import com.zenreren.ai.test.gallery.ImageHouseActivity;
import com.zenreren.ai.test.gallery.ImagePreviewActivity;
import com.zenreren.ai.test.gallery.dao.OnGalleryResultCallback;
import com.zenreren.ai.test.gallery.dao.OnImageSelectedCallback;
import com.zenreren.ai.test.gallery.dao.PublicVariable;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.api.IUploader;
import com.zenreren.ai.test.question.bank.bean.Answer;
import com.zenreren.ai.test.question.bank.dao.Speech;
import com.zenreren.ai.test.question.bank.ui.adapter.ImageAnswerAdapter;
import com.zenreren.ai.test.question.bank.ui.fragment.base.QuestionBaseFragment;
import com.zenreren.ai.test.question.bank.ui.widget.ImageSelect;
import com.zenreren.ai.test.question.bank.ui.widget.RecordHelper;
import com.zenreren.ai.test.question.bank.util.SoftInputState;

import java.util.ArrayList;

/**
 * 简答题
 */
public class SimpleAnswerFragment extends QuestionBaseFragment implements OnImageSelectedCallback,
        OnGalleryResultCallback {

    /**
     * Values of mAnswerMethod and mNextMethod; changeAnswerMethod maps each one to the set of
     * visible views.
     */
    private final static int METHOD_TEXT = 0;
    private final static int METHOD_IMG = 1;

    /**
     * Last keyboard state reported to changeSoftKeyBoardState; dispatchTouchEvent reads it to
     * decide whether a microphone tap only hides the keyboard.
     */
    private boolean mIsOpenSoft;
    /**
     * True when the topic id matches one of three fixed ids; it makes the speech touch handler
     * call Speech.setChinese() before recognition starts.
     */
    private boolean mIsChinese;
    /**
     * Adapter position chosen for removal, kept between the tap on the remove icon and the delete
     * dialog's confirm button.
     */
    private int mDeletePosition;
    private int mAnswerMethod;
    /**
     * Target method requested while an answer exists; it is applied only when the change dialog is
     * confirmed.
     */
    private int mNextMethod;
    /**
     * Current text answer, mirrored into the question's answer list by setAnswer; an empty value
     * lets the method be switched without confirmation.
     */
    private String mAnswerString = "";
    private SoftInputState mSoftInputState;
    /**
     * Created lazily and reused on every touch event to avoid allocating a Rect per event.
     */
    private Rect mRect;

    private TextView mTopTv;
    private TextView mStemTv;
    private EditText mInputEt;
    private RichTextEngine mRichTextEngine;
    private View mRecordingLayout;
    private ImageView mRecordingIv;
    private RecordHelper mRecordHelper;
    private RecyclerView mRv;
    private ImageSelect mImageSelect;
    private EnsureDialog mDeleteDialog;
    private EnsureDialog mChangeDialog;
    private ImageAnswerAdapter mImageAdapter;

    @Override
    protected void initData() {
        // When mWillContinue is false the engine and soft-input helper stay null, which is why
        // dispatchTouchEvent null-checks mSoftInputState.
        super.initData();
        if (!mWillContinue) {
            return;
        }
        ArrayList<String> stringList = mQuestion.getAnswer().getAnswer();
        // Only the first stored string is used as the text answer; an empty list leaves
        // mAnswerString as "".
        if (!stringList.isEmpty()) {
            mAnswerString = stringList.get(0);
        }
        mRichTextEngine = new RichTextEngine();
        mSoftInputState = new SoftInputState();
        String topicId = mQuestion.getTopicId();
        mIsChinese = "38".equals(topicId) || "50".equals(topicId) || "25".equals(topicId);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_question_fragment_small_simple_answer;
    }

    @Override
    protected void findView() {
        mTopTv = (TextView) findViewById(R.id.tv_top);
        mStemTv = (TextView) findViewById(R.id.tv_stem);
        mInputEt = (EditText) findViewById(R.id.et_input);
        mRecordingLayout = findViewById(R.id.layout_recording);
        mRecordingIv = (ImageView) findViewById(R.id.iv_recording);
        mRv = (RecyclerView) findViewById(R.id.rv);
    }

    @Override
    protected void initView() {
        // mSmallIndex is zero-based, so the first small question is shown as 1; only this index
        // gets the darker colour.
        SpannableString span = new SpannableString(String.valueOf(mSmallIndex + 1));
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, span.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // For example, with mQuestionNumber 3 and mSmallIndex 1 the header reads 本题共3个小题（2/3）;
        // with a single question the position part is left out.
        if (mQuestionNumber > 1) {
            mTopTv.setText(builder
                    .append("本题共")
                    .append(String.valueOf(mQuestionNumber))
                    .append("个小题（")
                    .append(span)
                    .append("/")
                    .append(String.valueOf(mQuestionNumber))
                    .append("）"));
        } else {
            mTopTv.setText(builder
                    .append("本题共")
                    .append(String.valueOf(mQuestionNumber))
                    .append("个小题"));
        }
        String number = mQuestion.getIndexList().get(0) + ".";
        String stem = mQuestion.getStem();
        // Without a visible stem only the number, such as "4.", is shown; otherwise the number and
        // stem are joined with a non-breaking space and rendered as HTML.
        if (!mQuestion.isShowStem() || TextUtils.isEmpty(stem)) {
            mStemTv.setText(number);
        } else {
            String warehouse = number + "&nbsp;" + stem;
            mRichTextEngine.fromHtml(mStemTv, warehouse, false, null);
        }

        RelativeLayout.LayoutParams recordingParams = (RelativeLayout.LayoutParams) mRecordingLayout.getLayoutParams();
        // Passing 0 as the anchor removes the bottom alignment, so the recording bar sits directly
        // below the input field instead.
        recordingParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        recordingParams.addRule(RelativeLayout.BELOW, R.id.et_input);
        mRecordingLayout.setLayoutParams(recordingParams);

        // The text is restored before the TextWatcher is added in setListener, so this call does
        // not write the answer back.
        mInputEt.setText(mAnswerString);
        mInputEt.setFilters(new InputFilter[]{SoftInput.getEmojiFilter()});
        SoftInput.disableCopyAndPaste(mInputEt);
        findViewById(R.id.btn_listener).setVisibility(View.GONE);
        findViewById(R.id.space_record).setVisibility(View.GONE);
        findViewById(R.id.btn_record).setVisibility(View.GONE);

        Answer answer = mQuestion.getAnswer();
        ArrayList<String> imageAnswer = answer.getImageAnswer();
        ArrayList<String> imageLocal = answer.getImageLocal();
        // mAnswerMethod defaults to text; existing image answers switch the starting mode to
        // images before changeAnswerMethod applies it.
        if (!imageAnswer.isEmpty()) {
            mAnswerMethod = METHOD_IMG;
        }
        changeAnswerMethod();

        int spanCount = PublicVariable.getSpanCount(getActivity().getApplicationContext());
        mRv.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        // The adapter is given the Answer's own image lists together with the grid's column count.
        mImageAdapter = new ImageAnswerAdapter(getActivity(), imageAnswer, imageLocal,
                spanCount);
        mRv.setAdapter(mImageAdapter);

        mDeleteDialog = new EnsureDialog.Builder(getActivity())
                .setLeft("取消")
                .setRight("确定")
                .build();
        mChangeDialog = new EnsureDialog.Builder(getActivity())
                .setMsg(getResources().getString(R.string.ai_question_bank_change_answer))
                .setLeft("取消")
                .setRight("确定")
                .build();

        // With answer mode 1 the image button is hidden, so the learner cannot leave text mode.
        if (mConfig.getAnswerMode() == 1) {
            findViewById(R.id.btn_img).setVisibility(View.GONE);
        }

        // 语音辅助
        ImageView iv = (ImageView) findViewById(R.id.iv_recording_helper);
        // Wraps the helper icon; startRecord and stopRecord are driven by the microphone touch
        // handler below.
        mRecordHelper = new RecordHelper(iv);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_pen).setOnClickListener(this);
        findViewById(R.id.btn_img).setOnClickListener(this);
        findViewById(R.id.tv_empty).setOnClickListener(this);

        mRv.addOnItemTouchListener(new OnItemClickListener(mRv) {
            // Reused for every hit test on a remove icon in this listener.
            Rect rect = new Rect();

            @Override
            public boolean onItemClick(RecyclerView.ViewHolder holder, MotionEvent event) {
                // 触摸到了哪张图片
                final int position = holder.getLayoutPosition();
                ImageAnswerAdapter.Image image = mImageAdapter.getItem(position);
                // Items of type 1 are the add button, which opens the camera or gallery chooser;
                // the chooser is built on first use and reused later.
                if (image.getType() == 1) {
                    // 点击了添加按钮
                    if (mImageSelect == null) {
                        mImageSelect = new ImageSelect(getActivity());
                        mImageSelect.setOnImageSelectClickListener(new ImageSelect.OnImageSelectClickListener() {
                            @Override
                            public void onCameraSelect() {
                                CameraActivity.openCamera(getActivity(),
                                        SimpleAnswerFragment.this);
                            }

                            @Override
                            public void onGallerySelect() {
                                // The gallery limit comes from the adapter count; for example,
                                // with 2 items it asks for 3 - 2 + 1 = 2 pictures.
                                ImageHouseActivity.openPictureHouse(getActivity(),
                                        3 - mImageAdapter.getItemCount() + 1,
                                        new String[]{".webp", ".downloading"},
                                        SimpleAnswerFragment.this);
                            }
                        });
                    }
                    mImageSelect.show();
                } else {
                    // 点击了图片，看看是否点中了右上角的叉
                    ImageAnswerAdapter.ViewHolder holder1 = (ImageAnswerAdapter.ViewHolder) holder;
                    // Both the visible rect and the raw event coordinates are in screen space, so
                    // a tap on the corner remove icon can be told apart from a tap on the picture.
                    holder1.iv_remove.getGlobalVisibleRect(rect);
                    if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        mDeletePosition = position;
                        // The position number appears in the message only when more than two
                        // adapter items exist; for example, position 1 reads as picture 2.
                        if (mImageAdapter.getItemCount() > 2) {
                            mDeleteDialog.setMsg("确定要删除第" + (position + 1) + "张图片吗？");
                        } else {
                            mDeleteDialog.setMsg("确定要删除这张图片吗？");
                        }
                        mDeleteDialog.show();
                    } else {
                        // 预览图片
                        ArrayList<String> imageAnswerList = mImageAdapter.getImageAnswerList(true);
                        if (!imageAnswerList.isEmpty()) {
                            ImagePreviewActivity.openPicturePreview(getActivity(), imageAnswerList, position);
                        }
                    }
                }
                // The touch is always consumed, whichever branch ran.
                return true;
            }
        });

        mChangeDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {
            @Override
            public void onLeft() {
            }

            @Override
            public void onRight() {
                // Runs only after the learner confirms losing the current answer: the old answer
                // is wiped before the new method's views are shown.
                mAnswerMethod = mNextMethod;
                emptyAnswer();
                changeAnswerMethod();
            }
        });

        mDeleteDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {
            @Override
            public void onLeft() {
            }

            @Override
            public void onRight() {
                // This dialog serves two cases, clearing the text from tv_empty and removing one
                // picture, and the current method decides which one runs; mDeletePosition matters
                // only in image mode.
                if (mAnswerMethod == METHOD_TEXT) {
                    setAnswer("");
                    // Clearing the field also triggers the TextWatcher, which stores "" again.
                    mInputEt.setText("");
                } else if (mAnswerMethod == METHOD_IMG) {
                    mImageAdapter.remove(mDeletePosition);
                }
            }
        });

        mRecordingIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Returning true from ACTION_DOWN is needed for this view to receive the
                        // matching UP or CANCEL events that stop recording.
                        mRecordHelper.startRecord();
                        if (mIsChinese) {
                            Speech.setChinese();
                        }
                        Speech.config(true, true, false);
                        Speech.speak(new OnResultCallback<String, String>() {
                            @Override
                            public void onSuccess(String result, Object data) {
                                Editable editable = mInputEt.getText();
                                // Recognised text is appended, with a separating space when the
                                // field already has text; the append fires the TextWatcher, which
                                // saves the answer.
                                if (editable.length() == 0) {
                                    mInputEt.append(result);
                                } else {
                                    mInputEt.append(" " + result);
                                }
                            }

                            @Override
                            public void onFailure(String msg) {
                            }

                            @Override
                            public boolean isCancel() {
                                return false;
                            }
                        });
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        mRecordHelper.stopRecord();
                        // Lifting the finger or cancelling the gesture stops both the helper
                        // animation and recognition.
                        Speech.shutUp();
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        mInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is trimmed and saved at once, including programmatic changes made by
                // emptyAnswer and the delete dialog.
                String input = s.toString().trim();
                setAnswer(input);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_pen) {
            // Tapping the already active method does nothing; otherwise the switch is immediate
            // when no answer exists, or waits for the change dialog with mNextMethod holding the
            // target.
            if (mAnswerMethod == METHOD_TEXT) {
                return;
            }
            if (canChangeDirect()) {
                mAnswerMethod = METHOD_TEXT;
                changeAnswerMethod();
            } else {
                mNextMethod = METHOD_TEXT;
                mChangeDialog.show();
            }
        } else if (id == R.id.btn_img) {
            if (mAnswerMethod == METHOD_IMG) {
                return;
            }
            if (canChangeDirect()) {
                mAnswerMethod = METHOD_IMG;
                changeAnswerMethod();
            } else {
                mNextMethod = METHOD_IMG;
                mChangeDialog.show();
            }
        } else if (id == R.id.tv_empty) {
            // Clearing is offered only when there is text; the delete dialog then clears it
            // because the mode is text.
            if (TextUtils.isEmpty(mAnswerString)) {
                return;
            }
            mDeleteDialog.setMsg("确定要清空作答吗？");
            mDeleteDialog.show();
        }
    }

    @Override
    public void onImageSelected(final ArrayList<String> pathList) {
        // Pictures chosen after the question is over are ignored and never uploaded.
        if (isOver()) {
            return;
        }
        upload(pathList);
    }

    @Override
    public void onGalleryResult(String path) {
        if (isOver()) {
            return;
        }
        // A single camera path is wrapped in a list so it follows the same upload path as gallery
        // picks.
        ArrayList<String> list = new ArrayList<>(1);
        list.add(path);
        upload(list);
    }

    private void upload(final ArrayList<String> paths) {
        IUploader uploader = mConfig.getUploader();
        // Without a configured uploader, picked pictures are silently dropped.
        if (uploader == null) {
            return;
        }
        uploader.upload(paths, new OnResultCallback<String[], String>() {
            @Override
            public void onSuccess(String[] result, Object otherResult) {
                final int size = paths.size();
                // Results are matched to paths by index, so a missing array or a size mismatch
                // drops the whole batch.
                if (result == null || result.length != size) {
                    return;
                }
                ArrayList<ImageAnswerAdapter.Image> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    String url = result[i];
                    // A null URL skips only that picture; for example, paths [a, b] with results
                    // [u, null] add one image with local a and remote u.
                    if (url == null) {
                        continue;
                    }
                    ImageAnswerAdapter.Image image = new ImageAnswerAdapter.Image();
                    image.setLocalUrl(paths.get(i));
                    image.setRemoteUrl(url);
                    list.add(image);
                }
                // After the grid is updated, the new lists are copied into the question's Answer.
                mImageAdapter.addImage(list);
                setImageAnswer();
            }

            // Upload failures are ignored, so the grid stays as it was.
            @Override
            public void onFailure(String msg) {
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
    }

    private boolean canChangeDirect() {
        // A switch needs no confirmation only when the text is empty and the adapter holds at most
        // one item.
        return TextUtils.isEmpty(mAnswerString) && mImageAdapter.getItemCount() <= 1;
    }

    private void setAnswer(String answer) {
        mAnswerString = answer;
        ArrayList<String> stringList = mQuestion.getAnswer().getAnswer();
        // The answer list always ends up with exactly one entry, so clearing stores [""] rather
        // than an empty list.
        stringList.clear();
        stringList.add(answer);
    }

    public void setImageAnswer() {
        // For the adapter, false yields the remote URLs and true the local paths, stored in
        // imageAnswer and imageLocal respectively.
        ArrayList<String> imageAnswers = mImageAdapter.getImageAnswerList(false);
        ArrayList<String> localAnswers = mImageAdapter.getImageAnswerList(true);
        // If the adapter yields no remote URLs, the stored lists are left untouched.
        if (imageAnswers.isEmpty()) {
            return;
        }
        Answer answer = mQuestion.getAnswer();
        ArrayList<String> imageAnswer = answer.getImageAnswer();
        // A non-empty stored list is refilled in place; an empty one is replaced by the adapter's
        // list.
        if (!imageAnswer.isEmpty()) {
            imageAnswer.clear();
            imageAnswer.addAll(imageAnswers);
        } else {
            answer.setImageAnswer(imageAnswers);
        }
        ArrayList<String> imageLocal = answer.getImageLocal();
        if (!imageLocal.isEmpty()) {
            imageLocal.clear();
            imageLocal.addAll(localAnswers);
        } else {
            answer.setImageLocal(localAnswers);
        }
    }

    private void emptyAnswer() {
        // Setting the text to "" runs the TextWatcher, which resets the stored text answer as
        // well.
        mInputEt.setText("");
        Answer answer = mQuestion.getAnswer();
        answer.getImageAnswer().clear();
        answer.getImageLocal().clear();
        mImageAdapter.removeAll();
    }

    private void changeAnswerMethod() {
        ImageView penIv = (ImageView) findViewById(R.id.iv_pen);
        ImageView imgIv = (ImageView) findViewById(R.id.iv_img);
        // The icon pair swaps between the _0 and _1 images to mark the active method; text mode
        // shows the input and recording bar, and image mode shows only the grid.
        if (mAnswerMethod == METHOD_TEXT) {
            penIv.setImageResource(R.mipmap.ai_question_ic_answer_input_0);
            imgIv.setImageResource(R.mipmap.ai_question_ic_answer_img_1);
            mInputEt.setVisibility(View.VISIBLE);
            mRecordingLayout.setVisibility(View.VISIBLE);
            mRv.setVisibility(View.GONE);
        } else if (mAnswerMethod == METHOD_IMG) {
            penIv.setImageResource(R.mipmap.ai_question_ic_answer_input_1);
            imgIv.setImageResource(R.mipmap.ai_question_ic_answer_img_0);
            mInputEt.setVisibility(View.GONE);
            mRecordingLayout.setVisibility(View.GONE);
            mRv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the keyboard is open, a touch on the microphone only hides the keyboard and is
        // consumed, so recording starts only on a later press.
        if (mRecordingIv != null && mIsOpenSoft) {
            if (mRect == null) {
                mRect = new Rect();
            }
            mRecordingIv.getGlobalVisibleRect(mRect);
            if (mRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                if (mInputEt != null && getActivity() != null) {
                    SoftInput.hideSoftInput(mInputEt.getWindowToken(),
                            getActivity().getApplicationContext());
                }
                return true;
            }
        }

        // All other touches go to SoftInputState; before initData has created it, false is
        // returned.
        return mSoftInputState != null && mSoftInputState.dispatchTouchEvent(ev,
                SimpleAnswerFragment.this, mInputEt);
    }

    @Override
    public void changeSoftKeyBoardState(boolean isOpenSoftKeyboard) {
        // Stores the state for dispatchTouchEvent and makes the input focusable only while the
        // keyboard is open.
        mIsOpenSoft = isOpenSoftKeyboard;
        if (mSoftInputState != null) {
            if (!isOpenSoftKeyboard) {
                mSoftInputState.setFocusable(mInputEt, false);
            } else {
                mSoftInputState.setFocusable(mInputEt, true);
            }
        }
    }
}
