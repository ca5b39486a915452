package com.valtarex.dsrPlugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valtarex.appliance.Appliance;
import com.valtarex.appliance.Appliances;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The configurable traps, turning them on and off on the appliance, and a trap the host's
 * notification service delivers becoming an event in the host's repository.
 */
class TrapsTest
{
    /**
     * Enterprise of the traps that should become events; a trap under another enterprise is
     * expected to produce none.
     */
    private static final String ENTERPRISE = "1.3.6.1.4.1.10418.7.1";

    @BeforeEach
    @AfterEach
    void reset()
    {
        TestHost.resetAppliances();
    }

    @Test
    void configurableTrapsAreTheTrapsWithAConfigurationRow() throws Exception
    {
        List traps = TestHost.ADD_ON.getFaultManagementInterface().getConfigurableTraps(TestHost.storedUnit("127.0.0.1"));

        Map byId = new HashMap();
        // Indexing by unique id lets single traps be checked. A duplicate id would overwrite an
        // entry and lower the count.
        for (Iterator iter = traps.iterator(); iter.hasNext();)
        {
            Map trap = (Map) iter.next();
            byId.put(trap.get("AvctTrapConfigUniqueId"), trap);
        }
        // 67 distinct ids, and 6.8 is not among them; per the test's name, only traps with a
        // configuration row are listed.
        assertEquals(67, byId.size());
        assertFalse(byId.containsKey("6.8"));
        // The unique id is the trap id with '6.' in front, so 6.64 has trap id 64. The label key
        // names the event category of that trap.
        assertEquals(Map.of("AvctClassification", "avctTrapConfiguration", "AvctTrapConfigUniqueId", "6.64",
            "AvctTrapConfigTrapId", "64", "AvctTrapConfigEnterpriseOid", "1.3.6.1.4.1.10418.7.3.1024",
            "AvctTrapConfigLabel", "event.category.avctUnits.dsrPowerSupplyFailure.label.name"), byId.get("6.64"));
        // A trap without a label lacks the key entirely, rather than holding null or an empty
        // string.
        assertFalse(((Map) byId.get("6.65")).containsKey("AvctTrapConfigLabel"));
    }

    @Test
    void configureTrapsSwitchesTheApplianceRows() throws Exception
    {
        Appliance appliance = Appliances.get("dsr1024-a");
        // Row 66 starts disabled so that enabling it proves a write took place. Row 65 is not in
        // the list, so it must keep its seeded enabled value.
        appliance.setValue("dsrSnmpTrapConfigTableControl[66]", "disabled");
        List configs = new ArrayList();
        configs.add(trapConfig("6.64", "AvctTrapConfigStateDisabled"));
        configs.add(trapConfig("6.66", "AvctTrapConfigStateEnabled"));

        TestHost.ADD_ON.getFaultManagementInterface().configureTraps(TestHost.storedUnit("127.0.0.1"), configs);

        // The three rows show each case: set to disabled, left alone, and set to enabled.
        assertEquals("disabled", appliance.getValue("dsrSnmpTrapConfigTableControl[64]"));
        assertEquals("enabled", appliance.getValue("dsrSnmpTrapConfigTableControl[65]"));
        assertEquals("enabled", appliance.getValue("dsrSnmpTrapConfigTableControl[66]"));
    }

    @Test
    void deliveredTrapBecomesAnEventOfItsUnit() throws Exception
    {
        Map unit = TestHost.storedUnit("127.0.0.1");
        Map bindings = new HashMap();
        // Bindings are keyed by OID with a leading dot. Their values become the event's arguments,
        // in the order checked below.
        bindings.put(".1.3.6.1.4.1.10418.7.2.6.1", "Admin");
        bindings.put(".1.3.6.1.4.1.10418.7.2.6.6", "Web01");
        // Delivery only reaches the add-on while it is started. stop sits in finally, so a failed
        // assertion does not leave it receiving traps in later tests.
        TestHost.ADD_ON.getNmmManagementInterface().start();
        try
        {
            // deliverTrap is expected to return 1 for this trap.
            assertEquals(1, TestHost.HOST.getNotificationService().deliverTrap(trap(unit, ENTERPRISE, 6, 2, bindings, 7001L)));
            // Generic id 0 with no bindings and no specific id, expected to be named
            // avctColdStart.
            TestHost.HOST.getNotificationService().deliverTrap(trap(unit, ENTERPRISE, 0, 0, new HashMap(), 7002L));
            // Same generic and specific ids as the first trap, but under a foreign enterprise,
            // which should give no event.
            TestHost.HOST.getNotificationService().deliverTrap(trap(unit, "1.3.6.1.4.1.9", 6, 2, bindings, 7003L));
        }
        finally
        {
            TestHost.ADD_ON.getNmmManagementInterface().stop();
        }

        Map event = event(7001L);
        assertEquals("avctApplianceSessionStarted", event.get("AvctEventName"));
        assertEquals(unit.get("AvctOid"), ((Map) event.get("AvctEventUnit")).get("AvctOid"));
        // The two bound values fill the first arguments, and the array is padded with empty
        // strings to five entries.
        assertArrayEquals(new String[] {"Admin", "Web01", "", "", ""}, (String[]) event.get("AvctEventArgs"));
        assertEquals("avctColdStart", event(7002L).get("AvctEventName"));
        // event returns null on an empty query result, so a dropped trap is seen as null rather
        // than an exception.
        assertNull(event(7003L));
    }

    private static Map trapConfig(String szId, String szState)
    {
        Map config = new HashMap();
        config.put("AvctClassification", "avctTrapConfiguration");
        config.put("AvctTrapConfigUniqueId", szId);
        config.put("AvctTrapConfigState", szState);
        return config;
    }

    /**
     * Each trap gets its own time stamp so its event can be found alone.
     */
    private static Map trap(Map unit, String szEnterprise, int nGeneric, int nSpecific, Map bindings, long lTime)
    {
        Map trap = new HashMap();
        trap.put("AvctUnit", unit);
        trap.put("AvctEnterpriseId", szEnterprise);
        trap.put("AvctGenericId", Integer.valueOf(nGeneric));
        trap.put("AvctSpecificId", Integer.valueOf(nSpecific));
        trap.put("AvctSnmpVarBindings", bindings);
        trap.put("AvctTimeStamp", Long.valueOf(lTime));
        return trap;
    }

    /** The stored event with that time stamp, or null. */
    private static Map event(long lTime) throws Exception
    {
        // Queries by time stamp only and takes the first match.
        Map attributes = new HashMap();
        attributes.put("AvctTimeStamp", Long.valueOf(lTime));
        List events = TestHost.stored("avctEvent", attributes);
        return events.isEmpty() ? null : (Map) events.get(0);
    }
}
