/*
 * Shows and saves a local user's name, access level and preemption level. Two static maps, built
 * once when the class loads, map stored values to localized labels for the two dropdowns.
 * populateCard fills these options and reads each of the three values with its own single-variable
 * MIB read, keyed by the user's index. executeSave runs card validation and checks password
 * strength only when a password was typed. It then sends a single modifyUser request that
 * identifies the user by their old name.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.IndexHelperUserSettingsI;
import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalUserSettingsController extends BaseController
{
    public static final String TRACE_CONTEXT = "LocalUserSettingsController";
    /**
     * Declared before the static block; static initializers run in textual order, so rh is ready
     * when the block uses it.
     */
    private static ResourceHandler rh = ResourceHandler.getInstance();

    public static final String FORMID = "localUserSettings";

    /**
     * LinkedHashMap keeps insertion order, which becomes the order of the dropdown options. It is
     * static, so every controller instance shares it.
     */
    private static LinkedHashMap m_ALoptionMap = new LinkedHashMap();
    private static LinkedHashMap m_PLoptionMap;

    static
    {
        // Access level mapping
        m_ALoptionMap.put("applianceAdministrator", rh
                .getResource("data.symbols.localUserAccessLevel.applianceAdministrator"));
        m_ALoptionMap.put("administrator", rh.getResource("data.symbols.localUserAccessLevel.administrator"));
        m_ALoptionMap.put("user", rh.getResource("data.symbols.localUserAccessLevel.user"));

        // Preemption Level mapping
        m_PLoptionMap = new LinkedHashMap();
        // Preemption options are listed from 4 down to 1.
        m_PLoptionMap.put("4", rh.getResource("data.symbols.localUserPreemptionLevel.4"));
        m_PLoptionMap.put("3", rh.getResource("data.symbols.localUserPreemptionLevel.3"));
        m_PLoptionMap.put("2", rh.getResource("data.symbols.localUserPreemptionLevel.2"));
        m_PLoptionMap.put("1", rh.getResource("data.symbols.localUserPreemptionLevel.1"));
    }

    public void populateCard()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");

        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        String deckID = cd.getDeckId();
        String cardID = cd.getCardId();

        // Fills the card only when both the deck and the card id are this form's id.
        if (deckID.equals(FORMID) && cardID.equals(FORMID))
        {
            Trace.logInfo(TRACE_CONTEXT, "Populating the page: " + FORMID);
            // Access level mapping
            fd.getPropertyOptionsMap("accessLevel").putAll(m_ALoptionMap);

            // Preemption Level mapping
            fd.getPropertyOptionsMap("preemptionLevel").putAll(m_PLoptionMap);

            List indices = cd.getTargetResourceList();
            String index = (String) indices.get(0);
            IndexHelperUserSettingsI indexHelperUSI = new IndexHelperUserSettingsI(index);

            // Each read returns "" if it fails, so a failed field is shown empty while the others
            // still fill in.
            String user = getUserName(cd.getControllerEntityMap(), indexHelperUSI.getIndex());
            String level = getUserAccessLevel(cd.getControllerEntityMap(), indexHelperUSI.getIndex());
            String preemption = getUserPreemptionLevel(cd.getControllerEntityMap(), indexHelperUSI.getIndex());

            fd.setPropertyValue("userName", user);
            fd.setPropertyValue("accessLevel", level);
            fd.setPropertyValue("preemptionLevel", preemption);
        }
    }

    public void executeSave()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: executeSave");

        ControllerData cd = getControllerData();
        FormData fd = cd.getDeckForm();

        // Validation errors send the user back to the same card before any value is read or sent.
        cd.performDefaultCardValidation();

        if (cd.getErrorCount() != 0)
        {
            cd.setCardId(FORMID);
            return;
        }

        // Collect the property values from the form data
        String accessLevel = fd.getPropertyValue("accessLevel");
        String userName = fd.getPropertyValue("userName");
        String preemptionLevel = fd.getPropertyValue("preemptionLevel");
        String password = fd.getPropertyValue("password");

        List indices = cd.getTargetResourceList();
        String index = (String) indices.get(0);
        IndexHelperUserSettingsI indexHelperUserSettingsI = new IndexHelperUserSettingsI(index);

        LinkedHashMap mibValues = new LinkedHashMap();
        // The old name picks out the record to change; userName carries the possibly new name.
        mibValues.put("localUserModifyOldName", indexHelperUserSettingsI.getName());
        mibValues.put("localUserModifyName", userName);
        mibValues.put("localUserModifyAccessLevel", accessLevel);
        mibValues.put("localUserModifyPreemptionLevel", preemptionLevel);

        // The usage to populate the password value.
        if (password.length() > 0)
        {
            // A password that fails the strength check adds an error to the password field and
            // returns to the card without sending anything. If the label lookup fails, the error
            // text is empty.
            if (!isAdvancedPassword(fd.getPropertyValue("password")))
            {
                String errorMessage = "";
                try
                {
                    errorMessage = getDsViewInstance().getUtilityService().getResource(
                            "form.localUserPassword.insufficientPassword.label");
                }
                catch (DSViewException ex)
                {
                    Trace.logError(TRACE_CONTEXT, "executeSave: exception: " + ex);
                }
                cd.addError("password", errorMessage);
                cd.setCardId(FORMID);
                return;
            }
            mibValues.put("localUserModifyPassword", password);
        }

        // The action is put in last, after all the fields it applies to.
        mibValues.put("localUserModifyAction", "modifyUser");

        try
        {
            PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibValues);
        }
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT, "executeSave: exception: " + ex);
            handleException(ex);
        }
    }

    /**
     * Reads localUserName[userIndex]. Any Exception is logged, the outer catch also absorbs other
     * Throwables, and "" is returned.
     */
    public static String getUserName(Map entityMap, String userIndex)
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: getUserName");
        String userName = "";
        // setup the Mib request
        String key = "localUserName[" + userIndex + "]";

        ArrayList mibVars = new ArrayList();
        mibVars.add(key);
        try
        {
            try
            {
                Map data = PluginAsmpHelper.getMibData(entityMap, mibVars);
                userName = (String) data.get(key);

            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Exception in method getUserAccessLevel:  " + ex);
                ex.printStackTrace();
            }
        }
        catch (Throwable e)
        {
            // any other failure leaves the default value
        }
        return userName;
    }

    /**
     * Reads localUserAccessLevel[userIndex] and returns one of the stored level keys, or "" when
     * the read fails.
     */
    public static String getUserAccessLevel(Map entityMap, String userIndex)
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: getUserAccessLevel");
        String accessLevel = "";
        // setup the Mib request
        String key = "localUserAccessLevel[" + userIndex + "]";

        ArrayList mibVars = new ArrayList();
        mibVars.add(key);
        try
        {
            try
            {
                Map data = PluginAsmpHelper.getMibData(entityMap, mibVars);
                accessLevel = (String) data.get(key);

                m_ALoptionMap.keySet().iterator();
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Exception in method getUserAccessLevel:  " + ex);
                ex.printStackTrace();
            }
        }
        catch (Throwable e)
        {
            // any other failure leaves the default value
        }
        return accessLevel;
    }

    public static String getUserPreemptionLevel(Map entityMap, String userIndex)
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: getUserPreemptionLevel");
        String preemptionLevel = "";
        // setup the Mib request
        String key = "localUserPreemptionLevel[" + userIndex + "]";

        ArrayList mibVars = new ArrayList();
        mibVars.add(key);
        try
        {
            try
            {
                Map data = PluginAsmpHelper.getMibData(entityMap, mibVars);
                // toString is used because this value need not be a String. A missing value throws
                // NullPointerException, which is caught, so "" is returned.
                preemptionLevel = data.get(key).toString();
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "Exception in method getUserPreemptionLevel:  " + ex);
                ex.printStackTrace();
            }
        }
        catch (Throwable e)
        {
            // any other failure leaves the default value
        }
        return preemptionLevel;
    }
}
