package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.nmms.model.ConnectionPath;
import com.valtarex.dsrPlugin.nmms.sessionlaunch.SessionInfo;
import com.valtarex.dsrPlugin.services.NmmOperationException;

/**
 * This interface defines the methods needed by a NMM to start sessions to targets and to tell
 * which session operations its units do not support.
 */
public interface SessionLaunchFeatureInterface extends FeatureInterface
{
    /**
     * Name under which this feature is looked up.
     */
    final static String FEATURE_NAME = "SessionLaunch";

    /**
     * @param szOperation the operation, e.g. "apcp"
     * @return true if the NMM's units do not support the operation
     */
    public boolean isOperationNotSupported(String szOperation) throws NmmOperationException;

    /**
     * Starts a session to a unit by its address.
     *
     * @param szAddress the address of the unit
     * @param nID the id of the session
     * @param nSessionType the session type
     * @param nSubToolType the sub tool type
     * @return data about the attempt
     */
    public SessionInfo launchSession(String szAddress, int nID, int nSessionType, int nSubToolType)
        throws NmmOperationException;

    /**
     * Starts a session to the target at the end of a connection path.
     *
     * @param connectionPath the path from the appliance to the target
     * @param nID the id of the session
     * @param nSessionType the session type
     * @param nSubToolType the sub tool type
     * @return data about the attempt
     */
    public SessionInfo launchSession(ConnectionPath connectionPath, int nID, int nSessionType, int nSubToolType)
        throws NmmOperationException;
}
