/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: the pool that ASMP sessions and ADSAP2 clients are kept in.
 */
package com.valtarex.protocols;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Idle objects by key. A borrow takes an idle object of an equal key or makes a new one; the
 * borrower has it alone until it returns it.
 */
public abstract class KeyedPool
{
    private final Map m_hmIdle = new HashMap();

    /**
     * @param key the key the object is made for
     * @return an idle object for the key, or a new one
     * @throws Exception when no object can be made for the key
     */
    public synchronized Object borrowObject(Object key) throws Exception
    {
        LinkedList lIdle = (LinkedList) m_hmIdle.get(key);
        return (lIdle == null || lIdle.isEmpty()) ? create(key) : lIdle.removeFirst();
    }

    /**
     * @param key the key the object was borrowed with
     * @param obj the object; null is ignored
     * @throws Exception never in this pool; declared as pools do
     */
    public synchronized void returnObject(Object key, Object obj) throws Exception
    {
        if (obj != null)
        {
            LinkedList lIdle = (LinkedList) m_hmIdle.get(key);
            if (lIdle == null)
            {
                lIdle = new LinkedList();
                m_hmIdle.put(key, lIdle);
            }
            lIdle.add(obj);
        }
    }

    /**
     * Drops every idle object whose key is for the address.
     *
     * @param szAddress the appliance address
     */
    protected synchronized void clear(String szAddress)
    {
        for (Iterator iter = m_hmIdle.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            if (szAddress != null && szAddress.equals(getAddress(entry.getKey())))
            {
                for (Iterator iterIdle = ((LinkedList) entry.getValue()).iterator(); iterIdle.hasNext();)
                {
                    destroy(iterIdle.next());
                }
                iter.remove();
            }
        }
    }

    /**
     * @param key the key
     * @return a new object for the key
     * @throws Exception when none can be made
     */
    protected abstract Object create(Object key) throws Exception;

    /**
     * @param key a key of this pool
     * @return the appliance address of the key
     */
    protected abstract String getAddress(Object key);

    /**
     * Ends an object dropped from the pool.
     *
     * @param obj the object
     */
    protected void destroy(Object obj)
    {
    }
}
