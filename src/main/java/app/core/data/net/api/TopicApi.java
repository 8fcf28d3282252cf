/*
 * Builds option maps for topic lists, tracking, topic detail and topic feeds and subscribes each
 * ApiService call through ApiClient, which delivers answers to the caller's ApiCallback on the
 * main thread. The two feed methods page by a millis time value rather than by a row offset.
 */
package app.core.data.net.api;

import app.core.data.net.callback.ApiCallback;
import app.core.data.net.client.ApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Topic requests.
 */
public class TopicApi {

    private static ApiService service() {
        return ApiClient.getInstance().getService();
    }

    /**
     * Unlike the other paged requests in these classes, the page size comes from the caller rather
     * than a fixed 20.
     */
    public static void getUserTrackedTopicList(int start, int limit, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("start", start);
        options.put("limit", limit);
        ApiClient.getInstance().subscribe(service().getUserTrackedTopicList(options), callback);
    }

    public static void getTopicListWithCategary(int category, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("category", category);
        ApiClient.getInstance().subscribe(service().getTopicListWithCategary(options), callback);
    }

    /**
     * The list is put into the map as it is, not copied; an empty list still sends the request.
     */
    public static void trackTopics(List<Integer> topicIds, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("topicIds", topicIds);
        ApiClient.getInstance().subscribe(service().trackTopics(options), callback);
    }

    /**
     * Sends no parameters; only the token header that ApiClient adds goes with it, when one is
     * stored.
     */
    public static void getVerifyInfo(ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        ApiClient.getInstance().subscribe(service().getVerifyInfo(options), callback);
    }

    public static void getTopicDetail(int topicId, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("topicId", topicId);
        ApiClient.getInstance().subscribe(service().getTopicDetail(options), callback);
    }

    /**
     * millis is the publishTime of the last row shown (0 for the newest page).
     */
    public static void getTopics(int topicId, int tabId, long millis, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("topicId", topicId);
        options.put("tabId", tabId);
        options.put("millis", millis);
        ApiClient.getInstance().subscribe(service().getTopics(options), callback);
    }

    /**
     * Sends the same three keys as getTopics, so the same millis paging applies.
     */
    public static void getRelatedTopics(int topicId, int tabId, long millis, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("topicId", topicId);
        options.put("tabId", tabId);
        options.put("millis", millis);
        ApiClient.getInstance().subscribe(service().getRelatedTopics(options), callback);
    }
}
