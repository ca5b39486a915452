package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.nmms.model.DataFieldInfo;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmOperationException;

import java.util.Map;
import java.util.Set;

/**
 * This interface presents methods to set and retrieve settings from units, and associated metadata
 * with each setting.  The intent here is to implicitly provide a tree mapping with defined children,
 * but the tree-ness is not required.
 *
 * What's provided:
 *  - Getting one, some, or all data fields from a unit
 *  - Setting one, some, or all fields (single batch)
 *  - Indicating whether a particular field can possibly be written
 *  - Standard data types for each field
 *  - Next-higher nodes of fields.
 *  
 *  FEATURE NAME: "Data"
 *  CAPABILITIES: 
 *    "Control": Ability to manipulate a unit's operational status
 *    "Update Password": allows a new password to be set on a field
 *
 * Future changes:
 * ==============
 *  A fundamental problem with this interface is that certain unit models will need to
 *  implement features differently.  In the case of DSR, for example, we have the core,
 *  or default, behavior which is implemented by the units DSAgent.  But, we also have
 *  the OSEX component which implements equivalent behavior in a completely different
 *  manner (SNMP OCP), and this can't be anticipated by the Data interface.  The OSEX
 *  variant also can't be described as a unique feature, because its support will depend
 *  on what data is being set, so the decision must be made on an individual basis.
*/
public interface DataFeatureInterface extends FeatureInterface
{
	/**
	 * Name under which this feature is looked up.
	 */
	static final String FEATURE_NAME = "Data";
	
	/**
	 * Special Map key/value for use as attributes: come from unit
	 */
	public static final Object STATUS_KEY = new Object();
	/**
	 * Status values stored under STATUS_KEY. Since they are Integer objects, compare them with
	 * equals(), not ==.
	 */
	public static final Integer STATUS_SUCCESS = new Integer(0);
	/**
	 * Signals a version mismatch reported by the unit.
	 */
	public static final Integer STATUS_VERSION_MISMATCH = new Integer(1);
	/**
	 * Signals that the request failed.
	 */
	public static final Integer STATUS_FAILURE = new Integer(2);
	
	/**
	 * Returns a single dynamic, data object.  Due to possible future requirements (such as
	 * SSC), where a particular field is managed by a combination of unrelated components, this
	 * interface should be implemented by the unit's proxy where possible.  For older devices,
	 * this interface will suffer from additional traffic overhead.
	 *
	 * As an objects (offline) interface, this get() should return an invalid version of the
	 * requested field when a unit could not be reached.
	 *
	 * @param strField Field to be retrieved (i.e. Path)
	 * @return Latest version of the field's data
	 */
	public Object get(Unit unit, String strField) throws NmmOperationException;

	
	/**
	 * Returns the dynamic data objects associated with the given properties.  This method is
	 * strongly preferred over any iterated get() because say for some models, dealing with values
	 * in batches would more optimal than one-at-a-time (perhaps because of resource handle creation
	 * or a similar reason).
	 *
	 * As an objects (offline) interface, this get() should return an invalid version of the
	 * requested field when a unit could not be reached.
	 *
	 * Options:
	 * Caching is possible for some devices, with configuration files, but it might not be allowed.
	 * For example, in AvView, the user might choose to deal with old configurations in the same
	 * way they use S/W upgrade lists.
	 *
	 * Who on the stack would be allowed to call the Data functions?  Presumably this will be prohibited
	 * for any connections to units other than given units.
	 *
	 * @param setFields Set of strings, each identifying a specific field in the tree
	 * @return Resultant collection of fields to be retrieved
	 */
	public Map get(Unit unit, Set setFields) throws NmmOperationException;


	
	/**
	 * Implements a direct set of a single field (e.g., "Serial Port/RS-232 Link/Data Rate").
	 * Note that even a set to a single field may require more than one operation to be performed
	 * at the protocol level.
	 *
	 * @param strField Field name inside model tree
	 * @param value Value to be set in the field.
	 */ 
	public void set( Unit unit, String strField, Object value )
		throws NmmOperationException;
	
	  
	/**
	 * Implements a combined set of a multiple fields at once, typically a single batch (e.g., the Com Setup
	 * page).  In keys/objects, the keys should be the field IDs (i.e., Serial Port/RS-232 Link/Data Rate),
	 * with the objects the values to be set (e.g., 9600).
	 *
	 * This method is only included in this interface if there is some legitimate reason that
	 * it must be implemented /intelligently/, such as if data must be gathered from multiple
	 * units and cached, or if some settings could be retrieved more efficiently in batches
	 * at the protocol level.
	 *
	 * TODO: defaults for failed writes would need to be defined.  We could always use
	 * -INVALID-, or we could add methods in the data field attributes interface
	 */
	public void set( Unit unit,Map map )
		throws NmmOperationException;


		/**
	 * Returns all of the meta-data associated with a particular field name.  This includes
	 * standard attributes (such as TYPE and VALUESET), more specific attributes which will
	 * only have some meaning when it comes to presentation, and some attributes which have
	 * completely model-specific meaning.
	 *
	 * If an invalid Field returned, nothing (null) is returned.  If there is an exception
	 * thrown by the http getDocument() call, we will assume that DSAgent is not available
	 * (in addition to -INVALID- values returned).
	 *
	 * @param unit Unit from which to get the value.
	 * @param strField Specific, lowest-level tree component to be retrieved (e.g., Com Ports/RS-232 Link/Data Rate).
	 * @return DataFieldInfo instance with property attributes set based on querying the unit.
	 * @exception NmmOperationException If anything failed badly... don't call this method if it is not supported
	 */
	public DataFieldInfo getFieldInfo(Unit unit, String strField )
		throws NmmOperationException;
}
