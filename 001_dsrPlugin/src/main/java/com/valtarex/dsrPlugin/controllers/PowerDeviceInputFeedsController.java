/*
 * Input Feeds list card: populateCard reads the unit's MIB values and takes the feed's status and
 * vendor from the powerDeviceInputFeedsListIndex row keyed by the target's last resource index. It
 * then picks the offline, not-supported or list card. On the list card it keeps only rows whose
 * first index part matches that index, turns hundredths into decimals, and fills the load and
 * current columns with the same value chosen by vendor. It then drops the index column and blanks
 * any "---" cell.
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

/**
 * Controller for the Input Feeds panel.
 */
public class PowerDeviceInputFeedsController extends BaseController
{
    private final String TRACE_CONTEXT = BaseController.getShortClassName(this);

    static
    {
        PanelDefinition.loadXmlPanel("powerDeviceInputFeeds");
    }

    public static final String FORMID = "powerDeviceInputFeeds";
    /**
     * Column positions in a list row, before the index column is removed.
     */
    public static final int INDEX = 0;
    public static final int TOTAL_LOAD = 3;
    public static final int CURRENT = 6;

    public PowerDeviceInputFeedsController()
    {
    }

    /**
     * Fill in the Input Feeds form with information from the PDU MIB.
     */
    public void populateCard()
    {
    	Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
        List indices = cd.getTargetResourceList();
        String idx = (String) indices.get( indices.size() - 1 );
        if( idx == null ) idx = "";

		String szStatus = null;
		String szVendor = null;
		Map mibValues = null;
        try
        {
        	Trace.logInfo(TRACE_CONTEXT, "populateCard: Getting MIB data.");
            mibValues = PluginAsmpHelper.getMibData(cd.getTargetEntityMap(),
                                                  panel,
                                                  "");
            if( mibValues != null )
            {
				if (mibValues.containsKey("powerDeviceInputFeedsListIndex"))
				{
					Map mibValuesStatus = (Map)mibValues.get("powerDeviceInputFeedsListIndex");
					// The row holds the status at position 0 and the vendor at position 1. A
					// missing key gives null here, and the resulting NullPointerException routes
					// to the not-supported card.
					ArrayList lStatus = (ArrayList)mibValuesStatus.get(idx);
					szStatus = (String)lStatus.get(0);
					szVendor = (String)lStatus.get(1);
				}

                mibDataToForm(mibValues, fd);
            }
        }
        catch( Exception ex )
        {
            // A missing entry for this device is treated as unsupported
        	if (ex instanceof NullPointerException)
        		cd.setCardId("powerDeviceInputFeedsNotSupported");
            else
                handleException(ex);
        }

		Map mapListData = fd.getPropertyOptionsMap("powerDeviceInputFeedsList");

		// An offline status wins over everything, and an empty list means the device reports no
		// feeds. A not-supported card set in the catch also skips the filtering below, because the
		// card id no longer equals FORMID.
		if ("offline".equalsIgnoreCase(szStatus))
			cd.setCardId("powerDeviceOffline");
		else if (mapListData.isEmpty())
			cd.setCardId("powerDeviceInputFeedsNotSupported");
		else
		{
			String deckID = cd.getDeckId();
			String cardID = cd.getCardId();

			if (deckID.equals(FORMID) && cardID.equals(FORMID))
			{
				HashMap newMap = new HashMap();
				Iterator iter = mapListData.keySet().iterator();

				while (iter.hasNext())
				{
					String mibIdx = (String)(iter.next());
					String[] index = mibIdx.split("\\.");

					// Keys look like "2.1". Only rows whose first part equals idx ("2") are copied
					// to newMap; all others are dropped when the map is rebuilt.
					if (index[INDEX].equalsIgnoreCase(idx))
					{
						ArrayList lColumnContents = (ArrayList)mapListData.get(mibIdx);

					    String szTotalLoad = "";
					    String szCurrent = "";

						try
						{
							// in the list, load comes back in hundredths, so divide it by 100

						    Integer nTotalLoad = Integer.parseInt(lColumnContents.get(TOTAL_LOAD).toString());
						    float nLoad = nTotalLoad.floatValue()/100;
						    szTotalLoad = "" + nLoad;
						    lColumnContents.set(TOTAL_LOAD, szTotalLoad);
						}
						catch (NumberFormatException e)
						{
							// On failure the raw cell stays, and szTotalLoad stays "" for the
							// vendor step below.
							Trace.logInfo(cardID, "Total Load returned a non-integer");
						}

						try
						{
							// in the list, current comes back in hundredths of Amps, so divide it by 100
                            Integer nCurrent = Integer.parseInt(lColumnContents.get(CURRENT).toString());
                            float nAmps = nCurrent.floatValue()/100;
                            szCurrent = "" + nAmps;
                            lColumnContents.set(CURRENT,szCurrent);
						}
						catch (NumberFormatException e)
						{
							Trace.logInfo(cardID, "Current returned a non-integer");
						}

						// The vendor matched here shows current in the load column too; other
						// vendors copy load into the current column. If the parse failed, the
						// copied value is "".
						if (szVendor.equalsIgnoreCase("Valtarex PM"))
							lColumnContents.set(TOTAL_LOAD, szCurrent);
						else
							lColumnContents.set(CURRENT, szTotalLoad);

						// Removing column 0 shifts every later column left, so TOTAL_LOAD and
						// CURRENT no longer point at those columns after this line.
						lColumnContents.remove(INDEX);

						// If a column contains "---", then set the contents to an empty string.
						// This means the PDU does not support reporting some values.
						Iterator itr = lColumnContents.iterator();

						while(itr.hasNext())
						{
							String szColumnContent = itr.next().toString();
							// set is not a structural change, so the iterator stays valid. indexOf
							// finds the first cell equal to this text.
							if(szColumnContent.contains("---"))
								lColumnContents.set(lColumnContents.indexOf(szColumnContent),"");
						}

						List lColumnContentsToString = new ArrayList();
						Iterator iterator = lColumnContents.iterator();

						// Each cell is copied as a String, so the rebuilt rows hold only text.
						while (iterator.hasNext())
							lColumnContentsToString.add((iterator.next().toString()));

						newMap.put(mibIdx, lColumnContentsToString);
					}
				}

	            // Clear out the current map
	            fd.getPropertyOptionsMap("powerDeviceInputFeedsList").clear();

	            // Put our filtered list back
	            fd.getPropertyOptionsMap("powerDeviceInputFeedsList").putAll(newMap);
			}
		}
    }
}
