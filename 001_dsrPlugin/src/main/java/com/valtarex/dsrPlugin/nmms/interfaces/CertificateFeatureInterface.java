package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmOperationException;

import java.sql.Connection;

/**
 * This interface defines the methods for setting and clearing a unit's certificate.
 */
public interface CertificateFeatureInterface extends FeatureInterface
{
	/**
	 * Name under which this feature is looked up.
	 */
	final static String FEATURE_NAME = "Certificate";
		
	/**
	 * Sets the SSL certificate on the unit.
	 * @param unit Unit whose certificate must be set.
	 * @param conn Existing Unit connection.
	 */
	public void setCertificate(Unit unit) throws NmmOperationException;
	/**
	 * Variant that reuses an existing JDBC connection to the unit's data rather than opening its
	 * own.
	 */
	public void setCertificate(Connection conn, Unit unit) throws NmmOperationException;
	
	/**
	 * Clears the SSL certificate on the unit.
	 * @param unit Unit whose certificate must be cleared.
	 * @param conn Existing Unit connection.
	 */
	public void clearCertificate(Unit unit) throws NmmOperationException;
	/**
	 * Connection-reusing variant of clearCertificate.
	 */
	public void clearCertificate(Connection conn, Unit unit) throws NmmOperationException;
}
