package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitSessionStatus;
import com.valtarex.dsrPlugin.services.NmmOperationException;

import java.util.Map;

/**
 * This interface defines a future operations for providing Session information. 
 */
public interface SessionFeatureInterface extends FeatureInterface
{
    /**
     * Name under which this feature is looked up.
     */
    final static String FEATURE_NAME = "Session";

    /**
     * This method retrieves the session information from the unit.
     *
     * @param connectedUnitView Unit to be queried
     * @param peerUnitView Peer unit of the session
     * @return unit sessions when the request returns successfully.
     */
    public UnitSessionStatus getSessionInformation(Unit connectedUnitView, Unit peerUnitView) throws NmmOperationException;
    /**
     * This method disconnect the session in the unit.
     *
     * @param connectedUnitView Unit to be modified
     * @param peerUnitView Peer unit of the session
     * @param optionList Any options required by this request
     */
    public void disconnectSession(Unit connectedUnitView, Unit peerUnitView, Map optionList) throws NmmOperationException;

}
