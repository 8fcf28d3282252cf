/*
 * Turns a list of typed section maps for an industry detail screen into RecyclerView rows and
 * binds each row to its view. setData resets two row lists and calls buildItems. buildItems tags
 * every row map with an "item_type" and adds a header row followed by up to three child rows, or a
 * chart row. items receives every row. limitedItems receives a reduced set: the base info row, the
 * recently funded companies section and a trailer row. The restricted flag decides which list
 * getItemCount, getItemViewType and onBindViewHolder read; showLoading sets it, and setData and
 * setSummary clear it. Each item_type number is also the view type, so onCreateViewHolder and
 * onBindViewHolder must handle the same numbers that buildItems assigns.
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.adapters.ViewHolder.ReportViewHolder;
import com.calderex.adapters.ViewHolder.TagViewHolder;
import app.core.data.chart.model.YearMonthCount;
import com.calderex.utils.SpanUtils;
import app.core.data.net.config.ApiConfig;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import c.e.a.a.c_2;
import c.e.a.a.d_2;
import c.e.a.a.a.b_2;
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
import c.e.a.a.a.x0;
import c.e.a.a.a.x1;
import c.e.a.a.a.y1;
import c.e.a.a.a.z0;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.highsoft.highcharts.Common.HIStop;
import com.highsoft.highcharts.Core.HIChartView;
import com.calderex.R;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.industry.activity.ActiveInvestorActivity;
import com.calderex.module.industry.activity.IndustryChartActivity;
import com.calderex.module.industry.activity.IndustryCompanyActivity;
import com.calderex.module.industry.activity.IndustryDetailActivity;
import com.calderex.module.industry.activity.IndustryInvestorActivity;
import com.calderex.module.industry.activity.IndustryNewsActivity;
import com.calderex.module.industry.activity.IndustryReportActivity;
import com.calderex.module.industry.activity.IndustryTagsActivity;
import com.calderex.utils.RDConstants;
import com.google.gson.reflect.TypeToken;
import com.calderex.widget.RoundImageView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IndustrtDetailAdapter extends RecyclerView.Adapter {

    /**
     * Receives taps on report rows (item_type 7). While it is null, those taps do nothing.
     */
    public ReportClickListener reportClickListener;
    /**
     * Maps an adapter position to the holder last bound there, recorded only in full mode. A later
     * bind at the same position replaces the entry. getViewHolders returns this same map object.
     */
    public Map<Integer, RecyclerView.ViewHolder> holders = new HashMap<>();
    /**
     * Full row list. It stays null until the first setData, which creates it, so buildItems cannot
     * run before setData.
     */
    public List items = null;
    /**
     * Reduced row list shown while restricted is true. buildItems fills it alongside items, with a
     * subset of the same row maps plus a trailer row that only this list holds.
     */
    public List limitedItems = null;
    /**
     * Section map of the base info row, stored when buildItems reaches it. The industry case
     * compares entries against its "name", and header taps pass it to the next activity as
     * "baseInfo".
     */
    public Map baseInfo = null;
    /**
     * Counts read when binding the base info row. It stays null until setSummary, and while it is
     * null the count labels are left untouched.
     */
    public Map summary = null;
    public Context context;
    public LayoutInflater inflater;
    /**
     * When true, the adapter reads limitedItems instead of items. The constructor sets it to
     * false.
     */
    public Boolean restricted;

    public IndustrtDetailAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.restricted = false;
    }

    /**
     * Holder shared by the three chart row types 3, 4 and 8, which all inflate the same layout.
     */
    public class ChartViewHolder extends RecyclerView.ViewHolder {
        public HIChartView chartView;
        public ChartViewHolder(View view) {
            super(view);
            chartView = view.findViewById(R.id.chart);
        }
    }

    /**
     * Holder for section header rows (item_type 0). bindHeader sets the visibility of divider and
     * moreButton for each section type.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title, moreButton;
        public View divider;
        public HeaderViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.header_title);
            moreButton = view.findViewById(R.id.more_button);
            divider = view.findViewById(R.id.divider);
        }
    }

    /**
     * Holder for the base info row (item_type 1). The two "latest" labels are only switched to
     * visible during binding, when their count is positive.
     */
    public class BaseInfoViewHolder extends RecyclerView.ViewHolder {
        public TextView name, desc, projectCount, latestProjectCount, newsCount, latestNewsCount;
        public BaseInfoViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.industry_name);
            desc = view.findViewById(R.id.desc);
            ConstraintLayout rootView = view.findViewById(R.id.root_view);
            projectCount = view.findViewById(R.id.project_count);
            latestProjectCount = view.findViewById(R.id.latest_project_count);
            newsCount = view.findViewById(R.id.news_count);
            latestNewsCount = view.findViewById(R.id.latest_news_count);
        }
    }

    /**
     * Holder for the latest update row (item_type 2). bindings write both the title and the date
     * and type line.
     */
    public class LastUpdateViewHolder extends RecyclerView.ViewHolder {
        public TextView title, updateInfo;
        public LastUpdateViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.last_update_title);
            updateInfo = view.findViewById(R.id.update_info);
        }
    }

    /**
     * Holder for a funded company row (item_type 5). The logo, the name and the whole row each
     * open the company detail screen.
     */
    public class CompanyViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView logo;
        public TextView name, tag, roundName, brief, investors, amount,fundingDate;
        public CompanyViewHolder(View view) {
            super(view);
            logo = view.findViewById(R.id.company_logo);
            name = view.findViewById(R.id.company_name);
            fundingDate = view.findViewById(R.id.funding_date);
            tag = view.findViewById(R.id.tag);
            brief = view.findViewById(R.id.desc);
            investors = view.findViewById(R.id.investors);
            amount = view.findViewById(R.id.amount);
            roundName = view.findViewById(R.id.round_name);
        }
    }

    /**
     * Holder for an active investor row (item_type 6). companyCount shows the count that
     * buildItems copied in from stored preferences.
     */
    public class InvestorViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView logo;
        public TextView name, companyCount;
        public InvestorViewHolder(View view) {
            super(view);
            logo = view.findViewById(R.id.investor_logo);
            name = view.findViewById(R.id.investor_name);
            companyCount = view.findViewById(R.id.company_count);
        }
    }

    /**
     * Holder for the trailer row (item_type 100), which only limitedItems contains.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TitleViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
        }
    }

    /**
     * 构建数据model
     * @param items
     */
    public final void buildItems(List items) {
        // Walks the sections in input order, so the rows appear in the same order as the sections.
        // Each section's "type" selects a case, and an unknown type adds nothing. Rows are
        // appended to items and limitedItems without clearing either list, so setData, which
        // creates or clears both, must come first. A single notifyDataSetChanged at the end
        // redraws everything.
        Map m = null;
        List list = null;
        Map map = null;
        for (int i = 0; i < items.size(); i++) {
            map = (Map) items.get(i);
            // Every section map must carry a "type" value, because calling toString on a missing
            // one throws.
            String type = map.get("type").toString();
            switch (type) {
                case "industry_detail_visit_overrun":
                    // The notice row is the section map itself, so its "code" field reaches
                    // bindNotice. It is added to items only.
                    map.put("item_type", 100001);
                    this.items.add(map);
                    break;
                case "industry_detail_type_base_info":
                    // The base info row goes into both lists and is remembered in baseInfo. The
                    // industry case reads baseInfo's name, so this section must come before that
                    // one in the input.
                    map.put("item_type", 1);
                    this.baseInfo = map;
                    this.items.add(map);
                    this.limitedItems.add(map);
                    break;
                case "industry_detail_type_dynamic":
                    // The nested update map, not the section map, becomes the row. It must be
                    // present, or the put throws.
                    m = (Map) map.get("person_IndustryLastUpdateVO");
                    m.put("item_type", 2);
                    this.items.add(m);
                    break;
                case "industry_detail_type_analyse":
                    list = (List) map.get("list");
                    // Adds a header row and then a chart row that carries the raw list under
                    // "arr". This header has no "more" key, and bindHeader does not read one for
                    // this type.
                    m = new HashMap();
                    m.put("item_type", 0);
                    m.put("type", "industry_detail_type_analyse");
                    m.put("name", "统计分析");
                    this.items.add(m);
                    map = new HashMap();
                    map.put("arr", list);// 放入投资趋势(仅国内）数据
                    map.put("item_type", 3);
                    this.items.add(map);
                    break;
                case "industry_detail_type_ROUND":
                    // Adds only a chart row with no header of its own. It therefore appears under
                    // whichever header came before it, for example the analysis header when the
                    // sections follow each other.
                    list = (List) map.get("list");
                    map = new HashMap();
                    map.put("arr", list);// 放入公司当前轮次（仅国内）数据
                    map.put("item_type", 4);
                    this.items.add(map);
                    break;
                case "industry_detail_type_industry":
                    list = (List) map.get("list");
                    // Collects every group's "voList" entries into tmp and skips any entry whose
                    // name equals the base info name. For example, groups of 2 and 3 entries, one
                    // of them matching, give tmp a size of 4. That produces a header with
                    // more=true and count=4, followed by 3 rows of type 9.
                    List tmp = new ArrayList();
                    if (!ObjectUtils.isEmpty(list)) {
                        for (int j = 0; j < list.size(); j++) {
                            Map childMap = (Map) list.get(j);
                            List l = (List) childMap.get("voList");
                            for (int k = 0; k < l.size(); k++) {
                                Map m2 = (Map) l.get(k);
                                if (!StringUtils.equals(m2.get("name").toString(), this.baseInfo.get("name").toString())) {
                                    tmp.add(m2);
                                }
                            }
                        }
                    }
                    // If nothing is left after filtering, the whole section adds no rows, not even
                    // a header.
                    if (tmp.size() > 0) {
                        m = new HashMap();
                        m.put("item_type", 0);
                        m.put("type", "industry_detail_type_industry");
                        m.put("name", "推荐赛道");
                        int min = 0;
                        // At most three child rows follow a header. "more" records whether the
                        // list was longer, and bindHeader uses it to show or hide the "view all"
                        // button.
                        if (tmp.size() > 3) {
                            m.put("more", true);
                            min = 3;
                        } else {
                            min = tmp.size();
                            m.put("more", false);
                        }
                        m.put("count", tmp.size());
                        this.items.add(m);
                        for (int j = 0; j < min; j++) {
                            Map childMap = (Map) tmp.get(j);
                            childMap.put("item_type", 9);
                            this.items.add(childMap);
                        }
                    }
                    break;
                case "industry_detail_type_invent_company":
                    list = (List) map.get("list");
                    // The list must be non-null. An empty list adds nothing to either list,
                    // including the trailer row.
                    if (list.size() > 0) {
                        int min = 0;
                        m = new HashMap();
                        m.put("item_type", 0);
                        m.put("type", "industry_detail_type_invent_company");
                        m.put("name", "最近获投公司");
                        if (list.size() > 3) {
                            m.put("more", true);
                            min = 3;
                        } else {
                            min = list.size();
                            m.put("more", false);
                        }
                        this.items.add(m);
                        // The header and the first rows (three at most) go into both lists, so
                        // restricted mode still shows this section.
                        this.limitedItems.add(m);

                        for (int j = 0; j < min; j++) {
                            map = (Map) list.get(j);
                            map.put("item_type", 5);
                            this.items.add(map);
                            this.limitedItems.add(map);
                        }


                        // The trailer row exists only in limitedItems. Its text embeds the total
                        // stored under the "industry_company_total" preference key, not the size
                        // of this list.
                        Map top_3 = new HashMap();
                        top_3.put("item_type", 100);
                        top_3.put("title", "下载APP查看全部" + SPUtils.getInstance().getInt("industry_company_total") + "条公司名单");
                        this.limitedItems.add(top_3);
                    }
                    break;
                case "industry_detail_type_investor":
                    list = (List) map.get("list");
                    if (list.size() > 0) {
                        m = new HashMap();
                        m.put("item_type", 0);
                        m.put("type", "industry_detail_type_investor");
                        m.put("name", "活跃机构");
                        int min = 0;
                        if (list.size() > 3) {
                            m.put("more", true);
                            min = 3;
                        } else {
                            min = list.size();
                            m.put("more", false);
                        }
                        this.items.add(m);
                        // Investor counts come from a JSON list stored under
                        // "industry_investor_codes" and are paired with the section list by index.
                        // That stored list must have at least min entries, in the same order, for
                        // each row to get its own "count" and "companyIds".
                        String str = SPUtils.getInstance().getString("industry_investor_codes");
                        List codes = RDConstants.config.fromJson(str, new TypeToken<List<Map<String, Object>>>() {}.getType());
                        for (int j = 0; j < min; j++) {
                            Map map2 = (Map) codes.get(j);
                            Map map3 = (Map) list.get(j);
                            map3.put("item_type", 6);
                            map3.put("count", map2.get("company_id_count"));
                            map3.put("companyIds", map2.get("company_ids"));
                            this.items.add(map3);
                        }
                    }
                    break;
                case "industry_detail_type_news":
                    list = (List) map.get("list");
                    // Like the analysis section, this adds a header row and a chart row. The chart
                    // row is type 8, and its "arr" entries are bound differently (see bindChart).
                    m = new HashMap();
                    m.put("item_type", 0);
                    m.put("type", "industry_detail_type_news");
                    m.put("name", "新闻走势");
                    this.items.add(m);
                    map = new HashMap();
                    map.put("arr", list);// 放入全局新闻走势数据
                    map.put("item_type", 8);
                    this.items.add(map);
                    break;
                case "industry_detail_type_report":
                    // The report list sits under "result". The header also copies the result's
                    // total "count", which the header's "view all" text shows.
                    m = (Map) map.get("result");
                    list = (List) m.get("list");
                    if (list.size() > 0) {
                        map = new HashMap();
                        map.put("item_type", 0);
                        map.put("type", "industry_detail_type_report");
                        map.put("name", "研究报告");
                        map.put("count", m.get("count"));
                        int min = 0;
                        if (list.size() > 3) {
                            map.put("more", true);
                            min = 3;
                        } else {
                            min = list.size();
                            map.put("more", false);
                        }

                        this.items.add(map);
                        for (int j = 0; j < min; j++) {
                            Map childMap = (Map) list.get(j);
                            // Empty entries get no row, so fewer than min report rows can follow
                            // the header.
                            if (!ObjectUtils.isEmpty(childMap)) {
                                childMap.put("item_type", 7);
                                this.items.add(childMap);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Clears restricted, then creates both lists on the first call or clears them on later calls,
     * and rebuilds. The same list objects are reused after the first call.
     */
    public void setData(List data) {
        this.restricted = false;
        if (this.items == null) {
            this.items = new ArrayList<>();
            this.limitedItems = new ArrayList<>();
        } else {
            this.items.clear();
            this.limitedItems.clear();
        }

        this.buildItems(data);
    }

    public void showLoading() {
        // Switches to the reduced list. The redraw is posted to the main thread's queue, so it
        // runs after the main thread finishes its current work, whichever thread calls this.
        this.restricted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                IndustrtDetailAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void setSummary(Map summary) {
        // Leaves restricted mode and stores the counts, but refreshes only position 0. The counts
        // therefore appear on screen only when the base info row is the first row of the current
        // list.
        this.restricted = false;
        this.summary = summary;
        this.notifyItemChanged(0);
    }

    public interface ReportClickListener {
        void onReportClick(Map report);
    }

    /**
     * Returns the holders field itself, so callers see later binds.
     */
    public Map getViewHolders() {
        return this.holders;
    }

    public void setListener(ReportClickListener listener) {
        this.reportClickListener = listener;
    }

    /**
     * Sets the notice text from the section's numeric code. Codes -105, -106, -108 and -109 show a
     * message with its trailing link phrase highlighted and a tap that opens WebViewActivity with
     * type "apply_the_org_account". Codes -110/-111 and -112/-113 each show fixed text. Any other
     * code changes nothing on the holder.
     */
    public final void bindNotice(VisitOverrunViewHolder holder, int code) {
        switch (code) {
            case -105:
            case -106:
            case -108:
            case -109:
                SpannableString ss = SpanUtils.highlight(this.context.getResources().getColor(R.color.app_title_color, null), "个人账户只显示部分数据，如果想查看更多，请申请试用机构账户>>", "请申请试用机构账户>>");
                holder.titleText.setText(ss);
                holder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(IndustrtDetailAdapter.this.context, WebViewActivity.class);
                        intent.putExtra("type", "apply_the_org_account");
                        intent.putExtra("name", "申请试用机构账户");
                        ActivityUtils.startActivity(intent);
                    }
                });
                break;
            case -110:
            case -111:
                holder.titleText.setText("试用版账号只显示部分数据，如想查看更多搜索结果请联系工作人员，购买正式版");
                break;
            case -112:
            case -113:
                holder.titleText.setText("您好，系统记录到您近期的访问异常，为了您的账号安全系统将对您的账户进行排查，请您稍后登录。");
                break;
            default:
                break;
        }
    }

    /**
     * Creates the option objects held in style, tooltip, dataLabels, credits, seriesOptions,
     * legend, border and colorFactory once per call. It then builds one chart depending on
     * item_type 3, 4 or 8, and those branches share these objects. Any other item_type leaves the
     * chart view untouched.
     */
    public final void bindChart(ChartViewHolder holder, Map item) {
        int itemType = Integer.valueOf(item.get("item_type").toString());

        x1 style = new x1();
        style.b("#666666");
        style.c("11");
        style.d("bold");

        y1 tooltip = new y1();
        tooltip.c(" ");
        tooltip.b(true);

        c.e.a.a.a.b0 dataLabels = new c.e.a.a.a.b0();
        dataLabels.b(false);

        s credits = new s();
        credits.b(false);

        x0 seriesOptions = new x0();
        m_2 lineStyle = new m_2();
        lineStyle.b(c_2.e(0,0,0,0.001));
        seriesOptions.c(lineStyle);

        q0 legend = new q0();
        legend.d(false);
        legend.f("vertical");
        legend.b("left");
        legend.g("top");
        legend.e(true);
        legend.c(c_2.b("ffffff"));

        b_2 border = new b_2();
        border.b(0);

        c_2 colorFactory = c_2.b("1C9A84");

        // 投资趋势(仅国内）图表
        if (itemType == 3) {
            // Each branch creates a fresh options object and hands it to setOptions before filling
            // it in, then hands it over again once it is complete.
            z0 chartOptions = new z0();
            holder.chartView.setOptions(chartOptions);
            holder.chartView.h();

            e2 title = new e2();
            title.e("投资趋势（仅国内）");
            title.c("center");
            title.d(style);
            chartOptions.k(title);

            o chartType = new o();
            chartType.c("areaspline");
            chartOptions.c(chartType);

            f2 background = new f2();
            background.c(true);
            background.b(colorFactory);
            chartOptions.l(background);

            // Each "arr" entry is a map with year, month and count. Each value is parsed from its
            // string form, so either numbers or numeric strings are accepted.
            List list = (List) item.get("arr");
            List<YearMonthCount> tmp = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Map map = (Map) list.get(i);
                YearMonthCount entity = new YearMonthCount(Integer.valueOf(map.get("year").toString()), Integer.valueOf(map.get("month").toString()), Integer.valueOf(map.get("count").toString()));
                tmp.add(entity);
            }
            // Sorts by year, then by month, in ascending order. For example, entries (Y, 11),
            // (Y+1, 2), (Y, 3) become (Y, 3), (Y, 11), (Y+1, 2), and equal pairs compare as 0.
            Collections.sort(tmp, new Comparator<YearMonthCount>() {
                @Override
                public int compare(YearMonthCount o1, YearMonthCount o2) {
                    int yearDif = o1.year - o2.year;
                    if (yearDif == 0) {
                        int monthDif = o1.month - o2.month;
                        if (monthDif == 0) {
                            return 0;
                        } else if (monthDif > 0) {
                            return 1;
                        } else if (monthDif < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    } else if (yearDif > 0) {
                        return 1;
                    } else {
                        return -1;
                    }
                }
            });

            // Labels carry only the month number followed by 月. Two points from the same month in
            // different years therefore get the same label. The data values follow the sorted
            // order.
            ArrayList categories = new ArrayList();
            ArrayList data = new ArrayList();
            for (int i = 0; i < tmp.size(); i++) {
                YearMonthCount entity = tmp.get(i);
                categories.add(entity.month + "月");
                data.add(entity.getCount());
            }

            n2 xAxis = new n2();
            xAxis.b(categories);
            final n2 finalAxis = xAxis;
            // The double-brace initializer creates an anonymous ArrayList subclass holding the
            // single axis.
            chartOptions.m(new ArrayList() {
                {
                    add(finalAxis);
                }
            });

            p2 yAxis = new p2();
            yAxis.g(0);
            e2 chartTitle = new e2();
            chartTitle.e("");
            yAxis.i(chartTitle);
            yAxis.e(c_2.b("f5f5f5"));
            yAxis.f(1);
            yAxis.d(false);


            final p2 finalAxis1 = yAxis;
            chartOptions.n(
                    new ArrayList() {
                        {
                            add(finalAxis1);
                        }
                    }
            );

            // The series, marker and gradient settings here are identical to the type 8 branch, so
            // the two area charts look the same.
            c.e.a.a.a.c_2 series = new c.e.a.a.a.c_2();
            series.m("数量");
            LinkedList linkedList = new LinkedList();
            linkedList.add(new HIStop(0f, colorFactory));
            linkedList.add(new HIStop(1f, c_2.b("f4f4f4")));
            series.p(c_2.c(new d_2(0, 0, 0, 1), linkedList));
            series.q(c_2.e(5, 142, 147, 0.8));
            series.k(0);
            t0 marker = new t0();
            marker.c(c_2.e(5, 142, 147, 0.8));
            marker.d(2);
            marker.b(false);
            series.l(marker);

            series.i(data);

            series.e(border);
            final c.e.a.a.a.c_2 finalSeries = series;
            chartOptions.i(
                    new ArrayList() {
                        {
                            add(finalSeries);
                        }
                    }
            );

            chartOptions.j(tooltip);
            chartOptions.f(dataLabels);
            chartOptions.e(credits);
            chartOptions.h(seriesOptions);
            chartOptions.g(legend);

            holder.chartView.setOptions(chartOptions);
            holder.chartView.h();
        } else if (itemType == 4) {
            z0 chartOptions = new z0();
            holder.chartView.setOptions(chartOptions);
            holder.chartView.h();

            e2 title = new e2();
            title.e("公司当前轮次分布（仅国内）");
            title.c("center");
            title.d(style);
            chartOptions.k(title);

            o chartType = new o();
            chartType.c("column");
            chartOptions.c(chartType);

            f2 background = new f2();
            background.c(true);
            background.b(colorFactory);
            chartOptions.l(background);

            // Unlike type 3, each entry here is turned into text and parsed as JSON into a map
            // with "round" and "count". The count must parse to a Number, and intValue drops any
            // fractional part.
            List list = (List) item.get("arr");
            List categories = new ArrayList();
            List data = new ArrayList();
            for (int i = 0; i < list.size(); i++) {
                String strMap = list.get(i).toString();
                Map map = (Map) RDConstants.config.fromJson(strMap, RDConstants.mapType);
                categories.add(map.get("round"));
                data.add(((Number) map.get("count")).intValue());
            }
            n2 xAxis = new n2();
            xAxis.b(categories);

            final n2 finalAxis = xAxis;
            chartOptions.m(new ArrayList() {
                {
                    add(finalAxis);
                }
            });

            p2 yAxis = new p2();
            yAxis.g(0);
            e2 chartTitle = new e2();
            chartTitle.e("");
            yAxis.i(chartTitle);
            yAxis.e(c_2.b("f5f5f5"));
            yAxis.f(1);
            yAxis.d(false);


            final p2 finalAxis1 = yAxis;
            chartOptions.n(
                    new ArrayList() {
                        {
                            add(finalAxis1);
                        }
                    }
            );

            // The column chart uses a different series class from the area charts. It reuses the
            // shared border and colorFactory objects.
            q series = new q();
            series.m("个数");
            series.i(data);
            series.q(0.2);
            series.p(0);
            series.f(colorFactory);

            series.e(border);

            f1 options = new f1();
            options.d(series);
            series.i(data);
            final q finalSeries = series;
            chartOptions.i(
                    new ArrayList() {
                        {
                            add(finalSeries);
                        }
                    }
            );

            chartOptions.j(tooltip);
            chartOptions.f(dataLabels);
            chartOptions.e(credits);
            chartOptions.h(seriesOptions);
            chartOptions.g(legend);

            holder.chartView.setOptions(chartOptions);
            holder.chartView.h();
        } else if (itemType == 8) {
            // This branch plots news counts by month. It shares its series styling with the type 3
            // branch.
            z0 chartOptions = new z0();
            holder.chartView.setOptions(chartOptions);
            holder.chartView.h();

            e2 title = new e2();
            title.e(" ");
            title.c("center");
            title.d(style);
            chartOptions.k(title);

            o chartType = new o();
            chartType.c("areaspline");
            chartOptions.c(chartType);

            f2 background = new f2();
            background.c(true);
            background.b(colorFactory);
            chartOptions.l(background);
            // When ObjectUtils.isEmpty holds for arr, the chart keeps only title, type and
            // background, and no series is set.
            if (ObjectUtils.isEmpty(item.get("arr"))) {
                return;
            }
            ArrayList categories = new ArrayList();
            ArrayList data = new ArrayList();
            List list = (List) item.get("arr");
            // The "date" field is epoch milliseconds, read from its string form. It is formatted
            // as a two-digit month plus 月 in the device's default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MM月", Locale.getDefault());
            for (int i = 0; i < list.size(); i++) {
                // Each entry is cast directly to String, so it must already be JSON text, not a
                // map.
                String strMap = (String) list.get(i);
                Map map = (Map) RDConstants.config.fromJson(strMap, RDConstants.mapType);
                String d = TimeUtils.millis2String(Long.valueOf(String.valueOf(map.get("date"))), sdf);
                categories.add(d);
                data.add(((Number) map.get("count")).intValue());
            }

            n2 xAxis = new n2();
            xAxis.b(categories);
            final n2 finalAxis = xAxis;
            chartOptions.m(new ArrayList() {
                {
                    add(finalAxis);
                }
            });

            p2 yAxis = new p2();
            yAxis.g(0);
            e2 chartTitle = new e2();
            chartTitle.e("");
            yAxis.i(chartTitle);
            yAxis.e(c_2.b("f5f5f5"));
            yAxis.f(1);
            yAxis.d(false);


            final p2 finalAxis1 = yAxis;
            chartOptions.n(
                    new ArrayList() {
                        {
                            add(finalAxis1);
                        }
                    }
            );

            c.e.a.a.a.c_2 series = new c.e.a.a.a.c_2();
            series.m("数量");
            LinkedList linkedList = new LinkedList();
            linkedList.add(new HIStop(0f, colorFactory));
            linkedList.add(new HIStop(1f, c_2.b("f4f4f4")));
            series.p(c_2.c(new d_2(0, 0, 0, 1), linkedList));
            series.q(c_2.e(5, 142, 147, 0.8));
            series.k(0);
            series.e(border);

            t0 marker = new t0();
            marker.c(c_2.e(5, 142, 147, 0.8));
            marker.d(2);
            marker.b(false);
            series.l(marker);

            series.i(data);

            final c.e.a.a.a.c_2 finalSeries = series;
            chartOptions.i(
                    new ArrayList() {
                        {
                            add(finalSeries);
                        }
                    }
            );

            chartOptions.j(tooltip);
            chartOptions.f(dataLabels);
            chartOptions.e(credits);
            chartOptions.h(seriesOptions);
            chartOptions.g(legend);

            holder.chartView.setOptions(chartOptions);
            holder.chartView.h();
        }
    }


    /**
     * Requires non-null code and name. It starts the activity directly on this.context instead of
     * going through ActivityUtils.startActivity.
     */
    public final void openCompanyDetail(Map map) {
        Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
        intent.putExtra("code", map.get("code").toString());
        intent.putExtra("name", map.get("name").toString());
        intent.putExtra("id", 0);
        this.context.startActivity(intent);
    }

    /**
     * The map must carry a non-null "code". For tag rows, this is the tag entry's own code.
     */
    public final void openIndustryDetail(Map map) {
        Intent intent = new Intent(this.context, IndustryDetailActivity.class);
        intent.putExtra("code", map.get("code").toString());
        ActivityUtils.startActivity(intent);
    }

    /**
     * The caller passes the news "_id" here, and it is sent as the "newsLink" extra along with
     * type "news_detail".
     */
    public final void openNewsDetail(String link) {
        Intent intent = new Intent(this.context, WebViewActivity.class);
        intent.putExtra("type", "news_detail");
        intent.putExtra("newsLink", link);
        ActivityUtils.startActivity(intent);
    }

    /**
     * Scans each character and returns on the first hit. Null and empty strings both give false.
     */
    public boolean containsChinese(String str) {
        if (str == null) return false;
        char[] ch = str.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            if (this.isChineseChar(ch[i])) return true;
        }
        return false;
    }

    public boolean isChineseChar(char c) {
        // Tests the basic CJK Unified Ideographs block, U+4E00 to U+9FA5. Extension blocks and
        // full-width punctuation fall outside it.
        return c >= 0x4E00 && c <= 0x9FA5;// 根据字节码判断
    }

    public final void bindHeader(HeaderViewHolder holder, Map data) {
        // "type" and "name" must both be present. The divider is reset to visible on every call,
        // because holders are recycled between section types.
        String type = data.get("type").toString();
        holder.title.setText(data.get("name").toString());
        holder.divider.setVisibility(View.VISIBLE);
        // The analysis and news headers hide the divider and always show a plain "view all" button
        // with no count. The other typed headers show a count only when "more" is true.
        if (StringUtils.equals(type, "industry_detail_type_analyse")) {
            holder.divider.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.moreButton.setText("查看全部 >");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(IndustrtDetailAdapter.this.context, IndustryChartActivity.class);
                    intent.putExtra("baseInfo", (Serializable) IndustrtDetailAdapter.this.baseInfo);
                    ActivityUtils.startActivity(intent);
                }
            });
        } else if (StringUtils.equals(type, "industry_detail_type_invent_company")) {
            holder.moreButton.setVisibility(View.VISIBLE);
            // "more" must be present, because calling equals on null throws. buildItems always
            // sets it for this type, the investor type, the report type and the industry type.
            if (data.get("more").equals(true)) {
                // The count comes from the stored "industry_company_total" preference, not from
                // the section data.
                int count = SPUtils.getInstance().getInt("industry_company_total");
                holder.moreButton.setText("查看全部" + count + "条 >");
                holder.moreButton.setVisibility(View.VISIBLE);
            } else {
                holder.moreButton.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(IndustrtDetailAdapter.this.context, IndustryCompanyActivity.class);
                    intent.putExtra("baseInfo", (Serializable) IndustrtDetailAdapter.this.baseInfo);
                    ActivityUtils.startActivity(intent);
                }
            });
        } else if (StringUtils.equals(type, "industry_detail_type_investor")) {
            holder.moreButton.setVisibility(View.VISIBLE);
            if (data.get("more").equals(true)) {
                // As with companies, the count comes from a stored preference, here
                // "industry_investor_total".
                int count = SPUtils.getInstance().getInt("industry_investor_total");
                holder.moreButton.setText("查看全部" + count + "条 >");
                holder.moreButton.setVisibility(View.VISIBLE);
            } else {
                holder.moreButton.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(IndustrtDetailAdapter.this.context, IndustryInvestorActivity.class);
                    intent.putExtra("baseInfo", (Serializable)IndustrtDetailAdapter.this.baseInfo);
                    ActivityUtils.startActivity(intent);
                }
            });
        } else if (StringUtils.equals(type, "industry_detail_type_report")) {
            holder.moreButton.setVisibility(View.VISIBLE);
            if (data.get("more").equals(true)) {
                // The count is the result total that buildItems copied in, parsed from its string
                // form. For example, "12" shows "查看全部12条 >".
                int count = Integer.parseInt(data.get("count").toString());
                holder.moreButton.setText("查看全部" + count + "条 >");
                holder.moreButton.setVisibility(View.VISIBLE);
            } else {
                holder.moreButton.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(IndustrtDetailAdapter.this.context, IndustryReportActivity.class);
                    intent.putExtra("baseInfo", (Serializable) IndustrtDetailAdapter.this.baseInfo);
                    ActivityUtils.startActivity(intent);
                }
            });
        } else if (StringUtils.equals(type, "industry_detail_type_news")) {
            holder.divider.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.moreButton.setText("查看全部 >");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(IndustrtDetailAdapter.this.context, IndustryNewsActivity.class);
                    intent.putExtra("baseInfo", (Serializable) IndustrtDetailAdapter.this.baseInfo);
                    ActivityUtils.startActivity(intent);
                }
            });
        } else if (StringUtils.equals(type, "industry_detail_type_industry")) {
            holder.moreButton.setVisibility(View.VISIBLE);
            if (data.get("more").equals(true)) {
                // The count is the number of recommended entries left after name filtering, so it
                // can be smaller than the server total.
                holder.moreButton.setText("查看全部" + data.get("count") + "条 >");
                holder.moreButton.setVisibility(View.VISIBLE);
            } else {
                holder.moreButton.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(IndustrtDetailAdapter.this.context, IndustryTagsActivity.class);
                    intent.putExtra("baseInfo", (Serializable) IndustrtDetailAdapter.this.baseInfo);
                    ActivityUtils.startActivity(intent);
                }
            });
        } else {
            // An unmatched type only hides the button. No click listener is set, so a recycled
            // holder keeps whatever listener it had before.
            holder.moreButton.setVisibility(View.GONE);
        }
    }

    // 格式化文件尺寸 bytes
    public final String formatSize(long size) {
        // The cast to long happens before the shift, so 1 << 30 is built as a long. Each branch
        // divides by its unit and rounds to one decimal place. For example, 1536 gives "1.5kb",
        // 5,242,880 gives "5.0MB" and 1,073,741,824 gives "1.0GB".
        if (size >= (long) 1 << 30) {
            float f = (float) size / (1 << 30);
            String s = String.format("%.1f", f);
            return s + "GB";
        } else if (size >= 1 << 20) {
            float f = (float) size / (1 << 20);
            String s = String.format("%.1f", f);
            return s + "MB";
        } else if (size >= 1 << 10) {
            float f = (float) size / (1 << 10);
            String s = String.format("%.1f", f);
            return s + "kb";
        }
        // Sizes under 1024 are printed as a whole number followed by the B suffix.
        return size + "B";
    }

    @Override
    public int getItemCount() {
        // The count comes from whichever list restricted selects. A list that is still null counts
        // as 0 rows.
        if (this.restricted) {
            return this.limitedItems != null ? this.limitedItems.size() : 0;
        }
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Must read the same list as getItemCount. item_type is parsed from its string form, so an
        // Integer or a numeric string both work.
        List items = this.restricted ? this.limitedItems : this.items;
        return Integer.valueOf(((Map) items.get(position)).get("item_type").toString());
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        List items = this.restricted ? this.limitedItems : this.items;
        Map map = (Map) items.get(position);
        // Only holders bound from the full list are recorded, so positions in holders always refer
        // to items.
        if(!this.restricted) {
            this.holders.put(position, holder);
        }


        int itemType = Integer.valueOf(map.get("item_type").toString());

        if (itemType == 100001) {
            // The notice row's "code" must be present and numeric.
            this.bindNotice((VisitOverrunViewHolder) holder, Integer.valueOf(map.get("code").toString()));
        } else if (itemType == 100) {
            TitleViewHolder h = (TitleViewHolder) holder;
            String title = map.get("title").toString();
            h.title.setText(title);
        } else if (itemType == 1) {
            BaseInfoViewHolder h = (BaseInfoViewHolder) holder;
            String name = map.get("name").toString();
            h.name.setText(name);
            // In restricted mode the description is hidden. In full mode "desc" must be present.
            if (this.restricted) {
                h.desc.setVisibility(View.GONE);
            } else {
                h.desc.setVisibility(View.VISIBLE);
                String desc = map.get("desc").toString();
                h.desc.setText(desc);
            }

            // All four summary values must be present Numbers. The "latest" labels are only made
            // visible here, when their value is positive; otherwise they keep their current
            // visibility.
            if (this.summary != null) {
                Number projectCount = (Number) this.summary.get("projectCnt");
                Number latestProjectCount = (Number) this.summary.get("latestProjectCnt");
                Number newsCount = (Number) this.summary.get("newsCnt");
                Number latestNewsCount = (Number) this.summary.get("latestNewsCnt");

                if (latestProjectCount.intValue() > 0) {
                    h.latestProjectCount.setVisibility(View.VISIBLE);
                }
                if (latestNewsCount.intValue() > 0) {
                    h.latestNewsCount.setVisibility(View.VISIBLE);
                }
                h.projectCount.setText(projectCount.intValue() + "");
                // The "latest" values are appended using Number's own text, not intValue.
                h.latestProjectCount.setText("本月+" + latestProjectCount);
                h.newsCount.setText(newsCount.intValue() + "");
                h.latestNewsCount.setText("本月+" + latestNewsCount);
            }
        } else if (itemType == 0) {
            this.bindHeader((HeaderViewHolder) holder, map);
        } else if (itemType == 2) {
            LastUpdateViewHolder h = (LastUpdateViewHolder) holder;
            // Type 101010 links to a company and type 101020 links to a news item. For any other
            // type, only the date and type line is set and the title is left as it was.
            int type = Integer.parseInt(map.get("lastUpdateType").toString());
            Object tmp = map.get("lastUpdateTime");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            // lastUpdateTime is epoch milliseconds in string form, shown as year.month.day.
            String updateTime = "" + TimeUtils.millis2String(Long.valueOf(String.valueOf(tmp)), sdf);
            String strUpdateType = "" + map.get("strLastUpdateType").toString();
            h.updateInfo.setText(updateTime + "  |  " + strUpdateType);
            final Map company;
            final Map news;
            if (type == 101010) {
                company = (Map) map.get("lastUpdateCompany");
                String companyName = company.get("name").toString();
                String infoText = (strUpdateType + "  |  " + companyName);
                // Highlights the company name inside the combined "type | name" text.
                SpannableString ss = SpanUtils.highlight(this.context.getResources().getColor(R.color.app_title_color, null), infoText, companyName);
                h.title.setText(ss);
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(IndustrtDetailAdapter.this.context, CompanyNativeDetailActivity.class);
                        // The company key here is "companyCode", not "code", so this link does not
                        // go through openCompanyDetail.
                        intent.putExtra("code", company.get("companyCode").toString());
                        intent.putExtra("name", company.get("name").toString());
                        intent.putExtra("id", 0);
                        IndustrtDetailAdapter.this.context.startActivity(intent);
                    }
                });
            } else if (type == 101020) {
                // The news item arrives as JSON text and is parsed on every bind.
                String strNews = map.get("lastUpdateNews").toString();
                news = (Map) RDConstants.config.fromJson(strNews, RDConstants.mapType);
                h.title.setText(news.get("title").toString());
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        IndustrtDetailAdapter.this.openNewsDetail(news.get("_id").toString());
                    }
                });
            }
        } else if (itemType == 3 || itemType == 4 || itemType == 8) {
            this.bindChart((ChartViewHolder) holder, map);
        } else if (itemType == 5) {
            CompanyViewHolder h = (CompanyViewHolder) holder;
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.cover).centerInside().dontAnimate().dontTransform();
            Glide.with(this.context).load(map.get("logo").toString()).apply(options).into(h.logo);
            h.logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            String name = map.get("name").toString();
            // Names longer than 8 characters are shortened. If they contain a CJK character they
            // are cut to 8 characters plus "..."; otherwise only names longer than 14 are cut, to
            // 14 plus "...". For example, a 10-letter Latin name stays whole, and a 16-letter one
            // becomes 14 letters plus "...".
            if (name.length() > 8) {
                if (containsChinese(name)) {
                    int index = 8;
                    name = name.substring(0, index) + "...";
                } else if (name.length() > 14) {
                    int index = 14;
                    name = name.substring(0, index) + "...";
                }
            }
            h.name.setText(name);
            h.logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IndustrtDetailAdapter.this.openCompanyDetail(map);
                }
            });
            h.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IndustrtDetailAdapter.this.openCompanyDetail(map);
                }
            });

            // "tagName", "roundName" and "brief" must all be present. An empty tag is made
            // INVISIBLE, which keeps its space in the layout.
            String tagName = map.get("tagName").toString();
            if (StringUtils.isEmpty(tagName)) {
                h.tag.setVisibility(View.INVISIBLE);
            } else {
                h.tag.setVisibility(View.VISIBLE);
                h.tag.setText(tagName);
            }

            String roundName = map.get("roundName").toString();
            h.roundName.setText(roundName);

            String brief = map.get("brief").toString();
            h.brief.setText(brief);

            // The amount defaults to 未披露 ("undisclosed"). The date and investor fields are cleared
            // before each bind, so recycled holders do not show the previous company's values.
            String money = "未披露";
            h.fundingDate.setText("");
            h.investors.setText("");
            if (!ObjectUtils.isEmpty(map.get("funding"))) {
                Map fundingMap = (Map) map.get("funding");
                if (!ObjectUtils.isEmpty(fundingMap.get("fundingDate"))) {
                    // fundingDate must be a Long holding epoch milliseconds. It is formatted with
                    // TimeUtils' default pattern.
                    String fundingDate = TimeUtils.date2String(new Date((Long) fundingMap.get("fundingDate")));
                    h.fundingDate.setText(fundingDate);
                }
                if (!ObjectUtils.isEmpty(fundingMap.get("fundingDesc"))) {
                    String desc = String.valueOf(fundingMap.get("fundingDesc"));
                    // fundingDesc is JSON text that must contain "money". Its "investorList" is
                    // optional.
                    Map descMap = (Map) RDConstants.config.fromJson(desc, RDConstants.mapType);
                    money = descMap.get("money").toString();
                    String fundingRoundName = map.get("roundName").toString();
                    // An "IPO" or "ipo" round shows 公开发行 ("public offering") instead of an
                    // investor list.
                    if (StringUtils.equals(fundingRoundName, "IPO") || StringUtils.equals(fundingRoundName, "ipo")) {
                        h.investors.setText("公开发行");
                    } else {
                        if (!ObjectUtils.isEmpty(descMap.get("investorList"))) {
                            List list = (List) descMap.get("investorList");
                            String investor = "";
                            for (int i = 0; i < list.size(); i++) {
                                Map m = (Map) list.get(i);
                                // Joins the investor names with 、 between them and no trailing
                                // separator. For example, A, B, C becomes "A、B、C".
                                investor += i < list.size() - 1 ? m.get("name").toString() + "、" : m.get("name").toString();
                            }
                            h.investors.setText("投资方：" + investor);
                        }
                    }
                }
            }


            h.amount.setText(money);
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IndustrtDetailAdapter.this.openCompanyDetail(map);
                }
            });
        } else if (itemType == 6) {
            InvestorViewHolder h = (InvestorViewHolder) holder;
            RequestOptions options = new RequestOptions();
            options.centerInside().placeholder(R.drawable.cover).dontAnimate().dontTransform();
            Glide.with(this.context).load(map.get("logo").toString()).apply(options).into(h.logo);
            h.name.setText(map.get("name").toString());
            // "count" was copied from stored preferences in buildItems. If it is missing, "null"
            // is appended.
            h.companyCount.setText("投资公司数：" + map.get("count"));
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(IndustrtDetailAdapter.this.context, ActiveInvestorActivity.class);
                    // Passes the whole row map, including the "count" and "companyIds" added in
                    // buildItems. The map must be Serializable.
                    intent.putExtra("map", (Serializable) map);
                    ActivityUtils.startActivity(intent);
                }
            });
        } else if (itemType == 7) {
            ReportViewHolder h = (ReportViewHolder) holder;
            String title = map.get("report_title").toString();
            SpannableString ss = SpanUtils.highlight(this.context.getResources().getColor(R.color.app_title_color, null), title, "");
            h.titleText.setText(ss);
            String publisher = "";
            if (!ObjectUtils.isEmpty(map.get("report_publisher_names"))) {
                List list = (List) map.get("report_publisher_names");
                if (list.size() > 0) {
                    publisher = list.get(0).toString();
                }
            }
            // Falls back to an empty publisher when the first name is empty or contains the text
            // "null".
            if (StringUtils.isEmpty(publisher) || publisher.contains("null")) {
                publisher = "";
            }
            String time = map.get("report_creation_date").toString();
            // Keeps only the text before the first "T" of the creation date. A value with no "T"
            // is kept whole.
            String[] dateArr = time.split("T");
            String date = "";
            if (!ObjectUtils.isEmpty(dateArr) && dateArr.length > 0) {
                date = dateArr[0];
            }
            // report_size must be a Number. It is shown through formatSize, for example 2048
            // becomes "2.0kb".
            String fileSize = this.formatSize(((Number) map.get("report_size")).longValue());
            if (ObjectUtils.isEmpty(map.get("report_pages"))) {
                h.briefText.setText(date + "  " + publisher + "  " + fileSize);
            } else {
                h.briefText.setText(date + "  " + publisher + "  " + fileSize + "  (" + map.get("report_pages") + "页)");
            }

            String fileId = map.get("report_fileid").toString();
            // The download icon shows when the file id is a key in the
            // "SPUtils_reports_data_file_name" preference file.
            Boolean downloaded = SPUtils.getInstance("SPUtils_reports_data_file_name").contains(fileId);
            h.downloadIcon.setVisibility(downloaded ? View.VISIBLE : View.INVISIBLE);
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReportClickListener listener = IndustrtDetailAdapter.this.reportClickListener;
                    if (listener != null) {
                        listener.onReportClick(map);
                    }
                }
            });
        } else if (itemType == 9) {
            TagViewHolder h = (TagViewHolder) holder;
            String name = map.get("name").toString();
            SpannableString ss = SpanUtils.highlight(this.context.getResources().getColor(R.color.app_title_color, null), name, "");
            h.nameView.setText(ss);
            // "countCompany" must be present and numeric. The tag icon is loaded only when the
            // first upperLevel1Tags entry exists.
            int countCompany = Integer.valueOf(map.get("countCompany").toString());
            h.countView.setText("（共" + countCompany + "家公司）");
            if (!ObjectUtils.isEmpty(map.get("upperLevel1Tags"))) {
                List list = (List) map.get("upperLevel1Tags");
                if (list.size() > 0) {
                    String str = list.get(0).toString();
                    Map m = (Map) RDConstants.config.fromJson(str, RDConstants.mapType);
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.cover).dontAnimate().dontTransform();
                    // The icon URL joins BASE_URL, "/file/tag", the parsed "tagId" and ".png"
                    // directly. tagId comes from the first upper-level tag, parsed from JSON text.
                    String url = ApiConfig.BASE_URL + "/file/tag" + m.get("tagId") + ".png";
                    Glide.with(this.context).load(url).apply(options).into(h.iconView);
                }
            }
            h.descView.setText(map.get("desc").toString());
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IndustrtDetailAdapter.this.openIndustryDetail(map);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates its own layout, and types 3, 4 and 8 share the chart layout. An
        // unknown type returns null, so every item_type assigned in buildItems must appear in this
        // chain.
        View view = null;
        if (viewType == 100001) {
            view = this.inflater.inflate(R.layout.item_info_notice, parent, false);
            return new VisitOverrunViewHolder(view);
        } else if (viewType == 1) {
            view = this.inflater.inflate(R.layout.item_industry_base_info, parent, false);
            return new BaseInfoViewHolder(view);
        } else if (viewType == 0) {
            view = this.inflater.inflate(R.layout.item_info_header, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 2) {
            view = this.inflater.inflate(R.layout.item_industry_last_update, parent, false);
            return new LastUpdateViewHolder(view);
        } else if (viewType == 3 ||
                viewType == 4 ||
                viewType == 8) {
            view = this.inflater.inflate(R.layout.item_industry_chart, parent, false);
            return new ChartViewHolder(view);
        } else if (viewType == 5) {
            view = this.inflater.inflate(R.layout.item_industry_company, parent, false);
            return new CompanyViewHolder(view);
        } else if (viewType == 6) {
            view = this.inflater.inflate(R.layout.item_industry_investor, parent, false);
            return new InvestorViewHolder(view);
        } else if (viewType == 7) {
            view = this.inflater.inflate(R.layout.item_report, parent, false);
            return new ReportViewHolder(view);
        } else if (viewType == 9) {
            view = this.inflater.inflate(R.layout.item_industry_tag, parent, false);
            return new TagViewHolder(view);
        } else if (viewType == 100) {
            view = this.inflater.inflate(R.layout.item_industry_title, parent, false);
            return new TitleViewHolder(view);
        } else {
            return null;
        }
    }
}
