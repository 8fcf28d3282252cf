/*
 * Shows one tab of topics. Index 0 lists the topics the user tracks, paged 10 at a time with
 * pull-to-refresh and load-more; any other index loads that category's whole list in one request,
 * with load-more turned off. initData reads the index, builds the views and the adapter, then
 * calls autoRefresh, and the refresh listener picks which request to send. Both requests write
 * into the shared dataArr that the adapter also holds, clearing it when start is 0, and end by
 * finishing the refresh layout and redrawing the adapter. Rows can be tapped to open topic details
 * or to toggle tracking on the server.
 */
package com.calderex.module.topic.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.calderex.R;
import com.calderex.adapters.Adapter.TopicItemAdapter;
import com.calderex.base.BaseFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.blankj.utilcode.util.ToastUtils;
import com.calderex.utils.RDConstants;
import app.core.data.net.api.TopicApi;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能：主题分类列表
 */
public class TopicCategaryFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private TopicItemAdapter itemAdapter;
    private SmartRefreshLayout refreshLayout;
    private ArrayList<Map> dataArr;
    /**
     * Tab position given through newInstance: 0 means tracked mode, where each row map holds the
     * topic fields directly; any other value means each row wraps the topic under a "topic" key.
     */
    private int index = 0;
    /**
     * Offset of the latest tracked-list page. It rises by 10 per load-more, falls back by 10 when
     * that request fails, and drops by 1 when a row is untracked and removed. The category path
     * never changes it, so there it stays 0.
     */
    private int start;

    /**
     * The index goes into the arguments Bundle rather than a field, and initData reads it back
     * from there.
     */
    public static TopicCategaryFragment newInstance(int index){
        TopicCategaryFragment fragment = new TopicCategaryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index",index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recyclerview_layout;
    }

    private void initUI() {
        recyclerView = mView.findViewById(R.id.recycler_view);
        //列表刷新
        refreshLayout = mView.findViewById(R.id.refresh_layout);
        // Category lists arrive whole in one response, so only tab 0 pages.
        if(index != 0){
         refreshLayout.setEnableLoadMore(false);
        }

    }

    @Override
    public void initData() {

        // Without arguments, index stays 0 and the fragment runs in tracked mode.
        Bundle bundle = getArguments();
        if(bundle != null){
            index = bundle.getInt("index");
        }
        start = 0;

        // The list must exist before handlerLogic hands it to the adapter; later requests change
        // this same list in place and never replace it.
        dataArr = new ArrayList<>();
        initUI();
        handlerLogic();
        // Runs last because autoRefresh fires the refresh listener, which handlerLogic has just
        // attached.
        refreshLayout.autoRefresh();
    }
    private void handlerLogic() {
        //列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);

        itemAdapter = new TopicItemAdapter(context, dataArr,index);
        recyclerView.setAdapter(itemAdapter);

        //关注－取消关注
        itemAdapter.setTrackListener(new TopicItemAdapter.TopicTrackListener() {
            @Override
            public void onTrackClick(View view, int position) {
                trackAndUntrackedTopicRequest(position);
            }
        });
        //item 点击
        itemAdapter.setItemClickListener(new TopicItemAdapter.TopicItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(context,TopicDetailActivity.class);
                // The row shape depends on index, so the id and name are read from the row itself
                // or from its nested "topic" map.
                Map currentMap = dataArr.get(position);
                if(index == 0){
                    intent.putExtra("topicId",((Number) currentMap.get("id")).intValue());
                    intent.putExtra("topicName",currentMap.get("name").toString());
                }else{
                    Map topicMap = (Map) currentMap.get("topic");
                    intent.putExtra("topicId",((Number) topicMap.get("id")).intValue());
                    intent.putExtra("topicName",topicMap.get("name").toString());
                }
                startActivity(intent);
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to offset 0 makes the success handler clear the list before filling
                // it.
                if(index == 0){
                    start = 0;
                    getUserTrackedTopicList(start);
                }else{
                    getTopicListWithCategary(index);
                }

            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
               // The offset is advanced before the request, e.g. 0 to 10 for the second page; the
               // failure paths subtract 10 again so a retry asks for the same page.
               start = start + 10;
               getUserTrackedTopicList(start);
            }
        });
    }

    /**
     * 获取用户关注的主题
     */
    private void getUserTrackedTopicList(final int start) {
        ApiCallback apiRequest = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                int code = ((Number) result.get("code")).intValue();
                if(code == 0){
                    String res = result.get("plain_result").toString();
                    Map resultMap = (Map) RDConstants.config.fromJson(res, RDConstants.mapType);
                    int count = ((Number) resultMap.get("count")).intValue();
                    List dataList = (List) resultMap.get("list");
                    //清空
                    if(start == 0){
                        dataArr.clear();
                    }
                    for( int i = 0; i<dataList.size();i++){
                        Map map = (Map) dataList.get(i);
                        // Every row here is tracked by definition, and the track toggle reads this
                        // flag to decide the direction.
                        map.put("tracked",true);
                        dataArr.add(map);
                    }
                    // The server's total count stops paging, e.g. with count 23, pages of 10, 10
                    // and 3 give size 23, which disables further load-more.
                    if(dataArr.size()>=count){
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                    //如果没有数据，就显示暂无主题
                    if (dataArr.size() <= 0){
                        handleTheFaultStatus("", 80005,refreshLayout);
                    }
                }else {
                    if(start > 0){
                        // The qualifier is needed because the parameter start shadows the field;
                        // the field is the one rolled back.
                        TopicCategaryFragment.this.start -= 10;
                    }
                    String error = getContext().getString(R.string.error_service);
                    // If rows are already on screen, a toast keeps them visible; the fault status
                    // is used only when there is nothing to show.
                    if(dataArr.size()>0){
                        ToastUtils.showShort(error);
                    }else{
                        //没数据的时候，直接显示请求服务失败
                        handleTheFaultStatus(error, 80003,refreshLayout);
                    }
                }
                if(dataArr.size() > 0){
                   statusView.showContentView();
                }
                // Both finish calls run because either a refresh or a load-more may have started
                // this request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                itemAdapter.refreshData();
            }

            @Override
            public void onError(String errorMsg, int code) {
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if(start > 0){
                    TopicCategaryFragment.this.start -= 10;
                }
                if(dataArr.size()>0){
                    ToastUtils.showShort(errorMsg);
                }else{
                    //没数据的时候，直接显示请求服务失败
                    handleTheFaultStatus(errorMsg, code,refreshLayout);
                }
            }

            @Override
            public void onComplete() {

            }
        });
        compositeDisposable.add(apiRequest);
        // The page size 10 matches the step of 10 used for start.
        TopicApi.getUserTrackedTopicList( start,10,apiRequest);
    }


    /**
     * 获取对应分类的主题
     */
    private void getTopicListWithCategary(final int index) {
        ApiCallback apiRequest = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                int code = ((Number) result.get("code")).intValue();
                if(code == 0){
                    String res = result.get("plain_result").toString();
                    Map resultMap = (Map) RDConstants.config.fromJson(res, RDConstants.mapType);
                   List<Map> dataList = (List) resultMap.get("list");
                    // start is always 0 in category mode, so each successful refresh replaces the
                    // whole list. No count is checked.
                    if(start == 0){
                        dataArr.clear();
                    }
                    for( int i = 0; i<dataList.size();i++){
                        Map map = dataList.get(i);
                        dataArr.add(map);
                    }
                    //如果没有数据，就显示暂无主题
                    if (dataArr.size() <= 0){
                        handleTheFaultStatus("", 80005,refreshLayout);
                    }
                }else {
                    String error = getContext().getString(R.string.error_service);
                    if(dataArr.size()>0){
                        ToastUtils.showShort(error);
                    }else{
                        //没数据的时候，直接显示请求服务失败
                        handleTheFaultStatus(error, 80003,refreshLayout);
                    }
                }
                if(dataArr.size() > 0){
                   statusView.showContentView();
                }
                refreshLayout.finishRefresh();
                itemAdapter.refreshData();
            }

            @Override
            public void onError(String errorMsg, int code) {
                // Only the refresh is finished here, since load-more is disabled for category
                // tabs.
                refreshLayout.finishRefresh();
                 if(dataArr.size()>0){
                    ToastUtils.showShort(errorMsg);
                }else{
                    //没数据的时候，直接显示请求服务失败
                    handleTheFaultStatus(errorMsg, code,refreshLayout);
                }
            }

            @Override
            public void onComplete() {

            }
        });
        compositeDisposable.add(apiRequest);
        TopicApi.getTopicListWithCategary( index,apiRequest);
    }

    /**
     * One endpoint handles both tracking and untracking, with a one-id list; the success handler
     * decides which happened from the row's tracked flag. position is captured, so the row must
     * still be at that position when the reply arrives.
     */
    private void trackAndUntrackedTopicRequest(int position){
        Map map = dataArr.get(position);
        List ids = new ArrayList();
        if(index == 0){
            ids.add(map.get("id"));
        }else{
            Map topicMap = (Map)map.get("topic");
            ids.add(topicMap.get("id"));
        }

        ApiCallback apiRequest = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                int code = ((Number) result.get("code")).intValue();
                if(code == 0){
                    // Boolean false means the topic was just tracked; otherwise it was just
                    // untracked.
                    if(map.get("tracked").equals(false)){
                        map.put("tracked",true);
                        itemAdapter.notifyItemChanged(position);
                        MobclickAgent.onEvent(context, "TrackTopicTotal_ID");
                    }else{
                        MobclickAgent.onEvent(context, "CancelTrack_TrackTopicTotal_ID");
                        //关注页取消关注，直接刷新列表
                        map.put("tracked",false);
                        if(index == 0){
                            // In the tracked tab an untracked topic leaves the list. start drops
                            // by 1 because the server list has shifted, e.g. start 10 becomes 9,
                            // so the next load-more asks for offset 19 and does not skip a topic.
                            dataArr.remove(map);
                            start = start - 1;
                            itemAdapter.notifyItemRemovedAt(position);
                        }else{
                            // Category tabs keep the row and only redraw it with the new flag.
                            itemAdapter.notifyItemChanged(position);
                        }
                    }
                }else{
                    ToastUtils.showShort("关注失败！");
                }

            }

            @Override
            public void onError(String errorMsg, int code) {
                ToastUtils.showShort(errorMsg);
            }

            @Override
            public void onComplete() {

            }
        });
        compositeDisposable.add(apiRequest);
        TopicApi.trackTopics( ids,apiRequest);
    }



}
