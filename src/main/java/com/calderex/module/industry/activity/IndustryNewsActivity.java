/*
 * Shows an industry news screen: a trend chart as the first row, followed by news items loaded 20
 * at a time by offset. A refresh calls fetchNewsTrend, which clears dataList, adds one chart row
 * tagged item_type 0, and then calls fetchNewsList(0). Load-more raises offset by 20 and calls
 * fetchNewsList with it. fetchNewsList tags each news entry item_type 1 and appends it.
 * NewsAdapter uses item_type to pick a layout and a binding path. A failed page lowers offset
 * again by 20, so the next load-more asks for the same range.
 */
package com.calderex.module.industry.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ObjectUtils;
import c.e.a.a.a.b_2;
import c.e.a.a.a.e2;
import c.e.a.a.a.f2;
import c.e.a.a.a.m_2;
import c.e.a.a.a.n2;
import c.e.a.a.a.o;
import c.e.a.a.a.p2;
import c.e.a.a.a.q0;
import c.e.a.a.a.s;
import c.e.a.a.a.t0;
import c.e.a.a.a.x0;
import c.e.a.a.a.x1;
import c.e.a.a.a.y1;
import c.e.a.a.a.z0;
import c.e.a.a.c_2;
import c.e.a.a.d_2;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.highsoft.highcharts.Common.HIStop;
import com.highsoft.highcharts.Core.HIChartView;
import com.calderex.R;
import app.core.data.net.api.RegionApi;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.config.ApiConfig;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.utils.RDConstants;
import com.calderex.widget.RoundImageView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IndustryNewsActivity extends IndustryBaseActivity {
    public NewsAdapter adapter;

    /**
     * Start offset of the news page last requested. Steps are 20, matching both the load-more
     * increment and the rollback in fetchNewsList.
     */
    public int offset = 0;

    @Override
    public void initViews() {
        super.initViews();
        setupList();
        // 新闻动态
        navigationView.setTitleView("新闻动态");
        // Starts the first load through the refresh listener registered in setupList, which must
        // already be set.
        refreshLayout.autoRefresh();

        MobclickAgent.onEvent(baseContext, "industrynew_ID");
    }

    /**
     * Refresh entry point. Clears the list at once, so the screen is empty while waiting. On
     * success, adds the chart row and chains into the first news page. Because it only ever runs
     * from a refresh, its failure paths finish only the refresh spinner.
     */
    public final void fetchNewsTrend() {
        // The view is told about the clear right away, before the request, so the adapter never
        // binds a position that no longer exists.
        dataList.clear();
        adapter.notifyDataSetChanged();

        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(String code, int status) {
                refreshLayout.finishRefresh();
                showResult(code, status, refreshLayout, statusView);
            }

            @Override
            public void onSuccess(Map<String, Object> map) {
                int code = ((Number) map.get("code")).intValue();
                if (code == 0) {
                    List data = (List) map.get("list");
                    // The chart row is a new map holding the raw trend list under arr. item_type 0
                    // makes the adapter treat it as the chart rather than as a news item.
                    Map news = new HashMap();
                    news.put("arr", data);
                    news.put("item_type", 0);
                    dataList.add(news);

                    // Called with the literal 0 because the refresh listener has already reset
                    // offset to 0.
                    fetchNewsList(0);
                } else {
                    String msg = baseContext.getString(R.string.data_empty);
                    if (dataList.size() > 0) {
                        ToastUtils.showShort(msg);
                        refreshLayout.finishRefresh();
                    } else {
                        showResult(msg, 80003, refreshLayout, statusView);
                        refreshLayout.finishRefresh();
                    }
                }
            }
        });
        requestManager.add(request);

        RegionApi.getNewsTrend(keyword, request);
    }

    /**
     * Loads one page of news starting at the given offset and appends it after any existing rows.
     * The same method serves both the first page after a refresh and later load-more pages.
     */
    public final void fetchNewsList(final int offset) {
        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(String code, int status) {
                // Undoes a load-more step only if no newer request has moved offset. Example:
                // offset 40 fails while the field is still 40, so it drops to 20 and the next
                // load-more asks for 40 again. Offset 0 is never rolled back.
                if (offset > 0 && IndustryNewsActivity.this.offset == offset) {
                    IndustryNewsActivity.this.offset = offset - 20;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                showResult(code, status, refreshLayout, statusView);
            }

            @Override
            public void onSuccess(Map<String, Object> map) {
                int code = ((Number) map.get("code")).intValue();
                if (code == 0) {
                    List data = (List) map.get("list");
                    for (int i = 0; i < data.size(); i++) {
                        Map item = (Map) data.get(i);
                        // The server map is changed in place and added to the list without a copy.
                        item.put("item_type", 1);
                        dataList.add(item);
                    }
                    // The chart row counts in dataList. So after a successful trend call, an empty
                    // first news page sets no more data instead of showing the empty state, which
                    // appears only when dataList holds nothing at all. A page with items leaves
                    // the footer as it is.
                    if (dataList.size() > 0 && data.size() <= 0) {
                        refreshLayout.setNoMoreData(true);
                    } else {
                        if (dataList.size() <= 0) {
                            showResult("", 80005, refreshLayout, statusView);
                        }
                    }
                    refreshLayout.finishLoadMore();
                    refreshLayout.finishRefresh();
                    adapter.notifyDataSetChanged();
                } else {
                    String msg = baseContext.getString(R.string.data_empty);
                    if (dataList.size() > 0) {
                        ToastUtils.showShort(msg);
                    } else {
                        showResult(msg, 80003, refreshLayout, statusView);
                    }
                    if (offset > 0 && IndustryNewsActivity.this.offset == offset) {
                        IndustryNewsActivity.this.offset = offset - 20;
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });
        requestManager.add(request);

        RegionApi.getNewsList(keyword, offset, request);
    }

    public final void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new NewsAdapter(baseContext, dataList);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh also clears the no-more-data flag, so load-more works again after the
                // end of the list was reached.
                offset = 0;
                refreshLayout.setNoMoreData(false);
                fetchNewsTrend();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Offset is raised before the request and lowered again by the failure paths in
                // fetchNewsList.
                offset += 20;
                fetchNewsList(offset);
            }
        });
    }


    /**
     * Binds two kinds of row from the same list object as dataList, told apart by item_type. Type
     * 0 is the chart and any other value is a news item.
     */
    public class NewsAdapter extends RecyclerView.Adapter {
        public Context context;
        public List items;
        public LayoutInflater inflater;

        public NewsAdapter(Context c, List l) {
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

        // item_type 0：新闻走势图，1：新闻条目
        @Override
        public int getItemViewType(int position) {
            // Every row must carry a numeric item_type. fetchNewsTrend sets 0 and fetchNewsList
            // sets 1, and this value is the viewType passed to onCreateViewHolder.
            Map item = (Map)items.get(position);
            int type = ((Number)item.get("item_type")).intValue();
            return type;
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            Map item = (Map)items.get(i);
            int type = ((Number)item.get("item_type")).intValue();
            // Chart path: builds a fresh options object on each bind, then returns before reaching
            // the news code below.
            if (type == 0) {
                final ChartViewHolder chartViewHolder = (ChartViewHolder) viewHolder;
                z0 chartOptions = new z0();
                // The options object is attached before it is filled. If the early return below is
                // taken, the view still holds this partly filled object.
                chartViewHolder.chartView.setOptions(chartOptions);

                x1 tooltip_labelStyle = new x1();
                tooltip_labelStyle.b("#333333");
                tooltip_labelStyle.c("14");
                tooltip_labelStyle.d("bold");
                e2 title = new e2();
                title.e(" ");
                title.c("left");
                title.f(-10);
                title.d(tooltip_labelStyle);
                chartOptions.k(title);

                y1 tooltip = new y1();
                tooltip.c(" ");
                tooltip.b(true);
                chartOptions.j(tooltip);

                c.e.a.a.a.b0 b = new c.e.a.a.a.b0();
                b.b(false);
                chartOptions.f(b);

                s credit = new s();
                credit.b(false);
                chartOptions.e(credit);

                x0 plotOptions = new x0();
                m_2 lineStyle = new m_2();
                lineStyle.b(c_2.e(0, 0, 0, 0.001));
                plotOptions.c(lineStyle);
                chartOptions.h(plotOptions);

                q0 legend = new q0();
                legend.d(false);
                legend.f("vertical");
                legend.b("left");
                legend.g("top");
                legend.e(true);
                legend.c(c_2.b("ffffff"));
                chartOptions.g(legend);

                b_2 chartBackground = new b_2();
                chartBackground.b(0);
                c_2 backgroundColor = c_2.b("058E93");

                chartViewHolder.trendTitleView.setText("新闻走势");


                o chart = new o();
                chart.c("areaspline");
                chartOptions.c(chart);

                f2 background = new f2();
                background.c(true);
                background.b(backgroundColor);
                chartOptions.l(background);

                // With no trend data, only the settings above are applied. The x-axis, y-axis and
                // series are not added.
                if (ObjectUtils.isEmpty(item.get("arr"))) {
                    return;
                }
                final List xLabels = new ArrayList();
                final List data = new ArrayList();
                final List arr = (List) item.get("arr");
                // Month-only labels in the device locale, followed by the character 月.
                SimpleDateFormat labelFormat = new SimpleDateFormat("MM月", Locale.getDefault());
                for (int j = 0; j < arr.size(); j++) {
                    String s = (String)arr.get(j);
                    Map d = (Map) RDConstants.config.fromJson(s, RDConstants.mapType);
                    // Each arr entry is a JSON string. Its date value is turned into a string and
                    // parsed as a long in milliseconds before formatting, so a number or a numeric
                    // string both work.
                    String dateStr = TimeUtils.millis2String(Long.valueOf(String.valueOf(d.get("date"))), labelFormat);
                    xLabels.add(dateStr);
                    // The counts are collected as ints in the same order as xLabels, so each value
                    // lines up with its month label by index.
                    data.add(((Number) d.get("count")).intValue());
                }
                n2 xAxis = new n2();
                xAxis.b(xLabels);
                // Double-brace initialisation creates an anonymous ArrayList subclass holding the
                // single axis. The y-axis and series lists below are built the same way.
                chartOptions.m(new ArrayList() {{
                    add(xAxis);
                }});

                p2 yAxis = new p2();
                yAxis.g(0);
                e2 yAxisTitle = new e2();
                yAxisTitle.e("");
                yAxis.i(yAxisTitle);
                yAxis.e(c_2.b("f5f5f5"));
                yAxis.f(1);
                yAxis.d(false);
                chartOptions.n(new ArrayList() {{
                    add(yAxis);
                }});

                c.e.a.a.a.c_2 arealine = new c.e.a.a.a.c_2();
                arealine.m("数量");
                // Two HIStop entries at positions 0 and 1, the first reusing backgroundColor.
                LinkedList<HIStop> stop = new LinkedList<>();
                stop.add(new HIStop(0, backgroundColor));
                stop.add(new HIStop(1, c_2.b("f4f4f4")));
                arealine.p(c_2.c(new d_2(0, 0, 0, 1), stop));
                arealine.q(c_2.e(5, 142, 147, 0.8));
                arealine.k(0);
                t0 marker = new t0();
                marker.c(c_2.e(5, 142, 147, 0.8));
                marker.d(2);
                marker.b(false);
                arealine.l(marker);
                arealine.i(data);
                chartOptions.i(new ArrayList() {{
                    add(arealine);
                }});

                // Re-applied after filling in the axes and series, since the first setOptions call
                // happened before these were added.
                chartViewHolder.chartView.setOptions(chartOptions);
                chartViewHolder.chartView.h();
                return;
            }



            // News path: each item keeps its actual content as a JSON string under newsString,
            // which is parsed again on every bind.
            final NewsViewHolder newsViewHolder = (NewsViewHolder) viewHolder;
            RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.circle_order)
                .dontAnimate()
                .dontTransform();
            String str = item.get("newsString").toString();
            final Map news = (Map) RDConstants.config.fromJson(str, RDConstants.mapType);
            newsViewHolder.titleView.setText(news.get("title").toString());
            String date = "-";
            try {
                if (!ObjectUtils.isEmpty(news.get("modifyTime"))) {
                // Casting the Object to long unboxes it as a Long. Any other type throws, and the
                // empty catch leaves the date as "-".
                date = TimeUtils.date2String(new Date((long)news.get("modifyTime")));
                }
            } catch (Exception e) {

            }
            newsViewHolder.dateView.setText(date);
            String thumbnail = "";
            List contents = (List)news.get("contents");
            // Takes the first content entry with a non-empty image as the thumbnail and stops
            // there.
            for (int j = 0; j < contents.size(); j++) {
                Map content = (Map)contents.get(j);
                if (!ObjectUtils.isEmpty(content.get("image"))) {
                    thumbnail = content.get("image").toString();
                    break;
                }
            }
            // The thumbnail is fetched from the file path under ApiConfig.BASE_URL. The
            // placeholder is shown until it loads.
            Glide.with(context).load(ApiConfig.BASE_URL + "/file/" + thumbnail).apply(options).into(newsViewHolder.thumbnailView);
            newsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // _id is used both for this check and as the newsLink extra. When
                    // StringUtils.isEmpty accepts it, a toast is shown instead of opening
                    // WebViewActivity.
                    if (StringUtils.isEmpty(news.get("_id").toString())) {
                        ToastUtils.showLong("暂无新闻链接！");
                    } else {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("type", "news_detail");
                        intent.putExtra("newsLink", news.get("_id").toString());
                        startActivity(intent);
                    }
                }
            });

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // viewType 0 comes from the chart row. Every other value gets the news layout, which
            // matches the else path in onBindViewHolder.
            if (i == 0) {
                View v = inflater.inflate(R.layout.rv_item_chart_line_area, viewGroup, false);
                return new ChartViewHolder(v);
            }
            View v = inflater.inflate(R.layout.rv_item_news, viewGroup, false);
            return new NewsViewHolder(v);
        }

        public class ChartViewHolder extends RecyclerView.ViewHolder {

            public HIChartView chartView;
            public ImageView iconView;
            public TextView labelView;
            public TextView trendTitleView;

            /**
             * The tooltip icon and label in the chart layout are always hidden on this screen.
             */
            public ChartViewHolder(View v) {
                super(v);
                ConstraintLayout layout = (ConstraintLayout) v.findViewById(R.id.cl_cs_chart_service);
                trendTitleView = v.findViewById(R.id.tv_chart_title);
                chartView = (HIChartView) v.findViewById(R.id.hcv_chart_service);
                iconView = v.findViewById(R.id.iv_tooltip);
                iconView.setVisibility(View.GONE);
                labelView = v.findViewById(R.id.tv_tooltip);
                labelView.setVisibility(View.GONE);
            }
        }


        /**
         * Caches the thumbnail, title and date views of rv_item_news for binding.
         */
        public class NewsViewHolder extends RecyclerView.ViewHolder {
            public RoundImageView thumbnailView;
            public TextView titleView;
            public TextView dateView;

            public NewsViewHolder(View v) {
                super(v);
                thumbnailView = (RoundImageView) v.findViewById(R.id.riv_thumbnail);
                titleView = (TextView) v.findViewById(R.id.tv_title);
                dateView = (TextView) v.findViewById(R.id.tv_create_time);
            }
        }
    }



}
