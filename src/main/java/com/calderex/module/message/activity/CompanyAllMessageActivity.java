/*
 * Shows the full message feed of one company, whose id and name arrive as intent extras, in a
 * pull-to-refresh list. initViews reads the extras, creates the list, binds the views and then
 * starts an automatic refresh. The refresh and load-more listeners both call loadMessages with an
 * item offset. Its callback merges the returned page into the shared messages list that the
 * adapter displays. A refresh passes offset 0 and replaces the list, while load-more passes the
 * current count and appends.
 */
package com.calderex.module.message.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.data.net.api.MessageApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.adapters.Adapter.CompanyMessageAdapter;
import com.calderex.base.CommonNavActivity;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shehuan.statusview.StatusView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompanyAllMessageActivity extends CommonNavActivity {
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public StatusView statusView;
    public NavigationView navigationView;
    /**
     * pageIndex is an item offset rather than a page number: it is 0 for a refresh and the current
     * message count for load-more, so after 20 rows the next request starts at 20.
     */
    public int companyId, pageIndex = 0;
    public String companyName;
    public CompanyMessageAdapter adapter;
    /**
     * Raw list of message maps; the adapter is built with this same instance in initList, so later
     * code only clears and appends to it and never replaces it.
     */
    public List messages;

    @Override public int getLayoutId() {
        return R.layout.activity_company_list_more;
    }

    @Override public void initViews() {
        Intent intent = getIntent();
        companyId = intent.getIntExtra("id", 0);
        companyName = intent.getStringExtra("name");
        // initNavigation must run before initList because it creates the messages list the adapter
        // is built with, and bindViews must run before initList, which installs listeners on
        // refreshLayout.
        initNavigation();
        bindViews();
        initList();
        // autoRefresh fires the refresh listener, so the first page is requested through the same
        // path as a pull-down, with offset 0.
        refreshLayout.autoRefresh();
        MobclickAgent.onEvent(baseContext, "lookCompanyAllDynamicTotal_ID");
    }

    /**
     * Requests one page at the given offset and applies it in the callback; the callback's
     * pageIndex is this parameter, not the field, so the list is cleared only when this particular
     * request was for offset 0.
     */
    public final void loadMessages(int pageIndex) {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override public void onSuccess(Map<String, Object> map) {
                int code = ((Number) map.get("code")).intValue();
                if (code == 0) {
                    Map dataMap = (Map) map.get("person_CompanyTrackMessageVO");
                    if (pageIndex == 0) {
                        messages.clear();
                    }
                    List newsList = (List) dataMap.get("msgVOList");
                    // An empty page ends the feed if items are already shown, which stops further
                    // load-more; with nothing shown at all, the empty state goes to statusView
                    // instead.
                    if (newsList.size() <= 0) {
                        if (messages.size() > 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            showResult("", 80005, refreshLayout, statusView);
                        }
                    } else {
                        new ArrayList() {{
                            add(10);
                            add(20);
                            add(30);
                            add(40);
                            add(50);
                            add(60);
                            add(70);
                        }};
                        for (int i = 0; i < newsList.size(); i++) {
                            Map news = (Map) newsList.get(i);
                            messages.add(news);
                        }
                    }
                } else {
                    // A non-zero code keeps the current items: a toast is shown if the list has
                    // content, otherwise the error state goes to statusView.
                    String errorText = baseContext.getString(R.string.network_request_error);
                    if (messages.size() > 0) {
                        ToastUtils.showShort(errorText);
                    } else {
                        showResult(errorText, 80003, refreshLayout, statusView);
                    }
                }
                // Runs after every success branch, so the list is redrawn and both spinners stop
                // whatever the response held.
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override public void onError(String errorMsg, int errorCode) {
                // Transport errors follow the same rule as a non-zero code, but with the message
                // and code the callback supplies.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (messages.size() > 0) {
                    ToastUtils.showShort(errorMsg);
                } else {
                    showResult(errorMsg, errorCode, refreshLayout, statusView);
                }
            }

            @Override public void onComplete() {

            }
        });
        requestManager.add(callback);
        MessageApi.getCompanyMessages(companyId, pageIndex, callback);
    }

    public final void initList() {
        LinearLayoutManager manager = new LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new CompanyMessageAdapter(baseContext, messages, 1);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(RefreshLayout refreshLayout) {
                pageIndex = 0;
                // Clearing the no-more-data flag lets load-more work again after an earlier empty
                // page had switched it off.
                refreshLayout.setNoMoreData(false);
                loadMessages(pageIndex);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override public void onLoadMore(RefreshLayout refreshLayout) {
                // The next page starts after the messages already loaded
                pageIndex = messages.size();
                loadMessages(pageIndex);
            }
        });
    }

    public final void initNavigation() {
        messages = new ArrayList();
        navigationView = getNavigationView();
        navigationView.setTitleView(companyName);
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override public void onBackClick() {
                CompanyAllMessageActivity.this.onBackPressed();
            }

            @Override public void onRightClick(View v) {

            }
        });
    }

    public final void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
        statusView = (StatusView) findViewById(R.id.status_view);
    }


}
