/*
 * Drives each power-device panel controller the way the host does. request (from
 * UserSessionPanelsTest) binds a controller to a card, a unit, a row key and prompt names;
 * populateCard fills the form from the appliance, and an execute method writes the form back. The
 * test then checks the appliance's MIB values through value, or the stored repository through
 * unitAt. setUp resets the appliances and refetches the unit before each test, so values written
 * by one test do not carry into the next. Tests that rename stored units put the seeded name back
 * before they end.
 */
package com.valtarex.dsrPlugin;

import static com.valtarex.dsrPlugin.UserSessionPanelsTest.request;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valtarex.appliance.Appliance;
import com.valtarex.appliance.Appliances;
import com.valtarex.dsrPlugin.controllers.PanelDefinition;
import com.valtarex.dsrPlugin.controllers.PowerDeviceInputFeedSettingsController;
import com.valtarex.dsrPlugin.controllers.PowerDeviceInputFeedsController;
import com.valtarex.dsrPlugin.controllers.PowerDeviceSegmentSettingsController;
import com.valtarex.dsrPlugin.controllers.PowerDeviceSegmentsController;
import com.valtarex.dsrPlugin.controllers.PowerDeviceSettingsController;
import com.valtarex.dsrPlugin.controllers.PowerDeviceSocketSettingsController;
import com.valtarex.dsrPlugin.controllers.PowerDeviceSocketsController;
import com.valtarex.dsrPlugin.controllers.PowerDevicesController;
import com.valtarex.dsview.host.SimpleControllerData;
import com.valtarex.dsview.host.SimpleFormData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The power device panels, run as the host runs them on dsr1024-a: device 1 (Valtarex SPC, eight
 * sockets, one inlet, two circuits) at connection 3.1 and device 4 (ServerTech PDU) at 3.4.
 */
class PowerPanelsTest
{
    private Map m_unit;
    private Appliance m_appliance;

    @BeforeEach
    void setUp() throws Exception
    {
        // Reset comes before storedUnit, so the unit is read against freshly seeded appliance
        // values, not against names or delays saved by an earlier test.
        TestHost.resetAppliances();
        m_unit = TestHost.storedUnit("127.0.0.1");
        m_appliance = Appliances.get("dsr1024-a");
    }

    /**
     * Reads one dsr1024-a value as text. String.valueOf turns a value that was never set into
     * "null" instead of failing. The ServerTech alarm threshold check relies on that.
     */
    private String value(String szName)
    {
        return String.valueOf(m_appliance.getValue(szName));
    }

    /** The unit the connection of that id from the unit of that oid leads to, as stored. */
    private static Map unitAt(Object aOid, String szConnId) throws Exception
    {
        // The connection is matched by its A end (the unit with aOid) and its identifier, and the
        // Z end of the first match is returned. From the appliance unit, "3.4" leads to device 4
        // (PDU-Rack1). From a device unit, "2" leads to its socket 2.
        Map aEnd = new HashMap();
        aEnd.put("AvctClassification", "avctUnit");
        aEnd.put("AvctOid", aOid);
        Map attributes = new HashMap();
        attributes.put("AvctIdentifier", szConnId);
        attributes.put("AvctAEnd", aEnd);
        // The result of stored is cast to a List and indexed at 0. If no connection matches, this
        // fails instead of returning null.
        return (Map) ((Map) TestHost.stored("avctConnection", attributes).get(0)).get("AvctZEnd");
    }

    @Test
    void powerDevicesListEachDeviceWithItsDatabaseNameAndAmps()
    {
        PowerDevicesController controller = new PowerDevicesController();
        // The row key is null because the list card covers every device. In the prompt names, the
        // part after a colon gives the prompt's kind, here a table.
        SimpleControllerData cd = request(controller, "powerDevices", "powerDevices", m_unit, null,
            "powerDevicesList:table");
        controller.populateCard();

        // Table options map a row key (the device index) to that row's column strings. Row "1" is
        // device 1 at 3.1, and row "4" is device 4 at 3.4.
        Map rows = cd.getCardForm().getPropertyOptionsMap("powerDevicesList");
        assertEquals("SPC-Rack1", ((List) rows.get("1")).get(1));
        // current and phase A (the inlet's current) in amps; phases B and C not reported
        assertEquals(Arrays.asList("PDU-Rack1", "PDU-Rack1", "Online", "2", "CW-24V2", "180", "0", "1600", "4", "1",
            "1.8", "230", "1.8", "N/A", "N/A", "414", "ServerTech", "1.00", "2", "2", "disabled", "22\u00b0C"),
            rows.get("4"));
    }

    @Test
    void powerDeviceNamesArePushedAndPulledAndOfflineDevicesDeleted() throws Exception
    {
        PowerDevicesController controller = new PowerDevicesController();
        // Device 4 is the unit behind connection 3.4. Renaming it in the repository gives push a
        // name that differs from the appliance's.
        Map device = unitAt(m_unit.get("AvctOid"), "3.4");
        TestHost.rename(device, "PDU-Row2");
        SimpleControllerData cd = request(controller, "powerDevices", "powerDevices", m_unit, null,
            "powerDevicesList:table");
        // Only row "4" is selected, so push and pull below act on device 4 alone.
        cd.getCardForm().setPropertyValues("powerDevicesList", Arrays.asList("4"));
        controller.executePushNames();
        assertEquals("PDU-Row2", value("dsrSpcDeviceTableSpcName[4]"));

        // The name is changed on the appliance side. Pull should copy it into the stored unit,
        // which is read back through unitAt.
        m_appliance.setValue("dsrSpcDeviceTableSpcName[4]", "PDU-Row3");
        controller.executePullNames();
        assertEquals("PDU-Row3", unitAt(m_unit.get("AvctOid"), "3.4").get("AvctName"));
        // Puts the seeded name back in the repository.
        TestHost.rename(device, "PDU-Rack1");

        // Deleting offline devices writes the single value dsrDeleteOfflineSpcDevices. No per-row
        // selection is involved.
        controller.executeDeleteOffline();
        assertEquals("delete", value("dsrDeleteOfflineSpcDevices"));
    }

    @Test
    void powerDeviceSettingsShowAndSaveTheDevicesVendorSettings()
    {
        PowerDeviceSettingsController controller = new PowerDeviceSettingsController();
        // the card's prompts are the panel's fields
        String[] prompts = (String[]) PanelDefinition.getPanelDefinition("powerDeviceSettings").getFields().keySet()
            .toArray(new String[0]);
        // Row key "4" picks the ServerTech PDU. Every panel field is passed as a prompt, so each
        // one is either filled or hidden.
        SimpleControllerData cd = request(controller, "powerDeviceSettings", "powerDeviceSettings", m_unit, "4",
            prompts);
        controller.populateCard();

        SimpleFormData fd = cd.getCardForm();
        assertEquals("powerDeviceSettings", cd.getCardId());
        assertEquals("PDU-Rack1", fd.getPropertyValue("nameInDatabase"));
        assertEquals("ServerTech", fd.getPropertyValue("vendor"));
        assertEquals("7.0.1", fd.getPropertyValue("version"));
        // totalLoad matches the 1.8 shown in device 4's list row.
        assertEquals("1.8", fd.getPropertyValue("totalLoad"));
        assertEquals("15", fd.getPropertyValue("rebootDelay"));
        // ServerTech shows no temperature and alarm threshold; only Valtarex PM shows the currents
        assertEquals("HIDE_PROMPT", fd.getPropertyValue("temperature"));
        assertEquals("HIDE_PROMPT", fd.getPropertyValue("alarmThreshold"));
        assertEquals("HIDE_PROMPT", fd.getPropertyValue("current"));

        // The save round is a new request on the same controller with only the writable prompts,
        // so only these three settings are sent.
        cd = request(controller, "powerDeviceSettings", "powerDeviceSettings", m_unit, "4", "deviceName",
            "totalLoadMax", "rebootDelay");
        // deviceName is set to the current name, so the save leaves the name as it is.
        cd.getCardForm().setPropertyValue("deviceName", "PDU-Rack1");
        cd.getCardForm().setPropertyValue("totalLoadMax", "1500");
        cd.getCardForm().setPropertyValue("rebootDelay", "20");
        controller.executeSave();
        assertEquals("1500", value("dsrSpcDeviceTableTotalLoadMax[4]"));
        assertEquals("20", value("dsrSpcDeviceTableRebootDelay[4]"));
    }

    @Test
    void powerDeviceSettingsSaveByTheVendorOfTheDeviceSaved()
    {
        // a ServerTech card and then a Valtarex card are loaded; the first is saved
        PowerDeviceSettingsController first = new PowerDeviceSettingsController();
        String[] prompts = (String[]) PanelDefinition.getPanelDefinition("powerDeviceSettings").getFields().keySet()
            .toArray(new String[0]);
        request(first, "powerDeviceSettings", "powerDeviceSettings", m_unit, "4", prompts);
        first.populateCard();
        PowerDeviceSettingsController second = new PowerDeviceSettingsController();
        request(second, "powerDeviceSettings", "powerDeviceSettings", m_unit, "1", prompts);
        second.populateCard();
        // The first controller gets a new request for device 4 after the second controller
        // populated Valtarex device 1. The save must still go out with device 4's vendor settings.
        SimpleControllerData cd = request(first, "powerDeviceSettings", "powerDeviceSettings", m_unit, "4",
            "rebootDelay");
        cd.getCardForm().setPropertyValue("rebootDelay", "25");
        first.executeSave();
        assertEquals("25", value("dsrSpcDeviceTableRebootDelay[4]"));

        // a save that comes to a new controller; a ServerTech takes no alarm threshold
        PowerDeviceSettingsController saver = new PowerDeviceSettingsController();
        cd = request(saver, "powerDeviceSettings", "powerDeviceSettings", m_unit, "4", "rebootDelay",
            "alarmThreshold");
        cd.getCardForm().setPropertyValue("rebootDelay", "30");
        cd.getCardForm().setPropertyValue("alarmThreshold", "90");
        // This controller never ran populateCard, so the vendor must be found at save time. The
        // ServerTech drops alarmThreshold, and the MIB value stays unset and reads as "null".
        saver.executeSave();
        assertEquals("30", value("dsrSpcDeviceTableRebootDelay[4]"));
        assertEquals("null", value("dsrSpcDeviceTableAlarmThreshold[4]"));
    }

    @Test
    void powerDeviceSettingsOfAValtarexPmSaveItsAlarmSettings() throws Exception
    {
        // A second appliance, dsr2035-b at 127.0.0.2. Its device 1 is the Valtarex PM.
        Map unit = TestHost.storedUnit("127.0.0.2");
        Appliance appliance = Appliances.get("dsr2035-b");
        PowerDeviceSettingsController controller = new PowerDeviceSettingsController();
        SimpleControllerData cd = request(controller, "powerDeviceSettings", "powerDeviceSettings", unit, "1",
            (String[]) PanelDefinition.getPanelDefinition("powerDeviceSettings").getFields().keySet()
                .toArray(new String[0]));
        controller.populateCard();
        assertEquals("enabled", cd.getCardForm().getPropertyValue("buzzer"));

        // The same controller that populated the card takes the save request, with buzzer and
        // over-current protection only.
        cd = request(controller, "powerDeviceSettings", "powerDeviceSettings", unit, "1", "buzzer",
            "overCurrentProtection");
        cd.getCardForm().setPropertyValue("buzzer", "disabled");
        cd.getCardForm().setPropertyValue("overCurrentProtection", "disabled");
        controller.executeSave();
        assertEquals("disabled", String.valueOf(appliance.getValue("dsrSpcDeviceTableBuzzer[1]")));
        assertEquals("disabled", String.valueOf(appliance.getValue("dsrSpcDeviceTableOverCurrentProtection[1]")));

        // below MIB 3.1 the device takes no buzzer
        appliance.setValue("dsrMibMinorVersion", "0");
        // The same form is saved again with buzzer enabled. With the minor version now 0, the
        // buzzer write is skipped, so the value stays disabled.
        cd.getCardForm().setPropertyValue("buzzer", "enabled");
        controller.executeSave();
        assertEquals("disabled", String.valueOf(appliance.getValue("dsrSpcDeviceTableBuzzer[1]")));
    }

    @Test
    void powerDeviceSocketsListTheDevicesSocketsWithTheirDatabaseNames()
    {
        PowerDeviceSocketsController controller = new PowerDeviceSocketsController();
        // Device 1's sockets. Rows are keyed device.socket, so "1.4" is socket 4 of device 1.
        SimpleControllerData cd = request(controller, "powerDeviceSockets", "powerDeviceSockets", m_unit, "1",
            "powerDeviceSocketsList:table");
        controller.populateCard();

        Map rows = cd.getCardForm().getPropertyOptionsMap("powerDeviceSocketsList");
        // Both sides are compared as sorted sets, because only which rows exist is checked, not
        // their order.
        assertEquals(new TreeSet(Arrays.asList("1.1", "1.2", "1.3", "1.4", "1.5", "1.6", "1.7", "1.8")),
            new TreeSet(rows.keySet()));
        // Socket 1.4 is seeded as lockedOn, the same locked outlet that a cascade power-off leaves
        // alone.
        assertEquals(Arrays.asList("Core-Switch", "lockedOn", "Core-Switch", "Outlet 4", "1", "Locked", "0", "0", "5",
            "230", "1.00", "218", "0.95"), rows.get("1.4"));
    }

    @Test
    void powerDeviceSocketNamesArePushedAndPulled() throws Exception
    {
        PowerDeviceSocketsController controller = new PowerDeviceSocketsController();
        // The socket is reached in two hops: from the appliance to device 1 over connection 3.1,
        // then from the device to its socket over connection "2".
        Map device = unitAt(m_unit.get("AvctOid"), "3.1");
        Map socket = unitAt(device.get("AvctOid"), "2");
        TestHost.rename(socket, "Db01-Main");
        SimpleControllerData cd = request(controller, "powerDeviceSockets", "powerDeviceSockets", m_unit, "1",
            "powerDeviceSocketsList:table");
        // Row "1.2" is socket 2 of device 1, the socket just renamed.
        cd.getCardForm().setPropertyValues("powerDeviceSocketsList", Arrays.asList("1.2"));
        controller.executePushNames();
        assertEquals("Db01-Main", value("dsrSpcSocketTableSocketName[1.2]"));

        m_appliance.setValue("dsrSpcSocketTableSocketName[1.2]", "Db01-Spare");
        controller.executePullNames();
        assertEquals("Db01-Spare", unitAt(device.get("AvctOid"), "2").get("AvctName"));
        // Puts the seeded socket name back.
        TestHost.rename(socket, "Db01-PSU");
    }

    @Test
    void powerDeviceSocketsAreSwitchedOnOffAndCycled() throws Exception
    {
        PowerDeviceSocketsController controller = new PowerDeviceSocketsController();
        SimpleControllerData cd = request(controller, "powerDeviceSockets", "powerDeviceSockets", m_unit, "1",
            "powerDeviceSocketsList:table");
        // One press switches every selected row. Socket 1.2 is seeded off.
        cd.getCardForm().setPropertyValues("powerDeviceSocketsList", Arrays.asList("1.2", "1.8"));
        controller.executeOn();
        assertEquals("on", value("dsrSpcSocketTableControlStatus[1.2]"));
        assertEquals("on", value("dsrSpcSocketTableControlStatus[1.8]"));

        // The selection is replaced, not added to, so Off touches 1.1 only.
        cd.getCardForm().setPropertyValues("powerDeviceSocketsList", Arrays.asList("1.1"));
        controller.executeOff();
        assertEquals("off", value("dsrSpcSocketTableControlStatus[1.1]"));

        cd.getCardForm().setPropertyValues("powerDeviceSocketsList", Arrays.asList("1.6"));
        controller.executeCycle();
        // A cycle writes "reboot" to the control value. The control status still reads on.
        assertEquals("reboot", value("dsrSpcSocketTableControl[1.6]"));
        assertEquals("on", value("dsrSpcSocketTableControlStatus[1.6]"));
    }

    @Test
    void powerDeviceSocketSettingsShowAndSaveTheSocket()
    {
        PowerDeviceSocketSettingsController controller = new PowerDeviceSocketSettingsController();
        // Socket 1.2, seeded off. The wakeupState and controlLock prompts are combos, so they get
        // option maps.
        SimpleControllerData cd = request(controller, "powerDeviceSocketSettings", "powerDeviceSocketSettings",
            m_unit, "1.2", "vendor", "nameInDatabase", "index", "controlStatus", "moduleStatus", "current",
            "currentMin", "currentMax", "currentAvg", "power", "inlets", "socketLabel", "minOnTime", "minOffTime",
            "wakeupState:combo", "postOnDelayTime", "controlLock:combo");
        controller.populateCard();

        SimpleFormData fd = cd.getCardForm();
        assertEquals("Db01-PSU", fd.getPropertyValue("nameInDatabase"));
        assertEquals("off", fd.getPropertyValue("controlStatus"));
        assertEquals("normal", fd.getPropertyValue("moduleStatus"));
        assertEquals("1.5", fd.getPropertyValue("currentMax"));
        assertEquals("Outlet 2", fd.getPropertyValue("socketLabel"));
        assertEquals("on", fd.getPropertyValue("wakeupState"));
        // Combo options map stored values to labels, for example "last" to "Last state".
        assertEquals(Map.of("on", "On", "off", "Off", "last", "Last state"), fd.getPropertyOptionsMap("wakeupState"));
        // a Valtarex device has no post-on delay and no control lock
        assertEquals("HIDE_PROMPT", fd.getPropertyValue("postOnDelayTime"));
        // A hidden combo carries HIDE_PROMPT as an option key, where other prompts carry it as
        // their value.
        assertEquals("HIDE_PROMPT", fd.getPropertyOptionsMap("controlLock").get("HIDE_PROMPT"));

        cd = request(controller, "powerDeviceSocketSettings", "powerDeviceSocketSettings", m_unit, "1.2",
            "socketLabel", "minOffTime", "wakeupState:combo");
        cd.getCardForm().setPropertyValue("socketLabel", "Database");
        cd.getCardForm().setPropertyValue("minOffTime", "10");
        cd.getCardForm().setPropertyValue("wakeupState", "last");
        controller.executeSave();
        assertEquals("Database", value("dsrSpcSocketTableLabel[1.2]"));
        assertEquals("10", value("dsrSpcSocketTableMinOffTime[1.2]"));
        assertEquals("last", value("dsrSpcSocketTableWakeupState[1.2]"));
    }

    @Test
    void powerDeviceSocketSettingsBelowMib3KeepThePostOnDelay()
    {
        PowerDeviceSocketSettingsController controller = new PowerDeviceSocketSettingsController();
        // Socket 4.1 belongs to device 4, the ServerTech PDU, whose card shows the post-on delay.
        request(controller, "powerDeviceSocketSettings", "powerDeviceSocketSettings", m_unit, "4.1", "vendor",
            "nameInDatabase", "index", "controlStatus", "moduleStatus", "current", "currentMin", "currentMax",
            "currentAvg", "power", "inlets", "socketLabel", "minOnTime", "minOffTime", "wakeupState:combo",
            "postOnDelayTime", "controlLock:combo");
        controller.populateCard();
        // The major version drops to 2 between populate and save. The save then skips the post-on
        // delay, and the seeded 0 is kept instead of 7.
        m_appliance.setValue("dsrMibMajorVersion", "2");
        SimpleControllerData cd = request(controller, "powerDeviceSocketSettings", "powerDeviceSocketSettings",
            m_unit, "4.1", "postOnDelayTime");
        cd.getCardForm().setPropertyValue("postOnDelayTime", "7");
        controller.executeSave();
        assertEquals("0", value("dsrSpcSocketTablePostOnDelayTime[4.1]"));
    }

    @Test
    void powerDeviceSegmentsListAndSaveTheDevicesSegments() throws Exception
    {
        PowerDeviceSegmentsController segments = new PowerDeviceSegmentsController();
        // Segments are the device's circuits, keyed device.circuit and saved into
        // dsrSpcCircuitTable.
        SimpleControllerData cd = request(segments, "powerDeviceSegments", "powerDeviceSegments", m_unit, "1",
            "powerDeviceSegmentsList:table");
        segments.populateCard();
        Map rows = cd.getCardForm().getPropertyOptionsMap("powerDeviceSegmentsList");
        // In both rows the last column equals current times voltage: 2.3 × 230 = 529 and 1.9 × 230
        // = 437.
        assertEquals(Arrays.asList("1", "2.3", "230", "529"), rows.get("1.1"));
        assertEquals(Arrays.asList("2", "1.9", "230", "437"), rows.get("1.2"));

        PowerDeviceSegmentSettingsController settings = new PowerDeviceSegmentSettingsController();
        cd = request(settings, "powerDeviceSegmentSettings", "powerDeviceSegmentSettings", m_unit, "1.2", "vendor",
            "alarmThreshold", "current", "currentMin", "currentMax", "currentAvg");
        settings.populateCard();
        // The Valtarex SPC on dsr1024-a shows the alarm threshold but hides its currents.
        assertEquals("80", cd.getCardForm().getPropertyValue("alarmThreshold"));
        assertEquals("HIDE_PROMPT", cd.getCardForm().getPropertyValue("currentMax"));

        // a Valtarex PM (on dsr2035-b) shows its currents, given in hundredths of an amp
        cd = request(settings, "powerDeviceSegmentSettings", "powerDeviceSegmentSettings",
            TestHost.storedUnit("127.0.0.2"), "1.2", "vendor", "alarmThreshold", "current", "currentMin", "currentMax",
            "currentAvg");
        settings.populateCard();
        // The four values are current, min, max and average, read from circuit 1.2 of dsr2035-b.
        assertEquals(Arrays.asList("4.05", "3.4", "4.55", "4.0"), Arrays.asList(cd.getCardForm().getPropertyValue("current"),
            cd.getCardForm().getPropertyValue("currentMin"), cd.getCardForm().getPropertyValue("currentMax"),
            cd.getCardForm().getPropertyValue("currentAvg")));

        // The same settings controller was last used on dsr2035-b. This request for m_unit must
        // make the save go to dsr1024-a's circuit 1.2.
        cd = request(settings, "powerDeviceSegmentSettings", "powerDeviceSegmentSettings", m_unit, "1.2",
            "alarmThreshold");
        cd.getCardForm().setPropertyValue("alarmThreshold", "90");
        settings.executeSave();
        assertEquals("90", value("dsrSpcCircuitTableAlarmThreshold[1.2]"));
    }

    @Test
    void powerDeviceInputFeedsListAndSaveTheDevicesInlets()
    {
        PowerDeviceInputFeedsController feeds = new PowerDeviceInputFeedsController();
        SimpleControllerData cd = request(feeds, "powerDeviceInputFeeds", "powerDeviceInputFeeds", m_unit, "1",
            "powerDeviceInputFeedsList:table");
        // Input feeds are the device's inlets, keyed device.inlet. Device 1 has one inlet, 1.1.
        feeds.populateCard();
        // a Valtarex device shows its load in the current column too
        assertEquals(Arrays.asList("1", "normal", "4.2", "0", "1600", "4.2"),
            cd.getCardForm().getPropertyOptionsMap("powerDeviceInputFeedsList").get("1.1"));

        PowerDeviceInputFeedSettingsController settings = new PowerDeviceInputFeedSettingsController();
        cd = request(settings, "powerDeviceInputFeedSettings", "powerDeviceInputFeedSettings", m_unit, "1.1",
            "vendor", "status", "load", "loadMin", "loadMax", "alarmThreshold", "current", "currentMin",
            "currentMax", "currentAvg");
        settings.populateCard();
        assertEquals("normal", cd.getCardForm().getPropertyValue("status"));
        // The load matches the 4.2 in the list row, and loadMax the 1600 shown in the device list.
        assertEquals("4.2", cd.getCardForm().getPropertyValue("load"));
        assertEquals("1600", cd.getCardForm().getPropertyValue("loadMax"));
        // The Valtarex SPC hides the inlet alarm threshold. The next test shows it once the vendor
        // is valtarexPm.
        assertEquals("HIDE_PROMPT", cd.getCardForm().getPropertyValue("alarmThreshold"));

        cd = request(settings, "powerDeviceInputFeedSettings", "powerDeviceInputFeedSettings", m_unit, "1.1",
            "loadMin", "loadMax");
        cd.getCardForm().setPropertyValue("loadMin", "100");
        cd.getCardForm().setPropertyValue("loadMax", "1500");
        settings.executeSave();
        assertEquals("100", value("dsrSpcInletTableLoadMin[1.1]"));
        assertEquals("1500", value("dsrSpcInletTableLoadMax[1.1]"));
    }

    @Test
    void powerDeviceInputFeedSettingsOfAValtarexPmSaveTheAlarmThreshold()
    {
        // Only the vendor of device 1 changes. The other inlet values stay as seeded, and setUp's
        // reset restores the vendor for later tests.
        m_appliance.setValue("dsrSpcDeviceTableVendor[1]", "valtarexPm");
        PowerDeviceInputFeedSettingsController settings = new PowerDeviceInputFeedSettingsController();
        SimpleControllerData cd = request(settings, "powerDeviceInputFeedSettings", "powerDeviceInputFeedSettings",
            m_unit, "1.1", "vendor", "status", "load", "loadMin", "loadMax", "alarmThreshold", "current",
            "currentMin", "currentMax", "currentAvg");
        settings.populateCard();
        assertEquals("80", cd.getCardForm().getPropertyValue("alarmThreshold"));

        cd = request(settings, "powerDeviceInputFeedSettings", "powerDeviceInputFeedSettings", m_unit, "1.1",
            "alarmThreshold");
        cd.getCardForm().setPropertyValue("alarmThreshold", "90");
        settings.executeSave();
        assertEquals("90", value("dsrSpcInletTableAlarmThreshold[1.1]"));
    }

    @Test
    void powerDeviceInputFeedSettingsHideWhatTheDeviceDoesNotReport()
    {
        PowerDeviceInputFeedSettingsController settings = new PowerDeviceInputFeedSettingsController();
        // Row 1.9 is an inlet the device does not report, so status and load are hidden instead of
        // shown empty.
        SimpleControllerData cd = request(settings, "powerDeviceInputFeedSettings", "powerDeviceInputFeedSettings",
            m_unit, "1.9", "vendor", "status", "load", "loadMin", "loadMax", "alarmThreshold", "current",
            "currentMin", "currentMax", "currentAvg");
        settings.populateCard();
        assertEquals("HIDE_PROMPT", cd.getCardForm().getPropertyValue("status"));
        assertEquals("HIDE_PROMPT", cd.getCardForm().getPropertyValue("load"));
    }
}
