package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.nmms.discover.DiscoveredUnit;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmOperationException;

import java.util.List;
import java.util.Map;

/**
 * This interface defines the methods needed by a NMM to discover a unit
 * of a specific type
 * <p>
 */
public interface DiscoverFeatureInterface extends FeatureInterface
{
	/**
	 * Name under which this feature is looked up.
	 */
	final static String FEATURE_NAME = "Discover";
	
	/**
	 * Attribute keys read from the discovery attributes map.
	 */
	final static String ADDRESS_ATTR = "AvctAddress";
	/**
	 * Attribute key for the SNMP read community used in the search.
	 */
	final static String READ_COMMUNITY_ATTR = "AvctReadCommunity";
	/**
	 * Attribute key for the form properties passed with the request.
	 */
	final static String FORM_PROPERTIES_ATTR = "AvctFormProperties";
	/**
	 * IPv6 range discovery keys: a network, a prefix bit count and a scope level.
	 */
	final static String IPV6_NETWORK 	= "AvctDiscoverIpv6Network";
	/**
	 * Number of prefix bits of the IPv6 network to search.
	 */
	final static String IPV6_BITS 		= "AvctDiscoverIpv6Bits";
	/**
	 * Key whose value is one of the IPV6_LEVEL_* constants below.
	 */
	final static String IPV6_LEVEL		= "AvctDiscoverIpv6Level";

	/**
	 * The trailing comments give the address prefix each scope level stands for.
	 */
	final static String IPV6_LEVEL_LL	= "AvctDiscoverIpv6LinkLocal";			// fe80:
	/**
	 * Level value for unique local addresses.
	 */
	final static String IPV6_LEVEL_UL 	= "AvctDiscoverIpv6UniqueLocal";        // fd00:
	/**
	 * Level value for global addresses.
	 */
	final static String IPV6_LEVEL_GL	= "AvctDiscoverIpv6LinkGlobal";			// 2000:
    
	/**
	 * Method that searches the given address and returns the Discovered Unit.
	 * 
	 * The passed in attributes hash should NOT be modified by this method, since for some discovery plug-ins,
	 * the discovered units may be inserted into an attributes field having the original as a prototype.
	 *  
	 * @param attributes - use attributes AvctAddress and/or AvctReadCommunity to perform the search
	 * @return results - the discovered unit
	 * @throws NmmOperationException - thrown if status of discovery is not success or warning...
	 * 
	 * Comments: It appears that all quick stop is possible from the discover() itself, so that could be
	 *  implemented in all discovery ops without affecting triggering code of the Discover button code.
	 *   
	 */
	public DiscoveredUnit discover(Map attributes, Map properties)
		throws NmmOperationException;

	/**
	 * Method to discover one single device.
	 */
	public DiscoveredUnit discover(Unit unit)
    	throws NmmOperationException;

    /**
     * Discover devices based on existing criteria but allow multiple devices
     * to be returned instead of a single device lookup.
     */
    public List<DiscoveredUnit> discoverByRange(Map attributes, Map properties)
    	throws NmmOperationException;
}
