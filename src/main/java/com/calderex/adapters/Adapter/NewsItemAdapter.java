package com.calderex.adapters.Adapter;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.widget.RoundImageView;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calderex.utils.SpanUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Rows are Maps whose "type" is parsed from its string form. 100001 selects an access-limit
 * notice, and every other value a news row.
 */
public class NewsItemAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List newsItems = null;

    public NewsItemAdapter(Context context, List newsItems){
        super();
        this.context = context;
        this.newsItems = newsItems;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // view type 100001 marks a row that shows an access-limit notice
        if (viewType == 100001) {
            View visitOverrunView = inflater.inflate(R.layout.visit_overrun_view_layout, parent, false);
            return new VisitOverrunViewHolder(visitOverrunView);
        } else {
            View itemView = inflater.inflate(R.layout.news_item_layout, parent, false);
            return new NewsHolderView(itemView);
        }

    }

    /**
     * Codes -105, -106, -108 and -109 show the account prompt with a clickable tail that opens the
     * apply page. -110/-111 and -112/-113 show fixed text. Any other code leaves titleText
     * unchanged.
     */
    private void showVisitOverrunMessage(VisitOverrunViewHolder holder, int msgCode) {
        if (msgCode == -105 || msgCode == -106 || msgCode == -108 || msgCode == -109) {
            String desStr = "个人账户只显示部分数据，如果想查看更多，请申请试用机构账户>>";
            String clickStr = "请申请试用机构账户>>";
            SpannableString visitOverMessage = SpanUtils.highlight(context.getResources().getColor(R.color.color_theme, null), desStr, clickStr);
            holder.titleText.setText(visitOverMessage);
            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentCompanyDetail = new Intent(context, WebViewActivity.class);
                    intentCompanyDetail.putExtra("type", "apply_the_org_account");
                    intentCompanyDetail.putExtra("name", "申请试用机构账户");
                    ActivityUtils.startActivity(intentCompanyDetail);
                }
            });
        } else if (msgCode == -110 || msgCode == -111) {
            holder.titleText.setText("试用版账号只显示部分数据，如想查看更多搜索结果请联系工作人员，购买正式版");
        } else if (msgCode == -112 || msgCode == -113) {
            holder.titleText.setText("您好，系统记录到您近期的访问异常，为了您的账号安全系统将对您的账户进行排查，请您稍后登录。");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map newsItem = (Map) newsItems.get(position);
        // "type" and "code" go through toString and Integer.valueOf, so they may be numbers or
        // numeric strings. Non-numeric text throws NumberFormatException.
        int type = Integer.valueOf(newsItem.get("type").toString());
        if (type == 100001) {
            int code = Integer.valueOf(newsItem.get("code").toString());
            VisitOverrunViewHolder visitOverrunViewHolder = (VisitOverrunViewHolder) holder;
            showVisitOverrunMessage(visitOverrunViewHolder, code);
        } else {
            NewsHolderView itemView = (NewsHolderView) holder;
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.preload_img)
                    .dontAnimate()
                    .dontTransform();
            // The placeholder shows until loading ends. dontAnimate skips Glide's default fade,
            // and dontTransform keeps the image unscaled before setAdjustViewBounds sizes the
            // view.
            Glide.with(context)
                    .load(newsItem.get("post").toString())
                    .apply(options)
                    .into(itemView.newsImage);
            itemView.newsImage.setAdjustViewBounds(true);
            itemView.titleView.setText(newsItem.get("title").toString());
            String newsDate = "-";
            if (newsItem.get("newsDate") != null && !StringUtils.isEmpty(String.valueOf(newsItem.get("newsDate")))) {
                // Here "newsDate" must be a Long of epoch milliseconds, because the cast unboxes
                // it for new Date(long).
                newsDate = TimeUtils.date2String(new Date((long) newsItem.get("newsDate")));
            }
            itemView.briefView.setText(newsDate);
            String newsId = newsItem.get("newsId")
                    .toString();
            // A news id counts as read once the click handler has stored it in this store. That
            // stored entry is what greys the row on later binds.
            boolean readStatus = SPUtils.getInstance("SPUtils_news_id_data_file_name")
                    .contains(newsId);
            if (readStatus) {
                itemView.titleView.setTextColor(context.getResources()
                        .getColor(R.color.color_c2c2c2, null));
                itemView.briefView.setTextColor(context.getResources()
                        .getColor(R.color.color_c2c2c2, null));
            } else {
                itemView.titleView.setTextColor(context.getResources()
                        .getColor(R.color.color_text_one_level, null));
                itemView.briefView.setTextColor(context.getResources()
                        .getColor(R.color.color_a6a6a6, null));
            }

            itemView.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When StringUtils.isEmpty is true for the id, only the message is shown:
                    // nothing is recorded and no page opens.
                    if (StringUtils.isEmpty(newsItem.get("newsId")
                            .toString())) {
                        ToastUtils.showLong("暂无新闻链接！");
                        return;
                    }
                    String newsId = newsItem.get("newsId")
                            .toString();
                    // The id is recorded before opening the page, so the rebind below already
                    // finds it and draws the row in read colours.
                    SPUtils.getInstance("SPUtils_news_id_data_file_name")
                            .put(newsId, newsId);

                    Intent intentNewsDetail = new Intent(context, WebViewActivity.class);
                    intentNewsDetail.putExtra("type", "news_detail");

                    // The "newsLink" extra carries the news id itself.
                    intentNewsDetail.putExtra("newsLink", newsItem.get("newsId")
                            .toString());
                    ActivityUtils.startActivity(intentNewsDetail);
                    notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return newsItems == null ? 0 : newsItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        Map map = (Map) newsItems.get(position);
        // The row's own "type" is the view type, so onCreateViewHolder and onBindViewHolder must
        // both treat 100001 as the notice row.
        int tipType = Integer.valueOf(map.get("type").toString());
        return tipType;
    }

    public class NewsHolderView extends RecyclerView.ViewHolder {

        RoundImageView newsImage;
        TextView titleView;
        TextView briefView;

        public NewsHolderView(View itemView) {
            super(itemView);
            newsImage = itemView.findViewById(R.id.news_img);
            titleView = itemView.findViewById(R.id.news_title);
            briefView = itemView.findViewById(R.id.news_brief_tv);
        }
    }

}
