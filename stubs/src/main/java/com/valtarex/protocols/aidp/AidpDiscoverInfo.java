/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: one appliance's answer to an AIDP discovery.
 */
package com.valtarex.protocols.aidp;

import com.valtarex.lib.net.IpAddress;

/**
 * The model and management address of an appliance that answered.
 */
public class AidpDiscoverInfo
{
    private final int m_nModel;
    private final IpAddress m_ipAddress;

    /**
     * @param nModel the model number
     * @param ipAddress the address the appliance is managed at
     */
    public AidpDiscoverInfo(int nModel, IpAddress ipAddress)
    {
        m_nModel = nModel;
        m_ipAddress = ipAddress;
    }

    /**
     * @return the model number, e.g. 1024
     */
    public int getModel()
    {
        return m_nModel;
    }

    /**
     * @return the address the appliance is managed at
     */
    public IpAddress getIpAddress()
    {
        return m_ipAddress;
    }
}
