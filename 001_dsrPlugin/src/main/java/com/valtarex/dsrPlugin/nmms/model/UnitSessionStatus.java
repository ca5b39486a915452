/*
 * Adds a list of Session objects to an AbstractStatus for a unit oid; the list starts empty in
 * both constructors. addSession appends to it, and getSessions returns the live list, so callers
 * see later additions.
 */
package com.valtarex.dsrPlugin.nmms.model;

import java.util.ArrayList;
import java.util.List;

public class UnitSessionStatus extends AbstractStatus
{
    private static final String TRACE_CONTEXT = "UnitSessionStatus";

	private List m_sessionList;
	
    public UnitSessionStatus(long lOid)
    {
    	super(lOid);
		m_sessionList = new ArrayList();
    }

    public UnitSessionStatus(
    		long lOid, 
    		boolean bCompleteStatus,
    		int nStatus) 
    {
        super(lOid, bCompleteStatus, nStatus);
		m_sessionList = new ArrayList();
    }

    public void addSession(Session session){
		m_sessionList.add(session);
	}

    public List getSessions(){
		return m_sessionList;
	}
}
