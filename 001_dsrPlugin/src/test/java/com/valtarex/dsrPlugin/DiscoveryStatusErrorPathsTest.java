/*
 * Checks how the configuration, fault and operation interfaces fail for three causes: an address
 * nothing answers at, an entity type no NMM handles, and a missing field. Failures show up as
 * DSViewException, or as an empty discovery result. Appliances are reset before each test. The
 * tests change copies of stored units, so the stored maps themselves keep their fields.
 */
package com.valtarex.dsrPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The error paths that discovery, indicators, status, trap configuration and operation queries
 * rest on: an address no appliance answers at, an entity type no NMM has, a missing field.
 */
class DiscoveryStatusErrorPathsTest
{
    @BeforeEach
    void reset()
    {
        TestHost.resetAppliances();
    }

    @Test
    void unreachableAddress() throws Exception
    {
        ConfigManagementInterface config = TestHost.ADD_ON.getConfigManagementInterface();
        FaultManagementInterface fault = TestHost.ADD_ON.getFaultManagementInterface();
        Map info = new HashMap();
        // The first discovery of an unanswered address answers an empty list and marks the info
        // map as not responding.
        assertTrue(config.discovery(discoveryMap("127.0.0.99"), info).isEmpty());
        assertEquals("avctNotResponding", info.get("AvctAsmpStatus"));
        // A second discovery with the same, now marked, info map throws instead of answering
        // empty.
        assertThrows(DSViewException.class, () -> config.discovery(discoveryMap("127.0.0.99"), info));

        Map unit = new HashMap(TestHost.storedUnit("127.0.0.1"));
        unit.put("AvctAddress", "127.0.0.99");
        // Indicators and status of a stored unit copied onto the unanswered address both throw.
        assertThrows(DSViewException.class, () -> config.getIndicators(unit));
        assertThrows(DSViewException.class, () -> fault.getStatusInformation(unit));
    }

    @Test
    void entityTypeWithNoNmm() throws Exception
    {
        FaultManagementInterface fault = TestHost.ADD_ON.getFaultManagementInterface();
        Map entityMap = discoveryMap("127.0.0.1");
        entityMap.put("AvctType", "avctUnknown");
        // Discovery of an unknown type answers an empty list, while the calls below on a stored
        // unit of that type throw.
        assertTrue(TestHost.ADD_ON.getConfigManagementInterface().discovery(entityMap, new HashMap()).isEmpty());

        Map unit = new HashMap(TestHost.storedUnit("127.0.0.1"));
        unit.put("AvctType", "avctUnknown");
        assertThrows(DSViewException.class, () -> fault.getStatusInformation(unit));
        assertThrows(DSViewException.class, () -> fault.getConfigurableTraps(unit));
        assertThrows(DSViewException.class,
            () -> TestHost.ADD_ON.getOperationInterface().isOperationSupportedByElement("avctReboot", unit));
    }

    @Test
    void missingField() throws Exception
    {
        ConfigManagementInterface config = TestHost.ADD_ON.getConfigManagementInterface();
        Map entityMap = discoveryMap("127.0.0.1");
        entityMap.remove("AvctClassification");
        // Without a classification, discovery throws and its message must contain 1001.
        assertTrue(assertThrows(DSViewException.class, () -> config.discovery(entityMap, new HashMap()))
            .getMessage().contains("1001"));

        Map range = new HashMap();
        range.put("AvctClassification", "avctRangeDiscovery");
        range.put("AvctDiscoverIpv6Network", "fd00:10::");
        // This range has a network but no bit count, and range discovery throws for it.
        assertThrows(DSViewException.class, () -> config.discoveryByRange(range, new HashMap()));

        Map unit = new HashMap(TestHost.storedUnit("127.0.0.1"));
        unit.remove("AvctClassification");
        FaultManagementInterface fault = TestHost.ADD_ON.getFaultManagementInterface();
        // The fault interface reports the missing classification with the same 1001 in its
        // message.
        assertTrue(assertThrows(DSViewException.class, () -> fault.getConfigurableTraps(unit)).getMessage().contains("1001"));
    }

    /**
     * Builds an entity map with the two fields discovery is given here: a configured-discovery
     * classification and an address.
     */
    private static Map discoveryMap(String szAddress)
    {
        Map entityMap = new HashMap();
        entityMap.put("AvctClassification", "avctConfiguredDiscovery");
        entityMap.put("AvctAddress", szAddress);
        return entityMap;
    }
}
