/*
 * Shows one tab of the user's bookmarked items as a paged, pull-to-refresh list, where the tab
 * index picks both which bookmark list is requested and how its rows are drawn. initData reads the
 * index from the arguments, binds the views, wires the refresh and load-more listeners, then
 * starts an automatic refresh. Each successful response appends raw maps to dataArr, each stamped
 * with the tab index under "item_type", and the adapter uses that value as the row's view type.
 * The shared offset `start` is moved forward by paging and back by one for each bookmark removed
 * through a row's track button.
 */
package com.calderex.module.my.activity;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ReplacementSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.adapters.ViewHolder.SearchResultNewsViewHolder;
import com.calderex.base.BaseFragment;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.home.activity.InvestorNativeDetailActivity;
import com.calderex.module.industry.activity.IndustryDetailActivity;
import com.calderex.widget.RoundImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.config.ApiConfig;
import com.calderex.utils.RDConstants;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.api.BookmarkApi;
import com.blankj.utilcode.util.SizeUtils;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.blankj.utilcode.util.ObjectUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyCollectionNewsFragment extends BaseFragment {
    /**
     * Tab index read from the "index" argument. It is written into every loaded row as
     * "item_type", so one fragment instance only ever shows one row layout.
     */
    private int index = 0;
    /**
     * Offset of the last page that was applied successfully. Load-more asks for start + 10, so
     * pages advance in steps of ten rows, and each successful un-bookmark lowers it by one.
     */
    private int start = 0;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Created in initData. It is the only backing list for the adapter, and getItemCount guards
     * against it still being null before then.
     */
    private ArrayList<Map> dataArr;
    private CollectionAdapter collectionAdapter;

    /**
     * Puts the index in the arguments bundle rather than a field, so it is still there when
     * initData reads it after the fragment is recreated.
     */
    public static MyCollectionNewsFragment newInstance(int index) {
        final MyCollectionNewsFragment fragment = new MyCollectionNewsFragment();
        final Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.setArguments(args);
        return fragment;
    }

    private void initUI(){
        recyclerView = mView.findViewById(R.id.recycler_view);
        refreshLayout = mView.findViewById(R.id.refresh_layout);
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if(bundle != null){
            index = bundle.getInt("index");
        }
        // Reset here and again on every refresh, so a reused instance never pages from a stale
        // offset.
        start = 0;
        dataArr = new ArrayList<>();
        initUI();
        handlerLogic();
        // Runs the refresh listener below, which requests offset 0. That listener is set up in
        // handlerLogic, so the two calls must stay in this order.
        refreshLayout.autoRefresh();
    }

    private void handlerLogic(){
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        collectionAdapter = new CollectionAdapter();
        recyclerView.setAdapter(collectionAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Re-enables load-more, which an earlier empty page may have switched off.
                refreshLayout.setNoMoreData(false);
                start = 0;
                getMyTrackedNewsRequest(start);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // `start` is not moved forward here. It only changes in onSuccess when the
                // response code is 0, so a failed load-more retries from the same offset next
                // time.
                getMyTrackedNewsRequest(start + 10);
            }
        });
    }

    private void getMyTrackedNewsRequest(int start) {
        // Copy of the requested offset for the callback. The parameter shadows the field `start`,
        // which the callback writes through the outer instance instead.
        final int pageStart = start;
        ApiCallback apiRequest = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                int code = ((Number)response.get("code")).intValue();
                if(code == 0){
                    // Only a first-page response clears the list. A refresh therefore replaces the
                    // rows, while later pages append to them.
                    if(pageStart == 0){
                        dataArr.clear();
                    }
                    // The field moves to the offset that was just applied. For example, after
                    // pages 0 and 10 load, start is 10, and the next load-more requests 20.
                    MyCollectionNewsFragment.this.start = pageStart;
                    List<Map> records = (List<Map>)response.get("list");
                    // An empty page means the end of the data when rows are already shown.
                    // Otherwise the whole list is empty, and the empty state goes through
                    // handleTheFaultStatus with an empty message.
                    if(records.size() <= 0){
                        if(dataArr.size() > 0){
                            refreshLayout.setNoMoreData(true);
                        } else {
                            handleTheFaultStatus("",80005,refreshLayout);
                        }
                    } else {
                        for(int index = 0; index < records.size(); index++){
                            Map map = records.get(index);
                            // The outer index is named explicitly because the loop variable
                            // shadows it. For example, on tab 2 every record gets item_type 2 and
                            // is drawn as an industry row.
                            map.put("item_type",MyCollectionNewsFragment.this.index);
                            dataArr.add(map);
                        }
                    }
                } else {
                    // A non-zero code is a service-level failure. It is shown as a toast when rows
                    // are already visible, so the list stays in place, and as the fault status
                    // otherwise.
                    String msg = context.getString(R.string.error_service);
                    if(dataArr.size() > 0){
                        ToastUtils.showShort(msg);
                    } else {
                        handleTheFaultStatus(msg,80003,refreshLayout);
                    }
                }
                // The content view is shown only when rows exist. An empty result keeps whatever
                // fault or empty status was set above.
                if(dataArr.size() > 0){
                    statusView.showContentView();
                }
                collectionAdapter.notifyDataSetChanged();
                // Both spinners are finished because this one callback serves refresh and
                // load-more alike, and only one of them is running.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(String msg, int actionCode) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // A network error follows the same choice as a bad code: a toast over existing
                // rows, or the fault status, with its action code, when nothing is shown.
                if(dataArr.size() > 0){
                    ToastUtils.showShort(msg);
                } else {
                    handleTheFaultStatus(msg,actionCode,refreshLayout);
                }
            }

            @Override
            public void onComplete() {

            }
        });
        compositeDisposable.add(apiRequest);
        // Each tab index 0 to 4 maps to its own method id for the list request. Any other index
        // leaves 0.
        int methodId = 0;
        switch (index) {
            case 0:
                methodId = 77002;
                break;
            case 1:
                methodId = 77003;
                break;
            case 2:
                methodId = 77004;
                break;
            case 3:
                methodId = 77001;
                break;
            case 4:
                methodId = 77005;
                break;
        }
        BookmarkApi.getMyTrackedList(pageStart,methodId,apiRequest);
    }

    /**
     * Deletes one bookmark by its id. On success it drops the matching row from the list without
     * reloading, and shows the empty state once nothing is left.
     */
    private void getCancelMarkRequest(String ids,int position){
        // This is the adapter position captured when the row was bound. The row at that position
        // is captured now, and that row is removed once the request succeeds.
        final Map item = dataArr.get(position);
        ApiCallback apiRequest = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> response) {
                int code = ((Number)response.get("code")).intValue();
                if (code == 0) {
                    ToastUtils.showShort("\u5df2\u53d6\u6d88\u6536\u85cf");
                    // ArrayList.remove(Object) drops the first element equal to the captured map.
                    // The row is found by content rather than by the old position, so rows removed
                    // in between do not shift which one goes.
                    dataArr.remove(item);
                    // The server-side list is one shorter now, so the paging offset moves back to
                    // match. For example, start 10 becomes 9, and the next load-more asks for 19.
                    start = start - 1;
                    collectionAdapter.notifyDataSetChanged();
                    // Removing the last row shows the same empty status as an empty first page.
                    if(dataArr.size() <= 0){
                        handleTheFaultStatus("",80005,refreshLayout);
                    }
                } else {
                    ToastUtils.showShort("\u53d6\u6d88\u5931\u8d25");
                }
            }

            @Override
            public void onError(String msg, int actionCode) {
                ToastUtils.showShort(msg);
            }

            @Override
            public void onComplete() {

            }
        });
        compositeDisposable.add(apiRequest);
        BookmarkApi.deleteBookmark(ids,apiRequest);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recyclerview_layout;
    }

    /**
     * The view type of each row is its "item_type", which is the tab index, so view types 0 to 4
     * match the five method ids above.
     */
    class CollectionAdapter extends RecyclerView.Adapter{
        LayoutInflater inflater = LayoutInflater.from(context);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
           // Types 3 and 4 have their own layouts. Every other type, which covers 0, 1 and 2,
           // shares the bookmark row layout with a track button.
           if(viewType == 3){
               View view = inflater.inflate(R.layout.news_item_layout, parent,false);
               return new NewsHolderView(view);
           } else if(viewType == 4){
              View view = inflater.inflate(R.layout.search_result_news_item_view, parent,false);
               return new SearchResultNewsViewHolder(view);
           }
           else {
               View view = inflater.inflate(R.layout.my_collection_company_layout, parent,false);
               return new CompanyHolderView(view);
           }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final Map map = dataArr.get(position);
            // Read through toString, so the value works whether the map holds it as an Integer or
            // in another numeric or text form.
            int type = Integer.valueOf(map.get("item_type").toString());
            if(type == 3){
                final NewsHolderView holderView = (NewsHolderView)holder;

                // The "news" field comes as a JSON string and is parsed into a map for every bind.
                final String newsObj = map.get("news").toString();
                final Map newsMap = (Map)RDConstants.config.fromJson(newsObj,RDConstants.mapType);

                RequestOptions options = new RequestOptions().placeholder(R.drawable.preload_img).dontAnimate().dontTransform();
                // The image request is skipped when postId is empty, so only the
                // placeholder-backed load runs for rows that have an image id.
                if(!ObjectUtils.isEmpty(newsMap.get("postId"))){
                    Glide.with(context).load(ApiConfig.BASE_URL + "/file/" + newsMap.get("postId")).apply(options).into(holderView.newsImage);
                }

                holderView.titleView.setText(newsMap.get("title").toString());
                // "date" is cast straight to Long, so it must be epoch milliseconds. When it is
                // empty, the row shows "-".
                String date = !ObjectUtils.isEmpty(newsMap.get("date")) ? TimeUtils.date2String(new Date((Long)newsMap.get("date"))) : "-";
                String domain = !StringUtils.isEmpty(newsMap.get("domain").toString())? newsMap.get("domain").toString() : "-";
                holderView.briefView.setText( date + "  |  " + domain);

                holderView.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "_id" is passed on as the link to open, and an empty value shows a toast
                        // instead of opening the page.
                        if(StringUtils.isEmpty(newsMap.get("_id").toString())){
                            ToastUtils.showShort("\u6682\u65e0\u65b0\u95fb\u94fe\u63a5\uff01");
                            return;
                        }
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("type","news_detail");
                        intent.putExtra("newsLink",newsMap.get("_id").toString());
                        startActivity(intent);
                    }
                });
            } else if(type == 4){
                final SearchResultNewsViewHolder holderView = (SearchResultNewsViewHolder)holder;

                // The "report" field is likewise a JSON string, parsed into a map.
                final String reportObj = map.get("report").toString();
                final Map reportMap = (Map)RDConstants.config.fromJson(reportObj,RDConstants.mapType);

                //名称
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(reportMap.get("title").toString());
                spannableStringBuilder.append("  ");
                String txt = "";
                // Report types 1 to 3 each have their own label. Type 4 and any unknown value
                // share one label.
                switch (Integer.parseInt(reportMap.get("type").toString())){
                    case 1:
                        txt = "\u5468\u62a5";
                        break;
                    case 2:
                        txt = "\u6708\u62a5";
                        break;
                    case 3:
                        txt = "\u8c0d\u62a5";
                        break;
                    case 4:
                        txt = "\u5176\u4ed6";
                        break;
                    default:
                        txt = "\u5176\u4ed6";
                        break;
                }
                spannableStringBuilder.append(txt);
                // The label range is counted from the end of the text. For example, a 2-character
                // title plus two spaces plus a 2-character label gives length 6, so the span
                // covers 4 to 6.
                int start = spannableStringBuilder.length() - txt.length();
                int end = spannableStringBuilder.length();
                spannableStringBuilder.setSpan(new RoundBackgroundSpan(Color.parseColor("#ECF7F5"), Color.parseColor("#1C9A84")),
                        start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The second argument is false, so the size is in pixels from dp2px(10) rather
                // than in dip.
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(SizeUtils.dp2px(10),
                                false),
                        start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holderView.titleText.setText(spannableStringBuilder);

                // Report rows reuse the search-result holder but have no content line to show.
                holderView.contentText.setVisibility(View.GONE);

                //时间
                String date =  TimeUtils.date2String(new Date((Long)reportMap.get("publishTime")));
                holderView.briefText.setText(date );
                holderView.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, WebViewActivity.class);
                        intent.putExtra("type","rhino_yanbao_detail");
                        // The whole parsed report map goes to the detail page as a Serializable
                        // extra.
                        intent.putExtra("yanbaoMap",(Serializable)(reportMap));
                        startActivity(intent);
                    }
                });
            }
            else {
                final CompanyHolderView holderView = (CompanyHolderView)holder;
                // The company, investor and industry fields are already maps, unlike the JSON
                // strings used for news and report rows.
                if(type == 0){
                    final Map company = (Map)map.get("company");
                    RequestOptions options = new RequestOptions().centerInside().placeholder(R.drawable.preload_img).dontAnimate().dontTransform();
                    Glide.with(context).load(company.get("logo").toString()).apply(options).into(holderView.iconView);
                    holderView.nameView.setText(company.get("name").toString());
                    holderView.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openCompanyDetail(company);
                        }
                    });
                    holderView.trackButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The id is turned into a string for the delete call. The bound
                            // position lets getCancelMarkRequest capture the row.
                            getCancelMarkRequest("" + company.get("id"),position);
                        }
                    });
                } else if(type == 1){
                    final Map investor = (Map)map.get("investor");
                    RequestOptions options = new RequestOptions().centerInside().placeholder(R.drawable.preload_img).dontAnimate().dontTransform();
                    Glide.with(context).load(investor.get("logo").toString()).apply(options).into(holderView.iconView);
                    holderView.nameView.setText(investor.get("name").toString());
                    holderView.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openInvestorDetail(investor);
                        }
                    });
                    holderView.trackButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getCancelMarkRequest("" + investor.get("id"),position);
                        }
                    });
                } else if(type == 2){
                    final Map industry = (Map)map.get("industry");
                    // Industry rows hide the shared icon view.
                    holderView.iconView.setVisibility(View.GONE);
                    holderView.nameView.setText(industry.get("name").toString());
                    holderView.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openIndustryDetail(industry);
                        }
                    });
                    holderView.trackButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getCancelMarkRequest("" + industry.get("id"),position);
                        }
                    });
                }

            }
        }

        private void openInvestorDetail(Map investor) {
            Intent detailIntent = new Intent(context, InvestorNativeDetailActivity.class);
            // The "id" field must be numeric, since it is cast to Number before it is passed as an
            // int.
            detailIntent.putExtra("investorId", ((Number)investor.get("id")).intValue());
            detailIntent.putExtra("name", investor.get("name").toString());
            detailIntent.putExtra("code", investor.get("code").toString());
            startActivity(detailIntent);
        }

        private void openIndustryDetail(Map industry) {
            Intent detailIntent = new Intent(context, IndustryDetailActivity.class);
            detailIntent.putExtra("code", industry.get("code").toString());
            startActivity(detailIntent);
        }

        private void openCompanyDetail(Map company) {
            Intent detailIntent = new Intent(context, CompanyNativeDetailActivity.class);
            detailIntent.putExtra("code", company.get("code").toString());
            detailIntent.putExtra("name", company.get("name").toString());
            // The company screen is opened by code and name, with a fixed id of 0.
            detailIntent.putExtra("id", 0);
            startActivity(detailIntent);
        }

        @Override
        public int getItemViewType(int position) {
            // This has to agree with onBindViewHolder, because both read "item_type" from the same
            // row and the holder cast there depends on it.
            Map map = dataArr.get(position);
            return Integer.valueOf(map.get("item_type").toString());
        }

        @Override
        public int getItemCount() {
            return dataArr == null ? 0 : dataArr.size();
        }

        public class CompanyHolderView extends RecyclerView.ViewHolder{
            public ImageView iconView;
            public TextView nameView;
            public TextView trackButton;
            public CompanyHolderView(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.company_icon);
                nameView = itemView.findViewById(R.id.company_name_tv);
                trackButton = itemView.findViewById(R.id.btn_track);
            }
        }

        public class NewsHolderView extends RecyclerView.ViewHolder{
            RoundImageView newsImage;
            TextView titleView;
            TextView briefView;
            public NewsHolderView(View itemView) {
                super(itemView);
                newsImage = itemView.findViewById(R.id.news_img);
                titleView = itemView.findViewById(R.id.news_title);
                briefView = itemView.findViewById(R.id.news_brief_tv);
            }
        }

        /**
         * Draws a rounded, colored badge behind the report-type label. getSize and draw both add
         * 30 px to the measured text width, so the space that is reserved matches the background
         * that is drawn.
         */
        public class RoundBackgroundSpan extends ReplacementSpan {
            private int bgColor;
            private int textColor;

            public RoundBackgroundSpan(int bgColor, int textColor) {
                super();
                this.bgColor = bgColor;
                this.textColor = textColor;
            }

            @Override
            public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
                // If the 30 changes here, it must change the same way in draw, or the badge will
                // overlap or leave a gap.
                return (int) paint.measureText(text, start, end) + 30; // 30为左右padding之和
            }

            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                // The incoming paint is shared with the rest of the text, so its color is saved
                // now and put back at the end.
                int color1 = paint.getColor();
                paint.setColor(bgColor);

                // The badge fills the line from top to bottom and is as wide as getSize reported.
                RectF rect = new RectF(x, top, (int) paint.measureText(text, start, end) + 30 + x, bottom);
                // 画背景
                canvas.drawRoundRect(rect, 3, 3, paint);
                // 画文字
                paint.setColor(textColor);
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                // Centers the glyphs vertically in the badge. With a top of -20 and a bottom of 5,
                // half the height is 12.5, minus 5 gives 7.5, so the baseline sits 7.5 px below
                // the rectangle's center.
                float baseLine = rect.centerY() + ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom);
                // The text starts 15 px in, which is half of the 30 px padding, so the label sits
                // centered horizontally.
                canvas.drawText(text, start, end, x + 15, baseLine, paint);

                paint.setColor(color1); //恢复画笔的颜色
            }

        }
    }



}
