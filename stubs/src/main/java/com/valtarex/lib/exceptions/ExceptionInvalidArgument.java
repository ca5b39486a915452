/*
 * Stand-in for the maker's utility library (com.valtarex.lib), which is not part of this project.
 */
package com.valtarex.lib.exceptions;

/**
 * A checked failure of the maker's libraries.
 */
public class ExceptionInvalidArgument extends Exception
{
    /**
     * @param szMessage what failed
     */
    public ExceptionInvalidArgument(String szMessage)
    {
        super(szMessage);
    }
}
