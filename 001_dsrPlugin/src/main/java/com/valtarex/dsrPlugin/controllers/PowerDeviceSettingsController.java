/*
 * Drives the power device settings card for one device. populateCard reads the device's MIB values
 * into the form and shows an offline card when the status says so. Otherwise it replaces the
 * stored index with the device's looked-up name, rescales load and current readings from
 * hundredths, and hides prompts that are empty, failed, or unused for the vendor or feed count.
 * executeSave validates the form, drops MIB values that the appliance's MIB version or the device
 * vendor does not support, and writes the rest. It then stores voltage and power factor as
 * extended properties on the power cascade unit. Both methods form connection ids as SPC_PORT
 * followed by an index.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.dsrPlugAddOn;
import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.helpers.PowerMgmtHelper;
import com.valtarex.dsrPlugin.helpers.PushPullHelper;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PowerDeviceSettingsController extends BaseController
{
    private final String TRACE_CONTEXT = getShortClassName(this);

    public static final String FORMID = "powerDeviceSettings";
    /**
     * Prefixed to a device index to form the id passed to getTargetInfo and getPowerCascadeUnit;
     * index "5" gives "3.5".
     */
    public static final String SPC_PORT = "3.";
    /**
     * The vendor of this card's device: set by populateCard, and read again from the device by
     * executeSave.
     */
    private String m_szVendor = "Valtarex";
    /**
     * Receives the nameInDatabase form value right after the MIB read in populateCard, before that
     * field is replaced by a name; it is "0" until then.
     */
    private String m_szIndex = "0";
    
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
        // The last target resource is this device's index, and a null index becomes an empty
        // string.
        String idx = (String) indices.get(indices.size() - 1);
        if (idx == null)
        {
            idx = "";
        }

        Map mibValues = null;
        try
        {
            // retrieve data for panel from MIB
            Trace.logInfo(TRACE_CONTEXT, "populateCard: Getting MIB data.");
            // Unlike the segments card, this device's index is passed through to the MIB read.
            mibValues = PluginAsmpHelper.getMibData(cd.getTargetEntityMap(), panel, idx);
            if (mibValues != null)
            {
                mibDataToForm(mibValues, fd);
            }
        }
        catch (Exception ex)
        {
            // A failed read is reported and population continues, so the property reads below see
            // whatever the form held before.
            handleException(ex);
        }

        // An offline status skips all formatting and hiding below, but the power management block
        // at the end still runs.
        String szStatus = fd.getPropertyValue("status").toString();         
        if ("offline".equalsIgnoreCase(szStatus))
        {
            cd.setCardId("powerDeviceOffline");
        }
        else
        {
            // At this point nameInDatabase holds the index value mapped from the MIB, not a name.
            // It is combined with SPC_PORT for the lookup and then overwritten.
            m_szIndex = fd.getPropertyValue("nameInDatabase").toString();
            String szConnId = SPC_PORT+m_szIndex;
            
            try
            {
                Unit unit = new Unit(cd.getControllerEntityMap());
                Map nameMap = PushPullHelper.getTargetInfo(getDsViewInstance(), unit, szConnId);
                fd.setPropertyValue("nameInDatabase", (String)nameMap.get("AvctName"));
            }
            catch (Exception ex)
            {
                // Any lookup failure, including a null map, leaves the field empty instead of
                // showing the index.
                fd.setPropertyValue("nameInDatabase", "");
            }

            // Numeric values are returned in 1/100ths, so divide the returned value by 100.0.

            try
            {
                // For example, "1550" becomes "15.5". A non-integer such as "---" keeps its raw
                // text.
                Integer nTotalLoad = Integer.parseInt(fd.getPropertyValue("totalLoad").toString());
                float nLoad = nTotalLoad.floatValue()/(float)100.0;
                String szTotalLoad = ""+nLoad;
                fd.setPropertyValue("totalLoad", szTotalLoad);            
            }
            catch (NumberFormatException e)
            {
                Trace.logInfo("PowerDeviceSettingsController", "Total load returned a non-integer");
            }
            
            try
            {
                // All four current values share one try block, so a non-integer stops the
                // conversion of those after it. If current is "---", currentMin, currentMax and
                // currentAvg keep their unscaled hundredths.
                Integer nCurrent = Integer.parseInt(fd.getPropertyValue("current").toString());
                float nAmps = nCurrent.floatValue()/(float)100.0;
                String szCurrent = ""+nAmps;
                fd.setPropertyValue("current", szCurrent);            

                Integer nCurrentMin = Integer.parseInt(fd.getPropertyValue("currentMin").toString());
                float nAmpsMin = nCurrentMin.floatValue()/(float)100.0;
                String szCurrentMin = ""+nAmpsMin;
                fd.setPropertyValue("currentMin", szCurrentMin);            

                Integer nCurrentMax = Integer.parseInt(fd.getPropertyValue("currentMax").toString());
                float nAmpsMax = nCurrentMax.floatValue()/(float)100.0;
                String szCurrentMax = ""+nAmpsMax;
                fd.setPropertyValue("currentMax", szCurrentMax);            

                Integer nCurrentAvg = Integer.parseInt(fd.getPropertyValue("currentAvg").toString());
                float nAmpsAvg = nCurrentAvg.floatValue()/(float)100.0;
                String szCurrentAvg = ""+nAmpsAvg;
                fd.setPropertyValue("currentAvg", szCurrentAvg);            
            }
            catch (NumberFormatException e)
            {                                    
                Trace.logInfo("PowerDeviceSettingsController", "Current returned a non-integer");
            }
                
        
            // 
            // Populate property values with defaults if Mib doesn't provide them
            //
            String szNameInAppliance = fd.getPropertyValue("nameInAppliance").toString();
            // Text containing "---" counts as empty here and in every check below.
            if (szNameInAppliance == null || szNameInAppliance.length() == 0 || szNameInAppliance.contains("---"))
            {
                String szDeviceName = fd.getPropertyValue("deviceName").toString();
                fd.setPropertyValue("nameInAppliance", szDeviceName);
            }
    
            // The status tested is the value read before the offline check, so it is the raw MIB
            // text.
            if (szStatus == null || szStatus.length() == 0 || szStatus.contains("---"))
                hidePrompt(fd, "status");
            
            String szVersion = fd.getPropertyValue("version").toString();
            if (szVersion == null || szVersion.length() == 0 || szVersion.contains("---"))
                hidePrompt(fd, "version");

            // totalLoad is checked after rescaling, so a converted "15.5" stays visible while an
            // unconvertible "---" is hidden.
            String szTotalLoad = fd.getPropertyValue("totalLoad").toString();
            if (szTotalLoad == null || szTotalLoad.length() == 0 || szTotalLoad.contains("---"))
                hidePrompt(fd, "totalLoad");

            String szTotalLoadMin = fd.getPropertyValue("totalLoadMin").toString();
            if (szTotalLoadMin == null || szTotalLoadMin.length() == 0 || szTotalLoadMin.contains("---"))
                hidePrompt(fd, "totalLoadMin");

            String szTotalLoadMax = fd.getPropertyValue("totalLoadMax").toString();
            if (szTotalLoadMax == null || szTotalLoadMax.length() == 0 || szTotalLoadMax.contains("---"))
                hidePrompt(fd, "totalLoadMax");

            String szPortsInstalled = fd.getPropertyValue("portsInstalled").toString();
            if (szPortsInstalled == null || szPortsInstalled.length() == 0 || szPortsInstalled.contains("---"))
                hidePrompt(fd, "portsInstalled");

            String szPollRate = fd.getPropertyValue("pollRate").toString();
            if (szPollRate == null || szPollRate.length() == 0 || szPollRate.contains("---"))
                hidePrompt(fd, "pollRate");

            String szVendor = fd.getPropertyValue("vendor").toString();
            if (szVendor == null || szVendor.length() == 0 || szVendor.contains("---"))
                hidePrompt(fd, "vendor");

            String szInputFeeds = fd.getPropertyValue("inputFeeds").toString();
            if (szInputFeeds == null || szInputFeeds.length() == 0 || szInputFeeds.contains("---"))
                hidePrompt(fd, "inputFeeds");

            String szModel = fd.getPropertyValue("model").toString();
            if (szModel == null || szModel.length() == 0 || szModel.contains("---"))
                hidePrompt(fd, "model");

            String szTemperature = fd.getPropertyValue("temperature").toString();
            if (szTemperature == null || szTemperature.length() == 0 || szTemperature.contains("---"))
                hidePrompt(fd, "temperature");

            String szAlarmThreshold = fd.getPropertyValue("alarmThreshold").toString();
            if (szAlarmThreshold == null || szAlarmThreshold.length() == 0 || szAlarmThreshold.contains("---"))
                hidePrompt(fd, "alarmThreshold");

            String szBuzzer = fd.getPropertyValue("buzzer").toString();
            if (szBuzzer == null || szBuzzer.length() == 0 || szBuzzer.contains("---"))
                hidePrompt(fd, "buzzer");

            String szOverCurrentProtection = fd.getPropertyValue("overCurrentProtection").toString(); 
            if (szOverCurrentProtection == null || szOverCurrentProtection.length() == 0 || szOverCurrentProtection.contains("---"))
                hidePrompt(fd, "overCurrentProtection");

            String szRebootDelay = fd.getPropertyValue("rebootDelay").toString(); 
            if (szRebootDelay == null || szRebootDelay.length() == 0 || szRebootDelay.contains("---"))
                hidePrompt(fd, "rebootDelay");

            String szSequenceInterval = fd.getPropertyValue("seqInterval").toString(); 
            if (szSequenceInterval == null || szSequenceInterval.length() == 0 || szSequenceInterval.contains("---"))
                hidePrompt(fd, "seqInterval");

            m_szVendor = fd.getPropertyValue("vendor").toString();
            // Vendor names are compared without case. These rules only add to the hiding done
            // above and never show a prompt again.
            if ("Cyclades".equalsIgnoreCase(m_szVendor) || "Valtarex PM".equalsIgnoreCase(m_szVendor))
            {
                hidePrompt(fd, "totalLoadMax");
                hidePrompt(fd, "totalLoadMin");

                if( "Valtarex PM".equalsIgnoreCase(m_szVendor) )
                {
                    hidePrompt(fd, "totalLoad");
                }
            }
            else
            {
                hidePrompt(fd, "alarmThreshold");
                hidePrompt(fd, "buzzer");
                hidePrompt(fd, "overCurrentProtection");
                hidePrompt(fd, "temperature");
            }
            // Only ServerTech devices keep the reboot delay and sequence interval prompts.
            if(!"ServerTech".equalsIgnoreCase(m_szVendor))
            {
                hidePrompt(fd, "rebootDelay");
                hidePrompt(fd, "seqInterval");
            }
            
            // The voltage, current and power statistics stay visible only for Valtarex PM devices.
            if(!"Valtarex PM".equalsIgnoreCase(m_szVendor))
            {
                hidePrompt(fd, "voltageMax");
                hidePrompt(fd, "voltageMin");
                hidePrompt(fd, "voltageAvg");
                
                hidePrompt(fd, "current");
                hidePrompt(fd, "currentMax");
                hidePrompt(fd, "currentMin");
                hidePrompt(fd, "currentAvg");
                hidePrompt(fd, "power");
                hidePrompt(fd, "powerMax");
                hidePrompt(fd, "powerMin");
                hidePrompt(fd, "powerAvg");
            }
            
            // With three input feeds, the voltage and current statistics are hidden even for
            // Valtarex PM, while the power statistics stay. Only the exact text "3" matches.
            if("3".equalsIgnoreCase(szInputFeeds))
            {
                hidePrompt(fd, "voltageMax");
                hidePrompt(fd, "voltageMin");
                hidePrompt(fd, "voltageAvg");
                
                hidePrompt(fd, "current");
                hidePrompt(fd, "currentMax");
                hidePrompt(fd, "currentMin");
                hidePrompt(fd, "currentAvg");
            }
        }
        
        // This block uses idx from the target resources, not m_szIndex, and runs for offline
        // devices as well.
        boolean hidePowerMgmt = false;
        try
        {
            if( dsrPlugAddOn.getDSViewInterface().getSystemInfo().isPluginRunning("avctPluginIdPower") )
            {
                fd.getPropertyOptionsMap("voltage").putAll( PowerMgmtHelper.getVoltageOptions() );
                // The "0" default stays unless the cascade unit's extended properties hold
                // PropKeyVoltage.
                fd.setPropertyValue("voltage", "0");

                Unit cu = new Unit(cd.getControllerEntityMap());
                Unit cascadeUnit = PowerMgmtHelper.getPowerCascadeUnit( cu, SPC_PORT+idx );

                if( cascadeUnit != null)
                {
                    if( cascadeUnit.getEntityMap().get("AvctExtendedProperties") != null )
                    {
                        HashMap extProps = (HashMap)cascadeUnit.getEntityMap().get("AvctExtendedProperties");
                        if( extProps.get("PropKeyVoltage") != null )
                        {
                            fd.setPropertyValue("voltage", (String)extProps.get("PropKeyVoltage") );
                        }
                        if( extProps.get("PropKeyPowerFactor") != null )
                        {
                            fd.setPropertyValue("powerFactor", (String)extProps.get("PropKeyPowerFactor") );
                        }
                    }
                }
                else
                    hidePowerMgmt = true;
            }
            else
                hidePowerMgmt = true;
            
            // Both prompts are hidden when the power plugin is not running or no cascade unit
            // exists for SPC_PORT plus idx.
            if( hidePowerMgmt )
            {
                hidePrompt(fd, "voltage");                        
                hidePrompt(fd, "powerFactor");
            }
        }
        catch( Exception ex )
        {
            // Any exception in this block, such as a failed cast of the extended properties, also
            // hides both prompts.
            hidePrompt(fd, "voltage");                        
            hidePrompt(fd, "powerFactor");
        }
    }
    
    
    /**
     * Writes the form back only when default validation reports no errors. The MIB write and the
     * extended property save are handled separately, so a failure in one does not stop the other.
     */
    @Override
    public void executeSave()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
        // Created before the try so the finally block can always close it; it is opened only to
        // read the MIB version.
        NmmAsmpConnection conn = new NmmAsmpConnection();

        List indices = cd.getTargetResourceList();
        String idx = (String) indices.get(indices.size() - 1);
        if (idx == null)
        {
            idx = "";
        }
        // While the error count is non-zero, neither MIB values nor extended properties are saved.
        cd.performDefaultCardValidation();
        if (cd.getErrorCount() == 0)
        {
            try
            {
                // Keys take the form name[idx], for example "spcCurrent[5]" when idx is "5", which
                // is what the removals below match.
                Map mibValueMap = formDataToMibValues(cd.getTargetEntityMap(), panel, fd, idx);
                // Remove the values that the appliance's MIB version does not support.
                Unit unit = new Unit(cd.getControllerEntityMap());
                conn.openConnection(unit);
                String szMibVersion = getMibVersion(conn);

                // A non-numeric version throws here, and no MIB values are written. The thresholds
                // add up: version "4.1" drops only the 4.2 group, while "2.5" passes all three
                // blocks.
                Double dMibVersion = new Double(szMibVersion);
                
                if (dMibVersion < 4.2)
                {
                    mibValueMap.remove("spcCurrent[" + idx + "]");
                    mibValueMap.remove("spcCurrentMax[" + idx + "]");
                    mibValueMap.remove("spcCurrentMin[" + idx + "]");
                    mibValueMap.remove("spcCurrentAvg[" + idx + "]");
                    mibValueMap.remove("spcVoltageMax[" + idx + "]");
                    mibValueMap.remove("spcVoltageMin[" + idx + "]");
                    mibValueMap.remove("spcVoltageAvg[" + idx + "]");
                    mibValueMap.remove("spcPower[" + idx + "]");
                    mibValueMap.remove("spcPowerMax[" + idx + "]");
                    mibValueMap.remove("spcPowerMin[" + idx + "]");
                    mibValueMap.remove("spcPowerAvg[" + idx + "]");
                }
                if (dMibVersion < 3.1)
                {
                    mibValueMap.remove("overCurrentProtection[" + idx + "]");
                    mibValueMap.remove("spcAlarmThreshold[" + idx + "]");
                    mibValueMap.remove("buzzer[" + idx + "]");
                    mibValueMap.remove("spcTemperature[" + idx + "]");
                }

                if (dMibVersion < 3.0)
                {
                    // Below 3.0, the device name moves to spcName. If spcDeviceName is absent,
                    // null is put under spcName.
                    String szDeviceName = (String) mibValueMap.get("spcDeviceName[" + idx + "]");
                    mibValueMap.put("spcName[" + idx + "]", szDeviceName);
                    mibValueMap.remove("spcDeviceName[" + idx + "]");
                    mibValueMap.remove("spcVendor[" + idx + "]");
                    mibValueMap.remove("spcInputFeeds[" + idx + "]");
                    mibValueMap.remove("spcModel[" + idx + "]");
                    mibValueMap.remove("spcVoltage[" + idx + "]");
                    mibValueMap.remove("spcPower[" + idx + "]");
                    mibValueMap.remove("spcApparentPower[" + idx + "]");
                    mibValueMap.remove("spcCircuitBreakerStatus[" + idx + "]");
                    mibValueMap.remove("seqInterval[" + idx + "]");
                    mibValueMap.remove("rebootDelay[" + idx + "]");
                    mibValueMap.remove("portNumber[" + idx + "]");
                    mibValueMap.remove("spcNumber[" + idx + "]");
                }
                else
                {
                    // From 3.0 on, only spcDeviceName carries the name, so the spcName value is
                    // dropped.
                    mibValueMap.remove("spcName[" + idx + "]");
                }                
                // The vendor rules are those of populateCard, for the vendor of the device saved.
                m_szVendor = readPowerDeviceVendor(cd, panel, idx);
                // Cyclades and Valtarex PM devices keep the alarm, buzzer, over-current and
                // temperature values, while every other vendor keeps the totalLoad min and max.
                if (!("Cyclades".equalsIgnoreCase(m_szVendor) || "Valtarex PM".equalsIgnoreCase(m_szVendor)))
                {
                    mibValueMap.remove("spcAlarmThreshold[" + idx + "]");
                    mibValueMap.remove("buzzer[" + idx + "]");
                    mibValueMap.remove("overCurrentProtection[" + idx + "]");
                    mibValueMap.remove("temperature[" + idx + "]");
                }
                else
                {
                    mibValueMap.remove("totalLoadMax[" + idx + "]");
                    mibValueMap.remove("totalLoadMin[" + idx + "]");
                }                

                if(!"ServerTech".equalsIgnoreCase(m_szVendor))
                {
                    mibValueMap.remove("rebootDelay[" + idx + "]");
                    mibValueMap.remove("seqInterval[" + idx + "]");
                }
                
                // Only values that survived the version and vendor removals are written.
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
                    // Closing runs whether the save succeeded or failed. A close failure is only
                    // printed and never reaches handleException.
                    conn.closeConnection();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            
            //
            // Save the extended properties
            //            
            try
            {
                // This runs even when the MIB write above failed, since that failure was caught.
                if( dsrPlugAddOn.getDSViewInterface().getSystemInfo().isPluginRunning("avctPluginIdPower") )
                {
                    Unit cu = new Unit(cd.getControllerEntityMap());
               
                    Unit cascadeUnit = PowerMgmtHelper.getPowerCascadeUnit( cu, SPC_PORT+idx );
    
                    if( cascadeUnit != null)
                    {
                        if( cascadeUnit.getEntityMap().get("AvctExtendedProperties") == null )
                        {
                            // A missing extended property map is created first, so both keys can
                            // always be stored.
                            cascadeUnit.getEntityMap().put("AvctExtendedProperties", new HashMap());
                        }
                              
                        HashMap extProps = (HashMap)cascadeUnit.getEntityMap().get("AvctExtendedProperties");
    
                        // Form values are stored as they stand, for example the "0" voltage
                        // default when the user left it unchanged.
                        extProps.put("PropKeyVoltage", fd.getPropertyValue("voltage") );
                        extProps.put("PropKeyPowerFactor", fd.getPropertyValue("powerFactor") );
    
                        cascadeUnit.updateExtendedProperties();
                    }
                }
            }
            catch( Exception ex )
            {
                // Failures here are reported the same way as MIB save failures.
                handleException(ex);
            }
        }
    }
}
