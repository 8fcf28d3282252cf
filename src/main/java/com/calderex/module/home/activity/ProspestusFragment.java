/*
 * Lists prospectuses in two steps: a request for a page of prospectus IDs, then a request for the
 * report details of those IDs. The index argument chooses between the two ID sources. Refresh
 * restarts from offset 0 and load-more continues from the current row count; both enter through
 * getReportIds, which hands any non-empty ID list to getReportDataList. Data rows and single
 * message rows for codes in RDConstants.errorCodes share dataArr and are told apart by their type
 * and cell_type values, 2 or 100001. YanBaoAdapter renders them and holds the same list object.
 */
package com.calderex.module.home.activity;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calderex.R;
import com.calderex.adapters.Adapter.YanBaoAdapter;
import com.calderex.base.BaseFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.calderex.utils.RDConstants;
import app.core.data.net.api.ReportApi;
import app.core.data.net.client.MapDeserializer;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProspestusFragment extends BaseFragment {
    /**
     * Set from the arguments written by newInstance; it stays 0 when the fragment has no
     * arguments.
     */
    private int index = 0;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private YanBaoAdapter yanBaoAdapter;
    private ArrayList<Map> dataArr;
    /**
     * Used as a row offset, not a page number: load-more sets it to the number of rows already
     * held.
     */
    private int page = 0;   //初始页

    /**
     * Index 0 fetches IDs through ReportApi.fetchAShareProspectusIds; any other value uses
     * ReportApi.fetchHkProspectusIds.
     */
    public static ProspestusFragment newInstance(int index) {
        ProspestusFragment fragment = new ProspestusFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null){
            index = bundle.getInt("index");
        }
        // The list is created before handleData because the adapter is built around this exact
        // object.
        dataArr = new ArrayList<>();
        initUI();
        handleData();
        // Fires the refresh listener, which requests IDs from offset 0.
        refreshLayout.autoRefresh();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recyclerview_layout;
    }

    private void initUI() {
        recyclerView = mView.findViewById(R.id.recycler_view);
        refreshLayout = mView.findViewById(R.id.refresh_layout);
    }

    private void handleData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        yanBaoAdapter = new YanBaoAdapter(context, dataArr, 1);
        recyclerView.setAdapter(yanBaoAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 0;
                // Load-more is re-enabled here because an error-code row switches it off, and only
                // a refresh turns it back on.
                refreshLayout.setEnableLoadMore(true);
                refreshLayout.setNoMoreData(false);
                getReportIds(page);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // With 20 rows held, the next ID request asks from offset 20. A message row in the
                // list is counted too.
                page = dataArr.size();
                getReportIds(page);
            }
        });

    }

    //获取招股说明书ID
    private void getReportIds(final int page) {
        ApiCallback apiRequest = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                // The code is read through toString and parsed, so a numeric 0 and the string "0"
                // both count as success.
                Number code = Integer.valueOf(data.get("code").toString());
                if (code.intValue() == 0) {
                    // ObjectUtils.isEmpty treats a missing or empty data value as nothing
                    // returned.
                    if (!ObjectUtils.isEmpty(data.get("data"))) {
                        Number total = (Number) data.get("total");
                        List idList = (List) data.get("data");
                        if (idList.size() > 0) {
                            //获取招股说明书ID数组成功，继续获取数据
                            getReportDataList(page, total.intValue(), idList);
                            return;
                        } else {
                            // At offset 0 an empty ID list passes code 80005 to the status view;
                            // at later offsets it only marks the end.
                            if (page == 0) {
                                handleTheFaultStatus("", 80005, refreshLayout);
                            } else {
                                refreshLayout.setNoMoreData(true);
                            }
                            refreshLayout.finishLoadMore();
                            refreshLayout.finishRefresh();
                        }
                    } else {
                        // At a later offset with rows already loaded, paging ends. Otherwise the
                        // list is emptied and the status view gets code 80005.
                        if (page > 0 && dataArr.size() > 0) {
                            //已加载数据，添加暂无更多数据
                            refreshLayout.setNoMoreData(true);
                        } else {
                            dataArr.clear();
                            yanBaoAdapter.notifyDataSetChanged();
                            handleTheFaultStatus("", 80005, refreshLayout);
                        }
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                } else {
                    // Codes listed in RDConstants.errorCodes add a single message row carrying the
                    // code and switch load-more off, instead of showing an error.
                    if (RDConstants.errorCodes.contains(code.intValue())) {
                        // A refresh replaces the list with the message row, while a load-more
                        // appends it below the loaded rows.
                        if (page == 0) dataArr.clear();
                        Map userMsgMap = new HashMap();
                        userMsgMap.put("type", 100001);
                        userMsgMap.put("cell_type", 100001);
                        userMsgMap.put("code", code);
                        dataArr.add(userMsgMap);
                        yanBaoAdapter.notifyDataSetChanged();
                        //加载完成，不再加载更多
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        // Other codes are toasted when rows are on screen, and otherwise passed to
                        // the status view with code 80003.
                        String errorMessage = context.getString(R.string.error_service);
                        if (dataArr.size() > 0) {
                            ToastUtils.showShort(errorMessage);
                        } else {
                            handleTheFaultStatus(errorMessage, 80003, refreshLayout);
                        }
                    }
                }
                // This runs on every path except after getReportDataList was started; that request
                // stops the indicator once the details arrive.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(String msg, int code) {
                // No row changes on failure, so the list is not re-notified. Nothing needs rolling
                // back either, because load-more recomputes page from dataArr each time.
                refreshLayout.finishLoadMore();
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
        compositeDisposable.add(apiRequest);
        // index picks the ID source; both sources share the same callback and offset.
        if (index == 0) {
            ReportApi.fetchAShareProspectusIds(page, apiRequest);
        } else {
            ReportApi.fetchHkProspectusIds(page, apiRequest);
        }
    }

    //获取招股说明书列表
    private void getReportDataList(final int page, final int total, List ids) {
        // page only decides whether rows are cleared. total comes from the ID reply and is used to
        // end paging, and ids are the IDs whose details are fetched.
        ApiCallback apiRequest = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                Type mapType = new TypeToken<Map<String, Object>>() {
                }.getType();
                // A new lenient parser using MapDeserializer is built for each reply. It turns
                // every list item, taken through its toString form, into a Map.
                Gson parser = new GsonBuilder().registerTypeAdapter(mapType, new MapDeserializer()).setLenient().disableHtmlEscaping().create();
                Number code = (Number) map.get("code");
                if (code.intValue() == 0) {
                    // Rows are cleared only once the details, or a listed error code, for offset 0
                    // arrive, so a refresh keeps the old rows visible until then.
                    if (page == 0) dataArr.clear();
                    List itemArr = (List) map.get("list");
                    for (int i = 0; i < itemArr.size(); i++) {
                        Map dataItem = (Map) parser.fromJson(itemArr.get(i).toString(), mapType);
                        // Marks each parsed item as a data row, as opposed to the 100001 message
                        // rows.
                        dataItem.put("type", 2);
                        dataItem.put("cell_type", 2);
                        dataArr.add(dataItem);
                    }
                    // With total 45, pages of 20, 20 and 5 bring the list to 45 rows and
                    // no-more-data is set.
                    if (dataArr.size() >= total) {
                        //已加载全部数据，不再加载
                        refreshLayout.setNoMoreData(true);
                    }
                    // A success that leaves the list empty passes code 80005 to the status view.
                    if (dataArr.size() <= 0) {
                        handleTheFaultStatus("", 80005, refreshLayout);
                    }
                } else {
                    // Handled as in getReportIds, except that the adapter is notified once below
                    // for every branch.
                    if (RDConstants.errorCodes.contains(code.intValue())) {
                        if (page == 0) dataArr.clear();
                        Map userMsgMap = new HashMap();
                        userMsgMap.put("type", 100001);
                        userMsgMap.put("cell_type", 100001);
                        userMsgMap.put("code", code);
                        dataArr.add(userMsgMap);
                        //加载完成，不再加载更多
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        String errorMessage = context.getString(R.string.error_service);
                        if (dataArr.size() > 0) {
                            ToastUtils.showShort(errorMessage);
                        } else {
                            handleTheFaultStatus(errorMessage, 80003, refreshLayout);
                        }
                    }
                }
                // Content is shown whenever rows exist, message rows included.
                if (dataArr.size() > 0) {
                    statusView.showContentView();
                }
                yanBaoAdapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(String msg, int code) {
                // Stops both indicators, which getReportIds left running when it handed over to
                // this request.
                refreshLayout.finishLoadMore();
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
        compositeDisposable.add(apiRequest);
        // The callback is tracked by compositeDisposable like the ID request, so both steps can be
        // cancelled together.
        ReportApi.fetchReportsByIds(ids, apiRequest);
    }

}
