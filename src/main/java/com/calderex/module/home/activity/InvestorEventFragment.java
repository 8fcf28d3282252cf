/*
 * Shows an investor's funding events as a paged list, loaded in two steps. First,
 * getInventEventRequest fetches a page of entries from InvestorApi.getInvestorEvents and collects
 * their funding_id values. Then getInvestorEventByFundingIds fetches the event details for those
 * ids and appends them to dataArr. dataArr is the one list shared with EventAdapter, which draws
 * each map by its "type" key: 0 for a company row, 100001 for a notice row added when the response
 * code is in RDConstants.errorCodes. The refresh and load-more listeners set the offset before
 * each request, and an empty or failed load goes to handleTheFaultStatus when no rows are shown,
 * or to a toast when rows exist.
 */
package com.calderex.module.home.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.base.BaseFragment;
import com.calderex.module.h5.WebViewActivity;
import com.calderex.widget.RoundImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calderex.utils.SpanUtils;
import com.calderex.utils.RDConstants;
import app.core.data.net.api.InvestorApi;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InvestorEventFragment extends BaseFragment {

    /**
     * Filled from the "index" argument and sent unchanged as a parameter of
     * InvestorApi.getInvestorEvents; stays 0 when no arguments were set.
     */
    private int index = 0;
    /**
     * Investor whose events are requested, read from the "investorId" argument.
     */
    private int investorId;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Rows of the list, each a map with a "type" key; the same list object is handed to
     * EventAdapter, so changes here appear after notifyDataSetChanged.
     */
    private ArrayList<Map> dataArr;
    private EventAdapter eventAdapter;

    /**
     * Row offset of the current request, not a page number: 0 on refresh and dataArr.size() on
     * load more. getInvestorEventByFundingIds reads this field to decide whether to clear the old
     * rows.
     */
    private int page = 0;

    /**
     * Stores both values in the arguments bundle under the keys that initData reads back.
     */
    public static InvestorEventFragment newInstance(int index, int investorId) {
        InvestorEventFragment fragment = new InvestorEventFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("investorId", investorId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recyclerview_layout;
    }

    @Override
    public void initData() {
        Bundle args = getArguments();
        if (args != null) {
            index = args.getInt("index");
            investorId = args.getInt("investorId");
        }

        // The layout from getLayoutId must contain both ids looked up in mView.
        recyclerView = mView.findViewById(R.id.recycler_view);
        refreshLayout = mView.findViewById(R.id.refresh_layout);

        this.dataArr = new ArrayList<>();

        // initUI must run before autoRefresh, because autoRefresh fires the refresh listener that
        // initUI installs, and that listener starts the first request with offset 0.
        this.initUI();
        this.refreshLayout.autoRefresh();
    }

    private void initUI() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(linearLayoutManager);

        this.eventAdapter = new EventAdapter(this.context, this.dataArr);
        this.recyclerView.setAdapter(this.eventAdapter);

        this.refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Load more is switched back on because a notice row turns it off; offset 0 also
                // makes the callbacks clear the old rows.
                page = 0;
                refreshLayout.setEnableLoadMore(true);
                getInventEventRequest(page);
            }
        });

        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The next offset is the count of rows already shown, so with 20 rows the request
                // starts at entry 20.
                page = dataArr.size();
                getInventEventRequest(page);
            }
        });
    }

    /**
     * The page parameter shadows the field, so the callbacks below compare the offset this request
     * was made with.
     */
    private void getInventEventRequest(int page) {
        ApiCallback apiRequest = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> stringObjectMap) {

                // Only code 0 carries entries; any other code is either a notice code or a service
                // error.
                Number codeN = ((Number) stringObjectMap.get("code"));

                if (codeN.intValue() == 0) {
                    Number total = (Number)stringObjectMap.get("total");
                    List dataList = (List)stringObjectMap.get("data");
                    // Each entry must carry a numeric funding_id, which is cast and unboxed here.
                    List fundingIdList = new ArrayList();

                    for (int i = 0; i < dataList.size(); i++) {
                        int fundingId = ((Number)((Map)dataList.get(i)).get("funding_id")).intValue();
                        fundingIdList.add(fundingId);
                    }

                    if (fundingIdList.size() > 0) {
                        // The second request ends the refresh or load more in its own callback, so
                        // the finish calls are skipped on this branch.
                        getInvestorEventByFundingIds(fundingIdList, total.intValue());
                    } else {
                        // An empty first page clears the list and shows the empty state 80005. An
                        // empty later page while rows are shown means the end of the list.
                        if (page == 0) {
                            dataArr.clear();
                            eventAdapter.notifyDataSetChanged();
                        }
                        if (dataArr.size() > 0) {
                            InvestorEventFragment.this.refreshLayout.setNoMoreData(true);
                        } else {
                            InvestorEventFragment.this.handleTheFaultStatus("",
                                    80005, InvestorEventFragment.this.refreshLayout);
                        }
                        InvestorEventFragment.this.refreshLayout.finishRefresh();
                        InvestorEventFragment.this.refreshLayout.finishLoadMore();
                    }
                } else {

                    // Codes contained in RDConstants.errorCodes add a notice row instead of an
                    // error, replacing the old rows on a refresh. Load more is switched off so no
                    // further pages are requested behind it.
                    if (RDConstants.errorCodes.contains(codeN.intValue())) {
                        if (page == 0) {
                            dataArr.clear();
                        }
                        // placeholder item shown when the account's visit limit is reached
                        Map visitOverrunMap = new HashMap();
                        visitOverrunMap.put("type", 100001);
                        visitOverrunMap.put("code", codeN);
                        InvestorEventFragment.this.dataArr.add(visitOverrunMap);
                        InvestorEventFragment.this.eventAdapter.notifyDataSetChanged();
                        InvestorEventFragment.this.refreshLayout.setEnableLoadMore(false);
                    } else {
                        String message = InvestorEventFragment.this.context.getString(R.string.error_service);
                        // Existing rows stay visible and the message goes to ToastUtils.showShort.
                        // Only an empty list is replaced by fault status 80003.
                        if (InvestorEventFragment.this.dataArr.size() > 0) {
                            ToastUtils.showShort(message);
                        } else {
                            InvestorEventFragment.this.handleTheFaultStatus(message,
                                    80003, InvestorEventFragment.this.refreshLayout);
                        }
                    }

                    // Both finish calls run for every non-zero code, so the refresh header and the
                    // load-more footer stop.
                    InvestorEventFragment.this.refreshLayout.finishRefresh();
                    InvestorEventFragment.this.refreshLayout.finishLoadMore();

                    // A notice row or kept rows leave the list non-empty, and showContentView
                    // brings the list back into view.
                    if (InvestorEventFragment.this.dataArr.size() > 0) {
                        InvestorEventFragment.this.statusView.showContentView();
                    }
                }
            }

            @Override
            public void onError(String message, int errorCode) {
                // A transport error follows the same rule: a toast over existing rows, otherwise
                // the fault status with the error's own message and code.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                if (dataArr.size() > 0) {
                    ToastUtils.showShort(message);
                } else {
                    handleTheFaultStatus(message, errorCode, refreshLayout);
                }
            }

            @Override
            public void onComplete() {

            }
        });

        // The callback is added to the fragment's compositeDisposable before the call is made.
        this.compositeDisposable.add(apiRequest);

        // Asks for 20 entries starting at the given offset.
        InvestorApi.getInvestorEvents(page, 20,investorId, index, apiRequest);
    }

    /**
     * On success, adds the detail maps in the order of "list", each tagged type 0 so EventAdapter
     * draws it as a company row.
     */
    private void getInvestorEventByFundingIds(List fundingIds, int total) {
        ApiCallback apiRequest = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> stringObjectMap) {
                int code = ((Number) stringObjectMap.get("code")).intValue();
                if (code == 0) {
                    List dataList = (List)stringObjectMap.get("list");
                    // Here page is the field, which still holds the offset set by the listener
                    // that started this request chain.
                    if (page == 0) {
                        dataArr.clear();
                    }

                    for (int i = 0; i < dataList.size(); i++) {
                        Map eventData = (Map)dataList.get(i);
                        eventData.put("type", 0);
                        InvestorEventFragment.this.dataArr.add(eventData);
                    }

                    // No rows after appending means a refresh returned nothing, which is shown as
                    // empty state 80005. An empty "list" after earlier rows ends paging instead.
                    if (InvestorEventFragment.this.dataArr.size() <= 0) {
                        InvestorEventFragment.this.handleTheFaultStatus("",
                                80005, InvestorEventFragment.this.refreshLayout);
                    } else {
                        if (dataList.size() <= 0) {
                            InvestorEventFragment.this.refreshLayout.setNoMoreData(true);
                        }
                    }
                } else {
                    if (RDConstants.errorCodes.contains(code)) {
                        if (page == 0) {
                            dataArr.clear();
                        }
                        // This is the same notice row as in getInventEventRequest; here the
                        // adapter is notified once at the end of onSuccess for every branch.
                        Map visitOverrunMap = new HashMap();
                        visitOverrunMap.put("type", 100001);
                        visitOverrunMap.put("code", stringObjectMap.get("code"));
                        InvestorEventFragment.this.dataArr.add(visitOverrunMap);
                        InvestorEventFragment.this.refreshLayout.setEnableLoadMore(false);
                    } else {
                        String message = InvestorEventFragment.this.context.getString(R.string.error_service);
                        if (InvestorEventFragment.this.dataArr.size() > 0) {
                            ToastUtils.showShort(message);
                        } else {
                            InvestorEventFragment.this.handleTheFaultStatus(message,
                                    80003, InvestorEventFragment.this.refreshLayout);
                        }
                    }

                    if (InvestorEventFragment.this.dataArr.size() > 0) {
                        InvestorEventFragment.this.statusView.showContentView();
                    }
                }

                InvestorEventFragment.this.refreshLayout.finishRefresh();
                InvestorEventFragment.this.refreshLayout.finishLoadMore();
                InvestorEventFragment.this.eventAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String message, int errorCode) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (dataArr.size() > 0) {
                    ToastUtils.showShort(message);
                } else {
                    handleTheFaultStatus(message, errorCode, refreshLayout);
                }
            }

            @Override
            public void onComplete() {

            }
        });

        this.compositeDisposable.add(apiRequest);

        InvestorApi.getInvestorEventByFundingIds(fundingIds, apiRequest);
    }

    /**
     * getItemViewType and onBindViewHolder read the fragment's dataArr directly, while
     * getItemCount reads data; both are the same list that initUI passes in.
     */
    class EventAdapter extends RecyclerView.Adapter {
        public Context context;
        public List data;
        public LayoutInflater inflater;

        public EventAdapter(Context context, List data) {
            super();

            this.context = context;
            this.data = data;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // View types come from the "type" values: 100001 gets the notice layout and 0 gets a
            // company row. Any other type gets no holder.
            if (i == 100001) {
                View view = this.inflater.inflate(R.layout.visit_overrun_view_layout, viewGroup, false);
                VisitOverrunViewHolder viewHolder = new VisitOverrunViewHolder(view);
                return viewHolder;
            } else if (i == 0) {
                View view = this.inflater.inflate(R.layout.company_detail_corporate_view, viewGroup, false);
                CompanyViewHolder viewHolder = new CompanyViewHolder(view);
                return viewHolder;
            }

            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            Map item = InvestorEventFragment.this.dataArr.get(i);
            // type may be stored as an Integer or as any value whose text parses as an int.
            int type = Integer.valueOf(item.get("type").toString());

            if (type == 100001) {

                this.showOverrunMessage((VisitOverrunViewHolder)viewHolder, Integer.valueOf(item.get("code").toString()));

            } else if (type == 0) {

                CompanyViewHolder holder = (CompanyViewHolder) viewHolder;

                // Shows preload_img until the logo loads, with no animation and no transformation.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.preload_img)
                        .centerInside()
                        .dontAnimate()
                        .dontTransform();

                // logo, name, tagName and brief are read with toString, so each company map must
                // carry all four keys.
                String logo = item.get("logo").toString();

                Glide.with(context).load(logo).apply(options).into(holder.companyIcon);

                holder.companyIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                String name = item.get("name").toString();
                holder.companyName.setText(name);

                // The icon, the name and the whole row all open the company detail for the same
                // map.
                holder.companyIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCompanyDetail(item);
                    }
                });

                holder.companyName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCompanyDetail(item);
                    }
                });

                String tagName = item.get("tagName").toString();

                // INVISIBLE, rather than GONE, keeps the tag's space in the layout when there is
                // no tag name.
                if (StringUtils.isEmpty(tagName)) {
                    holder.roundTag.setVisibility(View.INVISIBLE);
                } else {
                    holder.roundTag.setVisibility(View.VISIBLE);
                    holder.roundTag.setText(tagName);
                }

                String brief = item.get("brief").toString();
                holder.descText.setText(brief);

                // funding is a map with roundName, an optional fundingDate in milliseconds and an
                // optional fundingDesc holding JSON text.
                if (!ObjectUtils.isEmpty(item.get("funding"))) {
                    Map fundingInfo = (Map)item.get("funding");
                    String roundName = fundingInfo.get("roundName").toString();

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
                    String money = "";
                    String fundingDate = "";

                    // money is parsed only when a date is present: fundingDesc is decoded to a map
                    // with RDConstants.config, and its money entry is taken.
                    if (fundingInfo.get("fundingDate") != null && !StringUtils.isEmpty(String.valueOf(fundingInfo.get("fundingDate")))) {
                        long date = Long.valueOf(String.valueOf(fundingInfo.get("fundingDate")));
                        fundingDate = TimeUtils.millis2String(date, simpleDateFormat);

                        if (!ObjectUtils.isEmpty(fundingInfo.get("fundingDesc"))) {
                            String fundingDesc = fundingInfo.get("fundingDesc").toString();
                            Map fundingDescData = (Map)RDConstants.config.fromJson(fundingDesc, RDConstants.mapType);
                            money = fundingDescData.get("money").toString();
                        }
                    }

                    ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_text_one_level, null));
                    // The parts are joined with two spaces and empty parts stay blank, e.g. date
                    // "2021-03", round "A" and no money give "2021-03  A  ".
                    SpannableStringBuilder builder = new SpannableStringBuilder(fundingDate + "  " + roundName + "  " + money);
                    // Both spans cover the whole text: the first-level text colour and a 14 dp
                    // size converted to pixels.
                    builder.setSpan(colorSpan, 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(SizeUtils.dp2px(14.0F)), 0, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    holder.timeText.setText(builder);
                } else {
                    // Cleared so that a recycled holder does not keep the previous row's funding
                    // text.
                    holder.timeText.setText("");
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCompanyDetail(item);
                    }
                });
            }
        }

        /**
         * Opens CompanyNativeDetailActivity with the map's code and name and an id of 0. The
         * Intent is built from the adapter's context, but startActivity is the fragment's.
         */
        private void openCompanyDetail(Map data) {
            Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
            intent.putExtra("code", data.get("code").toString());
            intent.putExtra("name", data.get("name").toString());
            intent.putExtra("id", 0);
            startActivity(intent);
        }

        @Override
        public int getItemCount() {
            return this.data == null ? 0 : this.data.size();
        }

        @Override
        public int getItemViewType(int position) {
            Map item = InvestorEventFragment.this.dataArr.get(position);
            return Integer.valueOf(item.get("type").toString());
        }

        // picks the notice text by the account-limit error code
        private void showOverrunMessage(VisitOverrunViewHolder holder, int errorCode) {
            // Codes -105, -106, -108 and -109 show a prompt whose trailing phrase is passed to
            // SpanUtils.highlight with the theme colour. Tapping it opens WebViewActivity with
            // type apply_the_org_account.
            if (errorCode == -105
                    || errorCode == -106
                    || errorCode == -108
                    || errorCode == -109) {

                SpannableString spannableString = SpanUtils.highlight(context.getResources().getColor(R.color.color_theme, null),
                        "个人账户只显示部分数据，如果想查看更多，请申请试用机构账户>>",
                        "请申请试用机构账户>>");

                holder.titleText.setText(spannableString);

                holder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(InvestorEventFragment.EventAdapter.this.context, WebViewActivity.class);
                        intent.putExtra("type", "apply_the_org_account");
                        intent.putExtra("name", "申请试用机构账户");
                        InvestorEventFragment.EventAdapter.this.context.startActivity(intent);
                    }
                });

            } else if (errorCode == -110 || errorCode == -111) {
                // Codes -110 and -111 get the trial-account text and -112 and -113 the
                // unusual-access text; any other code leaves the title as it was.
                holder.titleText.setText("试用版账号只显示部分数据，如想查看更多搜索结果请联系工作人员，购买正式版");
            } else if (errorCode == -112 || errorCode == -113) {
                holder.titleText.setText("您好，系统记录到您近期的访问异常，为了您的账号安全系统将对您的账户进行排查，请您稍后登录。");
            }
        }

        /**
         * Holds the views of one company_detail_corporate_view row.
         */
        class CompanyViewHolder extends RecyclerView.ViewHolder {
            public RoundImageView companyIcon;
            public TextView companyName;
            public TextView timeText;
            public TextView descText;
            public TextView roundTag;

            public CompanyViewHolder(View itemView) {
                super(itemView);

                this.companyIcon = itemView.findViewById(R.id.company_icon);
                this.companyName = itemView.findViewById(R.id.company_name_tv);
                this.timeText = itemView.findViewById(R.id.time_tv);
                this.descText = itemView.findViewById(R.id.desc_tv);
                this.roundTag = itemView.findViewById(R.id.round_tv);
            }
        }
    }
}
