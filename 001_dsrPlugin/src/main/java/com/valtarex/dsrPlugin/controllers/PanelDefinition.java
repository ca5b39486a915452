package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.XmlHelper;
import com.valtarex.lib.debug.Trace;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Panel definition reads an XML file with the panel definition. It parses the files and creates
 * the mappings and it is used to convert attributes to and from a map.
 */
public class PanelDefinition
{
    /**
     * Panel XML files are loaded from this classpath folder.
     */
    private static final String PANEL_PATH = "com/valtarex/dsrPlugin/panels/";
    private static final Map m_Rpanels = new HashMap();
    private static final Map m_panels;

    static
    {
        // Readers get a read-only view; only loadXmlPanel writes, through m_Rpanels.
        m_panels = Collections.unmodifiableMap(m_Rpanels);
    }

    /**
     * Load the panel definition XML file for the given form id.
     */
    public static void loadXmlPanel(String formid)
    {
        // Accepts a form id with or without the extension, so "networkInfo" and "networkInfo.xml"
        // load the same file.
        if( !formid.endsWith(".xml") ) formid += ".xml";
        InputStream is = Thread.currentThread().getContextClassLoader()
            .getResourceAsStream( PANEL_PATH+formid );
        // The panel is stored under the root element's name attribute, not under the file name.
        loadFile(m_Rpanels, formid, is);
    }

    private static void loadFile(  Map panels, String file, InputStream is )
    {
        Document doc = null;
        InputStreamReader isr = null;
        try
        {
            isr = new InputStreamReader(is);
            doc = XmlHelper.readDocument( isr );
        }
        catch ( Exception ex )
        {
            Trace.logError("Load file:<clinit>", "Error Reading File: "+file);
            // On a read error no panel is registered and getPanelDefinition later returns null for
            // that name.
            return;
        }
        finally
        {
            // Swallows close errors, and the NullPointerException raised if the reader was never
            // created.
            try{ isr.close(); }catch(Exception e){}
        }

        Element rootElem = doc.getDocumentElement();

        if( rootElem.getTagName().equals("panel") )
        {
            String szName = rootElem.getAttribute("name");
            new ArrayList();
            // A second file with the same panel name replaces the earlier definition.
            panels.put( szName, new PanelDefinition( szName, rootElem ) );
        }
        else
        {
            Trace.logError("PanelDefinition:<clinit>", "Error Invalid Root Tag Detected: "+rootElem.getTagName() );
        }
    }

    /**
     * Retrieve the PanelDefinition with the passed in name.
     */
    public static PanelDefinition getPanelDefinition(String szName)
    {
        return (PanelDefinition) m_panels.get( szName );
    }

    private String m_name;
    private Map m_fields;
    private Map m_beans;

    /**
     * Builds an immutable definition; nested "beans" elements become child definitions sharing the
     * parent's name.
     */
    private PanelDefinition( String name, Element config )
    {
        m_name = name;
        // LinkedHashMap keeps fields in document order.
        Map fields = new LinkedHashMap();
        Map beans = new LinkedHashMap();
        NodeList children = config.getChildNodes();
        for( int n=0; n< children.getLength(); n++ )
        {
            Node node = children.item(n);
            // Skips text and comment nodes between elements.
            if( !(node instanceof Element) ) continue;
            Element e = (Element) node;
            if( e.getTagName().equals("field") )
            {
            	// Maps a form property to its MIB data name; a repeated property keeps the last
            	// dataName.
            	fields.put( (e.getAttribute("property")), e.getAttribute("dataName"));
            }
            else if( e.getTagName().equals("beans") )
            {
                beans.put(e.getAttribute("property"),
                    new PanelDefinition( name, e ));
            }
            else
            {
                // Unknown tags are logged and ignored, not treated as fatal.
                Trace.logError("AmpDefinition:<init>", "Error Invalid Tag Detected: "+e.getTagName() );
            }
        }
        m_fields = Collections.unmodifiableMap( fields );
        m_beans = Collections.unmodifiableMap( beans );
    }
    
    public String getName()
    {
        return m_name;
    }

    /**
     * Return the map of fields in the Panel Definition - these are the form fields that will be mapped to the MIB data.
     */
    public Map getFields()
    {
        return m_fields;
    }

    /**
     * Return the map of bean fields in the Panel Definition.
     */
    public Map getBeans()
    {
        return m_beans;
    }

}
