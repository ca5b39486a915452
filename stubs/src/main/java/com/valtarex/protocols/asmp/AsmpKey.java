/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: the credentials an ASMP session is pooled by.
 */
package com.valtarex.protocols.asmp;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Objects;

/**
 * An appliance address with the host's key and certificate and the appliance certificate, or
 * with a user name and password. Any part may be null; equal keys share pooled sessions.
 */
public class AsmpKey
{
    private final String m_szAddress;
    private final PrivateKey m_privateKey;
    private final X509Certificate m_x509Client;
    private final X509Certificate m_x509Appliance;
    private final String m_szUserName;
    private final String m_szPassword;

    /**
     * @param szAddress the appliance address
     * @param privateKey the host's private key
     * @param x509Client the host's certificate
     * @param x509Appliance the appliance certificate
     */
    public AsmpKey(String szAddress, PrivateKey privateKey, X509Certificate x509Client, X509Certificate x509Appliance)
    {
        this(szAddress, privateKey, x509Client, x509Appliance, null, null);
    }

    /**
     * @param szAddress the appliance address
     * @param szUserName the appliance user
     * @param szPassword the password
     */
    public AsmpKey(String szAddress, String szUserName, String szPassword)
    {
        this(szAddress, null, null, null, szUserName, szPassword);
    }

    private AsmpKey(String szAddress, PrivateKey privateKey, X509Certificate x509Client,
        X509Certificate x509Appliance, String szUserName, String szPassword)
    {
        m_szAddress = szAddress;
        m_privateKey = privateKey;
        m_x509Client = x509Client;
        m_x509Appliance = x509Appliance;
        m_szUserName = szUserName;
        m_szPassword = szPassword;
    }

    /**
     * @return the appliance address
     */
    public String getAddress()
    {
        return m_szAddress;
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof AsmpKey))
        {
            return false;
        }
        AsmpKey other = (AsmpKey) o;
        return Objects.equals(m_szAddress, other.m_szAddress) && Objects.equals(m_privateKey, other.m_privateKey)
            && Objects.equals(m_x509Client, other.m_x509Client) && Objects.equals(m_x509Appliance, other.m_x509Appliance)
            && Objects.equals(m_szUserName, other.m_szUserName) && Objects.equals(m_szPassword, other.m_szPassword);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(m_szAddress, m_privateKey, m_x509Client, m_x509Appliance, m_szUserName, m_szPassword);
    }
}
