/*
 * Shows a paged, pull-to-refresh list of investment institutions with a filter drawer on the
 * right. initViews builds the views, asks for region names and starts a refresh; a successful
 * region response builds all four filter groups. Each refresh or load-more calls loadInvestors,
 * which turns the selected filter items into a query payload and fetches one page of investor
 * records, then hands them to fetchInvestorInfo, which fetches their details and appends rows.
 * investorList is shared with InvestorAdapter and holds rows told apart by their "type" value.
 * Filter changes set filterDirty, and closing the drawer refreshes the list only when it is set.
 */
package com.calderex.module.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calderex.adapters.Adapter.FilterViewAdapter;
import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.utils.SpanUtils;
import com.calderex.utils.view.FilterSpanLookup;
import app.core.data.net.api.InvestorApi;
import app.core.data.net.api.RegionApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.client.MapDeserializer;
import app.core.data.net.callback.ResponseCallback;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.utils.RDConstants;
import com.calderex.widget.RoundImageView;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.shehuan.statusview.StatusView;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * baseContext, requestManager, showResult and getNavigationView are not declared here, so they
 * come from CommonNavActivity or its ancestors.
 */
public class InvestorLibActivity extends CommonNavActivity {
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public StatusView statusView;
    /**
     * Offset for the next investor request: 0 on refresh, and the count of loaded investor rows on
     * load-more. loadInvestors and fetchInvestorInfo take a parameter of the same name, which
     * hides this field inside them.
     */
    public int pageIndex = 0;

    /**
     * Mixed list rows. A map's "type" picks its view: 3 is the total header, 100001 an access
     * notice, and 0 an investor.
     */
    public ArrayList<Map> investorList;
    public InvestorAdapter investorAdapter;

    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public TextView resetView;
    public TextView filterButton;
    public RecyclerView filterRecyclerView;

    public FilterViewAdapter filterAdapter;
    /**
     * Each group map holds name, unfold, type, group_type and an "arr" of items, each with a 0 or
     * 1 "selected" flag; loadInvestors reads the groups by group_type.
     */
    public ArrayList<Map> filterGroups;
    /**
     * Set by a grid selection change or a reset, cleared when the drawer opens, and read when it
     * closes to decide whether to refresh.
     */
    public boolean filterDirty = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_investor_lib;
    }

    /**
     * Both lists must exist before the adapters are built on them. The region request is
     * asynchronous, so the first refresh can reach loadInvestors while filterGroups is still
     * empty, and it then sends the default payload.
     */
    @Override
    public void initViews() {
        investorList = new ArrayList<>();
        filterGroups = new ArrayList<>();
        initNavigation();
        initContentViews();
        loadRegions();
        initRecyclerView();
        // autoRefresh starts the OnRefreshListener registered in initRecyclerView, so this call
        // has to come after it.
        refreshLayout.autoRefresh();
    }

    /**
     * Every row must carry a "type" whose text parses as an integer. Both view type and binding
     * are chosen from it.
     */
    public class InvestorAdapter extends RecyclerView.Adapter {
        public Context context;
        public LayoutInflater inflater;
        /**
         * Keeps the list reference it is given, so the activity's edits to investorList appear
         * here after a notify call.
         */
        public ArrayList<Map> items = null;

        public InvestorAdapter(Context context, ArrayList<Map> items) {
            this.context = context;
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
//            对于不同的Item，分配不同的viewType，方便回调
            Map item = items.get(position);
            // Parsing the text form accepts an Integer or a String value alike. Any number other
            // than 100001 or 3 falls to the investor layout in onCreateViewHolder.
            return Integer.valueOf(item.get("type").toString()).intValue();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            Map item = items.get(position);
            Integer type = Integer.valueOf(item.get("type").toString()).intValue();
            // Uses the same test as getItemViewType, so each cast below matches the holder class
            // onCreateViewHolder made for that type.
            if (type == 100001) {//错误信息
                int code= Integer.valueOf(item.get("code").toString()).intValue();
                bindNoticeView((VisitOverrunViewHolder) viewHolder, code);
            } else if(type == 3) {
                TotalViewHolder itemViewHolder = (TotalViewHolder) viewHolder;
                Integer total = Integer.valueOf(item.get("total").toString());
                String tip = total + "条数据";
                // Totals above 100000 are shortened. For example, 250000 shows "10w+条数据" and 5000
                // shows "5000条数据".
                if (total > 100000) {
                    tip = "10w+" + "条数据";
                }
                itemViewHolder.totalView.setText(tip);
            } else{
                CompanyViewHolder itemViewHolder = (CompanyViewHolder) viewHolder;
                // dontTransform drops the centerInside transformation set just before it. The
                // ImageView's CENTER_INSIDE scale type, set below, then fits the image, and the
                // placeholder shows until the logo loads.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.circle_holder)
                        .centerInside()
                        .dontAnimate()
                        .dontTransform();

                Glide.with(context)
                        .load(item.get("logo").toString())
                        .apply(options)
                        .into(itemViewHolder.avatarView);
                itemViewHolder.avatarView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                String name = item.get("name").toString();
                itemViewHolder.nameView.setText(name);

                Integer countCompany = Integer.valueOf(item.get("countCompany").toString());
                itemViewHolder.countView.setText(countCompany + "");

                // Cleared first because holders are reused. A row without companyList would
                // otherwise keep the previous row's text.
                itemViewHolder.recentInvestView.setText("");
                if (!ObjectUtils.isEmpty(item.get("companyList"))) {
                    String investCompanyList = "";
                    List companyList = (List) item.get("companyList");
                    // Puts "、" between names but not after the last. For companies A, B and C the
                    // text becomes "最近投资：A、B、C".
                    for (int i=0;i<companyList.size();i++){
                        Map investCompany = (Map) companyList.get(i);
                        if (i < (companyList.size() - 1)) {
                            investCompanyList += investCompany.get("name").toString() + "、";
                        } else {
                            investCompanyList += investCompany.get("name").toString();
                        }
                    }
                    itemViewHolder.recentInvestView.setText("最近投资：" + investCompanyList);
                }

                // The listener captures this row's map, so a tap opens the investor bound here.
                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openInvestorDetail(item);
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
            RecyclerView.ViewHolder viewHolder;
            // Inflates error_notice_view for 100001, total for 3, and layout_investor_item for
            // every other type.
            if (type == 100001) {
                View view = inflater.inflate(R.layout.error_notice_view, viewGroup, false);
                viewHolder = new VisitOverrunViewHolder(view);
            }  else if(type == 3) {
                View view = inflater.inflate(R.layout.total, viewGroup, false);
                viewHolder = new TotalViewHolder(view);
            } else {
                View view = inflater.inflate(R.layout.layout_investor_item, viewGroup, false);
                viewHolder = new CompanyViewHolder(view);
            }

            return viewHolder;
        }

        /**
         * Needs "id" to be a Number and "name" and "code" to be present. They go as extras to
         * InvestorNativeDetailActivity.
         */
        public final void openInvestorDetail(Map item) {
            Intent intent = new Intent(context, InvestorNativeDetailActivity.class);
            intent.putExtra("investorId", ((Number)item.get("id")).intValue());
            intent.putExtra("name", item.get("name").toString());
            intent.putExtra("code", item.get("code").toString());
            context.startActivity(intent);
        }

        /**
         * Picks the text by code group. -105, -106, -108 and -109 get a message with a highlighted
         * tail that opens the trial application page when tapped. -110 and -111 get a
         * trial-account message, and -112 and -113 an unusual-access message. Any other code sets
         * no text.
         */
        public final void bindNoticeView(VisitOverrunViewHolder holder, int code) {
            if (code == -105 ||
                    code == -106 ||
                    code == -108 ||
                    code == -109
            ) {
                String text = "个人账户只显示部分数据，如果想查看更多，请申请试用机构账户>>";
                String content = "请申请试用机构账户>>";
                // Passes the colour, the whole sentence and its trailing part, which is the
                // section to highlight.
                SpannableString spannableString = SpanUtils.highlight(
                        context.getResources().getColor(R.color.black_four_color, null),
                        text, content
                );
                holder.titleText.setText(spannableString);

                holder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent webView = new Intent(context, WebViewActivity.class);
                        webView.putExtra("type", "apply_the_org_account");
                        webView.putExtra("name", "申请试用机构账户");
                        context.startActivity(webView);
                    }
                });

            } else if (code == -110 ||
                    code == -111
            ) {
                holder.titleText.setText("试用版账号只显示部分数据，如想查看更多搜索结果请联系工作人员，购买正式版");
            } else if (code == -112 || code == -113) {
                holder.titleText.setText("您好，系统记录到您近期的访问异常，为了您的账号安全系统将对您的账户进行排查，请您稍后登录。");
            }
        }

    }

    /**
     * Vertical list over investorList, plus the refresh and load-more listeners that drive paging.
     */
    public final void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        investorAdapter = new InvestorAdapter(this, investorList);
        recyclerView.setAdapter(investorAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh restarts at offset 0 and turns load-more back on, which a final page
                // or an access notice may have turned off.
                pageIndex = 0;
                refreshLayout.setNoMoreData(false);
                refreshLayout.setEnableLoadMore(true);
                loadInvestors(pageIndex);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The offset for the next page is the number of investor rows: the size of
                // investorList less the total header row. For example, a first page of 20
                // investors gives a size of 21, so the next request starts at 20.
                pageIndex = investorList.size() - 1;
                loadInvestors(pageIndex);
            }
        });
    }


    /**
     * 获取标签
     */
    public final void loadRegions() {
        ApiCallback resultCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> rspMap) {
                // Only code 0 rebuilds the filters. Any other code, or a failure, leaves
                // filterGroups empty, and loadInvestors then uses its default payload.
                Integer code = ((Number) rspMap.get("code")).intValue();
                if (code == 0) {
                    // Cleared before rebuilding so that a repeated success does not add the groups
                    // twice.
                    filterGroups.clear();
                    // The data arrives as JSON text under plain_result. Gson is built with
                    // MapDeserializer registered for the Map<String, Object> type that fromJson
                    // then parses into.
                    String plainResult = rspMap.get("plain_result").toString();
                    Type type = new TypeToken<Map<String, Object>>() {
                    }.getType();
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    gsonBuilder.registerTypeAdapter(type, new MapDeserializer());
                    gsonBuilder.disableHtmlEscaping();
                    gsonBuilder.serializeNulls();
                    Gson gson = gsonBuilder.create();
                    Map resultMap = gson.fromJson(plainResult, type);
                    // Expects resultMap.CN.lv1 to be a list of maps; the first key of each becomes
                    // an item name. For example, [{"X": ...}, {"Y": ...}] yields unselected items
                    // X and Y.
                    Map regionListMap = (Map) resultMap.get("CN");
                    List regionList = (List) regionListMap.get("lv1");
                    ArrayList<Map> arr = new ArrayList<Map>();
                    for (int i = 0; i < regionList.size(); i++) {
                        Map regionMap = (Map) regionList.get(i);
                        Map item = new HashMap();
                        Set set = regionMap.keySet();
                        List list = new ArrayList(set);
                        item.put("name", list.get(0).toString());
                        item.put("selected", 0);
                        arr.add(item);
                    }

                    buildFilterGroups(arr);
                } else {
                    String errorMsg = baseContext.getString(R.string.error_tip);
                    ToastUtils.showShort(errorMsg);
                }
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                ToastUtils.showShort(errorMsg);
            }

            @Override
            public void onComplete() {
            }
        });
        // Every request here adds its callback to the inherited requestManager before the call is
        // sent.
        requestManager.add(resultCallback);
        RegionApi.fetchIndustries(resultCallback);
    }


    /**
     * Appends four groups in order, with group_type 0 to 3, and marks every item unselected. A
     * null or empty region list still gives group 0, with an empty arr.
     */
    public final void buildFilterGroups(ArrayList<Map> arr) {
        //第一个主投领域列表
        Map item1 = new HashMap();
        if (ObjectUtils.isEmpty(arr)) {
            item1.put("arr", new ArrayList<Map>());
        } else {
            item1.put("arr", arr);
        }
        item1.put("name", "主投领域");
        item1.put("unfold", 0);
        item1.put("type", 10);
        item1.put("group_type", 0);
        filterGroups.add(item1);
        //第二个投资阶段列表
        String configStr = ResourceUtils.readRaw2String(R.raw.tag_dict);
        // Stage and location items come from the raw tag_dict JSON. Each parsed item must be a
        // HashMap, as the casts require, and is marked unselected in place.
        Map config = (Map) RDConstants.config.fromJson(configStr, RDConstants.mapType);
        List arr2Origin = (List) config.get("investor_stage");
        Map item2 = new HashMap();
        List arr2 = new ArrayList();
        for (int i = 0; i < arr2Origin.size(); i++) {
            HashMap itemOrigin = (HashMap) arr2Origin.get(i);
            itemOrigin.put("selected", 0);
            arr2.add(itemOrigin);
        }
        item2.put("arr", arr2);
        item2.put("name", "主投阶段");
        item2.put("unfold", 0);
        item2.put("type", 10);
        item2.put("group_type", 1);
        filterGroups.add(item2);

        //第三个机构地址列表
        List arr3Origin = (List) config.get("locations");
        Map item3 = new HashMap();
        List arr3 = new ArrayList();
        for (int i = 0; i < arr3Origin.size(); i++) {
            HashMap itemOrigin = (HashMap) arr3Origin.get(i);
            itemOrigin.put("selected", 0);
            arr3.add(itemOrigin);
        }
        item3.put("arr", arr3);
        item3.put("name", "机构地址");
        item3.put("unfold", 0);
        item3.put("type", 10);
        item3.put("group_type", 2);
        filterGroups.add(item3);


        Map item4 = new HashMap();
        item4.put("name", "成立时间");
        item4.put("unfold", 0);
        item4.put("type", 10);
        item4.put("group_type", 3);

        // Three day ranges come first, their values day counts as text, then one entry per year
        // from the current year down to 2013, with the year as an Integer. N years past 2013 gives
        // N+4 entries. loadInvestors tells the two kinds apart by whether the value is below 1000.
        List arr4 = new ArrayList();
        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        Map timeItem1 = new HashMap();
        timeItem1.put("name", "最近7天");
        timeItem1.put("value", "7");
        timeItem1.put("selected", 0);
        arr4.add(timeItem1);

        Map timeItem1_2 = new HashMap();
        timeItem1_2.put("name", "最近30天");
        timeItem1_2.put("value", "30");
        timeItem1_2.put("selected", 0);
        arr4.add(timeItem1_2);

        Map timeItem1_3 = new HashMap();
        timeItem1_3.put("name", "最近90天");
        timeItem1_3.put("value", "90");
        timeItem1_3.put("selected", 0);
        arr4.add(timeItem1_3);

        for (int year = curYear; year >= 2013; year--) {
            Map timeItem2 = new HashMap();
            timeItem2.put("name", year);
            timeItem2.put("value", year);
            timeItem2.put("selected", 0);
            arr4.add(timeItem2);
        }
        item4.put("arr", arr4);
        filterGroups.add(item4);


        // This runs only from a successful region load, so the filter icon is set only once the
        // groups exist.
        navigationView.setType(0);
        navigationView.setRightImageView1(R.mipmap.icon_filter);

        filterAdapter.setData(filterGroups, 2);
    }

    /**
     * Hides the inherited navigation bar and uses the layout's own NavigationView. Its right
     * button toggles the filter drawer.
     */
    public final void initNavigation() {
        getNavigationView().setVisibility(View.GONE);

        navigationView = findViewById(R.id.navigation);
        navigationView.setTitleView("机构库");
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View v) {
                toggleDrawer();
            }
        });
    }

    public final void initContentViews() {

        recyclerView = findViewById(R.id.recycler);
        refreshLayout = findViewById(R.id.refreshLayout);
        statusView = findViewById(R.id.statusView);
        drawerLayout = findViewById(R.id.drawerLayout);

        try {
            // Sets DrawerLayout's private mMinDrawerMargin to 50dp by reflection, so the open
            // drawer can cover all but 50dp of the width. If the field is missing or cannot be
            // set, the exception is only printed and the default margin stays.
            Field filed = DrawerLayout.class.getDeclaredField("mMinDrawerMargin");
            filed.setAccessible(true);
            int dx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());
            filed.set(drawerLayout, dx);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The scrim dims the content behind the open drawer. The shadow is attached to the
        // right-edge drawer.
        drawerLayout.setScrimColor(Color.parseColor("#55000000"));
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#22000000"));
        drawerLayout.setDrawerShadow(colorDrawable, Gravity.RIGHT);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
            }

            // 解锁抽屉并清除筛选变更标记
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                filterDirty = false;
            }

            // 锁定抽屉，筛选有变更时刷新列表
            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                if (filterDirty) {
                    refreshLayout.autoRefresh();
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // Starts locked closed, so a swipe cannot open it. toggleDrawer still opens it in code,
        // because the lock mode limits only user gestures.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        resetView = findViewById(R.id.tv_reset);
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onResetClick();
            }
        });

        filterButton = findViewById(R.id.tv_apply);
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterClick();
            }
        });


        filterRecyclerView = findViewById(R.id.filterRecycler);
        filterAdapter = new FilterViewAdapter(baseContext);
        // Any selection change in the grid marks the filters dirty, so closing the drawer will
        // reload.
        filterAdapter.setOnFilterChangeListener(new FilterViewAdapter.FilterChangeListener() {
            @Override
            public void onFilterChanged() {
                filterDirty = true;
            }
        });
        // Three spans per row. FilterSpanLookup, built from the adapter and the manager, decides
        // how many spans each position takes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setSpanSizeLookup(new FilterSpanLookup(filterAdapter, gridLayoutManager));

        filterRecyclerView.setLayoutManager(gridLayoutManager);
        filterRecyclerView.setAdapter(filterAdapter);
    }

    /**
     * Clears every item's flag in every group and marks the filters dirty, so the next drawer
     * close reloads with no filters.
     */
    public final void onResetClick() {
        for (int i = 0; i < filterGroups.size(); i++) {
            Map group = filterGroups.get(i);
            List arr = (List) group.get("arr");
            for (int j = 0; j < arr.size(); j++) {
                Map item = (Map) arr.get(j);
                item.put("selected", 0);
            }
        }
        filterAdapter.notifyDataSetChanged();
        filterDirty = true;
    }

    /**
     * The apply button only toggles the drawer. Any reload comes from onDrawerClosed when
     * filterDirty is set.
     */
    public final void onFilterClick() {
        toggleDrawer();
    }

    /**
     * Opens the right drawer if it is closed, otherwise closes it. Both the navigation button and
     * the apply button use this.
     */
    public final void toggleDrawer() {
        if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.openDrawer(Gravity.RIGHT);
        } else {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        }
    }

    /**
     * 加载投资机构
     *
     * @param pageIndex 起始位置
     */
    public final void loadInvestors(int pageIndex) {
        // Builds the query from the current selections, then requests one page starting at the
        // given offset.
        Map queryPayload = new HashMap();

        List regionLists = new ArrayList();
        int stage = 0;
        List industryLists = new ArrayList();
        long investor_establishDate_end = 0;
        long investor_establishDate_start = 0;

        // Used only to parse year boundaries such as "Y-01-01 00:00:00 000", in the default
        // locale's time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.getDefault());

        // An empty filterGroups, for example before regions load, skips the loop and sends empty
        // lists with domestic true.
        if (!ObjectUtils.isEmpty(filterGroups)) {
            for (int i = 0; i < filterGroups.size(); i++) {
                Map group = filterGroups.get(i);
                int groupType = Integer.valueOf(group.get("group_type").toString());
                // If the first location is selected, domestic is false and the other items are
                // ignored. Otherwise the values of selected items from index 1 on are collected,
                // and domestic is true.
                if (groupType == 2) {
                    List arr = (List) group.get("arr");
                    Map item = (Map) arr.get(0);
                    if (item.get("selected").equals(1)) {
                        queryPayload.put("domestic", false);
                    } else {
                        for (int j = 1; j < arr.size(); j++) {
                            Map itemJ = (Map) arr.get(j);
                            if (itemJ.get("selected").equals(1)) {
                                regionLists.add(itemJ.get("value"));
                            }
                        }
                        queryPayload.put("domestic", true);
                    }
                } else if (groupType == 0) {
                    // Industry filters are sent by item name. The first collected name is also
                    // passed on to the detail request.
                    List arr = (List) group.get("arr");
                    for (int j = 0; j < arr.size(); j++) {
                        Map itemJ = (Map) arr.get(j);
                        if (itemJ.get("selected").equals(1)) {
                            industryLists.add(itemJ.get("name"));
                        }
                    }
                } else if (groupType == 1) {
                    // Only the first selected stage is used, and its value must be a Number.
                    List arr = (List) group.get("arr");
                    for (int j = 0; j < arr.size(); j++) {
                        Map itemJ = (Map) arr.get(j);
                        if (itemJ.get("selected").equals(1)) {
                            stage = ((Number) itemJ.get("value")).intValue();
                            break;
                        }
                    }
                } else if (groupType == 3) {
                    // Values under 1000 are day counts: 7 gives a range from seven days before now
                    // up to now. Larger values are years: Y gives Y-01-01 00:00 up to (Y+1)-01-01
                    // 00:00. With several items selected, the last one in the list sets the range,
                    // because the loop does not stop.
                    List arr = (List) group.get("arr");
                    for (int j = 0; j < arr.size(); j++) {
                        Map itemJ = (Map) arr.get(j);
                        if (itemJ.get("selected").equals(1)) {
                            int selected = Integer.valueOf(itemJ.get("value").toString()).intValue();
                            if (selected < 1000) {
                                investor_establishDate_end = TimeUtils.getNowMills();
                                if (selected == 7) {
                                    // getMillisByNow adds -7 units of 86400000 ms to now, which
                                    // gives seven days earlier.
                                    investor_establishDate_start = TimeUtils.getMillisByNow(-7, 24 * 60 * 60 * 1000);
                                } else if (selected == 30) {
                                    investor_establishDate_start = TimeUtils.getMillisByNow(-30, 24 * 60 * 60 * 1000);
                                } else if (selected == 90) {
                                    investor_establishDate_start = TimeUtils.getMillisByNow(-90, 24 * 60 * 60 * 1000);
                                }

                            } else {
                                investor_establishDate_start = TimeUtils.string2Millis(selected + "-01-01 00:00:00 000", format);
                                investor_establishDate_end = TimeUtils.string2Millis((selected + 1) + "-01-01 00:00:00 000", format);
                            }
                        }
                    }
                }
            }

            // Stage goes out only when one was picked. The location and tag lists are always sent,
            // even when empty.
            if (stage != 0) {
                queryPayload.put("investor_stage_stage", stage);
            }
            queryPayload.put("investor_locationIds", regionLists);
            queryPayload.put("tag_names", industryLists);
        } else {
            queryPayload.put("investor_locationIds", regionLists);
            queryPayload.put("tag_names", industryLists);
            queryPayload.put("domestic", true);
        }

        //成立时间
        if (investor_establishDate_end != 0) {
            queryPayload.put("investor_establishDate_end", investor_establishDate_end);
        }
        if (investor_establishDate_start != 0) {
            queryPayload.put("investor_establishDate_start", investor_establishDate_start);
        }

        ApiCallback resultCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> rspMap) {
                // A non-empty page is passed on together with the first industry name, or "" if
                // none. The refresh and load-more indicators are then finished by the detail
                // request's callbacks.
                Number code = (Number) rspMap.get("code");
                if (code.intValue() == 0) {
                    Integer total = ((Number) rspMap.get("total")).intValue();
                    List list = (List) rspMap.get("data");
                    if (list.size() > 0) {
                        String tagName = "";
                        List tag_names = (List) queryPayload.get("tag_names");
                        if (tag_names.size() > 0) {
                            tagName = String.valueOf(tag_names.get(0));
                        }
                        fetchInvestorInfo(list, tagName, total, pageIndex);
                    } else {
                        // An empty first page clears the list and shows the empty status 80005. An
                        // empty later page leaves the list as it is.
                        if (pageIndex == 0) {
                            investorList.clear();
                            showResult("", 80005, refreshLayout, statusView);
                        } else {
                            refreshLayout.setNoMoreData(true);
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        investorAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Codes in RDConstants.errorCodes replace any earlier notice row with one that
                    // carries this code, and turn load-more off until the next refresh. Other
                    // codes toast when rows exist, or otherwise pass status 80003 to showResult.
                    if (RDConstants.errorCodes.contains(code.intValue())) {
                        for (int i = investorList.size() - 1; i >= 0; i--) {
                            if ("100001".equals(String.valueOf(investorList.get(i).get("type")))) {
                                investorList.remove(i);
                            }
                        }
                        Map errorMap = new HashMap();
                        errorMap.put("type", 100001);
                        errorMap.put("code", code);
                        investorList.add(errorMap);
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        String errorMsg = baseContext.getString(R.string.error_tip);
                        if (investorList.size() > 0) {
                            ToastUtils.showShort(errorMsg);
                        } else {
                            showResult(errorMsg, 80003, refreshLayout, statusView);
                        }
                    }
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    if (investorList.size() > 0) {
                        statusView.showContentView();
                    }
                    investorAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                // Stops both indicators and passes the failure's message and code to showResult,
                // whatever rows are already shown.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                showResult(errorMsg, errorCode, refreshLayout, statusView);
            }

            @Override
            public void onComplete() {

            }
        });

        requestManager.add(resultCallback);
        InvestorApi.fetchInvestors(pageIndex, queryPayload, resultCallback);
    }

    /**
     * 按机构编码获取机构详情
     */
    public final void fetchInvestorInfo(List arrayLists, String tag, int total, int pageIndex) {
        // On success the detail maps from "list", not the first-stage records, become the investor
        // rows.
        ApiCallback resultCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> rspMap) {
                Number code = (Number) rspMap.get("code");
                if (code.intValue() == 0) {
                    List list = (List) rspMap.get("list");
                    // The first page rebuilds the list: old rows go, and a header carrying the
                    // server total comes first. That is why investorList.size() - 1 counts the
                    // investors and serves as the next offset.
                    if (pageIndex == 0) {
                        investorList.clear();
                        Map totalMap = new HashMap();
                        totalMap.put("type", 3);
                        totalMap.put("total", total);
                        investorList.add(totalMap);
                    }
                    for (int i = 0; i < list.size(); i++) {
                        HashMap itemChild = (HashMap) list.get(i);
                        // Type 0 selects the investor layout. The response maps are stored as they
                        // are, with only this key added.
                        itemChild.put("type", 0);
                        investorList.add(itemChild);
                    }
                    // The header row is not counted. For example, with total 25, one header
                    // plus 25 investors gives 25 investor rows, which reaches 25, so this branch
                    // runs once every investor has been added.
                    if (investorList.size() - 1 >= total) {
                        refreshLayout.setNoMoreData(true);
                    }
                    if (investorList.size() <= 0) {
                        showResult("", 80005, refreshLayout, statusView);
                    }
                } else {
                    // Handles a non-zero code the same way as loadInvestors: one notice row per
                    // response and load-more turned off for listed codes, otherwise a toast or
                    // status 80003.
                    if (RDConstants.errorCodes.contains(code.intValue())) {
                        for (int i = investorList.size() - 1; i >= 0; i--) {
                            if ("100001".equals(String.valueOf(investorList.get(i).get("type")))) {
                                investorList.remove(i);
                            }
                        }
                        Map errorMap = new HashMap();
                        errorMap.put("type", 100001);
                        errorMap.put("code", code);
                        investorList.add(errorMap);
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        String errorMsg = baseContext.getString(R.string.error_tip);
                        if (investorList.size() > 0) {
                            ToastUtils.showShort(errorMsg);
                        } else {
                            showResult(errorMsg, 80003, refreshLayout, statusView);
                        }
                    }
                }
                // Any row, including a lone notice or header, switches the status view back to the
                // list.
                if (investorList.size() > 0) {
                    statusView.showContentView();
                }
                investorAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (investorList.size() > 0) {
                    ToastUtils.showShort(errorMsg);
                } else {
                    showResult(errorMsg, errorCode, refreshLayout, statusView);
                }
            }

            @Override
            public void onComplete() {
                // Both indicators are finished here as well as in onError, so each outcome stops
                // the spinners.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }
        });
        requestManager.add(resultCallback);
        // Details are requested by each record's investor_code, in page order, and the tag is
        // passed along unchanged.
        List idLists = new ArrayList();

        for (int i = 0; i < arrayLists.size(); i++) {
            HashMap itemChild = (HashMap) arrayLists.get(i);
            idLists.add(itemChild.get("investor_code"));
        }
        InvestorApi.fetchInvestorDetails(idLists, tag, resultCallback);
    }

    /**
     * Investor row views. Only the avatar, name, count and recent-investment text are filled in
     * during binding.
     */
    public class CompanyViewHolder extends RecyclerView.ViewHolder {

        public RoundImageView avatarView;
        public TextView nameView;
        public TextView tagView;
        public TextView badgeView;
        public TextView arrowView;
        public TextView recentInvestView;
        public TextView countView;
        public TextView labelView;


        public CompanyViewHolder(@NonNull View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            tagView = itemView.findViewById(R.id.tv_sub_name);

            badgeView = itemView.findViewById(R.id.tv_name_append);
            arrowView = itemView.findViewById(R.id.tv_arrow);
            recentInvestView = itemView.findViewById(R.id.tv_recent_invest);
            countView = itemView.findViewById(R.id.tv_count);
            labelView = itemView.findViewById(R.id.tab);

            // The arrow and badge are GONE and take no space. The sub-name and tab are INVISIBLE,
            // so they keep their place in the row.
            arrowView.setVisibility(View.GONE);
            tagView.setVisibility(View.INVISIBLE);
            labelView.setVisibility(View.INVISIBLE);
            badgeView.setVisibility(View.GONE);
        }
    }


    /**
     * Header row showing the total count line bound for type 3.
     */
    public class TotalViewHolder extends RecyclerView.ViewHolder {

        public TextView totalView;

        public TotalViewHolder(@NonNull View itemView) {
            super(itemView);

            totalView = itemView.findViewById(R.id.tv_total);
        }
    }
}
