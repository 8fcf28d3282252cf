/*
 * Registers handlers for industry paths in the server's route map, each building its answer from
 * the server's loaded tables. Companies belong to an industry when their industryName equals the
 * industry's name, and fundings belong to companies by companyCode; fundingsOf returns them newest
 * first, and most statistics and event lists are built from those two lists. Years and months are
 * read in the Asia/Shanghai zone, with months counted from 1, and many lists are cut into pages by
 * StubServer.page using the body's start and limit.
 */
package com.calderex.server;

import static com.calderex.server.StubServer.GSON;
import static com.calderex.server.StubServer.row;
import static com.calderex.server.StubServer.with;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stub-server routes of the app's industry screens (see StubServer). Industries, their companies
 * (companies.industryName), fundings (the shared fundings table), rounds (industryRounds), the tag tree, the chains and the
 * filter options come from the data file; statistics, events and searches are computed from them.
 */
final class IndustryRoutes {
    private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Shanghai");

    private IndustryRoutes() {
    }

    static void register(StubServer server) {
        server.routes.put("industry/hot-areas", (body, token) -> hotAreas(server, body));
        server.routes.put("industry/system", (body, token) -> with("plain_result", GSON.toJson(server.data.get("industrySystem"))));
        server.routes.put("industry/chain-categories", (body, token) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> chain : server.table("industryChains")) {
                list.add(row("name", chain.get("name"), "chainId", chain.get("chainId")));
            }
            return with("list", list);
        });
        server.routes.put("industry/chain-list", (body, token) -> chainList(server, body));
        server.routes.put("industry/detail", (body, token) -> {
            Map<String, Object> industry = server.find("industries", "code", StubServer.text(body, "code"));
            if (industry == null) {
                return StubServer.answer(-1);
            }
            return with("person_IndustryVO", row("id", industry.get("id"), "name", industry.get("name"),
                    "desc", industry.get("desc"), "code", industry.get("code")));
        });
        server.routes.put("industry/simple-detail", (body, token) -> simpleDetail(server, byCode(server, body)));
        server.routes.put("industry/last-update", (body, token) -> with("person_IndustryLastUpdateVO", lastUpdate(server, byCode(server, body))));
        server.routes.put("industry/stats/invest-trend", (body, token) -> investTrend(server, byCode(server, body)));
        server.routes.put("industry/stats/funding-rounds", (body, token) -> rounds(server, byCode(server, body), true));
        server.routes.put("industry/stats/company-rounds", (body, token) -> rounds(server, byCode(server, body), false));
        server.routes.put("industry/stats/provinces", (body, token) -> provinces(server, byCode(server, body)));
        server.routes.put("industry/stats/establish-years", (body, token) -> establishYears(server, byCode(server, body)));
        server.routes.put("industry/events/by-month", (body, token) -> events(server, body, "month"));
        server.routes.put("industry/events/by-round", (body, token) -> events(server, body, "fundingRound"));
        server.routes.put("industry/companies/by-round", (body, token) -> events(server, body, "companyRound"));
        server.routes.put("industry/company-search", (body, token) -> companySearch(server, body));
        server.routes.put("industry/recent-companies", (body, token) -> recentCompanies(server, body));
        server.routes.put("industry/investors", (body, token) -> investors(server, body));
        server.routes.put("industry/investor-fundings", (body, token) -> investorFundings(server, body));
        server.routes.put("industry/news-trend", (body, token) -> newsTrend(server, body));
        server.routes.put("industry/news-list", (body, token) -> newsList(server, body));
        server.routes.put("industry/recommend-tags", (body, token) -> recommendTags(server, body));
        server.routes.put("industry/filter-options", (body, token) -> {
            Map<String, Object> options = new LinkedHashMap<>((Map<String, Object>) server.data.get("industryOptions"));
            options.put("rounds", server.table("industryRounds"));
            return with("plain_result", GSON.toJson(options));
        });
        server.routes.put("industry/all", (body, token) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> industry : server.table("industries")) {
                list.add(row("firstLetter", industry.get("firstLetter"), "name", industry.get("name"), "code", industry.get("code")));
            }
            return with("list", list);
        });
    }

    // ---- helpers ----

    /** Codes and total of a list of companies, one page by start/limit. */
    private static Map<String, Object> codePage(List<Map<String, Object>> companies, Map<String, Object> body) {
        Map<String, Object> answer = with("total", companies.size());
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map<String, Object> company : StubServer.page(companies, body)) {
            data.add(row("company_code", company.get("code")));
        }
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> byCode(StubServer server, Map<String, Object> body) {
        return server.find("industries", "code", StubServer.text(body, "code"));
    }

    private static List<Map<String, Object>> companiesOf(StubServer server, Map<String, Object> industry) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> company : server.table("companies")) {
            if (industry != null && industry.get("name").equals(company.get("industryName"))) {
                list.add(company);
            }
        }
        return list;
    }

    private static List<Object> codes(List<Map<String, Object>> companies) {
        List<Object> codes = new ArrayList<>();
        companies.forEach(c -> codes.add(c.get("code")));
        return codes;
    }

    /** The fundings of these companies, newest first. */
    private static List<Map<String, Object>> fundingsOf(StubServer server, List<Map<String, Object>> companies) {
        List<Object> codes = codes(companies);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> funding : server.table("fundings")) {
            if (codes.contains(funding.get("companyCode"))) {
                list.add(funding);
            }
        }
        return StubServer.newestFirst(list, "fundingDate");
    }

    private static long date(Map<String, Object> funding) {
        return ((Number) funding.get("fundingDate")).longValue();
    }

    /** The money text of a funding ("2千万人民币", "400万美元") in yuan, for the amount sort. */
    private static long amount(Map<String, Object> funding) {
        String money = String.valueOf(funding.get("money"));
        java.util.regex.Matcher number = java.util.regex.Pattern.compile("[0-9.]+").matcher(money);
        double value = number.find() ? Double.parseDouble(number.group()) : 0;
        value *= money.contains("亿") ? 1e8 : money.contains("千万") ? 1e7 : money.contains("百万") ? 1e6 : money.contains("万") ? 1e4 : 1;
        return (long) (money.contains("美元") ? value * 7 : value);
    }

    private static Object roundId(StubServer server, Object roundName) {
        Map<String, Object> round = server.find("industryRounds", "name", roundName);
        return round == null ? null : round.get("value");
    }

    private static Object locationId(StubServer server, Object location) {
        for (Map<String, Object> option : (List<Map<String, Object>>) ((Map<String, Object>) server.data.get("industryOptions")).get("locations")) {
            if (option.get("name").equals(location)) {
                return option.get("value");
            }
        }
        return null;
    }

    private static int field(long millis, int field) {
        Calendar calendar = Calendar.getInstance(ZONE);
        calendar.setTimeInMillis(millis);
        return field == Calendar.MONTH ? calendar.get(field) + 1 : calendar.get(field);
    }

    /** A funding event row (or a company row with its latest funding) as the event lists read it. */
    private static Map<String, Object> companyVO(StubServer server, Map<String, Object> company, Map<String, Object> funding) {
        Map<String, Object> vo = row("logo", company.get("logo"), "name", company.get("name"), "tagName", company.get("industryName"),
                "roundName", company.get("roundName"), "brief", company.get("brief"), "code", company.get("code"), "id", company.get("id"));
        if (funding != null) {
            vo.put("fundingDateStr", StubServer.date(date(funding), "yyyy-MM-dd"));
            vo.put("funding", row("fundingDate", funding.get("fundingDate"), "roundName", funding.get("roundName"),
                    "fundingDesc", server.fundingDesc(funding)));
        }
        return vo;
    }

    // ---- routes ----

    private static Map<String, Object> lastUpdate(StubServer server, Map<String, Object> industry) {
        List<Map<String, Object>> companies = companiesOf(server, industry);
        List<Map<String, Object>> fundings = fundingsOf(server, companies);
        List<Map<String, Object>> newest = StubServer.newestFirst(server.newsOf(codes(companies)), "date");
        Map<String, Object> news = newest.isEmpty() ? null : newest.get(0);
        Map<String, Object> funding = fundings.isEmpty() ? null : fundings.get(0);
        if (news != null && (funding == null || ((Number) news.get("date")).longValue() > date(funding))) {
            return row("lastUpdateType", 101020, "lastUpdateTime", news.get("date"), "strLastUpdateType", "新闻",
                    "lastUpdateNews", GSON.toJson(row("title", news.get("title"), "_id", news.get("id"))));
        }
        if (funding != null) {
            Map<String, Object> company = server.find("companies", "code", funding.get("companyCode"));
            return row("lastUpdateType", 101010, "lastUpdateTime", funding.get("fundingDate"), "strLastUpdateType", "获投",
                    "lastUpdateCompany", row("name", company.get("name"), "companyCode", company.get("code")));
        }
        return row("lastUpdateType", 0, "lastUpdateTime", 0, "strLastUpdateType", "");
    }

    private static Map<String, Object> hotAreas(StubServer server, Map<String, Object> body) {
        List<Map<String, Object>> areas = new ArrayList<>();
        for (Map<String, Object> industry : server.table("industries")) {
            List<Map<String, Object>> companies = companiesOf(server, industry);
            areas.add(row("code", industry.get("code"), "name", industry.get("name"), "countCompany", companies.size(),
                    "event", "近一年融资事件" + fundingsOf(server, companies).size() + "起",
                    "lastUpdateVO", lastUpdate(server, industry)));
        }
        areas.sort(Comparator.comparingLong((Map<String, Object> a) ->
                ((Number) ((Map<?, ?>) a.get("lastUpdateVO")).get("lastUpdateTime")).longValue()).reversed());
        return with("list", StubServer.page(areas, body));
    }

    private static Map<String, Object> chainList(StubServer server, Map<String, Object> body) {
        Map<String, Object> chain = server.find("industryChains", "chainId", StubServer.text(body, "chainId"));
        if (chain == null) {
            return StubServer.answer(-1);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> group : (List<Map<String, Object>>) chain.get("groups")) {
            List<Map<String, Object>> vos = new ArrayList<>();
            for (Object code : (List<?>) group.get("codes")) {
                Map<String, Object> industry = server.find("industries", "code", code);
                vos.add(row("name", industry.get("name"), "countCompany", companiesOf(server, industry).size(), "code", code));
            }
            list.add(row("name", group.get("name"), "industryVOs", vos));
        }
        return with("list", list);
    }

    private static Map<String, Object> simpleDetail(StubServer server, Map<String, Object> industry) {
        List<Map<String, Object>> companies = companiesOf(server, industry);
        int news = 0;
        int latestNews = 0;
        long latest = 0;
        for (Map<String, Object> item : server.table("news")) {
            latest = Math.max(latest, ((Number) item.get("date")).longValue());
        }
        for (Map<String, Object> item : server.newsOf(codes(companies))) {
            news++;
            latestNews += latest - ((Number) item.get("date")).longValue() < 30L * 86400000 ? 1 : 0;
        }
        return with("person_IndustrySimple4DetailVO", row("projectCnt", companies.size(),
                "latestProjectCnt", fundingsOf(server, companies).size(), "newsCnt", news, "latestNewsCnt", latestNews));
    }

    private static Map<String, Object> investTrend(StubServer server, Map<String, Object> industry) {
        Map<String, Map<String, Object>> months = new LinkedHashMap<>();
        for (Map<String, Object> funding : fundingsOf(server, companiesOf(server, industry))) {
            int year = field(date(funding), Calendar.YEAR);
            int month = field(date(funding), Calendar.MONTH);
            Map<String, Object> entry = months.computeIfAbsent(year + "-" + month, k -> row("year", year, "month", month, "count", 0));
            entry.put("count", (Integer) entry.get("count") + 1);
        }
        return with("list", new ArrayList<>(months.values()));
    }

    /** 3002: fundings by round; 3003: companies by current round. Entries are JSON strings with roundIds. */
    private static Map<String, Object> rounds(StubServer server, Map<String, Object> industry, boolean fundings) {
        Map<Object, Integer> counts = new LinkedHashMap<>();
        List<Map<String, Object>> items = fundings ? fundingsOf(server, companiesOf(server, industry)) : companiesOf(server, industry);
        for (Map<String, Object> item : items) {
            counts.merge(item.get("roundName"), 1, Integer::sum);
        }
        List<String> list = new ArrayList<>();
        for (Map<String, Object> round : server.table("industryRounds")) {
            if (counts.containsKey(round.get("name"))) {
                list.add(GSON.toJson(row("round", round.get("name"), "count", counts.get(round.get("name")),
                        "roundIds", List.of(round.get("value")))));
            }
        }
        return with("list", list);
    }

    private static Map<String, Object> provinces(StubServer server, Map<String, Object> industry) {
        Map<Object, Integer> counts = new LinkedHashMap<>();
        for (Map<String, Object> company : companiesOf(server, industry)) {
            counts.merge(company.get("location"), 1, Integer::sum);
        }
        List<String> list = new ArrayList<>();
        counts.forEach((name, count) -> {
            if (locationId(server, name) != null) {
                list.add(GSON.toJson(row("provinceName", name, "provinceId", locationId(server, name), "count", count)));
            }
        });
        return with("list", list);
    }

    private static Map<String, Object> establishYears(StubServer server, Map<String, Object> industry) {
        Map<Integer, Integer> counts = new LinkedHashMap<>();
        for (Map<String, Object> company : companiesOf(server, industry)) {
            counts.merge(field(((Number) company.get("establishDate")).longValue(), Calendar.YEAR), 1, Integer::sum);
        }
        List<String> list = new ArrayList<>();
        counts.forEach((year, count) -> list.add(GSON.toJson(row("year", year, "count", count))));
        return with("list", list);
    }

    /** Funding events of one month or of some rounds, or companies at some current rounds; pages of 15. */
    private static Map<String, Object> events(StubServer server, Map<String, Object> body, String kind) {
        List<Map<String, Object>> companies = companiesOf(server, byCode(server, body));
        List<String> roundIds = new ArrayList<>();
        if (body.get("roundIds") instanceof List) {
            ((List<?>) body.get("roundIds")).forEach(id -> roundIds.add(StubServer.text(row("id", id), "id")));
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        if (kind.equals("companyRound")) {
            for (Map<String, Object> company : companies) {
                if (roundIds.contains(String.valueOf(roundId(server, company.get("roundName"))))) {
                    rows.add(companyVO(server, company, server.latestFunding(company)));
                }
            }
        } else {
            for (Map<String, Object> funding : fundingsOf(server, companies)) {
                boolean match = kind.equals("month")
                        ? field(date(funding), Calendar.YEAR) == (int) StubServer.number(body, "year", 0)
                        && field(date(funding), Calendar.MONTH) == (int) StubServer.number(body, "month", 0)
                        : roundIds.contains(String.valueOf(roundId(server, funding.get("roundName"))));
                if (match) {
                    rows.add(companyVO(server, server.find("companies", "code", funding.get("companyCode")), funding));
                }
            }
        }
        Map<String, Object> page = new LinkedHashMap<>(body);
        page.put("limit", 15);
        return with("person_IndustryVO", row("companyVOs", StubServer.page(rows, page)));
    }

    private static List<String> texts(Object values) {
        List<String> list = new ArrayList<>();
        if (values instanceof List) {
            ((List<?>) values).forEach(v -> list.add(StubServer.text(row("v", v), "v")));
        }
        return list;
    }

    private static Map<String, Object> companySearch(StubServer server, Map<String, Object> body) {
        Map<String, Object> industry = body.get("industry_ids") == null ? null
                : server.find("industries", "id", StubServer.text(body, "industry_ids"));
        List<String> tags = texts(body.get("tag_names"));
        List<String> rounds = texts(body.get("corporate_rounds"));
        List<String> locations = texts(body.get("corporate_locationIds"));
        locations.addAll(texts(body.get("corporate_provinceIds")));
        Object domestic = body.get("domestic");
        double fundStart = StubServer.number(body, "funding_fundingDate_start", 0);
        double fundEnd = StubServer.number(body, "funding_fundingDate_end", 0);
        double estStart = StubServer.number(body, "corporate_establishDate_start", 0);
        double estEnd = StubServer.number(body, "corporate_establishDate_end", 0);
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> company : server.table("companies")) {
            Map<String, Object> own = server.find("industries", "name", company.get("industryName"));
            List<String> companyTags = texts(company.get("industryTags"));
            companyTags.add(String.valueOf(company.get("industryName")));
            if (own != null) {
                companyTags.add(String.valueOf(own.get("sector")));
            }
            long established = ((Number) company.get("establishDate")).longValue();
            boolean funded = fundEnd == 0;
            for (Map<String, Object> funding : fundingsOf(server, List.of(company))) {
                funded |= date(funding) >= fundStart && date(funding) <= fundEnd;
            }
            if ((industry == null || industry.get("name").equals(company.get("industryName")))
                    && companyTags.containsAll(tags)
                    && (rounds.isEmpty() || rounds.contains(String.valueOf(roundId(server, company.get("roundName")))))
                    && (locations.isEmpty() || locations.contains(String.valueOf(locationId(server, company.get("location")))))
                    && (!(domestic instanceof Boolean) || domestic.equals(!Boolean.TRUE.equals(company.get("abroad"))))
                    && funded && (estEnd == 0 || established >= estStart && established <= estEnd)) {
                found.add(company);
            }
        }
        int sort = (int) StubServer.number(body, "sort", 76001);
        Comparator<Map<String, Object>> order = Comparator.comparingLong(c -> ((Number) c.get("id")).longValue());
        if (sort == 76006 || sort == 76007) {
            order = Comparator.comparingLong(c -> {
                Map<String, Object> funding = server.latestFunding(c);
                return funding == null ? 0 : sort == 76006 ? date(funding) : amount(funding);
            });
            order = StubServer.number(body, "order", 1) < 0 ? order : order.reversed();
        }
        found.sort(order);
        return codePage(found, body);
    }

    private static Map<String, Object> recentCompanies(StubServer server, Map<String, Object> body) {
        Map<String, Object> industry = server.find("industries", "id", StubServer.text(body, "industryId"));
        List<Map<String, Object>> companies = new ArrayList<>();
        for (Map<String, Object> funding : fundingsOf(server, companiesOf(server, industry))) {
            Map<String, Object> company = server.find("companies", "code", funding.get("companyCode"));
            if (!companies.contains(company)) {
                companies.add(company);
            }
        }
        return codePage(companies, body);
    }

    private static Map<String, Object> investors(StubServer server, Map<String, Object> body) {
        Map<String, Object> industry = server.find("industries", "id", StubServer.text(body, "industryId"));
        Map<Object, List<Object>> byInvestor = new LinkedHashMap<>();
        for (Map<String, Object> funding : fundingsOf(server, companiesOf(server, industry))) {
            Object companyId = server.find("companies", "code", funding.get("companyCode")).get("id");
            for (Object code : (List<?>) funding.get("investorCodes")) {
                List<Object> ids = byInvestor.computeIfAbsent(code, k -> new ArrayList<>());
                if (!ids.contains(companyId)) {
                    ids.add(companyId);
                }
            }
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        byInvestor.forEach((code, ids) -> rows.add(row("investor_code", code, "company_id_count", ids.size(), "company_ids", ids)));
        rows.sort(Comparator.comparingInt((Map<String, Object> r) -> (Integer) r.get("company_id_count")).reversed());
        Map<String, Object> answer = with("total", rows.size());
        answer.put("data", StubServer.page(rows, body));
        return answer;
    }

    private static Map<String, Object> investorFundings(StubServer server, Map<String, Object> body) {
        Map<String, Object> investor = server.find("investors", "id", StubServer.text(body, "investorId"));
        List<String> companyIds = texts(body.get("companyIds"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> company : server.table("companies")) {
            if (investor == null || !companyIds.contains(StubServer.text(company, "id"))) {
                continue;
            }
            for (Map<String, Object> funding : fundingsOf(server, List.of(company))) {
                if (((List<?>) funding.get("investorCodes")).contains(investor.get("code"))) {
                    list.add(row("companyCode", company.get("code"), "companyName", company.get("name"), "companyLogo", company.get("logo"),
                            "tagName", GSON.toJson(texts(company.get("industryTags"))), "brief", company.get("brief"),
                            "fundingDate", funding.get("fundingDate"), "roundName", funding.get("roundName")));
                }
            }
        }
        return with("list", list);
    }

    /** The news of the companies of the industry that the body's category names. */
    private static List<Map<String, Object>> categoryNews(StubServer server, Map<String, Object> body) {
        return server.newsOf(codes(companiesOf(server, server.find("industries", "name", StubServer.text(body, "category")))));
    }

    private static Map<String, Object> newsTrend(StubServer server, Map<String, Object> body) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, Long> starts = new LinkedHashMap<>();
        for (Map<String, Object> item : categoryNews(server, body)) {
            Calendar calendar = Calendar.getInstance(ZONE);
            calendar.setTimeInMillis(((Number) item.get("date")).longValue());
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            String key = calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH);
            starts.put(key, calendar.getTimeInMillis());
            counts.merge(key, 1, Integer::sum);
        }
        List<String> list = new ArrayList<>();
        counts.forEach((key, count) -> list.add(GSON.toJson(row("date", starts.get(key), "count", count))));
        return with("list", list);
    }

    private static Map<String, Object> newsList(StubServer server, Map<String, Object> body) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> item : StubServer.page(categoryNews(server, body), body)) {
            list.add(row("newsString", GSON.toJson(row("title", item.get("title"), "modifyTime", item.get("date"),
                    "contents", List.of(row("image", "")), "_id", item.get("id")))));
        }
        return with("list", list);
    }

    /** The other industries of the keyword's sector, one group per sector. */
    private static Map<String, Object> recommendTags(StubServer server, Map<String, Object> body) {
        Map<String, Object> industry = server.find("industries", "name", StubServer.text(body, "keyword"));
        List<Map<String, Object>> vos = new ArrayList<>();
        for (Map<String, Object> other : server.table("industries")) {
            if (industry != null && industry.get("sector").equals(other.get("sector"))) {
                vos.add(row("name", other.get("name"), "countCompany", companiesOf(server, other).size(),
                        "upperLevel1Tags", List.of(GSON.toJson(row("tagId", other.get("tagId")))), "desc", other.get("desc"), "code", other.get("code")));
            }
        }
        return with("list", vos.isEmpty() ? List.of() : List.of(row("voList", vos)));
    }
}
