/*
 * Stand-in for the maker's utility library (com.valtarex.lib), which is not part of this project.
 */
package com.valtarex.lib.exceptions;

/**
 * A checked failure of the maker's libraries.
 */
public class ExceptionRequestFailed extends Exception
{
    /** Creates the exception with no message. */
    public ExceptionRequestFailed()
    {
        super();
    }

    /**
     * @param szMessage what failed
     */
    public ExceptionRequestFailed(String szMessage)
    {
        super(szMessage);
    }

    /**
     * @param cause why it failed
     */
    public ExceptionRequestFailed(Throwable cause)
    {
        super(cause);
    }
}
