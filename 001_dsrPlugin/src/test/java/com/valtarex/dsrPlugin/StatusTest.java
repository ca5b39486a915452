package com.valtarex.dsrPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valtarex.appliance.Appliances;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The status of a unit and its connections, from the aggregate status bytes and the Data feature,
 * for a unit and for a trap, with the column properties it stores in the host's repository.
 */
class StatusTest
{
    private static final Map OSCAR_DHCP = Map.of("column.customized.dsrOscar", "column.customized.value.enabled",
        "column.customized.dsrDhcp", "column.customized.value.disabled");

    @BeforeEach
    @AfterEach
    void reset()
    {
        TestHost.resetAppliances();
    }

    @Test
    void unitStatusGivesConnectionsAndStoresColumnProperties() throws Exception
    {
        // Emptying the properties first means the last assertion proves that the status call
        // stored them, and not that discovery or an earlier test left them behind.
        Map unit = unitWithoutProperties("127.0.0.1");

        Map status = TestHost.ADD_ON.getFaultManagementInterface().getStatusInformation(unit);

        // Each key is a path from avctRoot with segments joined by '|', each segment being
        // 'index,type,id'. Port 5 adds a second level with its own ports 1 and 2, and the power
        // entries hang under the avctSpc segment. The set must match exactly, so one extra or
        // missing connection fails the test.
        assertEquals(Set.of("avctRoot", "avctRoot|1,avctKvm,520394-000101", "avctRoot|2,avctKvm,520394-000201",
            "avctRoot|3,avctKvm,520394-000301", "avctRoot|5,avctKvm,520394-000501|1,avctKvm,1",
            "avctRoot|5,avctKvm,520394-000501|2,avctKvm,2", "avctRoot|6,avctKvm, |3,avctKvm,520394-000601",
            "avctRoot|1,avctSpc,3.1|1,avctPower,1", "avctRoot|1,avctSpc,3.1|2,avctPower,2"), status.keySet());
        assertEquals("avctResponding", ((Map) status.get("avctRoot")).get("AvctOperationalStatus"));
        assertEquals("avctOff", ((Map) status.get("avctRoot|2,avctKvm,520394-000201")).get("AvctPowerStatus"));
        // Session status is itself a map keyed by session type, so the KVM and virtual media
        // sessions on one connection can report different states.
        assertEquals(Map.of("avctKvm", "avctActive", "avctVm", "avctIdle"),
            ((Map) status.get("avctRoot|3,avctKvm,520394-000301")).get("avctSessionStatus"));
        assertEquals(Map.of("avctKvm", "avctIdle", "avctVm", "avctActive"),
            ((Map) status.get("avctRoot|5,avctKvm,520394-000501|2,avctKvm,2")).get("avctSessionStatus"));
        assertEquals("avctOff", ((Map) status.get("avctRoot|1,avctSpc,3.1|2,avctPower,2")).get("AvctPowerStatus"));
        // Read back from the repository rather than from the map passed in, so the test checks
        // what was persisted.
        assertEquals(OSCAR_DHCP, TestHost.storedUnit("127.0.0.1").get("AvctExtendedProperties"));
    }

    @Test
    void trapStatusReadsTheTrapsUnitAtTheAgentAddress() throws Exception
    {
        // A trap entity wraps its unit under AvctUnit and names the source only by
        // AvctAgentAddress.
        Map trap = new HashMap();
        trap.put("AvctClassification", "avctTrap");
        trap.put("AvctSpecificId", Integer.valueOf(14));
        trap.put("AvctAgentAddress", "127.0.0.2");
        trap.put("AvctUnit", unitWithoutProperties("127.0.0.2"));

        Map status = TestHost.ADD_ON.getFaultManagementInterface().getStatusInformation(trap);

        // The status call changes the trap map it was given, copying the agent address into
        // AvctAddress.
        assertEquals("127.0.0.2", trap.get("AvctAddress"));
        assertEquals(Set.of("avctRoot", "avctRoot|1,avctKvm,520394-010101", "avctRoot|2,avctKvm,520394-010201"),
            status.keySet());
        assertEquals("avctOff", ((Map) status.get("avctRoot|2,avctKvm,520394-010201")).get("AvctPowerStatus"));
        // a MIB 3.1 appliance has no OSCAR control setting
        assertEquals(Map.of("column.customized.dsrDhcp", "column.customized.value.disabled"),
            TestHost.storedUnit("127.0.0.2").get("AvctExtendedProperties"));
    }

    @Test
    void outletOfServerTechDeviceIsAPmdConnection() throws Exception
    {
        // header 00 03, one record: SPC port 104, device 1, socket 1, power on
        Appliances.get("dsr1024-a").setValue("dsrAggregateServerStatus", "00:03:68:01:01:00:00:00:00:00:20:00");

        // The stored unit is used as it is. The overwritten aggregate status leaves a single power
        // connection under a PMD segment, so every KVM port key from the first test disappears.
        Map status = TestHost.ADD_ON.getFaultManagementInterface().getStatusInformation(TestHost.storedUnit("127.0.0.1"));

        assertEquals(Set.of("avctRoot", "avctRoot|4,avctPmd,3.4|1,avctPower,1"), status.keySet());
    }

    /** The stored unit, its extended properties emptied in the repository first. */
    private static Map unitWithoutProperties(String szAddress) throws Exception
    {
        // storedUnit runs discovery and returns the repository's copy. The local map is emptied as
        // well, so the caller gets what was written.
        Map unit = TestHost.storedUnit(szAddress);
        Map update = new HashMap();
        update.put("AvctClassification", "avctUnit");
        // The update is keyed by the AvctOid taken from the stored unit.
        update.put("AvctOid", unit.get("AvctOid"));
        update.put("AvctExtendedProperties", new HashMap());
        TestHost.HOST.getRepositoryService().updateElement(update);
        unit.put("AvctExtendedProperties", new HashMap());
        return unit;
    }
}
