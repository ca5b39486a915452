/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: the names that MIB requests and results use.
 */
package com.valtarex.protocols.snmp;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed MIB variable name: an object name, or a dotted OID, then index groups in brackets.
 * "x[2][5]" and "x[2.5]" give the same index 2.5; a trailing "[]" ("x[]", "x[3][]", "x[][]")
 * asks for the rows of a column whose index starts with the fixed part given.
 */
public final class MibName
{
    private final String m_szObject;
    private final List m_lIndex;
    private final boolean m_bColumn;

    private MibName(String szObject, List lIndex, boolean bColumn)
    {
        m_szObject = szObject;
        m_lIndex = lIndex;
        m_bColumn = bColumn;
    }

    /**
     * @param szName e.g. "sysName", "dsrSpcSocketTableControl[2.5]", "dsrSerialTablePortName[3][]"
     *            or "1.3.6.1.2.1.1.5.0"
     * @return the parsed name
     * @throws IllegalArgumentException when the name is malformed
     */
    public static MibName parse(String szName)
    {
        int nBracket = szName.indexOf('[');
        String szObject = (nBracket < 0) ? szName : szName.substring(0, nBracket);
        List lIndex = new ArrayList();
        boolean bColumn = false;
        String szRest = (nBracket < 0) ? "" : szName.substring(nBracket);
        while (szRest.length() > 0)
        {
            int nClose = szRest.indexOf(']');
            if (szRest.charAt(0) != '[' || nClose < 0)
            {
                throw new IllegalArgumentException("Malformed MIB name: " + szName);
            }
            String szGroup = szRest.substring(1, nClose);
            if (szGroup.length() == 0)
            {
                bColumn = true;
            }
            else if (bColumn || !szGroup.matches("[0-9]+(\\.[0-9]+)*"))
            {
                throw new IllegalArgumentException("Malformed MIB name: " + szName);
            }
            else
            {
                for (String szPart : szGroup.split("\\."))
                {
                    lIndex.add(szPart);
                }
            }
            szRest = szRest.substring(nClose + 1);
        }
        return new MibName(szObject, lIndex, bColumn);
    }

    /**
     * @return the object name, or the dotted OID the name starts with
     */
    public String getObject()
    {
        return m_szObject;
    }

    /**
     * @return true when the name is a dotted OID rather than an object name
     */
    public boolean isOid()
    {
        return m_szObject.matches("\\.?[0-9]+(\\.[0-9]+)*");
    }

    /**
     * @return the index components (Strings of digits) given in brackets
     */
    public List getIndex()
    {
        return m_lIndex;
    }

    /**
     * @return true when the name ends in "[]": the rows of a column
     */
    public boolean isColumn()
    {
        return m_bColumn;
    }

    /**
     * @param lIndex index components
     * @return the components joined by '.'
     */
    public static String join(List lIndex)
    {
        return String.join(".", lIndex);
    }

    /**
     * @return the name in one form: object, "[a.b]" when indexed, "[]" when a column
     */
    public String canonical()
    {
        return m_szObject + (m_lIndex.isEmpty() ? "" : "[" + join(m_lIndex) + "]") + (m_bColumn ? "[]" : "");
    }
}
