/*
 * Turns a grouped search response into one flat list of row maps and shows it in a RecyclerView,
 * with each row's view type stored in the map under "item_type". updateData empties the list and
 * calls buildItems, which adds rows group by group: a title row, the group's result rows, then a
 * split-line row. It then refreshes the view and calls the empty callback if no rows were added.
 * getItemViewType reads "item_type" back, onCreateViewHolder picks a layout for that type, and
 * onBindViewHolder passes the row to a bind method for its type, which colors the keyword saved by
 * updateData. Taps open detail screens, toggle tracking through the network APIs, or are passed to
 * the item and category listeners.
 */
package com.calderex.adapters.Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.adapters.ViewHolder.ReportViewHolder;
import com.calderex.adapters.ViewHolder.SearchResultCompanyViewHolder;
import com.calderex.adapters.ViewHolder.SearchResultIndustryViewHolder;
import com.calderex.adapters.ViewHolder.SearchResultNewsViewHolder;
import com.calderex.adapters.ViewHolder.SplitLineViewHolder;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.home.activity.InvestorNativeDetailActivity;
import com.calderex.module.industry.activity.IndustryDetailActivity;
import com.umeng.analytics.MobclickAgent;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.calderex.utils.SpanUtils;
import com.calderex.utils.RDConstants;
import app.core.data.net.config.ApiConfig;
import app.core.data.net.api.CompanyApi;
import app.core.data.net.api.InvestorApi;
import app.core.data.net.client.MapDeserializer;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder casts each holder to the class that
 * onCreateViewHolder built for the same view type; those two methods must be kept in step.
 */
public class SearchAllAdapter extends RecyclerView.Adapter {

    /**
     * Flat row list, null until the first updateData, and getItemCount treats null as zero rows.
     * Company, investor, industry and news rows are the response's own maps, changed in place with
     * item_type, type, highlight and content keys; report rows are new maps parsed in buildItems.
     */
    private List<Map> items = null;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Called from updateData only, and only when a rebuild leaves the list empty.
     */
    private EmptyCallback emptyCallback;
    /**
     * Public, and also set through setItemClickListener; only the report row click handler reads
     * it, and it may be null.
     */
    public ItemClickListener itemClickListener;
    /**
     * Receives the category id from a tapped title row; null means the tap only logs the analytics
     * event.
     */
    private CategoryClickListener categoryClickListener;
    /**
     * Search term from the latest updateData call; the bind methods pass it to SpanUtils.highlight
     * to color matches in names, titles and snippets.
     */
    private String keyword;


    /**
     * The context is kept for inflating layouts, Glide image loads, resource lookups and starting
     * activities from click handlers, so it must be usable for all of these for the adapter's
     * lifetime.
     */
    public SearchAllAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setItemClickListener(ItemClickListener l) {
        itemClickListener = l;
    }

    public void setEmptyCallback(EmptyCallback l) {

        this.emptyCallback = l;
    }

    public  void  setCategoryClickListener(CategoryClickListener l){
        this.categoryClickListener  = l;
    }



    /**
     * Replaces the whole content. The existing list is cleared rather than replaced, so the
     * adapter keeps one list instance. For every group type that has a non-empty list, type_result
     * must hold a matching entry (company, investor, industry, news or report) with a total and a
     * list. The empty callback fires after notifyDataSetChanged only if no rows were built, for
     * example when groups is empty or every group has an empty list or an unknown type.
     */
    public void updateData(List groups,Map type_result,String keyword) {
        this.keyword = keyword;
        if (this.items == null) {
            this.items = new ArrayList<Map>();
        } else {
            this.items.clear();
        }
        this.buildItems(groups,type_result);
        notifyDataSetChanged();
        if (this.items.size() <= 0 && this.emptyCallback != null) {

            this.emptyCallback.onEmpty();
        }

    }

    private void buildItems(List groups, Map type_result) {
        // Gson set up with MapDeserializer for Map<String, Object>. Only the report branch uses
        // it, to parse each report entry again from its string form into a new map.
        Type type = new TypeToken<Map<String, Object>>() {
        }.getType();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(type, new MapDeserializer())
                .serializeNulls().setLenient()
                .disableHtmlEscaping().enableComplexMapKeySerialization()
                .create();

        // Groups are handled in the order given, so the order of sections on screen follows the
        // groups list. A group whose list is missing or empty adds no rows, not even a title.
        for(int i=0;i<groups.size();i++){
            Map group = (Map) groups.get(i);
            // Each group needs a "type" string. A type not listed below reaches default and adds
            // nothing.
            String type_value = (String) group.get("type");
            switch (type_value){
                case "search_of_result_company":
                    // Only the company section puts a split line above its title. The same header
                    // map instance is added again after the rows, so two split-line rows share one
                    // map.
                    if (!ObjectUtils.isEmpty(group.get("list"))) {
                        List<Object> data = (List<Object>) group.get("list");
                        Map company = (Map) type_result.get("company");
                        // The title count comes from type_result's total, not from the number of
                        // rows shown. A group with 3 rows and a total of 120 shows 120 in its
                        // title row.
                        int total = Integer.valueOf(company.get("total").toString());
                        List high_data = (List) company.get("list");
                        Map header = new HashMap();
                        header.put("item_type", ITEM_TYPE_SPLIT_LINE_VIEW);
                        this.items.add(header);

                        Map company_header = new HashMap();
                        company_header.put("title", "公司");
                        company_header.put("count", total);
                        company_header.put("type", type_value);
                        company_header.put("item_type", ITEM_TYPE_TITLE);
                        this.items.add(company_header);

                        // Each company row takes the highlight map of the company.list entry with
                        // the same code. The inner loop stops at the first match. A row with no
                        // match keeps an empty map, which bindCompany treats as no highlight and
                        // so hides the tag line.
                        for (int j = 0; j < data.size(); j++) {
                            Map map = (HashMap) data.get(j);
                            map.put("item_type", ITEM_TYPE_COMPANY);
                            map.put("type", type_value);
                            Map highlight = new HashMap();
                            for(int k =  0;k<high_data.size();k++){
                                Map high = (Map) high_data.get(k);
                                // Both codes are compared through toString, so each entry here and
                                // each row needs a non-null code; a code that prints the same in
                                // both places counts as a match.
                                if(StringUtils.equals(high.get("code").toString(), map.get("code").toString())){
                                    highlight = (Map) high.get("highlight");
                                    break;
                                }
                            }
                            map.put("highlight", highlight);
                            this.items.add(map);
                        }
                        this.items.add(header);
                    }

                    break;
                // Mirrors the company section except that no split line comes before the title; a
                // new split-line map follows the rows.
                case "search_of_result_investor":
                    if (!ObjectUtils.isEmpty(group.get("list"))) {
                        List<Object> data = (List<Object>) group.get("list");
                        Map investor = (Map) type_result.get("investor");
                        int total_investor = Integer.valueOf(investor.get("total").toString());
                        List high_data = (List) investor.get("list");
                        //add header
                        Map investor_header = new HashMap();
                        investor_header.put("title", "机构");
                        investor_header.put("type", type_value);
                        investor_header.put("count", total_investor);
                        investor_header.put("item_type", ITEM_TYPE_TITLE);
                        this.items.add(investor_header);
                        for (int j = 0; j < data.size(); j++) {
                            Map map = (HashMap) data.get(j);
                            map.put("item_type", ITEM_TYPE_INVESTOR);
                            map.put("type", type_value);
                            Map highlight = new HashMap();
                            for(int k =  0;k<high_data.size();k++){
                                Map high = (Map) high_data.get(k);
                                if(StringUtils.equals(high.get("code").toString(), map.get("code").toString())){
                                    highlight = (Map) high.get("highlight");
                                    break;
                                }
                            }
                            map.put("highlight", highlight);
                            this.items.add(map);
                        }
                        Map splite_10 = new HashMap();
                        splite_10.put("item_type", ITEM_TYPE_SPLIT_LINE_VIEW);
                        this.items.add(splite_10);
                    }
                    break;

                // Industry rows get no highlight map, because bindIndustry colors the keyword in
                // the name directly. Only the total is read from the industry entry.
                case "search_of_result_industry":
                    if (!ObjectUtils.isEmpty(group.get("list"))) {
                        List<Object> data = (List<Object>) group.get("list");
                        Map company = (Map) type_result.get("industry");
                        int total = Integer.valueOf(company.get("total").toString());
                        Map industry_header = new HashMap();
                        industry_header.put("title", "赛道");
                        industry_header.put("count", total);
                        industry_header.put("type", type_value);
                        industry_header.put("item_type", ITEM_TYPE_TITLE);
                        this.items.add(industry_header);
                        for (int j = 0; j < data.size(); j++) {
                            Map map = (HashMap) data.get(j);
                            map.put("item_type", ITEM_TYPE_INDUSTRY);
                            map.put("type", type_value);
                            this.items.add(map);
                        }
                        Map splite_10 = new HashMap();
                        splite_10.put("item_type", ITEM_TYPE_SPLIT_LINE_VIEW);
                        this.items.add(splite_10);
                    }

                    break;
                // News snippets are paired by position: row j reads entry j of type_result's news
                // list. That list must be at least as long as the group's list and in the same
                // order.
                case "search_of_result_news":
                    if (!ObjectUtils.isEmpty(group.get("list"))) {
                        List<Object> data = (List<Object>) group.get("list");
                        Map news = (Map) type_result.get("news");
                        int total = Integer.valueOf(news.get("total").toString());
                        Map news_header = new HashMap();
                        news_header.put("title", "资讯");
                        news_header.put("count", total);
                        news_header.put("type", type_value);
                        news_header.put("item_type", ITEM_TYPE_TITLE);
                        this.items.add(news_header);
                        List info = (List) ((Map) type_result.get("news")).get("list");

                            for (int j = 0; j < data.size(); j++) {
                                Map map = (HashMap) data.get(j);
                                map.put("item_type", ITEM_TYPE_NEWS);
                                map.put("type", type_value);
                                Map item = (Map) info.get(j);
                                Map highlight = (Map) item.get("highlight");
                                // Missing highlight, missing content or an empty content list all
                                // set content to an empty string, which bindNews uses to hide the
                                // content view.
                                if(ObjectUtils.isEmpty(highlight)){
                                    map.put("content","");
                                }else{
                                    if(ObjectUtils.isEmpty(highlight.get("content"))){
                                        map.put("content","");
                                    }else{
                                        List content_list = (List) highlight.get("content");
                                        if(content_list.size()>0){
                                            // The first content fragment loses its em tags,
                                            // spaces, newlines and carriage returns, and gains
                                            // "...". For example, "<em>AI</em> chip\nmaker"
                                            // becomes "AIchipmaker...". Removing spaces also joins
                                            // words in Latin-script text.
                                            String content_str = content_list.get(0).toString();
                                            map.put("content",content_str.replace("<em>","").replace("</em>","").replace(" ","").replace("\n","").replace("\r","")+"...");
                                        }else{
                                            map.put("content","");
                                        }
                                    }
                                }
                                this.items.add(map);

                            }
                            Map splite_10 = new HashMap();
                            splite_10.put("item_type", ITEM_TYPE_SPLIT_LINE_VIEW);
                            this.items.add(splite_10);

                    }

                    break;
                // Report entries are not used as they are. Each one is turned into a string and
                // parsed into a new map, which relies on that string being JSON the lenient Gson
                // can read. The response's own objects therefore never get the flags added here.
                // Snippets are paired by position exactly as in the news branch.
                case "search_of_result_report":
                    if (!ObjectUtils.isEmpty(group.get("list"))) {
                        List<Object> data = (List<Object>) group.get("list");
                        Map report = (Map) type_result.get("report");
                        int total = Integer.valueOf(report.get("total").toString());
                        Map report_header = new HashMap();
                        report_header.put("title", "报告");
                        report_header.put("count", total);
                        report_header.put("type", type_value);
                        report_header.put("item_type", ITEM_TYPE_TITLE);
                        this.items.add(report_header);
                        List info = (List) ((Map) type_result.get("report")).get("list");
                        for (int j = 0; j < data.size(); j++) {
                            String json = data.get(j).toString();
                            Map map = (HashMap) gson.fromJson(json,type);
                            map.put("item_type", ITEM_TYPE_REPORT);
                            map.put("type", type_value);
                            Map item = (Map) info.get(j);
                            Map highlight = (Map) item.get("highlight");
                            if(ObjectUtils.isEmpty(highlight)){
                                map.put("content","");
                            }else{
                                if(ObjectUtils.isEmpty(highlight.get("content"))){
                                    map.put("content","");
                                }else{
                                    List content_list = (List) highlight.get("content");
                                    if(content_list.size()>0){
                                        String content_str = content_list.get(0).toString();
                                        map.put("content",content_str.replace("<em>","").replace("</em>","").replace(" ","").replace("\n","").replace("\r","")+"...");
                                    }else{
                                        map.put("content","");
                                    }
                                }
                            }

                            this.items.add(map);

                        }
                        Map splite_10 = new HashMap();
                        splite_10.put("item_type", ITEM_TYPE_SPLIT_LINE_VIEW);
                        this.items.add(splite_10);
                    }
                break;
                default:

                    break;
            }
        }
    }

    /**
     * View type ids stored under "item_type" in every row map and returned by getItemViewType. The
     * values only need to be distinct; company and investor share a layout but are bound by
     * different methods.
     */
    private static final int ITEM_TYPE_TITLE = 0;
    private static final int ITEM_TYPE_COMPANY = 1;
    private static final int ITEM_TYPE_INVESTOR = 2;
    private static final int ITEM_TYPE_INDUSTRY = 3;
    private static final int ITEM_TYPE_NEWS = 4;
    private static final int ITEM_TYPE_REPORT = 5;
    private static final int ITEM_TYPE_SPLIT_LINE_VIEW = 6;


    /**
     * Company and investor rows both use the company item layout and
     * SearchResultCompanyViewHolder. Each holder class chosen here must match the cast that
     * onBindViewHolder applies for the same type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        if(viewType == ITEM_TYPE_TITLE){
            View view = inflater.inflate(R.layout.search_result_group_head_view, parent, false);
            holder = new HeaderViewHolder(view);
        }else if(viewType == ITEM_TYPE_SPLIT_LINE_VIEW){
            View view = inflater.inflate(R.layout.split_line_view_10, parent, false);
            holder = new SplitLineViewHolder(view);
        }
        else if(viewType == ITEM_TYPE_COMPANY || viewType == ITEM_TYPE_INVESTOR){
            View view = inflater.inflate(R.layout.search_result_company_item_view, parent, false);
            holder = new SearchResultCompanyViewHolder(view);
        }
        else if(viewType == ITEM_TYPE_INDUSTRY){
            View view = inflater.inflate(R.layout.search_result_industry_item_view, parent, false);
            holder = new SearchResultIndustryViewHolder(view);
        }else if(viewType == ITEM_TYPE_NEWS){
            View view = inflater.inflate(R.layout.search_result_news_item_view, parent, false);
            holder =  new SearchResultNewsViewHolder(view);
        }else if(viewType == ITEM_TYPE_REPORT){
            View view = inflater.inflate(R.layout.report_list_item_layout, parent, false);
            holder = new ReportViewHolder(view);
        }


        return holder;
    }



    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The type is read again from the row map at this position, so the casts below match the
        // holder that onCreateViewHolder created for it.
        int viewType = getItemViewType(position);
        final Map item = this.items.get(position);
        if (viewType == ITEM_TYPE_TITLE) {
            ((HeaderViewHolder) holder).titleView.setText(item.get("title").toString());
            // The view-all text puts the group total inside a fixed phrase, and
            // SpanUtils.highlight colors the part equal to the count in the theme color.
            String look_all = "查看全部" + item.get("count") + "条";
            SpannableString spannableString = SpanUtils.highlight(context.getResources().getColor(R.color.color_theme, null), look_all,"" + item.get("count"));
            ((HeaderViewHolder) holder).lookAllView.setText(spannableString);

            ((HeaderViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Maps the header's group type to a category id (company 1, investor 2,
                    // industry 3, news 4, report 5) and logs a matching analytics event. A type
                    // not listed leaves the id at 0 and logs nothing.
                    String type = (String) item.get("type");
                    int category =  0;

                    switch (type){
                        case "search_of_result_company":
                            MobclickAgent.onEvent(context,"searchTotalcompany_ID");
                            category = 1;
                            break;
                        case "search_of_result_industry":
                            MobclickAgent.onEvent(context,"searchTotalindustry_ID");
                            category = 3;
                            break;
                        case "search_of_result_investor":
                            MobclickAgent.onEvent(context,"searchTotalinvestor_ID");
                            category = 2;
                            break;
                        case "search_of_result_news":
                            MobclickAgent.onEvent(context,"searchTotalnews_ID");
                            category = 4;
                            break;
                        case "search_of_result_report":
                            MobclickAgent.onEvent(context,"searchTotalreport_ID");
                            category = 5;
                            break;
                    }
                    if(categoryClickListener!=null){
                        categoryClickListener.onCategoryClick(category);
                    }


                }
            });
        } else if (viewType == ITEM_TYPE_SPLIT_LINE_VIEW) {
            // split lines have nothing to bind
        } else if (viewType == ITEM_TYPE_COMPANY) {
            // The position is passed on so that a tracking toggle can refresh just this row with
            // notifyItemChanged.
            this.bindCompany((SearchResultCompanyViewHolder) holder, item, position);

        } else if (viewType == ITEM_TYPE_INVESTOR) {
            this.bindInvestor((SearchResultCompanyViewHolder) holder, item, position);
        } else if(viewType == ITEM_TYPE_INDUSTRY){
            this.bindIndustry((SearchResultIndustryViewHolder) holder,item);
        }else if(viewType == ITEM_TYPE_NEWS){
            this.bindNews((SearchResultNewsViewHolder) holder,item);

        }else if(viewType == ITEM_TYPE_REPORT){
            this.bindReport((ReportViewHolder) holder,item);

        }
    }

    /**
     * Binds the logo, shortened name, round tag, track button, brief and a single highlight line.
     * logo, name, roundName, tracked and brief must not be null in the row map, because each is
     * read with toString or equals.
     */
    private void bindCompany(SearchResultCompanyViewHolder holder, final Map item,final int position) {
        RequestOptions options = new RequestOptions().centerInside().placeholder(R.drawable.preload_img).dontAnimate().dontTransform();
        Glide.with(context).load(item.get("logo").toString()).apply(options).into(holder.companyIcon);
        String companyName = item.get("name").toString();
        // Names longer than 10 chars are cut. If any char passes isChineseChar, the name becomes
        // its first 10 chars plus "...". Otherwise it is cut to 14 plus "..." only when longer
        // than 14. So a 12-letter Latin name stays whole, and a 16-letter one becomes 14 letters
        // plus "...".
        if(companyName.length()>10){
            if(this.containsChinese(companyName)){
                companyName = companyName.substring(0,10)+"...";
            }else{
                if(companyName.length()>14){
                    companyName = companyName.substring(0,14)+"...";
                }
            }
        }
        holder.companyNameText.setText(companyName);
        String tag = item.get("tagName").toString();
        String round = item.get("roundName").toString();
        // The round tag is hidden when round is empty or is exactly "-".
        if(StringUtils.isEmpty(round) || (round.contains("-") && round.length()<=1)){
            holder.tagText.setVisibility(View.GONE);
        }else{
            holder.tagText.setVisibility(View.VISIBLE);
            holder.tagText.setText(round);
        }

        final Resources resources = this.context.getResources();
        Drawable drawable;
        // Only a Boolean true picks the tracked style. Any other value, including the string
        // "true", gets the normal style.
        if(item.get("tracked").equals(true)){
            drawable = resources.getDrawable(R.drawable.company_tracked_style,null);
        }else{
            drawable = resources.getDrawable(R.drawable.company_tracked_normal_style,null);
        }

        holder.trackButton.setBackground(drawable);
        // The listener captures this row's map and position. trackCompany flips tracked in that
        // same map, so the refreshed bind reads the new state.
        holder.trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //track or cancel tracking
                trackCompany(item,position);
            }
        });

        String intro = item.get("brief").toString();
        if(StringUtils.isEmpty(intro)){
            holder.companyBriefText.setVisibility(View.GONE);
        }else{
            holder.companyBriefText.setVisibility(View.VISIBLE);
            holder.companyBriefText.setText(intro);
        }

        // Only the first key in the highlight map's iteration order is used. A name or brief match
        // recolors the keyword in place and hides the tag line. Any other key shows a label from
        // getLabel followed by the first highlighted value without em tags, with that value
        // colored.
        Map highlight = (Map) item.get("highlight");
        List list = new ArrayList(highlight.keySet());
        if(list.size()>0){
            String key = list.get(0).toString();
            if(StringUtils.equals(key,"name")){
                // The name is highlighted on the shortened string, so a keyword that falls past
                // the cut is not colored.
                SpannableString name_spannableString = SpanUtils.highlight(this.context.getResources().getColor(R.color.color_theme, null),companyName,keyword);
                holder.companyNameText.setText(name_spannableString);
                holder.companyTagText.setVisibility(View.GONE);
            }else if(StringUtils.equals(key,"brief")){
                SpannableString brief_spannableString = SpanUtils.highlight(this.context.getResources().getColor(R.color.color_theme, null),intro,keyword);
                holder.companyBriefText.setText(brief_spannableString);
                holder.companyTagText.setVisibility(View.GONE);
            }else{
                holder.companyTagText.setVisibility(View.VISIBLE);
                String key_first_name = getLabel(key,"company");
                // For example, key alias with value "<em>Foo</em> Ltd" shows the alias label
                // followed by "Foo Ltd", and the whole "Foo Ltd" is colored rather than just the
                // keyword.
                String value = stripHighlight(((List)highlight.get(key)).get(0).toString());
                String display_name = key_first_name + value;
                SpannableString spannableString = SpanUtils.highlight(this.context.getResources().getColor(R.color.color_theme, null),display_name,value);
                holder.companyTagText.setText(spannableString);
            }
        }else{
            holder.companyTagText.setVisibility(View.GONE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets the code and the full, unshortened name, with id fixed at
                // 0.
                Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
                intent.putExtra("code",item.get("code").toString());
                intent.putExtra("name",item.get("name").toString());
                intent.putExtra("id",0);
                ActivityUtils.startActivity(intent);
            }
        });
    }


    /**
     * Sends a toggle request for the row's id, which must parse as an Integer from its string
     * form. A reply code of 0 means the call went through, and plain_result then tells whether the
     * toggle took effect, with 0 meaning it did not. On success the row's tracked flag is flipped
     * in place, an analytics event for track or untrack is logged, and only that position is
     * rebound.
     */
    private void trackCompany(final Map item, final int pos) {

        ApiCallback req = new ApiCallback(new ResponseCallback(){
            @Override
            public void onSuccess(Map<String, Object> resultJsonObj) {
                // Both code and plain_result must arrive as Numbers, since they are cast before
                // comparison.
                if (((Number)resultJsonObj.get("code")).intValue() == 0){
                    //使用plain_result中的0 或者非0来判断是否成功
                    int res = ((Number)resultJsonObj.get("plain_result")).intValue();
                    if (res == 0){
                        ToastUtils.showLong(R.string.trackedCompanyOrInvestorError);
                    }else{
                        // The refresh is skipped if the list has been emptied in the meantime. pos
                        // was captured at bind time and is not checked again against the current
                        // list.
                        if (items.size() > 0) {
                            //操作成功，刷新本地Map
                            if (item.get("tracked").equals(true)) {
                                item.put("tracked", false);
                                MobclickAgent.onEvent(context,"CancelTrack_TrackCompanyTotal_ID");
                            } else {
                                item.put("tracked", true);
                                MobclickAgent.onEvent(context,"trackCompanyTotal_ID");
                            }
                            notifyItemChanged(pos);
                        }
                    }
                }else{
                    ToastUtils.showLong(context.getResources().getString(R.string.error_service));
                }
            }

            @Override
            public void onError(String ex, int code) {
                ToastUtils.showLong(context.getResources().getString(R.string.error_service));
            }

            @Override
            public void onComplete() {

            }
        });

        CompanyApi.toggleTrack(Integer.valueOf(item.get("id").toString()), req);

    }

    /**
     * Returns true at the first char that passes isChineseChar. Null and empty strings return
     * false.
     */
    public boolean containsChinese(String str){
        if(str==null) return false;
        char[] chars = str.toCharArray();
        for(char c:chars){
            if(this.isChineseChar(c)){
                return true;
            }
        }
        return false;

    }

    /**
     * Inclusive range check on a single UTF-16 code unit. Surrogate halves lie above this range,
     * so characters outside the basic plane never match.
     */
    public boolean isChineseChar(char c) {
        return ((c >= 19968 && c <= 40869));
    }

    /**
     * Reuses the company holder. The round tag is always hidden, and the brief line instead shows
     * this year's investment count from countCompanyLatestYear on a white background. Name
     * shortening and the track button work as in bindCompany. Only a name match highlights in
     * place; any other key, brief included, goes to the labelled tag line with the investor
     * labels.
     */
    private void bindInvestor(SearchResultCompanyViewHolder holder,final Map item, final int pos) {
        holder.tagText.setVisibility(View.GONE);
        RequestOptions options = new RequestOptions().centerInside().placeholder(R.drawable.preload_img).dontAnimate().dontTransform();
        Glide.with(context).load(item.get("logo").toString()).apply(options).into(holder.companyIcon);

        final Resources resources = this.context.getResources();
        Drawable drawable;
        if(item.get("tracked").equals(true)){
            drawable = resources.getDrawable(R.drawable.company_tracked_style,null);
        }else{
            drawable = resources.getDrawable(R.drawable.company_tracked_normal_style,null);
        }

        holder.trackButton.setBackground(drawable);

        holder.trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //track or cancel tracking
                trackInvestor(item,pos);
            }
        });

        // Same shortening rule as bindCompany: 10 chars plus "..." when the name has a char in the
        // isChineseChar range, otherwise 14 chars plus "..." only past 14.
        String companyName = item.get("name").toString();
        if(companyName.length()>10){
           if(this.containsChinese(companyName)){
               companyName = companyName.substring(0,10)+"...";
           }else{
               if(companyName.length()>14){
                   companyName = companyName.substring(0,14)+"...";
               }
           }
        }
        holder.companyNameText.setText(companyName);
        String tag = "今年投资" + item.get("countCompanyLatestYear")+"起";;
        holder.companyBriefText.setText(tag);
        holder.companyBriefText.setBackgroundColor(this.context.getResources().getColor(R.color.white,null));
        Map highlight = (Map) item.get("highlight");
        List list = new ArrayList(highlight.keySet());
        if(list.size()>0){
            String key = list.get(0).toString();
            // The highlight runs on the shortened name, so only keyword text still visible after
            // the cut is colored.
            if(StringUtils.equals(key,"name")){
                SpannableString name_spannableString = SpanUtils.highlight(this.context.getResources().getColor(R.color.color_theme, null),companyName,keyword);
                holder.companyNameText.setText(name_spannableString);
                holder.companyTagText.setVisibility(View.GONE);
            }else{
                holder.companyTagText.setVisibility(View.VISIBLE);
                String key_first_name = getLabel(key,"investor");
                String value = stripHighlight(((List)highlight.get(key)).get(0).toString());
                String display_name = key_first_name + value;
                SpannableString spannableString = SpanUtils.highlight(this.context.getResources().getColor(R.color.color_theme, null),display_name,value);
                holder.companyTagText.setText(spannableString);
            }
        }else{
            holder.companyTagText.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openInvestorDetail(item);
               }
        });

    }

    /**
     * Here id must already be a Number, read with intValue, while trackInvestor parses the same id
     * from its string form.
     */
    private void openInvestorDetail(Map item) {
        Intent mIntent = new Intent(context, InvestorNativeDetailActivity.class);
        mIntent.putExtra("investorId",((Number)item.get("id")).intValue());
        mIntent.putExtra("name", item.get("name").toString());
        mIntent.putExtra("code", item.get("code").toString());
        ActivityUtils.startActivity(mIntent);
    }

    /**
     * Shows the name with the keyword colored, the company count in parentheses, a background
     * image and the description. name, countCompany and desc must be present, and countCompany
     * must print as a plain integer for Integer.valueOf.
     */
    private void bindIndustry(SearchResultIndustryViewHolder holder, final Map item) {

        String industry_name = item.get("name").toString();
        SpannableString spannableString =  SpanUtils.highlight(this.context.getResources().getColor(R.color.color_theme, null),industry_name,keyword);
        holder.titleText.setText(spannableString);
        int company_count = Integer.valueOf(item.get("countCompany").toString());

        holder.companyCountText.setText("（共"+company_count+"家公司）");

        // Clears any earlier image request on the recycled view first, so a row without tags does
        // not keep another row's background.
        Glide.with(context).clear(holder.backgroundImage);
        if (!ObjectUtils.isEmpty(item.get("upperLevel1Tags"))) {
            List upperLevel1Tags = (List) item.get("upperLevel1Tags");
            if(upperLevel1Tags.size()>0){
            // Only the first upper-level tag is used. It is held as a string and parsed by the
            // shared RDConstants Gson into a map. The image URL is BASE_URL, then /file/tag, then
            // tagId as it prints, then .png.
            Map tag = (Map) RDConstants.config.fromJson(upperLevel1Tags.get(0).toString(), RDConstants.mapType);
            RequestOptions options = new RequestOptions().placeholder(R.drawable.preload_img).dontAnimate().dontTransform();
            String url = ApiConfig.BASE_URL + "/file/tag" + tag.get("tagId") + ".png";
            Glide.with(context).load(url).apply(options).into(holder.backgroundImage);
        }}

        holder.briefText.setText(item.get("desc").toString());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openIndustryDetail(item);
            }
        });

    }

    /**
     * The industry detail screen is opened by code alone.
     */
    private void openIndustryDetail(Map item) {
        Intent intent = new Intent(this.context, IndustryDetailActivity.class);
        intent.putExtra("code",item.get("code").toString());
        ActivityUtils.startActivity(intent);
    }

    /**
     * Shows the title with the keyword colored, the snippet built in buildItems (the view is
     * hidden when the snippet is empty) and a date line. The source is appended after a bar when
     * it is present.
     */
    private void bindNews(SearchResultNewsViewHolder holder, final Map item) {

        holder.titleText.setText(item.get("title").toString());
        SpannableString title_spannableString = SpanUtils.highlight(this.context.getResources().getColor(R.color.color_theme, null),item.get("title").toString(),keyword);
        holder.titleText.setText(title_spannableString);
        String content = item.get("content").toString();

        if(StringUtils.isEmpty(content)){
            holder.contentText.setVisibility(View.GONE);
        }else{
            holder.contentText.setVisibility(View.VISIBLE);
            SpannableString content_spannableString = SpanUtils.highlight(this.context.getResources().getColor(R.color.color_theme, null),content,keyword);
            holder.contentText.setText(content_spannableString);
        }

        String  source = item.get("sourceName").toString();
        // newsDate must arrive as a Long of epoch milliseconds for this cast.
        // TimeUtils.date2String formats it with that library's default pattern.
        String date = TimeUtils.date2String(new Date(((Long)item.get("newsDate")).longValue()));
        if(StringUtils.isEmpty(source)){
            holder.briefText.setText(date);
        }else{
            holder.briefText.setText(date + " | " + source);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The news id is sent to the web view as the newsLink extra, with type
                // news_detail.
                String  newsLink = item.get("newsId").toString();
                Intent intent = new Intent(context,WebViewActivity.class);
                intent.putExtra("type","news_detail");
                intent.putExtra("newsLink",newsLink);
                ActivityUtils.startActivity(intent);
            }
        });

    }

    /**
     * Shows the title with the keyword colored, an info line of date, source and size (plus a page
     * count when pages is set), and a download icon. Taps go to the item click listener with the
     * row map instead of opening a screen here.
     */
    private void bindReport(ReportViewHolder holder, final Map item) {

        String report_name = item.get("title").toString();
        SpannableString title_spannableString = SpanUtils.highlight(this.context.getResources().getColor(R.color.color_theme, null),report_name,keyword);
        holder.titleText.setText(title_spannableString);
        String resource;
        String marketSource;
        resource = item.get("source").toString();
        if(ObjectUtils.isEmpty(item.get("marketSource"))){
            marketSource = "";
        }else{
            marketSource = item.get("marketSource").toString();
        }
        // A source that is empty or contains the text null is blanked and replaced by
        // marketSource, which gets the same cleanup. For example, source "null" with marketSource
        // "X" shows X, and both blank leave an empty gap between date and size.
        if(StringUtils.isEmpty(resource) || resource.contains("null")){
            resource = "";
        }
        if(StringUtils.isEmpty(marketSource) || marketSource.contains("null")){
            marketSource = "";
        }

        if(StringUtils.isEmpty(resource)){
            resource = marketSource;
        }

        //info:日期+ 来源 + 大小
        String date = TimeUtils.date2String(new Date(((Long)item.get("createTime")).longValue()));
        // createTime must be a Long and size a Number, because both are cast before use.
        String size = formatSize(((Number)item.get("size")).longValue());
        if(ObjectUtils.isEmpty(item.get("pages"))){
            holder.briefText.setText(date+"  "+resource+"  "+size);
        }else{
            holder.briefText.setText(date+"  "+resource+"  "+ size +"  ("+item.get("pages")+"页)");
        }

        String fileName = item.get("fileid").toString();
        // The downloaded state is whether fileid exists as a key in the
        // SPUtils_reports_data_file_name preferences. INVISIBLE keeps the icon's space, so the
        // layout stays the same either way.
        Boolean isDown = SPUtils.getInstance("SPUtils_reports_data_file_name").contains(fileName);
        holder.downloadIcon.setVisibility(isDown.booleanValue()?View.VISIBLE:View.INVISIBLE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener!=null){
                    itemClickListener.onItemClick(item);
                }
            }
        });


    }

    /**
     * Uses the largest unit the size reaches, with one decimal. For example, 1536 gives 1.5kb,
     * 5242880 gives 5.0MB and 1000 gives 1000B. The GB threshold, 1024*1024*1024, still fits in an
     * int. String.format uses the default locale, so the decimal separator follows it.
     */
    private String formatSize(long size) {

        if(size>=(1024*1024*1024)){
            return String.format("%.1f",(float)size/(1024*1024*1024))+"GB";
        }else if(size>=(1024*1024)){
            return String.format("%.1f",(float)size/(1024*1024))+"MB";
        }else if(size>=1024){
            return String.format("%.1f",(float)size/1024)+"kb";
        }else{
            return size + "B";
        }

    }

    @Override
    public int getItemCount() {
        // Zero before the first updateData, when items is still null.
        return items ==null ? 0: items.size();
    }


    /**
     * Maps a highlight field key to the label shown before the matched value. tags gets one label
     * for company rows and another for investor rows. Any key not listed yields an empty prefix,
     * so only the value shows.
     */
    private String getLabel(String key,String type){
        String result = "";
        if(StringUtils.equals(key,"alias")) {//别名
            result = "别名：";
        }else if(StringUtils.equals(key,"pinyin")) {//名称拼音
            result = "名称拼音：";
        }else if(StringUtils.equals(key,"coin")) {//虚拟币
            result = "虚拟币：";
        }else if(StringUtils.equals(key,"product")) {//公司产品
            result = "公司产品：";
        }else if(StringUtils.equals(key,"gongshang")){//工商名称
            result = "工商名称：";
        }else if(StringUtils.equals(key,"members")){//团队成员
            result = "团队成员：";
        }else if(StringUtils.equals(key,"tags")){//投资领域/标签
            if(StringUtils.equals(type,"company")){
                result = "标签画像：";
            }else{
                result = "投资领域：";
            }
        }
        return result;
    }


    /**
     * Removes every em open and close tag and keeps all other text. Unlike the snippet cleanup in
     * buildItems, it keeps spaces and line breaks.
     */
    private String stripHighlight(String with_highlight){
        if(with_highlight.contains("<em>")){
            with_highlight = with_highlight.replace("<em>","");
        }
        if(with_highlight.contains("</em>")){
            with_highlight = with_highlight.replace("</em>","");
        }
        return with_highlight;
    }


    @Override
    public int getItemViewType(int position) {
        // buildItems stores item_type as an Integer. Parsing its string form also accepts any
        // value that prints as a plain integer.
        Map data = this.items.get(position);
        return Integer.valueOf(data.get("item_type").toString()).intValue();
    }

    /**
     * Holder for group title rows. It holds the group title and the view-all text that
     * onBindViewHolder fills in and makes clickable.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView lookAllView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.search_head_title);
            lookAllView = (TextView) itemView.findViewById(R.id.look_all_tv);

        }
    }

    /**
     * Follows trackCompany but calls InvestorApi. The differences: plain_result is compared to
     * Integer 0 with ObjectUtils.equals rather than read as a number; toasts confirm both track
     * and untrack; and the row is refreshed without the size check.
     */
    private void trackInvestor(final Map item, final int pos) {


        ApiCallback req = new ApiCallback(new ResponseCallback(){
            @Override
            public void onSuccess(Map<String, Object> resultJsonObj) {
                if (((Number)resultJsonObj.get("code")).intValue() == 0) {
                    //使用plain_result中的0 或者非0来判断是否成功
                    Object res = resultJsonObj.get("plain_result");
                    if (ObjectUtils.equals(res, 0)) {
                        ToastUtils.showLong(context.getResources().getString(R.string.trackedCompanyOrInvestorError));
                    } else {
                        //操作成功，刷新本地Map
                        if (ObjectUtils.equals(item.get("tracked"), false)) {
                            item.put("tracked", true);
                            ToastUtils.showShort("追踪成功！");
                            MobclickAgent.onEvent(context,"TrackInvestmentInstitutionsTotal_ID");
                            MobclickAgent.onEvent(context,"search_TrackCompanyTotal_ID");
                        } else {
                            item.put("tracked", false);
                            ToastUtils.showShort("已取消追踪");
                            MobclickAgent.onEvent(context,"CancelTrackInvestmentInstitutionsTotal_ID");
                        }

                        notifyItemChanged(pos);
                    }
                }else{
                    // A non-zero reply code shows a short failure toast and leaves the row's state
                    // unchanged.
                    ToastUtils.showShort("追踪失败！");
                }

            }

            @Override
            public void onError(String ex, int code) {
                ToastUtils.showShort(context.getString(R.string.error_service));
            }

            @Override
            public void onComplete() {

            }
        });


        InvestorApi.toggleTrack(Integer.valueOf(item.get("id").toString()), req);

    }


    /**
     * Lets the host react, for example by showing an empty state, after updateData builds no rows.
     */
    public interface EmptyCallback {

        void onEmpty();
    }


    /**
     * Gets the report row map when a report row is tapped; no other row type calls it.
     */
    public interface ItemClickListener {
          void onItemClick(Map item);
    }


    /**
     * categoryId is 1 to 5 by group type as set in the title row's click handler, or 0 for a type
     * that handler does not list.
     */
    public interface CategoryClickListener {
        void onCategoryClick(int categoryId);
    }




}
