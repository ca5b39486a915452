/*
 * Stand-in for the host application's API (not part of this project): the licence service.
 */
package com.valtarex.dsview.external.nmmapi;

import java.util.Map;

/**
 * Answers licence queries.
 */
public interface LicenseManagerService
{
    /**
     * @param query AvctClassification avctLicense and the AvctLicenseType asked about
     * @return AvctLicenseCount and AvctLicenseReservedCount
     * @throws DSViewException if the licence cannot be given
     */
    Map licenseInfo(Map query) throws DSViewException;
}
