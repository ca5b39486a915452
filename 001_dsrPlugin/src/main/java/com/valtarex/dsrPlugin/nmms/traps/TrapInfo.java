/*
 * Immutable record of one trap's audit category, audit id and optional configuration id, which is
 * kept as text.
 */
package com.valtarex.dsrPlugin.nmms.traps;

public class TrapInfo
{
	private int    m_nAuditCategory;
	private int    m_nAuditId;
	private String m_szConfigId;

	public TrapInfo(int nAuditCategory, int nAuditId, String szConfigId)
	{
		m_nAuditCategory = nAuditCategory;
		m_nAuditId = nAuditId;
		m_szConfigId = szConfigId;
	}

	public int getAuditCategory()
	{
		return m_nAuditCategory;
	}

	public int getAuditId()
	{
		return m_nAuditId;
	}

	public String getConfigurationId()
	{
		return m_szConfigId;
	}

	/**
	 * A null or empty configuration id makes the trap not configurable.
	 */
	public boolean isConfigurable()
	{
		if ((m_szConfigId == null) || (m_szConfigId.length() <= 0))
		{
			return false;
		}
		return true;
	}
}
