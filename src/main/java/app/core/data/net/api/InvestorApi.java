/*
 * Static wrappers that build body maps for investor requests and subscribe the matching ApiService
 * calls through ApiClient, passing answers to the caller's callback. getSections chains the five
 * detail-page requests with Observable.concatArray so they arrive in a fixed order, and the news
 * and funds methods page on from the first page it loads. Library, event and dynamics requests
 * take either a caller-built filter map or explicit paging arguments.
 */
package app.core.data.net.api;

import app.core.data.net.callback.ApiCallback;
import app.core.data.net.client.ApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * Investor requests.
 */
public class InvestorApi {

    private static ApiService service() {
        return ApiClient.getInstance().getService();
    }

    public static void getInvestor(String code, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("code", code);
        ApiClient.getInstance().subscribe(service().getInvestor(options), callback);
    }

    /**
     * The five detail sections, answered one after the other in this order: trend, events, news,
     * funds, contacts.
     */
    public static void getSections(int investorId, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("investorId", investorId);
        // pageOptions copies options before adding start 0 and limit 20, so only news and funds
        // are paged; trend, latest events and contacts receive just investorId.
        Map<String, Object> pageOptions = new HashMap<>(options);
        pageOptions.put("start", 0);
        pageOptions.put("limit", 20);
        // Each request starts only after the previous one completes, so answers reach the callback
        // in list order; an error from any of them ends the chain and skips the rest.
        ApiClient.getInstance().subscribe(Observable.concatArray(
                service().getInvestorTrend(options),
                service().getInvestorLatestEvents(options),
                service().requestNews(pageOptions),
                service().requestFunds(pageOptions),
                service().requestContacts(options)), callback);
    }

    public static void toggleTrack(int investorId, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("investorId", investorId);
        ApiClient.getInstance().subscribe(service().toggleInvestorTrack(options), callback);
    }

    /**
     * Continues the list that getSections opened with start 0, keeping its page size of 20;
     * requestFunds below does the same for funds.
     */
    public static void requestNews(int investorId, int start, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("investorId", investorId);
        options.put("start", start);
        options.put("limit", 20);
        ApiClient.getInstance().subscribe(service().requestNews(options), callback);
    }

    public static void requestFunds(int investorId, int start, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("investorId", investorId);
        options.put("start", start);
        options.put("limit", 20);
        ApiClient.getInstance().subscribe(service().requestFunds(options), callback);
    }

    public static void requestContacts(int investorId, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("investorId", investorId);
        ApiClient.getInstance().subscribe(service().requestContacts(options), callback);
    }

    /**
     * index: 0 all, 1 disclosed, 2 undisclosed events.
     */
    public static void getInvestorEvents(int start, int limit, int investorId, int index, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("start", start);
        options.put("limit", limit);
        options.put("investorId", investorId);
        options.put("index", index);
        ApiClient.getInstance().subscribe(service().getInvestorEvents(options), callback);
    }

    /**
     * The fundingIds list is sent as given, with no check for null or empty.
     */
    public static void getInvestorEventByFundingIds(List fundingIds, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("fundingIds", fundingIds);
        ApiClient.getInstance().subscribe(service().getInvestorEventByFundingIds(options), callback);
    }

    /**
     * params is copied into a new map, so the caller's raw Map is not modified and no paging keys
     * are added.
     */
    public static void getInvestorDynamics(Map params, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>(params);
        ApiClient.getInstance().subscribe(service().getInvestorDynamics(options), callback);
    }

    /**
     * start and limit are written after the copy, so they replace any same-named entries in
     * params.
     */
    public static void fetchInvestors(int start, Map params, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>(params);
        options.put("start", start);
        options.put("limit", 20);
        ApiClient.getInstance().subscribe(service().fetchInvestors(options), callback);
    }

    public static void fetchInvestorDetails(List codes, String tag, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("codes", codes);
        options.put("tag", tag);
        ApiClient.getInstance().subscribe(service().fetchInvestorDetails(options), callback);
    }
}
