/*
 * Shows the dynamic message feed for tracked companies in a pull-to-refresh list, and lets each
 * item be reported, have its company tracked, or open that company's own feed. initData registers
 * a local broadcast receiver, builds the list and starts an automatic refresh. loadMessages builds
 * a filtered request from filterGroups and merges the returned page into messages, which the
 * adapter shares. An item's action opens a bottom popup whose buttons call reportMessage or
 * toggleTrack, which flip a flag in the item map in place and redraw that row, or open
 * CompanyAllMessageActivity. A broadcast carrying new filters replaces filterGroups and restarts
 * from offset 0.
 */
package com.calderex.module.message.activity;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.calderex.base.BaseFragment;
import app.core.data.net.api.CompanyApi;
import app.core.data.net.api.MessageApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.adapters.Adapter.CompanyMessageAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CompanyDynamicFragment extends BaseFragment {
    public CompanyMessageAdapter adapter;
    /**
     * Created in initViews and handed to the adapter; later code only clears and appends, so the
     * adapter keeps seeing the same list.
     */
    public List messages = null;
    /**
     * Item offset sent as the request's start value, not a page number.
     */
    public int pageIndex = 0;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * Filter groups delivered by broadcast; null until the first broadcast, which loadMessages
     * treats the same as an empty filter.
     */
    public List filterGroups;
    public LocalBroadcastManager broadcastManager;
    /**
     * Handles the action registered in registerReceiver; only type 0, which is also the default
     * when the extra is missing, replaces the filters and triggers a refresh.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final int type = intent.getIntExtra("type", 0);

            // The work is posted to a Handler on the receiving thread, so it runs after the
            // current broadcast dispatch returns rather than inside it.
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (type == 0) {
                        filterGroups = (List) intent.getSerializableExtra("arr");
                        pageIndex = 0;
                        // autoRefresh leads to onRefresh, which requests offset 0 with the new
                        // filterGroups, so the old rows are cleared when the response arrives.
                        refreshLayout.autoRefresh();
                    }
                }
            });

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_company_list_more;
    }

    @Override
    public void initData() {
        // The receiver is registered before the first refresh so a filter broadcast can be handled
        // from the start; onDestroy removes it again.
        registerReceiver();
        initViews();
        refreshLayout.autoRefresh();
        MobclickAgent.onEvent(context, "companyDynamicPage_ActiveUsers_ID");
    }

    @Override
    public void onDestroy() {
        // broadcastManager is only set by registerReceiver, so it is still null if the fragment is
        // destroyed before initData ran.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    public final void initViews() {
        messages = new ArrayList();
        recyclerView = (RecyclerView) mView.findViewById(R.id.recycler_view);
        refreshLayout = (SmartRefreshLayout) mView.findViewById(R.id.refresh_layout);
        LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new CompanyMessageAdapter(context, messages, 0);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageIndex = 0;
                // Clearing the no-more-data flag lets load-more work again after an earlier empty
                // page had switched it off.
                refreshLayout.setNoMoreData(false);
                loadMessages(pageIndex);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The next page starts after the messages already loaded
                pageIndex = messages.size();
                loadMessages(pageIndex);
            }
        });
        adapter.setItemActionListener(new CompanyMessageAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(int position) {
                // The map at the tapped position is passed along with the position, so the popup's
                // callbacks update that map and redraw that same row.
                Map item = (Map) messages.get(position);
                showActionPopup(item, position);
            }
        });
    }

    public final void registerReceiver() {
        broadcastManager = LocalBroadcastManager.getInstance(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_the_dynamic_message");
        broadcastManager.registerReceiver(refreshReceiver, filter);
    }

    /**
     * Invites the user to track companies and, on confirm, opens the recommendation screen in
     * company mode; loadMessages shows it when the first page comes back empty.
     */
    public final void showTrackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("温馨提示");
        builder.setMessage("你暂时还没有追踪公司，去追踪公司会随时查看公司的动态");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getContext(), RecommendCompanyOrInvestorActivity.class);
                intent.putExtra("name", "company");
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    public final void showActionPopup(final Map item, final int position) {
        View actionView = LayoutInflater.from(context).inflate(R.layout.company_message_action_popup, null
                , false);
        final TextView reportButton = (TextView) actionView.findViewById(R.id.report);
        final TextView trackButton = (TextView) actionView.findViewById(R.id.track_company);
        final TextView companyButton = (TextView) actionView.findViewById(R.id.go_to_company);
        TextView cancelButton = (TextView) actionView.findViewById(R.id.cancel);
        // Both flags come from the item map and set the labels: the report text and colour change
        // once feedback is true, and the track button reads as tracked once tracked is true.
        final Boolean feedback = (Boolean) item.get("feedback");
        Boolean tracked = (Boolean) item.get("tracked");
        if (!feedback) {
            reportButton.setText("内容和公司无关，我要报错");
            reportButton.setTextColor(context.getResources().getColor(R.color.report_text_normal, null));
        } else {
            reportButton.setText("已报错");
            reportButton.setTextColor(context.getResources().getColor(R.color.report_text_done, null));
        }
        if (!tracked) {
            trackButton.setText("追踪");
        } else {
            trackButton.setText("已追踪");
        }
        // Dim the window while the popup is shown
        final WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        // The 0.40 alpha is reset to 1 in the dismiss listener, so every way of closing the popup
        // brightens the window again.
        params.alpha = 0.40f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(params);
        View rootview = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        // Full screen width with wrapped height, and focusable, so a tap outside or back closes it
        // and runs the dismiss listener.
        final PopupWindow popupWindow = new PopupWindow(actionView, ScreenUtils.getScreenWidth(), WindowManager
                .LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Anchored to the first child of the content view and pinned to the bottom centre of the
        // window.
        popupWindow.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        cancelButton.setOnClickListener
                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
        trackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTrack(item, position);
                popupWindow.dismiss();
            }
        });
        companyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map item1 = (Map) item.get("relateCompany");
                // The extras use the keys name and id that CompanyAllMessageActivity reads in
                // initViews; the id is parsed from its string form.
                Intent intent = new Intent(getContext(), CompanyAllMessageActivity.class);
                intent.putExtra("name", item1.get("name").toString());
                intent.putExtra("id", Integer.valueOf(item1.get("id").toString()));
                startActivity(intent);
                popupWindow.dismiss();
            }
        });
        // An item already reported gets no click listener, so its report button does nothing.
        if (!feedback) {
            reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportMessage(item, position);
                    popupWindow.dismiss();
                }
            });
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
                params.alpha = 1f;
                getActivity().getWindow().addFlags
                        (WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getActivity().getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Sends a report for the item's msgId with type company. On code 0 the feedback flag is
     * flipped in the shared map, and the row is redrawn in both code branches so the popup labels
     * match on next open.
     */
    public final void reportMessage(final Map item, final int position) {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                int code = ((Number) data.get("code")).intValue();
                if (code == 0) {
                    Boolean feedback = (Boolean) item.get("feedback");
                    if (!feedback) {
                        item.put("feedback", true);
                    } else {
                        item.put("feedback", false);
                    }
                } else {
                    ToastUtils.showLong(getString(R.string.network_request_error));
                }
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onError(String msg, int code) {
                ToastUtils.showLong(getString(R.string.network_request_error));
            }

            @Override
            public void onComplete() {

            }
        });
        compositeDisposable.add(callback);
        MessageApi.feedbackMessage(Integer.valueOf(item.get("msgId").toString()), "company", callback);

    }

    /**
     * Toggles tracking of the item's related company. A plain_result of 0 shows the tracking-limit
     * toast and leaves the item unchanged; any other value flips tracked, logs the matching
     * analytics event and redraws the row.
     */
    public final void toggleTrack(final Map item, final int position) {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                int code = ((Number) data.get("code")).intValue();
                if (code == 0) {
                    int beenTrack = ((Number) data.get("plain_result")).intValue();
                    if (beenTrack == 0) {
                        ToastUtils.showLong(R.string.track_limit_reached);
                    } else {
                        // equals(true) compares against a boxed true, so a stored false takes the
                        // else branch and becomes tracked.
                        if (item.get("tracked").equals(true)) {
                            item.put("tracked", false);
                            ToastUtils.showShort("已取消追踪");
                            MobclickAgent.onEvent(context, "CancelTrack_TrackCompanyTotal_ID");
                        } else {
                            item.put("tracked", true);
                            ToastUtils.showShort("追踪成功！");
                            MobclickAgent.onEvent(context, "trackCompanyTotal_ID");
                        }
                        adapter.notifyItemChanged(position);
                    }
                } else {
                    ToastUtils.showLong(getString(R.string.network_request_error));
                }
            }

            @Override
            public void onError(String msg, int code) {
                ToastUtils.showLong(getString(R.string.network_request_error));
            }

            @Override
            public void onComplete() {

            }
        });
        compositeDisposable.add(callback);
        Map relateCompany = (Map) item.get("relateCompany");
        CompanyApi.toggleTrack(Integer.valueOf(relateCompany.get("id").toString()), callback);
    }

    /**
     * Same offset rule as the list listeners: the callback's pageIndex is this parameter, so only
     * a request for offset 0 clears messages before the new rows are appended.
     */
    public final void loadMessages(int pageIndex) {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> data) {
                int code = ((Number) data.get("code")).intValue();
                if (code == 0) {
                    if (pageIndex == 0) {
                        messages.clear();
                    }
                    List newsList = (List) data.get("list");
                    // An empty first page shows the empty state and also the track prompt dialog;
                    // an empty later page only marks the end of the feed.
                    if (newsList.size() <= 0) {
                        if (messages.size() > 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            handleTheFaultStatus("", 80005, refreshLayout);
                            showTrackDialog();
                        }
                    } else {
                        new ArrayList() {
                            {
                                add(10);
                                add(20);
                                add(30);
                                add(40);
                                add(50);
                                add(60);
                                add(70);
                            }
                        };
                        for (int i = 0; i < newsList.size(); i++) {
                            Map news = (Map) newsList.get(i);
                            messages.add(news);
                        }
                    }
                } else {
                    String errorText = context.getString(R.string.network_request_error);
                    if (messages.size() > 0) {
                        ToastUtils.showShort(errorText);
                    } else {
                        handleTheFaultStatus(errorText, 80003, refreshLayout);
                    }
                }
                // Switches back to the content view whenever items exist, which clears an empty or
                // error state left by an earlier response.
                if (messages.size() > 0) {
                    statusView.showContentView();
                }
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }


            @Override
            public void onError(String msg, int code) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (messages.size() > 0) {
                    ToastUtils.showShort(msg);
                } else {
                    handleTheFaultStatus(msg, code, refreshLayout);
                }
            }

            @Override
            public void onComplete() {

            }
        });
        compositeDisposable.add(callback);
        Map param = new HashMap();
        param.put("cateId", 0);
        List trackDimensions = new ArrayList();
        // With no filters, an empty trackDimensions list is sent.
        if (ObjectUtils.isEmpty(filterGroups)) {
            param.put("trackDimensions", new ArrayList());
        } else {
            // Collect the dimensions of every selected group except the first one
            for (int i = 0; i < filterGroups.size(); i++) {
                Map map = (Map) filterGroups.get(i);
                String selected = map.get("selected").toString();
                if (StringUtils.equals(selected, "1")) {
                    // For example, groups [A selected, B selected with two sub-items, C
                    // unselected] yield B's two trackDimension values; A is skipped as the first
                    // group and C as unselected.
                    if (i != 0) {
                        List list = (List) map.get("subList");
                        for (int j = 0; j < list.size(); j++) {
                            Map item = (Map) list.get(j);
                            trackDimensions.add(item.get("trackDimension"));
                        }
                    }
                }
            }
            param.put("trackDimensions", trackDimensions);
        }
        param.put("lastEndDate", "");
        // endDate is today's date in yyyy-MM-dd form in the default locale, while lastEndDate is
        // sent as an empty string.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date = TimeUtils.getNowString(format);
        param.put("endDate", date);
        // start is the item offset and limit fixes 20 rows per request: a refresh sends start 0,
        // and after 20 rows a load-more sends start 20.
        param.put("start", pageIndex);
        param.put("limit", 20);
        param.put("startDate", null);
        List gids = new ArrayList();
        gids.add(-2);
        param.put("groupIds", gids);
        param.put("negative", null);
        MessageApi.getTrackDynamics(param, callback);
    }

}
