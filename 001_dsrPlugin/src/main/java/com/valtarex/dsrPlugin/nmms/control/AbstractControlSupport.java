package com.valtarex.dsrPlugin.nmms.control;

import com.valtarex.dsrPlugin.nmms.interfaces.ControlFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class should be used as a parent class for all implementations of the
 * ControlInterface in an xml based discovery system.
 */
public abstract class AbstractControlSupport implements ControlFeatureInterface
{

	/**
	 * MessageFormat pattern; {0} is replaced by the operation name with its first letter
	 * lowercased, so "Reboot" maps to "rebootOperation".
	 */
	private static final String OPERATION_NAME_FMT = "{0}Operation";

	protected String m_szRebootOid = null;
	protected String m_szSessionInterfaceOid = null;
	protected String m_szSessionUsernameOid = null;
	protected String m_szSessionIndexOid = null;
   	protected String m_szDeleteOfflineRipsOid = null;
   	protected String m_szUpgradeRipControlOid = null;
   	protected String m_szDeleteOfflineSpcDevicesOid = null;
   	protected String m_szUsbSpeedFullOid = null;
   	protected String m_szUsbSpeedHiOid = null;
   	protected String m_szVmAccessEnabledOid = null;
   	protected String m_szVmAccessDisabledOid = null;
	/**
	 * Keys are operation names from the xml file; values are the Properties built from that
	 * operation's property children, or null when it has none.
	 */
	protected HashMap m_hmOperations = new HashMap();
	
	
	/**
	 * Every child element must be an operation tag, and every operation named must have a matching
	 * public method, or init fails with ExceptionRequestFailed. Text and comment nodes are
	 * skipped.
	 */
	public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
	{
		Trace.logInfo("AbstractControlSupport:init", "entering");
		NodeList interfaceNodes = interfaceElement.getChildNodes();
		// start with the top level in the xml file -- operation elements.
		for(int n = 0; n < interfaceNodes.getLength(); n++)
		{
			Node interfaceNode = interfaceNodes.item(n);
			if(interfaceNode instanceof Element)
			{
				Element element = (Element)interfaceNode;
				
				// figure out which kind of data is included in this 
				// element, and parse it appropriately
				String szTagName = element.getTagName();
				if(szTagName.equals("operation"))
				{
					parseOperation(element);
				}
				else
				{
					// no other parsing options are defined.
					Trace.logError("AbstractControlSupport:init", "Unknown Tag: " + szTagName);
					throw new ExceptionRequestFailed("interface element");
				}
			}
		}
		
		// This check runs only after all operations are parsed, so one unknown name rejects the
		// whole interface even if earlier entries were fine.
		Iterator iterator = m_hmOperations.keySet().iterator();
		// ensure that all of the operations specified in the xml file
		// have been implemented.
		while(iterator.hasNext())
		{
			String szOperation = (String)iterator.next();
			if(getMethodByName(szOperation) == null)
			{
				Trace.logError("AbstractControlSupport:init", "Operation not supported " + szOperation);
				throw new ExceptionRequestFailed("Unsupported Operation - " + szOperation);
			}
		}
	}
	
	/**
	 * Operation names outside the known set skip the oid checks and are still recorded; init then
	 * rejects them only if no matching method exists.
	 */
	private void parseOperation(Element elem) throws ExceptionRequestFailed
	{
		Trace.logInfo("AbstractControlSupport:parseOperation", "entering");
		// extract the operation name
		String szOperation = elem.getAttribute("name");
		
		// getAttribute returns an empty string for a missing attribute, so the empty check is the
		// one that catches an absent oid.
		if (szOperation.equals("Reboot"))
		{
			// extract the attribute
			m_szRebootOid = elem.getAttribute("rebootOid");
			// ensure that the operation has been specified.
			if((m_szRebootOid == null) || (m_szRebootOid.equals("")))
			{
				Trace.logError("AbstractControlSupport:parseOperation", "reboot oid is null");
				throw new ExceptionRequestFailed("rebootOid attribute is not defined in tag Reboot");
			}
		}  
		if (szOperation.equals("UpgradeRip"))
		{
			// extract the attribute
			m_szUpgradeRipControlOid = elem.getAttribute("controlOid");
			// ensure that the operation has been specified.
			if((m_szUpgradeRipControlOid == null) || (m_szUpgradeRipControlOid.equals("")))
			{
				Trace.logError("AbstractControlSupport:parseOperation", "controlOid oid is null");
				throw new ExceptionRequestFailed("controlOid attribute is not defined in tag UpgradeRips");
			}
		}	
		if (szOperation.equals("SetUsbSpeedToFull"))
		{
			// extract the attribute
			m_szUsbSpeedFullOid = elem.getAttribute("usbSpeedFullOid");
			// ensure that the operation has been specified.
			if((m_szUsbSpeedFullOid == null) || (m_szUsbSpeedFullOid.equals("")))
			{
				Trace.logError("AbstractControlSupport:parseOperation", "usbSpeedFullOid oid is null");
				throw new ExceptionRequestFailed("usbSpeedFullOid attribute is not defined in tag SetUsbSpeedToFull");
			}
		}
		if (szOperation.equals("SetUsbSpeedToHi"))
		{
			// extract the attribute
			m_szUsbSpeedHiOid = elem.getAttribute("usbSpeedHiOid");
			// ensure that the operation has been specified.
			if((m_szUsbSpeedHiOid == null) || (m_szUsbSpeedHiOid.equals("")))
			{
				Trace.logError("AbstractControlSupport:parseOperation", "usbSpeedHiOid oid is null");
				throw new ExceptionRequestFailed("usbSpeedHiOid attribute is not defined in tag SetUsbSpeedToHi");
			}
		}
		if (szOperation.equals("SetVmAccessEnabled"))
		{
			// extract the attribute
			m_szVmAccessEnabledOid = elem.getAttribute("vmAccessEnabledOid");
			// ensure that the operation has been specified.
			if((m_szVmAccessEnabledOid == null) || (m_szVmAccessEnabledOid.equals("")))
			{
				Trace.logError("AbstractControlSupport:parseOperation", "vmAccessEnabledOid oid is null");
				throw new ExceptionRequestFailed("vmAccessEnabledOid attribute is not defined in tag SetVmAccessEnabled");
			}
		}
		if (szOperation.equals("SetVmAccessDisabled"))
		{
			// extract attribute
			m_szVmAccessDisabledOid = elem.getAttribute("vmAccessDisabledOid");
			// ensure that the operation has been specified.
			if((m_szVmAccessDisabledOid == null) || (m_szVmAccessDisabledOid.equals("")))
			{
				Trace.logError("AbstractControlSupport:parseOperation", "vmAccessDisabledOid oid is null");
				throw new ExceptionRequestFailed("vmAccessDisabledOid attribute is not defined in tag SetVmAccessDisabled");
			}
		}
		if (szOperation.equals("DeleteOfflineRips"))
		{
			// extract the attribute
			m_szDeleteOfflineRipsOid = elem.getAttribute("deleteOid");
			if((m_szDeleteOfflineRipsOid == null) || (m_szDeleteOfflineRipsOid.equals("")))
			{
				Trace.logError("AbstractControlSupport:parseOperation", "Delete Rip oid is null");
				throw new ExceptionRequestFailed("deleteOid attribute is not defined in tag DeleteOfflineRips");
			}
		}
		if (szOperation.equals("DeleteOfflineSpcDevices"))
		{
			// extract the attribute
			m_szDeleteOfflineSpcDevicesOid = elem.getAttribute("deleteSpcOid");
			if((m_szDeleteOfflineSpcDevicesOid == null) || (m_szDeleteOfflineSpcDevicesOid.equals("")))
			{
				Trace.logError("AbstractControlSupport:parseOperation", "Delete Spc oid is null");
				throw new ExceptionRequestFailed("deleteSpcOid attribute is not defined in tag DeleteOfflineSpcDevices");
			}
		}
		// OK, there be no more operations defined at this level of parsing.
		
		NodeList operationNodes = elem.getChildNodes();
		//data is stored as a list of properties.
		Properties operationProperties = null;
		// Only property elements are allowed below an operation; any other element aborts parsing
		// of the whole interface.
		for(int n = 0; n < operationNodes.getLength(); n++)
		{
			Node operationNode = operationNodes.item(n);
			if(operationNode instanceof Element)
			{
				Element operationElement = (Element)operationNode;
				String szTagName = operationElement.getTagName();
				//only property tag types are allowed at this level
				if(szTagName.equals("property"))
				{	
					// extract the name value pair
					String szName = operationElement.getAttribute("name");
					String szValue = operationElement.getAttribute("value");
					// if we haven't created our properties list, 
					// create it at this time.
					if(operationProperties == null)
					{
						// The Properties object is created lazily, so an operation with no
						// property children is stored with a null value.
						operationProperties = new Properties();
					}
					// A repeated property name overwrites the earlier value.
					operationProperties.put(szName, szValue);
				}
				else
				{
					Trace.logError("AbstractControlSupport:parseOperation", "Unknown Tag: " + szTagName);
					throw new ExceptionRequestFailed("operation element");
				}
			}
		}
		// A second operation element with the same name replaces the first one's properties, and
		// its oid field is overwritten too.
		m_hmOperations.put(szOperation, operationProperties);
	}
	
	/**
	 * Returns null when no public method with this name and a (Unit, Object) signature exists,
	 * including inherited ones. An empty name gives "Operation".
	 */
	private Method getMethodByName(String szOperation)
	{
		Trace.logInfo("AbstractControlSupport:getMethodByName", "entering");
		String szBaseName = null;
		// Single-character names are just lowercased, since substring(1) would give nothing to
		// append.
		if(szOperation.length() <= 1)
		{
			szBaseName = szOperation.toLowerCase();
		}
		else
		{
			szBaseName = szOperation.substring(0, 1).toLowerCase() + szOperation.substring(1);
		}
		Object aoArguments[] = new Object[]{ szBaseName };
		String szMethodName = MessageFormat.format(new String(OPERATION_NAME_FMT), aoArguments);
		
		Class acArguments[] = new Class[]{ Unit.class, Object.class };
		Method method = null;
		try
		{
			// verify that the method exists
			method = getClass().getMethod(szMethodName, acArguments);
		}
		catch(NoSuchMethodException nsmException)
		{
			// ignore method not found exception.
			method = null;
		}
		return method;
	}
	
	/**
	 * Answers from the xml declarations only and ignores the unit; init has already verified that
	 * each declared name has a method.
	 */
	public boolean isOperationSupported(String szOperationId, Unit unit) throws NmmOperationException
	{
		//verify that the given operation has been defined in our xml file.
		return m_hmOperations.containsKey(szOperationId);
	}

	/**
	 * The lookup is by method name, not by the xml map, so any public xxxOperation(Unit, Object)
	 * method can be invoked even if the xml never declared it.
	 */
	public void performOperation(Unit unit, String szOperationId, Object oData) throws NmmOperationException
	{
		Trace.logInfo("AbstractControlSupport:performOperation", "entering");
		Method method = getMethodByName(szOperationId);
		// ensure that the given operation is supported.
		if(method == null)
		{
			Trace.logError("AbstractControlSupport:performOperation", "Operation[" + szOperationId + "] not supported");
			throw new NmmOperationException();
		}
		
		Object arguments[] = new Object[]{ unit, oData };
		try
		{
			// perform the operation.
			method.invoke(this, arguments);
		}
		catch(IllegalAccessException iaException)
		{
			Trace.logError("AbstractControlSupport:performOperation", "Unable to invoke method", iaException);
			throw new NmmOperationException(iaException);
		}
		catch(InvocationTargetException itException)
		{
			// The wrapped exception is the InvocationTargetException itself, so callers must
			// unwrap getCause() to see the real failure.
			Trace.logError("AbstractControlSupport:performOperation", "Unable to invoke method", itException);
			throw new NmmOperationException(itException);
		}
	}
}
