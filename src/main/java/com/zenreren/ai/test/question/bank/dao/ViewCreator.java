/*
 * Wires a question paper into the activity's pager screen: it finds the title, indicator and pager
 * views, attaches a PageAdapter built from the PaperTask, the config and an optional extra last
 * page, and keeps the title and indicator in step with the selected page. The page index kept in
 * mPosition routes touch events and soft keyboard open and close notices to the adapter's current
 * page. In mode 0 it also listens to the soft keyboard and initialises speech. destroy releases
 * the keyboard listener, the WebView cache pool and speech resources.
 */
package com.zenreren.ai.test.question.bank.dao;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.zenreren.ai.test.base.lib.NumberUtil;
import com.zenreren.ai.test.base.lib.SoftInput;
import com.zenreren.ai.test.base.lib.SoftKeyBoard;
import com.zenreren.ai.test.base.lib.Util;
import com.zenreren.ai.test.base.view.NestScrollViewPager;
import com.zenreren.ai.test.question.bank.R;
import com.zenreren.ai.test.question.bank.api.OnQuestionChangeListener;
import com.zenreren.ai.test.question.bank.api.ParameterConfig;
import com.zenreren.ai.test.question.bank.bean.PaperTask;
import com.zenreren.ai.test.question.bank.bean.WholeQuestion;
import com.zenreren.ai.test.question.bank.ui.adapter.PageAdapter;
import com.zenreren.ai.test.question.bank.util.PublicContent;

import java.util.ArrayList;

/**
 * 界面构造器
 */
public class ViewCreator extends Creator implements SoftKeyBoard.OnSoftKeyBoardStateChangeListener{
    /**
     * 问题头索引
     */
    private TextView mIndicatorTv;
    /**
     * Shows the section heading; for non-custom papers it also carries the Chinese numeral index
     * and the grey score.
     */
    private TextView mQuestionTv;
    /**
     * 需要显示（监听）的对象
     */
    private NestScrollViewPager mVp;
    /**
     * 数据
     */
    private PaperTask mPaperTask;
    /**
     * 宿主环境
     */
    private FragmentActivity mActivity;


    /**
     * Created once in initView and only assigned there, so calls made after the constructor see a
     * non-null adapter.
     */
    private PageAdapter mPageAdapter;

    /**
     *  用来获取软键盘
     */
    private SoftKeyBoard mSoftKeyBoard;

    /**
     * 当前位置
     */
    private int mPosition;

    /**
     * 是否需要添加最后一页
     */
    private Fragment mLasPage;


    public ViewCreator(PaperTask paperTask, ParameterConfig parameterConfig,
                FragmentActivity activity ,Fragment addPage) {
        super(parameterConfig);
        mPaperTask = paperTask;
        mActivity = activity;
        mLasPage = addPage;
        //清除之前的webview cookie
        CookieSyncManager.createInstance(activity.getApplicationContext());
        CookieManager.getInstance().removeAllCookie();

        // The order matters: findView must fill the view fields before initView uses them, and
        // setListener runs after initView because onPageSelected reads mPageAdapter.
        findView();
        initView();
        setListener();
        loadData();
    }

    private void findView() {
        mQuestionTv = mActivity.findViewById(R.id.tv_question);
        mIndicatorTv = mActivity.findViewById(R.id.tv_indicator);
        mVp = mActivity.findViewById(R.id.vp);
    }

    /**
     * 初始化显示
     */
    private void initView() {

        mVp.setNestScroll(true);
        // The adapter gets the extra last page as passed, which may be null.
        mPageAdapter = new PageAdapter(mActivity.getSupportFragmentManager(), mPaperTask,mConfig,mLasPage);

        mVp.setAdapter(mPageAdapter);

        //仅在模式0下监听软键盘的打开与关闭
        if(mConfig.getMode() == 0){
            mSoftKeyBoard = SoftKeyBoard.assistActivity(mActivity);
            mSoftKeyBoard.setOnSoftKeyBoardStateChangeListener(this);
        }

        /**
         * 判断当前显示的index
         */
        final int index = mConfig.getIndex();
        final int smallIndex = mConfig.getSmallIndex();
        WholeQuestion wholeQuestion = mPaperTask.getWholeQuestions().get(index);
        // The point index is passed on only when the whole question shows its stem; otherwise -1
        // goes to both skipTo and the listener.
        final int pointIndex = wholeQuestion.isShowQuestionStem()? mConfig.getPointIndex():-1;

        // The jump and the listener call run 500 ms later on the pager's queue, while updateTitle
        // below runs at once, so the title shows the target question before the pager moves.
        mVp.postDelayed(new Runnable() {
            @Override
            public void run() {
                skipTo(index,smallIndex,pointIndex);
                if(mPageAdapter != null){
                    mPageAdapter.getQuestionChangeListener().onQuestionIndexChanged(index,smallIndex,pointIndex);
                }
            }
        },500);
        /**
         * 设置标题
         */
        updateTitle(index);
    }

    private void setListener() {
        mVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                        int positionOffsetPixels) {
                //滑动时隐藏软键盘
                if(positionOffset != 0){
                    View focusView = mActivity.getCurrentFocus();
                    if (focusView != null) {
                        SoftInput.
                                hideSoftInput(focusView.getWindowToken(), mActivity.getApplicationContext());
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

                /**
                 * 设置标题
                 */
                updateTitle(position);

                //如果当前是最后一页,通知适配器
                if(mLasPage != null && position == (mPageAdapter.getCount()-1)){
                    // Fires only when an extra last page was supplied and the pager lands on the
                    // adapter's final position.
                    mPageAdapter.onSlideToLastPage();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void loadData() {
        if(mConfig.getMode() == 0){ //初始化语音识别类
            // Speech is initialised only in mode 0, while destroy calls Speech.release in every
            // mode.
            new Speech(mActivity).init();
        }
    }

    /**
     * 监听问题切换(对外暴露创建后才可以调用)
     * @param listener 问题监听
     */
    public void setQuestionChangeListener(OnQuestionChangeListener listener) {
        if (mPageAdapter != null) {
            mPageAdapter.setQuestionChangeListener(listener);
        }
    }
    /**
     * 跳转
     *
     * @param index page索引
     * @param smallIndex 小题索引
     * @param point 小题索引中点的索引(知识点)
     */
    public void skipTo(int index,int smallIndex,int point) {
        // Indices at or past the adapter count are ignored; the pager moves first, then the
        // adapter is told which small question and point to show inside that page.
        if(index<mPageAdapter.getCount()){
            mVp.setCurrentItem(index);
            mPageAdapter.skipTo(index,smallIndex,point);
        }
    }


    /**
     * 传递事件
     *
     * @param ev 事件
     * @return 是否消费事件
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(mPageAdapter != null){
            // Uses the page recorded by the last successful updateTitle call, so touches reach the
            // question page on screen.
            return  mPageAdapter.dispatchTouchEvent(mPosition,ev);
        }
        return false;
    }
    /**
     * 移除界面,方便使用复用WebView
     */
    public void destroy(){
        //释放 Listener
        if(mSoftKeyBoard != null){
            // Null unless mode 0 created it in initView.
            mSoftKeyBoard.release();
        }

        //可以复用的WebView资源回收
        PublicContent.sWebViewCachePool.release();

        //语音资源回收
        Speech.release();
    }

    /**
     * 重新计算标题
     *
     *
     * @param index 当前显示在ViewPager中的大题索引
     */
    private void updateTitle(int index){
        //设置标题
        ArrayList<WholeQuestion> questions = mPaperTask.getWholeQuestions();
        // An index past the question list leaves the title, indicator and mPosition unchanged.
        if (index >= questions.size()) {
            return;
        }

        mPosition = index;
        WholeQuestion wholeQuestion = questions.get(index);
        String questionName = wholeQuestion.getQuestionName();
        double score = wholeQuestion.getBigTotalScore();
        // The score text is built once and tinted grey over its full length, then appended after
        // the name.
        SpannableString spanScore = new SpannableString("（" + Util.format2point(score) + "分）");
        spanScore.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, spanScore.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!mPaperTask.isCustomize()) {
            //大题题号(页码)
            String questionIndex = NumberUtil.numberToCH(wholeQuestion.getBigIndex() + 1);
            // When the numeral begins with 一十 the leading character is dropped, so a result of 一十二
            // for bigIndex 11 is shown as 十二.
            if (questionIndex.startsWith("一十")) {
                questionIndex = questionIndex.substring(1);
            }

            // A null or empty name becomes an empty string, so the heading reads index, 、, then
            // the score.
            questionName = TextUtils.isEmpty(questionName) ? "" : questionName;
            SpannableStringBuilder ssb =
                    new SpannableStringBuilder().append(questionIndex).append("、")
                            .append(questionName).append(spanScore);

            mQuestionTv.setText(ssb);

        } else {
            // Custom papers show only the section title, or an empty heading when it is null, with
            // no index or score.
            String title = "";
            String sectionTitle = wholeQuestion.getSectionTitle();//举例：长对话
            if (sectionTitle != null) {
                title = sectionTitle;
            }
            mQuestionTv.setText(title);

        }
        //问题头索引
        int pageIndex = wholeQuestion.getSectionIndex();
        // A negative section index is clamped to 0 and so shown as 1.
        if (pageIndex < 0 ){
            pageIndex = 0;
        }
        int pageCount = wholeQuestion.getSectionSize();

        // A single-page section hides the indicator; otherwise it reads current/total, e.g.
        // section index 2 with size 5 gives 3/5 with /5 in grey.
        if (pageCount == 1) {
            mIndicatorTv.setVisibility(View.GONE);
        } else {
            SpannableString count = new SpannableString("/" + pageCount);
            count.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, count.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mIndicatorTv.setVisibility(View.VISIBLE);
            SpannableStringBuilder indicator = new SpannableStringBuilder()
                    .append(String.valueOf(pageIndex + 1)).append(count);

            mIndicatorTv.setText(indicator);
        }
    }

    /**
     * 软键盘打开
     *
     * @param keyBoardHeight 键盘高度
     */
    @Override
    public void onSoftKeyBoardOpen(int keyBoardHeight) {
        if(null != mPageAdapter){
            // The current page gets the keyboard height as its split height before being told the
            // keyboard is open.
            mPageAdapter.adjustSplitHeight(mPosition,keyBoardHeight); //通知子界面
            mPageAdapter.changeSoftKeyBoardState(mPosition,true);
        }
    }

    @Override
    public void onSoftKeyBoardClose() {
        // On close, the pager's current height is sent to the same page as its split height.
        int adjustHeight = mVp.getHeight();

        if(null != mPageAdapter){
            mPageAdapter.adjustSplitHeight(mPosition,adjustHeight);
            mPageAdapter.changeSoftKeyBoardState(mPosition,false);
        }
    }

    /**
     * 是否禁止滑动
     * @param canScroll 是否可以滑动
     */
    public void setScroll(boolean canScroll) {
        if (mVp!= null) {
            // Skipped while the pager field is null.
            mVp.setCanScroll(canScroll);
        }
    }

    /**
     * Passes the range array straight to the pager; its meaning is defined by NestScrollViewPager.
     */
    public void setScrollRange(int[] range){
        if (mVp!= null) {
            mVp.setScrollRange(range);
        }
    }


}
