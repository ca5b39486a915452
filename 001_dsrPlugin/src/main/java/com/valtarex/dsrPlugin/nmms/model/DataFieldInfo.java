package com.valtarex.dsrPlugin.nmms.model;

/**
 * What the Data feature knows of a field: whether it can be written.
 */
public class DataFieldInfo
{
    /**
     * The flag is set only by the constructor, so it cannot change afterwards.
     */
    private boolean m_bWriteable;

    /**
     * @param bWriteable true if the field can be written
     */
    public DataFieldInfo(boolean bWriteable)
    {
        m_bWriteable = bWriteable;
    }

    /**
     * @return true if the field can be written
     */
    public boolean isWriteable()
    {
        return m_bWriteable;
    }
}
