/*
 * Stand-in for the host application's API (not part of this project): the host object that a
 * plug-in is given.
 */
package com.valtarex.dsview.external.nmmapi;

/**
 * The host's main object: hands out its services.
 */
public interface DSViewInterface
{
    /**
     * @return the resource and key/certificate service
     * @throws DSViewException if the service is not available
     */
    UtilityService getUtilityService() throws DSViewException;

    /**
     * @return the element database
     * @throws DSViewException if the service is not available
     */
    RepositoryService getRepositoryService() throws DSViewException;

    /**
     * @return the notification (trap) subscription service
     * @throws DSViewException if the service is not available
     */
    NotificationService getNotificationService() throws DSViewException;

    /**
     * @return what the host knows about its plug-ins
     * @throws DSViewException if the service is not available
     */
    SystemInfo getSystemInfo() throws DSViewException;

    /**
     * @return the licence service
     * @throws DSViewException if the service is not available
     */
    LicenseManagerService getLicenseManagerService() throws DSViewException;
}
