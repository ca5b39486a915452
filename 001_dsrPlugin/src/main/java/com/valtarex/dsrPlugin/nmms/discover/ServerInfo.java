package com.valtarex.dsrPlugin.nmms.discover;

/**
 * This class contains discovered information for a server that is attached to the DSR.
 * <p>
 * The instance properties for this class describe information associated with a 
 * server attached to the DSR.
 */
class ServerInfo
{
    /**
     * This constant defines that the power status is unknown. It may have either not been
     * found or not been discovered yet.
     */
    public static final int POWER_STATUS_UNKNOWN = 0;
    
    /**
     * This constant defines that the power status is off.
     */
    public static final int POWER_STATUS_OFF = 1;
    
    /**
     * This constant defines that the power status is on.
     */
    public static final int POWER_STATUS_ON = 2;

    /**
     * The appliance port number to which this server is connected.
     */
    private int m_nPortNumber;
   
    /**
     * The RIP ID for this server.
     */
    private String m_szRipId;
    
    /**
     * RIP information for this server.
     */
    private RipInfo m_ripInfo;
    
    /**
     * The DSR channel number associated with this server.
     */
    private int m_nChannelNumber;
    
    /**
     * The server name.
     */
    private String m_szName;
    
    /**
     * The power status of the server.
     */
    private int m_nPowerStatus;
    
 
   /**
    * Constructor.
    * 
    * @param nPortNumber the appliance port number to which this server is connected
    * @param szRipId  the RIP ID for this server
    * @param nChannelNumber the DSR channel number associated with this server
    * @param szName the server name
    */
    ServerInfo(int nPortNumber, String szRipId, int nChannelNumber, String szName)
    {
        // The RIP ID is fixed at construction and is used to find this server's RIP. The RIP
        // information itself is attached later through setRipInfo.
        m_nPortNumber = nPortNumber;
        m_szRipId = szRipId;
        m_nChannelNumber = nChannelNumber;
        m_szName = szName;
        // The RIP stays null until the combine step assigns one, and the power status stays
        // unknown until it is discovered.
        m_ripInfo = null;
        m_nPowerStatus = POWER_STATUS_UNKNOWN;
    }
    
   /**
    * Gets the appliance port number to which this server is connected.
    * 
    * @return the appliance port number
    */
    int getPortNumber()
    {
        return(m_nPortNumber);
    }
     
    
   /**
    * Gets the RIP ID for the server.
    * 
    * @return the RIP ID
    */
    String getRipId()
    {
        // A server whose RIP ID is not found in the RIP table is dropped from discovery, so this
        // value decides whether the server is kept.
        return(m_szRipId);
    }
        
    
   /**
    * Gets the channel number for the server.
    * 
    * @return  the channel number
    */
    int getChannelNumber()
    {
        return(m_nChannelNumber);
    }
    
   /**
    * Gets the server name.
    * 
    * @return   the server name
    */
     String getName()
    {
        return(m_szName);
    }
     
     
    /**
     * Gets the RIP information that is assigned to this server.
     * 
     * @return  the RIP information associated with this server. Returns
     *          nul if a RIP has not beed assigned yet.
     */
     RipInfo getRipInfo()
     {
         return(m_ripInfo);
     }
     
    /**
     * Sets the RIP information that is assigned to this server.
     * 
     * @param ripInfo  the RIP information to associate with this server. Specify
     *                 null to remove any current RIP data.
     */
     void setRipInfo(RipInfo ripInfo)
     {
         // Passing null detaches the RIP, and getRipInfo then returns null again.
         m_ripInfo = ripInfo;
     }
     
    /**
     * Sets the servers power status. 
     * 
     * @param nPowerStatus  the power status of the server
     */
     void setPowerStatus(int nPowerStatus)
     {
        // The value is stored without checks; callers are expected to pass one of the
        // POWER_STATUS_ constants.
        m_nPowerStatus = nPowerStatus;
     }
     
    /**
     * Gets the servers power status.
     * 
     * @return  the servers power status
     */
     int getPowerStatus()
     {
        return(m_nPowerStatus);
     }
}
