/*
 * Turns a built-in nmm XML element into an Nmm object during construction, so getNmm returns the
 * result of a completed parse. The constructor checks the root tag, then parseNmmElement walks its
 * children. It hands ids elements to parseIdsElement and parseIdElement, which store text values
 * per id type. It hands features elements to parseFeaturesElement and parseFeatureElement, which
 * load, check, initialise and register each feature class. After the walk a uniqueId is added from
 * the first dsview id, and any unexpected tag, bad attribute or class problem raises
 * ExceptionRequestFailed, which the constructor logs and rethrows as ExceptionConstructorFailed.
 */
package com.valtarex.dsrPlugin.services;

import com.valtarex.dsrPlugin.nmms.interfaces.FeatureInterface;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * This class is responsible for parsing a built-in Nmm definition and
 * constructing an Nmm object. Each feature named within the source XML
 * must name an implementation class that can be loaded by Class.forName.
 */
public class BuiltInNmmParser
{
    /**
     * Appended after a "|" to the first dsview id to form the uniqueId.
     */
    public static final String BUILTIN_NMM_DOMAIN_NAME = "builtin.valtarex.com";

    private static final String TRACE_CONTEXT = "BuiltInNmmParser";

    /**
     * The built in feature implementation classes must implement the
     * feature interface with a classname format of:
     * com.valtarex.dsrPlugin.nmms.interfaces.{featurename}FeatureInterface.
     */
    private static final String FEATURE_INTERFACE_NAME_FMT =
            "com.valtarex.dsrPlugin.nmms.interfaces.{0}FeatureInterface";

    /**
     * Filled only through the package-private Nmm methods addId and addFeatureInterface, which the
     * parse methods call.
     */
    private Nmm m_nmm;

    public BuiltInNmmParser(Element eRootElem) throws ExceptionConstructorFailed
    {
        String szTagName = eRootElem.getTagName();
        // A wrong root tag is rejected before any parsing, so no Nmm is created for it.
        if (!szTagName.equals("nmm"))
        {
            Trace.logError(TRACE_CONTEXT, "Expected Tag: nmm Found Tag: " + szTagName);
            throw new ExceptionConstructorFailed();
        }

        try
        {
            m_nmm = new Nmm();

            parseNmmElement(eRootElem);

            // ids must be parsed first, because uniqueId is built from the first dsview id. With
            // no dsview id this produces "null|builtin.valtarex.com".
            String szId = m_nmm.getId("dsview");
            // For a dsview id "1234" the uniqueId becomes "1234|builtin.valtarex.com". It is added
            // after every feature's init has run, so no feature sees it during init.
            m_nmm.addId("uniqueId", szId + "|" + BUILTIN_NMM_DOMAIN_NAME);
        }
        catch (ExceptionRequestFailed erf)
        {
            Trace.logError(TRACE_CONTEXT, "Could not create Nmm object due to a "
                    + "parsing error of the nmm root element", erf);
            throw new ExceptionConstructorFailed(erf);
        }
    }

    public Nmm getNmm()
    {
        return m_nmm;
    }

    /**
     * Text, comment and other non-element children are skipped. Ids and features elements may each
     * appear several times and are handled in document order, and any other element aborts the
     * parse.
     */
    private void parseNmmElement(Element elem) throws ExceptionRequestFailed
    {
        NodeList nodeList = elem.getChildNodes();

    	/* Iterate through the nmm element. */
        for (int n = 0; n < nodeList.getLength(); n++)
        {
            Node node = nodeList.item(n);

            if (node instanceof Element)
            {
                Element childElem = (Element) node;
                String szTagName = childElem.getTagName();
                if (szTagName.equals("ids"))
                {
                    parseIdsElement(childElem);
                }
                else if (szTagName.equals("features"))
                {
                    parseFeaturesElement(childElem);
                }
                else
                {
                    Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
                    throw new ExceptionRequestFailed("nmm element");
                }
            }
        }
    }

    /**
     * Every element child is treated as an id element whatever its tag name, unlike features,
     * where only feature tags are accepted.
     */
    private void parseIdsElement(Element elem) throws ExceptionRequestFailed
    {
        NodeList nodeList = elem.getChildNodes();

        for (int n = 0; n < nodeList.getLength(); n++)
        {
            Node node = nodeList.item(n);

            if (node instanceof Element)
            {
                Element childElem = (Element) node;
                parseIdElement(childElem);
            }
        }
    }

    private void parseFeaturesElement(Element elem) throws ExceptionRequestFailed
    {
        NodeList nodeList = elem.getChildNodes();

        for (int n = 0; n < nodeList.getLength(); n++)
        {
            Node node = nodeList.item(n);

            if (node instanceof Element)
            {
                Element childElem = (Element) node;
                String szTagName = childElem.getTagName();
                if (szTagName.equals("feature"))
                {
                    parseFeatureElement(childElem);
                }
                else
                {
                    Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + szTagName);
                    throw new ExceptionRequestFailed("nmm element");
                }
            }
        }
    }

    /**
     * A missing name attribute reads as an empty string under DOM, so it fails the same check as a
     * name that contains whitespace.
     */
    private void parseFeatureElement(Element elem) throws ExceptionRequestFailed
    {
        String szFeatureName = elem.getAttribute("name");
        if (!(szFeatureName.length() == 0 || Pattern.matches(".*\\s.*", szFeatureName)))
        {
            String szFeatImplemClass = elem.getAttribute("class");

            try
            {
                Object[] aoArguments = {szFeatureName};
                // For example, name "Power" yields
                // com.valtarex.dsrPlugin.nmms.interfaces.PowerFeatureInterface.
                String szFeatureInterface = MessageFormat.format(
                        new String(FEATURE_INTERFACE_NAME_FMT), aoArguments);
                // The interface is loaded before the implementation is instantiated, so an unknown
                // feature name fails without creating an object.
                Class featureInterface = Class.forName(szFeatureInterface);
                // newInstance needs an accessible no-argument constructor; access and
                // instantiation failures are caught below and reported as ExceptionRequestFailed.
                Object object = Class.forName(szFeatImplemClass).newInstance();
                if (featureInterface.isInstance(object))
                {
                    // The object must also be a FeatureInterface so that its
                    // methods can be invoked without knowing the implementing class.
                    if (object instanceof FeatureInterface)
                    {
                        FeatureInterface featureImplementation = (FeatureInterface) object;
                        // init receives the Nmm as built so far, so it holds ids only from ids
                        // elements that came before this features element in the document.
                        featureImplementation.init(getNmm(), elem);
                        // A later feature with the same name replaces the earlier implementation
                        // in the interface map.
                        getNmm().addFeatureInterface(szFeatureName, featureImplementation);
                    }
                    else
                    {
                        Trace.logError(TRACE_CONTEXT, "Feature implementation class not of "
                                + "type FeatureInterface.");
                        throw new ExceptionRequestFailed("feature interface implementation");
                    }
                }
                else
                {
                    Trace.logError(TRACE_CONTEXT, "Feature implementation class not of "
                            + "type " + szFeatureInterface);
                    throw new ExceptionRequestFailed("feature interface implementation");
                }
            }
            catch (ClassNotFoundException cnfException)
            {
                Trace.logError(TRACE_CONTEXT, "Invalid Feature Class", cnfException);
                throw new ExceptionRequestFailed("feature interface implementation");
            }
            catch (IllegalAccessException iaException)
            {
                Trace.logError(TRACE_CONTEXT, "Incorrect constructor access", iaException);
                throw new ExceptionRequestFailed("feature interface implementation");
            }
            catch (InstantiationException instException)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to instantiate", instException);
                throw new ExceptionRequestFailed("feature interface implementation");
            }
        }
        else
        {
            Trace.logError(TRACE_CONTEXT, "A feature tag was found but its feature "
                    + "attribute name was not specified or has whitespace.");
            throw new ExceptionRequestFailed("feature name attribute");
        }
    }

    private void parseIdElement(Element elem) throws ExceptionRequestFailed
    {
        String szIdType = elem.getAttribute("type");
        // An empty type, or one containing whitespace, aborts the parse before any text is read.
        if (!(szIdType.length() == 0 || Pattern.matches(".*\\s.*", szIdType)))
        {
            NodeList nodeList = elem.getChildNodes();

            for (int n = 0; n < nodeList.getLength(); n++)
            {
                Node node = nodeList.item(n);
                // Each Text child, including a CDATA section, is added as a separate value without
                // trimming. Duplicates collapse in the insertion-ordered set kept by Nmm, and an
                // element with no text adds no entry for its type.
                if (node instanceof Text)
                {
                    String szId = ((Text) node).getData();
                    m_nmm.addId(szIdType, szId);
                }
            }
        }
        else
        {
            Trace.logError(TRACE_CONTEXT, "An Id element was found but its type "
                    + "attribute name was not specified or has whitespace.");
            throw new ExceptionRequestFailed("type attribute");
        }
    }

}
