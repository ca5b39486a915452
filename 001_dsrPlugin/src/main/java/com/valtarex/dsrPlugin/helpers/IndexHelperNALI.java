/*
 * Index helper whose default field names, in order, are name, access level, lock and index, each
 * with its own getter; the two constructors that take a names list accept any other layout.
 */
package com.valtarex.dsrPlugin.helpers;

import java.util.ArrayList;
import java.util.List;

public class IndexHelperNALI extends IndexHelper
{
    public static final String NAME = "name";
    public static final String ACCESSLEVEL = "accesLevel";
    public static final String LOCK = "lock";
    public static final String INDEX = "index";
    /**
     * Built once by initializeNALI; the list order fixes which comma-separated part each getter
     * reads.
     */
    public static final ArrayList<String> NAME_ACCESS_LOCK_INDEX =
            initializeNALI();

    protected static ArrayList<String> initializeNALI()
    {
        ArrayList<String> names = new ArrayList<String>();
        names.add( NAME );
        names.add( ACCESSLEVEL );
        names.add( LOCK );
        names.add( INDEX );
        return names;
    }
    
    /**
     * Expects exactly four values, one for each default name.
     */
    public IndexHelperNALI( List<String> values )
    {
        super( NAME_ACCESS_LOCK_INDEX, values );
    }
    
    public IndexHelperNALI( String valueString )
    {
        super( NAME_ACCESS_LOCK_INDEX, valueString );
    }
    
    public IndexHelperNALI( List<String> names, String valueString )
    {
        super( names, valueString );
    }

    public IndexHelperNALI( List<String> names, List<String> values )
    {
        super( names, values );
    }

    public String getName()
    {
        return getValue( NAME );
    }

    public String getAccessLevel()
    {
        return getValue( ACCESSLEVEL );
    }

    public String getLock()
    {
        return getValue( LOCK );
    }

    public String getIndex()
    {
        return getValue( INDEX );
    }

}
