package com.valtarex.dsrPlugin.nmms.discover;

import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.Set;

/**
 * The MIB session that discovery reads an appliance through: an ASMP connection, anonymous for
 * an address that is not enrolled yet, or with the host's credentials for a known unit.
 */
public class ApplianceSnmpSession
{
    private static final String TRACE_CONTEXT = "ApplianceSnmpSession"; //$NON-NLS-1$

    /**
     * The connection to the appliance.
     */
    private NmmAsmpConnection m_conn;

    /**
     * Opens an anonymous session to the appliance at the given address.
     *
     * @param szAddress  the address of the appliance
     * @throws NmmCommunicationException if the session cannot be opened
     */
    public ApplianceSnmpSession(String szAddress) throws NmmCommunicationException
    {
        // Every failure to open, checked or unchecked, is logged and rethrown as
        // NmmCommunicationException with the cause kept, so callers handle one exception type.
        m_conn = new NmmAsmpConnection();
        try
        {
            m_conn.openAnonymousConnection(szAddress);
        }
        catch(Exception e)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to open a session to " + szAddress, e); //$NON-NLS-1$
            throw new NmmCommunicationException(e);
        }
    }

    /**
     * Opens a session to the unit with the host's credentials.
     *
     * @param unit  the appliance
     * @throws NmmCommunicationException if the session cannot be opened
     */
    public ApplianceSnmpSession(Unit unit) throws NmmCommunicationException
    {
        // As for the address constructor, any exception from opening becomes
        // NmmCommunicationException.
        m_conn = new NmmAsmpConnection();
        try
        {
            m_conn.openConnection(unit);
        }
        catch(Exception e)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to open a session to " + unit.getName(), e); //$NON-NLS-1$
            throw new NmmCommunicationException(e);
        }
    }

    /**
     * Gets the address of the appliance.
     *
     * @return the address
     */
    public String getAddress()
    {
        return(m_conn.getIpAddress());
    }

    /**
     * Reads MIB variables from the appliance.
     *
     * @param vars  the names of the variables (scalars, cells and columns)
     * @return      the values read
     * @throws SnmpOperationException if the request fails
     */
    public MibMap get(Set vars) throws SnmpOperationException
    {
        // A new AsmpMibAccess is built over the connection's ASMP session on every call; nothing
        // read is kept between calls.
        return(new AsmpMibAccess(m_conn.getAsmpSession()).get(vars));
    }

    /**
     * Returns the session to its pool. A failure is only logged.
     */
    public void close()
    {
        // Failures are only logged, so callers can close in a finally block without hiding the
        // exception of a failed read.
        m_conn.closeQuietly();
    }
}
