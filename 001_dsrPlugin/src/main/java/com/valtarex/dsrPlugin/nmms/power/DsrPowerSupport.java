package com.valtarex.dsrPlugin.nmms.power;

import com.valtarex.dsrPlugin.nmms.model.ConnectionPath;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.TypeConversion;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * DSR plug-in implementation of the Gemini power functionality. This class implements the power
 * functionality for all DSR plug-ins.
 */
public class DsrPowerSupport extends AbsPowerFeature
{

    /**
     * Port numbers below this value are SPC ports and are shifted up by it in updateStatus, so 3
     * is reported as 103; ports already at 100 or more are passed through unchanged.
     */
    public final static int SPC_PORT_OFFSET = 100;

    /**
     * Turns power on for a device that is attached to the firmware port with the specified id.
     *
     * @param connectionPath
     *            A "blank" connection path (only the targetside of the connection path will be used).
     * @throws com.valtarex.dsrPlugin.services.NmmOperationException
     *             If an exchange of messages with the unit fails.
     */
    @Override
    public void powerOn(ConnectionPath connectionPath) throws NmmOperationException
    {
        setPowerState(connectionPath, "dsrSpcSocketTableControl", "on");
    }

    /**
     * Turns power off for a device that is attached to the firmware port with the specified port.
     *
     * @param connectionPath
     *            A "blank" connection path (only the targetside of the connection path will be used).
     * @throws com.valtarex.dsrPlugin.services.NmmOperationException
     *             If an exchange of messages with the unit fails.
     */
    @Override
    public void powerOff(ConnectionPath connectionPath) throws NmmOperationException
    {
        setPowerState(connectionPath, "dsrSpcSocketTableControl", "off");
    }

    /**
     * Turns power off and then back on for a device that is attached to the firmware port with the
     * specified port.
     *
     * @param connectionPath
     *            A "blank" connection path (only the targetside of the connection path will be used).
     * @throws com.valtarex.dsrPlugin.services.NmmOperationException
     *             If an exchange of messages with the unit fails.
     */
    @Override
    public void powerCycle(ConnectionPath connectionPath) throws NmmOperationException
    {
        setPowerState(connectionPath, "dsrSpcSocketTableControl", "reboot");
    }

    /**
     * Locks power for a device that is attached to the firmware port with the specified port.
     *
     * @param connectionPath
     *            A "blank" connection path (only the targetside of the connection path will be used).
     * @throws com.valtarex.dsrPlugin.services.NmmOperationException
     *             If an exchange of messages with the unit fails.
     */
    @Override
    public void powerLock(ConnectionPath connectionPath) throws NmmOperationException
    {
        setPowerState(connectionPath, "dsrSpcSocketTableLockControl", "lock");
    }

    /**
     * Unlocks power for a device that is attached to the firmware port with the specified port.
     *
     * @param connectionPath
     *            A "blank" connection path (only the targetside of the connection path will be used).
     * @throws com.valtarex.dsrPlugin.services.NmmOperationException
     *             If an exchange of messages with the unit fails.
     */
    @Override
    public void powerUnlock(ConnectionPath connectionPath) throws NmmOperationException
    {
        setPowerState(connectionPath, "dsrSpcSocketTableLockControl", "unlock");
    }

    /**
     * {@inheritDoc}
     * <p>
     * The DSR plug-in obtains the power status by scanning a table that stores the switch
     * channel/input port from which power works. Non-dynamic.
     */
    @Override
    public int getPortPowerStatus(ThreadAsmpSession session, int nPort, int nCascadePort,
                                  int nConnType) throws SnmpOperationException
    {
        int nState = -1;
        MibMap mm = null;
        Set set = new HashSet();

        // Only a KVM connection is looked up in the server table; every other type gives -1
        // without touching the session.
        switch (nConnType) {
            case UnitConnection.TYPE_KVM:
                set.add("dsrServerTableInputPort[]");
                set.add("dsrServerTableSwitchChannel[]");
                set.add("dsrServerTablePowerStatus[]");

                mm = (new AsmpMibAccess(session)).get(set);

                // The "[]" key returns the whole column as a map; its keys are the row suffixes,
                // which are appended to each column name to read the matching cell of the same
                // row.
                Map map = (Map) mm.get("dsrServerTableInputPort[]");

                if (map != null) {
                    Iterator iter = map.keySet().iterator();

                    while (iter.hasNext()) {
                        final String SZ_KEY = (String) iter.next();
                        final int N_INPUT_PORT =
                            TypeConversion.asInt(mm.get("dsrServerTableInputPort" + SZ_KEY), -1);
                        final int N_SWITCH_CHANNEL =
                            TypeConversion.asInt(mm.get("dsrServerTableSwitchChannel" + SZ_KEY), -1);

                        // A row matches only when both the input port and the switch channel
                        // agree; a missing cell reads as -1, so it never matches a non-negative
                        // port. If several rows match, the last one wins.
                        if (N_INPUT_PORT == nPort && N_SWITCH_CHANNEL == nCascadePort) {
                            final String SZ_STATE =
                                TypeConversion.asString(mm.get("dsrServerTablePowerStatus" + SZ_KEY), "unknown");

                            // Maps "on" to 1, "off" to 2 and any other text, including the
                            // "unknown" default for a missing cell, to 0.
                            if (SZ_STATE.equals("on"))
                                nState = 1;
                            else if (SZ_STATE.equals("off"))
                                nState = 2;
                            else
                                nState = 0;
                        }
                    }
                } else
                    nState = 0;

                break;

            default:
                Trace.logInfo("DsrPowerSupport:getPortPowerStatus",
                              "Can not obtain power status for connection of type: " + nConnType);
                nState = -1;
                break;
        }
        return nState;
    }

    /**
     * Soft PDU status gets put at toplevel - identify as PDU by adding SPC_PORT_OFFSET.
     *
     * @param lOid
     *            The PortGroup OID.
     * @param nPort
     *            The SPC port number.
     * @param nSocket
     *            The PDU socket number - unused.
     * @param nStatus
     *            The power status enum value.
     */
    @Override
    protected void updateStatus(long lOid, int nPort, int nSocket, int nStatus)
    {
        // Applying the offset only below 100 keeps repeated calls from shifting a port twice, so 5
        // becomes 105 but 105 stays 105.
        if (nPort < SPC_PORT_OFFSET)
            nPort += SPC_PORT_OFFSET;
        super.updateStatus(lOid, nPort, nSocket, nStatus);
    }

    /**
     * Computes the index for the power unit.
     *
     * @param uc
     *            The connection to the power unit.
     * @return the index of the power unit.
     */
    @Override
    protected int getPowerUnitIndex(UnitConnection uc)
    {
        int nIndex = 0;

        if (uc != null) {

            String szConnectionId = uc.getConnectionId();
            int nConnType = uc.getType();

            // check if this connType is PMD
            if ((nConnType != UnitConnection.TYPE_SPC)
                && (nConnType != UnitConnection.TYPE_PMD)) {
                return uc.getUserPort();
            } else {
                // get the device index from the connection id
                String[] szArgs = szConnectionId.split("\\.");
                if (szArgs.length == 2) {
                    try {
                        int nAppliancePortType = Integer.parseInt(szArgs[0]);
                        int nDeviceIdxOrPort = Integer.parseInt(szArgs[1]);

                        if (nAppliancePortType != 3)
                            return 0;
                        return nDeviceIdxOrPort;

                    } catch (NumberFormatException nfe) {
                        Trace.logInfo("CcmPowerSupport:getPowerUnitIndex", "Connection Id " + szConnectionId
                            + " does not have the expected format.");
                    }

                } else {
                    return uc.getUserPort();
                }

            }

        }

        return nIndex;
    }

}
