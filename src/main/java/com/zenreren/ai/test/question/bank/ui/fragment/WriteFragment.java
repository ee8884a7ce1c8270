/*
 * Lets a student answer one written question in one of three modes: typed text edited on a
 * separate screen, voice dictation, or uploaded images. initData takes the first sub-question and
 * its saved text. initView borrows a pooled WebView, picks the starting mode from the saved answer
 * and builds the image grid and dialogs. loadData then renders the question HTML off the main
 * thread; that HTML is also required before the text editor can open. The question's Answer object
 * is the shared state, written by setAnswer, setImageAnswer, uploadRecord and emptyAnswer.
 * Switching modes while content exists goes through a confirm dialog that first wipes every kind
 * of answer.
 */
package com.zenreren.ai.test.question.bank.ui.fragment;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.WebBrowser;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.net.OnSucceedCallback;
import com.zenreren.ai.test.base.view.SplitLayout;
import com.zenreren.ai.test.base.widget.EnsureDialog;
import com.zenreren.ai.test.base.widget.LoadDialog;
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
import com.zenreren.ai.test.question.bank.bean.Question;
import com.zenreren.ai.test.question.bank.dao.BaseHtmlCreator;
import com.zenreren.ai.test.question.bank.dao.CommonHtmlCreator;
import com.zenreren.ai.test.question.bank.dao.Speech;
import com.zenreren.ai.test.question.bank.ui.activity.WriteActivity;
import com.zenreren.ai.test.question.bank.ui.adapter.ImageAnswerAdapter;
import com.zenreren.ai.test.question.bank.ui.fragment.base.WriteAudioFragment;
import com.zenreren.ai.test.question.bank.ui.widget.ImageSelect;
import com.zenreren.ai.test.question.bank.ui.widget.RecordHelper;
import com.zenreren.ai.test.question.bank.util.PublicContent;
import com.zenreren.ai.test.question.bank.util.SoftInputState;
import com.zenreren.ai.test.xs.oral.evaluate.util.WavUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * Acts as the result receiver for both the camera screen and the picture-house screen; both result
 * paths end in upload.
 */
public class WriteFragment extends WriteAudioFragment implements OnImageSelectedCallback, OnGalleryResultCallback {

    private SplitLayout mSplit;
    private WebBrowser mWebBrowser;
    private Question mQuestion;
    private String mHtml;
    private TextView mIndexTv;
    private EditText mInputEt;
    private RecyclerView mRv;
    private SoftInputState mSoftInputState;
    /**
     * Set on every touch by dispatchTouchEvent through SoftInputState, and read in onClick to
     * decide whether a tap on the text box opens the editor.
     */
    private boolean mIsClick;
    private ImageAnswerAdapter mImageAdapter;
    private RecordHelper mRecordHelper;
    private View mRecordingLayout;
    private ImageView mRecordingIv;
    private EnsureDialog mChangeDialog;
    private LoadDialog mLoadDialog;

    /**
     * initView derives the starting value from the saved answer; the int default of 0 leaves
     * handwriting selected when nothing was saved.
     */
    private int mAnswerMethod;                  //题目作答的方式(0：手写，1：听写，2：图片)
    private String mAnswerString = "";          //文本作答的内容
    /**
     * Holds the requested mode while mChangeDialog is open; only the dialog's confirm handler
     * copies it into mAnswerMethod.
     */
    private int mNextMethod;                    //确认后要切换到的作答方式
    private ImageSelect mImageSelect;
    private EnsureDialog mDeleteDialog;
    /**
     * Adapter position captured when a remove icon is tapped, read later by the delete dialog's
     * confirm handler in image mode.
     */
    private int mDeletePosition;

    @Override
    protected int getLayoutId() {
        return R.layout.ai_question_fragment_write;
    }

    @Override
    protected void initData() {
        super.initData();
        // The base class may already have stopped setup; an empty question list also clears
        // mWillContinue, and only the first sub-question is used.
        if (!mWillContinue) {
            return;
        }
        ArrayList<Question> questions = mWholeQuestion.getQuestions();
        if (questions.isEmpty()) {
            mWillContinue = false;
            return;
        }
        mQuestion = questions.get(0);
        ArrayList<String> answerList = mQuestion.getAnswer().getAnswer();
        // Only the first stored string is the text answer; with an empty list the field stays "".
        if (!answerList.isEmpty()) {
            mAnswerString = answerList.get(0);
        }

        // Non-cancelable so the user cannot interact while composeRecord merges recordings in the
        // background.
        mLoadDialog = new LoadDialog.Builder(getActivity())
                .setCancelable(false)
                .build();
    }

    @Override
    protected void findView() {
        mSplit = (SplitLayout) findViewById(R.id.split);
        mIndexTv = (TextView) findViewById(R.id.tv_index);
        mInputEt = (EditText) findViewById(R.id.et_input);
        mRecordingLayout = findViewById(R.id.layout_recording);
        mRecordingIv = (ImageView) findViewById(R.id.iv_recording);
        mRv = (RecyclerView) findViewById(R.id.rv);
    }

    @Override
    protected void initView() {
        // The WebView comes from a shared cache pool and goes back to it in onDestroy; it is added
        // as child 0 before inflateChild runs.
        WebView webView = PublicContent.sWebViewCachePool.acquireInternal(getActivity());
        mSplit.addView(webView, 0);
        mSplit.inflateChild();
        mWebBrowser = new WebBrowser(webView);

        //设置分割布局
        mSplit.setMaxSplitFactor(0.5f);

        //设置题号
        String text = mQuestion.getIndexList().get(0);
        // An empty index shows nothing; otherwise a period is appended, so "3" displays as "3.".
        if (TextUtils.isEmpty(text)) {
            mIndexTv.setText("");
        } else {
            mIndexTv.setText(text + ".");
        }

        // The box never takes focus or shows a cursor, so no keyboard opens here; taps reach
        // onClick, which opens WriteActivity.
        mInputEt.setFocusable(false);
        mInputEt.setCursorVisible(false);
        mInputEt.setText(mAnswerString);

        Answer answer = mQuestion.getAnswer();
        String record = answer.getRecord();
        ArrayList<String> imageAnswer = answer.getImageAnswer();
        ArrayList<String> imageLocal = answer.getImageLocal();

        // Images are checked before the recording, so when both exist the recording wins and the
        // mode ends at 1.
        if (!imageAnswer.isEmpty()) {
            mAnswerMethod = 2;
        }
        if (!TextUtils.isEmpty(record)) {
            //设置录音
            setAudioUrl(answer.getRecordLocal());
            mAnswerMethod = 1;
        }


        // Must run after mAnswerMethod is settled so icons, visibility and layout match the chosen
        // mode.
        changeAnswerMethod();

        // The same span count drives both the grid and the adapter, keeping the cell sizing
        // consistent.
        int spanCount = PublicVariable.getSpanCount(getActivity().getApplicationContext());
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        mRv.setLayoutManager(layoutManager);
        // The adapter is built from the answer's remote and local image lists, so saved images
        // reappear.
        mImageAdapter = new ImageAnswerAdapter(getActivity(), imageAnswer, imageLocal, spanCount);
        mRv.setAdapter(mImageAdapter);

        // No message is set here because this dialog is shared by image removal and by clearing
        // the answer; each caller sets its own text before showing it.
        mDeleteDialog = new EnsureDialog.Builder(getActivity())
                .setLeft("取消")
                .setRight("确定")
                .build();

        mChangeDialog = new EnsureDialog.Builder(getActivity())
                .setMsg(getResources().getString(R.string.ai_question_bank_change_answer))
                .setLeft("取消")
                .setRight("确定")
                .build();

        // Hands the play button to the base class's audio handling for the recording.
        setAudioListener(findViewById(R.id.btn_listener));

        // When the config's answer mode is 1, the image and play buttons are hidden, leaving
        // handwriting and dictation.
        if (mConfig.getAnswerMode() == 1) {
            findViewById(R.id.btn_img).setVisibility(View.GONE);
            findViewById(R.id.btn_listener).setVisibility(View.GONE);
        }

        ImageView recordIv = (ImageView) findViewById(R.id.iv_recording_helper);
        mRecordHelper = new RecordHelper(recordIv);
    }

    @Override
    protected void setListener() {
        //手写
        findViewById(R.id.btn_pen).setOnClickListener(this);
        //听写
        findViewById(R.id.btn_record).setOnClickListener(this);
        //图片
        findViewById(R.id.btn_img).setOnClickListener(this);
        //文本输入
        findViewById(R.id.et_input).setOnClickListener(this);
        //清空
        findViewById(R.id.tv_empty).setOnClickListener(this);

        // Handles taps on grid items itself instead of per-view click listeners; the Rect is
        // reused for hit-testing the remove icon.
        mRv.addOnItemTouchListener(new OnItemClickListener(mRv) {
            Rect rect = new Rect();

            @Override
            public boolean onItemClick(RecyclerView.ViewHolder vh, MotionEvent e) {
                int position = vh.getLayoutPosition();
                // An item of type 1 is the add tile; any other item is an existing image.
                if (mImageAdapter.getItem(position).getType() == 1) {
                    //新增图片

                    if (mImageSelect == null) {
                        // The picker is created on first use and reused afterwards, keeping one
                        // listener pair.
                        mImageSelect = new ImageSelect(getActivity());
                        mImageSelect.setOnImageSelectClickListener(new ImageSelect.OnImageSelectClickListener() {
                            @Override
                            public void onCameraSelect() {
                                CameraActivity.openCamera(getActivity(), WriteFragment.this);
                            }

                            @Override
                            public void onGallerySelect() {
                                // The allowed count is 3 - itemCount + 1, e.g. with 2 items in the
                                // grid the picker allows 2 more; the string array lists suffixes
                                // handed to the picture house.
                                ImageHouseActivity.openPictureHouse(getActivity(),
                                        3 - mImageAdapter.getItemCount() + 1,
                                        new String[]{".webp", ".downloading"},
                                        WriteFragment.this);
                            }
                        });
                    }
                    mImageSelect.show();
                } else {
                    //获取该图片的关闭图标的位置
                    ((ImageAnswerAdapter.ViewHolder) vh).iv_remove.getGlobalVisibleRect(rect);
                    // Raw event coordinates and the global visible rect are both in screen space,
                    // so this tests whether the tap landed on the remove icon.
                    if (rect.contains((int) e.getRawX(), (int) e.getRawY())) {
                        //删除
                        mDeletePosition = position;
                        // With more than two items the message names the image, e.g. position 1
                        // reads as image 2; otherwise a generic message is used.
                        if (mImageAdapter.getItemCount() > 2) {
                            mDeleteDialog.setMsg("确定要删除第" + (position + 1) + "张图片吗？");
                        } else {
                            mDeleteDialog.setMsg("确定要删除这张图片吗？");
                        }
                        mDeleteDialog.show();
                    } else {
                        //图片预览
                        ArrayList<String> links = mImageAdapter.getImageAnswerList(true);
                        if (!links.isEmpty()) {
                            ImagePreviewActivity.openPicturePreview(getActivity(), links, position);
                        }
                    }
                }
                // Returning true marks every item tap as handled.
                return true;
            }
        });

        mChangeDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {
            @Override
            public void onRight() {
                // Confirming applies the pending mode, clears all answer content and then redraws
                // the mode UI, in that order so the new mode starts empty.
                mAnswerMethod = mNextMethod;
                //清空答案
                emptyAnswer();
                //切换作答方式
                changeAnswerMethod();
            }

            @Override
            public void onLeft() {

            }
        });

        mDeleteDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {
            @Override
            public void onRight() {
                // In dictation mode confirming clears the text answer and box; in image mode it
                // removes the image at mDeletePosition.
                if (mAnswerMethod == 1) {
                    setAnswer("");
                    mInputEt.setText("");
                } else if (mAnswerMethod == 2) {
                    mImageAdapter.remove(mDeletePosition);
                }
            }

            @Override
            public void onLeft() {
            }
        });


        //语音输入
        mRecordingIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press-and-hold: ACTION_DOWN starts recording and recognition, ACTION_UP or
                // ACTION_CANCEL stops both.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //暂停音频
                        pauseAudio();
                        //开始录音
                        mRecordHelper.startRecord();
                        //开始语音转换文本
                        Speech.config(true, true, true);
                        Speech.speak(new OnResultCallback<String, String>() {
                            @Override
                            public void onSuccess(String result, Object extra) {
                                // Each recognized result is appended, space-separated unless the
                                // box is empty, e.g. "hello" then "world" gives "hello world", and
                                // the whole text is saved.
                                if (mInputEt.getText().length() == 0) {
                                    mInputEt.append(result);
                                } else {
                                    mInputEt.append(" " + result);
                                }
                                setAnswer(mInputEt.getText().toString());

                                // The extra, when present, is the new recording's file path,
                                // handed to composeRecord for merging and upload.
                                if (extra != null) {
                                    String record = extra.toString();
                                    composeRecord(record);
                                }
                            }

                            @Override
                            public void onFailure(String message) {

                            }

                            @Override
                            public boolean isCancel() {
                                return false;
                            }
                        });
                        // Returning true on ACTION_DOWN keeps this view receiving the matching up
                        // or cancel event.
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        //停止录音
                        mRecordHelper.stopRecord();
                        //停止语音转换文本
                        Speech.shutUp();
                        return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The helper is created lazily; returning false leaves the event unconsumed so normal
        // dispatch continues.
        if (mSoftInputState == null) {
            mSoftInputState = new SoftInputState();
        }
        mIsClick = mSoftInputState.isClick(event);
        return false;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The three mode buttons share one pattern: ignore a tap on the current mode, switch
        // directly when nothing is answered, otherwise ask before wiping.
        if (id == R.id.btn_pen) {
            //作答方式已经是手写，不必再操作
            if (mAnswerMethod == 0) {
                return;
            }

            if (canChangeDirect()) {
                //无输入无图片，可以直接切换手写
                mAnswerMethod = 0;
                changeAnswerMethod();
            } else {
                //有输入，切换手写时警告用户会被清空
                mNextMethod = 0;
                mChangeDialog.show();
            }
        } else if (id == R.id.btn_record) {
            //作答方式已经是听写，不必再操作
            if (mAnswerMethod == 1) {
                return;
            }

            if (canChangeDirect()) {
                //无输入无图片，可以直接切换听写
                mAnswerMethod = 1;
                changeAnswerMethod();
            } else {
                //有输入，切换听写时警告用户会被清空
                mNextMethod = 1;
                mChangeDialog.show();
            }
        } else if (id == R.id.btn_img) {
            //作答方式已经是图片，不必再操作
            if (mAnswerMethod == 2) {
                return;
            }

            if (canChangeDirect()) {
                //无输入无图片，可以直接切换图片
                mAnswerMethod = 2;
                changeAnswerMethod();
            } else {
                //有输入，切换图片时警告用户会被清空
                mNextMethod = 2;
                mChangeDialog.show();
            }
        } else if (id == R.id.et_input) {
            //文本框的点击，需要mHtml
            if (mHtml == null) {
                return;
            }
            if (mIsClick) {
                // Opens the editor with the question name, rendered HTML and current text; the
                // edited text comes back through the callback and is saved and shown.
                WriteActivity.jumpToWrite(getActivity(), mWholeQuestion.getQuestionName(), mHtml, mAnswerString, new OnSucceedCallback<String>() {
                    @Override
                    public void onSuccess(String s, Object extra) {
                        // The result can arrive after this fragment has ended, in which case it is
                        // dropped.
                        if (isOver()) {
                            return;
                        }
                        setAnswer(s);
                        mInputEt.setText(s);
                    }
                });
            }
        } else if (id == R.id.tv_empty) {
            //无输入则点击无效
            if (TextUtils.isEmpty(mAnswerString)) {
                return;
            }
            pauseAudio();
            mDeleteDialog.setMsg("确定要清空作答吗？");
            mDeleteDialog.show();

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible reports this question's index to the listener with zeros for the other
        // two arguments; becoming hidden pauses playback.
        if (isVisibleToUser) {
            if (mQuestionChangeListener != null) {
                mQuestionChangeListener.onQuestionIndexChanged(mWholeQuestion.getIndex(), 0, 0);
            }
        } else {
            //暂停音频
            pauseAudio();
        }
    }

    @Override
    protected void loadData() {
        // HTML is built on a worker thread and loaded on the UI thread; mHtml is written on the
        // worker and later read by onClick.
        Global.submit(new Runnable() {
            @Override
            public void run() {
                BaseHtmlCreator creator = new CommonHtmlCreator(mConfig, mWholeQuestion);
                mHtml = creator.startCreate();
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebBrowser.loadUrlData(mHtml);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is returned to the pool before the browser wrapper is destroyed.
        if (mWebBrowser != null) {
            WebView webView = mWebBrowser.getWebView();
            PublicContent.sWebViewCachePool.cacheAndRecycle(webView);
            mWebBrowser.destroy();
        }
    }

    @Override
    public void onImageSelected(ArrayList<String> paths) {
        // Results arriving after the fragment has ended are ignored.
        if (isOver()) {
            return;
        }
        upload(paths);
    }

    @Override
    public void onGalleryResult(String path) {
        if (isOver()) {
            return;
        }
        // A single path is wrapped in a one-element list so both result paths share upload.
        ArrayList<String> arrayList = new ArrayList<>(1);
        arrayList.add(path);
        upload(arrayList);
    }

    private void upload(final ArrayList<String> paths) {
        // With no uploader configured the selection is silently dropped.
        IUploader uploader = mConfig.getUploader();
        if (uploader == null) {
            return;
        }
        uploader.upload(paths, new OnResultCallback<String[], String>() {
            @Override
            public void onSuccess(String[] data, Object extra) {
                int localSize = paths.size();
                // A missing or mismatched result array discards the whole batch; individual null
                // entries skip just that file, e.g. 3 paths with ["a", null, "c"] add two images.
                if (data == null || data.length != localSize) {
                    return;
                }
                ArrayList<ImageAnswerAdapter.Image> images = new ArrayList<>(localSize);
                ImageAnswerAdapter.Image image;
                for (int i = 0; i < localSize; i++) {
                    if (data[i] == null) {
                        continue;
                    }
                    image = new ImageAnswerAdapter.Image();
                    image.setLocalUrl(paths.get(i));
                    image.setRemoteUrl(data[i]);
                    images.add(image);
                }

                // Grid first, then setImageAnswer copies the grid's lists into the Answer.
                mImageAdapter.addImage(images);
                setImageAnswer();
            }

            @Override
            public boolean isCancel() {
                return false;
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }


    private void composeRecord(final String oldPath) {
        // With no earlier local recording the new clip is uploaded as is; otherwise the new clip
        // is appended to the existing file on a worker thread.
        final String localPath = mQuestion.getAnswer().getRecordLocal();
        if (TextUtils.isEmpty(localPath)) {
            //第一次录音，直接上传录音
            uploadRecord(oldPath);

        } else {
            //录音合成，再上传
            mLoadDialog.setMsg("正在合成...");
            mLoadDialog.show();
            Global.submit(new Runnable() {
                @Override
                public void run() {
                    final File oldRecord = new File(localPath);
                    final File newRecord = new File(oldPath);

                    // On success the existing local path is uploaded and the separate new clip
                    // file is deleted; on failure neither file is uploaded.
                    if (WavUtil.appendWav(oldRecord, newRecord)) {
                        uploadRecord(localPath);

                        //删除文件
                        newRecord.delete();

                    } else {
                        ToastUtil.fail("合成失败！");
                    }

                    // The load dialog is dismissed on the UI thread whether merging succeeded or
                    // failed.
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadDialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    private void uploadRecord(final String recordLocal) {
        IUploader uploader = mConfig.getUploader();
        if (uploader == null) {
            return;
        }
        final ArrayList<String> paths = new ArrayList<>(1);
        paths.add(recordLocal);
        // The uploader is switched to recording upload before this single file is sent.
        uploader.setRecordUpload();
        uploader.upload(paths, new OnResultCallback<String[], String>() {
            @Override
            public void onSuccess(String[] data, Object extra) {
                int localSize = paths.size();
                // Exactly one remote URL is expected for the one path; anything else leaves the
                // answer unchanged.
                if (data == null || data.length != localSize) {
                    return;
                }

                //将地址保存到Answer
                Answer answer = mQuestion.getAnswer();

                // The remote URL becomes the record and the local path is stored too;
                // composeRecord later reads recordLocal to decide whether to merge.
                answer.setRecord(data[0]);
                answer.setRecordLocal(recordLocal);

                //设置音频
                setAudioUrl(recordLocal);
            }

            @Override
            public boolean isCancel() {
                return false;
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }


    private boolean canChangeDirect() {
        // Direct switching needs empty text and at most one grid item.
        return TextUtils.isEmpty(mAnswerString) && mImageAdapter.getItemCount() <= 1;
    }


    /**
     * The text answer is kept as the single entry of the answer list, matching initData, which
     * reads index 0.
     */
    private void setAnswer(String answer) {
        mAnswerString = answer;
        ArrayList<String> answers = mQuestion.getAnswer().getAnswer();
        answers.clear();
        answers.add(answer);
    }


    /**
     * 接收图片选择的结果(本地照片，远程照片)，更新作答
     */
    public void setImageAnswer() {
        // Passing false yields the remote URLs and true the local paths; when there are no remote
        // URLs the Answer is left untouched.
        ArrayList<String> imageAnswer = mImageAdapter.getImageAnswerList(false);
        ArrayList<String> imageLocal = mImageAdapter.getImageAnswerList(true);

        if (imageAnswer.isEmpty()) {
            return;
        }

        Answer answer = mQuestion.getAnswer();

        ArrayList<String> imageAnswers = answer.getImageAnswer();
        // A non-empty stored list is refilled in place; an empty one is replaced by the new list.
        if (!imageAnswers.isEmpty()) {
            imageAnswers.clear();
            imageAnswers.addAll(imageAnswer);
        } else {
            answer.setImageAnswer(imageAnswer);
        }

        ArrayList<String> imageLocals = answer.getImageLocal();
        if (!imageLocals.isEmpty()) {
            imageLocals.clear();
            imageLocals.addAll(imageLocal);
        } else {
            answer.setImageLocal(imageLocal);
        }
    }

    private void emptyAnswer() {
        // Clears every answer kind together: text, recording (after releasing the player), both
        // image lists and the grid.
        setAnswer("");
        mInputEt.setText("");

        Answer answer = mQuestion.getAnswer();
        answer.setRecord("");
        answer.setRecordLocal("");
        //停止音频播放
        releaseAudio();

        setAudioUrl("");

        ArrayList<String> imageAnswers = answer.getImageAnswer();
        imageAnswers.clear();
        ArrayList<String> imageLocals = answer.getImageLocal();
        imageLocals.clear();

        mImageAdapter.removeAll();
    }

    /**
     * Icons ending in _0 mark the selected mode. Handwriting shows a five-line box with a 10dp
     * margin; dictation shrinks the box above the recording bar; images hide the box and show the
     * grid.
     */
    private void changeAnswerMethod() {
        ImageView penIv = (ImageView) findViewById(R.id.iv_pen);
        ImageView recordIv = (ImageView) findViewById(R.id.iv_record);
        ImageView imgIv = (ImageView) findViewById(R.id.iv_img);
        //作答内容
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mInputEt.getLayoutParams();
        switch (mAnswerMethod) {
            case 0:
                penIv.setImageResource(R.mipmap.ai_question_ic_answer_input_0);
                recordIv.setImageResource(R.mipmap.ai_question_ic_answer_record_1);
                imgIv.setImageResource(R.mipmap.ai_question_ic_answer_img_1);
                mInputEt.setVisibility(View.VISIBLE);
                mInputEt.setMinLines(5);

                mRecordingLayout.setVisibility(View.GONE);
                mRv.setVisibility(View.GONE);

                // An anchor of 0 removes any ABOVE rule left by dictation mode.
                layoutParams.addRule(RelativeLayout.ABOVE, 0);
                // Constant.DP converts 10dp to pixels, truncated to int.
                layoutParams.bottomMargin = (int) (10 * Constant.DP);
                mInputEt.setLayoutParams(layoutParams);

                // Handwriting and image modes pause playback; dictation leaves it alone.
                pauseAudio();
                break;

            case 1:
                penIv.setImageResource(R.mipmap.ai_question_ic_answer_input_1);
                recordIv.setImageResource(R.mipmap.ai_question_ic_answer_record_0);
                imgIv.setImageResource(R.mipmap.ai_question_ic_answer_img_1);
                mInputEt.setVisibility(View.VISIBLE);
                mInputEt.setMinLines(0);

                mRecordingLayout.setVisibility(View.VISIBLE);
                mRv.setVisibility(View.GONE);

                layoutParams.addRule(RelativeLayout.ABOVE, R.id.layout_recording);
                layoutParams.bottomMargin = 0;
                mInputEt.setLayoutParams(layoutParams);
                break;

            case 2:
                penIv.setImageResource(R.mipmap.ai_question_ic_answer_input_1);
                recordIv.setImageResource(R.mipmap.ai_question_ic_answer_record_1);
                imgIv.setImageResource(R.mipmap.ai_question_ic_answer_img_0);
                mInputEt.setVisibility(View.GONE);

                mRecordingLayout.setVisibility(View.GONE);
                mRv.setVisibility(View.VISIBLE);

                pauseAudio();
                break;
        }
    }

}
