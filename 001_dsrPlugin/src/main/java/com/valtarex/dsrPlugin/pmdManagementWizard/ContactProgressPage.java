/*
 * Validates the operation, device type and port chosen on the power-device wizard page, then
 * returns "discoverProgress", "selectDevices" or "failed". action checks the unit's MIB version
 * and reads the port's SPC vendor and status. When adding to an online port, it also checks that
 * the device's reported type matches the selection. It then collects the power-device connections
 * already on that port and applies separate add and remove rules. The appliance's current PMD
 * type, the connection list and a devices-selected flag are kept in fields that the getters hand
 * to the next page. Each rejection sets the "powerFailure" card and puts a resource message in the
 * form's "errorMessage" property.
 */
package com.valtarex.dsrPlugin.pmdManagementWizard;

import com.valtarex.dsrPlugin.controllers.BaseController;
import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.nmms.interfaces.PowerManagementFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.LicenseManagerService;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactProgressPage extends BaseController 
{
    private static final String TRACE_CONTEXT = "ContactProgressPage";

    /**
     * Plain Object instances used as keys of the map built by getAttachedPmdInfo, so they cannot
     * clash with any string key.
     */
    private static Object PMD_KEY            = new Object();
    private static Object PMD_TYPE_KEY      = new Object();

    /**
     * Results handed to the next page through the getters; they keep these starting values until
     * action gets past its CLI check and stores them.
     */
    private Integer currentPmdType = new Integer(-1);
    private List    connectionList = new ArrayList();
    private Boolean devicesSelected = new Boolean(false);
    
    /**
     * Executes the action call for the current wizard page. Validation of this
     * page is done here.  If validation errors exist, the error message is
     * looked up as a resource and set on the form.
     */
    public String action(ControllerData cd)
    {
        setControllerData(cd);
        FormData fd = cd.getDeckForm();
        String radioOperation = 
            (String)cd.getDeckForm().getPropertyValue("radioPowerDeviceOperation");
        String selectedPmdType = 
            (String)cd.getDeckForm().getPropertyValue("powerDeviceType");
        String selectedPort = 
            (String)cd.getDeckForm().getPropertyValue("powerDevicePort");
        // On remove this stays -1, so it matches none of the type tests (1, 2 and 3) made further
        // down.
        Integer nSelectedPmdType = new Integer(-1);
        Boolean bRemove = false;
        if ("removePowerDevice".equals(radioOperation))
        {
            // Although the selectedPmdType here is not used for removing a PMD, 
            // it is initialized to make sure that it's not null.
            bRemove = true;
        }
        else
        {
            // A missing or non-numeric powerDeviceType makes this throw NumberFormatException,
            // which neither catch block of action handles.
            nSelectedPmdType = new Integer(selectedPmdType);
        }
        
        // The port is parsed for both add and remove, because both the connection lookup and the
        // status key are indexed by it.
        Integer nSelectedPort = new Integer(selectedPort);
            
        String errorMessage = null;

        try
        {            
            Unit unit = new Unit(cd.getControllerEntityMap());
            
            String szUnitOid = new Long(unit.getOid()).toString();
            if (szUnitOid == null)
            {
                cd.setCardId("powerFailure");
                errorMessage = getDsViewInstance().
                    getUtilityService().
                        getResource("errors.license.unit.notfound");

                fd.setPropertyValue("errorMessage", errorMessage);
                return "failed";                
            }

            // A communication failure also yields false here, after isSupportedMibVersion has
            // already set the failure card and message.
            boolean bIsSupportedMibVersion = isSupportedMibVersion(unit, cd);

            // Only adding type 1 is allowed with an unsupported MIB, and removal is never stopped
            // here; for example, adding type 2 fails with the version-mismatch message, while
            // adding type 1 goes on.
            if (!bIsSupportedMibVersion && !bRemove &&
                nSelectedPmdType.intValue() != 1)
            {
                cd.setCardId("powerFailure");
                errorMessage = getDsViewInstance().
                    getUtilityService().
                        getResource("amp.error.versionmismatch.message");

                fd.setPropertyValue("errorMessage", errorMessage);
                return "failed";
            }
 
            // Reads the port's SPC vendor and status from the appliance and also copies them onto
            // the form.
            Map mPmdVendorAndStatus = getPortSpcVendorAndStatus(cd, selectedPort);
            // A failed read has already been reported on the form.
            if (mPmdVendorAndStatus == null)
            {
                return "failed";
            }
            // The status key must match the one built in getPortSpcVendorAndStatus.
            String szPmdStatus = 
                (String)mPmdVendorAndStatus.get("spcStatus["+selectedPort+"]");
            
            // When adding and the port reports "online" (in any letter case), the type the
            // appliance reports for the port must equal the selected type; for example, reported 3
            // against selected 2 fails with the pmdtype message.
            if (!bRemove && "online".equalsIgnoreCase(szPmdStatus))
            {
                try
                {
                    PowerManagementFeatureInterface pmfi = 
                        (PowerManagementFeatureInterface)unit.getNmm().
                           getFeatureInterface("PowerManagement");

                    int nPmdType = pmfi.getPmdType(unit, new Integer(selectedPort));

                    // Same value as nSelectedPmdType, because this branch runs only when adding.
                    int nWizardPmdType = new Integer(selectedPmdType);
                    
                    if (nPmdType != nWizardPmdType)
                    {
                        cd.setCardId("powerFailure");
                        errorMessage = getDsViewInstance().
                            getUtilityService().
                                getResource("errors.units.device.tools."+
                                                "powermanagement.pmdtype");
                        fd.setPropertyValue("errorMessage", errorMessage);
                        return "failed";
                    }
                }
                catch(NmmCommunicationException nce)
                {
                    cd.setCardId("powerFailure");
                    errorMessage = getDsViewInstance().
                        getUtilityService().
                            getResource("errors.unit."+
                                           "unable.communicate");
                    fd.setPropertyValue("errorMessage", errorMessage);
                    return "failed";
                }                                
            }

            Map mPmdInfo = getAttachedPmdInfo(unit,nSelectedPort,nSelectedPmdType);
            
            ArrayList alPmdConnectionList = (ArrayList)mPmdInfo.get(PMD_KEY);
            // The type the appliance currently reports for the port, not the one chosen in the
            // wizard.
            Integer nCurrentPmdType = (Integer)mPmdInfo.get(PMD_TYPE_KEY);
            
            /* Check if CLI is set, if PM is set thru CLI nCurrentPmdType
               will be set to 5 */
            if (nCurrentPmdType.intValue() == 5)
            {
                 cd.setCardId("powerFailure");
                 errorMessage = getDsViewInstance().
                     getUtilityService().
                         getResource("errors.units.device.tools."+
                                        "powermanagement.cli");
                 fd.setPropertyValue("errorMessage", errorMessage);
                 return "failed";                
            }            
            
            // Stored before the add or remove branch so that the discover page can write this type
            // back if the port update fails, and can use it as the type when removing.
            currentPmdType = nCurrentPmdType;
            connectionList = alPmdConnectionList;
            
            if (bRemove)
            {
                // A null list means no usable attached PMD: none on the port, a serial connection
                // first, or no target-side unit.
                if (alPmdConnectionList == null)
                {
                    cd.setCardId("powerFailure");
                    errorMessage = getDsViewInstance().
                        getUtilityService().
                            getResource("errors.units.device.tools."+
                                           "powermanagement.nopmd");
                    fd.setPropertyValue("errorMessage", errorMessage);
                    return "failed";
                }
                else // One or more PMDs
                {                    
                    // A single connection goes straight to discovery with the flag false; two or
                    // more route to the selectDevices step with the flag true.
                    if (alPmdConnectionList.size()==1)
                    {
                        UnitConnection uc = (UnitConnection)alPmdConnectionList.get(0);
                        
                        // With an unsupported MIB, a lone PMD connection cannot be removed.
                        if (!bIsSupportedMibVersion && 
                            uc.getType() == UnitConnection.TYPE_PMD)
                        {
                            cd.setCardId("powerFailure");
                            errorMessage = getDsViewInstance().
                                getUtilityService().
                                    getResource("amp.error.versionmismatch.message");

                            fd.setPropertyValue("errorMessage", errorMessage);
                            return "failed";
                        }
                        
                        devicesSelected = new Boolean(false);
                        return "discoverProgress";
                    }
                    else  // More than one
                    {
                        devicesSelected = new Boolean(true);
                        return "selectDevices";
                    }
                }
            }
            else
            {                
                // PMD types 2 and 3 require a power license
                if (nSelectedPmdType.intValue() == 2 ||
                    nSelectedPmdType.intValue() == 3)
                {
                    // checkLicenseAvailability has already set the failure card and message when
                    // it answers "failed".
                    String returntype = checkLicenseAvailability(cd);
                    if ("failed".equalsIgnoreCase(returntype))
                    {
                       return "failed";
                    }
                }

                // With no usable device on the port, the add goes straight to discovery.
                if (alPmdConnectionList == null)
                {
                    devicesSelected = new Boolean(false);
                    return "discoverProgress";
                }
                else // One or more PMDs
                {                    
                    if (alPmdConnectionList.size()==1)
                    {
                        // Adding next to exactly one existing connection is allowed only when both
                        // the selected type and the current type are 2; for example, selected 2
                        // with current 3 fails with the pmdexists message.
                        if (nSelectedPmdType.intValue() == 2 &&
                            nCurrentPmdType.intValue() == 2)
                        {
                            devicesSelected = new Boolean(false);
                            return "discoverProgress";
                        }
                        else
                        {
                            cd.setCardId("powerFailure");
                            errorMessage = getDsViewInstance().
                                getUtilityService().
                                    getResource("errors.units.device.tools."+
                                                   "powermanagement.pmdexists");
                            fd.setPropertyValue("errorMessage", errorMessage);
                            return "failed";
                        }
                    }
                    else  // More than one
                    {
                        // Two or more existing connections always reject an add, whatever the
                        // types.
                        cd.setCardId("powerFailure");
                        errorMessage = getDsViewInstance().
                            getUtilityService().
                                getResource("errors.units.device.tools."+
                                               "powermanagement.maximumpmd");
                        fd.setPropertyValue("errorMessage", errorMessage);
                        return "failed";
                    }
                }                
            }
        }
        catch (NmmOperationException noe)
        {
            // Operation errors are logged, passed to the inherited handler and turned into the
            // "failed" outcome.
            Trace.logError(
                TRACE_CONTEXT, "An NMM error has occurred", noe);
            handleException(noe);
            return "failed";
        }
        catch (DSViewException dsve)
        {
            Trace.logError(
                TRACE_CONTEXT, "An NMM error has occurred", dsve);
            handleException(dsve);
            return "failed";
        }
    }
    
    /**
     * Asks the PowerManagement feature whether the unit's MIB version is supported. On a
     * communication failure it sets the failure card and message and returns false, so callers
     * treat an unreachable unit as unsupported; a DSViewException propagates.
     */
    public boolean isSupportedMibVersion(Unit unit, ControllerData cd) 
        throws DSViewException
    {
        FormData fd = cd.getDeckForm();
        try
        {
            PowerManagementFeatureInterface pmfi = 
                (PowerManagementFeatureInterface)unit.getNmm().
                   getFeatureInterface("PowerManagement");

            return pmfi.isSupportedMibVersion(unit);
        }
        catch(NmmCommunicationException nce)
        {
            cd.setCardId("powerFailure");
            String errorMessage = getDsViewInstance().
                getUtilityService().
                    getResource("errors.unit."+
                                   "unable.communicate");
            fd.setPropertyValue("errorMessage", errorMessage);
            return false;
        }        
    }
    
    /**
     * Builds a map whose PMD_KEY entry holds the serial, PMD and SPC connections on the given user
     * port, and whose PMD_TYPE_KEY entry holds the type the appliance reports for that port. Only
     * the first collected connection decides whether the list is kept: for example, the order
     * [PMD, SERIAL] keeps both entries, while [SERIAL, PMD] stores null.
     */
    private Map getAttachedPmdInfo(Unit unit, Integer nPort, int nPmdType)
        throws NmmOperationException
    {
        HashMap hm = new HashMap();
        
        List listUnitConn = unit.getTargetSideUnitMappings();
        ArrayList alPmdConnectionList = new ArrayList();

        Iterator iter = listUnitConn.iterator();
        while (iter.hasNext())
        {
            UnitConnection uc = (UnitConnection)iter.next();
            
            // The port is boxed so that equals can compare it with nPort; comparing two Integer
            // objects with == would test identity.
            Integer nUserSidePort = new Integer(uc.getUserPort());
            int nConnType = uc.getType();
            
            // Collect power device connections (serial, PMD and SPC) on this port
            if ( nUserSidePort.equals(nPort) && 
                (   nConnType == UnitConnection.TYPE_SERIAL ||
                    nConnType == UnitConnection.TYPE_PMD ||
                    nConnType == UnitConnection.TYPE_SPC))
            {                
               // contains relies on UnitConnection.equals, so a mapping that appears twice in the
               // unit's list is collected once.
               if (!alPmdConnectionList.contains(uc))
               {
                   alPmdConnectionList.add(uc);
               }
            }            
        }

        // PMD_KEY maps to null, not to an empty list, whenever no usable device is found; the
        // callers test for null.
        if (alPmdConnectionList.isEmpty())
        {
            hm.put(PMD_KEY, null);
        }
        else
        {
            int nSize = alPmdConnectionList.size();
            UnitConnection uc = (UnitConnection)alPmdConnectionList.get(0);
            
            if (uc.getType() == UnitConnection.TYPE_SERIAL)
            {
                hm.put(PMD_KEY, null);
            }
            else
            {
                Unit targetSideUnit = uc.getTargetSideUnit();
                // A PMD or SPC connection with no target-side unit counts as no attached device.
                if (targetSideUnit == null)
                {
                    hm.put(PMD_KEY, null);
                }
                else
                {
                    hm.put(PMD_KEY, alPmdConnectionList);
                }
            }
        }

        hm.put(PMD_TYPE_KEY, null);
        
        PowerManagementFeatureInterface pmfi = 
            (PowerManagementFeatureInterface)unit.getNmm().
               getFeatureInterface("PowerManagement");

        // The port's type is read for both add and remove, since the CLI check in action and the
        // value saved for the discover page depend on it.
        int nAppliancePmdType = pmfi.getPmdType(unit, nPort);
        hm.put(PMD_TYPE_KEY, new Integer(nAppliancePmdType));
                    
        return hm;
    }
    
    /**
     * Returns "success" for a site license or when a power license is free; otherwise it sets the
     * failure card and message and returns "failed". For example, 10 allowed with 10 reserved
     * fails with the maximum message, 10 allowed with 9 reserved passes, and 0 allowed fails with
     * the not-found message.
     */
    private String checkLicenseAvailability(ControllerData cd)
    throws DSViewException
    {
        FormData fd = cd.getDeckForm();

        // Each of these getters fetches the license map separately, so the license manager is
        // queried twice.
        String szNumberOfUsedSlots = getNumLicensesInUse();
        String szAllowedPmds       = getTotalNumLicenses();
        if(!"site".equalsIgnoreCase(szAllowedPmds))
        {
            String errorMessage = null;
            // Both strings come from Integer.toString in the getters below, so they parse back to
            // the counts that were reported.
            Integer iAllowedPmds         = new Integer(szAllowedPmds);
            int nAllowedPmds             = iAllowedPmds.intValue();
            Integer iNumberOfUsedSlots   = new Integer(szNumberOfUsedSlots);
            int nNumberOfUsedSlots       = iNumberOfUsedSlots.intValue();
            
            if(nAllowedPmds == 0)
            {
                cd.setCardId("powerFailure");
                errorMessage = getDsViewInstance().
                    getUtilityService().
                        getResource("errors.license.unit.notfound");
                fd.setPropertyValue("errorMessage", errorMessage);
                
                return "failed";
            }
            else if (nAllowedPmds <= nNumberOfUsedSlots)
            {
                cd.setCardId("powerFailure");
                errorMessage = getDsViewInstance().
                    getUtilityService().
                        getResource("errors.license.unit.maximum");
                fd.setPropertyValue("errorMessage", errorMessage);
                
                return "failed";
            }
        }
        return "success";
    }

    /* Getter Method for currentPmdType, connectionList and devicesSelected */
    
    public Integer getCurrentPmdType()
    {
        return currentPmdType;
    }

    public List getConnectionList()
    {
        return connectionList;
    }

    public Boolean getDevicesSelectedValue()
    {
        return devicesSelected;
    }
    
    /*
     * Method queries for the total number of licences available.
     * A count of 8191 means a site license.
     */
    public String getTotalNumLicenses(){
        Map licenseMap = getLicenseMap();

        // If getLicenseMap fell back to an empty map, this lookup returns null and intValue throws
        // NullPointerException.
        Integer nTotal = (Integer)licenseMap.get("AvctLicenseCount");
        
        if(nTotal.intValue() == 8191)
           return "site";
        else
           return ((Integer)licenseMap.get("AvctLicenseCount")).toString();
    }

    /*
     * Method gets the number of licenses in use.
     */
    public String getNumLicensesInUse(){
        Map licenseMap = getLicenseMap();

        // Returned as text so that it pairs with getTotalNumLicenses, which may return the word
        // "site" instead of a number.
        return (((Integer)licenseMap.get("AvctLicenseReservedCount")).toString());
    }

    /**
     * Sends a request map that selects power licenses and replaces it with the map the license
     * manager returns. On a DSViewException the error goes to the inherited handler and an empty
     * map is returned.
     */
    private Map getLicenseMap(){

        LicenseManagerService lms = null;
        Map licenseMap = new HashMap();

        try
        {
            lms = NmmAddonContextFactory.
                getNmmAddonContextFactory().getNmmAddonContext().getDSView().
                     getLicenseManagerService();
                     
            licenseMap.put("AvctClassification", "avctLicense");
            licenseMap.put("AvctLicenseType", "avctLicenseTypePower");
            
            licenseMap = lms.licenseInfo(licenseMap);
        }
        catch(DSViewException dsve)
        {
            handleException(dsve);    
            licenseMap = new HashMap();
        }
        return licenseMap;
        
    }        
    
    /**
     * Builds the port-indexed MIB names; for example, port "4" gives "spcVendor[4]" and
     * "spcStatus[4]". A null from getMibData, or an exception it throws, results in null, and
     * exceptions are also passed to the handler.
     */
    private Map getPortSpcVendorAndStatus(ControllerData cd, String szPort)
    {
        FormData fd = cd.getDeckForm();
        String szSpcVendor = "spcVendor["+szPort+"]";
        String szSpcStatus = "spcStatus["+szPort+"]";
        ArrayList lSpcVendorAndStatus = new ArrayList();
        lSpcVendorAndStatus.add(szSpcVendor);
        lSpcVendorAndStatus.add(szSpcStatus);
        Map mibValues = null;

        try
        {
            mibValues = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), lSpcVendorAndStatus);
            if (mibValues != null)
            {
                // Copies the values onto the form so that the page can show them, and only when
                // the read returned a map.
                mibDataToForm(mibValues, fd);
            }
        }
        catch(Exception ex)
        {
            handleException(ex);
        }
        
        return mibValues;
    }
}
