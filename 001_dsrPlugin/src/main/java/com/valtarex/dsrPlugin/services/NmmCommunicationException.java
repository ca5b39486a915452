/*
 * Signals a failure to communicate with an Nmm, carrying a message, a resource key with arguments
 * for a readable error, and an optional cause. Each constructor forwards to NmmOperationException
 * and fills in DEFAULT_RESOURCE_KEY where no key is given.
 */
package com.valtarex.dsrPlugin.services;

/**
 *  An exception that can occur during communication with the Nmm.
 *
 *  The message and resource key are used to attempt a
 *  user-friendly message.
 */

public class NmmCommunicationException extends NmmOperationException
{
    public static final String DEFAULT_RESOURCE_KEY = "errors.unit.unable.communicate";

    public NmmCommunicationException(String szMsgResourceKey, 
                                     Object[] aoMsgArguments,
                                     Throwable tException)
    {
        super(szMsgResourceKey, aoMsgArguments, tException);
    }

    public NmmCommunicationException(String szExceptionMsg, 
                                     String szMsgResourceKey,
                                     Throwable tException)
    {
        super(szExceptionMsg, szMsgResourceKey, tException);
    }

    public NmmCommunicationException(String szExceptionMsg, 
                                     String szMsgResourceKey,
                                     Object[] aoMsgArguments,
                                     Throwable tException)
    {
        super(szExceptionMsg, szMsgResourceKey, aoMsgArguments, tException);
    }

    public NmmCommunicationException(Throwable tException)
    {
        // The (Object[]) cast picks the superclass constructor that takes a resource key and
        // arguments, since a bare null would also fit the one that takes a message and a key.
        super(DEFAULT_RESOURCE_KEY, (Object[]) null, tException);
    }

    public NmmCommunicationException(String szMsgResourceKey, Object[] aoMsgArguments)
    {
        super(szMsgResourceKey, aoMsgArguments);
    }

    public NmmCommunicationException(String szExceptionMsg, String szMsgResourceKey)
    {
        super(szExceptionMsg, szMsgResourceKey);
    }

    public NmmCommunicationException(String szExceptionMsg)
    {
        // A message alone is paired with the default key, so callers still get a resource key for
        // display.
        super(szExceptionMsg, DEFAULT_RESOURCE_KEY);
    }

    public NmmCommunicationException()
    {
        // Uses the same cast as above to select the key-and-arguments form, here with no
        // arguments.
        super(DEFAULT_RESOURCE_KEY, (Object[]) null);
    }

    public NmmCommunicationException(String szExceptionMsg, Throwable tException)
    {
        // No resource key is chosen here; the message and cause go straight to the superclass.
        super(szExceptionMsg, tException);
    }
}
