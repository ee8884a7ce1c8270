/*
 * Keeps a search-history panel of up to nine distinct recent terms, shown in a three-column grid
 * laid over a caller's FrameLayout. record() appends a term to an in-memory buffer and rebuilds
 * the shown list newest first. read() loads both lists from SharedPreferences keys "0" to "8", and
 * save() writes the shown list back under those keys. Picking an entry, touching below the list,
 * or confirming clear-all hides the panel and calls the OnRecordStateChangeListener, so that
 * listener must be set first. setName() must come before read() and save() to change which
 * preferences file they use.
 */
package com.zenreren.ai.test.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.R;
import com.zenreren.ai.test.base.lib.Global;

import java.util.ArrayList;

public class SearchRecord implements View.OnTouchListener, View.OnClickListener {


    private static final String NAME = "com_zenreren_ai_test_search";
    private String mName = NAME;

    /**
     * Cap on shown records and the number of keys read() probes; with three grid columns it fills
     * at most three rows.
     */
    private static final int SIZE = 9;

    /**
     * Shown records, newest first, without duplicates, at most SIZE; save() writes this list and
     * grid positions index it.
     */
    private ArrayList<String> mRecordList;
    /**
     * Every recorded term, oldest first, with repeats kept; record() rebuilds mRecordList from its
     * tail.
     */
    private ArrayList<String> mBufferList;

    private View mRootView;
    private View mRecordLayout;
    private RecyclerView mRecordRv;

    private RecordAdapter mRecordAdapter;

    protected Activity mActivity;

    private Rect mRect;

    private EnsureDialog mEnsureDialog;

    private OnRecordStateChangeListener mListener;


    /**
     * initData runs first because the adapter and listeners read the lists, and initView runs
     * before setListener because setListener uses mRecordRv.
     */
    public SearchRecord(Activity mActivity) {
        this.mActivity = mActivity;
        initData();
        mRootView = LayoutInflater.from(mActivity).inflate(getLayoutResID(), null);
        initView(mRootView);
        setListener(mRootView);

    }

    public void setName(String name) {
        if (!TextUtils.isEmpty(name)) {
            mName = name;
        }
    }

    public void setOnRecordStateChangeListener(OnRecordStateChangeListener listener) {
        mListener = listener;
    }

    protected void initData() {
        mRecordList = new ArrayList<>(SIZE);
        mBufferList = new ArrayList<>();
        mBufferList.trimToSize();
    }

    protected int getLayoutResID() {
        return R.layout.ai_base_activity_search_record;
    }

    /**
     * A clickable root consumes touches on the overlay, so they do not reach views beneath it.
     */
    protected void initView(View root) {
        root.setClickable(true);
        mRecordLayout = root.findViewById(R.id.layout_record);
        mRecordRv = root.findViewById(R.id.rv_record);
        GridLayoutManager manager = new GridLayoutManager(mActivity, 3);
        mRecordRv.setLayoutManager(manager);
        mRecordAdapter = new RecordAdapter();
        mRecordRv.setAdapter(mRecordAdapter);
    }

    protected void setListener(View root) {
        root.setOnTouchListener(this);
        mRecordRv.addOnItemTouchListener(new OnItemClickListener(mRecordRv) {
            @Override
            public boolean onItemClick(RecyclerView.ViewHolder vh) {
                // The position indexes mRecordList directly because the adapter shows a copy of
                // that list in the same order.
                int position = vh.getLayoutPosition();
                String key = mRecordList.get(position);
                mListener.onRecordSelected(key);
                dismiss();
                return true;
            }
        });
        root.findViewById(R.id.layout_delete).setOnClickListener(this);
    }

    /**
     * Returns false and shows nothing when there are no records. The first call attaches the root
     * at full width and as tall as the layout's visible area, so 600 visible pixels give a
     * 600-pixel panel. Later calls only make the panel visible again.
     */
    public boolean show(FrameLayout layout) {
        if (mRecordList.isEmpty()) {
            return false;
        }
        if (mRootView.getParent() == null) {
            if (mRect == null) {
                mRect = new Rect();
            }
            layout.getGlobalVisibleRect(mRect);
            int height = mRect.height();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            layout.addView(mRootView, params);
        } else {
            mRootView.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A touch below the record area's height, measured in root coordinates, closes the panel;
        // returning false lets the event carry on to other handlers.
        if (event.getY() > mRecordLayout.getHeight()) {
            dismiss();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_delete) {
            if (mEnsureDialog == null) {
                EnsureDialog.Builder builder = new EnsureDialog.Builder(mActivity);
                mEnsureDialog = builder.setMsg("确认清空全部历史记录？")
                        .setLeft("取消")
                        .setRight("确认")
                        .build();
                mEnsureDialog.setOnEnsureListener(new EnsureDialog.OnEnsureListener() {
                            @Override
                            public void onLeft() {

                            }

                            @Override
                            public void onRight() {
                                // Both lists are cleared so a later record() cannot bring old
                                // terms back from the buffer; preferences stay unchanged until
                                // save() runs.
                                mBufferList.clear();
                                mRecordList.clear();
                                mRecordAdapter.notifyData(mRecordList);
                                dismiss();
                            }
                        });
            }
            mEnsureDialog.show();
        }
    }

    /**
     * Setting GONE instead of removing the view keeps it attached, so show() takes its visibility
     * branch next time.
     */
    public void dismiss() {
        mRootView.setVisibility(View.GONE);
        mListener.onDismiss();
    }

    public boolean isDismiss() {
        return mRootView.getVisibility() != View.VISIBLE;
    }

    /**
     * Loads through Global.submit and refreshes the grid through Global.runOnUiThread; entries are
     * appended to whatever the lists already hold.
     */
    public void read() {
        Global.submit(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = mActivity.getSharedPreferences(mName, Context.MODE_PRIVATE);
                for (int i = 0; i < SIZE; i++) {
                    String key = String.valueOf(i);

                    String value = preferences.getString(key, null);
                    if (!TextUtils.isEmpty(value)) {
                        mRecordList.add(value);
                        // Key "0" holds the newest term, so inserting each value at the front
                        // leaves the buffer oldest first, as record() expects. Stored c,a,b gives
                        // shown [c,a,b] and buffer [b,a,c].
                        mBufferList.add(0, value);
                    }
                }
                Global.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRecordAdapter.notifyData(mRecordList);
                    }
                });
            }
        });
    }

    /**
     * Walks the buffer from newest to oldest and keeps each term's first occurrence until SIZE are
     * kept. Example: buffer [a,b,a] plus c becomes [a,b,a,c] and shows [c,a,b].
     */
    public void record(String value) {
        mBufferList.add(value);
        mRecordList.clear();
        int count = 0;
        for (int i = mBufferList.size() - 1; i >= 0; i--) {
            String key = mBufferList.get(i);
            if (!mRecordList.contains(key)) {
                mRecordList.add(key);
                count++;
                if (count == SIZE) {
                    break;
                }
            }
        }
        mRecordAdapter.notifyData(mRecordList);
    }

    /**
     * clear() drops keys left over from a longer earlier list; then keys "0".."n-1" receive the
     * records newest first.
     */
    public void save() {
        Global.submit(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferences = mActivity.getSharedPreferences(mName, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                for (int i = 0; i < mRecordList.size(); i++) {
                    editor.putString(String.valueOf(i), mRecordList.get(i));
                }
                editor.apply();
            }
        });
    }

    public interface OnRecordStateChangeListener {
        void onDismiss();

        void onRecordSelected(String value);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
        }
    }

    static class RecordAdapter extends RecyclerView.Adapter<ViewHolder> {

        private ArrayList<String> dataList;

        public RecordAdapter() {
            dataList = new ArrayList<>();
            dataList.trimToSize();
        }

        /**
         * Copies the contents, so later changes to the caller's list appear only after another
         * call; each call redraws the whole grid.
         */
        public void notifyData(ArrayList<String> list) {
            dataList.clear();
            dataList.addAll(list);
            dataList.trimToSize();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ai_base_activity_search_record_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.tv.setText(dataList.get(position));
        }
    }
}
