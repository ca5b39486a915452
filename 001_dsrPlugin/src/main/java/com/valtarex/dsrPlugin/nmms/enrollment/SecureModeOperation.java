package com.valtarex.dsrPlugin.nmms.enrollment;

import com.valtarex.dsrPlugin.helpers.EnrollmentHelper;
import com.valtarex.dsrPlugin.nmms.interfaces.EnrollmentOperationInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.util.Properties;

/**
 * Enrollment step that sets the unit's security mode: secure for a secure enrollment, trust-all
 * otherwise and on deenroll. The MIB variable written comes from the operation's properties.
 */
public class SecureModeOperation implements EnrollmentOperationInterface
{
    private final static String TRACE_CONTEXT = "SecureModeOperation";
    /**
     * Property naming the MIB scalar that holds the unit's security mode.
     */
    public final static String MODE_VARIABLE = "modeVar";

    /**
     * Writes the secure or the trust-all value, as bSecure asks.
     */
    public void enroll(Unit unit, boolean bSecure, Properties properties) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "Performing enroll() of operation, secure=" + bSecure);
        // The ternary picks the secure value only for a secure enrollment; a non-secure enroll
        // writes the same trust-all value that deenroll writes.
        setMode(unit, bSecure ? EnrollmentHelper.SECURE_VALUE : EnrollmentHelper.TRUSTALL_VALUE, properties);
    }

    /**
     * Puts the unit back in trust-all mode.
     */
    public void deenroll(Unit unit, Properties properties) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "Performing deenroll() of operation.");
        setMode(unit, EnrollmentHelper.TRUSTALL_VALUE, properties);
    }

    /**
     * Writes the mode value over an ASMP connection that is closed on every path.
     */
    private void setMode(Unit unit, Integer modeValue, Properties properties) throws NmmOperationException
    {
        // The property is checked before any connection is opened, so a missing name fails without
        // touching the unit.
        String szModeVariable = properties.getProperty(MODE_VARIABLE);
        if (szModeVariable == null)
        {
            Trace.logError(TRACE_CONTEXT, "Missing required property " + MODE_VARIABLE);
            throw new NmmOperationException();
        }

        // Created outside the try so the finally block can close it even when openConnection
        // itself fails.
        NmmAsmpConnection conn = new NmmAsmpConnection();
        try
        {
            conn.openConnection(unit);
            (new AsmpMibAccess(conn.getAsmpSession())).set(szModeVariable, modeValue);
        }
        catch (SnmpOperationException soException)
        {
            // The SNMP and I/O failures both become NmmCommunicationException. These catches must
            // stay ahead of the Exception catch, which handles everything else.
            Trace.logInfo(TRACE_CONTEXT, "Unable to set security mode.");
            throw new NmmCommunicationException(soException);
        }
        catch (IOException ioException)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to set security mode.");
            throw new NmmCommunicationException(ioException);
        }
        catch (Exception exception)
        {
            // Any other failure, such as not being able to borrow a session, is reported as an
            // operation error rather than a communication error.
            Trace.logError(TRACE_CONTEXT, "Unable to set security mode", exception);
            throw new NmmOperationException(exception);
        }
        finally
        {
            conn.closeQuietly();
        }
    }
}
