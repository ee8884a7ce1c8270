/*
 * Runs a template for building a fragment's view. onCreateView calls initData first; only if
 * mWillContinue is still true does it inflate getLayoutId and then run findView, initView and
 * setListener in that order. onActivityCreated follows with loadData. When reload is false, the
 * first inflated root is kept and handed back on later calls after detaching it from its old
 * parent, and loadData runs only after the first inflation.
 */
package com.zenreren.ai.test.base.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    private boolean mReload;//是否需要重新构建视图
    /**
     * Subclasses clear this in initData to skip inflation. onCreateView then returns whatever
     * mRootView already holds, which is null on a first creation.
     */
    protected boolean mWillContinue = true;//是否需要继续加载
    /**
     * Set only after a successful inflation. In the reload-false path the first loadData clears
     * it, so a reused view never loads again.
     */
    private boolean mLoadData;//加载数据

    protected View mRootView;

    //reload为false时视图只构建一次，之后复用已有的视图
    public BaseFragment(boolean reload) {
        mReload = reload;
    }

    public BaseFragment() {
        this(true);
    }

    //if 用在重新创建fragment的地方；else 用在add方式添加了多个fragment，然后旧的没销毁又执行了onCreateView，导致的重复加载问题
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mReload || mRootView == null) {
            initData();
            if (mWillContinue) {
                mRootView = inflater.inflate(getLayoutId(), container, false);
                findView();
                initView();
                setListener();
                mLoadData = true;
            }
        } else {
            // A View can have only one parent, so the cached root must leave its old container
            // before the fragment manager attaches it again.
            if (mRootView.getParent() != null) {
                ViewGroup viewGroup = (ViewGroup) mRootView.getParent();
                viewGroup.removeView(mRootView);
            }
        }
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mReload) loadData();
        else if (mLoadData) {//一生一次
            mLoadData = false;
            loadData();
        }
    }

    protected void initData() {
    }

    protected abstract int getLayoutId();

    protected void findView() {
    }

    /**
     * Works only after onCreateView has inflated mRootView, so calling it from initData on a first
     * creation dereferences null.
     */
    protected <T extends View> T findViewById(int id) {
        return mRootView.findViewById(id);
    }

    protected void initView() {
    }

    protected void setListener() {
    }

    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
    }

    protected boolean isOver() {
        // getActivity is called twice; the null test must come before isFinishing and relies on
        // short-circuit evaluation.
        return isDetached() || isRemoving() || getActivity() == null || getActivity().isFinishing();
    }
}
