/*
 * Supplies the fragment for each small question inside one whole question, chosen by the
 * question's answer type and the config mode. Created fragments are cached by position so later
 * getItem calls reuse them and the helper methods can forward touch events, keyboard state and
 * item selection. Answer-type and mode values are compared as plain numbers, so those numbers must
 * stay in step with what Question and ParameterConfig produce.
 */
package com.zenreren.ai.test.question.bank.ui.adapter;

import android.util.SparseArray;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenreren.ai.test.base.widget.BaseStatePagerAdapter;
import com.zenreren.ai.test.question.bank.api.ParameterConfig;
import com.zenreren.ai.test.question.bank.bean.AnswerType;
import com.zenreren.ai.test.question.bank.bean.Question;
import com.zenreren.ai.test.question.bank.ui.fragment.base.OnPositionListener;
import com.zenreren.ai.test.question.bank.ui.fragment.base.QuestionBaseFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.small.ChoiceFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.small.FillBlankFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.small.FillBlankScoreFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.small.SimpleAnswerFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.small.SimpleAnswerScoreFragment;

import java.util.ArrayList;

public class SmallPageAdapter extends BaseStatePagerAdapter implements AnswerType {

    private ParameterConfig mConfig;

    private ArrayList<Question> mQuestions;

    /**
     * Given only to fill-blank fragments created in mode 0, both on creation and on reuse.
     */
    private OnPositionListener mListener;

    /**
     * Position-to-fragment cache filled only by getItem; helpers find nothing at a position the
     * pager has not yet requested.
     */
    private SparseArray<Fragment> mFragments;

    public SmallPageAdapter(@NonNull FragmentManager fm,
                            @NonNull ArrayList<Question> questions,
                            @NonNull ParameterConfig config,
                            OnPositionListener listener) {
        super(fm);
        mQuestions = questions;
        mConfig = config;
        mListener = listener;
        mFragments = new SparseArray<>();
    }

    @Override
    public int getCount() {
        return mQuestions.size();
    }

    @Override
    public Fragment getItem(int position) {
        Question question = mQuestions.get(position);
        int answerType = question.getAnswerType();

        // On reuse the fragment receives the current total count and position again. The
        // FillBlankFragment cast succeeds only while answer type 2 with mode 0 still gives the
        // same result as when the fragment was created, because the creation branch below applies
        // the same test.
        QuestionBaseFragment questionBaseFragment = (QuestionBaseFragment) mFragments.get(position);
        if (questionBaseFragment != null) {
            questionBaseFragment.setParameter(mConfig, mQuestions.size(), position, question);
            if (answerType == 2
                    && mConfig.getMode() == 0) {
                ((FillBlankFragment) questionBaseFragment).setOnPositionListener(mListener);
            }
            return questionBaseFragment;
        }

        // Type 1 uses a single fragment class in every mode. Types 2 and 4 split on mode 0 versus
        // mode 1, and only the mode-0 fill-blank fragment gets the position listener.
        if (answerType == 1) {
            ChoiceFragment choiceFragment = new ChoiceFragment();
            choiceFragment.setParameter(mConfig, mQuestions.size(), position, question);
            mFragments.put(position, choiceFragment);
            return choiceFragment;
        } else if (answerType == 2) {
            if (mConfig.getMode() == 0) {
                FillBlankFragment fillBlankFragment = new FillBlankFragment();
                fillBlankFragment.setParameter(mConfig, mQuestions.size(), position, question);
                fillBlankFragment.setOnPositionListener(mListener);
                mFragments.put(position, fillBlankFragment);
                return fillBlankFragment;
            } else if (mConfig.getMode() == 1) {
                FillBlankScoreFragment fillBlankScoreFragment = new FillBlankScoreFragment();
                fillBlankScoreFragment.setParameter(mConfig, mQuestions.size(), position, question);
                mFragments.put(position, fillBlankScoreFragment);
                return fillBlankScoreFragment;
            }
        } else if (answerType == 4) {
            if (mConfig.getMode() == 0) {
                SimpleAnswerFragment simpleAnswerFragment = new SimpleAnswerFragment();
                simpleAnswerFragment.setParameter(mConfig, mQuestions.size(), position, question);
                mFragments.put(position, simpleAnswerFragment);
                return simpleAnswerFragment;
            } else if (mConfig.getMode() == 1) {
                SimpleAnswerScoreFragment simpleAnswerScoreFragment = new SimpleAnswerScoreFragment();
                simpleAnswerScoreFragment.setParameter(mConfig, mQuestions.size(), position, question);
                mFragments.put(position, simpleAnswerScoreFragment);
                return simpleAnswerScoreFragment;
            }
        }
        // Any other answer type, or types 2 and 4 in a mode other than 0 or 1, yields null with
        // nothing cached.
        return null;
    }

    public boolean dispatchTouchEvent(int index, MotionEvent ev) {
        Fragment fragment = mFragments.get(index);
        // Returns false when nothing is cached at the index, leaving the event to the caller.
        if (fragment instanceof QuestionBaseFragment) {
            return ((QuestionBaseFragment) fragment).dispatchTouchEvent(ev);
        }
        return false;
    }

    public void changeSoftKeyBoardState(int index, boolean visible) {
        Fragment fragment = mFragments.get(index);
        // Ignored for positions whose fragment has not been created yet.
        if (fragment instanceof QuestionBaseFragment) {
            ((QuestionBaseFragment) fragment).changeSoftKeyBoardState(visible);
        }
    }

    /**
     * The index always goes to the fragment cached at position 0, whatever page is showing; the
     * call does nothing until position 0 has been created.
     */
    public void setCurrentItem(int small) {
        Fragment fragment = mFragments.get(0);
        if (fragment instanceof QuestionBaseFragment) {
            ((QuestionBaseFragment) fragment).setCurrentItem(small);
        }
    }
}
