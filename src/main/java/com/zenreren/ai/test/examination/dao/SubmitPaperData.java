/*
 * Runs the exam hand-in flow for one activity: a confirmation dialog built from the current answer
 * counts and time, then a fixed chain of four encrypted requests to the same address. Each request
 * is sent only from the previous request's callback: the paper, then marking data, then per-item
 * answer times, then the disconnect, which closes the activity and clears local files. Only a
 * failed paper submission stops the chain and offers a retry; any later failure is logged and the
 * chain carries on. The shared DataCache state must already hold the test, the connection user,
 * the keys and the address, and setParameter must be called before submit.
 */
package com.zenreren.ai.test.examination.dao;

import android.app.Activity;
import android.util.Log;

import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.EnsureDialog;
import com.zenreren.ai.test.base.widget.LoadDialog;
import com.zenreren.ai.test.examination.bean.exam.CStuAnsTimeInfo;
import com.zenreren.ai.test.examination.bean.exam.StuAnswerItem;
import com.zenreren.ai.test.examination.call.Disconnect;
import com.zenreren.ai.test.examination.call.SendMarkData;
import com.zenreren.ai.test.examination.call.SubmitItemTime;
import com.zenreren.ai.test.examination.call.SubmitPaper;
import com.zenreren.ai.test.examination.ui.widget.SubmitDialog;
import com.zenreren.ai.test.examination.util.AnswerUtil;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.util.DataSecretUtil;
import com.zenreren.ai.test.question.bank.bean.PaperTask;
import com.zenreren.ai.test.question.bank.paper.bean.Paper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class SubmitPaperData {

    private static final String TAG = SubmitPaperData.class.getName();

    private Activity mActivity;
    private SubmitDialog mSubmitDialog;
    private LoadDialog mLoadDialog;
    private EnsureDialog mEnsureDialog;
    private OnStateChangeListener mListener;
    private String mTaskId;
    private Paper mPaper;
    private PaperTask mPaperTask;
    private int mExaminationDuration;
    /**
     * Static, so a value set through setBad applies to every instance and is read each time the
     * dialog state is built.
     */
    private static boolean sIsBad;
    /**
     * True from the moment the user confirms. Only onCancel sets it back to false, so it stays
     * true through failures and retries.
     */
    private boolean mIsSubmit;

    public SubmitPaperData(Activity activity, OnStateChangeListener listener) {
        mActivity = activity;
        mListener = listener;
        // Built once and not cancelable, so it stays up for the whole request chain. It is
        // dismissed only when the paper submission fails or when the disconnect step ends.
        mLoadDialog = new LoadDialog.Builder(activity)
                .setCancelable(false)
                .setMsg("交卷中，请勿关闭程序")
                .build();
    }

    public void setParameter(String taskId, Paper paper, PaperTask paperTask, int examinationDuration) {
        this.mTaskId = taskId;
        this.mPaper = paper;
        this.mPaperTask = paperTask;
        this.mExaminationDuration = examinationDuration;
    }

    public static void setBad(boolean bad) {
        sIsBad = bad;
    }

    public boolean isSubmit() {
        return mIsSubmit;
    }

    /**
     * Creates the dialog and its callbacks on first use only, but rebuilds the exam state on every
     * call so the counts and times shown are current.
     */
    public void submit() {
        if (mSubmitDialog == null) {
            mSubmitDialog = new SubmitDialog(mActivity);
            mSubmitDialog.setOnSubmitCallback(new SubmitDialog.OnSubmitCallback() {
                @Override
                public void onSubmit() {
                    mIsSubmit = true;
                    mLoadDialog.show();
                    // Confirming marks the paper as submitted and shows the load dialog before the
                    // first request is queued.
                    Global.submit(new Runnable() {
                        @Override
                        public void run() {
                            submitPaper();
                        }
                    });
                }

                @Override
                public void onCancel() {
                    mIsSubmit = false;
                }
            });
        }
        SubmitDialog.ExamState examState = createExamState();
        mSubmitDialog.show(examState);
    }

    private SubmitDialog.ExamState createExamState() {
        SubmitDialog.ExamState examState = new SubmitDialog.ExamState();
        // Index 0 holds the total number of questions and index 1 the number answered.
        int[] state = AnswerUtil.getAnswerState(mPaperTask);
        int questionCount = state[0];
        int answerCount = state[1];
        examState.setTotalNumber(questionCount);
        examState.setAnsweredNumber(answerCount);
        long usedTime = mListener.getUsedTime();
        examState.setTotalTime(mExaminationDuration);
        // Used time arrives in milliseconds and is truncated to whole minutes; for example, 150000
        // ms gives 2.5, which is stored as 2.
        examState.setUsedTime((int) (usedTime / 1000d / 60));
        examState.setBad(sIsBad);
        examState.setOver(mListener.isOver());
        return examState;
    }

    private void submitPaper() {
        // Writes the final state and the answer string into the shared test object before it is
        // serialized.
        DataCache.sOutSideTest.setnState(20);
        //提交paperTask中的答案
        String ans = AnswerUtil.createAnswer(mPaperTask, true, true);
        DataCache.sOutSideTest.setsStuAns(ans);

        //去除部分字段
        ArrayList<StuAnswerItem> temp = DataCache.sOutSideTest.getLAns();
        String memo = DataCache.sOutSideTest.getsMemo1();
        DataCache.sOutSideTest.setLAns(null);
        DataCache.sOutSideTest.setsMemo1(null);
        String json = JsonUtil.toJson(DataCache.sOutSideTest);
        //还原
        DataCache.sOutSideTest.setLAns(temp);
        DataCache.sOutSideTest.setsMemo1(memo);

        //DES加密
        json = DataSecretUtil.desEncrypt(json, DataCache.sDES_secret);
        // All four requests share this shape: command name, session secret, user ID, task ID and
        // the DES-encrypted JSON payload.
        String[] params = new String[]{"TS_Submit", DataCache.sSecret, Constant.sUserID, mTaskId, json};

        SubmitPaper submitPaper = new SubmitPaper();
        submitPaper.setCallback(new OnResultCallback<Void, String>() {
            @Override
            public void onSuccess(Void entity, Object msg) {
                //发通知刷新预约和预约搜索
                EventBus.post("TARGET_Student_AppointmentFragment");
                EventBus.post("TARGET_Student_AppointmentSearchActivity");
                Global.submit(new Runnable() {
                    @Override
                    public void run() {
                        sendMarkData();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                Log.e(TAG, "交卷失败:" + msg);
                // This failure is the only point where the chain stops. The load dialog is closed
                // so the retry dialog can be used.
                mLoadDialog.dismiss();
                showEnsure();
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
        submitPaper.request(DataCache.sZmqAddress, params);
    }

    private void sendMarkData() {
        String json = JsonUtil.toJson(AnswerUtil.createOrderMark(mPaper, mPaperTask));
        //DES加密
        json = DataSecretUtil.desEncrypt(json, DataCache.sDES_secret);
        String[] params = new String[]{"TS_ReadData", DataCache.sSecret, Constant.sUserID, mTaskId, json};
        SendMarkData sendMarkData = new SendMarkData();
        sendMarkData.setCallback(new OnResultCallback<Void, String>() {
            @Override
            public void onSuccess(Void entity, Object msg) {
                // Both success and failure continue to the answer-time step, so marking data is
                // never retried.
                Global.submit(new Runnable() {
                    @Override
                    public void run() {
                        submitItemTime();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                Log.e(TAG, "发送阅卷数据失败:" + msg);
                Global.submit(new Runnable() {
                    @Override
                    public void run() {
                        submitItemTime();
                    }
                });
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
        sendMarkData.request(DataCache.sZmqAddress, params);
    }

    private void submitItemTime() {
        ArrayList<StuAnswerItem> answerItems = DataCache.sOutSideTest.getLAns();
        CStuAnsTimeInfo cStuAnsTimeInfo;
        // If the time info cannot be built, the shared test object and the stack trace are written
        // through Util.cache. The chain then skips straight to disconnect so the activity still
        // closes.
        try {
            cStuAnsTimeInfo = AnswerUtil.createStuAnsTimeInfo(answerItems);
        } catch (Exception e) {
            e.printStackTrace();
            Util.cache("\n\n----------------------------------" + new Date());
            Util.cache(JsonUtil.toJson(DataCache.sOutSideTest));
            Util.cache("\n\n----------------------------------");

            StackTraceElement[] traceElements = e.getStackTrace();
            StringBuilder builder = new StringBuilder();
            for (StackTraceElement element : traceElements) {
                builder.append(element);
                builder.append("\n");
            }
            Util.cache(builder.toString());
            Util.cache("\n\n\n\n");
            disconnect();
            return;
        }

        String json = JsonUtil.toJson(cStuAnsTimeInfo);
        //DES加密
        json = DataSecretUtil.desEncrypt(json, DataCache.sDES_secret);
        String[] params = new String[]{"TS_AnsPoint", DataCache.sSecret, Constant.sUserID, mTaskId, json};


        SubmitItemTime submitItemTime = new SubmitItemTime();
        submitItemTime.setCallback(new OnResultCallback<Void, String>() {
            @Override
            public void onSuccess(Void entity, Object msg) {
                disconnect();
            }

            @Override
            public void onFailure(String msg) {
                Log.e(TAG, "提交作答时长失败:" + msg);
                // Failure is logged and handled like success, so the disconnect always follows.
                disconnect();
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
        submitItemTime.request(DataCache.sZmqAddress, params);
    }

    private void disconnect() {
        String json = JsonUtil.toJson(DataCache.sCConnectUser);
        //DES加密
        json = DataSecretUtil.desEncrypt(json, DataCache.sDES_secret);
        String[] params = new String[]{"TS_DisCon", DataCache.sSecret, Constant.sUserID, mTaskId, json};
        Disconnect disconnect = new Disconnect();
        disconnect.setCallback(new OnResultCallback<Void, String>() {
            @Override
            public void onSuccess(Void entity, Object msg) {
                // Dismisses the dialog, closes the activity and queues cleanup. The cleanup
                // deletes the download and camera directories, then the local record keyed by
                // paper ID, user ID and attempt count.
                mLoadDialog.dismiss();
                LocalSave localRecord = new LocalSave(DataCache.sOutSideTest.getsPaperID(),
                        Constant.sUserID, String.valueOf(DataCache.sOutSideTest.getExamInfo().getStuTestTimes()));
                mActivity.finish();
                Global.submit(new Runnable() {
                    @Override
                    public void run() {
                        File file = FileManager.getRootDir();
                        File downloadDir = FileManager.getDir(file, "download");
                        FileManager.deleteFile(downloadDir);

                        File cameraDir = FileManager.getDir(file, "camera");
                        FileManager.deleteFile(cameraDir);

                        localRecord.delete();
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                Log.e(TAG, "断开连接失败:" + msg);
                // A failed disconnect is logged and then treated exactly as a success, so the
                // activity is always closed once this step is reached.
                onSuccess(null, null);
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
        disconnect.request(DataCache.sZmqAddress, params);
    }

    /**
     * The retry dialog is built once. Its only button shows the load dialog again and restarts
     * from submitPaper, so every later step runs again after a successful retry.
     */
    private void showEnsure() {
        if (mEnsureDialog == null) {
            mEnsureDialog = new EnsureDialog.Builder(mActivity)
                    .setCancelable(false)
                    .setMsg("交卷失败了，请重新交卷！")
                    .setSingle(true).setRight("确定")
                    .build();
            mEnsureDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {
                @Override
                public void onRight() {
                    mLoadDialog.show();
                    Global.submit(new Runnable() {
                        @Override
                        public void run() {
                            submitPaper();
                        }
                    });
                }

                @Override
                public void onLeft() {

                }
            });
        }
        mEnsureDialog.show();
    }

    /**
     * Supplies the dialog's values: whether exam time is over, and the used time in milliseconds.
     */
    public interface OnStateChangeListener {
        boolean isOver();

        long getUsedTime();
    }
}
