/*
 * Shows one tab of a topic's detail page as a vertical list driven by pull-to-refresh and
 * load-more. initData reads topicId and the tab map from the arguments, then initViews builds the
 * list, wires both listeners and starts an automatic refresh. Each refresh or load-more calls
 * loadTopics when the tab's "type" reads "1200" and loadRelatedTopics otherwise, paging backwards
 * by the last item's publishTime. Both loaders fill the messages list that the adapter also holds
 * and tag each entry with a numeric "type" for the adapter. An empty or failed first load goes to
 * handleTheFaultStatus, while a failure after items are shown only raises a toast.
 */
package com.calderex.module.topic.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.calderex.base.BaseFragment;
import app.core.data.net.api.TopicApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.adapters.Adapter.TopicMessageAdapter;
import com.calderex.utils.RDConstants;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopiciDetailTypeFragment extends BaseFragment {

    public int topicId;
    /**
     * Tab description passed to newInstance; its "id" becomes tabId and its "type" picks which
     * loader the listeners call.
     */
    public Map tabMap;
    public int tabId;
    /**
     * Same list object the adapter was built with, so every change reaches the screen only after
     * notifyDataSetChanged.
     */
    public ArrayList<Map> messages;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public TopicMessageAdapter adapter;
    /**
     * Arguments go into a Bundle so they survive fragment recreation; tabMap is cast to
     * Serializable, so the map passed in must implement it at runtime.
     */
    public static TopiciDetailTypeFragment newInstance(int topicId, Map tabMap) {
        TopiciDetailTypeFragment fragment = new TopiciDetailTypeFragment();
        Bundle args = new Bundle();
        args.putInt("topicId", topicId);
        args.putSerializable("tabMap", (Serializable) tabMap);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        Bundle args = getArguments();
        if (args != null) {
            topicId = args.getInt("topicId");
            tabMap = (Map)args.getSerializable("tabMap");
            // Casting to Number accepts any boxed numeric type the parsed response produced, such
            // as Integer or Double, before taking intValue.
            tabId = ((Number)tabMap.get("id")).intValue();
        }
        // Runs after the arguments are read because the refresh started inside initViews uses
        // topicId, tabId and tabMap.
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topic_detail_type;
    }



    /**
     * millis 0 with page 0 fetches the newest items and replaces the list; a publishTime with page
     * 1 appends older items. The callback joins compositeDisposable so it can be disposed together
     * with the fragment's other subscriptions.
     */
    public final void loadTopics(long millis, final int page) {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String message, int code) {
                // Both finish calls run because the same loader serves refresh and load-more, so
                // whichever indicator is spinning stops.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // With items already on screen a failure only toasts and keeps the list; with
                // nothing shown the error becomes the fault status view instead.
                if(messages.size()>0){
                    ToastUtils.showShort(message);
                }else {
                    handleTheFaultStatus(message,code, refreshLayout);/*初始加载失败*/
                }
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                Number code = ((Number) data.get("code"));
                if (code.intValue() == 0) {
                    List list = (List) data.get("list");

                    // A fresh page clears old rows and re-enables load-more, which an earlier
                    // empty page or error marker may have turned off.
                    if (page == 0) {/*加载最新的重置*/
                        messages.clear();
                        refreshLayout.setEnableLoadMore(true);
                    }
                    for (int i = 0; i < list.size(); i++) {
                        Map itemObj = (Map) list.get(i);
                        // Every item from this endpoint gets row type 2001.
                        itemObj.put("type", 2001);
                        messages.add(itemObj);
                    }
                    // An empty page with nothing loaded shows the fault status with code 80005; an
                    // empty page after earlier items marks the list as having no more data.
                    if (list.size() <= 0) {/*没有数据了*/
                        if(messages.size()<=0){
                            handleTheFaultStatus("\u5185\u5bb9\u4e0e\u5173\u6ce8\u7684\u9886\u57df\u76f8\u5173\uff0c\u8bf7\u9009\u62e9\u4f60\u60f3\u5173\u6ce8\u7684\u9886\u57df",
                                    80005, refreshLayout);/*初始加载没有数据*/
                        }else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                    if (messages.size() > 0) {
                        statusView.showContentView();
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    adapter.notifyDataSetChanged();
                }else { /*异常code*/
                    // Codes listed in RDConstants.errorCodes append a marker row of type 100001
                    // carrying the code, and load-more is switched off so no further pages follow
                    // that marker.
                    if (RDConstants.errorCodes.contains(code.intValue())) {
                        Map errMap = new HashMap();
                        errMap.put("type", 100001);
                        errMap.put("code", code);
                        messages.add(errMap);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        // Any other non-zero code uses the generic failure string, with code 80003
                        // when nothing is loaded yet.
                        String errorMessage = context.getString(R.string.get_data_failure);
                        if(messages.size()>0){
                            ToastUtils.showShort(errorMessage);
                        }else {
                            handleTheFaultStatus(errorMessage,
                                    80003, refreshLayout);/*初始加载失败*/
                        }
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onComplete() {

            }
        });
        compositeDisposable.add(callback);
        TopicApi.getTopics(topicId, tabId, millis, callback);

    }

    /**
     * Same paging, reset and error handling as loadTopics, but each item's row type comes from its
     * relateType and only some relate types are kept.
     */
    public final void loadRelatedTopics(long millis, final int page) {
        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onError(String message, int code) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if(messages.size()>0){
                    ToastUtils.showShort(message);
                }else {
                    handleTheFaultStatus(message,code, refreshLayout);/*初始加载失败*/
                }
            }

            @Override
            public void onSuccess(Map<String, Object> datas) {
                Number code = ((Number) datas.get("code"));
                if (code.intValue() == 0) {
                    List list = (List)datas.get("list");
                    if (page == 0) {/*加载最新的重置*/
                        messages.clear();
                        refreshLayout.setEnableLoadMore(true);
                    }
                    for (int i = 0; i < list.size(); i++) {
                        Map itemObj = (Map) list.get(i);
                        // relateType maps 10 to 2002, 30 to 2003, 50 to 2004, 70 to 2005 and 80 to
                        // 2006; any other value leaves the item without a type.
                        Number relateType = (Number)itemObj.get("relateType");

                        if(relateType.intValue() == 10){
                            itemObj.put("type", 2002);
                        }else if(relateType.intValue() == 30){
                            itemObj.put("type", 2003);
                        }else if(relateType.intValue() == 50){
                            itemObj.put("type", 2004);
                        }else if(relateType.intValue() == 70){
                            itemObj.put("type", 2005);
                        }else if(relateType.intValue() == 80){
                            itemObj.put("type", 2006);
                        }
                        // only these relate types are shown in the list
                        final ArrayList<Integer> relateList = new ArrayList<Integer>() {{
                            add(10);
                            add(30);
                            add(70);
                            add(80);
                        }};
                        // Example: a page with relateTypes 10, 50 and 90 adds only the 10 item;
                        // the 50 item is tagged 2004 but still not added.
                        if(relateList.contains(relateType.intValue())){
                            messages.add(itemObj);
                        }
                    }
                    // messages is checked too because filtering can leave nothing from a non-empty
                    // page; a first page holding only relateType 50 items reaches the 80005
                    // status.
                    if (list.size() <= 0 || messages.size() <= 0) {/*没有数据了*/
                        if(messages.size()<=0){
                            handleTheFaultStatus("\u5185\u5bb9\u4e0e\u5173\u6ce8\u7684\u9886\u57df\u76f8\u5173\uff0c\u8bf7\u9009\u62e9\u4f60\u60f3\u5173\u6ce8\u7684\u9886\u57df",
                                    80005, refreshLayout);/*初始加载没有数据*/
                        }else {
                            refreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }
                    if (messages.size() > 0) {
                        statusView.showContentView();
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    adapter.notifyDataSetChanged();
                }else { /*异常code*/
                    if (RDConstants.errorCodes.contains(code.intValue())) {
                        // On a fresh page the old rows are cleared first, so the marker replaces
                        // stale content instead of following it.
                        if (page == 0) {
                            messages.clear();
                        }
                        Map errMap = new HashMap();
                        errMap.put("type", 100001);
                        errMap.put("code", code);
                        messages.add(errMap);
                        adapter.notifyDataSetChanged();
                        refreshLayout.setEnableLoadMore(false);
                    } else {
                        String errorMessage = context.getString(R.string.get_data_failure);
                        if(messages.size()>0){
                            ToastUtils.showShort(errorMessage);
                        }else {
                            handleTheFaultStatus(errorMessage,
                                    80003, refreshLayout);/*初始加载失败*/
                        }
                    }
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onComplete() {

            }
        });

        compositeDisposable.add(callback);
        TopicApi.getRelatedTopics(topicId, tabId, millis, callback);
    }


    /**
     * Needs recyclerView, refreshLayout and messages already set; the adapter keeps the messages
     * reference the loaders fill.
     */
    public final void setupList() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TopicMessageAdapter(context, messages);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // String.valueOf lets a string "1200" and an integer 1200 both match. A refresh
                // always asks for the newest page with millis 0 and page 0, and each branch
                // records its own analytics event.
                if(StringUtils.equals(String.valueOf(tabMap.get("type")),"1200")){
                    loadTopics(0,0);
                    MobclickAgent.onEvent(context,"topicswitchright_ID");
                }else {
                    loadRelatedTopics(0,0);
                    MobclickAgent.onEvent(context,"topicswitchleft_ID");
                }
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                if(StringUtils.equals(String.valueOf(tabMap.get("type")),"1200")){
                    // The last row's publishTime is the paging cursor, read through String.valueOf
                    // so a numeric or text value both parse. The error marker has no publishTime,
                    // and load-more is disabled whenever that marker is appended.
                    if (messages.size()>0) {
                        Object itemObj = messages.get(messages.size() - 1);
                        long publishTime = Long.valueOf(String.valueOf(((Map) itemObj).get("publishTime")));
                        loadTopics(publishTime, 1);
                    }
                }else {
                    if (messages.size()>0) {
                        Object itemObj = messages.get(messages.size() - 1);
                        long publishTime = Long.valueOf(String.valueOf(((Map) itemObj).get("publishTime")));
                        loadRelatedTopics(publishTime, 1);
                    }
                }
            }
        });
    }
    /**
     * mView must already be inflated. messages is created before setupList because the adapter
     * keeps that exact list, and autoRefresh fires onRefresh to load the first page.
     */
    public final void initViews() {
        recyclerView = mView.findViewById(R.id.recycler_view);
        refreshLayout = mView.findViewById(R.id.refresh_layout);
        messages = new ArrayList<>();
        setupList();
        refreshLayout.autoRefresh();
    }
}
