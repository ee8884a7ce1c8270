/*
 * Shows a placeholder page inside the shared main-fragment frame: pull-to-refresh and load-more
 * are switched off and every child of the title bar is hidden. When the base class calls
 * onLayoutSizeCompleted, the list gets an adapter with a single row. That row is stretched at bind
 * time to mMinVisibleHeight, so it fills the visible area.
 */
package com.zenreren.ai.test.teacher.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseMainFragment;
import com.zenreren.ai.test.teacher.R;

public class AppraiseFragment extends BaseMainFragment {

    @Override
    protected void initView() {
        super.initView();

        // Both gestures are disabled because the content is one fixed row and there is nothing to
        // reload or page.
        this.mRefreshLayout.setEnableRefresh(false);
        this.mRefreshLayout.setEnableLoadMore(false);

        ViewGroup layoutTitles = (ViewGroup) this.findViewById(R.id.layout_title);
        for (int index = 0; index < layoutTitles.getChildCount(); index++) {
            View view = layoutTitles.getChildAt(index);
            // INVISIBLE rather than GONE keeps each child's space, so the title bar keeps its
            // height while showing nothing.
            view.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onLayoutSizeCompleted() {

        this.mRecyclerView.setAdapter(new RecyclerView.Adapter<ViewHolder>() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_teacher_fragment_main_appraise_item, parent, false);
                return new ViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {

                View view = holder.itemView;
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // mMinVisibleHeight is read at each bind, so the row follows whatever value the
                // base class holds at that moment.
                layoutParams.height = mMinVisibleHeight;
                view.setLayoutParams(layoutParams);
            }

            @Override
            public int getItemCount() {

                return 1;
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {

            super(itemView);
        }
    }
}
