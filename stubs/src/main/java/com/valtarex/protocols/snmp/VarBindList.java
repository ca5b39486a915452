/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: the variable bindings of an SNMP request or response.
 */
package com.valtarex.protocols.snmp;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * An ordered list of variable bindings.
 */
public class VarBindList
{
    private final List m_lVarBinds = new ArrayList();

    /**
     * @param vb the binding to append
     */
    public void add(VarBind vb)
    {
        m_lVarBinds.add(vb);
    }

    /**
     * @return the number of bindings
     */
    public int size()
    {
        return m_lVarBinds.size();
    }

    /**
     * @param nIndex the position, from 0
     * @return the binding at that position
     * @throws NoSuchElementException when there is none
     */
    public VarBind varbindAt(int nIndex)
    {
        if (nIndex < 0 || nIndex >= m_lVarBinds.size())
        {
            throw new NoSuchElementException("No variable binding " + nIndex);
        }
        return (VarBind) m_lVarBinds.get(nIndex);
    }
}
