/*
 * Stand-in for the host application (not part of this project): a minimal host that loads the
 * plug-in, starts it and asks it to discover one appliance.
 */
package com.valtarex.dsview.host;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.valtarex.dsview.external.nmmapi.NmmAddOnInterface;
import com.valtarex.lib.debug.Trace;

/**
 * Loads com.valtarex.dsrPlugin.dsrPlugAddOn by name, sets it up with a StandInHost, starts it,
 * and prints what discovery of the appliance at the address in the system property
 * dsr.example.address (default 127.0.0.1) gives.
 */
public final class ExampleHost
{
    private static final String TRACE_CONTEXT = "ExampleHost";

    private ExampleHost()
    {
    }

    /**
     * @param args not used
     * @throws Exception if the plug-in cannot be loaded or set up
     */
    public static void main(String[] args) throws Exception
    {
        StandInHost host = new StandInHost();
        NmmAddOnInterface addOn = (NmmAddOnInterface) Class.forName("com.valtarex.dsrPlugin.dsrPlugAddOn")
            .getDeclaredConstructor().newInstance();
        Map setupMap = new HashMap();
        setupMap.put("dsviewInterface", host);
        addOn.setup(setupMap);
        System.out.println("start: " + addOn.getNmmManagementInterface().start());

        String szAddress = System.getProperty("dsr.example.address", "127.0.0.1");
        Map entityMap = new HashMap();
        entityMap.put("AvctClassification", "avctConfiguredDiscovery");
        entityMap.put("AvctAddress", szAddress);
        entityMap.put("AvctReadCommunity", "public");
        try
        {
            List units = addOn.getConfigManagementInterface().discovery(entityMap, new HashMap());
            System.out.println("discovery of " + szAddress + ": " + units);
        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT, "discovery of " + szAddress + " failed", e);
            System.out.println("discovery of " + szAddress + " failed: " + e);
        }
    }
}
