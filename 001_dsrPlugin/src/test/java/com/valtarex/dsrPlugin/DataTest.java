/*
 * Exercises the Data feature through the host's configuration interface and through the feature's
 * own interface. It covers reading the versions and the reboot-required flag, reading power and
 * environment metering of a power device, and writes that are applied in order or not at all. Each
 * test works on units that TestHost stores for an appliance address. The extendedData helper asks
 * getExtendedData for current values of a named device, read through a controller unit.
 */
package com.valtarex.dsrPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valtarex.appliance.Appliance;
import com.valtarex.appliance.Appliances;
import com.valtarex.dsrPlugin.nmms.interfaces.DataFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The calls that rest on the Data feature alone: versions and reboot-required (getData), power
 * monitoring of a power device (getExtendedData), and the feature's writes and failures.
 */
class DataTest
{
    /**
     * Runs after every test because the socket and write tests change appliance values that later
     * tests read.
     */
    @AfterEach
    void reset()
    {
        TestHost.resetAppliances();
    }

    @Test
    void getDataGivesTheVersionsAndRebootRequired() throws Exception
    {
        ConfigManagementInterface cmi = TestHost.ADD_ON.getConfigManagementInterface();
        Map unit = TestHost.storedUnit("127.0.0.1");

        // getData takes a list of wanted field names and answers a map keyed by those names; the
        // versions entry is itself a map holding the application and boot versions.
        Map versions = (Map) cmi.getData(unit, unit, Arrays.asList("AvctVersions")).get("AvctVersions");
        assertEquals("4.2.0.12", versions.get("AvctVersionApp"));
        assertEquals("1.8.0.3", versions.get("AvctVersionBoot"));
        // The first appliance reports a reboot as required and the second below does not, so the
        // flag is read per unit and not fixed.
        assertEquals(Boolean.TRUE, cmi.getData(unit, unit, Arrays.asList("AvctRebootRequired")).get("AvctRebootRequired"));

        Map other = TestHost.storedUnit("127.0.0.2");
        assertEquals(Boolean.FALSE, cmi.getData(other, other, Arrays.asList("AvctRebootRequired")).get("AvctRebootRequired"));
    }

    @Test
    void getExtendedDataGivesThePowerAndTemperatureOfAPmDevice() throws Exception
    {
        Map data = extendedData(TestHost.storedUnit("127.0.0.2"), "PM-Rack2");

        // The vendor sits one level down, under the data property info map.
        assertEquals("Valtarex PM", ((Map) data.get("AvctDataPropertyInfo")).get("AvctDataPropertyVendor"));
        Map power = (Map) data.get("AvctPowerInfo");
        // three inlets: the device's own watts, no amps
        Map overall = (Map) power.get("avctPowerOverall");
        // Overall watts are kept as a string of a double, and the overall entry carries no amps at
        // all.
        assertEquals("4620.0", overall.get("avctPowerWattsRead"));
        assertEquals(null, overall.get("avctPowerAmps"));
        // Per-phase and per-outlet maps are keyed by the index as a string, here phase 2 and
        // outlet 1.
        assertEquals("4.05", ((Map) ((Map) power.get("avctPowerPerPhase")).get("2")).get("avctPowerAmps"));
        Map outlet = (Map) ((Map) power.get("avctPowerPerOutlet")).get("1");
        assertEquals("2.1", outlet.get("avctPowerAmps"));
        assertEquals("463.0", outlet.get("avctPowerWattsRead"));
        // Temperatures follow the same scheme, keyed by sensor index under the environment info.
        assertEquals("27", ((Map) ((Map) data.get("AvctEnvironmentInfo")).get("avctEnvTempC")).get("1"));
    }

    @Test
    void aSocketRowWithoutMeteringLeavesTheOutletsOfThePmDeviceRead() throws Exception
    {
        // a socket of a second device that reports its device index but no current
        Appliances.get("dsr2035-b").setValue("dsrSpcSocketTableDeviceIndex[2.1]", "2");

        // The power device's outlet 1 must keep its amps, so a socket row with a device index but
        // no current must neither replace nor drop that reading.
        Map outlets = (Map) ((Map) extendedData(TestHost.storedUnit("127.0.0.2"), "PM-Rack2").get("AvctPowerInfo")).get("avctPowerPerOutlet");
        assertEquals("2.1", ((Map) outlets.get("1")).get("avctPowerAmps"));
    }

    @Test
    void otherDevicesEstimateWattsFromTheirStoredVoltageAndPowerFactor() throws Exception
    {
        Map controller = TestHost.storedUnit("127.0.0.1");
        Map device = TestHost.unitNamed("SPC-Rack1");
        // The properties are copied so that device keeps the original map, which the finally block
        // writes back.
        Map hmExtended = new HashMap((Map) device.get("AvctExtendedProperties"));
        hmExtended.put("PropKeyVoltage", "9");
        hmExtended.put("PropKeyPowerFactor", "0.9");
        Map update = new HashMap();
        update.put("AvctClassification", "avctUnit");
        update.put("AvctOid", device.get("AvctOid"));
        update.put("AvctExtendedProperties", hmExtended);
        TestHost.HOST.getRepositoryService().updateElement(update);
        try
        {
            // total load 420 hundredths of an amp, code 9 = 230 V
            Map overall = (Map) ((Map) extendedData(controller, "SPC-Rack1").get("AvctPowerInfo")).get("avctPowerOverall");
            assertEquals("4.2", overall.get("avctPowerAmps"));
            // Estimated watts are amps times volts times power factor: 4.2 × 230 × 0.9 = 869.4.
            // The delta absorbs rounding, because the value comes back as a parsed string.
            assertEquals(4.2 * 230 * 0.9, Double.parseDouble((String) overall.get("avctPowerWattsEst")), 1e-9);
        }
        finally
        {
            // Writing the original properties back restores the stored unit even when an assertion
            // above fails, so later tests see it as discovery stored it.
            update.put("AvctExtendedProperties", device.get("AvctExtendedProperties"));
            TestHost.HOST.getRepositoryService().updateElement(update);
        }

        Map history = new HashMap();
        history.put("avctDataCurrentValues", Boolean.FALSE);
        // With current values not asked for, getExtendedData answers an empty map for this device.
        assertEquals(Collections.EMPTY_MAP, TestHost.ADD_ON.getConfigManagementInterface().getExtendedData(controller, device, history));
    }

    @Test
    void aWriteReachesTheApplianceInOneOrderedRequest() throws Exception
    {
        Unit unit = new Unit(TestHost.storedUnit("127.0.0.1"));
        // The feature is fetched from the unit's NMM by the name Data.
        DataFeatureInterface dfi = (DataFeatureInterface) unit.getNmm().getFeatureInterface("Data");
        Appliance appliance = Appliances.get("dsr1024-a");

        // the appliance's rule "VmAllowed = allow -> VmAccessControl = enabled" fires between the
        // two values, so the last written value shows which went first
        Map values = new LinkedHashMap();
        values.put("dsrRipTableVmAllowed[2]", "allow");
        values.put("dsrRipTableVmAccessControl[2]", "disabled");
        dfi.set(unit, values);
        // Allowed is written first and the rule sets access control to enabled; the second value
        // then overwrites it with disabled.
        assertEquals("disabled", appliance.getValue("dsrRipTableVmAccessControl[2]"));

        values = new LinkedHashMap();
        values.put("dsrRipTableVmAccessControl[5]", "disabled");
        values.put("dsrRipTableVmAllowed[5]", "allow");
        dfi.set(unit, values);
        // Here access control is written first, and the later allowed value fires the rule and
        // leaves enabled. This shows the LinkedHashMap's insertion order is the order of writing.
        assertEquals("enabled", appliance.getValue("dsrRipTableVmAccessControl[5]"));

        // one request: a value that cannot be written stops the whole write
        Map refused = new LinkedHashMap();
        refused.put("dsrRipTableVmAllowed[4]", "disallow");
        refused.put("rebootRequired", "no");
        assertThrows(NmmOperationException.class, () -> dfi.set(unit, refused));
        // Row 4 still reads allow, so even the first value of the refused write was not applied.
        assertEquals("allow", appliance.getValue("dsrRipTableVmAllowed[4]"));
    }

    @Test
    void unknownFieldsAndUnreachableAppliancesFail() throws Exception
    {
        Map stored = TestHost.storedUnit("127.0.0.1");
        Unit unit = new Unit(stored);
        DataFeatureInterface dfi = (DataFeatureInterface) unit.getNmm().getFeatureInterface("Data");
        // assertThrows also accepts subclasses, so the class comparison checks that exactly the
        // operation exception is thrown.
        assertEquals(NmmOperationException.class,
            assertThrows(NmmOperationException.class, () -> dfi.get(unit, "noSuchField[1]")).getClass());

        // A copy of the stored unit whose address no appliance answers at.
        Map gone = new HashMap(stored);
        gone.put("AvctAddress", "127.0.0.99");
        Unit unreachable = new Unit(gone);
        // Reads and writes of an unreachable unit raise the communication exception, not the
        // operation exception seen above.
        assertThrows(NmmCommunicationException.class, () -> dfi.get(unreachable, "rebootRequired"));
        assertThrows(NmmCommunicationException.class, () -> dfi.set(unreachable, "dsrRipTableVmAllowed[1]", "allow"));
        // getData catches it: no versions, only the classification
        Map data = TestHost.ADD_ON.getConfigManagementInterface().getData(gone, gone, Arrays.asList("AvctVersions"));
        assertEquals(Collections.singletonMap("AvctClassification", "avctData"), data);
    }

    /**
     * Builds the info map with current values asked for, then reads the device's extended data
     * through the controller unit.
     */
    private static Map extendedData(Map controller, String szDevice) throws Exception
    {
        Map info = new HashMap();
        info.put("avctDataCurrentValues", Boolean.TRUE);
        return TestHost.ADD_ON.getConfigManagementInterface().getExtendedData(controller, TestHost.unitNamed(szDevice), info);
    }
}
