/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: MIB get and set by object name over an ASMP session.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.MibName;
import com.valtarex.protocols.snmp.MibObject;
import com.valtarex.protocols.snmp.MibRegistry;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes MIB variables named as MibName describes, resolved through the loaded MIB
 * files. Results are typed from the MIB; an instance the appliance does not have is left out.
 */
public class AsmpMibAccess
{
    private static final String TRACE_CONTEXT = "AsmpMibAccess";

    private final ThreadAsmpSession m_session;

    /**
     * A name resolved to its object and to the instance OID, or the column OID to walk.
     */
    private static class Instance
    {
        MibObject m_object;
        String m_szKey;
        String m_szOid;
        int m_nIndexParts;
        boolean m_bColumn;
    }

    /**
     * @param session the session to the appliance; with null every request fails
     */
    public AsmpMibAccess(ThreadAsmpSession session)
    {
        m_session = session;
    }

    /**
     * Reads scalars and cells in one request, then walks each column asked for.
     *
     * @param names the variable names
     * @return the values, keyed as MibMap describes
     * @throws SnmpOperationException when a name is unknown or the appliance does not answer
     */
    public MibMap get(Set names) throws SnmpOperationException
    {
        MibMap mm = new MibMap();
        List lCells = new ArrayList();
        List lColumns = new ArrayList();
        VarBindList vbl = new VarBindList();
        for (Iterator iter = names.iterator(); iter.hasNext();)
        {
            Instance instance = resolve((String) iter.next());
            if (instance.m_bColumn)
            {
                lColumns.add(instance);
            }
            else
            {
                lCells.add(instance);
                vbl.add(new VarBind(instance.m_szOid));
            }
        }
        if (!lCells.isEmpty())
        {
            VarBindList vblResponse = send(SnmpRequest.GET, vbl).getResponse();
            for (int i = 0; i < lCells.size(); i++)
            {
                Instance instance = (Instance) lCells.get(i);
                Object value = vblResponse.varbindAt(i).getValue();
                if (value != null)
                {
                    mm.put(instance.m_szKey, instance.m_object.decode(value));
                }
            }
        }
        for (Iterator iter = lColumns.iterator(); iter.hasNext();)
        {
            Instance instance = (Instance) iter.next();
            mm.put(instance.m_szKey, walk(instance));
        }
        return mm;
    }

    /**
     * @param szName a variable name
     * @return the value of a scalar or cell (null when the appliance has no such instance), or
     *         the MibMap of a column
     * @throws SnmpOperationException when the name is unknown or the appliance does not answer
     */
    public Object get(String szName) throws SnmpOperationException
    {
        Instance instance = resolve(szName);
        if (instance.m_bColumn)
        {
            return walk(instance);
        }
        VarBindList vbl = new VarBindList();
        vbl.add(new VarBind(instance.m_szOid));
        Object value = send(SnmpRequest.GET, vbl).getResponse().varbindAt(0).getValue();
        return (value == null) ? null : instance.m_object.decode(value);
    }

    /**
     * Writes the values in one request, in the map's order, each converted to its object's
     * syntax.
     *
     * @param values variable name to value
     * @throws SnmpOperationException when a name is unknown or names no single writable
     *             instance, a value does not fit, or the appliance refuses or does not answer
     */
    public void set(Map values) throws SnmpOperationException
    {
        VarBindList vbl = new VarBindList();
        for (Iterator iter = values.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            Instance instance = resolve((String) entry.getKey());
            MibObject mo = instance.m_object;
            boolean bSingle = (mo.getIndexCount() == 0) ? instance.m_szOid.equals(mo.getOid() + ".0")
                : (!instance.m_bColumn && instance.m_nIndexParts == mo.getIndexCount());
            if (!bSingle)
            {
                throw fail(entry.getKey() + " names no single instance of " + mo.getName());
            }
            if ("read-only".equals(mo.getAccess()))
            {
                throw fail(mo.getName() + " cannot be written");
            }
            try
            {
                vbl.add(new VarBind(instance.m_szOid, mo.encode(entry.getValue())));
            }
            catch (IllegalArgumentException iae)
            {
                throw fail(iae.getMessage());
            }
        }
        send(SnmpRequest.SET, vbl);
    }

    /**
     * @param szName a variable name
     * @param value its new value
     * @throws SnmpOperationException as set(Map)
     */
    public void set(String szName, Object value) throws SnmpOperationException
    {
        Map hmValues = new LinkedHashMap();
        hmValues.put(szName, value);
        set(hmValues);
    }

    private Instance resolve(String szName) throws SnmpOperationException
    {
        MibName mibName;
        try
        {
            mibName = MibName.parse(szName);
        }
        catch (IllegalArgumentException iae)
        {
            throw fail(iae.getMessage());
        }
        List lIndex = new ArrayList(mibName.getIndex());
        MibObject mo;
        if (mibName.isOid())
        {
            String szOid = mibName.getObject().startsWith(".") ? mibName.getObject().substring(1) : mibName.getObject();
            mo = MibRegistry.getDefault().getObjectByOid(szOid);
            if (mo != null && szOid.length() > mo.getOid().length())
            {
                lIndex.addAll(0, Arrays.asList(szOid.substring(mo.getOid().length() + 1).split("\\.")));
            }
        }
        else
        {
            mo = MibRegistry.getDefault().getObject(mibName.getObject());
        }
        if (mo == null || (mibName.isColumn() && mo.getIndexCount() == 0))
        {
            throw fail((mo == null) ? "Unknown MIB variable " + szName : szName + " is not a column");
        }
        Instance instance = new Instance();
        instance.m_object = mo;
        instance.m_szKey = szName;
        if (mo.getIndexCount() == 0 && lIndex.isEmpty())
        {
            instance.m_szKey = mibName.isOid() ? szName : szName + "[0]";
            lIndex.add("0");
        }
        instance.m_nIndexParts = lIndex.size();
        instance.m_bColumn = mo.getIndexCount() > 0 && (mibName.isColumn() || lIndex.isEmpty());
        instance.m_szOid = mo.getOid() + (lIndex.isEmpty() ? "" : "." + MibName.join(lIndex));
        return instance;
    }

    private MibMap walk(Instance instance) throws SnmpOperationException
    {
        MibMap mm = new MibMap();
        String szPrefix = instance.m_szOid + ".";
        String szOid = instance.m_szOid;
        while (true)
        {
            VarBindList vbl = new VarBindList();
            vbl.add(new VarBind(szOid));
            VarBind vb = send(SnmpRequest.GETNEXT, vbl).getResponse().varbindAt(0);
            if (vb.getValue() == null || !vb.getOid().startsWith(szPrefix))
            {
                return mm;
            }
            szOid = vb.getOid();
            mm.put("[" + szOid.substring(szPrefix.length()) + "]", instance.m_object.decode(vb.getValue()));
        }
    }

    private SnmpRequest send(int nType, VarBindList vbl) throws SnmpOperationException
    {
        if (m_session == null)
        {
            throw fail("No ASMP session");
        }
        SnmpRequest request = new SnmpRequest(nType, vbl);
        try
        {
            m_session.snmpRequest(request);
        }
        catch (ExceptionRequestFailed erf)
        {
            throw fail(erf.getMessage());
        }
        if (request.getErrorStatus() == SnmpRequest.UNREACHABLE)
        {
            throw fail("No appliance answers at " + m_session.getAddress());
        }
        if (request.getErrorStatus() != SnmpRequest.NO_ERROR)
        {
            throw fail("The appliance at " + m_session.getAddress() + " answered error " + request.getErrorStatus()
                + " for binding " + request.getErrorIndex());
        }
        return request;
    }

    private static SnmpOperationException fail(String szMessage)
    {
        Trace.logError(TRACE_CONTEXT, szMessage);
        return new SnmpOperationException(szMessage);
    }
}
