/*
 * Lists and switches VM access for the rows of the target unit's vmRipList table. populateCard
 * first checks that the unit's Nmm id "vmSupported" equals "true" and, if it does not, switches to
 * the unsupportedFeature card. Otherwise it runs the base population and rebuilds each row into a
 * new column order with a resolved target name. It keeps only online rows whose port type is usb2,
 * ps2m, vmc or vmc3. executeEnable and executeDisable write 2 or 1 into dsrRipTableVmAllowed for
 * each selected row over one connection, wait, then close it.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.helpers.PushPullHelper;
import com.valtarex.dsrPlugin.network.PluginAsmpConnection;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsview.external.nmmapi.DSViewException;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AccessVMController extends BaseController 
{

    /**
     * Used as the trace context when logging errors.
     */
    public static final String FORMID = "accessVM";
    /**
     * Values written into dsrRipTableVmAllowed by setVMEnable: executeEnable sends ENABLE_VM (2)
     * and executeDisable sends DISABLE_VM (1).
     */
    private static final Integer ENABLE_VM = new Integer(2);
    private static final Integer DISABLE_VM = new Integer(1);
                                           
    /**
     * Column positions within each raw vmRipList row; populateCard reads columns 1, 2, 5, 6 and 7
     * by literal position instead.
     */
    public static final int PORT = 3;
    public static final int RIP = 0;
    public static final int CHAN = 4;
    
    static
    {
        // Runs once at class initialisation, so the panel is loaded before any card is populated.
        PanelDefinition.loadXmlPanel("accessVM");
    }
    
    // Determine whether the target unit reports VM support
    private boolean isSupported()
    {
        ControllerData cd = super.getControllerData();
        Map entityMap = cd.getTargetEntityMap();
        try
        {
            // Any failure while building the Unit or reading its Nmm is logged, and the unit is
            // then treated as unsupported.
            Unit unit = new Unit(entityMap);
            String id = unit.getNmm().getId("vmSupported");

            // The comparison ignores case, so "TRUE" also counts, while a missing id gives false.
            if (id != null && id.equalsIgnoreCase("true"))
            {
                return true;
            }
        }
        catch(Exception ex)
        {
            Trace.logError(FORMID, "Could not create a unit object: " + ex);
        }

        return false;
    }
    
    @Override
    public void populateCard() 
    {
        ControllerData cd = super.getControllerData();
        FormData fd = cd.getCardForm();
        
        // The unsupported branch returns before the base populate runs, so vmRipList is neither
        // filled nor filtered in that case.
        if (this.isSupported() == false)
        {
            cd.setCardId("unsupportedFeature");
            return;
        }
        else
        {
            super.populateCard();    
        }
        
        String deckID = cd.getDeckId();
        String cardID = cd.getCardId();

        // Only the accessVM card of the accessVM deck has its list rewritten; other cards keep the
        // base population.
        if (deckID.equals("accessVM") && cardID.equals("accessVM"))
        {
            // Kept rows go into a separate map, so the options map is not changed while its keys
            // are being iterated.
            HashMap newMap = new HashMap();
            Map mapListData = fd.getPropertyOptionsMap("vmRipList");
            Iterator iter = mapListData.keySet().iterator();
            while (iter.hasNext())
            {
                String mibIdx = (String) iter.next();
                ArrayList colContents = (ArrayList) mapListData.get(mibIdx);
                String portNum = colContents.get(PORT).toString();
                String channel = colContents.get(CHAN).toString();
                String rip = colContents.get(RIP).toString();
                String name = " ";
                try
                {
                    // The name defaults to a single space, and any exception while resolving the
                    // target unit leaves that default. The controller unit is rebuilt for every
                    // row.
                    Unit unit = new Unit(cd.getControllerEntityMap());
                    Unit tu = PushPullHelper.getKvmTargetUnit(unit, rip, channel);
                    if (tu != null && tu.getName() != null)
                    {
                        name = tu.getName();
                    }
                }
                catch(Exception ex) {}

                // New layout: for example, raw row [r, c1, online, p, ch, usb2, c6, c7] becomes
                // [name, r, c1, online, p, usb2, c6, c7], with channel ch used only for the name
                // lookup.
                ArrayList newList = new ArrayList();
                newList.add(name);
                newList.add(rip);
                newList.add(colContents.get(1));

                String online = colContents.get(2).toString();
                String type = colContents.get(5).toString();

                newList.add(online);
                newList.add(portNum);
                newList.add(type);
                newList.add(colContents.get(6));
                newList.add(colContents.get(7).toString());
                
                // Only online rows of a VM-capable port type are kept
                if ((type.equalsIgnoreCase("usb2") || type.equalsIgnoreCase("ps2m") 
                        || type.equalsIgnoreCase("vmc") || type.equalsIgnoreCase("vmc3")) && online.equalsIgnoreCase("online"))
                {
                    newMap.put(mibIdx, newList);
                }
            }
            // The same options map is cleared and refilled in place, so rows that fail the filter
            // drop out of the list.
            fd.getPropertyOptionsMap("vmRipList").clear();
            fd.getPropertyOptionsMap("vmRipList").putAll(newMap);
        }
    }
    
    public void executeDisable()
    throws DSViewException
    {
        this.setVMEnable(DISABLE_VM);
    }

    public void executeEnable()
    throws DSViewException
    {
        this.setVMEnable(ENABLE_VM);
    }
    
    private void setVMEnable(Integer value)
    throws DSViewException
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        // Each selected value is placed between the brackets of the variable name, so index 3
        // writes dsrRipTableVmAllowed[3].
        Collection selectedRows = fd.getPropertyValues("vmRipList");
        PluginAsmpConnection conn = new PluginAsmpConnection();
                       
        try
        {                
            // One connection carries every write, and each row is sent in its own single-entry
            // map.
            conn.openConnection(cd.getControllerEntityMap());
            Iterator iter = selectedRows.iterator();
            while (iter.hasNext())
            {
                String index = (String)(iter.next());
                HashMap map = new HashMap();
                map.put("dsrRipTableVmAllowed["+index+"]", value);
                PluginAsmpHelper.setMibData(conn, map);                     
            }

            /* Pause for seven seconds after the values are written */
            Thread.sleep(7000);
        }
        catch (Exception ex)
        {
            // A failure while opening, writing or sleeping lands here, and rows after a failed
            // write are not sent.
            handleException(ex);
        }

        finally
        {
            // The close is always attempted, and a close failure is printed rather than thrown.
            try {conn.closeConnection();}
            catch (Exception ex2) {ex2.printStackTrace();}
        }
    }    

}
