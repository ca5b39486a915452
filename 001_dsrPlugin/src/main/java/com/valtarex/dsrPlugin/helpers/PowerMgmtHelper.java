/*
 * Builds a nested map of power readings for the unit cascaded off a target unit. getPduPower finds
 * the target's cascade power connection, reads port-indexed MIB variables through PluginAsmpHelper
 * from the m_cu unit's entity map, and cleans the raw values with scrubMap. It then takes amps,
 * volts, watts and power factor either from device readings or from the target's extended
 * properties, using getVoltageValue and isThreePhase. Each set goes to buildPowerMap to make the
 * overall, per-phase, per-circuit and per-outlet entries. The status strings loaded in the
 * constructor are shared state that buildPowerMap compares against.
 */
package com.valtarex.dsrPlugin.helpers;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;
import com.valtarex.dsrPlugin.utils.ResourceHandler;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * This is a helper class to assist in creating power mgmt power data.
 *
 */
public class PowerMgmtHelper
{
    public static final String TRACE_CONTEXT = "PowerMgmtHelper";
    /**
     * Key in the target's AvctExtendedProperties map whose string value is parsed as one of the
     * POWER_VOLT codes below.
     */
    public static final String PROP_KEY_VOLTAGE = "PropKeyVoltage";
    public static final String PROP_KEY_POWER_FACTOR = "PropKeyPowerFactor";
    /**
     * Codes 1 to 12 serve two purposes: getVoltageValue maps them to nominal volts and
     * isThreePhase maps them to a phase flag. The same numbers are the resource key suffixes used
     * in getVoltageOptions.
     */
    public static final int POWER_VOLT_100_1PHASE = 1;
    public static final int POWER_VOLT_200_1PHASE = 2;
    public static final int POWER_VOLT_200_3PHASE = 3;
    public static final int POWER_VOLT_120_1PHASE = 4;
    public static final int POWER_VOLT_208_1PHASE = 5;
    public static final int POWER_VOLT_208_3PHASE = 6;
    public static final int POWER_VOLT_220_1PHASE = 7;
    public static final int POWER_VOLT_380_3PHASE = 8;
    public static final int POWER_VOLT_230_1PHASE = 9;
    public static final int POWER_VOLT_400_3PHASE = 10;
    public static final int POWER_VOLT_240_1PHASE = 11;
    public static final int POWER_VOLT_415_3PHASE = 12;

    /**
     * m_cu supplies the entity map for every MIB read, while m_tu supplies the connection list and
     * the extended properties.
     */
    protected Unit m_cu;    // Carioca Unit
    protected Unit m_tu;    // Target unit
    protected Map m_infoMap;
    /**
     * These are resolved once, at construction. buildPowerMap compares the decoded device status
     * against them by exact string equality.
     */
    protected String m_statusPending;
    protected String m_statusOnline;
    protected String m_statusOffline;
    protected String m_statusError;


    /**
     * Convenience class construtor.
     *
     * @param cu the Carioca Unit.
     * @param tu the Target Unit.
     * @param infoMap the AvctFeed type info map.
     */
    public PowerMgmtHelper(Unit cu, Unit tu, Map infoMap)
    {
        m_cu = cu;
        m_tu = tu;
        m_infoMap = infoMap;
        ResourceHandler rh = ResourceHandler.getInstance();
        m_statusPending = rh.getResource("data.symbols.spcStatus.pending");
        m_statusOnline = rh.getResource("data.symbols.spcStatus.online");
        m_statusOffline = rh.getResource("data.symbols.spcStatus.offline");
        m_statusError = rh.getResource("data.symbols.spcStatus.loginerr");
    }



    /**
     * This method retrieves the PDU power data.
     *
     * @return the PDU power data map.
     */
    public Map getPduPower()
    {
        
        // Only the first user-side mapping flagged as a cascade power connection is used; any
        // later ones are ignored.
        List unitConns = m_tu.getUserSideUnitMappings();
        Iterator connIter = unitConns.listIterator();
        UnitConnection pmdConn = null;

        
        
        while (connIter.hasNext())
        {
            UnitConnection conn = (UnitConnection)connIter.next();
            if (conn.isCascadePowerConnection())
            {
                pmdConn = conn;
                break;
            }
        }

        
        
        
        // With no cascade connection the method returns the shared immutable empty map, so callers
        // must not try to modify the result.
        if (pmdConn == null)
        {
            Trace.logInfo(TRACE_CONTEXT, "dsrPluginConfigManagementInterface.getPduPower() not SPC or PMD connection");
            return Collections.EMPTY_MAP;
        }
        
        // The connection id becomes the row index for every scalar variable, and it is the prefix
        // of the table row keys used later.
        String idx = pmdConn.getConnectionId();
        
        // Strip the "3." prefix from the connection id to get the port index.
        if (idx.startsWith("3.")) {
            idx = idx.substring(2);
        }
        
        

        try {

            
            // Each scalar is requested with the port index in brackets. For example, idx "5" gives
            // "spcStatus[5]", and results are looked up with the same composed strings.
            ArrayList mibVars = new ArrayList();
            mibVars.add("portType"+"["+idx+"]");
            mibVars.add("spcType"+"["+idx+"]");
            mibVars.add("spcStatus"+"["+idx+"]");
            mibVars.add("spcTotalLoad"+"["+idx+"]");
            mibVars.add("spcVendor"+"["+idx+"]");
            mibVars.add("spcModel"+"["+idx+"]");
            mibVars.add("spcDeviceName"+"["+idx+"]");
            mibVars.add("spcInputFeeds"+"["+idx+"]");
            mibVars.add("spcSegments"+"["+idx+"]");
            mibVars.add("spcPortsPerSegment"+"["+idx+"]");
            mibVars.add("spcOverCurrentProtection"+"["+idx+"]");
            mibVars.add("spcBuzzer"+"["+idx+"]");
            mibVars.add("spcSeqInterval"+"["+idx+"]");
            mibVars.add("spcTemperature"+"["+idx+"]");
            mibVars.add("spcPortsInstalled"+"["+idx+"]");
            mibVars.add("spcCurrent"+"["+idx+"]");
            mibVars.add("spcVoltage"+"["+idx+"]");
            mibVars.add("spcPower"+"["+idx+"]");
            mibVars.add("spcPowerFactor"+"["+idx+"]");
            
            
            
            HashMap spcValues = (HashMap)PluginAsmpHelper.getMibData(m_cu.getEntityMap(), mibVars);

            

            
            // Dropping "---" placeholders makes missing readings come back as null. The later null
            // checks on circuits, outletsPerCircuit and temperature depend on this.
            spcValues = scrubMap(spcValues);
            
            
            String status = PluginAsmpHelper.getDataSymbol("spcStatus", (String)spcValues.get("spcStatus"+"["+idx+"]"));
            String vendor = PluginAsmpHelper.getDataSymbol("spcVendor", (String)spcValues.get("spcVendor"+"["+idx+"]"));
            // inlets and outlets are unboxed or converted to strings without null checks. If
            // either is absent, the resulting exception reaches the outer catch and the whole
            // result becomes the empty map.
            Integer inlets = (Integer)spcValues.get("spcInputFeeds"+"["+idx+"]");
            Integer circuits = (Integer)spcValues.get("spcSegments"+"["+idx+"]");
            Integer outlets = (Integer)spcValues.get("spcPortsInstalled"+"["+idx+"]");
            Integer outletsPerCircuit = (Integer)spcValues.get("spcPortsPerSegment"+"["+idx+"]");          
            // The vendor comparison ignores case. It selects the path where the device reports its
            // own current, voltage, power and power factor, rather than having them estimated.
            boolean isPMHD = vendor.equalsIgnoreCase("Valtarex PM");
            // A PMHD unit counts as three-phase only when it reports exactly three input feeds.
            boolean isPMHDThreePhase = isPMHD && inlets.intValue() == 3 ? true : false;
            
            
            
            
            HashMap extProps = (HashMap)m_tu.getEntityMap().get("AvctExtendedProperties");
            Integer amps = null;
            Double volts = null;
            Double watts = null;
            Double powerFactor = null;
            boolean threePhase = false;
            
            
            // There are three branches. Three-phase PMHD takes only overall watts. Single-phase
            // PMHD takes all four readings. Any other unit takes total load amps and gets volts
            // and phase from the extended properties.
            if (isPMHD)
            {
                if (isPMHDThreePhase)
                {
                    // Values pass through toString before parsing, so this works whether the MIB
                    // layer returned a number or a string.
                    watts = new Double(spcValues.get("spcPower"+"["+idx+"]").toString());
                    threePhase = true;
                }
                else
                {
                    amps = (Integer)spcValues.get("spcCurrent"+"["+idx+"]");
                    volts = new Double(spcValues.get("spcVoltage"+"["+idx+"]").toString());
                    watts = new Double(spcValues.get("spcPower"+"["+idx+"]").toString());
                    powerFactor = new Double(spcValues.get("spcPowerFactor"+"["+idx+"]").toString());
                }                
            }
            else
            {
                amps = (Integer)spcValues.get("spcTotalLoad"+"["+idx+"]");
                if (extProps != null)
                {
                    if (extProps.get(PROP_KEY_VOLTAGE) != null)
                    {
                        // For example, a stored "10" gives 400.0 volts and threePhase true. An
                        // unknown code leaves volts null, and buildPowerMap then omits the volt
                        // and watt estimates.
                        Integer value = new Integer((String)extProps.get(PROP_KEY_VOLTAGE));
                        volts = getVoltageValue(value);
                        threePhase = isThreePhase(value);
                    }
                    if (extProps.get(PROP_KEY_POWER_FACTOR) != null)
                    {
                        powerFactor = new Double((String)extProps.get(PROP_KEY_POWER_FACTOR));
                    }
                    else
                    {
                        // A missing power factor property means 1.0, so the watt estimate is
                        // simply amps times volts.
                        powerFactor = new Double(1.0);
                    }
                }
            }
            
            // This default applies in the three-phase PMHD branch, and for other units when the
            // extended properties map is absent.
            if (powerFactor == null)
            {
                powerFactor = new Double(1.0);
            }
            
            
            
            // Only the overall entry receives the sequence interval, overcurrent and buzzer
            // values; per-phase, per-circuit and per-outlet entries pass null for all three.
            HashMap overallData = buildPowerMap(amps , volts, watts , powerFactor, threePhase,
                                    status, 
                                    (Integer)spcValues.get("spcSeqInterval"+"["+idx+"]"),
                                    spcValues.get("spcOverCurrentProtection"+"["+idx+"]"),
                                    spcValues.get("spcBuzzer"+"["+idx+"]"));
                        

            
            
            
            // The result holds AvctClassification, AvctPowerInfo (overall plus the per-phase,
            // per-circuit and per-outlet maps), AvctDataPropertyInfo and, when a temperature
            // exists, AvctEnvironmentInfo.
            Map dataMap = new HashMap();
            dataMap.put("AvctClassification", "avctData");
    
            
            
            HashMap propMap = new HashMap();
            HashMap powerInfo = new HashMap();
            powerInfo.put("avctPowerOverall", overallData);
            
            
         
            propMap.put("AvctDataPropertyModel", spcValues.get("spcModel"+"["+idx+"]"));
            propMap.put("AvctDataPropertyVendor", vendor);
            propMap.put("AvctDataPropertyNumPhases", inlets.toString());
            propMap.put("AvctDataPropertyNumOutlets", outlets.toString());
            if (circuits != null)
            {            
                propMap.put("AvctDataPropertyNumCircuits", circuits.toString());
            }
            if (outletsPerCircuit != null)
            {            
                propMap.put("AvctDataPropertyOutletsPerCircuit", outletsPerCircuit.toString());
            }            
            
            // powerInfo is stored here by reference, so the per-phase, per-circuit and per-outlet
            // entries added below still appear in dataMap.
            dataMap.put("AvctPowerInfo", powerInfo);
            dataMap.put("AvctDataPropertyInfo", propMap);

            

            // Table rows are keyed "idx.i", so phase 2 on port 5 is "5.2". Rows the table lacks
            // are skipped, which means phasePower can hold fewer entries than inlets.
            if (threePhase)
            {
                mibVars.clear();
                mibVars.add("spcInletDeviceIndex"+"[]");
                mibVars.add("spcInletIndex"+"[]");
                mibVars.add("spcInletLoad"+"[]");
                mibVars.add("spcInletCurrent"+"[]");
                TreeMap phaseValues = (TreeMap)PluginAsmpHelper.getMibTableData(m_cu.getEntityMap(), mibVars);
                HashMap phasePower = new HashMap();
                String key = "";
                
                for (int i = 1; i <= inlets.intValue(); i++)
                {
                    key = idx+"."+i;
                    if (phaseValues.get(key) != null)
                    {
                        ArrayList list = (ArrayList)phaseValues.get(key);
                        // PMHD rows take current from list position 3 and other rows from position
                        // 2. In both cases a Long is narrowed to int hundredths of an amp.
                        if (isPMHD)
                        {
                            amps = new Integer(((Long)list.get(3)).intValue());
                        }
                        else
                        {                        
                            amps = new Integer(((Long)list.get(2)).intValue());
                        }
                        // No watts are passed, so buildPowerMap computes them and divides by √3
                        // because threePhase is true here. For three-phase PMHD, volts is null, so
                        // the phase entry carries only amps and status.
                        HashMap phaseData = buildPowerMap(amps, volts, null , powerFactor, threePhase, status, 
                                null, null, null);                        
                        phasePower.put(""+i, phaseData);
                    }
                }
                
                powerInfo.put("avctPowerPerPhase", phasePower);
            }
            else
            {
                powerInfo.put("avctPowerPerPhase", Collections.EMPTY_MAP);
            }
            
           
            // The circuit table is read only when more than one circuit exists; otherwise the
            // per-circuit map is left empty.
            if ((circuits != null) && (circuits.intValue() > 1))
            {
                mibVars.clear();
                mibVars.add("spcCircuitDeviceIndex"+"[]");
                mibVars.add("spcCircuitIndex"+"[]");
                mibVars.add("spcCircuitCurrent"+"[]");
                mibVars.add("spcCircuitVoltage"+"[]");
                mibVars.add("spcCircuitPower"+"[]");                
                TreeMap circuitValues = (TreeMap)PluginAsmpHelper.getMibTableData(m_cu.getEntityMap(), mibVars);
                HashMap circuitPower = new HashMap();
                String key = "";
                
                for (int i = 1; i <= circuits.intValue(); i++)
                {
                    key = idx+"."+i;
                    if (circuitValues.get(key) != null)
                    {
                        ArrayList list = (ArrayList)circuitValues.get(key);
                        // Each circuit supplies its own amps, volts and watts. The measured watts
                        // override the computed read value, while the estimate still uses the
                        // overall power factor.
                        amps = new Integer(((Long)list.get(2)).intValue());
                        volts = new Double(((Long)list.get(3)).toString());
                        watts = new Double(((Long)list.get(4)).toString());
                        HashMap circuitData = buildPowerMap(amps, volts, watts , powerFactor, threePhase, status, 
                                null, null, null);                        
                        circuitPower.put(""+i, circuitData);
                    }
                }
                
                powerInfo.put("avctPowerPerCircuit", circuitPower);
            }
            else
            {
                powerInfo.put("avctPowerPerCircuit", Collections.EMPTY_MAP);
            }           
       
            
            
            // Only PMHD units get per-outlet data. Each outlet row carries its own power factor,
            // which replaces the local powerFactor for that entry.
            if (isPMHD)
            {
                mibVars.clear();
                mibVars.add("spcSocketDeviceIndex"+"[]");
                mibVars.add("spcSocketIndex"+"[]");
                mibVars.add("spcSocketCurrent"+"[]");
                mibVars.add("spcSocketVoltage"+"[]");
                mibVars.add("spcSocketPower"+"[]");    
                mibVars.add("spcSocketPowerFactor"+"[]");                  
                TreeMap outletValues = (TreeMap)PluginAsmpHelper.getMibTableData(m_cu.getEntityMap(), mibVars);
                HashMap outletPower = new HashMap();
                String key = "";
                
                for (int i = 1; i <= outlets.intValue(); i++)
                {
                    key = idx+"."+i;
                    if (outletValues.get(key) != null)
                    {
                        ArrayList list = (ArrayList)outletValues.get(key);
                        amps = new Integer(((Long)list.get(2)).intValue());
                        volts = new Double(list.get(3).toString());
                        watts = new Double(list.get(4).toString());
                        powerFactor = new Double(list.get(5).toString());
                        HashMap outletData = buildPowerMap(amps, volts, watts, powerFactor, threePhase, status,
                                null, null, null);
                        outletPower.put(""+i, outletData);
                    }
                }
                
                powerInfo.put("avctPowerPerOutlet", outletPower);
            }
            else
            {
                powerInfo.put("avctPowerPerOutlet", Collections.EMPTY_MAP);
            }

            // Temperature is added only when present and non-empty. parseTemp strips any trailing
            // unit text before the value is stored under sensor "1".
            if ((spcValues.get("spcTemperature"+"["+idx+"]") != null) &&
                (!spcValues.get("spcTemperature"+"["+idx+"]").toString().equals("")))
            {
                HashMap tempData = new HashMap();
                tempData.put("1", parseTemp((String)spcValues.get("spcTemperature"+"["+idx+"]")));
                HashMap envData = new HashMap();
                envData.put("avctEnvTempC", tempData);
                dataMap.put("AvctEnvironmentInfo", envData);
            }            
            
            
            return dataMap;


        }
        catch (Exception e)
        {
            // Any failure, including cast errors or missing mandatory readings, is logged and
            // yields the shared immutable empty map instead of a partial result.
            Trace.logError(TRACE_CONTEXT, "getPduPower:  Error encountered retrieving user server access information.", e);
            e.printStackTrace();
            return Collections.EMPTY_MAP;
        }
    }
    
    
    /**
     * Returns a copy of the map without the string entries holding the "---" placeholder.
     */
    protected HashMap scrubMap(HashMap inMap)
    {
        // Only String values equal to "---", ignoring case, are dropped. Non-string values,
        // including nulls, are copied as they are. Keys are cast to String, so a non-string key
        // throws.
        HashMap retMap = new HashMap();
        String key = "";
        Object obj;
        Iterator keys = inMap.keySet().iterator();
        
        while (keys.hasNext())
        {
            key = (String)keys.next();
            obj = inMap.get(key);
            if (obj instanceof String)
            {            
                if (!((String)obj).equalsIgnoreCase("---"))
                {
                    retMap.put(key, obj);
                }
            }
            else
            {
               retMap.put(key, obj);               
            }
        }
        
        return retMap;
    }
    
   
    /**
     * Every value is stored as a string, and a key is added only when its inputs are present. This
     * lets callers tell a missing reading from a zero.
     */
    protected HashMap buildPowerMap(Integer amps, Double volts, Double watts , Double powerFactor, 
            boolean phaseCalc, String status, Integer turnOnInt, Object overcurrent, Object buzzer)
    {
        HashMap powerMap = new HashMap();
        
        
        // The 0 default is never used, because the watt formulas below run only when amps is
        // non-null.
        Double rAmps = new Double(0);
        
        if (amps != null)
        {
            // Amps are reported in hundredths.
            rAmps = new Double(new Double(amps.intValue()).doubleValue()/100.0D);
            // For example, a raw reading of 250 becomes "2.5".
            powerMap.put("avctPowerAmps", rAmps.toString());
        }
        if (volts != null)
        {
            // The same voltage is stored as both the estimated and the read value.
            powerMap.put("avctPowerVoltsEst", 
                             new Double((volts).doubleValue()).toString());
            
            powerMap.put("avctPowerVoltsRead", 
                             new Double((volts).doubleValue()).toString());            
            if ((amps != null) && (powerFactor != null))
            {
                // Example: 2.5 amps × 400 volts × power factor 1.0 / √3 gives about 577.35 watts.
                // Without phaseCalc it would be 1000.0.
                if (phaseCalc)
                {
                powerMap.put("avctPowerWattsEst",
                            new Double((rAmps.doubleValue()*volts.doubleValue()*powerFactor.doubleValue())/Math.sqrt(3.0)).toString());                    
                }
                else
                {
                    powerMap.put("avctPowerWattsEst",
                            new Double(rAmps.doubleValue()*volts.doubleValue()*powerFactor.doubleValue()).toString());                    
                }
                
                if (phaseCalc)
                {
                    powerMap.put("avctPowerWattsRead",
                                new Double((rAmps.doubleValue()*volts.doubleValue()*powerFactor.doubleValue())/Math.sqrt(3.0)).toString());
                }
                else
                {
                    powerMap.put("avctPowerWattsRead",
                               new Double(rAmps.doubleValue()*volts.doubleValue()*powerFactor.doubleValue()).toString());                    
                }                
            }
        }  
        if (watts != null)
        {
            // Measured watts replace the computed read value, while avctPowerWattsEst keeps the
            // computed figure when one was made.
            powerMap.put("avctPowerWattsRead", new Double(watts.doubleValue()).toString());
        }
        
        // A null or empty status adds no key. A status matching neither the online nor the error
        // string, including pending, maps to avctOffline.
        if ((status != null) && (status.length() != 0))
        {
            if (status.equals(m_statusOnline))
            {
                powerMap.put("avctPowerPduStatus", "avctOnline");
            }
            else if (status.equals(m_statusError))
            {
                powerMap.put("avctPowerPduStatus", "avctError");
            }
            else
            {
                powerMap.put("avctPowerPduStatus", "avctOffline");
            }
        }
        
        // The overcurrent flag may arrive as a number, where 0 means inactive, or as text, where
        // only "enabled" in any case means active. Any other type adds no key.
        if ((overcurrent != null) && (overcurrent instanceof Number))
        {
            if (((Number)overcurrent).longValue() == 0)
            {
                powerMap.put("avctPowerOverCurrentState", "avctInActive");
            }
            else
            {
                powerMap.put("avctPowerOverCurrentState", "avctActive");
            }
        }
        else if ((overcurrent != null) && (overcurrent instanceof String))
        {
            String val = ((String)overcurrent).equalsIgnoreCase("enabled") ? 
                            "avctActive" : "avctInActive";
            powerMap.put("avctPowerOverCurrentState", val);
        }
            
        // The buzzer follows the same number-or-text rules as overcurrent.
        if ((buzzer != null) && (buzzer instanceof Number))
        {        
            if (((Number)buzzer).longValue() == 0)
            {
                powerMap.put("avctPowerBuzzerState", "avctInActive");
            }
            else
            {
                powerMap.put("avctPowerBuzzerState", "avctActive");
            }
        }
        else if ((buzzer != null) && (buzzer instanceof String))
        {
            String val = ((String)buzzer).equalsIgnoreCase("enabled") ? 
                            "avctActive" : "avctInActive";
            powerMap.put("avctPowerBuzzerState", val);
        }            
        
        // The turn-on interval is passed only for the overall entry, so only that map gets this
        // key.
        if (turnOnInt != null)
        {
            powerMap.put("avctPowerTurnOnInterval", new Integer(turnOnInt.intValue()).toString());
        }   
        
        return powerMap;
    }
    
    

    /**
     * Maps a voltage code to its nominal volts. Single- and three-phase codes of the same voltage
     * return the same value, and unknown codes return null.
     */
    private static Double getVoltageValue( Integer voltage )
    {
        if ( voltage == null )
        {
            return null;
        }

        // The switch unboxes the Integer, which is why null has to be handled before it.
        switch ( voltage )
        {
        case POWER_VOLT_100_1PHASE:
            return new Double( 100 );
        case POWER_VOLT_200_1PHASE:
        case POWER_VOLT_200_3PHASE:
            return new Double( 200 );
        case POWER_VOLT_120_1PHASE:
            return new Double( 120 );
        case POWER_VOLT_208_1PHASE:
        case POWER_VOLT_208_3PHASE:
            return new Double( 208 );
        case POWER_VOLT_220_1PHASE:
            return new Double( 220 );
        case POWER_VOLT_380_3PHASE:
            return new Double( 380 );
        case POWER_VOLT_230_1PHASE:
            return new Double( 230 );
        case POWER_VOLT_400_3PHASE:
            return new Double( 400 );
        case POWER_VOLT_240_1PHASE:
            return new Double( 240 );
        case POWER_VOLT_415_3PHASE:
            return new Double( 415 );
        default :
            return null;
        }
    }

    /**
     * Returns true only for the five three-phase codes. Null and unknown codes count as
     * single-phase.
     */
    private static boolean isThreePhase( Integer voltage )
    {
        if ( voltage == null )
        {
            return false;
        }

        switch ( voltage )
        {
        case POWER_VOLT_200_3PHASE:
        case POWER_VOLT_208_3PHASE:
        case POWER_VOLT_380_3PHASE:
        case POWER_VOLT_400_3PHASE:
        case POWER_VOLT_415_3PHASE:
            return true;
        default :
            return false;
        }
    }


    
    /**
     * Returns the cascade power unit (if any) on the given port of the unit.
     * 
     * If no cascade unit was found on the port, returns null.
     *
     * NOTE:  This makes the assumption that the id of this unit is the correct one.  Meaning,
     * that another carioca isn't sharing port resources we are interested in.
     * 
     * @param unit The carioca to search for a unit connection that matches the port
     * @param port The name of the port we are looking for a cascade unit connection.
     * @return Will be the unit attached to the cascade port if one was detected.  Otherwise null.
     */
    public static Unit getPowerCascadeUnit(Unit unit, String port )
    {
        Unit cascadeUnit = null;
        // Unlike getPduPower, this searches the target-side mappings. The first SPC or PMD
        // connection whose id equals the port, ignoring case, wins.
        List<UnitConnection> liMappings = unit.getTargetSideUnitMappings();
        for( UnitConnection uc : liMappings )
        {
            if( (uc.getType() == UnitConnection.TYPE_SPC || uc.getType() == UnitConnection.TYPE_PMD)
                && uc.getConnectionId().equalsIgnoreCase( port ) )
            {
                cascadeUnit = uc.getTargetSideUnit();
                break;
            }
        }
        return cascadeUnit;
    }

    /**
     * This routine builds the set of ordered voltage options that should be
     * presented to a user.
     *
     * @return the voltage options map to facilitate the contruction of a
     *         selection list.
     */
    public static TreeMap getVoltageOptions()
    {
        // Because the keys are strings, the TreeMap sorts them lexicographically: "0", "1", "10",
        // "11", "12", "2" and so on, regardless of the order they are put in. The "0" entry is a
        // blank choice.
        TreeMap newMap = new TreeMap();
        ResourceHandler rh = ResourceHandler.getInstance();

        
        newMap.put("0", " ");
        newMap.put("4", rh.getResource("data.symbols.spcVoltage"+"."+"4"));
        newMap.put("5", rh.getResource("data.symbols.spcVoltage"+"."+"5"));
        newMap.put("6", rh.getResource("data.symbols.spcVoltage"+"."+"6"));
        newMap.put("1", rh.getResource("data.symbols.spcVoltage"+"."+"1"));
        newMap.put("2", rh.getResource("data.symbols.spcVoltage"+"."+"2"));
        newMap.put("3", rh.getResource("data.symbols.spcVoltage"+"."+"3"));
        newMap.put("7", rh.getResource("data.symbols.spcVoltage"+"."+"7"));
        newMap.put("8", rh.getResource("data.symbols.spcVoltage"+"."+"8"));
        newMap.put("9", rh.getResource("data.symbols.spcVoltage"+"."+"9"));
        newMap.put("10", rh.getResource("data.symbols.spcVoltage"+"."+"10"));
        newMap.put("11", rh.getResource("data.symbols.spcVoltage"+"."+"11"));
        newMap.put("12", rh.getResource("data.symbols.spcVoltage"+"."+"12"));
        
        return newMap;
    }
    
    
    /**
     * Returns the leading numeric part (digits and dots) of the temperature string.
     */
    protected String parseTemp(String temp)
    {
        // Scans for the first character that is neither a digit nor a dot. For example, "24.5C"
        // gives "24.5", "C24" gives an empty string, an all-numeric string comes back unchanged,
        // and a null input throws.
        int idx = -1;
        
        for (int i=0; i < temp.length(); i++)
        {
           char ch = temp.charAt(i);
            
            if (!Character.isDigit(ch) && ch != '.')
            {
                idx = i;
                break;
            }
        }
        if (idx >= 0)
        {
           return (temp.substring(0, idx));
        }
        else
        {
            return temp;
        }
    }
}
