package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.utils.ResourceHandler;
import com.valtarex.dsrPlugin.utils.Utils;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class is used for Settings Card within the form activeSessionSettings
 * 
 */
public class SessionSettingsController extends BaseController {

	/**
	 * Controller for the settings card of an active session. It turns raw duration, lock-status
	 * and owner values into display text.
	 */
	public static final String FORMID = "activeSessionSettings";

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
	public static final int RIP = 11;

	/**
	 * Not read: populateCard takes the session index from the target resource list.
	 */
	private static String m_szIndex="0";
	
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
		FormData fd = cd.getCardForm();
		
		String deckID = cd.getDeckId();
		String cardID = cd.getCardId();
		
		
		// get first entity from targetResourceList parameter from deckRequest
        List indices = cd.getTargetResourceList();
        // The first entry of the target resource list is taken as this session's index. An empty
        // list throws here.
        String szIndex=(String)indices.get(TARGET_DEVICE);
        
		if(deckID.equals("activeSessionSettings") && cardID.equals("activeSessionSettings"))
		{
		    String szDurationSeconds = fd.getPropertyValue("duration");
		    // Duration must be numeric text. Null or non-numeric text throws
		    // NumberFormatException, which this method does not catch.
		    long durationValue = Long.parseLong(szDurationSeconds);
			// Duration is shown as hours, minutes and seconds. The hour field takes at least two
			// digits and may take more, e.g. 100:05:09.
			String szPattern="{0,number,#00}:{1,number,00}:{2,number,00}";
			String szDuration=Utils.generateDuration(durationValue,szPattern);
			fd.setPropertyValue("duration", szDuration);

			//-------------------------------------------------------------------------------------------------------
			// Get LockStatus index

			Integer LockStatusValue = new Integer(0);
	        String szLockStatus = fd.getPropertyValue("lockStatus"); 
			
			ResourceHandler rh= ResourceHandler.getInstance();
			String szLocked=rh.getResource("data.symbols.ActiveSessions.locked");
			String szUnLocked=rh.getResource("data.symbols.ActiveSessions.unLocked");
			
		
			// "---" or null shows a blank. Any other value must parse as an integer. -1 means
			// unlocked, and every other number means locked.
			if(szLockStatus !=null && !szLockStatus.equalsIgnoreCase("---")){
			  LockStatusValue=Integer.parseInt(szLockStatus);
			  if(LockStatusValue != -1)
				szLockStatus=szLocked;
			  else
				szLockStatus=szUnLocked;
			}
			else
				szLockStatus=" ";
			fd.setPropertyValue("lockStatus", szLockStatus);
					
			
			
			//-------------------------------------------------------------------------------------------------------
			// Get Owner index
			String szOwnerIndex=fd.getPropertyValue("owner");
			long nOwner=Long.parseLong(szOwnerIndex);
			
			String szUser=fd.getPropertyValue("user");
			String szOwner=" ";
			String tempOwner;
			// A negative owner index leaves the owner blank. If the owner index equals this
			// session's own index, this session's user is the owner.
			if(nOwner >=0)
			{
				if(Long.parseLong(szIndex)==nOwner)
					szOwner=szUser;
				else
				{
					// get owner data
					tempOwner = findUser(cd.getControllerEntityMap(), szOwnerIndex);
					// If no session row matches the owner index, or the lookup failed, the owner
					// is shown as a blank.
					if(tempOwner != null)
					  szOwner=tempOwner;
					else 
				      szOwner=" ";
				}
			}
			fd.setPropertyValue("owner", szOwner);
		}
	}

	/**
	 * findUser
	 * 
	 * Returns the user name associated with the passed in index using the user mibs
	 * from the device.
	 *
	 * @param   Map entityMap - entity map of connected device
	 * @param   userIndex - index to match with the returned users to find user name
	 * 
	 * @return String with the users name, or null if no user matches
	 * 
	 */
	private String findUser(Map entityMap, String userIndex)
	{
		String szUser=null;
		ArrayList alUserRow;
		String keyTarget;
		Integer index;
		   
		// userIndex must be numeric text. Unlike the lookup below, a parse failure here is not
		// caught and reaches the caller.
		index=Integer.parseInt(userIndex);
	
		try{
			
			
			ArrayList alMibVars = new ArrayList();
			alMibVars.add("SessionUserName[]");
			TreeMap tmUsers= (TreeMap)PluginAsmpHelper.getMibTableData(entityMap, alMibVars);
			
			
			// Each key of the session user table is a session index. The first value in its row is
			// the user name.
			for(Iterator i = tmUsers.keySet().iterator(); i.hasNext();){
				keyTarget=(String) i.next();
				ArrayList alValues= (ArrayList)tmUsers.get(keyTarget);
			
			    alUserRow = new ArrayList();
			    alUserRow.add(alValues.get(0).toString());
			    alUserRow.add(keyTarget); // Session index
			    szUser=(String) alUserRow.get(0);
			    index=Integer.parseInt(alUserRow.get(1).toString());
			    
				if(Integer.parseInt(userIndex)==index.intValue()){
					return szUser;
				}
			
			}
		}
		catch(Exception e)
		{
			// Any failure during the table lookup is treated the same as no match.
			szUser=null;
			return szUser;
		}
		return null;
		
	}

} // end of class SessionSettingsController
