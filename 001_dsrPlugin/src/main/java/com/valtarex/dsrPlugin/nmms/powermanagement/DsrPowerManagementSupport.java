package com.valtarex.dsrPlugin.nmms.powermanagement;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Power management of the DSR's PMD ports. Each PMD port has a PMD type (0 none, 1 SPC,
 * 2 ServerTech, 3 BayTech, 5 set through the CLI, 6 Cyclades); each power device the appliance
 * knows is a row of the PMD device table, indexed like the SPC devices ("3.&lt;index&gt;"
 * connection ids), with its port, its number on that port and its status (3 online, 2 offline,
 * 0 none).
 */
public class DsrPowerManagementSupport extends AbstractPowerManagementSupport
{
    private final static String TRACE_CONTEXT = "DsrPowerManagementSupport";

    private final static String PMD_TYPE_OID = "dsrPmdPortTablePmdType";
    private final static String DEVICE_PORT_OID = "dsrPmdDeviceTablePort";
    private final static String DEVICE_NUMBER_OID = "dsrPmdDeviceTableDeviceNumber";
    private final static String DEVICE_STATUS_OID = "dsrPmdDeviceTableStatus";

    /**
     * PMD type written to a port that no longer serves a power device.
     */
    private final static int PMD_TYPE_NONE = 0;

    /**
     * Connection id prefix of the appliance's SPC/PMD devices.
     */
    private final static String SERIAL_PORT_TYPE_SPC = "3";

    /**
     * Reads the PMD type of a port.
     */
    public int getPmdType(Unit unit, int portNum) throws NmmOperationException, NmmCommunicationException
    {
        // The same bracketed name is the key the result map is looked up by, e.g.
        // "dsrPmdPortTablePmdType[3]".
        String szName = PMD_TYPE_OID + "[" + portNum + "]";
        Set set = new HashSet();
        set.add(szName);
        // A port the appliance lacks leaves no entry under the name, so the value is null.
        Integer pmdType = (Integer) access(unit, set, null, null).get(szName);
        if (pmdType == null)
        {
            Trace.logError(TRACE_CONTEXT, "No PMD port " + portNum + " on " + unit.getName());
            throw new NmmOperationException("No PMD port " + portNum);
        }
        return pmdType.intValue();
    }

    /**
     * Writes the PMD type of a port.
     */
    public boolean setPmdType(Unit unit, int portNum, int pmdType) throws NmmOperationException, NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "setPmdType port=" + portNum + " type=" + pmdType);
        // With no get set nothing is read back. A failed write throws, so the method returns true
        // whenever it returns at all.
        access(unit, null, PMD_TYPE_OID + "[" + portNum + "]", Integer.valueOf(pmdType));
        return true;
    }

    /**
     * Sets the port to the PMD type so that the appliance takes up the device on it.
     */
    public boolean enablePortToAckPmd(Unit unit, int portNum, int pmdType) throws NmmOperationException, NmmCommunicationException
    {
        return setPmdType(unit, portNum, pmdType);
    }

    /**
     * Sets the port's PMD type to none so that the appliance lets go of the device on it.
     */
    public boolean disablePortToAckPmd(Unit unit, int portNum, int targetNum) throws NmmOperationException, NmmCommunicationException
    {
        // targetNum is not used; the whole port goes back to none.
        return setPmdType(unit, portNum, PMD_TYPE_NONE);
    }

    /**
     * Builds the "U.P.T" id of the interface.
     */
    public String buildPowerUnitConnectionId(int unitIndex, int portNumber, int pmdPortIndex)
    {
        // E.g. unit 2, port 5, PMD port 1 give "2.5.1".
        return unitIndex + "." + portNumber + "." + pmdPortIndex;
    }

    /**
     * Returns the device index of a "3.&lt;index&gt;" connection id, and 0 for any other id.
     */
    public int getPowerDeviceIndexFromConnectionId(String pmdConnectionId)
    {
        // split takes a regular expression, so the dot sits in a class. "3.12" gives 12; "4.12",
        // "3.1.2" and "3.x" give 0.
        String[] szArgs = pmdConnectionId.split("[.]");
        if (szArgs.length != 2 || !szArgs[0].equals(SERIAL_PORT_TYPE_SPC))
        {
            return 0;
        }
        try
        {
            return Integer.parseInt(szArgs[1]);
        }
        catch (NumberFormatException nfe)
        {
            return 0;
        }
    }

    /**
     * Returns the status of the power device with number deviceNumber on the port, or 0 when the appliance
     * has no such device.
     */
    public int getPowerDeviceStatus(Unit unit, int portNum, int deviceNumber) throws NmmOperationException, NmmCommunicationException
    {
        Set set = new HashSet();
        // An "[]" name asks for the whole column. It comes back as a map from row key, e.g. "[4]",
        // to value.
        set.add(DEVICE_PORT_OID + "[]");
        set.add(DEVICE_NUMBER_OID + "[]");
        set.add(DEVICE_STATUS_OID + "[]");
        MibMap mm = access(unit, set, null, null);
        Map mapPorts = (Map) mm.get(DEVICE_PORT_OID + "[]");
        if (mapPorts != null)
        {
            for (Iterator iter = mapPorts.entrySet().iterator(); iter.hasNext();)
            {
                Map.Entry entry = (Map.Entry) iter.next();
                String szKey = (String) entry.getKey();
                // The row key from the port column names the same row in the other columns.
                Integer number = (Integer) mm.get(DEVICE_NUMBER_OID + szKey);
                Integer status = (Integer) mm.get(DEVICE_STATUS_OID + szKey);
                // The first row with both the port and the number, and with a status, wins. Rows
                // lacking a number or status are passed over.
                if (((Integer) entry.getValue()).intValue() == portNum && number != null
                    && number.intValue() == deviceNumber && status != null)
                {
                    Trace.logInfo(TRACE_CONTEXT, "Power device " + portNum + "." + deviceNumber + " status=" + status);
                    return status.intValue();
                }
            }
        }
        // 0 is also the status value for none.
        return 0;
    }

    /**
     * Reads the number on its port of the device at the given device index.
     */
    public int getPowerDeviceNumber(ThreadAsmpSession asmpSession, int nIndex) throws SnmpOperationException
    {
        // Reads over the caller's session, which this method does not open or close.
        return ((Integer) new AsmpMibAccess(asmpSession).get(DEVICE_NUMBER_OID + "[" + nIndex + "]")).intValue();
    }

    /**
     * Over one ASMP connection, writes value to szSetName when given, then reads the names in
     * getSet when given. Any failure is a communication failure.
     */
    private MibMap access(Unit unit, Set getSet, String szSetName, Integer value) throws NmmCommunicationException
    {
        // Each call opens its own connection.
        NmmAsmpConnection conn = new NmmAsmpConnection();
        try
        {
            conn.openConnection(unit);
            AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
            if (szSetName != null)
            {
                // When both are given, the read follows the write on the same connection.
                ama.set(szSetName, value);
            }
            return (getSet == null) ? null : ama.get(getSet);
        }
        catch (Exception ex)
        {
            // SNMP and any other failure reach the caller only as NmmCommunicationException.
            Trace.logError(TRACE_CONTEXT, "ASMP access to " + unit.getName() + " failed", ex);
            throw new NmmCommunicationException(ex);
        }
        finally
        {
            // Runs on every path, also after a failed open.
            conn.closeQuietly();
        }
    }
}
