/*
 * Shows a summary screen before an exam (question count, duration and catalog list) and, when the
 * bottom button is tapped, either starts a new exam or resumes one already running, then opens
 * AnswerActivity. The paper data arrives through static fields filled by startExamination, which
 * initData moves into instance fields; exam state shared with other screens lives in DataCache. A
 * tap runs test and then getServerTime, which branches on DataCache.sIsTesting. A new exam checks
 * the remaining time, updates the OutSideTest record and sends TS_StartTest. A resumed exam sends
 * TS_ResumeTest, rechecks the time, realigns the customized-paper position and downloads missing
 * answer media before asking for server time again; leaving sends TS_DisCon and clears the shared
 * caches on destroy.
 */
package com.zenreren.ai.test.examination.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseActivity;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.FileManager;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.JsonUtil;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.LoadDialog;
import com.zenreren.ai.test.examination.R;
import com.zenreren.ai.test.examination.bean.CatalogItem;
import com.zenreren.ai.test.examination.bean.exam.ExamInfo;
import com.zenreren.ai.test.examination.bean.exam.Mode1;
import com.zenreren.ai.test.examination.bean.exam.OutSideTest;
import com.zenreren.ai.test.examination.call.Disconnect;
import com.zenreren.ai.test.examination.call.GetServerTime;
import com.zenreren.ai.test.examination.call.ILoginException;
import com.zenreren.ai.test.examination.call.ResumeTest;
import com.zenreren.ai.test.examination.call.StartTest;
import com.zenreren.ai.test.examination.dao.ReConnect;
import com.zenreren.ai.test.examination.dao.file.FileTransfer;
import com.zenreren.ai.test.examination.dao.file.TransferCallback;
import com.zenreren.ai.test.examination.dao.ws.WsCall;
import com.zenreren.ai.test.examination.ui.adapter.CatalogAdapter;
import com.zenreren.ai.test.examination.util.AnswerUtil;
import com.zenreren.ai.test.examination.util.CommonUtil;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.examination.util.DataSecretUtil;
import com.zenreren.ai.test.question.bank.bean.Answer;
import com.zenreren.ai.test.question.bank.bean.PaperTask;
import com.zenreren.ai.test.question.bank.paper.bean.Paper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class PaperSummaryActivity extends BaseActivity {
  
  private static final String TAG = PaperSummaryActivity.class.getName();
  /**
   * Shown whenever countHasTime reports no remaining time, in both the start path and the resume
   * path, just before the screen is left.
   */
  private static final String HAS_NO_TIME = "亲，考试截止时间已到，无法继续参加考试。";
  
  /**
   * Hand-off slots that are only filled between startExamination and initData; a second launch
   * before initData runs would overwrite the pending objects.
   */
  private static Paper         sPaper;
  private static PaperTask     sPaperTask;
  private static ArrayList<CatalogItem> sCatalogItems;
  
  private Paper         mPaper;
  private PaperTask     mPaperTask;
  private ArrayList<CatalogItem> mCatalogItems;
  private int                    mQuestionNumber;
  private int                    mExaminationDuration;
  private LoadDialog             mLoadDialog;
  private ILoginException        mLoginException;
  private boolean                mIsStop;
  /**
   * Set once by the download runnable's ok(); on the next pass through getServerTime and backup it
   * makes the resume path go straight to AnswerActivity.
   */
  private boolean                mIsDownloaded;                       /* 是否已下载资源 */
  
  private CatalogAdapter mAdapter;
  private RecyclerView   mRv;
  
  /**
   * 开始考试
   * @param context 上下文
   * @param paper 试卷--试题类
   * @param task 试卷任务--答案结果集
   * @param catalogItems 目录
   * @param questionNumber 小题数
   * @param examinationDuration 考试分钟数
   */
  public static void startExamination(Context context, Paper paper, PaperTask task, ArrayList<CatalogItem> catalogItems, int questionNumber, int examinationDuration) {
    // The Paper, PaperTask and catalog list go through static fields instead of Intent extras;
    // only the two ints and the IsStart flag travel in the Intent.
    sPaper = paper;
    sPaperTask = task;
    sCatalogItems = catalogItems;
    
    Intent systemIntent = new Intent(context, PaperSummaryActivity.class);
    systemIntent.putExtra("QuestionNumber", questionNumber);
    systemIntent.putExtra("ExaminationDuration", examinationDuration);
    systemIntent.putExtra("IsStart", true);
    context.startActivity(systemIntent);
  }
  
  @Override
  protected void initData() {
    // Takes the handed-off objects and clears the statics so they no longer hold the paper once
    // this activity owns it.
    mPaper = sPaper;
    mPaperTask = sPaperTask;
    mCatalogItems = sCatalogItems;
    sPaper = null;
    sPaperTask = null;
    sCatalogItems = null;
    
    Intent intent = getIntent();
    // Missing extras default to 0, which initInfo would then display as 0 questions and 0 minutes.
    mQuestionNumber = intent.getIntExtra("QuestionNumber", 0);
    mExaminationDuration = intent.getIntExtra("ExaminationDuration", 0);
    
    // Keeps the screen on while this screen and its loading dialog are visible, including during a
    // long media download on resume.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }
  
  @Override
  protected int getLayoutId() {
    return R.layout.ai_exam_activity_paper_catalog;
  }
  
  @Override
  protected int getStatusBarId() {
    return R.id.space_status_bar;
  }
  
  @Override
  protected void findView() {
    mRv = findViewById(R.id.rv);
  }
  
  @Override
  protected void initView() {
    super.initView();
    
    TextView tvTitle = findViewById(R.id.tv_title);
    /* 重置试卷名称 */
    tvTitle.setText(DataCache.sOutSideTest.getExamInfo().getExamName());
    /* 居中显示标题 */
    RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) tvTitle.getLayoutParams());
    // -1 is MATCH_PARENT; a full-width title with equal 50dp margins makes the CENTER gravity
    // centre the text on the screen rather than within its own width.
    lp.width = -1;
    tvTitle.setGravity(Gravity.CENTER);
    lp.rightMargin = lp.leftMargin = (int) (50 * Constant.DP);
    tvTitle.setLayoutParams(lp);
    
    initInfo(mQuestionNumber, mExaminationDuration);
    
    mRv.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
    mAdapter = new CatalogAdapter(PaperSummaryActivity.this, mCatalogItems, 0, 0, 0, false);
    mRv.setAdapter(mAdapter);
    
    ImageView ivBottom = findViewById(R.id.iv_bottom);
    
    // An exam already in progress gets the continue image; test and getServerTime read the same
    // flag to choose resuming over starting.
    if (DataCache.sIsTesting) {
      ivBottom.setImageResource(R.mipmap.ai_exam_paper_catalog_ic_continue);
    }
    
    // Not cancelable, so the user cannot close it while a request is pending; each callback path
    // dismisses it itself.
    mLoadDialog = new LoadDialog.Builder(this).setCancelable(false).build();
  }
  
  @Override
  protected void setListener() {
    findViewById(R.id.iv_back).setOnClickListener(this);
    findViewById(R.id.iv_bottom).setOnClickListener(this);
  }
  
  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.iv_back) {
      onBackPressed();
    } else if (id == R.id.iv_bottom) {
      test();
    }
  }
  
  @Override
  public void onBackPressed() {
    // Marks this as a real exit so onDestroy clears shared state; the activity itself finishes
    // only after the TS_DisCon request answers, whether it succeeds or fails.
    mIsStop = true;
    disconnect();
  }
  
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // 清除数据
    if (mIsStop) {
      // Runs only on a real exit; when startAnswer finishes this screen mIsStop stays false, so
      // the cached exam, socket and transfers remain for AnswerActivity.
      DataCache.recycle();
      WsCall.getInstance().release();
      FileTransfer.getInstance().cancel();
    }
    if (mAdapter != null) {
      mAdapter.recycle();
    }
  }
  
  /**
   * 初始化考试信息
   */
  private void initInfo(int allQuestionNumber, int examinationDuration) {
    // For example, (40, 90) produces "本卷共40小题，考试时长90分钟" with only 40 and 90 coloured blue.
    SpannableString questionNumberSpan = new SpannableString(String.valueOf(allQuestionNumber));
    questionNumberSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#0088e6")), 0, questionNumberSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    
    SpannableString examinationDurationSpan = new SpannableString(String.valueOf(examinationDuration));
    examinationDurationSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#0088e6")), 0, examinationDurationSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    
    SpannableStringBuilder builder = new SpannableStringBuilder();
    builder.append("本卷共").append(questionNumberSpan).append("小题，考试时长").append(examinationDurationSpan).append("分钟");
    
    TextView tvInfo = findViewById(R.id.tv_info);
    tvInfo.setText(builder);
  }
  
  /**
   * 开启/恢复考试
   */
  private void test() {
    // Built fresh on each tap and handed to both StartTest and ResumeTest. A login elsewhere or
    // any other error leaves the screen, while an expired account tries reconnecting instead.
    mLoginException = new ILoginException() {
      @Override
      public void onLoginExit() {
        mLoadDialog.dismiss();
        if (!DataCache.sIsTesting) {
          EventBus.post("TARGET_Student_AppointmentFragment");
          EventBus.post("TARGET_Student_AppointmentSearchActivity");
        }
        ToastUtil.info("该账号已经在其他机器登录");
        onBackPressed();
      }
      
      @Override
      public void onAccountLoss() {
        if (!DataCache.sIsTesting) {
          EventBus.post("TARGET_Student_AppointmentFragment");
          EventBus.post("TARGET_Student_AppointmentSearchActivity");
        }
        ToastUtil.info("该账号太长时间未活动，已经失效");
        // Unlike the other two cases the dialog is not dismissed here; reConnect reuses it with a
        // new message and dismisses it when the reconnect reports back.
        reConnect();
      }
      
      @Override
      public void onOtherSituation(String message) {
        mLoadDialog.dismiss();
        ToastUtil.info(message);
        onBackPressed();
      }
    };
    if (!DataCache.sIsTesting) {
      mLoadDialog.setMsg("正在开启...");
    } else {
      mLoadDialog.setMsg("正在恢复...");
    }
    mLoadDialog.show();
    
    // Both starting and resuming begin with the server clock, so the deadline check in
    // countHasTime compares against server time rather than device time.
    getServerTime();
  }
  
  private void getServerTime() {
    GetServerTime getServerTime = new GetServerTime();
    getServerTime.setCallback(new OnResultCallback<String, String>() {
      
      @Override
      public void onSuccess(String result, Object serverTime) {
        // The second callback argument carries the server time as a Date; result is its string
        // form, which is stored as the exam start time.
        Date date = (Date) serverTime;
        if (!DataCache.sIsTesting) {
          
          ExamInfo examInfo = DataCache.sOutSideTest.getExamInfo();
          // countHasTime also writes the clipped exam length into examInfo, so it has to run
          // before startTest serializes the record.
          if (!countHasTime(examInfo, date)) {
            ToastUtil.info(HAS_NO_TIME);
            onBackPressed();
            return;
          }
          
          /* 设置考试状态 */
          DataCache.sOutSideTest.setnState(10);
          /* 设置考试开始时间 */
          DataCache.sOutSideTest.setbExamTime(result);
          /* 累加考试次数 */
          int stuTestTimes = examInfo.getStuTestTimes() + 1;
          examInfo.setStuTestTimes(stuTestTimes);
          DataCache.sOutSideTest.getExamInfo().setStuTestTimes(stuTestTimes);
          
          startTest();
        } else {
          backup(date);
        }
      }
      
      @Override
      public void onFailure(String error) {
        mLoadDialog.dismiss();
        ToastUtil.fail("同步服务器时间失败");
      }
      
      @Override
      public boolean isCancel() {
        return false;
      }
    });
    getServerTime.request();
  }
  
  /**
   * TS_StartTest
   */
  private void startTest() {
    
    // For a customized paper the flow restarts at step 0 and the item pass time is set to 300
    // before the record is sent.
    if (mPaperTask.isCustomize()) {
      DataCache.sCustomizeStep = 0;
      DataCache.sOutSideTest.setnItemPassTime(300);
    }
    
    // The whole OutSideTest, including the state 10, start time and attempt count set in
    // getServerTime, is JSON-encoded and DES-encrypted with sDES_secret. The params order is
    // command, secret, user id, exam id, payload.
    String json = JsonUtil.toJson(DataCache.sOutSideTest);
    String des = DataSecretUtil.desEncrypt(json, DataCache.sDES_secret);
    String[] params = {
            "TS_StartTest",
            DataCache.sSecret,
            Constant.sUserID,
            DataCache.sCConnectUser.getExamID(),
            des
    };
    StartTest step = new StartTest();
    step.setCallback(new OnResultCallback<Void, String>() {
      @Override
      public void onSuccess(Void result, Object allTime) {
        mLoadDialog.dismiss();
        // startAnswer finishes this screen without setting mIsStop, so the cache survives; the two
        // EventBus posts then tell the appointment screens to refresh.
        startAnswer();
        EventBus.post("TARGET_Student_AppointmentFragment");
        EventBus.post("TARGET_Student_AppointmentSearchActivity");
      }
      
      @Override
      public void onFailure(String error) {
        mLoadDialog.dismiss();
        ToastUtil.fail("开始考试失败，请重试");
      }
      
      @Override
      public boolean isCancel() {
        return false;
      }
    });
    step.setLoginException(mLoginException);
    step.request(DataCache.sZmqAddress, params);
  }
  
  private void startAnswer() {
    AnswerActivity.start(this, DataCache.sOutSideTest.getExamInfo().getExamName(), mPaper,mPaperTask ,mCatalogItems);
    finish();
  }
  
  /**
   * 恢复考试
   */
  private void backup(final Date date) {
    // Resuming sends the connection user record rather than the test record, and takes the exam id
    // from ExamInfo instead of sCConnectUser.
    String json = JsonUtil.toJson(DataCache.sCConnectUser);
    String des = DataSecretUtil.desEncrypt(json, DataCache.sDES_secret);
    String[] params = {
            "TS_ResumeTest",
            DataCache.sSecret,
            Constant.sUserID,
            DataCache.sOutSideTest.getExamInfo().getExamID(),
            des
    };
    ResumeTest resumeTest = new ResumeTest();
    resumeTest.setLoginException(mLoginException);
    resumeTest.setCallback(new OnResultCallback<OutSideTest, String>() {
      @Override
      public void onSuccess(OutSideTest outSideTest, Object markWithUI) {
        // A null record is routed into onFailure, so it gets the same toast and dialog dismissal
        // as a request error.
        if (outSideTest == null) {
          onFailure("恢复考试对象为null");
        } else {
          // 保留 ReadyProxy 选定的较新副本（本地已用时间更长时）
          if (outSideTest.getnPassTime() >= DataCache.sOutSideTest.getnPassTime()) DataCache.sOutSideTest = outSideTest;
          
          // The record with more elapsed time wins: server 1500 against local 1200 replaces the
          // cache, while server 1200 against local 1500 keeps the local copy.
          ExamInfo examInfo = DataCache.sOutSideTest.getExamInfo();
          if (!countHasTime(examInfo, date)) {
            ToastUtil.info(HAS_NO_TIME);
            onBackPressed();
            return;
          }
          
          // The position fix runs after the time check and before the download or hand-off, so
          // AnswerActivity opens on a valid item.
          if (mPaperTask.isCustomize()) {
            adjustPositionForCustomize();
          }
          // The first pass downloads media; ok() then sets mIsDownloaded and calls getServerTime
          // again, which reruns backup with a fresh time and reaches this branch.
          if (mIsDownloaded) {
            mLoadDialog.dismiss();
            startAnswer();
          } else {
            /* 下载资源 */
            downloadSrc();
          }
        }
      }
      
      @Override
      public void onFailure(String error) {
        Log.e(TAG, "恢复考试出错");
        ToastUtil.fail("恢复考试失败！");
        mLoadDialog.dismiss();
      }
      
      @Override
      public boolean isCancel() {
        return false;
      }
    });
    resumeTest.request(DataCache.sZmqAddress, params);
  }
  
  /**
   * 重新连接
   */
  private void reConnect() {
    mLoadDialog.setMsg("重新连接中...");
    ReConnect reConnect = new ReConnect(new ReConnect.OnReConnectCallback() {
      @Override
      public void onReConnect(boolean success) {
        mLoadDialog.dismiss();
        if (!success) {
          onBackPressed();
        }
      }
    });
    reConnect.reConnect();
  }
  
  /**
   * 计算是否还有考试剩余时间
   * tResult true-仍有剩余考试时间，false-考试时间已到。
   * 1.发出申请就调整剩余时间
   * 2.重新进入再调整时间
   */
  private boolean countHasTime(ExamInfo examInfo, Date date) {
    // Works in seconds. For example, lngExamLong 3600, end 1800 s away, nPassTime 600 and ExamLong
    // "50": min(3600,1800)=1800, plus 600 gives 2400, then min(2400,3000) stores 2400.
    long examLong = examInfo.getLngExamLong();
    // Expects "begin~end" with the end written as yyyy-MM-dd HH:mm:ss; only the end part is read.
    String[] split = examInfo.getExamTimeBeginEnd().split("~");
    Date endDate = Util.parseDate(split[1], "yyyy-MM-dd HH:mm:ss");
    long v = (long) ((endDate.getTime() - date.getTime()) / 1000.0);
    // A deadline already in the past clamps to 0, so the window never contributes a negative
    // length.
    if (v < 0) {
      v = 0;
    }
    
    // 以考试结束时间为准，即，限定时间未超。
    examLong = Math.min(examLong, v);
    // nPassTime上一次退出考试时考试的时长
    long nPassTime = DataCache.sOutSideTest.getnPassTime();
    
    // Adds back the time already spent, so the stored value is a total length measured from the
    // start of the exam, not the time left.
    long getEndTime = examLong + nPassTime;
    // 不超过试卷原始考试时长
    try {
      // ExamLong is in minutes. If it is not numeric the cap is skipped and examLong keeps
      // min(lngExamLong, v) without nPassTime added.
      long lngSrcEndTime = Integer.parseInt(examInfo.getExamLong()) * 60;
      examLong = Math.min(getEndTime, lngSrcEndTime);
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
    
    // Overwrites lngExamLong for later readers even when the result is false.
    examInfo.setLngExamLong(examLong);
    
    // Any positive stored length counts as time left.
    boolean hasTime = !(examLong <= 0);
    if (!hasTime) {
      return false;
    } else {
      return true;
    }
    
  }
  
  /**
   * 断开连接
   */
  private void disconnect() {
    // The dialog is shown here because a back press can arrive while it is hidden; its message is
    // reused for this request.
    mLoadDialog.setMsg("正在断开...");
    mLoadDialog.show();
    String json = JsonUtil.toJson(DataCache.sCConnectUser);
    String des = DataSecretUtil.desEncrypt(json, DataCache.sDES_secret);
    String[] params = {
            "TS_DisCon",
            DataCache.sSecret,
            Constant.sUserID,
            DataCache.sCConnectUser.getExamID(),
            des
    };
    Disconnect disconnect = new Disconnect();
    disconnect.setCallback(new OnResultCallback<Void, String>() {
      @Override
      public void onSuccess(Void result, Object markWithUI) {
        // Finishes on success and on failure alike, so back always leaves; mIsStop is already set,
        // so onDestroy cleans up.
        mLoadDialog.dismiss();
        mActivity.finish();
      }
      
      @Override
      public void onFailure(String error) {
        Log.e(TAG, "断开连接失败:" + error);
        mLoadDialog.dismiss();
        mActivity.finish();
      }
      
      @Override
      public boolean isCancel() {
        return false;
      }
    });
    disconnect.request(DataCache.sZmqAddress, params);
  }
  
  private void adjustPositionForCustomize() {
    
    // Chooses the step from elapsed time and the played-audio record. Step 0 applies before
    // startListenWait, step 1 while audio remains or the item timer is above 0, and step 2 once
    // listening is over with the timer at 0.
    int startListenWait = mPaperTask.getStartListenWait();
    if (DataCache.sOutSideTest.getnPassTime() < startListenWait) {
      DataCache.sCustomizeStep = 0;
    } else {
      
      String sMemo1 = DataCache.sOutSideTest.getsMemo1();
      if (!TextUtils.isEmpty(sMemo1)) {
        // sMemo1 holds a Mode1 as JSON; if parsing yields null the step keeps whatever value it
        // had before.
        Mode1 mode = JsonUtil.parseJson(sMemo1, Mode1.class);
        if (mode != null) {
          // For example, 3 of 3 audios played with nItemPassTime 0 gives step 2 and allows
          // scrolling within range; 2 of 3 played gives step 1 with no scrolling.
          boolean value1 = mode.getPlayedAudioSize() >= mPaperTask.getListenerAudioNumber();
          boolean value2 = DataCache.sOutSideTest.getnItemPassTime() > 0;
          
          if (value1) { /* 听力结束, */
            if (value2) {   /* 听力时长, 考试中 */
              DataCache.sCustomizeStep = 1;
            } else {       /* 准备阶段 */
              DataCache.sCustomizeStep = 2;
            }
            DataCache.sCanScrollOnCustomizeInRange = true;
          } else {
            DataCache.sCustomizeStep = 1;
            DataCache.sCanScrollOnCustomizeInRange = false;
          }
        }
      } else {/* 听力中 */
        DataCache.sCustomizeStep = 1;
        DataCache.sCanScrollOnCustomizeInRange = false;
      }
      
    }
    
    /* 底层数据决定一切 */
    int itemIndex = DataCache.sOutSideTest.getnItemIndex();
    // The area holds the first and last listening item indexes. With [5,9]: step 0 at item 7
    // becomes 0; step 1 at 3 becomes 5 and at 12 becomes 9; step 2 at 6 becomes 10.
    int[] listenIndexArea = mPaperTask.getListenIndexArea();
    if (DataCache.sCustomizeStep == 0) {
      if (itemIndex >= listenIndexArea[0]) { // 没开始听力，试题不合法，重新调整
        itemIndex = 0;
      }
    } else if (DataCache.sCustomizeStep == 1) {
      if (itemIndex < listenIndexArea[0]) {
        itemIndex = listenIndexArea[0];
      }
      if (itemIndex > listenIndexArea[1]) {
        itemIndex = listenIndexArea[1];
      }
    } else if (DataCache.sCustomizeStep == 2) {
      if (itemIndex < listenIndexArea[1]) {
        itemIndex = listenIndexArea[1] + 1;
      }
    }
    // The whole and small indexes are recomputed only when the index moved; if findIndexArray
    // returns null they keep their old values.
    if (DataCache.sOutSideTest.getnItemIndex() != itemIndex) { // 调整了
      DataCache.sOutSideTest.setnItemIndex(itemIndex);
      int[] ints = AnswerUtil.findIndexArray(mPaperTask, itemIndex);
      if (ints != null) {
        DataCache.sWholeIndex = ints[0];
        DataCache.sSmallIndex = ints[1];
      }
    }
  }
  
  /**
   * 下载资源
   */
  private void downloadSrc() {
    // The first step runs on a background executor through Global.submit. Each later download()
    // call is posted with runOnUiThread, so the walk continues on the main thread.
    Global.submit(new Runnable() {
      
      // Walk state: index selects the answer, srcIndex the image within it, and loadIndex counts
      // finished files against total for the percentage.
      private ArrayList<Answer> answers;
      private int               index;                           /* 需要下载答案的索引 */
      private int               total;                           /* 需要下载资源总数 */
      private int               srcIndex;                        /* 需要下载答案中文件资源的索引 */
      private int               loadIndex;                       /* 已下载资源数 */
      
      @Override
      public void run() {
        answers = mPaperTask.getMediaAnswers();
        // Detaches the list from the task, so from here only this runnable holds it.
        mPaperTask.setMediaAnswers(null);
        if (answers == null || answers.isEmpty()) {
          ok();
          return;
        }
        /* 获取下载素材个数 */
        for (Answer answer : answers) {
          ArrayList<String> imageList = answer.getImageAnswer();
          String record = answer.getRecord();
          // total counts every remote image plus one for each non-empty record.
          total += imageList.size();
          if (!TextUtils.isEmpty(record)) {
            total++;
          }
        }
        download();
      }
      
      private void ok() {
        Global.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mIsDownloaded = true;
            // Sets the flag first so the repeated getServerTime leads through backup straight to
            // startAnswer.
            getServerTime();
          }
        });
      }
      
      private void no() {
        Global.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            ToastUtil.fail("恢复考试失败，请重试");
            // Any failed file stops the chain; local paths already filled stay set on the answers.
            mLoadDialog.dismiss();
          }
        });
      }
      
      private void download() {
        int size = answers.size();
        if (index >= size) {
          ok();
          return;
        }
        
        Answer answer = answers.get(index);
        ArrayList<String> imageList = answer.getImageAnswer();
        final ArrayList<String> imageLocal = answer.getImageLocal();
        final String record = answer.getRecord();
        final String recordLocal = answer.getRecordLocal();
        int subSize = imageList.size();
        
        // Images are needed when the local list size differs from the remote one; the record is
        // needed when it exists remotely but recordLocal is empty.
        final boolean needImage = subSize > 0 && subSize != imageLocal.size();
        final boolean needRecord = !TextUtils.isEmpty(record) && TextUtils.isEmpty(recordLocal);
        boolean downNow = needImage || needRecord;
        if (!downNow) {
          // Nothing left to fetch for this answer, so the walk moves to the next answer, resets
          // srcIndex and continues on the UI thread.
          index += 1;
          srcIndex = 0;
          Global.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              download();
            }
          });
        } else {
          /* ai-图片-录音, 先图片后录音 */
          if (needImage) {
            /* 下载图片 */
            downloadImage(imageList, imageLocal);
          } else if (needRecord) {
            // Images come first; download() only reaches the record once the local image count
            // matches the remote one.
            downloadRecord(answer, record);
          }
        }
        
      }
      
      private void downloadRecord(final Answer answer, String recordRemote) {
        String recordUrl = CommonUtil.getRemotePath(recordRemote);
        String recordName = CommonUtil.getRemoteFileName(recordRemote);
        // Files are stored by their remote name under the root's "file" directory; an existing
        // non-empty file is reused without a network call.
        File file = FileManager.getFile(FileManager.getDir(FileManager.getRootDir(), "file"), recordName);
        final String path = file.getAbsolutePath();
        
        if (file.exists() && file.length() > 0) {
          nextRecord(answer, path);
          return;
        }
        
        FileTransfer fileTransfer = FileTransfer.getInstance();
        fileTransfer.download(recordUrl, file, new TransferCallback() {
          @Override
          public void onTransferComplete() {
            nextRecord(answer, path);
          }
          
          @Override
          public void onTransfer(double percent) {
            /* 丢弃 */
          }
          
          @Override
          public void onTransferFail(String error) {
            // 删除文件
            FileManager.deleteFile(file);
            // The partial file was deleted first so it is not later taken as complete; no() then
            // ends the walk.
            no();
          }
        });
      }
      
      /**
       * 下载下一个
       */
      private void nextRecord(Answer answer, String path) {
        // 赋值路径
        answer.setRecordLocal(path);
        // For example, with total 4, the third finished file gives loadIndex 3 and 75.0, shown
        // through format1point.
        loadIndex += 1;
        double percent = loadIndex * 1.0 / total * 100;
        // 显示进度
        Global.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mLoadDialog.setMsg("正在恢复 " + Util.format1point(percent) + "%");
            // 开始下一个
            download();
          }
        });
      }
      
      /**
       * 下载图片
       */
      private void downloadImage(final ArrayList<String> imageList, final ArrayList<String> imageLocal) {
        // srcIndex picks the next remote image; nextImage appends the local path and advances it,
        // so the local list grows toward the remote size.
        String imageRemote = imageList.get(srcIndex);
        String imageUrl = CommonUtil.getRemotePath(imageRemote);
        String imageName = CommonUtil.getRemoteFileName(imageRemote);
        
        File file = FileManager.getFile(FileManager.getDir(FileManager.getRootDir(), "file"), imageName);
        final String path = file.getAbsolutePath();
        
        if (file.exists() && file.length() > 0) {
          nextImage(imageLocal, path);
          return;
        }
        
        FileTransfer fileTransfer = FileTransfer.getInstance();
        fileTransfer.download(imageUrl, file, new TransferCallback() {
          @Override
          public void onTransferComplete() {
            nextImage(imageLocal, path);
          }
          
          @Override
          public void onTransfer(double percent) {
            /* 丢弃 */
          }
          
          @Override
          public void onTransferFail(String error) {
            // 下载失败, 移除文件
            FileManager.deleteFile(file);
            no();
          }
        });
      }
      
      /**
       * 下载下一个
       */
      private void nextImage(ArrayList<String> imageLocal, String path) {
        // index is not advanced here; download() rechecks the same answer and then fetches its
        // record or moves on once everything is local.
        imageLocal.add(path);
        srcIndex += 1;
        loadIndex += 1;
        double percent = loadIndex * 1.0 / total * 100;
        // 显示进度
        Global.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mLoadDialog.setMsg("正在恢复 " + Util.format1point(percent) + "%");
            // 开始下一个
            download();
          }
        });
      }
    });
  }
}
