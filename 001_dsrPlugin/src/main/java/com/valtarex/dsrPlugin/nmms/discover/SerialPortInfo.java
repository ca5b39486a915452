package com.valtarex.dsrPlugin.nmms.discover;

/**
 * This class contains discovered information for a serial port on an appliance.
 * <p>
 * The instance properties for this class describe information associated with 
 * a serial port on an appliance.
 */
class SerialPortInfo
{
    /**
     * Defines the type of device as a standard device.
     */
    public static final int DEVICE_TYPE_STANDARD = 1;
    
    /**
     * Defines the type of device as an SPC.
     */
    public static final int DEVICE_TYPE_SPC = 2;
   
    /**
     * The serial port number.
     */
    private int m_nPortNumber;
    
    /**
     * The serial port name.
     */
    private String m_szName;
    
    /**
     * The type of serial port.
     */
    private int m_nType;
    
    /**
     * The connection ID attached to the port.
     */
    private String m_szConnectionId;
    
    /**
     * Constructor.
     * 
     * @param nPortNumber   the serial port number
     * @param szName        the serial port name
     * @param nType         the device type reachable through the serial port.
     * @param szConnectionId   the connection ID attached to the serial port.
     */
    SerialPortInfo(int nPortNumber, String szName, int nType, String szConnectionId)
    {
        // For SPC ports the port number is the SNMP table index. The connection ID is built from
        // the port type and that index, for example "3.7".
        m_nPortNumber = nPortNumber;
        m_szName = szName;
        m_nType = nType;
        // No checks are made; the connection ID is stored as given and may be null.
        m_szConnectionId = szConnectionId;
    }

    /**
     * Gets the serial port number.
     *
     * @return the serial port number
     */
    int getPortNumber()
    {
        return(m_nPortNumber);
    }
    
    /**
     * Gets the serial port name.
     *
     * @return the serial port name
     */
    String getName()
    {
        return(m_szName);
    }
    
    /**
     * Gets the serial port type.
     *
     * @return the serial port type
     */
    int getType()
    {
        // The result is DEVICE_TYPE_STANDARD or DEVICE_TYPE_SPC when the caller passed one of
        // those constants.
        return(m_nType);
    }
    
    
    /**
     * Gets the connection attached to the serial port.
     *
     * @return the connection attached to the serial port
     */
    String getConnectionId()
    {
        return(m_szConnectionId);
    }
    

}
