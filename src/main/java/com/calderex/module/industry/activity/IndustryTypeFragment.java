package com.calderex.module.industry.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.calderex.R;
import com.calderex.adapters.Adapter.IndustryChainListAdapter;
import com.calderex.base.BaseFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.umzid.pro.lg;
import com.umeng.umzid.pro.yc;
import com.umeng.umzid.pro.yk;
import com.umeng.umzid.pro.yl;
import com.umeng.umzid.pro.yy;
import com.umeng.umzid.pro.zk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One industry chain's groups, loaded by pull-to-refresh. Tapping an industry opens
 * IndustryDetailActivity.
 */
public class IndustryTypeFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private Map typeMap = null;
    private ArrayList<Map> dataArr;
    private IndustryChainListAdapter listAdapter;

    /**
     * map goes into the arguments as Serializable, so it must implement it. It needs a Number
     * under "chainId", which every refresh reads.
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
            // typeMap stays null without arguments, so create this fragment through newInstance.
            typeMap = (Map) bundle.getSerializable("params");
        }

        dataArr = new ArrayList<>();

        initUI();
        initListView();
        // Runs after initUI has set the refresh listener; the first load goes through that
        // listener.
        refreshLayout.autoRefresh();
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        recyclerView = mView.findViewById(R.id.recycler_view);
        refreshLayout = mView.findViewById(R.id.refresh_layout);

        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new zk() {
            @Override public void a_(yy refreshLayout) {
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
        listAdapter.notifyDataChanged();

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
        // Each tapped item must carry "code", passed on as a string.
        intent.putExtra("code", map.get("code").toString());
        startActivity(intent);
    }

    /**
     * 获取链上行业列表
     */
    private void getChainListWithChainId(int chain_id) {

        yl request = new yl(new yk() {
            @Override public void a() {

            }

            @Override public void a(Map<String, Object> result) {
                // Rows are cleared before the result code is checked, so a non-zero code also
                // empties the list.
                dataArr.clear();

                int code = ((Number) result.get("code")).intValue();

                if (code == 0) {
                    List list = (List) result.get("list");
                    // Each group adds three rows: title (type 0), its industryVOs (type 1), and a
                    // type 2 row. Example: 2 groups give 6 rows.
                    for (int i = 0; i < list.size(); i++) {
                        Map indexMap = (Map) list.get(i);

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
                        lg.a(message);
                    } else {
                        handleTheFaultStatus(message, 80003, refreshLayout);
                    }
                }

                listAdapter.notifyDataChanged();
                // Stops the refresh indicator once the rows are rebuilt.
                refreshLayout.finishRefresh();
            }

            @Override public void a(String errorMsg, int errorCode) {
                // On failure the rows are not cleared. Existing content stays, with only a
                // message, and the fault view shows only when the list is empty.
                refreshLayout.finishRefresh();

                if (dataArr.size() > 0) {
                    lg.a(errorMsg);
                } else {
                    handleTheFaultStatus(errorMsg, errorCode, refreshLayout);
                }
            }
        });
        compositeDisposable.a(request);

        yc.a(chain_id, request);
    }
}
