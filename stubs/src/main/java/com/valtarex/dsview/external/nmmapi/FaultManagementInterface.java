/*
 * Stand-in for the host application's API (not part of this project): status, sessions and traps
 * of managed units.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

/**
 * The plug-in's fault management, as the host calls it.
 */
public interface FaultManagementInterface
{
    /**
     * @param entityMap the unit (avctUnit) or a trap (avctTrap)
     * @return status per path id
     * @throws DSViewException on failure
     */
    Map getStatusInformation(Map entityMap) throws DSViewException;

    /**
     * @param entityMap the unit
     * @param connList its connections
     * @return status per path id
     * @throws DSViewException on failure
     */
    Map getStatusInformation(Map entityMap, List connList) throws DSViewException;

    /**
     * @param controllerMap the appliance
     * @param entityMap the target
     * @return AvctList of sessions
     * @throws DSViewException on failure
     */
    Map getSessionInformation(Map controllerMap, Map entityMap) throws DSViewException;

    /**
     * @param controllerMap the appliance
     * @param targetMap the target
     * @param sessionMap the session to end
     * @throws DSViewException on failure
     */
    void disconnectSession(Map controllerMap, Map targetMap, Map sessionMap) throws DSViewException;

    /**
     * @param controllerMap the appliance
     * @return the trap configuration maps
     * @throws DSViewException on failure
     */
    List getConfigurableTraps(Map controllerMap) throws DSViewException;

    /**
     * @param controllerMap the appliance
     * @param trapConfigList the trap configuration maps to apply
     * @throws DSViewException on failure
     */
    void configureTraps(Map controllerMap, List trapConfigList) throws DSViewException;
}
