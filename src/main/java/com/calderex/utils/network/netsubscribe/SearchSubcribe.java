/*
 * Builds request option maps for the API service and passes each resulting Observable, with the
 * caller's DisposableObserver, to ApiClient.subscribe, so results reach the observer as
 * ResponseBody. searchAll reads five groups of items out of an earlier search result, collects
 * their codes or ids, and chains five lookups into one stream; every other method sends a single
 * request. Each call fetches the client through getApiClient, and no state is kept between calls.
 */
package com.calderex.utils.network.netsubscribe;

import app.core.data.net.client.ApiClient;

import com.blankj.utilcode.util.StringUtils;

import io.reactivex.observers.DisposableObserver;
import io.reactivex.Observable;

import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchSubcribe {
    /**
     * 分页搜索
     */
    public static void searchPage(int start, int limit, String type, String input, boolean withFilters, DisposableObserver<ResponseBody> subscribe) {
        // With withFilters true only start, limit and input are sent; otherwise fixed sort and
        // method values are added, plus type when StringUtils.isEmpty(type) is false.
        Map<String, Object> options = new HashMap<>();
        options.put("start", start);
        options.put("limit", limit);
        options.put("input", input);

        if (!withFilters) {
            // sort and method are sent only on this path, with fixed numeric values.
            options.put("sort", 76026);
            options.put("method", 4);
            if (!StringUtils.isEmpty(type)) {
                options.put("type", type);
            }
        }

        Observable observable = getApiClient().getService().search(options);

        getApiClient().subscribe(observable, subscribe);
    }

    /**
     * lists must contain "company", "investor", "industry", "news" and "report" maps, each holding
     * a "list" of maps; a missing key or list throws NullPointerException. All five requests are
     * combined with concatArray, so the answers arrive in this order, and handed to one subscriber.
     */
    public static void searchAll(Map lists, String input, DisposableObserver<ResponseBody> subscribe) {
        // Each group is cast to Map; a group of another type throws ClassCastException.
        Map company = (Map) lists.get("company");
        Map investor = (Map) lists.get("investor");
        Map industry = (Map) lists.get("industry");
        Map news = (Map) lists.get("news");
        Map report = (Map) lists.get("report");

        Observable observable1 = null;
        Observable observable2 = null;
        Observable observable3 = null;
        Observable observable4 = null;
        Observable observable5 = null;

        // The list order fixes what index i means in the loop below: 0 company, 1 investor, 2
        // industry, 3 news, 4 report.
        List<Map> lists1 = new ArrayList<Map>() {
            {
                add(company);
                add(investor);
                add(industry);
                add(news);
                add(report);
            }
        };

        // Each pass builds a fresh options map, so no keys carry over between the five requests.
        for (int i = 0; i < lists1.size(); i++) {
            Map<String, Object> options;
            options = new HashMap<>();
            Map li = lists1.get(i);

            List<Map> newData = (List<Map>) li.get("list");
            List<Object> codesOrIds = new ArrayList<>();
            // An empty "list" gives an empty codesOrIds, and the request is still made with it.
            for (int j = 0; j < newData.size(); j++) {
                Map val = newData.get(j);
                // 新闻 报告没有下面的部分
                if (i >= 3) {
                    // Indexes 3 and 4 (news and report) are keyed by "id", the others by "code"; a
                    // missing key adds null to the list.
                    codesOrIds.add(val.get("id"));
                } else {
                    codesOrIds.add(val.get("code"));
                }
            }

            // The key name differs per group: "codes" for the first three, "newsIds" and
            // "reportIds" for the last two.
            switch (i) {
                case 0:
                    options.put("codes", codesOrIds);
                    observable1 = getApiClient().getService().getCompaniesByCodes(options);
                    break;
                case 1:
                    options.put("codes", codesOrIds);
                    observable2 = getApiClient().getService().getInvestorsByCodes(options);
                    break;
                case 2:
                    options.put("codes", codesOrIds);
                    observable3 = getApiClient().getService().getIndustriesByCodes(options);
                    break;
                case 3:
                    options.put("newsIds", codesOrIds);
                    observable4 = getApiClient().getService().getNewsByIds(options);
                    break;
                case 4:
                    // Unlike the other four, the report request goes to searchReports with the
                    // ids, the input as a keyword and a full set of search parameters.
                    options.put("reportIds", codesOrIds);

                    // Every report filter is sent as an empty list, and keywords stays empty when
                    // StringUtils.isEmpty(input) is true.
                    List<Object> reportTypes = new ArrayList<>();
                    List<Object> keywords = new ArrayList<>();
                    if (!StringUtils.isEmpty(input)) {
                        keywords.add(input);
                    }
                    List<Object> reportSearchFields = new ArrayList<>();
                    reportSearchFields.add("report_title");

                    options.put("keywords", keywords);
                    options.put("search_fields", reportSearchFields);
                    options.put("report_publisher_cate_names", new ArrayList<>());
                    options.put("report_publisher_names", new ArrayList<>());
                    options.put("report_tag_names", new ArrayList<>());
                    options.put("report_creation_date_range", new ArrayList<>());
                    options.put("report_pages_range", new ArrayList<>());
                    options.put("report_types", reportTypes);

                    options.put("sort", "report_match_degree");
                    options.put("order", -1);
                    // Only one page of five reports is asked for: start 0, limit 5, sorted by
                    // report_match_degree with order -1.
                    options.put("limit", 5);
                    options.put("start", 0);

                    observable5 = getApiClient().getService().searchReports(options);
                    break;
            }
        }

        // concatArray subscribes to each source only after the previous one completes, so answers
        // stay in group order; an error from one ends the stream and later sources are not
        // subscribed. All five variables are set, since the loop covers indexes 0 to 4.
        Observable observable = Observable.concatArray(observable1, observable2, observable3, observable4, observable5);

        getApiClient().subscribe(observable, subscribe);
    }

    public static void fetchTopItems(DisposableObserver<ResponseBody> subscribe) {
        Map<String, Object> options = new HashMap<>();
        options.put("start", 0);
        // Requests the first six entries, from offset 0.
        options.put("limit", 6);

        Observable observable = getApiClient().getService().getTopItems(options);
        getApiClient().subscribe(observable, subscribe);
    }

    public static void fetchAll(DisposableObserver<ResponseBody> subscribe) {
        HashMap<String, Object> options = new HashMap<>();
        // Sends an empty options map, so the service call receives no parameters.
        Observable observable = getApiClient().getService().getAll(options);
        getApiClient().subscribe(observable, subscribe);
    }

    public static void fetchByCodeList(List codes, DisposableObserver<ResponseBody> subscribe) {
        Map<String, Object> options = new HashMap<>();
        // codes is sent as given, unlike fetchIndustries and fetchInvestors, which pull a "code"
        // value out of each map.
        options.put("codes", codes);
        Observable observable = getApiClient().getService().getCompaniesByCodes(options);
        getApiClient().subscribe(observable, subscribe);
    }

    public static void searchIndustries(String input, DisposableObserver<ResponseBody> subscribe) {
        Map<String, Object> options = new HashMap<>();
        options.put("input", input); // 搜索关键字
        // Fixed query: type "industry", method 0, sort 0, and at most 20 results from offset 0.
        options.put("type", "industry");
        options.put("method", 0);
        options.put("sort", 0);
        options.put("start", 0);
        options.put("limit", 20);
        Observable observable = getApiClient().getService().searchIndustries(options);
        getApiClient().subscribe(observable, subscribe);
    }

    public static void searchByInput(String input, DisposableObserver<ResponseBody> subscribe) {
        Map<String, Object> options = new HashMap<>();
        options.put("input", input);
        // Only input and type are sent here, with no paging values.
        options.put("type", "");
        Observable observable = getApiClient().getService().searchByInput(options);
        getApiClient().subscribe(observable, subscribe);
    }

    public static void fetchIndustries(List codes, DisposableObserver<ResponseBody> subscribe) {
        Map<String, Object> options = new HashMap<>();
        List<Object> codesOrIds = new ArrayList<>();
        // Each element must be a Map, or a ClassCastException is thrown; for [{code: "a1"}, {code:
        // "b2"}] the request carries codes ["a1", "b2"].
        for (int j = 0; j < codes.size(); j++) {
            Map val = (Map) codes.get(j);
            codesOrIds.add(val.get("code"));
        }
        options.put("codes", codesOrIds);
        Observable observable = getApiClient().getService().getIndustriesByCodes(options);
        getApiClient().subscribe(observable, subscribe);
    }

    public static void fetchInvestors(List codes, DisposableObserver<ResponseBody> subscribe) {
        Map<String, Object> options = new HashMap<>();
        List<Object> codesOrIds = new ArrayList<>();
        for (int j = 0; j < codes.size(); j++) {
            Map val = (Map) codes.get(j);
            // Same extraction as fetchIndustries, sent to getInvestorsByCodes.
            codesOrIds.add(val.get("code"));
        }
        options.put("codes", codesOrIds);
        Observable observable = getApiClient().getService().getInvestorsByCodes(options);
        getApiClient().subscribe(observable, subscribe);
    }

    public static void fetchNewsByIds(List codes, DisposableObserver<ResponseBody> subscribe) {
        Map<String, Object> options = new HashMap<>();
        List<Object> codesOrIds = new ArrayList<>();
        for (int j = 0; j < codes.size(); j++) {
            Map val = (Map) codes.get(j);
            // Reads each map's "id", not "code", and sends the values under "newsIds".
            codesOrIds.add(val.get("id"));
        }
        options.put("newsIds", codesOrIds);
        Observable observable = getApiClient().getService().getNewsByIds(options);
        getApiClient().subscribe(observable, subscribe);
    }

    /**
     * Every request in this class takes its client from here, with one call per use.
     */
    public static ApiClient getApiClient() {
        return ApiClient.getInstance();
    }
}
