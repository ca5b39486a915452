/*
 * Enrolls a unit by making sure this host's address is in the unit's trap destination table, over
 * an ASMP session. enroll reads its settings from the Properties and opens a connection. It reads
 * the whole table and stops early if the local address is already there. Otherwise it writes the
 * address into an entry holding the unused value, or into a forced index. The connection is closed
 * on every path, and de-enrollment leaves the unit unchanged.
 */
package com.valtarex.dsrPlugin.nmms.enrollment;

import com.valtarex.dsrPlugin.nmms.interfaces.EnrollmentOperationInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;

import java.util.Iterator;
import java.util.Properties;

public class TrapDestinationOperation implements EnrollmentOperationInterface
{
    private final static String TRACE_CONTEXT = "TrapDestinationOperation";
    /**
     * Property keys read by enroll: the table variable, the value marking a free entry, an
     * optional fallback index, and whether finding no slot is an error.
     */
    public final static String ADDRESS_VARIABLE = "addressVar";
    public final static String UNUSED_ADDRESS_VALUE = "unusedAddressValue";
    public final static String FORCE_ADDRESS_INDEX = "forceAddressIndex";
    public final static String MUST_SET_ADDRESS = "addressSetRequired";
    
    public void enroll(Unit unit, boolean bSecure, Properties properties) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "Performing enroll() of operation.");
        String szAddressVariable = properties.getProperty(ADDRESS_VARIABLE);
        String szUnusedAddressValue = properties.getProperty(UNUSED_ADDRESS_VALUE);
        String szForceAddressIndex = properties.getProperty(FORCE_ADDRESS_INDEX);
        // Defaults to false; new Boolean(String) is true only for "true" in any case, so "TRUE"
        // gives true and "yes" gives false.
        String szMustSetAddress = properties.getProperty(MUST_SET_ADDRESS, Boolean.FALSE.toString());
        boolean bMustSetAddress = new Boolean(szMustSetAddress);
                
        // Both the table name and the free-slot marker are required; without either, enroll throws
        // before opening any connection.
        if((szAddressVariable != null) && (szUnusedAddressValue != null))
        {
            NmmAsmpConnection conn = new NmmAsmpConnection();
            
            try
            {
                conn.openConnection(unit);
                String szDestAddress = conn.getAsmpSession().getLocalIpAddress().getHostAddress();
                // The "[]" suffix returns every table entry, keyed by a string that is later
                // appended as is to the variable name to address one entry.
                final MibMap mm = (MibMap) (new AsmpMibAccess(conn.getAsmpSession())).get(szAddressVariable + "[]");
                String szUnusedIndex = null;
                    
                for(Iterator iter = mm.entrySet().iterator() ; iter.hasNext() ; )
                {
                    final java.util.Map.Entry mapEntry = (java.util.Map.Entry) iter.next();
                    String szKey = (String) mapEntry.getKey();
                    IpAddress ipAddress = (IpAddress)mapEntry.getValue();
                    Trace.logInfo(TRACE_CONTEXT,"TrapDestEntry[" + szKey + "]=[" + ipAddress.toString() + "]");
                    // If several entries hold the unused value, the last one iterated wins; a
                    // match on the local address returns at once, and finally still closes the
                    // connection.
                    if(ipAddress.getString().equals(szUnusedAddressValue))
                    {
                        szUnusedIndex = szKey;
                    }
                    else if(ipAddress.getString().equals(szDestAddress))
                    {
                        Trace.logInfo(TRACE_CONTEXT,"Trap Destination already in the table " + szDestAddress);
                        return;
                    }
                }
                
                // With no free entry and no forced index, nothing is written; this is an error
                // only when addressSetRequired is true.
                if((szUnusedIndex == null) && (szForceAddressIndex == null))
                {
                	Trace.logInfo(TRACE_CONTEXT,"Unable to set trap destination address");
                    if (bMustSetAddress)
                    {
                    	Trace.logInfo(TRACE_CONTEXT,"Trap destionation must be set");
                    	throw new NmmOperationException();
                    }
                    return;
                }
                
                // The forced index is used only when no free entry exists, and overwrites whatever
                // that entry holds.
                if(szUnusedIndex == null)
                {
                	szUnusedIndex = szForceAddressIndex;
                }
                
                Trace.logInfo(TRACE_CONTEXT,"Setting Trap Destination at location " + szUnusedIndex);
                (new AsmpMibAccess(conn.getAsmpSession())).set( szAddressVariable+szUnusedIndex, new IpAddress(szDestAddress));
            }
            catch(NmmOperationException noException)
            {
                // Rethrown unchanged so the general Exception handler below does not wrap it
                // again.
                throw noException;
            }
            catch (com.valtarex.protocols.snmp.SnmpOperationException soException)
            {
                Trace.logInfo(TRACE_CONTEXT, "Unable to configure trap destination.");
                throw new NmmCommunicationException(soException);
            }
            catch (java.io.IOException ioException)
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
                try
                {
                    // Close failures are only logged, so they never replace the try block's result
                    // or exception.
                    conn.closeConnection();
                }
                catch(Exception exception)
                {
                    Trace.logError(TRACE_CONTEXT, "Failed To Return ASMP Connection", exception);
                }
            }
        }
        else
        {
            Trace.logError(TRACE_CONTEXT, "Missing required properties.");
            throw new NmmOperationException();
        }
    }

    public void deenroll(Unit unit, Properties properties) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "No deenroll() operation to perform.");
    }
}
