/*
 * Turns requested trap changes into ASMP set operations on one unit. configureTraps looks up the
 * unit's Trap feature and converts each property entry into a control-OID instance keyed by the
 * trap's configuration id. The value written is the enable or disable value from the inherited
 * init, so init must run first. It then opens one connection, writes every collected value in a
 * single set call and closes it.
 */
package com.valtarex.dsrPlugin.nmms.traps;

import com.valtarex.dsrPlugin.nmms.interfaces.TrapFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AsmpTrapConfigSupport extends AbstractTrapConfigSupport
{
	private static final String       TRACE_CONTEXT = "AsmpTrapConfigSupport";

	public AsmpTrapConfigSupport()
	{
		super();
	}

	@Override
	public void configureTraps(Unit unit, Properties trapConfigProps) throws NmmOperationException
	{
		// Without trap definitions no key can be resolved, so the whole request fails rather than
		// skipping entries.
		TrapFeatureInterface trapFeature = (TrapFeatureInterface) unit.getNmm().getFeatureInterface("Trap");

		if (trapFeature == null)
		{
			Trace.logError(TRACE_CONTEXT, "No traps associated with the unit");
			throw new NmmOperationException();
		}

		// FOR EACH TRAP IN THE PROPERTY LIST...
		Map confTrapsMap = new HashMap();
		Iterator iter = trapConfigProps.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry mapEntry = (Map.Entry) iter.next();
			String szKey = (String) mapEntry.getKey();
			String szValue = (String) mapEntry.getValue();

			int nGenericTrapId = 0;
			int nSpecificTrapId = 0;
			String szEnableDisable = m_szDisableTrapValue;
			try
			{
				// IF THERE IS A CHANGE TO THE TRAP...
				int nChange = Integer.parseInt(szValue);
				// Code 2 disables and 1 enables. Any other number, such as 0, means no change, and
				// the entry is skipped before its key is parsed. A non-numeric value or an id too
				// large for an int throws NumberFormatException, handled below.
				if (nChange == 2)
				{
					szEnableDisable = m_szDisableTrapValue;
				}
				else if (nChange == 1)
				{
					szEnableDisable = m_szEnableTrapValue;
				}
				// IF NO CHANGE, WE CAN SKIP IT
				else
				{
					Trace.logInfo(TRACE_CONTEXT, "No change for trap " + szKey);
					continue;
				}

				// THE KEY HAS THE FORM <GENERIC ID>.<SPECIFIC ID>
				Pattern pattern = Pattern.compile("(\\d+)[.](\\d+)");
				// matches() requires the whole key to fit, so "6.3" gives generic 6 and specific
				// 3, while "6" or "6.3.1" is rejected.
				Matcher matcher = pattern.matcher(szKey);
				if (!matcher.matches())
				{
					Trace.logError(TRACE_CONTEXT, "Unable to parse the key. " + szKey);
					throw new NmmOperationException();
				}
				nGenericTrapId = Integer.parseInt(matcher.group(1));
				nSpecificTrapId = Integer.parseInt(matcher.group(2));
			}
			catch (NumberFormatException nfException)
			{
				Trace.logError(TRACE_CONTEXT, "Invalid values specified for key or values", nfException);
				throw new NmmOperationException();
			}

			// LOOK UP THE PROPER TRAP INFO...
			TrapInfo trapInfo = trapFeature.getTrapInfo(nGenericTrapId, nSpecificTrapId);

			// One unknown or unconfigurable trap aborts the request, and since nothing has been
			// sent yet, no earlier entry is applied either.
			if ((trapInfo == null) || (!trapInfo.isConfigurable()))
			{
				Trace.logError(TRACE_CONTEXT, "Trap not defined for configuration. " + nGenericTrapId + "." + nSpecificTrapId);
				throw new NmmOperationException();
			}

			// FIGURE OUT THE TRAPCONFIG CONTROL INDEX...
			int nTrapConfigId = Integer.parseInt(trapInfo.getConfigurationId());

			// WE HAVE IT, LET'S SET IT...
			confTrapsMap.put(m_szTrapControlOid + "[" + nTrapConfigId + "]", szEnableDisable);
		}

		// Config id 12 yields the key controlOid + "[12]". If two entries share a config id, the
		// later one overwrites the earlier. An empty map returns here without opening a
		// connection.
		if (confTrapsMap.size() <= 0)
		{
			Trace.logInfo(TRACE_CONTEXT, "No traps needing conf change.");
			return;
		}

		NmmAsmpConnection conn = new NmmAsmpConnection();
		try
		{
			// SnmpOperationException and IOException become NmmCommunicationException; any other
			// failure becomes NmmOperationException.
			conn.openConnection(unit);

			Trace.logInfo(TRACE_CONTEXT, "Configuring " + confTrapsMap.size() + " traps");
			AsmpMibAccess asmpMibAccess = new AsmpMibAccess(conn.getAsmpSession());
			asmpMibAccess.set(confTrapsMap);
		}
		catch (SnmpOperationException soException)
		{
			Trace.logInfo(TRACE_CONTEXT, "Unable to configure trap destination.");
			throw new NmmCommunicationException(soException);
		}
		catch (IOException ioException)
		{
			Trace.logInfo(TRACE_CONTEXT, "Unable to configure trap destination.");
			throw new NmmCommunicationException(ioException);
		}
		catch (Exception exception)
		{
			Trace.logError(TRACE_CONTEXT, "Unable to configure trap destination", exception);
			throw new NmmOperationException(exception);
		}
		finally
		{
			// Close runs whether or not the set succeeded. A close failure is swallowed so it
			// cannot replace an exception already being thrown.
			try
			{
				conn.closeConnection();
			}
			catch (Exception ex)
			{
				// DO NOTHING
			}
		}
	}
}
