/*
 * Stand-in for the appliances (the KVM switches the plug-in manages), which are devices, not part
 * of this project: the appliances of the data file appliances.txt, reached in this process.
 */
package com.valtarex.appliance;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibRegistry;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Reads appliances.txt (at the class path root) with the MIB files RFC1213-MIB.xml and
 * DSR-MIB.xml (at the class path root, or where the plug-in keeps them), the first time an
 * appliance is asked for. The system property dsr.appliance.&lt;id&gt;.address moves an
 * appliance to another address; only loopback addresses (127.x.x.x) are taken.
 */
public final class Appliances
{
    /** Start of the message of an error about a name no MIB file defines. */
    static final String UNKNOWN_OBJECT = "Unknown MIB object ";

    private static final String TRACE_CONTEXT = "Appliances";
    private static final String[] MIB_FILES = {"RFC1213-MIB.xml", "DSR-MIB.xml"};
    private static final String[] MIB_PATHS = {"", "com/valtarex/dsrPlugin/mibs/"};

    private static List s_lAppliances;

    private Appliances()
    {
    }

    /**
     * @param szAddress an appliance address
     * @return the appliance at that address, or null when none answers there
     */
    public static synchronized Appliance getByAddress(String szAddress)
    {
        for (Iterator iter = getAll().iterator(); iter.hasNext();)
        {
            Appliance appliance = (Appliance) iter.next();
            if (appliance.getAddress().equals(szAddress))
            {
                return appliance;
            }
        }
        return null;
    }

    /**
     * @param szId an appliance id of the data file, e.g. "dsr1024-a"
     * @return the appliance, or null
     */
    public static synchronized Appliance get(String szId)
    {
        for (Iterator iter = getAll().iterator(); iter.hasNext();)
        {
            Appliance appliance = (Appliance) iter.next();
            if (appliance.getId().equals(szId))
            {
                return appliance;
            }
        }
        return null;
    }

    /**
     * @return the appliances, in data file order
     */
    public static synchronized List getAll()
    {
        if (s_lAppliances == null)
        {
            reload();
        }
        return new ArrayList(s_lAppliances);
    }

    /**
     * Reads the data file again: every appliance goes back to its first state and takes the
     * address its system property now gives.
     */
    public static synchronized void reload()
    {
        MibRegistry mib = new MibRegistry();
        for (int i = 0; i < MIB_FILES.length; i++)
        {
            try
            {
                mib.addAll(MibXmlLoader.readMib(findResource(MIB_FILES[i])));
            }
            catch (IOException ioe)
            {
                Trace.logError(TRACE_CONTEXT, "Cannot read " + MIB_FILES[i], ioe);
            }
        }
        List lAppliances = new ArrayList();
        Set setUnknown = new TreeSet();
        InputStream is = Appliances.class.getResourceAsStream("/appliances.txt");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8)))
        {
            Appliance appliance = null;
            int nLine = 0;
            for (String szLine = reader.readLine(); szLine != null; szLine = reader.readLine())
            {
                nLine++;
                try
                {
                    appliance = readLine(szLine, appliance, mib, lAppliances);
                }
                catch (RuntimeException re)
                {
                    String szMessage = String.valueOf(re.getMessage());
                    if (szMessage.startsWith(UNKNOWN_OBJECT))
                    {
                        setUnknown.add(szMessage.substring(UNKNOWN_OBJECT.length()));
                    }
                    else
                    {
                        Trace.logError(TRACE_CONTEXT, "appliances.txt line " + nLine + ": " + szMessage);
                    }
                }
            }
        }
        catch (IOException | NullPointerException e)
        {
            Trace.logError(TRACE_CONTEXT, "Cannot read appliances.txt", e);
        }
        if (!setUnknown.isEmpty())
        {
            Trace.logError(TRACE_CONTEXT, "appliances.txt names objects no MIB file defines: " + setUnknown);
        }
        for (Iterator iter = lAppliances.iterator(); iter.hasNext();)
        {
            Appliance appliance = (Appliance) iter.next();
            String szAddress = System.getProperty("dsr.appliance." + appliance.getId() + ".address", appliance.getAddress());
            if (szAddress == null || !szAddress.trim().matches("127(\\.[0-9]{1,3}){3}"))
            {
                Trace.logError(TRACE_CONTEXT, appliance.getId() + " is left out: " + szAddress + " is no loopback address");
                iter.remove();
                continue;
            }
            appliance.setAddress(szAddress.trim());
            Trace.logInfo(TRACE_CONTEXT, appliance.getId() + " answers at " + appliance.getAddress());
        }
        s_lAppliances = lAppliances;
    }

    private static Appliance readLine(String szLine, Appliance current, MibRegistry mib, List lAppliances)
    {
        String szStatement = (szLine.indexOf('#') < 0) ? szLine.trim() : szLine.substring(0, szLine.indexOf('#')).trim();
        if (szStatement.length() == 0)
        {
            return current;
        }
        String szWord = szStatement.split("\\s+", 2)[0];
        String szRest = szStatement.substring(szWord.length()).trim();
        if ("appliance".equals(szWord))
        {
            Appliance appliance = new Appliance(szRest, mib);
            lAppliances.add(appliance);
            return appliance;
        }
        if (current == null)
        {
            throw new IllegalArgumentException("'" + szWord + "' comes before any appliance");
        }
        switch (szWord)
        {
            case "address":
                current.setAddress(szRest);
                break;
            case "ipv6":
                current.setIpv6Address(szRest);
                break;
            case "aidp":
                current.setAidpModel(Integer.parseInt(szRest));
                break;
            case "set":
                int nEquals = szRest.indexOf('=');
                if (nEquals < 0)
                {
                    throw new IllegalArgumentException("Malformed set: " + szStatement);
                }
                current.setValue(szRest.substring(0, nEquals).trim(), szRest.substring(nEquals + 1).trim());
                break;
            case "rule":
                current.addRule(szRest);
                break;
            default:
                throw new IllegalArgumentException("Unknown statement: " + szStatement);
        }
        return current;
    }

    private static InputStream findResource(String szFile)
    {
        ClassLoader[] aLoaders = {Thread.currentThread().getContextClassLoader(), Appliances.class.getClassLoader()};
        for (int i = 0; i < aLoaders.length; i++)
        {
            for (int j = 0; aLoaders[i] != null && j < MIB_PATHS.length; j++)
            {
                InputStream is = aLoaders[i].getResourceAsStream(MIB_PATHS[j] + szFile);
                if (is != null)
                {
                    return is;
                }
            }
        }
        return null;
    }
}
