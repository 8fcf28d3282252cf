/*
 * Runs the combined search for searchTitle in two steps and shows one block per result category.
 * getAllSearchResultCodes asks SearchSubcribe.searchPage for a map of results and, on success,
 * passes its data map to getAllResultData. That method collects each response of
 * SearchSubcribe.searchAll, and once the call finishes it tags the responses with the dataType
 * labels and hands them to SearchAllAdapter. Only pull-to-refresh starts a search. Category taps
 * are forwarded as a local broadcast, and item taps go to getReportPermission.
 */
package com.calderex.module.home.activity;

import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calderex.adapters.Adapter.SearchAllAdapter;
import com.blankj.utilcode.util.ToastUtils;
import com.calderex.utils.network.netsubscribe.SearchSubcribe;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchAllFragment extends SearchBaseFragment {
    private SearchAllAdapter searchAllAdapter;
    /**
     * Labels given to the searchAll responses by position: the first response is tagged as company
     * and the fifth as report.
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
        // Load-more is off, so each search is a single refresh.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getAllSearchResultCodes();  //获取所有code
            }
        });
        searchAllAdapter.setCategoryClickListener(new SearchAllAdapter.CategoryClickListener() {
            @Override
            public void onCategoryClick(int page) {
                // The tapped category is not handled here; it is sent as the page extra of a local
                // broadcast named change_the_search_result_page.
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
                // The adapter's empty signal passes code 80005 to the status view.
                handleTheFaultStatus("", 80005, refreshLayout);
            }
        });
    }


    private void getAllSearchResultCodes() {
        ApiCallback apiRequest = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                Number code = (Number) data.get("code");
                // On success the refresh indicator is left running, and getAllResultData stops it.
                if (code.intValue() == 0) {
                    Map dataMap = (Map) data.get("data");
                    getAllResultData(dataMap);
                } else {
                    refreshLayout.finishRefresh();
                    if (dataArr.size() > 0) {
                        // This failure is toasted only when dataArr holds rows; otherwise the
                        // status view shows it with code 80003.
                        ToastUtils.showShort("抱歉，服务器出错了");
                    } else {
                        handleTheFaultStatus("抱歉，服务器出错了", 80003, refreshLayout);
                    }
                }
            }

            @Override
            public void onError(String msg, int code) {
                refreshLayout.finishRefresh();
                if (dataArr.size() > 0) {
                    ToastUtils.showShort(msg);
                } else {
                    handleTheFaultStatus(msg, code, refreshLayout);
                }
            }

            @Override
            public void onComplete() {

            }
        });
        // Tracking the callback lets a dispose of compositeDisposable cancel the search.
        compositeDisposable.add(apiRequest);
        //获取所有搜索结果
        SearchSubcribe.searchPage(0, 3, "", searchTitle, true, apiRequest);
    }

    //搜索后获取所有模块数据
    private void getAllResultData(final Map resultMap) {
        //保存结果列表的临时数组
        final List results = new ArrayList();
        // Results build up in the local list across onSuccess calls and are used only in
        // onComplete.
        ApiCallback apiRequest = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                results.add(data);
            }

            @Override
            public void onError(String msg, int code) {
                refreshLayout.finishRefresh();
                if (dataArr.size() > 0) {
                    ToastUtils.showShort(msg);
                } else {
                    handleTheFaultStatus(msg, code, refreshLayout);
                }
            }

            @Override
            public void onComplete() {
                //所有信息获取完毕
                for (int i = 0; i < results.size(); i++) {
                    // The cast requires every response to be a HashMap; searchAll delivers them in
                    // dataType order.
                    HashMap resultsMap = (HashMap) results.get(i);
                    // A sixth response would run past the five labels in dataType and throw
                    // ArrayIndexOutOfBoundsException.
                    resultsMap.put("type", dataType[i]);
                }
                if (results.size() > 0) {
                    statusView.showContentView();
                }
                // The adapter receives the responses together with the result map from the first
                // step and the search title.
                searchAllAdapter.updateData(results, resultMap, searchTitle);
                refreshLayout.finishRefresh();
            }
        });
        compositeDisposable.add(apiRequest);
        //获取搜索结果内容
        SearchSubcribe.searchAll(resultMap, searchTitle, apiRequest);
    }
}
