/*
 * Loads the DSR-MIB.xml definitions from the classpath once, on first class initialization,
 * logging the outcome instead of rethrowing.
 */
package com.valtarex.mibs;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.InputStream;

public final class MibValtarexDsr
{
  static
  {
    try
    {
      Trace.logInfo( "MibValtarexDsr:<clinit>", "Loading MIB DSR-MIB.xml" );
      // getResourceAsStream yields null when the resource is absent; try-with-resources closes the
      // stream after loading.
      try ( InputStream is = MibValtarexDsr.class.getResourceAsStream( "/DSR-MIB.xml" ) )
      {
        MibXmlLoader.loadMib( is );
      }
      Trace.logInfo( "MibValtarexDsr:<clinit>", "Loaded MIB DSR-MIB.xml" );
    }
    catch ( java.io.IOException ioe )
    {
      Trace.logError( "MibValtarexDsr:<clinit>", "Could Not Load Mib: DSR-MIB.xml", ioe );
    }
    catch ( NullPointerException npe )
    {
      // Catching this as well keeps class initialization from failing, so callers still see the
      // class load.
      Trace.logError( "MibValtarexDsr:<clinit>", "Could Not Load Mib: DSR-MIB.xml", npe );
    }
  }
}
