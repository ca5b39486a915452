/*
 * Answers whether reboot, power and related operation ids apply to a given managed element, and
 * carries out reboot and power operations. Category lists in the entity maps steer each request.
 * Appliance requests go through the nmm's Control and Power feature interfaces, with a
 * ConnectionPath built from the target map. Cascade-device power goes over ASMP instead: it reads
 * the socket table for the port that links controller and target, writes each socket's control
 * variable, then polls the status column until every socket settles or a timeout passes.
 * performOperationWithStatus picks between the two paths.
 */
package com.valtarex.dsrPlugin;

import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.nmms.interfaces.ControlFeatureInterface;
import com.valtarex.dsrPlugin.nmms.interfaces.PowerFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.ConnectionPath;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class dsrPluginOperationInterface implements OperationInterface,
		DSViewConstantsInterface {
	public static final String TRACE_CONTEXT = "dsrPlugin";
	/**
	 * Type prefix of a connection id of the form "type.index"; only connections with this type
	 * yield a socket port index.
	 */
	public static final String SERIAL_PORT_TYPE_SPC = "3";
	/**
	 * Written to a socket's control variable and compared with the status the device reports back.
	 */
	public static final String POWER_OFF_ENUM = "off";
	public static final String POWER_ON_ENUM = "on";

	private dsrPlugAddOn m_myAddOnNmm;

	/**
	 * This is just a class constructor
	 * 
	 * @param myAddOnNmm
	 *            The reference to the mm that was created
	 */
	public dsrPluginOperationInterface(dsrPlugAddOn myAddOnNmm) {
		this.m_myAddOnNmm = myAddOnNmm;
	}

	/**
	 * @param szOperationId
	 *            The id of the operation supported.
	 * @return Whether the specified operation id is supported by nmm
	 */
	public boolean isOperationSupported(String szOperationId)
			throws DSViewException {
		Trace.logInfo("dsrPluginOperationInterface:isOperationSupported",
				"called");

		// Only these four ids are reported as supported at plugin level, whatever the element;
		// szOperationId must be non-null.
		if (szOperationId.equals("avctReboot")
				|| szOperationId.equals("avctPowerOn")
				|| szOperationId.equals("avctPowerOff")
				|| szOperationId.equals("avctPowerCycle"))
			return true;
		return false;
	}

	/**
	 * @param szOperationId
	 *            Id of the operation supported.
	 * @param entityMap
	 *            Properties of the unit. Includes category.
	 * @return Whether the specified operation id is supported by nmm for
	 *         this category/classification.
	 */
	public boolean isOperationSupportedByElement(String szOperationId, Map entityMap)
			throws DSViewException {

		Trace.logInfo("isOperationSupportedByElement", "called with "
				+ szOperationId);
		// These ids are accepted for every element before the category is read.
		if(szOperationId.equals("avctDelete") || szOperationId.equals("avctResync") || szOperationId.equals("avctAdjustTargetDeviceNames")
				|| szOperationId.equals("avctSecureEnable") || szOperationId.equals("avctSecureDisable")) {
			return true;
		}
		try {
			// The map must carry an AvctCategory list. The first match, in the order appliance,
			// cascade device, target device, decides the answer.
			List category = (List) entityMap.get("AvctCategory");
			if (category.contains("avctCategoryAppliance")) {
				Unit unit = new Unit(entityMap);
				ControlFeatureInterface cfi = (ControlFeatureInterface) unit
						.getNmm().getFeatureInterface("Control");
				if (szOperationId.equals("avctReboot")) {
					return cfi.isOperationSupported("Reboot", unit);
				} else {
					PowerFeatureInterface pfi = (PowerFeatureInterface) unit
							.getNmm().getFeatureInterface("Power");
					if (szOperationId.equals("avctPowerOn")
							|| szOperationId.equals("avctPowerOff")
							|| szOperationId.equals("avctPowerCycle")
							|| szOperationId.equals("avctPowerLock")
							|| szOperationId.equals("avctPowerUnlock")) {
						// For an appliance, power ids count as supported when the nmm exposes a
						// Power feature at all; no per-unit check is made, and other ids fall
						// through to false.
						if (pfi != null)
							return true;
						else
							return false;
					}

				}
			} else if (category.contains("avctCategoryCascadeDevice")) {
				// Only the first SPC or PMD mapping decides the answer; other connection types are
				// skipped, and a device with no power mapping gives false.
				Unit unit = new Unit(null,entityMap);
				List<UnitConnection> conns = unit.getUserSideUnitMappings();
				Iterator<UnitConnection> iter = conns.iterator();
				while (iter.hasNext()) {
					UnitConnection uc = iter.next();
					// SPC and PMD connections are power connections
					if(uc.getType() == UnitConnection.TYPE_SPC || uc.getType() == UnitConnection.TYPE_PMD) {
						if (szOperationId.equals("avctDataMonitoring"))
							return true;

						if (szOperationId.equals("avctPowerOn")
								|| szOperationId.equals("avctPowerOff")
								|| szOperationId.equals("avctPowerCycle")
								|| szOperationId.equals("avctPowerLock")
								|| szOperationId.equals("avctPowerUnlock")) {
							return unit.targetCanSwitchPower();
						}

						return false;
					}
				}
				return false;
			} else if (category.contains("avctCategoryTargetDevice")) {

				// Data monitoring needs metered power; the power ids need switchable power.
				Unit tu = new Unit(null,entityMap);
				if (szOperationId.equals("avctDataMonitoring")
						&& tu.targetHasMeteredPower()) {
					return true;
				}
					if (szOperationId.equals("avctPowerOn")
							|| szOperationId.equals("avctPowerOff")
							|| szOperationId.equals("avctPowerCycle")
							|| szOperationId.equals("avctPowerLock")
							|| szOperationId.equals("avctPowerUnlock"))
						return tu.targetCanSwitchPower();
			}
			return false;
		} catch (NmmOperationException noe) {
			// NmmOperationException from building the Unit or looking up features is rethrown as a
			// DSViewException with the original as its cause.
			throw new DSViewException("Unable to check operation", noe);

		}
	}

	/**
	 * Perform the operation specified by the operation id
	 * 
	 * @param controllerMap
	 *            Contains the controller's properties.
	 * @param targetMap
	 *            Contains the target's properties.
	 * @param szOperationId
	 *            Id of the operation to perform
	 */
	public void performOperation(Map controllerMap, Map targetMap, String szOperationId)
			throws DSViewException {

		Trace.logInfo("dsrPluginOperationInterface:performOperation", "called");

		String szClassification = (String) controllerMap
				.get("AvctClassification");
		ArrayList category = (ArrayList) controllerMap
				.get("AvctCategory");

		// A missing classification fails with code 1001 before any Unit is built.
		if (szClassification == null){
			throw new DSViewException(1001);
		}
			try {

				Unit unit = new Unit(controllerMap);
				ControlFeatureInterface cfi = (ControlFeatureInterface) unit
						.getNmm().getFeatureInterface("Control");
				PowerFeatureInterface pfi = (PowerFeatureInterface) unit
						.getNmm().getFeatureInterface("Power");

				// An appliance reboots through the Control feature and takes power ids through
				// performPower. A cascade device passes any id to performCascadePower, and its
				// result map is dropped here. Any other classification or category does nothing.
				if (szClassification.equals("avctUnit")
						&& category.contains("avctCategoryAppliance")) {
					if (szOperationId.equals("avctReboot")) {

						cfi.performOperation(unit, "Reboot", null);

					} else if (szOperationId.equals("avctPowerOn")
							|| szOperationId.equals("avctPowerOff")
							|| szOperationId.equals("avctPowerCycle")
							|| szOperationId.equals("avctPowerLock")
							|| szOperationId.equals("avctPowerUnlock")) {
						performPower(controllerMap, targetMap, szOperationId);
					}

				} else if (szClassification.equals("avctUnit")
						&& category.contains("avctCategoryCascadeDevice")) {// cascade
					// to
					// power
					// management
					// device

					performCascadePower(controllerMap, targetMap, szOperationId);

				}
			} catch (NmmOperationException noe) {
				throw new DSViewException("Unable to check operation", noe);
			}
	}

	public void performPower(Map controllerMap, Map targetMap, String szOperationId)
			throws DSViewException {

		try {
			Unit unit = new Unit(controllerMap);
			// The target is rebuilt from its AvctOid, which must be a Long, on the controller's
			// nmm.
			Unit tu = new Unit(unit.getNmm(), ((Long) targetMap
					.get("AvctOid")).longValue());

			ArrayList conns = (ArrayList) targetMap
					.get("AvctAConnections");
			// Without AvctAConnections no path can be built, so the call fails before the Power
			// feature is touched.
			if (conns == null)
				throw new DSViewException(
						"performPower:Unable to build connection path");
			ConnectionPath cp = new ConnectionPath(unit.getNmm(), targetMap);

			PowerFeatureInterface pfi = (PowerFeatureInterface) unit.getNmm()
					.getFeatureInterface("Power");

			// An id outside these five does nothing and returns normally.
			if (szOperationId.equals("avctPowerOn")) {

				pfi.powerOn(cp);
			} else if (szOperationId.equals("avctPowerOff")) {
				pfi.powerOff(cp);
			} else if (szOperationId.equals("avctPowerCycle")) {
				pfi.powerCycle(cp);
			} else if (szOperationId.equals("avctPowerLock")) {
				pfi.powerLock(cp);
			} else if (szOperationId.equals("avctPowerUnlock")) {
				pfi.powerUnlock(cp);
			}
		} catch (NmmOperationException noe) {
			throw new DSViewException("Unable to check operation", noe);
		}
	}

	/**
	 * This method MUST be implemented by the OperationInterface.
	 * 
	 * Depending on the value of the Operation Id, various operations are
	 * performed on the device.
	 * 
	 * @param targetMap
	 *            Properties of the unit that the operation is being performed
	 *            on.
	 * @param infoMap
	 *            Properties of selected element.
	 * @param controllerMap
	 *            Properties of the active in-path controller.
	 * @param szOperationId
	 *            The type of operation being performed on the device.
	 * @return An empty Map.
	 * @throws DSViewException
	 *             if the above operations fail.
	 */
	public Map performOperationWithStatus(Map controllerMap, Map targetMap, Map infoMap,
			String szOperationId) throws DSViewException {
		Trace
				.logInfo(TRACE_CONTEXT,
						"dsrPluginConfigManagementInterface.performOperationWithStatus() called");

		try {
			Unit cUnit = new Unit(controllerMap);
			Unit tUnit = new Unit(cUnit.getNmm(), targetMap);

			// Cascade power is used when an appliance controls a cascade device, or when the
			// controller itself is a cascade device; its result is returned. Every other case goes
			// through performOperation and returns the empty map.
			if ((cUnit.getCategory().contains("avctCategoryAppliance")
					&& tUnit.getCategory().contains("avctCategoryCascadeDevice"))
					|| cUnit.getCategory().contains(
							"avctCategoryCascadeDevice")) {
				return performCascadePower(controllerMap, targetMap,
						szOperationId);

			} else {
				performOperation(controllerMap,targetMap, szOperationId);
				// Return blank mapping stating that there are no changes to
				// manged element map for
				// the master menu.
			}
		} catch (NmmOperationException noe) {
			throw new DSViewException("Unable to check operation", noe);
		}
		// The empty map tells the caller that no managed-element properties changed.
		return Collections.EMPTY_MAP;
	}
	
	public Map performCascadePower(Map controllerMap, Map targetMap,
			String szOperationId) throws DSViewException {
		
		 try {
			Unit cUnit = new Unit(controllerMap);
			Unit tUnit = new Unit(cUnit.getNmm(), targetMap);
			
			// Picks the first user-side mapping whose unit has the controller's oid. Mappings with
			// no user-side unit are skipped.
			List<UnitConnection> conns = tUnit.getUserSideUnitMappings();
			
			UnitConnection uc = null;
			Iterator<UnitConnection> iter = conns.iterator();
			while (iter.hasNext()) {
				UnitConnection uuc = iter.next();
				Unit userSideUnit=uuc.getUserSideUnit();
				if(userSideUnit != null && userSideUnit.getOid() == cUnit.getOid())
				{
					uc = uuc;
					break;
				}
			}
			if (uc == null) {
				Trace.logInfo(TRACE_CONTEXT,
				"performCascadePower() could not match controller is not parent of target unit");
					throw new DSViewException("Controller unit is not correct");
				}
				// For example, connection id "3.2" gives port "2". A non-SPC id gives "0".
				String portIndex = this
						.getPowerDeviceIndexFromConnectionId(uc.getConnectionId());
				// Requests the socket index, name and control-status columns for that port only.
				// For port "2", the first entry is "spcSocketIndex[2][]".
				ArrayList al = new ArrayList();
				al.add("spcSocketIndex[" + portIndex + "][]");
				al.add("spcSocketName[" + portIndex + "][]");
				al.add("spcSocketControlStatus[" + portIndex + "][]");

				Trace.logInfo(TRACE_CONTEXT, "Getting the port and protocol objects..." );
				Map mibMapTable = PluginAsmpHelper.getMibTableData(cUnit.getEntityMap(), al);

				// Only the row keys of the returned table are used, narrowed to sockets under this
				// port.
				Set<String> indexSet = filterIndeces(mibMapTable.keySet(),
						portIndex);

				// Both maps start empty, so the check below holds when only one direction ran. A
				// power cycle runs a full off pass, polling included, before the on pass begins.
				Map offResults = Collections.EMPTY_MAP;
				Map onResults = Collections.EMPTY_MAP;
				if (szOperationId.equals("avctPowerOn")) {
					onResults = this.sendPowerCmds(cUnit, indexSet, portIndex,
							dsrPluginOperationInterface.POWER_ON_ENUM);
				} else if (szOperationId.equals("avctPowerOff")) {
					offResults = this.sendPowerCmds(cUnit, indexSet, portIndex,
							dsrPluginOperationInterface.POWER_OFF_ENUM);
				} else if (szOperationId.equals("avctPowerCycle")) {
					offResults = this.sendPowerCmds(cUnit, indexSet, portIndex,
							dsrPluginOperationInterface.POWER_OFF_ENUM);
					onResults = this.sendPowerCmds(cUnit, indexSet, portIndex,
							dsrPluginOperationInterface.POWER_ON_ENUM);
				} else {
					// The lock and unlock ids are rejected here, although
					// isOperationSupportedByElement accepts them.
					throw new DSViewException("performCascadePower: " + szOperationId + " is not supported");
				}
				// A socket whose set failed, or that still holds the other state when polling gave
				// up, was not switched.
				if (offResults.containsValue("failed") || offResults.containsValue(POWER_ON_ENUM)
						|| onResults.containsValue("failed") || onResults.containsValue(POWER_OFF_ENUM)) {
					throw new DSViewException("performCascadePower: sockets not switched " + offResults + onResults);
				}
		    }
		catch (UnknownHostException uhe) {
				throw new DSViewException("Unknown host exception", uhe);
		} catch (IOException ioe) {
				throw new DSViewException("Unknown host exception", ioe);
		} catch (NmmOperationException noe) {
			throw new DSViewException("Unable to pefrom performCascadePower", noe);
		} catch (SnmpOperationException soe) {
			throw new DSViewException("Unable to get Mib Information", soe);
		}catch (Exception ue) {
			throw new DSViewException("UnkonwnException", ue);
		}		
		return Collections.EMPTY_MAP;
	}
	/**
	 * @param szConnectionId connection id in the form "type.index"
	 * 
	 * @return port index, or "0" if the connection is not a power port
	 */
	public String getPowerDeviceIndexFromConnectionId(String szConnectionId) {
		Trace.logInfo(TRACE_CONTEXT,"getPowerDeviceIndexFromConnectionId called for Connection Id="
						+ szConnectionId);
		// Splits on a literal dot. Any count of parts other than two gives "0": "3.4" gives "4",
		// "5.4" gives "0", and "3.4.1" gives "0".
		String szArgs[] = szConnectionId.split("[.]");
		if (szArgs == null || szArgs.length != 2)
			return "0";
		String szPortType = szArgs[0];
		String szDeviceIdx = szArgs[1];
		if (!szPortType.equals(SERIAL_PORT_TYPE_SPC))
			return "0";
		return szDeviceIdx;
	}

	/**
	 * Keeps ids whose text before the first dot equals portIndex. With port "2", "2.5" is kept,
	 * while "12.5", "2" and ".5" are dropped.
	 */
	private Set<String> filterIndeces(Set<String> ids, String portIndex) {
		Set<String> set = new HashSet<String>();
		Iterator<String> iter = ids.iterator();

		while (iter.hasNext()) {
			String idx = iter.next();
			int perIdx = idx.indexOf(".");
			if (perIdx > 0) {
				String port = idx.substring(0, perIdx);
				if (portIndex.equals(port)) {
					set.add(idx);
				}
			}
		}
		return set;
	}

	/**
	 * Opens one ASMP session for the unit, sets each eligible socket, then polls until all settle.
	 * The returned map holds, for each socket id, its last seen status, "failed", or the status
	 * that kept it from being set.
	 */
	protected Map sendPowerCmds(Unit unit, Set<String> ids, String portIdx,
			String szState) throws UnknownHostException, IOException, Exception {
		Trace.logInfo(TRACE_CONTEXT, "sendPowerCmds entered " + unit.getName());
		NmmAsmpConnection conn;

		HashMap resultsMap = new HashMap();
		conn = new NmmAsmpConnection();
	
		try
		{
			// The connection is closed in the finally block even when opening or any later step
			// throws.
			conn.openConnection(unit);

			// The status column is read once before any set, to decide which sockets may be
			// switched.
			String statusVar = "dsrSpcSocketTableControlStatus[][]";

			MibMap statusMap = (MibMap) new AsmpMibAccess(conn.getAsmpSession()).get(statusVar);
			String status = "";
			String result = "";
			
			Set<String> statusMonSet = new HashSet<String>();

			Iterator<String> iter = ids.iterator();
			while (iter.hasNext()) {
				String idx = iter.next();
				// Status keys are the socket id in brackets. A socket with no status, a locked
				// status or fixedOn is recorded as is and never written.
				status = (String) statusMap.get("[" + idx + "]");
				if (status == null || status.equals("locked") 
						|| status.startsWith("locked") || status.equals("fixedOn")) {
					resultsMap.put(idx, status);
					continue;
				}

				// After a successful set, the entry holds the opposite state as a placeholder
				// until polling sees the requested one; setting "on" records "off" first. That is
				// why the caller treats a remaining opposite state as not switched.
				String setVar = "dsrSpcSocketTableControl[" + idx + "]";
				try {
					new AsmpMibAccess(conn.getAsmpSession()).set(setVar,szState);
					statusMonSet.add("[" + idx + "]");
					
					if(szState.equals("on"))
						resultsMap.put(idx, "off");
					if(szState.equals("off"))
						resultsMap.put(idx, "on");
				} catch (Exception ex) {
					Trace.logInfo(TRACE_CONTEXT, "sendPowerCmds, failed on " + idx + " error: " + ex.getMessage());
					// A failed set is recorded and excluded from polling; the remaining sockets
					// are still processed.
					resultsMap.put(idx, "failed");
				}
				try {
					// Pauses 500 ms between sockets; an interrupt is only logged.
					Thread.sleep(500);
				} catch(Exception e) {
					Trace.logInfo(TRACE_CONTEXT, "sleep on send failed, leaving loop");
				}
			}

			// loop until timeout or done
			int sleep = 2000;
			boolean done = false;
			int count = 0;
			// Each round sleeps 2000 ms and then re-reads the whole status column. With an empty
			// id set, the first round finds nothing pending and ends the loop.
			while (!done) {
				try {
					Thread.sleep(sleep);
				} catch(Exception e) {
					Trace.logInfo(TRACE_CONTEXT, "sleep on status failed, leaving loop");
					done = true;
				}

				// Get and compare status
				statusMap = (MibMap) new AsmpMibAccess(conn.getAsmpSession()).get(statusVar);
				boolean currStatus = true;
				
				Iterator<String> sIter = resultsMap.keySet().iterator();
				while (sIter.hasNext()) {
					String idx = sIter.next();
					status = (String) statusMap.get("[" + idx + "]");
					result = (String) resultsMap.get(idx);
					
					// Entries that are already final, such as null, locked, fixedOn, failed or
					// already at the requested state, count as done.
					if(result == null || result.equals("locked") || result.startsWith("locked") 
						|| result.equals("fixedOn") || result.equals("failed") || 
						(szState.equals("off") && result.equals("off")) 
						|| (szState.equals("on") && result.equals("on")))
					{
						currStatus &= true;
						continue;
					}
					
					// A matching status replaces the placeholder, so later rounds treat that
					// socket as final.
					if(szState.equals("off") && "off".equals(status))
					{
						currStatus &= true;
						resultsMap.put(idx, status);
					} else if(szState.equals("on") && "on".equals(status))
					{
						currStatus &= true;
						resultsMap.put(idx, status);
					} else
					{
						// Any socket still short of the requested state keeps the loop running.
						currStatus &= false;
					}
				}
				count++;
				// The loop ends when all sockets are settled or count*2000 exceeds 300000, which
				// first happens on round 151, about 302 s. An interrupted sleep also ends it,
				// after that round's status read.
				if (count * sleep > 300000 || currStatus) {
					done = true;
				}
			}
		} finally
		{
			try
			{
				// A close failure is only logged, so it does not replace the result or an
				// exception already in flight.
				conn.closeConnection();
			} catch (Exception ex)
			{
				Trace.logError(TRACE_CONTEXT, "sendPowerCmds close connection", ex);
			}
		}

		// Placeholders left here mark sockets that never reached the requested state before
		// polling stopped.
		return resultsMap;
	}
}
