/*
 * Persists one NosUploadCache per NosAppKey as a JSON string in the private SharedPreferences file
 * IM_NOS_LBS, keyed by the key's storage key. save writes last_refresh_time, config and
 * uploadAddrs, and load reads them back. Both methods catch all errors, so a failed load looks
 * like a miss (null) and a failed save is only logged.
 */
package com.netease.nimlib.net.nos.lbs;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.util.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IM NOS LBS 持久化存储。
 *
 * <p>每个 NosAppKey 的缓存按其存储键分别保存在 SharedPreferences 中。</p>
 */
public class NosLbsStorage {

    public void save(Context context, NosUploadCache cache) {
        try {
            JSONObject json = new JSONObject();
            JsonHelper.put(json, "last_refresh_time", cache.getLastRefreshTime());
            JsonHelper.put(json, "config", cache.getConfig().toJson());
            JSONArray uploadAddrs = new JSONArray();
            for (NosUploadAddress address : cache.getAddresses()) {
                uploadAddrs.put(address.toJson());
            }
            JsonHelper.put(json, "uploadAddrs", uploadAddrs);
            // apply() writes to disk asynchronously. The new value is visible to later reads in
            // this process at once but may not be on disk yet.
            getPreferences(context)
                    .edit()
                    .putString(cache.getKey().getStorageKey(), json.toString())
                    .apply();
            NimLog.d("IMNosLbsStorage", "save IM NOS upload cache"
                    + ", key=" + cache.getKey()
                    + ", storageKey=" + cache.getKey().getStorageKey()
                    + ", addressCount=" + cache.getAddresses().size()
                    + ", lastSuccessfulRefreshTime=" + cache.getLastRefreshTime());
        } catch (Throwable e) {
            NimLog.e("IMNosLbsStorage", "save failed, key=" + cache.getKey(), e);
        }
    }

    public NosUploadCache load(Context context, NosAppKey key) {
        try {
            String json = getPreferences(context)
                    .getString(key.getStorageKey(), null);
            // A null result counts as a miss. Any exception along the way also ends in null
            // through the catch below.
            JSONObject cacheJson = JsonHelper.parse(json);
            if (cacheJson == null) {
                NimLog.d("IMNosLbsStorage", "load IM NOS upload cache miss"
                        + ", key=" + key
                        + ", storageKey=" + key.getStorageKey());
                return null;
            }
            JSONArray uploadAddrs = cacheJson.optJSONArray("uploadAddrs");
            List<NosUploadAddress> addresses = new ArrayList<>();
            if (uploadAddrs != null) {
                for (int i = 0; i < uploadAddrs.length(); i++) {
                    // Entries that fromJson rejects, such as one with a missing or non-http(s)
                    // url, are skipped, so one bad entry does not drop the rest.
                    NosUploadAddress address = NosUploadAddress.fromJson(uploadAddrs.optJSONObject(i));
                    if (address != null) {
                        addresses.add(address);
                    }
                }
            }
            // A missing time defaults to 0.
            long lastRefreshTime = cacheJson.optLong("last_refresh_time", 0L);
            // Passes null to NosRuntimeConfig.fromJson when the config object is missing.
            NosRuntimeConfig config = NosRuntimeConfig.fromJson(cacheJson.optJSONObject("config"));
            NimLog.d("IMNosLbsStorage", "load IM NOS upload cache hit"
                    + ", key=" + key
                    + ", storageKey=" + key.getStorageKey()
                    + ", addressCount=" + addresses.size()
                    + ", lastSuccessfulRefreshTime=" + lastRefreshTime);
            return new NosUploadCache(key, addresses, config, lastRefreshTime);
        } catch (Throwable e) {
            NimLog.e("IMNosLbsStorage", "load failed, key=" + key, e);
            return null;
        }
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("IM_NOS_LBS", Context.MODE_PRIVATE);
    }
}
