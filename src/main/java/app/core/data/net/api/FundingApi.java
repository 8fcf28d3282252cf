/*
 * Builds the paged body for today's funding events, including the event type, and subscribes it
 * through ApiClient with the caller's callback.
 */
package app.core.data.net.api;

import app.core.data.net.callback.ApiCallback;
import app.core.data.net.client.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Funding event requests.
 */
public class FundingApi {

    private static ApiService service() {
        return ApiClient.getInstance().getService();
    }

    /**
     * Today's funding events: type 1 = domestic, 2 = foreign, 3 = IPO.
     */
    public static void getFundingEvents(int start, int limit, int type, ApiCallback callback) {
        // start, limit and type are forwarded without range checks; a type outside 1 to 3 reaches
        // the server unchanged.
        Map<String, Object> options = new HashMap<>();
        options.put("start", start);
        options.put("limit", limit);
        options.put("type", type);
        ApiClient.getInstance().subscribe(service().getFundingEvents(options), callback);
    }
}
