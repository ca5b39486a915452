package com.valtarex.dsrPlugin.nmms.discover;

/**
 * This class contains the results of an entity discovered on an appliance.
 * <p>
 * The instance properties fo this class describe the discover information for an entity
 * that was discovered on an appliance.
 */
class EntityInfo
{
    /**
     * Defines the type of entity not yet defined.
     */
    public static final int TYPE_UNKNOWN = 0;
    
    /**
     * Defines the type of entity as a dedicated CLI port. The dedicated
     * CLI port is layered on an appliance.
     */
    public static final int TYPE_DEDICATED_CLI = 1;
    
    /**
     * Defines the type of entity as a serial port. The serial port 
     * is layered on an SPC.
     */
    public static final int TYPE_SERIAL_PORT = 2;
    
    /**
     * Defines the type of entity as a SOL port. The SOL port 
     * is layered on a server.
     */
    public static final int TYPE_SOL_PORT = 3;
    
    /**
     * Defines the type of entity as an SPC. The SPC is layered
     * on an appliance.
     */
    public static final int TYPE_SPC = 4;
    
    /**
     * Defines the type of entity as an PMD. The PMD is layered
     * on a server.
     */
    public static final int TYPE_PMD = 5;
                
    /**
     * The entity ID.
     */
    private int m_nId;

    /**
     * The ID of the entity that it is layered on.
     */
    private int m_nLayeredOnId;
    
    /**
     * The entity name.
     */
    private String m_szName;
                
    /**
     * The type of entity.
     */
    private int m_nType;    
    
    /**
     * Constructor.
     * 
     * @param nId id of the entity
     * @param nLayeredOnId the ID of the entity that this entity is layered on
     * @param szName the entity name
     * @param nType the type of entity
     */
    EntityInfo(int nId, int nLayeredOnId, String szName, int nType)
    {
       // Values are stored as given and nothing is checked; nType is expected to be one of the
       // TYPE_ constants.
       m_nId = nId;
       m_nLayeredOnId = nLayeredOnId;
       m_szName = szName;
       m_nType = nType;
    }

    /**
     * Gets the ID of the entity.
     * 
     * @return  the entity ID
     */
    int getId()
    {
        return(m_nId);
    }    
    
    /**
     * Gets the entity name.
     * 
     * @return  the entity name
     */
    String getName()
    {
        return(m_szName);
    }    
    
    /**
     * Gets the entity type.
     * 
     * @return  the entity type
     */
    int getType()
    {
        return(m_nType);
    }    

    /**
     * Gets the layered on ID.
     * 
     * @return the ID of the entity that this entity is laeyered on
     */
    int getLayeredOnId()
    {
        // For entities layered on the appliance, this holds the appliance's ID. This class gives
        // the value no special meaning.
        return(m_nLayeredOnId);
    }
}
