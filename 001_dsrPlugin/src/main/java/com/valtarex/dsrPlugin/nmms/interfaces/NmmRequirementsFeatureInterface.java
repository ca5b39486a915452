package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.services.NmmOperationException;

/**
 * This interface defines a means for a plug-in to report to NMMS the minimum
 * version of Dsag (this also applies to other services) it requires for
 * installation.
 * <p>
 * <b>Optional</b> The plug-in has the option of defining a minimum version
 * of Dsag or any other service pre-requisite to jar installation and use.
 * Allowing the plug-in to perform the evaluation of its requriements allows
 * for flexibility and the possibility for special cases in code. The NMMS
 * can transparently provide the <code>IHostInfo</code> object for the
 * plug-in to use.
 *
 * Similar to the way <code>FeatureInterace</code> and <code>DataFeatureInterface</code>
 * are optional, the definitions and their use are completely up to the plug-in as
 * to whether or not they are implemented or functional.
 */

public interface NmmRequirementsFeatureInterface extends FeatureInterface
{
	/**
	 * Name under which this feature is looked up.
	 */
	final static String FEATURE_NAME = "NmmRequirements";

	/**
	 * This method returns a minimum version requirement in String format for
	 * the plug-in requester.
	 * @return String representation of the minimum version requirement of Dsag
	 */
	public String getMinimumVersion() throws NmmOperationException;
}
