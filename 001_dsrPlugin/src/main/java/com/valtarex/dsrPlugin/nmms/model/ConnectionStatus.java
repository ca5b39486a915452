package com.valtarex.dsrPlugin.nmms.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Status of one target connection of a unit, from one record of the appliance's aggregate server
 * status: the appliance port, the cascade channel (KVM) or socket (SPC, ports of 100 and up), the
 * RIP id, the power status and one session status per session type.
 * <p>
 * Power status: 2 on, 3 off, 0 unknown. Session type: 2 KVM, 3 virtual media. Session status:
 * 1 idle, 2 active, 4 blocked.
 */
public class ConnectionStatus
{
    private int    m_nPort;
    private int    m_nCascade;
    private String m_szRip;
    private int    m_nPowerStatus;
    private List   m_listSessions;

    public ConnectionStatus()
    {
        // Defaults: port 0, no cascade, no RIP id, power 0 (unknown), and no session status.
        m_nPort = 0;
        m_nCascade = 0;
        m_szRip = null;
        m_nPowerStatus = 0;
        m_listSessions = new ArrayList();
    }

    public int getPort()
    {
        return m_nPort;
    }

    public void setPort(int nPort)
    {
        m_nPort = nPort;
    }

    public int getCascade()
    {
        return m_nCascade;
    }

    public void setCascade(int nCascade)
    {
        m_nCascade = nCascade;
    }

    public String getRip()
    {
        return m_szRip;
    }

    public void setRip(String szRip)
    {
        m_szRip = szRip;
    }

    public int getPowerStatus()
    {
        return m_nPowerStatus;
    }

    public void setPowerStatus(int nPowerStatus)
    {
        m_nPowerStatus = nPowerStatus;
    }

    /**
     * Sets the status of the session of one type, replacing the earlier status of that type.
     * Type 0 (no session) clears every session status set before.
     *
     * @param nType   the session type
     * @param nStatus the session status
     */
    public void setSessionStatus(int nType, int nStatus)
    {
        // Type 0 reports no session at all, so it wipes the statuses of every type rather than
        // storing a type-0 entry.
        if (nType == 0)
        {
            m_listSessions.clear();
            return;
        }
        // Removing through the iterator avoids a ConcurrentModificationException. The loop keeps
        // at most one entry per type.
        Iterator iter = m_listSessions.iterator();
        while (iter.hasNext())
        {
            if (((SessionInfo) iter.next()).getType() == nType)
            {
                iter.remove();
            }
        }
        // The new status goes to the end, so the list is ordered by last update, not by type.
        m_listSessions.add(new SessionInfo(nType, nStatus));
    }

    /**
     * @return the session statuses (SessionInfo), one per session type
     */
    public List getSessions()
    {
        // This is the live list, not a copy, so a caller's changes alter this status.
        return m_listSessions;
    }

    /**
     * @return true if a session of any type is active
     */
    public boolean isActive()
    {
        Iterator iter = m_listSessions.iterator();
        while (iter.hasNext())
        {
            // Status 2 is active; idle (1) and blocked (4) do not count.
            if (((SessionInfo) iter.next()).getStatus() == 2)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if this status is of the connection with that port, cascade and RIP id
     */
    public boolean connectionMatch(int nPort, int nCascade, String szRip)
    {
        if (m_nPort != nPort || m_nCascade != nCascade)
        {
            return false;
        }
        // A null RIP id matches only a null RIP id, never an empty string.
        return (m_szRip == null) ? (szRip == null) : m_szRip.equals(szRip);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("port=").append(m_nPort);
        sb.append(" cascade=").append(m_nCascade);
        sb.append(" rip=").append(m_szRip);
        sb.append(" power=").append(m_nPowerStatus);
        Iterator iter = m_listSessions.iterator();
        while (iter.hasNext())
        {
            SessionInfo si = (SessionInfo) iter.next();
            sb.append(" session[").append(si.getType()).append("]=").append(si.getStatus());
        }
        return sb.toString();
    }

    /**
     * The status of the session of one type on the connection.
     */
    public static class SessionInfo
    {
        private int m_nType;
        private int m_nStatus;

        public SessionInfo(int nType, int nStatus)
        {
            m_nType = nType;
            m_nStatus = nStatus;
        }

        public int getType()
        {
            return m_nType;
        }

        public int getStatus()
        {
            return m_nStatus;
        }
    }
}
