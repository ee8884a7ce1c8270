/*
 * Shows one student's answered exam paper on the grading side. It takes its header details (name,
 * id, class, duration, place, IP) straight from the launching intent, and loads the paper through
 * GetTrackStuAnswerInfo using the test id and record id. The flow matches the student page:
 * onSuccess fills the score area and the paper summary, then builds a QuestionContext configured
 * as not student. The viewer's change listener and the catalog PaperCard share three position
 * fields, and the catalog list is produced by a background task after the viewer starts.
 */
package com.zenreren.ai.test.subject.ui;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenreren.ai.test.base.base.BaseUiActivity;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.Global;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.examination.bean.CatalogItem;
import com.zenreren.ai.test.examination.dao.CatalogCreator;
import com.zenreren.ai.test.examination.dao.UseGuide;
import com.zenreren.ai.test.examination.ui.adapter.CatalogAdapter;
import com.zenreren.ai.test.examination.util.DataSecretUtil;
import com.zenreren.ai.test.question.bank.api.IExtraCallback;
import com.zenreren.ai.test.question.bank.api.OnPaperCreateCallback;
import com.zenreren.ai.test.question.bank.api.OnQuestionChangeListener;
import com.zenreren.ai.test.question.bank.api.ParameterConfig;
import com.zenreren.ai.test.question.bank.api.QuestionContext;
import com.zenreren.ai.test.question.bank.bean.Answer;
import com.zenreren.ai.test.question.bank.bean.PaperTask;
import com.zenreren.ai.test.question.bank.paper.bean.Paper;
import com.zenreren.ai.test.subject.R;
import com.zenreren.ai.test.subject.bean.PaperResult;
import com.zenreren.ai.test.subject.bean.tea.ExamInfo;
import com.zenreren.ai.test.subject.bean.tea.PaperData;
import com.zenreren.ai.test.subject.bean.tea.StudentMarkRecord;
import com.zenreren.ai.test.subject.call.GetTrackStuAnswerInfo;

import java.util.ArrayList;

public class TeaResultDetailActivity extends BaseUiActivity implements
        OnResultCallback<PaperData, String> {
    private String mTestId;
    /**
     * Identifies the student's answer record. It is sent as the second request parameter in place
     * of a paper id.
     */
    private String mRecordId;
    /**
     * Display-only strings from the intent. They are read in initData and written into the header
     * in initView, so initData must run first.
     */
    private String mStuName, mStuID, mStuClassName, mDuration, mPlace, mIp;

    private Loader mLoader;
    private QuestionContext mQuestionContext;
    private PaperCard mPaperCard;

    private ArrayList<CatalogItem> mCatalogItems;
    /**
     * Current big, small and point indices. The viewer's listener and the catalog click both
     * update them, and the PaperCard is positioned from them.
     */
    private int mCurrentIndex, mCurrentSmallIndex, mCurrentPointIndex;

    @Override
    protected void initData() {
        // Absent extras come back as null and are concatenated as text into the header.
        Intent intent = getIntent();
        mTestId = intent.getStringExtra("TestId");
        mRecordId = intent.getStringExtra("RecordId");
        mStuName = intent.getStringExtra("StuName");
        mStuID = intent.getStringExtra("StuID");
        mStuClassName = intent.getStringExtra("StuClassName");
        mDuration = intent.getStringExtra("Duration");
        mPlace = intent.getStringExtra("Place");
        mIp = intent.getStringExtra("Ip");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_subject_activity_result_detail_tea;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleTv("成绩详情");

        TextView tvName = (TextView) findViewById(R.id.tv_name);
        TextView tvIdClass = (TextView) findViewById(R.id.tv_id_class);
        TextView tvInfo = (TextView) findViewById(R.id.tv_info);
        tvName.setText(mStuName);
        // The id goes in parentheses followed by two spaces and the class name; the info line
        // joins duration, place and IP with " / ".
        tvIdClass.setText("(" + mStuID + ")  " + mStuClassName);
        tvInfo.setText(mDuration + " / " + mPlace + " / " + mIp);
        // Created after the header is filled. Later methods use mLoader without a null check.
        mLoader = new Loader(this, findViewById(R.id.layout_load_base));
    }

    @Override
    protected void setListener() {
        super.setListener();
        findViewById(R.id.btn_catalog).setOnClickListener(this);
        // Retry re-issues the request through loadData, and back closes the activity.
        mLoader.setOnLoadStateChangedListener(new Loader.OnLoadStateChangedListener() {
            @Override
            public void onLoad() {
                loadData();
            }

            @Override
            public void onBack() {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_catalog) {
            // The catalog list is assigned asynchronously after the viewer starts, so an early tap
            // does nothing.
            if (mCatalogItems == null) {
                return;
            }
            // Built lazily on the first tap; afterwards only the position is pushed before the
            // card is shown again.
            if (mPaperCard == null) {
                mPaperCard = new PaperCard(this, mCatalogItems,
                        mCurrentIndex, mCurrentSmallIndex, mCurrentPointIndex,
                        new CatalogAdapter.OnCatalogClickListener() {

                            @Override
                            public void onCatalogClick(int index, int smallIndex, int pointIndex) {
                                // Remembers the chosen position, then jumps the viewer when it
                                // exists.
                                mCurrentIndex = index;
                                mCurrentSmallIndex = smallIndex;
                                mCurrentPointIndex = pointIndex;
                                if (mQuestionContext != null) {
                                    mQuestionContext.skipTo(mCurrentIndex,
                                            mCurrentSmallIndex, mCurrentPointIndex);
                                }
                            }
                        });
            } else {
                mPaperCard.updateData(mCurrentIndex, mCurrentSmallIndex, mCurrentPointIndex);
            }
            mPaperCard.show();
        }
    }

    @Override
    protected void loadData() {
        // Shows the loading state, then asks for the record's paper with the test id, record id
        // and session token.
        mLoader.setLoad();
        GetTrackStuAnswerInfo task = new GetTrackStuAnswerInfo();
        task.setCallback(this);
        task.request(Constant.sSystemAddress, new String[]{mTestId, mRecordId, Constant.sToken});
    }

    @Override
    public void onSuccess(PaperData data, Object o) {
        // A missing mark record or test info ends in the no-data state, with no viewer created.
        StudentMarkRecord sdData = data.getStuMarkRecord();
        ExamInfo teData = data.getTestInfo();
        if (sdData == null || teData == null) {
            mLoader.setNoData();
            return;
        }
        // The second argument is cast to PaperResult, which supplies the paper, the answers and
        // the resource URL.
        PaperResult result = (PaperResult) o;
        final Paper paper = result.getPaper();
        final ArrayList<Answer> answers = result.getAnswers();

        double totalScore = teData.getTotalScore();//试卷总分
        double paperScore = sdData.getPaperScore();//学生试卷得分
        int duration = teData.getExamDuration();//考试时长
        String kindSum = paper.getKindSum();//试卷大题数量
        String quesSum = paper.getQuesNumSum();//试卷小题数量
        //顶部区域
        String score = Util.format1point(paperScore);
        TextView tvScore = (TextView) findViewById(R.id.tv_score);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tvScore.getLayoutParams();
        // The margin depends on the score string's length: 1 character gives 14 DP, 2 give 7 DP, 3
        // give 2 DP, and 4 or more give 0. For example "90" gets 7 * Constant.DP.
        if (score.length() < 3) {
            if (score.length() < 2) {
                lp.leftMargin = (int) (Constant.DP * 14);
            } else {
                lp.leftMargin = (int) (Constant.DP * 7);
            }
        } else if (score.length() < 4) {
            lp.leftMargin = (int) (Constant.DP * 2);
        } else {
            lp.leftMargin = 0;
        }
        tvScore.setLayoutParams(lp);
        tvScore.setText(score);
        ImageView ivPass = (ImageView) findViewById(R.id.iv_pass);
        ImageView ivBaseline = (ImageView) findViewById(R.id.iv_baseline);
        // Cheating disables the pass icon and skips the green pass styling, whatever isPass says.
        if (teData.isCheat()) {
            ivPass.setEnabled(false);
        } else {
            if (teData.isPass()) {
                ivPass.setSelected(true);
                ivBaseline.setSelected(true);
                tvScore.setTextColor(Color.parseColor("#009900"));
            }
        }
        // Tablet tweak: score font 24 and a 5 DP bottom margin on the baseline image.
        if (Util.isPad(getApplicationContext())) {
            tvScore.setTextSize(24);
            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) ivBaseline.getLayoutParams();
            lp1.bottomMargin = (int) (Constant.DP * 5);
            ivBaseline.setLayoutParams(lp1);
        }
        //底部区域
        ((TextView) findViewById(R.id.tv_paper)).setText(teData.getPaperName());//试卷名称
        ((TextView) findViewById(R.id.tv_msg)).setText("本试卷共" + kindSum + "大题，" + quesSum +
                "小题，满分" + Util.format1point(totalScore) + "分，考试时间" + duration + "分钟");
        // Mode 1 with setStudent(false) configures the viewer for the grading side. It shares one
        // srcUrl prefix for audio and images and passes in the student's answers.
        ParameterConfig config = new ParameterConfig()
                .setMode(1)
                .setAudioPathPrefix(result.getSrcUrl())
                .setImagePathPrefix(result.getSrcUrl())
                .setAnswers(answers)
                .setStudent(false)
                .setExtraCallback(new IExtraCallback() {
                    @Override
                    public String decryptStandardAnswer(String examId, String ans) {
                        if (!TextUtils.isEmpty(ans)) {
                            String key = examId;
                            if (key.length() > 8) key = key.substring(0, 8);
                            while (key.length() < 8) {
                                key = "0" + key;
                            }
                            String decrypted = DataSecretUtil.desDecrypt(ans, key + "LGAITEST");
                            if (!TextUtils.isEmpty(decrypted)) {
                                return decrypted;
                            }
                        }
                        return ans;
                    }
                });
        mQuestionContext = new QuestionContext(config);
        // Builds the paper task; the viewer starts only in onDataCreated.
        mQuestionContext.startCreate(paper, new OnPaperCreateCallback() {
            @Override
            public void onDataCreated(Paper paper, final PaperTask paperTask, ArrayList<String> audios) {
                // Ignores a result that arrives while the activity is finishing.
                if (isCancel()) return;
                mQuestionContext.startView(paperTask, TeaResultDetailActivity.this, null);
                mLoader.setSucceed();
                // Catalog items are computed on a worker thread, so the catalog button stays inert
                // until this assignment happens.
                Global.submit(new Runnable() {
                    @Override
                    public void run() {
                        mCatalogItems = new CatalogCreator(2).create(paperTask);
                    }
                });
                // Records every position change so the catalog card later opens where the user is.
                mQuestionContext.setQuestionChangeListener(new OnQuestionChangeListener() {
                    @Override
                    public void onQuestionIndexChanged(int index, int smallIndex, int pointIndex) {
                        mCurrentIndex = index;
                        mCurrentSmallIndex = smallIndex;
                        mCurrentPointIndex = pointIndex;
                    }

                    @Override
                    public void onSlideToLastPage() {
                    }
                });
            }

            @Override
            public void onCreateFail() {
                // Routes the failure into onFailure so the loader shows its retry state.
                onFailure("create data error");
            }
        });
        // Runs the usage guide anchored on the catalog button.
        new UseGuide(this, findViewById(R.id.btn_catalog), true).tryGuide();
    }

    @Override
    public void onFailure(String e) {
        mLoader.setFail();
    }

    @Override
    public boolean isCancel() {
        return isFinishing();
    }

    @Override
    protected void onDestroy() {
        // Frees the loader and, if it was built, the question context.
        super.onDestroy();
        mLoader.recycle();
        if (mQuestionContext != null)
            mQuestionContext.destroy();
    }
}
