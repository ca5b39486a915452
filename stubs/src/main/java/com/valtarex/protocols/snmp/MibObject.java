/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: one object of a loaded MIB and the typing of its values.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.net.IpAddress;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

/**
 * A MIB object: its name, OID, syntax, access, enumeration labels and number of index components
 * (0 for a scalar, whose one instance is OID.0). It converts values between the Java types that
 * callers use and the types that the appliance holds (INTEGER: Integer; DisplayString, OCTET
 * STRING, InetAddress: byte[]; IpAddress: IpAddress; OBJECT IDENTIFIER: dotted String; Counter32,
 * Gauge32, TimeTicks, Counter64: Long).
 */
public class MibObject
{
    /** The syntaxes a MIB file may give. */
    static final String[] SYNTAXES = {"INTEGER", "DisplayString", "OCTET STRING", "IpAddress",
        "OBJECT IDENTIFIER", "Counter32", "Gauge32", "TimeTicks", "Counter64", "InetAddress"};

    private static final String HEX_BYTES = "[0-9a-fA-F]{2}(:[0-9a-fA-F]{2})*";
    private static final String DOTTED = "[0-9]+(\\.[0-9]+)*";

    private final String m_szName;
    private final String m_szOid;
    private final String m_szSyntax;
    private final String m_szAccess;
    private final int m_nIndexes;
    private final Map m_hmLabels;

    /**
     * @param szName the object name
     * @param szOid the dotted OID, no leading dot
     * @param szSyntax one of SYNTAXES
     * @param szAccess read-only, read-write or write-only
     * @param nIndexes the number of index components, 0 for a scalar
     * @param hmLabels enumeration value (Integer) to label, in MIB order; empty if none
     */
    MibObject(String szName, String szOid, String szSyntax, String szAccess, int nIndexes, Map hmLabels)
    {
        m_szName = szName;
        m_szOid = szOid;
        m_szSyntax = szSyntax;
        m_szAccess = szAccess;
        m_nIndexes = nIndexes;
        m_hmLabels = hmLabels;
    }

    /**
     * @return the object name
     */
    public String getName()
    {
        return m_szName;
    }

    /**
     * @return the dotted OID of the object
     */
    public String getOid()
    {
        return m_szOid;
    }

    /**
     * @return read-only, read-write or write-only
     */
    public String getAccess()
    {
        return m_szAccess;
    }

    /**
     * @return the number of index components, 0 for a scalar
     */
    public int getIndexCount()
    {
        return m_nIndexes;
    }

    /**
     * @return the enumeration value (Integer) to label map; empty if the object has none
     */
    public Map getLabels()
    {
        return m_hmLabels;
    }

    /**
     * Converts a value given by a caller or a data file into the type the appliance holds.
     *
     * @param value a value of the object's Java type, a label, or text
     * @return the value as the appliance holds it
     * @throws IllegalArgumentException when the object does not take the value
     */
    public Object encode(Object value)
    {
        String szText = (value == null) ? null : value.toString().trim();
        try
        {
            switch (m_szSyntax)
            {
                case "INTEGER":
                    Integer integerValue = (value instanceof Number) ? Integer.valueOf(((Number) value).intValue())
                        : findValue(szText);
                    if (!m_hmLabels.isEmpty() && !m_hmLabels.containsKey(integerValue))
                    {
                        throw new IllegalArgumentException(integerValue + " is not a value of " + m_szName);
                    }
                    return integerValue;
                case "DisplayString":
                    return (value instanceof byte[]) ? ((byte[]) value).clone()
                        : ((value == null) ? "" : value.toString()).getBytes(StandardCharsets.UTF_8);
                case "OCTET STRING":
                    if (value == null || value instanceof byte[])
                    {
                        return (value == null) ? new byte[0] : ((byte[]) value).clone();
                    }
                    return szText.matches(HEX_BYTES) ? parseHex(szText) : szText.getBytes(StandardCharsets.UTF_8);
                case "IpAddress":
                    return (value instanceof IpAddress) ? value : new IpAddress(szText);
                case "OBJECT IDENTIFIER":
                    String szOid = szText.startsWith(".") ? szText.substring(1) : szText;
                    if (!szOid.matches(DOTTED))
                    {
                        throw new IllegalArgumentException(szText + " is not an OID");
                    }
                    return szOid;
                case "InetAddress":
                    if (value instanceof IpAddress)
                    {
                        return ((IpAddress) value).getBytes();
                    }
                    if (szText.length() == 0)
                    {
                        return new byte[0];
                    }
                    if (!szText.matches("[0-9.]+") && szText.indexOf(':') < 0)
                    {
                        throw new IllegalArgumentException(szText + " is not an address");
                    }
                    return InetAddress.getByName(szText).getAddress();
                default:
                    return Long.valueOf((value instanceof Number) ? ((Number) value).longValue() : Long.parseLong(szText));
            }
        }
        catch (NullPointerException | NumberFormatException | UnknownHostException e)
        {
            throw new IllegalArgumentException("Bad value for " + m_szName + ": " + value, e);
        }
    }

    /**
     * Converts a value the appliance holds into the Java type callers get: Integer, the
     * enumeration label (or the number as text when it has none), String, byte[], IpAddress,
     * dotted OID String, Long, or the address text of an InetAddress.
     *
     * @param wire the value as the appliance holds it
     * @return the value for callers
     */
    public Object decode(Object wire)
    {
        if ("INTEGER".equals(m_szSyntax) && !m_hmLabels.isEmpty() && wire instanceof Integer)
        {
            String szLabel = (String) m_hmLabels.get(wire);
            return (szLabel != null) ? szLabel : wire.toString();
        }
        if (!(wire instanceof byte[]) || "OCTET STRING".equals(m_szSyntax))
        {
            return (wire instanceof byte[]) ? ((byte[]) wire).clone() : wire;
        }
        if ("InetAddress".equals(m_szSyntax))
        {
            try
            {
                return InetAddress.getByAddress((byte[]) wire).getHostAddress();
            }
            catch (UnknownHostException uhe)
            {
                return "";
            }
        }
        return new String((byte[]) wire, StandardCharsets.UTF_8);
    }

    private Integer findValue(String szText)
    {
        for (Iterator iter = m_hmLabels.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            if (entry.getValue().equals(szText))
            {
                return (Integer) entry.getKey();
            }
        }
        return Integer.valueOf(szText);
    }

    private static byte[] parseHex(String szHex)
    {
        String[] aszBytes = szHex.split(":");
        byte[] aby = new byte[aszBytes.length];
        for (int i = 0; i < aszBytes.length; i++)
        {
            aby[i] = (byte) Integer.parseInt(aszBytes[i], 16);
        }
        return aby;
    }
}
