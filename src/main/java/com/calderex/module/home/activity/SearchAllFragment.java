package com.calderex.module.home.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;

import com.calderex.adapters.Adapter.SearchAllAdapter;
import com.umeng.umzid.pro.ahy;
import com.umeng.umzid.pro.lg;
import com.umeng.umzid.pro.ye;
import com.umeng.umzid.pro.yk;
import com.umeng.umzid.pro.yl;
import com.umeng.umzid.pro.yy;
import com.umeng.umzid.pro.zk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the combined search results. Load-more is off; each refresh first requests the result
 * codes, then the data for each module.
 */
public class SearchAllFragment extends SearchBaseFragment {
    private SearchAllAdapter searchAllAdapter;
    /**
     * Labels are given by position: the i-th collected response gets dataType[i]. That covers five
     * responses, in this order.
     */
    private String[] dataType = new String[]{
            "search_of_result_company",
            "search_of_result_investor",
            "search_of_result_industry",
            "search_of_result_news",
            "search_of_result_report"
    };

    @Override
    public void initData() {
        super.initData();
        initUI();
        refreshLayout.autoRefresh();
    }

    private void initUI() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        searchAllAdapter = new SearchAllAdapter(context);
        recyclerView.setAdapter(searchAllAdapter);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new zk() {
            @Override
            public void a_(yy refreshLayout) {
                getAllSearchResultCodes();  //获取所有code
            }
        });
        searchAllAdapter.setCategoryClickListener(new SearchAllAdapter.CategoryClickListener() {
            @Override
            public void onCategoryClick(int page) {
                // Changing the page is left to whatever receives this local broadcast action.
                Intent intent = new Intent("change_the_search_result_page");
                intent.putExtra("page", page);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            }
        });
        searchAllAdapter.setItemClickListener(new SearchAllAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Map item) {
                getReportPermission(item);
            }
        });
        searchAllAdapter.setEmptyCallback(new SearchAllAdapter.EmptyCallback() {
            @Override
            public void onEmpty() {
                handleTheFaultStatus("", 80005, refreshLayout);
            }
        });
    }


    private void getAllSearchResultCodes() {
        yl apiRequest = new yl(new yk() {
            @Override
            public void a(Map<String, Object> data) {
                Number code = (Number) data.get("code");
                if (code.intValue() == 0) {
                    Map dataMap = (Map) data.get("data");
                    getAllResultData(dataMap);
                } else {
                    // The refresh is finished here because the second request never starts on this
                    // path.
                    refreshLayout.finishRefresh();
                    if (dataArr.size() > 0) {
                        lg.a("抱歉，服务器出错了");
                    } else {
                        handleTheFaultStatus("抱歉，服务器出错了", 80003, refreshLayout);
                    }
                }
            }

            @Override
            public void a(String msg, int code) {
                refreshLayout.finishRefresh();
                if (dataArr.size() > 0) {
                    lg.a(msg);
                } else {
                    handleTheFaultStatus(msg, code, refreshLayout);
                }
            }

            @Override
            public void a() {

            }
        });
        compositeDisposable.add(apiRequest);
        //获取所有搜索结果
        ye.a(0, 3, "", searchTitle, true, apiRequest);
    }

    //搜索后获取所有模块数据
    private void getAllResultData(final Map resultMap) {
        //保存结果列表的临时数组
        final List results = new ArrayList();
        yl apiRequest = new yl(new yk() {
            @Override
            public void a(Map<String, Object> data) {
                // This only collects each response. Labelling and display wait for the completion
                // callback.
                results.add(data);
            }

            @Override
            public void a(String msg, int code) {
                refreshLayout.finishRefresh();
                if (dataArr.size() > 0) {
                    lg.a(msg);
                } else {
                    handleTheFaultStatus(msg, code, refreshLayout);
                }
            }

            @Override
            public void a() {
                //所有信息获取完毕
                for (int i = 0; i < results.size(); i++) {
                    // The cast requires every response to be a HashMap, and the arrival order must
                    // match dataType.
                    HashMap resultsMap = (HashMap) results.get(i);
                    resultsMap.put("type", dataType[i]);
                }
                // Content is shown only if at least one module responded. An empty adapter reports
                // back through onEmpty, which shows status 80005.
                if (results.size() > 0) {
                    statusView.showContent();
                }
                searchAllAdapter.updateData(results, resultMap, searchTitle);
                refreshLayout.finishRefresh();
            }
        });
        compositeDisposable.add(apiRequest);
        //获取搜索结果内容
        ye.a(resultMap, (ahy) apiRequest);
    }
}
