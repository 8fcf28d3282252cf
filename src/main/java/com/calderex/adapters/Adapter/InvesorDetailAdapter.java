/*
 * Turns a list of investor-detail section maps into a flat list of row maps and shows them in a
 * RecyclerView. setItems creates or empties the row list and calls buildItems. buildItems reads
 * each section's "type", appends header and content rows tagged with an integer "item_type", and
 * records the base-info map and the investor id as shared state. getItemViewType returns that tag,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills the
 * holder from the row map. Section headers, the visit notice and company clicks are handed to
 * helper methods. The type 2 description row and several click handlers read baseInfo and
 * investorId when they run, not copies taken at build time.
 */
package com.calderex.adapters.Adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.SizeUtils;
import c.e.a.a.a.b_2;
import c.e.a.a.a.e2;
import c.e.a.a.a.f1;
import c.e.a.a.a.f2;
import c.e.a.a.a.m1;
import c.e.a.a.a.m2;
import c.e.a.a.a.n2;
import c.e.a.a.a.p2;
import c.e.a.a.a.q0;
import c.e.a.a.a.x0;
import c.e.a.a.a.x1;
import c.e.a.a.a.y1;
import c.e.a.a.a.z0;
import c.e.a.a.c_2;
import common.ui.adapter.holder.ActionViewHolder;
import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.utils.SpanUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.highsoft.highcharts.Core.HIChartView;
import com.calderex.R;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.home.activity.InvestorEventActivity;
import com.calderex.module.home.activity.InvestorListMoreActivity;
import com.calderex.utils.RDConstants;
import com.calderex.widget.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Each row is a raw Map whose "item_type" value picks the holder: 0 section header, 1 investor
 * header, 2 description, 3 word cloud, 4 stage chart, 5 investment event, 6 news, 7 fund, 8
 * contact, 9 to 12 image-and-copy action rows, 100001 visit notice.
 */
public class InvesorDetailAdapter extends RecyclerView.Adapter {
    public Context context; //上下文

    public LayoutInflater inflater; //布局加载器
    /**
     * Maps an adapter position to the holder most recently bound there. Every bind overwrites the
     * entry for its position. Because RecyclerView reuses holders, a stored holder may since have
     * been rebound to a different position.
     */
    public Map<Integer, RecyclerView.ViewHolder> viewHolders =  new HashMap<>();

    /**
     * Stays null until the first setItems call. buildItems appends to it without checking, so
     * setItems has to run before any direct buildItems call.
     */
    public List<Map> items = null;//数据列表
    /**
     * Points at the incoming base-info section map itself. The description row has no text of its
     * own and reads "desc" from here when it is bound.
     */
    public Map baseInfo=null;

    /**
     * Taken from the base-info "id" by calling toString and then parseInt, so the value must print
     * as a plain integer such as "42"; a form like "42.0" makes parseInt throw. Stays 0 if no
     * base-info section has been seen.
     */
    public int investorId;

    /**
     * The context is kept for inflating rows, Glide loads, resource lookups, the clipboard service
     * and starting activities.
     */
    public InvesorDetailAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    /**
     * Holder for the type 1 investor header row: logo, name, location and a founding-date line.
     */
    public class InvestorViewHolder extends RecyclerView.ViewHolder{
        public RoundImageView logoImage;

        public TextView nameText; //名字
        public TextView locationText; //地区
        public TextView dateText; //成立时间

        public InvestorViewHolder(View itemView) {
            super(itemView);

            logoImage = itemView.findViewById(R.id.new_card_view_image);

            nameText = itemView.findViewById(R.id.new_card_view_name);
            locationText = itemView.findViewById(R.id.tv_location);
            dateText = itemView.findViewById(R.id.new_card_view_from_brief);
        }
    }

    /**
     * Holder for type 5 investment-event rows. fundingText is bound to the view id that other
     * layouts use for a date or source line.
     */
    public class CompanyViewHolder extends RecyclerView.ViewHolder{
        public RoundImageView logoImage;

        public TextView nameText; //名字
        public TextView briefText; //简介
        public TextView fundingText; //融资信息
        public TextView tagText; //标签

        public CompanyViewHolder(View itemView) {
            super(itemView);

            logoImage = itemView.findViewById(R.id.new_card_view_image);
            nameText = itemView.findViewById(R.id.new_card_view_name);
            fundingText = itemView.findViewById(R.id.new_card_view_from_brief);
            briefText = itemView.findViewById(R.id.new_card_view_brief);
            tagText = itemView.findViewById(R.id.new_card_view_from_tag_name);
        }
    }

    /**
     * Holder for type 0 section headers. bindSectionHeader decides per section whether moreText
     * and lineView are shown.
     */
    public class SectionViewHolder extends RecyclerView.ViewHolder{
        public TextView nameText;
        public TextView moreText;
        public View lineView;

        public SectionViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.item_company_section_name);
            moreText = itemView.findViewById(R.id.item_company_section_more);
            lineView = itemView.findViewById(R.id.item_company_section_line);
        }
    }


    /**
     * Holder for type 6 news rows; dateText shows the date, with the source appended when there is
     * one.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder{
        public TextView dateText; //时间与来源
        public TextView titleText; //标题内容


        public NewsViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.new_card_view_from_brief);
            titleText = itemView.findViewById(R.id.investor_detail_item_news_title);
        }
    }

    /**
     * Holder for the type 2 description row, whose text comes from baseInfo rather than from the
     * row map.
     */
    public class DescViewHolder extends RecyclerView.ViewHolder{
        public TextView descText; //机构简介

        public DescViewHolder(View itemView) {
            super(itemView);
            descText = itemView.findViewById(R.id.new_card_view_brief);
        }
    }

    /**
     * One holder serves both the type 3 word cloud and the type 4 stage chart. onBindViewHolder
     * chooses what to draw from the row type.
     */
    public class ChartViewHolder extends RecyclerView.ViewHolder{
        public HIChartView chartView;

        public ChartViewHolder(View itemView) {
            super(itemView);
            chartView = itemView.findViewById(R.id.investor_detail_item_chart);
        }
    }

    /**
     * Holder for type 7 fund rows. Several of the view ids here do not match the value placed in
     * them, and this constructor is the only place that ties each field to its view.
     */
    public class FundViewHolder extends RecyclerView.ViewHolder{
        public TextView fundNameText; //名称
        public TextView establishDateText; //成立时间
        public TextView recordDateText; //备案时间
        public TextView capitalText; //注册资本
        public TextView projectCountText; //投资项目数
        public TextView managerText; //基金管理人
        public TextView lastInvestDateText; //最近投资时间

        public FundViewHolder(View itemView) {
            super(itemView);
            fundNameText = itemView.findViewById(R.id.new_card_view_name);
            // The layout is looked up here, but no field keeps it.
            LinearLayout ll = itemView.findViewById(R.id.ll_location);

            establishDateText = itemView.findViewById(R.id.new_card_view_from_fund_status);
            recordDateText = itemView.findViewById(R.id.tv_none_0);
            capitalText = itemView.findViewById(R.id.tv_none_1);
            projectCountText = itemView.findViewById(R.id.new_card_view_from_hot_city);
            managerText = itemView.findViewById(R.id.tv_none_3);
            lastInvestDateText = itemView.findViewById(R.id.tv_none_4);
        }
    }

    /**
     * Holder for type 8 contact rows. Address, phone and email each receive a label prefix
     * together with the value.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder{
        public TextView locationText; //所在地
        public TextView phoneText; //电话
        public TextView emailText; //邮箱
        public TextView addressText; //地址

        public ContactViewHolder(View itemView) {
            super(itemView);
            locationText = itemView.findViewById(R.id.tv_location);
            phoneText = itemView.findViewById(R.id.investor_detail_item_contact_phone);
            emailText = itemView.findViewById(R.id.investor_detail_item_contact_email);
            addressText= itemView.findViewById(R.id.investor_detail_item_contact_address);
        }
    }

    //构建列表数据
    public final void buildItems(List list){
        // Each element must be a Map with a non-null "type". Section types that no case names add
        // no rows. Rows are appended, so buildItems alone never clears items.
        for (int i=0;i<list.size();i++){
            Map item = (Map) list.get(i);
            String type = item.get("type").toString();

            switch(type){
                case "investor_detail_type_base_info": {
                    // The base-info section becomes the type 1 row. It is also kept as baseInfo
                    // and is the source of investorId.
                    item.put("item_type",1);
                    baseInfo = item;
                    investorId = Integer.parseInt(item.get("id").toString());
                    items.add(item);
                    break;
                }
                case "investor_detail_visit_overrun": {
                    // The visit-notice row keeps its own map, so its "code" entry is still there
                    // when bindVisitOverrun is called.
                    item.put("item_type",100001);
                    items.add(item);
                    break;
                }
                // The brief header and description rows are added for every section of this type.
                // The trend and stage rows are added only when the parsed tags map is non-empty,
                // so an empty tags map also hides the stage chart even when chartVO is present.
                case "investor_detail_type_trent": {
                    //机构简介
                    Map briefTitleMap=new HashMap();
                    briefTitleMap.put("item_type",0);
                    briefTitleMap.put("type","investor_detail_type_brief");
                    briefTitleMap.put("name","机构简介");
                    items.add(briefTitleMap);

                    Map briefMap=new HashMap();
                    // Carries only its type tag; the text is read from baseInfo when the row is
                    // bound.
                    briefMap.put("item_type",2);
                    items.add(briefMap);

                    //投资动向
                    Map  map_ = (Map) item.get("person_InvestorFavoriteVO");

                    // "tags" holds serialized text that RDConstants.config.fromJson parses into a
                    // name-to-weight map. Each weight's toString must parse as a double, or
                    // Double.parseDouble throws.
                    String tags = map_.get("tags").toString();
                    Map arr = (Map) RDConstants.config.fromJson(tags,RDConstants.mapType);
                    if(!com.blankj.utilcode.util.ObjectUtils.isEmpty(arr)){
                        List<WeightedItem> wItems = new ArrayList<>();
                        // Collects each tag and its numeric weight, so that the pairs can be
                        // sorted before they become word-cloud data.
                        for (Map.Entry entry : (Set<Map.Entry>) arr.entrySet()) {
                            String key = (String) entry.getKey();
                            Object value = entry.getValue();
                            wItems.add(new WeightedItem(key,Double.parseDouble(value.toString())));
                        }
                        //按权重降序排列
                        Collections.sort(wItems, new Comparator<WeightedItem>() {
                            // Returns -1 when o1 is heavier, so the list comes out heaviest first.
                            // For example, weights A=3 and B=5 sort to [B 5.0, A 3.0]. Ties return
                            // 0, and Collections.sort is stable, so tied tags keep the map's
                            // iteration order.
                            public int compare(WeightedItem o1, WeightedItem o2) {
                                double dif = o1.weight - o2.weight;
                                if (dif==0){
                                    return 0;
                                }else if (dif>0){
                                    return -1;
                                }else{
                                    return 1;
                                }
                            }
                        });
                        // Rebuilds the sorted pairs as maps with "name" and "weight" keys. The
                        // type 3 row passes this list, unchanged, as the word-cloud data.
                        List<Map> resultItems = new ArrayList<>();
                        for (int j = 0; j < wItems.size(); j++) {
                            WeightedItem wItem = wItems.get(j);
                            Map resultItem = new HashMap();
                            resultItem.put("name",wItem.name);
                            resultItem.put("weight",wItem.weight);
                            resultItems.add(resultItem);
                        }


                        // The header's type is "investor_detail_type_trent", which
                        // bindSectionHeader treats as a plain title with the divider shown and no
                        // "more" link.
                        if (resultItems.size()>0){
                            Map titleMap=new HashMap();
                            titleMap.put("item_type",0);
                            titleMap.put("type", "investor_detail_type_trent");
                            titleMap.put("name","投资动向");
                            items.add(titleMap);

                            Map trendMap=new HashMap();
                            trendMap.put("arr",resultItems);
                            trendMap.put("item_type", 3);
                            items.add(trendMap);
                        }

                        // The stage chart is added only when chartVO is present. Its map must hold
                        // "xaxis" and "yaxis" lists, which the type 4 bind reads.
                        if (!com.blankj.utilcode.util.ObjectUtils.isEmpty(map_.get("chartVO"))){
                            Map titleMap1=new HashMap();
                            titleMap1.put("item_type",0);
                            titleMap1.put("type", "investor_detail_type_stage");
                            titleMap1.put("name","投资阶段");
                            items.add(titleMap1);

                            Map stageMap=new HashMap();
                            stageMap.put("chartVO",(Map) map_.get("chartVO"));
                            stageMap.put("item_type", 4);
                            items.add(stageMap);
                        }
                    }
                    break;
                }
                case "investor_detail_type_contact": {
                    // "list" must be present, because size() is called on it directly.
                    List contactList = (List) item.get("list");
                    if (contactList.size()>0){
                        Map conTactMap=new HashMap();
                        conTactMap.put("item_type",0);
                        conTactMap.put("type", "investor_detail_type_contact");
                        conTactMap.put("name","联系方式");
                        int contractIndex=0;
                        // At most three contacts are shown inline, and "more" records whether any
                        // were cut. For example, 5 contacts give more=true and rows 0 to 2; 2
                        // contacts give more=false and both rows.
                        if (contactList.size()>3){
                            conTactMap.put("more",true);
                            contractIndex=3;
                        }else {
                            conTactMap.put("more",false);
                            contractIndex=contactList.size();
                        }
                        items.add(conTactMap);

                        for (int j=0;j<contractIndex;j++){
                            Map itemMap=(Map)contactList.get(j);
                            // The incoming contact map is tagged and added itself, so the caller's
                            // map gains an "item_type" entry.
                            itemMap.put("item_type",8);
                            items.add(itemMap);
                        }
                    }
                    break;
                }
                case "investor_detail_type_fund": {
                    // The fund section nests its rows under person_InvestFundResultVO.dataList.
                    // Both must be present, because neither is checked before use.
                    Map  fundMap = (Map) item.get("person_InvestFundResultVO");
                    List fundArrs = (List) fundMap.get("dataList");
                    if (fundArrs.size()>0){
                        Map conTactMap=new HashMap();
                        conTactMap.put("item_type",0);
                        conTactMap.put("type","investor_detail_type_fund");
                        conTactMap.put("name","管理基金");
                        int fundIndex=0;
                        // Only one fund is shown inline. For example, 2 funds give more=true with
                        // just the first row, and 1 fund gives more=false.
                        if (fundArrs.size()>1){
                            conTactMap.put("more",true);
                            fundIndex=1;
                        }else {
                            conTactMap.put("more",false);
                            fundIndex=fundArrs.size();
                        }
                        items.add(conTactMap);

                        for (int j=0;j<fundIndex;j++){
                            Map itemMap=(Map)fundArrs.get(j);
                            itemMap.put("item_type",7);
                            items.add(itemMap);
                        }
                    }

                    //合作机构的逻辑
                    Map titleMap2=new HashMap();
                    // This header and the type 12 image row are added for every fund section, even
                    // when dataList is empty.
                    titleMap2.put("item_type",0);
                    titleMap2.put("type","INVESTOR_DETAIL_TYPE_GUIDE4");
                    titleMap2.put("name","合作机构");
                    titleMap2.put("more",false);
                    items.add(titleMap2);

                    Map fundActionMap=new HashMap();
                    fundActionMap.put("item_type",12);
                    // The drawable resource id is stored as an Integer. The action-row bind turns
                    // it back into an int through toString and parseInt.
                    fundActionMap.put("image",R.mipmap.investor_detail_cope_pic_act);
                    items.add(fundActionMap);
                    break;
                }
                case "investor_detail_type_event": {
                    List eventList = (List) item.get("list");
                    // Same rule as contacts: at most three events inline, with "more" true only
                    // when the list is longer than three.
                    if (eventList.size()>0){
                        Map conTactMap=new HashMap();
                        conTactMap.put("item_type",0);
                        conTactMap.put("type","investor_detail_type_event");
                        conTactMap.put("name","投资事件");
                        int eventIndex=0;
                        if (eventList.size()>3){
                            conTactMap.put("more",true);
                            eventIndex=3;
                        }else {
                            conTactMap.put("more",false);
                            eventIndex=eventList.size();
                        }
                        items.add(conTactMap);

                        for (int j=0;j<eventIndex;j++){
                            Map itemMap=(Map)eventList.get(j);
                            itemMap.put("item_type",5);
                            items.add(itemMap);
                        }
                    }

                    //添加退出事件的逻辑
                    Map titleMap=new HashMap();
                    // After the events, two fixed image sections always follow, in this order:
                    // exit events (type 9) and then record and style (type 10). Neither depends on
                    // eventList.
                    titleMap.put("item_type",0);
                    titleMap.put("type","INVESTOR_DETAIL_TYPE_GUIDE1");
                    titleMap.put("more",false);
                    titleMap.put("name","退出事件");
                    items.add(titleMap);

                    Map stageMap=new HashMap();
                    stageMap.put("item_type",9);
                    stageMap.put("image", R.mipmap.investor_detail_exit_pic_act);
                    items.add(stageMap);

                    //战绩风格的逻辑
                    Map titleMap2=new HashMap();
                    titleMap2.put("item_type",0);
                    titleMap2.put("type","INVESTOR_DETAIL_TYPE_GUIDE2");
                    titleMap2.put("more",false);
                    titleMap2.put("name","战绩风格");
                    items.add(titleMap2);

                    Map stageMap1=new HashMap();
                    stageMap1.put("item_type",10);
                    stageMap1.put("image",R.mipmap.investor_detail_win_pic_act);
                    items.add(stageMap1);
                    break;
                }
                case "investor_detail_type_news": {
                    List newsList = (List) item.get("list");
                    // Same rule as contacts: at most three news rows inline, with "more" true only
                    // when the list is longer than three.
                    if (newsList.size()>0){
                        Map conTactMap=new HashMap();
                        conTactMap.put("item_type",0);
                        conTactMap.put("type","investor_detail_type_news");
                        conTactMap.put("name","相关新闻");
                        int newsIndex=0;
                        if (newsList.size()>3){
                            conTactMap.put("more",true);
                            newsIndex=3;
                        }else {
                            conTactMap.put("more",false);
                            newsIndex=newsList.size();
                        }
                        items.add(conTactMap);

                        for (int j=0;j<newsIndex;j++){
                            Map itemMap=(Map)newsList.get(j);
                            itemMap.put("item_type",6);
                            items.add(itemMap);
                        }
                    }

                    //投资团队的逻辑
                    Map titleNewsMap=new HashMap();
                    // The team image section (type 11) always follows the news rows, even when the
                    // news list is empty.
                    titleNewsMap.put("item_type",0);
                    titleNewsMap.put("type","INVESTOR_DETAIL_TYPE_GUIDE3");
                    titleNewsMap.put("name","投资团队");
                    titleNewsMap.put("more",false);
                    items.add(titleNewsMap);

                    Map stageNewsMap=new HashMap();
                    stageNewsMap.put("item_type",11);
                    stageNewsMap.put("image",R.mipmap.investor_detail_team_pic_act);
                    items.add(stageNewsMap);
                    break;
                }
                default:
                    break;
            }
        }
        // One full refresh, run only after every section has been turned into rows, so the
        // RecyclerView never sees a half-built list.
        notifyDataSetChanged();
    }


    /**
     * Returns the field itself, not a copy, so callers see later binds and can change the map.
     */
    public Map getViewHolders(){
        return viewHolders;
    }

    //设置列表
    public void setItems(List list) {
        // A second call clears the previous rows, so they never pile up across calls. baseInfo and
        // investorId are not reset, so input without a base-info section keeps the earlier values.
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        buildItems(list);
    }



    //获取列表长度
    @Override
    public int getItemCount() {
        // Before the first setItems, items is null and the list reports no rows.
        return items == null ? 0: items.size();
    }

    //获取列表项类型
    @Override
    public int getItemViewType(int position) {
        Map item = items.get(position);
        // The tag is read through toString and Integer.valueOf, so both the Integers put in by
        // buildItems and numeric strings work.
        return Integer.valueOf(item.get("item_type").toString());
    }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type not named below returns null. Every item_type that buildItems assigns
            // has a branch here.
            RecyclerView.ViewHolder viewHolder = null;
            if(viewType == 100001){
                View view = inflater.inflate(R.layout.item_investor_detail_notice,parent,false);
                viewHolder = new VisitOverrunViewHolder(view);
            }else if(viewType == 1){
                View view = inflater.inflate(R.layout.item_investor_detail_investor,parent,false);
                viewHolder = new InvestorViewHolder(view);
            }else if(viewType == 2){
                View view = inflater.inflate(R.layout.item_investor_detail_brief,parent,false);
                viewHolder = new DescViewHolder(view);
            }else if(viewType == 0){
                View view = inflater.inflate(R.layout.item_company_detail_section_name,parent,false);
                viewHolder = new SectionViewHolder(view);
            }else if(viewType==3 ||
                viewType==4){
                // Types 3 and 4 share one chart layout; the bind step decides what the chart
                // shows.
                View view = inflater.inflate(R.layout.item_investor_detail_chart,parent,false);
                viewHolder = new ChartViewHolder(view);
            } else if(viewType == 6){ //相关新闻
                View view = inflater.inflate(R.layout.item_investor_deatil_news,parent,false);
                viewHolder = new NewsViewHolder(view);
            }else if(viewType == 5){  //投资事件
                View view = inflater.inflate(R.layout.item_investor_deatil_company,parent,false);
                viewHolder = new CompanyViewHolder(view);
            }else if(viewType == 7){ //管理基金
                View view = inflater.inflate(R.layout.item_investor_deatil_fund, parent, false);
                viewHolder = new FundViewHolder(view);
            } else if(viewType==8){
                View view = inflater.inflate(R.layout.item_investor_detail__contact, parent, false);
                viewHolder = new ContactViewHolder(view);
            }else if(viewType ==9 ||
            viewType ==10 ||
            viewType==11 ||
            viewType==12){
                // Types 9 to 12 share one layout and differ only in the image resource stored in
                // the row.
                View view = inflater.inflate(R.layout.item_investor_detail_action, parent, false);
                viewHolder = new ActionViewHolder(view);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Records this holder for the position before filling it, then dispatches on the row's
            // item_type.
            Map item = items.get(position);
            viewHolders.put(position,holder);

            final int type = Integer.valueOf(item.get("item_type").toString());
            if (type == 100001){
                // The notice map's "code" must print as an integer; bindVisitOverrun picks the
                // message from it.
                int notice_code = Integer.valueOf(item.get("code").toString());
                bindVisitOverrun((VisitOverrunViewHolder) holder,notice_code);
            }else if(type == 1){
                InvestorViewHolder investorViewHolder = (InvestorViewHolder) holder;
                RequestOptions requestOptions = new RequestOptions().centerInside().placeholder(R.drawable.list_item_def_bg).dontAnimate().dontTransform();
                // Glide shows the placeholder until the logo loads. "logo" must be non-null,
                // because toString is called on it.
                Glide.with(context)
                        .load(item.get("logo").toString())
                        .apply(requestOptions)
                        .into(investorViewHolder.logoImage);
                String name = item.get("name").toString();
                investorViewHolder.nameText.setText(name);
                Object dateInt = item.get("establishDate");
                //dateInt 是时间戳，格式化为 yyyy-MM-dd
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // establishDate is epoch milliseconds, formatted as yyyy-MM-dd in the device's
                // default time zone; for example, 86400000 prints as 1970-01-02 when that zone is
                // UTC.
                String date = TimeUtils.millis2String(Long.valueOf(String.valueOf(dateInt)),sdf);
                String shortLocaction = item.get("locationName").toString();
                investorViewHolder.locationText.setText(shortLocaction);
                investorViewHolder.dateText.setText("成立时间："+date);
            }else if(type == 2){
                DescViewHolder descViewHolder = (DescViewHolder) holder;
                // Depends on baseInfo having been set by the same setItems input. Otherwise this
                // line dereferences null.
                String desc = baseInfo.get("desc").toString();
                descViewHolder.descText.setText(desc);
            }
            else if(type == 3){
                //投资动向词云
                ChartViewHolder chartViewHolder = (ChartViewHolder) holder;
                // Turns on the "wordcloud" plugin name before any options are set on the view.
                chartViewHolder.chartView.plugins = new ArrayList<String>(Arrays.asList("wordcloud"));

                z0 options = new z0();
                // The options object is handed to the view here while still empty, and handed over
                // again once every part below has been filled.
                chartViewHolder.chartView.setOptions(options);

                e2 title = new e2();
                title.e(" ");
                options.k(title);

                y1 toolTip = new y1();
                toolTip.c(" ");
                toolTip.b(true);
                options.j(toolTip);

                c.e.a.a.a.b0 dataLabels = new c.e.a.a.a.b0();
                dataLabels.b(false);
                options.f(dataLabels);

                c.e.a.a.a.s creditsOptions = new c.e.a.a.a.s();
                creditsOptions.b(false);
                options.e(creditsOptions);


                x0 seriesOptions = new x0();
                c.e.a.a.a.m_2 lineStyle = new c.e.a.a.a.m_2();
                lineStyle.b(c_2.e(0, 0, 0, 0.001));
                seriesOptions.c(lineStyle);
                options.h(seriesOptions);

                q0 legend = new q0();
                legend.d(false);
                options.g(legend);
                f2 chartBackground=new f2();
                chartBackground.c(false);
                options.l(chartBackground);

                m1 chartMargin = new m1();
                chartMargin.b(0);
                chartMargin.c(0);

                m2 wordCloudSeries=new m2();
                wordCloudSeries.s("center");
                wordCloudSeries.t(chartMargin);
                wordCloudSeries.d(false);
                wordCloudSeries.r(12);
                wordCloudSeries.q(20);
                // Ten fixed hex colours, kept in this order, go into the options as one list.
                ArrayList<c_2> colors = new ArrayList<>();
                colors.add(c_2.d("#0E5EA1"));
                colors.add(c_2.d("#2a708f"));
                colors.add(c_2.d("#8cc6ea"));
                colors.add(c_2.d("#91a96a"));
                colors.add(c_2.d("#63c2c7"));
                colors.add(c_2.d("#ddd54f"));
                colors.add(c_2.d("#ae846e"));
                colors.add(c_2.d("#d6e0ce"));
                colors.add(c_2.d("#83839e"));
                colors.add(c_2.d("#a2d9e4"));
                options.d(colors);

                //最多显示50个词
                ArrayList trentList = (ArrayList) item.get("arr");
                // At most 50 words are drawn. buildItems has already sorted them heaviest first,
                // so, for example, 80 tags keep only the 50 heaviest.
                if(trentList.size()>50){
                    ArrayList tempList = new ArrayList();
                    for (int j=0;j<50;j++){
                        tempList.add(trentList.get(j));
                    }
                    wordCloudSeries.i(tempList);
                }else{
                    wordCloudSeries.i(trentList);
                }


                // The anonymous ArrayList subclass adds the series in its initializer, giving a
                // one-element list.
                options.i(new ArrayList() {
                    {
                        add(wordCloudSeries);
                    }
                });

                chartViewHolder.chartView.setOptions(options);
                chartViewHolder.chartView.h();
            }
            else if(type == 4){
                //投资阶段柱状图
                ChartViewHolder chartViewHolder = (ChartViewHolder) holder;
                // chartVO's "xaxis" and "yaxis" are cast to ArrayList, so they must be ArrayList
                // instances and not some other List.
                Map chartMap=(Map)item.get("chartVO");

                z0 options = new z0();
                // As with the word cloud, the empty options object is set first and set again once
                // it has been filled.
                chartViewHolder.chartView.setOptions(options);


                x1 titleTextStyle=new x1();
                titleTextStyle.b("#333333");
                titleTextStyle.c("14");
                titleTextStyle.d("bold");

                e2 title = new e2();
                title.e(" ");
                title.c("left");
                title.f(-10);
                title.d(titleTextStyle);
                options.k(title);

                c.e.a.a.a.o chartType=new c.e.a.a.a.o();
                chartType.c("bar");
                options.c(chartType);

                y1 toolTip = new y1();
                toolTip.c(" ");
                toolTip.b(true);
                options.j(toolTip);

                c.e.a.a.a.b0 dataLabels = new c.e.a.a.a.b0();
                dataLabels.b(false);
                options.f(dataLabels);

                c.e.a.a.a.s creditsOptions = new c.e.a.a.a.s();
                creditsOptions.b(false);
                options.e(creditsOptions);


                x0 seriesOptions = new x0();
                c.e.a.a.a.m_2 lineStyle = new c.e.a.a.a.m_2();
                lineStyle.b(c_2.e(0, 0, 0, 0.001));
                seriesOptions.c(lineStyle);
                options.h(seriesOptions);


                q0 legend = new q0();
                legend.d(false);
                legend.f("vertical");
                legend.b("left");
                legend.g("top");
                legend.e(true);
                legend.c(c_2.b("ffffff"));
                options.g(legend);
                // One colour object, built from "1C9A84", is passed to both the background object
                // and the column series.
                c_2 bgColor=c_2.b("1C9A84");
                f2 chartBackground=new f2();
                chartBackground.c(false);
                chartBackground.b(bgColor);
                options.l(chartBackground);

                // The x list goes to the axis object and the y list to the column series. The two
                // are matched by position, so they should be the same length.
                ArrayList xArr=(ArrayList)chartMap.get("xaxis");
                ArrayList yArr=(ArrayList)chartMap.get("yaxis");
                n2 xAxis=new n2();
                xAxis.b(xArr);

                // Axis and series objects are each wrapped in a one-element list before being
                // handed to the options.
                options.m(new ArrayList() {
                    {
                        add(xAxis);
                    }
                });

                p2 yAxis=new p2();
                yAxis.g(0);

                e2 yaxisTitle=new e2();
                yaxisTitle.e("");
                yAxis.i(yaxisTitle);
                c_2 gridColor=c_2.b("f5f5f5");
                yAxis.e(gridColor);
                yAxis.f(1);
                yAxis.d(false);

                options.n(new ArrayList() {
                    {
                        add(yAxis);
                    }
                });
                b_2 seriesBorder=new b_2();
                seriesBorder.b(0);
                c.e.a.a.a.q columnSeries = new c.e.a.a.a.q();
                columnSeries.m("个数");
                columnSeries.i(yArr);
                columnSeries.q(0.2);
                columnSeries.p(0);
                columnSeries.f(bgColor);
                columnSeries.e(seriesBorder);
                f1 plotOptions = new f1();
                plotOptions.d(columnSeries);
                columnSeries.i(yArr);


                options.i(new ArrayList() {
                    {
                        add(columnSeries);
                    }
                });

                // Hands over the fully built options last, after the axis, series and styling
                // objects have all been attached.
                chartViewHolder.chartView.setOptions(options);
                chartViewHolder.chartView.h();
            }
            else if(type == 5){
                //投资事件
                CompanyViewHolder companyViewHolder = (CompanyViewHolder) holder;
                // The placeholder shows until the logo loads; the scale type below is set again
                // directly on the view.
                RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.list_item_def_bg).centerInside().dontAnimate().dontTransform();
                String logo = item.get("logo").toString();
                Glide.with(context).load(logo).apply(requestOptions).into(companyViewHolder.logoImage);

                companyViewHolder.logoImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                String company_name = item.get("name").toString();
                companyViewHolder.nameText.setText(company_name);

                // The logo, the name and, below, the whole row all open the same company detail
                // screen for this row.
                companyViewHolder.logoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCompanyDetail(item);
                    }
                });
                companyViewHolder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCompanyDetail(item);
                    }
                });

                String tagName = item.get("tagName").toString();
                // INVISIBLE rather than GONE, so the tag's space stays and the layout does not
                // shift between rows with and without tags.
                if(StringUtils.isEmpty(tagName)){
                    companyViewHolder.tagText.setVisibility(View.INVISIBLE);
                }else{
                    companyViewHolder.tagText.setVisibility(View.VISIBLE);
                    companyViewHolder.tagText.setText(tagName);
                }


                String briefInfo = item.get("brief").toString();
                companyViewHolder.briefText.setText(briefInfo);

                // The funding line is built only when a "funding" map exists. Otherwise the text
                // is cleared, so a recycled holder does not keep an earlier row's funding.
                if (!com.blankj.utilcode.util.ObjectUtils.isEmpty(item.get("funding"))) {
                    String date = "";
                    String money = "";

                    Map fundingMap= (Map) item.get("funding");
                    // roundName must be present, because toString is called on it directly.
                    String finaName = fundingMap.get("roundName").toString();

                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

                    // money is looked up only when fundingDate is present. With no date, both stay
                    // empty and the text is two spaces, the round name, and two trailing spaces.
                    if (!com.blankj.utilcode.util.ObjectUtils.isEmpty(fundingMap.get("fundingDate"))) {
                        date = TimeUtils.millis2String(Long.valueOf(String.valueOf(fundingMap.get("fundingDate"))), sdf2);

                        if(!com.blankj.utilcode.util.ObjectUtils.isEmpty(fundingMap.get("fundingDesc"))){
                            // fundingDesc is serialized text parsed into a map; its "money" entry
                            // must be present.
                            Map finDesc = (Map) RDConstants.config.fromJson(fundingMap.get("fundingDesc").toString(),RDConstants.mapType);
                            money = finDesc.get("money").toString();
                        }
                    }
                    ForegroundColorSpan finaNameColor = new ForegroundColorSpan(context.getResources().getColor(R.color.color_dark_blue, null));
                    // The parts are joined with two spaces each: date, round name, money.
                    SpannableStringBuilder finStrBuilder = new SpannableStringBuilder(date + "  " + finaName + "  " + money);
                    // Colour and a 14dp size cover the whole text from index 0 to its length, not
                    // only the round name.
                    finStrBuilder.setSpan(finaNameColor, 0, finStrBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    finStrBuilder.setSpan(new AbsoluteSizeSpan(SizeUtils.dp2px(14.0F)), 0, finStrBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    companyViewHolder.fundingText.setText(finStrBuilder);

                } else {
                    companyViewHolder.fundingText.setText("");
                }

                companyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCompanyDetail(item);
                    }
                });
            } else if(type == 6){
                //相关新闻
                NewsViewHolder newsViewHolder = (NewsViewHolder) holder;
                // "date" is epoch milliseconds printed as yyyy-MM-dd. Long.valueOf needs digits
                // only, so a missing value throws.
                String pubDateStr = String.valueOf(item.get("date"));
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                String dateStr1 = TimeUtils.millis2String(Long.valueOf(pubDateStr),sdf);
                newsViewHolder.titleText.setText(item.get("title").toString());
                String source = item.get("newsSource").toString();
                // With no source only the date shows; otherwise the date and source are joined by
                // a spaced bar.
                if(StringUtils.isEmpty(source)){
                    newsViewHolder.dateText.setText(dateStr1);
                }else{
                    newsViewHolder.dateText.setText(dateStr1+"  |  "+source);
                }
                newsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The news id goes in as "newsLink", and "type" = "news_detail" tells
                        // WebViewActivity what to open.
                        Intent intent = new Intent(context,WebViewActivity.class);
                        intent.putExtra("type","news_detail");
                        intent.putExtra("newsLink",item.get("newsId").toString());
                        ActivityUtils.startActivity(intent);
                    }
                });
            }
            else if(type == 7){
                //管理基金
                FundViewHolder fundViewHolder = (FundViewHolder) holder;
                fundViewHolder.fundNameText.setText(item.get("fundName").toString());
                // One yyyy-MM-dd formatter, using the default locale and time zone, serves all
                // three fund dates.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // All three dates must be whole-number values or missing. A missing date, or a
                // formatted date that fails the check below, is shown as 暂无.
                String regDate = item.get("gsEstablishDate") == null ? "" : TimeUtils.millis2String(Long.valueOf(String.valueOf(item.get("gsEstablishDate"))),sdf);
                String dateStr0 = item.get("amacBeianData") == null ? "" : TimeUtils.millis2String(Long.valueOf(String.valueOf(item.get("amacBeianData"))),sdf);
                if(StringUtils.isEmpty(regDate)){regDate = "暂无";}
                fundViewHolder.establishDateText.setText(regDate);
                if(StringUtils.isEmpty(dateStr0)){
                    dateStr0="暂无";
                }
                fundViewHolder.recordDateText.setText(dateStr0);
                // "registeredCapital" must be present, because toString is called on it. The
                // string "0" and an empty value both show as undisclosed.
                String budget = item.get("registeredCapital").toString();
                String setScale ="";
                if(StringUtils.equals(budget,"0")||com.blankj.utilcode.util.ObjectUtils.isEmpty(budget)){
                    setScale="未披露";
                }else{
                    setScale = budget;
                }
                fundViewHolder.capitalText.setText(setScale);

                // The project count is shown exactly as String.valueOf prints it.
                String totalProject = String.valueOf(item.get("investItemCount"));
                fundViewHolder.projectCountText.setText(totalProject);
                String manager;
                // Only the first entry of investFundGpList is shown, and its "gpName" must be
                // present. An empty or missing list shows the none placeholder.
                if(com.blankj.utilcode.util.ObjectUtils.isEmpty(item.get("investFundGpList"))){
                    manager="暂无";
                }else{
                    Map managerInfo = (Map) ((List) item.get("investFundGpList")).get(0);
                    manager = managerInfo.get("gpName").toString();
                }

                fundViewHolder.managerText.setText(manager);

                String endInvestDate = item.get("lastInvestDate") == null ? "" : TimeUtils.millis2String(Long.valueOf(String.valueOf(item.get("lastInvestDate"))),sdf);
                if(StringUtils.isEmpty(endInvestDate)){
                    endInvestDate = "暂无";
                }
                fundViewHolder.lastInvestDateText.setText(endInvestDate);
            }
            else if (type == 8) {
                ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
                // location, address, phone and email must all be present, because toString is
                // called on each one.
                contactViewHolder.locationText.setText(item.get("location").toString());

                String addressStr =item.get("address").toString();
                String phoneStr = item.get("phone").toString();
                String email = item.get("email").toString();

                if (StringUtils.isEmpty(addressStr)){
                    // Each contact line passes the full text and its label prefix to
                    // SpanUtils.highlight with the black colour. An empty value is replaced by the
                    // none placeholder, and the label stays the same.
                    SpannableString spannableString = SpanUtils.highlight(context.getResources().getColor(R.color.color_black, null),
                            "地址："+"暂无",
                            "地址：");
                    contactViewHolder.addressText.setText(spannableString);
                }else{
                    SpannableString spannableString = SpanUtils.highlight(context.getResources().getColor(R.color.color_black, null),
                            "地址："+addressStr,
                            "地址：");
                    contactViewHolder.addressText.setText(spannableString);
                }

                if(StringUtils.isEmpty(phoneStr)){
                    SpannableString spannableStringPhone = SpanUtils.highlight(context.getResources().getColor(R.color.color_black, null),
                            "电话："+"暂无",
                            "电话：");
                    contactViewHolder.phoneText.setText(spannableStringPhone);
                }else{
                    SpannableString spannableStringPhone = SpanUtils.highlight(context.getResources().getColor(R.color.color_black, null),
                            "电话："+phoneStr,
                            "电话：");
                    contactViewHolder.phoneText.setText(spannableStringPhone);
                }

                if (StringUtils.isEmpty(email)){
                    SpannableString emailSpanStr = SpanUtils.highlight(context.getResources().getColor(R.color.color_black, null),
                            "邮箱："+"暂无",
                            "邮箱：");
                    contactViewHolder.emailText.setText(emailSpanStr);
                }else{
                    SpannableString emailSpanStr = SpanUtils.highlight(context.getResources().getColor(R.color.color_black, null),
                            "邮箱："+email,
                            "邮箱：");
                    contactViewHolder.emailText.setText(emailSpanStr);
                }


            } else if(type==9||
            type ==10 ||
            type==11 ||
            type==12){
                ActionViewHolder actionViewHolder=(ActionViewHolder)holder;
                // The resource id stored by buildItems is logged and then set as the image, after
                // toString and parseInt turn it back into an int.
                com.blankj.utilcode.util.LogUtils.d(Integer.parseInt(item.get("image").toString()));
                actionViewHolder.actionImage.setImageResource(Integer.parseInt(item.get("image").toString()));
                // Each copy button puts the current text of its paired TextView on the clipboard
                // with an empty label, then changes its own caption, background and text colour to
                // show it has been used.
                actionViewHolder.firstCopyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", actionViewHolder.firstText.getText());
                        clipboard.setPrimaryClip(clip);

                        actionViewHolder.firstCopyButton.setText("已复制");
                        actionViewHolder.firstCopyButton.setBackgroundResource(R.drawable.text_bg_grey_5);
                        actionViewHolder.firstCopyButton.setTextColor(context.getResources().getColor(R.color.copied_text_color, null));
                    }
                });
                actionViewHolder.secondCopyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("", actionViewHolder.secondText.getText());
                        clipboard.setPrimaryClip(clip);

                        actionViewHolder.secondCopyButton.setText("已复制");
                        actionViewHolder.secondCopyButton.setBackgroundResource(R.drawable.text_bg_grey_5);
                        actionViewHolder.secondCopyButton.setTextColor(context.getResources().getColor(R.color.copied_text_color, null));
                    }
                });
            }else if(type == 0){
                bindSectionHeader((SectionViewHolder)holder,item);
            }
        }

    /**
     * Resets and then configures a section header from its "type". Event, news, fund and contact
     * headers make the whole row clickable, and the other types leave it with no listener.
     */
    public final void bindSectionHeader(SectionViewHolder holder,final Map item) {
        String type = item.get("type").toString();
        holder.nameText.setText(item.get("name").toString());
        // Headers are reused across sections, so the previous listener is cleared first. Without
        // this, a brief header could keep the click action of an event header bound earlier.
        holder.itemView.setOnClickListener(null);
        // Trend and stage headers are titles only: the divider shows and the "more" link is
        // removed from the layout.
        if(StringUtils.equals(type,"investor_detail_type_stage") || StringUtils.equals(type,"investor_detail_type_trent")){
            holder.moreText.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.VISIBLE);
        }else {
            // The brief header hides its divider, and keeps "more" INVISIBLE so the title's
            // position does not change.
            if(StringUtils.equals(type,"investor_detail_type_brief")){
                holder.lineView.setVisibility(View.GONE);
                holder.moreText.setVisibility(View.INVISIBLE);
            }
            else if(StringUtils.equals(type,"investor_detail_type_event")){
                holder.lineView.setVisibility(View.VISIBLE);
                // "more" must be the Boolean set by buildItems; equals(true) compares it against
                // the boxed Boolean.TRUE.
                if(item.get("more").equals(true)){
                    holder.moreText.setText("查看全部 >");
                    holder.moreText.setVisibility(View.VISIBLE);
                }else{
                    holder.moreText.setVisibility(View.GONE);
                }

                // The click is set on the whole header, whether or not "more" is shown. Event
                // headers open the event screen with investorId as it stands at click time.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, InvestorEventActivity.class);
                        intent.putExtra("investorId",investorId);
                        context.startActivity(intent);
                    }
                });
            }
            else if(StringUtils.equals(type,"investor_detail_type_news")){
                holder.lineView.setVisibility(View.VISIBLE);
                if(item.get("more").equals(true)){
                    holder.moreText.setText("查看全部 >");
                    holder.moreText.setVisibility(View.VISIBLE);
                }else{
                    holder.moreText.setVisibility(View.GONE);
                }

                // News, fund and contact headers all go to openListMore, which passes the section
                // type on so the next screen knows which list to load.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openListMore(item);
                    }
                });
            }else if(StringUtils.equals(type,"investor_detail_type_fund")){
                holder.lineView.setVisibility(View.VISIBLE);
                if(item.get("more").equals(true)){
                    holder.moreText.setText("查看全部 >");
                    holder.moreText.setVisibility(View.VISIBLE);
                }else{
                    holder.moreText.setVisibility(View.GONE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openListMore(item);
                    }
                });
            }
            else if(StringUtils.equals(type,"investor_detail_type_contact")){
                holder.lineView.setVisibility(View.VISIBLE);
                if(item.get("more").equals(true)){
                    holder.moreText.setText("查看全部 >");
                    holder.moreText.setVisibility(View.VISIBLE);
                }else{
                    holder.moreText.setVisibility(View.GONE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openListMore(item);
                    }
                });
            }
            else if(StringUtils.equals(type,"INVESTOR_DETAIL_TYPE_GUIDE1")||
                StringUtils.equals(type,"INVESTOR_DETAIL_TYPE_GUIDE2")||
                StringUtils.equals(type,"INVESTOR_DETAIL_TYPE_GUIDE3")||
                StringUtils.equals(type,"INVESTOR_DETAIL_TYPE_GUIDE4")){
                // The four fixed image sections show a divider and never a "more" link, and they
                // get no click listener.
                holder.lineView.setVisibility(View.VISIBLE);
                holder.moreText.setVisibility(View.GONE);
            }
            else{
                holder.moreText.setVisibility(View.GONE);
            }

        }
    }



    public final void bindVisitOverrun(VisitOverrunViewHolder holder, int code) {
        // The codes fall into three groups, each with its own message. A code outside every group
        // leaves the holder's text as it was.
        if (code == -105 || code==-106 || code == -108 || code == -109) {
            // Only the trailing call to action is passed to SpanUtils.highlight with the orange
            // colour, and tapping the text opens the account-application page.
            String info = "个人账户只显示部分数据，如果想查看更多，请申请试用机构账户>>";
            SpannableString spannableString = SpanUtils.highlight(context.getResources().getColor(R.color.color_orange, null),
                    info,
                    "请申请试用机构账户>>");

            holder.titleText.setText(spannableString);
            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("type", "apply_the_org_account");
                    intent.putExtra("name","申请试用机构账户");
                    ActivityUtils.startActivity(intent);
                }
            });
        } else if (code == -110 || code == -111) {
            // This group and the next set plain text and attach no click listener.
            String info = "试用版账号只显示部分数据，如想查看更多搜索结果请联系工作人员，购买正式版";

            holder.titleText.setText(info);

        }else if(code == -112||code == -113){
            String info="您好，系统记录到您近期的访问异常，为了您的账号安全系统将对您的账户进行排查，请您稍后登录。";
            holder.titleText.setText(info);
        }
    }


    /**
     * The row map must hold "code" and "name", because toString is called on both.
     */
    public final void openCompanyDetail(Map item){
        Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
        intent.putExtra("code",item.get("code").toString());
        intent.putExtra("name",item.get("name").toString());
        // id is always sent as 0; the company is identified by "code".
        intent.putExtra("id",0);
        context.startActivity(intent);
    }

    /**
     * The header map supplies both the list type and the screen title.
     */
    public final void openListMore(Map item){
        String type = item.get("type").toString();

        Intent intent = new Intent(context, InvestorListMoreActivity.class);
        intent.putExtra("list_type",type);
        intent.putExtra("name",item.get("name").toString());
        // investorId is read when the click happens, so it reflects the most recent setItems that
        // contained a base-info section.
        intent.putExtra("investorId",investorId);
        ActivityUtils.startActivity(intent);
    }

    /**
     * A name and weight pair that exists only so buildItems can sort the trend tags by weight
     * before turning them back into maps.
     */
    public class WeightedItem{
        public String name;
        public double weight;

        public WeightedItem(String name,double weight){
            this.name = name;
            this.weight = weight;
        }
    }
}
