/*
 * Drives the steps before an exam: connecting to the exam server, checking devices, recognising
 * the face, getting or resuming a paper, downloading and parsing it with its resources, and
 * handing the result to the caller. Every server step is an asynchronous request whose success
 * callback starts the next step. Connecting runs CreateConnect, then GetServerTime, then
 * GetSysConfig, and a paper is only fetched after that chain has finished. Shared state sits
 * partly in static DataCache fields (IP, device id, connect user, OutSideTest record, indexes) and
 * partly in this object. The mIsDisconnect flag is checked at the start of nearly every step, so a
 * disconnect or recycle stops the pending chains. setParameter must be called before connect, and
 * parsePaper must be called with the file path that downloadPaper reports.
 */
package com.zenreren.ai.test.examination.dao;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.DeviceIdUtil;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.lib.MD5;
import com.zenreren.ai.test.base.lib.NetworkState;
import com.zenreren.ai.test.base.lib.RecordCheckUtils;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.LoadDialog;
import com.zenreren.ai.test.examination.bean.CatalogItem;
import com.zenreren.ai.test.examination.bean.exam.CConnectUser;
import com.zenreren.ai.test.examination.bean.exam.ExamInfo;
import com.zenreren.ai.test.examination.bean.exam.OutSideTest;
import com.zenreren.ai.test.examination.call.CreateConnect;
import com.zenreren.ai.test.examination.call.Disconnect;
import com.zenreren.ai.test.examination.call.GetExamInfo;
import com.zenreren.ai.test.examination.call.GetPaperId;
import com.zenreren.ai.test.examination.call.GetServerTime;
import com.zenreren.ai.test.examination.call.GetSysConfig;
import com.zenreren.ai.test.examination.call.ILoginException;
import com.zenreren.ai.test.examination.call.ResumeTest;
import com.zenreren.ai.test.examination.dao.file.FileTransfer;
import com.zenreren.ai.test.examination.dao.file.FtpFileTransfer;
import com.zenreren.ai.test.examination.dao.file.TransferCallback;
import com.zenreren.ai.test.examination.dao.ws.WsCall;
import com.zenreren.ai.test.examination.ui.adapter.CheckAdapter;
import com.zenreren.ai.test.examination.util.AnswerUtil;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.util.DataSecretUtil;
import com.zenreren.ai.test.question.bank.api.IExtraCallback;
import com.zenreren.ai.test.question.bank.api.OnAudioParseCallback;
import com.zenreren.ai.test.question.bank.api.OnPaperCreateCallback;
import com.zenreren.ai.test.question.bank.api.ParameterConfig;
import com.zenreren.ai.test.question.bank.api.QuestionContext;
import com.zenreren.ai.test.question.bank.bean.Audio;
import com.zenreren.ai.test.question.bank.bean.PaperTask;
import com.zenreren.ai.test.question.bank.paper.bean.Paper;
import com.zenreren.ai.test.question.bank.paper.bean.Sound;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Registered as the login-exception handler on the exam-info, paper-id and resume requests, so
 * account problems reported by those calls come back through onLoginExit, onAccountLoss or
 * onOtherSituation.
 */
public class ReadyProxy implements ILoginException {

    private static final String TAG = ReadyProxy.class.getName();

    public static final String CONNECT_FAIL = "连不上服务器，请检查网络";
    public static final String GET_TIME_FAIL = "同步服务器时间失败";

    /**
     * Content written into the temporary file that the network check uploads to the server and
     * downloads again.
     */
    private static final String TEST = "人工智能考试ZMQ文件传输测试~2020-06-09";

    /**
     * User id, user name and task id are filled by setParameter and go into every request
     * parameter array and every remote path.
     */
    private String mUserId;
    private String mUserName;
    private String mTaskId;

    private Activity mActivity;
    private CheckAdapter mAdapter;
    /**
     * Becomes true only when the system-config request succeeds; disconnect uses it to choose
     * between a server disconnect and plain local teardown.
     */
    private boolean mIsConnected;

    /**
     * Server time string from GetServerTime, later copied into the OutSideTest record as its login
     * time.
     */
    private String mLoginInTime;

    private OnDeviceCheckedCallback mDeviceCheckedCallback;

    // 是否已断开，断开后不再继续后续流程
    private boolean mIsDisconnect;

    // 是否为第一次下载资源
    private boolean mIsFirst = true;

    //摄像头是否ok
    private boolean mIsCameraOk;

    // 人像识别
    private FaceMonitor mFaceMonitor;

    // 加载弹窗
    private LoadDialog mLoadDialog;

    // 试卷加载回调
    private OnPaperLoadCallback mPaperLoadCallback;

    // 题库组件
    private QuestionContext mQuestionContext;
    /**
     * Relative paths of the paper resources, taken from paper creation plus any parsed audio list,
     * and consumed in order through mDownloadIndex.
     */
    private ArrayList<String> mPaperResource;
    /**
     * Paper and task are cached after the first parse, so a later parsePaper call skips parsing
     * and goes straight to the resource stage.
     */
    private Paper mPaper;
    private PaperTask mPaperTask;

    // 资源下载索引
    private int mDownloadIndex;

    /**
     * Set when a resource download fails, so the next downloadEasy call receives true as its first
     * flag.
     */
    private boolean mIsFail;

    /**
     * Created on the first submit call and reused by every later call.
     */
    private SubmitPaperData mSubmitPaper;

    /**
     * The IP and device id are cached in DataCache here because connect and createOutSideTest read
     * them from there. The WsCall singleton is initialised with the same device id.
     */
    public ReadyProxy(Activity activity) {
        mActivity = activity;
        mLoadDialog = new LoadDialog.Builder(activity).setCancelable(false).build();
        DataCache.sIP = NetworkState.getIP(mActivity.getApplicationContext());
        DataCache.sDeviceId = DeviceIdUtil.getDeviceId(mActivity.getApplicationContext());
        WsCall.initInstance(activity.getApplication(), DataCache.sDeviceId);
    }

    /**
     * Must run before connect, since connect and every later request read these three fields.
     */
    public void setParameter(String userId, String userName, String taskId) {
        mUserId = userId;
        mUserName = userName;
        mTaskId = taskId;
    }

    /**
     * The dialog stays visible through the whole CreateConnect, server time and system config
     * chain, and is dismissed when the chain ends or any step fails. The connect user stored in
     * DataCache is reused later by disconnect and resumeTest.
     */
    public void connect() {
        mLoadDialog.setMsg("连接中...");
        mLoadDialog.show();

        CConnectUser bean = new CConnectUser();
        bean.setID(mUserId);
        bean.setUserName(mUserName);
        bean.setsIP(DataCache.sIP);
        bean.setsMac(DataCache.sDeviceId);
        bean.setExamID(mTaskId);
        DataCache.sCConnectUser = bean;

        // The secret slot is empty and the JSON body is sent as is, while the later requests pass
        // DataCache.sSecret and a DES-encrypted payload.
        String[] paras = {"TS_Connect", "", mUserId, mTaskId, JsonUtil.toJson(bean)};

        CreateConnect connect = new CreateConnect();
        connect.setCallback(new OnResultCallback<Boolean, String>() {

            @Override
            public void onSuccess(Boolean bResult, Object param) {
                // A false result may carry a server message in param; otherwise only the generic
                // connect failure is shown.
                if (!bResult) {
                    mLoadDialog.dismiss();

                    if (param != null) {
                        String msg = param.toString();
                        // Messages containing these keywords are shown verbatim and end the
                        // session. Because mIsConnected is still false at this point, disconnect
                        // goes straight to destroy and finishes the activity. Other messages only
                        // show a toast and keep the screen open.
                        if (msg.contains("加密锁") ||
                                msg.contains("点数已满") || msg.contains("未购买")) {
                            ToastUtil.info(msg);
                            disconnect();
                        } else {
                            ToastUtil.fail(CONNECT_FAIL);
                        }
                    } else {
                        ToastUtil.fail(CONNECT_FAIL);
                    }

                } else {
                    // 同步时间
                    getServerTime();
                }
            }

            @Override
            public void onFailure(String errMsg) {
                mLoadDialog.dismiss();
                ToastUtil.fail(CONNECT_FAIL);
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
        connect.request(DataCache.sZmqAddress, paras);
    }

    // 获取服务器时间
    private void getServerTime() {
        GetServerTime serverTime = new GetServerTime();
        serverTime.setCallback(new OnResultCallback<String, String>() {

            @Override
            public void onSuccess(String bResult, Object param) {
                mLoginInTime = bResult;
                getSysConfig();
            }

            @Override
            public void onFailure(String errMsg) {
                Log.e(TAG, GET_TIME_FAIL);
                mLoadDialog.dismiss();
                ToastUtil.fail(GET_TIME_FAIL);
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
        serverTime.request(mTaskId);
    }

    // 获取系统配置
    private void getSysConfig() {
        // Unlike the connect request, this one carries the DataCache secret, and its payload is an
        // empty string encrypted with the DES key.
        String[] paras = {"TS_SysConfig", DataCache.sSecret, mUserId, mTaskId,
                DataSecretUtil.desEncrypt("", DataCache.sDES_secret)};

        GetSysConfig getSysConfig = new GetSysConfig();
        getSysConfig.setCallback(new OnResultCallback<Void, String>() {
            @Override
            public void onSuccess(Void bResult, Object param) {
                // The only place the connection is marked as established.
                mIsConnected = true;
                mLoadDialog.dismiss();
                // When not resuming, a paper id is requested in advance. A null callback is
                // allowed here because the pre-request path never calls it, and the state-change
                // call is null-checked.
                if (!DataCache.sIsTesting) {
                    getExamInfo(null, true);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                Log.e(TAG, "获取服务器配置失败");
                mLoadDialog.dismiss();
                ToastUtil.fail(CONNECT_FAIL);
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
        getSysConfig.request(DataCache.sZmqAddress, paras);
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    /**
     * Only raises the disconnect flag, so pending steps return at their guards, and destroys the
     * question context. It neither notifies the server nor finishes the activity.
     */
    public void recycle() {
        mIsDisconnect = true;
        if (mQuestionContext != null) {
            mQuestionContext.destroy();
        }
    }

    /**
     * If no connection was ever established, only local teardown runs. Otherwise the flag is
     * raised first so that in-flight steps stop, and destroy runs on both success and failure, so
     * the activity always finishes.
     */
    public void disconnect() {
        if (!mIsConnected) {
            destroy();
            return;
        }
        mIsDisconnect = true;
        mLoadDialog.setMsg("正在断开...");
        mLoadDialog.show();
        String json = JsonUtil.toJson(DataCache.sCConnectUser);

        String[] paras = {"TS_DisCon", DataCache.sSecret, Constant.sUserID, mTaskId,
                DataSecretUtil.desEncrypt(json, DataCache.sDES_secret)};

        Disconnect disconnect = new Disconnect();
        disconnect.setCallback(new OnResultCallback<Void, String>() {
            @Override
            public void onSuccess(Void bResult, Object param) {
                destroy();
            }

            @Override
            public void onFailure(String errMsg) {
                Log.e(TAG, "断开连接失败:" + errMsg);
                destroy();
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
        disconnect.request(DataCache.sZmqAddress, paras);
    }

    /**
     * Clears DataCache, releases the WebSocket and file-transfer singletons when they exist, and
     * then finishes the activity.
     */
    private void destroy() {
        mLoadDialog.dismiss();

        DataCache.recycle();

        if (WsCall.getInstance() != null) {
            WsCall.getInstance().release();
        }

        if (FileTransfer.getInstance() != null) {
            FileTransfer.getInstance().cancel();
        }
        mActivity.finish();
    }

    @Override
    public void onLoginExit() {
        mLoadDialog.dismiss();
        if (!DataCache.sIsTesting) {
            EventBus.post("TARGET_Student_AppointmentFragment");
            EventBus.post("TARGET_Student_AppointmentSearchActivity");
        }
        ToastUtil.info("该账号已经在其他机器登录");
        disconnect();
    }

    @Override
    public void onAccountLoss() {
        if (!DataCache.sIsTesting) {
            EventBus.post("TARGET_Student_AppointmentFragment");
            EventBus.post("TARGET_Student_AppointmentSearchActivity");
        }
        ToastUtil.info("该账号太长时间未活动，已经失效");
        reConnect();
    }

    @Override
    public void onOtherSituation(String errMsg) {
        mLoadDialog.dismiss();
        ToastUtil.info(errMsg);
        disconnect();
    }

    /**
     * 重新连接
     */
    private void reConnect() {
        // Does nothing after a disconnect or recycle, so a torn-down session is not revived.
        if (mIsDisconnect) {
            return;
        }
        mLoadDialog.setMsg("重新连接中...");
        new ReConnect(new ReConnect.OnReConnectCallback() {

            @Override
            public void onReConnect(boolean result) {
                mLoadDialog.dismiss();
                if (!result) {
                    disconnect();
                }
            }
        }).reConnect();
    }

    /**
     * Runs the checks in a fixed order on adapter rows 0 (network), 1 (recording) and 2 (camera).
     * Each row is set to state 1 when its check starts and to 2 or 3 by result. The callback fires
     * after the camera step whatever the results were.
     */
    public void startCheck(CheckAdapter adapter, boolean isCameraOk, OnDeviceCheckedCallback callback) {
        mAdapter = adapter;
        mIsCameraOk = isCameraOk;
        mDeviceCheckedCallback = callback;
        checkNet();
    }

    /**
     * On a worker thread it writes a small test file into the tmp directory, uploads it to a
     * per-user remote temp folder and then downloads it again. If the upload fails, the download
     * is skipped and row 0 is marked failed.
     */
    private void checkNet() {
        if (mIsDisconnect) {
            return;
        }
        mAdapter.notifyState(0, 1);
        Global.submit(new Runnable() {
            @Override
            public void run() {
                File rootDir = FileManager.getRootDir();
                File dir = FileManager.getDir(rootDir, "tmp");

                // The timestamp prefix gives each run its own file name locally and on the server.
                String fileName = System.currentTimeMillis() + "_testFile.txt";
                File file = FileManager.getFile(dir, fileName);

                try {
                    FileWriter writer = new FileWriter(file);
                    writer.write(TEST);
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The finishing checks throughout the chain stop the flow from touching the
                // adapter after the screen closes.
                if (mActivity.isFinishing()) {
                    return;
                }

                // 先上传，后下载
                String localFile = file.getAbsolutePath();
                String remoteDir = "/Temp/" + mUserId + "/Android/";
                FileTransfer.getInstance().upload(file, remoteDir, fileName, new TransferCallback() {
                    @Override
                    public void onTransferComplete() {
                        // The local copy is deleted once uploaded, and the download then writes
                        // into the same File object.
                        FileManager.deleteFile(new File(localFile));
                        if (mActivity.isFinishing()) {
                            return;
                        }

                        // 下载文件
                        checkDownload(remoteDir, fileName, file);
                    }

                    @Override
                    public void onTransfer(double proccess) {
                        // Nothing to do
                    }

                    @Override
                    public void onTransferFail(String errMsg) {
                        FileManager.deleteFile(new File(localFile));
                        if (mActivity.isFinishing()) {
                            return;
                        }

                        // Transfer callbacks may arrive off the main thread, so adapter updates
                        // are posted to the UI thread.
                        Global.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyState(0, 3);

                                // 上传失败，直接进行录音检测
                                checkRecord();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * The outcome of row 0 depends on this download. On both outcomes the next check starts on the
     * UI thread, while the remote and local test files are deleted on the callback thread.
     */
    private void checkDownload(String remoteDir, String fileName, File localFile) {
        if (mIsDisconnect) {
            return;
        }
        String remoteFile = remoteDir + fileName;

        // 下载文件
        FileTransfer.getInstance().download(remoteDir, localFile, new TransferCallback() {
            @Override
            public void onTransfer(double proccess) {
                // Nothing to do
            }

            @Override
            public void onTransferFail(String errMsg) {
                // 下载失败
                if (mActivity.isFinishing()) {
                    return;
                }

                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyState(0, 3);
                        checkRecord();// 下一个
                    }
                });

                // 删除服务器和本地都删除
                FileTransfer.getInstance().delete(remoteFile);
                FileManager.deleteFile(localFile);
            }

            @Override
            public void onTransferComplete() {
                // 下载成功
                if (mActivity.isFinishing()) {
                    return;
                }

                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyState(0, 2);

                        checkRecord();
                    }
                });
                // 删除服务器和本地都删除
                FileTransfer.getInstance().delete(remoteFile);
                FileManager.deleteFile(localFile);
            }
        });
    }

    // 录音检查
    private void checkRecord() {
        // RecordCheckUtils runs on a worker thread, and its result is shown 2000 ms later,
        // followed by the camera step.
        mAdapter.notifyState(1, 1);

        Global.submit(new Runnable() {
            @Override
            public void run() {
                final boolean isOk = RecordCheckUtils.checkRecord(mActivity);
                Global.postDelay(new Runnable() {
                    @Override
                    public void run() {
                        if (mActivity.isFinishing()) {
                            return;
                        }

                        mAdapter.notifyState(1, isOk ? 2 : 3);
                        checkCamera();
                    }
                }, 2000L);
            }
        });
    }

    // 摄像头检查
    private void checkCamera() {
        // The camera is not probed here: the state comes from the flag passed to startCheck and is
        // shown after 2000 ms, and then the device-checked callback fires.
        mAdapter.notifyState(2, 1);

        Global.postDelay(new Runnable() {
            @Override
            public void run() {
                if (mActivity.isFinishing()) {
                    return;
                }

                mAdapter.notifyState(2, mIsCameraOk ? 2 : 3);
                if (mDeviceCheckedCallback != null) {
                    mDeviceCheckedCallback.onDeviceChecked();
                }
            }
        }, 2000L);
    }

    /**
     * The FaceMonitor is built once. Its data callback stores the similarity value and data JSON
     * in DataCache on every recognition. The caller's result callback is replaced on each call.
     */
    public void seeFace(String base64Png, FaceMonitor.OnRecognitionResultCallback callback) {
        if (mFaceMonitor == null) {
            mFaceMonitor = new FaceMonitor(mActivity);
            mFaceMonitor.setParameter(mUserId, mTaskId);
            FaceMonitor.OnRecognitionResultWithDataCallback resultCallback = new FaceMonitor.OnRecognitionResultWithDataCallback() {
                @Override
                public void onRecognitionResult(float like, String dataJson) {
                    DataCache.sLike = like;
                    DataCache.sFace = dataJson;
                }
            };
            mFaceMonitor.setRecognitionResultWithDataCallback(resultCallback);
        }
        mFaceMonitor.setRecognitionResultCallback(callback);
        mFaceMonitor.seeFace(base64Png);
    }

    /**
     * Uses the normal, non-pre-request mode, so callback must be non-null, because both success
     * and failure call it directly.
     */
    public void getExamInfo(final OnPaperInfoObtainCallback callback) {
        getExamInfo(callback, false);
    }

    /**
     * In pre-request mode a paper id is only requested and failures are only logged. In normal
     * mode the paper id is fetched and the paper downloaded. A resumed test bypasses the exam-info
     * request entirely.
     */
    private void getExamInfo(final OnPaperInfoObtainCallback callback,
                             final boolean needTryGetPaperId) {
        if (mIsDisconnect) {
            return;
        }
        if (callback != null) {
            callback.onObtainStateChange("获取试卷");
        }
        if (DataCache.sIsTesting) {
            resumeTest(callback);
        } else {
            String[] params = {"TS_TestInfo", DataCache.sSecret, mUserId, mTaskId,
                    DataSecretUtil.desEncrypt("", DataCache.sDES_secret)};

            GetExamInfo getExamInfo = new GetExamInfo();
            getExamInfo.setLoginException(this);
            getExamInfo.setCallback(new OnResultCallback<ExamInfo, String>() {
                @Override
                public void onSuccess(ExamInfo bResult, Object param) {
                    // Pre-request mode: the exam info is used only to request the next attempt's
                    // paper.
                    if (needTryGetPaperId) {
                        tryGetPaperId(bResult);
                    } else {
                        callback.onExamInfoObtain();
                        getPaperId(bResult, callback);
                    }
                }

                @Override
                public void onFailure(String errMsg) {
                    Log.e(TAG, "获取考试信息失败: " + errMsg);
                    if (needTryGetPaperId) {
                        return;
                    }
                    mLoadDialog.dismiss();
                    callback.onObtainFail("获取试卷信息失败！");
                }

                @Override
                public boolean isCancel() {
                    return false;
                }
            });
            getExamInfo.request(DataCache.sZmqAddress, params);
        }
    }

    /**
     * Sends TS_DownPaperM for the next attempt number without setting a callback, so the response
     * is not handled here.
     */
    private void tryGetPaperId(ExamInfo examInfo) {
        if (mIsDisconnect) {
            return;
        }
        int canTestTimes = examInfo.getCanTestTimes();
        int stuTestTimes = examInfo.getStuTestTimes();

        // Example: with 3 allowed attempts and 3 used, nothing is sent; with 1 used, attempt "2"
        // is requested.
        if (stuTestTimes >= canTestTimes) {
            Log.e(TAG, "超过考试次数");
            return;
        }

        stuTestTimes++;
        String currentTestTimes = String.valueOf(stuTestTimes);
        String[] params = {"TS_DownPaperM", DataCache.sSecret, mUserId, mTaskId,
                DataSecretUtil.desEncrypt(currentTestTimes, DataCache.sDES_secret)};

        final GetPaperId getPaperId = new GetPaperId();
        getPaperId.request(DataCache.sZmqAddress, params);
    }

    /**
     * Requests the paper id for attempt stuTestTimes + 1, encrypted as a string. On a usable id it
     * records the OutSideTest and downloads the paper file.
     */
    private void getPaperId(final ExamInfo examInfo,
                            final OnPaperInfoObtainCallback paperInfoCallback) {
        if (mIsDisconnect) {
            return;
        }
        int canTestTimes = examInfo.getCanTestTimes();
        int stuTestTimes = examInfo.getStuTestTimes();

        if (stuTestTimes >= canTestTimes) {
            Log.e(TAG, "超过考试次数");
            mLoadDialog.dismiss();
            paperInfoCallback.onObtainFail("超过了最大考试次数！");
            return;
        }

        stuTestTimes++;
        final String currentTestTimes = String.valueOf(stuTestTimes);
        String[] params = {"TS_DownPaperM", DataCache.sSecret, mUserId, mTaskId,
                DataSecretUtil.desEncrypt(currentTestTimes, DataCache.sDES_secret)};

        GetPaperId getPaperId = new GetPaperId();
        getPaperId.setLoginException(this);
        getPaperId.setCallback(new OnResultCallback<String, String>() {
            @Override
            public void onSuccess(String bResult, Object param) {
                // Relies on GetPaperId passing an Integer status code as param; any other type
                // throws ClassCastException here.
                int code = (int) param;
                if (code == 10 || code == 11) {
                    // 试卷尚未就绪，稍后重试
                    Global.postDelay(new Runnable() {
                        @Override
                        public void run() {
                            if (mIsDisconnect) {
                                return;
                            }
                            getPaperId(examInfo, paperInfoCallback);
                        }
                    }, 10000L);
                } else if (code == 13) {
                    // Code 13 goes through the failure path, which dismisses the dialog and
                    // reports the failure.
                    onFailure("get paper fail, code is " + code);
                } else {
                    final String paperId = bResult;
                    paperInfoCallback.onPaperIdObtain();

                    // The OutSideTest record must exist before parsePaper runs, since that method
                    // reads the exam length from DataCache.sOutSideTest.
                    createOutSideTest(examInfo, paperId);
                    downloadPaper(paperId, currentTestTimes, paperInfoCallback);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                Log.e(TAG, "获取试卷ID出错: " + errMsg);
                mLoadDialog.dismiss();
                paperInfoCallback.onObtainFail("获取试卷失败！");
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
        getPaperId.request(DataCache.sZmqAddress, params);
    }

    /**
     * Fetches the saved exam record from the server, keeps whichever of the server or local copy
     * has the larger pass time, and downloads that paper.
     */
    private void resumeTest(final OnPaperInfoObtainCallback paperInfoCallback) {
        if (mIsDisconnect) {
            return;
        }
        String json = JsonUtil.toJson(DataCache.sCConnectUser);
        String encryption = DataSecretUtil.desEncrypt(json, DataCache.sDES_secret);
        String[] params = {"TS_ResumeTest", DataCache.sSecret, mUserId, mTaskId, encryption};

        ResumeTest resumeTest = new ResumeTest();
        resumeTest.setLoginException(this);
        resumeTest.setCallback(new OnResultCallback<OutSideTest, String>() {

            @Override
            public void onSuccess(OutSideTest outSideTest, Object param) {
                if (outSideTest == null) {
                    onFailure("恢复考试对象为null");
                    return;
                }
                DataCache.sOutSideTest = outSideTest;

                // 比较服务器返回对象与本地保存对象的已用时间，取较大者
                String paperId = outSideTest.getsPaperID();
                // Example: a server pass time of 300 and a local one of 420 makes the local record
                // current. The paper id and attempt number still come from the server object.
                LocalSave localSave = new LocalSave(paperId, mUserId,
                        String.valueOf(outSideTest.getExamInfo().getStuTestTimes()));
                String jsonData = localSave.read();
                if (!TextUtils.isEmpty(jsonData)) {
                    OutSideTest tempTest = JsonUtil.parseJson(jsonData, OutSideTest.class);
                    if (tempTest != null && tempTest.getnPassTime() > outSideTest.getnPassTime()) {
                        DataCache.sOutSideTest = tempTest;// 本地比较大
                    }
                }

                paperInfoCallback.onPaperIdObtain();

                int stuTestTimes = outSideTest.getExamInfo().getStuTestTimes();
                // An attempt count of 0 or less becomes "1", so the file name always has a
                // positive attempt number; 2 stays "2".
                String currentTestTimes = String.valueOf(stuTestTimes <= 0 ? 1 : stuTestTimes);
                downloadPaper(paperId, currentTestTimes, paperInfoCallback);

            }

            @Override
            public void onFailure(String errMsg) {
                Log.e(TAG, "恢复考试出错:" + errMsg);
                mLoadDialog.dismiss();
                paperInfoCallback.onObtainFail("恢复卷面失败！");
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
        resumeTest.request(DataCache.sZmqAddress, params);
    }

    /**
     * Builds a new record from this proxy's user fields, Constant statics, the FTP password and
     * the login time from getServerTime, and replaces any earlier record in DataCache.
     */
    private void createOutSideTest(ExamInfo examInfo, String paperId) {
        OutSideTest outSideTest = new OutSideTest();
        outSideTest.setXH(mUserId);
        outSideTest.setsName(mUserName);
        outSideTest.setPassword(FtpFileTransfer.sFtpPassword);
        outSideTest.setsClass(Constant.sClassId);
        outSideTest.setSex(Constant.sSex);
        outSideTest.setsPhotoUrl(Constant.sPhotoPath);
        outSideTest.setSeatIP(DataCache.sIP);
        outSideTest.setLoginInTime(mLoginInTime);
        outSideTest.setsPaperID(paperId);
        outSideTest.setExamInfo(examInfo);
        DataCache.sOutSideTest = outSideTest;
    }

    /**
     * Saves the paper as download/paper-<user>-<attempt>.xml from /Papers/<task>/<paper>/. On
     * success the local path and paper id are handed to the two-argument onPaperIdObtain on the UI
     * thread.
     */
    private void downloadPaper(final String paperId, final String currentTestTimes,
                               final OnPaperInfoObtainCallback callback) {
        if (mIsDisconnect) {
            return;
        }
        String fileName = "paper-" + mUserId + "-" + currentTestTimes + ".xml";
        String remoteDir = "/Papers/" + mTaskId + "/" + paperId + "/";
        File dir = FileManager.getDir(FileManager.getRootDir(), "download");
        final File file = FileManager.getFile(dir, fileName);
        final String localFilePath = file.getAbsolutePath();

        FileTransfer.getInstance().download(remoteDir, file, new TransferCallback() {
            @Override
            public void onTransferComplete() {
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPaperIdObtain(localFilePath, paperId);// 让流程继续走下去
                    }
                });
            }

            @Override
            public void onTransfer(double proccess) {
                // nothing to do
            }

            @Override
            public void onTransferFail(String errMsg) {
                Log.e(TAG, "下载试卷出错: " + errMsg);
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadDialog.dismiss();
                        callback.onObtainFail("下载试卷失败！");
                    }
                });
            }
        });
    }

    /**
     * If a paper and task are already cached, parsing is skipped. The resource list and
     * mDownloadIndex are kept, so downloading continues from the current index.
     */
    public void parsePaper(String localPaperPath, final String paperId, OnPaperLoadCallback callback) {
        mPaperLoadCallback = callback;

        if (mPaper != null && mPaperTask != null) {
            mPaperLoadCallback.onPaperLoadStateChange("下载试卷资源");
            analyseAndDownload(paperId, mPaper, mPaperTask);
            return;
        }
        if (mPaperResource == null) {
            mPaperResource = new ArrayList<>();
        }
        mPaperLoadCallback.onPaperLoadStateChange("解析试卷");
        mPaperLoadCallback.onPaperLoadProgress(90);

        File rootDir = FileManager.getRootDir();
        File downloadDir = FileManager.getDir(rootDir, "download");
        // Resources go into a folder named by the MD5 of task id plus paper id, so each task and
        // paper pair has its own cache, and files already there are reused by downloadResource.
        File paperResourceDir = FileManager.getDir(downloadDir, MD5.string2Md5(mTaskId + paperId));
        String paperResourcePath = paperResourceDir.getAbsolutePath();
        if (!paperResourcePath.endsWith("/")) {
            paperResourcePath += "/";
        }

        String headIdentify = "file://";
        paperResourcePath = headIdentify + paperResourcePath;
        ParameterConfig parameterConfig = new ParameterConfig().setMode(0).setImagePathPrefix(paperResourcePath).setExtraCallback(new IExtraCallback() {

            @Override
            public String decryptStandardAnswer(String answer, String standardAnswer) {

                if (!TextUtils.isEmpty(standardAnswer)) {
                    // 密钥取前8位，不足8位左补0
                    String secret;
                    if (answer.length() > 8) {
                        secret = answer.substring(0, 8);
                    } else {
                        secret = answer;
                    }
                    while (secret.length() < 8) {
                        secret = "0" + secret;
                    }
                    secret = secret + "LGAITEST";

                    String tempResult = DataSecretUtil.desDecrypt(standardAnswer, secret);
                    if (!TextUtils.isEmpty(tempResult)) {
                        return tempResult;
                    }
                }
                return standardAnswer;
            }
        });

        // A new question context is created for each parse and is destroyed by recycle.
        mQuestionContext = new QuestionContext(parameterConfig);
        final File localPaper = new File(localPaperPath);
        mQuestionContext.startCreate(localPaper, new OnPaperCreateCallback() {
            @Override
            public void onDataCreated(Paper paper, PaperTask paperTask, ArrayList<String> paperResource) {
                if (mIsDisconnect) {
                    return;
                }

                mPaperLoadCallback.onPaperLoadProgress(100);

                ReadyProxy.this.mPaper = paper;
                ReadyProxy.this.mPaperTask = paperTask;

                // The paper XML is removed once parsed; later calls use the cached paper and task
                // instead.
                FileManager.deleteFile(localPaper);
                // An exam length of 0 submits at once and skips the resource download.
                if (DataCache.sOutSideTest.getExamInfo().getLngExamLong() == 0L) {
                    submit();
                } else {
                    mPaperLoadCallback.onPaperLoadStateChange("下载试卷资源");

                    // 拼接资源列表
                    mPaperResource.addAll(paperResource);
                    mPaperResource.trimToSize();

                    mDownloadIndex = 0;
                    analyseAndDownload(paperId, paper, paperTask);
                }
            }

            @Override
            public void onCreateFail() {
                Log.e(TAG, "解析试卷出错");
                if (mPaperLoadCallback != null) {
                    mPaperLoadCallback.onPaperLoadFail("解析试卷出错！");
                }
            }
        });
    }

    /**
     * A piecewise sound path with a leading slash has it stripped, so "/a/b.xml" becomes "a/b.xml"
     * and resolves under the download directory. Its audio list must be fetched and parsed before
     * the resource downloads start.
     */
    private void analyseAndDownload(String paperId, Paper paper, PaperTask paperTask) {
        Sound sound = paper.getSound();
        if (sound != null) {
            String piecewiseXML = sound.getPiecewise();
            if (piecewiseXML != null && piecewiseXML.trim().startsWith("/")) {
                piecewiseXML = piecewiseXML.trim().substring(1);
            }
            if (!TextUtils.isEmpty(piecewiseXML)) {
                downloadVoiceXml(piecewiseXML, paperId, paperTask);
            } else {
                downloadResource(paperId);
            }
        } else {
            downloadResource(paperId);
        }
    }

    //获取音频XML文件
    private void downloadVoiceXml(final String voiceXmlName, final String paperId,
                                  final PaperTask paperTask) {
        // A name that resolves outside the download directory, such as "../x.xml", is rejected and
        // reported as a failure without any download.
        if (mIsDisconnect) {
            return;
        }
        File rootDir = FileManager.getRootDir();
        File downloadDir = FileManager.getDir(rootDir, "download");
        if (!isInsideDir(downloadDir, voiceXmlName)) {
            Log.e(TAG, "音频配置路径无效:" + voiceXmlName);
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPaperLoadCallback != null) {
                        mPaperLoadCallback.onPaperLoadFail("下载音频配置出错！");
                    }
                }
            });
            return;
        }
        final File voiceXml = FileManager.getFile(downloadDir, voiceXmlName);
        final String localFilePath = voiceXml.getAbsolutePath();
        String remoteDir = "/Papers/" + mTaskId + "/" + paperId + "/";
        FileTransfer.getInstance().download(remoteDir, voiceXml, new TransferCallback() {
            @Override
            public void onTransferComplete() {
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 解析音频XML
                        parseVoiceXml(localFilePath, paperId, paperTask);
                    }
                });
            }

            @Override
            public void onTransfer(double proccess) {
                // nothing
            }

            @Override
            public void onTransferFail(String errMsg) {
                Log.e(TAG, "下载音频配置出错:" + errMsg);
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPaperLoadCallback != null) {
                            mPaperLoadCallback.onPaperLoadFail("下载音频配置出错！");
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds every audio path to the resource list, deletes the XML and then starts the resource
     * downloads.
     */
    private void parseVoiceXml(String voiceXml, final String paperId, PaperTask paperTask) {
        if (mIsDisconnect) {
            return;
        }
        final File xml = new File(voiceXml);
        mQuestionContext.startParseAudio(xml, paperTask, new OnAudioParseCallback() {
            @Override
            public void onAudioParsed(ArrayList<Audio> audioList) {
                int size = audioList.size();
                for (int i = 0; i < size; i++) {
                    Audio tempAudio = audioList.get(i);
                    String audioPath = tempAudio.getAudio();
                    mPaperResource.add(audioPath);
                }
                mPaperResource.trimToSize();

                FileManager.deleteFile(xml);

                // 开始下载
                downloadResource(paperId);
            }
        });
    }

    /**
     * Downloads one resource per call. Each completion posts the next call, so the downloads run
     * strictly one after another through mDownloadIndex.
     */
    private void downloadResource(final String paperId) {
        if (mIsDisconnect) {
            return;
        }
        // An empty list goes straight to readyOk on a worker thread.
        if (mPaperResource.isEmpty()) {
            Global.submit(new Runnable() {
                @Override
                public void run() {
                    readyOk();
                }
            });
            return;
        }
        if (mDownloadIndex > 0) {
            // Progress is reported before every file after the first. Example: index 3 of 12 gives
            // 3 / 12 × 100 = 25.
            final int progress = (int) (mDownloadIndex * 1.0 / mPaperResource.size() * 100);
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPaperLoadCallback.onPaperLoadProgress(progress);
                }
            });
        }
        String resourcePath = mPaperResource.get(mDownloadIndex);
        String remoteDir = "/Papers/" + mTaskId + "/" + paperId + "/";
        File tempDir = FileManager.getDir(FileManager.getRootDir(), "download");
        File paperResourceDir = FileManager.getDir(tempDir, MD5.string2Md5(mTaskId + paperId));
        if (!isInsideDir(paperResourceDir, resourcePath)) {
            Log.e(TAG, "资源路径无效: " + resourcePath);
            Global.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mPaperLoadCallback != null) {
                        mPaperLoadCallback.onPaperLoadFail("下载资源出错！");
                    }
                }
            });
            return;
        }
        File file = FileManager.getFile(paperResourceDir, resourcePath);
        String remoteFile = remoteDir + resourcePath;

        // A non-empty file already present in the cache folder is counted as done without a
        // transfer, which lets an interrupted load resume.
        if (file != null && file.exists() && file.length() > 0L) {
            mDownloadIndex++;
            if (mDownloadIndex >= mPaperResource.size()) {
                readyOk();
            } else {
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 下载下一个
                        downloadResource(paperId);
                    }
                });
            }
            return;
        }

        // The first flag is true for the first resource download of this proxy or right after a
        // failure. The second is true only for the last item in the list.
        FileTransfer.getInstance().downloadEasy(remoteDir, file, new TransferCallback() {
            @Override
            public void onTransfer(double proccess) {
                // nothing to do
            }

            // The partial file is removed and the index is left unchanged, so while a network
            // exists the same resource is retried with no limit. Without a network the load is
            // reported as failed.
            @Override
            public void onTransferFail(String errMsg) {
                mIsFail = true;
                Log.e(TAG, "下载资源出错: " + remoteFile + "， the reason is " + errMsg);
                FileManager.deleteFile(file);

                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (NetworkState.hasNetwork(mActivity.getApplicationContext())) {
                            downloadResource(paperId);
                            ToastUtil.show("当前网络环境不稳定，请耐心等待！");
                        } else if (mPaperLoadCallback != null) {
                            mPaperLoadCallback.onPaperLoadFail("下载资源出错！");
                        }
                    }
                });
            }

            @Override
            public void onTransferComplete() {
                mDownloadIndex++;
                if (mDownloadIndex >= mPaperResource.size()) {
                    readyOk();
                } else {
                    Global.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 下载下一个
                            downloadResource(paperId);
                        }
                    });
                }
            }
        }, mIsFail || mIsFirst, mDownloadIndex == mPaperResource.size() - 1);

        // Both flags are cleared only after their values have been passed into this call.
        mIsFirst = false; // 要放在后面
        mIsFail = false;
    }

    // 判断相对路径是否位于指定目录之内
    private static boolean isInsideDir(File dir, String name) {
        if (dir == null || name == null) {
            return false;
        }
        try {
            String base = dir.getCanonicalPath();
            String target = new File(dir, name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // 下载完了
    private void readyOk() {
        if (mIsDisconnect) {
            return;
        }
        String studentAnswer = DataCache.sOutSideTest.getsStuAns();
        // With no saved answers a fresh answer set is created and stored as JSON in the record.
        // Otherwise the saved answers are parsed into the paper task, which is how a resumed test
        // gets its earlier answers back.
        if (TextUtils.isEmpty(studentAnswer)) {
            // 创建答案集合
            String createAnswerJson = AnswerUtil.createAnswer(mPaperTask, true, false);
            DataCache.sOutSideTest.setsStuAns(createAnswerJson);
        } else {
            AnswerUtil.parseAnswer(studentAnswer, mPaperTask);
        }

        // 第几大题，第几子题
        int pos = DataCache.sOutSideTest.getnItemIndex();
        int[] positionArray = AnswerUtil.findIndexArray(mPaperTask, pos);
        if (positionArray != null) {
            DataCache.sWholeIndex = positionArray[0];
            DataCache.sSmallIndex = positionArray[1];
        }

        CatalogCreator creator = new CatalogCreator(0);
        final ArrayList<CatalogItem> catalogs = creator.create(mPaperTask);
        Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 通知结果给调用者
                mPaperLoadCallback.onPaperLoadComplete(mPaper, mPaperTask, catalogs);
            }
        });
    }

    /**
     * The submitter and its parameters are set only on the first call, so later calls resubmit the
     * same paper and task. The used time is the record's pass time multiplied by 1000, for example
     * 90 becomes 90000, and isOver always reports true. An exam length that cannot be parsed is
     * passed as 0.
     */
    public void submit() {
        if (mSubmitPaper == null) {
            SubmitPaperData.OnStateChangeListener stateChangeListener = new SubmitPaperData.OnStateChangeListener() {
                @Override
                public long getUsedTime() {
                    return DataCache.sOutSideTest.getnPassTime() * 1000;
                }

                @Override
                public boolean isOver() {
                    return true;
                }
            };

            mSubmitPaper = new SubmitPaperData(mActivity, stateChangeListener);
            int examLong = 0;
            try {
                examLong = Integer.parseInt(DataCache.sOutSideTest.getExamInfo().getExamLong());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            mSubmitPaper.setParameter(mTaskId, mPaper, mPaperTask, examLong);
        }
        mSubmitPaper.submit();
    }

    /**
     * Fired once, after the camera step of startCheck.
     */
    public interface OnDeviceCheckedCallback {
        void onDeviceChecked();
    }

    /**
     * The no-argument onPaperIdObtain fires when an id is known or a resume succeeds. The
     * two-argument form fires only after the paper file has been downloaded, and its path is what
     * parsePaper expects.
     */
    public interface OnPaperInfoObtainCallback {

        void onObtainStateChange(String nextStep);

        void onObtainFail(String errMsg);

        void onExamInfoObtain();

        void onPaperIdObtain();

        void onPaperIdObtain(String localFilePath, String paperId);
    }

    /**
     * Progress is 90 when parsing starts and 100 when it ends. It then restarts as a percentage of
     * downloaded resources, before onPaperLoadComplete hands over the paper, task and catalog.
     */
    public interface OnPaperLoadCallback {

        void onPaperLoadStateChange(String nextStep);

        void onPaperLoadProgress(int progress);

        void onPaperLoadComplete(Paper paper, PaperTask paperTask, ArrayList<CatalogItem> catalogs);

        void onPaperLoadFail(String errMsg);
    }
}
