/*
 * Shows a searchable, pageable list of reports with a row of sort and match-rule chips, and opens
 * a chosen report as a PDF. initViews builds the chip data in filters and the views, then starts a
 * refresh. Every refresh or load-more runs loadReports, which reads the search box and the
 * selected chips and asks ReportApi.searchReports for 20 rows at an offset. The reply is merged
 * into reports and handed to reportAdapter; pageIndex and reports are shared by the refresh
 * listeners and the response callback. Tapping a row goes through openReportFile, which either
 * opens the PDF at once or first asks the server whether access is allowed.
 */
package com.calderex.module.home.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.StringUtils;
import com.calderex.adapters.Adapter.ReportLibAdapter;
import com.calderex.adapters.Adapter.SearchResultAdapter;
import app.core.data.net.config.ApiConfig;
import app.core.data.net.api.ReportApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.base.CommonNavActivity;
import com.calderex.utils.RDConstants;
import com.calderex.widget.nav.NavigationView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.shehuan.statusview.StatusView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportLibActivity extends CommonNavActivity {
    public TextView cancelSearch;
    public EditText searchEdit;
    public ImageView clearButton;
    public ConstraintLayout filterLayout;

    public RecyclerView filterRecycler;
    public SearchResultAdapter filterAdapter;
    /**
     * Eight chip maps built by initFilters, each holding selected (0 or 1), type, title and order;
     * loadReports reads them by fixed index, so their order must stay as built.
     */
    public List filters;

    public NavigationView navigationView;

    public RecyclerView recyclerView;
    public ReportLibAdapter reportAdapter;
    public SmartRefreshLayout refreshLayout;

    /**
     * Offset sent as start: 0 for a refresh, otherwise the number of rows already held, so pages
     * follow on without a page number.
     */
    public int pageIndex = 0;
    /**
     * Rows shown by reportAdapter, replaced on a first-page load and appended to on load-more.
     * Besides report rows tagged type 4, it can hold a type 100001 row carrying a server error
     * code.
     */
    public ArrayList<Map> reports;

    public StatusView statusView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_report_lib;
    }

    @Override
    public void initViews() {

        reports = new ArrayList<>();

        // filters must exist before initViews10 passes it to the chip adapter, and initViews10
        // must run before initFilters, which calls notifyDataSetChanged on that adapter.
        filters = new ArrayList();
        initNavigation();

        initViews10();
        initFilters();
        // Triggers the refresh listener, so the first page loads with the default chip selections.
        refreshLayout.autoRefresh();
    }

    public final void initNavigation() {
        // The base activity's navigation bar is hidden; the layout's own navigation_view is used
        // instead.
        getNavigationView().setVisibility(View.GONE);

        navigationView = findViewById(R.id.navigation_view);
        navigationView.setTitleView("报告库");
        navigationView.setClickCallBack(new NavigationView.NavigationClickCallback() {
            @Override
            public void onBackClick() {
                ReportLibActivity.this.onBackPressed();
            }

            @Override
            public void onRightClick(View view) {

            }
        });
    }

    public final void initFilters() {
        // Index 0 and 4 are headings, 1 to 3 the sort options and 5 to 7 the match rules;
        // loadReports relies on these positions.
        String[] titles = {"排序：", "匹配度", "时间", "页数", "匹配规则：", "全部", "标题", "内容"};

        for (int i = 0; i < 8; i++) {
            Map filter = new HashMap();
            String title = titles[i];

            // Index 2 and 6 start selected, so the first request sorts by report_creation_date and
            // searches only report_title.
            if (i == 2 || i == 6) {
                filter.put("selected", 1);
            } else {
                filter.put("selected", 0);
            }

            // Type 5001 marks the two headings, 5002 the sort options and 6003 the match rules;
            // each index gets exactly one type.
            if (i == 0 || i == 4) {
                filter.put("type", 5001);
            }
            if (i > 0 && i <= 3) {
                filter.put("type", 5002);
            }
            if (i > 4) {
                filter.put("type", 6003);
            }
            filter.put("title", title);
            // Every chip starts with order -1; loadReports sends the selected sort chip's order
            // value unchanged.
            filter.put("order", -1);
            filters.add(filter);
        }
        filterAdapter.notifyDataSetChanged();
    }

    public final void initViews10() {
        recyclerView = findViewById(R.id.content_list);
        refreshLayout = findViewById(R.id.refresh_layout);
        statusView = findViewById(R.id.status_view);

        cancelSearch = findViewById(R.id.tv_cancel);
        searchEdit = findViewById(R.id.et_search);
        clearButton = findViewById(R.id.clear_button);

        filterLayout = findViewById(R.id.filter_layout);

        ConstraintLayout header = findViewById(R.id.header);

        filterRecycler = findViewById(R.id.recycler_filters);

        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(baseContext, LinearLayoutManager.HORIZONTAL, false);
        filterRecycler.setLayoutManager(filterLayoutManager);

        // The adapter receives the still-empty filters list, which initFilters fills afterwards.
        filterAdapter = new SearchResultAdapter(this, filters);

        // When the chip adapter fires this callback, the list reloads from offset 0 through the
        // refresh listener, so loadReports reads the current chip selections.
        filterAdapter.setOnLoadMoreListener(new SearchResultAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                refreshLayout.autoRefresh();
            }
        });
        filterRecycler.setAdapter(filterAdapter);

        TextView tvMoreFilter = findViewById(R.id.tv_more_filter);
        filterLayout.setVisibility(View.VISIBLE);
        LinearLayoutManager linearManager = new LinearLayoutManager(baseContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearManager);
        reportAdapter = new ReportLibAdapter(this);

        reportAdapter.setClickListener(new ReportLibAdapter.ReportClickListener() {
            @Override
            public void onItemClick(Map map) {
                openReportFile(map);
            }
        });
        recyclerView.setAdapter(reportAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-to-refresh always restarts from offset 0. loadReports clears the old
                // rows when the response has a result, even one with an empty list.
                pageIndex = 0;
                refreshLayout.setNoMoreData(false);
                refreshLayout.setEnableLoadMore(true);
                loadReports(pageIndex);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The row count becomes the offset: with 40 rows held, the next request asks for
                // start 40 and limit 20.
                pageIndex = reports.size();
                loadReports(pageIndex);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a scroll step of more than 2 pixels hides the keyboard; smaller movements
                // leave it open.
                if (Math.abs(dy) > 2) {
                    hideKeyboard();
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearButton.setVisibility(View.INVISIBLE);
                searchEdit.setText("");
            }
        });

        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelSearch.setVisibility(View.GONE);
                clearButton.setVisibility(View.INVISIBLE);
                searchEdit.clearFocus();
                searchEdit.setText("");
                // With the box now empty, the reload sends an empty keywords list.
                refreshLayout.autoRefresh();
                hideKeyboard();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A blank query does not reload but still closes the keyboard; returning true
                    // consumes the search action in both cases.
                    boolean isBlank = StringUtils.isEmpty(searchEdit.getText().toString().trim());
                    if (!isBlank) {
                        refreshLayout.autoRefresh();
                    }

                    hideKeyboard();
                    return true;
                }

                return false;
            }
        });

        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    cancelSearch.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty, so the clear button stays hidden.
                if (s.toString().trim().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * start is the row offset; the reply's branches decide whether reports is replaced, extended
     * or left as is, and whether paging stops.
     */
    public final void loadReports(int start) {

        ApiCallback callback = new ApiCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Map<String, Object> response) {

                // code is parsed from its string form, so the reply's code may be a number or a
                // numeric string.
                Integer code = Integer.valueOf(response.get("code").toString());

                if (code == 0) {

                    Map result = (Map) response.get("result");

                    // An empty or missing result ends the list: paging stops if rows are shown,
                    // otherwise the empty state is shown.
                    if (!ObjectUtils.isEmpty(result)) {
                        Number count = (Number) result.get("count");

                        List list = (List) result.get("list");

                        if (list.size() > 0) {
                            // Rows are replaced on a first-page load. An empty first page clears them
                            // below, before the empty state is shown.
                            if (start == 0) {
                                reports.clear();
                            }


                            for (int i = 0; i < list.size(); i++) {
                                Map item = (Map) list.get(i);
                                // Each report row is tagged type 4 in place before it is kept.
                                item.put("type", 4);

                                reports.add(item);
                            }

                            // Paging stops once the held rows reach the server's total: with count
                            // 45, pages at start 0, 20 and 40 give 20, 40 and 45 rows, and the
                            // third sets no more data.
                            if (reports.size() >= count.intValue()) {
                                refreshLayout.setNoMoreData(true);
                            }

                            if (reports.size() <= 0) {
                                showResult("", 80005, refreshLayout, statusView);
                            }
                        } else {

                            if (start == 0) {
                                reports.clear();
                                showResult("", 80005, refreshLayout, statusView);
                            } else {
                                // An empty later page only stops paging and keeps the rows already
                                // shown.
                                refreshLayout.setNoMoreData(true);
                            }

                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    } else {
                        if (reports.size() > 0) {
                            refreshLayout.setNoMoreData(true);
                        } else {
                            showResult("", 80005, refreshLayout, statusView);
                        }

                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                } else if (RDConstants.errorCodes.contains((code))) {
                    // For codes listed in RDConstants.errorCodes, a placeholder row of type 100001
                    // carrying the code is appended, and load-more is turned off so no further
                    // offset is requested.
                    if (start == 0) {
                        reports.clear();
                    }
                    Map map = new HashMap<>();
                    map.put("type", 100001);
                    map.put("code", code);
                    reports.add(map);
                    refreshLayout.setEnableLoadMore(false);
                } else {
                    // Any other code keeps the existing rows and shows a toast, or shows the error
                    // state when nothing is listed.
                    String message = baseContext.getString(R.string.network_error_tips);
                    if (reports.size() > 0) {
                        ToastUtils.showShort(message);
                    } else {
                        showResult(message, 80003, refreshLayout, statusView);
                    }
                }

                // Reached from every code branch: the list view returns whenever rows exist, the
                // adapter gets the current reports, and both the refresh and load-more indicators
                // are stopped.
                if (reports.size() > 0) {
                    statusView.showContentView();
                }

                reportAdapter.setData(reports, "");
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(String message, int code) {
                // A failed request leaves reports unchanged; the message goes to a toast if rows
                // are visible, else to the status view with the error code.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                if (reports.size() > 0) {
                    ToastUtils.showShort(message);
                } else {
                    showResult(message, code, refreshLayout, statusView);
                }
            }

            @Override
            public void onComplete() {
            }
        });
        requestManager.add(callback);


        Map params = new HashMap<>();

        ArrayList reportTypes = new ArrayList<>();
        List keywords = new ArrayList<>();
        // The trimmed search text becomes the single keyword; an empty box sends an empty keywords
        // list.
        String word = searchEdit.getText().toString().trim();

        if (!StringUtils.isEmpty(word)) {
            keywords.add(word);
        }
        List searchFields = new ArrayList();

        // Filters 5..7 are the match rules: all, title, content
        for (int i = 5; i < filters.size(); i++) {
            Map filter = (Map) filters.get(i);

            int selected = Integer.valueOf(filter.get("selected").toString());
            if (selected == 1) {
                // Selecting 'all' sends both fields; if several rules were selected, each adds its
                // own fields.
                if (i == 5) {
                    searchFields.add("report_title");
                    searchFields.add("report_content");
                } else if (i == 6) {
                    searchFields.add("report_title");
                } else {
                    searchFields.add("report_content");
                }
            }

        }

        params.put("keywords", keywords);
        params.put("search_fields", searchFields);
        // The remaining filter lists and ranges are sent empty, and report_types stays empty
        // because nothing adds to it.
        params.put("report_publisher_cate_names", new ArrayList<>());
        params.put("report_publisher_names", new ArrayList<>());
        params.put("report_tag_names", new ArrayList<>());
        params.put("report_creation_date_range", new ArrayList<>());
        params.put("report_pages_range", new ArrayList<>());
        params.put("report_types", reportTypes);

        // Filters 1..3 are the sort options: match degree, date, pages
        for (int j = 1; j < 4; j++) {
            Map filter = (Map) filters.get(j);

            int selected = Integer.valueOf(filter.get("selected").toString());
            // Only a selected sort chip sets sort and order; if several were selected the highest
            // index wins, and if none is, neither key is sent.
            if (selected == 1) {
                if (j == 1) {
                    params.put("sort", "report_match_degree");
                } else if (j == 2) {
                    params.put("sort", "report_creation_date");
                } else if (j == 3) {
                    params.put("sort", "report_pages");
                }

                params.put("order", filter.get("order"));
            }
        }

        // Page size is fixed at 20 rows per request.
        params.put("limit", 20);
        params.put("start", start);

        ReportApi.searchReports(params, callback);
    }

    public final void openReportFile(final Map map) {

        String report_fileid = map.get("report_fileid").toString();
        // A report_fileid key in the SPUtils_reports_data_file_name store skips the server access
        // check and opens the report directly.
        boolean isExists = SPUtils.getInstance("SPUtils_reports_data_file_name").contains(report_fileid);
        if (isExists) {
            openPdf(map);
        } else {
            ApiCallback callback = new ApiCallback(new ResponseCallback() {
                @Override
                public void onSuccess(Map<String, Object> response) {
                    Number code = (Number) response.get("code");
                    // Code 0 grants access; the listed negative codes go to showAccessLimitDialog
                    // with the code, and any other code shows the network error toast.
                    if (code.intValue() == 0) {

                        openPdf(map);

                    } else if (code.intValue() == -105
                            || code.intValue() == -106
                            || code.intValue() == -110
                            || code.intValue() == -112
                            || code.intValue() == -111
                            || code.intValue() == -113
                            || code.intValue() == -108
                            || code.intValue() == -109) {
                        showAccessLimitDialog(code.intValue());
                    } else {
                        ToastUtils.showShort(baseContext.getString(R.string.network_error_tips));
                    }
                }

                @Override
                public void onError(String message, int code) {
                    ToastUtils.showLong(message);
                }

                @Override
                public void onComplete() {

                }
            });
            requestManager.add(callback);

            Map params = new HashMap<>();
            params.put("reportId", map.get("report_fileid").toString());
            ReportApi.checkReportAccess(params, callback);
        }
    }

    public final void openPdf(Map map) {
        // Example: with report_fileid 123 the URL is ApiConfig.BASE_URL followed by
        // /file/report/123.
        String pdfUrl = ApiConfig.BASE_URL + "/file/report/" + map.get("report_fileid");
        Intent intent = new Intent(baseContext, PdfViewActivity.class);
        intent.putExtra("url", pdfUrl);
        intent.putExtra("name", map.get("report_title").toString());
        // The whole row is passed on; the cast throws ClassCastException if the map's runtime type
        // is not Serializable.
        intent.putExtra("map", (Serializable) map);
        startActivity(intent);
    }

}
