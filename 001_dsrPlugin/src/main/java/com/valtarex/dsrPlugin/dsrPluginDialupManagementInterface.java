package com.valtarex.dsrPlugin;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DialupManagementInterface;
import com.valtarex.lib.debug.Trace;

import java.util.List;
import java.util.Map;

/** Defines the interface for managing dialup access to the NMM. */
public class dsrPluginDialupManagementInterface implements DialupManagementInterface {

	/** private instance of controller NMM */
	private dsrPlugAddOn m_addOn;

	/** Creates the dialup management interface for the given plugin
	 * @param addOn the plugin NMM instance
	 */
	public dsrPluginDialupManagementInterface(dsrPlugAddOn addOn) {
		// Kept for access to the owning plugin, though none of the methods here read it.
		m_addOn = addOn;
	}

	/** Shuts down dial-up connection; only logs the request
	 * @param controllerMap controller's map
	 * @param targetMap target's map
	 * @param sessionMap session map
	 * @exception DSViewException not thrown by this plugin
	 */
	public void disconnectModemSession(Map controllerMap, Map targetMap, Map sessionMap) throws DSViewException {
		// No modem session is closed here; the call and its three maps are only written to the
		// trace log.
		Trace.logInfo("dsrPluginDialupManagementInterface:disconnectModemSession", "called");
		Trace.logInfo("dsrPluginDialupManagementInterface:disconnectModemSession", "controllerMap = " + controllerMap);
		Trace.logInfo("dsrPluginDialupManagementInterface:disconnectModemSession", "targetMap = " + targetMap);
		Trace.logInfo("dsrPluginDialupManagementInterface:disconnectModemSession", "sessionMap = "  + sessionMap);
	}

	/**  For information only. May be monitored to determine dial-up status
	 * @param controllerMap controller's map
	 * @param targetMap target's map
	 * @param sessionMap session map
	 * @exception DSViewException not used by this plugin
	 */
	public void dialRequestComplete(Map controllerMap, Map targetMap, Map sessionMap) throws DSViewException {
		// Only a notification: the maps are logged and the call does nothing else.
		Trace.logInfo("dsrPluginDialupManagementInterface:dialRequestComplete", "called");
		Trace.logInfo("dsrPluginDialupManagementInterface:dialRequestComplete", "controllerMap = " + controllerMap);
		Trace.logInfo("dsrPluginDialupManagementInterface:dialRequestComplete", "targetMap = " + targetMap);
		Trace.logInfo("dsrPluginDialupManagementInterface:dialRequestComplete", "sessionMap = "  + sessionMap);
	}

	/**  Not used 
	 * @param dialbackMap dialback map
	 * @param unitList unit list
	 * @exception DSViewException not thrown by this plugin
	 */ 
	public void dialbackNumberChanged(Map dialbackMap, List unitList) throws DSViewException {
		Trace.logInfo("dsrPluginDialupManagementInterface:dialbackNumberChanged", "called");
		// The trace tag names dialRequestComplete although this method is dialbackNumberChanged,
		// so search the log by both tags.
		Trace.logInfo("dsrPluginDialupManagementInterface:dialRequestComplete", "dialbackMap = " +dialbackMap );
		Trace.logInfo("dsrPluginDialupManagementInterface:dialRequestComplete", "unit list = " +unitList );
	}

	/**  Not used 
	 * @param unitMap unit map
	 * @return boolean is the nework up, always true
	 * @exception DSViewException not thrown by this plugin
	 */
	public boolean isNetworkUp(Map unitMap) throws DSViewException {
		Trace.logInfo("dsrPluginDialupManagementInterface:isNetworkUp", "called");
		Trace.logInfo("dsrPluginDialupManagementInterface:isNetworkUp", "unit map = " +unitMap );
		// Always reports the network as up, whatever the unit map holds, including null.
		return true;
	}

}
