/*
 * Shows a test's paper analysis as a list, filtered by one class and one paper chosen from the
 * shared Share.sTrackInfo. initView sets the first class and first paper as the defaults. Tapping
 * either filter bar opens a PopClassify list that is built on first use. Choosing a different
 * entry stores the new id and calls loadData, which sends token, test, class and paper ids to
 * GetSocreExamPaperAnalysis. The reply arrives in onSuccess or onFailure, and mIsLoading blocks
 * filter taps from the request until that reply.
 */
package com.zenreren.ai.test.teacher.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseFragment;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.teacher.R;
import com.zenreren.ai.test.teacher.bean.PaperAnalysisInfo;
import com.zenreren.ai.test.teacher.bean.TrackExamAndFilterInfo;
import com.zenreren.ai.test.teacher.call.GetSocreExamPaperAnalysis;
import com.zenreren.ai.test.teacher.ui.activity.Share;
import com.zenreren.ai.test.teacher.ui.adapter.ResultPaperAdapter;
import com.zenreren.ai.test.teacher.widget.PopClassify;

import java.util.ArrayList;

/**
 * Acts as the request's own callback, so results and failures from GetSocreExamPaperAnalysis come
 * straight back into this fragment.
 */
public class ResultPaperFragment extends BaseFragment implements OnResultCallback<PaperAnalysisInfo, String> {
    private String mTestId;
    private String mClassId;
    private String mPaperId;
    private GetSocreExamPaperAnalysis mGetSocreExamPaperAnalysis;
    private Loader mLoader;
    private TextView mClassTv;
    private ImageView mClassIv;
    private TextView mPaperTv;
    private ImageView mPaperIv;
    private RecyclerView mRecyclerView;
    private ResultPaperAdapter mAdapter;
    private PopClassify mClassClassify;
    private PopClassify mPaperClassify;
    /**
     * Starts true, so taps on the filter bars are ignored until the first reply arrives.
     */
    private boolean mIsLoading = true;

    @Override
    protected void initData() {
        // The fragment needs an arguments Bundle holding "TestId", because getString is called on
        // it directly and the id is sent with every request.
        Bundle bundle = getArguments();
        mTestId = bundle.getString("TestId");
        mGetSocreExamPaperAnalysis = new GetSocreExamPaperAnalysis();
        // Registering this fragment routes onSuccess, onFailure and isCancel of the request here.
        mGetSocreExamPaperAnalysis.setCallback(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_teacher_fragment_result_paper;
    }

    @Override
    protected void findView() {
        mClassTv = (TextView) findViewById(R.id.tv_class);
        mClassIv = (ImageView) findViewById(R.id.iv_class);
        mPaperTv = (TextView) findViewById(R.id.tv_paper);
        mPaperIv = (ImageView) findViewById(R.id.iv_paper);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv);
    }

    @Override
    protected void initView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new ResultPaperAdapter();
        mRecyclerView.setAdapter(mAdapter);

        // Share.sTrackInfo must already be filled before this view is set up. With an empty class
        // list, mClassId stays null and is sent as null in the request.
        ArrayList<TrackExamAndFilterInfo.ClassInfoTea> classInfos = Share.sTrackInfo.getLstClass();
        if (!classInfos.isEmpty()) {
            TrackExamAndFilterInfo.ClassInfoTea classInfo = classInfos.get(0);
            mClassTv.setText(classInfo.getClassName());
            ClassifyWidthUtil.adjust(mClassTv, 2);
            mClassId = classInfo.getClassId();
        }

        ArrayList<TrackExamAndFilterInfo.PaperInfo> paperInfos = Share.sTrackInfo.getLstPaperInfo();
        if (!paperInfos.isEmpty()) {
            TrackExamAndFilterInfo.PaperInfo paperInfo = paperInfos.get(0);
            mPaperTv.setText(paperInfo.getPaperName());
            ClassifyWidthUtil.adjust(mPaperTv, 2);
            mPaperId = paperInfo.getPaperID();
        }

        // The Loader wraps layout_load_base; setListener and loadData use it without a null check,
        // so initView has to run before them.
        mLoader = new Loader.Builder().build(getActivity(), findViewById(R.id.layout_load_base));
    }

    @Override
    protected void setListener() {
        findViewById(R.id.layout_class).setOnClickListener(this);
        findViewById(R.id.layout_paper).setOnClickListener(this);

        // The loader's onLoad hook reruns loadData with the current filters, which gives the fail
        // state a retry path; onBack does nothing here.
        mLoader.setOnLoadStateChangedListener(new Loader.OnLoadStateChangedListener() {
            @Override
            public void onLoad() {
                loadData();
            }

            @Override
            public void onBack() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Filter taps are ignored while a request is in flight. onFailure and onSuccess clear this
        // flag.
        if (mIsLoading) {
            return;
        }

        int id = v.getId();
        if (id == R.id.layout_class) {
            // The popup is built once and reused, and its items are copied from sTrackInfo at that
            // moment. The click handler reads the live list by position, so both depend on the
            // list keeping the same order.
            if (mClassClassify == null) {
                mClassClassify = new PopClassify(getActivity());
                mClassClassify.setOnClassifyItemClickListener(new PopClassify.OnClassifyItemClickListener() {
                    @Override
                    public void onClassifyItemClick(int position, String name) {
                        ArrayList<TrackExamAndFilterInfo.ClassInfoTea> classInfos = Share.sTrackInfo.getLstClass();
                        TrackExamAndFilterInfo.ClassInfoTea classInfo = classInfos.get(position);
                        String classId = classInfo.getClassId();
                        // Picking the class that is already active sends no request. Setting
                        // mIsLoading before loadData blocks further filter taps until the reply
                        // arrives.
                        if (!TextUtils.equals(mClassId, classId)) {
                            mClassId = classId;
                            mIsLoading = true;
                            loadData();
                        }
                    }
                });

                mClassClassify.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mClassIv.setSelected(false);
                        // Dismissing the popup undoes the highlight that is applied when it opens:
                        // the arrow is unselected and the label returns to dark text.
                        mClassTv.setTextColor(Color.parseColor("#040404"));
                    }
                });
                ArrayList<TrackExamAndFilterInfo.ClassInfoTea> classInfos = Share.sTrackInfo.getLstClass();
                ArrayList<PopClassify.Classify> classifies = new ArrayList<>();
                for (int i = 0; i < classInfos.size(); i++) {
                    TrackExamAndFilterInfo.ClassInfoTea classInfo = classInfos.get(i);
                    classifies.add(new PopClassify.Classify(classInfo.getClassId(), classInfo.getClassName()));
                }
                mClassClassify.refreshData(classifies);
            }

            // While the popup is open, the arrow is marked selected and the label turns blue.
            mClassClassify.show(v);
            mClassIv.setSelected(true);
            mClassTv.setTextColor(Color.parseColor("#0084ff"));
        } else if (id == R.id.layout_paper) {
            if (mPaperClassify == null) {
                mPaperClassify = new PopClassify(getActivity());
                mPaperClassify.setOnClassifyItemClickListener(new PopClassify.OnClassifyItemClickListener() {
                    @Override
                    public void onClassifyItemClick(int position, String name) {
                        ArrayList<TrackExamAndFilterInfo.PaperInfo> paperInfos = Share.sTrackInfo.getLstPaperInfo();
                        TrackExamAndFilterInfo.PaperInfo paperInfo = paperInfos.get(position);
                        String paperId = paperInfo.getPaperID();
                        // Picking the same paper sends no request, in the same way as the class
                        // filter.
                        if (!TextUtils.equals(mPaperId, paperId)) {
                            mPaperId = paperId;
                            mIsLoading = true;
                            loadData();
                        }
                    }
                });

                mPaperClassify.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mPaperIv.setSelected(false);
                        mPaperTv.setTextColor(Color.parseColor("#040404"));
                    }
                });
                ArrayList<TrackExamAndFilterInfo.PaperInfo> paperInfos = Share.sTrackInfo.getLstPaperInfo();
                ArrayList<PopClassify.Classify> paperClassifies = new ArrayList<>();
                for (int i = 0; i < paperInfos.size(); i++) {
                    TrackExamAndFilterInfo.PaperInfo paperInfo = paperInfos.get(i);
                    paperClassifies.add(new PopClassify.Classify(paperInfo.getPaperID(), paperInfo.getPaperName()));
                }
                mPaperClassify.refreshData(paperClassifies);
            }

            mPaperClassify.show(v);
            mPaperIv.setSelected(true);
            mPaperTv.setTextColor(Color.parseColor("#0084ff"));
        }
    }

    @Override
    protected void loadData() {
        // Once a popup exists, its reported selected index decides both the label and the id sent.
        // For example, an index of 1 takes classInfos.get(1) for the name and the id. Before any
        // popup exists, the defaults from initView are kept.
        if (mClassClassify != null) {
            ArrayList<TrackExamAndFilterInfo.ClassInfoTea> classInfos = Share.sTrackInfo.getLstClass();
            if (!classInfos.isEmpty()) {
                TrackExamAndFilterInfo.ClassInfoTea classInfo = classInfos.get(mClassClassify.getSelectedIndex());
                mClassTv.setText(classInfo.getClassName());
                ClassifyWidthUtil.adjust(mClassTv, 2);
                mClassId = classInfo.getClassId();
            }
        }

        if (mPaperClassify != null) {
            ArrayList<TrackExamAndFilterInfo.PaperInfo> paperInfos = Share.sTrackInfo.getLstPaperInfo();
            if (!paperInfos.isEmpty()) {
                TrackExamAndFilterInfo.PaperInfo paperInfo = paperInfos.get(mPaperClassify.getSelectedIndex());
                mPaperTv.setText(paperInfo.getPaperName());
                ClassifyWidthUtil.adjust(mPaperTv, 2);
                mPaperId = paperInfo.getPaperID();
            }
        }

        // The loader is switched to its loading state before the request goes out, and onSuccess
        // or onFailure leaves that state.
        mLoader.setLoad();
        // The parameters are positional: token, test id, class id, paper id. Their order must
        // match what the request expects.
        String[] params = {Constant.sToken, mTestId, mClassId, mPaperId};
        mGetSocreExamPaperAnalysis.request(Constant.sSystemAddress, params);
    }

    @Override
    public void onSuccess(PaperAnalysisInfo paperAnalysisInfo, Object obj) {
        mLoader.setSucceed();
        View layoutNull = findViewById(R.id.layout_null);
        ImageView ivNull = (ImageView) findViewById(R.id.iv_null);
        // The flag is cleared before the switch, so every isOver branch unlocks the filters.
        mIsLoading = false;

        // For isOver values 0 and 1, the empty layout is shown with a different image for each
        // value, and the list keeps its old rows. Any other value hides the empty layout and loads
        // obj into the adapter.
        switch (paperAnalysisInfo.getIsOver()) {
            case 0:
                layoutNull.setVisibility(View.VISIBLE);
                ivNull.setImageResource(R.mipmap.ai_teacher_ic_result_paper_null_text_0);
                break;
            case 1:
                ivNull.setImageResource(R.mipmap.ai_teacher_ic_result_paper_null_text_1);
                layoutNull.setVisibility(View.VISIBLE);
                break;
            default:
                layoutNull.setVisibility(View.GONE);
                // obj is cast to ArrayList without a check, so the rows are expected to arrive in
                // the callback's second argument.
                ArrayList itemClses = (ArrayList) obj;
                mAdapter.refreshData(itemClses);
                mIsLoading = false;
                break;
        }
    }

    @Override
    public void onFailure(String errMsg) {
        // On failure the loader shows its fail state and the filters are unlocked. The loader's
        // onLoad hook can then retry with the same ids.
        mLoader.setFail();
        mIsLoading = false;
    }

    @Override
    public boolean isCancel() {
        // The cancel query is answered with the base fragment's isOver() result.
        return isOver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mLoader is only created in initView, so the guard covers a fragment that is destroyed
        // before its view was set up.
        if (mLoader != null) {
            mLoader.recycle();
        }
    }
}
