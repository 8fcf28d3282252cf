/*
 * Shows a paged list of news for the investor in investorId, twenty rows per request, inside the
 * pull-to-refresh list set up by the base fragment. initData wires the list and then triggers a
 * refresh. Refresh and load-more both call getInvestorNews with a row offset kept in start.
 * Replies are appended to the base fragment's dataArr, which NewsAdapter reads directly, so each
 * change is followed by notifyDataSetChanged. Tapping a row opens WebViewActivity with the row's
 * newsId, or shows a message if it has none.
 */
package com.calderex.module.home.activity;

import android.content.Context;
import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.widget.RoundImageView;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import app.core.data.net.config.ApiConfig;
import app.core.data.net.api.InvestorApi;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class InvestorNewsFragment extends InvestorDetailBaseFragment {
    private NewsAdapter newsItemAdapter;
    /**
     * Row offset of the next request. It moves in steps of 20, and a failed load-more steps it
     * back: 0 goes to 20 and then 40, and a failure at 40 returns it to 20.
     */
    private int start = 0;

    @Override
    public void initData() {
        super.initData();
        initUI();
        // autoRefresh fires the refresh listener set in initUI, so it has to come after initUI or
        // the first page is never requested.
        refreshLayout.autoRefresh();
    }

    private void initUI() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter keeps the same list object as dataArr, so appends and clears made by
        // getInvestorNews appear after notifyDataSetChanged.
        newsItemAdapter = new NewsAdapter(context, dataArr);
        recyclerView.setAdapter(newsItemAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                start = 0;
                // Clearing the no-more flag lets load-more run again after an earlier pass reached
                // the end.
                refreshLayout.setNoMoreData(false);
                getInvestorNews(start);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The offset is advanced before the call, and the callbacks step it back if the
                // call fails.
                start += 20;
                getInvestorNews(start);
            }
        });
    }

    //获取投资已发生新闻列表
    private void getInvestorNews(final int start) {
        // The parameter shadows the start field. The callbacks use the parameter to know which
        // offset this reply belongs to, and compare it with the field before rolling back.
        ApiCallback apiRequest = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                int code = ((Number) data.get("code")).intValue();
                if (code == 0) {
                    List itemArr = (List) data.get("list");
                    // Rows are cleared only when the offset-0 reply succeeds, so a refresh keeps
                    // the old rows on screen until then.
                    if (start == 0) dataArr.clear();
                    for (int i = 0; i < itemArr.size(); i++) {
                        Map dataItem = (Map) itemArr.get(i);
                        dataArr.add(dataItem);
                    }
                    if (dataArr.size() > 0) {
                        // The end is marked only when a later page comes back empty. With 40 rows
                        // in total, the request for offset 40 is the one that sets no-more-data.
                        if (itemArr.size() <= 0) {
                            refreshLayout.setNoMoreData(true);
                        }
                    } else {
                        // A successful reply that leaves the list empty passes code 80005 to
                        // handleTheFaultStatus.
                        handleTheFaultStatus("", 80005, refreshLayout);
                    }
                } else {
                    // Only a load-more offset that is still current is stepped back. If a refresh
                    // has since reset the field to 0, the field no longer equals this request's
                    // start and is left alone.
                    if (start > 0 && InvestorNewsFragment.this.start == start) InvestorNewsFragment.this.start -= 20;
                    String errorMessage = context.getString(R.string.error_service);
                    if (dataArr.size() > 0) {
                        ToastUtils.showShort(errorMessage);
                    } else {
                        handleTheFaultStatus(errorMessage, 80003, refreshLayout);
                    }
                }
                // The status view switches back to content whenever rows exist, including after a
                // failed load-more that kept earlier rows.
                if (dataArr.size() > 0) {
                    statusView.showContentView();
                }
                newsItemAdapter.notifyDataSetChanged();
                // Both indicators are stopped because the same callback serves refresh and
                // load-more.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(String msg, int code) {
                if (start > 0 && InvestorNewsFragment.this.start == start) InvestorNewsFragment.this.start -= 20;
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // With rows already shown, a failure is only toasted; with none, the status view
                // takes the error. The list is not re-notified because no row changed.
                if (dataArr.size() > 0) {
                    ToastUtils.showShort(msg);
                } else {
                    handleTheFaultStatus(msg, code, refreshLayout);
                }
            }

            @Override
            public void onComplete() {

            }
        });
        // Adding the callback to compositeDisposable lets it be cancelled together with the
        // fragment's other requests.
        compositeDisposable.add(apiRequest);
        InvestorApi.requestNews(investorId, start, apiRequest);
    }


    /**
     * Caches the image, title and brief views of one news_item_layout row.
     */
    public class NewsHolderView extends RecyclerView.ViewHolder {
        RoundImageView newsImage;
        TextView titleText;
        TextView briefText;

        public NewsHolderView(View itemView) {
            super(itemView);
            newsImage = itemView.findViewById(R.id.news_img);
            titleText = itemView.findViewById(R.id.news_title);
            briefText = itemView.findViewById(R.id.news_brief_tv);
        }
    }

    class NewsAdapter extends RecyclerView.Adapter {
        public Context context;
        public List data;
        public LayoutInflater inflater;

        public NewsAdapter(Context context, List data) {
            this.context = context;
            this.data = data;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.news_item_layout, parent, false);
            NewsHolderView h = new NewsHolderView(v);
            return h;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each row is a Map from the news reply; the fields read are post, title, date,
            // newsSource and newsId.
            final Map item = (Map) data.get(position);
            NewsHolderView h = (NewsHolderView) holder;
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.preload_img)
                    .dontAnimate()
                    .dontTransform();
            // With post equal to abc.jpg, the image is loaded from ApiConfig.BASE_URL followed by
            // /file/abc.jpg.
            String url = ApiConfig.BASE_URL + "/file/" + item.get("post");
            Glide.with(this.context).load(url).apply(options).into(h.newsImage);
            h.newsImage.setAdjustViewBounds(true);
            h.titleText.setText(item.get("title").toString());
            String date = "-";
            // Only a Long is formatted as epoch milliseconds; any other type, or a missing date,
            // leaves the dash.
            if (item.get("date") instanceof Long) {
                date = TimeUtils.date2String(new Date((Long) item.get("date")));
            }
            String newsSourceName = "-";
            if (!StringUtils.isEmpty(item.get("newsSource").toString())) {
                newsSourceName = item.get("newsSource").toString();
            }
            // With no usable date and an empty source, the brief line reads -  |  -.
            h.briefText.setText(date + "  |  " + newsSourceName);
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // newsId is sent as the newsLink extra. Items whose newsId is empty show a
                    // message instead of opening the page.
                    if (StringUtils.isEmpty(item.get("newsId").toString())) {
                        ToastUtils.showLong("暂无新闻链接！");
                    } else {
                        Intent intent = new Intent(NewsAdapter.this.context, WebViewActivity.class);
                        intent.putExtra("type", "news_detail");
                        intent.putExtra("newsLink", item.get("newsId").toString());
                        startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list reports zero rows instead of failing.
            return data == null ? 0 : data.size();
        }
    }
}
