/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: the pool of ASMP sessions opened with credentials.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.protocols.KeyedPool;

/**
 * ThreadAsmpSessions pooled by AsmpKey.
 */
public class AsmpConnectionPool extends KeyedPool
{
    private static final AsmpConnectionPool s_instance = new AsmpConnectionPool();

    /**
     * @return the pool
     */
    public static AsmpConnectionPool getInstance()
    {
        return s_instance;
    }

    /**
     * Closes the idle sessions to an appliance, so the next borrow logs in again.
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
        return new ThreadAsmpSession(((AsmpKey) key).getAddress());
    }

    @Override
    protected String getAddress(Object key)
    {
        return ((AsmpKey) key).getAddress();
    }

    @Override
    protected void destroy(Object obj)
    {
        ((ThreadAsmpSession) obj).close();
    }
}
