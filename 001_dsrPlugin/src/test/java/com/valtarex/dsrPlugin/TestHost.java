package com.valtarex.dsrPlugin;

import com.valtarex.appliance.Appliances;
import com.valtarex.dsview.host.SimpleControllerData;
import com.valtarex.dsview.host.StandInHost;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part for the tests: one stand-in host and one set-up plug-in per test run (the
 * plug-in keeps its host in static fields), and the stand-in appliances stored in the host's
 * repository as discovery finds them.
 */
final class TestHost
{
    /**
     * HOST is declared before ADD_ON because static fields initialise in textual order. Swapped,
     * setUp would hand the plug-in a null host.
     */
    static final StandInHost HOST = new StandInHost();
    static final dsrPlugAddOn ADD_ON = setUp();

    private TestHost()
    {
    }

    private static dsrPlugAddOn setUp()
    {
        try
        {
            dsrPlugAddOn addOn = new dsrPlugAddOn();
            Map setupMap = new HashMap();
            setupMap.put("dsviewInterface", HOST);
            addOn.setup(setupMap);
            return addOn;
        }
        catch (Exception e)
        {
            // A static initialiser cannot throw a checked exception. A failure here shows up as
            // ExceptionInInitializerError, and every later use of TestHost then fails.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts every stand-in appliance back to its seeded state.
     */
    static void resetAppliances()
    {
        Appliances.reload();
    }

    /**
     * Discovers the appliance at the address and merges what is found into the host's repository,
     * as the host does after a discovery.
     *
     * @param szAddress the appliance's address
     * @return the stored unit, with its AvctOid
     */
    static Map storedUnit(String szAddress) throws Exception
    {
        Map entityMap = new HashMap();
        entityMap.put("AvctClassification", "avctConfiguredDiscovery");
        entityMap.put("AvctAddress", szAddress);
        // Only the first discovered unit is merged. get(0) throws when discovery finds nothing at
        // the address.
        List units = ADD_ON.getConfigManagementInterface().discovery(entityMap, new HashMap());
        Map properties = new HashMap();
        properties.put("AvctClassification", "avctTopologyUpdateProperties");
        // Merging by name lets later calls for the same address update the unit already stored
        // under that name, rather than adding a new one each time.
        properties.put("AvctMergeUnitsByName", Boolean.TRUE);
        HOST.getRepositoryService().updateTopology((Map) units.get(0), properties);

        Map attributes = new HashMap();
        attributes.put("AvctAddress", szAddress);
        // This throws IndexOutOfBoundsException if no unit with that address was stored.
        return (Map) stored("avctUnit", attributes).get(0);
    }

    /**
     * @return the elements of the classification in the host's repository whose attributes equal
     *         the given ones, as a query filter asks for them
     */
    static List stored(String szClassification, Map attributes) throws Exception
    {
        Map query = new HashMap();
        query.put("AvctClassification", "avctQueryFilter");
        query.put("AvctQueryClassification", szClassification);
        query.put("AvctQueryAttributes", attributes);
        return HOST.getRepositoryService().getElements(query);
    }

    /**
     * @return the stored unit of that name, or null
     */
    static Map unitNamed(String szName) throws Exception
    {
        Map attributes = new HashMap();
        attributes.put("AvctName", szName);
        List units = stored("avctUnit", attributes);
        return units.isEmpty() ? null : (Map) units.get(0);
    }

    /**
     * Gives a stored unit that a test renamed its name back, so later tests find the seeded names.
     */
    static void rename(Map unit, String szName) throws Exception
    {
        Map update = new HashMap();
        update.put("AvctClassification", "avctUnit");
        update.put("AvctOid", unit.get("AvctOid"));
        update.put("AvctName", szName);
        HOST.getRepositoryService().updateElement(update);
    }

    /**
     * A panel request as the host builds it: the deck and card, the unit as controlling and target
     * entity, the selected row's resource id (or null), and the card's prompts ("name" for text,
     * "name:kind" else).
     */
    static SimpleControllerData request(String szDeck, String szCard, Map unit, String szRow, String... aszPrompts)
    {
        SimpleControllerData cd = new SimpleControllerData(szDeck, szCard, unit, unit);
        for (String szPrompt : aszPrompts)
        {
            // Appending ":text" gives a bare name the kind "text". "name" splits to [name, text];
            // "name:combo" splits to [name, combo, text], and the third part is ignored.
            String[] asz = (szPrompt + ":text").split(":");
            cd.getCardForm().addPrompt(asz[0], asz[1], false);
        }
        if (szRow != null)
        {
            // With no row, the target resource list is left unset.
            cd.setTargetResourceList(Arrays.asList(szRow));
        }
        return cd;
    }
}
