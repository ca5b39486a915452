/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: the pool of ADSAP2 clients.
 */
package com.valtarex.protocols.adsap2;

import com.valtarex.protocols.KeyedPool;

/**
 * Adsap2Clients pooled by Adsap2Key.
 */
public class Adsap2ConnectionPool extends KeyedPool
{
    private static final Adsap2ConnectionPool s_instance = new Adsap2ConnectionPool();

    /**
     * @return the pool
     */
    public static Adsap2ConnectionPool getInstance()
    {
        return s_instance;
    }

    /**
     * Drops the idle clients of an appliance.
     *
     * @param szAddress the appliance address
     */
    public static void clearByAddress(String szAddress)
    {
        s_instance.clear(szAddress);
    }

    @Override
    protected Object create(Object key)
    {
        return new Adsap2Client((Adsap2Key) key);
    }

    @Override
    protected String getAddress(Object key)
    {
        return ((Adsap2Key) key).getAddress();
    }
}
