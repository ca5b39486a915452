/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: an appliance's reply to an ADSAP2 request.
 */
package com.valtarex.protocols.adsap2;

/**
 * The status an appliance answered with.
 */
public class Adsap2StatusReply
{
    /** Done. */
    public static final int STATUS_OK = 0;
    /** The target has an exclusive session. */
    public static final int STATUS_BUSY = 0x101;
    /** The appliance trusts all hosts and keeps no certificates. */
    public static final int STATUS_TRUST_ALL = 0x104;
    /** The appliance does not trust the host that asks. */
    public static final int STATUS_NOT_AUTHORISED = 0x105;
    /** The target's IO module is being upgraded. */
    public static final int STATUS_UPGRADING = 0x107;

    private final int m_nStatus;

    /**
     * @param nStatus the status
     */
    public Adsap2StatusReply(int nStatus)
    {
        m_nStatus = nStatus;
    }

    /**
     * @return STATUS_OK or another status
     */
    public int getStatus()
    {
        return m_nStatus;
    }
}
