package com.valtarex.dsrPlugin.nmms.configfile;

import com.valtarex.dsrPlugin.nmms.interfaces.UpgradeFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.User;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Pushes a firmware image to the appliance over ASMP. The feature element names the file column
 * (fileOid), the reboot-required column (rebootRequiredOid) and the file table row the image goes
 * to (fileIndex): the appliance's own firmware, or the firmware it passes on to its power devices.
 */
public class AsmpUpgradeSupport implements UpgradeFeatureInterface
{
    private final static String TRACE_CONTEXT = "AsmpUpgradeSupport";

    protected String m_szFileOid = null;
    protected String m_szRebootRequiredOid = null;
    /**
     * Stays 0 until init sets it; every upgrade through this feature writes this one row.
     */
    protected int m_nFileIndex = 0;

    /**
     * Reads the fileOid, rebootRequiredOid and fileIndex attributes; all are required.
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
        m_szFileOid = interfaceElement.getAttribute("fileOid");
        m_szRebootRequiredOid = interfaceElement.getAttribute("rebootRequiredOid");
        try
        {
            // parseInt rejects an empty string, so a missing fileIndex fails here, before the OID
            // check.
            m_nFileIndex = Integer.parseInt(interfaceElement.getAttribute("fileIndex"));
        }
        catch (NumberFormatException nfe)
        {
            Trace.logError(TRACE_CONTEXT, "fileIndex is empty or non-numeric");
            throw new ExceptionRequestFailed("fileIndex attribute");
        }
        if ((m_szFileOid.length() == 0) || (m_szRebootRequiredOid.length() == 0))
        {
            Trace.logError(TRACE_CONTEXT, "Invalid attributes...");
            throw new ExceptionRequestFailed("fileOid and rebootRequiredOid attributes are required");
        }
    }

    /**
     * Writes the whole image to the unit.
     *
     * @return map with "AvctReboot" (Boolean): whether the unit must reboot to run the image
     */
    public Map upgrade(Unit unit, User user, InputStream image) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "upgrade " + unit.getName() + " with file " + m_nFileIndex);
        byte[] abyImage;
        try
        {
            // The image is read in full before the unit is contacted, so a stream failure writes
            // nothing.
            abyImage = image.readAllBytes();
        }
        catch (IOException ioException)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to read the firmware image", ioException);
            throw new NmmOperationException(ioException);
        }
        // The reboot flag comes from the reboot cell of the same row the image went to.
        boolean bReboot = AsmpFileTransfer.write(unit, m_szFileOid, m_szRebootRequiredOid, m_nFileIndex, abyImage);

        Map resultMap = new HashMap();
        // The result key and Boolean type match the map ConfigTemplateSupport returns.
        resultMap.put("AvctReboot", Boolean.valueOf(bReboot));
        return resultMap;
    }
}
