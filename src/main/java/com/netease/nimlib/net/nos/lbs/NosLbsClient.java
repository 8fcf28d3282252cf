/*
 * Builds the LBS query URL from an endpoint and an LbsContext, then fetches it as a JSON object.
 * fetch first hands the URL to the high-available tool and blocks on a latch until the tool's
 * completion callback runs or the timeout passes. Only when that path returns null (no tool, the
 * post threw, or the post was rejected) does it open a direct GET through HttpHelper. An error
 * code, invalid JSON or a timeout on the high-available path is thrown to the caller and gets no
 * direct fallback. Both paths use one timeout resolved from the caller's value.
 */
package com.netease.nimlib.net.nos.lbs;

import android.text.TextUtils;

import com.netease.nim.highavailable.HighAvailableTool;
import com.netease.nimlib.SdkGlobals;
import com.netease.nimlib.highavailable.HighAvailableProvider;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.net.nos.http.HttpHelper;
import com.netease.nimlib.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * IM NOS LBS 请求封装。
 *
 * <p>先走 high available 请求；high available 不可用、投递失败或未受理请求时，再直连请求 IM NOS LBS。</p>
 */
public class NosLbsClient implements LbsFetcher {

    private static final String TAG = "IMNosLbsClient";

    /**
     * Code compared against getErrorCode() in both the check callback and the completion callback;
     * any other code is treated as a failure.
     */
    private static final int HIGH_AVAILABLE_SUCCESS_STATUS = 200;

    /**
     * Sent as the tp query parameter.
     */
    private static final int CLIENT_TYPE = 1;

    /**
     * Returns the parsed response body. It throws on any failure of the direct request and also
     * passes on failures raised by the high-available path.
     */
    @Override
    public JSONObject fetch(LbsContext context, String endpoint, long timeoutMillis) throws Exception {
        String fetchUrl = buildUrl(endpoint, context);
        // Example: 0 or -5 becomes 15000 ms, and a value beyond int range is capped at
        // Integer.MAX_VALUE, because both requests are given an int timeout.
        int requestTimeoutMillis = resolveTimeoutMillis(timeoutMillis);
        // 先走 high available（失败时允许使用 HTTPDNS）；它返回 null 时再直连兜底。
        JSONObject fastResponse = fetchFromHighAvailable(fetchUrl, context, requestTimeoutMillis);
        if (fastResponse != null) {
            return fastResponse;
        }

        HttpURLConnection connection = null;
        InputStream stream = null;
        try {
            connection = HttpHelper.openConnection(fetchUrl, "GET");
            NimLog.d(TAG, "fetch IM NOS LBS, timeoutMillis=" + requestTimeoutMillis
                    + ", context=" + context
                    + ", url=" + fetchUrl);
            HttpHelper.configure(connection, requestTimeoutMillis, requestTimeoutMillis, null);
            int status = connection.getResponseCode();
            stream = connection.getInputStream();
            // Any status other than 200 is a failure, including other 2xx codes; the body is read
            // only for 200.
            if (status != HttpURLConnection.HTTP_OK || stream == null) {
                NimLog.e(TAG, "fetch IM NOS LBS failed, status=" + status
                        + ", hasBody=" + (stream != null)
                        + ", context=" + context);
                throw new IOException("IM NOS LBS failed, status=" + status);
            }
            String body = HttpHelper.readString(stream);
            NimLog.d(TAG, "fetch IM NOS LBS success, status=" + status
                    + ", bodyLength=" + body.length()
                    + ", context=" + context);
            // A body that is not a JSON object makes the JSONObject constructor throw
            // JSONException, which reaches the caller.
            return new JSONObject(body);
        } finally {
            // The stream and the connection are released even when the status check or the parsing
            // fails.
            HttpHelper.closeQuietly(stream);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Returns null only when the high-available path cannot be used, so that fetch falls back;
     * otherwise it returns a parsed response or throws.
     */
    private JSONObject fetchFromHighAvailable(String fetchUrl,
                                              LbsContext context,
                                              int timeoutMillis) throws Exception {
        HighAvailableTool highAvailableTool = HighAvailableProvider.getTool();
        if (highAvailableTool == null) {
            NimLog.e(TAG, "fetch IM NOS LBS skip high available, tool is null, context=" + context);
            return null;
        }

        // The completion callback runs asynchronously. The latch and the two references hand its
        // outcome back to this thread, and each callback run sets at most one of the two.
        CountDownLatch latch = new CountDownLatch(1);
        AtomicReference<JSONObject> resultRef = new AtomicReference<>();
        AtomicReference<Exception> errorRef = new AtomicReference<>();
        HighAvailableTool.HavHttpRequest request = new HighAvailableTool.HavHttpRequest();
        request.setUrl(fetchUrl);
        request.setMethod(0);
        request.setTimeout(timeoutMillis);
        request.setUseHttpDnsIfFail(true);
        request.setRequestScene(3);
        // Accepts a response under the same conditions the completion callback treats as success:
        // code 200 and a body that parses as a JSON object.
        request.setCheckCallback((havResponse, flag) -> havResponse != null
                && havResponse.getCode() != null
                && havResponse.getCode().getErrorCode() == HIGH_AVAILABLE_SUCCESS_STATUS
                && StringUtils.parseJsonObject(havResponse.getBody()) != null);
        request.setCompleteCallback(havResponse -> {
            try {
                if (havResponse == null || havResponse.getCode() == null) {
                    throw new IOException("IM NOS LBS high available response is null");
                }
                int status = havResponse.getCode().getErrorCode();
                String body = havResponse.getBody();
                if (status != HIGH_AVAILABLE_SUCCESS_STATUS) {
                    throw new IOException("IM NOS LBS high available failed, code=" + status);
                }
                JSONObject response = StringUtils.parseJsonObject(body);
                if (response == null) {
                    throw new IOException("IM NOS LBS high available invalid json");
                }
                resultRef.set(response);
            } catch (Exception e) {
                errorRef.set(e);
            } finally {
                // Counted down on every path, so the waiting thread is released even when the
                // callback failed.
                latch.countDown();
            }
        });

        boolean posted;
        try {
            // A throw or a false result means the request never ran, so null is returned and fetch
            // makes the direct request.
            posted = highAvailableTool.postHttpRequest(request);
        } catch (Throwable e) {
            NimLog.e(TAG, "fetch IM NOS LBS high available post failed, context=" + context, e);
            return null;
        }
        if (!posted) {
            NimLog.e(TAG, "fetch IM NOS LBS high available rejected, context=" + context + ", url=" + fetchUrl);
            return null;
        }

        // Waits for the same span that was given to the request. An error recorded by the callback
        // is rethrown as is.
        if (latch.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
            if (errorRef.get() != null) {
                throw errorRef.get();
            }
            JSONObject response = resultRef.get();
            if (response == null) {
                throw new IOException("IM NOS LBS high available empty response");
            }
            NimLog.d(TAG, "fetch IM NOS LBS high available success"
                    + ", bodyLength=" + response.toString().length()
                    + ", context=" + context);
            return response;
        }
        // On timeout the pending request is cancelled best-effort and an IOException is thrown.
        // There is no direct fallback in this case.
        try {
            highAvailableTool.cancelHttpRequest(request.getId());
        } catch (Throwable e) {
            NimLog.e(TAG, "cancel IM NOS LBS high available request failed, context=" + context, e);
        }
        throw new IOException("IM NOS LBS high available timeout");
    }

    /**
     * Appends the query to endpoint. It adds '?' when the endpoint has none, and adds '&' unless
     * it already ends in '?' or '&'. Example: "/lbs?x=1" becomes
     * "/lbs?x=1&k=..&id=..&tp=1&sv=101010&bucket=..", and the final '&' left by appendParam is
     * removed at the end.
     */
    static String buildUrl(String endpoint, LbsContext context) throws IOException {
        StringBuilder builder = new StringBuilder(endpoint);
        if (endpoint.contains("?")) {
            if (!endpoint.endsWith("?") && !endpoint.endsWith("&")) {
                builder.append('&');
            }
        } else {
            builder.append('?');
        }
        NosAppKey appKey = context.getAppKey();
        appendParam(builder, "k", appKey.getAppKey());
        appendParam(builder, "id", resolveId(context));
        appendParam(builder, "tp", String.valueOf(CLIENT_TYPE));
        appendParam(builder, "sv", String.valueOf(101010));
        appendParam(builder, "bucket", appKey.getBucket());
        if (builder.charAt(builder.length() - 1) == '&') {
            builder.deleteCharAt(builder.length() - 1);
        }
        return builder.toString();
    }

    /**
     * Prefers the context's id, then SdkGlobals.getId(), and falls back to an empty string so
     * URLEncoder never receives null from here.
     */
    private static String resolveId(LbsContext context) {
        if (!TextUtils.isEmpty(context.getId())) {
            return context.getId();
        }
        String id = SdkGlobals.getId();
        return TextUtils.isEmpty(id) ? "" : id;
    }

    /**
     * Names and values are URL-encoded as UTF-8, and each pair ends in '&'; buildUrl trims that
     * once after the last pair.
     */
    private static void appendParam(StringBuilder builder, String name, String value) throws IOException {
        builder.append(URLEncoder.encode(name, "UTF-8"))
                .append('=')
                .append(URLEncoder.encode(value, "UTF-8"))
                .append('&');
    }

    private static int resolveTimeoutMillis(long timeoutMillis) {
        return timeoutMillis > 0L ? clampToInt(timeoutMillis) : 15000;
    }

    private static int clampToInt(long value) {
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) value;
    }
}
