/*
 * Supplies the fragment for each page of a paper, one page per WholeQuestion plus an optional
 * trailing page. The fragment class depends on the question's layout type and the config mode.
 * Each created fragment is cached by position in mFragments, and the position-based helpers
 * (skipTo, adjustSplitHeight, changeSoftKeyBoardState, dispatchTouchEvent) forward only to cached
 * entries. The adapter registers itself as every page's question-change listener, relays events to
 * an outer listener, and in score mode stops audio that is still playing when the learner moves to
 * another question.
 */
package com.zenreren.ai.test.question.bank.ui.adapter;

import android.util.SparseArray;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenreren.ai.test.base.lib.AudioPlayerCore;
import com.zenreren.ai.test.base.widget.BaseStatePagerAdapter;
import com.zenreren.ai.test.question.bank.api.IMode;
import com.zenreren.ai.test.question.bank.api.OnQuestionChangeListener;
import com.zenreren.ai.test.question.bank.api.ParameterConfig;
import com.zenreren.ai.test.question.bank.bean.LayoutType;
import com.zenreren.ai.test.question.bank.bean.PaperTask;
import com.zenreren.ai.test.question.bank.bean.WholeQuestion;
import com.zenreren.ai.test.question.bank.ui.fragment.ChaptersTranslateFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.ChaptersTranslateScoreFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.CommonFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.MatchFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.MatchScoreFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.WriteFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.WriteScoreFragment;
import com.zenreren.ai.test.question.bank.ui.fragment.base.WholeBaseFragment;
import com.zenreren.ai.test.question.bank.ui.widget.AudioPlayer;

import java.util.ArrayList;

public class PageAdapter extends BaseStatePagerAdapter implements OnQuestionChangeListener, IMode, LayoutType {

    private ParameterConfig mConfig;
    private ArrayList<WholeQuestion> mWholeQuestions;

    /**
     * Appended after the questions only when mHasLastPage is true; otherwise it is kept but never
     * returned.
     */
    private Fragment mLastPage;
    private boolean mHasLastPage;

    private OnQuestionChangeListener mQuestionChangeListener;

    /**
     * Position-to-fragment cache filled by getItem; nothing in this class removes entries, so
     * helpers see a fragment only after the pager has requested that position.
     */
    private SparseArray<Fragment> mFragments;

    public PageAdapter(@NonNull FragmentManager fm, @NonNull PaperTask paperTask,
                       @NonNull ParameterConfig config, Fragment lastPage) {
        super(fm);
        mConfig = config;
        mLastPage = lastPage;
        mWholeQuestions = paperTask.getWholeQuestions();
        mFragments = new SparseArray<>();
        // A trailing page exists only in MODE_Answer and only when a non-null page was passed in.
        mHasLastPage = mConfig.getMode() == MODE_Answer && mLastPage != null;//仅在模式 0 下显示最后一页
    }

    @Override
    public int getCount() {
        // For example, 5 questions with a trailing page give 6 pages, and position 5 returns
        // mLastPage.
        return mWholeQuestions.size() + (mHasLastPage ? 1 : 0);
    }

    @Override
    public Fragment getItem(int position) {
        // Without a trailing page every position maps to a question; with one, only positions
        // before the last do.
        if (!mHasLastPage || position < getCount() - 1) {
            WholeQuestion wholeQuestion = mWholeQuestions.get(position);
            // A cached fragment is reused but gets the current config and listener again, so it
            // reflects any changes made since it was built.
            WholeBaseFragment wholeBaseFragment = (WholeBaseFragment) mFragments.get(position);
            if (wholeBaseFragment != null) {
                wholeBaseFragment.setParameter(mConfig, wholeQuestion);
                wholeBaseFragment.setQuestionChangeListener(this);
                return wholeBaseFragment;
            }

            // COMMON layouts use one fragment class in every mode. MATCH, ChaptersTranslate and
            // Write pick an answer or a score fragment by mode. Any other layout type, or any mode
            // other than MODE_Answer and MODE_Score for those three layouts, falls through to the
            // null return.
            int layoutType = wholeQuestion.getLayoutType();
            if (layoutType == LAYOUT_TYPE_COMMON) {
                CommonFragment commonFragment = new CommonFragment();
                commonFragment.setParameter(mConfig, wholeQuestion);
                commonFragment.setQuestionChangeListener(this);
                mFragments.put(position, commonFragment);
                return commonFragment;
            } else if (layoutType == LAYOUT_TYPE_MATCH) {
                if (mConfig.getMode() == MODE_Answer) {
                    MatchFragment matchFragment = new MatchFragment();
                    matchFragment.setParameter(mConfig, wholeQuestion);
                    matchFragment.setQuestionChangeListener(this);
                    mFragments.put(position, matchFragment);
                    return matchFragment;
                } else if (mConfig.getMode() == MODE_Score) {
                    MatchScoreFragment matchScoreFragment = new MatchScoreFragment();
                    matchScoreFragment.setParameter(mConfig, wholeQuestion);
                    matchScoreFragment.setQuestionChangeListener(this);
                    mFragments.put(position, matchScoreFragment);
                    return matchScoreFragment;
                }
            } else if (layoutType == LAYOUT_TYPE_ChaptersTranslate) {
                if (mConfig.getMode() == MODE_Answer) {
                    ChaptersTranslateFragment chaptersTranslateFragment = new ChaptersTranslateFragment();
                    chaptersTranslateFragment.setParameter(mConfig, wholeQuestion);
                    chaptersTranslateFragment.setQuestionChangeListener(this);
                    mFragments.put(position, chaptersTranslateFragment);
                    return chaptersTranslateFragment;
                } else if (mConfig.getMode() == MODE_Score) {
                    ChaptersTranslateScoreFragment chaptersTranslateScoreFragment = new ChaptersTranslateScoreFragment();
                    chaptersTranslateScoreFragment.setParameter(mConfig, wholeQuestion);
                    chaptersTranslateScoreFragment.setQuestionChangeListener(this);
                    mFragments.put(position, chaptersTranslateScoreFragment);
                    return chaptersTranslateScoreFragment;
                }
            } else if (layoutType == LAYOUT_TYPE_Write) {
                if (mConfig.getMode() == MODE_Answer) {
                    WriteFragment writeFragment = new WriteFragment();
                    writeFragment.setParameter(mConfig, wholeQuestion);
                    writeFragment.setQuestionChangeListener(this);
                    mFragments.put(position, writeFragment);
                    return writeFragment;
                } else if (mConfig.getMode() == MODE_Score) {
                    WriteScoreFragment writeScoreFragment = new WriteScoreFragment();
                    writeScoreFragment.setParameter(mConfig, wholeQuestion);
                    writeScoreFragment.setQuestionChangeListener(this);
                    mFragments.put(position, writeScoreFragment);
                    return writeScoreFragment;
                }
            }

        } else if (mHasLastPage) {
            return mLastPage;
        }
        // Reached for layout/mode combinations that have no fragment here; nothing is cached for
        // that position.
        return null;
    }

    /**
     * Forwards only to cached Common, Match and MatchScore fragments; other page types, and
     * positions not yet created, ignore the request.
     */
    public void skipTo(int index, int small, int splitType) {
        Fragment fragment = mFragments.get(index);
        if (fragment instanceof CommonFragment
                || fragment instanceof MatchFragment
                || fragment instanceof MatchScoreFragment) {
            ((WholeBaseFragment) fragment).skipTo(small, splitType);
        }
    }

    public void setQuestionChangeListener(OnQuestionChangeListener listener) {
        mQuestionChangeListener = listener;
    }

    public OnQuestionChangeListener getQuestionChangeListener() {
        return mQuestionChangeListener;
    }

    /**
     * The question pair from the previous index-change event, compared against the next event in
     * score mode only; -1 means no event yet.
     */
    private int mLastIndex = -1;
    private int mLastSmallIndex = -1;

    @Override
    public void onQuestionIndexChanged(int lastIndex, int lastSmallIndex, int page) {
        // The outer listener is told first, before any audio handling.
        if (mQuestionChangeListener != null) {
            mQuestionChangeListener.onQuestionIndexChanged(lastIndex, lastSmallIndex, page);
        }
        if (mConfig.getMode() == MODE_Score) {
            AudioPlayerCore player = AudioPlayer.getInstance().getPlayer();
            if (player != null && player.isPlaying()) {
                // Audio is released whenever the pair changes: (3,1) then (3,2) releases, (4,1)
                // releases, and (3,1) again keeps playing.
                if (lastIndex == mLastIndex) {
                    if (lastSmallIndex != mLastSmallIndex) {
                        player.release();
                    }
                } else {
                    player.release();
                }
            }
            // Updated whether or not audio was playing, so the next comparison is always against
            // the latest event.
            mLastIndex = lastIndex;
            mLastSmallIndex = lastSmallIndex;
        }
    }

    @Override
    public void onSlideToLastPage() {
        // Only relayed; the adapter itself does nothing on reaching the last page.
        if (mQuestionChangeListener != null) {
            mQuestionChangeListener.onSlideToLastPage();
        }
    }

    /**
     * The height is passed on only when a WholeBaseFragment is cached at that index; otherwise the
     * call is ignored.
     */
    public void adjustSplitHeight(int index, int height) {
        Fragment fragment = mFragments.get(index);
        if (fragment instanceof WholeBaseFragment) {
            ((WholeBaseFragment) fragment).adjustSplitHeight(height);
        }
    }

    public void changeSoftKeyBoardState(int index, boolean visible) {
        Fragment fragment = mFragments.get(index);
        if (fragment instanceof WholeBaseFragment) {
            ((WholeBaseFragment) fragment).changeSoftKeyBoardState(visible);
        }
    }

    public boolean dispatchTouchEvent(int index, MotionEvent ev) {
        Fragment fragment = mFragments.get(index);
        // Returns false when no WholeBaseFragment is cached at the index, so the caller handles
        // the event itself.
        if (fragment instanceof WholeBaseFragment) {
            return ((WholeBaseFragment) fragment).dispatchTouchEvent(ev);
        }
        return false;
    }
}
