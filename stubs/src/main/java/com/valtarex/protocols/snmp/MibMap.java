/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: the result of a MIB get.
 */
package com.valtarex.protocols.snmp;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Values read from an appliance, keyed by the names asked for (a scalar "x" under "x[0]"); a
 * column ("x[]", "x[3][]", "x[][]") maps to a nested MibMap keyed by the rest of each row's index
 * ("[7]", "[2.5]") in OID order. Lookups are lenient: "x" finds "x[0]", "x[2][5]" finds
 * "x[2.5]", and a cell of a column that was read is found by its full name ("x[3][7]" in
 * "x[3][]").
 */
public class MibMap extends LinkedHashMap
{
    /**
     * @param key a name as asked for, or another form of it
     * @return the value, or null when the map holds none under any form of the name
     */
    @Override
    public Object get(Object key)
    {
        if (super.containsKey(key) || !(key instanceof String))
        {
            return super.get(key);
        }
        MibName wanted;
        try
        {
            wanted = MibName.parse((String) key);
        }
        catch (IllegalArgumentException iae)
        {
            return null;
        }
        for (Iterator iter = entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            MibName have;
            try
            {
                have = MibName.parse((String) entry.getKey());
            }
            catch (IllegalArgumentException iae)
            {
                continue;
            }
            if (!have.getObject().equals(wanted.getObject()))
            {
                continue;
            }
            if (have.canonical().equals(wanted.canonical()))
            {
                return entry.getValue();
            }
            List lHave = have.getIndex();
            List lWanted = wanted.getIndex();
            if (!wanted.isColumn() && lWanted.isEmpty() && lHave.size() == 1 && "0".equals(lHave.get(0)))
            {
                return entry.getValue();
            }
            if (have.isColumn() && !wanted.isColumn() && entry.getValue() instanceof MibMap
                && lWanted.size() > lHave.size() && lWanted.subList(0, lHave.size()).equals(lHave))
            {
                return ((MibMap) entry.getValue()).get("[" + MibName.join(lWanted.subList(lHave.size(), lWanted.size())) + "]");
            }
        }
        return null;
    }
}
