/*
 * Input Feed Settings card: populateCard reads a power device's feed values over the MIB, turns
 * hundredths into decimal strings, and hides the prompts a device does not report. executeSave
 * validates the form, drops the MIB values that the device's MIB version or vendor cannot take,
 * and sets the rest remotely. The target's last resource index, such as "2.1", names the feed, and
 * its first part ("2") names the device. m_szVendor carries the vendor from the first read in
 * populateCard to the hide rules, and executeSave refreshes it from the device before filtering.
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
 * Controller for the Input Feed Settings form.
 */
public class PowerDeviceInputFeedSettingsController extends BaseController
{
    static
    {
        PanelDefinition.loadXmlPanel("powerDeviceInputFeedSettings");
    }

    public static final String FORMID = "powerDeviceInputFeedSettings";

    /**
     * This default holds until populateCard or executeSave reads the real vendor; the rules
     * compare it case-insensitively.
     */
    private String m_szVendor = "Valtarex";

    /**
     * Constructor
     *
     */
    public PowerDeviceInputFeedSettingsController()
    {
    }

    /**
     * Get the Input Feed settings and fill in the form.
     */
    public void populateCard()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
        List indices = cd.getTargetResourceList();
        // The last entry of the target resource list is the feed's index. A null entry becomes "",
        // which splits to a single empty part, so index[0] still exists.
        String idx = (String) indices.get( indices.size() - 1 );
        if( idx == null ) idx = "";

        String[] index = idx.split("\\.");

        try
        {
            // The first read uses only the device part, which yields device-wide values such as
            // vendor. The second read uses the full index for the feed row, and its values
            // overwrite same-named fields.
            Map mibValues = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), panel, index[0]);
            if( mibValues != null )
                mibDataToForm(mibValues, fd);

            // Kept for the vendor rules below; executeSave reads it again from the device.
            m_szVendor = fd.getPropertyValue("vendor").toString();
            mibValues = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), panel, idx );
            if( mibValues != null )
                mibDataToForm(mibValues, fd);

        }
        catch (Exception exception)
        {
            // After a failed read, the formatting and hide rules below still run on whatever the
            // form holds.
            handleException(exception);
        }

		try
		{
			// Load arrives in hundredths: "1234" becomes 12.34f and is shown as "12.34". A "---"
			// value fails parsing and is left as it is for the hide check below.
			Integer nTotalLoad = Integer.parseInt(fd.getPropertyValue("load").toString());
			float nLoad = nTotalLoad.floatValue()/100;
			String szTotalLoad = "" + nLoad;
			fd.setPropertyValue("load",szTotalLoad);
		}
		catch (NumberFormatException e)
		{
			Trace.logInfo("PowerDeviceInputFeedSettingsController", "Load returned a non-integer");
		}

		try
		{
			// All four current values share one try, so a non-integer in any of them leaves that
			// value and the ones after it unconverted. A value of "250" would show as "2.5".
			Integer nCurrent = Integer.parseInt(fd.getPropertyValue("current").toString());			
			float nAmps = nCurrent.floatValue()/100;
			String szCurrent = "" + nAmps;
			fd.setPropertyValue("current",szCurrent);

			Integer nCurrentMin = Integer.parseInt(fd.getPropertyValue("currentMin").toString());			
			float nAmpsMin = nCurrentMin.floatValue()/100;
			String szCurrentMin = "" + nAmpsMin;
			fd.setPropertyValue("currentMin",szCurrentMin);

			Integer nCurrentMax = Integer.parseInt(fd.getPropertyValue("currentMax").toString());			
			float nAmpsMax = nCurrentMax.floatValue()/100;
			String szCurrentMax = "" + nAmpsMax;
			fd.setPropertyValue("currentMax", szCurrentMax);

			Integer nCurrentAvg = Integer.parseInt(fd.getPropertyValue("currentAvg").toString());			
			float nAmpsAvg = nCurrentAvg.floatValue()/100;
			String szCurrentAvg = "" + nAmpsAvg;
			fd.setPropertyValue("currentAvg", szCurrentAvg);
		}
		catch (NumberFormatException e)
		{
			Trace.logInfo("PowerDeviceInputFeedSettingsController", "Current returned a non-integer");
		}

        // Values shown as "---" are not reported by the PDU; hide the
        // prompt associated with the field.
        String szStatus = fd.getPropertyValue("status").toString();
        if (szStatus == null || szStatus.length() == 0 || szStatus.contains("---"))
            hidePrompt(fd,"status");

        String szLoad = fd.getPropertyValue("load").toString();
        if (szLoad == null || szLoad.length() == 0 || szLoad.contains("---"))
            hidePrompt(fd,"load");

        String szLoadMin = fd.getPropertyValue("loadMin").toString();
        if (szLoadMin == null || szLoadMin.length() == 0 || szLoadMin.contains("---"))
            hidePrompt(fd,"loadMin");

        String szLoadMax = fd.getPropertyValue("loadMax").toString();
        if (szLoadMax == null || szLoadMax.length() == 0 || szLoadMax.contains("---"))
            hidePrompt(fd,"loadMax");

        String szAlarmThreshold = fd.getPropertyValue("alarmThreshold").toString();
        if (szAlarmThreshold == null || szAlarmThreshold.length() == 0 || szAlarmThreshold.contains("---"))
            hidePrompt(fd,"alarmThreshold");

		// A null vendor becomes empty, so the equalsIgnoreCase checks below treat it like any
		// unmatched vendor.
		if (m_szVendor == null)
			m_szVendor = "";

		// Valtarex PM units report current but not load; other vendors report load, and Cyclades
		// lacks min/max load.
		if (!"Valtarex PM".equalsIgnoreCase(m_szVendor))
		{
			// Every vendor except the one tested first loses all four current prompts. Of those
			// vendors, the one tested second also loses min/max load, and all the others lose the
			// alarm threshold.
			hidePrompt(fd,"current");
            hidePrompt(fd,"currentMax");
            hidePrompt(fd,"currentMin");
            hidePrompt(fd,"currentAvg");

            if ("Cyclades".equalsIgnoreCase(m_szVendor))
            {
                hidePrompt(fd,"loadMin");
                hidePrompt(fd,"loadMax");
            }
			else
				hidePrompt(fd,"alarmThreshold");
		}
		else
		{
			// The vendor tested first shows current instead, so all three load prompts are hidden
			// even if they held values.
			hidePrompt(fd,"load");
			hidePrompt(fd,"loadMin");
			hidePrompt(fd,"loadMax");
		}
    }

    /**
     * Get values from the form fields and execute a remote set of the input feed settings.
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
        // Validation errors stop the save before any connection is opened.
        if( cd.getErrorCount() == 0 )
        {

            try
            {
                // Execute remote set of feed settings
                Map mibValueMap = formDataToMibValues(cd.getTargetEntityMap(), panel, fd, idx);

                // Need to verify if the property can be configured based on the version of the firmware
                Unit unit = new Unit(cd.getControllerEntityMap());
                conn.openConnection(unit);

                String szMibVersion = getMibVersion(conn);

                // A non-numeric version throws here, so handleException runs and nothing is sent.
                // The finally block still closes the connection.
                Double dMibVersion = new Double(szMibVersion);

                // For example, a version of "3.1" parses to 3.1, which is below 3.2, so the
                // threshold entry is dropped. Keys have the form name[idx], such as
                // "alarmThreshold[2.1]".
                if (dMibVersion < 3.2)
                {
                    // The alarm threshold is not set for MIB versions below 3.2
                    mibValueMap.remove("alarmThreshold[" + idx + "]");
                }

				// The vendor of the power device, whose rules populateCard applied.
				m_szVendor = readPowerDeviceVendor(cd, panel, idx.split("\\.")[0]);
				// These rules mirror populateCard's hide rules. The vendor tested here loses
				// min/max load, any other vendor except the one tested next loses the alarm
				// threshold, and that one keeps every value left after the version check.
				if ("Cyclades".equalsIgnoreCase(m_szVendor))
				{
					mibValueMap.remove("loadMin[" + idx + "]");
					mibValueMap.remove("loadMax[" + idx + "]");
				}
				else if (!"Valtarex PM".equalsIgnoreCase(m_szVendor))
					mibValueMap.remove("alarmThreshold[" + idx + "]");

                // The version check used a connection to the controller unit, but the values are
                // written to the target entity.
                PluginAsmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);

            }
            catch (Exception ex)
            {
                handleException(ex);
            }
            finally
            {
                try
                {
                    // This runs whether the save succeeded or not, including when openConnection
                    // itself threw.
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
