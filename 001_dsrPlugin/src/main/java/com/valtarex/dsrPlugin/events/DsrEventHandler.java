/*
 * Turns the variable bindings of an incoming SNMP trap into an ordered array of argument strings
 * for one event id. A static table, filled once when the class loads, maps each trap id (as a
 * decimal string) to the list of object ids to read, in argument order. getArgsFromTraps looks up
 * that list for the event and reads each object id's value from the binding map, putting an empty
 * string wherever a value is absent. The table is static, so every instance shares it. The getter
 * does not write to it.
 */
package com.valtarex.dsrPlugin.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The only behaviour here is getArgsFromTraps. All lookup data lives in static fields, so
 * instances hold no state of their own.
 */
public class DsrEventHandler implements EventHandlerInterface {

    /**
     * The base ends in a dot, so each constant below is the base plus a decimal suffix through
     * string concatenation, e.g. TrapMibBase + 7 gives ".1.3.6.1.4.1.10418.7.2.6.7". The suffixes
     * run 1 to 33 with 8 not used, and these strings must match the binding map keys exactly.
     */
    public static final String TrapMibBase                 = ".1.3.6.1.4.1.10418.7.2.6.";
	public static final String mibUserName                 = TrapMibBase + 1;
	public static final String mibTargetUserName           = TrapMibBase + 2;
	/**
	 * mibImageType (suffix 3) and mibTypeOfImage (suffix 15) are different object ids. Entries 15
	 * to 18 read the latter, and entries 62 and 63 read the former.
	 */
	public static final String mibImageType                = TrapMibBase + 3;
	public static final String mibImageNewVersion          = TrapMibBase + 4;
	public static final String mibImageOldVersion          = TrapMibBase + 5; 
	public static final String mibServerName               = TrapMibBase + 6;
	public static final String mibDSRIQId                  = TrapMibBase + 7;
	public static final String mibIpAddress                = TrapMibBase + 9;
	public static final String mibPrevScreenRes            = TrapMibBase + 10;
	public static final String mibCurrScreenRes            = TrapMibBase + 11;
	public static final String mibAggStatusChange          = TrapMibBase + 12;
	public static final String mibImageUpgradeResults      = TrapMibBase + 13;
	public static final String mibIQImageUpgradeResult     = TrapMibBase + 14;
	public static final String mibTypeOfImage              = TrapMibBase + 15;
	public static final String mibInputPort                = TrapMibBase + 16;
	public static final String mibSwitchChan               = TrapMibBase + 17;
	public static final String mibObjectFileName           = TrapMibBase + 18;
	public static final String mibActiveSessions           = TrapMibBase + 19;
	public static final String mibCascadeSwitchName        = TrapMibBase + 20;
	public static final String mibOldCascadeSwitchName     = TrapMibBase + 21;
	public static final String mibOldServerName            = TrapMibBase + 22;
	public static final String mibSpcDeviceLocation        = TrapMibBase + 23;
	public static final String mibSpcDevicePort            = TrapMibBase + 24;
	public static final String mibSpcDeviceLogin           = TrapMibBase + 25;
	public static final String mibSpcDeviceSocket          = TrapMibBase + 26;
	public static final String mibOldName                  = TrapMibBase + 27;
	public static final String mibItemName                 = TrapMibBase + 28;
	public static final String mibSpcDeviceInlet           = TrapMibBase + 29;
	public static final String mibSpcDeviceNumber          = TrapMibBase + 30;
	public static final String mibOldInputPort             = TrapMibBase + 31;
	public static final String mibPowerSupplyNumber        = TrapMibBase + 32;
	public static final String mibSpcDeviceCircuit         = TrapMibBase + 33;
	
	// maps a trap id to the ordered list of var bind object ids read for it
	protected static Map trapLookup                        = new HashMap();

	static {
		// tmp is a scratch builder that each block reassigns. Storing tmp.clone() gives each key
		// its own list object, even when two keys such as 9 and 10 get the same contents.
		ArrayList tmp;
		// userOnly, userSession and userTargetUser are put into the table directly, without
		// cloning. Keys 1, 20, 24 and 25 share one list object, so changing it would change every
		// one of those entries.
		ArrayList userOnly = new ArrayList();

		userOnly.add(mibUserName);
		
		// These five object ids form the common session group that many entries below use as a
		// prefix.
		ArrayList userSession = new ArrayList();
		userSession.add(mibUserName);
		userSession.add(mibServerName);
		userSession.add(mibInputPort);
		userSession.add(mibDSRIQId);
		userSession.add(mibSwitchChan);
		
		ArrayList userTargetUser = new ArrayList();
		userTargetUser.add(mibUserName);
		userTargetUser.add(mibTargetUserName);
		
		
		ArrayList userServer = new ArrayList();
		userServer.add(mibUserName);
		userServer.add(mibServerName);
		
		// The position of each object id in a list is the position of its value in the returned
		// array. Reordering a list changes the meaning of the arguments that callers receive.
		trapLookup.put("1",userOnly);
		trapLookup.put("2",userSession);
		
		// clone() here is a shallow copy of userSession. Appending mibActiveSessions therefore
		// leaves the list shared by keys 2 and 45 at five entries, and key 3 gets six.
		tmp = (ArrayList) userSession.clone();
		tmp.add(mibActiveSessions);
		trapLookup.put("3",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibUserName);
		tmp.add(mibTargetUserName);
		tmp.add(mibServerName);
		tmp.add(mibInputPort);
		tmp.add(mibDSRIQId);
		tmp.add(mibSwitchChan);
		tmp.add(mibActiveSessions);
		trapLookup.put("4",tmp.clone());       
		
		// Entry 5 has the same fields as entry 2 except that the server name comes first. Callers
		// of id 5 get the server name at index 0 and the user name at index 1.
		tmp = new ArrayList();
		tmp.add(mibServerName);
		tmp.add(mibUserName);
		tmp.add(mibInputPort);
		tmp.add(mibDSRIQId);
		tmp.add(mibSwitchChan);
		trapLookup.put("5",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibServerName);
		tmp.add(mibUserName);
		tmp.add(mibInputPort);
		tmp.add(mibDSRIQId);
		tmp.add(mibSwitchChan);
		tmp.add(mibActiveSessions);
		trapLookup.put("6",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibUserName);
		tmp.add(mibServerName);
		tmp.add(mibTargetUserName);
		tmp.add(mibInputPort);
		tmp.add(mibDSRIQId);
		tmp.add(mibSwitchChan);
		tmp.add(mibActiveSessions);
		trapLookup.put("7",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibDSRIQId);
		tmp.add(mibServerName);
		tmp.add(mibInputPort);
		tmp.add(mibSwitchChan);
		// Ids with no entry, such as 8, 11, 12 and 28, fall to the fallback in getArgsFromTraps
		// and get blank arguments.
		trapLookup.put("9",tmp.clone()); 
		trapLookup.put("10",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibUserName);
		tmp.add(mibServerName);
		// Previous and current resolution are adjacent here, at indices 2 and 3 of entry 13's
		// result.
		tmp.add(mibPrevScreenRes);
		tmp.add(mibCurrScreenRes);
		tmp.add(mibInputPort);
		tmp.add(mibDSRIQId);
		tmp.add(mibSwitchChan);
		trapLookup.put("13",tmp.clone());     
		
		tmp = new ArrayList();
		tmp.add(mibAggStatusChange);
		trapLookup.put("14",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibUserName);
		tmp.add(mibTypeOfImage);
		tmp.add(mibImageNewVersion);
		tmp.add(mibImageOldVersion);
		trapLookup.put("15",tmp.clone());
		
		tmp = new ArrayList();
		// In the upgrade-result entries the result value is placed first, ahead of the fields that
		// entry 15 uses.
		tmp.add(mibImageUpgradeResults);
		tmp.add(mibUserName);
		tmp.add(mibTypeOfImage);
		tmp.add(mibImageNewVersion);
		tmp.add(mibImageOldVersion);
		trapLookup.put("16",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibUserName);
		tmp.add(mibTypeOfImage);
		tmp.add(mibImageNewVersion);
		tmp.add(mibImageOldVersion);
		tmp.add(mibServerName);
		tmp.add(mibInputPort);
		tmp.add(mibDSRIQId);
		tmp.add(mibSwitchChan);
		trapLookup.put("17",tmp.clone());
		
		tmp = new ArrayList();
		// Entry 18 is entry 17's list with the result object id put in front, so every index
		// shifts by one.
		tmp.add(mibIQImageUpgradeResult);
		tmp.add(mibUserName);
		tmp.add(mibTypeOfImage);
		tmp.add(mibImageNewVersion);
		tmp.add(mibImageOldVersion);
		tmp.add(mibServerName);
		tmp.add(mibInputPort);
		tmp.add(mibDSRIQId);
		tmp.add(mibSwitchChan);
		trapLookup.put("18",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibServerName);
		tmp.add(mibInputPort);
		tmp.add(mibDSRIQId);
		tmp.add(mibSwitchChan);
		trapLookup.put("19",tmp.clone());
		
		// These ids reuse the shared lists built at the top rather than copies.
		trapLookup.put("20",userOnly);
		trapLookup.put("21",userTargetUser);
		trapLookup.put("22",userTargetUser);
		trapLookup.put("23",userTargetUser);
		trapLookup.put("24",userOnly);
		trapLookup.put("25",userOnly);

		tmp = new ArrayList();
		tmp.add(mibUserName);
		tmp.add(mibObjectFileName);
		trapLookup.put("26",tmp.clone());
		trapLookup.put("27",tmp.clone());
		
		tmp = new ArrayList();
		// The old name comes before the new name, so index 0 holds the previous value and index 1
		// the current one.
		tmp.add(mibOldServerName);
		tmp.add(mibServerName);
		tmp.add(mibDSRIQId);		
		trapLookup.put("29",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibOldCascadeSwitchName);
		tmp.add(mibCascadeSwitchName);
		tmp.add(mibDSRIQId);		
		trapLookup.put("30",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibCascadeSwitchName);
		tmp.add(mibDSRIQId);
		trapLookup.put("31",tmp.clone());
		trapLookup.put("32",tmp.clone());
				
		tmp = new ArrayList();
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceNumber);	
		trapLookup.put("33",tmp.clone());
		trapLookup.put("34",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDeviceLogin);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceNumber);	
		trapLookup.put("35",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibUserName);
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceSocket);		
		tmp.add(mibServerName);			
		tmp.add(mibSpcDeviceNumber);
		trapLookup.put("36",tmp.clone());
		trapLookup.put("37",tmp.clone());
		trapLookup.put("38",tmp.clone());

		tmp = new ArrayList();
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceSocket);
		tmp.add(mibServerName);
		tmp.add(mibSpcDeviceNumber);
		trapLookup.put("39",tmp.clone());
		trapLookup.put("40",tmp.clone());

		tmp = new ArrayList();
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceNumber);
		trapLookup.put("41",tmp.clone());
		trapLookup.put("42",tmp.clone());

		tmp = new ArrayList();
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceSocket);
		tmp.add(mibServerName);
		tmp.add(mibSpcDeviceNumber);
		trapLookup.put("43",tmp.clone());
		trapLookup.put("44",tmp.clone());

		// Ids 45 to 50 have the same contents as ids 2 to 7. Id 45 shares userSession itself, and
		// the rest hold their own copies.
		trapLookup.put("45",userSession);
		tmp = (ArrayList) userSession.clone();
		tmp.add(mibActiveSessions);
		trapLookup.put("46",tmp.clone());

		tmp = new ArrayList();
		tmp.add(mibUserName);
		tmp.add(mibTargetUserName);
		tmp.add(mibServerName);
		tmp.add(mibInputPort);
		tmp.add(mibDSRIQId);
		tmp.add(mibSwitchChan);
		tmp.add(mibActiveSessions);
		trapLookup.put("47",tmp.clone());

		tmp = new ArrayList();
		tmp.add(mibServerName);		
		tmp.add(mibUserName);		
		tmp.add(mibInputPort);		
		tmp.add(mibDSRIQId);	
		tmp.add(mibSwitchChan);
		trapLookup.put("48",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibServerName);
		tmp.add(mibUserName);
		tmp.add(mibInputPort);
		tmp.add(mibDSRIQId);
		tmp.add(mibSwitchChan);
		tmp.add(mibActiveSessions);
		trapLookup.put("49",tmp.clone());

		tmp = new ArrayList();
		tmp.add(mibUserName);
		tmp.add(mibServerName);
		tmp.add(mibTargetUserName);
		tmp.add(mibInputPort);
		tmp.add(mibDSRIQId);
		tmp.add(mibSwitchChan);
		tmp.add(mibActiveSessions);
		trapLookup.put("50",tmp.clone());

		tmp = new ArrayList();
		// In the rename entries the old name comes first and the new item name second, followed by
		// the device location fields.
		tmp.add(mibOldName);
		tmp.add(mibItemName);
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceNumber);
		trapLookup.put("51",tmp.clone());

		tmp = new ArrayList();
		tmp.add(mibOldName);
		tmp.add(mibItemName);
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceNumber);
		tmp.add(mibSpcDeviceSocket);
		trapLookup.put("52",tmp.clone());

		tmp = new ArrayList();
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceNumber);
		trapLookup.put("53",tmp.clone());
		trapLookup.put("54",tmp.clone());

		tmp = new ArrayList();
		tmp.add(mibOldName);
		tmp.add(mibItemName);
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceNumber);
		trapLookup.put("55",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibOldName);
		tmp.add(mibItemName);
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceNumber);
		tmp.add(mibSpcDeviceInlet);
		trapLookup.put("56",tmp.clone());
		
		tmp = new ArrayList();		
		tmp.add(mibDSRIQId);		
		tmp.add(mibServerName);		
		tmp.add(mibInputPort);		
		tmp.add(mibOldInputPort);
		trapLookup.put("57",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibUserName);
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceSocket);
		tmp.add(mibServerName);
		tmp.add(mibSpcDeviceNumber);
		trapLookup.put("58",tmp.clone());
		trapLookup.put("59",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceSocket);
		tmp.add(mibServerName);
		tmp.add(mibSpcDeviceNumber);
		trapLookup.put("60",tmp.clone());
		trapLookup.put("61",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibUserName);
		tmp.add(mibImageType);
		tmp.add(mibImageNewVersion);
		tmp.add(mibImageOldVersion);
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceNumber);
		trapLookup.put("62",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibImageUpgradeResults);
		tmp.add(mibUserName);
		tmp.add(mibImageType);
		tmp.add(mibImageNewVersion);
		tmp.add(mibImageOldVersion);
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceNumber);
		trapLookup.put("63",tmp.clone());
		
		tmp = new ArrayList();
		// Ids 64 and 66 each read only the power supply number, so their result has exactly one
		// element.
		tmp.add(mibPowerSupplyNumber);
		trapLookup.put("64",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibOldName);
		tmp.add(mibItemName);
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceNumber);
		tmp.add(mibSpcDeviceCircuit);
		trapLookup.put("65",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibPowerSupplyNumber);
		trapLookup.put("66",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceNumber);
		trapLookup.put("67",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceNumber);
		tmp.add(mibSpcDeviceInlet);
		trapLookup.put("68",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceNumber);
		tmp.add(mibSpcDeviceCircuit);
		trapLookup.put("69",tmp.clone());
		
		tmp = new ArrayList();
		tmp.add(mibSpcDeviceLocation);
		tmp.add(mibSpcDevicePort);
		tmp.add(mibSpcDeviceNumber);
		tmp.add(mibSpcDeviceSocket);
		trapLookup.put("70",tmp.clone());
				
	}
	
    @Override
    public String[] getArgsFromTraps(Integer evtId, Map varBindings) {
        // The table keys are strings, so the Integer id is converted with toString, e.g. 14
        // becomes "14". A null evtId would throw a NullPointerException here.
        ArrayList list = (ArrayList) trapLookup.get(evtId.toString());
        // For an unknown id, the array length follows the number of bindings received, e.g. three
        // bindings give {"", "", ""}. No values are read from the bindings.
        if (list == null) {
            // unknown trap: one empty string per var binding
            String[] strs = new String[varBindings.size()];
            for (int i = 0; i < strs.length; i++)
                strs[i] = "";
            return strs;
        }
        // For a known id, the length is fixed by the table list, not by the bindings. Bindings not
        // named in the list are ignored, and missing ones leave blanks. For id 14 with its one
        // object id present, the result is a single-element array holding that value's text.
        String[] strs = new String[list.size()];
        Iterator iter = list.iterator();
        for (int i = 0; iter.hasNext(); i++) {
            String key = (String) iter.next();
            // A binding counts as present only on an exact string match of the full object id.
            // Values are turned into text through their own toString.
            if (varBindings.containsKey(key))
                strs[i] = varBindings.get(key).toString();
            else
                strs[i] = "";
        }
        // Every slot has been filled with a value or with "", so the returned array has no null
        // elements.
        return strs;
    }
}
