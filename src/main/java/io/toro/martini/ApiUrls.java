/*
 * Holds the API's URL path constants, each built by joining onto a parent path, so nested paths
 * such as the database kinds, license or code content search change along with their prefix.
 * Nearly every path sits under BASE; the coder, docs search and support search paths stand on
 * their own.
 */
package io.toro.martini;

public interface ApiUrls {

    String BASE = "/esbapi";
    String REMOTE_SERVER = BASE + "/remote-server";
    String ACCESS = BASE + "/access-control";
    String PACKAGE = BASE + "/packages";
    String BROKER = BASE + "/broker";
    String DATABASE = BASE + "/databases";
    String MONGO = DATABASE + "/mongo";
    String CASSANDRA = DATABASE + "/cassandra";
    String JDBC = DATABASE + "/jdbc";
    /**
     * The {packageName} placeholder here and in INVOCABLE must be replaced with a real package
     * name before the path is requested; for example a package named orders gives
     * /esbapi/packages/orders/endpoints.
     */
    String ENDPOINT = PACKAGE + "/{packageName}/endpoints";
    String FILE_SYSTEM = BASE + "/file-system";
    String INVOCABLE = PACKAGE + "/{packageName}/service-groups";
    String MARKET = BASE + "/marketplace";
    String PROPERTY = BASE + "/properties";
    String REPORT = BASE + "/reports";
    String SESSION = BASE + "/sessions";
    String SYSTEM = BASE + "/system";
    String TRACKER = BASE + "/tracker";
    String MONITOR = BASE + "/monitor";
    String THROTTLING = BASE + "/throttling";

    String BASE_INTERNAL = BASE + "/internal";
    String PRODUCT = BASE_INTERNAL + "/product";
    String LICENSE = PRODUCT + "/license";

    String CODER_API = "/coder-api";

    /**
     * {product} is a placeholder to be filled in, and this path carries no BASE prefix.
     */
    String DOC_SEARCH_API = "/{product}/api/search";
    String MANAGE = BASE + "/manage";

    //Code search
    String SEARCH = CODER_API + "/search";
    String CONTENT = SEARCH + "/content";
    String REFERENCE = SEARCH + "/reference";

    //Support search URL
    String SUPPORT_SEARCH_API = "/support/search.json";

    String MAPPINGS = BASE + "/mappings";

}
