/*
 * Moves values between a device's MIB and the card forms of a UI deck, as a base for deck
 * controllers. populateCard and executeSave both take the row index from the last target resource
 * and look up the PanelDefinition for the deck. populateCard then copies MIB data into the form
 * through mibDataToForm. executeSave runs default validation and then writes the map built by
 * formDataToMibValues. Failures go to handleException, which switches the deck to the general
 * error card. Static helpers check passwords and IPv4 text, shorten class names and read the MIB
 * version, and protected helpers let subclasses hide prompts and normalize IP fields.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.IndexHelper;
import com.valtarex.dsrPlugin.helpers.IndexHelperPRCI;
import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.network.PluginAsmpConnection;
import com.valtarex.dsrPlugin.nmms.data.EnumDataFieldInfo;
import com.valtarex.dsrPlugin.nmms.model.DataFieldInfo;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsrPlugin.utils.Utils;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.DeckController;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

public abstract class BaseController extends DeckController
{
	private final String MIBII_UPTIME = "mib-2.system.sysUpTime";
	public final String CARD_ID_UNSUPPORTED_FEATURE = "unsupportedFeature";
	
	/**
	 * Accepts 5 to 16 characters drawn only from ASCII letters, digits and hyphen, with at least
	 * one digit, one lowercase and one uppercase letter. For example "Abc12" passes, while "abc12"
	 * (no uppercase) and "Ab1!x" (the "!") fail. The ^ and $ anchors make find() test the whole
	 * string.
	 */
	public static boolean isAdvancedPassword(String password) 
	{
		Pattern pattern = Pattern.compile("^(?=.*\\d)(?=.*\\p{javaLowerCase})(?=.*\\p{javaUpperCase})([a-zA-Z0-9-]){5,16}$");
	    return pattern.matcher(password).find();
	}

	public static boolean isValidIPv4Address(String iPaddress)
	{
		//we check if it is in a valid IP format
		Pattern pattern = Pattern.compile("\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b");
	    return  pattern.matcher(iPaddress).matches();	
	}
	
	protected void checkIpAddress(ControllerData cd, String property, String szErrorMessage) 
	{
		FormData fd = cd.getCardForm();
		String value = fd.getPropertyValue(property);
				
		String szCardId = cd.getCardId();
		Trace.logInfo("BaseController:checkIpAddress","ip = "+value);
		
		if(value == null || value.equals("")) fd.setPropertyValue(property, value = "0.0.0.0");
		
		if(!Utils.isValidIPv4v6(value))
		{
			cd.addError(property, szErrorMessage == null ? "" : szErrorMessage);
			cd.setCardId(szCardId);
		}
	}

	/**
	 * Reads the vendor of the power device with the given index through the panel, as populateCard
	 * shows it; a save may reach a controller that never populated the card.
	 */
	protected String readPowerDeviceVendor(ControllerData cd, PanelDefinition panel, String szDeviceIndex) throws Exception
	{
		// String.valueOf turns a missing "vendor" entry into the text "null" rather than a null
		// reference.
		return String.valueOf(PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), panel, szDeviceIndex).get("vendor"));
	}

	//used on set or get to convert an empty string or 0.0.0.0 MIB value to an empty string for the UI
	protected void reverseIpAddress(FormData fd, String szProperty)
	{
		String szValue = fd.getPropertyValue(szProperty);
		
		String szEmptyIp = "0.0.0.0";
		
		if(szValue == null || szEmptyIp.equals(szValue))
		{
			szValue = "";
		}
		
		fd.setPropertyValue(szProperty, szValue);
	}
	
	
	
	/**
	 * Return the short name of the class, without the package, for the given controller
	 * @param obj Controller for which to get the short class name.
	 * @return string containing Controller class's short name
	 */
	public static String getShortClassName(Object obj) {
		// getName gives the binary name, so "com.valtarex.dsrPlugin.controllers.BaseController"
		// yields "BaseController". A nested class keeps its "Outer$Inner" form, and a name without
		// a dot is returned whole.
		String className = obj.getClass().getName();

		if (className.lastIndexOf('.') > 0) {
			className = className.substring(className.lastIndexOf('.') + 1);
		}

		return className;
	}

	/**
	 * Loads the appropriate values from the appliance into the card forms
	 */
	public void populateCard() 
	{
		
		ControllerData cd = getControllerData();
		
		FormData fd = cd.getCardForm();
		
		PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
		
		// Get resource information for building index
		List indices = cd.getTargetResourceList();
		String idx = "";
		
		try
		{
			// If the last target resource holds the IndexHelper delimiter it is a composite key,
			// and only its index part is kept. An empty list throws here and leaves idx as "",
			// while a failure inside IndexHelperPRCI leaves the raw entry in idx.
			idx = (String) indices.get(indices.size() - 1);
			if (idx.indexOf(IndexHelper.getDelimiter()) >= 0)
			{
				IndexHelperPRCI idxH = new IndexHelperPRCI(idx);
				idx = idxH.getIndex();
			}
		}
		catch (Exception ex) {}

		// A null list entry (whose indexOf call throws above) or a null parsed index becomes "",
		// so the MIB lookup always gets a non-null index.
		if (idx == null)
			idx = "";

		try
		{
			// A null result leaves the form untouched, and any failure switches the deck to the
			// general error card through handleException.
			Map mibValues = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), panel, idx);
			if (mibValues != null)
				mibDataToForm(mibValues, fd);
			
		}
		catch (Exception exception)
		{
			handleException(exception);
		}
				
		return;
	}

	/**
	 * Update the form with the data from the MIB.
	 */
	protected void mibDataToForm(Map data, FormData fd)
	{
		// Only form properties that also appear as keys in data are changed; value types not
		// handled below are ignored.
		Iterator iter = fd.getPropertyNames().iterator();
		while (iter.hasNext()) {
			String szPropertyName = (String) iter.next();
			if (data.containsKey(szPropertyName)) {
				Object valueObj = data.get(szPropertyName);
				if (valueObj instanceof String) {
					fd.setPropertyValue(szPropertyName, (String) valueObj);
				} else if (valueObj instanceof Long || valueObj instanceof Integer) {
					fd.setPropertyValue(szPropertyName, valueObj.toString());
				} else if (valueObj instanceof ArrayList) {
					// array values are left as they are
				} else if (valueObj instanceof HashMap) {
					// A HashMap, including a LinkedHashMap, describes an enumerated field: its
					// selected value, its symbols and their display texts in matching order.
					String promptType = fd.getPromptClassification(szPropertyName);
				    
				    String value = (String) ((HashMap)valueObj).get("SelectedValue");
					ArrayList enumList = (ArrayList) ((HashMap)valueObj).get("EnumeratedValues");
					ArrayList transList = (ArrayList) ((HashMap)valueObj).get("TranslatedValues");
				    
				    if(promptType.equalsIgnoreCase("combo") && fd.getPropertyOptionsMap(szPropertyName)!=null
				    		&& enumList != null && transList != null)
				    {
				    	fd.setPropertyValue(szPropertyName, value);
					    	
				        //set all the options and translations
				        TreeMap newMap = new TreeMap();
					    	
				    	// Symbols and translations are paired by position, so the translated list
				    	// needs at least as many entries as the enumerated one. The TreeMap sorts
				    	// the pairs by symbol, and putAll adds them to the existing options,
				    	// replacing entries that have the same symbol.
				    	Iterator enumIter = enumList.iterator();
				    	Iterator transIter = transList.iterator();
				    	while(enumIter.hasNext())
				    	{
				    		String key = (String) enumIter.next();
				    		String trans = (String) transIter.next();
					      
				            newMap.put(key, trans);
				    	}
		
				    	fd.getPropertyOptionsMap(szPropertyName).putAll(newMap);
				    }
					else if (promptType.equalsIgnoreCase("checkbox") && enumList != null)
				    {
						//Figure out what the "true" value is
				    	if (value.equalsIgnoreCase("enabled") || value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes"))
				    	{
				    		// The comparison ignores case, so "Enabled" and "YES" also give
				    		// "true". A symbol outside both groups, for example "auto", leaves the
				    		// property unchanged.
				    		fd.setPropertyValue(szPropertyName, "true");
				    	}
				    	//Figure out what the "false" value is
				    	else if (value.equalsIgnoreCase("disabled") || value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no"))
				    	{
				    		fd.setPropertyValue(szPropertyName, "false");
				    	}
				    }
				    else
				    {
				    	// Any other prompt type, or a combo without an options map or lists, just
				    	// gets the selected value.
				    	fd.setPropertyValue(szPropertyName, value);
				    }
				} else if (valueObj instanceof TreeMap) {
					// A TreeMap is merged into the property's options map, overwriting entries
					// that have equal keys.
					Map mapListData = fd.getPropertyOptionsMap(szPropertyName);
					mapListData.putAll((Map) valueObj);
				}
			}
		}

	}
	
	
	public void executeSave()
	{
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
		
		// Get resource information for building index
		List indices = cd.getTargetResourceList();
		String idx = "";
		
		try
		{
			// Uses the same index rule as populateCard, so a save addresses the same index as the
			// load.
			idx = (String) indices.get(indices.size() - 1);
			if (idx.indexOf(IndexHelper.getDelimiter()) >= 0)
			{
				IndexHelperPRCI idxH = new IndexHelperPRCI(idx);
				idx = idxH.getIndex();
			}
		}
		catch (Exception ex) {}

		if (idx == null)
			idx = "";

        // Values are written to the target entity only when the default validation leaves no
        // errors. Write failures are shown on the general error card.
        cd.performDefaultCardValidation();
	        
        if(cd.getErrorCount() == 0)
        {
        	Map mibValueMap = formDataToMibValues(cd.getTargetEntityMap(), panel, fd, idx);
			try
			{
				PluginAsmpHelper.setMibData(cd.getTargetEntityMap(), mibValueMap);
			}
			catch (Exception exc) 
			{
				handleException(exc);
			}
        }
	}
	
	
	/**
	 * Reads one OID over the connection's ASMP session; the result must be a Long or null,
	 * otherwise the cast throws ClassCastException.
	 */
	private Long getLongStatus(PluginAsmpConnection conn, String statusOid) throws SnmpOperationException
	{
	    AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
	    Object returnObj = ama.get(statusOid);	    
		
		Trace.logInfo("BasicControlSupport:getLongStatus", "returning = "+ (Long) returnObj);
		return (Long) returnObj;
	}
	
	
	/**
	 * Builds the write map from every form property that the panel maps to a data field.
	 * PluginAsmpHelper.getFieldInfo gives each field's name and index. The DataFieldInfo is looked
	 * up on the unit first by plain name, then as a table column with "[]" appended.
	 */
	public static Map formDataToMibValues(Map entityMap, PanelDefinition panel, FormData fd, String idx)
	{
		HashMap map = new LinkedHashMap(); //to retain order
		
		// With no panel there is no field mapping, so an empty map is returned.
		if(panel == null)
		{
			return map;
		}
		
		Unit unit = null;
		try
		{
			unit = new Unit(entityMap);

			Iterator iter = fd.getPropertyNames().iterator();
			while (iter.hasNext()) 
			{
				String szProperty = (String) iter.next();
				String promptType = fd.getPromptClassification(szProperty);
				String dataValue = fd.getPropertyValue(szProperty);
				
				//find index
				String dataName = (String) panel.getFields().get(szProperty);
				if (dataName != null)
				{
					String[] values = PluginAsmpHelper.getFieldInfo(dataName, idx);
					
					//get the type
					//needed for setting enumerated data
					DataFieldInfo dfinfo = PluginAsmpHelper.getDataFieldInfo(unit, values[0]);
					if(dfinfo == null)
					{
						dfinfo = PluginAsmpHelper.getDataFieldInfo(unit, values[0]+"[]");
					}
					
					if(dfinfo != null && promptType.equalsIgnoreCase("checkbox"))
					{
						if(dfinfo instanceof EnumDataFieldInfo && dataValue != null)
						{
							// A checkbox "true" or "false" is replaced by the first symbol the
							// enumeration defines, trying enabled, yes, true or disabled, no,
							// false in that order. With symbols {enabled, disabled}, "true"
							// becomes "enabled"; if none match, the text stays as it is.
							if (dataValue.equalsIgnoreCase("true"))
							{
								Set symSet = ((EnumDataFieldInfo)dfinfo).getValues();
								if (symSet.contains("enabled"))
									dataValue = "enabled";
								else if (symSet.contains("yes"))
									dataValue = "yes";
								else if (symSet.contains("true"))
									dataValue = "true";
							}
							else if (dataValue.equalsIgnoreCase("false"))
							{
								Set symSet = ((EnumDataFieldInfo)dfinfo).getValues();
								if (symSet.contains("disabled"))
									dataValue = "disabled";
								else if (symSet.contains("no"))
									dataValue = "no";
								else if (symSet.contains("false"))
									dataValue = "false";
							}
						}
					}
					if(dfinfo != null && promptType.equalsIgnoreCase("combo"))
					{
						if(dfinfo instanceof EnumDataFieldInfo)
						{
							// An empty combo choice on an enumerated field becomes null, so that
							// field is left out of the write.
							if (dataValue != null && dataValue.equals("")) dataValue = null;
						}
					}
										
					//is the field writable?
					if(dfinfo != null && dfinfo.isWriteable() && dataValue != null && !dataValue.equals("---"))
					{
						// An empty index gives a scalar key; otherwise the index is appended, so
						// name "portName" with index "3" gives "portName[3]".
						if(values[1].equalsIgnoreCase(""))
						{
							map.put(values[0], dataValue);
						}
						else
						{
							map.put(values[0]+"["+values[1]+"]", dataValue);							
						}
					}
				}
			}//end while
		}
		catch(com.valtarex.dsrPlugin.services.NmmOperationException noe)
		{
		}

		// An NmmOperationException ends the loop, and the entries gathered before it are still
		// returned.
		return map;
	}
	
	
	/**
	 * 
	 * @return DSViewInterface reference - do not keep this around - always get the reference when it is needed.
	 */
	public final DSViewInterface getDsViewInstance()
	{
		return NmmAddonContextFactory.getNmmAddonContextFactory().getNmmAddonContext().getDSView();
	}

	/**
	 * Report the error on the general error card.
	 */
	protected void handleException(Exception exception) {
		// Switches the deck to the errorGeneral card and stores a localized message in the deck
		// form's errorMessage property.
		ControllerData cd = getControllerData();
		cd.setCardId("errorGeneral");

		FormData fd = cd.getDeckForm();
		String errorMessage;

		try {
			// Get references to the utility service
			if (exception instanceof UnknownHostException || exception instanceof IOException || exception instanceof NmmCommunicationException) {
				String junk = getDsViewInstance().getUtilityService().getResource("form.errorGeneral.communicationserror.label");
				errorMessage = getDsViewInstance().getUtilityService().getResource("form.errorGeneral.communications.label");
				fd.setPropertyValue("junk", junk);
			} else {
				errorMessage = getDsViewInstance().getUtilityService().getResource("form.errorGeneral.generic.label");
			}
				
			fd.setPropertyValue("errorMessage", errorMessage);
				
			// throw the exception so it is logged to the stack
			throw new DSViewException(errorMessage, exception);
				
		} catch (DSViewException dsvex) {
			// The DSViewException is thrown only to be caught here, so its stack trace, with the
			// original exception as cause, is printed.
			dsvex.printStackTrace();
		}	
	}

	
	/**
	 * Method to hide a prompt on the UI.
	 * @param fd
	 * @param szProperty
	 */
	protected void hidePrompt(FormData fd, String szProperty)
	{
		String szHidePrompt = "HIDE_PROMPT";
		Map mapOptions = fd.getPropertyOptionsMap(szProperty);
		// Prompts that have an options map get the marker added there; any other prompt gets the
		// marker as its value.
		if(mapOptions != null)
		{
			mapOptions.put(szHidePrompt, szHidePrompt);
		}
		else
		{
			fd.setPropertyValue(szProperty, szHidePrompt);
		}
	}
	
	/**
	 * Works like hidePrompt, but with a marker that also hides the section label.
	 */
	protected void hidePromptAndSectionLabel(FormData fd, String szProperty)
	{
		String szHidePrompt = "HIDE_PROMPT_AND_SECTION_LABEL";
		Map mapOptions = fd.getPropertyOptionsMap(szProperty);
		if(mapOptions != null)
		{
			mapOptions.put(szHidePrompt, szHidePrompt);
		}
		else
		{
			fd.setPropertyValue(szProperty, szHidePrompt);
		}
	}
	
	/**
	 * get rips mib version
	 * @return major and minor MIB version as "major.minor"
	 * @throws NmmOperationException
	 */
	public static String getMibVersion(PluginAsmpConnection conn)
			throws NmmOperationException 
	{
		String szMinor = "dsrMibMinorVersion";
		String szMajor = "dsrMibMajorVersion";
		HashSet mibValueSet = new HashSet();
		mibValueSet.add(szMajor);
		mibValueSet.add(szMinor);
		AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
		try 
		{
			// Both version objects are fetched in one get, and the results come back keyed by
			// instance, "[0]" for these scalars. A major of 3 and a minor of 1 give "3.1"; a
			// missing value appears as "null" in the text.
			MibMap map = ama.get(mibValueSet);
			Integer szMinorVersion = (Integer) map.get("dsrMibMinorVersion[0]");
			Integer szMajorVersion = (Integer) map.get("dsrMibMajorVersion[0]");
			return szMajorVersion + "." + szMinorVersion;
		} 
		catch (SnmpOperationException soe) 
		{
			// SNMP failures are logged and rethrown wrapped in NmmOperationException.
			Trace.logError("dsrPlugin", "BaseController getMibVersion called", soe);
			throw new NmmOperationException(soe); 
		}
	}
	
}
