package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.services.NmmOperationException;

import java.util.List;
import java.util.Map;

/**
 * This interface defines the methods needed by a NMM to discover all units
 * that are in Rescue Mode, get their MAC Address, Serial number  
 * and set the new IP Address, Subnet Mask, and Default  Gateway for 
 * one or more units to be reconfigured.
 * <p>
 * These methods requires the IRT table to be open, to be closed and have
 * a discover similar done when completed.  Set may be performed multiple
 * times once the table has been resurrected.
 */
public interface InitialIpConfigFeatureInterface extends FeatureInterface
{
	/**
	 * Name under which this feature is looked up.
	 */
	final static String FEATURE_NAME = "InitialIpConfig";
	
	/**
	 * Keys of the attributes map passed to setIpConfiguration().
	 */
	final static String ADDRESS_ATTR = "AvctAddress";
	/**
	 * Key for the subnet of the new configuration.
	 */
	final static String SUBNET_ATTR = "AvctSubnet";
	/**
	 * Key for the new subnet mask.
	 */
	final static String SUBNET_MASK_ATTR = "AvctSubnetMask";
	/**
	 * Key for the MAC address that picks which rescue-mode unit is configured.
	 */
	final static String MAC_ADDRESS_ATTR = "AvctMacAddress";
	/**
	 * Key for the new default gateway.
	 */
	final static String GATEWAY_ADDRESS_ATTR = "AvctGatewayAddress" ;
	/**
	 * Prefix length key, for configurations given by length rather than by mask.
	 */
	final static String NET_PREFIX_LENGTH="AvctNetworkPrefixLength" ;
	/**
	 * Key for the form properties passed with the request.
	 */
	final static String FORM_PROPERTIES_ATTR = "AvctFormProperties";

	/**
	 * Method that searches the network for any units that are in rescue mode,
	 * So that their MAC address can be obtained.
	 *
	 * @param attributes - ignored, reserved for future use
	 * @return results - a List containing the DiscoverUnit MAC addresses of the discovered Units
	 * @throws NmmOperationException - thrown if status of discovery is not success or warning...
	 */
	public List discover(Map attributes)
		throws NmmOperationException;

	/**
	 * Method that sets the new IP configuration on a unit that is in rescue mode.
	 *
	 * @param attributes - contains the new IP address, new subnet mask and MAC address
	 * @throws NmmOperationException - thrown if the configuration could not be set
	 */
	public void setIpConfiguration(Map attributes)
		throws NmmOperationException;

}
