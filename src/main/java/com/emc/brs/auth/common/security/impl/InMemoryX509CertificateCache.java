/*
 * Holds one X.509 certificate in three forms that are kept in step: the parsed certificate, its
 * Base64 body without markers, and that body wrapped in BEGIN/END CERTIFICATE markers. Each setter
 * first clears all three through resetDefaultValues, then fills them either from text or from a
 * certificate object. The getters only return the stored values. The string form of isEqualTo
 * parses its argument into a throwaway instance and then reuses the certificate-to-certificate
 * comparison.
 */
package com.emc.brs.auth.common.security.impl;

import com.emc.brs.auth.common.security.X509CertificateCache;
import com.emc.brs.auth.common.util.Base64Util;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InMemoryX509CertificateCache implements X509CertificateCache {
    public InMemoryX509CertificateCache() {
        resetDefaultValues();
    }

    /**
     * Empty strings, not null, are the unset state for both text forms, so the getters return ""
     * until a setter succeeds.
     */
    protected void resetDefaultValues() {
        _x509CertificateEncoded = "";
        _x509CertificatePEMEncoded = "";
        _x509Certificate = null;
    }

    protected String encodeBytes(byte[] sourceBytes) {
        return Base64Util.encodeBytes(sourceBytes);
    }

    /**
     * Trims the body and puts one newline after the header and one before the footer, e.g. "  ABC
     * " becomes "-----BEGIN CERTIFICATE-----\nABC\n-----END CERTIFICATE-----".
     */
    private String buildX509CertificatePEMEncodedFromCertificateBody(String certificateBody) {
        String resultBody = certificateBody.trim();

        return
                "-----BEGIN CERTIFICATE-----\n"
                        + resultBody
                        + "\n-----END CERTIFICATE-----"
        ;
    }

    /**
     * Input that already contains a full marker pair is returned unchanged, and anything else is
     * wrapped as a bare body, so callers may pass either form.
     */
    private String buildX509CertificatePEMEncoded(String x509CertificateEncoded) {
        String result = x509CertificateEncoded;

        Matcher matcher = _patternCertificateBody.matcher(result);
        if (matcher.find())
            ;
        else
            result = buildX509CertificatePEMEncodedFromCertificateBody(result);

        return result;
    }

    public void setX509CertificateEncoded(String x509CertificateEncoded) throws CertificateException, UnsupportedEncodingException {
        resetDefaultValues();

        // If parsing below throws, this trimmed input stays in the field while the PEM text stays
        // empty and the certificate stays null.
        _x509CertificateEncoded = x509CertificateEncoded.trim();

        // The factory reads the UTF-8 bytes of the text; isEqualTo(String) wraps bare bodies in
        // markers before calling here.
        _x509Certificate = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(_x509CertificateEncoded.getBytes("UTF-8")));

        // After a successful parse, the stored encoded form is cut down to group 2, the text
        // between the markers, and the PEM form is rebuilt from it, so any text around the markers
        // is dropped.
        Matcher matcher = _patternCertificateBody.matcher(_x509CertificateEncoded);
        if (matcher.find())
            _x509CertificateEncoded = matcher.group(_bodyGroupNumber);

        _x509CertificateEncoded = _x509CertificateEncoded.trim();

        _x509CertificatePEMEncoded = buildX509CertificatePEMEncodedFromCertificateBody(_x509CertificateEncoded);
    }

    public void setX509Certificate(X509Certificate x509Certificate) throws CertificateEncodingException {
        resetDefaultValues();

        // A null argument leaves the cleared defaults in place instead of throwing.
        if (x509Certificate != null) {
            _x509Certificate = x509Certificate;

            byte[] binaryCert = _x509Certificate.getEncoded();
            if (binaryCert != null) {
                // The MIME encoder breaks the Base64 text into lines, so the stored body contains
                // line breaks; a null result leaves both text forms empty while the certificate is
                // still set.
                String result = encodeBytes(binaryCert);
                if (result != null) {
                    _x509CertificateEncoded = result;
                    _x509CertificatePEMEncoded = buildX509CertificatePEMEncodedFromCertificateBody(_x509CertificateEncoded);
                }
            }
        }
    }

    @Override
    public String getX509CertificateEncoded() {
        return _x509CertificateEncoded;
    }

    @Override
    public String getX509CertificatePEMEncoded() {
        return _x509CertificatePEMEncoded;
    }

    @Override
    public X509Certificate getX509Certificate() {
        return _x509Certificate;
    }

    @Override
    public boolean isEqualTo(X509CertificateCache otherX509CertificateCache) {
        boolean result = false;

        X509Certificate thisCertificate = this.getX509Certificate();
        // Returns false whenever either side lacks a parsed certificate, so two empty caches are
        // not equal.
        if (thisCertificate != null  &&  otherX509CertificateCache != null  &&  otherX509CertificateCache.getX509Certificate() != null)
            result = thisCertificate.equals(otherX509CertificateCache.getX509Certificate());

        return result;
    }

    @Override
    public boolean isEqualTo(String otherX509CertificateEncodedString) {
        boolean result = false;

        if (otherX509CertificateEncodedString != null  &&  !otherX509CertificateEncodedString.isEmpty()) {
            InMemoryX509CertificateCache otherX509Certificate = new InMemoryX509CertificateCache();
            // Any parse failure is swallowed and reported as not equal.
            try {
                otherX509Certificate.setX509CertificateEncoded(buildX509CertificatePEMEncoded(otherX509CertificateEncodedString));

                // compare caches
                result = this.isEqualTo(otherX509Certificate);
            }
            catch (Exception ex) {
                // do nothing
            }
        }

        return result;
    }

    private String _x509CertificateEncoded;
    private String _x509CertificatePEMEncoded;
    private X509Certificate _x509Certificate;
    /**
     * The body group excludes '-', which standard Base64 never contains, so the match ends at the
     * first footer.
     */
    private Pattern _patternCertificateBody = Pattern.compile("(-----BEGIN CERTIFICATE-----)([^-]*)(-----END CERTIFICATE-----)");
    private int _bodyGroupNumber = 2;
}
