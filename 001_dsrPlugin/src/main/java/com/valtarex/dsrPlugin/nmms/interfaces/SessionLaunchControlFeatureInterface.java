package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.nmms.sessionlaunch.SessionInfo;

/**
 * <p> This interface provides an optional NMM method to launch a target port
 * session from within NMMS.
 */
public interface SessionLaunchControlFeatureInterface extends FeatureInterface
{
	/**
	 * Name under which this feature is looked up.
	 */
	final static String FEATURE_NAME = "SessionLaunchControl";

    /**
     * This operation allows the plug-in to launch a session. It uses a vertical 
     * indexing scheme for both user and target ports, e.g. <code>1.K2</code>,
     * and only launches one session at a time. Virtual media reference must be
     * done already when using this operation. The method itself implements 
     * connection logic and doesn't depend on any other NMM method implementations.
     *
     * @param srcPortNo User port or source port in device connection
     * @param trgPortNo Target port in device connection
     * @return SessionInfo Instance containing all launched session information
     */
    public SessionInfo launchSession(int srcPortNo, int trgPortNo);
}
