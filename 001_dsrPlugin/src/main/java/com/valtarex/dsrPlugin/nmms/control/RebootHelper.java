package com.valtarex.dsrPlugin.nmms.control;

import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;

/**
 * Reboots an appliance by writing "reboot" to its reboot variable, and optionally waits until the
 * appliance answers again after the restart.
 */
public class RebootHelper
{
    private static final String TRACE_CONTEXT = "RebootHelper"; //$NON-NLS-1$

    /**
     * Value written to the reboot variable.
     */
    private static final String REBOOT = "reboot"; //$NON-NLS-1$

    /**
     * The MIB-II uptime of the appliance, polled to see it restart.
     */
    private static final String MIBII_UPTIME = "sysUpTime"; //$NON-NLS-1$

    /**
     * Read once at class load from a system property, in milliseconds; the default 300000 is five
     * minutes.
     */
    private static final long WAIT_FOR_REBOOT_TIMEOUT = Long.parseLong(
        System.getProperty("WAIT_FOR_REBOOT_TIMEOUT", Long.toString(300000L))); //$NON-NLS-1$

    /**
     * 30000 ms between polls, so the default timeout allows about 10 polls.
     */
    private static final long DELAY_BETWEEN_REBOOT_POLLS = 30000;

    /**
     * The reboot variable of the appliance (the rebootOid of the Reboot operation).
     */
    private String m_szRebootOid;

    /**
     * Constructor.
     *
     * @param szRebootOid  the reboot variable of the appliance
     */
    public RebootHelper(String szRebootOid)
    {
        m_szRebootOid = szRebootOid;
    }

    /**
     * Reboots the appliance.
     *
     * @param unit        the appliance
     * @param bAnonymous  true to use an anonymous session instead of the host's credentials
     * @throws NmmOperationException if the reboot request fails
     */
    public void rebootAppliance(Unit unit, boolean bAnonymous) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "Rebooting " + unit.getName()); //$NON-NLS-1$
        NmmAsmpConnection conn = new NmmAsmpConnection();
        try
        {
            openConnection(conn, unit, bAnonymous);
            new AsmpMibAccess(conn.getAsmpSession()).set(m_szRebootOid, REBOOT);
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
     * Reboots the appliance and waits until it answers again with an uptime below the one read
     * before the reboot, polling every DELAY_BETWEEN_REBOOT_POLLS ms for at most
     * WAIT_FOR_REBOOT_TIMEOUT ms.
     *
     * @param unit        the appliance
     * @param bAnonymous  true to use an anonymous session instead of the host's credentials
     * @throws NmmOperationException if the reboot request fails or the appliance does not come
     *         back in time
     */
    public void rebootApplianceAndWait(Unit unit, boolean bAnonymous) throws NmmOperationException
    {
        // Read before the reboot as the baseline. Null means no answer, and then any later answer
        // counts as back.
        Long longUptimeBefore = getUptime(unit, bAnonymous);
        rebootAppliance(unit, bAnonymous);

        // The deadline starts after the reboot request, so the baseline read and the request do
        // not use up the timeout.
        long lDeadline = System.currentTimeMillis() + WAIT_FOR_REBOOT_TIMEOUT;
        while(System.currentTimeMillis() < lDeadline)
        {
            try
            {
                // Sleeping before each poll gives the appliance time to go down before the first
                // uptime read. The deadline is checked only before the sleep, so the last poll can
                // land up to one delay past it. For example, a pass entered at 290000 ms polls at
                // 320000 ms.
                Thread.sleep(DELAY_BETWEEN_REBOOT_POLLS);
            }
            catch(InterruptedException ie)
            {
                Trace.logError(TRACE_CONTEXT, "Interrupted while waiting for " + unit.getName()); //$NON-NLS-1$
                throw new NmmOperationException(ie);
            }
            Long longUptime = getUptime(unit, bAnonymous);
            // an appliance still answering with a growing uptime has not gone down yet
            if((longUptime != null) &&
                ((longUptimeBefore == null) || (longUptime.longValue() < longUptimeBefore.longValue())))
            {
                Trace.logInfo(TRACE_CONTEXT, unit.getName() + " is back, uptime=" + longUptime); //$NON-NLS-1$
                return;
            }
        }
        Trace.logError(TRACE_CONTEXT, unit.getName() + " did not come back within " + WAIT_FOR_REBOOT_TIMEOUT + " ms"); //$NON-NLS-1$ //$NON-NLS-2$
        throw new NmmOperationException("Timed out waiting for the appliance to reboot"); //$NON-NLS-1$
    }

    /**
     * Reads the uptime of the appliance.
     *
     * @return the uptime, or null if the appliance does not answer
     */
    private Long getUptime(Unit unit, boolean bAnonymous)
    {
        NmmAsmpConnection conn = new NmmAsmpConnection();
        try
        {
            openConnection(conn, unit, bAnonymous);
            // Any failure, including a refused connection, yields null, so polling goes on instead
            // of aborting.
            Object uptime = new AsmpMibAccess(conn.getAsmpSession()).get(MIBII_UPTIME);
            // TimeTicks are read as a Long
            if((uptime instanceof Number) == false)
            {
                // A non-numeric answer counts the same as no answer.
                return(null);
            }
            return(new Long(((Number)uptime).longValue()));
        }
        catch(Exception e)
        {
            Trace.logInfo(TRACE_CONTEXT, unit.getName() + " does not answer: " + e); //$NON-NLS-1$
            return(null);
        }
        finally
        {
            conn.closeQuietly();
        }
    }

    /**
     * Opens the connection to the appliance, anonymous or with the host's credentials.
     */
    private void openConnection(NmmAsmpConnection conn, Unit unit, boolean bAnonymous) throws Exception
    {
        if(bAnonymous)
        {
            // An anonymous session uses only the IP address, without the unit's credentials.
            conn.openAnonymousConnection(unit.getIpAddress());
        }
        else
        {
            conn.openConnection(unit);
        }
    }
}
