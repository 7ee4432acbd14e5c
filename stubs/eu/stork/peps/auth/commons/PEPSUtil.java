/*
 * Stand-in for the STORK SAML engine (no registry serves it): the token decoding that
 * ClaveAuthenticationFilter calls. A posted SAMLResponse is the Base64 of the response XML.
 */
package eu.stork.peps.auth.commons;

import java.util.Base64;

public final class PEPSUtil {

    private PEPSUtil() {
    }

    public static byte[] decodeSAMLToken(String samlToken) {
        return Base64.getMimeDecoder().decode(samlToken);
    }
}
