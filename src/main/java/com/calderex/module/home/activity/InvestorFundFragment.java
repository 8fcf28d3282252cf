/*
 * Shows an investor's funds as a paged list, fetched from InvestorApi.requestFunds by offset,
 * using the recyclerView, refreshLayout, dataArr, investorId and status handling of
 * InvestorDetailBaseFragment. The refresh listener resets the offset start to 0 and load more
 * advances it by 20. A failed request steps the offset back through rollBackStart, so the same
 * offset is tried again. Each response's dataList is appended to dataArr, which FundAdapter draws
 * as one fund card per map.
 */
package com.calderex.module.home.activity;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calderex.R;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ToastUtils;
import app.core.data.net.api.InvestorApi;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InvestorFundFragment extends InvestorDetailBaseFragment {

    /**
     * Offset of the latest fund request, always a multiple of 20.
     */
    public int start = 0;

    public FundAdapter fundAdapter;

    @Override
    public void initData() {
        // Runs before initUI, which uses the base class's recyclerView, refreshLayout and dataArr.
        super.initData();

        this.initUI();

        this.refreshLayout.autoRefresh();
    }

    private void initUI() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(linearLayoutManager);

        this.fundAdapter = new FundAdapter(this.context, this.dataArr);
        recyclerView.setAdapter(this.fundAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Clears the no-more-data flag set by an earlier full load, so load more works
                // again.
                refreshLayout.setNoMoreData(false);
                start = 0;
                getFundingListRequest(start);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The offset is advanced before the request; rollBackStart undoes this if the
                // request fails.
                start = start + 20;
                getFundingListRequest(start);
            }
        });
    }

    /**
     * The start parameter shadows the field, so the callbacks see the offset this request used.
     */
    private void getFundingListRequest(int start) {
        ApiCallback apiRequest = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> stringObjectMap) {

                int code = ((Number) stringObjectMap.get("code")).intValue();

                if (code == 0) {

                    // Fund data sits inside person_InvestFundResultVO: count is the total number
                    // of funds and dataList is the current slice.
                    Map resultVOMap = (Map)stringObjectMap.get("person_InvestFundResultVO");
                    Number count = (Number)resultVOMap.get("count");
                    List dataList = (List)resultVOMap.get("dataList");

                    if (start == 0) {
                        InvestorFundFragment.this.dataArr.clear();
                    }

                    for (int i = 0; i < dataList.size(); i++) {
                        Map fundData = (Map)dataList.get(i);
                        // Each fund map is given isFold "0" before it is added.
                        fundData.put("isFold", "0");
                        InvestorFundFragment.this.dataArr.add(fundData);
                    }

                    // Paging stops once the shown rows reach count. For example, with count 45 the
                    // offsets 0, 20 and 40 give 20, 40 and 45 rows, and the third load sets no
                    // more data.
                    if (InvestorFundFragment.this.dataArr.size() >= count.intValue()) {
                        InvestorFundFragment.this.refreshLayout.setNoMoreData(true);
                    }
                    if (InvestorFundFragment.this.dataArr.size() <= 0) {
                        InvestorFundFragment.this.handleTheFaultStatus("",
                                80005, InvestorFundFragment.this.refreshLayout);
                    }
                } else {
                    rollBackStart(start);
                    String message = InvestorFundFragment.this.context.getString(R.string.error_service);
                    if (InvestorFundFragment.this.dataArr.size() > 0) {
                        ToastUtils.showShort(message);
                    } else {
                        InvestorFundFragment.this.handleTheFaultStatus(message,
                                80003, InvestorFundFragment.this.refreshLayout);
                    }
                }

                if (InvestorFundFragment.this.dataArr.size() > 0) {
                    InvestorFundFragment.this.statusView.showContentView();
                }

                // The adapter is notified and both indicators are finished on every success path,
                // including a non-zero code.
                InvestorFundFragment.this.fundAdapter.notifyDataSetChanged();
                InvestorFundFragment.this.refreshLayout.finishLoadMore();
                InvestorFundFragment.this.refreshLayout.finishRefresh();
            }

            @Override
            public void onError(String message, int errorCode) {
                // Transport errors also roll back the offset and follow the same toast-or-fault
                // rule.
                rollBackStart(start);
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

        compositeDisposable.add(apiRequest);

        // Only investorId and the offset are passed with the request.
        InvestorApi.requestFunds(investorId, start, apiRequest);
    }

    /**
     * Steps the offset back by 20 after a failed request; e.g. a failed load at 40 leaves start at
     * 20, so the next load more asks for 40 again. Offset 0 is never changed, and nothing changes
     * if start has moved since the request, such as a refresh resetting it to 0.
     */
    private void rollBackStart(int requestedStart) {
        if (requestedStart > 0 && start == requestedStart) {
            start = requestedStart - 20;
        }
    }

    class FundAdapter extends RecyclerView.Adapter {

        public Context context;
        public LayoutInflater inflater;
        public List data;

        public FundAdapter(Context context, List data) {
            super();
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = this.inflater.inflate(R.layout.investor_detail_fund_view, viewGroup, false);

            FundViewHolder viewHolder = new FundViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            FundViewHolder holder = (FundViewHolder) viewHolder;

            // Reads from data, which is the same list as the fragment's dataArr.
            Map item = (Map) this.data.get(i);

            String companyName = item.get("fundName").toString();

            holder.companyName.setText(companyName);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            // Missing dates come back as an empty string and are then shown as the placeholder
            // text.
            String createTime = formatDate(item.get("gsEstablishDate"), simpleDateFormat);
            String beianTime = formatDate(item.get("amacBeianData"), simpleDateFormat);

            createTime = StringUtils.isEmpty(createTime) ? "暂无" : createTime;

            holder.createTime.setText(createTime);

            beianTime = StringUtils.isEmpty(beianTime) ? "暂无" : beianTime;

            holder.beianTime.setText(beianTime);

            String capital = item.get("registeredCapital").toString();
            // A capital of "0", or one ObjectUtils.isEmpty accepts, is shown as the undisclosed
            // text.
            capital = StringUtils.equals(capital, "0") || ObjectUtils.isEmpty(capital) ? "未披露" : capital;

            holder.capital.setText(capital);

            String investCount = String.valueOf(item.get("investItemCount"));

            holder.investCount.setText(investCount);

            String partner = "暂无";

            // Only the first general partner's gpName is shown; an empty or absent list keeps the
            // placeholder.
            if (!ObjectUtils.isEmpty(item.get("investFundGpList"))) {
                List gpList = (List)item.get("investFundGpList");

                Map gpData = (Map)gpList.get(0);
                partner = gpData.get("gpName").toString();
            }

            holder.partner.setText(partner);

            String latestTime = formatDate(item.get("lastInvestDate"), simpleDateFormat);

            latestTime = StringUtils.isEmpty(latestTime) ? "暂无" : latestTime;

            holder.latestTime.setText(latestTime);
        }

        /**
         * Returns "" for null; otherwise the value's text must parse as a whole number of
         * milliseconds, which is formatted with the given pattern.
         */
        private String formatDate(Object value, SimpleDateFormat format) {
            return value == null ? "" : TimeUtils.millis2String(Long.valueOf(String.valueOf(value)), format);
        }

        @Override
        public int getItemCount() {
            return this.data == null ? 0 : this.data.size();
        }

        /**
         * Holds the text views of one investor_detail_fund_view card.
         */
        class FundViewHolder extends RecyclerView.ViewHolder {

            public TextView companyName;
            public LinearLayout detailLayout;
            public TextView createTime;
            public TextView beianTime;
            public TextView capital;
            public TextView investCount;
            public TextView partner;
            public TextView latestTime;

            public FundViewHolder(View itemView) {
                super(itemView);

                this.companyName = itemView.findViewById(R.id.company_name_tv);
                this.detailLayout = itemView.findViewById(R.id.detail_layout);
                this.createTime = itemView.findViewById(R.id.create_time_tv);
                this.beianTime = itemView.findViewById(R.id.beian_time_tv);
                this.capital = itemView.findViewById(R.id.capital_tv);
                this.investCount = itemView.findViewById(R.id.invest_count_tv);
                this.partner = itemView.findViewById(R.id.partner_tv);
                this.latestTime = itemView.findViewById(R.id.latest_time_tv);
            }
        }
    }
}
