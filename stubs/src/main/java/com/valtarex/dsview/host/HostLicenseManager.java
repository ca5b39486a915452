/*
 * Stand-in for the host application (not part of this project): its licence service, which holds
 * no licence.
 */
package com.valtarex.dsview.host;

import java.util.Map;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.LicenseManagerService;
import com.valtarex.lib.debug.Trace;

/**
 * Refuses every licence query: this host has no licences to give.
 */
public class HostLicenseManager implements LicenseManagerService
{
    private static final String TRACE_CONTEXT = "HostLicenseManager";

    /**
     * @param query the licence query
     * @return never
     * @throws DSViewException always: no licence is available
     */
    public Map licenseInfo(Map query) throws DSViewException
    {
        Trace.logInfo(TRACE_CONTEXT, "licence refused for " + query);
        throw new DSViewException("no licence available for " + query.get("AvctLicenseType"));
    }
}
