/*
 * Serves a two-page pager: position 0 is a ScoreFragment and position 1 a RoomTestingFragment,
 * both created once in the constructor and returned by getItem. setTestId gives each page a new
 * argument Bundle holding the test id, and only the score page also gets the automatic refresh
 * flag.
 */
package com.zenreren.ai.test.teacher.ui.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenreren.ai.test.teacher.ui.fragment.RoomTestingFragment;
import com.zenreren.ai.test.teacher.ui.fragment.ScoreFragment;

public class TestingPagerAdapter extends FragmentStatePagerAdapter {
    private Fragment[] mFragments = new Fragment[2];

    public TestingPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
        mFragments[0] = new ScoreFragment();
        mFragments[1] = new RoomTestingFragment();
    }

    /**
     * Each fragment gets its own new Bundle, which replaces any arguments set by an earlier call.
     */
    public void setTestId(String testId) {
        for (Fragment fragment : mFragments) {
            Bundle args = new Bundle();
            args.putString("TestId", testId);

            if (fragment instanceof ScoreFragment)
                args.putBoolean("NeedAutomaticRefresh", true);
            fragment.setArguments(args);
        }
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }
}
