package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmOperationException;

import java.util.Properties;

/**
 * Interface to enroll and de-enroll operations.
 */
public interface EnrollmentOperationInterface
{
    /**
     * Operation names accepted by EnrollmentFeatureInterface.getOperation().
     */
    public final static String SECURE_MODE_OPERATION = "SecureModeOperation";
    /**
     * Name of the operation that sets the unit's trap destination.
     */
    public final static String TRAP_DESTINATION_OPERATION = "DsrTrapDestinationOperation";

	/**
	 * Method that performs the operation on the given Unit.
	 */
	public void enroll(Unit unit, boolean bSecure, Properties props)
		throws NmmOperationException;
	
	/**
	 * Method that performs the de-enroll operation on the given Unit.
	 */
	public void deenroll(Unit unit, Properties props)
		throws NmmOperationException;
}
