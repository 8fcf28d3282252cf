/*
 * Binds a list of Map rows to a RecyclerView, either as an access-limit notice or as a dated
 * report entry, and opens a web page or a PDF viewer when a row is tapped. getItemViewType reads
 * each row's "type" to choose the holder in onCreateViewHolder. onBindViewHolder instead branches
 * on "cell_type": 100001 fills a VisitOverrunViewHolder through setOverrunTip, 1 builds a title
 * that can carry a rounded label badge, and any other value shows a title with date and source.
 * The casts in onBindViewHolder rely on each row's "type" leading to the holder class that its
 * "cell_type" branch expects.
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ReplacementSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calderex.R;
import com.calderex.adapters.ViewHolder.SearchResultNewsViewHolder;
import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.PdfViewActivity;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.calderex.utils.SpanUtils;
import app.core.data.net.config.ApiConfig;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class YanBaoAdapter extends RecyclerView.Adapter {

    /**
     * Draws its text range as a label on a rounded rectangle, with 15 px of padding on each side
     * of the measured text.
     */
    public class RoundedBadgeSpan extends ReplacementSpan {
        private int backgroundColor;
        private int textColor;

        public RoundedBadgeSpan(int backgroundColor, int textColor) {
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Reserves the text width plus 30 px of padding. fm is left untouched, so the line
            // height follows the surrounding text.
            return 30 + (int) (paint.measureText(text, start, end));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {
            // The paint is shared with the rest of the line, so its color is saved here and
            // restored at the end.
            int oldColor = paint.getColor();

            paint.setColor(backgroundColor);
            // The rectangle spans the full line from top to bottom and is as wide as getSize
            // reported, so the badge fills exactly the space it reserved.
            RectF rect = new RectF(x, top, x + (30 + (int) (paint.measureText(text, start, end))), bottom);
            canvas.drawRoundRect(rect, 3, 3, paint);

            paint.setColor(textColor);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Centers the glyph box on the rectangle. With fm.top at -30 and fm.bottom at 10, the
            // offset is 40/2 - 10 = 10, so the text box runs from centerY-20 to centerY+20.
            float baseline = rect.centerY() + ((fm.bottom - fm.top) / 2 - fm.bottom);
            canvas.drawText(text, start, end, x + 15, baseline, paint);

            paint.setColor(oldColor);
        }
    }


    /**
     * Each element is a Map read by key. A null list gives zero items in getItemCount.
     */
    private List items = null;

    private Context context;

    private LayoutInflater inflater;
    /**
     * 0 appends a type badge after each cell_type 1 title; any other value shows the plain title.
     */
    private int viewMode;

    public YanBaoAdapter(Context context, List items, int viewMode){
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.viewMode = viewMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType is the row's "type" value from getItemViewType. Every type other than
        // 100001 gets the news layout.
        if(viewType == 100001){
            View view = inflater.inflate(R.layout.visit_overrun_view_layout, parent, false);
            return new VisitOverrunViewHolder(view);
        }
        else{
            View view = inflater.inflate(R.layout.search_result_news_item_view, parent, false);
            return new SearchResultNewsViewHolder(view);
        }
    }

    /**
     * Sets the notice text from the row's code. Codes outside the three groups leave the text
     * unchanged, so a reused holder keeps the previous row's text.
     */
    private void setOverrunTip(VisitOverrunViewHolder holder,int code){
        // These four codes show the partial-data notice with the application phrase highlighted in
        // the theme color. Only this branch sets a click listener, which opens the web page for
        // that application.
        if(code == -105 || code == -106
                || code == -108 || code == -109){//,仅显示部分搜索结果
            SpannableString tip_str = SpanUtils.highlight(context.getResources().getColor(R.color.color_theme, null), "个人账户只显示部分数据，如果想查看更多，请申请试用机构账户>>", "请申请试用机构账户>>");
            holder.titleText.setText(tip_str);
            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("type", "apply_the_org_account");
                    intent.putExtra("name","申请试用机构账户");
                    ActivityUtils.startActivity(intent);
                }
            });
        }
        else if(code == -110 || code == -111){//,请联系工作人员，购买正式版
            holder.titleText.setText("试用版账号只显示部分数据，如想查看更多搜索结果请联系工作人员，购买正式版");
        }
        else if(code == -112 || code == -113){//,为了您的账号安全系统将对您的账户进行排查，请您稍后登录。
            holder.titleText.setText("您好，系统记录到您近期的访问异常，为了您的账号安全系统将对您的账户进行排查，请您稍后登录。");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row must hold "cell_type", plus the keys each branch reads below. A missing key
        // throws a NullPointerException at toString.
        final Map item = (Map) items.get(position);
        if(Integer.valueOf(item.get("cell_type").toString()).intValue() == 100001){
            setOverrunTip((VisitOverrunViewHolder) holder,Integer.valueOf(item.get("code").toString()).intValue());
        }
        else if(Integer.valueOf(item.get("cell_type").toString()).intValue() == 1){
            SearchResultNewsViewHolder vh = (SearchResultNewsViewHolder) holder;
            SpannableStringBuilder builder = new SpannableStringBuilder(item.get("title").toString());
            if(viewMode == 0){
                builder.append("  ");
                String newsType = "其他";

                // Type values 1 to 4 pick the label. Any other value keeps the default set above,
                // which is the same as case 4.
                switch(Integer.parseInt(item.get("type").toString())){
                    case 1:
                        newsType = "周报";
                        break;
                    case 2:
                        newsType = "月报";
                        break;
                    case 3:
                        newsType = "谍报";
                        break;
                    case 4:
                        newsType = "其他";
                        break;
                }
                builder.append(newsType);
                // For example, title "ABC" plus two spaces is 5 characters and a 2-character label
                // makes 7, so both spans cover 5 to 7.
                int indexStart = builder.length() - newsType.length();
                int indexEnd = builder.length();
                RoundedBadgeSpan span = new RoundedBadgeSpan(Color.parseColor("#ECF7F5"), Color.parseColor("#1C9A84"));
                // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the label out of the
                // badge.
                builder.setSpan(span, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The label is set to size 10 after SizeUtils.dp2px, while the title keeps its own
                // size.
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(SizeUtils.dp2px((float)10), false);
                builder.setSpan(sizeSpan, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            vh.titleText.setText(builder);
            vh.contentText.setVisibility(View.GONE);
            // publishTime must be stored as a Long, because the cast unboxes an Object. An Integer
            // or String here throws a ClassCastException.
            String desc = TimeUtils.date2String(new Date((long)item.get("publishTime")));
            vh.briefText.setText(desc);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, WebViewActivity.class);
                    i.putExtra("type", "rhino_yanbao_detail");
                    // The whole row Map goes into the Intent as a Serializable extra, so the map
                    // implementation must be serializable.
                    i.putExtra("yanbaoMap",(Serializable)item);
                    ActivityUtils.startActivity(i);

                }
            });
        }
        else{
            SearchResultNewsViewHolder vh = (SearchResultNewsViewHolder) holder;
            vh.titleText.setText(item.get("title").toString());
            vh.contentText.setVisibility(View.GONE);
            // createTime must likewise be stored as a Long, and "source" must be present, or
            // toString throws.
            String desc = TimeUtils.date2String(new Date((long)item.get("createTime")));
            String source = item.get("source").toString();
            // When StringUtils.isEmpty accepts the source, only the date is shown.
            if(StringUtils.isEmpty(source)){
                vh.briefText.setText(desc);
            }
            else{
                vh.briefText.setText(desc + " | 来源：" + source);
            }
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is built as ApiConfig.BASE_URL, then /file/report/, then the fileid,
                    // then the filename.
                    String url = ApiConfig.BASE_URL + "/file/report/" + item.get("fileid") + "/"+item.get("filename").toString();
                    if(!StringUtils.isEmpty(url)) {
                        //跳转到pdf查看界面
                        Intent intent = new Intent(context, PdfViewActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("name",item.get("title").toString());
                        ActivityUtils.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null? 0: items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Parses "type" as the view type. A non-numeric value throws a NumberFormatException.
        return Integer.valueOf(((Map) items.get(position)).get("type").toString());
    }
}
