/*
 * Shows an industry's statistics as a scrolling list of Highcharts cards and opens
 * IndustryEventPageActivity when a card is tapped. initViews wires the list and refresh layout,
 * then starts a refresh whose listener calls loadChartData. loadChartData requests data for the
 * inherited code through RegionApi, collects each successful response map in the inherited
 * dataList, and in onComplete tags each map with a chart type by its position before handing the
 * list to ChartAdapter. onBindViewHolder reads that tag and builds an area, column or pie chart
 * from the map's "list" entry.
 */
package com.calderex.module.industry.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.data.chart.model.YearMonthCount;
import app.core.data.net.api.RegionApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;
import c.e.a.a.a.b0;
import c.e.a.a.a.e1;
import c.e.a.a.a.e2;
import c.e.a.a.a.f1;
import c.e.a.a.a.f2;
import c.e.a.a.a.m_2;
import c.e.a.a.a.n2;
import c.e.a.a.a.o;
import c.e.a.a.a.p2;
import c.e.a.a.a.q;
import c.e.a.a.a.q0;
import c.e.a.a.a.s;
import c.e.a.a.a.t0;
import c.e.a.a.a.w;
import c.e.a.a.a.x0;
import c.e.a.a.a.x1;
import c.e.a.a.a.y1;
import c.e.a.a.a.z0;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.highsoft.highcharts.Common.HIStop;
import com.highsoft.highcharts.Core.HIChartView;
import com.calderex.R;
import com.calderex.utils.RDConstants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Relies on fields set up by IndustryBaseActivity.initViews (navigationView, refreshLayout,
 * recyclerView, statusView, dataList, requestManager, baseContext, code, industryId), so initViews
 * must run before any other method here.
 */
public class IndustryChartActivity extends IndustryBaseActivity {

    /**
     * Maps response order to chart type: the map at position i in dataList is tagged
     * chartTypes[i]. 3001 selects the area chart, 3002 and 3003 the column chart, and 3004 and
     * 3005 the pie chart in onBindViewHolder.
     */
    public int[] chartTypes = new int[]{
            3001,
            3002,
            3003,
            3004,
            3005
    };

    /**
     * Created in setupRecyclerView; loadChartData dereferences it, so it must exist before the
     * first refresh.
     */
    public ChartAdapter adapter;

    @Override
    public void initViews() {
        super.initViews();
        // Must run before autoRefresh: it creates the adapter and registers the refresh listener,
        // and the refresh that autoRefresh starts calls loadChartData, which uses both.
        setupRecyclerView();

        navigationView.setTitleView("统计分析");

        refreshLayout.autoRefresh();
        // The list is loaded in one request with no pages, so only pull-to-refresh is enabled.
        refreshLayout.setEnableLoadMore(false);
    }

    public final void loadChartData() {
        // The adapter holds this same list object after setItems, so clearing it also empties the
        // adapter's items. The setItems(null) that follows notifies the RecyclerView at once, and
        // getItemCount then reports 0 until new data arrives.
        dataList.clear();
        adapter.setItems(null);

        // The callback may receive several maps through onSuccess. They accumulate in dataList in
        // arrival order, and onComplete publishes them together.
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                // This local code is the response status and shadows the activity's code field,
                // which is the value sent to RegionApi.request below.
                int code = ((Number) map.get("code")).intValue();

                if (code == 0) {
                    dataList.add(map);
                } else {
                    String errMsg = baseContext.getString(R.string.network_request_error);

                    // If earlier maps already arrived, the list keeps them and only a toast is
                    // shown. With no data yet, the status view shows the error instead.
                    if (dataList.size() > 0) {
                        ToastUtils.showShort(errMsg);
                        refreshLayout.finishRefresh();
                    } else {
                        showResult(errMsg, 80003, refreshLayout, statusView);
                        refreshLayout.finishRefresh();
                    }

                    // The callback was added to requestManager before the request started, so this
                    // clears it together with anything else the manager holds.
                    requestManager.clear();
                }
            }

            @Override
            public void onError(String errMsg, int code) {
                // A transport-level failure ends the refresh spinner and always goes to
                // showResult, whatever dataList already holds.
                refreshLayout.finishRefresh();
                showResult(errMsg, code, refreshLayout, statusView);
            }

            @Override
            public void onComplete() {
                // Tags by arrival order: the first map gets 3001 and the second 3002. The tagging
                // assumes no more maps than chartTypes has entries (five).
                for (int i = 0; i < dataList.size(); i++) {
                    ((Map) dataList.get(i)).put("item_type", chartTypes[i]);
                }

                // update data
                adapter.setItems(dataList);
                // Ends the spinner only after the adapter has the tagged list, so the cards appear
                // as the refresh indicator closes.
                refreshLayout.finishRefresh();
            }
        });

        // Registered before the request starts, so requestManager already holds the callback when
        // any response arrives.
        requestManager.add(callback);
        RegionApi.request(code, callback);
    }

    public final void setupRecyclerView() {
        // A vertical, non-reversed list: cards appear top to bottom in dataList order, which is
        // also chartTypes order.
        LinearLayoutManager layoutManager = new LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ChartAdapter(baseContext);
        recyclerView.setAdapter(adapter);

        // Every pull, including the one started by autoRefresh, reloads the whole list from
        // scratch through loadChartData.
        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                loadChartData();
            }
        });
    }

    /**
     * Uses one view type and one layout for all cards; the chart kind is chosen at bind time from
     * each map's "item_type".
     */
    public class ChartAdapter extends RecyclerView.Adapter {

        public Context context;
        public LayoutInflater inflater;
        /**
         * Raw list of response maps, each with an "item_type" number added in onComplete; null
         * means no cards.
         */
        public List items;

        public ChartAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.industry_chart_item_layout, parent, false);
            ChartViewHolder viewHolder = new ChartViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The map must carry "item_type" (set in onComplete) and a "list" entry; a missing
            // "item_type" fails at the Number cast.
            Map<String, Object> item = (Map<String, Object>) items.get(position);
            int type = ((Number) item.get("item_type")).intValue();

            ChartViewHolder viewHolder = (ChartViewHolder) holder;

            // A fresh options object is built on every bind, so a recycled holder never keeps
            // series or axes from the card it showed before.
            z0 options = new z0();
            viewHolder.chartView.setOptions(options);

            x1 textStyle = new x1();
            textStyle.b("#333333");
            textStyle.c("14");
            textStyle.d("bold");

            e2 title = new e2();
            title.e(" ");
            title.c("left");
            title.f(-10);
            title.d(textStyle);
            options.k(title);

            y1 tooltipOptions = new y1();
            tooltipOptions.c(" ");
            tooltipOptions.b(true);
            options.j(tooltipOptions);

            b0 dataLabels = new b0();
            dataLabels.b(false);
            options.f(dataLabels);

            s creditsOptions = new s();
            creditsOptions.b(false);
            options.e(creditsOptions);

            x0 seriesOptions = new x0();
            m_2 lineStyle = new m_2();
            lineStyle.b(c.e.a.a.c_2.e(0, 0, 0, 0.001));
            seriesOptions.c(lineStyle);
            options.h(seriesOptions);

            q0 legend = new q0();
            legend.d(false);
            legend.f("vertical");
            legend.b("left");
            legend.g("top");
            legend.e(true);
            legend.c(c.e.a.a.c_2.b("ffffff"));
            options.g(legend);

            c.e.a.a.a.b_2 border = new c.e.a.a.a.b_2();
            border.b(0);

            // Shared by the area and column branches as the chart background, and used as the
            // first gradient stop of the area fill.
            final c.e.a.a.c_2 bgColor = c.e.a.a.c_2.b("1C9A84");

            if (type == 3001) {
                viewHolder.titleView.setText("投资事件（仅统计国内）");

                // setup chart view
                o chartType = new o();
                chartType.c("areaspline");
                options.c(chartType);

                f2 chartBackground = new f2();
                chartBackground.c(true);
                chartBackground.b(bgColor);
                options.l(chartBackground);

                // setup x & y axis
                List<Map<String, Object>> dataList = (List<Map<String, Object>>) item.get("list");

                // Each "list" element must hold year, month and count values whose toString parses
                // as an int, because each is read through Integer.valueOf(toString()).
                List<YearMonthCount> list = new ArrayList<>();

                for (int i = 0; i < dataList.size(); i++) {
                    Map<String, Object> data = dataList.get(i);

                    YearMonthCount yearMonthCount = new YearMonthCount(
                            Integer.valueOf(data.get("year").toString()),
                            Integer.valueOf(data.get("month").toString()),
                            Integer.valueOf(data.get("count").toString())
                    );
                    list.add(yearMonthCount);
                }

                // sort by year, then by month
                Collections.sort(list, new Comparator<YearMonthCount>() {
                    @Override
                    public int compare(YearMonthCount o1, YearMonthCount o2) {
                        // Orders by year, then by month, both ascending, returning only -1, 0 or
                        // 1. For example, (2020, 12) sorts before (2021, 1) because yearDiff is
                        // -1, before months are compared.
                        int yearDiff = o1.year - o2.year;
                        if (yearDiff == 0) {
                            int monthDiff = o1.month - o2.month;
                            if (monthDiff == 0) {
                                return 0;
                            } else if (monthDiff > 0) {
                                return 1;
                            } else if (monthDiff < 0) {
                                return -1;
                            }
                        } else if (yearDiff > 0) {
                            return 1;
                        } else {
                            return -1;
                        }

                        return 0;
                    }
                });

                ArrayList<String> monthList = new ArrayList<>();
                ArrayList<Integer> countList = new ArrayList<>();

                for (int i = 0; i < list.size(); i++) {
                    YearMonthCount count = list.get(i);

                    // X labels carry only the month plus "月", so December 2020 and December 2021
                    // both show as "12月"; the sort above keeps them in time order.
                    monthList.add(count.month + "月");
                    countList.add(count.getCount());
                }

                n2 xAxis = new n2();
                xAxis.b(monthList);
                final n2 xaxis = xAxis;
                // The anonymous ArrayList subclass needs the axis through a final local, hence the
                // copy into xaxis; the same pattern is used for each list below.
                options.m(new ArrayList() {{
                    add(xaxis);
                }});

                p2 yAxis = new p2();
                yAxis.g(0);
                e2 yTitle = new e2();
                yTitle.e("");
                yAxis.i(yTitle);
                yAxis.e(c.e.a.a.c_2.b("f5f5f5"));
                yAxis.f(1);
                yAxis.d(false);
                final p2 yaxis = yAxis;
                options.n(new ArrayList() {{
                    add(yaxis);
                }});

                // set charts
                c.e.a.a.a.c_2 areaSeries = new c.e.a.a.a.c_2();
                areaSeries.m("数量");

                // Two HIStop entries, at offsets 0 and 1, running from the background colour to
                // f4f4f4.
                LinkedList linkedList = new LinkedList<HIStop>(){{
                    add(new HIStop(0.0F, bgColor));
                    add(new HIStop(1.0F, c.e.a.a.c_2.b("f4f4f4")));
                }};

                areaSeries.p(c.e.a.a.c_2.c(new c.e.a.a.d_2(0.0F, 0.0F, 0.0F, 1.0F), linkedList));
                areaSeries.q(c.e.a.a.c_2.e(5, 142, 147, 0.8));
                areaSeries.k(0);

                t0 marker = new t0();
                marker.c(c.e.a.a.c_2.e(5, 142, 147, 0.8));
                marker.d(2);
                marker.b(false);
                areaSeries.l(marker);

                areaSeries.i(countList);

                final c.e.a.a.a.c_2 areaSeriesModel = areaSeries;
                options.i(new ArrayList() {{
                    add(areaSeriesModel);
                }});

                viewHolder.chartView.setOptions(options);
                viewHolder.chartView.h();
            }

            // Both codes share one column layout and differ only in the title text.
            if ((type == 3002) || (type == 3003)) {
                // 融资事件轮次
                if (type == 3002) {
                    viewHolder.titleView.setText("融资事件轮次分布（仅统计国内）");
                } else {
                    viewHolder.titleView.setText("公司当前轮次分布（仅统计国内）");
                }

                // setup chart view
                o chartType = new o();
                chartType.c("column");
                options.c(chartType);

                f2 chartBackground = new f2();
                chartBackground.c(true);
                chartBackground.b(bgColor);
                options.l(chartBackground);

                // setup x & y axis
                List dataList = (List) item.get("list");

                ArrayList xDataList = new ArrayList<>();
                ArrayList<Integer> yDataList = new ArrayList<>();

                for (int i = 0; i < dataList.size(); i++) {
                    // Each element's toString() is parsed back into a map through
                    // RDConstants.config.fromJson with RDConstants.mapType. An element must
                    // therefore print as text that parser accepts, with "round" and a numeric
                    // "count".
                    Map<String, Object> data = (Map<String, Object>) RDConstants.config.fromJson(dataList.get(i).toString(), RDConstants.mapType);

                    // Categories keep server order, since there is no sort here. Index i of
                    // xDataList labels the bar at index i of yDataList.
                    xDataList.add(data.get("round"));
                    yDataList.add(((Number) data.get("count")).intValue());
                }

                n2 xAxis = new n2();
                xAxis.b(xDataList);
                final n2 xaxis = xAxis;
                options.m(new ArrayList() {{
                    add(xaxis);
                }});

                p2 yAxis = new p2();
                yAxis.g(0);
                e2 yTitle = new e2();
                yTitle.e("");
                yAxis.i(yTitle);
                yAxis.e(c.e.a.a.c_2.b("f5f5f5"));
                yAxis.f(1);
                yAxis.d(false);
                final p2 yaxis = yAxis;
                options.n(new ArrayList() {{
                    add(yaxis);
                }});

                // set charts
                q columnSeries = new q();
                // Bars use the same bgColor as the chart background, plus the shared border
                // object.
                columnSeries.m("个数");
                columnSeries.i(yDataList);
                columnSeries.q(0.2);
                columnSeries.p(0);
                columnSeries.f(bgColor);
                columnSeries.e(border);

                f1 plotOptions = new f1();
                plotOptions.d(columnSeries);
                columnSeries.i(yDataList);

                // Only columnSeries is added to the options; plotOptions is never passed to
                // options.
                final q columnSeriesModel = columnSeries;
                options.i(new ArrayList() {{
                    add(columnSeriesModel);
                }});

                viewHolder.chartView.setOptions(options);
                viewHolder.chartView.h();
            }

            // process pie charts
            if ((type == 3004) || (type == 3005)) {
                // Options are attached before the pie data is built, and chartView.h() is called
                // only after every option below has been set.
                viewHolder.chartView.setOptions(options);

                ArrayList pieDataList = new ArrayList(); //数据

                //文字色块颜色
                ArrayList<c.e.a.a.c_2> colorList = new ArrayList<>();
                // Holds six entries, one for each slice the grouping below can produce: at most
                // five named slices plus the "其他" remainder.
                colorList.add(c.e.a.a.c_2.d("#1C9A84"));
                colorList.add(c.e.a.a.c_2.d("#26B098"));
                colorList.add(c.e.a.a.c_2.d("#04BFA6"));
                colorList.add(c.e.a.a.c_2.d("#19D2B9"));
                colorList.add(c.e.a.a.c_2.d("#30DEC7"));
                colorList.add(c.e.a.a.c_2.d("#30DEC7"));

                if (type == 3004) {
                    viewHolder.titleView.setText("公司地域分布");
                    List dataList = (List) item.get("list");
                    List<Map<String, Object>> domainList = new ArrayList<>();

                    // Entries with a count of 0 or less are dropped, so they never become
                    // zero-size slices. An empty list leaves pieDataList empty.
                    if (dataList.size() > 0) {
                        for (int i = 0; i < dataList.size(); i++) {
                            Map<String, Object> data = (Map<String, Object>) RDConstants.config.fromJson(dataList.get(i).toString(), RDConstants.mapType);

                            int count = ((Number) data.get("count")).intValue();

                            if (count > 0) {
                                domainList.add(data);
                            }
                        }

                        // More than five positive entries keeps the first five in server order and
                        // sums the rest into one "其他" slice. For example, counts 9, 8, 7, 6, 5, 3,
                        // 2 give five slices and an "其他" slice of 5. Exactly five entries take the
                        // else branch with no remainder slice.
                        if (domainList.size() > 5) {
                            for (int i = 0; i < 5; i++) {
                                Map<String, Object> domainData = domainList.get(i);
                                Map<String, Object> pieModel = new HashMap<>();

                                // Region slices are name/y maps, built from "provinceName" and
                                // "count".
                                pieModel.put("name", domainData.get("provinceName").toString());
                                pieModel.put("y", ((Number) domainData.get("count")).intValue());

                                pieDataList.add(pieModel);
                            }

                            int total = 0;
                            for (int i = 5; i < domainList.size(); i++) {
                                Map<String, Object> domainData = domainList.get(i);
                                total += ((Number) domainData.get("count")).intValue();
                            }

                            // add other
                            Map<String, Object> pieModel = new HashMap<>();
                            pieModel.put("name", "其他");
                            pieModel.put("y", total);
                            pieDataList.add(pieModel);

                        } else {
                            for (int i = 0; i < domainList.size(); i++) {
                                Map<String, Object> domainData = domainList.get(i);
                                Map<String, Object> pieModel = new HashMap<>();

                                pieModel.put("name", domainData.get("provinceName").toString());
                                pieModel.put("y", ((Number) domainData.get("count")).intValue());

                                pieDataList.add(pieModel);
                            }
                        }
                    }
                } else {
                    viewHolder.titleView.setText("成立时间分布");

                    // setup data list
                    List sourceList = (List) item.get("list");
                    List<Map<String, Object>> dataList = new ArrayList<>();

                    // Parsed the same way as the region data: toString() fed to
                    // RDConstants.config.fromJson, keeping only entries with a positive count.
                    for (int i = 0; i < sourceList.size(); i++) {
                        Map<String, Object> data = (Map<String, Object>) RDConstants.config.fromJson(sourceList.get(i).toString(), RDConstants.mapType);

                        if (((Number) data.get("count")).intValue() > 0) {
                            dataList.add(data);
                        }
                    }

                    if (dataList.size() > 5) {
                        for (int i = 0; i < 5; i++) {
                            Map<String, Object> establishmentData = dataList.get(i);
                            // Founding-year slices are two-element [label, value] lists rather
                            // than name/y maps. Highcharts pie data accepts both forms.
                            List pieModel = new ArrayList();
                            pieModel.add((((Number) establishmentData.get("year")) + "年"));
                            pieModel.add((((Number) establishmentData.get("count")).intValue()));
                            pieDataList.add(pieModel);
                        }

                        // Same top-five-plus-remainder rule as the region branch. For example, six
                        // positive years with counts 4, 4, 3, 2, 2, 1 give five year slices and an
                        // "其他" slice of 1.
                        int total = 0;
                        for (int i = 5; i < dataList.size(); i++) {
                            Map<String, Object> dashboardData = dataList.get(i);
                            total += ((Number) dashboardData.get("count")).intValue();
                        }

                        // add other
                        List pieModel = new ArrayList();
                        pieModel.add("其他");
                        pieModel.add(total);

                        pieDataList.add(pieModel);
                    } else {
                        for (int i = 0; i < dataList.size(); i++) {
                            Map<String, Object> establishmentData = dataList.get(i);

                            List pieModel = new ArrayList();
                            pieModel.add((Number) establishmentData.get("year") + "年");
                            pieModel.add(((Number) establishmentData.get("count")).intValue());

                            pieDataList.add(pieModel);
                        }
                    }
                }

                // setup chart view
                o chartType = new o();
                chartType.c("pie");
                chartType.b(false);
                options.c(chartType);

                f2 chartBackground = new f2();
                chartBackground.c(false);
                options.l(chartBackground);

                final e1 pieSeries = new e1();
                pieSeries.i(pieDataList);
                pieSeries.e(border);

                w pieLabels = new w();
                pieLabels.c(6);
                // Highcharts label format for the slice name, its percentage to one decimal, and
                // its raw count. For example, slices of 30 and 10 label the first as
                // "name:75.0%(30家)".
                pieLabels.e("{point.name}:{point.percentage:.1f}%({point.y}家)");

                pieSeries.j(pieLabels);

                final f1 plotOptions = new f1();
                plotOptions.e(pieSeries);
                plotOptions.c().p(100);
                plotOptions.c().h("pointer");
                plotOptions.c().j(pieLabels);
                plotOptions.c().c().d(true);

                x1 textStyle1 = new x1();
                textStyle1.c("11");
                textStyle1.b("#666666");
                plotOptions.c().c().f(textStyle1);
                plotOptions.c().d(true);

                // Applies the six-colour list only to the pie charts; the area and column charts
                // take their colours from the series settings above.
                options.d(colorList);

                final e1 pie = pieSeries;
                options.i(new ArrayList() {{
                    add(pie);
                }});

                viewHolder.chartView.h();
            }

            // Copied into locals for the anonymous listener. code and industryId are the
            // activity's fields, not values from the map.
            int finalType = type;
            Map<String, Object> finalViewModel = item;
            viewHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, IndustryEventPageActivity.class);
                    intent.putExtra("type", finalType);
                    // The cast succeeds only when the map's runtime class implements Serializable;
                    // the whole card map, including its "item_type" tag, goes to the next screen.
                    intent.putExtra("map", (Serializable) finalViewModel);
                    intent.putExtra("code", code);
                    intent.putExtra("industryId", industryId);

                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null item list, as set at the start of loadChartData, shows as an empty list
            // rather than throwing.
            return items == null ? 0 : items.size();
        }

        /**
         * Stores the given reference and redraws every card; passing null clears the list.
         */
        public void setItems(List data) {
            this.items = data;
            notifyDataSetChanged();
        }

        /**
         * Holds the three views from industry_chart_item_layout: the clickable container, the card
         * title and the HIChartView that onBindViewHolder configures on each bind.
         */
        public class ChartViewHolder extends RecyclerView.ViewHolder {
            public ConstraintLayout container;
            public TextView titleView;
            public HIChartView chartView;

            public ChartViewHolder(@NonNull View itemView) {
                super(itemView);

                container = itemView.findViewById(R.id.container);
                titleView = itemView.findViewById(R.id.title_view);
                chartView = itemView.findViewById(R.id.chart_view);
            }
        }
    }
}
