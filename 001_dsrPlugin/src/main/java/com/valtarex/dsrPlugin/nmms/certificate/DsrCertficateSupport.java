/*
 * Certificate support for DSR units that reuses the parent's authservers parsing. It adds a check
 * that logs when no authorization-server values were configured.
 */
package com.valtarex.dsrPlugin.nmms.certificate;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.asmp.ThreadAsmpSession;

import java.sql.Connection;

public class DsrCertficateSupport  extends Adsap2CertificateSupport {
    private static final String TRACE_CONTEXT = "DsrCertficateSuport";

    /**
     * The bForce flag and the connection are accepted but not read. The outcome depends only on
     * the fields set by the parent's init.
     */
    protected void updateAuthorizationServers(Connection cConn,
                                              Unit unit,
                                              boolean bForce) throws
        NmmOperationException {
        ThreadAsmpSession session = null;
        Object key = null;
        String szAddressOid = this.m_szAddressOid;
        String szUnusedAddressValue = this.m_szUnusedAddress;
        String szUnusedIPv6AddressValue = "0:0:0:0:0:0:0:0";

        // do not update authorization servers if there are no appropriate mib values
        if((szAddressOid == null) || (szUnusedAddressValue == null)) {
            // Either value is null when init never saw an authservers element; the method then
            // logs and returns.
            Trace.logInfo(TRACE_CONTEXT,  "No Authorization Servers to be updated.");
        }
    }
}
