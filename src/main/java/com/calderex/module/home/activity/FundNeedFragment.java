/*
 * Lists funding-requirement companies in a pull-to-refresh RecyclerView, filtered by whether each
 * has a BP according to the index argument. Every refresh or load-more runs two requests in
 * sequence: loadFundingRequirements returns a page of ids, and getFundNeedByIds loads those
 * companies and appends them to dataArr, the list the adapter shows. The page field is shared
 * between the listeners and the second callback: 0 replaces the list and any other value appends
 * to it. When the list is empty, failures show BaseFragment's full-screen error views; when it
 * already has rows, they only show a toast.
 */
package com.calderex.module.home.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calderex.R;
import com.calderex.base.BaseFragment;
import com.calderex.widget.RoundImageView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.calderex.utils.AmountFormatter;
import com.calderex.utils.RDConstants;
import com.calderex.base.BaseActivity;
import app.core.data.net.api.CompanyApi;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资金需求者列表
 */
public class FundNeedFragment extends BaseFragment {

    /**
     * Tab selector from newInstance: 0 requests companies with a BP ("Y"), and any other value
     * requests those without ("N").
     */
    private int index = 0;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Offset of the current request; the details callback also reads it to decide whether to clear
     * dataArr.
     */
    private int page = 0;
    /**
     * Shared with NeedItemAdapter by reference, so rows added here appear after
     * notifyDataSetChanged without rebuilding the adapter.
     */
    private ArrayList<Map> dataArr;
    private NeedItemAdapter needItemAdapter;

    /**
     * The index goes through the arguments Bundle so it survives fragment recreation; initData
     * reads it back.
     */
    public static FundNeedFragment newInstance(int index) {
        FundNeedFragment fragment = new FundNeedFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recyclerview_layout;
    }

    @Override
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, index stays 0 and the list uses the "Y" filter.
            index = bundle.getInt("index");
        }
        recyclerView = mView.findViewById(R.id.recycler_view);
        refreshLayout = mView.findViewById(R.id.refresh_layout);
        // Created before initUI because the adapter is constructed on this list.
        dataArr = new ArrayList<>();

        initUI();
        // Fires the refresh listener, so the first page loads with page 0.
        refreshLayout.autoRefresh();
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        needItemAdapter = new NeedItemAdapter(context, dataArr);
        recyclerView.setAdapter(needItemAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always restarts from offset 0; the existing rows stay on screen until
                // the details request succeeds and clears them.
                page = 0;
                getRundNeedIds(page);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The offset is the number of rows already loaded; for example, after 20 rows the
                // next request starts from offset 20.
                page = dataArr.size();
                getRundNeedIds(page);
            }
        });
    }

    //获取资金需求者ID列表
    private void getRundNeedIds(final int offset) {
        ApiCallback apiRequest = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> dataMap) {

                // The response code must be numeric, and only 0 counts as success.
                int code = ((Number) dataMap.get("code")).intValue();
                if (code == 0) {
                    //获取总条数
                    Number totalNumber = (Number) dataMap.get("total");
                    List<Map> fundsList = (List<Map>) dataMap.get("data");
                    List<Integer> idsList = new ArrayList<>();
                    for (int i = 0; i < fundsList.size(); i++) {
                        // Each entry must carry a numeric funding_requirement_id; only these ids
                        // are passed to the second request.
                        int id = ((Number)fundsList.get(i).get("funding_requirement_id")).intValue();
                        idsList.add(id);
                    }

                    // With ids, the details request finishes the refresh and load-more states
                    // itself; with none, this callback must finish them here.
                    if (idsList.size() > 0) {
                        getFundNeedByIds(idsList, totalNumber.intValue());
                    } else {
                        //没有更多数据
                        if (dataArr.size() > 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            handleTheFaultStatus("", 80005, refreshLayout);
                        }

                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();


                    }
                } else {
                    // A non-zero code uses the generic service message, and 80003 selects the
                    // service error layout when nothing is on screen.
                    String errorMsg = context.getString(R.string.error_service);
                    if (dataArr.size() > 0) {
                        ToastUtils.showShort(errorMsg);
                    } else {
                        handleTheFaultStatus(errorMsg, 80003, refreshLayout);
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // Keeps existing rows visible after the toast, so a failed load-more does not
                    // leave an error screen over them.
                    if (dataArr.size() > 0) {
                        statusView.showContentView();
                    }
                }
            }

            @Override
            public void onError(String message, int errorCode) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // Network errors pass the callback's own errorCode, so handleTheFaultStatus picks
                // the layout from it; codes outside its switch keep the current error layout.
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

        //筛选条件
        Map<String, Object> filter = new HashMap<>();
        // The filter is sent with every page, and index decides whether it is "Y" or "N".
        if (this.index == 0) {
            filter.put("funding_requirement_hasBP", "Y");
        } else {
            filter.put("funding_requirement_hasBP", "N");
        }

        // Registered before the call so that onDestroy disposes it if the fragment is destroyed
        // mid-request.
        compositeDisposable.add(apiRequest);
        CompanyApi.loadFundingRequirements(offset, filter, apiRequest);
    }

    /**
     * 根据资金需求者ID列表，获取资金需求者信息
     * @param idsList 资金需求者ID列表
     * @param totalNumber 资金需求者总数
     */
    private void getFundNeedByIds(List<Integer> idsList,final int totalNumber) {
        ApiCallback apiRequest = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> dataMap) {
                int code = ((Number) dataMap.get("code")).intValue();
                if (code == 0) {
                    List<Map> dataList = (List<Map>) dataMap.get("list");
                    //每次重新请求时清空之前的数据
                    if (page == 0) {
                        dataArr.clear();
                    }
                    for (int i = 0; i < dataList.size(); i++) {
                        Map dataItem = dataList.get(i);
                        dataArr.add(dataItem);
                    }
                    // An empty dataArr after merging means there is nothing to show; otherwise an
                    // empty page during load-more marks the end of the list.
                    if (dataArr.size() <= 0) {
                        handleTheFaultStatus("", 80005, refreshLayout);
                    } else if (dataList.size() <= 0) {
                        //没有更多数据
                        refreshLayout.setNoMoreData(true);
                    }

                } else {
                    String errorMsg = context.getString(R.string.error_service);
                    if (dataArr.size() > 0) {
                        ToastUtils.showShort(errorMsg);
                    } else {
                        handleTheFaultStatus(errorMsg, 80003, refreshLayout);
                    }

                    if (dataArr.size() > 0) {
                        statusView.showContentView();
                    }
                }
                // Runs for both success and error-code replies, so the header and footer always
                // stop and the list is redrawn.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                needItemAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(String message, int errorCode) {
                // Follows the same rule as the id request: a toast if rows exist, the error screen
                // otherwise.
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
        // Registered for disposal in the same way as the id request.
        compositeDisposable.add(apiRequest);
        CompanyApi.loadCompanies(idsList, apiRequest);
    }


    //资金需求者item适配器
    class NeedItemAdapter extends RecyclerView.Adapter {

        public Context context;
        /**
         * The same list object as dataArr; getItemCount counts it, while onBindViewHolder reads
         * dataArr directly.
         */
        public List dataList; //数据列表
        public LayoutInflater inflater;

        public NeedItemAdapter(Context context, List dataList) {
            this.context = context;
            this.dataList = dataList;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            //        第三个参数false :不按照根视图添加View, 当前的layout作为一个普通的View
            View view = inflater.inflate(R.layout.fund_need_item_layout, viewGroup, false);
            CompanyViewHolder companyViewHolder = new CompanyViewHolder(view);
            return companyViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // Each row is a raw Map from the details response; every key read below must be
            // present, because toString is called on each value.
            final Map company = dataArr.get(i);
            // Read on every bind, so a change in the stored login or verification shows on the
            // next rebind without recreating the fragment.
            final String authInfo = SPUtils.getInstance().getString("AUTH_USER_INFO");
            final Map userInfo = (Map) RDConstants.config.fromJson(authInfo, RDConstants.mapType);
            //VIP 身份认证
            String vipFlag = "N";
            // With no stored auth info, vipFlag stays "N" and the row shows the placeholder
            // images.
            if (!StringUtils.isEmpty(authInfo)) {
                // Only the string "Y" counts as verified; any other value gives "N".
                vipFlag = ObjectUtils.equals(userInfo.get("verifiedInvestor").toString(), "Y")?"Y":"N";
            }

            CompanyViewHolder companyViewHolder = (CompanyViewHolder) viewHolder;
            if (StringUtils.equals(vipFlag, "Y")) {

                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.preload_img)
                        .centerInside()
                        .dontAnimate()
                        .dontTransform();

                // Verified users see the real logo and name; the placeholder shows until Glide
                // loads the logo, which is fitted with centerInside.
                Glide.with(context).load(company.get("companyLogoUrl").toString()).apply(options).into(companyViewHolder.companyIcon);
                companyViewHolder.companyIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                String companyName = company.get("companyName").toString();
                companyViewHolder.companyNameText.setText(companyName);
            } else {
                // For other users the name text is not set; a background bitmap takes its place.
                companyViewHolder.companyIcon.setImageResource(R.mipmap.company_icon_bitmap);
                companyViewHolder.companyNameText.setBackgroundResource(R.mipmap.company_name_bitmap);
            }
            //BP只展示 string 为 Y的情况
            if (StringUtils.equals(company.get("hasBP").toString(), "Y")) {
                companyViewHolder.bpTag.setVisibility(View.VISIBLE);
                companyViewHolder.bpTag.setText("BP");
            } else {
                companyViewHolder.bpTag.setVisibility(View.GONE);
            }

            // investmentMin and investmentMax must parse as whole numbers; a value such as "1.5"
            // makes Long.valueOf throw.
            Long minInvestMoney = Long.valueOf(company.get("investmentMin").toString());
            Long maxInvestMoney = Long.valueOf(company.get("investmentMax").toString());
            String minInvestMoneyString = AmountFormatter.format(minInvestMoney);
            String maxInvestMoneyString = AmountFormatter.format(maxInvestMoney);
            String curMoneyString = null;
            // Equal formatted bounds are shown once, for example "100". Otherwise, except in the
            // StringUtils.isEmpty cases below, they are joined as "min~max", for example "100~500".
            if (StringUtils.equals(minInvestMoneyString, maxInvestMoneyString)) {
                curMoneyString = maxInvestMoneyString;
            } else if (StringUtils.isEmpty(minInvestMoneyString) || StringUtils.isEmpty(maxInvestMoneyString)) {
                // When only one formatted bound is empty, the other is shown alone; for example,
                // an empty min with a max of "500" shows "500".
                if (StringUtils.isEmpty(minInvestMoneyString)) {
                    curMoneyString = maxInvestMoneyString;
                }
                if (StringUtils.isEmpty(maxInvestMoneyString)) {
                    curMoneyString = minInvestMoneyString;
                }

            } else {
                curMoneyString = minInvestMoneyString + "~" + maxInvestMoneyString;
            }

            //判空操作
            if (StringUtils.isEmpty(curMoneyString)) {
                companyViewHolder.moneyText.setText("在融：未知");
            } else {
                // getColor with a theme argument requires API level 23 or higher.
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.color_theme, null));
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("在融：" + curMoneyString);
                //指定需要改变的地方
                spannableStringBuilder.setSpan(foregroundColorSpan, 3, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                //指定字体大小
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(SizeUtils.dp2px(14.0F)), 3, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                //变粗
                spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), 3, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                companyViewHolder.moneyText.setText(spannableStringBuilder);
            }

            String companyBrief = company.get("companyBrief").toString();
            companyViewHolder.briefText.setText(companyBrief.trim());

            String roundName = company.get("roundName").toString();
            companyViewHolder.roundText.setText(roundName);

            // Trimmed before the empty test, so a description made only of spaces hides the view.
            String description = company.get("description").toString().trim();
            companyViewHolder.descText.setText(description);
            if (StringUtils.isEmpty(description)) {
                companyViewHolder.descText.setVisibility(View.GONE);
            } else {
                companyViewHolder.descText.setVisibility(View.VISIBLE);
            }

            String breakevenStr = company.get("breakevenStr").toString();
            String incomingLevelStr = company.get("incomingLevelStr").toString();
            // An empty breakeven alone becomes INVISIBLE, which keeps its space; when both strings
            // are empty, the check below switches both views to GONE.
            if (StringUtils.isEmpty(breakevenStr)) {
                companyViewHolder.breakevenText.setVisibility(View.INVISIBLE);

            } else {
                companyViewHolder.breakevenText.setVisibility(View.VISIBLE);
                companyViewHolder.breakevenText.setBackgroundResource(R.drawable.radius_boder_2px);
            }
            if (StringUtils.isEmpty(incomingLevelStr)) {
                companyViewHolder.incomingLevelText.setVisibility(View.GONE);
            } else {
                companyViewHolder.incomingLevelText.setVisibility(View.VISIBLE);
            }
            if (StringUtils.isEmpty(breakevenStr) && StringUtils.isEmpty(incomingLevelStr)) {
                companyViewHolder.breakevenText.setVisibility(View.GONE);
                companyViewHolder.incomingLevelText.setVisibility(View.GONE);
            }

            // Text is set even on hidden views, so a recycled row carries this item's values if it
            // is later shown.
            companyViewHolder.breakevenText.setText(breakevenStr);
            companyViewHolder.incomingLevelText.setText(incomingLevelStr);

            // Captures this bind's authInfo, userInfo and company; the limit dialog path casts the
            // host activity to BaseActivity.
            companyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same StringUtils.isEmpty(authInfo) test as vipFlag. When it is true,
                    // the detail opens without checking verifiedInvestor; otherwise only "Y" opens
                    // it and any other value goes to showAccessLimitDialog with 2.
                    if (!StringUtils.isEmpty(authInfo)) {
                        String vipFlag = userInfo.get("verifiedInvestor").toString();
                        if (StringUtils.equals(vipFlag, "Y")) {
                            showCompanyDetail(company);
                        } else {
                            ((BaseActivity) getActivity()).showAccessLimitDialog(2);
                        }
                    } else {
                        showCompanyDetail(company);
                    }
                }
            });

        }

        /**
         * 显示企业详情
         * @param company 企业
         */
        private void showCompanyDetail(Map company) {
            // Opens the detail screen with the company code and name, and always passes 0 as the
            // id.
            Intent intent = new Intent(context, CompanyNativeDetailActivity.class);
            intent.putExtra("code", company.get("companyCode").toString());
            intent.putExtra("name", company.get("companyName").toString());
            intent.putExtra("id", 0);
            startActivity(intent);
        }

        @Override
        public int getItemCount() {
            // Returns 0 for a null list; since dataArr is always the list passed in, it equals
            // dataArr.size().
            return dataList == null ? 0 : dataList.size();
        }

        /**
         * Looks up each row's views once per inflation, so the item layout must contain all of
         * these ids.
         */
        class CompanyViewHolder extends RecyclerView.ViewHolder {

            public RoundImageView companyIcon;
            public TextView companyNameText;
            public TextView bpTag;
            public TextView briefText;
            public TextView roundText;
            public TextView moneyText;
            public TextView descText;
            public TextView breakevenText;
            public TextView incomingLevelText;

            public CompanyViewHolder(View itemView) {
                super(itemView);
                companyIcon = (RoundImageView) itemView.findViewById(R.id.company_icon);
                companyNameText = (TextView) itemView.findViewById(R.id.company_name_tv);
                bpTag = (TextView) itemView.findViewById(R.id.bp_tv);
                briefText = (TextView) itemView.findViewById(R.id.brief_tv);
                roundText = (TextView) itemView.findViewById(R.id.round_tv);
                moneyText = (TextView) itemView.findViewById(R.id.money_tv);
                descText = (TextView) itemView.findViewById(R.id.desc_tv);
                breakevenText = (TextView) itemView.findViewById(R.id.breakeven_tv);
                incomingLevelText = (TextView) itemView.findViewById(R.id.incomingLevel_tv);

            }
        }
    }

}
