package com.valtarex.dsrPlugin.nmms.interfaces;

import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

/**
 * Base Interface for all plug-in features
 */
public interface FeatureInterface
{
	/**
	 * Enrollment XML file initializes each plug-in using the parameters defined for each feature.
	 * For FTP and AvWorks, the NM has a set of functions which are used to convert the XML file
	 * into DOM data structures, but for now (and probably across the board) we will leave that
	 * manipulation to the individual plug-ins.
	 * @param nmm NMM object
	 * @param xmlRep XML representation of the feature parameters.
	 */
	public void init(Nmm nmm, Element xmlRep)
		throws ExceptionRequestFailed;
}
