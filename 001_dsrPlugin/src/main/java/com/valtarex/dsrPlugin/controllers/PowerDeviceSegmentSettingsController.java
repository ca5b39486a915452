/*
 * Segment Settings card: populateCard reads device-wide values using the first part of the
 * target's last resource index, then the segment's own values using the full index. It hides
 * prompts the vendor does not report and turns current readings from hundredths into decimals.
 * executeSave validates the form, opens a connection to the controller unit only to read and parse
 * the MIB version, and then sets every mapped form value on the target. Unlike the input feed
 * settings card, it removes no values by vendor or version before the set.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.List;
import java.util.Map;

/**
 * Controller for the PDU Segment Settings form.
 */
public class PowerDeviceSegmentSettingsController extends BaseController
{
    static
    {
        PanelDefinition.loadXmlPanel("powerDeviceSegmentSettings");
    }

    public static final String FORMID = "powerDeviceSegmentSettings";

    /**
     * Set from the vendor field after the first read; only populateCard's hide rules use it.
     */
    private String m_szVendor = "Valtarex";

    public PowerDeviceSegmentSettingsController()
    {
    }

    /**
     * Load the Segment Settings form with information from the Segment definition from the
     * PDU MIB.
     */
    public void populateCard()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());

        List indices = cd.getTargetResourceList();
        String idx = (String) indices.get( indices.size() - 1 );
        if( idx == null ) idx = "";

        // For an index such as "2.3", index[0] is "2". An empty index still yields one element, so
        // index[0] exists.
        String[] index = idx.split("\\.");

        try
        {
            Map mibValues = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), panel, index[0]);
            if( mibValues != null )
                mibDataToForm(mibValues, fd);

            // The vendor of this card's device.
            m_szVendor = fd.getPropertyValue("vendor").toString();


            // This read runs after the vendor is captured, and its values override same-named
            // fields from the device-level read.
            mibValues = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), panel, idx);
            if( mibValues != null )
                mibDataToForm(mibValues, fd);
        }
        catch (Exception exception)
        {
            // After a failed read, the hide and format steps still run on the form's current
            // contents.
            handleException(exception);
        }

        String szAlarmThreshold = fd.getPropertyValue("alarmThreshold").toString();
        // A blank or "---" threshold means the device does not report it.
        if (szAlarmThreshold == null || szAlarmThreshold.length() == 0 || szAlarmThreshold.contains("---"))
            hidePrompt(fd,"alarmThreshold");

		if (m_szVendor == null)
			m_szVendor = "";

		// Only Valtarex PM units report voltage, current and power details.
		if (!"Valtarex PM".equalsIgnoreCase(m_szVendor))
		{
			// Eleven prompts are hidden for any vendor except the one tested, including an empty
			// vendor. The alarm threshold depends only on the check above.
			hidePrompt(fd,"voltageMax");
			hidePrompt(fd,"voltageMin");
			hidePrompt(fd,"voltageAvg");
			hidePrompt(fd,"current");
            hidePrompt(fd,"currentMax");
            hidePrompt(fd,"currentMin");
            hidePrompt(fd,"currentAvg");
			hidePrompt(fd,"power");
			hidePrompt(fd,"powerMax");
			hidePrompt(fd,"powerMin");
			hidePrompt(fd,"powerAvg");
		}

		try
		{
			// All four parses happen before any value is set, so one non-integer leaves all four
			// raw; otherwise "250" shows as "2.5". This runs even when the current prompts were
			// hidden above.
			Integer nCurrent = Integer.parseInt(fd.getPropertyValue("current").toString());
			Integer nCurrentMax = Integer.parseInt(fd.getPropertyValue("currentMax").toString());
			Integer nCurrentMin = Integer.parseInt(fd.getPropertyValue("currentMin").toString());
			Integer nCurrentAvg = Integer.parseInt(fd.getPropertyValue("currentAvg").toString());

			float nCurr = nCurrent.floatValue()/100;
			float nCurrMax = nCurrentMax.floatValue()/100;
			float nCurrMin = nCurrentMin.floatValue()/100;
			float nCurrAvg = nCurrentAvg.floatValue()/100;

			String szCurrent = "" + nCurr;
			String szCurrentMax = "" + nCurrMax;
			String szCurrentMin = "" + nCurrMin;
			String szCurrentAvg = "" + nCurrAvg;

			fd.setPropertyValue("current",szCurrent);
			fd.setPropertyValue("currentMax",szCurrentMax);
			fd.setPropertyValue("currentMin",szCurrentMin);
			fd.setPropertyValue("currentAvg",szCurrentAvg);
		}
		catch (NumberFormatException e)
		{
			Trace.logInfo("PowerDeviceSegmentSettingsController", "Current returned a non-integer");
		}
    }

    /**
     * Collects PDU MIB variables from the Segment Settings form and attempts to save to PDU device
     * via a remote set using the NMM API.
     */
    public void executeSave()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
        NmmAsmpConnection conn = new NmmAsmpConnection();
        List indices = cd.getTargetResourceList();
        String idx = (String) indices.get( indices.size() - 1 );
        if( idx == null ) idx = "";

        // Do validate fields - on error do not save.
        cd.performDefaultCardValidation();

        // A validation error skips the whole save, so no connection is opened.
        if( cd.getErrorCount() == 0 )
        {
            try
            {
                // Execute remote set of segment settings
                Map mibValueMap = formDataToMibValues(cd.getTargetEntityMap(),
                                                      panel,
                                                      fd,
                                                      idx);
                Unit unit = new Unit(cd.getControllerEntityMap());
                // The connection goes to the controller unit, while the values are set on the
                // target entity.
                conn.openConnection(unit);

                String szMibVersion = getMibVersion(conn);
                // Parsed only so that an invalid MIB version aborts the save
                new Double(szMibVersion);

                // Every form value the panel maps for this index is sent; none are removed first.
                PluginAsmpHelper.setMibData(cd.getTargetEntityMap(),
                                            mibValueMap);

            }
            catch (Exception ex)
            {
                handleException(ex);
            }
            finally
            {
                try
                {
                    // The connection is closed in every case, even when opening it or parsing the
                    // version failed.
                    conn.closeConnection();
                }
                catch (Exception ex2)
                {
                    ex2.printStackTrace();
                }
            }
        }
    }
}
