package com.emc.brs.auth.common.security;

import java.security.cert.X509Certificate;

/**
 * Holds one X.509 certificate with its Base64 DER and PEM forms.
 */
public interface X509CertificateCache {

    String getX509CertificateEncoded();

    String getX509CertificatePEMEncoded();

    X509Certificate getX509Certificate();

    boolean isEqualTo(X509CertificateCache otherX509CertificateCache);

    boolean isEqualTo(String otherX509CertificateEncodedString);
}
