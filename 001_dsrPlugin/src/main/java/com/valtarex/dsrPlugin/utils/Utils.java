package com.valtarex.dsrPlugin.utils;

import com.valtarex.dsrPlugin.controllers.BaseController;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.regex.Pattern;

/**
 * Static helpers for addresses, display names and text used by the controllers and features.
 */
public class Utils
{
    /**
     * Characters an IPv6 literal may hold; also keeps InetAddress from treating the text as a
     * host name to look up.
     */
    private static final Pattern IPV6_CHARS = Pattern.compile("[0-9A-Fa-f:.]+");

    /**
     * Tells if the text is a valid IPv4 address (dotted quad) or IPv6 literal.
     *
     * @param szAddress the text, may be null
     * @return true if valid, false otherwise (also for null or empty text)
     */
    public static boolean isValidIPv4v6(String szAddress)
    {
        if (szAddress == null || szAddress.length() == 0)
        {
            return false;
        }
        // IPv4 comes first because a dotted quad has no ':' and would fail the check below.
        if (BaseController.isValidIPv4Address(szAddress))
        {
            return true;
        }
        if (szAddress.indexOf(':') < 0 || !IPV6_CHARS.matcher(szAddress).matches())
        {
            return false;
        }
        try
        {
            // Text with a ':' is parsed as an IPv6 literal; nothing is looked up.
            InetAddress.getByName(szAddress);
            return true;
        }
        catch (UnknownHostException uhe)
        {
            return false;
        }
    }

    /**
     * Gives the name to show for a device: the name the host database holds for it, or the name
     * the appliance reports when the database has none.
     *
     * @param szDeviceName the name read from the appliance
     * @param szDbName     the name in the host database, may be null
     * @return the display name
     */
    public static String generateDisplayName(String szDeviceName, String szDbName)
    {
        if (szDbName != null && szDbName.length() > 0)
        {
            return szDbName;
        }
        // An empty database name also falls back to the device name.
        return szDeviceName;
    }

    /**
     * Formats a duration in seconds as hours, minutes and seconds.
     *
     * @param lSeconds  the duration in seconds
     * @param szPattern a MessageFormat pattern taking hours {0}, minutes {1} and seconds {2},
     *                  e.g. "{0,number,#00}:{1,number,00}:{2,number,00}" gives "100:05:09"
     * @return the formatted duration
     */
    public static String generateDuration(long lSeconds, String szPattern)
    {
        // E.g. 360309 s gives 100 h, 5 min, 9 s. Negative input gives negative parts, e.g. -61
        // gives 0, -1, -1.
        Object[] aoArgs = new Object[] {
            Long.valueOf(lSeconds / 3600),
            Long.valueOf((lSeconds % 3600) / 60),
            Long.valueOf(lSeconds % 60) };
        return MessageFormat.format(szPattern, aoArgs);
    }

    /**
     * Tells if an IPv6 address is a unique (organisation) local address, fc00::/7.
     *
     * @param byFirst the first byte of the address
     * @return true if the address is unique local
     */
    public static boolean isOrgLocalAddress(byte byFirst)
    {
        // The mask drops the sign-extended upper bits and the low bit, so first bytes 0xFC and
        // 0xFD both match.
        return (byFirst & 0xFE) == 0xFC;
    }

    /**
     * Joins two values into a comma-separated list, e.g. "3" and "5" give "3,5".
     *
     * @param szList  the list so far
     * @param szValue the value to append
     * @return the joined list
     */
    public static String appendString(String szList, String szValue)
    {
        // An empty list gives a leading comma, e.g. "" and "5" give ",5".
        return szList + "," + szValue;
    }
}
