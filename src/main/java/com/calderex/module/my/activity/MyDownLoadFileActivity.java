/*
 * Lists downloaded files whose records are stored as JSON strings in the
 * "SPUtils_reports_data_file_name" preferences. initViews binds the views and list, then
 * autoRefresh fires the refresh listener, which calls loadFiles. loadFiles rebuilds the list from
 * every stored value, tags each record with a type, hands the list to the adapter and ends the
 * refresh. Tapping a row passes the record to openFile, which starts PdfViewActivity.
 */
package com.calderex.module.my.activity;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.calderex.adapters.Adapter.ReportLibAdapter;
import app.core.data.net.config.ApiConfig;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.module.home.activity.PdfViewActivity;
import com.calderex.utils.RDConstants;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shehuan.statusview.StatusView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 我的下载
 */
public class MyDownLoadFileActivity extends CommonNavActivity {

    private NavigationView navigationView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private StatusView statusView;

    private ReportLibAdapter fileAdapter;
    /**
     * Created in bindViews, which runs before anything reads it; cleared and refilled on each
     * refresh.
     */
    private ArrayList files = null;

    @Override
    public void initViews() {
        bindViews();
        initNavigation();
        initList();

        // Must follow initList, because the refresh listener that calls loadFiles is registered
        // there.
        refreshLayout.autoRefresh();
    }

    private void loadFiles(){
        // Clearing first keeps repeated pull-to-refresh from adding the same records again.
        files.clear();

        SPUtils reportSp = SPUtils.getInstance("SPUtils_reports_data_file_name");
        // Every stored value is parsed as a JSON map, whatever its key.
        for (Object object : reportSp.getAll().values()) {
            String value = object.toString();
            Map item = (Map) RDConstants.config.fromJson(value, RDConstants.mapType);
            if (ObjectUtils.isNotEmpty(item.get("fileid"))) {
                item.put("type", 0);
            }

            // A record with both ids ends as type 4, because this check runs second; a record with
            // neither gets no type.
            if (ObjectUtils.isNotEmpty(item.get("report_fileid"))) {
                item.put("type", 4);
            }
            files.add(item);
        }

        // showResult is called with 80005 only when nothing is stored; the adapter still gets the
        // empty list, and the refresh still finishes.
        if (files.size() <= 0) {
            showResult("", 80005, refreshLayout, statusView);
        }
        fileAdapter.setData(files, "");
        // Runs on every path through this method, so the refresh indicator always stops.
        refreshLayout.finishRefresh();
    }

    private void initList(){
        LinearLayoutManager manager = new LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        fileAdapter = new ReportLibAdapter(MyDownLoadFileActivity.this);
        fileAdapter.setClickListener(new ReportLibAdapter.ReportClickListener() {
            @Override
            public void onItemClick(Map item) {
                openFile(item);
            }
        });
        recyclerView.setAdapter(fileAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadFiles();
            }
        });
    }

    private void initNavigation(){
        navigationView = getNavigationView();
        navigationView.setTitleView("我的下载");
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
    }

    private void bindViews() {
        files = new ArrayList();

        recyclerView = findViewById(R.id.recyclerView);
        refreshLayout = findViewById(R.id.refreshLayout);
        statusView = findViewById(R.id.statusView);

        // Load-more is off, because every record is read in one pass.
        refreshLayout.setEnableLoadMore(false);
    }

    /**
     * Builds one of three URLs from the record. For a report (no isBP), type 4: baseUrl + "/file/report/" +
     * report_fileid, titled by report_title. Type 0: "/file/report/{fileid}/{filename}",
     * titled by title. A BP file (isBP): "/file/{fileid}/{filename}"; for example fileid "abc" and
     * filename "a.pdf" give baseUrl + "/file/abc/a.pdf". A report of any other type opens
     * nothing. The whole record goes along as "map" and must be Serializable at runtime.
     */
    private void openFile(Map item) {
        String file = "";
        String name = "";
        // A null or empty isBP sends the record to the report branch; any other value takes the BP
        // path, whatever its type.
        if (ObjectUtils.isEmpty(item.get("isBP"))) {
            // Report records must carry "type", or toString() throws.
            int type = Integer.valueOf(item.get("type").toString());
            if (type == 4) {
                file = ApiConfig.BASE_URL + "/file/report/" + item.get("report_fileid");
                name = item.get("report_title").toString();
                Intent intent = new Intent(baseContext, PdfViewActivity.class);
                intent.putExtra("url", file);
                intent.putExtra("name", name);
                intent.putExtra("map", (Serializable) item);
                startActivity(intent);
            } else if (type == 0) {
                file = ApiConfig.BASE_URL + "/file/report/" + item.get("fileid") + "/" + item.get("filename").toString();
                name = item.get("title").toString();
                Intent intent = new Intent(baseContext, PdfViewActivity.class);
                intent.putExtra("url", file);
                intent.putExtra("name", name);
                intent.putExtra("map", (Serializable) item);
                startActivity(intent);
            }
        } else {
            file = ApiConfig.BASE_URL + "/file/" + item.get("fileid") + "/" + item.get("filename").toString();
            name = item.get("filename").toString();
            Intent intent = new Intent(baseContext, PdfViewActivity.class);
            intent.putExtra("url", file);
            intent.putExtra("name", name);
            intent.putExtra("map", (Serializable) item);
            startActivity(intent);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_download_file;
    }
}
