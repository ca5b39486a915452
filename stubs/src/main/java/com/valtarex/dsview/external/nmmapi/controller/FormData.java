/*
 * Stand-in for the host application's panel framework (not part of this project): the values of
 * a form.
 */
package com.valtarex.dsview.external.nmmapi.controller;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Field values, selections and options of a card or deck form.
 */
public interface FormData
{
    /**
     * @param szName the field
     * @return its value, or null
     */
    String getPropertyValue(String szName);

    /**
     * @param szName the field
     * @param szValue its new value (may be null or a HIDE_PROMPT marker)
     */
    void setPropertyValue(String szName, String szValue);

    /**
     * @param szName a multi-select field
     * @return its selected values
     */
    List getPropertyValues(String szName);

    /**
     * @param szName a multi-select field
     * @param values its selected values
     */
    void setPropertyValues(String szName, List values);

    /**
     * @param szName a combo, list or table field
     * @return its live options map (value to label, or row key to columns), or null when the
     *         field has no options
     */
    Map getPropertyOptionsMap(String szName);

    /**
     * @param szName the field
     * @return its prompt kind, e.g. "combo", "checkbox", "text"
     */
    String getPromptClassification(String szName);

    /**
     * @return the names of the fields on the form
     */
    Collection getPropertyNames();
}
