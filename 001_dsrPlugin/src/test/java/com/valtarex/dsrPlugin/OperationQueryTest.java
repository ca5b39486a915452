/*
 * Checks which of four operations the operation interface reports as supported, both in general
 * and for elements that discovery stored. Those elements are the appliance, a power controller, a
 * cascade switch and a power-supply target. supported maps each entry of OPERATIONS, in order, to
 * a Boolean. Each expected list therefore reads: reboot, power cycle, power lock, data monitoring.
 */
package com.valtarex.dsrPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.dsview.external.nmmapi.OperationInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Which operations the plug-in offers in general and for the appliance, a power device, a cascade
 * switch and a target device that discovery stored.
 */
class OperationQueryTest
{
    /**
     * The order here fixes the order of every expected list.
     */
    private static final String[] OPERATIONS = {"avctReboot", "avctPowerCycle", "avctPowerLock", "avctDataMonitoring"};

    @BeforeEach
    void reset()
    {
        TestHost.resetAppliances();
    }

    @Test
    void operationsSupportedInGeneral() throws Exception
    {
        // With no element, only reboot and power cycle are reported.
        assertEquals(List.of(true, true, false, false), supported(null));
    }

    @Test
    void operationsSupportedByEachKindOfElement() throws Exception
    {
        // The appliance adds power lock to the general two; the power controller alone offers data
        // monitoring, and the cascade switch offers none.
        assertEquals(List.of(true, true, true, false), supported(TestHost.storedUnit("127.0.0.1")));
        assertEquals(List.of(false, true, true, true), supported(TestHost.unitNamed("SPC-Rack1")));
        assertEquals(List.of(false, false, false, false), supported(TestHost.unitNamed("Rack5-Switch")));
        assertEquals(List.of(false, true, true, false), supported(TestHost.unitNamed("Web01-PSU")));
        // Resync is reported as supported even for an empty element map.
        assertTrue(TestHost.ADD_ON.getOperationInterface().isOperationSupportedByElement("avctResync", new HashMap()));
    }

    /** Whether each of OPERATIONS is supported, in general when the element is null. */
    private static List supported(Map element) throws Exception
    {
        OperationInterface oi = TestHost.ADD_ON.getOperationInterface();
        List supported = new ArrayList();
        for (int i = 0; i < OPERATIONS.length; i++)
        {
            // A null element switches to the general query.
            supported.add(Boolean.valueOf(element == null ? oi.isOperationSupported(OPERATIONS[i])
                : oi.isOperationSupportedByElement(OPERATIONS[i], element)));
        }
        return supported;
    }
}
