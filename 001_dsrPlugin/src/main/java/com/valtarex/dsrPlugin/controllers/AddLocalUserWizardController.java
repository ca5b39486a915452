/*
 * Runs a multi-card wizard that adds a local user to the controller unit. The params card is
 * filled with access-level and preemption-level options built once at class load. Its Next action
 * validates the card, rejects a duplicate user name or a weak password, and then either moves to
 * the access card for the "user" level or adds the user at once. The access card lists SPC sockets
 * and KVM devices together, keyed by composite index strings. Its Next action calls addUser before
 * setAccess, because setAccess refers to the new account by name. Both methods read the user name
 * from the deck form, which holds the params values across cards.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.IndexHelperSpcKvmDeviceI;
import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AddLocalUserWizardController extends BaseController
{
    /**
     * Short class name, used as the context for every trace message here.
     */
    private final String TRACE_CONTEXT = this.getShortClassName(this);
    /**
     * Appliance type tags: setServerAccessMembership writes these literals as the first index
     * part, and setAccess compares the parsed type against the same strings.
     */
    public static final String SPC = "SPC";
    public static final String KVM = "KVM";

    /**
     * Card ids the wizard routes between through setCardId.
     */
    public static final String FORMID_PARAMS = "addUserWizardParams";
    public static final String FORMID_ACCESS = "addUserWizardAccess";
    public static final String FORMID_FAILED = "addUserWizardFailed";
    public static final String FORMID_SUCCESS = "addUserWizardSuccess";
    public static final String FORMID_ADDUSERWIZARD = "addUserWizard";
    
    /**
     * Property holding the server selection list on the access card.
     */
    private static final String ACCESS_MEMBERSHIP = "accessMembership";
    /**
     * The one access level that leads to server selection; other levels add the user directly from
     * the params card.
     */
    private static final String ACCESS_LEVEL_USER = "user";

    private static ResourceHandler rh = ResourceHandler.getInstance();
    /**
     * LinkedHashMap keeps insertion order, so options show as applianceAdministrator,
     * administrator, user, and preemption levels show from 4 down to 1.
     */
    private static LinkedHashMap m_ALoptionMap = new LinkedHashMap();
    private static LinkedHashMap m_PLoptionMap;
    
    
    static
    {  
        m_ALoptionMap.put("applianceAdministrator", 
                rh.getResource("data.symbols.localUserAccessLevel.applianceAdministrator"));
        m_ALoptionMap.put("administrator", 
                rh.getResource("data.symbols.localUserAccessLevel.administrator"));
        m_ALoptionMap.put("user", 
                rh.getResource("data.symbols.localUserAccessLevel.user"));
        m_PLoptionMap = new LinkedHashMap();
        m_PLoptionMap.put("4", 
                rh.getResource("data.symbols.localUserPreemptionLevel.4"));
        m_PLoptionMap.put("3", 
                rh.getResource("data.symbols.localUserPreemptionLevel.3"));
        m_PLoptionMap.put("2", 
                rh.getResource("data.symbols.localUserPreemptionLevel.2"));
        m_PLoptionMap.put("1", 
                rh.getResource("data.symbols.localUserPreemptionLevel.1"));

        // Loaded once at class initialisation, together with the option maps above.
        PanelDefinition.loadXmlPanel(FORMID_PARAMS);
        PanelDefinition.loadXmlPanel(FORMID_ADDUSERWIZARD);
    }

    @Override
    public void populateCard()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");
        boolean bSuccess = false;
        ControllerData cd = getControllerData();
        FormData      fd = cd.getCardForm();

        String deckID = cd.getDeckId();
        String cardID = cd.getCardId();

        // putAll adds the shared options to the card's map, and "user" is preselected as the
        // access level.
        if (deckID.equals("addUserWizard") && cardID.equals("addUserWizardParams"))
        {
            Trace.logInfo(TRACE_CONTEXT, "Setting up the page: params");
            fd.getPropertyOptionsMap("accessLevel").putAll(m_ALoptionMap);
            fd.setPropertyValue("accessLevel", "user");
            fd.getPropertyOptionsMap("preemptionLevel").putAll(m_PLoptionMap);
        }
        // Fills the membership list from the controller entity map each time the access card is
        // shown.
        if (deckID.equals("addUserWizard") && cardID.equals("addUserWizardAccess"))
        {
            Trace.logInfo(TRACE_CONTEXT, "Populating the page: access");
            cd.setCardId("addUserWizardAccess");
            Trace.logInfo(TRACE_CONTEXT, "Populating the page: addUserWizardAccess");
            String userIndex =  null;
            this.setServerAccessMembership(cd.getControllerEntityMap());
        }
    }

    /**
     * The SPC and KVM tables are read in separate try blocks, so a failure in one still leaves the
     * other's entries listed. The options are then published with an empty selection, so nothing
     * is preselected.
     */
    private void setServerAccessMembership(Map entityMap)
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: setServerAccessMembership");
        ControllerData cd = getControllerData();
        FormData      fd = cd.getCardForm();
        ArrayList selected = new ArrayList();
        HashMap <String, String> hmAccessList = new HashMap<String, String>();
        try
        {
            ArrayList SPCmibVars = new ArrayList();
            SPCmibVars.add("spcSocketName[]");
            SPCmibVars.add("spcSocketDeviceIndex[]");
            SPCmibVars.add("spcSocketIndex[]");
            SPCmibVars.add("spcSocketAccessControlList[]");
            TreeMap SPChmAccess = (TreeMap)PluginAsmpHelper.getMibTableData(entityMap, SPCmibVars);
            Iterator iter = SPChmAccess.keySet().iterator();
            while (iter.hasNext())
            {
                // Key = index
                String key = (String)iter.next();
                // Columns come in request order: name, device index, socket index, access list.
                // For example, key "5", name "srvA", DI 2 and SI 7 give the parts [SPC, srvA, 2,
                // 7, dummy, dummy, dummy, 5]. The index string built from them becomes the option
                // key, with the server name as its label.
                ArrayList alValues = (ArrayList) SPChmAccess.get(key);
                String serverName = (String)alValues.get(0);
                byte [] accessList = (byte[])alValues.get(3);

                ArrayList<String> indexParts = new ArrayList<String>();
                indexParts.add( "SPC" );
                indexParts.add( (String)(alValues.get(0)));     // name
                // Numeric columns are cast to Long. Any other type throws ClassCastException,
                // which is caught below and skips the rest of the SPC table.
                indexParts.add( ((Long)(alValues.get(1))).toString() );    // DI
                indexParts.add( ((Long)(alValues.get(2))).toString() );    // SI 
                indexParts.add( "dummy" );         // Rip
                indexParts.add( "dummy" );           // Channel
                indexParts.add( "dummy" );           // Server Label
                indexParts.add( key );
                IndexHelperSpcKvmDeviceI indexHelperSpcSocketI = new IndexHelperSpcKvmDeviceI(indexParts);
                String newIndex = indexHelperSpcSocketI.getIndexString();
                hmAccessList.put(newIndex, serverName);
            }
        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT, "setServerAccessMembership:  Error encountered retrieving user server access information.", e);
            e.printStackTrace();
            this.handleException(e);
        }
        try
        {
            ArrayList mibVars = new ArrayList();
            mibVars.add("devicesName[]");
            mibVars.add("devicesNumber[]");
            mibVars.add("devicesRipId[]");
            mibVars.add("devicesSwitchChannel[]");
            mibVars.add("devicesAccessControlList[]");
            TreeMap hmKVMAccess = (TreeMap)PluginAsmpHelper.getMibTableData(entityMap, mibVars);
            Iterator iter = hmKVMAccess.keySet().iterator();
            while (iter.hasNext())
            {
                // Key = index
                String key = (String)iter.next();
                // The KVM table fills index positions 4 to 6 with device number, RIP id and switch
                // channel in that order, and the SPC positions hold "dummy". For example, key "9",
                // number 3, RIP "r1" and channel 2 give [KVM, dummy, dummy, dummy, 3, r1, 2, 9].
                ArrayList alValues = (ArrayList) hmKVMAccess.get(key);
                String serverName = (String)alValues.get(0);
                byte [] accessList = (byte[])alValues.get(4);

                ArrayList<String> indexParts = new ArrayList<String>();
                indexParts.add( "KVM" );
                indexParts.add( "dummy" );     // Name
                indexParts.add( "dummy" );    // DI
                indexParts.add( "dummy" );    // SI 
                indexParts.add( ((Long)alValues.get(1)).toString() );
                indexParts.add( (String)alValues.get(2) );
                indexParts.add( ((Long)(alValues.get(3))).toString() );
                indexParts.add( key );
                IndexHelperSpcKvmDeviceI indexHelperKvmI = new IndexHelperSpcKvmDeviceI(indexParts);
                String newIndex = indexHelperKvmI.getIndexString();
                // Both tables share one HashMap keyed by index string, so the option order is not
                // the table order. A repeated index string keeps the later name.
                hmAccessList.put(newIndex, serverName);
            }
        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT, "setServerAccessMembership:  Error encountered retrieving user server access information.", e);
            e.printStackTrace();
            this.handleException(e);
        }

        fd.getPropertyOptionsMap(ACCESS_MEMBERSHIP).putAll(hmAccessList);
        fd.setPropertyValues(ACCESS_MEMBERSHIP, selected);
    }

    // Validate the parameters card, then move on or add the user
    public void executeNextOnAddUserWizardParams()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: executeNextOnAddUserWizardParams");
        ControllerData cd = getControllerData();
        Map             entityMap = cd.getControllerEntityMap();
        FormData      fd = cd.getCardForm();
        boolean bErrorOnPage = false;
 
        PanelDefinition pd = PanelDefinition.getPanelDefinition(cd.getCardId());
        // Default validation runs first, and any error there keeps the user on the params card
        // before the name and password checks.
        cd.performDefaultCardValidation();
        if(cd.getErrorCount() != 0)
        {
            cd.setCardId(FORMID_PARAMS);
            return;  // remain on the parameters card.
        }
 
        // Does the username exist already
        try
        {
            // The check scans every localUserName row with an exact, case-sensitive match. A match
            // adds an error but the loop keeps going.
            ArrayList  alValues;
            ArrayList mibVars = new ArrayList();
            mibVars.add("localUserName[]");
            String szUserName = fd.getPropertyValue("userName");
            TreeMap hmAccess = (TreeMap)PluginAsmpHelper.getMibTableData(entityMap, mibVars);
            Iterator iter = hmAccess.keySet().iterator();
            while (iter.hasNext())
            {
                // Key = index
                String key = (String)iter.next();
                alValues = (ArrayList) hmAccess.get(key);
                String userName = (String)alValues.get(0);
                if (userName.equals(szUserName))
                {
                    // This username already exists on the list.  Raise error.
                    bErrorOnPage = true;
                    String szError = "";
                    try
                    {
                        // If the resource lookup fails, the error is still added, with an empty
                        // message.
                        szError = this.getDsViewInstance().getUtilityService().getResource("form."+FORMID_PARAMS+".duplicateUsername.label");
                    }
                    catch (DSViewException ex)
                    {
                        Trace.logError(TRACE_CONTEXT, "executeSave: exception: " + ex);
                    }
                    cd.addError("userName", szError);
                    cd.setCardId(FORMID_PARAMS);
                }
            }
        }
        catch (Exception e)
        {
            // Lookup failures are ignored
        }

        // Advanced Password
        if(!this.isAdvancedPassword(fd.getPropertyValue("password")))
        {
            // The password is checked even after a duplicate-name error, so both errors can be
            // shown at once.
            bErrorOnPage = true;
            String errorMessage = "";
            try
            {
                errorMessage = this.getDsViewInstance().getUtilityService().getResource("form."+FORMID_PARAMS+".insufficientPassword.label");
            }
            catch (DSViewException ex)
            {
                Trace.logError(TRACE_CONTEXT, "executeSave: exception: " + ex);
            }
            cd.addError("password", errorMessage);
            cd.setCardId(FORMID_PARAMS);
        }
 
        // This return waits until both checks have run, so every error found is reported together.
        if (bErrorOnPage) return;
        String accessLevel = fd.getPropertyValue("accessLevel");
        // A "user" level goes on to server selection; any other level is added immediately and
        // routed to the success or failed card.
        if (accessLevel.equals(ACCESS_LEVEL_USER))
        {
            cd.setCardId(FORMID_ACCESS);
        }
        else
        {
            if(this.addUser())
            {
                cd.setCardId(FORMID_SUCCESS);
            }
            else
            {
                cd.setCardId(FORMID_FAILED);
            }
        }
    }

    // Server Selection Card
    // Add the user, then set its access membership.
    public void executeNextOnAddUserWizardAccess()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: executeNextOnAddUserWizardAccess");
        ControllerData cd = getControllerData();
        cd.performDefaultCardValidation();
        // The user is created before access is set. If setAccess fails, the failed card is shown
        // even though the user was already added.
        if(cd.getErrorCount() == 0)
        {
            boolean bAdded = this.addUser();
            if (!bAdded)
            {
                // If failed, route to failed card.
                cd.setCardId(FORMID_FAILED);
                return;
            }
            boolean bAccessSet = this.setAccess();
            if (!bAccessSet)
            {
                // If failed, route to failed card.
                cd.setCardId(FORMID_FAILED);
                return;
            }
            cd.setCardId(FORMID_SUCCESS);
        }
        else
        {
            Trace.logInfo(TRACE_CONTEXT, "executeNextOnAddUserWizardAccess: card validation errors found.");
            // remain on Server Selection Membership card
            cd.setCardId(FORMID_ACCESS);
        }
    }
    
    /**
     * Access is replaced rather than merged: one clearUserAccess call for the user name, then one
     * setUserAccess call per selected entry. The user name comes from the deck form and the
     * selection from the current card.
     */
    private boolean setAccess()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: executeSave");
        boolean bSuccess = false;
        ControllerData cd = getControllerData();
        FormData      fd = cd.getCardForm();
        String username = cd.getDeckForm().getPropertyValue("userName");
        List selected = fd.getPropertyValues(ACCESS_MEMBERSHIP);

        try
        {
            // The map is cleared and reused for each entry, and insertion order keeps the action
            // entry after the identifying fields.
            LinkedHashMap mibVars = new LinkedHashMap();
            //  clear out all existing user access
            mibVars.put("localUserModifyOldName", username);
            mibVars.put("localUserModifyAction", "clearUserAccess");
            PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibVars);

            //  Add user access to all selected devices
            Iterator iter = selected.iterator();
            while (iter.hasNext())
            {
                String selectedUnit = (String)iter.next();
                mibVars.clear();

                // Each selected value is a composite index string, parsed back to decide whether
                // RIP and channel or socket device and socket index are sent.
                IndexHelperSpcKvmDeviceI indexHelperSpcKvmI = new IndexHelperSpcKvmDeviceI(selectedUnit);
                String fullListIndex = indexHelperSpcKvmI.getIndexString();
                String applianceType = indexHelperSpcKvmI.getApplianceType();
                if (applianceType.equals("KVM"))
                {
                    String rip = indexHelperSpcKvmI.getRip();
                    mibVars.put("localUserModifyOldName", username);
                    mibVars.put("localUserModifyRipId", indexHelperSpcKvmI.getRip());
                    mibVars.put("localUserModifyChannel", indexHelperSpcKvmI.getChannel());
                    mibVars.put("localUserModifyAction", "setUserAccess");
                    PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibVars);
                    Trace.logInfo(TRACE_CONTEXT, "executeSave: Setting user access. username = " + username + ", RIP ID = " + indexHelperSpcKvmI.getRip() + ", channel = " + indexHelperSpcKvmI.getChannel());
                }
                else if (applianceType.equals("SPC"))
                {
                    String name = indexHelperSpcKvmI.getSocketName();
                    mibVars.put("localUserModifyOldName", username);
                    mibVars.put("localUserModifySocketDeviceIndex", indexHelperSpcKvmI.getSocketDeviceIndex());
                    mibVars.put("localUserModifySocketIndex", indexHelperSpcKvmI.getSocketIndex());
                    mibVars.put("localUserModifyAction", "setUserAccess");
                    PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibVars);
                    Trace.logInfo(TRACE_CONTEXT, "executeSave: Setting user access. socketname = " + indexHelperSpcKvmI.getSocketName() + ", socketDeviceIndex = " + indexHelperSpcKvmI.getSocketDeviceIndex() + ", socketIndex = " + indexHelperSpcKvmI.getSocketIndex());
                }
                else
                {
                    Trace.logInfo(TRACE_CONTEXT, "executeSave: Setting user access. Device not supported  ");
                }
            }
        }
        catch (Exception ex)
        {
            Trace.logInfo(TRACE_CONTEXT, "executeSave: Exception: " + ex);
            handleException(ex);
            return bSuccess;
        }
        bSuccess = true;
        return bSuccess;
    }

    /**
     * Reads the deck form so that params-card values are still available from the access card. The
     * old and new names are both the entered user name.
     */
    private boolean addUser()
    {
        LinkedHashMap mibValues;
        Trace.logInfo(TRACE_CONTEXT, "Entered method: addUser");
        boolean success = false;
        ControllerData cd = getControllerData();
        FormData      fd = cd.getDeckForm();
        
        try
        {
            mibValues = new LinkedHashMap();
            mibValues.put("localUserModifyOldName", fd.getPropertyValue("userName"));
            mibValues.put("localUserModifyName", fd.getPropertyValue("userName"));
            mibValues.put("localUserModifyAccessLevel", fd.getPropertyValue("accessLevel"));
            mibValues.put("localUserModifyPreemptionLevel", fd.getPropertyValue("preemptionLevel"));
            mibValues.put("localUserModifyPassword", fd.getPropertyValue("password"));
            mibValues.put("localUserModifyAction", "addUser");
            PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibValues);
            // Success is reported only when setMibData returns without throwing.
            success = true;
        }

        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT, "executeSave: exception: " + ex);
            this.handleException(ex);
        }
        return success;
    }

    
    public void executeBack()
    {
        ControllerData cd = getControllerData();
        
        // Moves to the previous card through the framework's default transition.
        cd.performDefaultCardTransition();
    }

    public boolean isStateless()
    {
        return false;
    }
}
