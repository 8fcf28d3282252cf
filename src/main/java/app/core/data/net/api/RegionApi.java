package app.core.data.net.api;

import app.core.data.net.callback.ApiCallback;
import app.core.data.net.client.ApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Industry, region and industry-chain requests.
 */
public class RegionApi {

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
}
