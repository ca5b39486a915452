package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.nmms.traps.TrapInfo;
import com.valtarex.dsrPlugin.services.NmmOperationException;

import java.util.Set;

/**
 * This interface defines the methods needed by a NMM to describe the traps its units send:
 * MIB-II traps by generic id, enterprise specific traps by specific id, and the traps that can be
 * configured by their configuration id.
 */
public interface TrapFeatureInterface extends FeatureInterface
{
    /**
     * Name under which this feature is looked up.
     */
    final static String FEATURE_NAME = "Trap";

    /**
     * @param bEnterprise true for an enterprise specific trap, false for a MIB-II trap
     * @param nTrap the specific id (enterprise) or the generic id (MIB-II)
     * @return the audit category of the trap, -1 if the trap is unknown
     */
    public int getAuditCategoryForTrap(boolean bEnterprise, int nTrap) throws NmmOperationException;

    /**
     * @param bEnterprise true for an enterprise specific trap, false for a MIB-II trap
     * @param nTrap the specific id (enterprise) or the generic id (MIB-II)
     * @return the audit id of the trap, -1 if the trap is unknown
     */
    public int getAuditIdForTrap(boolean bEnterprise, int nTrap) throws NmmOperationException;

    /**
     * @return the specific ids (Integer) of the enterprise specific traps
     */
    public Set getEnterpriseTraps() throws NmmOperationException;

    /**
     * @return the configuration ids (Integer) of the traps that can be configured
     */
    public Set getEnumeratedTraps() throws NmmOperationException;

    /**
     * @return the generic ids (Integer) of the MIB-II traps
     */
    public Set getMibIITraps() throws NmmOperationException;

    /**
     * @param nGenericId the generic trap id; 6 for an enterprise specific trap
     * @param nSpecificId the specific trap id; used only for enterprise specific traps
     * @return the trap's info, or null if the trap is unknown
     */
    public TrapInfo getTrapInfo(int nGenericId, int nSpecificId) throws NmmOperationException;

    /**
     * @param nConfigId the configuration id of a trap
     * @return the trap's info, or null if no trap has that configuration id
     */
    public TrapInfo getTrapInfoByConfigId(int nConfigId) throws NmmOperationException;
}
