/*
 * Keeps one shared property set, built and loaded by the first init call; later init calls return
 * it unchanged, whatever their arguments. Until then, getInstance returns a new, empty, unshared
 * set on every call.
 */
package com.valtarex.dsrPlugin.utils;

import java.io.IOException;

public class PluginGlobalProperties extends PluginProperties 
{
    private static PluginGlobalProperties m_props = null;
    
    private PluginGlobalProperties() {
    }
    public static PluginProperties init(String dir, String file) throws IOException
    {
        if (m_props == null) {
            m_props = new PluginGlobalProperties( );
            m_props.load(dir, file);
        }
        return m_props;
    }
    public static PluginProperties getInstance( ) {
        if (m_props == null) {
            // not initialized yet: hand out an empty, unshared set of properties
            return new PluginProperties( );
        }
        return m_props;
    }
}
