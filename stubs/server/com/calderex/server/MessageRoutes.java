package com.calderex.server;

import static com.calderex.server.StubServer.list;
import static com.calderex.server.StubServer.with;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stub-server routes of the app's message screens (see StubServer): the feeds of the companies and
 * investors the user tracks (user row trackedCompanies / trackedInvestors: codes), all messages of
 * one company or investor, feedback on a message (user row feedbackMessages: "type:msgId"), and the
 * companies recommended to track. Messages are the tables companyMessages and investorMessages,
 * newest first, 20 a page.
 */
final class MessageRoutes {
    private MessageRoutes() {
    }

    static void register(StubServer server) {
        server.routes.put("message/company-dynamics", (body, token) ->
                feed(server, body, token, "companyMessages", "companyCode", "trackedCompanies", "companies"));
        server.routes.put("message/investor-dynamics", (body, token) ->
                feed(server, body, token, "investorMessages", "investorCode", "trackedInvestors", "investors"));
        server.routes.put("message/company", (body, token) ->
                allOf(server, body, token, "companyId", "companies", "companyMessages", "companyCode",
                        "trackedCompanies", "person_CompanyTrackMessageVO"));
        server.routes.put("message/investor", (body, token) ->
                allOf(server, body, token, "investorId", "investors", "investorMessages", "investorCode",
                        "trackedInvestors", "person_InvestorTrackMessageVO"));
        server.routes.put("message/feedback", (body, token) -> feedback(server, body, token));
        server.routes.put("company/recommend", (body, token) -> recommend(server, token));
    }

    /** Messages of the tracked companies/investors whose trackDimension is asked for ([] = all), up to endDate. */
    private static Map<String, Object> feed(StubServer server, Map<String, Object> body, String token,
            String table, String codeField, String trackedField, String entities) {
        Map<String, Object> user = server.user(token);
        if (user == null) {
            return StubServer.answer(-1);
        }
        List<?> tracked = list(user, trackedField);
        List<String> dimensions = new ArrayList<>();
        for (Object d : (List<?>) body.getOrDefault("trackDimensions", new ArrayList<>())) {
            dimensions.add(StubServer.text(Map.of("d", d), "d"));
        }
        long end = endOfDay(StubServer.text(body, "endDate"));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> message : server.table(table)) {
            if (tracked.contains(message.get(codeField))
                    && (dimensions.isEmpty() || dimensions.contains(StubServer.text(message, "trackDimension")))
                    && ((Number) message.get("publishTime")).longValue() < end) {
                rows.add(message);
            }
        }
        return with("list", shown(server, user, StubServer.page(StubServer.newestFirst(rows, "publishTime"), body), codeField, trackedField, entities));
    }

    /** All messages of one company/investor (by id), whether tracked or not. */
    private static Map<String, Object> allOf(StubServer server, Map<String, Object> body, String token, String idField,
            String entities, String table, String codeField, String trackedField, String key) {
        Map<String, Object> user = server.user(token);
        Map<String, Object> entity = server.find(entities, "id", StubServer.text(body, idField));
        if (user == null || entity == null) {
            return StubServer.answer(-1);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> message : server.table(table)) {
            if (entity.get("code").equals(message.get(codeField))) {
                rows.add(message);
            }
        }
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("msgVOList", shown(server, user, StubServer.page(StubServer.newestFirst(rows, "publishTime"), body), codeField, trackedField, entities));
        return with(key, vo);
    }

    /** Rows as the app reads them: the message with relateCompany/relateInvestor, tracked and feedback of this user. */
    private static List<Map<String, Object>> shown(StubServer server, Map<String, Object> user, List<Map<String, Object>> rows,
            String codeField, String trackedField, String entities) {
        boolean company = "companies".equals(entities);
        List<Map<String, Object>> shown = new ArrayList<>();
        for (Map<String, Object> message : rows) {
            Map<String, Object> row = new LinkedHashMap<>(message);
            Map<String, Object> entity = server.find(entities, "code", message.get(codeField));
            Map<String, Object> relate = new LinkedHashMap<>();
            for (String field : new String[] {"id", "name", "logo", "code"}) {
                relate.put(field, entity.get(field));
            }
            row.put(company ? "relateCompany" : "relateInvestor", relate);
            row.put("tracked", list(user, trackedField).contains(message.get(codeField)));
            row.put("feedback", list(user, "feedbackMessages").contains(feedbackKey(company ? "company" : "investor", message.get("msgId"))));
            shown.add(row);
        }
        return shown;
    }

    /** Marks (or unmarks) a message as unrelated to its company/investor for this user. */
    private static Map<String, Object> feedback(StubServer server, Map<String, Object> body, String token) {
        Map<String, Object> user = server.user(token);
        String type = StubServer.text(body, "type");
        String table = "company".equals(type) ? "companyMessages" : "investor".equals(type) ? "investorMessages" : null;
        if (user == null || table == null || server.find(table, "msgId", StubServer.text(body, "msgId")) == null) {
            return StubServer.answer(-1);
        }
        String key = feedbackKey(type, StubServer.text(body, "msgId"));
        List<Object> marked = list(user, "feedbackMessages");
        if (!marked.remove(key)) {
            marked.add(key);
        }
        return StubServer.answer(0);
    }

    private static String feedbackKey(String type, Object msgId) {
        return type + ":" + String.valueOf(msgId).replaceAll("\\.0$", "");
    }

    private static Map<String, Object> recommend(StubServer server, String token) {
        Map<String, Object> user = server.user(token);
        if (user == null) {
            return StubServer.answer(-1);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object code : (List<?>) server.data.get("recommendCompanies")) {
            Map<String, Object> company = server.find("companies", "code", code);
            Map<String, Object> row = new LinkedHashMap<>();
            for (String field : new String[] {"id", "code", "name", "logo"}) {
                row.put(field, company.get(field));
            }
            row.put("tracked", list(user, "trackedCompanies").contains(code));
            list.add(row);
        }
        return with("list", list);
    }

    /** The end of the day endDate (yyyy-MM-dd) names; no date: no limit. */
    private static long endOfDay(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(date).getTime() + 24L * 3600 * 1000;
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }
}
