package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.dsrPlugAddOn;
import com.valtarex.dsrPlugin.dsrPluginConfigManagementInterface;
import com.valtarex.dsrPlugin.nmms.interfaces.PowerManagementFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.pmdManagementWizard.ContactProgressPage;
import com.valtarex.dsrPlugin.pmdManagementWizard.DiscoverProgressPage;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.dsview.external.nmmapi.RepositoryService;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The PowerWizardController controller is created when the PowerWizardWelcomePage card is viewed
 * for the first time and stored in the session to be reused for all successive views
 * 
 */

public class PowerWizardController extends BaseController {

	/**
	 * Keys are numbers as strings, because they become select option values; the linked map keeps
	 * insertion order for display.
	 */
	private LinkedHashMap hmPmdType = new LinkedHashMap();
	private LinkedHashMap hmSpcPort = new LinkedHashMap();

	/**
	 * The wizard state below lives in fields, so isStateless must return false for it to survive
	 * between cards.
	 */
	private Integer currentPmdType = new Integer(-1);
	// start with empty connection list
	private List connectionList = new ArrayList();

	// these gets set from the contactProgressPage
	private Boolean devicesSelected = new Boolean(false);
	private List discoverDuList = new ArrayList();
	private String szCurrentPage = null;
	String szMessage = null;
    
	// This controller keeps its state between card views
	public boolean isStateless()
	{
		return false;
	}
	
	public void populateCard() {
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		cd.getDeckId();
		String cardID = cd.getCardId();
		// If the welcome page is to be initialized
		if ("powerWelcome".equals(cardID)) {
			// Both maps are replaced each time the welcome card opens, so a restarted wizard does
			// not show ports from an earlier unit.
			hmPmdType = new LinkedHashMap();
			hmSpcPort = new LinkedHashMap();
			// Create some dummy entries in hmPmdType to detect PMD Type on contact page
			// Since we support SPC, Server Tech and cyclades PM's we populate these manually only
			hmPmdType.put(new Integer(2)
					.toString(), "SERVERTECH");
			hmPmdType.put(new Integer(6).toString(),
					"CYCLADES");
			hmPmdType
					.put(new Integer(1).toString(), "SPC");
			try {
				Unit unit = new Unit(cd.getControllerEntityMap());
				Nmm nmm = unit.getNmm();
				PowerManagementFeatureInterface pmfi = ((PowerManagementFeatureInterface) nmm.getFeatureInterface("PowerManagement"));
				int nPmdPorts = pmfi.getNumberOfPmdPorts();
				String szPmdLabel = pmfi.getPmdPortLabel();
				// Build a displayed label for each PMD port
				for (int i = 1; i<=nPmdPorts; i++)
				{
					// With one port the label is shown as is. With several ports the port number
					// is appended, giving "Label 2", or just "2" when the label is blank.
					String szDisplayedLabel;
					// A single port uses the label as is
					if (nPmdPorts==1)
					{
						szDisplayedLabel = szPmdLabel;
					}
					 // With more than one port, append the port number to the label
					else 
					{
						if (szPmdLabel.trim().length() == 0)
							szDisplayedLabel = String.valueOf(i);
						else
							szDisplayedLabel = szPmdLabel + " " + i;
					}
					// Port keys run from "1" to nPmdPorts; with zero ports the port list stays
					// empty.
					hmSpcPort.put(new Integer(i).toString(), szDisplayedLabel);
				}
				
			} catch (Exception ex) {
				handleException(ex);
			}
		} // end if "powerWelcome" == cardID
		else if ("powerSelectAction".equals(cardID)) {
			// set the default value
			String addRemoveRadio = cd.getDeckForm().getPropertyValue(
					"radioPowerDeviceOperation");
			// Defaults to adding a device only when no choice has been made, so going back keeps
			// the user's earlier selection.
			if (addRemoveRadio == null || "".equals(addRemoveRadio)) {
				cd.getDeckForm().setPropertyValue("radioPowerDeviceOperation",
						"addPowerDevice");
			}
		} // end if "powerSelectAction" == cardID
		else if ("powerSelectParametersAdd".equals(cardID)) {
			// We want to populate the ADD card select boxes when the card is
			// initialized
			// SPC PORT
			fd.getPropertyOptionsMap("powerDevicePort").clear();
			// Options come from the maps built on the welcome card; if that card was skipped,
			// these lists are empty.
			fd.getPropertyOptionsMap("powerDevicePort").putAll(hmSpcPort);
			// PMD type
			fd.getPropertyOptionsMap("powerDeviceType").clear();
			fd.getPropertyOptionsMap("powerDeviceType").putAll(hmPmdType);
		} // end if "powerSelectParametersAdd" == cardID
		else if ("powerSelectParametersRemove".equals(cardID)) {
			// SPC PORT
			fd.getPropertyOptionsMap("powerDevicePort").clear();
			fd.getPropertyOptionsMap("powerDevicePort").putAll(hmSpcPort);
		} // end if "powerSelectParametersRemove" == cardID
		else if ("powerSelectDevices".equals(cardID)) {
		} // end if "powerSelectDevices" == cardID
		else if ("powerSelectOptions".equals(cardID)) {
			String radioOperation = cd.getDeckForm().getPropertyValue(
					"radioPowerDeviceOperation");
			// Hide/show the appropriate prompts on the card
			// remove those prompts that don't apply to the currently selected
			// operation
			if ("removePowerDevice".equals(radioOperation)) {
				// Each operation hides the prompt that belongs to the other operation.
				hidePrompt(fd, "discoverAllowSameName");
			} else {
				hidePrompt(fd, "deleteUnitsWithoutPowerConnection");
			}

		} // end if "powerSelectOptions" == cardID
		else if ("powerSuccess".equals(cardID)) {
			// szMessage is set when the changes are applied
			fd.setPropertyValue("successMessage", szMessage);
		} // end if "powerSuccess" == cardID
		else if ("powerFailure".equals(cardID)) {
		} // end if "powerFailure" == cardID
	}

	// Welcome page does not have a controller
	public void executeOnPowerSelectAction() {
		ControllerData controllerData = getControllerData();
		controllerData.performDefaultCardValidation();
		if ("next".equals(controllerData.getControlId())) {
			String radioOperation = controllerData.getDeckForm()
					.getPropertyValue("radioPowerDeviceOperation");
			if ("addPowerDevice".equals(radioOperation)) {
				controllerData
						.setCardId("powerSelectParametersAdd");
			} else if ("removePowerDevice".equalsIgnoreCase(radioOperation)) {
				controllerData
						.setCardId("powerSelectParametersRemove");
			}
		} else if ("back".equals(controllerData.getControlId())) {
			controllerData.setCardId("powerWelcome");
		}
	}

	/**
	 * The framework routes to these methods by card name, so both the add and remove cards need
	 * their own executeOn method even though they share one body.
	 */
	public void executeOnPowerSelectParametersAdd() {
		// Since both add parameters and remove parameters call the common execute method
		// and that is what needs its name tagged with a prefix of executeOnXXX  inorder to
		// set the cardId properly
		executeOnPowerSelectParameters();
	}
	
	public void executeOnPowerSelectParametersRemove() {
		// Since both add parameters and remove parameters call the common execute method
		// and that is what needs its name tagged with a prefix of executeOnXXX  inorder to
		// set the cardId properly
		executeOnPowerSelectParameters();
	}
	
	public void executeOnPowerSelectOptions() {
		ControllerData cd = getControllerData();
		if ("next".equals(cd.getControlId()))
		{
			// Topology is applied straight from the options card when Next is pressed, with no
			// separate confirmation card.
			executePowerShowChanges();
		}	
	}

	public void executeOnPowerSelectDevices() {
		ControllerData cd = getControllerData();
		cd.getCardForm();
	}
	
	/**
	 * Contact first, then discovery when contact reports "discoverProgress" or "selectDevices";
	 * both branches go to the same cards. Any other result leaves the card unchanged.
	 */
	private void executeOnPowerSelectParameters() {
		ControllerData cd = getControllerData();
		cd.getCardForm();
		if ("next".equals(cd.getControlId())) {
			ContactProgressPage cpp = new ContactProgressPage();
			String szContactProgressPageReturn = cpp.action(cd);
			// These results are kept in fields, so later cards in this session can use them.
			currentPmdType = cpp.getCurrentPmdType();
			connectionList = cpp.getConnectionList();
			devicesSelected = cpp.getDevicesSelectedValue();
			if ("discoverProgress".equals(szContactProgressPageReturn)) {
				DiscoverProgressPage dpp = new DiscoverProgressPage();
				String szDiscoverProgressPageReturn = dpp.action(cd,
						currentPmdType, devicesSelected, connectionList);
				discoverDuList = dpp.getListOfDiscoveredUnits();
				if ("showChanges".equals(szDiscoverProgressPageReturn)) {
					// Set to "showChanges" here but never reset, so it stays set for later passes.
					szCurrentPage = "showChanges";
					cd.setCardId("powerSelectOptions");
				} else if ("selectOptions".equals(szDiscoverProgressPageReturn)) {
					cd.setCardId("powerSelectOptions");
				} else if ("failed".equals(szDiscoverProgressPageReturn)) {
					cd.setCardId("powerFailure");
				}
			} else if ("selectDevices".equals(szContactProgressPageReturn)) {
				DiscoverProgressPage dpp = new DiscoverProgressPage();
				String szDiscoverProgressPageReturn = dpp.action(cd,
						currentPmdType, devicesSelected, connectionList);
				discoverDuList = dpp.getListOfDiscoveredUnits();
				if ("showChanges".equals(szDiscoverProgressPageReturn)) {
					szCurrentPage = "showChanges";
					cd.setCardId("powerSelectOptions");
				} else if ("selectOptions".equals(szDiscoverProgressPageReturn)) {
					cd.setCardId("powerSelectOptions");
				} else if ("failed".equals(szDiscoverProgressPageReturn)) {
					cd.setCardId("powerFailure");
				}				
			} else if ("failed".equals(szContactProgressPageReturn)) {
				cd.setCardId("powerFailure");
			}
		} else if ("back".equals(cd.getControlId())) {
			cd.setCardId("powerSelectAction");
		}		
	}
	
	private void executePowerShowChanges() {
		ControllerData cd = getControllerData();
		cd.getCardForm();
		String selectedPort = cd.getDeckForm().getPropertyValue("powerDevicePort");
		String radioOperation = cd.getDeckForm().getPropertyValue("radioPowerDeviceOperation");
		
		// Whether we are adding the units, or removing them, we need to get
		// values from the wizard page to pass to the topology update.
		// Except for the operation to add/remove, these are the same on both pages
		Map propertiesMap = new HashMap();
		
		try {

			String szAvctSerialKey = "avctSerial";
			String szAvctPowerKey = "avctPower";
			// Remove and add send the same keys, but the values differ: remove takes the
			// delete-units setting from the form and always merges by name, while add always
			// deletes units without connections and takes the merge setting from the form.
			if ("removePowerDevice".equals(radioOperation)) {
				// This is the success message for the operation -
				szMessage = getDsViewInstance().getUtilityService().getResource(
					"form.power.wizard.action.remove.success");

				// These entries are for the AvctDefaultNameSettings key
				Map defaultNamesSettingsMap = new HashMap();
                // Default naming for discovered units uses the power name but not the serial.
                defaultNamesSettingsMap.put(szAvctSerialKey, new Boolean(false));         
                defaultNamesSettingsMap.put(szAvctPowerKey, new Boolean(true));
                
                Boolean deleteUnitsWithoutPowerConnection = Boolean
                    .valueOf(cd.getDeckForm().getPropertyValue(
                        "deleteUnitsWithoutPowerConnection"));

				// These entries are for the propertiesMap key
                propertiesMap.put("AvctClassification",
                        "avctTopologyUpdateProperties");
                propertiesMap.put("AvctDeleteUnitsNoConnections",
                        deleteUnitsWithoutPowerConnection);
                
                propertiesMap.put("AvctRemoveOfflineConnections",
				        new Boolean(true));
                
                propertiesMap.put("AvctMergeUnitsByName", new Boolean(true));
                
                propertiesMap.put("AvctDefaultNameSettings",
                        defaultNamesSettingsMap);
                		
                propertiesMap.put("AvctIncludePmdConnections", new Boolean(true));
                // Throws NumberFormatException if no port is selected. That exception is not a
                // DSViewException, so it is not caught here.
                propertiesMap.put("port", new Integer(selectedPort));
                
                List lTopologyUpdateScope = new ArrayList();
                lTopologyUpdateScope
                        .add("avctTopologyUpdatePower");
                // The update is limited to power topology only.
                propertiesMap.put("AvctTopologyUpdateScope",
                        lTopologyUpdateScope);
			} else {
				// This is the success message for the operation -
				szMessage = getDsViewInstance().getUtilityService()
					.getResource("form.power.wizard.action.add.success");

				// These entries are for the AvctDefaultNameSettings key
				Map defaultNamesSettingsMap = new HashMap();
                defaultNamesSettingsMap.put(szAvctSerialKey, new Boolean(false));
                defaultNamesSettingsMap.put(szAvctPowerKey, new Boolean(true));

				Boolean bDiscoverAllowSameName = Boolean.valueOf(cd
					.getDeckForm().getPropertyValue("discoverAllowSameName"));

				// These entries are for the propertiesMap key
			    propertiesMap.put("AvctClassification", "avctTopologyUpdateProperties");
				propertiesMap.put("AvctDeleteUnitsNoConnections", new Boolean(true));
				
				propertiesMap.put("AvctRemoveOfflineConnections", new Boolean(true));
				
				propertiesMap.put("AvctMergeUnitsByName", bDiscoverAllowSameName);
				
				propertiesMap.put("AvctDefaultNameSettings", defaultNamesSettingsMap);
				
				propertiesMap.put("AvctIncludePmdConnections", new Boolean(true));
				propertiesMap.put("port", new Integer(selectedPort));
				
				List lTopologyUpdateScope = new ArrayList();
				lTopologyUpdateScope.add("avctTopologyUpdatePower");
				propertiesMap.put("AvctTopologyUpdateScope", lTopologyUpdateScope);
			}
			
			Map entityMap = cd.getControllerEntityMap();
			dsrPlugAddOn dpao = new dsrPlugAddOn();
            dsrPluginConfigManagementInterface dpcmi = new dsrPluginConfigManagementInterface(
                    dpao);
            List unitList = dpcmi.configuredDiscovery(entityMap,
                    new HashMap());

            // Only the first discovered unit is used; an empty result throws, and that exception
            // is not caught here.
            Map unitMap = (Map) unitList.get(0);
            DSViewInterface dsviewInterface = NmmAddonContextFactory
                    .getNmmAddonContextFactory().getNmmAddonContext()
                    .getDSView();
            RepositoryService repositoryService = dsviewInterface.getRepositoryService();
            // The unitMap is passed as is; the propertiesMap carries the
            // settings for the selected add or remove operation
            repositoryService.updateTopology(unitMap, propertiesMap);

            // The success card is reached only when updateTopology returns without throwing; a
            // DSViewException leaves the card unchanged.
            cd.setCardId("powerSuccess");
		
		} catch (DSViewException dsv) {
			handleException(dsv);
		}
	}
}
