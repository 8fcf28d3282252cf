/*
 * Shows a paged list of active investors for one industry, filled in two requests per page.
 * fetchInvestors gets one page of investor codes and company counts, then fetchInvestorDetails
 * gets detail records for those codes and merges the two into the inherited dataList, which
 * InvestorAdapter renders. Pull-to-refresh resets page to 0 and load-more increments it before
 * each request, so page always holds the page being loaded. Either request's failure calls
 * rollbackPage to undo that increment. The refresh layout's spinners are finished only in the
 * callback that ends the chain.
 */
package com.calderex.module.industry.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import app.core.data.net.api.RegionApi;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;
import com.calderex.widget.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndustryInvestorActivity extends IndustryBaseActivity {

    /**
     * Zero-based index of the page last requested. The refresh and load-more listeners change it
     * before fetching, and rollbackPage lowers it again when a load-more fails.
     */
    public int page;
    public InvestorAdapter adapter;

    @Override
    public void initViews() {
        super.initViews();
        setupList();
        // 活跃机构
        navigationView.setTitleView("活跃机构");
        // setupList must run before this, because the refresh listener it registers is what issues
        // the first request.
        refreshLayout.autoRefresh();

        MobclickAgent.onEvent(baseContext, "industryinvestor_ID");
    }

    /**
     * First of two chained requests. A non-empty page is passed on to fetchInvestorDetails, which
     * finishes the spinners itself. An empty page or a non-zero code ends the chain here. The
     * request is registered with requestManager before it is sent.
     */
    public final void fetchInvestors(final int page) {
        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(String code, int status) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showResult(code, status, refreshLayout, statusView);
                // The captured page argument, not the field, identifies the failed page, so a
                // refresh that already reset page to 0 is not undone.
                rollbackPage(page);

            }

            @Override
            public void onSuccess(Map<String, Object> map) {
                int code = ((Number) map.get("code")).intValue();
                if (code == 0) {
                    Number total = (Number) map.get("total");
                    final List data = (List) map.get("data");
                    // The spinners stay active here; the detail callback finishes them once the
                    // merged rows are in dataList.
                    if (data.size() > 0) {
                        fetchInvestorDetails(data, total.intValue());
                    } else {
                        // An empty first page shows the empty state in statusView. An empty later
                        // page only marks the end of the data, leaving the existing rows in place.
                        if (page == 0) {
                            showResult("", 80005, refreshLayout, statusView);
                        } else {
                            refreshLayout.setNoMoreData(true);
                        }
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String msg = baseContext.getString(R.string.data_empty);
                    if (dataList.size() > 0) {
                        ToastUtils.showShort(msg);
                    } else {
                        showResult(msg, 80003, refreshLayout, statusView);
                    }
                    rollbackPage(page);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        requestManager.add(request);

        RegionApi.getInvestors(page, industryId, request);
    }

    /**
     * Undoes a load-more increment for a failed page, but only if no newer request has moved page
     * since. Example: page is 2 and page 2 fails, so page drops to 1 and the next load-more asks
     * for 2 again. If a refresh has set page to 0 first, 0 != 2 and nothing changes. Page 0 is
     * never rolled back.
     */
    private void rollbackPage(int failedPage) {
        if (failedPage > 0 && page == failedPage) {
            page--;
        }
    }

    /**
     * Second request of the chain: collects each investor's investor_code in list order, fetches
     * details for those codes, and appends one merged row per detail. total is the server's
     * overall count and decides when loading stops.
     */
    public final void fetchInvestorDetails(final List investors, final int total) {
        // Snapshot of page at call time, so rollbackPage gets the page this request belongs to
        // even if page changes before the reply.
        final int requestedPage = page;
        List codes = new ArrayList();
        for (int i = 0; i < investors.size(); i++) {
            Map investor = (Map) investors.get(i);
            codes.add(investor.get("investor_code"));
        }

        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(String code, int status) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showResult(code, status, refreshLayout, statusView);
                rollbackPage(requestedPage);
            }

            @Override
            public void onSuccess(Map<String, Object> map) {
                int code = ((Number) map.get("code")).intValue();
                if (code == 0) {
                    List data = (List) map.get("list");
                    // 第一页刷新list
                    if (page == 0) {
                        // The old rows are dropped only when the first page's details arrive, so
                        // they stay on screen while a refresh is in flight.
                        dataList.clear();
                    }
                    // 详情与机构列表按下标一一对应
                    for (int i = 0; i < data.size(); i++) {
                        Map detail = (Map) data.get(i);
                        Map investor = (Map) investors.get(i);
                        // Copies the company count and company ids from the first response onto
                        // the detail map. The adapter shows count, and the click extra carries
                        // both fields.
                        detail.put("count", investor.get("company_id_count"));
                        detail.put("companyIds", investor.get("company_ids"));
                        dataList.add(detail);
                    }
                    // Example: total is 25. After page 0 adds 20 rows, 20 < 25 and loading
                    // continues. After page 1 adds 5 more, 25 >= 25 and the footer switches to no
                    // more data.
                    if (dataList.size() >= total) {
                        refreshLayout.setNoMoreData(true);
                    }
                } else {
                    String msg = baseContext.getString(R.string.data_empty);
                    if (dataList.size() > 0) {
                        ToastUtils.showShort(msg);
                    } else {
                        showResult(msg, 80003, refreshLayout, statusView);
                    }
                    rollbackPage(requestedPage);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                adapter.notifyDataSetChanged();
            }
        });
        requestManager.add(request);

        RegionApi.getInvestorDetails(codes, request);
    }

    /**
     * Wires the RecyclerView to an adapter backed by the inherited dataList and sets up the two
     * paging listeners.
     */
    public final void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new InvestorAdapter(baseContext,  dataList);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Each refresh starts again at page 0.
                page = 0;
                fetchInvestors(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is incremented before the request. rollbackPage reverts it if the
                // request fails.
                page++;
                fetchInvestors(page);
            }
        });

    }


    /**
     * Holds the same list object as dataList rather than a copy, so notifyDataSetChanged after any
     * append or clear shows the current rows.
     */
    public class InvestorAdapter extends RecyclerView.Adapter {
        public Context context;
        public List items;
        public LayoutInflater inflater;

        public InvestorAdapter(Context c, List l) {
            context = c;
            items = l;
            inflater= LayoutInflater.from(c);
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            InvestorViewHolder investorViewHolder = (InvestorViewHolder) viewHolder;
            final Map item = (Map)items.get(i);

            RequestOptions options = new RequestOptions()
                .centerInside()
                .placeholder(R.drawable.circle_order)
                .dontAnimate()
                .dontTransform();
            // The logo is loaded by Glide with a placeholder and no transformation or animation. A
            // missing logo key would throw at toString.
            Glide.with(context)
                .load(item.get("logo").toString())
                .apply(options)
                .into(investorViewHolder.logoView);

            investorViewHolder.nameView.setText(item.get("name").toString());

            // count is the field merged in by fetchInvestorDetails, not a field from the detail
            // response itself.
            investorViewHolder.countView.setText("投资公司数：" + item.get("count"));

            investorViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ActiveInvestorActivity.class);
                    // The whole merged map is passed on. The cast throws ClassCastException unless
                    // the map implementation from the response is Serializable.
                    intent.putExtra("map", (Serializable) item);
                    startActivity(intent);
                }
            });

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = inflater.inflate(R.layout.rv_item_active_investor, viewGroup, false);
            return new InvestorViewHolder(view);
        }


        /**
         * Caches the three child views of rv_item_active_investor so binding does not look them up
         * again.
         */
        public class InvestorViewHolder extends RecyclerView.ViewHolder {
            public RoundImageView logoView;
            public TextView nameView;
            public TextView countView;

            public InvestorViewHolder(View v) {
                super(v);
                logoView = (RoundImageView) v.findViewById(R.id.cvg_portrait);
                nameView = (TextView) v.findViewById(R.id.tv_investor_name);
                countView = (TextView) v.findViewById(R.id.tv_count);
            }
        }
    }


}
