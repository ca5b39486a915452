package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.User;
import com.valtarex.dsrPlugin.services.NmmOperationException;

import java.io.InputStream;
import java.util.Map;

/**
 * This interface defines the methods needed by a NMM to load a firmware image into a unit.
 */
public interface UpgradeFeatureInterface extends FeatureInterface
{
    /**
     * Name under which this feature is looked up.
     */
    final static String FEATURE_NAME = "Upgrade";

    /**
     * Loads a firmware image into the unit.
     *
     * @param unit Unit to be upgraded
     * @param user the host user doing the upgrade
     * @param image the firmware image
     * @return results; "AvctReboot" (Boolean) tells if the unit must reboot to run the image
     */
    public Map upgrade(Unit unit, User user, InputStream image) throws NmmOperationException;
}
