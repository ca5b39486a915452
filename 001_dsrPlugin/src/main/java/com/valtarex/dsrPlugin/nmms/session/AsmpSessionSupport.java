package com.valtarex.dsrPlugin.nmms.session;

import com.valtarex.dsrPlugin.nmms.interfaces.SessionFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Session;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitSessionStatus;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * The sessions on an appliance, read from its session table over ASMP, and disconnecting one by
 * writing "terminate" to its row. A session's id is its row index.
 */
public class AsmpSessionSupport implements SessionFeatureInterface
{
    private final static String TRACE_CONTEXT = "AsmpSessionSupport";

    private final static String USER_NAME_OID = "dsrSessionTableUserName";
    private final static String CLIENT_ADDRESS_OID = "dsrSessionTableClientAddress";
    private final static String INPUT_PORT_OID = "dsrSessionTableInputPort";
    private final static String SWITCH_CHANNEL_OID = "dsrSessionTableSwitchChannel";
    private final static String RIP_ID_OID = "dsrSessionTableRipId";
    private final static String TYPE_OID = "dsrSessionTableType";
    private final static String MODE_OID = "dsrSessionTableMode";
    private final static String PREEMPTION_LEVEL_OID = "dsrSessionTablePreemptionLevel";
    private final static String OWNER_INDEX_OID = "dsrSessionTableOwnerIndex";
    private final static String DURATION_OID = "dsrSessionTableDuration";
    private final static String CONTROL_OID = "dsrSessionTableControl";

    /**
     * Value of the control column that ends a session.
     */
    private final static String TERMINATE_VALUE = "terminate";

    /**
     * The feature takes no configuration.
     */
    public void init(Nmm nmm, Element xmlRep) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }

    /**
     * Returns every session on the appliance, in row order; each session's id locates its target,
     * so peerUnitView is not used. The owner of a session is the user name of the session its
     * owner index names; its start date is now less its duration.
     */
    public UnitSessionStatus getSessionInformation(Unit connectedUnitView, Unit peerUnitView) throws NmmOperationException
    {
        // Whole columns, keyed by row, e.g. "[7]".
        Set set = new HashSet();
        set.add(USER_NAME_OID + "[]");
        set.add(CLIENT_ADDRESS_OID + "[]");
        set.add(INPUT_PORT_OID + "[]");
        set.add(SWITCH_CHANNEL_OID + "[]");
        set.add(RIP_ID_OID + "[]");
        set.add(TYPE_OID + "[]");
        set.add(MODE_OID + "[]");
        set.add(PREEMPTION_LEVEL_OID + "[]");
        set.add(OWNER_INDEX_OID + "[]");
        set.add(DURATION_OID + "[]");
        // With a get set, access returns the MibMap it read.
        MibMap mm = (MibMap) access(connectedUnitView, set, null);

        UnitSessionStatus uss = new UnitSessionStatus(connectedUnitView.getOid());
        Map mapUserNames = (Map) mm.get(USER_NAME_OID + "[]");
        if (mapUserNames == null)
        {
            // A table with no rows may come back as no column at all.
            mapUserNames = Collections.EMPTY_MAP;
        }
        long lNow = System.currentTimeMillis();
        // Sessions come from the user name column, so a row with no user name is not listed.
        for (Iterator iter = mapUserNames.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            String szKey = (String) entry.getKey();
            Long owner = (Long) mm.get(OWNER_INDEX_OID + szKey);
            Long duration = (Long) mm.get(DURATION_OID + szKey);
            Session session = new Session(
                Integer.parseInt(szKey.substring(1, szKey.length() - 1)),
                (Integer) mm.get(INPUT_PORT_OID + szKey),
                (Integer) mm.get(SWITCH_CHANNEL_OID + szKey),
                (String) mm.get(RIP_ID_OID + szKey),
                (String) entry.getValue(),
                (String) mm.get(CLIENT_ADDRESS_OID + szKey),
                (Integer) mm.get(PREEMPTION_LEVEL_OID + szKey),
                (owner == null) ? null : (String) mapUserNames.get("[" + owner + "]"),
                new Date(lNow - ((duration == null) ? 0 : duration.longValue() * 1000)),
                (String) mm.get(MODE_OID + szKey),
                (String) mm.get(TYPE_OID + szKey));
            uss.addSession(session);
        }
        Trace.logInfo(TRACE_CONTEXT, uss.getSessions().size() + " sessions on " + connectedUnitView.getName());
        return uss;
    }

    /**
     * Ends the session whose row index optionList "AvctId" gives; peerUnitView is not used.
     *
     * @throws NmmOperationException if the appliance has no such session
     */
    public void disconnectSession(Unit connectedUnitView, Unit peerUnitView, Map optionList) throws NmmOperationException
    {
        // The id becomes the row index, e.g. 7 gives "[7]".
        String szIndex = "[" + optionList.get("AvctId") + "]";
        Trace.logInfo(TRACE_CONTEXT, "Disconnecting session " + szIndex + " on " + connectedUnitView.getName());
        access(connectedUnitView, null, szIndex);
    }

    /**
     * Over one ASMP connection, reads the names in getSet, or ends the session at szIndex after
     * checking that it still exists. The connection is closed on every path.
     */
    private Object access(Unit unit, Set getSet, String szIndex) throws NmmOperationException
    {
        NmmAsmpConnection conn = new NmmAsmpConnection();
        try
        {
            conn.openConnection(unit);
            AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
            // A read never writes.
            if (getSet != null)
            {
                return ama.get(getSet);
            }
            // The user name row shows the session exists. An absent row gives
            // NmmOperationException and nothing is written.
            if (ama.get(USER_NAME_OID + szIndex) == null)
            {
                Trace.logError(TRACE_CONTEXT, "No session " + szIndex + " on " + unit.getName());
                throw new NmmOperationException("No session " + szIndex + " on " + unit.getName());
            }
            ama.set(CONTROL_OID + szIndex, TERMINATE_VALUE);
            return null;
        }
        catch (NmmOperationException noException)
        {
            // Rethrown as is, so the catch-all below does not wrap it a second time.
            throw noException;
        }
        catch (SnmpOperationException soException)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to reach the session table.");
            throw new NmmCommunicationException(soException);
        }
        catch (IOException ioException)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to reach the session table.");
            throw new NmmCommunicationException(ioException);
        }
        catch (Exception exception)
        {
            // Any other failure becomes an NmmOperationException wrapping its cause.
            Trace.logError(TRACE_CONTEXT, "Unable to reach the session table", exception);
            throw new NmmOperationException(exception);
        }
        finally
        {
            // Runs on every path, also after a failed open.
            conn.closeQuietly();
        }
    }
}
