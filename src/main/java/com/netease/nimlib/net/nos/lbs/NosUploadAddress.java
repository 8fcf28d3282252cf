/*
 * Upload address with a url, an optional host, a source and a default flag, plus the JSON form
 * that NosLbsStorage persists. toJson writes all fields and leaves out an empty host. fromJson is
 * lenient: it rejects only a missing or invalid url and replaces any other missing or bad field
 * with a default.
 */
package com.netease.nimlib.net.nos.lbs;

import android.text.TextUtils;

import com.netease.nimlib.util.JsonHelper;

import java.net.URL;

import org.json.JSONObject;

/**
 * IM NOS 上传地址，可与 JSON 互相转换。
 */
public class NosUploadAddress {

    private final String url;
    private final String host;
    private final NosUploadSource source;
    private final boolean defaultAddress;

    public NosUploadAddress(String url, String host, NosUploadSource source, boolean defaultAddress) {
        this.url = url;
        this.host = host;
        this.source = source;
        this.defaultAddress = defaultAddress;
    }

    public String getUrl() {
        return url;
    }

    public String getHost() {
        return host;
    }

    public NosUploadSource getSource() {
        return source;
    }

    public boolean getDefaultAddress() {
        return defaultAddress;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonHelper.put(json, "url", url);
        // An empty or null host is left out, and fromJson turns a missing host back into null.
        if (!TextUtils.isEmpty(host)) {
            JsonHelper.put(json, "host", host);
        }
        JsonHelper.put(json, "source", source.name());
        JsonHelper.put(json, "default_address", defaultAddress);
        return json;
    }

    public static NosUploadAddress fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        String url = JsonHelper.getString(json, "url");
        if (!isValidUrl(url)) {
            return null;
        }
        String host = json.optString("host", null);
        String sourceName = json.optString("source", null);
        // A missing, empty or unrecognized source name falls back to IM_NOS_LBS instead of
        // failing.
        NosUploadSource source = NosUploadSource.IM_NOS_LBS;
        try {
            if (!TextUtils.isEmpty(sourceName)) {
                source = NosUploadSource.valueOf(sourceName);
            }
        } catch (IllegalArgumentException ignored) {
            source = NosUploadSource.IM_NOS_LBS;
        }
        boolean defaultAddress = json.optBoolean("default_address", false);
        return new NosUploadAddress(url, TextUtils.isEmpty(host) ? null : host, source, defaultAddress);
    }

    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            URL parsedUrl = new URL(url);
            String protocol = parsedUrl.getProtocol();
            return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
                    && !TextUtils.isEmpty(parsedUrl.getHost());
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public String toString() {
        return "IMNosUploadAddress{" +
                "url='" + url + '\'' +
                ", host='" + host + '\'' +
                ", source=" + source +
                ", defaultAddress=" + defaultAddress +
                '}';
    }
}
