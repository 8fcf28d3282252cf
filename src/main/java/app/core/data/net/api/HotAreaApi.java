/*
 * Sends one paged request for hot industry areas through ApiClient, with the callback receiving
 * the answer.
 */
package app.core.data.net.api;

import app.core.data.net.callback.ApiCallback;
import app.core.data.net.client.ApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hot industry area requests.
 */
public class HotAreaApi {

    private static ApiService service() {
        return ApiClient.getInstance().getService();
    }

    /**
     * limit comes before start in this signature, the reverse of the other paged methods, so
     * swapped arguments still compile.
     */
    public static void getHotAreas(int limit, int start, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("limit", limit);
        options.put("start", start);
        ApiClient.getInstance().subscribe(service().getHotAreas(options), callback);
    }
}
