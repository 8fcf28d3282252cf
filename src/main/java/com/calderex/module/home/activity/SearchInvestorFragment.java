/*
 * Shows investor search results for searchTitle in a paged RecyclerView and lets the user track or
 * untrack an investor from each row. A refresh or load-more calls SearchSubcribe.searchPage for
 * investor hits, and a non-empty hit list goes to SearchSubcribe.fetchInvestors. Each returned
 * investor map is paired with its hit's highlight map and then appended to the inherited dataArr.
 * InvestorAdapter renders that same list, choosing a layout from each row's "type" key (0 for an
 * investor, 100001 for an error-code placeholder), and uses the stored highlight to either color
 * the name or show a tag line. The track button calls trackedAndCancelInvestor, which flips the
 * row's tracked flag only after a successful response and then redraws that one row.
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
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.api.InvestorApi;
import com.blankj.utilcode.util.ObjectUtils;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.calderex.utils.network.netsubscribe.SearchSubcribe;
import com.calderex.utils.SpanUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calderex.utils.RDConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchInvestorFragment extends SearchBaseFragment {
    /**
     * Base setup, then initUI, then autoRefresh. The refresh that autoRefresh triggers relies on
     * the listeners and adapter that initUI installs.
     */
    @Override
    public void initData() {
        super.initData();
        initUI();
        refreshLayout.autoRefresh();
    }

    /**
     * Attached to dataArr itself, so the callbacks change the list first and then notify this
     * adapter.
     */
    private InvestorAdapter investorAdapter;
    /**
     * Last value sent to getAllSearchResultCodes: 0 on refresh, or the shown row count on load
     * more.
     */
    private int page = 0;

    private void initUI() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        investorAdapter = new InvestorAdapter(this.context, dataArr);
        recyclerView.setAdapter(investorAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Re-enables load more, which a placeholder row from a listed error code turns
                // off.
                page = 0;
                refreshLayout.setEnableLoadMore(true);
                getAllSearchResultCodes(page);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Sends the count of rows already shown, e.g. 20 after one full batch; any value
                // above 0 marks a follow-up request in the callbacks.
                page = dataArr.size();
                getAllSearchResultCodes(page);
            }
        });
    }

    private void getAllSearchResultCodes(int currentPage) {
        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                // Code 0 is success; other values take the listed-error or generic-error branch.
                Number resCode = (Number) data.get("code");
                if (resCode.intValue() == 0) {
                    // Hits are read from data.investor.list, and each hit keeps its code and
                    // highlight for the second stage.
                    Map searchResultObj = (Map) ((Map) data.get("data")).get("investor");
                    List searchResultsList = (List) searchResultObj.get("list");
                    if (searchResultsList.size() > 0) {
                        getInvestorListWithCode(searchResultsList, currentPage);
                    } else {
                        // An empty result on a later page marks the end of the list if rows exist,
                        // and otherwise clears the list and shows the empty fault status. The
                        // refresh and load-more indicators are stopped here because this request's
                        // onFinish is empty.
                        if (currentPage > 0 && dataArr.size() > 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            dataArr.clear();
                            investorAdapter.notifyDataSetChanged();
                            handleTheFaultStatus("", 80005, refreshLayout);
                        }
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                } else if (RDConstants.errorCodes.contains(resCode.intValue())) {
                    // Codes in RDConstants.errorCodes append a single placeholder row of type
                    // 100001 and disable load more.
                    if (currentPage == 0) {
                        dataArr.clear();
                    }
                    Map errObj = new HashMap();
                    errObj.put("type", 100001);
                    errObj.put("code", resCode);
                    dataArr.add(errObj);
                    refreshLayout.setEnableLoadMore(false);
                    investorAdapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                } else {
                    // Other non-zero codes stop both indicators. The error is toasted if rows are
                    // visible; otherwise fault status 80003 replaces the list area.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    if (dataArr.size() > 0) {
                        ToastUtils.showShort(R.string.error_service);
                    } else {
                        String errorMessage = getContext().getString(R.string.error_service);
                        handleTheFaultStatus(errorMessage, 80003, refreshLayout);
                    }
                }
            }

            @Override
            public void onError(String error, int code) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (dataArr.size() > 0) {
                    ToastUtils.showShort(error);
                } else {
                    handleTheFaultStatus(error, code, refreshLayout);
                }
            }

            @Override
            public void onComplete() {

            }
        });
        // Registered with compositeDisposable so it is disposed together with the fragment's other
        // requests.
        compositeDisposable.add(request);
        // Requests up to 20 investor hits for searchTitle from currentPage.
        SearchSubcribe.searchPage(currentPage, 20,  "investor", searchTitle, true, request);
    }

    /**
     * Second stage: fetches the investors named by the hits and merges each hit's highlight map
     * into its investor. A currentPage of 0 replaces the list; a larger value appends to it.
     */
    private void getInvestorListWithCode(List searchResultsList, int currentPage) {
        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                Number resCode = (Number) data.get("code");
                if (resCode.intValue() == 0) {
                    List investorList = (List) data.get("list");
                    // The clear waits for the response, so existing rows remain visible while a
                    // refresh is pending.
                    if (currentPage == 0) {
                        dataArr.clear();
                    }
                    for(int i = 0; i < investorList.size(); i++) {
                        // The response map is changed in place, gaining the highlight and type
                        // keys that the adapter reads.
                        Map investorObj = (HashMap) investorList.get(i);
                        Map highlight = new HashMap();
                        // Each investor is paired with the first search hit whose code equals
                        // the investor's code.
                        // With no hit, highlight stays an empty map, never null, which
                        // bindCompanyItem relies on when it reads keySet.
                        for (int j = 0; j < searchResultsList.size(); j++) {
                            Map searchItem = (Map) searchResultsList.get(j);
                            if (StringUtils.equals(searchItem.get("code").toString(), investorObj.get("code").toString())) {
                                highlight = (Map) searchItem.get("highlight");
                                break;
                            }
                        }
                        // Storing the highlight on the row itself lets bindCompanyItem read it
                        // without the hit list.
                        investorObj.put("highlight", highlight);
                        investorObj.put("type", 0);
                        dataArr.add(investorObj);
                    }
                    // An empty investor list stops further paging; if no rows exist at all, fault
                    // status 80005 is shown.
                    if (investorList.size() <= 0) {
                        refreshLayout.setNoMoreData(true);
                    }
                    if (dataArr.size() <= 0) {
                        handleTheFaultStatus("", 80005, refreshLayout);
                    }
                } else if (RDConstants.errorCodes.contains(resCode.intValue())) {
                    // Placeholder row as in the first stage; the notify below and onComplete
                    // finish the update.
                    if (currentPage == 0) {
                        dataArr.clear();
                    }
                    Map errObj = new HashMap();
                    errObj.put("type", 100001);
                    errObj.put("code", resCode);
                    dataArr.add(errObj);
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    // Toast over existing rows, or fault status 80003 with the service error text
                    // when the list is empty.
                    String errorMessage = getContext().getString(R.string.error_service);
                    if (dataArr.size() > 0) {
                        ToastUtils.showShort(errorMessage);
                    } else {
                        handleTheFaultStatus(errorMessage, 80003, refreshLayout);
                    }
                }
                // One notify after all branches covers every change made to dataArr above.
                investorAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error, int code) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (dataArr.size() > 0) {
                    ToastUtils.showShort(error);
                } else {
                    handleTheFaultStatus(error, code, refreshLayout);
                }
            }

            @Override
            public void onComplete() {
                // Success leaves the indicators running; they stop here once the request
                // completes.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
        compositeDisposable.add(request);
        // Sends the hit maps from the first stage unchanged.
        SearchSubcribe.fetchInvestors(searchResultsList, request);
    }

    /**
     * Renders the fragment's dataArr rows and routes track and open actions back to the fragment.
     */
    class InvestorAdapter extends RecyclerView.Adapter {

        private List dataList = null;
        private Context context;
        private LayoutInflater inflater;

        private InvestorAdapter(Context context, List dataList) {
            this.context = context;
            this.dataList = dataList;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 100001 marks the visit-overrun placeholder row
            if (viewType == 100001) {
                View view = inflater.inflate(R.layout.visit_overrun_view_layout, parent, false);
                VisitOverrunViewHolder holder = new VisitOverrunViewHolder(view);
                return holder;
            } else {
                // Any type other than 100001 uses the company result layout for the investor row.
                View view = inflater.inflate(R.layout.search_result_company_item_view, parent, false);
                SearchResultCompanyViewHolder holder = new SearchResultCompanyViewHolder(view);
                return holder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Reads dataArr, which is the same list passed in as dataList.
            Map dataObj = (Map) dataArr.get(position);
            int dataType = Integer.valueOf(dataObj.get("type").toString());
            if (dataType == 100001) {
                VisitOverrunViewHolder visitOverrunViewHolder = (VisitOverrunViewHolder) holder;
                // The placeholder's stored response code decides what handleTheVisitOverrun shows.
                int errorCode = Integer.valueOf(dataObj.get("code").toString());
                handleTheVisitOverrun(visitOverrunViewHolder, errorCode);
            } else {
                SearchResultCompanyViewHolder companyHolder = (SearchResultCompanyViewHolder) holder;
                bindCompanyItem(companyHolder, dataObj, position);
            }
        }

        /**
         * Fills one investor row. Each view that can be hidden or restyled is set again on every
         * bind, so a recycled holder does not keep the previous row's state.
         */
        private void bindCompanyItem(SearchResultCompanyViewHolder companyHolder, final Map dataObj, final int position) {
            companyHolder.tagText.setVisibility(View.GONE);
            RequestOptions options = new RequestOptions().centerInside().placeholder(R.drawable.preload_img).dontAnimate().dontTransform();
            // The logo string is loaded as an image URL, centered inside the icon view, with
            // preload_img shown until it arrives.
            Glide.with(context).load(dataObj.get("logo").toString()).apply(options).into(companyHolder.companyIcon);
            Resources resource=context.getResources();
            Drawable drawable;
            // Only a value equal to Boolean true selects the tracked button style; any other value
            // gets the normal style.
            if (dataObj.get("tracked").equals(true)) {
                drawable = resource.getDrawable(R.drawable.company_tracked_style, null);
            } else {
                drawable = resource.getDrawable(R.drawable.company_tracked_normal_style, null);
            }
            companyHolder.trackButton.setBackground(drawable);
            companyHolder.trackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured position is the row that trackedAndCancelInvestor redraws after
                    // a toggle.
                    trackedAndCancelInvestor(dataObj, position);
                }
            });
            String companyName = dataObj.get("name").toString();
            // Names longer than 10 characters are shortened. A name with a Chinese character keeps
            // 10 characters plus "...", and other names are cut only past 14. For example, a
            // 12-letter Latin name stays whole, while a 16-letter one becomes 14 letters plus
            // "...".
            if (companyName.length() > 10) {
                if (containsChinese(companyName)) {
                    companyName = companyName.substring(0, 10) + "...";
                } else if (companyName.length() > 14) {
                    companyName = companyName.substring(0, 14) + "...";
                }
            }
            companyHolder.companyNameText.setText(companyName);
            // The brief line is built from countCompanyLatestYear placed inside fixed text.
            String companyBrief = "今年投资" + dataObj.get("countCompanyLatestYear") + "起";
            companyHolder.companyBriefText.setText(companyBrief);
            companyHolder.companyBriefText.setBackgroundColor(context.getResources().getColor(R.color.white, null));
            // Only the first key in the highlight map's keySet decides what the row shows; an
            // empty map hides the tag line.
            Map highlight = (Map) dataObj.get("highlight");
            List highlightKeyList = new ArrayList(highlight.keySet());
            if (highlightKeyList.size() > 0) {
                String highlightKey = highlightKeyList.get(0).toString();
                // A key containing name highlights searchTitle inside the displayed, possibly
                // shortened, name and hides the tag line.
                if (highlightKey.contains("name")) {
                    SpannableString spannableString = SpanUtils.highlight(context.getResources().getColor(R.color.color_theme, null), companyName, searchTitle);
                    companyHolder.companyNameText.setText(spannableString);
                    companyHolder.companyTagText.setVisibility(View.GONE);
                } else {
                    companyHolder.companyTagText.setVisibility(View.VISIBLE);
                    // Otherwise the tag line shows the field's label followed by its first
                    // highlighted fragment with the em markers removed. For the key alias and the
                    // fragment <em>Ab</em>c, the text is the alias label plus Abc, and Abc is
                    // passed as the part to color.
                    String titleStr = getFieldLabel(highlightKey, "investor");
                    List highlightList = (List) highlight.get(highlightKey);
                    String label = highlightList.get(0).toString();
                    String labelStr = stripHighlightTags(label);
                    String tagString = titleStr + labelStr;
                    SpannableString spannableString = SpanUtils.highlight(context.getResources().getColor(R.color.color_theme, null), tagString, labelStr);
                    companyHolder.companyTagText.setText(spannableString);
                }
            } else {
                companyHolder.companyTagText.setVisibility(View.GONE);
            }
            companyHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(dataObj);
                }
            });
        }

        private void openDetail(Map dataObj) {
            Intent intent = new Intent(this.context, InvestorNativeDetailActivity.class);
            // id is read as a Number and sent as the int extra investorId, with name and code sent
            // as string extras.
            intent.putExtra("investorId", ((Number) dataObj.get("id")).intValue());
            intent.putExtra("name", dataObj.get("name").toString());
            intent.putExtra("code", dataObj.get("code").toString());
            startActivity(intent);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the stored type, 0 or 100001, which onCreateViewHolder then receives.
            Map dataObj = (Map) dataList.get(position);
            int dataType = Integer.valueOf(dataObj.get("type").toString());
            return dataType;
        }

        /**
         * Maps a highlight field name to a fixed label by substring, testing the fragments in the
         * order written so the first match wins; a field that matches none returns an empty
         * string. The tags label depends on type, and this adapter passes only investor, which
         * yields the second tags label.
         */
        private String getFieldLabel(String field, String type) {
            String fieldText = "";
            if (field.contains("alias")) {
                fieldText = "别名：";
            } else if (field.contains("pinyin")){
                fieldText = "名称拼音：";
            } else if (field.contains("coin")){
                fieldText = "虚拟币：";
            } else if (field.contains("product")){
                fieldText = "公司产品：";
            } else if (field.contains("gongshang")){
                fieldText = "工商名称：";
            } else if (field.contains("members")){
                fieldText = "团队成员：";
            } else if (field.contains("tags")) {
                if (type.contains("company")) {
                    fieldText = "标签画像：";
                } else {
                    fieldText = "投资领域：";
                }
            }
            return fieldText;
        }

        /**
         * Removes every em opening and closing marker, so <em>ab</em>c becomes abc.
         */
        private String stripHighlightTags(String str) {
            return str.replace("<em>","").replace("</em>","");
        }

            /**
             * Returns true at the first character inside the checked range; null or empty input
             * returns false.
             */
            public boolean containsChinese(String str){
                if(str==null)
                {return false;}
                char[] charList=str.toCharArray();
                for(char ch:charList){
                    if(isChineseChar(ch))
                    {    return true;}
                }
                return false;
            }
            /**
             * Accepts only 0x4E00 through 0x9FA5, a CJK unified ideograph range; characters
             * outside it count as non-Chinese.
             */
            public boolean isChineseChar(char c){
                return c >= 0x4E00 && c <= 0x9FA5;
            }
    }

    /**
     * Toggles tracking for one investor through InvestorApi.toggleTrack using the row's id, and
     * mirrors the outcome in the row map.
     */
    private void trackedAndCancelInvestor(final Map dataObj, final int position) {
        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                if (((Number) data.get("code")).intValue() == 0) {
                    // A plain_result of 0 is reported as a failure, and the row's tracked flag
                    // stays as it was.
                    if (ObjectUtils.equals(data.get("plain_result"), 0)) {
                        ToastUtils.showShort(getResources().getString(R.string.trackedCompanyOrInvestorError));
                    } else {
                        // The new state is the opposite of the local flag, which also chooses the
                        // toast and analytics event. Only the changed row is redrawn, through the
                        // captured position.
                        if (ObjectUtils.equals(dataObj.get("tracked"), false)) {
                            dataObj.put("tracked", true);
                            ToastUtils.showShort("追踪成功！");
                            MobclickAgent.onEvent(context, "trackCompanyTotal_ID");
                        } else {
                            dataObj.put("tracked", false);
                            ToastUtils.showShort("已取消追踪");
                            MobclickAgent.onEvent(context, "CancelTrack_TrackCompanyTotal_ID");
                        }
                        investorAdapter.notifyItemChanged(position);
                    }
                } else {
                    ToastUtils.showShort("追踪失败！");
                }
            }

            @Override
            public void onError(String error, int code) {
                // Request errors show the generic service error and leave the row untouched.
                ToastUtils.showShort(context.getString(R.string.error_service));
            }

            @Override
            public void onComplete() {

            }
        });
        compositeDisposable.add(request);
        // The id is parsed from its string form into an Integer before it is sent.
        InvestorApi.toggleTrack(Integer.valueOf(dataObj.get("id").toString()), request);
    }
}
