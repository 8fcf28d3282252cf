/*
 * Shows a pull-to-refresh list of recommended companies or investors, chosen by the "name" intent
 * extra. The "company" type loads rows from the company API, and any other type reads a bundled
 * JSON asset. Both paths refill the shared items list of maps, which the inner adapter binds into
 * rows with a logo, a name and a track button. Tapping the button toggles tracking through the
 * matching API, flips the row's "tracked" flag and redraws just that row, while tapping the row
 * opens the detail screen. initViews must run initNavigation and initViews14 before
 * initRecyclerView, because the adapter and refresh listener use the fields those two set.
 */
package com.calderex.module.message.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.data.net.api.CompanyApi;
import app.core.data.net.api.InvestorApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.home.activity.InvestorNativeDetailActivity;
import com.calderex.utils.RDConstants;
import com.calderex.widget.TrackedButton;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.shehuan.statusview.StatusView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推荐的公司或机构列表
 */
public class RecommendCompanyOrInvestorActivity extends CommonNavActivity {

    /**
     * Drives every load: its refresh listener picks the data source, and each load path ends by
     * calling finishRefresh on it.
     */
    public SmartRefreshLayout refreshLayout;
    public StatusView statusView;
    public ListAdapter adapter;
    public RecyclerView recyclerView;
    public NavigationView navigationView;
    /**
     * Raw list of row maps, read by the adapter by position; each load clears and refills it, and
     * the track callbacks mutate its maps in place.
     */
    public List items;
    /**
     * Holds "company" for the company path; any other value, including a missing extra, selects
     * the investor path.
     */
    public String type;

    @Override
    public int getLayoutId() {
        return R.layout.recommend_investor_or_company_list_activity;
    }

    @Override
    public void initViews() {
        // 获取页面类型的参数信息
        Intent intent = getIntent();
        // Read first, because the navigation title, the adapter and the refresh listener all
        // branch on it.
        type = intent.getStringExtra("name");
        initNavigation();
        initViews14();
        initRecyclerView();
        // autoRefresh fires the refresh listener set in initRecyclerView, so this starts the first
        // load; load-more stays off because neither source pages.
        refreshLayout.autoRefresh();
        refreshLayout.setEnableLoadMore(false);
    }

    public final void initViews14() {
        recyclerView = (RecyclerView) findViewById(R.id.recommend_list);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.list_refresh_layout);
        statusView = (StatusView) findViewById(R.id.status_view);
    }

    public final void initNavigation() {
        // Created here, before autoRefresh triggers a load, because both load paths call clear and
        // size on it.
        items = new ArrayList();
        navigationView = getNavigationView();
        if (StringUtils.equals(type, "company")) {
            navigationView.setTitleView("追踪一个公司试试");
        } else {
            navigationView.setTitleView("追踪一个机构试试");
        }
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                RecommendCompanyOrInvestorActivity.this.onBackPressed();
            }

            @Override
            public void onRightClick(View navigationView) {

            }
        });
    }


    public final void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ListAdapter(baseContext, type);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The same check as the title and the adapter, so the data source always matches
                // the row click handling.
                if (StringUtils.equals(type, "company")) {
                    fetchCompanyList();
                } else {
                    loadInvestorsFromAsset();
                }
            }
        });
    }

    /**
     * 拉取公司列表
     */
    public final void fetchCompanyList() {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String errorMsg, int statusCode) {
                refreshLayout.finishRefresh();
                // A failed refresh keeps any rows already shown and only toasts; with an empty
                // list, showResult fills the status view instead.
                if (items.size() > 0) {
                    ToastUtils.showShort(errorMsg);
                } else {
                    showResult(errorMsg, statusCode, refreshLayout, statusView);
                }
            }

            @Override
            public void onSuccess(Map<String, Object> dataMap) {
                int code;
                code = ((Number) dataMap.get("code")).intValue();
                if (code == 0) {
                    // Cleared before refilling so a refresh replaces the rows rather than
                    // appending duplicates.
                    items.clear();
                    List<Map> list = (List) dataMap.get("list");
                    for (int i = 0; i < list.size(); i++) {
                        Map map = list.get(i);
                        items.add(map);
                    }
                } else {
                    // A non-zero code is handled like onError: toast if rows exist, otherwise the
                    // status view, with a fixed status code.
                    String msg = baseContext.getString(R.string.unknown_error);
                    if (items.size() > 0) {
                        ToastUtils.showShort(msg);
                    } else {
                        showResult(msg, 80003, refreshLayout, statusView);
                    }
                }
                // Runs for both codes, so the list redraws and the refresh spinner stops whether
                // or not new rows arrived.
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onComplete() {

            }
        });
        requestManager.add(callback);
        CompanyApi.getRecommendCompanyList(callback);
    }


    /**
     * 从本地资源读取推荐机构列表
     */
    public final void loadInvestorsFromAsset() {
        // Yields an empty string if the asset cannot be read, since readAssetFile swallows the
        // IOException.
        String investorsJson = readAssetFile(baseContext, "RecommendInvestorList.json");
        Map map = (Map) RDConstants.config.fromJson(investorsJson, RDConstants.mapType);
        // Cleared here as well, so a repeated load does not double the rows.
        items.clear();

        List<Map> investros = (List) map.get("investors");
        for (int i = 0; i < investros.size(); i++) {
            HashMap investor = (HashMap) investros.get(i);
            items.add(investor);
        }
        refreshLayout.finishRefresh();
        // After the first asset load pull-to-refresh is switched off, so the asset is read once
        // per screen.
        refreshLayout.setEnableRefresh(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * Joins the asset's lines without line breaks, which keeps JSON intact; on IOException it
     * prints the trace and returns whatever was read before the failure, possibly an empty string.
     */
    public String readAssetFile(Context context, String assetFileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            AssetManager assets = context.getAssets();

            // try-with-resources closes the reader and the asset stream even when readLine throws.
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assets.open(assetFileName)))) {
                String line;
                while ((line = bf.readLine()) != null) {
                    stringBuilder.append(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }


    /**
     * Binds rows straight from the activity's items list, with a single view type; entityType is
     * copied once at construction and decides which track and detail handlers each row gets.
     */
    public class ListAdapter extends RecyclerView.Adapter {
        public LayoutInflater inflater;
        public Context context;
        public String entityType;

        public ListAdapter(Context context, String type) {
            this.context = context;
            entityType = type;
            this.inflater = LayoutInflater.from(context);
        }

        public class ItemHolder extends RecyclerView.ViewHolder {
            public TrackedButton trackButton;
            public TextView nameView;
            public ImageView logoView;

            public ItemHolder(View itemView) {
                super(itemView);
                logoView = (ImageView) itemView.findViewById(R.id.company_logo);
                nameView = (TextView) itemView.findViewById(R.id.company_name);
                trackButton = (TrackedButton) itemView.findViewById(R.id.company_track_button);
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Each row map must provide logo, tracked, name, code and id; the click listeners
            // below capture this map and this position.
            final Map item = (Map) items.get(position);
            ItemHolder itemHolder = (ItemHolder) holder;
            RequestOptions options = new RequestOptions()
                    .centerInside()
                    .placeholder(R.drawable.logos_company)
                    .dontAnimate().dontTransform();
            // The placeholder shows until Glide loads the logo URL, and dontTransform keeps the
            // image from being transformed further.
            Glide.with(context).
                    load(item.get("logo").toString()).
                    apply(options).
                    into(itemHolder.logoView);
            Resources resources = context.getResources();
            Drawable background;
            // Matches only a Boolean true, so a missing or false flag gets the add-track
            // background.
            if (item.get("tracked").equals(true)) {
                background = resources.getDrawable(R.drawable.tracked_background, null);
            } else {
                background = resources.getDrawable(R.drawable.add_track_background, null);
            }
            itemHolder.trackButton.setBackground(background);
            String name = item.get("name").toString();
            itemHolder.nameView.setText(name);
            // Listeners are set on every bind because holders are recycled, and a stale listener
            // would act on another row's map.
            if (StringUtils.equals(entityType, "company")) {
                itemHolder.trackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackCompany(item, position);
                    }
                });
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
                        intent.putExtra("code", item.get("code").toString());
                        intent.putExtra("name", item.get("name").toString());
                        // The company screen gets the id parsed from its text form under "id",
                        // while the investor screen below gets it cast from Number under
                        // "investorId".
                        intent.putExtra("id", Integer.valueOf(item.get("id").toString()));
                        startActivity(intent);
                    }
                });
            } else {
                itemHolder.trackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        trackInvestor(item, position);
                    }
                });
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, InvestorNativeDetailActivity.class);
                        intent.putExtra("investorId", ((Number) item.get("id")).intValue());
                        intent.putExtra("name", item.get("name").toString());
                        intent.putExtra("code", item.get("code").toString());
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Returns zero while items is still null.
            return items == null ? 0 : items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Companies and investors share this row layout.
            View itemView = inflater.inflate(R.layout.recommend_company_item, parent, false);
            RecyclerView.ViewHolder itemHolder = new ItemHolder(itemView);
            return itemHolder;
        }
    }

    /**
     * 追踪或取消追踪一个公司
     */
    public final void trackCompany(Map item, final int position) {
        // The server call is a toggle; only code 0 with a non-zero plain_result changes state, and
        // plain_result 0 shows the API limit message instead.
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String errorMsg, int statusCode) {
                ToastUtils.showLong(getString(R.string.unknown_error));
            }

            @Override
            public void onSuccess(Map dataMap) {
                int code = ((Number) dataMap.get("code")).intValue();
                if (code == 0) {

                    int result = ((Number) dataMap.get("plain_result")).intValue();
                    if (result == 0) {
                        ToastUtils.showLong(R.string.api_limit_reached);
                    } else {
                        // The flag is flipped locally rather than reloaded, so the row redraws
                        // without another request; the analytics event records which way it went.
                        if (items.size() > 0) {
                            if (item.get("tracked").equals(true)) {
                                item.put("tracked", false);
                                MobclickAgent.onEvent(baseContext, "CancelTrack_TrackCompanyTotal_ID");
                            } else {
                                item.put("tracked", true);
                                MobclickAgent.onEvent(baseContext, "trackCompanyTotal_ID");
                            }
                            // Redraws only the bound position captured at bind time, which changes
                            // the button background.
                            adapter.notifyItemChanged(position);
                        }
                    }
                } else {
                    ToastUtils.showLong(getString(R.string.unknown_error));
                }
            }

            @Override
            public void onComplete() {

            }
        });
        requestManager.add(callback);
        // The id is parsed from its text form, as in the company row click.
        CompanyApi.toggleTrack(Integer.valueOf(item.get("id").toString()), callback);
    }


    public final void trackInvestor(Map item, final int position) {
        // Mirrors trackCompany for investors, but toasts on success in both directions and has no
        // check on the list size.
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String errorMsg, int statusCode) {
                ToastUtils.showShort(baseContext.getString(R.string.unknown_error));
            }

            @Override
            public void onSuccess(Map dataMap) {
                int code = ((Number) dataMap.get("code")).intValue();
                if (code == 0) {
                    // Compares the raw plain_result with the boxed Integer 0 to detect the API
                    // limit.
                    if (ObjectUtils.equals(dataMap.get("plain_result"), 0)) {
                        ToastUtils.showLong(getResources().getString(R.string.api_limit_reached));
                    } else {
                        // Unboxes the flag directly, so the map must hold a Boolean under
                        // "tracked".
                        if ((boolean) item.get("tracked")) {
                            item.put("tracked", false);
                            ToastUtils.showShort("已取消追踪");
                            MobclickAgent.onEvent(baseContext, "CancelTrackInvestmentInstitutionsTotal_ID");
                        } else {
                            item.put("tracked", true);
                            ToastUtils.showShort("追踪成功！");
                            MobclickAgent.onEvent(baseContext, "TrackInvestmentInstitutionsTotal_ID");
                        }
                        // As for companies, only the tapped row is redrawn to show the new
                        // background.
                        adapter.notifyItemChanged(position);
                    }
                } else {
                    ToastUtils.showShort("追踪失败！");
                }
            }

            @Override
            public void onComplete() {

            }
        });
        requestManager.add(callback);
        // Issued after the callback is registered with requestManager, the same order as the other
        // requests.
        InvestorApi.toggleTrack(Integer.valueOf(item.get("id").toString()), callback);
    }
}
