/*
 * Shows one tab's funding events in a pull-to-refresh list and pages through the server results
 * twenty rows at a time. initUI builds the list. A pull-to-refresh calls getTheNewsFundingEvent
 * with offset 0, and a load-more calls it with the current row count, so the offset is how many
 * rows are already held. Each successful reply replaces or extends dataArr, which the adapter
 * shares. It also sends the day's three counts by local broadcast so the parent screen can update
 * its header label.
 */
package com.calderex.module.home.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calderex.R;
import com.calderex.adapters.Adapter.FundingActionAdapter;
import com.calderex.base.BaseFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import app.core.data.net.callback.ResponseCallback;
import com.calderex.utils.RDConstants;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.api.FundingApi;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.blankj.utilcode.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 融资事件
 */

public class FundingEventFragment extends BaseFragment {

    /**
     * Read from the "index" argument. The parent creates tabs with 1-based values, and this value
     * is passed to both the adapter and the request.
     */
    private int index = 0; // 得到在tabTitle的索引

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Rows shown by the adapter. The same list instance is handed to FundingActionAdapter, so it
     * is cleared and refilled in place, never replaced.
     */
    private ArrayList<Map> dataArr;
    private FundingActionAdapter adapter;

    /**
     * Stores the tab index in the arguments bundle so initUI can read it back.
     */
    public static FundingEventFragment newInstance(int index) {
        FundingEventFragment fragment = new FundingEventFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        initUI();
    }

    private void initUI() {
        // Without arguments the index stays 0.
        Bundle args = getArguments();
        if (args != null) {
            index = args.getInt("index");
        }

        dataArr = new ArrayList<>();

        recyclerView = mView.findViewById(R.id.recycler_view);
        refreshLayout = mView.findViewById(R.id.refresh_layout);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new FundingActionAdapter(context, index, dataArr);
        recyclerView.setAdapter(adapter);

        // Starts the first load on entry; the refresh it triggers is handled by the refresh
        // listener set just below, which requests offset 0.
        refreshLayout.autoRefresh(); // 进入页面自动刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getTheNewsFundingEvent(0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The offset equals the rows already held; for example, after two full pages of 20
                // rows the next request starts at 40.
                getTheNewsFundingEvent(dataArr.size());
            }
        });
    }

    /**
     * start is the row offset: 0 means a refresh that replaces the list, and any other value
     * appends to it.
     */
    private void getTheNewsFundingEvent(final int start) {
        ResponseCallback apiCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> map) {

                Number code = (Number) map.get("code");
                // Code 0 is success. Codes listed in RDConstants.errorCodes become a single
                // placeholder row, and any other code is treated as a service error.
                if (code.intValue() == 0) {
                    Map person_homeTodayFundingVO_data = (Map) map.get("person_HomeTodayFundingVO");

                    Number countChinaToday = (Number) person_homeTodayFundingVO_data.get("countChinaToday");
                    Number countOtherToday = (Number) person_homeTodayFundingVO_data.get("countOtherToday");
                    Number countIPOToday = (Number) person_homeTodayFundingVO_data.get("countIPOToday");

                    List homeCompanyListArr = (List) person_homeTodayFundingVO_data.get("homeCompanyList");

                    // 更新融资事件数量
                    Intent intent = new Intent("update_funding_event_count");
                    intent.putExtra("count_china", countChinaToday.intValue());
                    intent.putExtra("count_other", countOtherToday.intValue());
                    intent.putExtra("count_ipo", countIPOToday.intValue());
                    // 携带索引过去，告知当前刷新的哪一页
                    intent.putExtra("index", index - 1);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);

                    // Old rows are cleared only after a successful response (or, below, a listed
                    // error code on refresh), so a failed refresh keeps what was shown.
                    if (start == 0) {
                        // 刷新操作，先清除已存在的集合
                        dataArr.clear();
                        // A refresh turns load-more back on, which an earlier error-code reply
                        // turned off.
                        refreshLayout.setEnableLoadMore(true);
                    }

                    int size = homeCompanyListArr.size();
                    for (int i = 0; i < size; i++) {
                        Map homeCompanyList_map = (Map) homeCompanyListArr.get(i);
                        // Each server row is tagged with type 0 before it reaches the adapter; the
                        // placeholder row below uses 100001 instead.
                        homeCompanyList_map.put("type", 0);
                        dataArr.add(homeCompanyList_map);
                    }

                    // 没有返回数据，标记为没有更多数据
                    if (homeCompanyListArr.size() <= 0) {
                        refreshLayout.setNoMoreData(true);
                    }
                } else if (RDConstants.errorCodes.contains(code.intValue())) {
                    Map temp = new HashMap();
                    temp.put("type", 100001);
                    temp.put("code", code);

                    if (start == 0) {
                        dataArr.clear();
                    }
                    // On load-more the placeholder is appended after the existing rows, and
                    // load-more is then disabled so the placeholder stays last.
                    dataArr.add(temp);

                    refreshLayout.setEnableLoadMore(false);
                } else {
                    // 接口调用错误
                    String msg = getContext().getString(R.string.error_service);

                    // A service error shows a toast when rows are already visible, otherwise the
                    // base fault page with the fixed code 80003.
                    if (dataArr.size() > 0) {
                        // 有数据，使用toast弹出
                        ToastUtils.showShort(msg);
                    } else {
                        // 无数据，使用页面展示
                        handleTheFaultStatus(msg, 80003, refreshLayout);
                    }
                }

                // The content view is shown whenever any row exists, including a lone placeholder
                // row.
                if (dataArr.size() > 0) {
                    statusView.showContentView();
                }

                // Both finish calls run on every success branch, so neither the refresh header nor
                // the load-more footer is left spinning.
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(String error, int code) {
                // Stops both spinners first, then reports the error the same way as a service
                // error: a toast if rows exist, otherwise the fault page with the received code.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                if (dataArr.size() > 0) {
                    // 有数据，使用toast弹出
                    ToastUtils.showShort(error);
                } else {
                    // 无数据，使用页面展示
                    handleTheFaultStatus(error, code, refreshLayout);
                }
            }

            @Override
            public void onComplete() {

            }
        };

        ApiCallback apiRequest = new ApiCallback(apiCallback);
        // Tracked in the base class's compositeDisposable together with the fragment's other
        // requests.
        compositeDisposable.add(apiRequest);

        // Requests 20 rows beginning at start for this tab's index.
        FundingApi.getFundingEvents(start, 20, index, apiRequest);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recyclerview_layout;
    }
}
