package com.valtarex.dsrPlugin.nmms.network;

import com.valtarex.dsrPlugin.network.PluginAsmpConnection;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * ASMP connection to the appliance of a unit, for the Nmm features and controllers: a
 * PluginAsmpConnection opened from the unit's entity map.
 */
public class NmmAsmpConnection extends PluginAsmpConnection
{
    public NmmAsmpConnection()
    {
        super();
    }

    /**
     * Opens the connection to the unit's address ("AvctAddress") with the credentials of its
     * OID ("AvctOid"), the same as openConnection(unit.getEntityMap()).
     *
     * @param unit the unit to connect to
     * @throws UnknownHostException if the unit has no address
     * @throws IOException if the appliance cannot be reached
     * @throws Exception if no session can be borrowed
     */
    public void openConnection(Unit unit) throws UnknownHostException, IOException, Exception
    {
        // The unit's entity map must hold the address and OID entries; a missing address fails
        // here.
        openConnection(unit.getEntityMap());
    }

    /**
     * Closes the connection, returning its session to the pool; a failure is only logged, since
     * the caller's work on the appliance is done by then.
     */
    public void closeQuietly()
    {
        // Exception is caught so that this method never throws. Callers use it in finally blocks,
        // where a throw would replace the operation's own exception.
        try
        {
            closeConnection();
        }
        catch (Exception e)
        {
            Trace.logError("NmmAsmpConnection:closeQuietly", "Failed To Return ASMP Connection", e);
        }
    }
}
