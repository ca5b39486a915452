/*
 * Runs control operations by reflection: an operation id such as "Reboot" is mapped to a public
 * method "doReboot(Unit, Object)" on the runtime subclass. isOperationSupported and
 * performOperation share that one lookup, so an operation is supported exactly when such a method
 * exists, and init reads no configuration.
 */
package com.valtarex.dsrPlugin.nmms.control;

import com.valtarex.dsrPlugin.nmms.interfaces.ControlFeatureInterface;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.w3c.dom.Element;

/**
 * Parent class for control implementations whose operations are dispatched
 * to public methods named "do" + operation id, taking (Unit, Object).
 */
public abstract class AbstractGenericControlSupport implements ControlFeatureInterface
{
  @Override
  public void init(Nmm nmm, Element interfaceElement) throws ExceptionRequestFailed { }

	public boolean isOperationSupported(String szOperationId, Unit unit) throws NmmOperationException
	{
		//verify that a method implementing the given operation exists.
		return getOpMethod(szOperationId) != null;
	}

	@Override
	public void performOperation(Unit unit, String op, Object data) throws NmmOperationException
	{
		Method opMethod = getOpMethod(op);
		if (opMethod == null) {
			throw new NmmOperationException("UnsupportedOperation: " + op);
		}

		try {
			opMethod.invoke(this, unit, data);
		} catch (InvocationTargetException ite) {
			// The cause is unwrapped so callers see the operation method's own exception:
			// unchecked ones and NmmOperationException pass through unchanged, and other checked
			// ones are wrapped.
			Throwable t = ite.getCause();
			if (t instanceof RuntimeException) {
				throw (RuntimeException)t;
			} else if (t instanceof Error) {
				throw (Error)t;
			} else if (t instanceof NmmOperationException) {
				throw (NmmOperationException)t;
			} else {
				throw new NmmOperationException(t);
			}
		} catch (Exception e) {
			// Covers reflection failures such as IllegalAccessException.
			throw new NmmOperationException(e);
		}
	}

	private Method getOpMethod(String op)
	{
		try { // verify that the method exists
			// getMethod finds only public methods, inherited ones included, and the id is used
			// verbatim, so "reboot" looks for "doreboot".
			return getClass().getMethod("do" + op, new Class[] {Unit.class, Object.class});
		} catch (NoSuchMethodException nsme) {
		}

		return null;
	}
}
