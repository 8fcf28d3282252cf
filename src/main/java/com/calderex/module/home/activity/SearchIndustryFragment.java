/*
 * Shows industry search results for searchTitle in a paged RecyclerView with pull-to-refresh and
 * load-more, using two network stages. A refresh or load-more first calls
 * SearchSubcribe.searchPage for matching hits. If any come back, they go to
 * SearchSubcribe.fetchIndustries, and the returned industry maps are appended to the inherited
 * dataArr list. IndustryAdapter renders that same list, so each change to dataArr is followed by a
 * notify call. Every row map carries a "type" key, 0 for an industry and 100001 for a placeholder
 * built from a listed error code, and that key picks the row's layout and binding.
 */
package com.calderex.module.home.activity;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.adapters.ViewHolder.SearchResultIndustryViewHolder;
import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.module.industry.activity.IndustryDetailActivity;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.config.ApiConfig;
import com.calderex.utils.RDConstants;
import app.core.data.net.callback.ApiCallback;
import com.blankj.utilcode.util.ObjectUtils;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.calderex.utils.network.netsubscribe.SearchSubcribe;
import com.calderex.utils.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchIndustryFragment extends SearchBaseFragment {
    /**
     * Runs the base setup, then initUI, then autoRefresh. autoRefresh fires the refresh listener
     * that initUI installs, so this order lets the first search run through the listeners and
     * adapter created here.
     */
    @Override
    public void initData() {
        super.initData();
        initUI();
        refreshLayout.autoRefresh();
    }

    /**
     * Bound to dataArr itself, so notifying it redraws whatever the callbacks have written into
     * that list.
     */
    private IndustryAdapter industryAdapter;
    /**
     * Holds the value last passed to getAllSearchResultCodes: 0 for a refresh, or the current row
     * count for load more.
     */
    private int page = 0;

    private void initUI() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        industryAdapter = new IndustryAdapter(this.context, dataArr);
        recyclerView.setAdapter(industryAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Load more is re-enabled here because a placeholder row from a listed error code
                // switches it off.
                page = 0;
                refreshLayout.setEnableLoadMore(true);
                getAllSearchResultCodes(page);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The value sent is the number of rows already shown, not a page index. After one
                // batch of 20 rows the next call passes 20, and the callbacks treat any value
                // above 0 as a follow-up request.
                page = dataArr.size();
                getAllSearchResultCodes(page);
            }
        });
    }

    private void getAllSearchResultCodes(int currentPage) {
        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                // A code of 0 means success; any other value goes to the listed-error branch or to
                // the generic service-error branch below.
                Number resCode = (Number) data.get("code");
                if (resCode.intValue() == 0) {
                    // Hits sit at data.industry.list in the response. Only a non-empty list starts
                    // the second request, which then stops the indicators in its own onComplete.
                    Map searchResultObj = (Map) ((Map) data.get("data")).get("industry");
                    List searchResultsList = (List) searchResultObj.get("list");
                    // An empty result on a later page marks the end of the list if rows are
                    // already shown. Otherwise it clears the list and shows the empty fault status.
                    if (searchResultsList.size() > 0) {
                        getIndustryListWithCodes(searchResultsList, currentPage);
                    } else {
                        if (currentPage > 0 && dataArr.size() > 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            dataArr.clear();
                            industryAdapter.notifyDataSetChanged();
                            handleTheFaultStatus("", 80005, refreshLayout);
                        }
                        refreshLayout.finishRefresh();
                    }
                } else if (RDConstants.errorCodes.contains(resCode.intValue())) {
                    // Codes listed in RDConstants.errorCodes add one placeholder row of type
                    // 100001 carrying the code. Load more is switched off so no rows follow it.
                    if (currentPage == 0) {
                        dataArr.clear();
                    }
                    Map errObj = new HashMap();
                    errObj.put("type", 100001);
                    errObj.put("code", resCode);
                    dataArr.add(errObj);
                    refreshLayout.setEnableLoadMore(false);
                    industryAdapter.notifyDataSetChanged();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                } else {
                    // Any other non-zero code stops both indicators. With rows already on screen
                    // only a short toast appears, so those rows stay visible; otherwise the list
                    // area shows fault status 80003 with the service error text.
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
        // Registering the callback with compositeDisposable lets it be disposed together with the
        // fragment's other requests.
        compositeDisposable.add(request);
        // Asks for up to 20 industry hits matching searchTitle, starting from currentPage.
        SearchSubcribe.searchPage(currentPage, 20, "industry", searchTitle, true, request);
    }

    /**
     * Second stage: turns the hits into full industry maps. currentPage is carried over, so a
     * refresh (0) replaces the list and a larger value appends to it.
     */
    private void getIndustryListWithCodes(List searchResultsList, int currentPage) {
        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                Number resCode = (Number) data.get("code");
                if (resCode.intValue() == 0) {
                    List industryList = (List) data.get("list");
                    // Clearing only when the response arrives keeps the old rows on screen during
                    // a refresh until the new ones are ready.
                    if (currentPage == 0) {
                        dataArr.clear();
                    }
                    for(int i = 0; i < industryList.size(); i++) {
                        // Each response map is tagged in place with type 0, so getItemViewType
                        // routes it to the industry layout.
                        Map industryObj = (HashMap) industryList.get(i);
                        industryObj.put("type", 0);
                        dataArr.add(industryObj);
                    }
                    // An empty detail list ends paging even though the hit list was not empty. If
                    // the list is still empty after that, the empty fault status 80005 is shown.
                    if (industryList.size() <= 0) {
                        refreshLayout.setNoMoreData(true);
                    }
                    if (dataArr.size() <= 0) {
                        handleTheFaultStatus("", 80005, refreshLayout);
                    }
                } else if (RDConstants.errorCodes.contains(resCode.intValue())) {
                    // Same placeholder handling as in the first stage, except that the adapter
                    // notify happens below and the indicators stop in onComplete.
                    if (currentPage == 0) {
                        dataArr.clear();
                    }
                    Map errObj = new HashMap();
                    errObj.put("type", 100001);
                    errObj.put("code", resCode);
                    dataArr.add(errObj);
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    String errorMessage = getContext().getString(R.string.error_service);
                    if (dataArr.size() > 0) {
                        ToastUtils.showShort(errorMessage);
                    } else {
                        handleTheFaultStatus(errorMessage, 80003, refreshLayout);
                    }
                }
                // The content view is switched on whenever any row is present after this response,
                // including a placeholder row.
                if (dataArr.size() > 0) {
                    statusView.showContentView();
                }
                industryAdapter.notifyDataSetChanged();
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
                // Success leaves the indicators running; they are stopped here when the request
                // completes.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
        compositeDisposable.add(request);
        // The hit maps from the first stage are sent unchanged.
        SearchSubcribe.fetchIndustries(searchResultsList, request);
    }

    /**
     * Builds row views from the map list it shares with the fragment rather than from a copy of
     * its own.
     */
    class IndustryAdapter extends RecyclerView.Adapter {

        private List dataList = null;
        private Context context;
        private LayoutInflater inflater;

        private IndustryAdapter(Context context, List dataList) {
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
                // Every view type other than 100001, which in practice is 0, gets the industry
                // result layout.
                View view = inflater.inflate(R.layout.search_result_industry_item_view, parent, false);
                SearchResultIndustryViewHolder holder = new SearchResultIndustryViewHolder(view);
                return holder;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Map dataObj = (Map) dataList.get(position);
            // Both row kinds hold an int type set by the fragment, so parsing its string form
            // yields 0 or 100001.
            int dataType = Integer.valueOf(dataObj.get("type").toString());
            if (dataType == 100001) {
                VisitOverrunViewHolder visitOverrunViewHolder = (VisitOverrunViewHolder) holder;
                int errorCode = Integer.valueOf(dataObj.get("code").toString());
                handleTheVisitOverrun(visitOverrunViewHolder, errorCode);
            } else {
                SearchResultIndustryViewHolder industryHolder = (SearchResultIndustryViewHolder) holder;
                String industryName = dataObj.get("name").toString();
                // The industry name is highlighted in the theme color wherever it matches
                // searchTitle.
                SpannableString spannableString = SpanUtils.highlight(context.getResources().getColor(R.color.color_theme, null), industryName, searchTitle);
                industryHolder.titleText.setText(spannableString);
                int countCompany = Integer.valueOf(dataObj.get("countCompany").toString());
                industryHolder.companyCountText.setText("（共" + countCompany +"家公司）");
                if (!ObjectUtils.isEmpty(dataObj.get("upperLevel1Tags"))) {
                    List upperLevel1Tags = (List) dataObj.get("upperLevel1Tags");
                    if (upperLevel1Tags.size() > 0) {
                        // Only the first entry of upperLevel1Tags is used. It is a JSON string,
                        // parsed into a map whose tagId names the background image.
                        Map tagList = (Map) RDConstants.config.fromJson(upperLevel1Tags.get(0).toString(), RDConstants.mapType);
                        RequestOptions options = new RequestOptions().placeholder(R.drawable.preload_img).dontAnimate().dontTransform();
                        String PNG_FORMAT = ".png";
                        // For a tagId of 12 the address is BASE_URL followed by /file/tag12.png.
                        String url = ApiConfig.BASE_URL + "/file/tag" + tagList.get("tagId") + PNG_FORMAT;
                        Glide.with(context).load(url).apply(options).into(industryHolder.backgroundImage);
                    }
                }
                String briefStr = dataObj.get("desc").toString();
                industryHolder.briefText.setText(briefStr);
                // The listener captures this row's map, so a recycled holder always opens the row
                // it was last bound to.
                industryHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail(dataObj);
                    }
                });
            }
        }

        /**
         * Passes the industry code as a string extra named code and starts the detail screen
         * through the fragment.
         */
        private void openDetail(Map dataObj) {
            Intent intent = new Intent(this.context, IndustryDetailActivity.class);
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
            // Returns the stored type, 0 or 100001, which onCreateViewHolder then receives as
            // viewType.
            Map dataObj = (Map) dataList.get(position);
            int dataType = Integer.valueOf(dataObj.get("type").toString());
            return dataType;
        }
    }
}
