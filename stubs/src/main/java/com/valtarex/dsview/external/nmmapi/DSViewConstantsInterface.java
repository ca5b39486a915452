/*
 * Stand-in for the host application's API (not part of this project): the host's constants
 * interface. The plug-in uses none of its constants, so it holds none.
 */
package com.valtarex.dsview.external.nmmapi;

/**
 * Marker for classes that use the host's constants.
 */
public interface DSViewConstantsInterface
{
}
