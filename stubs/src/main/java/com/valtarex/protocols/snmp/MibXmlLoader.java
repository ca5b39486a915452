/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: reading MIB files.
 */
package com.valtarex.protocols.snmp;

import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a MIB file: a {@code <mib name="...">} element holding {@code <object name oid syntax
 * access indexes>} elements, each with optional {@code <enum value label>} children.
 */
public final class MibXmlLoader
{
    private static final String TRACE_CONTEXT = "MibXmlLoader";

    private MibXmlLoader()
    {
    }

    /**
     * Adds the objects of a MIB file to the default registry. The stream is closed.
     *
     * @param is the MIB file
     * @throws IOException when the stream is null or the file cannot be read or parsed
     */
    public static void loadMib(InputStream is) throws IOException
    {
        List lObjects = readMib(is);
        MibRegistry.getDefault().addAll(lObjects);
        Trace.logInfo(TRACE_CONTEXT, "Loaded " + lObjects.size() + " MIB objects");
    }

    /**
     * Reads the objects of a MIB file. The stream is closed.
     *
     * @param is the MIB file
     * @return the MibObjects in file order
     * @throws IOException when the stream is null or the file cannot be read or parsed
     */
    public static List readMib(InputStream is) throws IOException
    {
        if (is == null)
        {
            throw new IOException("No MIB file to load");
        }
        try
        {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            Element root = builder.parse(is).getDocumentElement();
            if (!"mib".equals(root.getTagName()))
            {
                throw new IOException("Not a MIB file: <" + root.getTagName() + ">");
            }
            List lObjects = new ArrayList();
            NodeList nlObjects = root.getElementsByTagName("object");
            for (int i = 0; i < nlObjects.getLength(); i++)
            {
                lObjects.add(readObject((Element) nlObjects.item(i)));
            }
            return lObjects;
        }
        catch (SAXException | ParserConfigurationException | IllegalArgumentException e)
        {
            throw new IOException("Cannot parse the MIB file: " + e.getMessage(), e);
        }
        finally
        {
            is.close();
        }
    }

    private static MibObject readObject(Element element) throws IOException
    {
        String szName = element.getAttribute("name");
        String szOid = element.getAttribute("oid");
        String szSyntax = element.getAttribute("syntax");
        String szAccess = element.hasAttribute("access") ? element.getAttribute("access") : "read-only";
        String szIndexes = element.hasAttribute("indexes") ? element.getAttribute("indexes") : "0";
        if (szName.length() == 0 || !szOid.matches("[0-9]+(\\.[0-9]+)*")
            || !Arrays.asList(MibObject.SYNTAXES).contains(szSyntax)
            || !Arrays.asList("read-only", "read-write", "write-only").contains(szAccess))
        {
            throw new IOException("Bad MIB object '" + szName + "' oid='" + szOid + "' syntax='" + szSyntax
                + "' access='" + szAccess + "'");
        }
        Map hmLabels = new LinkedHashMap();
        NodeList nlEnums = element.getElementsByTagName("enum");
        for (int i = 0; i < nlEnums.getLength(); i++)
        {
            Element enumElement = (Element) nlEnums.item(i);
            hmLabels.put(Integer.valueOf(enumElement.getAttribute("value")), enumElement.getAttribute("label"));
        }
        return new MibObject(szName, szOid, szSyntax, szAccess, Integer.parseInt(szIndexes), hmLabels);
    }
}
