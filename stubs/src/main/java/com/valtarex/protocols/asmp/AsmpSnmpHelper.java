/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: raw ASMP requests by numeric OID.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

/**
 * Reads one instance by its numeric OID, with no MIB lookup; errors come back in the response.
 */
public final class AsmpSnmpHelper
{
    private AsmpSnmpHelper()
    {
    }

    /**
     * @param vb the binding whose OID (with its instance suffix) is read
     * @param session the session to the appliance
     * @return the response: the binding read (its value null when the appliance has no such
     *         instance), or the error status
     * @throws ExceptionRequestFailed when there is no session or it was closed
     */
    public static AsmpSnmpResponse get(VarBind vb, ThreadAsmpSession session) throws ExceptionRequestFailed
    {
        if (session == null)
        {
            throw new ExceptionRequestFailed("No ASMP session");
        }
        VarBindList vbl = new VarBindList();
        vbl.add(vb);
        SnmpRequest request = new SnmpRequest(SnmpRequest.GET, vbl);
        session.snmpRequest(request);
        return new AsmpSnmpResponse(request.getErrorStatus(), request.getResponse());
    }
}
