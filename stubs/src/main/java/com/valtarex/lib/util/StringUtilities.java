/*
 * Stand-in for the maker's utility library (com.valtarex.lib), which is not part of this project:
 * string helpers.
 */
package com.valtarex.lib.util;

import java.util.Base64;

/**
 * Base64 and hex text conversions.
 */
public final class StringUtilities
{
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private StringUtilities()
    {
    }

    /**
     * @param szBase64 Base64 text
     * @return the bytes it encodes
     * @throws IllegalArgumentException if the text is not Base64
     */
    public static byte[] decodeBase64(String szBase64)
    {
        return Base64.getDecoder().decode(szBase64);
    }

    /**
     * @param abyData the bytes
     * @return two upper-case hex characters per byte, e.g. {0x52, 0x0a} gives "520A"
     */
    public static String toTwoByteAsciiHex(byte[] abyData)
    {
        StringBuilder sb = new StringBuilder(abyData.length * 2);
        for (int i = 0; i < abyData.length; i++)
        {
            sb.append(HEX_DIGITS[(abyData[i] >> 4) & 0x0f]);
            sb.append(HEX_DIGITS[abyData[i] & 0x0f]);
        }
        return sb.toString();
    }
}
