/*
 * Stand-in for the maker's protocol library (com.valtarex.protocols), which is not part of this
 * project: the failure of a whole MIB request.
 */
package com.valtarex.protocols.snmp;

/**
 * A MIB get or set that failed as a whole: an unknown name, a value the object does not take, an
 * object that cannot be written, or an appliance that does not answer.
 */
public class SnmpOperationException extends Exception
{
    /**
     * @param szMessage what failed
     */
    public SnmpOperationException(String szMessage)
    {
        super(szMessage);
    }
}
