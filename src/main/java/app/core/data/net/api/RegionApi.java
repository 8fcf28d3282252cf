/*
 * Builds option maps for industry, chain, region, company, investor, news and chart requests and
 * subscribes each ApiService call through ApiClient, so the ApiCallback gets answers on the main
 * thread. Most methods send one request. getDynamicList and request chain several with
 * concatArray, so one callback receives several bodies in a fixed order. getDynamicList also
 * writes totals and codes into SPUtils on the way.
 */
package app.core.data.net.api;

import app.core.data.net.callback.ApiCallback;
import app.core.data.net.client.ApiClient;

import com.blankj.utilcode.util.SPUtils;
import com.calderex.utils.RDConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

/**
 * Industry, region and industry-chain requests.
 */
public class RegionApi {

    /**
     * Looked up on each call rather than kept, since ApiClient rebuilds the service when the base
     * URL setting changes; getDynamicList also calls it inside its flatMap lambdas.
     */
    private static ApiService service() {
        return ApiClient.getInstance().getService();
    }

    public static void fetchIndustries(ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        ApiClient.getInstance().subscribe(service().fetchIndustries(options), callback);
    }

    public static void getChainCategories(ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        ApiClient.getInstance().subscribe(service().getChainCategories(options), callback);
    }

    public static void getChainList(int chainId, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("chainId", chainId);
        ApiClient.getInstance().subscribe(service().getChainList(options), callback);
    }

    public static void loadIndustries(ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        ApiClient.getInstance().subscribe(service().loadIndustries(options), callback);
    }

    public static void loadIndustryTags(ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        ApiClient.getInstance().subscribe(service().loadIndustryTags(options), callback);
    }

    /**
     * Sends the same single "code" key as getSimpleDetail; only the service call differs.
     */
    public static void getDetail(String code, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("code", code);
        ApiClient.getInstance().subscribe(service().getDetail(options), callback);
    }

    public static void getSimpleDetail(String code, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("code", code);
        ApiClient.getInstance().subscribe(service().getSimpleDetail(options), callback);
    }

    /**
     * The eight sections of the industry detail, answered one after another in this order: last
     * update, investment trend, current rounds, recently funded companies, active investors,
     * reports, news trend, recommended tags. The company and investor sections first fetch codes
     * (their totals and the investor codes are kept in SPUtils for the detail adapter), then the
     * rows for those codes.
     */
    public static void getDynamicList(int industryId, String code, String name, ApiCallback callback) {
        // One map is shared by the first three sections, each keyed by the industry code.
        Map<String, Object> codeOptions = new HashMap<>();
        codeOptions.put("code", code);

        // The company and investor sections ask only for the first page of codes (start 0) for the
        // industry id.
        Map<String, Object> companyOptions = new HashMap<>();
        companyOptions.put("start", 0);
        companyOptions.put("industryId", industryId);
        // The flatMap body runs after the codes answer arrives, and whatever it returns takes that
        // answer's place as this section's one body.
        Observable<ResponseBody> companies = service().getRecentCompanyCodes(companyOptions).flatMap(body -> {
            // A ResponseBody can be read only once, so its text is kept and any body passed on is
            // rebuilt from it.
            String json = body.string();
            Map<String, Object> result = RDConstants.config.fromJson(json, RDConstants.mapType);
            // On a non-zero code the server's own answer goes on as this section's body, so the
            // callback sees the error in its place and no rows request is made.
            if (((Number) result.get("code")).intValue() != 0) {
                return Observable.just(jsonBody(json));
            }
            // Stored before the rows are fetched; the total counts every matching company, while
            // codes holds only this page.
            SPUtils.getInstance().put("industry_company_total", ((Number) result.get("total")).intValue());
            List<Object> codes = new ArrayList<>();
            for (Object item : (List) result.get("data")) {
                codes.add(((Map) item).get("company_code"));
            }
            // With no codes, a synthetic body with code 0 and an empty list stands in for the rows
            // request, so this section still yields exactly one body and the later sections keep
            // their places.
            if (codes.isEmpty()) {
                return Observable.just(jsonBody("{\"code\":0,\"list\":[]}"));
            }
            Map<String, Object> options = new HashMap<>();
            options.put("codes", codes);
            return service().getCompaniesByCodes(options);
        });

        Map<String, Object> investorOptions = new HashMap<>();
        investorOptions.put("start", 0);
        investorOptions.put("industryId", industryId);
        // Same two steps as the company section, using investor_code; it also stores the raw code
        // rows as JSON under industry_investor_codes, replacing what an earlier call stored.
        Observable<ResponseBody> investors = service().getInvestors(investorOptions).flatMap(body -> {
            String json = body.string();
            Map<String, Object> result = RDConstants.config.fromJson(json, RDConstants.mapType);
            if (((Number) result.get("code")).intValue() != 0) {
                return Observable.just(jsonBody(json));
            }
            List data = (List) result.get("data");
            SPUtils.getInstance().put("industry_investor_total", ((Number) result.get("total")).intValue());
            SPUtils.getInstance().put("industry_investor_codes", RDConstants.config.toJson(data));
            List<Object> codes = new ArrayList<>();
            for (Object item : data) {
                codes.add(((Map) item).get("investor_code"));
            }
            if (codes.isEmpty()) {
                return Observable.just(jsonBody("{\"code\":0,\"list\":[]}"));
            }
            Map<String, Object> options = new HashMap<>();
            options.put("codes", codes);
            return service().getInvestorsByCodes(options);
        });

        // The report search uses the industry name as its only keyword, searched in report_title,
        // sorted by match degree with order -1 and capped at 20 rows; the other filter keys go as
        // empty lists.
        List<Object> keywords = new ArrayList<>();
        keywords.add(name);
        List<Object> searchFields = new ArrayList<>();
        searchFields.add("report_title");
        Map<String, Object> reportOptions = new HashMap<>();
        reportOptions.put("keywords", keywords);
        reportOptions.put("search_fields", searchFields);
        reportOptions.put("report_publisher_cate_names", new ArrayList<>());
        reportOptions.put("report_publisher_names", new ArrayList<>());
        reportOptions.put("report_tag_names", new ArrayList<>());
        reportOptions.put("report_creation_date_range", new ArrayList<>());
        reportOptions.put("report_pages_range", new ArrayList<>());
        reportOptions.put("report_types", new ArrayList<>());
        reportOptions.put("sort", "report_match_degree");
        reportOptions.put("order", -1);
        reportOptions.put("limit", 20);
        reportOptions.put("start", 0);

        // The news and tag sections are keyed by the industry name, not the code.
        Map<String, Object> newsOptions = new HashMap<>();
        newsOptions.put("category", name);

        Map<String, Object> tagOptions = new HashMap<>();
        tagOptions.put("keyword", name);

        // concatArray subscribes to each source only after the previous one completes. The eight
        // requests therefore run one after another, and the callback's onNext gets their bodies in
        // this order, then one onComplete. An error in any source ends the chain, so later
        // sections are never requested.
        ApiClient.getInstance().subscribe(Observable.concatArray(
                service().getLastUpdate(codeOptions),
                service().getInvestTrend(codeOptions),
                service().getCompanyRounds(codeOptions),
                companies,
                investors,
                service().searchReports(reportOptions),
                service().getNewsTrend(newsOptions),
                service().getRecommendTags(tagOptions)), callback);
    }

    /**
     * Builds a JSON body from text, so re-wrapped and synthetic answers reach ApiCallback like
     * real responses.
     */
    private static ResponseBody jsonBody(String json) {
        return ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    /**
     * The five statistics of the industry charts, answered in chart order 3001 to 3005.
     */
    public static void request(String code, ApiCallback callback) {
        // Runs in sequence like getDynamicList: one code map is shared by all five sections, and a
        // failing request stops the ones after it.
        Map<String, Object> options = new HashMap<>();
        options.put("code", code);
        ApiClient.getInstance().subscribe(Observable.concatArray(
                service().getInvestTrend(options),
                service().getFundingRounds(options),
                service().getCompanyRounds(options),
                service().getProvinceStats(options),
                service().getEstablishStats(options)), callback);
    }

    public static void getEventsByMonth(String code, int start, int month, int year, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("code", code);
        options.put("start", start);
        options.put("month", month);
        options.put("year", year);
        ApiClient.getInstance().subscribe(service().getEventsByMonth(options), callback);
    }

    /**
     * roundIds is put into the map without copying; getCompaniesByRound below sends the same three
     * keys.
     */
    public static void getEventsByRound(String code, int start, List roundIds, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("code", code);
        options.put("start", start);
        options.put("roundIds", roundIds);
        ApiClient.getInstance().subscribe(service().getEventsByRound(options), callback);
    }

    public static void getCompaniesByRound(String code, int start, List roundIds, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("code", code);
        options.put("start", start);
        options.put("roundIds", roundIds);
        ApiClient.getInstance().subscribe(service().getCompaniesByRound(options), callback);
    }

    /**
     * The caller's map is copied before start is added, so it never gains that key. A "start"
     * already in params is overwritten by offset: {start: 5} with offset 40 sends 40.
     */
    public static void searchCompanies(Map params, int offset, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>(params);
        options.put("start", offset);
        ApiClient.getInstance().subscribe(service().searchCompanies(options), callback);
    }

    /**
     * Asks for the same codes as the first step of getDynamicList's company section, but hands
     * them over unchanged and stores no total.
     */
    public static void getRecentCompanyCodes(int start, int industryId, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("start", start);
        options.put("industryId", industryId);
        ApiClient.getInstance().subscribe(service().getRecentCompanyCodes(options), callback);
    }

    /** page is zero-based, 20 rows a page. */
    public static void getInvestors(int page, int industryId, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        // Example: page 2 sends start 40. Unlike the investor section of getDynamicList, nothing
        // is written to SPUtils.
        options.put("start", page * 20);
        options.put("industryId", industryId);
        ApiClient.getInstance().subscribe(service().getInvestors(options), callback);
    }

    public static void getInvestorDetails(List codes, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("codes", codes);
        ApiClient.getInstance().subscribe(service().getInvestorsByCodes(options), callback);
    }

    public static void getInvestorFundings(int investorId, List companyIds, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("investorId", investorId);
        options.put("companyIds", companyIds);
        ApiClient.getInstance().subscribe(service().getInvestorFundings(options), callback);
    }

    /**
     * Same request as the news section of getDynamicList, keyed by category.
     */
    public static void getNewsTrend(String category, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("category", category);
        ApiClient.getInstance().subscribe(service().getNewsTrend(options), callback);
    }

    public static void getNewsList(String category, int offset, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("category", category);
        options.put("start", offset);
        ApiClient.getInstance().subscribe(service().getNewsList(options), callback);
    }

    public static void getRecommendTags(String keyword, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("keyword", keyword);
        ApiClient.getInstance().subscribe(service().getRecommendTags(options), callback);
    }

    public static void fetchFilterOptions(ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        ApiClient.getInstance().subscribe(service().fetchFilterOptions(options), callback);
    }

    public static void fetchAllRegions(ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        ApiClient.getInstance().subscribe(service().fetchAllRegions(options), callback);
    }
}
