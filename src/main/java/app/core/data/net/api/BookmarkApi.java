/*
 * Builds the body map for each account, log-in, bookmark and my-tab request and hands the
 * resulting Observable to ApiClient.subscribe with the caller's callback, so nothing is returned
 * to the caller directly. Every method is static and stateless; the only value read from outside
 * the arguments is the stored WeChat unionid in phoneLogin. Each request fetches the service
 * through the private service() helper at call time.
 */
package app.core.data.net.api;

import app.core.data.net.callback.ApiCallback;
import app.core.data.net.client.ApiClient;

import com.blankj.utilcode.util.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Account, log-in, device token and bookmark requests.
 */
public class BookmarkApi {

    /**
     * An empty map is still posted, so the server gets an empty JSON object rather than no body;
     * getUserInfo, logout and the two sector reads below do the same.
     */
    public static void fetchToken(ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        ApiClient.getInstance().subscribe(service().fetchToken(options), callback);
    }

    /**
     * The callback comes first in this signature, unlike the other methods here, which take it
     * last.
     */
    public static void wxLogin(ApiCallback callback, String code) {
        Map<String, Object> options = new HashMap<>();
        options.put("code", code);
        ApiClient.getInstance().subscribe(service().wxLogin(options), callback);
    }

    public static void uploadDeviceToken(String deviceToken, String phoneType, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("deviceToken", deviceToken);
        options.put("phoneType", phoneType);
        ApiClient.getInstance().subscribe(service().uploadDeviceToken(options), callback);
    }

    /**
     * Looked up on every call rather than kept in a field, so each request uses whatever service
     * ApiClient.getInstance() returns at that moment.
     */
    private static ApiService service() {
        return ApiClient.getInstance().getService();
    }

    public static void sendVerifyCode(String phone, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("phone", phone);
        ApiClient.getInstance().subscribe(service().sendVerifyCode(options), callback);
    }

    /**
     * Also sends the unionid stored by a WeChat log-in that still needs a phone (code -203).
     */
    public static void phoneLogin(String phone, String code, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("phone", phone);
        options.put("code", code);
        // The key must match the one under which the WeChat log-in saves the unionid; if nothing
        // was stored, whatever SPUtils returns for a missing key is sent as is.
        options.put("unionid", SPUtils.getInstance().getString("USER_UNIONID"));
        ApiClient.getInstance().subscribe(service().phoneLogin(options), callback);
    }

    public static void emailLogin(String email, String password, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("email", email);
        options.put("password", password);
        ApiClient.getInstance().subscribe(service().emailLogin(options), callback);
    }

    public static void getNewsDetail(String id, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("id", id);
        ApiClient.getInstance().subscribe(service().getNewsDetail(options), callback);
    }

    public static void getYanbaoDetail(String id, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("id", id);
        ApiClient.getInstance().subscribe(service().getYanbaoDetail(options), callback);
    }

    public static void getBookmarkStatus(String itemId, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("itemId", itemId);
        ApiClient.getInstance().subscribe(service().getBookmarkStatus(options), callback);
    }

    /**
     * itemType takes the same codes listed on getMyTrackedList; deleteBookmark below identifies
     * the bookmark by itemId alone.
     */
    public static void addBookmark(String itemId, int itemType, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("itemId", itemId);
        options.put("itemType", itemType);
        ApiClient.getInstance().subscribe(service().addBookmark(options), callback);
    }

    public static void deleteBookmark(String itemId, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("itemId", itemId);
        ApiClient.getInstance().subscribe(service().deleteBookmark(options), callback);
    }

    /**
     * Feedback on a company or investor page: options holds "desc" and "url".
     */
    public static void postFeedback(Map<String, Object> options, ApiCallback callback) {
        // The caller's map is passed straight to the service without copying, so that very map
        // becomes the request body, unlike submitForm and submit, which copy theirs.
        ApiClient.getInstance().subscribe(service().postFeedback(options), callback);
    }

    // my tab (profile, tracked lists, sectors, feedback, investor verification, collections)
    public static void getUserInfo(ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        ApiClient.getInstance().subscribe(service().getUserInfo(options), callback);
    }

    /**
     * start and limit are forwarded as given, so the caller sets the page size; getMyTrackedList
     * instead fixes it.
     */
    public static void getTrackedCompanies(int start, int limit, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("start", start);
        options.put("limit", limit);
        ApiClient.getInstance().subscribe(service().getTrackedCompanies(options), callback);
    }

    public static void getTrackedInvestors(int start, int limit, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("start", start);
        options.put("limit", limit);
        ApiClient.getInstance().subscribe(service().getTrackedInvestors(options), callback);
    }

    public static void logout(ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        ApiClient.getInstance().subscribe(service().logout(options), callback);
    }

    public static void getSectors(ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        ApiClient.getInstance().subscribe(service().getSectors(options), callback);
    }

    public static void getSelectedSectors(ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        ApiClient.getInstance().subscribe(service().getSelectedSectors(options), callback);
    }

    /**
     * sectorIds: every sector the user has selected (replaces the stored selection).
     */
    public static void submitSectors(java.util.List<Number> sectorIds, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("sectorIds", sectorIds);
        ApiClient.getInstance().subscribe(service().submitSectors(options), callback);
    }

    public static void submitFeedback(String content, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("content", content);
        ApiClient.getInstance().subscribe(service().submitFeedback(options), callback);
    }

    /**
     * Uploads one image as the multipart part "file"; the answer carries its "gridId".
     */
    public static void uploadFile(java.io.File file, ApiCallback callback) {
        // The part is named "file" with the file's own name as file name, and its media type is
        // always image/jpeg regardless of the contents; OkHttp reads the file when the request
        // body is written, not at this point.
        okhttp3.MultipartBody.Part part = okhttp3.MultipartBody.Part.createFormData("file", file.getName(),
                okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/jpeg"), file));
        ApiClient.getInstance().subscribe(service().uploadFile(part), callback);
    }

    /**
     * Investor verification: params holds "apply", the form as a JSON string.
     */
    public static void submitForm(Map<String, String> params, ApiCallback callback) {
        // Copying into a Map<String, Object> widens the value type to fit the service signature
        // and leaves the caller's map untouched.
        Map<String, Object> options = new HashMap<>(params);
        ApiClient.getInstance().subscribe(service().submitForm(options), callback);
    }

    /**
     * User info edit: params holds orgName, identify, username, position.
     */
    public static void submit(Map params, ApiCallback callback) {
        // params is a raw Map, so its entries are copied without type checks; any keys besides the
        // four listed are sent too.
        Map<String, Object> options = new HashMap<>(params);
        ApiClient.getInstance().subscribe(service().submit(options), callback);
    }

    /**
     * The user's bookmarks of one itemType (77001 news, 77002 company, 77003 investor, 77004
     * industry, 77005 report), 10 a page.
     */
    public static void getMyTrackedList(int start, int itemType, ApiCallback callback) {
        Map<String, Object> options = new HashMap<>();
        options.put("start", start);
        // The page size is fixed at 10, so callers cannot ask for more per request.
        options.put("limit", 10);
        options.put("itemType", itemType);
        ApiClient.getInstance().subscribe(service().getMyTrackedList(options), callback);
    }
}
