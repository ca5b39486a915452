/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: an appliance's reply to a session pre-authorisation.
 */
package com.valtarex.protocols.adsap2;

/**
 * The status, the session user and preemption level the appliance read from the session
 * certificate, and the state of the target's sessions (bit 0: not shareable, bit 1: not
 * stealthable).
 */
public class Adsap2PreauthorizeReply extends Adsap2StatusReply
{
    private final Integer m_integerPreemptionLevel;
    private final String m_szUserName;
    private final int m_nSessionState;

    /**
     * @param nStatus the status
     * @param integerPreemptionLevel the preemption level, or null when the certificate has none
     * @param szUserName the user, or null when the certificate has none
     * @param nSessionState the session state bits
     */
    public Adsap2PreauthorizeReply(int nStatus, Integer integerPreemptionLevel, String szUserName, int nSessionState)
    {
        super(nStatus);
        m_integerPreemptionLevel = integerPreemptionLevel;
        m_szUserName = szUserName;
        m_nSessionState = nSessionState;
    }

    /**
     * @return the preemption level
     * @throws IllegalStateException when the certificate gave none
     */
    public int getPreemptionLevel()
    {
        if (m_integerPreemptionLevel == null)
        {
            throw new IllegalStateException("The reply has no preemption level");
        }
        return m_integerPreemptionLevel.intValue();
    }

    /**
     * @return the user
     * @throws IllegalStateException when the certificate gave none
     */
    public String getUsername()
    {
        if (m_szUserName == null)
        {
            throw new IllegalStateException("The reply has no user");
        }
        return m_szUserName;
    }

    /**
     * @return the session state bits
     */
    public int getSessionState()
    {
        return m_nSessionState;
    }

    @Override
    public String toString()
    {
        return "status=0x" + Integer.toHexString(getStatus()) + " user=" + m_szUserName + " preemption="
            + m_integerPreemptionLevel + " sessionState=" + m_nSessionState;
    }
}
