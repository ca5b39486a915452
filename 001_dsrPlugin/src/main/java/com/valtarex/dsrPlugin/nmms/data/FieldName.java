package com.valtarex.dsrPlugin.nmms.data;

import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;

/**
 * A Data field id such as "dsrServerTableServerName[3]" or "spcSocketName[]", split into its name
 * and index part.
 */
public class FieldName
{
    private String m_szName;

    /**
     * @param szField the field id, with or without an index part
     */
    public FieldName(String szField)
    {
        // Only the first element of the helper's result is kept. No index is stored, so "x[3]" and
        // "x[]" end up with the same name.
        m_szName = PluginAsmpHelper.getFieldInfo(szField, "")[0];
    }

    /**
     * @return the field name without its index part, e.g. "dsrServerTableServerName"
     */
    public String getName()
    {
        // Never includes an index part, whatever index the field id had.
        return m_szName;
    }
}
