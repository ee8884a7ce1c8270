/*
 * Builds the three navigation pages once, in the constructor, with one NavigationFragment per tip.
 * It serves them to the pager by position, so the page count always equals ARRAY_TIP's length.
 */
package com.zenreren.ai.test.room.widget;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class NavigationAdapter extends FragmentStatePagerAdapter {

    private static final String[] ARRAY_TIP = new String[]{"智能反舞弊  无人监考", "三次考试机会  不过再考", "考室，时间  任你选"};
    private static final String[] ARRAY_DESCRIBE = new String[]{"AI护航  考试常态化", "以考促学  学习效率提高", "一键预约  自主掌控"};

    private ArrayList<NavigationFragment> mFragments = new ArrayList<>();

    public NavigationAdapter(FragmentManager fm) {
        super(fm);
        // ARRAY_DESCRIBE must be at least as long as ARRAY_TIP. Only the last page gets CanStart
        // true and shows the start button. For example, index 2 is that page and plays
        // ai_app_movie_navigation_2.mp4 in NavigationFragment.
        for (int i = 0; i < ARRAY_TIP.length; i++) {
            NavigationFragment fragment = new NavigationFragment();
            Bundle bundle = new Bundle();
            if (i == ARRAY_TIP.length - 1) {
                bundle.putBoolean("CanStart", true);
            } else {
                bundle.putBoolean("CanStart", false);
            }
            bundle.putString("Tip", ARRAY_TIP[i]);
            bundle.putString("Describe", ARRAY_DESCRIBE[i]);
            bundle.putInt("Index", i);
            fragment.setArguments(bundle);
            mFragments.add(fragment);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
