package com.valtarex.dsrPlugin.nmms.sessionlaunch;

/**
 * Session info for a session already running: who holds it, its preemption level and its state,
 * next to the launch status.
 */
public class ExistingSessionInfo implements SessionInfo
{
    private String m_szUsername;
    private int m_nPreemptionLevel;
    private int m_nStatus;
    private int m_nSessionState;

    /**
     * Constructor which sets the data members
     * @param nStatus
     * 			status
     * @param szUsername
     * 			username
     * @param nPreemptionLevel
     * 			preemption level
     * @param nSessionState
     * 			session state
     */
    public ExistingSessionInfo( int nStatus, String szUsername, int nPreemptionLevel, int nSessionState )
    {
        // All values are stored exactly as given; a null username is kept as null.
        m_nStatus = nStatus;
        m_szUsername = szUsername;
        m_nPreemptionLevel = nPreemptionLevel;
        m_nSessionState = nSessionState;
    }

    /**
     * Get Status
     * @return status
     * 			status
     */
    public int getStatus()
    {
        return m_nStatus;
    }

    /**
     * Get Username
     * @return username
     * 			username
     */
    public String getUsername()
    {
        return m_szUsername;
    }
    
    /**
     * Get Preemption Level
     * @return m_nPreemptionLevel
     * 			preemption level
     */
    public int getPreemptionLevel()
    {
        return m_nPreemptionLevel;
    }
    
    /**
     * Get Sesssion State
     * @return m_nSessionState
     * 			session state
     */
    public int getSessionState()
    {
        return m_nSessionState;
    }

}
