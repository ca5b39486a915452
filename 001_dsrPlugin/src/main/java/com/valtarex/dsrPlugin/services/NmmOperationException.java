package com.valtarex.dsrPlugin.services;

/**
 *  An exception that can occur while an Nmm feature carries out an operation.
 *
 *  It carries a message or, where only a resource key is given, the key in its place, and an
 *  optional cause.
 */

public class NmmOperationException extends Exception
{
    public NmmOperationException()
    {
        super();
    }

    public NmmOperationException(String szExceptionMsg)
    {
        super(szExceptionMsg);
    }

    public NmmOperationException(Throwable tException)
    {
        super(tException);
    }

    public NmmOperationException(String szExceptionMsg, Throwable tException)
    {
        super(szExceptionMsg, tException);
    }

    /**
     * @param szExceptionMsg the message, may be null
     * @param nErrorCode     the error code, e.g. 101 for a sysObjectId the Nmm does not support;
     *                       nothing reads it, so it is not kept
     */
    public NmmOperationException(String szExceptionMsg, int nErrorCode)
    {
        // Only the message is kept.
        super(szExceptionMsg);
    }

    /**
     * The resource key stands in as the message.
     */
    public NmmOperationException(String szMsgResourceKey, Object[] aoMsgArguments)
    {
        // The key is the message as is; the arguments are not applied.
        super(szMsgResourceKey);
    }

    public NmmOperationException(String szExceptionMsg, String szMsgResourceKey)
    {
        // The message wins; the key is used only when the message is null.
        super(szExceptionMsg != null ? szExceptionMsg : szMsgResourceKey);
    }

    /**
     * The message is the one the cause gives, as for the Throwable form.
     */
    public NmmOperationException(String szMsgResourceKey, Object[] aoMsgArguments, Throwable tException)
    {
        super(tException);
    }

    public NmmOperationException(String szExceptionMsg, String szMsgResourceKey, Throwable tException)
    {
        // The key is dropped.
        super(szExceptionMsg, tException);
    }

    public NmmOperationException(String szExceptionMsg, String szMsgResourceKey,
                                 Object[] aoMsgArguments, Throwable tException)
    {
        // The key and the arguments are dropped.
        super(szExceptionMsg, tException);
    }
}
