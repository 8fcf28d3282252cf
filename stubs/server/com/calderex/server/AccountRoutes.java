package com.calderex.server;

import static com.calderex.server.StubServer.GSON;
import static com.calderex.server.StubServer.with;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stub-server routes of the app's account screens (see StubServer): SMS codes, phone and e-mail
 * log-in, the news and research detail pages with their bookmarks and related companies.
 */
final class AccountRoutes {
    private static final Random RANDOM = new Random();

    private AccountRoutes() {
    }

    static void register(StubServer server) {
        server.routes.put("user/sms-code", (body, token) -> smsCode(server, body, token));
        server.routes.put("user/phone-login", (body, token) -> phoneLogin(server, body, token));
        server.routes.put("user/email-login", (body, token) -> emailLogin(server, body, token));
        server.routes.put("news/detail", (body, token) -> detail(server.find("news", "id", StubServer.text(body, "id")), "common_NewsVO", "news"));
        server.routes.put("research/detail", (body, token) -> detail(research(server, StubServer.text(body, "id")), "person_NewsDetailVO", "newsDetail"));
        server.routes.put("news/related", (body, token) -> related(server, StubServer.text(body, "id")));
        server.routes.put("bookmark/status", (body, token) -> bookmark(server, body, token, "status"));
        server.routes.put("bookmark/add", (body, token) -> bookmark(server, body, token, "add"));
        server.routes.put("bookmark/delete", (body, token) -> bookmark(server, body, token, "delete"));
        server.pages.put("news/", id -> {
            Map<String, Object> news = server.find("news", "id", id);
            return news == null ? null : StubServer.html(StubServer.text(news, "title"),
                    StubServer.text(news, "source"), StubServer.text(news, "brief"));
        });
        server.pages.put("research/", id -> {
            Map<String, Object> report = research(server, id);
            return report == null ? null : StubServer.html(StubServer.text(report, "title"),
                    StubServer.text(report, "publisher"), StubServer.text(report, "brief"));
        });
        server.pages.put("static/", file -> {
            Map<String, Object> page = server.find("staticPages", "path", file);
            return page == null ? null : StubServer.html(StubServer.text(page, "title"), StubServer.text(page, "text"));
        });
    }

    /** The SMS codes made up for each phone number (data key "smsCodes", in memory only). */
    @SuppressWarnings("unchecked")
    static Map<String, Object> smsCodes(StubServer server) {
        return (Map<String, Object>) server.data.computeIfAbsent("smsCodes", k -> new LinkedHashMap<String, Object>());
    }

    private static Map<String, Object> error(int code, String msg) {
        Map<String, Object> answer = StubServer.answer(code);
        answer.put("msg", msg);
        return answer;
    }

    private static Map<String, Object> smsCode(StubServer server, Map<String, Object> body, String token) {
        String phone = StubServer.text(body, "phone");
        if (!server.sessions.containsKey(token)) {
            return error(-2, "token 无效");
        }
        if (!phone.matches("1\\d{10}")) {
            return error(-1, "手机号码格式错误");
        }
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        smsCodes(server).put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return StubServer.answer(0);
    }

    /** Checks the SMS code; a phone no user has is registered only with a WeChat unionid (else -203). */
    private static Map<String, Object> phoneLogin(StubServer server, Map<String, Object> body, String token) {
        String phone = StubServer.text(body, "phone");
        String unionid = StubServer.text(body, "unionid");
        if (!server.sessions.containsKey(token)) {
            return error(-2, "token 无效");
        }
        if (!StubServer.text(body, "code").equals(smsCodes(server).get(phone))) {
            return error(-201, "验证码错误");
        }
        Map<String, Object> user = server.find("users", "phone", phone);
        if (user == null && unionid.isEmpty()) {
            return error(-203, "账号不存在");
        }
        if (user == null) {
            user = new LinkedHashMap<>();
            user.put("userId", server.table("users").size() + 1);
            user.put("phone", phone);
            user.put("name", "用户" + phone.substring(7));
            server.table("users").add(user);
        }
        if (!unionid.isEmpty()) {
            user.put("unionid", unionid);
        }
        smsCodes(server).remove(phone);
        server.sessions.put(token, user);
        return StubServer.answer(0);
    }

    private static Map<String, Object> emailLogin(StubServer server, Map<String, Object> body, String token) {
        if (!server.sessions.containsKey(token)) {
            return error(-2, "token 无效");
        }
        Map<String, Object> user = server.find("users", "email", StubServer.text(body, "email"));
        if (user == null || !StubServer.text(user, "password").equals(StubServer.text(body, "password"))) {
            return error(-201, "邮箱或密码错误");
        }
        server.sessions.put(token, user);
        return StubServer.answer(0);
    }

    /** A research item by its _id (table research), else a report by its id. */
    private static Map<String, Object> research(StubServer server, String id) {
        Map<String, Object> item = server.find("research", "_id", id);
        return item != null ? item : server.find("reports", "id", id);
    }

    /** The row as a JSON string under voKey.field (the callers parse it again). */
    private static Map<String, Object> detail(Map<String, Object> row, String voKey, String field) {
        if (row == null) {
            return error(-1, "内容不存在");
        }
        Map<String, Object> item = new LinkedHashMap<>(row);
        item.putIfAbsent("postId", "");
        return with(voKey, StubServer.row(field, GSON.toJson(item)));
    }

    /** The news item's company (companyCode) and investors (investorCodes). */
    private static Map<String, Object> related(StubServer server, String id) {
        Map<String, Object> news = server.find("news", "id", id);
        if (news == null) {
            return error(-1, "内容不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> company = server.find("companies", "code", StubServer.text(news, "companyCode"));
        if (company != null) {
            list.add(relatedItem(company, "company"));
        }
        Object codes = news.get("investorCodes");
        for (Object code : codes instanceof List ? (List<?>) codes : List.of()) {
            Map<String, Object> investor = server.find("investors", "code", code);
            if (investor != null) {
                list.add(relatedItem(investor, "investor"));
            }
        }
        return with("list", list);
    }

    private static Map<String, Object> relatedItem(Map<String, Object> row, String type) {
        Map<String, Object> item = new LinkedHashMap<>();
        for (String key : new String[] {"logo", "name", "roundName", "brief", "code"}) {
            item.put(key, StubServer.text(row, key));
        }
        item.put("type", type);
        item.put("investCount", (long) StubServer.number(row, "countCompanyLatestYear", 0));
        return item;
    }

    /**
     * Bookmarks of the logged-in user: a list of {itemId, itemType} on the user row. The app's status
     * and delete requests name the item by its id alone, so an id names one item across the kinds in
     * data.json (companies from 1, investors from 101, industries from 201, news n..., research y...).
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> bookmark(StubServer server, Map<String, Object> body, String token, String action) {
        Map<String, Object> user = server.user(token);
        if (user == null) {
            return error(-1, "请先登录");
        }
        List<Map<String, Object>> bookmarks = (List<Map<String, Object>>) user.computeIfAbsent("bookmarks", k -> new ArrayList<>());
        String itemId = StubServer.text(body, "itemId");
        boolean marked = bookmarks.stream().anyMatch(b -> StubServer.text(b, "itemId").equals(itemId));
        Map<String, Object> answer = StubServer.answer(0);
        if ("status".equals(action)) {
            answer.put("person_ItemBookmarkInfoVO", Map.of("bookmark", marked));
        } else if ("add".equals(action) && !marked) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("itemId", itemId);
            entry.put("itemType", (long) StubServer.number(body, "itemType", 0));
            bookmarks.add(entry);
        } else if ("delete".equals(action)) {
            bookmarks.removeIf(b -> StubServer.text(b, "itemId").equals(itemId));
        }
        return answer;
    }
}
