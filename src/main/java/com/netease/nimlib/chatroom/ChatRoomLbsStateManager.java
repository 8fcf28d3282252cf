/*
 * Keeps chat room LBS state for an app: the region last reported by LBS, persisted per app key in
 * SharedPreferences, and two in-memory caches of link lists. One cache is keyed by app key plus
 * region and the other by a single key. Cached responses are stored as LbsCacheEntry snapshots
 * together with a timeout and cache mode from the caller, and reads return fresh copies, so
 * nothing handed out shares lists with the cache. Each map is guarded by synchronizing on itself,
 * and the code here only adds or replaces entries, never removes them.
 */
package com.netease.nimlib.chatroom;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.nimlib.SDKCache;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.net.lbs.LbsAddress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ChatRoomLbsStateManager {
    private static final String LBS_REGION_PREFERENCES_NAME = "NIMSDK_CHATROOM_LBS_REGION";
    private static final String LBS_REGION_PREF_PREFIX = "region_";
    private static final String LBS_REGION_PREF_SOURCE_PREFIX = "region_source_";
    private static final String LBS_REGION_SOURCE_LBS = "LBS";
    /**
     * Keyed by appKey:region from cacheKey and guarded by its own monitor.
     */
    private static final Map<String, LbsCacheEntry> lbsCache = new HashMap<>();
    /**
     * Separate map for lookups by a single key, locked independently of lbsCache.
     */
    private static final Map<String, LbsCacheEntry> lbsCacheByAppKey = new HashMap<>();

    public static boolean persistRegion(String str, String str2) {
        // Only a non-empty app key with a region of CN or SG is written. Anything else returns
        // false without touching storage.
        if (TextUtils.isEmpty(str) || !ChatRoomLbsResponse.isValidRegion(str2)) {
            return false;
        }
        try {
            SharedPreferences.Editor edit = getPreferences().edit();
            edit.putString(LBS_REGION_PREF_PREFIX + str, str2);
            // The region is stored next to a marker recording that it came from LBS.
            edit.putString(LBS_REGION_PREF_SOURCE_PREFIX + str, LBS_REGION_SOURCE_LBS);
            // apply writes asynchronously, so true means the edit was queued. A missing SDK
            // context throws from getPreferences and is caught below as false.
            edit.apply();
            return true;
        } catch (Throwable th) {
            NimLog.e("ChatRoomLbsStateManager", "persistLbsRegion failed, appKey=" + str + ", region=" + str2, th);
            return false;
        }
    }

    public static String loadRegion(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // Unlike persistRegion, this method does not catch a missing context, so the
        // IllegalStateException reaches the caller. A stored value other than CN or SG reads as
        // null.
        String v = getPreferences().getString(LBS_REGION_PREF_PREFIX + str, null);
        if (ChatRoomLbsResponse.isValidRegion(v)) {
            return v;
        }
        return null;
    }

    public static boolean cacheLinksWithDefault(String appKey, String region, ChatRoomLbsResponse response, long timeout) {
        // The default cache mode is -1.
        return cacheLinks(appKey, region, response, timeout, -1);
    }

    public static boolean cacheLinks(String appKey, String region, ChatRoomLbsResponse response, long timeout, int cacheMode) {
        // A response with no TCP, WebSocket or QUIC links is not cached, so any earlier entry for
        // the same key stays in place.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(region) || response == null || !response.hasLinks()) {
            return false;
        }
        synchronized (lbsCache) {
            // put replaces any entry already stored under the same key. For example, appKey abc
            // with region CN maps to abc:CN.
            lbsCache.put(cacheKey(appKey, region), new LbsCacheEntry(response, timeout, cacheMode));
        }
        return true;
    }

    public static boolean cacheLinksByKeyWithDefault(String appKey, ChatRoomLbsResponse response, long timeout) {
        return cacheLinksByKey(appKey, response, timeout, -1);
    }

    public static boolean cacheLinksByKey(String key, ChatRoomLbsResponse response, long timeout, int cacheMode) {
        if (TextUtils.isEmpty(key) || response == null || !response.hasLinks()) {
            return false;
        }
        synchronized (lbsCacheByAppKey) {
            lbsCacheByAppKey.put(key, new LbsCacheEntry(response, timeout, cacheMode));
        }
        return true;
    }

    public static LbsCacheEntry getCachedLinks(String appKey, String region) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(region)) {
            return null;
        }
        synchronized (lbsCache) {
            LbsCacheEntry lbsCacheEntry = lbsCache.get(cacheKey(appKey, region));
            if (lbsCacheEntry == null) {
                return null;
            }
            // Returns a copy, so callers work on lists the cache cannot see and need no lock
            // afterwards.
            return new LbsCacheEntry(lbsCacheEntry);
        }
    }

    public static LbsCacheEntry getCachedLinksByKey(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        synchronized (lbsCacheByAppKey) {
            LbsCacheEntry lbsCacheEntry = lbsCacheByAppKey.get(str);
            if (lbsCacheEntry == null) {
                return null;
            }
            return new LbsCacheEntry(lbsCacheEntry);
        }
    }

    private static String cacheKey(String appKey, String region) {
        return appKey + ":" + region;
    }

    private static SharedPreferences getPreferences() {
        Context b = SDKCache.getContext();
        if (b == null) {
            throw new IllegalStateException("SDKCache context is null");
        }
        // Mode 4 is Context.MODE_MULTI_PROCESS.
        return b.getSharedPreferences(LBS_REGION_PREFERENCES_NAME, 4);
    }

    /**
     * Snapshot of a response's link lists and TTL, plus the timeout and cache mode given when
     * caching. The region is not kept.
     */
    public static final class LbsCacheEntry {
        private final List<LbsAddress> allLinks;
        private final int cacheMode;
        private final List<LbsAddress> quicLinks;
        /**
         * TTL taken from the response, in whatever unit it was built with. timeout is the separate
         * value passed to cacheLinks or cacheLinksByKey.
         */
        private final long responseTtl;
        private final List<LbsAddress> tcpLinks;
        private final long timeout;
        private final List<LbsAddress> webLinks;

        private LbsCacheEntry(ChatRoomLbsResponse chatRoomLbsResponse, long j, int i) {
            // The response getters already return copies, so the entry owns its lists.
            this.tcpLinks = chatRoomLbsResponse.getTcpLinks();
            this.webLinks = chatRoomLbsResponse.getWebLinks();
            this.quicLinks = chatRoomLbsResponse.getQuicLinks();
            this.allLinks = chatRoomLbsResponse.getAllLinks();
            this.timeout = j;
            this.responseTtl = chatRoomLbsResponse.getTtl();
            this.cacheMode = i;
        }

        private LbsCacheEntry(LbsCacheEntry lbsCacheEntry) {
            // Deep copy used when handing entries out, so the stored entry's lists stay private to
            // the cache.
            this.tcpLinks = copyLinks(lbsCacheEntry.tcpLinks);
            this.webLinks = copyLinks(lbsCacheEntry.webLinks);
            this.quicLinks = copyLinks(lbsCacheEntry.quicLinks);
            this.allLinks = copyLinks(lbsCacheEntry.allLinks);
            this.timeout = lbsCacheEntry.timeout;
            this.responseTtl = lbsCacheEntry.responseTtl;
            this.cacheMode = lbsCacheEntry.cacheMode;
        }

        public List<LbsAddress> getTcpLinks() {
            return copyLinks(this.tcpLinks);
        }

        public List<LbsAddress> getWebLinks() {
            return copyLinks(this.webLinks);
        }

        public List<LbsAddress> getQuicLinks() {
            return copyLinks(this.quicLinks);
        }

        public List<LbsAddress> getAllLinks() {
            return copyLinks(this.allLinks);
        }

        public long getTimeout() {
            return this.timeout;
        }

        public long getResponseTtl() {
            return this.responseTtl;
        }

        public int getCacheMode() {
            return this.cacheMode;
        }

        private static List<LbsAddress> copyLinks(List<LbsAddress> list) {
            List<LbsAddress> arrayList = new ArrayList<>(list.size());
            for (LbsAddress dVar : list) {
                arrayList.add(new LbsAddress(dVar));
            }
            return arrayList;
        }
    }
}
