/*
 * Supplies three fixed result fragments to a ViewPager, creating them once and handing out the
 * same instances each time.
 */
package com.zenreren.ai.test.teacher.ui.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenreren.ai.test.teacher.ui.fragment.ResultCountFragment;
import com.zenreren.ai.test.teacher.ui.fragment.ResultPaperFragment;
import com.zenreren.ai.test.teacher.ui.fragment.ScoreFragment;

public class ResultPagerAdapter extends FragmentStatePagerAdapter {

    private Fragment[] mFragments;

    public ResultPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragments = new Fragment[3];
        mFragments[0] = new ScoreFragment();
        mFragments[1] = new ResultCountFragment();
        mFragments[2] = new ResultPaperFragment();
    }

    /**
     * Gives every fragment its own Bundle holding the exam id. Call it before the fragments are
     * added, because Fragment.setArguments rejects new arguments once a fragment's state has been
     * saved.
     */
    public void setParam(String testId) {
        for (Fragment fragment : mFragments) {
            Bundle bundle = new Bundle();
            bundle.putString("TestId", testId);
            fragment.setArguments(bundle);
        }
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    @Override
    public Fragment getItem(int i) {
        return mFragments[i];
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged treat every page as changed, so the pager
        // rebuilds them all.
        return POSITION_NONE;
    }

}
