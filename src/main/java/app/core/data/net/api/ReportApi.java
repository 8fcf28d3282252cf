/*
 * Builds option maps for report, prospectus, news and region requests and subscribes each
 * ApiService call with the caller's ApiCallback through ApiClient, so answers arrive on the main
 * thread. The paged methods send the caller's start with a fixed limit of 20. checkReportAccess
 * and searchReports pass the caller's map on through a copy, and fetchReportsByIds reduces report
 * maps to their ids first.
 */
package app.core.data.net.api;

import app.core.data.net.callback.ApiCallback;
import app.core.data.net.client.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Report and news requests.
 */
public class ReportApi {

    private static ApiService service() {
        return ApiClient.getInstance().getService();
    }

    /**
     * Takes the callback first, unlike the other methods here; the id goes as a string under "id".
     */
    public static void getRelatedList(ApiCallback callback, String id) {
        Map<String, Object> options = new HashMap<>();
        options.put("id", id);
        ApiClient.getInstance().subscribe(service().getRelatedList(options), callback);
    }

    public static void checkReportAccess(Map params, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>(params);
        ApiClient.getInstance().subscribe(service().checkReportAccess(options), callback);
    }

    /**
     * Each element of reports must be a map. A missing "id" adds null, and an empty list sends an
     * empty reportIds list. Example: [{id: 7, title: …}] sends reportIds [7].
     */
    public static void fetchReportsByIds(java.util.List reports, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        java.util.List<Object> reportIds = new java.util.ArrayList<>();
        for (int i = 0; i < reports.size(); i++) {
            reportIds.add(((Map) reports.get(i)).get("id"));
        }
        options.put("reportIds", reportIds);
        ApiClient.getInstance().subscribe(service().fetchReportsByIds(options), callback);
    }

    public static void fetchDomesticRegions(ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        ApiClient.getInstance().subscribe(service().fetchDomesticRegions(options), callback);
    }

    public static void fetchOverseasRegions(ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        ApiClient.getInstance().subscribe(service().fetchOverseasRegions(options), callback);
    }

    /**
     * Research reports (研报): type 0 = all, 1 = weekly, 2 = monthly, 3 = intelligence, 4 = other.
     */
    public static void request(int start, int type, ApiCallback callback) {
        // Only start and type vary; the page size is fixed at 20, as in the prospectus and news
        // methods below.
        Map<String, Object> options = new HashMap<>();
        options.put("start", start);
        options.put("limit", 20);
        options.put("type", type);
        ApiClient.getInstance().subscribe(service().request(options), callback);
    }

    public static void fetchAShareProspectusIds(int start, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("start", start);
        options.put("limit", 20);
        ApiClient.getInstance().subscribe(service().fetchAShareProspectusIds(options), callback);
    }

    public static void fetchHkProspectusIds(int start, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("start", start);
        options.put("limit", 20);
        ApiClient.getInstance().subscribe(service().fetchHkProspectusIds(options), callback);
    }

    public static void getLatestNews(int start, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("start", start);
        options.put("limit", 20);
        ApiClient.getInstance().subscribe(service().getLatestNews(options), callback);
    }

    /**
     * Unlike the report section of RegionApi.getDynamicList, the whole filter map comes from the
     * caller; it is copied, so the caller's map is left as it was.
     */
    public static void searchReports(Map params, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>(params);
        ApiClient.getInstance().subscribe(service().searchReports(options), callback);
    }
}
