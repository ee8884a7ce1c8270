/*
 * Shows score statistics for one exam, taken from the TestId argument, for a class chosen from
 * Share.sTrackInfo. initData prepares the request, and initView picks the first class and applies
 * extra spacing on tablets. loadData, which the Loader's retry also calls, sends the token, test
 * id and class id. The response then either shows a placeholder image or fills the summary flow
 * layout, the grade-distribution percentages and the distribution chart. mIsLoading blocks the
 * class picker while a request is in flight and is cleared on every outcome. The picker popup is
 * built on first use, and picking a different class triggers a new load.
 */
package com.zenreren.ai.test.teacher.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenreren.ai.test.base.base.BaseFragment;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ScreenSizeUtil;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.view.AutoFlowLayout;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.SocreAnalysis;
import com.zenreren.ai.test.teacher.bean.TrackExamAndFilterInfo;
import com.zenreren.ai.test.teacher.call.GetSocreExamSocreAnalysis;
import com.zenreren.ai.test.teacher.ui.activity.Share;
import com.zenreren.ai.test.teacher.ui.adapter.ResultInfoAdapter;
import com.zenreren.ai.test.teacher.ui.adapter.ResultPercentAdapter;
import com.zenreren.ai.test.teacher.view.DistributionView;
import com.zenreren.ai.test.teacher.view.PercentView;
import com.zenreren.ai.test.teacher.widget.PopClassify;

import java.util.ArrayList;

/**
 * 功能介绍：成绩统计
 */
public class ResultCountFragment extends BaseFragment implements OnResultCallback<SocreAnalysis, String> {

    private TextView mClassTv;
    private ImageView mClassIv;
    private AutoFlowLayout mInfoAfl;
    private AutoFlowLayout mPercentAfl;
    private PercentView mPercentView;
    private DistributionView mDistributionView;

    private ResultInfoAdapter mInfoAdapter;
    private ResultPercentAdapter mPercentAdapter;

    private String mTestId;
    /**
     * Stays null if the class list is empty, and is then sent as null in the request.
     */
    private String mClassId;

    private GetSocreExamSocreAnalysis mGetSocreExamSocreAnalysis;

    /**
     * Built on the first click on the class row; until then loadData keeps the class chosen in
     * initView.
     */
    private PopClassify mClassClassify;

    /**
     * Starts true, so clicks on the class row do nothing until the first response arrives.
     */
    private boolean mIsLoading = true;
    private Loader mLoader;

    @Override
    protected void initData() {

        Bundle arguments = this.getArguments();
        // Requires arguments to be set; without a "TestId" entry, mTestId is null.
        this.mTestId = arguments.getString("TestId");

        this.mGetSocreExamSocreAnalysis = new GetSocreExamSocreAnalysis();
        this.mGetSocreExamSocreAnalysis.setCallback(this);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.ai_teacher_fragment_result_count;
    }

    @Override
    protected void findView() {

        this.mClassTv = (TextView) this.findViewById(R.id.tv_class);
        this.mClassIv = (ImageView) this.findViewById(R.id.iv_class);
        this.mInfoAfl = (AutoFlowLayout) this.findViewById(R.id.afl_info);
        this.mPercentAfl = (AutoFlowLayout) this.findViewById(R.id.afl_percent);
        this.mPercentView = (PercentView) this.findViewById(R.id.view_percent);
        this.mDistributionView = (DistributionView) this.findViewById(R.id.view_distribution);
    }

    @Override
    protected void initView() {

        this.mInfoAfl.setJustifyAlign(true);
        this.mInfoAdapter = new ResultInfoAdapter(this.getActivity(), this.mInfoAfl);
        this.mPercentAdapter = new ResultPercentAdapter(this.getActivity(), this.mPercentAfl);

        ArrayList<TrackExamAndFilterInfo.ClassInfoTea> lstClass = Share.sTrackInfo.getLstClass();
        // The first class is the default selection.
        if (!lstClass.isEmpty()) {

            TrackExamAndFilterInfo.ClassInfoTea classInfoTea = lstClass.get(0);
            this.mClassTv.setText(classInfoTea.getClassName());
            // Caps the class label at half the screen width, so a long class name cannot push out
            // the arrow icon.
            ClassifyWidthUtil.adjust(this.mClassTv, 2);
            this.mClassId = classInfoTea.getClassId();
        }
        this.mLoader = new Loader.Builder().build(this.getActivity(), this.findViewById(R.id.layout_load_base));

        if (Util.isPad(this.getActivity().getApplicationContext())) {

            View view = this.findViewById(R.id.layout_class);
            // Tablet-only adjustments: extra left padding, centered info lines, a fixed-width
            // percent chart and wider chart margins.
            view.setPadding((int) (view.getPaddingLeft() + 10 * Constant.DP), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());

            this.mInfoAfl.setLineCenter(true);

            ViewGroup.LayoutParams layoutParams = this.mPercentView.getLayoutParams();
            // The cast assumes the percent view sits in a LinearLayout.
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) layoutParams;
            // The weight is set to 0 so that the fixed width takes effect; on a 1600 px screen it
            // is 720 px.
            linearLayoutParams.weight = 0F;
            linearLayoutParams.width = (int) (ScreenSizeUtil.getScreenWidth(this.getActivity().getApplicationContext()) * 0.45);
            this.mPercentView.setLayoutParams(linearLayoutParams);

            view = this.findViewById(R.id.tv_md);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            marginLayoutParams.leftMargin = (int) (30 * Constant.DP);
            view.setLayoutParams(marginLayoutParams);

            marginLayoutParams = (ViewGroup.MarginLayoutParams) this.mDistributionView.getLayoutParams();
            marginLayoutParams.leftMargin = (int) (30 * Constant.DP);
            marginLayoutParams.rightMargin = (int) (30 * Constant.DP);
            this.mDistributionView.setLayoutParams(marginLayoutParams);
        }
    }

    @Override
    protected void setListener() {

        this.findViewById(R.id.layout_class).setOnClickListener(this);

        this.mLoader.setOnLoadStateChangedListener(new Loader.OnLoadStateChangedListener() {
            @Override
            public void onLoad() {

                // A retry reloads with the current class id and test id.
                loadData();
            }

            @Override
            public void onBack() {

            }
        });
    }

    @Override
    public void onClick(View v) {

        // Taps during a load are ignored, so the class cannot change while a request is in flight.
        if (mIsLoading) {

            return;
        }

        if (v.getId() == R.id.layout_class) {

            if (this.mClassClassify == null) {

                this.mClassClassify = new PopClassify(this.getActivity());
                this.mClassClassify.setOnClassifyItemClickListener(new PopClassify.OnClassifyItemClickListener() {
                    @Override
                    public void onClassifyItemClick(int position, String data) {

                        // The position indexes the same list the popup items were built from in
                        // order, so index and class line up.
                        String classId = Share.sTrackInfo.getLstClass().get(position).getClassId();

                        // Picking the class already shown does nothing; a different class sets the
                        // loading flag before the request, so repeat taps are ignored.
                        if (!TextUtils.equals(mClassId, classId)) {

                            mClassId = classId;
                            mIsLoading = true;
                            loadData();
                        }
                    }
                });
                this.mClassClassify.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {

                        // Closing the popup, by a pick or otherwise, restores the icon and label
                        // color set at show time.
                        mClassIv.setSelected(false);
                        mClassTv.setTextColor(Color.parseColor("#040404"));
                    }
                });
                ArrayList<TrackExamAndFilterInfo.ClassInfoTea> arrayList = Share.sTrackInfo.getLstClass();
                ArrayList<PopClassify.Classify> classifies = new ArrayList<>();
                for (int index = 0; index < arrayList.size(); index++) {
                    TrackExamAndFilterInfo.ClassInfoTea classInfoTea = arrayList.get(index);
                    PopClassify.Classify classify = new PopClassify.Classify(classInfoTea.getClassId(), classInfoTea.getClassName());
                    classifies.add(classify);
                }
                this.mClassClassify.refreshData(classifies);
            }

            this.mClassClassify.show(v);

            this.mClassIv.setSelected(true);
            this.mClassTv.setTextColor(Color.parseColor("#0084ff"));
        }
    }

    @Override
    protected void loadData() {

        if (this.mClassClassify != null) {

            ArrayList<TrackExamAndFilterInfo.ClassInfoTea> arrayList = Share.sTrackInfo.getLstClass();
            if (!arrayList.isEmpty()) {

                // The label and class id follow the popup's selected index. This makes the popup's
                // recorded selection the source of truth over the mClassId set in the click
                // handler.
                TrackExamAndFilterInfo.ClassInfoTea classInfoTea = arrayList.get(this.mClassClassify.getSelectedIndex());
                this.mClassTv.setText(classInfoTea.getClassName());
                ClassifyWidthUtil.adjust(this.mClassTv, 2);
                this.mClassId = classInfoTea.getClassId();
            }
        }

        // The loader shows its loading state; onSuccess or onFailure moves it on.
        this.mLoader.setLoad();

        // The request parameters are the token, test id and class id, in that order.
        String[] params = new String[]{Constant.sToken, this.mTestId, this.mClassId};
        this.mGetSocreExamSocreAnalysis.request(Constant.sSystemAddress, params);
    }

    @Override
    public void onSuccess(SocreAnalysis socreAnalysis, Object object) {

        this.mLoader.setSucceed();
        View layoutNull = this.findViewById(R.id.layout_null);
        ImageView imageView = (ImageView) this.findViewById(R.id.iv_null);

        int isOver = socreAnalysis.getIsOver();

        // isOver values 0 and 1 show different placeholder images and stop before any statistics
        // are drawn. Any other value hides the placeholder and renders the data.
        if (isOver == 0) {

            layoutNull.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.mipmap.ai_teacher_ic_result_count_null_text_0);
            // mIsLoading is reset on these early returns, so class clicks work afterwards.
            this.mIsLoading = false;
            return;
        }

        if (isOver == 1) {

            imageView.setImageResource(R.mipmap.ai_teacher_ic_result_count_null_text_1);
            layoutNull.setVisibility(View.VISIBLE);
            this.mIsLoading = false;
            return;
        }

        layoutNull.setVisibility(View.GONE);

        SocreAnalysis.ScoreAnalysis scoreAn = socreAnalysis.getScoreAn();

        // Ten summary values: the first seven are numbers passed through Util.format1point, and
        // the last three are used as the server sends them.
        String[] strings = new String[10];
        strings[0] = Util.format1point(scoreAn.getTotalScore());
        strings[1] = Util.format1point(scoreAn.getMaxScore());
        strings[2] = Util.format1point(scoreAn.getMinScore());
        strings[3] = Util.format1point(scoreAn.getMidScore());
        strings[4] = Util.format1point(scoreAn.getAvgScore());
        strings[5] = Util.format1point(scoreAn.getStdDeviation());
        strings[6] = Util.format1point(scoreAn.getVariance());
        strings[7] = scoreAn.getSplitHalfReliability();
        strings[8] = scoreAn.getHomeWorkRelation();
        strings[9] = scoreAn.getClassPeformenceRelation();
        this.mInfoAdapter.refreshData(strings);
        // The old child views are cleared before the adapter is set again, so a reload for another
        // class redraws the layout from scratch.
        this.mInfoAfl.removeAllViews();
        this.mInfoAfl.setAdapter(this.mInfoAdapter);

        ArrayList<SocreAnalysis.GradeDistribution> arrayList = scoreAn.getGradeDistribution();

        int size = arrayList.size();
        // The percent and range arrays are parallel to the distribution list, one slot per entry.
        // Each range reads "(" + formatted bottom + "-" + formatted top + ")".
        float[] percent = new float[size];
        String[] range = new String[size];
        for (int index = 0; index < size; index++) {
            SocreAnalysis.GradeDistribution gradeDistribution = arrayList.get(index);
            percent[index] = (float) gradeDistribution.getRate();
            range[index] = "(" + Util.format1point(gradeDistribution.getBotD()) + "-" +
                    Util.format1point(gradeDistribution.getTopD()) + ")";
        }
        // The percentage labels come back from PercentView and are paired index by index with the
        // range labels.
        String[] percentText = this.mPercentView.notifyData(percent);
        this.mPercentAfl.removeAllViews();
        this.mPercentAdapter.refreshData(range, percentText);

        // One column with one row per distribution entry lays the legend out as a vertical list.
        this.mPercentAfl.setColumnNumbers(1);
        this.mPercentAfl.setRowNumbers(this.mPercentAdapter.getCount());
        this.mPercentAfl.setAdapter(this.mPercentAdapter);

        this.mDistributionView.notifyData(scoreAn.getStandardDistribution(), scoreAn.getNormalDistribution());

        this.mIsLoading = false;
    }

    @Override
    public void onFailure(String msg) {

        // The loader shows its failure state, whose retry leads back to loadData.
        this.mLoader.setFail();
        this.mIsLoading = false;
    }

    @Override
    public boolean isCancel() {

        return this.isOver();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // mLoader is null if the fragment is destroyed before initView has run.
        if (this.mLoader != null) {

            this.mLoader.recycle();
        }
    }
}
