package com.valtarex.dsrPlugin.nmms.configfile;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;

/**
 * Moves a whole file to or from one row of the unit's file table over ASMP: the row's OCTET
 * STRING column holds the file, and a second column tells whether the unit must reboot to use a
 * file written to that row.
 */
final class AsmpFileTransfer
{
    private final static String TRACE_CONTEXT = "AsmpFileTransfer";

    private AsmpFileTransfer()
    {
    }

    /**
     * Reads the file held in row nIndex of the szFileOid column.
     *
     * @throws NmmOperationException if the unit has no such file or cannot be reached
     */
    static byte[] read(Unit unit, String szFileOid, int nIndex) throws NmmOperationException
    {
        // A null file makes access a plain read of the file cell.
        byte[] abyFile = (byte[]) access(unit, szFileOid, null, nIndex, null);
        // A cell with no value becomes an operation error, so read never returns null.
        if (abyFile == null)
        {
            Trace.logError(TRACE_CONTEXT, "No file " + nIndex + " on unit " + unit.getName());
            throw new NmmOperationException("No file " + nIndex + " on unit " + unit.getName());
        }
        return abyFile;
    }

    /**
     * Writes abyFile to row nIndex of the szFileOid column, then reads row nIndex of the
     * szRebootOid column.
     *
     * @return true when the unit reports that it must reboot ("yes")
     */
    static boolean write(Unit unit, String szFileOid, String szRebootOid, int nIndex, byte[] abyFile)
        throws NmmOperationException
    {
        // Any reboot cell value other than "yes", null included, means no reboot.
        return "yes".equals(access(unit, szFileOid, szRebootOid, nIndex, abyFile));
    }

    /**
     * Without abyFile returns the file cell; with it writes the file and returns the reboot cell.
     * The connection is closed on every path.
     */
    private static Object access(Unit unit, String szFileOid, String szRebootOid, int nIndex, byte[] abyFile)
        throws NmmOperationException
    {
        // For example, nIndex 2 gives "[2]". The same suffix goes on both columns, so the file and
        // reboot cells are in the same row.
        String szIndex = "[" + nIndex + "]";
        NmmAsmpConnection conn = new NmmAsmpConnection();
        try
        {
            conn.openConnection(unit);
            AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
            if (abyFile == null)
            {
                return ama.get(szFileOid + szIndex);
            }
            Trace.logInfo(TRACE_CONTEXT, "Writing " + abyFile.length + " bytes to " + szFileOid + szIndex);
            ama.set(szFileOid + szIndex, abyFile);
            // The reboot cell is read only after the set succeeds; a failed set throws without
            // reading it.
            return ama.get(szRebootOid + szIndex);
        }
        catch (SnmpOperationException soException)
        {
            // SNMP and I/O failures become communication errors. These catches must stay ahead of
            // the general Exception catch, or they would be swallowed there.
            Trace.logInfo(TRACE_CONTEXT, "Unable to transfer file " + nIndex);
            throw new NmmCommunicationException(soException);
        }
        catch (IOException ioException)
        {
            Trace.logInfo(TRACE_CONTEXT, "Unable to transfer file " + nIndex);
            throw new NmmCommunicationException(ioException);
        }
        catch (Exception exception)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to transfer file " + nIndex, exception);
            throw new NmmOperationException(exception);
        }
        finally
        {
            // The close also runs when openConnection itself threw.
            conn.closeQuietly();
        }
    }
}
