/*
 * Adds a common title bar to BaseActivity: a title and a right text found by id, a back icon that
 * finishes the activity, and a right action routed to onRightClick. Either text view may be
 * missing from a layout, in which case the setters do nothing.
 */
package com.zenreren.ai.test.base.base;

import android.view.View;
import android.widget.TextView;

import com.zenreren.ai.test.base.R;

public abstract class BaseUiActivity extends BaseActivity {
    private TextView mTitleTv;
    private TextView mRightTv;

    @Override
    protected int getStatusBarId() {
        return R.id.space_status_bar;
    }

    @Override
    protected void findView() {
        // Either lookup may return null in a layout without these ids, which is why the setters
        // and hideRightTv check first.
        mTitleTv = findViewById(R.id.tv_title);
        mRightTv = findViewById(R.id.tv_right);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Subclasses that override onClick call super, as BaseSearchActivity does, to keep back
        // and right handling.
        int id = view.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_right) {
            onRightClick();
        }
    }

    protected void setTitleTv(CharSequence tv) {
        if (mTitleTv == null) return;
        mTitleTv.setText(tv);
        mTitleTv.setVisibility(View.VISIBLE);
    }

    protected void setRightTv(CharSequence tv) {
        if (mRightTv == null) return;
        mRightTv.setText(tv);
        mRightTv.setVisibility(View.VISIBLE);
        // The listener is attached here rather than in setListener, so tv_right responds only
        // after text has been set.
        mRightTv.setOnClickListener(this);
    }

    protected void hideRightTv() {
        if (mRightTv != null) mRightTv.setVisibility(View.GONE);
    }

    protected void onRightClick() {
    }
}
