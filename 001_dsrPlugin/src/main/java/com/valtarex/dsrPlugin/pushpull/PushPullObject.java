/*
 * Base type for device names that are pushed to or pulled from a unit. Its defaults do nothing,
 * and each subclass overrides pushName and pullName with the MIB keys for its device type.
 */
package com.valtarex.dsrPlugin.pushpull;

import com.valtarex.dsrPlugin.network.PluginAsmpConnection;
import com.valtarex.dsrPlugin.services.NmmOperationException;

public class PushPullObject
{
    protected String m_catType = null;
    protected String m_name = null;
    /**
     * Row index of the MIB table, set by the subclasses' single-argument constructors.
     */
    protected String m_index = null;

    public PushPullObject()
    {
    }

    public PushPullObject(String name, String category)
    {
        m_name = name;
        m_catType = category;
    }

    public String getName()
    {
        return m_name;
    }

    public String getCategoryType()
    {
        return m_catType;
    }

    public boolean isSpc()
    {
        return false;
    }

    public boolean isKvmCascadeSwtich()
    {
        return false;
    }

    public void pushName(PluginAsmpConnection conn) throws NmmOperationException
    {
    }

    /**
     * Returns an empty string without contacting the unit.
     */
    public String pullName(PluginAsmpConnection conn) throws NmmOperationException
    {
        return "";
    }
}
