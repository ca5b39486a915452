/*
 * Stand-in for the host application's API (not part of this project): the context of the
 * current host request.
 */
package com.valtarex.dsview.external.nmmapi;

/**
 * The host and user behind the current request.
 */
public interface NmmAddonContext
{
    /**
     * @return the host object, the same one given to the plug-in's setup
     */
    DSViewInterface getDSView();

    /**
     * @return the name of the host user behind the current request
     */
    String getUsername();
}
