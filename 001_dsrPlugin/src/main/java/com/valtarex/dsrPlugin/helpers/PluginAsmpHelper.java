package com.valtarex.dsrPlugin.helpers;

import com.valtarex.dsrPlugin.controllers.PanelDefinition;
import com.valtarex.dsrPlugin.network.PluginAsmpConnection;
import com.valtarex.dsrPlugin.nmms.data.EnumDataFieldInfo;
import com.valtarex.dsrPlugin.nmms.data.FieldName;
import com.valtarex.dsrPlugin.nmms.interfaces.DataFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.DataFieldInfo;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsrPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This class provides several helper methods for the plug-in for getting and
 * setting MIB values through the unit's data feature interface or an
 * AsmpMibAccess.
 * 
 */

public class PluginAsmpHelper {
    // use this definition for Tracing in order to keep consistant
    public static final String TRACE_CONTEXT = "PluginAsmpHelper";

    // keys used in the map built for writeable enumerated fields
    public static final String SELECTED_VALUE = "SelectedValue";

    public static final String ENUM_VALUES = "EnumeratedValues";

    public static final String TRANS_VALUES = "TranslatedValues";

    public static final String UN_DEF_STRING = "---";

    private static ResourceHandler rh = ResourceHandler.getInstance();

    public PluginAsmpHelper() {
        super();
    }

    /**
     * This method accesses the AMP to get values for MIB values requested by
     * the panels variable definition.
     * 
     * @param entityMap
     *            map of the target being accessed
     * @param panel
     *            the Plan-View panel being executed
     * @param idx
     *            the index of the MIB Table needed (if any)
     * @return Map the mib values requested, or null if there is no panel
     * @throws Exception
     */
    public static Map getMibData(Map entityMap, PanelDefinition panel,
        String idx) throws UnknownHostException, IOException, Exception {
        Map retData = null;
        // A null panel returns null without contacting the unit.
        if (panel != null) {
            try {
                // create an Unit object
                retData = new HashMap();
                Unit unit = new Unit(entityMap);

                // Get the Nmm instances needed.
                Nmm nmm = unit.getNmm();

                // get the DataFeatureInterface so that we can get data
                DataFeatureInterface dfi = (DataFeatureInterface) nmm
                    .getFeatureInterface("Data");
                // Without a data interface nothing can be read, so the call fails rather than
                // returning an empty map.
                if (dfi == null) {
                    throw new DSViewException(
                        "Unable to find data interface for "
                            + unit.getName());
                }

                // retrieve the singular variables defined for the panel
                LinkedHashSet aoFieldIds = new LinkedHashSet();
                Map fields = panel.getFields();
                // varList must stay in this key order, because addFieldsToMap walks the same
                // keySet in step with varList; if two keys resolve to the same id, the set holds
                // it once but the list keeps both positions.
                Iterator keyIter = fields.keySet().iterator();
                ArrayList varList = new ArrayList();
                while (keyIter.hasNext()) {
                    String key = (String) keyIter.next();

                    // strip off the index if needed
                    String[] values = PluginAsmpHelper.getFieldInfo(
                        (String) fields.get(key), idx);
                    // A column "[]" index is wrapped again here, giving "Name[[]]", while an index
                    // such as "2" gives "Name[2]".
                    if (!values[1].equals("")) {
                        aoFieldIds.add(values[0] + "[" + values[1] + "]");
                        varList.add(values[0] + "[" + values[1] + "]");
                    } else {
                        aoFieldIds.add(values[0]);
                        varList.add(values[0]);
                    }
                }
                // The fetch is skipped when the panel has no plain fields; bean tables are still
                // read below.
                if (!aoFieldIds.isEmpty()) {
                    // get the field values
                    Map data = dfi.get(unit, aoFieldIds);
                    // add the returned values to the return data map
                    PluginAsmpHelper.addFieldsToMap(unit, dfi, panel
                        .getFields(), varList, data, retData);
                }

                Map beans = panel.getBeans();
                keyIter = beans.keySet().iterator();
                while (keyIter.hasNext()) {
                    String key = (String) keyIter.next();
                    PanelDefinition beanPanel = (PanelDefinition) beans
                        .get(key);
                    Map beanFields = beanPanel.getFields();
                    Iterator tableIter = beanFields.keySet().iterator();
                    LinkedHashSet tableVars = new LinkedHashSet();
                    varList = new ArrayList();
                    // Columns are listed in key order, and that order becomes the column order of
                    // every row built by addTableToMap.
                    while (tableIter.hasNext()) {
                        String fieldKey = (String) tableIter.next();
                        String[] values = PluginAsmpHelper.getFieldInfo(
                            (String) beanFields.get(fieldKey), "");
                        if (values[1].equals("")) {
                            tableVars.add(values[0]);
                            varList.add(values[0]);
                        } else {
                            // getFieldInfo already returns "[]" for a column, so plain
                            // concatenation gives "Name[]"; a fixed index such as "3" would give
                            // "Name3" with no brackets.
                            tableVars.add(values[0] + values[1]);
                            varList.add(values[0] + values[1]);
                        }
                    }
                    // get the field values
                    Map data = dfi.get(unit, tableVars);
                    // add the returned values to the return data map
                    PluginAsmpHelper.addTableToMap(unit, key, varList, data,
                        retData);
                }
            } catch (NmmOperationException noe) {
                Trace.logError(PluginAsmpHelper.TRACE_CONTEXT,
                    "Caught NmmOperationException on getting mib data for panel "
                        + panel.getName(), noe);
                throw noe;
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
        return retData;
    }

    /**
     * This method accesses the AMP to get values for MIB values requested by
     * the panels variable definition.
     * 
     * @param entityMap
     *            map of the target being accessed
     * @param panel
     *            the Plan-View panel being executed
     * @param idx
     *            the index of the MIB Table needed (if any)
     * @param loc
     *            the locale to use for data.symbols
     * @return Map the mib values requested, or null if there is no panel
     * @throws Exception
     */
    public static Map getMibDataSpecifyLocale(Map entityMap, PanelDefinition panel,
        String idx, Locale loc) throws UnknownHostException, IOException, Exception {
        Map retData = null;
        // A null panel returns null without contacting the unit.
        if (panel != null) {
            try {
                // create an Unit object
                retData = new HashMap();
                Unit unit = new Unit(entityMap);

                // Get the Nmm instances needed.
                Nmm nmm = unit.getNmm();

                // get the DataFeatureInterface so that we can get data
                DataFeatureInterface dfi = (DataFeatureInterface) nmm
                    .getFeatureInterface("Data");
                if (dfi == null) {
                    throw new DSViewException(
                        "Unable to find data interface for "
                            + unit.getName());
                }

                // retrieve the singular variables defined for the panel
                LinkedHashSet aoFieldIds = new LinkedHashSet();
                Map fields = panel.getFields();
                Iterator keyIter = fields.keySet().iterator();
                ArrayList varList = new ArrayList();
                while (keyIter.hasNext()) {
                    String key = (String) keyIter.next();

                    // strip off the index if needed
                    String[] values = PluginAsmpHelper.getFieldInfo(
                        (String) fields.get(key), idx);
                    // A column "[]" index is wrapped again here, giving "Name[[]]", while an index
                    // such as "2" gives "Name[2]".
                    if (!values[1].equals("")) {
                        aoFieldIds.add(values[0] + "[" + values[1] + "]");
                        varList.add(values[0] + "[" + values[1] + "]");
                    } else {
                        aoFieldIds.add(values[0]);
                        varList.add(values[0]);
                    }
                }
                if (!aoFieldIds.isEmpty()) {
                    // get the field values
                    Map data = dfi.get(unit, aoFieldIds);
                    // add the returned values to the return data map
                    PluginAsmpHelper.addFieldsToMap(unit, dfi, panel
                        .getFields(), varList, data, loc, retData);
                }

                Map beans = panel.getBeans();
                keyIter = beans.keySet().iterator();
                while (keyIter.hasNext()) {
                    String key = (String) keyIter.next();
                    PanelDefinition beanPanel = (PanelDefinition) beans
                        .get(key);
                    Map beanFields = beanPanel.getFields();
                    Iterator tableIter = beanFields.keySet().iterator();
                    LinkedHashSet tableVars = new LinkedHashSet();
                    varList = new ArrayList();
                    while (tableIter.hasNext()) {
                        String fieldKey = (String) tableIter.next();
                        String[] values = PluginAsmpHelper.getFieldInfo(
                            (String) beanFields.get(fieldKey), "");
                        if (values[1].equals("")) {
                            tableVars.add(values[0]);
                            varList.add(values[0]);
                        } else {
                            // getFieldInfo already returns "[]" for a column, so plain
                            // concatenation gives "Name[]"; a fixed index such as "3" would give
                            // "Name3" with no brackets.
                            tableVars.add(values[0] + values[1]);
                            varList.add(values[0] + values[1]);
                        }
                    }
                    // get the field values
                    Map data = dfi.get(unit, tableVars);
                    // add the returned values to the return data map
                    PluginAsmpHelper.addTableToMap(unit, key, varList, data,
                        loc, retData);
                }
            } catch (NmmOperationException noe) {
                Trace.logError(PluginAsmpHelper.TRACE_CONTEXT,
                    "Caught NmmOperationException on getting mib data for panel "
                        + panel.getName(), noe);
                throw noe;
            } catch (Exception ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
        return retData;
    }

    /**
     * This method accesses the AMP to get values for the MIB variables in the
     * given list.
     * 
     * @param entityMap
     *            map of the target being accessed
     * @param mibVars
     *            the list of MIB values that need to be accessed
     * @return Map the mib values requested
     * @throws Exception
     */
    public static Map getMibData(Map entityMap, ArrayList mibVars)
        throws Exception {
        // retrieve the singular variables requested
        LinkedHashSet aoFieldIds = new LinkedHashSet();
        ArrayList varList = new ArrayList();
        Iterator iter = mibVars.iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();

            // strip off the index if needed
            String[] values = PluginAsmpHelper.getFieldInfo(key, "");
            // A column "[]" index is wrapped again here, giving "Name[[]]", while an index such as
            // "2" gives "Name[2]".
            if (!values[1].equals("")) {
                aoFieldIds.add(values[0] + "[" + values[1] + "]");
                varList.add(values[0] + "[" + values[1] + "]");
            } else {
                aoFieldIds.add(values[0]);
                varList.add(values[0]);
            }
        }
        // create maps to store data.
        Map data = null;
        Map retData = new HashMap();

        try {
            // create an Unit object
            Unit unit = new Unit(entityMap);

            // Get the Nmm instances needed.
            Nmm nmm = unit.getNmm();

            // get the DataFeatureInterface so that we can get data
            DataFeatureInterface dfi = (DataFeatureInterface) nmm
                .getFeatureInterface("Data");
            if (dfi == null) {
                throw new DSViewException(
                    "Unable to find data interface for " + unit.getName());
            }

            if (!aoFieldIds.isEmpty()) {
                data = dfi.get(unit, aoFieldIds);
                PluginAsmpHelper.addVarsToMap(mibVars, varList, data, retData);
            }
        } catch (NmmOperationException noe) {
            Trace.logError(PluginAsmpHelper.TRACE_CONTEXT,
                "Caught NmmOperationException on getMibData.", noe);
            throw noe;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return retData;
    }

    /**
     * This method accesses the AMP to get the table columns in the given list.
     * 
     * @param entityMap
     *            map of the target being accessed
     * @param mibVars
     *            the list of MIB table columns that need to be accessed
     * @return Map the table rows by index, or an empty map if no columns were
     *         requested
     * @throws Exception
     */
    public static Map getMibTableData(Map entityMap, ArrayList mibVars)
        throws Exception {
        // retrieve the table columns requested
        LinkedHashSet aoFieldIds = new LinkedHashSet();
        ArrayList varList = new ArrayList();
        Iterator iter = mibVars.iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();

            // strip off the index if needed
            String[] values = PluginAsmpHelper.getFieldInfo(key, "");
            // Only whole-column names are kept, whether written as "Name" or "Name[]", and both
            // are sent as "Name[]"; a name with a fixed index such as "Name[3]" is dropped from
            // the request.
            if (values[1].equals("") || values[1].equals("[]")) {
                aoFieldIds.add(values[0] + "[]");
                varList.add(values[0] + "[]");
            }
        }
        // create maps to store data.
        Map data = null;
        Map retData = new HashMap();

        try {
            // create an Unit object
            Unit unit = new Unit(entityMap);

            // Get the Nmm instances needed.
            Nmm nmm = unit.getNmm();

            // get the DataFeatureInterface so that we can get data
            DataFeatureInterface dfi = (DataFeatureInterface) nmm
                .getFeatureInterface("Data");
            if (dfi == null) {
                throw new DSViewException(
                    "Unable to find data interface for " + unit.getName());
            }

            if (!aoFieldIds.isEmpty()) {
                data = dfi.get(unit, aoFieldIds);
                PluginAsmpHelper.addTableToMap(unit, "main", varList, data,
                    retData);

                // Only the rows of the single table built under the name "main" are returned; the
                // empty retData below is reached only when no column was requested.
                return (Map) retData.get("main");
            }
        } catch (NmmOperationException noe) {
            Trace.logError(PluginAsmpHelper.TRACE_CONTEXT,
                "Caught NmmOperationException on getMibData.", noe);
            throw noe;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return retData;
    }

    /**
     * This method accesses the AMP to get the table columns in the given list.
     * 
     * @param entityMap
     *            map of the target being accessed
     * @param mibVars
     *            the list of MIB table columns that need to be accessed
     * @param loc
     *            the locale to use for data.symbols
     * @return Map the table rows by index, or an empty map if no columns were
     *         requested
     * @throws Exception
     */
    public static Map getMibTableDataSpecifyLocale(Map entityMap, ArrayList mibVars, Locale loc)
        throws Exception {
        // retrieve the table columns requested
        LinkedHashSet aoFieldIds = new LinkedHashSet();
        ArrayList varList = new ArrayList();
        Iterator iter = mibVars.iterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();

            // strip off the index if needed
            String[] values = PluginAsmpHelper.getFieldInfo(key, "");
            // Only whole-column names are kept, whether written as "Name" or "Name[]", and both
            // are sent as "Name[]"; a name with a fixed index such as "Name[3]" is dropped from
            // the request.
            if (values[1].equals("") || values[1].equals("[]")) {
                aoFieldIds.add(values[0] + "[]");
                varList.add(values[0] + "[]");
            }
        }
        // create maps to store data.
        Map data = null;
        Map retData = new HashMap();

        try {
            // create an Unit object
            Unit unit = new Unit(entityMap);

            // Get the Nmm instances needed.
            Nmm nmm = unit.getNmm();

            // get the DataFeatureInterface so that we can get data
            DataFeatureInterface dfi = (DataFeatureInterface) nmm
                .getFeatureInterface("Data");
            if (dfi == null) {
                throw new DSViewException(
                    "Unable to find data interface for " + unit.getName());
            }

            if (!aoFieldIds.isEmpty()) {
                data = dfi.get(unit, aoFieldIds);
                PluginAsmpHelper.addTableToMap(unit, "main", varList, data, loc,
                    retData);

                // Only the rows of the single table built under the name "main" are returned; the
                // empty retData below is reached only when no column was requested.
                return (Map) retData.get("main");
            }
        } catch (NmmOperationException noe) {
            Trace.logError(PluginAsmpHelper.TRACE_CONTEXT,
                "Caught NmmOperationException on getMibData.", noe);
            throw noe;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
        return retData;
    }

    /**
     * Loops through an an Map of mibValue data to add to a Map to return
     * converted for the plug-in.
     * 
     * @devnote If a problem occurs with returned variable, place a "---"
     *          indication character into that location instead.
     * @param mibVars
     *            the variable list requested (names that the plug-in
     *            understands)
     * @param varList
     *            the variable list as the mib call requested
     * @param mibValues
     *            the map of values returned by the mib access
     * @param retData
     *            the map to store the values in
     */

    protected static void addVarsToMap(ArrayList mibVars, ArrayList varList,
        Map mibValues, Map retData) {
        // mibVars and varList are read in step, so they must have the same length and order; for
        // the same reason, the callers append to varList once for every requested name.
        Iterator iter = mibVars.iterator();
        Iterator dataIter = varList.iterator();
        // loop through the variables in the definition
        int idx = 0;
        while (iter.hasNext()) {
            String ampKey = (String) iter.next();
            String dataKey = (String) dataIter.next();

            Object obj = mibValues.get(dataKey);
            // if we got a value in return
            if (obj != null) {
                // Numeric strings become Long and any other string stays a String; for example,
                // "42" is stored as 42L and "on" as "on".
                if (obj instanceof String) {
                    try {
                        // try to convert them to Longs if we can
                        long lValue = Long.parseLong((String) obj);
                        retData.put(ampKey, new Long(lValue));
                    } catch (Exception e) {
                        // if we can't, just store them as a string
                        retData.put(ampKey, obj);
                    }
                } else if (obj instanceof IpAddress) {
                    // IpAddress classes have is value listed in the toString() of themselves
                    retData.put(ampKey, obj.toString());
                } else if (obj instanceof Integer || obj instanceof Long) {
                    retData.put(ampKey, obj);
                } else if (obj instanceof byte[]) {
                    // byte arrays are stored as they are
                    retData.put(ampKey, obj);
                }
            }
            // for invalid fields place a "---" in the No/Unknown Value location
            else {
                retData.put(ampKey, PluginAsmpHelper.UN_DEF_STRING);
            }
        }
    }

    /**
     * Loops through an an Map of mibValue data to add to a Map to return
     * converted for the plug-in.
     * 
     * @devnote If a problem occurs with returned variable, place a "---"
     *          indication character into that location instead.
     * @param unit
     *          the unit we have the Mibs for
     * @param dfi
     *          the data feature interface for the unit
     * @param fields
     *          the fields being requested
     * @param aoFields
     *          the aoFields in a particular format
     * @param aoValues
     *          the data returned from the mib call
     * @param retData
     *          the map to store all of the results in
     * @throws NmmOperationException
     */
    protected static void addFieldsToMap(Unit unit, DataFeatureInterface dfi,
        Map fields, ArrayList aoFields, Map aoValues, Map retData)
        throws NmmOperationException {
        // loop through the variables in the definition
        Iterator iter = fields.keySet().iterator();
        // fields must be iterated in the same order as when aoFields was built from it; a
        // different order would pair a value with the wrong key.
        Iterator dataIter = aoFields.iterator();
        int idx = 0;
        while (iter.hasNext()) {
            String ampKey = (String) iter.next();
            String dataKey = (String) dataIter.next();


            Object obj = aoValues.get(dataKey);
            // if we got a value in return
            if (obj != null) {
                FieldName fn = new FieldName(dataKey);
                // The info is looked up by the bare name first, and if none is found, by the full
                // id including its index.
                DataFieldInfo df = dfi.getFieldInfo(unit, fn.getName());
                // if the info object came back empty for the truncated
                // name, then use the name retrieved from the call
                if (df == null) {
                    df = dfi.getFieldInfo(unit, dataKey);
                }
                // to get enum list and translate values.
                if (df instanceof EnumDataFieldInfo && df.isWriteable()) {
                    Set enums = ((EnumDataFieldInfo) df).getValues();

                    HashMap enumMap = new HashMap();
                    enumMap.put(PluginAsmpHelper.SELECTED_VALUE, obj
                        .toString());
                    ArrayList enumList = new ArrayList();
                    ArrayList transList = new ArrayList();
                    Iterator setIter = enums.iterator();
                    while (setIter.hasNext()) {
                        String key = (String) setIter.next();
                        // add to the enumList
                        enumList.add(key);
                        String transValue = PluginAsmpHelper.rh.getResource(
                            "data.symbols." + fn.getName() + "." + key);
                        // add to the transList if there is a symbol
                        if (transValue != null) {
                            transList.add(transValue);
                        } else {
                            transList.add(">>>>> " + key + " <<<<<");
                        }
                    }
                    enumMap.put(PluginAsmpHelper.ENUM_VALUES, enumList);
                    enumMap.put(PluginAsmpHelper.TRANS_VALUES, transList);

                    retData.put(ampKey, enumMap);
                }
                // if it is a String, check for data symbol/enum value
                else if (obj instanceof String) {
                    String transValue = PluginAsmpHelper.rh.getResource(
                        "data.symbols." + fn.getName() + "." + (String) obj);
                    if (transValue != null) {
                        retData.put(ampKey, transValue);
                    } else {
                        try {
                            // try to convert them to Longs if we can
                            long lValue = Long.parseLong((String) obj);
                            retData.put(ampKey, new Long(lValue));
                        } catch (Exception e) {
                            // if we can't, just store them as a string
                            retData.put(ampKey, obj);
                        }
                    }
                } else if (obj instanceof IpAddress) {
                    // IpAddress classes have is value listed in the toString() of themselves
                    retData.put(ampKey, obj.toString());
                } else if (obj instanceof Integer || obj instanceof Long) {
                    retData.put(ampKey, obj);
                }
            }
            // for invalid fields place a "---" in the No/Unknown Value location
            else {
                retData.put(ampKey, PluginAsmpHelper.UN_DEF_STRING);
            }
        }
    }

    /**
     * Loops through an an Map of mibValue data to add to a Map to return
     * converted for the plug-in.
     * 
     * @devnote If a problem occurs with returned variable, place a "---"
     *          indication character into that location instead.
     * @param unit
     *          the unit we have the Mibs for
     * @param dfi
     *          the data feature interface for the unit
     * @param fields
     *          the fields being requested
     * @param aoFields
     *          the aoFields in a particular format
     * @param aoValues
     *          the data returned from the mib call
     * @param resourceLocale
     *          the resource locale to use for symbols
     * @param retData
     *          the map to store all of the results in
     * @throws NmmOperationException
     */
    protected static void addFieldsToMap(Unit unit, DataFeatureInterface dfi,
        Map fields, ArrayList aoFields, Map aoValues, Locale resourceLocale, 
        Map retData) throws NmmOperationException {
        // loop through the variables in the definition
        Iterator iter = fields.keySet().iterator();
        // fields must be iterated in the same order as when aoFields was built from it; a
        // different order would pair a value with the wrong key.
        Iterator dataIter = aoFields.iterator();
        int idx = 0;
        while (iter.hasNext()) {
            String ampKey = (String) iter.next();
            String dataKey = (String) dataIter.next();


            Object obj = aoValues.get(dataKey);
            // if we got a value in return
            if (obj != null) {
                FieldName fn = new FieldName(dataKey);
                DataFieldInfo df = dfi.getFieldInfo(unit, fn.getName());
                // if the info object came back empty for the truncated
                // name, then use the name retrieved from the call
                if (df == null) {
                    df = dfi.getFieldInfo(unit, dataKey);
                }
                // to get enum list and translate values.
                if (df instanceof EnumDataFieldInfo && df.isWriteable()) {
                    Set enums = ((EnumDataFieldInfo) df).getValues();

                    HashMap enumMap = new HashMap();
                    enumMap.put(PluginAsmpHelper.SELECTED_VALUE, obj
                        .toString());
                    ArrayList enumList = new ArrayList();
                    ArrayList transList = new ArrayList();
                    Iterator setIter = enums.iterator();
                    while (setIter.hasNext()) {
                        String key = (String) setIter.next();
                        // add to the enumList
                        enumList.add(key);
                        // With no locale, no labels are built and TRANS_VALUES is left out of the
                        // map, so callers must allow for that key being absent.
                        if (resourceLocale != null)
                        {
                            String transValue = PluginAsmpHelper.rh.getResource(
                                "data.symbols." + fn.getName() + "." + key, resourceLocale);
                            // add to the transList if there is a symbol
                            if (transValue != null) {
                                transList.add(transValue);
                            } else {
                                transList.add(">>>>> " + key + " <<<<<");
                            }
                        }
                    }
                    enumMap.put(PluginAsmpHelper.ENUM_VALUES, enumList);
                    if (resourceLocale != null)
                        enumMap.put(PluginAsmpHelper.TRANS_VALUES, transList);

                    retData.put(ampKey, enumMap);
                }
                // if it is a String, check for data symbol/enum value
                else if (obj instanceof String) {
                    String transValue = null;
                    if (resourceLocale != null)
                    {
                        transValue = PluginAsmpHelper.rh.getResource(
                            "data.symbols." + fn.getName() + "." + (String) obj, resourceLocale);
                    }
                    if (transValue != null) {
                        retData.put(ampKey, transValue);
                    }
                    else
                    {
                        try {
                            // try to convert them to Longs if we can
                            long lValue = Long.parseLong((String) obj);
                            retData.put(ampKey, new Long(lValue));
                        } catch (Exception e) {
                            // if we can't, just store them as a string
                            retData.put(ampKey, obj);
                        }
                    }
                } else if (obj instanceof IpAddress) {
                    // IpAddress classes have is value listed in the toString() of themselves
                    retData.put(ampKey, obj.toString());
                } else if (obj instanceof Integer || obj instanceof Long) {
                    retData.put(ampKey, obj);
                }
            }
            // for invalid fields place a "---" in the No/Unknown Value location
            else {
                retData.put(ampKey, PluginAsmpHelper.UN_DEF_STRING);
            }
        }
    }

    /**
     * Loops through an an Map of Data to add to a Map to return converted for
     * the plug-in.
     * 
     * @devnote If a column is missing, place a "---" indication
     *          character into that location instead.
     * 
     * @param unit
     *          the unit we have the Mibs for
     * @param key
     *          the table name
     * @param aoTableIds
     *          the table ids general form (not resolved to specific indexes)
     * @param aoTableValues
     *          the values that were returned from the MIB call
     * @param retData
     *          the map to store all of the results in
     * @throws NmmOperationException
     */

    protected static void addTableToMap(Unit unit, String key,
        List aoTableIds, Map aoTableValues, Map retData)
        throws NmmOperationException {
        // stores the values from the values obtained from retrieve
        // unsorted since TreeMap will sort by key automatically
        TreeMap tableMap = new TreeMap();

        // we need to know the number of columns and
        // the order in which they are to be displayed (columns[])
        Object[] columns = aoTableIds.toArray();
        // the first column supplies the row indexes
        Map col1 = (Map) aoTableValues.get((String) columns[0]);
        // When the first column is absent, an empty table is still stored under key, so callers
        // always find an entry for it.
        if (col1 == null) {
            // didn't get an index field
            Trace.logInfo(PluginAsmpHelper.TRACE_CONTEXT,
                "Unabled to find the first column of table data: "
                    + columns[0]);
            retData.put(key, tableMap);
            return;
        }

        // get each index value in the table
        Iterator iter = col1.keySet().iterator();

        // store each value by putting them in an ArrayList
        // and then add to the tableMap
        while (iter.hasNext()) {
            // create an ArrayList to store the data
            ArrayList values = new ArrayList();
            // get the next key
            String idxKey = (String) iter.next();
            // loop through each of the columns for this index
            for (int i = 0; i < columns.length; i++) {
                FieldName fn = new FieldName((String) columns[i]);
                // get the next column
                Map col = (Map) aoTableValues.get((String) columns[i]);
                if (col != null && col.get(idxKey) != null) {
                    // get the value for that index in the column
                    Object value = col.get(idxKey);
                    String transValue = PluginAsmpHelper.rh.getResource(
                        "data.symbols." + fn.getName() + "."
                            + value.toString());
                    if (transValue != null) {
                        values.add(transValue);
                    } else {
                        if (value instanceof byte[]) {
                            // The array is cloned so that the table row does not share the array
                            // held in the fetched data.
                            values.add(((byte[]) value).clone());
                        } else {
                            try {
                                // try to convert them to Longs if we can
                                long lValue = Long.parseLong(value.toString());
                                values.add(new Long(lValue));
                            } catch (Exception e) {
                                // if we can't, just store them as a string
                                values.add(value.toString());
                            }
                        }
                    }
                } else {
                    // Something went wrong getting the value
                    values.add(PluginAsmpHelper.UN_DEF_STRING);
                }
            }// end of column loop
            // Mib indexes come in the format [x] or in our case column[x]
            idxKey = idxKey.replace("[", "");
            idxKey = idxKey.replace("]", "");
            tableMap.put(idxKey, values);
        }// end of the table loop
        retData.put(key, tableMap);
    }

    /**
     * Loops through an an Map of Data to add to a Map to return converted for
     * the plug-in.
     * 
     * @devnote If a column is missing, place a "---" indication
     *          character into that location instead.
     * 
     * @param unit
     *          the unit we have the Mibs for
     * @param key
     *          the table name
     * @param aoTableIds
     *          the table ids general form (not resolved to specific indexes)
     * @param aoTableValues
     *          the values that were returned from the MIB call
     * @param resourceLocale
     *          the locale to use for resource symbols
     * @param retData
     *          the map to store all of the results in
     * @throws NmmOperationException
     */

    protected static void addTableToMap(Unit unit, String key,
        List aoTableIds, Map aoTableValues, Locale resourceLocale, Map retData)
        throws NmmOperationException {
        // stores the values from the values obtained from retrieve
        // unsorted since TreeMap will sort by key automatically
        TreeMap tableMap = new TreeMap();

        // we need to know the number of columns and
        // the order in which they are to be displayed (columns[])
        Object[] columns = aoTableIds.toArray();
        // the first column supplies the row indexes
        Map col1 = (Map) aoTableValues.get((String) columns[0]);
        // When the first column is absent, an empty table is still stored under key, so callers
        // always find an entry for it.
        if (col1 == null) {
            // didn't get an index field
            Trace.logInfo(PluginAsmpHelper.TRACE_CONTEXT,
                "Unabled to find the first column of table data: "
                    + columns[0]);
            retData.put(key, tableMap);
            return;
        }

        // get each index value in the table
        Iterator iter = col1.keySet().iterator();

        // store each value by putting them in an ArrayList
        // and then add to the tableMap
        while (iter.hasNext()) {
            // create an ArrayList to store the data
            ArrayList values = new ArrayList();
            // get the next key
            String idxKey = (String) iter.next();
            // loop through each of the columns for this index
            for (int i = 0; i < columns.length; i++) {
                FieldName fn = new FieldName((String) columns[i]);
                // get the next column
                Map col = (Map) aoTableValues.get((String) columns[i]);
                if (col != null && col.get(idxKey) != null) {
                    // get the value for that index in the column
                    Object value = col.get(idxKey);
                    String transValue = null;
                    if (resourceLocale != null)
                    {
                        transValue = PluginAsmpHelper.rh.getResource(
                            "data.symbols." + fn.getName() + "."
                                + value.toString(), resourceLocale);
                    }
                    if (transValue != null) {
                        values.add(transValue);
                    } else {
                        if (value instanceof byte[]) {
                            // The array is cloned so that the table row does not share the array
                            // held in the fetched data.
                            values.add(((byte[]) value).clone());
                        } else {
                            try {
                                // try to convert them to Longs if we can
                                long lValue = Long.parseLong(value.toString());
                                values.add(new Long(lValue));
                            } catch (Exception e) {
                                // if we can't, just store them as a string
                                values.add(value.toString());
                            }
                        }
                    }
                } else {
                    // Something went wrong getting the value
                    values.add(PluginAsmpHelper.UN_DEF_STRING);
                }
            }// end of column loop
            // Mib indexes come in the format [x] or in our case column[x]
            idxKey = idxKey.replace("[", "");
            idxKey = idxKey.replace("]", "");
            tableMap.put(idxKey, values);
        }// end of the table loop
        retData.put(key, tableMap);
    }

    /**
     * This method splits the requested variable into its name and index,
     * replacing an index of "i" with the given index.
     * 
     * @param dataName
     *            String containing a variable from the plug-in's definition
     *            file
     * @param idx
     *            String containing an index (for a table read)
     * @return String[] the variable name and its index ("[]" for a whole
     *         column, "" for none)
     */

    public static String[] getFieldInfo(String dataName, String idx) {
        String[] values = new String[2];
        // if a single variable figure out what one
        if (dataName.contains("[]")) {
            int openIdx = dataName.indexOf('[');
            values[0] = new String(dataName.substring(0, openIdx));
            values[1] = new String("[]");
        } else if (dataName.contains("[")) {
            int openIdx = dataName.indexOf('[');
            // The index is taken between the first "[" and the first "]", and matching "i" ignores
            // case; for example "Temp[i]" with idx "4" gives {"Temp","4"} and "Temp[2]" gives
            // {"Temp","2"}. A name with "[" but no "]" makes substring throw.
            int closeIdx = dataName.indexOf(']');
            // if the index needs replacing, do it
            String nameIdx = dataName.substring(openIdx + 1, closeIdx);
            if (nameIdx.equalsIgnoreCase("i")) {
                values[0] = new String(dataName.substring(0, openIdx));
                values[1] = new String(idx);
            } else {
                // otherwise, we dont' need to change anything
                values[0] = new String(dataName.substring(0, openIdx));
                values[1] = new String(nameIdx);
            }
        } else {
            values[0] = new String(dataName);
            values[1] = new String("");
        }
        return values;
    }

    /**
     * Will get the data field info for a particular field name
     * 
     * @param unit
     *            the unit to get the data field from
     * @param field
     *            the field name
     * @return DataFieldInfo the DataFieldInfo for the field name requested
     * @throws NmmOperationException 
     */
    public static DataFieldInfo getDataFieldInfo(Unit unit, String field)
        throws NmmOperationException {
        DataFeatureInterface dfi = (DataFeatureInterface) unit.getNmm()
            .getFeatureInterface("Data");
        // Here a missing data interface is logged and gives null, instead of throwing as the
        // getters do.
        if (dfi == null) {
            Trace.logInfo(PluginAsmpHelper.TRACE_CONTEXT,
                "getDataFieldInfo - could not find " + field);
            return null;
        }
        return dfi.getFieldInfo(unit, field);
    }

    /**
     * Sends the values to the unit through its data feature interface to be
     * changed.
     * 
     * @param unit
     *            the Unit object for the connection
     * @param mibValueMap
     *            the name value pairs of new data to set
     * @throws Exception
     */
    public static void setMibData(Unit unit, Map mibValueMap) throws Exception {
        try {
            // Get the Nmm instances needed.
            Nmm nmm = unit.getNmm();

            // get the DataFeatureInterface so that we can set data
            DataFeatureInterface dfi = (DataFeatureInterface) nmm
                .getFeatureInterface("Data");
            if (dfi == null) {
                throw new DSViewException(
                    "Unable to find data interface for " + unit.getName());
            }

            // go set the data.
            if (!mibValueMap.isEmpty()) {
                dfi.set(unit, mibValueMap);
            }
        } catch (NmmOperationException noe) {
            Trace.logError(PluginAsmpHelper.TRACE_CONTEXT,
                "Caught NmmOperationException on setMibData.", noe);
            throw noe;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }

    }

    /**
     * Sends the values to the unit described by the entity map to be changed.
     * 
     * @param entityMap
     *            map of the target being accessed
     * @param mibValueMap
     *            the name value pairs of new data to set
     * @throws Exception
     */
    public static void setMibData(Map entityMap, Map mibValueMap)
        throws Exception {
        Unit unit = new Unit(entityMap);
        PluginAsmpHelper.setMibData(unit, mibValueMap);
    }

    /**
     * Creates and AsmpMibAccess object to accept variables and send to be
     * changed.
     * 
     * @param conn
     *            the PluginAsmpConnection for the connection
     * @param mibValueMap
     *            map of the new values to set to names for the same values
     */
    public static void setMibData(PluginAsmpConnection conn, Map mibValueMap)
        throws Exception {
        // An empty map returns before any session or access object is made.
        if (mibValueMap.isEmpty()) {
            return;
        }
        try {
            // make a variables object to accept the values we are sending
            AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
            ama.set(mibValueMap);
        } catch (SnmpOperationException soException) {
            Trace
                .logError(
                    "BasicControlSupport:upgradeRipsOperation",
                    "got SnmpOperationException:" + soException);
            // SNMP failures are rethrown as communication errors, and every other failure as an
            // operation error, so callers see only NMM exception types.
            throw new NmmCommunicationException(soException);
        } catch (Exception e) {
            Trace.logError("BasicControlSupport:upgradeRipsOperation",
                "got Exception:" + e);
            throw new NmmOperationException(e);
        }
    }

    public static String getMacAddress(Map entityMap) throws Exception {
        String maAppliance = "";
        try {
            // the IfType column tells which interfaces are ethernet
            ArrayList vars = new ArrayList();
            vars.add("IfType[]");
            vars.add("MacAddress[]");
            // With no row-index column, getMibTableData returns an empty map and the loop adds
            // nothing, so the result stays "".
            Map values = PluginAsmpHelper.getMibTableData(entityMap, vars);
            Iterator iter = values.values().iterator();
            while (iter.hasNext()) {
                ArrayList al = (ArrayList) iter.next();
                // Column 0 holds IfType and column 1 holds MacAddress because the row lists follow
                // the order of vars; if IfType came back numeric it would be a Long here, and the
                // cast failure is swallowed by the catch below.
                if (((String) al.get(0)).equals("ethernet-csmacd")) {
                    // if nothing there yet, just add the address
                    if (maAppliance.length() == 0) {
                        maAppliance += (String) al.get(1);
                    } else {
                        // append the address to the list
                        maAppliance += ", " + (String) al.get(1);
                    }
                }
            }
        } catch (Exception ex) {
            // just return the mac address string if it is there
        }
        return maAppliance;
    }

    /**
     * This method will return the DHCP setting of the target.
     * 
     * @param entityMap
     *            the Map object to represent the connected target
     * @return a String representing the value of the DHCP setting, or null if
     *         it could not be read as a String
     */
    public static String getDhcpValue(Map entityMap) {
        String szDhcpValue = null;
        // get the mib value
        // create an ArrayList to hold the returned values
        ArrayList list = new ArrayList();
        list.add("networkDhcpControl");
        try {
            Map mibValues = PluginAsmpHelper.getMibData(entityMap, list);
            // Only a String is returned; addVarsToMap turns numeric strings into Long and a
            // missing value into "---", so a numeric setting or an unread variable also yields
            // null here, and "---" would be returned as is.
            Object dhcp = mibValues.get("networkDhcpControl");
            Trace
                .logInfo(
                    "dsrPluginConfigmanagement:getDhcpValue",
                    "getDhcpValue = " + dhcp + " instanceof String?"
                        + (dhcp instanceof String));
            if (dhcp instanceof String) {
                szDhcpValue = (String) dhcp;
            }
        } catch (SnmpOperationException soe) {
            Trace.logError("dsrPluginConfigmanagement:getDhcpValue",
                "SnmpOperationException error Mib Access failed for Dhcp value",
                soe);
        } catch (NmmCommunicationException nmm) {
            Trace.logError("dsrPluginConfigmanagement:getDhcpValue",
                "NmmCommunicationException error Mib Access failed for Dhcp value",
                nmm);
        } catch (NmmOperationException nmmoe) {
            Trace.logError("dsrPluginConfigmanagement:getDhcpValue",
                "NmmOperationException error Mib Access failed for Dhcp value",
                nmmoe);
        } catch (Exception e) {
            Trace.logError("dsrPluginConfigmanagement:getDhcpValue",
                "Exception error Mib Access failed for Dhcp value", e);
        }
        return szDhcpValue;
    }

    /**
     * This method will return the Oscar setting of the target.
     * 
     * @param entityMap
     *            the Map object to represent the connected target
     * @return a String representing the value of the Oscar setting, or null if
     *         it could not be read as a String
     */
    public static String getOscarValue(Map entityMap) {
        String szOscarValue = null;
        // get the mib value
        // create an ArrayList to hold the returned values
        ArrayList list = new ArrayList();
        list.add("oscarConfigControl");
        try {
            Map mibValues = PluginAsmpHelper.getMibData(entityMap, list);
            // Only a String is returned; addVarsToMap turns numeric strings into Long and a
            // missing value into "---", so a numeric setting or an unread variable also yields
            // null here, and "---" would be returned as is.
            Object oscar = mibValues.get("oscarConfigControl");
            Trace
                .logInfo(
                    "dsrPluginConfigmanagement:getOscarValue",
                    "getOscarValue = " + oscar + " instanceof String?"
                        + (oscar instanceof String));
            if (oscar instanceof String) {
                szOscarValue = (String) oscar;
            }
        } catch (SnmpOperationException soe) {
            Trace.logError("dsrPluginConfigmanagement:getOscarValue",
                "SnmpOperationException error Mib Access failed for Dhcp value",
                soe);
        } catch (NmmCommunicationException nmm) {
            Trace.logError("dsrPluginConfigmanagement:getOscarValue",
                "NmmCommunicationException error Mib Access failed for Dhcp value",
                nmm);
        } catch (NmmOperationException nmmoe) {
            Trace.logError("dsrPluginConfigmanagement:getOscarValue",
                "NmmOperationException error Mib Access failed for Dhcp value",
                nmmoe);
        } catch (Exception e) {
            Trace.logError("dsrPluginConfigmanagement:getOscarValue",
                "Exception error Mib Access failed for Dhcp value", e);
        }
        return szOscarValue;
    }

    /**
     * This method will return the translated value for the enum value of the variable.
     * 
     * @param mibVar the Mib Variable Name
     * @param enumValue the enumerated value to translate
     * @return String The translated value, or an empty string if there is none
     */
    public static String getDataSymbol(String mibVar, String enumValue) {
        String transValue = rh.getResource("data.symbols." + mibVar + "." + enumValue);
        // The lookup uses the default resource locale, and a missing symbol yields "" rather than
        // null.
        if(transValue == null)
            return new String("");
        else
            return transValue;
    }
}
