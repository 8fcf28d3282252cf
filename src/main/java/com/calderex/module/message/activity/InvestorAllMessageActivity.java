/*
 * Displays one investor's message feed in a pull-to-refresh list. initViews reads the investor id
 * and name from the launching intent, then calls setupNavigation, bindViews and setupList in that
 * order. That order matters: setupNavigation creates messageList, and setupList hands that list to
 * the adapter and wires listeners onto the refreshLayout that bindViews found. Refresh and
 * load-more both go through requestMessages, which asks MessageApi for one offset. On success it
 * adds only rows whose relateType is 10, 70 or 80 to the shared messageList that the adapter
 * renders.
 */
package com.calderex.module.message.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import app.core.data.net.api.MessageApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.adapters.Adapter.InvestorMessageAdapter;
import com.calderex.base.CommonNavActivity;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shehuan.statusview.StatusView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows every message of one investor. The investor's id and name come from the launching intent,
 * and the message list is paged 20 rows at a time by server offset.
 */
public class InvestorAllMessageActivity extends CommonNavActivity {
    /**
     * Passed to the adapter in setupList; requestMessages clears or appends to it and then calls
     * notifyDataSetChanged so the adapter redraws.
     */
    public List messageList;
    public InvestorMessageAdapter adapter;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public StatusView statusView;
    public NavigationView navigationView;
    /**
     * Server offset of the last page that loaded successfully: 0 after a refresh, then 20, 40 and
     * so on. It is written only in onSuccess with code 0, so a failed load-more leaves it
     * unchanged and the next pull asks for the same offset again.
     */
    public int page = 0;
    public int investorId;
    public String investorName;

    @Override
    public int getLayoutId() {
        return R.layout.activity_company_investors;
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        // Falls back to 0 when the intent has no "id" extra; the value is sent to the server as it
        // is.
        investorId = intent.getIntExtra("id", 0);
        investorName = intent.getStringExtra("name");
        // Must run before setupList, because it creates messageList and setupList needs that list
        // non-null when it builds the adapter.
        setupNavigation();
        bindViews();
        setupList();
        // 请求投资人的所有动态
        refreshLayout.autoRefresh();
        //友盟
        MobclickAgent.onEvent(baseContext, "lookInvestorAllDynamicTotal_ID");
    }

    /**
     * Fetches one page at the given offset. With code 0, offset 0 replaces the list and any other
     * offset appends to it. A non-zero code or a network error shows a toast when rows are already
     * on screen, otherwise a status page. The success path finishes both the refresh and load-more
     * spinners, and so does onError.
     */
    public final void requestMessages(int page) {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> responseMap) {
                if (((Number) responseMap.get("code")).intValue() == 0) {
                    // The offset is recorded before filtering, so a page whose rows are all
                    // filtered out still moves the next load-more forward.
                    InvestorAllMessageActivity.this.page = page;
                    if (page == 0) {
                        messageList.clear();
                    }
                    Map messages = (Map) responseMap.get("person_InvestorTrackMessageVO");
                    List<Map<String, Map>> msgs = (List<Map<String, Map>>) messages.get("msgVOList");
                    if (msgs.size() > 0) {
                        // 只显示 relateType 为 10、70、80 的动态
                        List allowedType = new ArrayList() {
                            {
                                add(10);
                                add(70);
                                add(80);
                            }
                        };
                        // Keeps server order. Example: 20 rows with 5 of type 10, 3 of type 70 and
                        // 12 of other types add 8 rows to the list.
                        for (int i = 0; i < msgs.size(); i++) {
                            Map msg = msgs.get(i);
                            Number type = (Number) msg.get("relateType");
                            if (allowedType.contains(type.intValue())) {
                                messageList.add(msg);
                            }
                        }
                    } else {
                        // An empty page with rows already shown means the end was reached and
                        // load-more is switched off. With no rows at all, the empty status with
                        // code 80005 is shown instead.
                        if (messageList.size() > 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            showResult("", 80005, refreshLayout, statusView);
                        }
                    }
                } else {
                    String text = baseContext.getString(R.string.request_failure);
                    if (messageList.size() > 0) {
                        ToastUtils.showShort(text);
                    } else {
                        showResult(text, 80003, refreshLayout, statusView);
                    }
                }
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (messageList.size() > 0) {
                    ToastUtils.showShort(errorMsg);
                } else {
                    showResult(errorMsg, errorCode, refreshLayout, statusView);
                }
            }

            @Override
            public void onComplete() {

            }
        });
        requestManager.add(callback);
        MessageApi.getInvestorAllMessages(investorId, page, callback);
    }

    public final void setupList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new InvestorMessageAdapter(baseContext, messageList, 1);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resets the offset and re-enables load-more, which an earlier empty page may have
                // switched off.
                page = 0;
                refreshLayout.setNoMoreData(false);
                requestMessages(page);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The next offset moves by limit (20), however many rows the type filter kept.
                requestMessages(page + 20);
            }
        });
    }

    public final void setupNavigation() {
        // Created here rather than in setupList because the adapter built there needs this list to
        // exist.
        messageList = new ArrayList();
        navigationView = getNavigationView();
        navigationView.setTitleView(investorName);
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onRightClick(View v) {

            }

            @Override
            public void onBackClick() {
                InvestorAllMessageActivity.this.onBackPressed();
            }
        });
    }

    public final void bindViews() {
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        statusView = findViewById(R.id.status_view);
    }

}
