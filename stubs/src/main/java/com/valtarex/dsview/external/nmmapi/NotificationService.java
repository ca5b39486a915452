/*
 * Stand-in for the host application's API (not part of this project): notification
 * subscriptions. The plug-in never names this type; only its methods.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/**
 * Subscribes listeners to the notifications (SNMP traps) the host receives.
 */
public interface NotificationService
{
    /**
     * @param filter which notifications the listener wants (e.g. AvctClassification
     *            avctSnmpTrapFilter)
     * @param listener who gets them
     * @return the id of the subscription
     * @throws DSViewException if it cannot be registered
     */
    String register(Map filter, DSViewListener listener) throws DSViewException;

    /**
     * @param szFilterId the id register returned
     * @throws DSViewException if it cannot be removed
     */
    void unregister(String szFilterId) throws DSViewException;
}
