/*
 * Opens and releases pooled ASMP sessions to an appliance described by a DSView entity map.
 * openConnection builds an AsmpKey from either certificates or a configured user name and
 * password, then borrows a keyed session. openAnonymousConnection borrows from the anonymous pool
 * instead. The m_anonConnection flag records which pool the session came from, so closeConnection
 * returns it to that pool. m_asmpsession, m_Key and the flag together describe the single session
 * this object holds.
 */
package com.valtarex.dsrPlugin.network;

import com.valtarex.dsrPlugin.helpers.DSViewCertHelper;
import com.valtarex.dsrPlugin.utils.PluginGlobalProperties;
import com.valtarex.dsrPlugin.utils.PluginProperties;
import com.valtarex.dsview.external.nmmapi.NmmAddonContext;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpKey;
import com.valtarex.protocols.asmp.ThreadAsmpSession;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.Map;

/**
 * DSView "nmm" specific implementation of Asmp connections.
 */

public class PluginAsmpConnection extends AsmpConnection implements PluginNetConnection
{
  // -- Constants ------------------------------------------------------------
  // -----------------------------------------------------------------------

  public static final String TRACE_CONTEXT = "PluginAsmpConnection";

  // -- Attributes -----------------------------------------------------------
  // -----------------------------------------------------------------------
  protected static PluginProperties m_glbProps;

  // -- Constructor (public) -------------------------------------------------
  // -----------------------------------------------------------------------
  public PluginAsmpConnection()
  {
    // get a singleton instance
    m_glbProps = PluginGlobalProperties.getInstance();
  }

  // -- Methods (public) -----------------------------------------------------

  private boolean m_anonConnection = false;

  /**
   * The address must be a String under "AvctAddress"; if it is missing, the method throws before
   * any state changes. When a session is already held, the call returns without borrowing again,
   * even for a different address.
   */
  @Override
  public void openConnection(Map entityMap) throws 
  UnknownHostException, IOException, Exception
  {
    String ipAddress = (String) entityMap.get("AvctAddress");
    if (ipAddress == null)
    {
      Trace.logError(TRACE_CONTEXT, "IP Address not found in entity map.");
      throw (new UnknownHostException());
    }
    if( m_asmpsession == null )
    {
      m_sApplianceIp = ipAddress;
      // The unit oid is cast to Long and only used to look up this unit's DSView key and
      // certificate.
      Long unitOid = (Long)entityMap.get("AvctOid");
  
      // check user name and password configuration
      if (!m_glbProps.getBoolean("UseUserNamePassword", false))
      {
        DSViewCertHelper certHelper = new DSViewCertHelper();
        m_Key = new AsmpKey(
            ipAddress, 
            certHelper.getDSViewPrivateKey(unitOid),
            certHelper.getDSViewCertificate(unitOid),
            getApplianceCert(entityMap));
      }
      else
      {
        // Credentials come from global properties, with "Admin" as the default user name.
        String userName = m_glbProps.getProperty("UserName", "Admin");
        String password = m_glbProps.getProperty("Password", "");
        m_Key = new AsmpKey(ipAddress, userName, password);
      }
      // m_Key is kept on the object because closeConnection must return the session to the pool
      // under the same key.
      m_asmpsession =	(ThreadAsmpSession)
          AsmpConnectionPool.getInstance().
          borrowObject(m_Key);
      m_anonConnection = false;
  
      // The borrowed session is tagged with the DSView user name taken from the add-on context.
      NmmAddonContext cntx = 
          NmmAddonContextFactory.getNmmAddonContextFactory()
          .getNmmAddonContext();
      String userName = cntx.getUsername();
      m_asmpsession.setUsername(userName);
    }
  }
  
  /**
   * The flag is set only after the superclass borrow succeeds; if that throws, the flag keeps its
   * old value.
   */
  @Override
  public void openAnonymousConnection(String applianceIp) throws ExceptionRequestFailed, IOException, Exception
  {
    super.openAnonymousConnection(applianceIp);
    m_anonConnection = true;
  }

  @Override
  public void closeConnection() throws 
  UnknownHostException, IOException, Exception
  {
    if (m_asmpsession != null) 
    {
      // Anonymous sessions go back through the superclass to the anonymous pool, and keyed
      // sessions go back to the keyed pool under m_Key.
      if( m_anonConnection )
      {
        closeAsmpSession();
      }
      else
      {
        // Return the 1 session object to the pool.
        // We don't close our connections.
        AsmpConnectionPool.getInstance().returnObject(
            m_Key, m_asmpsession );
      }
      // Clearing the field makes isConnected false and turns a second close into a no-op.
      m_asmpsession =  null;
    }
  }

  @Override
  public String getHostAddress()
  {
    if (m_asmpsession != null)
    {
      return m_asmpsession.getLocalIpAddress().getHostAddress();
    }
    // With no session held, the all-zero address is reported instead of throwing.
    return "0.0.0.0";
  }


  /**
   * A per-unit certificate under "AvctUnitCertificate" wins; a null map or a missing key falls
   * back to the global DSView appliance certificate.
   */
  public static X509Certificate getApplianceCert(Map entityMap)
  {
    if (entityMap != null && entityMap.containsKey("AvctUnitCertificate"))
    {
      return (X509Certificate) entityMap
          .get("AvctUnitCertificate");
    }
    return DSViewCertHelper.getGlobalDSViewApplianceCertificate();
  }
}
