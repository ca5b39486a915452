/*
 * Checks that loading the DSR MIB class makes its objects resolvable in the default registry by
 * name and by OID.
 */
package com.valtarex.mibs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valtarex.protocols.snmp.MibObject;
import com.valtarex.protocols.snmp.MibRegistry;

import org.junit.jupiter.api.Test;

/**
 * Loading the DSR MIB through MibValtarexDsr.
 */
class MibValtarexDsrTest
{
    @Test
    void loadingTheClassMakesTheDsrMibNamesResolvable() throws Exception
    {
        // Only loads and initializes the class; the lookups below expect the default registry to
        // hold the DSR objects afterwards.
        Class.forName("com.valtarex.mibs.MibValtarexDsr");

        MibObject status = MibRegistry.getDefault().getObject("dsrSpcSocketTableControlStatus");
        assertEquals(2, status.getIndexCount());
        // The stored integer 4 must decode to its enumeration label.
        assertEquals("lockedOn", status.decode(Integer.valueOf(4)));
        assertEquals("dsrAggregateServerStatus",
            MibRegistry.getDefault().getObjectByOid("1.3.6.1.4.1.10418.7.2.1.16.0").getName());
    }
}
