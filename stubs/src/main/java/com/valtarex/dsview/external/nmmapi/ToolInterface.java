/*
 * Stand-in for the host application's API (not part of this project): tools (viewers, decks) a
 * plug-in offers.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

/**
 * The plug-in's tools, as the host calls them.
 */
public interface ToolInterface
{
    /**
     * @param szToolType the tool type
     * @param applianceInfo the appliance
     * @return whether the tool is offered
     * @throws DSViewException on failure
     */
    boolean isToolSupported(String szToolType, Map applianceInfo) throws DSViewException;

    /**
     * @param szToolType the tool type
     * @param applianceInfo the appliance
     * @param targetInfo the target
     * @param toolProperties the tool's properties
     * @return whether the tool is offered for the target
     * @throws DSViewException on failure
     */
    boolean isToolSupportedByTarget(String szToolType, Map applianceInfo, Map targetInfo, Map toolProperties)
        throws DSViewException;

    /**
     * @param applianceInfo the appliance
     * @param targetInfo the target
     * @param properties the setup request (avctToolSetup)
     * @return the setup reply
     */
    Map performToolSetup(Map applianceInfo, Map targetInfo, Map properties);

    /**
     * @param applianceInfo the appliance
     * @param targetInfo the target
     * @return the tool maps (avctNmmToolData)
     */
    List getToolList(Map applianceInfo, Map targetInfo);
}
