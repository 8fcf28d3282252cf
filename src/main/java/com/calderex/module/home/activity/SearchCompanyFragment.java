/*
 * Runs the company search as a two-step, paged fetch into the shared dataArr. Step one asks for up
 * to 20 matching company codes, each with highlight data, at an offset equal to the number of rows
 * already shown. Step two fetches the company records for those codes and attaches each code's
 * highlight before appending the row. Each row is a map whose "type" is 0 for a company or 100001
 * for an access-limit row, and the adapter picks the view holder from it. Refresh resets the
 * offset to 0, an access-limit code adds one overrun row and turns off load-more, and the track
 * button toggles tracking on the server and flips the row's "tracked" flag.
 */
package com.calderex.module.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.adapters.ViewHolder.SearchResultCompanyViewHolder;
import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.umeng.analytics.MobclickAgent;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calderex.utils.SpanUtils;
import com.calderex.utils.RDConstants;
import app.core.data.net.api.CompanyApi;
import com.calderex.utils.network.netsubscribe.SearchSubcribe;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchCompanyFragment extends SearchBaseFragment {

    /**
     * Holds a row offset, not a page number: 0 on refresh and dataArr.size() on load-more, so
     * after 20 rows the next request starts at 20.
     */
    private int            page           = 0;
    private CompanyAdapter companyAdapter = null;

    @Override
    public void initData() {
        super.initData();
        initUI();

        // autoRefresh fires the OnRefreshListener set in initUI, so initUI must run first.
        refreshLayout.autoRefresh();
    }

    private void initUI() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        companyAdapter = new CompanyAdapter(context, dataArr);
        recyclerView.setAdapter(companyAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Old rows stay visible here; they are cleared only once an offset-0 result
                // arrives.
                page = 0;
                refreshLayout.setEnableLoadMore(true);
                getAllSearchResultCodes(page);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // An overrun row turns load-more off, so it never adds to this offset.
                int from = dataArr.size();
                page = from;

                getAllSearchResultCodes(page);
            }
        });
    }

    /**
     * Step one. On code 0 this expects data.company.list. A non-empty list moves on to step two;
     * an empty one means end of results on a later offset with rows, or the empty state otherwise.
     */
    private void getAllSearchResultCodes(final int offset) {
        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                Number code = (Number) map.get("code");
                if (code.intValue() == 0) {
                    Map dataMap = (Map) map.get("data");
                    Map companyMap = (Map) dataMap.get("company");
                    List   codesList = (List) companyMap.get("list");

                    // A non-empty page leaves finishRefresh and finishLoadMore to step two's
                    // callbacks.
                    int count = codesList.size();
                    if (count > 0) {
                        getCompanyListWithCodes(codesList, offset);
                    }
                    else {
                        // At a later offset with rows already shown, an empty page means no more
                        // data. Otherwise the list is cleared and status 80005 is shown.
                        if (offset > 0 && dataArr.size() > 0) {
                            refreshLayout.setNoMoreData(true);
                        }
                        else {
                            dataArr.clear();
                            companyAdapter.notifyDataSetChanged();
                            // Passes an empty message with status 80005, the same status step two
                            // uses when it ends with no rows.
                            handleTheFaultStatus("", 80005, refreshLayout);
                        }

                        refreshLayout.finishRefresh();
                    }
                }
                else if (RDConstants.errorCodes.contains(code.intValue())) {
                    if (offset == 0) {
                        dataArr.clear();
                    }
                    Map overrun = new HashMap();
                    overrun.put("type", 100001);
                    overrun.put("code", code);

                    dataArr.add(overrun);

                    // Turning off load-more stops any further page request after a limit row; the
                    // next refresh turns it back on.
                    refreshLayout.setEnableLoadMore(false);
                    companyAdapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
                else {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // With rows on screen only a toast appears, and with none the full-screen
                    // status gets the service-error text and 80003.
                    if (dataArr.size() > 0) {
                        ToastUtils.showShort(R.string.error_service);
                    }
                    else {
                        Context context = getContext();
                        String  tips    = context.getString(R.string.error_service);

                        handleTheFaultStatus(tips, 80003, refreshLayout);
                    }
                }

            }

            @Override
            public void onError(String message, int code) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                if (dataArr.size() > 0) {
                    ToastUtils.showShort(message);
                }
                else {
                    // A network error passes the error's own message and code straight to the
                    // status view.
                    handleTheFaultStatus(message, code, refreshLayout);
                }
            }

            @Override
            public void onComplete() {
            }
        });

        compositeDisposable.add(request);
        // Offset, a page size of 20, the "company" area and the query text from searchTitle.
        SearchSubcribe.searchPage(offset, 20, "company", searchTitle, true, request);
    } // end of getAllSearchResultCodes

    /**
     * Step two. Each codesList entry has a "code" and a "highlight". Each returned company gets
     * the highlight of the first entry that StringUtils.equals pairs with its code, and gets type 0.
     */
    private void getCompanyListWithCodes(final List codesList, final int offset) {
        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                Number code = (Number) map.get("code");

                if (code.intValue() == 0) {
                    // Step two reads its rows from a top-level "list", while step one reads
                    // data.company.list.
                    List list = (List) map.get("list");
                    // The old rows are cleared at offset 0 on success or a listed error code, so
                    // any other failed refresh keeps them.
                    if (offset == 0) {
                        dataArr.clear();
                    }
                    for (int i = 0; i < list.size(); i++) {
                        // Each row is cast to HashMap because highlight and type are written into
                        // it.
                        HashMap item = (HashMap) list.get(i);

                        Map highlight = new HashMap();
                        for (int j = 0; j < codesList.size(); j++) {
                            Map codeDict = (Map) codesList.get(j);
                            String codeString = codeDict.get("code").toString();
                            if (StringUtils.equals(codeString, item.get("code").toString())) {
                                highlight = (Map) codeDict.get("highlight");
                                break;
                            }
                        }

                        item.put("highlight", highlight);
                        item.put("type", 0);
                        dataArr.add(item);
                    }

                    // An empty page marks no more data, and if nothing is left in dataArr the
                    // empty status is shown too.
                    if (list.size() <= 0) {
                        refreshLayout.setNoMoreData(true);
                    }

                    if (dataArr.size() <= 0) {
                        handleTheFaultStatus("", 80005, refreshLayout);
                    }
                }
                else if (RDConstants.errorCodes.contains(code.intValue())) {
                    if (offset == 0) {
                        dataArr.clear();
                    }
                    Map overMap = new HashMap();
                    overMap.put("type", 100001);
                    overMap.put("code", code);

                    dataArr.add(overMap);

                    refreshLayout.setEnableLoadMore(false);
                }
                else {
                    Context context = getContext();
                    String tips = context.getString(R.string.error_service);

                    if (dataArr.size() > 0) {
                        ToastUtils.showShort(tips);
                    }
                    else {
                        handleTheFaultStatus(tips, 80003, refreshLayout);
                    }
                }

                // Every success path ends in notifyDataSetChanged, and the content view is
                // restored whenever rows exist.
                if (dataArr.size() > 0) {
                    statusView.showContentView();
                }

                companyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message, int code) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                if (dataArr.size() > 0) {
                    ToastUtils.showShort(message);
                }
                else {
                    handleTheFaultStatus(message, code, refreshLayout);
                }
            }

            @Override
            public void onComplete() {
                // Step one's onComplete does nothing, so on a non-empty page the refresh and
                // load-more indicators are closed here.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });

        compositeDisposable.add(request);

        // The codes are sent in codesList order.
        List objectList = new ArrayList();
        for (int i = 0; i < codesList.size(); i++) {
            Map item = (Map) codesList.get(i);
            objectList.add(item.get("code"));
        }

        SearchSubcribe.fetchByCodeList(objectList, request);
    } // end of getCompanyListWithCodes

    /**
     * position is the one captured when the row was bound, and it is used to redraw just that row.
     */
    private void trackedCompany(final Map company, final int position) {
        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map map) {
                Number code = (Number) map.get("code");
                if (code.intValue() == 0) {
                    // plain_result 0 means the toggle failed; any other value flips the row's flag
                    // and logs a MobclickAgent event.
                    if (((Number) map.get("plain_result")).intValue() == 0) {
                        ToastUtils.showLong(R.string.trackedCompanyOrInvestorError);
                    }
                    else if (dataArr.size() > 0) {
                        // equals(true) matches only a Boolean true, so a flag stored in any other
                        // form counts as not tracked.
                        if (company.get("tracked").equals(true)) {
                            company.put("tracked", false);
                            MobclickAgent.onEvent(context, "CancelTrack_TrackCompanyTotal_ID");
                        }
                        else {
                            company.put("tracked", true);

                            MobclickAgent.onEvent(context, "trackCompanyTotal_ID");
                            MobclickAgent.onEvent(context, "search_TrackCompanyTotal_ID");
                        }

                        companyAdapter.notifyItemChanged(position);
                    }

                }
                else {
                    ToastUtils.showLong(getString(R.string.error_service));
                }
            }

            @Override
            public void onError(String message, int code) {
                ToastUtils.showLong(getString(R.string.error_service));
            }

            @Override
            public void onComplete() {
            }
        });

        compositeDisposable.add(request);
        // The company id is parsed from its string form, so it must hold a valid integer.
        CompanyApi.toggleTrack(Integer.valueOf(company.get("id").toString()), request);
    } // end of trackedCompany

    public boolean isContainChinese(String str) {
        if (str == null) {
            return false;
        }

        char[] ch = str.toCharArray();
        for (char c : ch) {
            if (isChinese(c)) {
                return true;
            }
        }
        return false;
    }

    public boolean isChinese(char c) {
        // Tests the Unicode range 0x4E00 to 0x9FA5 of CJK ideographs; for example, "abc中" holds 中
        // and counts as Chinese.
        return (c >= 0x4E00 && c <= 0x9FA5);
    }

    /**
     * items is the same list object as dataArr, so the fragment's changes followed by notify calls
     * drive this adapter.
     */
    class CompanyAdapter extends RecyclerView.Adapter {
        private Context context = null;
        private List items = null;
        private LayoutInflater inflater = null;

        private CompanyAdapter(Context context, List items) {
            this.context = context;
            this.items = items;

            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            // viewType comes from getItemViewType, which is the row's type field, so 100001 gets
            // the overrun layout and every other value gets the company layout.
            if (viewType == 100001) {
                v = inflater.inflate(R.layout.visit_overrun_view_layout, parent, false);
                return new VisitOverrunViewHolder(v);
            }
            else {
                v = inflater.inflate(R.layout.search_result_company_item_view, parent, false);
                return new SearchResultCompanyViewHolder(v);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Map data = (Map) items.get(position);

            int type = Integer.valueOf(data.get("type").toString());
            if (type == 100001) {
                VisitOverrunViewHolder overrunViewHolder = (VisitOverrunViewHolder) holder;
                int code = Integer.valueOf(data.get("code").toString());

                handleTheVisitOverrun(overrunViewHolder, code);
            }
            else {
                bindCompanyItem((SearchResultCompanyViewHolder) holder, data, position);
            }
        }

        private void bindCompanyItem(SearchResultCompanyViewHolder holder, final Map company, final int position) {
            RequestOptions option = new RequestOptions()
                    .centerInside()
                    .placeholder(R.drawable.preload_img)
                    .dontAnimate()
                    .dontTransform();

            // Loads the logo centred inside the view with a placeholder, without animation or
            // transformation.
            Glide.with(context).load(company.get("logo").toString()).apply(option).into(holder.companyIcon);

            String nameString = company.get("name").toString();
            // A name over 10 characters with any Chinese character is cut to 10 plus "...";
            // otherwise only names over 14 are cut to 14 plus "...". So 12 Latin letters stay
            // whole, and 12 characters that include Chinese become 10 plus "...".
            if (nameString.length() > 10) {
                if (isContainChinese(nameString)) {
                    nameString = nameString.substring(0, 10) + "...";
                }
                else if (nameString.length() > 14) {
                    nameString = nameString.substring(0, 14) + "...";
                }
            }

            holder.companyNameText.setText(nameString);

            String tagString = company.get("tagName").toString();

            String roundtagString = company.get("roundName").toString();
            // The round tag shows unless it is empty or exactly "-": "" and "-" are hidden, while
            // "A-B" and "B" are shown.
            if (!StringUtils.isEmpty(roundtagString) && (!roundtagString.contains("-") || roundtagString.length() > 1)) {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(roundtagString);
            }
            else {
                holder.tagText.setVisibility(View.GONE);
            }


            Resources resources = context.getResources();
            Drawable  tracked = null;
            if (company.get("tracked").equals(true)) {
                tracked = resources.getDrawable(R.drawable.company_tracked_style, null);
            }
            else {
                tracked = resources.getDrawable(R.drawable.company_tracked_normal_style, null);
            }

            holder.trackButton.setBackground(tracked);
            // Holders are reused, so the listener is set again on each bind with this row's
            // company and position.
            holder.trackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    trackedCompany(company, position);
                }
            });


            String briefString = company.get("brief").toString();
            if (StringUtils.isEmpty(briefString)) {
                holder.companyBriefText.setVisibility(View.GONE);
            }
            else {
                holder.companyBriefText.setVisibility(View.VISIBLE);
                holder.companyBriefText.setText(briefString);
            }


            // Only the first key, in the map's keySet order, picks how the row is highlighted.
            Map             h      = (Map) company.get("highlight");
            ArrayList<Object> keySet = new ArrayList(h.keySet());

            if (keySet.size() > 0) {
                Object        key         = keySet.get(0);
                String        theKey      = key.toString();

                if (StringUtils.equals(theKey, "name")) {
                    int      titleColor  = context.getResources().getColor(R.color.color_theme, null);
                    // The highlight is applied to the name as displayed, which may already be
                    // truncated.
                    SpannableString spanString1 = SpanUtils.highlight(titleColor, nameString, searchTitle);
                    holder.companyNameText.setText(spanString1);
                    holder.companyTagText.setVisibility(View.GONE);
                }
                else if (StringUtils.equals(theKey, "brief")) {
                    int             titleColor  = context.getResources().getColor(R.color.color_theme, null);
                    SpannableString spanString1 = SpanUtils.highlight(titleColor, briefString, searchTitle);
                    holder.companyBriefText.setText(spanString1);
                    holder.companyTagText.setVisibility(View.GONE);
                }
                else {
                    holder.companyTagText.setVisibility(View.VISIBLE);
                    final List   theList  = (List) h.get(theKey);
                    // Keys not listed in getLabelPrefix get an empty prefix, and the "company"
                    // area picks the company wording for tags.
                    final String keyName  = getLabelPrefix(theKey, "company");
                    // theKey is reused to hold the first highlighted value without its em tags.
                    // For key alias and value "<em>Foo</em> Ltd", the line shows the alias prefix
                    // plus "Foo Ltd", with "Foo Ltd" coloured.
                    theKey                = stripHighlightTags(theList.get(0).toString());
                    final String showText = keyName + theKey;

                    int      titleColor  = context.getResources().getColor(R.color.color_theme, null);
                    SpannableString spanString1 = SpanUtils.highlight(titleColor, showText, theKey);
                    holder.companyTagText.setText(spanString1);
                }
            }
            else {
                holder.companyTagText.setVisibility(View.GONE);
            }


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
                    intent.putExtra("code", company.get("code").toString());
                    intent.putExtra("name", company.get("name").toString());
                    // The detail screen is opened by code and name, with an id of 0.
                    intent.putExtra("id", 0);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            Map    item = (Map) items.get(position);
            String type = item.get("type").toString();

            return Integer.valueOf(type);
        }

        private String getLabelPrefix(String key, String area) {
            String prefix = "";
            if (StringUtils.equals(key, "alias")) {
                prefix = "别名：";
            }
            else if (StringUtils.equals(key, "pinyin")) {
                prefix = "名称拼音：";
            }
            else if (StringUtils.equals(key, "coin")) {
                prefix = "虚拟币：";
            }
            else if (StringUtils.equals(key, "product")) {
                prefix = "公司产品：";
            }
            else if (StringUtils.equals(key, "gongshang")) {
                prefix = "工商名称：";
            }
            else if (StringUtils.equals(key, "members")) {
                prefix = "团队成员：";
            }
            else if (StringUtils.equals(key, "tags")) {
                if (StringUtils.equals(area, "company")) {
                    prefix = "标签画像：";
                }
                else {
                    prefix = "投资领域：";
                }
            }

            return prefix;
        }

        private String stripHighlightTags(String htmlString) {
            // Only the literal <em> and </em> tags are removed; any other markup is left in the
            // text.
            return htmlString.replace("<em>", "").replace("</em>", "");
        }
    }
} // end of SearchCompanyFragment class
