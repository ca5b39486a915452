/*
 * Reads and writes a unit's extended properties, a map stored under "AvctExtendedProperties" in
 * the unit's entity map. updateExtProperties walks a map from MIB object names to column names and
 * skips columns that already hold a value. For each missing column it queries the device over an
 * ASMP connection, then saveExtProperties writes the result through RepositoryHandler, which must
 * already have been created. Resource text comes from the DSView utility service of the add-on
 * context.
 */
package com.valtarex.dsrPlugin.utils;

import com.valtarex.dsrPlugin.network.PluginAsmpConnection;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;

public class PluginUtils
{

    /**
     * Prefixed to every stored column value, so "abc" is stored as "column.customized.value.abc".
     */
    public static final String COLUMN_CUSTOMIZED_PREFIX = "column.customized.value.";

    public static final DSViewInterface getDsViewInstance()
    {
        return NmmAddonContextFactory.getNmmAddonContextFactory().getNmmAddonContext().getDSView();
    }

    public static String getResource(String value)
    {
        try
        {
            return getDsViewInstance().getUtilityService().getResource(value);
        }
        catch (Exception ex)
        {
            // Any failure, including an unavailable add-on context, is reported as a missing
            // resource keyed by the requested name.
            throw new MissingResourceException("missing resource", "", value);
        }
    }

    public static String getResource(String value, String defValue)
    {
        try
        {
            String val = getDsViewInstance().getUtilityService().getResource(value);

            // A null lookup result and a thrown exception both yield defValue.
            if (val == null)
                val = defValue;

            return val;
        }
        catch (Exception ex)
        {
            return defValue;
        }
    }

    public static void setDSRDefinedColumnValue(Map unitExtendedMap, String szColumnType, String szValue)
    {
        // Null and the "---" placeholder are skipped, leaving the map untouched.
        if (szValue != null && !szValue.equals("---"))
            unitExtendedMap.put(szColumnType, COLUMN_CUSTOMIZED_PREFIX + szValue);
    }

    /**
     * Goes through each property of the given map and, for every one not yet saved
     * in the unit's extended properties, fetches its MIB value from the device and saves it.
     * 
     * @param unit
     * @param extPropMap
     */
    public static void updateExtProperties(Unit unit, Map extPropMap)
    {
        Map entityMap = unit.getEntityMap();
        Iterator it = extPropMap.entrySet().iterator();
        while (it.hasNext())
        {
            Map.Entry entry = (Map.Entry) it.next();

            String szMibObjectName = (String) entry.getKey();
            String szMibObjectNameValue = (String) entry.getValue();

            // The column name, not the MIB name, is the key checked, because values are saved
            // under their column.
            String szColValue = PluginUtils.checkExtProperties(unit, szMibObjectNameValue);

            if (szColValue == null)
            {
                // the value doesn't exist, try to get it from the device
                HashSet hsMibObjectName = new HashSet();
                // Only one MIB object is queried per call, so each missing column opens and closes
                // its own device connection.
                hsMibObjectName.add(szMibObjectName);
                MibMap retMibValuesMap = PluginUtils.getMibValues(hsMibObjectName, entityMap);

                // A null result means the device query failed, and nothing is saved for this
                // property.
                if (retMibValuesMap != null)
                    PluginUtils.saveExtProperties(entityMap, retMibValuesMap, extPropMap);
            }
        }
    }

    /* Returns the value of the property in the unit's extended properties, or null */
    public static String checkExtProperties(Unit unit, String szProperty)
    {
        Map map = unit.getEntityMap();
        String szPropertyValue = null;
        if (map != null)
        {
            Map unitExtendedMap = (Map) map.get("AvctExtendedProperties");
            // A missing extended map is treated as empty, so the result is null, as it is when the
            // entity map itself is null.
            if (unitExtendedMap == null)
            {

                unitExtendedMap = new HashMap();
            }
            szPropertyValue = (String) unitExtendedMap.get(szProperty);

        }

        return szPropertyValue;

    }

    /**
     * Stores the MIB values that map to a column as extended properties of the unit.
     * 
     * @param entityMap
     * @param mibMap
     * @param colMap
     */
    public static void saveExtProperties(Map entityMap, Map mibMap, Map colMap)
    {
        if (mibMap != null)
        {
            Map unitExtendedMap = (Map)entityMap.get("AvctExtendedProperties");
            // This new map is not put back into entityMap, so it reaches the repository only
            // through updateMap below.
            if (unitExtendedMap == null)
            {
                unitExtendedMap = new HashMap();
            }

            for (Iterator it = mibMap.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry entry = (Map.Entry) it.next();
                String szKey = (String) entry.getKey();
                String szValue = (String) entry.getValue();
                // An entry with no matching column, or with a null value, is ignored.
                String szCol = PluginUtils.findColumnExtProperties(szKey, colMap);
                if (szValue != null && szCol != null)
                {

                    PluginUtils.setDSRDefinedColumnValue(unitExtendedMap, szCol, szValue);

                    Trace.logInfo("PluginUtils", "executeSave Column = " + szCol);
                    // The map can still be empty here when the value was "---" and nothing else
                    // was stored.
                    if (!unitExtendedMap.isEmpty())
                    {
                        try
                        {
                            /* Save the Ext Property to the database */
                            HashMap updateMap = new HashMap();

                            updateMap.put("AvctClassification", "avctUnit");

                            updateMap.put("AvctOid", entityMap.get("AvctOid"));

                            updateMap.put("AvctExtendedProperties", unitExtendedMap);

                            // Every save sends the whole extended map, including earlier entries,
                            // keyed by the unit's AvctOid.
                            RepositoryHandler.getInstance().updateElement(updateMap);

                        }
                        catch (DSViewException dsview)
                        {

                            // A database failure is only logged, and the loop continues with the
                            // next MIB entry.
                            Trace.logError("PluginUtils",
                                           "executeSave failed to save " + szCol + " value " + "to the database.");
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the column mapped to the given MIB object name, or null
     * 
     * @param szObjectName
     * @param mapColums
     * @return
     */
    public static String findColumnExtProperties(String szObjectName, Map mapColums)
    {
        String szCol = null;
        for (Iterator itCol = mapColums.entrySet().iterator(); itCol.hasNext();)
        {
            Map.Entry entryCol = (Map.Entry) itCol.next();
            String szKeyCol = (String) entryCol.getKey();
            String szValueCol = (String) entryCol.getValue();
            // Result keys carry an instance suffix, so column key "sysName" matches object
            // "SYSNAME[0]" (case ignored); if several keys match, the last one iterated wins.
            if (szObjectName.equalsIgnoreCase(szKeyCol + "[0]"))
            {
                szCol = szValueCol;
            }
        }

        return szCol;
    }

    /**
     * Returns the device's values for the requested MIB objects, or null when the SNMP get fails.
     */
    public static MibMap getMibValues(HashSet mibValueSet, Map entityMap)
    {
        PluginAsmpConnection conn = new PluginAsmpConnection();
        MibMap mibMapTable = null;
        try
        {
            // A failure to open is only logged; execution still goes on to the query below.
            conn.openConnection(entityMap);
        }
        catch (Exception ex)
        {
            Trace.logError("dsrPlugin", "UnknownHostException called", ex);
        }

        try
        {
            AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
            mibMapTable = ama.get(mibValueSet);

        }
        catch (SnmpOperationException soe)
        {
            Trace.logInfo("dsrPlugin", "pluginUtils: getMibValues called " + soe.getMessage());
        }
        finally
        {
            // The connection is closed whether the query succeeded or threw, and close errors are
            // logged rather than propagated.
            try
            {
                conn.closeConnection();
            }
            catch (Exception ex)
            {
                Trace.logError("dsrPlugin", "Error closing AMA ", ex);
            }
        }
        return mibMapTable;

    }

}
