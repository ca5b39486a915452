/*
 * Declares the Rights feature: querying the supported rights, or a single right, for an iBCPath
 * value.
 */
package com.valtarex.dsrPlugin.nmms.interfaces;

import java.util.Set;

public interface RightsFeatureInterface extends FeatureInterface {
	final static String FEATURE_NAME = "Rights";
	
    public Set getSupportedRights(int iBCPath);
	
    public boolean isRightSupported(int iBCPath, int iRight);

}
