/*
 * Stand-in for the host application's API (not part of this project): a tool's instruction to
 * open the KVM viewer.
 */
package com.valtarex.dsview.external.nmmapi.redirection;

/**
 * Tells the host to open its KVM viewer for the target.
 */
public class AvctKvmRedirection
{
}
