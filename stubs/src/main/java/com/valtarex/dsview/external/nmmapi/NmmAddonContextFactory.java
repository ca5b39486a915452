/*
 * Stand-in for the host application's API (not part of this project): where a plug-in finds the
 * context of the current request.
 */
package com.valtarex.dsview.external.nmmapi;

/**
 * The host's context factory; the host installs one.
 */
public abstract class NmmAddonContextFactory
{
    private static NmmAddonContextFactory m_factory;

    /**
     * @return the factory the host installed, or null if none
     */
    public static NmmAddonContextFactory getNmmAddonContextFactory()
    {
        return m_factory;
    }

    /**
     * Installs the factory; called by the host.
     *
     * @param factory the host's factory
     */
    public static void setNmmAddonContextFactory(NmmAddonContextFactory factory)
    {
        m_factory = factory;
    }

    /**
     * @return the context of the current request
     */
    public abstract NmmAddonContext getNmmAddonContext();
}
