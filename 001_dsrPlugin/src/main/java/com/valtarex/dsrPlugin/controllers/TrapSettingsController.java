/*
 * Fills the trap settings card with the traps the unit supports, and writes enabled or disabled
 * states for the traps the user selected. populateCard reads the panel's MIB values and narrows
 * the "trapList" table to the traps that the unit's Trap feature enumerates before handing the
 * table to the form. executeEnable and executeDisable both go through setTrapEnable. The panel XML
 * is loaded once, in the static block.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.nmms.interfaces.TrapFeatureInterface;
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
import java.util.Set;
import java.util.TreeMap;

public class TrapSettingsController extends BaseController {
  public static final String FORMID = "trapSettings";
  private static final String ENABLE_TRAP_VAL = "enabled";
  private static final String DISABLE_TRAP_VAL = "disabled";

  static {
    PanelDefinition.loadXmlPanel(FORMID);
  }

  public void populateCard() {
    ControllerData cd = getControllerData();
    FormData fd = cd.getCardForm();
    PanelDefinition panel = PanelDefinition.getPanelDefinition(cd.getDeckId());
    // Stays null if the unit or its Trap feature cannot be built; the filter below then keeps
    // every trap whose first column is a String.
    TrapFeatureInterface ti = null;
    try {
      Unit unit = new Unit(cd.getControllerEntityMap());
      ti =
          (TrapFeatureInterface) unit.getNmm().getFeatureInterface("Trap");
    }
    catch (Exception ex) {
      Trace.logError(FORMID, "Could not create a unit object: " + ex);
    }
    try {
      Map mibValues = PluginAsmpHelper.getMibData(cd.getControllerEntityMap(), panel, "");
      // filter to identify which trap is supported
      TreeMap trapList = (TreeMap) mibValues.get("trapList");
      TreeMap newTrapList = new TreeMap();
      Iterator iter = trapList.keySet().iterator();
      Set trapIds = null;
      if (ti != null) {
        trapIds = ti.getEnumeratedTraps();
      }
      while (iter.hasNext()) {
        String key = (String) iter.next();
        ArrayList al = (ArrayList) trapList.get(key);
        // Each key must parse as an Integer, or the loop throws into handleException; with
        // enumerated traps {3, 5} and keys "3", "4" and "5", only "3" and "5" survive.
        if (al.get(0) instanceof String && (trapIds == null || trapIds.contains(new Integer(key)))) {
          newTrapList.put(key, al);
        }
      }
      // The original map is refilled rather than replaced, so mibValues, which still references
      // it, carries the filtered list into mibDataToForm.
      trapList.clear();
      trapList.putAll(newTrapList);
      if (mibValues != null) {
        mibDataToForm(mibValues, fd);
      }
    }
    catch (Exception exception) {
      handleException(exception);
    }
  }

  public void executeDisable() throws DSViewException {
    setTrapEnable(DISABLE_TRAP_VAL);
  }

  public void executeEnable() throws DSViewException {
    setTrapEnable(ENABLE_TRAP_VAL);
  }

  private void setTrapEnable(String value) throws DSViewException {
    ControllerData cd = getControllerData();
    FormData fd = cd.getCardForm();
    Collection selectedTraps = fd.getPropertyValues("trapList");
    HashMap mibValueMap = new HashMap();
    Iterator iter = selectedTraps.iterator();
    while (iter.hasNext()) {
      String trapNumber = (String) iter.next();
      // A selected trap "7" in executeEnable becomes the entry "SnmpTrapConfig[7]" = "enabled"; an
      // empty selection gives an empty map.
      mibValueMap.put("SnmpTrapConfig[" + trapNumber + "]", value);
    }
    try {
      PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibValueMap);
    }
    catch (Exception ex) {
      handleException(ex);
    }
  }
}
