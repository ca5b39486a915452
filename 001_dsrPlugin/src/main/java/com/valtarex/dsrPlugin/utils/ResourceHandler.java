package com.valtarex.dsrPlugin.utils;

import com.valtarex.dsview.external.nmmapi.UtilityService;

import java.util.Locale;
import java.util.MissingResourceException;

/**
 * The utility service allows consumer to get resource from the properties files (Resource Boundle)
 * for the current locale. This class is a handler for the getResouce method. 
 */
public class ResourceHandler
{
    /** Handler for UtilityService Interface */
    private static ResourceHandler m_rsHandler = null;
    
    /** Object for DSView UtilityService */
    private UtilityService m_utilService = null;
    
    protected ResourceHandler(UtilityService service) {
        m_utilService = service;
    }
    
    /** Creates a ResourceHandler to wrap the specified UtilityService */
    public static ResourceHandler createHandler(UtilityService service) {
        // Only the first service passed is wrapped; later calls ignore their argument.
        if (m_rsHandler == null) {
            m_rsHandler = new ResourceHandler(service);
        }
        
        return m_rsHandler;
    }
    
    /** Returns a previously created ResourceHandler object */
    public static ResourceHandler getInstance() {
        // Null until createHandler has been called.
        return m_rsHandler;
    }

    public String getResource(String res) throws MissingResourceException
    {
        if(m_utilService == null){
            // Thrown with an empty class name and key, so the resource name only appears in the
            // message.
            throw new MissingResourceException("Handler not initizliaed : " + res,"","");
        }
        return m_utilService.getResource(res);
    }
    
    public String getResource(String res, Locale loc) {
        if(m_utilService == null){
            throw new MissingResourceException("Handler not initizliaed : " + res,"","");
        }
        return m_utilService.getResource(res, loc);
    }
}
