/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: lenient conversion of MIB values.
 */
package com.valtarex.protocols.snmp;

import java.nio.charset.StandardCharsets;

/**
 * Turns MIB values of any type into numbers or text.
 */
public final class TypeConversion
{
    private TypeConversion()
    {
    }

    /**
     * @param value a Number, a numeric String, or anything else
     * @param nDefault the result for null, a non-numeric String or another type
     * @return the value as an int
     */
    public static int asInt(Object value, int nDefault)
    {
        if (value instanceof Number)
        {
            return ((Number) value).intValue();
        }
        if (value instanceof String)
        {
            try
            {
                return Integer.parseInt(((String) value).trim());
            }
            catch (NumberFormatException nfe)
            {
                return nDefault;
            }
        }
        return nDefault;
    }

    /**
     * @param value any value; bytes are read as UTF-8 text
     * @param szDefault the result for null
     * @return the value as text
     */
    public static String asString(Object value, String szDefault)
    {
        if (value == null)
        {
            return szDefault;
        }
        if (value instanceof byte[])
        {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        return value.toString();
    }
}
