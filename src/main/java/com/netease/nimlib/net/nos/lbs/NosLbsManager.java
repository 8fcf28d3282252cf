/*
 * Serves upload addresses and runtime config per NosAppKey from two cache levels: an in-memory
 * ConcurrentHashMap backed by NosLbsStorage, filled from LBS responses parsed by
 * NosLbsResponseParser. Reads try memory first, then storage, and copy a storage hit into memory.
 * When no fresh cache exists, one refresh per key is coordinated through a RefreshState kept in
 * refreshStates. The fetch runs on the poster's thread, or on the calling thread for refreshCache,
 * and finishRefresh then hands its result to waiters and drops the state from the map. Public
 * methods catch every Throwable and return empty or default values.
 */
package com.netease.nimlib.net.nos.lbs;

import android.content.Context;
import android.os.Handler;

import com.netease.nimlib.config.ServerConfig;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.thread.handler.HandlerManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * IM NOS LBS 的上层入口。
 *
 * <p>上传前调用 {@link #getUploadAddresses(Context, LbsContext)}：缓存命中直接返回；缓存缺失或过期时调用方最多等待
 * maxWaitMillis，但后台真实请求可以继续跑完并写入缓存。降低优先级只操作内存和持久化中的当前地址列表。</p>
 */
public class NosLbsManager {

    private static final String TAG = "IMNosLbsManager";

    /**
     * Shared instance built with the no-argument defaults. The public constructors still allow
     * separate managers, each with its own caches.
     */
    private static final NosLbsManager INSTANCE = new NosLbsManager();

    private final NosLbsStorage storage;

    private final LbsFetcher client;

    private final Clock clock;

    private final long defaultTtlMillis;

    private final long maxWaitMillis;
    private final TaskPoster poster;

    /**
     * Current cache per key. It is written by a successful refresh, by lowering priority, and on
     * storage hits during reads.
     */
    private final Map<NosAppKey, NosUploadCache> cacheByKey = new ConcurrentHashMap<>();

    /**
     * Holds a RefreshState only while it may still be in use. finishRefresh removes it, and the
     * next getRefreshState call creates a new one.
     */
    private final Map<NosAppKey, RefreshState> refreshStates = new ConcurrentHashMap<>();

    public static NosLbsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Defaults are wall-clock time and a fallback TTL of 1,800,000 ms (30 minutes), used when the
     * cached config's TTL is zero or negative.
     */
    public NosLbsManager() {
        this(new NosLbsStorage(), new NosLbsClient(), new Clock() {
            @Override
            public long nowMillis() {
                return System.currentTimeMillis();
            }
        }, 1800000L);
    }

    public NosLbsManager(NosLbsStorage storage, LbsFetcher client, Clock clock, long defaultTtlMillis) {
        this(storage, client, clock, defaultTtlMillis, DefaultTimeouts.getMaxWaitMillis());
    }

    public NosLbsManager(NosLbsStorage storage, LbsFetcher client, Clock clock, long defaultTtlMillis, long maxWaitMillis) {
        this(storage, client, clock, defaultTtlMillis, maxWaitMillis,
                new HandlerTaskPoster(HandlerManager.getInstance().getHandler()));
    }

    NosLbsManager(NosLbsStorage storage,
                          LbsFetcher client,
                          Clock clock,
                          long defaultTtlMillis,
                          long maxWaitMillis,
                          TaskPoster poster) {
        this.storage = storage;
        this.client = client;
        this.clock = clock;
        this.defaultTtlMillis = defaultTtlMillis;
        // A negative wait becomes 0. With 0, waiting callers return an empty result at once while
        // a refresh is running.
        this.maxWaitMillis = Math.max(0L, maxWaitMillis);
        this.poster = poster;
    }

    /**
     * 缓存命中直接返回；缓存缺失或过期时异步刷新并等待最多 maxWaitMillis。
     * 出现异常时吞掉异常并返回空列表，语义等价于“没有可用地址”。
     */
    public List<NosUploadAddress> getUploadAddresses(Context context, LbsContext lbsContext) {
        try {
            return resolveUploadAddresses(context, lbsContext);
        } catch (Throwable e) {
            NimLog.e(TAG, "get IM NOS upload addresses failed, context=" + lbsContext, e);
            return Collections.emptyList();
        }
    }

    /**
     * A fresh cache is returned directly. Otherwise a background refresh is started, or joined if
     * one is running, and the caller waits at most maxWaitMillis. On timeout the caller gets an
     * empty list even if a stale cache exists, and the refresh keeps running and fills the cache
     * later.
     */
    private List<NosUploadAddress> resolveUploadAddresses(Context context, LbsContext lbsContext) {
        NosUploadCache cache = loadValidCache(context, lbsContext);
        if (cache != null) {
            NimLog.d(TAG, "get IM NOS upload addresses from cache"
                    + ", key=" + cache.getKey()
                    + ", count=" + cache.getAddresses().size()
                    + ", lastSuccessfulRefreshTime=" + cache.getLastRefreshTime());
            return cache.getAddresses();
        }
        NimLog.d(TAG, "get IM NOS upload addresses from lbs async"
                + ", context=" + lbsContext
                + ", maxWaitMillis=" + maxWaitMillis);
        NosAppKey key = lbsContext.getAppKey();
        RefreshState state = getRefreshState(key);
        startAsyncRefresh(context, lbsContext, key, state);
        return awaitRefreshWithTimeout(key, state, maxWaitMillis).getAddresses();
    }

    /**
     * 主动刷新：在当前线程刷新；已有刷新在进行时等待其结果。
     * 异常时返回空结果，不向业务层抛出。
     */
    public NosUploadCache refreshCache(Context context, LbsContext lbsContext) {
        try {
            return refreshOrWait(context, lbsContext);
        } catch (Throwable e) {
            NimLog.e(TAG, "refresh IM NOS LBS failed, context=" + lbsContext, e);
            return emptyCache(keyOf(lbsContext));
        }
    }

    /**
     * Unlike getUploadAddresses, this waits with no time limit on a refresh that is already
     * running and ignores whether the current cache is fresh.
     */
    private NosUploadCache refreshOrWait(Context context, LbsContext lbsContext) {
        NosAppKey key = lbsContext.getAppKey();
        RefreshState state = getRefreshState(key);
        if (!state.tryBegin()) {
            NimLog.d(TAG, "wait running IM NOS LBS refresh, key=" + key);
            return awaitRefresh(key, state);
        }
        return performRefresh(context, lbsContext, key, state);
    }

    public long getLastRefreshTime(Context context, LbsContext lbsContext) {
        try {
            return readLastRefreshTime(context, lbsContext);
        } catch (Throwable e) {
            NimLog.e(TAG, "get last successful IM NOS LBS refresh time failed, context=" + lbsContext, e);
            return 0L;
        }
    }

    /**
     * A result of 0 means there is no cache in memory or in storage.
     */
    private long readLastRefreshTime(Context context, LbsContext lbsContext) {
        NosAppKey key = lbsContext.getAppKey();
        NosUploadCache cache = cacheByKey.get(key);
        if (cache == null) {
            cache = storage.load(context, key);
            if (cache != null) {
                cacheByKey.put(key, cache);
            }
        }
        return cache == null ? 0L : cache.getLastRefreshTime();
    }

    public NosRuntimeConfig getRuntimeConfig(Context context, LbsContext lbsContext) {
        try {
            return readRuntimeConfig(context, lbsContext);
        } catch (Throwable e) {
            NimLog.e(TAG, "get IM NOS LBS runtime config failed, context=" + lbsContext, e);
            return NosRuntimeConfig.defaultConfig();
        }
    }

    /**
     * Returns the config of the cache even when the cache is stale, since freshness is not checked
     * here.
     */
    private NosRuntimeConfig readRuntimeConfig(Context context, LbsContext lbsContext) {
        NosAppKey key = lbsContext.getAppKey();
        NosUploadCache cache = cacheByKey.get(key);
        if (cache == null) {
            cache = storage.load(context, key);
            if (cache != null) {
                cacheByKey.put(key, cache);
            }
        }
        if (cache == null) {
            return NosRuntimeConfig.defaultConfig();
        }
        return cache.getConfig();
    }

    /**
     * 上传地址失败后，降低该地址的优先级。只修改内存缓存和本地持久化。
     */
    public void lowerPriority(Context context, LbsContext lbsContext, NosUploadAddress failedAddress) {
        try {
            lowerPriorityInternal(context, lbsContext, failedAddress);
        } catch (Throwable e) {
            NimLog.e(TAG, "lower IM NOS upload address priority failed"
                    + ", context=" + lbsContext
                    + ", failedAddress=" + failedAddress, e);
        }
    }

    /**
     * Rewrites the address order only on top of the cache a running refresh finished producing,
     * never underneath one still in flight.
     */
    private void lowerPriorityInternal(Context context, LbsContext lbsContext, NosUploadAddress failedAddress) {
        NosAppKey key = lbsContext.getAppKey();
        RefreshState state = getRefreshState(key);
        // A running refresh may replace the list, so the change first waits up to maxWaitMillis
        // for it.
        if (state.isRunning()) {
            NimLog.d(TAG, "wait running IM NOS LBS refresh before lower priority"
                    + ", key=" + key
                    + ", failedAddress=" + failedAddress
                    + ", timeoutMillis=" + maxWaitMillis);
            awaitRefreshWithTimeout(key, state, maxWaitMillis);
        }
        // Rechecked while holding the state's monitor, the same lock tryBegin and complete use. If
        // the wait above timed out, the change is dropped.
        synchronized (state) {
            if (state.isRunning()) {
                NimLog.e(TAG, "skip lower IM NOS upload address priority, refresh still running"
                        + ", key=" + key
                        + ", failedAddress=" + failedAddress);
                return;
            }
            NosUploadCache current = cacheByKey.get(key);
            if (current == null) {
                // A storage hit is not put into memory here unless the lowering below succeeds.
                current = storage.load(context, key);
            }
            if (current == null || current.getAddresses().isEmpty()) {
                NimLog.d(TAG, "skip lower IM NOS upload address priority, cache empty"
                        + ", key=" + key
                        + ", failedAddress=" + failedAddress);
                return;
            }
            List<NosUploadAddress> lowered = UploadAddressFilter.lowerPriority(current.getAddresses(), failedAddress);
            NosUploadCache loweredCache = new NosUploadCache(key, lowered, current.getConfig(), current.getLastRefreshTime());
            // performRefresh takes the same lock when it stores a result. The identity check drops
            // the lowered list if a refresh stored a newer cache after current was read. When
            // memory held nothing, latest is null and the storage copy is replaced.
            synchronized (cacheByKey) {
                NosUploadCache latest = cacheByKey.get(key);
                if (latest != null && latest != current) {
                    NimLog.d(TAG, "skip lower IM NOS upload address priority, cache changed"
                            + ", key=" + key
                            + ", failedAddress=" + failedAddress);
                    return;
                }
                cacheByKey.put(key, loweredCache);
                storage.save(context, loweredCache);
            }
            NimLog.d(TAG, "lower IM NOS upload address priority"
                    + ", key=" + key
                    + ", failedAddress=" + failedAddress
                    + ", addressCount=" + lowered.size());
        }
    }

    private NosUploadCache loadValidCache(Context context, LbsContext lbsContext) {
        NosAppKey key = lbsContext.getAppKey();
        NosUploadCache cache = cacheByKey.get(key);
        if (cache == null) {
            cache = storage.load(context, key);
            if (cache != null) {
                cacheByKey.put(key, cache);
            }
        }
        // An expired cache stays in memory and storage. It is only ignored here, and
        // readRuntimeConfig and readLastRefreshTime still use it.
        if (cache != null && cache.isFresh(clock.nowMillis(), getCacheTtl(cache))) {
            return cache;
        }
        if (cache != null) {
            NimLog.d(TAG, "IM NOS upload cache expired"
                    + ", key=" + key
                    + ", addressCount=" + cache.getAddresses().size()
                    + ", lastSuccessfulRefreshTime=" + cache.getLastRefreshTime()
                    + ", ttlMillis=" + getCacheTtl(cache));
        }
        return null;
    }

    /**
     * Example: with the default constructor, a config TTL of 0 gives 1,800,000 ms, while a TTL of
     * 60000 is used as is.
     */
    private long getCacheTtl(NosUploadCache cache) {
        long ttl = cache.getConfig().getCacheTtlMillis();
        return ttl <= 0L ? defaultTtlMillis : ttl;
    }

    /**
     * Check-and-create happens under the refreshStates lock, which finishRefresh also holds when
     * removing, so lookup and removal never interleave.
     */
    private RefreshState getRefreshState(NosAppKey key) {
        synchronized (refreshStates) {
            RefreshState state = refreshStates.get(key);
            if (state == null) {
                state = new RefreshState();
                refreshStates.put(key, state);
            }
            return state;
        }
    }

    private NosUploadCache awaitRefresh(NosAppKey key, RefreshState state) {
        // -1 makes RefreshState.awaitResult wait without a time limit.
        return awaitRefreshWithTimeout(key, state, -1L);
    }

    private NosUploadCache awaitRefreshWithTimeout(NosAppKey key,
                                                   RefreshState state,
                                                   long timeoutMillis) {
        // The result is never null: timeouts, interrupts and missing results all yield an empty
        // cache.
        NosUploadCache result = state.awaitResult(key, timeoutMillis);
        if (result.isValid()) {
            NimLog.d(TAG, "reuse running IM NOS LBS refresh result"
                    + ", key=" + key
                    + ", addressCount=" + result.getAddresses().size());
        } else if (state.isRunning()) {
            NimLog.e(TAG, "wait running IM NOS LBS refresh timeout"
                    + ", key=" + key
                    + ", timeoutMillis=" + timeoutMillis);
        } else {
            NimLog.e(TAG, "running IM NOS LBS refresh finished without result, key=" + key);
        }
        return result;
    }

    /**
     * If tryBegin fails, another refresh owns the state and this call just returns, leaving the
     * caller to wait on it. Once tryBegin succeeds, the state must be completed on every path. A
     * failed or throwing post therefore finishes it with an empty cache; otherwise waiters would
     * block until their timeout and the key could never refresh again.
     */
    private void startAsyncRefresh(final Context context,
                                   final LbsContext lbsContext,
                                   final NosAppKey key,
                                   final RefreshState state) {
        if (!state.tryBegin()) {
            NimLog.d(TAG, "reuse running async IM NOS LBS refresh, key=" + key);
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                performRefresh(context, lbsContext, key, state);
            }
        };
        try {
            if (!poster.post(task)) {
                NimLog.e(TAG, "post async IM NOS LBS refresh failed, key=" + key);
                finishRefresh(key, state, emptyCache(key));
            }
        } catch (Throwable e) {
            NimLog.e(TAG, "post async IM NOS LBS refresh error, key=" + key, e);
            finishRefresh(key, state, emptyCache(key));
        }
    }

    private NosUploadCache performRefresh(Context context,
                                          LbsContext lbsContext,
                                          NosAppKey key,
                                          RefreshState state) {
        NosUploadCache result = null;
        try {
            NimLog.d(TAG, "refresh IM NOS LBS start"
                    + ", endpoint=" + ServerConfig.getNosLbsUrl()
                    + ", context=" + lbsContext);
            // The fetch timeout is fixed at 15000 ms and does not depend on maxWaitMillis, so
            // async callers may stop waiting long before the fetch ends.
            JSONObject response = client.fetch(lbsContext,
                    ServerConfig.getNosLbsUrl(),
                    15000L);
            NimLog.d(TAG, "refresh IM NOS LBS raw response"
                    + ", key=" + key
                    + ", response=" + response);
            NosLbsResult lbsResult = NosLbsResponseParser.parse(response);
            NimLog.d(TAG, "refresh IM NOS LBS parsed result"
                    + ", key=" + key
                    + ", result=" + lbsResult);
            // An unsuccessful parse result leaves the existing memory and storage cache untouched.
            if (lbsResult.isSuccess()) {
                result = new NosUploadCache(key, lbsResult.getAddresses(), lbsResult.getConfig(), clock.nowMillis());
                // Keeps this put-and-save from interleaving with the identity check and
                // put-and-save in lowerPriorityInternal.
                synchronized (cacheByKey) {
                    cacheByKey.put(key, result);
                    storage.save(context, result);
                }
                NimLog.d(TAG, "refresh IM NOS LBS success"
                        + ", key=" + key
                        + ", addressCount=" + result.getAddresses().size()
                        + ", bucketName=" + lbsResult.getBucketName()
                        + ", cacheTtlMillis=" + result.getConfig().getCacheTtlMillis()
                        + ", uploadTimeoutMillis=" + result.getConfig().getUploadTimeoutMillis());
            } else {
                NimLog.e(TAG, "refresh IM NOS LBS failed response"
                        + ", key=" + key
                        + ", bucketName=" + lbsResult.getBucketName());
            }
        } catch (Throwable e) {
            NimLog.e(TAG, "refresh failed, context=" + lbsContext, e);
        } finally {
            // Every path ends by completing the state with a non-null result, which is empty on
            // failure.
            if (result == null) {
                result = emptyCache(key);
            }
            finishRefresh(key, state, result);
        }
        return result;
    }

    private void finishRefresh(NosAppKey key, RefreshState state, NosUploadCache result) {
        try {
            synchronized (refreshStates) {
                state.complete(result);
                // Removes the map entry only if it still points to this state.
                if (refreshStates.get(key) == state) {
                    refreshStates.remove(key);
                }
            }
        } catch (Throwable e) {
            NimLog.e(TAG, "finish IM NOS LBS refresh state failed, key=" + key, e);
        }
    }

    /**
     * An empty address list with a last refresh time of 0.
     */
    private static NosUploadCache emptyCache(NosAppKey key) {
        return new NosUploadCache(key, Collections.<NosUploadAddress>emptyList(), 0L);
    }

    /**
     * Called from the catch in refreshCache, where lbsContext itself may be the cause, for example
     * when it is null. In that case a key built from nulls is used.
     */
    private static NosAppKey keyOf(LbsContext lbsContext) {
        try {
            return lbsContext.getAppKey();
        } catch (Throwable e) {
            return NosAppKey.create(null, null);
        }
    }

    interface TaskPoster {

        boolean post(Runnable task);
    }

    /**
     * Runs tasks on the handler from HandlerManager. Handler.post returns false when the message
     * cannot be queued, and startAsyncRefresh treats that as a failed start.
     */
    private static class HandlerTaskPoster implements TaskPoster {

        private final Handler handler;

        private HandlerTaskPoster(Handler handler) {
            this.handler = handler;
        }

        @Override
        public boolean post(Runnable task) {
            return handler.post(task);
        }
    }

    /**
     * 同一 NosAppKey 只允许一个真实请求在跑；其它入口等待这个结果。
     */
    private static class RefreshState {

        /**
         * Created anew by each tryBegin and cleared by complete. Waiters copy it under the
         * monitor, then block outside it.
         */
        private CountDownLatch latch;

        /**
         * Last completed result. It is kept after complete so that late waiters can still read it.
         */
        private NosUploadCache result;

        /**
         * All three fields are guarded by this object's monitor.
         */
        private boolean running;

        private synchronized boolean tryBegin() {
            if (running) {
                return false;
            }
            running = true;
            latch = new CountDownLatch(1);
            return true;
        }

        private synchronized void complete(NosUploadCache newResult) {
            result = newResult;
            running = false;
            CountDownLatch current = latch;
            latch = null;
            if (current != null) {
                current.countDown();
            }
        }

        /**
         * While a refresh is running, a timeoutMillis of 0 returns empty at once, a positive value
         * waits that long, and a negative value waits without limit. When nothing is running it
         * returns the last result, or an empty cache if there is none.
         */
        private NosUploadCache awaitResult(NosAppKey key, long timeoutMillis) {
            CountDownLatch current;
            synchronized (this) {
                if (!running) {
                    return peekResult(key);
                }
                if (timeoutMillis == 0L) {
                    return emptyCache(key);
                }
                current = latch;
            }
            if (current == null) {
                return peekResult(key);
            }
            // Waiting happens outside the monitor so that complete() can acquire it and count
            // down.
            try {
                if (timeoutMillis > 0L) {
                    if (!current.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                        return emptyCache(key);
                    }
                } else {
                    current.await();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag before giving up with an empty result.
                Thread.currentThread().interrupt();
                return emptyCache(key);
            }
            return peekResult(key);
        }

        private synchronized NosUploadCache peekResult(NosAppKey key) {
            if (result != null) {
                return result;
            }
            return emptyCache(key);
        }

        private synchronized boolean isRunning() {
            return running;
        }
    }

    /**
     * Time source for freshness checks and refresh timestamps, which can be injected through the
     * constructors.
     */
    public interface Clock {

        long nowMillis();
    }
}
