/*
 * Index helper whose default fields are port, rip and channel, in that order, read back through
 * named getters. A value string such as "2,0,5" gives port 2, rip 0 and channel 5.
 */
package com.valtarex.dsrPlugin.helpers;

import java.util.ArrayList;
import java.util.List;

public class IndexHelperPRC extends IndexHelper
{
    public static final String PORT = "port";
    public static final String RIP = "rip";
    public static final String CHANNEL = "channel";
    public static final ArrayList<String> PORT_RIP_CHANNEL = initializePRC();

    /**
     * Returns a new list on each call, which lets IndexHelperPRCI extend it without changing
     * PORT_RIP_CHANNEL.
     */
    protected static ArrayList<String> initializePRC()
    {
        ArrayList<String> names = new ArrayList<String>();
        names.add( PORT );
        names.add( RIP );
        names.add( CHANNEL );
        return names;
    }
    
    public IndexHelperPRC( List<String> values )
    {
        super( PORT_RIP_CHANNEL, values );
    }
    
    public IndexHelperPRC( String valueString )
    {
        super( PORT_RIP_CHANNEL, valueString );
    }

    public IndexHelperPRC( List<String> names, String valueString )
    {
        super( names, valueString );
    }

    public IndexHelperPRC( List<String> names, List<String> values )
    {
        super( names, values );
    }

    public String getChannel()
    {
        return getValue( CHANNEL );
    }

    public String getPort()
    {
        return getValue( PORT );
    }

    public String getRip()
    {
        return getValue( RIP );
    }

}
