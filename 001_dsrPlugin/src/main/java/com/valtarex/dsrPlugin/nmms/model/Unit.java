/*
 * Wraps one repository unit record, a map of Avct attributes, together with the Nmm that handles
 * its type, and answers questions about it from that map. A unit is built either from a map
 * already in hand or by fetching the record by oid through RepositoryHandler. Building from a map
 * also pulls in the extended properties when the map lacks them. Connection lookups query
 * avctConnection records with this unit as the Z end for user-side mappings or the A end for
 * target-side mappings, and wrap each result in a UnitConnection. getControllingUnit combines the
 * category checks with these lookups to find the unit giving KVM or power control, and name and
 * extended-property changes are written back by oid.
 */
package com.valtarex.dsrPlugin.nmms.model;

import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsrPlugin.services.NmmService;
import com.valtarex.dsrPlugin.utils.RepositoryHandler;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.dsview.external.nmmapi.RepositoryService;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class Unit
{
	/**
	 * Sentinel for a missing oid: UnitConnection returns it when an end is absent, and
	 * checktExtendedProperties skips the repository load when it sees it.
	 */
	public static final long OID_NULL = -1;

	public static final int MAX_LENGTH_NAME = 64;

	public static final int TYPE_APPLIANCE          = 1;
	public static final int TYPE_TARGET_DEVICE      = 2;
	public static final int TYPE_CASCADE_DEVICE     = 3;
	public static final int TYPE_SOFTWARE           = 4;
	public static final int TYPE_COMPUTER_CHASSIS   = 5;
	public static final int TYPE_COMPUTER_CARD      = 6;
	public static final int TYPE_SENSOR             = 7;
	public static final int TYPE_UNMANAGED          = 100;
	public static final int TYPE_CONTROLLER         = 101;
	/**
	 * Attribute map keyed by repository names such as AvctOid, AvctType, AvctName and
	 * AvctCategory; the map constructors store the caller's map reference rather than a copy.
	 */
	protected Map m_entityMap = null;
	/**
	 * Handler for this unit's type; createConnections passes it to every UnitConnection it builds,
	 * and it may be null, as in the unit isPdu builds.
	 */
	protected Nmm m_nmm = null;

	/**
	 * Takes the Nmm and map as given, then fills in AvctExtendedProperties from the repository
	 * when the map has an oid but no such entry.
	 */
	public Unit(Nmm nmm, Map entityMap){
		m_nmm = nmm;
		m_entityMap = entityMap;
		checktExtendedProperties();
	}
	/**
	 * Resolves the Nmm from the map's AvctType through NmmService; any NmmOperationException from
	 * that lookup propagates before the map is stored.
	 */
	public Unit(Map entityMap)
	throws NmmOperationException{
		String szType = (String) entityMap.get("AvctType");

		m_nmm = NmmService.getInstance().findNmmByEntityType(szType);

		m_entityMap = entityMap;
		checktExtendedProperties();
	}

    /**
     * Loads a unit by oid: the map is seeded with the oid, the first matching avctUnit record is
     * merged in, and its AvctType picks the Nmm. Repository errors become NmmOperationException,
     * and unlike the map constructors this one does not call checktExtendedProperties.
     */
    public Unit(long oid)
    throws NmmOperationException
    {
    	m_entityMap = new HashMap(); 
    	m_entityMap.put("AvctOid", new Long(oid));

		Map queryMap = new HashMap();
		queryMap.put("AvctClassification", "avctQueryFilter");
		queryMap.put("AvctQueryClassification", "avctUnit");

		Map queryAttributesMap = new HashMap();
		queryAttributesMap.put("AvctOid", new Long(oid));

		queryMap.put("AvctQueryAttributes", queryAttributesMap);
	
		try
		{
			List resultsList = RepositoryHandler.getInstance().getElements(queryMap);
			// Takes the first match only; an oid with no unit fails like a database error.
			if (resultsList.isEmpty())
				throw new NmmOperationException("no unit for oid " + oid);
			Map thisUnit = (Map) resultsList.get(0);
			m_entityMap.putAll(thisUnit);
			String szType = (String) thisUnit.get("AvctType");
			m_nmm = NmmService.getInstance().findNmmByEntityType(szType);
		}
		catch (DSViewException dse)
		{
			throw new NmmOperationException("unable to access the database for oid");
		}
    }
    /**
     * Same fetch as the oid-only constructor, but it keeps the caller's Nmm. Because it does not
     * call checktExtendedProperties, its use inside that method cannot recurse.
     */
    public Unit(Nmm nmm, long oid)
    throws NmmOperationException
    {
    	m_entityMap = new HashMap(); 
    	m_entityMap.put("AvctOid", new Long(oid));

		Map queryMap = new HashMap();
		queryMap.put("AvctClassification", "avctQueryFilter");
		queryMap.put("AvctQueryClassification", "avctUnit");

		Map queryAttributesMap = new HashMap();
		queryAttributesMap.put("AvctOid", new Long(oid));

		queryMap.put("AvctQueryAttributes", queryAttributesMap);
	
		try
		{
			List resultsList = RepositoryHandler.getInstance().getElements(queryMap);
			if (resultsList.isEmpty())
				throw new NmmOperationException("no unit for oid " + oid);
			Map thisUnit = (Map) resultsList.get(0);
			m_entityMap.putAll(thisUnit);
			String szType = (String) thisUnit.get("AvctType");

			m_nmm = nmm;
		}
		catch (DSViewException dse)
		{
			throw new NmmOperationException("unable to access the database for oid");
		}
    }
    
    /**
     * Keys inside the AvctExtendedProperties map; their values are compared with "true" after
     * toString and ignoring case, so a stored Boolean or String both work.
     */
    public static final String HAS_METERED_POWER = "AvctIsMeteredPower";
    public static final String CAN_SWITCH_POWER = "AvctIsSwitchedPower";
    
    /**
     * Makes sure the map carries AvctExtendedProperties. It returns at once if the entry exists or
     * the oid is OID_NULL; otherwise it loads the unit by oid and stores a copy of its extended
     * properties. Any failure is swallowed and leaves the key absent, including a repository error
     * or a loaded record without that entry (putAll of null throws). The power checks then treat
     * the key as missing.
     */
    public void checktExtendedProperties(){
    	if (m_entityMap.containsKey("AvctExtendedProperties"))
    		return;
    	else if (getOid() == OID_NULL)
    		return;
    	
    	try
    	{
    		// The Nmm-taking constructor keeps this unit's handler, so no second type lookup is
    		// made.
    		Unit loadedUnit = new Unit(m_nmm, getOid());
    		if(loadedUnit.getEntityMap().containsKey("AvctExtendedProperties")){
    			//do nothing
    		}
    		HashMap extMap = new HashMap();
    		extMap.putAll((Map)loadedUnit.getEntityMap().get("AvctExtendedProperties"));
    		// The copy is a new HashMap, so later edits here do not touch the loaded unit's
    		// map.
    		m_entityMap.put("AvctExtendedProperties", extMap);
    	
    	}
    	catch (Exception ex)
    	{
    		//in case can't get the unit, return
    	}
    }

	public Nmm getNmm(){
		return m_nmm;
	}

	/**
	 * Returns the live map, not a copy, so callers' edits change this unit;
	 * updateExtendedProperties relies on callers editing the AvctExtendedProperties entry this
	 * way.
	 */
	public Map getEntityMap(){
		return m_entityMap;
	}

    /**
     * Gives an empty string rather than null when AvctType is missing, so callers can call equals
     * on the result.
     */
    public String getType() {
    	String value = (String)m_entityMap.get("AvctType");
    	if(value == null) {
            return "";
    	}
    	return value;
    }
    /**
     * Returns the stored AvctAddress text without resolving it; the UnknownHostException only
     * signals that the attribute is missing.
     */
    public String getIpAddress()
    throws UnknownHostException {
        String ipAddress = (String)m_entityMap.get("AvctAddress");
    	if(ipAddress == null) {
            throw new UnknownHostException();
    	}
    	 return ipAddress;
    }
    public String getName() {
    	String name = (String)m_entityMap.get("AvctName");
    	if(name == null) {
            return "no name";
    	} 
        return name;
    }

	/**
	 * Writes the repository first and updates the cached name only afterwards, so a
	 * DSViewException leaves the local map unchanged.
	 */
	public void setName(String name) throws DSViewException{

		HashMap updateMap = new HashMap();
		updateMap.put("AvctClassification", "avctUnit");
		updateMap.put("AvctOid", (m_entityMap.get("AvctOid")));
		updateMap.put("AvctName", name);
		RepositoryHandler.getInstance().updateElement(updateMap);
		m_entityMap.put("AvctName", name);
	}
	
	//only the extended properties are written back here
	//put the extended properties map into m_entityMap first
	public void updateExtendedProperties() throws DSViewException{
		// Sends the whole extended-properties map as the new value for this oid. If
		// checktExtendedProperties could not fill it, the value sent is null.
		HashMap updateMap = new HashMap();
		updateMap.put("AvctClassification", "avctUnit");
		updateMap.put("AvctOid", (m_entityMap.get("AvctOid")));
		updateMap.put("AvctExtendedProperties", m_entityMap.get("AvctExtendedProperties"));
		RepositoryHandler.getInstance().updateElement(updateMap);
	}
	
	/**
	 * Merges the given entries into the cached map and replaces keys that already exist; nothing
	 * is written to the repository.
	 */
	public void updateCerts(Map certsMap){
		m_entityMap.putAll(certsMap);
	}
	
	/**
	 * Requires AvctOid stored as a Long: a missing entry ends in a NullPointerException and
	 * another number type in a ClassCastException.
	 */
	public long getOid() {
		return ((Long)m_entityMap.get("AvctOid")).longValue();
	}
    /**
     * True only when AvctCategory contains avctCategoryAppliance; a missing attribute gives false,
     * but the attribute must be an ArrayList for the cast. isTargetDevice and isCascadeDevice
     * follow the same pattern with their own category strings.
     */
    public boolean isAppliance() {
		ArrayList al = (ArrayList)m_entityMap.get("AvctCategory");
		if(al!=null && al.contains("avctCategoryAppliance"))
			return true;
		return false;
    }

    /**
     * Guards only against a null map; a map without AvctCategory still returns null.
     */
    public List getCategory() {
    	if(m_entityMap == null)
    		return Collections.EMPTY_LIST;
		return (List)m_entityMap.get("AvctCategory");
	}

    public boolean isTargetDevice() {
		ArrayList al = (ArrayList)m_entityMap.get("AvctCategory");
		if(al!=null && al.contains("avctCategoryTargetDevice"))
			return true;
		return false;
    }
    public boolean isController() {
    	return false;
    }
    public boolean isCascadeDevice() {
		ArrayList al = (ArrayList)m_entityMap.get("AvctCategory");
		if(al!=null && al.contains("avctCategoryCascadeDevice"))
			return true;
		return false;
    }

    /**
     * A cascade device counts as a PDU when any connection with it as the Z end has type SPC or
     * PMD. The query runs through a second Unit that shares this map but has a null Nmm, and only
     * the type codes of the results are read. Building that Unit also runs
     * checktExtendedProperties on the shared map.
     */
    public boolean isPdu() {
		if(isCascadeDevice()){
			 Unit unit = new Unit(null, m_entityMap);
			 // A repository error makes this null, and the device then does not count as a PDU.
			 List<UnitConnection> conns = unit.getUserSideUnitMappings();
			 if(conns == null)
				 return false;
			 Iterator<UnitConnection> iter = conns.iterator();
			 while (iter.hasNext()){
				 UnitConnection uc = iter.next();
				 if(uc.getType() == UnitConnection.TYPE_SPC || uc.getType() == UnitConnection.TYPE_PMD){
					 return true;
				 }
			 }
			 return false;
		}else{
			return false;
		}	
    }

    /**
     * True only for a target device whose extended properties hold AvctIsMeteredPower equal to
     * "true"; a missing map or key gives false, unlike targetCanSwitchPower.
     */
    public boolean targetHasMeteredPower(){
    	  if(isTargetDevice() && m_entityMap.containsKey("AvctExtendedProperties")){
    		  Map extMap = (Map) m_entityMap.get("AvctExtendedProperties");
    		  if(extMap.containsKey(HAS_METERED_POWER) && extMap.get(HAS_METERED_POWER).toString().equalsIgnoreCase("true")){
    			  return true;
    		  }
    		  return false;
    	  }else{
    		  return false;
    	  }
    }
    /**
     * Decides in this order: a unit that is neither a target device nor a PDU gives false.
     * AvctIsSwitchedPower equal to "true" gives true, and the key with any other value gives
     * false. A missing key or a missing extended map falls through to true. For example, extended
     * properties {AvctIsSwitchedPower: "no"} give false, and an empty extended map gives true.
     * Through short-circuiting, isPdu and its query run only for units that are not target
     * devices.
     */
    public boolean targetCanSwitchPower(){
    	if(!isTargetDevice() && !isPdu()){
    		return false;
    	}
    	if(m_entityMap.containsKey("AvctExtendedProperties")){
    		Map extMap = (Map) m_entityMap.get("AvctExtendedProperties");
    		if(extMap.containsKey(CAN_SWITCH_POWER) && extMap.get(CAN_SWITCH_POWER).toString().equalsIgnoreCase("true")){
    			return true;
    		}
    		//canSwitchPower is not exit, means the unit is not manually created
    		else if (extMap.containsKey(CAN_SWITCH_POWER)){
    			return false;
    		}
    	}
    	//backup - if pdu or targetDevice without Ext prop, return true
    	return true;
    }
    /**
     * Queries avctConnection records whose AvctZEnd is this unit, so each result's A end is the
     * user side. Returns an ArrayList, which callers cast to, or null when the repository throws:
     * null means failure, while an empty list means no connections.
     */
    public List getUserSideUnitMappings()
    {
		Map queryMap = new HashMap();
		queryMap.put("AvctClassification", "avctQueryFilter");
		queryMap.put("AvctQueryClassification", "avctConnection");

		Map queryAttributesMap = new HashMap();

		Map zend = new HashMap();
		zend.put("AvctClassification", "avctUnit");
		zend.put("AvctOid", (m_entityMap.get("AvctOid")));

		queryAttributesMap.put("AvctZEnd", zend);

		queryMap.put("AvctQueryAttributes", queryAttributesMap);
	
		try
		{
			List resultsList = RepositoryHandler.getInstance().getElements(queryMap);
			return createConnections(resultsList);
		}
		catch (DSViewException dse)
		{
			return null;
		}
    }
    /**
     * Runs a fresh query and returns the first connection whose identifier equals connId; null
     * covers both no match and a failed query.
     */
    public UnitConnection getUserSideUnitMapping(String connId) {
    	ArrayList al = (ArrayList)getUserSideUnitMappings();
    	if(al==null)
    		return null;
    	ListIterator iter = al.listIterator();
    	while(iter.hasNext()){
    		UnitConnection uc = (UnitConnection)iter.next();
    		if(uc.getConnectionId().equals(connId))
    			return uc;
    	}
        return null;
    }
    /**
     * Mirror of getUserSideUnitMappings with this unit as the A end, so each result's Z end is the
     * target side.
     */
    public List getTargetSideUnitMappings()
    {
		Map queryMap = new HashMap();
		queryMap.put("AvctClassification", "avctQueryFilter");
		queryMap.put("AvctQueryClassification", "avctConnection");

		Map queryAttributesMap = new HashMap();

		Map aend = new HashMap();
		aend.put("AvctClassification", "avctUnit");
		aend.put("AvctOid", (m_entityMap.get("AvctOid")));

		queryAttributesMap.put("AvctAEnd", aend);

		queryMap.put("AvctQueryAttributes", queryAttributesMap);
		
		try
		{
			List resultsList = RepositoryHandler.getInstance().getElements(queryMap);

			return createConnections(resultsList);
		}
		catch (DSViewException dse)
		{
			return null;
		}
    }
    /**
     * Same search as getUserSideUnitMapping, run over the target-side query.
     */
    public UnitConnection getTargetSideUnitMapping(String connId) {
       	ArrayList al = (ArrayList)getTargetSideUnitMappings();
       	if(al==null)
       		return null;
       	ListIterator iter = al.listIterator();
       	while(iter.hasNext()){
       		UnitConnection uc = (UnitConnection)iter.next();
       		if(uc.getConnectionId().equals(connId))
       			return uc;
       	}
           return null;
    }
        
    /**
     * Finds the controller for searchType avctKvm or avctPower and returns at most one unit. An
     * appliance returns itself. A cascade device takes the first user-side connection that matches
     * and whose A-end type has an NMM: avctKvm for KVM, avctSpc or avctPmd for power. A target
     * device matches avctKvm or avctPower connections and recurses when the A end is a cascade
     * device; that first cascade match ends the search even if the recursion finds nothing. Null
     * means a query failed. An empty list means no match or another searchType.
     */
    public List<Unit> getControllingUnit(String searchType) {
    	List<Unit> controllers = new ArrayList<Unit>();
    	
		//an appliance controls itself
    	if(isAppliance())
    	{
    		controllers.add(this);
    		return controllers;
    	}else if(isCascadeDevice()){
        	ArrayList al = (ArrayList)getUserSideUnitMappings();
        	if(al==null)
        		return null;
        	ListIterator iter = al.listIterator();
        	while(iter.hasNext()){
        		UnitConnection uc = (UnitConnection)iter.next();
        		String szType = uc.getConnectionType();
        		if(szType.equals("avctKvm") && searchType.equals("avctKvm"))
        		{
        			Unit cu = uc.getUserSideUnit();
                    try{
                    	// The lookup works only as a check: its result is dropped, and a thrown
                    	// exception moves on to the next connection.
                    	NmmService.getInstance().findNmmByEntityType(cu.getType());	
                    	controllers.add(cu);
                        return controllers;
                    }catch(Exception ex){
                    	//no NMM for this unit type, try the next connection
                    }
        		}else if((szType.equals("avctSpc")
                		||
                		szType.equals("avctPmd"))
                			&&
                		searchType.equals("avctPower"))
        		{
        			Unit cu = uc.getUserSideUnit();
                    try{
                    	NmmService.getInstance().findNmmByEntityType(cu.getType());	
                    	controllers.add(cu);
                        return controllers;
                    }catch(Exception ex){
                    	//no NMM for this unit type, try the next connection
                    }
        		}
        	}
    	}else if(isTargetDevice()){
        	ArrayList al = (ArrayList)getUserSideUnitMappings();
        	if(al==null)
        		return null;
        	ListIterator iter = al.listIterator();
        	while(iter.hasNext()){
        		UnitConnection uc = (UnitConnection)iter.next();
        		String szType = uc.getConnectionType();
        		if((szType.equals("avctKvm")) && searchType.equals("avctKvm"))
        		{
        			Unit un = uc.getUserSideUnit();
        			if(un.isCascadeDevice()){
        				// Walks up through cascade devices recursively; a query error there gives
        				// null here too.
        				List<Unit> cascadeControllers = un.getControllingUnit(searchType);
        				if(cascadeControllers == null)
        					return null;
        				controllers.addAll(cascadeControllers);
                        return controllers; 
        			}else{
        				try{
                        	NmmService.getInstance().findNmmByEntityType(un.getType());	
                        	controllers.add(un);
                            return controllers;
                        }catch(Exception ex){
                        	//no NMM for this unit type, try the next connection
                        }
        			}
        		}else if((szType.equals("avctPower")) && searchType.equals("avctPower") )
        		{
        			Unit un = uc.getUserSideUnit();
        			if(un.isCascadeDevice()){
        				List<Unit> cascadeControllers = un.getControllingUnit(searchType);
        				if(cascadeControllers == null)
        					return null;
        				controllers.addAll(cascadeControllers);
                        return controllers;
        			}else{
        				try{
                        	NmmService.getInstance().findNmmByEntityType(un.getType());	
                        	controllers.add(un);
                            return controllers;
                        }catch(Exception ex){
                        	//no NMM for this unit type, try the next connection
                        }
        			}
        		}
        	}
    	}
    	return controllers;
    }
    
    /**
     * Each result must be a HashMap, and every connection shares this unit's Nmm; an empty result
     * gives an empty ArrayList.
     */
    protected List createConnections(List resultsList){
		ArrayList connList = new ArrayList();
		Iterator iter = resultsList.iterator();
		while (iter.hasNext()) 
		{
			HashMap connMap = (HashMap) iter.next();
			UnitConnection uc = new UnitConnection(m_nmm, connMap);
			connList.add(uc);
		}
		return connList;
    }
    
    // static lookups are not implemented and always return null
    public static Unit findByIpAddress(String address) {
        return null;
    }
    public static Unit find(String query) {
        return null;
    }
    public static Unit find(Long oid) {
        return null;
    }
    
    /**
     * Fetches one avctUnit record by oid straight from the add-on context's RepositoryService,
     * bypassing RepositoryHandler and Nmm resolution, and lets DSViewException propagate
     * unwrapped.
     */
    public static Map getUnitMap(Long oid) throws DSViewException {
    	RepositoryService repositoryService = NmmAddonContextFactory.getNmmAddonContextFactory().getNmmAddonContext().getDSView().getRepositoryService();
        Map filterMap = new HashMap();
        filterMap.put("AvctOid", oid);
        Map queryMap = new HashMap();
        queryMap.put("AvctClassification", "avctQueryFilter");
        queryMap.put("AvctQueryClassification", "avctUnit");
        queryMap.put("AvctQueryAttributes", filterMap);
        return repositoryService.getElement(queryMap);
   }
}
