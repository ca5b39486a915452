package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.nmms.model.ConnectionPath;
import com.valtarex.dsrPlugin.services.NmmOperationException;

/**
 * This interface defines the methods needed by a NMM to
 * control power-related aspects of a unit, and for a unit
 * to query its environment for the presence of other such
 * controllable units.
 * <p>
 * <b>Optional</b> Although only URCS is anticipated to use power
 * references in current releases, preliminary support for
 * additional units might be added in future point releases.
 *
 * If the method only works on Power Unit, NMM should use interface "PowerControlFeatureInterface"
 */
public interface PowerFeatureInterface extends FeatureInterface
{
    /**
     * The values match those in PowerControlFeatureInterface, so states can pass between the two
     * unchanged.
     */
    final static String FEATURE_NAME = "Power";
    /**
     * Reported when the state cannot be read.
     */
    final static int POWER_UNKNOWN  = 0;    // Cannot read a power state
    /**
     * Server power is on.
     */
    final static int POWER_ON       = 1;    // Server POWER is on
    /**
     * Server power is off.
     */
    final static int POWER_OFF      = 2;    // Server POWER is OFF
    /**
     * A power cycle, carried out by the unit.
     */
    final static int POWER_CYCLE    = 3;    // Implemented by unit
    /**
     * Means the user may not query the power state.
     */
    final static int POWER_NO_STATUS     = -1;   // user does not have rights to query power status
    /**
     * Pending states mean a command was issued but the state has not changed yet.
     */
    final static int POWER_PEND_OFF = 4;    // waiting for power off
    /**
     * Waiting for power on.
     */
    final static int POWER_PEND_ON = 5;     // waiting for power on
    /**
     * Waiting for a power cycle.
     */
    final static int POWER_PEND_CYCLE = 6;  // waiting for power cycle
    /**
     * Power hard-locked off.
     */
    final static int POWER_LOCKED_OFF = 11;
    /**
     * Power hard-locked on.
     */
    final static int POWER_LOCKED_ON = 12;

    /**
     * Method used to power on a unit through a specific port and unit control
     */
    public void powerOn(ConnectionPath connPath) throws NmmOperationException;

    /**
     * Method used to power off a unit through a specific port and unit control
     */
    public void powerOff(ConnectionPath connPath) throws NmmOperationException;

    /**
     * Method used to power cycle a unit through a specific port and unit control
     */
    public void powerCycle(ConnectionPath connPath) throws NmmOperationException;

    /**
     * Method used to lock power hard of a unit through a specific port and unit control
     */
    public void powerLock(ConnectionPath connPath) throws NmmOperationException;

    /**
     * Method used to unlock power hard of a unit through a specific port and unit control
     */
    public void powerUnlock(ConnectionPath connPath) throws NmmOperationException;

    /**
     * Method used to get the Server POWER state of the connected unit.
     *      this method will throw an exception if not capable to read power state,
     *       which should cause the caller to set POWER_UNKNOWN state.
     * @return state of power for a given power unit (see constants above)
     */
    public int getPowerState(ConnectionPath connPath) throws NmmOperationException;
    
}
