package com.valtarex.dsrPlugin.network;

import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AnonymousAsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpKey;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpRequest;

import java.io.IOException;
import java.util.Observer;

/**
 * Asmp connection to an appliance, backed by pooled session objects.
 */

public class AsmpConnection 
{
  // -- Constants ------------------------------------------------------------
  // -----------------------------------------------------------------------

  public static final String TRACE_CONTEXT = "AsmpConnection";
  /**
   * Kept apart from TRACE_CONTEXT; subclasses hide TRACE_CONTEXT with their own value, but CNAME
   * stays this class's name.
   */
  public static final String CNAME = "AsmpConnection";

  //-------------------
  // constants
  // The update code returns one of these values:
  //
  public static final int SUCCESS  = 1;
  public static final int ERROR    = 2;
  public static final int CANCELED = 3;

  /**
   * Login timeout used by the no-argument constructor, passed to the session as the
   * "LOGIN_TIMEOUT" property in openAnonymousConnection.
   */
  public static final int DFLT_LOGIN_TIMEOUT = 10000;

  // -- Attributes -----------------------------------------------------------
  // -----------------------------------------------------------------------

  protected String m_sApplianceIp;

  /**
   * Session borrowed from a pool; non-null exactly while this object holds it, and it must be
   * returned to the same pool it came from.
   */
  protected ThreadAsmpSession    m_asmpsession;

  protected boolean m_bStartupCanceled;

  protected boolean m_bSslSessionStarted = false;

  protected int m_loginTimeout;

  protected AsmpKey   m_Key;

  // -- Constructor (public) -------------------------------------------------
  // -----------------------------------------------------------------------
  public AsmpConnection() 
  {
    // The key stays null until a subclass builds one; the anonymous path borrows by IP address and
    // never uses it.
    m_loginTimeout = DFLT_LOGIN_TIMEOUT;
    m_Key        = null;
  }

  public AsmpConnection(int loginTimeout) 
  {
    m_loginTimeout = loginTimeout;
    m_Key        = null;
  }

  // -- Methods (public) -----------------------------------------------------

  /**
   * This call creates a new anon Asmp connection. Note that ASMP login could be
   * via passwords or certs.
   * @param applianceIp String
   * @throws ExceptionRequestFailed
   * @throws IOException
   * @throws Exception
   */
  public void openAnonymousConnection(String applianceIp) throws
      ExceptionRequestFailed, IOException, Exception
  {
    m_sApplianceIp = applianceIp;
    // Pull the anon session object out of the pool...
    m_asmpsession = (ThreadAsmpSession)
                    AnonymousAsmpConnectionPool.getInstance().borrowObject(
        applianceIp);
    // The timeout is written as a decimal string, e.g. 10000 becomes "10000", on the pooled
    // session each time it is borrowed.
    m_asmpsession.setProperty("LOGIN_TIMEOUT", Integer.toString(m_loginTimeout));
  }

  /**
   * Returns whether or not we have a connection to the appliance.
   * @return boolean - true if we have an Asmp session object
   */
  public boolean isConnected()
  {
     // Only reports that a session object is held; it does not check that the appliance link is
     // alive.
     return (m_asmpsession != null);
  }

  public void addSessionObserver(Observer o)
  {
    // Requires an open session; called with no session it throws NullPointerException.
    m_asmpsession.addObserver(o);
  }

  public void removeSessionObserver(Observer o)
  {
    m_asmpsession.removeObserver(o);
  }

  /**
   * Release the asmp session by returning it to the pool.
   * @throws ExceptionRequestFailed
   * @throws Exception
   */
  public void closeAsmpSession() throws ExceptionRequestFailed, Exception
  {
    // Calling close twice, or with no session open, does nothing.
    if (m_asmpsession != null)
    {

      // Return the 1 session object to the pool.
      // We don't close our connections.
      AnonymousAsmpConnectionPool.getInstance().returnObject(m_sApplianceIp,
          m_asmpsession);
      // Clearing the field stops a second return of the same session and makes isConnected false.
      m_asmpsession =	null;
    }
  }

  /**
   * Pass an SnmpRequest to the appliance.
   * @param rqst SnmpRequest
   * @return int - request result.
   * @throws ExceptionRequestFailed
   */
  public int asmpRequest(SnmpRequest rqst) throws ExceptionRequestFailed
  {
    if (m_asmpsession!=null)
    {
      // The int result comes straight from the session; compare it with the session's own codes,
      // not with SUCCESS, ERROR or CANCELED.
      return m_asmpsession.snmpRequest(rqst);
    }
    else
    {
      throw new ExceptionRequestFailed("No ASMP Session");
    }
  }

  public String getIpAddress() { return m_sApplianceIp; }

  public ThreadAsmpSession getAsmpSession() { return m_asmpsession; }

}
