package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmOperationException;

import java.io.InputStream;

/**
 * This interface defines the methods needed by a NMM to convert between the binary representation
 * of a unit's configuration file (or other raw file) and a hash-map like structure that is easier
 * to manipulate within the NMMS.  Where possible, this interface hides the binary file format of
 * details.
 * <p>
 */
public interface ConfigFileFeatureInterface extends FeatureInterface
{
	/**
	 * Name under which this feature is looked up.
	 */
	static final String FEATURE_NAME = "ConfigFile";
	
	/**
	 * File types used by retrieveFile() and restore().  These identifiers are intended to be
	 * independent of the actual data format.  For example, retrieveFile(USER_DATABASE) will
	 * retrieve the units user database.  The unit is responsible for knowing which actual config
	 * file is associated with that file type.
	 */
	public static final int CONFIGURATION=1;
	/**
	 * The file type values are powers of two (1, 2, 4), so they appear suited to use as bit flags;
	 * the value 3 is not assigned.
	 */
	public static final int USER_DATABASE=2;
    /**
     * Skips 3, which would equal CONFIGURATION combined with USER_DATABASE if the values are used
     * as flags.
     */
    public static final int TEMPLATE_CONFIGURATION=4;
	
	/**
	 * Returns the specified unit file in binary form.  For Rx/Tx, it also has the ability to
     * request the result data be received in rescue mode.
	 * @param unit unit whose configuration data is retrieved
     * @param configType type of data inside the file (see file types at top of interface)
	 * @return data retrieved from unit.
	 */
	public byte[] retrieveFile(Unit unit, int configType) 
		throws NmmOperationException;

	/**
	 * Restores a unit's configuration file from a byte array.
	 * <p>
	 * Since the underlying communications mechanism in use is the ASMP/SNMP stream, the
	 * unit must use a "StreamSocket" style of communications.
	 *
	 * @param unit which unit is receiving this new config file
	 * @param rgConfigData configuration data to be restored
	 * @param configType type of data inside the file (see file types at top of interface)
	 */
	public boolean restoreFile(Unit unit, byte[] rgConfigData, int configType) 
		throws NmmOperationException;

	/**
	 * Restores a unit's configuration file from a stream.
	 * <p> 
	 * Since the underlying communications mechanism in use is the ASMP/SNMP stream, the
	 * unit must use a "StreamSocket" style of communications.
	 * <p> 
	 * If the given stream type is FTP, then it is strongly encouraged that the remote host 
	 * have a mechanism in place to set a reasonable timeout on the receive operation.	
	 * <p>
	 * @param unit which unit is receiving this new config file
     * @param inStream The `stream to be uploaded to the unit
     * @param streamType - Defines whether the stream should be interpreted as raw data, or
     *        a URL or other location where the data can be read remotely.
	 */
	public boolean restoreFile(Unit unit, InputStream inStream, int streamType) 
		throws NmmOperationException;

	/**
	 * Whether the unit supports the user database tool.
	 */
	public boolean isUserDBToolSupport(Unit unit) 
		throws NmmOperationException;
	/**
	 * Whether the unit supports the configuration file tool.
	 */
	public boolean isConfigurationToolSupport(Unit unit) 
		throws NmmOperationException;

	/**
	 * Whether the unit supports the configuration template tool.
	 * @param unit
	 * @return
	 * @throws NmmOperationException
	 */
	public boolean isConfigurationTemplateToolSupport(Unit unit)
		throws NmmOperationException;

}
