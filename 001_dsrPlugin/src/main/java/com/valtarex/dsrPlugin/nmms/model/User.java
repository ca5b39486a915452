package com.valtarex.dsrPlugin.nmms.model;

/**
 * The host user on whose behalf a feature operation, such as a firmware upgrade, runs. The host
 * passes no user details to the plug-in, so it carries none.
 */
public class User
{
    /**
     * Carries no state, so any instance serves equally.
     */
    public User()
    {
    }
}
