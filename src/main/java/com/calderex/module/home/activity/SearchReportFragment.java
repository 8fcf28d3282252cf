package com.calderex.module.home.activity;

import android.support.v7.widget.LinearLayoutManager;

import com.calderex.R;
import com.calderex.adapters.Adapter.ReportLibAdapter;
import com.umeng.umzid.pro.ky;
import com.umeng.umzid.pro.lg;
import com.umeng.umzid.pro.lq;
import com.umeng.umzid.pro.lr;
import com.umeng.umzid.pro.nl;
import com.umeng.umzid.pro.xl;
import com.umeng.umzid.pro.yb;
import com.umeng.umzid.pro.ye;
import com.umeng.umzid.pro.yh;
import com.umeng.umzid.pro.yk;
import com.umeng.umzid.pro.yl;
import com.umeng.umzid.pro.yy;
import com.umeng.umzid.pro.zi;
import com.umeng.umzid.pro.zk;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 研报列表
public class SearchReportFragment extends SearchBaseFragment {

    private int page = 0;
    private ReportLibAdapter reportLibAdapter;

    @Override
    public void initData() {
        super.initData();

        this.initUI();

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
                // A click does not open the report directly. Access is checked first through
                // getReportPermission.
                getReportPermission(itemMap);
            }
        });
        // 下拉刷新
        refreshLayout.setOnRefreshListener_2(new zk() {
            @Override
            public void a_(yy refreshLayout) {
                // Only marks a refresh. dataArr is cleared once the detail response arrives.
                page = 0;
                getAllSearchResultCodes(page);
            }
        });

        // 上拉加载更多
        refreshLayout.setOnLoadMoreListener_2(new zi() {
            @Override
            public void a(yy refreshLayout) {
                // Row offset, the same scheme as the news search: 20 rows shown means the next
                // request starts at 20.
                page = dataArr.size();
                getAllSearchResultCodes(page);
            }
        });
    }

    // 获取所有搜索结果列表，用于从中获取研报
    private void getAllSearchResultCodes(final int page) {
        // 获取所有列表结果
        yl apiRequest_getAllSearchResultCodes = new yl(new yk() {
            @Override
            public void a(Map<String, Object> data) {
                Number code = (Number) data.get("code");
                if (code.intValue() == 0) {
                    Map<String, Object> dataMap = (Map<String, Object>) data.get("data");
                    Map<String, Object> reportMap = (Map<String, Object>) dataMap.get("report");
                    List reportList = (List) reportMap.get("list");

                    // 列表
                    if (reportList.size() > 0) {
                        // 获取研报列表
                        getReportsListWithCode(reportList,page);
                    } else {
                        // 如果列表已有数据则标记没有更多，否则显示暂无结果
                        if (dataArr.size() > 0) {
                            // There are earlier rows, so paging just stops. With no rows, the
                            // empty-result status is shown instead.
                            refreshLayout.setNoMoreData(true);
                        } else {
                            handleTheFaultStatus("", 80005, refreshLayout);
                        }

                        refreshLayout.finishRefresh_2();
                    }
                } else if (xl.a.contains(code.intValue())) {
                    // 显示访问超过限次视图
                    Map<String, Object> cellMap = new HashMap<String, Object>();
                    cellMap.put("type", 100001);
                    cellMap.put("code", code);
                    dataArr.add(cellMap);
                    // Load more is switched off so nothing is appended after the visit-limit row.
                    refreshLayout.setEnableLoadMore_2(false);
                } else {
                    // 如果列表有数据加载失败则提示，否则显示加载失败
                    if (dataArr.size() > 0) {
                        lg.a(R.string.error_service);
                    } else {
                        String errorStr   = getContext().getString(R.string.error_service);
                        handleTheFaultStatus(errorStr, 80003, refreshLayout);
                    }
                }
            }

            @Override
            public void a(String message, int code) {
                refreshLayout.finishRefresh_2();
                refreshLayout.finishLoadMore_2();

                // 如果列表有数据加载失败则提示，否则显示加载失败
                if (dataArr.size() > 0) {
                    lg.a(message);
                } else {
                    handleTheFaultStatus(message, code, refreshLayout);
                }
            }

            @Override
            public void a() {

            }
        });

        compositeDisposable.a(apiRequest_getAllSearchResultCodes);
        // Same request as the news search, but with the "report" category.
        ye.a(page, 20, "report", searchTitle, true, apiRequest_getAllSearchResultCodes);
    }

    // 通过搜索结果获取相应的研报详情
    private void getReportsListWithCode(final List reportList,final int page) {
        // The type and parser are built once per call and reused for every report row below.
        final Type type = new nl<Map<String, Object>>() {}.b();
        final lq parser = new lr().a(type, new yh())
                .b().a().c().d().e();

        yl apiRequest_getReportsListWithCode = new yl(new yk() {
            @Override
            public void a(Map<String, Object> data) {
                Number code = (Number) data.get("code");
                if (code.intValue() == 0) {
                    List reports = (List) data.get("list");

                    // 下拉刷新
                    if (page == 0) {
                        dataArr.clear();
                    }

                    for (int i = 0; i < reports.size(); i++) {
                        // Each report is turned back into text and parsed again. The parser must
                        // return a HashMap, or the cast fails.
                        String json = reports.get(i).toString();
                        HashMap<String, Object> itemTransition  = (HashMap<String, Object>) parser.a(json, type);
                        // Report i is paired with hit i by index. The detail list must be in hit
                        // order and no longer than reportList, or get(i) throws.
                        Map<String,Object> highlightMap = (Map) ((Map) reportList.get(i)).get("highlight");
                        if (ky.a(highlightMap)){
                            itemTransition.put("content", "");
                        }
                        else if (ky.a(highlightMap.get("content"))){
                            itemTransition.put("content", "");
                        }
                        else {
                            List<Object> list = (List)highlightMap.get("content");
                            if (list.size() > 0){
                                // Same cleanup as the news snippets, except that form feeds are
                                // also removed here.
                                itemTransition.put("content", list.get(0).toString().replace("<em>", "").replace("</em>", "")
                                        .replace(" ", "").replace("\n", "").replace("\r", "").replace("\f", "") + "...");
                            }
                            else {
                                itemTransition.put("content", "");
                            }
                        }

                        itemTransition.put("type", 0);
                        dataArr.add(itemTransition);
                    }

                    // 如果没有加载出数据，就不再加载更多
                    if (reports.size() <= 0) {
                        // An empty detail batch ends paging.
                        refreshLayout.setNoMoreData(true);
                    }
                    // 如果搜索结果为空
                    if (dataArr.size() <= 0) {
                        handleTheFaultStatus("", 80005, refreshLayout);
                    }
                } else if (xl.a.contains(code.intValue())) {
                    // 显示访问超过限次视图
                    Map<String, Object> cellMap = new HashMap<String, Object>();
                    cellMap.put("type", 100001);
                    cellMap.put("code", code);
                    dataArr.add(cellMap);
                    refreshLayout.setEnableLoadMore_2(false);
                } else {
                    String errorStr   = getContext().getString(R.string.error_service);
                    // 如果列表有数据加载失败则提示，否则显示加载失败
                    if (dataArr.size() > 0) {
                        lg.a(errorStr);
                    } else {
                        handleTheFaultStatus(errorStr, 80003, refreshLayout);
                    }
                }

                // The whole dataArr is handed to the adapter after every code, including limit
                // rows and cleared lists.
                reportLibAdapter.setData(dataArr, searchTitle);
            }

            @Override
            public void a(String message, int code) {
                refreshLayout.finishRefresh_2();
                refreshLayout.finishLoadMore_2();

                // 如果列表有数据加载失败则提示，否则显示加载失败
                if (dataArr.size() > 0) {
                    lg.a(message);
                } else {
                    handleTheFaultStatus(message, code, refreshLayout);
                }
            }

            @Override
            public void a() {
                refreshLayout.finishRefresh_2();
                refreshLayout.finishLoadMore_2();
            }
        });

        compositeDisposable.a(apiRequest_getReportsListWithCode);
        yb.b(reportList,apiRequest_getReportsListWithCode);
    }
}
