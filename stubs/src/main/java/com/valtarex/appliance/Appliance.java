/*
 * Stand-in for the appliances (the KVM switches the plug-in manages), which are devices, not part
 * of this project: one appliance's MIB store, SNMP agent and ADSAP2 certificate state.
 */
package com.valtarex.appliance;

import com.valtarex.lib.debug.Trace;
import com.valtarex.protocols.adsap2.Adsap2PreauthorizeReply;
import com.valtarex.protocols.adsap2.Adsap2StatusReply;
import com.valtarex.protocols.snmp.MibName;
import com.valtarex.protocols.snmp.MibObject;
import com.valtarex.protocols.snmp.MibRegistry;
import com.valtarex.protocols.snmp.SnmpRequest;
import com.valtarex.protocols.snmp.VarBind;
import com.valtarex.protocols.snmp.VarBindList;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/**
 * An appliance: instance OID to value (as MibObject.encode gives it), answered in OID order; the
 * rules of the data file, which make a written value show in another object; and the
 * certificates that ADSAP2 enrollment sets.
 */
public class Appliance
{
    private static final String TRACE_CONTEXT = "Appliance";

    /** Session certificate extension: the preemption level. */
    private static final String EXT_PREEMPTION = "1.3.6.1.4.1.10418.6.1.2";
    /** Session certificate extensions from this arc on: the connection ids of the target path. */
    private static final String EXT_PATH = "1.3.6.1.4.1.10418.6.1.";
    private static final int EXT_PATH_FIRST = 128;

    private static final Comparator OID_ORDER = (o1, o2) -> compareOids((String) o1, (String) o2);

    private final String m_szId;
    private final MibRegistry m_mib;
    private final TreeMap m_tmStore = new TreeMap(OID_ORDER);
    private final List m_lRules = new ArrayList();
    private String m_szAddress;
    private String m_szIpv6Address;
    private int m_nAidpModel;
    private X509Certificate m_x509Host;
    private X509Certificate m_x509Appliance;

    /**
     * A data file rule: a write of the left object (with that value, or any when null) gives the
     * right object, at the same index, the right value (or the written one when null).
     */
    private static class Rule
    {
        MibObject m_left;
        Object m_leftValue;
        MibObject m_right;
        Object m_rightValue;
    }

    /**
     * @param szId the appliance id
     * @param mib the MIB the appliance types its values by
     */
    Appliance(String szId, MibRegistry mib)
    {
        m_szId = szId;
        m_mib = mib;
    }

    /**
     * @return the appliance id of the data file
     */
    public String getId()
    {
        return m_szId;
    }

    /**
     * @return the loopback address ASMP and ADSAP2 reach the appliance at
     */
    public String getAddress()
    {
        return m_szAddress;
    }

    /**
     * @return the IPv6 address AIDP finds the appliance by, or null
     */
    public String getIpv6Address()
    {
        return m_szIpv6Address;
    }

    /**
     * @return the model number the appliance gives in AIDP answers
     */
    public int getAidpModel()
    {
        return m_nAidpModel;
    }

    void setAddress(String szAddress)
    {
        m_szAddress = szAddress;
    }

    void setIpv6Address(String szIpv6Address)
    {
        m_szIpv6Address = szIpv6Address;
    }

    void setAidpModel(int nAidpModel)
    {
        m_nAidpModel = nAidpModel;
    }

    /**
     * Answers a GET, GETNEXT or SET; a SET is refused as a whole when one of its OIDs is not an
     * object of the appliance's MIB.
     *
     * @param request the request, which gets the response
     */
    public synchronized void answer(SnmpRequest request)
    {
        VarBindList vblRequest = request.getVarBindList();
        VarBindList vblResponse = new VarBindList();
        for (int i = 0; i < vblRequest.size(); i++)
        {
            VarBind vb = vblRequest.varbindAt(i);
            if (request.getType() == SnmpRequest.GET)
            {
                vblResponse.add(new VarBind(vb.getOid(), m_tmStore.get(vb.getOid())));
            }
            else if (request.getType() == SnmpRequest.GETNEXT)
            {
                Map.Entry entry = m_tmStore.higherEntry(vb.getOid());
                vblResponse.add((entry == null) ? new VarBind(vb.getOid()) : new VarBind((String) entry.getKey(), entry.getValue()));
            }
            else if (request.getType() != SnmpRequest.SET)
            {
                request.setResponse(SnmpRequest.GEN_ERR, 0, vblRequest);
                return;
            }
            else if (vb.getValue() == null || m_mib.getObjectByOid(vb.getOid()) == null)
            {
                request.setResponse(SnmpRequest.NOT_WRITABLE, i + 1, vblRequest);
                return;
            }
        }
        if (request.getType() == SnmpRequest.SET)
        {
            for (int i = 0; i < vblRequest.size(); i++)
            {
                VarBind vb = vblRequest.varbindAt(i);
                m_tmStore.put(vb.getOid(), vb.getValue());
                applyRules(vb.getOid(), vb.getValue());
            }
            vblResponse = vblRequest;
        }
        request.setResponse(SnmpRequest.NO_ERROR, 0, vblResponse);
    }

    /**
     * @param szInstance an object name with its index, e.g. "sysName" or
     *            "dsrSpcSocketTableControlStatus[1.2]"
     * @return the value typed as AsmpMibAccess gives it, or null when the appliance has none
     * @throws IllegalArgumentException when the name is not an instance of the appliance's MIB
     */
    public synchronized Object getValue(String szInstance)
    {
        MibObject mo = getObject(MibName.parse(szInstance).getObject());
        Object value = m_tmStore.get(toOid(szInstance));
        return (value == null) ? null : mo.decode(value);
    }

    /**
     * Changes a value as the appliance itself would; no rule applies.
     *
     * @param szInstance an object name with its index
     * @param value the value, or its text
     * @throws IllegalArgumentException when the name or value does not fit the appliance's MIB
     */
    public synchronized void setValue(String szInstance, Object value)
    {
        m_tmStore.put(toOid(szInstance), getObject(MibName.parse(szInstance).getObject()).encode(value));
    }

    /**
     * Adds a data file rule "object = value -> object = value"; "*" matches any value, or
     * copies the written one.
     *
     * @param szRule the rule
     * @throws IllegalArgumentException when the rule is malformed or names an unknown object
     */
    void addRule(String szRule)
    {
        String[] aszSides = szRule.split("->");
        if (aszSides.length != 2 || aszSides[0].indexOf('=') < 0 || aszSides[1].indexOf('=') < 0)
        {
            throw new IllegalArgumentException("Malformed rule: " + szRule);
        }
        Rule rule = new Rule();
        rule.m_left = getObject(aszSides[0].substring(0, aszSides[0].indexOf('=')).trim());
        rule.m_right = getObject(aszSides[1].substring(0, aszSides[1].indexOf('=')).trim());
        rule.m_leftValue = ruleValue(rule.m_left, aszSides[0]);
        rule.m_rightValue = ruleValue(rule.m_right, aszSides[1]);
        m_lRules.add(rule);
    }

    /**
     * Keeps the certificates enrollment sets, unless the appliance trusts all hosts.
     *
     * @param x509Host the host certificate to trust
     * @param x509Appliance the certificate to present
     * @param applianceKey its private key (the stand-in has no TLS to use it for)
     * @return Adsap2StatusReply.STATUS_OK, or STATUS_TRUST_ALL in trust-all mode
     */
    public synchronized int setCertificates(X509Certificate x509Host, X509Certificate x509Appliance,
        PrivateKey applianceKey)
    {
        if ("trustall".equals(getValue("dsrDsSecurityMode")))
        {
            return Adsap2StatusReply.STATUS_TRUST_ALL;
        }
        m_x509Host = x509Host;
        m_x509Appliance = x509Appliance;
        setValue("dsrDsSecurityCredentials", "assigned");
        Trace.logInfo(TRACE_CONTEXT, m_szId + " keeps the host and appliance certificates");
        return Adsap2StatusReply.STATUS_OK;
    }

    /**
     * Forgets the certificates.
     *
     * @return Adsap2StatusReply.STATUS_OK
     */
    public synchronized int clearCertificates()
    {
        m_x509Host = null;
        m_x509Appliance = null;
        setValue("dsrDsSecurityCredentials", "unassigned");
        return Adsap2StatusReply.STATUS_OK;
    }

    /**
     * Decides whether the session a certificate describes may start: a secure appliance with
     * certificates answers only the host it trusts; a target whose IO module is upgrading, or that
     * has an exclusive session, cannot take it.
     *
     * @param x509Client the certificate of the host that asks
     * @param x509Session the session certificate
     * @return the status, the user and preemption level of the certificate, and the session state
     */
    public synchronized Adsap2PreauthorizeReply preAuthorize(X509Certificate x509Client, X509Certificate x509Session)
    {
        List lPath = new ArrayList();
        for (int nExt = EXT_PATH_FIRST; getExtension(x509Session, EXT_PATH + nExt) != null; nExt++)
        {
            lPath.add(getExtension(x509Session, EXT_PATH + nExt));
        }
        int nStatus = Adsap2StatusReply.STATUS_OK;
        int nSessionState = 0;
        if ("secure".equals(getValue("dsrDsSecurityMode")) && m_x509Host != null && !m_x509Host.equals(x509Client))
        {
            nStatus = Adsap2StatusReply.STATUS_NOT_AUTHORISED;
        }
        else if (rowMatches("dsrRipTableRipId", lPath, "dsrRipTableStatus", "upgrading"))
        {
            nStatus = Adsap2StatusReply.STATUS_UPGRADING;
        }
        else if (rowMatches("dsrSessionTableRipId", lPath, "dsrSessionTableMode", "exclusive"))
        {
            nStatus = Adsap2StatusReply.STATUS_BUSY;
            nSessionState = 3;
        }
        Integer integerPreemption = null;
        try
        {
            integerPreemption = Integer.valueOf(getExtension(x509Session, EXT_PREEMPTION));
        }
        catch (NumberFormatException nfe)
        {
            Trace.logInfo(TRACE_CONTEXT, "The session certificate has no preemption level");
        }
        RDN[] aRdns = X500Name.getInstance(x509Session.getSubjectX500Principal().getEncoded()).getRDNs(BCStyle.CN);
        String szUser = (aRdns.length == 0) ? null : ((ASN1String) aRdns[0].getFirst().getValue()).getString();
        return new Adsap2PreauthorizeReply(nStatus, integerPreemption, szUser, nSessionState);
    }

    /**
     * @return the host certificate the appliance trusts, or null
     */
    public synchronized X509Certificate getHostCertificate()
    {
        return m_x509Host;
    }

    /**
     * @return the certificate the appliance presents, or null
     */
    public synchronized X509Certificate getApplianceCertificate()
    {
        return m_x509Appliance;
    }

    private void applyRules(String szOid, Object value)
    {
        MibObject mo = m_mib.getObjectByOid(szOid);
        String szIndex = szOid.substring(mo.getOid().length());
        for (Iterator iter = m_lRules.iterator(); iter.hasNext();)
        {
            Rule rule = (Rule) iter.next();
            if (rule.m_left != mo || (rule.m_leftValue != null && !sameValue(rule.m_leftValue, value)))
            {
                continue;
            }
            try
            {
                Object newValue = (rule.m_rightValue != null) ? rule.m_rightValue : rule.m_right.encode(mo.decode(value));
                m_tmStore.put(rule.m_right.getOid() + ((rule.m_right.getIndexCount() == 0) ? ".0" : szIndex), newValue);
            }
            catch (IllegalArgumentException iae)
            {
                Trace.logError(TRACE_CONTEXT, m_szId + ": rule for " + rule.m_right.getName() + " failed: " + iae.getMessage());
            }
        }
    }

    /**
     * @return true when a row of the key column holds one of the values and the same row of the
     *         other column holds the label
     */
    private boolean rowMatches(String szKeyColumn, List lValues, String szColumn, String szLabel)
    {
        MibObject moKey = m_mib.getObject(szKeyColumn);
        MibObject mo = m_mib.getObject(szColumn);
        if (moKey == null || mo == null)
        {
            return false;
        }
        String szPrefix = moKey.getOid() + ".";
        for (Iterator iter = m_tmStore.tailMap(moKey.getOid(), false).entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry) iter.next();
            String szOid = (String) entry.getKey();
            if (!szOid.startsWith(szPrefix))
            {
                break;
            }
            Object value = m_tmStore.get(mo.getOid() + szOid.substring(moKey.getOid().length()));
            if (lValues.contains(moKey.decode(entry.getValue())) && value != null && szLabel.equals(mo.decode(value)))
            {
                return true;
            }
        }
        return false;
    }

    private MibObject getObject(String szName)
    {
        MibObject mo = m_mib.getObject(szName);
        if (mo == null)
        {
            throw new IllegalArgumentException(Appliances.UNKNOWN_OBJECT + szName);
        }
        return mo;
    }

    private String toOid(String szInstance)
    {
        MibName mibName = MibName.parse(szInstance);
        MibObject mo = getObject(mibName.getObject());
        List lIndex = mibName.getIndex();
        boolean bScalar = mo.getIndexCount() == 0;
        if (mibName.isColumn() || (bScalar ? (lIndex.size() > 1 || (lIndex.size() == 1 && !"0".equals(lIndex.get(0))))
            : lIndex.size() != mo.getIndexCount()))
        {
            throw new IllegalArgumentException(szInstance + " is no instance of " + mo.getName());
        }
        return mo.getOid() + (bScalar ? ".0" : "." + MibName.join(lIndex));
    }

    private static Object ruleValue(MibObject mo, String szSide)
    {
        String szValue = szSide.substring(szSide.indexOf('=') + 1).trim();
        return "*".equals(szValue) ? null : mo.encode(szValue);
    }

    private static boolean sameValue(Object value1, Object value2)
    {
        return (value1 instanceof byte[] && value2 instanceof byte[]) ? Arrays.equals((byte[]) value1, (byte[]) value2)
            : value1.equals(value2);
    }

    private static String getExtension(X509Certificate x509, String szOid)
    {
        byte[] abyValue = x509.getExtensionValue(szOid);
        try
        {
            return (abyValue == null) ? null : ((ASN1String) JcaX509ExtensionUtils.parseExtensionValue(abyValue)).getString();
        }
        catch (IOException | ClassCastException e)
        {
            Trace.logError(TRACE_CONTEXT, "Unreadable certificate extension " + szOid, e);
            return null;
        }
    }

    private static int compareOids(String szOid1, String szOid2)
    {
        String[] asz1 = szOid1.split("\\.");
        String[] asz2 = szOid2.split("\\.");
        for (int i = 0; i < Math.min(asz1.length, asz2.length); i++)
        {
            int nCompare = Long.compare(Long.parseLong(asz1[i]), Long.parseLong(asz2[i]));
            if (nCompare != 0)
            {
                return nCompare;
            }
        }
        return Integer.compare(asz1.length, asz2.length);
    }
}
