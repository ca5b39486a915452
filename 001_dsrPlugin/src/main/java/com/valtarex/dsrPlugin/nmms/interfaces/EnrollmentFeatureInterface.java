package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmOperationException;

import java.util.Map;
import java.util.Properties;

/**
 * This interface defines the methods needed by a NMM to enroll a unit and complete
 * whatever additional work is needed to be taken.
 */
public interface EnrollmentFeatureInterface extends FeatureInterface
{
	/**
	 * Name under which this feature is looked up.
	 */
	final static String FEATURE_NAME = "Enrollment";
	
	/**
	 * Returns whether an operation is appropriate to perform, according to the
	 * type of enrollment (AVWorks or FTP/CYO AvView/FTP), and the actual unit
	 * to be enrolled.  This method is used by AvView and AvWorks is used to ensure
	 * that a subsequent operation call will succeed (assuming that no other factors
	 * caused the operation to fail, such as a network loss).
	 *
	 * @param strOperation Operation of interest, i.e., enroll or deenroll
	 * @param configOptions configToSync get from unit
	 * @return Whether operation is appropriate to perform on unit in basis
	 *  of it's current state and the existence of appropriate enrollment files.  Note,
	 *   if the operation is not appropriate, the op will not be performed.
	 */    
	public boolean isConfigurationAvailable(String strOperation, int configOptions)
		throws NmmOperationException;
	
	/**
	 * This method enrolls a unit that has already been added to the database.
	 * The unit may already be enrolled to some other system.  By completing this operation,
	 * the caller is signing a contract with the unit (or model family) that they
	 * are willing to commit whatever additional network traffic is required to make
	 * the unit function in the newly-enrollable state.
	 * <p> 
	 * <p>
	 * This enroll() operation may fail for any number of reasons.  The most
	 * common operation for which this happens is when the unit has been turned off
	 * during the enrollment process.
	 * @param unit Unit to which enrollment should take place
	 * @param props Required parameters which the NMM requires to perform some
	 *  remote operations
	 */
	public void enroll(Unit unit, Map props)
		throws NmmOperationException;
		
	/**
	 * This method disables any possible operations to avoid contact with the specified
	 * Unit.  The unit will not make contact with AvWorks automatically, and any
	 * configuration information will be reset if possible.
	 * 
	 * @param unit Unit to be removed
	 */
	public void deenroll(Unit unit)
		throws NmmOperationException;
	
	/**
	 * This method gets an EnrollmentOperationInterface by it's name.
	 *
	 * @param strName Name of the operation
	 * @return Operation or null if invalid name or class does not exist or not an enrollment operation.
	 */
	public EnrollmentOperationInterface getOperation(String strName);
	
	/**
	 * This method gets a properties object for a pre-defined operation.
	 *
	 * @param strName Name of the operation
	 * @return Properties object or null if invalid name
	 */
	public Properties getOperationProperties( String strName );
}
