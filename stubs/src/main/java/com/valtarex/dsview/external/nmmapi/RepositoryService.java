/*
 * Stand-in for the host application's API (not part of this project): the host's element
 * database.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.List;
import java.util.Map;

/**
 * Reads and writes the host's elements (units, connections, events, the host itself), each an
 * attribute map keyed by "Avct..." names.
 */
public interface RepositoryService
{
    /**
     * @param query a query filter (avctQueryFilter) or a search filter (avctSearchFilter)
     * @return the matching element maps
     * @throws DSViewException if the query cannot be run
     */
    List getElements(Map query) throws DSViewException;

    /**
     * @param query a query filter
     * @return the first matching element map, or null when none matches
     * @throws DSViewException if the query cannot be run
     */
    Map getElement(Map query) throws DSViewException;

    /**
     * @param update AvctClassification and AvctOid name the element; the other entries replace
     *            its attributes
     * @throws DSViewException if there is no such element
     */
    void updateElement(Map update) throws DSViewException;

    /**
     * @param element the new element
     * @throws DSViewException if it cannot be stored
     */
    void addElement(Map element) throws DSViewException;

    /**
     * @param unitMap a discovered unit with its connection tree
     * @param properties how to merge it (avctTopologyUpdateProperties)
     * @throws DSViewException if the tree cannot be merged
     */
    void updateTopology(Map unitMap, Map properties) throws DSViewException;
}
