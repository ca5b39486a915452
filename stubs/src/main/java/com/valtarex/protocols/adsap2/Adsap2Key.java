/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: the credentials an ADSAP2 client is pooled by.
 */
package com.valtarex.protocols.adsap2;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Objects;

/**
 * An appliance address with the host's key and certificate and the appliance certificate; any
 * part may be null.
 */
public class Adsap2Key
{
    private final String m_szAddress;
    private final PrivateKey m_privateKey;
    private final X509Certificate m_x509Client;
    private final X509Certificate m_x509Appliance;

    /**
     * @param szAddress the appliance address
     * @param privateKey the host's private key
     * @param x509Client the host's certificate
     * @param x509Appliance the appliance certificate
     */
    public Adsap2Key(String szAddress, PrivateKey privateKey, X509Certificate x509Client, X509Certificate x509Appliance)
    {
        m_szAddress = szAddress;
        m_privateKey = privateKey;
        m_x509Client = x509Client;
        m_x509Appliance = x509Appliance;
    }

    /**
     * @return the appliance address
     */
    public String getAddress()
    {
        return m_szAddress;
    }

    /**
     * @return the host's certificate, or null
     */
    public X509Certificate getClientCertificate()
    {
        return m_x509Client;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof Adsap2Key))
        {
            return false;
        }
        Adsap2Key other = (Adsap2Key) o;
        return Objects.equals(m_szAddress, other.m_szAddress) && Objects.equals(m_privateKey, other.m_privateKey)
            && Objects.equals(m_x509Client, other.m_x509Client) && Objects.equals(m_x509Appliance, other.m_x509Appliance);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_szAddress, m_privateKey, m_x509Client, m_x509Appliance);
    }
}
