/*
 * Adds a list of ConnectionStatus entries and two unit-level session flags to an AbstractStatus
 * for a unit oid; both flags are false after construction. Callers add connection statuses and set
 * the flags, and findConnectionStatus and anyActiveSessions then search that list.
 */
package com.valtarex.dsrPlugin.nmms.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UnitStatus extends AbstractStatus
{
	private static final String TRACE_CONTEXT = "UnitStatus";

	private List m_targetConnectionStatusList;
	private boolean m_bActiveSessions;
	private boolean m_bInfoOnAllSessions;

	public UnitStatus(long lOid)
	{
		super(lOid);
		m_targetConnectionStatusList = new ArrayList();
		m_bActiveSessions    = false;
		m_bInfoOnAllSessions = false;
	}

	public UnitStatus(long lOid, boolean bCompleteStatus, int nStatus)
	{
		super(lOid, bCompleteStatus, nStatus);
		m_targetConnectionStatusList = new ArrayList();
		m_bActiveSessions    = false;
		m_bInfoOnAllSessions = false;
	}

	public void addConnectionStatus(ConnectionStatus connectionStatus)
	{
		m_targetConnectionStatusList.add(connectionStatus);
	}

	public List getConnectionStatusList()
	{
		return m_targetConnectionStatusList;
	}

	/**
	 * Returns the first entry, in insertion order, whose connectionMatch accepts the port, cascade
	 * and rip values, or null if none does or the list is empty.
	 */
	public ConnectionStatus findConnectionStatus(
			int     nPort,
			int     nCascade,
			String  szRip )
	{
		Iterator connStatusIter = m_targetConnectionStatusList.iterator();

		while (connStatusIter.hasNext()) {
			ConnectionStatus connectionStatus = (ConnectionStatus)connStatusIter.next();

			if (connectionStatus.connectionMatch(nPort, nCascade, szRip))
				return connectionStatus;
		}

		return null;
	}

	public void setActiveSession (boolean bActiveSessions)
	{
		m_bActiveSessions = bActiveSessions;
	}

	public void setInfoOnAllSessions (boolean bInfoOnAllSessions)
	{
		m_bInfoOnAllSessions = bInfoOnAllSessions;
	}

	/**
	 * Reports the flag set by setInfoOnAllSessions; nothing here derives it from the connection
	 * list.
	 */
	public boolean infoOnAllActiveSessions ()
	{
		return m_bInfoOnAllSessions;
	}
	
	public boolean anyActiveSessions ()
	{
		// If any active session is set at the unit level, then return true
		if (m_bActiveSessions)
			return true;

		// Otherwise true as soon as one connection status reports isActive; an empty list with the
		// flag unset gives false.
		Iterator connStatusIter = m_targetConnectionStatusList.iterator();

		while (connStatusIter.hasNext()) {
			ConnectionStatus connectionStatus = (ConnectionStatus)connStatusIter.next();

			if (connectionStatus.isActive())
				return true;
		}

		return false;
	}
}
