package com.valtarex.dsrPlugin.nmms.discover;

import com.valtarex.dsrPlugin.nmms.model.UnitConnection;

/**
 * A connection found by the Discover feature, from a port of a user side unit to a target side
 * unit.
 * <p>
 * The connection type is one of the UnitConnection.TYPE_ codes: KVM (1) for servers and cascade
 * switches, power (3) for an outlet, SPC (4) and PMD (11) for power devices on the appliance.
 */
public class DiscoveredConnection
{
    /**
     * The connection type.
     */
    private int m_nConnectionType;

    /**
     * Whether a KVM connection leads to a cascade switch.
     */
    private boolean m_bCascade;

    /**
     * The user side unit.
     */
    private DiscoveredUnit m_duUserSide;

    /**
     * The port on the user side unit.
     */
    private int m_nUserSidePort;

    /**
     * The label of the port on the user side unit.
     */
    private String m_szUserSideLabel;

    /**
     * The target side unit, or null if none was found.
     */
    private DiscoveredUnit m_duTargetSide;

    /**
     * The port on the target side unit.
     */
    private int m_nTargetSidePort;

    /**
     * The label of the port on the target side unit.
     */
    private String m_szTargetSideLabel;

    /**
     * The connection ID: the RIP ID or switch channel for KVM connections, "3.index" for power
     * devices and the socket for outlets.
     */
    private String m_szConnectionId;

    /**
     * Whether the connection is online.
     */
    private boolean m_bOnline;

    /**
     * Constructor.
     *
     * @param nConnectionType    the connection type (UnitConnection.TYPE_ code)
     * @param bCascade           true if a KVM connection leads to a cascade switch
     * @param duUserSide         the user side unit
     * @param nUserSidePort      the port on the user side unit
     * @param szUserSideLabel    the label of the user side port
     * @param duTargetSide       the target side unit, may be null
     * @param nTargetSidePort    the port on the target side unit
     * @param szTargetSideLabel  the label of the target side port
     * @param szConnectionId     the connection ID
     * @param bOnline            true if the connection is online
     */
    public DiscoveredConnection(int nConnectionType, boolean bCascade, DiscoveredUnit duUserSide,
        int nUserSidePort, String szUserSideLabel, DiscoveredUnit duTargetSide, int nTargetSidePort,
        String szTargetSideLabel, String szConnectionId, boolean bOnline)
    {
        // No value is checked: the type is stored even if it is not a TYPE_ code, and duTargetSide
        // may be null, so users of getTargetSideUnit must test for null.
        m_nConnectionType = nConnectionType;
        m_bCascade = bCascade;
        m_duUserSide = duUserSide;
        m_nUserSidePort = nUserSidePort;
        m_szUserSideLabel = szUserSideLabel;
        m_duTargetSide = duTargetSide;
        m_nTargetSidePort = nTargetSidePort;
        m_szTargetSideLabel = szTargetSideLabel;
        m_szConnectionId = szConnectionId;
        m_bOnline = bOnline;
    }

    /**
     * Gets the connection type.
     *
     * @return the UnitConnection.TYPE_ code of the connection
     */
    public int getConnectionType()
    {
        return(m_nConnectionType);
    }

    /**
     * Returns whether this is a KVM connection to a cascade switch.
     *
     * @return true for a KVM connection to a cascade switch
     */
    public boolean isCascadeKvmConnection()
    {
        // The cascade flag counts only for KVM; a power connection built with bCascade true is not
        // a cascade KVM connection.
        return((m_nConnectionType == UnitConnection.TYPE_KVM) && m_bCascade);
    }

    /**
     * Returns whether this is a connection to an SPC.
     *
     * @return true for a connection to an SPC
     */
    public boolean isCascadeSpcConnection()
    {
        // Unlike KVM, SPC and PMD connections count as cascade by type alone, and the cascade flag
        // is ignored.
        return(m_nConnectionType == UnitConnection.TYPE_SPC);
    }

    /**
     * Returns whether this is a connection to a PMD.
     *
     * @return true for a connection to a PMD
     */
    public boolean isCascadePmdConnection()
    {
        return(m_nConnectionType == UnitConnection.TYPE_PMD);
    }

    /**
     * Returns whether the connection is online.
     *
     * @return true if the connection is online
     */
    public boolean isOnlineConnection()
    {
        // Set only at construction; the class has no setters, so a change of state needs a new
        // object.
        return(m_bOnline);
    }

    /**
     * Gets the user side unit.
     *
     * @return the user side unit
     */
    public DiscoveredUnit getUserSideUnit()
    {
        return(m_duUserSide);
    }

    /**
     * Gets the target side unit.
     *
     * @return the target side unit, or null if none was found
     */
    public DiscoveredUnit getTargetSideUnit()
    {
        return(m_duTargetSide);
    }

    /**
     * Gets the port on the user side unit.
     *
     * @return the user side port
     */
    public int getUserSidePort()
    {
        return(m_nUserSidePort);
    }

    /**
     * Gets the port on the target side unit.
     *
     * @return the target side port
     */
    public int getTargetSidePort()
    {
        return(m_nTargetSidePort);
    }

    /**
     * Gets the label of the user side port.
     *
     * @return the user side label
     */
    public String getUserSideLabel()
    {
        return(m_szUserSideLabel);
    }

    /**
     * Gets the label of the target side port.
     *
     * @return the target side label
     */
    public String getTargetSideLabel()
    {
        return(m_szTargetSideLabel);
    }

    /**
     * Gets the connection ID.
     *
     * @return the connection ID
     */
    public String getConnectionId()
    {
        // The ID format depends on the type ("3.index" for a power device, a socket for an
        // outlet), so IDs compare meaningfully only within one connection type.
        return(m_szConnectionId);
    }
}
