package com.valtarex.dsrPlugin.nmms.power;

import com.valtarex.dsrPlugin.nmms.interfaces.PowerControlFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import org.w3c.dom.Element;

/**
 * Every method here is a fixed placeholder: connection-level operations report failure or -1,
 * unit-level operations report success without sending anything, and isSupported is always false.
 */
public class UnitPowerControlSupport implements PowerControlFeatureInterface
{
    private static final String TRACE_CONTEXT = "UnitPowerControlSupport";

    /** How long to wait in millisecs after a power command is sent. */
    public final static long WAIT_PERIOD = 2000;

    /** The count of max number of power state requests that should be made. */
    public static int MAX_WAITS = 10;

    private Nmm m_nmm;

    public UnitPowerControlSupport()
    {
    }

    public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed
    {
        Trace.logInfo(TRACE_CONTEXT + ":init", "init called");
        // The NMM reference is kept, but none of the methods shown here read it.
        m_nmm = nmm;
    }

    public int getPowerState(UnitConnection unitConnection)
    {
        // <TODO> implement power control
        return -1;
    }

    public int getPowerState(Unit unit)
    {
        // <TODO> implement power control
        return -1;
    }

    public boolean powerOn(UnitConnection unitConnection)
    {
        // <TODO> implement power control
        return false;
    }

    public boolean powerOff(UnitConnection unitConnection)
    {
        // <TODO> implement power control
        return false;
    }

    public boolean powerCycle(UnitConnection unitConnection)
    {
        // <TODO> implement power control
        return false;
    }

    public boolean powerLock(UnitConnection unitConnection)
    {
        // <TODO> implement power control
        return false;
    }

    public boolean powerUnlock(UnitConnection unitConnection)
    {
        // <TODO> implement power control
        return false;
    }

    public boolean powerOn(Unit unit)
    {
        // <TODO> implement power control
        return true;
    }

    public boolean powerOff(Unit unit)
    {
        // <TODO> implement power control
        return true;
    }

    public boolean powerCycle(Unit unit)
    {
        // <TODO> implement power control
        return true;
    }

    public boolean powerLock(Unit unit)
    {
        // <TODO> implement power control
        return true;
    }

    public boolean powerUnlock(Unit unit)
    {
        // <TODO> implement power control
        return true;
    }

    public boolean isSupported(Unit unit)
    {
        return false;
    }

}
