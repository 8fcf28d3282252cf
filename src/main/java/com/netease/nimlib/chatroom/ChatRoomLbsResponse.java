/*
 * Turns a chat room LBS reply into an immutable set of addresses split by link type (TCP,
 * WebSocket, QUIC), plus a combined list, a region and a TTL. parse reads a JSON string and never
 * throws: on any failure it falls back to an empty response. create builds the same shape from
 * addresses the caller already has. Lists are copied on the way in and by every list getter, so
 * callers can neither change a response nor share LbsAddress objects with it.
 */
package com.netease.nimlib.chatroom;

import android.text.TextUtils;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.net.lbs.LbsAddress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChatRoomLbsResponse {
    private final List<LbsAddress> allLinks;
    private final List<LbsAddress> quicLinks;
    private final String region;
    private final List<LbsAddress> tcpLinks;
    /**
     * Milliseconds when built by parse. create stores whatever positive value its caller gives.
     * Both fall back to 600000.
     */
    private final long ttl;
    private final List<LbsAddress> webLinks;

    /**
     * Copies each list so later changes to the caller's lists do not reach this object.
     */
    private ChatRoomLbsResponse(String str, long ttl, List<LbsAddress> list, List<LbsAddress> list2, List<LbsAddress> list3, List<LbsAddress> list4) {
        this.region = str;
        this.ttl = ttl;
        this.tcpLinks = copyLinks(list);
        this.webLinks = copyLinks(list2);
        this.quicLinks = copyLinks(list3);
        this.allLinks = copyLinks(list4);
    }

    public static ChatRoomLbsResponse parse(String str) {
        List<LbsAddress> parseLinks;
        List<LbsAddress> parseLinks2;
        List<LbsAddress> parseLinks3;
        try {
            // A null or empty string becomes an empty object, which gives empty lists, a null
            // region and the 600000 default TTL rather than an error.
            JSONObject jSONObject = TextUtils.isEmpty(str) ? new JSONObject() : new JSONObject(str);
            parseLinks = parseLinks(jSONObject.optJSONArray("link"), LbsAddress.LinkType.TCP);
            parseLinks2 = parseLinks(jSONObject.optJSONArray("weblink"), LbsAddress.LinkType.WEBSOCKET);
            parseLinks3 = parseLinks(jSONObject.optJSONArray("quiclink"), LbsAddress.LinkType.QUIC);
            // The combined list is ordered TCP, then WebSocket, then QUIC, whatever order the keys
            // have in the JSON.
            List<LbsAddress> arrayList = new ArrayList<>();
            arrayList.addAll(parseLinks);
            arrayList.addAll(parseLinks2);
            arrayList.addAll(parseLinks3);
            return new ChatRoomLbsResponse(filterRegion(jSONObject.optString("region", null)), parseTtl(jSONObject), parseLinks, parseLinks2, parseLinks3, arrayList);
        } catch (Throwable th) {
            NimLog.e("ChatRoomLbsResponse", "parse response failed: " + str, th);
            return emptyResponse();
        }
    }

    public static ChatRoomLbsResponse create(List<LbsAddress> list, long ttl) {
        List<LbsAddress> arrayList = new ArrayList<>();
        List<LbsAddress> arrayList2 = new ArrayList<>();
        List<LbsAddress> arrayList3 = new ArrayList<>();
        List<LbsAddress> arrayList4 = new ArrayList<>();
        // Unusable entries are dropped. The combined list keeps the input order, and any type
        // other than WebSocket or QUIC, including an unset one, is filed as TCP.
        for (LbsAddress dVar : list) {
            if (isUsable(dVar)) {
                arrayList4.add(new LbsAddress(dVar));
                if (dVar.getLinkType() == LbsAddress.LinkType.WEBSOCKET) {
                    arrayList2.add(new LbsAddress(dVar));
                } else if (dVar.getLinkType() == LbsAddress.LinkType.QUIC) {
                    arrayList3.add(new LbsAddress(dVar));
                } else {
                    arrayList.add(new LbsAddress(dVar));
                }
            }
        }
        // Unlike parse, ttl is not scaled here. Zero or a negative value falls back to the same
        // 600000 default.
        if (ttl <= 0) {
            ttl = 600000;
        }
        return new ChatRoomLbsResponse(null, ttl, arrayList, arrayList2, arrayList3, arrayList4);
    }

    private static ChatRoomLbsResponse emptyResponse() {
        return new ChatRoomLbsResponse(null, 600000, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    public String getRegion() {
        return this.region;
    }

    public long getTtl() {
        return this.ttl;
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

    /**
     * The combined list is built from the three typed lists, so checking those three is enough.
     */
    public boolean hasLinks() {
        return !this.tcpLinks.isEmpty() || !this.webLinks.isEmpty() || !this.quicLinks.isEmpty();
    }

    /**
     * Only the exact strings CN and SG count. Null or any other value, including lower case, is
     * rejected.
     */
    public static boolean isValidRegion(String str) {
        return TextUtils.equals("CN", str) || TextUtils.equals("SG", str);
    }

    /**
     * Unknown regions are stored as null rather than passed through.
     */
    private static String filterRegion(String str) {
        if (isValidRegion(str)) {
            return str;
        }
        return null;
    }

    // ttl is given in seconds; converted to milliseconds
    private static long parseTtl(JSONObject jSONObject) {
        long optLong = jSONObject.optLong("ttl", 0);
        // Zero, a negative value or a missing key gives the 600000 default. For example, ttl 30
        // yields 30000.
        if (optLong > 0) {
            return optLong * 1000;
        }
        return 600000L;
    }

    private static List<LbsAddress> parseLinks(JSONArray jSONArray, LbsAddress.LinkType bVar) {
        LbsAddress dVar;
        List<LbsAddress> arrayList = new ArrayList<>();
        // A missing key yields an empty list, not null.
        if (jSONArray == null) {
            return arrayList;
        }
        for (int i = 0; i < jSONArray.length(); i++) {
            String optString = jSONArray.optString(i, null);
            // Empty strings are skipped. Each remaining entry is tagged with the given type before
            // isValid is checked, and invalid ones are dropped.
            if (!TextUtils.isEmpty(optString)) {
                dVar = new LbsAddress(optString);
                dVar.setLinkType(bVar);
                if (isUsable(dVar)) {
                    arrayList.add(dVar);
                }
            }
        }
        return arrayList;
    }

    private static boolean isUsable(LbsAddress dVar) {
        return dVar != null && dVar.isValid();
    }

    /**
     * Builds a new list of new LbsAddress copies, so neither the list nor its elements are shared.
     */
    private static List<LbsAddress> copyLinks(List<LbsAddress> list) {
        List<LbsAddress> arrayList = new ArrayList<>(list.size());
        for (LbsAddress dVar : list) {
            arrayList.add(new LbsAddress(dVar));
        }
        return arrayList;
    }
}
