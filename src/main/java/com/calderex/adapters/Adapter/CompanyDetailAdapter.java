/*
 * Flattens a server list of company-detail sections into one row list for a RecyclerView, then
 * inflates and binds a different layout for each row. buildItems walks the input maps in order,
 * tags every row it keeps with an "item_type" integer, and inserts synthetic header rows (type 0)
 * and fixed guide-image rows (types 15 to 19) between sections. getItemViewType and
 * onBindViewHolder both read that key back, so the value chosen in buildItems decides both the
 * layout and the binding branch. companyCode and companyId come from the base-info section and are
 * later read by header clicks, the list-more screen and the nested business-info menu. foldState
 * is a single adapter-wide flag that collapses or expands the activity tags.
 */
package com.calderex.adapters.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.adapters.ViewHolder.InvestorGuideViewHolder;
import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.CompanyGongShangActivity;
import com.calderex.module.home.activity.CompanyListMoreActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.home.activity.InvestorNativeDetailActivity;
import com.calderex.module.home.activity.PdfViewActivity;
import com.calderex.module.home.activity.TagSearchResultActivity;
import com.calderex.module.industry.activity.IndustryDetailActivity;
import com.calderex.module.message.activity.CompanyAllMessageActivity;
import com.calderex.widget.PagerLayout.PagerGridLayoutManager;
import com.calderex.widget.RoundImageView;
import com.calderex.base.BaseActivity;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.calderex.utils.ImageUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.calderex.utils.AmountFormatter;
import com.blankj.utilcode.util.ObjectUtils;
import com.calderex.utils.SpanUtils;
import com.blankj.utilcode.util.StringUtils;
import app.core.data.net.config.ApiConfig;
import com.calderex.utils.RDConstants;
import com.calderex.adapters.Adapter.TagListAdapter;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rows are untyped Maps and the adapter is a raw RecyclerView.Adapter, so every field access is a
 * cast. A row whose fields don't match its item_type fails with a ClassCastException or
 * NullPointerException when it is bound, not when it is added.
 */
public class CompanyDetailAdapter extends RecyclerView.Adapter {

    /**
     * Created once from the constructor's context and shared by every onCreateViewHolder branch
     * and by the tag-chip adapters built in bindTags.
     */
    private LayoutInflater inflater;
    /**
     * Used to start activities, load resources and reach the clipboard. bindFundNeed casts it to
     * BaseActivity, so the adapter must be built with a BaseActivity context for that row's
     * buttons to work.
     */
    private Context context;
    /**
     * Flat list of row maps; each map carries an "item_type" key set by buildItems. It stays null
     * until the first setData, which is why getItemCount checks for null.
     */
    private List items = null;
    /**
     * Holds the business-info section map once that section has been seen; it is assigned in
     * buildItems and kept across rebinds.
     */
    private Map gongShangMap = null;
    /**
     * Copied from the base-info section's "code" field. The business-info header click and the
     * menu items inside that row pass it on, so it is only meaningful after a base-info section
     * has been processed.
     */
    private String companyCode;
    /**
     * Parsed from the base-info section's "id" and sent to CompanyListMoreActivity when a "view
     * all" header is tapped; it stays 0 when no base-info section arrived.
     */
    private int companyId;
    /**
     * 0 means the activity tags show only the first tag plus an expand chip; 1 means they show
     * every tag plus a collapse chip. It is shared by the whole adapter, not stored per row.
     */
    private int foldState = 0;

    /**
     * Only stores the context and inflater; no rows exist until setData is called.
     */
    public CompanyDetailAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Reuses the existing list object on later calls and clears it, so rows from an earlier
     * company never mix with the new ones. The argument must be non-null, because buildItems calls
     * size() on it straight away.
     */
    public void setData(List data) {
        if (this.items == null) {
            this.items = new ArrayList();
        } else {
            this.items.clear();
        }
        this.buildItems(data);
    }

    /**
     * Switches on each input map's "type" string; a type with no case adds nothing, and a map
     * without "type" throws on toString. Output order follows input order, and several cases add
     * rows that belong to later sections (brief, guide images), so reordering the input sections
     * reorders those extra rows with them.
     */
    private void buildItems(List data) {
        for (int i = 0; i < data.size(); i++) {
            Map item = (Map) data.get(i);
            String type = item.get("type").toString();
            switch (type) {
                // The server "code" is kept on the row so bindVisitOverrun can pick which notice
                // text to show.
                case "company_detail_visit_overrun":
                    item.put("item_type", 100001);
                    items.add(item);
                    break;
                //基本信息
                case "company_detail_type_base_info":
                    // Besides adding the row, this case records companyCode and companyId for
                    // later clicks. parseInt throws if "id" is not a plain integer string, which
                    // aborts the whole build.
                    item.put("item_type", 1);
                    companyCode = item.get("code").toString();
                    companyId = Integer.parseInt(item.get("id").toString());
                    items.add(item);
                    break;
                //标签画像
                case "company_detail_type_tags":
                    // The tags section gets its own synthetic header first, so the header (type 0)
                    // always sits right above the tag row (type 2).
                    Map tagHead = new HashMap();
                    tagHead.put("type", "company_detail_type_tags");
                    tagHead.put("item_type", 0);
                    tagHead.put("name", "标签画像");
                    items.add(tagHead);
                    item.put("item_type", 2);
                    items.add(item);
                    break;
                //融资需求和项目方信息
                case "company_detail_type_fundneed":
                    // Nothing is added when the VO is missing or empty. Otherwise the VO's id
                    // picks the layout: a non-zero id gives type 13, the full funding-need card,
                    // and an id of "0" gives type 14, the view that only offers a copy button.
                    if (!ObjectUtils.isEmpty(item.get("person_CompanyRequireVO"))) {
                        Map requireMap = (Map) item.get("person_CompanyRequireVO");
                        if (Integer.valueOf(requireMap.get("id").toString()) != 0) {
                            item.put("item_type", 13);
                            items.add(item);
                        } else {
                            item.put("item_type", 14);
                            items.add(item);
                        }
                    }
                    break;
                //所属赛道
                case "company_detail_type_industry":
                    // Only the first entry of "list" becomes a row (type 12), even when there are
                    // more. An empty list skips the header and the row, but the brief header and
                    // brief row below are added either way because they live in this same case.
                    List industryList = (List) item.get("list");
                    if (industryList.size() > 0) {
                        // 添加头部
                        Map industryHead = new HashMap();
                        industryHead.put("item_type", 0);
                        industryHead.put("type", "company_detail_type_industry");
                        industryHead.put("name", "所属赛道");
                        items.add(industryHead);
                        Map industryItem = (Map) industryList.get(0);
                        industryItem.put("item_type", 12);
                        items.add(industryItem);
                    }

                    //公司简介
                    Map briefHead = new HashMap();
                    briefHead.put("item_type", 0);
                    briefHead.put("type", "company_detail_type_brief");
                    briefHead.put("name", "公司简介");
                    items.add(briefHead);

                    //简介
                    Map briefItem = new HashMap();
                    briefItem.put("item_type", 3);
                    items.add(briefItem);
                    break;
                //公司动态
                case "company_detail_type_dynamic":
                    // The messages sit two levels deep, under "person_CompanyTrackMessageVO" and
                    // then "msgVOList". Only the first message is shown, and a missing VO throws
                    // when get is called on null.
                    List dynamicList = (List) ((Map) item.get("person_CompanyTrackMessageVO")).get("msgVOList");
                    if (dynamicList.size() > 0) {
                        Map dynamicHead = new HashMap();
                        dynamicHead.put("item_type", 0);
                        dynamicHead.put("type", "company_detail_type_dynamic");
                        dynamicHead.put("name", "公司动态");
                        items.add(dynamicHead);
                        Map dynamicItem = (Map) dynamicList.get(0);
                        dynamicItem.put("item_type", 4);
                        items.add(dynamicItem);
                    }
                    break;
                //工商信息
                case "company_detail_type_gongshang":
                    //添加头部
                    Map gongShangHead = new HashMap();
                    gongShangHead.put("item_type", 0);
                    gongShangHead.put("type", "company_detail_type_gongshang");
                    gongShangHead.put("name", "工商信息");
                    items.add(gongShangHead);
                    item.put("item_type", 5);
                    gongShangMap = item;
                    items.add(item);
                    break;
                //融资历程
                case "company_detail_type_funding":
                    // Each entry of the list gets "item_index" so bindFunding can draw the
                    // timeline dots. For a list of 3 the indexes are 0, 1, 2; for 2 they are 0, 2;
                    // for a single entry the first branch sets 0 and then overwrites it with 3.
                    List fundList = (List) item.get("list");
                    if (fundList.size() > 0) {
                        Map fundHead = new HashMap();
                        fundHead.put("item_type", 0);
                        fundHead.put("type", "company_detail_type_funding");
                        fundHead.put("name", "融资历程");
                        items.add(fundHead);
                        for (int j = 0; j < fundList.size(); j++) {
                            Map fundItem = (Map) fundList.get(j);
                            if (j == 0) {
                                fundItem.put("item_index", 0);
                                if (fundList.size() == 1) {
                                    fundItem.put("item_index", 3);
                                }
                            } else if (j == fundList.size() - 1) {
                                fundItem.put("item_index", 2);
                            } else {
                                fundItem.put("item_index", 1);
                            }
                            fundItem.put("item_type", 6);
                            items.add(fundItem);
                        }
                    }
                    /**
                     * 添加知识产权
                     * */
                    //添加头部
                    Map guideOneHead = new HashMap();
                    guideOneHead.put("item_type", 0);
                    guideOneHead.put("type", "COMPANY_DETAUL_TYPE_GUIDE1");
                    guideOneHead.put("name", "知识产权");
                    items.add(guideOneHead);
                    Map guideOneItem = new HashMap();
                    guideOneItem.put("item_type", 15);
                    // The drawable resource id is stored as a boxed int and parsed back from its
                    // string form when the row is bound.
                    guideOneItem.put("image", R.mipmap.company_guide1);
                    items.add(guideOneItem);
                    break;
                //团队成员
                case "company_detail_type_members":
                    // At most three members are shown. With 5 members showSize stays 3 and the
                    // header's "more" flag is true; with 2 members showSize becomes 2 and "more"
                    // is false, which bindHead uses to show or hide the "view all" link.
                    List memList = (List) item.get("list");
                    if (memList.size() > 0) {
                        Map memHead = new HashMap();
                        memHead.put("item_type", 0);
                        memHead.put("type", "company_detail_type_members");
                        memHead.put("name", "团队成员");
                        int showSize = 3;
                        if (memList.size() > 3) {
                            memHead.put("more", true);
                        } else {
                            showSize = memList.size();
                            memHead.put("more", false);
                        }
                        items.add(memHead);
                        for (int j = 0; j < showSize; j++) {
                            Map memItem = (Map) memList.get(j);
                            memItem.put("item_type", 8);
                            // Every member row starts folded (isFold 0), so its description is cut
                            // to three lines until tapped.
                            memItem.put("isFold", 0);
                            items.add(memItem);
                        }

                        /**
                         * 添加已离职成员
                         * */
                        //先添加头部
                        Map guideTwoHead = new HashMap();
                        guideTwoHead.put("item_type", 0);
                        guideTwoHead.put("type", "COMPANY_DETAUL_TYPE_GUIDE2");
                        guideTwoHead.put("name", "已离职成员");
                        items.add(guideTwoHead);
                        Map guideTwoItem = new HashMap();
                        guideTwoItem.put("item_type", 16);
                        guideTwoItem.put("image", R.mipmap.company_guide2);
                        items.add(guideTwoItem);
                    }
                    break;
                case "company_detail_type_jobs":
                    // Same three-row limit and "more" flag as members; job rows (type 9) use the
                    // source maps directly.
                    List jobList = (List) item.get("list");
                    if (jobList.size() > 0) {
                        Map jobHead = new HashMap();
                        jobHead.put("item_type", 0);
                        jobHead.put("type", "company_detail_type_jobs");
                        jobHead.put("name", "招聘信息");
                        int showSize = 3;
                        if (jobList.size() > 3) {
                            jobHead.put("more", true);
                        } else {
                            showSize = jobList.size();
                            jobHead.put("more", false);
                        }
                        items.add(jobHead);
                        for (int j = 0; j < showSize; j++) {
                            Map jobItem = (Map) jobList.get(j);
                            jobItem.put("item_type", 9);
                            items.add(jobItem);
                        }
                    }
                    break;
                case "company_detail_type_news":
                    // Same three-row limit, but each news entry is a JSON string that is parsed
                    // into a fresh map before being tagged with type 10; an entry that is not a
                    // String fails the cast.
                    List newsList = (List) item.get("list");
                    if (newsList.size() > 0) {
                        Map newsHead = new HashMap();
                        newsHead.put("item_type", 0);
                        newsHead.put("type", "company_detail_type_news");
                        newsHead.put("name", "相关新闻");
                        int showSize = 3;
                        if (newsList.size() > 3) {
                            newsHead.put("more", true);
                        } else {
                            showSize = newsList.size();
                            newsHead.put("more", false);
                        }
                        items.add(newsHead);
                        for (int j = 0; j < showSize; j++) {
                            String jsonStr = (String) newsList.get(j);
                            Map newsItem = (Map) RDConstants.config.fromJson(jsonStr, RDConstants.mapType);

                            newsItem.put("item_type", 10);
                            items.add(newsItem);
                        }
                    }
                    break;
                case "company_detail_type_corporate":
                    // Same three-row limit for competitor companies, stored as type 11 rows.
                    List corpList = (List) item.get("list");
                    if (corpList.size() > 0) {
                        Map corpHead = new HashMap();
                        corpHead.put("item_type", 0);
                        corpHead.put("type", "company_detail_type_corporate");
                        corpHead.put("name", "竞争对手");
                        int showSize = 3;
                        if (corpList.size() > 3) {
                            corpHead.put("more", true);
                        } else {
                            showSize = corpList.size();
                            corpHead.put("more", false);
                        }
                        items.add(corpHead);
                        for (int j = 0; j < showSize; j++) {
                            Map coroItem = (Map) corpList.get(j);
                            coroItem.put("item_type", 11);
                            items.add(coroItem);
                        }
                    }

                    /**
                     * 添加对标上市公司
                     * 添加经营信息
                     * */
                    //添加对标上市公司头部
                    Map guideThreeHead = new HashMap();
                    guideThreeHead.put("item_type", 0);
                    guideThreeHead.put("type", "COMPANY_DETAUL_TYPE_GUIDE3");
                    guideThreeHead.put("name", "对标上市公司");
                    items.add(guideThreeHead);
                    Map guideThreeItem = new HashMap();
                    guideThreeItem.put("item_type", 17);
                    guideThreeItem.put("image", R.mipmap.company_guide3);
                    items.add(guideThreeItem);

                    //添加经营信息头部
                    Map guideFourHead = new HashMap();
                    guideFourHead.put("item_type", 0);
                    guideFourHead.put("type", "COMPANY_DETAUL_TYPE_GUIDE4");
                    guideFourHead.put("name", "经营信息");
                    items.add(guideFourHead);
                    Map guideFourItem = new HashMap();
                    guideFourItem.put("item_type", 18);
                    guideFourItem.put("image", R.mipmap.company_guide4);
                    items.add(guideFourItem);

                    /**
                     * 添加诉讼信息
                     * */
                    Map guideFiveHead = new HashMap();
                    guideFiveHead.put("item_type", 0);
                    guideFiveHead.put("type", "COMPANY_DETAUL_TYPE_GUIDE5");
                    guideFiveHead.put("name", "司法涉诉");
                    items.add(guideFiveHead);
                    Map guideFiveItem = new HashMap();
                    guideFiveItem.put("item_type", 19);
                    guideFiveItem.put("image", R.mipmap.company_guide5);
                    items.add(guideFiveItem);
                    break;
            }
        }
        // A single full refresh after all rows are built; RecyclerView then requests the type of
        // each row again through getItemViewType.
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v;
        if (viewType == 100001) {
            v = inflater.inflate(R.layout.visit_overrun_view_layout, parent, false);
            holder = new VisitOverrunViewHolder(v);
        } else if (viewType == 1) {
            v = inflater.inflate(R.layout.company_baseinfo_layout, parent, false);
            holder = new BaseInfoViewHolder(v);
        } else if (viewType == 0) {
            v = inflater.inflate(R.layout.company_detail_head_view, parent, false);
            holder = new HeadViewHolder(v);
        } else if (viewType == 2) {
            v = inflater.inflate(R.layout.company_detail_tags_view, parent, false);
            holder = new TagsViewHolder(v);
        } else if (viewType == 12) {
            v = inflater.inflate(R.layout.company_industry_layout, parent, false);
            holder = new IndustryViewHolder(v);
        } else if (viewType == 3) {
            v = inflater.inflate(R.layout.company_brief_view, parent, false);
            holder = new BriefViewHolder(v);
        } else if (viewType == 4) {
            v = inflater.inflate(R.layout.company_detail_dynamic_view, parent, false);
            holder = new DynamicViewHolder(v);
        } else if (viewType == 5) {
            v = inflater.inflate(R.layout.company_detail_gongshang_view, parent, false);
            holder = new GongShangViewHolder(v);
        } else if (viewType == 6) {
            v = inflater.inflate(R.layout.company_detail_fund_list_view, parent, false);
            holder = new FundingViewHolder(v);
        } else if (viewType == 8) {
            v = inflater.inflate(R.layout.company_detail_members_view, parent, false);
            holder = new MemberViewHolder(v);
        } else if (viewType == 9) {
            v = inflater.inflate(R.layout.company_jobs_view, parent, false);
            holder = new JobViewHolder(v);
        } else if (viewType == 10) {
            v = inflater.inflate(R.layout.company_detail_news_view, parent, false);
            holder = new NewsViewHolder(v);
        } else if (viewType == 11) {
            v = inflater.inflate(R.layout.company_detail_corporate_view, parent, false);
            holder = new CompanyViewHolder(v);
        } else if (viewType == 13) {
            //融资需求
            v = inflater.inflate(R.layout.company_detail_fund_need_view, parent, false);
            holder = new FundNeedViewHolder(v);
        } else if (viewType == 14) {
            //公司未认证，查看方式
            v = inflater.inflate(R.layout.compny_detail_fund_need_unverify_view, parent, false);
            holder = new FundNeedUnverifyViewHolder(v);
        } else if (viewType == 15 || viewType == 16 || viewType == 17 || viewType == 18 || viewType == 19) {
            v = inflater.inflate(R.layout.investor_guide_item_layout, parent, false);
            holder = new InvestorGuideViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The type is read again from the row map rather than from the holder; it matches the
        // holder's class because getItemViewType returns the same value for this position.
        final Map item = (Map) items.get(position);
        int viewType = Integer.valueOf(item.get("item_type").toString());
        if (viewType == 100001) {
            // 特殊显示的视图，用来阻止
            final VisitOverrunViewHolder viewHolder = (VisitOverrunViewHolder) holder;
            // The server code must be an integer string; Integer.valueOf throws on anything else.
            bindVisitOverrun(viewHolder, Integer.valueOf(item.get("code").toString()));
        } else if (viewType == 1) {
            //基本信息
            final BaseInfoViewHolder viewHolder = (BaseInfoViewHolder) holder;
            // centerInside with a placeholder keeps the logo unscaled beyond its bounds and shows
            // the preload image while Glide loads.
            RequestOptions options = new RequestOptions().centerInside().placeholder(R.drawable.preload_img).dontAnimate().dontTransform();
            Glide.with(context).load(item.get("logo").toString()).apply(options).into(viewHolder.logo);
            String companyName = item.get("name").toString();
            String status = item.get("companyStatus").toString();

            // The name is cut only when the status text contains the in-funding marker, since only
            // then does the funding icon take space beside it. A name of 10 Chinese characters
            // becomes its first 8 plus "...". A Latin name of 12 characters is kept, while one of
            // 20 becomes its first 14 plus "...". Names of 8 characters or fewer are never cut.
            if (status.contains("融资中") && !StringUtils.isEmpty(status)) {
                viewHolder.fundingIcon.setVisibility(View.VISIBLE);
                if (companyName.length() > 8) {
                    if (containsChinese(companyName)) {
                        companyName = companyName.substring(0, 8) + "...";
                    } else {
                        if (companyName.length() > 14) {
                            companyName = companyName.substring(0, 14) + "...";
                        }
                    }
                }
            } else {
                viewHolder.fundingIcon.setVisibility(View.GONE);
            }
            viewHolder.nameText.setText(companyName);

            String brief = item.get("brief").toString();
            viewHolder.briefText.setText(brief);
            // establishDate must be epoch milliseconds whose string form parses as a long; it is
            // shown as year-month-day in the device locale.
            Object dateObj = item.get("establishDate");
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String dateStr = TimeUtils.millis2String(Long.valueOf(String.valueOf(dateObj)).longValue(), sDateFormat);
            viewHolder.roundText.setText(item.get("roundName").toString());
            viewHolder.locationText.setText(item.get("locationName").toString());
            viewHolder.timeText.setText(dateStr);
        } else if (viewType == 0) {
            //头部
            final HeadViewHolder viewHolder = (HeadViewHolder) holder;
            bindHead(viewHolder, item);
        } else if (viewType == 2) {
            final TagsViewHolder viewHolder = (TagsViewHolder) holder;
            bindTags(viewHolder, item);
        } else if (viewType == 12) {
            //所属赛道
            final IndustryViewHolder viewHolder = (IndustryViewHolder) holder;
            // No centerInside here, unlike the logo, so the background image is scaled by the
            // ImageView's own settings.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.preload_img).dontAnimate().dontTransform();
            viewHolder.nameText.setText(item.get("name").toString());
            viewHolder.countText.setText(item.get("countCompany") + "个精选公司 >");
            // Only the first upper-level tag is used. It is stored as a JSON string, so it is
            // parsed to a map, and its tagId builds the image path: a tagId whose string form is
            // 42 gives BASE_URL followed by /file/tag42.png.
            if (!ObjectUtils.isEmpty(item.get("upperLevel1Tags"))) {
                List tagList = (List) item.get("upperLevel1Tags");
                if (tagList.size() > 0) {
                    Map tempMap = (Map) RDConstants.config.fromJson(tagList.get(0).toString(), RDConstants.mapType);
                    String imgUrl = ApiConfig.BASE_URL + "/file/tag" + tempMap.get("tagId") + ".png";
                    Glide.with(context).load(imgUrl).apply(options).into(viewHolder.bgImage);
                }
            }
            // The click listener is set on every bind, so a recycled holder always opens the
            // industry of the row it currently shows.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, IndustryDetailActivity.class);
                    intent.putExtra("code", item.get("code").toString());
                    ActivityUtils.startActivity(intent);
                }
            });

        } else if (viewType == 3) {
            //简介
            final BriefViewHolder viewHolder = (BriefViewHolder) holder;
            // The description comes from the row at index 0, which is the base-info company map
            // when that section is first in the input; an empty or missing "desc" shows the
            // no-brief placeholder instead.
            Map tempMap = (Map) this.items.get(0);
            if (ObjectUtils.isEmpty(tempMap.get("desc"))) {
                viewHolder.descText.setText("暂无简介");
            } else {
                viewHolder.descText.setText(tempMap.get("desc").toString());
            }
        } else if (viewType == 4) {
            //公司动态
            final DynamicViewHolder viewHolder = (DynamicViewHolder) holder;
            // Company updates show only year and month, unlike the other dates in this adapter,
            // which show the full day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
            String time = TimeUtils.millis2String(Long.valueOf(String.valueOf(item.get("createTime"))).longValue(), sdf);
            viewHolder.timeText.setText(time);
            viewHolder.titleText.setText(item.get("message").toString());
        } else if (viewType == 5) {
            //工商信息
            final GongShangViewHolder viewHolder = (GongShangViewHolder) holder;
            // Each label is the fixed prefix plus the raw field; a missing name or legal person
            // throws on toString.
            String name = "公司名称：" + item.get("name").toString();
            String legal = "法人代表：" + item.get("legalPersonName").toString();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String createTime = TimeUtils.millis2String(Long.valueOf(String.valueOf(item.get("establishTime"))).longValue(), sdf);
            createTime = "成立时间：" + createTime;
            viewHolder.nameText.setText(name);
            viewHolder.legalText.setText(legal);
            viewHolder.createTimeText.setText(createTime);
        } else if (viewType == 6) {
            //融资历程
            final FundingViewHolder viewHolder = (FundingViewHolder) holder;
            this.bindFunding(viewHolder, item);
        } else if (viewType == 8) {
            //团队成员
            final MemberViewHolder viewHolder = (MemberViewHolder) holder;
            // Avatar loading uses the same centerInside and placeholder options as the company
            // logo.
            RequestOptions options = new RequestOptions().centerInside().placeholder(R.drawable.preload_img).dontAnimate().dontTransform();
            Glide.with(context).load(item.get("photo").toString()).apply(options).into(viewHolder.avatar);
            viewHolder.nameText.setText(item.get("name").toString());
            String jobStr = item.get("position").toString();
            String proName = item.get("education").toString();
            // Builds the second line from position and education. Both present gives "position
            // education"; only position keeps it as is (the empty branch); only education gives
            // just education; neither gives an empty string.
            if (!StringUtils.isEmpty(jobStr) && !StringUtils.isEmpty(proName)) {
                jobStr = jobStr + "   " + proName;
            } else if (!StringUtils.isEmpty(jobStr) && StringUtils.isEmpty(proName)) {

            } else if (StringUtils.isEmpty(jobStr) && !StringUtils.isEmpty(proName)) {
                jobStr = proName;
            } else {
                jobStr = "";
            }
            viewHolder.jobText.setText(jobStr);
            viewHolder.descText.setText(item.get("desc").toString());
            // The fold flag is compared with Integer 0, the value buildItems stores, so a folded
            // row shows three lines ending in an ellipsis and an unfolded row allows up to 1000
            // lines.
            if (item.get("isFold").equals(0)) {
                viewHolder.descText.setMaxLines(3);
                viewHolder.descText.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                viewHolder.descText.setMaxLines(1000);
            }
            // Tapping flips isFold on the shared row map and rebinds only this row, so the fold
            // state lives in the data and survives holder recycling.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.get("isFold").equals(0)) {
                        item.put("isFold", 1);
                    } else {
                        item.put("isFold", 0);
                    }
                    notifyItemChanged(position);
                }
            });

        } else if (viewType == 9) {
            //招聘信息
            final JobViewHolder viewHolder = (JobViewHolder) holder;
            viewHolder.jobName.setText(item.get("position").toString());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String time = TimeUtils.millis2String(Long.valueOf(String.valueOf(item.get("startDate"))).longValue(), sdf);
            viewHolder.timeText.setText(time);
            viewHolder.salaryText.setText(item.get("salary").toString());
            // Location, work years and education are joined with a spaced bar separator into one
            // detail line.
            String detail = item.get("locationName") + "  |  " + item.get("workYear") + "  |  " + item.get("education");
            viewHolder.detailText.setText(detail);
        } else if (viewType == 10) {
            //相关新闻
            final NewsViewHolder viewHolder = (NewsViewHolder) holder;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String timeStr = TimeUtils.millis2String(Long.valueOf(String.valueOf(item.get("date"))).longValue(), sdf);

            viewHolder.titleText.setText(item.get("title").toString());
            viewHolder.timeText.setText(timeStr);
            // The news "_id" is passed to the web view as "newsLink" with the news_detail type.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("type", "news_detail");
                    intent.putExtra("newsLink", item.get("_id").toString());
                    ActivityUtils.startActivity(intent);
                }
            });
        } else if (viewType == 11) {
            //竞争对手
            final CompanyViewHolder viewHolder = (CompanyViewHolder) holder;
            RequestOptions options = new RequestOptions().centerInside().placeholder(R.drawable.preload_img).dontAnimate().dontTransform();
            Glide.with(context).load(item.get("logo").toString()).apply(options).into(viewHolder.icon);
            viewHolder.nameText.setText(item.get("name").toString());
            viewHolder.descText.setText(item.get("brief").toString());
            viewHolder.roundText.setText(item.get("roundName").toString());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Object dateObj = item.get("establishDate");
            // A missing or empty establishDate shows the unknown-date text instead of being
            // parsed, so competitors without a date do not throw here.
            String dateStr = ObjectUtils.isEmpty(dateObj) ? "成立时间未知" : TimeUtils.millis2String(Long.valueOf(String.valueOf(dateObj)).longValue(), sdf);
            String timeStr = item.get("locationName") + "  |  " + dateStr;

            viewHolder.timeText.setText(timeStr);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
                    intent.putExtra("code", item.get("code").toString());
                    intent.putExtra("name", item.get("name").toString());
                    // The id is cast to Number and narrowed to int, so it must be a numeric value
                    // in the map, not a string.
                    intent.putExtra("id", ((Number) item.get("id")).intValue());
                    ActivityUtils.startActivity(intent);
                }
            });
        } else if (viewType == 13) {
            //融资需求
            Map requireMap = (Map) item.get("person_CompanyRequireVO");
            final FundNeedViewHolder viewHolder = (FundNeedViewHolder) holder;
            bindFundNeed(viewHolder, requireMap);
        } else if (viewType == 14) {
            //公司未认证，点击查看
            final FundNeedUnverifyViewHolder viewHolder = (FundNeedUnverifyViewHolder) holder;
            bindWechatCopy(viewHolder);
        } else if (viewType == 15 || viewType == 16 || viewType == 17 || viewType == 18 || viewType == 19) {
            final InvestorGuideViewHolder viewHolder = (InvestorGuideViewHolder) holder;
            // The resource id is parsed back from the value buildItems stored and set as the
            // background image of the guide row.
            LogUtils.d(Integer.parseInt(item.get("image").toString()));
            viewHolder.backgroundImage.setImageResource(Integer.parseInt(item.get("image").toString()));
            // Copies the guide's title text to the clipboard and switches the button to its copied
            // label, border and color. Nothing in the bind resets that look, so it stays until the
            // view is inflated again.
            viewHolder.copyButtonOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /**
                     * 复制
                     * */
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("", viewHolder.titleText.getText()));
                    viewHolder.copyButtonOne.setText("已复制");
                    viewHolder.copyButtonOne.setBackgroundResource(R.drawable.copy_wx_selected_border);
                    viewHolder.copyButtonOne.setTextColor(context.getResources().getColor(R.color.top_title_normal_color, null));
                }
            });
            // Same copy flow as the first button, but it copies the brief text.
            viewHolder.copyButtonTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    /**
                     * 复制
                     * */
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("", viewHolder.briefText.getText()));
                    viewHolder.copyButtonTwo.setText("已复制");
                    viewHolder.copyButtonTwo.setBackgroundResource(R.drawable.copy_wx_selected_border);
                    viewHolder.copyButtonTwo.setTextColor(context.getResources().getColor(R.color.top_title_normal_color, null));
                }
            });

        }
    }

    /**
     * 打开pdf
     */
    private void openPdf(Map map) {
        map.put("filename", map.get("name"));
        map.put("isBP", "Y");
        map.put("fileid", map.get("fileId"));
        String url = ApiConfig.BASE_URL + "/file/" + map.get("fileid") + "/" + map.get("filename").toString();
        Intent intent = new Intent(context, PdfViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", map.get("filename").toString());
        intent.putExtra("map", (Serializable) map);

        ActivityUtils.startActivity(intent);
    }

    /**
     * Fills the funding-need card from the VO map. The BP button is shown only when hasBP is "Y";
     * its click opens the first BP entry as a PDF, or shows access-limit dialog 1 when the list is
     * empty or its first entry is empty. The WeChat button always shows that dialog. The rest of
     * the card is filled by bindFundStatus and bindNewsSource.
     */
    private void bindFundNeed(final FundNeedViewHolder viewHolder, Map requireMap) {
        if (StringUtils.equals(requireMap.get("hasBP").toString(), "Y")) {
            viewHolder.bpDownloadButton.setVisibility(View.VISIBLE);
            viewHolder.bpDownloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List bpList = (List) requireMap.get("fundingReqBps");
                    if (bpList.size() > 0) {
                        Map tempMap = (Map) bpList.get(0);
                        if (ObjectUtils.isEmpty(tempMap)) {
                            ((BaseActivity) context).showAccessLimitDialog(1);
                        } else {
                            openPdf(tempMap);
                        }
                    } else {
                        ((BaseActivity) context).showAccessLimitDialog(1);
                    }
                }
            });
        } else {
            viewHolder.bpDownloadButton.setVisibility(View.GONE);
        }

        viewHolder.wxCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).showAccessLimitDialog(1);
            }
        });
        //融资状态
        int status = Integer.valueOf(requireMap.get("status").toString());

        bindFundStatus(status, viewHolder);

        String completeTime = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // An endDate of "0" means no date and shows "-"; any other value is parsed as epoch
        // milliseconds.
        Object tempObj = requireMap.get("endDate");
        completeTime = StringUtils.equals("0", tempObj.toString()) ? "-" : TimeUtils.millis2String(Long.valueOf(String.valueOf(tempObj)).longValue(), sdf);

        ForegroundColorSpan textColor = new ForegroundColorSpan(context.getResources().getColor(R.color.color_text_one_level, null));
        SpannableStringBuilder builder = new SpannableStringBuilder("完成时间：" + completeTime);
        // The color span starts at 5, the length of the five-character completion-time label, so
        // only the date after it takes the first-level text color.
        builder.setSpan(textColor, 5, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        viewHolder.completeTimeText.setText(builder);

        //发布时间
        tempObj = requireMap.get("publishDate");
        String publishTime = "";
        // Same "0" means "-" rule as the completion time; the publish date has no label or span.
        publishTime = StringUtils.equals("0", tempObj.toString()) ? "-" : TimeUtils.millis2String(Long.valueOf(String.valueOf(tempObj)).longValue(), sdf);
        viewHolder.publishTimeText.setText(publishTime);

        //融资轮次
        String roundName = requireMap.get("roundName").toString();
        // Both bounds must parse as longs, so a missing or non-numeric value throws here. They go
        // through AmountFormatter and are combined into one range text.
        Long investmentMin = Long.valueOf(requireMap.get("investmentMin").toString());
        Long investmentMax = Long.valueOf(requireMap.get("investmentMax").toString());
        String min = AmountFormatter.format(investmentMin);
        String max = AmountFormatter.format(investmentMax);
        String rs = "";
        // When both formatted strings are equal, even both empty, the single value is used; two
        // non-empty values give "min~max"; if one side is empty, the other is shown alone.
        if (StringUtils.equals(min, max)) {
            rs = max;
        } else if (!StringUtils.isEmpty(min) && !StringUtils.isEmpty(max)) {
            rs = min + "~" + max;
        } else if (StringUtils.isEmpty(min) && !StringUtils.isEmpty(max)) {
            rs = max;
        } else if (StringUtils.isEmpty(max) && !StringUtils.isEmpty(min)) {
            rs = min;
        }
        viewHolder.fundNeedText.setText(roundName + "   " + rs);


        //盈亏平衡点
        tempObj = requireMap.get("breakevenStr");
        String breakevenStr = tempObj.toString();
        tempObj = requireMap.get("incomingLevelStr");
        String incomingLevelStr = tempObj.toString();

        // An empty breakeven text makes its view INVISIBLE, so it keeps its space; a non-empty one
        // gets the rounded border. An empty income-level text is removed with GONE. Neither branch
        // makes its view visible again.
        if (StringUtils.isEmpty(breakevenStr)) {
            viewHolder.breakevenText.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.breakevenText.setBackgroundResource(R.drawable.radius_boder_2px);
        }
        if (StringUtils.isEmpty(incomingLevelStr)) {
            viewHolder.incomingLevelText.setVisibility(View.GONE);
        }
        viewHolder.breakevenText.setText(breakevenStr);
        viewHolder.incomingLevelText.setText(incomingLevelStr);

        // Description, customers and fund use each fall back to "-" when missing or empty.
        if (!ObjectUtils.isEmpty(requireMap.get("description"))) {
            viewHolder.projectHighText.setText(requireMap.get("description").toString());
        } else {
            viewHolder.projectHighText.setText("-");
        }

        if (!ObjectUtils.isEmpty(requireMap.get("customers"))) {
            viewHolder.clientText.setText(requireMap.get("customers").toString());
        } else {
            viewHolder.clientText.setText("-");
        }

        if (!ObjectUtils.isEmpty(requireMap.get("fundUseDesc"))) {
            viewHolder.capitalText.setText(requireMap.get("fundUseDesc").toString());
        } else {
            viewHolder.capitalText.setText("-");
        }
        // sourceType must be an integer string; it decides how the source line reads and whether
        // it is clickable.
        bindNewsSource(Integer.valueOf(requireMap.get("sourceType").toString()), requireMap, viewHolder);
    }


    /**
     * 信息来源
     */
    private void bindNewsSource(int sourceType, final Map requireMap, FundNeedViewHolder viewHolder) {
        if (sourceType == 75020) {
            String newsName = requireMap.get("newsName").toString();
            if (StringUtils.isEmpty(newsName)) {
                viewHolder.needSourceText.setText("-");
            } else {
                newsName = "新闻  " + newsName;
                ForegroundColorSpan textColor = new ForegroundColorSpan(context.getResources().getColor(R.color.color_theme, null));
                SpannableStringBuilder builder = new SpannableStringBuilder(newsName);
                builder.setSpan(textColor, 4, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                viewHolder.needSourceText.setText(builder);
                viewHolder.wxCopyButton.setVisibility(View.INVISIBLE);
                viewHolder.needSourceText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("type", "news_detail");
                        intent.putExtra("newsLink", requireMap.get("newsCode").toString());
                        ActivityUtils.startActivity(intent);
                    }
                });
            }
        } else if (sourceType == 75030) {
            viewHolder.needSourceText.setText("独家");
        } else if (sourceType == 75040) {
            viewHolder.needSourceText.setText("燧石星火");
        } else if (sourceType == 75050) {
            viewHolder.needSourceText.setText("企业提供");
        } else {
            viewHolder.needSourceText.setText("-");
        }
    }

    /**
     * Only 74010 and 74020 set an icon, and only 74020 shows the completion-time line. 74030 and
     * unknown codes set text but no icon, so a recycled view can keep the icon it had before.
     */
    private void bindFundStatus(int status, FundNeedViewHolder viewHolder) {
        if (status == 74010) {
            ImageUtils.setStatusIcon(viewHolder.statusText, R.mipmap.fund_status_funding_icon);
            viewHolder.statusText.setText("  融资中");
            viewHolder.completeTimeText.setVisibility(View.GONE);
        } else if (status == 74020) {
            ImageUtils.setStatusIcon(viewHolder.statusText, R.mipmap.fund_status_complete);
            viewHolder.statusText.setText("  融资完成");
            viewHolder.completeTimeText.setVisibility(View.VISIBLE);
        } else if (status == 74030) {
            viewHolder.completeTimeText.setVisibility(View.GONE);
            viewHolder.statusText.setText("下架");
        } else {
            viewHolder.completeTimeText.setVisibility(View.GONE);
            viewHolder.statusText.setText("-");
        }
    }

    /**
     * The span starts at 3, the length of the three-character WeChat label, so only the ID after
     * it is recolored and set to 14dp. The copy button places the same fixed ID on the clipboard
     * and switches to its copied style.
     */
    private void bindWechatCopy(final FundNeedUnverifyViewHolder viewHolder) {
        ForegroundColorSpan textColor = new ForegroundColorSpan(context.getResources().getColor(R.color.color_text_one_level, null));
        SpannableStringBuilder builder = new SpannableStringBuilder("微信：demo_wechat_id");
        builder.setSpan(textColor, 3, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(SizeUtils.dp2px(14)), 3, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        viewHolder.wxNumText.setText(builder);

        viewHolder.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 复制
                 * */
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("", "demo_wechat_id"));
                viewHolder.copyButton.setText("已复制");
                viewHolder.copyButton.setBackgroundResource(R.drawable.copy_btn_selected_border);
                viewHolder.copyButton.setTextColor(context.getResources().getColor(R.color.top_title_normal_color, null));
            }
        });
    }

    /**
     * The header's own "type" becomes list_type, so the more-list screen knows which section to
     * load for companyId.
     */
    private void openCompanyList(Map item) {
        String listType = item.get("type").toString();
        Intent intent = new Intent(context, CompanyListMoreActivity.class);
        intent.putExtra("list_type", listType);
        intent.putExtra("name", item.get("name").toString());
        intent.putExtra("companyId", this.companyId);
        ActivityUtils.startActivity(intent);
    }

    /**
     * Header holders are reused across sections, so the name, departed-label, top line and click
     * listener are reset first and then set per type; every branch also sets the right-hand link's
     * visibility.
     */
    private void bindHead(final HeadViewHolder viewHolder, final Map item) {
        final String type = item.get("type").toString();
        viewHolder.headName.setText(item.get("name").toString());
        viewHolder.lizhiText.setVisibility(View.GONE);
        viewHolder.headName.setVisibility(View.VISIBLE);
        viewHolder.topLine.setVisibility(View.VISIBLE);
        viewHolder.itemView.setOnClickListener(null);
        if (StringUtils.equals(type, "company_detail_type_tags")) {
            viewHolder.topLine.setVisibility(View.GONE);
            viewHolder.titleNameText.setVisibility(View.INVISIBLE);
        } else if (StringUtils.equals(type, "company_detail_type_industry")) {
            // Three spaces are appended and the last one is replaced by a 15x14dp star image span,
            // leaving two spaces between the title and the star.
            Drawable drawable = context.getResources().getDrawable(R.drawable.star, null);
            drawable.setBounds(0, 0, SizeUtils.dp2px(15), SizeUtils.dp2px(14));
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            SpannableStringBuilder builder = new SpannableStringBuilder(item.get("name") + "   ");
            builder.setSpan(imageSpan, builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            viewHolder.headName.setText(builder);
            viewHolder.titleNameText.setVisibility(View.INVISIBLE);
        } else if (StringUtils.equals(type, "company_detail_type_dynamic")) {
            viewHolder.titleNameText.setVisibility(View.VISIBLE);
            viewHolder.titleNameText.setText("全部动态 >");
            // The all-updates screen gets name and id from the row at index 0, the base-info map
            // when that section comes first.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map headItem = (Map) items.get(0);
                    Intent intent = new Intent(context, CompanyAllMessageActivity.class);
                    intent.putExtra("name", headItem.get("name").toString());
                    intent.putExtra("id", Integer.valueOf(headItem.get("id").toString()));
                    ActivityUtils.startActivity(intent);
                }
            });
        } else if (StringUtils.equals(type, "company_detail_type_gongshang")) {
            viewHolder.titleNameText.setVisibility(View.VISIBLE);
            viewHolder.titleNameText.setText("查看全部 >");
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CompanyGongShangActivity.class);
                    intent.putExtra("code", companyCode);
                    ActivityUtils.startActivity(intent);
                }
            });

        } else if (StringUtils.equals(type, "company_detail_type_members")) {
            //团队成员
            viewHolder.topLine.setVisibility(View.VISIBLE);
            // The link text shows only when buildItems found more than three entries, but the
            // whole header is clickable either way.
            if (item.get("more").equals(true)) {
                viewHolder.titleNameText.setText("查看全部 >");
                viewHolder.titleNameText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.titleNameText.setVisibility(View.GONE);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCompanyList(item);
                }
            });
        } else if (StringUtils.equals(type, "company_detail_type_jobs")) {
            //招聘信息
            viewHolder.topLine.setVisibility(View.VISIBLE);
            if (item.get("more").equals(true)) {
                viewHolder.titleNameText.setText("查看全部 >");
                viewHolder.titleNameText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.titleNameText.setVisibility(View.GONE);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCompanyList(item);
                }
            });
        } else if (StringUtils.equals(type, "company_detail_type_news")) {
            //新闻
            viewHolder.topLine.setVisibility(View.VISIBLE);
            if (item.get("more").equals(true)) {
                viewHolder.titleNameText.setText("查看全部 >");
                viewHolder.titleNameText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.titleNameText.setVisibility(View.GONE);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCompanyList(item);
                }
            });
        } else if (StringUtils.equals(type, "company_detail_type_corporate")) {
            //竞争对手
            viewHolder.topLine.setVisibility(View.VISIBLE);
            if (item.get("more").equals(true)) {
                viewHolder.titleNameText.setText("查看全部 >");
                viewHolder.titleNameText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.titleNameText.setVisibility(View.GONE);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCompanyList(item);
                }
            });
        } else if (StringUtils.equals(type, "COMPANY_DETAUL_TYPE_GUIDE1") || StringUtils.equals(type, "COMPANY_DETAUL_TYPE_GUIDE2") || StringUtils.equals(type, "COMPANY_DETAUL_TYPE_GUIDE3") || StringUtils.equals(type, "COMPANY_DETAUL_TYPE_GUIDE4") || StringUtils.equals(type, "COMPANY_DETAUL_TYPE_GUIDE5")) {
            viewHolder.titleNameText.setVisibility(View.GONE);
            if (StringUtils.equals(type, "COMPANY_DETAUL_TYPE_GUIDE2")) {
                viewHolder.topLine.setVisibility(View.GONE);
                viewHolder.headName.setVisibility(View.GONE);
                viewHolder.lizhiText.setVisibility(View.VISIBLE);
                viewHolder.lizhiText.setText(item.get("name").toString());
            } else {
                viewHolder.headName.setVisibility(View.VISIBLE);
                viewHolder.topLine.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.titleNameText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setData has created the list.
        return this.items == null ? 0 : this.items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Must return the same value onCreateViewHolder and onBindViewHolder expect, so it reads
        // the stored "item_type" rather than computing one.
        Map item = (Map) items.get(position);
        return Integer.valueOf(item.get("item_type").toString());
    }

    /**
     * 标签
     */
    private void bindTags(final TagsViewHolder holder, Map item) {
        List listNo = (List) item.get("list");
        List list = new ArrayList();
        for (int i = 0; i < listNo.size(); i++) {
            Map lv1Map = (Map) listNo.get(i);
            if (!ObjectUtils.isEmpty(lv1Map.get("lv1"))) {
                Map tempar = (Map) lv1Map.get("lv1");
                if (!StringUtils.equals(tempar.get("active").toString(), "N")) {
                    list.add(lv1Map.get("lv1"));
                }
            }
            if (!ObjectUtils.isEmpty(lv1Map.get("lv2Tags"))) {
                List lv2List = (List) lv1Map.get("lv2Tags");
                for (int j = 0; j < lv2List.size(); j++) {
                    Map lv2Map = (Map) lv2List.get(j);
                    if (!ObjectUtils.isEmpty(lv2Map.get("lv2"))) {
                        Map lv2Temp = (Map) lv2Map.get("lv2");
                        if (!StringUtils.equals(lv2Temp.get("active").toString(), "N")) {
                            list.add(lv2Map.get("lv2"));
                        }
                    }
                    if (!ObjectUtils.isEmpty(lv2Map.get("lv3Tags"))) {
                        List lv3List = (List) lv2Map.get("lv3Tags");
                        for (int k = 0; k < lv3List.size(); k++) {
                            Map lv3Map = (Map) lv3List.get(k);
                            if (!StringUtils.equals(lv3Map.get("active").toString(), "N")) {
                                list.add(lv3Map);
                            }
                        }
                    }
                }
            }
        }
        //标签显示在赛道里面
        List yellowTags = new ArrayList<>();
        //赛道
        List industryTypes = new ArrayList<>();
        //活动
        List activities = new ArrayList<>();

        // Types 11100 and 11053 go to the yellow group, 11054 to activities, and types 11011 to
        // 11049 to the industry group. Tags with any other type, or with no type, are dropped.
        for (int i = 0; i < list.size(); i++) {
            Map tagMap = (Map) list.get(i);
            if (!ObjectUtils.isEmpty(tagMap.get("type"))) {
                Number number = (Number) tagMap.get("type");
                if (number.intValue() == 11100 || number.intValue() == 11053) {
                    yellowTags.add(tagMap);
                } else if (number.intValue() == 11054) {
                    activities.add(tagMap);
                } else if (number.intValue() > 11010 && number.intValue() < 11050) {
                    industryTypes.add(tagMap);
                }
            }
        }
        //添加黄色socialtag
        if (yellowTags.size() > 0) {
            // Within the yellow group, 11100 uses the yellow chip layout and 11053 uses the
            // industry chip layout; both search by the tag name when tapped.
            holder.yellowTagFlow.setAdapter(new TagListAdapter(yellowTags) {
                @Override
                public View getView(FlowLayout parent, int position, Object o) {
                    final Map tag = (Map) o;
                    ConstraintLayout tagView = null;
                    TextView tagTv = null;
                    if (((Number) tag.get("type")).intValue() == 11100) {
                        tagView = (ConstraintLayout) inflater.inflate(R.layout.yellow_tag_tv, holder.yellowTagFlow, false);
                        tagTv = tagView.findViewById(R.id.tag_tv);
                        tagTv.setText(tag.get("name").toString());
                        tagTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, TagSearchResultActivity.class);
                                intent.putExtra("searchTitle", tag.get("name").toString());
                                ActivityUtils.startActivity(intent);
                            }
                        });
                    } else {
                        tagView = (ConstraintLayout) inflater.inflate(R.layout.industry_tag_tv, holder.yellowTagFlow, false);
                        tagTv = tagView.findViewById(R.id.tag_tv);
                        tagTv.setText(tag.get("name").toString());
                        tagTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(context, TagSearchResultActivity.class);
                                intent.putExtra("searchTitle", tag.get("name").toString());
                                ActivityUtils.startActivity(intent);
                            }
                        });
                    }
                    return tagView;
                }
            });
        } else {
            // An empty group hides its whole container. No branch shows a container again, so a
            // holder that once hid a group keeps it hidden on later binds.
            holder.yellowTagLayout.setVisibility(View.GONE);
        }

        if (industryTypes.size() > 0) {
            holder.industryTypeFlow.setAdapter(new TagListAdapter(industryTypes) {
                @Override
                public View getView(FlowLayout parent, int position, Object o) {
                    final Map tag = (Map) o;
                    ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.industry_tag_tv, holder.industryTypeFlow, false);
                    TextView tagTv = layout.findViewById(R.id.tag_tv);
                    tagTv.setText(tag.get("name").toString());
                    tagTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, TagSearchResultActivity.class);
                            intent.putExtra("searchTitle", tag.get("name").toString());
                            ActivityUtils.startActivity(intent);
                        }
                    });
                    return layout;
                }

            });
        } else {
            holder.industryTypeLayout.setVisibility(View.GONE);
        }

        if (activities.size() > 0) {
            // With more than one activity the fold state decides the chips. Folded, 4 activities
            // show 2 chips: the first tag and an expand chip. Expanded, they show 5: all four plus
            // a collapse chip. A single activity is shown alone with no fold chip and no click.
            if (activities.size() > 1) {
                if (foldState == 0) {
                    // The expand chip is a bare map with only a "name", told apart from real tags
                    // by comparing that name in getView.
                    List tempList = new ArrayList();
                    tempList.add(activities.get(0));
                    Map foldMap = new HashMap();
                    foldMap.put("name", "展开");
                    tempList.add(foldMap);
                    holder.activityFlow.setAdapter(new TagListAdapter(tempList) {
                        @Override
                        public View getView(FlowLayout parent, int position, Object o) {
                            final Map tag = (Map) o;
                            ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.industry_tag_tv, holder.activityFlow, false);

                            TextView tagTv = layout.findViewById(R.id.tag_tv);
                            if (StringUtils.equals("展开", tag.get("name").toString())) {

                                Drawable drawable = context.getResources().getDrawable(R.drawable.tag_fold, null);
                                // The negative top bound lifts the small arrow drawable a little
                                // relative to the baseline.
                                drawable.setBounds(0, -2, SizeUtils.dp2px(10), SizeUtils.dp2px(5));
                                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                                SpannableStringBuilder builder = new SpannableStringBuilder("展开   ");
                                builder.setSpan(imageSpan, builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                tagTv.setText(builder);
                                tagTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        foldState = 1;
                                        // Refreshes the tags row at its current adapter position.
                                        notifyItemChanged(holder.getAdapterPosition());
                                    }
                                });
                            } else {
                                tagTv.setText(tag.get("name").toString());
                                tagTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(context, TagSearchResultActivity.class);
                                        intent.putExtra("searchTitle", tag.get("name").toString());
                                        ActivityUtils.startActivity(intent);
                                    }
                                });
                            }
                            return layout;
                        }
                    });
                } else {
                    Map foldMap = new HashMap();
                    foldMap.put("name", "收起");
                    // The collapse chip is appended to the freshly built activities list, so it is
                    // added once per bind and never builds up.
                    activities.add(foldMap);
                    holder.activityFlow.setAdapter(new TagListAdapter(activities) {
                        @Override
                        public View getView(FlowLayout parent, int position, Object o) {
                            final Map tag = (Map) o;
                            ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.industry_tag_tv, holder.activityFlow, false);
                            TextView tagTv = layout.findViewById(R.id.tag_tv);
                            if (StringUtils.equals("收起", tag.get("name").toString())) {

                                Drawable drawable = context.getResources().getDrawable(R.drawable.tag_unfold, null);
                                drawable.setBounds(0, -2, SizeUtils.dp2px(10), SizeUtils.dp2px(5));
                                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                                SpannableStringBuilder builder = new SpannableStringBuilder("收起   ");
                                builder.setSpan(imageSpan, builder.length() - 1, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                tagTv.setText(builder);
                                tagTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Returns to the folded view and rebinds only this tag
                                        // row.
                                        foldState = 0;
                                        notifyItemChanged(holder.getAdapterPosition());
                                    }
                                });
                            } else {
                                tagTv.setText(tag.get("name").toString());
                                tagTv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(context, TagSearchResultActivity.class);
                                        intent.putExtra("searchTitle", tag.get("name").toString());
                                        ActivityUtils.startActivity(intent);
                                    }
                                });
                            }
                            return layout;
                        }
                    });

                }
            } else {
                // A single activity chip gets no click listener, so it can't start a tag search.
                holder.activityFlow.setAdapter(new TagListAdapter(activities) {
                    @Override
                    public View getView(FlowLayout parent, int position, Object o) {
                        final Map tag = (Map) o;
                        ConstraintLayout layout = (ConstraintLayout) inflater.inflate(R.layout.industry_tag_tv, holder.activityFlow, false);
                        TextView tagTv = layout.findViewById(R.id.tag_tv);
                        tagTv.setText(tag.get("name").toString());
                        return layout;
                    }
                });
            }
        } else {
            holder.activityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 融资历程
     */
    private void bindFunding(FundingViewHolder holder, Map item) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        String desc = "";

        String time = TimeUtils.millis2String(Long.valueOf(String.valueOf(item.get("fundingDate"))).longValue(), sdf);
        holder.timeText.setText(time);
        String roundName = "";
        if (!ObjectUtils.isEmpty(item.get("fundingDesc"))) {
            Map descMap = (Map) RDConstants.config.fromJson(item.get("fundingDesc").toString(), RDConstants.mapType);
            desc = descMap.get("money").toString();
            roundName = item.get("roundName").toString();
            if (StringUtils.equals(roundName, "IPO") || StringUtils.equals(roundName, "ipo")) {
                holder.investorText.setText("公开发行");
            } else {
                if (!ObjectUtils.isEmpty(descMap.get("investorStr"))) {
                    bindInvestors(item, holder.investorText);
                } else {
                    holder.investorText.setText("投资方未披露");
                }
            }
        } else {
            roundName = item.get("roundName").toString();
        }
        // The amount label is always prefixed, so a row without fundingDesc shows the label with
        // nothing after it.
        desc = "金额：" + desc;

        holder.descText.setText(desc);
        holder.roundText.setText(roundName);
        //来源
        Number source = (Number) item.get("source");
        // Source 69001 is a news link. A link containing ".pdf" in any case hides the text view,
        // and a missing link hides it too. Source 69002 shows a fixed label in the normal title
        // color. Other sources leave the view as last bound.
        if (source.intValue() == 69001) {
            if (!ObjectUtils.isEmpty(item.get("newsLink"))) {
                String newsLink = item.get("newsLink").toString();
                if (newsLink.toLowerCase().indexOf(".pdf") != -1) {
                    holder.newsLinkText.setVisibility(View.GONE);
                }
                holder.newsLinkText.setText("新闻");
                holder.newsLinkText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A URL containing "http" opens directly in the web view. Otherwise the
                        // last path segment is used as the news id, so "a/b/c123" opens news
                        // "c123".
                        String url = item.get("newsLink").toString();
                        if (url.contains("http")) {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("type", "rhino_AD");
                            intent.putExtra("url", url);
                            intent.putExtra("name", "新闻详情");
                            ActivityUtils.startActivity(intent);
                        } else {
                            List<String> urlList = Arrays.asList(url.split("/"));
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("type", "news_detail");
                            intent.putExtra("newsLink", urlList.get(urlList.size() - 1).toString());
                            ActivityUtils.startActivity(intent);
                        }
                    }
                });
            } else {
                holder.newsLinkText.setVisibility(View.GONE);
            }
        } else if (source.intValue() == 69002) {
            holder.newsLinkText.setText("工商变更");
            holder.newsLinkText.setTextColor(context.getResources().getColor(R.color.top_title_normal_color, null));
        }

        // Draws the vertical timeline. 0, the first of several, gets the outer dot and a line
        // down. 1, a middle one, gets the inner dot and a line. 2, the last, gets the inner dot
        // and no line. 3, the only entry, gets the outer dot and no line.
        int index = Integer.parseInt(item.get("item_index").toString());
        if (index == 0) {
            holder.outerPoint.setVisibility(View.VISIBLE);
            holder.inPoint.setVisibility(View.INVISIBLE);
            holder.pointLine.setVisibility(View.VISIBLE);
        } else if (index == 2) {
            holder.outerPoint.setVisibility(View.INVISIBLE);
            holder.inPoint.setVisibility(View.VISIBLE);
            holder.pointLine.setVisibility(View.INVISIBLE);
        } else if (index == 3) {
            holder.outerPoint.setVisibility(View.VISIBLE);
            holder.inPoint.setVisibility(View.INVISIBLE);
            holder.pointLine.setVisibility(View.INVISIBLE);
        } else {
            holder.outerPoint.setVisibility(View.INVISIBLE);
            holder.inPoint.setVisibility(View.VISIBLE);
            holder.pointLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses "fundingDesc" again, then parses its "investorStr" field, itself a JSON list string,
     * into investor maps. Each investor's text is appended as is, with no separator added. When an
     * entry in "investorList" has the same id, the text just appended is colored and made
     * clickable.
     */
    private void bindInvestors(Map item, TextView investorText) {
        String jsonStr = String.valueOf(item.get("fundingDesc"));
        Map investorMap = (Map) RDConstants.config.fromJson(jsonStr, RDConstants.mapType);
        List list = (List) RDConstants.config.fromJson(String.valueOf(investorMap.get("investorStr")), RDConstants.listType);
        List investors = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            investors.add((Map) list.get(i));
        }

        SpannableStringBuilder builder = new SpannableStringBuilder("");
        for (int i = 0; i < investors.size(); i++) {
            Map map = (Map) investors.get(i);
            final String text = map.get("text").toString();
            builder.append(text);
            if (!ObjectUtils.isEmpty(investorMap.get("investorList"))) {
                List investorList = (List) investorMap.get("investorList");
                for (int j = 0; j < investorList.size(); j++) {
                    Map tempMap = (Map) investorList.get(j);
                    if (ObjectUtils.equals(map.get("id"), tempMap.get("id"))) {
                        int color = context.getResources().getColor(R.color.color_theme, null);
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                        // The span covers only the text just added. After "A" and then "Beta", the
                        // builder length is 5, so the span runs from 1 to 5.
                        int strat = builder.length() - text.length();
                        int end = builder.length();
                        builder.setSpan(foregroundColorSpan, strat, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                openInvestor(tempMap);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // The click span keeps the theme color from the foreground span
                                // and removes the default underline.
                                super.updateDrawState(ds);
                                ds.setUnderlineText(false);
                            }
                        }, strat, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }

        // LinkMovementMethod is needed for the ClickableSpan to receive taps inside a plain
        // TextView.
        investorText.setMovementMethod(LinkMovementMethod.getInstance());
        investorText.setText(builder);
    }

    /**
     * The investor id must be numeric and is narrowed to int; name and code must be present or
     * toString throws.
     */
    private void openInvestor(Map tempMap) {
        Intent intent = new Intent(context, InvestorNativeDetailActivity.class);
        intent.putExtra("investorId", ((Number) tempMap.get("id")).intValue());
        intent.putExtra("name", tempMap.get("name").toString());
        intent.putExtra("code", tempMap.get("code").toString());
        ActivityUtils.startActivity(intent);
    }

    /**
     * Codes -105, -106, -108 and -109 show a notice whose trailing phrase is highlighted and opens
     * the org-account trial page when tapped. -110 and -111, and -112 and -113, show fixed texts
     * with no click. Any other code leaves the title as it was.
     */
    private void bindVisitOverrun(VisitOverrunViewHolder holder, int code) {
        if (code == -105 || code == -106 || code == -108 || code == -109) {
            SpannableString spannableString = SpanUtils.highlight(context.getResources().getColor(R.color.color_theme, null), "个人账户只显示部分数据，如果想查看更多，请申请试用机构账户>>", "请申请试用机构账户>>");
            holder.titleText.setText(spannableString);
            //打开试用
            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("type", "apply_the_org_account");
                    intent.putExtra("name", "申请试用机构账户");
                    ActivityUtils.startActivity(intent);
                }
            });
        } else if (code == -110 || code == -111) {
            holder.titleText.setText("试用版账号只显示部分数据，如想查看更多搜索结果请联系工作人员，购买正式版");
        } else if (code == -112 || code == -113) {
            holder.titleText.setText("您好，系统记录到您近期的访问异常，为了您的账号安全系统将对您的账户进行排查，请您稍后登录。");
        }
    }


    /**
     * 基础信息
     */
    class BaseInfoViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView logo;
        public TextView nameText;
        public TextView briefText;
        public TextView roundText;
        public TextView locationText;
        public TextView timeText;

        public ImageView fundingIcon;

        public BaseInfoViewHolder(View itemView) {
            super(itemView);
            this.logo = itemView.findViewById(R.id.company_icon);
            this.nameText = itemView.findViewById(R.id.company_name_tv);
            this.briefText = itemView.findViewById(R.id.company_brief);
            this.roundText = itemView.findViewById(R.id.round_tv);
            this.locationText = itemView.findViewById(R.id.location_tv);
            this.timeText = itemView.findViewById(R.id.time_tv);
            this.fundingIcon = itemView.findViewById(R.id.funding_icon);
        }
    }

    /**
     * 标题
     */
    class HeadViewHolder extends RecyclerView.ViewHolder {
        public TextView headName;
        public TextView titleNameText;
        public View topLine;
        public TextView lizhiText;

        public HeadViewHolder(View itemView) {
            super(itemView);
            headName = (TextView) itemView.findViewById(R.id.head_name);
            titleNameText = (TextView) itemView.findViewById(R.id.title_name_tv);
            this.topLine = itemView.findViewById(R.id.top_line);
            this.lizhiText = itemView.findViewById(R.id.lizhi_tv);
        }
    }

    /**
     * 融资需求
     */
    class FundNeedViewHolder extends RecyclerView.ViewHolder {
        /**
         * 融资需求
         */
        public TextView bpDownloadButton;
        public ImageView wxCopyButton;
        public TextView statusText;
        public TextView publishTimeText;
        public TextView completeTimeText;
        public TextView fundNeedText;
        public TextView breakevenText;
        public TextView incomingLevelText;
        public TextView projectHighText;
        public TextView clientText;
        public TextView capitalText;
        public TextView needSourceText;

        public FundNeedViewHolder(View itemView) {
            super(itemView);
            this.bpDownloadButton = itemView.findViewById(R.id.bp_dowload_btn);
            this.wxCopyButton = itemView.findViewById(R.id.wx_copy_btn);
            this.statusText = itemView.findViewById(R.id.status_tv);
            this.publishTimeText = itemView.findViewById(R.id.publich_time_tv);
            this.completeTimeText = itemView.findViewById(R.id.fund_complete_time_tv);
            this.fundNeedText = itemView.findViewById(R.id.fund_need_tv);
            this.breakevenText = itemView.findViewById(R.id.breakeven_tv);
            this.incomingLevelText = itemView.findViewById(R.id.incomingLevel_tv);
            this.projectHighText = itemView.findViewById(R.id.project_high_tv);
            this.clientText = itemView.findViewById(R.id.client_tv);
            this.capitalText = itemView.findViewById(R.id.capital_tv);
            this.needSourceText = itemView.findViewById(R.id.need_source_tv);
        }
    }

    /**
     * 公司未认证之前，查看融资需求
     */
    class FundNeedUnverifyViewHolder extends RecyclerView.ViewHolder {
        /**
         * 融资需求
         */
        public TextView copyButton;
        public TextView wxNumText;

        public FundNeedUnverifyViewHolder(View itemView) {
            super(itemView);
            this.copyButton = itemView.findViewById(R.id.copy_btn);
            this.wxNumText = itemView.findViewById(R.id.wx_num_tv);

        }
    }

    /**
     * 标签
     *
     */
    class TagsViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout yellowTagLayout;
        public ConstraintLayout industryTypeLayout;
        public ConstraintLayout activityLayout;

        public TagFlowLayout yellowTagFlow;
        public TagFlowLayout industryTypeFlow;
        public TagFlowLayout activityFlow;

        public TagsViewHolder(View itemView) {
            super(itemView);
            yellowTagLayout = itemView.findViewById(R.id.yellow_tag_layout);
            industryTypeLayout = itemView.findViewById(R.id.industry_type_layout);
            activityLayout = itemView.findViewById(R.id.activity_layout);
            yellowTagFlow = itemView.findViewById(R.id.yellow_tag_flowlayout);
            industryTypeFlow = itemView.findViewById(R.id.industry_type_flowlayout);
            activityFlow = itemView.findViewById(R.id.activity_flowlayout);
        }
    }

    /**
     * 赛道类型
     */
    class IndustryViewHolder extends RecyclerView.ViewHolder {
        //图片
        public ImageView bgImage;
        //赛道名
        public TextView nameText;
        //相关公司
        public TextView countText;

        public IndustryViewHolder(View itemView) {
            super(itemView);
            bgImage = (ImageView) itemView.findViewById(R.id.bg_img);
            nameText = (TextView) itemView.findViewById(R.id.industry_name_tv);
            countText = (TextView) itemView.findViewById(R.id.company_count_tv);
        }
    }

    /**
     * 简介
     */
    class BriefViewHolder extends RecyclerView.ViewHolder {
        public TextView descText;

        public BriefViewHolder(View itemView) {
            super(itemView);
            this.descText = (TextView) itemView.findViewById(R.id.desc_tv);
        }
    }

    /**
     * 公司动态
     */
    class DynamicViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public TextView titleText;

        public DynamicViewHolder(View itemView) {
            super(itemView);
            this.timeText = (TextView) itemView.findViewById(R.id.dynamic_time_tv);
            this.titleText = (TextView) itemView.findViewById(R.id.dynamic_title_tv);
        }
    }

    /**
     * 工商信息
     */
    class GongShangViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView legalText;
        public TextView createTimeText;
        public RecyclerView menuRecycler;
        public MenuAdapter menuAdapter;

        public GongShangViewHolder(View itemView) {
            super(itemView);
            this.nameText = (TextView) itemView.findViewById(R.id.company_name_tv);
            this.legalText = (TextView) itemView.findViewById(R.id.company_legal);
            this.createTimeText = (TextView) itemView.findViewById(R.id.company_create_time);
            this.menuRecycler = itemView.findViewById(R.id.menu_recyclerView);

            // The nested menu uses the project's paging grid layout manager; the menu adapter is
            // attached once here, not on bind.
            PagerGridLayoutManager layoutManager = new PagerGridLayoutManager(1, 5, 1);
            menuRecycler.setLayoutManager(layoutManager);

            menuAdapter = new MenuAdapter(context);
            menuRecycler.setAdapter(menuAdapter);
        }
    }

    /**
     * 底部菜单
     */
    class MenuAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private Context context;
        /**
         * Five fixed menu entries; the count comes from this array's length.
         */
        private final String[] menuTitles = new String[]{"注册信息", "股东信息", "主要成员", "工商变更", "对外投资"};

        private final int[] menuIcons = new int[]{R.drawable.icon_1register, R.drawable.icon_2partner, R.drawable.icon_3member, R.drawable.icon_4change, R.drawable.icon_5invest};

        public MenuAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            RecyclerView.ViewHolder holder = null;
            v = inflater.inflate(R.layout.home_menu_item_layout, parent, false);
            holder = new MenuHolderView(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            MenuHolderView mHolder = (MenuHolderView) holder;
            String title = menuTitles[position];
            int icon = menuIcons[position];
            mHolder.title.setText(title);
            // The icon resource is decoded into a new Bitmap on every bind instead of being set as
            // a resource id.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), icon);
            mHolder.icon.setImageBitmap(bitmap);
            mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped position is passed as "index", so the business-info screen opens
                    // at the matching entry of the five menu items.
                    Intent intent = new Intent(context, CompanyGongShangActivity.class);
                    intent.putExtra("code", companyCode);
                    intent.putExtra("index", position);
                    ActivityUtils.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return menuTitles == null ? 0 : menuTitles.length;
        }

        public class MenuHolderView extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView title;

            public MenuHolderView(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.menu_icon);
                title = (TextView) itemView.findViewById(R.id.menu_title);

                // The icon is resized to 30x30dp when the holder is created, overriding the size
                // in the shared menu layout.
                ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
                layoutParams.width = SizeUtils.dp2px(30);
                layoutParams.height = SizeUtils.dp2px(30);
                icon.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * 融资历程
     */
    class FundingViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public TextView descText;
        public TextView newsLinkText;
        public TextView investorText;
        public TextView roundText;

        public ImageView outerPoint;
        public ImageView inPoint;
        public View pointLine;

        public FundingViewHolder(View itemView) {
            super(itemView);
            this.timeText = (TextView) itemView.findViewById(R.id.time_tv);
            this.descText = (TextView) itemView.findViewById(R.id.desc_tv);
            this.newsLinkText = (TextView) itemView.findViewById(R.id.news_link_tv);
            this.investorText = (TextView) itemView.findViewById(R.id.investor_tv);
            this.roundText = (TextView) itemView.findViewById(R.id.round_tv);

            this.outerPoint = itemView.findViewById(R.id.outer_point);
            this.inPoint = itemView.findViewById(R.id.in_point);
            //点下面的点
            this.pointLine = itemView.findViewById(R.id.point_line);
        }
    }

    /**
     * 团队成员信息
     */
    class MemberViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView avatar;
        public TextView nameText;
        public TextView jobText;
        public TextView descText;

        public MemberViewHolder(View itemView) {
            super(itemView);
            this.avatar = (RoundImageView) itemView.findViewById(R.id.user_img);
            this.nameText = (TextView) itemView.findViewById(R.id.user_name);
            this.jobText = (TextView) itemView.findViewById(R.id.user_job);
            this.descText = (TextView) itemView.findViewById(R.id.desc_tv);
        }
    }

    /**
     * 招聘信息
     */
    class JobViewHolder extends RecyclerView.ViewHolder {
        public TextView jobName;
        public TextView salaryText;
        public TextView detailText;
        public TextView timeText;

        public JobViewHolder(View itemView) {
            super(itemView);
            this.jobName = (TextView) itemView.findViewById(R.id.job_name);
            this.salaryText = (TextView) itemView.findViewById(R.id.pay_tv);
            this.detailText = (TextView) itemView.findViewById(R.id.detail_tv);
            this.timeText = (TextView) itemView.findViewById(R.id.time_tv);
        }
    }

    /**
     * 相关新闻
     */
    class NewsViewHolder extends RecyclerView.ViewHolder {
        public TextView timeText;
        public TextView titleText;

        public NewsViewHolder(View itemView) {
            super(itemView);
            this.timeText = (TextView) itemView.findViewById(R.id.time_tv);
            this.titleText = (TextView) itemView.findViewById(R.id.title_tv);
        }
    }

    /**
     * 竞争对手
     */
    class CompanyViewHolder extends RecyclerView.ViewHolder {
        public RoundImageView icon;
        public TextView nameText;
        public TextView timeText;
        public TextView descText;
        public TextView roundText;

        public CompanyViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.company_icon);
            this.nameText = itemView.findViewById(R.id.company_name_tv);
            this.timeText = itemView.findViewById(R.id.time_tv);
            this.descText = itemView.findViewById(R.id.desc_tv);
            this.roundText = itemView.findViewById(R.id.round_tv);
        }
    }

    //校验汉字
    public boolean containsChinese(String str) {
        if (str == null) {
            return false;
        }
        char[] chars = str.toCharArray();
        for (char c : chars) {
            if (isChineseChar(c)) {
                return true;
            }
        }
        return false;
    }

    //校验汉字
    public boolean isChineseChar(char c) {
        return c >= '\u4E00' && c <= '\u9FA5';
    }
}
