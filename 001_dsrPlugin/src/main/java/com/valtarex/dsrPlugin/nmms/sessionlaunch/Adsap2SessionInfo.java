package com.valtarex.dsrPlugin.nmms.sessionlaunch;

import com.valtarex.dsrPlugin.nmms.model.Unit;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

/**
 * This class implements SessionInfo interface.
 */
public class Adsap2SessionInfo implements SessionInfo
{
    /**
     * Define constant serial channel
     */
    public static final String CHANNEL_SERIAL = "serial";
    /**
     * Define constant KM channel.
     */
    public static final String CHANNEL_KM = "km";
    /**
     * Define constant video channel.
     */
    public static final String CHANNEL_VIDEO = "video";
    /**
     * Define constant virtual media channel
     */
    public static final String CHANNEL_VIRTUAL_MEDIA = "virtualMedia";

    /**
     * m_nStatus parameter
     */
    private int m_nStatus;
    /**
     * unit parameter
     */
    private Unit m_unit;
    /**
     * certificate parameter
     */
    private X509Certificate m_cert;
    /**
     * pkey parameter
     */
    private PrivateKey m_pkey;
    /**
     * channels 
     */
    private Map m_channels;

    /**
     * Constructor which sets the data members
     * @param nStatus
     * 			status
     * @param unit
     * 			unit
     * @param cert
     * 			certificate
     * @param pkey
     * 			private key
     */
    public Adsap2SessionInfo( int nStatus, Unit unit, X509Certificate cert, PrivateKey pkey )
    {
        // The map is created before anything else so addChannel and getChannels work on every
        // instance.
        m_channels = new HashMap();
        m_nStatus = nStatus;
        m_unit = unit;
        m_cert = cert;
        m_pkey = pkey;
    }

    /**
     * returns the status
     */
    public int getStatus()
    {
        return m_nStatus;
    }

    /**
     * @return returns the X509certificate
     */
    public X509Certificate getCertificate()
    {
        return m_cert;
    }

    /**
     * @return returns the private key
     */
    public PrivateKey getPrivateKey()
    {
        return m_pkey;
    }

    /**
     * returns unit
     */
    public Unit getUnit()
    {
        return m_unit;
    }

    /**
     * add channel to the channel table
     * @param szName
     * 			name of the channel
     * @param nPort
     * 			port number for the channel
     * @param bEncrypted
     * 			determine whether use encrypted channel or unecrypted channel
     */
    public void addChannel( String szName, int nPort, boolean bEncrypted )
    {
        // One entry per name: adding the same name again replaces the earlier port and encryption
        // setting.
        m_channels.put( szName, new Channel( nPort, bEncrypted ) );
    }

    /**
     * remove channel from the channel table
     * @param szName
     * 			name of the channel
     */
    public void removeChannel( String szName )
    {
        // Removing a name that was never added does nothing.
        m_channels.remove( szName );
    }

    /**
     * returns channels
     * @return map of channels
     */
    public Map getChannels()
    {
        // Returns a copy of the map so callers cannot change this session's channels; the Channel
        // values themselves are shared.
        return new HashMap( m_channels );
    }

    /**
     * A channel with its port and encryption setting
     */
    public class Channel
    {
        /**
         * port
         */
        private int m_nPort;
        /**
         * Encrypted channel or not
         */
        private boolean m_bEncrypted;

        /**
         * Channel constructor
         * @param nPort
         * 			port number
         * @param bEncrypted
         * 			encrypted or not
         */
        private Channel( int nPort, boolean bEncrypted )
        {
            // The constructor is private, so channels are only made through addChannel.
            m_nPort = nPort;
            m_bEncrypted = bEncrypted;
        }

        /**
         * returns port of channel
         * @return port of the channel
         */
        public int getPort()
        {
            return m_nPort;
        }

        /**
         * returns encrypted or not
         * @return encrypted channel or not
         */
        public boolean isEncrypted()
        {
            return m_bEncrypted;
        }
    }
}
