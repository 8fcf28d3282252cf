package com.calderex.server;

import static com.calderex.server.StubServer.GSON;
import static com.calderex.server.StubServer.newestFirst;
import static com.calderex.server.StubServer.with;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Stub-server routes of the app's detail screens (see StubServer): a company's overview and
 * sections (tags, funding need, industry, dynamic, registration, fundings, members, jobs, news,
 * competitors), an investor's overview, sections, events, news, funds and contacts, tracking
 * (kept on the user row as trackedCompanies / trackedInvestors) and the page feedback.
 */
final class DetailRoutes {
    /** At most this many companies or investors tracked per user (plain_result 0 beyond it). */
    static final int TRACK_LIMIT = 50;

    private DetailRoutes() {
    }

    static void register(StubServer server) {
        server.routes.put("company/by-code", (body, token) -> {
            Map<String, Object> c = server.find("companies", "code", StubServer.text(body, "code"));
            return c == null ? StubServer.answer(-1) : with("person_CompanyVO", companyVO(server, c, token));
        });
        server.routes.put("company/code-by-id", (body, token) -> {
            Map<String, Object> c = server.find("companies", "id", StubServer.text(body, "id"));
            return c == null ? StubServer.answer(-1) : with("companyCode", c.get("code"));
        });
        section(server, "company/tags", c -> with("list", c.getOrDefault("tags", new ArrayList<>())));
        section(server, "company/fund-need", c -> with("person_CompanyRequireVO", c.getOrDefault("fundNeed", new LinkedHashMap<>())));
        section(server, "company/industries", c -> with("list", industries(server, c)));
        section(server, "company/dynamic", c -> {
            List<Map<String, Object>> messages = new ArrayList<>();
            for (Map<String, Object> news : newestFirst(server.newsOf(List.of(c.get("code"))), "date")) {
                messages.add(Map.of("createTime", news.get("date"), "message", news.get("title")));
            }
            return with("person_CompanyTrackMessageVO", Map.of("msgVOList", messages));
        });
        server.routes.put("company/gongshang", (body, token) -> {
            Map<String, Object> record = server.find("registrations", "corporateId", StubServer.text(body, "corporateId"));
            return record == null ? StubServer.answer(-1) : with("plain_result", GSON.toJson(record));
        });
        section(server, "company/fundings", c -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> f : fundings(server, "companyCode", c.get("code"))) {
                Map<String, Object> row = new LinkedHashMap<>(f);
                row.put("fundingDesc", server.fundingDesc(f));
                rows.add(row);
            }
            return with("list", rows);
        });
        section(server, "company/members", c -> with("list", rowsOf(server, "members", "companyCode", c.get("code"))));
        section(server, "company/jobs", c -> with("list", rowsOf(server, "jobs", "companyCode", c.get("code"))));
        server.routes.put("company/news", (body, token) -> {
            Map<String, Object> c = server.find("companies", "id", StubServer.text(body, "companyId"));
            if (c == null) {
                return StubServer.answer(-1);
            }
            List<String> rows = new ArrayList<>();
            for (Map<String, Object> news : StubServer.page(newestFirst(server.newsOf(List.of(c.get("code"))), "date"), body)) {
                rows.add(GSON.toJson(Map.of("title", news.get("title"), "date", news.get("date"), "_id", news.get("id"))));
            }
            return with("list", rows);
        });
        server.routes.put("company/corporates", (body, token) -> {
            Map<String, Object> c = server.find("companies", "id", StubServer.text(body, "companyId"));
            if (c == null) {
                return StubServer.answer(-1);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> other : server.table("companies")) {
                if (other != c && other.get("industryName").equals(c.get("industryName"))) {
                    rows.add(other);
                }
            }
            return with("list", StubServer.page(rows, body));
        });
        server.routes.put("company/track", (body, token) -> track(server, token, "trackedCompanies",
                server.find("companies", "id", StubServer.text(body, "companyId"))));

        server.routes.put("investor/detail", (body, token) -> {
            Map<String, Object> v = server.find("investors", "code", StubServer.text(body, "code"));
            if (v == null) {
                return StubServer.answer(-1);
            }
            Map<String, Object> vo = new LinkedHashMap<>(v);
            vo.put("tracked", server.tracked(token, "trackedInvestors").contains(v.get("code")));
            return with("person_InvestorVO", vo);
        });
        investorSection(server, "investor/trend", (v, body) -> with("person_InvestorFavoriteVO", favorite(server, v)));
        investorSection(server, "investor/events/latest", (v, body) ->
                with("list", eventRows(server, fundings(server, "investorCodes", v.get("code")))));
        investorSection(server, "investor/news", (v, body) -> {
            List<Object> codes = new ArrayList<>();
            for (Map<String, Object> f : fundings(server, "investorCodes", v.get("code"))) {
                codes.add(f.get("companyCode"));
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> news : StubServer.page(newestFirst(server.newsOf(codes), "date"), body)) {
                rows.add(Map.of("newsId", news.get("id"), "title", news.get("title"), "date", news.get("date"),
                        "newsSource", news.get("source"), "post", news.getOrDefault("brief", "")));
            }
            return with("list", rows);
        });
        investorSection(server, "investor/funds", (v, body) -> {
            List<Map<String, Object>> funds = rowsOf(server, "funds", "investorCode", v.get("code"));
            return with("person_InvestFundResultVO", Map.of("count", funds.size(), "dataList", StubServer.page(funds, body)));
        });
        investorSection(server, "investor/contacts", (v, body) -> with("list", rowsOf(server, "contacts", "investorCode", v.get("code"))));
        investorSection(server, "investor/events", (v, body) -> {
            int index = (int) StubServer.number(body, "index", 0);
            List<Map<String, Object>> ids = new ArrayList<>();
            for (Map<String, Object> f : fundings(server, "investorCodes", v.get("code"))) {
                if (index == 0 || Boolean.TRUE.equals(f.get("disclosed")) == (index == 1)) {
                    ids.add(Map.of("funding_id", f.get("id")));
                }
            }
            Map<String, Object> answer = with("total", ids.size());
            answer.put("data", StubServer.page(ids, body));
            return answer;
        });
        server.routes.put("investor/events/by-funding-ids", (body, token) -> {
            List<Map<String, Object>> found = new ArrayList<>();
            for (Object id : (List<?>) body.getOrDefault("fundingIds", List.of())) {
                Map<String, Object> f = server.find("fundings", "id", id);
                if (f != null) {
                    found.add(f);
                }
            }
            return with("list", eventRows(server, found));
        });
        server.routes.put("investor/track", (body, token) -> track(server, token, "trackedInvestors",
                server.find("investors", "id", StubServer.text(body, "investorId"))));

        server.routes.put("feedback/page", (body, token) -> {
            if (StubServer.text(body, "desc").isEmpty() || StubServer.text(body, "url").isEmpty()) {
                return StubServer.answer(-1);
            }
            Map<String, Object> user = server.user(token);
            server.table("pageFeedbacks").add(Map.of("userId", user == null ? 0 : user.get("userId"),
                    "desc", body.get("desc"), "url", body.get("url")));
            return StubServer.answer(0);
        });
    }

    /** A company section: found by companyId (unknown: -1). */
    private static void section(StubServer server, String path, Function<Map<String, Object>, Map<String, Object>> answer) {
        server.routes.put(path, (body, token) -> {
            Map<String, Object> c = server.find("companies", "id", StubServer.text(body, "companyId"));
            return c == null ? StubServer.answer(-1) : answer.apply(c);
        });
    }

    /** An investor section: found by investorId (unknown: -1). */
    private static void investorSection(StubServer server, String path,
            java.util.function.BiFunction<Map<String, Object>, Map<String, Object>, Map<String, Object>> answer) {
        server.routes.put(path, (body, token) -> {
            Map<String, Object> v = server.find("investors", "id", StubServer.text(body, "investorId"));
            return v == null ? StubServer.answer(-1) : answer.apply(v, body);
        });
    }

    private static Map<String, Object> companyVO(StubServer server, Map<String, Object> c, String token) {
        Map<String, Object> vo = new LinkedHashMap<>(c);
        vo.remove("tags");
        vo.remove("fundNeed");
        vo.put("tracked", server.tracked(token, "trackedCompanies").contains(c.get("code")));
        return vo;
    }

    /** Toggles the code in the user's list: plain_result 1 done, 0 over the limit; -1 not logged in or unknown. */
    private static Map<String, Object> track(StubServer server, String token, String field, Map<String, Object> row) {
        if (server.user(token) == null || row == null) {
            return StubServer.answer(-1);
        }
        List<Object> codes = server.tracked(token, field);
        Object code = row.get("code");
        boolean nowTracked = !codes.contains(code);
        if (nowTracked && codes.size() >= TRACK_LIMIT) {
            Map<String, Object> answer = with("plain_result", 0);
            answer.put("tracked", false);
            return answer;
        }
        if (nowTracked) {
            codes.add(code);
        } else {
            codes.remove(code);
        }
        Map<String, Object> answer = with("plain_result", 1);
        answer.put("tracked", nowTracked);
        return answer;
    }

    private static List<Map<String, Object>> rowsOf(StubServer server, String table, String field, Object value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> row : server.table(table)) {
            if (value.equals(row.get(field))) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Fundings whose field equals the value (or, for a list field, contains it), newest first. */
    private static List<Map<String, Object>> fundings(StubServer server, String field, Object value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f : server.table("fundings")) {
            Object v = f.get(field);
            if (v instanceof List ? ((List<?>) v).contains(value) : value.equals(v)) {
                rows.add(f);
            }
        }
        return newestFirst(rows, "fundingDate");
    }

    /** Company rows with their funding, as the investor screens list events. */
    private static List<Map<String, Object>> eventRows(StubServer server, List<Map<String, Object>> fundings) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> f : fundings) {
            Map<String, Object> c = server.find("companies", "code", f.get("companyCode"));
            if (c != null) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String key : new String[]{"id", "code", "name", "logo", "brief"}) {
                    row.put(key, c.get(key));
                }
                row.put("tagName", c.get("industryName"));
                row.put("funding", Map.of("roundName", f.get("roundName"), "fundingDate", f.get("fundingDate"),
                        "fundingDesc", server.fundingDesc(f)));
                rows.add(row);
            }
        }
        return rows;
    }

    /** The industry of the company, with its count of companies and its tag picture ids. */
    private static List<Map<String, Object>> industries(StubServer server, Map<String, Object> c) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> industry = server.find("industries", "name", c.get("industryName"));
        if (industry != null) {
            int count = rowsOf(server, "companies", "industryName", c.get("industryName")).size();
            rows.add(Map.of("name", industry.get("name"), "code", industry.get("code"), "countCompany", count,
                    "upperLevel1Tags", List.of(GSON.toJson(Map.of("tagId", industry.get("id"))))));
        }
        return rows;
    }

    /** Tag weights (the industries of the companies it funded) and a chart of its rounds. */
    private static Map<String, Object> favorite(StubServer server, Map<String, Object> v) {
        Map<String, Integer> tags = new TreeMap<>();
        Map<String, Integer> rounds = new TreeMap<>();
        for (Map<String, Object> f : fundings(server, "investorCodes", v.get("code"))) {
            Map<String, Object> c = server.find("companies", "code", f.get("companyCode"));
            if (c != null) {
                tags.merge(String.valueOf(c.get("industryName")), 1, Integer::sum);
            }
            rounds.merge(String.valueOf(f.get("roundName")), 1, Integer::sum);
        }
        Map<String, Object> chart = new LinkedHashMap<>();
        chart.put("xaxis", new ArrayList<>(rounds.keySet()));
        chart.put("yaxis", new ArrayList<>(rounds.values()));
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("tags", GSON.toJson(tags));
        vo.put("chartVO", chart);
        return vo;
    }
}
