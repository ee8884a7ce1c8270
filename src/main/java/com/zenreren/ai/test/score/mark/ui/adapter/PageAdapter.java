/*
 * Supplies one MarkFragment per question to a state-saving pager, taking the page count from
 * Config.getQuestionNumber(). Each fragment it creates is cached by position in a SparseArray. The
 * host can then reach a page's fragment to forward touch events, keyboard open or close, state
 * switches and score refreshes, or to read its QuestionAnswerMark. This class only adds cache
 * entries and never removes them.
 */
package com.zenreren.ai.test.score.mark.ui.adapter;

import android.util.SparseArray;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenreren.ai.test.base.widget.BaseStatePagerAdapter;
import com.zenreren.ai.test.score.mark.api.Config;
import com.zenreren.ai.test.score.mark.bean.QuestionAnswerMark;
import com.zenreren.ai.test.score.mark.ui.fragment.MarkFragment;

public class PageAdapter extends BaseStatePagerAdapter {

    private Config mConfig;

    private SparseArray<Fragment> mFragments;

    public PageAdapter(FragmentManager fm, Config config) {
        super(fm);
        this.mConfig = config;
        this.mFragments = new SparseArray<>();
    }

    @Override
    public int getCount() {
        return mConfig.getQuestionNumber();
    }

    @Override
    public Fragment getItem(int position) {
        // A cached fragment is reused, and its config and position are applied again on every
        // call, so repeat requests give the same parameters.
        MarkFragment fragment = (MarkFragment) mFragments.get(position);
        if (fragment == null) {
            fragment = new MarkFragment();
            mFragments.put(position, fragment);
        }

        fragment.setParameter(mConfig, position);
        return fragment;
    }

    /**
     * These position lookups read the cache directly, so getItem must already have run for that
     * page.
     */
    public boolean dispatchTouchEvent(int position, MotionEvent ev) {
        MarkFragment fragment = (MarkFragment) mFragments.get(position);
        return fragment.dispatchTouchEvent(ev);
    }

    public void changeSoftKeyBoardState(int position, boolean isOpen) {
        MarkFragment fragment = (MarkFragment) mFragments.get(position);
        fragment.changeSoftKeyBoardState(isOpen);
    }

    public QuestionAnswerMark getQuestionAnswerMark(int position) {
        MarkFragment fragment = (MarkFragment) mFragments.get(position);
        return fragment.getQuestionAnswerMark();
    }

    /**
     * Sends the change to every cached page and skips pages that have not been created yet.
     */
    public void changeState(int state){
        int count = mConfig.getQuestionNumber();
        for (int i = 0; i < count; i++){
            Fragment fragment = mFragments.get(i);
            if (fragment != null) {
                MarkFragment mf = (MarkFragment) fragment;
                mf.changeState(state);
            }
        }
    }

    public void updateScore(){
        int count = mConfig.getQuestionNumber();
        for (int i = 0; i < count; i++){
            Fragment fragment = mFragments.get(i);
            if (fragment != null) {
                MarkFragment mf = (MarkFragment) fragment;
                mf.updateScore();
            }
        }
    }
}
