/*
 * Renders a mixed list of topic messages, each an untyped map whose numeric "type" decides both
 * the layout created in onCreateViewHolder and the branch in onBindViewHolder that fills it. The
 * same "type" reaches both methods through getItemViewType, so each bind branch can cast the
 * holder to the inner class created for that value. Bind branches read nested maps such as
 * relateCompany, fundingVO, companyFaVO, artifactVO and trendVOs, using sumColumns and
 * bindInvestors as helpers. Click handlers open company or investor detail screens, a
 * WebViewActivity or an external link, or show a toast when data is missing.
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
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
import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.utils.SpanUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.highsoft.highcharts.Core.HIChartView;
import com.calderex.R;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.home.activity.InvestorNativeDetailActivity;
import com.calderex.utils.RDConstants;
import com.calderex.widget.RoundImageView;
import com.calderex.widget.TrackedButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder receives a plain ViewHolder and must
 * cast it according to the row's type value.
 */
public class TopicMessageAdapter extends RecyclerView.Adapter {
    /**
     * The list whose elements are read on every getItemCount, getItemViewType and onBindViewHolder
     * call; each map needs a numeric "type". A null list is reported as zero rows.
     */
    public ArrayList<Map> items = null;
    /**
     * Used for colour resources, Glide requests and building every Intent that the click handlers
     * start.
     */
    public final Context context;
    /**
     * Created once from the context and reused by onCreateViewHolder for all row layouts.
     */
    public final LayoutInflater inflater;

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to that list are
     * what the adapter reads.
     */
    public TopicMessageAdapter(Context context, ArrayList items){
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * Adds several series position by position. Each element of lists is a map whose "data" list
     * holds numbers as text. The number of positions comes from the first series, empty entries
     * are skipped, and a text that does not parse as an int throws NumberFormatException. For
     * example, data ["3","","0"] and ["2","5","0"] give [5, 5, null]. An empty input list gives an
     * empty result.
     */
    public final List sumColumns(List lists){
        List result = new ArrayList();
        if(lists.size()>0) {
            String valueStr;
            int sum;
            // The first series sets the column count; every other series is indexed with the same
            // i, so each must have at least that many entries.
            for (int i = 0; i < ((List) ((Map)lists.get(0)).get("data")).size();i++){
                sum = 0;
                for (int j = 0; j < lists.size();j++){
                    valueStr = ((List)((Map)lists.get(j)).get("data")).get(i).toString();
                    if(!ObjectUtils.isEmpty(valueStr)){
                        sum += Integer.valueOf(valueStr);
                    }
                }
                // A column that sums to 0 becomes null rather than 0, so the chart data and the
                // trend label treat it as having no value.
                if(sum==0){
                    result.add(null);
                }else{
                    result.add(sum);
                }
            }
        }
        return  result;
    }

    /**
     * Builds the "投资方：" line from fundingVO.funding.investors, which is a JSON string parsed by
     * RDConstants.config into a list of maps with "text", "type" and "id". Each text is appended
     * in order. An entry of type "investor" whose id matches a map in fundingVO.investors gets red
     * colour and a click that opens that investor. If funding or its investors value is empty, the
     * TextView is not touched. The item must contain a non-null fundingVO map.
     */
    public final void bindInvestors(Map item, TextView tvCompanyInvestors){
        Map fundingVO = (Map) item.get("fundingVO");
        if(!ObjectUtils.isEmpty(fundingVO.get("funding"))) {
            Map funding = (Map) fundingVO.get("funding");
            if (!ObjectUtils.isEmpty(funding.get("investors"))) {
                String investors = String.valueOf(funding.get("investors"));
                List arr = (List) RDConstants.config.fromJson(investors, RDConstants.listType);
                SpannableStringBuilder invSpan = new SpannableStringBuilder("投资方：");
                for (int i = 0; i < arr.size(); i++) {
                    Map obj = (Map) arr.get(i);
                    String text = obj.get("text").toString();
                    String type = obj.get("type").toString();
                    invSpan.append(text);
                    if (StringUtils.equals(type, "investor")) {
                        // Matching happens only when fundingVO also carries a non-empty investors
                        // list, because that list supplies the id, name and code that
                        // startInvestorDetail needs.
                        if (!ObjectUtils.isEmpty(fundingVO.get("investors"))) {
                            List investorsArr = (List) fundingVO.get("investors");
                            for (int b = 0; b < investorsArr.size(); b++) {
                                Map item2 = (Map) investorsArr.get(b);
                                if (ObjectUtils.equals(obj.get("id"), item2.get("id"))) {
                                    ForegroundColorSpan investorColor = new ForegroundColorSpan(context.getResources().getColor(R.color.highlight_red, null));
                                    // The span range is computed after the append, so it covers
                                    // exactly the text just added. For example, after the
                                    // 4-character prefix, appending "ABC" gives start 4 and end 7.
                                    int start = invSpan.length() - text.length();
                                    int end = invSpan.length();
                                    invSpan.setSpan(investorColor, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                    // The click opens the matched map from fundingVO.investors,
                                    // not the parsed JSON entry. updateDrawState turns off the
                                    // underline so that the red colour alone marks the link.
                                    invSpan.setSpan(new ClickableSpan() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            startInvestorDetail(item2);
                                                        }

                                                        @Override
                                                        public void updateDrawState(TextPaint ds) {
                                                            super.updateDrawState(ds);
                                                            ds.setUnderlineText(false);
                                                        }
                                                    },
                                            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    // Stops at the first investor whose id matches, so one text
                                    // segment never gets duplicate spans.
                                    break;
                                }
                            }
                        }
                    }
                }
                // Without LinkMovementMethod, the ClickableSpan regions would not receive taps.
                // The movement method is set before the text is applied.
                tvCompanyInvestors.setMovementMethod(LinkMovementMethod.getInstance());
                tvCompanyInvestors.setText(invSpan);
            }
        }
    }

    // 更新提示框
    public final void bindNoticeBanner(VisitOverrunViewHolder viewHolder, int code){
        // Chooses the banner text from the row's "code". The four codes in the first group show a
        // sentence whose tail is highlighted in red and make the title open the
        // organisation-account application page in WebViewActivity. The other two groups set plain
        // text only. Any other code leaves the title as it was.
        switch (code){
            case - 105:
            case - 106:
            case - 108:
            case - 109:
                SpannableString ss = SpanUtils.highlight(context.getResources().getColor(R.color.highlight_red, null),"个人账户只显示部分数据，如果想查看更多，请申请试用机构账户>>","请申请试用机构账户>>");
                viewHolder.titleText.setText(ss);
                viewHolder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("type", "apply_the_org_account");
                        intent.putExtra("name", "申请试用机构账户");
                        ActivityUtils.startActivity(intent);
                    }
                });
                break;
            case -110:
            case -111:
                viewHolder.titleText.setText("试用版账号只显示部分数据，如想查看更多搜索结果请联系工作人员，购买正式版");
                break;
            case -112:
            case -113:
                viewHolder.titleText.setText("您好，系统记录到您近期的访问异常，为了您的账号安全系统将对您的账户进行排查，请您稍后登录。");
                break;
        }
    }

    /**
     * 查看公司产品详情
     */
    public final void startCompanyDetail(Map company){
        // Opens the company detail screen with the map's code and name. The map must hold non-null
        // "code" and "name". The id extra is always 0 here, unlike the company-row click, which
        // passes the row's own id.
        Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
        intent.putExtra("code", company.get("code").toString());
        intent.putExtra("name", company.get("name").toString());
        intent.putExtra("id", 0);
        ActivityUtils.startActivity(intent);
    }

    /**
     * 查看投资机构
     */
    public final void startInvestorDetail(Map company){
        // The investor map must hold a Number "id" plus non-null "name" and "code"; the id is
        // passed as an int extra.
        Intent intent = new Intent(context, InvestorNativeDetailActivity.class);
        intent.putExtra("investorId", ((Number) company.get("id")).intValue());
        intent.putExtra("name", company.get("name").toString());
        intent.putExtra("code", company.get("code").toString());
        ActivityUtils.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // A null list yields 0, so RecyclerView never asks for positions in a list that has not
        // been set.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned value is the viewType that onCreateViewHolder receives. "type" must be a
        // Number here, or the cast fails.
        return ((Number) items.get(position).get("type")).intValue();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Map obj = items.get(position);
        // Re-reads the same "type" through its text form, so the branches below see the value that
        // getItemViewType returned for an Integer type.
        int type = Integer.valueOf(obj.get("type").toString());

        if(type == 100001){
            // Banner rows carry their code as a separate "code" field, parsed from its text form.
            bindNoticeBanner((VisitOverrunViewHolder) holder, Integer.valueOf(obj.get("code").toString()));
        }else if(type == 2001){
            CompanyViewHolder companyViewHolder = ((CompanyViewHolder) holder);
            // centerInside with a placeholder shows the stock logo until the image loads. The
            // request must be rebuilt on every bind because holders are recycled between rows.
            RequestOptions options = new RequestOptions().centerInside().placeholder(R.drawable.img_logo_placeholder).dontAnimate().dontTransform();
            Glide.with(context).load(obj.get("logo").toString()).apply(options).into(companyViewHolder.ivLogo);
            String name = obj.get("name").toString();
            companyViewHolder.tvName.setText(name);
            List tags = (List) obj.get("tags");
            String tag = "";
            if(!(ObjectUtils.isEmpty(tags))){
                for (int i =0;i<tags.size();i++){
                    Map tagsObj = (Map) tags.get(i);
                    // Picks the name of the first tag whose "type" equals the Integer 11012.
                    // ObjectUtils.equals compares the boxed objects, so a Long or Double 11012
                    // does not match. When nothing matches, the first tag's name is used instead.
                    // For example, tags [{type:5,name:"X"},{type:11012,name:"Y"}] give "Y", while
                    // [{type:5,name:"X"}] gives "X".
                    if(ObjectUtils.equals(tagsObj.get("type"),11012)){
                        tag = tagsObj.get("name").toString();
                        break;
                    }
                }
                if(StringUtils.isEmpty(tag) && tags.size() > 0){
                    tag =((Map)tags.get(0)).get("name").toString();
                }
            }
            // Visibility is set in both directions because a recycled holder may still show the
            // tag from an earlier row.
            if(StringUtils.isEmpty(tag)){
                companyViewHolder.tvTag.setVisibility(View.GONE);
            }else {
                companyViewHolder.tvTag.setVisibility(View.VISIBLE);
                companyViewHolder.tvTag.setText(tag);
            }
            // The attention button is hidden for every company row in this adapter.
            companyViewHolder.btnAttention.setVisibility(View.GONE);
            companyViewHolder.tvBrief.setText(obj.get("brief").toString());

            // The listener captures this row's map, so the click uses the map that was bound, with
            // its numeric "id", code and name.
            companyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
                    intent.putExtra("code", obj.get("code").toString());
                    intent.putExtra("name", obj.get("name").toString());
                    intent.putExtra("id", ((Number) obj.get("id")).intValue());
                    ActivityUtils.startActivity(intent);
                }
            });

        }else if(type == 2002){
            NewsViewHolder viewHolder = ((NewsViewHolder) holder);
            Map newsVO = (Map) obj.get("newsVO");
            RequestOptions options = new RequestOptions().placeholder(R.drawable.img_logo_placeholder).dontAnimate().dontTransform();
            // The image view is shown or hidden on every bind, so a recycled holder does not keep
            // an earlier row's picture. setAdjustViewBounds lets the loaded image keep its aspect
            // ratio.
            if (!ObjectUtils.isEmpty(newsVO.get("image"))) {
                viewHolder.ivImage.setVisibility(View.VISIBLE);
                Glide.with(context).load(newsVO.get("image").toString()).apply(options).into(viewHolder.ivImage);
                viewHolder.ivImage.setAdjustViewBounds(true);
            }else{
                viewHolder.ivImage.setVisibility(View.GONE);
            }
            viewHolder.tvTitle.setText(obj.get("message").toString());
            // Rows without a publish time show "-".
            String publishTime = "-";
            if (!ObjectUtils.isEmpty(obj.get("publishTime"))) {
                // The cast requires publishTime to be boxed as a Long of epoch milliseconds; an
                // Integer or Double here throws ClassCastException.
                publishTime = TimeUtils.date2String(new Date((long) obj.get("publishTime")));
            }
            viewHolder.tvTime.setText(publishTime);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The link is checked when the row is tapped, not when it is bound. A missing
                    // link shows a toast instead of opening WebViewActivity.
                    if (ObjectUtils.isEmpty(newsVO.get("link"))) {
                        ToastUtils.showLong("暂无新闻链接！");
                    } else {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("type", "news_detail");
                        intent.putExtra("newsLink", newsVO.get("link").toString());
                        ActivityUtils.startActivity(intent);
                    }
                }
            });

        }else if(type == 2005){
            RelatedCompanyViewHolder viewHolder = ((RelatedCompanyViewHolder) holder);
            // Funding rows must carry a relateCompany map with non-null logo and name. Both the
            // logo and the name open its detail through startCompanyDetail.
            Map relateCompany = (Map) obj.get("relateCompany");
            RequestOptions options = new RequestOptions().centerInside().placeholder(R.drawable.img_logo_placeholder).dontAnimate().dontTransform();
            Glide.with(context).load(relateCompany.get("logo").toString()).apply(options).into(viewHolder.ivLogo);
            viewHolder.ivLogo.setAdjustViewBounds(true);
            String relCompanyName = relateCompany.get("name").toString();
            viewHolder.tvName.setText(relCompanyName);
            viewHolder.ivLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCompanyDetail(relateCompany);
                }
            });
            viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCompanyDetail(relateCompany);
                }
            });
            // The time view is written only when publishTime is present, so it keeps whatever text
            // it already had otherwise.
            if (!ObjectUtils.isEmpty(obj.get("publishTime"))) {
                String publishTime = TimeUtils.date2String(new Date((long) obj.get("publishTime")));
                viewHolder.tvTime.setText(publishTime);
            }
            String msg = obj.get("message").toString();
            viewHolder.tvMessage.setText(msg);
            Map fundingVO;
            if (!ObjectUtils.isEmpty(obj.get("fundingVO"))) {
                fundingVO = (Map) obj.get("fundingVO");
                String fundingDate = "";
                if (!ObjectUtils.isEmpty(fundingVO.get("funding"))) {
                    Map fundingObj = (Map) fundingVO.get("funding");
                    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // fundingDate is parsed from its text form, so it must be an integer
                    // millisecond count, whether stored as a number or a string. It is formatted
                    // as yyyy-MM-dd.
                    fundingDate = TimeUtils.millis2String(Long.valueOf(String.valueOf(fundingObj.get("fundingDate"))),fmt);
                }
                String round = fundingVO.get("round").toString();
                String investmentName = fundingVO.get("investmentParseName").toString();
                // Each empty part is replaced by its own placeholder. For example, an empty date,
                // round "A轮" and an empty amount give "融资信息：时间未知 | A轮 | 金额未知".
                viewHolder.tvFunding.setText("融资信息：" + (StringUtils.isEmpty(fundingDate) ? "时间未知" : fundingDate) + " | " + (StringUtils.isEmpty(round) ? "轮次未知" : round) + " | " + (StringUtils.isEmpty(investmentName) ? "金额未知" : investmentName));
                // Receives the whole row map, because bindInvestors reads fundingVO from it again.
                bindInvestors(obj, viewHolder.tvInvestors);
            }else {
                // Without fundingVO the funding line is cleared and the investors line is set.
                viewHolder.tvFunding.setText("");
                viewHolder.tvInvestors.setText("投资方：未披露");
            }

            // The news target is looked up at tap time through fundingVO.funding.newsId and passed
            // as newsLink. If any level is missing or the id is empty, the same toast is shown.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!ObjectUtils.isEmpty(obj.get("fundingVO"))){
                        Map fundingVO = (Map) obj.get("fundingVO");
                        if(!ObjectUtils.isEmpty(fundingVO.get("funding"))){
                            Map fundingObj = (Map) fundingVO.get("funding");
                            // The cast requires newsId to be a String or absent.
                            String newsId = (String) fundingObj.get("newsId");
                            if(!StringUtils.isEmpty(newsId)){
                                Intent intent = new Intent(context, WebViewActivity.class);
                                intent.putExtra("type", "news_detail");
                                intent.putExtra("newsLink", newsId);
                                ActivityUtils.startActivity(intent);
                            }else {
                                ToastUtils.showLong("暂无相关新闻！");
                            }
                        } else {
                            ToastUtils.showLong("暂无相关新闻！");
                        }
                    }else {
                        ToastUtils.showLong("暂无相关新闻！");
                    }
                }
            });

        }else if(type == 2006){
            FaViewHolder viewHolder = ((FaViewHolder) holder);
            // Header fields and the row click are set only when relateCompany exists. Without it,
            // the holder keeps what an earlier bind put there.
            if (!ObjectUtils.isEmpty(obj.get("relateCompany"))) {
                Map relateCompany = (Map) obj.get("relateCompany");
                RequestOptions options = new RequestOptions().centerInside().placeholder(R.drawable.img_logo_placeholder).dontAnimate().dontTransform();
                Glide.with(context).load(relateCompany.get("logo").toString()).apply(options).into(viewHolder.ivLogo);
                viewHolder.ivLogo.setAdjustViewBounds(true);
                viewHolder.tvName.setText(relateCompany.get("name").toString());
                if (!ObjectUtils.isEmpty(obj.get("publishTime"))) {
                    String publishTime = TimeUtils.date2String(new Date((long) obj.get("publishTime")));
                    viewHolder.tvTime.setText(publishTime);
                }
                String msg = obj.get("message").toString();
                viewHolder.tvMessage.setText(msg);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCompanyDetail(relateCompany);
                    }
                });
            }

            // The FA panel is shown only when companyFaVO exists and is hidden otherwise, so
            // recycled holders do not keep an earlier panel.
            if(!ObjectUtils.isEmpty(obj.get("companyFaVO"))){
                Map companyFaVO = (Map) obj.get("companyFaVO");
                viewHolder.clFa.setVisibility(View.VISIBLE);
                String fa = "FA:" + companyFaVO.get("fa").toString();
                viewHolder.tvFa.setText(fa);
                String round = companyFaVO.get("round").toString();
                String financingNeeds = "";
                // An empty round shows "融资需求：未知"; any other value is appended after the colon.
                if (round.isEmpty() || round == null) {
                    financingNeeds = "融资需求：未知";
                } else {
                    financingNeeds = "融资需求：" + round;
                }
                viewHolder.tvNeeds.setText(financingNeeds);
            }else {
                viewHolder.clFa.setVisibility(View.GONE);
            }

        }else if(type == 2003){
            ChartViewHolder viewHolder = ((ChartViewHolder) holder);
            Map relateCompany;
            // When relateCompany exists, the logo, name and whole row all open that company's
            // detail with id 0.
            if (!ObjectUtils.isEmpty(obj.get("relateCompany"))){
                relateCompany = (Map) obj.get("relateCompany");
                viewHolder.ivLogo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCompanyDetail(relateCompany);
                    }
                });
                viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCompanyDetail(relateCompany);
                    }
                });
                RequestOptions options = new RequestOptions().centerInside().placeholder(R.drawable.img_logo_placeholder).dontAnimate().dontTransform();
                Glide.with(context).load(relateCompany.get("logo").toString()).apply(options).into(viewHolder.ivLogo);
                viewHolder.ivLogo.setAdjustViewBounds(true);
                viewHolder.tvName.setText(relateCompany.get("name").toString());
                if (!ObjectUtils.isEmpty(obj.get("publishTime"))) {
                    String publishTime = TimeUtils.date2String(new Date((long) obj.get("publishTime")));
                    viewHolder.tvTime.setText(publishTime);
                }
                String msg = obj.get("message").toString();
                viewHolder.tvMessage.setText(msg);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCompanyDetail(relateCompany);
                    }
                });
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCompanyDetail(relateCompany);
                    }
                });
            }

            // The message is set again outside the relateCompany block, so chart rows without a
            // company still show their message.
            String msg = obj.get("message").toString();
            viewHolder.tvMessage.setText(msg);
            // The artifact name is filled only when both artifactVO and its artifact map are
            // present.
            if (!ObjectUtils.isEmpty(obj.get("artifactVO"))) {
                Map artifactVO = (Map) obj.get("artifactVO");
                if (!ObjectUtils.isEmpty(artifactVO.get("artifact"))) {
                    Map artifact = (Map) artifactVO.get("artifact");
                    viewHolder.tvArtifact.setText(artifact.get("name").toString());
                    viewHolder.tvArtifact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The link is read at tap time and handed to the system with
                            // ACTION_VIEW. An empty link does nothing.
                            String link = artifact.get("link").toString();
                            if (!ObjectUtils.isEmpty(link)) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                                ActivityUtils.startActivity(intent);
                            }
                        }
                    });
                }
            }

            // seriesDataList collects the plotted values and xName the formatted x labels. Both
            // are filled only when trendVOs is non-empty.
            List data = null;
            ArrayList seriesDataList = new ArrayList();
            ArrayList xName = new ArrayList<String>();
            if (!ObjectUtils.isEmpty(obj.get("trendVOs"))) {
                List trendVOs = (List) obj.get("trendVOs");
                // An empty trendVOs list ends the bind before any chart work, so the chart view
                // keeps its earlier configuration.
                if(trendVOs.size()<=0){
                    return;
                }
                Number displayType = (Number) obj.get("displayType");
                // For displayType 302, only the first series inside the first trend entry is
                // plotted. Each value text is parsed to an Integer, and empty texts become null
                // gaps. The label shows the series name, "当前排名：" and the last value, or is cleared
                // when that last value is null.
                if (displayType.intValue() == 302) {
                    Map dataObj = (Map) trendVOs.get(0);
                    Map dataStr = (Map) ((List) dataObj.get("data")).get(0);
                    String title = dataStr.get("name").toString();
                    data = (List) dataStr.get("data");
                    for (int i=0;i<data.size();i++){
                        String str = data.get(i).toString();
                        if(StringUtils.isEmpty(str)){
                            seriesDataList.add(null);
                        }else {
                            seriesDataList.add(new Integer(Integer.valueOf(str)));
                        }
                    }
                    if(ObjectUtils.isEmpty(seriesDataList.get(seriesDataList.size() - 1))){
                        viewHolder.tvTrend.setText("");
                    }else {
                        viewHolder.tvTrend.setText(title + "当前排名：" + seriesDataList.get(seriesDataList.size() - 1));
                    }
                } else {
                    Map dataObj = (Map) trendVOs.get(0);
                    data = sumColumns((List) dataObj.get("data"));
                    String title = dataObj.get("title").toString();
                    for(int i=0;i<data.size();i++){
                        seriesDataList.add(data.get(i));
                    }
                    if(!ObjectUtils.isEmpty(seriesDataList.get(seriesDataList.size() - 1))) {
                        int num = ((Number) seriesDataList.get(seriesDataList.size() - 1)).intValue();
                        if (num > 1000) {
                            viewHolder.tvTrend.setText(title + num / 1000 + "k");
                        } else {
                            viewHolder.tvTrend.setText(title + num);
                        }
                    }
                }
                // The x labels come from the first trend entry's "xaxis" timestamps. Each is
                // parsed from its text form and formatted with the "M月d" pattern.
                List xsis = (List) ((Map) trendVOs.get(0)).get("xaxis");
                SimpleDateFormat fmt = new SimpleDateFormat("M月d", Locale.getDefault());
                for(int i=0;i<xsis.size();i++){
                    long timestamp = Long.valueOf(String.valueOf(xsis.get(i))).longValue();
                    String str = TimeUtils.millis2String(timestamp,fmt);
                    xName.add(str);
                }

                // The parts built from here on are each attached to options before setOptions runs
                // at the end. The chart therefore receives the full configuration in a single
                // call.
                final z0 options = new z0(); //选项
                e2 ti = new e2(); //标题
                ti.e("过去30天趋势");
                x1 titleStyle = new x1();
                titleStyle.b("#9b9b9b");
                titleStyle.c("11");
                titleStyle.e("center");
                ti.d(titleStyle);
                options.k(ti);

                y1 tooltip = new y1(); //提示文字
                tooltip.c("");
                tooltip.b(true);
                options.j(tooltip);

                c.e.a.a.a.b0 dataLabels = new c.e.a.a.a.b0(); //标记
                dataLabels.b(false);
                options.f(dataLabels);

                s credits = new s(); //标签信息
                credits.b(false);
                options.e(credits);

                x0 seriesOptions = new x0();
                m_2 lineStyle = new m_2();
                lineStyle.b(c_2.e(0,0,0,0.001));
                seriesOptions.c(lineStyle);
                options.h(seriesOptions);

                final n2 xAxis = new n2(); //X轴
                xAxis.b(xName);
                // Double-brace initialisation creates an anonymous ArrayList subclass holding the
                // single axis. This is also how the y axis and the series list are wrapped below.
                options.m(new ArrayList<n2>() {{
                    add(xAxis);
                }});

                final p2 yAxis = new p2(); //Y轴
                yAxis.i(new e2());
                options.n(new ArrayList<p2>() {{
                    add(yAxis);
                }});

                // The series receives seriesDataList, which holds the values built above,
                // including the null entries used for gaps.
                r0 ser1 = new r0(); //拐点数据设置
                ser1.g(true);
                ser1.k(1);
                ser1.n(false);
                ser1.f(c_2.b("058e93"));
                ser1.i(seriesDataList);
                // The same displayType test chooses the y-axis text and the series name. For 302
                // the name comes from the inner series' "name", and otherwise from the trend
                // entry's "title", matching the label set earlier.
                if (displayType.intValue() == 302) {
                    yAxis.c().e("排名");
                    yAxis.h(true);
                    ser1.m(((Map) ((List) ((Map) trendVOs.get(0)).get("data")).get(0)).get("name").toString());
                } else {
                    yAxis.h(false);
                    yAxis.c().e("下载量");
                    ser1.m(((Map) trendVOs.get(0)).get("title").toString());
                }

                t0 marker = new t0();
                marker.c(c_2.b("058e93"));
                marker.d(2);
                ser1.l(marker);

                options.i(new ArrayList<r1>() {{
                    add(ser1);
                }});

                q0 legend = new q0();
                legend.d(false);
                options.g(legend);

                // setOptions is called only after every part is attached, and the view's h() call
                // follows it.
                viewHolder.chartView.setOptions(options);
                viewHolder.chartView.h();
            }


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each viewType maps to one layout and one holder class. These pairs must match the casts
        // in onBindViewHolder. Layouts are inflated with attachToRoot false, because RecyclerView
        // adds the item views itself.
        RecyclerView.ViewHolder holder = null;
        if(viewType == 100001){
            View view = inflater.inflate(R.layout.visit_overrun_view_layout, parent, false);
            holder = new VisitOverrunViewHolder(view);
        }else if(viewType == 2001){
            View view = inflater.inflate(R.layout.topic_message_company_item, parent, false);
            holder = new CompanyViewHolder(view);
        }else if(viewType == 2002){
            View view = inflater.inflate(R.layout.topic_message_news_item, parent, false);
            holder = new NewsViewHolder(view);
        }else if(viewType == 2005){
            View view = inflater.inflate(R.layout.topic_message_funding_item, parent, false);
            holder = new RelatedCompanyViewHolder(view);
        }else if(viewType == 2006){
            View view = inflater.inflate(R.layout.topic_message_fa_item, parent, false);
            holder = new FaViewHolder(view);
        }else if(viewType == 2003){
            View view = inflater.inflate(R.layout.topic_message_chart_item, parent, false);
            holder = new ChartViewHolder(view);
        }
        return holder;
    }

    /**
     * Looks up the company row views once per holder, so each bind only sets their contents. Used
     * for type 2001.
     */
    public class CompanyViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView ivLogo;
        public TextView tvName;
        public TextView tvTag;
        public TextView tvBrief;
        /**
         * Looked up but always set to GONE by onBindViewHolder.
         */
        public TrackedButton btnAttention;

        public CompanyViewHolder(View view) {
            super(view);
            this.ivLogo = (RoundImageView) view.findViewById(R.id.msg_icon);
            this.tvName = (TextView) view.findViewById(R.id.msg_name);
            this.tvTag = (TextView) view.findViewById(R.id.company_tag);
            this.tvBrief = (TextView) view.findViewById(R.id.company_brief);
            this.btnAttention = (TrackedButton) view.findViewById(R.id.attention);
        }
    }


    /**
     * Holder for type 2002 news rows. The image is hidden or shown per bind depending on whether
     * newsVO has an image.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView ivImage;
        public TextView tvTitle;
        public TextView tvTime;

        public NewsViewHolder(View view) {
            super(view);
            this.ivImage = (RoundImageView) view.findViewById(R.id.company_news_img);
            this.tvTitle = (TextView) view.findViewById(R.id.company_news_title);
            // Bound to the news_source view, but onBindViewHolder writes the formatted publish
            // time or "-" into it.
            this.tvTime = (TextView) view.findViewById(R.id.news_source);
        }
    }

    /**
     * Holder for type 2005 funding rows. tvFunding and tvInvestors receive the funding summary and
     * the clickable investors line.
     */
    public class RelatedCompanyViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView ivLogo;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvMessage;
        public TextView tvFunding;
        public TextView tvInvestors;

        public RelatedCompanyViewHolder(View view) {
            super(view);
            this.ivLogo = (RoundImageView) view.findViewById(R.id.msg_icon);
            this.tvName = (TextView) view.findViewById(R.id.msg_name);
            this.tvTime = (TextView) view.findViewById(R.id.msg_complete);
            this.tvMessage = (TextView) view.findViewById(R.id.msg_brief);
            this.tvFunding = (TextView) view.findViewById(R.id.msg_financing_time);
            this.tvInvestors = (TextView) view.findViewById(R.id.msg_investors);
        }
    }

    /**
     * Holder for type 2006 rows. clFa contains the FA and needs texts and is shown or hidden as a
     * whole.
     */
    public class FaViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView ivLogo;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvMessage;
        public ConstraintLayout clFa;
        public TextView tvFa;
        public TextView tvNeeds;


        public FaViewHolder(View view) {
            super(view);
            this.ivLogo = (RoundImageView) view.findViewById(R.id.msg_icon);
            this.tvName = (TextView) view.findViewById(R.id.msg_name);
            this.tvTime = (TextView) view.findViewById(R.id.msg_complete);
            this.tvMessage = (TextView) view.findViewById(R.id.msg_brief);
            this.clFa = (ConstraintLayout) view.findViewById(R.id.cl_company);
            this.tvFa = (TextView) view.findViewById(R.id.tv_string);
            this.tvNeeds = (TextView) view.findViewById(R.id.tv_needs);
            view.findViewById(R.id.ll_expand);
        }
    }

    /**
     * Holder for type 2003 chart rows. tvArtifact shows the artifact name, tvTrend shows the label
     * derived from the last data point, and chartView receives the built options.
     */
    public class ChartViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView ivLogo;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvMessage;
        public TextView tvArtifact;
        public TextView tvTrend;
        public HIChartView chartView;

        public ChartViewHolder(View view) {
            super(view);
            this.ivLogo = (RoundImageView) view.findViewById(R.id.msg_icon);
            this.tvName = (TextView) view.findViewById(R.id.msg_name);
            this.tvTime = (TextView) view.findViewById(R.id.msg_complete);
            this.tvMessage = (TextView) view.findViewById(R.id.msg_brief);
            // Found by the msg_rank id, though the bind code fills it with the artifact name and
            // link.
            this.tvArtifact = (TextView) view.findViewById(R.id.msg_rank);
            // Found by the msg_download id. It holds the rank or summed-total label computed from
            // the last data point.
            this.tvTrend = (TextView) view.findViewById(R.id.msg_download);
            this.chartView = (HIChartView) view.findViewById(R.id.hcRank);
        }
    }
}
