package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmOperationException;

/**
 * This interface defines a set of operations and methods which are performed on a unit
 * to perform certain functions, such as rebooting.  Each unit may support a different
 * set of these operations, and the interface provides methods which allow the
 * caller to know which operations are available.
 * <p>
 * Each operation must have an associated string identifier, which is made available
 * for client use in the form of a static member of this interface.  For example,
 * the RebootAndWait operation, which (presumably) allows a reboot command and
 * blocks until the reboot has occurred, has an identifier of "RebootAndWait".
 * Although the operation could have been named "PopsicleSticks" and still functioned
 * properly, having an identifier lets client code reference operations methodically.
 * If operation IDs could change at any time, then there would be no way for clients
 * to use controls in an intelligent way.  Note that this convention of having
 * operations identified by strings has some rules;
 *
 * 1) Since the operations ID list is open-ended, the identifier must be treated
 *    as case insensitive.
 * 2) If an operation will only be present in a single model, the model name
 *    should be in the identifier.  For example, a hypothetical operation to change
 *    an RTX300's config to a connection for an EOC device would call itself
 *    "Rtx300MakeEOCRemote".
 * 3) If the program on the receiving end (i.e., the unit itself) needs to know
 *    some data, then these values must be indicated by a keyword or some other
 *    means such that the NMM is seen as a format translator.  If too much work is
 *    placed on the NMM, then the NMM will have to constantly and massively be
 *    updated.
 *
 * NMMs should be built to be resilent.  If the operation's argument list will
 * change in the future, the operation should be forked, since that is better
 * for the NMMs than building logic to handle multiple potential implementations
 * of the same operation.
 *
 */
public interface ControlFeatureInterface extends FeatureInterface
{
	/**
	 * Name under which this feature is looked up.
	 */
	public final static String FEATURE_NAME = "Control";

	/* CONSTANT OPERATION IDs
	 =================================
	 HERE ARE ALL THE KNOWN OPERATION ID strings, which can be passed to isOperationSupported()
	 and actually performed using performOperation().
	 
	 Each operation should have an operation code, which is a plain, concise English statement
	 of the effect of the operation.  If a model is specific, the model name is appended,
	 and if an action is restricted to some specialized circumstance, such as an IQ Adaptor
     operation being restricted to Server-IQs, the model family is appended.
	 
	 Documentation for each operation should always state whether it is supported on any
	 of the other units, so that controls based on this interface can change without
	 changing the implementation of this interface.  For example, rebooting a Cat5-IQ
	 of some variety could always be done completely in a non-blocking way, so non-blocking
	 behavior could be implemented until we know that the Cat5IQ supports it.
	 */
	
	// Quick reference list
	public final static String REBOOT_OPERATION 			= "Reboot";			// Depends on unit. Required. 
	/**
	 * Operation IDs are compared without regard to case, so a new ID must not differ from an
	 * existing one only in case.
	 */
	public final static String REBOOT_AND_WAIT_OPERATION 	= "RebootAndWait";  // Depends on unit. Optional.
	/**
	 * Its session is chosen through the argument keys that follow.
	 */
	public final static String DISCONNECT_OPERATION			= "DisconnectSession";
    /**
     * Argument key carrying the index of the session to disconnect.
     */
    public final static String DISCONNECT_SESSION_INDEX		= "DisconnectSessionIndex";
    /**
     * Argument key for the connection path of the session.
     */
    public final static String CONNECTION_PATH				= "ConnectionPath";
    /**
     * Argument key for the user name tied to the session.
     */
    public final static String USERNAME						= "UserName";
	/**
	 * The ID string says "Rips" while the constant name says IQ adaptors; callers must pass the
	 * string value.
	 */
	public final static String DELETE_OFFLINE_IQ_ADAPTORS 	= "DeleteOfflineRips"; 
	/**
	 * Its adaptor is chosen through the IQ_ADAPTORS_INDEX argument key.
	 */
	public final static String UPGRADE_IQ_ADAPTORS  	 	= "UpgradeRip";  
	/**
	 * Argument key naming the adaptor to upgrade.
	 */
	public final static String IQ_ADAPTORS_INDEX    	 	= "RipIndex";  

	/**
	 * Operation ID for deleting offline SPC devices.
	 */
	public final static String DELETE_OFFLINE_SPC_DEVICE	= "DeleteOfflineSpcDevices";
    /**
     * Full and Hi are separate operation IDs rather than one operation with an argument.
     */
    public final static String SET_USB_SPEED_TO_FULL		= "SetUsbSpeedToFull";
	/**
	 * Counterpart of SET_USB_SPEED_TO_FULL.
	 */
	public final static String SET_USB_SPEED_TO_HI			= "SetUsbSpeedToHi";
	/**
	 * Enabling and disabling virtual media access are separate operation IDs.
	 */
	public final static String SET_VM_ACCESS_ENABLED		= "SetVmAccessEnabled";
	/**
	 * Counterpart of SET_VM_ACCESS_ENABLED.
	 */
	public final static String SET_VM_ACCESS_DISABLED		= "SetVmAccessDisabled";

	/**
	 * # ======================================================
	 * Reboot:
	 * This operation takes no arguments and performs a hardware reset of the unit.  The
	 * return value is not used.  Note that by definition, a reboot can only be known
	 * to have failed if an exception is thrown, otherwise it could have rebooted right at the
	 * time the operation completed, 
	 */	
	
	/**
	 * # ======================================================
	 * RebootAndWait:
	 * Optional
	 * This operation provides the same reboot as the Reboot operation, however this method will 
	 * block until the unit has successfully rebooted, or until a minimum timeout, so any controls
	 * which use this operation can be assured that the unit is ready for commands (although certain
	 * services like IPMI may be slow to start).  If a successful reboot is not capable of being
	 * detected quickly (say within 2 minutes) this operation should fail instead.
	 * Note that certain model series may inherently require longer time-outs
	 * if they perform networking functions at startup (such as by getting their address via DHCP),
	 * but in any case the NMM should return an error quickly in cases where a
	 * failed reboot can be quickly detected.  Note that on failure, an exception (NmmCommunicationException)
	 * is thrown.
	 */
	
	/**
	 * # ======================================================
	 * DisconnectSession
	 * Optional
	 *  This operation provided to disconnect ingle session
	 */
	
	/**
	 * # ===============================================================
	 * DeleteOfflineRips (IQ-specific)
	 * Optional
	 * Removes IQ Adaptors that are not online from the unit. 
	 */

	/**
	 * # ========================================================================
	 * UpgradeRip (IQ-specific)
	 * Optional
	 * Upgrades IQ Adaptors with invalid firmware versions connected to the unit. 
	 */

 
	/**
	 * ======================
	 * PUBLIC METHODS
	 */

	
	/**
	 * @return Whether a specified operation is supported by a unit, as identified by its
	 * Unit object.  See the above operation ID constants for operations that should
	 * be supported.  Note that some operations (Reboot) are required to be supported.
	 *
	 * @param operationId ID of the operation being probed for
	 * @param unit specific unit in question
	 */
	public boolean isOperationSupported(String operationId, Unit unit)
	throws NmmOperationException;
	
	/**
	 * Performs a specified operation on a given unit.  Optional parameters, if required, are provided
	 * via the operation argument. 
	 * 
     * @param unit Unit object to perform operation on
     * @param operationId ID of the operation being performed (case-insensitive)
	 * @param operationArg if other properties are required, they are provided via this optional arg
	 */
	public void performOperation(Unit unit, String operationId, Object operationArg)
		throws NmmOperationException;
}
