/*
 * Reads one aggregate status octet string from a unit with an SNMP GET over an ASMP connection,
 * and turns it into a UnitStatus holding one ConnectionStatus per fixed-size record.
 * getStatusInformation owns the connection and maps request failures to status codes. It then
 * hands the bytes to addConnectionStatusInfo, which calls getVersion to pick a layout and
 * getAggSvrStatusField and getRipEid to read each field. The two layout tables are indexed by that
 * version and drive every field read. No instance state is kept; the parsing methods are static
 * and work only on the bytes passed in.
 */
package com.valtarex.dsrPlugin.nmms.status;

import com.valtarex.dsrPlugin.nmms.interfaces.StatusFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.ConnectionStatus;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitStatus;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsrPlugin.utils.PluginUtils;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.util.StringUtilities;
import com.valtarex.protocols.asmp.AsmpSnmpHelper;
import com.valtarex.protocols.asmp.AsmpSnmpResponse;
import com.valtarex.protocols.snmp.VarBind;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import org.w3c.dom.Element;

/**
 * Holds no instance fields, so each call depends only on its arguments and the static tables.
 */
public class DsrStatusSupport implements StatusFeatureInterface
{
    private static final String TRACE_CONTEXT = "DsrStatusSupport";
    private static final String AGG_SERVER_STATUS_OID =
            "1.3.6.1.4.1.10418.7.2.1.16.0";
    /**
     * Port values from 100 up are handled as the SPC range: their port may be rebuilt from the
     * power device field, cascade comes from the socket field, and session status is cleared.
     */
    private static final int MINIMUM_SPC_PORT_INDEX = 100;
    /**
     * Index in the RIP string where getRipEid inserts a dash, so the dash follows the first six
     * characters.
     */
    private static final int DASH_POSITION = 6;
    private static final int AGG_STATUS_ENTRY_SESSION_POWER_KVM_STATUS_OFFSET =
        8;
    /**
     * getVersion reads the record byte at offset 9 to tell 9-byte records from 10-byte ones.
     */
    private static final int AGG_STATUS_ENTRY_VM_STATUS_OFFSET = 9;
    /**
     * Power status arrives in the upper nibble of record byte 8; these are the nibble values after
     * the shift, which are mapped to setPowerStatus codes 2 and 3.
     */
    private static final int POWER_STATUS_OFF = 1;
    private static final int POWER_STATUS_ON = 2;
    /**
     * Session values as read from a nibble: the KVM one from the lower nibble of byte 8, the VM
     * one from the upper nibble of byte 9.
     */
    private static final int SESSION_STATUS_IDLE = 1;
    private static final int SESSION_STATUS_ACTIVE_KVM = 2;
    private static final int SESSION_STATUS_ACTIVE_VM = 2;
    private static final int SESSION_STATUS_BLOCKED = 3;
    /**
     * Record lengths in bytes; getVersion uses them as divisors when no explicit header is
     * present, and AGG_SVR_STATUS_STRUCT reuses them as entry sizes.
     */
    private static final int AGGR_STATUS_REC_SIZE_DEFAULT = 9;
    private static final int AGGR_STATUS_REC_SIZE_VM = 10;

    /**
     * Format versions, which are also the row numbers into both layout tables; getVersion returns
     * one of these or -1, so row 0 is never read.
     */
    private static final int AGG_SVR_STATUS_V1 = 1;
    private static final int AGG_SVR_STATUS_V2 = 2;
    private static final int AGG_SVR_STATUS_V3 = 3;

    /**
     * Column indexes into a row of AGG_SVR_STATUS_FIELDS; each is even because it points at a
     * field's size, and the next slot holds its offset. For example, in version 3 POWER_DEVICE_IDX
     * finds size 1 at index 4 and offset 1 at index 5. Power status and KVM session status both
     * point at byte 8 in every version.
     */
    private static final int PORT_IDX = 0;
    private static final int CHANNEL_IDX = 2;
    private static final int POWER_DEVICE_IDX = 4;
    private static final int SOCKET_IDX = 6;
    private static final int EID_IDX = 8;
    private static final int POWER_STATUS_IDX = 10;
    private static final int KVM_SESSION_STATUS_IDX = 12;
    private static final int VM_SESSION_STATUS_IDX = 14;
    /**
     * Column indexes into a row of AGG_SVR_STATUS_STRUCT.
     */
    private static final int ENTRY_SIZE_IDX = 0;
    private static final int HEADER_SIZE_IDX = 1;

    /*
     * This array has one entry per supported aggregate server status format
     * version. Each entry (versionEntry) has 'n' fields that describe the fields
     * that exist in one aggregate record for a particular version. Each field
     * has the format ( byteSize, offset ). The byteSize indicates the size of
     * the given field in bytes. The offset is relative to the start of the
     * aggregate record for the given field. We use 0 to indicate an unavailable
     * field.
     */
    private static final int AGG_SVR_STATUS_FIELDS[][] =
        {
                {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},

                { 1, 0, 1, 1, 0, 0, 1, 1, 6, 2, 1, 8, 1, 8, 0, 0 },

                //add Virtual Media status
                { 1, 0, 1, 1, 0, 0, 1, 1, 6, 2, 1, 8, 1, 8, 1, 9 },

                { 1, 0, 1, 1, 1, 1, 1, 2, 6, 2, 1, 8, 1, 8, 1, 9 } };

    /*
     * This array has one entry per supported aggregate server status format
     * version. Each entry (versionEntry) has 2 fields as follows: (
     * entrySize, headerSize ) . The entrySize indicates the number of
     * bytes in one aggregate record for the particular version. headerSize
     * indicates the number of bytes in the aggregate status object header.
     */
    private static final int AGG_SVR_STATUS_STRUCT[][] =
        {
            {0, 0},
            {AGGR_STATUS_REC_SIZE_DEFAULT, 0},
            {AGGR_STATUS_REC_SIZE_VM, 0},
            {AGGR_STATUS_REC_SIZE_VM, 2} };

    public DsrStatusSupport()
    {
    }

    /**
     * Keeps nothing from the Nmm or the interface element and only logs, so getStatusInformation
     * does not depend on init having run.
     */
    public void init(Nmm nmm, Element interfaceElement)
        throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
    }

    /**
     * Always returns a UnitStatus for the unit: an error status or an exception becomes status 1
     * or 3 with no connection data, and only a clean read reaches status 2 and record parsing.
     */
    public UnitStatus getStatusInformation(Unit unit)
        throws NmmOperationException
    {
        UnitStatus unitStatus = new UnitStatus(unit.getOid());
        byte[] abyAggServerStatus = null;

        if (Trace.isTraceEnabled())
        {

        }

        // Created outside the try so the finally block can close it on every path, including the
        // early returns.
        NmmAsmpConnection	conn = new NmmAsmpConnection();

        try
        {
        	conn.openConnection(unit);

            VarBind vb = new VarBind(AGG_SERVER_STATUS_OID);

            // A single GET for the aggregate status object; the reply carries the whole record
            // table as one octet string.
            AsmpSnmpResponse response =
                AsmpSnmpHelper.get(vb, conn.getAsmpSession());

            if (response.hasError())
            {
                // An error status of exactly 4096 yields status 1; every other error status yields
                // 3.
                if (response.getErrorStatus() == 4096)
                {
                    unitStatus.setStatus(1);
                    return unitStatus;
                }
                else
                {
                    unitStatus.setStatus(3);
                    return unitStatus;
                }
            }

            // Only the first varbind of the reply is used.
            abyAggServerStatus =
                response.getVarBindList().varbindAt(0).getOctetStringValue();
        }
        catch (NoSuchElementException e)
        {
            // The specific exception types must come before the general Exception, as Java
            // requires. NoSuchElementException and ExceptionInvalidArgument give status 3;
            // ExceptionRequestFailed and any other exception give 1.
            unitStatus.setStatus(3);
            return unitStatus;
        }
        catch (ExceptionRequestFailed erfException)
        {
            unitStatus.setStatus(1);
            return unitStatus;
        }
        catch (ExceptionInvalidArgument eiaException)
        {
            unitStatus.setStatus(3);
            return unitStatus;
        }
        catch (Exception e)
        {
            unitStatus.setStatus(1);
            return unitStatus;
        }
        finally
        {
	        // Runs after the early returns as well; a failure to close is only logged, so it
	        // cannot replace the status already chosen.
	        try {conn.closeConnection();}
	        catch (Exception ex) {
	        	Trace.logError("DsrStatusSupport", "Unable to return ASMP Connection to the pool", ex);
	      }
        }
        // Reached only when the GET succeeded without an error status; parsing happens after the
        // connection has been closed.
        unitStatus.setStatus(2);
        addConnectionStatusInfo(unitStatus, abyAggServerStatus);
        unitStatus.setCompleteStatusIndicator(true);
        unitStatus.setInfoOnAllSessions(false); // we don't keep this info yet
        // Extended properties are updated on each successful poll, never on a failed one.
        getColumnsExtendedProperties(unit);
        return unitStatus;
    }

    /**
     * Parses the raw aggregate bytes into ConnectionStatus entries on unitStatus. Null or empty
     * input, an undetermined version, or a length that does not fit the layout adds no entries and
     * is only traced.
     */
    public static void addConnectionStatusInfo(
        UnitStatus unitStatus,
        byte[] abyAggServerStatus)
    {
        if (abyAggServerStatus != null && abyAggServerStatus.length > 0)
        {
            int nVersion = getVersion(abyAggServerStatus);

            if (nVersion == -1)
            {
                if (Trace.isTraceEnabled())
                    Trace.logInfo(TRACE_CONTEXT, "Could not determine the version");

                return;
            }

            // Layout sizes for the detected version, which is 1 to 3 at this point.
            int nEntrySize = AGG_SVR_STATUS_STRUCT[nVersion][ENTRY_SIZE_IDX];
            int nHeaderSize = AGG_SVR_STATUS_STRUCT[nVersion][HEADER_SIZE_IDX];

            // The length must be the header plus a whole number of records. Example: version 3
            // with three records is 2 + 3*10 = 32 bytes, and 32 % 10 == 2 matches the header size;
            // a 33-byte buffer is rejected.
            if ((abyAggServerStatus.length % nEntrySize != nHeaderSize))
            {
                if (Trace.isTraceEnabled())
                {
                    Trace.logInfo(TRACE_CONTEXT, "Aggregate data not properly formatted.");
                }

                return;
            }

            // Fields are read with absolute indexes, so the buffer position never changes and
            // never matters.
            ByteBuffer	bbAggSvrStatus   = ByteBuffer.wrap(abyAggServerStatus);
            int         nAggServerRecs   = (abyAggServerStatus.length - nHeaderSize)/nEntrySize;

            for (int nAggRec = 0 ; nAggRec < nAggServerRecs ; nAggRec++)
            {
                // Records start after the header; in version 3, record 1 starts at 1*10 + 2 = 12.
                int nRecordOffset = (nAggRec * nEntrySize) + nHeaderSize;

                ConnectionStatus connectionStatus = new ConnectionStatus();

                // The port field has size 1 at offset 0 in every version, so -1 here comes from a
                // read that failed.
                int nValue = getAggSvrStatusField(nVersion,
                                                  nRecordOffset,
                                                  PORT_IDX,
                                                  bbAggSvrStatus);

                // Skip recs with invalid port indexes
                if (nValue != -1)
                {
                    connectionStatus.setPort(nValue);

                    // Ports below the SPC range.
                    if (connectionStatus.getPort() < MINIMUM_SPC_PORT_INDEX)
                    {
                        // For ports below 100, the channel becomes the cascade value and the six
                        // EID bytes become the RIP string.
                        nValue = getAggSvrStatusField(nVersion,
                                                      nRecordOffset,
                                                      CHANNEL_IDX,
                                                      bbAggSvrStatus);

                        connectionStatus.setCascade(nValue);

                        String szRip = getRipEid(nVersion,
                                                 nRecordOffset,
                                                 EID_IDX,
                                                 bbAggSvrStatus);

                        connectionStatus.setRip(szRip);

                    }
                    // Service Processor Connectors(SPC's).
                    else
                    {
                        // Calculate port for SPC's
                        nValue = getAggSvrStatusField(nVersion,
                                                      nRecordOffset,
                                                      POWER_DEVICE_IDX,
                                                      bbAggSvrStatus);
                        // The power device field has size 0 in versions 1 and 2, so it reads as -1
                        // there and the port stays as received. Example: in version 3, port 103
                        // with power device 2 becomes 2*100 + 3 = 203, while device 0 or 1 leaves
                        // 103.
                        if(nValue > 1){
                            int nPort =  connectionStatus.getPort() - MINIMUM_SPC_PORT_INDEX;
                            nValue *= 100;
                            nValue += nPort;
                            connectionStatus.setPort(nValue);
                        }

                        // Socket is at offset 1 in versions 1 and 2 and at offset 2 in version 3,
                        // per the layout table.
                        nValue = getAggSvrStatusField(nVersion,
                                                      nRecordOffset,
                                                      SOCKET_IDX,
                                                      bbAggSvrStatus);
                        connectionStatus.setCascade(nValue);
                    }

                    nValue = getAggSvrStatusField(nVersion,
                                                  nRecordOffset,
                                                  POWER_STATUS_IDX,
                                                  bbAggSvrStatus);

                    // Keeps the upper nibble of byte 8. Example: byte 0x21 gives 2,
                    // POWER_STATUS_ON, stored as 2. A failed read of -1 shifts to a large positive
                    // value and falls to the default of 0.
                    nValue = nValue >>> 4;

                    switch(nValue)
                    {
                        case POWER_STATUS_ON :
                            connectionStatus.setPowerStatus(2);
                            break;
                        case POWER_STATUS_OFF :
                            connectionStatus.setPowerStatus(3);
                            break;
                        default :
                            if (Trace.isTraceEnabled())
                            {
                                Trace.logInfo(TRACE_CONTEXT,
                                              "Unexpected power status("+nValue+")");
                            }
                            connectionStatus.setPowerStatus(0);
                    }

                    nValue = getAggSvrStatusField(nVersion,
                                                  nRecordOffset,
                                                  KVM_SESSION_STATUS_IDX,
                                                  bbAggSvrStatus);

                    // The KVM session is the lower nibble of the same byte 8, so 0x21 gives 1
                    // (idle), stored as setSessionStatus(2, 1); a -1 read becomes 15 and hits the
                    // default.
                    nValue = nValue & 0x0F;

                    switch(nValue)
                    {
                        case SESSION_STATUS_IDLE :
                            connectionStatus.setSessionStatus(2,
                                                              1);
                            break;
                        case SESSION_STATUS_ACTIVE_KVM :
                            connectionStatus.setSessionStatus(2,
                                                              2);
                            break;
                        case SESSION_STATUS_BLOCKED :
                            connectionStatus.setSessionStatus(2,
                                                              4);
                            break;
                        default :
                            if (Trace.isTraceEnabled())
                            {
                                Trace.logInfo(TRACE_CONTEXT,
                                              "Unexpected KVM session status("+nValue+")");
                            }
                            connectionStatus.setSessionStatus(0,
                                                              0);
                    }

                    nValue = getAggSvrStatusField(nVersion,
                                                  nRecordOffset,
                                                  VM_SESSION_STATUS_IDX,
                                                  bbAggSvrStatus);

                    // Versions without a VM field read -1 here and leave the VM session unset;
                    // otherwise its status is the upper nibble of byte 9.
                    if (nValue != -1)
                    {
                        nValue = nValue >>> 4;

                        switch(nValue)
                        {
                            case SESSION_STATUS_IDLE :
                                connectionStatus.setSessionStatus(3,
                                                                  1);
                                break;
                            case SESSION_STATUS_ACTIVE_VM :
                                connectionStatus.setSessionStatus(3,
                                                               2);
                                break;
                            case SESSION_STATUS_BLOCKED :
                                connectionStatus.setSessionStatus(3,
                                                               4);
                                break;
                            default :
                                if (Trace.isTraceEnabled())
                                {
                                    Trace.logInfo(TRACE_CONTEXT,
                                              "Unexpected VM session status("+nValue+")");
                                }
                                connectionStatus.setSessionStatus(0,
                                                               0);
                         }
                    }
                    
                    // Must come after both session switches so that, for ports from 100 up,
                    // whatever they set is overwritten with (0, 0). A port rebuilt above is at
                    // least 200, so it still passes this test.
                    if(connectionStatus.getPort() >= MINIMUM_SPC_PORT_INDEX){
                        connectionStatus.setSessionStatus(0, 0);
                    }
                    
                    if (Trace.isTraceEnabled())
                    {
                        Trace.logInfo(TRACE_CONTEXT, "ConnectionStatus="+connectionStatus);
                    }

                    unitStatus.addConnectionStatus(connectionStatus);
                }
                else
                {
                    if (Trace.isTraceEnabled())
                    {
                        Trace.logInfo(TRACE_CONTEXT, "Invalid port information, skipping record");
                    }
                }
            }
        }
        else
        {
            if (Trace.isTraceEnabled())
            {
                Trace.logInfo(TRACE_CONTEXT, "No Aggregate data passed.");
            }
        }
    }

    /**
     * Maps two control names to their column keys and passes the map to
     * PluginUtils.updateExtProperties for the unit; the values are fixed and do not depend on the
     * status that was read.
     */
    public static void getColumnsExtendedProperties(Unit unit)
    {
        String szOscarCol = "column.customized.dsrOscar";
        String szDHCPCol = "column.customized.dsrDhcp";
        String szOscarConfigControl = "dsrOscarConfigurationControl";
        String szNetworkDhcpControl = "dsrDhcpControl";

        Map extPropMap = new HashMap();
        extPropMap.put(szOscarConfigControl, szOscarCol);
        extPropMap.put(szNetworkDhcpControl, szDHCPCol);

        PluginUtils.updateExtProperties(unit, extPropMap);
    }

    /**
     * Returns 1 to 3, or -1 when no version applies. A leading zero byte is taken as a two-byte
     * header; otherwise the total length is tested against 9- and 10-byte records. Examples with a
     * nonzero first byte: 18 bytes gives 1, 20 gives 2, 25 gives -1, and 90 fits both sizes, so
     * byte 9 decides.
     */
    public static int getVersion(byte[] abyAggServerStatus)
    {
        int nVersion = -1;
        final int nAggrServerStatusSize = abyAggServerStatus.length;

         /***
          * Parse the version of the Aggregate Server Status
          * A header "00 03" indicates that the version is 3
          * The headder is always of 2 bytes.
          * */
        if (abyAggServerStatus[0] == 0)
        {
           // Any second byte other than 0x03 is logged and leaves the result at -1.
           switch(abyAggServerStatus[1])
           {
                    //In case the version is mentioned as 03
                    case 0x03 :
                        nVersion = AGG_SVR_STATUS_V3;
                        break;
                    //default, unsupported version
                    default :
                        Trace.logInfo(TRACE_CONTEXT,
                                "Unrecognized aggregegate server status version=" + abyAggServerStatus[1]);
            }
        }
        //In case no explicit version, we will determine the version based on size of the aggregate record
        else if((nAggrServerStatusSize % AGGR_STATUS_REC_SIZE_DEFAULT) == 0
                && (nAggrServerStatusSize % AGGR_STATUS_REC_SIZE_VM) == 0)
        {
            // Can't tell from size because status size is a multiple of
            // both size 9 and 10 records. A zero lower half of the byte at
            // the VM status offset means size 10 records, otherwise size 9.
            final byte byRightMostBits = (byte) (abyAggServerStatus[AGG_STATUS_ENTRY_VM_STATUS_OFFSET] & 0x0F);

            // With 10-byte records, byte 9 is the first record's VM status, whose value sits in
            // the upper nibble. With 9-byte records, it is the port byte of the second record.
            if ((byRightMostBits & 0xff) == 0)
                nVersion = AGG_SVR_STATUS_V2; //(size = 10 bytes)
            else
                nVersion = AGG_SVR_STATUS_V1; //(size = 9 bytes)

        }
        //In case this does not hold true, we try the old way, version 1 with default size of 9 records
        else if((nAggrServerStatusSize % AGGR_STATUS_REC_SIZE_DEFAULT) == 0)
        {            nVersion = AGG_SVR_STATUS_V1;
        }
        //In case this does not hold true, we try the old way, version 2 with size of 10 records
        else if((nAggrServerStatusSize % AGGR_STATUS_REC_SIZE_VM) == 0)
        {
            nVersion = AGG_SVR_STATUS_V2;
        }

        return nVersion;
    }

    /**
     * Reads one numeric field using the version's (size, offset) pair. Size 1 gives an unsigned
     * byte and size 2 a big-endian unsigned short, ByteBuffer's default order. Any other size,
     * including 0 for an absent field, gives -1. Out-of-range reads are caught and also give -1,
     * so callers test for -1 rather than catch. Example: in version 3, SOCKET_IDX for the record
     * at 12 reads byte 12 + 2 = 14.
     */
    private static int getAggSvrStatusField(
        int nVersion,
        int nRecordOffset,
        int nColIdx,
        ByteBuffer bbAggSvrStatus)
    {
        int nValue;

        try
        {
            int nValueLength = AGG_SVR_STATUS_FIELDS[nVersion][nColIdx];

            if (nValueLength == 1)
            {
                nValue =
                    (int)bbAggSvrStatus.get(
                        nRecordOffset
                            + AGG_SVR_STATUS_FIELDS[nVersion][nColIdx + 1]);

                // & with 0xFF to handle the sign
                nValue = nValue & 0xFF;
            }
            else if (nValueLength == 2)
            {
                nValue =
                    (int)bbAggSvrStatus.getShort(
                        nRecordOffset
                            + AGG_SVR_STATUS_FIELDS[nVersion][nColIdx + 1]);

                // & with 0xFFFF to handle the sign
                nValue = nValue & 0xFFFF;
            }
            else
            {
                nValue = -1;
            }
        }
        catch (Exception ex)
        {
            if (Trace.isTraceEnabled())
            {
            	Trace.logError(TRACE_CONTEXT, "Unable to get a field from the agg svr status object", ex);
            }

            nValue = -1;
        }

        return nValue;
    }

    /**
     * Copies the field's bytes (size 6 in every version) from the record and converts them with
     * StringUtilities.toTwoByteAsciiHex. If the text has at least six characters, a dash is
     * inserted at index 6. On any exception the error is logged, even with tracing off, and the
     * string built so far is returned; it is empty if the conversion did not complete.
     */
    private static String getRipEid(int nVersion, int nRecordOffset, int nColIdx, ByteBuffer bbAggSvrStatus)
    {
        String szRip = "";

        try
        {
            int nValueLength = AGG_SVR_STATUS_FIELDS[nVersion][nColIdx];
            byte[]	abyRip = new byte[nValueLength];

            for (int nEidByte=0 ; nEidByte < nValueLength ; nEidByte++)
                abyRip[nEidByte] = bbAggSvrStatus.get(nRecordOffset + AGG_SVR_STATUS_FIELDS[nVersion][nColIdx + 1] + nEidByte);

            szRip = StringUtilities.toTwoByteAsciiHex(abyRip);

            if (szRip.length() >= DASH_POSITION)
                szRip = new StringBuffer(szRip).insert(DASH_POSITION, '-').toString();
        }
        catch (Exception ex)
        {
        	Trace.logError(TRACE_CONTEXT, "Unable to create RIP", ex);
        }

        return szRip;
    }
}
