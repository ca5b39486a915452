/*
 * Stand-in for the host application's API (not part of this project): what the host knows about
 * its plug-ins. The plug-in never names this type; only its method.
 */
package com.valtarex.dsview.external.nmmapi;

/**
 * Reports on the host's plug-ins.
 */
public interface SystemInfo
{
    /**
     * @param szPluginId the plug-in id, e.g. "avctPluginIdPower"
     * @return whether that plug-in is running in the host
     * @throws DSViewException if it cannot be told
     */
    boolean isPluginRunning(String szPluginId) throws DSViewException;
}
