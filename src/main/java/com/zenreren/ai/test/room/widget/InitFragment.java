/*
 * Placeholder page that shows a single full-height Loader item in a RecyclerView while
 * initialization runs, with refresh and load more turned off. The adapter is built in
 * onLayoutSizeCompleted so that it can size the item to mMinVisibleHeight. setFail switches the
 * item to the failure state. A retry from the Loader returns the item to the load state and calls
 * the registered OnInitTryAgainCallback.
 */
package com.zenreren.ai.test.room.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseMainFragment;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.room.R;

public class InitFragment extends BaseMainFragment {

    /**
     * Must be set before onLayoutSizeCompleted, since the adapter copies it only when it is
     * created.
     */
    private OnInitTryAgainCallback mCallback;
    private Adapter mAdapter;

    @Override
    protected void initView() {
        super.initView();
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);
    }

    @Override
    protected void onLayoutSizeCompleted() {
        mAdapter = new Adapter();
        mAdapter.setParam(mMinVisibleHeight, mCallback);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void setOnInitTryAgainCallback(OnInitTryAgainCallback callback) {
        mCallback = callback;
    }

    /**
     * mAdapter is created in onLayoutSizeCompleted, so this must be called after that point.
     */
    public void setFail() {
        mAdapter.setFail();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        Loader loader;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            loader = new Loader.Builder().setRefreshOnNoData(true).setStateLoad("初始化...").setStateFail("初始化失败了，请刷新重试").build((Activity) itemView.getContext(), itemView);
        }
    }

    static class Adapter extends RecyclerView.Adapter<ViewHolder> {

        private int mMinVisibleHeight;
        private OnInitTryAgainCallback mCallback;
        /**
         * Chooses the Loader state on each bind. It stays true until the user triggers a retry.
         */
        private boolean mIsFail;

        public void setParam(int minVisibleHeight, OnInitTryAgainCallback callback) {
            mMinVisibleHeight = minVisibleHeight;
            mCallback = callback;
        }

        public void setFail() {
            mIsFail = true;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_base_layout_load, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Fixing the height to the fragment's minimum visible height makes the single item
            // fill the visible area. For example, 1200 px visible gives a 1200 px loader.
            layoutParams.height = mMinVisibleHeight;
            view.setLayoutParams(layoutParams);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.loader.setOnLoadStateChangedListener(new Loader.OnLoadStateChangedListener() {
                @Override
                public void onLoad() {
                    // Cleared before calling back so that a later bind shows the load state
                    // instead of the old failure.
                    mIsFail = false;
                    if (mCallback != null) {
                        mCallback.onInitTryAgain();
                    }
                }

                @Override
                public void onBack() {
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (mIsFail) {
                holder.loader.setFail();
            } else {
                holder.loader.setLoad();
            }
        }

        @Override
        public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            // Releases the Loader when its view leaves the window.
            holder.loader.recycle();
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    public interface OnInitTryAgainCallback {
        void onInitTryAgain();
    }
}
