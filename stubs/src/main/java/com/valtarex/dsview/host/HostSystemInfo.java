/*
 * Stand-in for the host application (not part of this project): what it knows about the
 * plug-ins it has loaded.
 */
package com.valtarex.dsview.host;

import java.util.HashSet;
import java.util.Set;

import com.valtarex.dsview.external.nmmapi.SystemInfo;

/**
 * Knows the ids of the plug-ins this host runs.
 */
public class HostSystemInfo implements SystemInfo
{
    private final Set m_setRunning = new HashSet();

    /**
     * Records that the host has loaded and runs a plug-in.
     *
     * @param szPluginId its id, e.g. "avctPluginIdPower"
     */
    public synchronized void addLoadedPlugin(String szPluginId)
    {
        m_setRunning.add(szPluginId);
    }

    /**
     * @param szPluginId the plug-in id
     * @return whether this host has loaded that plug-in
     */
    public synchronized boolean isPluginRunning(String szPluginId)
    {
        return m_setRunning.contains(szPluginId);
    }
}
