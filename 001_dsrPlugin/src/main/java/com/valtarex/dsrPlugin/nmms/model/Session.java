package com.valtarex.dsrPlugin.nmms.model;

import java.util.Date;

/**
 * One session on an appliance, as the Session feature reads it from the appliance's session
 * table.
 */
public class Session
{
    private int     m_nSessionIndex;
    private Integer m_port;
    private Integer m_switchChannel;
    private String  m_szRip;
    private String  m_szUserName;
    private String  m_szClientAddress;
    private Integer m_preemptionLevel;
    private String  m_szOwner;
    private Date    m_startDate;
    private String  m_szMode;
    private String  m_szSessionType;

    /**
     * @param nSessionIndex   the session's index in the appliance's session table
     * @param port            the appliance port the session is on
     * @param switchChannel   the channel of the cascade switch, null if there is none
     * @param szRip           the id of the RIP the target is on
     * @param szUserName      the user of the session
     * @param szClientAddress the address of the user's client
     * @param preemptionLevel the preemption level of the session
     * @param szOwner         the owner of the session
     * @param startDate       when the session started
     * @param szMode          the access mode, e.g. "exclusive", "active", "passive", "scanning",
     *                        "stealth"
     * @param szSessionType   the session type, e.g. "kvm" or "virtualMedia"
     */
    public Session(int nSessionIndex, Integer port, Integer switchChannel, String szRip,
                   String szUserName, String szClientAddress, Integer preemptionLevel,
                   String szOwner, Date startDate, String szMode, String szSessionType)
    {
        // Values are stored as passed, without checks. The Integer and String fields may be null.
        m_nSessionIndex = nSessionIndex;
        m_port = port;
        m_switchChannel = switchChannel;
        m_szRip = szRip;
        m_szUserName = szUserName;
        m_szClientAddress = szClientAddress;
        m_preemptionLevel = preemptionLevel;
        m_szOwner = szOwner;
        // The Date is kept by reference and getStartDate returns that same object, so a caller
        // changing it changes this session.
        m_startDate = startDate;
        m_szMode = szMode;
        m_szSessionType = szSessionType;
    }

    public int getSessionIndex()
    {
        return m_nSessionIndex;
    }

    public Integer getPort()
    {
        return m_port;
    }

    /**
     * @return the channel of the cascade switch, null if there is none
     */
    public Integer getSwitchChannel()
    {
        return m_switchChannel;
    }

    public String getRip()
    {
        return m_szRip;
    }

    public String getUserName()
    {
        return m_szUserName;
    }

    public String getClientAddress()
    {
        return m_szClientAddress;
    }

    /**
     * Returns the Integer as stored, which may be null. There is no int form to unbox.
     */
    public Integer getPreemptionLevelObject()
    {
        return m_preemptionLevel;
    }

    public String getOwner()
    {
        return m_szOwner;
    }

    public Date getStartDate()
    {
        return m_startDate;
    }

    public String getMode()
    {
        return m_szMode;
    }

    public String getSessionType()
    {
        return m_szSessionType;
    }
}
