/*
 * Shows one investor's news, funds or contacts in a pull-to-refresh list, chosen by the list_type
 * intent extra. initViews reads the extras, finds the views, builds the list and calls
 * autoRefresh. The refresh listener resets page to 0 and calls loadNews, loadFunds or
 * loadContacts, while load-more passes the current item count as the offset. Each loader tags
 * every returned map with item_type 1, 2 or 3 and adds it to the shared items list, which the
 * inner adapter reads to pick a layout and bind fields. On failure a toast is shown if items
 * already has rows; otherwise showResult fills the status view.
 */
package com.calderex.module.home.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calderex.utils.SpanUtils;
import app.core.data.net.api.InvestorApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shehuan.statusview.StatusView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InvestorListMoreActivity extends CommonNavActivity {

    private RecyclerView recyclerView;

    private SmartRefreshLayout refreshLayout;
    /**
     * Raw server maps shared by the loaders and the adapter, each carrying an item_type key set by
     * its loader; a refresh clears it and load-more appends to it.
     */
    private ArrayList<Map> items;
    private InvestorListAdapter adapter;

    /**
     * Matched against investor_detail_type_news, investor_detail_type_fund and
     * investor_detail_type_contact; with any other value, including a missing extra, refresh and
     * load-more start no request.
     */
    private String listType;
    private String title;
    /**
     * Falls back to 0 when the intent has no investorId extra.
     */
    private int investorId;

    /**
     * Offset of the next request: 0 on refresh, or the number of rows already held on load-more.
     */
    private int page = 0;
    private StatusView statusView;

    @Override
    public int getLayoutId() {
        return R.layout.investor_news_more;
    }

    @Override
    public void initViews() {
        // Created before autoRefresh so the callbacks and getItemCount always find a list.
        items = new ArrayList<>();

        Intent intent = getIntent();
        listType = intent.getStringExtra("list_type");
        title = intent.getStringExtra("name");
        investorId = intent.getIntExtra("investorId", 0);

        // Must run before initList, which sets the layout manager, adapter and listeners on the
        // views found here.
        findViews();

        initNavigation();
        initList();

        // The first load starts from the refresh listener set in initList, so initList has to come
        // before this call.
        refreshLayout.autoRefresh();//第一次进入触发自动刷新
    }

    private void initNavigation() {
        NavigationView navigationView = getNavigationView();
        navigationView.setTitleView(title);

        // Back delegates to onBackPressed; the right button does nothing.
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View rightView) {

            }
        });
    }

    private void findViews() {
        recyclerView = findViewById(R.id.list_investor);
        refreshLayout = findViewById(R.id.refresh_layout);
        statusView = findViewById(R.id.status_view);
    }

    private void initList() {
        // Vertical and not reversed, so the first server row is shown at the top.
        LinearLayoutManager layoutManager = new LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter has no list of its own; it reads the activity's items field on every call.
        adapter = new InvestorListAdapter(this);
        recyclerView.setAdapter(adapter);

        // Contacts come as one whole list with no offset, so paging is switched off for that type.
        if (StringUtils.equals(listType, "investor_detail_type_contact")) {
            refreshLayout.setEnableLoadMore(false);
        }

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Clears a no-more-data flag left by an earlier empty page so load-more works
                // again after the refresh.
                refreshLayout.setNoMoreData(false);

                // Offset 0 makes the loader clear items before adding the new rows.
                page = 0;
                if (StringUtils.equals(listType, "investor_detail_type_news")) {
                    loadNews(page);
                } else if (StringUtils.equals(listType, "investor_detail_type_fund")) {
                    loadFunds(page);
                } else if (StringUtils.equals(listType, "investor_detail_type_contact")) {
                    loadContacts();
                }
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The offset is the number of rows held, e.g. after two pages of 20 rows the next
                // request asks from offset 40; the contact type has no branch because its
                // load-more is disabled.
                page = items.size();
                if (StringUtils.equals(listType, "investor_detail_type_news")) {
                    loadNews(page);
                } else if (StringUtils.equals(listType, "investor_detail_type_fund")) {
                    loadFunds(page);
                }
            }
        });
    }

    /**
     * Requests one page of news from offset, tags each entry with item_type 1 and adds it to
     * items, replacing the rows only when offset is 0.
     */
    private void loadNews(final int offset) {

        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(String message, int code) {
                // Both animations are stopped because the failed request may have come from either
                // a refresh or a load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // Rows already on screen are kept and the error is only toasted; with nothing
                // shown, showResult gets the message and code.
                if (items.size() > 0) {
                    ToastUtils.showShort(message);
                } else {
                    showResult(message, code, refreshLayout, statusView);
                }
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                // The response must hold a code whose text parses as an int; toString on a missing
                // value throws.
                int code = Integer.valueOf(result.get("code").toString()).intValue();

                if (code == 0) {
                    // On code 0 the response must hold a list under list.
                    List news = (List) result.get("list");

                    // Offset 0 means a refresh, so the new page replaces the old rows; any other
                    // offset appends.
                    if (offset == 0) {
                        items.clear();
                    }

                    for (int i = 0; i < news.size(); i++) {
                        Map newsItem = (Map) news.get(i);
                        // getItemViewType reads this value, so 1 selects the news layout and the
                        // news branch of onBindViewHolder.
                        newsItem.put("item_type", 1);
                        items.add(newsItem);
                    }

                    // An empty page stops further load-more requests until the next refresh clears
                    // the flag.
                    if (news.size() <= 0) {
                        refreshLayout.setNoMoreData(true);
                    }

                    // Still empty after the update, e.g. a refresh that returned no rows:
                    // showResult gets an empty message and code 80005.
                    if (items.size() <= 0) {
                        showResult("", 80005, refreshLayout, statusView);
                    }
                } else {
                    // Any non-zero code is shown with the generic unknown_error text, and
                    // showResult gets 80003 when the list is empty.
                    String error = InvestorListMoreActivity.this.baseContext.getString(R.string.unknown_error);
                    if (items.size() > 0) {
                        ToastUtils.showShort(error);
                    } else {
                        showResult(error, 80003, refreshLayout, statusView);
                    }
                }

                // Runs after both branches, so the indicator stops even when the server answered
                // with an error code.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // The whole set is refreshed because a refresh may have cleared and replaced every
                // row.
                adapter.notifyDataSetChanged();
            }
        });

        // The callback is handed to requestManager before the request is sent.
        requestManager.add(apiCallback);

        InvestorApi.requestNews(investorId, offset,
                apiCallback);
    }

    /**
     * Same flow as loadNews, but the page sits under person_InvestFundResultVO.dataList and each
     * entry is tagged with item_type 2.
     */
    private void loadFunds(final int offset) {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String message, int code) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                if (items.size() > 0) {
                    ToastUtils.showShort(message);
                } else {
                    showResult(message, code, refreshLayout, statusView);
                }
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                int code = Integer.valueOf(result.get("code").toString()).intValue();

                if (code == 0) {
                    // On code 0 both person_InvestFundResultVO and its dataList must be present;
                    // casting and reading a missing one throws.
                    Map root = (Map) result.get("person_InvestFundResultVO");
                    List funds = (List) root.get("dataList");

                    if (offset == 0) {
                        items.clear();
                    }

                    for (int i = 0; i < funds.size(); i++) {
                        Map fundItem = (Map) funds.get(i);
                        fundItem.put("item_type", 2);
                        items.add(fundItem);
                    }

                    if (funds.size() <= 0) {
                        refreshLayout.setNoMoreData(true);
                    }

                    if (items.size() <= 0) {
                        showResult("", 80005, refreshLayout, statusView);
                    }
                } else {
                    String error = InvestorListMoreActivity.this.baseContext.getString(R.string.unknown_error);
                    if (items.size() > 0) {
                        ToastUtils.showShort(error);
                    } else {
                        showResult(error, 80003, refreshLayout, statusView);
                    }
                }

                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {

            }
        });

        requestManager.add(apiCallback);

        InvestorApi.requestFunds(investorId, offset,
                apiCallback);
    }

    /**
     * Loads the full contact list in a single request with no offset and tags each entry with
     * item_type 3.
     */
    private void loadContacts() {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String message, int code) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                if (items.size() > 0) {
                    ToastUtils.showShort(message);
                } else {
                    showResult(message, code, refreshLayout, statusView);
                }
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                int code = Integer.valueOf(result.get("code").toString()).intValue();

                if (code == 0) {
                    List contacts = (List) result.get("list");
                    // Cleared on every success, since each response holds the whole list rather
                    // than a page.
                    items.clear();

                    for (int i = 0; i < contacts.size(); i++) {
                        Map contactItem = (Map) contacts.get(i);
                        contactItem.put("item_type", 3);
                        items.add(contactItem);
                    }

                    // Load-more is already off for contacts, so this flag has no visible effect on
                    // paging.
                    if (contacts.size() <= 0) {
                        refreshLayout.setNoMoreData(true);
                    }

                    if (items.size() <= 0) {
                        showResult("", 80005, refreshLayout, statusView);
                    }
                } else {
                    String error = InvestorListMoreActivity.this.baseContext.getString(R.string.unknown_error);
                    if (items.size() > 0) {
                        ToastUtils.showShort(error);
                    } else {
                        showResult(error, 80003, refreshLayout, statusView);
                    }
                }

                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onComplete() {

            }
        });

        requestManager.add(apiCallback);
        InvestorApi.requestContacts(investorId, apiCallback);
    }

    /**
     * Maps each row's item_type to one of the three holders: 1 news, 2 fund, 3 contact.
     */
    private class InvestorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;

        InvestorListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * 子项类型,重写此方法返回item类型,使得onCreateViewHolder(ViewGroup parent, int viewType)
         * 中的viewType为当前viewType
         *
         * @param position 当前索引
         * @return 返回item类型
         */
        @Override
        public int getItemViewType(int position) {
            Map holder = items.get(position);

            // Parses the tag through toString, so the value must be present; the loaders always
            // set it.
            return Integer.valueOf(holder.get("item_type").toString());
        }

        /**
         * 创建Item类型，根据getItemViewType()返回的viewType进行设置不同的item
         *
         * @param parent   父View
         * @param viewType item类型
         * @return 对应类型的ViewHolder，类型未知时返回null
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = inflater.inflate(R.layout.investor_news_item, parent, false);
                return new InvestorListMoreActivity.InvestorListAdapter.NewsViewHolder(view);
            } else if (viewType == 2) {
                View view = inflater.inflate(R.layout.investor_fund_item, parent, false);
                return new InvestorListMoreActivity.InvestorListAdapter.FundViewHolder(view);
            } else if (viewType == 3) {
                View view = inflater.inflate(R.layout.investor_fund_contact_item, parent, false);
                return new InvestorListMoreActivity.InvestorListAdapter.ContactViewHolder(view);
            }

            return null;
        }

        /*
         *数据绑定
         *@param holder   一个ViewHolder
         *@param position 索引
         */
        @Override
        @SuppressLint("SetTextI18n")
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final Map item = items.get(position);
            Object item_type = item.get("item_type");
            // Same tag as getItemViewType, so the cast below matches the holder created for this
            // row.
            int itemType = Integer.valueOf(item_type.toString());

            if (itemType == 1) {
                NewsViewHolder newsHolder = (NewsViewHolder) holder;

                // A new formatter is built on each bind; dates show as yyyy-MM-dd in the device's
                // default locale.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // date must be epoch milliseconds; String.valueOf turns a missing value into the
                // text null, which Long.valueOf rejects with a NumberFormatException.
                String formatDate = TimeUtils.millis2String(Long.valueOf(String.valueOf(item.get("date"))),
                        simpleDateFormat);

                // title, newsSource and newsId must be present; toString on a missing value
                // throws.
                newsHolder.title.setText(item.get("title").toString());

                String newsSource = item.get("newsSource").toString();
                // The separator is added only with a source, e.g. source X gives the formatted
                // date followed by "  |  X".
                if (StringUtils.isEmpty(newsSource)) {
                    newsHolder.dateSource.setText(formatDate);
                } else {
                    newsHolder.dateSource.setText(formatDate + "  |  " + newsSource);
                }

                // A tap opens WebViewActivity with type news_detail, passing this row's newsId as
                // the newsLink extra.
                newsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(baseContext, WebViewActivity.class);
                        intent.putExtra("type", "news_detail");
                        intent.putExtra("newsLink", item.get("newsId").toString());
                        startActivity(intent);
                    }
                });
            } else if (itemType == 2) {
                FundViewHolder fundHolder = (FundViewHolder) holder;

                fundHolder.fundName.setText(item.get("fundName").toString());

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // The same rule applies to gsEstablishDate, amacBeianData and lastInvestDate: each
                // must be integer text or missing, or the bind throws. A missing date or an empty
                // formatted result shows as 暂无.
                String establishDate = item.get("gsEstablishDate") == null ? "" : TimeUtils.millis2String(Long.valueOf(String.valueOf(item.get("gsEstablishDate"))),
                        simpleDateFormat);

                String beianDate = item.get("amacBeianData") == null ? "" : TimeUtils.millis2String(Long.valueOf(String.valueOf(item.get("amacBeianData"))),
                        simpleDateFormat);

                if (StringUtils.isEmpty(establishDate)) {
                    fundHolder.establishDate.setText("暂无");
                } else {
                    fundHolder.establishDate.setText(establishDate);
                }

                if (StringUtils.isEmpty(beianDate)) {
                    fundHolder.beianDate.setText("暂无");
                } else {
                    fundHolder.beianDate.setText(beianDate);
                }

                // registeredCapital must be present; a value of "0" or an empty string is replaced
                // by 未披露.
                String capital = item.get("registeredCapital").toString();

                if (StringUtils.equals(capital, "0") || ObjectUtils.isEmpty(capital)) {
                    capital = "未披露";
                }
                fundHolder.capital.setText(capital);

                // String.valueOf is used here, so a missing count shows as the text null instead
                // of throwing.
                String investCount = String.valueOf(item.get("investItemCount"));
                fundHolder.investCount.setText(investCount);
                String firstGp = "暂无";

                // Only the first GP's name is shown; a missing or empty investFundGpList keeps 暂无,
                // and the first entry must hold gpName.
                if (!ObjectUtils.isEmpty(item.get("investFundGpList"))) {
                    List gpList = (List) item.get("investFundGpList");
                    firstGp = ((Map) gpList.get(0)).get("gpName").toString();
                }

                fundHolder.firstGp.setText(firstGp);

                String lastInvestDate = item.get("lastInvestDate") == null ? "" : TimeUtils.millis2String(Long.valueOf(String.valueOf(item.get("lastInvestDate"))),
                        simpleDateFormat);

                if (StringUtils.isEmpty(lastInvestDate)) {
                    lastInvestDate = "暂无";
                }

                fundHolder.lastInvestDate.setText(lastInvestDate);
            } else if (itemType == 3) {
                ContactViewHolder contactHolder = (ContactViewHolder) holder;

                // location is set as received with no placeholder, so it must be present.
                contactHolder.location.setText(item.get("location").toString());

                // All three must be present because toString on a missing value throws; only empty
                // text gets the 暂无 placeholder below.
                String address = item.get("address").toString();
                String phone = item.get("phone").toString();
                String email = item.get("email").toString();

                if (StringUtils.isEmpty(address)) {
                    // Each contact line is built by SpanUtils.highlight from colour c3c7dff, the
                    // full labelled text and the label on its own.
                    SpannableString spannableString = SpanUtils.highlight(
                            InvestorListMoreActivity.this.baseContext.getResources().getColor(R.color.c3c7dff, null),
                            "地址：暂无",
                            "地址：");
                    contactHolder.address.setText(spannableString);
                } else {
                    SpannableString spannableString = SpanUtils.highlight(
                            InvestorListMoreActivity.this.baseContext.getResources().getColor(R.color.c3c7dff, null),
                            "地址：" + address,
                            "地址：");
                    contactHolder.address.setText(spannableString);
                }

                if (StringUtils.isEmpty(phone)) {
                    SpannableString spannableString = SpanUtils.highlight(
                            InvestorListMoreActivity.this.baseContext.getResources().getColor(R.color.c3c7dff, null),
                            "电话：暂无",
                            "电话：");
                    contactHolder.phone.setText(spannableString);
                } else {
                    SpannableString spannableString = SpanUtils.highlight(
                            InvestorListMoreActivity.this.baseContext.getResources().getColor(R.color.c3c7dff, null),
                            "电话：" + phone,
                            "电话：");
                    contactHolder.phone.setText(spannableString);
                }

                if (StringUtils.isEmpty(email)) {
                    SpannableString spannableString = SpanUtils.highlight(
                            InvestorListMoreActivity.this.baseContext.getResources().getColor(R.color.c3c7dff, null),
                            "邮箱：暂无",
                            "邮箱：");
                    contactHolder.email.setText(spannableString);
                } else {
                    SpannableString spannableString = SpanUtils.highlight(
                            InvestorListMoreActivity.this.baseContext.getResources().getColor(R.color.c3c7dff, null),
                            "邮箱：" + email,
                            "邮箱：");
                    contactHolder.email.setText(spannableString);
                }
            }
        }

        /**
         * 子项个数
         *
         * @return 返回列表长度
         */
        @Override
        public int getItemCount() {
            // Returns 0 if items is still unset; initViews normally creates it before the first
            // layout.
            return items == null ? 0 : items.size();
        }

        /**
         * 子项布局
         */
        private class NewsViewHolder extends RecyclerView.ViewHolder {
            /**
             * Bound only for rows tagged 1.
             */
            private TextView dateSource;
            private TextView title;

            private NewsViewHolder(View itemView) {
                super(itemView);

                dateSource = itemView.findViewById(R.id.id_investor_title);
                title = itemView.findViewById(R.id.id_sub_title_date);
            }
        }

        /**
         * Bound only for rows tagged 2; each TextView takes one fund field.
         */
        private class FundViewHolder extends RecyclerView.ViewHolder {
            private TextView fundName;
            private LinearLayout lastInvestLayout;
            private TextView establishDate;
            private TextView beianDate;
            private TextView capital;
            private TextView investCount;
            private TextView firstGp;
            private TextView lastInvestDate;

            public FundViewHolder(View view) {
                super(view);
                fundName = view.findViewById(R.id.id_fund_name);
                lastInvestLayout = view.findViewById(R.id.layout_last_invest);
                establishDate = view.findViewById(R.id.id_establish);
                beianDate = view.findViewById(R.id.id_beian);
                capital = view.findViewById(R.id.id_capital);
                investCount = view.findViewById(R.id.id_invest_count);
                firstGp = view.findViewById(R.id.id_first_gp);
                lastInvestDate = view.findViewById(R.id.id_last_invest_date);
            }
        }

        /**
         * Bound only for rows tagged 3; address, phone and email get labelled span text and
         * location plain text.
         */
        private class ContactViewHolder extends RecyclerView.ViewHolder {
            private TextView location;
            private TextView address;
            private TextView phone;
            private TextView email;

            public ContactViewHolder(View view) {
                super(view);
                location = view.findViewById(R.id.id_location);
                phone = view.findViewById(R.id.id_phone);
                email = view.findViewById(R.id.id_email);
                address = view.findViewById(R.id.id_address);
            }
        }
    }
}
