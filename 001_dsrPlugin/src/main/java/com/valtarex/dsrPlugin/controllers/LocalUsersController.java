/*
 * Lists local users and deletes the selected ones. The static block loads this form's panel
 * definition once, when the class loads. populateCard rewrites the user list's option map: it
 * drops rows with an empty name and re-keys each remaining row with a delimited string of name,
 * preemption level, access level and index. executeDelete decodes the user name from each selected
 * key and sends one deleteUser request per user. The first failure switches to a failure card, and
 * executeBack returns from it to the list card.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.IndexHelperNALI;
import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LocalUsersController extends BaseController
{
    private final String TRACE_CONTEXT = getShortClassName(this);

    public static final String FORMID = "localUsers";

    /**
     * Column positions within each row; column 3 holds the numeric user index as a Long.
     */
    private static final int NAME = 0;
    private static final int PLVL = 1;
    private static final int ALVL = 2;

    private static String LOCAL_USERS_LIST = "localUsersList";

    static
    {
        // Load the panel definition for this form.
        PanelDefinition.loadXmlPanel(FORMID);
    }

    public void populateCard()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");
        super.populateCard();

        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        String deckID = cd.getDeckId();
        String cardID = cd.getCardId();

        if (deckID.equals(FORMID) && cardID.equals(FORMID))
        {
            // Rows are built into a separate map so that the map being iterated is not changed
            // during the loop.
            HashMap newMap = new HashMap();

            Map mapListData = fd.getPropertyOptionsMap(LOCAL_USERS_LIST);
            Iterator iter = mapListData.keySet().iterator();

            while (iter.hasNext())
            { // process each row

                String userIdx = (String) iter.next();
                ArrayList colContents = (ArrayList) mapListData.get(userIdx);

                String name = (String) colContents.get(NAME);
                String accessLevel = (String) colContents.get(ALVL);
                String preemptionLevel = (String) colContents.get(PLVL);
                String index = ((Long) colContents.get(3)).toString();

                String delim = IndexHelperNALI.getDelimiter();
                // For example, name "ops", preemption "2", access "user" and index 3 are joined
                // with the delimiter into one key that executeDelete can decode.
                IndexHelperNALI indexHelperNALI = new IndexHelperNALI(name + delim + preemptionLevel + delim
                        + accessLevel + delim + index);

                // Rows with an empty name are left out of the rebuilt list.
                if (!name.equals(""))
                {
                    ArrayList newAl = new ArrayList();
                    newAl.add(name); // Names
                    newAl.add(preemptionLevel); // Preemption Level
                    newAl.add(accessLevel); // Access levels

                    newMap.put(indexHelperNALI.getIndexString(), newAl);

                }
            }

            // The old row keys are replaced entirely by the encoded keys.
            fd.getPropertyOptionsMap(LOCAL_USERS_LIST).clear();
            fd.getPropertyOptionsMap(LOCAL_USERS_LIST).putAll(newMap);

        }
        else
        {
            String message = "In localUserController.populateCard.  Expecting deckID = cardID = " + FORMID
                    + ", but deckID = " + deckID + " and cardID = " + cardID + ".";
            Trace.logError(TRACE_CONTEXT, message);
        }
    }

    /**
     * This function will delete one or more local user(s) selected on the card page.
     */
    public void executeDelete()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: executeDelete");

        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        Collection selectedUsers = fd.getPropertyValues(LOCAL_USERS_LIST);
        try
        {
            Iterator iter = selectedUsers.iterator();
            while (iter.hasNext())
            { // delete each selected user
                // A fresh map per user so each request carries only that user's name and action;
                // LinkedHashMap keeps the name ahead of the action that acts on it.
                LinkedHashMap mibValueMap = new LinkedHashMap();
                String index = (String) iter.next();
                // Selected values are the keys built in populateCard, so the name is recovered
                // from them.
                String username = new IndexHelperNALI(index).getName();

                mibValueMap.put("localUserModifyOldName", username);
                mibValueMap.put("localUserModifyAction", "deleteUser");

                try
                {
                    PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibValueMap);
                }
                catch (Exception ex)
                {
                    // Stops at the first failed delete. Users deleted before it stay deleted, and
                    // the failure card is shown.
                    cd.setCardId("deleteUserFailed");
                    return;
                }
            }
        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT, "Error encountered deleting a user.", e);
            handleException(e);
        }
    }

    public void executeBack() // on Delete Failed
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: executeBack");
        ControllerData cd = getControllerData();
        // Returns from the failure card to the user list card.
        cd.setCardId(FORMID);
    }
}
