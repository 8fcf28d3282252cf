/*
 * Runs a news search in two requests and shows the results in a paged list. A pull to refresh or a
 * load more calls getAllSearchResultCodes, which asks SearchSubcribe.searchPage for up to 20 hits
 * starting at a row offset. A non-empty hit list goes on to getMewsListWithCode, which fetches the
 * news details for those hits and merges each hit's first highlight snippet into its detail row.
 * Both stages write into the inherited dataArr, which NewsAdapter reads directly. Each stage then
 * adds rows, adds a single visit-limit row, shows a toast, or shows a full fault status.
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

import com.calderex.R;
import com.calderex.adapters.ViewHolder.SearchResultNewsViewHolder;
import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.module.h5.WebViewActivity;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calderex.utils.SpanUtils;
import com.calderex.utils.RDConstants;
import com.calderex.utils.network.netsubscribe.SearchSubcribe;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 新闻搜索结果列表
public class SearchNewsFragment extends SearchBaseFragment {

    /**
     * Row offset, not a page number: 0 means a refresh, otherwise it is the count of rows already
     * in dataArr. Each request takes it as a final parameter, so its callbacks see the value from
     * when the request was sent.
     */
    private int page = 0;
    /**
     * Built once in initUI around dataArr itself, so any change to dataArr appears after a
     * notifyDataSetChanged call.
     */
    private NewsAdapter newsAdapter;

    @Override
    public void initData() {
        // initUI below needs recyclerView and refreshLayout to be usable, so the base setup comes
        // first.
        super.initData();

        this.initUI();

        // Fires the refresh listener set in initUI, which sends the first search request. It must
        // come after initUI, or no listener would be attached yet.
        refreshLayout.autoRefresh();
    }

    private void initUI() {
        // 使用线性布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // 新闻适配器
        newsAdapter = new NewsAdapter(this.context, dataArr);
        recyclerView.setAdapter(newsAdapter);

        // 下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Setting page to 0 only marks the request as a refresh. Old rows stay until the
                // detail response, or an empty or visit-limited first hit list, clears dataArr.
                page = 0;
                // A visit-limit row turns load more off, so each refresh turns it back on before
                // asking again.
                refreshLayout.setEnableLoadMore(true);
                getAllSearchResultCodes(page);
            }
        });

        // 上拉加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The next offset is the number of rows shown. For example, after two loads of 20
                // rows the next request asks for hits from offset 40.
                page = dataArr.size();
                getAllSearchResultCodes(page);
            }
        });
    }

    // 获取所有搜索结果列表，用于从中获取新闻
    private void getAllSearchResultCodes(final int page) {
        // 获取所有列表结果
        ApiCallback apiRequest_getAllSearchResultCodes = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                // The response code picks one of three paths: 0 carries hits, codes in
                // RDConstants.errorCodes lead to the visit-limit row, and any other code is
                // treated as a service failure.
                Number code = (Number) data.get("code");
                if (code.intValue() == 0) {
                    Map<String, Object> dataMap = (Map<String, Object>) data.get("data");
                    Map<String, Object> newsMap = (Map<String, Object>) dataMap.get("news");
                    // Each hit is a map that is later read by its "id" and its "highlight" map.
                    // The hits are passed to the detail request unchanged.
                    List newsList = (List) newsMap.get("list");

                    // 列表
                    if (newsList.size() > 0) {
                        // 获取新闻列表
                        getMewsListWithCode(newsList, page);
                    } else {
                        // 后续页且已有数据则标记没有更多，否则清空列表并显示暂无结果
                        if (page > 0 && dataArr.size() > 0) {
                            // Marking no more data keeps the rows already shown, and only the
                            // refresh indicator is finished here.
                            refreshLayout.setNoMoreData(true);
                        } else {
                            // On a refresh, or when there are no earlier rows, the old rows are
                            // cleared and the adapter redrawn before the fault status replaces the
                            // list.
                            dataArr.clear();
                            newsAdapter.notifyDataSetChanged();
                            handleTheFaultStatus("", 80005, refreshLayout);
                        }

                        refreshLayout.finishRefresh();
                    }
                } else if (RDConstants.errorCodes.contains(code.intValue())) {
                    // 显示访问超过限次视图
                    if (page == 0) {
                        // On a later page, the limit row is appended after the rows already loaded
                        // instead of replacing them.
                        dataArr.clear();
                    }
                    Map<String, Object> cellMap = new HashMap<String, Object>();
                    // Codes in RDConstants.errorCodes add one row of type 100001, which the adapter draws with
                    // VisitOverrunViewHolder. That row carries the response code.
                    cellMap.put("type", 100001);
                    cellMap.put("code", code);
                    dataArr.add(cellMap);
                    newsAdapter.notifyDataSetChanged();

                    // With the limit row shown, load more stays off until the next refresh. Both
                    // indicators finish here because no detail request follows this branch.
                    refreshLayout.setEnableLoadMore(false);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                } else {
                    // 如果列表有数据加载失败则提示，否则显示加载失败
                    if (dataArr.size() > 0) {
                        // With rows already shown, the list is kept and only ToastUtils.showShort gets the error,
                        // instead of replacing the list with a fault status.
                        ToastUtils.showShort(R.string.error_service);
                    } else {
                        // With no rows to keep, the service error text and code 80003 go to
                        // handleTheFaultStatus in place of the list.
                        String errorStr   = getContext().getString(R.string.error_service);
                        handleTheFaultStatus(errorStr, 80003, refreshLayout);
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onError(String message, int code) {
                // Both indicators are finished at once, since no detail request will follow to do
                // it.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // 如果列表有数据加载失败则提示，否则显示加载失败
                if (dataArr.size() > 0) {
                    // With rows on screen the error is only toasted and the rows stay. With none,
                    // the message and code go to handleTheFaultStatus.
                    ToastUtils.showShort(message);
                } else {
                    handleTheFaultStatus(message, code, refreshLayout);
                }
            }

            // Left empty. Finishing the indicators is left to the detail request or to the
            // branches above.
            @Override
            public void onComplete() {

            }
        });

        // The callback is registered in compositeDisposable before the request is sent, together
        // with the fragment's other request callbacks.
        compositeDisposable.add(apiRequest_getAllSearchResultCodes);
        // Asks for up to 20 hits of kind "news" for searchTitle, starting at the row offset.
        SearchSubcribe.searchPage(page, 20, "news", searchTitle, true, apiRequest_getAllSearchResultCodes);
    }

    // 通过搜索结果获取相应的新闻详情
    private void getMewsListWithCode(final List newsList, final int page) {
        // Receives the details for the hits of one searchPage call. Unlike the first stage,
        // onSuccess finishes no indicator and leaves that to onComplete or onError.
        ApiCallback apiRequest_getMewsListWithCode = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                Number code = (Number) data.get("code");
                if (code.intValue() == 0) {
                    // Detail maps from the response are changed in place and added to dataArr, so
                    // they become the adapter's rows.
                    List<HashMap<String, Object>> detailList = (List<HashMap<String, Object>>)data.get("list");
                    // 下拉刷新
                    if (page == 0) {
                        // Old rows are dropped only now, once new details have arrived, so a
                        // refresh keeps the previous list visible until then.
                        dataArr.clear();
                    }

                    for (int i = 0; i < detailList.size(); i++) {
                        Map<String, Object> item = detailList.get(i);
                        // Set first so that a detail with no hit of the same id still has an empty
                        // "content", which hides the content line when the row is bound.
                        item.put("content", "");
                        for (int j = 0; j < newsList.size(); j ++){
                            // A hit matches a detail when String.valueOf of the hit's "id" equals
                            // String.valueOf of the detail's "newsId", so an Integer 12 and the
                            // string "12" match. If several hits match, the last one sets
                            // "content".
                            if (!StringUtils.equals(String.valueOf(((Map) newsList.get(j)).get("id")), String.valueOf(item.get("newsId")))) continue;
                            Map<String,Object> highlightMap = (Map) ((Map) newsList.get(j)).get("highlight");
                            if (ObjectUtils.isEmpty(highlightMap)){
                                item.put("content", "");
                            }
                            else if (ObjectUtils.isEmpty(highlightMap.get("content"))){
                                item.put("content", "");
                            }
                            else {
                                List<Object> list = (List)highlightMap.get("content");
                                if (list.size() > 0){
                                    // Only the first highlight snippet is used. Its <em> tags,
                                    // every space and any line breaks are removed and "..." is
                                    // appended, so "<em>AI</em> chip\nsales" becomes
                                    // "AIchipsales...".
                                    item.put("content", list.get(0).toString().replace("<em>", "").replace("</em>", "")
                                            .replace(" ", "").replace("\n", "").replace("\r", "") + "...");
                                }
                                else {
                                    item.put("content", "");
                                }
                            }
                        }
                        // Type 0 selects the news item layout in NewsAdapter; 100001 is the only
                        // other type the adapter checks for.
                        item.put("type", 0);
                        dataArr.add(item);
                    }

                    if (detailList.size() <= 0) {
                        // An empty detail batch ends paging, even when the hit list was not empty.
                        refreshLayout.setNoMoreData(true);
                    }

                    // 如果搜索结果为空
                    if (dataArr.size() <= 0) {
                        // A later page starts with rows already in dataArr, so this case is
                        // reached on a refresh whose detail batch was empty.
                        handleTheFaultStatus("", 80005, refreshLayout);
                    }
                } else if (RDConstants.errorCodes.contains(code.intValue())) {
                    // 显示访问超过限次视图
                    if (page == 0) {
                        dataArr.clear();
                    }
                    Map<String, Object> cellMap = new HashMap<String, Object>();
                    cellMap.put("type", 100001);
                    cellMap.put("code", code);
                    dataArr.add(cellMap);

                    refreshLayout.setEnableLoadMore(false);
                } else {
                    String errorStr   = getContext().getString(R.string.error_service);
                    // 如果列表有数据加载失败则提示，否则显示加载失败
                    if (dataArr.size() > 0) {
                        ToastUtils.showShort(errorStr);
                    } else {
                        handleTheFaultStatus(errorStr, 80003, refreshLayout);
                    }
                }

                // One redraw covers every branch above, including the cleared list and the added
                // limit row.
                newsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message, int code) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // 如果列表有数据加载失败则提示，否则显示加载失败
                if (dataArr.size() > 0) {
                    ToastUtils.showShort(message);
                } else {
                    handleTheFaultStatus(message, code, refreshLayout);
                }
            }

            @Override
            public void onComplete() {
                // onSuccess leaves both indicators running, so they are ended here.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });

        compositeDisposable.add(apiRequest_getMewsListWithCode);
        // The hit maps are sent unchanged; no ids are picked out of them here.
        SearchSubcribe.fetchNewsByIds(newsList,apiRequest_getMewsListWithCode);
    }


    // 列表适配器
    class NewsAdapter extends RecyclerView.Adapter {

        private Context            context        = null;
        private LayoutInflater     inflater       = null;
        /**
         * The same list object the fragment passes in as dataArr, so the adapter sees each change
         * the fragment makes.
         */
        private List               items          = null;

        private NewsAdapter(Context context, List items) {
            super();

            this.context  = context;
            this.items    = items;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return (this.items == null) ? 0 : this.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row must carry a "type". Its toString is parsed, so both the number 100001 and
            // the string "100001" give the same view type.
            return Integer.valueOf(((Map) this.items.get(position)).get("type").toString());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            // 100001 is the visit-limit row; any other type, including 0, gets the news item
            // layout.
            if (viewType == 100001) {
                View                 view        = this.inflater.inflate(R.layout.visit_overrun_view_layout, parent, false);
                holder = new VisitOverrunViewHolder(view);
            } else {
                View                      view = this.inflater.inflate(R.layout.search_result_news_item_view, parent, false);
                holder = new SearchResultNewsViewHolder(view);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holderInstance, int position) {
            // 获取数据
            final Map<String, Object> item = (Map<String, Object>) items.get(position);

            int viewType = Integer.valueOf(item.get("type").toString());
            if (viewType == 100001) {      // 适配访问超过限制的显示
                VisitOverrunViewHolder holder = (VisitOverrunViewHolder) holderInstance;
                // The response code stored in the limit row is passed on to handleTheVisitOverrun
                // together with the holder.
                int                    code   = Integer.valueOf(item.get("code").toString());
                handleTheVisitOverrun(holder, code);
            } else {
                SearchResultNewsViewHolder holder = (SearchResultNewsViewHolder) holderInstance;
                // 新闻标题
                holder.titleText.setText(item.get("title").toString());
                // 点亮相应文字
                SpannableString titleHighLightSpan = SpanUtils.highlight(this.context.getResources().getColor(R.color.color_theme, null), item.get("title").toString(), searchTitle);
                // Replaces the plain title set just above with the span from SpanUtils.highlight,
                // built from the theme colour, the title and searchTitle.
                holder.titleText.setText(titleHighLightSpan);

                // 新闻内容
                String content = item.get("content").toString();
                // An empty content, as stored for details without a snippet, hides the content
                // line entirely.
                if (StringUtils.isEmpty(content)) {
                    holder.contentText.setVisibility(View.GONE);
                } else {
                    holder.contentText.setVisibility(View.VISIBLE);
                    SpannableString contentHighLightSpan = SpanUtils.highlight(this.context.getResources().getColor(R.color.color_theme, null), content, searchTitle);
                    holder.contentText.setText(contentHighLightSpan);
                }

                // 发布时间 | 来源
                String source = item.get("sourceName").toString();
                // newsDate must be held as a Long of epoch milliseconds for this cast and new
                // Date. TimeUtils.date2String then formats it with its default pattern.
                String time   = TimeUtils.date2String(new Date((Long) item.get("newsDate")));

                if (StringUtils.isEmpty(source)) {
                    holder.briefText.setText(time + " | 来源：未知");
                } else {
                    holder.briefText.setText(time + " | 来源：" + source);
                }

                // 点击事件,跳转到新闻详情
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The news id is read when the row is tapped and sent as the "newsLink"
                        // extra, with type "news_detail", to WebViewActivity.
                        String    itemId   = item.get("newsId").toString();
                        Intent    intent   = new Intent(context, WebViewActivity.class);
                        intent.putExtra("type", "news_detail");
                        intent.putExtra("newsLink", itemId);
                        // This is the enclosing fragment's startActivity, reached through the
                        // non-static inner adapter class.
                        startActivity(intent);
                    }
                });
            }
        }
    }

}
