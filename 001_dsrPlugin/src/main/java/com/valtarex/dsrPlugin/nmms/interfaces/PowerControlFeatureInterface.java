package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;

/**
 * This interface defines the methods needed by a NMM to
 * control power-related aspects of a unit, and for a unit
 * to query its environment for the presence of other such
 * controllable units.
 * <p>
 * <b>Optional</b> Although only URCS is antipatedted to use power 
 * references in current releases, preliminary support for 
 * additional units might be added in future point releases.
 * 
 * If the method only works on ConnectionUnit, NMM should use interface "PowerFeatureInterface"
 */
public interface PowerControlFeatureInterface extends FeatureInterface
{
    /**
     * The power state values are not in order of meaning; the locked states use 11 and 12, and -1
     * means the user may not read the state.
     */
    final static String FEATURE_NAME = "PowerControl";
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
     * Treat the listed conversions between unit versions as part of the meaning of this value.
     */
    final static int POWER_LOCKED_ON    = 12;   // Server POWER was on. Upgraded DART to new DART will be POWER_ON. New DART to Upgraded DART will be POWER_UNKNOWN.
    /**
     * Same conversion rules as POWER_LOCKED_ON, for the off state.
     */
    final static int POWER_LOCKED_OFF    = 11;   // Server POWER was off. Upgraded DART to new DART will POWER_OFF. New DART to Upgraded DART will be POWER_UNKNOWN.
    /**
     * Pending states 4 to 6 mean a command was issued but the state has not changed yet.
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
     * Used only by this interface, for cluster and hyper KVM targets; PowerFeatureInterface has no
     * value 7.
     */
    final static int POWER_MIXED     = 7;   // mixed for cluster and hyper kvm
    /**
     * Kept apart from POWER_UNKNOWN so callers can tell missing rights from an unreadable state.
     */
    final static int POWER_NO_STATUS     = -1;   // user does not have rights to query power status
    
    /**
     * Method used to determine if the Current SPC supports this feature
     */
    public boolean isSupported(Unit unit);

    /**
     * Method used to get the Server POWER state of the connected unit
     * @return power state of unit (see constants above)
     */

    public int getPowerState(UnitConnection unitConnection);
    /**
     * Form that takes the power unit itself rather than a connection.
     */
    public int getPowerState(Unit unit);


    /**
     * Method used to power on a unit through a specific port and unit control
     * @return true if event was handled (not necessarily success)
     */
    public boolean powerOn(UnitConnection unitConnection);
    /**
     * Unit form; the return value again means the event was handled, not that it succeeded.
     */
    public boolean powerOn(Unit unit);

    /**
     * Method used to power off a unit through a specific port and unit control
     * @return true if event was handled (not necessarily success)
     */
    public boolean powerOff(UnitConnection unitConnection);
    /**
     * Unit form of powerOff.
     */
    public boolean powerOff(Unit unit);

    /**
     * Method used to power cycle a unit through a specific port and unit control
     * @return true if event was handled (not necessarily success)
     */
    public boolean powerCycle(UnitConnection unitConnection);
    /**
     * Unit form of powerCycle; lock and unlock have only connection forms.
     */
    public boolean powerCycle(Unit unit);

    /**
     * Method used to lock power hard of a unit through a specific port and unit control
     * @return true if event was handled (not necessarily success)
     */
    public boolean powerLock(UnitConnection unitConnection);

    /**
     * Method used to unlock power hard of a unit through a specific port and unit control
     * @return true if event was handled (not necessarily success)
     */
     public boolean powerUnlock(UnitConnection unitConnection);
}
