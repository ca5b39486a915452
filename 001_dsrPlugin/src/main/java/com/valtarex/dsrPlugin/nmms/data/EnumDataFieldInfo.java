package com.valtarex.dsrPlugin.nmms.data;

import com.valtarex.dsrPlugin.nmms.model.DataFieldInfo;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Info of an enumerated field: its symbols, in the order the UI lists them.
 */
public class EnumDataFieldInfo extends DataFieldInfo
{
    /**
     * Holds a copy of the constructor's set, so later changes to the caller's set do not reach
     * this field.
     */
    private Set m_setValues;

    /**
     * @param bWriteable true if the field can be written
     * @param setValues  the symbols, e.g. "enabled" and "disabled"; their order is kept
     */
    public EnumDataFieldInfo(boolean bWriteable, Set setValues)
    {
        super(bWriteable);
        // LinkedHashSet keeps the iteration order of the given set and drops duplicates. A null
        // set throws NullPointerException here.
        m_setValues = new LinkedHashSet(setValues);
    }

    /**
     * @return the symbols of the field, in order
     */
    public Set getValues()
    {
        // Returns the stored set itself, so a caller that changes it changes this field's symbols.
        return m_setValues;
    }
}
