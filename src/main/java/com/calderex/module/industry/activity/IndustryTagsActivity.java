package com.calderex.module.industry.activity;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import c.a.a.a.b0;
import c.a.a.a.r;
import c.j.a.a.a.j_2;
import c.j.a.a.d.c_2;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.utils.RDConstants;
import com.umeng.analytics.MobclickAgent;

import core.app.base.ui.activity.CommonNavActivity;
import core.app.util.SpanHelper;
import core.app.util.net.api.RegionApi;
import core.app.util.net.callback.ApiCallback;
import core.app.util.net.callback.ResponseCallback;
import core.app.util.net.config.ApiConfig;
import core.app.view.holder.TagViewHolder;

import java.util.List;
import java.util.Map;

/**
 * Recommended-tag list. All tags for the keyword arrive in one request, with no paging.
 */
public class IndustryTagsActivity extends CommonNavActivity {


    public TagAdapter adapter;

    @Override
    public void initViews() {
        super.initViews();

        setupList();

        navigationBar.setTitleView("推荐赛道");
        refreshLayout.u();

        refreshLayout.Q(false);

        /* 友盟统计 */
        MobclickAgent.onEvent(baseContext, "industryindustry_ID");
    }

    /**
     * Reloads every tag for the current keyword and rebuilds dataList from scratch on success.
     */
    public final void loadTags() {

        ApiCallback cb = new ApiCallback(new ResponseCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(String message, int code) {
                refreshLayout.B();
                refreshLayout.x();

                showResult(message, code, refreshLayout, emptyView);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                Number code = (Number) data.get("code");

                if (code.intValue() == 0) {
                    List list = (List) data.get("list");

                    // The list is cleared before the emptiness check, so an empty response also
                    // removes the rows shown before.
                    dataList.clear();

                    // Tags arrive in groups, each holding a voList. The groups are flattened into
                    // one list in order, so every group must carry a non-null voList.
                    if (!r.d(list)) {
                        for (int i = 0; i < list.size(); i++) {

                            List voList = (List) ((Map) list.get(i)).get("voList");

                            for (int j = 0; j < voList.size(); j++) {
                                Map item = (Map) voList.get(j);
                                // Entries for which b0.a(name, keyword) is true are skipped. Every
                                // entry must have a non-null name.
                                if (!b0.a(item.get("name").toString(), keyword)) {
                                    dataList.add(item);
                                }

                            }
                        }
                    } else {
                        showResult("", 80005, refreshLayout, emptyView);
                    }
                } else {
                    // A non-zero code keeps existing rows and only raises a toast. An empty list
                    // gets result code 80003.
                    String msg = baseContext.getString(R.string.string_network_error);
                    if (dataList.size() > 0) {
                        ToastUtils.u(msg);
                    } else {

                        showResult(msg, 80003, refreshLayout, emptyView);
                    }

                }

                // Runs after every successful response, including the 80005 and error-code paths.
                adapter.notifyDataSetChanged();
                refreshLayout.B();
                refreshLayout.x();

            }
        });
        requestManager.c(cb);
        RegionApi.getRecommendTags(keyword, cb);
    }

    public final void setupList() {


        LinearLayoutManager layoutManager = new LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        //列表适配器
        adapter = new TagAdapter(baseContext, dataList);
        recyclerView.setAdapter(adapter);

        // Only a refresh listener is set here; the list has no load-more handler.
        refreshLayout.U(new c_2() {
            @Override
            public void a(j_2 refreshLayout) {

                loadTags();

            }
        });

    }


    /**
     * items is the same list object as dataList, so notifyDataSetChanged sees changes made to
     * dataList in place.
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
            SpannableString ss = SpanHelper.highlight(color, tagName, "");
            t.nameView.setText(ss);

            // countCompany is parsed from its string form: 12 gives "（共12家公司）", while "12.0" would
            // throw NumberFormatException.
            int countCompany = Integer.valueOf(map.get("countCompany").toString());
            String desc = "（共" + countCompany + "家公司）";
            t.countView.setText(desc);

            if (!r.c(map.get("upperLevel1Tags"))) {
                List upperLevel1 = (List) map.get("upperLevel1Tags");
                if (upperLevel1.size() > 0) {
                    // Only the first upper-level tag supplies the icon. A tagId of 42 gives
                    // BASE_URL + "/file/tag42.png".
                    Map itemMap = (Map) RDConstants.config.i(upperLevel1.get(0).toString(), RDConstants.mapType);
                    // The logo shows while loading. dontAnimate skips Glide's crossfade, and
                    // dontTransform skips its scaling transformations.
                    RequestOptions options = new RequestOptions().placeholder(R.drawable.logo).dontAnimate().dontTransform();
                    String url = ApiConfig.BASE_URL + "/file/tag" + itemMap.get("tagId") + ".png";

                    Glide.with(context).load(url).apply(options).into(t.iconView);
                }
            }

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
         * Passes the tag's code as the "code" string extra, so every tag must have a non-null
         * code.
         */
        public final void openDetail(Map map) {
            Intent intent = new Intent(context, IndustryDetailActivity.class);
            intent.putExtra("code", map.get("code").toString());
            startActivity(intent);
        }
    }

}
