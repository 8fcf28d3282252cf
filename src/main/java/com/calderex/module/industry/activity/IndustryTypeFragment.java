/*
 * Shows the industries of one chain, grouped by section, and opens an industry's detail screen
 * when it is tapped. newInstance stores the caller's map as the "params" argument. initData reads
 * it back, binds the adapter to dataArr and starts a refresh whose listener fetches the list for
 * the map's "chainId". Each response rebuilds dataArr in place, three rows per group, and then
 * finishes the refresh.
 */
package com.calderex.module.industry.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calderex.R;
import com.calderex.adapters.Adapter.IndustryChainListAdapter;
import com.calderex.base.BaseFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.blankj.utilcode.util.ToastUtils;
import app.core.data.net.api.RegionApi;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryTypeFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private Map typeMap = null;
    private ArrayList<Map> dataArr;
    private IndustryChainListAdapter listAdapter;

    /**
     * map must be Serializable at run time, because it is cast to Serializable for the bundle.
     */
    public static IndustryTypeFragment newInstance(Map map) {

        IndustryTypeFragment fragment = new IndustryTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", (Serializable) map);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override public int getLayoutId() {
        return R.layout.fragment_recyclerview_layout;
    }

    @Override public void initData() {

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments typeMap stays null, yet the refresh listener reads "chainId" from
            // it.
            typeMap = (Map) bundle.getSerializable("params");
        }

        dataArr = new ArrayList<>();

        initUI();
        initListView();
        // autoRefresh fires the listener set in initUI, which sends the first request; pulling to
        // refresh sends it again.
        refreshLayout.autoRefresh();
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        recyclerView = mView.findViewById(R.id.recycler_view);
        refreshLayout = mView.findViewById(R.id.refresh_layout);

        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(RefreshLayout refreshLayout) {
                // "chainId" is read as a Number and sent as an int.
                Number number = (Number) typeMap.get("chainId");
                getChainListWithChainId(number.intValue());
            }
        });
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        listAdapter = new IndustryChainListAdapter(context, dataArr);
        recyclerView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();

        listAdapter.setClickListener(new IndustryChainListAdapter.OnChainClickListener() {
            @Override public void onChainClick(Map map) {
                jumpIndustryDetail(map);
            }
        });
    }

    /**
     * 跳转到行业详情
     */
    private void jumpIndustryDetail(Map map) {

        Intent intent = new Intent(context, IndustryDetailActivity.class);
        // The tapped industry's "code" is sent as a string extra named "code".
        intent.putExtra("code", map.get("code").toString());
        startActivity(intent);
    }

    /**
     * 获取链上行业列表
     */
    private void getChainListWithChainId(int chain_id) {

        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override public void onComplete() {

            }

            @Override public void onSuccess(Map<String, Object> result) {
                // Because the rows are cleared before the code is checked, each success replaces
                // the rows instead of adding to them.
                dataArr.clear();

                int code = ((Number) result.get("code")).intValue();

                if (code == 0) {
                    List list = (List) result.get("list");
                    for (int i = 0; i < list.size(); i++) {
                        Map indexMap = (Map) list.get(i);

                        // Each group adds three rows: a type 0 title with the group name, a type 1
                        // row whose "arr" is that group's "industryVOs" list, and a type 2 row
                        // with no field besides its type.
                        Map titleMap = new HashMap();
                        titleMap.put("type", 0);
                        titleMap.put("name", indexMap.get("name").toString());
                        List industryArr = (List) indexMap.get("industryVOs");

                        Map dataMap = new HashMap();
                        dataMap.put("type", 1);
                        dataMap.put("arr", industryArr);

                        Map noDataMap = new HashMap();
                        noDataMap.put("type", 2);

                        dataArr.add(titleMap);
                        dataArr.add(dataMap);
                        dataArr.add(noDataMap);
                    }
                } else {
                    String message = getContext().getString(R.string.error_service);
                    if (dataArr.size() > 0) {
                        ToastUtils.showShort(message);
                    } else {
                        handleTheFaultStatus(message, 80003, refreshLayout);
                    }
                }

                listAdapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
            }

            @Override public void onError(String errorMsg, int errorCode) {
                // The spinner is stopped first, so it ends on every error path.
                refreshLayout.finishRefresh();

                // When rows are already shown a toast is used; otherwise handleTheFaultStatus from
                // the base class receives the message, the code and the refresh layout.
                if (dataArr.size() > 0) {
                    ToastUtils.showShort(errorMsg);
                } else {
                    handleTheFaultStatus(errorMsg, errorCode, refreshLayout);
                }
            }
        });
        compositeDisposable.add(request);

        // The request is added to compositeDisposable before getChainList starts it.
        RegionApi.getChainList(chain_id, request);
    }
}
