/*
 * Turns SNMP trap notifications into event elements stored in the repository. notification pulls
 * the unit, the ids, the variable bindings and the timestamp from the incoming map, and drops
 * traps from any other enterprise. It then picks an event name: generic traps use genericEvents,
 * and the others form a prefix-plus-specific-id key that is translated through dsrEvents when an
 * entry exists. Arguments come from a DsrEventHandler, and the raw ids travel with the event.
 */
package com.valtarex.dsrPlugin.events;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.DSViewListener;

import java.util.HashMap;
import java.util.Map;

public class TrapNotificationListener implements DSViewListener {
	/**
	 * Keys are the listener name followed by the specific trap id, so a listener named "dsrEvent"
	 * that receives specific id 24 looks up "dsrEvent24" and records avctUserLoggedIn. Several ids
	 * share one name; for example, 2, 5, 45 and 48 all give avctApplianceSessionStarted.
	 */
	static HashMap dsrEvents = new HashMap();
	/**
	 * Keyed by the generic trap id as a string; only 0, 1 and 4 have names, so other generic ids
	 * up to 5 produce no event.
	 */
	static HashMap genericEvents = new HashMap();
	private static final String ENTERPRISE_OID = "1.3.6.1.4.1.10418.7.1";


	static {
		
		genericEvents.put("0","avctColdStart");
		genericEvents.put("1","avctWarmStart");
		genericEvents.put("4","avctAuthenticationFailure");
		
		dsrEvents.put("dsrEvent1", "avctCommandIssued");
		dsrEvents.put("dsrEvent2", "avctApplianceSessionStarted");
		dsrEvents.put("dsrEvent3", "avctApplianceSessionStoppedUnit");
		dsrEvents.put("dsrEvent4", "avctApplianceSessionTerminated");
		dsrEvents.put("dsrEvent5", "avctApplianceSessionStarted");
		dsrEvents.put("dsrEvent6", "avctApplianceSessionStoppedUnit");
		dsrEvents.put("dsrEvent7", "avctApplianceSessionTerminated");
		dsrEvents.put("dsrEvent9", "avctComponentAdded");
		dsrEvents.put("dsrEvent10", "avctComponentRemoved");
		dsrEvents.put("dsrEvent13", "avctConfigurationChange");
		dsrEvents.put("dsrEvent14", "avctChangeOfState");
		dsrEvents.put("dsrEvent15", "avctUpgradeStarted");
		dsrEvents.put("dsrEvent16", "avctUpgradeResult");
		dsrEvents.put("dsrEvent17", "avctUpgradeStarted");
		dsrEvents.put("dsrEvent18", "avctUpgradeResult");
		dsrEvents.put("dsrEvent19", "avctComponentRestarted");
		dsrEvents.put("dsrEvent20", "avctAuthenticationFailure");
		dsrEvents.put("dsrEvent21", "avctConfigurationChange");
		dsrEvents.put("dsrEvent22", "avctConfigurationChange");
		dsrEvents.put("dsrEvent23", "avctConfigurationChange");
		dsrEvents.put("dsrEvent24", "avctUserLoggedIn");
		dsrEvents.put("dsrEvent25", "avctUserLoggedOut");
		dsrEvents.put("dsrEvent26", "avctConfigurationChange");
		dsrEvents.put("dsrEvent27", "avctConfigurationChange");
		dsrEvents.put("dsrEvent28", "avctConfigurationChange");
		dsrEvents.put("dsrEvent29", "avctConfigurationChange");
		dsrEvents.put("dsrEvent30", "avctConfigurationChange");
		dsrEvents.put("dsrEvent31", "avctComponentAdded");
		dsrEvents.put("dsrEvent32", "avctComponentRemoved");
		dsrEvents.put("dsrEvent33", "avctChangeOfState");
		dsrEvents.put("dsrEvent34", "avctChangeOfState");
		dsrEvents.put("dsrEvent35", "avctAuthenticationFailure");
		dsrEvents.put("dsrEvent36", "avctCommandIssued");
		dsrEvents.put("dsrEvent37", "avctCommandIssued");
		dsrEvents.put("dsrEvent38", "avctCommandIssued");
		dsrEvents.put("dsrEvent39", "avctIncorrectStateDetected");
		dsrEvents.put("dsrEvent40", "avctIncorrectStateDetected");
		dsrEvents.put("dsrEvent41", "avctThresholdExceeded");
		dsrEvents.put("dsrEvent42", "avctThresholdExceeded");
		dsrEvents.put("dsrEvent43", "avctChangeOfState");
		dsrEvents.put("dsrEvent44", "avctChangeOfState");
		dsrEvents.put("dsrEvent45", "avctApplianceSessionStarted");
		dsrEvents.put("dsrEvent46", "avctApplianceSessionStoppedUnit");
		dsrEvents.put("dsrEvent47", "avctApplianceSessionTerminated");
		dsrEvents.put("dsrEvent48", "avctApplianceSessionStarted");
		dsrEvents.put("dsrEvent49", "avctApplianceSessionStoppedUnit");
		dsrEvents.put("dsrEvent50", "avctApplianceSessionTerminated");
		dsrEvents.put("dsrEvent51", "avctConfigurationChange");
		dsrEvents.put("dsrEvent52", "avctConfigurationChange");
		dsrEvents.put("dsrEvent53", "avctThresholdExceeded");
		dsrEvents.put("dsrEvent54", "avctThresholdExceeded");
		dsrEvents.put("dsrEvent55", "avctConfigurationChange");
		dsrEvents.put("dsrEvent56", "avctConfigurationChange");
		dsrEvents.put("dsrEvent57", "avctComponentMoved");
		dsrEvents.put("dsrEvent58", "avctCommandIssued");
		dsrEvents.put("dsrEvent59", "avctCommandIssued");
		dsrEvents.put("dsrEvent60", "avctChangeOfState");
		dsrEvents.put("dsrEvent61", "avctChangeOfState");
		dsrEvents.put("dsrEvent62", "avctUpgradeStarted");
		dsrEvents.put("dsrEvent63", "avctUpgradeResult");
		dsrEvents.put("dsrEvent64", "dsrPowerSupplyFailure");
		dsrEvents.put("dsrEvent65", "avctConfigurationChange");
		dsrEvents.put("dsrEvent66", "dsrPowerSupplyRestored");
		dsrEvents.put("dsrEvent67", "avctThresholdExceeded");
		dsrEvents.put("dsrEvent68", "avctThresholdExceeded");
		dsrEvents.put("dsrEvent69", "avctThresholdExceeded");
		dsrEvents.put("dsrEvent70", "avctThresholdExceeded");
	}

	/**
	 * Prefix for event names built from specific ids; Notifications passes its event string here.
	 */
	private String m_szName;
	private DSViewInterface m_dsviewInterface;

	public TrapNotificationListener(String szName, DSViewInterface dsviewInterface) {
		m_szName = szName;
		m_dsviewInterface = dsviewInterface;
	}

	public void notification(Map notificationMap) {
		Map unitMap = (Map) notificationMap.get("AvctUnit");
		Integer evtId = (Integer) notificationMap.get("AvctSpecificId");
		Map varBindings = (Map) notificationMap.get("AvctSnmpVarBindings");
		Long timeStamp = (Long) notificationMap.get("AvctTimeStamp");
		String enterpriseTrap=(String)notificationMap.get("AvctEnterpriseId");
		Integer genericId=(Integer)notificationMap.get("AvctGenericId");
	
		
		// A fresh handler for each notification derives the argument strings from the specific id
		// and the variable bindings.
		EventHandlerInterface ehi = new DsrEventHandler();
		String[] args  = ehi.getArgsFromTraps(evtId, varBindings);

				
		// Only traps whose enterprise id equals ENTERPRISE_OID become events; all others return
		// without writing anything.
		if(!enterpriseTrap.equals(ENTERPRISE_OID))
			return;
		
		String szEventName = m_szName + evtId;
		// Generic id 1 becomes avctWarmStart whatever the specific id is. Above 5, the specific
		// path applies, and a key without an entry keeps its raw form, so specific id 8 stays
		// "dsrEvent8".
		if (genericId.intValue() <=5) {
		if(!genericEvents.containsKey(genericId.toString()))
			return;
		szEventName = (String) genericEvents.get(genericId.toString());	
		}else if(dsrEvents.containsKey(szEventName))
				szEventName=(String) dsrEvents.get(szEventName);

		Map eventMap = new HashMap();
		eventMap.put("AvctClassification", "avctEvent");
		eventMap.put("AvctEventName", szEventName);
		eventMap.put("AvctEventUnit", unitMap);
		// The argument entry is left out entirely when the handler returns no arguments.
		if (args.length != 0)
			eventMap.put("AvctEventArgs", args);
		eventMap.put("AvctTimeStamp", timeStamp);
		// The raw enterprise, generic and specific ids are copied, so consumers can still tell
		// apart traps that share one mapped event name.
		eventMap.put("AvctEnterpriseId",enterpriseTrap);
		eventMap.put("AvctGenericId",genericId);
		eventMap.put("AvctSpecificId",evtId);

		try {
			m_dsviewInterface.getRepositoryService().addElement(eventMap);
		} catch (DSViewException dsviewException) {
			// the event is dropped if the repository rejects it
		}
	}
}
