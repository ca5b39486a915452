/*
 * Builds and saves the settings card for one socket of a power device. populateCard reads the
 * device-level MIB values and then the socket-level values into the form, converts the current
 * readings to amps, looks up the socket's name in the database, and hides fields that are empty,
 * hold "---", or do not apply to the device's vendor. executeSave validates the form and turns it
 * back into MIB values. It then drops entries the device's MIB version or vendor cannot take, and
 * writes the rest. The vendor string is kept in a field that both methods overwrite.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.helpers.PushPullHelper;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.List;
import java.util.Map;

public class PowerDeviceSocketSettingsController extends BaseController
{
	public final static String FORMID = "powerDeviceSocketSettings";
	
	//vendor of the power device, decides which fields apply
	private String m_szVendor = "Valtarex";

	static
	{
		PanelDefinition.loadXmlPanel(FORMID);
	}
	
	public PowerDeviceSocketSettingsController() {
		super();
	}
	
	public void populateCard()
	{
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
		
		List indices = cd.getTargetResourceList();
		// The last target resource is the socket index in "device.socket" form, for example "2.5".
		// A null index becomes "" so the split below still yields one element.
		String idx = (String)indices.get(indices.size() - 1);
		if (idx == null)
		{
			idx = "";
		}
		
		// index[0] is the power device part, for example "2" from "2.5".
		String[] index = idx.split("\\.");
		
		Map mibValues;
		try
		{
			// first the values of the power device, then those of the socket
			mibValues = PluginAsmpHelper.getMibData(
				cd.getControllerEntityMap(), panel, index[0]);
			if(mibValues != null)
			{
				mibDataToForm(mibValues, fd);
			}
			
			// The vendor is read after the device values are merged but before the socket values,
			// so it reflects the device-level "vendor" property.
			m_szVendor = fd.getPropertyValue("vendor").toString();
			mibValues = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), panel, idx);
			if (mibValues != null)
			{
				mibDataToForm(mibValues, fd);
			}
		}
		catch (Exception exception)
		{
			handleException(exception);
		}

		// Display Amps; the values come in hundredths of an Amp.
		try
		{
			// Raw readings are hundredths of an amp, for example 250 becomes "2.5". A non-integer
			// in any field ends the whole block, so later fields keep their raw values.
			Integer nCurrent = Integer.parseInt(fd.getPropertyValue("current").toString());
			float nAmps = (float) nCurrent / 100;

			String szCurrent="" + nAmps;
			fd.setPropertyValue("current", szCurrent);
			
			Integer nCurrentMin = Integer.parseInt(fd.getPropertyValue("currentMin").toString());
			float nAmpsMin = (float) nCurrentMin / 100;
			String szCurrentMin="" + nAmpsMin;
			fd.setPropertyValue("currentMin", szCurrentMin);

			Integer nCurrentMax = Integer.parseInt(fd.getPropertyValue("currentMax").toString());
			float nAmpsMax = (float) nCurrentMax / 100;
			String szCurrentMax="" + nAmpsMax;
			fd.setPropertyValue("currentMax", szCurrentMax);

			Integer nCurrentAvg = Integer.parseInt(fd.getPropertyValue("currentAvg").toString());
			float nAmpsAvg = (float) nCurrentAvg / 100;

			String szCurrentAvg="" + nAmpsAvg;
			fd.setPropertyValue("currentAvg", szCurrentAvg);
			
		}
		catch (NumberFormatException e){
			Trace.logInfo("PowerDeviceSocketSettingsController", "Current returned a non-integer");
		}

		// set nameInDatabase
		String szSpcId = fd.getPropertyValue("nameInDatabase").toString();
		String szIndex = fd.getPropertyValue("index").toString();
		// The "3." prefix plus the form's nameInDatabase value forms the connection id used to
		// find the cascaded unit. The socket index then selects the target on that unit.
		String szPowerDeviceConnId = "3." + szSpcId;
		
		try
		{
			//Get target's name of PM outlet
			Unit unit = new Unit(cd.getControllerEntityMap());
			UnitConnection uc = unit.getTargetSideUnitMapping(szPowerDeviceConnId);
            Unit unit_cascade = uc.getTargetSideUnit();

            Map nameMap = PushPullHelper.getTargetInfo(getDsViewInstance(), unit_cascade, szIndex);
            fd.setPropertyValue("nameInDatabase", (String)nameMap.get("AvctName"));
		}
		catch (Exception ex)
		{
			// Any lookup failure, including a missing mapping, leaves the name blank instead of
			// aborting the card.
			fd.setPropertyValue("nameInDatabase", "");
		}

		//hide all the empty or "---" fields
		String szPower = (fd.getPropertyValue("power")).toString();
		// The same rule applies to each optional field below: hide the prompt when the value is
		// empty or contains "---".
		if(szPower == null || szPower.length()==0 || szPower.contains("---"))
		{
			hidePrompt(fd, "power");
		}

		String szControlStatus = (fd.getPropertyValue("controlStatus")).toString();
		if(szControlStatus == null || szControlStatus.length()==0 || szControlStatus.contains("---"))
		{
			hidePrompt(fd, "controlStatus");
		}

		String szModuleStatus = (fd.getPropertyValue("moduleStatus")).toString();
		if(szModuleStatus == null || szModuleStatus.length()==0 || szModuleStatus.contains("---"))
		{
			hidePrompt(fd, "moduleStatus");
		}

		String szInlets = (fd.getPropertyValue("inlets")).toString();
		if(szInlets == null || szInlets.length()==0 || szInlets.contains("---"))
		{
			hidePrompt(fd, "inlets");
		}

		String szSocketLabel = (fd.getPropertyValue("socketLabel")).toString();
		if(szSocketLabel == null || szSocketLabel.length()==0 || szSocketLabel.contains("---"))
		{
			hidePrompt(fd, "socketLabel");
		}

		String szMinOnTime = (fd.getPropertyValue("minOnTime")).toString();
		if(szMinOnTime == null || szMinOnTime.length()==0 || szMinOnTime.contains("---"))
		{
			hidePrompt(fd, "minOnTime");
		}

		String szMinOffTime = (fd.getPropertyValue("minOffTime")).toString();
		if(szMinOffTime == null || szMinOffTime.length()==0 || szMinOffTime.contains("---"))
		{
			hidePrompt(fd, "minOffTime");
		}
               
		String szWakeUpState = (fd.getPropertyValue("wakeupState")).toString();
		if(szWakeUpState == null || szWakeUpState.length()==0 || szWakeUpState.contains("---"))
		{
			hidePrompt(fd, "wakeupState");
		}
		
		String szPostOnDelayTime = (fd.getPropertyValue("postOnDelayTime")).toString();
		if(szPostOnDelayTime == null || szPostOnDelayTime.length()==0 || szPostOnDelayTime.contains("---"))
		{
			hidePrompt(fd, "postOnDelayTime");
		}
		
		String szControlLock = (fd.getPropertyValue("controlLock")).toString();
		if(szControlLock == null  ||  szControlLock.length()==0 || szControlLock.contains("---"))
		{
			hidePrompt(fd, "controlLock");
		}
		
		
		// The vendor rules below run after the empty-value rules, so a field can be hidden by
		// either. They match the removals in executeSave so the card and the save agree.
		if (m_szVendor == null ){
			m_szVendor="";
		}
		
		//Based on the vendor, hide the field that will not be shown
		if ("Cyclades".equalsIgnoreCase(m_szVendor) ) {
			hidePrompt(fd, "minOffTime");
			hidePrompt(fd, "wakeupState");
		}
		else if ("ServerTech".equalsIgnoreCase(m_szVendor) ) {
			hidePrompt(fd, "minOnTime");
			hidePrompt(fd, "minOffTime");
			hidePrompt(fd, "controlLock");
		}
		else {
			hidePrompt(fd, "postOnDelayTime");
			hidePrompt(fd, "controlLock");
		}
		
	}

	public void executeSave()
	{
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
		NmmAsmpConnection conn = new NmmAsmpConnection();
		
		List indices = cd.getTargetResourceList();
		String idx = (String)indices.get(indices.size() - 1);
		if (idx == null)
		{
			idx = "";
		}
		
		// Nothing is written unless the default card validation reports zero errors.
		cd.performDefaultCardValidation();
		if(cd.getErrorCount() == 0)
		{
			try
			{
				Map mibValueMap = formDataToMibValues(cd.getTargetEntityMap(), panel, fd, idx);
				
				//remove mibs that shouldn't be modified per mibs version, but we want to show in the GUI
				Unit unit = new Unit(cd.getControllerEntityMap());
				conn.openConnection(unit);
						
				// The version string is parsed as a Double. For example, "2.9" drops four socket
				// keys, "3.0" drops only controlLock, and "3.1" or higher keeps all of them.
				String szMibVersion = getMibVersion(conn);	
				
				Double dMibVersion = new Double(szMibVersion);
				if (dMibVersion < 3.0)
				{
				 // Keys have the form name[index], so they must be built with the same idx that
				 // formDataToMibValues received.
				 mibValueMap.remove("controlLock[" + idx + "]");
				 mibValueMap.remove("postOnDelayTime[" + idx + "]");
				 mibValueMap.remove("spcSocketInlets[" + idx + "]");
				 mibValueMap.remove("spcSocketLabel[" + idx + "]");
				}
				else if (dMibVersion < 3.1)
				{
				 mibValueMap.remove("controlLock[" + idx + "]");
				}
				
				//remove Mib that does not apply based on 'vendor' of the power device
				m_szVendor = readPowerDeviceVendor(cd, panel, idx.split("\\.")[0]);
				// The vendor is re-read here from the device index instead of trusting the field,
				// which may be stale or still hold its initial value.
				if ("Cyclades".equalsIgnoreCase(m_szVendor) ) {
					mibValueMap.remove("minOffTime[" + idx + "]");
					mibValueMap.remove("wakeupState[" + idx + "]");
				}
				else if ("ServerTech".equalsIgnoreCase(m_szVendor) ) {
					mibValueMap.remove("minOnTime[" + idx + "]");
					mibValueMap.remove("minOffTime[" + idx + "]");
					mibValueMap.remove("controlLock[" + idx + "]");
				}
				else {
					mibValueMap.remove("postOnDelayTime[" + idx + "]");
					mibValueMap.remove("controlLock[" + idx + "]");
				}
				
				
				// Writes go to the target entity map, while the connection opened above is only
				// used to query the MIB version.
				PluginAsmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
			}
			catch (Exception ex)
			{
				handleException(ex);
			}
			finally {
				try {
					// Runs even after a failed save. A close failure is only printed, so it cannot
					// hide the original exception.
					conn.closeConnection();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
