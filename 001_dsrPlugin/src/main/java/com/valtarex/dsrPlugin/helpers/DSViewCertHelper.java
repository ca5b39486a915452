/*
 * Supplies X.509 certificates and private keys in two ways. Instance methods fetch DSView ones
 * from the repository service obtained through the add-on context. Static methods return an
 * appliance certificate and key built once when the class loads. Every instance getter first
 * reruns a repository query, which overwrites all four instance fields from one returned map and
 * then returns one of them, so a field only reflects the latest query. The no-argument query asks
 * for the unfiltered DSView element, and the unit overload adds an OID attribute filter.
 */
package com.valtarex.dsrPlugin.helpers;

import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddonContext;
import com.valtarex.dsview.external.nmmapi.NmmAddonContextFactory;
import com.valtarex.dsview.external.nmmapi.RepositoryService;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.util.StringUtilities;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

/**
 *This class has methods to get Certificate and Private key
 *for DSView and the appliance
 *using Repository Service
 */
public class DSViewCertHelper {
	/**
	 * Stays null if the context factory was unavailable at construction, and every query
	 * dereferences it.
	 */
	private RepositoryService repositoryService;
	/**
	 * These four fields are overwritten together by each query and serve only to hand the result
	 * from the query to the getter that ran it.
	 */
	private X509Certificate dsviewGlobalCertificate;
	private PrivateKey dsviewGlobalPrivateKey;
	private X509Certificate dsviewCertificate;
	private PrivateKey dsviewPrivateKey;
	
	// Built-in appliance certificate and private key
	private static final PrivateKey		m_pkAppliance;
	/**
	 * Built in the static initializer below; either may be null if its construction failed.
	 */
	private static final X509Certificate	m_x509cAppliance;

	/**
	 * Resolves the repository service once here, and all later queries reuse it.
	 */
	public DSViewCertHelper() throws DSViewException
	{
		//Using NmmAddonContextFactory
		//to get RepositoryService
		NmmAddonContextFactory nmmAddonContextFactory = NmmAddonContextFactory.getNmmAddonContextFactory(); 
		if(nmmAddonContextFactory != null)
		{
			NmmAddonContext nmmAddonContext = nmmAddonContextFactory.getNmmAddonContext();
			DSViewInterface dsviewInterface = nmmAddonContext.getDSView();
			this.repositoryService = dsviewInterface.getRepositoryService();
		}
	}
	
	/***
	 * This method queries RepositoryService
	 * to get Certificate and Private Key
	 * for DSView
	 * @throws DSViewException 
	 */
	private void queryRepositoryService() throws DSViewException
	{
		queryRepositoryService(null);
	}
	
	/**
	 * This method queries RepositoryService
	 * to get Certificate and Private Key
	 * for the given unit
	 * @param unitOid
	 * @throws DSViewException
	 */
	private void queryRepositoryService(Long unitOid) throws DSViewException
	{
		// The classification entries select the DSView element kind that the repository service
		// returns.
		Map queryMap = new HashMap();
		queryMap.put("AvctClassification", "avctQueryFilter");
		queryMap.put("AvctQueryClassification", "avctDSView");
		
		// A null OID and Unit.OID_NULL both leave out the attribute filter, so
		// getDSViewCertificate(null) runs the same query as getDSViewCertificate().
		if(unitOid != null && unitOid.longValue() != Unit.OID_NULL)
		{
			Map queryAttributesMap = new HashMap();
			queryAttributesMap.put("AvctOid", unitOid);
			queryMap.put("AvctQueryAttributes", queryAttributesMap);
		}
		Map dsviewMap = this.repositoryService.getElement(queryMap);
		
		// Fill the values
		this.dsviewCertificate = (X509Certificate) dsviewMap.get("AvctCertificate");
		this.dsviewGlobalCertificate = (X509Certificate) dsviewMap.get("AvctGlobalCertificate");
		this.dsviewPrivateKey = (PrivateKey) dsviewMap.get("AvctPrivateKey");
		this.dsviewGlobalPrivateKey = (PrivateKey) dsviewMap.get("AvctGlobalPrivateKey");
	}

	/**
	 * @return the dsviewGlobalCertificate
	 * @throws DSViewException 
	 */
	public X509Certificate getDSViewGlobalCertificate() throws DSViewException {
		queryRepositoryService();
		return this.dsviewGlobalCertificate;
	}

	/**
	 * @return the dsviewCertificate
	 * @throws DSViewException 
	 */
	public X509Certificate getDSViewCertificate() throws DSViewException {
		queryRepositoryService();
		return this.dsviewCertificate;
	}
	
	/**
	 * @return the dsviewCertificate
	 * @throws DSViewException 
	 */
	public X509Certificate getDSViewCertificate(Long unitOid) throws DSViewException {
		// The per-unit certificate and the per-unit key come from separate queries, so fetching
		// both makes two repository calls.
		queryRepositoryService(unitOid);
		return this.dsviewCertificate;
	}

	/**
	 * @return the dsviewGlobalPrivateKey
	 * @throws DSViewException 
	 */
	public PrivateKey getDSViewGlobalPrivateKey() throws DSViewException {
		queryRepositoryService();
		return this.dsviewGlobalPrivateKey;
	}

	/**
	 * @return the dsviewPrivateKey
	 * @throws DSViewException 
	 */
	public PrivateKey getDSViewPrivateKey(Long unitOid) throws DSViewException {
		queryRepositoryService(unitOid);
		return this.dsviewPrivateKey;
	}
	
	/**
	 * returns the name of the user 
	 */
	public String getUsername()
	{
		// Fetches the context afresh on each call instead of going through the repository service
		// resolved at construction.
		NmmAddonContextFactory nmmAddonContextFactory = NmmAddonContextFactory.getNmmAddonContextFactory(); 
		NmmAddonContext dsrContext = nmmAddonContextFactory.getNmmAddonContext();
		return dsrContext.getUsername();
	}
	
	public DSViewInterface getDSViewInterface()
	{
		NmmAddonContextFactory nmmAddonContextFactory = NmmAddonContextFactory.getNmmAddonContextFactory(); 
		NmmAddonContext dsrContext = nmmAddonContextFactory.getNmmAddonContext();
		return dsrContext.getDSView();
	}
	
	/**
	 * returns the global appliance certificate
	 */
	public static X509Certificate getGlobalDSViewApplianceCertificate()
	{
		return m_x509cAppliance;
	}

	
	/**
	 * returns the global appliance private key
	 */
	public static PrivateKey getGlobalDSViewAppliancePrivateKey()
	{
		return m_pkAppliance;
	}
	
	static
	{
		// Base64 text of a DER-encoded X.509 certificate, decoded and parsed further down.
		String	szApplianceCertificate =
				"MIIDJzCCApCgAwIBAgIBADANBgkqhkiG9w0BAQQFADBxMQswCQYDVQQGEwJVUzEQ" +
				"MA4GA1UECBMHQWxhYmFtYTETMBEGA1UEBxMKSHVudHN2aWxsZTEWMBQGA1UEChMN" +
				"QXZvY2VudCBDb3JwLjEPMA0GA1UECxMGRFNWaWV3MRIwEAYDVQQDEwlBcHBsaWFu" +
				"Y2UwHhcNMDMwNzIzMTk0MTA5WhcNMTAxMDE1MDY0NDM3WjBxMQswCQYDVQQGEwJV" +
				"UzEQMA4GA1UECBMHQWxhYmFtYTETMBEGA1UEBxMKSHVudHN2aWxsZTEWMBQGA1UE" +
				"ChMNQXZvY2VudCBDb3JwLjEPMA0GA1UECxMGRFNWaWV3MRIwEAYDVQQDEwlBcHBs" +
				"aWFuY2UwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAMjopNqqg99mErtZ134P" +
				"PHTchVCUGqn5WyW2ffhgwN2knyZ+o0NdAkJJMi+J1E1mVBeMohJoekMvUo7fw2GV" +
				"sKmWe0CpAsrI4LCPE3MnxEHTsuA/SEj63Jp4dVZDhzz3QzoXMfhoQtHlb84Ue9jb" +
				"r6XMHOOE/GLlH7RggPDakRJ9AgMBAAGjgc4wgcswHQYDVR0OBBYEFKOOZA723ca6" +
				"GcJNLeHSWtL0fcKYMIGbBgNVHSMEgZMwgZCAFKOOZA723ca6GcJNLeHSWtL0fcKY" +
				"oXWkczBxMQswCQYDVQQGEwJVUzEQMA4GA1UECBMHQWxhYmFtYTETMBEGA1UEBxMK" +
				"SHVudHN2aWxsZTEWMBQGA1UEChMNQXZvY2VudCBDb3JwLjEPMA0GA1UECxMGRFNW" +
				"aWV3MRIwEAYDVQQDEwlBcHBsaWFuY2WCAQAwDAYDVR0TBAUwAwEB/zANBgkqhkiG" +
				"9w0BAQQFAAOBgQCOwRI6LZ2IcAjVvZuu3JK1Jpin7FvS4u4/F5PadYZRMXOpJ5K+" +
				"3omoTQuBURERxg3vrwEzLqCUanQmw5BQJAVC6LT/DP7DNz/xipZoI+ZyaTgQEdR0" +
				"R0x0yYSaYETpMY53NMAVlCxETVkvkI2F/f+1sn+9Ik7GWBuPpLbTmYfMoQ==";
		
		String	szAppliancePrivateKey = "APPLIANCE_PRIVATE_KEY_PLACEHOLDER";
		
		// Temporaries let the final static fields be assigned exactly once after the try block,
		// whether or not it succeeds.
		PrivateKey				pkAppliance = null;
		X509Certificate			x509cAppliance = null;
		
		try
		{
			// Generate the private key
			KeyFactory kf = KeyFactory.getInstance( "RSA" );
			// The key string is Base64-decoded into PKCS#8 bytes for an RSA key. If this throws,
			// the certificate step is skipped and both results stay null.
			pkAppliance = kf.generatePrivate( new PKCS8EncodedKeySpec( StringUtilities.decodeBase64( szAppliancePrivateKey ) ) );

			// Generate the certificate
			CertificateFactory		cf = CertificateFactory.getInstance( "X.509" );
			// A failure here keeps the key already built, while the certificate stays null.
			x509cAppliance = (X509Certificate) cf.generateCertificate( 
				new ByteArrayInputStream( StringUtilities.decodeBase64( szApplianceCertificate ) ) );
		}
		catch( Exception e )
		{
			// The error is logged and not rethrown, so class loading still succeeds and the static
			// getters may return null.
			Trace.logError( "DSViewGlobalCertificates", "Failed Initialization", e );
		}
		
		m_pkAppliance = pkAppliance;
		m_x509cAppliance = x509cAppliance;
	}
}
