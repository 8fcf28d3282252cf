/*
 * Wraps four message requests. Each method puts its arguments into a fresh options map, gets the
 * current ApiService from ApiClient and subscribes the call with the caller's ApiCallback, which
 * then receives the answer on the main thread.
 */
package app.core.data.net.api;

import app.core.data.net.callback.ApiCallback;
import app.core.data.net.client.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracked company and investor message requests.
 */
public class MessageApi {

    private static ApiService service() {
        return ApiClient.getInstance().getService();
    }

    public static void getTrackDynamics(Map params, ApiCallback callback) {
        // Copies the caller's map, so a raw map is accepted and the options sent are a separate
        // map from the caller's. A null params throws from the HashMap constructor before any
        // request is made.
        Map<String, Object> options = new HashMap<>(params);
        ApiClient.getInstance().subscribe(service().getTrackDynamics(options), callback);
    }

    public static void getCompanyMessages(int companyId, int start, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("companyId", companyId);
        options.put("start", start);
        ApiClient.getInstance().subscribe(service().getCompanyMessages(options), callback);
    }

    public static void getInvestorAllMessages(int investorId, int start, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("investorId", investorId);
        options.put("start", start);
        ApiClient.getInstance().subscribe(service().getInvestorAllMessages(options), callback);
    }

    /**
     * type is "company" or "investor".
     */
    public static void feedbackMessage(int msgId, String type, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("msgId", msgId);
        options.put("type", type);
        ApiClient.getInstance().subscribe(service().feedbackMessage(options), callback);
    }
}
