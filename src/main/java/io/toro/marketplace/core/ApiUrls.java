package io.toro.marketplace.core;

/**
 * Relative paths for the HTTP service interfaces. Each versioned constant starts with its BASE, so
 * V2.MARKET is "/api/v2/marketplace".
 */
public interface ApiUrls {
    
    String MEMBER = "/member";
    /**
     * The authenticator treats a request whose first path segment this string ends with as an
     * OAuth call, and skips token handling for it.
     */
    String OAUTH = "/oauth";
    
    interface V1 {
        /**
         * Base url for V1 API calls.
         */
        String BASE = "/api/v1";

        /**
         * End point for activities api calls.
         */
        String ACTIVITIES = BASE + "/activities";

        /**
         * End point for invoice api calls.
         */
        String INVOICE = BASE + "/invoices";

        /**
         * End point for store api calls.
         */
        String STORE = BASE + "/store";

    }

    interface V2 {
        /**
         * Base url for V2 API calls.
         */
        String BASE = "/api/v2";

        /**
         * End point for market related api calls for V2.
         */
        String MARKET = BASE + "/marketplace";

        /**
         * End point for license activation related api calls for V2.
         */
        String LICENSING = BASE + "/licensing";
    }
}
