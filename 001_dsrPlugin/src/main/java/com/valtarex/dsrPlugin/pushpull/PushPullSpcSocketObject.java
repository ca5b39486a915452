/*
 * Pushes or pulls the name of one socket on an SPC device, addressed by a device index and a
 * socket index in the socket table. pushName and pullName build the same key from m_device and
 * m_socket. Neither uses m_index, so an object from the index-only constructor has both fields
 * null and builds a key ending "[null][null]". SNMP errors are logged and rethrown as
 * NmmOperationException.
 */
package com.valtarex.dsrPlugin.pushpull;

import com.valtarex.dsrPlugin.network.PluginAsmpConnection;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.HashSet;
import java.util.LinkedHashMap;

public class PushPullSpcSocketObject extends PushPullObject
{
    protected String m_device = null;
    protected String m_socket = null;

    public PushPullSpcSocketObject(String name, String device, String socket)
    {
        super(name, "avctCategoryTargetDevice");
        m_device = device;
        m_socket = socket;
    }

    public PushPullSpcSocketObject(String index)
    {
        super("", "avctCategoryTargetDevice");
        m_index = index;
    }

    public String getDevice()
    {
        return m_device;
    }

    public String getSocket()
    {
        return m_socket;
    }

    public void pushName(PluginAsmpConnection conn) throws NmmOperationException
    {
        LinkedHashMap mibValueMap = new LinkedHashMap();

        // Device "2" and socket "7" give the key "dsrSpcSocketTableSocketName[2][7]".
        mibValueMap.put("dsrSpcSocketTableSocketName" + "[" + m_device + "]" + "[" +
                m_socket + "]", this.getName());
        AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());

        try
        {
            ama.set(mibValueMap);
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError("dsrPlugin", "PushPullSpcSocketObject pushName called", soe);
            throw new NmmOperationException(soe);
        }
    }

    public String pullName(PluginAsmpConnection conn) throws NmmOperationException
    {
        HashSet mibValueSet = new HashSet();
        // The key is built exactly as in pushName, so both methods address the same table cell for
        // a given device and socket.
        String key = "dsrSpcSocketTableSocketName" + "[" + m_device + "]" + "[" +
                m_socket + "]";
        mibValueSet.add(key);

        AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
        try
        {
            MibMap map = ama.get(mibValueSet);
            return (String)map.get(key);
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError("dsrPlugin", "PushPullSpcSocketObject pushName called", soe);
            throw new NmmOperationException(soe);
        }
    }
}
