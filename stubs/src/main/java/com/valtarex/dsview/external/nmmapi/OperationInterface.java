/*
 * Stand-in for the host application's API (not part of this project): operations on managed
 * units.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/**
 * The plug-in's operations (reboot, power, resync, ...), as the host calls them.
 */
public interface OperationInterface
{
    /**
     * @param szOperationId the operation id
     * @return whether the plug-in offers it
     * @throws DSViewException on failure
     */
    boolean isOperationSupported(String szOperationId) throws DSViewException;

    /**
     * @param szOperationId the operation id
     * @param entityMap the element
     * @return whether the plug-in offers it for that element
     * @throws DSViewException on failure
     */
    boolean isOperationSupportedByElement(String szOperationId, Map entityMap) throws DSViewException;

    /**
     * @param controllerMap the appliance
     * @param targetMap the target
     * @param szOperationId the operation id
     * @throws DSViewException on failure
     */
    void performOperation(Map controllerMap, Map targetMap, String szOperationId) throws DSViewException;

    /**
     * @param controllerMap the appliance
     * @param targetMap the target
     * @param infoMap operation details
     * @param szOperationId the operation id
     * @return the operation's status
     * @throws DSViewException on failure
     */
    Map performOperationWithStatus(Map controllerMap, Map targetMap, Map infoMap, String szOperationId)
        throws DSViewException;
}
