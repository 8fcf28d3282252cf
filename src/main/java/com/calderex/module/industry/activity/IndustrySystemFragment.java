/*
 * Shows a three-level industry picker whose rows come from one fetched tree and are kept in
 * dataArr, the list the adapter renders. initData creates that list, binds the adapter and then
 * requests the tree. On success handleTheLv1Data builds the first-level rows. Tag clicks go
 * through tagSelectedDataHandler to the level handlers, which mark the tapped tag, update
 * selectedName and cut dataArr back to the rows of higher levels; lookSecondLevel or
 * lookThreedLevel then appends the next level. Choosing a leaf, or tapping the action button,
 * opens IndustrySearchResultActivity with selectedName as "tagName".
 */
package com.calderex.module.industry.activity;

import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.calderex.R;
import com.calderex.adapters.Adapter.IndustrySystemAdapter;
import com.calderex.base.BaseFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import app.core.data.net.api.RegionApi;
import app.core.data.net.client.MapDeserializer;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.callback.ApiCallback;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IndustrySystemFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Parsed "CN" object of the response. Its "lv1" is a list of one-key maps from a first-level
     * name to that level's second-level names, and its "lv2" maps each second-level name to its
     * third-level names. It stays null until a request succeeds, and the error paths check that to
     * choose between a toast and the full error view.
     */
    private Map levelMap;

    /**
     * Rows shared by reference with the adapter, each a map keyed by "type": 0 is a title, 1, 2
     * and 3 are tag rows holding "arr", and 5 is a button with "content_type". With all levels
     * shown it reads title, lv1, title, lv2, title, lv3, button, so the fixed indexes 2, 4 and 6
     * used for cutting mark where each lower level begins.
     */
    private ArrayList<Map> dataArr;
    private IndustrySystemAdapter listAdapter;
    /**
     * Industry name sent as "tagName" to the search screen; it is "" after "全部" is chosen at the
     * first level and null before any data has loaded.
     */
    public String selectedName = null;

    @Override public int getLayoutId() {
        return R.layout.fragment_recyclerview_layout;
    }

    /**
     * dataArr must exist before initListView, because the adapter keeps that same list and every
     * later change is made to it in place.
     */
    @Override public void initData() {
        dataArr = new ArrayList<>();
        initUI();
        initListView();
        getIndustrySystemRequest();
        // Reports an analytics event each time the view data is initialised.
        MobclickAgent.onEvent(context, "selectindustrylevel_ID");
    }

    /**
     * 初始化界面
     */
    private void initUI() {
        recyclerView = mView.findViewById(R.id.recycler_view);
        refreshLayout = mView.findViewById(R.id.refresh_layout);

        // The picker is a fixed tree, so both pull gestures are turned off and the layout only
        // hosts the list.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
    }

    /**
     * 初始化ListView
     */
    private void initListView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        listAdapter = new IndustrySystemAdapter(context, dataArr);
        recyclerView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();

        listAdapter.setTagClickListener(new IndustrySystemAdapter.OnTagClickListener() {
            @Override public void onTagClick(int sectionType, int position, Map tagMap) {
                tagSelectedDataHandler(sectionType, position, tagMap);
            }
        });

        // The action button searches with whatever selectedName currently holds, whichever level
        // set it.
        listAdapter.setActionClickListener(new IndustrySystemAdapter.OnActionClickListener() {
            @Override public void onActionClick(int position) {
                Intent intent = new Intent(getContext(), IndustrySearchResultActivity.class);
                intent.putExtra("tagName", selectedName);
                startActivity(intent);
            }
        });
    }

    /**
     * 标签项点击事件回调处理
     */
    private void tagSelectedDataHandler(int sectionType, int position, Map tagMap) {
        // Each tag map gets its 0 or 1 "selected" value from the row builders below.
        Number selected = (Number) tagMap.get("selected");
        // Tapping the already selected first-level tag again is ignored, so the lower levels are
        // not rebuilt and reset; the other levels re-run even for the selected tag.
        if (sectionType == 1) {
            if (selected.intValue() == 1) {
                return;
            } else {
                handleTheLv1Data(position);
            }
        } else if (sectionType == 2) {
            handleTheLv2Data(position);
        } else if (sectionType == 3) {
            handleTheLv3Data(position);
        }
    }

    /**
     * 获取行业体系
     */
    private void getIndustrySystemRequest() {

        ApiCallback request = new ApiCallback(new ResponseCallback() {
            @Override public void onComplete() {

            }

            @Override public void onSuccess(Map<String, Object> result) {
                // Code 0 means success; any other code is handled as a service error with code
                // 80003.
                int code = ((Number) result.get("code")).intValue();

                if (code == 0) {
                    // "plain_result" holds the tree as a JSON string, parsed with MapDeserializer
                    // registered for Map<String, Object> in lenient mode.
                    String jsonStr = result.get("plain_result").toString();

                    Type type = new TypeToken<Map<String, Object>>() {
                    }.getType();
                    Map resultMap = new GsonBuilder().registerTypeAdapter(type, new MapDeserializer())
                            .serializeNulls()
                            .setLenient()
                            .create()
                            .fromJson(jsonStr, type);
                    levelMap = (Map) resultMap.get("CN");
                    // Position 0 selects "全部", so the first load shows only the first level.
                    handleTheLv1Data(0);
                } else {
                    String message = getContext().getString(R.string.error_service);
                    // With no tree loaded there is nothing to fall back on, so the full error view
                    // replaces the list; once data exists, a toast is shown and the rows stay.
                    if (ObjectUtils.isEmpty(levelMap)) {
                        handleTheFaultStatus(message, 80003);
                    } else {
                        ToastUtils.showShort(message);
                    }
                }
            }

            @Override public void onError(String errorMsg, int errorCode) {

                if (ObjectUtils.isEmpty(levelMap)) {
                    handleTheFaultStatus(errorMsg, errorCode);
                } else {
                    ToastUtils.showShort(errorMsg);
                }
            }
        }, context, true);
        // The call is registered in compositeDisposable before the fetch begins.
        compositeDisposable.add(request);

        RegionApi.fetchIndustries(request);
    }

    /**
     * 处理请求失败时的界面显示
     */
    public void handleTheFaultStatus(String errorMsg, int errorCode) {
        ToastUtils.showShort(errorMsg);

        // Codes not listed here leave the error layout as it was set before; 80005 falls through
        // to default, which only breaks.
        switch (errorCode) {
            case 80004:
                statusView.setErrorView(error_unknowu_layoutID);
                break;
            case 80001:
                statusView.setErrorView(error_network_layoutID);
                break;
            case 80002:
                statusView.setErrorView(error_timeout_layoutID);
                break;
            case 80003:
                statusView.setErrorView(error_service_layoutID);
                break;
            case 80005:
                statusView.setErrorView(error_empty_layoutID);
            default:
                break;
        }
        statusView.showErrorView();

        Button errorBtn = statusView.findViewById(R.id.error_btn);
        // Retry shows the content view again and repeats the whole request; on success the picker
        // starts again from the first level.
        errorBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                statusView.showContentView();
                getIndustrySystemRequest();
            }
        });
    }

    /**
     * 处理一级数据
     */
    private void handleTheLv1Data(int selectedPosition) {

        // Rebuilds every row from scratch, so choosing a first-level tag discards any second-level
        // or third-level rows.
        dataArr.clear();

        List lv1Arr = (List) levelMap.get("lv1");

        ArrayList arr = new ArrayList();
        Map allMap = new HashMap<String, Object>();
        allMap.put("name", "全部");
        // Tag position 0 is "全部" and position i + 1 stands for lv1 entry i; for example,
        // selectedPosition 3 selects lv1Arr.get(2) and takes its one key as selectedName.
        if (selectedPosition == 0) {
            allMap.put("selected", 1);
            selectedName = "";
        } else {
            allMap.put("selected", 0);
        }
        arr.add(allMap);
        for (int i = 0; i < lv1Arr.size(); i++) {
            Map lv1Map = (Map) lv1Arr.get(i);

            Map lvMap = new HashMap();
            Set<String> keySet = lv1Map.keySet();
            List keyArr = new ArrayList<>(keySet);
            // Each lv1 entry has a single key, its name, so the first key is taken as the name.
            lvMap.put("name", keyArr.get(0).toString());
            if (i == selectedPosition - 1) {
                lvMap.put("selected", 1);
                selectedName = lvMap.get("name").toString();
            } else {
                lvMap.put("selected", 0);
            }
            arr.add(lvMap);
        }

        Map titleMap = new HashMap();
        titleMap.put("type", 0);
        titleMap.put("name", "一级行业");
        dataArr.add(titleMap);

        Map dataMap = new HashMap();
        dataMap.put("type", 1);
        dataMap.put("arr", arr);
        dataArr.add(dataMap);

        Map buttonMap = new HashMap();
        buttonMap.put("type", 5);
        buttonMap.put("content_type", 1);
        dataArr.add(buttonMap);

        listAdapter.notifyDataSetChanged();

        // Only a real first-level choice opens the second level; "全部" leaves the list as title,
        // tags and a content_type 1 button.
        if (selectedPosition != 0) {
            lookSecondLevel();
        }
    }

    /**
     * 处理二级数据
     */
    private void handleTheLv2Data(int selectedPosition) {

        List lv2Arr = null;

        // Relies on lookSecondLevel having already added the type 2 row.
        for (int i = 0; i < dataArr.size(); i++) {
            Map indexMap = dataArr.get(i);
            if (indexMap.get("type").equals(2)) {
                lv2Arr = (List) indexMap.get("arr");
                break;
            }
        }

        for (int i = 0; i < lv2Arr.size(); i++) {
            Map lvMap2 = (Map) lv2Arr.get(i);
            if (i == selectedPosition) {
                lvMap2.put("selected", 1);
                // "全部" takes the selected lv1 tag's name.
                if (i != 0) {
                    selectedName = lvMap2.get("name").toString();
                } else {
                    selectedName = selectedTagName(1);
                }
            } else {
                lvMap2.put("selected", 0);
            }
        }

        Map lv2Map = (Map) levelMap.get("lv2");
        Set<String> keySet = lv2Map.keySet();
        List keyArr = new ArrayList<>(keySet);

        // Keeps the first four rows, which are the first level plus the second-level title and
        // tags, and drops the button and any third-level rows before the new ending is appended.
        if (dataArr.size() > 4) {
            removeFrom(dataArr, 4);
        }

        List arr = null;
        // Picking "全部" at the second level ends the list with a content_type 1 button and starts
        // no search.
        if (selectedPosition != 0) {

            Map dataMap = (Map) lv2Arr.get(selectedPosition);

            for (int i = 0; i < keyArr.size(); i++) {
                String key = keyArr.get(i).toString();
                if (key.equals(dataMap.get("name"))) {
                    arr = (List) lv2Map.get(key);
                    break;
                }
            }

            // If ObjectUtils.isEmpty accepts arr, no lv3 rows are built. A content_type 2 button is
            // added and the search opens at once.
            if (ObjectUtils.isEmpty(arr)) {
                Map buttonMap = new HashMap();
                buttonMap.put("type", 5);
                buttonMap.put("content_type", 2);
                dataArr.add(buttonMap);

                listAdapter.notifyDataSetChanged();

                Intent intent = new Intent(getContext(), IndustrySearchResultActivity.class);
                intent.putExtra("tagName", selectedName);
                startActivity(intent);
                return;
            }
        } else {
            Map buttonMap = new HashMap();
            buttonMap.put("type", 5);
            buttonMap.put("content_type", 1);
            dataArr.add(buttonMap);

            listAdapter.notifyDataSetChanged();
            return;
        }

        listAdapter.notifyDataSetChanged();
        if (selectedPosition != 0) {
            // lookThreedLevel reads the second-level name just marked above and builds the third
            // level from levelMap "lv2".
            lookThreedLevel();
        }
    }

    /**
     * 处理三级数据
     */
    private void handleTheLv3Data(int selectedPosition) {

        List lv3Arr = null;

        for (int i = 0; i < dataArr.size(); i++) {
            Map indexMap = dataArr.get(i);
            if (indexMap.get("type").equals(3)) {
                lv3Arr = (List) indexMap.get("arr");
                break;
            }
        }

        // Index 0 is "全部", which keeps the second-level name as selectedName; any other tag is a
        // leaf and opens the search at once.
        for (int i = 0; i < lv3Arr.size(); i++) {
            Map lvMap3 = (Map) lv3Arr.get(i);
            if (i == selectedPosition) {
                lvMap3.put("selected", 1);
                if (i != 0) {
                    selectedName = lvMap3.get("name").toString();
                } else {
                    selectedName = selectedTagName(2);
                }
            } else {
                lvMap3.put("selected", 0);
            }
        }

        listAdapter.notifyDataSetChanged();

        if (selectedPosition != 0) {
            Intent intent = new Intent(getContext(), IndustrySearchResultActivity.class);
            intent.putExtra("tagName", selectedName);
            startActivity(intent);
        }
    }

    /**
     * Name of the selected tag in the row of the given type, or null if none.
     */
    private String selectedTagName(int rowType) {
        for (Map indexMap : dataArr) {
            if (indexMap.get("type").equals(rowType)) {
                for (Object tag : (List) indexMap.get("arr")) {
                    Map tagMap = (Map) tag;
                    if (((Number) tagMap.get("selected")).intValue() == 1) {
                        return tagMap.get("name").toString();
                    }
                }
            }
        }
        return null;
    }

    private void removeFrom(ArrayList list, int index) {

        // Removes the elements from index to the end by passing that tail view of the list to
        // removeAll.
        list.removeAll(list.subList(index, list.size()));
    }

    /**
     * 查看二级行业
     */
    private void lookSecondLevel() {
        List lv1Arr = null;
        for (int i = 0; i < dataArr.size(); i++) {
            Map indexMap = dataArr.get(i);
            if (indexMap.get("type").equals(1)) {
                lv1Arr = (List) indexMap.get("arr");
                break;
            }
        }

        // This local selectedName shadows the field, so the field keeps the value set by
        // handleTheLv1Data.
        String selectedName = null;
        for (int i = 0; i < lv1Arr.size(); i++) {
            Map dataMap = (Map) lv1Arr.get(i);
            int selected = ((Number) dataMap.get("selected")).intValue();
            if (selected == 1) {
                selectedName = dataMap.get("name").toString();
                break;
            }
        }

        // Matches the selected name against the single key of each lv1 entry; that entry's value
        // is the list of second-level names.
        List lv1Arr2 = (List) levelMap.get("lv1");

        List lv2Arr = null;
        for (int i = 0; i < lv1Arr2.size(); i++) {
            Map indexMap = (Map) lv1Arr2.get(i);

            Set<String> keySet = indexMap.keySet();
            List keyArr = new ArrayList<>(keySet);
            String key = keyArr.get(0).toString();
            if (key.equals(selectedName)) {
                lv2Arr = (List) indexMap.get(selectedName);
                break;
            }
        }

        ArrayList arr = new ArrayList();
        for (int i = 0; i < lv2Arr.size(); i++) {
            Map lvMap2 = new HashMap();
            lvMap2.put("name", lv2Arr.get(i).toString());
            lvMap2.put("selected", 0);
            arr.add(lvMap2);
        }

        Map allMap = new HashMap<String, Object>();
        allMap.put("name", "全部");
        allMap.put("selected", 1);
        // "全部" is inserted first and selected, so each tag position is one ahead of its index in
        // the lv2 name list.
        arr.add(0, allMap);

        // Cutting from index 2 removes the first-level button and any earlier second and third
        // levels before the new section is appended.
        if (dataArr.size() > 2) {
            removeFrom(dataArr, 2);
        }

        Map titleMap = new HashMap();
        titleMap.put("type", 0);
        titleMap.put("name", "二级行业");
        dataArr.add(titleMap);

        Map dataMap = new HashMap();
        dataMap.put("type", 2);
        dataMap.put("arr", arr);
        dataArr.add(dataMap);

        Map buttonMap = new HashMap();
        buttonMap.put("type", 5);
        buttonMap.put("content_type", 3);
        dataArr.add(buttonMap);

        listAdapter.notifyDataSetChanged();
    }

    /**
     * 查看三级行业
     */
    private void lookThreedLevel() {
        List lv2Arr = null;
        for (int i = 0; i < dataArr.size(); i++) {
            Map indexMap = dataArr.get(i);
            if (indexMap.get("type").equals(2)) {
                lv2Arr = (List) indexMap.get("arr");
                break;
            }
        }

        // This local shadows the field as well; selectedName itself is set by handleTheLv2Data.
        String selectedName = null;
        for (int i = 0; i < lv2Arr.size(); i++) {
            Map dataMap = (Map) lv2Arr.get(i);
            int selected = ((Number) dataMap.get("selected")).intValue();
            if (selected == 1) {
                selectedName = dataMap.get("name").toString();
                break;
            }
        }

        Map lv2Map = (Map) levelMap.get("lv2");
        Set<String> keySet = lv2Map.keySet();
        List keyArr = new ArrayList<>(keySet);

        List lv3Arr = null;
        for (int i = 0; i < keyArr.size(); i++) {
            String key = keyArr.get(i).toString();
            if (key.equals(selectedName)) {
                lv3Arr = (List) lv2Map.get(key);
                break;
            }
        }

        // Rows from index 6 on are dropped only when more than six exist; when this is called from
        // handleTheLv2Data the list holds four rows, so the third-level title, tags and
        // content_type 2 button land at indexes 4 to 6.
        if (dataArr.size() > 6) {
            removeFrom(dataArr, 6);
        }

        ArrayList arr = new ArrayList();
        for (int i = 0; i < lv3Arr.size(); i++) {
            Map lvMap3 = new HashMap();
            lvMap3.put("name", lv3Arr.get(i).toString());
            lvMap3.put("selected", 0);
            arr.add(lvMap3);
        }

        Map allMap = new HashMap();
        allMap.put("name", "全部");
        allMap.put("selected", 1);
        arr.add(0, allMap);

        Map titleMap = new HashMap();
        titleMap.put("type", 0);
        titleMap.put("name", "三级行业");
        dataArr.add(titleMap);

        Map dataMap = new HashMap();
        dataMap.put("type", 3);
        dataMap.put("arr", arr);
        dataArr.add(dataMap);

        Map buttonMap = new HashMap();
        buttonMap.put("type", 5);
        buttonMap.put("content_type", 2);
        dataArr.add(buttonMap);

        listAdapter.notifyDataSetChanged();
    }
}
