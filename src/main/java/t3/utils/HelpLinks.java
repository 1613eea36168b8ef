/*
 * Holds the fixed help, renewal and purchase pages as immutable link values built on one site
 * root. Callers can add campaign parameters to a copy, then get a plain URL string or an anchor
 * for a Link widget. Every with* call returns a new HelpLinks, so the shared constants never
 * change and can be reused freely.
 */
package t3.utils;

/**
 * Web pages and addresses that the program points users to. The pages live under the site named
 * by the system property nimbus.webUrl, by default on this machine.
 */
public final class HelpLinks {

    /**
     * Read once when the class loads, so setting the property later moves none of the links below.
     */
    private static final String SITE = System.getProperty("nimbus.webUrl", "http://127.0.0.1:8766");

    public static final String SUPPORT_EMAIL = "support@nimbusdesk.example";
    public static final String LICENSE_MANAGER_URL = SITE + "/license-manager";
    public static final String COMMUNITY_EDITION_URL = SITE + "/community-edition";

    /**
     * Each constant is built from SITE at class load and keeps that value for the whole run.
     */
    public static final HelpLinks RENEW_CORE = new HelpLinks(SITE + "/renew/core");
    public static final HelpLinks RENEW_PRO = new HelpLinks(SITE + "/renew/pro");
    public static final HelpLinks RENEW_OTHER = new HelpLinks(SITE + "/renew");
    public static final HelpLinks RENEW_SHORT_TERM = new HelpLinks(SITE + "/renew/short-term");
    public static final HelpLinks RENEW_EXPIRED_CORE = new HelpLinks(SITE + "/renew/expired/core");
    public static final HelpLinks RENEW_EXPIRED_PRO = new HelpLinks(SITE + "/renew/expired/pro");
    public static final HelpLinks RENEW_EXPIRED_OTHER = new HelpLinks(SITE + "/renew/expired");
    public static final HelpLinks RENEW_EXPIRED_SHORT_TERM = new HelpLinks(SITE + "/renew/expired/short-term");
    public static final HelpLinks RENEW_ACCOUNT = new HelpLinks(SITE + "/renew/account");
    public static final HelpLinks CONTACT_SUPPORT = new HelpLinks(SITE + "/support");
    public static final HelpLinks LICENSING_OPTIONS = new HelpLinks(SITE + "/licensing-options");
    public static final HelpLinks PURCHASE = new HelpLinks(SITE + "/purchase");
    public static final HelpLinks PRODUCT_COMPARISON = new HelpLinks(SITE + "/compare-editions");
    public static final HelpLinks COLLECTION = new HelpLinks(SITE + "/knowledge-base/collection-viewer");
    public static final HelpLinks INTELLISHELL = new HelpLinks(SITE + "/knowledge-base/intellishell");
    public static final HelpLinks MONGO_ATLAS = new HelpLinks(SITE + "/mongodb-atlas");

    private final String url;

    private HelpLinks(String url) {
        this.url = url;
    }

    /** The same page with the campaign parameter utm_source added. */
    public HelpLinks withSource(String source) {
        return withParameter("utm_source", source);
    }

    public HelpLinks withMedium(String medium) {
        return withParameter("utm_medium", medium);
    }

    public HelpLinks withCampaign(String campaign) {
        return withParameter("utm_campaign", campaign);
    }

    public HelpLinks withContent(String content) {
        return withParameter("utm_content", content);
    }

    private HelpLinks withParameter(String name, String value) {
        // Starts the query with "?" on a page that has none and continues with "&" after that. For
        // example, RENEW_PRO.withSource("app").withMedium("dialog") ends in
        // /renew/pro?utm_source=app&utm_medium=dialog. Only the value is URL-encoded in UTF-8 (a
        // space becomes +); the parameter name goes in as is.
        return new HelpLinks(url + (url.contains("?") ? "&" : "?") + name + "="
                + java.net.URLEncoder.encode(value, java.nio.charset.StandardCharsets.UTF_8));
    }

    public String toUrl() {
        return url;
    }

    /** An anchor for a Link widget's text. */
    public String asLink(String text) {
        // Neither url nor text is escaped, so text enters the anchor exactly as given.
        return "<a href=\"" + url + "\">" + text + "</a>";
    }
}
