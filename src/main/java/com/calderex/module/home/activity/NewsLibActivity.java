package com.calderex.module.home.activity;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.data.net.api.ReportApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.adapters.ViewHolder.SearchResultNewsViewHolder;
import com.calderex.base.CommonNavActivity;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.shehuan.statusview.StatusView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * News library (新闻库): the latest news, 20 a page; a row opens the news in WebViewActivity.
 */
public class NewsLibActivity extends CommonNavActivity {
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public StatusView statusView;
    public ArrayList<Map> newsList = new ArrayList<>();
    public NewsAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recyclerview_layout;
    }

    @Override
    public void initViews() {
        NavigationView navigationView = getNavigationView();
        navigationView.setTitleView("新闻库");
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });

        recyclerView = findViewById(R.id.recycler_view);
        refreshLayout = findViewById(R.id.refresh_layout);
        statusView = findViewById(R.id.status_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false));
        adapter = new NewsAdapter(baseContext);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshLayout.setNoMoreData(false);
                loadNews(0);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadNews(newsList.size());
            }
        });
        refreshLayout.autoRefresh();
    }

    public final void loadNews(final int start) {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> res) {
                int code = ((Number) res.get("code")).intValue();
                if (code == 0) {
                    List list = (List) res.get("list");
                    if (start == 0) {
                        newsList.clear();
                    }
                    for (int i = 0; i < list.size(); i++) {
                        newsList.add((Map) list.get(i));
                    }
                    if (newsList.size() <= 0) {
                        showResult("", 80005, refreshLayout, statusView);
                    } else {
                        statusView.showContentView();
                        if (list.size() <= 0) {
                            refreshLayout.setNoMoreData(true);
                        }
                    }
                } else {
                    String msg = baseContext.getString(R.string.error_service);
                    if (newsList.size() > 0) {
                        ToastUtils.showShort(msg);
                    } else {
                        showResult(msg, 80003, refreshLayout, statusView);
                    }
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String msg, int code) {
                if (newsList.size() > 0) {
                    ToastUtils.showShort(msg);
                } else {
                    showResult(msg, code, refreshLayout, statusView);
                }
            }

            @Override
            public void onComplete() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
        requestManager.add(apiCallback);
        ReportApi.getLatestNews(start, apiCallback);
    }

    /**
     * Rows {newsId, title, sourceName, newsDate (ms)}.
     */
    public class NewsAdapter extends RecyclerView.Adapter<SearchResultNewsViewHolder> {
        private LayoutInflater inflater;

        public NewsAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            return newsList.size();
        }

        @Override
        public SearchResultNewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SearchResultNewsViewHolder(inflater.inflate(R.layout.search_result_news_item_view, parent, false));
        }

        @Override
        public void onBindViewHolder(SearchResultNewsViewHolder holder, int position) {
            final Map item = newsList.get(position);
            holder.titleText.setText(item.get("title").toString());
            holder.contentText.setVisibility(View.GONE);
            String brief = ObjectUtils.isEmpty(item.get("newsDate")) ? "" : TimeUtils.date2String(new Date(((Number) item.get("newsDate")).longValue()), "yyyy-MM-dd");
            if (!ObjectUtils.isEmpty(item.get("sourceName")) && !StringUtils.isEmpty(item.get("sourceName").toString())) {
                brief += " | 来源：" + item.get("sourceName");
            }
            holder.briefText.setText(brief);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(baseContext, WebViewActivity.class);
                    intent.putExtra("type", "news_detail");
                    intent.putExtra("newsLink", item.get("newsId").toString());
                    startActivity(intent);
                }
            });
        }
    }
}
