/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: an ASMP session to one appliance, answered by the appliance stand-in in this process.
 */
package com.valtarex.protocols.asmp;

import com.valtarex.appliance.Appliance;
import com.valtarex.appliance.Appliances;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBindList;

import java.net.InetAddress;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;

/**
 * A pooled session to the appliance at one address. Observers are told "closed" when the pool
 * drops the session.
 */
public class ThreadAsmpSession extends Observable
{
    private final String m_szAddress;
    private final Properties m_properties = new Properties();
    private String m_szUserName;
    private boolean m_bClosed;

    /**
     * @param szAddress the appliance address
     */
    ThreadAsmpSession(String szAddress)
    {
        m_szAddress = szAddress;
    }

    /**
     * @param szKey a session option, e.g. "LOGIN_TIMEOUT" (milliseconds)
     * @param szValue its value
     */
    public void setProperty(String szKey, String szValue)
    {
        m_properties.setProperty(szKey, szValue);
    }

    /**
     * @param o the observer to stop telling of session events
     */
    public void removeObserver(Observer o)
    {
        deleteObserver(o);
    }

    /**
     * @param szUserName the host user the session works for
     */
    public void setUsername(String szUserName)
    {
        m_szUserName = szUserName;
    }

    /**
     * @return the local address the appliance is reached from: the appliances are on loopback
     */
    public InetAddress getLocalIpAddress()
    {
        return InetAddress.getLoopbackAddress();
    }

    /**
     * Sends a request to the appliance and waits for its response, which the request then holds.
     *
     * @param request the request
     * @return SnmpRequest.NO_ERROR, the error status of the response, or SnmpRequest.UNREACHABLE
     *         when no appliance answers at the address
     * @throws ExceptionRequestFailed when the session was closed
     */
    public int snmpRequest(SnmpRequest request) throws ExceptionRequestFailed
    {
        if (m_bClosed)
        {
            throw new ExceptionRequestFailed("The ASMP session to " + m_szAddress + " is closed");
        }
        Appliance appliance = Appliances.getByAddress(m_szAddress);
        if (appliance == null)
        {
            request.setResponse(SnmpRequest.UNREACHABLE, 0, new VarBindList());
        }
        else
        {
            appliance.answer(request);
        }
        return request.getErrorStatus();
    }

    /**
     * @return the appliance address
     */
    public String getAddress()
    {
        return m_szAddress;
    }

    /**
     * Ends the session and tells the observers.
     */
    void close()
    {
        m_bClosed = true;
        setChanged();
        notifyObservers("closed");
    }
}
