/*
 * Shows the places that can be booked for one test on one date, read from the arguments "TestId",
 * "CurrentDate" and "ExamDuration". loadData sends GetAvailableOrderInfo with the date, test id
 * and token. The reply fills AppointmentPlaceAdapter, while the Loader shows loading, no data or
 * failure and offers a retry that calls loadData again. Tapping a row asks the adapter to select
 * it, shows a toast for refused selections and tells the IOrder host. Events only mark the list
 * stale, and the reload happens on the next onResume or on an explicit refresh().
 */
package com.zenreren.ai.test.student.ui.fragment;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenreren.ai.test.base.base.BaseFragment;
import com.zenreren.ai.test.base.base.EventBus;
import com.zenreren.ai.test.base.lib.Constant;
import com.zenreren.ai.test.base.lib.ToastUtil;
import com.zenreren.ai.test.base.net.OnResultCallback;
import com.zenreren.ai.test.base.widget.Loader;
import com.zenreren.ai.test.base.widget.OnItemClickListener;
import com.zenreren.ai.test.student.R;
import com.zenreren.ai.test.student.bean.OrderInfo;
import com.zenreren.ai.test.student.call.GetAvailableOrderInfo;
import com.zenreren.ai.test.student.ui.adapter.AppointmentPlaceAdapter;
import com.zenreren.ai.test.student.ui.adapter.IOrder;

import java.util.ArrayList;

/**
 * 任务预约
 * 订座
 */
public class OrderFragment extends BaseFragment implements OnResultCallback<OrderInfo, String>, EventBus.OnEventHandleCallback {

    private String mTestId;
    private String mCurrentDate;

    private RecyclerView mPlaceRv;

    private AppointmentPlaceAdapter mPlaceAdapter;
    private GetAvailableOrderInfo mOrderInfoCall;

    /**
     * Host that is told after every row tap; when it is null, a tap only changes the adapter's
     * selection.
     */
    private IOrder mOrder;

    /**
     * Set by any event and cleared by loadData; onResume reloads while it is set.
     */
    private boolean mIsRefreshOnReceiver;

    private Loader mLoader;

    public void setOrder(IOrder order) {
        mOrder = order;
    }

    @Override
    protected void initData() {
        final Bundle bundle = getArguments();
        // Without arguments, mWillContinue is cleared, and neither the request object is built nor
        // the EventBus handler registered.
        if (bundle == null) {
            mWillContinue = false;
            return;
        }
        mTestId = bundle.getString("TestId");
        mCurrentDate = bundle.getString("CurrentDate");
        int examDuration = bundle.getInt("ExamDuration");
        mOrderInfoCall = new GetAvailableOrderInfo();
        // The exam duration is given to the request before any call is made.
        mOrderInfoCall.setExamDuration(examDuration);
        mOrderInfoCall.setCallback(this);
        EventBus.register("TARGET_Student_OrderFragment", this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ai_student_activity_appointment_fragment;
    }

    @Override
    protected void findView() {
        mPlaceRv = (RecyclerView) findViewById(R.id.rv_place);
    }

    @Override
    protected void initView() {
        mPlaceRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPlaceAdapter = new AppointmentPlaceAdapter();
        mPlaceRv.setAdapter(mPlaceAdapter);
        mLoader = new Loader.Builder().setHasButtonOnNoData(false)
                .setStateNoData("该天无可预约场次，请选择其他日期")
                .build(getActivity(), findViewById(R.id.layout_load_base));
    }

    @Override
    protected void setListener() {
        mPlaceRv.addOnItemTouchListener(new OnItemClickListener(mPlaceRv) {
            @Override
            public boolean onItemClick(RecyclerView.ViewHolder vh) {
                int position = vh.getLayoutPosition();
                // setCurrentIndex returns a code: 1, 2 and 3 each get their own toast, and any
                // other value shows none. The host is told in every case, and the tap is always
                // consumed.
                int result = mPlaceAdapter.setCurrentIndex(position);
                if (result == 1) {
                    ToastUtil.info("没有可用机位了");
                }
                if (result == 2) {
                    ToastUtil.info("开放时间已过");
                }
                if (result == 3) {
                    ToastUtil.warning("考室开放前15分钟不能预约");
                }
                if (mOrder != null) {
                    mOrder.requestShowOrNot();
                }
                return true;
            }
        });
        mLoader.setOnLoadStateChangedListener(new Loader.OnLoadStateChangedListener() {
            @Override
            public void onLoad() {
                loadData();
            }

            @Override
            public void onBack() {
            }
        });
    }

    @Override
    protected void loadData() {
        mIsRefreshOnReceiver = false;
        mLoader.setLoad();
        String[] parameter = new String[]{
                mCurrentDate, mTestId, Constant.sToken
        };
        mOrderInfoCall.request(Constant.sSystemAddress, parameter);
    }

    @Override
    public void onSuccess(OrderInfo orderInfo, Object obj) {
        // The list comes from the second callback argument, not from orderInfo; an empty list
        // switches the loader to its no-data text.
        ArrayList result = (ArrayList) obj;
        mPlaceAdapter.refreshData(result);
        if (mPlaceAdapter.getItemCount() == 0) {
            mLoader.setNoData();
        } else {
            mLoader.setSucceed();
        }
    }

    @Override
    public void onFailure(String s) {
        mLoader.setFail();
    }

    @Override
    public boolean isCancel() {
        return isOver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLoader != null){
            mLoader.recycle();
        }
        // Pairs with the registration in initData and also runs when the arguments were missing.
        EventBus.unregister("TARGET_Student_OrderFragment", this);
    }

    public AppointmentPlaceAdapter getAdapter() {
        return mPlaceAdapter;
    }

    public void refresh() {
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsRefreshOnReceiver) {
            loadData();
        }
    }

    @Override
    public boolean isEventAlive() {
        return !isOver();
    }

    @Override
    public EventBus.EventHandle onEventHandle(EventBus.EventHandle rcv) {
        // Only sets the flag, even while resumed, so a shown list stays as it is until the next
        // onResume or refresh().
        mIsRefreshOnReceiver = true;
        return null;
    }
}
