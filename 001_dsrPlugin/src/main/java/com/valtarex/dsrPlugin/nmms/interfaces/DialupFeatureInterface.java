package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmOperationException;

import java.util.List;
import java.util.Map;

/**
 * This interface defines the method needed by a NMM to perform network interface tasks.
 * <p>
 */
public interface DialupFeatureInterface extends FeatureInterface
{
    /**
     * Name under which this feature is looked up.
     */
    static final String FEATURE_NAME = "Dialup";

    /**
     * Disconnects a dialup modem session on the passed in unit.
     * <p>
     */
    public void disconnectModemSession(Unit unit, Unit peerUnit, Map modemParams) throws NmmOperationException;

    /**
     * Starts a programming timer to check if newly dialed up Unit
     * has called back to DSView yet.
     * <p>
     */
    public void dialRequestComplete(Unit unit, Unit peerUnit, Map modemParams) throws NmmOperationException;

    /**
     * Alerts AvWorks that the dialback information for the specified Units has changed.
     * This is to induce AvWorks to resync with the unit instead of waiting for it to dial home.
     * <p>
     */
    public void dialbackNumberChanged(Map dbParams, List unitList) throws NmmOperationException;

    /**
     * Check the network interface to see if it is up and resync the model if it is.
     * <p>
     */
    public boolean isNetworkUp(Unit unit) throws NmmOperationException;
}
