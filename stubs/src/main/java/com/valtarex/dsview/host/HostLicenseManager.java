/*
 * Stand-in for the host application (not part of this project): its licence service, which holds
 * no licence.
 */
package com.valtarex.dsview.host;

import java.util.HashMap;
import java.util.Map;

import com.valtarex.dsview.external.nmmapi.LicenseManagerService;
import com.valtarex.lib.debug.Trace;

/**
 * Answers every licence query as a host that holds no licence of that type: a count of 0, none
 * reserved.
 */
public class HostLicenseManager implements LicenseManagerService
{
    private static final String TRACE_CONTEXT = "HostLicenseManager";

    /**
     * @param query the licence query
     * @return the query with AvctLicenseCount 0 and AvctLicenseReservedCount 0
     */
    public Map licenseInfo(Map query)
    {
        Trace.logInfo(TRACE_CONTEXT, "no licence held for " + query.get("AvctLicenseType"));
        Map answer = new HashMap(query);
        answer.put("AvctLicenseCount", Integer.valueOf(0));
        answer.put("AvctLicenseReservedCount", Integer.valueOf(0));
        return answer;
    }
}
