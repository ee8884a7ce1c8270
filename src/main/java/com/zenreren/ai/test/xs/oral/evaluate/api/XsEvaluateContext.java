/*
 * Wraps the SingEngine cloud speech evaluator: it requests the recording, phone state and storage
 * permissions, builds and creates the engine on a background task, then fetches an authorization
 * (warrant) ID over HTTP before reporting readiness through OnContextInitCallback. The host calls
 * setOnContextInitCallback first, forwards permission results to onRequestPermissionsResult, waits
 * for onContextInit, and then pairs startRecord with stopRecord. Engine events arrive through
 * mResultListener, which reads the flags set by startRecord (mIsSentRec, mIsDelete) and the
 * mIsDestroy flag set by onDestroy. onDestroy is meant to be called from the host's own onDestroy.
 */
package com.zenreren.ai.test.xs.oral.evaluate.api;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.NetworkState;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.permission.PermissionsManager;
import com.zenreren.ai.test.base.lib.permission.PermissionsResultAction;
import com.zenreren.ai.test.xs.oral.evaluate.bean.CoreType;
import com.zenreren.ai.test.xs.oral.evaluate.bean.Evaluate;
import com.zenreren.ai.test.xs.oral.evaluate.bean.EvaluateResult;
import com.zenreren.ai.test.xs.oral.evaluate.util.HttpUtil;
import com.zenreren.ai.test.xs.oral.evaluate.util.ResultListenerAdapter;
import com.zenreren.ai.test.xs.oral.evaluate.util.ResultParse;
import com.xs.SingEngine;
import com.xs.impl.ResultListener;
import com.xs.impl.WarrantIdNeedUpdateCallback;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * describe：口语评测引擎封装
 */
public class XsEvaluateContext {

    private static final String TAG = XsEvaluateContext.class.getName();

    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    /**
     * Authorization endpoint posted to by getWarrantId; a successful reply gives the warrant ID
     * and expiry passed to setAuthInfo.
     */
    private static final String Get_WARRANT_ID = "http://trial.cloud.ssapi.cn:8080/auth/authorize";

    private Context mContext;
    private Activity mActivity;
    private SingEngine mSingEngine;
    private String mUserId;
    /**
     * Null until the first successful warrant fetch; startRecord refuses to run while it is null.
     */
    private String mWarrantId;
    /**
     * Chosen by each startRecord call and read in onEnd to decide whether the recorded wav file is
     * deleted.
     */
    private boolean mIsDelete;
    /**
     * True only for the two long-sentence core types; onResult forwards a parsed result only when
     * it is set.
     */
    private boolean mIsSentRec;
    /**
     * Set by onDestroy; every listener callback checks it so nothing reaches the caller's callback
     * afterwards.
     */
    private boolean mIsDestroy;

    private OnContextInitCallback mOnContextInitCallback;
    private OnRecordAndEvaluateCallback mOnRecordAndEvaluateCallback;

    /**
     * Bridges engine events to the current OnRecordAndEvaluateCallback, which is replaced by each
     * startRecord call.
     */
    private ResultListener mResultListener = new ResultListenerAdapter() {
        @Override
        public void onBegin() {
            if (!mIsDestroy) {
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mOnRecordAndEvaluateCallback.onRecordStart();
                    }
                });
            }
        }

        @Override
        public void onUpdateVolume(int volume) {
            if (!mIsDestroy) {
                // Unlike the other events, volume is delivered without posting to the UI thread,
                // and the int is widened to the double the callback takes.
                mOnRecordAndEvaluateCallback.onRecord(volume);
            }
        }

        @Override
        public void onResult(JSONObject data) {
            Log.e(TAG, "评测结果：" + data.toString());
            if (mIsSentRec) {
                // Parsing runs on the listener's thread; only the delivery of the parsed result is
                // posted to the UI thread.
                final EvaluateResult evaluateResult = ResultParse.parseForRecognition(mSingEngine.getWavPath(), data);
                if (!mIsDestroy) {
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOnRecordAndEvaluateCallback.onRecordEnd(evaluateResult);
                        }
                    });
                }
            }
        }

        @Override
        public void onEnd(ResultBody resultBody) {
            final int code = resultBody.getCode();
            // Success is only logged here because the result itself already came through onResult;
            // a non-zero code becomes onRecordFailure with the code and message.
            if (code == 0) {// 回调结果成功
                Log.e(TAG, "recognize ok");
            } else {
                Log.e(TAG, "recognize fail");
                if (!mIsDestroy) {
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOnRecordAndEvaluateCallback.onRecordFailure("error code: " + code + ". message: " + resultBody.getMessage());
                        }
                    });
                }
            }
            // Deletion follows both success and failure, so a temporary recording never outlives
            // one evaluation.
            if (mIsDelete) {
                String path = mSingEngine.getWavPath();
                FileManager.deleteFile(new File(path));
            }
        }
    };

    public XsEvaluateContext(Activity activity, String userId) {
        // The application context serves the engine and the IP lookup, while the activity is kept
        // for permission requests and for opening the settings screen.
        mContext = activity.getApplicationContext();
        mActivity = activity;
        mUserId = userId;
    }

    /**
     * 初始化
     *
     * @param callback 初始化结果回调
     */
    public void setOnContextInitCallback(OnContextInitCallback callback) {
        // The callback must be stored before permissions are requested, because a successful
        // warrant fetch calls it directly.
        mOnContextInitCallback = callback;
        requestAllPermissions();
    }

    /**
     * The host activity has to forward its permission result here so PermissionsManager can notify
     * the action registered in requestAllPermissions.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    private void requestAllPermissions() {// 申请所有需要的权限
        String[] permissions = new String[]{
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        PermissionsManager.getInstance()
                .requestPermissionsIfNecessaryForResult(mActivity, permissions, new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                        // Engine creation and the first warrant request run on a background task,
                        // not on the UI thread.
                        Global.submit(new Runnable() {
                            @Override
                            public void run() {
                                initEngine();
                            }
                        });
                    }

                    @Override
                    public void onDenied(String permission) {
                        // A denial of any of the three permissions opens this app's system details
                        // page so the user can grant it by hand.
                        ToastUtil.warning("请允许所有权限");
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", mActivity.getPackageName(), null);
                        intent.setData(uri);
                        mActivity.startActivity(intent);
                    }
                });
    }

    /**
     * Listener, server type, init config and expiry callback are set before createEngine, and the
     * warrant is requested last; any exception is only printed, so onContextInit is then never
     * called.
     */
    private void initEngine() {
        try {
            mSingEngine = SingEngine.newInstance(mContext);
            mSingEngine.setListener(mResultListener);  // 设置结果回调监听
            mSingEngine.setServerType(CoreProvideTypeEnum.CLOUD);
            JSONObject cfg = mSingEngine.buildInitJson(APP_KEY, SECRET_KEY);
            mSingEngine.setNewCfg(cfg);
            mSingEngine.setWarrantIdNeedUpdateCallback(new WarrantIdNeedUpdateCallback() {
                @Override
                public void onWarrantIdNeedUpdate() {
                    Log.e(TAG, "鉴权ID已经失效，正在重新获取...");
                    Global.submit(new Runnable() {
                        @Override
                        public void run() {
                            getWarrantId();
                        }
                    });
                }
            });            // 设置鉴权id失效回调
            mSingEngine.createEngine(); // 创建引擎
            getWarrantId();        // 从服务端获取鉴权id
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized because the expiry callback, initEngine and startRecord can each start a fetch
     * from different threads.
     */
    private synchronized void getWarrantId() {
        // Milliseconds become whole seconds, e.g. 12345678 ms gives "12345".
        String timestamp = String.valueOf(new Date().getTime()/1000);
        String clientIp = NetworkState.getIP(mContext);
        HashMap<String, String> map = new HashMap<>();
        map.put("appid", APP_KEY);
        map.put("timestamp", timestamp);
        map.put("user_id", mUserId);
        map.put("user_client_ip", clientIp);
        String sign = HttpUtil.sign(SECRET_KEY, APP_KEY, timestamp, clientIp, mUserId);
        map.put("request_sign", sign);
        // Asks for a warrant valid for 10800 seconds, which is three hours.
        map.put("warrant_available", "10800");
        HttpUtil.request(Get_WARRANT_ID, map, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    HttpUtil.WarrantEntity entity = HttpUtil.getWarrantEntity(response);
                    // Both a zero code and the exact message "success" are required; anything else
                    // is only logged and readiness is not reported.
                    if (entity.code == 0 && TextUtils.equals("success", entity.message)) {
                        HttpUtil.WarrantDetailEntity data = entity.data;
                        mSingEngine.setAuthInfo(data.warrantId, data.expireAt);
                        mWarrantId = data.warrantId;
                        // Runs after every successful fetch, including refreshes, so a caller may
                        // see onContextInit more than once.
                        mOnContextInitCallback.onContextInit();
                    } else {
                        Log.e(TAG, "鉴权信息获取失败，鉴权结果是: " + response);
                    }
                }
            }

            @Override
            public void onFailed() {
                Log.e(TAG, "鉴权信息获取失败");
            }
        });
    }

    /**
     * 录音并开始评测
     *
     * @param evaluate 评测参数
     * @param callback 录音及评测结果回调
     */
    public void startRecord(Evaluate evaluate, OnRecordAndEvaluateCallback callback) {
        // Passing null as the output file makes the recording temporary.
        startRecord(null, evaluate, callback);
    }

    /**
     * 录音并开始评测
     *
     * @param wavOut   录音输出文件，默认为null，若为null，删除录音文件
     * @param evaluate 评测参数
     * @param callback 录音及评测结果回调
     */
    public void startRecord(File wavOut, Evaluate evaluate, OnRecordAndEvaluateCallback callback) {
        // A null callback returns silently; a missing engine fails at once; a missing warrant
        // starts a new fetch in the background but still fails this call, so the caller must retry
        // later.
        if (callback == null) {
            return;
        } else if (mSingEngine == null) {
            callback.onRecordFailure("未完成初始化");
            return;
        } else if (mWarrantId == null) {
            Global.submit(new Runnable() {
                @Override
                public void run() {
                    getWarrantId();
                }
            });
            callback.onRecordFailure("鉴权ID为空，正在重新获取...");
            return;
        }
        mOnRecordAndEvaluateCallback = callback;

        // Without an output file the engine records into the "record" directory under the root
        // directory and the file is removed in onEnd.
        if (wavOut == null) {
            File recordFile = FileManager.getDir(FileManager.getRootDir(), "record");
            mSingEngine.setWavPath(recordFile.getAbsolutePath());
            mIsDelete = true;
        } else {
            mSingEngine.setWavPath(wavOut.getAbsolutePath());
            mIsDelete = false;
        }
        try {
            JSONObject extra = new JSONObject();
            String coreType = evaluate.getCoreType();
            extra.put("coreType", coreType);
            // Only these two types get the symbol parameter; for any other core type onResult is
            // ignored and no onRecordEnd is delivered.
            if (CoreType.CN_SENT_REC.equals(coreType) || CoreType.EN_SENT_REC.equals(coreType)) {
                extra.put("symbol", evaluate.getSymbol());
                mIsSentRec = true;
            } else {
                mIsSentRec = false;
            }
            JSONObject startCfg = mSingEngine.buildStartJson(mUserId, extra);
            mSingEngine.setStartCfg(startCfg);
            mSingEngine.start();  // 开始评测
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止录音并评测，获取结果
     */
    public void stopRecord() {
        // Stopping ends the recording; the evaluation then arrives through onResult and onEnd.
        if (mSingEngine != null) {
            mSingEngine.stop();
        }
    }

    /**
     * 在 onDestroy 调用
     */
    public void onDestroy() {
        // The engine is released before the flag is set, and both steps run even when
        // initialization never finished.
        if (mSingEngine != null) {
            mSingEngine.deleteSafe();
        }
        mIsDestroy = true;
    }

}
