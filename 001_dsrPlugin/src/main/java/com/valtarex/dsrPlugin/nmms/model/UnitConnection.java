/*
 * Wraps one avctConnection record map that links an A-end unit, the user side, to a Z-end unit,
 * the target side, along with an Nmm handed in by the caller. Getters read type, identifier, ports
 * and labels from the map, with fallbacks for missing entries. The end getters build Unit objects
 * from the nested end maps and pass this connection's Nmm on. The static methods query the
 * repository directly for connections whose Z end is a given oid.
 */
package com.valtarex.dsrPlugin.nmms.model;

import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.dsview.external.nmmapi.RepositoryService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnitConnection
{	
	public static enum RelationshipType {RUNS_ON, CONNECTED_TO,INSTALLED_ON,ACTIVATED_BY, SUPPORTED_BY, MANAGED_BY};
	public static final int TYPE_ANY		    				= 0;
	public static final int TYPE_KVM		    				= 1;
    public static final int TYPE_SERIAL	    		            = 2;
    public static final int TYPE_POWER      	                = 3;
    public static final int TYPE_SPC      	                    = 4;
    public static final int TYPE_IPMI	    		            = 5;
    public static final int TYPE_KVM_DVCEMB	    		        = 6;
    public static final int TYPE_KVM_NECIPF	    		        = 7;
    public static final int TYPE_DELLDRAC                       = 8;
    public static final int TYPE_IBMRSA                         = 9;
    public static final int TYPE_CLI                            = 10;
    public static final int TYPE_PMD                            = 11;
    public static final int TYPE_SOL                            = 12;
    public static final int TYPE_SERVICE_TERMINALSERVICES       = 13;
    public static final int TYPE_SERVICE_VNC                    = 14;
    public static final int TYPE_SERVICE_XTERM                  = 15;
    public static final int TYPE_SERVICE_NX                     = 16;
	
	/**
	 * Record map held by reference; the two ends are nested maps under AvctAEnd and AvctZEnd.
	 */
	protected Map m_entityMap = null;
	protected Nmm m_nmm = null;

    public static final String CONNECTION_AEND       = "AvctAEnd";
    public static final String CONNECTION_AEND_PORT  = "AvctAEndPort";
    public static final String CONNECTION_AEND_LABEL = "AvctAEndLabel";
    public static final String CONNECTION_ZEND_PORT  = "AvctZEndPort";
    public static final String CONNECTION_ZEND_LABEL = "AvctZEndLabel";
    public static final String CONNECTION_ZEND       = "AvctZEnd";
    public static final String CONNECTION_IDENTIFIER = "AvctIdentifier";
    public static final String CONNECTION_OID        = "AvctOid";
    public static final String CONNECTION_TYPE       = "AvctType";

	public UnitConnection(Nmm nmm, Map entityMap){
		m_nmm = nmm;
		m_entityMap = entityMap;
	}

	public Nmm getNmm(){
		return m_nmm;
	}

	/**
	 * Raw AvctType string, possibly null; getType turns it into a code.
	 */
	public String getConnectionType() {
		return (String)m_entityMap.get(CONNECTION_TYPE);
    }
	/**
	 * Maps the type string to a code with case-sensitive comparisons, and null or any unlisted
	 * string gives TYPE_ANY. For example, "avctPmd" gives 11 and "AVCTPMD" gives 0. getType never
	 * returns TYPE_IBMRSA, TYPE_SOL or the TYPE_SERVICE codes.
	 */
	public int getType() {
		String type = (String)m_entityMap.get(CONNECTION_TYPE);
    	if(type == null) {
            return TYPE_ANY;
    	}
		if(type.equals("avctKvm")) {
        	return TYPE_KVM;
        }
        if(type.equals("avctSerial")) {
        	return TYPE_SERIAL;
        }
        if(type.equals("avctPower")) {
        	return TYPE_POWER;
        }
        if(type.equals("avctSpc")) {
        	return TYPE_SPC;
        }
        if(type.equals("avctIpmi")) {
        	return TYPE_IPMI;
        }
        if(type.equals("avctKvmDvcEmb")) {
        	return TYPE_KVM_DVCEMB;
        }
        if(type.equals("avctKvmNecIpf")) {
        	return TYPE_KVM_NECIPF;
        }
        if(type.equals("avctKvmDellDrac")) {
        	return TYPE_DELLDRAC;
        }
        if(type.equals("avctCli")) {
        	return TYPE_CLI;
        }
         if(type.equals("avctPmd")) {
        	return TYPE_PMD;
        }
        return TYPE_ANY;
    }
	/**
	 * Unlike getType, this check ignores case and calls equalsIgnoreCase on the constants, so a
	 * null type gives false rather than an exception.
	 */
	public boolean isCascadePowerConnection()
	{
		String type = (String)m_entityMap.get(CONNECTION_TYPE);		
		String type_spc = "avctSpc";		
        String type_pmd = "avctPmd";  
        
        if((type_spc.equalsIgnoreCase(type)) || (type_pmd.equalsIgnoreCase(type)) )
        	return true;
        else
        	return false;
	}
    /**
     * A missing identifier reads as "no connection"; isConnectionIdNull tells that case apart from
     * a real value.
     */
    public String getConnectionId() {
    	String conn = (String)m_entityMap.get(CONNECTION_IDENTIFIER);
    	if(conn == null)
    		return "no connection";
    	 return conn;
    }
    public boolean isConnectionIdNull() {
    	String conn = (String)m_entityMap.get(CONNECTION_IDENTIFIER);
    	if(conn == null)
    		return true;
    	 return false;
    }

    /**
     * Builds a Unit from the nested AvctZEnd map, which must be a HashMap, with this connection's
     * Nmm. That constructor may query the repository for extended properties, and a missing end
     * gives null.
     */
    public Unit getTargetSideUnit() {
    	HashMap map = (HashMap)m_entityMap.get(CONNECTION_ZEND);
    	if (map != null){
    		return new Unit(m_nmm, map);
    	}
    	return null;
    }
     /**
      * Gives OID_NULL when there is no Z end; building the Unit here also runs its
      * extended-properties load.
      */
     public long getTargetSideUnitId() {
    	Unit unit = getTargetSideUnit();
    	if(unit!=null)
    		return unit.getOid();
    	 return Unit.OID_NULL;
    }
   /**
    * Same as getTargetSideUnit, but reads the AvctAEnd map, which holds the user-side unit.
    */
   public Unit getUserSideUnit() {
    	HashMap map = (HashMap)m_entityMap.get(CONNECTION_AEND);
    	if (map != null){
    		return new Unit(m_nmm, map);
    	}
    	return null;
    }
    public long getUserSideUnitId() {
    	Unit unit = getUserSideUnit();
    	if(unit!=null)
    		return unit.getOid();
    	return Unit.OID_NULL;
    }
    /**
     * Gives the A-end port, or -1 when AvctAEndPort is absent; the stored value must be an
     * Integer. getTargetPort does the same for the Z end.
     */
    public int getUserPort() {
    	Integer port = (Integer)m_entityMap.get(CONNECTION_AEND_PORT);
    	if(port == null)
    		return -1;
    	try{
    		return port.intValue();
    	}catch(Exception e){
    		return -1;
    	}
     }
    public int getTargetPort() {
    	Integer port = (Integer)m_entityMap.get(CONNECTION_ZEND_PORT);
    	if(port == null)
    		return -1;
    	try{
    		return port.intValue();
    	}catch(Exception e){
    		return -1;
    	}
    }
    /**
     * Missing labels read as empty strings.
     */
    public String getUserLabel() {
    	String label = (String)m_entityMap.get(CONNECTION_AEND_LABEL);
    	if(label == null) 
    		return "";
	 	return label;
    }
    public String getTargetLabel() {
    	String label = (String)m_entityMap.get(CONNECTION_ZEND_LABEL);
     	if(label == null) 
    		return "";
    	return label;
    }
    // always reported as true
    public boolean isRipInConnection()
    {
    	return true;
   }
    
    // always reported as true
    public boolean isNonCascadeKvmConnection(){
    	return true;
    }
    
    // always reported as true
    public boolean isCascadeKvmConnection(){
    	return true;
    }
    
    /**
     * Returns the raw connection maps whose AvctZEnd is the given oid, not UnitConnection objects,
     * through the add-on context's RepositoryService. The oid is boxed as a Long, the type
     * Unit.getOid reads.
     */
    public static List findAllByTargetSideUnitId(long lForeignOid) throws DSViewException
    {
    	DSViewInterface iface = NmmAddonContextFactory.getNmmAddonContextFactory().getNmmAddonContext().getDSView();
        RepositoryService repositoryService =       iface.getRepositoryService();
              
    	Map queryAttributesMap = new HashMap();
    	Map queryMap = new HashMap();
    	queryMap.put("AvctClassification", "avctQueryFilter");
    	queryMap.put("AvctQueryClassification", "avctConnection");

    	Map zend = new HashMap();
    	
    	zend.put("AvctClassification",
    			"avctUnit");
    	zend.put("AvctOid", lForeignOid);
    	queryAttributesMap.put(CONNECTION_ZEND, zend);

    	queryMap.put("AvctQueryAttributes", queryAttributesMap);

    	return repositoryService.getElements(queryMap);
    }

    /**
     * Counts those raw records for the unit's oid; repository errors propagate as DSViewException.
     */
    public static int countByTargetSideUnit(Unit oTargetSideUnit)throws DSViewException
    {
        long lTargetSideUnitOid = oTargetSideUnit.getOid();
        List beans = findAllByTargetSideUnitId(lTargetSideUnitOid);
        return(beans.size());
    }

}
