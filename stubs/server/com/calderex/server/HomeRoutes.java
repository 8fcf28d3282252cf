/*
 * Answers the app's home-screen requests from the StubServer's in-memory tables: register maps
 * each route name to a handler that takes the request body and token, and adds a file/ page
 * prefix. Handlers filter a table by lists and ranges from the body, where an empty tag list or a
 * 0 date bound lets rows through, often sort newest first, and cut one page with StubServer.page.
 * Several list routes return just codes or ids with the unpaged total, which the by-codes, by-ids
 * and details routes expand into full rows. Some answers carry rows as GSON-encoded JSON strings,
 * and file builds PDF bytes whose page count comes from the data.
 */
package com.calderex.server;

import static com.calderex.server.StubServer.GSON;
import static com.calderex.server.StubServer.newestFirst;
import static com.calderex.server.StubServer.with;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Stub-server routes of the app's home screens (see StubServer): today's funding events, the
 * company / funding-requirement / investor / industry / report libraries, research reports,
 * prospectuses, the latest news, and the report and BP files (GET file/report/ID[/NAME] and
 * file/FILEID/NAME: PDFs with the pages their data gives).
 */
final class HomeRoutes {
    private static final long DAY = 86400000L;

    private HomeRoutes() {
    }

    static void register(StubServer server) {
        server.routes.put("funding/today", (body, token) -> fundingToday(server, body));
        server.routes.put("company/lib", (body, token) -> companyLib(server, body));
        server.routes.put("companies/by-codes", (body, token) -> companiesByCodes(server, body, token));
        server.routes.put("region/domestic", (body, token) -> domesticRegions(server));
        server.routes.put("region/overseas", (body, token) -> overseasRegions(server));
        server.routes.put("funding-requirement/page", (body, token) -> fundingRequirements(server, body));
        server.routes.put("funding-requirement/by-ids", (body, token) -> fundingRequirementsByIds(server, body));
        server.routes.put("investor/lib", (body, token) -> investorLib(server, body));
        server.routes.put("investor/lib/details", (body, token) -> investorDetails(server, body));
        server.routes.put("industry/lib", (body, token) -> industryLib(server));
        server.routes.put("industry/lib/tags", (body, token) -> with("list", server.table("industryTags")));
        server.routes.put("reports/search", (body, token) -> searchReports(server, body));
        server.routes.put("reports/access", (body, token) -> reportAccess(server, body, token));
        server.routes.put("research/list", (body, token) -> researchList(server, body));
        server.routes.put("prospectus/a-share/ids", (body, token) -> prospectusIds(server, body, "A"));
        server.routes.put("prospectus/hk/ids", (body, token) -> prospectusIds(server, body, "HK"));
        server.routes.put("news/latest", (body, token) -> latestNews(server, body));
        server.pages.put("file/", rest -> file(server, rest));
    }

    // ---- small helpers ----

    /** code 0, total, data: one page of rows, each reduced to {key: row[field]}. */
    private static Map<String, Object> idPage(List<Map<String, Object>> rows, Map<String, Object> body, String key, String field) {
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> row : StubServer.page(rows, body)) {
            Map<String, Object> hit = new LinkedHashMap<>();
            hit.put(key, row.get(field));
            data.add(hit);
        }
        Map<String, Object> answer = with("total", rows.size());
        answer.put("data", data);
        return answer;
    }

    private static List<Object> values(Map<String, Object> body, String key) {
        Object value = body.get(key);
        return value instanceof List ? new ArrayList<>((List<?>) value) : new ArrayList<>();
    }

    /** Whether a list of request values holds this value (numbers compared as whole numbers). */
    private static boolean holds(Collection<?> values, Object value) {
        for (Object v : values) {
            if (same(v, value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return String.valueOf(a).equals(String.valueOf(b));
    }

    private static long millis(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    /** A range [start, end] given in ms; 0 at either end means no bound there. */
    private static boolean inRange(Object value, Map<String, Object> body, String startKey, String endKey) {
        long start = (long) StubServer.number(body, startKey, 0);
        long end = (long) StubServer.number(body, endKey, 0);
        long v = millis(value);
        return (start == 0 || v >= start) && (end == 0 || v <= end);
    }

    private static <T> List<T> filter(List<T> rows, Predicate<T> keep) {
        List<T> kept = new ArrayList<>();
        for (T row : rows) {
            if (keep.test(row)) {
                kept.add(row);
            }
        }
        return kept;
    }

    private static List<Object> jsonStrings(List<?> rows) {
        List<Object> texts = new ArrayList<>();
        for (Object row : rows) {
            texts.add(GSON.toJson(row));
        }
        return texts;
    }

    // ---- companies and fundings ----

    /** A company's industry name, its sector (industries table) and its tags (industryTags). */
    private static Set<String> companyTags(StubServer server, Map<String, Object> company) {
        Set<String> tags = new LinkedHashSet<>();
        String industry = StubServer.text(company, "industryName");
        tags.add(industry);
        Map<String, Object> row = server.find("industries", "name", industry);
        if (row != null) {
            tags.add(StubServer.text(row, "sector"));
        }
        tags.addAll(strings(values(company, "industryTags")));
        return tags;
    }

    private static Set<String> strings(List<Object> values) {
        Set<String> texts = new LinkedHashSet<>();
        for (Object value : values) {
            texts.add(String.valueOf(value));
        }
        return texts;
    }

    private static boolean anyTag(Set<String> tags, List<Object> wanted) {
        if (wanted.isEmpty()) {
            return true;
        }
        for (Object w : wanted) {
            if (tags.contains(String.valueOf(w))) {
                return true;
            }
        }
        return false;
    }

    /** Funding type 1 domestic, 2 foreign, 3 IPO. */
    private static int fundingType(StubServer server, Map<String, Object> funding) {
        if ("IPO".equalsIgnoreCase(StubServer.text(funding, "roundName"))) {
            return 3;
        }
        Map<String, Object> company = server.find("companies", "code", funding.get("companyCode"));
        return company != null && Boolean.TRUE.equals(company.get("abroad")) ? 2 : 1;
    }

    private static Map<String, Object> fundingToday(StubServer server, Map<String, Object> body) {
        int type = (int) StubServer.number(body, "type", 1);
        long today = millis(server.data.get("fundingToday"));
        int[] counts = new int[4];
        List<Map<String, Object>> events = new ArrayList<>();
        for (Map<String, Object> funding : newestFirst(new ArrayList<>(server.table("fundings")), "fundingDate")) {
            int t = fundingType(server, funding);
            long at = millis(funding.get("fundingDate"));
            if (at >= today && at < today + DAY) {
                counts[t]++;
            }
            Map<String, Object> company = server.find("companies", "code", funding.get("companyCode"));
            if (t != type || company == null) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("code", company.get("code"));
            row.put("name", company.get("name"));
            row.put("logo", StubServer.text(company, "logo"));
            row.put("tagName", StubServer.text(company, "industryName"));
            row.put("brief", StubServer.text(company, "brief"));
            row.put("roundName", funding.get("roundName"));
            row.put("fundingDateStr", StubServer.date(at, "yyyy-MM-dd"));
            row.put("fundingDesc", server.fundingDesc(funding));
            row.put("stockExchange", StubServer.text(funding, "stockExchange"));
            events.add(row);
        }
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("countChinaToday", counts[1]);
        vo.put("countOtherToday", counts[2]);
        vo.put("countIPOToday", counts[3]);
        vo.put("homeCompanyList", StubServer.page(events, body));
        return with("person_HomeTodayFundingVO", vo);
    }

    private static Map<String, Object> companyLib(StubServer server, Map<String, Object> body) {
        List<Object> regionIds = values(body, "corporate_regionIds");
        List<Object> provinceIds = values(body, "corporate_provinceIds");
        List<Object> cityIds = values(body, "corporate_cityIds");
        List<Object> rounds = values(body, "corporate_rounds");
        List<Object> tags = values(body, "tag_names");
        List<Map<String, Object>> rows = filter(server.table("companies"), c -> {
            boolean place = provinceIds.isEmpty() && cityIds.isEmpty()
                    || holds(provinceIds, c.get("provinceId")) || holds(cityIds, c.get("cityId"));
            boolean region = false;
            for (Object id : values(c, "regionIds")) {
                region |= holds(regionIds, id);
            }
            Map<String, Object> latest = server.latestFunding(c);
            return region && place && (rounds.isEmpty() || holds(rounds, c.get("roundName")))
                    && anyTag(companyTags(server, c), tags)
                    && inRange(c.get("establishDate"), body, "corporate_establishDate_start", "corporate_establishDate_end")
                    && (StubServer.number(body, "funding_fundingDate_start", 0) == 0 && StubServer.number(body, "funding_fundingDate_end", 0) == 0
                    || latest != null && inRange(latest.get("fundingDate"), body, "funding_fundingDate_start", "funding_fundingDate_end"));
        });
        return idPage(rows, body, "company_code", "code");
    }

    private static Map<String, Object> companiesByCodes(StubServer server, Map<String, Object> body, String token) {
        List<Object> tracked = server.tracked(token, "trackedCompanies");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object code : values(body, "codes")) {
            Map<String, Object> company = server.find("companies", "code", code);
            if (company == null) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>(company);
            row.put("tracked", holds(tracked, company.get("code")));
            row.put("tagName", StubServer.text(company, "industryName"));
            row.put("locationName", StubServer.text(company, "location"));
            Map<String, Object> latest = server.latestFunding(company);
            if (latest != null) {
                Map<String, Object> funding = new LinkedHashMap<>();
                funding.put("fundingDate", latest.get("fundingDate"));
                funding.put("roundName", latest.get("roundName"));
                funding.put("fundingDesc", server.fundingDesc(latest));
                row.put("funding", funding);
            }
            rows.add(row);
        }
        return with("list", rows);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> domesticRegions(StubServer server) {
        List<Map<String, Object>> nodes = (List<Map<String, Object>>) ((Map<String, Object>) server.data.get("regions")).get("domestic");
        List<Object> subNodes = new ArrayList<>();
        for (Map<String, Object> node : nodes) {
            Map<String, Object> copy = new LinkedHashMap<>(node);
            if (node.get("subNodes") instanceof List) {
                copy.put("subNodes", jsonStrings((List<?>) node.get("subNodes")));
            }
            subNodes.add(GSON.toJson(copy));
        }
        Map<String, Object> vo = new LinkedHashMap<>();
        vo.put("subNodes", subNodes);
        return with("common_LocationNodeVO", vo);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> overseasRegions(StubServer server) {
        return with("list", jsonStrings((List<?>) ((Map<String, Object>) server.data.get("regions")).get("overseas")));
    }

    // ---- funding requirements (the fundNeed of companies) ----

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fundingRequirements(StubServer server, Map<String, Object> body) {
        String source = StubServer.text(body, "funding_requirement_source");
        String hasBP = StubServer.text(body, "funding_requirement_hasBP");
        List<Object> tags = values(body, "tag_names");
        List<Map<String, Object>> needs = new ArrayList<>();
        for (Map<String, Object> company : server.table("companies")) {
            Map<String, Object> need = (Map<String, Object>) company.get("fundNeed");
            if (need != null && (source.isEmpty() || "0".equals(source) || source.equals(StubServer.text(need, "sourceType")))
                    && (hasBP.isEmpty() || hasBP.equals(need.get("hasBP"))) && anyTag(companyTags(server, company), tags)) {
                needs.add(need);
            }
        }
        return idPage(newestFirst(needs, "publishDate"), body, "funding_requirement_id", "id");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> fundingRequirementsByIds(StubServer server, Map<String, Object> body) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object id : values(body, "ids")) {
            for (Map<String, Object> company : server.table("companies")) {
                Map<String, Object> need = (Map<String, Object>) company.get("fundNeed");
                if (need != null && same(need.get("id"), id)) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("companyCode", company.get("code"));
                    row.put("companyName", company.get("name"));
                    row.put("companyLogoUrl", StubServer.text(company, "logo"));
                    row.put("companyBrief", StubServer.text(company, "brief"));
                    for (String key : new String[]{"hasBP", "roundName", "description", "breakevenStr", "incomingLevelStr", "investmentMin", "investmentMax"}) {
                        row.put(key, need.get(key));
                    }
                    rows.add(row);
                }
            }
        }
        return with("list", rows);
    }

    // ---- investors ----

    private static Map<String, Object> investorLib(StubServer server, Map<String, Object> body) {
        List<Object> locations = values(body, "investor_locationIds");
        List<Object> tags = values(body, "tag_names");
        Object domestic = body.get("domestic");
        double stage = StubServer.number(body, "investor_stage_stage", 0);
        List<Map<String, Object>> rows = filter(server.table("investors"), i ->
                (domestic == null || same(domestic, i.get("domestic")))
                        && (locations.isEmpty() || holds(locations, i.get("locationId")))
                        && anyTag(strings(values(i, "investTags")), tags)
                        && (stage == 0 || holds(values(i, "stages"), stage))
                        && inRange(i.get("establishDate"), body, "investor_establishDate_start", "investor_establishDate_end"));
        return idPage(rows, body, "investor_code", "code");
    }

    private static Map<String, Object> investorDetails(StubServer server, Map<String, Object> body) {
        String tag = StubServer.text(body, "tag");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Object code : values(body, "codes")) {
            Map<String, Object> investor = server.find("investors", "code", code);
            if (investor == null) {
                continue;
            }
            List<Map<String, Object>> companies = new ArrayList<>();
            for (Object companyCode : values(investor, "portfolio")) {
                Map<String, Object> company = server.find("companies", "code", companyCode);
                if (company != null && (tag.isEmpty() || companyTags(server, company).contains(tag))) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("name", company.get("name"));
                    companies.add(item);
                }
            }
            Map<String, Object> row = new LinkedHashMap<>();
            for (String key : new String[]{"id", "code", "name", "logo", "countCompany"}) {
                row.put(key, investor.get(key));
            }
            row.put("companyList", companies);
            rows.add(row);
        }
        return with("list", rows);
    }

    // ---- industries ----

    /** The industries under the library's tags (industryTags, by the industry's sector). */
    private static Map<String, Object> industryLib(StubServer server) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> industry : server.table("industries")) {
            Map<String, Object> tag = server.find("industryTags", "name", StubServer.text(industry, "sector"));
            if (tag != null) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("code", industry.get("code"));
                row.put("name", industry.get("name"));
                row.put("tagId", tag.get("id"));
                rows.add(row);
            }
        }
        return with("list", rows);
    }

    // ---- reports, research, prospectuses, news ----

    private static Map<String, Object> searchReports(StubServer server, Map<String, Object> body) {
        List<Object> keywords = values(body, "keywords");
        List<Object> fields = values(body, "search_fields");
        List<Object> ids = values(body, "reportIds");
        List<Map<String, Object>> rows = filter(server.table("reports"), r -> {
            if (r.containsKey("kind") || !ids.isEmpty() && !holds(ids, r.get("id"))) {
                return false;
            }
            for (Object keyword : keywords) {
                boolean hit = (fields.isEmpty() || fields.contains("report_title")) && StubServer.text(r, "title").contains(String.valueOf(keyword))
                        || fields.contains("report_content") && StubServer.text(r, "content").contains(String.valueOf(keyword));
                if (!hit) {
                    return false;
                }
            }
            return true;
        });
        String sort = StubServer.text(body, "sort");
        String key = "report_pages".equals(sort) ? "pages" : "report_creation_date".equals(sort) ? "date" : null;
        if (key != null) {
            Comparator<Map<String, Object>> order = Comparator.comparingDouble(r -> StubServer.number(r, key, 0));
            rows.sort(StubServer.number(body, "order", -1) < 0 ? order.reversed() : order);
        }
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> r : StubServer.page(rows, body)) {
            // the report's row as the report lists bind it, with the search's report_* keys
            Map<String, Object> hit = SearchRoutes.reportRow(r);
            hit.put("report_fileid", r.get("fileid"));
            hit.put("report_title", r.get("title"));
            hit.put("highlight", Map.of("report_title", List.of(highlight(StubServer.text(r, "title"), keywords))));
            hit.put("report_creation_date", StubServer.date(millis(r.get("date")), "yyyy-MM-dd'T'HH:mm:ss"));
            hit.put("report_publisher_names", List.of(StubServer.text(r, "publisher")));
            hit.put("report_size", r.get("size"));
            hit.put("report_pages", r.get("pages"));
            hits.add(hit);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("count", rows.size());
        result.put("list", hits);
        Map<String, Object> answer = with("result", result);
        List<Map<String, Object>> plain = new ArrayList<>();
        for (Map<String, Object> r : StubServer.page(rows, body)) {
            Map<String, Object> row = new LinkedHashMap<>(r);
            row.put("source", StubServer.text(r, "publisher"));
            row.put("createTime", r.get("date"));
            plain.add(row);
        }
        answer.put("list", jsonStrings(plain));
        return answer;
    }

    private static String highlight(String text, List<Object> keywords) {
        for (Object keyword : keywords) {
            String k = String.valueOf(keyword);
            if (!k.isEmpty()) {
                text = text.replace(k, "<em>" + k + "</em>");
            }
        }
        return text;
    }

    /** Any logged-in user may open a report; restricted ones need an organisation account (-105). */
    private static Map<String, Object> reportAccess(StubServer server, Map<String, Object> body, String token) {
        Map<String, Object> user = server.user(token);
        Map<String, Object> report = server.find("reports", "fileid", StubServer.text(body, "reportId"));
        if (user == null) {
            return StubServer.answer(-2);
        }
        if (report == null) {
            return StubServer.answer(-4);
        }
        return StubServer.answer(Boolean.TRUE.equals(report.get("restricted")) && !Boolean.TRUE.equals(user.get("orgAccount")) ? -105 : 0);
    }

    private static Map<String, Object> researchList(StubServer server, Map<String, Object> body) {
        double type = StubServer.number(body, "type", 0);
        List<Map<String, Object>> rows = filter(server.table("research"), r -> type == 0 || StubServer.number(r, "type", 0) == type);
        Map<String, Object> answer = with("list", jsonStrings(StubServer.page(newestFirst(rows, "publishTime"), body)));
        answer.put("total", rows.size());
        return answer;
    }

    private static Map<String, Object> prospectusIds(StubServer server, Map<String, Object> body, String market) {
        List<Map<String, Object>> rows = filter(server.table("reports"), r -> "prospectus".equals(r.get("kind")) && market.equals(r.get("marketSource")));
        return idPage(newestFirst(rows, "createTime"), body, "id", "id");
    }

    private static Map<String, Object> latestNews(StubServer server, Map<String, Object> body) {
        List<Map<String, Object>> rows = newestFirst(new ArrayList<>(server.table("news")), "date");
        List<Map<String, Object>> news = new ArrayList<>();
        for (Map<String, Object> n : StubServer.page(rows, body)) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("newsId", n.get("id"));
            row.put("title", n.get("title"));
            row.put("sourceName", StubServer.text(n, "source"));
            row.put("newsDate", n.get("date"));
            row.put("post", StubServer.text(n, "post"));
            row.put("type", 0);
            news.add(row);
        }
        Map<String, Object> answer = with("list", news);
        answer.put("total", rows.size());
        return answer;
    }

    /**
     * report/ID[/NAME]: the report's PDF, with the pages its data gives; ID/NAME: a company's BP file
     * (fundNeed.fundingReqBps); null (404) for an unknown file.
     */
    private static byte[] file(StubServer server, String rest) {
        String[] parts = rest.split("/");
        if (parts.length >= 2 && "report".equals(parts[0])) {
            Map<String, Object> report = server.find("reports", "fileid", parts[1]);
            return report == null ? null : pdf("Report " + report.get("fileid"), ((Number) report.get("pages")).intValue());
        }
        for (Map<String, Object> company : server.table("companies")) {
            Map<String, Object> need = (Map<String, Object>) company.getOrDefault("fundNeed", Map.of());
            for (Object bp : (List<Object>) need.getOrDefault("fundingReqBps", List.of())) {
                Map<String, Object> file = (Map<String, Object>) bp;
                if (parts.length == 2 && parts[0].equals(file.get("fileId")) && parts[1].equals(file.get("name"))) {
                    return pdf("BP " + file.get("fileId"), ((Number) file.get("pages")).intValue());
                }
            }
        }
        return null;
    }

    /** A minimal valid PDF (pages of one line of text each) with a correct cross-reference table. */
    static byte[] pdf(String line, int pages) {
        String stream = "BT /F1 18 Tf 40 100 Td (" + line.replaceAll("[()\\\\]", "") + ") Tj ET";
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(i + 5).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " /MediaBox [0 0 300 200] >>");
        objects.add("<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /Contents 3 0 R /Resources << /Font << /F1 4 0 R >> >> >>");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
