/*
 * Stand-in for the host application's API (not part of this project): a plug-in's web request
 * handler. The plug-in offers none, so it has no members.
 */
package com.valtarex.dsview.external.nmmapi;

/**
 * A plug-in's handler of web requests.
 */
public interface WebRequestInterface
{
}
