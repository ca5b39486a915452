package com.valtarex.dsrPlugin.helpers;

import com.valtarex.protocols.snmp.MibXmlLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Convenience class for loading SNMP MIB XML files.
 */
public class PluginMibLoader {
    /**
     * Shared by all callers. The path is joined to the file name with no separator added, so it
     * needs a trailing slash.
     */
    protected static String mibPath = "mibs/";
    public String m_basePath;

    ///////////////////////////////////////////////////////////////////////////
    // private

    private PluginMibLoader() {
    }

    ///////////////////////////////////////////////////////////////////////////
    // public

    /**
     * Set the default path for MIB XML files
     *
     * @param path
     */
    public static void setMibPath(String path) {
        // Affects later loadMib(file) calls from every caller, since the field is static.
        mibPath = path;
    }

    /**
     * Load a MIB xml file using the default path.
     *
     * @param file
     * @throws java.io.IOException
     */
    public static void loadMib(String file)
            throws IOException {
        loadMib(mibPath, file);
    }

    /**
     * Load a MIB xml file from a specific classpath location
     *
     * @param path
     * @param file
     * @throws java.io.IOException
     */
    public static void loadMib(String path, String file)
            throws IOException {
        // check '.xml' extension
        if (!file.endsWith(".xml")) {
            // The check is case-sensitive: "foo" becomes "foo.xml", but "foo.XML" becomes
            // "foo.XML.xml".
            file += ".xml";
        }

        // get resource as input stream
        java.io.InputStream is = Thread.currentThread()
                .getContextClassLoader().getResourceAsStream(path + file);

        //load the stream
        MibXmlLoader.loadMib(is);
    }

}
