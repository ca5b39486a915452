/*
 * Turns a unit's status, session and trap data, fetched through the unit's "Status", "Session" and
 * "TrapConfig" feature interfaces, into string-keyed maps for DSView fault management. Status
 * requests build a Unit from the entity map, or from its nested "AvctUnit" map for a trap, and
 * fetch its UnitStatus. They also read the RIP and SPC MIB tables. getConnectionMap then sorts
 * each connection and lets an add method write one entry under a "|"-separated path id. Session
 * data goes through getSessionsAtributesMap; traps are listed and set through "TrapConfig".
 * NmmOperationException and other failures are logged and rethrown as DSViewException.
 */
package com.valtarex.dsrPlugin;

import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.nmms.interfaces.SessionFeatureInterface;
import com.valtarex.dsrPlugin.nmms.interfaces.StatusFeatureInterface;
import com.valtarex.dsrPlugin.nmms.interfaces.TrapConfigFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.ConnectionStatus;
import com.valtarex.dsrPlugin.nmms.model.Session;
import com.valtarex.dsrPlugin.nmms.model.TrapConfig;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitSessionStatus;
import com.valtarex.dsrPlugin.nmms.model.UnitStatus;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsview.external.nmmapi.DSViewConstantsInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;

/**
 * Every public method builds a new Unit from the map it is given, so no device state is kept
 * between calls.
 */
public class dsrPluginFaultManagementInterface implements FaultManagementInterface, DSViewConstantsInterface
{
   public static final String TRACE_CONTEXT = "dsrPluginFaultManagementInterface";

   private dsrPlugAddOn m_pluginIFace;
   private static int   m_StatusCounter = 0;
   private static String MIB_II_ENTERPRISE_ID="1.3.6.1.6.3.1.1.5.";

   public dsrPluginFaultManagementInterface(dsrPlugAddOn pluginIFace)
   {
      m_pluginIFace = pluginIFace;
   }

   /**
    * Returns status information for a given entity.
    *
    * @param entityMap Entity data of the entity to be queried
    * @throws DSViewException if an error occurs
    * @return Map of data representing entity status
    */
   public Map getStatusInformation(Map entityMap) throws DSViewException
   {
      Map mapStatusData = new HashMap();
      // These casts throw ClassCastException if the map holds other types. A missing
      // classification makes the equals call below throw NullPointerException rather than
      // DSViewException.
      String szClassification = (String) entityMap.get("AvctClassification");
      Integer szSpecificId = (Integer) entityMap.get("AvctSpecificId");

      // Any classification other than a unit or a trap with a specific id falls through and
      // returns an empty map.
      if (szClassification.equals("avctUnit"))
      {
         UnitStatus uStatus = null;
         Map ripInfo = null;
         Map spcInfo = null;
         try
         {
            Unit unit = new Unit(entityMap);
            Trace.logInfo(TRACE_CONTEXT, "getStatusInformation() entered for unit, ip address: " + unit.getIpAddress());
            StatusFeatureInterface sfi = (StatusFeatureInterface) unit
                  .getNmm().getFeatureInterface("Status");
            uStatus = sfi.getStatusInformation(unit);

            // In isLevelTwoRip, each value of this result is read as one ArrayList row of the RIP
            // table, and the level is found in the same row as the RIP id.
            ArrayList vars = new ArrayList();
            vars.add("RipInputPort[]");
            vars.add("RipId[]");
            vars.add("RipSwitchChan[]");
            vars.add("RipConnLvl[]");
            ripInfo = PluginAsmpHelper.getMibTableData(entityMap, vars);

            // SPC errors are only logged; not every unit has SPCs
            vars = new ArrayList();
            vars.add("portIndex[]");
            vars.add("spcVendor[]");
            // If this read fails, spcInfo stays null, and getSpcConnectionType then labels every
            // SPC port "avctSpc".
            try
            {
               spcInfo = PluginAsmpHelper.getMibTableData(entityMap, vars);
            } catch (Exception exc)
            {
               Trace.logError(TRACE_CONTEXT, "getStatusInformation - spc", exc);
            }

            Trace.logInfo(TRACE_CONTEXT, "getStatusInformation() returned for unit, ip address: " + unit.getIpAddress());
         } catch (NmmOperationException noe)
         {
            Trace.logError(TRACE_CONTEXT, "getStatusInformation - sfi", noe);
            throw new DSViewException(noe.getMessage(), noe);
         }catch (Exception e)
         {
            Trace.logError(TRACE_CONTEXT, "getStatusInformation - getMibData", e);
            throw new DSViewException(e.getMessage(), e);
         }

         // The root entry is reported as responding and powered on with no session map, since
         // control only gets here after the status query succeeded. Connection keys all start with
         // "avctRoot|", so putAll cannot overwrite it.
         mapStatusData.put("avctRoot", getStatusMap("avctResponding", null, "avctOn"));
         Map addStatusData = getConnectionMap(uStatus, ripInfo, spcInfo);
         mapStatusData.putAll(addStatusData);
      }
      // Get status on a trap - we really operate on the unit of this trap
      else if (szClassification.equals("avctTrap") && szSpecificId != null)
      {
         // A trap may carry only the agent address. That address is copied into the caller's map
         // under "AvctAddress", so the map is changed for later readers.
         String ipAddress = (String) entityMap.get("AvctAddress");
         if (ipAddress == null)
         {
            ipAddress = (String) entityMap.get("AvctAgentAddress");
            entityMap.put("AvctAddress", ipAddress);
         }
         Trace.logInfo(TRACE_CONTEXT, "getStatusInformation() entered for trap, ip address: " + ipAddress);

         UnitStatus uStatus = null;
         Map ripInfo = null;
         Map spcInfo = null;
         try
         {
            // For a trap, both the status query and the MIB reads use the nested unit map, not the
            // trap's own map.
            Map unitMap = (Map) entityMap.get("AvctUnit");
            Unit unit = new Unit(unitMap);
            StatusFeatureInterface sfi = (StatusFeatureInterface) unit.getNmm().getFeatureInterface("Status");
            uStatus = sfi.getStatusInformation(unit);

            ArrayList vars = new ArrayList();
            vars.add("RipInputPort[]");
            vars.add("RipId[]");
            vars.add("RipSwitchChan[]");
            vars.add("RipConnLvl[]");
            ripInfo = PluginAsmpHelper.getMibTableData(unitMap, vars);

            // SPC errors are only logged; not every unit has SPCs
            vars = new ArrayList();
            vars.add("portIndex[]");
            vars.add("spcVendor[]");
            try
            {
               spcInfo = PluginAsmpHelper.getMibTableData(unitMap, vars);
            } catch (Exception exc)
            {
               Trace.logError(TRACE_CONTEXT, "getStatusInformation - spc", exc);
            }
         } catch (NmmOperationException noe)
         {
            Trace.logError(TRACE_CONTEXT, "getStatusInformation - sfi", noe);
            throw new DSViewException(noe.getMessage(), noe);
         }catch (Exception e)
         {
            Trace.logError(TRACE_CONTEXT, "getStatusInformation - getMibData", e);
            throw new DSViewException(e.getMessage(), e);
         }

         mapStatusData.put("avctRoot", getStatusMap("avctResponding", null, "avctOn"));
         Map addStatusData = getConnectionMap(uStatus, ripInfo, spcInfo);
         mapStatusData.putAll(addStatusData);
         Trace.logInfo(TRACE_CONTEXT, "getStatusInformation() returning for trap, ip address: " + ipAddress);
      }

      return mapStatusData;
   }

   /**
    * Builds the status map for the connections of a unit.
    * <p>
    * The keys are entity ids made of "|"-separated parts, each part being
    * "path,classification,id". The values are status maps holding
    * "AvctOperationalStatus", "avctSessionStatus" and "AvctPowerStatus".
    */
   protected Map getConnectionMap(UnitStatus uStatus, Map ripInfo, Map spcInfo)
   {
      Map connMap = new HashMap();
      // uStatus is not null here, because every failure of the status query was rethrown before
      // this call.
      List conns = uStatus.getConnectionStatusList();
      Iterator connIter = conns.listIterator();
      while (connIter.hasNext())
      {
         // With cascade 0, a connection is sorted in this order: a level-two RIP gives a level-two
         // cascade entry, and any other RIP gives a server. With no RIP, a port above 100 gives an
         // SPC. A connection with no RIP and port 100 or below gets no entry.
         ConnectionStatus cs = (ConnectionStatus) connIter.next();

         // See if this is a cascade switch or target
         if (cs.getCascade() == 0)
         {
            // Connections without a rip id are only handled as SPC ports
            if (cs.getRip() != null && isLevelTwoRip(ripInfo, cs.getRip()))
            {
               addLevel2Cascade(cs, connMap);
            }
            else if (cs.getRip() != null)
            {
               // this is server
               addServer(cs, connMap);
            }
            else if (cs.getPort() > 100)
            {
               // this is a an SPC target 
               addSpc(cs, connMap, spcInfo);
            }
         }
         else
         {
            // With a non-zero cascade, ports above 100 count as power targets behind an SPC. Only
            // lower ports are checked for a level-two RIP.
            if (cs.getPort() > 100)
            {
               addSpcTarget(cs, connMap, spcInfo);
            }
            else
            {
               // target behind a cascade switch
               if (isLevelTwoRip(ripInfo, cs.getRip()))
               {
                  addLevel2Server(cs, connMap);
               }
               else
               {
                  addCascadeTarget(cs, connMap);
               }
            }
         }
      }
      return connMap;
   }

   /**
    * Scans the rows in the map's iteration order, and the first row holding the RIP id decides.
    * For example, a row holding "R1" and "two" gives true, and a row holding "R1" with neither
    * "Two" nor "Two" in lower case gives false. contains tests whole elements, so a level word
    * inside a longer string does not match. A RIP found in no row counts as level one.
    */
   protected boolean isLevelTwoRip(Map ripInfo, String rip)
   {
      Iterator iter = ripInfo.values().iterator();
      while(iter.hasNext())
      {
         ArrayList al = (ArrayList) iter.next();
         if (al.contains(rip))
         {
            if (al.contains("Two") || al.contains("two"))
               return true;
            else
               return false; //found in level one
         }
      }

      return false;
   }

   private void addServer(ConnectionStatus cs, Map connMap)
   {
      String status = "avctOn";
      // Only power status 2 counts as on. Every other value, unknown ones included, reports
      // "avctOff", so the first assignment never takes effect.
      status = cs.getPowerStatus() == 2 ? "avctOn" : "avctOff";
      Map sessionStatus = getSessionStatusMap(cs);
      // For port 5 and RIP "R1", the key is "avctRoot|5,avctKvm,R1".
      connMap.put("avctRoot|" + cs.getPort() + "," + "avctKvm" + "," + cs.getRip(),
                  getStatusMap("avctResponding", sessionStatus, status));
   }

   private void addLevel2Cascade(ConnectionStatus cs, Map connMap)
   {
      String status = "avctOn";

      status = cs.getPowerStatus() == 2 ? "avctOn" : "avctOff";
      Map sessionStatus = getSessionStatusMap(cs);
      // The id part is left empty, so port 5 gives "avctRoot|5,avctKvm,".
      connMap.put("avctRoot|" + cs.getPort() + "," + "avctKvm" + "," + "",
                     getStatusMap("avctResponding", sessionStatus, status));
   }

   private void addCascadeTarget(ConnectionStatus cs, Map connMap)
   {
      String status = "avctOn";

      status = cs.getPowerStatus() == 2 ? "avctOn" : "avctOff";

      Map sessionStatus = getSessionStatusMap(cs);
      // The cascade number fills both the path and the id of the second part. For port 5, RIP "R1"
      // and cascade 3, the key is "avctRoot|5,avctKvm,R1|3,avctKvm,3".
      connMap.put("avctRoot|" + cs.getPort() + "," + "avctKvm" + "," + cs.getRip() + "|" + cs.getCascade() + "," + "avctKvm" + "," + cs.getCascade(),
                     getStatusMap("avctResponding", sessionStatus, status));

   }

   private void addLevel2Server(ConnectionStatus cs, Map connMap)
   {
      String status = "avctOn";

      status = cs.getPowerStatus() == 2 ? "avctOn" : "avctOff";

      Map sessionStatus = getSessionStatusMap(cs);
      // Unlike addCascadeTarget, the first part's id is a single space and the RIP moves to the
      // second part. Port 5, RIP "R1" and cascade 3 give "avctRoot|5,avctKvm, |3,avctKvm,R1".
      connMap.put("avctRoot|" + cs.getPort() + "," + "avctKvm" + "," + " " + "|" + cs.getCascade() + "," + "avctKvm" + "," + cs.getRip(),
                     getStatusMap("avctResponding", sessionStatus, status));
   }

   private void addSpc(ConnectionStatus cs, Map connMap, Map spcInfo)
   {
      String status = "avctOn";
      status = cs.getPowerStatus() == 2 ? "avctOn" : "avctOff";

      // ports below 200 are indexed by their last two digits
      int portIndex = (cs.getPort() < 200) ? cs.getPort() % 100 : cs.getPort();
      // The path always uses the port modulo 100, while the id uses portIndex. Port 105 gives
      // "avctRoot|5,avctSpc,3.5", and port 205 gives "avctRoot|5,avctSpc,3.205". SPC entries carry
      // no session map.
      connMap.put("avctRoot|" + cs.getPort()%100 + "," + getSpcConnectionType(spcInfo, portIndex) + "," + "3." + portIndex,
                     getStatusMap("avctResponding", null, status));
   }

   private void addSpcTarget(ConnectionStatus cs, Map connMap, Map spcInfo)
   {
      String status = "avctOn";

      // Power status 4 also counts as on here, unlike the other add methods.
      status = (cs.getPowerStatus() == 2 || cs.getPowerStatus() == 4) ? "avctOn" : "avctOff";

      // ports below 200 are indexed by their last two digits
      int portIndex = (cs.getPort() < 200) ? cs.getPort() % 100 : cs.getPort();
      // For port 105 and cascade 2, the key is "avctRoot|5,avctSpc,3.5|2,avctPower,2", or
      // "avctPmd" in place of "avctSpc" for a matching vendor.
      connMap.put("avctRoot|" + cs.getPort()%100 + "," + getSpcConnectionType(spcInfo, portIndex) + "," + "3." + portIndex + "|" + cs.getCascade() +
                  "," + "avctPower" + "," + cs.getCascade(), getStatusMap("avctResponding", null, status));
   }

   /**
    * Returns "avctSpc" unless a row is found under the port index as a string and its element 1 is
    * a String equal, ignoring case, to one of the two vendor names checked. Then it returns
    * "avctPmd". A null map, missing row, short row or non-string vendor all give the default.
    */
   protected String getSpcConnectionType(Map spcInfo, int portIndex)
   {
      if (spcInfo == null)
         return "avctSpc";

      // Keys are looked up as strings, so port index 5 is looked up as "5".
      Object o = spcInfo.get(portIndex + "");
      if (o == null || !(o instanceof ArrayList))
         return "avctSpc";
      ArrayList al = (ArrayList)o;
      if (al.size() < 2 || !(al.get(1) instanceof String))
         return "avctSpc";
      if ( ((String)al.get(1)).equalsIgnoreCase("serverTech") || ((String)al.get(1)).equalsIgnoreCase("bayTech") )
      {
         return "avctPmd";
      }
      else
         return "avctSpc";
   }

   private Map getSessionStatusMap(ConnectionStatus cs)
   {
      // Holds at most one state per session type. When a connection has several sessions of one
      // type, the last one wins. For KVM sessions with status 2 and then 1, the result is
      // "avctIdle". Types other than 2 and 3 are skipped.
      HashMap sessionStatus = new HashMap();
      Iterator iter = cs.getSessions().iterator();
      while (iter.hasNext())
      {
         ConnectionStatus.SessionInfo si = (ConnectionStatus.SessionInfo) iter.next();
         // type 2 is KVM, type 3 is virtual media; status 2 is active
         if (si.getType() == 2)
         {
            if (si.getStatus() == 2)
            {
               sessionStatus.put("avctKvm", "avctActive");
            }
            else
               sessionStatus.put("avctKvm", "avctIdle");
         }
         else if (si.getType() == 3)
         {
            if (si.getStatus() == 2)
            {
               sessionStatus.put("avctVm", "avctActive");
            }
            else
               sessionStatus.put("avctVm", "avctIdle");
         }
      }
      // A connection with no KVM or virtual media sessions still reports an idle KVM entry, so
      // every KVM connection has a non-empty session map.
      if (sessionStatus.isEmpty())
         sessionStatus.put("avctKvm", "avctIdle");
      return sessionStatus;
   }

   /**
    * The session value may be null, as it is for the root and SPC entries.
    */
   private Map getStatusMap(String szOperationalStatus, Map mapSessionStatusByType, String szPowerStatus)
   {
      Map map = new HashMap();
      map.put("AvctOperationalStatus", szOperationalStatus);
      map.put("avctSessionStatus", mapSessionStatusByType);
      map.put("AvctPowerStatus", szPowerStatus);
      return map;
   }

   /**
    * For a given target returns the current sessions.
    *
    * @param controllerMap Data group for controller containing target
    * @param entityMap Data group for entity to be queried
    * @throws DSViewException if an error occurs
    * @return Map holding the list of session maps under "AvctList"
    */
   public Map getSessionInformation(Map controllerMap, Map entityMap) throws DSViewException
   {
      Map sessionData = new HashMap();
      List listSessions = new ArrayList();

      String szClassification = (String) controllerMap.get("AvctClassification");
      // A controller that is not a unit returns a map with no "AvctList" key at all, not an empty
      // list.
      if (szClassification.equals("avctUnit"))
      {
         UnitSessionStatus uss = null;
         try
         {
            Unit unit = new Unit(controllerMap);
            // The target shares the controller's Nmm and is found by its "AvctOid". This value
            // must be a Long; a missing one throws NullPointerException when unboxed.
            Unit target = new Unit(unit.getNmm(), ((Long) entityMap.get("AvctOid")).longValue());
            SessionFeatureInterface sfi = (SessionFeatureInterface) unit.getNmm().getFeatureInterface("Session");
            uss = sfi.getSessionInformation(unit, target);
         } catch (NmmOperationException noe)
         {
            Trace.logError(TRACE_CONTEXT, "disconnectSession - sfi", noe);
            throw new DSViewException(noe.getMessage(), noe);
         }

         // uss is set here, because the only caught exception is rethrown. Sessions keep the order
         // the feature returned.
         ListIterator<Session> sessionIter = uss.getSessions().listIterator();
         while (sessionIter.hasNext())
         {
            Session session = sessionIter.next();
            listSessions.add(getSessionsAtributesMap(session));
         }
         sessionData.put("AvctList", listSessions);
      }

      return sessionData;
   }

   /**
    * Returns a map with the session's entity id under "avctId" and its details under
    * "AvctAttributes". A null switch channel counts as 0.
    */
   public Map getSessionsAtributesMap(Session session)
   {
      int channel = 0;
      Integer ssc = session.getSwitchChannel();
      if (ssc != null)
      {
         channel = ssc.intValue();
      }

      // Build the id
      String entity = "";
      // A non-zero channel adds a second part in the form addCascadeTarget uses. Port 5, RIP "R1"
      // and channel 3 give "avctRoot|5,avctKvm,R1|3,avctKvm,3"; channel 0 gives
      // "avctRoot|5,avctKvm,R1".
      if (channel != 0)
      {
         entity = "avctRoot|" + session.getPort().toString() + "," + "avctKvm" + "," + session.getRip() + "|" +
                     channel + "," + "avctKvm" + "," + channel;
      }
      else
      {
         entity = "avctRoot|" + session.getPort().toString() + "," + "avctKvm" + "," + session.getRip();
      }

      Map mapSessionInfo = new HashMap();
      // The session index is stored as a string, while the port and switch channel stay as
      // objects.
      mapSessionInfo.put("AvctId", ""+session.getSessionIndex());
      mapSessionInfo.put("AvctPort", session.getPort());
      mapSessionInfo.put("AvctSwitchPort", new Integer(channel));
      mapSessionInfo.put("AvctUser", session.getUserName());
      mapSessionInfo.put("AvctIpAddress", session.getClientAddress());
      mapSessionInfo.put("AvctPreemptionLevel", session.getPreemptionLevelObject());
      mapSessionInfo.put("AvctOwner", session.getOwner());

      long t = new Date().getTime();
      t -= session.getStartDate().getTime() * 1000;
      // The start time is stored as the raw Date.getTime() value, milliseconds since the epoch.
      mapSessionInfo.put("AvctStartTime", new Long(session.getStartDate().getTime()));
      if (session.getOwner() != null)
      {
         mapSessionInfo.put("AvctOwner", session.getOwner());
      }

      String sessionMode = session.getMode();
      // A virtual media session type takes priority over its mode string. The other modes are
      // matched by substring in the order shown, so a mode holding several keywords takes the
      // first one listed. Any mode with no keyword maps to "avctNormal".
      if (session.getSessionType().equals("virtualMedia"))
      {
         mapSessionInfo.put("AvctType", "avctVm");
         mapSessionInfo.put("AvctMode", "avctVirtualMedia");
      }
      else if (sessionMode.indexOf("exclusive") >= 0)
      {
         // Device is in exclusive access mode
         mapSessionInfo.put("AvctType", "avctKvm");
         mapSessionInfo.put("AvctMode", "avctExclusive");
      }
      else if (sessionMode.indexOf("active") >= 0)
      {
         // Device is in shared access mode
         mapSessionInfo.put("AvctType", "avctKvm");
         mapSessionInfo.put("AvctMode", "avctShare");
      }
      else if (sessionMode.indexOf("passive") >= 0)
      {
         // Device is in passive access mode
         mapSessionInfo.put("AvctType", "avctKvm");
         mapSessionInfo.put("AvctMode", "avctPassive");
      }
      else if (sessionMode.indexOf("scanning") >=0)
      {
         // Device is in scan mode
         mapSessionInfo.put("AvctType", "avctKvm");
         mapSessionInfo.put("AvctMode", "avctScan");
      }
      else if (sessionMode.indexOf("stealth") >= 0)
      {
         mapSessionInfo.put("AvctType", "avctKvm");
         mapSessionInfo.put("AvctMode", "avctStealth");
      }
      else
      {
         mapSessionInfo.put("AvctType", "avctKvm");
         mapSessionInfo.put("AvctMode", "avctNormal");
      }

      Map sessionMap = new HashMap();
      // This lower-case "avctId" holds the entity path. It is a different key from the session
      // index stored under "AvctId" in the attributes.
      sessionMap.put("avctId", entity);
      sessionMap.put("AvctAttributes", mapSessionInfo);
      return sessionMap;
   }

   /**
    * Close a session.
    *
    * @param controllerMap Controller in whose context the session is to be disconnected
    * @param targetMap Entity at which the session is connected
    * @param sessionMap Data for session to be disconnected
    * @throws DSViewException if an error occurs
    */
   public void disconnectSession(Map controllerMap, Map targetMap, Map sessionMap) throws DSViewException
   {
      try
      {
         Unit unit = new Unit(controllerMap);
         SessionFeatureInterface sfi = (SessionFeatureInterface) unit.getNmm().getFeatureInterface("Session");
         // Passes null as the target and hands the caller's session map to the Session feature as
         // is. Only NmmOperationException is turned into DSViewException here.
         sfi.disconnectSession(unit, null, sessionMap);
      }
      catch (NmmOperationException noe)
      {
         Trace.logError(TRACE_CONTEXT, "disconnectSession - sfi", noe);
         throw new DSViewException(noe.getMessage(), noe);
      }
   }

   /**
    * Returns status information for one or more connection data groups.
    * Not supported by this plugin.
    *
    * @param entityMap Entity data to be updated
    * @param connList List of connection paths to extract information for
    * @throws DSViewException always, stating that this function is unsupported
    * @return never returns normally
    */
   public Map getStatusInformation(Map entityMap, List connList) throws DSViewException
   {
      throw new DSViewException(1005); 
   }

   /**
    * Returns the traps configurable for this controller, as a list of maps
    * with "AvctClassification" = "avctTrapConfiguration".
    *
    * @param controllerMap Data group for controller
    * @return List of maps representing configurable traps
    * @throws DSViewException if the controller has no classification or the traps cannot be read
    */
   public List getConfigurableTraps(Map controllerMap) throws DSViewException
   {
      Trace.logInfo("dsrPluginFaultManagmentInterface:getConfigurableTraps", "called");
      String szClassification = (String) controllerMap.get("AvctClassification");
      // Only a missing classification is rejected; its value is not checked further before the
      // unit is built.
      if (szClassification == null)
      {
         throw new DSViewException(1001);
      }

      ArrayList ar = new ArrayList();
      try
      {
         Unit unit = new Unit(controllerMap);
         TrapConfigFeatureInterface cfi = (TrapConfigFeatureInterface) unit
               .getNmm().getFeatureInterface("TrapConfig");
         List<TrapConfig> traps = cfi.getConfigurableTraps(unit.getNmm());
         for (TrapConfig trap : traps)
         {
            HashMap trapConfig = new HashMap();
            trapConfig.put("AvctClassification", "avctTrapConfiguration");

            // Set enterprise info only when the trap has an enterprise id
            if (trap.getEnterpriseId() != null && trap.getEnterpriseId().length() != 0)
            {
               trapConfig.put("AvctTrapConfigEnterpriseOid", trap.getEnterpriseId());
               trapConfig.put("AvctTrapConfigTrapId", trap.getTrapId() + "");
            }
            else
            	trapConfig.put("AvctTrapConfigTrapId", trap.getTrapId() + "");
            trapConfig.put("AvctTrapConfigUniqueId", trap.getId());

            // Only trap ids 64 and 66 get a label key. Every other trap is listed without
            // "AvctTrapConfigLabel".
            if (trap.getTrapId() > 63)
            {
                  switch (trap.getTrapId())
                  {
                     case 64: trapConfig.put("AvctTrapConfigLabel", "event.category.avctUnits.dsrPowerSupplyFailure.label.name"); break;
                     case 66: trapConfig.put("AvctTrapConfigLabel", "event.category.avctUnits.dsrPowerSupplyRestored.label.name"); break;
                  }
            }
            ar.add(trapConfig);
         }
         return ar;
      }
      catch (Exception ex)
      {
         Trace.logError("dsrPluginFaultManagmentInterface:getConfigurableTraps",
               "Failed to configure traps " + ex.getMessage(), ex);
         // The new DSViewException keeps only the message; the cause appears in the log call
         // above.
         throw new DSViewException(ex.getMessage());
      }
   }

   /**
    * Configures the traps. Each map of the list with "AvctClassification" =
    * "avctTrapConfiguration" is applied by its unique id and state.
    *
    * @param controllerMap Data group for controller
    * @param trapConfigList List of maps representing configurable traps
    * @throws DSViewException if module fails to configure traps
    */
   public void configureTraps(Map controllerMap, List trapConfigList) throws DSViewException
   {
      Trace.logInfo("dsrPluginFaultManagmentInterface:configureTraps", "called");
      try
      {
         Unit unit = new Unit(controllerMap);
         TrapConfigFeatureInterface cfi = (TrapConfigFeatureInterface) unit
               .getNmm().getFeatureInterface("TrapConfig");
         Properties trapConfigProps = new Properties();

         ListIterator<Map> iter = trapConfigList.listIterator();
         while (iter.hasNext())
         {
            Map trapMap = iter.next();
            // A map is picked if any of its values equals "avctTrapConfiguration", not only its
            // classification value. A picked map must hold String values for its unique id and
            // state, or the cast or equalsIgnoreCase call throws. Such an error is then logged and
            // rethrown as DSViewException.
            if (trapMap.containsValue("avctTrapConfiguration"))
            {
               String id = (String) trapMap.get("AvctTrapConfigUniqueId");
               String state = (String) trapMap.get("AvctTrapConfigState");
               // 2 = disabled, 1 = enabled
               int nState = state.equalsIgnoreCase("AvctTrapConfigStateDisabled") ? 2
                     : 1;
               // Properties are keyed by unique id, so a repeated id keeps the last state. Any
               // state other than the disabled value, ignoring case, is sent as 1.
               trapConfigProps.setProperty(id, "" + nState);
            }
         }
         // When no map was picked, the feature is not called at all.
         if (!trapConfigProps.isEmpty())
         {
            cfi.configureTraps(unit, trapConfigProps);
         }
         return;
      } catch (Exception es)
      {
         Trace.logError("dsrPluginFaultManagmentInterface:configureTraps",
               "Failed to configure traps " + es.getMessage(), es);
         throw new DSViewException(es.getMessage());
      }
   }
}
