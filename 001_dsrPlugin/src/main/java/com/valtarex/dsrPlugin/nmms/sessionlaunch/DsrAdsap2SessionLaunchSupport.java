package com.valtarex.dsrPlugin.nmms.sessionlaunch;

import com.valtarex.dsrPlugin.nmms.interfaces.SessionLaunchFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.ConnectionPath;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This class extends AbstractAdsap2SessionLaunchSupport.
 */
public class DsrAdsap2SessionLaunchSupport extends AbstractAdsap2SessionLaunchSupport
{
	
    /**
     * Define KM channel port.
     */
    private static final int KM_PORT = 2068;
    /**
     * Define Video Port(Non APCP)
     */
    private static final int NON_APCP_VIDEO_PORT = 8192;
    /**
     * Define Video Port(APCP)
     */
    private static final int APCP_VIDEO_PORT = 2068;
    /**
     * Define virtual media port.
     */
    private static final int VIRTUAL_MEDIA_PORT = 2068;

    /**
     * Determines the channels and its' properties
     * @param a2si
     * 				Adsap2SessionInfo object the channels are added to
     * @param cp
     * 				connection path
     */
	public void determineChannels( Adsap2SessionInfo a2si, ConnectionPath cp ) 
	{
        // km channel
        a2si.addChannel( Adsap2SessionInfo.CHANNEL_KM, KM_PORT, true );

        // video channel
        int nVideoPort = NON_APCP_VIDEO_PORT;
        // Starts true, so if the user-side unit lookup throws, the virtual media step is still
        // reached only when a unit was found.
        boolean bHasApcp = true;
        
        // Kept outside the try so the virtual media check below can use it after the video port is
        // chosen.
        Unit unitAppliance = null;
        try
        {
            unitAppliance = cp.getUserSideUnit();
            
            if (unitAppliance != null) 
            {
                // APCP is supported unless the appliance's NMM lists it as an unsupported
                // operation; the video port then moves to the APCP port.
                bHasApcp = hasApcp( unitAppliance );

                if( bHasApcp )
                {
                    nVideoPort = APCP_VIDEO_PORT;
                }
             
            }
        }
        catch (Exception ex)
        {
            // Any failure leaves the video channel on the non-APCP port 8192, and no exception
            // reaches the caller.
            Trace.logError( "DsrAdsap2SessionLaunchSupport:determineChannels", "Failed to determine video port; use the default port", ex );
        }

        // The video channel is always added as encrypted, whatever the appliance's video
        // encryption table says.
        a2si.addChannel( Adsap2SessionInfo.CHANNEL_VIDEO, nVideoPort, true );
       
        
		// Without a user-side unit only the KM and video channels are set.
		if ( unitAppliance != null) 
        {
		    
		    //check virtual media
	        if (bHasApcp)
	        {
	            // The returned map is never null, but it is empty if the ASMP query failed.
	            Map map = getEncryptionLevelsByChannel(unitAppliance);
	            
	            Boolean bIsEncrypted = (Boolean)map.get(Adsap2SessionInfo.CHANNEL_VIRTUAL_MEDIA);
	            // A missing entry means the table could not be read; then no virtual media channel
	            // is added at all.
	            if (bIsEncrypted != null)
	            {
	                a2si.addChannel( Adsap2SessionInfo.CHANNEL_VIRTUAL_MEDIA, VIRTUAL_MEDIA_PORT, bIsEncrypted.booleanValue() );
	            }
	        }
	           
		}
    }

	/**
	 * get Encryption Levels By Channel
	 * @param unitAppliance
	 * 			unit appliance
	 * @return map object
	 * 			map of encryption info.
	 */
	private Map getEncryptionLevelsByChannel(Unit unitAppliance) 
	{
		Map mapEncryptionLevelsByChannel = new HashMap();
		
		// A new connection is opened for each call and closed in finally, even when opening
		// failed.
		NmmAsmpConnection conn = new NmmAsmpConnection();
		try 
		{
			conn.openConnection(unitAppliance);
			AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
			
			//video
			Set ref = new HashSet();
			ref.add("dsrVideoEncryptionTableControl[]");
            ref.add("dsrVirtualMediaEncryptionTableControl[]");
			// Both tables are read in one ASMP request to avoid a second round trip.
			MibMap mm = ama.get( ref );
			Map mapEncryptionLevels  = (Map)mm.get("dsrVideoEncryptionTableControl[]");
            if (mapEncryptionLevels != null)
            {
                // The channel counts as encrypted if any row of the table has the value "enabled";
                // an empty table gives false.
                Boolean bIsEncrypted = mapEncryptionLevels.containsValue("enabled") ? true : false;
                mapEncryptionLevelsByChannel.put(Adsap2SessionInfo.CHANNEL_VIDEO, bIsEncrypted);
            }
            
            //virtual media
            mapEncryptionLevels  = (Map)mm.get("dsrVirtualMediaEncryptionTableControl[]");
            if (mapEncryptionLevels != null)
            {
                Boolean bIsEncrypted = mapEncryptionLevels.containsValue("enabled") ? true : false;
                mapEncryptionLevelsByChannel.put(Adsap2SessionInfo.CHANNEL_VIRTUAL_MEDIA, bIsEncrypted);
            }
		} 
		catch (Exception e) 
		{
			// Entries already put before the failure stay in the returned map.
			Trace.logError("DsrAdsap2SessionLaunchSupport:determineChannels", "Failed To Get Encryption States", e);
		}
	    finally
	    {
		    try 
		    {
				conn.closeConnection();
			} 
		    catch (Exception e) 
		    {
		    	// A failed close is only logged, so the map built above is still returned.
		    	Trace.logError("DsrAdsap2SessionLaunchSupport:determineChannels", "Failed To Return ASMP Connection", e);
			}
	    }
		
		return mapEncryptionLevelsByChannel;
	}

	/**
	 * Determine whether the appliance has APCP support.
	 * @param unitAppliance
	 * 			appliance unit
	 * @return true
	 * 			<code>true</code> if APCP is supported, otherwise <code>false</code>
	 */
    private boolean hasApcp( Unit unitAppliance )
    {
        boolean bHasApcp = true;

        try
        {
			// An appliance whose NMM has no SessionLaunch feature gets null here.
			SessionLaunchFeatureInterface slfi = getSessionLaunchFeatureInterface(unitAppliance.getNmm());
			if (slfi == null)
            {
                bHasApcp = false;
            }       
            else if( slfi.isOperationNotSupported( "apcp" ) )
            {
                // the nmm doesn't support APCP
                bHasApcp = false;
            }
        }
        catch( NmmOperationException noe )
        {
            // If support cannot be determined, APCP is treated as absent.
            Trace.logInfo( "StartSessionCmd:hasApcp", "Unable to determine whether APCP is not supported from NMM" );
            bHasApcp = false;
        }

        return bHasApcp;
    }

	/*
	 * Returns the session launch feature interface of the given NMM, or null if there is none.
	 */
    private SessionLaunchFeatureInterface getSessionLaunchFeatureInterface( Nmm nmm )
	{

        SessionLaunchFeatureInterface slfi = null;
        // A null NMM gives null instead of a NullPointerException.
        if (nmm != null)
        {
        	// The cast fails with ClassCastException if the SessionLaunch feature is some other
        	// type.
        	slfi = (SessionLaunchFeatureInterface) nmm.getFeatureInterface( "SessionLaunch" );        	
        }
		return slfi;
	}

}
