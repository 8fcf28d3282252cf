/*
 * Loads and shows one of four lists for a single company, picked by the list_type extra, in a
 * RecyclerView inside a SmartRefreshLayout. initViews reads the extras, binds the views, wires the
 * refresh and load-more listeners, then starts an automatic refresh that runs the matching request
 * method. Each request fills the shared items list with response maps tagged with an item_type of
 * 1 to 4, and ItemAdapter reads that tag to pick the layout and view holder. News and corporate
 * lists page by sending the current item count as the offset, while members and jobs arrive in one
 * request. A failure shows a toast while rows are on screen; otherwise it goes to showResult.
 */
package com.calderex.module.home.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.calderex.R;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.base.CommonNavActivity;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.utils.RDConstants;
import com.calderex.widget.RoundImageView;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shehuan.statusview.StatusView;

import app.core.data.net.api.CompanyApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Uses members inherited from CommonNavActivity: getNavigationView, baseContext, requestManager
 * and showResult.
 */
public class CompanyListMoreActivity extends CommonNavActivity {
    /**
     * Read from the intent in initViews and compared with four fixed strings. It chooses which
     * request runs and whether load-more stays on. Any other value matches no branch, so no
     * request is sent.
     */
    public String listType;
    public String title;
    /**
     * Defaults to 0 when the extra is missing, and is passed unchanged to every CompanyApi call.
     */
    public int companyId;

    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public StatusView statusView;

    public ItemAdapter adapter;
    /**
     * Backing list shared by all four request callbacks and ItemAdapter, which reads it directly.
     * Each entry is a response map with an added item_type key; member rows also get isFold.
     */
    public ArrayList<Map> items;
    /**
     * Start index for the next paged request. It is reset to 0 on refresh and set to items.size()
     * on load-more, so after 20 rows the next page asks from 20.
     */
    public int offset = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_company_list_more;
    }

    @Override
    public void initViews() {
        // Created first so the request callbacks can clear the list and append to it.
        items = new ArrayList<>();

        // 获取传参
        Intent intent = getIntent();
        // The extras must be read before setupNavigation uses title and setupList reads listType.
        listType = intent.getStringExtra("list_type");
        title = intent.getStringExtra("name");
        companyId = intent.getIntExtra("companyId", 0);

        findViews();
        setupNavigation();
        setupList();
        // Called last, after the refresh listener exists, so the first load goes through
        // onRefresh.
        refreshLayout.autoRefresh();
    }

    // region 界面初始化
    /*------------------------------------------
    界面初始化：组件绑定
    ------------------------------------------*/
    public final void findViews() {
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refresh_layout);
        statusView = (StatusView)findViewById(R.id.status_view);
    }

    /*------------------------------------------
    界面初始化：配置导航栏
    ------------------------------------------*/
    public final void setupNavigation() {
        // The title extra becomes the bar title. Back calls onBackPressed, and the right button
        // does nothing.
        NavigationView nv = getNavigationView();
        nv.setTitleView(title);
        nv.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) { }
        });
    }

    /*------------------------------------------
    界面初始化：配置列表控件和刷新事件
    ------------------------------------------*/
    public final void setupList() {
        // 配置列表
        LinearLayoutManager manager = new LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        // The adapter gets this activity as its Context and uses it only to build its
        // LayoutInflater.
        adapter = new ItemAdapter(this);
        recyclerView.setAdapter(adapter);

        // 刷新事件
        if (StringUtils.equals(listType, "company_detail_type_members")) {
            // Members and jobs requests send no offset and clear items on every success, so
            // load-more is switched off for them. News and corporate leave it as the layout sets
            // it.
            refreshLayout.setEnableLoadMore(false);
        } else if (StringUtils.equals(listType, "company_detail_type_jobs")) {
            refreshLayout.setEnableLoadMore(false);
        } else if (StringUtils.equals(listType, "company_detail_type_news")) {
        } else if (StringUtils.equals(listType, "company_detail_type_corporate")) {
        }

        // Runs on pull-to-refresh and also for the autoRefresh started in initViews.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clears the end-of-data flag set when a paged request came back empty, so
                // load-more works again after a refresh.
                refreshLayout.setNoMoreData(false);
                // Offset 0 tells the paged success handlers to clear items before appending.
                offset = 0;
                if (StringUtils.equals(listType, "company_detail_type_members")) {
                    requestMembers();
                } else if (StringUtils.equals(listType, "company_detail_type_jobs")) {
                    requestJobs();
                } else if (StringUtils.equals(listType, "company_detail_type_news")) {
                    requestNews(offset);
                } else if (StringUtils.equals(listType, "company_detail_type_corporate")) {
                    requestCorporate(offset);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The next page starts after the rows already held. The members and jobs branches
                // are empty because load-more is disabled for them.
                offset = items.size();
                if (StringUtils.equals(listType, "company_detail_type_members")) {

                } else if (StringUtils.equals(listType, "company_detail_type_jobs")) {

                } else if (StringUtils.equals(listType, "company_detail_type_news")) {
                    requestNews(offset);
                } else if (StringUtils.equals(listType, "company_detail_type_corporate")) {
                    requestCorporate(offset);
                }
            }
        });
    }
    // endregion

    //region 更新列表数据
    public final void requestMembers() {
        final ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // code is cast to Number and cut to an int by intValue, so 0 stored as an Integer
                // or as a Double both count as success.
                int code = ((Number)result.get("code")).intValue();
                if (code == 0) {
                    List<Map> data = (List<Map>)result.get("list");
                    // On success the whole list replaces items. Each map gets item_type 1 and
                    // isFold 0, so member rows start collapsed.
                    items.clear();
                    for (int i = 0; i < data.size(); i++) {
                        Map obj = data.get(i);
                        obj.put("item_type", 1);
                        obj.put("isFold", 0);
                        items.add(obj);
                    }
                    // Reached only when the response list is empty. showResult then gets an empty
                    // message and code 80005, plus the refresh layout and status view.
                    if (items.size() <= 0) { // 无数据
                        showResult("", 80005, refreshLayout, statusView);
                    }
                } else {
                    // A non-zero code keeps any rows already shown and only toasts. With nothing
                    // shown, the error text goes to showResult with code 80003.
                    String errMsg = baseContext.getString(R.string.network_request_error);
                    if (items.size() > 0) {
                        ToastUtils.showShort(errMsg);
                    } else {
                        showResult(errMsg, 80003, refreshLayout, statusView);
                    }
                }

                // 关闭下拉刷新
                refreshLayout.finishRefresh();
                // Both finish calls are made because the same callback answers either a refresh or
                // a load-more.
                refreshLayout.finishLoadMore();

                // 刷新表格
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errMsg, int resultCode) {
                // 关闭下拉刷新
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // Errors follow the same rule as a bad code. Rows on screen stay and get a toast;
                // otherwise showResult gets the callback's own message and code.
                if (items.size() > 0) {
                    ToastUtils.showShort(errMsg);
                } else {
                    showResult(errMsg, resultCode, refreshLayout, statusView);
                }
            }

            @Override
            public void onComplete() {

            }
        });

        // The callback is handed to the inherited requestManager before CompanyApi sends the
        // request. All four request methods use this order.
        requestManager.add(callback);
        CompanyApi.getMembers(companyId, callback);
    }

    /**
     * Same flow as requestMembers, but rows are tagged item_type 2 and get no isFold, since job
     * rows have no expand toggle.
     */
    public final void requestJobs() {
        final ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                int code = ((Number)result.get("code")).intValue();
                if (code == 0) {
                    List<Map> data = (List<Map>)result.get("list");
                    items.clear();
                    for (int i = 0; i < data.size(); i++) {
                        Map obj = data.get(i);
                        obj.put("item_type", 2);
                        items.add(obj);
                    }
                    if (items.size() <= 0) { // 无数据
                        showResult("", 80005, refreshLayout, statusView);
                    }
                } else {
                    String errMsg = baseContext.getString(R.string.network_request_error);
                    if (items.size() > 0) {
                        ToastUtils.showShort(errMsg);
                    } else {
                        showResult(errMsg, 80003, refreshLayout, statusView);
                    }
                }

                // 关闭下拉刷新
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // 刷新表格
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errMsg, int resultCode) {
                // 关闭下拉刷新
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                if (items.size() > 0) {
                    ToastUtils.showShort(errMsg);
                } else {
                    showResult(errMsg, resultCode, refreshLayout, statusView);
                }
            }

            @Override
            public void onComplete() {

            }
        });

        requestManager.add(callback);
        CompanyApi.getJobs(companyId, callback);
    }

    /**
     * The offset parameter hides the field, and the callback captures it. Each response is handled
     * by the offset it was requested with, not by the field's later value.
     */
    public final void requestNews(final int offset) {
        final ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // Unlike the other handlers, code is parsed from its string form with
                // Integer.valueOf.
                int code = Integer.valueOf(result.get("code").toString());
                if (code == 0) {
                    List data = (List)result.get("list");
                    if (offset == 0) {
                        items.clear();
                    }
                    for (int i = 0; i < data.size(); i++) {
                        // Each list entry is turned into a string and parsed into a new Map by
                        // RDConstants.config.fromJson before it gets item_type 3. The other
                        // requests cast their entries instead.
                        String str = data.get(i).toString();
                        Map obj = (Map)RDConstants.config.fromJson(str, RDConstants.mapType);
                        obj.put("item_type", 3);
                        items.add(obj);
                    }
                    // An empty page marks the end of data. Example: 20 rows are held, load-more
                    // sends offset 20, and zero rows come back. Further load-more then stops until
                    // a refresh clears the flag.
                    if (data.size() <= 0) { // 分页没数据
                        refreshLayout.setNoMoreData(true);
                    }
                    // This checks items, not data. An empty later page keeps the rows, and only an
                    // empty first load reaches showResult.
                    if (items.size() <= 0) { // 无数据
                        showResult("", 80005, refreshLayout, statusView);
                    }
                } else {
                    String errMsg = baseContext.getString(R.string.network_request_error);
                    if (items.size() > 0) {
                        ToastUtils.showShort(errMsg);
                    } else {
                        showResult(errMsg, 80003, refreshLayout, statusView);
                    }
                }

                // 关闭下拉刷新
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // 刷新表格
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errMsg, int resultCode) {
                // 关闭下拉刷新
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                if (items.size() > 0) {
                    ToastUtils.showShort(errMsg);
                } else {
                    showResult(errMsg, resultCode, refreshLayout, statusView);
                }
            }

            @Override
            public void onComplete() {

            }
        });

        requestManager.add(callback);
        CompanyApi.getNews(companyId, offset, callback);
    }

    /**
     * Same paging flow as requestNews, but list entries are cast straight to Map and tagged
     * item_type 4.
     */
    public final void requestCorporate(final int offset) {
        final ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                int code = ((Number)result.get("code")).intValue();
                if (code == 0) {
                    List<Map> data = (List<Map>)result.get("list");
                    if (offset == 0) {
                        items.clear();
                    }
                    for (int i = 0; i < data.size(); i++) {
                        Map obj = data.get(i);
                        obj.put("item_type", 4);
                        items.add(obj);
                    }
                    if (data.size() <= 0) { // 分页没数据
                        refreshLayout.setNoMoreData(true);
                    }
                    if (items.size() <= 0) { // 无数据
                        showResult("", 80005, refreshLayout, statusView);
                    }
                } else {
                    String errMsg = baseContext.getString(R.string.network_request_error);
                    if (items.size() > 0) {
                        ToastUtils.showShort(errMsg);
                    } else {
                        showResult(errMsg, 80003, refreshLayout, statusView);
                    }
                }

                // 关闭下拉刷新
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // 刷新表格
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errMsg, int resultCode) {
                // 关闭下拉刷新
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                if (items.size() > 0) {
                    ToastUtils.showShort(errMsg);
                } else {
                    showResult(errMsg, resultCode, refreshLayout, statusView);
                }
            }

            @Override
            public void onComplete() {

            }
        });

        requestManager.add(callback);
        CompanyApi.getCorporate(companyId, offset, callback);
    }
    // endregion

    // region RecyclerView ViewHolder
    public class ItemAdapter extends RecyclerView.Adapter {
        /**
         * ItemAdapter is an inner class, so it reads the activity's items and baseContext and
         * calls startActivity directly. This inflater is built once from the given Context.
         */
        public LayoutInflater inflater;

        public ItemAdapter(Context context){
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is the item_type tag from getItemViewType: 1 is members, 2 jobs, 3 news and
            // 4 corporate rows. Each has its own layout and holder.
            if (viewType == 1) { // 团队成员
                View itemView = inflater.inflate(R.layout.company_detail_members_view, parent, false);
                MemberViewHolder holder = new MemberViewHolder(itemView);
                return holder;
            } else if (viewType == 2) { // 招聘职位
                View itemView = inflater.inflate(R.layout.company_jobs_view, parent, false);
                JobViewHolder holder = new JobViewHolder(itemView);
                return holder;
            } else if (viewType == 3) { // 最新资讯
                View itemView = inflater.inflate(R.layout.company_detail_news_view, parent, false);
                NewsViewHolder holder = new NewsViewHolder(itemView);
                return holder;
            } else if (viewType == 4) { // 人脉关系
                View itemView = inflater.inflate(R.layout.company_detail_corporate_view, parent, false);
                CompanyViewHolder holder = new CompanyViewHolder(itemView);
                return holder;
            }
            // Reached only for a tag outside 1 to 4.
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            final Map item = items.get(position);
            // The same item_type decides the holder cast below, so it must agree with the holder
            // built in onCreateViewHolder.
            int itemType = Integer.valueOf(item.get("item_type").toString());
            if (itemType == 1) { // 团队成员
                final MemberViewHolder holder = (MemberViewHolder)viewHolder;

                // Glide loads the photo URL into the round image with a placeholder, no animation
                // and no transform.
                RequestOptions options = new RequestOptions().centerInside().placeholder(R.drawable.img_logo_placeholder).dontAnimate().dontTransform();
                Glide.with(baseContext).load(item.get("photo").toString()).apply(options).into(holder.avatarImage);
                holder.nameText.setText(item.get("name").toString());
                String title = item.get("position").toString();
                String education = item.get("education").toString();
                // This local title hides the activity field. Position and education are joined
                // with three spaces when both are present, e.g. "Engineer" and "Master" give
                // "Engineer   Master". Position alone is kept, education alone replaces it, and
                // neither gives an empty line.
                if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(education)) {
                    title = title + "   " + education;
                } else if (!StringUtils.isEmpty(title) && StringUtils.isEmpty(education)) {
                } else if (StringUtils.isEmpty(title) && !StringUtils.isEmpty(education)) {
                    title = education;
                } else {
                    title = "";
                }
                holder.positionText.setText(title);
                holder.descText.setText(item.get("desc").toString());

                // isFold 0 means collapsed to three lines ending in an ellipsis. Any other value
                // allows up to 1000 lines.
                if (item.get("isFold").equals(0)) {
                    holder.descText.setMaxLines(3);
                    holder.descText.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    holder.descText.setMaxLines(1000);
                }

                // A tap flips isFold on the shared map and rebinds the row. The fold state lives
                // in items, not in the holder, so it survives view recycling.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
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

            } else if (itemType == 2) { // 招聘职位
                JobViewHolder holder = (JobViewHolder)viewHolder;

                holder.positionText.setText(item.get("position").toString());
                SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // startDate is read through its string form as epoch milliseconds and shown as
                // yyyy-MM-dd in the device locale. A new formatter is built on each bind.
                String updateDate = TimeUtils.millis2String(Long.valueOf(String.valueOf(item.get("startDate"))), simpleFormat);
                holder.dateText.setText(updateDate);
                holder.salaryText.setText(item.get("salary").toString());
                // Location, work years and education are joined by string concatenation with "  |
                // " between them, so none of them needs to be a String.
                String info = item.get("locationName") + "  |  " + item.get("workYear") + "  |  " + item.get("education");
                holder.infoText.setText(info);

            } else if (itemType == 3) { // 最新资讯
                NewsViewHolder holder = (NewsViewHolder)viewHolder;

                SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // date is epoch milliseconds, formatted the same way as in job rows.
                String date = TimeUtils.millis2String(Long.valueOf(String.valueOf(item.get("date"))), simpleFormat);
                holder.titleText.setText(item.get("title").toString());
                holder.dateText.setText(date);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens WebViewActivity in news_detail mode, passing the item's _id as
                        // newsLink.
                        Intent intent = new Intent(baseContext, WebViewActivity.class);
                        intent.putExtra("type", "news_detail");
                        intent.putExtra("newsLink", item.get("_id").toString());
                        startActivity(intent);
                    }
                });

            } else if (itemType == 4) { // 人脉关系
                CompanyViewHolder holder = (CompanyViewHolder)viewHolder;

                RequestOptions options = new RequestOptions().centerInside().placeholder(R.drawable.img_logo_placeholder).dontAnimate().dontTransform();
                // The logo goes through the same Glide options as the member avatar.
                Glide.with(baseContext).load(item.get("logo").toString()).apply(options).into(holder.logoImage);
                holder.nameText.setText(item.get("name").toString());
                holder.briefText.setText(item.get("brief").toString());
                holder.roundText.setText(item.get("roundName").toString());

                SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // String.valueOf turns a missing or null date into the text "null". That is why
                // the literal "null" is checked along with an empty string.
                String establishDate = String.valueOf(item.get("establishDate"));
                String date = "";
                if (!StringUtils.isEmpty(establishDate) && !"null".equals(establishDate)) {
                    date = TimeUtils.millis2String(Long.valueOf(establishDate), simpleFormat);
                }
                // When StringUtils.isEmpty is true for the formatted date, the fixed "成立时间未知" text
                // is shown instead.
                if (StringUtils.isEmpty(date)) {
                    date = "成立时间未知";
                }
                // Location and either the formatted date or the fallback text share one line.
                holder.locationText.setText(item.get("locationName") + "  |  " + date);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens CompanyNativeDetailActivity for the tapped company. code and name
                        // are passed as strings, and id is cast from Number to int.
                        Intent intent = new Intent(baseContext, CompanyNativeDetailActivity.class);

                        intent.putExtra("code", item.get("code").toString());
                        intent.putExtra("name", item.get("name").toString());
                        intent.putExtra("id", ((Number)item.get("id")).intValue());
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 if items is null, though initViews assigns it before the adapter is
            // created.
            return items == null ? 0 : items.size();
        }

        // 在这里可以获取position位置的View的类型，比如是否有特殊布局
        @Override
        public int getItemViewType(int position) {
            Map item = items.get(position);
            // The type is the item_type set by the request method that loaded the row. It is read
            // through toString, so both stored Integers and numbers from parsed JSON work.
            return Integer.valueOf(item.get("item_type").toString());
        }

        /**
         * Holds the avatar, name, combined position line and foldable description for a member
         * row.
         */
        public class MemberViewHolder extends RecyclerView.ViewHolder {
            public RoundImageView avatarImage;
            public TextView nameText;
            public TextView positionText;
            public TextView descText;

            public MemberViewHolder(View itemView) {
                super(itemView);
                avatarImage = itemView.findViewById(R.id.user_img);
                nameText = itemView.findViewById(R.id.user_name);
                positionText = itemView.findViewById(R.id.user_job);
                descText = itemView.findViewById(R.id.desc_tv);
            }
        }

        /**
         * Holds a job row's title, start date, salary and joined info line.
         */
        public class JobViewHolder extends RecyclerView.ViewHolder {
            public TextView positionText;
            public TextView dateText;
            public TextView salaryText;
            public TextView infoText;

            public JobViewHolder(View itemView) {
                super(itemView);
                positionText = itemView.findViewById(R.id.job_name);
                dateText = itemView.findViewById(R.id.time_tv);
                salaryText = itemView.findViewById(R.id.pay_tv);
                infoText = itemView.findViewById(R.id.detail_tv);
            }
        }

        /**
         * The news layout's time_tv shows the formatted date and title_tv the headline.
         */
        public class NewsViewHolder extends RecyclerView.ViewHolder {
            public TextView titleText;
            public TextView dateText;

            public NewsViewHolder(View itemView) {
                super(itemView);
                dateText = itemView.findViewById(R.id.time_tv);
                titleText = itemView.findViewById(R.id.title_tv);
            }
        }

        public class CompanyViewHolder extends RecyclerView.ViewHolder {
            public RoundImageView logoImage;
            public TextView nameText;
            public TextView locationText;
            public TextView briefText;
            public TextView roundText;

            public CompanyViewHolder(View itemView) {
                super(itemView);
                logoImage = (RoundImageView)itemView.findViewById(R.id.company_icon);
                nameText = (TextView)itemView.findViewById(R.id.company_name_tv);
                // In the corporate layout, time_tv shows the location and establishment date, not
                // only a time.
                locationText = (TextView)itemView.findViewById(R.id.time_tv);
                briefText = (TextView)itemView.findViewById(R.id.desc_tv);
                roundText = (TextView)itemView.findViewById(R.id.round_tv);
            }
        }
    }
    // endregion
}
