/*
 * Shows a paged list of recently funded companies for one industry, filled by a two-stage fetch. A
 * refresh or load-more sets the offset in pageIndex and calls requestCompanyCodes, which gets one
 * page of company codes plus a total. It passes them to requestCompanyDetails, which fetches the
 * full records and appends them to the inherited dataList. CompanyAdapter renders dataList, and
 * each row opens the company detail screen. Every callback path ends the refresh and load-more
 * animations and updates the adapter, except the stage-one path that hands off to the detail
 * request.
 */
package com.calderex.module.industry.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calderex.utils.network.netsubscribe.SearchSubcribe;
import app.core.data.net.api.RegionApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.utils.RDConstants;
import com.calderex.widget.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class IndustryCompanyActivity extends IndustryBaseActivity {

    public CompanyAdapter adapter;
    /**
     * An offset rather than a page number: 0 on refresh and the current row count on load more.
     * requestCompanyDetails reads it to decide between replacing and appending rows.
     */
    public int pageIndex;

    @Override
    public void initViews() {
        super.initViews();
        setupRecyclerView();
        navigationView.setTitleView("最近获投公司");

        // The first page loads through the refresh listener set in setupRecyclerView, so that
        // setup must run before this call.
        refreshLayout.autoRefresh();

        //---- user event ----
        MobclickAgent.onEvent(baseContext, "industrycompany_ID");
    }

    /**
     * Stage one. The parameter shadows the field of the same name, and the empty-page branch below
     * reads the parameter. When codes arrive, this method leaves the spinners to
     * requestCompanyDetails; otherwise it stops them itself.
     */
    public final void requestCompanyCodes(int pageIndex) {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                int code = ((Number)map.get("code")).intValue();
                if (code == 0) {
                    // The server's count of all matching companies, not just this page. It is
                    // passed on so stage two can tell when loading should stop.
                    Number total = (Number) map.get("total");
                    List list = (List) map.get("data");

                    if (list.size() > 0) {
                        List listCode = new ArrayList();
                        for (int i = 0; i < list.size(); i++) {
                            Map<String, Object> data = (Map<String, Object>) list.get(i);
                            listCode.add(data.get("company_code"));
                        }

                        // Example: with a total of 25 and a first page of 10 codes, those 10 codes
                        // are sent with total 25.
                        requestCompanyDetails(listCode, total.intValue());
                    }
                    else{
                        // An empty page at offset 0 means the industry has no companies, so status
                        // 80005 is shown; at a later offset it only turns off load-more.
                        if (pageIndex == 0) {
                            showResult("", 80005, refreshLayout, statusView);
                        } else {
                            refreshLayout.setNoMoreData(true);
                        }

                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    String hint = baseContext.getString(R.string.hint_msg_01);
                    // When rows are already visible, a toast keeps them on screen; only an empty
                    // list is replaced by the 80003 status view.
                    if (dataList.size() > 0) {
                        ToastUtils.showShort(hint);
                    } else {
                        showResult(hint,80003,refreshLayout,statusView);
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String msg, int type) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showResult(msg,type,refreshLayout,statusView);
            }

            @Override
            public void onComplete() {}
        });
        requestManager.add(apiCallback);
        RegionApi.getRecentCompanyCodes(pageIndex, industryId, apiCallback);
    }

    /**
     * Stage two. The parameter list is hidden by the response list declared inside onSuccess. The
     * clear-or-append choice uses the pageIndex field, not a parameter.
     */
    public final void requestCompanyDetails(List list, int total) {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                int code = ((Number)map.get("code")).intValue();
                if (code == 0) {
                    List list = (List) map.get("list");
                    if (pageIndex == 0) {
                        // Clearing happens only once the response arrives, so the old rows stay
                        // visible while a refresh is in progress.
                        dataList.clear();
                    }

                    for (int i = 0; i < list.size(); i++) {
                        Map<String, Object> data = (Map<String, Object>) list.get(i);
                        dataList.add(data);
                    }

                    // Example: with a total of 25, pages of 10, 10 and 5 bring dataList to 25, and
                    // load-more is turned off.
                    if(dataList.size() >= total){
                        refreshLayout.setNoMoreData(true);
                    }
                }
                else{
                    String hint = baseContext.getString(R.string.hint_msg_01);
                    if (dataList.size() > 0) {
                        ToastUtils.showShort(hint);
                    }
                    else {
                        showResult(hint,80003,refreshLayout,statusView);
                    }
                }

                // Runs after both the success and the server-error branch, so the spinners always
                // stop.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg, int type) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showResult(msg,type,refreshLayout,statusView);
            }

            @Override
            public void onComplete() {}
        });
        requestManager.add(apiCallback);
        SearchSubcribe.fetchByCodeList( list, apiCallback);
    }

    public final void setupRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter gets the same list object that the callbacks fill, so notifyDataSetChanged
        // is enough to show new rows.
        adapter = new CompanyAdapter(baseContext , dataList);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageIndex = 0;
                requestCompanyCodes( pageIndex);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The next request starts after the rows already loaded; for example, 20 rows
                // gives offset 20.
                pageIndex = dataList.size();
                requestCompanyCodes( pageIndex);
            }
        });
    }

    /**
     * Binds each company record to a row. getItemCount counts items, while onBindViewHolder reads
     * the outer dataList; both are the list passed in setupRecyclerView.
     */
    public class CompanyAdapter extends RecyclerView.Adapter {

        public Context context;
        public List items;
        public LayoutInflater inflater;

        public CompanyAdapter(Context context , List items){
            super();
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = inflater.inflate(R.layout.item_segment_industry_company, parent, false);
            RecyclerView.ViewHolder viewHolder = new CompanyViewHolder(layoutView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CompanyViewHolder companyHolder = (CompanyViewHolder) holder;

            // Fields are read with toString(), so every record needs non-null logo, name, tagName,
            // roundName and brief values, and code for openDetail.
            final Map<String, Object> item = (Map<String, Object>) dataList.get(position);

            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.icon_default_cover)
                    .centerInside().dontAnimate()
                    .dontTransform();

            Glide.with(context)
                    .load(item.get("logo").toString())
                    .apply(options)
                    .into(companyHolder.logoImage);
            companyHolder.logoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            String name = item.get("name").toString();
            // A name containing any CJK ideograph is cut to 8 characters, and any other name to
            // 14. A 16-letter Latin name becomes its first 14 letters plus "...", while a
            // 12-letter Latin name stays whole.
            if(name.length() > 8){
                if (containsChinese(name)) {
                    name = name.substring(0,8)+"...";
                }
                else if(name.length() > 14){
                    name = name.substring(0,14)+"...";
                }
            }
            companyHolder.nameText.setText(name);

            companyHolder.logoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDetail(item);
                }
            });
            companyHolder.nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDetail(item);
                }
            });

            String tag = item.get("tagName").toString();
            if (StringUtils.isEmpty(tag)) {
                // INVISIBLE rather than GONE keeps the tag's space, so the row layout does not
                // shift.
                companyHolder.tagText.setVisibility(View.INVISIBLE);
            }
            else {
                companyHolder.tagText.setVisibility(View.VISIBLE);
                companyHolder.tagText.setText(tag);
            }

            String round = item.get("roundName").toString();
            companyHolder.roundText.setText(round);

            String brief = item.get("brief").toString();
            companyHolder.briefText.setText(brief);

            // These defaults apply to rows without funding data. They are written unconditionally
            // below, so a recycled holder never shows a previous company's values.
            String date = "";
            String money = "未披露";
            String investor = "";
            if (!ObjectUtils.isEmpty(item.get("funding"))) {
                Map<String,Object> funding = (Map<String,Object>) item.get("funding");

                if(!ObjectUtils.isEmpty(funding.get("fundingDate"))){
                    // fundingDate must be a boxed Long holding epoch milliseconds; another numeric
                    // type would fail this cast.
                    long fundingDate = ((Long) funding .get("fundingDate")).longValue();
                    date = TimeUtils.date2String(new Date(fundingDate));
                    companyHolder.dateText.setText(date);
                }

                if (!ObjectUtils.isEmpty(funding.get("fundingDesc"))) {
                    String desc = String.valueOf(funding.get("fundingDesc"));
                    // fundingDesc is a JSON string parsed into a map, and it must contain a money
                    // entry.
                    Map mapInvest = (Map) RDConstants.config.fromJson(desc, RDConstants.mapType);
                    money = mapInvest.get("money").toString();

                    String fundingRound = item.get("roundName").toString();
                    // Only the exact spellings "IPO" and "ipo" count as a public listing. That
                    // case shows a fixed label instead of an investor list.
                    if (StringUtils.equals(fundingRound,"IPO") || StringUtils.equals(fundingRound,"ipo")) {
                        investor = "公开发行";
                        companyHolder.investorText.setText(investor);
                    }else {
                        if(!ObjectUtils.isEmpty(mapInvest.get("investorList"))) {
                            List<Map> investors = (List<Map>) mapInvest.get("investorList");
                            investor = "";
                            // Joins investor names with "、". For example, A, B and C become
                            // "投资方：A、B、C".
                            for (int i = 0; i < investors.size(); i++) {
                                Map cp = investors.get(i);
                                if (i < investors.size() - 1) {
                                    investor += cp.get("name").toString() + "、";
                                }
                                else {
                                    investor += cp.get("name").toString();
                                }
                            }

                            investor = "投资方：" + investor;
                            companyHolder.investorText.setText(investor);
                        }
                    }
                }
            }

            // These calls run last, so they decide the text shown; the setText calls inside the
            // branches above are overwritten.
            companyHolder.dateText.setText(date);
            companyHolder.investorText.setText(investor);
            companyHolder.moneyText.setText(money);

            companyHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openDetail(item);
                }
            });
        }

        public class CompanyViewHolder extends RecyclerView.ViewHolder {

            public RoundImageView logoImage;
            public TextView nameText,dateText, tagText, briefText,
                    investorText, moneyText,roundText;

            public CompanyViewHolder(View itemView) {
                super(itemView);

                logoImage = itemView.findViewById(R.id.iv_company_logo);
                nameText = itemView.findViewById(R.id.tv_company_name);
                dateText = itemView.findViewById(R.id.tv_company_date);
                tagText = itemView.findViewById(R.id.tv_company_tag);
                briefText = itemView.findViewById(R.id.tv_company_brief);
                investorText = itemView.findViewById(R.id.tv_company_investor);
                moneyText = itemView.findViewById(R.id.tv_company_money);
                roundText = itemView.findViewById(R.id.tv_company_round);
            }
        }

        /**
         * Passes the untruncated name from the record, together with the code and an id of 0.
         */
        public final void openDetail(final Map<String,Object> item){
            Intent intent = new Intent( context, CompanyNativeDetailActivity.class );
            intent.putExtra("code", item.get("code").toString());
            intent.putExtra("name", item.get("name").toString());
            intent.putExtra("id", 0);
            context.startActivity( intent );
        }

        /**
         * Returns false for null and stops at the first CJK ideograph found.
         */
        public boolean containsChinese(String str) {
            if (str == null){
                return false;
            }
            final char[] ch = str.toCharArray();
            for (char c : ch) {
                if (isChineseChar(c)) {
                    return true;
                }
            }
            return false;
        }

        public boolean isChineseChar(final char ch) {
            // Covers the basic CJK Unified Ideographs block. Ideographs outside it and CJK
            // punctuation are not counted.
            return (ch >= 0x4E00) && (ch <= 0x9FA5);
        }
    }
}
