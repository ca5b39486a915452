/*
 * Carries out the power-device change chosen earlier in the wizard, then rediscovers the unit.
 * action receives the current PMD type, the devices-selected flag and the connection list stored
 * by ContactProgressPage. When adding, it picks a connection id, then calls updatePortInAppliance,
 * which enables or disables the port and polls the device status. If that is not confirmed, the
 * original PMD type is written back and an add- or remove-specific error is shown. Otherwise
 * getDiscoveredUnit runs discovery, and its result is kept for getListOfDiscoveredUnits, with
 * routing to "selectOptions" for add or "showChanges" for remove.
 */
package com.valtarex.dsrPlugin.pmdManagementWizard;

import com.valtarex.dsrPlugin.controllers.BaseController;
import com.valtarex.dsrPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.dsrPlugin.nmms.interfaces.DiscoverFeatureInterface;
import com.valtarex.dsrPlugin.nmms.interfaces.PowerManagementFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DiscoverProgressPage extends BaseController 
{
    private static final String  TRACE_CONTEXT = "DiscoverProgressPage";
    
    /**
     * Upper bound of the status polling in milliseconds, read from the UPDATE_POWER_UNIT_WAIT
     * system property, with a default of 2 * 60 * 1000 = 120000 (two minutes); a non-numeric value
     * makes parseLong throw while the class initializes.
     */
    private static final long UPDATE_POWER_UNIT_WAIT =  
        Long.parseLong(System.getProperty("UPDATE_POWER_UNIT_WAIT", Long.toString(2 * 60 * 1000)));

    /*
     * SLEEP_WAIT - Delay between checks of the power device status.
     */
    private static final long SLEEP_WAIT             = 10 * 1000;

    /**
     * Replaced by a one-element list only after a discovery succeeds, so it stays empty until
     * then.
     */
    private List discoverDuList = new ArrayList();
    
    /**
     * Executes the action call for the current wizard page. Validation of this
     * page is done here.  If validation errors exist, the error message is
     * looked up as a resource and set on the form.
     */
    public String action(ControllerData cd, 
                         Integer currentPmdType, 
                         Boolean devicesSelected,
                         List    connectionList)
    {
        setControllerData(cd);
        FormData fd = cd.getDeckForm();
        String errorMessage = null;

        String radioOperation = 
            (String)cd.getDeckForm().getPropertyValue("radioPowerDeviceOperation");
        String selectedPmdType = 
            (String)cd.getDeckForm().getPropertyValue("powerDeviceType");
        String selectedPort = 
            (String)cd.getDeckForm().getPropertyValue("powerDevicePort");
        Integer nSelectedPmdType = new Integer(-1);
        Integer nCurrentPmdType  = currentPmdType;
        Integer nSelectedPort = new Integer(selectedPort);
        Boolean bRemove  = false;
        if ("removePowerDevice".equals(radioOperation))
        {
            // When removing, the PMD type currently set on the port is used
            bRemove = true;
            nSelectedPmdType = currentPmdType;
        }
        else
        {
            nSelectedPmdType = new Integer(selectedPmdType);
        }

        Boolean bDevicesSelected = devicesSelected;

        // Stays empty on remove and when no connection exists; updatePortInAppliance treats an
        // empty id as device number 1 when adding.
        String szSelectedPmdConId = "";

        try
        {
            Unit unit = new Unit(cd.getControllerEntityMap());

            if (!bRemove)
            {   
                List alPmdConnectionList = connectionList;
                
                if (alPmdConnectionList != null)   
                {
                    // Get PMD Connection ID
                    Iterator iter = alPmdConnectionList.iterator();
                    
                    // The loop leaves the id of the last connection; on ContactProgressPage's add
                    // path the list holds at most one connection when discovery is reached.
                    while (iter.hasNext())    
                    {
                        UnitConnection uc = 
                            (UnitConnection)iter.next();
                        uc.getTargetSideUnit();
                        
                        szSelectedPmdConId = uc.getConnectionId();
                    }
                }
            }
   
            // First, update the appliance port accordingly
            boolean bPortUpdated = 
                updatePortInAppliance(
                    unit, 
                    nSelectedPort, 
                    nSelectedPmdType, 
                    bRemove, 
                    szSelectedPmdConId);

            // The restore uses the type saved before the change, so an add that fails to come
            // online puts the port back to its earlier type.
            if(!bPortUpdated)
            {
                // Port has not been updated, so restore the original
                // PMD type value in the appliance.
                
                resetPmdTypeInAppliance(
                    unit, 
                    nSelectedPort, 
                    nCurrentPmdType);                

                if (bRemove)
                {
                    cd.setCardId("powerFailure");
                    errorMessage = getDsViewInstance().
                        getUtilityService().
                            getResource("errors.units.device."+
                                           "tools.powermanagement."+
                                           "remove.pmd.online");
                    fd.setPropertyValue("errorMessage", errorMessage);
                    return "failed";
                }
                else 
                {
                    cd.setCardId("powerFailure");
                    errorMessage = getDsViewInstance().
                        getUtilityService().
                            getResource("errors.units.device."+
                                           "tools.powermanagement."+
                                           "add.pmd.offline");
                    fd.setPropertyValue("errorMessage", errorMessage);
                    return "failed";
                }
            }

            // Then force discover operation on the unit
            // and get the discovered unit.
            DiscoveredUnit du = getDiscoveredUnit(unit);
            // Null means no NMM, no Discover feature, or a discovery that threw an operation
            // error.
            if(du == null)
            {                
                cd.setCardId("powerFailure");
                errorMessage = getDsViewInstance().
                    getUtilityService().
                        getResource("errors.unit."+
                                       "unable.communicate");
                fd.setPropertyValue("errorMessage", errorMessage);
                return "failed";
            }

            List listDiscoveredUnits = new ArrayList();
            listDiscoveredUnits.add(du);
            discoverDuList = listDiscoveredUnits;
            
            if (!bRemove)
            {
                return "selectOptions";
            }
            else
            {
                return "showChanges";
            }
        }
        catch (NmmOperationException noe)
        {
            Trace.logError(
                TRACE_CONTEXT, "An NMM error has occurred", noe);
            handleException(noe);
            return "failed";
        }
        catch (DSViewException dsve)
        {
            Trace.logError(
                TRACE_CONTEXT, "A DSView error has occurred", dsve);
            handleException(dsve);
            return "failed";
        }
    }

    /*
     * updatePortInAppliance - 
     * 
     * Enables or disables the port for the PMD, then polls the power
     * device status until it reaches the expected state or the wait
     * time runs out.  Returns true if the update succeeded, otherwise false.
     * Status 3 is online; statuses 2 and 0 count as not online.
     */
    private boolean updatePortInAppliance(
        Unit unit, 
        Integer nPort, 
        int nPmdType, 
        boolean bRemove,
        String szConnId)
        throws NmmOperationException
    {
        // Starts as false so that a remove of a device numbered other than 1, where no disable is
        // attempted, can only succeed through the status polled below.
        boolean bPortUpdated = false;
        long lStartTime = 0;
        long lRunTime   = 0;

        PowerManagementFeatureInterface pmfi = 
            (PowerManagementFeatureInterface)unit.getNmm().
               getFeatureInterface("PowerManagement");

        // Device 1 is the port's first power device. When removing, the number comes from the
        // connection id, and only device 1 has the port disabled. When adding, 1 is used when no
        // connection exists and 2 when one does.
        int nDeviceNumber = 1;
                
        if (bRemove)
        {
            nDeviceNumber = pmfi.getPowerDeviceNumber(unit, szConnId);

            if (nDeviceNumber == 1)
            {
                bPortUpdated = pmfi.disablePortToAckPmd(unit, nPort, nPmdType);
            }
        }
        else
        {
            if (szConnId == null || szConnId.length() == 0)
            {
                nDeviceNumber = 1;
            }
            else
            {
                nDeviceNumber = 2;
            }

            bPortUpdated = pmfi.enablePortToAckPmd(unit, nPort, nPmdType);
        }

        // The status is read after each 10-second sleep until a read ends past the limit; with the
        // 120000 ms default and instant reads, that is reads at about 10, 20 and so on up to 130
        // seconds.
        lStartTime = System.currentTimeMillis();
        lRunTime = lStartTime;

        while (lRunTime <= lStartTime + UPDATE_POWER_UNIT_WAIT)
        {
            try
            {
                Thread.sleep(SLEEP_WAIT);
            }
            catch (InterruptedException ie)
            {
                Trace.logError(TRACE_CONTEXT, "Unexpected exception on sleep()" + ie);
                // An interrupted sleep is logged and reported, and polling carries on with the
                // next status read.
                handleException(ie);
            }

            int nPowerDeviceStatus = 
                pmfi.getPowerDeviceStatus(unit, nPort, nDeviceNumber);

            // For remove, status 3 (online) after a failed disable ends at once with false, and
            // status 2 or 0 ends with true even if the disable call returned false; any other
            // status keeps polling.
            if (bRemove)
            {
                if (bPortUpdated == false && 
                    nPowerDeviceStatus == 3)
                {
                    return false;
                }
                else if ((nPowerDeviceStatus == 2) || 
                         (nPowerDeviceStatus == 0))
                {
                    return true;
                }
            }
            else
            {
                // For add, the reverse applies: status 2 or 0 after a failed enable gives false,
                // and status 3 gives true whatever the enable call returned.
                if (bPortUpdated == false && 
                    ((nPowerDeviceStatus == 2) || 
                     (nPowerDeviceStatus == 0)))
                {
                    return false;
                }
                else if (nPowerDeviceStatus == 3)
                {
                    return true;
                }
            }

            lRunTime  = System.currentTimeMillis();
        }

        // The time limit ran out without the expected status.
        return false;
    }

    /*
     * getDiscoveredUnit - This method returns the discovered unit if the 
     * Discover NMM feature is supported, otherwise, it returns null. 
     * 
     */    
    private DiscoveredUnit getDiscoveredUnit(Unit unit)
    {
        DiscoveredUnit du = null;
        
        try
        {
            Nmm nmm = unit.getNmm();
            if (nmm != null)
            {
                if (nmm.isFeatureSupported("Discover"))
                {
                    DiscoverFeatureInterface dfi = 
                        (DiscoverFeatureInterface)nmm
                           .getFeatureInterface("Discover");

                    du = dfi.discover(unit);
                }
            }           
        }
        catch(NmmOperationException noe)
        {
            // The error is logged and passed to the handler, and the caller receives null, which
            // it reports as an unreachable unit.
            Trace.logError(TRACE_CONTEXT, "NMM Operation Failed" + noe);
            handleException(noe);
            du = null;
        }
        
        return du;
    }

    /*
     * getListOfDiscoveredUnits - Returns the units found by the last
     * discover operation.
     */
    public List getListOfDiscoveredUnits()
    {
        return discoverDuList;
    }

    /**
     * Writes the given PMD type back to the port on the appliance. Any exception from setPmdType
     * is logged and handled here, not rethrown, so action goes on to show its add or remove error
     * either way.
     */
    public void resetPmdTypeInAppliance(Unit unit, Integer nPort, int nPmdType)
    {
        PowerManagementFeatureInterface pmfi = 
            (PowerManagementFeatureInterface)unit.getNmm().
               getFeatureInterface("PowerManagement");
        
        try
        {
            pmfi.setPmdType(unit, nPort, nPmdType);
        }
        catch(Exception ex)
        {
            Trace.logError("resetPortTypeInAppliance", 
                "Error when trying to reset port type in appliance", ex);
            handleException(ex);
        }
    }    
}
