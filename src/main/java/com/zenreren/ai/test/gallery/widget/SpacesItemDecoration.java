/*
 * Gives every RecyclerView item the same gap, PublicVariable.SPAN_SPACE, on all four sides by
 * filling the offset rectangle that RecyclerView asks for each child.
 */
package com.zenreren.ai.test.gallery.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.gallery.dao.PublicVariable;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        // Each item gets the gap on both sides, so two neighbouring items end up SPAN_SPACE * 2
        // apart, while edges of the list get a single SPAN_SPACE.
        outRect.left = PublicVariable.SPAN_SPACE;
        outRect.right = PublicVariable.SPAN_SPACE;
        outRect.top = PublicVariable.SPAN_SPACE;
        outRect.bottom = PublicVariable.SPAN_SPACE;
    }
}
