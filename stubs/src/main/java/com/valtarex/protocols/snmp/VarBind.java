/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: one variable binding of an SNMP request.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

/**
 * A numeric instance OID and its value as the appliance holds it: Integer, byte[], IpAddress,
 * dotted OID String or Long; null when the appliance has no such instance.
 */
public class VarBind
{
    private final String m_szOid;
    private final Object m_value;

    /**
     * @param szOid the dotted instance OID, e.g. "1.3.6.1.2.1.1.5.0"; a leading dot is dropped
     */
    public VarBind(String szOid)
    {
        this(szOid, null);
    }

    /**
     * @param szOid the dotted instance OID
     * @param value the value, or null for none
     */
    public VarBind(String szOid, Object value)
    {
        m_szOid = szOid.startsWith(".") ? szOid.substring(1) : szOid;
        m_value = value;
    }

    /**
     * @return the dotted instance OID
     */
    public String getOid()
    {
        return m_szOid;
    }

    /**
     * @return the value, or null when the appliance has no such instance
     */
    public Object getValue()
    {
        return m_value;
    }

    /**
     * @return the bytes of an OCTET STRING value
     * @throws ExceptionInvalidArgument when the value is missing or not an OCTET STRING
     */
    public byte[] getOctetStringValue() throws ExceptionInvalidArgument
    {
        if (!(m_value instanceof byte[]))
        {
            throw new ExceptionInvalidArgument(m_szOid + " holds no OCTET STRING");
        }
        return ((byte[]) m_value).clone();
    }
}
