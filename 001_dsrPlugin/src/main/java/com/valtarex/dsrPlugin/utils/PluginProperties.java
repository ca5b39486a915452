/*
 * Loads a properties resource through the thread's context class loader and reads entries back as
 * booleans or integers. Each getter falls back to the caller's default when the key is missing.
 */
package com.valtarex.dsrPlugin.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Properties loaded from the class path, with typed getters */
public class PluginProperties extends Properties 
{
    public PluginProperties( ) 
    {
    }

    public void load( String dir, String file )  throws IOException
    {
        ClassLoader loader = Thread.currentThread( ).getContextClassLoader( );
        // The resource path is the plain concatenation, so dir needs its own trailing separator,
        // e.g. "conf/" + "plugin.properties".
        InputStream is = loader.getResourceAsStream( dir + file );
        if (is == null) {
            throw new IOException( "Resource not found: " + dir + file );
        }
        try {
            load( is );
        } finally {
            is.close( );
        }
    }

    public boolean getBoolean( String name, boolean defValue ) {
        boolean retValue;
        if (containsKey( name )) {
            String value = (String)get( name );
            // Any value other than "true" (case ignored), such as "yes" or "1", yields false
            // rather than the default.
            retValue = value.equalsIgnoreCase( "true" );
        } else {
            retValue = defValue;
        }
        return retValue;
    }

    public int getInteger( String name, int defValue ) {
        int retValue;
        if (containsKey( name )) {
            String value = (String)get( name );
            try {
                retValue = Integer.parseInt( value );
            } catch (Exception ex) {
                retValue = defValue;
            }
        } else {
            // by default, we use the default value for this
            retValue = defValue;
        }
        return retValue;
    }
}
