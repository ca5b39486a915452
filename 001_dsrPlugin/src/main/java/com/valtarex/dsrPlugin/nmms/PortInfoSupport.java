package com.valtarex.dsrPlugin.nmms;

import com.valtarex.dsrPlugin.nmms.interfaces.PortInfoFeatureInterface;
import com.valtarex.dsrPlugin.services.Nmm;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parse port information. The "device info" tells how many of the different
 * ports are supported by the appliance. This code parses that information from
 * the nmm interface element.
 */

public class PortInfoSupport implements PortInfoFeatureInterface {
	// -----------------------------------------------------------------------
	// attributes
	// -----------------------------------------------------------------------

	// hash containing all of the user ports info. Key=supports, elements=comma
	// separated list
	// of ports for that element. Assumed to come in via device info order.
	private HashMap	m_hmUserSide	= new HashMap();

	// hash containing all of the target ports info. Key=supports, elements=comma
	// separated list
	// of ports for that element. Assumed to come in via device info order.
	private HashMap	m_hmTargetSide	= new HashMap();

	// -----------------------------------------------------------------------
	// constructor (public)
	// -----------------------------------------------------------------------

	public PortInfoSupport() {
		Trace.logInfo("PortInfoSupport:CTOR", "");
	}

	// -----------------------------------------------------------------------
	// methods for implementing the PortInfoFeatureInterface
	// -----------------------------------------------------------------------

	public List getAvailablePorts() throws NmmOperationException {
		// Not implemented; callers get null.
		return (null);
	}

	public Map getUserSidePorts() throws NmmOperationException {
		// Returns the live map, not a copy; init never fills it, so it is empty.
		return (m_hmUserSide);
	}

	public List getUserSidePorts(int nType) throws NmmOperationException {
		// Not implemented; callers get null.
		return (null);
	}

	public Map getTargetSidePorts() throws NmmOperationException {
		return (m_hmTargetSide);
	}

	/**
	 * nType 1 picks kvm keys, 2 serial, 3 power, matched by substring, so a key such as
	 * "kvm,serial" is counted under both. Any other type gives an empty list.
	 */
	public List getTargetSidePorts(int nType) throws NmmOperationException {
		List lst = new ArrayList();
		StringBuffer sb = new StringBuffer();

		Iterator iter = m_hmTargetSide.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry me = (Map.Entry) iter.next();

			String szKey = (String) me.getKey();

			// 1 = kvm, 2 = serial, 3 = power
			switch (nType) {
				case 1:
					if (szKey.indexOf("kvm") != -1)
						lst.add(me.getValue());
					break;

				case 2: {
					if (szKey.indexOf("serial") != -1)
						lst.add(me.getValue());
					break;
				}

				case 3: {
					if (szKey.indexOf("power") != -1)
						lst.add(me.getValue());
					break;
				}
			}
		}

		return (lst);
	}

	public boolean supports(int nConnectionType) {
		return (true);
	}

	public void init(Nmm nmm, Element interfaceElement)
			throws ExceptionRequestFailed {
		// tracing..
		Trace.logInfo("PortInfoSupport:init",
				"parsing nmm xmle element: " + interfaceElement);

		// get the list of nmm <interface.../> element children
		NodeList interfaceNodes = interfaceElement.getChildNodes();

		// iterate through the children of the interface element
		for (int n = 0; n < interfaceNodes.getLength(); ++n) {
			// get the interface child node for this iteration
			Node interfaceNode = interfaceNodes.item(n);

			// only process element nodes
			if (!(interfaceNode instanceof Element))
				continue;

			// cast the interface child node into a DOM element object
			Element element = (Element) interfaceNode;

			// get the tag name of the child element
			String szTagName = element.getTagName();

			// tracing..
			Trace.logInfo("PortInfoSupport:init", "tag: " + szTagName);

			// Expects targetside's first child element to be the container of port elements;
			// whitespace text before it is skipped.
			if (szTagName.equals("targetside")) {
				Node nodePorts = element.getFirstChild();
				while ((nodePorts != null) && !(nodePorts instanceof Element))
					nodePorts = nodePorts.getNextSibling();
				if (nodePorts == null)
					continue;
				NodeList nlPorts = nodePorts.getChildNodes();
				for (int m = 0; m < nlPorts.getLength(); ++m) {
					// Get the supports attribute
					Node nodePort = nlPorts.item(m);
					// only port elements are read; text nodes between them are skipped
					if (!(nodePort instanceof Element))
						continue;
					String szSupports = ((Element) nodePort).getAttribute("supports");
					String szPorts = nodePort.getTextContent();

					// Repeated supports values are merged in document order, e.g. "1-4" then "5-8"
					// gives "1-4,5-8".
					if (m_hmTargetSide.containsKey(szSupports)) {
						StringBuffer sb = new StringBuffer();
						sb.append(m_hmTargetSide.get(szSupports));
						sb.append("," + szPorts);
						szPorts = sb.toString();
					}
					m_hmTargetSide.put(szSupports, szPorts);

					// tracing..
					Trace.logInfo("PortInfoSupport:init", "");
				}
			} else if (szTagName.equals("userside")) {
				// tracing..
				Trace.logInfo("PortInfoSupport:init", "userside");
			} else {
				// throw an exception to indicate that we have not implemented
				// specific support for this element yet.
				Trace.logError("PortInfoSupport:init", "Unknown Tag: " + szTagName);
				// Any tag other than targetside or userside stops parsing; entries already added
				// stay in the map.
				throw (new ExceptionRequestFailed("interface element"));
			}
		}
	}
}
