/*
 * Runs discovery as the host calls it and checks what comes back. It covers one appliance with its
 * tree of connections to power controllers, power devices, cascade switches and servers, and a
 * stored unit rediscovered with a certificate. It also covers range discovery of an IPv6 network
 * and the change counters that getIndicators reports. The describe helper flattens the nested
 * connection tree into one line per connection, so the tree can be checked line by line.
 */
package com.valtarex.dsrPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Discovery of one appliance with its topology, IPv6 range discovery by AIDP, and the change
 * counters, as the host calls them, against the appliance stand-in.
 */
class DiscoveryTest
{
    @BeforeEach
    void reset()
    {
        TestHost.resetAppliances();
    }

    @Test
    void discoveryGivesApplianceServersCascadeSwitchesAndPowerDevices() throws Exception
    {
        Map entityMap = new HashMap();
        entityMap.put("AvctClassification", "avctConfiguredDiscovery");
        entityMap.put("AvctAddress", "127.0.0.1");
        Map info = new HashMap();
        // Discovery also writes back into its arguments: the appliance type goes into entityMap
        // and the responding status into info.
        List units = TestHost.ADD_ON.getConfigManagementInterface().discovery(entityMap, info);

        assertEquals(1, units.size());
        Map unit = (Map) units.get(0);
        assertEquals("avctDsr1024", entityMap.get("AvctType"));
        assertEquals("avctResponding", info.get("AvctAsmpStatus"));
        assertEquals("DSR1024-Lab", unit.get("AvctName"));
        assertEquals("02:E0:86:12:34:56", unit.get("AvctMacAddress"));
        assertEquals(Boolean.TRUE, unit.get("AvctIsManagable"));

        List lines = new ArrayList();
        // describe walks the tree depth first; lines of a lower level are prefixed with the
        // parent's Z-end name and a slash.
        describe("", (List) unit.get("AvctZConnections"), lines);
        // Only some of the 22 lines are checked by content; on failure the message lists every
        // line.
        assertEquals(22, lines.size(), lines.toString());
        // A null in a line is a field the connection or its Z end lacks, printed by string
        // concatenation.
        String[] expected = {
            "1 avctSpc 3.1 SPC-Rack1 avctSpc avctOn",
            "SPC-Rack1/2 avctPower 2 Db01-PSU null avctOff",
            "4 avctPmd 3.4 PDU-Rack1 avctPmd avctOn",
            "PDU-Rack1/3 avctPower 3 PDU Outlet 3 null avctOff",
            "2 avctKvm 520394-000201 Db01 null avctOff",
            "5 avctKvm 520394-000501 Rack5-Switch avctGeneric_SW_1X4 avctOn",
            "Rack5-Switch/2 avctKvm 2 App02 null avctOn",
            "6 avctKvm null Rack6-Switch avctGeneric_SW_1X4 avctOn",
            "Rack6-Switch/3 avctKvm 520394-000601 Build01 null avctOn"};
        for (int i = 0; i < expected.length; i++)
        {
            // Membership is checked, not position, so the order in which connections are listed
            // does not matter.
            assertTrue(lines.contains(expected[i]), expected[i] + " in " + lines);
        }
    }

    @Test
    void discoveryOfKnownUnitGoesThroughItsTypeAndCertificate() throws Exception
    {
        Map entityMap = new HashMap(TestHost.storedUnit("127.0.0.2"));
        // Adds a certificate signed by the host's utility service for the name dsr2035-b to the
        // copy of the stored unit.
        entityMap.put("AvctUnitCertificate", TestHost.HOST.getUtilityService().generateSignedCertificate("dsr2035-b",
            TestHost.HOST.getUtilityService().generateKeyPair(), null));

        Map unit = (Map) TestHost.ADD_ON.getConfigManagementInterface().discovery(entityMap, new HashMap()).get(0);

        assertEquals("avctDsr2035", unit.get("AvctType"));
        // The rediscovered unit's name holds a MAC-formatted string.
        assertEquals("02:E0:86:20:35:01", unit.get("AvctName"));
    }

    @Test
    void rangeDiscoveryFindsTheAppliancesOfTheIpv6Network() throws Exception
    {
        Map entityMap = new HashMap();
        entityMap.put("AvctClassification", "avctRangeDiscovery");
        entityMap.put("AvctDiscoverIpv6Network", "fd00:10::");
        entityMap.put("AvctDiscoverIpv6Bits", "64");

        List units = TestHost.ADD_ON.getConfigManagementInterface().discoveryByRange(entityMap, new HashMap());

        List found = new ArrayList();
        for (Iterator iter = units.iterator(); iter.hasNext();)
        {
            Map unit = (Map) iter.next();
            found.add(unit.get("AvctAddress") + " " + unit.get("AvctType"));
        }
        // Both appliances of the network are found, in this order and with their types. The range
        // entity map itself gets no address written into it.
        assertEquals(List.of("127.0.0.1 avctDsr1024", "127.0.0.2 avctDsr2035"), found);
        assertFalse(entityMap.containsKey("AvctAddress"));
    }

    @Test
    void storedTopologyCountsTheConnectionsToATargetSideUnit() throws Exception
    {
        // The result is discarded; the call is made so that the first appliance and its topology
        // are stored for the count below.
        TestHost.storedUnit("127.0.0.1");

        // The Unit is built with a null first argument from the stored map of the device named
        // Db01, and exactly one stored connection leads to it.
        assertEquals(1, UnitConnection.countByTargetSideUnit(new Unit(null, TestHost.unitNamed("Db01"))));
    }

    @Test
    void indicatorsGiveTheChangeCountersForUnitAndTrap() throws Exception
    {
        Map unit = TestHost.storedUnit("127.0.0.1");
        Map trap = new HashMap();
        trap.put("AvctClassification", "avctTrap");
        trap.put("AvctUnit", unit);

        // Counters come back as strings under the avctRoot key.
        Map expected = Map.of("avctRoot", Map.of("AvctNameChange", "3", "avctTopologyChange", "5"));
        assertEquals(expected, TestHost.ADD_ON.getConfigManagementInterface().getIndicators(unit));
        // A trap map that carries the unit answers the same counters as the unit itself.
        assertEquals(expected, TestHost.ADD_ON.getConfigManagementInterface().getIndicators(trap));
    }

    /** One line a connection: A-end port, type, identifier, Z-end name, type and power status. */
    private static void describe(String szPrefix, List conns, List lines)
    {
        // conns holds connection maps, each with an A-end port, type, identifier and a Z-end map.
        for (Iterator iter = conns.iterator(); iter.hasNext();)
        {
            Map conn = (Map) iter.next();
            Map zEnd = (Map) conn.get("AvctZEnd");
            lines.add(szPrefix + conn.get("AvctAEndPort") + " " + conn.get("AvctType") + " " + conn.get("AvctIdentifier")
                + " " + zEnd.get("AvctName") + " " + zEnd.get("AvctType") + " " + zEnd.get("AvctPowerStatus"));
            // Recurses only when the Z end has connections of its own, passing its name as the new
            // prefix.
            if (zEnd.get("AvctZConnections") != null)
            {
                describe(zEnd.get("AvctName") + "/", (List) zEnd.get("AvctZConnections"), lines);
            }
        }
    }
}
