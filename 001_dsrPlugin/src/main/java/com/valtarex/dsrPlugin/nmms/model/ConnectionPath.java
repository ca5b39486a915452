package com.valtarex.dsrPlugin.nmms.model;

import com.valtarex.dsrPlugin.services.Nmm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The connections that lead from a controlling unit (user side) to a target, user side first.
 */
public class ConnectionPath
{
    /**
     * Key of the target's list of connection maps towards its user side.
     */
    private static final String A_CONNECTIONS = "AvctAConnections";

    /**
     * Order matters: index 0 is the user side connection, and getUserSideUnit and the Power
     * feature rely on it.
     */
    private List m_listConnections = new ArrayList();

    /**
     * A path of one connection.
     *
     * @param ucTarget the connection to the target
     */
    public ConnectionPath(UnitConnection ucTarget)
    {
        m_listConnections.add(ucTarget);
    }

    /**
     * A path through a cascaded unit.
     *
     * @param ucUserSide the connection from the controlling unit to the cascaded unit
     * @param ucTarget   the connection from the cascaded unit to the target
     */
    public ConnectionPath(UnitConnection ucUserSide, UnitConnection ucTarget)
    {
        m_listConnections.add(ucUserSide);
        m_listConnections.add(ucTarget);
    }

    /**
     * The path of a target as the host hands it over: the connection maps of the target's
     * "AvctAConnections" list, in their order, each with the given Nmm.
     *
     * @param nmm       the Nmm of the controlling unit
     * @param targetMap the target's entity map
     */
    public ConnectionPath(Nmm nmm, Map targetMap)
    {
        // A target map without the key gives an empty path. getUserSideUnit then returns null, and
        // the Power feature rejects the path.
        List listMaps = (List) targetMap.get(A_CONNECTIONS);
        if (listMaps != null)
        {
            Iterator iter = listMaps.iterator();
            while (iter.hasNext())
            {
                // Every list element must be a Map, or the cast throws. All connections share the
                // controlling unit's Nmm.
                m_listConnections.add(new UnitConnection(nmm, (Map) iter.next()));
            }
        }
    }

    /**
     * @return an iterator over the UnitConnections of the path, user side first
     */
    public Iterator iterator()
    {
        return m_listConnections.iterator();
    }

    /**
     * @return the user side unit of the first connection (the controlling appliance), or null
     *         if the path is empty or that connection has no user side
     */
    public Unit getUserSideUnit()
    {
        // This guard keeps an empty path from throwing IndexOutOfBoundsException.
        if (m_listConnections.isEmpty())
        {
            return null;
        }
        return ((UnitConnection) m_listConnections.get(0)).getUserSideUnit();
    }
}
