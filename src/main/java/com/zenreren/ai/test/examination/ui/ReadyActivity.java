/*
 * Walks the candidate through a fixed sequence driven by mStep. The PermissionManager dialog leads
 * to a screen-capture request, and approving it connects ReadyProxy and unlocks device checking. A
 * working camera then leads to face recognition, and every path ends at the paper step, where one
 * tap fetches, downloads and parses the paper and hands it to PaperSummaryActivity. A single start
 * button serves every step, so onClick dispatches on mStep, and each transition changes the
 * button's text and enabled state. Camera callbacks are posted back to the UI thread, and
 * mIsChecking and mIsTaking block repeated taps while an asynchronous step runs.
 */
package com.zenreren.ai.test.examination.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseActivity;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.examination.R;
import com.zenreren.ai.test.examination.bean.CatalogItem;
import com.zenreren.ai.test.examination.dao.FaceMonitor;
import com.zenreren.ai.test.examination.dao.ReadyProxy;
import com.zenreren.ai.test.examination.ui.adapter.CheckAdapter;
import com.zenreren.ai.test.examination.ui.widget.PermissionManager;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.view.ProgressView;
import com.zenreren.ai.test.examination.view.RecognitionLayout;
import com.zenreren.ai.test.examination.view.RoundCamera;
import com.zenreren.ai.test.question.bank.bean.PaperTask;
import com.zenreren.ai.test.question.bank.paper.bean.Paper;

import java.io.File;
import java.util.ArrayList;

/**
 * 考前准备：权限与屏幕监控授权、连接考试服务器、设备检测、人脸识别、获取并下载试卷，
 * 完成后进入试卷概要（开始/恢复考试）
 */
public class ReadyActivity extends BaseActivity implements PermissionManager.OnPermissionCheckedListener {

    /**
     * Request code for the screen-capture consent screen; onActivityResult ignores results
     * carrying any other code.
     */
    private static final int REQUEST_CAPTURE = 1001;

    // 步骤：授权、连接与设备检测、人脸识别、获取试卷、加载中
    private static final int STEP_PERMISSION = 0;
    private static final int STEP_CHECK = 1;
    private static final int STEP_FACE = 2;
    private static final int STEP_PAPER = 3;
    /**
     * Set only while the paper loads; onClick has no branch for it, so taps do nothing until
     * onLoadFail returns to STEP_PAPER.
     */
    private static final int STEP_LOADING = 4;

    private ReadyProxy mReadyProxy;
    private PermissionManager mPermissionManager;
    private CheckAdapter mAdapter;

    private RecyclerView mRv;
    private RecognitionLayout mRecognitionLayout;
    private ProgressView mProgressView;
    private TextView mStateTv;
    private TextView mStartTv;

    private int mStep = STEP_PERMISSION;
    /**
     * Starts true and is cleared only when the camera fails to open; once false, device checking
     * is told so and face recognition is skipped.
     */
    private boolean mIsCameraOk = true;
    /**
     * Guards check() against a second tap before the device-check callback arrives.
     */
    private boolean mIsChecking;
    /**
     * Set while a photo is taken or recognized; cleared by the recognition result or by
     * onPictureFail, and it makes onPictureFail ignore failures when no shot is pending.
     */
    private boolean mIsTaking;

    /**
     * 进入考前准备
     *
     * @param userId     考生ID
     * @param userName   考生姓名
     * @param examId     考试ID
     * @param zmqAddress 考试服务器地址
     * @param isTesting  是否恢复考试（考试进行中）
     */
    public static void start(Activity activity, String userId, String userName, String examId,
                             String zmqAddress, boolean isTesting) {
        // These extra keys must match the ones read back in initData.
        Intent intent = new Intent(activity, ReadyActivity.class);
        intent.putExtra("UserId", userId);
        intent.putExtra("UserName", userName);
        intent.putExtra("ExamId", examId);
        intent.putExtra("ZmqAddress", zmqAddress);
        intent.putExtra("IsTesting", isTesting);
        activity.startActivity(intent);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Stored in static DataCache fields before ReadyProxy is created; sIsTesting later decides
        // whether the final button reads as continuing or starting the exam.
        DataCache.sZmqAddress = intent.getStringExtra("ZmqAddress");
        DataCache.sIsTesting = intent.getBooleanExtra("IsTesting", false);
        mReadyProxy = new ReadyProxy(this);
        mReadyProxy.setParameter(intent.getStringExtra("UserId"), intent.getStringExtra("UserName"),
                intent.getStringExtra("ExamId"));
        // Keeps the screen awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_exam_activity_ready;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.space_status_bar;
    }

    @Override
    protected void findView() {
        mRv = findViewById(R.id.rv);
        mRecognitionLayout = findViewById(R.id.recognition);
        mProgressView = findViewById(R.id.progress);
        mStateTv = findViewById(R.id.tv_state);
        mStartTv = findViewById(R.id.tv_start);
    }

    @Override
    protected void initView() {
        super.initView();
        mAdapter = new CheckAdapter();
        // Row height is 150 multiplied by Constant.DP, truncated to int.
        mAdapter.setHeight((int) (150 * Constant.DP));
        mRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRv.setAdapter(mAdapter);
        mStartTv.setText("开始检测");
        // Stays disabled until screen capture is approved in onActivityResult.
        mStartTv.setEnabled(false);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        mStartTv.setOnClickListener(this);
        mRecognitionLayout.setTakePictureListener(new RoundCamera.OnTakePictureListener() {
            @Override
            public void onSaveEnded(final String file) {
                // The camera reports results off the UI thread, so each callback is posted before
                // it touches views or flags.
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recognize(file);
                    }
                });
            }

            @Override
            public void onSaveFail() {
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPictureFail();
                    }
                });
            }

            @Override
            public void onOpenCameraFail() {
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before onPictureFail runs so that method moves to the paper step
                        // instead of asking for a retry.
                        mIsCameraOk = false;
                        onPictureFail();
                    }
                });
            }
        });
        mRecognitionLayout.setRecognitionCompleteListener(new RecognitionLayout.OnRecognitionCompleteListener() {
            @Override
            public void onRecognitionComplete(boolean isOk) {
                // Reached for both a pass and a fail; the result only changes the status text, and
                // the flow always continues to the paper step.
                mIsTaking = false;
                mStateTv.setText(isOk ? "人脸识别通过" : "人脸识别未通过，已记录");
                toPaperStep();
            }
        });
    }

    @Override
    protected void loadData() {
        mPermissionManager = new PermissionManager(this);
        mPermissionManager.setPermissionCheckedListener(this);
        mPermissionManager.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_start) {
            // The same button drives every step, and the current mStep decides which action a tap
            // triggers.
            if (mStep == STEP_CHECK) {
                check();
            } else if (mStep == STEP_FACE) {
                takePicture();
            } else if (mStep == STEP_PAPER) {
                loadPaper();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so pressing back does not finish the activity here; only the
        // proxy's disconnect is invoked.
        mReadyProxy.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null checks cover destruction before these objects were created.
        if (mPermissionManager != null) {
            mPermissionManager.dismiss();
        }
        if (mReadyProxy != null) {
            mReadyProxy.recycle();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards grant results to PermissionManager, which registered this activity as its
        // listener in loadData.
        mPermissionManager.onRequestPermissionsResult(permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // Approval moves to device checking: the button becomes usable, scanning starts in the
            // recognition view and the server connection is opened.
            mStep = STEP_CHECK;
            mStartTv.setEnabled(true);
            mRecognitionLayout.startScanner();
            mReadyProxy.connect();
        } else {
            ToastUtil.warning("请允许屏幕监控");
            // A refusal ends preparation through the same disconnect path used for back, cancel
            // and denied permissions.
            mReadyProxy.disconnect();
        }
    }

    @Override
    public boolean canRequest() {
        // Stops PermissionManager from requesting anything once the activity is finishing.
        return !isFinishing();
    }

    @Override
    public void onCancel() {
        mReadyProxy.disconnect();
    }

    /**
     * 权限已获取，申请屏幕监控
     */
    @Override
    public void onRequestCapture() {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The user's decision comes back in onActivityResult under REQUEST_CAPTURE.
        startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
    }

    @Override
    public void onRequestDenied() {
        mReadyProxy.disconnect();
    }

    /**
     * 设备检测（网络、录音、摄像头），未连上时先重连
     */
    private void check() {
        if (mIsChecking) {
            return;
        }
        // When the connection is down, the tap only reconnects and returns, so the user must tap
        // again to run the check.
        if (!mReadyProxy.isConnected()) {
            mReadyProxy.connect();
            return;
        }
        mIsChecking = true;
        mStartTv.setEnabled(false);
        mStateTv.setText("设备检测中...");
        mReadyProxy.startCheck(mAdapter, mIsCameraOk, new ReadyProxy.OnDeviceCheckedCallback() {
            @Override
            public void onDeviceChecked() {
                // Whatever the check found, the callback clears the guard and re-enables the
                // button.
                mIsChecking = false;
                mStartTv.setEnabled(true);
                // Without a working camera the face step is skipped and the paper step is entered
                // directly.
                if (mIsCameraOk) {
                    mStep = STEP_FACE;
                    mStateTv.setText("请正对摄像头");
                    mStartTv.setText("人脸识别");
                } else {
                    toPaperStep();
                }
            }
        });
    }

    private void takePicture() {
        if (mIsTaking) {
            return;
        }
        // If the camera failed after checking, a tap here skips recognition instead of trying to
        // shoot.
        if (!mIsCameraOk) {
            toPaperStep();
            return;
        }
        mIsTaking = true;
        mStateTv.setText("人脸识别中...");
        // Photos go to a camera subdirectory of FileManager's root directory; the saved path comes
        // back through onSaveEnded.
        File dir = FileManager.getDir(FileManager.getRootDir(), "camera");
        mRecognitionLayout.takePicture(dir.getAbsolutePath());
    }

    private void recognize(String file) {
        mReadyProxy.seeFace(file, new FaceMonitor.OnRecognitionResultCallback() {
            @Override
            public boolean onRecognitionResult(boolean isRight) {
                // Marks the recognition view as passed or failed; mIsTaking stays set until
                // onRecognitionComplete clears it.
                mRecognitionLayout.setState(isRight);
                // 未通过时上传照片备查
                return true;
            }
        });
    }

    private void onPictureFail() {
        // A failure reported when no shot is pending is ignored, so a late or repeated report
        // cannot change the step.
        if (!mIsTaking) {
            return;
        }
        mIsTaking = false;
        if (mIsCameraOk) {
            mStateTv.setText("拍照失败，请重试");
        } else {
            toPaperStep();
        }
    }

    private void toPaperStep() {
        mStep = STEP_PAPER;
        // The text follows DataCache.sIsTesting, set from the IsTesting extra: true shows 继续考试 and
        // false shows 开始考试.
        mStartTv.setText(DataCache.sIsTesting ? "继续考试" : "开始考试");
    }

    /**
     * 获取试卷信息、下载并解析试卷、下载资源，完成后进入试卷概要
     */
    private void loadPaper() {
        mStep = STEP_LOADING;
        // Moving to STEP_LOADING and disabling the button together keep a second load from
        // starting.
        mStartTv.setEnabled(false);
        // Progress milestones are 0 at start, 10 after exam info, 30 after the paper id and 60
        // once the file is local, then whatever parsePaper reports.
        mProgressView.notify(0);
        mReadyProxy.getExamInfo(new ReadyProxy.OnPaperInfoObtainCallback() {
            @Override
            public void onObtainStateChange(String nextStep) {
                mStateTv.setText(nextStep);
            }

            @Override
            public void onObtainFail(String errMsg) {
                onLoadFail(errMsg);
            }

            @Override
            public void onExamInfoObtain() {
                mProgressView.notify(10);
            }

            @Override
            public void onPaperIdObtain() {
                mProgressView.notify(30);
            }

            // This overload carries the downloaded file path and starts parsing; the no-argument
            // one only advances the bar.
            @Override
            public void onPaperIdObtain(String localFilePath, String paperId) {
                mProgressView.notify(60);
                parsePaper(localFilePath, paperId);
            }
        });
    }

    private void parsePaper(String localFilePath, String paperId) {
        mReadyProxy.parsePaper(localFilePath, paperId, new ReadyProxy.OnPaperLoadCallback() {
            @Override
            public void onPaperLoadStateChange(String nextStep) {
                mStateTv.setText(nextStep);
            }

            @Override
            public void onPaperLoadProgress(int progress) {
                mProgressView.notify(progress);
            }

            @Override
            public void onPaperLoadComplete(Paper paper, PaperTask paperTask, ArrayList<CatalogItem> catalogs) {
                startExamination(paper, paperTask, catalogs);
            }

            @Override
            public void onPaperLoadFail(String errMsg) {
                onLoadFail(errMsg);
            }
        });
    }

    private void onLoadFail(String errMsg) {
        ToastUtil.fail(errMsg);
        mStateTv.setText(errMsg);
        // Returning to STEP_PAPER with the button enabled lets the user retry the whole load with
        // one tap.
        mStep = STEP_PAPER;
        mStartTv.setEnabled(true);
    }

    private void startExamination(Paper paper, PaperTask paperTask, ArrayList<CatalogItem> catalogs) {
        int questionNumber = 0;
        int examinationDuration = 0;
        // Both counts fall back to 0 when the text is not a number, and Integer.parseInt also
        // throws NumberFormatException for null; for example "90" yields 90, while "abc" or null
        // yields 0.
        try {
            questionNumber = Integer.parseInt(paper.getQuesNumSum());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            // The exam length is taken from DataCache.sOutSideTest's exam info, not from the
            // paper.
            examinationDuration = Integer.parseInt(DataCache.sOutSideTest.getExamInfo().getExamLong());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // finish() follows so that this preparation screen is removed and back from the next
        // screen does not return here.
        PaperSummaryActivity.startExamination(this, paper, paperTask, catalogs, questionNumber, examinationDuration);
        finish();
    }
}
