/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: the response to a raw ASMP request.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBindList;

/**
 * The error status and variable bindings an appliance answered with.
 */
public class AsmpSnmpResponse
{
    private final int m_nErrorStatus;
    private final VarBindList m_vbl;

    /**
     * @param nErrorStatus 0, an SNMP error status, or 4096 when the unit is not reachable
     * @param vbl the bindings answered
     */
    public AsmpSnmpResponse(int nErrorStatus, VarBindList vbl)
    {
        m_nErrorStatus = nErrorStatus;
        m_vbl = vbl;
    }

    /**
     * @return true when the error status is not 0
     */
    public boolean hasError()
    {
        return m_nErrorStatus != SnmpRequest.NO_ERROR;
    }

    /**
     * @return 0, an SNMP error status, or 4096 when the unit is not reachable
     */
    public int getErrorStatus()
    {
        return m_nErrorStatus;
    }

    /**
     * @return the bindings answered
     */
    public VarBindList getVarBindList()
    {
        return m_vbl;
    }
}
