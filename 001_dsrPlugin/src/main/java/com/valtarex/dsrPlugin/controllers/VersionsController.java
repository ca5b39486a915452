/*
 * Builds a map of the application and boot version strings from the "versionsList" MIB table of
 * the versionInfo panel, needing only the controller entity map.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VersionsController extends BaseController {
  public static final String FORMID = "versionInfo";

  static {
    PanelDefinition.loadXmlPanel(FORMID);
  }

  public static Map getVersionMap(Map controllerMap) {
    Map versionMap = new HashMap();
    PanelDefinition panel = PanelDefinition.getPanelDefinition(FORMID);

    try {
      Map mibValues = PluginAsmpHelper.getMibData(controllerMap, panel, "");
      Map versionsList = (Map) mibValues.get("versionsList");

      // extract the version info
      if (versionsList != null) {
        Iterator iter = versionsList.values().iterator();
        while (iter.hasNext()) {
          ArrayList versions = (ArrayList) iter.next();
          // Each row holds a name in column 0 and a version in column 1; names compare
          // case-insensitively, so "BOOT" also fills AvctVersionBoot, and a later matching row
          // overwrites an earlier one.
          if (( (String) versions.get(0)).equalsIgnoreCase("Application")) {
            versionMap.put("AvctVersionApp", versions.get(1));
          }
          if (( (String) versions.get(0)).equalsIgnoreCase("Boot")) {
            versionMap.put("AvctVersionBoot", versions.get(1));
          }
        }
      }
    }
    catch (Exception e) {
      // A failure is only printed, so the caller gets whatever entries were collected before it,
      // possibly an empty map.
      e.printStackTrace();
    }
    return versionMap;
  }
}
