package com.valtarex.dsrPlugin.nmms.discover;

import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.HashSet;
import java.util.Map;

/**
 * Discovery steps needed before the Nmm of an appliance is known.
 */
public class DiscoverHelper
{
    private static final String TRACE_CONTEXT = "DiscoverHelper"; //$NON-NLS-1$

    /**
     * Reads the sysObjectID of the appliance at the given address over an anonymous ASMP
     * session, so that the Nmm supporting it can be found.
     * <p>
     * When the appliance cannot be reached, "AvctAsmpStatus" in the info map is set to
     * "avctNotResponding".
     *
     * @param szAddress        the address of the appliance
     * @param szReadCommunity  the SNMP read community of the request; ASMP does not use it
     * @param info             the discovery information map, may be null
     * @return                 the sysObjectID of the appliance
     * @throws NmmOperationException if the sysObjectID cannot be read
     */
    public static String getSysObjectIdViaAsmp(String szAddress, String szReadCommunity, Map info)
        throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "Getting the sysObjectID of " + szAddress); //$NON-NLS-1$
        // Stays null if the constructor throws, so the finally block closes only a session that
        // was opened.
        ApplianceSnmpSession session = null;
        try
        {
            session = new ApplianceSnmpSession(szAddress);
            HashSet hs = new HashSet();
            hs.add("sysObjectID"); //$NON-NLS-1$
            MibMap mibMap = session.get(hs);
            String szSysObjectId = (String)mibMap.get("sysObjectID"); //$NON-NLS-1$
            // A reply without the variable fails the call instead of returning null, and info is
            // not marked, because the appliance did answer.
            if(szSysObjectId == null)
            {
                Trace.logError(TRACE_CONTEXT, szAddress + " returned no sysObjectID"); //$NON-NLS-1$
                throw new NmmOperationException("No sysObjectID returned by " + szAddress); //$NON-NLS-1$
            }
            return(szSysObjectId);
        }
        catch(NmmCommunicationException nce)
        {
            // The session could not be opened, so the address is treated as not responding.
            setNotResponding(info);
            throw nce;
        }
        catch(SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "Mib Access failed", soe); //$NON-NLS-1$
            setNotResponding(info);
            // Wrapped so that callers see a communication failure whether the open or the read
            // failed.
            throw new NmmCommunicationException(soe);
        }
        finally
        {
            if(session != null)
            {
                // Runs on success and on every failure, so the session always goes back to its
                // pool.
                session.close();
            }
        }
    }

    /**
     * Marks the appliance as not responding in the info map.
     */
    private static void setNotResponding(Map info)
    {
        // info is optional; a null map is left alone.
        if(info != null)
        {
            info.put("AvctAsmpStatus", "avctNotResponding"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }
}
