package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsrPlugin.services.NmmOperationalStatus;

/**
 * This interface defines the methods needed by a NMM to determine its own
 * operational status.
 * <p>
 * <b>Optional</b> The plug-in has the option of defining an operational
 * status state to report back to the NM. This state, along with any 
 * messaging, related to the nmm is used to drive binding statuses and 
 * corresponding state information in regards to nmm usage.
 *
 * Similar to the way <code>FeatureInterace</code> and <code>DataFeatureInterface</code>
 * are optional, the definitions and their use are completely up to the plug-in as
 * to whether or not they are implemented or functional.
 */

public interface NmmStatusFeatureInterface extends FeatureInterface
{
	/**
	 * Name under which this feature is looked up.
	 */
	final static String FEATURE_NAME = "NmmStatus";

	/**
	 * This method returns the operational status of the nmm.
	 * @return Nmm operational status
	 */
	public NmmOperationalStatus getOperationalStatus() throws NmmOperationException;
}
