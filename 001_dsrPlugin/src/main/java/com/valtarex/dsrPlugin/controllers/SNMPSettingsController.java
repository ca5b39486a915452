/*
 * Loads the "snmpSettings" panel definition when the class loads, then handles two card actions on
 * four manager and four destination address fields. populateCard fills the card through the base
 * class and passes each of the eight fields through reverseIpAddress. executeSave checks the same
 * eight fields with checkIpAddress, converts the form to MIB values and writes them to the target
 * device with PluginAsmpHelper.setMibData. Errors collect on the ControllerData, so any failed
 * check stops the save before anything is written.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;

import java.util.Map;

public class SNMPSettingsController extends BaseController {
	public static final String FORMID="snmpSettings";
	
	// static block to read XML and load it into PANELS
	static {
		// Runs once, when the class is first loaded, so the panel for FORMID can be found by deck
		// id in executeSave.
		PanelDefinition.loadXmlPanel(FORMID);
	} // end of static block
	
	/**
	 * Set values on the tree based on card values
	 * 
	 * @return  nothing
	 */
	public void executeSave()
	{
		ControllerData cd= getControllerData();
		FormData fd= cd.getCardForm();
		PanelDefinition panel=PanelDefinition.getPanelDefinition(cd.getDeckId());
		
		// The address checks below run only when default validation records no errors.
		cd.performDefaultCardValidation();
		if (cd.getErrorCount()==0){
						
			ResourceHandler rh= ResourceHandler.getInstance();
			// Each address error is that field's label resource, a space, then this shared text.
			String szErrorMessage = rh.getResource("errors.ipAddr");
			checkIpAddress(cd, "manager1", rh.getResource("form.snmpSettings.manager1.label") + " " + szErrorMessage);
			checkIpAddress(cd, "manager2", rh.getResource("form.snmpSettings.manager2.label") + " " + szErrorMessage);
			checkIpAddress(cd, "manager3", rh.getResource("form.snmpSettings.manager3.label") + " " + szErrorMessage);
			checkIpAddress(cd, "manager4", rh.getResource("form.snmpSettings.manager4.label") + " " + szErrorMessage);
			checkIpAddress(cd, "destination1", rh.getResource("form.snmpSettings.text.destination_1.label") + " " + szErrorMessage);
			checkIpAddress(cd, "destination2",rh.getResource("form.snmpSettings.text.destination_2.label") + " " + szErrorMessage);
			checkIpAddress(cd, "destination3", rh.getResource("form.snmpSettings.text.destination_3.label") + " " + szErrorMessage);
			checkIpAddress(cd, "destination4", rh.getResource("form.snmpSettings.text.destination_4.label") + " " + szErrorMessage);
			
			// checkIpAddress records failures on cd, so a nonzero count here means at least one of
			// the eight fields failed and no MIB values are sent.
			if(cd.getErrorCount() > 0){
				return;
			}
			
			Map mibValueMap=formDataToMibValues(cd.getTargetEntityMap(),panel, fd, "");
			
			try{
				
				// Any exception from the device write goes to handleException instead of
				// propagating to the caller.
				PluginAsmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
			}catch(Exception e){
				handleException(e);
			}
		}
	}
	
	/**
	 * Initializes card elements
	 */
	public void populateCard()
	{
		// The base class fills the form first, so the address fields hold its values when
		// reverseIpAddress handles them.
		super.populateCard();
		ControllerData cd= getControllerData();
		FormData fd= cd.getCardForm();

		try {
			
			reverseIpAddress(fd,"manager1");
			reverseIpAddress(fd,"manager2");
			reverseIpAddress(fd,"manager3");
			reverseIpAddress(fd,"manager4");
			reverseIpAddress(fd,"destination1");
			reverseIpAddress(fd,"destination2");
			reverseIpAddress(fd,"destination3");
			reverseIpAddress(fd,"destination4");
		} catch (IllegalArgumentException iae) {
			// show a communications error on the card
			try {
				// An IllegalArgumentException from any field skips the fields after it and sets
				// the card's errorMessage property to the general communications text.
				String errorMessage = getDsViewInstance().getUtilityService().getResource("form.errorGeneral.communications.label");
				fd.setPropertyValue("errorMessage", errorMessage);
			} catch (Exception ex) {
				// If that message cannot be fetched either, the exception goes to handleException
				// instead.
				handleException(ex);
			}
		} catch (Exception ex) {
			handleException(ex);
		}
	}
} // end of class SNMPSettingsController
