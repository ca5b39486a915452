package com.valtarex.dsrPlugin.nmms.model;

/**
 * A trap whose sending the user can switch on or off: a MIB-II trap (no enterprise id) or an
 * enterprise specific trap, and the row of the appliance's trap configuration table that
 * controls it.
 */
public class TrapConfig
{
    /**
     * SNMP generic trap id of enterprise specific traps.
     */
    public static final int ENTERPRISE_SPECIFIC_TRAP_ID = 6;

    private int    m_nChange;
    private String m_szEnterpriseId;
    private int    m_nTrapId;
    private int    m_nConfigId;

    public TrapConfig()
    {
        // Defaults: change 0 (none), no enterprise id (MIB-II), trap id 0, table row 0.
        m_nChange = 0;
        m_szEnterpriseId = null;
        m_nTrapId = 0;
        m_nConfigId = 0;
    }

    /**
     * @param nChange the change to make: 0 none, 1 enable, 2 disable
     */
    public void setChange(int nChange)
    {
        m_nChange = nChange;
    }

    /**
     * @param szEnterpriseId the enterprise OID of an enterprise specific trap, null for MIB-II
     */
    public void setEnterpriseId(String szEnterpriseId)
    {
        m_szEnterpriseId = szEnterpriseId;
    }

    public String getEnterpriseId()
    {
        return m_szEnterpriseId;
    }

    /**
     * @param nTrapId the generic trap id of a MIB-II trap, the specific id of an enterprise trap
     */
    public void setTrapId(int nTrapId)
    {
        m_nTrapId = nTrapId;
    }

    public int getTrapId()
    {
        return m_nTrapId;
    }

    /**
     * @param nConfigId the row of the trap configuration table that controls the trap
     */
    public void setConfigId(int nConfigId)
    {
        m_nConfigId = nConfigId;
    }

    /**
     * The trap's id as the TrapConfig feature takes it back: "generic.specific", i.e.
     * "trapId.0" for a MIB-II trap and "6.trapId" for an enterprise specific trap.
     *
     * @return the id
     */
    public String getId()
    {
        // An empty enterprise id counts as MIB-II, the same as null. For example, trap id 3
        // without an enterprise id gives "3.0", and trap id 12 with one gives "6.12".
        if (m_szEnterpriseId != null && m_szEnterpriseId.length() != 0)
        {
            return ENTERPRISE_SPECIFIC_TRAP_ID + "." + m_nTrapId;
        }
        return m_nTrapId + ".0";
    }
}
