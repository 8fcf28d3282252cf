/*
 * Shows one tab of a paged report list. The tab index arrives through the fragment arguments. Each
 * pull-to-refresh or load-more gesture calls getNewsRequest with an offset, and its callback
 * merges the returned rows into dataArr, which the adapter renders directly. The start field holds
 * the offset of the last page that loaded, so the next load-more asks for start plus 20. Failures
 * show a short toast when rows are already on screen, or a fault view through handleTheFaultStatus
 * when the list is empty.
 */
package com.calderex.module.home.activity;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calderex.R;
import com.calderex.adapters.Adapter.YanBaoAdapter;
import com.calderex.base.BaseFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import app.core.data.net.callback.ResponseCallback;
import com.calderex.utils.RDConstants;
import app.core.data.net.callback.ApiCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import app.core.data.net.client.MapDeserializer;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import app.core.data.net.api.ReportApi;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YanBaoTypeFragment extends BaseFragment {
    private SmartRefreshLayout refreshLayout;
    /**
     * Tab index given to the adapter and to every request; stays 0 when no arguments are set.
     */
    private int index = 0;
    /**
     * Advanced only in onSuccess, so a failed load-more leaves it unchanged and the next attempt
     * asks for the same page.
     */
    private int start = 0;
    private RecyclerView recyclerView;
    private YanBaoAdapter yanBaoAdapter;
    /**
     * Shared by reference with yanBaoAdapter, so each change here is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<Map> dataArr;

    /**
     * Stores the tab index in the arguments bundle, which initData reads back under the same key.
     */
    public static YanBaoTypeFragment newInstance(int index) {
        YanBaoTypeFragment f = new YanBaoTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recyclerview_layout;
    }

    /**
     * Order matters: index is read before handleData builds the adapter with it, and the views are
     * found before handleData uses them. autoRefresh comes last, so the refresh listener is
     * already set when it fires the first request at offset 0.
     */
    @Override
    public void initData() {
        Bundle args = getArguments();
        if (args != null) {
            index = args.getInt("index");
        }
        dataArr = new ArrayList<>();
        initUI();
        handleData();
        refreshLayout.autoRefresh();
    }

    private void initUI() {
        recyclerView = mView.findViewById(R.id.recycler_view);
        refreshLayout = mView.findViewById(R.id.refresh_layout);
    }

    private void handleData() {
        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        yanBaoAdapter = new YanBaoAdapter(context, dataArr, index);
        recyclerView.setAdapter(yanBaoAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts at offset 0 and clears the no-more-data state that an earlier
                // empty page may have set.
                start = 0;
                refreshLayout.setNoMoreData(false);
                getNewsRequest(start);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Example: after the pages at 0 and 20 have loaded, start is 20 and this asks for
                // 40.
                getNewsRequest(start + 20);
            }
        });
    }

    private void getNewsRequest(final int offset) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                Type mapType = new TypeToken<Map<String, Object>>() {
                }.getType();
                Gson jsonParser = new GsonBuilder().registerTypeAdapter(mapType, new MapDeserializer()).create();
                int code = Integer.valueOf(result.get("code").toString());
                if (code == 0) {
                    List<Object> list = (List) result.get("list");
                    // Offset 0 means a refresh, so old rows are replaced and load-more is
                    // re-enabled, since an error row may have turned it off.
                    if (offset == 0) {
                        dataArr.clear();
                        refreshLayout.setEnableLoadMore(true);
                    }
                    start = offset;
                    for (int i = 0; i < list.size(); i++) {
                        // Each element is parsed from its string form into a map with
                        // MapDeserializer, then tagged with cell_type 1 for the adapter.
                        Map item = (Map) jsonParser.fromJson(list.get(i).toString(), mapType);
                        item.put("cell_type", 1);
                        dataArr.add(item);
                    }
                    // An empty page means an empty list when nothing is held, and the end of the
                    // data otherwise.
                    if (list.size() <= 0) {
                        if (dataArr.size() <= 0) {
                            handleTheFaultStatus("", 80005, refreshLayout);
                        } else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    yanBaoAdapter.notifyDataSetChanged();
                } else {
                    if (!RDConstants.errorCodes.contains(code)) {
                        String errorMsg = context.getString(R.string.error_service);
                        if (dataArr.size() > 0) {
                            ToastUtils.showShort(errorMsg);
                        } else {
                            handleTheFaultStatus(errorMsg, 80003, refreshLayout);
                        }
                    } else {
                        // For codes in RDConstants.errorCodes, a placeholder row with cell_type
                        // and type 100001 and the code is added. It replaces the rows on a refresh
                        // or follows them on a load-more, and further loading is turned off.
                        Map errorMap = new HashMap();
                        errorMap.put("cell_type", 100001);
                        errorMap.put("type", 100001);
                        errorMap.put("code", code);
                        if (offset == 0) {
                            dataArr.clear();
                        }
                        dataArr.add(errorMap);
                        yanBaoAdapter.notifyDataSetChanged();
                        refreshLayout.setEnableLoadMore(false);
                    }
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                }
            }

            @Override
            public void onError(String msg, int code) {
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
        };
        // The wrapper is tracked in compositeDisposable before ReportApi is given the offset and
        // the tab index.
        ApiCallback apiRequest = new ApiCallback(callback);
        compositeDisposable.add(apiRequest);
        ReportApi.request(offset, index, apiRequest);
    }

}
