/*
 * Shows the tags recommended for the inherited keyword as one non-paged list and opens a tag's
 * detail screen on tap. initViews sets up the list, then autoRefresh fires the refresh listener,
 * which calls loadTags; load-more is turned off because one reply carries the whole set. loadTags
 * flattens the voList of every group in the reply into the shared dataList, dropping the tag named
 * like the keyword, and TagAdapter renders that list.
 */
package com.calderex.module.industry.activity;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.utils.RDConstants;
import com.umeng.analytics.MobclickAgent;

import com.calderex.utils.SpanUtils;
import app.core.data.net.api.RegionApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.config.ApiConfig;
import com.calderex.adapters.ViewHolder.TagViewHolder;

import java.util.List;
import java.util.Map;

public class IndustryTagsActivity extends IndustryBaseActivity {


    public TagAdapter adapter;

    @Override
    public void initViews() {
        super.initViews();

        // setupList must run before autoRefresh so that the refresh listener that loads the tags
        // already exists.
        setupList();

        navigationView.setTitleView("推荐赛道");
        refreshLayout.autoRefresh();

        refreshLayout.setEnableLoadMore(false);

        /* 友盟统计 */
        MobclickAgent.onEvent(baseContext, "industryindustry_ID");
    }

    /**
     * Reloads all recommended tags for keyword and, on code 0, replaces dataList with them.
     */
    public final void loadTags() {

        ApiCallback cb = new ApiCallback(new ResponseCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(String message, int code) {
                // In this callback the error is always handed to showResult, even when earlier
                // rows are still listed.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                showResult(message, code, refreshLayout, statusView);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                // The code must arrive as a Number; any non-zero value counts as a failure.
                Number code = (Number) data.get("code");

                if (code.intValue() == 0) {
                    // Tags arrive in groups, each holding a voList, and the groups are
                    // concatenated in order. For example, groups of 3 and 2 tags give 5 rows,
                    // minus any tag named like the keyword.
                    List list = (List) data.get("list");

                    // The list is cleared before the emptiness check, so an empty reply leaves no
                    // stale rows behind.
                    dataList.clear();

                    if (!ObjectUtils.isEmpty(list)) {
                        for (int i = 0; i < list.size(); i++) {

                            List voList = (List) ((Map) list.get(i)).get("voList");

                            for (int j = 0; j < voList.size(); j++) {
                                Map item = (Map) voList.get(j);
                                // Entries for which StringUtils.equals(name, keyword) is true are
                                // skipped. Every entry must have a non-null name.
                                if (!StringUtils.equals(item.get("name").toString(), keyword)) {
                                    dataList.add(item);
                                }

                            }
                        }
                    } else {
                        showResult("", 80005, refreshLayout, statusView);
                    }
                } else {
                    String msg = baseContext.getString(R.string.string_network_error);
                    if (dataList.size() > 0) {
                        ToastUtils.showShort(msg);
                    } else {

                        showResult(msg, 80003, refreshLayout, statusView);
                    }

                }

                // This runs after every branch, so a cleared list is also redrawn before the
                // indicators stop.
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

            }
        });
        requestManager.add(cb);
        RegionApi.getRecommendTags(keyword, cb);
    }

    public final void setupList() {


        LinearLayoutManager layoutManager = new LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        //列表适配器
        adapter = new TagAdapter(baseContext, dataList);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {

                loadTags();

            }
        });

    }


    /**
     * Binds each tag map to a cell_tag row showing its name, company count, icon and description,
     * and opens the tag's detail screen on a tap.
     */
    public class TagAdapter extends RecyclerView.Adapter {
        public Context context;

        public List items = null;
        public LayoutInflater inflater;

        public TagAdapter(Context cxt, List data) {
            context = cxt;
            this.items = data;
            inflater = LayoutInflater.from(cxt);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Map map = (Map) dataList.get(position);

            TagViewHolder t = (TagViewHolder) holder;
            String tagName = map.get("name").toString();
            int color = context.getResources().getColor(R.color.colorPrimary, null);
            SpannableString ss = SpanUtils.highlight(color, tagName, "");
            t.nameView.setText(ss);

            // countCompany must be integer text; for example, 12 shows （共12家公司）.
            int countCompany = Integer.valueOf(map.get("countCompany").toString());
            String desc = "（共" + countCompany + "家公司）";
            t.countView.setText(desc);

            // Clearing Glide's pending load and the drawable first keeps a recycled row from
            // showing the previous tag's icon when this tag has no upper-level tag.
            Glide.with(context).clear(t.iconView);
            t.iconView.setImageDrawable(null);
            if (!ObjectUtils.isEmpty(map.get("upperLevel1Tags"))) {
                List upperLevel1 = (List) map.get("upperLevel1Tags");
                if (upperLevel1.size() > 0) {
                    // The first upper-level tag is stored as JSON text and parsed into a map with
                    // RDConstants.config. Its tagId names the icon file, so tagId 7 gives BASE_URL
                    // + /file/tag7.png, with the logo shown until the image loads.
                    Map itemMap = (Map) RDConstants.config.fromJson(upperLevel1.get(0).toString(), RDConstants.mapType);
                    RequestOptions options = new RequestOptions().placeholder(R.drawable.logo).dontAnimate().dontTransform();
                    String url = ApiConfig.BASE_URL + "/file/tag" + itemMap.get("tagId") + ".png";

                    Glide.with(context).load(url).apply(options).into(t.iconView);
                }
            }

            // desc must be present, because toString is called on it.
            t.descView.setText(map.get("desc").toString());

            t.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(map);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.cell_tag, parent, false);
            TagViewHolder holder = new TagViewHolder(view);
            return holder;
        }

        /**
         * Opens IndustryDetailActivity with the tag's code passed as a string extra.
         */
        public final void openDetail(Map map) {
            Intent intent = new Intent(context, IndustryDetailActivity.class);
            intent.putExtra("code", map.get("code").toString());
            startActivity(intent);
        }
    }

}
