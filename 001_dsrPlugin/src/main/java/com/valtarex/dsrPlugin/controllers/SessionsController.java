package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.nmms.interfaces.SessionFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsrPlugin.utils.ResourceHandler;
import com.valtarex.dsrPlugin.utils.Utils;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is used for Sessions Card within the form activeSessions
 * 
 */
public class SessionsController extends BaseController {

	/**
	 * Controller for the active sessions list card. It rewrites each row for display and
	 * disconnects the sessions the user selected.
	 */
	public static final String TRACE_CONTEXT = "SessionsController";
	
	public static final String FORMID = "activeSessions";
	
	public static final Integer TERMINATE_SESSION_VAL= new Integer(2);
	
	public static final int TARGET_DEVICE = 0;
	public static final int DURATION = 1;
	public static final int USER = 2;
	public static final int TYPE = 3;
	public static final int CHANNEL = 4;
	public static final int CLIENT = 5;
	public static final int IOMODULE = 6;
	public static final int LOCKSTATUS = 7;
	public static final int MODE = 8;
	public static final int OWNER = 9;
	public static final int PORT = 10;
	public static final int PREEMPTION_LEVEL = 11;
	
	// static block to read XML and load it into PANELS
	static {
		PanelDefinition.loadXmlPanel(FORMID);
	} // end of static block

	/**
	 * Initializes card elements 
	 */
	public void populateCard() {
		super.populateCard();
		
		ControllerData cd = getControllerData();
		FormData fd= cd.getCardForm();
		
		String deckID = cd.getDeckId();
		String cardID = cd.getCardId();
		
		
		if(deckID.equals("activeSessions") && cardID.equals("activeSessions"))
		{
			HashMap newMap=new HashMap();
			String szLockStatus = null;
			
			// Loop through each row and parse each duration column
			Map mapListData = fd.getPropertyOptionsMap("sessionsList");
		    for(Iterator iter = mapListData.keySet().iterator(); iter.hasNext();){
		        String mibIdx = (String) iter.next();
		        ArrayList colContents = (ArrayList)mapListData.get(mibIdx);
				ArrayList newColumns=new ArrayList();
				
				// Columns are read by position. DURATION must hold a Long duration, LOCKSTATUS the lock
				// status and OWNER a Long owner index.
				Long durationValue=(Long)colContents.get(DURATION);
				String szPattern="{0,number,#00}:{1,number,00}:{2,number,00}";
				String szDuration=Utils.generateDuration(durationValue,szPattern);

				//-------------------------------------------------------------------------------------------------------
				// Get LockStatus index

				Integer LockStatusValue = new Integer(0);
				String szLockStatusValue = colContents.get(LOCKSTATUS).toString();

				ResourceHandler rh = ResourceHandler.getInstance();
				String szLocked = rh.getResource("data.symbols.ActiveSessions.locked");
				String szUnLocked = rh.getResource("data.symbols.ActiveSessions.unLocked");

				if (szLockStatusValue != null && !szLockStatusValue.equalsIgnoreCase("---")) {
					LockStatusValue = Integer.parseInt(szLockStatusValue);
					if (LockStatusValue !=  -1)
						szLockStatus = szLocked;
					else
						szLockStatus = szUnLocked;
				} else
					szLockStatus = " ";
				
				//-------------------------------------------------------------------------------------------------------
				// Get Owner index 
				// if owner index matches index, then user is owner
				// if user is changed, then you will not be able to find owner
				Long nOwner=(Long)colContents.get(OWNER);
				String strUser=colContents.get(USER).toString();
				String strOwner=" ";
				
				if(nOwner !=null){
					// Row keys must be numeric text for this comparison to succeed.
					if(Long.parseLong(mibIdx)==nOwner.longValue()){
						strOwner=strUser;
					}
					else{ // need to look through all sessions to find index
						// Scans every row for the session whose key equals this row's owner index.
						// Among matches, the first nonzero duration wins, replaced only by a
						// smaller later duration of the matching row.
						Iterator iterOwner= mapListData.keySet().iterator();
						long ownerDuration=0;
						while(iterOwner.hasNext()){
							String szIndex=(String)iterOwner.next();
							
							ArrayList colOwner =(ArrayList)mapListData.get(szIndex);
							Long tempDuration=(Long)colOwner.get(DURATION);
							if(szIndex.equalsIgnoreCase(nOwner.toString())){
							  if(ownerDuration==0){
								strOwner=colOwner.get(USER).toString();
								ownerDuration=tempDuration.longValue();
							  }
							  else{
								if(ownerDuration > tempDuration.longValue()){
								  strOwner=colOwner.get(USER).toString();
								  ownerDuration=tempDuration.longValue();
								}
							  }
							}
						}
					}
				}
				//----------------------------------------------------------------
				// Get List of column content and convert "select" object to string
				List lColumnContentsToString=new ArrayList();
				// Every column must be non-null, because toString is called on each one. Row order
				// follows the index constants.
				for(Iterator it=colContents.iterator(); it.hasNext();){
					lColumnContentsToString.add( it.next().toString()); 
				}
				
				newColumns.add(lColumnContentsToString.get(TARGET_DEVICE));
				newColumns.add(szDuration);
				newColumns.add(lColumnContentsToString.get(USER));
				newColumns.add(lColumnContentsToString.get(TYPE));
				newColumns.add(lColumnContentsToString.get(CHANNEL));
				newColumns.add(lColumnContentsToString.get(CLIENT));
				newColumns.add(lColumnContentsToString.get(IOMODULE));
				newColumns.add(szLockStatus);
				newColumns.add(lColumnContentsToString.get(MODE));
				newColumns.add(strOwner);
				newColumns.add(lColumnContentsToString.get(PORT));
				newColumns.add(lColumnContentsToString.get(PREEMPTION_LEVEL));
					
				newMap.put(mibIdx, newColumns);
			}
			
			// mapListData was already iterated above, so a null map would have thrown before this
			// point.
			if (mapListData != null) {
				Map optionsOverride = fd.getPropertyOptionsMap("sessionsList");
				// The options map is replaced in place, so the rewritten rows become the ones the
				// card displays.
				optionsOverride.clear();
				optionsOverride.putAll(newMap);
			}
		}
	}
	
	/**
	 * executeDisconnect
	 * 
	 *  This function inspects the sessionsList table and disconnects sessions the user has checked off
	 */
	public void executeDisconnect() {
		ControllerData cd= getControllerData();
		FormData fd= cd.getCardForm();
		
		Collection selectedSessions = fd.getPropertyValues("sessionsList");
		
		try{		
	    	Unit unit = new Unit(cd.getControllerEntityMap());
	    	
	    	// get the Session feature interface
			SessionFeatureInterface sfi = (SessionFeatureInterface)unit.getNmm().getFeatureInterface("Session");
    	
	    	for(Iterator iter = selectedSessions.iterator(); iter.hasNext();) {
	    		String session = (String)iter.next();
	    		HashMap sessionMap = new HashMap();
	        	// Each selected row key is sent to the device as the AvctId of the session to
	        	// disconnect.
	        	sessionMap.put("AvctId", session);
	    	
	    		// disconnect the checked sessions
	    		sfi.disconnectSession(unit, null, sessionMap);	
	    	}
	    	
	    	// Waits 4 seconds after the disconnects before returning. An exception from any
	    	// disconnect skips both the remaining sessions and this wait.
	    	Thread.sleep(4000);
	    	
		}catch (NmmOperationException noe) {
			Trace.logError(TRACE_CONTEXT, "SessionController - disconnectSession", noe);
            handleException(noe);
		}
		catch(Exception ex){
			Trace.logError(TRACE_CONTEXT, "SessionController - disconnectSession", ex);
            handleException(ex);
		}
	}
} // end of class SessionsController
