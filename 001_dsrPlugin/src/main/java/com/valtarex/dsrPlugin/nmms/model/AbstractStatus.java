package com.valtarex.dsrPlugin.nmms.model;

/**
 * Base of the status read from a unit: the unit's OID, the outcome of the read and whether the
 * status is complete.
 * <p>
 * Outcome values as the Status feature sets them: 2 the unit answered, 1 the unit could not be
 * reached, 3 the unit answered with an error or unusable data, 0 not read yet.
 */
public abstract class AbstractStatus
{
    protected long    m_lOid;
    protected boolean m_bCompleteStatus;
    protected int     m_nStatus;

    /**
     * A status not read yet: outcome 0, not complete.
     */
    protected AbstractStatus(long lOid)
    {
        // Outcome 0 with the complete flag false marks a status that has not been read. A later
        // read has to set both values.
        this(lOid, false, 0);
    }

    protected AbstractStatus(long lOid, boolean bCompleteStatus, int nStatus)
    {
        m_lOid = lOid;
        m_bCompleteStatus = bCompleteStatus;
        m_nStatus = nStatus;
    }

    /**
     * @param nStatus the outcome of the read (see the class comment)
     */
    public void setStatus(int nStatus)
    {
        m_nStatus = nStatus;
    }

    /**
     * @param bCompleteStatus true when the status holds everything the unit reported
     */
    public void setCompleteStatusIndicator(boolean bCompleteStatus)
    {
        m_bCompleteStatus = bCompleteStatus;
    }
}
