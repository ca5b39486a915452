package com.valtarex.dsrPlugin.nmms.control;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.util.Map;

/**
 * The BasicControlSupport class performs the following operations:
 *  1) Delete offline RIPs
 *  2) Upgrade a RIP
 *  3) Reboot, and reboot and wait
 *  4) Delete offline SPC devices
 *  5) Set the USB speed of a RIP
 *  6) Enable or disable VM access on a RIP
 */
public class BasicControlSupport extends AbstractControlSupport {
	// Values written with set() requests
	private final String REBOOT = "reboot";
	private final String MIBII_UPTIME = "mib-2.system.sysUpTime";
	private final String TERMINATE = "terminate";
	private final String DELETE_OFFLINE = "delete";
	private final String UPGRADE_RIP = "upgrade";
	private final String USB_SPEED_FULL = "usb11";
	private final String USB_SPEED_HI = "usb20";
	private final String VM_ACCESS_ENABLED = "enabled";
	private final String VM_ACCESS_DISABLED = "disabled";

	private boolean m_rebootTimedOut = false;
	/**
	 * Read once at class load from a system property, in milliseconds; the default 300000 is five
	 * minutes. A non-numeric value makes class initialization fail.
	 */
	private static final long WAIT_FOR_REBOOT_TIMEOUT = Long.parseLong(
		System.getProperty("WAIT_FOR_REBOOT_TIMEOUT", Long.toString (300000L)));
	/**
	 * 30000 ms between polls, so the default timeout allows about 10 polls.
	 */
	private static final long DELAY_BETWEEN_REBOOT_POLLS = 30000;
	
	/**
	 * Method deleteOfflineRipsOperation.
	 * This method deletes the offline RIPs of a unit.
	 * @param unit IN - the unit on which the delete is to be performed
	 * @param oData IN - unused
	 * @throws NmmOperationException
	 */
  public void deleteOfflineRipsOperation(Unit unit, Object oData) throws NmmOperationException
  { 
    Trace.logInfo("BasicControlSupport:disconnectSessionOperation", "Performing deleteOfflineRipsOperation on " + unit.getName());
    NmmAsmpConnection conn = new NmmAsmpConnection();
    Object result = null;
    try
    {
      conn.openConnection( unit );
      Trace.logInfo("BasicControlSupport:deleteOfflineRipsOperation", "deleting offline rips");
      AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
      // The oid is whatever init stored; if the xml did not declare DeleteOfflineRips this field
      // is still null.
      ama.set(m_szDeleteOfflineRipsOid, DELETE_OFFLINE);
    }
    catch (SnmpOperationException soException)
    { 
      Trace.logError("BasicControlSupport:deleteOfflineRipsOperation", "got SnmpOperationException:" + soException);
      // Communication failures are mapped to NmmCommunicationException, which the method's throws
      // clause accepts as an NmmOperationException.
      throw new NmmCommunicationException(soException);
    }
    catch (IOException ioException)
    { 
      Trace.logError("BasicControlSupport:deleteOfflineRipsOperation", "got IOException:" + ioException);
      throw new NmmCommunicationException(ioException);
    }
    catch (Exception e)
    { 
      Trace.logError("BasicControlSupport:deleteOfflineRipsOperation", "got Exception:" +e);
      throw new NmmOperationException(e);
    }
    finally
    {
      // A close failure is only logged, so it never hides the outcome of the set above.
      try
      {
        conn.closeConnection( );
      }
      catch (Exception e)
      {
        Trace.logError("BasicControlSupport:deleteOfflineRipsOperation", "Failed To Return ASMP Connection", e);
      }
    }
  }

	/**
	 * Method upgradeRipOperation.
	 * This method upgrades the RIP with the given index.
	 * @param unit IN - the unit that the RIP is attached to
	 * @param oData IN - a map containing the "RipIndex" key
	 * @throws NmmOperationException
	 * @throws NmmCommunicationException
	 */
  public void upgradeRipOperation(Unit unit, Object oData) throws NmmOperationException
  {
  	Trace.logInfo("BasicControlSupport:upgradeRipsOperation", "Performing disconnect session on " + unit.getName());
  	Map params = null;
    if (oData != null)
    {
      // oData must be a Map; anything else throws ClassCastException before the try block, so it
      // is not wrapped in NmmOperationException.
      params = (Map)oData;
      String szIndex =
         (String) params.get("RipIndex");
      
  		// The index must be a String; a non-String value fails the cast.
  		if(szIndex == null)
  		{
  			Trace.logError("BasicControlSupport:upgradeRipsOperation", "Missing Rip Index");
  			throw new NmmOperationException("Missing Rip Index for upgrading a RIP");
  		}
      NmmAsmpConnection conn = new NmmAsmpConnection();
      Object result = null;
      try
      {
        conn.openConnection( unit );
        Trace.logInfo("BasicControlSupport:upgradeRipsOperation", "upgrading Rip");
        AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
        // The index is appended in brackets, so oid "x" and index "3" produce "x[3]".
        ama.set(m_szUpgradeRipControlOid+"["+szIndex+"]", UPGRADE_RIP);
      }
      catch (SnmpOperationException soException)
      { 
        Trace.logError("BasicControlSupport:upgradeRipsOperation", "got SnmpOperationException:" + soException);
        throw new NmmCommunicationException(soException);
      }
      catch (IOException ioException)
      { 
        Trace.logError("BasicControlSupport:upgradeRipsOperation", "got IOException:" + ioException);
        throw new NmmCommunicationException(ioException);
      }
      catch (Exception e)
      { 
        Trace.logError("BasicControlSupport:upgradeRipsOperation", "got Exception:" + e);
        throw new NmmOperationException(e);
      }
      finally
      {
        try
        {
          conn.closeConnection( );
        }
        catch (Exception e)
        {
          Trace.logError("BasicControlSupport:upgradeRipsOperation", "Failed To Return ASMP Connection", e);
        }
      }
    }
    else
    {
    	// no data was provided with the operation!
      	Trace.logError("BasicControlSupport:upgradeRipsOperation", "Missing Index");
    	throw new NmmOperationException("Missing required parameters for upgrading a rip");
    }
  }


	/**
	 * Method rebootOperation.
	 * This method reboots a target.
	 * @param unit IN - the unit to be rebooted
	 * @param oData IN - unused
	 * @throws NmmOperationException
	 */
	public void rebootOperation(Unit unit, Object oData) throws NmmOperationException
	{		
  	Trace.logInfo("BasicControlSupport:rebootOperation", "Performing reboot on " + unit.getName());
		
		try {
			RebootHelper rh = new RebootHelper(m_szRebootOid);
			rh.rebootAppliance(unit, false);
		}catch (Exception e) { 
			Trace.logError("BasicControlSupport:rebootOperation", "got Exception:" +e);
			// The original exception is only logged, not chained, so callers see just this
			// message.
			throw new NmmOperationException("Received error during reboot");
		}
	}

  public void rebootAndWaitOperation(Unit unit, Object oData) throws NmmOperationException {
    Trace.logInfo("BasicControlSupport:rebootAndWaitOperation", "Performing reboot on " + unit.getName());
    try {
      RebootHelper rh = new RebootHelper(m_szRebootOid);
      rh.rebootApplianceAndWait(unit, false);
    } catch (Exception e) {
      Trace.logError("BasicControlSupport:rebootAndWaitOperation", "got Exception:" + e);
      throw new NmmOperationException("Received error during rebootAndWait");
    }
  }

  public void deleteOfflineSpcDevicesOperation(Unit unit, Object oData) throws NmmOperationException
  { 
    Trace.logInfo("BasicControlSupport:disconnectSessionOperation", "Performing DeleteOfflineSpcDevicesOperation on " + unit.getName());
    NmmAsmpConnection conn = new NmmAsmpConnection();
    Object result = null;
    try
    {
      conn.openConnection( unit );
      Trace.logInfo("BasicControlSupport:DeleteOfflineSpcDevicesOperation", "deleting offline SPCs");
      AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
      ama.set(m_szDeleteOfflineSpcDevicesOid, DELETE_OFFLINE);
    }
    catch (SnmpOperationException soException)
    { 
      Trace.logError("BasicControlSupport:DeleteOfflineSpcDevicesOperation", "got SnmpOperationException:" + soException);
      throw new NmmCommunicationException(soException);
    }
    catch (IOException ioException)
    { 
      Trace.logError("BasicControlSupport:DeleteOfflineSpcDevicesOperation", "got IOException:" + ioException);
      throw new NmmCommunicationException(ioException);
    }
    catch (Exception e)
    { 
      Trace.logError("BasicControlSupport:DeleteOfflineSpcDevicesOperation", "got Exception:" +e);
      throw new NmmOperationException(e);
    }
    finally
    {
      try
      {
        conn.closeConnection( );
      }
      catch (Exception e)
      {
        Trace.logError("BasicControlSupport:DeleteOfflineSpcDevicesOperation", "Failed To Return ASMP Connection", e);
      }
    }
  }
  public void setUsbSpeedToFullOperation(Unit unit, Object oData) throws NmmOperationException
  {
    Trace.logInfo("BasicControlSupport:setUsbSpeedToFullOperation", "Performing setUsbSpeedToFullOperation on " + unit.getName());
    setUsbSpeed(unit, oData, USB_SPEED_FULL);
  }
  public void setUsbSpeedToHiOperation(Unit unit, Object oData) throws NmmOperationException
  {
    Trace.logInfo("BasicControlSupport:setUsbSpeedToHiOperation", "Performing setUsbSpeedToHiOperation on " + unit.getName());
    setUsbSpeed(unit, oData, USB_SPEED_HI);
  }
  
  /**
   * method setUsbSpeed(Unit unit, Object oData, String szUsbSpeed)
   * 
   * <p>Method is called to try and set the Usb Speed of a RIP.
   * 
   * @param unit The Unit on which the operation shall be performed
   * @param oData A map containing the "RipIndex" key
   * @param szUsbSpeed String containing which UsbSpeed to set RIP to                   
   */
  private void setUsbSpeed(Unit unit, Object oData, String szUsbSpeed) throws NmmOperationException
  {
    Trace.logInfo("BasicControlSupport:setUsbSpeed", "Enter method.");
    Map params = null;
    if (oData != null)
    {
      params = (Map)oData;
      String szIndex =
         (String) params.get("RipIndex");
      
      if(szIndex == null)
      {
        Trace.logError("BasicControlSupport:setUsbSpeed", "Missing Rip Index");
        throw new NmmOperationException("Missing Rip Index for setting USB Speed on RIP");
      }
      NmmAsmpConnection conn = new NmmAsmpConnection();
      Object result = null;
      try
      {
        conn.openConnection( unit );
        Trace.logInfo("BasicControlSupport:setUsbSpeed", "setting USB Speed to " + szUsbSpeed);
        AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
        String szUsbSpeedOid;
        // Any value other than USB_SPEED_FULL selects the high-speed oid.
        if(szUsbSpeed.equals(USB_SPEED_FULL))
        {
          szUsbSpeedOid = m_szUsbSpeedFullOid;
        } else {            
          szUsbSpeedOid = m_szUsbSpeedHiOid;
        }
        ama.set(szUsbSpeedOid+"["+szIndex+"]", szUsbSpeed);
      }
      catch (SnmpOperationException soException)
      { 
        Trace.logError("BasicControlSupport:setUsbSpeed", "got SnmpOperationException:" + soException);
        throw new NmmCommunicationException(soException);
      }
      catch (IOException ioException)
      { 
        Trace.logError("BasicControlSupport:setUsbSpeed", "got IOException:" + ioException);
        throw new NmmCommunicationException(ioException);
      }
      catch (Exception e)
      { 
        Trace.logError("BasicControlSupport:setUsbSpeed", "got Exception:" +e);
        throw new NmmOperationException(e);
      }
      finally
      {
        try
        {
          conn.closeConnection( );
        }
        catch (Exception e)
        {
          Trace.logError("BasicControlSupport:setUsbSpeed", "Failed To Return ASMP Connection", e);
        }
      }
    }
    else
    {
        // no data was provided with the operation!
        Trace.logError("BasicControlSupport:setUsbSpeed", "Missing Index");
      // Shares the upgrade-rip message, so this text alone does not identify the failing
      // operation.
      throw new NmmOperationException("Missing required parameters for upgrading a rip");
    }
  }
  
	/**
	 * Method setVmAccessEnabledOperation.
	 * This method sets VM Access to Enabled
	 * @param unit IN - the unit that the RIP is attached to
	 * @param oData IN - a map containing the "RipIndex" key
	 * @throws NmmOperationException
	 * @throws NmmCommunicationException
	 */
  public void setVmAccessEnabledOperation(Unit unit, Object oData) throws NmmOperationException
  {	  
    Trace.logInfo("BasicControlSupport:setVmAccessEnabled", "Performing setVmAccessEnabled" + unit.getName());
  	setVmAccess(unit, oData, VM_ACCESS_ENABLED);
  }

	/**
	 * Method setVmAccessDisabledOperation.
	 * This method sets VM Access to Disabled
	 * @param unit IN - the unit that the RIP is attached to
	 * @param oData IN - a map containing the "RipIndex" key
	 * @throws NmmOperationException
	 * @throws NmmCommunicationException
	 */
  public void setVmAccessDisabledOperation(Unit unit, Object oData) throws NmmOperationException
  {
  	Trace.logInfo("BasicControlSupport:setVmAccessDisabled", "Performing setVmAccessDisabled " + unit.getName());
  	setVmAccess(unit, oData, VM_ACCESS_DISABLED);
  }
  
	/**
	 * Method setVmAccess(Unit unit, Object oData, String szEnable)
	 * 
	 * <p>Method is called to enable or disable VM Access on a RIP.
	 * 
	 * @param unit The Unit on which the operation shall be performed
	 * @param oData A map containing the "RipIndex" key
	 * @param szEnable the access value to set, enabled or disabled
	 * @throws NmmOperationException
	 * @throws NmmCommunicationException
	 */
  private void setVmAccess(Unit unit, Object oData, String szEnable) throws NmmOperationException
  {
    Trace.logInfo("BasicControlSupport:setVmAccess", "Enter method.");
    Map params = null;
    if (oData != null)
    {
      params = (Map)oData;
      String szIndex =
         (String) params.get("RipIndex");
      
      if(szIndex == null)
      {
        Trace.logError("BasicControlSupport:setVmAccess", "Missing Rip Index");
        throw new NmmOperationException("Missing Rip Index for VM access on RIP");
      }
      NmmAsmpConnection conn = new NmmAsmpConnection();
      Object result = null;
      try
      {
        conn.openConnection( unit );
        Trace.logInfo("BasicControlSupport:setVmAccess", "setting USB Speed to " + szEnable);
        AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
  			String szAccessOid;
  			// Any value other than VM_ACCESS_ENABLED selects the disabled oid.
  			if(szEnable.equals(VM_ACCESS_ENABLED)){
  				szAccessOid = m_szVmAccessEnabledOid;
  			} else {
  				szAccessOid = m_szVmAccessDisabledOid;
  			}
        ama.set(szAccessOid+"["+szIndex+"]", szEnable);
      }
      catch (SnmpOperationException soException)
      { 
        Trace.logError("BasicControlSupport:setVmAccess", "got SnmpOperationException:" + soException);
        throw new NmmCommunicationException(soException);
      }
      catch (IOException ioException)
      { 
        Trace.logError("BasicControlSupport:setVmAccess", "got IOException:" + ioException);
        throw new NmmCommunicationException(ioException);
      }
      catch (Exception e)
      { 
        Trace.logError("BasicControlSupport:setVmAccess", "got Exception:" +e);
        throw new NmmOperationException(e);
      }
      finally
      {
        try
        {
          conn.closeConnection( );
        }
        catch (Exception e)
        {
          Trace.logError("BasicControlSupport:setVmAccess", "Failed To Return ASMP Connection", e);
        }
      }
    }
    else
    {
    	// no data was provided with the operation!
      	Trace.logError("BasicControlSupport:setVmAccess", "Missing Index");
    	throw new NmmOperationException("Missing required parameters setting VM access on a rip");
    }
  }
}
