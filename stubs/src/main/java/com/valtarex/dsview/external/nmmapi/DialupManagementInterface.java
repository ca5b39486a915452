/*
 * Stand-in for the host application's API (not part of this project): dial-up connections of
 * managed units.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

/**
 * The plug-in's dial-up management, as the host calls it.
 */
public interface DialupManagementInterface
{
    /**
     * @param controllerMap the appliance
     * @param targetMap the target
     * @param sessionMap the modem session
     * @throws DSViewException on failure
     */
    void disconnectModemSession(Map controllerMap, Map targetMap, Map sessionMap) throws DSViewException;

    /**
     * @param controllerMap the appliance
     * @param targetMap the target
     * @param sessionMap the modem session
     * @throws DSViewException on failure
     */
    void dialRequestComplete(Map controllerMap, Map targetMap, Map sessionMap) throws DSViewException;

    /**
     * @param dialbackMap the new dial-back number
     * @param unitList the units concerned
     * @throws DSViewException on failure
     */
    void dialbackNumberChanged(Map dialbackMap, List unitList) throws DSViewException;

    /**
     * @param unitMap the unit
     * @return whether its network is up
     * @throws DSViewException on failure
     */
    boolean isNetworkUp(Map unitMap) throws DSViewException;
}
