/*
 * Runs a research-report search in two requests and feeds the results to ReportLibAdapter. Refresh
 * and load more call getAllSearchResultCodes, which asks SearchSubcribe.searchPage for up to 20
 * "report" hits starting at a row offset. A non-empty hit list goes to getReportsListWithCode,
 * which fetches the reports through ReportApi, reparses each one into a map with Gson and adds the
 * matching hit's first highlight snippet. Rows collect in the inherited dataArr and are handed to
 * the adapter with searchTitle through setData after each change. Tapping a row passes that row's
 * map to getReportPermission.
 */
package com.calderex.module.home.activity;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calderex.R;
import com.calderex.adapters.Adapter.ReportLibAdapter;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.calderex.utils.RDConstants;
import app.core.data.net.api.ReportApi;
import com.calderex.utils.network.netsubscribe.SearchSubcribe;
import app.core.data.net.client.MapDeserializer;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 研报列表
public class SearchReportFragment extends SearchBaseFragment {

    /**
     * Row offset: 0 for a refresh, otherwise the number of rows in dataArr when load more fires.
     * Each request captures it as a final parameter.
     */
    private int page = 0;
    private ReportLibAdapter reportLibAdapter;

    @Override
    public void initData() {
        super.initData();

        this.initUI();

        // Fires the refresh listener set in initUI, which makes the first request, so this call
        // must follow initUI.
        refreshLayout.autoRefresh();
    }

    private void initUI() {
        // 使用线性布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // 研报库适配器
        reportLibAdapter = new ReportLibAdapter(this.context);
        recyclerView.setAdapter(reportLibAdapter);

        // 研报库点击事件
        reportLibAdapter.setClickListener(new ReportLibAdapter.ReportClickListener() {
            @Override
            public void onItemClick(Map itemMap) {
                getReportPermission(itemMap);
            }
        });
        // 下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Only marks a refresh and re-enables load more. dataArr is cleared once the
                // detail response, or an empty or visit-limited first hit list, arrives.
                page = 0;
                // A visit-limit row turns load more off, so each refresh turns it back on.
                refreshLayout.setEnableLoadMore(true);
                getAllSearchResultCodes(page);
            }
        });

        // 上拉加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // For example, with 20 rows loaded, the next hit request starts at offset 20.
                page = dataArr.size();
                getAllSearchResultCodes(page);
            }
        });
    }

    // 获取所有搜索结果列表，用于从中获取研报
    private void getAllSearchResultCodes(final int page) {
        // 获取所有列表结果
        ApiCallback apiRequest_getAllSearchResultCodes = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                Number code = (Number) data.get("code");
                if (code.intValue() == 0) {
                    Map<String, Object> dataMap = (Map<String, Object>) data.get("data");
                    Map<String, Object> reportMap = (Map<String, Object>) dataMap.get("report");
                    // Hits are read later by their position for the "highlight" map, not by id.
                    List reportList = (List) reportMap.get("list");

                    // 列表
                    if (reportList.size() > 0) {
                        // 获取研报列表
                        getReportsListWithCode(reportList,page);
                    } else {
                        // 后续页且已有数据则标记没有更多，否则清空列表并显示暂无结果
                        if (page > 0 && dataArr.size() > 0) {
                            // On a later page with earlier rows, paging just stops. Otherwise the
                            // empty-result status is shown instead.
                            refreshLayout.setNoMoreData(true);
                        } else {
                            dataArr.clear();
                            // setData passes the emptied list and searchTitle to the adapter
                            // before the fault status is shown.
                            reportLibAdapter.setData(dataArr, searchTitle);
                            handleTheFaultStatus("", 80005, refreshLayout);
                        }

                        refreshLayout.finishRefresh();
                    }
                } else if (RDConstants.errorCodes.contains(code.intValue())) {
                    // 显示访问超过限次视图
                    if (page == 0) {
                        dataArr.clear();
                    }
                    Map<String, Object> cellMap = new HashMap<String, Object>();
                    cellMap.put("type", 100001);
                    cellMap.put("code", code);
                    dataArr.add(cellMap);
                    // Load more stays off after the limit row until the next refresh turns it back
                    // on.
                    refreshLayout.setEnableLoadMore(false);
                    reportLibAdapter.setData(dataArr, searchTitle);
                    refreshLayout.finishRefresh();
                    // Both indicators end here, since no detail request follows this branch.
                    refreshLayout.finishLoadMore();
                } else {
                    // 如果列表有数据加载失败则提示，否则显示加载失败
                    if (dataArr.size() > 0) {
                        // With rows already shown, only a toast is raised and the list is kept.
                        ToastUtils.showShort(R.string.error_service);
                    } else {
                        String errorStr   = getContext().getString(R.string.error_service);
                        handleTheFaultStatus(errorStr, 80003, refreshLayout);
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onError(String message, int code) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // 如果列表有数据加载失败则提示，否则显示加载失败
                if (dataArr.size() > 0) {
                    ToastUtils.showShort(message);
                } else {
                    handleTheFaultStatus(message, code, refreshLayout);
                }
            }

            @Override
            public void onComplete() {

            }
        });

        // The callback is registered in compositeDisposable before the request is sent.
        compositeDisposable.add(apiRequest_getAllSearchResultCodes);
        SearchSubcribe.searchPage(page, 20, "report", searchTitle, true, apiRequest_getAllSearchResultCodes);
    }

    // 通过搜索结果获取相应的研报详情
    private void getReportsListWithCode(final List reportList,final int page) {
        // One Gson parser is built per detail request, with MapDeserializer registered for
        // Map<String, Object>, and is reused for every report in the loop.
        final Type type = new TypeToken<Map<String, Object>>() {}.getType();
        final Gson parser = new GsonBuilder().registerTypeAdapter(type, new MapDeserializer())
                .serializeNulls().setLenient().disableHtmlEscaping().enableComplexMapKeySerialization().create();

        ApiCallback apiRequest_getReportsListWithCode = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                Number code = (Number) data.get("code");
                if (code.intValue() == 0) {
                    List reports = (List) data.get("list");

                    // 下拉刷新
                    if (page == 0) {
                        dataArr.clear();
                    }

                    for (int i = 0; i < reports.size(); i++) {
                        // Each report is turned back into text with toString and parsed again. The
                        // cast expects the parser to return a HashMap for each report.
                        String json = reports.get(i).toString();
                        HashMap<String, Object> itemTransition  = (HashMap<String, Object>) parser.fromJson(json, type);
                        // The i-th report takes its highlight from the i-th hit, so the report
                        // list must be in hit order and no longer than reportList.
                        Map<String,Object> highlightMap = (Map) ((Map) reportList.get(i)).get("highlight");
                        if (ObjectUtils.isEmpty(highlightMap)){
                            itemTransition.put("content", "");
                        }
                        else if (ObjectUtils.isEmpty(highlightMap.get("content"))){
                            itemTransition.put("content", "");
                        }
                        else {
                            List<Object> list = (List)highlightMap.get("content");
                            if (list.size() > 0){
                                // Only the first snippet is used. Its <em> tags, spaces, line
                                // breaks and form feeds are removed before "..." is appended, so
                                // "<em>Q3</em> outlook\f" gives "Q3outlook...".
                                itemTransition.put("content", list.get(0).toString().replace("<em>", "").replace("</em>", "")
                                        .replace(" ", "").replace("\n", "").replace("\r", "").replace("\f", "") + "...");
                            }
                            else {
                                itemTransition.put("content", "");
                            }
                        }

                        // Type 0 marks a report row; limit rows use 100001, and both kinds share
                        // the dataArr passed to ReportLibAdapter.
                        itemTransition.put("type", 0);
                        dataArr.add(itemTransition);
                    }

                    // 如果没有加载出数据，就不再加载更多
                    if (reports.size() <= 0) {
                        // An empty report batch ends paging, even if the hit list had entries.
                        refreshLayout.setNoMoreData(true);
                    }
                    // 如果搜索结果为空
                    if (dataArr.size() <= 0) {
                        // A later page starts with rows in dataArr, so this is reached on a
                        // refresh whose report batch was empty.
                        handleTheFaultStatus("", 80005, refreshLayout);
                    }
                } else if (RDConstants.errorCodes.contains(code.intValue())) {
                    // 显示访问超过限次视图
                    if (page == 0) {
                        dataArr.clear();
                    }
                    Map<String, Object> cellMap = new HashMap<String, Object>();
                    cellMap.put("type", 100001);
                    cellMap.put("code", code);
                    dataArr.add(cellMap);
                    // On this path the limit row is appended after the existing rows unless the
                    // request was a refresh.
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    String errorStr   = getContext().getString(R.string.error_service);
                    // 如果列表有数据加载失败则提示，否则显示加载失败
                    if (dataArr.size() > 0) {
                        ToastUtils.showShort(errorStr);
                    } else {
                        handleTheFaultStatus(errorStr, 80003, refreshLayout);
                    }
                }

                // Every branch above ends here, so cleared rows, new rows and the limit row all
                // reach the adapter. The indicators are finished in onComplete or onError.
                reportLibAdapter.setData(dataArr, searchTitle);
            }

            @Override
            public void onError(String message, int code) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // 如果列表有数据加载失败则提示，否则显示加载失败
                if (dataArr.size() > 0) {
                    ToastUtils.showShort(message);
                } else {
                    handleTheFaultStatus(message, code, refreshLayout);
                }
            }

            @Override
            public void onComplete() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });

        compositeDisposable.add(apiRequest_getReportsListWithCode);
        // Unlike the news search, the details come from ReportApi.fetchReportsByIds, which
        // receives the hit maps unchanged.
        ReportApi.fetchReportsByIds(reportList,apiRequest_getReportsListWithCode);
    }
}
