package com.valtarex.dsrPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.appliance.Appliance;
import com.valtarex.appliance.Appliances;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.OperationInterface;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Reboot, target power and power device outlet switching (OperationInterface), as the host calls
 * them on the appliance dsr1024-a stored in its repository.
 */
class OperationsTest
{
    /**
     * Fetched anew before each test; the reset after each test restores the seeded appliance
     * values, so a switch made in one test does not carry into the next.
     */
    private Map m_unit;

    @BeforeEach
    void storeAppliance() throws Exception
    {
        m_unit = TestHost.storedUnit("127.0.0.1");
    }

    @AfterEach
    void resetAppliances()
    {
        TestHost.resetAppliances();
    }

    /**
     * The stored unit of that name as the host hands a target over: with AvctAConnections, the
     * stored connections that end at it.
     */
    static Map target(String szName) throws Exception
    {
        Map unit = TestHost.unitNamed(szName);
        Map zEnd = new HashMap();
        zEnd.put("AvctClassification", "avctUnit");
        zEnd.put("AvctOid", unit.get("AvctOid"));
        Map connAttributes = new HashMap();
        connAttributes.put("AvctZEnd", zEnd);
        // Only stored connections whose Z end is this unit are attached, and the outlet to switch
        // is found through them.
        unit.put("AvctAConnections", TestHost.stored("avctConnection", connAttributes));
        return unit;
    }

    private static Appliance appliance()
    {
        return Appliances.get("dsr1024-a");
    }

    private static OperationInterface operations() throws DSViewException
    {
        return TestHost.ADD_ON.getOperationInterface();
    }

    @Test
    void rebootRestartsTheAppliance() throws Exception
    {
        // The appliance is both the managing unit and the target. An uptime that reads back as 0
        // is how the restart shows.
        operations().performOperation(m_unit, m_unit, "avctReboot");

        assertEquals(Long.valueOf(0), appliance().getValue("sysUpTime"));
    }

    @Test
    void powerSwitchesAndLocksTheOutletFeedingTheTarget() throws Exception
    {
        // Db01-PSU: socket 2 of SPC-Rack1 (3.1), seeded off; PDU Outlet 1: socket 1 of PDU-Rack1 (3.4)
        Map spcOutlet = target("Db01-PSU");
        operations().performOperation(m_unit, spcOutlet, "avctPowerOn");
        assertEquals("on", appliance().getValue("dsrSpcSocketTableControlStatus[1.2]"));
        operations().performOperation(m_unit, spcOutlet, "avctPowerOff");
        assertEquals("off", appliance().getValue("dsrSpcSocketTableControlStatus[1.2]"));
        operations().performOperation(m_unit, spcOutlet, "avctPowerCycle");
        // A cycle is checked on the control column, not the status column, because the status of a
        // cycled socket reads on again.
        assertEquals("reboot", appliance().getValue("dsrSpcSocketTableControl[1.2]"));

        Map pmdOutlet = target("PDU Outlet 1");
        operations().performOperation(m_unit, pmdOutlet, "avctPowerLock");
        // The PDU outlet is keyed 4.1: device 4, socket 1.
        assertEquals("lock", appliance().getValue("dsrSpcSocketTableLockControl[4.1]"));
        operations().performOperation(m_unit, pmdOutlet, "avctPowerUnlock");
        assertEquals("unlock", appliance().getValue("dsrSpcSocketTableLockControl[4.1]"));
    }

    @Test
    void cascadePowerSwitchesEveryFreeOutletAndWaitsForIt() throws Exception
    {
        // The call returns only after the outlets have switched, and an empty result map means
        // nothing was left pending.
        Map result = operations().performOperationWithStatus(m_unit, target("SPC-Rack1"), new HashMap(), "avctPowerOff");

        assertTrue(result.isEmpty());
        assertEquals("off", appliance().getValue("dsrSpcSocketTableControlStatus[1.1]"));
        assertEquals("off", appliance().getValue("dsrSpcSocketTableControlStatus[1.7]"));
        // locked and fixed outlets are left alone
        assertEquals("lockedOn", appliance().getValue("dsrSpcSocketTableControlStatus[1.4]"));
        assertEquals("fixedOn", appliance().getValue("dsrSpcSocketTableControlStatus[1.5]"));
    }

    @Test
    void unreachableApplianceFailsTheOperation()
    {
        Map unreachable = new HashMap(m_unit);
        // The copy keeps every other attribute of the unit, so only the changed address can cause
        // the failure.
        unreachable.put("AvctAddress", "127.0.0.99");

        assertThrows(DSViewException.class, () -> operations().performOperation(unreachable, unreachable, "avctReboot"));
    }

    @Test
    void operationsTheTargetCannotTakeChangeNothing() throws Exception
    {
        // a server with only its KVM connection has no outlet to switch
        assertThrows(DSViewException.class, () -> operations().performOperation(m_unit, target("Web01"), "avctPowerOff"));

        // the outlet path of a power device switches power only: a lock fails and is not sent
        assertThrows(DSViewException.class,
            () -> operations().performOperationWithStatus(m_unit, target("PDU-Rack1"), new HashMap(), "avctPowerLock"));
        // The lock was not sent and the power did not change: both still hold their seeded values.
        assertEquals("unlock", appliance().getValue("dsrSpcSocketTableLockControl[4.1]"));
        assertEquals("on", appliance().getValue("dsrSpcSocketTableControlStatus[4.1]"));
    }
}
