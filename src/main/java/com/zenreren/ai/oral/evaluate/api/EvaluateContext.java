/*
 * Wraps the SkEgnManager scoring engine for one activity and user. It requests microphone,
 * phone-state and storage permissions, starts the cloud engine once they are granted, then records
 * an answer and scores it against an Evaluate item. Calls must come in order: construct, call
 * setOnContextInitCallback (which starts the permission request), wait for onContextInit, use
 * startRecord and stopRecord, and call onDestroy at the end. Engine start-up and result parsing go
 * through Global.submit. Start and end events are posted back with Global.runOnUiThread.
 */
package com.zenreren.ai.oral.evaluate.api;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.zenreren.ai.oral.evaluate.bean.Evaluate;
import com.zenreren.ai.test.xs.oral.evaluate.bean.EvaluateResult;
import com.zenreren.ai.oral.evaluate.util.ResultParse;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.permission.PermissionsManager;
import com.zenreren.ai.test.base.lib.permission.PermissionsResultAction;
import com.stkouyu.SkEgnManager;
import com.stkouyu.listener.OnInitEngineListener;
import com.stkouyu.listener.OnRecordListener;
import com.stkouyu.setting.EngineSetting;
import com.stkouyu.setting.RecordSetting;

import java.io.File;

/**
 * @des OralTest 题目评分 JOB
 */

public class EvaluateContext {

    private static final String TAG = EvaluateContext.class.getName();

    /**
     * Application context, kept apart from the activity; every SkEgnManager and EngineSetting
     * lookup uses it.
     */
    private Context mContext;
    /**
     * Needed for the permission request and for opening the app-settings screen when a permission
     * is denied.
     */
    private Activity mActivity;
    private String mUserId;
    private OnContextInitCallback mOnContextInitCallback;

    public EvaluateContext(Activity activity, String userId) {
        this.mContext = activity.getApplicationContext();
        this.mActivity = activity;
        this.mUserId = userId;
    }

    /**
     * Setting the callback starts the whole flow: it stores the listener and at once requests
     * permissions, so engine start-up cannot begin before this call, and calling it again repeats
     * the request.
     */
    public void setOnContextInitCallback(OnContextInitCallback callback) {
        this.mOnContextInitCallback = callback;
        requestAllPermissions();
    }

    /**
     * The activity's own permission-result handler must call this, or answers from a permission
     * dialog are not passed on to PermissionsManager.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    private void requestAllPermissions() {
        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        // onGranted leads to engine start-up. A denial instead warns and opens this app's system
        // settings page, and that path starts nothing.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(mActivity, permissions, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                initEngine();
            }

            @Override
            public void onDenied(String permission) {
                ToastUtil.warning("请允许所有权限");

                // 跳转到应用设置
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", mActivity.getPackageName(), null));
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * The listener is registered on the shared EngineSetting before start-up so it receives the
     * outcome. Only success reaches onContextInit; failure just shows a warning toast.
     */
    private void initEngine() {
        final EngineSetting engineSetting = EngineSetting.getInstance(mContext);
        engineSetting.setOnInitEngineListener(new OnInitEngineListener() {
            @Override
            public void onStartInitEngine() {
                Log.e(TAG, "开始初始化引擎");
            }

            @Override
            public void onInitEngineSuccess() {
                Log.e(TAG, "初始化引擎成功");
                if (mOnContextInitCallback != null) {
                    mOnContextInitCallback.onContextInit();
                }
            }

            @Override
            public void onInitEngineFailed() {
                ToastUtil.warning("初始化引擎失败");
            }
        });

        // initCloudEngine is called through Global.submit rather than on the caller's thread, and
        // it uses the same EngineSetting instance that carries the listener.
        Global.submit(new Runnable() {
            @Override
            public void run() {
                SkEgnManager.getInstance(mContext).initCloudEngine("YOUR_APP_KEY", "YOUR_SECRET_KEY", mUserId, engineSetting);
            }
        });
    }

    /**
     * Builds a RecordSetting from the Evaluate item and starts recording; the score arrives later
     * through the callback. audio may be null, in which case no save path or name is set and the
     * result's audio path stays null.
     */
    public void startRecord(final File audio, final Evaluate evaluate, final OnRecordAndEvaluateCallback recordAndEvaluateCallback) {
        // Without a callback there is nowhere to deliver a result, so nothing is recorded.
        if (recordAndEvaluateCallback == null) {
            return;
        }

        final String coreType = evaluate.getCoreType();
        String refText = evaluate.getRefText();
        int qType = evaluate.getQType();
        String keywords = evaluate.getKeywords();

        // 创建RecordSetting对象
        RecordSetting recordSetting = new RecordSetting("这个构造函数有点乱", qType);

        // 设置评测类型
        recordSetting.setCoreType(coreType);

        // 设置原文

        recordSetting.setRefText(refText);
        recordSetting.setKeywords(keywords);

        // For /sdcard/a/q1.wav the engine gets directory /sdcard/a and name q1.wav. A bare
        // relative name has no parent, so only the name is set.
        if (audio != null) {
            // 设置语音的保存路径
            File parentFile = audio.getParentFile();
            if (parentFile != null) {
                recordSetting.setRecordFilePath(parentFile.getAbsolutePath());
            }
            // 设置文件名
            recordSetting.setRecordName(audio.getName());
        }

        // 设置是否需要段落中的单词分数
        recordSetting.setNeedWordScoreInParagraph(true);

        // 设置是否需要录音时的音量大小
        recordSetting.setNeedSoundIntensity(true);

        OnRecordListener onRecordListener = new OnRecordListener() {
            @Override
            public void onRecordStart() {
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recordAndEvaluateCallback.onRecordStart();
                    }
                });
            }

            @Override
            public void onRecording(int bufferSize, int volume) {
                // Volume is passed on directly on the listener's thread, not posted to the UI
                // thread as start and end are; the buffer size is dropped.
                recordAndEvaluateCallback.onRecord(volume);
            }

            @Override
            public void onRecordEnd(final String result) {
                // The reply is parsed via Global.submit first, and only the finished
                // EvaluateResult, with the item's extra object attached, is posted to the UI
                // thread.
                Global.submit(new Runnable() {
                    @Override
                    public void run() {
                        // getTotalScore scales the engine's percentage: an overall of 80 with a
                        // total score of 5 becomes 4.0.
                        EvaluateResult evaluateResult = ResultParse.parse(audio != null ? audio.getAbsolutePath() : null, evaluate.getTotalScore(), result);
                        evaluateResult.setExtra(evaluate.getExtra());
                        Global.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                recordAndEvaluateCallback.onRecordEnd(evaluateResult);
                            }
                        });
                    }
                });
            }
        };

        SkEgnManager.getInstance(mContext).startRecord(recordSetting, onRecordListener);
    }

    /**
     * Asks the shared engine to end the current recording.
     */
    public void stopRecord() {
        SkEgnManager.getInstance(mContext).stopRecord();
    }

    public void onDestroy() {
        SkEgnManager.getInstance(mContext).recycle(); // 回收引擎
    }
}
