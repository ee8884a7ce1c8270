/*
 * Provides a search screen on top of BaseUiActivity. The text typed in the EditText switches a
 * button between search and cancel and shows a clear icon; a SearchRecord history popup appears in
 * mAreaLayout, and a Loader plus a refresh list present results. A search from the keyboard action
 * or the button records the keyword, dismisses the history and calls loadDataFirstPage, while
 * picking a history entry fills the field and searches directly. loadData creates and reads the
 * history once under getRecordName, and onDestroy dismisses and saves it. Touch dispatch hides the
 * keyboard on outside taps and handles taps on the clear icon.
 */
package com.zenreren.ai.test.base.base;

import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.R;
import com.zenreren.ai.test.base.lib.SoftInput;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.base.widget.SearchRecord;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public abstract class BaseSearchActivity extends BaseUiActivity implements OnRefreshListener, OnLoadMoreListener {
    private EditText mEditText;
    private TextView mSearchTv;
    private ImageView mEmptyIv;
    private FrameLayout mAreaLayout;
    protected SmartRefreshLayout mRefreshLayout;
    protected RecyclerView mRecyclerView;

    /**
     * The text is trimmed first, so input of only spaces counts as empty and leaves this false.
     */
    private boolean mCanSearchOnClick;//可以根据关键字搜索，false的话代表关闭

    /**
     * Buffer reused on every ACTION_DOWN and filled by getGlobalVisibleRect for the clear-icon hit
     * test.
     */
    private Rect mRect;

    /**
     * Stays null until loadData creates it; the focus, back and destroy handlers check for that.
     */
    private SearchRecord mSearchRecord;

    protected Loader mLoader;

    @Override
    protected void initData() {
        mRect = new Rect();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_base_activity_search;
    }

    @Override
    protected void findView() {
        super.findView();

        mAreaLayout = findViewById(R.id.layout_area);
        mEditText = findViewById(R.id.et);
        mSearchTv = findViewById(R.id.tv_search);
        mEmptyIv = findViewById(R.id.iv_empty);
        mRefreshLayout = findViewById(R.id.srl);
        mRecyclerView = findViewById(R.id.rv);
    }

    @Override
    protected void initView() {
        super.initView();
        // Both are off here, but setListener still registers this activity as listener, so
        // subclasses only need to enable them.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLoader = new Loader.Builder().setHasRefreshView(false).setCanRefreshOnFail(false).setHasButtonOnNoData(false).build(this, findViewById(R.id.layout_load_base));

        mEditText.setFilters(new InputFilter[]{SoftInput.getEmojiFilter()});//禁止emoji表情
    }

    protected void setHint(String hint) {
        mEditText.setHint(hint);
    }

    @Override
    protected void setListener() {
        super.setListener();

        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && mSearchRecord != null) mSearchRecord.show(mAreaLayout);
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An input such as "  " takes the else branch: the button reads 取消 and a click
                // finishes the activity.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    mCanSearchOnClick = true;
                    mSearchTv.setText("搜索");
                    mEmptyIv.setVisibility(View.VISIBLE);
                } else {
                    mCanSearchOnClick = false;
                    mSearchTv.setText("取消");
                    mEmptyIv.setVisibility(View.GONE);
                }
            }
        });

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (mCanSearchOnClick) {
                        SoftInput.hideSoftInput(mEditText.getWindowToken(), mActivity.getApplicationContext());
                        // Making the field unfocusable drops its focus, so the focus listener does
                        // not bring the history back after the search.
                        mEditText.setFocusable(false);

                        String keyword = mEditText.getText().toString();
                        mSearchRecord.record(keyword);
                        mSearchRecord.dismiss();

                        loadDataFirstPage(keyword);
                    } else {
                        String keyword = mEditText.getText().toString();
                        // Only a completely empty field warns. Text made of spaces passes
                        // silently, yet the action is still consumed.
                        if (TextUtils.isEmpty(keyword)) ToastUtil.warning("请输入关键字搜索");
                    }

                    // The search action is consumed in both branches. Other actions return false
                    // and keep their default handling.
                    return true;
                }
                return false;
            }
        });

        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);

        mLoader.setOnLoadStateChangedListener(new Loader.OnLoadStateChangedListener() {
            @Override
            public void onLoad() {
            }

            @Override
            public void onBack() {
                finish();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs before any child sees the touch, only on ACTION_DOWN, and only once the views
        // exist.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mEditText != null) {
            View v = mActivity.getCurrentFocus();
            if (SoftInput.shouldHideInput(v, ev)) {
                SoftInput.hideSoftInput(v.getWindowToken(), mActivity.getApplicationContext());
                mEditText.setFocusable(false);
            } else {
                // Focusability is restored here so a tap on the field can focus it again after it
                // was made unfocusable.
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);

                //加入点击删除按钮的区域
                int eventX = (int) ev.getRawX();
                int eventY = (int) ev.getRawY();
                mEmptyIv.getGlobalVisibleRect(mRect);
                // Compares raw screen coordinates of the touch with the icon's global visible
                // rect. The check needs the icon visible, because a gone view can still report a
                // stale rect.
                if (mEmptyIv.getVisibility() == View.VISIBLE && mRect.contains(eventX, eventY)) {
                    mEditText.setText("");
                }
            }
        }
        // The event is always passed on, so children still get every touch, including ones that
        // cleared the text.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_search) {
            // With text, the button searches the same way as the keyboard action; with blank text
            // it acts as cancel and closes the screen.
            if (mCanSearchOnClick) {
                String keyword = mEditText.getText().toString();
                mSearchRecord.record(keyword);//记录搜索信息
                mSearchRecord.dismiss();

                loadDataFirstPage(keyword);
            } else {
                finish();
            }
        }
    }

    protected abstract void loadDataFirstPage(String name);

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mLoader != null) mLoader.recycle();

        // save is called only here, after dismissing, so keywords recorded during the session
        // reach it once the activity is destroyed.
        if (mSearchRecord != null) {
            mSearchRecord.dismiss();
            mSearchRecord.save();
        }
    }

    @Override
    public void onBackPressed() {
        // A first back press closes an open history popup; only a press with no popup showing
        // leaves the activity.
        if (mSearchRecord == null || mSearchRecord.isDismiss()) super.onBackPressed();
        else mSearchRecord.dismiss();
    }

    @Override
    protected void loadData() {
        // Repeated loadData calls reuse the one SearchRecord, but every call schedules another
        // show after 500 ms.
        if (mSearchRecord == null) {
            mSearchRecord = new SearchRecord(this);
            mSearchRecord.setName(getRecordName());
            mSearchRecord.read();
            mSearchRecord.setOnRecordStateChangeListener(new SearchRecord.OnRecordStateChangeListener() {
                @Override
                public void onRecordSelected(String name) {
                    // setText fires the text watcher, which switches the button to 搜索 before the
                    // search starts.
                    mEditText.setText(name);
                    loadDataFirstPage(name);
                }

                @Override
                public void onDismiss() {
                    View v = mActivity.getCurrentFocus();
                    // getCurrentFocus returns null when no view has focus, hence the check.
                    if (v != null) SoftInput.hideSoftInput(v.getWindowToken(), mActivity.getApplicationContext());
                    mEditText.setFocusable(false);
                }
            });
        }

        //延迟弹出搜索记录
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSearchRecord.show(mAreaLayout);
            }
        }, 500);
    }

    protected String getRecordName() {
        // Subclasses override this to name the history; the default passes null to setName.
        return null;
    }
}
