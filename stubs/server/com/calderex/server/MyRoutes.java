package com.calderex.server;

import static com.calderex.server.StubServer.GSON;
import static com.calderex.server.StubServer.list;
import static com.calderex.server.StubServer.with;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stub-server routes of the app's my screens (see StubServer): the user's info, log-out, tracked
 * companies and investors (user row trackedCompanies / trackedInvestors: codes), bookmarks
 * (user row bookmarks: {itemId, itemType}), sector preferences (user row sectors: ids of the
 * sectors table), feedback (table feedbacks), uploads (table uploads) and the investor
 * verification form (user row verify, verifyApply).
 */
final class MyRoutes {
    private MyRoutes() {
    }

    static void register(StubServer server) {
        server.routes.put("user/info", (body, token) -> userInfo(server.user(token)));
        server.routes.put("user/logout", (body, token) -> {
            if (server.user(token) == null) {
                return StubServer.answer(-1);
            }
            server.sessions.remove(token);
            return StubServer.answer(0);
        });
        server.routes.put("user/update", (body, token) -> updateUser(server.user(token), body));
        server.routes.put("track/companies", (body, token) ->
                tracked(server, token, body, "trackedCompanies", "companies", "person_TrackCompanySimpleVO"));
        server.routes.put("track/investors", (body, token) ->
                tracked(server, token, body, "trackedInvestors", "investors", "person_TrackInvestorSimpleVO"));
        server.routes.put("sector/list", (body, token) -> with("list", server.table("sectors")));
        server.routes.put("sector/selected", (body, token) -> selectedSectors(server, server.user(token)));
        server.routes.put("sector/submit", (body, token) -> submitSectors(server, server.user(token), body));
        server.routes.put("feedback/submit", (body, token) -> feedback(server, server.user(token), body));
        server.routes.put("file/upload", (body, token) -> upload(server, server.user(token), body));
        server.routes.put("user/verify-apply", (body, token) -> verifyApply(server, server.user(token), body));
        server.routes.put("bookmark/list", (body, token) -> bookmarks(server, server.user(token), body));
    }

    private static Map<String, Object> userInfo(Map<String, Object> user) {
        if (user == null) {
            return StubServer.answer(-1);
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", user.get("userId"));
        info.put("username", user.containsKey("username") ? user.get("username") : StubServer.text(user, "name"));
        info.put("mobile", StubServer.text(user, "phone"));
        info.put("verifiedInvestor", "Y".equals(user.get("verify")) ? "Y" : "N");
        info.put("orgName", StubServer.text(user, "orgName"));
        info.put("identify", user.get("identify"));
        info.put("position", StubServer.text(user, "position"));
        return with("person_UserInfoSimpleVO", info);
    }

    /** user/update: the edit screen sends the whole record (orgName, identify, username, position). */
    private static Map<String, Object> updateUser(Map<String, Object> user, Map<String, Object> body) {
        if (user == null) {
            return StubServer.answer(-1);
        }
        for (String key : new String[]{"orgName", "identify", "username", "position"}) {
            if (body.get(key) != null) {
                user.put(key, body.get(key));
            }
        }
        return StubServer.answer(0);
    }

    /** The user's tracked rows (codes on the user row) in the order tracked, one page, with the total. */
    private static Map<String, Object> tracked(StubServer server, String token, Map<String, Object> body,
                                               String field, String table, String key) {
        Map<String, Object> user = server.user(token);
        if (user == null) {
            return StubServer.answer(-1);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object code : list(user, field)) {
            Map<String, Object> row = server.find(table, "code", code);
            if (row != null) {
                Map<String, Object> vo = new LinkedHashMap<>();
                vo.put("id", row.get("id"));
                vo.put("code", row.get("code"));
                vo.put("name", row.get("name"));
                vo.put("logo", StubServer.text(row, "logo"));
                if ("companies".equals(table)) {
                    vo.put("tagName", row.containsKey("tagName") ? StubServer.text(row, "tagName") : StubServer.text(row, "industryName"));
                    vo.put("brief", StubServer.text(row, "brief"));
                    vo.put("tracked", true);
                }
                rows.add(vo);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("count", rows.size());
        result.put("voList", StubServer.page(rows, body));
        Map<String, Object> answer = StubServer.answer(0);
        answer.put(key, result);
        return answer;
    }

    private static Map<String, Object> selectedSectors(StubServer server, Map<String, Object> user) {
        if (user == null) {
            return StubServer.answer(-1);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : list(user, "sectors")) {
            Map<String, Object> sector = server.find("sectors", "id", id);
            if (sector != null) {
                rows.add(sector);
            }
        }
        return with("list", rows);
    }

    /** sector/submit: sectorIds replaces the stored selection; ids must name sectors. */
    private static Map<String, Object> submitSectors(StubServer server, Map<String, Object> user, Map<String, Object> body) {
        if (user == null || !(body.get("sectorIds") instanceof List)) {
            return StubServer.answer(-1);
        }
        List<Object> ids = new ArrayList<>();
        for (Object id : (List<?>) body.get("sectorIds")) {
            Map<String, Object> sector = server.find("sectors", "id", id);
            if (sector == null) {
                return StubServer.answer(-2);
            }
            if (!ids.contains(sector.get("id"))) {
                ids.add(sector.get("id"));
            }
        }
        user.put("sectors", ids);
        return StubServer.answer(0);
    }

    private static Map<String, Object> feedback(StubServer server, Map<String, Object> user, Map<String, Object> body) {
        String content = StubServer.text(body, "content").trim();
        if (user == null || content.isEmpty()) {
            return StubServer.answer(-1);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", user.get("userId"));
        row.put("content", content);
        row.put("time", System.currentTimeMillis());
        server.table("feedbacks").add(row);
        return StubServer.answer(0);
    }

    /** file/upload (multipart): keeps the first part's bytes under a new gridId. */
    private static Map<String, Object> upload(StubServer server, Map<String, Object> user, Map<String, Object> body) {
        byte[] raw = (byte[]) body.get("_raw");
        if (user == null || raw == null) {
            return StubServer.answer(-1);
        }
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int end = text.indexOf("\r\n--", start + 4);
        if (start < 0 || end < 0 || end == start + 4) {
            return StubServer.answer(-2);
        }
        Map<String, Object> row = new LinkedHashMap<>();
        String gridId = UUID.randomUUID().toString().replace("-", "");
        row.put("gridId", gridId);
        row.put("userId", user.get("userId"));
        row.put("bytes", text.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1));
        server.table("uploads").add(row);
        return with("gridId", gridId);
    }

    /** user/verify-apply: apply is the form as a JSON string; every field filled and logo one of the user's uploads. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> verifyApply(StubServer server, Map<String, Object> user, Map<String, Object> body) {
        if (user == null) {
            return StubServer.answer(-1);
        }
        Map<String, Object> apply = GSON.fromJson(StubServer.text(body, "apply"), Map.class);
        if (apply == null) {
            return StubServer.answer(-2);
        }
        for (String key : new String[]{"username", "position", "email", "wechat"}) {
            if (StubServer.text(apply, key).trim().isEmpty()) {
                return StubServer.answer(-2);
            }
        }
        Map<String, Object> upload = server.find("uploads", "gridId", StubServer.text(apply, "logo"));
        if (upload == null || !String.valueOf(user.get("userId")).equals(String.valueOf(upload.get("userId")))) {
            return StubServer.answer(-3);
        }
        user.put("verifyApply", apply);
        user.put("verify", "P");
        return StubServer.answer(0);
    }

    /**
     * bookmark/list: the user's bookmarks of one itemType, newest first, as the collection tabs
     * read them (company/investor/industry maps; news and report as JSON strings).
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> bookmarks(StubServer server, Map<String, Object> user, Map<String, Object> body) {
        if (user == null) {
            return StubServer.answer(-1);
        }
        String itemType = StubServer.text(body, "itemType");
        List<Map<String, Object>> rows = new ArrayList<>();
        List<Object> marks = list(user, "bookmarks");
        for (int i = marks.size() - 1; i >= 0; i--) {
            Map<String, Object> mark = (Map<String, Object>) marks.get(i);
            if (!StubServer.text(mark, "itemType").equals(itemType)) {
                continue;
            }
            Map<String, Object> row = bookmarkRow(server, itemType, StubServer.text(mark, "itemId"));
            if (row != null) {
                rows.add(row);
            }
        }
        Map<String, Object> answer = with("total", rows.size());
        answer.put("list", StubServer.page(rows, body));
        return answer;
    }

    private static Map<String, Object> bookmarkRow(StubServer server, String itemType, String itemId) {
        String[] tables = {"news", "companies", "investors", "industries", "reports"};
        String[] keys = {"news", "company", "investor", "industry", "report"};
        int index = Integer.parseInt(itemType) - 77001;
        if (index < 0 || index >= tables.length) {
            return null;
        }
        Map<String, Object> item = index == 4 ? server.find("research", "_id", itemId) : null;
        if (item != null) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put(keys[index], GSON.toJson(item));
            return row;
        }
        item = server.find(tables[index], "id", itemId);
        if (item == null) {
            return null;
        }
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("id", item.get("id"));
        Map<String, Object> row = new LinkedHashMap<>();
        if (index == 0) {
            vo.put("_id", item.get("id"));
            vo.put("postId", StubServer.text(item, "postId"));
            vo.put("title", item.get("title"));
            vo.put("date", item.get("date"));
            vo.put("domain", StubServer.text(item, "source"));
            row.put(keys[index], GSON.toJson(vo));
        } else if (index == 4) {
            vo.put("_id", item.get("id"));
            vo.put("fileid", item.get("fileid"));
            vo.put("title", item.get("title"));
            vo.put("type", item.containsKey("type") ? item.get("type") : 4);
            vo.put("publishTime", item.get("date"));
            vo.put("publisher", StubServer.text(item, "publisher"));
            row.put(keys[index], GSON.toJson(vo));
        } else {
            vo.put("code", item.get("code"));
            vo.put("name", item.get("name"));
            if (index != 3) {
                vo.put("logo", StubServer.text(item, "logo"));
            }
            row.put(keys[index], vo);
        }
        return row;
    }
}
