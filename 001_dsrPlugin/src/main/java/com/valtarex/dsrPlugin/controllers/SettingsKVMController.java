/*
 * Loads the "settingsKVM" panel and shows or saves the keyboard/mouse and video encryption
 * settings and the inactivity timeout of the target device. populateCard reads this panel's MIB
 * values from the device, copies them into the form with mibDataToForm, then turns them into
 * "true"/"false" checkbox values. A timeout of 0 means the inactivity box is unchecked, and a
 * cipher is checked when its "SelectedValue" is "enabled". The AES settings are optional: when the
 * device gives no map for them, their prompt is hidden. executeSave requires at least one
 * keyboard/mouse cipher, writes 0 for a disabled timeout and sends the form to the device with
 * setMibData.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;

import java.util.HashMap;
import java.util.Map;

public class SettingsKVMController extends BaseController
{
	public static final String FORMID = "settingsKVM";
	// static block to read XML and load it into PANELS
	
	static
	{
		// Runs once, at class load, so getPanelDefinition can find this panel by deck id.
		PanelDefinition.loadXmlPanel(FORMID);
	} // end of static block
	
	/**
	 * Initializes card elements
	 */
	public void populateCard()
	{	
		ControllerData cd= getControllerData();
		FormData fd= cd.getCardForm();
		PanelDefinition panel=PanelDefinition.getPanelDefinition(cd.getDeckId());
		
		try{
			// Reads values for the MIB variables of this deck's panel from the target device.
			Map mibValues=PluginAsmpHelper.getMibData(cd.getTargetEntityMap(),panel,"");
			
			if (mibValues!=null) mibDataToForm(mibValues,fd);
	
			// A timeout of 0 leaves the enabled box unchecked and any other value checks it;
			// executeSave reverses this by writing 0 when the box is unchecked.
			Integer value = (Integer)mibValues.get("inactivityTimeout");
			if (value.intValue() == 0) {
				fd.setPropertyValue("enabledInactivity", "false");
			} else {
				fd.setPropertyValue("enabledInactivity", "true");
			}
			
			HashMap valueMap;
			String sValue;
			
			valueMap = (HashMap)mibValues.get("kbmDES");
		    // Each cipher entry is a map, and its "SelectedValue" is compared case-sensitively
		    // with "enabled", so any other value, for example "disabled", gives "false".
		    sValue = (String)valueMap.get("SelectedValue");
		    sValue = sValue.equals("enabled") ? "true" : "false";
			fd.setPropertyValue("kbmDES", sValue);
			
			valueMap = (HashMap)mibValues.get("kbm3DES");
		    sValue = (String)valueMap.get("SelectedValue");
		    sValue = sValue.equals("enabled") ? "true" : "false";
			fd.setPropertyValue("kbm3DES", sValue);
			
			valueMap = (HashMap)mibValues.get("kbmSSL128");
		    sValue = (String)valueMap.get("SelectedValue");
		    sValue = sValue.equals("enabled") ? "true" : "false";
			fd.setPropertyValue("kbmSSL128", sValue);

			
			// If kbmAES is missing or not a map, its prompt is hidden instead of set, so the
			// kbmAES value read in executeSave can be null.
			if (mibValues.get("kbmAES") != null && 
				mibValues.get("kbmAES") instanceof HashMap) {
				valueMap = (HashMap)mibValues.get("kbmAES");
			    sValue = (String)valueMap.get("SelectedValue");
			    sValue = sValue.equals("enabled") ? "true" : "false";
				fd.setPropertyValue("kbmAES", sValue);
			
			} else {
			
				hidePrompt(fd, "kbmAES");
			}
			
			// The video ciphers are converted the same way, but executeSave does not require any
			// of them to be checked.
			valueMap = (HashMap)mibValues.get("videoDES");
		    sValue = (String)valueMap.get("SelectedValue");
		    sValue = sValue.equals("enabled") ? "true" : "false";
			fd.setPropertyValue("videoDES", sValue);
			
			valueMap = (HashMap)mibValues.get("video3DES");
		    sValue = (String)valueMap.get("SelectedValue");
		    sValue = sValue.equals("enabled") ? "true" : "false";
			fd.setPropertyValue("video3DES", sValue);
			
			
			valueMap = (HashMap)mibValues.get("videoSSL128");
		    sValue = (String)valueMap.get("SelectedValue");
		    sValue = sValue.equals("enabled") ? "true" : "false";
			fd.setPropertyValue("videoSSL128", sValue);

			if (mibValues.get("videoAES") != null &&
				mibValues.get("videoAES") instanceof HashMap) {
			
					valueMap = (HashMap)mibValues.get("videoAES");
				    sValue = (String)valueMap.get("SelectedValue");
				    sValue = sValue.equals("enabled") ? "true" : "false";
					fd.setPropertyValue("videoAES", sValue);
			
			} else {
			
				hidePrompt(fd, "videoAES");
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

		// Only the keyboard/mouse ciphers count toward the rule that at least one cipher must be
		// on.
		String s128Bit = fd.getPropertyValue("kbmSSL128");
		String sDes = fd.getPropertyValue("kbmDES");
		String s3Des = fd.getPropertyValue("kbm3DES");
		String sAES = fd.getPropertyValue("kbmAES");
		
		// The error is added only when all four are off, and AES counts as off when it is null.
		// For example, SSL128 "false", DES "false", 3DES "false" and AES null give an error.
		if (!s128Bit.equalsIgnoreCase("true") &&
			!sDes.equalsIgnoreCase("true") &&
			!s3Des.equalsIgnoreCase("true") &&
			(sAES == null || !sAES.equalsIgnoreCase("true"))) {
			
			String errorMessage = "";
			try {
				// If the lookup throws DSViewException, the error is still added with empty text
				// and still counts toward the error count.
				errorMessage = getDsViewInstance().getUtilityService().getResource("form.settingsKVM.encryption.error");
			} catch (DSViewException ex) {}
			
			// The error is attached to the kbmSSL128 field for all four ciphers.
			cd.addError("kbmSSL128", errorMessage);
		}
		
		// Saving goes ahead only if neither default validation nor the cipher rule recorded an
		// error.
		if(cd.getErrorCount() == 0){
			/*** If "disabled" option is selected in UI for Inactive TimeOut, send 0 to DSR ***/
			
			String setting= fd.getPropertyValue("enabledInactivity");
			if(setting.equals("false"))
			{
				// Set before formDataToMibValues so that the converted map carries 0 for a
				// disabled timeout.
				fd.setPropertyValue("inactivityTimeout","0");
			}
			
			Map mibValueMap = formDataToMibValues(cd.getTargetEntityMap(),panel, fd, "");
			
			try	{
				// A failed device write goes to handleException instead of propagating.
				PluginAsmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
			}catch(Exception e){
				handleException(e);
			}
		}
	}
	
} // end of class SettingsKVMController
