package com.valtarex.dsrPlugin.nmms.interfaces;

/**
 * Feature interface for resynchronizing a unit.  It declares no methods of
 * its own beyond those of FeatureInterface.
 */
public interface ResyncFeatureInterface extends FeatureInterface
{
	/**
	 * Name under which this feature is looked up.
	 */
	final static String FEATURE_NAME = "Resync";
}
