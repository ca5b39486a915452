/*
 * Stand-in for the host application's API (not part of this project): the plug-in's main class as
 * the host sees it.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/**
 * What the host calls on a plug-in it has loaded.
 */
public interface NmmAddOnInterface
{
    /**
     * @param setupMap the environment; "dsviewInterface" holds the host object
     * @throws DSViewException if the plug-in cannot set itself up
     */
    void setup(Map setupMap) throws DSViewException;

    /**
     * @return the plug-in's start/stop interface
     * @throws DSViewException if it is not available
     */
    NmmManagementInterface getNmmManagementInterface() throws DSViewException;

    /**
     * @return the plug-in's status and trap interface
     * @throws DSViewException if it is not available
     */
    FaultManagementInterface getFaultManagementInterface() throws DSViewException;

    /**
     * @return the plug-in's discovery and configuration interface
     * @throws DSViewException if it is not available
     */
    ConfigManagementInterface getConfigManagementInterface() throws DSViewException;

    /**
     * @return the plug-in's dial-up interface
     * @throws DSViewException if it is not available
     */
    DialupManagementInterface getDialupManagementInterface() throws DSViewException;

    /**
     * @return the plug-in's operation interface
     * @throws DSViewException if it is not available
     */
    OperationInterface getOperationInterface() throws DSViewException;

    /**
     * @return the plug-in's tool interface
     * @throws DSViewException if it is not available
     */
    ToolInterface getToolInterface() throws DSViewException;

    /**
     * @return the plug-in's web request interface, or null
     * @throws DSViewException if it is not available
     */
    WebRequestInterface getWebRequestInterface() throws DSViewException;
}
