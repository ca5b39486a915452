package com.valtarex.dsrPlugin.nmms.configfile;

import com.valtarex.dsrPlugin.nmms.interfaces.ConfigFileFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * Retrieves and restores the unit's configuration, user database and configuration template files
 * over ASMP. The file table row is the file type (CONFIGURATION, USER_DATABASE or
 * TEMPLATE_CONFIGURATION); the feature element names the file column (fileOid) and the
 * reboot-required column (rebootRequiredOid).
 */
public class AsmpConfigFileSupport implements ConfigFileFeatureInterface
{
    private final static String TRACE_CONTEXT = "AsmpConfigFileSupport";

    protected Nmm m_nmm = null;
    protected String m_szFileOid = null;
    protected String m_szRebootRequiredOid = null;

    /**
     * Reads the fileOid and rebootRequiredOid attributes; both are required.
     */
    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT, "init()");
        m_nmm = nmm;
        m_szFileOid = interfaceElement.getAttribute("fileOid");
        m_szRebootRequiredOid = interfaceElement.getAttribute("rebootRequiredOid");
        // A missing attribute reads as an empty string, so a missing OID and an empty one both
        // stop init here rather than failing later at the first transfer.
        if ((m_szFileOid.length() == 0) || (m_szRebootRequiredOid.length() == 0))
        {
            Trace.logError(TRACE_CONTEXT, "Invalid attributes...");
            throw new ExceptionRequestFailed("fileOid and rebootRequiredOid attributes are required");
        }
    }

    /**
     * Returns the unit's file of the given type.
     */
    public byte[] retrieveFile(Unit unit, int configType) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "retrieveFile " + configType + " from " + unit.getName());
        // The type is checked before any connection is opened, so an unsupported type never
        // reaches the unit.
        checkFileType(configType);
        // The file type is also the row index of the file table, so the type number selects the
        // row.
        return AsmpFileTransfer.read(unit, m_szFileOid, configType);
    }

    /**
     * Writes the file to the unit.
     *
     * @return true when the unit must reboot to use it
     */
    public boolean restoreFile(Unit unit, byte[] rgConfigData, int configType) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "restoreFile " + configType + " to " + unit.getName());
        checkFileType(configType);
        return AsmpFileTransfer.write(unit, m_szFileOid, m_szRebootRequiredOid, configType, rgConfigData);
    }

    /**
     * Reads the whole stream and writes it to the unit. The callers pass the file type as the
     * third argument.
     *
     * @return true when the unit must reboot to use the file
     */
    public boolean restoreFile(Unit unit, InputStream inStream, int configType) throws NmmOperationException
    {
        byte[] abyFile;
        try
        {
            // The whole file is held in memory and written to the unit in one set.
            abyFile = inStream.readAllBytes();
        }
        catch (IOException ioException)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to read the file to restore", ioException);
            throw new NmmOperationException(ioException);
        }
        // Delegating means the type check and the write live in one place for both overloads.
        return restoreFile(unit, abyFile, configType);
    }

    /**
     * True when the NMM names a user database file type.
     */
    public boolean isUserDBToolSupport(Unit unit) throws NmmOperationException
    {
        // Support depends only on the NMM definition; the unit argument is not read.
        return m_nmm.getId("userdbFile") != null;
    }

    /**
     * True when the NMM names a configuration file type.
     */
    public boolean isConfigurationToolSupport(Unit unit) throws NmmOperationException
    {
        return m_nmm.getId("configFile") != null;
    }

    /**
     * True when the NMM names a configuration template file type.
     */
    public boolean isConfigurationTemplateToolSupport(Unit unit) throws NmmOperationException
    {
        return m_nmm.getId("configTemplateFile") != null;
    }

    /**
     * Only the three file types of the interface are files of the unit.
     */
    private void checkFileType(int configType) throws NmmOperationException
    {
        // Any other value would address a row outside the three file rows.
        if ((configType != CONFIGURATION) && (configType != USER_DATABASE)
            && (configType != TEMPLATE_CONFIGURATION))
        {
            Trace.logError(TRACE_CONTEXT, "Unsupported file type " + configType);
            throw new NmmOperationException("Unsupported file type " + configType);
        }
    }
}
