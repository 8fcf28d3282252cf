/*
 * Shows one investor's funding rounds, grouped by company, in a pull-to-refresh list. On start the
 * activity reads the investor map from the launch intent, binds its views and triggers an
 * automatic refresh, which calls loadInvestors. That request flattens the returned funding records
 * into the shared items list of typed maps: one header, then for each company a company row, its
 * funding rows and a footer row. The adapter reads each map's "type" key to pick a layout and
 * holder, filling the header from the investor map and the other rows from the record maps.
 * Tapping a company or funding row opens the company detail screen.
 */
package com.calderex.module.industry.activity;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calderex.utils.SpanUtils;
import app.core.data.net.api.RegionApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.utils.RDConstants;
import com.calderex.widget.RoundImageView;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shehuan.statusview.StatusView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ActiveInvestorActivity extends CommonNavActivity {


    /**
     * Flattened rows for the adapter; each map carries a "type" key holding one of the four
     * view-type values below, and getItemViewType returns it unchanged.
     */
    private ArrayList<Map> items;
    private Map investor;
    /**
     * The view types chain from zero, giving header 0, company 1, funding 2 and footer 3;
     * onCreateViewHolder and onBindViewHolder compare against these fields, so they must stay
     * distinct.
     */
    private int headerType = 0;
    private int companyType = headerType + 1;
    private int fundingType = companyType + 1;
    private int footerType = fundingType + 1;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private InvestorAdapter adapter;
    private StatusView statusView;

    @Override
    public void initViews() {
        // Created before the adapter exists so getItemCount sees an empty list rather than relying
        // on its null check.
        this.items = new ArrayList<>();
        // The investor map must supply "id" and "companyIds" for the request, and "name" and
        // "count" for the header row.
        this.investor = (Map) this.getIntent().getSerializableExtra("map");
        this.initNavigation();
        // Views must be bound before initRecyclerView, which uses recyclerView and refreshLayout.
        this.bindViews();
        this.initRecyclerView();
        // Starts the first load: the refresh listener set in initRecyclerView responds by calling
        // loadInvestors.
        this.refreshLayout.autoRefresh();
        MobclickAgent.onEvent(baseContext, "industryinvestormore_ID");
    }

    private void loadInvestors() {
        ApiCallback cb = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // A response code of 0 means the "list" payload is usable; any other code falls to
                // the message branch below.
                if (((Number) map.get("code")).intValue() == 0) {
                    List result = (List) map.get("list");
                    // Clearing here, before the header is added, means each refresh rebuilds the
                    // whole list instead of appending to it.
                    items.clear();
                    Map header = new HashMap();
                    header.put("type", headerType);
                    items.add(header);
                    // distinct company codes, in order of first appearance
                    List comIds = new ArrayList();
                    // Example: records with company codes [A, B, A] give comIds [A, B].
                    for (int i = 0; i < result.size(); i++) {
                        Map item = (Map) result.get(i);
                        if (!comIds.contains(item.get("companyCode"))) {
                            comIds.add(item.get("companyCode"));
                        }
                    }
                    // group the fundings by company
                    List<Map> items = new ArrayList();
                    for (int i = 0; i < comIds.size(); i++) {
                        String id = comIds.get(i).toString();
                        Map item = new HashMap();
                        List fundings = new ArrayList();
                        for (int j = 0; j < result.size(); j++) {
                            Map state = (Map) result.get(j);
                            // Collects every record of this company in response order; each record
                            // map is tagged in place as a funding row.
                            if (StringUtils.equalsIgnoreCase(id, state.get("companyCode").toString())) {
                                state.put("type", fundingType);
                                fundings.add(state);
                            }
                        }
                        item.put("companyList", fundings);
                        items.add(item);
                    }
                    // each group: company row, its fundings, then a footer row
                    for (int i = 0; i < items.size(); i++) {
                        Map item = items.get(i);
                        List fundings = (List) item.get("companyList");
                        Map states = new HashMap();
                        states.put("type", companyType);
                        // The first funding record stands in for the company, so company fields
                        // such as logo, name and tags are read from it; the group cannot be empty
                        // because its code came from a record.
                        states.put("companyVO", fundings.get(0));
                        ActiveInvestorActivity.this.items.add(states);
                        for (int j = 0; j < fundings.size(); j++) {
                            Map funding = (Map) fundings.get(j);
                            ActiveInvestorActivity.this.items.add(funding);
                        }
                        Map footer = new HashMap();
                        footer.put("type", footerType);
                        ActiveInvestorActivity.this.items.add(footer);
                    }
                    // A size of one means only the header was added, so the response held no
                    // records and the empty status is shown instead.
                    if (ActiveInvestorActivity.this.items.size() <= 1) {
                        showResult("", 80003, refreshLayout, statusView);
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    adapter.notifyDataSetChanged();
                } else {
                    String msg = baseContext.getString(R.string.str_not_network);
                    // Rows from an earlier load are not cleared on this path, so they stay visible
                    // and only a toast is shown; with no rows the message goes to the status view.
                    if (ActiveInvestorActivity.this.items.size() > 0) {
                        ToastUtils.showShort(msg);
                    } else {
                        showResult(msg, 80003, refreshLayout, statusView);
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String msg, int code) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showResult(msg, code, refreshLayout, statusView);
            }

            @Override
            public void onComplete() {
            }
        });
        // The callback is registered with the activity's request manager before the request is
        // issued.
        requestManager.add(cb);
        // The investor id is parsed from its string form, so it must be numeric text.
        RegionApi.getInvestorFundings(Integer.valueOf(investor.get("id").toString()), (List) investor.get("companyIds"), cb);
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new InvestorAdapter(baseContext);
        recyclerView.setAdapter(adapter);

        // Every pull-to-refresh, including the automatic one at start, reloads the full list.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadInvestors();
            }
        });
    }

    private void initNavigation() {
        NavigationView titleBar = getNavigationView();
        // Sets a fixed title text; the right-hand button callback is left empty.
        titleBar.setTitleView("活跃机构");
        titleBar.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View rightClickView) {
            }
        });
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.rv_market_competing);
        refreshLayout = findViewById(R.id.refreshLayout);
        statusView = findViewById(R.id.status_view);
        // Only pull-to-refresh is used; loadInvestors still finishes the load-more state
        // harmlessly.
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_industry_active_investor;
    }

    /**
     * Reads the activity's items, investor and type fields directly, so it binds whatever the last
     * successful load produced.
     */
    public class InvestorAdapter extends RecyclerView.Adapter {
        public LayoutInflater inflater;

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            public TextView titleView;
            public TextView countView;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_investor_name);
                countView = itemView.findViewById(R.id.tv_investor_count);
            }
        }

        public class CompanyViewHolder extends RecyclerView.ViewHolder {
            public RoundImageView logoView;
            public TextView nameView;
            public TextView tagView;
            public TextView briefView;
            public TextView subtitleView;
            public TextView infoView;
            public TextView sourceView;
            public TextView dateView;
            public View divider;

            public CompanyViewHolder(View itemView) {
                super(itemView);
                logoView = itemView.findViewById(R.id.iv_list_item_resource_logo);
                nameView = itemView.findViewById(R.id.tv_list_item_resource_title);
                tagView = itemView.findViewById(R.id.tv_item_resource_tags);
                dateView = itemView.findViewById(R.id.tv_list_item_date);
                briefView = itemView.findViewById(R.id.tv_list_item_resource_desc);
                subtitleView = itemView.findViewById(R.id.tv_item_resource_info);
                infoView = itemView.findViewById(R.id.tv_item_resource_info_one);
                sourceView = itemView.findViewById(R.id.tv_resource_source);
                divider = itemView.findViewById(R.id.divider_one);
                // The company layout also carries date, subtitle, info and source views; they are
                // hidden once here and binding never shows them, so recycled holders stay hidden.
                divider.setVisibility(View.GONE);
                dateView.setVisibility(View.GONE);
                subtitleView.setVisibility(View.GONE);
                infoView.setVisibility(View.GONE);
                sourceView.setVisibility(View.GONE);
            }
        }

        public class FundingViewHolder extends RecyclerView.ViewHolder {
            public TextView dateView;
            public TextView roundNameView;

            public FundingViewHolder(View itemView) {
                super(itemView);
                dateView = itemView.findViewById(R.id.tv_list_item_date);
                roundNameView = itemView.findViewById(R.id.tv_resource_source);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        public Context context;

        public InvestorAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // Returns 0 while the list is null.
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            Map item = items.get(position);
            return ((Number) item.get("type")).intValue();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            Map item = items.get(i);
            Number type = (Number) item.get("type");
            // The header count comes from the investor map, not from the rows; for a count of 12
            // the label ends in "12" and the text "12" is passed to SpanUtils.highlight with the
            // blue3 colour.
            if (type.intValue() == headerType) {
                HeaderViewHolder vh1 = (HeaderViewHolder) viewHolder;
                vh1.titleView.setText((investor.get("name").toString()));
                int countNum = Integer.valueOf(investor.get("count").toString());
                String countText = "投资公司数：" + countNum;
                SpannableString spannableString = SpanUtils.highlight(context.getResources().getColor(R.color.blue3, null), countText, String.valueOf(countNum));
                vh1.countView.setText(spannableString);
            }
            if (type.intValue() == fundingType) {
                Map item1 = item;
                FundingViewHolder vh4 = (FundingViewHolder) viewHolder;
                // Date pattern with spaced separators, in the device locale.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy - MM - dd", Locale.getDefault());
                // fundingDate is turned into a Long through its string form, so it must be a whole
                // millisecond count.
                String dateStr = TimeUtils.millis2String(Long.valueOf(String.valueOf(item1.get("fundingDate"))), formatter);
                vh4.roundNameView.setText(item1.get("roundName").toString());
                vh4.dateView.setText(dateStr);
                vh4.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A funding row is a raw response record, so it carries the companyCode
                        // and companyName that openCompanyDetail reads.
                        openCompanyDetail(item1);
                    }
                });
            }
            if (type.intValue() == companyType) {
                Map item1 = item;
                CompanyViewHolder vh2 = (CompanyViewHolder) viewHolder;
                Map company = (Map) item1.get("companyVO");
                // The placeholder shows while the logo loads; centerInside with no transforms
                // keeps the whole logo visible.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.company_icon_nativie_small_place_holder)
                        .centerInside()
                        .dontAnimate()
                        .dontTransform();
                Glide.with(context).load(company.get("companyLogo").toString()).apply(options).into(vh2.logoView);
                vh2.logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                String companyName = company.get("companyName").toString();
                // shorten long names; names with Chinese characters are cut harder
                if (companyName.length() > 14) {
                    if (containsChinese(companyName)) {
                        companyName = companyName.substring(0, 3) + "...";
                    } else if (companyName.length() > 18) {
                        companyName = companyName.substring(0, 17) + "...";
                    }
                }
                vh2.nameView.setText(companyName);
                String label = company.get("tagName").toString();
                // tagName holds JSON text parsed into a list; only its first entry is displayed.
                List labels = RDConstants.config.fromJson(label, List.class);
                if (!ObjectUtils.isEmpty(labels)) {
                    if (labels.size() > 0) {
                        vh2.tagView.setVisibility(View.VISIBLE);
                        vh2.tagView.setText(labels.get(0).toString());
                    } else {
                        // INVISIBLE, unlike GONE, keeps the tag's space so row layouts line up
                        // whether or not a tag exists.
                        vh2.tagView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    vh2.tagView.setVisibility(View.INVISIBLE);
                }

                String brief = company.get("brief").toString();
                vh2.briefView.setText(brief);

                vh2.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens detail using the record that stands in for the company, the same
                        // one the row displays.
                        openCompanyDetail(company);
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Each view type gets its own layout; a type outside the four known values returns
            // null.
            if (viewType == headerType) {
                View view = inflater.inflate(R.layout.industry_item_active_header_layout, viewGroup, false);
                HeaderViewHolder holder = new HeaderViewHolder(view);
                return holder;
            } else if (viewType == companyType) {
                View view = inflater.inflate(R.layout.industry_item_footer_column_layout, viewGroup, false);
                CompanyViewHolder holder = new CompanyViewHolder(view);
                return holder;
            } else if (viewType == fundingType) {
                View view = inflater.inflate(R.layout.industry_item_active_footer_layout, viewGroup, false);
                FundingViewHolder holder = new FundingViewHolder(view);
                return holder;
            } else if (viewType == footerType) {
                View view = inflater.inflate(R.layout.industry_item_active_bottom_layout, viewGroup, false);
                FooterViewHolder holder = new FooterViewHolder(view);
                return holder;
            }
            return null;
        }

        private void openCompanyDetail(Map company) {
            Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
            intent.putExtra("code", company.get("companyCode").toString());
            intent.putExtra("name", company.get("companyName").toString());
            // The detail screen receives a fixed id of 0 along with the company code and name.
            intent.putExtra("id", 0);
            startActivity(intent);
        }

        /**
         * Returns true as soon as one character falls in the ideograph range; null or empty text
         * gives false.
         */
        public boolean containsChinese(String str) {
            if (str == null) {
                return false;
            }
            char[] chars = str.toCharArray();
            for (char c : chars) {
                if (isChineseChar(c)) {
                    return true;
                }
            }
            return false;
        }

        public boolean isChineseChar(char c) {
            // Covers U+4E00 through U+9FA5 inclusive, the main CJK Unified Ideographs block;
            // characters outside it, such as fullwidth punctuation, do not count.
            return c >= '\u4E00' && c <= '\u9FA5';
        }

    }


}
