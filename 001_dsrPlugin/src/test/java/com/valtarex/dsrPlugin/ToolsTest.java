/*
 * Exercises the add-on's tool interface against the unit stored for 127.0.0.1. It checks which
 * tools are offered for the appliance and for targets looked up by name, and the reply to a
 * virtual media pre-authorisation request. Each test stores the unit afresh and resets the
 * appliances afterwards, so a value one test writes, such as an IO module status, does not carry
 * into the next. Targets come from OperationsTest.target.
 */
package com.valtarex.dsrPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.appliance.Appliances;
import com.valtarex.dsview.external.nmmapi.ToolInterface;

import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The tools the plug-in offers and KVM / virtual media session pre-authorisation by ADSAP2
 * (ToolInterface), for the appliance dsr1024-a and its targets.
 */
class ToolsTest
{
    /**
     * Replaced before every test by a new discovery of the same address.
     */
    private Map m_unit;

    @BeforeEach
    void storeAppliance() throws Exception
    {
        m_unit = TestHost.storedUnit("127.0.0.1");
    }

    /**
     * The reset runs only after each test, which leaves seeded values in place for the discovery
     * in the next test's setup.
     */
    @AfterEach
    void resetAppliances()
    {
        TestHost.resetAppliances();
    }

    /**
     * Fetched on each use from the single add-on that TestHost sets up once per run.
     */
    private static ToolInterface tools() throws Exception
    {
        return TestHost.ADD_ON.getToolInterface();
    }

    /** A virtual media session for the user alice, as the host asks for it. */
    private static Map vmSetup()
    {
        // The type, user and preemption level set here are the values the reply assertions expect
        // to see echoed back.
        Map properties = new HashMap();
        properties.put("AvctClassification", "avctToolSetup");
        properties.put("avctToolSetup", "avctToolSetupPreAuth");
        properties.put("avctToolSessionMode", "avctShare");
        properties.put("avctToolSessionType", "avctVm");
        properties.put("avctToolSetupUser", "alice");
        properties.put("avctToolSetupPreemption", Integer.valueOf(3));
        properties.put("avctToolSetupRights", "avctRightUserAdmin");
        return properties;
    }

    @Test
    void toolsFollowTheTarget() throws Exception
    {
        // isToolSupported looks at the unit alone; isToolSupportedByTarget also takes the target
        // and an empty map of further properties.
        assertTrue(tools().isToolSupported("myViewer", m_unit));
        assertTrue(tools().isToolSupportedByTarget("myViewer", m_unit, OperationsTest.target("App01"), new HashMap()));

        // With the appliance as both controlling unit and target, the first tool listed is the
        // power device one.
        List applianceTools = tools().getToolList(m_unit, m_unit);
        assertEquals("managePowerDevicesTool", ((Map) applianceTools.get(0)).get("avctTool"));
        // App01 sits behind the cascade switch on port 5, which this appliance controls
        List targetTools = tools().getToolList(m_unit, OperationsTest.target("App01"));
        assertEquals("myViewer", ((Map) targetTools.get(0)).get("avctTool"));
        // a power device has no KVM controller
        assertTrue(tools().getToolList(m_unit, OperationsTest.target("PDU-Rack1")).isEmpty());
    }

    @Test
    void preAuthorisationAnswersWithTheSessionCertificate() throws Exception
    {
        Map reply = tools().performToolSetup(m_unit, OperationsTest.target("Web01"), vmSetup());

        // avctNoError marks success. AvctType, AvctUser and AvctPreemptionLevel echo the request's
        // avctVm, user and level 3.
        assertEquals("avctNoError", reply.get("avctSessionStatus"));
        assertEquals("avctVm", reply.get("AvctType"));
        assertEquals("alice", reply.get("AvctUser"));
        assertEquals(Integer.valueOf(3), reply.get("AvctPreemptionLevel"));
        // The certificate's subject is the user name alone, in the form CN=name.
        assertEquals("CN=alice", ((X509Certificate) reply.get("avctToolSetupReplyCert")).getSubjectX500Principal().getName());
        // Channels form a map by channel name, and each holds its own settings, such as the
        // encryption flag and the port.
        Map channels = (Map) reply.get("avctSessionChannel");
        assertEquals(Boolean.TRUE, ((Map) channels.get("avctSessionChannelVirtualMedia")).get("avctSessionChannelEncrypted"));
        assertEquals(Integer.valueOf(2068), ((Map) channels.get("avctSessionChannelKM")).get("avctSessionChannelPort"));
    }

    @Test
    void preAuthorisationReportsAnUpgradingIoModuleOnTheCascadePath() throws Exception
    {
        // App01's path runs through the IO module of port 5 (RIP row 4)
        Appliances.get("dsr1024-a").setValue("dsrRipTableStatus[4]", "upgrading");

        // Same request as the success case, but the target's path passes the upgrading module, so
        // the status becomes avctUpgrading instead of avctNoError.
        Map reply = tools().performToolSetup(m_unit, OperationsTest.target("App01"), vmSetup());

        assertEquals("avctUpgrading", reply.get("avctSessionStatus"));
    }

    @Test
    void unreachableApplianceGivesNoSessionStatus() throws Exception
    {
        Map unreachable = new HashMap(m_unit);
        unreachable.put("AvctAddress", "127.0.0.99");

        Map reply = tools().performToolSetup(unreachable, OperationsTest.target("Web01"), vmSetup());

        assertEquals("avctToolSetupReply", reply.get("AvctClassification"));
        // A reply map is still returned with its classification but without avctSessionStatus, so
        // callers must test for the key rather than read it blindly.
        assertFalse(reply.containsKey("avctSessionStatus"));
    }
}
