/*
 * Fills the power device segments card for one connection. It reads the panel's MIB values and
 * looks up this connection's status entry. It then rewrites the segments table so that only rows
 * whose key starts with the connection index remain, with the current column scaled from
 * hundredths and failed cells blanked. The card id is switched to an offline or not-supported card
 * when the status says offline, the status entry is missing, or the table is empty.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PowerDeviceSegmentsController extends BaseController
{
    private final String TRACE_CONTEXT = getShortClassName(this);

    public static final String FORMID = "powerDeviceSegments";
    /**
     * INDEX and CURRENT are positions in a table row list as it comes from the MIB, before the
     * leading index column is removed.
     */
    public static final int INDEX = 0;
    public static final int CURRENT = 2;
    static
    {
        PanelDefinition.loadXmlPanel(FORMID);
    }

    @Override
    public void populateCard()
    {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");

        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
        List indices = cd.getTargetResourceList();
        // The last target resource is taken as this connection's index, and a null index becomes
        // an empty string.
        String idx = (String) indices.get(indices.size() - 1);
        if (idx == null)
        {
            idx = "";
        }

        String szStatus = null;
        Map mibValues = null;
        try
        {
            // retrieve data for panel from MIB
            Trace.logInfo(TRACE_CONTEXT, "populateCard: Getting MIB data.");
            // The index argument is empty here, unlike the settings card; the table is narrowed to
            // this connection's rows further down.
            mibValues = PluginAsmpHelper.getMibData(cd.getTargetEntityMap(), panel, "");
            if (mibValues != null)
            {
                if (mibValues.containsKey("powerDeviceSegmentsListIndex"))
                {
                    Map mibValuesStatus = (Map) mibValues.get("powerDeviceSegmentsListIndex");
                    // If the status map has no entry for idx, lStatus is null and get(0) throws a
                    // NullPointerException. The catch below turns that into the not-supported
                    // card, and mibDataToForm is skipped.
                    ArrayList lStatus = (ArrayList) mibValuesStatus.get(idx);
                    szStatus = (String) lStatus.get(0);
                }
                mibDataToForm(mibValues, fd);
            }
        }
        catch (Exception ex)
        {
            // A missing status entry means the card is not supported
            if (ex instanceof NullPointerException)
            {
                cd.setCardId("powerDeviceSegmentsNotSupported");
            }
            else
            {
                // Other failures are reported, and the method goes on with whatever the form
                // already holds.
                handleException(ex);
            }
        }

        Map mapListData = fd.getPropertyOptionsMap("powerDeviceSegmentsList");

        // szStatus stays null when the status key was absent, so that case falls through to the
        // empty-table check instead.
        if ("offline".equalsIgnoreCase(szStatus))
        {
            cd.setCardId("powerDeviceOffline");
        }
        else
        {
            if (mapListData.isEmpty())
            {
                cd.setCardId("powerDeviceSegmentsNotSupported");
            }
            else
            {
                String deckID = cd.getDeckId();
                String cardID = cd.getCardId();
                // A NullPointerException above may already have switched the card id, and the rows
                // are then left untouched.
                if (deckID.equals(FORMID) && (cardID.equals(FORMID))) // check to make sure we are on the Power Segments Card
                {
                    HashMap newMap = new HashMap();
                    Iterator iter = mapListData.keySet().iterator();
                    while (iter.hasNext()) // Iterate through the proxy map
                    {
                        String mibIdx = (String) iter.next();
                        String[] index = mibIdx.split("\\."); // index is 'a.b', split into [a,b]

                        // With idx "4", a key "4.2" is kept, while "14.2" and "5.4" are dropped.
                        if (index[INDEX].equalsIgnoreCase(idx)) // only populate map with data related to this connection
                        {
                            ArrayList lColumnContents = (ArrayList) mapListData.get(mibIdx);
                            try
                            {
                                // The current is converted while the row still holds its index
                                // column, so CURRENT points at the original layout; "250" becomes
                                // "2.5". A non-integer keeps its raw text.
                                Integer nCurrent = Integer.parseInt(lColumnContents.get(CURRENT).toString());
                                float nAmps = nCurrent.floatValue() / (float) 100.0;
                                String szCurrent = "" + nAmps;
                                lColumnContents.set(CURRENT, szCurrent);

                            }
                            catch (NumberFormatException e)
                            { // Show an error but continue to show the data for other connections
                                Trace.logInfo(cardID, "Current returned a non-integer");
                            }
                            // Every later column shifts left by one here, which is why the current
                            // conversion has to run first.
                            lColumnContents.remove(INDEX); // Remove the corresponding index from the partial mib OID details
                            Iterator itr = lColumnContents.iterator();
                            while (itr.hasNext())
                            {
                                String szColumnContent = itr.next().toString();
                                if (szColumnContent.contains("---")) // If one column in a row fails, continue to populate.
                                {
                                    // set keeps the list size, so the iterator stays valid.
                                    // indexOf finds the first equal string, so repeated identical
                                    // values are blanked one per pass.
                                    lColumnContents.set(lColumnContents.indexOf(szColumnContent), "");
                                }
                            }
                            List lColumnContentsToString = new ArrayList();
                            Iterator iterator = lColumnContents.iterator();
                            while (iterator.hasNext())
                            {
                                lColumnContentsToString.add(iterator.next().toString());
                            }
                            newMap.put(mibIdx, lColumnContentsToString); // new proxymap for table with the fixed data
                        }
                    }
                    // The table is replaced in place, so rows belonging to other connections
                    // disappear from the form.
                    fd.getPropertyOptionsMap("powerDeviceSegmentsList").clear(); // Remove the old data from the table
                    fd.getPropertyOptionsMap("powerDeviceSegmentsList").putAll(newMap); // Repopulate the table with the newly generated data
                }
            }
        }
    }
}
