/*
 * Prepares remote-session tools for a management host by answering its tool-interface calls. Every
 * tool is reported as supported. performToolSetup handles pre-authorization setup requests: it
 * generates a key pair and a certificate whose fields encode preemption, mode, role, session type
 * and connection path, and has the appliance pre-authorize it through a pooled ADSAP2 client. It
 * then maps the reply into a response map and adds channel ports from the unit's Nmm, with
 * encryption states read over an ASMP connection and fixed values used if that fails. getToolList
 * returns appliance tools when the appliance and target share an object id, and otherwise a viewer
 * entry when a controlling unit shares the appliance IP address.
 */
package com.valtarex.dsrPlugin;

import com.valtarex.dsrPlugin.helpers.DSViewCertHelper;
import com.valtarex.dsrPlugin.network.PluginAsmpConnection;
import com.valtarex.dsrPlugin.nmms.model.ConnectionPath;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.UtilityService;
import com.valtarex.dsview.external.nmmapi.redirection.AvctKvmRedirection;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.security.PKIHelper;
import com.valtarex.protocols.adsap2.Adsap2Client;
import com.valtarex.protocols.adsap2.Adsap2ConnectionPool;
import com.valtarex.protocols.adsap2.Adsap2Key;
import com.valtarex.protocols.adsap2.Adsap2PreauthorizeReply;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;

import java.net.UnknownHostException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class dsrPluginToolInterface implements com.valtarex.dsview.external.nmmapi.ToolInterface
{
	/**
	 * Context tag passed to Trace for most log lines here; some calls use a per-method context
	 * string instead.
	 */
	private final String TRACE_CONTEXT = "avrPluginToolInterface";
	/**
	 * Host add-on whose DSView interface supplies the utility service that generates key pairs.
	 */
	private dsrPlugAddOn m_addOnObject;

	public dsrPluginToolInterface(dsrPlugAddOn addOnObject)
	{
		m_addOnObject = addOnObject;		
	}
	/**
	 * Accepts every tool type and appliance without inspecting the arguments.
	 */
	public boolean isToolSupported(String szToolType, java.util.Map  applianceInfo)
	throws com.valtarex.dsview.external.nmmapi.DSViewException
	{
		return true;
	}
	/**
	 * Accepts every tool for every target, again without inspecting the maps.
	 */
	public boolean isToolSupportedByTarget(String szToolType, java.util.Map applianceInfo,
			   				java.util.Map targetInfo, java.util.Map toolProperties)
		throws com.valtarex.dsview.external.nmmapi.DSViewException
	{
		return true;		
	}
        /**
         * Only a request classified avctToolSetup with avctToolSetupPreAuth does any work; any
         * other request gets back an empty map. Exceptions from pre-authorization are logged, not
         * thrown, so the response may then carry only the classification and channel data.
         */
        public java.util.Map performToolSetup(java.util.Map applianceInfo, java.util.Map targetInfo,
                                                                                        java.util.Map properties)
	{
                Trace.logInfo(TRACE_CONTEXT, "Entered method: performToolSetup");
		Map response = new HashMap();
                if ("avctToolSetup".equals(properties.get("AvctClassification"))
                                        && "avctToolSetupPreAuth".equals(properties.get("avctToolSetup")))
                {
                        Trace.logInfo(TRACE_CONTEXT, "performToolSetup: mode = " + (String) properties.get("avctToolSessionMode"));
                        Trace.logInfo(TRACE_CONTEXT, "performToolSetup: type = " + (String) properties.get("avctToolSessionType"));
                        Trace.logInfo(TRACE_CONTEXT, "performToolSetup: user = " + (String) properties.get("avctToolSetupUser"));
                        Trace.logInfo(TRACE_CONTEXT, "performToolSetup: preemption = " + properties.get("avctToolSetupPreemption"));
                        Trace.logInfo(TRACE_CONTEXT, "performToolSetup: rights = " + (String) properties.get("avctToolSetupRights"));
                        // The reply classification is set before any network work, so it is
                        // present even when pre-authorization fails.
                        response.put("AvctClassification", "avctToolSetupReply");
                        
			/* Create the ADSAP2 certificate */
			Adsap2Key key = null;
	        Adsap2Client a2c = null;
	        Trace.logInfo("dsrPluginToolInterface:performToolSetup", "mode: "+(String)properties.get("avctToolSessionMode")+" type: "+(String)properties.get("avctToolSessionType"));
	        // The target unit supplies the KVM mapping and connection path that
	        // generateAdsapCertificate writes into the certificate.
	        Unit tu = new Unit(null, targetInfo);
	        try
	        {
	        	Unit unit = new Unit(applianceInfo);	        	
	        	String ipAddress = (String)applianceInfo.get("AvctAddress");
				UtilityService utilService = m_addOnObject.getDSViewInterface().getUtilityService();
				// A fresh key pair is made for each setup; its public key is certified below, and
				// both are returned to the caller under avctToolSetupReplyCert and
				// avctToolSetupReplyKeyPair.
				KeyPair kp = utilService.generateKeyPair();
	        	X509Certificate cert = generateAdsapCertificate(kp, tu, properties);			
	        	Trace.logInfo("dsrPluginToolInterface:performToolSetup", "generated certificate"+cert.toString());	        	
	        	Long unitOid = new Long(unit.getOid());
				DSViewCertHelper certHelper = new DSViewCertHelper();
				X509Certificate x509SystemDSViewCert = certHelper.getDSViewCertificate(unitOid);
				PrivateKey dsviewSystemPrivateKey = certHelper.getDSViewPrivateKey(unitOid);
				// The ADSAP2 key combines the appliance address, the DSView system certificate and
				// private key for this unit's oid, and the appliance certificate. It is also the
				// pool key for borrowing and returning the client.
				key = new Adsap2Key(ipAddress, dsviewSystemPrivateKey, x509SystemDSViewCert, PluginAsmpConnection.getApplianceCert(applianceInfo));
	        	// The finally block below returns the client to the pool whenever key is set,
	        	// ignoring any error from returnObject.
	        	a2c = (Adsap2Client)Adsap2ConnectionPool.getInstance().borrowObject(key);	
	        	/* Validate the this certificate using ADSAP */
	        	Adsap2PreauthorizeReply reply = a2c.preAuthorize(cert);
	        	// Status codes map to session status strings: 0 means no error, 257, 258, 263 and
	        	// 264 map to specific states, and any other value, for example 300, becomes
	        	// avctUnavailable.
	        	int nStatus = reply.getStatus();
				Trace.logInfo(TRACE_CONTEXT, "performToolSetup:Got PreAuthStatus: "+nStatus+" Msg: "+reply);
	        
	        	/* Handle the Appliance reply */
	        	switch(nStatus)
	        	{
	        	case 0: 
	        		response.put("avctSessionStatus", "avctNoError");
	        		break;
	        	case 257: 
	        		response.put("avctSessionStatus","avctBusy");	
	        		break;
	        	case 258: 
	        		response.put("avctSessionStatus","avctBlocked");		
	        		break;
	        	case 263: 
	        		response.put("avctSessionStatus","avctUpgrading");		
	        		break;
	        	case 264: 
	        		response.put("avctSessionStatus","avctTooManySession");		
	        		break;
	        	default: 
	        		response.put("avctSessionStatus","avctUnavailable");
	        	} 
	        	
	        	/* Determine if it is an VirtualMedia session */
	        	String type = (String)properties.get("avctToolSessionType");        	
	        	// Only avctVm, in any letter case, is reported as a virtual media type; every
	        	// other session type, serial included, is reported as avctKvm.
	        	if(type.equalsIgnoreCase("avctVm"))
        			response.put("AvctType","avctVm");
	        	else 
	        		response.put("AvctType", "avctKvm");
                		
	        	/* Return the generated certificate and its key pair */
                response.put("avctToolSetupReplyCert", cert);
                response.put("avctToolSetupReplyKeyPair", kp);	        	
	        	try
	        	{
                	// Each reply field is read in its own try, so a missing value falls back to a
                	// default (preemption level 1, empty user) without losing the rest of the
                	// response.
                	response.put("AvctPreemptionLevel",new Integer(reply.getPreemptionLevel()));
	        	}catch(Exception e){response.put("AvctPreemptionLevel", new Integer(1));};
	        	try
	        	{
	        		response.put("AvctUser",reply.getUsername());
	        	}catch(Exception e){response.put("AvctUser", "");};	        	        	        	
	        	try
	        	{
		        	// A clear bit 0 of the session state means shareable and a clear bit 1 means
		        	// stealthable; for example, state 2 gives shareable true and stealthable
		        	// false. If reading the state fails, neither key is set.
		        	int nSessionState = reply.getSessionState();
	                if((nSessionState  & 1)==0)
	                    response.put("avctSessionShareable", new Boolean(true));
	                else
	                    response.put("avctSessionShareable", new Boolean(false));
	                if((nSessionState & 2)==0)
	                    response.put("avctSessionStealthable", new Boolean(true));
	                else
	                    response.put("avctSessionStealthable", new Boolean(false));
	        	}catch(Exception e)
	        	{
	        		// ignore
	        	}
	        }
	        catch(Exception ex)
	        {
	        	// Any failure in certificate generation, pool access or pre-authorization is only
	        	// logged, and the method still goes on to collect channel data.
	        	Trace.logError(TRACE_CONTEXT,"performToolSetup: Adsap Exception", ex);				
	        }
	        finally
	        {
				if(key != null)
				{
					try
					{
			        	Adsap2ConnectionPool.getInstance().returnObject(key,a2c);
					}
					catch(Exception exc)
					{
						// ignore					
					}
				}
	        }	        
	        /* Collect the KM, video and virtual media channel information with their encryption states */
	        Map channelKM = new HashMap();
	        Map channelVideo = new HashMap();
	        Map channelVM = new HashMap();
	        List liEncrypted = new ArrayList();	        
	        PluginAsmpConnection conn = new PluginAsmpConnection();
	        try
	        {	
	        	Unit unit = new Unit(applianceInfo);	        	
	           	Nmm nmm = unit.getNmm();   	
	            // The KM channel port comes from the Nmm, and the channel is always marked
	            // encrypted regardless of the appliance's encryption tables.
	            channelKM.put("avctSessionChannelPort", new Integer(nmm.getId("kmPort")));
	            channelKM.put("avctSessionChannelEncrypted", Boolean.TRUE);		            
	           	
				// The connection is opened only to read the encryption tables: video and virtual
				// media ports come from the Nmm, while their flags come from those tables.
				conn.openConnection(applianceInfo);
				Map eMap = getEncryptionLevelsByChannel(conn);
		        channelVideo.put("avctSessionChannelPort", new Integer(nmm.getId("videoPort")));
		        // If getEncryptionLevelsByChannel failed internally it returns an empty map, and
		        // these flags are then stored as null rather than falling back to defaults.
		        channelVideo.put("avctSessionChannelEncrypted",  (Boolean)eMap.get("video"));
		        channelVM.put("avctSessionChannelPort", new Integer(nmm.getId("vmPort")));
		        channelVM.put("avctSessionChannelEncrypted", (Boolean)eMap.get("virtualMedia"));
		        conn.closeConnection();
	        }catch(Exception ex)
	        {
	            // On any failure, all three channels fall back to port 2068, with KM and video
	            // marked encrypted and virtual media not; values set before the failure are
	            // overwritten.
	            channelKM.put("avctSessionChannelPort", new Integer(2068));
	            channelKM.put("avctSessionChannelEncrypted", Boolean.TRUE);
                
			    channelVideo.put("avctSessionChannelPort", new Integer(2068));
			    channelVideo.put("avctSessionChannelEncrypted", Boolean.TRUE);
                
			    channelVM.put("avctSessionChannelPort", new Integer(2068));
			    channelVM.put("avctSessionChannelEncrypted", Boolean.FALSE);
                Trace.logError("dsrPluginToolInterface:performToolSetup", "Failed To Get Encryption States - setting TRUE", ex);
	        }
	        finally
	        {
				try
				{
					// The connection may already have been closed in the try block; this second
					// close runs on every path, and its exceptions are ignored.
					conn.closeConnection();
				}
				catch(Exception exc)
				{
					// ignore					
				}   
	        }
            
			// The channel maps are nested under avctSessionChannel, keyed by channel kind.
			Map channels = new HashMap();
			channels.put("avctSessionChannelKM", channelKM);
            channels.put("avctSessionChannelVideo", channelVideo);
            channels.put("avctSessionChannelVirtualMedia", channelVM);
	        response.put("avctSessionChannel", channels);
	        
                }

		return response;	
	}
	
	/* This method generates an ADSAP certificate for PreAuthorize */
	private X509Certificate generateAdsapCertificate(KeyPair kp, Unit targetUnit, java.util.Map properties)
	throws com.valtarex.dsview.external.nmmapi.DSViewException	
	{
		/* Create the fields for the certificate - oid data */
		HashMap map = new HashMap();
		// Certificate fields are keyed by dotted identifiers under one prefix: .2 preemption, .3
		// mode, .4 the fixed string 300, .5 role, .6 session type, and .128 upward for connection
		// ids. A null preemption property is written as the string null.
		map.put("1.3.6.1.4.1.10418.6.1.2", ""+properties.get("avctToolSetupPreemption"));
		
		/* Determine the appropriate tags */		
		String szMode = "NORMAL";
		// The mode must be non-null or the call throws NullPointerException, which
		// performToolSetup catches and logs. Unmatched modes stay NORMAL, and several modes share
		// a tag; for example, avctShare and avctShareNonExclusive both give SHARE.
		String mode = (String)properties.get("avctToolSessionMode");
		if(mode.equalsIgnoreCase("avctStealth"))
		    szMode = "STEALTH";
		else if(mode.equalsIgnoreCase("avctScan"))
		{
		    szMode = "SCAN";	
		}
		else if(mode.equalsIgnoreCase("avctExclusive"))
		{
		    szMode = "EXCLUSIVE";
		}
		else if(mode.equalsIgnoreCase("avctPreemptNonExclusive"))
		{
			szMode = "PREEMPT";
		}
		else if(mode.equalsIgnoreCase("avctPreemptExclusive"))
		{
			szMode = "PREEMPT_EXCLUSIVE";
		}
		else if(mode.equalsIgnoreCase("avctShare"))
		{
			szMode = "SHARE";
		}
		else if(mode.equalsIgnoreCase("avctShareNonExclusive"))
		{
			szMode = "SHARE";
		}
		else if(mode.equalsIgnoreCase("avctPassive"))
		{
			szMode = "PASSIVE";
		}
		else if(mode.equalsIgnoreCase("avctSharePassiveNonExclusive"))
		{
			szMode = "PASSIVE";
		}
		else if(mode.equalsIgnoreCase("avctPassiveShare"))
		{
			szMode = "SHARE_PASSIVE";
		}
		else if(mode.equalsIgnoreCase("avctForceShare"))
		{
			szMode = "SHARE_FORCE";
		}
		else if(mode.equalsIgnoreCase("avctPassiveForceShare"))
		{
			szMode = "SHARE_PASSIVE_FORCE";
		}
		
		map.put("1.3.6.1.4.1.10418.6.1.3", szMode);
		map.put("1.3.6.1.4.1.10418.6.1.4", "300");
		
		/* Set the role certificate field */
		String rights = (String)properties.get("avctToolSetupRights");
		String szRole = "USER";
		// The role defaults to USER unless the rights name controller or user administration; as
		// with mode, a null rights value throws.
		if(rights.equalsIgnoreCase("avctRightControllerAdmin"))
		    szRole = "APPLIANCE ADMIN";
		else if(rights.equalsIgnoreCase("avctRightUserAdmin"))
		    szRole = "USER ADMIN";
		map.put("1.3.6.1.4.1.10418.6.1.5", szRole);
		
		/* Add the appropriate 'dsview type field */
		String type = (String)properties.get("avctToolSessionType");
		// avctNative leaves out the type field entirely, while an unrecognised type is written as
		// NATIVE.
		String szType = "NATIVE";
		if(type.equalsIgnoreCase("avctSerial"))
		    szType = "SERIAL";
		else if(type.equalsIgnoreCase("avctKvm"))
		    szType = "VIDEO";
		else if(type.equalsIgnoreCase("avctVm"))
		    szType = "VIRTUAL_MEDIA";        
		if(!type.equalsIgnoreCase("avctNative"))
        {
		    map.put("1.3.6.1.4.1.10418.6.1.6", szType);
        }
		/* Get the KVM connection for the target unit */
        java.util.List<UnitConnection> unitConnections = targetUnit.getUserSideUnitMappings();
        UnitConnection targetConnection = null;
        Iterator<UnitConnection> iter    = unitConnections.iterator();
        while(iter.hasNext())
        {
            UnitConnection uc = iter.next();
            // Only a user side KVM mapping counts as the KVM connection, and the first one
            // found is used; without one the certificate cannot be built and setup fails.
            if(uc.getType() == UnitConnection.TYPE_KVM)
            {
                targetConnection = uc;
                break;
            }
        }
        // The exception propagates to performToolSetup, whose catch only logs it, so no
        // pre-authorization happens.
        if(targetConnection == null)
        {
            Trace.logInfo(TRACE_CONTEXT,"generateAdsapCertificate: unabled to find KVM connection for target "+targetUnit.getName());
			throw new DSViewException("Unabled to find KVM connection for the target");         
        }
        
        /* Get the local DSR user side connection */
        Unit cu = targetConnection.getUserSideUnit();
        // The default path is just the target's KVM connection. When its user side unit is not an
        // appliance, the path is rebuilt with that unit's first user side connection ahead of it.
        ConnectionPath connectionPath = new ConnectionPath(targetConnection);
        if(!cu.isAppliance())
        {
            /* Cascaded unit: connect through its first user side connection */
            unitConnections = cu.getUserSideUnitMappings();        
            if(cu != null && !unitConnections.isEmpty())
            {
                UnitConnection unitSideConnection = unitConnections.get(0);
                connectionPath = new ConnectionPath(unitSideConnection, targetConnection);

            }         
        }
        
        /* Add the connection 'path' */
        String szId;
        // Connection ids fill consecutive identifiers from .128, and null or empty ids are skipped
        // without using a slot; for example, ids A, empty and B give .128=A and .129=B.
        int nIdx = 128;
        Iterator pathIter = connectionPath.iterator();
        while(pathIter.hasNext())
        {
            UnitConnection uc = (UnitConnection)pathIter.next();
            
            if(!uc.isConnectionIdNull())
            {
				szId = uc.getConnectionId();
				if(szId != null && szId.length() > 0)
				{
				    map.put("1.3.6.1.4.1.10418.6.1."+(nIdx), szId);
 				    ++nIdx;			        
				}                
            }
        }
        // Space, #, backslash, plus, comma, double quote, angle brackets and semicolon are each
        // prefixed with a backslash for the CN value; for example, a,b becomes a\,b.
        String escUserName = ((String) properties.get("avctToolSetupUser"))
		.replaceAll("[ #\\\\+,\"<>;]", "\\\\$0");		
		UtilityService utilService = m_addOnObject.getDSViewInterface().getUtilityService();
		X509Certificate cert = PKIHelper.generateCertificate("CN=" + escUserName, kp, map); 
		try
        {
			cert.checkValidity();
        }catch(Exception ex)
        {
        	int i = 1;
        }
        return cert;   	
	}
		
	/**
	 * Both maps must hold AvctOid as a Long. When the appliance and target ids are equal, the node
	 * is the appliance itself and gets appliance tools; otherwise it gets target tools.
	 */
	public java.util.List getToolList(java.util.Map applianceInfo, java.util.Map targetInfo)
	{
		/* Create a list which will hold map with -- KVM Redirection info */
		List toolList = Collections.EMPTY_LIST;
		String applianceOid = ((Long)applianceInfo.get("AvctOid")).toString();	
		String targetOid = ((Long)targetInfo.get("AvctOid")).toString();	
		if(applianceOid.equals(targetOid))
		    toolList = getApplianceTools();
		else
		    toolList = getTargetTools(applianceInfo, targetInfo);	
		return toolList;
	}	
	/**
	 * Returns a single entry: a deck redirection to managePowerDevicesTool.
	 */
	private java.util.List getApplianceTools()
	{
        ArrayList toolList = new ArrayList();
        java.util.HashMap toolInfo = new java.util.HashMap();
	    toolInfo.put("AvctClassification", "avctNmmToolData");		   
	    toolInfo.put("avctToolRedirect", new com.valtarex.dsview.external.nmmapi.redirection.DeckRedirection("managePowerDevicesTool"));		            		         
        toolInfo.put("avctTool", "managePowerDevicesTool");
        toolList.add(toolInfo);		
		return toolList;
 	}
	/**
	 * Offers the viewer only when one of the target's avctKvm controlling units has the same IP
	 * address as this appliance. The first match returns a one-entry list; otherwise the list
	 * stays empty. A controller whose address cannot be resolved is skipped.
	 */
	private java.util.List getTargetTools(java.util.Map applianceInfo, java.util.Map targetInfo)
	{	
		/* Create a list which will hold map with -- KVM Redirection info */
		List liViewerMaps = new ArrayList();		
		
		/* Get the appliance and target units containing the tool info we need */
		Unit au = new Unit(null, applianceInfo);
		Unit tu = new Unit(null, targetInfo);
		
		/* Get the Controlling Units for the target */
		List<Unit> controllers = tu.getControllingUnit("avctKvm");		
		if(!controllers.isEmpty())
		{
            /* Check to see if any of the controllers are this current appliance */
		    for(Unit cu : controllers)
            {
                try
                {  
			        if(!cu.getIpAddress().equals(au.getIpAddress()))
				        continue;
			        
                    Map mapViewerInfo = new HashMap();
					mapViewerInfo.put("AvctClassification", "avctNmmToolData");		   
					mapViewerInfo.put("avctToolRedirect", new AvctKvmRedirection());		           
					mapViewerInfo.put("avctTool", "myViewer");
					liViewerMaps.add(mapViewerInfo);
                    return liViewerMaps;  
                }
                catch(UnknownHostException uhe)
                {
                    // ignore
                }                
            }            
        }
        return (liViewerMaps);
	}	

	/**
	 * Reads both encryption control tables in one ASMP get. A channel counts as encrypted if any
	 * row value equals enabled, so rows of disabled and enabled give TRUE, and a missing table
	 * counts as unencrypted. If the get itself fails, the returned map is empty.
	 */
	private Map getEncryptionLevelsByChannel(PluginAsmpConnection conn)
	{
		Map mapEncryptionLevelsByChannel = new HashMap();
		try
		{
			AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
			HashSet set = new HashSet();
			set.add("dsrVideoEncryptionTableControl[]");
			set.add("dsrVirtualMediaEncryptionTableControl[]");
			MibMap mm = ama.get(set);	
			
			Map mapEncryptionLevels = (Map) mm.get("dsrVideoEncryptionTableControl[]");
			if (mapEncryptionLevels != null)
			{
				Boolean bIsEncrypted = mapEncryptionLevels.containsValue("enabled") ? Boolean.TRUE : Boolean.FALSE;
				mapEncryptionLevelsByChannel.put("video", bIsEncrypted);
			}
			else
			{
				Trace.logInfo("dsrPluginToolInterface:getEncryptionLevelsByChannel", "Failed To Get Video States, setting No Encryption");
				mapEncryptionLevelsByChannel.put("video", Boolean.FALSE);
			}   

			mapEncryptionLevels = (Map) mm.get("dsrVirtualMediaEncryptionTableControl[]");
			if (mapEncryptionLevels != null)
			{
				Boolean bIsEncrypted = mapEncryptionLevels.containsValue("enabled") ? Boolean.TRUE :  Boolean.FALSE;
				mapEncryptionLevelsByChannel.put("virtualMedia", bIsEncrypted);
			}
			else
			{
				Trace.logInfo("dsrPluginToolInterface:getEncryptionLevelsByChannel", "Failed To Get VM States, setting No Encryption");
				mapEncryptionLevelsByChannel.put("virtualMedia", Boolean.FALSE);
			}	
		}
		catch (Exception e)
		{
			Trace.logError("dsrPluginToolInterface:getEncryptionLevelsByChannel", "Failed To Get Encryption States", e);
		}
		return mapEncryptionLevelsByChannel;
	}
}
