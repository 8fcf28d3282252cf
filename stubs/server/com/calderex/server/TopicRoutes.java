package com.calderex.server;

import static com.calderex.server.StubServer.GSON;
import static com.calderex.server.StubServer.list;
import static com.calderex.server.StubServer.with;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stub-server routes of the app's topic screens (see StubServer). Topics are the "topics" table
 * (category 1..3, topicTabs; verifiedOnly topics need a verified user), their tab rows the
 * "topicItems" table (by topicId, tabId, newest publishTime first). A user's follows are the
 * topic ids in the user row's "trackedTopics"; the verification state is the user row's
 * "verifyApply" (the apply the user sent) and "verify" ("P" pending, "Y" passed, "N" refused).
 */
final class TopicRoutes {
    /** Rows of a tab page; the app asks for older rows by the last publishTime it shows. */
    static final int TAB_PAGE = 10;

    private TopicRoutes() {
    }

    static void register(StubServer server) {
        server.routes.put("topic/tracked", (body, token) -> tracked(server, body, token));
        server.routes.put("topic/category", (body, token) -> category(server, body, token));
        server.routes.put("topic/track", (body, token) -> track(server, body, token));
        server.routes.put("topic/detail", (body, token) -> detail(server, body, token));
        server.routes.put("topic/tab-items", (body, token) -> tabRows(server, body, token));
        server.routes.put("topic/tab-related", (body, token) -> tabRows(server, body, token));
        server.routes.put("user/verify-info", (body, token) -> verifyInfo(server, token));
    }

    private static boolean follows(Map<String, Object> user, Object topicId) {
        for (Object id : list(user, "trackedTopics")) {
            if (((Number) id).longValue() == ((Number) topicId).longValue()) {
                return true;
            }
        }
        return false;
    }

    /** The topic fields the lists and the detail show (not its tabs nor its category). */
    private static Map<String, Object> card(Map<String, Object> topic) {
        Map<String, Object> card = new LinkedHashMap<>(topic);
        card.remove("topicTabs");
        card.remove("category");
        card.remove("verifiedOnly");
        return card;
    }

    private static Map<String, Object> tracked(StubServer server, Map<String, Object> body, String token) {
        Map<String, Object> user = server.user(token);
        if (user == null) {
            return StubServer.answer(-1);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : list(user, "trackedTopics")) {
            Map<String, Object> topic = server.find("topics", "id", id);
            if (topic != null) {
                rows.add(card(topic));
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("count", rows.size());
        result.put("list", StubServer.page(rows, body));
        return with("plain_result", GSON.toJson(result));
    }

    private static Map<String, Object> category(StubServer server, Map<String, Object> body, String token) {
        Map<String, Object> user = server.user(token);
        if (user == null) {
            return StubServer.answer(-1);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> topic : server.table("topics")) {
            if (StubServer.text(topic, "category").equals(StubServer.text(body, "category"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("tracked", follows(user, topic.get("id")));
                row.put("topic", card(topic));
                rows.add(row);
            }
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("list", rows);
        return with("plain_result", GSON.toJson(result));
    }

    /** Follows each topic the user does not follow yet and unfollows the others. */
    private static Map<String, Object> track(StubServer server, Map<String, Object> body, String token) {
        Map<String, Object> user = server.user(token);
        if (user == null) {
            return StubServer.answer(-1);
        }
        if (!(body.get("topicIds") instanceof List)) {
            return StubServer.answer(-3);
        }
        for (Object id : (List<?>) body.get("topicIds")) {
            if (server.find("topics", "id", id) == null) {
                return StubServer.answer(-3);
            }
        }
        for (Object id : (List<?>) body.get("topicIds")) {
            if (!list(user, "trackedTopics").removeIf(followed -> ((Number) followed).longValue() == ((Number) id).longValue())) {
                list(user, "trackedTopics").add(((Number) id).longValue());
            }
        }
        return StubServer.answer(0);
    }

    private static Map<String, Object> detail(StubServer server, Map<String, Object> body, String token) {
        Map<String, Object> user = server.user(token);
        if (user == null) {
            return StubServer.answer(-1);
        }
        Map<String, Object> topic = server.find("topics", "id", StubServer.text(body, "topicId"));
        if (topic == null) {
            return StubServer.answer(-3);
        }
        if (Boolean.TRUE.equals(topic.get("verifiedOnly")) && !"Y".equals(user.get("verify"))) {
            return StubServer.answer(-4);
        }
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("tracked", follows(user, topic.get("id")));
        vo.put("topic", card(topic));
        vo.put("topicTabs", topic.get("topicTabs"));
        return with("person_MobileTopicVO", vo);
    }

    /** One page of a tab's rows, newest first, older than "millis" unless it is 0. */
    private static Map<String, Object> tabRows(StubServer server, Map<String, Object> body, String token) {
        Map<String, Object> user = server.user(token);
        if (user == null) {
            return StubServer.answer(-1);
        }
        Map<String, Object> topic = server.find("topics", "id", StubServer.text(body, "topicId"));
        if (topic != null && Boolean.TRUE.equals(topic.get("verifiedOnly")) && !"Y".equals(user.get("verify"))) {
            return StubServer.answer(-4);
        }
        long millis = (long) StubServer.number(body, "millis", 0);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> item : server.table("topicItems")) {
            long time = ((Number) item.get("publishTime")).longValue();
            if (StubServer.text(item, "topicId").equals(StubServer.text(body, "topicId"))
                    && StubServer.text(item, "tabId").equals(StubServer.text(body, "tabId"))
                    && (millis == 0 || time < millis)) {
                rows.add(item);
            }
        }
        StubServer.newestFirst(rows, "publishTime");
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> row : rows.subList(0, Math.min(TAB_PAGE, rows.size()))) {
            Map<String, Object> copy = new LinkedHashMap<>(row);
            copy.remove("itemId");
            copy.remove("topicId");
            copy.remove("tabId");
            page.add(copy);
        }
        return with("list", page);
    }

    private static Map<String, Object> verifyInfo(StubServer server, String token) {
        Map<String, Object> user = server.user(token);
        if (user == null) {
            return StubServer.answer(-1);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("apply", user.get("verifyApply"));
        result.put("verify", user.get("verify"));
        return with("plain_result", GSON.toJson(result));
    }
}
