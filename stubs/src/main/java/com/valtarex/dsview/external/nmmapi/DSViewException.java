/*
 * Stand-in for the host application's API (not part of this project): the host's checked error.
 */
package com.valtarex.dsview.external.nmmapi;

/**
 * A failure reported by or to the host.
 */
public class DSViewException extends Exception
{
    /** Creates the exception with no message. */
    public DSViewException()
    {
        super();
    }

    /**
     * @param szMessage what failed
     */
    public DSViewException(String szMessage)
    {
        super(szMessage);
    }

    /**
     * @param nErrorCode the host's error code (1001: classification missing or not supported,
     *            1005: function not supported)
     */
    public DSViewException(int nErrorCode)
    {
        super("error code " + nErrorCode);
    }

    /**
     * @param cause why it failed
     */
    public DSViewException(Throwable cause)
    {
        super(cause);
    }

    /**
     * @param szMessage what failed
     * @param cause why it failed
     */
    public DSViewException(String szMessage, Throwable cause)
    {
        super(szMessage, cause);
    }
}
