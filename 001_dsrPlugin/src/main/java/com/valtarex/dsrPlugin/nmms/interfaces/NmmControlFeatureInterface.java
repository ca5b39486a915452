package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsrPlugin.services.NmmOperationalStatus;

import java.util.Map;

/**
 * This interface defines the methods needed by a NMM to start, stop, upgrade and
 * consolidate its plug-in's jar file.
 * <p>
 * <b>Optional</b> The plug-in has the option of creating definitions for start,
 * stop and upgrade methods. Such definitions allow NMMS to be a central location
 * to control the plug-in's service definitions. When a plug-in fully defines
 * these operations, NMMS exposes the controls to the user for interaction when
 * the plug-in is in use.
 *
 * Similar to the way <code>FeatureInterace</code> and <code>DataFeatureInterface</code>
 * are optional too, the definitions and their use are completely up to the plug-in as
 * to whether or not they are implemented or functional.
 */

public interface NmmControlFeatureInterface extends FeatureInterface
{
	/**
	 * Name under which this feature is looked up.
	 */
	final static String FEATURE_NAME = "NmmControl";

	/**
	 * This method allows the plug-in to perform operations necessary to start
	 * its service when NMMS is starting the plug-in.
	 */
	public NmmOperationalStatus start() throws NmmOperationException;

	/**
	 * This method allows the plug-in to perform operations necessary to stop
	 * its service when NMMS is stopping the plug-in.
	 */
	public NmmOperationalStatus stop() throws NmmOperationException;

	/**
	 * This operation allows the plug-in to perform operations necessary to
	 * upgrade the plug-in.
	 *
	 * @param options Platform/environment options for reference in upgrade op. Eg.
	 * <code>IHostInfo, NmmOperationParameters</code>
	 */
	public NmmOperationalStatus upgrade(Map options) throws NmmOperationException;

	/**
	 * This operation allows the plug-in to perform operations necessary to
	 * consolidate the plug-in into the enterprise when the platform is a
	 * group unit other than the master.
	 *
	 * @param options Platform/environment options for reference in consolidate op. Eg.
	 * <code>IHostInfo, NmmOperationParameters</code>
	 */
	public NmmOperationalStatus consolidate(Map options) throws NmmOperationException;
}
