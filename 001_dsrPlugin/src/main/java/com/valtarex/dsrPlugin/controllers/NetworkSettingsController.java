/*
 * Network Information panel controller: populateCard fills the form from MIB reads on the target
 * unit, then adds a product-type label and the MAC addresses, and executeSave stores the DHCP
 * prompt value in the unit's extended properties in the repository. Both methods work on the
 * ControllerData supplied by BaseController, and the panel XML is loaded when the class is
 * initialised.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.utils.PluginUtils;
import com.valtarex.dsrPlugin.utils.RepositoryHandler;
import com.valtarex.dsrPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Map;

/**
 * Controller for the Network Information panel.
 */
public class NetworkSettingsController extends BaseController
{
	private final String TRACE_CONTEXT = BaseController.getShortClassName(this);

    /**
     * Runs once at class initialisation, before any instance exists, so the panel is registered
     * before populateCard looks it up by deck id. The lookup uses the XML root's name attribute,
     * so that name must match the deck id.
     */
    static
    {
        PanelDefinition.loadXmlPanel("networkInfo");
    }

    public static final String FORMID = "networkInfo";
    private static ResourceHandler rh = ResourceHandler.getInstance(); 

    /**
     * Constructor
     *
     */
    public NetworkSettingsController()
    {
    }

    
    @Override
    public void executeSave()
    {
        // The base save runs first; the DHCP write below is an extra step on top of it.
        super.executeSave();

        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        String szDhcp = fd.getPropertyValue("DHCPPrompt");
        Map targetMap = cd.getTargetEntityMap();
		// A unit with no extended properties yet gets a fresh map, so the DHCP column can still be
		// written and saved.
		Map unitExtendedMap = (Map) targetMap.get("AvctExtendedProperties");
		if (unitExtendedMap == null)
			unitExtendedMap = new HashMap();
        PluginUtils.setDSRDefinedColumnValue(unitExtendedMap, "column.customized.dsrDhcp", szDhcp);
		Trace.logInfo(TRACE_CONTEXT, "executeSave DHCP = "+szDhcp);
		if (unitExtendedMap.isEmpty() == false)
		{
			try{
				// Only the classification, OID and extended map are sent, so the update is
				// addressed to this unit by its OID and carries just these properties.
				HashMap updateMap = new HashMap();
				updateMap.put("AvctClassification", "avctUnit" );
				updateMap.put("AvctOid", targetMap.get("AvctOid") ); 
				updateMap.put("AvctExtendedProperties", unitExtendedMap );
				RepositoryHandler.getInstance().updateElement(updateMap);
			} catch (DSViewException dsview){
				Trace.logError(TRACE_CONTEXT, "executeSave failed to save dhcp valueto the database.");
			} 
		}
	}


    /**
     * Get the values for the Network definitions and fill in the form.
     */
    public void populateCard()
    {
    	Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());

        try
        {
        	Trace.logInfo(TRACE_CONTEXT, "populateCard: Getting MIB data.");
            // An empty index string reads the panel's unit-level values rather than a table row.
            Map mibValues = PluginAsmpHelper.getMibData(cd.getTargetEntityMap(), panel, "");
            if (mibValues != null)
                mibDataToForm(mibValues, fd);
        }
        catch (Exception ex)
        {
        	Trace.logError(TRACE_CONTEXT, "Error in populateCard", ex);
            // Returning here leaves the card id, product type and MAC prompt unset.
            handleException(ex);
            return;
        }

        cd.setCardId(FORMID);

        // The type label is a resource lookup keyed on AvctType; a type of "x" reads the key
        // "unit.x.label".
        String type = rh.getResource("unit."+(String)cd.getTargetEntityMap().get("AvctType")+".label");
        fd.setPropertyValue("productTypePrompt", type);
        try
        {
	        String MACs = PluginAsmpHelper.getMacAddress(cd.getTargetEntityMap());
	        fd.setPropertyValue("MACAddressPrompt", MACs);
        }
        catch (Exception ex)
        {
        	// A MAC read failure does not fail the card; the prompt is just blanked.
        	Trace.logInfo(TRACE_CONTEXT, "populateCard: Exception getting MAC addresses." + ex);
	        fd.setPropertyValue("MACAddressPrompt", "");
        }
    }


}
