/*
 * Stand-in for the host application's API (not part of this project): resource texts, key pairs
 * and certificates.
 */
package com.valtarex.dsview.external.nmmapi;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Locale;
import java.util.Map;

/**
 * Resource lookup and crypto service of the host.
 */
public interface UtilityService
{
    /**
     * @param szKey the resource key
     * @return the text for the current locale, or null for an unknown key
     */
    String getResource(String szKey);

    /**
     * @param szKey the resource key
     * @param locale the locale wanted
     * @return the text for that locale, or null for an unknown key
     */
    String getResource(String szKey, Locale locale);

    /**
     * @return a new key pair
     * @throws DSViewException if no key pair can be made
     */
    KeyPair generateKeyPair() throws DSViewException;

    /**
     * @param szSubject the name the certificate is issued to
     * @param keyPair the key pair whose public key is certified
     * @param extensions extension OID to value, or null
     * @return a certificate signed by the host
     * @throws DSViewException if the certificate cannot be made
     */
    X509Certificate generateSignedCertificate(String szSubject, KeyPair keyPair, Map extensions)
        throws DSViewException;
}
