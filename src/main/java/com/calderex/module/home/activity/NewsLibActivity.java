/*
 * Shows the latest news as a pull-to-refresh list with paging. Refreshing asks for offset 0 and
 * replaces the rows. Loading more asks for the current row count as the offset and appends.
 * newsList is shared with NewsItemAdapter, so each response edits the list in place and then
 * notifies the adapter. The status view switches between content and error layouts depending on
 * whether any rows exist.
 */
package com.calderex.module.home.activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.data.net.api.ReportApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.adapters.Adapter.NewsItemAdapter;
import com.calderex.base.CommonNavActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.shehuan.statusview.StatusView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * News library (新闻库): the latest news, 20 a page, in NewsItemAdapter's rows (a row opens the news).
 */
public class NewsLibActivity extends CommonNavActivity {
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public StatusView statusView;
    /**
     * The same list object is handed to the adapter, so it must be edited in place, never
     * reassigned.
     */
    public ArrayList<Map> newsList = new ArrayList<>();
    public NewsItemAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recyclerview_layout;
    }

    @Override
    public void initViews() {
        setNavigationTitle("新闻库");

        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        statusView = findViewById(R.id.status_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false));
        adapter = new NewsItemAdapter(baseContext, newsList);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clears the no-more-data flag that an earlier empty page set, so load-more works
                // again after a refresh.
                refreshLayout.setNoMoreData(false);
                loadNews(0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The offset is the number of rows already loaded; after two full pages of 20, the
                // next request asks from offset 40.
                loadNews(newsList.size());
            }
        });
        // Starts the first load by triggering the refresh listener, which calls loadNews(0).
        refreshLayout.autoRefresh();
    }

    public final void loadNews(final int start) {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> res) {
                int code = ((Number) res.get("code")).intValue();
                if (code == 0) {
                    List list = (List) res.get("list");
                    // Rows are cleared only when the response arrives, so the old rows stay
                    // visible while a refresh is in flight.
                    if (start == 0) {
                        newsList.clear();
                    }
                    for (int i = 0; i < list.size(); i++) {
                        newsList.add((Map) list.get(i));
                    }
                    // A successful response that leaves no rows at all shows the error layout for
                    // code 80005.
                    if (newsList.size() <= 0) {
                        showResult("", 80005, refreshLayout, statusView);
                    } else {
                        statusView.showContentView();
                        // An empty page after earlier rows means the end has been reached, so
                        // load-more is turned off.
                        if (list.size() <= 0) {
                            refreshLayout.setNoMoreData(true);
                        }
                    }
                } else {
                    String msg = baseContext.getString(R.string.error_service);
                    // When rows are already on screen, a failure only shows a toast and keeps
                    // them; with no rows, the error layout replaces the list.
                    if (newsList.size() > 0) {
                        ToastUtils.showShort(msg);
                    } else {
                        showResult(msg, 80003, refreshLayout, statusView);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg, int code) {
                if (newsList.size() > 0) {
                    ToastUtils.showShort(msg);
                } else {
                    showResult(msg, code, refreshLayout, statusView);
                }
            }

            @Override
            public void onComplete() {
                // Runs after both success and error, so both indicators stop whichever action
                // started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
        requestManager.add(apiCallback);
        ReportApi.getLatestNews(start, apiCallback);
    }
}
