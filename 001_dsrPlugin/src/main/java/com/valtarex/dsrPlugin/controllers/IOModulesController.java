package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.nmms.interfaces.ControlFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsrPlugin.utils.ResourceHandler;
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
 * Controller for the io modules form ioModules.
 *
 */
@SuppressWarnings({"unused"})
public class IOModulesController extends BaseController {

    /** Used for general trace logging in this class */
    private final String TRACE_CONTEXT = getShortClassName(this);
    // this is the id of the form which this controller is managing
    public static final String FORMID = "ioModules";
    public static final String IO_MODULES_LIST = "ioModulesList";

    // column indexes within the rows of IO_MODULES_LIST
    public static final int STATUS = 1;
    public static final int UPGRADESTATUS = 11;


    static {
        // loadXmlPanel will throw an exception if it fails
        PanelDefinition.loadXmlPanel(FORMID);
    }    

    /**
     * This method erases all entries in the offline rip list.
     * If a given IQ module is offline its entry is kept in the device list.
     * This link allows the user to delete all occurrences of such entries.
     */
    public void executeDelete() {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: executeDelete");

        ControllerData cd = getControllerData();

        try {
            Unit unit = new Unit(cd.getControllerEntityMap());

            ControlFeatureInterface controlFeature =
                                      (ControlFeatureInterface) unit.getNmm().getFeatureInterface("Control");
            // A null parameter map requests the operation without any rip index, so it covers all
            // offline entries.
            controlFeature.performOperation(unit, "DeleteOfflineRips", null);
        } catch (NmmOperationException ex) {
            handleException(ex);
        }
    }

    /**
     * This method will retrieve form data and set state on the form prior to it being rendered. An
     * example would be setting a select option list for a form combo box element.
     */
    public void populateCard() {
        
        super.populateCard();
        
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        String deckID = cd.getDeckId();
        String cardID = cd.getCardId();

        // The rows are rewritten only on this form's own card.
        if (deckID.equals(FORMID) && cardID.equals(FORMID)) {

            // Format the status column
            HashMap newMap = new HashMap();
            Map mapListData = fd.getPropertyOptionsMap(IO_MODULES_LIST);
            Iterator iter = mapListData.keySet().iterator();
            ResourceHandler rh = ResourceHandler.getInstance();
            String szInprogress = rh.getResource("data.symbols.RipUpgradeStatus.inProgress");
            String szUpgrading = rh.getResource("data.symbols.RipStatus.upgrading");
            while (iter.hasNext()) {
                String mibIdx = (String)iter.next();
                ArrayList colContents = (ArrayList)mapListData.get(mibIdx);

                // status to display, "upgrading" while an upgrade is in progress
                String szStatus = getStatus(szUpgrading, szInprogress, colContents);
                // change any Long values to String values in the ArrayList
                List lColumnContentsToString = new ArrayList();
                Iterator iterator = colContents.iterator();
                while (iterator.hasNext()){
                    lColumnContentsToString.add(iterator.next().toString());
                }
                // rebuild the row from the first 14 columns with the computed status in column 1
                ArrayList newList = new ArrayList();
                newList.add(lColumnContentsToString.get(0));
                newList.add(szStatus);
                newList.add(lColumnContentsToString.get(2));
                newList.add(lColumnContentsToString.get(3));
                newList.add(lColumnContentsToString.get(4));
                newList.add(lColumnContentsToString.get(5));
                newList.add(lColumnContentsToString.get(6));
                newList.add(lColumnContentsToString.get(7));
                newList.add(lColumnContentsToString.get(8));
                newList.add(lColumnContentsToString.get(9));
                newList.add(lColumnContentsToString.get(10));
                newList.add(lColumnContentsToString.get(11));
                newList.add(lColumnContentsToString.get(12));
                newList.add(lColumnContentsToString.get(13));

                newMap.put(mibIdx, newList);
            }
            // fetch existing map from listbox and clear it
            fd.getPropertyOptionsMap(IO_MODULES_LIST).clear();
            // now add the re-reengineered map back into the listbox
            fd.getPropertyOptionsMap(IO_MODULES_LIST).putAll(newMap);
        }
    }

    // Reports the localized upgrading text while the upgrade status equals the in-progress symbol;
    // otherwise the stored status is returned unchanged.
    private String getStatus(String szUpgrading, String szInprogress, ArrayList colContents) {
        String szStatus = colContents.get(STATUS).toString();
        
        // UPGRADESTATUS - index 11
        String szUpgradeStatus = colContents.get(UPGRADESTATUS).toString();
        Trace.logInfo(TRACE_CONTEXT, "populateCard szUpgradeStatus = " + szUpgradeStatus);
        Trace.logInfo(TRACE_CONTEXT, "populateCard szStatus = " + szStatus);
        if (szInprogress.equals(szUpgradeStatus)) {
            szStatus = szUpgrading;
        }
        return szStatus;
    }

    /**
     * This method is invoked when the user clicks on the upgrade link
     * next to an iqModule.
     */
    public void executeUpgrade() {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: executeUpgrade");
        executeOperation("UpgradeRip");
    }


    /**
     * This method is invoked when the user clicks on the USB Speed
     * Full link from the IO Module Settings - Current status screen.
     */
    public void executeSetUSBspeedFull() {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: executeSetUSBspeedFull");
        executeOperation("SetUsbSpeedToFull");
    }

    /**
     * This method is invoked when the user clicks on the USB Speed
     * High link from the IO Module Settings - Current status screen.
     */
    public void executeSetUSBspeedHigh() {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: executeSetUSBspeedFull");
        executeOperation("SetUsbSpeedToHi");
    }


    private void executeOperation(String operation) {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        Collection selectedIQmodules = fd.getPropertyValues(IO_MODULES_LIST);

        try {
            Unit unit = new Unit(cd.getControllerEntityMap());

            ControlFeatureInterface controlFeature =
                                      (ControlFeatureInterface) unit.getNmm().getFeatureInterface("Control");

            // An unsupported operation returns silently, with no message and no change to the
            // card.
            if (!controlFeature.isOperationSupported(operation, unit)) {
                return;
            }

            Iterator iter = selectedIQmodules.iterator();
            while (iter.hasNext()) {
                String ripIdx = (String)iter.next();
                HashMap parms = new HashMap();
                parms.put("RipIndex", ripIdx);
                // One operation is sent per selected module. On an error, modules after the
                // failing one are not processed.
                controlFeature.performOperation(unit, operation, parms);
            }
        } catch (NmmOperationException ex) {
            // Switches to the error card. The upgrade operation gets the offline message; both USB
            // speed operations get the USB offline message.
            try {
                cd.setCardId("errorGeneral");
                fd = cd.getDeckForm();
                String errorMessage = "";
                if (operation.equals("UpgradeRip"))
                    errorMessage = getDsViewInstance().getUtilityService().getResource("form.errorGeneral.device.offline.label");
                else
                    errorMessage = getDsViewInstance().getUtilityService().getResource("form.errorGeneral.device.offline.usb.label");
                fd.setPropertyValue("errorMessage", errorMessage);
            } catch (Exception e) {
                handleException(e);
            }
        } catch (Exception ex) {
            handleException(ex);
        }
    }
}
