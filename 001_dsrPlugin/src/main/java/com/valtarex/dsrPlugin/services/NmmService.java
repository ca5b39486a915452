package com.valtarex.dsrPlugin.services;

import com.valtarex.dsrPlugin.helpers.XmlHelper;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Registry of the Nmms known to the plug-in. Each Nmm is read from an NMM file on the class path
 * and built by BuiltInNmmParser; units find theirs by entity type, discovery by sysObjectID or
 * AIDP model.
 */
public class NmmService
{
    private static final String TRACE_CONTEXT = "NmmService";

    /**
     * Built when the class loads, so getInstance needs no lock.
     */
    private static NmmService m_instance = new NmmService();

    /**
     * Class path directory the NMM file names are resolved against, with its trailing slash.
     */
    private String m_szBaseDirectory = "";

    /**
     * The Nmms by uniqueId, in the order added; an Nmm with the same uniqueId replaces the
     * earlier one.
     */
    private LinkedHashMap m_hmNmms = new LinkedHashMap();

    private NmmService()
    {
    }

    /**
     * @return the single registry of the plug-in
     */
    public static NmmService getInstance()
    {
        return m_instance;
    }

    /**
     * Sets the class path directory that later addNmm calls read from. The file name is joined
     * to it with nothing between, so it needs its trailing slash.
     *
     * @param szBaseDirectory the directory, e.g. "com/valtarex/dsrPlugin/xml/nmms/"
     */
    public synchronized void setBaseDirectory(String szBaseDirectory)
    {
        m_szBaseDirectory = szBaseDirectory;
    }

    /**
     * Reads an NMM file from the base directory on the class path, builds its Nmm and registers
     * it. Nmms added before a failing file stay registered.
     *
     * @param szFile the file name, e.g. "dsr1024.xml"
     * @throws NmmOperationException if the file is missing, is not well-formed XML or does not
     *         describe a valid Nmm
     */
    public void addNmm(String szFile) throws NmmOperationException
    {
        String szPath;
        synchronized (this)
        {
            // Only the base directory is read under the lock. Reading and parsing the file run
            // outside it, so lookups are not held up by that I/O.
            szPath = m_szBaseDirectory + szFile;
        }
        Trace.logInfo(TRACE_CONTEXT, "addNmm " + szPath);

        // The calling thread's context class loader must see the file; otherwise the result is
        // null.
        InputStream is = Thread.currentThread().getContextClassLoader().getResourceAsStream(szPath);
        if (is == null)
        {
            Trace.logError(TRACE_CONTEXT, "NMM file not found: " + szPath);
            throw new NmmOperationException("NMM file not found: " + szPath);
        }

        Nmm nmm;
        try
        {
            // The file is decoded as UTF-8 through the Reader, whatever encoding its XML
            // declaration names.
            Document doc = XmlHelper.readDocument(new InputStreamReader(is, "UTF-8"));
            // On any failure here the registry is left as it was.
            nmm = new BuiltInNmmParser(doc.getDocumentElement()).getNmm();
        }
        catch (IOException ioe)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to read NMM file " + szPath, ioe);
            throw new NmmOperationException(ioe);
        }
        catch (SAXException saxe)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to parse NMM file " + szPath, saxe);
            throw new NmmOperationException(saxe);
        }
        catch (ExceptionConstructorFailed ecf)
        {
            Trace.logError(TRACE_CONTEXT, "Invalid NMM file " + szPath, ecf);
            throw new NmmOperationException(ecf);
        }
        finally
        {
            // A failed close is only logged, so it neither hides an exception thrown above nor
            // stops a parsed Nmm from being registered.
            try
            {
                is.close();
            }
            catch (IOException ioe)
            {
                Trace.logError(TRACE_CONTEXT, "Unable to close NMM file " + szPath, ioe);
            }
        }

        synchronized (this)
        {
            // Replacing an entry with the same uniqueId keeps its earlier place in the
            // LinkedHashMap, so the search order of findNmm stays the same.
            m_hmNmms.put(nmm.getId(Nmm.ID_TYPE_UNIQUE_ID), nmm);
        }
        Trace.logInfo(TRACE_CONTEXT, "Added " + nmm);
    }

    /**
     * Finds the Nmm of a host entity type (its nmmApiType id).
     *
     * @param szEntityType the entity type, e.g. "avctDsr1024"
     * @return the Nmm
     * @throws NmmOperationException if no Nmm has that type
     */
    public Nmm findNmmByEntityType(String szEntityType) throws NmmOperationException
    {
        return findNmm(Nmm.ID_TYPE_DSVIEW_API, szEntityType);
    }

    /**
     * Finds the Nmm of an appliance by its sysObjectID (its snmp ids).
     *
     * @param szSysObjId the sysObjectID, e.g. "1.3.6.1.4.1.10418.7.3.1024"
     * @return the Nmm
     * @throws NmmOperationException if no Nmm has that sysObjectID
     */
    public Nmm findNmmBySysObjId(String szSysObjId) throws NmmOperationException
    {
        return findNmm(Nmm.ID_TYPE_SNMP, szSysObjId);
    }

    /**
     * Finds the Nmm of an appliance by its AIDP model (its aidp ids).
     *
     * @param szAidpType the AIDP model as decimal text, e.g. "1024"
     * @return the Nmm
     * @throws NmmOperationException if no Nmm has that model
     */
    public Nmm findNmmByAidpType(String szAidpType) throws NmmOperationException
    {
        return findNmm(Nmm.ID_TYPE_AIDP, szAidpType);
    }

    /**
     * Collects the ids of one type over all registered Nmms.
     *
     * @param szIdType the id type, e.g. "aidp"
     * @return the ids, empty if none
     */
    public synchronized Set getIds(String szIdType)
    {
        // Keeps first-seen order and lists an id held by several Nmms once.
        Set setIds = new LinkedHashSet();
        Iterator iter = m_hmNmms.values().iterator();
        while (iter.hasNext())
        {
            Set setNmmIds = ((Nmm) iter.next()).getIds(szIdType);
            if (setNmmIds != null)
            {
                setIds.addAll(setNmmIds);
            }
        }
        // A new set each call, so changing it does not touch the registry.
        return setIds;
    }

    /**
     * Returns the first registered, usable Nmm that holds the id under the id type.
     */
    private synchronized Nmm findNmm(String szIdType, String szId) throws NmmOperationException
    {
        // A null id matches nothing and goes straight to the exception.
        if (szId != null)
        {
            Iterator iter = m_hmNmms.values().iterator();
            while (iter.hasNext())
            {
                Nmm nmm = (Nmm) iter.next();
                Set setIds = nmm.getIds(szIdType);
                // A disabled or not ready Nmm is skipped, and the search goes on to a later one
                // with the same id. The first in registration order wins.
                if (setIds != null && setIds.contains(szId) && !nmm.isNmmDisabled() && nmm.isNmmReady())
                {
                    return nmm;
                }
            }
        }
        Trace.logError(TRACE_CONTEXT, "No Nmm with " + szIdType + " id " + szId);
        throw new NmmOperationException("No Nmm with " + szIdType + " id " + szId);
    }
}
