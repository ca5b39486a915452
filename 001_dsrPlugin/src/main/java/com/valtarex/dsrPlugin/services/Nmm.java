package com.valtarex.dsrPlugin.services;

import com.valtarex.dsrPlugin.nmms.interfaces.FeatureInterface;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Parsed device-module definition holding id sets by type and feature implementations by name.
 */
public class Nmm
{
    private static final String TRACE_CONTEXT = "Nmm";

    /**
     * Mirrors the keys of m_hmFeatureInterfaces; addFeatureInterface updates both together.
     */
    private Set m_setFeatures;
    private HashMap m_hmFeatureInterfaces;
    private HashMap m_hmIds;

    public static final String ID_TYPE_DSVIEW = "dsview";
    public static final String ID_TYPE_AIDP = "aidp";
    public static final String ID_TYPE_SNMP = "snmp";
    public static final String ID_TYPE_MIGRATION_SNMP = "snmpToMigrate";
    public static final String ID_TYPE_PRODUCT_FAMILY = "productFamily";
    public static final String ID_TYPE_DEDICATED_CLI = "dedicatedCLI";
    public static final String ID_TYPE_UNIQUE_ID = "uniqueId";
    public static final String ID_TYPE_DSVIEW_API = "nmmApiType";
    public static final String ID_TYPE_FIRMWARE_FILE = "firmwareFile";
    public static final String ID_TYPE_CONFIG_FILE = "configFile";
    public static final String ID_TYPE_USERDB_FILE = "userdbFile";
    public static final String ID_TYPE_CONFIG_TEMPLATE = "configTemplateFile";
    public static final String ID_TYPE_VM_SUPPORT = "vmSupported";
    public static final String ID_TYPE_KM_PORT = "kmPort";
	public static final String ID_TYPE_VIDEO_PORT = "videoPort";
	public static final String ID_TYPE_VM_PORT = "vmPort";

    public Nmm() {
        m_setFeatures = new HashSet();
        m_hmFeatureInterfaces = new HashMap();
        m_hmIds = new HashMap();
    }

    /**
     * Determine if the specified feature is supported.
     * 
     * @param szFeature
     * @return true if supported, otherwise false
     * 
     */
    public boolean isFeatureSupported(String szFeature)
    {
        return m_setFeatures.contains(szFeature);
    }

    /**
     * Get the feature interface of the specified feature.
     * 
     * @param szFeature
     * @return The feature interface if supported, otherwise null
     * 
     */
    public FeatureInterface getFeatureInterface(String szFeature)
    {
        return (FeatureInterface) m_hmFeatureInterfaces.get(szFeature);
    }

    /**
     * Get all Ids of the specified type.
     * 
     * @param szIdType
     * @return The set of id values if found, otherwise null
     * 
     */
    public Set getIds(String szIdType)
    {
        // Returns the live internal set, so callers can change it.
        return (Set) m_hmIds.get(szIdType);
    }

    /**
     * Get a set of the id types present.
     * 
     * @return A Set containing Strings of all id types present
     * 
     */
    public Set getIdTypes()
    {
        // The view is read-only but follows later addId calls.
        return Collections.unmodifiableSet(m_hmIds.keySet());
    }

    /**
     * Get a single Id of the specified type. This method should be used only
     * when the assumption can be made that this Nmm will only contain a single
     * ID of this type. This method returns the first entry in the
     * corresponding set, which is ordered by insertion.
     * 
     * @param szIdType The type to search for
     * @return The single instance of the Id or null if not available
     * 
     */
    public String getId(String szIdType)
    {
        // Only meaningful for single-valued types; with several ids the first one inserted wins.
        Set setIds = getIds(szIdType);
        if (setIds == null) return null;

        Iterator iter = setIds.iterator();
        return iter.hasNext() ? (String) iter.next() : null;
    }

    /**
     * Get a map keyed for all id types.
     * 
     * @return unmodifiable map with id type as a key and a Set of String id
     *          values as a value
     * 
     */
    public Map getAllIds()
    {
        // The outer map is read-only, but the Sets inside it can still be changed.
        return Collections.unmodifiableMap(m_hmIds);
    }

    void addId(String szIdType, String szId)
    {
        Set set = (Set) m_hmIds.get(szIdType);
        if (set == null)
        {
            // LinkedHashSet keeps insertion order, which getId relies on. Duplicate ids are stored
            // once.
            set = new LinkedHashSet();
            m_hmIds.put(szIdType, set);
        }
        set.add(szId);
    }

    /**
     * A feature name added again replaces the earlier implementation.
     */
    void addFeatureInterface(String szFeatureName, FeatureInterface feature)
    {
        m_hmFeatureInterfaces.put(szFeatureName, feature);
        m_setFeatures.add(szFeatureName);
    }

    public String toString()
    {
        return "Unique ID[" + this.getId(Nmm.ID_TYPE_UNIQUE_ID) + "]";
    }

    /**
     * Throws NullPointerException when there is no uniqueId. equals is not overridden, so equal
     * ids do not make two Nmms equal.
     */
    public int hashCode()
    {
        return this.getId(Nmm.ID_TYPE_UNIQUE_ID).hashCode();
    }

    public boolean isNmmDisabled() {
        return false;
    }

	public boolean isNmmReady() {
		return true;
	}
}
