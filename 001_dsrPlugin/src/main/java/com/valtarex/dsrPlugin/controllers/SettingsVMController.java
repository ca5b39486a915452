/*
 * Loads the "settingsVM" panel and shows or saves the virtual media settings of the target device.
 * populateCard first asks isSupported whether the unit's NMM reports "vmSupported" as "true". If
 * it does not, the card is switched to "unsupportedFeature". Otherwise it reads this panel's MIB
 * values, copies them into the form and turns lockToKVM, readOnly and the cipher entries into
 * "true"/"false" checkbox values, hiding the optional AES prompt when the device gives no map for
 * it. executeSave turns lockToKVM and readOnly back into the device words before converting the
 * form and writing it with setMibData, so those two fields hold different words on the populate
 * and save paths.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Map;

public class SettingsVMController extends BaseController
{
	public static final String FORMID = "settingsVM";
	// static block to read XML and load it into PANELS
	
	static {
		PanelDefinition.loadXmlPanel(FORMID);
	}// end of static block
	
	/**
	 * return true if the virtual media plugin is supported by the KVM switch
	 */
	
	private boolean isSupported(){
		// Starts true and becomes false when the id is missing, has any other value, or the Unit
		// cannot be built.
		boolean rval = true;
		
		ControllerData cd= getControllerData();
		
		Map entityMap = cd.getTargetEntityMap();
		Unit unit;
		
		try {
			unit = new Unit(entityMap);
			// The id must equal "true", ignoring case; a null id counts as unsupported.
			String id = unit.getNmm().getId("vmSupported");
			if (id == null || id.equalsIgnoreCase("true") == false){
				rval = false;
			}
		} catch (Exception e) {
			rval = false;
			// A failure is logged under the FORMID context and treated as unsupported, not passed
			// to handleException.
			Trace.logError(FORMID,"Could not create a unit object: " + e);
		}
		
		return rval;
	}
	

	public void populateCard()
	{	
		ControllerData cd = getControllerData();
		
		// The check comes first, so an unsupported unit never has its MIB values read.
		if(isSupported() == false){
			// Only the card id is changed before returning; the form is left as it is.
			cd.setCardId("unsupportedFeature");
			return;
		}
		
		FormData fd= cd.getCardForm();
		PanelDefinition panel=PanelDefinition.getPanelDefinition(cd.getDeckId());
		
		try{
			Map mibValues=PluginAsmpHelper.getMibData(cd.getTargetEntityMap(),panel,"");
			
			if (mibValues!=null) mibDataToForm(mibValues,fd);
	
			HashMap map = (HashMap) mibValues.get("lockToKVM");
			String value = (String)map.get("SelectedValue");
			// lockToKVM is compared with "enabled" ignoring case, while the cipher fields below
			// compare case-sensitively.
			String newValue = (value.equalsIgnoreCase("enabled") ? "true" : "false");
			fd.setPropertyValue("lockToKVM", newValue);
	
			map = (HashMap) mibValues.get("readOnly");
			value = (String)map.get("SelectedValue");
			// The box is checked only when the device value is "readOnly", ignoring case; any
			// other value gives "false".
			newValue = (value.equalsIgnoreCase("readOnly") ? "true" : "false");
			fd.setPropertyValue("readOnly", newValue);
	
			HashMap valueMap;
	        String sValue;
			
			valueMap = (HashMap)mibValues.get("vmDES");
		    sValue = (String)valueMap.get("SelectedValue");
		    // A cipher is "true" only when its "SelectedValue" is exactly "enabled".
		    sValue = sValue.equals("enabled") ? "true" : "false";
			fd.setPropertyValue("vmDES", sValue);
			
			valueMap = (HashMap)mibValues.get("vm3DES");
		    sValue = (String)valueMap.get("SelectedValue");
		    sValue = sValue.equals("enabled") ? "true" : "false";
			fd.setPropertyValue("vm3DES", sValue);
			
			
			valueMap = (HashMap)mibValues.get("vm128");
		    sValue = (String)valueMap.get("SelectedValue");
		    sValue = sValue.equals("enabled") ? "true" : "false";
			fd.setPropertyValue("vm128", sValue);

			// If vmAES is missing or not a map, its prompt is hidden instead of set.
			if (mibValues.get("vmAES") != null &&
				mibValues.get("vmAES") instanceof HashMap) {
				valueMap = (HashMap)mibValues.get("vmAES");
				sValue = (String)valueMap.get("SelectedValue");
				sValue = sValue.equals("enabled") ? "true" : "false";
				fd.setPropertyValue("vmAES", sValue);
			
			} else {
			
				hidePrompt(fd, "vmAES");
			}
			
		}catch(Exception e){
			// Any exception during the read or the conversion goes to handleException.
			handleException(e);
		}
	}
	
	/**
	 * Set values on the tree based on card values
	 * 
	 * @return  nothing
	 */
	
	public void executeSave()
	{
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		PanelDefinition panel=PanelDefinition.getPanelDefinition(cd.getDeckId());
		cd.performDefaultCardValidation();
		
		String s128Bit = fd.getPropertyValue("vm128");
		String sDes = fd.getPropertyValue("vmDES");
		String s3Des = fd.getPropertyValue("vm3DES");
		String sAES = fd.getPropertyValue("vmAES");
		
		if (!s128Bit.equalsIgnoreCase("true") &&
			!sDes.equalsIgnoreCase("true") &&
			!s3Des.equalsIgnoreCase("true") &&
			(sAES == null || !sAES.equalsIgnoreCase("true"))) {
		}
		
		// Saving depends only on the errors recorded on cd.
		if(cd.getErrorCount() == 0){
			
			String value = fd.getPropertyValue("lockToKVM");
			// Reverses populateCard: "true", ignoring case, becomes "enabled" and anything else
			// "disabled".
			String newValue = (value.equalsIgnoreCase("true") ? "enabled" : "disabled");
			fd.setPropertyValue("lockToKVM", newValue);
			
			value = fd.getPropertyValue("readOnly");
			// "true" becomes "readOnly" and anything else "readWrite"; both rewrites must come
			// before formDataToMibValues so the map carries the device words.
			newValue = (value.equalsIgnoreCase("true") ? "readOnly" : "readWrite");
			fd.setPropertyValue("readOnly", newValue);
						
			
			Map mibValueMap = formDataToMibValues(cd.getTargetEntityMap(),panel, fd, "");
			
			try	{
				// A failed device write goes to handleException instead of propagating.
				PluginAsmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
			}catch(Exception e){
				handleException(e);
			}
		}
	}
	
} // end of class SettingsVMController
