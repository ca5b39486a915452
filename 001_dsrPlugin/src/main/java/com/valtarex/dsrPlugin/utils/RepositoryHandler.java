package com.valtarex.dsrPlugin.utils;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.RepositoryService;

import java.util.List;
import java.util.Map;

/**
 * The repository service allows consumers to get/update/add/delete elements/classes from DSView
 * database. This method will check if the repository service is initialized or not. 
 */
public class RepositoryHandler
{   
    /** Handler for RepositoryService interface */
    private static RepositoryHandler m_rHandler = null;
    
    /** Object for the DSView RepositoryService */
    private RepositoryService m_repoService = null;
    
    protected RepositoryHandler(RepositoryService service) {
        m_repoService = service;
    }
    
    /** Creates a RepositoryHandler to wrap the specified RepositoryService */
    public static RepositoryHandler createHandler(RepositoryService service) {
        // Only the first service given is kept; later calls return the existing handler unchanged.
        if (m_rHandler == null) {
            m_rHandler = new RepositoryHandler(service);
        }
        
        return m_rHandler;
    }
    
    /** Returns a previously created RepositoryHandler object */
    public static RepositoryHandler getInstance() {
        // Null until createHandler has been called.
        return m_rHandler;
    }
    
    /**
     * The repository service allows consumers to get/update/add/delete elements/classes from DSView database. 
     */
    public List getElements(Map queryMap)
        throws DSViewException
    {
        // Reached only when the handler was created with a null service.
        if(m_repoService == null)
            throw new DSViewException("Repository Handler not initizliaed.");
        return m_repoService.getElements(queryMap);    
    }
    
    /**
     * The repository service allows consumers to get/update/add/delete elements/classes from DSView database.
     */
    public void updateElement(Map queryMap)
        throws DSViewException 
    {
        if(m_repoService == null)
            throw new DSViewException("Repository Handler not initizliaed.");
        m_repoService.updateElement(queryMap);
    }

}
