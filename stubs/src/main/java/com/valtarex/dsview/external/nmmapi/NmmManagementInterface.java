/*
 * Stand-in for the host application's API (not part of this project): starting and stopping a
 * plug-in.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/**
 * The plug-in's life cycle, as the host drives it.
 */
public interface NmmManagementInterface
{
    /**
     * @return AvctNmmOperationalStatus
     * @throws DSViewException on failure
     */
    Map getOperationalStatus() throws DSViewException;

    /**
     * @return AvctNmmOperationalStatus after starting
     * @throws DSViewException on failure
     */
    Map start() throws DSViewException;

    /**
     * @return AvctNmmOperationalStatus after stopping
     * @throws DSViewException on failure
     */
    Map stop() throws DSViewException;

    /**
     * @param upgradeDataMap the upgrade data
     * @return the result
     * @throws DSViewException on failure
     */
    Map upgrade(Map upgradeDataMap) throws DSViewException;

    /**
     * @param consolidateDataMap the consolidation data
     * @return the result
     * @throws DSViewException on failure
     */
    Map consolidate(Map consolidateDataMap) throws DSViewException;
}
