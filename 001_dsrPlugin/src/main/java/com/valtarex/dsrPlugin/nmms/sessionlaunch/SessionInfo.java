package com.valtarex.dsrPlugin.nmms.sessionlaunch;

/**
 * This interface provides the data about an attempt to start a session.
 */
public interface SessionInfo
{
    /**
     * Access Status
     * @return 
     * 			status
     */
    public int getStatus();
}
