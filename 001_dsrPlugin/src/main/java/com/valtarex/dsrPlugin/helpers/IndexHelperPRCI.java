/*
 * Extends the port, rip and channel index with a fourth index field, so its value strings need
 * four comma-separated parts.
 */
package com.valtarex.dsrPlugin.helpers;

import java.util.ArrayList;
import java.util.List;

public class IndexHelperPRCI extends IndexHelperPRC
{
    public static final String INDEX = "index";
    public static final ArrayList<String> PORT_RIP_CHANNEL_INDEX =
            initializePRCI();

    private static ArrayList<String> initializePRCI()
    {
        // A fresh list from initializePRC, so appending index leaves PORT_RIP_CHANNEL at three
        // names.
        ArrayList<String> names = initializePRC();
        names.add( INDEX );
        return names;
    }
    
    public IndexHelperPRCI( List<String> values )
    {
        super( PORT_RIP_CHANNEL_INDEX, values );
    }
    
    public IndexHelperPRCI( String valueString )
    {
        super( PORT_RIP_CHANNEL_INDEX, valueString );
    }


    public String getIndex()
    {
        return getValue( INDEX );
    }
}
