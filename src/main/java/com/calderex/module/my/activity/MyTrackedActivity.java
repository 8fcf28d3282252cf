/*
 * Shows a paged, pull-to-refresh list of the user's tracked companies or tracked investors, chosen
 * by the "type" intent extra: 4001 gives companies, 4002 gives investors. initViews reads the
 * type, sets the title, builds the list and its refresh listeners, then starts an automatic
 * refresh. Refresh resets offset to 0 and load-more advances it by 20 before calling the matching
 * page loader. Each loader writes server rows into the shared trackedList, tagging each row with
 * item_type so TrackedAdapter picks the company or investor layout. A track button sends a toggle
 * request whose success removes the row and lowers offset by one, and tapping a row opens its
 * detail screen.
 */
package com.calderex.module.my.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import app.core.data.net.api.BookmarkApi;
import app.core.data.net.api.CompanyApi;
import app.core.data.net.api.InvestorApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.home.activity.InvestorNativeDetailActivity;
import com.calderex.widget.TrackedButton;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shehuan.statusview.StatusView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyTrackedActivity extends CommonNavActivity {

    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public StatusView statusView;
    /**
     * Set from the intent. Only 4001 and 4002 give a title and load data; any other value leaves
     * the list unloaded.
     */
    public int type;
    public TrackedAdapter adapter;
    /**
     * Rows bound by TrackedAdapter. These are the response maps themselves, with keys added by the
     * loaders, and they are shared by the loaders, the toggles and the adapter.
     */
    public ArrayList<Map> trackedList;
    /**
     * Start index of the last requested page. It rises by 20 on load-more, falls back by 20 when
     * that load fails, and drops by 1 for each row a toggle removes.
     */
    public int offset;

    /**
     * Stops at the first character in the range isChineseChar accepts; null or empty input returns
     * false. The adapter uses this to pick the shorter cut-off for company names.
     */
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

    // CJK Unified Ideographs range
    public boolean isChineseChar(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_tracked;
    }

    @Override
    public void initViews() {
        // Defaults to 0 when the extra is absent, which matches neither list type.
        type = getIntent().getIntExtra("type", 0);
        // Created before initList so the adapter and both loaders work on this one list instance.
        trackedList = new ArrayList<>();
        // initNavigation reads type, so type must already be set here.
        initNavigation();
        findViews();
        // findViews must run first because initList uses recyclerView and refreshLayout.
        initList();
        // Fires the refresh listener registered in initList, which loads the first page at offset
        // 0.
        refreshLayout.autoRefresh();
    }

    public final void findViews() {
        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        statusView = findViewById(R.id.statusView);
    }


    public final void initNavigation() {
        NavigationView navigationView = getNavigationView();
        // The title is chosen by type; any other value keeps the navigation view's default title.
        if (type == 4001) {
            navigationView.setTitleView("我追踪的公司");
        }

        if (type == 4002) {
            navigationView.setTitleView("我追踪的机构");
        }

        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View v) {

            }
        });
    }

    /**
     * Requests 20 tracked investors starting at the given offset. The parameter shadows the field,
     * so the field is reached through MyTrackedActivity.this.offset wherever it must change.
     */
    public final void loadInvestorPage(int offset) {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                // The cast requires a numeric "code" in the response; only 0 takes the success
                // branch.
                int code = ((Number) data.get("code")).intValue();
                if (code == 0) {
                    // Offset 0 marks a refresh, so old rows are cleared only once the new page has
                    // arrived and stay visible while the request runs.
                    if (offset == 0) {
                        trackedList.clear();
                    }
                    Map map = (Map) data.get("person_TrackInvestorSimpleVO");
                    List<Map> voList = (List<Map>) map.get("voList");
                    // An empty page with rows already shown means the end was reached, so
                    // load-more is switched off. With no rows at all, the empty state is shown
                    // using code 80005.
                    if (voList.size() <= 0) {
                        if (trackedList.size() > 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            showResult("", 80005, refreshLayout, statusView);
                        }
                    } else {
                        for (int i = 0; i < voList.size(); i++) {
                            Map item = voList.get(i);
                            // item_type makes the adapter use the investor layout. tracked is set
                            // to true for every row because this list holds only tracked entries,
                            // and toggleInvestorTrack reads it to choose which message to show.
                            item.put("item_type", 4002);
                            item.put("tracked", true);
                            trackedList.add(item);
                        }
                    }
                } else {
                    String msg = baseContext.getString(R.string.network_request_error);
                    // Undoes the +20 that onLoadMore applied so the next load-more asks for the
                    // same page again. For example, a failed load at 40 puts the field back to 20,
                    // and the next load-more requests 40 again.
                    if (offset > 0) MyTrackedActivity.this.offset = offset - 20;
                    // When rows are on screen a toast is enough. Otherwise the full status view
                    // shows the error with code 80003.
                    if (trackedList.size() > 0) {
                        ToastUtils.showShort(msg);
                    } else {
                        showResult(msg, 80003, refreshLayout, statusView);
                    }
                }
                // Switches back to the content view whenever rows exist, for example after an
                // earlier error or empty screen.
                if(trackedList.size() > 0){
                    statusView.showContentView();
                }
                adapter.notifyDataSetChanged();
                // Both finish calls are made because this one callback serves both refresh and
                // load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(String message, int code) {
                // Follows the same rollback and toast-or-status choice as a non-zero code, but
                // passes the callback's own message and code through.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (offset > 0) MyTrackedActivity.this.offset = offset - 20;
                if (trackedList.size() > 0) {
                    ToastUtils.showShort(message);
                } else {
                    showResult(message, code, refreshLayout, statusView);
                }
            }

            @Override
            public void onComplete() {

            }
        });

        requestManager.add(apiCallback);

        // The page size of 20 matches the step used in onLoadMore and in the failure rollback.
        BookmarkApi.getTrackedInvestors(offset, 20, apiCallback);

    }

    /**
     * Follows the same flow as loadInvestorPage, but reads person_TrackCompanySimpleVO and tags
     * rows with 4001. It adds no tracked key, so each row keeps the tracked value from the
     * response, if it has one.
     */
    public final void loadCompanyPage(int offset) {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                int code = ((Number) data.get("code")).intValue();
                if (code == 0) {
                    if (offset == 0) {
                        trackedList.clear();
                    }
                    Map map = (Map) data.get("person_TrackCompanySimpleVO");
                    List<Map> voList = (List<Map>) map.get("voList");
                    if (voList.size() <= 0) {
                        if (trackedList.size() > 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            showResult("", 80005, refreshLayout, statusView);
                        }
                    } else {
                        for (int i = 0; i < voList.size(); i++) {
                            Map item = voList.get(i);
                            item.put("item_type", 4001);
                            trackedList.add(item);
                        }
                    }
                } else {
                    String msg = baseContext.getString(R.string.network_request_error);
                    if (offset > 0) MyTrackedActivity.this.offset = offset - 20;
                    if (trackedList.size() > 0) {
                        ToastUtils.showShort(msg);
                    } else {
                        showResult(msg, 80003, refreshLayout, statusView);
                    }
                }
                if(trackedList.size() > 0){
                    statusView.showContentView();
                }
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

            }

            @Override
            public void onError(String message, int code) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (offset > 0) MyTrackedActivity.this.offset = offset - 20;
                if (trackedList.size() > 0) {
                    ToastUtils.showShort(message);
                } else {
                    showResult(message, code, refreshLayout, statusView);
                }
            }

            @Override
            public void onComplete() {

            }
        });

        requestManager.add(apiCallback);

        BookmarkApi.getTrackedCompanies(offset, 20, apiCallback);
    }

    /**
     * Sends a track toggle for one investor. A code 0 response that passes the plain_result check
     * flips the row's flag, reports the matching analytics event and removes that row.
     * Non-zero codes and errors only raise a toast.
     */
    public final void toggleInvestorTrack(Map item, int index) {

        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                int code = ((Number) data.get("code")).intValue();
                if (code == 0) {
                    // A plain_result equal to 0 shows only the track-limit toast and leaves the
                    // row in place.
                    if (ObjectUtils.equals(data.get("plain_result"), 0)) {
                        ToastUtils.showLong(getResources().getString(R.string.track_limit_reached));
                    } else {
                        // Any tracked value other than false, including a missing key, is treated
                        // as tracked and takes the cancel branch.
                        if (ObjectUtils.equals(item.get("tracked"), false)) {
                            item.put("tracked", true);
                            ToastUtils.showShort("追踪成功！");
                            MobclickAgent.onEvent(baseContext, "TrackInvestmentInstitutionsTotal_ID");
                        } else {
                            item.put("tracked", false);
                            ToastUtils.showShort("已取消追踪");
                            MobclickAgent.onEvent(baseContext,"CancelTrackInvestmentInstitutionsTotal_ID");
                        }
                        // The row is removed whichever way the flag went, and offset drops by 1.
                        // For example, after two pages the field is 20; one removal makes it 19,
                        // so the next load-more requests from 39.
                        trackedList.remove(item);
                        offset = offset - 1;
                        // Every row is rebound so the positions captured in click listeners match
                        // the shifted list.
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToastUtils.showShort("追踪失败！");
                }
            }

            @Override
            public void onError(String message, int code) {
                ToastUtils.showShort(baseContext.getString(R.string.network_request_error));
            }

            @Override
            public void onComplete() {

            }
        });

        requestManager.add(apiCallback);

        // The id is converted to an Integer through its string form.
        InvestorApi.toggleTrack(Integer.valueOf(item.get("id").toString()), apiCallback);
    }

    /**
     * Sends a track toggle for one company. plain_result 0 only raises a toast. Any other value
     * flips the flag, sends the matching analytics event and removes that row, but only
     * while the list is non-empty.
     */
    public final void toggleCompanyTrack(Map item, int index) {
        ApiCallback apiCallback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                int code = ((Number) data.get("code")).intValue();
                if (code == 0) {
                    // Unlike the investor version, this casts plain_result to Number before
                    // comparing it with 0.
                    if (((Number) data.get("plain_result")).intValue() == 0) {
                        ToastUtils.showLong(R.string.track_limit_reached);
                    } else {
                        if (trackedList.size() > 0) {
                            if (item.get("tracked").equals(true)) {  //取消追踪
                                item.put("tracked", false);
                                MobclickAgent.onEvent(baseContext, "CancelTrack_TrackCompanyTotal_ID");
                            } else {                                //追踪标的
                                item.put("tracked", true);
                                MobclickAgent.onEvent(baseContext, "trackCompanyTotal_ID");
                            }

                            // Removal and the 1-step offset decrease work as in
                            // toggleInvestorTrack.
                            trackedList.remove(item);
                            offset = offset - 1;
                            adapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // A non-zero code shows the generic network error text here, where the
                    // investor toggle shows a fixed failure toast.
                    ToastUtils.showLong(getString(R.string.network_request_error));
                }
            }

            @Override
            public void onError(String message, int code) {
                ToastUtils.showLong(getString(R.string.network_request_error));
            }

            @Override
            public void onComplete() {

            }
        });

        requestManager.add(apiCallback);

        CompanyApi.toggleTrack(Integer.valueOf(item.get("id").toString()), apiCallback);

    }

    /**
     * Sets up a vertical list and connects pull-to-refresh and load-more to the loader chosen by
     * type.
     */
    public final void initList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TrackedAdapter(baseContext);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh restarts at 0 and turns load-more back on, since an empty page may have
                // disabled it with setNoMoreData(true).
                offset = 0;
                refreshlayout.setNoMoreData(false);
                if (type == 4001) {
                    loadCompanyPage(offset);
                }
                if (type == 4002) {
                    loadInvestorPage(offset);
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // offset is advanced before the request is sent; the loaders subtract the 20 again
                // if the request fails.
                offset += 20;
                if (type == 4001) {
                    loadCompanyPage(offset);
                }
                if (type == 4002) {
                    loadInvestorPage(offset);
                }
            }
        });
    }

    /**
     * Chooses each row's view type from its item_type, so one list can mix company and investor
     * rows even though each screen loads only one kind.
     */
    public class TrackedAdapter extends RecyclerView.Adapter {
        public Context context;
        public LayoutInflater inflater;

        public TrackedAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            // A null list gives 0 rows.
            return trackedList == null ? 0 : trackedList.size();
        }

        @Override
        public int getItemViewType(int position) {
            Map item = trackedList.get(position);
            // The value is set by the page loaders, and onCreateViewHolder maps it to a layout.
            return ((Number) item.get("item_type")).intValue();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            Map item = trackedList.get(position);
            // This local type shadows the activity's field. The holder is chosen by the row's own
            // tag, not by the screen type.
            int type = ((Number) item.get("item_type")).intValue();
            if (type == 4001) {
                CompanyViewHolder viewHolder = (CompanyViewHolder) holder;

                RequestOptions options = new RequestOptions()
                        .centerInside()
                        .placeholder(R.drawable.img_logo_placeholder)
                        .dontAnimate()
                        .dontTransform();
                Glide.with(context)
                        .load(item.get("logo").toString())
                        .apply(options)
                        .into(viewHolder.logo);

                String name = item.get("name").toString();

                // Names longer than 10 characters are shortened. If they contain a Chinese
                // character they keep 10 characters plus "...". Otherwise only names longer than
                // 14 are cut, to 14 plus "...". So a 12-letter Latin name shows in full, while a
                // 12-character Chinese name becomes 10 characters plus "...".
                if (name.length() > 10) {
                    if (containsChinese(name)) {
                        name = name.substring(0, 10) + "...";
                    } else {
                        if (name.length() > 14) {
                            name = name.substring(0, 14) + "...";
                        }
                    }
                }
                viewHolder.name.setText(name);

                String tagName = item.get("tagName").toString();
                // Each branch sets visibility explicitly because recycled holders may still carry
                // the state of an earlier row.
                if (StringUtils.isEmpty(tagName)) {
                    viewHolder.tagName.setVisibility(View.GONE);
                } else {
                    viewHolder.tagName.setVisibility(View.VISIBLE);
                    viewHolder.tagName.setText(tagName);
                }

                String brief = item.get("brief").toString();
                if (StringUtils.isEmpty(brief)) {
                    viewHolder.brief.setVisibility(View.GONE);
                } else {
                    viewHolder.brief.setVisibility(View.VISIBLE);
                    viewHolder.brief.setText(brief);
                }

                Resources resources = context.getResources();
                Drawable drawable;
                // Only a Boolean true selects the tracked background; any other value gets the
                // normal one.
                if (item.get("tracked").equals(true)) {
                    drawable = resources.getDrawable(R.drawable.company_tracked_style, null);
                } else {
                    drawable = resources.getDrawable(R.drawable.company_tracked_normal_style, null);
                }

                viewHolder.trackButton.setBackground(drawable);

                viewHolder.trackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures this row's map and its position at bind time; the
                        // toggle finds the row again by the map.
                        toggleCompanyTrack(item, position);
                    }
                });

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
                        intent.putExtra("code", item.get("code").toString());
                        intent.putExtra("name", item.get("name").toString());
                        // The company detail screen gets the id as an Integer parsed from its
                        // string form, along with the row's code and name.
                        intent.putExtra("id", Integer.valueOf(item.get("id").toString()));
                        startActivity(intent);
                    }
                });
            }

            if (type == 4002) {
                InvestorViewHolder viewHolder = (InvestorViewHolder) holder;
                RequestOptions options = new RequestOptions()
                        .centerInside()
                        .placeholder(R.drawable.img_logo_placeholder)
                        .dontAnimate()
                        .dontTransform();
                Glide.with(context)
                        .load(item.get("logo").toString())
                        .apply(options)
                        .into(viewHolder.logo);

                Resources resources = context.getResources();
                Drawable drawable;
                if (item.get("tracked").equals(true)) {
                    drawable = resources.getDrawable(R.drawable.company_tracked_style, null);
                } else {
                    drawable = resources.getDrawable(R.drawable.company_tracked_normal_style, null);
                }
                viewHolder.trackButton.setBackground(drawable);
                viewHolder.trackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleInvestorTrack(item, position);
                    }
                });

                String name = item.get("name").toString();
                viewHolder.name.setText(name);

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, InvestorNativeDetailActivity.class);
                        // The investor screen gets the id under the key "investorId", cast
                        // straight to Number, unlike the company branch, which parses a string.
                        intent.putExtra("investorId", ((Number) item.get("id")).intValue());
                        intent.putExtra("name", item.get("name").toString());
                        intent.putExtra("code", item.get("code").toString());
                        startActivity(intent);
                    }
                });
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each known view type inflates its own row layout and wraps it in the matching
            // holder.
            if (viewType == 4001) {
                View itemView = inflater.inflate(R.layout.item_tracked_company, parent, false);
                return new CompanyViewHolder(itemView);
            }
            if (viewType == 4002) {
                View itemView = inflater.inflate(R.layout.item_tracked_investor, parent, false);
                return new InvestorViewHolder(itemView);
            }
            return null;
        }

    }

    /**
     * Holds the logo, name and track button found in the investor row layout.
     */
    public class InvestorViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public TextView name;
        public TrackedButton trackButton;

        public InvestorViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.logo);
            name = itemView.findViewById(R.id.name);
            trackButton = itemView.findViewById(R.id.trackButton);
        }
    }

    /**
     * Holds the company row views: the same three as the investor row, plus tag name and brief
     * text, which the adapter hides when they are empty.
     */
    public class CompanyViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo;
        public TextView name;
        public TextView tagName;
        public TextView brief;
        public TrackedButton trackButton;

        public CompanyViewHolder(View itemView) {
            super(itemView);
            logo = itemView.findViewById(R.id.logo);
            name = itemView.findViewById(R.id.name);
            tagName = itemView.findViewById(R.id.tagName);
            brief = itemView.findViewById(R.id.brief);
            TextView tag = itemView.findViewById(R.id.tag);
            trackButton = itemView.findViewById(R.id.trackButton);
        }
    }
}
