/*
 * Declares every HTTP endpoint the app calls as a Retrofit interface: each method binds one POST
 * path, resolved against the client's base URL, and all but one take a single Map that becomes the
 * request body. The API classes in this package build those maps, get the implementation from
 * ApiClient.getInstance().getService() and pass the returned Observable to ApiClient.subscribe
 * with a callback. Answers come back as a raw ResponseBody, so parsing them is left to the
 * receiving side. Retrofit's Observables are cold: nothing goes over the network until one is
 * subscribed, and each subscription sends its own request.
 */
package app.core.data.net.api;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * One method, one path, for each request of the app. Every request posts its parameters as a
 * JSON object; every answer is a JSON object with a top-level "code" (0 = ok).
 */
public interface ApiService {
    // search (SearchSubcribe)
    @POST("search/page")
    Observable<ResponseBody> search(@Body Map<String, Object> body);

    /**
     * Like every Map-bodied method here, the map is serialized as given: its key names and value
     * types are not checked at compile time, so a misspelt key or a wrong value type reaches the
     * server unchanged.
     */
    @POST("companies/by-codes")
    Observable<ResponseBody> getCompaniesByCodes(@Body Map<String, Object> body);

    @POST("investors/by-codes")
    Observable<ResponseBody> getInvestorsByCodes(@Body Map<String, Object> body);

    @POST("industries/by-codes")
    Observable<ResponseBody> getIndustriesByCodes(@Body Map<String, Object> body);

    @POST("news/by-ids")
    Observable<ResponseBody> getNewsByIds(@Body Map<String, Object> body);

    @POST("reports/search")
    Observable<ResponseBody> searchReports(@Body Map<String, Object> body);

    @POST("search/top")
    Observable<ResponseBody> getTopItems(@Body Map<String, Object> body);

    /**
     * The path in the annotation, not the method name, decides which endpoint is called; getAll
     * posts to search/hot-industries, so callers wanting that list must use this name.
     */
    @POST("search/hot-industries")
    Observable<ResponseBody> getAll(@Body Map<String, Object> body);

    @POST("search/industries")
    Observable<ResponseBody> searchIndustries(@Body Map<String, Object> body);

    /**
     * Resubscribing to an Observable from any of these methods, for instance through a retry
     * operator, sends the POST again with the same body.
     */
    @POST("search/suggest")
    Observable<ResponseBody> searchByInput(@Body Map<String, Object> body);

    // account (BookmarkApi)
    @POST("user/token")
    Observable<ResponseBody> fetchToken(@Body Map<String, Object> body);

    /**
     * Filled by BookmarkApi.wxLogin with a single "code" entry; the phone and email log-ins below
     * each send their own credential pair in the body.
     */
    @POST("user/wx-login")
    Observable<ResponseBody> wxLogin(@Body Map<String, Object> body);

    @POST("user/device-token")
    Observable<ResponseBody> uploadDeviceToken(@Body Map<String, Object> body);

    // log-in (BookmarkApi, group A)
    @POST("user/sms-code")
    Observable<ResponseBody> sendVerifyCode(@Body Map<String, Object> body);

    @POST("user/phone-login")
    Observable<ResponseBody> phoneLogin(@Body Map<String, Object> body);

    /**
     * The email and password travel in the JSON body of the POST, so they do not appear in the URL
     * path or query string.
     */
    @POST("user/email-login")
    Observable<ResponseBody> emailLogin(@Body Map<String, Object> body);

    // web pages (BookmarkApi, ReportApi, group A)
    @POST("news/detail")
    Observable<ResponseBody> getNewsDetail(@Body Map<String, Object> body);

    @POST("research/detail")
    Observable<ResponseBody> getYanbaoDetail(@Body Map<String, Object> body);

    @POST("news/related")
    Observable<ResponseBody> getRelatedList(@Body Map<String, Object> body);

    // investor detail (InvestorApi, BookmarkApi, group D2)
    @POST("investor/detail")
    Observable<ResponseBody> getInvestor(@Body Map<String, Object> body);

    @POST("investor/trend")
    Observable<ResponseBody> getInvestorTrend(@Body Map<String, Object> body);

    @POST("investor/events/latest")
    Observable<ResponseBody> getInvestorLatestEvents(@Body Map<String, Object> body);

    @POST("investor/news")
    Observable<ResponseBody> requestNews(@Body Map<String, Object> body);

    @POST("investor/funds")
    Observable<ResponseBody> requestFunds(@Body Map<String, Object> body);

    @POST("investor/contacts")
    Observable<ResponseBody> requestContacts(@Body Map<String, Object> body);

    /**
     * Only the investor id travels in the body, with no desired on or off state, so the server
     * alone decides the resulting state; toggleCompanyTrack below has the same shape with
     * companyId.
     */
    @POST("investor/track")
    Observable<ResponseBody> toggleInvestorTrack(@Body Map<String, Object> body);

    @POST("investor/events")
    Observable<ResponseBody> getInvestorEvents(@Body Map<String, Object> body);

    @POST("investor/events/by-funding-ids")
    Observable<ResponseBody> getInvestorEventByFundingIds(@Body Map<String, Object> body);

    @POST("bookmark/status")
    Observable<ResponseBody> getBookmarkStatus(@Body Map<String, Object> body);

    /**
     * addBookmark needs itemId and itemType, while bookmark/status and bookmark/delete are sent
     * with itemId alone, as BookmarkApi builds them.
     */
    @POST("bookmark/add")
    Observable<ResponseBody> addBookmark(@Body Map<String, Object> body);

    @POST("bookmark/delete")
    Observable<ResponseBody> deleteBookmark(@Body Map<String, Object> body);

    // hot areas (HotAreaApi)
    @POST("industry/hot-areas")
    Observable<ResponseBody> getHotAreas(@Body Map<String, Object> body);

    // reports (ReportApi, group C)
    @POST("reports/access")
    Observable<ResponseBody> checkReportAccess(@Body Map<String, Object> body);

    @POST("reports/by-ids")
    Observable<ResponseBody> fetchReportsByIds(@Body Map<String, Object> body);

    // industry tree and chains (RegionApi)
    @POST("industry/system")
    Observable<ResponseBody> fetchIndustries(@Body Map<String, Object> body);

    @POST("industry/chain-categories")
    Observable<ResponseBody> getChainCategories(@Body Map<String, Object> body);

    @POST("industry/chain-list")
    Observable<ResponseBody> getChainList(@Body Map<String, Object> body);

    // company detail, lists and feedback (CompanyApi, BookmarkApi, group D1)
    @POST("company/by-code")
    Observable<ResponseBody> getCompanyByCode(@Body Map<String, Object> body);

    @POST("company/code-by-id")
    Observable<ResponseBody> getCompanyById(@Body Map<String, Object> body);

    @POST("company/tags")
    Observable<ResponseBody> getCompanyTags(@Body Map<String, Object> body);

    @POST("company/fund-need")
    Observable<ResponseBody> getCompanyFundNeed(@Body Map<String, Object> body);

    @POST("company/industries")
    Observable<ResponseBody> getCompanyIndustries(@Body Map<String, Object> body);

    @POST("company/dynamic")
    Observable<ResponseBody> getCompanyDynamic(@Body Map<String, Object> body);

    /**
     * Unlike the other company sections, this one is keyed by corporateId rather than companyId
     * and code, which is why CompanyApi builds a separate map for it.
     */
    @POST("company/gongshang")
    Observable<ResponseBody> getCompanyDetail(@Body Map<String, Object> body);

    @POST("company/fundings")
    Observable<ResponseBody> getCompanyFundings(@Body Map<String, Object> body);

    @POST("company/track")
    Observable<ResponseBody> toggleCompanyTrack(@Body Map<String, Object> body);

    @POST("company/members")
    Observable<ResponseBody> getMembers(@Body Map<String, Object> body);

    @POST("company/jobs")
    Observable<ResponseBody> getJobs(@Body Map<String, Object> body);

    @POST("company/news")
    Observable<ResponseBody> getNews(@Body Map<String, Object> body);

    @POST("company/corporates")
    Observable<ResponseBody> getCorporate(@Body Map<String, Object> body);

    /**
     * Page feedback carries the caller's own map; the free-text feedback of the my tab goes to
     * feedback/submit through submitFeedback instead.
     */
    @POST("feedback/page")
    Observable<ResponseBody> postFeedback(@Body Map<String, Object> body);

    // topic (TopicApi)
    @POST("topic/tracked")
    Observable<ResponseBody> getUserTrackedTopicList(@Body Map<String, Object> body);

    @POST("topic/category")
    Observable<ResponseBody> getTopicListWithCategary(@Body Map<String, Object> body);

    @POST("topic/track")
    Observable<ResponseBody> trackTopics(@Body Map<String, Object> body);

    @POST("user/verify-info")
    Observable<ResponseBody> getVerifyInfo(@Body Map<String, Object> body);

    @POST("topic/detail")
    Observable<ResponseBody> getTopicDetail(@Body Map<String, Object> body);

    @POST("topic/tab-items")
    Observable<ResponseBody> getTopics(@Body Map<String, Object> body);

    @POST("topic/tab-related")
    Observable<ResponseBody> getRelatedTopics(@Body Map<String, Object> body);

    // tracked messages (MessageApi, InvestorApi.getInvestorDynamics)
    @POST("message/company-dynamics")
    Observable<ResponseBody> getTrackDynamics(@Body Map<String, Object> body);

    @POST("message/company")
    Observable<ResponseBody> getCompanyMessages(@Body Map<String, Object> body);

    @POST("message/investor")
    Observable<ResponseBody> getInvestorAllMessages(@Body Map<String, Object> body);

    @POST("message/feedback")
    Observable<ResponseBody> feedbackMessage(@Body Map<String, Object> body);

    @POST("message/investor-dynamics")
    Observable<ResponseBody> getInvestorDynamics(@Body Map<String, Object> body);

    @POST("company/recommend")
    Observable<ResponseBody> getRecommendCompanyList(@Body Map<String, Object> body);

    // home libraries (group B)
    @POST("company/lib")
    Observable<ResponseBody> fetchCompanies(@Body Map<String, Object> body);

    @POST("funding-requirement/page")
    Observable<ResponseBody> loadFundingRequirements(@Body Map<String, Object> body);

    /**
     * Reached as loadCompanies in CompanyApi, yet the path ties it to the funding-requirement list
     * above rather than to the company endpoints.
     */
    @POST("funding-requirement/by-ids")
    Observable<ResponseBody> loadCompanies(@Body Map<String, Object> body);

    @POST("investor/lib")
    Observable<ResponseBody> fetchInvestors(@Body Map<String, Object> body);

    @POST("investor/lib/details")
    Observable<ResponseBody> fetchInvestorDetails(@Body Map<String, Object> body);

    @POST("funding/today")
    Observable<ResponseBody> getFundingEvents(@Body Map<String, Object> body);

    @POST("region/domestic")
    Observable<ResponseBody> fetchDomesticRegions(@Body Map<String, Object> body);

    @POST("region/overseas")
    Observable<ResponseBody> fetchOverseasRegions(@Body Map<String, Object> body);

    /**
     * A generically named method for research/list; its role is fixed only by the path.
     */
    @POST("research/list")
    Observable<ResponseBody> request(@Body Map<String, Object> body);

    @POST("prospectus/a-share/ids")
    Observable<ResponseBody> fetchAShareProspectusIds(@Body Map<String, Object> body);

    @POST("prospectus/hk/ids")
    Observable<ResponseBody> fetchHkProspectusIds(@Body Map<String, Object> body);

    @POST("news/latest")
    Observable<ResponseBody> getLatestNews(@Body Map<String, Object> body);

    @POST("industry/lib")
    Observable<ResponseBody> loadIndustries(@Body Map<String, Object> body);

    @POST("industry/lib/tags")
    Observable<ResponseBody> loadIndustryTags(@Body Map<String, Object> body);

    // my tab (BookmarkApi)
    @POST("user/info")
    Observable<ResponseBody> getUserInfo(@Body Map<String, Object> body);

    /**
     * Tracked companies and investors are paged with a start and limit the caller chooses, while
     * bookmark/list below is always asked for 10 at a time by BookmarkApi.
     */
    @POST("track/companies")
    Observable<ResponseBody> getTrackedCompanies(@Body Map<String, Object> body);

    @POST("track/investors")
    Observable<ResponseBody> getTrackedInvestors(@Body Map<String, Object> body);

    @POST("user/logout")
    Observable<ResponseBody> logout(@Body Map<String, Object> body);

    @POST("sector/list")
    Observable<ResponseBody> getSectors(@Body Map<String, Object> body);

    @POST("sector/selected")
    Observable<ResponseBody> getSelectedSectors(@Body Map<String, Object> body);

    @POST("sector/submit")
    Observable<ResponseBody> submitSectors(@Body Map<String, Object> body);

    @POST("feedback/submit")
    Observable<ResponseBody> submitFeedback(@Body Map<String, Object> body);

    @retrofit2.http.Multipart
    @POST("file/upload")
    Observable<ResponseBody> uploadFile(@retrofit2.http.Part okhttp3.MultipartBody.Part file);

    /**
     * submitForm and submit differ only in path; BookmarkApi copies each caller's map before it is
     * sent here.
     */
    @POST("user/verify-apply")
    Observable<ResponseBody> submitForm(@Body Map<String, Object> body);

    @POST("user/update")
    Observable<ResponseBody> submit(@Body Map<String, Object> body);

    @POST("bookmark/list")
    Observable<ResponseBody> getMyTrackedList(@Body Map<String, Object> body);

    // industry detail, charts and lists (RegionApi)
    @POST("industry/detail")
    Observable<ResponseBody> getDetail(@Body Map<String, Object> body);

    @POST("industry/simple-detail")
    Observable<ResponseBody> getSimpleDetail(@Body Map<String, Object> body);

    @POST("industry/last-update")
    Observable<ResponseBody> getLastUpdate(@Body Map<String, Object> body);

    @POST("industry/stats/invest-trend")
    Observable<ResponseBody> getInvestTrend(@Body Map<String, Object> body);

    @POST("industry/stats/funding-rounds")
    Observable<ResponseBody> getFundingRounds(@Body Map<String, Object> body);

    @POST("industry/stats/company-rounds")
    Observable<ResponseBody> getCompanyRounds(@Body Map<String, Object> body);

    @POST("industry/stats/provinces")
    Observable<ResponseBody> getProvinceStats(@Body Map<String, Object> body);

    @POST("industry/stats/establish-years")
    Observable<ResponseBody> getEstablishStats(@Body Map<String, Object> body);

    @POST("industry/events/by-month")
    Observable<ResponseBody> getEventsByMonth(@Body Map<String, Object> body);

    @POST("industry/events/by-round")
    Observable<ResponseBody> getEventsByRound(@Body Map<String, Object> body);

    @POST("industry/companies/by-round")
    Observable<ResponseBody> getCompaniesByRound(@Body Map<String, Object> body);

    @POST("industry/company-search")
    Observable<ResponseBody> searchCompanies(@Body Map<String, Object> body);

    @POST("industry/recent-companies")
    Observable<ResponseBody> getRecentCompanyCodes(@Body Map<String, Object> body);

    @POST("industry/investors")
    Observable<ResponseBody> getInvestors(@Body Map<String, Object> body);

    @POST("industry/investor-fundings")
    Observable<ResponseBody> getInvestorFundings(@Body Map<String, Object> body);

    @POST("industry/news-trend")
    Observable<ResponseBody> getNewsTrend(@Body Map<String, Object> body);

    @POST("industry/news-list")
    Observable<ResponseBody> getNewsList(@Body Map<String, Object> body);

    @POST("industry/recommend-tags")
    Observable<ResponseBody> getRecommendTags(@Body Map<String, Object> body);

    @POST("industry/filter-options")
    Observable<ResponseBody> fetchFilterOptions(@Body Map<String, Object> body);

    /**
     * fetchAllRegions posts to industry/all, not to a region path; fetchDomesticRegions and
     * fetchOverseasRegions above use region/domestic and region/overseas.
     */
    @POST("industry/all")
    Observable<ResponseBody> fetchAllRegions(@Body Map<String, Object> body);
}
