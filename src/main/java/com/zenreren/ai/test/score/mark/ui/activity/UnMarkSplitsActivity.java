/*
 * Shows a vertical list of the strings the launching Intent carries under the "DataList" extra,
 * one row per string, through UnMarkSplitsAdapter and a LinearLayoutManager. The screen title is
 * set while the view is initialised.
 */
package com.zenreren.ai.test.score.mark.ui.activity;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseUiActivity;
import com.zenreren.ai.test.score.mark.R;
import com.zenreren.ai.test.score.mark.ui.adapter.UnMarkSplitsAdapter;

import java.util.ArrayList;

public class UnMarkSplitsActivity extends BaseUiActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.ai_score_mark_activity_un_mark_splits;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitleTv("句子漏译");
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        // The list is read here and handed straight to the adapter, so the caller must put it
        // under this exact key.
        ArrayList<String> dataList = intent.getStringArrayListExtra("DataList");

        RecyclerView rv = findViewById(R.id.rv);
        UnMarkSplitsAdapter adapter = new UnMarkSplitsAdapter(dataList);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
    }
}
