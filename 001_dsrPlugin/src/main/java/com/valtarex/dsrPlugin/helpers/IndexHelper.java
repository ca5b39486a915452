/*
 * Binds an ordered list of index field names to the comma-separated parts of an index value, so
 * each part can be read by name and the parts joined back into the same string.
 */
package com.valtarex.dsrPlugin.helpers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;

public class IndexHelper
{
    protected static String delimiter = ",";
    protected LinkedHashMap<String,String> lhmIndex = null;

    public IndexHelper( List<String> names, List<String> values )
    {
        init( names, values );
    }
    
    /**
     * StringTokenizer skips empty tokens, so "3,,7" yields two values, not three.
     */
    public IndexHelper( List<String> names, String valueString )
    {
        StringTokenizer st = new StringTokenizer( valueString, delimiter );
        List<String> values = new ArrayList<String>();
        while( st.hasMoreTokens() )
        {
            values.add( st.nextToken() );
        }

        init( names, values );
    }
    
    /**
     * Builds the map only when both lists have the same size; otherwise lhmIndex stays null and
     * getIndexString returns null. A null value is stored as "0".
     */
    protected void init( List<String> names, List<String> values )
    {
        if( names.size() == values.size() )
        {
            lhmIndex = new LinkedHashMap<String,String>();
            Iterator iterNames = names.iterator();
            Iterator iterValues = values.iterator();
            while( iterNames.hasNext() )
            {
                String value = (String)iterValues.next();
                if( value == null )
                {
                    value = new String( "0" );
                }
                lhmIndex.put( (String)iterNames.next(), value );
            }
        }
    }

    public static String getDelimiter( )
    {
        return delimiter;
    }

    public String getIndexString()
    {
        if( lhmIndex == null )
        {
            return null;
        }

        if( lhmIndex.size() <= 0 )
        {
            return null;
        }

        StringBuffer sbIndex = new StringBuffer();
        
        Iterator iter = lhmIndex.keySet().iterator();
        while( iter.hasNext() )
        {
            sbIndex.append( lhmIndex.get( iter.next() ).toString() + delimiter );
        }

        // Drops the delimiter appended after the last value, so names port, rip and channel with
        // values 3, 1 and 7 give "3,1,7".
        sbIndex.deleteCharAt( sbIndex.lastIndexOf( delimiter ) );
        return sbIndex.toString();
    }
    
    public String toString()
    {
        return getIndexString();
    }

    public String getValue( String name )
    {
        return lhmIndex.get( name );
    }
}
