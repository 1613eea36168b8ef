package t3.utils;

/**
 * Web pages and addresses that the program points users to. The pages live under the site named
 * by the system property nimbus.webUrl, by default on this machine.
 */
public final class HelpLinks {

    private static final String SITE = System.getProperty("nimbus.webUrl", "http://127.0.0.1:8766");

    public static final String SUPPORT_EMAIL = "support@nimbusdesk.example";
    public static final String LICENSE_MANAGER_URL = SITE + "/license-manager";
    public static final String COMMUNITY_EDITION_URL = SITE + "/community-edition";

    public static final Link COLLECTION = new Link("/knowledge-base/collection-viewer");
    public static final Link INTELLISHELL = new Link("/knowledge-base/intellishell");
    public static final Link MONGO_ATLAS = new Link("/mongodb-atlas");

    private HelpLinks() {
    }

    /**
     * A page of the site.
     */
    public record Link(String path) {
        public String getUrl() {
            return SITE + path;
        }
    }
}
