/*
 * Shows a paged, filterable list of funding requirements, each drawn as a company card, with a
 * right-hand drawer of filter groups. Loading takes two requests: loadPage sends a page number and
 * the filters read from filterGroups, then collects the funding_requirement_id of each result.
 * loadCompaniesByIds then fetches the company maps for those ids and appends them to companies,
 * which the adapter shows. The shared fields pageNo, companies, filterGroups and filterChanged tie
 * the steps together: pull-to-refresh resets pageNo to 0, load-more sets it to the row count, and
 * closing the drawer after a filter change starts a new refresh. initViews must find the views and
 * create the adapters before the industry options arrive and before the first autoRefresh starts a
 * load.
 */
package com.calderex.module.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.google.gson.GsonBuilder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.adapters.Adapter.FilterViewAdapter;
import com.calderex.base.CommonNavActivity;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.base.BaseActivity;
import com.calderex.utils.AmountFormatter;
import app.core.data.net.api.CompanyApi;
import app.core.data.net.api.RegionApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.client.MapDeserializer;
import app.core.data.net.callback.ResponseCallback;
import com.calderex.utils.view.FilterSpanLookup;
import com.calderex.widget.RoundImageView;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shehuan.statusview.StatusView;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * baseContext, requestManager, getNavigationView, showResult and the getLayoutId/initViews hooks
 * used below are not declared here and come from the superclass chain.
 */
public class FundingRequirementLibActivity extends CommonNavActivity {
    public RecyclerView listView;
    /**
     * Rows currently shown, one map per company from the company request. onBindViewHolder reads
     * this list directly. Its size also serves as the load-more offset and decides whether an
     * error becomes a toast or fills the status view.
     */
    public ArrayList<Map> companies;
    public CompanyListAdapter adapter;
    public SmartRefreshLayout refreshLayout;
    public StatusView statusView;
    /**
     * Set to 0 on refresh and to companies.size() on load-more. loadCompaniesByIds reads this
     * field, not a parameter, to decide whether to clear the list before appending.
     */
    public int pageNo = 0;

    public DrawerLayout drawerLayout;
    public TextView filterButton;
    public RecyclerView filterList;
    public FilterViewAdapter filterAdapter;
    /**
     * Drawer filter groups, each a map with arr (options carrying selected 1 or 0), name, unfold,
     * type and group_type: 1 source, 2 BP, 3 industry. loadPage reads the selections from here,
     * and resetFilters rewrites them in place.
     */
    public ArrayList<Map> filterGroups;
    public TextView resetButton;
    public NavigationView navigationView;
    public TextView webLinkView;
    /**
     * Cleared when the drawer opens and set by any adapter change or by a reset, so closing the
     * drawer reloads only if something was touched while it was open.
     */
    public boolean filterChanged = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_company_list;
    }

    @Override
    public void initViews() {
        // Both lists are created first because the adapters and callbacks set up below hold and
        // fill these same instances rather than replacing them.
        companies = new ArrayList<Map>();
        filterGroups = new ArrayList<Map>();
        // initNavigation and initViews6 look up navigationView and filterAdapter before
        // loadIndustryOptions starts, because its success path calls buildFilterGroups, which uses
        // both.
        initNavigation();
        initViews6();
        loadIndustryOptions();
        initListView();
        // autoRefresh fires the refresh listener attached in initListView, which loads page 0, so
        // it comes last.
        refreshLayout.autoRefresh();
    }

    /**
     * Binds each company map to an item_company card. The count comes from the list passed in,
     * while binding reads the activity's companies field; initListView passes that same list, so
     * the two agree.
     */
    public class CompanyListAdapter extends RecyclerView.Adapter {
        public Context context;
        public List items;
        public LayoutInflater inflater;

        public CompanyListAdapter(Context context, List items) {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // A null list counts as no rows, so the RecyclerView shows nothing.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every key read below is used through toString, so each row is expected to carry
            // companyName, hasBP, companyBrief, roundName, description, breakevenStr and
            // incomingLevelStr.
            final Map item = companies.get(position);
            String hasName = "N"; // company name，有则 Y，没有则 N
            if (StringUtils.isEmpty(item.get("companyName").toString())) {
                hasName = "N";
            }
            else {
                hasName = "Y";
            }

            CompanyViewHolder viewHolder = (CompanyViewHolder) holder;
            // hasName is "Y" only when companyName does not pass the StringUtils.isEmpty check.
            // This same check decides whether a click opens the detail page or shows AccessPrompt.
            if (StringUtils.equals(hasName, "Y")) {
                // logo
                RequestOptions ro = new RequestOptions()
                        .placeholder(R.drawable.ic_default_img)
                        .centerInside()
                        .dontAnimate()
                        .dontTransform();
                // Glide shows the default image until the logo arrives. dontTransform keeps the
                // bitmap as loaded, and the view's CENTER_INSIDE scale type then fits it.
                Glide.with(context).load(item.get("companyLogoUrl").toString()).apply(ro).into(viewHolder.logoView);
                viewHolder.logoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // name
                String name = item.get("companyName").toString();
                viewHolder.nameView.setText(name);
                // Holders are recycled, so the name background set by the unnamed branch below is
                // removed here; otherwise a reused card would keep it behind the real name.
                viewHolder.nameView.setBackgroundResource(0);
            } else {
                // A row without a name gets a default logo and a name-shaped background in place
                // of text.
                viewHolder.logoView.setImageResource(R.mipmap.ic_default_img_concision);
                viewHolder.nameView.setBackgroundResource(R.mipmap.ic_default_name);
                viewHolder.nameView.setText("");
            }
            // hasBp
            String hasBP = item.get("hasBP").toString();
            // The BP tag appears only for exactly "Y"; any other value, such as "N", removes it
            // from the layout.
            if (StringUtils.equals(hasBP, "Y")) {
                viewHolder.bpTag.setVisibility(View.VISIBLE);
                viewHolder.bpTag.setText("BP");
            }
            else {
                viewHolder.bpTag.setVisibility(View.GONE);
            }
            // companyBrief
            String bt = item.get("companyBrief").toString();
            // Leading and trailing whitespace in the brief is trimmed before display.
            viewHolder.briefView.setText(bt.trim());
            // fundingRoundName
            viewHolder.roundView.setText(item.get("roundName").toString());
            // fundingRequirementDescription
            String desc = item.get("description").toString().trim();
            viewHolder.descView.setText(desc);
            // State
            if (StringUtils.isEmpty(desc)){
                viewHolder.descView.setVisibility(View.GONE);
            } else {
                viewHolder.descView.setVisibility(View.VISIBLE);
            }
            String be = item.get("breakevenStr").toString();
            String ic = item.get("incomingLevelStr").toString();
            // breakeven
            if (StringUtils.isEmpty(be)) {
                // INVISIBLE still takes layout space, unlike GONE, so a missing breakeven leaves
                // its slot in place when an income level is shown.
                viewHolder.breakevenView.setVisibility(View.INVISIBLE);
            }
            else {
                viewHolder.breakevenView.setVisibility(View.VISIBLE);
                viewHolder.breakevenView.setBackgroundResource(R.drawable.ic_default_breakeven);
            }
            // incoming level
            if (StringUtils.isEmpty(ic)) {
                viewHolder.incomingView.setVisibility(View.GONE);
            }
            else {
                viewHolder.incomingView.setVisibility(View.VISIBLE);
            }
            // When both values are empty, both views collapse entirely, which overrides the
            // INVISIBLE set above.
            if (StringUtils.isEmpty(be) && StringUtils.isEmpty(ic)) {
                viewHolder.breakevenView.setVisibility(View.GONE);
                viewHolder.incomingView.setVisibility(View.GONE);
            }
            // companyBreakeven
            viewHolder.breakevenView.setText(be);
            // incomingLevel
            viewHolder.incomingView.setText(ic);
            // investmentMax, investmentMin
            Long vMinNumber = null;
            Long vMaxNumber = null;
            // Each bound is parsed only when present. The value's string form must be a plain
            // integer such as "5000000", because Long.valueOf is used.
            if (!ObjectUtils.isEmpty(item.get("investmentMin"))) {
                vMinNumber = Long.valueOf(item.get("investmentMin").toString());
            }
            if (!ObjectUtils.isEmpty(item.get("investmentMax"))) {
                vMaxNumber = Long.valueOf(item.get("investmentMax").toString());
            }
            // Worked cases: equal formatted bounds show one value; min "100" and max "200" give
            // "100~200"; if only one side is non-empty, that side is shown; if both are empty,
            // they are equal, amount stays empty and the unknown text is used.
            String vMin = AmountFormatter.format(vMinNumber);
            String vMax = AmountFormatter.format(vMaxNumber);
            String amount = "";
            if (StringUtils.equals(vMin, vMax)) {
                amount = vMax;
            } else {
                if (!StringUtils.isEmpty(vMin) && !StringUtils.isEmpty(vMax)) {
                    amount = vMin + "~" + vMax;
                } else {
                    if (StringUtils.isEmpty(vMin)) {
                        amount = vMax;
                    }
                    if (StringUtils.isEmpty(vMax)) {
                        amount = vMin;
                    }
                }
            }
            if (!StringUtils.isEmpty(amount)) {
                ForegroundColorSpan fcsBlack = new ForegroundColorSpan(context.getResources().getColor(R.color.content_text_color, null));

                String message1 = "在融："+amount;
                SpannableStringBuilder et = new SpannableStringBuilder(message1);
                // Index 3 is the length of the three-character "在融：" prefix, so the colour, 14dp
                // size and bold cover only the amount. For amount "100~200" the spans run from 3
                // to 10.
                et.setSpan(fcsBlack,  3, et.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                AbsoluteSizeSpan ss = new AbsoluteSizeSpan(com.blankj.utilcode.util.SizeUtils.dp2px(14));
                et.setSpan(ss, 3, et.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                StyleSpan ss1 = new StyleSpan(Typeface.BOLD);
                et.setSpan(ss1, 3, et.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                viewHolder.investView.setText(et);
            }
            else {
                // With no usable bound, a fixed unknown label is shown without spans.
                viewHolder.investView.setText("在融：未知");
            }
            // click
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The click repeats the empty-name test used for binding, so cards drawn with
                    // the placeholder name open the access-limit dialog instead of the detail
                    // page.
                    if (StringUtils.isEmpty(item.get("companyName").toString())) {
                        ((BaseActivity) context).showAccessLimitDialog(
                                2
                        );
                    }
                    else {
                        // Named rows open the detail screen with this row's map.
                        openCompanyDetail(item);
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing parent with attachToRoot false lets the item's layout params come from the
            // RecyclerView while the adapter adds the view itself.
            final View view = inflater.inflate(R.layout.item_company, parent, false);
            return new CompanyViewHolder(view);
        }

        public class CompanyViewHolder extends RecyclerView.ViewHolder {
            public RoundImageView logoView;
            public TextView roundView;
            public TextView nameView;
            public TextView bpTag;
            public TextView briefView;
            public TextView breakevenView;
            public TextView incomingView;
            public TextView investView;
            public TextView descView;

            /**
             * Views are looked up once per holder, and each bind only sets values on them.
             */
            public CompanyViewHolder(View view) {
                super(view);
                logoView = view.findViewById(R.id.logo_iv);
                nameView = view.findViewById(R.id.name_tv);
                bpTag = view.findViewById(R.id.bp_tag);
                briefView = view.findViewById(R.id.brief_tv);
                roundView = view.findViewById(R.id.round_tv);
                investView = view.findViewById(R.id.invest_tv);
                descView = view.findViewById(R.id.description_tv);
                breakevenView = view.findViewById(R.id.breakeven_tv);
                incomingView = view.findViewById(R.id.incoming_tv);
            }
        }
    }

    /**
     * Starts the native detail screen with the row's companyCode as code, its name and a fixed id
     * of 0. The row must carry companyCode.
     */
    public final void openCompanyDetail(Map item) {
        Intent intent = new Intent(FundingRequirementLibActivity.this.baseContext, CompanyNativeDetailActivity.class);
        intent.putExtra("code", item.get("companyCode").toString());
        intent.putExtra("name", item.get("companyName").toString());
        intent.putExtra("id", 0);
        FundingRequirementLibActivity.this.startActivity(intent);
    }

    /**
     * Sets up a vertical list backed by companies and connects refresh and load-more to loadPage.
     */
    public final void initListView() {
        // layoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(FundingRequirementLibActivity.this.baseContext, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        adapter = new CompanyListAdapter(FundingRequirementLibActivity.this.baseContext, companies);
        listView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A refresh restarts at 0 and re-enables load-more, which an earlier last page may
                // have switched off with setNoMoreData(true).
                pageNo = 0;
                refreshlayout.setNoMoreData(false);
                loadPage(pageNo);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The value passed on is the number of rows already held, not a page index: with
                // 20 rows loaded, the next call is loadPage(20).
                pageNo = companies.size();
                loadPage(pageNo);
            }
        });
    }

    /**
     * First of the two requests. It builds filter parameters from filterGroups, asks CompanyApi
     * for funding requirements at pageNo, and on success passes their ids and the reported total
     * to loadCompaniesByIds. Inside the callback, pageNo is this method's parameter, not the
     * field.
     */
    public final void loadPage(int pageNo) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onError(String errorMsg, int errorType) {
                // Both spinners are stopped whichever gesture started the load, so neither stays
                // stuck.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();

                // With rows already on screen, the error is only toasted so the list stays
                // visible. With none, showResult puts it into the status view.
                if (companies.size() > 0) {
                    ToastUtils.showShort(errorMsg);
                }
                else {
                    showResult(errorMsg, errorType, refreshLayout, statusView);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(Map<String, Object> body) {
                // Only code 0 counts as success. Any other code takes the generic load_data_failed
                // path below.
                int responseCode = ((Number)(body.get("code"))).intValue();
                if (responseCode == 0) {
                    Number total = (Number) body.get("total");

                    List data = (List) body.get("data");
                    List idList = new ArrayList();

                    // Ids are collected in result order; each entry must carry a numeric
                    // funding_requirement_id.
                    for (int i = 0; i < data.size(); i++) {
                        Map fundingRequirementMap = (Map) data.get(i);
                        int fundingRequirementId = ((Number) fundingRequirementMap.get("funding_requirement_id")).intValue();
                        idList.add(fundingRequirementId);
                    }
                    // Company data is fetched only when this page returned at least one id.
                    if (idList.size() > 0) {
                        loadCompaniesByIds(idList, total.intValue());
                    }
                    else {
                        /**
                         * 无需请求company
                         */
                        if (pageNo == 0) {
                            // An empty first page clears old rows and shows the empty-result
                            // state.
                            companies.clear();
                            showResult(
                                    "", 80005, refreshLayout, statusView
                            );
                        }
                        else {
                            // An empty later page means the end was reached, so load-more is
                            // switched off.
                            refreshLayout.setNoMoreData(true);
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        // notifyDataSetChanged is needed here because companies may have just been
                        // cleared without going through loadCompaniesByIds.
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    String errorMsg = FundingRequirementLibActivity.this.baseContext.getString(R.string.load_data_failed);
                    if (companies.size() > 0) {
                        ToastUtils.showShort(errorMsg);
                    }
                    else {
                        showResult(errorMsg, 80003, refreshLayout, statusView);
                    }

                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();

                    // If rows exist, the content view is shown again after the failure.
                    if (companies.size() > 0) {
                        statusView.showContentView();
                    }
                }
            }
        };

        // Collects source, BP and industry tag names from the current selections in filterGroups.
        Map filterParms = new HashMap<String, Object>();
        String hasBP = "";
        int source = 0;
        List tagNames = new ArrayList();
        // filterGroups stays empty until the industry options have loaded, and then blank values
        // are sent. Note that source is "" here but 0 in the branch above.
        if (!ObjectUtils.isEmpty(filterGroups)) {
            for (int i = 0; i < filterGroups.size(); i++) {
                Map item = filterGroups.get(i);
                int groupType = Integer.parseInt(item.get("group_type").toString());

                // 获取行业数据
                if (groupType == 3) {
                    List fieldOptions = (List) item.get("arr");
                    for (int j = 0; j < fieldOptions.size(); j++) {
                        // Index 0 of the industry group is the unrestricted option. If it is
                        // selected, the loop breaks with tagNames empty. Otherwise every selected
                        // option from index 1 on is added by name; for example, options 2 and 4
                        // selected give two names.
                        if (j==0) {
                            if (((Map) fieldOptions.get(j)).get("selected").equals(1)) {
                                break;
                            }
                        }
                        else {
                            Map iiitem = (Map) fieldOptions.get(j);
                            if (iiitem.get("selected").equals(1)) {
                                tagNames.add(iiitem.get("name"));
                            }
                        }
                    }
                }

                // 获取了来源
                if (groupType == 1) {
                    List sourceOptions = (List) item.get("arr");
                    // Source and BP are single-choice: the value of the first selected option is
                    // taken. Source stays 0 if none is selected, and BP stays "".
                    for (int j = 0; j < sourceOptions.size(); j++) {
                        Map iiitem = (Map) sourceOptions.get(j);
                        if(iiitem.get("selected").equals(1)) {
                            source = Integer.valueOf(iiitem.get("value").toString());
                            break;
                        }
                    }
                }

                // 获取BP数据
                if (groupType == 2) {
                    List bpOptions = (List) item.get("arr");
                    for (int j = 0; j < bpOptions.size(); j++) {
                        Map iiitem = (Map) bpOptions.get(j);
                        if(iiitem.get("selected").equals(1)) {
                            hasBP = iiitem.get("value").toString();
                            break;
                        }
                    }
                }
            }
            // params
            filterParms.put("funding_requirement_source", source);
            filterParms.put("funding_requirement_hasBP", hasBP);
            filterParms.put("tag_names", tagNames);
        }
        else {
            filterParms.put("funding_requirement_source", "");
            filterParms.put("funding_requirement_hasBP", "");
            filterParms.put("tag_names", new ArrayList());
        }

        // call api
        ApiCallback apiCallback = new ApiCallback(callback);
        // Each callback is added to the activity's requestManager before the request is issued.
        requestManager.add(apiCallback);
        CompanyApi.loadFundingRequirements(pageNo, filterParms, apiCallback);
    }

    /**
     * Second request. It fetches the company maps for the given ids and appends them to companies,
     * clearing first when the field pageNo is 0. totalNumber is the total reported by loadPage and
     * decides when paging stops.
     */
    public final void loadCompaniesByIds(List ids, int totalNumber) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onError(String errorMsg, int errorType) {
                // Error handling matches loadPage: stop both spinners, then toast if rows exist,
                // otherwise fill the status view.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();

                if (companies.size() > 0) {
                    ToastUtils.showShort(errorMsg);
                }
                else {
                    showResult(errorMsg, errorType, refreshLayout, statusView);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(Map<String, Object> body) {
                int responseCode = ((Number)(body.get("code"))).intValue();
                if (responseCode == 0) {
                    // Companies arrive under list, not under the data key used by the first
                    // request.
                    List data = (List) body.get("list");

                    // A refresh keeps the old rows until this point, so the list is not emptied
                    // while the two requests are still in flight.
                    if (pageNo == 0) {
                        companies.clear();
                    }
                    for (int i = 0; i < data.size(); i++) {
                        Map company = (Map) data.get(i);

                        companies.add(company);
                    }

                    // If nothing is held even after appending, the empty-result state is shown.
                    if (companies.size() <= 0) {
                        showResult("", 80005, refreshLayout, statusView);
                    } else {
                        // This compares the rows held with the total from the first request, so
                        // the last page ends paging.
                        if (companies.size() >= totalNumber) {
                            refreshLayout.setNoMoreData(true);
                        }
                    }
                } else {
                    // A non-zero code reuses the generic failure text, shown as a toast or in the
                    // status view depending on whether rows exist.
                    String errorMsg = FundingRequirementLibActivity.this.baseContext.getString(R.string.load_data_failed);
                    if (companies.size() > 0) {
                        ToastUtils.showShort(errorMsg);
                    } else {
                        showResult(errorMsg, 80003, refreshLayout, statusView);
                    }
                }

                // This runs on both the success and the failure path, so an earlier status view
                // gives way to the list once any rows are held.
                if (companies.size() > 0) {
                    statusView.showContentView();
                }

                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // The adapter is refreshed once after all appends instead of once per row.
                adapter.notifyDataSetChanged();
            }
        };

        ApiCallback apiCallback = new ApiCallback(callback);
        requestManager.add(apiCallback);
        CompanyApi.loadCompanies(ids, apiCallback);
    }

    /**
     * Fetches the industry list through RegionApi and, on success, rebuilds every drawer filter
     * group. Failures are only toasted, so filterGroups can stay empty and loadPage then sends
     * blank filters.
     */
    public final void loadIndustryOptions() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onError(String errorMsg, int errorType) {
                ToastUtils.showShort(errorMsg);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(Map<String, Object> body) {
                int responseCode = ((Number) (body.get("code"))).intValue();
                if (responseCode == 0) {
                    // Clearing first means a repeat success rebuilds the groups instead of
                    // appending a second set.
                    filterGroups.clear();

                    // plain_result holds a JSON string that is parsed a second time. Gson is given
                    // MapDeserializer for Map<String, Object>, and HTML escaping is turned off.
                    String plainData = body.get("plain_result").toString();
                    Type type = new com.google.gson.reflect.TypeToken<Map<String, Object>>() {
                    }.getType();
                    GsonBuilder g = new GsonBuilder();
                    g.registerTypeAdapter(type, new MapDeserializer());
                    g.disableHtmlEscaping();
                    g.serializeNulls();
                    Map<String, Object> map = (Map) g.create().fromJson(plainData, type);

                    // Industries are read from map.CN.lv1; each entry is a map whose first key is
                    // taken as the option name.
                    Map cn = (Map) map.get("CN");
                    List inners = (List) cn.get("lv1");

                    ArrayList options = new ArrayList();
                    // The unrestricted option goes first and starts selected, which is what the
                    // j==0 check in loadPage and index 0 in resetFilters rely on.
                    Map<String, Object> item1 = new HashMap<>();
                    item1.put("name", "不限");
                    item1.put("selected", 1);
                    options.add(item1);
                    for (int i = 0; i < inners.size(); i++) {
                        Map<String, Object> tmpMap = (Map<String, Object>)inners.get(i);
                        Set<String> ks = tmpMap.keySet();
                        // The name is the first key in the entry's key-set order. With more than
                        // one key per entry, which one is taken depends on the map returned by the
                        // deserializer.
                        ArrayList<String> k = new ArrayList<>(ks);
                        Map<String, Object> item = new HashMap<>();
                        item.put("name", k.get(0).toString());
                        item.put("selected", 0);
                        options.add(item);
                    }
                    buildFilterGroups(options);
                }
                else {
                    ToastUtils.showShort(FundingRequirementLibActivity.this.baseContext.getString(R.string.load_data_failed));
                }
            }
        };

        ApiCallback apiCallback = new ApiCallback(callback);
        requestManager.add(apiCallback);
        RegionApi.fetchIndustries(apiCallback);
    }

    /**
     * Appends the groups in a fixed order: source (group_type 1), BP (2), then industry (3)
     * holding the given options. It then switches the navigation bar to its filter icon and hands
     * the groups to the drawer adapter.
     */
    public final void buildFilterGroups(ArrayList<Map> options) {
        // 来源
        Map option1 = new HashMap<String, Object>();
        option1.put("arr", createSourceOptions());
        option1.put("name", "来源");
        option1.put("unfold", 0);
        option1.put("type", 10);
        option1.put("group_type", 1);
        filterGroups.add(option1);

        // BP
        Map option2 = new HashMap<String, Object>();
        option2.put("arr", createBpOptions());
        option2.put("name", "BP");
        option2.put("unfold", 0);
        option2.put("type", 10);
        option2.put("group_type", 2);
        filterGroups.add(option2);

        // 行业领域
        Map option = new HashMap<String, Object>();
        // Null or empty options still produce an industry group, with an empty arr.
        if (ObjectUtils.isEmpty(options)) {
            option.put("arr", new ArrayList());
        }
        else {
            option.put("arr", options);
        }
        option.put("name", "行业领域");
        option.put("unfold", 0);
        option.put("type", 0);
        option.put("group_type", 3);
        filterGroups.add(option);
        navigationView.setType(0);
        navigationView.setRightImageView1(R.mipmap.ic_filter_on);
        // The adapter gets the same filterGroups list, so selections made in the drawer change the
        // maps that loadPage reads.
        filterAdapter.setData(filterGroups, 6);
    }

    /**
     * Source choices for the drawer. Each value is sent as funding_requirement_source, with 0 for
     * all sources. Only the first option starts selected.
     */
    public final List createSourceOptions() {
        List options = new ArrayList();

        Map<String, Object> item1 = new HashMap<>();
        item1.put("name", "全部");
        item1.put("value", 0);
        item1.put("selected", 1);

        Map<String, Object> item2 = new HashMap<>();
        item2.put("name", "企业提供");
        item2.put("value", 75050);
        item2.put("selected", 0);

        Map<String, Object> item3 = new HashMap<>();
        item3.put("name", "燧石星火");
        item3.put("value", 75040);
        item3.put("selected", 0);

        Map<String, Object> item4 = new HashMap<>();
        item4.put("name", "新闻");
        item4.put("value", 75020);
        item4.put("selected", 0);

        options.add(item1);
        options.add(item2);
        options.add(item3);
        options.add(item4);

        return options;
    }

    /**
     * BP choices. The value "", "Y" or "N" is sent as funding_requirement_hasBP, and the empty
     * first option starts selected.
     */
    public final List createBpOptions() {
        List bpOptions = new ArrayList();

        Map<String, Object> item1 = new HashMap<>();
        item1.put("name", "全部");
        item1.put("value", "");
        item1.put("selected", 1);

        Map<String, Object> item2 = new HashMap<>();
        item2.put("name", "有");
        item2.put("value", "Y");
        item2.put("selected", 0);

        Map<String, Object> item3 = new HashMap<>();
        item3.put("name", "无");
        item3.put("value", "N");
        item3.put("selected", 0);

        bpOptions.add(item1);
        bpOptions.add(item2);
        bpOptions.add(item3);

        return bpOptions;
    }

    /**
     * Hides the inherited navigation bar and uses the layout's own nav view instead. Its right
     * button opens and closes the filter drawer.
     */
    public final void initNavigation() {
        NavigationView rootNav = getNavigationView();
        rootNav.setVisibility(View.GONE);
        navigationView = findViewById(R.id.nav);
        navigationView.setTitleView("在融项目");
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                FundingRequirementLibActivity.this.onBackPressed();
            }

            @Override
            public void onRightClick(View v) {
                toggleDrawer();
            }
        });
    }

    /**
     * Finds the list, refresh, status and drawer views; wires the web link, the drawer behaviour
     * and the reset and filter buttons; and sets up the filter grid and its adapter.
     */
    public final void initViews6() {
        listView = findViewById(R.id.listview);
        refreshLayout = findViewById(R.id.refreshLayout);
        statusView = findViewById(R.id.status_view);
        drawerLayout = findViewById(R.id.drawer_layout);
        webLinkView = findViewById(R.id.webview);
        webLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens WebViewActivity with a fixed type, title and address passed as extras.
                Intent intent = new Intent(baseContext, WebViewActivity.class);
                intent.putExtra("type", "rhino_AD");
                intent.putExtra("name", "融资需求");
                intent.putExtra("url", "https://www.wjx.cn/jq/60512003.aspx");
                startActivity(intent);
            }
        });

        // 通过反射将 DrawerLayout 的字段 c 设为 50dp
        try {
            // Sets DrawerLayout's private mMinDrawerMargin so an open drawer leaves 50dp of
            // content uncovered; at density 3.0 that is 150px. If the reflection fails, the
            // exception is printed and the default margin stays.
            Field mBottomDragger = DrawerLayout.class.getDeclaredField("mMinDrawerMargin");
            mBottomDragger.setAccessible(true);
            int touchWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            mBottomDragger.set(drawerLayout, touchWidth);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Semi-transparent black dims the content behind the drawer, and a lighter tint is used as
        // the right drawer's edge shadow.
        drawerLayout.setScrimColor(Color.parseColor("#55000000"));
        drawerLayout.setDrawerShadow(new ColorDrawable(Color.parseColor("#22000000")), Gravity.RIGHT);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // While open, the drawer is unlocked so it can be swiped shut. Clearing
                // filterChanged starts tracking changes for this opening.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                filterChanged = false;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Locking closed again stops edge swipes, so only toggleDrawer opens the drawer.
                // The reload happens only if a filter changed while the drawer was open.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                if (filterChanged) {
                    refreshLayout.autoRefresh();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {}

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {}
        });
        // The drawer starts locked closed for the same reason.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        resetButton = findViewById(R.id.reset_btn);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetFilters();
            }
        });
        // 筛选
        filterButton = findViewById(R.id.filterButton);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleDrawerFromView();
            }
        });
        filterList = findViewById(R.id.filter_list);

        // Any selection change in the drawer marks filterChanged. The reload itself waits until
        // the drawer closes.
        filterAdapter = new FilterViewAdapter(baseContext);
        filterAdapter.setOnFilterChangeListener(new FilterViewAdapter.FilterChangeListener(){
            @Override
            public void onFilterChanged() {
                filterChanged = true;
            }
        });
        // Three-column grid; FilterSpanLookup, given the adapter and the layout manager, decides
        // how many columns each item spans.
        GridLayoutManager layoutManager = new GridLayoutManager(FundingRequirementLibActivity.this, 3);
        layoutManager.setSpanSizeLookup(new FilterSpanLookup(filterAdapter, layoutManager));

        filterList.setLayoutManager(layoutManager);
        filterList.setAdapter(filterAdapter);
    }

    /**
     * Puts every source, BP and industry group back to its first option only, unselecting the
     * rest. Groups with other group_type values are left alone.
     */
    public final void resetFilters() {
        for (int i = 0; i < filterGroups.size(); i++) {
            Map item = filterGroups.get(i);
            int groupType = Integer.valueOf(item.get("group_type").toString());
            List options = (List) item.get("arr");
            for (int j = 0; j < options.size(); j++) {
                if (groupType == 1) {
                    if (j == 0) {
                        ((Map) options.get(j)).put("selected", 1);
                    }
                    else {
                        ((Map) options.get(j)).put("selected", 0);
                    }
                }
                else if (groupType == 2 || groupType == 3) {
                    if (j == 0) {
                        ((Map) options.get(j)).put("selected", 1);
                    }
                    else {
                        ((Map) options.get(j)).put("selected", 0);
                    }
                }
            }
        }
        // The adapter is redrawn because the option maps were changed in place.
        filterAdapter.notifyDataSetChanged();
        // Marking a change makes the next drawer close reload with the default filters.
        filterChanged = true;
    }

    /**
     * The filter button and the navigation icon both end up in toggleDrawer.
     */
    public final void toggleDrawerFromView() {
        toggleDrawer();
    }

    /**
     * Opens the right-hand drawer if it is closed and closes it otherwise; the drawer listener
     * above handles locking and reloading.
     */
    public final void toggleDrawer() {
        // 右滑状态
        if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            // 打开
            drawerLayout.openDrawer(Gravity.RIGHT);
        } else {
            // 关闭
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }
}
