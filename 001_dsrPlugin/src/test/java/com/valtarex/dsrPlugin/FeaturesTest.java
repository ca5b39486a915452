/*
 * Drives the session, enrollment, configuration file, upgrade, session launch and port info
 * features through the host's configuration and fault interfaces, on the appliance dsr1024-a.
 * setUp resets the appliances before storing the unit. Every test therefore starts from the same
 * appliance values, with m_appliance used to read back what the plug-in wrote. The pull, push,
 * fileMap, text and session helpers build the map shapes the file and session calls take, and
 * unpack their answers.
 */
package com.valtarex.dsrPlugin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.appliance.Appliance;
import com.valtarex.appliance.Appliances;
import com.valtarex.dsrPlugin.helpers.XmlHelper;
import com.valtarex.dsrPlugin.nmms.interfaces.PortInfoFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.ConnectionPath;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;
import com.valtarex.dsrPlugin.nmms.sessionlaunch.AbstractAdsap2SessionLaunchSupport;
import com.valtarex.dsrPlugin.nmms.sessionlaunch.Adsap2SessionInfo;
import com.valtarex.dsrPlugin.services.BuiltInNmmParser;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Session, Enrollment, ConfigFile and Upgrade features, called as the host calls them on the
 * stand-in appliance dsr1024-a (127.0.0.1).
 */
class FeaturesTest
{
    /**
     * The configuration that pulling avctConfig yields after a reset. A push of another category
     * must leave it in file row 1.
     */
    private static final String CONFIG = "hostname=DSR1024-A\ndhcp=disabled\n";

    /**
     * Set afresh in setUp before each test.
     */
    private ConfigManagementInterface m_config;
    private FaultManagementInterface m_fault;
    private Appliance m_appliance;
    private Map m_unit;

    @BeforeEach
    void setUp() throws Exception
    {
        m_config = TestHost.ADD_ON.getConfigManagementInterface();
        m_fault = TestHost.ADD_ON.getFaultManagementInterface();
        // The reset runs before storedUnit, so the unit is stored from the reset appliance values.
        TestHost.resetAppliances();
        m_appliance = Appliances.get("dsr1024-a");
        m_unit = TestHost.storedUnit("127.0.0.1");
    }

    @Test
    void getSessionInformationListsTheSessionTable() throws Exception
    {
        Map target = new HashMap();
        target.put("AvctOid", m_unit.get("AvctOid"));
        // The target map is given just the stored unit's OID, and the sessions come back as a list
        // under AvctList.
        List sessions = (List) m_fault.getSessionInformation(m_unit, target).get("AvctList");

        assertEquals(2, sessions.size());
        Map vm = session(sessions, "2");
        // The session id is a path from avctRoot through each connection, joined by bars and
        // written as port, type and identifier. Here it is port 5 to the cascade switch, then port
        // 2 on that switch.
        assertEquals("avctRoot|5,avctKvm,520394-000501|2,avctKvm,2", vm.get("avctId"));
        Map attributes = (Map) vm.get("AvctAttributes");
        assertEquals("operator", attributes.get("AvctUser"));
        assertEquals("Admin", attributes.get("AvctOwner"));
        assertEquals("avctVirtualMedia", attributes.get("AvctMode"));
        // Sessions are found by the id in their attributes, not by list position.
        assertEquals("avctExclusive", ((Map) session(sessions, "1").get("AvctAttributes")).get("AvctMode"));
    }

    @Test
    void disconnectSessionTerminatesItsRow() throws Exception
    {
        // Disconnecting session 2 writes terminate into its row's control column.
        m_fault.disconnectSession(m_unit, new HashMap(), Map.of("AvctId", "2"));

        assertEquals("terminate", m_appliance.getValue("dsrSessionTableControl[2]"));
        // Only the named row changes; row 1 keeps noAction.
        assertEquals("noAction", m_appliance.getValue("dsrSessionTableControl[1]"));
    }

    @Test
    void enrollSetsCertificatesAuthServerTrapDestinationAndSecureMode() throws Exception
    {
        // Starting from trustall lets the last assertion show that enrollment switched the mode to
        // secure.
        m_appliance.setValue("dsrDsSecurityMode", "trustall");

        Map result = m_config.enroll(new HashMap(m_unit), Map.of("avctSecureMode", Boolean.TRUE));

        assertNotNull(result.get("AvctUnitCertificate"));
        // The certificate returned to the host is the one now installed on the appliance.
        assertEquals(result.get("AvctUnitCertificate"), m_appliance.getApplianceCertificate());
        assertNotNull(m_appliance.getHostCertificate());
        assertEquals("secure", m_appliance.getValue("dsrDsSecurityMode"));
        // A unit that took the certificate gets the host first; the entry there moves down.
        assertEquals("127.0.0.1", m_appliance.getValue("dsrAuthServerAddressTableInetAddress[1]"));
        assertEquals("192.0.2.10", m_appliance.getValue("dsrAuthServerAddressTableInetAddress[2]"));
        // The last free trap destination row takes the host.
        assertEquals("127.0.0.1", m_appliance.getValue("dsrTrapDestinationTableIpAddress[4]").toString());
    }

    @Test
    void deenrollClearsCertificatesAuthServerAndSecureMode() throws Exception
    {
        Map enrolled = new HashMap(m_unit);
        // The enrollment result, including the unit certificate, is merged into the stored unit,
        // and deenroll is given that merged map.
        enrolled.putAll(m_config.enroll(new HashMap(m_unit), Map.of("avctSecureMode", Boolean.TRUE)));

        m_config.deenroll(enrolled);

        assertNull(m_appliance.getHostCertificate());
        assertEquals("unassigned", m_appliance.getValue("dsrDsSecurityCredentials"));
        assertEquals("trustall", m_appliance.getValue("dsrDsSecurityMode"));
        // Row 1 of the auth server table is cleared to the all-zero address, while row 2 keeps the
        // entry enrollment had moved down.
        assertEquals("0.0.0.0", m_appliance.getValue("dsrAuthServerAddressTableInetAddress[1]"));
        assertEquals("192.0.2.10", m_appliance.getValue("dsrAuthServerAddressTableInetAddress[2]"));
    }

    @Test
    void pullFileReadsConfigUserDatabaseAndTemplate() throws Exception
    {
        Map config = pull("avctConfig");
        // File types name the model and the category; the template yields only the dhcp line of
        // the configuration.
        assertEquals("avctDsr1024Config", config.get("AvctFileType"));
        assertEquals(CONFIG, text(config));
        assertEquals("users=Admin,operator\n", text(pull("avctUserConfig")));
        Map template = pull("avctConfigTemplate");
        assertEquals("avctDsr1024ConfigTemplate", template.get("AvctFileType"));
        assertEquals("dhcp=disabled\n", text(template));
    }

    @Test
    void pushFileRestoresConfigUserDatabaseAndTemplate() throws Exception
    {
        // A configuration push asks for a reboot and a user database push does not.
        assertEquals(Boolean.TRUE, push("avctConfig", "hostname=NEW\n", null).get("AvctReboot"));
        assertEquals(Boolean.FALSE, push("avctUserConfig", "users=Admin\n", null).get("AvctReboot"));
        Map template = push("avctConfigTemplate", "dhcp=enabled\n", "avctFilePushReasonProvisioning");

        // A template pushed for provisioning asks for a reboot, and its answer is classified as a
        // file operation.
        assertEquals(Boolean.TRUE, template.get("AvctReboot"));
        assertEquals("avctFileOperation", template.get("AvctClassification"));
        // Each category lands in its own file table row: configuration in row 1, user database in
        // 2, template in 4.
        assertArrayEquals("hostname=NEW\n".getBytes(), (byte[]) m_appliance.getValue("dsrFileTableData[1]"));
        assertArrayEquals("users=Admin\n".getBytes(), (byte[]) m_appliance.getValue("dsrFileTableData[2]"));
        assertArrayEquals("dhcp=enabled\n".getBytes(), (byte[]) m_appliance.getValue("dsrFileTableData[4]"));
    }

    @Test
    void pushFileUpgradesApplianceAndCycladesFirmware() throws Exception
    {
        // Appliance firmware goes to row 8 and asks for a reboot.
        assertEquals(Boolean.TRUE, push("avctFirmware", "dsr image", null).get("AvctReboot"));
        Map fileMap = fileMap("avctFirmware", "pm image");
        fileMap.put("AvctFileType", "avctCycladesPM");

        // A firmware file with the other file type goes to row 16 and asks for none.
        assertEquals(Boolean.FALSE, m_config.pushFile(m_unit, m_unit, fileMap).get("AvctReboot"));
        assertArrayEquals("dsr image".getBytes(), (byte[]) m_appliance.getValue("dsrFileTableData[8]"));
        assertArrayEquals("pm image".getBytes(), (byte[]) m_appliance.getValue("dsrFileTableData[16]"));
    }

    @Test
    void sessionLaunchUsesTheApcpPortsOfAnApplianceWhoseNmmHasApcp() throws Exception
    {
        Unit appliance = new Unit(m_unit);
        // The first target-side connection of the stored appliance gives the path that channels
        // are determined for.
        ConnectionPath cp = new ConnectionPath((UnitConnection) appliance.getTargetSideUnitMappings().get(0));
        Adsap2SessionInfo a2si = new Adsap2SessionInfo(0, appliance, null, null);

        ((AbstractAdsap2SessionLaunchSupport) appliance.getNmm().getFeatureInterface("SessionLaunch")).determineChannels(a2si, cp);

        Map channels = a2si.getChannels();
        // The video port is taken from the appliance, not from the defaults of the session info.
        assertEquals(2068, ((Adsap2SessionInfo.Channel) channels.get(Adsap2SessionInfo.CHANNEL_VIDEO)).getPort());
        // Row 3 of the virtual media encryption table is enabled.
        assertTrue(((Adsap2SessionInfo.Channel) channels.get(Adsap2SessionInfo.CHANNEL_VIRTUAL_MEDIA)).isEncrypted());
    }

    @Test
    void portInfoReadsTheTargetSidePortsOfItsFeatureElement() throws Exception
    {
        // A small NMM description parsed from text, whose PortInfo feature declares two kvm port
        // ranges and one serial port on the target side.
        String szNmm = """
            <nmm>
              <ids>
                <id type="dsview">avctPortInfoTest</id>
              </ids>
              <features>
                <feature name="PortInfo" class="com.valtarex.dsrPlugin.nmms.PortInfoSupport">
                  <targetside>
                    <ports>
                      <port supports="kvm">1-4</port>
                      <port supports="kvm">5-8</port>
                      <port supports="serial">1</port>
                    </ports>
                  </targetside>
                </feature>
              </features>
            </nmm>
            """;
        Nmm nmm = new BuiltInNmmParser(XmlHelper.readDocument(new StringReader(szNmm)).getDocumentElement()).getNmm();
        PortInfoFeatureInterface portInfo = (PortInfoFeatureInterface) nmm.getFeatureInterface("PortInfo");

        // Ranges of the same kind are joined with commas into a single entry: kvm under 1 and
        // serial under 2.
        assertEquals(List.of("1-4,5-8"), portInfo.getTargetSidePorts(1));
        assertEquals(List.of("1"), portInfo.getTargetSidePorts(2));
    }

    /**
     * Error paths: an unreachable unit, a session that is gone, a file of an unknown category, a
     * template push without its reason.
     */
    @Test
    void errorPaths() throws Exception
    {
        // A copy, so m_unit stays intact for the later calls of this test.
        Map unreachable = new HashMap(m_unit);
        unreachable.put("AvctAddress", "127.0.0.99");
        assertThrows(DSViewException.class,
            () -> m_config.enroll(unreachable, Map.of("avctSecureMode", Boolean.TRUE)));

        // No session row 9 exists, so disconnecting it throws.
        assertThrows(DSViewException.class,
            () -> m_fault.disconnectSession(m_unit, new HashMap(), Map.of("AvctId", "9")));

        // Every category that is not avctConfig, firmware or a template restores the user database.
        assertEquals(Boolean.FALSE, push("avctSomethingElse", "x\n", null).get("AvctReboot"));
        // The fallback writes to row 2 and leaves CONFIG in row 1 untouched.
        assertArrayEquals("x\n".getBytes(), (byte[]) m_appliance.getValue("dsrFileTableData[2]"));
        assertArrayEquals(CONFIG.getBytes(), (byte[]) m_appliance.getValue("dsrFileTableData[1]"));

        // A template push for neither provisioning nor replacement fails instead of reporting a push.
        assertThrows(DSViewException.class, () -> push("avctConfigTemplate", "dhcp=enabled\n", null));
    }

    /**
     * Pulls by category alone, passing the stored unit for both unit arguments.
     */
    private Map pull(String szCategory) throws DSViewException
    {
        return m_config.pullFile(m_unit, m_unit, Map.of("AvctFileCategory", szCategory));
    }

    /**
     * The reason key is left out when szReason is null; the failing template push relies on that.
     */
    private Map push(String szCategory, String szData, String szReason) throws DSViewException
    {
        Map fileMap = fileMap(szCategory, szData);
        if (szReason != null)
        {
            fileMap.put("AvctFilePushReason", szReason);
        }
        return m_config.pushFile(m_unit, m_unit, fileMap);
    }

    /**
     * The data is sent as a stream of the string's bytes in the platform default charset, which
     * text decodes the same way.
     */
    private static Map fileMap(String szCategory, String szData)
    {
        Map fileMap = new HashMap();
        fileMap.put("AvctFileCategory", szCategory);
        fileMap.put("AvctFileDataInputstream", new ByteArrayInputStream(szData.getBytes()));
        return fileMap;
    }

    private static String text(Map fileData) throws Exception
    {
        // readAllBytes drains the stream, so each pulled map can be read only once.
        return new String(((InputStream) fileData.get("AvctFileDataInputstream")).readAllBytes());
    }

    /**
     * Returns the session whose attributes hold the id, or null when none matches.
     */
    private static Map session(List sessions, String szId)
    {
        for (Iterator iter = sessions.iterator(); iter.hasNext();)
        {
            Map session = (Map) iter.next();
            if (szId.equals(((Map) session.get("AvctAttributes")).get("AvctId")))
            {
                return session;
            }
        }
        return null;
    }
}
