/*
 * Fills the single-target KVM settings card. After the base population it looks up the target's
 * database name by IO module and channel, then its connection path. Either field shows "---" when
 * its lookup fails or finds nothing.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.PushPullHelper;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;

import java.util.Map;

public class KVMTargetDeviceSettingsController extends BaseController
{
	// Controller Constants
	public static final String FORMID = "kvmTargetDeviceSettings";
	
	// Load Settings
	static
	{
		// Loads this form's panel definition once, when the class is loaded.
		PanelDefinition.loadXmlPanel(FORMID);
	}

	// Methods

	public KVMTargetDeviceSettingsController()
	{
		super();
	}

	@Override
	public void populateCard()
	{
		// The base population runs first, so the reads below see the values it placed in the form.
		super.populateCard();
		
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		String appName = fd.getPropertyValue("nameInAppliance");
		String port = fd.getPropertyValue("port");
		String rip = fd.getPropertyValue("ioModule");	
		// Unlike the reads above it, a missing channel value throws NullPointerException here,
		// outside the try block.
		String channel = fd.getPropertyValue("channel").toString();
		
	   	try 
    	{	
	   		Unit unit = new Unit(cd.getControllerEntityMap());
		    // A null unit or a null name leaves "---" in the database-name field.
		    Unit tu = PushPullHelper.getKvmTargetUnit(unit, rip, channel);
		    if(tu!=null && tu.getName()!=null)
			    fd.setPropertyValue("nameInDatabase", tu.getName());
		    else
		    {
		    	fd.setPropertyValue("nameInDatabase", "---");
		    }
		    
		    // get the connection-path
	        try
	        {
	        	// This lookup has its own try, so a failure here replaces only the connection
	        	// field and leaves the database name already set.
	        	Map<String, Object> cpMap = PushPullHelper.getConnectionPath(getDsViewInstance(), unit, rip, "avctKvm", appName, port, rip, channel);
	        	String szCP = (String) cpMap.get("ConnectionPath");
	        	fd.setPropertyValue("connection", szCP);
	        }
	        catch(Exception ex)
	        {
	        	fd.setPropertyValue("connection", "---");
	        	int i=1;
	        }
    	}
	   	catch(Exception ex)
	   	{
	   		// Reached when building the unit or looking up the target fails, so both fields fall
	   		// back to "---".
	   		fd.setPropertyValue("nameInDatabase", "---");
	        fd.setPropertyValue("connection", "---");
	   	}
	}

}
