/*
 * Describes a cascaded KVM switch whose name is written to or read from the unit over an ASMP
 * session. Objects built from name, port and rip feed pushName, which sets one row of the
 * cascade-switch MIB table. Objects built from an index feed pullName, which reads the switch name
 * at that row. In both directions an SNMP failure is logged and rethrown as NmmOperationException.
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

public class PushPullKvmCascadeObject extends PushPullObject
{
    protected String m_portID = null;
    protected String m_ripID = null;
    protected String m_channelID = null;

    public PushPullKvmCascadeObject(String name, String port, String rip)
    {
        super(name, "avctCategoryCascadeDevice");
        m_portID = port;
        m_ripID = rip;
    }

    public PushPullKvmCascadeObject(String index)
    {
        super("", "avctCategoryCascadeDevice");
        m_index = index;
    }

    public boolean isKvmCascadeTarget()
    {
        // True only when a channel ID is held; neither constructor in this class sets one.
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
        // LinkedHashMap keeps insertion order, so the update-control entry put last also iterates
        // last, after the row fields it goes with.
        LinkedHashMap mibValueMap = new LinkedHashMap();

        mibValueMap.put("dsrCsModifiedName", this.getName());
        mibValueMap.put("dsrCsInputPort", this.getPort());
        // A null or empty rip is left out of the set rather than written as an empty value.
        if(this.getRip() != null && !this.getRip().equals(""))
        {
            mibValueMap.put("dsrCsRipId", this.getRip());
        }
        mibValueMap.put("dsrUpdateCsTableControl",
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
        // The row index comes only from the index constructor: index "5" gives
        // "dsrCsTableSwitchName[5]", while an object built from name, port and rip gives
        // "dsrCsTableSwitchName[null]".
        String key = "dsrCsTableSwitchName" + "[" + m_index + "]";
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
