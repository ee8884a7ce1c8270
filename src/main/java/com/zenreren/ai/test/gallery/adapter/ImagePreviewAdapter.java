/*
 * Feeds a pager one PreviewFragment per path, handing the path over under the "Path" argument key.
 * Because getItemPosition always answers POSITION_NONE, notifyDataSetChanged makes the pager drop
 * and rebuild every page rather than keep old fragments.
 */
package com.zenreren.ai.test.gallery.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zenreren.ai.test.gallery.fragment.PreviewFragment;

import java.util.ArrayList;

public class ImagePreviewAdapter extends FragmentStatePagerAdapter {
    private ArrayList<String> mPaths;

    public ImagePreviewAdapter(@NonNull FragmentManager fm, ArrayList<String> paths) {
        super(fm);
        // The list is kept by reference, so changes made to it elsewhere show up on the next count
        // or refresh.
        mPaths = paths;
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public Fragment getItem(int position) {
        PreviewFragment previewFragment = new PreviewFragment();
        Bundle args = new Bundle();
        args.putString("Path", mPaths.get(position));
        previewFragment.setArguments(args);
        return previewFragment;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
