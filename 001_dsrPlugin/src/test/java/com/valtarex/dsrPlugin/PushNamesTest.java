package com.valtarex.dsrPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valtarex.appliance.Appliance;
import com.valtarex.appliance.Appliances;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Pushing names from the host to the appliance dsr1024-a (ConfigManagementInterface.pushNames).
 */
class PushNamesTest
{
    /**
     * Path of the server on port 1; the push writes the name to dsrModifiedServerName and the
     * trailing 520394-000101 to dsrServerRipId.
     */
    private static final String SERVER = "avctRoot|1,avctKvm,520394-000101";
    /**
     * Path of the cascade switch on port 5; it is the port number, 5, that reaches dsrCsInputPort.
     */
    private static final String CASCADE_SWITCH = "avctRoot|5,avctKvm,520394-000501";
    /**
     * The power device path leads to row 1 of the SPC device table, and the outlet path under it,
     * ending in 2, leads to socket row 1.2.
     */
    private static final String POWER_DEVICE = "avctRoot|1,avctSpc,3.1";
    private static final String OUTLET = "avctRoot|1,avctSpc,3.1|2,avctPower,2";

    @AfterEach
    void resetAppliances()
    {
        TestHost.resetAppliances();
    }

    @Test
    void namesReachTheirTables() throws Exception
    {
        Map names = new HashMap();
        names.put(SERVER, "Web01-new");
        names.put(CASCADE_SWITCH, "Rack5-new");
        names.put(POWER_DEVICE, "SPC-new");
        names.put(OUTLET, "Db01-PSU-new");

        // The result maps each pushed path to its own status, so all four paths must come back as
        // avctSuccess.
        Map result = TestHost.ADD_ON.getConfigManagementInterface().pushNames(TestHost.storedUnit("127.0.0.1"), names);

        Map expected = new HashMap();
        expected.put(SERVER, "avctSuccess");
        expected.put(CASCADE_SWITCH, "avctSuccess");
        expected.put(POWER_DEVICE, "avctSuccess");
        expected.put(OUTLET, "avctSuccess");
        assertEquals(expected, result);
        Appliance appliance = Appliances.get("dsr1024-a");
        assertEquals("Web01-new", appliance.getValue("dsrModifiedServerName"));
        assertEquals("520394-000101", appliance.getValue("dsrServerRipId"));
        assertEquals("Rack5-new", appliance.getValue("dsrCsModifiedName"));
        assertEquals(Integer.valueOf(5), appliance.getValue("dsrCsInputPort"));
        assertEquals("SPC-new", appliance.getValue("dsrSpcDeviceTableSpcName[1]"));
        assertEquals("Db01-PSU-new", appliance.getValue("dsrSpcSocketTableSocketName[1.2]"));
    }

    @Test
    void aServerBehindALevelTwoSwitchTakesTheRipOfItsChannel() throws Exception
    {
        // the switch on port 6 has no RIP of its own, so the first level has no sub-index
        Map names = new HashMap();
        // Channel 3 of the second avctKvm level is what the push writes to dsrServerSwitchChannel.
        names.put("avctRoot|6,avctKvm|3,avctKvm,520394-000601", "Build01-new");

        TestHost.ADD_ON.getConfigManagementInterface().pushNames(TestHost.storedUnit("127.0.0.1"), names);

        Appliance appliance = Appliances.get("dsr1024-a");
        assertEquals("Build01-new", appliance.getValue("dsrModifiedServerName"));
        assertEquals("520394-000601", appliance.getValue("dsrServerRipId"));
        assertEquals(Integer.valueOf(3), appliance.getValue("dsrServerSwitchChannel"));
    }

    @Test
    void powerDeviceNameGoesToTheSerialPortTableBeforeMib3() throws Exception
    {
        Map unit = TestHost.storedUnit("127.0.0.1");
        Appliance appliance = Appliances.get("dsr1024-a");
        // With MIB major version 2 the power device name goes to serial port table row 3.1
        // instead, and the SPC table keeps its old name SPC-Rack1.
        appliance.setValue("dsrMibMajorVersion", "2");
        Map names = new HashMap();
        names.put(POWER_DEVICE, "SPC-new");

        TestHost.ADD_ON.getConfigManagementInterface().pushNames(unit, names);

        assertEquals("SPC-new", appliance.getValue("dsrSerialTablePortName[3.1]"));
        assertEquals("SPC-Rack1", appliance.getValue("dsrSpcDeviceTableSpcName[1]"));
    }
}
