/*
 * Resolves the addresses a client uses to enter a chat room, keeps one pending request per room
 * and caches results for later connection attempts. requestRoomToken picks a source: LBS over HTTP
 * with a high-availability retry, the app's own address callback, or a request over the IM
 * connection. The outcome reaches RoomTokenCallback through finishRequest or finishLbsSuccess,
 * which compare the request object against activeRequests so that superseded or late results are
 * dropped. Successful lists become link providers in runtimeLbsCache, plus a RoomCacheState that
 * carries a generation token. The getters hand out the next address, restore from
 * ChatRoomLbsStateManager snapshots, start deduplicated background prefetches, or fall back to
 * per-room default link queues.
 */
package com.netease.nimlib.chatroom;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.nim.highavailable.HighAvailableTool;
import com.netease.nim.highavailable.HighAvailableVoidCallback;
import com.netease.nimlib.ImLinkState;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.util.TimeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天室地址(token)管理器
 */
public class RoomLinkManager {

    /**
     * 单例
     */
    private static RoomLinkManager instance = new RoomLinkManager();
    /**
     * Created lazily by getHandler; volatile so that the first, unsynchronized read in getHandler
     * sees a fully published instance.
     */
    private volatile Handler handler;

    /**
     * Counts handled LBS failures for all rooms together; requestLinkFromList takes it modulo the
     * list size to rotate LBS URLs, so 3 URLs and 4 failures select index 1.
     */
    private int lbsFailureCount = 0;
    // 按房间保存当前使用的地址列表（LBS 或应用下发）
    private final Map<String, com.netease.nimlib.chatroom.LinkProvider> runtimeLbsCache = new HashMap<>();
    // 保存兜底地址对应的链接队列
    private final Map<String, Queue<com.netease.nimlib.push.net.lbs.LinkAddress>> defaultLinkQueues = new ConcurrentHashMap<>();

    /**
     * Maps a room id to the one request whose result is still wanted. registerRequest overwrites
     * the entry and the finish methods remove it, so a result for any other request object counts
     * as stale. Guarded by its own monitor.
     */
    private final Map<String, RoomLinkRequest> activeRequests = new HashMap<>();
    /**
     * Per-room freshness record for the LBS provider in runtimeLbsCache; its generation is the
     * token a prefetch must still match before refreshPrefetchCache may replace it.
     */
    private final Map<String, RoomCacheState> cacheStates = new ConcurrentHashMap<>();
    /**
     * appKey:roomId keys with a prefetch in flight, used to collapse duplicate prefetches; guarded
     * by its own monitor.
     */
    private final Map<String, Boolean> prefetchKeys = new HashMap<>();
    // 每个房间最近一次选用的地址
    private final Map<String, com.netease.nimlib.push.net.lbs.LinkAddress> currentLinks = new HashMap<>();
    /**
     * Supplies RoomCacheState generations starting at 1; each state write takes the next value, so
     * a token captured before a later write no longer matches.
     */
    private final AtomicLong cacheGeneration = new AtomicLong(1L);

    /**
     * Builds a reduced EnterChatRoomData for cached state: the room id, the given app key, the LBS
     * flag and, in independent mode, account, token and anonymous flag. Prefetches replay only
     * these fields.
     */
    private static EnterChatRoomData copyRoomData(String roomId, EnterChatRoomData data, String appKey) {
        EnterChatRoomData snapshot = new EnterChatRoomData(roomId);
        snapshot.setAppKey(appKey);
        snapshot.setEnableLbs(data.isEnableLbs());

        if (data.isIndependentMode()) {
            snapshot.setIndependentMode(null, data.getAccount(), data.getToken(), data.isAnonymousMode());
        }
        return snapshot;
    }

    /**
     * Chooses which link-type configuration selects addresses, and whether a prefetch goes through
     * LBS HTTP (Scene_LBS) or the IM-link request (Scene_IM).
     */
    enum LinkScene {
        Scene_LBS,
        Scene_IM
    }

    /**
     * 主要是决定如何获取房间地址(token)
     *
     * @param enterData 进入聊天室请求要用到的一些基本数据
     * @param callback  获取token的回调
     */
    public void requestRoomToken(String roomId, RoomTokenCallback callback, EnterChatRoomData enterData) {
        // Each call creates a new request object. Registering it supersedes any earlier request
        // for the same room, and that earlier request's results then fail the identity check in
        // finishRequest.
        RoomLinkRequest request = new RoomLinkRequest();
        request.roomId = roomId;
        request.callback = callback;
        registerRequest(roomId, request);
        // Used only in the log line below; the LBS path applies its own HTTP and bounded-wait
        // timeouts.
        int timeoutSeconds = getLbsRequestTimeoutSeconds();
        com.netease.nimlib.report.RoomLinkReporter.getInstance().startRecord(request.roomId);

        if (enterData.isEnableLbs()) {
            List<String> lbsList = com.netease.nimlib.config.ServerAddresses.getChatRoomLbsList();
            // With no LBS URLs the failure path runs at once, with code 415 and without counting
            // toward lbsFailureCount, and goes straight on to the app, IM-link or default
            // fallbacks.
            if (lbsList == null || lbsList.isEmpty()) {
                onLbsFailedWithFallback(enterData,request, "chatRoomLbsList empty");
                return;
            }
            // The bounded wait is armed before the HTTP call, so a slow LBS answer can be
            // overtaken by the 408 timeout fallback.
            startBoundedWait(enterData,request);
            requestLinkFromList(enterData, request, lbsList);
        } else if (enterData.isIndependentMode()) {
            // The app callback runs on the work handler. data goes to handleRoomTokenResponse as
            // null, so an empty or failed app answer is reported to the callback (code 1001)
            // instead of trying default links.
            com.netease.nimlib.thread.handler.HandlerProvider.getInstance().getWorkHandler().post(() -> {
                handleUserTokenResponse(requestTokenFromApp(enterData), request, true);
            });
        } else if (com.netease.nimlib.abtest.ABTestSwitches.isRoomLinkFromImLinkEnabled()) {
            // 415 is what the callback receives if the IM-link request fails and no default link
            // is available.
            requestLinkFromImLink(enterData,request, 415);
        } else {
            requestTokenFromImLink(enterData,request, 415);
        }
        com.netease.nimlib.log.NimLog.chatRoom("send room token request, set timeout=" + timeoutSeconds * 1000 + ", room id=" + roomId
                + ", independent=" + enterData.isIndependentMode() + ", lbsMode=" + enterData.isEnableLbs());
    }

    /**
     * Asks the server over the existing IM connection for a room address list. fallbackCode is the
     * code the callback gets if this fails and no default link is available. It serves both real
     * requests and Scene_IM prefetches.
     */
    private void requestLinkFromImLink(
            EnterChatRoomData data,
            RoomLinkRequest request,
            int fallbackCode) {
        // Rounded up to whole seconds, unlike the token request, which uses the longer LBS request
        // timeout.
        int timeout = getImLinkTimeoutSeconds();
        com.netease.nimlib.push.protocol.request.GetRoomLinkRequest requestPacket = new com.netease.nimlib.push.protocol.request.GetRoomLinkRequest(request.roomId);
        com.netease.nimlib.biz.task.RequestTask task = new com.netease.nimlib.biz.task.RequestTask(requestPacket, new com.netease.nimlib.biz.task.TaskOption(0, timeout)) {
            @Override
            public void onResponse(com.netease.nimlib.biz.response.Response response) {
                handleImLinkResponse(data, request, response, fallbackCode);
            }
        };
        boolean accepted = com.netease.nimlib.biz.RequestDispatcher.getInstance().send(task);
        com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "requestRoomLinkFromImLink send, accepted=" + accepted
                + ", roomId=" + request.roomId + ", timeout=" + timeout);
        // A task the dispatcher refuses will never get a response, so failure handling starts here
        // directly.
        if (!accepted) {
            finishImLinkFailure(data,request, 415, "13-42 im link send rejected", fallbackCode);
        }
    }

    /**
     * Token-based IM request. On success, the returned strings become app-style addresses through
     * handleRoomTokenResponse; any failure goes straight to the default links.
     */
    private void requestTokenFromImLink(EnterChatRoomData data,RoomLinkRequest request, int fallbackCode) {
        int timeout = getLbsRequestTimeoutSeconds();
        com.netease.nimlib.push.protocol.request.GetRoomTokenRequest requestPacket = new com.netease.nimlib.push.protocol.request.GetRoomTokenRequest(request.roomId);
        com.netease.nimlib.biz.task.RequestTask task = new com.netease.nimlib.biz.task.RequestTask(requestPacket, new com.netease.nimlib.biz.task.TaskOption(0, timeout)) {
            @Override
            public void onResponse(com.netease.nimlib.biz.response.Response response) {
                if (response instanceof com.netease.nimlib.push.protocol.response.GetRoomTokenResponse && response.isSuccess()) {
                    handleRoomTokenResponse((com.netease.nimlib.push.protocol.response.GetRoomTokenResponse) response, request, false, data, fallbackCode);
                } else {
                    // A null response is reported as 415.
                    int code = response == null ? 415 : response.getResCode();
                    fallbackDefaultLinkResult(data, request, "roomTokenFromImLinkFailed", code);
                }
            }
        };
        boolean accepted = com.netease.nimlib.biz.RequestDispatcher.getInstance().send(task);
        com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "requestRoomTokenFromImLink send, accepted=" + accepted
                + ", roomId=" + request.roomId + ", timeout=" + timeout);
        // A refused send gets no response, so the caller's fallbackCode decides the callback code
        // if default links are also missing.
        if (!accepted) {
            fallbackDefaultLinkResult(data, request, "roomTokenFromImLinkSendRejected", fallbackCode);
        }
    }


    /**
     * Handles the IM-link answer: it validates the type and success, then selects addresses with
     * the IM link-type configuration, persists snapshots, and either refreshes prefetch state or
     * completes the current request.
     */
    private void handleImLinkResponse(
            EnterChatRoomData data,
            RoomLinkRequest request,
            com.netease.nimlib.biz.response.Response response,
            int fallbackCode) {
        if (!(response instanceof com.netease.nimlib.push.protocol.response.GetRoomLinkResponse)) {
            com.netease.nimlib.log.NimLog.error("RoomLinkLbs", "onRoomLinkFromImLinkResponse unexpected response, roomId="
                    + request.roomId + ", response=" + response);
            finishImLinkFailure(data,request, 415, "unexpected response: " + response, fallbackCode);
            return;
        }
        com.netease.nimlib.push.protocol.response.GetRoomLinkResponse imResponse = (com.netease.nimlib.push.protocol.response.GetRoomLinkResponse) response;
        if (!imResponse.isSuccess()) {
            String errorMessage = "code=" + imResponse.getResCode();
            com.netease.nimlib.log.NimLog.error("RoomLinkLbs", "onRoomLinkFromImLinkResponse failed, roomId="
                    + request.roomId + ", code=" + imResponse.getResCode() + ", error=" + errorMessage);
            finishImLinkFailure(data,request, imResponse.getResCode(), errorMessage, fallbackCode);
            return;
        }

        // The content is parsed with the same ChatRoomLbsResponse parser as the HTTP LBS answer.
        String content = imResponse.getContent();
        ChatRoomLbsResponse lbsResponse = ChatRoomLbsResponse.parse(content);
        List<com.netease.nimlib.push.net.lbs.LinkAddress> links = selectV1ImLinks(lbsResponse.getTcpLinks(),
                lbsResponse.getWebLinks(),
                lbsResponse.getQuicLinks());
        // An answer with no usable address still updates the persisted region before it is treated
        // as a failure.
        if (links.isEmpty()) {
            cacheLinks(data, lbsResponse);
            finishImLinkFailure(data,request, 415, "no addressed in response:" + content, fallbackCode);
            return;
        }

        // Snapshots are persisted before the prefetch and staleness checks, so restoreRuntimeCache
        // can still use a result that nobody is waiting for.
        cacheRoomLinks(data, request.roomId, lbsResponse);
        // Prefetch requests are created without being registered in activeRequests, so they only
        // refresh cache state and must not reach finishRequest.
        if (request.prefetch) {
            removePrefetchKey(request.prefetchKey);
            boolean cacheUpdated = refreshPrefetchCache(request.roomId, data, request.prefetchToken, lbsResponse);
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "onRoomLinkFromImLinkResponse prefetch runtime cache state "
                    + (cacheUpdated ? "updated" : "skipped") + ", roomId=" + request.roomId);
            return;
        }

        // Provider, state and default-queue changes sit inside the action, so they apply only
        // while this request is still the current one. Dropping the default queue makes a later
        // fallback build a fresh one.
        if (!finishRequest(request, "roomLinkFromImLinkResponse", () -> {
            storeLbsCache(request.roomId, new com.netease.nimlib.push.net.lbs.LbsLinkProvider(links));
            cacheState(request.roomId, data, TimeUtils.now(), lbsResponse.getTtl());
            removeLinkQueue(request.roomId);
            com.netease.nimlib.report.RoomLinkReporter.getInstance().recordResult(request.roomId, 200, com.netease.nimlib.report.types.link.LinkSource.CHATROOM_IM_LBS, content);
            if (request.callback != null) {
                request.callback.onGetRoomToken(200);
                request.callback = null;
            }
        })) {
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "onRoomLinkFromImLinkResponse skip stale request, roomId=" + request.roomId);
        }
    }

    /**
     * For prefetches this only releases the dedup key; for real requests it records the failure
     * and finishes through the default links.
     */
    private void finishImLinkFailure(EnterChatRoomData data,RoomLinkRequest request,  int resCode, String errorMessage, int fallbackCode) {
        if (request.prefetch) {
            removePrefetchKey(request.prefetchKey);
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "finishRoomLinkFromImLinkFailed prefetch finished, roomId="
                    + request.roomId + ", resCode=" + resCode + ", errorMessage=" + errorMessage);
            return;
        }
        // A 200 passed in is recorded as 415, so a failure record does not carry the success code.
        int code = resCode == 200 ? 415 : resCode;
        String message = TextUtils.isEmpty(errorMessage) ? "13-42 im link request failed" : errorMessage;
        // The record uses the IM-link code, but the callback gets fallbackCode when no default
        // link exists. For example, an LBS timeout of 408 followed by an IM-link answer of 500
        // gives a 500 record and a 408 callback.
        finishRequest(request, "roomLinkFromImLinkFailed", () -> {
            com.netease.nimlib.report.RoomLinkReporter.getInstance().recordResult(request.roomId, code, com.netease.nimlib.report.types.link.LinkSource.CHATROOM_IM_LBS, message);
            applyDefaultLinkResult(data, request, "roomLinkFromImLinkFailed", fallbackCode);
        });
    }

    /**
     * Configured timeout in seconds, at least 15: 10000 ms gives 10, which is raised to 15, and
     * 20000 ms gives 20.
     */
    private static int getLbsRequestTimeoutSeconds() {
        return Math.max(com.netease.nimlib.NimRuntime.getTimeoutConfig().getTimeoutMillis() / 1000, 15);
    }

    /**
     * Milliseconds, passed straight to the HTTP client in requestTokenByHttp.
     */
    public static int getLbsHttpTimeout() {
        int timeout = ChatRoomTimeouts.getDefaultFastTimeout();
        com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "getLbsHttpTimeout timeout=" + timeout);
        return timeout;
    }

    /**
     * Converts to seconds, rounding up, with a floor of 1: 2500 ms gives (2500+999)/1000 = 3, and
     * 0 ms gives 0, which is raised to 1.
     */
    private static int getImLinkTimeoutSeconds() {
        int timeoutMs = ChatRoomTimeouts.getDefaultFastTimeout();
        int timeoutSeconds = Math.max(1, (timeoutMs + 999) / 1000);
        com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "getRoomLinkFromImLinkTimeout timeoutMs=" + timeoutMs
                + ", timeout=" + timeoutSeconds);
        return timeoutSeconds;
    }

    /**
     * Arms a timeout for the current LBS attempt. Bumping generation and clearing lbsConsumed
     * under the activeRequests lock lets onBoundedWaitTimeout tell whether the attempt it was
     * scheduled for is still open.
     */
    private void startBoundedWait(EnterChatRoomData data, RoomLinkRequest request) {
        final int generation;
        synchronized (activeRequests) {
            if (activeRequests.get(request.roomId) != request) {
                com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "startLbsBoundedWait skip stale request, roomId=" + request.roomId);
                return;
            }
            generation = request.generation + 1;
            request.generation = generation;
            request.lbsConsumed = false;
            request.boundedWaitTimedOut = false;
        }

        int waitTimeout = ChatRoomTimeouts.getDefaultTimeout();
        com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "startLbsBoundedWait roomId=" + request.roomId
                + ", generation=" + generation + ", waitTimeoutMs=" + waitTimeout);
        // The captured generation, not the field, goes into the timer, so a timer from an earlier
        // call finds a mismatch and does nothing.
        com.netease.nimlib.thread.handler.HandlerProvider.getInstance().getWorkHandler().postDelayed(
                () -> onBoundedWaitTimeout(data, request, generation),
                waitTimeout);
    }

    /**
     * Fires the LBS fallback with 408 if the LBS lookup it belongs to has produced no result yet.
     */
    private void onBoundedWaitTimeout(EnterChatRoomData data, RoomLinkRequest request, int generation) {
        synchronized (activeRequests) {
            if (activeRequests.get(request.roomId) != request) {
                com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "onLbsBoundedWaitTimeout skip stale request, roomId="
                        + request.roomId + ", generation=" + generation);
                return;
            }
            // Skips the timeout if a newer wait was started or an LBS success or failure was
            // already consumed.
            if (generation != request.generation || request.lbsConsumed) {
                com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "onLbsBoundedWaitTimeout skip, roomId=" + request.roomId
                        + ", generation=" + generation + ", currentGeneration=" + request.generation
                        + ", consumed=" + request.lbsConsumed);
                return;
            }
            request.boundedWaitTimedOut = true;
        }

        String message = "chatroom lbs bounded wait timeout, generation=" + generation;
        // The timeout takes the normal failure path, which consumes the LBS outcome. A later LBS
        // success then only updates the persisted snapshot, and a later LBS failure is ignored.
        handleLbsFailure(com.netease.nimlib.report.types.link.LinkSource.LBS, "", data, request, 408, message, true);
    }

    /**
     * App-callback answers come with no enter data, so an empty address list becomes a failure
     * callback rather than a default-link fallback.
     */
    private void handleUserTokenResponse(
            com.netease.nimlib.push.protocol.response.GetRoomTokenResponse response,
            RoomLinkRequest request,
            boolean independent) {
        handleRoomTokenResponse(response, request, independent, null, 415);
    }

    /**
     * Finishes the request from a token-style answer: valid addresses become an AppLinkProvider
     * and a 200 callback. The response code is passed through as-is, except where data is given
     * and the addresses are unusable; then default links decide the result.
     */
    private void handleRoomTokenResponse(
            com.netease.nimlib.push.protocol.response.GetRoomTokenResponse response,
            RoomLinkRequest request,
            boolean independent,
            EnterChatRoomData data,
            int fallbackCode) {
        if (!finishRequest(request, "roomTokenResponse", () -> {
            // independent selects the report source: USER for app-supplied addresses, IM_LINK_V1
            // for the IM token request.
            com.netease.nimlib.report.types.link.LinkSource source = independent ? com.netease.nimlib.report.types.link.LinkSource.USER : com.netease.nimlib.report.types.link.LinkSource.IM_LINK_V1;
            if (response.isSuccess()) {
                if (storeTokenLinks(request.roomId, response.getAddresses())) {
                    com.netease.nimlib.report.RoomLinkReporter.getInstance().recordResult(request.roomId, 200, source, "");
                } else if (data != null) {
                    // With enter data (IM token path or LBS-failure fallback), an empty valid list
                    // falls back to default links. The return skips the callback below because
                    // applyDefaultLinkResult has already called it.
                    com.netease.nimlib.report.RoomLinkReporter.getInstance().recordResult(request.roomId, 415, source, "no valid link in response");
                    applyDefaultLinkResult(data, request, "roomTokenResponseEmpty", fallbackCode);
                    return;
                } else {
                    // Without data, the response itself is turned into a 415 failure so that the
                    // callback below reports it.
                    com.netease.nimlib.report.RoomLinkReporter.getInstance().recordResult(request.roomId, 415, source, "no valid link in response");
                    response.getHeader().setResCode(415);
                    response.setErrorMessage("no valid link in response");
                }
            } else {
                com.netease.nimlib.report.RoomLinkReporter.getInstance().recordResult(request.roomId, response.getResCode(), source, response.getErrorMessage());
            }
            if (request.callback != null) {
                request.callback.onGetRoomToken(response.getResCode());
                request.callback = null;
            }
        })) {
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "onRoomTokenResponse skip stale request, roomId=" + request.roomId
                    + ", fromUser=" + independent + ", resCode=" + response.getResCode());
        }
    }

    /**
     * Rebuilds an LBS runtime provider from a persisted snapshot and starts a prefetch when that
     * snapshot should be refreshed. The result tells the caller whether anything was installed and
     * whether a prefetch was already started.
     */
    private RestoreResult restoreRuntimeCache(String roomId, EnterChatRoomData data, LinkScene scene) {
        String appKey = AppKeyResolver.getEffectiveAppKey(data);
        if (TextUtils.isEmpty(appKey)) {
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "restore runtime lbs cache skip empty appKey, roomId=" + roomId);
            return new RestoreResult(false, false);
        }

        // A room-specific snapshot is preferred; otherwise the app key's shared snapshot is used
        // and flagged as a fallback.
        ChatRoomLbsStateManager.LbsCacheEntry entry = ChatRoomLbsStateManager.getCachedLinks(appKey, roomId);
        boolean appKeyFallback = false;
        if (entry == null) {
            entry = ChatRoomLbsStateManager.getCachedLinksByKey(appKey);
            appKeyFallback = entry != null;
        }

        if (entry == null || entry.getAllLinks().isEmpty()) {
            return new RestoreResult(false, false);
        }

        List<com.netease.nimlib.push.net.lbs.LinkAddress> links = selectLinks(scene, entry.getTcpLinks(),
                entry.getWebLinks(), entry.getQuicLinks());

        if (links.isEmpty()) {
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "restore runtime lbs cache has no selectable address, roomId=" + roomId);
            return new RestoreResult(false, false);
        }

        storeLbsCache(roomId, new com.netease.nimlib.push.net.lbs.LbsLinkProvider(links));
        // lastAddressConsumed is false for app-key fallback snapshots, which stops
        // buildPendingCallback from scheduling another prefetch for them; the prefetch below
        // covers that case.
        cacheWithState(roomId, data, entry, !appKeyFallback);

        // App-key fallback snapshots are always refreshed, so their age is checked only for room
        // snapshots.
        boolean expired = !appKeyFallback && isSnapshotExpired(entry);
        if (appKeyFallback || expired) {
            String reason = appKeyFallback ? "restore appKey fallback snapshot" : "restore expired room snapshot";
            prefetchLink(roomId, reason, scene);
        }
        // The second flag also covers the fallback case. It tells callers a prefetch is already
        // under way, so they select without starting another.
        return new RestoreResult(true, appKeyFallback || expired);
    }


    /**
     * 获取聊天室 LBS 房间地址。
     * 优先使用当前持有的 LBS 地址；没有则尝试从房间内存态快照恢复。
     */
    com.netease.nimlib.push.net.lbs.LinkAddress getLbsRoomLink(String roomId, EnterChatRoomData data) {

        // 1) 优先使用当前持有的 LBS 地址（roomId 维度）。
        com.netease.nimlib.push.net.lbs.LinkAddress liveLink = selectCachedLbsLink(roomId, true, LinkScene.Scene_LBS);
        if (liveLink != null) {
            return liveLink;
        }

        // 2) 从房间内存态快照恢复；需要刷新时恢复过程中已触发 prefetch。
        RestoreResult restoreResult = restoreRuntimeCache(roomId, data, LinkScene.Scene_LBS);
        // Not found means there was no app key, no non-empty snapshot, or no address selectable
        // for the LBS link types.
        if (!restoreResult.found) {
            return null;
        }
        // 恢复时已触发 prefetch 的，选址时不再触发
        return selectCachedLbsLink(roomId, !restoreResult.expired, LinkScene.Scene_LBS);
    }


    /**
     * 获取 13-42 链路的房间地址。
     * 依次尝试当前 LBS 地址、应用下发地址、房间内存态快照，最后按需使用默认地址。
     */
    com.netease.nimlib.push.net.lbs.LinkAddress getImRoomLink(String roomId, EnterChatRoomData data, boolean onEmpty) {
        // 1) LBS 当前持有地址
        com.netease.nimlib.push.net.lbs.LinkAddress liveLink = selectCachedLbsLink(roomId, true, LinkScene.Scene_IM);
        if (liveLink != null) {
            return liveLink;
        }

        // App-delivered addresses (from a token response or the app callback) are tried after live
        // LBS addresses.
        com.netease.nimlib.push.net.lbs.LinkAddress appLink = selectCachedImLink(roomId);
        if (appLink != null) {
            return appLink;
        }


        // Restoring needs the app key from the enter data, so without data it is skipped.
        if (data != null) {
            // 2) 从房间内存态快照恢复
            RestoreResult restoreResult = restoreRuntimeCache(roomId, data, LinkScene.Scene_IM);
            if (restoreResult.found) {
                com.netease.nimlib.push.net.lbs.LinkAddress runtimeLink = selectCachedLbsLink(roomId, !restoreResult.expired, LinkScene.Scene_IM);
                if (runtimeLink != null) {
                    return runtimeLink;
                }
            }
        }

        // Default links are polled only when onEmpty is set; otherwise null signals that nothing
        // is cached.
        return fallbackDefaultLink(roomId, onEmpty, "no 13-42 im link cache, getRoomLinkFromImLink use default link");
    }

    /**
     * 只读取应用下发的地址；没有则按需使用默认地址。
     */
     com.netease.nimlib.push.net.lbs.LinkAddress getAppRoomLink(String roomId, boolean onEmpty) {
        com.netease.nimlib.push.net.lbs.LinkAddress appLink = selectCachedImLink(roomId);
        if (appLink != null) {
            return appLink;
        }
        return fallbackDefaultLink(roomId, onEmpty, "no app link cache, getAppRoomLink use default link");
    }


    /**
     * 依次尝试当前 LBS 地址、应用下发地址，最后使用默认地址。
     * 不触发快照恢复。
     */
     com.netease.nimlib.push.net.lbs.LinkAddress getResolvedLbsRoomLink(String roomId) {
        com.netease.nimlib.push.net.lbs.LinkAddress liveLink = selectCachedLbsLink(roomId, true, LinkScene.Scene_LBS);
        if (liveLink != null) {
            return liveLink;
        }

        com.netease.nimlib.push.net.lbs.LinkAddress nodeLink = selectCachedImLink(roomId);
        if (nodeLink != null) {
            return nodeLink;
        }

        // Unlike the other getters, this always polls the default queue, and each poll removes one
        // default address from it.
        return pollDefaultLink(roomId, "getResolvedLbsRoomLink use default link");
    }



    /**
     * 从 LBS 类型的缓存中选择下一个地址并上报地址列表。
     * needNext=true 时，若缓存地址已用到最后一个或已过期，会触发 prefetch。
     */
    private com.netease.nimlib.push.net.lbs.LinkAddress selectCachedLbsLink(String roomId, boolean needNext, LinkScene scene) {
        com.netease.nimlib.push.net.lbs.LinkAddress link = null;
        List<com.netease.nimlib.push.net.lbs.LinkAddress> links = null;
        PendingLbsCallback callback = null;
        // Taking the link, reading the list and deciding on a prefetch happen under one lock, so
        // buildPendingCallback checks the cursor that was just advanced.
        synchronized (runtimeLbsCache) {
            com.netease.nimlib.chatroom.LinkProvider lbsCache = runtimeLbsCache.get(roomId);
            // Only LBS-type providers are used here; an AppLinkProvider for the room is left to
            // selectCachedImLink.
            if (lbsCache instanceof com.netease.nimlib.push.net.lbs.LbsLinkProvider) {
                link = takeLinkFromCache(roomId, lbsCache);
                if (link != null) {
                    links = lbsCache.getLinks();
                    callback = needNext ? buildPendingCallback(roomId, lbsCache, scene) : null;
                }
            }
        }
        // Reporting and prefetch dispatch run after the lock is released, since a prefetch starts
        // a network request.
        if (link != null) {
            reportLinks(roomId, links);
            applyPendingCallback(callback);
        }
        return link;
    }

    /**
     * Counterpart of selectCachedLbsLink for AppLinkProvider entries; it never schedules a
     * prefetch, because app-delivered lists have no cache state to refresh.
     */
    private com.netease.nimlib.push.net.lbs.LinkAddress selectCachedImLink(String roomId) {
        com.netease.nimlib.push.net.lbs.LinkAddress link = null;
        List<com.netease.nimlib.push.net.lbs.LinkAddress> links = null;
        synchronized (runtimeLbsCache) {
            com.netease.nimlib.chatroom.LinkProvider appCache = runtimeLbsCache.get(roomId);
            if (appCache instanceof com.netease.nimlib.push.net.lbs.AppLinkProvider) {
                link = takeLinkFromCache(roomId, appCache);
                if (link != null) {
                    links = appCache.getLinks();
                }
            }
        }
        if (link != null) {
            reportLinks(roomId, links);
        }
        return link;
    }

    private com.netease.nimlib.push.net.lbs.LinkAddress fallbackDefaultLink(String roomId, boolean onEmpty, String log) {
        return onEmpty
                ? pollDefaultLink(roomId, log)
                : null;
    }


    /**
     * Advances the provider and stores the result as the room's current link, storing null when
     * the provider returns none.
     */
    private com.netease.nimlib.push.net.lbs.LinkAddress takeLinkFromCache(String roomId, com.netease.nimlib.chatroom.LinkProvider lbsCache) {
        com.netease.nimlib.push.net.lbs.LinkAddress link;
        link = lbsCache.nextLink();
        currentLinks.put(roomId, link);
        return link;
    }

    /**
     * Reports the remaining queue and then removes its head, so each call uses up one default
     * address: a queue [a, b] returns a, then b, then null.
     */
    private com.netease.nimlib.push.net.lbs.LinkAddress pollDefaultLink(String roomId, String log) {
        Queue<com.netease.nimlib.push.net.lbs.LinkAddress> queue = defaultLinkQueues.get(roomId);
        if (queue != null && !queue.isEmpty()) {
            reportLinks(roomId, new ArrayList<>(queue));
            com.netease.nimlib.push.net.lbs.LinkAddress link = queue.poll();
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", log + ", roomId=" + roomId);
            currentLinks.put(roomId, link);
            return link;
        }
        return null;
    }

    public com.netease.nimlib.push.net.lbs.LinkAddress getCurrentLink(String roomId) {
        return currentLinks.get(roomId);
    }

    /**
     * Returns null when no link has been chosen for the room yet.
     */
    public String getCurrentLinkAddress(String roomId) {
        com.netease.nimlib.push.net.lbs.LinkAddress link = getCurrentLink(roomId);
        return link == null ? null : link.host + ":" + link.port;
    }

    /**
     * 重置某个聊天室的地址缓存
     */
    void disposeRuntimeLink(String roomId) {
        synchronized (runtimeLbsCache) {
            com.netease.nimlib.chatroom.LinkProvider cached = runtimeLbsCache.get(roomId);
            if (cached != null) {
                // The provider stays in the cache; only its own state is reset.
                cached.reset();
            }
        }
    }

    /**
     * App-delivered providers are kept, but the room's cache state is dropped whatever the
     * provider type.
     */
    private void removeRuntimeCache(String roomId) {
        synchronized (runtimeLbsCache) {
            com.netease.nimlib.chatroom.LinkProvider cache = runtimeLbsCache.get(roomId);
            if (cache instanceof com.netease.nimlib.push.net.lbs.LbsLinkProvider) {
                runtimeLbsCache.remove(roomId);
            }
        }
        cacheStates.remove(roomId);
    }

    /**
     * Keys are collected first because removing entries while iterating entrySet would throw
     * ConcurrentModificationException. AppLinkProvider entries survive.
     */
    private void clearRuntimeCaches() {
        java.util.List<String> lbsRoomIds = new java.util.ArrayList<>();
        synchronized (runtimeLbsCache) {
            for (java.util.Map.Entry<String, com.netease.nimlib.chatroom.LinkProvider> entry : runtimeLbsCache.entrySet()) {
                if (entry.getValue() instanceof com.netease.nimlib.push.net.lbs.LbsLinkProvider) {
                    lbsRoomIds.add(entry.getKey());
                }
            }
            for (String roomId : lbsRoomIds) {
                runtimeLbsCache.remove(roomId);
            }
        }
    }

    /**
     * 重置某个聊天室的地址缓存
     */
    void disposeLinkState(String roomId) {
        synchronized (runtimeLbsCache) {
            com.netease.nimlib.chatroom.LinkProvider cached = runtimeLbsCache.get(roomId);
            if (cached != null) {
                cached.reset();
            }
        }
    }

    /**
     * 清除所有地址信息
     */
    public void clearAllLinks() {
        synchronized (runtimeLbsCache) {
            // Unlike clearRuntimeCaches, this removes every provider type, including app-delivered
            // ones.
            runtimeLbsCache.clear();
            com.netease.nimlib.log.NimLog.chatRoom("enter chat room with %s, clear room link");
        }
        cacheStates.clear();
    }

    /**
     * 登记房间当前的地址请求，覆盖该房间之前的请求。
     */
    private void registerRequest(String roomId, RoomLinkRequest request) {
        synchronized (activeRequests) {
            activeRequests.put(roomId, request);
        }
    }

    /**
     * After this, outstanding results for the room fail the identity check. The room's LBS
     * provider, its state and its prefetch keys are dropped too, so a later prefetch for the room
     * is no longer collapsed.
     */
    public void removeRequest(String roomId) {
        synchronized (activeRequests) {
            activeRequests.remove(roomId);
        }
        removeRuntimeCache(roomId);
        // Keys have the form appKey:roomId, so they are matched by the ':'+roomId suffix.
        removePrefetchKeysFor(roomId);
    }

    /**
     * Clears in-memory request, routing and prefetch state.
     */
    public void clearAllState() {
        // Default link queues, current links and app-delivered providers are not touched here.
        synchronized (activeRequests) {
            activeRequests.clear();
        }
        clearRuntimeCaches();
        cacheStates.clear();
        synchronized (prefetchKeys) {
            prefetchKeys.clear();
        }
    }

    /**
     * 消费一次当前请求的 LBS 回调。
     */
    private boolean tryConsumeCallback(RoomLinkRequest request, String stage) {
        // Claims the single LBS outcome (failure or timeout) of the current bounded wait. It
        // returns false for a stale request or when a success, failure or timeout was already
        // handled, so the fallback chain starts at most once per wait.
        synchronized (activeRequests) {
            if (activeRequests.get(request.roomId) != request) {
                com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "tryConsumeLbsCallback skip stale request, roomId=" + request.roomId
                        + ", stage=" + stage + ", generation=" + request.generation);
                return false;
            }
            if (request.lbsConsumed) {
                com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "tryConsumeLbsCallback skip consumed request, roomId=" + request.roomId
                        + ", stage=" + stage + ", generation=" + request.generation
                        + ", boundedWaitTimedOut=" + request.boundedWaitTimedOut);
                return false;
            }
            request.lbsConsumed = true;
            return true;
        }
    }

    /**
     * Delivers the final outcome once: the first caller for the current request sets
     * terminalConsumed and unregisters the request, and action then runs outside the
     * activeRequests lock.
     */
    private boolean finishRequest(RoomLinkRequest request, String stage, Runnable action) {
        synchronized (activeRequests) {
            if (activeRequests.get(request.roomId) != request) {
                com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "finishCurrentRoomRequest skip stale request, roomId=" + request.roomId
                        + ", stage=" + stage + ", generation=" + request.generation);
                return false;
            }
            if (request.terminalConsumed) {
                com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "finishCurrentRoomRequest skip consumed request, roomId=" + request.roomId
                        + ", stage=" + stage + ", generation=" + request.generation);
                return false;
            }
            request.terminalConsumed = true;
            activeRequests.remove(request.roomId);
        }
        action.run();
        return true;
    }

    /**
     * Stricter variant for an LBS success: it also refuses when lbsConsumed is set, so a success
     * that arrives after a timeout or failure was handled cannot overwrite the fallback's result.
     */
    private boolean finishLbsSuccess(RoomLinkRequest request, String stage, Runnable action) {
        synchronized (activeRequests) {
            if (activeRequests.get(request.roomId) != request) {
                com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "finishCurrentLbsSuccess skip stale request, roomId=" + request.roomId
                        + ", stage=" + stage + ", generation=" + request.generation);
                return false;
            }
            if (request.lbsConsumed || request.terminalConsumed) {
                com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "finishCurrentLbsSuccess skip consumed request, roomId=" + request.roomId
                        + ", stage=" + stage + ", generation=" + request.generation
                        + ", lbsConsumed=" + request.lbsConsumed
                        + ", terminalConsumed=" + request.terminalConsumed);
                return false;
            }
            request.lbsConsumed = true;
            request.terminalConsumed = true;
            activeRequests.remove(request.roomId);
        }
        action.run();
        return true;
    }

    /**
     * 将 token 接口返回的有效地址保存为该房间的应用下发地址
     */
    private boolean storeTokenLinks(String roomId, List<String> links) {
        // Returns false with nothing stored when no address is valid, which lets the caller choose
        // a fallback.
        List<String> validAddresses = filterValidLinks(links, "roomTokenResponse", roomId);
        if (validAddresses.isEmpty()) {
            return false;
        }
        // Replaces any LBS provider for the room; addresses from the token path are kept as
        // strings inside an AppLinkProvider.
        com.netease.nimlib.push.net.lbs.AppLinkProvider lbsData = new com.netease.nimlib.push.net.lbs.AppLinkProvider(roomId, null, null, 3);
        lbsData.setAddresses(validAddresses.toArray(new String[validAddresses.size()]));
        synchronized (runtimeLbsCache) {
            runtimeLbsCache.put(roomId, lbsData);
        }
        return true;
    }

    /**
     * Puts the provider under the runtimeLbsCache lock, replacing any provider of either type for
     * the room.
     */
    private void storeLbsCache(String roomId, com.netease.nimlib.push.net.lbs.LbsLinkProvider lbsData) {
        synchronized (runtimeLbsCache) {
            runtimeLbsCache.put(roomId, lbsData);
        }
    }

    /**
     * Keeps the entries whose LinkAddress is valid, in their original order; null or empty input
     * gives an empty list.
     */
    private List<String> filterValidLinks(List<String> links, String source, String roomId) {
        List<String> validLinks = new ArrayList<>();
        if (links == null || links.isEmpty()) {
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "filter room link empty, source=" + source +
                    ", roomId=" + roomId);
            return validLinks;
        }
        int invalidCount = 0;
        for (String link : links) {
            if (new com.netease.nimlib.push.net.lbs.LinkAddress(link).isValid()) {
                validLinks.add(link);
            } else {
                invalidCount++;
            }
        }
        if (invalidCount > 0) {
            com.netease.nimlib.log.NimLog.error("RoomLinkLbs", "filter invalid room links, source=" + source +
                    ", roomId=" + roomId + ", invalidCount=" + invalidCount +
                    ", validCount=" + validLinks.size());
        }
        return validLinks;
    }

    /**
     * Passes the snapshot's two timing values in the same order isSnapshotExpired passes them to
     * isExpired, so expiry checks based on state and on snapshot agree.
     */
    private void cacheWithState(String roomId, EnterChatRoomData data, ChatRoomLbsStateManager.LbsCacheEntry entry,
            boolean lastAddressConsumed) {
        cacheStateWithFlag(roomId, data, entry.getResponseTtl(), entry.getTimeout(), lastAddressConsumed);
    }

    /**
     * For fresh results lastAddressConsumed is true, so buildPendingCallback may later start a
     * prefetch.
     */
    private void cacheState(String roomId, EnterChatRoomData data, long updatedAt, long expireDuration) {
        cacheStateWithFlag(roomId, data, updatedAt, expireDuration, true);
    }

    /**
     * Each write gets a new generation, which invalidates any prefetch token taken from the
     * previous state.
     */
    private void cacheStateWithFlag(String roomId, EnterChatRoomData data, long updatedAt, long expireDuration,
            boolean lastAddressConsumed) {
        cacheStates.put(roomId, new RoomCacheState(roomId, data, updatedAt, expireDuration,
                cacheGeneration.getAndIncrement(), lastAddressConsumed));
    }

    /**
     * Only the room's cache state is refreshed here; the prefetched addresses have already gone to
     * ChatRoomLbsStateManager through cacheRoomLinks, not to the runtime provider.
     */
    private boolean refreshPrefetchCache(String roomId, EnterChatRoomData data, long prefetchToken,
            ChatRoomLbsResponse response) {
        String appKey = AppKeyResolver.getEffectiveAppKey(data);
        if (TextUtils.isEmpty(appKey)) {
            return false;
        }
        synchronized (runtimeLbsCache) {
            // If the LBS provider was removed or replaced in the meantime, its state no longer
            // describes anything and is dropped.
            if (!(runtimeLbsCache.get(roomId) instanceof com.netease.nimlib.push.net.lbs.LbsLinkProvider)) {
                cacheStates.remove(roomId);
                return false;
            }
            RoomCacheState state = cacheStates.get(roomId);
            // A different app key, or a generation other than the one captured at dispatch, means
            // the state was rewritten after the prefetch began.
            if (state == null || !TextUtils.equals(state.appKey, appKey) || state.generation != prefetchToken) {
                com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "refreshPrefetchCacheState skip stale state, roomId=" + roomId
                        + ", effectiveAppKey=" + appKey + ", prefetchCacheToken=" + prefetchToken);
                return false;
            }
            // Restarts the expiry clock at now with the new ttl and issues a new generation.
            cacheState(roomId, data, TimeUtils.now(), response.getTtl());
            return true;
        }
    }

    private boolean isSnapshotExpired(ChatRoomLbsStateManager.LbsCacheEntry entry) {
        return isExpired(entry.getResponseTtl(), entry.getTimeout());
    }

    /**
     * The first argument is the start time and the second the lifetime; a lifetime of 0 or less
     * means not expired. Example: start 1000, lifetime 500, now 1600 gives 600 > 500, so expired.
     */
    private boolean isExpired(long timeout, long ttl) {
        return ttl > 0 && TimeUtils.now() - timeout > ttl;
    }

    /**
     * Decides whether handing out an address should start a background refresh: it does when the
     * cursor has reached the last address or the state has outlived its ttl, and only for states
     * with lastAddressConsumed set. With 3 addresses and cursor 2, 2 >= 2 triggers it.
     */
    private PendingLbsCallback buildPendingCallback(String roomId, com.netease.nimlib.chatroom.LinkProvider cached,
            LinkScene scene) {
        if (!(cached instanceof com.netease.nimlib.push.net.lbs.LbsLinkProvider)) {
            return null;
        }
        RoomCacheState state = cacheStates.get(roomId);
        if (state == null || TextUtils.isEmpty(state.appKey)) {
            return null;
        }
        com.netease.nimlib.push.net.lbs.LbsLinkProvider lbs = (com.netease.nimlib.push.net.lbs.LbsLinkProvider) cached;
        List<com.netease.nimlib.push.net.lbs.LinkAddress> addresses = lbs.getLinks();
        int addressCount = addresses == null ? 0 : lbs.getLinks().size();
        boolean consumedLastAddress = state.lastAddressConsumed && addressCount > 0
                && lbs.getCursor() >= addressCount - 1;
        boolean expired = state.lastAddressConsumed && isExpired(state.updatedAt, state.expireDuration);
        if (!consumedLastAddress && !expired) {
            return null;
        }
        // The state's generation is passed in the timeoutMs slot and becomes the prefetch token.
        return new PendingLbsCallback(roomId, state.data, "v1 cache consumedLastAddress=" + consumedLastAddress
                + ", expired=" + expired, state.generation, scene);

    }

    private void applyPendingCallback(PendingLbsCallback callback) {
        if (callback == null) {
            return;
        }
        dispatchPrefetch(callback.scene, callback.roomId, callback.data, callback.reason, callback.timeoutMs);
    }

    /**
     * Uses the saved snapshot data and generation, so a state must exist; restoreRuntimeCache
     * writes one just before it calls this.
     */
    private void prefetchLink(String roomId, String reason, LinkScene type) {
        RoomCacheState state = cacheStates.get(roomId);
        if (state == null) {
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "prefetch skip missing cache state, roomId=" + roomId
                    + ", reason=" + reason);
            return;
        }
        dispatchPrefetch(type, roomId, state.data, reason, state.generation);
    }

    /**
     * Scene_IM refreshes through the IM-link request; any other scene goes through LBS HTTP.
     */
    private void dispatchPrefetch(LinkScene type, String roomId, EnterChatRoomData data, String reason,
            long prefetchCacheGeneration) {
        if (type == LinkScene.Scene_IM) {
            prefetchImLink(roomId, data, reason, prefetchCacheGeneration);
        } else {
            prefetchLbsLink(roomId, data, reason, prefetchCacheGeneration);
        }
    }

    /**
     * Runs an LBS HTTP lookup with a request that is not registered in activeRequests and has no
     * bounded wait; every result handler returns early when request.prefetch is set.
     */
    private void prefetchLbsLink(String roomId, EnterChatRoomData data, String reason, long prefetchCacheGeneration) {
        String appKey = AppKeyResolver.getEffectiveAppKey(data);
        if (TextUtils.isEmpty(appKey)) {
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "prefetch skip empty appKey, roomId=" + roomId +
                    ", reason=" + reason);
            return;
        }
        // Allows one prefetch in flight per app key and room; the success and failure handlers
        // release the key.
        String key = appKey + ":" + roomId;
        synchronized (prefetchKeys) {
            if (prefetchKeys.containsKey(key)) {
                com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "prefetch collapsed, key=" + key + ", reason=" + reason);
                return;
            }
            prefetchKeys.put(key, Boolean.TRUE);
        }
        List<String> lbsList = com.netease.nimlib.config.ServerAddresses.getChatRoomLbsList();
        if (lbsList == null || lbsList.isEmpty()) {
            // Released here because no request will finish to release it.
            removePrefetchKey(key);
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "prefetch skip empty lbs list, key=" + key +
                    ", reason=" + reason);
            return;
        }
        RoomLinkRequest request = new RoomLinkRequest();
        request.roomId = roomId;
        request.prefetch = true;
        request.prefetchKey = key;
        request.prefetchToken = prefetchCacheGeneration;
        com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "prefetch room token, key=" + key + ", reason=" + reason);
        requestLinkFromList(data, request, lbsList);
    }

    /**
     * Same dedup and token handling as prefetchLbsLink, but the lookup goes over the IM connection
     * through requestLinkFromImLink.
     */
    private void prefetchImLink(String roomId, EnterChatRoomData data, String reason, long prefetchCacheGeneration) {
        String appKey = AppKeyResolver.getEffectiveAppKey(data);
        if (TextUtils.isEmpty(appKey)) {
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "prefetch im link skip empty appKey, roomId=" + roomId +
                    ", reason=" + reason);
            return;
        }
        String key = appKey + ":" + roomId;
        synchronized (prefetchKeys) {
            if (prefetchKeys.containsKey(key)) {
                com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "prefetch im link collapsed, key=" + key +
                        ", reason=" + reason);
                return;
            }
            prefetchKeys.put(key, Boolean.TRUE);
        }
        RoomLinkRequest request = new RoomLinkRequest();
        request.roomId = roomId;
        request.prefetch = true;
        request.prefetchKey = key;
        request.prefetchToken = prefetchCacheGeneration;
        com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "prefetch room link from im link, key=" + key +
                ", reason=" + reason);
        requestLinkFromImLink(data,request, 415);
    }

    /**
     * Ignores null or empty keys; otherwise removes the key under the prefetchKeys lock.
     */
    private void removePrefetchKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        synchronized (prefetchKeys) {
            prefetchKeys.remove(key);
        }
    }

    private void removePrefetchKeysFor(String roomId) {
        synchronized (prefetchKeys) {
            List<String> matched = new ArrayList<>();
            for (String key : prefetchKeys.keySet()) {
                if (key != null && key.endsWith(":" + roomId)) {
                    matched.add(key);
                }
            }
            for (String key : matched) {
                prefetchKeys.remove(key);
            }
        }
    }

    private void reportLinks(String roomId, List<com.netease.nimlib.push.net.lbs.LinkAddress> links) {
        com.netease.nimlib.report.RoomLinkReporter.getInstance().recordLinks(roomId, links);
    }

    /**
     * 从外部获取房间地址(token)
     *
     * @return 通过 token 接口返回的细项信息
     */
    private com.netease.nimlib.push.protocol.response.GetRoomTokenResponse requestTokenFromApp(EnterChatRoomData data) {
        // Wraps the app callback's answer in a GetRoomTokenResponse so it is handled like a server
        // answer. On success only the addresses are set; otherwise the header code becomes 1001
        // and the message explains why.
        com.netease.nimlib.push.protocol.response.GetRoomTokenResponse response = new com.netease.nimlib.push.protocol.response.GetRoomTokenResponse();
        com.netease.nimlib.push.packet.PacketHeader header = new com.netease.nimlib.push.packet.PacketHeader();
        response.setHeader(header);
        try {
            // The account is passed only outside independent mode; in independent mode the
            // callback receives null.
            List<String> links = data.getIndependentModeCallback().getChatRoomLinkAddresses(data.getRoomId(), data.isIndependentMode() ? null : data.getAccount());
            List<String> addresses = filterValidLinks(links, "appCallback", data.getRoomId());
            if (!addresses.isEmpty()) {
                response.setAddresses(addresses);
                com.netease.nimlib.log.NimLog.chatRoom("get room token from app success, tokens are " + Arrays.toString(addresses.toArray()));
                return response;
            } else {
                String reason = "get room token from app failed, as get empty, roomId=" + data.getRoomId();
                com.netease.nimlib.log.NimLog.chatRoom(reason);
                response.setErrorMessage(reason);
            }
        } catch (Throwable e) {
            // Any throwable, including one caused by null data or by the callback itself, becomes
            // a 1001 failure instead of escaping.
            e.printStackTrace();
            String reason;
            if (data == null) {
                reason = "get room token from app exception, enter room data is null! Maybe the room has been reset before: " + e;
            } else {
                reason = "get room token from app exception, roomId=" + data.getRoomId() + ", error=" + e + ", maybe the callback throws exception!";
            }
            com.netease.nimlib.log.NimLog.chatRoom(reason);
            response.setErrorMessage(reason);
        }
        header.setResCode(1001);
        return response;
    }

    /**
     * 通过 LBS 获取房间地址(token)，按失败次数轮换使用的 LBS 地址
     *
     * @param data    进入聊天室请求要用到的一些基本数据
     * @param request 当前的地址请求
     * @param lbsList LBS 地址列表
     */
    private void requestLinkFromList(EnterChatRoomData data, RoomLinkRequest request, List<String> lbsList) {
        // Rotation is global, not per room: with 3 URLs and lbsFailureCount 4, the URL at index 1
        // is used.
        String lbsUrl = lbsList.get(lbsFailureCount % lbsList.size());
        requestTokenByHttp(lbsUrl, data, request);
    }

    /**
     * 将数据附加到 URI 查询部分
     *
     * @return 携带参数的地址
     */
    public static String appendQueryParams(String lbsUrl, Map<String, String> params) {
        // Values are URL-encoded as UTF-8 but keys are not, and entries with an empty key or value
        // are skipped. A URL without '?' gets '?', then key=value pairs joined by '&'; a value "a
        // b" is written as "a+b".
        if (params != null && params.size() > 0) {
            StringBuilder hasParams = new StringBuilder(lbsUrl);
            if (lbsUrl.contains("?")) {
                if (!lbsUrl.endsWith("&")) {
                    hasParams.append("&");
                }
            } else {
                hasParams.append("?");
            }

            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (TextUtils.isEmpty(entry.getKey())) {
                    com.netease.nimlib.log.NimLog.error("RoomLinkLbs", "appendQueryParams key isEmpty: " + lbsUrl + " " + entry.getKey() + " " + entry.getValue());
                    continue;
                }
                if (TextUtils.isEmpty(entry.getValue())) {
                    com.netease.nimlib.log.NimLog.error("RoomLinkLbs", "appendQueryParams value isEmpty: " + lbsUrl + " " + entry.getKey() + " " + entry.getValue());
                    continue;
                }
                // first flips only after a pair is written, so skipped entries add no '&'.
                if (!first) {
                    hasParams.append("&");
                }
                try {
                    hasParams.append(entry.getKey())
                            .append("=")
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                    first = false;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    com.netease.nimlib.log.NimLog.warn("RoomLinkLbs", String.format("appendQueryParams %s %s %s", lbsUrl,
                            com.netease.nimlib.util.CollectionUtils.format(params.keySet()),
                            com.netease.nimlib.util.CollectionUtils.format(params.values()), e));
                }
            }
            return hasParams.toString();
        }
        return lbsUrl;
    }

    /**
     * 使用 HTTP 请求 LBS 拿到
     */
    private void requestTokenByHttp(String lbsUrl, EnterChatRoomData data, RoomLinkRequest request) {
        // Builds the LBS query: app key (the room's, else the runtime's), account, room id, fixed
        // sv and tp values, the HTTP-DNS-only flag, and the network type capped at 2, so 5 becomes
        // 2.
        Map<String, String> params = new HashMap<>();
        String appKey = data.getAppKey();
        params.put("k", TextUtils.isEmpty(appKey) ? com.netease.nimlib.NimRuntime.getAppKey() : appKey);
        params.put("id", ChatRoomAccountHelper.getAccount(data));
        params.put("rid", data.getRoomId());
        params.put("sv", String.valueOf(101010));
        params.put("tp", "1");
        boolean onlyUseHttpDNS = com.netease.nimlib.abtest.ABTestSwitches.isHttpDnsOnly();
        params.put("dt", onlyUseHttpDNS ? "1" : "0");
        int network = com.netease.nimlib.biz.BizRuntime.getNetworkType().getValue();
        params.put("nt", String.valueOf(network > 2 ? 2 : network));
        final String fLbsUrl = appendQueryParams(lbsUrl, params);
        com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "getRoomTokenFromLbsByHttpClient: " + lbsUrl + "->" + fLbsUrl + " " + data + " " + request);
        int timeout = getLbsHttpTimeout();
        com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "getRoomTokenFromLbsByHttpClient timeoutMs:" + timeout + ", lbsUrl=" + fLbsUrl);
        final long start = TimeUtils.now();
        // When this switch is on, response handling moves to the dedicated ChatRoomLbs handler;
        // otherwise it runs inline in the HTTP callback.
        final boolean fUserHAVTool = com.netease.nimlib.abtest.ABTestSwitches.isChatRoomLbsHandlerEnabled();

        try {
            com.netease.nimlib.net.http.client.NimHttpClient.getInstance().init(com.netease.nimlib.NimRuntime.getContext());
            com.netease.nimlib.net.http.client.NimHttpClient.getInstance().execute(fLbsUrl, null, "", true, !fUserHAVTool, null, timeout, new com.netease.nimlib.net.http.client.NimHttpClient.ResponseCallback() {
                @Override
                public void onResponse(String text, int resCode, Throwable exception) {
                    // Responses without headers are handled with an empty header string.
                    onResponseWithHeader(text, resCode, exception, "");
                }

                @Override
                public void onResponseWithHeader(String text, int resCode, Throwable exception, String header) {
                    final long end = TimeUtils.now();
                    Runnable task = () -> handleHttpLbsResponse(text, resCode, exception, header, fLbsUrl, data, request, start, end);
                    if (fUserHAVTool) {
                        getHandler().post(task);
                    } else {
                        task.run();
                    }
                }
            });
        } catch (Throwable e) {
            // A failure to even start the request is recorded and retried through the
            // high-availability tool, the same as an HTTP error.
            e.printStackTrace();
            final long end = TimeUtils.now();
            if (data == null) {
                com.netease.nimlib.log.NimLog.errorWithThrowable("RoomLinkLbs", "get room token from NimHttpClient exception, enter room data is null! Maybe the room has been reset before", e);
            } else {
                com.netease.nimlib.log.NimLog.errorWithThrowable("RoomLinkLbs", "get room token from NimHttpClient exception, roomId=" + data.getRoomId() + ", error=" + e.getMessage() + ", maybe the callback throws exception!", e);
            }
            String errorMessage = "exception=" + e;
            com.netease.nimlib.report.model.LbsEvent.Record reportLbsRecord = buildLbsReport(fLbsUrl, 0, "", "", start, end, errorMessage);
            requestTokenByHighAvailable(fLbsUrl, data, request, reportLbsRecord);
        }
    }

    /**
     * Direct HTTP outcome: 200 goes to parsing, with a report record prepared in case parsing
     * yields nothing; any other code goes to the high-availability retry with a failure record.
     */
    private void handleHttpLbsResponse(
            String text,
            int resCode,
            Throwable exception,
            String header,
            String lbsUrl,
            EnterChatRoomData data,
            RoomLinkRequest request,
            long start,
            long end) {
        com.netease.nimlib.log.NimLog.debug("RoomLinkLbs",
                "getRoomTokenFromLbs " + data + " onResponse: " + text + " " + resCode + " " + exception);
        if (resCode == 200) {
            // The description is only a default; handleLbsResponseDetail overwrites it on failure
            // or reports a success copy on success.
            com.netease.nimlib.report.model.LbsEvent.Record reportLbsRecord =
                    buildLbsReport(lbsUrl, resCode, text, header, start, end, "parse response failed");
            handleLbsResponseDetail(text, lbsUrl, data, request, false, reportLbsRecord);
        } else {
            String errorMessage = "http failed, code=" + resCode;
            if (exception != null) {
                errorMessage += ", exception=" + exception;
            }
            com.netease.nimlib.report.model.LbsEvent.Record reportLbsRecord =
                    buildLbsReport(lbsUrl, resCode, text, header, start, end, errorMessage);
            requestTokenByHighAvailable(lbsUrl, data, request, reportLbsRecord);
        }
    }

    /**
     * 使用 HA 工具拿到 LBS
     */
    private void requestTokenByHighAvailable(String lbsUrl, EnterChatRoomData data, RoomLinkRequest request, com.netease.nimlib.report.model.LbsEvent.Record reportLbsRecord) {
        // Second LBS attempt through the high-availability tool, which may fall back to HTTP DNS.
        // The earlier direct-HTTP failure is attached as the preflight record, and the outcome
        // ends in handleLbsResponse or onLbsFailed.
        com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "getRoomTokenFromLbsByHighAvailableTool: " + lbsUrl + " " + data + " " + request);
        try {
            HighAvailableTool.HavHttpRequest havHttpRequest = new HighAvailableTool.HavHttpRequest();
            havHttpRequest.setUrl(lbsUrl);
            havHttpRequest.setUseHttpDnsIfFail(true);
            havHttpRequest.setRequestScene(2);
            havHttpRequest.setPreflightErrorJson(com.netease.nimlib.report.model.LbsEvent.toJson(reportLbsRecord));
            havHttpRequest.setCheckCallback(new HighAvailableTool.HttpRequestCheckCallback() {
                @Override
                public boolean onHttpRequestCheck(HighAvailableTool.HttpRequestCheckParam httpRequestCheckParam, boolean b) {
                    com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "HavHttpRequest onHttpRequestCheck: " + httpRequestCheckParam + ", " + b);
                    boolean check;
                    try {
                        String jsonStr = httpRequestCheckParam.getBody();
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        JSONArray link = jsonObject.optJSONArray("link");
                        JSONArray weblink = jsonObject.optJSONArray("weblink");
                        JSONArray quiclink = jsonObject.optJSONArray("quiclink");
                        // The body is accepted only when the arrays link, weblink and quiclink are
                        // all present, even if empty; anything else, including invalid JSON, fails
                        // the check.
                        if (link != null && weblink != null && quiclink != null) {
                            check = true;
                            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "HavHttpRequest onHttpRequestCheck true: " + jsonObject + " " + httpRequestCheckParam + " " + b);
                        } else {
                            check = false;
                            com.netease.nimlib.log.NimLog.error("RoomLinkLbs", "HavHttpRequest onHttpRequestCheck link array null false: " + jsonObject + " " + httpRequestCheckParam + " " + b);
                        }
                    } catch (Throwable e) {
                        check = false;
                        com.netease.nimlib.log.NimLog.errorWithThrowable("RoomLinkLbs", "HavHttpRequest onHttpRequestCheck false: " + e + " " + httpRequestCheckParam + " " + b, e);
                    }
                    return check;
                }
            });
            havHttpRequest.setCompleteCallback(new HighAvailableTool.HttpRequestCompleteCallback() {
                @Override
                public void onHttpRequestComplete(HighAvailableTool.HttpRequestCompleteParam httpRequestCompleteParam) {
                    com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "HavHttpRequest onHttpRequestComplete: " + httpRequestCompleteParam);
                    if (httpRequestCompleteParam == null) {
                        onLbsFailed(com.netease.nimlib.report.types.link.LinkSource.LBS, lbsUrl, data, request, 415, "HavHttpRequest onHttpRequestComplete null");
                    } else if (httpRequestCompleteParam.getCode() == null || httpRequestCompleteParam.getCode().getErrorCode() != 200) {
                        // A missing code, or any error code other than 200, ends the LBS attempt
                        // with 415.
                        onLbsFailed(com.netease.nimlib.report.types.link.LinkSource.LBS, lbsUrl, data, request, 415, "HavHttpRequest onHttpRequestComplete: " + httpRequestCompleteParam);
                    } else {
                        handleLbsResponse(httpRequestCompleteParam.getBody(), lbsUrl, data, request, true);
                    }
                }
            });
            // 获取 HA 工具
            final com.netease.nimlib.highavailable.HighAvailableHolder holder = com.netease.nimlib.plugin.PluginManager.getInstance().getHighAvailablePlugin().getHolder();
            // The request is posted from the holder's ready callback rather than immediately.
            holder.runWhenReady(new HighAvailableVoidCallback() {
                @Override
                public void onCallBack() {
                    // 发送 HTTP 请求
                    holder.getHighAvailable().getHighAvailableTool().postHttpRequest(havHttpRequest);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            if (data == null) {
                com.netease.nimlib.log.NimLog.errorWithThrowable("RoomLinkLbs", "get room token from HavHttpRequest exception, enter room data is null! Maybe the room has been reset before", e);
            } else {
                com.netease.nimlib.log.NimLog.errorWithThrowable("RoomLinkLbs", "get room token from HavHttpRequest exception, roomId=" + data.getRoomId() + ", error=" + e.getMessage() + ", maybe the callback throws exception!", e);
            }
            // A failure while setting up the HA request ends the LBS attempt with 415.
            onLbsFailed(com.netease.nimlib.report.types.link.LinkSource.LBS, lbsUrl, data, request, 415, "HavHttpRequest exception: " + e);
        }
    }

    /**
     * @param fromHA true 表示从高可用工具中获取的 LBS 返回；false 表示直接 Http 请求得到的 LBS 返回
     */
    private void handleLbsResponse(String text, String lbsUrl, EnterChatRoomData data, RoomLinkRequest request, boolean fromHA) {
        // HA answers carry no report record, so the success report in handleLbsResponseDetail is
        // skipped for them.
        handleLbsResponseDetail(text, lbsUrl, data, request, fromHA, null);
    }

    /**
     * Shared handler for both LBS attempts. fromHA decides what a bad answer means: from direct
     * HTTP it triggers the HA retry, from HA it is a final LBS failure, so each lookup is retried
     * at most once.
     */
    private void handleLbsResponseDetail(String text, String lbsUrl, EnterChatRoomData data, RoomLinkRequest request, boolean fromHA, com.netease.nimlib.report.model.LbsEvent.Record reportLbsRecord) {
        try {
            ChatRoomLbsResponse lbsResponse = ChatRoomLbsResponse.parse(text);
            List<com.netease.nimlib.push.net.lbs.LinkAddress> selectedLinks =
                    selectV1Links(lbsResponse.getTcpLinks(), lbsResponse.getWebLinks(), lbsResponse.getQuicLinks());
            if (selectedLinks.isEmpty()) {
                cacheLinks(data, lbsResponse);
                if (fromHA) {
                    onLbsFailed(com.netease.nimlib.report.types.link.LinkSource.LBS, lbsUrl, data, request, 415, "no addressed in response:" + text);
                } else {
                    if (reportLbsRecord != null) {
                        reportLbsRecord.setDescription("no addressed in response:" + text);
                    }
                    requestTokenByHighAvailable(lbsUrl, data, request, reportLbsRecord);
                }
            } else {
                // Only the direct-HTTP path supplies a record, so only that path sends a success
                // report here.
                reportCallerLbsRecord(reportLbsRecord);
                // Snapshots are persisted before onLbsSuccess, so even a result rejected as late
                // updates ChatRoomLbsStateManager.
                cacheRoomLinks(data, request.roomId, lbsResponse);
                com.netease.nimlib.push.net.lbs.LbsLinkProvider lbsData = new com.netease.nimlib.push.net.lbs.LbsLinkProvider(selectedLinks);
                onLbsSuccess(com.netease.nimlib.report.types.link.LinkSource.LBS, lbsUrl, data, request, lbsData, lbsResponse);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (fromHA) {
                onLbsFailed(com.netease.nimlib.report.types.link.LinkSource.LBS, lbsUrl, data, request, 415, "ex when handle response: " + text + " " + e);
            } else {
                if (reportLbsRecord != null) {
                    reportLbsRecord.setDescription("ex when handle response: " + text + " " + e);
                }
                requestTokenByHighAvailable(lbsUrl, data, request, reportLbsRecord);
            }
        }
    }

    /**
     * Writes the region and the response to ChatRoomLbsStateManager under app key plus room and
     * under the app key alone, stamped with the current time. restoreRuntimeCache reads the room
     * entry first and the app-key entry as its fallback.
     */
    private void cacheRoomLinks(EnterChatRoomData data, String roomId, ChatRoomLbsResponse response) {
        String appKey = AppKeyResolver.getEffectiveAppKey(data);
        ChatRoomLbsStateManager.persistRegion(appKey, response.getRegion());
        long timeout = TimeUtils.now();
        ChatRoomLbsStateManager.cacheLinksWithDefault(appKey, roomId, response, timeout);
        ChatRoomLbsStateManager.cacheLinksByKeyWithDefault(appKey, response, timeout);
    }

    /**
     * Used when no address was usable: only the region is persisted.
     */
    private void cacheLinks(EnterChatRoomData data, ChatRoomLbsResponse response) {
        ChatRoomLbsStateManager.persistRegion(AppKeyResolver.getEffectiveAppKey(data), response.getRegion());
    }

    /**
     * Turns the direct-HTTP record, built as a failure draft, into a success event with result 0
     * that keeps the URL, code, header, body and timing; reporting errors are only logged.
     */
    private void reportCallerLbsRecord(com.netease.nimlib.report.model.LbsEvent.Record caller) {
        if (caller == null) return;
        try {
            com.netease.nimlib.report.model.LbsEvent reportData = new com.netease.nimlib.report.model.LbsEvent();
            reportData.setEventType(1);
            reportData.setScene(2);
            reportData.setRetryCount(0);
            reportData.setStartTime(caller.getStartTime());
            reportData.setDuration(caller.getDuration());

            reportData.setSucceed(true);
            com.netease.nimlib.report.model.LbsEvent.Record record = new com.netease.nimlib.report.model.LbsEvent.Record();
            record.setUrl(caller.getUrl());
            record.setCode(caller.getCode());
            record.setHeader(caller.getHeader());
            record.setBody(caller.getBody());
            record.setStartTime(caller.getStartTime());
            record.setDuration(caller.getDuration());
            record.setSucceed(true);
            record.setResult(0);
            record.setDescription("success");
            reportData.addRecord(record);
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "reportChatRoomCallerLbsRecord, code=" + caller.getCode());
            com.netease.nimlib.report.EventReporter.report(reportData);
        } catch (Throwable e) {
            com.netease.nimlib.log.NimLog.errorWithThrowable("RoomLinkLbs", "reportChatRoomCallerLbsRecord failed", e);
        }
    }

    /**
     * Failure-draft record with result -1; the duration is clamped at 0 if end is earlier than
     * start.
     */
    private com.netease.nimlib.report.model.LbsEvent.Record buildLbsReport(
            String lbsUrl,
            int code,
            String text,
            String header,
            long start,
            long end,
            String error) {
        com.netease.nimlib.report.model.LbsEvent.Record record = new com.netease.nimlib.report.model.LbsEvent.Record();
        record.setUrl(lbsUrl);
        record.setCode(code);
        record.setHeader(header == null ? "" : header);
        record.setBody(text);
        record.setStartTime(start);
        record.setDuration(Math.max(0L, end - start));
        record.setSucceed(false);
        record.setResult(-1);
        record.setDescription(error);
        return record;
    }

    /**
     * Parses a JSON array such as [{"type":"tcp","count":2},{"type":"websocket","count":1}] into
     * {tcp=2, websocket=1}. Entries without a type are skipped, a missing count becomes 0, and a
     * repeated type overwrites the earlier one. On a parse error the entries read so far are
     * returned.
     */
    public static Map<String, Integer> parseTypeCounts(String jsonString) {
        Map<String, Integer> typeCountMap = new HashMap<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String type = jsonObject.optString("type");
                if (!TextUtils.isEmpty(type)) {
                    int count = jsonObject.optInt("count");
                    typeCountMap.put(type, count);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            com.netease.nimlib.log.NimLog.errorWithThrowable("RoomLinkLbs", "parseToSimpleMap exception: " + jsonString, e);
        }
        return typeCountMap;
    }

    /**
     * Scene_IM uses the IM link-type configuration; any other scene uses the LBS one.
     */
    private List<com.netease.nimlib.push.net.lbs.LinkAddress> selectLinks(
            LinkScene scene,
            List<com.netease.nimlib.push.net.lbs.LinkAddress> tcpLinks,
            List<com.netease.nimlib.push.net.lbs.LinkAddress> webLinks,
            List<com.netease.nimlib.push.net.lbs.LinkAddress> quicLinks) {
        if (scene == LinkScene.Scene_IM) {
            return selectV1ImLinks(tcpLinks, webLinks, quicLinks);
        }
        return selectV1Links(tcpLinks, webLinks, quicLinks);
    }

    private List<com.netease.nimlib.push.net.lbs.LinkAddress> selectV1Links(
            List<com.netease.nimlib.push.net.lbs.LinkAddress> tcpLinks,
            List<com.netease.nimlib.push.net.lbs.LinkAddress> webLinks,
            List<com.netease.nimlib.push.net.lbs.LinkAddress> quicLinks) {
        return combineLinks(tcpLinks, webLinks, quicLinks,
                com.netease.nimlib.abtest.ABTestSwitches.getLbsLinkTypeConfig(),
                "selectV1LbsLinkAddresses");
    }

    private List<com.netease.nimlib.push.net.lbs.LinkAddress> selectV1ImLinks(
            List<com.netease.nimlib.push.net.lbs.LinkAddress> tcpLinks,
            List<com.netease.nimlib.push.net.lbs.LinkAddress> webLinks,
            List<com.netease.nimlib.push.net.lbs.LinkAddress> quicLinks) {
        return combineLinks(tcpLinks, webLinks, quicLinks,
                com.netease.nimlib.abtest.ABTestSwitches.getImLbsLinkTypeConfig(),
                "selectV1ImLbsLinkAddresses");
    }

    /**
     * Keeps the valid entries of each list, copied and tagged with that list's protocol, then
     * interleaves them by the configured per-round counts. The quic count is read only for the
     * log; 0 is passed, so quic addresses are left out. If the config is empty or yields nothing,
     * all valid TCP addresses are used.
     */
    private List<com.netease.nimlib.push.net.lbs.LinkAddress> combineLinks(
            List<com.netease.nimlib.push.net.lbs.LinkAddress> tcpLinks,
            List<com.netease.nimlib.push.net.lbs.LinkAddress> webLinks,
            List<com.netease.nimlib.push.net.lbs.LinkAddress> quicLinks,
            String config,
            String reason) {
        List<com.netease.nimlib.push.net.lbs.LinkAddress> tcpList = filterByProtocol(tcpLinks,
                com.netease.nimlib.push.net.lbs.LinkAddress.Protocol.TCP);
        List<com.netease.nimlib.push.net.lbs.LinkAddress> webList = filterByProtocol(webLinks,
                com.netease.nimlib.push.net.lbs.LinkAddress.Protocol.WEBSOCKET);
        List<com.netease.nimlib.push.net.lbs.LinkAddress> quicList = filterByProtocol(quicLinks,
                com.netease.nimlib.push.net.lbs.LinkAddress.Protocol.QUIC);
        List<com.netease.nimlib.push.net.lbs.LinkAddress> addresses = new ArrayList<>();
        if (!TextUtils.isEmpty(config)) {
            Map<String, Integer> typeCountMap = parseTypeCounts(config);
            Integer tcpCount = typeCountMap.get("tcp");
            Integer webSocketCount = typeCountMap.get("websocket");
            Integer quicCount = typeCountMap.get("quic");
            addresses = combineLinksCyclic(
                    tcpList,
                    webList,
                    quicList,
                    tcpCount == null ? 0 : tcpCount,
                    webSocketCount == null ? 0 : webSocketCount,
                    0
            );
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", reason
                    + " combineLinksCyclic: tcp(" + tcpCount + ") websocket(" + webSocketCount
                    + ") quic(" + quicCount + ")\n" + linksToString(addresses));
        }
        if (addresses.isEmpty()) {
            addresses.addAll(tcpList);
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", reason + " fallback to tcpLinkAddresses: config("
                    + config + ") " + linksToString(addresses));
        }
        return addresses;
    }

    private List<com.netease.nimlib.push.net.lbs.LinkAddress> filterByProtocol(
            List<com.netease.nimlib.push.net.lbs.LinkAddress> links,
            com.netease.nimlib.push.net.lbs.LinkAddress.Protocol type) {
        List<com.netease.nimlib.push.net.lbs.LinkAddress> result = new ArrayList<>();
        for (com.netease.nimlib.push.net.lbs.LinkAddress link : links) {
            if (link != null && link.isValid()) {
                // setProtocol is applied to the new object, not to the input entry.
                com.netease.nimlib.push.net.lbs.LinkAddress cloned = new com.netease.nimlib.push.net.lbs.LinkAddress(link);
                cloned.setProtocol(type);
                result.add(cloned);
            }
        }
        return result;
    }

    private String linksToString(List<com.netease.nimlib.push.net.lbs.LinkAddress> links) {
        return com.netease.nimlib.util.CollectionUtils.join(links, ",", new com.netease.nimlib.util.CollectionUtils.Transformer() {
            @Override
            public Object transform(Object t) {
                com.netease.nimlib.push.net.lbs.LinkAddress link = (com.netease.nimlib.push.net.lbs.LinkAddress) t;
                return link.getAddress() + "(" + link.getProtocol() + ")";
            }
        });
    }

    /**
     * 按给定的每轮数量，依次从 tcp、web socket、quic 队列中轮流取地址生成地址列表；
     * 每轮数量为 0 或为空的队列不参与。
     *
     * @param tcpLinks  tcp link 列表
     * @param webLinks  web socket link 列表
     * @param quicLinks quic link 列表
     * @param tcpCount  每轮取出的 tcp link 数量
     * @param wsCount   每轮取出的 web socket link 数量
     * @param quicCount 每轮取出的 quic link 数量
     * @return 轮流取出后生成的地址列表
     */
    public static List<com.netease.nimlib.push.net.lbs.LinkAddress> combineLinksCyclic(
            List<com.netease.nimlib.push.net.lbs.LinkAddress> tcpLinks,
            List<com.netease.nimlib.push.net.lbs.LinkAddress> webLinks,
            List<com.netease.nimlib.push.net.lbs.LinkAddress> quicLinks,
            int tcpCount,
            int wsCount,
            int quicCount) {

        // Example: tcp [t1,t2,t3], websocket [w1], counts 2,1,0. Round one adds t1, t2, w1 and
        // websocket is then drained; round two adds t3, giving [t1,t2,w1,t3].
        List<com.netease.nimlib.push.net.lbs.LinkAddress> result = new ArrayList<com.netease.nimlib.push.net.lbs.LinkAddress>();

        // 将三个列表转换成队列
        Queue<com.netease.nimlib.push.net.lbs.LinkAddress> tcpQueue = new LinkedList<>(tcpLinks);
        Queue<com.netease.nimlib.push.net.lbs.LinkAddress> wsQueue = new LinkedList<>(webLinks);
        Queue<com.netease.nimlib.push.net.lbs.LinkAddress> quicQueue = new LinkedList<>(quicLinks);

        // A list whose count is 0 or that has no entries starts drained and contributes nothing.
        boolean tcpDrained = tcpCount == 0 || tcpQueue.isEmpty();
        boolean wsDrained = wsCount == 0 || wsQueue.isEmpty();
        boolean quicDrained = quicCount == 0 || quicQueue.isEmpty();

        // Repeats rounds until every participating queue is drained.
        while (!(tcpDrained) || !(wsDrained) || !(quicDrained)) {
            // 取 tcp
            if (!tcpDrained) {
                for (int i = 0, min = Math.min(tcpCount, tcpQueue.size()); i < min; i++) {
                    result.add(tcpQueue.poll());
                }
                tcpDrained = tcpQueue.isEmpty();
            }
            // 取 web socket
            if (!wsDrained) {
                for (int i = 0, min = Math.min(wsCount, wsQueue.size()); i < min; i++) {
                    result.add(wsQueue.poll());
                }
                wsDrained = wsQueue.isEmpty();
            }
            if (!quicDrained) {
                for (int i = 0, min = Math.min(quicCount, quicQueue.size()); i < min; i++) {
                    result.add(quicQueue.poll());
                }
                quicDrained = quicQueue.isEmpty();
            }
        }
        return result;
    }


    /**
     * 成功获取到了从 LBS 获取到的房间地址（token）
     *
     * @param source     是走的哪个逻辑走到这里的
     * @param lbsAddress LBS 地址
     * @param data       进入聊天室请求要用到的一些基本数据
     * @param request    当前的地址请求
     * @param lbsData    从 LBS 获取到的地址列表
     * @param response   解析后的 LBS 返回
     */
    private void onLbsSuccess(
            com.netease.nimlib.report.types.link.LinkSource source,
            String lbsAddress,
            EnterChatRoomData data,
            RoomLinkRequest request,
            com.netease.nimlib.push.net.lbs.LbsLinkProvider lbsData,
            ChatRoomLbsResponse response) {
        // Prefetch results only refresh state, because the request was never registered.
        if (request.prefetch) {
            removePrefetchKey(request.prefetchKey);
            boolean cacheUpdated = refreshPrefetchCache(request.roomId, data, request.prefetchToken, response);
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "onGetRoomTokenFromLbsSucceed prefetch runtime cache state "
                    + (cacheUpdated ? "updated" : "skipped") + ", roomId=" + request.roomId);
            return;
        }
        // finishLbsSuccess rejects a result after a timeout or failure was handled; the snapshot
        // persisted earlier is then the only effect.
        if (!finishLbsSuccess(request, "lbsSuccess", () -> {
            storeLbsCache(request.roomId, lbsData);
            // Without an app key no state is kept, so buildPendingCallback will not schedule
            // prefetches for this room.
            if (!TextUtils.isEmpty(AppKeyResolver.getEffectiveAppKey(data))) {
                cacheState(request.roomId, data, TimeUtils.now(), response.getTtl());
            }
            // A fresh list makes the default queue obsolete; a later fallback builds a new one.
            removeLinkQueue(request.roomId);
            com.netease.nimlib.report.RoomLinkReporter.getInstance().recordResult(request.roomId, 200, source, lbsAddress);
            if (request.callback != null) {
                request.callback.onGetRoomToken(200);
                request.callback = null;
            }
        })) {
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "onGetRoomTokenFromLbsSucceed late result only updates shared cache, roomId=" + request.roomId);
        }
    }

    /**
     * Counted failure: it advances lbsFailureCount so the next LBS request tries another URL.
     */
    private void onLbsFailed(com.netease.nimlib.report.types.link.LinkSource source, String lbsAddress, EnterChatRoomData data, RoomLinkRequest request, int code, String reason) {
        handleLbsFailure(source, lbsAddress, data, request, code, reason, true);
    }

    /**
     * Runs once per LBS attempt through tryConsumeCallback and walks the fallback chain. In
     * independent mode it tries the app callback. Otherwise it tries the IM-link request when the
     * IM connection is ready and the app key matches, and default links in the remaining cases.
     */
    private void handleLbsFailure(
            com.netease.nimlib.report.types.link.LinkSource source,
            String lbsAddress,
            EnterChatRoomData data,
            RoomLinkRequest request,
            int code,
            String reason,
            boolean countFailure) {
        com.netease.nimlib.log.NimLog.error("RoomLinkLbs", "onGetRoomTokenFromLbsFailed " + source + " " + lbsAddress + " " + data + " " + request + " " + code + " " + reason + " " + lbsFailureCount);
        if (request.prefetch) {
            removePrefetchKey(request.prefetchKey);
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "onGetRoomTokenFromLbsFailed prefetch finished, roomId=" + request.roomId
                    + ", resCode=" + code + ", errorMessage=" + reason);
            return;
        }

        // Losing here means the timeout or another failure has already started the fallback, or
        // the request was superseded.
        if (!tryConsumeCallback(request, "failed")) {
            return;
        }

        com.netease.nimlib.report.RoomLinkReporter.getInstance().recordResult(request.roomId, code, source, lbsAddress + " " + reason);
        if (countFailure) {
            lbsFailureCount += 1;
        }
        if (data != null) {
            if (data.isIndependentMode() && data.getIndependentModeCallback() != null) {
                com.netease.nimlib.push.protocol.response.GetRoomTokenResponse response = requestTokenFromApp(data);
                com.netease.nimlib.log.NimLog.error("RoomLinkLbs", "onGetRoomTokenFromLbsFailed fallback to getRoomTokenFromAPP: " + response);
                if (response.isSuccess()) {
                    // The LBS failure code is passed as fallbackCode, and the addresses are
                    // recorded with source USER.
                    handleRoomTokenResponse(response, request, true, data, code);
                    return;
                } else {
                    fallbackDefaultLinkResult(data, request, "independentFallbackFailed", code);
                    return;
                }
            } else if (ImLinkState.isLinkReady()) {
                String fallbackAppKey = data.getAppKey();
                // The IM-link fallback is used only for the runtime's own app key, or when none is
                // set; a room under another app key goes to default links.
                if (!TextUtils.isEmpty(fallbackAppKey) && !TextUtils.equals(fallbackAppKey, com.netease.nimlib.NimRuntime.getAppKey())) {
                    com.netease.nimlib.log.NimLog.error("RoomLinkLbs", "onGetRoomTokenFromLbsFailed skip fallback requestRoomLinkFromImLink:, " +
                            fallbackAppKey + ", " + com.netease.nimlib.NimRuntime.getAppKey());
                } else {
                    com.netease.nimlib.log.NimLog.error("RoomLinkLbs", "onGetRoomTokenFromLbsFailed fallback to requestRoomLinkFromImLink:, " +
                            fallbackAppKey + ", " + com.netease.nimlib.NimRuntime.getAppKey());
                    // A new report record is started for the IM-link attempt.
                    com.netease.nimlib.report.RoomLinkReporter.getInstance().startRecord(request.roomId);
                    // The same request object continues. The IM-link handlers finish through
                    // finishRequest, which checks only terminalConsumed, so the lbsConsumed flag
                    // set above does not block them.
                    requestLinkFromImLink(data,request, code);
                    return;
                }
            } else if (com.netease.nimlib.NimRuntime.isV2()) {
                com.netease.nimlib.log.NimLog.error("RoomLinkLbs", "onGetRoomTokenFromLbsFailed skip fallback requestRoomLinkFromImLink V2:, " + com.netease.nimlib.v2.V2Runtime.getInstance().getLoginStatus());
            } else {
                com.netease.nimlib.log.NimLog.error("RoomLinkLbs", "onGetRoomTokenFromLbsFailed skip fallback requestRoomLinkFromImLink:, " + ImLinkState.getStatus());
            }
            fallbackDefaultLinkResult(data, request, "imLinkFallbackUnavailable", code);
        } else {
            // Without enter data no fallback is possible, and the LBS code is delivered directly.
            finishRequest(request, "lbsFailed", () -> {
                if (request.callback != null) {
                    request.callback.onGetRoomToken(code);
                    request.callback = null;
                }
            });
        }
    }

    /**
     * Empty LBS list: code 415, not counted as a failure since no URL was tried.
     */
    private void onLbsFailedWithFallback(EnterChatRoomData data, RoomLinkRequest request, String reason) {
        handleLbsFailure(com.netease.nimlib.report.types.link.LinkSource.LBS, "", data, request, 415, reason, false);
    }

    /**
     * Finishes the request and reports 200 when a default link queue for the room is available,
     * otherwise the given code.
     */
    private void fallbackDefaultLinkResult(EnterChatRoomData data, RoomLinkRequest request, String stage, int code) {
        finishRequest(request, stage, () -> {
            boolean available = prepareDefaultLink(request.roomId, AppKeyResolver.getEffectiveAppKey(data));
            com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", stage + " default link result=" + available
                    + ", roomId=" + request.roomId + ", fallbackErrorCode=" + code);
            if (request.callback != null) {
                request.callback.onGetRoomToken(available ? 200 : code);
                request.callback = null;
            }
        });
    }

    /**
     * Same as fallbackDefaultLinkResult, but for callers already inside finishRequest's action,
     * where a second finishRequest would be refused because terminalConsumed is set.
     */
    private void applyDefaultLinkResult(EnterChatRoomData data, RoomLinkRequest request, String stage, int code) {
        boolean available = prepareDefaultLink(request.roomId, AppKeyResolver.getEffectiveAppKey(data));
        com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", stage + " default link result=" + available
                + ", roomId=" + request.roomId + ", fallbackErrorCode=" + code);
        if (request.callback != null) {
            request.callback.onGetRoomToken(available ? 200 : code);
            request.callback = null;
        }
    }

    /**
     * 自定义进入聊天室过程中的回调方法
     */
    public interface RoomTokenCallback {
        /**
         * 获取聊天室地址
         *
         * @param resCode 成功或失败
         */
        void onGetRoomToken(int resCode);
    }

    /**
     * found means a runtime provider was installed; expired means a prefetch was already started
     * during the restore, for a stale or app-key fallback snapshot.
     */
    private static final class RestoreResult {
        private final boolean found;
        private final boolean expired;

        private RestoreResult(boolean found, boolean expired) {
            this.found = found;
            this.expired = expired;
        }
    }

    /**
     * Immutable freshness record for a room's LBS provider; data is the reduced copy from
     * copyRoomData and is used to replay prefetches.
     */
    private static final class RoomCacheState {
        private final String appKey;
        private final EnterChatRoomData data;
        private final long updatedAt;
        private final long expireDuration;
        private final long generation;
        private final boolean lastAddressConsumed;

        private RoomCacheState(String roomId, EnterChatRoomData data, long updatedAt, long expireDuration,
                long generation, boolean lastAddressConsumed) {
            this.appKey = AppKeyResolver.getEffectiveAppKey(data);
            this.data = copyRoomData(roomId, data, this.appKey);
            this.updatedAt = updatedAt;
            this.expireDuration = expireDuration;
            this.generation = generation;
            this.lastAddressConsumed = lastAddressConsumed;
        }
    }

    /**
     * A prefetch decided under the runtimeLbsCache lock and dispatched after the lock is released.
     */
    private static final class PendingLbsCallback {
        private final String roomId;
        private final EnterChatRoomData data;
        private final String reason;
        private final long timeoutMs;
        private final LinkScene scene;

        private PendingLbsCallback(String roomId, EnterChatRoomData data, String reason, long timeoutMs,LinkScene scene) {
            this.roomId = roomId;
            this.data = data;
            this.reason = reason;
            this.timeoutMs = timeoutMs;
            this.scene = scene;
        }
    }

    /**
     * Double-checked lazy creation; it synchronizes on the manager, the same monitor that
     * removeLinkQueue and prepareDefaultLink use.
     */
    private Handler getHandler() {
        Handler tmp = handler;
        if (tmp != null) {
            return tmp;
        }
        synchronized (this) {
            tmp = handler;
            if (tmp != null) {
                return tmp;
            }
            tmp = com.netease.nimlib.thread.handler.HandlerProvider.getInstance().newHandler("ChatRoomLbs");
            handler = tmp;
            return tmp;
        }
    }

    private class RoomLinkRequest {
        String roomId;
        RoomTokenCallback callback;
        /**
         * Bumped by each startBoundedWait; a timer acts only if its captured value still matches.
         */
        int generation;
        /**
         * Set once an LBS success, failure or timeout has been handled for the current wait; reset
         * by startBoundedWait.
         */
        boolean lbsConsumed;
        /**
         * Set when the bounded wait fired first; it is only logged.
         */
        boolean boundedWaitTimedOut;
        boolean prefetch;
        String prefetchKey;
        /**
         * Cache-state generation captured when the prefetch was dispatched.
         */
        long prefetchToken;
        /**
         * Set when the final outcome has been delivered; it blocks any second delivery.
         */
        boolean terminalConsumed;
    }

    /**
     * The single instance is the static field above, reached through getInstance.
     */
    private RoomLinkManager() {
    }

    /**
     * Drops the room's default queue so the next prepareDefaultLink selects links again.
     */
    public synchronized void removeLinkQueue(String roomId) {
        if (defaultLinkQueues.isEmpty()) {
            return;
        }
        defaultLinkQueues.remove(roomId);
    }

    /**
     * An existing queue is reused even when drained, so a queue emptied by pollDefaultLink keeps
     * returning false until removeLinkQueue drops it.
     */
    public synchronized boolean prepareDefaultLink(String roomId, String appKey) {
        Queue<com.netease.nimlib.push.net.lbs.LinkAddress> existingQueue = defaultLinkQueues.get(roomId);
        if (existingQueue != null) {
            return !existingQueue.isEmpty();
        }
        DefaultLinkSelector.LinkSelection selection = DefaultLinkSelector.selectLinks(appKey);
        if (!selection.hasLinks()) {
            com.netease.nimlib.log.NimLog.error("RoomLinkLbs", "getLinkFromDefault skip" +
                    ", roomId=" + roomId +
                    ", effectiveAppKey=" + appKey +
                    ", source=" + selection.getOrigin() +
                    ", region=" + selection.getRegion() +
                    ", regionSource=" + selection.getRegionSource() +
                    ", invalidLinkCount=" + selection.getInvalidCount() +
                    ", diagnostic=" + selection.getReason());
            return false;
        }
        List<com.netease.nimlib.push.net.lbs.LinkAddress> link = selection.getLinks();
        com.netease.nimlib.log.NimLog.debug("RoomLinkLbs", "getLinkFromDefault success, roomId=" + roomId +
                ", effectiveAppKey=" + appKey +
                ", source=" + selection.getOrigin() +
                ", region=" + selection.getRegion() +
                ", regionSource=" + selection.getRegionSource() +
                ", invalidLinkCount=" + selection.getInvalidCount() +
                ", defaultLinkCount=" + link.size());
        // A concurrent deque, because pollDefaultLink reads it without holding the manager's lock.
        Queue<com.netease.nimlib.push.net.lbs.LinkAddress> queue = new ConcurrentLinkedDeque<>(link);
        defaultLinkQueues.put(roomId, queue);
        return true;
    }

    public static RoomLinkManager getInstance() {
        return instance;
    }
}
