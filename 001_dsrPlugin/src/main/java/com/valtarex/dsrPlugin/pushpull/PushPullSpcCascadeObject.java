/*
 * Pushes or pulls the name of a cascade device at a port, choosing the MIB table from the unit's
 * MIB version. Both methods get the version from BaseController and parse it as a number. Below
 * 3.0 they address the older serial port table instead of the SPC device table. pushName indexes
 * by the port given with the name, while pullName indexes by m_index, so pushing needs the
 * name-and-port constructor and pulling needs the index constructor.
 */
package com.valtarex.dsrPlugin.pushpull;

import com.valtarex.dsrPlugin.controllers.BaseController;
import com.valtarex.dsrPlugin.network.PluginAsmpConnection;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.HashSet;
import java.util.LinkedHashMap;

public class PushPullSpcCascadeObject extends PushPullObject
{
    protected String m_portID = null;

    public PushPullSpcCascadeObject(String name, String port)
    {
        super(name, "avctCategoryCascadeDevice");
        m_portID = port;
    }

    public PushPullSpcCascadeObject(String index)
    {
        super("", "avctCategoryCascadeDevice");
        m_index = index;
    }

    public String getPort()
    {
        return m_portID;
    }

    public void pushName(PluginAsmpConnection conn) throws NmmOperationException
    {
        LinkedHashMap mibValueMap = new LinkedHashMap();

        String key = "dsrSpcDeviceTableSpcName" + "[" + this.getPort() + "]";
        String szMibVersion = BaseController.getMibVersion(conn);
        // A version string that is not a number makes new Double throw NumberFormatException,
        // which is unchecked and is not wrapped in NmmOperationException.
        Double dMibVersion = new Double(szMibVersion);

        // With port "4", version "2.5" gives "dsrSerialTablePortName[3][4]", while version "3.0"
        // keeps "dsrSpcDeviceTableSpcName[4]".
        if(dMibVersion.doubleValue() < 3.0)
        {
            key = "dsrSerialTablePortName[3]"
                    + "[" + this.getPort() + "]";
        }

        mibValueMap.put(key, this.getName());
        AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());

        try
        {
            ama.set(mibValueMap);
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError("dsrPlugin", "PushPullSpcCascadeObject pushName called", soe);
            throw new NmmOperationException(soe);
        }
    }

    public String pullName(PluginAsmpConnection conn) throws NmmOperationException
    {
        HashSet mibValueSet = new HashSet();
        // The row comes from m_index, which only the index constructor sets, rather than from the
        // port used by pushName.
        String key = "dsrSpcDeviceTableSpcName" + "[" + m_index + "]";
        String szMibVersion = BaseController.getMibVersion(conn);
        Double dMibVersion = new Double(szMibVersion);

        if(dMibVersion.doubleValue() < 3.0)
        {
            key = "dsrSerialTablePortName[3]"
                    + "[" + m_index + "]";
        }
        mibValueSet.add(key);

        AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
        try
        {
            MibMap map = ama.get(mibValueSet);
            return (String) map.get(key);
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError("dsrPlugin", "PushPullSpcCascadeObject pushName called", soe);
            throw new NmmOperationException(soe);
        }
    }
}
