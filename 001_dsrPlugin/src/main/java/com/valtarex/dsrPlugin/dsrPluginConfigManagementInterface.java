/*
 * Implements the DSView configuration-management API for the plugin's units. It discovers one unit
 * at a time, or sweeps an IPv6 range with AIDP multicast, and turns each discovered unit and its
 * connections into nested attribute maps. It also reads change counters over ASMP, pushes names,
 * enrolls and de-enrolls units, moves configuration, user-database, template and firmware files,
 * and answers data queries. Most operations build a Unit from the caller's map, get its Nmm, and
 * ask it for a feature interface by name ("Discover", "ConfigFile", "Upgrade", "Data"); a missing
 * interface gives an empty or default result. Several methods write back into maps the caller
 * passed in (AvctType, AvctAsmpStatus, certificates).
 */
package com.valtarex.dsrPlugin;

import com.valtarex.dsrPlugin.helpers.EnrollmentHelper;
import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.helpers.PowerMgmtHelper;
import com.valtarex.dsrPlugin.helpers.PushPullHelper;
import com.valtarex.dsrPlugin.network.PluginAsmpConnection;
import com.valtarex.dsrPlugin.nmms.configtemplates.ConfigTemplateSupport;
import com.valtarex.dsrPlugin.nmms.discover.DiscoverHelper;
import com.valtarex.dsrPlugin.nmms.discover.DiscoveredConnection;
import com.valtarex.dsrPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.dsrPlugin.nmms.interfaces.ConfigFileFeatureInterface;
import com.valtarex.dsrPlugin.nmms.interfaces.DataFeatureInterface;
import com.valtarex.dsrPlugin.nmms.interfaces.DiscoverFeatureInterface;
import com.valtarex.dsrPlugin.nmms.interfaces.UpgradeFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;
import com.valtarex.dsrPlugin.nmms.model.User;
import com.valtarex.dsrPlugin.pushpull.PushPullObject;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsrPlugin.services.NmmService;
import com.valtarex.dsrPlugin.utils.PluginUtils;
import com.valtarex.dsrPlugin.utils.Utils;
import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.aidp.AidpDiscoverInfo;
import com.valtarex.protocols.aidp.AidpSession;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Each public method takes and returns plain maps keyed by "Avct..." attribute names, so the shape
 * of every map built here is the contract with the caller.
 */
public class dsrPluginConfigManagementInterface implements ConfigManagementInterface

{
    /**
     * Shared log context for the trace calls in this class; some calls use their own
     * method-specific contexts instead.
     */
    public final static String TRACE_CONTEXT = "dsrPlugin";

    private dsrPlugAddOn m_pluginMain;

    private static Integer m_UnitSyncCounter = new Integer(0);
    private static Boolean m_bUseUnitSyncDefaultInfo = Boolean.TRUE;
    private static Boolean m_bAddConn = Boolean.FALSE;

    public dsrPluginConfigManagementInterface(dsrPlugAddOn plugInAddOn)
    {
        m_pluginMain = plugInAddOn;
    }


    /**
     * Entry point for discovery. It checks the request, then hands it on to configuredDiscovery,
     * whose result it returns unchanged.
     */
    public List discovery(Map entityMap, Map info) throws DSViewException
    {
        List list = new ArrayList();
        Trace.logInfo(TRACE_CONTEXT, "dsrPluginConfigManagementInterface.discovery() called");

        // Only the three listed classifications are accepted; a missing value or any other value
        // is rejected with error 1001 before any network work is done.
        String szClassification = (String)entityMap.get("AvctClassification");
        if (szClassification == null)
        {
            throw new DSViewException(1001);
        }
        if (!szClassification.equals("avctConfiguredDiscovery") && 
            !szClassification.equals("avctUnit") && 
            !szClassification.equals("avctRangeDiscovery"))
        {
                throw new DSViewException(1001);
        }
        // A unit already marked not responding in the info map is refused at once.
        // configuredDiscovery sets this same key to avctResponding on success.
        String status = (String)info.get("AvctAsmpStatus");
        if( status!= null &&
            status.equals("avctNotResponding"))
        {
            throw new DSViewException("avctNotResponding");
        }
        Trace.logInfo("dsrPluginConfigManagementInterface:discovery", "calling configuredDiscovery");
        return configuredDiscovery(entityMap, info);
    }

    /**
     * Resolves the unit's Nmm, asks its Discover feature for a DiscoveredUnit, and flattens that
     * into one unit map with nested connection maps. The result holds at most one map. An empty
     * list means no Discover feature, no unit found, or an Nmm failure.
     */
    public List configuredDiscovery(Map entityMap, Map info) throws DSViewException
    {
        List list = new ArrayList();
        Map map = new HashMap();
        List connList = new ArrayList();
        DiscoveredUnit du = null;
        Nmm nmm = null;

        String ipAddress = (String)entityMap.get("AvctAddress");
        String type = (String)entityMap.get("AvctType");

        Trace.logInfo(TRACE_CONTEXT,
            "dsrPluginConfigManagementInterface.configuredDiscovery() called, ip address: " +
                ipAddress);
        try
        {
            // With no AvctType, the type is learned from the device itself: its sysObjectId is
            // read over ASMP with the read community, and the Nmm that claims that id supplies the
            // API type.
            if (type == null)
            {
                String szCommunity = (String)entityMap.get("AvctReadCommunity");
                String sysObjId = DiscoverHelper.getSysObjectIdViaAsmp(ipAddress,
                    szCommunity, info);
                nmm = NmmService.getInstance().findNmmBySysObjId(sysObjId);
                type = nmm.getId("nmmApiType");
                // Writes the learned type back into the caller's map, so a later call with the
                // same map takes the findNmmByEntityType branch.
                entityMap.put("AvctType", type);
            }
            else
            {
                nmm = NmmService.getInstance().findNmmByEntityType(type);
            }
            DiscoverFeatureInterface dfi = (DiscoverFeatureInterface)nmm
                .getFeatureInterface("Discover");
            if (dfi == null)
            {
                Trace.logInfo(TRACE_CONTEXT,
                    "dsrPluginConfigManagementInterface.configuredDiscovery() returning no DFI, ip address: " +
                        ipAddress);
                return new ArrayList();
            }
            // A map that already carries a unit certificate is discovered through a Unit built
            // from it. Otherwise the Discover feature gets the raw entity and info maps.
            if( entityMap.containsKey("AvctUnitCertificate"))
            {
                Unit unit = new Unit(entityMap);
                du = dfi.discover(unit);
            }
            else
            {
                du = dfi.discover(entityMap, info);
            }
            // A null unit gives an immutable empty list, while the other failure paths return a
            // new ArrayList.
            if( du == null )
            {
                Trace.logInfo(TRACE_CONTEXT, "dfi.discover returned a null unit for " + ipAddress );
                return Collections.EMPTY_LIST;
            }
            // Marks the caller's info map as responding, only after a unit was found.
            // discoveryByRange shares one info map across all of its units.
            info.put("AvctAsmpStatus", "avctResponding");
        }
        catch (NmmOperationException noe)
        {
            // Nmm lookup or discovery failures are logged and become an empty result, not a
            // DSViewException, so the caller cannot tell them apart from "nothing found".
            Trace.logError(TRACE_CONTEXT, "configuredDiscovery() error", noe);
            return new ArrayList();
        }

        map.put("AvctClassification", "avctUnit");
        map.put("AvctName", du.getName());
        map.put("AvctAddress", du.getAddress());
        map.put("AvctType", du.getType());
        map.put("AvctType", type);
        map.put("AvctMacAddress", du.getMacAddress());
        map.put("AvctMigrationNeeded", "false");
        // The list is stored before the loop below fills it. Because the map holds the same list
        // object, connection maps added later still appear under AvctZConnections.
        map.put("AvctZConnections", connList);
        map.put("AvctPartNumber", du.getPartNumber());
        map.put("AvctSerialNumber", du.getSerialNumber());
        map.put("AvctAssetTag", du.getAssetTag());
        map.put("AvctDescription", du.getSysDescription());
        map.put("AvctIsManagable", du.isManagable());

        // Extended properties start empty for a discovered unit.
        Map extMap = new HashMap();
        map.put("AvctExtendedProperties", extMap);

        // Each connection goes to at most one branch, tested in order. A connection that matches
        // none, for example one whose user side is another unit, is not reported.
        Iterator conns = du.getConnections().iterator();
        while (conns != null && conns.hasNext())
        {
            DiscoveredConnection dc = (DiscoveredConnection)conns.next();
            // Names are compared with == (reference equality), so only connections whose user-side
            // unit name is the same String object as this unit's are kept. Equal text held in a
            // separate String does not match. The cascade-KVM test must come before the plain
            // KVM test, or cascaded switches would be added as servers.
            if (dc.getConnectionType() == UnitConnection.TYPE_KVM
                && dc.isCascadeKvmConnection()
                && dc.getUserSideUnit().getName() == du.getName())
            {
                addCascadeSwitch(dc, connList);
            }
            else if (dc.getConnectionType() == UnitConnection.TYPE_KVM
                && dc.getUserSideUnit().getName() == du.getName())
            {
                // Direct KVM targets are added at level 1. addCascadeSwitch adds servers behind a
                // cascaded switch at level 2.
                addServer(1, dc, connList);
            }
            else if (dc.isCascadeSpcConnection()
                && dc.getUserSideUnit().getName() == du.getName())
            {
                // SPC and PMD connections share one builder; only the AvctType string written for
                // the connection differs.
                addPowerDevice(dc, connList, "avctSpc");
            }
            else if (dc.isCascadePmdConnection()
                && dc.getUserSideUnit().getName() == du.getName())
            {
                addPowerDevice(dc, connList,"avctPmd");
            }
        }
        // The single unit map, with its nested connections, is the only element returned.
        list.add(map);
        Trace.logInfo(TRACE_CONTEXT,
            "dsrPluginConfigManagementInterface.configuredDiscovery() returning unit, ip address: " +
                ipAddress);
        return list;
    }

    /**
     * Discovers every unit that answers an AIDP multicast on the given IPv6 network and prefix,
     * then runs the normal single-unit discovery for each one of a known type. Both the network
     * and the prefix length must be non-empty, or it throws.
     */
    public List discoveryByRange(Map entityMap, Map discoveryInfoMap) throws DSViewException
    {
        Trace.logInfo("DsrDiscoverSupport:discoverByRange", "Entered for dsrPlugin");

        String ipV6Net = (String)entityMap.get("AvctDiscoverIpv6Network");

        if (ipV6Net == null || ipV6Net.length() == 0)
        {
            Trace.logInfo("DsrDiscoverSupport:discoverByRange", "No IPV6 Address entered");
            throw new DSViewException("No IPV6 Range passed");
        }
        String prefixLen = (String)entityMap.get("AvctDiscoverIpv6Bits");

        if (prefixLen == null || prefixLen.length() == 0)
        {
            Trace.logInfo("DsrDiscoverSupport:discoverByRange", "No IPV6 Prefix Length entered");
            throw new DSViewException("No IPV6 Prefix Length entered");
        }

        // Fallback prefix length, kept when the text does not parse.
        int prefixLength = 64;

        try
        {
            // For example "48" gives 48, while "abc" fails to parse and leaves 64. No range check
            // is made, so values like 200 pass through as given.
            prefixLength = Integer.parseInt(prefixLen);
        }
        catch (NumberFormatException ex)
        {
            Trace.logInfo("DsrDiscoverSupport:discoverByRange",
                "Invalid IPV6 Prefix, defaulting to prefix= 64");
        }

        InetAddress ia = null;
        try
        {
            ia = InetAddress.getByName(ipV6Net);
        }
        catch (UnknownHostException uhe)
        {
            Trace.logInfo("DsrDiscoverSupport:discoverByRange", "Could not convert " + ipV6Net +
                " to an InetAddress ");

            throw new DSViewException("Could not convert address");
        }

        // The second hex digit of an IPv6 multicast address is its scope: E is global, 8 is
        // organization-local and 2 is link-local. The same group is used at whichever scope fits
        // the target network.
        String mcAddr = "ff0E::ffff:3211";
        // The organization-local test on the first address byte is made before the link-local
        // test, so it wins when both would hold.
        if (Utils.isOrgLocalAddress(ia.getAddress()[0]))
        {
            mcAddr = "ff08::ffff:3211";
        }
        else if (ia.isLinkLocalAddress())
        {
            mcAddr = "ff02::ffff:3211";
        }

       AidpDiscoverInfo[] adi = null;
       
       try
       {
           // The session sends to the chosen multicast group; discoverIPV6 returns the units that
           // answered within the network and prefix.
           AidpSession sess = new AidpSession(InetAddress.getByName(mcAddr));
           adi = sess.discoverIPV6(ia, prefixLength);
       }
       catch( UnknownHostException uhe )
       {
           Trace.logInfo("DsrDiscoverSupport:discoverByRange", "Could not convert " + mcAddr +
               " to an InetAddress ");

           throw new DSViewException("Could not convert address");
       
       }
       catch (IOException ioe)
       {
           Trace.logInfo("DsrDiscoverSupport:discoverByRange", 
               "Received an IOException on the discoverIPV6 call");

           throw new DSViewException(ioe.getMessage());
       }
        // A null answer array makes this method return null. An array with no known models gives
        // an empty list instead.
        if( adi != null )
        {
            ArrayList<Map> unitMapList = new ArrayList<Map>();
            // Only AIDP model numbers that some Nmm has registered under "aidp" are followed up;
            // answers from other models are skipped.
            Set ids = NmmService.getInstance().getIds("aidp");
            for (int i=0; i < adi.length; i++)
            {
                // The numeric model is turned into its decimal string so it can be matched against
                // the registered ids, e.g. model 42 becomes "42".
                String aidpType = "" + adi[i].getModel();
                if (ids.contains(aidpType))
                {
                    Map newMap = new HashMap();
                    // Each unit gets its own copy of the request map, so overriding the address
                    // and type here does not touch the caller's map or the other units' maps.
                    newMap.putAll(entityMap); 
                    newMap.put("AvctAddress", adi[i].getIpAddress().toString());
                    try
                    {
                        Nmm nmm = NmmService.getInstance().findNmmByAidpType(aidpType);
                        // Setting AvctType up front makes configuredDiscovery look the Nmm up by
                        // type and skip the sysObjectId query.
                        newMap.put("AvctType", nmm.getId("nmmApiType"));
                    }
                    catch (NmmOperationException noe)
                    {
                        // A model whose Nmm cannot be resolved is skipped, and the sweep goes on
                        // with the next answer.
                        continue;
                    }
                    // discovery() checks the copied classification and the shared discoveryInfoMap
                    // again. A DSViewException it throws, such as for a not-responding status,
                    // ends the whole sweep.
                    List dl = discovery(newMap, discoveryInfoMap); 
                    if( dl != null )
                    {
                        unitMapList.addAll(dl);
                    }
                }
            }
            Trace.logInfo("DsrDiscoverSupport:discoverByRange", "Leaving for dsrPlugin returning List");
            
            return unitMapList;
        }
        Trace.logInfo("DsrDiscoverSupport:discoverByRange", "Leaving for dsrPlugin, returning NULL");
        
        return null;
    }
    
    /**
     * Returns the number of bits from the high end of the address down to and including its lowest
     * set bit. That is a mask's prefix length when the address holds a contiguous netmask.
     */
    public int computeNetPrefixLen(InetAddress ia)
    {
        byte[] addr = ia.getAddress();
        
        int len = addr.length;
        int mask = len * 8;
        for( int i=len -1; i>=0; i-- ) 
        {
            byte currByte = addr[i];
            // Scans from the last byte toward the first and from bit 0 upward, dropping one from
            // the total for each clear bit until a set bit is met.
            byte checkMask = 0x01;
            
            for( int j=0; j < 8; j++ )
            {
                // At bit 7 checkMask is (byte)0x80, i.e. -128. Both operands are widened with sign
                // extension, so the AND still equals checkMask exactly when that top bit is set.
                if( (currByte & checkMask) == checkMask )
                {
                    //first set bit found from the low end: mask now holds
                    //the number of prefix bits
                    i=-1;
                    break;
                }
                else
                {
                    mask--;
                    checkMask = (byte) (checkMask << 1);
                }
            }            
        }
        // An all-zero address never finds a set bit, so every bit is subtracted and 0 is returned.
        return mask;
    }

    /**
     * Appends one KVM connection map to connList, with the target server as its Z end. The level
     * is 1 for servers on this unit and 2 for servers behind a cascaded switch.
     */
    private void addServer(int level, DiscoveredConnection dc, List connList)
    {
        Map connMap = new HashMap();
        connList.add(connMap);

        connMap.put("AvctClassification", "avctConnection");
        // Levels 1 and 2 write the same port, label, identifier and type keys. Any other level
        // leaves out everything but classification, status and Z end.
        if (level == 1)
        {
            connMap.put("AvctAEndPort", new Integer(dc.getUserSidePort()));
            connMap.put("AvctAEndLabel", dc.getUserSideLabel());
            connMap.put("AvctZEndPort", new Integer(dc.getTargetSidePort()));
            connMap.put("AvctZEndLabel", dc.getTargetSideLabel());
            connMap.put("AvctIdentifier", dc.getConnectionId());
            connMap.put("AvctType", "avctKvm");
        }
        else if (level == 2)
        {
            connMap.put("AvctAEndPort", new Integer(dc.getUserSidePort()));
            connMap.put("AvctAEndLabel", dc.getUserSideLabel());
            connMap.put("AvctZEndPort", new Integer(dc.getTargetSidePort()));
            connMap.put("AvctZEndLabel", dc.getTargetSideLabel());
            connMap.put("AvctIdentifier", dc.getConnectionId());
            connMap.put("AvctType", "avctKvm");
        }

        // Connection status comes from the link itself. Power status below comes from the target
        // unit.
        if (dc.isOnlineConnection())
        {
            connMap.put("AvctStatus", "avctOnline");
        }
        else
        {
            connMap.put("AvctStatus", "avctOffline");
        }

        Map endPointMap = new HashMap();
        // With no target-side unit, the connection is reported without an AvctZEnd map.
        DiscoveredUnit du = dc.getTargetSideUnit();
        if (du != null)
        {
            endPointMap.put("AvctClassification", "avctUnit");
            endPointMap.put("AvctName", du.getName());

            if (du.isStatusOnline())
            {
                endPointMap.put("AvctPowerStatus", "avctOn");
            }
            else
            {
                endPointMap.put("AvctPowerStatus", "avctOff");
            }
            // The default-name flag is passed through so the caller can tell a name from the
            // device's own default from one set by a user.
            endPointMap.put("AvctIsDefaultName", du.isDefaultName()); 
            connMap.put("AvctZEnd", endPointMap);
        }
    }

    /**
     * Reports a cascaded power device as one connection whose Z end is the power unit. The unit's
     * outlets are nested under it as AvctZConnections, and pduConnType becomes the connection's
     * AvctType.
     */
    private void addPowerDevice(DiscoveredConnection dc, List connList, String pduConnType)
    {
        List spcConnList = new ArrayList();
        DiscoveredUnit spcUnit = dc.getTargetSideUnit();
        // A power connection with no target unit adds nothing at all to connList.
        if (spcUnit != null)
        {
            Iterator conns = spcUnit.getConnections().iterator();
            while (conns != null && conns.hasNext())
            {
                DiscoveredConnection spcDc = (DiscoveredConnection)conns.next();
                // Only power connections whose user side is this power unit become outlets. The
                // name test compares references, as in configuredDiscovery.
                if (spcDc.getConnectionType() == UnitConnection.TYPE_POWER
                    && spcDc.getUserSideUnit().getName() == spcUnit.getName())
                {
                    addPowerTarget(spcDc, spcConnList);
                }
            }

            // The outlet list is built before this map but attached to the Z end later, so the
            // power unit's entry appears after any outlets were collected.
            Map connMap = new HashMap();
            connList.add(connMap);
            connMap.put("AvctClassification", "avctConnection");
            connMap.put("AvctAEndPort", new Integer(dc.getUserSidePort()));
            connMap.put("AvctAEndLabel", dc.getUserSideLabel());
            connMap.put("AvctZEndPort", new Integer(dc.getTargetSidePort()));
            connMap.put("AvctZEndLabel", dc.getTargetSideLabel());
            connMap.put("AvctIdentifier", dc.getConnectionId());
            connMap.put("AvctType", pduConnType);
                   
            if (dc.isOnlineConnection())
            {
                connMap.put("AvctStatus", "avctOnline");
            }
            else
            {
                connMap.put("AvctStatus", "avctOffline");
            }
            Map endPointMap = new HashMap();
            endPointMap.put("AvctClassification", "avctUnit");
            endPointMap.put("AvctName", spcUnit.getName());
            endPointMap.put("AvctType", spcUnit.getType());
            // The power unit itself is always reported as on; only outlets carry a measured power
            // status.
            endPointMap.put("AvctPowerStatus", "avctOn");
            endPointMap.put("AvctZConnections", spcConnList);
            Map endPointExtMap = new HashMap();
            // The power device counts as switched unless its type is one of the listed models. For
            // example avctPm2024 gives false and avctPm3024 gives true.
            String spcType = spcUnit.getType();
            if( spcType.equals("avctPm1024") 
                || spcType.equals("avctPm2003")
                || spcType.equals("avctPm2006")
                || spcType.equals("avctPm2024")
                || spcType.equals("avctPm1010")
                || spcType.equals("avctPm1020")
                || spcType.equals("avctPm2010")
                || spcType.equals("avctPm2020")
            )
                endPointExtMap.put("AvctIsSwitchedPower", false);
            else
                endPointExtMap.put("AvctIsSwitchedPower", true);
                
            endPointMap.put("AvctExtendedProperties", endPointExtMap);
            connMap.put("AvctZEnd", endPointMap);
        }
    }

    /**
     * Adds one outlet connection. The Z-end port is always -1 with an empty label. A null target
     * unit leaves out the Z-end's name and default-name flag.
     */
    private void addPowerTarget(DiscoveredConnection dc, List connList)
    {
        // The map is added to connList first and filled in afterwards; the caller sees it complete
        // because it holds the same object.
        Map connMap = new HashMap();
        connList.add(connMap);
        connMap.put("AvctClassification", "avctConnection");
        connMap.put("AvctAEndPort", new Integer(dc.getUserSidePort()));
        connMap.put("AvctAEndLabel", dc.getUserSideLabel());
        connMap.put("AvctZEndPort", new Integer(-1));
        connMap.put("AvctZEndLabel", "");
        connMap.put("AvctIdentifier", dc.getConnectionId());
        connMap.put("AvctType", "avctPower");
        if (dc.isOnlineConnection())
        {
            connMap.put("AvctStatus", "avctOnline");
        }
        else
        {
            connMap.put("AvctStatus", "avctOffline");
        }
        Map endPointMap = new HashMap();
        DiscoveredUnit du = dc.getTargetSideUnit();
        endPointMap.put("AvctClassification", "avctUnit");
        if( du != null )
            endPointMap.put("AvctName", du.getName());
        // A missing target unit is reported as powered off.
        if (du != null && du.isStatusOnline())
        {
            endPointMap.put("AvctPowerStatus", "avctOn");
        }
        else
        {
            endPointMap.put("AvctPowerStatus", "avctOff");
        }
        if( du != null )
            endPointMap.put("AvctIsDefaultName", du.isDefaultName());
        
        Map endPointExtMap = new HashMap();
        // The metered and switched flags come from the power unit on the user side of the outlet,
        // not from the device plugged into it.
        String spcType = dc.getUserSideUnit().getType();
        // Metered power applies to the listed models. avctPm2003 and avctPm3003 are metered, while
        // avctPm1024 is not.
        if( spcType.equals("avctPm2003")
            || spcType.equals("avctPm2006")
            || spcType.equals("avctPm2024")
            || spcType.equals("avctPm3003")
            || spcType.equals("avctPm3006")
            || spcType.equals("avctPm3024")
            || spcType.equals("avctPm2010")
            || spcType.equals("avctPm2020")
            || spcType.equals("avctPm3010")
            || spcType.equals("avctPm3020")
            )
            endPointExtMap.put("AvctIsMeteredPower", true);
        else
            endPointExtMap.put("AvctIsMeteredPower", false);

        // Same switched-model list as in addPowerDevice. Worked cases: avctPm2003 is metered but
        // not switched, avctPm3003 is both, and avctPm1024 is neither.
        if( spcType.equals("avctPm1024")
                || spcType.equals("avctPm2003")
                || spcType.equals("avctPm2006")
                || spcType.equals("avctPm2024")
                || spcType.equals("avctPm1010")
                || spcType.equals("avctPm1020")
                || spcType.equals("avctPm2010")
                || spcType.equals("avctPm2020")
            )
            endPointExtMap.put("AvctIsSwitchedPower", false);
        else
            endPointExtMap.put("AvctIsSwitchedPower", true);

        endPointMap.put("AvctExtendedProperties", endPointExtMap);
        connMap.put("AvctZEnd", endPointMap);
    }

    /**
     * Adds a cascaded KVM switch and, under it, its KVM server connections at level 2.
     */
    private void addCascadeSwitch(DiscoveredConnection dc, List connList)
    {
        // Every KVM connection of the cascaded unit becomes a level-2 server. Unlike the top-level
        // loop, no user-side name filter is applied here.
        List switchConnList = new ArrayList();
        DiscoveredUnit cascadeUnit = dc.getTargetSideUnit();

        Iterator conns = cascadeUnit.getConnections().iterator();
        if (conns != null)
        {
            while (conns.hasNext())
            {
                DiscoveredConnection serverDc = (DiscoveredConnection)conns.next();
                if ((serverDc.getConnectionType() == UnitConnection.TYPE_KVM))
                {
                    addServer(2, serverDc, switchConnList);
                }
            }
        }

        // The switch's own connection map is added after its servers have been gathered, so the
        // server count can pick the type below.
        Map connMap = new HashMap();
        connList.add(connMap);

        connMap.put("AvctClassification", "avctConnection");
        connMap.put("AvctAEndPort", new Integer(dc.getUserSidePort()));
        connMap.put("AvctAEndLabel", dc.getUserSideLabel());
        connMap.put("AvctZEndPort", new Integer(dc.getTargetSidePort()));
        connMap.put("AvctZEndLabel", dc.getTargetSideLabel());
        connMap.put("AvctIdentifier", dc.getConnectionId());
        connMap.put("AvctType", "avctKvm");

        if (dc.isOnlineConnection())
        {
            connMap.put("AvctStatus", "avctOnline");
        }
        else
        {
            connMap.put("AvctStatus", "avctOffline");
        }

        Map endPointMap = new HashMap();
        endPointMap.put("AvctClassification", "avctUnit");
        endPointMap.put("AvctName", cascadeUnit.getName());
        // The default generic type applies only when the unit reports an empty type and the server
        // count fits none of the cases.
        String switchType = "avctGeneric_SW_1X24";
        if (cascadeUnit.getType().equals("avctAutoView_2000"))
        {
            switchType = "avctAutoView_2000";
        }
        else if (cascadeUnit.getType().equals("avctDellBlade"))
        {
            switchType = "avctDellBlade";
        }
        else if (!cascadeUnit.getType().equals(""))
        {
            switchType = cascadeUnit.getType();
        }
        else
        {
            // With an empty type, the generic model is guessed from the number of KVM servers
            // found. For example 3 gives 1X4, 6 gives 1X8, 10 gives the blade 1X10, 12 gives 1X16,
            // and 0 or more than 16 keeps 1X24.
            switch (switchConnList.size())
            {
                case 1:
                case 2:
                case 3:
                case 4:
                {
                    switchType = "avctGeneric_SW_1X4";
                    break;
                }
                case 5:
                case 6:
                case 7:
                case 8:
                {
                    switchType = "avctGeneric_SW_1X8";
                    break;
                }
                case 9:
                case 10:
                {
                    switchType = "avctBlade_1X10";
                    break;
                }
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                {
                    switchType = "avctGeneric_SW_1X16";
                    break;
                }
                default:
                {
                    // keep the assigned default.
                    break;
                }
            }
        }
        endPointMap.put("AvctType", switchType);
        endPointMap.put("AvctPowerStatus", "avctOn");
        endPointMap.put("AvctZConnections", switchConnList);
        connMap.put("AvctZEnd", endPointMap);
    }

    /**
     * Returns the unit's name and topology change counters. A unit request reads them directly, a
     * trap request reads them for the unit map nested under AvctUnit, and any other classification
     * gets an empty map.
     */
    public Map getIndicators(Map entityMap) throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "DsrConfigManagementInterface.getIndicators() called - " +
            m_UnitSyncCounter);
        String szClassification = (String)entityMap.get("AvctClassification");
        // Both branches wrap every failure, communication errors included, in a DSViewException
        // carrying the cause.
        if (szClassification.equals("avctUnit"))
        {
            try
            {
                return getIndicatorsFromMib(entityMap);
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "getIndicators - UNIT", ex);
                throw new DSViewException(ex);
            }
        }
        else if (szClassification.equals("avctTrap"))
        {
            try
            {
                // For traps, the unit to query is the AvctUnit map nested in the trap's entity
                // map.
                Map unitMap = (Map)entityMap.get("AvctUnit");
                return getIndicatorsFromMib(unitMap);
            }
            catch (Exception ex)
            {
                Trace.logError(TRACE_CONTEXT, "getIndicators - TRAP", ex);
                throw new DSViewException(ex);
            }
        }
        // Classifications other than unit and trap get an empty, mutable map.
        return new HashMap();
    }

    /**
     * Opens an ASMP session from the entity map, reads two change counters, and returns them in a
     * map stored under "avctRoot". The connection is closed on every path.
     */
    private Map getIndicatorsFromMib(Map enityMap) throws NmmOperationException,
        NmmCommunicationException
    {
        Map retMap = new HashMap();
        Trace.logInfo(TRACE_CONTEXT, "getIndicatorsFromMib() entered - " +
            enityMap.get("AvctAddress").toString());

        // Created outside the try so that the finally block can close it whatever fails.
        PluginAsmpConnection conn = new PluginAsmpConnection();
        try
        {
            conn.openConnection(enityMap);
            AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
            Map mapSyncInfo = new HashMap();

            // A counter the device does not return is left out of the result rather than stored as
            // null.
            Object nameChanged = ama.get("dsrNameChangedCounter");
            if (nameChanged != null)
                mapSyncInfo.put("AvctNameChange", nameChanged.toString());

            Object topoChanged = ama.get("dsrTopologyChangedCounter");
            if (topoChanged != null)
                mapSyncInfo.put("avctTopologyChange", topoChanged.toString());

            // The keys differ in case (AvctNameChange and avctTopologyChange), so callers must use
            // them exactly as written.
            retMap.put("avctRoot", mapSyncInfo);
            Trace.logInfo(TRACE_CONTEXT, "getIndicatorsFromMib() returning - " +
                enityMap.get("AvctAddress").toString());

            return retMap;
        }
        catch (NmmOperationException noe)
        {
            Trace.logError(TRACE_CONTEXT, "getIndicatorsFromMib", noe);
            throw noe;
        }
        catch (SnmpOperationException soeException)
        {
            Trace.logError(TRACE_CONTEXT, "getIndicatorsFromMib", soeException);
            // SNMP-level failures become NmmCommunicationException. NmmOperationException is
            // rethrown unchanged, and anything else is wrapped as NmmOperationException.
            throw new NmmCommunicationException(soeException);
        }
        catch (Exception exception)
        {
            Trace.logError(TRACE_CONTEXT, "getIndicatorsFromMib", exception);
            throw new NmmOperationException(exception);
        }
        finally
        {
            // A failure while closing is only logged, so it never replaces the result or the
            // exception from the body.
            try
            {
                conn.closeConnection();
            }
            catch (Exception e)
            {
                Trace.logError("RebootHelper:rebootAppliance",
                    "Failed To Return ASMP Connection", e);
            }
        }
    }

    /**
     * Pushes new names to a unit over one ASMP connection. namesMap maps an entity string to its
     * new name, and the result maps the same entity strings to avctSuccess or avctFailed. Requests
     * whose classification is not avctUnit get an empty map.
     */
    public Map pushNames(Map entityMap, Map namesMap) throws DSViewException
    {
        Map mapPushNameResults = new HashMap();

        
        String szClassification = (String)entityMap.get("AvctClassification");
        if (szClassification.equals("avctUnit"))
        {
            PluginAsmpConnection conn = new PluginAsmpConnection();
            try
            {
                // The Unit built here is what PushPullHelper uses to turn each entity string into
                // a push object.
                Unit unit = new Unit(entityMap);
                conn.openConnection(entityMap);
                Iterator iter = namesMap.keySet().iterator();
                while(iter.hasNext())
                {
                    String entity = (String)iter.next();
                    // A parse failure here is not caught per entity, so it falls to the outer
                    // handler and stops the remaining names.
                    PushPullObject po = PushPullHelper.parseEntityString(dsrPlugAddOn.getDSViewInterface(), unit, entity, (String)namesMap.get(entity));
                    try
                    {
                        // A failure for one entity marks only that entity failed; the loop
                        // continues with the next name.
                        po.pushName(conn);
                        //success
                        mapPushNameResults.put(entity, "avctSuccess");
                    }
                    catch (Exception ex)
                    {
                        //failure
                        mapPushNameResults.put(entity, "avctFailed");
                    }
                }
                // The connection is closed before the pause. The finally block below closes it
                // again and ignores any error from that call.
                conn.closeConnection();
                // Waits four seconds after pushing before returning to the caller.
                Thread.sleep(4000);
                
            }
            catch(Exception ex)
            {
                // A failure outside the per-entity pushes, such as opening the connection, adds
                // the key "1" as failed. Results recorded before the failure stay in the map.
                mapPushNameResults.put("1", "avctFailed");
            }
            finally
            {
                try
                {
                    conn.closeConnection();
                }
                catch(Exception ex){}
            }        
        }
    
        return mapPushNameResults;
    }
    
    /**
     * Enrolls a unit in the requested security mode. It installs new certificates and sets the
     * trap destination, then returns the certificates together with the unit's DHCP and OSCAR
     * values.
     */
    public Map enroll(Map entityMap, Map configMap) throws DSViewException
    {
        Trace.logInfo("dsrPluginConfigManagementInterface:enroll", "called");

        Map map = new HashMap();
        map.put("AvctClassification", "avctUnit");
        String szClassification = (String)entityMap.get("AvctClassification");
        szClassification = (String)configMap.get("AvctClassification");
        // configMap must hold a Boolean under avctSecureMode; the unboxing fails if it is absent.
        boolean bSecure = ((Boolean)configMap.get("avctSecureMode")).booleanValue();

        EnrollmentHelper helper = null;
        Map newCerts = null;
        try
        {
            // Creating the helper, setting the mode and issuing certificates are all inside one
            // try, so a failure in any of them is reported as DSViewException.
            helper = new EnrollmentHelper(dsrPlugAddOn.getDSViewInterface(), entityMap,
                                          bSecure);
            helper.setSecurityMode(bSecure);
            newCerts = helper.setCertificates();
        }
        catch (Exception ex)
        {
            throw new DSViewException(ex);
        }
        // updateCerts runs outside the try, so its exceptions propagate as they are.
        helper.updateCerts(newCerts);

        try
        {
            // Trap destination failures are swallowed, so enrollment still succeeds if this step
            // fails.
            helper.setTrapDestination(true);
        }
        catch (Exception ex)
        {
        }
         
        // The new certificates go into the caller's entity map before the DHCP and OSCAR values
        // are read, so those lookups get the updated map.
        entityMap.putAll(newCerts);
        
        // Adds AvctExtendedProperties to the returned map.
        setOscarandDhcptoUnitExtendedProperties(map, entityMap);
                
        // The certificates are merged last and overwrite any key of the same name already in the
        // result.
        map.putAll(newCerts);

        return map;
    }

    /**
     * Reads the unit's DHCP and OSCAR values and records them as DSR-defined columns in the unit's
     * extended properties, then stores those properties in returnMap.
     */
    private void setOscarandDhcptoUnitExtendedProperties(Map returnMap, Map entityMap)
    {
        // An existing extended-properties map is updated in place, so the entity map sees the
        // changes too.
        Map unitExtendedMap = (Map) entityMap.get("AvctExtendedProperties");
        if( unitExtendedMap == null)
            unitExtendedMap = new HashMap();
        
        String szDhcp = PluginAsmpHelper.getDhcpValue(entityMap);
        String szOscar = PluginAsmpHelper.getOscarValue(entityMap);
        
        // A null value leaves the column untouched rather than clearing it.
        if( szDhcp != null )
            PluginUtils.setDSRDefinedColumnValue(unitExtendedMap, "column.customized.dsrDhcp", szDhcp);
        if( szOscar != null)
            PluginUtils.setDSRDefinedColumnValue(unitExtendedMap, "column.customized.dsrOscar", szOscar);
        
        // returnMap always gets an AvctExtendedProperties entry, even when both values were null.
        returnMap.put("AvctExtendedProperties", unitExtendedMap);
    }

    /**
     * Returns a unit to non-secure mode, clears its authentication servers and removes its
     * certificates.
     */
    public void deenroll(Map entityMap) throws DSViewException
    {
        Trace.logInfo("dsrPluginConfigManagementInterface:deenroll", "called");

        Map map = new HashMap();
        map.put("AvctClassification", "avctUnit");
        
        String szClassification = (String)entityMap.get("AvctClassification");

        EnrollmentHelper helper = null;
        try
        {
            helper = new EnrollmentHelper(dsrPlugAddOn.getDSViewInterface(), entityMap);
        }
        catch (Exception ex)
        {
            throw new DSViewException(ex);
        }
        try
        {
            // Security mode and authentication-server errors are ignored so that certificate
            // clearing still runs.
            helper.setSecurityMode(false);
            helper.clearAuthServers();
        }
        catch (Exception ex){}
        
        // Outside any try, so a certificate-clearing failure reaches the caller.
        helper.clearCertificates();
    }

    /**
     * Retrieves a file from the unit and returns its bytes as an InputStream, with its category
     * and an Nmm-specific file type.
     */
    public Map pullFile(Map controllerMap, Map targetMap, Map fileMap) throws
        DSViewException
    {
        Map fileData = new HashMap();
        fileData.put("AvctClassification", "avctFile");

        File file = null;
        // The category picks the path: avctConfig, avctUserConfig and avctConfigTemplate each have
        // one. Other categories return no data stream but still get a file type.
        boolean isConfig = "avctConfig".equals(fileMap.get("AvctFileCategory"));
        boolean isUserConfig = "avctUserConfig".equals(fileMap.get("AvctFileCategory"));
        boolean isTemplateConfig = "avctConfigTemplate".equals(fileMap.get("AvctFileCategory"));
        try
        {
            Unit unit = new Unit(controllerMap);
            Nmm nmm = unit.getNmm();
            if( isTemplateConfig )
            {
                ConfigTemplateSupport tsupp = new ConfigTemplateSupport();
                Map mibInfo = null;
                // The template is read in full into memory and returned at once, with the
                // configTemplateFile type.
                byte[] data = tsupp.retrieveTemplate(unit);
                
                String sdata = new String(data);

                fileData.put("AvctFileDataInputstream", new ByteArrayInputStream(data));
                fileData.put("AvctFileCategory", (String)fileMap.get("AvctFileCategory"));
                fileData.put("AvctFileType", nmm.getId("configTemplateFile"));    
                return fileData;
            }
            else if( isConfig || isUserConfig )
            {
                ConfigFileFeatureInterface cfi = (ConfigFileFeatureInterface)nmm
                    .getFeatureInterface("ConfigFile");
                if (cfi == null)
                {
                    throw new DSViewException("Unable to find Configuration Feature interface for " +
                        unit.getName());
                }
                // Selector 1 asks for the configuration file and 2 for the user configuration.
                byte[] data = cfi.retrieveFile(unit, isConfig ? 1 : 2);
                fileData.put("AvctFileDataInputstream", new ByteArrayInputStream(data));
            }
            
            // File type: avctConfig maps to the Nmm's configFile id, and every other category,
            // avctUserConfig included, to its userdbFile id.
            String sConfigFileType = nmm.getId("configFile");
            String sDbFileType = nmm.getId("userdbFile");
            fileData.put("AvctFileType", isConfig ? sConfigFileType : sDbFileType);
        } catch (NmmOperationException noe)
        {
            Trace.logError("dsrPlugin", "dsrPluginConfigManagementInterface.pullFile() called",
                noe);
            throw new DSViewException("Caught NOE on pullFile", noe);
        }

        // The category from the request is echoed back so the caller can match the reply.
        fileData.put("AvctFileCategory", (String)fileMap.get("AvctFileCategory"));

        return fileData;
    }

    /**
     * Returns avctReboot from the upgrade or restore. Any failure is thrown as DSViewException.
     */
    public Map pushFile(Map controllerMap, Map targetMap, Map fileMap) throws
        DSViewException
        
    {
        // Three paths: a template push provisions or replaces the unit, firmware goes through the
        // Upgrade feature, and any other category is restored through the ConfigFile feature.
        String fileCategory = (String)fileMap.get("AvctFileCategory");
        boolean isConfig = "avctConfig".equals(fileCategory);
        boolean isFirmware = "avctFirmware".equals(fileCategory);
        boolean isTemplateConfig = "avctConfigTemplate".equals(fileCategory);

        boolean rebootNeeded = false;

        Trace.logInfo("ConfigFileManagement:pushFile", "file map = " + fileMap.toString());

        try
        {
            Unit unit = new Unit(controllerMap);

            Nmm nmm = unit.getNmm();
            
            if( isTemplateConfig )
            {
                ConfigTemplateSupport tsupp = new ConfigTemplateSupport();
                String szUtype = (String)fileMap.get("AvctType");
                Map mibInfo = null;
                Map resultMap = null;
                InputStream istream = (InputStream)fileMap.get("AvctFileDataInputstream");
                String szReason = (String)fileMap.get("AvctFilePushReason");
                // For any push reason other than these two, resultMap stays null and the put below
                // throws; the general handler reports that as a failure.
                if("avctFilePushReasonProvisioning".equals(szReason))
                {
                    // Provisioning takes a list of units; this call passes a list holding just the
                    // one unit.
                    resultMap = tsupp.provisionUnit(new ArrayList<Unit>(Arrays.asList(new Unit[]{unit})), istream);
                }
                else if("avctFilePushReasonReplacement".equals(szReason))
                {
                    resultMap = tsupp.replaceUnit(unit, istream);
                }
                Map infoMap = new HashMap();
                
                setOscarandDhcptoUnitExtendedProperties(infoMap, fileMap);
  
                // The template path returns the feature's own result map, tagged with the
                // file-operation classification, instead of the reboot map below.
                resultMap.put("AvctClassification", "avctFileOperation");
                return resultMap;
            }
            else if (isFirmware)
            {
                UpgradeFeatureInterface ufi = (UpgradeFeatureInterface)nmm
                    .getFeatureInterface("Upgrade");
                
                String fileType = (String)fileMap.get("AvctFileType");
                if(fileType != null && fileType.equals("avctCycladesPM"))
                {
                    // Firmware of type avctCycladesPM is handed to the Upgrade feature of that
                    // type's own Nmm instead of the controlling unit's.
                    Nmm PmNmm = NmmService.getInstance().findNmmByEntityType(fileType);
                    ufi = (UpgradeFeatureInterface)PmNmm.getFeatureInterface("Upgrade");                
                }
                // With no Upgrade feature, nothing is sent and the result reports no reboot
                // needed.
                if (ufi != null)
                {
                    InputStream is = (InputStream)fileMap.get("AvctFileDataInputstream");
                    Map results = ufi.upgrade(unit, new User(), is);
                    // A missing AvctReboot in the upgrade result leaves rebootNeeded false.
                    if(results.get("AvctReboot") != null)
                        rebootNeeded = ((Boolean)results.get("AvctReboot")).booleanValue();                 
                }
            }
            else
            {
                ConfigFileFeatureInterface cfi = (ConfigFileFeatureInterface)nmm
                    .getFeatureInterface("ConfigFile");
                if (cfi == null)
                {
                    throw new DSViewException("Unable to find Configuration Feature interface for " +
                        unit.getName());
                }
                InputStream is = (InputStream)fileMap.get("AvctFileDataInputstream");
                // avctConfig restores with selector 1. Every other non-firmware, non-template
                // category restores with selector 2.
                rebootNeeded = cfi.restoreFile(unit, is, isConfig ? 1 : 2);  
            }
        } catch (NmmOperationException noe)
        {
            Trace.logError("dsrPlugin", "dsrPluginConfigManagementInterface.pullFile() called",
                noe);
            throw new DSViewException("Caught NOE on pushFile", noe);
        } catch( Exception e)
        {
            e.printStackTrace();
            // Any other exception, including one from a null template result, is logged and
            // reported as DSViewException.
            throw new DSViewException("Caught exception on pushFile", e);
        }
        
        // Shared result for the firmware and restore paths: classification plus the reboot flag.
        Map returnMap = new HashMap();
        returnMap.put("AvctClassification", "avctFileOperation");
        returnMap.put("AvctReboot",new Boolean(rebootNeeded));
        return returnMap;
    }

    /**
     * Applies a security mode to an existing unit using the same steps as enroll, but keeps the
     * new certificates on the unit side and returns nothing.
     */
    public void setSecurity(Unit unit, boolean bSecure) throws DSViewException
    {
        Trace.logInfo("dsrPluginConfigManagementInterface:setSecurity", "called");

        // The certificates and trap settings are applied through the unit's own entity map.
        Map entityMap = unit.getEntityMap();
        Map map = new HashMap();
        map.put("AvctClassification", "avctUnit");
        String szClassification = (String)entityMap.get("AvctClassification");
        szClassification = "avctUnit";

        EnrollmentHelper helper = null;
        Map newCerts = null;
        try
        {
            helper = new EnrollmentHelper(dsrPlugAddOn.getDSViewInterface(), entityMap,
                                          bSecure);
            helper.setSecurityMode(bSecure);
            newCerts = helper.setCertificates();
        }
        catch (Exception ex)
        {
            throw new DSViewException(ex);
        }
        helper.updateCerts(newCerts);

        try
        {
            // As in enroll, trap destination errors are ignored.
            helper.setTrapDestination(true);
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Changes nothing on the unit or in either map; the call is only recorded in the trace log.
     */
    public void migrate(Map entityMap, Map propertiesMap) throws DSViewException
    {
        // only the keys are logged; the maps may hold community strings and certificates
        Trace.logInfo("dsrPluginConfigManagementInterface:migrate", "in migrate, unit = " +
            entityMap.keySet().toString() + " unit properties = " + propertiesMap.keySet().toString());
    }

    /**
     * Always returns null for the info-map form of the request.
     */
    public Map getData(Map controllerMap, Map targetMap, Map infoMap) throws DSViewException
    {
        return null;
    }

    /**
     * Handles only the first recognized key in lDataKeys and returns at once. For example
     * ["AvctRebootRequired","AvctVersions"] yields reboot data only.
     */
    public Map getData(Map controllerMap, Map targetMap, List lDataKeys) throws DSViewException
    {
        Iterator iter = lDataKeys.iterator();
        while (iter.hasNext())
        {
            String szDataKey = (String)iter.next();

            if ("AvctVersions".equals(szDataKey))
            {
                return getVersionsData(controllerMap, targetMap, szDataKey);
            }
            else if ("AvctRebootRequired".equals(szDataKey))
            {
                return getRebootRequiredData(controllerMap, targetMap, szDataKey);
            }
        }

        // With no recognized key, the result carries only the data classification.
        Map dataMap = new HashMap();
        dataMap.put("AvctClassification", "avctData");

        return dataMap;
    }

    /**
     * Reads the unit's component-version table and reports the application and boot versions under
     * szDataKey as AvctVersionApp and AvctVersionBoot.
     */
    public Map getVersionsData(Map controllerMap, Map targetMap, String szDataKey) throws
        DSViewException
    {
        Map dataMap = new HashMap();
        dataMap.put("AvctClassification", "avctData");
        try
        {
            Unit unit = new Unit(controllerMap);
            Nmm nmm = unit.getNmm();

            DataFeatureInterface dfi = (DataFeatureInterface)nmm
                .getFeatureInterface("Data"); 
            if (dfi != null)
            {
                Set vars = new HashSet();
                vars.add("componentVersionName[]");
                vars.add("componentVersionVersion[]");
                // Each "[]" variable comes back as a map from row key to value, and the two
                // columns are joined by that shared row key.
                Map map = dfi.get(unit, vars);
                Map componentVersionName = (Map)map.get("componentVersionName[]");
                Map componentVersionVersion = (Map)map.get("componentVersionVersion[]");
                // Rows named anything other than Application or Boot are ignored. If two rows
                // share a name, the one iterated last wins.
                Iterator keyIter = componentVersionName.keySet().iterator();
                Map versionMap = new HashMap();
                while (keyIter.hasNext())
                {
                    String key = (String)keyIter.next();
                    String name = (String)componentVersionName.get(key);
                    String version = (String)componentVersionVersion.get(key);
        
                    // The name match ignores case, so "application" and "APPLICATION" both count.
                    if (name.equalsIgnoreCase("Application"))
                    {
                        versionMap.put("AvctVersionApp",
                                       version);
                    }
                    if (name.equalsIgnoreCase("Boot"))
                    {
                        versionMap.put("AvctVersionBoot",
                                       version);
                    }
                }
                // The version map is stored even when it is empty.
                dataMap.put(szDataKey, versionMap);
            }
        } 
        catch (NmmOperationException noe)
        {
            Trace.logError("dsrPlugin", "dsrPluginConfigManagementInterface.getVersionsData() received nmm exception", noe);

        }
         
         catch( Exception e)
        {
             Trace.logError("dsrPlugin", "dsrPluginConfigManagementInterface.getVersionsData() received an exception", e);
        }
        // On any failure, or with no Data feature, only the classification is returned.
        return dataMap;
    }

    /**
     * Reports whether the unit needs a reboot, as a Boolean under szDataKey.
     */
    public Map getRebootRequiredData(Map controllerMap, Map targetMap, String szDataKey) throws
        DSViewException
    {
        Map dataMap = new HashMap();
        dataMap.put("AvctClassification", "avctData");
        try
        {
            Unit unit = new Unit(controllerMap);
            Nmm nmm = unit.getNmm();

            DataFeatureInterface dfi = (DataFeatureInterface)nmm
                .getFeatureInterface("Data"); 
            if (dfi != null)
            {
                Set vars = new HashSet();
                vars.add("rebootRequired");
                Map map = dfi.get(unit, vars);
                String szRebootRequired = (String)map.get("rebootRequired");
                // Only the exact lowercase "yes" counts as true; "YES", a missing value or any
                // other text gives FALSE.
                if( szRebootRequired != null && szRebootRequired.equals("yes"))
                {
                    dataMap.put(szDataKey, Boolean.TRUE);
                }
                else
                {
                    dataMap.put(szDataKey, Boolean.FALSE);
                }
            }
        } 
        catch (NmmOperationException noe)
        {
            Trace.logError("dsrPlugin", "dsrPluginConfigManagementInterface.getRebootRequiredData() received nmm exception", noe);

        }
         
         catch( Exception e)
        {
             Trace.logError("dsrPlugin", "dsrPluginConfigManagementInterface.getRebootRequiredData() received an exception", e);
        }
        // Errors are logged, not thrown, and leave szDataKey out of the result.
        return dataMap;
    }

      /**
       * Returns live power data for a cascaded power device. Requests for history, non-power
       * targets or failed Nmm operations all get an empty immutable map.
       */
      public Map getExtendedData(Map controllerMap, Map targetMap, Map infoMap)
      throws DSViewException
    {
        // Only an explicit false asks for history; a missing flag or true means current values.
        if( infoMap.get("avctDataCurrentValues") != null &&
            ((Boolean)infoMap.get("avctDataCurrentValues")) == false)
        {
            // then we have no support for historical values to return an empty
            // Map
            Trace.logInfo(TRACE_CONTEXT,
                "dsrPluginConfigManagementInterface.getExtendedData() no historical support");

            return Collections.EMPTY_MAP;
        }

        try
        {
            Unit cu = new Unit(controllerMap);
            // The target is first built from its map to get its oid, then rebuilt from the
            // controller's Nmm and that oid, which is the version the device-kind checks use.
            Unit tu = new Unit(cu.getNmm(), targetMap);
            tu = new Unit(cu.getNmm(), tu.getOid());
            
            // Only cascaded devices return data, which comes from the PDU power helper.
            if( tu.isCascadeDevice() )
            {
                PowerMgmtHelper pmh = new PowerMgmtHelper(cu, tu, infoMap);
                return pmh.getPduPower();
            }
            else if( tu.isTargetDevice())
            {
            }

            // Target devices reach this point too, since their branch is empty.
            Trace.logInfo(TRACE_CONTEXT,
                "dsrPluginConfigManagementInterface.getExtendedData() target was not an SPC or TD");
            
            return Collections.EMPTY_MAP;
        }
          
        catch( NmmOperationException noe)
        {
          Trace.logError(TRACE_CONTEXT, "dsrPluginConfigManagementInterface.getExtendedData() NMM operation Exception", noe);
          // Nmm failures are logged and answered with an empty map; other exceptions are not
          // caught here.
          return Collections.EMPTY_MAP;
        }
    }    
    
}
