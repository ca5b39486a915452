package com.valtarex.dsrPlugin.nmms.sessionlaunch;

import com.valtarex.dsrPlugin.nmms.interfaces.SessionLaunchFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.ConnectionPath;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class provides default implementations for features not used via ADSAP2.
 */
public abstract class AbstractAdsap2SessionLaunchSupport implements SessionLaunchFeatureInterface
{
	/**
	 * List of Operations Not Supported. This is used to check whether an Operation is supported by this NMM.
	 */
	protected List m_listOperationsNotSupported = new ArrayList();
	
	/**
     * Reads the operations that are not supported from the interface element
     * 
     * @param nmm
     *            Nmm object
     * @param interfaceElement
     *            XML Element
	 * @throws ExceptionRequestFailed
	 * 				the interface element contains an unknown tag
     */
    public void init (Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
    	// Only element children of the interface element are checked; text and comment nodes
    	// between tags are skipped without error.
    	NodeList interfaceNodes = interfaceElement.getChildNodes();

		for( int n = 0; n < interfaceNodes.getLength(); n++ )
		{

			Node interfaceNode = interfaceNodes.item( n );
			if( interfaceNode instanceof Element )
			{
				Element element = ( Element ) interfaceNode;
				String szTagName = element.getTagName();
				// The tag name is matched exactly and case-sensitively, so any other element child
				// makes init fail instead of being ignored.
				if( szTagName.equals( "operationnotsupported" ) )
				{
					parseOperation( element );
				}
				else
				{
					// Operations parsed before the unknown tag stay in the list when the exception
					// is thrown.
					Trace.logError( "AbstractAdsap2SessionLaunchSupport:init", "Unknown Tag: " + szTagName );
					throw new ExceptionRequestFailed( "interface element" );
				}
			}
		}
    }
    
    /**
     * Parse Operation entries.
     * @param elem
     * 			operation element
     * @throws ExceptionRequestFailed
     * 			error in reading operation entries from the XML Element
     */
    private void parseOperation (Element elem) throws ExceptionRequestFailed
    {
    	Trace.logInfo("AbstractAdsap2SessionLaunchSupport:parseOperation", "entering");
    	// A missing name attribute yields an empty string, which is added like any other name.
    	String szOperation = elem.getAttribute( "name" );
    	// Duplicates are kept; contains() still gives the same answer, so they do no harm.
    	m_listOperationsNotSupported.add(szOperation);
    }

	/**
	 * Determine whether the operation is not supported by NMM
	 * @param szOperation
	 * 			operation to check the support
	 * @return <code>true</code> if the operation is not supported
	 * @throws NmmOperationException
	 * 			error in determing whether the operation is supported by this NMM.
	 */
	public boolean isOperationNotSupported( String szOperation ) throws NmmOperationException
	{
		// Lookup is an exact, case-sensitive string match against the names read in init; before
		// init it always returns false.
		return m_listOperationsNotSupported.contains( szOperation );
	}

	/**
	 * Launch Session; not supported here.
	 * @param szAddress
	 * 			address
	 * @param nID
	 * 			id
	 * @param nSessionType
	 * 			session type
	 * @param nSubToolType
	 * 			sub tool type
	 * @return Sessioninfo object
	 * @throws NmmOperationException
	 * 			always, as the feature is not supported
	 */
    public SessionInfo launchSession( String szAddress, int nID, int nSessionType, int nSubToolType ) throws NmmOperationException
    {
        // Address-based launch always fails here; subclasses that need it must override it.
        throw new NmmOperationException( "Build ins doesn't support the feature." );
    }

    /**
	 * Launch Session
	 * @param connectionPath
	 * 			connection path
	 * @param nID
	 * 			id
	 * @param nSessionType
	 * 			session type
	 * @param nSubToolType
	 * 			sub tool type
	 * @return null
	 * @throws NmmOperationException
	 * 			error in creating a SessionInfo 
	 */
    public SessionInfo launchSession( ConnectionPath connectionPath, int nID, int nSessionType, int nSubToolType ) throws NmmOperationException
    {
        // Returns null rather than throwing, so callers of this overload must check for null.
        return null;
    }
    
    /**
     * Session info that only carries the status of a failed launch
     * 
     */
    public static class FailedSessionInfo implements SessionInfo
    {
        /**
         * Only a status is carried; no unit, keys or channels exist for a failed launch.
         */
        private int m_nStatus;

        public FailedSessionInfo( int nStatus )
        {
            m_nStatus = nStatus;
        }

        public int getStatus()
        {
            return m_nStatus;
        }
    }

    /**
	 * Determine Channels
	 * @param a2si
	 * 			session info the channels are added to
	 * @param cp
	 * 			connection path
	 */
	public abstract void determineChannels( Adsap2SessionInfo a2si, ConnectionPath cp );
}
