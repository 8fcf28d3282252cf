/*
 * Shows a paged list of companies that match an industry tag, a sort tab and a set of drawer
 * filters, and lets the user track or untrack each company. On start it loads the filter options
 * into a grid inside a right-side drawer and triggers a pull-to-refresh. Each refresh or load-more
 * makes two requests: searchCompanies builds the query from filterGroups and sortOptions and gets
 * company codes, then loadCompanyList fetches the details for those codes into resultList.
 * resultList is the same list the inner SearchResultAdapter renders, so every change to it must be
 * followed by an adapter notify. Filter changes only set pendingRefresh, and the search runs when
 * the drawer closes.
 */
package com.calderex.module.industry.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.TypedValue;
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
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.calderex.adapters.Adapter.FilterViewAdapter;
import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.utils.SpanUtils;
import com.calderex.utils.view.FilterSpanLookup;
import app.core.data.net.api.CompanyApi;
import app.core.data.net.api.RegionApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.base.BaseActivity;
import com.calderex.base.CommonNavActivity;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.utils.RDConstants;
import com.calderex.utils.network.netsubscribe.SearchSubcribe;
import com.calderex.widget.TrackedButton;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shehuan.statusview.StatusView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IndustrySearchResultActivity extends CommonNavActivity {
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;
    public RecyclerView gridRecyclerView;
    public FilterViewAdapter gridAdapter;
    public TextView resetButton;
    public TextView filterButton;
    public TextView totalCountText;

    public TextView defaultSortView;
    public TextView timeSortView;
    public TextView amountSortView;

    public RecyclerView resultRecyclerView;
    public SmartRefreshLayout refreshLayout;
    public StatusView statusView;

    /**
     * Read from the launch intent. When it is not empty it is added to tag_names in every search,
     * in both query branches.
     */
    public String tagName = null;

    /**
     * Filter groups built by buildFilterGroups. Each is a map whose "arr" list holds option maps
     * with a "selected" flag of 0 or 1, and whose "group_type" from 0 to 4 tells searchCompanies
     * how to turn the selections into query fields.
     */
    public ArrayList<Map> filterGroups;
    /**
     * One map per sortLabels entry, holding "selected" (0/1), "title", "order" (1 or -1) and a
     * "sort" code. searchCompanies sends the order and sort of the first selected entry.
     */
    public ArrayList<Map> sortOptions;
    /**
     * The fourth label is count text and has no tab listener, but initSortOptions still gives it a
     * sortOptions entry with sort 0.
     */
    public String[] sortLabels = {"综合", "融资时间", "融资金额", "共0条"};


    /**
     * Holds company maps (type 0) and notice maps (type 100001). The adapter keeps this same
     * reference, so clearing or adding here changes what the RecyclerView shows.
     */
    public List resultList = null;
    public SearchResultAdapter adapter;
    /**
     * Offset of the page being requested: 0 on refresh, or the current row count on load-more.
     */
    public int pageOffset = 0;
    /**
     * Set when a filter is changed or reset while the drawer is in use. It is read on drawer close
     * to decide whether to search again.
     */
    public boolean pendingRefresh = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_industry_search_result;
    }

    @Override
    public void initViews() {
        // Null when the extra is absent. The StringUtils.isEmpty checks in searchCompanies treat
        // null and "" alike.
        tagName = getIntent().getStringExtra("tagName");

        // Both lists must exist before initContentViews hands resultList to the adapter and before
        // any search reads filterGroups.
        resultList = new ArrayList<>();
        filterGroups = new ArrayList<>();
        initNavigation();
        initContentViews();
        initSortOptions();
        // Loading the options is asynchronous. Until it succeeds, filterGroups stays empty and
        // searches use the default query branch.
        loadFilterOptions();

        // autoRefresh invokes the OnRefreshListener set in initContentViews, so that listener must
        // already be registered. It starts the first search at offset 0.
        refreshLayout.autoRefresh();
    }

    public final void initNavigation() {
        // The base activity's navigation bar is hidden, and this layout's own NavigationView is
        // used instead.
        getNavigationView().setVisibility(View.GONE);
        navigationView = findViewById(R.id.industry_filter_result_navigation);
        navigationView.setTitleView("项目列表");
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View v) {
                // The right button is the filter icon, which buildFilterGroups installs once the
                // options have loaded. It opens or closes the drawer.
                toggleDrawer();
            }
        });
    }

    public final void initContentViews() {
        resultRecyclerView = findViewById(R.id.industry_filter_result_recyclerView);
        refreshLayout = findViewById(R.id.industry_filter_result_refreshLayout);
        statusView = findViewById(R.id.industry_filter_result_statusView);
        drawerLayout = findViewById(R.id.industry_filter_result_drawerLayout);
        defaultSortView = findViewById(R.id.industry_filter_result_defaultSortTextView);
        timeSortView = findViewById(R.id.industry_filter_result_timeSortTextView);
        amountSortView = findViewById(R.id.industry_filter_result_amountSortTextView);
        totalCountText = findViewById(R.id.industry_filter_result_totalCountTextView);

        defaultSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab reselects itself through updateSortTabs, which also flips the order of
                // entries 1–3, then refreshes from offset 0.
                updateSortTabs(0);
                refreshLayout.autoRefresh();
            }
        });
        timeSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSortTabs(1);
                refreshLayout.autoRefresh();
            }
        });
        amountSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSortTabs(2);
                refreshLayout.autoRefresh();
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false);
        resultRecyclerView.setLayoutManager(layoutManager);
        // The adapter is given resultList itself, not a copy, so both sides see the same rows.
        adapter = new SearchResultAdapter(baseContext, resultList);
        resultRecyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh resets paging. Load-more is re-enabled here because an error notice row
                // turns it off.
                pageOffset = 0;
                refreshLayout.setNoMoreData(false);
                refreshLayout.setEnableLoadMore(true);
                searchCompanies(pageOffset);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The next page starts after the rows already shown. For example, with 20 rows
                // loaded the request uses offset 20.
                pageOffset = resultList.size();
                searchCompanies(pageOffset);
            }
        });

        //设置drawer可以映入的距离
        try {
            // Sets DrawerLayout's declared field "c" to 50dp in pixels, for example 150 px at
            // density 3.0. Any failure, such as the field not existing, is caught and printed, and
            // the layout's own value is kept.
            Field dragEdgeWidth = DrawerLayout.class.getDeclaredField("c");
            dragEdgeWidth.setAccessible(true);
            int maxDragDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            dragEdgeWidth.set(drawerLayout, maxDragDistance);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //设置遮罩颜色
        drawerLayout.setScrimColor(Color.parseColor("#55000000"));
        //设置阴影
        drawerLayout.setDrawerShadow(new ColorDrawable(Color.parseColor("#22000000")), 5);
        // Only the open and close events are used. They switch the lock mode and run any deferred
        // search.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // While open, the drawer is unlocked so the user can swipe or tap the scrim to
                // close it. pendingRefresh is cleared so only changes made during this opening
                // count.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                pendingRefresh = false;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Relocking closed stops edge swipes from opening the drawer, so only the filter
                // icon and filter button can open it. A refresh runs only if a filter changed
                // while it was open.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                if (pendingRefresh) {
                    refreshLayout.autoRefresh();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

        });


        // The drawer starts locked closed, which matches the state onDrawerClosed restores.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        resetButton = findViewById(R.id.industry_filter_result_resetButton);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilters();
            }
        });
        filterButton = findViewById(R.id.industry_filter_result_filterButton);
        // onFilterClicked toggles the drawer. When the drawer is open this closes it, and
        // onDrawerClosed then searches if pendingRefresh is set.
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterClicked();
            }
        });
        gridRecyclerView = findViewById(R.id.industry_filter_result_gridRecyclerView);
        gridAdapter = new FilterViewAdapter(baseContext);
        // Selecting an option does not search right away. The flag defers the search until the
        // drawer closes.
        gridAdapter.setOnFilterChangeListener(new FilterViewAdapter.FilterChangeListener() {
            @Override
            public void onFilterChanged() {
                pendingRefresh = true;
            }
        });
        // Three-column grid. FilterSpanLookup supplies the span size of each position in the
        // adapter.
        final GridLayoutManager gridManager = new GridLayoutManager(IndustrySearchResultActivity.this, 3);
        gridManager.setSpanSizeLookup(new FilterSpanLookup(gridAdapter, gridManager));
        gridRecyclerView.setLayoutManager(gridManager);
        gridRecyclerView.setAdapter(gridAdapter);
    }

    /**
     * Builds one sortOptions entry per sortLabels entry, pairing each label with the code at the
     * same index of order. Index 0 starts selected.
     */
    public final void initSortOptions() {
        sortOptions = new ArrayList<>();
        // These codes are sent unchanged as the "sort" field. Index 3 belongs to the count label.
        int[] order = {76001, 76006, 76007, 0};
        for (int i = 0; i < sortLabels.length; i++) {
            Map item = new HashMap();
            String title = sortLabels[i];
            if (i == 0) {
                item.put("selected", 1);
            } else {
                item.put("selected", 0);
            }
            item.put("title", title);
            // Every entry starts at 1, but the updateSortTabs(0) call below flips entries 1–3 to
            // -1 right away.
            item.put("order", 1);
            item.put("sort", order[i]);
            sortOptions.add(item);
        }
        updateSortTabs(0);
    }

    /**
     * Marks position as the only selected entry, flips the order of entries 1–3 on every call, and
     * restyles the three tab views to match. It must run after the tab views are found and after
     * sortOptions is filled.
     */
    public final void updateSortTabs(int position) {
        for (int i = 0; i < sortOptions.size(); i++) {
            Map item = sortOptions.get(i);
            if (position == i) {
                item.put("selected", 1);
            } else {
                item.put("selected", 0);
            }
            // Entry 0 never flips. Entries 1–3 start equal and flip together, so they always hold
            // the same value. Trace: after init they are -1, the first tap on the time tab makes
            // them 1 (ascending arrow), and a second tap makes them -1 (descending arrow).
            if (i > 0) {
                if (item.get("order").equals(1)) {
                    item.put("order", -1);
                } else {
                    item.put("order", 1);
                }
            }
            // The drawables are reloaded on each pass. setCompoundDrawables draws nothing unless
            // bounds are set, hence the 6×11 dp bounds.
            Drawable bothArrowDrawable = baseContext.getResources().getDrawable(R.mipmap.icon_arrow_both, null);
            Drawable ascArrowDrawable = baseContext.getResources().getDrawable(R.mipmap.icon_arrow_asc, null);
            Drawable descArrowDrawable = baseContext.getResources().getDrawable(R.mipmap.icon_arrow_desc, null);
            bothArrowDrawable.setBounds(0, 0, SizeUtils.dp2px(6), SizeUtils.dp2px(11));
            ascArrowDrawable.setBounds(0, 0, SizeUtils.dp2px(6), SizeUtils.dp2px(11));
            descArrowDrawable.setBounds(0, 0, SizeUtils.dp2px(6), SizeUtils.dp2px(11));
            // The tapped tab gets textColorBlack2 and the other two get textColorBlack. Unselected
            // time or amount tabs show the two-way arrow.
            int selectedBlackColor = getResources().getColor(R.color.textColorBlack, null);
            int defaultBlackColor = getResources().getColor(R.color.textColorBlack2, null);
            switch (position) {
                case 0: {//综合
                    defaultSortView.setTextColor(defaultBlackColor);
                    timeSortView.setTextColor(selectedBlackColor);
                    amountSortView.setTextColor(selectedBlackColor);
                    timeSortView.setCompoundDrawables(null, null, bothArrowDrawable, null);
                    amountSortView.setCompoundDrawables(null, null, bothArrowDrawable, null);
                    break;
                }
                case 1: {//时间
                    defaultSortView.setTextColor(selectedBlackColor);
                    timeSortView.setTextColor(defaultBlackColor);
                    amountSortView.setTextColor(selectedBlackColor);
                    // Because entries 1–3 share one order value, reading it from the entry of the
                    // current pass gives the same arrow on every pass: -1 shows the descending
                    // icon and any other value shows the ascending one.
                    if (StringUtils.equals(item.get("order").toString(), "-1")) {
                        timeSortView.setCompoundDrawables(null, null, descArrowDrawable, null);
                    } else {
                        timeSortView.setCompoundDrawables(null, null, ascArrowDrawable, null);
                    }
                    amountSortView.setCompoundDrawables(null, null, bothArrowDrawable, null);
                    break;
                }
                case 2: {//金额
                    defaultSortView.setTextColor(selectedBlackColor);
                    timeSortView.setTextColor(selectedBlackColor);
                    amountSortView.setTextColor(defaultBlackColor);
                    timeSortView.setCompoundDrawables(null, null, bothArrowDrawable, null);
                    if (StringUtils.equals(item.get("order").toString(), "-1")) {
                        amountSortView.setCompoundDrawables(null, null, descArrowDrawable, null);
                    } else {
                        amountSortView.setCompoundDrawables(null, null, ascArrowDrawable, null);
                    }
                    break;
                }
            }
        }
    }


    /**
     * 5 is the value of Gravity.RIGHT, the side where the filter drawer sits.
     */
    public final void toggleDrawer() {
        if (!drawerLayout.isDrawerOpen(5)) {
            drawerLayout.openDrawer(5);
        } else {
            drawerLayout.closeDrawer(5);
        }
    }

    /**
     * Clears every option in every group but does not search. The search runs on drawer close
     * through pendingRefresh. The sort selection is left as it is.
     */
    public final void resetFilters() {
        for (int i = 0; i < filterGroups.size(); i++) {
            Map group = filterGroups.get(i);
            List data = (List) group.get("arr");
            for (int j = 0; j < data.size(); j++) {
                Map item = (Map) data.get(j);
                item.put("selected", 0);
            }
        }
        gridAdapter.notifyDataSetChanged();
        pendingRefresh = true;
    }

    public final void onFilterClicked() {
        toggleDrawer();
    }

    /**
     * Fetches the filter options once and turns them into filterGroups. Failures only show a
     * toast, and the list keeps using the default query branch.
     */
    public final void loadFilterOptions() {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // Code 0 is success. Any other code shows the generic request error text.
                if (((Number) result.get("code")).intValue() == 0) {
                    // The list is cleared before rebuilding so a repeated success does not
                    // duplicate groups.
                    filterGroups.clear();
                    String plainResult = result.get("plain_result").toString();
                    // plain_result holds the options as a JSON string, which is parsed into a map
                    // before building the groups.
                    Map options = (Map) RDConstants.config.fromJson(plainResult, RDConstants.mapType);
                    buildFilterGroups(options);
                } else {
                    ToastUtils.showShort(baseContext.getString(R.string.requestErrorText));
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(final String description, final int code) {
                ToastUtils.showShort(description);
            }
        });
        requestManager.add(callback);
        RegionApi.fetchFilterOptions(callback);
    }

    /**
     * Turns the parsed options into five groups in a fixed order, each with "arr", "name",
     * "unfold", "type" and "group_type". The keys locations, yellowTags, rounds and years must all
     * be present, because each list is used without a null check.
     */
    public final void buildFilterGroups(Map options) {
        //地区
        List locations = (List) options.get("locations");
        // The extra "abroad" option is put at index 0. searchCompanies relies on that index: when
        // it is selected it sends domestic=false and ignores the other locations.
        Map abroad = new HashMap();
        abroad.put("value", false);
        abroad.put("name", "国外");
        locations.add(0, abroad);
        // Every option gets selected=0 so the selection checks in searchCompanies always find a
        // value to compare.
        for (int i = 0; i < locations.size(); i++) {
            ((Map) locations.get(i)).put("selected", 0);
        }
        Map locationGroup = new HashMap();
        locationGroup.put("arr", locations);
        locationGroup.put("name", "国家地区");
        locationGroup.put("unfold", 0);
        // searchCompanies dispatches only on group_type. The "type" key is not read anywhere in
        // this file.
        locationGroup.put("type", 0);
        locationGroup.put("group_type", 0);
        filterGroups.add(locationGroup);

        //特色标签
        List tags = (List) options.get("yellowTags");
        for (int i = 0; i < tags.size(); i++) {
            ((Map) tags.get(i)).put("selected", 0);
        }
        Map tagGroup = new HashMap();
        tagGroup.put("arr", tags);
        tagGroup.put("name", "示例特色标签");
        tagGroup.put("unfold", 0);
        tagGroup.put("type", 1);
        tagGroup.put("group_type", 1);
        filterGroups.add(tagGroup);

        //轮次
        List rounds = (List) options.get("rounds");
        for (int i = 0; i < rounds.size(); i++) {
            ((Map) rounds.get(i)).put("selected", 0);
        }
        Map roundGroup = new HashMap();
        roundGroup.put("arr", rounds);
        roundGroup.put("name", "当前轮次");
        roundGroup.put("unfold", 0);
        roundGroup.put("type", 2);
        roundGroup.put("group_type", 2);
        filterGroups.add(roundGroup);

        //年份，两个分组各用一份拷贝
        List years = (List) options.get("years");
        // The source year map is reset and a copy is added, so this group's selections live in its
        // own list.
        List fundingYears = new ArrayList();
        for (int i = 0; i < years.size(); i++) {
            Map year = (Map) years.get(i);
            year.put("selected", 0);
            fundingYears.add(BaseActivity.copyMap(year));
        }
        Map fundingGroup = new HashMap();
        fundingGroup.put("arr", fundingYears);
        fundingGroup.put("name", "最新获投");
        fundingGroup.put("unfold", 0);
        fundingGroup.put("type", 10);
        fundingGroup.put("group_type", 3);
        filterGroups.add(fundingGroup);

        // A second pass over the same years builds the establishment-date group from fresh copies,
        // kept apart from the funding group's list.
        List establishYears = new ArrayList();
        for (int i = 0; i < years.size(); i++) {
            Map year = (Map) years.get(i);
            year.put("selected", 0);
            establishYears.add(BaseActivity.copyMap(year));
        }
        Map establishGroup = new HashMap();
        establishGroup.put("arr", establishYears);
        establishGroup.put("name", "成立时间");
        establishGroup.put("unfold", 0);
        establishGroup.put("type", 10);
        establishGroup.put("group_type", 4);
        filterGroups.add(establishGroup);

        // The filter icon appears on the navigation bar only once the groups exist.
        navigationView.setType(0);
        navigationView.setRightImageView1(R.mipmap.icon_filter);
        // Hands the groups to the grid. The grid's selections change the same option maps that
        // searchCompanies later reads.
        gridAdapter.setData(filterGroups, 2);
    }

    /**
     * First stage of a page load. It builds the query from filterGroups, tagName and the selected
     * sort, asks the server for matches at offset, and on hits passes the company codes to
     * loadCompanyList. The refresh and load-more states are closed by this callback or by
     * loadCompanyList.
     */
    public final void searchCompanies(final int offset) {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                Number currentCode = (Number) result.get("code");
                if (currentCode.intValue() == 0) {
                    List data = (List) result.get("data");
                    // total is parsed from its string form. It fills the count label and tells
                    // loadCompanyList when paging is done.
                    final int total = Integer.valueOf(result.get("total").toString());
                    totalCountText.setText("共" + total + "条");
                    if (data.size() > 0) {
                        // The search only returns company_code per hit. The display fields come
                        // from the second request in loadCompanyList.
                        List companyCodes = new ArrayList();
                        for (int i = 0; i < data.size(); i++) {
                            Map m = (Map) data.get(i);
                            companyCodes.add(m.get("company_code"));
                        }

                        loadCompanyList(companyCodes, offset, total);
                    } else {
                        // An empty next page ends paging. An empty first page (a new search or
                        // filter) clears the old rows and shows the empty status view.
                        if (offset > 0) {//搜索结果为空
                            refreshLayout.setNoMoreData(true);
                        } else {
                            resultList.clear();
                            showResult("", 80005, refreshLayout, statusView);
                        }
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                    }
                } else {
                    // Codes listed in RDConstants.errorCodes add a type-100001 notice row, which
                    // bindErrorMessage renders. Load-more is turned off so no page is requested
                    // after the notice.
                    if (RDConstants.errorCodes.contains(currentCode.intValue())) {
                        Map rdError = new HashMap();
                        rdError.put("type", 100001);
                        rdError.put("code", currentCode);
                        resultList.add(rdError);
                        adapter.notifyItemInserted(resultList.size() - 1);
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        // For other failure codes, a toast is shown when rows are already visible.
                        // Otherwise the status view shows the error in place of the empty list.
                        String networkErrorMessage = baseContext.getString(R.string.requestErrorText);
                        if (resultList.size() > 0) {
                            ToastUtils.showShort(networkErrorMessage);
                        } else {
                            showResult(networkErrorMessage, 80003, refreshLayout, statusView);
                        }
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(final String description, final int code) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (resultList.size() > 0) {
                    ToastUtils.showShort(description);
                } else {
                    showResult(description, code, refreshLayout, statusView);
                }
            }
        });
        requestManager.add(callback);
        Map queryParams = new HashMap();
        // The pattern matches the year strings built below. Parsing uses the device's default
        // locale and time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.getDefault());
        if (!ObjectUtils.isEmpty(filterGroups)) {
            List tags = new ArrayList<>();
            List locationCodes = new ArrayList<>();//地区标签
            List rounds = new ArrayList<>();//融资轮次Code列表
            // These stay 0 when no year is selected in the matching group.
            long fundingDateStart = 0L;
            long fundingDateEnd = 0L;
            long establishDateStart = 0L;
            long establishDateEnd = 0L;
            for (int i = 0; i < filterGroups.size(); i++) {
                Map group = filterGroups.get(i);
                int type = Integer.valueOf(group.get("group_type").toString());
                if (type == 0) {
                    List data = (List) group.get("arr");
                    // Index 0 is the abroad option inserted by buildFilterGroups.
                    Map item0 = (Map) data.get(0);
                    if (item0.get("selected").equals(1)) {
                        queryParams.put("domestic", false);
                    } else {
                        // Starts at 1 to skip the abroad option and collects the "value" of each
                        // selected location.
                        for (int j = 1; j < data.size(); j++) {
                            Map value = (Map) data.get(j);
                            if (value.get("selected").equals(1)) {
                                locationCodes.add(value.get("value"));
                            }
                        }
                        // domestic is true when at least one location is chosen and null when none
                        // are chosen.
                        if (locationCodes.size() > 0) {
                            queryParams.put("domestic", true);
                        } else {
                            queryParams.put("domestic", null);
                        }
                    }
                } else if (type == 1) {
                    List data = (List) group.get("arr");
                    for (int m = 0; m < data.size(); m++) {
                        Map item = (Map) data.get(m);
                        if (item.get("selected").equals(1)) {
                            // Tags are sent by their "name". Rounds and locations are sent by
                            // their "value".
                            tags.add(item.get("name"));
                        }
                    }
                    // tagName from the intent is sent along with the user's selected tags.
                    if (!StringUtils.isEmpty(tagName)) {
                        tags.add(tagName);
                    }
                } else if (type == 2) {
                    List data = (List) group.get("arr");
                    for (int m = 0; m < data.size(); m++) {
                        Map item = (Map) data.get(m);
                        if (item.get("selected").equals(1)) {
                            rounds.add(item.get("value"));
                        }
                    }
                } else if (type == 3) {//最新获投
                    List data = (List) group.get("arr");
                    for (int m = 0; m < data.size(); m++) {
                        Map item = (Map) data.get(m);
                        if (item.get("selected").equals(1)) {
                            int year = Integer.valueOf(item.get("value").toString());
                            fundingDateStart = TimeUtils.string2Millis(year + "-01-01 00:00:00 000", simpleDateFormat);
                            fundingDateEnd = TimeUtils.string2Millis(year + "-12-31 23:59:59 000", simpleDateFormat);
                        }
                    }
                } else if (type == 4) {
                    List data = (List) group.get("arr");
                    for (int m = 0; m < data.size(); m++) {
                        Map item = (Map) data.get(m);
                        if (item.get("selected").equals(1)) {
                            int year = Integer.valueOf(item.get("value").toString());
                            establishDateStart = TimeUtils.string2Millis(year + "-01-01 00:00:00 000", simpleDateFormat);
                            establishDateEnd = TimeUtils.string2Millis(year + "-12-31 23:59:59 000", simpleDateFormat);
                        }
                    }
                }
            }
            // The lists are sent even when they are empty.
            queryParams.put("corporate_rounds", rounds);
            queryParams.put("corporate_locationIds", locationCodes);
            queryParams.put("tag_names", tags);
            queryParams.put("funding_fundingDate_start", fundingDateStart);
            queryParams.put("funding_fundingDate_end", fundingDateEnd);
            queryParams.put("corporate_establishDate_start", establishDateStart);
            queryParams.put("corporate_establishDate_end", establishDateEnd);
        } else {
            // Every filter but tagName is sent empty or 0 here. domestic is "" in this branch, while the
            // branch above sends true, false or null.
            queryParams.put("corporate_rounds", new ArrayList());
            queryParams.put("corporate_locationIds", new ArrayList());
            queryParams.put("tag_names", StringUtils.isEmpty(tagName) ? new ArrayList() : new ArrayList(java.util.Collections.singletonList(tagName)));
            queryParams.put("domestic", "");
            queryParams.put("funding_fundingDate_start", 0l);
            queryParams.put("funding_fundingDate_end", 0l);
            queryParams.put("corporate_establishDate_start", 0l);
            queryParams.put("corporate_establishDate_end", 0l);
        }


        // updateSortTabs leaves exactly one entry selected, so this sends that entry's order and
        // sort.
        for (int i = 0; i < sortOptions.size(); i++) {
            Map item = sortOptions.get(i);
            if (item.get("selected").equals(1)) {
                queryParams.put("order", item.get("order"));
                queryParams.put("sort", item.get("sort"));
                break;
            }
        }
        RegionApi.searchCompanies(queryParams, offset, callback);
    }

    /**
     * Second stage of a page load. It fetches details for companyCodes, appends them as type-0
     * rows, and ends paging once the row count reaches total. On any outcome it closes the refresh
     * and load-more states.
     */
    public final void loadCompanyList(List companyCodes, final int offset, final int total) {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                Number currentCode = (Number) result.get("code");
                if (currentCode.intValue() == 0) {
                    List data = (List) result.get("list");
                    // Old rows are cleared only for offset 0 and only after new data arrives, so
                    // they stay visible while a refresh is in flight.
                    if (offset == 0) {
                        resultList.clear();
                    }
                    for (int i = 0; i < data.size(); i++) {
                        Map tran = (HashMap) data.get(i);
                        // Type 0 makes getItemViewType choose the company row layout.
                        tran.put("type", 0);
                        resultList.add(tran);
                    }
                    // For example, with total 25 and pages of 20, the second page brings the count
                    // to 25, and further load-more is turned off.
                    if (resultList.size() >= total) {
                        refreshLayout.setNoMoreData(true);
                    }
                    if (resultList.size() <= 0) {//搜索结果为空
                        showResult("", 80005, refreshLayout, statusView);
                    }
                } else {
                    // Same notice handling as in searchCompanies, except that a first page also
                    // clears the old rows before adding the notice.
                    if (RDConstants.errorCodes.contains(currentCode.intValue())) {
                        if (offset == 0) {
                            resultList.clear();
                        }
                        Map rdError = new HashMap();
                        rdError.put("type", 100001);
                        rdError.put("code", currentCode);
                        resultList.add(rdError);
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        String networkErrorMessage = baseContext.getString(R.string.requestErrorText);
                        if (resultList.size() > 0) {
                            ToastUtils.showShort(networkErrorMessage);
                        } else {
                            showResult(networkErrorMessage, 80003, refreshLayout, statusView);
                        }
                    }
                }
                // The content view is shown whenever any row exists, including a lone notice row.
                if (resultList.size() > 0) {
                    statusView.showContentView();
                }
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onComplete() {
                // Also closes both loading states, whichever success or error path ran.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(final String description, final int code) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (resultList.size() > 0) {
                    ToastUtils.showShort(description);
                } else {
                    showResult(description, code, refreshLayout, statusView);
                }
            }
        });
        requestManager.add(callback);
        SearchSubcribe.fetchByCodeList(companyCodes, callback);
    }

    /**
     * Asks the server to toggle tracking for one company. On success it flips that company's
     * "tracked" flag and redraws its row.
     */
    public final void toggleTrack(final Map company, final int position) {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                Number currentCode = (Number) result.get("code");
                if (currentCode.intValue() == 0) {
                    // A plain_result of 0 means the toggle was refused, and the error toast is
                    // shown.
                    Number plainResult = (Number) result.get("plain_result");
                    if (plainResult.intValue() == 0) {
                        ToastUtils.showLong(R.string.errorTrackText);
                    } else {
                        if (resultList.size() > 0) {
                            // company is the same map stored in resultList, so flipping "tracked"
                            // here is what the rebind at position shows. Tracking logs two
                            // analytics events, and untracking logs one.
                            Object tracked = company.get("tracked");
                            if (tracked.equals(true)) {
                                company.put("tracked", false);
                                MobclickAgent.onEvent(baseContext, "CancelTrack_TrackCompanyTotal_ID");
                            } else {
                                company.put("tracked", true);
                                MobclickAgent.onEvent(baseContext, "trackCompanyTotal_ID");
                                MobclickAgent.onEvent(baseContext, "search_TrackCompanyTotal_ID");
                            }
                            adapter.notifyItemChanged(position);
                        }
                    }
                } else {
                    ToastUtils.showLong(getString(R.string.requestErrorText));
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(final String description, final int code) {
                ToastUtils.showLong(getString(R.string.requestErrorText));
            }
        });
        requestManager.add(callback);
        // The id is parsed from its string form before the call.
        CompanyApi.toggleTrack(Integer.valueOf(company.get("id").toString()), callback);
    }

    /**
     * Renders resultList as either company rows or notice rows, chosen by each map's "type" value.
     */
    public class SearchResultAdapter extends RecyclerView.Adapter {
        public Context context;
        public List items = null;
        public LayoutInflater inflater;

        public SearchResultAdapter(Context context, List list) {
            this.context = context;
            // Keeps the reference passed in, which is the activity's resultList.
            this.items = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // 100001 is the notice row type added by the error paths. Any other type inflates a
            // company row.
            if (viewType == 100001) {
                View view = inflater.inflate(R.layout.list_item_notice, parent, false);
                holder = new VisitOverrunViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.search_result_item, parent, false);
                holder = new CompanyViewHolder(view);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final Map item = (Map) items.get(position);
            int type = Integer.valueOf(item.get("type").toString());
            if (type == 100001) {
                bindErrorMessage((VisitOverrunViewHolder) viewHolder, Integer.valueOf(item.get("code").toString()));
            } else {
                CompanyViewHolder holder = (CompanyViewHolder)viewHolder;
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.img_default_logo)
                        .dontAnimate()
                        .dontTransform();
                // "logo" must be present, because toString is called on it. The placeholder shows
                // until Glide loads the image.
                Glide.with(context).load(item.get("logo").toString()).apply(requestOptions).into(holder.logoImage);
                holder.logoImage.setAdjustViewBounds(true);
                String companyName = item.get("name").toString();
                // Names over 10 chars are cut to 10 plus "..." if they contain any Chinese
                // character. Otherwise they are cut to 14 plus "..." only if longer than 14. For
                // example, a 12-char Latin name is kept, while a 16-char one becomes 14 chars plus
                // "...".
                if (companyName.length() > 10) {
                    if (containsChinese(companyName)) {
                        companyName = companyName.substring(0, 10) + "...";
                    } else {
                        if (companyName.length() > 14) {
                            companyName = companyName.substring(0, 14) + "...";
                        }
                    }
                }
                holder.nameText.setText(companyName);
                // The text is set in both branches because holders are recycled and could
                // otherwise show another row's location.
                if (ObjectUtils.isEmpty(item.get("locationName"))) {
                    holder.locationText.setText("");
                } else {
                    holder.locationText.setText(item.get("locationName").toString());
                }

                Resources resources = context.getResources();
                // Only a Boolean true gives the selected icon. Any other value shows the
                // unselected one.
                Drawable trackCompanyDrawable = item.get("tracked").equals(true) ?
                        resources.getDrawable(R.drawable.icon_track_selected, null) :
                        resources.getDrawable(R.drawable.icon_track_unselected, null);
                holder.trackButton.setBackground(trackCompanyDrawable);
                // The listener captures this row's map and position at bind time. toggleTrack
                // redraws that position after the server replies.
                holder.trackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleTrack(item, position);
                    }
                });
                String brief = item.get("brief").toString();
                // Visibility is set both ways so a recycled holder does not keep another row's
                // state.
                if (StringUtils.isEmpty(brief)) {
                    holder.briefText.setVisibility(View.GONE);
                } else {
                    holder.briefText.setVisibility(View.VISIBLE);
                    holder.briefText.setText(brief);
                }
                //融资路径
                if (ObjectUtils.isEmpty(item.get("funding"))) {
                    holder.fundingText.setVisibility(View.GONE);
                } else {
                    holder.fundingText.setVisibility(View.VISIBLE);
                    Map funding = (Map) item.get("funding");
                    // fundingDesc is itself a JSON string and supplies "money". fundingDate must
                    // be a Long in milliseconds. The row text is date, round name and money,
                    // separated by two spaces.
                    Map fundingData = (Map) RDConstants.config.fromJson(funding.get("fundingDesc").toString(), RDConstants.mapType);
                    String fundingString = TimeUtils.date2String(new Date((Long) funding.get("fundingDate"))) + "  " +
                            funding.get("roundName").toString() + "  " +
                            fundingData.get("money").toString();
                    holder.fundingText.setText(fundingString);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the company detail screen with the row's code and name and an id
                        // of 0.
                        Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
                        intent.putExtra("code", item.get("code").toString());
                        intent.putExtra("name", item.get("name").toString());
                        intent.putExtra("id", 0);
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the row map's "type" value, so every row in resultList needs one.
            Map itemData = (Map) items.get(position);
            return Integer.valueOf(itemData.get("type").toString());
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        /**
         * Looks up the company row's child views once, so binding does not search the view tree
         * again.
         */
        public class CompanyViewHolder extends RecyclerView.ViewHolder {
            public ImageView logoImage;
            public TextView nameText;
            public TrackedButton trackButton;
            public TextView briefText;
            public TextView fundingText;
            public TextView locationText;

            public CompanyViewHolder(View itemView) {
                super(itemView);
                logoImage = itemView.findViewById(R.id.search_result_company_logo_imageView);
                nameText = itemView.findViewById(R.id.search_result_company_name_textView);
                trackButton = itemView.findViewById(R.id.search_result_company_trackButton);
                briefText = itemView.findViewById(R.id.search_result_company_brief_textView);
                fundingText = itemView.findViewById(R.id.search_result_company_funding_textView);
                locationText = itemView.findViewById(R.id.search_result_company_location_textView);
            }
        }

        /**
         * Returns true at the first character in the Chinese range and false for null or when none
         * is found.
         */
        public boolean containsChinese(String s) {
            if (s == null) {
                return false;
            }
            char[] charArray = s.toCharArray();
            for (char c : charArray) {
                if (isChineseChar(c)) {
                    return true;
                }
            }
            return false;
        }

        public boolean isChineseChar(char c) {
            // Checks the CJK Unified Ideographs range U+4E00 to U+9FA5.
            return c >= 0x4E00 && c <= 0x9FA5;
        }

        /**
         * Fills a notice row's text based on the server code. A code not listed in any case leaves
         * the title text unchanged.
         */
        public final void bindErrorMessage(VisitOverrunViewHolder holder, int currentCode) {
            switch (currentCode) {
                case -105:
                case -106:
                case -108:
                case -109: {
                    // The trailing phrase is highlighted, and tapping the title opens the web page
                    // for applying for an organization trial account.
                    SpannableString spannableString = SpanUtils.highlight(context.getResources().getColor(R.color.textColor, null), "个人账户只显示部分数据，如果想查看更多，请申请试用机构账户>>", "请申请试用机构账户>>");
                    holder.titleText.setText(spannableString);
                    holder.titleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("type", "apply_the_org_account");
                            intent.putExtra("name", "申请试用机构账户");
                            startActivity(intent);
                        }
                    });
                    break;
                }
                // Codes -110 and -111 show plain text with no click action set.
                case -110:
                case -111: {
                    holder.titleText.setText("试用版账号只显示部分数据，如想查看更多搜索结果请联系工作人员，购买正式版");
                    break;
                }
                // Codes -112 and -113 show a notice about unusual account access.
                case -112:
                case -113: {
                    holder.titleText.setText("您好，系统记录到您近期的访问异常，为了您的账号安全系统将对您的账户进行排查，请您稍后登录。");
                    break;
                }
            }
        }
    }
}
