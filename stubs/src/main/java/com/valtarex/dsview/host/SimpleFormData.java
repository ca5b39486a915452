/*
 * Stand-in for the host application's panel framework (not part of this project): a form's
 * values, as the host keeps them.
 */
package com.valtarex.dsview.host;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.valtarex.dsview.external.nmmapi.controller.FormData;

/**
 * The prompts of a form (name, kind, required), their values, selections and options.
 */
public class SimpleFormData implements FormData
{
    private final Map m_hmClassifications = new LinkedHashMap();
    private final Set m_setRequired = new HashSet();
    private final Map m_hmValues = new HashMap();
    private final Map m_hmValueLists = new HashMap();
    private final Map m_hmOptions = new HashMap();

    /**
     * Puts a prompt on the form; a "combo", "list" or "table" prompt gets an empty options map.
     *
     * @param szName the field name
     * @param szClassification the prompt kind, e.g. "text", "combo", "checkbox"
     * @param bRequired whether the default card validation wants a value in it
     */
    public void addPrompt(String szName, String szClassification, boolean bRequired)
    {
        m_hmClassifications.put(szName, szClassification);
        if (bRequired)
        {
            m_setRequired.add(szName);
        }
        if ("combo".equals(szClassification) || "list".equals(szClassification) || "table".equals(szClassification))
        {
            m_hmOptions.put(szName, new LinkedHashMap());
        }
    }

    /**
     * @return the required prompts that have neither a value nor a selection
     */
    List getMissingRequired()
    {
        List missing = new ArrayList();
        for (Object name : m_hmClassifications.keySet())
        {
            String szValue = (String) m_hmValues.get(name);
            List values = (List) m_hmValueLists.get(name);
            if (m_setRequired.contains(name) && (szValue == null || szValue.length() == 0)
                && (values == null || values.isEmpty()))
            {
                missing.add(name);
            }
        }
        return missing;
    }

    /**
     * @param szName the field
     * @return its value, or null
     */
    public String getPropertyValue(String szName)
    {
        return (String) m_hmValues.get(szName);
    }

    /**
     * @param szName the field
     * @param szValue its new value
     */
    public void setPropertyValue(String szName, String szValue)
    {
        m_hmValues.put(szName, szValue);
    }

    /**
     * @param szName a multi-select field
     * @return its selected values (empty when none)
     */
    public List getPropertyValues(String szName)
    {
        List values = (List) m_hmValueLists.get(szName);
        return values == null ? new ArrayList() : values;
    }

    /**
     * @param szName a multi-select field
     * @param values its selected values
     */
    public void setPropertyValues(String szName, List values)
    {
        m_hmValueLists.put(szName, new ArrayList(values));
    }

    /**
     * @param szName the field
     * @return its live options map, or null when the prompt has no options
     */
    public Map getPropertyOptionsMap(String szName)
    {
        return (Map) m_hmOptions.get(szName);
    }

    /**
     * @param szName the field
     * @return its prompt kind, or null when it is not on the form
     */
    public String getPromptClassification(String szName)
    {
        return (String) m_hmClassifications.get(szName);
    }

    /**
     * @return the names of the prompts, in the order they were added
     */
    public Collection getPropertyNames()
    {
        return new ArrayList(m_hmClassifications.keySet());
    }
}
