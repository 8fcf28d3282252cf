/*
 * Shows a filtered, paged feed of investor activity, with an action popup for each row. initData
 * registers a local broadcast receiver, builds the list in initViews and starts the first refresh.
 * Refresh, load-more and the receiver all end up in loadPage, which posts filter dimensions, an
 * offset and a limit of 20, then adds the rows that pass the relateType and funding checks to
 * messageList. Tapping a row opens a bottom popup whose buttons call toggleTrack or
 * toggleFeedback, or open InvestorAllMessageActivity; the two toggles flip a flag inside that
 * row's map and redraw only that row. onDestroy unregisters the receiver.
 */
package com.calderex.module.message.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.calderex.base.BaseFragment;
import app.core.data.net.api.InvestorApi;
import app.core.data.net.api.MessageApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.adapters.Adapter.InvestorMessageAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 投资人动态
 */
public class InvestorDynamicFragment extends BaseFragment {
    /**
     * Row maps shown by the adapter. It stays null until initViews creates it, so loadPage must
     * not run before initViews.
     */
    public List messageList = null;
    /**
     * Read by loadPage, which casts each entry to a Map with "selected" and "trackDimension" keys.
     * Null or empty sends an empty dimension list.
     */
    public List filterItems;//过滤条件
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public InvestorMessageAdapter adapter;
    /**
     * Offset of the page being requested. Load-more adds 20 before the call, and a failed
     * load-more subtracts 20 again so the next attempt retries the same offset.
     */
    public int page = 0;
    public LocalBroadcastManager broadcastManager;
    /**
     * Acts only when the "type" extra is 1: it replaces filterItems with the "arr" extra and
     * reloads from offset 0. Any other type, including a missing extra (default 0), is ignored.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", 0);
            // new Handler() binds to the looper of the thread delivering the broadcast, so the
            // filter change and reload run as a later message on that thread rather than inside
            // onReceive.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (type == 1) {
                        filterItems = (List) intent.getSerializableExtra("arr");
                        page = 0;
                        // autoRefresh ends up in the refresh listener, which sets page to 0 again
                        // and clears the no-more-data flag before loading.
                        refreshLayout.autoRefresh();
                    }
                }
            });
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_company_investors;
    }

    @Override
    public void initData() {
        //注册刷新机构动态的广播
        registerReceiver();
        // Must precede autoRefresh: it creates messageList and installs the refresh listener that
        // autoRefresh triggers.
        initViews();
        //直接获取数据
        refreshLayout.autoRefresh();
        //友盟
        MobclickAgent.onEvent(context, "investorDynamicPage_ActiveUsers_ID");
    }

    @Override
    public void onDestroy() {
        // broadcastManager is set only in registerReceiver, so this check covers a fragment
        // destroyed before initData ran.
        if (broadcastManager != null) {
            //取消广播
            broadcastManager.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Requests one page from InvestorApi at the given offset and merges the result into
     * messageList. Offset 0 clears the list first; any other offset appends. A non-zero code or an
     * error leaves the list as it is and shows a toast when rows exist, or a status page when none
     * do. It also rolls the page field back if this call was the latest load-more.
     */
    public final void loadPage(int page) {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> responseMap) {

                if (((Number) responseMap.get("code")).intValue() == 0) {
                    if (page == 0) {
                        messageList.clear();
                    }
                    List<Map<String, Map>> msgs = (List<Map<String, Map>>) responseMap.get("list");
                    if (msgs.size() > 0) {
                        //只显示 relateType 为 10、70、80 的动态
                        List allowedType = new ArrayList() {
                            {
                                add(10);
                                add(70);
                                add(80);
                            }
                        };
                        for (int i = 0; i < msgs.size(); i++) {
                            Map msg = msgs.get(i);
                            Number type = (Number) msg.get("relateType");
                            if (allowedType.contains(type.intValue())) {
                                // A type-70 row is kept only if it has a fundingVO map whose
                                // "funding" value has non-empty text; types 10 and 80 are kept as
                                // they are. Example: rows of type 10, 70 without fundingVO, 70
                                // with funding text and 30 add two rows.
                                if (type != null && type.intValue() == 70) {
                                    if (msg.containsKey("fundingVO")) {
                                        Map fundingVO = (Map) msg.get("fundingVO");
                                        if (fundingVO.containsKey("funding") && !fundingVO.get("funding").toString().equals("")) {
                                            messageList.add(msg);
                                        }
                                    }
                                } else {
                                    messageList.add(msg);
                                }
                            }
                        }
                    } else {
                        // An empty page after rows exist ends paging. An empty first result shows
                        // the empty state with code 80005 and a dialog inviting the user to track
                        // someone.
                        if (messageList.size() > 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            handleTheFaultStatus("", 80005, refreshLayout);
                            showNoTrackDialog();
                        }
                    }
                } else {
                    String text = context.getString(R.string.request_failure);
                    // Rolls back only while the field still equals this request's offset. Example:
                    // load-more sets page to 40 and requests 40; on failure page returns to 20, so
                    // the next load-more asks for 40 again. If a refresh has since set page to 0,
                    // the check fails and 0 is kept.
                    if (page > 0 && InvestorDynamicFragment.this.page == page) {
                        InvestorDynamicFragment.this.page = page - 20;
                    }
                    if (messageList.size() > 0) {
                        ToastUtils.showShort(text);
                    } else {
                        handleTheFaultStatus(text, 80003, refreshLayout);
                    }
                }
                // Switches the status view back to content whenever rows exist, so an earlier
                // empty or error page does not stay over a non-empty list.
                if (messageList.size() > 0) {
                    statusView.showContentView();
                }
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (page > 0 && InvestorDynamicFragment.this.page == page) {
                    InvestorDynamicFragment.this.page = page - 20;
                }
                if (messageList.size() > 0) {
                    ToastUtils.showShort(errorMsg);
                } else {
                    handleTheFaultStatus(errorMsg, errorCode, refreshLayout);
                }
            }

            @Override
            public void onComplete() {

            }
        });
        compositeDisposable.add(callback);
        Map paramMap = new HashMap();
        List trackDimensions = new ArrayList();
        // When ObjectUtils.isEmpty(filterItems) holds, an empty trackDimensions list is sent rather
        // than leaving the key out.
        if (ObjectUtils.isEmpty(filterItems)) {
            // An empty list is sent under trackDimensions instead of the key being left out.
            paramMap.put("trackDimensions", new ArrayList());
        } else {
            //获取过滤条件
            for (int i = 1; i < filterItems.size(); i++) {
                // The loop starts at index 1, so the first item never adds a dimension. Each other
                // item counts when StringUtils.equals matches its "selected" text with "1".
                Map item = (Map) filterItems.get(i);
                // An item whose "selected" value is null makes toString throw here, so every
                // filter item from index 1 on needs that key.
                boolean selected = StringUtils.equals(item.get("selected").toString(), "1");
                if (selected) {
                    trackDimensions.add(item.get("trackDimension"));
                }
            }
            paramMap.put("trackDimensions", trackDimensions);
        }

        // endDate is today's date as yyyy-MM-dd in the default locale. startDate and negative are
        // sent as explicit nulls, and groupIds holds the single value -2.
        paramMap.put("endDate", TimeUtils.getNowString(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())));
        paramMap.put("start", page);
        // Matches the step of 20 used by the load-more listener and by the rollback in both
        // callbacks; changing one without the others would skip or repeat rows.
        paramMap.put("limit", 20);
        paramMap.put("startDate", null);
        List groupIds = new ArrayList();
        groupIds.add(-2);
        paramMap.put("groupIds", groupIds);
        paramMap.put("negative", null);
        InvestorApi.getInvestorDynamics(paramMap, callback);
    }

    /**
     * 追踪投资人
     **/
    public final void toggleTrack(Map message, int position) {
        // Toggles tracking of the row's related investor, whose id is parsed from the text of
        // relateInvestor.id, so both 123 and "123" work. With code 0, a plain_result of 0 only
        // shows the limit message. Any other result flips the row's local tracked flag from the
        // value it had before the call and redraws that row.
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> responseMap) {
                if (((Number) responseMap.get("code")).intValue() == 0) {
                    if (ObjectUtils.equals(responseMap.get("plain_result"), 0)) {  //0=已达追踪上限
                        ToastUtils.showLong(getResources().getString(R.string.follow_upper_limit));
                    } else {
                        // Only an explicit false counts as untracked. A missing or null tracked
                        // value takes the else branch and is set to false.
                        if (ObjectUtils.equals(message.get("tracked"), false)) {
                            message.put("tracked", true);
                            ToastUtils.showShort("追踪成功！");
                            //友盟
                            MobclickAgent.onEvent(context, "TrackInvestmentInstitutionsTotal_ID");
                        } else {
                            message.put("tracked", false);
                            ToastUtils.showShort("已取消追踪");
                            //友盟
                            MobclickAgent.onEvent(context, "CancelTrackInvestmentInstitutionsTotal_ID");
                        }
                        adapter.notifyItemChanged(position);
                    }

                } else {
                    ToastUtils.showShort("追踪失败！");
                }
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                ToastUtils.showShort(context.getString(R.string.request_failure));
            }

            @Override
            public void onComplete() {

            }
        });
        compositeDisposable.add(callback);
        Map relateInvestor = (Map) message.get("relateInvestor");
        Integer investorId = Integer.valueOf(relateInvestor.get("id").toString());
        InvestorApi.toggleTrack(investorId, callback);
    }

    /**
     * 初始化
     */
    public final void initViews() {
        // Builds the list and wires refresh, load-more and row taps. loadPage uses messageList,
        // adapter and refreshLayout, so it must not run before this.
        messageList = new ArrayList();
        recyclerView = mView.findViewById(R.id.recyclerView);
        refreshLayout = mView.findViewById(R.id.refreshLayout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new InvestorMessageAdapter(context, messageList, 0);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                page = 0;
                refreshLayout.setNoMoreData(false);
                loadPage(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Unlike a refresh, this moves the offset forward before loading; the failure
                // paths in loadPage subtract 20 again.
                page = page + 20;
                loadPage(page);
            }
        });

        adapter.setItemClickListener(new InvestorMessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The adapter position indexes messageList directly, so both must hold the same
                // rows in the same order.
                Map message = (Map) messageList.get(position);
                showFeedbackPopup(message, position);
            }
        });
    }

    /**
     * 注册刷新页面的广播
     */
    public final void registerReceiver() {
        // onDestroy later unregisters the receiver through this same stored manager.
        broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("refresh_the_dynamic_message");//刷新投资人动态
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    /**
     * Shown only when the first load returns no rows. The positive button opens
     * RecommendCompanyOrInvestorActivity with the name extra "investor"; the negative button just
     * closes the dialog.
     */
    public final void showNoTrackDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("温馨提示");
        builder.setMessage("你暂时还没有追踪机构，去追踪机构会随时查看机构的动态");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getContext(), RecommendCompanyOrInvestorActivity.class);
                intent.putExtra("name","investor");
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消",null);
        builder.show();
    }

    /**
     * Builds a full-width bottom popup for one row. The report and track labels reflect the row's
     * current flags, and each action button dismisses the popup after starting its work.
     */
    public final void showFeedbackPopup(Map message, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.select_comment_or_introduction_popup, null, false);

        final TextView tv_report = contentView.findViewById(R.id.tv_report);
        final TextView tv_track = contentView.findViewById(R.id.tv_track);
        final TextView tv_investor = contentView.findViewById(R.id.tv_investor);
        final TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);

        // Both values are unboxed in the if tests below, so every row map must hold Boolean
        // "feedback" and "tracked" entries.
        Boolean feedback = (Boolean)message.get("feedback");
        Boolean tracked = (Boolean) message.get("tracked");

        if (!feedback){
            tv_report.setText("内容和机构无关，我要报错");
            tv_report.setTextColor(context.getResources().getColor(R.color.textDarkColor, null));

        }else {
            tv_report.setText("已报错");
            tv_report.setTextColor(context.getResources().getColor(R.color.ziTiColor, null));
        }

        if (!tracked){
            tv_track.setText("追踪");

        }else {
            tv_track.setText("已追踪");

        }
        //设置屏幕透明度
        final WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // Dims the window to alpha 0.4 while the popup is open. The dismiss listener sets it back
        // to 1.0, so every way of closing the popup restores it.
        params.alpha = 0.4f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(params);

        ViewGroup contentLayout = getActivity().findViewById(android.R.id.content);
        View mView = contentLayout.getChildAt(0);

        // The last argument makes the popup focusable. It is as wide as the screen and is anchored
        // at the bottom centre of the activity's first content child.
        final PopupWindow popupWindow = new PopupWindow(contentView, ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(mView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // 取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // 追踪或取消
        tv_track.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTrack(message,position);
                popupWindow.dismiss();
            }
        });
        // 查看投资人全部动态
        tv_investor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map relateInvestor = (Map) message.get("relateInvestor");

                Intent intent = new Intent(InvestorDynamicFragment.this.getContext(), InvestorAllMessageActivity.class);
                intent.putExtra("name", relateInvestor.get("name").toString());
                intent.putExtra("id", Integer.valueOf(relateInvestor.get("id").toString()));
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        // The report action is wired only for rows not yet reported. For reported rows the label
        // reads as reported and tapping it does nothing.
        if (!feedback){
            // 报错
            tv_report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFeedback(message,position);
                    popupWindow.dismiss();
                }
            });
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复屏幕透明度
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1.0f;
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getActivity().getWindow().setAttributes(params);
            }
        });
    }

    /**
     * 动态内容报错
     */
    public final void toggleFeedback(Map message, int position) {
        // Reports the row's msgId with the type "investor". With code 0 the local feedback flag is
        // inverted. Any successful response redraws the row, even one with a non-zero code; a
        // network error only shows a toast.
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> responseMap) {
                if (((Number) responseMap.get("code")).intValue() == 0) {
                    Boolean feedback = (Boolean)message.get("feedback");
                    if (!feedback){
                        message.put("feedback",true);
                    }else {
                        message.put("feedback",false);
                    }
                } else {
                    ToastUtils.showLong(InvestorDynamicFragment.this.getString(R.string.request_failure));
                }
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onError(String errorMsg, int errorCode) {
                ToastUtils.showLong(InvestorDynamicFragment.this.getString(R.string.request_failure));
            }

            @Override
            public void onComplete() {

            }
        });
        compositeDisposable.add(callback);
        MessageApi.feedbackMessage(Integer.valueOf(message.get("msgId").toString()),"investor",callback);
    }
}
