/*
 * Stand-in for the host application (not part of this project): its context factory, giving the
 * plug-in the host object and the current user.
 */
package com.valtarex.dsview.host;

import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddonContext;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;

/**
 * Gives every request the same context: this host, run by the current user.
 */
public class HostContextFactory extends NmmAddonContextFactory
{
    private final NmmAddonContext m_context;

    /**
     * @param host the host object the context hands out
     */
    public HostContextFactory(final DSViewInterface host)
    {
        m_context = new NmmAddonContext()
        {
            public DSViewInterface getDSView()
            {
                return host;
            }

            public String getUsername()
            {
                return System.getProperty("user.name");
            }
        };
    }

    /**
     * @return the context of the current request
     */
    public NmmAddonContext getNmmAddonContext()
    {
        return m_context;
    }
}
