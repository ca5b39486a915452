/*
 * Backs the OSCAR settings card: populating reads the target unit's MIB values through the panel
 * definition, copies them into the form and turns the appliance's "disabled"/"enabled" flags into
 * checkbox "true"/"false" values. Saving validates the card, opens an ASMP connection to read the
 * MIB version, turns the checkbox values back into appliance values, writes the MIB data and
 * closes the connection. After a successful write it also stores the OSCAR control value in the
 * unit's extended properties in the DSView repository. DSR1024 units get a different card and skip
 * all of this.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.utils.PluginUtils;
import com.valtarex.dsrPlugin.utils.RepositoryHandler;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class IomOscarSettingsController extends BaseController
{
	/**
	 * Context tag passed to every Trace call in this controller.
	 */
	private final String TRACE_CONTEXT = getShortClassName(this);
	
    // define the unique ids for this controller
    public static final String FORMID = "iomOscarSettings";
    
    // Constants
    private final String UNIT_DSR1024 = "avctDsr1024";

    // Load variables and settings from XML file
    static
    {
        // Runs once when the class is loaded, so the panel definition for FORMID is in place
        // before any populate or save call.
        PanelDefinition.loadXmlPanel(FORMID);
    }
    
    /*
     * Populates the card widgets with xml and settings
     * from the appliance.
     */
    public void populateCard()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        String unitType = (String) cd.getTargetEntityMap().get("AvctType");
        
        if(unitType.equalsIgnoreCase(UNIT_DSR1024))
        {
        	// Switching the card id and returning skips the option list and every MIB read.
        	cd.setCardId("oscarNotSupported");
        	return;
        }
        
    	// A TreeMap keeps the keys sorted, so the options appear as 1, 2, 3, 4; each key is also
    	// its own label.
    	TreeMap<String, String> newMap = new TreeMap<String, String>();

        for (int i = 1; i <= 4; i++)
        {
            String key = String.valueOf(i);
            String trans = String.valueOf(i);

            newMap.put(key, trans);
        }

        // putAll adds to the existing options map instead of replacing it, so options already
        // loaded for the prompt stay.
        fd.getPropertyOptionsMap("defaultPreemptionLevelPrompt").putAll(newMap);
        
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());

        try
        {
            // Values come back either as plain Strings or as maps holding a "SelectedValue" entry,
            // which is why the lookups below cast to HashMap.
            Map<String, Object> mibValues = PluginAsmpHelper.getMibData(cd.getTargetEntityMap(), panel, "");

            if(mibValues != null)
            {
            	mibDataToForm(mibValues, fd);
            }
            
            // need to reverse logic on oscar authentication
            HashMap map = (HashMap) mibValues.get("disableOscarAuth");
            String value = (String) map.get("SelectedValue");
            // The comparison ignores case, so "Disabled" becomes "true" (box ticked) and any other
            // value becomes "false".
            String newValue = value.equalsIgnoreCase("disabled") ? "true" : "false";
            fd.setPropertyValue("disableOscarAuth", newValue);
            
            // When the value is missing or a plain String rather than a map, the field's prompt
            // and section label are hidden.
            if(mibValues.get("longNameDisplayMode") == null || mibValues.get("longNameDisplayMode") instanceof String)
            	hidePromptAndSectionLabel(fd, "longNameDisplayMode");
            
            if(mibValues.get("disableOscarControl") == null || mibValues.get("disableOscarControl") instanceof String)
            	hidePromptAndSectionLabel(fd, "disableOscarControl");
            else
            {
            	HashMap oscarMap = (HashMap) mibValues.get("disableOscarControl");
                String oscarValue = (String) oscarMap.get("SelectedValue");
                // Same inversion as for authentication: "disabled" becomes "true", anything else
                // "false".
                String newOscarValue = oscarValue.equalsIgnoreCase("disabled") ? "true" : "false";
                fd.setPropertyValue("disableOscarControl", newOscarValue);
            }
        }
        catch (Exception e)
        {
            // Any failure in reading or converting is passed to handleException, and the form
            // keeps whatever was set before it.
            handleException(e);
        }
    }

    /*
     * Saves the form items to the appliance
     */
    public void executeSave()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());

        // Nothing is sent to the appliance unless default validation leaves zero errors.
        cd.performDefaultCardValidation();

        if (cd.getErrorCount() == 0)
        {
            // Created outside the try so the finally block can close it even when opening fails.
            NmmAsmpConnection conn = new NmmAsmpConnection();

            try
            {
                Unit unit = new Unit(cd.getControllerEntityMap());
                conn.openConnection(unit);
                String szMibVersion = getMibVersion(conn);
        		// A non-numeric version string throws NumberFormatException, which the catch below
        		// handles. Example: "4.1" reaches the OSCAR control inversion, while "4.0" skips
        		// it and the form value is sent unchanged.
        		Double dMibVersion = new Double(szMibVersion);

        		if(dMibVersion >= 4.1)
        		{
        			// reverse the logic on OSCAR control
		           	String oscarValue = fd.getPropertyValue("disableOscarControl");
		           	// Reverses the populate mapping: "true" becomes "disabled", anything else
		           	// "enabled".
		           	String oscarNewValue = oscarValue.equalsIgnoreCase("true") ? "disabled" : "enabled";
		           	fd.setPropertyValue("disableOscarControl", oscarNewValue);
        		}
        		
        		// reverse the logic on OSCAR authentication
	           	String value = fd.getPropertyValue("disableOscarAuth");
	           	// Authentication is inverted whatever the MIB version.
	           	String newValue = value.equalsIgnoreCase("true") ? "disabled" : "enabled";
	           	fd.setPropertyValue("disableOscarAuth", newValue);
                
                // The form now holds appliance-side values, which are converted into a MIB map and
                // written to the target.
                Map<String, Object> mibValueMap = formDataToMibValues(cd.getTargetEntityMap(), panel, fd, "");
                PluginAsmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
            }
            catch (Exception e)
            {
                handleException(e);
                // Returning here skips the repository update, while finally still closes the
                // connection.
                return;
            }
            finally
            {
                try
                {
                    conn.closeConnection();
                }
                catch (Exception e)
                {
                    // Close failures are only printed and are not reported to the user.
                    e.printStackTrace();
                }
            }
            
            // save Oscar value to DSView DB
            saveOscarToUnitExtendedProperty();
        }
    }
    
    /**
     * Reads disableOscarControl from the form after the save. For versions of 4.1 or later that
     * value has already been turned into "disabled"/"enabled". The method stores it in the unit's
     * extended properties and writes them back to the repository.
     */
    private void saveOscarToUnitExtendedProperty() 
    {
    	ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
                
        String szOscar = fd.getPropertyValue("disableOscarControl");
        
        Map<String, Object> targetMap = cd.getTargetEntityMap();
        
        // An absent property map is replaced by a new empty one, so the column can still be set.
        Map<String, Object> unitExtendedMap = (Map<String, Object>)targetMap.get("AvctExtendedProperties");
                
        if (unitExtendedMap == null)
            unitExtendedMap = new HashMap<String, Object>();
                        
        PluginUtils.setDSRDefinedColumnValue(unitExtendedMap, "column.customized.dsrOscar", szOscar);
        // log the oscar value
        Trace.logInfo(TRACE_CONTEXT, "executeSave oscar = "+szOscar);
        
        // save the new extended properties of the unit to the dsview database
        if (!unitExtendedMap.isEmpty())
        {
        	try
        	{
	            HashMap<String, Object> updateMap = new HashMap<String, Object>();
	            // The update names the unit by classification and AvctOid and carries the whole
	            // extended map, so other entries already in it are written back too.
	            updateMap.put("AvctClassification", "avctUnit");
	            updateMap.put("AvctOid", targetMap.get("AvctOid"));
	            updateMap.put("AvctExtendedProperties", unitExtendedMap);
	            RepositoryHandler.getInstance().updateElement(updateMap);
        	}
        	catch(DSViewException dsview)
        	{
        		// A repository failure is only logged, and the appliance keeps the value already
        		// written to it.
        		Trace.logError(TRACE_CONTEXT, "executeSave failed to save dhcp value"+
        				"to the database.");
        	}
        }
    }
}
