/*
 * Stand-in for the host application (not part of this project): what it knows about the
 * plug-ins it has loaded.
 */
package com.valtarex.dsview.host;

import com.valtarex.dsview.external.nmmapi.SystemInfo;

/**
 * This host runs no plug-in beside the one it loads, so no other plug-in (such as
 * "avctPluginIdPower") is running.
 */
public class HostSystemInfo implements SystemInfo
{
    /**
     * @param szPluginId the plug-in id
     * @return false: this host runs no other plug-in
     */
    public boolean isPluginRunning(String szPluginId)
    {
        return false;
    }
}
