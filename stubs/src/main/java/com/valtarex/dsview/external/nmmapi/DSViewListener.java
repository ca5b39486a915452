/*
 * Stand-in for the host application's API (not part of this project): a notification receiver.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/**
 * Receives the notifications its filter selects.
 */
public interface DSViewListener
{
    /**
     * @param notificationMap the notification (for a trap: AvctUnit, AvctSpecificId,
     *            AvctSnmpVarBindings, AvctTimeStamp, AvctEnterpriseId, AvctGenericId)
     */
    void notification(Map notificationMap);
}
