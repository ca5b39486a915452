/*
 * Describes a KVM target device whose name is pushed to or pulled from the unit's server table
 * over an ASMP session. Objects created with name, port, rip and an optional switch channel drive
 * pushName, which writes the row fields and then the table update control. Objects created from a
 * row index drive pullName, which reads the server name at that row. SNMP errors are logged and
 * rethrown as NmmOperationException.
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

public class PushPullKvmTargetObject extends PushPullObject
{
    protected String m_portID = null;
    protected String m_ripID = null;
    protected String m_channelID = null;

    public PushPullKvmTargetObject(String name, String port, String rip)
    {
        super(name, "avctCategoryTargetDevice");
        m_portID = port;
        m_ripID = rip;
    }

    /**
     * The four-argument form marks the target as reached through a switch channel, which makes
     * isKvmCascadeTarget true and adds the channel to the set in pushName.
     */
    public PushPullKvmTargetObject(String name, String port, String rip, String chan)
    {
        super(name, "avctCategoryTargetDevice");
        m_portID = port;
        m_ripID = rip;
        m_channelID = chan;
    }

    public PushPullKvmTargetObject(String index)
    {
        super("", "avctCategoryTargetDevice");
        m_index = index;
    }

    public boolean isKvmCascadeTarget()
    {
        return (m_channelID != null);
    }

    public String getPort()
    {
        return m_portID;
    }

    public String getRip()
    {
        return m_ripID;
    }

    public String getChannel()
    {
        return m_channelID;
    }

    public void pushName(PluginAsmpConnection conn) throws NmmOperationException
    {
        // Insertion order is kept, so the control value put last also comes last in iteration.
        LinkedHashMap mibValueMap = new LinkedHashMap();

        mibValueMap.put("dsrModifiedServerName", this.getName());
        mibValueMap.put("dsrServerInputPort", this.getPort());
        // Unlike the cascade switch class, the rip is put even when it is null or empty.
        mibValueMap.put("dsrServerRipId", this.getRip());
        if(isKvmCascadeTarget())
        {
            mibValueMap.put("dsrServerSwitchChannel", this.getChannel());
        }
        mibValueMap.put("dsrUpdateServerTableControl",
                new Integer(2));
        AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
        try
        {
            ama.set(mibValueMap);
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError("dsrPlugin", "PushTargetObject pushName called", soe);
            throw new NmmOperationException(soe);
        }
    }

    public String pullName(PluginAsmpConnection conn) throws NmmOperationException
    {
        HashSet mibValueSet = new HashSet();
        // m_index is set only by the index constructor; index "12" gives the key
        // "dsrServerTableServerName[12]".
        String key = "dsrServerTableServerName" + "[" + m_index + "]";
        mibValueSet.add(key);

        AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
        try
        {
            MibMap map = ama.get(mibValueSet);
            return (String)map.get(key);
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError("dsrPlugin", "PushTargetObject pushName called", soe);
            throw new NmmOperationException(soe);
        }
    }
}
