/*
 * Lets a local user view and change which KVM channels and SPC sockets they may reach.
 * populateCard switches to the editable card only when the user's access level is "user", and then
 * calls setServerAccessMembership. That method reads the SPC socket table and the KVM device table
 * and adds one option per distinct display name, keyed by an encoded index string. It preselects
 * the options whose access-control byte list contains the user's index. executeSave clears all of
 * the user's access by name, sends one setUserAccess request per selected option after decoding
 * its index, and then rebuilds the options the same way.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.IndexHelperSpcKvmDeviceI;
import com.valtarex.dsrPlugin.helpers.IndexHelperUserSettingsI;
import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.helpers.PushPullHelper;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;
import com.valtarex.dsrPlugin.utils.Utils;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class LocalUserAccessController extends BaseController
{    
    private final String TRACE_CONTEXT = getShortClassName(this);    
       
	public static final String SPC = "SPC";
	/**
	 * Prefix joined to an SPC device index to form the key for the unit mapping lookup; for
	 * example, spcIndex "2" becomes "3.2".
	 */
	public static final String SPC_PORT = "3.";
	public static final String KVM = "KVM";
    public static final String FORMID = "localUserAccess";
    
    private static final String CARDID = "localUserAccess";
    private static final String CARDID_RO = "localUserAccessReadOnly";

    private static final String ACCESS_LEVEL_USER = "user";

    /**
     * Switches to the editable access card and fills it when the user has the "user" access level.
     */
    public void populateCard()
    {
    	Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");
    	ControllerData cd = getControllerData();
    	cd.getCardForm();

    	String deckID = cd.getDeckId();	
    	String cardID = cd.getCardId();
    	
        List indices = cd.getTargetResourceList();
        // Only the first target resource is used, and an empty list throws
        // IndexOutOfBoundsException here. The user index taken from it keys every MIB read below.
        String index = (String) indices.get(0);
        IndexHelperUserSettingsI indexHelperUserSettingsI = new IndexHelperUserSettingsI(index);   		
    	String userIndex = indexHelperUserSettingsI.getIndex();
    	
    	// Acts only when the read-only card of this deck was requested; for any other access level
    	// the read-only card stays in place.
    	if (deckID.equals(FORMID) && cardID.equals(CARDID_RO))
        {
            // getUserAccessLevel returns "" when the read fails, so the comparison below fails and
            // the card stays read-only.
            String userLevel = getUserAccessLevel(cd.getControllerEntityMap(), userIndex);
            if (userLevel.equals(ACCESS_LEVEL_USER))
            {
                // The card id is switched before the options are filled, so the editable card is
                // the one shown with the membership data.
                cd.setCardId(CARDID);
                Trace.logInfo(TRACE_CONTEXT, "Populating the page: " + CARDID);
                setServerAccessMembership(cd.getControllerEntityMap(), userIndex);
            }
        }
    }

    /**
     * Reads the single variable localUserAccessLevel[userIndex]. If the request throws, the
     * exception goes to handleException and "" is returned.
     */
    private String getUserAccessLevel(Map entityMap, String userIndex)
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: getUserAccessLevel");

        String accessLevel = "";

        // setup the Mib request
        String key = "localUserAccessLevel[" + userIndex + "]";

        ArrayList mibVars = new ArrayList();
        mibVars.add(key);

        try
        {
            Map data = PluginAsmpHelper.getMibData(entityMap, mibVars);
            accessLevel = (String) data.get(key);
        }
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT, "Exception in method getUserAccessLevel:  " + ex);
            handleException(ex);
        }
        return accessLevel;
    }

    private void setServerAccessMembership(Map entityMap, String userIndex)
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: setServerAccessMembership");
        
    	ControllerData cd = getControllerData();
    	FormData fd = cd.getCardForm();
 
        // selected collects the encoded indices to preselect. hmAccessList maps each encoded index
        // to its display name and is shared by both table loops, so names from the SPC pass also
        // block duplicates in the KVM pass.
        ArrayList selected = new ArrayList();
        HashMap<String, String> hmAccessList = new HashMap<String, String>();

    	// Parsed outside the try blocks, so a non-numeric index throws NumberFormatException out
    	// of this method before anything is read.
    	int intUserIndex = Integer.parseInt(userIndex);    	
    	
    	try
    	{
	    	ArrayList SPCmibVars = new ArrayList();
			SPCmibVars.add("spcSocketName[]");
			SPCmibVars.add("spcSocketDeviceIndex[]");			
			SPCmibVars.add("spcSocketIndex[]");    		
			SPCmibVars.add("spcSocketAccessControlList[]");

			String deviceName = "";
			// Get "Unit" object.
			Unit unit = new Unit(cd.getControllerEntityMap());

			// Each table row comes back as a list whose columns follow the order of SPCmibVars, so
			// positions 0 to 3 are name, device index, socket index and access list.
			TreeMap SPChmAccess = (TreeMap)PluginAsmpHelper.getMibTableData(entityMap, SPCmibVars);

			Iterator iter = SPChmAccess.keySet().iterator();			
			while (iter.hasNext())
			{
				String key = (String)iter.next();
				ArrayList alValues = (ArrayList)SPChmAccess.get(key);
				
				String serverName = (String) alValues.get(0);
				// Numeric columns arrive as Long and are turned into strings so they can become
				// parts of the index.
				String spcIndex = ((Long) alValues.get(1)).toString();
				String socketIndex = ((Long) alValues.get(2)).toString();
				byte[] accessList = (byte[]) alValues.get(3);		
				
	            // Setup index
	            ArrayList<String> indexParts = new ArrayList<String> ();
	            // The order of indexParts is the positional layout IndexHelperSpcKvmDeviceI expects; the
	            // SPC entry carries name, device and socket, with placeholders for the KVM-only
	            // slots.
	            indexParts.add("SPC");
	        	// Retrieve applicance from unit to be used to determine unit connection 
	        	UnitConnection uc = unit.getTargetSideUnitMapping(SPC_PORT + spcIndex);
	        	// Retrieve spc cascade unit
	        	Unit unit_cascade = uc.getTargetSideUnit();	        	
	        	// Retrieve the target name, falling back to the socket name
	        	try
	        	{
	        		// If the name lookup throws for any reason, the raw socket name from the table
	        		// is used instead.
	        		Map nameMap = PushPullHelper.getTargetInfo(getDsViewInstance(), unit_cascade, socketIndex);
	        		deviceName = Utils.generateDisplayName(serverName, (String)nameMap.get("AvctName"));
	        	}
	        	catch(Exception ex)	        		
	        	{
	        		deviceName = serverName;	        		
	        	}				
	        	
				// Add spcIndex and socketName
	        	indexParts.add(deviceName);	        	
	        	indexParts.add(spcIndex);
	        	indexParts.add(socketIndex);
	        	
	        	// Add dummy parameters not required for these devices.
	        	indexParts.add("dummy");
	        	indexParts.add("dummy");
	        	indexParts.add("dummy");
	        	// The table row key goes last, so it sits in the same slot for both SPC and KVM
	        	// indices.
	        	indexParts.add(key);
	        	
	        	IndexHelperSpcKvmDeviceI indexHelperSpcSocketI = new IndexHelperSpcKvmDeviceI(indexParts);
	        	// This encoded string becomes the option key. executeSave later decodes it to find
	        	// the device type and fields.
	        	String newIndex = indexHelperSpcSocketI.getIndexString();
	    		
	    		// The first row with a given display name wins. Later rows with the same name are
	    		// neither listed nor preselected, even if the user is in their access list.
	    		if (!hmAccessList.containsValue(deviceName))
	    		{   
	    			hmAccessList.put(newIndex, deviceName);
		    
			    		for (int i = 0; i < accessList.length; i++)
			    		{
			    			// Each byte in the list is compared with the user's numeric index; for
			    			// example, user index 5 matches a byte value of 5.
			    			if (accessList[i] ==  intUserIndex)
			    			{
			    				// found an entry belonging to this user. add it to the default selection list
			    				selected.add(newIndex);

			    			}
			    		}
	    		}		
			}
    	}
    	catch(Exception e)
    	{
    		Trace.logError(TRACE_CONTEXT, "setServerAccessMembership:  Error encountered retrieving user server access information.", e);
			e.printStackTrace();
			// A failure here drops only the remaining SPC rows. Options gathered so far are kept,
			// and the KVM pass below still runs.
			handleException(e);
    	}	
    	
		try
		{
			ArrayList mibVars = new ArrayList();
			mibVars.add("devicesName[]");
			mibVars.add("devicesNumber[]");
			mibVars.add("devicesRipId[]");
			mibVars.add("devicesSwitchChannel[]");			
			mibVars.add("devicesAccessControlList[]");
			
			// Get "Unit" object.
			Unit unit = new Unit(cd.getControllerEntityMap());					
			
			// Row columns follow mibVars: 0 name, 1 device number, 2 RIP id, 3 switch channel, 4
			// access list.
			TreeMap hmAccess = (TreeMap)PluginAsmpHelper.getMibTableData(entityMap, mibVars);
			
			Iterator iter = hmAccess.keySet().iterator();			
			while (iter.hasNext())
			{
                String key = (String)iter.next();				
				ArrayList alValues = (ArrayList)hmAccess.get(key);
								
				String serverName = (String) alValues.get(0);
				byte[] accessList = (byte[]) alValues.get(4);	
				
				// Alter name to match dsview requirements.			
				String targetName = (String) alValues.get(0);
				String targetNumber = ((Long) alValues.get(1)).toString();
				String targetRipId = (String) alValues.get(2);
				String targetSwitchChannel = ((Long) alValues.get(3)).toString();
				
	            // Setup index
	            ArrayList<String> indexParts = new ArrayList<String> ();
	            // KVM indices fill the three slots after the type and leave the SPC slots as
	            // placeholders, so one helper can decode either kind.
	            indexParts.add("KVM");
	        	
	        	// Add dummy parameters not required for these devices.
	            indexParts.add("dummy");
	            indexParts.add("dummy");
	        	indexParts.add("dummy");
	           	indexParts.add(targetNumber);
	        	indexParts.add(targetRipId);	
	        	indexParts.add(targetSwitchChannel);
	        	indexParts.add(key);
	        	
	        	// Called outside the inner try, so if resolving the unit from RIP id and channel
	        	// throws, the remaining KVM rows are skipped.
	        	Unit tu = PushPullHelper.getKvmTargetUnit(unit, targetRipId, targetSwitchChannel);															
	        	
	        	try
	        	{
	        		Map nameMap = PushPullHelper.getTargetInfo(getDsViewInstance(), tu, targetSwitchChannel);
	        		targetName = Utils.generateDisplayName(serverName, (String)nameMap.get("AvctName"));
	        	}
	        	catch(Exception ex)	        		
	        	{
	        		targetName = serverName;	        		
	        	}					        					
				
	        	IndexHelperSpcKvmDeviceI indexHelperKvmI = new IndexHelperSpcKvmDeviceI(indexParts);	        	
	        	
	        	String newIndex = indexHelperKvmI.getIndexString();
	        	
	        	// Checked against the names from both passes, so a KVM target named like an SPC
	        	// socket already listed is left out.
	        	if (!hmAccessList.containsValue(targetName))
	        	{   	        		
		        	hmAccessList.put(newIndex, targetName);		    
		    		
			    		for (int i = 0; i < accessList.length; i++)
			    		{
			    			if (accessList[i] ==  intUserIndex)
			    			{
			    				// found an entry belonging to this user. add it to the default selection list
			    				selected.add(newIndex);
			    			}
			    		}	        		
	        	}
			}
		}
    	catch(Exception e)
    	{
    		Trace.logError(TRACE_CONTEXT, "setServerAccessMembership:  Error encountered retrieving user server access information.", e);
			e.printStackTrace();
			handleException(e);
    	}
		// Insert list values into dropdown list
		fd.getPropertyOptionsMap("accessMembership").putAll(hmAccessList);

		// Insert selected values into list box
		fd.setPropertyValues("accessMembership", selected);   	
    }

    /**
     * Handle the saving of changes made to the user server access page.
     */
	public void executeSave()
    {
    	Trace.logInfo(TRACE_CONTEXT, "Entered method: executeSave");
    	
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        
        List indices = cd.getTargetResourceList();
        String index = (String) indices.get(0);
        IndexHelperUserSettingsI indexHelperUSI = new IndexHelperUserSettingsI(index);
        // The name identifies the user in every modify request. The index is only needed to
        // rebuild the options afterwards.
        String username = indexHelperUSI.getName();
    	String userIndex = indexHelperUSI.getIndex();
    	
		// get arrayList of new data
		List selected = fd.getPropertyValues("accessMembership");
		    		
		// clear the current selections	
		try
		{
			LinkedHashMap mibVars = new LinkedHashMap();
			mibVars.put("localUserModifyOldName", username );
			mibVars.put("localUserModifyAction", "clearUserAccess") ;
			
			// All existing access is cleared first, so devices the user deselected lose access. If
			// this request throws, none of the new selections are written.
			PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibVars);

			// Set the new selections
			Iterator iter = selected.iterator();

			while (iter.hasNext()){

				String selectedUnit = (String) iter.next();

				// Clear list vars
				mibVars.clear();

				// get index
				IndexHelperSpcKvmDeviceI indexHelperSpcKvmI = new IndexHelperSpcKvmDeviceI(selectedUnit);
				indexHelperSpcKvmI.getIndexString();

				// check to see if KVM or SPC port
				String applianceType = indexHelperSpcKvmI.getApplianceType();
				
				if (applianceType.equals(KVM))
				{					
					cd.setCardId(FORMID);
	        		indexHelperSpcKvmI.getRip();
					mibVars.put("localUserModifyOldName", username);
					mibVars.put("localUserModifyRipId", indexHelperSpcKvmI.getRip());				
					mibVars.put("localUserModifyChannel", indexHelperSpcKvmI.getChannel());
					mibVars.put("localUserModifyAction", "setUserAccess");
					
					PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibVars);
					Trace.logInfo(TRACE_CONTEXT, "executeSave: Setting user access. username = " + username + ", RIP ID = " + indexHelperSpcKvmI.getRip()
							+ ", channel = " + indexHelperSpcKvmI.getChannel());
				}
				else if (applianceType.equals(SPC))
				{
					cd.setCardId(FORMID);	
					indexHelperSpcKvmI.getSocketName();

					mibVars.put("localUserModifyOldName", username);
					mibVars.put("localUserModifySocketDeviceIndex", indexHelperSpcKvmI.getSocketDeviceIndex());				
					mibVars.put("localUserModifySocketIndex", indexHelperSpcKvmI.getSocketIndex());					
					mibVars.put("localUserModifyAction", "setUserAccess");
					
					PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibVars);
					Trace.logInfo(TRACE_CONTEXT, "executeSave: Setting user access. socketname = " + indexHelperSpcKvmI.getSocketName() + ", socketDeviceIndex = " + indexHelperSpcKvmI.getSocketDeviceIndex()
							+ ", socketIndex = " + indexHelperSpcKvmI.getSocketIndex());
				}
				else
				{
					Trace.logInfo(TRACE_CONTEXT, "executeSave: Setting user access. " + "Device not supported  "   );
				}
			}
			// Reloads the options from the device so the card shows the state after the save. An
			// exception in the loop skips both the remaining selections and this reload.
			setServerAccessMembership(cd.getControllerEntityMap(), userIndex);
		}
		catch (Exception ex)
		{
			Trace.logInfo(TRACE_CONTEXT, "executeSave: Exception: " + ex);
			handleException(ex);
		}
    }
}
