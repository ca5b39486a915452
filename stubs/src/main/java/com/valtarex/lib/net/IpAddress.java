/*
 * Stand-in for the maker's utility library (com.valtarex.lib), which is not part of this project:
 * the value of an SNMP IpAddress object.
 */
package com.valtarex.lib.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An IPv4 address held as its four bytes.
 */
public class IpAddress
{
    private final byte[] m_address;

    /**
     * @param szAddress the address in dotted form
     * @throws UnknownHostException when the text is not a dotted IPv4 address
     */
    public IpAddress(String szAddress) throws UnknownHostException
    {
        if (szAddress == null || !szAddress.matches("\\d{1,3}(\\.\\d{1,3}){3}"))
        {
            throw new UnknownHostException("Not an IPv4 address: " + szAddress);
        }
        m_address = InetAddress.getByName(szAddress).getAddress();
    }

    /**
     * @return the four bytes of the address
     */
    public byte[] getBytes()
    {
        return m_address.clone();
    }

    /**
     * @return the address in dotted form
     */
    public String getString()
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < m_address.length; i++)
        {
            sb.append(i == 0 ? "" : ".").append(m_address[i] & 0xff);
        }
        return sb.toString();
    }

    @Override
    public String toString()
    {
        return getString();
    }

    @Override
    public boolean equals(Object o)
    {
        return (o instanceof IpAddress) && java.util.Arrays.equals(m_address, ((IpAddress) o).m_address);
    }

    @Override
    public int hashCode()
    {
        return java.util.Arrays.hashCode(m_address);
    }
}
