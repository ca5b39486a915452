/*
 * Stand-in for the host application (not part of this project): the host object a plug-in is
 * given, holding the host's services.
 */
package com.valtarex.dsview.host;

import java.security.KeyPair;
import java.util.HashMap;
import java.util.Map;

import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.LicenseManagerService;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.lib.debug.Trace;

/**
 * The host: its repository starts with the host's own element (avctDSView) carrying a
 * certificate and private key signed by the host's global key, and the global certificate and
 * key; creating it installs it as the NmmAddonContextFactory's host.
 */
public class StandInHost implements DSViewInterface
{
    private static final String TRACE_CONTEXT = "StandInHost";

    private final HostUtilityService m_utilityService;
    private final HostRepository m_repository = new HostRepository();
    private final HostNotificationService m_notificationService = new HostNotificationService();
    private final HostSystemInfo m_systemInfo = new HostSystemInfo();
    private final HostLicenseManager m_licenseManager = new HostLicenseManager();

    /**
     * Makes the host's credentials and services and installs the context factory.
     *
     * @throws IllegalStateException if the host's keys cannot be made
     */
    public StandInHost()
    {
        try
        {
            m_utilityService = new HostUtilityService();
            KeyPair keyPair = m_utilityService.generateKeyPair();
            Map hmHost = new HashMap();
            hmHost.put("AvctClassification", "avctDSView");
            hmHost.put("AvctName", "stand-in host");
            hmHost.put("AvctCertificate", m_utilityService.generateSignedCertificate("stand-in host", keyPair, null));
            hmHost.put("AvctPrivateKey", keyPair.getPrivate());
            hmHost.put("AvctGlobalCertificate", m_utilityService.getGlobalCertificate());
            hmHost.put("AvctGlobalPrivateKey", m_utilityService.getGlobalPrivateKey());
            m_repository.addElement(hmHost);
        }
        catch (DSViewException dse)
        {
            throw new IllegalStateException("cannot make the host's credentials", dse);
        }
        NmmAddonContextFactory.setNmmAddonContextFactory(new HostContextFactory(this));
        Trace.logInfo(TRACE_CONTEXT, "host started");
    }

    /**
     * @return the utility service
     */
    public HostUtilityService getUtilityService()
    {
        return m_utilityService;
    }

    /**
     * @return the repository
     */
    public HostRepository getRepositoryService()
    {
        return m_repository;
    }

    /**
     * @return the notification service
     */
    public HostNotificationService getNotificationService()
    {
        return m_notificationService;
    }

    /**
     * @return the system info
     */
    public HostSystemInfo getSystemInfo()
    {
        return m_systemInfo;
    }

    /**
     * @return the licence service
     */
    public LicenseManagerService getLicenseManagerService()
    {
        return m_licenseManager;
    }
}
