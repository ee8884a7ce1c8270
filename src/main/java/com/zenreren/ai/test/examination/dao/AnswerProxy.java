/*
 * Drives one exam session on the answer screen. After setParameter and init, a once-per-second
 * timer event advances the shared pass time in DataCache, updates the countdown, steps the
 * customized listening flow, sends heartbeats and saves process data periodically. When remaining
 * time reaches zero it saves and submits automatically. saveState always writes a local copy on a
 * worker thread and sends an encrypted copy to the server unless the connection is marked lost, in
 * which case a retry loop reconnects and resyncs. The mIsDestroy, mIsOver and mIsLost flags gate
 * every later step.
 */
package com.zenreren.ai.test.examination.dao;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.base.EventList;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.LoadDialog;
import com.zenreren.ai.test.examination.R;
import com.zenreren.ai.test.examination.bean.exam.Mode2;
import com.zenreren.ai.test.examination.bean.exam.OutSideTest;
import com.zenreren.ai.test.examination.bean.exam.PrcossData;
import com.zenreren.ai.test.examination.call.Disconnect;
import com.zenreren.ai.test.examination.call.Heartbeat;
import com.zenreren.ai.test.examination.call.ILoginException;
import com.zenreren.ai.test.examination.call.PostProcessData;
import com.zenreren.ai.test.examination.call.SaveState;
import com.zenreren.ai.test.examination.dao.file.FileTransfer;
import com.zenreren.ai.test.examination.dao.ws.WsCall;
import com.zenreren.ai.test.examination.ui.widget.WaitRect;
import com.zenreren.ai.test.examination.util.AnswerUtil;
import com.zenreren.ai.test.examination.util.CommonUtil;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.util.DataSecretUtil;
import com.zenreren.ai.test.question.bank.api.IUploader;
import com.zenreren.ai.test.question.bank.bean.PaperTask;
import com.zenreren.ai.test.question.bank.bean.WholeQuestion;
import com.zenreren.ai.test.question.bank.paper.bean.Paper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 答题代理：考试计时与倒计时、过程数据保存（本地和服务器）、心跳、自定义作答步骤、
 * 人脸数据上报、作答文件上传、交卷与断开连接
 */
public class AnswerProxy implements EventBus.OnEventHandleCallback, ILoginException {

    private static final String TAG = AnswerProxy.class.getName();

    // 过程数据保存间隔（秒）
    private static final int SAVE_INTERVAL = 30;
    // 心跳间隔（秒）
    private static final int HEARTBEAT_INTERVAL = 10;
    // 断网后重连间隔（毫秒）
    private static final long RECONNECT_DELAY = 5000L;
    // 作答计时列表（LAns）在线程池里追加，序列化时不能同时追加
    public static final Object ANSWER_TIMES = new Object();

    private Activity mActivity;
    private String mUserId;
    private String mExamId;
    private Paper mPaper;
    private PaperTask mPaperTask;
    private int mExaminationDuration;
    /**
     * -1 means no question yet, so the first setIndex call is never treated as a repeat.
     */
    private int mWholeIndex = -1;
    private int mSmallIndex = -1;

    private AnswerUploader mUploader;
    private WaitRect mWaitRect;
    private SubmitPaperData mSubmitPaper;
    private LocalSave mLocalSave;
    private LoadDialog mLoadDialog;
    private TextView mCountdownTv;
    private OnCustomizeStepChangeListener mCustomizeStepChangeListener;

    // 答题卡界面打开时同步倒计时
    private boolean mNeedNotificationCatalog;
    private boolean mIsResume;
    private boolean mIsInit;
    /**
     * Set once time runs out; it stops further timer work and tells SubmitPaperData the exam has
     * ended.
     */
    private boolean mIsOver;
    /**
     * Set by disconnect or destroy; saveState, the reconnect callbacks and the event bus (through
     * isEventAlive) all check it.
     */
    private boolean mIsDestroy;
    // 与服务器的连接中断，正在重连
    private boolean mIsLost;

    /**
     * Server clock and the local clock at the moment it was read; their difference corrects local
     * time in currentServerTime.
     */
    private long mServerTime, mLocalTime;

    public AnswerProxy(Activity activity) {
        mActivity = activity;
        // Not cancelable, so the disconnect progress stays up until exit dismisses it.
        mLoadDialog = new LoadDialog.Builder(activity).setCancelable(false).build();
    }

    /**
     * Must run before init, getUploader, saveState or submit, because it builds the LocalSave and
     * SubmitPaperData they use; DataCache.sOutSideTest must already be loaded.
     */
    public void setParameter(String userId, String examId, Paper paper, PaperTask paperTask,
                             int examinationDuration) {
        mUserId = userId;
        mExamId = examId;
        mPaper = paper;
        mPaperTask = paperTask;
        mExaminationDuration = examinationDuration;

        OutSideTest outSideTest = DataCache.sOutSideTest;
        // The local file is keyed by paper, user and attempt count, so each retake gets its own
        // copy.
        mLocalSave = new LocalSave(outSideTest.getsPaperID(), userId,
                String.valueOf(outSideTest.getExamInfo().getStuTestTimes()));

        mSubmitPaper = new SubmitPaperData(mActivity, new SubmitPaperData.OnStateChangeListener() {
            @Override
            public boolean isOver() {
                return mIsOver;
            }

            @Override
            public long getUsedTime() {
                // Used time is read live from the shared pass-time counter in seconds and
                // converted to milliseconds.
                return DataCache.sOutSideTest.getnPassTime() * 1000L;
            }
        });
        mSubmitPaper.setParameter(examId, paper, paperTask, examinationDuration);
    }

    /**
     * 作答文件（图片、录音）上传器，上传进度显示在界面底部
     */
    public IUploader getUploader() {
        // Created lazily once and needs setParameter first for the exam id.
        if (mUploader == null) {
            mUploader = new AnswerUploader(mExamId, DataCache.sOutSideTest.getsPaperID());
            mUploader.setUploadAnswerImageStateListener(new AnswerUploader.OnUploadAnswerStateListener() {
                @Override
                public void onAnswerUploadStart(int count) {
                    // The progress overlay is built on the first upload and reused afterwards.
                    if (mWaitRect == null) {
                        FrameLayout mainLayout = mActivity.findViewById(R.id.main_layout);
                        mWaitRect = new WaitRect(mActivity, mainLayout);
                    }
                    mWaitRect.setVisible(true);
                    mWaitRect.setProgress(0);
                }

                @Override
                public void onAnswerUpload(int index, int count) {
                    // Fraction of files done, e.g. index 3 of count 4 gives 0.75.
                    mWaitRect.setProgress(index * 1.0 / count);
                }

                @Override
                public void onAnswerUploaded() {
                    mWaitRect.setProgress(1);
                    mWaitRect.setVisible(false);
                }
            });
        }
        return mUploader;
    }

    /**
     * 当前题目；切题时保存过程数据
     */
    public void setIndex(int wholeIndex, int smallIndex) {
        // Reporting the same question again does nothing, so no extra save is triggered.
        if (wholeIndex == mWholeIndex && smallIndex == mSmallIndex) {
            return;
        }
        mWholeIndex = wholeIndex;
        mSmallIndex = smallIndex;
        DataCache.sWholeIndex = wholeIndex;
        DataCache.sSmallIndex = smallIndex;
        ArrayList<WholeQuestion> wholeQuestions = mPaperTask.getWholeQuestions();
        // Bounds are checked before mapping to the question's own index; an out-of-range position
        // still updates the stored indices but leaves nItemIndex unchanged.
        if (DataCache.sOutSideTest != null && wholeIndex >= 0 && wholeIndex < wholeQuestions.size()
                && smallIndex >= 0 && smallIndex < wholeQuestions.get(wholeIndex).getQuestions().size()) {
            DataCache.sOutSideTest.setnItemIndex(
                    wholeQuestions.get(wholeIndex).getQuestions().get(smallIndex).getIndex());
        }
        // Saves only after init; init performs the first save itself.
        if (mIsInit) {
            saveState();
        }
    }

    public void setCustomizeStepChangeListener(OnCustomizeStepChangeListener listener) {
        mCustomizeStepChangeListener = listener;
    }

    public void setNeedNotificationCatalog(boolean need) {
        mNeedNotificationCatalog = need;
    }

    /**
     * 开始计时
     */
    public void init() {
        // A second call, or any call after destroy, does nothing.
        if (mIsDestroy || mIsInit) {
            return;
        }
        mIsInit = true;
        mCountdownTv = mActivity.findViewById(R.id.tv_countdown);
        // Shows the remaining time at once instead of waiting for the first tick.
        showCountdown(getRemainTime());
        // onEventHandle receives the timer ticks through this registration; destroy unregisters
        // it.
        EventBus.register("TARGET_Examination_TimerManager", this);
        TimerManager.startTimer(mActivity);
        saveState();
    }

    /**
     * A zero server time makes currentServerTime fall back to the device clock.
     */
    public void setServerTime(long serverTime, long localTime) {
        mServerTime = serverTime;
        mLocalTime = localTime;
    }

    /**
     * 上报考前人脸识别结果（相似度和未通过时上传的照片）
     */
    public void saveFace(float like, String face) {
        OutSideTest outSideTest = DataCache.sOutSideTest;
        if (outSideTest == null) {
            return;
        }
        PrcossData.CPhotoData photoData = new PrcossData.CPhotoData();
        photoData.setnT(0);
        photoData.setsAddress(face);
        photoData.setSimilarity(like);
        // Photo time uses the server-corrected clock.
        photoData.setsPhotoTime(Util.formatDate(new Date(currentServerTime()), "yyyy-MM-dd HH:mm:ss"));
        ArrayList<PrcossData.CPhotoData> inData = new ArrayList<>();
        inData.add(photoData);

        PrcossData data = new PrcossData();
        data.setnType(1);
        data.setsXH(mUserId);
        data.setsPaperID(outSideTest.getsPaperID());
        data.setsExamId(mExamId);
        data.setnItemIndex(outSideTest.getnItemIndex());
        data.setInData(inData);

        // Payload is encrypted through DataSecretUtil with DataCache.sDES_secret, then sent along
        // with the shared secret and ids.
        String json = DataSecretUtil.desEncrypt(JsonUtil.toJson(data), DataCache.sDES_secret);
        String[] params = {"TS_ProcessData", DataCache.sSecret, mUserId, mExamId, json};
        PostProcessData postProcessData = new PostProcessData();
        postProcessData.request(DataCache.sZmqAddress, params);
    }

    public void setResume(boolean isResume) {
        mIsResume = isResume;
        if (isResume) {
            // Returning to the foreground clears the background flag that setStop checks.
            DataCache.sIsBackground = false;
        }
    }

    /**
     * 界面不可见：切到后台（非锁屏）记为违规
     */
    public void setStop() {
        // Nothing is recorded once the exam has ended, been destroyed or already been submitted.
        if (mIsDestroy || mIsOver || mSubmitPaper == null || mSubmitPaper.isSubmit()) {
            return;
        }
        // Going to the background counts as a violation, but the screen turning off does not.
        if (DataCache.sIsBackground && !CommonUtil.isScreenOff(mActivity)) {
            // The violation is marked in SubmitPaperData, stored as a JSON memo on the shared test
            // data and saved right away.
            SubmitPaperData.setBad(true);
            Mode2 mode2 = new Mode2();
            mode2.setIllegalFlag(1);
            DataCache.sOutSideTest.setsMemo2(JsonUtil.toJson(mode2));
            saveState();
        }
    }

    public void submit() {
        if (mSubmitPaper != null) {
            mSubmitPaper.submit();
        }
    }

    /**
     * 断开连接并退出考试
     */
    public void disconnect() {
        // Marks destroyed first so the timer and pending callbacks stop acting while the request
        // is in flight.
        mIsDestroy = true;
        TimerManager.stopTimer(mActivity);
        mLoadDialog.setMsg("正在断开...");
        mLoadDialog.show();
        String json = JsonUtil.toJson(DataCache.sCConnectUser);
        String[] params = {"TS_DisCon", DataCache.sSecret, mUserId, mExamId,
                DataSecretUtil.desEncrypt(json, DataCache.sDES_secret)};
        Disconnect disconnect = new Disconnect();
        // exit runs on success and on failure alike, so the screen always closes.
        disconnect.setCallback(new OnResultCallback<Void, String>() {
            @Override
            public void onSuccess(Void result, Object param) {
                exit();
            }

            @Override
            public void onFailure(String errMsg) {
                Log.e(TAG, "断开连接失败:" + errMsg);
                exit();
            }

            @Override
            public boolean isCancel() {
                // Never cancelled, even though mIsDestroy is already set, so the callback always
                // reaches exit.
                return false;
            }
        });
        disconnect.request(DataCache.sZmqAddress, params);
    }

    private void exit() {
        mLoadDialog.dismiss();
        // Clears shared cached state and releases WsCall and cancels FileTransfer when they exist,
        // before the activity finishes.
        DataCache.recycle();
        if (WsCall.getInstance() != null) {
            WsCall.getInstance().release();
        }
        if (FileTransfer.getInstance() != null) {
            FileTransfer.getInstance().cancel();
        }
        mActivity.finish();
    }

    /**
     * Unlike disconnect, this sends nothing to the server and does not finish the activity.
     */
    public void destroy() {
        mIsDestroy = true;
        EventBus.unregister("TARGET_Examination_TimerManager", this);
        TimerManager.stopTimer(mActivity);
        mLoadDialog.dismiss();
    }

    @Override
    public boolean isEventAlive() {
        // The event bus uses this to stop delivering ticks after destroy.
        return !mIsDestroy;
    }

    /**
     * 计时器每秒一次
     */
    @Override
    public EventBus.EventHandle onEventHandle(EventBus.EventHandle event) {
        OutSideTest outSideTest = DataCache.sOutSideTest;
        if (mIsDestroy || mIsOver || outSideTest == null) {
            return null;
        }
        // Pass time lives on the shared test data, so it goes into saved state and into the used
        // time reported to SubmitPaperData.
        int passTime = outSideTest.getnPassTime() + 1;
        outSideTest.setnPassTime(passTime);
        long remain = getRemainTime();
        showCountdown(remain);

        if (mPaperTask.isCustomize()) {
            checkCustomizeStep(passTime);
        }

        // Checked after the countdown and customize step, so the final 00:00:00 is shown before
        // submitting.
        if (remain <= 0) {
            // 考试时间到，自动交卷
            mIsOver = true;
            // Setting mIsOver and stopping the timer before saving makes this branch run only
            // once.
            TimerManager.stopTimer(mActivity);
            saveState();
            submit();
            return null;
        }
        // Pass time counts seconds, so a heartbeat goes out every 10 ticks while connected and a
        // save every 30 ticks, e.g. at 30 both happen.
        if (passTime % HEARTBEAT_INTERVAL == 0 && !mIsLost) {
            new Heartbeat().request();
        }
        if (passTime % SAVE_INTERVAL == 0) {
            saveState();
        }
        return null;
    }

    private long getRemainTime() {
        OutSideTest outSideTest = DataCache.sOutSideTest;
        // Exam length minus pass time, floored at zero, e.g. 3600 - 3700 gives 0.
        long remain = outSideTest.getExamInfo().getLngExamLong() - outSideTest.getnPassTime();
        return remain < 0 ? 0 : remain;
    }

    private void showCountdown(long remain) {
        // Formats seconds as hh:mm:ss, e.g. 3725 gives 01:02:05.
        String countdown = String.format(Locale.CHINA, "%02d:%02d:%02d",
                remain / 3600, remain % 3600 / 60, remain % 60);
        if (mCountdownTv != null) {
            mCountdownTv.setText(countdown);
        }
        // Posted only while the catalog screen has asked for it through
        // setNeedNotificationCatalog.
        if (mNeedNotificationCatalog) {
            EventBus.post("TARGET_Examination_PaperCatalogActivity",
                    new EventBus.EventHandle(EventList.EVENT_update_countdown, countdown));
        }
    }

    /**
     * 自定义作答：0 听力开始前，1 听力中（听完后倒计 nItemPassTime 秒），2 听力后作答
     */
    private void checkCustomizeStep(int passTime) {
        // Step 1 jumps to item listenIndexArea[0]; step 2 jumps to the item after
        // listenIndexArea[1].
        int[] listenIndexArea = mPaperTask.getListenIndexArea();
        if (DataCache.sCustomizeStep == 0) {
            // Step 0 ends once pass time reaches the configured wait, and scrolling inside the
            // range is then locked.
            if (passTime >= mPaperTask.getStartListenWait()) {
                DataCache.sCanScrollOnCustomizeInRange = false;
                changeStep(1, listenIndexArea[0]);
            }
        } else if (DataCache.sCustomizeStep == 1 && AudioPlayer.sIsListenFinish) {
            DataCache.sCanScrollOnCustomizeInRange = true;
            int itemPassTime = DataCache.sOutSideTest.getnItemPassTime() - 1;
            DataCache.sOutSideTest.setnItemPassTime(itemPassTime < 0 ? 0 : itemPassTime);
            if (itemPassTime <= 0) {
                changeStep(2, listenIndexArea[1] + 1);
            }
        }
    }

    private void changeStep(int step, int itemIndex) {
        DataCache.sCustomizeStep = step;
        int[] position = AnswerUtil.findIndexArray(mPaperTask, itemIndex);
        // If the target item index is not found, the listener gets the current position, so the
        // view stays put.
        if (position == null) {
            position = new int[]{mWholeIndex, mSmallIndex};
        }
        if (mCustomizeStepChangeListener != null) {
            mCustomizeStepChangeListener.onCustomizeStepChanged(step, position[0], position[1]);
        }
    }

    /**
     * 保存过程数据：本地副本总是保存，连接正常时同步到服务器
     */
    private void saveState() {
        OutSideTest outSideTest = DataCache.sOutSideTest;
        if (outSideTest == null || mIsDestroy) {
            return;
        }
        // Answers are rebuilt from the paper task before serialization, so every save carries the
        // current answers.
        outSideTest.setsStuAns(AnswerUtil.createAnswer(mPaperTask, true, false));
        final String json;
        // Serialized under ANSWER_TIMES so the timing list is not appended to while it is being
        // converted.
        synchronized (ANSWER_TIMES) {
            json = JsonUtil.toJson(outSideTest);
        }
        final LocalSave localSave = mLocalSave;
        // The file write runs on a worker; LocalSave methods are synchronized, so concurrent
        // writes do not overlap.
        Global.submit(new Runnable() {
            @Override
            public void run() {
                localSave.save(json);
            }
        });
        // While disconnected only the local copy is updated; a successful reconnect triggers the
        // next server save.
        if (mIsLost) {
            return;
        }
        String[] params = {"TS_SaveState", DataCache.sSecret, mUserId, mExamId,
                DataSecretUtil.desEncrypt(json, DataCache.sDES_secret)};
        SaveState saveState = new SaveState();
        // Login errors from this request come back through the ILoginException methods below.
        saveState.setLoginException(this);
        saveState.setCallback(new OnResultCallback<Void, String>() {
            @Override
            public void onSuccess(Void result, Object param) {
            }

            @Override
            public void onFailure(String errMsg) {
                Log.e(TAG, "保存考试过程数据失败:" + errMsg);
                // Any failed server save switches to lost mode and starts reconnecting.
                onConnectionLost();
            }

            @Override
            public boolean isCancel() {
                // Responses arriving after destroy are ignored.
                return mIsDestroy;
            }
        });
        saveState.request(DataCache.sZmqAddress, params);
    }

    /**
     * 连接中断：作答继续（本地保存），后台重连，连上后再同步一次
     */
    private void onConnectionLost() {
        // This guard keeps only one reconnect loop running.
        if (mIsLost || mIsDestroy) {
            return;
        }
        mIsLost = true;
        ToastUtil.warning("网络连接中断，正在重新连接...");
        reConnect();
    }

    private void reConnect() {
        if (mIsDestroy) {
            return;
        }
        new ReConnect(new ReConnect.OnReConnectCallback() {
            @Override
            public void onReConnect(boolean success) {
                if (mIsDestroy) {
                    return;
                }
                if (success) {
                    mIsLost = false;
                    ToastUtil.success("已重新连接");
                    // Resyncs the latest state immediately after reconnecting.
                    saveState();
                } else {
                    // Failed attempts retry every 5 seconds until one succeeds or the proxy is
                    // destroyed.
                    Global.postDelay(new Runnable() {
                        @Override
                        public void run() {
                            reConnect();
                        }
                    }, RECONNECT_DELAY);
                }
            }
        }).reConnect();
    }

    private long currentServerTime() {
        if (mServerTime == 0) {
            return System.currentTimeMillis();
        }
        // Server time plus elapsed local time, e.g. server 1000000, local 990000 and now 995000
        // give 1005000.
        return mServerTime + System.currentTimeMillis() - mLocalTime;
    }

    @Override
    public void onLoginExit() {
        // Lets the answer screen handle the disconnect when the login is no longer valid.
        EventBus.post("TARGET_Examination_AnswerActivity",
                new EventBus.EventHandle("EVENT_disconnect_when_login_exit"));
    }

    @Override
    public void onAccountLoss() {
        ToastUtil.info("该账号太长时间未活动，已经失效");
        // An expired account is handled like a lost connection, so saves stay local until
        // reconnecting succeeds.
        mIsLost = true;
        reConnect();
    }

    @Override
    public void onOtherSituation(String errorMsg) {
        ToastUtil.info(errorMsg);
    }

    /**
     * 自定义作答步骤变化监听
     */
    public interface OnCustomizeStepChangeListener {
        /**
         * Called with the new step and the whole and small indices to move to.
         */
        void onCustomizeStepChanged(int step, int wholeIndex, int smallIndex);
    }
}
