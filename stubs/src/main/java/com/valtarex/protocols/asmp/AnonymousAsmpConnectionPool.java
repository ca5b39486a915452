/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: the pool of ASMP sessions opened without credentials.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.protocols.KeyedPool;

/**
 * ThreadAsmpSessions pooled by appliance address (a String).
 */
public class AnonymousAsmpConnectionPool extends KeyedPool
{
    private static final AnonymousAsmpConnectionPool s_instance = new AnonymousAsmpConnectionPool();

    /**
     * @return the pool
     */
    public static AnonymousAsmpConnectionPool getInstance()
    {
        return s_instance;
    }

    @Override
    protected Object create(Object key)
    {
        return new ThreadAsmpSession((String) key);
    }

    @Override
    protected String getAddress(Object key)
    {
        return (String) key;
    }
}
