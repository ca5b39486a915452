package com.valtarex.dsrPlugin.nmms.configtemplates;

import com.valtarex.dsrPlugin.nmms.interfaces.ConfigFileFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Configuration templates: a template is retrieved from a unit and written to other units to
 * provision them, or to a unit that replaces the one it came from. The template file is moved
 * through the ConfigFile feature of the unit's Nmm as file type TEMPLATE_CONFIGURATION.
 */
public class ConfigTemplateSupport
{
    private static final String TRACE_CONTEXT = "ConfigTemplateSupport"; //$NON-NLS-1$

    /**
     * Retrieves the configuration template of a unit.
     *
     * @param unit  the unit
     * @return      the template
     * @throws NmmOperationException if the unit has no ConfigFile feature or the retrieval fails
     */
    public byte[] retrieveTemplate(Unit unit) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "Retrieving the configuration template of " + unit.getName()); //$NON-NLS-1$
        // The template moves through the ConfigFile feature as file type TEMPLATE_CONFIGURATION.
        return(getConfigFileFeature(unit).retrieveFile(unit,
            ConfigFileFeatureInterface.TEMPLATE_CONFIGURATION));
    }

    /**
     * Writes a configuration template to each of the units.
     *
     * @param units    the units to provision
     * @param istream  the template
     * @return         a map with "AvctReboot" (Boolean), true if any unit needs a reboot
     * @throws NmmOperationException if the template cannot be read or written to a unit
     */
    public Map provisionUnit(List<Unit> units, InputStream istream) throws NmmOperationException
    {
        // The stream can be consumed only once, so it is read before the loop and every unit gets
        // the same bytes. With an empty list the stream is still read, and AvctReboot is false.
        byte[] abyTemplate = readTemplate(istream);
        boolean bReboot = false;
        Iterator<Unit> iter = units.iterator();
        while(iter.hasNext())
        {
            Unit unit = iter.next();
            Trace.logInfo(TRACE_CONTEXT, "Provisioning " + unit.getName() + " from a configuration template"); //$NON-NLS-1$ //$NON-NLS-2$
            // |= does not short-circuit, so every unit is written whatever earlier units returned.
            // A unit that throws ends the loop: units already written keep the template and later
            // ones are not touched.
            bReboot |= restoreTemplate(unit, abyTemplate);
        }
        return(createResultMap(bReboot));
    }

    /**
     * Writes the configuration template of a replaced unit to the unit that replaces it.
     *
     * @param unit     the replacing unit
     * @param istream  the template
     * @return         a map with "AvctReboot" (Boolean), true if the unit needs a reboot
     * @throws NmmOperationException if the template cannot be read or written to the unit
     */
    public Map replaceUnit(Unit unit, InputStream istream) throws NmmOperationException
    {
        Trace.logInfo(TRACE_CONTEXT, "Replacing " + unit.getName() + " from a configuration template"); //$NON-NLS-1$ //$NON-NLS-2$
        // The arguments are evaluated first, so a null or unreadable stream fails before the
        // unit's feature is looked up.
        return(createResultMap(restoreTemplate(unit, readTemplate(istream))));
    }

    /**
     * Writes the template to the unit; returns whether the unit needs a reboot.
     */
    private boolean restoreTemplate(Unit unit, byte[] abyTemplate) throws NmmOperationException
    {
        return(getConfigFileFeature(unit).restoreFile(unit, abyTemplate,
            ConfigFileFeatureInterface.TEMPLATE_CONFIGURATION));
    }

    /**
     * Gets the ConfigFile feature of the unit's Nmm.
     */
    private ConfigFileFeatureInterface getConfigFileFeature(Unit unit) throws NmmOperationException
    {
        ConfigFileFeatureInterface cfi = null;
        // A unit with no Nmm is reported the same way as one whose Nmm has no ConfigFile feature.
        if(unit.getNmm() != null)
        {
            cfi = (ConfigFileFeatureInterface)unit.getNmm().getFeatureInterface(ConfigFileFeatureInterface.FEATURE_NAME);
        }
        if(cfi == null)
        {
            Trace.logError(TRACE_CONTEXT, "No ConfigFile feature for " + unit.getName()); //$NON-NLS-1$
            throw new NmmOperationException("Unable to find Configuration Feature interface for " + unit.getName()); //$NON-NLS-1$
        }
        return(cfi);
    }

    /**
     * Reads the whole template from the stream.
     */
    private byte[] readTemplate(InputStream istream) throws NmmOperationException
    {
        // Checked explicitly so the error names the missing template.
        if(istream == null)
        {
            throw new NmmOperationException("No configuration template given"); //$NON-NLS-1$
        }
        try
        {
            return(istream.readAllBytes());
        }
        catch(IOException ioe)
        {
            Trace.logError(TRACE_CONTEXT, "Unable to read the configuration template", ioe); //$NON-NLS-1$
            throw new NmmOperationException(ioe);
        }
    }

    /**
     * Builds the result handed back to the host.
     */
    private Map createResultMap(boolean bReboot)
    {
        Map resultMap = new HashMap();
        resultMap.put("AvctReboot", Boolean.valueOf(bReboot)); //$NON-NLS-1$
        return(resultMap);
    }
}
