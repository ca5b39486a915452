/*
 * Drives the list of sockets on one power device and the actions run on selected sockets.
 * populateCard loads every socket row and switches to an offline card when the device reports
 * offline. Otherwise it rewrites the rows that belong to this device: amps instead of hundredths,
 * a default label for unnamed sockets, and the database name. Push and pull copy socket names
 * between the database and the device over one ASMP connection. On, off and cycle write a socket
 * control value for each selected "device.socket" key.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.helpers.PushPullHelper;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.model.UnitConnection;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.pushpull.PushPullSpcSocketObject;
import com.valtarex.dsrPlugin.utils.PluginUtils;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PowerDeviceSocketsController extends BaseController
{
	public final static String FORMID = "powerDeviceSockets";

	static
	{
		PanelDefinition.loadXmlPanel(FORMID);
	}

	/**
	 * Column positions in a raw socket row. They are only valid before the INDEX column is
	 * removed.
	 */
	public final static int SOCKET	= 1;
	public final static int INDEX	= 0;
	public final static int CURRENT	= 13;
	public final static int DB_NAME	= 3;
	/**
	 * Prefix that turns a power device number into the connection id of the port it hangs off.
	 */
	public final static String SPC_PORT = "3.";
	
	public final static String ON     = "on";
	public final static String OFF    = "off";
	public final static String REBOOT = "reboot";

	public PowerDeviceSocketsController()
	{
		super();
	}

	public void populateCard()
	{
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());

		List indices = cd.getTargetResourceList();
		String idx = (String)indices.get(indices.size() - 1);
		if (idx == null)
		{
			idx = "";
		}
		
		Map mibValues = null;
		String szStatus = null;

		try
		{
			// An empty index fetches the whole table, including rows for other power devices.
			mibValues = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), panel, "");
			if (mibValues != null)
			{
				if (mibValues.containsKey("powerDeviceSocketsListIndex"))
				{
					Map mibValuesStatus = (Map) mibValues.get("powerDeviceSocketsListIndex");
					ArrayList lStatus = (ArrayList)mibValuesStatus.get(idx);
                    // The status of this device is the first element of the row keyed by its
                    // index. If the row is missing, the exception is handled and the status stays
                    // null, so the list is shown.
                    szStatus = (String)lStatus.get(0);
				}
                
				mibDataToForm(mibValues, fd);
			}

		}
		catch (Exception exception)
		{
			handleException(exception);
		}

		/*
		 * power device is offline: switch to the device offline form
		 */
		if ("offline".equalsIgnoreCase(szStatus)) {
			// Switches the card that is displayed; none of the list processing below runs.
			cd.setCardId("powerDeviceOffline");
		}
		else {
	
			String deckID = cd.getDeckId();
			String cardID = cd.getCardId();
			
			
			// The rows are rewritten only when this form is both the deck and the card.
			if (deckID.equals(FORMID)  && cardID.equals(FORMID) ) {

				//This is the list of power sockets and associated data.  We will process the list to reformat the current value
				
				HashMap newMap = new HashMap();
				Map mapListData = fd.getPropertyOptionsMap("powerDeviceSocketsList");
				
				//Go through each socket, fill in a default label where none is set
				//and look up its name in the database.
				Iterator iter = mapListData.keySet().iterator();
				
				while (iter.hasNext())
				{
					// Row keys are "device.socket", for example "2.5". Only rows whose device part
					// equals idx are copied into newMap, so rows for other devices disappear from
					// the list.
					String mibIdx = (String) iter.next();
					String[] index = mibIdx.split("\\.");
					
					//only process sockets for this power device
					if (index[0].equalsIgnoreCase(idx) ) {
						ArrayList lColumnContents = (ArrayList) mapListData.get(mibIdx);
						try
						{
							// Hundredths of an amp, for example "1234" becomes "12.34". A
							// non-integer leaves the cell as it is.
							Integer nCurrent = Integer.parseInt(lColumnContents.get(CURRENT).toString());
							float nAmps = (float)nCurrent / 100;
	
							String szCurrent="" + nAmps;
							lColumnContents.set(CURRENT, szCurrent);
						}
						catch (NumberFormatException e){
							Trace.logInfo(cardID, "Current returned a non-integer");
						}
						String szSocketName = (lColumnContents.get(SOCKET)).toString();
						Integer nSocketIndex = Integer.parseInt(lColumnContents.get(INDEX).toString());
	                   
						// An empty or "---" name is replaced by the resource label for the socket
						// number, for example units.spc.socket.label.5.
						if (szSocketName==null || szSocketName.equals("---")|| szSocketName.length()==0 ) {
							//this socket has no name, use the default label
							szSocketName = PluginUtils.getResource("units.spc.socket.label." + nSocketIndex);
	                       
						}
						lColumnContents.set(SOCKET, szSocketName);
						
						//set nameInDatabase
						//Get name of the PM outlet
						try
						{
							// The DB_NAME cell holds the device number at this point. It is read
							// before being overwritten below with the looked-up name.
							String szPowerDeviceConnId = SPC_PORT + lColumnContents.get(DB_NAME).toString();
							Unit unit = new Unit(cd.getControllerEntityMap());
							Map cascadeMap = PushPullHelper.getTargetInfo(getDsViewInstance(), unit, szPowerDeviceConnId);
							Long cascade_oid = (Long)cascadeMap.get("AvctOid");
                            
                            // The cascade object id, together with the socket number, identifies
                            // the socket's target. A missing name or any lookup error yields "".
                            Map targetMap = PushPullHelper.getTargetInfo(getDsViewInstance(), cascade_oid.longValue(), nSocketIndex.toString());
							if(targetMap.get("AvctName")==null) {
								lColumnContents.set(DB_NAME, "");
							}
							else {
								lColumnContents.set(DB_NAME, (String)targetMap.get("AvctName"));
							}						
						}
						catch (Exception ex)
						{
							lColumnContents.set(DB_NAME, "");
						}
						
						//Remove the index column.
						lColumnContents.remove(INDEX);
						
						//Hide cell that has  "---"
						Iterator itr = lColumnContents.iterator();
						// indexOf finds the first cell equal to the current one. With two "---"
						// cells, the first is blanked on the first match, and the second is found
						// on the next match.
						while (itr.hasNext()){
							String szColumnContent = itr.next().toString();
							if (szColumnContent.contains("---") ) {
								lColumnContents.set(lColumnContents.indexOf(szColumnContent),"");
							}				
						}
						
						List lColumnContentsToString = new ArrayList();
						Iterator iterator = lColumnContents.iterator();
						while(iterator.hasNext()) {
							lColumnContentsToString.add(iterator.next().toString());
						}
						// Every cell is stored as a string. After INDEX is removed, the socket
						// label comes first.
						newMap.put(mibIdx,lColumnContentsToString );
					}

				}
				//Replace the item list in fd with the new list
				fd.getPropertyOptionsMap("powerDeviceSocketsList").clear();
				// clear and putAll act on the map the form returns, replacing all its rows with
				// only this device's processed rows.
				fd.getPropertyOptionsMap("powerDeviceSocketsList").putAll(newMap);
			}
	
		}
	}

	
	public void executePushNames()
	{
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();
		
		// Each selected value is a "device.socket" key, split into socket[0] and socket[1].
		Collection selectedItems = fd.getPropertyValues("powerDeviceSocketsList");
		NmmAsmpConnection conn = new NmmAsmpConnection();
		try
		{
			Unit unit = new Unit(cd.getControllerEntityMap());
			conn.openConnection(unit);
			
			Iterator iter = selectedItems.iterator();
			while(iter.hasNext())
			{
				String szSelectedSockets = (String) iter.next();

				String[] socket = szSelectedSockets.split("\\.");
			
				//need to make port 3 for SPC ports
				String szPowerDeviceConnId = SPC_PORT + socket[0];
				
				//Get target's name of PM outlet
				Map cascadeMap = PushPullHelper.getTargetInfo(getDsViewInstance(), unit, szPowerDeviceConnId);
				// Resolves the cascaded unit behind port "3.device", then the socket target under
				// that unit's object id.
				Long cascade_oid = (Long)cascadeMap.get("AvctOid");

				Map targetMap = PushPullHelper.getTargetInfo(getDsViewInstance(), cascade_oid.longValue(), socket[1]);
				String name = (String)targetMap.get("AvctName");

							
				//only non-empty names are pushed
				if (name!=null && !name.equals("")) {
					// Sockets without a database name are skipped. An exception on any socket
					// stops the loop for the sockets after it.
					PushPullSpcSocketObject po = new PushPullSpcSocketObject(name, socket[0], socket[1] );
					po.pushName(conn);
				}
			}
			
			// The two-second wait runs once after all pushes, before the connection is closed in
			// finally.
			Thread.sleep(2000);
			
		}
		catch (Exception ex)
		{
			handleException(ex);
		}
		finally {
			try {
				conn.closeConnection();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void executePullNames()
	{
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();

		Collection selectedItems = fd.getPropertyValues("powerDeviceSocketsList");
		NmmAsmpConnection conn = new NmmAsmpConnection();
		try{
			Unit unit = new Unit(cd.getControllerEntityMap());
			conn.openConnection(unit);
							
			Iterator iter = selectedItems.iterator();
			while(iter.hasNext())
			{
				String szSelectedSockets = (String) iter.next();
				String[] socket = szSelectedSockets.split("\\.");
			
				//need to make port 3 for SPC ports
				String szPowerDeviceConnId = SPC_PORT + socket[0];
				String szSocketConnId = socket[1];
				
				// The cascade is found through the unit's port mapping rather than an object id,
				// and the same cascade unit later gives the socket's own unit.
				UnitConnection cascade_UnitConnection = unit.getTargetSideUnitMapping(szPowerDeviceConnId);
                Unit cascade_Unit = cascade_UnitConnection.getTargetSideUnit();
                Map targetMap = PushPullHelper.getTargetInfo(getDsViewInstance(), cascade_Unit, szSocketConnId);
                
				String socket_Name = (String)targetMap.get("AvctName");

                if (socket_Name!=null && !socket_Name.equals("")) {
				
					PushPullSpcSocketObject po = new PushPullSpcSocketObject(socket_Name, socket[0], szSocketConnId );
				
					// The pulled name comes from the device. It is only fetched for sockets that
					// already have a non-empty database name.
					String szPulledName =  po.pullName(conn);	
					
					//set this in DB

                    UnitConnection uc = cascade_Unit.getTargetSideUnitMapping(szSocketConnId);
                    Unit socket_unit = uc.getTargetSideUnit();
					// The pulled name is written to the socket's unit in the database.
					socket_unit.setName(szPulledName);
                }
			}
			
			Thread.sleep(2000);
		}
		catch (Exception ex)
		{
			handleException(ex);
		}
		finally
		{
			try{
				conn.closeConnection();
			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	public void executeOn() throws DSViewException {
		setPower(ON);
	}
    
    public void executeOff() throws DSViewException {
		setPower(OFF);
    }
        
    public void executeCycle() throws DSViewException {
		setPower(REBOOT);
    }


	/**
	 * Builds one spcSocketControl[device.socket] entry per selected socket, all set to the same
	 * value ("on", "off" or "reboot"), and writes them in a single call. An empty selection sends
	 * an empty map.
	 */
	private void setPower(String value) throws DSViewException {
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();

		Collection cSelectedSockets = fd.getPropertyValues("powerDeviceSocketsList");
		HashMap mibValueMap = new HashMap();

		Iterator iter = cSelectedSockets.iterator();
		while (iter.hasNext()) {
			String sSelectedSocket = (String)iter.next();
			mibValueMap.put("spcSocketControl[" + sSelectedSocket + "]", value);
		}
		try
		{
			PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibValueMap);
			// Waits five seconds after the write, and also before a write error is handled.
			Thread.sleep(5000);
		}
		catch (Exception ex) {
			handleException(ex);
		}

		
	}
}
