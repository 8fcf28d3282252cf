/*
 * Lists hot industry areas from a single request with no paging. getHotAreaRequest fills dataArr,
 * tagging each returned row as item and appending one bottom row. HotAreaAdapter holds the same
 * list and renders item rows with their latest company or news update, and the bottom row as a
 * link to the full industry library. Tapping an item opens IndustryDetailActivity with its code.
 * Failures show a toast when rows are already present, and otherwise an error layout whose button
 * re-runs the request.
 */
package com.calderex.module.industry.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calderex.R;
import com.calderex.base.BaseFragment;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.module.home.activity.IndustryLibActivity;
import com.umeng.analytics.MobclickAgent;
import app.core.data.net.callback.ResponseCallback;
import com.calderex.utils.RDConstants;
import app.core.data.net.callback.ApiCallback;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.SizeUtils;
import app.core.data.net.api.HotAreaApi;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HotAreaFragment extends BaseFragment {
    /**
     * Null until initData. The same list object is handed to the adapter, so the fragment changes
     * it and then notifies the adapter.
     */
    private List<Map> dataArr = null;
    private HotAreaAdapter adapter;
    private RecyclerView hotAreaListView;

    @Override
    public int getLayoutId() {
        return R.layout.recyclerview_no_pullrefresh_layout;
    }

    @Override
    public void initData() {
        dataArr = new ArrayList<>();
        initUI();
        // Logs an analytics event each time the fragment's data is initialised.
        MobclickAgent.onEvent(context, "selectindustrynew_ID");
    }

    private void initUI() {
        hotAreaListView = mView.findViewById(R.id.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        hotAreaListView.setLayoutManager(manager);
        adapter = new HotAreaAdapter(dataArr, context);
        hotAreaListView.setAdapter(adapter);

        // The position indexes dataArr directly, which works because the adapter reads from the
        // same list.
        adapter.setOnItemClickListener(new HotAreaAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Map industry = dataArr.get(position);
                jumpIndustryDetail(industry);
            }
        });
        // The only automatic request; later ones come from the retry button.
        getHotAreaRequest();
    }

    private void jumpIndustryDetail(Map industry) {
        Intent intent = new Intent(context, IndustryDetailActivity.class);
        // Needs a code value on the row; its string form is passed as the extra.
        intent.putExtra("code", industry.get("code").toString());
        startActivity(intent);
    }

    private void getHotAreaRequest() {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // A code of 0 is success; any other value is treated as a service error.
                int code = ((Number) result.get("code")).intValue();
                if (code == 0) {
                    // Clearing before rebuilding keeps a retried request from duplicating rows.
                    dataArr.clear();
                    List<Map> list = (List) result.get("list");
                    for (Map item : list) {
                        item.put("type", "item");
                        dataArr.add(item);
                    }
                    // The bottom row is appended even when the list is empty. After any success
                    // dataArr therefore holds at least one entry, and later failures only toast.
                    Map map = new HashMap();
                    map.put("type", "bottom");
                    dataArr.add(map);
                    adapter.notifyDataSetChanged();
                } else {
                    // Passes 80003, which selects error_service_layoutID in handleTheFaultStatus.
                    String errorMsg = getContext().getString(R.string.error_service);
                    if (dataArr.size() > 0) {
                        ToastUtils.showShort(errorMsg);
                    } else {
                        handleTheFaultStatus(errorMsg, 80003);
                    }
                }
            }

            @Override
            public void onError(String msg, int code) {
                if (dataArr.size() > 0) {
                    ToastUtils.showShort(msg);
                } else {
                    handleTheFaultStatus(msg, code);
                }
            }

            @Override
            public void onComplete() {

            }
        };
        // The request is tracked in compositeDisposable before HotAreaApi sends it.
        ApiCallback apiRequest = new ApiCallback(callback, getContext(), true);
        compositeDisposable.add(apiRequest);
        HotAreaApi.getHotAreas(15, 0, apiRequest);
    }

    /**
     * Always toasts the message, then picks an error layout by code. Codes outside 80001 to 80005
     * leave whatever error view was set before. The retry button's listener is set again on each
     * call, replacing the old one, and it returns to the content view before requesting again.
     */
    public void handleTheFaultStatus(String errorMsg, int errorType) {
        ToastUtils.showShort(errorMsg);
        switch (errorType) {
            case 80001:
                //网络异常
                statusView.setErrorView(error_network_layoutID);
                break;
            case 80002:
                //超时异常
                statusView.setErrorView(error_timeout_layoutID);
                break;
            case 80003:
                //服务异常
                statusView.setErrorView(error_service_layoutID);
                break;
            case 80004:
                //未知异常
                statusView.setErrorView(error_unknowu_layoutID);
                break;
            case 80005:
                //空数据状态
                statusView.setErrorView(error_empty_layoutID);
                break;
            default:
                break;
        }
        statusView.showErrorView();

        Button changeHostButton = statusView.findViewById(R.id.error_btn);
        changeHostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusView.showContentView();
                getHotAreaRequest();
            }
        });
    }

    /**
     * Renders the shared list as two view types, chosen by each map's type value; clicks on item
     * rows reach the fragment through ItemClickListener.
     */
    static class HotAreaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<Map> items = null;
        private final LayoutInflater inflater;
        private ItemClickListener itemClickListener;
        private Context context;

        HotAreaAdapter(List<Map> items, Context context) {
            this.items = items;
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public void setOnItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 inflates an area item; any other value inflates the look-all row,
            // matching getItemViewType.
            if (viewType == 0) {
                View itemView = inflater.inflate(R.layout.hot_area_item_layout, parent, false);
                return new AreaItemHolder(itemView);
            } else {
                View bottomView = inflater.inflate(R.layout.look_all_area, parent, false);
                return new LookAllHolder(bottomView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Every row needs a type value; rows with a type other than item or bottom get no
            // binding.
            Map area = items.get(position);
            String type = area.get("type").toString();
            if (StringUtils.equals(type, "item")) {
                // Formats update times as month and day in the default locale.
                SimpleDateFormat dateSdf = new SimpleDateFormat("MM-dd", Locale.getDefault());
                AreaItemHolder areaItemHolder = (AreaItemHolder) holder;

                areaItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Needs setOnItemClickListener to have been called before a tap; the
                        // position is the one captured at this binding.
                        itemClickListener.onItemClick(position);
                    }
                });

                // The first row shows the background view and takes fixed 7, 20 and 7 dp margins.
                // Other rows restore the margins saved when their holder was created, since a
                // recycled holder may still carry the first row's margins.
                if (position == 0) {
                    areaItemHolder.bgView.setVisibility(View.VISIBLE);

                    ConstraintLayout contentLayout = areaItemHolder.contentLayout;
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
                    layoutParams.setMargins(SizeUtils.dp2px(7.0F), SizeUtils.dp2px(20.0F), SizeUtils.dp2px(7.0F), 0);
                    contentLayout.setLayoutParams(layoutParams);
                } else {
                    areaItemHolder.bgView.setVisibility(View.INVISIBLE);

                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) areaItemHolder.contentLayout.getLayoutParams();
                    int[] margins = areaItemHolder.defaultMargins;
                    layoutParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
                    areaItemHolder.contentLayout.setLayoutParams(layoutParams);
                }

                // Builds name (count) with the name bold and the count at 13 dp. Example: name
                // Chips and countCompany 12 give "Chips (12)". nameStr is 6 characters, so bold
                // covers 0 to 6, and the size span covers 6 to 10, where countFirstPosition is 10
                // minus the 4 characters of "(12)".
                String countStr = "(" + area.get("countCompany") + ")";
                String nameStr = area.get("name").toString() + " ";
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(nameStr);
                stringBuilder.append(countStr);

                int countFirstPosition = stringBuilder.length() - countStr.length();
                int countLastPosition = stringBuilder.length();

                stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 0, nameStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                stringBuilder.setSpan(new AbsoluteSizeSpan(SizeUtils.dp2px(13.0F), false), countFirstPosition, countLastPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                areaItemHolder.industryNameTv.setText(stringBuilder);
                areaItemHolder.descTv.setText(area.get("event").toString());
                // lastUpdateVO must be present with a numeric lastUpdateType, which decides which
                // detail row is shown.
                Map lastUpdateObj = (Map) area.get("lastUpdateVO");

                int updateType = Integer.parseInt(lastUpdateObj.get("lastUpdateType").toString());
                // Type 101010 shows the company row when lastUpdateCompany is not empty. Every
                // branch sets the visibility of both rows, since a recycled holder keeps what its
                // previous binding set.
                if (updateType == 101010) {
                    if (!ObjectUtils.isEmpty(lastUpdateObj.get("lastUpdateCompany"))) {
                        areaItemHolder.companyLayout.setVisibility(View.VISIBLE);
                        areaItemHolder.newsLayout.setVisibility(View.GONE);
                        Map company = (Map) lastUpdateObj.get("lastUpdateCompany");
                        areaItemHolder.companyNameTv.setText(company.get("name").toString());

                        // lastUpdateTime must be a Long; it is shown after the strLastUpdateType
                        // label and a slash.
                        String timeStr = TimeUtils.millis2String(((Long) lastUpdateObj.get("lastUpdateTime")).longValue(), dateSdf);
                        areaItemHolder.companyTimeTv.setText(lastUpdateObj.get("strLastUpdateType") + "/" + timeStr);
                        areaItemHolder.companyLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                jumpCompanyDetail(company);
                            }
                        });
                    } else {
                        areaItemHolder.companyLayout.setVisibility(View.GONE);
                        areaItemHolder.newsLayout.setVisibility(View.GONE);
                    }
                } else if (updateType == 101020) {
                    // Type 101020 shows the news row. Its data arrives as a string and is parsed
                    // into a map with RDConstants.config and RDConstants.mapType.
                    if (!ObjectUtils.isEmpty(lastUpdateObj.get("lastUpdateNews"))) {
                        areaItemHolder.newsLayout.setVisibility(View.VISIBLE);
                        areaItemHolder.companyLayout.setVisibility(View.GONE);
                        String newsStr = lastUpdateObj.get("lastUpdateNews").toString();
                        final Map news = (Map) RDConstants.config.fromJson(newsStr, RDConstants.mapType);
                        areaItemHolder.newsTitleTv.setText(news.get("title").toString());
                        String timeStr = TimeUtils.millis2String(((Long) lastUpdateObj.get("lastUpdateTime")).longValue(), dateSdf);
                        areaItemHolder.newsTimeTv.setText(lastUpdateObj.get("strLastUpdateType") + "/" + timeStr);
                        areaItemHolder.newsLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                jumpNewsLink(news);
                            }
                        });
                    } else {
                        areaItemHolder.companyLayout.setVisibility(View.GONE);
                        areaItemHolder.newsLayout.setVisibility(View.GONE);
                    }
                } else {
                    areaItemHolder.companyLayout.setVisibility(View.GONE);
                    areaItemHolder.newsLayout.setVisibility(View.GONE);
                }
            } else if (StringUtils.equals(type, "bottom")) {
                LookAllHolder lookAllHolder = (LookAllHolder) holder;
                // setFlags replaces the whole flag set, so anti-aliasing is switched back on after
                // underlining.
                lookAllHolder.lookAllView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                lookAllHolder.lookAllView.getPaint().setAntiAlias(true);
                // Opens the full industry library and logs an analytics event.
                lookAllHolder.lookAllView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, IndustryLibActivity.class);
                        context.startActivity(intent);
                        MobclickAgent.onEvent(context, "selectindustryall_ID");
                    }
                });
            }
        }

        /**
         * Opens the native company page with companyCode as code, the company name, and an id of
         * 0.
         */
        private void jumpCompanyDetail(Map company) {
            Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
            intent.putExtra("code", company.get("companyCode").toString());
            intent.putExtra("name", company.get("name").toString());
            intent.putExtra("id", 0);
            context.startActivity(intent);
        }

        /**
         * _id holds the link. An empty value shows a toast that no news link exists. A value
         * starting with http goes to any app that can view the URL, and any other value opens
         * WebViewActivity in news_detail mode.
         */
        private void jumpNewsLink(Map news) {
            if (ObjectUtils.isEmpty(news.get("_id"))) {
                ToastUtils.showShort("暂无新闻链接");
            } else {
                String linkStr = news.get("_id").toString();
                if (linkStr.startsWith("http")) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(linkStr));
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("type", "news_detail");
                    intent.putExtra("newsLink", news.get("_id").toString());
                    context.startActivity(intent);
                }
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 when no list is held.
            return items == null ? 0 : items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Any type other than item, including bottom, maps to view type 1.
            String type = items.get(position).get("type").toString();
            if (StringUtils.equals(type, "item")) {
                return 0;
            } else {
                return 1;
            }
        }

        class AreaItemHolder extends RecyclerView.ViewHolder {
            ConstraintLayout contentLayout;
            View bgView;
            TextView industryNameTv;
            TextView descTv;
            ConstraintLayout companyLayout;
            ConstraintLayout newsLayout;
            TextView companyNameTv;
            TextView companyTimeTv;
            TextView newsTitleTv;
            TextView newsTimeTv;
            /**
             * Margins from the inflated layout in left, top, right, bottom order, matching
             * setMargins, used to undo the first row's custom margins.
             */
            int[] defaultMargins;

            public AreaItemHolder(View itemView) {
                super(itemView);
                bgView = itemView.findViewById(R.id.bg_view);
                industryNameTv = itemView.findViewById(R.id.industry_name_tv);
                descTv = itemView.findViewById(R.id.desc_tv);
                companyLayout = itemView.findViewById(R.id.company_layout);
                newsLayout = itemView.findViewById(R.id.news_layout);
                companyNameTv = itemView.findViewById(R.id.company_name_tv);
                companyTimeTv = itemView.findViewById(R.id.company_time_tv);
                newsTitleTv = itemView.findViewById(R.id.news_title_tv);
                newsTimeTv = itemView.findViewById(R.id.news_time_tv);
                contentLayout = itemView.findViewById(R.id.content_layout);
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
                defaultMargins = new int[]{lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin};
            }
        }

        class LookAllHolder extends RecyclerView.ViewHolder {
            TextView lookAllView;

            public LookAllHolder(View itemView) {
                super(itemView);
                lookAllView = itemView.findViewById(R.id.tv);
            }
        }

        /**
         * Receives the adapter position of the tapped item row.
         */
        interface ItemClickListener {
            void onItemClick(int position);
        }
    }
}
