package com.calderex.server;

import static com.calderex.server.StubServer.GSON;
import static com.calderex.server.StubServer.row;
import static com.calderex.server.StubServer.with;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stub-server routes of the app's search screens (see StubServer): keyword search over names and
 * briefs of companies, investors, industries, news and reports with <em> highlights, paging and
 * counts per kind; hot words and industries; suggestions; look-ups by code or id lists.
 */
final class SearchRoutes {
    /**
     * Kinds of search/page, with the table, the id field of a hit and the fields searched (highlight key = field;
     * a news brief is highlighted as "content"). Reports are searched by title only, as reports/search
     * (which the All tab asks for the same hits) does, and prospectuses (rows with a "kind") are left out.
     */
    private static final String[][] KINDS = {
            {"company", "companies", "code", "name", "brief"},
            {"investor", "investors", "code", "name", "brief"},
            {"industry", "industries", "code", "name", "desc"},
            {"news", "news", "id", "title", "brief"},
            {"report", "reports", "id", "title"},
    };

    private SearchRoutes() {
    }

    static void register(StubServer server) {
        server.routes.put("search/page", (body, token) -> searchPage(server, body));
        server.routes.put("search/top", (body, token) -> with("list", StubServer.page(server.table("hotSearches"), body)));
        server.routes.put("search/hot-industries", (body, token) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> row : server.table("industries")) {
                list.add(row("code", row.get("code"), "name", row.get("name")));
            }
            return with("list", list);
        });
        server.routes.put("search/suggest", (body, token) -> suggest(server, StubServer.text(body, "input")));
        server.routes.put("search/industries", (body, token) -> searchIndustries(server, body));
        server.routes.put("investors/by-codes", (body, token) -> byKeys(server, body, "codes", "investors", "code",
                r -> row("id", r.get("id"), "code", r.get("code"), "name", r.get("name"), "logo", r.get("logo"),
                        "tracked", server.tracked(token, "trackedInvestors").contains(r.get("code")),
                        "countCompanyLatestYear", r.getOrDefault("countCompanyLatestYear", 0))));
        server.routes.put("industries/by-codes", (body, token) -> byKeys(server, body, "codes", "industries", "code",
                r -> row("id", r.get("id"), "code", r.get("code"), "name", r.get("name"),
                        "countCompany", countCompanies(server, r.get("name")), "desc", StubServer.text(r, "desc"),
                        "upperLevel1Tags", List.of(GSON.toJson(row("tagId", r.get("id")))))));
        server.routes.put("news/by-ids", (body, token) -> byKeys(server, body, "newsIds", "news", "id",
                r -> row("newsId", r.get("id"), "title", r.get("title"), "brief", r.get("brief"),
                        "sourceName", r.get("source"), "newsDate", r.get("date"))));
        server.routes.put("reports/by-ids", (body, token) -> byKeys(server, body, "reportIds", "reports", "id",
                r -> GSON.toJson(reportRow(r))));
    }

    /** The report as the report lists read it (reports/by-ids sends it as a JSON string). */
    static Map<String, Object> reportRow(Map<String, Object> r) {
        return row("fileid", r.get("fileid"), "filename", r.getOrDefault("filename", r.get("fileid") + ".pdf"),
                "title", r.get("title"), "source", r.getOrDefault("source", r.get("publisher")), "marketSource", r.getOrDefault("marketSource", ""),
                "createTime", r.get("date"), "size", r.get("size"), "pages", r.get("pages"));
    }

    /**
     * data.{kind}.{total, list[{code|id, highlight{field: [text with <em>]}}]} for every kind, paged by
     * start/limit; a "type" narrows to one kind, and "method" 4 (tag search) matches companies by
     * their tags (industryName, tagName, tags) instead of names and briefs.
     */
    private static Map<String, Object> searchPage(StubServer server, Map<String, Object> body) {
        String input = StubServer.text(body, "input").trim();
        String type = StubServer.text(body, "type");
        boolean byTag = StubServer.number(body, "method", 0) == 4;
        Map<String, Object> data = new LinkedHashMap<>();
        for (String[] kind : KINDS) {
            List<Map<String, Object>> hits = new ArrayList<>();
            if ((type.isEmpty() || type.equals(kind[0])) && !input.isEmpty() && !(byTag && !kind[0].equals("company"))) {
                for (Map<String, Object> r : server.table(kind[1])) {
                    if (r.containsKey("kind")) {
                        continue;
                    }
                    Map<String, Object> highlight = new LinkedHashMap<>();
                    if (byTag) {
                        if (tags(r).contains(input)) {
                            highlight.put("tags", List.of(mark(input, input)));
                        }
                    } else {
                        for (int f = 3; f < kind.length; f++) {
                            String text = StubServer.text(r, kind[f]);
                            if (contains(text, input)) {
                                highlight.put(kind[0].equals("news") && f == 4 ? "content" : kind[f], List.of(mark(text, input)));
                            }
                        }
                    }
                    if (!highlight.isEmpty()) {
                        hits.add(row(kind[2], r.get(kind[2]), "highlight", highlight));
                    }
                }
            }
            data.put(kind[0], row("total", hits.size(), "list", StubServer.page(hits, body)));
        }
        return with("data", data);
    }

    /** Industry library search: data.industry.list[{code, name, highlight{industry_name: text with <em>}}]. */
    private static Map<String, Object> searchIndustries(StubServer server, Map<String, Object> body) {
        String input = StubServer.text(body, "input").trim();
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> r : server.table("industries")) {
            String name = StubServer.text(r, "name");
            if (!input.isEmpty() && contains(name, input)) {
                hits.add(row("code", r.get("code"), "name", name, "highlight", row("industry_name", mark(name, input))));
            }
        }
        return with("data", row("industry", row("total", hits.size(), "list", StubServer.page(hits, body))));
    }

    /** Suggestions while typing: names of companies, investors and industries, and company tags, that hold the text. */
    private static Map<String, Object> suggest(StubServer server, String input) {
        Map<String, Object> data = new LinkedHashMap<>();
        String[][] lists = {{"companyList", "companies"}, {"investorList", "investors"}, {"industryList", "industries"}};
        for (String[] list : lists) {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Map<String, Object> r : server.table(list[1])) {
                if (!input.isEmpty() && contains(StubServer.text(r, "name"), input) && rows.size() < 5) {
                    rows.add(row("code", r.get("code"), "name", r.get("name")));
                }
            }
            data.put(list[0], rows);
        }
        Set<String> tags = new LinkedHashSet<>();
        for (Map<String, Object> r : server.table("companies")) {
            for (String tag : tags(r)) {
                if (!input.isEmpty() && contains(tag, input)) {
                    tags.add(tag);
                }
            }
        }
        List<Map<String, Object>> tagList = new ArrayList<>();
        for (String tag : tags) {
            tagList.add(row("name", tag));
        }
        data.put("tagList", tagList);
        return with("data", data);
    }

    /** list[] of the table's rows whose key is in the body's list, in the order asked, each as make gives it. */
    private static Map<String, Object> byKeys(StubServer server, Map<String, Object> body, String bodyKey, String table,
                                              String field, java.util.function.Function<Map<String, Object>, Object> make) {
        List<Object> list = new ArrayList<>();
        Object keys = body.get(bodyKey);
        if (keys instanceof List) {
            for (Object key : (List<?>) keys) {
                Map<String, Object> r = key == null ? null : server.find(table, field, key);
                if (r != null) {
                    list.add(make.apply(r));
                }
            }
        }
        return with("list", list);
    }

    @SuppressWarnings("unchecked")
    private static List<String> tags(Map<String, Object> company) {
        List<String> tags = new ArrayList<>();
        for (String field : new String[]{"industryName", "tagName"}) {
            if (!StubServer.text(company, field).isEmpty()) {
                tags.add(StubServer.text(company, field));
            }
        }
        // tags: [{lv1: {name}, lv2Tags: [{lv2: {name}, lv3Tags: [{name}]}]}]
        for (Object lv1 : list(company.get("tags"))) {
            tags.add(StubServer.text((Map<String, Object>) ((Map<?, ?>) lv1).get("lv1"), "name"));
            for (Object lv2 : list(((Map<?, ?>) lv1).get("lv2Tags"))) {
                tags.add(StubServer.text((Map<String, Object>) ((Map<?, ?>) lv2).get("lv2"), "name"));
                for (Object lv3 : list(((Map<?, ?>) lv2).get("lv3Tags"))) {
                    tags.add(StubServer.text((Map<String, Object>) lv3, "name"));
                }
            }
        }
        return tags;
    }

    private static List<?> list(Object value) {
        return value instanceof List ? (List<?>) value : List.of();
    }

    private static int countCompanies(StubServer server, Object industryName) {
        int count = 0;
        for (Map<String, Object> r : server.table("companies")) {
            count += String.valueOf(industryName).equals(r.get("industryName")) ? 1 : 0;
        }
        return count;
    }

    private static boolean contains(String text, String input) {
        return text.toLowerCase(Locale.ROOT).contains(input.toLowerCase(Locale.ROOT));
    }

    /** The text with every (case-blind) occurrence of input wrapped in <em>..</em>. */
    private static String mark(String text, String input) {
        StringBuilder out = new StringBuilder();
        String lower = text.toLowerCase(Locale.ROOT);
        String key = input.toLowerCase(Locale.ROOT);
        int from = 0;
        for (int at = lower.indexOf(key); at >= 0; at = lower.indexOf(key, from)) {
            out.append(text, from, at).append("<em>").append(text, at, at + key.length()).append("</em>");
            from = at + key.length();
        }
        return out.append(text.substring(from)).toString();
    }
}
