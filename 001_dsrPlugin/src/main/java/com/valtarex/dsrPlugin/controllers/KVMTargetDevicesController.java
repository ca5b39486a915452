/*
 * Drives the KVM target devices table. Populating rewrites each appliance row into display
 * columns, adding the database name and the connection path. It also re-keys each row by an
 * IndexHelperPRCI string built from port, rip, channel and the original MIB index. Push and pull
 * take the checked row keys, parse them back into those parts and work over one ASMP connection
 * per batch. Push sends database names to the appliance, and pull reads appliance names onto the
 * matching units. Errors are reported per row, and the connection is closed in finally after a
 * two-second pause.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.IndexHelperPRCI;
import com.valtarex.dsrPlugin.helpers.PushPullHelper;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsrPlugin.nmms.network.NmmAsmpConnection;
import com.valtarex.dsrPlugin.pushpull.PushPullKvmTargetObject;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class KVMTargetDevicesController extends BaseController
{
	// Controller Constants
	public static final String FORMID = "kvmTargetDevices";	
	
	// Column indexes
    public static final int APP_NAME = 0;
    /**
     * Rebuilt rows use this order, 0 to 5: appliance name, database name, connection path,
     * channel, rip, port. Incoming rows are read through the APP_NAME, CHANNEL, RIP and PORT
     * positions.
     */
    public static final int DB_NAME = 1;
    public static final int CONNECTION = 2;
	public static final int CHANNEL = 3;
	public static final int RIP = 4;
	public static final int PORT = 5;

	// Load Settings
	static
	{
		// Loads this form's panel definition once, when the class is loaded.
		PanelDefinition.loadXmlPanel(FORMID);
	}

	// Methods
	public KVMTargetDevicesController()
	{
		super();
	}

	@Override
	public void populateCard()
	{
		super.populateCard();
		
		ControllerData cd = getControllerData();
		FormData fd = cd.getCardForm();

		String deckID = cd.getDeckId();
		String cardID = cd.getCardId();
		String ipAddress = (String) cd.getControllerEntityMap().get("AvctAddress");
		String szApplianceName = (String) cd.getControllerEntityMap().get("AvctName");
		
		// The table is rebuilt only when both the deck id and the card id equal FORMID.
		if(deckID.equals(KVMTargetDevicesController.FORMID) && cardID.equals(KVMTargetDevicesController.FORMID))
		{
			// populate KVM targetDevices table
        	HashMap newMap = new HashMap();
	    	// Keyed by MIB index; each value is an ArrayList of the row's column values.
	    	Map mapListData = fd.getPropertyOptionsMap("kvmTargetDevicesList");
	    	Iterator iter = mapListData.keySet().iterator();
	    	while(iter.hasNext())
	    	{
	    		String mibIdx = (String)iter.next();
	    		ArrayList colContents = (ArrayList)mapListData.get(mibIdx);
	    		ArrayList newColumns = new ArrayList();
	    		// read the column values of the row
	    		String portNum = colContents.get(KVMTargetDevicesController.PORT).toString();
	    		String channel = colContents.get(KVMTargetDevicesController.CHANNEL).toString();
	    		String rip = colContents.get(KVMTargetDevicesController.RIP).toString();
	    		String appName = colContents.get(KVMTargetDevicesController.APP_NAME).toString();
	    		
	    		newColumns.add(colContents.get(KVMTargetDevicesController.APP_NAME).toString());
	    		
	    		// get the name from the database using the rip and channel
	    	    try 
		    	{	
		    		// Every path through these try blocks appends exactly two entries, database
		    		// name then connection path, so the later columns stay in their positions.
		    		Unit unit = new Unit(cd.getControllerEntityMap());
	    		    Unit tu = PushPullHelper.getKvmTargetUnit(unit, rip, channel);
	    		    if(tu!=null && tu.getName()!=null)
	    			    newColumns.add(tu.getName());
	    		    else
	    		    	newColumns.add("");
	    		    
	    		    // get the connection-path
	    	        try
	    	        {
	    	        	// A lookup failure adds an empty connection cell instead.
	    	        	Map<String, Object> cpMap = PushPullHelper.getConnectionPath(getDsViewInstance(), unit, colContents.get(KVMTargetDevicesController.RIP).toString(), "avctKvm", appName, portNum, rip, channel);
	    	        	String szCP = (String) cpMap.get("ConnectionPath");
	    	        	newColumns.add(szCP);
	    	        }
	    	        catch(Exception ex)
	    	        {
	    	        	newColumns.add("");
	    	        	int i=1;
	    	        }
		    	}
	    	   	catch(Exception ex)
	    	   	{
	    	   		newColumns.add("");
	    	        newColumns.add("");
	    	   	}
			    
	    		newColumns.add(colContents.get(KVMTargetDevicesController.CHANNEL).toString());
	    		newColumns.add(colContents.get(KVMTargetDevicesController.RIP).toString());
	    		newColumns.add(portNum.toString());
	    		    		
	    		// create the new unique index for our DSR table
	    		String delim = IndexHelperPRCI.getDelimiter();
	    		// The key joins port, rip, channel and the original MIB index with the helper's
	    		// delimiter. Example: port "3", rip "2", channel "1", index "7" gives 3, 2, 1, 7
	    		// separated by that delimiter. Push and pull later parse these parts back out of
	    		// the key.
	    		IndexHelperPRCI newIndex = new IndexHelperPRCI(portNum+delim+colContents.get(KVMTargetDevicesController.RIP).toString()+delim+colContents.get(KVMTargetDevicesController.CHANNEL).toString()+delim+mibIdx);
	    		newMap.put(newIndex.toString(), newColumns);    		
	    	}
	        // Rows are gathered in a separate map and swapped in afterwards, so the options map is
	        // not changed while its key set is being iterated.
	        fd.getPropertyOptionsMap("kvmTargetDevicesList").clear();
	    	fd.getPropertyOptionsMap("kvmTargetDevicesList").putAll(newMap);
		}
	}
	
    /**
     * Sends the database name of each checked target to the appliance over a single connection.
     */
    public void executePushNames()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        // get all the checked boxes
        Collection<String> selectedItems = fd.getPropertyValues("kvmTargetDevicesList");
        NmmAsmpConnection conn = new NmmAsmpConnection();

        try
        {
            Unit unit = new Unit(cd.getControllerEntityMap());
            conn.openConnection(unit);

            // push name for all checked items
            for (Iterator<String> iter = selectedItems.iterator(); iter.hasNext();)
            {
            	// Parses the key back into port, rip, channel and index.
            	IndexHelperPRCI idx = new IndexHelperPRCI(iter.next());
            	try
    		    {
            		Unit tu = PushPullHelper.getKvmTargetUnit(unit, idx.getRip(), idx.getChannel());
            		// If no target unit matches, tu is null, and the resulting exception is
            		// reported and skips only this row.
            		String name = tu.getName();
            	
            		// A channel that is non-null, non-empty and not "0" uses the four-argument
            		// object. A null, empty or "0" channel uses port and rip only. Example: "2"
            		// takes the first branch, and "0" takes the second.
            		if((idx.getChannel()!=null && !idx.getChannel().equalsIgnoreCase("0")) && !idx.getChannel().equalsIgnoreCase(""))
            		{
            			if(name!=null && !name.equals("")) // only push non-empty names
            			{
            				PushPullKvmTargetObject po = new PushPullKvmTargetObject(name, idx.getPort(), idx.getRip(), idx.getChannel());
                			po.pushName(conn);
            			}
            		}
            		else
            		{
            			if(name!=null && !name.equals("")) // only push non-empty names
            			{
            				PushPullKvmTargetObject po = new PushPullKvmTargetObject(name, idx.getPort(), idx.getRip());
            				po.pushName(conn);
            			}
            		}
    		    	
    		    }
    		    catch(Exception ex)
    		    {
    		    	// Per-row failures are reported, and the loop moves on to the next selected
    		    	// row.
    		    	handleException(ex);
    		    }
            }
           
            // Waits two seconds after the last push before the connection is closed in finally.
            Thread.sleep(2000);
        }
        catch (Exception e)
        {
            // Catches failures in building the unit, opening the connection or sleeping, which
            // stop the whole batch.
            handleException(e);
        }
        finally
        {
            try
            {
                conn.closeConnection();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Reads each checked target's name from the appliance and sets it on the matching unit, using
     * one connection for the batch.
     */
    public void executePullNames()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        // get all the checked boxes
        Collection<String> selectedItems = fd.getPropertyValues("kvmTargetDevicesList");
        NmmAsmpConnection conn = new NmmAsmpConnection();

        try
        {
            Unit unit = new Unit(cd.getControllerEntityMap());
            conn.openConnection(unit);

            // Pull name for all checked items
            for (Iterator<String> iter = selectedItems.iterator(); iter.hasNext();)
            {
            	IndexHelperPRCI idx = new IndexHelperPRCI(iter.next());
		    	try
		    	{
		    		// get the cnf mib name from the appliance
		    		PushPullKvmTargetObject po = new PushPullKvmTargetObject(idx.getIndex());
		    		String name = po.pullName(conn);
		    		// set the name on the matching target unit
		    		Unit cu = PushPullHelper.getKvmTargetUnit(unit, idx.getRip(), idx.getChannel());
		    		// When no unit matches rip and channel, the name that was read is dropped.
		    		if(cu!=null)
		    			cu.setName(name);
		    	}
		    	catch(Exception ex)
		    	{
		    		handleException(ex);
		    	}
            }

            // Same two-second pause as push before the connection is closed.
            Thread.sleep(2000);
        }
        catch (Exception e)
        {
            handleException(e);
        }
        finally
        {
            try
            {
                conn.closeConnection();
            }
            catch (Exception e)
            {
                // Close failures are only printed.
                e.printStackTrace();
            }
        }
    }

}
