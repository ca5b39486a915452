/*
 * Parses and builds DOM documents, serializes them and reads child elements and values.
 * readDocument and createDocument borrow a DocumentBuilder from a fixed pool that is filled when
 * the class loads, and return it in a finally block; getBuilder blocks while the pool is empty.
 * writeDocument and writeElement write elements as text by hand through escapeText, while
 * xmlToByteArray uses a JAXP Transformer instead. The child lookup helpers look only at direct
 * children and compare tag names exactly.
 */
package com.valtarex.dsrPlugin.helpers;

import com.valtarex.dsrPlugin.services.NmmOperationException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Includes several XML helper methods
 */
public class XmlHelper
{
    /**
     * Pool size comes from the system property XmlHelper.BUILDER_POOL_SIZE and defaults to 5. A
     * value of 0 or less leaves the pool empty, so getBuilder blocks with no builder ever
     * returned.
     */
    private static final int BUILDER_POOL_SIZE = Integer.getInteger("XmlHelper.BUILDER_POOL_SIZE", 5).intValue();
    /**
     * Used as a stack of idle builders and as the monitor for wait and notifyAll; every access
     * synchronizes on it.
     */
    private static ArrayList m_alBuilders;
    /**
     * Each builder gets its own factory with the same features. A ParserConfigurationException,
     * for example from a parser that rejects one of these features, is rethrown unchecked, so the
     * class fails to initialize.
     */
    static
    {
        m_alBuilders = new ArrayList(BUILDER_POOL_SIZE);
        try
        {
            for (int nIdx = 0; nIdx < BUILDER_POOL_SIZE; nIdx++)
            {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities or load external DTDs while parsing
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                m_alBuilders.add(factory.newDocumentBuilder());
            }
        }
        catch (ParserConfigurationException pce)
        {
            throw new RuntimeException(pce);
        }
    }

    /**
     * Only static helpers; the class is not instantiated.
     */
    private XmlHelper()
    {
    }

    /**
     * Waits while the pool is empty. An interrupt during the wait is noted and the loop keeps
     * waiting, so the method always returns a builder. Builders are taken from the end of the
     * list.
     */
    private static DocumentBuilder getBuilder()
    {
        DocumentBuilder builder;
        boolean bInterrupted = false;
        synchronized (m_alBuilders)
        {
            while (m_alBuilders.size() == 0)
            {
                try
                {
                    m_alBuilders.wait();
                }
                catch (InterruptedException ie)
                {
                    bInterrupted = true;
                }
            }
            builder = (DocumentBuilder)m_alBuilders.remove(m_alBuilders.size() - 1);
        }
        if (bInterrupted)
        {
            // restore the interrupt for the caller to see
            Thread.currentThread().interrupt();
        }
        return builder;
    }

    /**
     * Must be called exactly once for each getBuilder, or the pool shrinks. Returning the same
     * builder twice would put it in the pool twice. notifyAll wakes all threads waiting in
     * getBuilder.
     */
    private static void releaseBuilder(DocumentBuilder docBuilder)
    {
        synchronized (m_alBuilders)
        {
            m_alBuilders.add(docBuilder);
            m_alBuilders.notifyAll();
        }
    }

    /**
     * The builder goes back to the pool even when parsing throws.
     */
    public static Document readDocument(Reader reader)
        throws IOException, SAXException
    {
        DocumentBuilder docBuilder = getBuilder();
        try
        {
            return docBuilder.parse(new InputSource(reader));
        }
        finally
        {
            releaseBuilder(docBuilder);
        }
    }

    /**
     * The declaration names no encoding. The writer is flushed but not closed, so the caller still
     * owns it.
     */
    public static void writeDocument(Document document, Writer writer)
        throws IOException
    {
        // Write the XML declaration before the root element
        writer.write("<?xml version=\"1.0\"?>");
        writeElement(document.getDocumentElement(), writer);
        writer.flush();
    }

    /**
     * Writes the element recursively. An element without children becomes self-closing, for
     * example <a x="1"/>. Comments, processing instructions and other node types are not written.
     */
    public static void writeElement(Element element, Writer writer)
        throws IOException
    {
        // An element holding only an empty text node still has a child, so it is written as
        // <a></a>.
        boolean bUnary = !element.hasChildNodes();
        writer.write('<');
        writer.write(element.getTagName());
        NamedNodeMap attrs = element.getAttributes();
        for (int nIdx = 0; nIdx < attrs.getLength(); nIdx++)
        {
            Attr attr = (Attr)attrs.item(nIdx);
            writer.write(' ');
            writer.write(attr.getName());
            writer.write("=\"");
            writer.write(escapeText(attr.getValue()));
            writer.write('"');
        }
        if (bUnary)
        {
            writer.write("/>");
        }
        else
        {
            writer.write('>');
            NodeList nl = element.getChildNodes();
            for (int nIdx = 0; nIdx < nl.getLength(); nIdx++)
            {
                Node node = nl.item(nIdx);
                if (node instanceof Element)
                {
                    writeElement((Element)node, writer);
                }
                else if (node instanceof CDATASection)
                {
                    writer.write("<![CDATA[");
                    // CDATA content is written as is, without escaping.
                    writer.write(((Text)node).getData());
                    writer.write("]]>");
                }
                else if (node instanceof Text)
                {
                    writer.write(escapeText(((Text)node).getData()));
                }
            }
            writer.write("</");
            writer.write(element.getTagName());
            writer.write('>');
        }
    }

    /**
     * Replaces the five XML special characters with entities and copies everything else, so a<"b"
     * becomes a&lt;&quot;b&quot;. szText must not be null. The buffer starts at the input length
     * and grows when entities are added.
     */
    public static String escapeText(String szText)
    {
        StringBuffer sb = new StringBuffer(szText.length());
        for (int nIdx = 0; nIdx < szText.length(); nIdx++)
        {
            char ch = szText.charAt(nIdx);
            switch (ch)
            {
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '&':
                sb.append("&amp;");
                break;
            case '\'':
                sb.append("&apos;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            default:
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * The builder is needed only for newDocument, so it goes back to the pool before the root
     * element is added.
     */
    public static Document createDocument(String szRootElementName)
    {
        DocumentBuilder docBuilder = getBuilder();
        Document document;
        try
        {
            document = docBuilder.newDocument();
        }
        finally
        {
            releaseBuilder(docBuilder);
        }
        Element rootElement = document.createElement(szRootElementName);
        document.appendChild(rootElement);
        return document;
    }

    public static Element createChildElement(Element parent, String szName)
    {
        Element child = parent.getOwnerDocument().createElement(szName);
        parent.appendChild(child);
        return child;
    }

    /**
     * The value is stored as a text node unescaped; writeElement escapes it when writing.
     */
    public static void createChildValue(Element parent, String szName, String szValue)
    {
        Element child = createChildElement(parent, szName);
        child.appendChild(parent.getOwnerDocument().createTextNode(szValue));
    }

    /**
     * Returns the direct children with exactly this tag, in document order; the list is empty when
     * none match.
     */
    public static List getChildElements(Element parent, String szName)
    {
        List elements = new ArrayList();
        NodeList nl = parent.getChildNodes();
        for (int x = 0; x < nl.getLength(); x++)
        {
            Node n = nl.item(x);
            if ((n instanceof Element) && ((Element)n).getTagName().equals(szName))
                elements.add(n);
        }
        return elements;
    }

    /**
     * First direct child with this tag, or null.
     */
    public static Element getChildElement(Element parent, String szName)
    {
        NodeList nl = parent.getChildNodes();
        for (int x = 0; x < nl.getLength(); x++)
        {
            Node n = nl.item(x);
            if ((n instanceof Element) && ((Element)n).getTagName().equals(szName))
                return (Element)n;
        }
        return null;
    }

    /**
     * First direct child whose tag and named attribute both equal the given values, or null.
     */
    public static Element getChildElement(Element parent, String szName, String szAttribName, String szAttribValue)
    {
        NodeList nl = parent.getChildNodes();
        for (int x = 0; x < nl.getLength(); x++)
        {
            Node n = nl.item(x);
            if ((n instanceof Element) && ((Element)n).getTagName().equals(szName) &&
                    ((Element)n).getAttribute(szAttribName).equals(szAttribValue))
            {
                return (Element)n;
            }
        }
        return null;
    }

    /**
     * Returns the data of only the first Text child, which can be a CDATA section. Text split over
     * several nodes returns just its first part. The result is null when the element is missing or
     * has no text.
     */
    public static String getChildValue(Element parent, String szName)
    {
        Element elem = getChildElement(parent, szName);
        if (elem != null)
        {
            NodeList nl = elem.getChildNodes();
            for (int x = 0; x < nl.getLength(); x++)
            {
                Node n = nl.item(x);
                if (n instanceof Text)
                    return ((Text)n).getData();
            }
        }
        return null;
    }
    /**
     * A new identity Transformer is created on each call. A TransformerException is wrapped in
     * NmmOperationException.
     */
    public static byte[] xmlToByteArray(Document document) throws NmmOperationException 
    {
	    String szXml = null;
	    StringWriter sw = new StringWriter();
	    try
	    {
	        Transformer serializer = TransformerFactory.newInstance().newTransformer();
	        serializer.transform(new DOMSource(document),new StreamResult(sw));
	    }
	    catch(TransformerException tcex)
	    {
	        throw new NmmOperationException(tcex);
	    }
	    szXml = sw.toString();
	    // Encoded as UTF-8, the encoding the Transformer declares by default.
	    return szXml.getBytes(StandardCharsets.UTF_8);
    }
}
