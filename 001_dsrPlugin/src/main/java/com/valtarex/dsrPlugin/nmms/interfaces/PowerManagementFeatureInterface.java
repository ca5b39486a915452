package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;

import java.util.Map;

/**
 * This interface defines the methods needed by a NMM to
 * perform one or more power device-specific tasks
 */
public interface PowerManagementFeatureInterface extends FeatureInterface
{
    /**
     * Name under which this feature is looked up.
     */
    final static String FEATURE_NAME = "PowerManagement";

    /**
     * Method used to get differences between values in the list of given power units and the unit's local power units db
     *	Method used by clients to check for changes in the local units db. For example, DSView calls this method when the 
     *	dsag tab is clicked in ampview. 
     * @return map containing the differences between the given power units db and the unit's local power units db
     */
    public Map getChanges(Map puLookup) throws NmmOperationException;

    /**
     * Set the list of PowerUnit Objects on the unit. Returns true if successful.
     * If this fails, you should try again.
     */
    public boolean syncChanges(Map pUnitLookup) throws NmmOperationException;

	/**
	* Number of ports for intelligent PMD client (3 for Valtarex DSR products)
	* @return int number of ports for intelligent PMD client
	*/
	public int getNumberOfPmdPorts() throws NmmOperationException;

	/**
	* Label for ports for intelligent PMD client products (e.g. "Outlet" for Lantronix, "Port" for Avctent/Sentry)
	* @return String tag for ports for intelligent PMD client
	*/
	public String getPmdPortLabel();


    /**
     * Query the type of power managed device connected to a port
     */
	public int getPmdType(Unit unit, int portNum) throws NmmOperationException, NmmCommunicationException;

    /**
     * Set the type of power managed device connected to a port
     */
	public boolean setPmdType(Unit unit, int portNum, int pmdType) throws NmmOperationException, NmmCommunicationException;

	/**
	 * this methods checks to see if this unit
	 * supports this MIB version of power management 
	 * @param unit
	 * @return
	 */
	public boolean isSupportedMibVersion(Unit unit) throws NmmCommunicationException;

	
	/*
	  Client ONLY! the toolset on robIq/scIQ does not use these methods
	  */

	/**
	 * Method to enable back pressure from target side to DSR
	 * @param unit
	 * @param portNum
	 * @param targetNum
	 * @return
	 */
	public boolean enablePortToAckPmd(Unit unit, int portNum, int targetNum)  throws NmmOperationException, NmmCommunicationException;

	/**
	 * Method to disable back pressure from target side to DSR
	 * @param unit
	 * @param portNum
	 * @param targetNum
	 * @return
	 */
	public boolean disablePortToAckPmd(Unit unit, int portNum, int targetNum)  throws NmmOperationException, NmmCommunicationException;

	/**
	 * Method to build the connection Id for this Power Unit
	 * Both the UnitIndex and Power Device Index are 0 based
	 * @param unitIndex
	 * @param portNumber 1 based
	 * @param pmdPortIndex
	 * @return string of form "U.P.T" where T starts at 0
	 */
	public String buildPowerUnitConnectionId(int unitIndex, int portNumber, int pmdPortIndex);

	/**
	 * Method to get the power Unit for the given index paramaters.
	 * 1 based port index
	 */
	public Unit getPowerUnitbyIndex(Unit targetUnit, int unitIndex, int property, int pmdPort, int pmdPortIndex);

	/**
	 * Method to get the power udevice ndex from the connection id
	 * 0 based index
	 */
	public int getPowerDeviceIndexFromConnectionId(String pmdConnectionId);
    
    /**
     * Method to get the power device status
     * @param unit
     * @param portNum
     * @param ppi
     * @return
     */
    public int getPowerDeviceStatus(Unit unit, int portNum,  int ppi) throws NmmOperationException, NmmCommunicationException;
    
    /**
     * Looks up the power device number from a connection ID in "U.P.T" form.
     */
    public int getPowerDeviceNumber(Unit unit, String pmdConnectionId) throws NmmCommunicationException;
    
    /**
     * Looks up the power device number from a 0-based power device index.
     */
    public int getPowerDeviceNumber(Unit unit, int powerDeviceIndex) throws NmmCommunicationException;
  
}
