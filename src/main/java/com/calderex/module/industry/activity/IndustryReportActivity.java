/*
 * Shows a paged, pull-to-refresh list of research reports that match the inherited keyword, and
 * opens a report's PDF when its row is tapped. setupList connects the refresh and load-more
 * gestures to searchReports, which posts a search and merges each returned page into the shared
 * dataList that ReportAdapter renders. A refresh resets the offset to 0, and the first page then
 * replaces the old rows; load-more uses the current row count as the next offset. A tap goes
 * through openOrDownloadReport, which opens files recorded in local preferences at once and asks
 * the server for access for all others.
 */
package com.calderex.module.industry.activity;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.SPUtils;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import com.blankj.utilcode.util.ToastUtils;
import com.calderex.R;
import com.calderex.module.home.activity.PdfViewActivity;
import com.calderex.utils.RDConstants;
import com.umeng.analytics.MobclickAgent;

import com.calderex.adapters.ViewHolder.VisitOverrunViewHolder;
import com.calderex.utils.SpanUtils;
import app.core.data.net.api.ReportApi;
import app.core.data.net.callback.ApiCallback;
import app.core.data.net.callback.ResponseCallback;
import app.core.data.net.config.ApiConfig;
import com.calderex.adapters.ViewHolder.ReportViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryReportActivity extends IndustryBaseActivity {


    /**
     * Offset of the next page request: 0 on refresh, otherwise the number of rows already in
     * dataList.
     */
    public int start;
    public ReportAdapter adapter;

    @Override
    public void initViews() {
        super.initViews();
        navigationView.setTitleView("研究报告");
        setupList();
        // Fires the refresh listener set in setupList, so setupList must run first for the first
        // page to load.
        refreshLayout.autoRefresh();
        /* 友盟统计 */
        MobclickAgent.onEvent(baseContext, "industryreport_ID");
    }

    /**
     * Requests one page of at most 20 reports starting at the given offset, then updates dataList,
     * the footer state and the status view from the reply. Paging stops once dataList holds at
     * least the server's count. For example, with count 45, pages at offsets 0, 20 and 40 bring
     * 20, 20 and 5 rows, and the 45th row sets no-more-data.
     */
    public final void searchReports(final int start) {
        ApiCallback cb = new ApiCallback(new ResponseCallback() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onError(String message, int code) {
                // Both indicators are stopped because this request may have come from either a
                // refresh or a load-more.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();

                // When rows are already shown, the error is only toasted, so the list stays
                // visible.
                if (dataList.size() > 0) {
                    ToastUtils.showShort(message);
                } else {
                    showResult(message, code, refreshLayout, statusView);
                }
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                // Parsing the code's text accepts a reply whose code is a string as well as an
                // integer.
                Number code = Integer.valueOf(data.get("code").toString());
                if (code.intValue() == 0) {

                    Map map = (Map) data.get("result");
                    if (!ObjectUtils.isEmpty(map)) {

                        Number count = (Number) map.get("count");

                        List list = (List) map.get("list");

                            if (list.size() > 0) {
                                if (start == 0) {
                                    dataList.clear();
                                }

                                for (int i = 0; i < list.size(); i++) {
                                    Map _map = (Map) list.get(i);
                                    // The server's row map is tagged in place so that
                                    // getItemViewType picks the report cell.
                                    _map.put("type", 4);
                                    dataList.add(_map);
                                }

                                if (dataList.size() >= count.intValue()) {
                                    //已全部加载完毕
                                    refreshLayout.setNoMoreData(true);
                                }

                                if (dataList.size() <= 0) {
                                    showResult("", 80005, refreshLayout, statusView);
                                }
                            } else {
                                // 没有更多数据
                                if (start == 0) {
                                    // An empty first page means nothing matched, so the old rows
                                    // are dropped and the empty state is shown. An empty later
                                    // page only ends paging.
                                    dataList.clear();
                                    showResult("", 80005, refreshLayout, statusView);
                                } else {
                                    // 已全部加载完毕
                                    refreshLayout.setNoMoreData(true);
                                }
                                refreshLayout.finishLoadMore();
                                refreshLayout.finishRefresh();

                            }

                    } else {
                        // A missing or empty result is treated like an empty page: it ends paging
                        // when rows exist and shows the empty state otherwise.
                        if (dataList.size() > 0) {
                            //已全部加载完毕
                            refreshLayout.setNoMoreData(true);
                        } else {
                            showResult("", 80005, refreshLayout, statusView);
                        }

                        refreshLayout.finishLoadMore();
                        refreshLayout.finishRefresh();

                    }


                } else if (RDConstants.errorCodes.contains(code.intValue())) {
                    // For codes in RDConstants.errorCodes, a notice row of type 100001 that
                    // carries the code is appended instead of reports. Load-more is then turned
                    // off, so no page is added after the notice.
                    Map map = new HashMap<>();
                    map.put("type", 100001);
                    map.put("code", code);

                    dataList.add(map);

                    refreshLayout.setEnableLoadMore(false);

                } else {
                    // Any other code shows the generic network error, as a toast over existing
                    // rows or through showResult when the list is empty.
                    String msg = baseContext.getString(R.string.string_network_error);
                    if (dataList.size() > 0) {
                        ToastUtils.showShort(msg);
                    } else {
                        showResult(msg, 80003, refreshLayout, statusView);
                    }

                }

                // Any row, including a notice row, brings the content back into view.
                if (dataList.size() > 0) {
                    statusView.showContentView();
                }

                // This runs after every branch, so the adapter sees the cleared or extended list
                // before the indicators stop.
                adapter.notifyDataSetChanged();
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();

            }
        });
        requestManager.add(cb);

        // Only keywords can be non-empty, and it holds the keyword unless
        // StringUtils.isEmpty(keyword) is true. Every other filter list is always sent empty.
        Map param = new HashMap();

        List cates = new ArrayList();
        List keywords = new ArrayList();
        if (!StringUtils.isEmpty(keyword)) {
            keywords.add(keyword);
        }
        List searchFields = new ArrayList();
        // The keyword is matched only against report titles.
        searchFields.add("report_title");
        List publishers = new ArrayList();
        List tags = new ArrayList();
        List dates = new ArrayList();
        List pages = new ArrayList();
        List reportTypes = new ArrayList();

        param.put("keywords", keywords);
        param.put("search_fields", searchFields);
        param.put("report_publisher_cate_names", cates);
        param.put("report_publisher_names", publishers);
        param.put("report_tag_names", tags);
        param.put("report_creation_date_range", dates);
        param.put("report_pages_range", pages);
        param.put("report_types", reportTypes);

        param.put("sort", "report_match_degree");
        param.put("order", -1);
        param.put("limit", 20);
        // Pages line up only if start equals the number of rows already loaded, which the
        // load-more listener provides.
        param.put("start", start);


        ReportApi.searchReports(param, cb);
    }

    /**
     * Binds the vertical list to dataList through ReportAdapter and routes the refresh and
     * load-more gestures to searchReports.
     */
    public final void setupList() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(baseContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        //列表适配器
        adapter = new ReportAdapter(baseContext, dataList);
        recyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                start = 0;
                // Re-enables load-more, which an earlier notice row turns off.
                refreshLayout.setEnableLoadMore(true);
                searchReports(start);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {

                // The row count serves as the offset; for example, after two full pages start is
                // 40.
                start = dataList.size();
                searchReports(start);

            }
        });
    }

    /**
     * Builds the file URL from BASE_URL and report_fileid, so a file id abc gives BASE_URL +
     * /file/report/abc. It then passes that URL, the title and the whole row map to
     * PdfViewActivity. The cast requires the row map to be Serializable.
     */
    public final void openPdf(Map map) {
        String url = ApiConfig.BASE_URL + "/file/report/" + map.get("report_fileid");
        Intent intent = new Intent(baseContext, PdfViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("name", map.get("report_title").toString());
        intent.putExtra("map", (Serializable) map);
        startActivity(intent);
    }

    /**
     * Handles a tapped report row. A file id recorded in preferences opens the PDF directly.
     * Otherwise checkReportAccess decides: code 0 opens the PDF, one of the eight listed negative
     * codes shows the access-limit dialog with that code, and any other code toasts the network
     * error.
     */
    public final void openOrDownloadReport(Map map) {

        final String fileId = map.get("report_fileid").toString();
        // When SPUtils.getInstance("SPUtils_reports_data_file_name").contains(fileId) is true, the
        // PDF opens without an access check.
        Boolean openPdf = SPUtils.getInstance("SPUtils_reports_data_file_name").contains(fileId);
        if (openPdf) {
            openPdf(map);
        } else {
            ApiCallback cb = new ApiCallback(new ResponseCallback() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onError(String message, int code) {
                    // A failed request only shows the message, and nothing is opened.
                    ToastUtils.showLong(message);

                }

                @Override
                public void onSuccess(Map<String, Object> data) {
                    // code = 0表示有权限
                    Number code = (Number) data.get("code");
                    // Unlike searchReports, this reply's code must already arrive as a Number.
                    if (code.intValue() == 0) {

                        openPdf(map);

                    } else if (code.intValue() == -105 || code.intValue() == -106 || code.intValue() == -110 || code.intValue() == -112 || code.intValue() == -111 || code.intValue() == -113 || code.intValue() == -108 || code.intValue() == -109) {

                        showAccessLimitDialog(code.intValue());

                    } else {
                        String msg = baseContext.getString(R.string.string_network_error);
                        ToastUtils.showShort(msg);

                    }
                }
            });
            requestManager.add(cb);

            Map param = new HashMap();
            // The access check sends the file id under the key reportId.
            param.put("reportId", map.get("report_fileid").toString());
            ReportApi.checkReportAccess(param, cb);
        }
    }

    /**
     * Renders dataList rows in two layouts, chosen by each row's type: 100001 gets the notice
     * layout and every other value gets the report cell. items and dataList are the same list, so
     * counts and positions agree.
     */
    public class ReportAdapter extends RecyclerView.Adapter {
        public Context context;

        public List items = null;
        public LayoutInflater inflater;

        public ReportAdapter(Context cxt, List data) {
            this.context = cxt;
            this.items = data;
            inflater = LayoutInflater.from(cxt);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Map map = (Map) dataList.get(position);
            // A notice row binds only its stored code and skips all report fields.
            if (getItemViewType(position) == 100001) {
                handleTheVisitOverrun((VisitOverrunViewHolder) holder, ((Number) map.get("code")).intValue());
                return;
            }

            ReportViewHolder t = (ReportViewHolder) holder;

            int color = context.getResources().getColor(R.color.colorPrimary, null);
            String title = map.get("report_title").toString();
            // The empty search term is passed to highlight together with the primary color.
            SpannableString ss = SpanUtils.highlight(color, title, "");
            t.titleText.setText(ss);

            //数据来源
            String fromtext = "";
            // Only the first publisher name is shown. A blank name, or one containing "null",
            // becomes an empty string.
            if (!ObjectUtils.isEmpty(map.get("report_publisher_names"))) {
                List froms = (List) map.get("report_publisher_names");
                if (froms.size() > 0) {
                    fromtext = froms.get(0).toString();
                }
            }
            if (StringUtils.isEmpty(fromtext) || fromtext.contains("null")) {
                fromtext = "";
            }


            String date = "";
            // Keeps only the text before the first T, so a timestamp with a time part shows just
            // its date part; a value without T is kept whole.
            String[] dates = map.get("report_creation_date").toString().split("T");
            if (!ObjectUtils.isEmpty(dates) && dates.length > 0) {
                date = dates[0];
            }

            // report_size must be a non-null number, read as formatSize's long.
            String filesize = formatSize(((Number) map.get("report_size")).longValue());
            // The page-count suffix is added only when report_pages is present and not empty.
            if (ObjectUtils.isEmpty(map.get("report_pages"))) {
                t.briefText.setText(date + "  " + fromtext + "  " + filesize);
            } else {
                t.briefText.setText(date + "  " + fromtext + "  " + filesize + "  (" + map.get("report_pages").toString() + "页)");
            }


            // 查看是否已下载pdf文件并显示标志
            String fileId = map.get("report_fileid").toString();
            // Reads the same preference store that openOrDownloadReport checks, so the icon marks
            // rows that open without an access check.
            Boolean exist = SPUtils.getInstance("SPUtils_reports_data_file_name").contains(fileId);
            t.downloadIcon.setVisibility(exist ? View.VISIBLE : View.INVISIBLE);

            t.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openOrDownloadReport(map);
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // Every row map must carry a numeric type. searchReports gives report rows 4, and
            // notice rows get 100001.
            return ((Number) ((Map) dataList.get(position)).get("type")).intValue();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 100001) {
                return new VisitOverrunViewHolder(inflater.inflate(R.layout.item_info_notice, parent, false));
            }
            View view = inflater.inflate(R.layout.cell_report, parent, false);
            ReportViewHolder holder = new ReportViewHolder(view);
            return holder;
        }

        /**
         * 转换文件大小
         */
        public final String formatSize(long size) {
            String sizeString = "";
            final long KB = 1024;
            final long MB = 1024 * KB;
            final long GB = 1024 * MB;
            // Picks the largest unit the size reaches and prints one decimal in the default
            // locale. For example, 1536 gives 1.5kb and 3145728 gives 3.0MB, and anything below
            // 1024 is printed as whole bytes, such as 512B.
            if (size >= GB) {
                sizeString = String.format("%.1f", (float) size / GB) + "GB";
            } else {
                if (size >= MB) {
                    sizeString = String.format("%.1f", (float) size / MB) + "MB";
                } else {
                    if (size >= KB) {
                        sizeString = String.format("%.1f", (float) size / KB) + "kb";
                    } else {
                        sizeString = size + "B";
                    }
                }
            }
            return sizeString;
        }
    }

}
