/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: the objects of the loaded MIB files.
 */
package com.valtarex.protocols.snmp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * MIB objects by name and by OID. The default registry holds what MibXmlLoader.loadMib loaded;
 * loading a MIB again replaces its objects.
 */
public class MibRegistry
{
    private static final MibRegistry s_default = new MibRegistry();

    private final Map m_hmByName = new HashMap();
    private final Map m_hmByOid = new HashMap();

    /**
     * @return the registry that the protocol library resolves names through
     */
    public static MibRegistry getDefault()
    {
        return s_default;
    }

    /**
     * @param lObjects the MibObjects to add or replace
     */
    public synchronized void addAll(List lObjects)
    {
        for (Iterator iter = lObjects.iterator(); iter.hasNext();)
        {
            MibObject mo = (MibObject) iter.next();
            m_hmByName.put(mo.getName(), mo);
            m_hmByOid.put(mo.getOid(), mo);
        }
    }

    /**
     * @param szName an object name
     * @return the object, or null if no loaded MIB defines it
     */
    public synchronized MibObject getObject(String szName)
    {
        return (MibObject) m_hmByName.get(szName);
    }

    /**
     * @param szOid a dotted object or instance OID
     * @return the object whose OID is the longest prefix of szOid, or null if there is none
     */
    public synchronized MibObject getObjectByOid(String szOid)
    {
        String szPrefix = szOid.startsWith(".") ? szOid.substring(1) : szOid;
        while (true)
        {
            MibObject mo = (MibObject) m_hmByOid.get(szPrefix);
            int nDot = szPrefix.lastIndexOf('.');
            if (mo != null || nDot < 0)
            {
                return mo;
            }
            szPrefix = szPrefix.substring(0, nDot);
        }
    }
}
