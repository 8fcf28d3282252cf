/*
 * Shows one filtered industry list in a pull-to-refresh, pageable RecyclerView, where dataType
 * chooses between funding-event lists (3001 by year and month, 3002 and 3003 by round) and company
 * searches (3004 by location, 3005 by founding year). newInstance packs the filter into the
 * arguments, and initData reads them, wires the list and listeners, then starts a refresh. Refresh
 * and load-more call either getFundingList or the two-step getCompanyCodes then
 * getCompanyListWithCodes chain. Each appends response maps, tagged with item_type, to the shared
 * dataArr that EventAdapter renders, while the start field carries the paging offset between
 * calls.
 */
package com.calderex.module.industry.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.base.BaseFragment;
import com.calderex.module.home.activity.CompanyNativeDetailActivity;
import com.calderex.widget.RoundImageView;
import com.calderex.widget.TrackedButton;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calderex.utils.RDConstants;
import app.core.data.net.api.CompanyApi;
import app.core.data.net.api.RegionApi;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.calderex.utils.network.netsubscribe.SearchSubcribe;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IndustryEventFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * View-type tags written into each row map under "item_type", read back by getItemViewType and
     * onBindViewHolder to choose the event or company layout.
     */
    private int ITEM_TYPE_EVENT_ = 0;
    private int ITEM_TYPE_COMPANY_ = 1;
    /**
     * Offset of the page being requested, reset to 0 on refresh; a callback that sees 0 clears
     * dataArr before appending.
     */
    private int start;
    /**
     * Position in typeArr of the filter map this fragment shows.
     */
    private int index;
    /**
     * Chooses the request path: 3001–3003 go to getFundingList, every other value goes to
     * getCompanyCodes.
     */
    private int dataType;
    private int industryId;
    private String code;
    /**
     * Row maps shown by eventAdapter, in display order; filled and cleared only by the response
     * callbacks.
     */
    private List dataArr;
    private EventAdapter eventAdapter;
    /**
     * Filter maps passed in through newInstance; only the entry at index is read, for keys such as
     * month, year, roundIds, locationIds or years.
     */
    private List typeArr;


    /**
     * The list must implement Serializable, or the cast throws ClassCastException before the
     * fragment is built.
     */
    public static IndustryEventFragment newInstance(int index, int dataType ,int industryId,String code, List list) {
        IndustryEventFragment fragment = new IndustryEventFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putSerializable("list", (Serializable) list);
        bundle.putInt("dataType", dataType);
        bundle.putInt("industryId",industryId);
        bundle.putString("code",code);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {
        // Created before any request is sent, so callbacks and getItemCount always find a list.
        dataArr = new ArrayList();
        Bundle bundle = getArguments();
        if (bundle!=null){
            index = bundle.getInt("index");
            typeArr = (List) bundle.getSerializable("list");
            dataType = bundle.getInt("dataType");
            industryId = bundle.getInt("industryId");
            code = bundle.getString("code");
        }
        // Views must be bound before handlerLogic, and listeners must be set before autoRefresh,
        // so that the automatic refresh reaches onRefresh and loads the first page.
        initUI();
        handlerLogic();
        refreshLayout.autoRefresh();
    }


    private void initUI() {
        recyclerView = mView.findViewById(R.id.recycler_view);
        refreshLayout = mView.findViewById(R.id.refresh_layout);
    }

    private void handlerLogic() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        eventAdapter = new EventAdapter(context);
        recyclerView.setAdapter(eventAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting start to 0 makes the callbacks clear the old rows, and clearing the
                // no-more-data flag lets load-more run again after an earlier last page.
                start = 0;
                refreshLayout.setNoMoreData(false);
                if (dataType == 3001 || dataType == 3002 || dataType == 3003)
                    getFundingList(start);
                else
                    getCompanyCodes(start);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Funding lists advance by a fixed page of 15, with getFundingList rolling the
                // step back on failure, while company lists use the row count as the next offset:
                // after 15 rows loaded, the next request has start 15.
                if (dataType == 3001 || dataType == 3002 || dataType == 3003) {
                    start = start + 15;
                    getFundingList(start);
                } else {
                    start = dataArr.size();
                    getCompanyCodes(start);
                }
            }
        });

    }


    /**
     * 融资事件列表，3001 按年月，3002、3003 按轮次
     */
    private void getFundingList(int start) {
        // The inner start is this method's parameter, the offset of this request, while
        // IndustryEventFragment.this.start is the shared field.
        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                int code = ((Number) result.get("code")).intValue();
                if (code == 0) {
                    // Only a first-page response replaces the rows; later pages append.
                    if (start == 0)
                        dataArr.clear();
                    List events = new ArrayList();
                    // Events sit under person_IndustryVO.companyVOs; a missing or empty level
                    // leaves an empty list, which is treated as the end of the data.
                    if (!ObjectUtils.isEmpty(result.get("person_IndustryVO"))) {
                        Map personIndustryVO = (Map) result.get("person_IndustryVO");
                        if (!ObjectUtils.isEmpty(personIndustryVO.get("companyVOs")))
                            events = (List) personIndustryVO.get("companyVOs");
                    }
                    for (int i = 0; i < events.size(); i++) {
                        Map company = (Map) events.get(i);
                        company.put("item_type", ITEM_TYPE_EVENT_);
                        dataArr.add(company);
                    }
                    // With rows present, an empty page marks the end; a first load with no rows at
                    // all passes 80005 to handleTheFaultStatus with no message.
                    if (dataArr.size() > 0) {
                        if (events.size() <= 0)
                            refreshLayout.setNoMoreData(true);
                    } else
                        handleTheFaultStatus("", 80005, refreshLayout);
                } else {
                    String error = context.getString(R.string.error_service);
                    // Rolls back the 15-step taken by load-more so the same page is asked for
                    // again: a failed request at start 30 sets the field back to 15, and the next
                    // load-more asks for 30 again. The check that the field still equals this
                    // request's start keeps a refresh that reset it to 0 in the meantime intact.
                    if (start > 0 && IndustryEventFragment.this.start == start) {
                        IndustryEventFragment.this.start = start - 15;
                    }
                    // With rows on screen the error only goes through ToastUtils.showShort and the
                    // rows stay. With none, the fault status takes over.
                    if (dataArr.size() > 0)
                        ToastUtils.showShort(error);
                    else
                        handleTheFaultStatus(error, 80003, refreshLayout);
                }
                // Both refresh and load-more are finished on every path, since the same callback
                // serves either gesture.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                eventAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorInfo, int errorCode) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (start > 0 && IndustryEventFragment.this.start == start) {
                    IndustryEventFragment.this.start = start - 15;
                }
                handleTheFaultStatus(errorInfo, errorCode, refreshLayout);
            }

            @Override
            public void onComplete() {
            }
        });
        // Registered with compositeDisposable alongside the other requests of this fragment.
        compositeDisposable.add(request);
        // Requires typeArr to have been set from the arguments; the keys read below depend on
        // dataType.
        Map map = (Map) typeArr.get(index);
        if (dataType == 3001) {
            Number month = (Number) map.get("month");
            Number year = (Number) map.get("year");
            RegionApi.getEventsByMonth(code, start, month.intValue(), year.intValue(), request);
        } else if (dataType == 3002) {
            List roundIds = (List) map.get("roundIds");
            RegionApi.getEventsByRound(code, start, roundIds, request);
        } else if (dataType == 3003) {
            List roundIds = (List) map.get("roundIds");
            RegionApi.getCompaniesByRound(code, start, roundIds, request);
        }
    }

    /**
     * 查询公司 code，3004 按地区，3005 按年代
     */
    private void getCompanyCodes(int start) {
        // Step one of the company flow: the search only yields company codes and a total, and
        // getCompanyListWithCodes then loads the full company maps, so the spinners and the
        // adapter update are left to that second call when codes are found.
        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                int code = ((Number) result.get("code")).intValue();
                if (code == 0) {
                    Number total = (Number) result.get("total");
                    List dataArray = (List) result.get("data");
                    if (dataArray.size() > 0) {
                        List companyCodes = new ArrayList();
                        for (int i = 0; i < dataArray.size(); i++) {
                            Map map = (Map) dataArray.get(i);
                            Object companyCode = map.get("company_code");
                            companyCodes.add(companyCode);
                        }
                        getCompanyListWithCodes(companyCodes, total.intValue());
                    } else {
                        // An empty first page shows the fault status with 80005; an empty later
                        // page only ends paging.
                        if (start == 0)
                            handleTheFaultStatus("", 80005, refreshLayout);
                        else
                            refreshLayout.setNoMoreData(true);
                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();
                        eventAdapter.notifyDataSetChanged();
                    }
                } else {
                    String error = context.getString(R.string.error_service);
                    if (dataArr.size() > 0)
                        ToastUtils.showShort(error);
                    else
                        handleTheFaultStatus(error, 80003, refreshLayout);
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    eventAdapter.notifyDataSetChanged();
                }
            }


            @Override
            public void onError(String errorInfo, int errorCode) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                handleTheFaultStatus(errorInfo, errorCode, refreshLayout);
            }

            @Override
            public void onComplete() {
            }
        });
        compositeDisposable.add(request);
        // Search paged 15 companies at a time within industryId; the establish-date bounds stay 0
        // for every dataType except 3005.
        Map params = new HashMap();
        params.put("industry_ids", industryId);
        params.put("start", start);
        params.put("limit", 15);
        Map map = (Map) typeArr.get(index);
        // The pattern matches the date strings built below, including the trailing milliseconds
        // field, and uses the device's default time zone.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.getDefault());
        long startDate = 0;
        long endDate = 0;
        if (dataType == 3004) {
            params.put("corporate_provinceIds", map.get("locationIds"));
        } else if (dataType == 3005) {
            //按年代
            params.put("corporate_locationIds", new ArrayList());
            List yearArray = (List) map.get("years");
            // Only the first year in the list is used: a year of 2015 gives bounds from
            // "2015-01-01 00:00:00 000" to "2015-12-31 23:59:59 000", converted to epoch
            // milliseconds.
            startDate = TimeUtils.string2Millis(yearArray.get(0) + "-01-01 00:00:00 000", simpleDate);
            endDate = TimeUtils.string2Millis(yearArray.get(0) + "-12-31 23:59:59 000", simpleDate);
        }
        params.put("corporate_establishDate_start", startDate);
        params.put("corporate_establishDate_end", endDate);
        RegionApi.searchCompanies(params, start, request);
    }


    /**
     * Step two of the company flow; total is the search's full match count, used to decide when
     * paging ends.
     */
    private void getCompanyListWithCodes(List codes, int total) {
        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                int code = ((Number) result.get("code")).intValue();
                if (code == 0) {
                    List companyList = (List) result.get("list");
                    // Reads the shared start field, because this method has no offset parameter,
                    // so a first-page result replaces the rows.
                    if (start == 0)
                        dataArr.clear();
                    for (int i = 0; i < companyList.size(); i++) {
                        Map map = (Map) companyList.get(i);
                        map.put("item_type", ITEM_TYPE_COMPANY_);
                        dataArr.add(map);
                    }
                    // Paging stops once the rows reach the search total: with total 20, the first
                    // page leaves 15 rows and the second brings 20, which ends it.
                    if (dataArr.size() >= total)
                        refreshLayout.setNoMoreData(true);
                } else {
                    String error = context.getString(R.string.error_service);
                    if (dataArr.size() > 0)
                        ToastUtils.showShort(error);
                    else
                        handleTheFaultStatus(error, 80003, refreshLayout);
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                eventAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorInfo, int errorCode) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                handleTheFaultStatus(errorInfo, errorCode, refreshLayout);
            }

            @Override
            public void onComplete() {
            }
        });
        compositeDisposable.add(request);
        SearchSubcribe.fetchByCodeList(codes, request);
    }


    /**
     * Toggles tracking for one company row; position is the adapter position captured when that
     * row was bound and is used to redraw only that row.
     */
    private void trackedCompany(final Map company, final int position) {
        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                Number code = (Number) result.get("code");
                if (code.intValue() == 0) {
                    Number plainResult = (Number) result.get("plain_result");
                    // A plain_result of 0 means the toggle did not take effect: the row stays as
                    // it was and a toast shows the error.
                    if (plainResult.intValue() == 0) {
                        ToastUtils.showLong(R.string.trackedCompanyOrInvestorError);
                    } else {
                        if (dataArr.size() > 0) {
                            // Flips the local tracked flag to match the server, so the row's
                            // button drawable is swapped on rebind without reloading the list.
                            if (company.get("tracked").equals(true))
                                company.put("tracked", false);
                            else
                                company.put("tracked", true);
                            eventAdapter.notifyItemChanged(position);
                        }
                    }
                } else {
                    String error = getString(R.string.error_service);
                    handleTheFaultStatus(error, 80003, refreshLayout);
                }
            }

            @Override
            public void onError(String errorInfo, int errorCode) {
                String error = getString(R.string.error_service);
                handleTheFaultStatus(error, 80003, refreshLayout);
            }

            @Override
            public void onComplete() {
            }
        });
        compositeDisposable.add(request);
        // The server is called with the company id parsed from the map's id value as an Integer.
        CompanyApi.toggleTrack(Integer.valueOf(company.get("id").toString()), request);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_recyclerview_layout;
    }


    /**
     * Binds dataArr, the fragment's list, directly; it keeps no copy, so callbacks must call the
     * notify methods after changing the list.
     */
    class EventAdapter extends RecyclerView.Adapter {

        public Context context;
        public LayoutInflater inflater;

        public EventAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            // The view type comes from getItemViewType, which reads item_type from the row map.
            if (type == ITEM_TYPE_EVENT_) {
                // 融资事件
                View view = inflater.inflate(R.layout.funding_action_item_layout, viewGroup, false);
                return new EventViewHolder(view);
            } else if (type == ITEM_TYPE_COMPANY_) {
                // 公司
                View view = inflater.inflate(R.layout.industry_item_company_view, viewGroup, false);
                return new CompanyViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Map item = (Map) dataArr.get(position);
            Number itemType = (Number) item.get("item_type");
            if (itemType.intValue() == ITEM_TYPE_EVENT_) {
                // 融资事件
                EventViewHolder eventViewHolder = (EventViewHolder) holder;
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.preload_img)
                        .centerInside()
                        .dontAnimate()
                        .dontTransform();
                // The placeholder stays until Glide loads the logo URL.
                Glide.with(context).load(item.get("logo").toString()).apply(requestOptions).into(eventViewHolder.icon);
                eventViewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                String name = item.get("name").toString();
                // Event names are cut at 8 characters when they contain a CJK character and at 14
                // otherwise: a 10-letter Latin name stays whole, while a 10-character CJK name
                // shows 8 characters plus "...".
                if (name.length() > 8) {
                    if (containsChinese(name))
                        name = name.substring(0, 8) + "...";
                    else if (name.length() > 14)
                        name = name.substring(0, 14) + "...";
                }

                eventViewHolder.nameText.setText(name);

                String tagName = item.get("tagName").toString();
                // INVISIBLE rather than GONE keeps the tag's space in the event layout.
                if (StringUtils.isEmpty(tagName)) {
                    eventViewHolder.tagText.setVisibility(View.INVISIBLE);
                } else {
                    eventViewHolder.tagText.setVisibility(View.VISIBLE);
                    eventViewHolder.tagText.setText(tagName);
                }

                if (!ObjectUtils.isEmpty(item.get("roundName")))
                    eventViewHolder.roundText.setText(item.get("roundName").toString());
                else
                    eventViewHolder.roundText.setText("");
                if(!ObjectUtils.isEmpty(item.get("fundingDateStr")))
                    eventViewHolder.timeText.setText(item.get("fundingDateStr").toString());
                else
                    eventViewHolder.timeText.setText("");

                // The description starts from brief, may gain the round brief from fundingDesc,
                // and always ends with "。"; money keeps this default unless fundingDesc supplies
                // one.
                String desc = item.get("brief").toString();
                String money = "未披露";
                // Cleared first because the holder is recycled and may still show another row's
                // investors.
                eventViewHolder.investorText.setText("");
                if (!ObjectUtils.isEmpty(item.get("funding"))) {
                    Map fund = (Map) item.get("funding");
                    if(!ObjectUtils.isEmpty(fund.get("fundingDate"))){
                        // A funding timestamp, when present, replaces the fundingDateStr text set
                        // above.
                        long timesL = (long) fund.get("fundingDate");
                        Date dates = new Date(timesL);
                        String datestr = TimeUtils.date2String(dates);
                        eventViewHolder.timeText.setText(datestr);
                    }
                    if (!ObjectUtils.isEmpty(fund.get("fundingDesc"))) {
                        String fundingDesc = String.valueOf(fund.get("fundingDesc"));
                        // fundingDesc holds a JSON string that RDConstants.config parses into a
                        // map.
                        Map desMap = (Map) RDConstants.config.fromJson(fundingDesc, RDConstants.mapType);
                        String roundAndBrief = (String) desMap.get("roundBrief");
                        // Full-width commas and periods are removed from the round brief so the
                        // join below and the closing "。" do not double them.
                        roundAndBrief = roundAndBrief.replace("，", "");
                        roundAndBrief = roundAndBrief.replace("。", "");
                        if (!roundAndBrief.equals("")) {
                            desc = desc + "," + roundAndBrief;
                        }
                        money = desMap.get("money").toString();
                        if (!ObjectUtils.isEmpty(desMap.get("investorList"))) {
                            List investorList = (List) desMap.get("investorList");
                            String investorStrs = "";
                            // Investor names are joined with "、", with no separator after the last
                            // name.
                            for (int k = 0; k < investorList.size(); k++) {
                                Map investor = (Map) investorList.get(k);
                                if (k < investorList.size() - 1)
                                    investorStrs = investorStrs + investor.get("name").toString() + "、";
                                else
                                    investorStrs = investorStrs + investor.get("name").toString();
                            }
                            eventViewHolder.investorText.setText("投资方：" + investorStrs);
                        }
                    }
                }
                eventViewHolder.descText.setText(desc + "。");
                eventViewHolder.moneyText.setText(money);

                //详情
                eventViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Funding rows open the detail screen with an id of 0, passing only code
                        // and name.
                        openCompanyDetail(item);
                    }
                });

            }
            if (itemType.intValue() == ITEM_TYPE_COMPANY_) {
                // 公司列表
                CompanyViewHolder companyViewHolder = (CompanyViewHolder) holder;
                RequestOptions requestOptions = new RequestOptions()
                        .centerInside()
                        .placeholder(R.drawable.preload_img)
                        .dontAnimate()
                        .dontTransform();
                Glide.with(context).load(item.get("logo").toString()).apply(requestOptions).into(companyViewHolder.icon);

                String name = item.get("name").toString();
                // Company names use a 10-character limit for names containing CJK characters and
                // the same 14-character limit otherwise.
                if (name.length() > 10) {
                    if (containsChinese(name))
                        name = name.substring(0, 10) + "...";
                    else if (name.length() > 14)
                        name = name.substring(0, 14) + "...";
                }
                companyViewHolder.nameText.setText(name);

                String tagNameStr = item.get("tagName").toString();
                if (StringUtils.isEmpty(tagNameStr)) {
                    companyViewHolder.tagText.setVisibility(View.GONE);
                } else {
                    companyViewHolder.tagText.setVisibility(View.VISIBLE);
                    companyViewHolder.tagText.setText(tagNameStr);
                }

                String brief = item.get("brief").toString();
                if (StringUtils.isEmpty(brief)) {
                    companyViewHolder.briefText.setVisibility(View.GONE);
                } else {
                    companyViewHolder.briefText.setVisibility(View.VISIBLE);
                    companyViewHolder.briefText.setText(brief);
                }
                Resources resources = context.getResources();
                Drawable drawable;
                // The drawable reflects the row's tracked flag, which trackedCompany flips after a
                // successful toggle.
                if (item.get("tracked").equals(true))
                    drawable = resources.getDrawable(R.drawable.company_tracked_style, null);
                else
                    drawable = resources.getDrawable(R.drawable.company_tracked_normal_style, null);
                companyViewHolder.trackButton.setBackground(drawable);

                companyViewHolder.trackButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        trackedCompany(item, position);
                    }
                });

                // 公司详情
                companyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
                        // Company rows pass their real id, parsed from the map, along with code
                        // and name.
                        intent.putExtra("code", item.get("code").toString());
                        intent.putExtra("name", item.get("name").toString());
                        intent.putExtra("id", Integer.valueOf(item.get("id").toString()));
                        startActivity(intent);
                    }
                });
            }
        }

        class EventViewHolder extends RecyclerView.ViewHolder {
            RoundImageView icon;
            TextView nameText, tagText, timeText, descText, investorText, moneyText,roundText;

            public EventViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.company_icon);
                nameText = itemView.findViewById(R.id.company_name_tv);
                timeText = itemView.findViewById(R.id.time_tv);
                tagText = itemView.findViewById(R.id.tag_tv);
                descText = itemView.findViewById(R.id.desc_tv);
                investorText = itemView.findViewById(R.id.investor_tv);
                moneyText = itemView.findViewById(R.id.money_tv);
                roundText = itemView.findViewById(R.id.round_tv);
            }
        }

        class CompanyViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView nameText;
            public TextView tagText;
            public TextView briefText;
            public TrackedButton trackButton;
            public TextView companyTagText;

            public CompanyViewHolder(View view) {
                super(view);
                icon = view.findViewById(R.id.company_icon);
                nameText = view.findViewById(R.id.company_name_tv);
                tagText = view.findViewById(R.id.tag_tv);
                briefText = view.findViewById(R.id.company_brief);
                companyTagText = view.findViewById(R.id.company_tag);
                trackButton = view.findViewById(R.id.btn_track);
            }
        }


        private void openCompanyDetail(Map company) {
            Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
            intent.putExtra("code", company.get("code").toString());
            intent.putExtra("name", company.get("name").toString());
            intent.putExtra("id", 0);
            startActivity(intent);
        }


        @Override
        public int getItemCount() {
            // Returns 0 when dataArr is null.
            return dataArr == null ? 0 : dataArr.size();
        }

        @Override
        public int getItemViewType(int position) {
            Map company = (Map) dataArr.get(position);
            Number type = (Number) company.get("item_type");
            return type.intValue();
        }


        /**
         * Returns true as soon as one character falls in the range checked by isChineseChar; null
         * or an empty string gives false.
         */
        public boolean containsChinese(String text) {
            boolean flag = false;
            if (text == null)
                return flag;
            char[] chars = text.toCharArray();
            for (char ch : chars) {
                if (isChineseChar(ch)) {
                    flag = true;
                    break;
                }
            }
            return flag;
        }

        public boolean isChineseChar(char ch) {
            // Covers U+4E00 to U+9FA5 of the CJK Unified Ideographs block; characters outside it,
            // such as CJK punctuation, do not count.
            return (ch >= '\u4E00' && ch <= '\u9FA5');
        }


    }


}
