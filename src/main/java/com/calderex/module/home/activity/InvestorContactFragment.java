/*
 * Shows one investor's contact entries (location, address, phone, email) in a pull-to-refresh
 * list. initData runs the base setup first, which creates dataArr and finds the views, then wires
 * the adapter and refresh listener, disables load-more and starts a refresh. Each refresh calls
 * requestContacts with investorId. The callback refills dataArr, chooses between showing rows, a
 * toast or handleTheFaultStatus, notifies the adapter and stops the refresh indicators. The
 * adapter holds the same list object as dataArr, so refilling that list in place is what makes new
 * rows appear.
 */
package com.calderex.module.home.activity;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calderex.R;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.api.InvestorApi;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.calderex.utils.SpanUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class InvestorContactFragment extends InvestorDetailBaseFragment {

    private ContactAdapter contactAdapter;

    @Override
    public void initData() {
        // Must run first: it creates dataArr and assigns recyclerView and refreshLayout, all of
        // which initUI and the next two lines dereference.
        super.initData();

        initUI();

        refreshLayout.setEnableLoadMore(false);
        // autoRefresh goes through the listener installed in initUI, so the first request is made
        // the same way a pull-down makes it.
        refreshLayout.autoRefresh();
    }

    private void initUI(){
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);

        // The adapter keeps this reference rather than a copy, so later updates must change
        // dataArr's contents instead of assigning dataArr a new list.
        contactAdapter = new ContactAdapter(context, dataArr);
        recyclerView.setAdapter(contactAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getContactListRequest();
            }
        });
    }

    private void getContactListRequest(){
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onSuccess(Map<String, Object> resultMap) {

                int code = ((Number) resultMap.get("code")).intValue();
                if(code == 0){

                    List<Map> listMap = (List) resultMap.get("list");

                    // A refresh replaces rather than appends: with 3 old rows and a response list
                    // of 2 maps, dataArr ends with exactly those 2.
                    dataArr.clear();

                    for(int i = 0 ; i < listMap.size(); i++){
                        Map dataMap = listMap.get(i);

                        dataArr.add(dataMap);
                    }

                    // With code 0 but an empty list, no empty rows are shown; handleTheFaultStatus
                    // gets an empty message and the fixed code 80005.
                    if(dataArr.size() > 0){
                        if(listMap.size() <= 0){
                            refreshLayout.setNoMoreData(true);
                        }
                    }else{
                        // 无数据
                        handleTheFaultStatus("", 80005, refreshLayout);
                    }
                }else{
                    // On a non-zero code dataArr is not cleared, so earlier rows stay. If rows
                    // exist, only a toast appears; otherwise handleTheFaultStatus gets the
                    // service-error text and code 80003.
                    String message = context.getString(R.string.error_service);
                    if(dataArr.size() > 0){
                        ToastUtils.showShort(message);
                    }else {
                        handleTheFaultStatus(message, 80003, refreshLayout);
                    }
                }

                // Only called when rows exist; in the empty cases the display is left to
                // handleTheFaultStatus.
                if(dataArr.size() > 0){
                    statusView.showContentView();
                }

                contactAdapter.notifyDataSetChanged();

                // Reached on every success branch, so the refresh indicator stops whatever the
                // result code was.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
            }

            @Override
            public void onError(String message, int code) {
                // The indicators stop first. dataArr is left as is, so existing rows stay and only
                // get a toast, while an empty list hands the server's message and code to
                // handleTheFaultStatus.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                if(dataArr.size() > 0){
                    ToastUtils.showShort(message);
                }else {
                    handleTheFaultStatus(message, code, refreshLayout);
                }

            }
        };

        ApiCallback request = new ApiCallback(callback);
        compositeDisposable.add(request);

        InvestorApi.requestContacts(investorId, request);
    }

    /**
     * Binds each Map in items to one contact row. There is a single view type, so every row uses
     * the same layout and holder.
     */
    class ContactAdapter extends RecyclerView.Adapter{

        public Context context;
        public LayoutInflater inflater;

        public List items;

        public ContactAdapter(Context context, List items){
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.investor_detail_contact_view_layout, parent, false);
            ContactViewHolder holder = new ContactViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each item must be a Map. The keys read are location, address, phone and email.
            Map dataMap = (Map) items.get(position);

            ContactViewHolder viewHolder = ((ContactViewHolder) holder);

            // A null or absent value is read as an empty string.
            viewHolder.locationText.setText(Objects.toString(dataMap.get("location"), ""));

            // Objects.toString with a "" default turns a null or absent value into "", which
            // StringUtils.isEmpty then routes to the placeholder branch. For example, {"phone":
            // null} shows the phone label followed by the placeholder text.
            String address = Objects.toString(dataMap.get("address"), "");
            String phone = Objects.toString(dataMap.get("phone"), "");
            String email = Objects.toString(dataMap.get("email"), "");


            // Each field builds the label followed by the value, or by the placeholder when empty.
            // The label alone is passed to SpanUtils.highlight as the part to color with
            // top_title_normal_color.
            if(StringUtils.isEmpty(address)){
                SpannableString spannableString = SpanUtils.highlight(context.getResources().getColor(R.color.top_title_normal_color,null), "地址：暂无", "地址：");
                viewHolder.addressText.setText(spannableString);
            }else{
                SpannableString spannableString = SpanUtils.highlight(context.getResources().getColor(R.color.top_title_normal_color,null), "地址："+address, "地址：");
                viewHolder.addressText.setText(spannableString);
            }

            if(StringUtils.isEmpty(phone)){
                SpannableString spannableString = SpanUtils.highlight(context.getResources().getColor(R.color.top_title_normal_color,null), "电话：暂无", "电话：");
                viewHolder.phoneText.setText(spannableString);
            }else{
                SpannableString spannableString = SpanUtils.highlight(context.getResources().getColor(R.color.top_title_normal_color,null), "电话："+phone, "电话：");
                viewHolder.phoneText.setText(spannableString);
            }

            if(StringUtils.isEmpty(email)){
                SpannableString spannableString = SpanUtils.highlight(context.getResources().getColor(R.color.top_title_normal_color,null), "邮箱：暂无", "邮箱：");
                viewHolder.emailText.setText(spannableString);
            }else{
                SpannableString spannableString = SpanUtils.highlight(context.getResources().getColor(R.color.top_title_normal_color,null), "邮箱："+email, "邮箱：");
                viewHolder.emailText.setText(spannableString);
            }

        }

        @Override
        public int getItemCount() {
            // Returns 0 when items is null, so an adapter built on a null list shows no rows
            // instead of throwing.
            return items == null ? 0 : items.size();
        }

        class ContactViewHolder extends RecyclerView.ViewHolder{

            public TextView locationText;
            public TextView addressText;
            public TextView phoneText;
            public TextView emailText;

            /**
             * The four TextViews are looked up once per inflated view, so binding a recycled row
             * does no further findViewById calls.
             */
            public ContactViewHolder (View view){
                super(view);

                locationText = (TextView)view.findViewById(R.id.location_tv);
                phoneText = (TextView)view.findViewById(R.id.phonenum_tv);
                emailText = (TextView)view.findViewById(R.id.email_tv);
                addressText = (TextView)view.findViewById(R.id.address_tv);
            }
        }
    }

}
