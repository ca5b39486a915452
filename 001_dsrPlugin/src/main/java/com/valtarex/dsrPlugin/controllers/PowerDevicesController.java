package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.helpers.PushPullHelper;
import com.valtarex.dsrPlugin.nmms.interfaces.ControlFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.pushpull.PushPullSpcCascadeObject;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The PowerDevicesController controller is created when the PowerDevicesCard is viewed.
 */
public class PowerDevicesController extends BaseController
{
    /**
     * Form, deck and card ID that this controller answers to; populateCard only acts when both the
     * deck and card IDs equal this value.
     */
    public static final String FORMID = "powerDevices";
    public static final int DB_NAME = 1;
    public static final int TOTAL_LOAD = 5;
    public static final int CURRENT = 10;
    public static final int VENDOR = 16;
    public static final int TEMPERATURE = 21;
    /**
     * Phase A, B and C columns sit at list indexes 12, 13 and 14, so phase i (0 to 2) is written
     * to index i + 12.
     */
    public static final int PHASE_CURRENTS_OFFSET = 12;
    public static final int MAX_PHASES = 3;
    /**
     * Prefix that turns a list row index into a connection ID; row "4" becomes "3.4" when looking
     * up the connected target.
     */
    public static final String SPC_PORT = "3.";

    /**
     * Loaded once when the class is loaded, so getPanelDefinition can find the panel for this form
     * before any card is populated.
     */
    static
    {
       // Load the panel definition for this form
    	PanelDefinition.loadXmlPanel(FORMID);    	
    }

    /**
     * Raw collections come back from the form and MIB helpers, hence the unchecked casts
     * throughout.
     */
    @SuppressWarnings("unchecked")
    public void populateCard()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        String deckID = cd.getDeckId();
        String cardID = cd.getCardId();
        ArrayList pmdSubParams = new ArrayList();

        if(deckID.equals(FORMID) && cardID.equals(FORMID))
        {
            HashMap newMap = new HashMap();
            PanelDefinition panel = null;
            panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
            pmdSubParams.add("spcInletCurrent[]");
            Map mibValues;
            Map extMibValues = new HashMap();

            try
            {
                // the function returns the table values
                mibValues = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), panel, "");
                extMibValues = PluginAsmpHelper.getMibTableData(cd.getControllerEntityMap(), pmdSubParams);
                
                if(mibValues != null)
                {
                    // When a "powerDevicesList.3.0" table is returned and not empty, it replaces
                    // the plain "powerDevicesList" entry before the MIB data is copied into the
                    // form.
                    if (mibValues.containsKey("powerDevicesList.3.0"))
                    {
                        Map mibValuesVersion3 = (Map)mibValues.get("powerDevicesList.3.0");
                        if (!mibValuesVersion3.isEmpty())
                        {
                            mibValues.put("powerDevicesList", mibValuesVersion3);
                        }
                    }
                    mibDataToForm(mibValues, fd);
                }
            }
            catch(Exception exception)
            {
                // A failed MIB read is only reported; the loop below still runs on whatever
                // options the form already holds, and extMibValues stays empty so no phase columns
                // are filled.
                handleException(exception);
            }
            Map mapListData = fd.getPropertyOptionsMap("powerDevicesList");
            Iterator iter = mapListData.keySet().iterator();

            while(iter.hasNext())
            {
                // Each key is a device row index, and its value is the list of column strings for
                // that row.
                String mibIdx = (String)iter.next();
                // get the column contents
                ArrayList lColumnContents = (ArrayList) mapListData.get(mibIdx);
                // If the PMD device provides phase currents, replace the "N/A" for
                // PHASE_A, PHASE_B, PHASE_C with corresponding current amps values
                if (extMibValues.containsKey(mibIdx + "." + "1"))
                {
                    // These arrays are per device row and only hold working values for the three
                    // phases.
                    String szPhaseCurrents [] = new String[MAX_PHASES];
                    Integer nPhaseCurrents [] = new Integer[MAX_PHASES];
                    Float flPhaseCurrents [] = new Float[MAX_PHASES];
                    for(int i=0; i < MAX_PHASES; i++)
                    {
                        // MAX_PHASES is 3. Setup Phase names 1,2,3 for phase columns (i=0,1,2)
                        int listIdx = i+1;
                        // A non-integer phase value only logs; that column keeps its previous
                        // content and the next phase is still tried.
                        try
                        {
                             // For all PMD, check if they report phaseCurrents data for every phase
                            // For those that don't report phase currents, simply set the corresponding
                             // PHASE column(s) to N/A
                            if (extMibValues.containsKey(mibIdx + "." + listIdx))
                             {
                                 // valuesList has one entry (List stores table data as arrays
                                 // with one value where for the actual MAX_PHASES
                                 // table columns, which contain data as phase1, phase2, phase3
                                    // therefore corresponding to PHASE_A,PHASE_B, PHASE_C
                                 ArrayList valuesList = (ArrayList) extMibValues.get(mibIdx + "." + listIdx);
                                 // value is stored in hundredths of amps, convert it to actual amps
                                 nPhaseCurrents[i] = (Integer.parseInt(valuesList.get(0).toString()));
                                 // Hundredths of amps become amps; a raw value of 1234 shows as
                                 // "12.34".
                                 flPhaseCurrents[i] = ((nPhaseCurrents[i].floatValue()) / 100);
                                 szPhaseCurrents[i] = flPhaseCurrents[i].toString();
                                 // replace PHASE_A, PHASE_B, PHASE_C of "N/A" with calculated current amps values
                                 lColumnContents.set(i+PHASE_CURRENTS_OFFSET,szPhaseCurrents[i]);
                             }
                            else
                            {
                                // Phase 1 is reported but this phase is not, so the column is set
                                // to "N/A".
                                lColumnContents.set(i+PHASE_CURRENTS_OFFSET,"N/A");
                            }
                        }
                        catch (NumberFormatException e)
                        {
                            Trace.logInfo(cardID, "Phase " + listIdx + " current returned a non-integer");
                        }
                    }
                }

                String szCurrent = "";
                // Convert hundredths of amps to amps for current column data
                try
                {
                    // Same hundredths conversion as the phases; 250 becomes "2.5". A non-numeric
                    // value such as a placeholder is left untouched.
                    Integer nCurrent = Integer.parseInt(lColumnContents.get(CURRENT).toString());
                    float nAmps = (nCurrent.floatValue()) / 100;
                    szCurrent += nAmps;
                    lColumnContents.set(CURRENT, szCurrent);
                }
                catch (NumberFormatException e)
                {
                    Trace.logInfo(cardID, "Current returned a non-integer");
                }

                // Replace character code 248 and the letter 'o' in the temperature with the degree symbol
                String szTemperature = lColumnContents.get(TEMPERATURE).toString();
                // The value comes from toString, so it is never null here, and this branch always
                // runs.
                if (szTemperature != null)
                {
                    // Character 248 and every lowercase 'o' are both turned into the degree sign,
                    // so any other 'o' in the text changes too.
                    szTemperature = szTemperature.replace((char) 248, (char) 176);
                    szTemperature=szTemperature.replace('o','\u00b0');
                    lColumnContents.set(TEMPERATURE, szTemperature);
                }

                // Replace the connection id with the name of the connected target, if any
                try
                {
                    // The DB_NAME column arrives holding a connection ID, and it leaves holding a
                    // target name or an empty string.
                    String szConnId = lColumnContents.get(DB_NAME).toString();
                    szConnId = SPC_PORT + szConnId;
                    Unit unit = new Unit(cd.getControllerEntityMap());
                    Map nameMap = PushPullHelper.getTargetInfo(getDsViewInstance(), unit, szConnId);
                    if (nameMap.get("AvctName") == null)
                    {
                        lColumnContents.set(DB_NAME, "");
                    }
                    else
                    {
                        // this is the name that is listed in the unit, and the connection
                        lColumnContents.set(DB_NAME, (String)nameMap.get("AvctName"));
                    }
                }
                catch(Exception ex)
                {
                    // Any lookup failure also leaves the name column blank instead of showing the
                    // raw connection ID.
                    lColumnContents.set(DB_NAME, "");
                }

                // Blank out placeholder values containing "---".
                Iterator itr = lColumnContents.iterator();
                while(itr.hasNext())
                {
                    String szColumnContent = itr.next().toString();
                    if(szColumnContent.contains("---"))
                    {
                        // indexOf finds the first equal entry, so when several columns hold the
                        // same "---" text they are blanked one match at a time. Set replaces an
                        // element in place, so the iterator stays valid.
                        lColumnContents.set(lColumnContents.indexOf(szColumnContent), "");
                    }
                }
                List lColumnContentsToString = new ArrayList();
                // Add the elements and put them into a new map
                for (Iterator iterator = lColumnContents.iterator(); iterator.hasNext();)
                {
                    // Every column is copied as a string so the map holds text only, whatever
                    // types the helpers returned.
                    lColumnContentsToString.add(iterator.next().toString());
                }
                newMap.put(mibIdx, lColumnContentsToString);
            }
            // The rows were rebuilt in newMap while the original options map was being iterated,
            // so the old map is only replaced after the loop finishes.
            fd.getPropertyOptionsMap("powerDevicesList").clear();
            fd.getPropertyOptionsMap("powerDevicesList").putAll(newMap);
        }
    }


    /**
    * Pushes the selected device names to the selected pmd.
    * This functionality only works on SPC devices.
    */

    @SuppressWarnings("unchecked")
	public void executePushNames()
    {
    	ControllerData cd = getControllerData();
    	FormData fd = cd.getCardForm();
        // Each selected value is a row index, which is turned into a connection ID with SPC_PORT.
        Collection selectedItems = fd.getPropertyValues("powerDevicesList");
    	NmmAsmpConnection conn = new NmmAsmpConnection();

    	try
        {
    		Unit unit = new Unit(cd.getControllerEntityMap());
    		
    		conn.openConnection(unit);

    		for(Iterator iter = selectedItems.iterator(); iter.hasNext(); )
        	{
    			String szSelectedPMD = (String) iter.next();
            	String szConnId = SPC_PORT + szSelectedPMD;
    			Map nameMap = PushPullHelper.getTargetInfo(getDsViewInstance(), unit, szConnId);
    			String name = (String)nameMap.get("AvctName");
            	// Targets with no name or an empty name are skipped, so nothing is pushed to those
            	// devices.
            	if ((name != null) && !(name.equals("")))
            	{
                	PushPullSpcCascadeObject po = new PushPullSpcCascadeObject(name, szSelectedPMD);
                	po.pushName(conn);
            	}
        	}
    		// A fixed 2 second pause after the pushes and before the connection is closed in
    		// finally.
    		Thread.sleep(2000);
    	}
    	catch (Exception ex)
    	{
    		handleException(ex);
    	}
    	finally
    	{
    		try
        	{
        		// Closing runs even when the push fails, and a close error is only printed so it
        		// cannot hide the earlier one.
        		conn.closeConnection();
        	}
        	catch (Exception ex)
        	{
        	    ex.printStackTrace();
        	}
    	}
    }

    /**
    * Pulls the device names from the selected pmd and sets them on the connected units.
    * This functionality only works on SPC devices.
    */

    @SuppressWarnings("unchecked")
	public void executePullNames()
    {
    	ControllerData cd = getControllerData();
    	FormData fd = cd.getCardForm();
        Collection selectedItems = fd.getPropertyValues("powerDevicesList");
    	NmmAsmpConnection conn = new NmmAsmpConnection();
        	try
        	{
        		Unit unit = new Unit(cd.getControllerEntityMap());
        		
        		conn.openConnection(unit);

        		for(Iterator iter = selectedItems.iterator(); iter.hasNext(); )
            	{
        			String szSelectedPMD = (String) iter.next();
        			String szConnId = SPC_PORT + szSelectedPMD;
        			// Built from the row index alone, so this object is used to read the name from
        			// the device.
        			PushPullSpcCascadeObject po = new PushPullSpcCascadeObject(szSelectedPMD);
        			String szPulledName = po.pullName(conn);
        			// Throws if no mapping exists for this connection ID; handleException then
        			// stops the remaining selections.
        			UnitConnection uc = unit.getTargetSideUnitMapping(szConnId);
            		Unit cascade_unit = uc.getTargetSideUnit();
            		cascade_unit.setName(szPulledName);
            	}
        		// Same fixed 2 second pause as the push before the connection is closed.
        		Thread.sleep(2000);
        	}
        	catch (Exception ex)
        	{
        		handleException(ex);
        	}
        	finally
        	{
        		try
        		{
        			conn.closeConnection();
        		}
        		catch (Exception ex)
        		{
                    ex.printStackTrace();
        		}
        	}
    }

    /* Asks the Nmm to remove the power devices it considers offline,
     if the unit supports that operation. */
    @SuppressWarnings("unchecked")
    public void executeDeleteOffline()
    {
    	ControllerData cd = getControllerData();
    	try
    	{
    		// Get the unit mapped to the card. Then check to see if the device supports the control feature interface
    		// and our specific operation
			Unit unit = new Unit(cd.getTargetEntityMap());
	        // Uses the target entity map, not the controller map that the other actions use.
	        ControlFeatureInterface cfi = (ControlFeatureInterface) unit.getNmm().getFeatureInterface("Control");
	       
	        if(!cfi.isOperationSupported("DeleteOfflineSpcDevices", unit))
	        {
	        	// Units without this operation return silently, with no message shown.
	        	return;
	        }
	        // If it is, try to perform the action on the unit.
	        cfi.performOperation(unit, "DeleteOfflineSpcDevices", null);
    	}
    	catch(NmmOperationException noe)
    	{
    		handleException(noe);
    	}
    }
    
}
