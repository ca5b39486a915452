/*
 * Stand-in for the host application (not part of this project): its element database, kept in
 * memory.
 */
package com.valtarex.dsview.host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.RepositoryService;
import com.valtarex.lib.debug.Trace;

/**
 * Element maps (units, connections, events, the host's own avctDSView element), each with an
 * AvctClassification and an AvctOid (Long) given when it is stored. A connection's AvctAEnd and
 * AvctZEnd hold at least the AvctOid of a stored unit; they are answered with that unit's current
 * attributes. Answers are copies in HashMaps and ArrayLists, so callers may change them freely.
 */
public class HostRepository implements RepositoryService
{
    private static final String TRACE_CONTEXT = "HostRepository";

    private static final String CLASSIFICATION = "AvctClassification";
    private static final String OID = "AvctOid";
    private static final String AEND = "AvctAEnd";
    private static final String ZEND = "AvctZEnd";
    private static final String Z_CONNECTIONS = "AvctZConnections";

    private final List m_elements = new ArrayList();
    private long m_lNextOid = 1;

    /**
     * Stores a copy of the element under a new AvctOid.
     *
     * @param element the element map; AvctClassification must be set
     * @return the AvctOid it was given
     */
    private synchronized Long add(Map element)
    {
        HashMap hmElement = (HashMap) copy(element);
        Long lOid = Long.valueOf(m_lNextOid++);
        hmElement.put(OID, lOid);
        m_elements.add(hmElement);
        Trace.logInfo(TRACE_CONTEXT, "added " + hmElement.get(CLASSIFICATION) + " " + lOid);
        return lOid;
    }

    /**
     * A query filter (avctQueryFilter) gives the elements of AvctQueryClassification whose
     * attributes equal every entry of AvctQueryAttributes (a sub-map matches entry by entry). A
     * search filter (avctSearchFilter) gives the elements of AvctSearchClassification where any of
     * AvctSearchFields contains AvctSearchString. The host's own avctDSView element serves every
     * unit, so a query for it ignores the unit named in its attributes.
     *
     * @param query the filter
     * @return copies of the matching elements
     * @throws DSViewException for an unknown filter
     */
    public synchronized List getElements(Map query) throws DSViewException
    {
        String szFilter = (String) query.get(CLASSIFICATION);
        List results = new ArrayList();
        if ("avctQueryFilter".equals(szFilter))
        {
            String szClass = (String) query.get("AvctQueryClassification");
            Map attributes = (Map) query.get("AvctQueryAttributes");
            if ("avctDSView".equals(szClass))
            {
                attributes = null;
            }
            Iterator iter = m_elements.iterator();
            while (iter.hasNext())
            {
                Map element = (Map) iter.next();
                if (szClass.equals(element.get(CLASSIFICATION)))
                {
                    Map view = view(element);
                    if (attributes == null || matches(attributes, view))
                    {
                        results.add(view);
                    }
                }
            }
        }
        else if ("avctSearchFilter".equals(szFilter))
        {
            String szClass = (String) query.get("AvctSearchClassification");
            List fields = (List) query.get("AvctSearchFields");
            String szText = (String) query.get("AvctSearchString");
            Iterator iter = m_elements.iterator();
            while (iter.hasNext())
            {
                Map element = (Map) iter.next();
                if (szClass.equals(element.get(CLASSIFICATION)))
                {
                    Map view = view(element);
                    Iterator iterFields = fields.iterator();
                    while (iterFields.hasNext())
                    {
                        Object value = view.get(iterFields.next());
                        if (value != null && value.toString().indexOf(szText) >= 0)
                        {
                            results.add(view);
                            break;
                        }
                    }
                }
            }
        }
        else
        {
            throw new DSViewException("unknown filter " + szFilter);
        }
        return results;
    }

    /**
     * @param query a query filter
     * @return the first match, or null when none matches
     * @throws DSViewException for an unknown filter
     */
    public synchronized Map getElement(Map query) throws DSViewException
    {
        List results = getElements(query);
        return results.isEmpty() ? null : (Map) results.get(0);
    }

    /**
     * @param update AvctClassification and AvctOid name the element; its other entries replace
     *            the element's
     * @throws DSViewException if no such element is stored
     */
    public synchronized void updateElement(Map update) throws DSViewException
    {
        Map element = find((String) update.get(CLASSIFICATION), (Long) update.get(OID));
        if (element == null)
        {
            throw new DSViewException("no " + update.get(CLASSIFICATION) + " with oid " + update.get(OID));
        }
        Iterator iter = update.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            if (!CLASSIFICATION.equals(entry.getKey()) && !OID.equals(entry.getKey()))
            {
                element.put(entry.getKey(), copy(entry.getValue()));
            }
        }
        Trace.logInfo(TRACE_CONTEXT, "updated " + update.get(CLASSIFICATION) + " " + update.get(OID));
    }

    /**
     * @param element the new element map; AvctClassification must be set
     */
    public void addElement(Map element)
    {
        add(element);
    }

    /**
     * Merges a discovered unit tree. The root is the stored unit with the same AvctAddress (a new
     * appliance unit when there is none). Below it, level by level, the stored connections in
     * scope that start at a unit are replaced by the discovered ones: only the AvctAEndPort "port"
     * at the root when it is given; only power connections (avctPower, avctSpc, and avctPmd when
     * AvctIncludePmdConnections) when AvctTopologyUpdateScope holds avctTopologyUpdatePower.
     * Offline connections are left out when AvctRemoveOfflineConnections; a Z end reuses the
     * stored unit of the same name when AvctMergeUnitsByName, else it is a new unit (a cascade
     * device when it has connections of its own, else a target device); units no connection
     * leads to any more are deleted when AvctDeleteUnitsNoConnections.
     *
     * @param unitMap the discovered unit with AvctZConnections
     * @param properties the avctTopologyUpdateProperties
     */
    public synchronized void updateTopology(Map unitMap, Map properties)
    {
        Map root = null;
        Iterator iter = m_elements.iterator();
        while (iter.hasNext())
        {
            Map element = (Map) iter.next();
            if ("avctUnit".equals(element.get(CLASSIFICATION))
                && unitMap.get("AvctAddress") != null && unitMap.get("AvctAddress").equals(element.get("AvctAddress")))
            {
                root = element;
                break;
            }
        }
        if (root == null)
        {
            root = find("avctUnit", add(newUnit(unitMap, "avctCategoryAppliance")));
        }

        Set scope = null;
        List scopes = (List) properties.get("AvctTopologyUpdateScope");
        if (scopes != null && scopes.contains("avctTopologyUpdatePower"))
        {
            scope = new HashSet();
            scope.add("avctPower");
            scope.add("avctSpc");
            if (Boolean.TRUE.equals(properties.get("AvctIncludePmdConnections")))
            {
                scope.add("avctPmd");
            }
        }
        Set dropped = new HashSet();
        merge(root, (List) unitMap.get(Z_CONNECTIONS), properties, scope, (Integer) properties.get("port"), dropped);
        if (Boolean.TRUE.equals(properties.get("AvctDeleteUnitsNoConnections")))
        {
            deleteUnconnected(dropped);
        }
        Trace.logInfo(TRACE_CONTEXT, "topology of " + root.get("AvctName") + " updated");
    }

    /** Replaces the in-scope connections starting at aUnit by the discovered ones. */
    private void merge(Map aUnit, List discovered, Map properties, Set scope, Integer port, Set dropped)
    {
        Long lAOid = (Long) aUnit.get(OID);
        Iterator iter = m_elements.iterator();
        while (iter.hasNext())
        {
            Map conn = (Map) iter.next();
            if ("avctConnection".equals(conn.get(CLASSIFICATION)) && lAOid.equals(endOid(conn, AEND))
                && inScope(conn, scope, port))
            {
                dropped.add(endOid(conn, ZEND));
                iter.remove();
            }
        }
        if (discovered == null)
        {
            return;
        }
        boolean bDropOffline = Boolean.TRUE.equals(properties.get("AvctRemoveOfflineConnections"));
        boolean bMergeByName = Boolean.TRUE.equals(properties.get("AvctMergeUnitsByName"));
        Iterator iterConns = discovered.iterator();
        while (iterConns.hasNext())
        {
            Map conn = (Map) iterConns.next();
            if (!inScope(conn, scope, port) || (bDropOffline && "avctOffline".equals(conn.get("AvctStatus"))))
            {
                continue;
            }
            HashMap stored = (HashMap) copy(conn);
            stored.put(AEND, end(lAOid));
            Map zEnd = (Map) conn.get(ZEND);
            Map zUnit = null;
            if (zEnd != null)
            {
                zUnit = bMergeByName ? findByName((String) zEnd.get("AvctName")) : null;
                if (zUnit == null)
                {
                    zUnit = find("avctUnit", add(newUnit(zEnd, zEnd.containsKey(Z_CONNECTIONS)
                        ? "avctCategoryCascadeDevice" : "avctCategoryTargetDevice")));
                }
                stored.put(ZEND, end((Long) zUnit.get(OID)));
            }
            add(stored);
            if (zUnit != null)
            {
                merge(zUnit, (List) zEnd.get(Z_CONNECTIONS), properties, scope, null, dropped);
            }
        }
    }

    /** Deletes the units no connection leads to, with the connections starting at them. */
    private void deleteUnconnected(Set oids)
    {
        Iterator iter = oids.iterator();
        while (iter.hasNext())
        {
            Long lOid = (Long) iter.next();
            boolean bConnected = lOid == null;
            Iterator iterConns = m_elements.iterator();
            while (iterConns.hasNext() && !bConnected)
            {
                Map conn = (Map) iterConns.next();
                bConnected = "avctConnection".equals(conn.get(CLASSIFICATION)) && lOid.equals(endOid(conn, ZEND));
            }
            if (bConnected)
            {
                continue;
            }
            m_elements.remove(find("avctUnit", lOid));
            Set next = new HashSet();
            Iterator iterOwn = m_elements.iterator();
            while (iterOwn.hasNext())
            {
                Map conn = (Map) iterOwn.next();
                if ("avctConnection".equals(conn.get(CLASSIFICATION)) && lOid.equals(endOid(conn, AEND)))
                {
                    next.add(endOid(conn, ZEND));
                    iterOwn.remove();
                }
            }
            deleteUnconnected(next);
        }
    }

    private static boolean inScope(Map conn, Set scope, Integer port)
    {
        return (scope == null || scope.contains(conn.get("AvctType")))
            && (port == null || port.equals(conn.get("AvctAEndPort")));
    }

    /** A unit element from a discovered unit map, without its connection tree. */
    private static Map newUnit(Map discovered, String szCategory)
    {
        HashMap unit = (HashMap) copy(discovered);
        unit.remove(Z_CONNECTIONS);
        unit.put(CLASSIFICATION, "avctUnit");
        ArrayList category = new ArrayList();
        category.add(szCategory);
        unit.put("AvctCategory", category);
        if (!unit.containsKey("AvctExtendedProperties"))
        {
            unit.put("AvctExtendedProperties", new HashMap());
        }
        return unit;
    }

    private static Map end(Long lOid)
    {
        HashMap end = new HashMap();
        end.put(CLASSIFICATION, "avctUnit");
        end.put(OID, lOid);
        return end;
    }

    private static Long endOid(Map conn, String szEnd)
    {
        Map end = (Map) conn.get(szEnd);
        return end == null ? null : (Long) end.get(OID);
    }

    private Map find(String szClass, Long lOid)
    {
        Iterator iter = m_elements.iterator();
        while (iter.hasNext())
        {
            Map element = (Map) iter.next();
            if (szClass != null && szClass.equals(element.get(CLASSIFICATION)) && element.get(OID).equals(lOid))
            {
                return element;
            }
        }
        return null;
    }

    private Map findByName(String szName)
    {
        Iterator iter = m_elements.iterator();
        while (iter.hasNext())
        {
            Map element = (Map) iter.next();
            if ("avctUnit".equals(element.get(CLASSIFICATION)) && szName != null && szName.equals(element.get("AvctName")))
            {
                return element;
            }
        }
        return null;
    }

    /** A copy of the element whose connection ends carry their unit's current attributes. */
    private Map view(Map element)
    {
        HashMap view = (HashMap) copy(element);
        String[] ends = {AEND, ZEND};
        for (int i = 0; i < ends.length; i++)
        {
            Map unit = find("avctUnit", endOid(element, ends[i]));
            if (unit != null)
            {
                view.put(ends[i], copy(unit));
            }
        }
        return view;
    }

    /** Every entry of the filter equals the element's; a sub-map matches entry by entry. */
    private static boolean matches(Map filter, Map element)
    {
        Iterator iter = filter.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            Object value = element.get(entry.getKey());
            if (entry.getValue() instanceof Map)
            {
                if (!(value instanceof Map) || !matches((Map) entry.getValue(), (Map) value))
                {
                    return false;
                }
            }
            else if (entry.getValue() == null ? value != null : !entry.getValue().equals(value))
            {
                return false;
            }
        }
        return true;
    }

    /** Maps become HashMaps and lists ArrayLists, all the way down; other values are shared. */
    private static Object copy(Object value)
    {
        if (value instanceof Map)
        {
            HashMap copy = new HashMap();
            Iterator iter = ((Map) value).entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                copy.put(entry.getKey(), copy(entry.getValue()));
            }
            return copy;
        }
        if (value instanceof List)
        {
            ArrayList copy = new ArrayList();
            Iterator iter = ((List) value).iterator();
            while (iter.hasNext())
            {
                copy.add(copy(iter.next()));
            }
            return copy;
        }
        return value;
    }
}
