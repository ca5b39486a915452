package com.valtarex.dsrPlugin.nmms.enrollment;

import com.valtarex.dsrPlugin.nmms.interfaces.EnrollmentFeatureInterface;
import com.valtarex.dsrPlugin.nmms.interfaces.EnrollmentOperationInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Enrollment feature made of named operations, each an EnrollmentOperationInterface class with
 * its own properties, read from the feature's XML element:
 * <pre>
 * &lt;operation name="..." class="..."&gt;&lt;property name="..." value="..."/&gt;&lt;/operation&gt;
 * </pre>
 */
public class BasicEnrollmentSupport implements EnrollmentFeatureInterface
{
    private final static String TRACE_CONTEXT = "BasicEnrollmentSupport";

    /**
     * Operation name to implementation class name, in the order of the XML file.
     */
    protected LinkedHashMap m_hmOperationClasses = new LinkedHashMap();
    /**
     * Operation name to the Properties built from its property children.
     */
    protected LinkedHashMap m_hmOperationProperties = new LinkedHashMap();

    /**
     * Reads the operation children; any other element fails the init.
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
        NodeList interfaceNodes = interfaceElement.getChildNodes();
        for (int n = 0; n < interfaceNodes.getLength(); n++)
        {
            Node interfaceNode = interfaceNodes.item(n);
            // Text, comments and whitespace between elements are skipped; only elements are
            // checked.
            if (interfaceNode instanceof Element)
            {
                Element element = (Element) interfaceNode;
                if (element.getTagName().equals("operation"))
                {
                    parseOperation(element);
                }
                else
                {
                    Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + element.getTagName());
                    // Init stops here, but operations parsed before the bad element stay in the
                    // maps.
                    throw new ExceptionRequestFailed("interface element");
                }
            }
        }
    }

    /**
     * Stores the operation's class name and properties under its name.
     */
    private void parseOperation(Element operationElement) throws ExceptionRequestFailed
    {
        Properties properties = new Properties();
        NodeList propertyNodes = operationElement.getChildNodes();
        for (int n = 0; n < propertyNodes.getLength(); n++)
        {
            Node propertyNode = propertyNodes.item(n);
            if (propertyNode instanceof Element)
            {
                Element element = (Element) propertyNode;
                if (element.getTagName().equals("property"))
                {
                    // A repeated property name keeps the last value.
                    properties.put(element.getAttribute("name"), element.getAttribute("value"));
                }
                else
                {
                    Trace.logError(TRACE_CONTEXT, "Unknown Tag: " + element.getTagName());
                    throw new ExceptionRequestFailed("operation element");
                }
            }
        }
        // The name is read after the children, so an operation with a bad child leaves no entry
        // behind.
        String szName = operationElement.getAttribute("name");
        // A repeated operation name replaces the class and properties but keeps the position of
        // its first entry, because a LinkedHashMap keeps the first insertion order.
        m_hmOperationClasses.put(szName, operationElement.getAttribute("class"));
        m_hmOperationProperties.put(szName, properties);
    }

    /**
     * True for "enroll" and "deenroll" when the feature has operations to perform.
     */
    public boolean isConfigurationAvailable(String strOperation, int configOptions)
        throws NmmOperationException
    {
        // configOptions is not used; the answer depends only on the operation name and whether any
        // operation was read.
        return ("enroll".equals(strOperation) || "deenroll".equals(strOperation))
            && !m_hmOperationClasses.isEmpty();
    }

    /**
     * Performs every operation's enroll in the order of the XML file; props "avctSecureMode"
     * (Boolean) asks for a secure enrollment.
     */
    public void enroll(Unit unit, Map props) throws NmmOperationException
    {
        // props must not be null; only Boolean.TRUE selects secure mode, so a String "true" counts
        // as not secure.
        boolean bSecure = Boolean.TRUE.equals(props.get("avctSecureMode"));
        for (Iterator iter = m_hmOperationClasses.keySet().iterator(); iter.hasNext();)
        {
            String szName = (String) iter.next();
            // Each operation gets a new instance. An exception stops the loop, and the operations
            // that already ran are not undone.
            getRequiredOperation(szName).enroll(unit, bSecure, getOperationProperties(szName));
        }
    }

    /**
     * Performs every operation's deenroll in the order of the XML file.
     */
    public void deenroll(Unit unit) throws NmmOperationException
    {
        // Runs in the same order as enroll, not in reverse.
        for (Iterator iter = m_hmOperationClasses.keySet().iterator(); iter.hasNext();)
        {
            String szName = (String) iter.next();
            getRequiredOperation(szName).deenroll(unit, getOperationProperties(szName));
        }
    }

    /**
     * Creates a new instance of the operation's class.
     */
    public EnrollmentOperationInterface getOperation(String strName)
    {
        String szClass = (String) m_hmOperationClasses.get(strName);
        if (szClass == null)
        {
            return null;
        }
        try
        {
            // The class needs a public no-argument constructor, and each call makes a new
            // instance.
            Object object = Class.forName(szClass).newInstance();
            if (object instanceof EnrollmentOperationInterface)
            {
                return (EnrollmentOperationInterface) object;
            }
            Trace.logError(TRACE_CONTEXT, szClass + " is not an enrollment operation");
        }
        catch (Exception exception)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to create operation " + strName, exception);
        }
        // Null covers an unknown name, a class that cannot be created and a class of the wrong
        // type; the cause is only logged.
        return null;
    }

    /**
     * Returns the operation's properties, or null for an unknown name.
     */
    public Properties getOperationProperties(String strName)
    {
        // The stored object itself is returned, so changes an operation makes to it are seen by
        // later calls.
        return (Properties) m_hmOperationProperties.get(strName);
    }

    /**
     * Turns a null from getOperation into an exception, so enroll and deenroll stop with a message
     * naming the operation.
     */
    private EnrollmentOperationInterface getRequiredOperation(String szName) throws NmmOperationException
    {
        EnrollmentOperationInterface operation = getOperation(szName);
        if (operation == null)
        {
            throw new NmmOperationException("Unable to create enrollment operation " + szName);
        }
        return operation;
    }
}
