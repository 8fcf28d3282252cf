/*
 * Shows a paged list of companies matching a search title passed in the launching intent, each
 * load taking two requests. loadPage asks the search service for a page of companies, then
 * fetchCompanyDetails fetches full records for that page's codes and appends them to results, the
 * list of maps that ResultAdapter reads directly. A response code found in RDConstants.errorCodes
 * instead appends a notice row and switches load-more off. A refresh restarts at offset 0,
 * load-more continues from the current row count, and an empty or failed result with no rows falls
 * back to a StatusView page through showResult.
 */
package com.calderex.module.home.activity;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.utils.SpanUtils;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.utils.RDConstants;
import com.calderex.utils.network.netsubscribe.SearchSubcribe;
import com.calderex.widget.RoundImageView;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shehuan.statusview.StatusView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TagSearchResultActivity extends CommonNavActivity {

    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public StatusView statusView;

    /**
     * Raw list of row maps shared by the adapter and both request callbacks. Company rows come
     * from the detail response tagged "type" 0, and notice rows are built here with "type" 100001
     * plus the response "code".
     */
    public List results = null;
    public ResultAdapter adapter;

    public String searchTitle = "";
    /**
     * A row offset rather than a page number: 0 on refresh and results.size() on load-more, so
     * after one full page of 20 rows the next request starts at 20.
     */
    public int pageIndex = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tag_search_result;
    }

    @Override
    public void initViews() {
        // getStringExtra gives null when the extra is absent, and this value is used both as the
        // navigation title and as the search term.
        this.searchTitle = getIntent().getStringExtra("searchTitle");

        // The list must exist before setupRecyclerView and autoRefresh, because getItemCount and
        // the response callbacks read it.
        this.results = new ArrayList();
        this.recyclerView = (RecyclerView) this.findViewById(R.id.result_recycler_view);
        this.refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.result_refresh);
        this.statusView = (StatusView) this.findViewById(R.id.sv);

        setupNavigation();
        setupRecyclerView();

        // autoRefresh fires the OnRefreshListener installed in setupRecyclerView, so the first
        // load is loadPage(0) and must come after that setup.
        this.refreshLayout.autoRefresh();

    }

    public final void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.baseContext, RecyclerView.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        adapter = new ResultAdapter(this);
        this.recyclerView.setAdapter(this.adapter);
        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Offset 0 makes the detail response, or an empty or visit-limited search page,
                // clear the list, so the old rows stay visible until that response arrives.
                pageIndex = 0;
                // Load-more is switched back on here because a notice row switches it off.
                refreshLayout.setEnableLoadMore(true);
                loadPage(pageIndex);
            }
        });
        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // the next page starts after the rows already shown
                pageIndex = results.size();
                loadPage(pageIndex);
            }
        });
    }

    /**
     * Chooses between two row layouts by each row's "type" value: 100001 gives the
     * restricted-account notice, and any other value gives a company card.
     */
    public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public LayoutInflater inflater;
        public Context context;

        public ResultAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return results == null ? 0 : results.size();
        }

        @Override
        public int getItemViewType(int position) {
            Map item = (Map)results.get(position);
            // The callbacks store "type" as an Integer, so toString followed by Integer.valueOf
            // returns the same number.
            return Integer.valueOf(item.get("type").toString());
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            Map item = (Map)results.get(position);

            if (Integer.valueOf(item.get("type").toString()) == 100001) {
                // The "code" held by a notice row is the Number from the response that triggered
                // it.
                bindSpecialItem((VisitOverrunViewHolder)holder, Integer.valueOf((item.get("code").toString())));
            } else {
                CompanyViewHolder viewHolder = (CompanyViewHolder)holder;

                // The placeholder stays visible until the logo loads, and with no transform or
                // animation the image is only centred inside the round view.
                RequestOptions options = new RequestOptions()
                        .centerInside()
                        .placeholder(R.drawable.logo_default)
                        .dontAnimate()
                        .dontTransform();

                // The "logo", "name", "brief" and "roundName" entries must be present, because
                // toString on a missing entry throws NullPointerException.
                Glide.with(baseContext)
                        .load(item.get("logo").toString())
                        .apply(options)
                        .into(viewHolder.logoView);
                viewHolder.nameView.setText(item.get("name").toString());
                viewHolder.briefView.setText(item.get("brief").toString());
                viewHolder.roundView.setText(item.get("roundName").toString());

                // The establish date is read as epoch milliseconds; for example, 1577836800000
                // formats as 2020-01-01 in a UTC time zone.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // "establishDate" must be numeric when present. A missing value shows as 成立时间未知.
                String establishDateStr = item.get("establishDate") == null ? "" : TimeUtils.millis2String(Long.valueOf(String.valueOf(item.get("establishDate"))), df);
                if (StringUtils.isEmpty(establishDateStr)) {
                    establishDateStr = "成立时间未知";
                }

                // The location and the formatted date are joined by a spaced bar, so a row reads
                // like "北京  |  2020-01-01".
                viewHolder.metaView.setText(item.get("locationName") + "  |  " + establishDateStr);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen receives the company's code, name and id, and "id"
                        // must be a Number for the cast to work.
                        Intent intent = new Intent(baseContext, CompanyNativeDetailActivity.class);
                        intent.putExtra("code", item.get("code").toString());
                        intent.putExtra("name", item.get("name").toString());
                        intent.putExtra("id", ((Number)item.get("id")).intValue());
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // 100001 marks a notice row for a restricted account
            if (viewType == 100001) {
                View view = this.inflater.inflate(R.layout.visit_overrun_view_layout, parent, false);
                return new VisitOverrunViewHolder(view);
            } else {
                // Every type other than 100001 gets the company card layout, which matches the
                // else branch in onBindViewHolder.
                View view = this.inflater.inflate(R.layout.item_search_company, parent, false);
                return new CompanyViewHolder(view);
            }
        }

        /**
         * Groups the listed error codes into three messages; a code outside these groups leaves
         * titleText as it was.
         */
        public final void bindSpecialItem(VisitOverrunViewHolder viewHolder, int code) {
            if (code == -105 || code == -106 || code == -108 || code == -109) {
                // The sentence says a personal account shows only part of the data and invites
                // applying for a trial institution account; its closing link text is passed again
                // so that SpanUtils.highlight can mark it in rd_red.
                SpannableString stringBuilder = SpanUtils.highlight(
                        this.context.getResources().getColor(R.color.rd_red, null),
                        "个人账户只显示部分数据，如果想查看更多，请申请试用机构账户>>",
                        "请申请试用机构账户>>"
                );
                viewHolder.titleText.setText(stringBuilder);

                // Tapping the notice opens WebViewActivity with type apply_the_org_account, titled
                // with the same apply-for-trial wording.
                viewHolder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("type", "apply_the_org_account");
                        intent.putExtra("name", "申请试用机构账户");
                        context.startActivity(intent);
                    }
                });

            } else if (code == -110 || code == -111) {
                // Trial accounts see partial results and are told to contact staff to buy the full
                // version.
                viewHolder.titleText.setText("试用版账号只显示部分数据，如想查看更多搜索结果请联系工作人员，购买正式版");
            } else if (code == -112 || code == -113) {
                // The account is told that unusual recent access is being checked and to log in
                // later.
                viewHolder.titleText.setText("您好，系统记录到您近期的访问异常，为了您的账号安全系统将对您的账户进行排查，请您稍后登录。");
            }
        }

        public class CompanyViewHolder extends RecyclerView.ViewHolder {
            public RoundImageView logoView;
            public TextView nameView;
            public TextView metaView;
            public TextView briefView;
            public TextView roundView;

            public CompanyViewHolder(View itemView) {
                super(itemView);

                logoView = (RoundImageView) itemView.findViewById(R.id.iv_company_logo);
                nameView = (TextView) itemView.findViewById(R.id.tv_company_name);
                metaView = (TextView) itemView.findViewById(R.id.tv_company_meta);
                briefView = (TextView) itemView.findViewById(R.id.tv_company_desc);
                roundView = (TextView) itemView.findViewById(R.id.tv_company_rounds);
            }
        }
    }

    /**
     * Requests one search page at the given row offset. A non-empty page goes on to
     * fetchCompanyDetails, while an empty page, an error code or a failure is handled here.
     */
    public final void loadPage(int pageIndex) {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String msg, int code) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // With rows already on screen the error is only toasted; with none, the status
                // view shows the error's message and code.
                if (results.size() > 0) {
                    ToastUtils.showShort(msg);
                } else {
                    showResult(msg, code, refreshLayout, statusView);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                Number code = (Number)response.get("code");
                if (code.intValue() == 0) {
                    Map data=(Map)response.get("data");
                    Map _cp=(Map)data.get("company");
                    List companys = (List)_cp.get("list");
                    if (companys.size() > 0) {
                        // Nothing is cleared or appended yet, and the spinners for this load are
                        // finished by the detail request's callbacks.
                        fetchCompanyDetails(companys, pageIndex);
                    } else {
                        // An empty later page with rows already shown leaves the list as it is.
                        // Otherwise the list is cleared and the 80005 view is shown.
                        if (pageIndex > 0 && results.size() > 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            results.clear();
                            adapter.notifyDataSetChanged();
                            showResult("", 80005, refreshLayout, statusView);
                        }
                        // Only the refresh spinner is finished on this path.
                        refreshLayout.finishRefresh();
                    }
                } else if (RDConstants.errorCodes.contains(code.intValue())) {
                    // At offset 0 the notice replaces the old rows; on a later page it is appended
                    // below the rows already shown.
                    if (pageIndex == 0) {
                        results.clear();
                    }
                    Map cellItem = new HashMap();
                    cellItem.put("type", 100001);
                    cellItem.put("code", code);
                    results.add(cellItem);
                    // With load-more off, onLoadMore cannot compute an offset that counts the
                    // notice row as a company.
                    refreshLayout.setEnableLoadMore(false);
                    adapter.notifyDataSetChanged();
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();

                } else {
                    // Any other code is treated as a server error and shown with status code 80003
                    // when the list is empty.
                    String errorMsg = baseContext.getString(R.string.error_server);
                    if (results.size() > 0) {
                        ToastUtils.showShort(R.string.error_server);
                    } else {
                        showResult(errorMsg, 80003, refreshLayout, statusView);
                    }
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                }
            }
        });

        requestManager.add(apiCallback);
        // The request is sent only after its callback is added to requestManager. With 20 as the
        // second argument, a page that fills gives the next load-more an offset of 20.
        SearchSubcribe.searchPage(pageIndex, 20, "", this.searchTitle, false, apiCallback);
    }

    /**
     * Turns one page of search hits into full company rows. searchPageIndex is the offset of the
     * page that produced companyList, and 0 means the new rows replace the list.
     */
    public final void fetchCompanyDetails(List companyList, final int searchPageIndex) {
        ApiCallback apiCallback =new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String msg, int code) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (results.size() > 0) {
                    ToastUtils.showShort(msg);
                } else {
                    showResult(msg, code, refreshLayout, statusView);
                }
            }

            @Override
            public void onComplete() {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                Number code = (Number) response.get("code");
                if (code.intValue() == 0) {
                    // The detail records sit directly under "list" in this response, unlike the
                    // search response, which nests them under data.company.
                    List compaaniesList = (List)response.get("list");
                    // Clearing only after the details arrive means a failed refresh, other than a
                    // listed error code, keeps the rows that were already shown.
                    if (searchPageIndex == 0) {
                        results.clear();
                    }
                    for (int i = 0;i < compaaniesList.size(); i++) {
                        // Each record must be a HashMap, because it is tagged with "type" 0 in
                        // place before being added to the list.
                        HashMap cellItem = (HashMap)compaaniesList.get(i);
                        cellItem.put("type", 0);
                        results.add(cellItem);
                    }
                    // An empty detail list ends paging even though the search page itself had
                    // entries.
                    if (compaaniesList.size() <= 0) {
                        refreshLayout.setNoMoreData(true);
                    }
                    if (results.size() <= 0) {
                        showResult("", 80005, refreshLayout, statusView);
                    }
                } else if (RDConstants.errorCodes.contains(code.intValue())) {
                    if (searchPageIndex == 0) {
                        results.clear();
                    }
                    Map cellItem = new HashMap();
                    cellItem.put("type", 100001);
                    cellItem.put("code", code);
                    results.add(cellItem);
                    // The notice row is drawn by the notifyDataSetChanged call after this branch.
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    String errorMsg = baseContext.getString(R.string.error_server);
                    if (results.size() > 0) {
                        ToastUtils.showShort(errorMsg);
                    } else {
                        showResult(errorMsg, 80003, refreshLayout, statusView);
                    }
                }
                // Once any rows exist, the content view replaces a status page left from an
                // earlier empty or failed load.
                if (results.size() > 0) {
                    statusView.showContentView();
                }

                adapter.notifyDataSetChanged();
            }
        });
        requestManager.add(apiCallback);

        // The codes are collected in search-result order, one for each company map on the page.
        List codeList = new ArrayList();
        for (int i = 0;i < companyList.size(); i++) {
            Map company = (Map)companyList.get(i);
            codeList.add(company.get("code"));
        }
        SearchSubcribe.fetchByCodeList(codeList, apiCallback);
    }

    /**
     * Titles the navigation bar with the search term; the right button does nothing and back is
     * handled by onBackPressed.
     */
    public final void setupNavigation() {
        NavigationView navigationView = getNavigationView();
        navigationView.setTitleView(this.searchTitle);

        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onRightClick(View v) {
            }

            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
    }
}
