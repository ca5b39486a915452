/*
 * Enrolls one managed unit with DSView, working from the caller's entity map, which the
 * constructor turns into a Unit. Security mode and trap destination go through operations of the
 * unit's NMM "Enrollment" feature interface. Certificates are written or cleared over a pooled
 * ADSAP2 connection, and the unit's authorization server table is edited over an ASMP connection.
 * setCertificates installs a new appliance certificate and then calls updateAuthorizationServers
 * with it, clearing the certificate again if that table update fails. After each certificate
 * change, the pooled ADSAP2 and ASMP sessions for the unit's address are dropped so later
 * connections are built with the new credentials. When the UseUserNamePassword global property is
 * set, both certificate methods skip the ADSAP2 exchange.
 */
package com.valtarex.dsrPlugin.helpers;

import com.valtarex.dsrPlugin.network.PluginAsmpConnection;
import com.valtarex.dsrPlugin.nmms.interfaces.EnrollmentFeatureInterface;
import com.valtarex.dsrPlugin.nmms.interfaces.EnrollmentOperationInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsrPlugin.utils.GlobalPropertiesInterface;
import com.valtarex.dsrPlugin.utils.PluginGlobalProperties;
import com.valtarex.dsrPlugin.utils.PluginProperties;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.UtilityService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.lib.net.IpAddress;
import com.valtarex.protocols.adsap2.Adsap2Client;
import com.valtarex.protocols.adsap2.Adsap2ConnectionPool;
import com.valtarex.protocols.adsap2.Adsap2Key;
import com.valtarex.protocols.adsap2.Adsap2StatusReply;
import com.valtarex.protocols.asmp.AsmpConnectionPool;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class EnrollmentHelper implements GlobalPropertiesInterface
{
    private static final String TRACE_CONTEXT = "EnrollmentHelper";

    public static final Integer TRUSTALL_VALUE = new Integer( 1 );
    public static final Integer SECURE_VALUE = new Integer( 2 );

    protected String m_ipAddress;
    protected String m_unitName;
    protected boolean m_bSecure;
    /**
     * Object identifier read from the entity map before the constructor overwrites it there;
     * clearCertificates uses it to look up the per-unit DSView certificate and key.
     */
    protected Long m_unitOid;
    protected DSViewInterface m_dsIface;
    /**
     * The caller's own map, not a copy, so after construction its AvctOid entry also holds
     * Unit.OID_NULL.
     */
    protected Map m_entityMap;
    protected Unit m_unit;
    protected String m_szUnusedAddress = null;

    /**
     * Hidden so that every instance is built from an entity map.
     */
    @SuppressWarnings( "unused" )
    private EnrollmentHelper()
    {}

    public EnrollmentHelper( DSViewInterface iface, Map entityMap, boolean bSecure ) throws NmmOperationException
    {
        m_dsIface = iface;
        // The map is expected to carry AvctAddress, AvctName and AvctOid; these casts throw
        // ClassCastException if the values have other types.
        m_ipAddress = (String)entityMap.get( "AvctAddress" );
        m_unitName = (String)entityMap.get( "AvctName" );
        m_unitOid = (Long)entityMap.get( "AvctOid" );
        m_bSecure = bSecure;

        m_entityMap = entityMap;
        // AvctOid must be read before this put, which replaces it with OID_NULL in the same map
        // the Unit is then built from.
        entityMap.put( "AvctOid", new Long( Unit.OID_NULL ) );
        m_unit = new Unit( entityMap );
        
        // m_glbProps is static, so every construction reassigns the one field shared by all
        // instances; the certificate methods read it.
        m_glbProps = PluginGlobalProperties.getInstance();
    }

    /**
     * Same as the three-argument constructor with bSecure false.
     */
    public EnrollmentHelper( DSViewInterface iface, Map entityMap ) throws NmmOperationException
    {
        this( iface, entityMap, false );
    }

    public void updateCerts( Map certsMap )
    {
        m_unit.updateCerts( certsMap );
    }

    /**
     * Looks up the "SecureModeOperation" operation and its properties on the unit's Enrollment
     * feature and calls enroll with the bSecure argument, not the m_bSecure field. A missing
     * feature interface or a missing operation is reported as a DSViewException.
     */
    public void setSecurityMode( boolean bSecure ) throws DSViewException, NmmOperationException
    {
        EnrollmentFeatureInterface efi = (EnrollmentFeatureInterface)m_unit.getNmm().getFeatureInterface(
            "Enrollment" );
        if( efi != null )
        {
            EnrollmentOperationInterface eoi = efi.getOperation( "SecureModeOperation" );
            Properties props = efi.getOperationProperties( "SecureModeOperation" );

            if( eoi != null )
            {
                eoi.enroll( m_unit, bSecure, props );
            } else
            {
                throw new DSViewException( "Unable to find set security mode for " + m_ipAddress );
            }
        } else
        {
            throw new DSViewException( "Unable to find Enrollment interface for " + m_ipAddress );
        }
    }

    /**
     * Installs a freshly generated appliance certificate, issued for m_unitName by the utility
     * service, on the unit. It returns that certificate and its private key under
     * AvctUnitCertificate and AvctUnitCertificatePrivateKey. If the unit answers that it is in
     * TrustAll mode, it returns the global appliance certificate and key instead. The ADSAP2
     * connection is identified by the global DSView key and certificate.
     */
    public Map setCertificates() throws DSViewException
    {
        Map retMap = new HashMap();

        // Generate/retrieve DSView Certificates
        DSViewCertHelper certHelper = new DSViewCertHelper();
        X509Certificate x509GlobalDSViewCert = certHelper.getDSViewGlobalCertificate();
        PrivateKey dsviewGlobalPrivateKey = certHelper.getDSViewGlobalPrivateKey();

        // Generate Appliance Certificates
        UtilityService utilService = m_dsIface.getUtilityService();
        KeyPair keyPair = utilService.generateKeyPair();

        X509Certificate x509ApplianceCertificate = 
            utilService.generateSignedCertificate( m_unitName, keyPair,
            null);
        PrivateKey privateApplianceKey = keyPair.getPrivate();
        // Turned off only on the TrustAll path; DSView's address is then added to the auth server
        // table only if a free or matching row exists.
        boolean bForceAuthServer = true;

        Adsap2Key adsap2Key = new Adsap2Key( m_ipAddress, dsviewGlobalPrivateKey, x509GlobalDSViewCert,
            DSViewCertHelper.getGlobalDSViewApplianceCertificate() );
        Adsap2Client adsap2Client = null;
        Adsap2StatusReply reply = null;

        try
        {
            int nStatus = -1;

            // Write Cert
            if( !m_glbProps.getBoolean( "UseUserNamePassword", false ) )
            {
                adsap2Client = (Adsap2Client)Adsap2ConnectionPool.getInstance().borrowObject( adsap2Key );
                reply = adsap2Client.setCertificates( certHelper.getDSViewCertificate(),
                    x509ApplianceCertificate, privateApplianceKey );
                nStatus = reply.getStatus();
            } else
            {
                nStatus = 0;
            }

            // Status 0 means the new certificate was accepted and 0x104 means the unit is in
            // TrustAll mode; any other value fails. For example, 0x104 swaps in the global
            // appliance certificate and key and turns off forcing.
            if( nStatus != 0 && nStatus != 0x104 )
            {
                Trace.logInfo( TRACE_CONTEXT, "Unable to set certificate. [" + nStatus + "]" );
                throw new DSViewException();
            } else if( nStatus == 0x104 )
            {
                Trace.logInfo( TRACE_CONTEXT, "Unit [" + m_unitName
                    + "] in TrustAll Mode" );
                x509ApplianceCertificate = DSViewCertHelper.getGlobalDSViewApplianceCertificate();
                privateApplianceKey = DSViewCertHelper.getGlobalDSViewAppliancePrivateKey();
                bForceAuthServer = false;
            }

            retMap.put( "AvctUnitCertificate", x509ApplianceCertificate );
            retMap.put( "AvctUnitCertificatePrivateKey", privateApplianceKey );

            // blast asmp sessions for this ip just in case we had a cached session
            AsmpConnectionPool.clearByAddress( m_ipAddress );

            // Write the DSView auth server information into the unit
            try
            {
                // retMap is passed as the certificate map, so that ASMP connection authenticates
                // with the certificate just chosen.
                updateAuthorizationServers( bForceAuthServer, retMap );
            } catch( NmmOperationException noException )
            {
                // Only a status of 0 installed a new certificate, so only then is it cleared
                // again; TrustAll units are left as they were.
                if( nStatus == 0 )
                {
                    Trace.logInfo( TRACE_CONTEXT, "Clearing certificate on unit" );
                    reply = adsap2Client.clearCertificates();
                    if( reply.getStatus() != 0 )
                    {
                        Trace.logError( TRACE_CONTEXT, "Unable to clear certificate on unit" );
                    }
                }

                Trace.logError( TRACE_CONTEXT, "Unable to update authorization servers." );
                throw new DSViewException();
            }
        } catch( IOException ioException )
        {
            Trace.logInfo( TRACE_CONTEXT, "Unable to set certificate." );
            throw new DSViewException( ioException );
        } catch( ExceptionRequestFailed erfException )
        {
            Trace.logInfo( TRACE_CONTEXT, "Unable to set certificate." );
            throw new DSViewException( erfException );
        } catch( Exception e )
        {
            Trace.logInfo( TRACE_CONTEXT, "Unable to set certificate." );
            throw new DSViewException( e );
        }

        finally
        {
            // Runs on every outcome: the client goes back to the pool under the same key it was
            // borrowed with, then both pools drop their sessions for this address.
            try
            {
                Adsap2ConnectionPool.getInstance().returnObject( adsap2Key, adsap2Client );
            } catch( Exception e )
            {
                Trace.logError( TRACE_CONTEXT, "Unable to return ADSAP2 Connection to pool" );
            }

            // blast adsap2/asmp sessions for this ip just in case we had a cached session
            Adsap2ConnectionPool.clearByAddress( m_ipAddress );
            AsmpConnectionPool.clearByAddress( m_ipAddress );
        }

        return retMap;
    }

    /**
     * Ensures DSView's address, the host address of the ASMP connection, appears once in the
     * unit's auth server table, walking rows in the order the MibMap yields them. Until the
     * address is placed, an unused row takes it and a matching row ends the search. With bForce,
     * an occupied row takes it and its old address is carried down through following rows until an
     * unused row absorbs it. After placement, later copies are reset to 0.0.0.0.
     */
    protected void updateAuthorizationServers( boolean bForce, Map certsMap ) throws NmmOperationException
    {
        String szAddressOid = "dsrAuthServerAddressTableIpAddress";
        String szUnusedAddressValue = "0.0.0.0";
        String szUnusedIPv6AddressValue = "0:0:0:0:0:0:0:0";

        // Entity map overlaid with the certificate map, so the connection uses the new certificate
        // while m_entityMap itself is left unchanged.
        HashMap newEntityMap = new HashMap();
        newEntityMap.putAll( m_entityMap );
        newEntityMap.putAll( certsMap );
        PluginAsmpConnection conn = new PluginAsmpConnection();
        // Retrieve DSView's address and the auth server table from the ASMP MIB
        try
        {
            conn.openConnection( newEntityMap );

            // Compared as a string with each table value, so a match needs the table to hold the
            // same textual form.
            String szAuthServerAddress = conn.getHostAddress();

            AsmpMibAccess ama = new AsmpMibAccess( conn.getAsmpSession() );
            Integer majorValue = (Integer)ama.get( "dsrMibMajorVersion" );
            Integer minorValue = (Integer)ama.get( "dsrMibMinorVersion" );
            // MIB major version 4 and later keep addresses in the InetAddress column instead of
            // the IpAddress column.
            if( majorValue.intValue() >= 4 )
            {
                szAddressOid = "dsrAuthServerAddressTableInetAddress";
                InetAddress.getByName( szAuthServerAddress );
            }

            // The "[]" suffix reads the whole column; each key returned is appended to the column
            // name to address that row when writing.
            MibMap mm = (MibMap)new AsmpMibAccess( conn.getAsmpSession() ).get( szAddressOid + "[]" );

            Map updateAuthServersMap = new HashMap();
            // Seek For AuthorizationServer In List,
            //  Then Mark first unused 
            //  and fill in available gaps.
            boolean bAuthServerAdded = false;
            // Address displaced by a forced insert, carried down one row at a time until an unused
            // row takes it.
            String ipAddrAuthServerShift  = null;
            Iterator iter = mm.entrySet().iterator();
            while( iter.hasNext() )
            {
                Map.Entry mapEntry = (Map.Entry)iter.next();
                String szKey = (String)mapEntry.getKey();
                String szIpAddress = mapEntry.getValue().toString();

                Trace.logInfo( TRACE_CONTEXT, "AuthServerAddress[" + szKey + "]=[" + szIpAddress + "]" );

                if( !bAuthServerAdded )
                {
                    // Mark first unused 
                    // and fill in available gaps.
                    if( szIpAddress.equals( szUnusedAddressValue )
                        || szIpAddress.equals( szUnusedIPv6AddressValue ) )
                    {
                        Trace.logInfo( TRACE_CONTEXT, "Unused position, now filling..." );

                        updateAuthServersMap.put( szAddressOid + szKey, new IpAddress( szAuthServerAddress ) );
                        bAuthServerAdded = true;

                    } else if( szIpAddress.equals( szAuthServerAddress ) )
                    {
                        // An existing entry counts as placed, so nothing is written for it.
                        Trace.logInfo( TRACE_CONTEXT, "Already in table, done..." );

                        bAuthServerAdded = true;

                    } else
                    {
                        // Only shift existing entries when forced
                        if( bForce )
                        {
                            Trace.logInfo( TRACE_CONTEXT, "Forcing into table, shifting existing..." );

                            ipAddrAuthServerShift = szIpAddress;
                            updateAuthServersMap.put( szAddressOid + szKey, new IpAddress( szAuthServerAddress ) );
                            bAuthServerAdded = true;
                        }
                    }
                } else
                {
                    // Shift, Clearing Existing duplications
                    if( szIpAddress.equals( szUnusedAddressValue )
                        || szIpAddress.equals( szUnusedIPv6AddressValue ) )
                    {
                        Trace.logInfo( TRACE_CONTEXT, "Unused position found." );

                        // The pending shifted address lands here and the shift ends; with nothing
                        // pending the row stays unused.
                        if( ipAddrAuthServerShift != null )
                        {
                            updateAuthServersMap.put( szAddressOid + szKey, ipAddrAuthServerShift );
                            ipAddrAuthServerShift = null;
                        }
                    } else if( szIpAddress.equals( szAuthServerAddress ) )
                    {
                        Trace.logInfo( TRACE_CONTEXT, "Already in table, duplicate, clearing..." );

                        // Duplicate copies after the placed row are reset to the IPv4 unused
                        // value.
                        updateAuthServersMap.put( szAddressOid + szKey, new IpAddress( szUnusedAddressValue ) );

                    } else
                    {
                        // While a shift is pending, each occupied row receives the address carried
                        // from above and hands its own address on.
                        if( ipAddrAuthServerShift != null )
                        {
                            Trace.logInfo( TRACE_CONTEXT, "Forcing into table, shifting existing..." );

                            updateAuthServersMap.put( szAddressOid + szKey, ipAddrAuthServerShift );
                            ipAddrAuthServerShift = szIpAddress;
                        }
                    }

                }

            } // End WHILE ...
            // Write new authorization server list (if changed)
            if( updateAuthServersMap.size() > 0 )
            {
                Trace.logInfo( TRACE_CONTEXT, "Making [" + updateAuthServersMap.size() + "] changes to the auth server table." );
                new AsmpMibAccess( conn.getAsmpSession() ).set( updateAuthServersMap );
            }

        } catch( NmmOperationException noException )
        {
            throw noException;
        } catch( SnmpOperationException soeException )
        {
            Trace.logInfo( TRACE_CONTEXT, "Unable to update authorization server." );
            throw new NmmCommunicationException( soeException );
        } catch( IOException ioException )
        {
            Trace.logInfo( TRACE_CONTEXT, "Unable to update authorization server." );
            throw new NmmCommunicationException( ioException );
        } catch( ExceptionRequestFailed erfException )
        {
            Trace.logInfo( TRACE_CONTEXT, "Unable to update authorization server." );
            throw new NmmCommunicationException( erfException );
        } catch( Exception exception )
        {
            Trace.logError( TRACE_CONTEXT, "Unable to update authorization server", exception );
            throw new NmmOperationException( exception );
        } finally
        {
            try
            {
                // Reached on every path, including after a failed open.
                conn.closeConnection();
            } catch( Exception exception )
            {
                Trace.logError( TRACE_CONTEXT, "Failed To Return ASMP Connection", exception );
            }
        }

    } // END Method (updateAuthorizationServers)

    /**
     * Same lookup as setSecurityMode, but runs "DsrTrapDestinationOperation" and passes bForce as
     * the enroll flag; a missing interface or operation raises DSViewException.
     */
    public void setTrapDestination( boolean bForce )
        throws DSViewException, NmmOperationException
    {
        Trace
                .logInfo( TRACE_CONTEXT, "Performing setTrapDestination() of operation." );

        EnrollmentFeatureInterface efi = (EnrollmentFeatureInterface)m_unit
                .getNmm()
                .getFeatureInterface( "Enrollment" );
        if ( efi != null )
        {
            EnrollmentOperationInterface eoi = efi
                    .getOperation( "DsrTrapDestinationOperation" );
            Properties props = efi
                    .getOperationProperties( "DsrTrapDestinationOperation" );

            if ( eoi != null )
            {
                eoi.enroll( m_unit, bForce, props );
            } else
            {
                throw new DSViewException(
                        "Unable to find set security mode for " + m_ipAddress );
            }
        } else
        {
            throw new DSViewException(
                    "Unable to find Enrollment interface for " + m_ipAddress );
        }
    }
    
    /**
     * Removes the certificate from the unit over ADSAP2, connecting with the per-unit DSView
     * certificate and key for m_unitOid and the appliance certificate from getApplianceCert. The
     * reply status is not examined, so only exceptions report failure, each as a DSViewException.
     * With UseUserNamePassword set nothing is sent, but the pooled sessions are still dropped.
     */
    public void clearCertificates() throws DSViewException
    {

        DSViewCertHelper certHelper = new DSViewCertHelper();
        X509Certificate dsviewSystemCert = certHelper
            .getDSViewCertificate( m_unitOid );
        PrivateKey dsviewSystemPrivateKey = certHelper
            .getDSViewPrivateKey( m_unitOid );
        boolean bForceAuthServer = true;

        Adsap2Key adsap2Key = new Adsap2Key( m_ipAddress,
            dsviewSystemPrivateKey, dsviewSystemCert, getApplianceCert() );
        Adsap2Client adsap2Client = null;
        Adsap2StatusReply reply = null;

        try
        {
            if ( !m_glbProps.getBoolean( "UseUserNamePassword", false ) )
            {
                adsap2Client = (Adsap2Client) Adsap2ConnectionPool.getInstance()
                    .borrowObject( adsap2Key );
                // clear Cert
                reply = adsap2Client.clearCertificates();
            }
        } catch ( IOException ioException )
        {
            Trace.logInfo( TRACE_CONTEXT, "Unable to clear certificate." );
            throw new DSViewException( ioException );
        } catch ( ExceptionRequestFailed erfException )
        {
            Trace.logInfo( TRACE_CONTEXT, "Unable to clear certificate." );
            throw new DSViewException( erfException );
        } catch ( Exception e )
        {
            Trace.logInfo( TRACE_CONTEXT, "Unable to clear certificate." );
            throw new DSViewException( e );
        }

        finally
        {
            try
            {
                Adsap2ConnectionPool.getInstance().returnObject( adsap2Key,
                    adsap2Client );
            } catch ( Exception e )
            {
                Trace.logError( TRACE_CONTEXT,
                    "Unable to return ADSAP2 Connection to pool" );
            }

            // blast adsap2/asmp sessions for this ip just in case we had a
            // cached session
            Adsap2ConnectionPool.clearByAddress( m_ipAddress );
            AsmpConnectionPool.clearByAddress( m_ipAddress );
        }
    }
    
    /**
     * Resets every auth server row holding DSView's host address to an unused value, the reverse
     * of updateAuthorizationServers. It connects with m_entityMap as is, and any exception is
     * logged and not rethrown.
     */
    public void clearAuthServers() throws DSViewException
    {
        String szAddressOid = "dsrAuthServerAddressTableIpAddress";
        String szUnusedAddressValue = "0.0.0.0";
        String szUnusedIPv6AddressValue = "0:0:0:0:0:0:0:0";
        
    
        PluginAsmpConnection conn = new PluginAsmpConnection();
        // Retrieve DSView's address and the auth server table from the ASMP MIB
        try
        {
            conn.openConnection( m_entityMap );

            String szAuthServerAddress = conn.getHostAddress();
            // Resolved to choose which unused value is written below.
            InetAddress inetA =  InetAddress.getByName( szAuthServerAddress );

            AsmpMibAccess ama = new AsmpMibAccess( conn.getAsmpSession() );
            Integer majorValue = (Integer)ama.get( "dsrMibMajorVersion" );
            Integer minorValue = (Integer)ama.get( "dsrMibMinorVersion" );
            if( majorValue.intValue() >= 4 )
            {
                szAddressOid = "dsrAuthServerAddressTableInetAddress";
            }

            MibMap mm = (MibMap)new AsmpMibAccess( conn.getAsmpSession() ).get( szAddressOid + "[]" );

            Map updateAuthServersMap = new HashMap();
            // Seek For AuthorizationServer In List
 
            Iterator iter = mm.entrySet().iterator();
            while( iter.hasNext() )
            {
                Map.Entry mapEntry = (Map.Entry)iter.next();
                String szKey = (String)mapEntry.getKey();
                String szIpAddress = mapEntry.getValue().toString();

                Trace.logInfo( TRACE_CONTEXT, "AuthServerAddress[" + szKey + "]=[" + szIpAddress + "]" );

                if( szIpAddress.equals( szAuthServerAddress ) )
                {
                    Trace.logInfo( TRACE_CONTEXT, "Found address, clearing..." );

                    if( inetA instanceof Inet6Address )
                        updateAuthServersMap.put( szAddressOid + szKey,
                            new String( szUnusedIPv6AddressValue ) );
                    else if (szAddressOid
                            .equals("dsrAuthServerAddressTableInetAddress"))
                        updateAuthServersMap.put( szAddressOid + szKey,
                            new String( szUnusedAddressValue ) );
                    else 
                        updateAuthServersMap.put( szAddressOid + szKey,
                        new IpAddress( szUnusedAddressValue ) );

                }
            }

            // Write new authorization server list (if changed)
            if( updateAuthServersMap.size() > 0 )
            {
                Trace.logInfo( TRACE_CONTEXT, "Making [" + updateAuthServersMap.size() + "] changes to the auth server table." );
                new AsmpMibAccess( conn.getAsmpSession() ).set( updateAuthServersMap );
            }

        } catch( Exception exception )
        {
            Trace.logError( TRACE_CONTEXT, "Unable to update authorization server", exception );
           
        } finally
        {
            try
            {
                conn.closeConnection();
            } catch( Exception exception )
            {
                Trace.logError( TRACE_CONTEXT, "Failed To Return ASMP Connection", exception );
            }
        }

    } // END Method (clearAuthServers)

    /**
     * Returns the AvctUnitCertificate from the entity map when that key is present, even if its
     * value is null, and otherwise the global DSView appliance certificate.
     */
    public X509Certificate getApplianceCert()
    {
        X509Certificate applianceCert = null;

        if ((m_entityMap != null)
                && (m_entityMap.containsKey("AvctUnitCertificate")))
        {
            applianceCert = (X509Certificate) m_entityMap
                    .get("AvctUnitCertificate");
        } else
        {
            applianceCert = DSViewCertHelper.getGlobalDSViewApplianceCertificate();
        }

        return applianceCert;
    }

    // GlobalPropertiesInterface
    private static PluginProperties m_glbProps;

};
