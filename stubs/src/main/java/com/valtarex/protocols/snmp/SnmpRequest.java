/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: one SNMP request and the appliance's response to it.
 */
package com.valtarex.protocols.snmp;

/**
 * A GET, GETNEXT or SET with its variable bindings; the appliance that answers it fills in the
 * response.
 */
public class SnmpRequest
{
    /** Reads each instance. */
    public static final int GET = 0xA0;
    /** Reads the instance after each OID, in OID order. */
    public static final int GETNEXT = 0xA1;
    /** Writes each instance, all in one step. */
    public static final int SET = 0xA3;

    /** No error. */
    public static final int NO_ERROR = 0;
    /** The appliance could not do the request. */
    public static final int GEN_ERR = 5;
    /** The appliance does not let the instance be written. */
    public static final int NOT_WRITABLE = 17;
    /** ASMP status: no appliance answers at the session's address. */
    public static final int UNREACHABLE = 4096;

    private final int m_nType;
    private final VarBindList m_vblRequest;
    private int m_nErrorStatus;
    private int m_nErrorIndex;
    private VarBindList m_vblResponse = new VarBindList();

    /**
     * @param nType GET, GETNEXT or SET
     * @param vbl the bindings: the OIDs to read, or the OIDs and values to write
     */
    public SnmpRequest(int nType, VarBindList vbl)
    {
        m_nType = nType;
        m_vblRequest = vbl;
    }

    /**
     * @return GET, GETNEXT or SET
     */
    public int getType()
    {
        return m_nType;
    }

    /**
     * @return the bindings of the request
     */
    public VarBindList getVarBindList()
    {
        return m_vblRequest;
    }

    /**
     * Records the answer.
     *
     * @param nErrorStatus NO_ERROR or the error
     * @param nErrorIndex the position (from 1) of the binding in error, or 0
     * @param vbl the bindings of the response
     */
    public void setResponse(int nErrorStatus, int nErrorIndex, VarBindList vbl)
    {
        m_nErrorStatus = nErrorStatus;
        m_nErrorIndex = nErrorIndex;
        m_vblResponse = vbl;
    }

    /**
     * @return NO_ERROR or the error of the response
     */
    public int getErrorStatus()
    {
        return m_nErrorStatus;
    }

    /**
     * @return the position (from 1) of the binding in error, or 0
     */
    public int getErrorIndex()
    {
        return m_nErrorIndex;
    }

    /**
     * @return the bindings of the response
     */
    public VarBindList getResponse()
    {
        return m_vblResponse;
    }
}
