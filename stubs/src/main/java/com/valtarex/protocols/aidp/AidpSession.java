/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: AIDP discovery, answered by the appliance stand-in in this process.
 */
package com.valtarex.protocols.aidp;

import com.valtarex.appliance.Appliance;
import com.valtarex.appliance.Appliances;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.net.IpAddress;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Asks the appliances on a multicast group which of them have an IPv6 address in a network.
 */
public class AidpSession
{
    private static final String TRACE_CONTEXT = "AidpSession";

    private final InetAddress m_group;

    /**
     * @param group the multicast group the discovery goes to
     * @throws IOException when the address is not a multicast group
     */
    public AidpSession(InetAddress group) throws IOException
    {
        if (!group.isMulticastAddress())
        {
            throw new IOException(group.getHostAddress() + " is not a multicast group");
        }
        m_group = group;
    }

    /**
     * @param network the network
     * @param nPrefixLength the number of leading bits of the network
     * @return the appliances whose IPv6 address lies in the network; empty if none
     * @throws IOException when the prefix length does not fit the address
     */
    public AidpDiscoverInfo[] discoverIPV6(InetAddress network, int nPrefixLength) throws IOException
    {
        byte[] abyNetwork = network.getAddress();
        if (nPrefixLength < 0 || nPrefixLength > abyNetwork.length * 8)
        {
            throw new IOException("Bad prefix length " + nPrefixLength);
        }
        List lFound = new ArrayList();
        for (Iterator iter = Appliances.getAll().iterator(); iter.hasNext();)
        {
            Appliance appliance = (Appliance) iter.next();
            if (appliance.getIpv6Address() != null
                && inNetwork(InetAddress.getByName(appliance.getIpv6Address()).getAddress(), abyNetwork, nPrefixLength))
            {
                lFound.add(new AidpDiscoverInfo(appliance.getAidpModel(), new IpAddress(appliance.getAddress())));
            }
        }
        Trace.logInfo(TRACE_CONTEXT, lFound.size() + " appliances answered on " + m_group.getHostAddress() + " for "
            + network.getHostAddress() + "/" + nPrefixLength);
        return (AidpDiscoverInfo[]) lFound.toArray(new AidpDiscoverInfo[lFound.size()]);
    }

    private static boolean inNetwork(byte[] abyAddress, byte[] abyNetwork, int nPrefixLength)
    {
        if (abyAddress.length != abyNetwork.length)
        {
            return false;
        }
        for (int nBit = 0; nBit < nPrefixLength; nBit++)
        {
            int nMask = 0x80 >> (nBit % 8);
            if ((abyAddress[nBit / 8] & nMask) != (abyNetwork[nBit / 8] & nMask))
            {
                return false;
            }
        }
        return true;
    }
}
