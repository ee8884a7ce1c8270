/*
 * Wraps an XsEvaluateContext as an app-wide speech-to-text service driven by static methods. An
 * Activity creates a Speech and calls init(); only when the engine reports ready does that
 * instance become sSpeech, and until then every static call returns without effect. speak() starts
 * a recording with the current language and punctuation options, shutUp() stops it and may show
 * the wait dialog, and the OnRecordAndEvaluateCallback methods deliver the recognised text once to
 * the stored callback. release() clears the statics so a new instance can init.
 */
package com.zenreren.ai.test.question.bank.dao;

import android.app.Activity;
import android.text.TextUtils;

import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.LoadDialog;
import com.zenreren.ai.test.question.bank.ui.widget.RecordState;
import com.zenreren.ai.test.xs.oral.evaluate.api.OnContextInitCallback;
import com.zenreren.ai.test.xs.oral.evaluate.api.OnRecordAndEvaluateCallback;
import com.zenreren.ai.test.xs.oral.evaluate.api.XsEvaluateContext;
import com.zenreren.ai.test.xs.oral.evaluate.bean.Evaluate;
import com.zenreren.ai.test.xs.oral.evaluate.bean.EvaluateResult;

import java.io.File;

/**
 * 语音识别管理
 */
public class Speech implements OnRecordAndEvaluateCallback {

    /**
     * Set only from the engine-ready callback and cleared in destroy().
     */
    private static Speech sSpeech;
    /**
     * Shared by the static API and the evaluation callbacks; nulled after one result so each
     * speak() gets at most one answer.
     */
    private static OnResultCallback<String, String> sSucceedCallback;

    /**
     * 配置化识别音频
     * @param showMike    是否使用默认话筒音量
     * @param showDialog  是否展示默认语音识别结果等待动画
     * @param isSaveAudio 录制音频输出到本地
     */
    public static void config(boolean showMike, boolean showDialog, boolean isSaveAudio) {

        if (sSpeech == null) return;

        sSpeech.mShowMike = showMike;
        sSpeech.mShowDialog = showDialog;
        sSpeech.mSaveAudio = isSaveAudio;
    }

    /**
     * 设置下一次识别的语言为中文，未标记之前默认是英文。
     */
    public static void setChinese() {

        if (sSpeech == null) return;

        sSpeech.mIsChinese = true;
    }

    /**
     * 设置下一次识别结果为不含标点符号的文本，未标记之前默认是含有标点符号的。
     */
    public static void setNoPunctuation() {

        if (sSpeech == null) return;

        sSpeech.mHasPunctuation = false;
    }

    /**
     * 接收语音识别结果
     *
     * @param callback 语音识别结果回调
     */
    public static void speak(OnResultCallback<String, String> callback) {
        if (sSpeech == null) return;
        sSucceedCallback = callback;
        sSpeech.startSpeech();
        // Reset after starting, so setChinese and setNoPunctuation apply to a single speak() call;
        // they are reset even when the engine was not ready and nothing was recorded.
        sSpeech.mIsChinese = false;
        sSpeech.mHasPunctuation = true;
    }

    /**
     * 停止识别
     */
    public static void shutUp() {
        if (sSpeech == null) return;
        sSpeech.stopSpeech();
    }

    /**
     * 释放Speech
     */
    public static void release() {
        if (sSpeech == null) return;
        sSpeech.destroy();
    }

    private Activity mActivity;
    private XsEvaluateContext mEvaluateContext;
    /**
     * mInitEngine marks engine readiness; mHasRecord is true from startSpeech until stop, a result
     * or a failure.
     */
    private boolean mInitEngine, mHasRecord;
    private boolean mShowMike = true;   // 是否显示话筒动画
    private boolean mShowDialog = true; // 是否显示等待动画
    private boolean mSaveAudio = false; // 是否保存录制音频
    private boolean mIsChinese;         // 是否是中文
    private boolean mHasPunctuation = true; // 是否含标点符号
    private LoadDialog mLoadDialog;
    private RecordState mRecordState;

    /**
     * 构造函数
     *
     * @param activity 当前上下文
     */
    public Speech(Activity activity) {
        this.mActivity = activity;
        mLoadDialog = new LoadDialog.Builder(this.mActivity)
                .setMsg("正在识别...")
                .setCancelable(false)
                .build();
    }

    /**
     * 初始化测评上下文
     */
    public void init() {

        // While any instance is registered, another one creates no context and stays inert.
        if (sSpeech != null) return;

        mEvaluateContext = new XsEvaluateContext(mActivity, "LanGe-AiTest-Student_SpeechAnswer");
        mEvaluateContext.setOnContextInitCallback(new OnContextInitCallback() {
            @Override
            public void onContextInit() {

                mInitEngine = true;
                sSpeech = Speech.this;
            }
        });
    }

    // 开始录制识别
    private synchronized void startSpeech() {

        // Requires init() to have completed; otherwise the call is dropped without notifying the
        // callback.
        if (mEvaluateContext == null || !mInitEngine) return;

        if (mShowMike) {
            if (mRecordState == null) {
                mRecordState = new RecordState(mActivity);
            }
            mRecordState.show();
        }

        File recordFile = null;

        if (mSaveAudio) {
            File dir = FileManager.getDir(FileManager.getRootDir(), "tmp");
            // Saved recordings get a timestamped name, e.g. ai_test_<millis>_record.wav in the
            // root's tmp directory; without saving, a null file is passed.
            recordFile = FileManager.getFile(dir, "ai_test_" + System.currentTimeMillis() + "_record.wav");
        }

        Evaluate evaluate = new Evaluate();
        if (mIsChinese) {
            evaluate.setCoreType("cn.longsent.rec");
        } else {
            evaluate.setCoreType("en.longsent.rec");
        }
        // Punctuation is requested by setting the symbol option to 1; otherwise it is left unset.
        if (mHasPunctuation) evaluate.setSymbol(1);

        mHasRecord = true;

        mEvaluateContext.startRecord(recordFile, evaluate, this);
    }

    // 停止录制识别
    private synchronized void stopSpeech() {

        // Ignored unless a recording begun by startSpeech is still in progress, which also stops
        // the wait dialog from showing twice or after the result has arrived.
        if (!mHasRecord) return;

        if (mEvaluateContext != null && mInitEngine) {
            mEvaluateContext.stopRecord();
        }

        if (mRecordState != null) {
            mRecordState.dismiss();
        }

        if (mShowDialog) mLoadDialog.show();

        mHasRecord = false;
    }

    private void destroy() {

        // Clearing the statics first turns every later static call into a no-op and lets a fresh
        // instance pass the check in init().
        sSpeech = null;
        sSucceedCallback = null;

        mInitEngine = false;

        if (mEvaluateContext != null) {
            mEvaluateContext.onDestroy();
        }
    }

    @Override
    public void onRecordStart() {

    }

    @Override
    public void onRecord(double v) {

        if (mShowMike && mRecordState != null) mRecordState.setDecibel(v);

        // Decibel levels go to the microphone widget when it is shown, otherwise to the callback
        // if it implements OnSpeechCallback.
        if (!mShowMike && sSucceedCallback instanceof OnSpeechCallback){
            ((OnSpeechCallback) sSucceedCallback).onRecord(v);
        }
    }

    @Override
    public void onRecordEnd(EvaluateResult result) {

        String recognition = result.getRecognition();
        String audioPath = result.getAudioPath();

        if (sSucceedCallback != null) {
            // An empty recognition counts as failure, reported with a fixed message instead of the
            // engine's text.
            if (!TextUtils.isEmpty(recognition)) {
                sSucceedCallback.onSuccess(recognition, audioPath);
            } else {
                sSucceedCallback.onFailure("null value");
            }
            sSucceedCallback = null;
        }

        mHasRecord = false;
        if (mRecordState != null) mRecordState.dismiss();
        mLoadDialog.dismiss();
    }

    @Override
    public void onRecordFailure(String error) {

        if (sSucceedCallback != null) {
            sSucceedCallback.onFailure(error);
            sSucceedCallback = null;
        }

        // Both the result and failure paths clear the recording flag and hide both widgets, so a
        // later shutUp() is ignored.
        mHasRecord = false;
        if (mRecordState != null) mRecordState.dismiss();
        mLoadDialog.dismiss();
    }

    /**
     * 语音录制回调，用于接收分贝数的回调。
     */
    public interface OnSpeechCallback extends OnResultCallback<String, String> {
        /**
         * 语音录制中分贝回调
         * @param decibel 分贝大小
         */
        void onRecord(double decibel);
    }
}
