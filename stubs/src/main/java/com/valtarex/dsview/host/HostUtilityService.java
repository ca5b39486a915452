/*
 * Stand-in for the host application (not part of this project): its utility service, serving the
 * plug-in's resource bundle and making key pairs and host-signed certificates.
 */
package com.valtarex.dsview.host;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.CertIOException;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.UtilityService;
import com.valtarex.lib.debug.Trace;

/**
 * Resource texts from the plug-in's bundle, and keys and certificates signed by the host's own
 * global (signing) key, made at start.
 */
public class HostUtilityService implements UtilityService
{
    private static final String TRACE_CONTEXT = "HostUtilityService";

    /** The plug-in's resource bundle, on the class path. */
    private static final String BUNDLE = "com.valtarex.dsrPlugin.resources.dsrPlugin";

    /** Validity of the certificates the host issues, in milliseconds (one year). */
    private static final long VALIDITY_MS = 365L * 24L * 3600L * 1000L;

    private final SecureRandom m_random = new SecureRandom();
    private final X500Name m_globalName = cn("Stand-in host global");
    private final KeyPair m_globalKeyPair;
    private final X509Certificate m_globalCertificate;

    /**
     * Makes the host's global key pair and its self-signed certificate.
     *
     * @throws DSViewException if they cannot be made
     */
    public HostUtilityService() throws DSViewException
    {
        m_globalKeyPair = generateKeyPair();
        m_globalCertificate = makeCertificate(m_globalName, m_globalKeyPair, null, true);
    }

    /**
     * @return the host's global certificate, which signs the certificates it issues
     */
    public X509Certificate getGlobalCertificate()
    {
        return m_globalCertificate;
    }

    /**
     * @return the private key of the host's global certificate
     */
    public PrivateKey getGlobalPrivateKey()
    {
        return m_globalKeyPair.getPrivate();
    }

    /**
     * Looks the key up in the plug-in's bundle for the default locale.
     *
     * @param szKey the resource key
     * @return the text, or null for an unknown key or when the bundle is absent
     */
    public String getResource(String szKey)
    {
        return getResource(szKey, Locale.getDefault());
    }

    /**
     * Looks the key up in the plug-in's bundle, loaded through the context class loader.
     *
     * @param szKey the resource key
     * @param locale the locale wanted
     * @return the text, or null for an unknown key or when the bundle is absent
     */
    public String getResource(String szKey, Locale locale)
    {
        try
        {
            return ResourceBundle.getBundle(BUNDLE, locale, Thread.currentThread().getContextClassLoader())
                .getString(szKey);
        }
        catch (MissingResourceException mre)
        {
            Trace.logInfo(TRACE_CONTEXT, "no resource " + szKey);
            return null;
        }
    }

    /**
     * @return a new 2048-bit RSA key pair
     * @throws DSViewException if RSA is not available
     */
    public KeyPair generateKeyPair() throws DSViewException
    {
        try
        {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            return kpg.generateKeyPair();
        }
        catch (GeneralSecurityException gse)
        {
            throw new DSViewException("cannot make a key pair", gse);
        }
    }

    /**
     * @param szSubject the common name of the subject, e.g. a unit name
     * @param keyPair the key pair whose public key is certified
     * @param extensions extension OID to value, each added as a non-critical UTF8String extension;
     *            may be null
     * @return a certificate valid for a year, signed by the host's global key
     * @throws DSViewException if it cannot be made
     */
    public X509Certificate generateSignedCertificate(String szSubject, KeyPair keyPair, Map extensions)
        throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "issuing certificate for " + szSubject);
        return makeCertificate(cn(szSubject), keyPair, extensions, false);
    }

    private static X500Name cn(String szName)
    {
        return new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, szName).build();
    }

    /** Self-signed (the global certificate) when bCa, else signed by the global key. */
    private X509Certificate makeCertificate(X500Name subject, KeyPair keyPair, Map extensions, boolean bCa)
        throws DSViewException
    {
        long lNow = System.currentTimeMillis();
        PrivateKey signer = bCa ? keyPair.getPrivate() : m_globalKeyPair.getPrivate();
        try
        {
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(m_globalName, new BigInteger(63, m_random),
                new Date(lNow - 60000L), new Date(lNow + VALIDITY_MS), subject, keyPair.getPublic());
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(bCa));
            if (extensions != null)
            {
                Iterator iter = extensions.entrySet().iterator();
                while (iter.hasNext())
                {
                    Map.Entry entry = (Map.Entry) iter.next();
                    builder.addExtension(new ASN1ObjectIdentifier((String) entry.getKey()), false,
                        new DERUTF8String(String.valueOf(entry.getValue())));
                }
            }
            return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(signer)));
        }
        catch (CertIOException | OperatorCreationException | GeneralSecurityException e)
        {
            throw new DSViewException("cannot make certificate for " + subject, e);
        }
    }
}
