/*
 * Binds a list of loosely typed message maps into one shared row layout, choosing the text from
 * each map's relateType (10, 70 or 80) and trackDimension. onBindViewHolder first fills the common
 * header (logo, name, publish time, feedback flag), then builds a SpannableStringBuilder whose
 * red, underline-free ClickableSpans open company or investor screens, while a tap on the rest of
 * the text opens a news page. The three open* helpers each build an Intent from map fields and
 * start an activity through ActivityUtils. The action button only reports the bound position to
 * the OnItemClickListener given to setItemClickListener.
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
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

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.home.activity.InvestorNativeDetailActivity;
import com.calderex.utils.RDConstants;
import com.calderex.widget.RoundImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Raw RecyclerView.Adapter: holders are cast to InvestorMessageHolder in onBindViewHolder, and
 * every list element is cast to Map.
 */
public class InvestorMessageAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * A null list counts as zero items in getItemCount, but getItemViewType and onBindViewHolder
     * index into it directly.
     */
    public List messages = null;
    public LayoutInflater inflater;
    /**
     * When 1, every bound row hides its action button; other values leave the button as the layout
     * defines it.
     */
    public int displayMode = 0;
    public OnItemClickListener itemClickListener;

    /**
     * Keeps the caller's list reference, so the caller's later edits to it show after a notify
     * call on this adapter.
     */
    public InvestorMessageAdapter (Context context, List messages, int displayMode) {
        // relate types 10, 70 and 80; the list is not kept
        new ArrayList() {{
            add(10);
            add(70);
            add(80);
        }};
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.messages = messages;
        this.displayMode = displayMode;
    }

    @Override
    public int getItemCount() {
        return this.messages == null ? 0 : this.messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each message needs a numeric relateType; a missing key throws on intValue. The value is
        // returned unchanged, so relateType 70 becomes view type 70.
        Map message = (Map)this.messages.get(position);
        Number relateType = (Number) message.get("relateType");
        return relateType.intValue();
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type inflates the same layout, so viewType is not read and all rows get an
        // InvestorMessageHolder.
        View view = inflater.inflate(R.layout.company_message_content_item, parent, false);
        return new InvestorMessageHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Rebuilt on every bind; trackDimension is checked against it before the hot tag image is
        // appended.
        List supportedDimension = new ArrayList() {{
            add(2005);
            add(6001);
            add(4002);
            add(3108);
            add(2004);
        }};

        final Map message = (Map)this.messages.get(position);

        final Number trackDimension = (Number)message.get("trackDimension");
        final Number relateType = (Number)message.get("relateType");

        final Resources res = this.context.getResources();
        // The drawable is given a 46x13 dp size because ImageSpan draws it within its bounds, and
        // a freshly loaded drawable has empty bounds.
        Drawable hotTag = res.getDrawable(R.drawable.ic_hot_tag, null);
        hotTag.setBounds(0, 0, SizeUtils.dp2px(46.0F), SizeUtils.dp2px(13.0F));
        ImageSpan span = new ImageSpan(hotTag, DynamicDrawableSpan.ALIGN_BASELINE);

        InvestorMessageHolder messageViewHolder = ((InvestorMessageHolder)holder);

        if (this.displayMode == 1) {
            messageViewHolder.actionButton.setVisibility(View.INVISIBLE);
        }

        // The feedback value must be a Boolean; null would throw when unboxed in the condition.
        // Both branches set visibility, so a recycled row never keeps the previous item's state.
        Boolean hasFeedback = (Boolean)message.get("feedback");
        if (!hasFeedback){
            messageViewHolder.feedbackView.setVisibility(View.INVISIBLE);
        } else {
            messageViewHolder.feedbackView.setVisibility(View.VISIBLE);
        }

        // Rows without a relateInvestor map end the bind here, so no logo, name, time, click
        // handler or content text is set for them.
        if (ObjectUtils.isEmpty(message.get("relateInvestor"))) return;
        final Map relateInvestor = (Map)message.get("relateInvestor");

        RequestOptions options = new RequestOptions()
                .centerInside()
                .placeholder(R.drawable.img_logo_placeholder)
                .dontAnimate()
                .dontTransform();

        // logo and name are read with toString, so both keys must be present and non-null.
        Glide.with(this.context).load(relateInvestor.get("logo").toString()).apply(options).into(messageViewHolder.avatar);
        messageViewHolder.nameText.setText(relateInvestor.get("name").toString());

        if (!ObjectUtils.isEmpty(message.get("publishTime"))) {
            // The cast to long needs the map to hold a Long; TimeUtils.date2String then formats it
            // with its default pattern.
            String publishTime = TimeUtils.date2String(new Date((long)message.get("publishTime")));
            messageViewHolder.timeText.setText(publishTime);
        }

        // A tap on the row container opens the related investor's detail screen.
        messageViewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInvestorDetail(relateInvestor);
            }
        });

        messageViewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time; with no listener set, the tap
                // does nothing.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });

        // relateType 10 shows the news title as plain text and makes the whole row open the news
        // link.
        if (relateType.intValue() == 10 && !ObjectUtils.isEmpty(message.get("newsVO"))) {
            InvestorMessageHolder investorHolder = ((InvestorMessageHolder)holder);
            final Map newsVO = (Map)message.get("newsVO");
            // A missing title ends the bind before any content text is set.
            if (ObjectUtils.isEmpty(newsVO.get("title")))  return;

            String title = newsVO.get("title").toString();

            investorHolder.contentView.setText(title);
            investorHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing link makes the tap do nothing; otherwise the link opens in the
                    // in-app web page.
                    if (ObjectUtils.isEmpty(newsVO.get("link"))) return;
                    String newsLink = newsVO.get("link").toString();
                    if (!ObjectUtils.isEmpty(newsLink)) {
                        openNewsDetail(newsLink);
                    } else {
                        ToastUtils.showShort("暂无新闻");
                    }
                }
            });
        }

        // relateType 70 is a funding event: trackDimension 7002 and 7006 build an investment
        // sentence, 7005 an exit sentence, and 1004 shows a news title.
        if (relateType.intValue() == 70 && !ObjectUtils.isEmpty(message.get("fundingVO"))) {

            final Map fundingVO = (Map)message.get("fundingVO");

            // Both keys must be non-null because toString is called on them; only empty strings
            // fall back to 未知 (unknown) and 未披露 (undisclosed).
            String round = fundingVO.get("round").toString();
            String investmentParseName = fundingVO.get("investmentParseName").toString();

            round = StringUtils.isEmpty(round) ? "未知" : round;
            investmentParseName = StringUtils.isEmpty(investmentParseName) ? "未披露" : investmentParseName;

            if (trackDimension.intValue() == 7002 || trackDimension.intValue() == 7006) {

                String companyName = "";
                if (!ObjectUtils.isEmpty(message.get("companys"))) {
                    List<Map> companies = (List<Map>) message.get("companys");
                    if (companies.size() > 0) {
                        Map company = companies.get(0);
                        companyName = company.get("name").toString();
                    }
                }

                // 7002 starts the sentence with 投资了, 7006 with 投资过的.
                String prefix = trackDimension.intValue() == 7002 ? "投资了" : (trackDimension.intValue() == 7006) ? "投资过的" : "";
                SpannableStringBuilder builder = new SpannableStringBuilder(prefix);
                builder.append(companyName);

                ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.highlight_red, null));
                // The company name sits at the end of the builder, so start is length minus the
                // name's length. For example, a 3-character prefix plus a 4-character name gives a
                // length of 7 and a span from 3 to 7; an empty name gives an empty span.
                final int start = builder.length() - companyName.length(), end = builder.length();
                // INCLUSIVE_EXCLUSIVE means text appended right after the name does not pick up
                // the red colour.
                builder.setSpan(redSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                final Map mapRef = message;
                // Reads the first company again at click time, so the span opens the same company
                // whose name was shown.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (!ObjectUtils.isEmpty(mapRef.get("companys"))) {
                            List<Map> companies = (List<Map>) mapRef.get("companys");
                            if (companies.size() > 0) {
                                Map company = companies.get(0);
                                openCompanyDetail(company);
                            }
                        }
                    }
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        // super applies ClickableSpan's default link styling; only the underline
                        // is switched off afterwards.
                        ds.setUnderlineText(false);
                    }
                };
                // EXCLUSIVE_EXCLUSIVE keeps the tappable range from growing when the rest of the
                // sentence is appended after the name.
                builder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Round and amount follow the name, and the sentence ends with the 投资机构： label so
                // that investor names can be appended after it.
                if (trackDimension.intValue() == 7002){

                    builder.append("，轮次" + round + "，金额" + investmentParseName + "，投资机构：");

                } else if (trackDimension.intValue() == 7006) {

                    builder.append("获得新一轮融资，轮次" + round + "，金额" + investmentParseName + "，投资机构：");

                }

                String investorsRaw;

                // The names shown come from funding.investors, while the click targets are looked
                // up in fundingVO.investors, a separate list.
                if (!ObjectUtils.isEmpty(fundingVO.get("funding"))) {
                    Map funding = (Map)fundingVO.get("funding");
                    final List investors = (List)fundingVO.get("investors");
                    // investorsRaw is never shown; it only decides whether 未透露 is appended.
                    investorsRaw = funding.get("investorsRaw").toString();

                    if (!ObjectUtils.isEmpty(funding.get("investors"))) {
                        final List<Map> investorFilter = new ArrayList<>();
                        // funding.investors is a JSON string that is parsed into a list of maps
                        // through RDConstants.config; each entry needs non-null text and type
                        // values.
                        List fundingInvestors = (List) RDConstants.config.fromJson(funding.get("investors").toString(), RDConstants.listType);
                        for (int i = 0; i < fundingInvestors.size(); i++) {
                            Map investor = (Map) fundingInvestors.get(i);
                            String text = investor.get("text").toString();
                            // 投资机构的投资信息
                            if (StringUtils.equals(investor.get("type").toString(), "investor")) {
                                investorFilter.add(investor);
                                // Names are appended one after another with no separator added
                                // here; only entries of type investor get colour and a click.
                                builder.append(text);

                                ForegroundColorSpan redSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.highlight_red, null));
                                // Uses the same tail arithmetic as the company name: the text just
                                // appended ends at builder.length().
                                final int start2 = builder.length() - text.length(), end2 = builder.length();
                                builder.setSpan(redSpan2, start2, end2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                ClickableSpan investorSpan = new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        // Opens every entry in fundingVO.investors whose id string
                                        // matches this entry's id, so duplicate ids start several
                                        // screens and no match does nothing.
                                        for (int i = 0; i < investors.size(); i++) {
                                            Map inv = (Map) investors.get(i);
                                            if (inv.containsKey("id") && investor.containsKey("id")) {
                                                if (StringUtils.equals(investor.get("id").toString(), inv.get("id").toString())) {
                                                    openInvestorDetail(inv);
                                                }
                                            }
                                        }

                                    }

                                    @Override
                                    public void updateDrawState(@NonNull TextPaint ds) {
                                        super.updateDrawState(ds);
                                        ds.setUnderlineText(false);
                                    }
                                };
                                builder.setSpan(investorSpan, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                builder.append(text);
                            }
                        }
                    }
                } else {
                    investorsRaw = "";
                }
                // Runs when there is no funding map or its investorsRaw is empty.
                if (StringUtils.isEmpty(investorsRaw)) {
                    builder.append("未透露");
                }

                if (supportedDimension.contains(trackDimension.intValue())) {
                    // Two spaces are appended and the image replaces only the last one, so a
                    // single space separates the text from the tag.
                    builder.append("  ");
                    builder.setSpan(span, builder.length() - 1, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                InvestorMessageHolder messageHolder = ((InvestorMessageHolder)holder);

                // A tap on the text passes the funding's newsId to openNewsDetail; without a
                // newsId a toast reports that there is no funding news.
                messageHolder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ObjectUtils.isEmpty(fundingVO.get("funding")))  return;
                        Map funding = (Map)fundingVO.get("funding");
                        if (!ObjectUtils.isEmpty(funding.get("newsId"))) {
                            openNewsDetail(funding.get("newsId").toString());
                        } else {
                            ToastUtils.showShort("暂无融资新闻");
                        }
                    }
                });

                // Without LinkMovementMethod the ClickableSpans in the text would not receive
                // taps.
                messageHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

                messageHolder.contentView.setText(builder);
            } else if (trackDimension.intValue() == 7005) {
                // 7005 builds an exit sentence: 退出了, then the first company's name in red and
                // tappable, then the exit method.
                SpannableStringBuilder builder = new SpannableStringBuilder("退出了");
                String companyName = "";
                if (!ObjectUtils.isEmpty(message.get("companys"))) {
                    List<Map> companies = (List<Map>) message.get("companys");
                    if (companies.size() > 0) {
                        Map company = companies.get(0);
                        companyName = company.get("name").toString();
                    }
                }
                builder.append(companyName);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.highlight_red, null));
                final int start = builder.length() - companyName.length(), end = builder.length();
                builder.setSpan(redSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if (!ObjectUtils.isEmpty(message.get("companys"))) {
                            List<Map> companies = (List<Map>) message.get("companys");
                            if (companies.size() > 0) {
                                Map company = companies.get(0);
                                openCompanyDetail(company);
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                };
                builder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Here round holds the exit method and has already fallen back to 未知 if it was
                // empty.
                builder.append("，退出方式为" + round + "。");

                InvestorMessageHolder messageHolder = ((InvestorMessageHolder)holder);

                messageHolder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ObjectUtils.isEmpty(fundingVO.get("funding")))  return;
                        Map funding = (Map)fundingVO.get("funding");
                        if (!ObjectUtils.isEmpty(funding.get("newsId"))) {
                            openNewsDetail(funding.get("newsId").toString());
                        } else {
                            ToastUtils.showShort("暂无融资新闻");
                        }
                    }
                });

                messageHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

                messageHolder.contentView.setText(builder);
            } else if (trackDimension.intValue() == 1004 && !ObjectUtils.isEmpty(message.get("newsVO"))) {
                final Map newsVO = (Map)message.get("newsVO");
                if (ObjectUtils.isEmpty(newsVO.get("title"))) return ;

                String title = newsVO.get("title").toString();

                InvestorMessageHolder messageHolder = ((InvestorMessageHolder)holder);
                messageHolder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ObjectUtils.isEmpty(newsVO.get("link"))) return;
                        String link = newsVO.get("link").toString();
                        openNewsDetail(link);
                    }
                });

                SpannableStringBuilder builder = new SpannableStringBuilder(title);

                messageHolder.contentView.setText(builder);
            }

        }

        // relateType 80 always builds the 投资过的 … 启动了新一轮融资 sentence; company, round and fa are
        // filled only for trackDimension 8001 and stay empty strings otherwise.
        if (relateType.intValue() == 80) {
            String companyName = "";
            String round = "";
            String fa = "";

            if (trackDimension.intValue() == 8001) {
                if (!ObjectUtils.isEmpty(message.get("companys"))) {
                    List<Map> companies = (List<Map>) message.get("companys");
                    if (companies.size() > 0) {
                        Map company = companies.get(0);
                        companyName = company.get("name").toString();
                    }
                }
                if (!ObjectUtils.isEmpty(message.get("companyFaVO"))) {
                    Map companyFa = (Map)message.get("companyFaVO");
                    // round and fa must be non-null because toString is called on them; unlike the
                    // funding branch, empty values get no fallback text.
                    round = companyFa.get("round").toString();
                    fa = companyFa.get("fa").toString();
                }
            }

            String prefix = "投资过的";
            SpannableStringBuilder builder = new SpannableStringBuilder(prefix);
            builder.append(companyName);

            ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.highlight_red, null));
            // Same tail arithmetic as in the funding branch: an empty company name gives a span of
            // zero length.
            final int start = builder.length() - companyName.length(), end = builder.length();
            builder.setSpan(redSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            final Map mapRef = message;
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (!ObjectUtils.isEmpty(mapRef.get("companys"))) {
                        List<Map> companies = (List<Map>) mapRef.get("companys");
                        if (companies.size() > 0) {
                            Map company = companies.get(0);
                            openCompanyDetail(company);
                        }
                    }
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            };
            builder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            builder.append("启动了新一轮融资：" + round + "，" + fa);

            InvestorMessageHolder messageHolder = ((InvestorMessageHolder)holder);

            messageHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

            messageHolder.contentView.setText(builder);
        }
    }

    /**
     * Adds the content text and the row container to the shared header views; this is the only
     * holder type the adapter creates.
     */
    public class InvestorMessageHolder extends MessageViewHolder {
        public TextView contentView;
        public ConstraintLayout container;

        public InvestorMessageHolder(@NonNull View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.tv_title);
            container = itemView.findViewById(R.id.container);
            ConstraintLayout newsView = itemView.findViewById(R.id.news_layout);
        }
    }

    /**
     * Looks up the header views once per holder so that later binds reuse them.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView avatar;
        public Button actionButton;
        public TextView nameText;
        public TextView timeText;
        public TextView feedbackView;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.company_icon);
            actionButton = itemView.findViewById(R.id.btn_action);
            nameText = itemView.findViewById(R.id.tv_company_name);
            timeText = itemView.findViewById(R.id.tv_update_time);
            feedbackView = itemView.findViewById(R.id.tv_feed_back);
        }
    }

    public final void openInvestorDetail(Map investor) {
        Intent intent = new Intent(context, InvestorNativeDetailActivity.class);
        // The investor map needs a numeric id and non-null name and code; the id is passed as an
        // int extra named investorId.
        intent.putExtra("investorId", ((Number)investor.get("id")).intValue());
        intent.putExtra("name", investor.get("name").toString());
        intent.putExtra("code", investor.get("code").toString());
        ActivityUtils.startActivity(intent);
    }

    public final void openCompanyDetail(Map company) {
        Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
        intent.putExtra("code", company.get("code").toString());
        intent.putExtra("name", company.get("name").toString());
        // The id goes through its string form, so it must read as a plain integer such as 42; a
        // value whose string is 42.0 throws NumberFormatException.
        intent.putExtra("id", Integer.valueOf(company.get("id").toString()));
        ActivityUtils.startActivity(intent);
    }

    public final void openNewsDetail(String newsLink) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("type", "news_detail");
        // News links and funding newsId values both go out under the same newsLink extra, tagged
        // with type news_detail.
        intent.putExtra("newsLink", newsLink);
        ActivityUtils.startActivity(intent);
    }

    /**
     * Optional: the action button checks for null before calling it.
     */
    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
