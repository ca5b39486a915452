/*
 * Drives the plugin's settings controllers as the host does: one new controller per call, each
 * given a SimpleControllerData built by request(). Tests check both the card form a controller
 * fills and the values it writes to appliance dsr1024-a, or dsr2035-b for the MIB 3.1 OSCAR case.
 * A typical test populates a card, edits values on the same request, runs an execute method on a
 * fresh controller and reads the appliance or the stored unit's extended properties back.
 * Appliance values are reset after each test; tests that pull a name into a stored unit rename it
 * back themselves.
 */
package com.valtarex.dsrPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.appliance.Appliance;
import com.valtarex.appliance.Appliances;
import com.valtarex.dsrPlugin.controllers.AccessVMController;
import com.valtarex.dsrPlugin.controllers.AuthServersController;
import com.valtarex.dsrPlugin.controllers.BaseController;
import com.valtarex.dsrPlugin.controllers.CascadeDeviceSettingsController;
import com.valtarex.dsrPlugin.controllers.CascadeDevicesController;
import com.valtarex.dsrPlugin.controllers.ExitMacroSettingsController;
import com.valtarex.dsrPlugin.controllers.ExitMacrosController;
import com.valtarex.dsrPlugin.controllers.IOModuleSettingsController;
import com.valtarex.dsrPlugin.controllers.IOModulesController;
import com.valtarex.dsrPlugin.controllers.IomModemSettingsController;
import com.valtarex.dsrPlugin.controllers.IomOscarSettingsController;
import com.valtarex.dsrPlugin.controllers.KVMTargetDeviceSettingsController;
import com.valtarex.dsrPlugin.controllers.KVMTargetDevicesController;
import com.valtarex.dsrPlugin.controllers.NetworkSettingsController;
import com.valtarex.dsrPlugin.controllers.SNMPSettingsController;
import com.valtarex.dsrPlugin.controllers.SettingsKVMController;
import com.valtarex.dsrPlugin.controllers.SettingsVMController;
import com.valtarex.dsrPlugin.controllers.TrapSettingsController;
import com.valtarex.dsrPlugin.controllers.VersionsController;
import com.valtarex.dsview.host.SimpleControllerData;
import com.valtarex.dsview.host.SimpleFormData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The appliance settings, IO module, exit macro, KVM target and cascade switch panels, run as the
 * host runs them: a controller per request, given its ControllerData, then populateCard() or the
 * execute...() of the button pressed, on the stand-in appliances' data.
 */
class SettingsPanelsTest
{

    @AfterEach
    void reset()
    {
        // Undoes every appliance write so each test starts from the same table values.
        TestHost.resetAppliances();
    }

    /**
     * A request to a deck's own card, with the appliance as controlling and target unit, the
     * card's prompts ("name" for text, "name:kind" else) and the selected row path, if any.
     */
    private static SimpleControllerData request(String szDeck, Map unit, String szRow, String... aszPrompts)
    {
        return TestHost.request(szDeck, szDeck, unit, szRow, aszPrompts);
    }

    /** Gives a new controller its request, as the host does before each call. */
    private static <T extends BaseController> T host(T controller, SimpleControllerData cd)
    {
        // Controllers are never reused here: each call wraps a new one, and form edits travel in
        // the shared cd between calls.
        controller.setControllerData(cd);
        return controller;
    }

    private static Appliance dsrA()
    {
        return Appliances.get("dsr1024-a");
    }

    private static Map unitA() throws Exception
    {
        return TestHost.storedUnit("127.0.0.1");
    }

    private static Map extended(Map unit) throws Exception
    {
        // Looks the unit up again by AvctOid alone and takes the first match's
        // AvctExtendedProperties, so the test sees what a save wrote to the stored record rather
        // than the unit map fetched earlier.
        Map attributes = new HashMap();
        attributes.put("AvctOid", unit.get("AvctOid"));
        return (Map) ((Map) TestHost.stored("avctUnit", attributes).get(0)).get("AvctExtendedProperties");
    }

    private static List row(SimpleControllerData cd, String szList, String szKey)
    {
        // Returns the column list of one table row by its row key; null when the table has no such
        // row, which the trap test relies on.
        return (List) cd.getCardForm().getPropertyOptionsMap(szList).get(szKey);
    }

    private static String text(String szKey) throws Exception
    {
        // Expected messages come from the same resources the controllers use, so assertions don't
        // depend on their wording.
        return TestHost.HOST.getUtilityService().getResource(szKey);
    }

    @Test
    void networkInfoShowsAndSavesDhcp() throws Exception
    {
        Map unit = unitA();
        // The suffix after the colon sets the prompt kind; DHCPPrompt is a combo whose options map
        // values to labels, and the other two are plain text.
        SimpleControllerData cd = request("networkInfo", unit, null, "DHCPPrompt:combo", "productTypePrompt", "MACAddressPrompt");
        host(new NetworkSettingsController(), cd).populateCard();
        SimpleFormData fd = cd.getCardForm();
        assertEquals("disabled", fd.getPropertyValue("DHCPPrompt"));
        assertEquals("Enabled", fd.getPropertyOptionsMap("DHCPPrompt").get("enabled"));
        assertEquals("DSR1024", fd.getPropertyValue("productTypePrompt"));
        assertEquals("02:e0:86:12:34:56", fd.getPropertyValue("MACAddressPrompt"));

        // Editing the same cd and handing it to a new controller is how the form is posted back on
        // save.
        fd.setPropertyValue("DHCPPrompt", "enabled");
        host(new NetworkSettingsController(), cd).executeSave();
        assertEquals("enabled", dsrA().getValue("dsrDhcpControl"));
        // Besides the appliance, the save marks the stored unit's customized DHCP column with the
        // enabled value.
        assertEquals("column.customized.value.enabled", extended(unit).get("column.customized.dsrDhcp"));
    }

    @Test
    void authServersShowFreeSlotsBlankAndSaveThemAsZero() throws Exception
    {
        SimpleControllerData cd = request("authServerInfo", unitA(), null,
            "IPaddress1Prompt", "IPaddress2Prompt", "IPaddress3Prompt", "IPaddress4Prompt");
        host(new AuthServersController(), cd).populateCard();
        assertEquals("192.0.2.10", cd.getCardForm().getPropertyValue("IPaddress1Prompt"));
        // Slot 2 holds no server, so it shows blank rather than an address.
        assertEquals("", cd.getCardForm().getPropertyValue("IPaddress2Prompt"));

        cd.getCardForm().setPropertyValue("IPaddress1Prompt", "");
        cd.getCardForm().setPropertyValue("IPaddress2Prompt", "192.0.2.11");
        host(new AuthServersController(), cd).executeSave();
        assertEquals(0, cd.getErrorCount());
        assertEquals("0.0.0.0", dsrA().getValue("dsrAuthServerAddressTableIpAddress[1]").toString());
        assertEquals("192.0.2.11", dsrA().getValue("dsrAuthServerAddressTableIpAddress[2]").toString());
    }

    @Test
    void snmpSettingsShowAndSaveManagersAndDestinations() throws Exception
    {
        SimpleControllerData cd = request("snmpSettings", unitA(), null, "manager1", "manager2", "manager3", "manager4",
            "destination1", "destination2", "destination3", "destination4");
        host(new SNMPSettingsController(), cd).populateCard();
        assertEquals("192.0.2.20", cd.getCardForm().getPropertyValue("manager1"));
        assertEquals("192.0.2.30", cd.getCardForm().getPropertyValue("destination1"));
        // Unused destination 2 shows blank, like the free auth server slots.
        assertEquals("", cd.getCardForm().getPropertyValue("destination2"));

        cd.getCardForm().setPropertyValue("manager2", "192.0.2.21");
        cd.getCardForm().setPropertyValue("destination1", "");
        host(new SNMPSettingsController(), cd).executeSave();
        assertEquals("192.0.2.21", dsrA().getValue("dsrSnmpManagerTableIpAddress[2]").toString());
        assertEquals("0.0.0.0", dsrA().getValue("dsrTrapDestinationTableIpAddress[1]").toString());
    }

    @Test
    void trapSettingsListTrapsAndSwitchTheSelectedOnes() throws Exception
    {
        SimpleControllerData cd = request("trapSettings", unitA(), null, "trapList:table");
        host(new TrapSettingsController(), cd).populateCard();
        // A listed trap's row holds its state; trap 8 has no row at all, so it is not offered in
        // the table.
        assertEquals(Arrays.asList("enabled"), row(cd, "trapList", "13"));
        assertNull(row(cd, "trapList", "8"));

        // Disabling 13 and 14, then enabling only 14, shows each action touches just the selected
        // rows: 13 stays disabled.
        cd.getCardForm().setPropertyValues("trapList", Arrays.asList("13", "14"));
        host(new TrapSettingsController(), cd).executeDisable();
        assertEquals("disabled", dsrA().getValue("dsrSnmpTrapConfigTableControl[14]"));
        cd.getCardForm().setPropertyValues("trapList", Arrays.asList("14"));
        host(new TrapSettingsController(), cd).executeEnable();
        assertEquals("enabled", dsrA().getValue("dsrSnmpTrapConfigTableControl[14]"));
        assertEquals("disabled", dsrA().getValue("dsrSnmpTrapConfigTableControl[13]"));
    }

    private static SimpleControllerData kvmSettings(Map unit)
    {
        // Prompt list shared by the two KVM settings tests; every cipher is a checkbox whose value
        // is the text true or false.
        return request("settingsKVM", unit, null, "inactivityTimeout", "enabledInactivity:checkbox", "kbmDES:checkbox",
            "kbm3DES:checkbox", "kbmSSL128:checkbox", "kbmAES:checkbox", "videoDES:checkbox", "video3DES:checkbox",
            "videoSSL128:checkbox", "videoAES:checkbox");
    }

    @Test
    void kvmSettingsShowTimeoutAndCiphersAndSaveThem() throws Exception
    {
        SimpleControllerData cd = kvmSettings(unitA());
        host(new SettingsKVMController(), cd).populateCard();
        SimpleFormData fd = cd.getCardForm();
        assertEquals("15", fd.getPropertyValue("inactivityTimeout"));
        assertEquals("true", fd.getPropertyValue("enabledInactivity"));
        assertEquals("false", fd.getPropertyValue("kbmDES"));
        assertEquals("true", fd.getPropertyValue("videoAES"));

        // Unchecking enabledInactivity saves a timeout of 0 instead of the 15 shown, and checking
        // kbmDES enables keyboard cipher row 1; video cipher row 2 stays enabled.
        fd.setPropertyValue("enabledInactivity", "false");
        fd.setPropertyValue("kbmDES", "true");
        host(new SettingsKVMController(), cd).executeSave();
        assertEquals(Integer.valueOf(0), dsrA().getValue("dsrKvmInactivityTimeout"));
        assertEquals("enabled", dsrA().getValue("dsrKbmEncryptionTableControl[1]"));
        assertEquals("enabled", dsrA().getValue("dsrVideoEncryptionTableControl[2]"));
    }

    @Test
    void vmSettingsShowAndSaveLockModeAndCiphers() throws Exception
    {
        SimpleControllerData cd = request("settingsVM", unitA(), null, "lockToKVM:checkbox", "readOnly:checkbox",
            "vmDES:checkbox", "vm3DES:checkbox", "vm128:checkbox", "vmAES:checkbox");
        host(new SettingsVMController(), cd).populateCard();
        SimpleFormData fd = cd.getCardForm();
        assertEquals("true", fd.getPropertyValue("lockToKVM"));
        assertEquals("true", fd.getPropertyValue("readOnly"));
        assertEquals("true", fd.getPropertyValue("vm128"));
        assertEquals("false", fd.getPropertyValue("vmAES"));

        // Unchecking readOnly saves dsrVmAccessMode as readWrite, lockToKVM stays enabled, and
        // checking vmAES enables row 4 of the virtual media cipher table.
        fd.setPropertyValue("readOnly", "false");
        fd.setPropertyValue("vmAES", "true");
        host(new SettingsVMController(), cd).executeSave();
        assertEquals("readWrite", dsrA().getValue("dsrVmAccessMode"));
        assertEquals("enabled", dsrA().getValue("dsrVmLockToKvm"));
        assertEquals("enabled", dsrA().getValue("dsrVirtualMediaEncryptionTableControl[4]"));
    }

    @Test
    void vmAccessListsOnlineVmModulesAndSwitchesTheSelectedOnes() throws Exception
    {
        SimpleControllerData cd = request("accessVM", unitA(), null, "vmRipList:table");
        host(new AccessVMController(), cd).populateCard();
        // module 3 (ps2) takes no virtual media and module 6 is offline
        assertEquals(Set.of("1", "2", "4", "5"), cd.getCardForm().getPropertyOptionsMap("vmRipList").keySet());
        // Column 0 of a module's row is the name of the server behind it.
        assertEquals("Web01", row(cd, "vmRipList", "1").get(0));

        cd.getCardForm().setPropertyValues("vmRipList", Arrays.asList("2"));
        // Enable sets only the access control of the selected module; disable on module 1 also
        // sets dsrRipTableVmAllowed to disallow.
        host(new AccessVMController(), cd).executeEnable();
        assertEquals("enabled", dsrA().getValue("dsrRipTableVmAccessControl[2]"));
        cd.getCardForm().setPropertyValues("vmRipList", Arrays.asList("1"));
        host(new AccessVMController(), cd).executeDisable();
        assertEquals("disallow", dsrA().getValue("dsrRipTableVmAllowed[1]"));
        assertEquals("disabled", dsrA().getValue("dsrRipTableVmAccessControl[1]"));
    }

    @Test
    void versionsListTheComponentVersions() throws Exception
    {
        SimpleControllerData cd = request("versionInfo", unitA(), null, "versionsList:table");
        host(new VersionsController(), cd).populateCard();
        // Rows are keyed from 1 in table order, each holding a component name then its version.
        assertEquals(Arrays.asList("Application", "4.2.0.12"), row(cd, "versionsList", "1"));
        assertEquals(Arrays.asList("Boot", "1.8.0.3"), row(cd, "versionsList", "2"));
    }

    @Test
    void ioModulesListModulesAndShowAnUpgradeInProgress() throws Exception
    {
        Map unit = unitA();
        SimpleControllerData cd = request("ioModules", unit, null, "ioModulesList:table");
        host(new IOModulesController(), cd).populateCard();
        // Module 6 is offline yet still listed here with all 14 columns, unlike in the virtual
        // media table.
        assertEquals(Arrays.asList("520394-000701", "offline", "usb2", "7", "0", "one", "3.0.0.8", "1.2.0.1", "B",
            "USB 1.1 (full speed)", "disabled", "idle", "3.2.0.1", "RIP0000701"), row(cd, "ioModulesList", "6"));

        cd.getCardForm().setPropertyValues("ioModulesList", Arrays.asList("1"));
        // Upgrade only sets the upgrade control of the selected row; the status text Upgrading
        // appears when the card is populated again, hence the fresh request.
        host(new IOModulesController(), cd).executeUpgrade();
        assertEquals("upgrade", dsrA().getValue("dsrRipTableUpgradeControl[1]"));
        cd = request("ioModules", unit, null, "ioModulesList:table");
        host(new IOModulesController(), cd).populateCard();
        assertEquals("Upgrading", row(cd, "ioModulesList", "1").get(IOModulesController.STATUS));
    }

    @Test
    void ioModulesDeleteOfflineAndSetUsbSpeed() throws Exception
    {
        SimpleControllerData cd = request("ioModules", unitA(), null, "ioModulesList:table");
        // Delete needs no selection: it writes dsrDeleteOfflineRips for the whole appliance, not
        // any table row.
        host(new IOModulesController(), cd).executeDelete();
        assertEquals("delete", dsrA().getValue("dsrDeleteOfflineRips"));

        cd.getCardForm().setPropertyValues("ioModulesList", Arrays.asList("1", "3"));
        // Full speed writes usb11 to each selected row, here 1 and 3; high speed then changes only
        // row 2 to usb20, leaving row 1 at usb11.
        host(new IOModulesController(), cd).executeSetUSBspeedFull();
        assertEquals("usb11", dsrA().getValue("dsrRipTableUsbSpeed[3]"));
        cd.getCardForm().setPropertyValues("ioModulesList", Arrays.asList("2"));
        host(new IOModulesController(), cd).executeSetUSBspeedHigh();
        assertEquals("usb20", dsrA().getValue("dsrRipTableUsbSpeed[2]"));
        assertEquals("usb11", dsrA().getValue("dsrRipTableUsbSpeed[1]"));
    }

    @Test
    void ioModuleSettingsShowTheUsbSpeedAndTheModemPanelHasNoFields() throws Exception
    {
        Map unit = unitA();
        // The row argument 2 selects IO module 2, whose speed is shown by its readable label.
        SimpleControllerData cd = request("ioModuleSettings", unit, "2", "usbSpeed");
        host(new IOModuleSettingsController(), cd).populateCard();
        assertEquals("USB 1.1 (full speed)", cd.getCardForm().getPropertyValue("usbSpeed"));

        // The modem card takes no prompts; populating and saving it must leave the same card in
        // place rather than an error card.
        cd = request("iomModemSettings", unit, "2");
        host(new IomModemSettingsController(), cd).populateCard();
        host(new IomModemSettingsController(), cd).executeSave();
        assertEquals("iomModemSettings", cd.getCardId());
    }

    /**
     * Prompts of the OSCAR card: two combos and two checkboxes, each checkbox showing the inverse
     * of an appliance enable switch.
     */
    private static final String[] OSCAR_PROMPTS = {"defaultPreemptionLevelPrompt:combo", "disableOscarAuth:checkbox",
        "longNameDisplayMode:combo", "disableOscarControl:checkbox"};

    @Test
    void oscarSettingsShowInvertedSwitchesAndSaveThemBackFromMib41() throws Exception
    {
        SimpleControllerData cd = request("iomOscarSettings", unitA(), null);
        host(new IomOscarSettingsController(), cd).populateCard();
        // dsr1024-a gets the oscarNotSupported card instead of the settings form.
        assertEquals("oscarNotSupported", cd.getCardId());

        // MIB 3.1 carries neither the OSCAR control nor the long-name mode; a save leaves them out
        Appliance appliance = Appliances.get("dsr2035-b");
        Map unit = TestHost.storedUnit("127.0.0.2");
        cd = request("iomOscarSettings", unit, null, OSCAR_PROMPTS);
        host(new IomOscarSettingsController(), cd).populateCard();
        SimpleFormData fd = cd.getCardForm();
        assertEquals("3", fd.getPropertyValue("defaultPreemptionLevelPrompt"));
        assertEquals("false", fd.getPropertyValue("disableOscarAuth"));
        // A prompt the MIB lacks gets the value HIDE_PROMPT_AND_SECTION_LABEL, and for the
        // long-name combo that key is also the offered option.
        assertEquals("HIDE_PROMPT_AND_SECTION_LABEL", fd.getPropertyValue("disableOscarControl"));
        assertTrue(fd.getPropertyOptionsMap("longNameDisplayMode").containsKey("HIDE_PROMPT_AND_SECTION_LABEL"));
        // saved unchanged: the host posts back the values of the prompts it shows
        cd = request("iomOscarSettings", unit, null, OSCAR_PROMPTS);
        // Only the shown prompts are set; an unchecked disableOscarAuth saves authentication as
        // enabled, and the configuration control stays unset.
        cd.getCardForm().setPropertyValue("defaultPreemptionLevelPrompt", "3");
        cd.getCardForm().setPropertyValue("disableOscarAuth", "false");
        host(new IomOscarSettingsController(), cd).executeSave();
        assertEquals("iomOscarSettings", cd.getCardId());
        assertEquals("enabled", appliance.getValue("dsrOscarAuthenticationControl"));
        assertNull(appliance.getValue("dsrOscarConfigurationControl"));

        // upgraded to MIB 4.1, it carries both
        appliance.setValue("dsrMibMajorVersion", "4");
        // Raising dsrMibMajorVersion to 4 is what lets the controller read and write the two extra
        // values set here.
        appliance.setValue("dsrOscarConfigurationControl", "enabled");
        appliance.setValue("dsrOscarLongNameDisplayMode", "truncated");
        cd = request("iomOscarSettings", unit, null, OSCAR_PROMPTS);
        host(new IomOscarSettingsController(), cd).populateCard();
        fd = cd.getCardForm();
        assertEquals("false", fd.getPropertyValue("disableOscarControl"));
        assertEquals("truncated", fd.getPropertyValue("longNameDisplayMode"));
        // With the long-name mode supported, its options are exactly the two modes, and the hide
        // key is gone.
        assertEquals(Map.of("truncated", "Truncated", "scrolling", "Scrolling"),
            fd.getPropertyOptionsMap("longNameDisplayMode"));

        fd.setPropertyValue("defaultPreemptionLevelPrompt", "4");
        // Each checkbox is inverted on save: checked disableOscarAuth and disableOscarControl
        // write disabled, and the stored unit's customized OSCAR column follows with the disabled
        // value.
        fd.setPropertyValue("disableOscarAuth", "true");
        fd.setPropertyValue("disableOscarControl", "true");
        fd.setPropertyValue("longNameDisplayMode", "scrolling");
        host(new IomOscarSettingsController(), cd).executeSave();
        assertEquals(Integer.valueOf(4), appliance.getValue("dsrOscarDefaultPreemptionLevel"));
        assertEquals("disabled", appliance.getValue("dsrOscarAuthenticationControl"));
        assertEquals("disabled", appliance.getValue("dsrOscarConfigurationControl"));
        assertEquals("scrolling", appliance.getValue("dsrOscarLongNameDisplayMode"));
        assertEquals("column.customized.value.disabled", extended(unit).get("column.customized.dsrOscar"));
    }

    @Test
    void exitMacrosListTheMacros() throws Exception
    {
        SimpleControllerData cd = request("exitMacros", unitA(), null, "exitMacrosList:table");
        host(new ExitMacrosController(), cd).populateCard();
        // Rows are keyed by macro index; row 2 is macro 2 with its two columns.
        assertEquals(Arrays.asList("Macro 2", "Scroll Lock twice"), row(cd, "exitMacrosList", "2"));
    }

    @Test
    void exitMacroSettingsShowTheDecodedMacroAndSaveItEncoded() throws Exception
    {
        SimpleControllerData cd = request("exitMacroSettings", unitA(), "1", "macroName", "macroValue",
            "targetMembership:list");
        host(new ExitMacroSettingsController(), cd).populateCard();
        SimpleFormData fd = cd.getCardForm();
        assertEquals("Ctrl-Alt-Del", fd.getPropertyValue("macroName"));
        // The stored bytes are shown as comma-separated number pairs joined by colons;
        // targetMembership maps server index to name, and its selected values are the servers
        // using this macro.
        assertEquals("224:0,226:0,76:2,226:1,224:1", fd.getPropertyValue("macroValue"));
        assertEquals("Build01", fd.getPropertyOptionsMap("targetMembership").get("6"));
        assertEquals(Arrays.asList("1", "6"), fd.getPropertyValues("targetMembership"));

        fd.setPropertyValue("macroName", "Caps twice");
        // A trailing comma is accepted; traced through the expected bytes, each 57:2 becomes
        // 0x39,0 then 0x39,1, and 3:10 becomes 10,6.
        fd.setPropertyValue("macroValue", "57:2,3:10,57:2,");
        fd.setPropertyValues("targetMembership", Arrays.asList("3", "6"));
        host(new ExitMacroSettingsController(), cd).executeSave();
        assertEquals("Caps twice", dsrA().getValue("dsrExitMacroTableName[1]"));
        assertEquals(Arrays.toString(new byte[] {0x39, 0, 0x39, 1, 10, 6, 0x39, 0, 0x39, 1}),
            Arrays.toString((byte[]) dsrA().getValue("dsrExitMacroTableValue[1]")));
        // Membership is stored per server: deselected server 1 drops to 0, selected 3 and 6 get
        // macro 1, and server 2, on macro 2, is untouched.
        assertEquals(Integer.valueOf(0), dsrA().getValue("dsrServerTableExitMacroSetting[1]"));
        assertEquals(Integer.valueOf(1), dsrA().getValue("dsrServerTableExitMacroSetting[3]"));
        assertEquals(Integer.valueOf(1), dsrA().getValue("dsrServerTableExitMacroSetting[6]"));
        assertEquals(Integer.valueOf(2), dsrA().getValue("dsrServerTableExitMacroSetting[2]"));
    }

    @Test
    void kvmTargetsListPathsAndSettingsShowOneTarget() throws Exception
    {
        Map unit = unitA();
        SimpleControllerData cd = request("kvmTargetDevices", unit, null, "kvmTargetDevicesList:table");
        host(new KVMTargetDevicesController(), cd).populateCard();
        // Row keys are port, RIP id, channel and a fourth index; the path joins appliance with
        // port, RIP, switch with channel and target by arrows, the RIP first when the switch sits
        // behind it.
        assertEquals(Arrays.asList("App01", "App01", "DSR1024-Lab(5)\u2192520394-000501\u2192Rack5-Switch(1)\u2192App01",
            "1", "520394-000501", "5"), row(cd, "kvmTargetDevicesList", "5,520394-000501,1,4"));
        assertEquals("Build01", row(cd, "kvmTargetDevicesList", "6,520394-000601,3,6").get(1));

        cd = request("kvmTargetDeviceSettings", unit, "6,520394-000601,3,6", "nameInAppliance", "nameInDatabase",
            "connection", "port", "ioModule", "channel");
        host(new KVMTargetDeviceSettingsController(), cd).populateCard();
        assertEquals("6", cd.getCardForm().getPropertyValue("port"));
        assertEquals("Build01", cd.getCardForm().getPropertyValue("nameInDatabase"));
        // On port 6 the switch has no RIP, so the target's own RIP comes after the switch in the
        // path.
        assertEquals("DSR1024-Lab(6)\u2192Rack6-Switch(3)\u2192520394-000601\u2192Build01",
            cd.getCardForm().getPropertyValue("connection"));
    }

    @Test
    void kvmTargetSettingsPathIsThatOfItsOwnRip() throws Exception
    {
        // port 1's RIP id contains the id of port 3's, and is found first by the text search
        dsrA().setValue("dsrServerTableRipId[1]", "520394-0003011");
        dsrA().setValue("dsrRipTableRipId[1]", "520394-0003011");
        // The expected path is port 3's, so the lookup matches the whole RIP id rather than the
        // first row containing it.
        SimpleControllerData cd = request("kvmTargetDeviceSettings", unitA(), "3,520394-000301,0,3", "nameInAppliance",
            "nameInDatabase", "connection", "port", "ioModule", "channel");
        host(new KVMTargetDeviceSettingsController(), cd).populateCard();
        // The card form already holds the result, so the appliance is reset and the unit fetched
        // again before the check.
        TestHost.resetAppliances();
        unitA();
        assertEquals("DSR1024-Lab(3)\u2192520394-000301\u2192Mail01", cd.getCardForm().getPropertyValue("connection"));
    }

    @Test
    void kvmTargetsPushAndPullNames() throws Exception
    {
        SimpleControllerData cd = request("kvmTargetDevices", unitA(), null, "kvmTargetDevicesList:table");
        // Selecting channel 2 behind port 5 pushes App02's name with that channel and sets the
        // server table update control.
        cd.getCardForm().setPropertyValues("kvmTargetDevicesList", Arrays.asList("5,520394-000501,2,5"));
        host(new KVMTargetDevicesController(), cd).executePushNames();
        assertEquals("App02", dsrA().getValue("dsrModifiedServerName"));
        assertEquals(Integer.valueOf(2), dsrA().getValue("dsrServerSwitchChannel"));
        assertEquals("update", dsrA().getValue("dsrUpdateServerTableControl"));

        // The appliance's name for server row 2 becomes Db02; pulling copies it into the stored
        // unit, found by that name, and the rename puts back the name other tests look up.
        dsrA().setValue("dsrServerTableServerName[2]", "Db02");
        cd.getCardForm().setPropertyValues("kvmTargetDevicesList", Arrays.asList("2,520394-000201,0,2"));
        host(new KVMTargetDevicesController(), cd).executePullNames();
        Map target = TestHost.unitNamed("Db02");
        assertNotNull(target);
        TestHost.rename(target, "Db01");
    }

    @Test
    void cascadeSwitchesListAndSettingsShowOneSwitch() throws Exception
    {
        Map unit = unitA();
        SimpleControllerData cd = request("cascadeDevices", unit, null, "cascadeDevicesList:table");
        host(new CascadeDevicesController(), cd).populateCard();
        assertEquals(Arrays.asList("5", "4", "Rack5-Switch", "Rack5-Switch", "online", "520394-000501"),
            row(cd, "cascadeDevicesList", "5,520394-000501,0,1"));
        // DB_NAME indexes the database-name column, so a switch on no IO module still shows its
        // stored name.
        assertEquals("Rack6-Switch", row(cd, "cascadeDevicesList", "6,   ,0,2").get(CascadeDevicesController.DB_NAME));

        cd = request("cascadeDeviceSettings", unit, "5,520394-000501,0,1", "port", "ioModule", "nameInDatabase");
        host(new CascadeDeviceSettingsController(), cd).populateCard();
        assertEquals("5", cd.getCardForm().getPropertyValue("port"));
        assertEquals("Rack5-Switch", cd.getCardForm().getPropertyValue("nameInDatabase"));
    }

    @Test
    void cascadeSwitchesPushAndPullNames() throws Exception
    {
        SimpleControllerData cd = request("cascadeDevices", unitA(), null, "cascadeDevicesList:table");
        // a switch on no IO module is pushed with no RIP
        cd.getCardForm().setPropertyValues("cascadeDevicesList", Arrays.asList("6,   ,0,2"));
        host(new CascadeDevicesController(), cd).executePushNames();
        assertEquals("Rack6-Switch", dsrA().getValue("dsrCsModifiedName"));
        assertNull(dsrA().getValue("dsrCsRipId"));

        cd.getCardForm().setPropertyValues("cascadeDevicesList", Arrays.asList("5,520394-000501,0,1"));
        host(new CascadeDevicesController(), cd).executePushNames();
        assertEquals("Rack5-Switch", dsrA().getValue("dsrCsModifiedName"));
        // The second push overwrites the single set of cascade push values with port 5 and its
        // RIP.
        assertEquals(Integer.valueOf(5), dsrA().getValue("dsrCsInputPort"));
        assertEquals("520394-000501", dsrA().getValue("dsrCsRipId"));

        // The key's last field, 2, is the cascade table row the pull reads the new name from.
        dsrA().setValue("dsrCsTableSwitchName[2]", "Rack6-Top");
        cd.getCardForm().setPropertyValues("cascadeDevicesList", Arrays.asList("6,   ,0,2"));
        host(new CascadeDevicesController(), cd).executePullNames();
        Map cascade = TestHost.unitNamed("Rack6-Top");
        assertNotNull(cascade);
        TestHost.rename(cascade, "Rack6-Switch");
    }

    @Test
    void addressesAreCheckedBeforeAnythingIsWritten() throws Exception
    {
        Map unit = unitA();
        SimpleControllerData cd = request("authServerInfo", unit, null, "IPaddress1Prompt", "IPaddress2Prompt");
        // 300 is out of range for an IPv4 octet; the error is keyed by prompt and reads the prompt
        // label, a space and the general address error.
        cd.getCardForm().setPropertyValue("IPaddress2Prompt", "192.0.2.300");
        host(new AuthServersController(), cd).executeSave();
        assertEquals(text("form.authServerInfo.IPAddress2Prompt.label") + " " + text("errors.ipAddr"),
            cd.getErrors().get("IPaddress2Prompt"));
        assertFalse(cd.getErrors().containsKey("IPaddress1Prompt"));
        assertEquals("192.0.2.10", dsrA().getValue("dsrAuthServerAddressTableIpAddress[1]").toString());

        cd = request("snmpSettings", unit, null, "manager1", "destination1");
        // Two :: groups make this IPv6 manager invalid; the valid destination is not written
        // either, and the same card is shown again.
        cd.getCardForm().setPropertyValue("manager1", "fd00::1::2");
        cd.getCardForm().setPropertyValue("destination1", "fd00::30");
        host(new SNMPSettingsController(), cd).executeSave();
        assertEquals(1, cd.getErrorCount());
        assertEquals("snmpSettings", cd.getCardId());
        assertEquals("192.0.2.30", dsrA().getValue("dsrTrapDestinationTableIpAddress[1]").toString());
    }

    @Test
    void kvmSettingsNeedOneKeyboardCipher() throws Exception
    {
        SimpleControllerData cd = kvmSettings(unitA());
        host(new SettingsKVMController(), cd).populateCard();
        // kbmDES is already unchecked from populate, so this leaves no keyboard cipher; the error
        // sits on kbmSSL128 and row 2 stays enabled.
        for (String szCipher : new String[] {"kbm3DES", "kbmSSL128", "kbmAES"})
        {
            cd.getCardForm().setPropertyValue(szCipher, "false");
        }
        host(new SettingsKVMController(), cd).executeSave();
        assertEquals(text("form.settingsKVM.encryption.error"), cd.getErrors().get("kbmSSL128"));
        assertEquals("enabled", dsrA().getValue("dsrKbmEncryptionTableControl[2]"));
    }

    @Test
    void anUnreachableApplianceShowsTheErrorCard() throws Exception
    {
        // Copying the unit changes the address only for these requests; no appliance answers at
        // 127.0.0.99.
        Map unit = new HashMap(unitA());
        unit.put("AvctAddress", "127.0.0.99");
        SimpleControllerData cd = request("settingsKVM", unit, null, "inactivityTimeout");
        host(new SettingsKVMController(), cd).populateCard();
        assertEquals("errorGeneral", cd.getCardId());
        // The message goes on the deck form, not the card form.
        assertEquals(text("form.errorGeneral.communications.label"), cd.getDeckForm().getPropertyValue("errorMessage"));

        cd = request("ioModules", unit, null, "ioModulesList:table");
        cd.getCardForm().setPropertyValues("ioModulesList", Arrays.asList("1"));
        // A USB speed change on an unreachable appliance shows its own offline-USB message rather
        // than the communications one.
        host(new IOModulesController(), cd).executeSetUSBspeedFull();
        assertEquals("errorGeneral", cd.getCardId());
        assertEquals(text("form.errorGeneral.device.offline.usb.label"), cd.getDeckForm().getPropertyValue("errorMessage"));

        cd = request("authServerInfo", unit, null, "IPaddress1Prompt");
        cd.getCardForm().setPropertyValue("IPaddress1Prompt", "192.0.2.12");
        // A save also switches to the error card, here with an address that passes validation.
        host(new AuthServersController(), cd).executeSave();
        assertEquals("errorGeneral", cd.getCardId());

        cd = request("exitMacroSettings", unit, "1", "macroName", "macroValue", "targetMembership:list");
        cd.getCardForm().setPropertyValue("macroName", "Caps twice");
        cd.getCardForm().setPropertyValue("macroValue", "57:2");
        // The macro save likewise ends on the error card when the appliance can't be reached.
        host(new ExitMacroSettingsController(), cd).executeSave();
        assertEquals("errorGeneral", cd.getCardId());
    }
}
