/*
 * Resolves and caches the addresses a chat room connection should try, obtaining them from a
 * configured LBS endpoint list over HTTP, then from a high-availability HTTP tool, then from the
 * next endpoint. Requests with a caller callback run under a bounded wait that a delayed timeout
 * can end first. Callback-less requests act as background prefetches counted by a separate
 * generation counter, and late or superseded results are detected by comparing generations under
 * the instance lock. Successful results replace the in-memory list and are saved as room and
 * app-key snapshots that the constructor restores, while callers draw addresses from cached,
 * provider or default lists.
 */
package com.netease.nimlib.v2.chatroom.link;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.nim.highavailable.HighAvailableTool;
import com.netease.nim.highavailable.HighAvailableVoidCallback;
import com.netease.nimlib.SdkContext;
import com.netease.nimlib.abtest.AbTestConfig;
import com.netease.nimlib.biz.BizStatus;
import com.netease.nimlib.chatroom.ChatRoomKeys;
import com.netease.nimlib.chatroom.ChatRoomLbsResponse;
import com.netease.nimlib.chatroom.ChatRoomLbsStateManager;
import com.netease.nimlib.chatroom.ChatRoomTimeouts;
import com.netease.nimlib.chatroom.DefaultLinkSelector;
import com.netease.nimlib.chatroom.RoomLinkManager;
import com.netease.nimlib.config.LbsConfig;
import com.netease.nimlib.highavailable.HighAvailableManager;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.net.http.client.NimHttpClient;
import com.netease.nimlib.plugin.PluginManager;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.report.ChatRoomReportManager;
import com.netease.nimlib.report.EventReporter;
import com.netease.nimlib.report.event.type.LbsSourceType;
import com.netease.nimlib.report.model.LbsEvent;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.thread.handler.HandlerProvider;
import com.netease.nimlib.util.CollectionUtil;
import com.netease.nimlib.util.NetworkUtil;
import com.netease.nimlib.util.TimeUtil;
import com.netease.nimlib.v2.chatroom.report.LbsResultReporter;
import com.netease.nimlib.v2.error.V2ErrorImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomLinkLbs {

    /**
     * Shared by all instances: holds appKey:roomId keys of prefetches in flight so only one
     * instance per room runs a background prefetch at a time, guarded by synchronizing on the set
     * itself.
     */
    private static final Set<String> prefetchKeys = new HashSet<>();

    /**
     * Created lazily by getHandler and used only to re-post HTTP responses when the
     * synchronous-request test switch is on.
     */
    private volatile Handler handler;

    /**
     * True while this instance has a background prefetch outstanding; prefetchLinks returns early
     * while it is set, and it is cleared when the prefetch finishes, is superseded or shutdown
     * runs.
     */
    private volatile boolean prefetching = false;

    /**
     * Set only after this instance actually claimed a key in prefetchKeys, so releasePrefetch
     * removes the shared key at most once per claim.
     */
    private volatile boolean prefetchPending = false;

    /**
     * Counter for requests that carry a caller callback; each new such request, and shutdown,
     * increments it so results tagged with an older value are dropped.
     */
    private int generation = 0;

    /**
     * Counter for callback-less (prefetch) requests, compared by isCurrentRequest; bumping it when
     * a caller request starts or on shutdown makes a running prefetch stale.
     */
    private int fallbackGeneration = 0;

    /**
     * True between the start of a caller request and its result, timeout or failure; a prefetch
     * started meanwhile is created with boundedWait false.
     */
    private boolean boundedWaiting = false;

    /**
     * Becomes true once the current caller request has been answered by success, failure or
     * timeout, so one answer reaches the caller per generation.
     */
    private boolean boundedWaitConsumed = false;

    /**
     * Records that the answer was the timeout; only read by log lines that explain why a later
     * result is skipped.
     */
    private boolean boundedWaitTimedOut = false;

    private final RoomLoginInfo loginInfo;

    private final int clientType;

    /**
     * Wall-clock millis of the last cached-list update; together with ttlMs it decides expiry in
     * selectCachedLink.
     */
    private long lastUpdateTime = 0;
    private long ttlMs = 600000; // 10 minutes
    /**
     * -1 means no network type recorded yet; set when links are stored from a response or restored
     * from a snapshot.
     */
    private int networkType = -1;
    /**
     * True only when cachedLinks came from an LBS answer or the room snapshot; app-key snapshot
     * links leave it false, so the TTL-based prefetch in selectCachedLink does not fire for them.
     */
    private boolean linksFromLbs = false;

    /**
     * Index into the configured LBS list where the next caller request starts; only onLbsFailed
     * moves it, and only forward, so once it reaches the list size requestRoomToken reports the
     * list as exhausted.
     */
    private int nextTryAddressIndex = 0;

    /**
     * LBS-derived addresses, served round-robin through cachedLinkIndex.
     */
    private final List<LinkAddress> cachedLinks = new CopyOnWriteArrayList<>();
    /**
     * Addresses from the login option's link provider, served round-robin through providerIndex
     * and preferred by nextLink.
     */
    private final List<LinkAddress> providerLinks = new CopyOnWriteArrayList<>();
    private int providerIndex = 0;
    /**
     * Default addresses consumed by poll so each is handed out once; defaultLinkCount keeps how
     * many were loaded.
     */
    private final Queue<LinkAddress> defaultLinks = new ConcurrentLinkedQueue<>();
    private int defaultLinkCount = 0;
    private int cachedLinkIndex = 0;

    /**
     * Checked before every callback invocation so no code reaches the caller after shutdown.
     */
    private volatile boolean isShutdown = false;

    public RoomLinkLbs(RoomLoginInfo loginInfo, int clientType) {
        this.loginInfo = loginInfo;
        this.clientType = clientType;
        // Runs in the constructor, so a restored app-key snapshot can start a prefetch before
        // construction finishes.
        restoreLinks();
        NimLog.d("V2RoomLinkLbs", "init " + loginInfo + " cachedLinkCount=" + cachedLinks.size());
    }

    /**
     * Double-checked lazy creation: the volatile field lets the unlocked first read see a fully
     * built handler, and the lock stops two threads from creating two handlers.
     */
    private Handler getHandler() {
        if (this.handler == null) {
            synchronized (this) {
                if (this.handler == null) {
                    this.handler = HandlerProvider.getInstance().newHandler("ChatRoomLbs");
                }
            }
        }
        return this.handler;
    }

    /**
     * Timeout for a single LBS HTTP call; the overall caller wait uses
     * ChatRoomTimeouts.getDefaultTimeout separately in startBoundedWait.
     */
    private static int getLbsTimeoutMs() {
        return ChatRoomTimeouts.getDefaultFastTimeout();
    }

    /**
     * get room link addresses from lbs
     */
    public void requestRoomToken(RoomLinkManager.RoomTokenCallback callback, RoomLoginInfo loginInfo) {
        RequestState state;
        String lbsUrl = null;
        String unavailableReason = null;

        // Reported before any checks, so even an empty or exhausted list records an LBS start.
        ChatRoomReportManager.getInstance().onLbsStart(this.loginInfo.getRoomId());

        // The request state is chosen under the lock so generation counters and the address index
        // change atomically with respect to results arriving on other threads. An empty list or an
        // index past its end still creates a new state, which invalidates older work, and leaves
        // lbsUrl null.
        synchronized (this) {
            List<String> lbsAddresses = LbsConfig.getChatRoomLbsList();
            if (lbsAddresses == null || lbsAddresses.isEmpty()) {
                unavailableReason = "chatRoomLbsList empty";
                state = nextRequestState(callback);
            } else if (nextTryAddressIndex < lbsAddresses.size()) {
                if (callback != null) {
                    state = startBoundedWait(callback);
                    // Tags the callback with its generation so resolveGeneration can recover it
                    // when the state does not carry it.
                    callback = new GenerationCallback(state.generation, callback);
                } else {
                    // Callback-less requests become prefetches with their own fallbackGeneration
                    // and do not touch the bounded wait.
                    state = nextFallbackState();
                }
                // Both kinds start at nextTryAddressIndex; with three URLs and one earlier caller
                // failure, the request starts at the second URL.
                lbsUrl = lbsAddresses.get(state.lbsIndex);
            } else {
                unavailableReason = "chatRoomLbsList exhausted";
                state = nextRequestState(callback);
            }
        }

        // Reached for an empty or exhausted list; reported as disconnected, and a caller is
        // answered at once with no timeout posted.
        if (lbsUrl == null) {
            onLbsUnavailable(V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(), unavailableReason, callback);
            return;
        }

        // Runs outside the lock; results may arrive on other threads and re-take the lock in the
        // result handlers.
        fetchLbsByHttpClient(lbsUrl, callback, state);
    }

    /**
     * Starting a caller request first cancels any prefetch by bumping fallbackGeneration and
     * releasing its key, so the prefetch's result is ignored and cannot overwrite the caller's
     * links. It then opens a new generation and schedules the timeout; the returned state is
     * non-fallback with boundedWait true and starts at nextTryAddressIndex. Must run under the
     * instance lock.
     */
    private RequestState startBoundedWait(RoomLinkManager.RoomTokenCallback callback) {
        resetPrefetchState();

        final int requestGeneration = ++generation;
        boundedWaitConsumed = false;
        boundedWaitTimedOut = false;
        boundedWaiting = true;
        int waitTimeoutMs = ChatRoomTimeouts.getDefaultTimeout();
        NimLog.d("V2RoomLinkLbs", "startLbsBoundedWait " + loginInfo + ", generation=" + requestGeneration + ", waitTimeoutMs=" + waitTimeoutMs);

        // The timeout runs on the default handler; if no answer has been claimed for this
        // generation by then, the caller gets a timeout code while the LBS attempt may still be
        // running.
        HandlerProvider.getInstance().getDefaultHandler().postDelayed(
                () -> onBoundedWaitTimeout(callback, requestGeneration),
                waitTimeoutMs);
        return new RequestState(requestGeneration, false, true, nextTryAddressIndex);
    }

    private RequestState nextFallbackState() {
        // boundedWait is true only when no caller request is waiting; onRoomTokenSucceed passes it
        // on as finishBoundedWait for a current prefetch.
        return new RequestState(++fallbackGeneration, true, !boundedWaiting, nextTryAddressIndex);
    }

    private void resetPrefetchState() {
        fallbackGeneration++;
        prefetching = false;
        releasePrefetch();
    }

    /**
     * A result that already answered the caller, or a newer generation, turns the timeout into a
     * no-op. Flags are set under the lock, the callback runs outside it.
     */
    private void onBoundedWaitTimeout(RoomLinkManager.RoomTokenCallback callback, int requestGeneration) {
        synchronized (this) {
            if (requestGeneration != generation || boundedWaitConsumed) {
                NimLog.d("V2RoomLinkLbs", "onLbsBoundedWaitTimeout skip, " + loginInfo + ", generation="
                        + requestGeneration + ", currentGeneration=" + generation + ", consumed=" + boundedWaitConsumed);
                return;
            }
            boundedWaitTimedOut = true;
            boundedWaitConsumed = true;
            boundedWaiting = false;
        }
        if (isShutdown) {
            NimLog.e("V2RoomLinkLbs", "onLbsBoundedWaitTimeout when shutdown");
            return;
        }
        callback.onGetRoomToken(V2NIMErrorCode.V2NIM_ERROR_CODE_TIMEOUT.getCode());
    }

    /**
     * Claims the single answer for a caller request: returns true only if the request's generation
     * is current and nothing has answered yet, and marks it answered so a racing timeout or
     * duplicate result returns false.
     */
    private boolean consumeLbsCallback(RoomLinkManager.RoomTokenCallback callback, RequestState state, String reason) {
        int requestGeneration = resolveGeneration(callback, state);
        if (requestGeneration != generation) {
            NimLog.d("V2RoomLinkLbs", "consumeLbsCallback skip old generation, " + loginInfo
                    + ", stage=" + reason + ", generation=" + requestGeneration + ", currentGeneration=" + generation);
            return false;
        }
        if (boundedWaitConsumed) {
            NimLog.d("V2RoomLinkLbs", "consumeLbsCallback skip, " + loginInfo + ", stage=" + reason
                    + ", generation=" + requestGeneration + ", boundedWaitTimedOut=" + boundedWaitTimedOut);
            return false;
        }
        boundedWaitConsumed = true;
        boundedWaiting = false;
        return true;
    }

    /**
     * Same tests as consumeLbsCallback without claiming the answer; used to decide whether a
     * caller request is still worth retrying.
     */
    private boolean checkLbsCallback(RoomLinkManager.RoomTokenCallback callback, RequestState state,
                                     String tag) {
        int requestGeneration = resolveGeneration(callback, state);
        if (requestGeneration != generation) {
            NimLog.d("V2RoomLinkLbs", tag + " skip old generation, " + loginInfo + ", generation="
                    + requestGeneration + ", currentGeneration=" + generation);
            return false;
        }
        if (boundedWaitConsumed) {
            NimLog.d("V2RoomLinkLbs", tag + " skip, " + loginInfo + ", generation=" + requestGeneration
                    + ", boundedWaitTimedOut=" + boundedWaitTimedOut);
            return false;
        }
        return true;
    }

    /**
     * A non-fallback state carries the caller generation directly; otherwise the
     * GenerationCallback wrapper's tag is used, and a plain callback is treated as current.
     */
    private int resolveGeneration(RoomLinkManager.RoomTokenCallback callback, RequestState state) {
        if (state != null && !state.fallback) {
            return state.generation;
        }
        return callback instanceof GenerationCallback
                ? ((GenerationCallback) callback).generation : generation;
    }

    /**
     * A null state counts as current; a non-fallback state is not current here, since its
     * generation is compared against generation elsewhere.
     */
    private boolean isCurrentRequest(RequestState state) {
        return state == null || (state.fallback && state.generation == fallbackGeneration);
    }

    /**
     * fetch lbs by NIMHttpClient
     */
    private void fetchLbsByHttpClient(String url, RoomLinkManager.RoomTokenCallback callback, RequestState state) {
        // get room token from lbs
        Map<String, String> headers = new HashMap<>();
        // Parameters are collected in a map and appended to the URL as query parameters; the app
        // key is omitted when empty.
        String appKey = loginInfo.getAppKey();
        if (!TextUtils.isEmpty(appKey)) {
            headers.put("k", appKey);
        }
        headers.put("id", loginInfo.getAccountId());
        headers.put("rid", loginInfo.getRoomId());
        headers.put("sv", String.valueOf(101010));
        headers.put("tp", "1");
        headers.put("dt", AbTestConfig.isLbsDtEnabled() ? "1" : "0");
        int netType = BizStatus.getNetType().getValue();
        // Network types above 2 are sent as 2, e.g. a reported value of 4 becomes "2"; lower
        // values pass through.
        headers.put("nt", String.valueOf(netType > 2 ? 2 : netType));
        String finalUrl = RoomLinkManager.appendQueryParams(url, headers);
        NimLog.d("V2RoomLinkLbs", "getRoomTokenFromLbsByHttpClient: " + url + "->" + finalUrl + " " + loginInfo);

        final int timeout = getLbsTimeoutMs();
        NimLog.d("V2RoomLinkLbs", "getRoomTokenFromLbsByHttpClient timeoutMs:" + timeout + ", lbsUrl=" + finalUrl);
        final long lbsStartTime = TimeUtil.now();
        // This test switch is passed negated as the fifth execute argument, and when it is on,
        // responses are re-posted to this instance's handler instead of being handled on the
        // delivering thread.
        final boolean forceLbsInMainThread = AbTestConfig.isLbsSyncRequestEnabled();
        try {
            NimHttpClient nimHttpClient = NimHttpClient.getInstance();
            nimHttpClient.init(SdkContext.getContext());
            nimHttpClient.execute(
                    finalUrl,
                    null,
                    "",
                    true,
                    !forceLbsInMainThread,
                    null,
                    timeout,
                    new NimHttpClient.Callback() {
                        @Override
                        public void onResponse(String requestUrl, int tag, Throwable error) {
                            onResponseDetail(requestUrl, tag, error, "");
                        }

                        @Override
                        public void onResponseDetail(final String result, final int requestId, final Throwable exception,
                                                     final String reqeustUrl) {
                            final long lbsEndTime = TimeUtil.now();
                            Runnable callbackAction = () -> onLbsHttpResponse(result, requestId, exception,
                                    reqeustUrl, finalUrl, callback, state, lbsStartTime, lbsEndTime);
                            if (forceLbsInMainThread) {
                                getHandler().post(callbackAction);
                            } else {
                                callbackAction.run();
                            }
                        }
                    });
        } catch (Throwable throwable) {
            // Any throwable from setting up or executing the request, including one thrown by
            // response handling run inline, moves the attempt to the high-availability tool with a
            // record describing the exception.
            NimLog.e("V2RoomLinkLbs", "get room token from NimHttpClient exception, loginInfo=" + loginInfo
                    + ", error=" + throwable.getMessage() + ", maybe the callback throws exception!", throwable);
            LbsEvent.Record lbsRecord = buildLbsRecord(
                    finalUrl, 0, "", "", lbsStartTime, TimeUtil.now(), "exception=" + throwable);
            fetchLbsByHavTool(finalUrl, callback, lbsRecord, state);
        }
    }

    private void onLbsHttpResponse(String result, int requestId, Throwable exception, String reqeustUrl,
                                   String finalUrl, RoomLinkManager.RoomTokenCallback callback,
                                   RequestState state,
                                   long lbsStartTime, long lbsEndTime) {
        NimLog.d("V2RoomLinkLbs", "getRoomTokenFromLbs " + loginInfo + " onResponse: " + result + " " + requestId + " " + exception);
        // The client reports its status through requestId; only the success code leads to parsing,
        // with tryHavToolWhenFail true so a bad body still gets a second attempt via the
        // high-availability tool. Any other code goes straight there with the code and exception
        // in the record.
        if (requestId == V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode()) {
            handleLbsResponse(result, finalUrl, true, callback, "NimHttpClient",
                    buildLbsRecord(finalUrl, requestId, result, reqeustUrl, lbsStartTime, lbsEndTime,
                            "parse response failed"), state);
        } else {
            String error = "http failed, code=" + requestId;
            if (exception != null) {
                error += ", exception=" + exception;
            }
            fetchLbsByHavTool(finalUrl, callback,
                    buildLbsRecord(finalUrl, requestId, result, reqeustUrl, lbsStartTime, lbsEndTime, error), state);
        }
    }

    /**
     * fetch lbs by high available tool
     */
    private void fetchLbsByHavTool(final String lbsUrl, RoomLinkManager.RoomTokenCallback callback,
                                   LbsEvent.Record lbsRecord,
                                   RequestState state) {
        // Skips the second attempt when shutdown ran or the request was superseded or already
        // answered, e.g. by the timeout, so no stale callback is invoked.
        if (isStaleRequest(callback, state)) {
            NimLog.d("V2RoomLinkLbs", "getRoomTokenFromLbsByHighAvailableTool skip stale request, lbsUrl="
                    + lbsUrl + ", loginInfo=" + loginInfo);
            return;
        }
        NimLog.d("V2RoomLinkLbs", "getRoomTokenFromLbsByHighAvailableTool: " + lbsUrl + " " + loginInfo);
        try {
            final HighAvailableTool.HavHttpRequest request = new HighAvailableTool.HavHttpRequest();
            request.setUrl(lbsUrl);
            request.setUseHttpDnsIfFail(true);
            request.setRequestScene(2);
            request.setPreflightErrorJson(LbsEvent.toJson(lbsRecord));
            // The body counts as valid only if it parses as JSON and contains all three arrays
            // "link", "weblink" and "quiclink"; anything else, including parse errors, returns
            // false regardless of defaultCheck.
            request.setCheckCallback(new HighAvailableTool.HttpRequestCheckCallback() {
                @Override
                public boolean onHttpRequestCheck(HighAvailableTool.HttpRequestCheckParam param, boolean defaultCheck) {
                    NimLog.d("V2RoomLinkLbs", "HavHttpRequest onHttpRequestCheck: " + param + ", " + defaultCheck);
                    try {
                        JSONObject json = new JSONObject(param.getBody());
                        JSONArray linkArray = json.optJSONArray("link");
                        JSONArray websocketArray = json.optJSONArray("weblink");
                        JSONArray quicLinkArray = json.optJSONArray("quiclink");

                        if (linkArray == null || websocketArray == null || quicLinkArray == null) {
                            NimLog.e("V2RoomLinkLbs", "HavHttpRequest onHttpRequestCheck link array null false: " + json + " " + param
                                    + " " + defaultCheck);
                            return false;
                        }

                        NimLog.d("V2RoomLinkLbs", "HavHttpRequest onHttpRequestCheck true: " + json + " " + param
                                + " " + defaultCheck);
                        return true;
                    } catch (Throwable throwable) {
                        NimLog.e("V2RoomLinkLbs", "HavHttpRequest onHttpRequestCheck false: " + throwable + " " + param
                                + " " + defaultCheck, throwable);
                        return false;
                    }
                }
            });
            request.setCompleteCallback(new HighAvailableTool.HttpRequestCompleteCallback() {
                @Override
                public void onHttpRequestComplete(HighAvailableTool.HttpRequestCompleteParam param) {
                    NimLog.d("V2RoomLinkLbs", "HavHttpRequest onHttpRequestComplete: " + param);
                    // A null completion param, a missing code or a non-success code all go to
                    // onLbsFailed, which may try the next LBS URL; a success body is parsed with
                    // tryHavToolWhenFail false so this path cannot loop back to the tool.
                    if (param == null) {
                        onLbsFailed(LbsSourceType.LBS, lbsUrl, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(),
                                "HavHttpRequest by HighAvailableTool onHttpRequestComplete null", null,
                                callback, state);
                        return;
                    }
                    if (param.getCode() != null && param.getCode().getErrorCode() == V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode()) {
                        handleLbsResponse(param.getBody(), lbsUrl, false, callback, "HighAvailableTool", null,
                                state);
                        return;
                    }

                    onLbsFailed(LbsSourceType.LBS, lbsUrl, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(),
                            "HavHttpRequest by HighAvailableTool onHttpRequestComplete: " + param, null, callback,
                            state);
                }
            });

            final HighAvailableManager highAvailable = PluginManager.getInstance().getCorePlugin().getHighAvailableManager();
            // The request is posted only after the high-availability manager reports ready, so the
            // completion callback can arrive later on another thread; staleness is checked again
            // in the result handlers.
            highAvailable.runWhenReady(new HighAvailableVoidCallback() {
                @Override
                public void onCallBack() {
                    highAvailable.getHighAvailable().getHighAvailableTool().postHttpRequest(request);
                }
            });
        } catch (Throwable throwable) {
            NimLog.e("V2RoomLinkLbs", "get room token from HavHttpRequest exception, loginInfo=" + loginInfo
                    + ", error=" + throwable.getMessage() + ", maybe the callback throws exception!", throwable);
            onLbsFailed(LbsSourceType.LBS, lbsUrl, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(),
                    "HavHttpRequest by HighAvailableTool exception: " + throwable, null,
                    callback, state);
        }
    }

    /**
     * Fallback states are judged only by fallbackGeneration; caller states by their generation and
     * whether the answer was already given.
     */
    private boolean isStaleRequest(RoomLinkManager.RoomTokenCallback callback, RequestState state) {
        synchronized (this) {
            if (isShutdown) {
                return true;
            }
            if (state != null && state.fallback) {
                return !isCurrentRequest(state);
            }
            if (state != null && state.generation != generation) {
                NimLog.d("V2RoomLinkLbs",
                        "getRoomTokenFromLbsByHighAvailableTool skip old generation, " + loginInfo
                                + ", generation=" + state.generation + ", currentGeneration=" + generation);
                return true;
            }
            return callback != null && !checkLbsCallback(callback, state,
                    "getRoomTokenFromLbsByHighAvailableTool");
        }
    }

    /**
     * Parses the body, builds the ordered candidate list, and either reports success or treats an
     * empty list or an exception as failure; tryHavToolWhenFail decides whether that failure gets
     * a high-availability retry (first attempt) or goes to onLbsFailed (second attempt).
     */
    private void handleLbsResponse(String response, String lbsUrl, boolean tryHavToolWhenFail,
                                   RoomLinkManager.RoomTokenCallback callback,
                                   String source,
                                   LbsEvent.Record lbsRecord,
                                   RequestState state) {
        try {
            ChatRoomLbsResponse parsed = ChatRoomLbsResponse.parse(response);
            List<LinkAddress> tcpLinks = parsed.getTcpLinks();
            List<LinkAddress> webLinks = parsed.getWebLinks();
            List<LinkAddress> quicLinks = parsed.getQuicLinks();

            // merge links
            String config = AbTestConfig.getRoomLinkTypeConfig();
            List<LinkAddress> links;
            // With no type config the combined list stays empty and the TCP fallback below is
            // used.
            if (TextUtils.isEmpty(config)) {
                links = new ArrayList<>();
            } else {
                // The config gives per-type counts; missing tcp or websocket entries count as
                // zero. The quic count is only logged, since combineLinksCyclic receives zero for
                // it.
                Map<String, Integer> typeCount = RoomLinkManager.parseTypeCounts(config);
                Integer tcpCount = typeCount.get("tcp");
                int tcp = tcpCount == null ? 0 : tcpCount;
                Integer websocketCount = typeCount.get("websocket");
                int websocket = websocketCount == null ? 0 : websocketCount;
                Integer quicCount = typeCount.get("quic");

                links = RoomLinkManager.combineLinksCyclic(tcpLinks, webLinks, quicLinks, tcp, websocket, 0);
                NimLog.d("V2RoomLinkLbs", "combineLinksCyclic: " + "tcp(" + tcpCount + ") websocket(" + websocketCount + ") quic(" +
                        quicCount + ")\n" + CollectionUtil.join(links, ",", new CollectionUtil.Transformer() {
                    @Override
                    public Object transform(Object origin) {
                        LinkAddress link = (LinkAddress) origin;
                        return formatLink(link);
                    }

                    public String formatLink(LinkAddress link) {
                        return link.getAddress() + "(" + link.getType() + ")";
                    }
                }));
            }

            // If the configured mix yields nothing (no config, zero counts or empty arrays), all
            // TCP links are used in their parsed order.
            if (links.isEmpty()) {
                links = new ArrayList<>(tcpLinks);

                NimLog.d("V2RoomLinkLbs", "fallback to tcpLinkAddresses: " + "config(" + config + ") " +
                        CollectionUtil.join(links, ",", new CollectionUtil.Transformer() {
                            @Override
                            public Object transform(Object origin) {
                                LinkAddress link = (LinkAddress) origin;
                                return formatLink(link);
                            }

                            public String formatLink(LinkAddress link) {
                                return link.getAddress() + "(" + link.getType() + ")";
                            }
                        }));
            }

            // Even with no usable addresses the region from the response is stored.
            if (links.isEmpty()) {
                persistRegion(parsed);
                if (tryHavToolWhenFail) {
                    if (lbsRecord != null) {
                        lbsRecord.setDescription("no addressed in response by " + source + ": " + response);
                    }
                    fetchLbsByHavTool(lbsUrl, callback, lbsRecord, state);
                } else {
                    onLbsFailed(LbsSourceType.LBS, lbsUrl, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(),
                            "no addressed in response by " + source + ": " + response, response, callback,
                            state);
                }
            } else {
                // On the HTTP-client path the first-attempt record is reported as a successful
                // caller event; on the high-availability path the record is null and nothing is
                // reported here.
                reportCallerRecord(lbsRecord);
                onRoomTokenSucceed(LbsSourceType.LBS, lbsUrl, links, parsed, response, callback, state);
            }
        } catch (Throwable t) {
            // Parse or processing exceptions take the same two-way route as an empty list.
            NimLog.e("V2RoomLinkLbs", "handleLbsResponse " + t, t);
            if (tryHavToolWhenFail) {
                if (lbsRecord != null) {
                    lbsRecord.setDescription("ex when handle response by " + source + ": " + response + " " + t);
                }
                fetchLbsByHavTool(lbsUrl, callback, lbsRecord, state);
            } else {
                onLbsFailed(LbsSourceType.LBS, lbsUrl, V2NIMErrorCode.V2NIM_ERROR_CODE_DISCONNECTED.getCode(),
                        "ex when handle response by " + source + ": " + response + " " + t, response, callback,
                        state);
            }
        }
    }

    private void persistRegion(ChatRoomLbsResponse parsed) {
        String appKey = ChatRoomKeys.getAppKey(loginInfo);
        if (ChatRoomLbsStateManager.persistRegion(appKey, parsed.getRegion())) {
            NimLog.d("V2RoomLinkLbs", "persistSharedLbsRegion success, loginInfo=" + loginInfo
                    + ", region=" + parsed.getRegion());
        }
    }

    /**
     * Copies the HTTP record into a separate successful LBS event (status 0, description
     * "success") because the record was built with failure defaults; errors while reporting are
     * only logged.
     */
    private void reportCallerRecord(LbsEvent.Record lbsRecord) {
        if (lbsRecord == null) {
            return;
        }
        try {
            LbsEvent caller = new LbsEvent();
            caller.setType(1);
            caller.setScene(2);
            caller.setState(0);
            caller.setStartTime(lbsRecord.getStartTime());
            caller.setDuration(lbsRecord.getDuration());
            caller.setSucceed(true);

            LbsEvent.Record record = new LbsEvent.Record();
            record.setUrl(lbsRecord.getUrl());
            record.setCode(lbsRecord.getCode());
            record.setMessage(lbsRecord.getMessage());
            record.setBody(lbsRecord.getBody());
            record.setStartTime(lbsRecord.getStartTime());
            record.setDuration(lbsRecord.getDuration());
            record.setFallback(false);
            record.setStatus(0);
            record.setDescription("success");
            caller.addRecord(record);

            NimLog.d("V2RoomLinkLbs", "reportChatRoomCallerLbsRecord, code=" + lbsRecord.getCode());
            EventReporter.report(caller);
        } catch (Throwable t) {
            NimLog.e("V2RoomLinkLbs", "reportChatRoomCallerLbsRecord failed", t);
        }
    }

    /**
     * Builds a record pre-filled as a failure (status -1, lbsError as description); duration is
     * clamped to zero if the clock moved backwards, e.g. start 1000 and end 990 give 0.
     */
    private LbsEvent.Record buildLbsRecord(String lbsUrl, int lbsCode,
                                           String body, String error,
                                           long startTime, long endTime,
                                           String lbsError) {
        LbsEvent.Record record = new LbsEvent.Record();
        record.setUrl(lbsUrl);
        record.setCode(lbsCode);
        record.setMessage(error == null ? "" : error);
        record.setBody(body);
        record.setStartTime(startTime);
        record.setDuration(Math.max(0L, endTime - startTime));
        record.setFallback(false);
        record.setStatus(-1);
        record.setDescription(lbsError);
        return record;
    }

    /**
     * A prefetch result does not invoke a callback and replaces cached links only while it is
     * still the current prefetch. A caller result replaces them only if it wins the single answer,
     * so a result arriving after the timeout is also kept out of the cache. Region and link state
     * are persisted in every case, snapshots only when the cache was replaced.
     */
    private void onRoomTokenSucceed(LbsSourceType type, final String lbsUrl,
                                    List<LinkAddress> linkAddressList,
                                    ChatRoomLbsResponse parsed,
                                    final String response,
                                    RoomLinkManager.RoomTokenCallback callback,
                                    RequestState state) {
        boolean invokeCallback;
        LinkSelection selection;
        synchronized (this) {
            if (state != null && state.fallback) {
                boolean current = isCurrentRequest(state);
                invokeCallback = false;
                // For a current prefetch the links are updated and the prefetch released, and
                // boundedWaiting is cleared only if the prefetch was started with boundedWait
                // true; a stale prefetch changes nothing in memory.
                selection = updateLinkCache(linkAddressList, parsed, current && state.boundedWait, false, current);
            } else {
                invokeCallback = callback != null && consumeLbsCallback(callback, state, "success");
                // With a callback, both the link update and the end of the bounded wait follow the
                // claim; the callback == null terms let a non-fallback request without a caller
                // update links and finish the prefetch.
                selection = updateLinkCache(linkAddressList, parsed, invokeCallback || callback == null,
                        invokeCallback || callback == null, callback == null);
            }
            persistLinkState(parsed, selection.timestamp, selection.networkType);
            if (selection.updated) {
                saveLinks(linkAddressList);
            }
            NimLog.d("V2RoomLinkLbs", "onGetRoomTokenFromLbsSucceed " + CollectionUtil.listToString(linkAddressList)
                    + " " + selection.networkType + " " + selection.timestamp);
        }

        // Reported for every successful response, including ones whose links were discarded.
        reportLbsResult(response, V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode(), "");

        if (invokeCallback) {
            ChatRoomReportManager.getInstance().onLbsResult(loginInfo.getRoomId(), V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode(), type, lbsUrl);
            // The room-level result is recorded before the shutdown check, so it is kept even when
            // the callback is suppressed.
            if (isShutdown) {
                NimLog.e("V2RoomLinkLbs", "onGetRoomTokenFromLbsSucceed when shutdown");
                return;
            }
            callback.onGetRoomToken(V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode());
        }
    }

    /**
     * Applies the decisions made by onRoomTokenSucceed: replacing the list resets the round-robin
     * index and stamps network, time and the response TTL. The returned LinkSelection carries
     * those stamps and whether a replacement happened. Must run under the instance lock.
     */
    private LinkSelection updateLinkCache(List<LinkAddress> linkAddressList,
                                          ChatRoomLbsResponse parsed,
                                          boolean updateLinks,
                                          boolean finishBoundedWait,
                                          boolean finishPrefetch) {
        int network = NetworkUtil.getNetworkType(SdkContext.getContext());
        long timestamp = System.currentTimeMillis();
        if (updateLinks) {
            // clearCachedLinks also resets cachedLinkIndex and linksFromLbs, which is set back to
            // true just below.
            clearCachedLinks();
            this.cachedLinks.addAll(linkAddressList);
            networkType = network;
            lastUpdateTime = timestamp;
            ttlMs = parsed.getTtl();
            linksFromLbs = true;
        }
        if (finishBoundedWait) {
            boundedWaiting = false;
        }
        if (finishPrefetch) {
            prefetching = false;
            releasePrefetch();
        }
        return new LinkSelection(network, timestamp, updateLinks);
    }

    /**
     * State for a request that cannot reach any LBS URL. A caller request still opens a new
     * generation but is marked already answered, because onLbsUnavailable answers it directly and
     * no timeout is scheduled; a callback-less one bumps fallbackGeneration. Either way any
     * prefetch of this instance ends.
     */
    private RequestState nextRequestState(RoomLinkManager.RoomTokenCallback callback) {
        int requestGeneration;
        if (callback != null) {
            requestGeneration = ++generation;
            boundedWaitConsumed = true;
            boundedWaitTimedOut = false;
            boundedWaiting = false;
        } else {
            requestGeneration = ++fallbackGeneration;
        }
        prefetching = false;
        releasePrefetch();
        return new RequestState(requestGeneration, callback == null, false, nextTryAddressIndex);
    }

    /**
     * Always reports the result; only a caller also gets the room-level report and the callback,
     * which is skipped after shutdown.
     */
    private void onLbsUnavailable(int resCode, String error, RoomLinkManager.RoomTokenCallback callback) {
        reportLbsResult(null, resCode, error);
        if (callback == null) {
            return;
        }
        ChatRoomReportManager.getInstance().onLbsResult(loginInfo.getRoomId(), resCode, LbsSourceType.LBS, error);
        if (isShutdown) {
            NimLog.e("V2RoomLinkLbs", "onGetRoomTokenFromLbsUnavailable when shutdown");
            return;
        }
        callback.onGetRoomToken(resCode);
    }

    /**
     * @param type      type of lbs
     * @param lbsUrl    lbs url
     * @param resCode   resolve error code
     * @param error     error msg
     * @param response  response of lbs
     * @param callback  callback
     */
    private void onLbsFailed(LbsSourceType type, final String lbsUrl, int resCode,
                             String error,
                             String response,
                             RoomLinkManager.RoomTokenCallback callback,
                             RequestState state) {
        final int nextIndex;
        final int lbsAddressSize;
        final String nextLbsUrl;
        final boolean notifyFailure;
        final boolean lateGeneration;
        RequestState retryState;
        // Decides under the lock whether this failure still matters and which URL comes next.
        // Example with three URLs: a caller failure at index 0 sets nextTryAddressIndex to 1 and
        // retries URL 1; a failure at index 2 gives nextIndex 3, no URL, and the caller is told of
        // the failure.
        synchronized (this) {
            if ((state != null && state.fallback && !isCurrentRequest(state))
                    || (callback != null && !checkLbsCallback(callback, state, "onGetRoomTokenFromLbsFailed"))) {
                lateGeneration = true;
                nextIndex = 0;
                lbsAddressSize = 0;
                nextLbsUrl = null;
                retryState = null;
                notifyFailure = false;
            } else {
                lateGeneration = false;
                // A prefetch walks the list through its own lbsIndex and leaves
                // nextTryAddressIndex alone, while a caller request advances the shared index, so
                // later caller requests start after the URLs that failed.
                final int tryAddressIndex = state != null && state.fallback ? state.lbsIndex : nextTryAddressIndex;
                NimLog.e("V2RoomLinkLbs", "onGetRoomTokenFromLbsFailed " + type + " " + lbsUrl + " "
                        + loginInfo + " " + resCode + " " + error + " " + tryAddressIndex);
                nextIndex = tryAddressIndex + 1;
                if (state == null || !state.fallback) {
                    nextTryAddressIndex = nextIndex;
                }
                List<String> lbsAddresses = LbsConfig.getChatRoomLbsList();
                int size = lbsAddresses == null ? 0 : lbsAddresses.size();
                lbsAddressSize = size;
                nextLbsUrl = size > 0 && nextIndex < size ? lbsAddresses.get(nextIndex) : null;
                // A prefetch retry gets a copy with the new index; a caller retry reuses its state
                // because its index lives in nextTryAddressIndex.
                retryState = nextLbsUrl == null ? null
                        : state != null && state.fallback ? state.withLbsIndex(nextIndex) : state;
                // With no URL left the request ends here: the caller's answer is claimed and any
                // prefetch released before the callback runs outside the lock.
                if (nextLbsUrl == null) {
                    if (callback != null) {
                        boundedWaitConsumed = true;
                        boundedWaiting = false;
                    }
                    prefetching = false;
                    releasePrefetch();
                }
                notifyFailure = nextLbsUrl == null && callback != null;
            }
        }
        // lbs request fail, try next lbs address
        if (lateGeneration) {
            // A superseded or already answered request only reports its result; it neither retries
            // nor calls back.
            NimLog.d("V2RoomLinkLbs", "onGetRoomTokenFromLbsFailed skip late generation, " + loginInfo
                    + ", lbsUrl=" + lbsUrl + ", resCode=" + resCode + ", errorMessage=" + error);
            reportLbsResult(response, resCode, error);
            return;
        }
        if (nextLbsUrl != null) {
            NimLog.e("V2RoomLinkLbs", "onGetRoomTokenFromLbsFailed retry next lbs: " + loginInfo
                    + " " + nextIndex + "/" + lbsAddressSize);
            // The retry starts again with the plain HTTP client for the next URL, so each URL can
            // get both an HTTP and a high-availability attempt.
            fetchLbsByHttpClient(nextLbsUrl, callback, retryState);
            return;
        }
        reportLbsResult(response, resCode, error);
        if (notifyFailure) {
            ChatRoomReportManager.getInstance().onLbsResult(loginInfo.getRoomId(), resCode, type, lbsUrl + " " + error);
            if (isShutdown) {
                NimLog.e("V2RoomLinkLbs", "onGetRoomTokenFromLbsFailed when shutdown");
                return;
            }
            callback.onGetRoomToken(resCode);
        }
    }

    /**
     * Success maps to a null error, any other code to an error carrying the code and a non-null
     * message.
     */
    private void reportLbsResult(final String response, final int resCode, final String error) {
        final V2ErrorImpl reportError = (resCode == V2NIMErrorCode.V2NIM_ERROR_CODE_SUCCESS.getCode()) ? null :
                new V2ErrorImpl(resCode, error == null ? "" : error);
        LbsResultReporter.report(clientType, response, reportError);
    }

    /**
     * Empties the queue and its count so the next loadDefaultLinks selects afresh.
     */
    public synchronized void clearDefaultLinks() {
        defaultLinkCount = 0;
        defaultLinks.clear();
    }

    /**
     * get default links
     */
    public synchronized boolean loadDefaultLinks() {
        // A non-empty queue is kept, so remaining defaults are not reloaded until the queue drains
        // or is cleared.
        if (!this.defaultLinks.isEmpty()) {
            return true;
        }

        DefaultLinkSelector.LinkSelection selection = DefaultLinkSelector.selectLinks(ChatRoomKeys.getAppKey(loginInfo));
        if (!selection.hasLinks()) {
            NimLog.e("V2RoomLinkLbs", "getLinkFromDefault skip, loginInfo=" + loginInfo + ", source=" + selection.getOrigin()
                    + ", region=" + selection.getRegion() + ", regionSource=" + selection.getRegionSource()
                    + ", invalidLinkCount=" + selection.getInvalidCount()
                    + ", diagnostic=" + selection.getReason());
            return false;
        }

        List<LinkAddress> links = selection.getLinks();
        NimLog.d("V2RoomLinkLbs", "getLinkFromDefault success, loginInfo=" + loginInfo + ", source=" + selection.getOrigin()
                + ", region=" + selection.getRegion() + ", regionSource=" + selection.getRegionSource()
                + ", invalidLinkCount=" + selection.getInvalidCount()
                + ", defaultLinkCount=" + links.size());
        defaultLinks.clear();
        defaultLinks.addAll(links);
        // Records how many were loaded; the count does not shrink as nextLink polls the queue.
        defaultLinkCount = defaultLinks.size();
        return true;
    }

    /**
     * Already loaded provider links are kept and only rewound to the first one. Otherwise the
     * login option's provider is asked for addresses; empty strings and addresses LinkAddress
     * rejects are dropped, and a throwing provider counts as giving none. Returns false, leaving
     * the list unchanged, when nothing valid remains.
     */
    public synchronized boolean loadProviderLinks() {
        if (!providerLinks.isEmpty()) {
            providerIndex = 0;
            return true;
        }

        List<String> providerAddressList = null;
        List<LinkAddress> providerLinks = new ArrayList<>();
        if (loginInfo.getLoginOption().getLinkProvider() != null) {
            try {
                providerAddressList = loginInfo.getLoginOption().getLinkProvider().getLinkAddress(loginInfo.getRoomId(), loginInfo.getAccountId());
            } catch (Throwable t) {
                NimLog.e("V2RoomLinkLbs", "getLinkAddress", t);
            }
            if (providerAddressList != null) {
                int invalidCount = 0;
                for (String address : providerAddressList) {
                    if (TextUtils.isEmpty(address)) {
                        invalidCount++;
                        continue;
                    }
                    LinkAddress linkAddress = new LinkAddress(address);
                    if (linkAddress.isValid()) {
                        providerLinks.add(linkAddress);
                    } else {
                        invalidCount++;
                    }
                }
                if (invalidCount > 0) {
                    NimLog.e("V2RoomLinkLbs", "getLinkFromProvider filter invalid links, loginInfo=" + loginInfo
                            + ", invalidCount=" + invalidCount + ", validCount=" + providerLinks.size());
                }
            }
        } else {
            NimLog.e("V2RoomLinkLbs", "getLinkFromProvider skip as getLinkProvider is null");
        }
        if (providerLinks.isEmpty()) {
            NimLog.d("V2RoomLinkLbs", String.format("getLinkFromProvider isEmpty:" + CollectionUtil.listToString(providerAddressList)));
            return false;
        }

        this.providerLinks.clear();
        this.providerLinks.addAll(providerLinks);
        providerIndex = 0;
        return true;
    }

    /**
     * Returns null when nothing is cached; initial is passed as checkTTL, so only calls with
     * initial true can start a prefetch.
     */
    public synchronized LinkAddress nextCachedLink(boolean initial) {
        if (cachedLinks.isEmpty()) {
            return null;
        }
        return selectCachedLink(initial);
    }

    /**
     * Provider links take priority and cycle indefinitely; otherwise default links are handed out
     * once each and removed, so null comes back once the queue is empty. The full remaining
     * default list is reported before the poll.
     */
    public synchronized LinkAddress nextLink() {
        if (!providerLinks.isEmpty()) {
            return nextProviderLink();
        }
        if (defaultLinks.isEmpty()) {
            return null;
        }
        reportLinks(new ArrayList<>(defaultLinks));
        LinkAddress link = defaultLinks.poll();
        NimLog.d("V2RoomLinkLbs", "popLinkAddress from default link, loginInfo=" + loginInfo);
        return link;
    }

    private LinkAddress nextProviderLink() {
        reportLinks(providerLinks);
        if (providerIndex >= providerLinks.size()) {
            providerIndex = 0;
        }
        return providerLinks.get(providerIndex++);
    }

    /**
     * Round-robin over cachedLinks. With checkTTL, a background refresh starts when caching is
     * enabled, links came from LBS, and either the TTL ran out or the index is at or past the last
     * entry; the pick itself still returns a cached address immediately.
     */
    private LinkAddress selectCachedLink(boolean checkTTL) {
        reportLinks(cachedLinks);
        if (!checkTTL) {
            if (cachedLinkIndex >= cachedLinks.size()) {
                cachedLinkIndex = 0;
            }
            return cachedLinks.get(cachedLinkIndex++);
        }

        long currentTime = System.currentTimeMillis();
        boolean ttlExpired = (currentTime - lastUpdateTime) > ttlMs;

        if (ttlExpired) {
            NimLog.d("V2RoomLinkLbs", "TTL expired: " + currentTime + " - " + lastUpdateTime + " > " + ttlMs);
        }

        // With three cached links, an index of 2 (the last one) or any larger value counts as the
        // last link.
        boolean lastLink = cachedLinkIndex >= cachedLinks.size() - 1;

        if (loginInfo != null && loginInfo.isLinkCacheEnabled() && linksFromLbs && (ttlExpired || lastLink)) {
            prefetchLinks("Prefetching new addresses: " + loginInfo + " " + cachedLinkIndex + " " + cachedLinks.size());
        }

        // Wraps the index, e.g. after handing out index 2 of 3 the next call returns index 0.
        if (cachedLinkIndex >= cachedLinks.size()) {
            cachedLinkIndex = 0;
        }
        return cachedLinks.get(cachedLinkIndex++);
    }

    /**
     * Also used by updateLinkCache before it refills the list.
     */
    public synchronized void clearCachedLinks() {
        cachedLinks.clear();
        cachedLinkIndex = 0;
        linksFromLbs = false;
    }

    public synchronized void clearProviderLinks() {
        providerLinks.clear();
        providerIndex = 0;
    }

    public synchronized int getCachedLinkCount() {
        return cachedLinks.size();
    }

    public synchronized int getDefaultLinkCount() {
        return defaultLinkCount;
    }

    /**
     * The room's own snapshot is preferred; the app-key snapshot, keyed only by app, is a
     * fallback. Fallback links are usable at once but marked as not from LBS, and a prefetch is
     * started for the room's own addresses. A missing or empty snapshot leaves the cache empty.
     */
    private synchronized void restoreLinks() {
        if (!loginInfo.isLinkCacheEnabled()) {
            return;
        }

        boolean cacheFromAppKey = false;
        RoomLinkSnapshotStore.Snapshot snapshot = RoomLinkSnapshotStore.loadRoomSnapshot(loginInfo);
        if (snapshot == null) {
            snapshot = RoomLinkSnapshotStore.loadAppKeySnapshot(loginInfo);
            cacheFromAppKey = snapshot != null;
            if (cacheFromAppKey) {
                NimLog.d("V2RoomLinkLbs", "restore room links from app key fallback snapshot, "
                        + loginInfo + " linkCount=" + snapshot.links.size());
            }
        } else {
            NimLog.d("V2RoomLinkLbs", "restore room links from room snapshot, "
                    + loginInfo + " linkCount=" + snapshot.links.size());
        }
        if (snapshot == null || snapshot.links.isEmpty()) {
            return;
        }
        cachedLinks.clear();
        cachedLinks.addAll(snapshot.links);
        cachedLinkIndex = 0;
        lastUpdateTime = snapshot.updateTime;
        ttlMs = snapshot.ttl;
        networkType = snapshot.networkType;
        linksFromLbs = !cacheFromAppKey;
        if (cacheFromAppKey) {
            prefetchLinks("restore room links from app key fallback snapshot, request precise room lbs, "
                    + loginInfo);
        }
    }

    /**
     * Starts at most one background LBS request per instance and, with a non-empty key, one per
     * app key and room across instances. It is called from synchronized methods and re-enters the
     * lock in requestRoomToken, which Java monitors allow.
     */
    private void prefetchLinks(String msg) {
        if (prefetching) {
            return;
        }
        String key = prefetchKey();
        if (!tryAcquirePrefetch(key)) {
            NimLog.d("V2RoomLinkLbs", "prefetch collapsed, key=" + key + ", " + loginInfo);
            return;
        }
        this.prefetching = true;
        this.prefetchPending = true;
        NimLog.d("V2RoomLinkLbs", msg);
        requestRoomToken(null, loginInfo);
    }

    /**
     * Writes the same list to the room and app-key snapshots using fields just set by
     * updateLinkCache; an empty list writes nothing.
     */
    private void saveLinks(List<LinkAddress> links) {
        if (links.isEmpty()) {
            return;
        }
        RoomLinkSnapshotStore.saveRoomSnapshot(loginInfo, links, lastUpdateTime, ttlMs, networkType);
        RoomLinkSnapshotStore.saveAppKeySnapshot(loginInfo, links, lastUpdateTime, ttlMs, networkType);
    }

    /**
     * Stores the region and caches the parsed response per room and per app key with the given
     * time and network type; called for every successful response, including ones not used for the
     * in-memory list.
     */
    private void persistLinkState(ChatRoomLbsResponse parsed, long timestamp, int type) {
        String appKey = ChatRoomKeys.getAppKey(loginInfo);
        ChatRoomLbsStateManager.persistRegion(appKey, parsed.getRegion());
        ChatRoomLbsStateManager.cacheLinks(appKey, loginInfo.getRoomId(), parsed, timestamp, type);
        ChatRoomLbsStateManager.cacheLinksByKey(appKey, parsed, timestamp, type);
    }

    private void reportLinks(List<LinkAddress> links) {
        ChatRoomReportManager.getInstance().onLinkAddresses(loginInfo.getRoomId(), links);
    }

    /**
     * Bumping both counters makes every in-flight caller or prefetch result stale, and marking the
     * answer consumed turns a pending timeout into a no-op; isShutdown also blocks any callback
     * that already passed its checks.
     */
    public void shutdown() {
        synchronized (this) {
            isShutdown = true;
            generation++;
            fallbackGeneration++;
            boundedWaitConsumed = true;
            boundedWaiting = false;
            prefetching = false;
            releasePrefetch();
        }
    }

    /**
     * An empty key bypasses the collapse, so such a prefetch always proceeds; a key already
     * present returns false and the caller skips its prefetch.
     */
    private static boolean tryAcquirePrefetch(String key) {
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        synchronized (prefetchKeys) {
            if (prefetchKeys.contains(key)) {
                return false;
            }
            prefetchKeys.add(key);
            return true;
        }
    }

    /**
     * Removes the key only if this instance claimed it, and clears prefetchPending first so
     * repeated calls from the several end paths do nothing more.
     */
    private void releasePrefetch() {
        if (!prefetchPending) {
            return;
        }
        prefetchPending = false;
        String key = prefetchKey();
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (prefetchKeys) {
            prefetchKeys.remove(key);
        }
    }

    /**
     * Empty when either the app key or the room id is empty; such prefetches are not deduplicated.
     */
    private String prefetchKey() {
        String appKey = ChatRoomKeys.getAppKey(loginInfo);
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(loginInfo.getRoomId())) {
            return "";
        }
        return appKey + ":" + loginInfo.getRoomId();
    }

    /**
     * Wraps a caller callback with the generation it was issued under; it forwards codes unchanged
     * so that result handlers can read the generation from the callback.
     */
    private static final class GenerationCallback implements RoomLinkManager.RoomTokenCallback {
        private final int generation;
        private final RoomLinkManager.RoomTokenCallback callback;

        private GenerationCallback(int generation, RoomLinkManager.RoomTokenCallback callback) {
            this.generation = generation;
            this.callback = callback;
        }

        @Override
        public void onGetRoomToken(int code) {
            callback.onGetRoomToken(code);
        }
    }

    /**
     * Immutable per-request context passed along the retry chain: generation comes from generation
     * or fallbackGeneration depending on fallback, boundedWait is read on prefetch success, and
     * lbsIndex is the URL index used by prefetch retries.
     */
    private static final class RequestState {
        private final int generation;
        private final boolean fallback;
        private final boolean boundedWait;
        private final int lbsIndex;

        private RequestState(int generation, boolean fallback, boolean boundedWait, int lbsIndex) {
            this.generation = generation;
            this.fallback = fallback;
            this.boundedWait = boundedWait;
            this.lbsIndex = lbsIndex;
        }

        private RequestState withLbsIndex(int lbsIndex) {
            return new RequestState(generation, fallback, boundedWait, lbsIndex);
        }
    }

    /**
     * Result of updateLinkCache: the network type and time used for persistence, and whether the
     * cached list was replaced and should be saved.
     */
    private static final class LinkSelection {
        private final int networkType;
        private final long timestamp;
        private final boolean updated;

        private LinkSelection(int networkType, long timestamp, boolean updated) {
            this.networkType = networkType;
            this.timestamp = timestamp;
            this.updated = updated;
        }
    }
}
