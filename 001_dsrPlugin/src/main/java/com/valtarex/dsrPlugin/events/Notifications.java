/*
 * Registers and unregisters this plugin's listeners with the notification service, keeping each
 * filter id so that a listener is registered at most once and can later be removed.
 * registerListeners records the event-name prefix and then subscribes a TrapNotificationListener
 * to SNMP trap notifications. unregisterListeners removes that subscription.
 */
package com.valtarex.dsrPlugin.events;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.DSViewListener;

import java.util.HashMap;
import java.util.Map;

public class Notifications {
	/**
	 * Non-null exactly while the trap listener is registered; it is the handle that unregister
	 * needs.
	 */
	private String m_szSnmpTrapsFilterId;
	private String m_szSyslogFilterId;
	private String m_szServerPropertiesFilterId;
	private DSViewInterface m_dsviewInterface;
	/**
	 * Passed to the listener as the prefix it puts before each specific trap id to form event
	 * names.
	 */
	private String m_szEvent;
	private String m_szUnitType;

	public Notifications(DSViewInterface dsviewInterface) {
		m_dsviewInterface = dsviewInterface;
	}

	public void registerListeners(String szEvent, String szUnitType) throws DSViewException {
		m_szEvent = szEvent;
		m_szUnitType = szUnitType;
		registerNotificationsSnmpTraps();
	}

	public void unregisterListeners() throws DSViewException {
		unregisterNotificationsSnmpTraps();
	}

	private void registerNotificationsSnmpTraps() throws DSViewException {
		// A call made while the listener is registered does nothing, so repeated registerListeners
		// calls do not stack listeners.
		if (m_szSnmpTrapsFilterId == null) {
			DSViewListener listener = new TrapNotificationListener(m_szEvent, m_dsviewInterface);

			Map registrationMap = new HashMap();
			registrationMap.put("AvctClassification", "avctSnmpTrapFilter");

			m_szSnmpTrapsFilterId = m_dsviewInterface.getNotificationService().register(registrationMap, listener);
		}
	}
	private void unregisterNotificationsSnmpTraps() throws DSViewException {
		if (m_szSnmpTrapsFilterId != null) {
			m_dsviewInterface.getNotificationService().unregister(m_szSnmpTrapsFilterId);
			// Cleared so that a later registerListeners call subscribes again.
			m_szSnmpTrapsFilterId = null;
		}
	}

	public void registerNotificationsSyslog() throws DSViewException {
		if (m_szSyslogFilterId == null) {
		}
	}
	public void unregisterNotificationsSyslog() throws DSViewException {
		if (m_szSyslogFilterId != null) {
		}
	}
	
	public void registerNotificationsServerProperties() throws DSViewException {
		if (m_szServerPropertiesFilterId == null) {
		}
	}
	public void unregisterNotificationsServerChanges() throws DSViewException {
		if (m_szServerPropertiesFilterId != null) {
			m_dsviewInterface.getNotificationService().unregister(m_szServerPropertiesFilterId);
			m_szServerPropertiesFilterId = null;
		}
	}

}
