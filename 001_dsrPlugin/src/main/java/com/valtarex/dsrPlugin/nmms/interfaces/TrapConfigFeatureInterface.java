package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmOperationException;

import java.util.List;
import java.util.Properties;

/**
 * This interface defines the methods needed by a NMM to list the traps a user can switch on or
 * off and to switch them on a unit.
 */
public interface TrapConfigFeatureInterface extends FeatureInterface
{
    /**
     * Name under which this feature is looked up.
     */
    final static String FEATURE_NAME = "TrapConfig";

    /**
     * @param nmm the Nmm whose traps are listed
     * @return the traps (TrapConfig) that can be configured
     */
    public List getConfigurableTraps(Nmm nmm) throws NmmOperationException;

    /**
     * Switches traps of the unit on or off.
     *
     * @param unit Unit to be modified
     * @param trapConfigProps maps a trap id "generic.specific" (TrapConfig.getId()) to its change:
     *        "1" enable, "2" disable
     */
    public void configureTraps(Unit unit, Properties trapConfigProps) throws NmmOperationException;
}
