package com.valtarex.dsrPlugin.nmms.discover;

/**
 * This class contains discovered information for a RIP on an RIP.
 * <p>
 * The instance properties for this class describe information associated with 
 * RIP on a RIP.
 */
class RipInfo
{
    /**
     * Defines the value returned for a switch type value of none.
     */
    public static final int SW_TYPE_NONE = 1;
    
    /**
     * Defines the value returned for a switch type value of unknown.
     */
    public static final int SW_TYPE_UNKNOWN = 2;
    
    /**
     * Defines the value returned for a switch type value of Autoview 2000.
     */
    public static final int SW_TYPE_AUTOVIEW_2K = 3;
    
    /**
     * Defines the value returned for a switch type value of Dell Blade.
     */
    public static final int SW_TYPE_DELL_BLADE = 4;
        
    /**
     * Defines the value returned for a connection level of one.
     */
    public static final int CONN_LEVEL_ONE = 1;
    
    /**
     * Defines the value returned for a connection level of two.
     */
    public static final int CONN_LEVEL_TWO = 2;
    
    /**
     * Defines the value returned for a connection level of unknown.
     */
    public static final int CONN_LEVEL_UNKNOWN = 3;
    
    /**
     * Defines the status of a RIP as offline.
     */
    public static final int STATUS_OFFLINE = 1;
    
    /**
     * Defines the status of a RIP as online.
     */
    public static final int STATUS_ONLINE = 2;
    
    /**
     * Defines the appliance port number to which this RIP is connected.
     */
    private int m_nPortNumber;
    
    /**
     * Defines the RIP ID.
     */
    private String m_szRipId;
    
    /**
     * Defines the RIP type.
     */
    private int m_nSwitchType;    
    
    /**
     * Defines the connection level. Inticates whether or not the RIP has one of two
     * pass-thru RIP connections connected to the appliance
     */
    private int m_nConnectionLevel;
    
    /**
     * The number of channels on the switch.
     */
    private int m_nSwitchChannels;
    
    /**
     * The status of the RIP as defined by: OFFLINE = 1 and ONLINE = 2
     */
    private int m_nStatus;
    
   /**
    * Constructor.
    * 
    * @param nPortNumber       the appliance port number to which this RIP is connected
    * @param szRipId           the RIP ID
    * @param nSwitchType       the type of switch connected to RIP
    * @param nConnectionlevel  1 if switch is connected to switch, 2 if a switch is connected to a switch
    *                          that is connected to another switch and 3 unknown
    * @param nSwitchChannels   the number of channels on the switch
    * @param nStatus           either OFFLINE OR ONLINE
    */
    RipInfo(int nPortNumber, String szRipId, int nSwitchType, int nConnectionlevel, int nSwitchChannels, int nStatus)
    {
        // The constructor does not check its arguments. The switch type, connection level and
        // status are expected to be one of the constants above, which start at 1 rather than 0.
        m_nPortNumber = nPortNumber;
        m_szRipId = szRipId;
        m_nSwitchType = nSwitchType;
        // Connection level 3 means unknown, not a third cascade level.
        m_nConnectionLevel = nConnectionlevel;
        m_nSwitchChannels = nSwitchChannels;
        m_nStatus = nStatus;
    }

   /**
    * Gets the port number of the RIP.
    * 
    * @return      the port number to which this RIP is connected
    */
    int getPortNumber()
    {
        return(m_nPortNumber);
    }    
    
   /**
    * Gets the RIP ID.
    * 
    * @return the RIP ID
    */
    String getRipId()
    {
        // The RIP ID string is the key that servers use to find their RIP, so it must match the ID
        // that ServerInfo reports.
        return(m_szRipId);
    }      
       
   /**
    * Gets the RIP switch type.
    * 
    * @return the RIP's switch type
    */
    int getSwitchType()
    {
        return(m_nSwitchType);
    }      
    
   /**
    * Gets the RIP connection level.
    * 
    * @return the connection level.
    */
    int getConnectionLevel()
    {
        return(m_nConnectionLevel);
    }      
   
   /**
    * Gets the number of channels on the switch.
    * 
    * @return the number of channels
    */
    int getSwitchChannels()
    {
        return(m_nSwitchChannels);
    }      
    
   /**
    * Gets the status of the RIP.
    * 
    * @return the status of the RIP
    */
    int getStatus()
    {
        // Compare the result with STATUS_OFFLINE or STATUS_ONLINE; this class never sets any other
        // value itself.
        return(m_nStatus);
    }      

}
