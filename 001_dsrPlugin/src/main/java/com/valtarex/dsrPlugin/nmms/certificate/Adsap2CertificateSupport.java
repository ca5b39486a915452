/*
 * Reads authorization-server settings from an nmm interface element and can build a certificate
 * subject name from a unit's address. init accepts only "authservers" child elements and stores
 * three of their attributes in protected fields for subclasses. The certificate set and clear
 * methods have empty bodies.
 */
package com.valtarex.dsrPlugin.nmms.certificate;

import com.valtarex.dsrPlugin.nmms.interfaces.CertificateFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.sql.Connection;
import java.text.MessageFormat;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Adsap2CertificateSupport implements CertificateFeatureInterface {
    private static final String TRACE_CONTEXT =
        "Adsap2CertificateSupport";
    final private static String SUBJECT_NAME_FMT = "CN={0}";

    /**
     * These stay null until init reads an authservers element; a subclass checks for null before
     * using them.
     */
    protected String m_szAddressOid = null;
    protected boolean m_bOrdered = true;
    protected String m_szUnusedAddress = null;

    public void init(Nmm nmm, Element interfaceElement)
        throws ExceptionRequestFailed {

        Trace.logInfo(TRACE_CONTEXT, "init()");
        NodeList featureNodes = interfaceElement.getChildNodes();

        // When there are several authservers elements, each one overwrites the values from the one
        // before.
        for (int n = 0; n < featureNodes.getLength(); ++n) {

            Node featureNode = featureNodes.item(n);

            // only process element nodes
            if (!(featureNode instanceof Element))
                continue;

            // cast the interface child node into a DOM element object
            Element element = (Element) featureNode;

            // get the tag name of the child element
            String szTagName = element.getTagName();

            // if this interface element is not "authservers" then throw
            // an exception
            // since no other child elements are supported at this time.
            if (szTagName.equals("authservers")) {

                m_szAddressOid = element.getAttribute("addressOid");

                // Boolean's string constructor gives true only for "true" in any letter case. A
                // missing or different attribute therefore sets false, even though the field
                // starts as true.
                m_bOrdered =
                    new Boolean(element.getAttribute("ordered")).
                    booleanValue();

                m_szUnusedAddress = element.getAttribute("unusedAddress");
            }
            else {
                // Any child element other than authservers stops init with an exception. Fields
                // read from earlier elements keep their new values.
                throw (new ExceptionRequestFailed("Unknown tag: " + szTagName));
            }
        }
    }

    public void setCertificate(Unit unit) throws NmmOperationException {;}

    public void setCertificate(Connection cConn, Unit unit) throws
        NmmOperationException {;}

    public void clearCertificate(Unit unit) throws NmmOperationException {;}

    public void clearCertificate(Connection cConn, Unit unit) throws
        NmmOperationException {;}
    /**
     * Fills "CN={0}" with the unit's address, so an address A gives "CN=A". If getIpAddress or
     * formatting throws, the result is "CN=Unknown Host".
     */
    protected String createSubjectName(Unit unit) {
        String szSubjectName;

        try {
            szSubjectName = MessageFormat.format(new String(SUBJECT_NAME_FMT),
                                                 unit.getIpAddress());
        }
        catch (Exception ex) {
            szSubjectName = MessageFormat.format(new String(SUBJECT_NAME_FMT),
                                                 "Unknown Host");
        }

        return (szSubjectName);
    }
}
