/*
 * Static wrappers that turn company arguments into body maps and subscribe the matching ApiService
 * calls through ApiClient, delivering answers to the caller's callback. Most methods send one
 * request; getCompanyTabs chains ten with Observable.concatArray so the detail screen receives its
 * sections one after another in a fixed order. Every paged request here uses a fixed limit of 20.
 */
package app.core.data.net.api;

import app.core.data.net.callback.ApiCallback;
import app.core.data.net.client.ApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Company requests.
 */
public class CompanyApi {

    private static ApiService service() {
        return ApiClient.getInstance().getService();
    }

    public static void getCompanyByCode(String code, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("code", code);
        ApiClient.getInstance().subscribe(service().getCompanyByCode(options), callback);
    }

    public static void getCompanyById(int id, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("id", id);
        ApiClient.getInstance().subscribe(service().getCompanyById(options), callback);
    }

    /**
     * The ten detail sections, answered one after the other in this order: tags, funding need,
     * industries, dynamic, registration (getCompanyDetail), fundings, members, jobs, news,
     * competitors.
     */
    public static void getCompanyTabs(int companyId, String code, int corporateId, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("companyId", companyId);
        options.put("code", code);
        Map<String, Object> detailOptions = new HashMap<>();
        detailOptions.put("corporateId", corporateId);
        // pageOptions starts as a copy of options, so only the news and competitor requests get
        // start 0 and limit 20, while options stays unpaged for the other seven; the registration
        // request uses detailOptions with corporateId only.
        Map<String, Object> pageOptions = new HashMap<>(options);
        pageOptions.put("start", 0);
        pageOptions.put("limit", 20);
        // concatArray subscribes to each request only after the previous one completes, so the ten
        // calls run one at a time and the callback sees answers in list order; if one request
        // fails, the error ends the chain and the later ones are never sent.
        ApiClient.getInstance().subscribe(io.reactivex.Observable.concatArray(
                service().getCompanyTags(options),
                service().getCompanyFundNeed(options),
                service().getCompanyIndustries(options),
                service().getCompanyDynamic(options),
                service().getCompanyDetail(detailOptions),
                service().getCompanyFundings(options),
                service().getMembers(options),
                service().getJobs(options),
                service().getNews(pageOptions),
                service().getCorporate(pageOptions)), callback);
    }

    public static void getCompanyDetail(int corporateId, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("corporateId", corporateId);
        ApiClient.getInstance().subscribe(service().getCompanyDetail(options), callback);
    }

    /**
     * Only companyId is sent, with no desired state, so the server alone decides the resulting
     * track state.
     */
    public static void toggleTrack(int companyId, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("companyId", companyId);
        ApiClient.getInstance().subscribe(service().toggleCompanyTrack(options), callback);
    }

    public static void getMembers(int companyId, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("companyId", companyId);
        ApiClient.getInstance().subscribe(service().getMembers(options), callback);
    }

    public static void getJobs(int companyId, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("companyId", companyId);
        ApiClient.getInstance().subscribe(service().getJobs(options), callback);
    }

    /**
     * getCompanyTabs fetches the first page with start 0 and limit 20; this method continues the
     * list with the same page size.
     */
    public static void getNews(int companyId, int start, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("companyId", companyId);
        options.put("start", start);
        options.put("limit", 20);
        ApiClient.getInstance().subscribe(service().getNews(options), callback);
    }

    public static void getCorporate(int companyId, int start, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("companyId", companyId);
        options.put("start", start);
        options.put("limit", 20);
        ApiClient.getInstance().subscribe(service().getCorporate(options), callback);
    }

    public static void getRecommendCompanyList(ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        ApiClient.getInstance().subscribe(service().getRecommendCompanyList(options), callback);
    }

    /**
     * start and limit are put after params is copied, so they override any start or limit the
     * caller's map holds; for example params with limit 50 still sends 20.
     */
    public static void fetchCompanies(int start, Map params, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>(params);
        options.put("start", start);
        options.put("limit", 20);
        ApiClient.getInstance().subscribe(service().fetchCompanies(options), callback);
    }

    public static void loadFundingRequirements(int start, Map filter, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>(filter);
        options.put("start", start);
        options.put("limit", 20);
        ApiClient.getInstance().subscribe(service().loadFundingRequirements(options), callback);
    }

    /**
     * The ids list is put into the body as given; an empty list is still sent.
     */
    public static void loadCompanies(List ids, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("ids", ids);
        ApiClient.getInstance().subscribe(service().loadCompanies(options), callback);
    }
}
