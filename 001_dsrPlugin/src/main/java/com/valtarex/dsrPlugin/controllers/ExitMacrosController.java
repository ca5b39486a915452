package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Controller for the exit macros form exitMacros.
 *
 */
@SuppressWarnings({"unused"})
public class ExitMacrosController extends BaseController {

    /** Used for general trace logging in this class */
    private final String TRACE_CONTEXT = getShortClassName(this);
    // this is the id of the form which this controller is managing
    public static final String FORMID = "exitMacros";
    public static final String EXIT_MACROS_LIST = "exitMacrosList";

    static {
        // loadXmlPanel will throw an exception if it fails
        PanelDefinition.loadXmlPanel(FORMID);
    }    


    /**
     * This method will retrieve form data and set state on the form prior to it being rendered. An
     * example would be setting a select option list for a form combo box element.
     */
    public void populateCard() {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");

        super.populateCard();
        
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        String deckID = cd.getDeckId();
        String cardID = cd.getCardId();

        // Only the exitMacros card is rewritten; other cards in the deck keep their list data.
        if (deckID.equals(FORMID) && cardID.equals(FORMID)) {

            // prefix the first column with "Macro " so the entries display as "Macro 1", "Macro 2" and so on
            Map newMap = new HashMap();
            Map mapListData = fd.getPropertyOptionsMap(EXIT_MACROS_LIST);
            Iterator iter = mapListData.keySet().iterator();
            while (iter.hasNext()) {
                String mibIdx = (String)iter.next();
                ArrayList colContents = (ArrayList)mapListData.get(mibIdx);

                String newIndex = mibIdx;
                // Column 0 is changed in place in the row list held by the form, for example 1
                // becomes "Macro 1". Running this twice on the same rows would prefix them again.
                String macroNumber = "Macro " + colContents.get(0).toString();
                colContents.set(0, macroNumber);
                newMap.put(newIndex, colContents);
            }
            // fetch existing map from listbox and clear it
            fd.getPropertyOptionsMap(EXIT_MACROS_LIST).clear();
            // now add the re-reengineered map back into the listbox
            fd.getPropertyOptionsMap(EXIT_MACROS_LIST).putAll(newMap);
        }
    }
}
