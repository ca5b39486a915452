package com.valtarex.dsrPlugin.nmms.powermanagement;

import com.valtarex.dsrPlugin.nmms.interfaces.PowerManagementFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.asmp.ThreadAsmpSession;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract implementation of the Gemini Power Management functionality. Concrete classes should
 * implement the <code>{@link #getPowerDeviceNumber(ThreadAsmpSession, int)}</code> method.
 * 
 */
public abstract class AbstractPowerManagementSupport implements PowerManagementFeatureInterface
{
    private final static String TRACE_CONTEXT = "AbstractPowerManagementSupport";
    
    protected Map m_mapChanges = null;
    protected Map m_mapInfo = null;
    protected Properties m_featureProperties = new Properties();
    
    
    /**
     * Initializes the feature
     * 
     * @param nmm The NMM instance
     * @param interfaceElement XML element from the NMM config file containing the
     *            initialization data for the feature
     * @throws ExceptionRequestFailed
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
        
        NodeList interfaceNodes = interfaceElement.getChildNodes();
        
        // Text and other non-element children are skipped; only element children are checked.
        for (int n = 0; n < interfaceNodes.getLength(); n++) {
            
            Node interfaceNode = interfaceNodes.item(n);
            
            if (interfaceNode instanceof Element)
            {
                Element element = (Element) interfaceNode;
                String szTagName = element.getTagName();
                
                // Operation elements are accepted and ignored so that they do not count as unknown
                // tags.
                if (szTagName.equals("operation"))
                {
                    // Don't care
                }
                else if (szTagName.equals("property"))
                {
                    // An absent name or value attribute yields an empty string from the DOM, so it
                    // is stored as "" rather than null; a repeated name overwrites the earlier
                    // value.
                    String szName = element.getAttribute("name");
                    String szValue = element.getAttribute("value");
                    
                    m_featureProperties.put(szName, szValue);
                }
                else
                {
                    // Any other tag aborts initialisation, leaving only the properties read before
                    // it in place.
                    Trace.logError(TRACE_CONTEXT, "Unknown Tag: "  + szTagName);
                    throw new ExceptionRequestFailed("interface element");
                }
            }           
        }
    }
    
    /**
     * This is a no-op for the DSR Power Management feature
     * @see com.valtarex.dsrPlugin.nmms.interfaces.PowerManagementFeatureInterface#getChanges(java.util.Map)
     */
    public Map getChanges(Map mapInfo) throws NmmOperationException
    {
        // no changes to sync in DSR.
        return m_mapChanges;
    }
    
    /**
     * Returns the number of PMD ports on this appliance
     * 
     * @return number of PMD ports
     * @throws NmmOperationException  if the number of ports is zero, negative 
     *         or non-numeric.
     * @see com.valtarex.dsrPlugin.nmms.interfaces.PowerManagementFeatureInterface#getNumberOfPmdPorts()
     */
    public int getNumberOfPmdPorts() throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "getNumberOfPmdPorts called");
        
        // The empty default makes a missing property fail parsing and surface as
        // NmmOperationException, the same as a non-numeric value.
        String szNumberOfPorts = m_featureProperties.getProperty("NumberOfPmdPorts", "");
        
        try
        {
            int nPmdPorts = Integer.parseInt(szNumberOfPorts);
            
            if (nPmdPorts <= 0)
            {
                Trace.logError(TRACE_CONTEXT, "Number of ports is zero or negative.");
                throw new NmmOperationException();
            }
            
            return nPmdPorts;
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError(TRACE_CONTEXT, "Property value is empty or non-numeric.");
            throw new NmmOperationException();
        }
    }
    
    /**
     * Returns the default label 
     * @see com.valtarex.dsrPlugin.nmms.interfaces.PowerManagementFeatureInterface#getPmdPortLabel()
     */
    public String getPmdPortLabel()
    {
        Trace.logInfo(TRACE_CONTEXT, "getPmdPortLabel");
        
        // A missing label gives an empty string rather than null.
        return m_featureProperties.getProperty("PmdPortLabel", "");
    }
    
    public boolean syncChanges(Map mapInfo) throws NmmOperationException
    {
        return true;
    }
    
    public boolean isSupportedMibVersion(Unit unit) throws NmmCommunicationException
    {
        NmmAsmpConnection conn = new NmmAsmpConnection();
        
        try
        {
            Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP connection");
            // The connection is opened per call and always closed in finally; any failure,
            // including a version check exception, is wrapped as NmmCommunicationException.
            conn.openConnection(unit);
            
            return isSupportedMibVersion(conn.getAsmpSession());
        }
        
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP connection");
            throw new NmmCommunicationException(ex);
        }
        
        finally
        {
            try
            {
                // Close failures are swallowed so they cannot replace the result or the exception
                // already in flight.
                conn.closeConnection();
            }
            catch (Exception ex)
            {
            }
        }
        
    }
    
    /**
     * This is a special case support method for checking the minimum supported
     * mib version on the appliance.
     * 
     * @param asmpSession  the thread ASMP session for the appliance.
     * @return true if this feature is supported by the appliance, false otherwise.
     */
    protected boolean isSupportedMibVersion(ThreadAsmpSession asmpSession) throws SnmpOperationException
    {
        String szMibVersionOid = m_featureProperties.getProperty("mibMajorVerOid", "");
        String szMibMajorVerValue = m_featureProperties.getProperty("mibMajorVerValue", "");
        
        // If either property is missing, the appliance is treated as unsupported instead of being
        // queried.
        if (szMibVersionOid.length() == 0 || szMibMajorVerValue.length() == 0)
        {
            // Properties NOT set up for this check - or configuration is wrong
            return false;
        }
        
        AsmpMibAccess ama = new AsmpMibAccess(asmpSession);
        // The OID value is expected to come back as an Integer; another type throws
        // ClassCastException, and a non-numeric configured version throws NumberFormatException,
        // neither of them SnmpOperationException.
        int nApplianceMajorVer = ((Integer) ama.get(szMibVersionOid)).intValue();
        // The appliance version meets the check when it is at least the configured major version,
        // so 4 passes against 3 or 4 but not 5.
        if (nApplianceMajorVer >= Integer.parseInt(szMibMajorVerValue))
            return true;
        return false;       
    }
    
    /**
     * Finds the target side unit for the given appliance and the parent device index and device
     * number.
     * 
     * @param appliance The parent appliance unit
     * @param nPort The port on the appliance to which the target device is connected
     * @param nDeviceIndex The Index of the device to on the power management device (PMD)
     * @param nDeviceNumber The number of the power unit on the device (related to the index)
     * @param nPmdType The type of the PMD
     * @return A Unit object
     * @see com.valtarex.dsrPlugin.nmms.interfaces.PowerManagementFeatureInterface#getPowerUnitbyIndex(com.valtarex.dsrPlugin.nmms.model.Unit,int,int,int,int)
     */
    public Unit getPowerUnitbyIndex(Unit appliance, int nPort, int nDeviceIndex, int nDeviceNumber,
                                    int nPmdType)
    {
        int nConnectionType;
        // PMD types 1 and 6 use SPC connections, and types 2 and 3 PMD connections; unknown types
        // also fall back to SPC.
        switch (nPmdType)
        {
            case 1:
            case 6:
                nConnectionType = UnitConnection.TYPE_SPC;
                break;

            case 2:
            case 3:
                nConnectionType = UnitConnection.TYPE_PMD;
                break;

            default:
                // Assume the unsigned PMD connection type by default
                nConnectionType = UnitConnection.TYPE_SPC;
        }

        // build the connection id
        String szConnectionId = buildPowerUnitConnectionId(nDeviceIndex, nDeviceNumber,
            nConnectionType);
        // A unit matches only when port, connection type and built connection id all agree; the
        // first match is returned, and null is returned if there is none.
        List targetList = appliance.getTargetSideUnitMappings();
        for (int j = 0; j < targetList.size(); j++)
        {
            UnitConnection uc = (UnitConnection) targetList.get(j);
            int nPortFromDB = uc.getUserPort();
            String szConnectionIdFromDB = uc.getConnectionId();
            int nConnectionTypeFromDB = uc.getType();
            // The stored connection id is dereferenced, so a mapping with a null id throws
            // NullPointerException.
            if (nPortFromDB == nPort && nConnectionTypeFromDB == nConnectionType
                    && szConnectionIdFromDB.equals(szConnectionId))
            {
                // getTargetSideUnit() could return null if the unit is marked
                // as deleted.
                return uc.getTargetSideUnit();
            }
        }
        
        return null;
    }
    
    /**
     * Concrete implementations should implement this method to the needs of the specific power
     * management device
     * 
     * @param asmpSession The current ASMP session
     * @param nIndex The index associated with the power management device (PMD)
     * @return the Power device number associated with the index
     * @throws SnmpOperationException
     */
    public abstract int getPowerDeviceNumber(ThreadAsmpSession asmpSession, int nIndex)
        throws SnmpOperationException;
    
    
    /**
     * Obtain the device number for the given connection id.
     * 
     * @param unit The parent appliance unit.
     * @param szConnId The connection id associated with the power management device.
     * @return The device number associated with the unit
     * @throws NmmCommunicationException if the device number could not be retrieved
     */
    public int getPowerDeviceNumber(Unit unit, String szConnId)
        throws NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "getPowerDeviceNumber called for unit=" + unit.getName()
                    + " :Connection Id=" + szConnId);

        // Null or empty ids skip the appliance query entirely and default to 1.
        if (szConnId == null || szConnId.length() == 0)
        {
            // Nothing to look up, so default to device number 1
            return 1;
        }

        // in case of dsr we can get the unit index from the connection id
        int nIndex = getPowerDeviceIndexFromConnectionId(szConnId);
        return getPowerDeviceNumber(unit, nIndex);
    }
    
    /**
     * Obtain the device number for the given index.
     * 
     * @param unit The parent appliance unit.
     * @param nIndex The index associated with the power management device on the appliance unit.
     * @return The device number associated to this index
     * @throws NmmCommunicationException if the device number could not be retrieved
     */
    public int getPowerDeviceNumber(Unit unit, int nIndex)
        throws NmmCommunicationException
    {
        Trace.logInfo(TRACE_CONTEXT, "getPowerDeviceNumber called for unit=" + unit.getName()
                    + " :index=" + nIndex);
        
        NmmAsmpConnection conn = new NmmAsmpConnection();
        
        try
        {
            Trace.logInfo(TRACE_CONTEXT, "Getting an ASMP connection");
            conn.openConnection(unit);
            
            // This delegates to the subclass's session-based lookup; the connection lifecycle here
            // matches isSupportedMibVersion.
            return getPowerDeviceNumber(conn.getAsmpSession(), nIndex);
        }
        
        catch (Exception ex)
        {
            Trace.logError(TRACE_CONTEXT, "Failed to get an ASMP connection");
            throw new NmmCommunicationException(ex);
        }
        
        finally
        {
            try
            {
                conn.closeConnection();
            }
            catch (Exception ex)
            {
            }
        }
    }
}
