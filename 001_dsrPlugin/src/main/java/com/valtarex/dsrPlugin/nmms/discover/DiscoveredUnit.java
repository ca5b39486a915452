package com.valtarex.dsrPlugin.nmms.discover;

import com.valtarex.dsrPlugin.nmms.model.Unit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * A unit found by the Discover feature: an appliance, or a device found behind one (a cascade
 * switch, a power device, a server or an outlet target).
 * <p>
 * The unit is described by a properties bag ("name", "category", "type", "ipAddress1",
 * "sysDescr", "partNumber", "serialNumber", "assetTag", "macAddress1", ...) and holds the
 * connections on which it is the user side.
 */
public class DiscoveredUnit
{
    /**
     * The properties of the unit.
     */
    private Properties m_properties;

    /**
     * The name handed to the host, built once from the "name" property.
     */
    private String m_szName;

    /**
     * Whether the name is the unit's factory default name.
     */
    private boolean m_bIsDefaultName;

    /**
     * Whether the unit can be managed.
     */
    private boolean m_bIsManagable;

    /**
     * Whether the unit is powered on.
     */
    private boolean m_bIsStatusOnline;

    /**
     * The connections on which this unit is the user side, in the order found.
     */
    private List m_connections;

    /**
     * Constructor.
     *
     * @param properties  the properties of the unit
     */
    public DiscoveredUnit(Properties properties)
    {
        // The bag is kept, not copied, so setProperty writes into the caller's Properties, and a
        // change to "name" made outside does not reset the cached name.
        m_properties = properties;
        m_szName = null;
        m_bIsDefaultName = false;
        m_bIsManagable = false;
        m_bIsStatusOnline = false;
        // The flags start false and only the setters change them.
        m_connections = new ArrayList();
    }

    /**
     * Gets a property of the unit.
     *
     * @param szKey  the property name
     * @return       the value, or null if the unit has no such property
     */
    public String getProperty(String szKey)
    {
        return(m_properties.getProperty(szKey));
    }

    /**
     * Sets a property of the unit.
     *
     * @param szKey    the property name
     * @param szValue  the value
     */
    public void setProperty(String szKey, String szValue)
    {
        // Properties throws NullPointerException for a null key or value.
        m_properties.setProperty(szKey, szValue);
        // Only "name" feeds getName, so other keys leave the cache as it is.
        if(szKey.equals("name")) //$NON-NLS-1$
        {
            // The next getName rebuilds the name from the new value.
            m_szName = null;
        }
    }

    /**
     * Gets the name of the unit as the host stores it: the full name cut to
     * Unit.MAX_LENGTH_NAME characters. Every call returns the same String object until the
     * "name" property changes.
     *
     * @return the name of the unit
     */
    public String getName()
    {
        // When the unit has no "name" the cache stays null, so every call looks again and returns
        // null.
        if(m_szName == null)
        {
            String szFullName = getFullName();
            // With Unit.MAX_LENGTH_NAME of N, a name of N + 5 characters keeps its first N; a name
            // of N or fewer is kept whole.
            if((szFullName != null) && (szFullName.length() > Unit.MAX_LENGTH_NAME))
            {
                szFullName = szFullName.substring(0, Unit.MAX_LENGTH_NAME);
            }
            m_szName = szFullName;
        }
        return(m_szName);
    }

    /**
     * Gets the full name of the unit as it was discovered.
     *
     * @return the full name
     */
    public String getFullName()
    {
        return(getProperty("name")); //$NON-NLS-1$
    }

    /**
     * Gets the IP address of the unit.
     *
     * @return the IP address, or null if the unit has none
     */
    public String getAddress()
    {
        return(getProperty("ipAddress1")); //$NON-NLS-1$
    }

    /**
     * Gets the entity type of the unit.
     *
     * @return the type
     */
    public String getType()
    {
        return(getProperty("type")); //$NON-NLS-1$
    }

    /**
     * Gets the MAC address of the unit.
     *
     * @return the MAC address, or null if none was found
     */
    public String getMacAddress()
    {
        return(getProperty("macAddress1")); //$NON-NLS-1$
    }

    /**
     * Gets the part number of the unit.
     *
     * @return the part number
     */
    public String getPartNumber()
    {
        return(getProperty("partNumber")); //$NON-NLS-1$
    }

    /**
     * Gets the serial number of the unit.
     *
     * @return the serial number
     */
    public String getSerialNumber()
    {
        return(getProperty("serialNumber")); //$NON-NLS-1$
    }

    /**
     * Gets the asset tag of the unit.
     *
     * @return the asset tag
     */
    public String getAssetTag()
    {
        return(getProperty("assetTag")); //$NON-NLS-1$
    }

    /**
     * Gets the system description of the unit.
     *
     * @return the system description
     */
    public String getSysDescription()
    {
        return(getProperty("sysDescr")); //$NON-NLS-1$
    }

    /**
     * Returns whether the name of the unit is its factory default name.
     *
     * @return true if the name is the default name
     */
    public boolean isDefaultName()
    {
        return(m_bIsDefaultName);
    }

    /**
     * Sets whether the name of the unit is its factory default name.
     *
     * @param bIsDefaultName  true if the name is the default name
     */
    public void setIsDefaultName(boolean bIsDefaultName)
    {
        m_bIsDefaultName = bIsDefaultName;
    }

    /**
     * Returns whether the unit can be managed.
     *
     * @return true if the unit can be managed
     */
    public boolean isManagable()
    {
        return(m_bIsManagable);
    }

    /**
     * Sets whether the unit can be managed.
     *
     * @param bIsManagable  true if the unit can be managed
     */
    public void setIsManagable(boolean bIsManagable)
    {
        m_bIsManagable = bIsManagable;
    }

    /**
     * Returns whether the unit is powered on.
     *
     * @return true if the unit is powered on
     */
    public boolean isStatusOnline()
    {
        return(m_bIsStatusOnline);
    }

    /**
     * Sets whether the unit is powered on.
     *
     * @param bIsStatusOnline  true if the unit is powered on
     */
    public void setIsStatusOnline(boolean bIsStatusOnline)
    {
        m_bIsStatusOnline = bIsStatusOnline;
    }

    /**
     * Gets the connections on which this unit is the user side.
     *
     * @return the list of DiscoveredConnection objects
     */
    public List getConnections()
    {
        // This is the unit's own list, not a copy; changes made through it change the unit.
        return(m_connections);
    }

    /**
     * Gets the connections from this unit to cascade KVM switches.
     *
     * @return the list of DiscoveredConnection objects
     */
    public List getCascadeKvmConnections()
    {
        // A new list on each call, in the order the connections were added; changing it does not
        // touch the unit.
        List cascadeKvmConnections = new ArrayList();
        Iterator iter = m_connections.iterator();
        while(iter.hasNext())
        {
            DiscoveredConnection dc = (DiscoveredConnection)iter.next();
            if(dc.isCascadeKvmConnection())
            {
                cascadeKvmConnections.add(dc);
            }
        }
        return(cascadeKvmConnections);
    }

    /**
     * Adds a connection on which this unit is the user side.
     *
     * @param dc  the connection
     */
    public void addConnection(DiscoveredConnection dc)
    {
        // There is no duplicate check; a connection added twice is listed twice.
        m_connections.add(dc);
    }
}
