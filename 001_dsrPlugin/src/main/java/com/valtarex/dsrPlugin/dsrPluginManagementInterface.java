package com.valtarex.dsrPlugin;

import com.valtarex.dsrPlugin.events.Notifications;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.NmmManagementInterface;
import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * Lifecycle of the NMM as seen by DSView. The status string is kept in memory only and starts
 * inactive.
 */
public class dsrPluginManagementInterface implements NmmManagementInterface,
											    DSViewConstantsInterface				
{
	private dsrPlugAddOn m_addOnIface;
	private String m_status = "avctNmmInactive";
        private Notifications notifications = null;
	
	public dsrPluginManagementInterface(dsrPlugAddOn addOnIface)
	{
		m_addOnIface = addOnIface;
	}

	/**
	 * Get the operational status of the NMM, stored under
	 * "AvctNmmOperationalStatus".
	 * 
	 * @throws DSViewException
	 *             if an error occurs
	 * @return Map Map of data comprising operation status data
	 */
	public Map getOperationalStatus() throws DSViewException
	{
		Map map = new HashMap();
		map.put("AvctNmmOperationalStatus", m_status);
		return map;
	}

	/**
	 * Start the NMM. This is the entry point to the NMM. DSView will call this
	 * method when it attempts to start the NMM.
	 * 
	 * @throws DSViewException
	 *             if an error occurs
	 * @return Map operational status data
	 */
	public Map start() throws DSViewException
	{
	   // Start fails at once when no DSView interface is available, and the status stays inactive.
	   if (m_addOnIface.getDSViewInterface() == null)
           {
                throw new DSViewException("Unable to start, NMM not properly setup.  No DSView Interface");
           }

           // Start/initialize notification listening engine
           try {
              // The notification engine is created once and reused on later starts. A
              // DSViewException while registering fails the start, and the status stays as it was.
              if (notifications == null) notifications = new Notifications(this.m_addOnIface.getDSViewInterface());
              notifications.registerListeners("dsrEvent", "unitType");
           } catch (DSViewException exp){
                throw new DSViewException("Unable to start, event listeners not registered", exp);
           }

                m_status = "avctNmmActive";
                HashMap map = new HashMap();
                map.put("AvctNmmOperationalStatus", m_status);
                // The log file is named after the "nmm.id" resource, and falls back to
                // "dsrPlugin.log" when that resource is missing.
                String pluginName = this.m_addOnIface.getDSViewInterface().getUtilityService().getResource("nmm.id");
                if (pluginName == null) {
                    Trace.startLogging("dsrPlugin.log", null);
                }
                else {
                    Trace.startLogging(pluginName + ".log", null);
                }
		return map;
	}

	/**
	 * Stop the NMM and its event notification listeners.
	 * 
	 * @throws DSViewException
	 *             if an error occurs
	 * @return Map Map of data comprising operation status data
	 */
	public Map stop() throws DSViewException
	{
                // Stop the listener for event notifications
           if (notifications != null)
              notifications.unregisterListeners();

		m_status = "avctNmmInactive";
		Map map = new HashMap();
		map.put("AvctNmmOperationalStatus", m_status);
		return map;
	}
	

	/**
	 * Upgrade the NMM. The status is set to the inactive state.
	 *
	 * @param upgradeDataMap upgrade data
	 * @throws DSViewException if an error occurs
	 * @return Map Map of data comprising operation status data
	 */

	public Map upgrade(Map upgradeDataMap) throws DSViewException
	{
		// Upgrade data is ignored, and only the status changes.
		m_status = "avctNmmInactive";
		Map map = new HashMap();
		map.put("AvctNmmOperationalStatus", m_status);
		return map;
	}


	/**
	 * Consolidate the NMM. Nothing is done here.
	 *
	 * @param consolidateDataMap consolidation data
	 * @throws DSViewException if an error occurs
	 * @return Map empty map
	 */
	public Map consolidate(Map consolidateDataMap) throws DSViewException
	{
           return new HashMap();
	}
}
