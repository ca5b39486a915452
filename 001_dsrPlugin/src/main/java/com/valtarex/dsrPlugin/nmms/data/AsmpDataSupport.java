package com.valtarex.dsrPlugin.nmms.data;

import com.valtarex.dsrPlugin.helpers.XmlHelper;
import com.valtarex.dsrPlugin.nmms.interfaces.DataFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.DataFieldInfo;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmCommunicationException;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;
import com.valtarex.protocols.asmp.AsmpMibAccess;
import com.valtarex.protocols.snmp.MibMap;
import com.valtarex.protocols.snmp.MibObject;
import com.valtarex.protocols.snmp.MibRegistry;
import com.valtarex.protocols.snmp.SnmpOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The Data feature over ASMP: reads and writes a unit's Data fields as MIB objects. Each field
 * name is mapped to its MIB object by the field map that the feature's "fields" attribute names
 * on the class path; a field with no entry is used as the object name itself. A field's index
 * part ("[3]", "[2.5]", "[]", "[2][]") is kept as written, and results are keyed by the fields
 * exactly as requested: a cell or scalar by its value, a column by a map keyed "[i]" or "[i.j]".
 */
public class AsmpDataSupport implements DataFeatureInterface
{
    private static final String TRACE_CONTEXT = "AsmpDataSupport";

    /** Data field name to MIB object name (the object may carry a fixed first index). */
    protected HashMap m_hmFieldObjects = new HashMap();

    /**
     * Creates the feature; init loads its field map.
     */
    public AsmpDataSupport()
    {
        super();
    }

    /**
     * Loads the field map named by the feature element's "fields" attribute, a class path
     * resource holding &lt;field name="..." object="..."/&gt; elements.
     *
     * @param nmm the NMM the feature belongs to
     * @param xmlRep the feature element
     * @throws ExceptionRequestFailed if the field map cannot be found or read
     */
    @Override
    public void init(Nmm nmm, Element xmlRep) throws ExceptionRequestFailed
    {
        String szFields = xmlRep.getAttribute("fields");
        Trace.logInfo(TRACE_CONTEXT, "init() field map " + szFields);
        InputStream is = null;
        // An empty attribute skips the lookup, so it gives the same error as a resource that is
        // not on the class path.
        if (szFields.length() != 0)
        {
            is = Thread.currentThread().getContextClassLoader().getResourceAsStream(szFields);
        }
        if (is == null)
        {
            Trace.logError(TRACE_CONTEXT, "Field map not found: " + szFields);
            throw new ExceptionRequestFailed("Field map not found: " + szFields);
        }
        try
        {
            // The field map is decoded as UTF-8 whatever the platform charset.
            Document doc = XmlHelper.readDocument(new InputStreamReader(is, "UTF-8"));
            Iterator iter = XmlHelper.getChildElements(doc.getDocumentElement(), "field").iterator();
            while (iter.hasNext())
            {
                Element field = (Element) iter.next();
                m_hmFieldObjects.put(field.getAttribute("name"), field.getAttribute("object"));
            }
        }
        catch (IOException ioe)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to read the field map " + szFields, ioe);
            throw new ExceptionRequestFailed(ioe);
        }
        catch (SAXException saxe)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to parse the field map " + szFields, saxe);
            throw new ExceptionRequestFailed(saxe);
        }
        finally
        {
            try
            {
                // is cannot be null here, since a null stream threw before the try.
                is.close();
            }
            catch (IOException ioe)
            {
                // nothing more to read
            }
        }
    }

    /**
     * Reads one field.
     *
     * @param unit the unit to read from
     * @param strField the field id, with its index if any
     * @return the field's value (a map keyed "[i]" for a column), or null if the unit has none
     * @throws NmmOperationException if the read fails
     */
    @Override
    public Object get(Unit unit, String strField) throws NmmOperationException
    {
        HashSet setFields = new HashSet();
        // The single-field read goes through the batched path; a field with no value comes back as
        // null.
        setFields.add(strField);
        return get(unit, setFields).get(strField);
    }

    /**
     * Reads the given fields in one request.
     *
     * @param unit the unit to read from
     * @param setFields the field ids, each with its index if any
     * @return the values keyed by the field ids as given; a field the unit has no value for is
     *         left out
     * @throws NmmOperationException if a field is unknown or the read fails
     *         (NmmCommunicationException if the unit cannot be reached or refuses the request)
     */
    @Override
    public Map get(Unit unit, Set setFields) throws NmmOperationException
    {
        // field id to MIB name, in the caller's order
        LinkedHashMap hmNames = new LinkedHashMap();
        Iterator iter = setFields.iterator();
        while (iter.hasNext())
        {
            String szField = (String) iter.next();
            // Every id is resolved before connecting, so one unknown field fails the whole request
            // without contacting the unit.
            hmNames.put(szField, getMibName(szField));
        }

        HashMap hmValues = new HashMap();
        NmmAsmpConnection conn = new NmmAsmpConnection();
        try
        {
            conn.openConnection(unit);
            AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
            // The set removes repeated MIB names. Ids that resolve to the same name are requested
            // once, and each gets that value.
            MibMap mm = ama.get(new LinkedHashSet(hmNames.values()));

            // each field takes the value of its own MIB name, so the keys are the requested ids
            iter = hmNames.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                Object value = mm.get(entry.getValue());
                // Fields without a value are left out rather than stored as null.
                if (value != null)
                {
                    hmValues.put(entry.getKey(), value);
                }
            }
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to get data fields " + setFields, soe);
            throw new NmmCommunicationException(soe);
        }
        catch (IOException ioe)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to get data fields " + setFields, ioe);
            throw new NmmCommunicationException(ioe);
        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to get data fields " + setFields, e);
            throw new NmmOperationException(e);
        }
        finally
        {
            conn.closeQuietly();
        }
        return hmValues;
    }

    /**
     * Writes one field.
     *
     * @param unit the unit to write to
     * @param strField the field id, with its index if any
     * @param value the value to write
     * @throws NmmOperationException if the write fails
     */
    @Override
    public void set(Unit unit, String strField, Object value) throws NmmOperationException
    {
        HashMap map = new HashMap();
        map.put(strField, value);
        set(unit, map);
    }

    /**
     * Writes the given fields in one request, in the map's order.
     *
     * @param unit the unit to write to
     * @param map field ids (each with its index if any) to the values to write
     * @throws NmmOperationException if a field is unknown or the write fails
     *         (NmmCommunicationException if the unit cannot be reached or refuses the request)
     */
    @Override
    public void set(Unit unit, Map map) throws NmmOperationException
    {
        // Keeps the caller's map order for the request. Ids resolving to the same MIB name
        // collapse to one entry, and the later value wins.
        LinkedHashMap hmMibValues = new LinkedHashMap();
        Iterator iter = map.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry entry = (Map.Entry) iter.next();
            // Names are resolved before connecting, so an unknown field means nothing is written.
            hmMibValues.put(getMibName((String) entry.getKey()), entry.getValue());
        }

        NmmAsmpConnection conn = new NmmAsmpConnection();
        try
        {
            conn.openConnection(unit);
            AsmpMibAccess ama = new AsmpMibAccess(conn.getAsmpSession());
            // All values go out in one set request.
            ama.set(hmMibValues);
        }
        catch (SnmpOperationException soe)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to set data fields " + map.keySet(), soe);
            throw new NmmCommunicationException(soe);
        }
        catch (IOException ioe)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to set data fields " + map.keySet(), ioe);
            throw new NmmCommunicationException(ioe);
        }
        catch (Exception e)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to set data fields " + map.keySet(), e);
            throw new NmmOperationException(e);
        }
        finally
        {
            conn.closeQuietly();
        }
    }

    /**
     * Describes a field from its MIB object's definition: an enumerated object gives an
     * EnumDataFieldInfo with its labels in MIB order; read-write and write-only objects are
     * writeable.
     *
     * @param unit the unit the field belongs to (the definition does not depend on it)
     * @param strField the field id; an index part is ignored
     * @return the field's info, or null if no loaded MIB defines the field's object
     * @throws NmmOperationException never thrown here; declared by the interface
     */
    @Override
    public DataFieldInfo getFieldInfo(Unit unit, String strField) throws NmmOperationException
    {
        MibObject mo = getMibObject(strField);
        if (mo == null)
        {
            return null;
        }
        // Any access other than "read-only" counts as writeable.
        boolean bWriteable = !"read-only".equals(mo.getAccess());
        if (!mo.getLabels().isEmpty())
        {
            // Labels keep the order the MIB object gives them; the set drops repeated labels.
            return new EnumDataFieldInfo(bWriteable, new LinkedHashSet(mo.getLabels().values()));
        }
        return new DataFieldInfo(bWriteable);
    }

    /**
     * Returns the MIB object a field name maps to: its field map entry, else the name itself.
     */
    protected String getObjectName(String szName)
    {
        String szObject = (String) m_hmFieldObjects.get(szName);
        // Unmapped names are used directly as MIB object names.
        return (szObject != null) ? szObject : szName;
    }

    /**
     * Returns the MIB name of a field id: its object followed by the id's index part as written,
     * e.g. "spcSocketControl[2.5]" gives "dsrSpcSocketTableControl[2.5]".
     *
     * @throws NmmOperationException if no loaded MIB defines the field's object
     */
    protected String getMibName(String szField) throws NmmOperationException
    {
        // The field's object is validated before the name is built, so only defined objects are
        // ever addressed.
        if (getMibObject(szField) == null)
        {
            Trace.logError(TRACE_CONTEXT, "Unknown data field " + szField);
            throw new NmmOperationException("Unknown data field " + szField);
        }
        String szName = new FieldName(szField).getName();
        // The id's index part is appended after the mapped object. For example, object "x[1]" with
        // field id "f[]" gives "x[1][]".
        return getObjectName(szName) + szField.substring(szName.length());
    }

    /**
     * Returns the definition of a field id's MIB object from the loaded MIB files, or null if
     * none defines it.
     */
    private MibObject getMibObject(String szField)
    {
        // The index part of the id is dropped first because the field map is keyed by plain names.
        String szObject = getObjectName(new FieldName(szField).getName());
        // an object with a fixed first index is looked up without it
        return MibRegistry.getDefault().getObject(new FieldName(szObject).getName());
    }
}
