package com.valtarex.dsrPlugin;

import com.valtarex.dsrPlugin.helpers.PluginMibLoader;
import com.valtarex.dsrPlugin.services.NmmOperationException;
import com.valtarex.dsrPlugin.services.NmmService;
import com.valtarex.dsrPlugin.utils.PluginGlobalProperties;
import com.valtarex.dsrPlugin.utils.RepositoryHandler;
import com.valtarex.dsrPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.ConfigManagementInterface;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.DSViewInterface;
import com.valtarex.dsview.external.nmmapi.DialupManagementInterface;
import com.valtarex.dsview.external.nmmapi.FaultManagementInterface;
import com.valtarex.dsview.external.nmmapi.NmmAddOnInterface;
import com.valtarex.dsview.external.nmmapi.NmmManagementInterface;
import com.valtarex.dsview.external.nmmapi.OperationInterface;
import com.valtarex.dsview.external.nmmapi.ToolInterface;
import com.valtarex.dsview.external.nmmapi.WebRequestInterface;
import com.valtarex.lib.debug.Trace;

import java.io.IOException;
import java.util.Map;

/** This class is invoked by the DSView NMM to create an instance of the NMM plugin.  */
public class dsrPlugAddOn implements NmmAddOnInterface {

	/*This is the interface object that has access to the all application functionalities */
	private static DSViewInterface m_dsview;

	/** AddOn Managment interface instance */
	private NmmManagementInterface m_NmmMgmt = new dsrPluginManagementInterface( this);

	/**  Fault Management Interface instance*/
	private FaultManagementInterface m_FaultManagement = new dsrPluginFaultManagementInterface(this);

	/** Configuration Management Interface instance */
	private ConfigManagementInterface m_ConfigManagement = new dsrPluginConfigManagementInterface(this);

	/** Drop n Connect Interface instance */
	private DialupManagementInterface m_dialupManagement = new dsrPluginDialupManagementInterface(this);

	/** Operations Interface instance */
	private OperationInterface m_OperationInterface = new dsrPluginOperationInterface(this);

	/** Tool interface instance */
	private ToolInterface m_Viewer = new dsrPluginToolInterface(this);

	/** WebRequest interface instance. Not implemented */
	private WebRequestInterface m_webRequest;

	/**
	 * Base classpath-style prefix shared by the mib, properties and NMM xml paths below, so each
	 * folder name must keep its trailing slash.
	 */
	public static String pluginBase = "com/valtarex/dsrPlugin/";

	static {
		/** load the mib files */
		try {
			// The mib path has to be set before loadMib is called, since the files are named
			// without a folder.
			PluginMibLoader.setMibPath(  pluginBase + "mibs/");
			PluginMibLoader.loadMib("RFC1213-MIB.xml");
			PluginMibLoader.loadMib("DSR-MIB.xml");
		}catch (IOException ioe) {
			// Failure is only logged, so the class still loads with no mibs; later lookups must
			// cope with them being absent.
			Trace.logInfo("dsrPlugAddOn:static initializer", "got IOException when trying to load mibs");
		}

		/** load the property files */
		try {
			// Runs in the static block so the properties exist before setup or any interface
			// method is used; a failure is logged and swallowed like the mib case.
			PluginGlobalProperties.init(pluginBase + "properties/", "dsrPlugin.properties");
		}catch (IOException ioe) {
			Trace.logInfo("dsrPlugAddOn:static initializer", "got IOException when trying to PluginGlobalProperties");
		}
	}

	/** This routine sets up the environment for running the plugin
	 * @param setupMap A map containing the environment parameters
	 * @exception DSViewException Unable to setup environment
	 */
	public void setup(Map setupMap) throws DSViewException {
		/** get reference to the DSView interface object */
		m_dsview = (DSViewInterface) setupMap.get("dsviewInterface");

		// Without the host interface none of the helpers or NMMs can be created, so setup stops
		// here instead of leaving a half-built plugin.
		if (m_dsview == null) {
			throw new DSViewException();
		}

		/** create helper classes */
		ResourceHandler.createHandler(m_dsview.getUtilityService());
		// Both helper handlers are built from the same DSView object before NMM loading, which may
		// depend on them.
		RepositoryHandler.createHandler(m_dsview.getRepositoryService());

		/** load internal NMMs */
		try {
			NmmService ns = NmmService.getInstance();
			// Set before any addNmm call, which gets plain file names resolved against this
			// directory.
			ns.setBaseDirectory(pluginBase + "xml/nmms/");
			ns.addNmm("dsr1020.xml");
			ns.addNmm("dsr1021.xml");
			ns.addNmm("dsr1022.xml");
			ns.addNmm("dsr1024.xml");
			ns.addNmm("dsr1030.xml");
			ns.addNmm("dsr1031.xml");
			ns.addNmm("dsr2020.xml");
			ns.addNmm("dsr2030.xml");
			ns.addNmm("dsr2035.xml");
			ns.addNmm("dsr4020.xml");
			ns.addNmm("dsr4030.xml");
			ns.addNmm("dsr8020.xml");
			ns.addNmm("dsr8030.xml");
			ns.addNmm("dsr8035.xml");
			// Any one NMM file failing aborts the rest of the list, because all adds share one try
			// block.
			ns.addNmm("cyclades_pm.xml");
		} catch (NmmOperationException noe) {
			Trace.logInfo("dsrPlugAddOn:static initializer",
					"got IOException when trying to load nmms");
			// Rethrown so the host treats setup as failed; the NMMs added before the failure stay
			// registered with the NmmService instance.
			throw new DSViewException("Unable to load all internal NMMs");
		}
	}

	/** Returns a reference to the DSView interface object
	 * @return The DSView interface object
	 */
	public static DSViewInterface getDSViewInterface(){
		// Static, so it is shared by every instance and stays null until setup has run with a
		// non-null "dsviewInterface" entry.
		return m_dsview;
	}

	/** Reference to interface to access NMM level fault management interface
	 * @return FaultManagementInterface
	 */
	public FaultManagementInterface getFaultManagementInterface() throws DSViewException {
		return m_FaultManagement;
	}

	/** Reference to configuration interface 
	 * @return ConfigManagementInterface
	 */
	public ConfigManagementInterface getConfigManagementInterface() throws DSViewException {
		return m_ConfigManagement;
	}

	/** Reference to interface to access NMM level Drop N Connect Unit Management
	 * @return DialupManagementInterface
	 */
	public DialupManagementInterface getDialupManagementInterface() throws DSViewException {
		return m_dialupManagement;
	}

	/** Reference to operation interface in which tasks can be run
	 * @return Operation Interface
	 */
	public OperationInterface getOperationInterface() throws DSViewException {
		return m_OperationInterface;
	}

	/** Reference to tool interface 
	 * @return ToolInterface
	 */
	public ToolInterface getToolInterface() throws DSViewException {
		return m_Viewer;
	}

	/**  Reference to the NmmManagementInterface
	 * @return NmmManagementInterface
	 */
	public NmmManagementInterface getNmmManagementInterface() throws DSViewException {
		return m_NmmMgmt;
	}

	/**  Reference to the WebRequestInterface
	 * @return WebRequestInterface, null since it is not implemented
	 */
	public WebRequestInterface getWebRequestInterface() throws DSViewException {
		// Never assigned in this class, so this always returns null.
		return m_webRequest;
	}
}
