/*
 * Shows a paged list of companies, domestic or overseas according to the "isAbroad" intent extra,
 * with a right-side drawer of filters. Loading takes two steps. loadCompanies posts the filter
 * selections and an offset to CompanyApi and gets back company codes plus a total. searchCompanies
 * then fetches those companies' details by code and merges them into resultList, which the list
 * adapter reads. Filter data loads in a chain (loadRegions, then loadIndustries, then
 * buildFilterGroups), which fills filterGroups and hands it to the filter adapter. Filter edits
 * set needRefresh, and closing the drawer then triggers a refresh that rebuilds the request from
 * the "selected" flags in filterGroups.
 */
package com.calderex.module.home.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.StringUtils;
import com.calderex.utils.view.FilterSpanLookup;
import app.core.data.net.api.CompanyApi;
import app.core.data.net.api.RegionApi;
import app.core.data.net.api.ReportApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;
import com.calderex.adapters.Adapter.FundingActionAdapter;
import com.calderex.adapters.Adapter.FilterViewAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.base.BaseActivity;
import com.calderex.base.CommonNavActivity;
import com.calderex.utils.RDConstants;
import com.calderex.utils.network.netsubscribe.SearchSubcribe;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shehuan.statusview.StatusView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CompanyLibActivity extends CommonNavActivity {
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    /**
     * Holds the offset of the next request rather than a page number. Refresh sets it to 0 and
     * load-more sets it to the number of rows held, so with 20 rows the next request starts from
     * 20.
     */
    public int pageIndex = 0;
    /**
     * Rows shown by the company list; setupListViews builds the adapter with this same list.
     * Company rows carry "type" 0 and error rows "type" 100001, and each change here is followed
     * by notifyDataSetChanged.
     */
    public ArrayList<Map> resultList;
    /**
     * Region entries filled by loadRegions. buildFilterGroups uses this list itself as the region
     * group's entries, so selections made in the drawer are stored on these maps.
     */
    public ArrayList regionList;
    /**
     * Drawer groups, each a map with "arr" (entries carrying "selected" 0 or 1) and "group_type",
     * which loadCompanies reads to build its request. It stays empty until both the region and
     * industry requests succeed.
     */
    public ArrayList<Map> filterGroups;
    /**
     * isAbroad picks the titles, the region request and the default region ids. needRefresh is set
     * by filter edits and reset or acted on by the drawer listener.
     */
    public boolean isAbroad,needRefresh = false;
    public FundingActionAdapter adapter;
    public StatusView statusView;
    public NavigationView navigationView;
    public DrawerLayout drawerLayout;

    public TextView resetButton,filterButton;
    public RecyclerView filterRecyclerView;
    public FilterViewAdapter filterAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_company_lib;
    }

    /**
     * The order matters: views are found before setupListViews wires listeners to them, and
     * autoRefresh runs last so its onRefresh, which calls loadCompanies, finds the adapter in
     * place. If a company request is built before filterGroups is filled, it sends empty round and
     * tag lists and the default region ids.
     */
    @Override
    public void initViews() {

        isAbroad = getIntent().getBooleanExtra("isAbroad", false);

        resultList = new ArrayList();
        regionList = new ArrayList();
        filterGroups = new ArrayList();

        initNavigation();
        initViews5();
        setupListViews();
        loadRegions();
        refreshLayout.autoRefresh();
    }

    /**
     * Sets up a vertical list backed by resultList. Pull-to-refresh restarts from offset 0, and
     * load-more continues from the current row count.
     */
    public final void setupListViews(){
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new FundingActionAdapter(CompanyLibActivity.this, 4, resultList);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageIndex = 0;
                // Refresh turns load-more back on and clears the no-more-data state, since an
                // earlier last page or an error row may have switched either off.
                refreshlayout.setNoMoreData(false);
                refreshlayout.setEnableLoadMore(true);
                loadCompanies(pageIndex);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageIndex = resultList.size();
                loadCompanies(pageIndex);
            }
        });
    }

    /**
     * Hides the base class's navigation bar and uses this layout's own instead; its right button
     * opens or closes the filter drawer. The right icon itself is only set later, in
     * buildFilterGroups.
     */
    public final void initNavigation(){
        getNavigationView().setVisibility(View.GONE);

        navigationView = findViewById(R.id.cli_navigation);
        if (isAbroad){
            navigationView.setTitleView("海外公司库");
        }else {
            navigationView.setTitleView("国内公司库");
        }
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                CompanyLibActivity.this.onBackPressed();
            }

            @Override
            public void onRightClick(View view) {
                toggleFilterDrawer();
            }
        });
    }

    /**
     * Finds the list, refresh, status and drawer views, then sets up the filter drawer's
     * behaviour, its two buttons and its grid of filter items.
     */
    public final void initViews5(){
        recyclerView = findViewById(R.id.recycler_view);

        refreshLayout = findViewById(R.id.refresh_layout);

        statusView = findViewById(R.id.status_view);

        drawerLayout = findViewById(R.id.dl_left);

        // Reflection sets DrawerLayout's private minimum drawer margin, so the drawer can open to
        // within 50dp of the far edge. If the field cannot be found or set, the exception is
        // printed and the default margin stays.
        try {
            Field mDragger = DrawerLayout.class.getDeclaredField("mMinDrawerMargin");
            mDragger.setAccessible(true);
            // Despite its name, this holds 50dp converted to pixels, for example 150 px at a
            // density of 3.
            int screenWidth = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    50,
                    getResources().getDisplayMetrics()
            );

            mDragger.set(drawerLayout, screenWidth);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Scrim and shadow are black with alpha 0x55 and 0x22, so the list behind stays partly
        // visible.
        drawerLayout.setScrimColor(Color.parseColor("#55" + "000000"));
        Drawable drawable = new ColorDrawable(Color.parseColor("#22" + "000000"));

        drawerLayout.setDrawerShadow(drawable, Gravity.RIGHT);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            // Relocks the drawer closed so that only the nav button can open it, then reloads if
            // any filter changed while it was open. Closing with no change keeps the list as it
            // is.
            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

                if (needRefresh) {
                    refreshLayout.autoRefresh();
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Unlocked while open so the user can swipe it shut. needRefresh is cleared here,
                // so only edits made during this opening cause a reload.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                needRefresh = false;
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // Starts locked closed: a swipe from the edge cannot open the drawer, but openDrawer from
        // toggleFilterDrawer still can.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        resetButton = findViewById(R.id.reset_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilters();
            }
        });
        // The confirm button only closes the drawer; the reload comes from onDrawerClosed when
        // needRefresh is set.
        filterButton = findViewById(R.id.fill_button);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleFilterClick();
            }
        });

        filterRecyclerView = findViewById(R.id.recycler_view_filter);

        filterAdapter = new FilterViewAdapter(baseContext);
        // A change in the drawer only marks needRefresh; no request is sent until the drawer
        // closes.
        filterAdapter.setOnFilterChangeListener(new FilterViewAdapter.FilterChangeListener() {
            @Override
            public void onFilterChanged() {
                needRefresh = true;
            }
        });

        // Three columns, with each item's span taken from FilterSpanLookup.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new FilterSpanLookup(filterAdapter, gridLayoutManager));
        filterRecyclerView.setLayoutManager(gridLayoutManager);

        filterRecyclerView.setAdapter(filterAdapter);
    }

    /**
     * Builds the filter request from filterGroups and asks CompanyApi for company codes starting
     * at the given offset. On success the codes and the total go to searchCompanies, which fills
     * the list. The parameter is final because the callback reads it, and it holds the value
     * captured at call time, not the field.
     */
    public final void loadCompanies(final int pageIndex){
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> params) {
                Number code = ((Number)params.get("code"));
                if (code.intValue() == 0){
                    Number total = (Number) params.get("total");

                    List result = (List) params.get("data");
                    if (result.size() > 0){
                        // Only company_code is taken from each row, in order; the row details come
                        // from the second request.
                        List companyCodes = new ArrayList();
                        for (int i = 0; i < result.size(); i++) {
                            Map map = (Map)result.get(i);
                            Object code1 = map.get("company_code");
                            companyCodes.add(code1);
                        }

                        // This branch leaves the refresh and load-more indicators running;
                        // searchCompanies finishes them in its onComplete or onError.
                        searchCompanies(companyCodes,total.intValue(),pageIndex);
                    } else{
                        // An empty first page clears the list and shows status 80005. An empty
                        // later page only marks the end of the data.
                        if (pageIndex == 0){
                            resultList.clear();
                            showResult("",80005,refreshLayout,statusView);
                        } else{
                            refreshLayout.setNoMoreData(true);
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        adapter.notifyDataSetChanged();
                    }
                } else{
                    // Codes listed in RDConstants.errorCodes become a row of type 100001 that
                    // carries the code, replacing the old rows on page 0. Other codes give a toast
                    // when rows exist, and the 80003 result otherwise.
                    if (RDConstants.errorCodes.contains(code.intValue())){
                        if (pageIndex == 0){
                            resultList.clear();
                        }
                        Map map = new HashMap();
                        map.put("type",100001);
                        map.put("code",code);
                        resultList.add(map);
                        refreshLayout.setEnableLoadMore(false);
                    } else{
                        String errorMsg = baseContext.getString(R.string.rd_network_error);
                        if (resultList.size() > 0){
                            ToastUtils.showShort(errorMsg);
                        } else{
                            showResult(errorMsg,80003,refreshLayout,statusView);
                        }
                    }

                    /**刷新界面*/
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    // The status view switches back to content only when rows exist, for example
                    // when an error row was just added.
                    if (resultList.size() > 0){
                        statusView.showContentView();
                    }

                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String msg, int code) {
                // Unlike searchCompanies, a failure here goes to showResult even when rows are
                // already shown.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();

                showResult(msg, code, refreshLayout, statusView);
            }

            @Override
            public void onComplete() {

            }
        });
        requestManager.add(apiCallback);

        Map params = new HashMap();
        List cityIds = new ArrayList();
        List provinceIds = new ArrayList();
        List regionIds = new ArrayList();
        List roundNames = new ArrayList();
        List tagNames = new ArrayList();

        // Dates are parsed in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // All four stay 0 unless a year is selected in group_type 4 or 5, and they are sent as
        // they are.
        long startTime = 0;
        long endTime = 0;
        long composeStartTime = 0;
        long composeEndTime = 0;

        if (!ObjectUtils.isEmpty(filterGroups)){
            for (int i = 0; i < filterGroups.size(); i++) {
                Map groupDic = filterGroups.get(i);
                // Read through toString, so the value must print as a plain integer; the groups
                // from buildFilterGroups store Integers.
                int _group_type = Integer.valueOf(groupDic.get("group_type").toString());
                /**区域*/
                if (_group_type == 0){
                    List arr = (List)groupDic.get("arr");
                    if (isAbroad){
                        // Both region branches read every entry, since the region group has no
                        // "all" entry at index 0.
                        for (int j = 0; j < arr.size(); j++) {
                            Map tubDic = (Map)arr.get(j);
                            // Only entries whose "selected" equals the Integer 1 are collected.
                            if (tubDic.get("selected").equals(1)){
                                regionIds.add(tubDic.get("relevantId"));
                            }
                        }
                    } else {
                        // Domestic entries are sorted by their "type" into province, region and
                        // city id lists. A selected entry of any other type is skipped.
                        for (int j = 0; j < arr.size(); j++) {
                            Map tubDic = (Map)arr.get(j);
                            if (tubDic.get("selected").equals(1)){
                                if (StringUtils.equals(tubDic.get("type").toString(),"province")){
                                    provinceIds.add(tubDic.get("relevantId"));
                                } else if (StringUtils.equals(tubDic.get("type").toString(),"region")){
                                    regionIds.add(tubDic.get("relevantId"));
                                } else if (StringUtils.equals(tubDic.get("type").toString(),"city")){
                                    cityIds.add(tubDic.get("relevantId"));
                                }
                            }
                        }
                    }
                } else if (_group_type == 1) {
                    /**行业领域*/
                    List arr = (List)groupDic.get("arr");

                    // Industry and feature selections both go into tag_names, by name.
                    for (int j = 0; j < arr.size(); j++) {
                        Map tubDic = (Map)arr.get(j);
                        if (tubDic.get("selected").equals(1)){
                            tagNames.add(tubDic.get("name"));
                        }
                    }
                } else if (_group_type == 2) {
                    /**特色*/
                    List arr = (List)groupDic.get("arr");

                    for (int j = 0; j < arr.size(); j++) {
                        Map tubDic = (Map)arr.get(j);
                        if (tubDic.get("selected").equals(1)){
                            tagNames.add(tubDic.get("name"));
                        }
                    }
                } else if (_group_type == 3) {
                    /**当前轮次*/
                    List arr = (List)groupDic.get("arr");

                    for (int j = 0; j < arr.size(); j++) {
                        Map tubDic = (Map)arr.get(j);
                        if (tubDic.get("selected").equals(1)){
                            // A selected round adds every name in its "value" list, so one choice
                            // can expand to several round names.
                            List names = (List)tubDic.get("value");
                            for (int k = 0; k < names.size(); k++) {
                                roundNames.add(names.get(k));
                            }
                        }
                    }
                } else if (_group_type == 4) {
                    /**最新获投*/
                    List arr = (List)groupDic.get("arr");

                    for (int j = 0; j < arr.size(); j++) {
                        Map tubDic = (Map)arr.get(j);
                        // A selected year Y becomes the range from Y-01-01 to Y-12-31. If more
                        // than one year is selected, the last one in list order overwrites the
                        // earlier ones.
                        if (tubDic.get("selected").equals(1)){
                            String startDate = tubDic.get("value") + "-01-01";
                            String endDate = tubDic.get("value") + "-12-31";

                            startTime = TimeUtils.string2Millis(startDate,sdf);
                            endTime = TimeUtils.string2Millis(endDate,sdf);
                        }
                    }
                } else if (_group_type == 5) {
                    /**成立时间*/
                    List arr = (List)groupDic.get("arr");

                    // Works the same way as the funding year, but fills the establishment date
                    // range.
                    for (int j = 0; j < arr.size(); j++) {
                        Map tubDic = (Map)arr.get(j);
                        if (tubDic.get("selected").equals(1)){
                            String startDate = tubDic.get("value") + "-01-01";
                            String endDate = tubDic.get("value") + "-12-31";

                            composeStartTime = TimeUtils.string2Millis(startDate,sdf);
                            composeEndTime = TimeUtils.string2Millis(endDate,sdf);
                        }
                    }
                }
            }

            // Rounds and tags are always sent, as empty lists when there are no groups.
            params.put("corporate_rounds",roundNames);
            params.put("tag_names",tagNames);
        } else{
            params.put("corporate_rounds",new ArrayList());
            params.put("tag_names",new ArrayList());
        }

        // With no region selected, a default set is sent: -1 for overseas, or ids 1 to 4 for
        // domestic.
        if (ObjectUtils.isEmpty(regionIds)){
            if (isAbroad){
                regionIds.add(-1);
            } else{
                regionIds.add(1);
                regionIds.add(2);
                regionIds.add(3);
                regionIds.add(4);
            }
        }

        params.put("corporate_cityIds",cityIds);
        params.put("corporate_provinceIds",provinceIds);
        params.put("corporate_regionIds",regionIds);

        params.put("funding_fundingDate_start",startTime);
        params.put("funding_fundingDate_end",endTime);

        params.put("corporate_establishDate_start",composeStartTime);
        params.put("corporate_establishDate_end",composeEndTime);

        CompanyApi.fetchCompanies(pageIndex,params,apiCallback);
    }

    /**
     * Fetches full company rows for the codes from loadCompanies and merges them into resultList.
     * Despite its name, totalPages holds the total row count from loadCompanies, not a page count.
     * pageIndex is the offset that request used, and 0 means the list is replaced.
     */
    public final void searchCompanies(List companyCodes, final int totalPages, final int pageIndex){
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> params) {
                Number code = ((Number)params.get("code"));

                if (code.intValue() == 0){
                    List result = (List)params.get("list");
                    // Old rows are dropped only after the first page has loaded (or, below, a
                    // listed error code on page 0), so a failed refresh keeps the previous list.
                    if (pageIndex == 0){
                        resultList.clear();
                    }
                    for (int i = 0; i < result.size(); i++) {
                        Map map = (HashMap) result.get(i);
                        // Tags each row with type 0, which sets it apart from error rows of type
                        // 100001.
                        map.put("type",0);
                        resultList.add(map);
                    }
                    // Compares the rows held with the total from loadCompanies. With a total of
                    // 50, S(true) is called once 50 rows are held.
                    if (resultList.size() >= totalPages){
                        refreshLayout.setNoMoreData(true);
                    }
                    // An empty list after merging, such as a first page whose codes return no
                    // details, shows status 80005.
                    if (resultList.size() <= 0){
                        showResult("",80005,refreshLayout,statusView);
                    }
                } else{
                    if (RDConstants.errorCodes.contains(code.intValue())){
                        if (pageIndex == 0){
                            resultList.clear();
                        }
                        Map map = new HashMap();
                        map.put("type",100001);
                        map.put("code",code);
                        resultList.add(map);
                        refreshLayout.setEnableLoadMore(false);
                    } else{
                        String errorMsg = baseContext.getString(R.string.rd_network_error);
                        if (resultList.size() > 0){
                            ToastUtils.showShort(errorMsg);
                        } else{
                            showResult(errorMsg,80003,refreshLayout,statusView);
                        }
                    }
                }

                /**刷新界面*/
                if (resultList.size() > 0){
                    statusView.showContentView();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg, int code) {
                // With rows already shown, a failure only shows a toast, so the list stays. With
                // no rows, showResult takes over the status view.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (resultList.size() > 0){
                    ToastUtils.showShort(msg);
                } else{
                    showResult(msg, code, refreshLayout, statusView);
                }
            }

            @Override
            public void onComplete() {
                // onSuccess does not finish the refresh and load-more indicators; this does.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
        requestManager.add(apiCallback);
        SearchSubcribe.fetchByCodeList(companyCodes,apiCallback);
    }

    /**获取行业领域*/
    public final void loadIndustries(){
        // Parses the industry tree from the "plain_result" JSON and takes the "lv1" list under
        // "CN". The first key of each entry, in the map's key order, becomes the industry name,
        // unselected; an entry {"X": [...]} gives {name: X, selected: 0}. filterGroups is cleared
        // first, so the groups are rebuilt rather than appended.
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> params) {
                Number code = ((Number)params.get("code"));

                if (code.intValue() == 0){
                    filterGroups.clear();

                    String result = params.get("plain_result").toString();
                    Map map = RDConstants.config.fromJson(result, RDConstants.mapType);

                    Map subDic = (Map)map.get("CN");
                    List data = (List)subDic.get("lv1");

                    ArrayList industries = new ArrayList();

                    for (int i = 0; i < data.size(); i++) {
                        Map currentDic = (Map)data.get(i);
                        Map map1 = new HashMap();
                        Set keys = currentDic.keySet();
                        List list = new ArrayList(keys);
                        map1.put("name",list.get(0).toString());
                        map1.put("selected",0);

                        industries.add(map1);
                    }

                    buildFilterGroups(industries);
                } else{
                    // On failure no groups are built, so the drawer stays without filters and the
                    // filter icon is never set.
                    ToastUtils.showShort(baseContext.getString(R.string.rd_network_error));
                }
            }

            @Override
            public void onError(String msg, int code) {
                ToastUtils.showShort(msg);
            }

            @Override
            public void onComplete() {

            }
        });
        requestManager.add(apiCallback);
        RegionApi.fetchIndustries(apiCallback);
    }

    /**获取区域信息*/
    public final void loadRegions(){
        // Loads the region entries for the filter, choosing the overseas or domestic request by
        // isAbroad, and chains to loadIndustries on success. onError does nothing, so after a
        // failure no filter groups are built.
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> params) {
                Number code = ((Number)params.get("code"));

                if (code.intValue() == 0){
                    if (isAbroad){
                        // Overseas data: each list element is a JSON string. Regions under the
                        // first element's subList are taken from index 1 on, skipping index 0.
                        // Each further element then adds the continent named in the first entry of
                        // its own subList. All are tagged "region".
                        List result = (List)params.get("list");

                        Map subDic = RDConstants.config.fromJson(result.get(0).toString(), RDConstants.mapType);
                        List subList = (List) subDic.get("subList");
                        for (int i = 1; i < subList.size(); i++) {
                            Map currentDic = (Map)subList.get(i);
                            Map map = new HashMap();
                            map.put("name",currentDic.get("regionName"));
                            map.put("selected",0);
                            map.put("relevantId",currentDic.get("relevantId"));
                            map.put("type","region");
                            regionList.add(map);
                        }

                        for (int i = 1; i < result.size(); i++) {
                            Map dic = RDConstants.config.fromJson(result.get(i).toString(),RDConstants.mapType);
                            List sub = (List) dic.get("subList");
                            Map currentDic = (Map)sub.get(0);

                            Map map = new HashMap();
                            map.put("name",currentDic.get("continentName"));
                            map.put("selected",0);
                            map.put("relevantId",currentDic.get("relevantId"));
                            map.put("type","region");

                            regionList.add(map);
                        }
                    } else{
                        // Domestic data: all children of the first node are added, then the
                        // remaining top-level nodes from index 1. Each keeps its parsed fields,
                        // whose "type" and "relevantId" loadCompanies reads, and gets selected 0.
                        Map result = (Map)params.get("common_LocationNodeVO");
                        List subList = (List) result.get("subNodes");

                        Map subDic = RDConstants.config.fromJson(subList.get(0).toString(), RDConstants.mapType);
                        List subNodes = (List) subDic.get("subNodes");
                        for (int i = 0; i < subNodes.size(); i++) {
                            Map map = RDConstants.config.fromJson(subNodes.get(i).toString(),RDConstants.mapType);
                            map.put("selected",0);
                            regionList.add(map);
                        }

                        for (int i = 1; i < subList.size(); i++) {
                            Map map = RDConstants.config.fromJson(subList.get(i).toString(),RDConstants.mapType);
                            map.put("selected",0);
                            regionList.add(map);
                        }
                    }

                    loadIndustries();
                }
            }

            @Override
            public void onError(String msg, int code) {

            }

            @Override
            public void onComplete() {

            }
        });
        requestManager.add(apiCallback);
        if (isAbroad){
            ReportApi.fetchOverseasRegions(apiCallback);
        } else{
            ReportApi.fetchDomesticRegions(apiCallback);
        }
    }

    /**
     * Appends six groups in a fixed order: industries (group_type 1), features and rounds read
     * from the raw cstm_filters JSON (2 and 3), regions (0), and two year lists (4 and 5). "type"
     * is 1, 2, 3 or 10 and goes to the filter adapter with the groups; group_type is what
     * loadCompanies reads.
     */
    public final void buildFilterGroups(ArrayList<Map> industries){
        Map dic6  = new HashMap();
        // A null or empty industry list still yields the group, with no entries, so resetFilters
        // and loadCompanies can walk its arr.
        if (ObjectUtils.isEmpty(industries)){
            dic6.put("arr",new ArrayList());
        } else{
            dic6.put("arr",industries);
        }
        dic6.put("name","行业领域");
        dic6.put("unfold",0);
        dic6.put("type",1);
        dic6.put("group_type",1);

        filterGroups.add(dic6);

        String plist = ResourceUtils.readRaw2String(R.raw.cstm_filters);
        Map data = (Map) RDConstants.config.fromJson(plist, RDConstants.mapType);
        List yellows = (List)data.get("yellows");

        Map dic0 = new HashMap();
        List arr0 = new ArrayList();

        // Entries from the raw file are marked unselected before they are added.
        for (int i = 0; i < yellows.size(); i++) {
            HashMap map0 = (HashMap) yellows.get(i);
            map0.put("selected",0);
            arr0.add(map0);
        }
        dic0.put("arr",arr0);
        dic0.put("name","示例特色");
        dic0.put("unfold",0);
        dic0.put("type",2);
        dic0.put("group_type",2);

        filterGroups.add(dic0);

        List rounds = (List)data.get("rounds");

        Map dic5 = new HashMap();
        List arr5 = new ArrayList();

        for (int i = 0; i < rounds.size(); i++) {
            HashMap map0 = (HashMap) rounds.get(i);
            map0.put("selected",0);
            arr5.add(map0);
        }

        dic5.put("arr",arr5);
        dic5.put("name","当前轮次");
        dic5.put("unfold",0);
        dic5.put("type",3);
        dic5.put("group_type",3);

        filterGroups.add(dic5);

        Map dic1 = new HashMap();
        // This is the same regionList object, so selections on region entries land in regionList
        // too.
        dic1.put("arr",regionList);
        if (isAbroad){
            dic1.put("name","国外区域");
        } else{
            dic1.put("name","国内区域");
        }

        dic1.put("unfold",0);
        dic1.put("type",10);
        dic1.put("group_type",0);

        filterGroups.add(dic1);

        Map dic2 = new HashMap();
        dic2.put("name","最新获投");
        dic2.put("unfold",0);
        dic2.put("type",10);
        dic2.put("group_type",4);

        // Counts down from the current year. The loop below gives six entries, Y down to Y-5, each
        // with the year as both name and value, for both year groups.
        int year = Calendar.getInstance().get(Calendar.YEAR);

        Map dic3 = new HashMap();
        dic3.put("name","成立时间");
        dic3.put("unfold",0);
        dic3.put("type",10);
        dic3.put("group_type",5);

        List dics2 = new ArrayList();
        List dics3 = new ArrayList();

        for (int i = 0; i < 6; i++) {
            Map dic4 = new HashMap();
            dic4.put("name",year);
            dic4.put("value",year);
            dic4.put("selected",0);

            dics2.add(BaseActivity.copyMap(dic4));
            dics3.add(BaseActivity.copyMap(dic4));

            year -= 1;
        }

        dic2.put("arr",dics2);
        dic3.put("arr",dics3);

        filterGroups.add(dic2);
        filterGroups.add(dic3);

        // The filter icon appears only once the groups exist.
        navigationView.setType(0);
        navigationView.setRightImageView1(R.mipmap.cmp_lb_icon_fill);

        filterAdapter.setData(filterGroups,2);
    }

    public final void handleFilterClick() {
        toggleFilterDrawer();
    }

    /**
     * Clears "selected" on every entry of every group and marks needRefresh, so the list reloads
     * when the drawer closes rather than right away.
     */
    public final void resetFilters(){
        for (int i = 0; i < filterGroups.size(); i++) {
            Map dic2 = filterGroups.get(i);
            List arr = (List) dic2.get("arr");
            for (int j = 0; j < arr.size(); j++) {
                Map dic1 = (Map)arr.get(j);
                dic1.put("selected",0);
            }
        }

        filterAdapter.notifyDataSetChanged();
        needRefresh = true;
    }

    /**
     * Opens or closes the right-side drawer. Opening from code works despite the closed lock set
     * in initViews5.
     */
    public final void toggleFilterDrawer() {
        if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)){
            drawerLayout.openDrawer(Gravity.RIGHT);
        } else{
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }
}
