/*
 * Builds the unit's trap catalogue from an XML element and answers lookups against it. init reads
 * each child element and, by tag, stores a TrapInfo in one of two maps: standard traps keyed by
 * generic id, or enterprise traps keyed by specific id. Configurable traps of either kind are also
 * indexed by numeric config id in a third, shared map. The lookup methods only read these maps, so
 * they return empty results or null until init has filled them.
 */
package com.valtarex.dsrPlugin.nmms.traps;

import com.valtarex.dsrPlugin.nmms.interfaces.TrapFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.TrapConfig;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.HashMap;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BasicTrapSupport implements TrapFeatureInterface
{
	private static final String       TRACE_CONTEXT = "BasicTrapSupport";
	/**
	 * Standard traps, keyed by generic trap id.
	 */
	protected HashMap                 m_hmMibIITraps;
	/**
	 * Enterprise traps, keyed by specific trap id.
	 */
	protected HashMap                 m_hmTraps;
	/**
	 * Shared by both kinds, so a standard and an enterprise trap with the same config id leave
	 * only the one parsed last.
	 */
	protected HashMap<Integer, TrapInfo> m_hmTrapsByConfig;

	/**
	 * The maps are created here so that the getters return empty sets rather than failing before
	 * init.
	 */
	public BasicTrapSupport()
	{
		super();
		m_hmMibIITraps = new HashMap();
		m_hmTraps = new HashMap();
		m_hmTrapsByConfig = new HashMap<Integer, TrapInfo>();
	}

	@Override
	public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
	{
		Trace.logInfo(TRACE_CONTEXT, "init()");
		// Non-element children such as whitespace text are ignored. Any element other than "mibii"
		// or "enterprise" fails the whole init.
		NodeList interfaceNodes = interfaceElement.getChildNodes();
		for (int n = 0; n < interfaceNodes.getLength(); n++)
		{
			Node interfaceNode = interfaceNodes.item(n);
			if (interfaceNode instanceof Element)
			{
				// cast it
				Element element = (Element) interfaceNode;

				// get the tag name
				String szTagName = element.getTagName();

				if (szTagName.equals("mibii"))
				{
					parseMibIIElement(element);
				}
				else if (szTagName.equals("enterprise"))
				{
					parseEnterpriseElement(element);
				}
				else
				{
					Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
					throw new ExceptionRequestFailed("interface element");
				}
			}
		}
	}

	/**
	 * A missing attribute comes back as an empty string, which fails Integer.parseInt. So id,
	 * auditcategory and auditid are all required numbers. configid may be absent, which makes the
	 * trap unconfigurable. A repeated id replaces the earlier entry.
	 */
	private void parseMibIIElement(Element elem) throws ExceptionRequestFailed
	{

		// get the id and validate
		String szTrapId = elem.getAttribute("id");
		int nTrapId = 0;
		try
		{
			nTrapId = Integer.parseInt(szTrapId);
		}
		catch (NumberFormatException nfe)
		{
			Trace.logError(TRACE_CONTEXT, "A trap tag was found but its id attribute was not valid.");
			throw new ExceptionRequestFailed("trap id attribute");
		}

		String szAuditCategory = elem.getAttribute("auditcategory");
		int nAuditCategory = 0;
		try
		{
			nAuditCategory = Integer.parseInt(szAuditCategory);
		}
		catch (NumberFormatException nfe)
		{
			Trace.logError(TRACE_CONTEXT, "A trap tag was found but its auditcategory attribute was not valid.");
			throw new ExceptionRequestFailed("trap auditcategory attribute");
		}

		String szAuditId = elem.getAttribute("auditid");
		int nAuditId = 0;
		try
		{
			nAuditId = Integer.parseInt(szAuditId);
		}
		catch (NumberFormatException nfe)
		{
			Trace.logError(TRACE_CONTEXT, "A trap tag was found but its auditid attribute was not valid.");
			throw new ExceptionRequestFailed("trap auditid attribute");
		}

		String szConfigId = elem.getAttribute("configid");

		TrapInfo trapinfo = new TrapInfo(nAuditCategory, nAuditId, szConfigId);
		m_hmMibIITraps.put(new Integer(nTrapId), trapinfo);
		// only configurable traps have a config id to index by
		if (trapinfo.isConfigurable())
		{
			try
			{
				// Only reached when configid is non-empty, so here it must also be numeric, e.g.
				// "abc" fails init.
				m_hmTrapsByConfig.put(new Integer(szConfigId), trapinfo);
			}
			catch (NumberFormatException nfe)
			{
				Trace.logError(TRACE_CONTEXT, "A trap tag was found but its configid attribute was not valid.");
				throw new ExceptionRequestFailed("trap configid attribute");
			}
		}
	}

	/**
	 * Same rules as parseMibIIElement, but the id is the enterprise-specific trap number and the
	 * result goes into m_hmTraps.
	 */
	private void parseEnterpriseElement(Element elem) throws ExceptionRequestFailed
	{

		// get the id and validate
		String szTrapId = elem.getAttribute("id");
		int nTrapId = 0;
		try
		{
			nTrapId = Integer.parseInt(szTrapId);
		}
		catch (NumberFormatException nfe)
		{
			Trace.logError(TRACE_CONTEXT, "A trap tag was found but its id attribute was not valid.");
			throw new ExceptionRequestFailed("trap id attribute");
		}

		String szAuditCategory = elem.getAttribute("auditcategory");
		int nAuditCategory = 0;
		try
		{
			nAuditCategory = Integer.parseInt(szAuditCategory);
		}
		catch (NumberFormatException nfe)
		{
			Trace.logError(TRACE_CONTEXT, "A trap tag was found but its auditcategory attribute was not valid.");
			throw new ExceptionRequestFailed("trap auditcategory attribute");
		}

		String szAuditId = elem.getAttribute("auditid");
		int nAuditId = 0;
		try
		{
			nAuditId = Integer.parseInt(szAuditId);
		}
		catch (NumberFormatException nfe)
		{
			Trace.logError(TRACE_CONTEXT, "A trap tag was found but its auditid attribute was not valid.");
			throw new ExceptionRequestFailed("trap auditid attribute");
		}

		String szConfigId = elem.getAttribute("configid");

		TrapInfo trapinfo = new TrapInfo(nAuditCategory, nAuditId, szConfigId);
		m_hmTraps.put(new Integer(nTrapId), trapinfo);
		// only configurable traps have a config id to index by
		if (trapinfo.isConfigurable())
		{
			try
			{
				m_hmTrapsByConfig.put(new Integer(szConfigId), trapinfo);
			}
			catch (NumberFormatException nfe)
			{
				Trace.logError(TRACE_CONTEXT, "A trap tag was found but its configid attribute was not valid.");
				throw new ExceptionRequestFailed("trap configid attribute");
			}
		}

	}

	@Override
	public int getAuditCategoryForTrap(boolean bEnterprise, int nTrap) throws NmmOperationException
	{
		// Returns -1 when the trap is unknown instead of throwing.
		TrapInfo trapinfo = getTrapInfo(bEnterprise, nTrap);
		if (trapinfo == null)
		{
			return -1;
		}
		return trapinfo.getAuditCategory();
	}

	@Override
	public int getAuditIdForTrap(boolean bEnterprise, int nTrap) throws NmmOperationException
	{
		TrapInfo trapinfo = getTrapInfo(bEnterprise, nTrap);
		if (trapinfo == null)
		{
			return -1;
		}
		return trapinfo.getAuditId();
	}

	@Override
	public Set getEnterpriseTraps() throws NmmOperationException
	{
		// keySet is a live view of the map, so it reflects any later puts.
		return m_hmTraps.keySet();
	}

	@Override
	public Set getEnumeratedTraps() throws NmmOperationException
	{
		return m_hmTrapsByConfig.keySet();
	}

	@Override
	public Set getMibIITraps() throws NmmOperationException
	{
		return m_hmMibIITraps.keySet();
	}

	@Override
	public TrapInfo getTrapInfo(int nGenericId, int nSpecificId) throws NmmOperationException
	{
		TrapInfo trapInfo = null;

		// Any generic id other than the enterprise-specific one is looked up as a standard trap,
		// and nSpecificId is ignored. Only the enterprise-specific id switches to m_hmTraps, keyed
		// by nSpecificId. For example, (ENTERPRISE_SPECIFIC_TRAP_ID, 7) reads enterprise trap 7.
		if (nGenericId != TrapConfig.ENTERPRISE_SPECIFIC_TRAP_ID)
		{
			trapInfo = (TrapInfo) m_hmMibIITraps.get(new Integer(nGenericId));
		}
		else
		{
			trapInfo = (TrapInfo) m_hmTraps.get(new Integer(nSpecificId));
		}

		return trapInfo;
	}

	/**
	 * Maps the boolean form onto the two-id form, passing 0 as the unused specific id for standard
	 * traps.
	 */
	public TrapInfo getTrapInfo(boolean bEnterprise, int nTrap) throws NmmOperationException
	{
		if (bEnterprise)
		{
			return getTrapInfo(TrapConfig.ENTERPRISE_SPECIFIC_TRAP_ID, nTrap);
		}
		else
		{
			return getTrapInfo(nTrap, 0);
		}
	}

	@Override
	public TrapInfo getTrapInfoByConfigId(int nConfigId) throws NmmOperationException
	{
		return (TrapInfo) m_hmTrapsByConfig.get(new Integer(nConfigId));
	}
}
