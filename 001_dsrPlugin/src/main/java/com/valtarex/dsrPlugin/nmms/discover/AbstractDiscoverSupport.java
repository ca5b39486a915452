package com.valtarex.dsrPlugin.nmms.discover;

import com.valtarex.dsrPlugin.nmms.interfaces.DiscoverFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;
import com.valtarex.protocols.snmp.TypeConversion;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * Base of the Discover features of appliances that are read over ASMP.
 * <p>
 * The feature element of the Nmm file carries three attributes: spcTableIndexOid (the column
 * that indexes the SPC device table, empty if the appliance has no SPC support),
 * applianceNamePattern (a MessageFormat pattern of the appliance's factory name, where {0} stands
 * for the hex digits of its MAC address from applianceMacIndex on) and applianceMacIndex.
 * <p>
 * Subclasses read the appliance in discover(ApplianceSnmpSession, Map) with the helpers here,
 * which read the server, RIP, serial port, power device and cascade switch tables and build the
 * units and connections found.
 */
public abstract class AbstractDiscoverSupport implements DiscoverFeatureInterface
{
    private static final String TRACE_CONTEXT = "AbstractDiscoverSupport"; //$NON-NLS-1$

    /**
     * MIB version (major, minor) from which the appliance has the SPC device table and supports
     * PMDs; older appliances list their SPCs in the serial port table.
     */
    private static final int[] PMD_MIB_VERSION = {3, 0};

    /**
     * MIB version (major, minor) from which the appliance has the cascade switch table.
     */
    private static final int[] CS_TABLE_MIB_VERSION = {3, 0};

    /**
     * Category values of the discovered units (Unit.TYPE_ codes).
     */
    private static final String CATEGORY_TARGET = Integer.toString(Unit.TYPE_TARGET_DEVICE);
    private static final String CATEGORY_CASCADE = Integer.toString(Unit.TYPE_CASCADE_DEVICE);

    /**
     * Enumeration labels of the RIP table, in the order of the RipInfo constants (label i is
     * value i + 1).
     */
    private static final String[] RIP_SWITCH_TYPES = {"none", "unknown", "autoview2000", "dellBlade"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    /**
     * Values are positions plus one, e.g. "dellBlade" gives 4, "two" gives 2 and "online" gives 2.
     * Reordering or inserting labels changes the value of every label after them.
     */
    private static final String[] RIP_CONNECTION_LEVELS = {"one", "two", "unknown"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    private static final String[] RIP_STATUS = {"offline", "online"}; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The Nmm this feature belongs to.
     */
    protected Nmm m_nmm;

    /**
     * The column that indexes the SPC device table; empty if the appliance has no SPC support.
     */
    protected String m_szSpcTableIndexOid;

    /**
     * The MessageFormat pattern of the appliance's factory name.
     */
    protected String m_szApplianceNamePattern;

    /**
     * The index of the first MAC address hex digit used in the factory name.
     */
    protected int m_nApplianceMacIndex;

    /**
     * A power device (SPC or PMD) found on the appliance, with its sockets.
     */
    protected static class SpcInfo
    {
        /**
         * The index of the device on the appliance.
         */
        int m_nIndex;

        /**
         * The device name.
         */
        String m_szName;

        /**
         * Whether the name was made up because the appliance reported none.
         */
        boolean m_bNameCreated;

        /**
         * Whether the device is a PMD rather than an SPC.
         */
        boolean m_bPmd;

        /**
         * The entity type of the device.
         */
        String m_szType;

        /**
         * Whether the device is online.
         */
        boolean m_bOnline;

        /**
         * The sockets of the device: ServerInfo objects whose port number is the socket number,
         * whose name is the socket name and whose power status is the socket's.
         */
        List m_sockets;

        /**
         * The sockets list is stored as given, not copied; callers pass an empty list rather than
         * null, because createCascadeAndPowerConnections iterates it.
         */
        SpcInfo(int nIndex, String szName, boolean bNameCreated, boolean bPmd, String szType,
            boolean bOnline, List sockets)
        {
            m_nIndex = nIndex;
            m_szName = szName;
            m_bNameCreated = bNameCreated;
            m_bPmd = bPmd;
            m_szType = szType;
            m_bOnline = bOnline;
            m_sockets = sockets;
        }
    }

    /**
     * Reads the feature settings from the feature element of the Nmm file.
     *
     * @param nmm     the Nmm this feature belongs to
     * @param xmlRep  the feature element
     * @throws ExceptionRequestFailed if applianceMacIndex is not a number
     */
    public void init(Nmm nmm, Element xmlRep) throws ExceptionRequestFailed
    {
        m_nmm = nmm;
        // getAttribute returns "" for an absent attribute, so a missing spcTableIndexOid reads as
        // "no SPC support" rather than null.
        m_szSpcTableIndexOid = xmlRep.getAttribute("spcTableIndexOid"); //$NON-NLS-1$
        m_szApplianceNamePattern = xmlRep.getAttribute("applianceNamePattern"); //$NON-NLS-1$
        String szMacIndex = xmlRep.getAttribute("applianceMacIndex"); //$NON-NLS-1$
        // An absent or empty applianceMacIndex means the factory name uses the MAC digits from the
        // first one on.
        m_nApplianceMacIndex = 0;
        if(szMacIndex.length() != 0)
        {
            try
            {
                // A negative number is accepted here; isDefaultName then returns false for every
                // name.
                m_nApplianceMacIndex = Integer.parseInt(szMacIndex);
            }
            catch(NumberFormatException nfe)
            {
                Trace.logError(TRACE_CONTEXT, "applianceMacIndex is not a number: " + szMacIndex); //$NON-NLS-1$
                throw new ExceptionRequestFailed("applianceMacIndex attribute is not a number"); //$NON-NLS-1$
            }
        }
        Trace.logInfo(TRACE_CONTEXT, "init spcTableIndexOid=" + m_szSpcTableIndexOid + //$NON-NLS-1$
            " applianceNamePattern=" + m_szApplianceNamePattern + " applianceMacIndex=" + m_nApplianceMacIndex); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Discovers the appliance at the address given by AvctAddress in the attributes, over an
     * anonymous session. The attributes are not changed.
     *
     * @param attributes  the discovery attributes
     * @param properties  information that may help the Nmm
     * @return            the discovered appliance
     * @throws NmmOperationException if the appliance cannot be discovered
     */
    public DiscoveredUnit discover(Map attributes, Map properties) throws NmmOperationException
    {
        String szAddress = (String)attributes.get(ADDRESS_ATTR);
        // A missing or empty address fails before any session is opened.
        if((szAddress == null) || (szAddress.length() == 0))
        {
            Trace.logError(TRACE_CONTEXT, "No address to discover"); //$NON-NLS-1$
            throw new NmmOperationException("No address to discover"); //$NON-NLS-1$
        }
        Trace.logInfo(TRACE_CONTEXT, "Discovering address=" + szAddress); //$NON-NLS-1$
        ApplianceSnmpSession session = new ApplianceSnmpSession(szAddress);
        // The finally block closes the session whether discovery returns or throws.
        try
        {
            return(discover(session, properties));
        }
        finally
        {
            session.close();
        }
    }

    /**
     * Discovers a known unit over a session with the host's credentials.
     *
     * @param unit  the appliance
     * @return      the discovered appliance
     * @throws NmmOperationException if the appliance cannot be discovered
     */
    public DiscoveredUnit discover(Unit unit) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "Discovering unit=" + unit.getName()); //$NON-NLS-1$
        ApplianceSnmpSession session = new ApplianceSnmpSession(unit);
        try
        {
            // A known unit comes with no hints, so the subclass gets an empty, writable map
            // instead of null.
            return(discover(session, new HashMap()));
        }
        finally
        {
            session.close();
        }
    }

    /**
     * Discovers the appliance reached through the session.
     *
     * @param session  the session to the appliance
     * @param info     information that may help the Nmm
     * @return         the discovered appliance
     * @throws NmmOperationException if the appliance cannot be discovered
     */
    protected abstract DiscoveredUnit discover(ApplianceSnmpSession session, Map info)
        throws NmmOperationException;

    /**
     * Reads the server table of the appliance.
     *
     * @param session  the session to the appliance
     * @return         ServerInfo objects in table order, with their power status
     * @throws NmmCommunicationException if the table cannot be read
     */
    protected List getServerInfo(ApplianceSnmpSession session) throws NmmCommunicationException
    {
        List serverInfoList = new ArrayList();
        try
        {
            HashSet set = new HashSet();
            set.add("dsrServerTableInputPort[]"); //$NON-NLS-1$
            set.add("dsrServerTableSwitchChannel[]"); //$NON-NLS-1$
            set.add("dsrServerTableServerName[]"); //$NON-NLS-1$
            set.add("dsrServerTableRipId[]"); //$NON-NLS-1$
            set.add("dsrServerTablePowerStatus[]"); //$NON-NLS-1$
            // All five columns come back in one request. A column the appliance does not return is
            // null in the map, and getCell turns its cells into null.
            MibMap mibMap = session.get(set);

            Map ports = (Map)mibMap.get("dsrServerTableInputPort[]"); //$NON-NLS-1$
            Map channels = (Map)mibMap.get("dsrServerTableSwitchChannel[]"); //$NON-NLS-1$
            Map names = (Map)mibMap.get("dsrServerTableServerName[]"); //$NON-NLS-1$
            Map ripIds = (Map)mibMap.get("dsrServerTableRipId[]"); //$NON-NLS-1$
            Map powerStates = (Map)mibMap.get("dsrServerTablePowerStatus[]"); //$NON-NLS-1$
            // With no port column there are no rows, so the result is empty rather than an error.
            if(ports == null)
            {
                return(serverInfoList);
            }
            // Rows are driven by the port column: a row missing from it is skipped even if the
            // other columns have it. The same row key indexes every column.
            Iterator iter = ports.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry entry = (Map.Entry)iter.next();
                Object key = entry.getKey();
                // Missing cells fall back to port -1, RIP ID null, channel 0 and name "". A null
                // RIP ID puts the server in the no-RIP list later, and "" makes a name be made up
                // when the unit is built.
                ServerInfo serverInfo = new ServerInfo(TypeConversion.asInt(entry.getValue(), -1),
                    TypeConversion.asString(getCell(ripIds, key), null),
                    TypeConversion.asInt(getCell(channels, key), 0),
                    TypeConversion.asString(getCell(names, key), "")); //$NON-NLS-1$
                serverInfo.setPowerStatus(getPowerStatus(getCell(powerStates, key)));
                Trace.logInfo(TRACE_CONTEXT, "Discovered server name=" + serverInfo.getName() + //$NON-NLS-1$
                    " port=" + serverInfo.getPortNumber() + " channel=" + serverInfo.getChannelNumber() + //$NON-NLS-1$ //$NON-NLS-2$
                    " RIP ID=" + serverInfo.getRipId()); //$NON-NLS-1$
                serverInfoList.add(serverInfo);
            }
        }
        catch(SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "Mib Access failed", soe); //$NON-NLS-1$
            throw new NmmCommunicationException(soe);
        }
        return(serverInfoList);
    }

    /**
     * Reads the RIP table of the appliance.
     *
     * @param session  the session to the appliance
     * @return         the RipInfo objects by RIP ID
     * @throws NmmCommunicationException if the table cannot be read
     */
    protected HashMap getRipInfo(ApplianceSnmpSession session) throws NmmCommunicationException
    {
        HashMap hmRipInfo = new HashMap();
        try
        {
            HashSet set = new HashSet();
            set.add("dsrRipTableInputPort[]"); //$NON-NLS-1$
            set.add("dsrRipTableRipId[]"); //$NON-NLS-1$
            set.add("dsrRipTableSwitchType[]"); //$NON-NLS-1$
            set.add("dsrRipTableConnectionLevel[]"); //$NON-NLS-1$
            set.add("dsrRipTableSwitchChannels[]"); //$NON-NLS-1$
            set.add("dsrRipTableStatus[]"); //$NON-NLS-1$
            MibMap mibMap = session.get(set);

            Map ports = (Map)mibMap.get("dsrRipTableInputPort[]"); //$NON-NLS-1$
            Map ripIds = (Map)mibMap.get("dsrRipTableRipId[]"); //$NON-NLS-1$
            Map switchTypes = (Map)mibMap.get("dsrRipTableSwitchType[]"); //$NON-NLS-1$
            Map levels = (Map)mibMap.get("dsrRipTableConnectionLevel[]"); //$NON-NLS-1$
            Map switchChannels = (Map)mibMap.get("dsrRipTableSwitchChannels[]"); //$NON-NLS-1$
            Map states = (Map)mibMap.get("dsrRipTableStatus[]"); //$NON-NLS-1$
            // Rows are driven by the RIP ID column, because the result is keyed by RIP ID.
            if(ripIds == null)
            {
                return(hmRipInfo);
            }
            Iterator iter = ripIds.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry entry = (Map.Entry)iter.next();
                Object key = entry.getKey();
                String szRipId = TypeConversion.asString(entry.getValue(), null);
                // A row without a RIP ID cannot be looked up by a server, so it is dropped.
                if(szRipId == null)
                {
                    continue;
                }
                // An unknown label or missing cell gives the default: unknown switch type, unknown
                // level, channel count 0, offline.
                RipInfo ripInfo = new RipInfo(TypeConversion.asInt(getCell(ports, key), -1), szRipId,
                    getEnumValue(getCell(switchTypes, key), RIP_SWITCH_TYPES, RipInfo.SW_TYPE_UNKNOWN),
                    getEnumValue(getCell(levels, key), RIP_CONNECTION_LEVELS, RipInfo.CONN_LEVEL_UNKNOWN),
                    TypeConversion.asInt(getCell(switchChannels, key), 0),
                    getEnumValue(getCell(states, key), RIP_STATUS, RipInfo.STATUS_OFFLINE));
                Trace.logInfo(TRACE_CONTEXT, "Discovered RIP ID=" + szRipId + " port=" + ripInfo.getPortNumber() + //$NON-NLS-1$ //$NON-NLS-2$
                    " switch type=" + ripInfo.getSwitchType() + " level=" + ripInfo.getConnectionLevel() + //$NON-NLS-1$ //$NON-NLS-2$
                    " status=" + ripInfo.getStatus()); //$NON-NLS-1$
                // If two rows have the same RIP ID, the one iterated last replaces the other.
                hmRipInfo.put(szRipId, ripInfo);
            }
        }
        catch(SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "Mib Access failed", soe); //$NON-NLS-1$
            throw new NmmCommunicationException(soe);
        }
        return(hmRipInfo);
    }

    /**
     * Assigns each server the RIP that its RIP ID names.
     *
     * @param serverInfoList  the servers
     * @param hmRipInfo       the RIPs by RIP ID
     * @return                the servers (same objects) whose RIP ID is not in the RIP table
     */
    protected List combineServerInfoAndRipInfo(List serverInfoList, HashMap hmRipInfo)
    {
        List noRipList = new ArrayList();
        Iterator iter = serverInfoList.iterator();
        while(iter.hasNext())
        {
            ServerInfo serverInfo = (ServerInfo)iter.next();
            RipInfo ripInfo = null;
            // A server with no RIP ID never matches, even if the table had a null key.
            if(serverInfo.getRipId() != null)
            {
                ripInfo = (RipInfo)hmRipInfo.get(serverInfo.getRipId());
            }
            // Always set, even to null, so a RIP left from an earlier call is cleared.
            serverInfo.setRipInfo(ripInfo);
            if(ripInfo == null)
            {
                // These servers keep a null RIP. createCascadeAndKvmConnections reads each
                // server's RIP without a null check, so they have to be left out of the list
                // passed to it.
                noRipList.add(serverInfo);
            }
        }
        return(noRipList);
    }

    /**
     * Builds the SPCs of an appliance that lists them in its serial port table, with their
     * sockets.
     *
     * @param session              the session to the appliance
     * @param serialPortInfoList   the SPC serial ports (SerialPortInfo objects)
     * @param applianceProperties  the properties of the appliance
     * @return                     SpcInfo objects
     * @throws NmmCommunicationException if the socket table cannot be read
     */
    protected List getSpcInfo(ApplianceSnmpSession session, List serialPortInfoList,
        Properties applianceProperties) throws NmmCommunicationException
    {
        List spcInfoList = new ArrayList();
        // The socket table is read once for all devices, even when the port list is empty.
        HashMap hmSockets = getSpcSockets(session);
        Iterator iter = serialPortInfoList.iterator();
        while(iter.hasNext())
        {
            SerialPortInfo portInfo = (SerialPortInfo)iter.next();
            // The serial port number is taken as the device index of the socket table: port 2 gets
            // the sockets whose key starts with "2.".
            Integer integerIndex = new Integer(portInfo.getPortNumber());
            List sockets = (List)hmSockets.get(integerIndex);
            // the serial port table only lists the SPCs that are configured, without a state
            spcInfoList.add(new SpcInfo(portInfo.getPortNumber(), portInfo.getName(),
                false, false, "avctSpc", true, (sockets != null) ? sockets : new ArrayList())); //$NON-NLS-1$
        }
        return(spcInfoList);
    }

    /**
     * Reads the SPC device table of the appliance, which lists SPCs and PMDs, with their sockets.
     *
     * @param session              the session to the appliance
     * @param applianceProperties  the properties of the appliance
     * @return                     SpcInfo objects
     * @throws NmmCommunicationException if the tables cannot be read
     */
    protected List getSpcAndPmdInfo(ApplianceSnmpSession session, Properties applianceProperties)
        throws NmmCommunicationException
    {
        List spcInfoList = new ArrayList();
        try
        {
            // The "[]" suffix asks for the whole column, as for the other columns here.
            String szIndexVar = m_szSpcTableIndexOid + "[]"; //$NON-NLS-1$
            HashSet set = new HashSet();
            set.add(szIndexVar);
            set.add("dsrSpcDeviceTableSpcName[]"); //$NON-NLS-1$
            set.add("dsrSpcDeviceTableVendor[]"); //$NON-NLS-1$
            set.add("dsrSpcDeviceTableModel[]"); //$NON-NLS-1$
            set.add("dsrSpcDeviceTableStatus[]"); //$NON-NLS-1$
            MibMap mibMap = session.get(set);

            Map indexes = (Map)mibMap.get(szIndexVar);
            Map names = (Map)mibMap.get("dsrSpcDeviceTableSpcName[]"); //$NON-NLS-1$
            Map vendors = (Map)mibMap.get("dsrSpcDeviceTableVendor[]"); //$NON-NLS-1$
            Map models = (Map)mibMap.get("dsrSpcDeviceTableModel[]"); //$NON-NLS-1$
            Map states = (Map)mibMap.get("dsrSpcDeviceTableStatus[]"); //$NON-NLS-1$
            // Without the index column, the socket table is not read at all.
            if(indexes == null)
            {
                return(spcInfoList);
            }
            HashMap hmSockets = getSpcSockets(session);
            Iterator iter = indexes.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry entry = (Map.Entry)iter.next();
                Object key = entry.getKey();
                // A non-numeric index becomes -1, which matches no socket and names the device
                // "<appliance name>--1" if it has no name.
                Integer integerIndex = new Integer(TypeConversion.asInt(entry.getValue(), -1));

                String szName = TypeConversion.asString(getCell(names, key), ""); //$NON-NLS-1$
                boolean bNameCreated = false;
                // A blank name is replaced by "<appliance name>-<index>", e.g. "dsr-a-3", and
                // flagged so the unit is marked as having a default name.
                if(isValidName(szName) == false)
                {
                    szName = createPortName(applianceProperties, integerIndex);
                    bNameCreated = true;
                }
                // third-party PDUs are PMDs, the same rule the status of an SPC port follows
                String szVendor = TypeConversion.asString(getCell(vendors, key), ""); //$NON-NLS-1$
                // The vendor is compared without case, so "ServerTech" and "servertech" both
                // count.
                boolean bPmd = szVendor.equalsIgnoreCase("serverTech") || szVendor.equalsIgnoreCase("bayTech"); //$NON-NLS-1$ //$NON-NLS-2$
                // A model like "PM1024" sets the type whatever the vendor says; other models give
                // avctPmd or avctSpc by bPmd.
                String szType = getPowerDeviceType(TypeConversion.asString(getCell(models, key), ""), bPmd); //$NON-NLS-1$
                // Only "online" in any case counts; a missing or other status gives offline.
                boolean bOnline = "online".equalsIgnoreCase(TypeConversion.asString(getCell(states, key), "")); //$NON-NLS-1$ //$NON-NLS-2$

                // A device with no rows in the socket table gets an empty list, never null.
                List sockets = (List)hmSockets.get(integerIndex);
                Trace.logInfo(TRACE_CONTEXT, "Discovered power device name=" + szName + " index=" + integerIndex + //$NON-NLS-1$ //$NON-NLS-2$
                    " type=" + szType + " PMD=" + bPmd + " online=" + bOnline); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                spcInfoList.add(new SpcInfo(integerIndex.intValue(), szName, bNameCreated, bPmd, szType,
                    bOnline, (sockets != null) ? sockets : new ArrayList()));
            }
        }
        catch(SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "Mib Access failed", soe); //$NON-NLS-1$
            throw new NmmCommunicationException(soe);
        }
        return(spcInfoList);
    }

    /**
     * Reads the cascade switch table of the appliance.
     *
     * @param session  the session to the appliance
     * @return         EntityInfo objects: the row index, the appliance port the switch is
     *                 layered on and the switch name
     * @throws NmmCommunicationException if the table cannot be read
     */
    protected List getCsInfo(ApplianceSnmpSession session) throws NmmCommunicationException
    {
        List csInfoList = new ArrayList();
        try
        {
            HashSet set = new HashSet();
            set.add("dsrCsTableInputPort[]"); //$NON-NLS-1$
            set.add("dsrCsTableSwitchName[]"); //$NON-NLS-1$
            MibMap mibMap = session.get(set);

            Map ports = (Map)mibMap.get("dsrCsTableInputPort[]"); //$NON-NLS-1$
            Map names = (Map)mibMap.get("dsrCsTableSwitchName[]"); //$NON-NLS-1$
            if(ports == null)
            {
                return(csInfoList);
            }
            Iterator iter = ports.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry entry = (Map.Entry)iter.next();
                Object key = entry.getKey();
                // The row index comes from the key, e.g. "[2]" gives 2; the cell value is the
                // appliance port the switch is layered on.
                EntityInfo csInfo = new EntityInfo(TypeConversion.asInt(stripBrackets(key), -1),
                    TypeConversion.asInt(entry.getValue(), -1),
                    TypeConversion.asString(getCell(names, key), ""), EntityInfo.TYPE_UNKNOWN); //$NON-NLS-1$
                Trace.logInfo(TRACE_CONTEXT, "Discovered cascade switch name=" + csInfo.getName() + //$NON-NLS-1$
                    " port=" + csInfo.getLayeredOnId()); //$NON-NLS-1$
                csInfoList.add(csInfo);
            }
        }
        catch(SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "Mib Access failed", soe); //$NON-NLS-1$
            throw new NmmCommunicationException(soe);
        }
        return(csInfoList);
    }

    /**
     * Reads the MAC address of the appliance: the physical address of its first ethernet
     * interface, as hex byte pairs joined by ':'.
     *
     * @param session  the session to the appliance
     * @return         the MAC address, or "" if the appliance reports none
     * @throws SnmpOperationException if the interface table cannot be read
     */
    protected String getMacAddress(ApplianceSnmpSession session) throws SnmpOperationException
    {
        HashSet set = new HashSet();
        set.add("ifType[]"); //$NON-NLS-1$
        set.add("ifPhysAddress[]"); //$NON-NLS-1$
        MibMap mibMap = session.get(set);

        Map types = (Map)mibMap.get("ifType[]"); //$NON-NLS-1$
        Map addresses = (Map)mibMap.get("ifPhysAddress[]"); //$NON-NLS-1$
        // Without an ifType column there are no interfaces to check.
        if(types == null)
        {
            return(""); //$NON-NLS-1$
        }
        // The first ethernet interface, in the column's iteration order, with a non-empty, not
        // all-zero address wins; others are tried until one has one.
        Iterator iter = types.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry entry = (Map.Entry)iter.next();
            Object type = entry.getValue();
            // the type is the enumeration label, or its number 6 if the MIB has no labels
            if("ethernet-csmacd".equals(type) || (TypeConversion.asInt(type, 0) == 6)) //$NON-NLS-1$
            {
                String szMacAddress = formatMacAddress(getCell(addresses, entry.getKey()));
                if(szMacAddress.length() != 0)
                {
                    return(szMacAddress);
                }
            }
        }
        return(""); //$NON-NLS-1$
    }

    /**
     * Returns whether a name read from the appliance can be used.
     *
     * @param szName  the name
     * @return        false if the name is null or blank
     */
    protected boolean isValidName(String szName)
    {
        // A name of only whitespace counts as missing.
        return((szName != null) && (szName.trim().length() != 0));
    }

    /**
     * Makes up the name of a port whose name the appliance does not know: the appliance name and
     * the port index, e.g. "dsr-a-3".
     *
     * @param applianceProperties  the properties of the appliance
     * @param integerIndex         the port index
     * @return                     the port name
     */
    protected String createPortName(Properties applianceProperties, Integer integerIndex)
    {
        // If the properties have no "name", the string "null" is used as the prefix.
        return(applianceProperties.getProperty("name") + "-" + integerIndex); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Returns whether the name is the appliance's factory name: the name pattern filled with the
     * hex digits of the MAC address from the MAC index on, compared without case.
     *
     * @param szMacAddress  the MAC address, may be null
     * @param szPattern     the MessageFormat pattern of the factory name
     * @param szName        the name of the appliance
     * @param nMacIndex     the index of the first MAC hex digit used
     * @return              true if the name is the factory name
     */
    protected boolean isDefaultName(String szMacAddress, String szPattern, String szName, int nMacIndex)
    {
        if((szMacAddress == null) || (szPattern == null) || (szPattern.length() == 0) || (szName == null))
        {
            return(false);
        }
        // Separators are stripped, so "00:1a:2b:3c:4d:5e", "00-1A-2B-3C-4D-5E" and "001A2B3C4D5E"
        // all give "001A2B3C4D5E".
        String szDigits = szMacAddress.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(); //$NON-NLS-1$ //$NON-NLS-2$
        // An index equal to the digit count is allowed and fills {0} with "".
        if((szDigits.length() == 0) || (nMacIndex < 0) || (nMacIndex > szDigits.length()))
        {
            return(false);
        }
        // With digits "001A2B3C4D5E", index 6 and pattern "dsr-{0}", the factory name is
        // "dsr-3C4D5E". MessageFormat rules apply, so quotes in the pattern are special, and a
        // malformed pattern throws IllegalArgumentException.
        String szDefaultName = MessageFormat.format(szPattern, new Object[] {szDigits.substring(nMacIndex)});
        return(szDefaultName.equalsIgnoreCase(szName));
    }

    /**
     * Returns whether the appliance supports PMDs (and lists its SPCs in the SPC device table).
     *
     * @param applianceProperties  the properties of the appliance (mibMajorVer, mibMinorVer)
     * @return                     true if PMDs are supported
     */
    protected boolean isPmdSupported(Properties applianceProperties)
    {
        return(isMibVersionAtLeast(applianceProperties, PMD_MIB_VERSION));
    }

    /**
     * Returns whether the appliance has the cascade switch table.
     *
     * @param applianceProperties  the properties of the appliance (mibMajorVer, mibMinorVer)
     * @return                     true if the cascade switch table is supported
     */
    protected boolean isCsTableSupported(Properties applianceProperties)
    {
        return(isMibVersionAtLeast(applianceProperties, CS_TABLE_MIB_VERSION));
    }

    /**
     * Creates the SPC and PMD units with their outlet targets, and the connections from the
     * appliance to each device and from each device to its outlets.
     *
     * @param duAppliance  the appliance
     * @param spcInfoList  SpcInfo objects
     */
    protected void createCascadeAndPowerConnections(DiscoveredUnit duAppliance, List spcInfoList)
    {
        Iterator iter = spcInfoList.iterator();
        while(iter.hasNext())
        {
            SpcInfo spcInfo = (SpcInfo)iter.next();
            Properties spcProperties = new Properties();
            // Each device becomes a cascade-category unit; the type is the entity type from
            // SpcInfo.
            spcProperties.setProperty("name", spcInfo.m_szName); //$NON-NLS-1$
            spcProperties.setProperty("category", CATEGORY_CASCADE); //$NON-NLS-1$
            spcProperties.setProperty("type", spcInfo.m_szType); //$NON-NLS-1$
            DiscoveredUnit duSpc = new DiscoveredUnit(spcProperties);
            duSpc.setIsDefaultName(spcInfo.m_bNameCreated);

            // The device's own connection type follows bPmd; its sockets below always use
            // TYPE_POWER.
            int nConnectionType = spcInfo.m_bPmd ? UnitConnection.TYPE_PMD : UnitConnection.TYPE_SPC;
            // The connection ID is "3." and the device index, e.g. index 2 gives "3.2". Its online
            // flag is the device's.
            duAppliance.addConnection(new DiscoveredConnection(nConnectionType, false, duAppliance,
                spcInfo.m_nIndex, Integer.toString(spcInfo.m_nIndex), duSpc, -1, "", //$NON-NLS-1$
                "3." + spcInfo.m_nIndex, spcInfo.m_bOnline)); //$NON-NLS-1$

            // Socket targets hang off the device unit, not the appliance. Each connection takes
            // the device's online flag, while the target unit's online flag comes from the
            // socket's own power status.
            Iterator iterSockets = spcInfo.m_sockets.iterator();
            while(iterSockets.hasNext())
            {
                ServerInfo socketInfo = (ServerInfo)iterSockets.next();
                String szSocket = Integer.toString(socketInfo.getPortNumber());
                String szName = socketInfo.getName();
                boolean bNameCreated = false;
                if(isValidName(szName) == false)
                {
                    // A blank socket name becomes "<device name>-<socket>", e.g. "dsr-a-3-5".
                    szName = spcInfo.m_szName + "-" + szSocket; //$NON-NLS-1$
                    bNameCreated = true;
                }
                Properties targetProperties = new Properties();
                targetProperties.setProperty("name", szName); //$NON-NLS-1$
                targetProperties.setProperty("category", CATEGORY_TARGET); //$NON-NLS-1$
                DiscoveredUnit duTarget = new DiscoveredUnit(targetProperties);
                duTarget.setIsDefaultName(bNameCreated);
                duTarget.setIsStatusOnline(socketInfo.getPowerStatus() == ServerInfo.POWER_STATUS_ON);

                duSpc.addConnection(new DiscoveredConnection(UnitConnection.TYPE_POWER, false, duSpc,
                    socketInfo.getPortNumber(), szSocket, duTarget, -1, "", szSocket, spcInfo.m_bOnline)); //$NON-NLS-1$
            }
        }
    }

    /**
     * Creates the server and cascade switch units and the KVM connections to them.
     * <p>
     * A server whose RIP reports no switch is connected to the appliance port, with the RIP ID as
     * connection ID. Otherwise it sits behind a cascade switch on that port (one switch per port)
     * and is connected to the switch channel: behind a level one RIP the switch connection has
     * the RIP ID and the server connection the channel, behind level two RIPs (one RIP per server)
     * the switch connection has no ID and the server connection the RIP ID.
     *
     * @param duAppliance     the appliance
     * @param serverInfoList  the servers, each with its RIP
     * @param csInfoList      the cascade switches (EntityInfo objects), may be null
     */
    protected void createCascadeAndKvmConnections(DiscoveredUnit duAppliance, List serverInfoList, List csInfoList)
    {
        HashMap hmSwitches = new HashMap();
        Iterator iter = serverInfoList.iterator();
        while(iter.hasNext())
        {
            ServerInfo serverInfo = (ServerInfo)iter.next();
            RipInfo ripInfo = serverInfo.getRipInfo();
            int nPort = serverInfo.getPortNumber();
            // The RIP must be set. A server with a null RIP throws NullPointerException here.
            boolean bOnline = (ripInfo.getStatus() == RipInfo.STATUS_ONLINE);
            boolean bLevelTwo = (ripInfo.getConnectionLevel() == RipInfo.CONN_LEVEL_TWO);

            DiscoveredUnit duUserSide = duAppliance;
            int nUserSidePort = nPort;
            String szConnectionId = serverInfo.getRipId();
            // A level two RIP counts as behind a switch even when it reports switch type none.
            if(bLevelTwo || (ripInfo.getSwitchType() != RipInfo.SW_TYPE_NONE))
            {
                Integer integerPort = new Integer(nPort);
                // One switch per appliance port. The first server on a port creates it and its
                // connection, so that connection's ID and online flag come from the first server
                // only.
                DiscoveredUnit duSwitch = (DiscoveredUnit)hmSwitches.get(integerPort);
                if(duSwitch == null)
                {
                    duSwitch = createCascadeSwitch(duAppliance, ripInfo, nPort, csInfoList);
                    hmSwitches.put(integerPort, duSwitch);
                    duAppliance.addConnection(new DiscoveredConnection(UnitConnection.TYPE_KVM, true,
                        duAppliance, nPort, Integer.toString(nPort), duSwitch, -1, "", //$NON-NLS-1$
                        bLevelTwo ? null : serverInfo.getRipId(), bOnline)); //$NON-NLS-1$
                }
                duUserSide = duSwitch;
                // Behind a switch, the server is numbered by its channel, not by the appliance
                // port.
                nUserSidePort = serverInfo.getChannelNumber();
                if(bLevelTwo == false)
                {
                    // At level one, the server connection ID is the channel, e.g. channel 4 gives
                    // "4". At level two, it stays the RIP ID.
                    szConnectionId = Integer.toString(nUserSidePort);
                }
            }

            String szName = serverInfo.getName();
            boolean bNameCreated = false;
            if(isValidName(szName) == false)
            {
                // A blank name is built from the unit the server hangs on: the appliance or switch
                // full name, "-", then the port or channel.
                szName = duUserSide.getFullName() + "-" + nUserSidePort; //$NON-NLS-1$
                bNameCreated = true;
            }
            Properties serverProperties = new Properties();
            serverProperties.setProperty("name", szName); //$NON-NLS-1$
            serverProperties.setProperty("category", CATEGORY_TARGET); //$NON-NLS-1$
            DiscoveredUnit duServer = new DiscoveredUnit(serverProperties);
            duServer.setIsDefaultName(bNameCreated);
            // The unit's online flag is the server's power status, while the connection's online
            // flag is the RIP status.
            duServer.setIsStatusOnline(serverInfo.getPowerStatus() == ServerInfo.POWER_STATUS_ON);

            duUserSide.addConnection(new DiscoveredConnection(UnitConnection.TYPE_KVM, false, duUserSide,
                nUserSidePort, Integer.toString(nUserSidePort), duServer, -1, "", szConnectionId, bOnline)); //$NON-NLS-1$
        }
    }

    /**
     * Creates the cascade switch unit on an appliance port, named from the cascade switch table
     * when it has a row for the port.
     */
    private DiscoveredUnit createCascadeSwitch(DiscoveredUnit duAppliance, RipInfo ripInfo, int nPort, List csInfoList)
    {
        String szName = null;
        // csInfoList is null when the appliance has no cascade switch table; the name is then
        // always made up.
        if(csInfoList != null)
        {
            Iterator iter = csInfoList.iterator();
            while(iter.hasNext())
            {
                EntityInfo csInfo = (EntityInfo)iter.next();
                // The first row on the port that has a non-blank name is used; rows with blank
                // names are passed over.
                if((csInfo.getLayeredOnId() == nPort) && isValidName(csInfo.getName()))
                {
                    szName = csInfo.getName();
                    break;
                }
            }
        }
        boolean bNameCreated = false;
        if(szName == null)
        {
            // The fallback is the appliance full name, "-" and the port number, and it is flagged
            // as a default name.
            szName = duAppliance.getFullName() + "-" + nPort; //$NON-NLS-1$
            bNameCreated = true;
        }
        // an empty type lets the host choose a generic switch type by the number of servers
        String szType = ""; //$NON-NLS-1$
        // Switch types none and unknown, and any other value, keep the empty type.
        if(ripInfo.getSwitchType() == RipInfo.SW_TYPE_AUTOVIEW_2K)
        {
            szType = "avctAutoView_2000"; //$NON-NLS-1$
        }
        else if(ripInfo.getSwitchType() == RipInfo.SW_TYPE_DELL_BLADE)
        {
            szType = "avctDellBlade"; //$NON-NLS-1$
        }
        Properties switchProperties = new Properties();
        switchProperties.setProperty("name", szName); //$NON-NLS-1$
        switchProperties.setProperty("category", CATEGORY_CASCADE); //$NON-NLS-1$
        switchProperties.setProperty("type", szType); //$NON-NLS-1$
        DiscoveredUnit duSwitch = new DiscoveredUnit(switchProperties);
        duSwitch.setIsDefaultName(bNameCreated);
        Trace.logInfo(TRACE_CONTEXT, "Cascade switch name=" + szName + " type=" + szType + " on port=" + nPort); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        return(duSwitch);
    }

    /**
     * Reads the socket table of the appliance: the sockets (ServerInfo objects) by device index.
     */
    private HashMap getSpcSockets(ApplianceSnmpSession session) throws NmmCommunicationException
    {
        HashMap hmSockets = new HashMap();
        try
        {
            HashSet set = new HashSet();
            set.add("dsrSpcSocketTableSocketName[][]"); //$NON-NLS-1$
            set.add("dsrSpcSocketTableControlStatus[][]"); //$NON-NLS-1$
            MibMap mibMap = session.get(set);

            Map names = (Map)mibMap.get("dsrSpcSocketTableSocketName[][]"); //$NON-NLS-1$
            Map states = (Map)mibMap.get("dsrSpcSocketTableControlStatus[][]"); //$NON-NLS-1$
            if(names == null)
            {
                return(hmSockets);
            }
            Iterator iter = names.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry entry = (Map.Entry)iter.next();
                // the key is "[device.socket]"
                String[] aszIndex = stripBrackets(entry.getKey()).split("\\."); //$NON-NLS-1$
                // A key that does not split into exactly device and socket is skipped.
                if(aszIndex.length != 2)
                {
                    continue;
                }
                // A non-numeric part becomes -1, and the socket is still kept under that value.
                int nDevice = TypeConversion.asInt(aszIndex[0], -1);
                int nSocket = TypeConversion.asInt(aszIndex[1], -1);
                // The ServerInfo fields are reused: port is the socket number, there is no RIP ID,
                // channel is the device index, and name is the socket name.
                ServerInfo socketInfo = new ServerInfo(nSocket, null, nDevice,
                    TypeConversion.asString(entry.getValue(), "")); //$NON-NLS-1$
                // The status cell is looked up with the same key as the name cell. A missing cell
                // gives POWER_STATUS_UNKNOWN.
                socketInfo.setPowerStatus(getPowerStatus(getCell(states, entry.getKey())));

                Integer integerDevice = new Integer(nDevice);
                // Sockets are grouped by device, in the iteration order of the name column.
                List sockets = (List)hmSockets.get(integerDevice);
                if(sockets == null)
                {
                    sockets = new ArrayList();
                    hmSockets.put(integerDevice, sockets);
                }
                sockets.add(socketInfo);
            }
        }
        catch(SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "Mib Access failed", soe); //$NON-NLS-1$
            throw new NmmCommunicationException(soe);
        }
        return(hmSockets);
    }

    /**
     * Gives the entity type of a power device from its model: "avctPm" and the number of a
     * "PM" model (e.g. PM1024 gives avctPm1024), otherwise "avctPmd" or "avctSpc".
     */
    private String getPowerDeviceType(String szModel, boolean bPmd)
    {
        String szModelTrimmed = szModel.trim();
        // The match ignores case and needs at least one digit. " pm2024 " gives "avctPm2024",
        // while "PM" alone falls through to avctPmd or avctSpc.
        if(szModelTrimmed.matches("(?i)PM[0-9]+")) //$NON-NLS-1$
        {
            return("avctPm" + szModelTrimmed.substring(2)); //$NON-NLS-1$
        }
        return(bPmd ? "avctPmd" : "avctSpc"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Maps a power state read from the appliance ("on", "off", "lockedOn", "fixedOn", ...) to a
     * ServerInfo power status.
     */
    private int getPowerStatus(Object value)
    {
        String szState = TypeConversion.asString(value, "").toLowerCase(); //$NON-NLS-1$
        // Matched by suffix, so "lockedOn" and "fixedOn" count as on and "lockedOff" as off. The
        // "on" check runs first. An empty or missing value is unknown.
        if(szState.endsWith("on")) //$NON-NLS-1$
        {
            return(ServerInfo.POWER_STATUS_ON);
        }
        if(szState.endsWith("off")) //$NON-NLS-1$
        {
            return(ServerInfo.POWER_STATUS_OFF);
        }
        return(ServerInfo.POWER_STATUS_UNKNOWN);
    }

    /**
     * Maps an enumeration value to its number: label i of the labels is value i + 1; a number is
     * taken as it is.
     */
    private int getEnumValue(Object value, String[] aszLabels, int nDefault)
    {
        if(value instanceof String)
        {
            // Labels are compared without case, e.g. "Two" in RIP_CONNECTION_LEVELS gives 2.
            for(int i = 0; i < aszLabels.length; i++)
            {
                if(aszLabels[i].equalsIgnoreCase((String)value))
                {
                    return(i + 1);
                }
            }
        }
        // A number, or a string that is no label, goes to TypeConversion.asInt with nDefault as
        // its fallback. A number is not checked against the labels, so 7 stays 7.
        return(TypeConversion.asInt(value, nDefault));
    }

    /**
     * Returns whether the MIB version in the appliance properties is at least the given one.
     */
    private boolean isMibVersionAtLeast(Properties applianceProperties, int[] anVersion)
    {
        int nMajor = TypeConversion.asInt(applianceProperties.getProperty("mibMajorVer"), 0); //$NON-NLS-1$
        int nMinor = TypeConversion.asInt(applianceProperties.getProperty("mibMinorVer"), 0); //$NON-NLS-1$
        // A missing or non-numeric version counts as 0.0. Against 3.0, version 2.9 gives false,
        // 3.0 gives true, and 4.0 gives true whatever its minor number.
        return((nMajor > anVersion[0]) || ((nMajor == anVersion[0]) && (nMinor >= anVersion[1])));
    }

    /**
     * Formats a physical address (bytes, or text as the MIB gives it) as hex byte pairs joined
     * by ':'; "" for an empty or all-zero address.
     */
    private String formatMacAddress(Object value)
    {
        if(value instanceof byte[])
        {
            byte[] abyAddress = (byte[])value;
            StringBuffer sb = new StringBuffer();
            boolean bAllZero = true;
            for(int i = 0; i < abyAddress.length; i++)
            {
                if(i != 0)
                {
                    sb.append(':');
                }
                // The mask turns the signed byte into 0 to 255, so (byte)-1 gives "FF" instead of
                // a negative value.
                String szByte = Integer.toHexString(abyAddress[i] & 0xff).toUpperCase();
                // Single digits are padded, so 0x0A gives "0A" and every byte is two characters.
                if(szByte.length() == 1)
                {
                    sb.append('0');
                }
                sb.append(szByte);
                bAllZero &= (abyAddress[i] == 0);
            }
            // An all-zero address, and also an empty array, gives "", so getMacAddress goes on to
            // the next interface.
            return(bAllZero ? "" : sb.toString()); //$NON-NLS-1$
        }
        // A text address is taken as given, only trimmed; it is not reformatted.
        return(TypeConversion.asString(value, "").trim()); //$NON-NLS-1$
    }

    /**
     * Gets the cell of a column map, or null if the column was not returned.
     */
    private static Object getCell(Map column, Object key)
    {
        // A column the appliance did not return gives null cells, so the callers' defaults apply.
        return((column != null) ? column.get(key) : null);
    }

    /**
     * Turns a column map key such as "[2.5]" into its index text "2.5".
     */
    private static String stripBrackets(Object key)
    {
        // Column keys are expected to be strings; any other key throws ClassCastException.
        String szKey = (String)key;
        if(szKey.startsWith("[") && szKey.endsWith("]")) //$NON-NLS-1$ //$NON-NLS-2$
        {
            return(szKey.substring(1, szKey.length() - 1));
        }
        // A key without brackets is returned unchanged.
        return(szKey);
    }
}
