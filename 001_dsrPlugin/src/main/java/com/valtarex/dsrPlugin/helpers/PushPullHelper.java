/*
 * Builds push/pull objects from pipe- and comma-separated entity strings, and reads connection and
 * unit data from the repository for those objects. parseEntityString splits the entity into levels
 * with getEntityPos and picks the object type from each level's second field. For a single KVM
 * level it calls getKvmCascadeUnit, which walks the unit's target-side mappings, to choose between
 * a cascade object and a target object. The repository methods each build a filter map, pass it to
 * RepositoryService.getElements and copy fields from the A-end or Z-end maps of the results. The
 * class keeps no state; its constants serve as the keys of the maps it returns.
 */
package com.valtarex.dsrPlugin.helpers;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;
import com.valtarex.dsrPlugin.pushpull.PushPullKvmCascadeObject;
import com.valtarex.dsrPlugin.pushpull.PushPullKvmTargetObject;
import com.valtarex.dsrPlugin.pushpull.PushPullObject;
import com.valtarex.dsrPlugin.pushpull.PushPullSpcCascadeObject;
import com.valtarex.dsrPlugin.pushpull.PushPullSpcSocketObject;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.RepositoryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class PushPullHelper
{
    /**
     * Separator that ripChannelToId puts between the rip and the channel.
     */
    public static final String CONN_ID_DELIM = "."; 
    /**
     * Keys used in the returned maps; they are the same strings as the repository's attribute
     * names, so Z-end values are copied across under the key they were read with.
     */
    public static final String UNIT_NAME = "AvctName";
    public static final String UNIT_CONNECTION = "AvctIdentifier";
    public static final String UNIT_OID = "AvctOid";
    public static final String UNIT_TYPE = "AvctType";
    public static final String UNIT_CATEGORY = "AvctCategory";
    /**
     * Unicode right arrow placed between the hops of the path strings built in getConnectionPath.
     */
    public static final String PORT_TO_PORT = "\u2192";
    /**
     * Key under which getConnectionPath stores the built path string.
     */
    public static final String CONNECTION_PATH = "ConnectionPath";


    /**
     * Adds the channel only when it is present and not "0". For example, rip "R" with chan "2"
     * gives "R.2", while chan "0" or null gives just "R".
     */
    public static String ripChannelToId(String rip, String chan)
    {
        if (chan != null && !chan.equals("0"))
        {
            rip = rip + CONN_ID_DELIM + chan;
        }
        return rip;
    }

    /**
     * The entity is split on "|" and its first token is ignored; each remaining token is a
     * comma-separated level read through getEntityPos. Field 1 of the first level selects KVM
     * ("avctKvm") or socket ("avctSpc" or "avctPmd") handling. Any other value returns null.
     */
    public static PushPullObject parseEntityString(DSViewInterface _dsview, Unit unit, String szEntity, String szNodeName) throws DSViewException
    {
        ArrayList<String> alLevels = new ArrayList<String>();
        StringTokenizer st1 = new StringTokenizer(szEntity,"|");
        PushPullObject  ppo = null;
        // Exactly three tokens means two levels, which yields target or socket objects; any other
        // count is treated as a single level.
        if (st1.countTokens() == 3)
        {
            st1.nextToken();
            String level1 = st1.nextToken(); //get the first level
            String level2 = st1.nextToken(); //get the second level
            if (getEntityPos(level1).get(1).equals("avctKvm"))
            {
                // When field 2 of the first level is blank, field 2 of the second level is used in
                // its place.
                if(getEntityPos(level1).get(2).equals("") || getEntityPos(level1).get(2).equals(" "))
                {
                    ppo = new PushPullKvmTargetObject(szNodeName,getEntityPos(level1).get(0),getEntityPos(level2).get(2),getEntityPos(level2).get(0));
                }
                else
                {
                    ppo = new PushPullKvmTargetObject(szNodeName,getEntityPos(level1).get(0),getEntityPos(level1).get(2),getEntityPos(level2).get(0));
                }
            }
            else if (getEntityPos(level1).get(1).equals("avctSpc") || getEntityPos(level1).get(1).equals("avctPmd"))
            {
                String szSpcIndex = getEntityPos(level1).get(2);
                // Drops the first two characters of field 2, so "xx12" becomes "12"; a field
                // shorter than two characters, including the padded "", throws
                // StringIndexOutOfBoundsException.
                String szIndex = szSpcIndex.substring(2);
                ppo = new PushPullSpcSocketObject(szNodeName,szIndex,getEntityPos(level2).get(0));
            }
        }
        else
        {
            st1.nextToken();
            String level1 = st1.nextToken(); //get the first level  
            if (getEntityPos(level1).get(1).equals("avctKvm"))
            {
                // A single KVM level becomes a cascade object if the unit leads to a cascade
                // device for these fields, and a two-argument target object otherwise.
                Unit cu = getKvmCascadeUnit(unit, getEntityPos(level1).get(0),getEntityPos(level1).get(2));
                if(cu != null)
                {
                    ppo = new PushPullKvmCascadeObject(szNodeName,getEntityPos(level1).get(0),getEntityPos(level1).get(2));
                }
                else
                {
                    ppo = new PushPullKvmTargetObject(szNodeName,getEntityPos(level1).get(0),getEntityPos(level1).get(2));
                }
            }
            else if (getEntityPos(level1).get(1).equals("avctSpc") || getEntityPos(level1).get(1).equals("avctPmd"))
            {
                String szSpcIndex = getEntityPos(level1).get(2);
                String szIndex = szSpcIndex.substring(2);
                ppo = new PushPullSpcCascadeObject(szNodeName,szIndex);
            }

            
        }
        return ppo; 
    }        
    
    /**
     * StringTokenizer does not return empty tokens, so "a,,c" yields ["a", "c", ""]; later fields
     * move left instead of staying empty.
     */
    private static ArrayList<String> getEntityPos(String szLevel)
    {
        StringTokenizer st = new StringTokenizer(szLevel,",");
        // Always returns at least three entries, missing ones padded with ""
        ArrayList<String>alLevel = new ArrayList<String>();
        while(st.hasMoreTokens())
            alLevel.add(st.nextToken());
        if(alLevel.size() < 3)
        {
            for(int i = alLevel.size(); i < 3; i++)
            {
                alLevel.add("");
            }
        }          
        return alLevel;
    }

    /**
     * Queries for connections that have this identifier and whose A end is the unit with this oid,
     * then returns the Z end's name, oid, type and category. Only the first result is read, and an
     * empty result makes get(0) throw IndexOutOfBoundsException.
     */
    public static Map getTargetInfo(DSViewInterface _dsview, long lAendOid, String szConnId) throws DSViewException
    {
        RepositoryService repositoryService = _dsview.getRepositoryService();
        Map returnMap = new HashMap();

        Map queryMap = new HashMap();
        queryMap.put("AvctClassification", "avctQueryFilter");
        queryMap.put("AvctQueryClassification", "avctConnection");

        Map queryAttributesMap = new HashMap();
        queryAttributesMap.put("AvctIdentifier", szConnId);

        Map aend = new HashMap();
        aend.put("AvctClassification", "avctUnit");
        aend.put("AvctOid", lAendOid);

        queryAttributesMap.put("AvctAEnd", aend);
        queryMap.put("AvctQueryAttributes", queryAttributesMap);

        List resultsList = repositoryService.getElements(queryMap);

        Map zend = (Map) (((Map) resultsList.get(0))).get("AvctZEnd");
        String szName = (String) zend.get("AvctName");
        Long lOid = (Long) zend.get("AvctOid");
        String szType = (String) zend.get("AvctType");
        ArrayList aCategory = (ArrayList) zend.get("AvctCategory");
        returnMap.put("AvctName",szName);
        returnMap.put("AvctOid",lOid);
        returnMap.put("AvctType",szType);
        returnMap.put("AvctCategory",aCategory);
        return returnMap;
    }

    /**
     * Same query and result as the overload above, with the A-end oid taken from the Unit.
     */
    public static Map getTargetInfo(DSViewInterface _dsview, Unit _unit, String szConnId) throws DSViewException
    {
        RepositoryService repositoryService = _dsview.getRepositoryService();
        Map returnMap = new HashMap();

        Map queryMap = new HashMap();
        queryMap.put("AvctClassification", "avctQueryFilter");
        queryMap.put("AvctQueryClassification", "avctConnection");

        Map queryAttributesMap = new HashMap();
        queryAttributesMap.put("AvctIdentifier", szConnId);

        Map aend = new HashMap();
        aend.put("AvctClassification", "avctUnit");
        aend.put("AvctOid", _unit.getOid());

        queryAttributesMap.put("AvctAEnd", aend);
        queryMap.put("AvctQueryAttributes", queryAttributesMap);

        List resultsList = repositoryService.getElements(queryMap);

        Map zend = (Map) (((Map) resultsList.get(0))).get("AvctZEnd");
        String szName = (String) zend.get("AvctName");
        Long lOid = (Long) zend.get("AvctOid");
        String szType = (String) zend.get("AvctType");
        ArrayList aCategory = (ArrayList) zend.get("AvctCategory");
        returnMap.put("AvctName",szName);
        returnMap.put("AvctOid",lOid);
        returnMap.put("AvctType",szType);
        returnMap.put("AvctCategory",aCategory);
        return returnMap;
    }    
    
    
    /**
     * The mapping for sLevel1 is looked up first. If there is none, each mapping whose connection
     * id is "no connection" is followed one unit further, and the first of those units that maps
     * sLevel1 supplies the result; null if none does. If the mapped unit is a cascade device,
     * sLevel2 selects the unit one level further.
     */
    public static Unit getKvmTargetUnit(Unit unit, String sLevel1, String sLevel2)
    {
        UnitConnection ucL1 = unit.getTargetSideUnitMapping(sLevel1);
        
        if(ucL1 == null)
        {
            List<UnitConnection> liMappings = unit.getTargetSideUnitMappings();
            for(UnitConnection uc : liMappings)
            {
                String connID = uc.getConnectionId();
                if(connID.equals("no connection"))
                {
                    Unit unit2= uc.getTargetSideUnit();
                    UnitConnection uc2 = unit2.getTargetSideUnitMapping(sLevel1);
                    if(uc2 != null)
                    {
                        return uc2.getTargetSideUnit();
                    }
                }
            }
            
            return null;
        } 
       
        Unit unitL1 = ucL1.getTargetSideUnit();
        
        Unit targetUnit;
        if(unitL1.isCascadeDevice())
        {
            UnitConnection ucL2 = unitL1.getTargetSideUnitMapping(sLevel2);
            targetUnit = ucL2.getTargetSideUnit();  
        }
        else
        {
            targetUnit = unitL1;
        }
        
        return targetUnit;
    }    
    /**
     * sLevel1 is read as a port number and sLevel2 as the mapping key; parseEntityString passes
     * level fields 0 and 2 in that order. Returns null when the mapped unit is not a cascade
     * device or no mapping matches.
     */
    public static Unit getKvmCascadeUnit(Unit unit, String sLevel1, String sLevel2) 
    {
        Unit cascadeUnit = null;
        // A non-numeric sLevel1, including the padded "", throws NumberFormatException.
        int iPort = new Integer(sLevel1);        
        UnitConnection ucL1 = unit.getTargetSideUnitMapping(sLevel2);
        if(ucL1 == null)
        {
            // Fallback: the first "no connection" mapping whose user port equals the parsed
            // sLevel1 gives the unit. For example, sLevel1 "4" picks the target-side unit of such
            // a mapping on user port 4.
            List<UnitConnection> liMappings = unit.getTargetSideUnitMappings();
            for(UnitConnection uc : liMappings)
            {
                String connID = uc.getConnectionId();
                if(connID.equals("no connection"))
                {
                    if(uc.getUserPort() == iPort)
                    {
                        cascadeUnit = uc.getTargetSideUnit();
                        return cascadeUnit;
                    }
                }
            }
            return cascadeUnit;
        }
        Unit unitL1 = ucL1.getTargetSideUnit();
        if(unitL1.isCascadeDevice())
        {
            cascadeUnit = unitL1;
        }        
        return cascadeUnit;        
    }

    /**
     * Searches connections by identifier text and copies the Z end's name, type and category from
     * the first result whose identifier matches exactly. The oid is not copied, and the map is
     * empty when nothing matches.
     */
    public static Map getUnitInfo(DSViewInterface _dsview, Unit unit,String szConnId) throws DSViewException
    {
        RepositoryService repositoryService = _dsview.getRepositoryService();
	    HashMap retMap = new HashMap();
	    Map searchMap = new HashMap();
        searchMap.put("AvctClassification", "avctSearchFilter");
        searchMap.put("AvctSearchClassification", "avctConnection");
    	
        List searchFieldsList = new ArrayList();
        searchFieldsList.add("AvctIdentifier");
        String szSearchString = szConnId;

        searchMap.put("AvctSearchFields", searchFieldsList);
        searchMap.put("AvctSearchString", szSearchString);

        List resultsList = repositoryService.getElements(searchMap);

        for (Iterator iter = resultsList.iterator(); iter.hasNext();)
        {
            Map conn = (Map) iter.next();
	        // The text search can return partial matches, so results with a different identifier
	        // are skipped.
	        if(!((String)conn.get("AvctIdentifier")).equals(szConnId))
	            continue;
		    Map zend = (Map) conn.get("AvctZEnd");
		    retMap.put(UNIT_NAME,(String)zend.get(UNIT_NAME));
		    retMap.put(UNIT_TYPE,(String)zend.get(UNIT_TYPE));
		    retMap.put(UNIT_CATEGORY,(ArrayList)zend.get(UNIT_CATEGORY));
	        break;
        }
        return retMap;
    }
    
    /**
     * Builds a display path from the first connection whose identifier equals szConnId and whose
     * type equals szConnType, ignoring case.
     * Without a cascade device at either end the path is unit(port)→connId→target. With one, a
     * second query must find a connection between the same A and Z units; if it returns nothing,
     * later search results are tried. An empty map is returned when nothing qualifies.
     */
    public static Map getConnectionPath(DSViewInterface _dsview, Unit unit, String szConnId, String szConnType,
                                     String szAppName, String szPortNum, String szRip, String szRipChannel) throws DSViewException
    {
        RepositoryService repositoryService = _dsview.getRepositoryService();
        String szCP = null;
        Map returnMap = new HashMap();
        Map searchMap = new HashMap();
        searchMap.put("AvctClassification", "avctSearchFilter");
        searchMap.put("AvctSearchClassification", "avctConnection");

        List searchFieldsList = new ArrayList();
        searchFieldsList.add("AvctIdentifier");
        searchMap.put("AvctSearchFields", searchFieldsList);
        searchMap.put("AvctSearchString", szConnId);

        List resultsList = repositoryService.getElements(searchMap);

        for (Iterator iter = resultsList.iterator(); iter.hasNext();)
        {
            Map conn = (HashMap) iter.next();

            String szConnType1 = (String) conn.get("AvctType");
            // Throws NullPointerException if a result has no AvctType. Text search can return
            // partial matches, so only a result whose identifier equals szConnId is used.
            if (szConnType1.equalsIgnoreCase(szConnType) && szConnId.equals(conn.get("AvctIdentifier")))
            {
                Map zend = (Map) conn.get("AvctZEnd");
                String szName = (String) zend.get("AvctName");
                String szIdentifier = (String) zend.get("AvctIdentifier");
                Long lZendOid = (Long) zend.get("AvctOid");
                String szType = (String) zend.get("AvctType");
                ArrayList aCategory = (ArrayList) zend.get("AvctCategory");
                
                Map aend = (Map) conn.get("AvctAEnd");
                Long lAendOid = (Long) aend.get("AvctOid");
                String szAName = (String) aend.get("AvctName");
                ArrayList aAendCategory = (ArrayList) aend.get("AvctCategory");
                ArrayList aZendCategory = (ArrayList) zend.get("AvctCategory");
                // Neither end is a cascade device. For example, unit "U", port "3", connection
                // "C1" and Z-end name "T" give U(3)→C1→T.
                if (!aZendCategory.contains("avctCategoryCascadeDevice") && !aAendCategory.contains("avctCategoryCascadeDevice"))
                {                   
                    szCP = unit.getName() + "(" + szPortNum + ")" + PORT_TO_PORT + szConnId + PORT_TO_PORT + szName;
                    
                    returnMap.put(CONNECTION_PATH,szCP);    
                    returnMap.put(UNIT_NAME,szName);
                    returnMap.put(UNIT_OID,lZendOid);
                    returnMap.put(UNIT_TYPE,szType);
                    returnMap.put(UNIT_CATEGORY,aCategory);  
 
                    return returnMap;
                }
                else
                {
                    // The second query matches only the A-end and Z-end oids, not the identifier;
                    // the code checks only whether it returns anything.
                    Map mQuery = new HashMap();
                    mQuery.put("AvctClassification", "avctQueryFilter");
                    mQuery.put("AvctQueryClassification", "avctConnection");

                    Map mAend = new HashMap();
                    mAend.put("AvctClassification", "avctUnit");
                    mAend.put("AvctOid", lAendOid);

                    Map mZend = new HashMap();
                    mZend.put("AvctClassification", "avctUnit");
                    mZend.put("AvctOid", lZendOid);

                    Map mQueryAttributes = new HashMap();
                    mQueryAttributes.put("AvctAEnd", mAend);
                    mQueryAttributes.put("AvctZEnd", mZend);

                    mQuery.put("AvctQueryAttributes", mQueryAttributes);
                    List lResultsList = repositoryService.getElements(mQuery);

                    if (!lResultsList.isEmpty())
                    {
                        // The hop order depends on which side this unit is on. Example with unit
                        // "U", port 3, A end "C", channel 2, rip "R", app name "N": U(3)→C(2)→R→N.
                        if (!unit.getName().equalsIgnoreCase(szAName))
                        {                         
                            szCP = unit.getName() + "(" + szPortNum + ")" + PORT_TO_PORT + szAName + "(" + szRipChannel + ")" + PORT_TO_PORT + szRip + PORT_TO_PORT + szAppName;
                        }
                        else 
                        {
                            szCP = unit.getName() + "(" + szPortNum + ")" + PORT_TO_PORT + szRip + PORT_TO_PORT +  szName + "(" + szRipChannel + ")" + PORT_TO_PORT + szAppName;
                        }
                        // Both path forms return the same Z-end fields next to the path.
                        returnMap.put(CONNECTION_PATH,szCP);    
                        returnMap.put(UNIT_NAME,szName);
                        returnMap.put(UNIT_OID,lZendOid);
                        returnMap.put(UNIT_TYPE,szType);
                        returnMap.put(UNIT_CATEGORY,aCategory);  
 
                        return returnMap;
                    }
                }
            }
        }
        // Reached when no result matched both type and identifier, or when every matching cascade
        // result's second query came back empty.
        return returnMap;
    }
}
