package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitStatus;
import com.valtarex.dsrPlugin.services.NmmOperationException;

/**
 * This interface defines the methods needed by a NMM to report the status of a unit and of the
 * connections to its targets.
 */
public interface StatusFeatureInterface extends FeatureInterface
{
    /**
     * Name under which this feature is looked up.
     */
    final static String FEATURE_NAME = "Status";

    /**
     * This method reads the status of the unit.
     *
     * @param unit Unit to be queried
     * @return the unit's status with one connection status per target connection
     */
    public UnitStatus getStatusInformation(Unit unit) throws NmmOperationException;
}
