/*
 * Runs the exam answering screen. start passes the paper, task and catalog through static fields,
 * and initData moves them into instance fields. A QuestionContext shows the questions and uses the
 * AnswerProxy uploader. The current whole, small and point indices can change from three sources:
 * the question view's listener, the customize-step listener and the "EVENT_skip_question" event.
 * On a question change, each source closes the old question's timing record, moves the indices,
 * jumps the audio and passes the new position to the proxy. An AudioPlayer, built on a worker
 * thread, turns page scrolling on and off around listening sections. Enter and leave time records
 * use server time, which is synced one second after loading.
 */
package com.zenreren.ai.test.examination.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenreren.ai.test.base.base.BaseActivity;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.net.OnSucceedCallback;
import com.zenreren.ai.test.examination.R;
import com.zenreren.ai.test.examination.bean.CatalogItem;
import com.zenreren.ai.test.examination.bean.exam.StuAnswerItem;
import com.zenreren.ai.test.examination.call.GetServerTime;
import com.zenreren.ai.test.examination.dao.AnswerProxy;
import com.zenreren.ai.test.examination.dao.AudioPlayer;
import com.zenreren.ai.test.examination.dao.CatalogCreator;
import com.zenreren.ai.test.examination.dao.UseGuide;
import com.zenreren.ai.test.examination.ui.fragment.LastPageFragment;
import com.zenreren.ai.test.examination.ui.widget.DragWait;
import com.zenreren.ai.test.examination.util.AnswerUtil;
import com.zenreren.ai.test.examination.util.DataCache;
import com.zenreren.ai.test.question.bank.api.OnQuestionChangeListener;
import com.zenreren.ai.test.question.bank.api.ParameterConfig;
import com.zenreren.ai.test.question.bank.api.QuestionContext;
import com.zenreren.ai.test.question.bank.bean.PaperTask;
import com.zenreren.ai.test.question.bank.paper.bean.Paper;

import java.util.ArrayList;
import java.util.Date;

/**
 * 答卷页面
 */
public class AnswerActivity extends BaseActivity implements EventBus.OnEventHandleCallback {


    /**
     * Shown when the catalog button is pressed while scrolling is locked, and when the audio
     * player locks scrolling with tips requested.
     */
    private static final String LISTENER_TIP = "请认真完成听力试题的作答！";
    private static final String LISTENER_OK_TIP = "请继续作答！";
    private AnswerProxy mAnswerProxy;
    private CatalogCreator mCatalogCreator;
    private String mExamName;
    private LastPageFragment mLastPageFragment;
    private ArrayList<CatalogItem> mCatalogItems;
    private int mExaminationDuration;
    private Paper mPaper;
    private PaperTask mPaperTask;
    /**
     * mCurrentPointIndex stays 0 until a question change reports a point index; it is passed on to
     * LastPageFragment and to the catalog screen.
     */
    private int mCurrentIndex, mCurrentSmallIndex, mCurrentPointIndex;
    /**
     * These are set together on a server time sync, and current server time is derived as
     * mServerTime + (now - mLocalTime). Example: server 1,000,000 ms and local 500,000 ms at sync,
     * with local now 503,000 ms, gives 1,003,000 ms. While both are still 0, the result is just
     * the device clock.
     */
    private long mLocalTime, mServerTime;
    private QuestionContext mQuestionContext;
    /** 是否能够滑动页面 */
    private boolean mCanScroll = true;
    /** 是否能够进入卡片 */
    private boolean mCanOpenCatalog = true;
    private AudioPlayer mAudioPlayer;
    /** 是否是刚进来 */
    private boolean mIsFirstComeIn = true;

    /**
     * These are a one-shot hand-off: start sets them, and initData copies and clears them. A
     * second start before initData runs overwrites the first start's values.
     */
    private static Paper sPaper;
    private static PaperTask sPaperTask;
    private static ArrayList<CatalogItem> sCatalogItems;

    /**
     * 开始
     *
     * @param context      上下文
     * @param examName     考试名称
     * @param paper        试卷
     * @param paperTask    小题
     * @param catalogItems 卡片
     */
    public static void start(Context context, String examName, Paper paper, PaperTask paperTask, ArrayList<CatalogItem> catalogItems) {
        sPaper = paper;
        sPaperTask = paperTask;
        sCatalogItems = catalogItems;
        // Only the exam name travels in the Intent; the paper, task and catalog go through the
        // static fields above.
        Intent intent = new Intent(context, AnswerActivity.class);
        intent.putExtra("ExamName", examName);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        mExamName = getIntent().getStringExtra("ExamName");
        mPaper = sPaper;
        mPaperTask = sPaperTask;
        mCatalogItems = sCatalogItems;
        // The fields are cleared right after copying, so the statics do not keep the paper alive
        // after the hand-off.
        sPaper = null;
        sPaperTask = null;
        sCatalogItems = null;
        // Without a cached outside test the screen finishes and returns early, so it never
        // registers on EventBus or creates the catalog creator.
        if (DataCache.sOutSideTest == null) {
            mWillContinue = false;
            finish();
            return;
        }
        try {
            // If examLong does not parse, the duration keeps its default of 0.
            mExaminationDuration = Integer.parseInt(DataCache.sOutSideTest.getExamInfo().getExamLong());
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        // This key must match the one passed to unregister in onDestroy, or events keep reaching a
        // destroyed screen.
        EventBus.register("TARGET_Examination_AnswerActivity", this);
        mCatalogCreator = new CatalogCreator(1, mCatalogItems);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Notifications stay blocked while answering; onDestroy sets the flag back to true.
        Constant.sCanOpenNotification = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_exam_activity_answer;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.space_status_bar;
    }

    @Override
    protected void findView() {

    }

    @Override
    protected void initView() {
        super.initView();
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(mExamName);
        titleView.setFocusable(true);
        int questionNum = 0;
        try {
            // If the question total does not parse, questionNum stays 0 for the last page.
            questionNum = Integer.parseInt(mPaper.getQuesNumSum());
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        // Answering resumes from the position cached in DataCache, not from the first question.
        mCurrentIndex = DataCache.sWholeIndex;
        mCurrentSmallIndex = DataCache.sSmallIndex;

        mLastPageFragment = new LastPageFragment();
        mLastPageFragment.setParameter(mCatalogItems, questionNum, mExaminationDuration, mCurrentIndex, mCurrentSmallIndex, mCurrentPointIndex, mPaperTask.isCustomize());
        mAnswerProxy = new AnswerProxy(this);
        mAnswerProxy.setParameter(Constant.sUserID, DataCache.sOutSideTest.getExamInfo().getExamID(), mPaper, mPaperTask, mExaminationDuration);
        mAnswerProxy.setIndex(mCurrentIndex, mCurrentSmallIndex);
        // Answer mode 0 is used when DataCache.sIsNewMark is set, and 1 otherwise. The uploader
        // comes from the proxy, so answers flow through AnswerProxy.
        ParameterConfig config = new ParameterConfig()
                .setMode(0)
                .setAnswerMode(DataCache.sIsNewMark ? 0 : 1)
                .setUploader(mAnswerProxy.getUploader())
                .setIndex(mCurrentIndex)
                .setSmallIndex(mCurrentSmallIndex);
        mQuestionContext = new QuestionContext(config);
        // mLastPageFragment is given to the question view, and sliding onto it fires
        // onSlideToLastPage.
        mQuestionContext.startView(mPaperTask, this, mLastPageFragment);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_catalog).setOnClickListener(this);
        mQuestionContext.setQuestionChangeListener(new OnQuestionChangeListener() {
            @Override
            public void onQuestionIndexChanged(int wholeIndex, int smallIndex, int pointIndex) {
                // Only a whole or small index change counts as a skip. A point-index change alone
                // neither writes timing records nor moves the audio.
                boolean isSkip = wholeIndex != mCurrentIndex || smallIndex != mCurrentSmallIndex;
                if (isSkip) {
                    // The leave record must use the old indices, so it is written before the
                    // fields are overwritten.
                    createAnswerTimeItem(false, mCurrentIndex, mCurrentSmallIndex);
                }
                mCurrentIndex = wholeIndex;
                mCurrentSmallIndex = smallIndex;
                mCurrentPointIndex = pointIndex;
                if (isSkip) {
                    createAnswerTimeItem(true, mCurrentIndex, mCurrentSmallIndex);
                    if (mAudioPlayer != null) {
                        mAudioPlayer.tryJump(wholeIndex);
                    }
                }
                mAnswerProxy.setIndex(mCurrentIndex, mCurrentSmallIndex);
                mCanOpenCatalog = true;
            }

            @Override
            public void onSlideToLastPage() {
                createAnswerTimeItem(false, mCurrentIndex, mCurrentSmallIndex);
                // The catalog items are rebuilt before the last page is refreshed, so the page
                // shows current answer state and position.
                mCatalogCreator.update(mPaperTask, new OnSucceedCallback<Float>() {
                    @Override
                    public void onSuccess(Float result, Object extra) {
                        mLastPageFragment.updateParameter(mCatalogItems, mCurrentIndex, mCurrentSmallIndex, mCurrentPointIndex);
                    }
                });
                // The catalog stays closed while on the last page, until the next index change
                // sets the flag back to true.
                mCanOpenCatalog = false;
            }
        });
        if (mPaperTask.isCustomize()) {
            // Only customized tasks get step changes. Each change closes the old timing, jumps the
            // view, opens the new timing, moves the audio and resets the scroll range for the new
            // step.
            mAnswerProxy.setCustomizeStepChangeListener(new AnswerProxy.OnCustomizeStepChangeListener() {
                @Override
                public void onCustomizeStepChanged(int step, int wholeIndex, int smallIndex) {
                    createAnswerTimeItem(false, mCurrentIndex, mCurrentSmallIndex);
                    mCurrentIndex = wholeIndex;
                    mCurrentSmallIndex = smallIndex;
                    mCurrentPointIndex = 0;
                    if (mQuestionContext != null) {
                        mQuestionContext.skipTo(mCurrentIndex, mCurrentSmallIndex, mCurrentPointIndex);
                    }
                    createAnswerTimeItem(true, mCurrentIndex, mCurrentSmallIndex);
                    if (mAudioPlayer != null) {
                        mAudioPlayer.tryJump(mCurrentIndex);
                    }
                    mAnswerProxy.setIndex(mCurrentIndex, mCurrentSmallIndex);
                    setScrollRange(step);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_catalog) {
            // The last-page check returns silently; the listening lock is checked next and
            // explains itself with a toast.
            if (!mCanOpenCatalog) {
                return;
            }
            if (!mCanScroll) {
                ToastUtil.info(LISTENER_TIP);
                return;
            }
            mCatalogCreator.update(mPaperTask, new OnSucceedCallback<Float>() {
                @Override
                public void onSuccess(Float result, Object extra) {
                    mAnswerProxy.setNeedNotificationCatalog(true);
                    int questionNum = 0;
                    try {
                        questionNum = Integer.parseInt(mPaper.getQuesNumSum());
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    }
                    // The countdown is read as the text currently shown in the view and passed on
                    // as a string.
                    TextView viewCountdown = mActivity.findViewById(R.id.tv_countdown);
                    String countdown = viewCountdown.getText().toString();
                    PaperCatalogActivity.openPaperCatalog(mActivity, mCatalogItems, questionNum, mExaminationDuration, mCurrentIndex, mCurrentSmallIndex, mCurrentPointIndex, countdown, result, mPaperTask.isCustomize());
                }
            });
        }
    }

    @Override
    protected void loadData() {
        // After a one-second delay, the proxy is initialized and the server time sync starts.
        // Until that sync succeeds, timing records use the device clock.
        Global.postDelay(new Runnable() {
            @Override
            public void run() {
                mAnswerProxy.init();
                getServerTime();
            }
        }, 1 * 1000);
        // The player is built on a worker thread, so mAudioPlayer can still be null when
        // navigation happens; every use of it checks for null first.
        Global.submit(new Runnable() {
            @Override
            public void run() {
                mAudioPlayer = new AudioPlayer(mPaperTask, new AudioPlayer.OnAudioPlayStateChangeCallback() {
                    @Override
                    public void onQuestionJump(final int wholeIndex, final int questionIndex) {
                        Global.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mQuestionContext.skipTo(wholeIndex, questionIndex, 0);
                            }
                        });
                    }

                    @Override
                    public void onChangeScrollState(final boolean canScroll, final boolean needTips) {
                        // The flag is set on the callback's thread, while view changes are posted
                        // to the UI thread.
                        mCanScroll = canScroll;
                        Global.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // For a customized task at step 0, scrolling stays locked even
                                // when the audio allows it.
                                if (canScroll && mPaperTask.isCustomize() && DataCache.sCustomizeStep == 0) {
                                    mQuestionContext.setScroll(false);
                                } else {
                                    mQuestionContext.setScroll(canScroll);
                                }
                                if (needTips) {
                                    // When listening ends on a non-customized task, the view
                                    // advances to the next whole question if one exists. Example:
                                    // with 5 whole questions and index 3, it skips to 4; at index
                                    // 4 it stays.
                                    if (canScroll && !mPaperTask.isCustomize()) {
                                        ToastUtil.info(LISTENER_OK_TIP);
                                        if (mCurrentIndex + 1 < mPaperTask.getWholeQuestions().size()) {
                                            mQuestionContext.skipTo(mCurrentIndex + 1, 0, 0);
                                        }
                                    } else {
                                        ToastUtil.info(LISTENER_TIP);
                                    }
                                }
                            }
                        });
                    }
                });
                mAudioPlayer.setWaitTimeChangeListener(new AudioPlayer.OnWaitTimeChangeListener() {
                    private DragWait dragWait;

                    @Override
                    public void onWaitStateChange(String wait) {
                        // The wait overlay is created on the first wait update and only shown
                        // again on later updates.
                        if (dragWait == null) {
                            FrameLayout mainLayout = findViewById(R.id.main_layout);
                            dragWait = new DragWait(mActivity, mainLayout);
                        } else {
                            dragWait.setVisible(true);
                        }
                        dragWait.setText(wait);
                    }

                    @Override
                    public void onWaitFinish() {
                        dragWait.setVisible(false);
                    }
                });
                // Audio starts at the question where answering resumed.
                mAudioPlayer.tryJump(mCurrentIndex);
            }
        });
        new UseGuide(this, findViewById(R.id.btn_catalog)).tryGuide();
        if (mPaperTask.isCustomize()) {
            // A customized task starts with the scroll range of its cached step.
            setScrollRange(DataCache.sCustomizeStep);
        }
    }

    /**
     * The empty override swallows the back key, so the screen cannot be left this way.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The question view sees each touch first; a consumed touch does not reach normal
        // dispatch.
        if (mQuestionContext != null && mQuestionContext.dispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAnswerProxy != null) {
            // The flag is set to true just before opening the catalog, and it is set back here
            // when this screen returns.
            mAnswerProxy.setNeedNotificationCatalog(false);
            mAnswerProxy.setResume(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAnswerProxy != null) {
            mAnswerProxy.setResume(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAnswerProxy != null) {
            mAnswerProxy.setStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The question view, proxy and audio player are each released only if they were created,
        // since initData can finish early.
        super.onDestroy();
        if (mQuestionContext != null) {
            mQuestionContext.destroy();
        }
        if (mAnswerProxy != null) {
            mAnswerProxy.destroy();
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.release();
        }
        EventBus.unregister("TARGET_Examination_AnswerActivity", this);
        Constant.sCanOpenNotification = true;
    }

    @Override
    public boolean isEventAlive() {
        return !isFinishing();
    }

    @Override
    public EventBus.EventHandle onEventHandle(EventBus.EventHandle event) {
        String eventKey = event.event;
        if (TextUtils.equals("EVENT_skip_question", eventKey)) {
            // The extra must be an int array of length three or more, holding the whole, small and
            // point indices in that order.
            int[] indexArray = (int[]) event.extra;
            createAnswerTimeItem(false, mCurrentIndex, mCurrentSmallIndex);
            mCurrentIndex = indexArray[0];
            mCurrentSmallIndex = indexArray[1];
            mCurrentPointIndex = indexArray[2];
            if (mQuestionContext != null) {
                mQuestionContext.skipTo(mCurrentIndex, mCurrentSmallIndex, mCurrentPointIndex);
            }
            createAnswerTimeItem(true, mCurrentIndex, mCurrentSmallIndex);
            if (mAudioPlayer != null) {
                mAudioPlayer.tryJump(mCurrentIndex);
            }
            mAnswerProxy.setIndex(mCurrentIndex, mCurrentSmallIndex);
        } else if (TextUtils.equals("EVENT_submit_paper", eventKey)) {
            mAnswerProxy.submit();
        } else if (TextUtils.equals("EVENT_disconnect_when_login_exit", eventKey)) {
            // Appointment screens are notified only when not in a test.
            if (!DataCache.sIsTesting) {
                EventBus.post("TARGET_Student_AppointmentFragment");
                EventBus.post("TARGET_Student_AppointmentSearchActivity");
            }
            ToastUtil.fail("该账号已在其他设备登录");
            if (mAnswerProxy != null) {
                mAnswerProxy.disconnect();
            }
        }
        // A null return means no reply event is sent back.
        return null;
    }

    /**
     * 设置滑动范围
     *
     * @param step 自定义作答步骤
     */
    private void setScrollRange(int step) {
        // Step 0 locks scrolling. Step 1 allows it only inside the listening area, and only when
        // DataCache permits. Step 2 allows it from after the listening area to the end. Any other
        // step leaves scrolling unchanged.
        if (step == 0) {
            mQuestionContext.setScroll(false);
        } else if (step == 1) {
            if (DataCache.sCanScrollOnCustomizeInRange) {
                mQuestionContext.setScroll(true);
                int[] range = mPaperTask.getListenIndexArea();
                // The listening area gives small-question numbers, and these are turned into
                // whole-question indices for the scroll range.
                int wholeMinIndex = AnswerUtil.findIndexOfWhole(mPaperTask, range[0]);
                int wholeMaxIndex = AnswerUtil.findIndexOfWhole(mPaperTask, range[1]);
                mQuestionContext.setScrollRange(new int[]{wholeMinIndex, wholeMaxIndex});
            } else {
                mQuestionContext.setScroll(false);
            }
        } else if (step == 2) {
            mQuestionContext.setScroll(true);
            int[] range = new int[2];
            int[] temp = mPaperTask.getListenIndexArea();
            // The range starts at the whole question after the one holding the last listening
            // small question. Example: if that is whole index 2 with 6 whole questions, the range
            // is {3, 6}; the upper bound is the size, not the last index.
            range[0] = AnswerUtil.findIndexOfWhole(mPaperTask, temp[1]) + 1;
            range[1] = mPaperTask.getWholeQuestions().size();
            mQuestionContext.setScrollRange(range);
        }
    }

    /**
     * 获取服务器时间
     */
    private void getServerTime() {
        GetServerTime mGetServerTime = new GetServerTime();
        mGetServerTime.setCallback(new OnResultCallback<String, String>() {
            @Override
            public void onSuccess(String result, Object extra) {
                Date date = (Date) extra;
                mServerTime = date.getTime();
                mLocalTime = System.currentTimeMillis();
                // The entry record for the starting question is written only on the first
                // successful sync, so it carries server time.
                if (mIsFirstComeIn) {
                    mIsFirstComeIn = false;
                    createAnswerTimeItem(true, mCurrentIndex, mCurrentSmallIndex);
                }
                if (mAnswerProxy != null) {
                    mAnswerProxy.setServerTime(mServerTime, mLocalTime);
                    // Saving the face data waits until server time is set on the proxy, and runs
                    // on a worker thread.
                    Global.submit(new Runnable() {
                        @Override
                        public void run() {
                            mAnswerProxy.saveFace(DataCache.sLike, DataCache.sFace);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String message) {
                // On failure the time fields stay 0, so later records fall back to the device
                // clock.
                ToastUtil.fail("同步服务器时间失败");
            }

            @Override
            public boolean isCancel() {
                return false;
            }
        });
        mGetServerTime.request();
    }

    /**
     * 添加作答时长
     *
     * @param isEnter       是否是进入
     * @param wholeIndex    大题索引
     * @param questionIndex 小题索引
     */
    private void createAnswerTimeItem(final boolean isEnter, final int wholeIndex, final int questionIndex) {
        // Objective questions get no time records.
        if (AnswerUtil.isObjectiveQuestion(mPaperTask, wholeIndex, questionIndex)) {
            return;
        }
        Global.submit(new Runnable() {

            @Override
            public void run() {
                // Each index in this array gets its own record; a null array means nothing is
                // written.
                int[] indexArray = AnswerUtil.findQuestionIndex(mPaperTask, wholeIndex, questionIndex, mPaper);
                if (indexArray == null) {
                    return;
                }
                int length = indexArray.length;
                StuAnswerItem[] items = null;
                // A missing list is created and stored back, so later calls append to the same
                // list.
                ArrayList<StuAnswerItem> answerItems = DataCache.sOutSideTest.getLAns();
                if (answerItems == null) {
                    answerItems = new ArrayList<>();
                    DataCache.sOutSideTest.setLAns(answerItems);
                }
                String localTime = null;
                // On leave, the last length records are matched against indexArray in order. If
                // every item index matches, they are taken as this question's enter records. This
                // is tried only when length is over 1 and enough records exist; any mismatch drops
                // the match.
                if (!isEnter) {
                    int endValue = answerItems.size();
                    if (length > 1 && length <= endValue) {
                        int startValue = endValue - length;
                        items = new StuAnswerItem[length];
                        for (int i = startValue, j = 0; i < endValue; i++, j++) {
                            StuAnswerItem item = answerItems.get(i);
                            if (item.getItemIndex() == indexArray[j]) {
                                items[j] = item;
                            } else {
                                items = null;
                                break;
                            }
                        }
                    }
                    if (items != null) {
                        localTime = items[0].getItemTime();
                    }
                }

                // Current server time is mServerTime plus the local time passed since the sync.
                long timeDistance = System.currentTimeMillis() - mLocalTime;
                long currentTime = mServerTime + timeDistance;
                String currentDate = Util.formatDate(new Date(currentTime), "yyyy-MM-dd HH:mm:ss");
                String[] startData = null;
                String[] endData = null;
                if (localTime != null) {
                    startData = new String[length];
                    endData = new String[length];
                    long startTime = Util.parseDate(localTime, "yyyy-MM-dd HH:mm:ss").getTime();
                    // The span from the first enter time to now is split evenly across the items.
                    // Example: length 3, enter 10:00:00, now 10:00:30 gives 10 s each; starts are
                    // 10:00:00, 10:00:10 and 10:00:20, and ends are 10:00:10, 10:00:20 and
                    // 10:00:30.
                    double averageTime = (currentTime - startTime) * 1.0 / length;
                    for (int i = 0; i < length; i++) {
                        if (i == 0) {
                            startData[i] = localTime;
                        } else {
                            startData[i] = Util.formatDate(new Date((long) (startTime + i * averageTime)), "yyyy-MM-dd HH:mm:ss");
                        }
                        if (i == length - 1) {
                            endData[i] = currentDate;
                        } else {
                            endData[i] = Util.formatDate(new Date((long) (startTime + (i + 1) * averageTime)), "yyyy-MM-dd HH:mm:ss");
                        }
                    }
                }
                for (int i = 0; i < length; i++) {
                    StuAnswerItem stuAnswerItem = new StuAnswerItem();
                    // inOrOut is 1 for an enter record and 2 for a leave record.
                    stuAnswerItem.setInOrOut(isEnter ? 1 : 2);
                    stuAnswerItem.setItemIndex(indexArray[i]);
                    if (isEnter) {
                        stuAnswerItem.setItemTime(currentDate);
                    } else {
                        if (startData == null) {
                            stuAnswerItem.setItemTime(currentDate);
                        } else {
                            // The matched enter record is rewritten with its share's start time,
                            // and the new leave record gets its share's end time.
                            items[i].setItemTime(startData[i]);
                            stuAnswerItem.setItemTime(endData[i]);
                        }
                    }
                    // The list is changed from a worker thread, so each add holds the
                    // AnswerProxy.ANSWER_TIMES monitor.
                    synchronized (AnswerProxy.ANSWER_TIMES) {
                        answerItems.add(stuAnswerItem);
                    }
                }
            }
        });
    }
}
