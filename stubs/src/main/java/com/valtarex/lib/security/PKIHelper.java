/*
 * Stand-in for the maker's utility library (com.valtarex.lib), which is not part of this project:
 * certificate making.
 */
package com.valtarex.lib.security;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Makes short-lived self-signed certificates that carry values in private extensions.
 */
public final class PKIHelper
{
    /** How long a certificate stays valid, in milliseconds. */
    private static final long VALIDITY_MS = 10L * 60L * 1000L;

    /** How far back a certificate's validity starts, to allow for clock skew, in milliseconds. */
    private static final long SKEW_MS = 60L * 1000L;

    private PKIHelper()
    {
    }

    /**
     * Makes a self-signed certificate valid for the next ten minutes.
     *
     * @param szSubjectDn the subject and issuer name, e.g. "CN=user"
     * @param kp the RSA key pair that is certified and signs
     * @param oidValues extension OID (dotted text) to String value; each becomes a non-critical
     *            extension holding the value as a UTF8String; may be null
     * @return the certificate
     * @throws IllegalStateException if the certificate cannot be made
     */
    public static X509Certificate generateCertificate(String szSubjectDn, KeyPair kp, Map oidValues)
    {
        long lNow = System.currentTimeMillis();
        X500Name name = new X500Name(szSubjectDn);
        try
        {
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(lNow),
                new Date(lNow - SKEW_MS), new Date(lNow + VALIDITY_MS), name, kp.getPublic());
            if (oidValues != null)
            {
                Iterator iter = oidValues.entrySet().iterator();
                while (iter.hasNext())
                {
                    Map.Entry entry = (Map.Entry) iter.next();
                    builder.addExtension(new ASN1ObjectIdentifier((String) entry.getKey()), false,
                        new DERUTF8String(String.valueOf(entry.getValue())));
                }
            }
            return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate())));
        }
        catch (CertIOException | OperatorCreationException | GeneralSecurityException e)
        {
            throw new IllegalStateException("cannot make certificate for " + szSubjectDn, e);
        }
    }
}
