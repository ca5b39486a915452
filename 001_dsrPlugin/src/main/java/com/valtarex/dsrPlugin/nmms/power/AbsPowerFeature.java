package com.valtarex.dsrPlugin.nmms.power;

import com.valtarex.dsrPlugin.nmms.interfaces.PowerFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.ConnectionPath;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Base of the Power features of appliances that are controlled over ASMP.
 * <p>
 * Power is switched on the socket of the power device that feeds the target: the target side of
 * the connection path is the outlet connection (user port = socket), and the power device's own
 * connection to the appliance gives the device index. Subclasses name the socket variables and
 * tell how the power state of a port is read and how the device index is found.
 */
public abstract class AbsPowerFeature implements PowerFeatureInterface
{
    private static final String TRACE_CONTEXT = "AbsPowerFeature"; //$NON-NLS-1$

    /**
     * The last power status seen per appliance OID: a map from "port.socket" to the status.
     */
    private Map m_hmPowerStatus = new HashMap();

    /**
     * The Power feature has no settings in the Nmm file.
     *
     * @param nmm     the Nmm this feature belongs to
     * @param xmlRep  the feature element
     * @throws ExceptionRequestFailed never
     */
    public void init(Nmm nmm, Element xmlRep) throws ExceptionRequestFailed
    {
        // Nothing is read from the element or kept from the Nmm.
        Trace.logInfo(TRACE_CONTEXT, "init"); //$NON-NLS-1$
    }

    /**
     * Gets the power state of the target at the end of the connection path. The port is the
     * appliance port of the first connection; for a path through a cascade device the cascade
     * port is the user port of the last connection, otherwise 0.
     *
     * @param connPath  the connection path from the appliance to the target
     * @return          POWER_ON, POWER_OFF or POWER_UNKNOWN
     * @throws NmmOperationException if the state cannot be read
     */
    public int getPowerState(ConnectionPath connPath) throws NmmOperationException
    {
        List connections = getConnections(connPath);
        // An empty path is rejected before any connection is opened.
        if(connections.isEmpty())
        {
            throw new NmmOperationException("The connection path is empty"); //$NON-NLS-1$
        }
        UnitConnection ucUserSide = (UnitConnection)connections.get(0);
        // With a single connection, the user side and the target side are the same connection.
        UnitConnection ucTargetSide = (UnitConnection)connections.get(connections.size() - 1);
        int nPort = ucUserSide.getUserPort();
        // For example, a two-connection path whose last user port is 5 gives cascade port 5, while
        // a one-connection path gives 0.
        int nCascadePort = (connections.size() > 1) ? ucTargetSide.getUserPort() : 0;

        // This is the user side unit of the first connection; the read goes to that appliance.
        Unit appliance = connPath.getUserSideUnit();
        // Created outside the try so the finally block can close it on every path.
        NmmAsmpConnection conn = new NmmAsmpConnection();
        int nState;
        try
        {
            conn.openConnection(appliance);
            nState = getPortPowerStatus(conn.getAsmpSession(), nPort, nCascadePort, ucTargetSide.getType());
        }
        catch(SnmpOperationException soe)
        {
            // SnmpOperationException must be caught ahead of Exception to be reported as a
            // communication failure.
            Trace.logError(TRACE_CONTEXT, "got SnmpOperationException:" + soe); //$NON-NLS-1$
            throw new NmmCommunicationException(soe);
        }
        catch(Exception e)
        {
            Trace.logError(TRACE_CONTEXT, "got Exception:" + e); //$NON-NLS-1$
            throw new NmmOperationException(e);
        }
        finally
        {
            conn.closeQuietly();
        }

        int nPowerState;
        // Maps the device's 1/2/0 to the interface constants. Status -1, or any other value,
        // throws, so nothing is recorded for an unreadable state.
        switch(nState)
        {
            case 1:
                nPowerState = POWER_ON;
                break;
            case 2:
                nPowerState = POWER_OFF;
                break;
            case 0:
                nPowerState = POWER_UNKNOWN;
                break;
            default:
                Trace.logError(TRACE_CONTEXT, "Power state cannot be read for port=" + nPort + //$NON-NLS-1$
                    " cascade=" + nCascadePort); //$NON-NLS-1$
                throw new NmmOperationException("Power state cannot be read for this connection"); //$NON-NLS-1$
        }
        // Only a known state reaches this point. The cascade port fills the socket slot of the
        // key, e.g. port 3 with no cascade gives "3.0".
        updateStatus(appliance.getOid(), nPort, nCascadePort, nPowerState);
        return(nPowerState);
    }

    /**
     * Writes a value to the socket variable of the socket that feeds the target: the variable is
     * written as szMibVar[deviceIndex.socket] on the appliance the power device is on.
     *
     * @param connPath  the connection path; only its target side (the outlet connection) is used
     * @param szMibVar  the socket table column to write
     * @param szValue   the value to write
     * @throws NmmOperationException if the path has no outlet connection or the write fails
     */
    protected void setPowerState(ConnectionPath connPath, String szMibVar, String szValue)
        throws NmmOperationException
    {
        // The whole path is scanned. If several connections match, the last one of each kind wins.
        List connections = getConnections(connPath);
        UnitConnection ucOutlet = null;
        UnitConnection ucDevice = null;
        Iterator iter = connections.iterator();
        while(iter.hasNext())
        {
            UnitConnection uc = (UnitConnection)iter.next();
            // The else-if means a TYPE_POWER connection is never also taken as the device
            // connection.
            if(uc.getType() == UnitConnection.TYPE_POWER)
            {
                ucOutlet = uc;
            }
            else if(uc.isCascadePowerConnection())
            {
                ucDevice = uc;
            }
        }
        if(ucOutlet == null)
        {
            Trace.logError(TRACE_CONTEXT, "No outlet connection in the connection path"); //$NON-NLS-1$
            throw new NmmOperationException("No power connection to the target"); //$NON-NLS-1$
        }
        if(ucDevice == null)
        {
            // the path ends at the outlet: the power device's own connection gives its index
            ucDevice = getPowerDeviceConnection(ucOutlet.getUserSideUnit());
        }

        int nIndex = getPowerUnitIndex(ucDevice);
        int nSocket = ucOutlet.getUserPort();
        // For example, index 2, socket 7 and column X give "X[2.7]".
        String szVar = szMibVar + "[" + nIndex + "." + nSocket + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The write goes to the appliance on the user side of the device connection, which may
        // differ from the path's first unit.
        Unit appliance = ucDevice.getUserSideUnit();
        Trace.logInfo(TRACE_CONTEXT, "Setting " + szVar + "=" + szValue + " on " + appliance.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // Created outside the try so the finally block can close it even if opening fails.
        NmmAsmpConnection conn = new NmmAsmpConnection();
        try
        {
            conn.openConnection(appliance);
            new AsmpMibAccess(conn.getAsmpSession()).set(szVar, szValue);
        }
        catch(SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "got SnmpOperationException:" + soe); //$NON-NLS-1$
            throw new NmmCommunicationException(soe);
        }
        catch(Exception e)
        {
            Trace.logError(TRACE_CONTEXT, "got Exception:" + e); //$NON-NLS-1$
            throw new NmmOperationException(e);
        }
        finally
        {
            conn.closeQuietly();
        }
    }

    /**
     * Reads the power state of a port of the appliance.
     *
     * @param session       the session to the appliance
     * @param nPort         the appliance port
     * @param nCascadePort  the port on the cascade device, 0 if none
     * @param nConnType     the connection type of the target
     * @return              1 on, 2 off, 0 unknown, -1 if it cannot be read for this connection
     * @throws SnmpOperationException if the request fails
     */
    public abstract int getPortPowerStatus(ThreadAsmpSession session, int nPort, int nCascadePort,
        int nConnType) throws SnmpOperationException;

    /**
     * Records the power status of a port or socket.
     *
     * @param lOid     the OID of the appliance
     * @param nPort    the port number
     * @param nSocket  the socket or cascade port number
     * @param nStatus  the power status
     */
    protected void updateStatus(long lOid, int nPort, int nSocket, int nStatus)
    {
        // The outer map and each inner per-OID map are changed only under this one lock.
        synchronized(m_hmPowerStatus)
        {
            Long longOid = new Long(lOid);
            Map hmPorts = (Map)m_hmPowerStatus.get(longOid);
            if(hmPorts == null)
            {
                hmPorts = new HashMap();
                m_hmPowerStatus.put(longOid, hmPorts);
            }
            // A later read for the same port and socket replaces the earlier status.
            hmPorts.put(nPort + "." + nSocket, new Integer(nStatus)); //$NON-NLS-1$
        }
        // Logging stays outside the lock so the lock is held only for the map update.
        Trace.logInfo(TRACE_CONTEXT, "Power status of oid=" + lOid + " port=" + nPort + //$NON-NLS-1$ //$NON-NLS-2$
            " socket=" + nSocket + " is " + nStatus); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Computes the index of the power unit on the appliance.
     *
     * @param uc  the connection from the appliance to the power unit
     * @return    the index of the power unit
     */
    protected abstract int getPowerUnitIndex(UnitConnection uc);

    /**
     * Lists the connections of the path, user side first.
     */
    private List getConnections(ConnectionPath connPath)
    {
        // Copied into a list so the first and last connections can be taken by position.
        List connections = new ArrayList();
        Iterator iter = connPath.iterator();
        while(iter.hasNext())
        {
            connections.add(iter.next());
        }
        return(connections);
    }

    /**
     * Finds the SPC or PMD connection from the appliance to the power device.
     */
    private UnitConnection getPowerDeviceConnection(Unit powerDevice) throws NmmOperationException
    {
        // A null device or a device with no mappings falls through to the exception below.
        List mappings = (powerDevice != null) ? powerDevice.getUserSideUnitMappings() : null;
        if(mappings != null)
        {
            Iterator iter = mappings.iterator();
            while(iter.hasNext())
            {
                UnitConnection uc = (UnitConnection)iter.next();
                // The first cascade power mapping is used; any later ones are ignored.
                if(uc.isCascadePowerConnection())
                {
                    return(uc);
                }
            }
        }
        Trace.logError(TRACE_CONTEXT, "No power device connection found for the outlet"); //$NON-NLS-1$
        throw new NmmOperationException("No power device connection to the appliance"); //$NON-NLS-1$
    }
}
