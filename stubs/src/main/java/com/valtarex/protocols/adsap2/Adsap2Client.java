/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: an ADSAP2 client, answered by the appliance stand-in in this process.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.appliance.Appliance;
import com.valtarex.appliance.Appliances;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Certificate management and session pre-authorisation on one appliance, with the credentials of
 * its key.
 */
public class Adsap2Client
{
    private final Adsap2Key m_key;

    /**
     * @param key the appliance address and the host's credentials
     */
    Adsap2Client(Adsap2Key key)
    {
        m_key = key;
    }

    /**
     * @param x509Host the host certificate the appliance is to trust
     * @param x509Appliance the certificate the appliance is to present
     * @param applianceKey its private key
     * @return the appliance's status: STATUS_OK, or STATUS_TRUST_ALL when it keeps no certificates
     * @throws IOException when no appliance answers at the address
     */
    public Adsap2StatusReply setCertificates(X509Certificate x509Host, X509Certificate x509Appliance,
        PrivateKey applianceKey) throws IOException
    {
        return new Adsap2StatusReply(getAppliance().setCertificates(x509Host, x509Appliance, applianceKey));
    }

    /**
     * @return the appliance's status after it forgot its certificates
     * @throws IOException when no appliance answers at the address
     */
    public Adsap2StatusReply clearCertificates() throws IOException
    {
        return new Adsap2StatusReply(getAppliance().clearCertificates());
    }

    /**
     * @param x509Session the session certificate, holding the user, mode and target
     * @return the appliance's answer
     * @throws IOException when no appliance answers at the address
     */
    public Adsap2PreauthorizeReply preAuthorize(X509Certificate x509Session) throws IOException
    {
        return getAppliance().preAuthorize(m_key.getClientCertificate(), x509Session);
    }

    private Appliance getAppliance() throws IOException
    {
        Appliance appliance = Appliances.getByAddress(m_key.getAddress());
        if (appliance == null)
        {
            throw new IOException("No appliance answers at " + m_key.getAddress());
        }
        return appliance;
    }
}
