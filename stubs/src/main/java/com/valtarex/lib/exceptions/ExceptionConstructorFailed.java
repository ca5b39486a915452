/*
 * Stand-in for the maker's utility library (com.valtarex.lib), which is not part of this project.
 */
package com.valtarex.lib.exceptions;

/**
 * A checked failure of the maker's libraries.
 */
public class ExceptionConstructorFailed extends Exception
{
    /** Creates the exception with no message. */
    public ExceptionConstructorFailed()
    {
        super();
    }

    /**
     * @param cause why it failed
     */
    public ExceptionConstructorFailed(Throwable cause)
    {
        super(cause);
    }
}
