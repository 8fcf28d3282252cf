/*
 * Binds a list of map-shaped company event records to RecyclerView rows. An item whose relateType
 * is 30 gets a chart row, and every other item gets a text row. getItemViewType returns
 * relateType, onCreateViewHolder inflates the matching layout, and onBindViewHolder reads the same
 * field to cast the holder and pick a branch that builds the title, often with a trailing hot-tag
 * image or red, clickable names. Taps lead to openCompanyDetail, openInvestorDetail, a web page or
 * a registration page, while the action button reports the row position to the registered
 * OnItemActionListener. Chart rows parse or merge trend series before passing the options to the
 * chart view.
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ObjectUtils;
import c.e.a.a.a.e2;
import c.e.a.a.a.m_2;
import c.e.a.a.a.n2;
import c.e.a.a.a.p2;
import c.e.a.a.a.q0;
import c.e.a.a.a.r0;
import c.e.a.a.a.r1;
import c.e.a.a.a.s;
import c.e.a.a.a.t0;
import c.e.a.a.a.x0;
import c.e.a.a.a.x1;
import c.e.a.a.a.y1;
import c.e.a.a.a.z0;
import c.e.a.a.c_2;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.highsoft.highcharts.Core.HIChartView;
import com.calderex.R;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.CompanyGongShangActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.home.activity.InvestorNativeDetailActivity;
import com.calderex.widget.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CompanyMessageAdapter  extends  RecyclerView.Adapter {

    public LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, not copied. Each element must be a Map with a
     * numeric relateType and a Boolean feedback, since binding casts both without checks. A null
     * list shows zero rows.
     */
    public List items = null;
    public Context context;
    /**
     * Receives the adapter position when a row's action button is tapped; while it is null, those
     * taps do nothing.
     */
    public CompanyMessageAdapter.OnItemActionListener listener;
    /**
     * Set from the constructor's third argument; when it is 1, binding hides the action button on
     * both row kinds.
     */
    public int viewMode = 0;

    public interface OnItemActionListener {
        void onItemAction(int position);
    }

    /**
     * The inflater is created once from the passed context and reused by every onCreateViewHolder
     * call.
     */
    public CompanyMessageAdapter(Context context, List o, int viewModel) {
        new ArrayList<Integer>(){
            {
                add(10);
                add(20);
                add(40);
                add(50);
                add(60);
                add(70);
            }
        };
        this.context = context;
        this.viewMode = viewModel;
        inflater = LayoutInflater.from(context);
        items = o;
    }

    /**
     * Click handlers read this field at tap time, not at bind time, so a listener set after rows
     * are bound still receives their taps.
     */
    public void setItemActionListener(CompanyMessageAdapter.OnItemActionListener callback) {
        listener = callback;
    }

    @Override
    public int getItemCount() {
        if(items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position){
        // relateType must be present and a Number, or this throws. Its value is returned unchanged
        // as the view type, so 30 selects the chart layout and every other value selects the
        // content layout.
        Map item =(Map) items.get(position);
        int relateType = ((Number)item.get("relateType")).intValue();
        return relateType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Track dimensions in this list get the hot-tag image at the end of the title; the list is
        // rebuilt on every bind.
        List<Integer> highLightList = new ArrayList<Integer>(){
            {
                add(2005);
                add(6001);
                add(4002);
                add(3108);
                add(2004);
            }
        };

        Map item =(Map) items.get(position);
        // trackDimension is read without a null check, so each branch that calls intValue on it
        // needs the value to be present.
        Number trackDimension = (Number)item.get("trackDimension");
        Number relateType = (Number)item.get("relateType");
        // The drawable is sized to 46×13 dp before it is wrapped, which gives the ImageSpan fixed
        // bounds. One span is made per bind and placed on at most one title.
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_hot_tag,null);
        drawable.setBounds(0,0, SizeUtils.dp2px(46.0F),SizeUtils.dp2px(13.0F));
         ImageSpan wave = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // relateType 30 is the same value onCreateViewHolder used to create a ChartViewHolder, so
        // this cast and the ContentViewHolder cast below match the inflated layout.
        if(relateType.intValue() == 30){
            ChartViewHolder chartHolder = (ChartViewHolder)holder;
            if(viewMode == 1) {
                chartHolder.actionButton.setVisibility(View.INVISIBLE);
            }
            // The (boolean) cast unboxes, so a missing feedback value throws NullPointerException.
            // False hides the label but keeps its space, because it uses INVISIBLE.
            boolean feedback = (boolean)item.get("feedback");
            if(feedback==false) {
                chartHolder.feedbackText.setVisibility(View.INVISIBLE);
            } else {
                chartHolder.feedbackText.setVisibility(View.VISIBLE);
            }
            // When ObjectUtils.isEmpty holds for relateCompany, binding stops and the name, logo,
            // title and chart are not set.
            if (ObjectUtils.isEmpty(item.get("relateCompany"))){
                return;
            }
            Map relateCompany = (Map)item.get("relateCompany");
            RequestOptions options = new RequestOptions()
                    .centerInside()
                    .placeholder(R.drawable.img_logo_placeholder)
                    .dontAnimate()
                    .dontTransform();
            // logo and name are converted with toString, so both must be non-null in
            // relateCompany.
            Glide.with(this.context).load(relateCompany.get("logo").toString()).apply(options).into(chartHolder.logo);
            chartHolder.nameText.setText(relateCompany.get("name").toString());
            if(!ObjectUtils.isEmpty(item.get("publishTime"))){
                // The (long) cast needs publishTime to arrive as a Long; an Integer would throw
                // ClassCastException. When ObjectUtils.isEmpty holds for the value, the time view
                // keeps whatever it showed before.
                String timeStr = TimeUtils.date2String(new Date((long)item.get("publishTime")));
                chartHolder.timeText.setText(timeStr);
            }

            // The listener captures this bind's relateCompany, so tapping the container opens the
            // detail page for that company.
            View.OnClickListener openDetailClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCompanyDetail(relateCompany);
                }
            };
            chartHolder.container.setOnClickListener(openDetailClickListener);
            chartHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position is read at tap time, so moves made after binding are taken
                        // into account; it is RecyclerView.NO_POSITION (-1) once the row has been
                        // removed.
                        listener.onItemAction(holder.getAdapterPosition());
                    }
                }
            });
            // The title text stays empty unless artifactVO.artifact exists. openName is taken from
            // trendVOs[0].data[0].name when that path has entries.
            String text = "";
            if(!ObjectUtils.isEmpty(item.get("artifactVO"))) {
                Map artifactVO = (Map)item.get("artifactVO");
                if(!ObjectUtils.isEmpty(artifactVO.get("artifact"))) {
                    Map artifact = (Map)artifactVO.get("artifact");
                    String openName = "";
                    if(!ObjectUtils.isEmpty(item.get("trendVOs"))) {
                        List<Map> trendList = (List<Map>) item.get("trendVOs");
                        if(trendList.size() > 0) {
                            List<Map> list = (List<Map>) trendList.get(0).get("data");
                            if(list.size() > 0) {
                                openName = list.get(0).get("name").toString();
                            }
                        }
                    }
                    // displayType must be present. 302 builds iOS text whose suffix depends on
                    // trackDimension 3110, 3207 or 3108, and any other dimension keeps only the
                    // app name in brackets. Other display types get the Android download-surge
                    // text.
                    if(((Number)(item.get("displayType"))).intValue() == 302) {
                        text =  "iOS应用【" + artifact.get("name") + "】";
                        if(trackDimension.intValue() == 3110){
                            text = text + "入围"+openName+"前500名";
                        } else if(trackDimension.intValue() == 3207){
                            text = text + "入围"+openName+"前100名";
                        } else if(trackDimension.intValue() == 3108){
                            text = text + "跌出"+openName+"前100名";
                        }
                    } else {
                        text =  "安卓应用【" + artifact.get("name") + "】下载量激增";
                    }
                }
            }
            // Three spaces are appended so the hot-tag ImageSpan can replace the last one without
            // covering any text; for "abc" the builder has length 6 and the span covers index 5 to
            // 6.
            SpannableStringBuilder ssb = new SpannableStringBuilder(text+"   ");
            if(highLightList.contains(trackDimension.intValue()) ){
                ssb.setSpan(wave,ssb.length() -1 , ssb.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            chartHolder.title.setText(ssb);
            //绘图部分
            ArrayList<Integer> dataArr = new ArrayList<Integer>();
            ArrayList<String> categoryList = new ArrayList<String>();
            // The chart is only configured when trendVOs has at least one entry; otherwise binding
            // ends after the title is set.
            if(ObjectUtils.isEmpty(item.get("trendVOs"))) {
                return;
            }
            List<Map> trendVOs = (List<Map>) item.get("trendVOs");
            if(trendVOs.size() <= 0) {
                return;
            }
            Number type = (Number)item.get("displayType");
            // For displayType 302 the series is taken directly from trendVOs[0].data[0].data,
            // while other types sum every series in trendVOs[0].data through mergeTrendData.
            if(type.intValue() == 302) {
                //iOS
                if(ObjectUtils.isEmpty(trendVOs.get(0).get("data"))) {
                    return;
                }
                // The emptiness check above means the data list has at least one entry, so get(0)
                // is in range; that entry's name and data must be non-null.
                Map data = ((List<Map>) trendVOs.get(0).get("data")).get(0);
                String t = data.get("name").toString();
                List seriesData = (List) data.get("data");
                // Entries for which StringUtils.isEmpty holds become null, so the series keeps one
                // slot per x-axis point. Other entries must parse as int, or Integer.valueOf throws
                // NumberFormatException.
                for(int i = 0; i < seriesData.size(); i++) {
                    String d = seriesData.get(i).toString();
                    if(StringUtils.isEmpty(d)) {
                        dataArr.add(null);
                    } else {
                        dataArr.add(new Integer(Integer.valueOf(d)));
                    }
                }
            } else {
                Map trendVO = trendVOs.get(0);
                List trendData = (List) trendVO.get("data");
                // trendData must be a list of maps, each holding a data list, for the merge to
                // work.
                trendData = mergeTrendData(trendData);
                String t = trendVO.get("title").toString();
                for(int i = 0; i < trendData.size(); i++) {
                    // The cast holds because mergeTrendData only adds Integer values or null.
                    dataArr.add((Integer)trendData.get(i));
                }
            }
            // Each x-axis entry is turned into a string and parsed as epoch milliseconds, so it
            // must be a whole number. The "M月d" pattern gives month and day without leading zeros
            // in the device's default locale.
            List xaxList = (List) trendVOs.get(0).get("xaxis");
            SimpleDateFormat formatter = new SimpleDateFormat("M月d", Locale.getDefault());
            for(int i = 0; i < xaxList.size(); i++) {
                Long x = Long.valueOf(String.valueOf(xaxList.get(i)));
                String xstr = TimeUtils.millis2String(x, formatter);
                categoryList.add(xstr);
            }
            // The options are filled piece by piece, passed to the chart with setOptions, and
            // chart.h() is called only after that. The only item data used below are categoryList,
            // dataArr, displayType and the series name.
            z0 chartOptions = new z0();
            e2 chartTitle = new e2();
            chartTitle.e("过去30天趋势");
            x1 textStyleTitle = new x1();
            textStyleTitle.b("#9b9b9b");
            textStyleTitle.c("11");
            textStyleTitle.e("center");
            chartTitle.d(textStyleTitle);
            chartOptions.k(chartTitle);
            y1 tooltipOptions = new y1();
            tooltipOptions.c("");
            tooltipOptions.b(true);
            chartOptions.j(tooltipOptions);
            c.e.a.a.a.b0 dataLabels = new c.e.a.a.a.b0();
            dataLabels.b(false);
            chartOptions.f(dataLabels);
            s creditsOptions = new s();
            creditsOptions.b(false);
            chartOptions.e(creditsOptions);
            x0 seriesOptions = new x0();
            m_2 lineStyle = new m_2();
            lineStyle.b(c_2.e(0,0,0,0.001));
            seriesOptions.c(lineStyle);
            chartOptions.h(seriesOptions);
            final n2 xAxis = new n2();
            xAxis.b(categoryList);
            chartOptions.m(new ArrayList<n2>() {
                {
                    add(xAxis);
                }
            });
            final p2 y = new p2();
            e2 chartTitle1 = new e2();
            y.i(chartTitle1);
            chartOptions.n(new ArrayList<p2>(){
                {
                    add(y);
                }
            });
            //包含所有的线条数据
            final r0 plotSeries = new r0();
            plotSeries.g(true);
            plotSeries.k(1);
            plotSeries.n(false);
            plotSeries.f(c_2.b("058e93"));
            plotSeries.i(dataArr);
            // The series name comes from the same place as its data: the first data entry's name
            // for 302, otherwise the first trendVO's title, which must be non-null.
            if(type.intValue() == 302) {
                y.c().e("排名");
                y.h(true);
                Map data = ((List<Map>) trendVOs.get(0).get("data")).get(0);
                plotSeries.m(data.get("name").toString());
            } else {
                y.h(false);
                y.c().e("下载量");
                plotSeries.m(trendVOs.get(0).get("title").toString());
            }
            t0 marker = new t0();
            marker.c(c_2.b("058e93"));
            marker.d(2);
            plotSeries.l(marker);
            chartOptions.i(new ArrayList<r1>() {
                {
                    add(plotSeries);
                }
            });
            q0 legend = new q0();
            legend.d(false);
            chartOptions.g(legend);
            chartHolder.chart.setOptions(chartOptions);
            chartHolder.chart.h();
        } else {
            // This holder serves every relateType except 30, including values with no branch of
            // their own, which fall through to the plain message text at the end.
            ContentViewHolder contentHolder = (ContentViewHolder)holder;
            if(viewMode == 1) {
                contentHolder.actionButton.setVisibility(View.INVISIBLE);
            }
            boolean feedback = (boolean)item.get("feedback");
            if(feedback==false) {
                contentHolder.feedbackText.setVisibility(View.INVISIBLE);
            } else {
                contentHolder.feedbackText.setVisibility(View.VISIBLE);
            }
            // A missing relateCompany cancels the logo request and blanks the texts and both click
            // listeners, so a recycled row shows nothing left over from its earlier item.
            if (ObjectUtils.isEmpty(item.get("relateCompany"))){
                Glide.with(this.context).clear(contentHolder.logo);
                contentHolder.nameText.setText("");
                contentHolder.timeText.setText("");
                contentHolder.title.setText("");
                contentHolder.container.setOnClickListener(null);
                contentHolder.itemView.setOnClickListener(null);
                return;
            }
            Map relateCompany = (Map)item.get("relateCompany");
            RequestOptions options = new RequestOptions()
                    .centerInside()
                    .placeholder(R.drawable.img_logo_placeholder)
                    .dontAnimate()
                    .dontTransform();
            Glide.with(this.context).load(relateCompany.get("logo").toString()).apply(options).into(contentHolder.logo);
            contentHolder.nameText.setText(relateCompany.get("name").toString());
            if(!ObjectUtils.isEmpty(item.get("publishTime"))){
                String timeStr = TimeUtils.date2String(new Date((long)item.get("publishTime")));
                contentHolder.timeText.setText(timeStr);
            }

            View.OnClickListener openDetailClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCompanyDetail(relateCompany);
                }
            };
            contentHolder.container.setOnClickListener(openDetailClickListener);
            contentHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onItemAction(holder.getAdapterPosition());
                    }
                }
            });
            if(relateType.intValue() == 10) {
                // The item-view listener is cleared first because a recycled holder may still
                // carry a link listener from an earlier item; it is set again only when the news
                // has both a title and a link. If newsVO or its title is empty, the title text is
                // not set here.
                contentHolder.itemView.setOnClickListener(null);
                // 新闻标题
                if(!ObjectUtils.isEmpty(item.get("newsVO"))) {
                    Map newsVO = (Map)item.get("newsVO");
                    if(!ObjectUtils.isEmpty(newsVO.get("title"))) {
                        String title = newsVO.get("title").toString();
                        contentHolder.title.setText(title);
                        if(!ObjectUtils.isEmpty(newsVO.get("link"))) {
                            String link = newsVO.get("link").toString();
                            contentHolder.itemView.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View view){

                                    // Links for which ObjectUtils.isEmpty holds show the 暂无新闻 (no
                                    // news) toast and do not open a page. The item only becomes
                                    // clickable when a link field exists.
                                    if(!ObjectUtils.isEmpty(link)) {
                                        Intent intent = new Intent(context, WebViewActivity.class);
                                        intent.putExtra("type", "news_detail");
                                        intent.putExtra("newsLink", link);
                                        ActivityUtils.startActivity(intent);
                                    } else {
                                        ToastUtils.showShort("暂无新闻");
                                    }
                                }
                            });
                        }
                    }
                }
                // 应用 新版本更新
            } else if(relateType.intValue() == 20){
                // This branch needs artifactVO.artifact. Inside it, trackDimensionName and the
                // artifact name must be non-null, and the artifact type must be a Number.
                if(!ObjectUtils.isEmpty(item.get("artifactVO"))) {
                    Map artifactVO = (Map)item.get("artifactVO");
                    if(!ObjectUtils.isEmpty(artifactVO.get("artifact"))) {
                        String text = "";
                        Map artifact = (Map)artifactVO.get("artifact");
                        String trackDimensionName = item.get("trackDimensionName").toString();
                        String artifactName = artifact.get("name").toString();
                        String updateInfo = (String)artifactVO.get("updateInfo");
                        // Type 4040 gets the iOS应用 prefix and 4050 gets 安卓应用; any other type
                        // leaves the prefix empty.
                        int artifactType = ((Number)artifact.get("type")).intValue();
                        String artifactTypeName = "";
                        if(artifactType == 4040) {
                            artifactTypeName = "iOS应用";
                        } else if(artifactType == 4050) {
                            artifactTypeName = "安卓应用";
                        }
                        // Dimensions outside 2001 to 2005 leave text empty, so the title shows
                        // only the padding spaces. For example, 2004 for an iOS app named X gives
                        // iOS应用【X】产品下架.
                        switch ((trackDimension.intValue())){
                            case 2001: text =  "发现新应用：" + artifactTypeName + "【" + artifactName + "】"; break;
                            case 2002:
                            case 2003:
                                text =  artifactTypeName + "【" + artifactName + "】" + trackDimensionName +",更新内容："+updateInfo ; break;
                            case 2004: text =  artifactTypeName + "【" + artifactName + "】产品下架"; break;
                            case 2005: text =  artifactTypeName + "【" + artifactName + "】90天未更新"; break;
                        }
                        SpannableStringBuilder ssb = new SpannableStringBuilder(text+"   ");
                        if(highLightList.contains(trackDimension.intValue())){
                            ssb.setSpan(wave,ssb.length() -1 , ssb.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            ssb.append("");
                        }
                        contentHolder.title.setText(ssb);
                        // Long update notes are capped at three lines with a trailing ellipsis.
                        // These settings stay on the TextView when the holder is reused for
                        // another relateType.
                        contentHolder.title.setMaxLines(3);
                        contentHolder.title.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            }  else  if(relateType.intValue() == 40) {
                // This branch uses trackDimensionName when it is present; when it is empty,
                // message is used instead and must be non-null.
                if(!ObjectUtils.isEmpty(item.get("trackDimensionName"))) {
                    String trackDimensionName = item.get("trackDimensionName").toString();
                    SpannableStringBuilder ssb = new SpannableStringBuilder(trackDimensionName+"   ");
                    if(highLightList.contains(trackDimension.intValue())){
                        ssb.setSpan(wave,ssb.length() -1 , ssb.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    contentHolder.title.setText(ssb);
                } else {
                    String message = item.get("message").toString();
                    String text = message;
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text+"   ");
                    if(highLightList.contains(trackDimension.intValue())){
                        ssb.setSpan(wave,ssb.length() -1 , ssb.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    contentHolder.title.setText(ssb);
                }
            } else if(relateType.intValue() == 50) {
                // String.valueOf turns a missing value into the text "null". Dimension A with
                // message B gives "A,B。  ", and when the hot tag applies it replaces the last of
                // the two spaces.
                String dimensionName = String.valueOf(item.get("trackDimensionName"));
                String content = String.valueOf(item.get("message"));
                String title = dimensionName +"," + content + "。" +"  ";
                SpannableStringBuilder ssb = new SpannableStringBuilder(title);
                if(highLightList.contains(trackDimension.intValue())){
                    ssb.setSpan(wave,ssb.length() -1 , ssb.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                contentHolder.title.setText(ssb);
                // The listener is set on every row of this type, and its check runs at tap time
                // against the same item map.
                contentHolder.itemView.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // Opens the company's registration page only when neither gongshang nor
                        // relateCompany is empty; otherwise the tap does nothing.
                        if(!ObjectUtils.isEmpty(item.get("gongshang")) && !ObjectUtils.isEmpty(item.get("relateCompany"))) {
                            Map relateCompany = (Map)item.get("relateCompany");
                            Intent intent = new Intent(context, CompanyGongShangActivity.class);
                            // The company code must be non-null; index 0 is passed along with it.
                            String code = relateCompany.get("code").toString();
                            intent.putExtra("code", code);
                            intent.putExtra("index", 0);
                            ActivityUtils.startActivity(intent);
                        }
                    }
                });
            } else if(relateType.intValue() == 60) {
                // Each entry of companys must be a Map with a non-null name; an entry that is not
                // a Map throws ClassCastException here.
                if(!ObjectUtils.isEmpty(item.get("companys"))){
                    List companys = (List) item.get("companys");
                    List<Map> relateCompanyKeys = new ArrayList<Map>();
                    for(int i = 0; i < companys.size(); i++) {
                        relateCompanyKeys.add((Map)companys.get(i));
                    }
                    String text = "发现"+ relateCompanyKeys.size() + "个潜在竞争对手：";
                    SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                    // Each name and its separator share one red span and one click span. With
                    // companies A and B the text reads 发现2个潜在竞争对手：A，B。, and the spans cover "A，"
                    // and "B。". start is computed after the append as the builder length minus the
                    // length of the piece.
                    for(int i = 0; i < relateCompanyKeys.size(); i++) {
                        String name = "";
                        final Map company = relateCompanyKeys.get(i);
                        if(i == relateCompanyKeys.size() - 1) {
                            name = company.get("name").toString()+"。";
                        } else {
                            name = company.get("name").toString()+"，";
                        }
                        ssb.append(name);
                        int color = context.getResources().getColor(R.color.highlight_red , null);
                        ForegroundColorSpan nameSpan = new ForegroundColorSpan(color);
                        int start  = ssb.length() - name.length();
                        int end = ssb.length();
                        ssb.setSpan(nameSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        // The click span turns off underlining so names show only in red, and each
                        // span captures its own company for openCompanyDetail.
                        ClickableSpan nameClickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                openCompanyDetail(company);
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        };
                        ssb.setSpan(nameClickableSpan, start, end,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // LinkMovementMethod is what lets a ClickableSpan respond to taps in a
                    // TextView; without it the names would open nothing. This branch adds no hot
                    // tag.
                    contentHolder.title.setMovementMethod(LinkMovementMethod.getInstance());
                    contentHolder.title.setText(ssb);
                }
            } else if(relateType.intValue() == 70) {
                if(!ObjectUtils.isEmpty(item.get("fundingVO"))) {
                    Map fundingVO =(Map) item.get("fundingVO");
                    // round must be a String or null. investmentParseName is converted with
                    // toString, so it must be present. Empty values are shown as 未知 (unknown) and
                    // 未披露 (not disclosed).
                    String round = (String)fundingVO.get("round");
                    String investorParseName = fundingVO.get("investmentParseName").toString();
                    if(ObjectUtils.isEmpty(round)) {//为空的时候处理轮次未知
                        round = "未知";
                    }
                    if(ObjectUtils.isEmpty(investorParseName)) {//为空的时候处理金额为未拨露
                        investorParseName = "未披露";
                    }
                    // Only dimensions 7002 and 8001 set the title here; under relateType 70, any
                    // other dimension leaves it unchanged.
                    if(trackDimension.intValue() == 7002) {
                        String text = "获得新一轮融资，轮次"+round+"，金额"+investorParseName +"，投资方：";
                        SpannableStringBuilder ssb = new SpannableStringBuilder(text);
                        if(!ObjectUtils.isEmpty(fundingVO.get("investors"))) {
                            List investorsData = (List)fundingVO.get("investors");
                            for(int i = 0; i < investorsData.size(); i++) {
                                Map investor = (Map)investorsData.get(i);
                                String name = "";
                                // The last investor ends with "。" plus two spaces, which leaves a
                                // trailing space for the hot-tag span to replace; earlier
                                // investors end with "，".
                                if(i == investorsData.size() - 1) {
                                    name = investor.get("name").toString()+"。  ";
                                } else {
                                    name = investor.get("name").toString()+"，";
                                }
                                ssb.append(name);
                                int color = context.getResources().getColor(R.color.highlight_red , null);
                                ForegroundColorSpan nameSpan = new ForegroundColorSpan(color);
                                int start  = ssb.length() - name.length();
                                int end = ssb.length();
                                ssb.setSpan(nameSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                ClickableSpan nameClickableSpan = new ClickableSpan() {
                                    @Override
                                    public void onClick(View view) {
                                        openInvestorDetail(investor);
                                    }
                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setUnderlineText(false);
                                    }
                                };
                                ssb.setSpan(nameClickableSpan, start, end,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            if(highLightList.contains(trackDimension.intValue())){
                                ssb.setSpan(wave,ssb.length() -1 , ssb.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            }
                            contentHolder.title.setMovementMethod(LinkMovementMethod.getInstance());
                        }  else {
                            // Without investors the text ends in 未披露。, and this path sets no
                            // movement method.
                            ssb.append("未披露。");
                        }
                        contentHolder.title.setText(ssb);
                    } else if(trackDimension.intValue() == 8001) {//新融资
                        // When both values were empty, the text reads 开启了新一轮融资：未披露，未知。
                        String text = "开启了新一轮融资："+ investorParseName +"，"+ round + "。";
                        SpannableStringBuilder ssb = new SpannableStringBuilder();
                        ssb.append(text);
                        if(highLightList.contains(trackDimension.intValue())){
                            ssb.setSpan(wave,ssb.length() -1 , ssb.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        }
                        contentHolder.title.setText(ssb);
                    }
                }
            } else {
                //默认的按照列表返回显示
                String message = item.get("message").toString();
                contentHolder.title.setText(message);
            }
        }
    }


    /**
     * code, name and id must all be non-null. id goes through toString and then Integer.valueOf,
     * so an id of 123 works, but a value whose text is "123.0" throws NumberFormatException.
     */
    public final void openCompanyDetail(Map relateCompany){
        Intent intent = new Intent(this.context, CompanyNativeDetailActivity.class);
        intent.putExtra("code", relateCompany.get("code").toString());
        intent.putExtra("name", relateCompany.get("name").toString());
        intent.putExtra("id", Integer.valueOf(relateCompany.get("id").toString()));
        ActivityUtils.startActivity(intent);
    }

    /**
     * The investor id must be a Number and is sent as an int under investorId; name and code must
     * be non-null.
     */
    public final void openInvestorDetail(Map investor) {
        Intent intent = new Intent(this.context, InvestorNativeDetailActivity.class);
        intent.putExtra("investorId", ((Number)investor.get("id")).intValue());
        intent.putExtra("name", investor.get("name").toString());
        intent.putExtra("code", investor.get("code").toString());
        ActivityUtils.startActivity(intent);
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 30 is the same relateType value onBindViewHolder checks before casting to
        // ChartViewHolder; every other type gets the content layout.
        if(viewType == 30) {
            View view = inflater.inflate(R.layout.company_message_chart_item, parent, false);
            return new CompanyMessageAdapter.ChartViewHolder(view);
        }
        View view = inflater.inflate(R.layout.company_message_content_item, parent, false);
        return new CompanyMessageAdapter.ContentViewHolder(view);
    }

    /**
     * Sums the series element-wise into one download series; the first series sets the length, and
     * every other series must be at least that long or get(i) throws IndexOutOfBoundsException.
     * Entries for which ObjectUtils.isEmpty holds add nothing, and a total of 0 becomes null so the
     * chart shows a gap. Example: [[1,2,0],[3,"",0]] gives [4,2,null]. Sums are int and wrap past
     * Integer.MAX_VALUE. An empty input gives an empty list.
     */
    public final List mergeTrendData(List trendData) {
        List afterTrendData =  new ArrayList();
        if(trendData.size() > 0){
            List seriesData = (List) ((Map)trendData.get(0)).get("data");
            for(int i = 0; i < seriesData.size(); i++) {
                int number = 0;
                for(int j =0; j < trendData.size(); j++){
                    String numberStr =((List) ((Map)trendData.get(j)).get("data")).get(i).toString();
                        if(!ObjectUtils.isEmpty(numberStr)) {
                            number += Integer.valueOf(numberStr);
                        }
                }
                if(number == 0) {
                    afterTrendData.add(null);
                }else{
                    afterTrendData.add(number);
                }
            }
        }
        return afterTrendData;
    }


    /**
     * Both row layouts must contain these ids. findViewById returns null for a missing id, and the
     * first use of that field then throws.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView logo;
        public TextView nameText;
        public Button actionButton;
        public TextView timeText;
        public TextView feedbackText;

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.company_icon);
            actionButton = itemView.findViewById(R.id.btn_action);
            nameText = itemView.findViewById(R.id.tv_company_name);
            timeText = itemView.findViewById(R.id.tv_update_time);
            feedbackText = itemView.findViewById(R.id.tv_feed_back);
        }
    }

    /**
     * Adds the title, the chart view and the clickable container from company_message_chart_item.
     */
    public class ChartViewHolder extends CompanyMessageAdapter.BaseViewHolder {
        public TextView title;
        public HIChartView chart;
        public ConstraintLayout container;


        public ChartViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            chart = itemView.findViewById(R.id.chartview);
            container = itemView.findViewById(R.id.container);
        }
    }

    /**
     * Adds the title and the clickable container from company_message_content_item.
     */
    public class ContentViewHolder extends CompanyMessageAdapter.BaseViewHolder {
        public TextView title;
        public ConstraintLayout container;

        public ContentViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_title);
            container = itemView.findViewById(R.id.container);
        }
    }

}
