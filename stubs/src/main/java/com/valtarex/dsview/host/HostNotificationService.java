/*
 * Stand-in for the host application (not part of this project): its notification service, which
 * hands the SNMP traps the host receives to the listeners whose filter selects them.
 */
package com.valtarex.dsview.host;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.valtarex.dsview.external.nmmapi.DSViewListener;
import com.valtarex.dsview.external.nmmapi.NotificationService;
import com.valtarex.lib.debug.Trace;

/**
 * Keeps the registered listeners with their filter maps.
 */
public class HostNotificationService implements NotificationService
{
    private static final String TRACE_CONTEXT = "HostNotificationService";

    /** Filter id to {filter map, listener}. */
    private final Map m_hmRegistrations = new LinkedHashMap();
    private int m_nNextId = 1;

    /**
     * @param filter the filter map; AvctClassification avctSnmpTrapFilter selects SNMP traps
     * @param listener who gets the notifications the filter selects
     * @return the filter id
     */
    public synchronized String register(Map filter, DSViewListener listener)
    {
        String szId = "filter" + m_nNextId++;
        m_hmRegistrations.put(szId, new Object[] {filter, listener});
        Trace.logInfo(TRACE_CONTEXT, "registered " + szId + " for " + filter);
        return szId;
    }

    /**
     * @param szFilterId the id register gave
     */
    public synchronized void unregister(String szFilterId)
    {
        m_hmRegistrations.remove(szFilterId);
        Trace.logInfo(TRACE_CONTEXT, "unregistered " + szFilterId);
    }

    /**
     * Hands a received SNMP trap to each listener registered with an avctSnmpTrapFilter whose
     * other filter entries all equal the trap's.
     *
     * @param trap the trap (AvctUnit, AvctSpecificId, AvctSnmpVarBindings, AvctTimeStamp,
     *            AvctEnterpriseId, AvctGenericId)
     * @return how many listeners got it
     */
    public int deliverTrap(Map trap)
    {
        List listeners = new ArrayList();
        synchronized (this)
        {
            Iterator iter = m_hmRegistrations.values().iterator();
            while (iter.hasNext())
            {
                Object[] registration = (Object[]) iter.next();
                if (selects((Map) registration[0], trap))
                {
                    listeners.add(registration[1]);
                }
            }
        }
        Iterator iter = listeners.iterator();
        while (iter.hasNext())
        {
            ((DSViewListener) iter.next()).notification(trap);
        }
        Trace.logInfo(TRACE_CONTEXT, "trap handed to " + listeners.size() + " listener(s)");
        return listeners.size();
    }

    private static boolean selects(Map filter, Map trap)
    {
        if (!"avctSnmpTrapFilter".equals(filter.get("AvctClassification")))
        {
            return false;
        }
        Iterator iter = filter.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            if (!"AvctClassification".equals(entry.getKey()) && !entry.getValue().equals(trap.get(entry.getKey())))
            {
                return false;
            }
        }
        return true;
    }
}
