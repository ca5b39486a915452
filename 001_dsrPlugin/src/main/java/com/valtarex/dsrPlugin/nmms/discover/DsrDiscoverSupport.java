package com.valtarex.dsrPlugin.nmms.discover;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsrPlugin.utils.Utils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.aidp.AidpDiscoverInfo;
import com.valtarex.protocols.aidp.AidpSession;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This class handles the discovery of a dsr.
 */
public class DsrDiscoverSupport extends AbstractDiscoverSupport
{
         
    /**
    * This method discover a DSR unit.
    */   
    @Override
    protected DiscoveredUnit discover(ApplianceSnmpSession session, Map info) 
        throws NmmOperationException
    {     
        // get the basic information from the appliance
        Trace.logInfo("DsrDiscoverSupport:discover", "Getting basic appliance info"); //$NON-NLS-1$
        // The returned properties use the key "sysObjectId" even though the MIB variable is
        // requested as "sysObjectID", so the lookup below must use the properties spelling.
        Properties applianceProperties = getApplianceProperties(session);
       
        // if the appliance's sysObjectId is not supported by the Nmm, throw an exception
        String szSysObjectId = applianceProperties.getProperty("sysObjectId"); //$NON-NLS-1$
        Set setSupportedSyObjectIds = m_nmm.getIds("snmp"); //$NON-NLS-1$
        // A null id set from the Nmm is treated the same as an unsupported id, so discovery is
        // refused rather than allowed.
        if((setSupportedSyObjectIds == null) || (setSupportedSyObjectIds.contains(szSysObjectId) == false))
        {
            Trace.logError("DsrDiscoverSupport:discover", "The sysObjectId=" + szSysObjectId + //$NON-NLS-1$ //$NON-NLS-2$
                " returned by address=" + session.getAddress() + " is not supported by the Nmm"); //$NON-NLS-1$ //$NON-NLS-2$
            throw new NmmOperationException(null, 101);
        }
                
        // get the servers by putting together information from
        // the server table and information from the RIP table
        Trace.logInfo("DsrDiscoverSupport:discover", "Getting server info"); //$NON-NLS-1$
        // Servers are read before the RIP table so that each server can be matched to the RIP it
        // reports; the match happens in the combine step below.
        List serverInfoList = getServerInfo(session);
        
        Trace.logInfo("DsrDiscoverSupport:discover", "Getting RIP info"); //$NON-NLS-1$
        HashMap hmRipInfo = getRipInfo(session);
        // The returned list holds the servers whose RIP ID was not found in the RIP table; they
        // are still present in serverInfoList at this point.
        List noRipList = combineServerInfoAndRipInfo(serverInfoList, hmRipInfo);
        
        // Iterating the separate no-RIP list keeps the removal from serverInfoList from disturbing
        // this iterator.
        Iterator iterNoRip = noRipList.iterator();
        while(iterNoRip.hasNext())
        {
            ServerInfo serverInfo = (ServerInfo)iterNoRip.next();
            
            Trace.logInfo("DsrDiscoverSupport:discover", "Removing server name=" + serverInfo.getName() + //$NON-NLS-1$ //$NON-NLS-2$
                    " on appliance port=" + serverInfo.getPortNumber() + //$NON-NLS-1$
                    " from list of servers found because a RIP with" + //$NON-NLS-1$
                    " RIP ID=" + serverInfo.getRipId() + " does not exist" + //$NON-NLS-1$ //$NON-NLS-2$
                    " in the RIP table"); //$NON-NLS-1$
                    
            // Removal goes by equals, which ServerInfo does not override, so the exact objects
            // returned by the combine step are removed.
            serverInfoList.remove(serverInfo);
        }
        
        // get the SPC serial ports info if SPCs are supported
        List serialPortInfoList = null;
        List spcInfoList = null;
        // An empty or null SPC table index OID means the appliance model has no SPC support, and
        // both SPC lists then stay null.
        if((m_szSpcTableIndexOid != null) && (m_szSpcTableIndexOid.length() != 0))
        {
            
            // appliances without PMD support are read through the serial port table,
            // otherwise the SPC and PMD information is read together
            if(isPmdSupported(applianceProperties) == false)
            {
                Trace.logInfo("DsrDiscoverSupport:discover", "Getting SPC serial port info"); //$NON-NLS-1$
                // The serial port list must be read first because getSpcInfo takes it as input to
                // build the SPC entries.
                serialPortInfoList = getSpcSerialPortInfo(session, applianceProperties);
                
                Trace.logInfo("DsrDiscoverSupport:discover", "Getting SPC info"); //$NON-NLS-1$
                spcInfoList = getSpcInfo(session, serialPortInfoList, applianceProperties);  
            }
            else
            {
                Trace.logInfo("DsrDiscoverSupport:discover", "Getting SPC and PMD info"); //$NON-NLS-1$
                // On PMD-capable appliances no serial port list is built, so serialPortInfoList
                // stays null on this path.
                spcInfoList = getSpcAndPmdInfo(session, applianceProperties);  
            }
              
        }
        else
        {
            Trace.logInfo("DsrDiscoverSupport:discover", "SPCs not supported so skipping getSpcInfo call"); //$NON-NLS-1$
        }
          
        // if cascade switches are supported, get the cascade switch info
        List csInfoList = null;
        // csInfoList stays null when the table is unsupported; createDiscoveredUnit must accept a
        // null cascade switch list.
        if(isCsTableSupported(applianceProperties))
        {
            Trace.logInfo("DsrDiscoverSupport:discover", "Getting cascade switch info"); //$NON-NLS-1$
            csInfoList = getCsInfo(session);
        }
        else
        {
                Trace.logInfo("DsrDiscoverSupport:discover", "Cascade switch table not supported so skipping getCsInfo call"); //$NON-NLS-1$
        }
        
        // use the information that we have found to create connections and discover devices that
        // are attached to the DSR
        Trace.logInfo("DsrDiscoverSupport:discover", "Creating connections and target devices for discovered DSR"); //$NON-NLS-1$
        // spcInfoList may be null here, and createDiscoveredUnit then skips the SPC and power
        // connections.
        return(createDiscoveredUnit(applianceProperties, spcInfoList, serverInfoList, csInfoList));
    }
    
    /**
     * Get the appliance properties.
     * 
     * @param session  the SNMP session to the appliance
     * @return      the appliance properties
     * @throws      NmmCommunicationException if there was a problem getting the 
     *              appliance information
     */
    protected Properties getApplianceProperties(ApplianceSnmpSession session) 
    throws NmmCommunicationException
    {
        try
        {
            // get the properties that we are interested in from the appliance's MIB
            HashSet hs = new HashSet();
            hs.add("sysDescr"); //$NON-NLS-1$
            hs.add("sysObjectID"); //$NON-NLS-1$
            hs.add("sysContact"); //$NON-NLS-1$
            hs.add("sysName"); //$NON-NLS-1$
            hs.add("sysLocation"); //$NON-NLS-1$
            hs.add("dsrInputPortTotal"); //$NON-NLS-1$
            hs.add("dsrPartNumber"); //$NON-NLS-1$
            hs.add("dsrSerialNumber"); //$NON-NLS-1$
            hs.add("dsrMibMajorVersion"); //$NON-NLS-1$
            hs.add("dsrMibMinorVersion"); //$NON-NLS-1$
            hs.add("dsrEIDNumber"); //$NON-NLS-1$
            hs.add("dsrDsSecurityMode"); //$NON-NLS-1$
            hs.add("dsrDsSecurityCredentials"); //$NON-NLS-1$
            
            Trace.logInfo("DsrDiscoverSupport:getApplianceProperties", "Sending SNMP request to get appliance properties"); //$NON-NLS-1$
            // Every requested variable is read back below without a null check, so a missing entry
            // causes an exception rather than an empty property.
            MibMap mibMap = session.get(hs);
            
            Trace.logInfo("DsrDiscoverSupport:getApplianceProperties", "Getting values from response"); //$NON-NLS-1$
            String szSysDescr = (String)mibMap.get("sysDescr"); //$NON-NLS-1$
            String szSysObjectId = (String)mibMap.get("sysObjectID"); //$NON-NLS-1$
            String szSysContact = (String)mibMap.get("sysContact"); //$NON-NLS-1$
            String szSysName = (String)mibMap.get("sysName"); //$NON-NLS-1$
            String szSysLocation = (String)mibMap.get("sysLocation"); //$NON-NLS-1$
            // The integer-valued MIB variables are converted to strings because Properties only
            // stores strings.
            String szInputPortTotal = ((Integer)mibMap.get("dsrInputPortTotal")).toString(); //$NON-NLS-1$
            String szPartNumber = (String)mibMap.get("dsrPartNumber"); //$NON-NLS-1$
            String szSerialNumber = (String)mibMap.get("dsrSerialNumber"); //$NON-NLS-1$
            String szMibMajorVer = ((Integer)mibMap.get("dsrMibMajorVersion")).toString(); //$NON-NLS-1$
            String szMibMinorVer = ((Integer)mibMap.get("dsrMibMinorVersion")).toString(); //$NON-NLS-1$
            String szEidNumber = (String)mibMap.get("dsrEIDNumber"); //$NON-NLS-1$
            String szSecurityMode = (String)mibMap.get("dsrDsSecurityMode"); //$NON-NLS-1$
            String szSecurityCreds = (String)mibMap.get("dsrDsSecurityCredentials"); //$NON-NLS-1$
            
            // ask the driver for the MAC address
            Trace.logInfo("DsrDiscoverSupport:getApplianceProperties", "Getting the MAC address of the appliance"); //$NON-NLS-1$
            String szMacAddress = getMacAddress(session);
    
            // the appliance name can be blank so we need to specify a name. The order of precedent is sysName, MAC address,
            // and the IP address
            String szApplianceName = szSysName;
            // Name precedence is sysName, then MAC address, then IP address. For example, an empty
            // sysName with MAC "00:11:22:33:44:55" gives that MAC as the name.
            if(szSysName.length() == 0)
            {
                if(szMacAddress.length() != 0)
                {
                    szApplianceName = szMacAddress;
                }
                else
                {	//otherwise use IP address
                    szApplianceName = session.getAddress();
                }
            }
        
            Trace.logInfo("DsrDiscoverSupport:getApplianceProperties", "Creating properties for the information found"); //$NON-NLS-1$
            Properties properties = new Properties();
            properties.setProperty("name", szApplianceName); //$NON-NLS-1$
            // Category 1 is written as the string "1" because Properties values are strings.
            properties.setProperty("category", Integer.toString(Unit.TYPE_APPLIANCE)); //$NON-NLS-1$
            properties.setProperty("type", m_nmm.getId("dsview")); //$NON-NLS-1$ //$NON-NLS-2$
            properties.setProperty("ipAddress1", session.getAddress()); //$NON-NLS-1$
            properties.setProperty("sysDescr", szSysDescr); //$NON-NLS-1$
            properties.setProperty("sysObjectId", szSysObjectId); //$NON-NLS-1$
            properties.setProperty("sysContact", szSysContact); //$NON-NLS-1$
            properties.setProperty("sysName", szSysName); //$NON-NLS-1$
            properties.setProperty("sysLocation", szSysLocation); //$NON-NLS-1$
            properties.setProperty("inputPortTotal", szInputPortTotal); //$NON-NLS-1$
            properties.setProperty("partNumber", szPartNumber); //$NON-NLS-1$
            properties.setProperty("serialNumber", szSerialNumber); //$NON-NLS-1$
            properties.setProperty("mibMajorVer", szMibMajorVer); //$NON-NLS-1$
            properties.setProperty("mibMinorVer", szMibMinorVer); //$NON-NLS-1$
            properties.setProperty("assetTag", szEidNumber); //$NON-NLS-1$
            properties.setProperty("securityMode", szSecurityMode); //$NON-NLS-1$
            properties.setProperty("securityCredentials", szSecurityCreds); //$NON-NLS-1$
            
            // The MAC property is set only when a MAC was found, so a missing "macAddress1" key
            // means no MAC address.
            if(szMacAddress.length() != 0)
            {
                properties.setProperty("macAddress1", szMacAddress); //$NON-NLS-1$
            }
            
            Trace.logInfo("DsrDiscoverSupport:getApplianceProperties", "Found the following properties: " + properties); //$NON-NLS-1$
            return(properties);
        }
        catch(SnmpOperationException soe)
        {
            Trace.logError("DsrDiscoverSupport:getApplianceProperties", "Mib Access failed", soe); //$NON-NLS-1$ //$NON-NLS-2$
            throw new NmmCommunicationException(soe);
        }
    }      
  
   /**
    * Gets information from the DSR's serial port table.
    * 
    * @param session           the SNMP session to the appliance
    * @param applianceProperties the properties of the appliance
    * @return                  a list of SerialPortInfo objects that tell 
    *                          the information found in the serial port table    
    * @throws                  NmmCommunicationException if there was a problem getting 
    *                          the information
    */
    protected List getSpcSerialPortInfo(ApplianceSnmpSession session, Properties applianceProperties) throws NmmCommunicationException
    {
        List spcSerialPortInfo = new ArrayList();

        try
        {
            /**
            * Only get the serial ports associated with SPCs since these are the
            * only serial ports that we support pollable connections on
            */
            HashSet set = new HashSet();
            // The [3] first index restricts the read to SPC ports; the second index is left open
            // so the whole column is returned.
            set.add("dsrSerialTablePortIndex[3][]"); //$NON-NLS-1$
            set.add("dsrSerialTablePortName[3][]"); //$NON-NLS-1$
           
            Trace.logInfo("DsrDiscoverSupport:getSpcSerialPortInfo", "Sending SNMP request to get SPC port information"); //$NON-NLS-1$
            MibMap mibMapTable = session.get(set);
            
            // Each MIB variable has two indexes: 1) the port type (serial or SPC) and 2) the actual index into the table.
            // The index map is walked and the key of each entry is used to look up the port name
            // found under the same index.
            String szName;
            // Each key in this map is the remaining index suffix, which is appended to the name
            // variable to read the name of the same row.
            MibMap mibMapIndexes = (MibMap)mibMapTable.get("dsrSerialTablePortIndex[3][]"); //$NON-NLS-1$
           for(Iterator iter = mibMapIndexes.entrySet().iterator(); iter.hasNext();)
            {
                Map.Entry mapEntry = (Map.Entry)iter.next();
            
                // get the serial port index and name
                String szKey = (String)mapEntry.getKey();
                Integer integerIndex = (Integer)mapEntry.getValue();
                szName = (String)mibMapTable.get("dsrSerialTablePortName[3]" + szKey); //$NON-NLS-1$
                Trace.logInfo("DsrDiscoverSupport:getSpcSerialPortInfo", "Discovered SPC name=" + szName + " port index=" + integerIndex.intValue()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                
                // it is possible for the name of a port to be unknown so we need to make a port name up
                if(isValidName(szName) == false)
                {
                    // A generated name replaces one that isValidName rejects, so every
                    // SerialPortInfo carries a usable name.
                    szName = createPortName(applianceProperties, integerIndex);
                    Trace.logInfo("DsrDiscoverSupport:getSpcSerialPortInfo", "Replaced invalid port name with name=" + szName); //$NON-NLS-1$ //$NON-NLS-2$
                }
                // The connection ID joins the port type 3 and the table index, for example "3.7"
                // for index 7.
                String szConnectionId = "3." + integerIndex.toString(); //$NON-NLS-1$
                
                SerialPortInfo portInfo = new SerialPortInfo(integerIndex.intValue(), 
                                                                    szName, SerialPortInfo.DEVICE_TYPE_SPC, szConnectionId);
                spcSerialPortInfo.add(portInfo);
            }
        }
        catch(SnmpOperationException soe)
        {
            Trace.logError("DsrDiscoverSupport:getSpcSerialPortInfo", "Mib Access failed", soe); //$NON-NLS-1$ //$NON-NLS-2$
            throw new NmmCommunicationException(soe);
        }
        
        return(spcSerialPortInfo);
    } 
      
    /**
     * Creates the connections and discovers the target devices based on 
     * the information given.
     * 
     * @param applianceProperties    the properties found for the appliance
     * @param spcInfoList            list of SPC info objects
     * @param serverInfoList         servers that are connected to the appliance
     * @param csInfoList             cascade switches that are connected to the appliance
     * @return                       the unit created for the appliance
     */
    protected DiscoveredUnit createDiscoveredUnit(Properties applianceProperties, List spcInfoList, 
    List serverInfoList, List csInfoList)
    {
        // create the appliance object for the DSR
        DiscoveredUnit duAppliance = new DiscoveredUnit(applianceProperties);
        
        // set the isDefaultName and isManageableProperties
        String szMacAddress = duAppliance.getMacAddress();
        
        // The default-name check compares the current name with the pattern built from the MAC
        // address, so a null MAC must be tolerated by isDefaultName.
        boolean bIsDefaultName = isDefaultName(szMacAddress, m_szApplianceNamePattern, duAppliance.getFullName(), m_nApplianceMacIndex);
        duAppliance.setIsDefaultName(bIsDefaultName);
        
        duAppliance.setIsManagable(isManagable(applianceProperties));

        Trace.logInfo("DsrDiscoverSupport:createDiscoveredUnit", "Appliance name=" + duAppliance.getFullName() + //$NON-NLS-1$ //$NON-NLS-2$
            " isDefaultName=" + duAppliance.isDefaultName() + " isManagable=" + duAppliance.isManagable()); //$NON-NLS-1$ //$NON-NLS-2$
        
        if(spcInfoList != null)
        {
            // create the SPC and PMD connections and devices
            Trace.logInfo("DsrDiscoverSupport:createDiscoveredUnit", "Creating cascade and power connections..."); //$NON-NLS-1$ //$NON-NLS-2$
            // SPC connections are only built when SPC information was read; a null list means SPCs
            // are unsupported.
            createCascadeAndPowerConnections(duAppliance, spcInfoList);
        }
        
        Trace.logInfo("DsrDiscoverSupport:createDiscoveredUnit", "Creating cascade and KVM connections..."); //$NON-NLS-1$ //$NON-NLS-2$
        createCascadeAndKvmConnections(duAppliance, serverInfoList, csInfoList);
        
        // This runs last because it edits the target units that the KVM connection step has just
        // created.
        updateDellEnclosureUnits(duAppliance);
        
        return(duAppliance);
    }
    
    /**
     * Dell blade enclosures found behind KVM connections get the categories "3" and "5" joined,
     * and each of their targets gets "6,2".
     */
    private void updateDellEnclosureUnits(DiscoveredUnit duAppliance)
    {
		Iterator iterApplianceConnections = duAppliance.getCascadeKvmConnections().iterator();
		while(iterApplianceConnections.hasNext())
		{
			// get the enclosure unit and make sure it is correct
			DiscoveredConnection dcCascadeKvm = (DiscoveredConnection)iterApplianceConnections.next();
			DiscoveredUnit duTargetSide = dcCascadeKvm.getTargetSideUnit();
			if (duTargetSide == null)
			{
				// A connection with no target-side unit has nothing to update.
				continue;
			}
			String szUnitType = duTargetSide.getProperty("type"); //$NON-NLS-1$
			// The null check comes first because a unit may have no "type" property.
			if (szUnitType != null && szUnitType.equals("avctDellBlade")) //$NON-NLS-1$
			{
				// get the types and update them if necessary
				String szCascadeCategories = Utils.appendString("3", "5"); //$NON-NLS-1$ //$NON-NLS-2$
				duTargetSide.setProperty("category", szCascadeCategories); //$NON-NLS-1$
				
				// update the category of each target attached to the enclosure
				List listConn = duTargetSide.getConnections();
				// Null connections and connections without a target unit are skipped instead of
				// failing the whole update.
				Iterator iter = listConn.iterator();				
				while(iter.hasNext())
				{
					DiscoveredConnection dcToTarget = (DiscoveredConnection) iter.next();
					if (dcToTarget == null)
					{
						continue;
					}
					DiscoveredUnit du = dcToTarget.getTargetSideUnit();
					if (du == null)
					{
						continue;
					}
					String szTargetCategories = "6,2"; //$NON-NLS-1$
					du.setProperty("category",szTargetCategories); //$NON-NLS-1$
				}
			}
		}
    }

    
    /**
     * Returns whether or not the appliance is "manageable".
     * <p>
     * An appliance is "manageable" if its security is in trust all mode or the security
     * mode is in secure mode and there are no assigned credentials. It is also manageable
     * if neither the security mode nor the credentials are known. Otherwise, false will
     * be returned.
     *
     * @param applianceProperties  the appliance's properties.
     * @return             returns true if the appliance is manageable and false otherwise
     */
    protected boolean isManagable(Properties applianceProperties)
    {
        final String TRUSTALL_MODE = "trustall"; //$NON-NLS-1$
        final String SECURE_MODE = "secure"; //$NON-NLS-1$
        final String UNASSIGNED_CREDENTIALS = "unassigned"; //$NON-NLS-1$
        final String ASSIGNED_CREDENTIALS = "assigned"; //$NON-NLS-1$
        
        boolean bManagable = false;
        String szSecurityMode = applianceProperties.getProperty("securityMode"); //$NON-NLS-1$
        String szSecurityCredentials = applianceProperties.getProperty("securityCredentials"); //$NON-NLS-1$
        
        // With neither value reported, the appliance counts as manageable.
        if((szSecurityMode == null) && (szSecurityCredentials == null))
        {
            // no security information was reported
            bManagable = true;
        }
        else if((szSecurityMode != null) && (szSecurityCredentials != null))
        {
            // Trust-all mode is manageable whatever the credentials are.
            if(szSecurityMode.compareTo(TRUSTALL_MODE) == 0)
            {
                bManagable = true;
            }
            else if((szSecurityMode.compareTo(SECURE_MODE) == 0) && 
                (szSecurityCredentials.compareTo(UNASSIGNED_CREDENTIALS) == 0))
            {
                bManagable = true;
            }
            else
            {
                bManagable = false;
            }
        }
        
        return(bManagable);
    }
    /**
     * Discovers the DSR units in the IPv6 range that is given. The range is given in
     * the entity map parameter. 
     * <p>
     * A range discover will identify DSR appliances by searching the network for devices that
     * respond to the AIDP discover function. The single unit discover will be called for those
     * devices.
     * <p>
     * Returns null if the AIDP discover returned no information.
     *
     * @param entityMap information that defines the range to discover
     * @param info Information that may be helpful to the nmm in order to identify which devices to use
     * @return A list of DiscoveredUnit objects for the range specified, or null
     * @throws NmmOperationException Thrown when the range is missing or communications fail
     */
    @Override
    public List<DiscoveredUnit> discoverByRange(Map entityMap, Map info) throws NmmOperationException
    {
    	Trace.logInfo("DsrDiscoverSupport:discoverByRange","Entered for " + m_nmm.getId("uniqueId"));
    	String ipV6Net = (String)entityMap.get("AvctDiscoverIpv6Network");
    	// Both the network address and the prefix length are required; either one missing stops
    	// discovery before any network traffic.
    	if (ipV6Net == null || ipV6Net.length() == 0)
    	{
			Trace.logInfo("DsrDiscoverSupport:discoverByRange","No IPV6 Address entered");
    		throw new NmmOperationException("No IPV6 Range passed");
    	}
    	
       	String prefixLen = (String)entityMap.get("AvctDiscoverIpv6Bits");
    	if (prefixLen == null || prefixLen.length() == 0)
    	{
			Trace.logInfo("DsrDiscoverSupport:discoverByRange","No IPV6 Prefix Length entered");
    		throw new NmmOperationException("No IPV6 Prefix Length entered");
    	}
    	
    	InetAddress ia = null;
    	// The 64 default applies only until parsing succeeds; a non-numeric prefix fails like an
    	// unknown address.
    	int prefixLength = 64;
    	
    	try
    	{
			// getByName also accepts host names, so this may perform a name lookup.
			ia = InetAddress.getByName(ipV6Net);
			prefixLength = Integer.parseInt(prefixLen);
    	}
		catch(UnknownHostException uhe)
		{
			Trace.logInfo("DsrDiscoverSupport:discoverByRange","Could not convert " + ipV6Net + " to an InetAddress ");
			throw new NmmOperationException("Could not convert address");
		}
		catch(NumberFormatException nfe)
		{
			Trace.logInfo("DsrDiscoverSupport:discoverByRange","Could not convert " + prefixLen + " to a prefix length");
			throw new NmmOperationException("Could not convert prefix length");
		}

    	// The multicast scope follows the range. Global addresses use scope E, site-local use 8
    	// and link-local use 2, all with the same group suffix.
    	String mcAddr = "ff0E::ffff:3211";
    	if (ia.isSiteLocalAddress())
    	{
    		mcAddr = "ff08::ffff:3211";
    	}
    	else if (ia.isLinkLocalAddress())
    	{
    		mcAddr = "ff02::ffff:3211";
    	}
		
		AidpSession sess = null;
		AidpDiscoverInfo[] adi = null;
		boolean done = false;
		int retries = 0;
		// This allows up to five attempts. Only a BindException is retried; the other I/O errors
		// end discovery immediately.
		while (!done && (retries <= 4))
		{
			try
			{
				sess = new AidpSession(InetAddress.getByName(mcAddr));
				adi =sess.discoverIPV6(ia,prefixLength);
				done = true;
			}
			catch(UnknownHostException uhe)
			{
				Trace.logInfo("DsrDiscoverSupport:discoverByRange","Could not convert " + mcAddr + " to an InetAddress ");
				throw new NmmOperationException("Could not convert address");
			}
			catch(BindException be)
			{
				Trace.logInfo("DsrDiscoverSupport:discoverByRange","Received a BindException on the discoverIPV6 call " + m_nmm.getId("uniqueId"));
			    retries++;
			}
			catch(IOException ioe)
			{
				Trace.logInfo("DsrDiscoverSupport:discoverByRange","Received an IOException on the discoverIPV6 call");
				throw new NmmOperationException(ioe.getMessage());
			}
			if (!done)
			{
				try
				{
					// The backoff grows linearly: 6 s after the first bind failure, 12 s after the
					// second, and so on up to 30 s.
					Thread.sleep(6000*retries);
				}
				catch(Exception ex)
				{}
				
			}
		}
		// When every retry fails, only a log entry is written; adi stays null, so null is returned
		// below.
		if(!done)
		{
			Trace.logInfo("DsrDiscoverSupport:discoverByRange", "Failed on retries for Nmm ID:" + m_nmm.getId("uniqueId"));
		}

		ArrayList<DiscoveredUnit> duList = new ArrayList<DiscoveredUnit>();
		if (adi != null)
		{
			Set ids = m_nmm.getIds("aidp");
			for(int i = 0 ; i < adi.length ; i++ )
			{
				// The model number is converted to a string so it can be compared with the Nmm's
				// AIDP id set.
				String aidpType = "" + adi[i].getModel();

				if (ids.contains(aidpType))
				{
					Map newMap = new HashMap();
					// Each unit gets a copy of the caller's map with its own address, so the
					// caller's map is never changed.
					newMap.putAll(entityMap);
					newMap.put("AvctAddress", adi[i].getIpAddress().toString());
					
					// A unit that discover returns as null is skipped, so the list can be empty
					// even when AIDP replied.
					DiscoveredUnit du = discover(newMap, info);
					if (du != null)
					{
						duList.add(du);
					}
				}
			}
			Trace.logInfo("DsrDiscoverSupport:discoverByRange", "Leaving for " + m_nmm.getId("uniqueId"));
	    	return duList;
		}
		Trace.logInfo("DsrDiscoverSupport:discoverByRange", "Leaving for " + m_nmm.getId("uniqueId") + ", returning NULL");
		return null;
    }

    
    /**
     * Returns the number of address bits up to and including the lowest set bit.
     */
    public int computeNetPrefixLen(InetAddress ia) 
    {
        // This handles both 4-byte IPv4 and 16-byte IPv6 addresses. The bits are scanned from the
        // last byte upward, starting at the least significant bit.
        byte addr[] = ia.getAddress();
        int len = addr.length;

        int mask = len * 8;

        for (int i = len - 1 ; i >= 0; i--) 
        {
            byte currByte = addr[i];
            byte checkMask = 0x01;
            for(int j = 0 ; j < 8 ; j++ )
            {
                if((currByte & checkMask) == checkMask)
                {
                    // Setting i to -1 ends the outer loop once the lowest set bit is found. For
                    // example, fe80:: has its lowest set bit at bit 11, so the result is 11.
                    i = -1;
                    break;
                }
                mask--;
                checkMask = (byte)(checkMask << 1);
            }
        }
        // An all-zero address never finds a set bit, so the result counts down to 0.
        return mask;
    }
}
