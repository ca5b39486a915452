package com.valtarex.dsrPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsrPlugin.services.NmmService;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.NmmManagementInterface;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The plug-in's lifecycle under the stand-in host: setup, start, status and stop.
 */
class PluginLifecycleTest
{
    /**
     * Each model number yields an entity type avctDsr<model>, an object id under
     * 1.3.6.1.4.1.10418.7.3 and an AIDP type.
     */
    private static final String[] DSR_MODELS = {"1020", "1021", "1022", "1024", "1030", "1031", "2020",
        "2030", "2035", "4020", "4030", "8020", "8030", "8035"};

    @Test
    void setupFindsAnNmmForEachModelType() throws Exception
    {
        NmmService ns = NmmService.getInstance();
        for (int n = 0; n < DSR_MODELS.length; n++)
        {
            String szModel = DSR_MODELS[n];
            // All three must be the same instance, not equal copies: the lookups share one NMM per
            // model.
            assertSame(ns.findNmmByEntityType("avctDsr" + szModel), ns.findNmmBySysObjId("1.3.6.1.4.1.10418.7.3." + szModel));
            assertSame(ns.findNmmByEntityType("avctDsr" + szModel), ns.findNmmByAidpType(szModel));
        }
    }

    @Test
    void startRegistersTheTrapListenerAndStopRemovesIt() throws Exception
    {
        // The count is taken first, so the check holds however many listeners are already
        // registered.
        int nBefore = listeners();
        // an instance of its own (the host interface is shared), so no other test has started it
        NmmManagementInterface nmi = new dsrPlugAddOn().getNmmManagementInterface();

        assertEquals("avctNmmActive", nmi.start().get("AvctNmmOperationalStatus"));
        assertEquals("avctNmmActive", nmi.getOperationalStatus().get("AvctNmmOperationalStatus"));
        // Start adds exactly one listener, and stop must remove that same one.
        assertEquals(nBefore + 1, listeners());

        assertEquals("avctNmmInactive", nmi.stop().get("AvctNmmOperationalStatus"));
        assertEquals("avctNmmInactive", nmi.getOperationalStatus().get("AvctNmmOperationalStatus"));
        assertEquals(nBefore, listeners());
    }

    @Test
    void setupAndNmmLoadingFailures() throws Exception
    {
        try
        {
            // An empty setup map, with no host interface in it, must fail.
            assertThrows(DSViewException.class, () -> new dsrPlugAddOn().setup(new HashMap()));
        }
        finally
        {
            // the host interface is kept in a static field: give it back for the other tests
            Map setupMap = new HashMap();
            setupMap.put("dsviewInterface", TestHost.HOST);
            TestHost.ADD_ON.setup(setupMap);
        }
        // An unknown feature file fails with the service's own exception, not DSViewException.
        assertThrows(NmmOperationException.class, () -> NmmService.getInstance().addNmm("unknown_feature.xml"));
    }

    /**
     * Hands the host's notification service a trap from another enterprise (which the plug-in's
     * listener drops) and returns how many listeners got it.
     */
    private static int listeners()
    {
        Map trap = new HashMap();
        trap.put("AvctSpecificId", Integer.valueOf(0));
        trap.put("AvctSnmpVarBindings", new HashMap());
        trap.put("AvctEnterpriseId", "1.3.6.1.4.1.9");
        // This counts the listeners handed the trap, so a listener that drops the trap is still
        // counted.
        return TestHost.HOST.getNotificationService().deliverTrap(trap);
    }
}
