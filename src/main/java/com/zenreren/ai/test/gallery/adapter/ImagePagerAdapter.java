/*
 * Supplies one PagerFragment per entry of the shared PublicVariable.sData and gives each fragment
 * only its index, so the list itself never passes through this adapter.
 */
package com.zenreren.ai.test.gallery.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenreren.ai.test.gallery.dao.PublicVariable;
import com.zenreren.ai.test.gallery.fragment.PagerFragment;

/**
 * Pages a PagerFragment for each image in PublicVariable.sData, passing its index under the
 * "position" argument key.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    public ImagePagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return PublicVariable.sData == null ? 0 : PublicVariable.sData.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Each call creates a fresh fragment. FragmentStatePagerAdapter saves and restores page
        // state on its own, so the index travels in arguments, which survive recreation.
        PagerFragment pagerFragment = new PagerFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        pagerFragment.setArguments(args);
        return pagerFragment;
    }
}
