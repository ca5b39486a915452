package com.valtarex.mibs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valtarex.protocols.snmp.MibObject;
import com.valtarex.protocols.snmp.MibRegistry;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Loading the DSR MIB through MibValtarexDsr, and the failures its static block catches.
 */
class MibValtarexDsrTest
{
    @Test
    void loadingTheClassMakesTheDsrMibNamesResolvable() throws Exception
    {
        Class.forName("com.valtarex.mibs.MibValtarexDsr");

        MibObject status = MibRegistry.getDefault().getObject("dsrSpcSocketTableControlStatus");
        assertEquals(2, status.getIndexCount());
        assertEquals("lockedOn", status.decode(Integer.valueOf(4)));
        assertEquals("dsrAggregateServerStatus",
            MibRegistry.getDefault().getObjectByOid("1.3.6.1.4.1.10418.7.2.1.16.0").getName());
    }

    @Test
    void aMissingOrMalformedMibIsAnIOException()
    {
        assertThrows(IOException.class, () -> MibXmlLoader.loadMib(null));
        assertThrows(IOException.class, () -> MibXmlLoader.loadMib(xml("<mib><object name=\"x\" oid=")));
        assertThrows(IOException.class,
            () -> MibXmlLoader.loadMib(xml("<mib><object name=\"x\" oid=\"1.2\" syntax=\"Float\"/></mib>")));
    }

    private static ByteArrayInputStream xml(String szText)
    {
        return new ByteArrayInputStream(szText.getBytes(StandardCharsets.UTF_8));
    }
}
