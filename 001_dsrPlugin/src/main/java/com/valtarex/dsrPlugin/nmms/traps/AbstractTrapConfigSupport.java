package com.valtarex.dsrPlugin.nmms.traps;

import com.valtarex.dsrPlugin.nmms.interfaces.TrapConfigFeatureInterface;
import com.valtarex.dsrPlugin.nmms.interfaces.TrapFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.TrapConfig;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Element;

/**
 * Base for trap configuration features: reads the control OID and the enable/disable values from
 * the interface element, and lists configurable traps from the unit's "Trap" feature.
 */
public abstract class AbstractTrapConfigSupport implements TrapConfigFeatureInterface
{
	private static final String       TRACE_CONTEXT = "AbstractTrapConfigSupport";
	protected String m_szTrapControlOid = null;
	protected String m_szEnableTrapValue;
	protected String m_szDisableTrapValue;

	public AbstractTrapConfigSupport()
	{
		super();
	}

	@Override
	public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
	{
		Trace.logInfo(TRACE_CONTEXT, "init()");
		m_szTrapControlOid = interfaceElement.getAttribute("controlOid");
		m_szEnableTrapValue = interfaceElement.getAttribute("controlEnableValue");
		m_szDisableTrapValue = interfaceElement.getAttribute("controlDisableValue");

		// DOM getAttribute returns an empty string, not null, for a missing attribute.
		if ((m_szTrapControlOid.length() == 0) || (m_szEnableTrapValue.length() == 0) || (m_szDisableTrapValue.length() == 0))
		{
			Trace.logError(TRACE_CONTEXT, "Invalid attributes..." );
			throw new ExceptionRequestFailed();
		}
	}

	@Override
	public List getConfigurableTraps(Nmm nmm) throws NmmOperationException
	{

		// Configurable traps come from the separate "Trap" feature, so that feature must be
		// registered on the same Nmm.
		TrapFeatureInterface trapFeature = (TrapFeatureInterface) nmm.getFeatureInterface("Trap");

		if (trapFeature == null)
		{
			Trace.logError("BasicTrapConfigSupport:getConfigurableTraps", "Unable to Locate Trap definitions needed by BasicConfig support");
			// A missing Trap feature yields an empty list rather than an error.
			return new ArrayList();
		}

		// Create List of TrapConfigs which identifies all traps which can be configured
		List trapConfigList = new ArrayList();

		// Walk through the mibii traps, adding any that are configurable
		Set setMibIITraps = trapFeature.getMibIITraps();
		Iterator iter = setMibIITraps.iterator();

		while (iter.hasNext())
		{
			// MIB-II traps are keyed by generic id with specific id 0, matching the lookup in
			// getTrapInfo.
			int nTrapId = ((Integer) iter.next()).intValue();
			TrapInfo trapInfo = trapFeature.getTrapInfo(nTrapId, 0);

			// If no trap info or the trap ins't configurable, just skip it
			if ((trapInfo == null) || (!trapInfo.isConfigurable()))
			{
				continue;
			}

			// The trap is configurable so add it
			TrapConfig tc = new TrapConfig();
			tc.setChange(0);
			tc.setEnterpriseId(null);
			tc.setTrapId(nTrapId);
			// isConfigurable only guarantees a non-empty config id; a non-numeric one throws
			// NumberFormatException out of this method.
			tc.setConfigId(Integer.parseInt(trapInfo.getConfigurationId()));
			trapConfigList.add(tc);
		}

		// Walk through the enterprise traps, adding any that are configurable
		Set setEnterpriseTraps = trapFeature.getEnterpriseTraps();
		Iterator iterEnterpriseTraps = setEnterpriseTraps.iterator();

		while (iterEnterpriseTraps.hasNext())
		{
			int nTrapId = ((Integer) iterEnterpriseTraps.next()).intValue();
			// Enterprise traps are looked up under the enterprise-specific generic id, with their
			// own id as the specific id.
			TrapInfo trapInfo = trapFeature.getTrapInfo(TrapConfig.ENTERPRISE_SPECIFIC_TRAP_ID, nTrapId);

			// If no trap info or the trap ins't configurable, just skip it
			if ((trapInfo == null) || (!trapInfo.isConfigurable()))
			{
				continue;
			}

			// The trap is configurable, so add it
			TrapConfig tc = new TrapConfig();
			tc.setChange(0);
			// Only enterprise traps carry the enterprise id; MIB-II entries leave it null.
			tc.setEnterpriseId(nmm.getId("snmp"));
			tc.setTrapId(nTrapId);
			tc.setConfigId(Integer.parseInt(trapInfo.getConfigurationId()));
			trapConfigList.add(tc);
		}

		return trapConfigList;
	}
}
