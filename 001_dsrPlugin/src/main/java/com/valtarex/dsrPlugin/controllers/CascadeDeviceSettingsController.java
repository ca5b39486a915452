/*
 * Extends the shared card loading so the cascade device settings card also shows the name stored
 * in the database for the cascade unit found by the form's port and ioModule values.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.PushPullHelper;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;

public class CascadeDeviceSettingsController extends BaseController
{

	public static final String FORMID = "cascadeDeviceSettings";

	/**
	 * Loads the panel for this form id once, when the class is first initialized.
	 */
	static
	{
		PanelDefinition.loadXmlPanel(FORMID);
	}
	
	public void populateCard()
	{
		super.populateCard();
		
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();

		String deckID = cd.getDeckId();
		String cardID = cd.getCardId();
		
		// The port and ioModule values used for the lookup are the ones the base populateCard
		// placed in the form.
		if(deckID.equals(FORMID) && cardID.equals(FORMID))
		{
			String port = fd.getPropertyValue("port");
			String ripID = fd.getPropertyValue("ioModule");
			
			try
			{
				Unit unit = new Unit(cd.getControllerEntityMap());
				Unit cu = PushPullHelper.getKvmCascadeUnit(
						unit, port, ripID);
				
				if (cu != null && cu.getName() != null) 
				{
					fd.setPropertyValue("nameInDatabase", cu.getName());
				}
				else
				{
					// A single space is shown when no named unit is found or the lookup throws.
					fd.setPropertyValue("nameInDatabase", " ");
				}
			}
			catch(Exception ex)
			{
				fd.setPropertyValue("nameInDatabase", " ");
			}
		}
		
		return;
	}
	



}
