package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.helpers.IndexHelperPRCI;
import com.valtarex.dsrPlugin.helpers.PluginAsmpHelper;
import com.valtarex.dsrPlugin.helpers.PushPullHelper;
import com.valtarex.dsrPlugin.nmms.model.Unit;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;
import com.valtarex.lib.debug.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * Controller for the exit macro settings form exitMacroSettings.
 *
 */
@SuppressWarnings({"unused"})
public class ExitMacroSettingsController extends BaseController {

    /** Used for general trace logging in this class */
    private final String TRACE_CONTEXT = getShortClassName(this);
    // this is the id of the form which this controller is managing
    public static final String FORMID = "exitMacroSettings";
    // Form property holding the target options and the set of targets selected for this macro.
    public static final String IO_MACRO_TARGETS_LIST = "targetMembership";
    public static final String IO_MACRO_VALUE = "macroValue";
    // Byte pairs in a stored macro are code then action; these are the action values in the second
    // byte.
    private final static byte KEY_MAKE = 0x00;
    private final static byte KEY_BREAK = 0x01;
    // Exists only in the display text; encodeMacro expands a ":2" entry into a make pair and a
    // break pair.
    private final static byte KEY_MKBK = 0x02; // only used when viewing macros
    private final static byte LSHIFT = (byte)0xE1;
    private final static byte RSHIFT = (byte)0xE5;
    private final static byte LALT = (byte)0xE2;
    private final static byte RALT = (byte)0xE6;
    private final static byte LCNTL = (byte)0xE0;
    private final static byte RCNTL = (byte)0xE4;
    private final static byte CAPLK = (byte)0x39;
    private final static byte NUMLK = (byte)0x53;
    // As a first byte, marks a delay pair in the decoded view; the stored form puts the delay
    // value first and DELAY_SHIFTED second.
    private final static byte DELAY = (byte)0x03;
    private final static byte DELAY_SHIFTED = (byte)0x06;
    private final static byte SCROLLK = (byte)0x47;

    // following are strings used for display of macro components
    // these better be updated to match the corresponding byte numbers above
    private final static String SZ_MAKE = "0";
    private final static String SZ_BREAK = "1";
    private final static String SZ_MKBK = "2"; // only used when viewing macros
    private final static String SZ_USB_DELAY = "3";
    private final static String SZ_CAPLK = "57";
    private final static String SZ_NUMLK = "83";
    private final static String SZ_SCRLK = "71";

    static {
        // loadXmlPanel will throw an exception if it fails
        PanelDefinition.loadXmlPanel(FORMID);
    }    


    /**
     * This method will retrieve form data and set state on the form prior to it being rendered. An
     * example would be setting a select option list for a form combo box element.
     */
    public void populateCard() {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: populateCard");

        super.populateCard();
        
        ControllerData cd = getControllerData();
        FormData fd= cd.getCardForm();

        // the macro index is the first entry of the target resource list
        List indices = cd.getTargetResourceList();
        // Throws if the target resource list is empty; the index must also parse as an integer
        // further on.
        String macroIndex = (String) indices.get(0);

        setTargetMembership(cd, fd, macroIndex);
        setMacroEditorPrompt(cd, fd, macroIndex);
    }

    /* local helper method for populateCard */
    private void setTargetMembership(ControllerData cd, FormData fd, String macroIndex) {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: setTargetMembership");

        Map entityMap = cd.getControllerEntityMap();

        // hmTargetList:  key = mib array index, value = target name
        ArrayList<String> alSelected = new ArrayList<String>();
        HashMap<String, String> hmTargetList = new HashMap<String, String>();

        // the macroIndex argument that was passed in is a string.  Before comparing, convert to integer.
        int nMacroIndex = Integer.parseInt(macroIndex);

        try {
            Unit unit = new Unit(cd.getControllerEntityMap());

          // retrieve data for all targets
          ArrayList<String> alMibVars = new ArrayList<String>();
          alMibVars.add("ServerInputPort[]");
          alMibVars.add("ServerRipId[]");
          alMibVars.add("ServerSwitchChannel[]");
          alMibVars.add("ServerName[]");
          TreeMap<String, ArrayList<?>> tmTargets = (TreeMap<String, ArrayList<?>>)
                                                      PluginAsmpHelper.getMibTableData(entityMap, alMibVars);

          // go back and retrieve exit macro to target mapping
          alMibVars.clear();
          alMibVars.add("ServerExitMacroSetting[]");
          TreeMap<String, ArrayList<Long>> tmMacroMappings = (TreeMap<String, ArrayList<Long>>)
                                                      PluginAsmpHelper.getMibTableData(entityMap, alMibVars);

          // iterate through above and build a hashset of all targets assigned to macroIndex
          // contains indices into mib table
          HashSet<String> hsMacroTargets = new HashSet<String>();
          for (String targetKey : tmMacroMappings.keySet()) {
              ArrayList<Long> alMacroMapping = tmMacroMappings.get(targetKey);
              // Only the first column of each mapping row is read; a target belongs to this macro
              // when that value equals the macro index.
              long macroNumber = alMacroMapping.get(0).longValue();
              if (macroNumber == nMacroIndex)
                  hsMacroTargets.add(targetKey);
          }

          // now iterate thru tmTargets and add items to hmTargetList and alSelected as appropriate
          for (String keyTarget : tmTargets.keySet()) {
            ArrayList alValues = tmTargets.get(keyTarget);
            ArrayList<String> indexParts = new ArrayList<String>();
            indexParts.add(((Long)alValues.get(0)).toString());
            indexParts.add((String)alValues.get(1));
            indexParts.add(((Long)alValues.get(2)).toString());
            indexParts.add(keyTarget);
            IndexHelperPRCI indexHelperPRCI = new IndexHelperPRCI(indexParts);
            // The results of these two calls are not used; only the rip and channel are read
            // below.
            indexHelperPRCI.getIndexString();
            indexHelperPRCI.getPort();
            String rip = indexHelperPRCI.getRip();
            String channel = indexHelperPRCI.getChannel();
            String targetName = (String)alValues.get(3);

            // Targets with no matching unit are logged and left out of both the options and the
            // selection.
            Unit targetUnit = PushPullHelper.getKvmTargetUnit(unit, rip, channel);
            if (targetUnit == null) {
                Trace.logInfo(TRACE_CONTEXT,
                              "setTargetMembership: Could not find target for unit = " + unit.getName() +
                              "  rip = " + rip + "  channel = " + channel);
            }
            else {
                if (targetUnit.isTargetDevice()) {
                    hmTargetList.put(keyTarget, targetUnit.getName());
                    // A target is preselected only when it is also listed as an option, so the
                    // selection is always a subset of the options.
                    if (hsMacroTargets.contains(keyTarget)) {
                        alSelected.add(keyTarget);
                    }
                }
            }
          }
        } catch (Exception e) {
            Trace.logError(TRACE_CONTEXT, "setTargetMembership:  Error encountered retrieving macro target information.", e);
            handleException(e);
        }

        // push the target list to the form
        fd.getPropertyOptionsMap(IO_MACRO_TARGETS_LIST).putAll(hmTargetList);
        // push the 'selected' list (those targets using this macro) to the form
        fd.setPropertyValues(IO_MACRO_TARGETS_LIST, alSelected);
    }

    /* local helper method for populateCard */
    private void setMacroEditorPrompt(ControllerData cd, FormData fd, String macroIndex) {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: setMacroEditorPrompt");

        try {
            Unit unit = new Unit(cd.getControllerEntityMap());

            // get macro text
            ArrayList<String> alMibVars = new ArrayList<String>();
            String mibKey = "ExitMacroValue[" + macroIndex + "]";
            alMibVars.add(mibKey);
            HashMap<String, byte[]> hmMacroValue = (HashMap<String, byte[]>)PluginAsmpHelper.getMibData(cd.getControllerEntityMap(),
                                                                        alMibVars);
            // hmMacroValue is now an hashmap with key = mib key, value = byte array
            byte[] macroValue = hmMacroValue.get(mibKey);

            // now convert macroValue into a comma separated text string and push to form
            String sMacroValue = decodeMacro(macroValue);
            fd.setPropertyValue(IO_MACRO_VALUE, sMacroValue);
        } catch (Exception e) {
            Trace.logError(TRACE_CONTEXT, "setMacroEditorPrompt:  Error encountered retrieving macro target information.", e);
            handleException(e);
        }        
    }


    /**
     * This method is invoked when the user clicks on the save button on
     * this form.
     */
    public void executeSave() {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: executeSave");
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();

        // get the macro text string from the form and convert to byte array for storage
        String macroString = fd.getPropertyValue(IO_MACRO_VALUE);
        String name = fd.getPropertyValue("macroName");


        // The text is encoded before the index is read, so malformed text throws before anything
        // is written.
        byte[] macroBuff = encodeMacro(macroString);

        // now write to MIB vars:  ExitMacroName and ExitMacroValue
        // the macro index is the first entry of the target resource list
        List indices = cd.getTargetResourceList();
        String macroIndex = (String)indices.get(0);

        // push to mib vars
        LinkedHashMap mibVars = new LinkedHashMap<String, Object>();
        mibVars.put("ExitMacroName[" + macroIndex + "]", name);
        mibVars.put("ExitMacroValue[" + macroIndex + "]", macroBuff);
        try {
            PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibVars);
        } catch (Exception ex) {
            Trace.logError(TRACE_CONTEXT, "executeSave:  Error encountered writing the macro.", ex);
            handleException(ex);
            return;
        }

        // now go thru target membership update ServerExitMacroSetting vars
        // we have membership data in fd, now update

        // get selected items from form target list
        List selectedTargets = fd.getPropertyValues(IO_MACRO_TARGETS_LIST);
        // get current mapping table data, key = index string, value = ArrayList of values
        ArrayList vars = new ArrayList();
        vars.add("ServerExitMacroSetting[]");
        TreeMap mibMap = null;
        try {
            mibMap = (TreeMap<String, ArrayList>)PluginAsmpHelper.getMibTableData(cd.getControllerEntityMap(), vars);
        } catch (Exception ex) {
            Trace.logError(TRACE_CONTEXT, "executeSave:  Error encountered retrieving macro target information.", ex);
            handleException(ex);
            return;
        }
        Iterator<String> idxIter = mibMap.keySet().iterator();
        while (idxIter.hasNext()) {
            String idx = idxIter.next();
            // One row is written per call, so mibVars is emptied each time to avoid rewriting
            // earlier rows.
            mibVars.clear();
            // targets currently assigned to this macro but no longer selected are reset to 0
            if (((Long)((ArrayList)mibMap.get(idx)).get(0)).longValue() == Integer.parseInt(macroIndex)
                    && !selectedTargets.contains(idx)) {
                try {
                    mibVars.put("ServerExitMacroSetting[" + idx + "]", "0");
                    PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibVars);
                } catch (Exception ex) {
                    Trace.logError(TRACE_CONTEXT, "executeSave:  Error encountered resetting a target's macro.", ex);
                    handleException(ex);
                }
            }
            else {
                // Selected rows are written even when they already hold this macro, and moving a
                // target here overwrites its old macro.
                if (selectedTargets.contains(idx)) {
                    try {
                        mibVars.put("ServerExitMacroSetting[" + idx + "]", macroIndex);
                        PluginAsmpHelper.setMibData(cd.getControllerEntityMap(), mibVars);
                    } catch (Exception ex) {
                        Trace.logError(TRACE_CONTEXT, "executeSave:  Error encountered assigning a target to the macro.", ex);
                        handleException(ex);
                    }
                }
            }
        }
    }


    /** Utility method to convert macro byte array to a comma separated string for display */
    private String decodeMacro(byte[] macro) {
        ArrayList<String> keystrokes = new ArrayList<String>();

        byte nTemp = 0;
        boolean bCapLocked = false;
        boolean bNumLocked = false;
        int i;
        for (i = 0; i < macro.length; i+=2) {
            // check for additional delay
            if (macro[i+1] == DELAY_SHIFTED) {
                nTemp = macro[i];
                macro[i] = DELAY;
                macro[i+1] = nTemp;
            }

            String value;
            // Bytes are signed in Java, so 256 is added to get 0 to 255; for example 0xE1 is -31
            // and becomes 225.
            if (macro[i] < 0)
                value = new Integer(256 + macro[i]).toString();
            else
                value = new Byte(macro[i]).toString();

            // the way I create strings here ensures there are no blank spaces
            switch (macro[i]) {
                case LSHIFT:
                case RSHIFT:
                case LALT:
                case RALT:
                case LCNTL:
                case RCNTL:
                case CAPLK:
                case NUMLK:
                case SCROLLK:
                    // Any action byte other than KEY_MAKE is shown as a break.
                    if (macro[i+1] == KEY_MAKE)
                        keystrokes.add(value + ":" + SZ_MAKE);
                    else
                        keystrokes.add(value + ":" + SZ_BREAK);
                    break;
                case DELAY:
                    String delayValue;
                    if (macro[i+1] < 0)
                        delayValue = new Integer(256 + macro[i+1]).toString();
                    else
                        delayValue = new Byte(macro[i+1]).toString();
                    keystrokes.add(SZ_USB_DELAY + ":" + delayValue);
                    break;
                // For ordinary keys only the make byte yields an entry, shown as ":2". The break
                // byte is dropped, which reverses the two-pair expansion in encodeMacro.
                default:
                    if (macro[i+1] == KEY_MAKE)
                        keystrokes.add(value + ":" + SZ_MKBK);
                    break;
            }
        }

        // now the arraylist has entries like 28:2, 224:0
        // convert this to comma separated text string
        StringBuffer sbMacroValue = new StringBuffer();
        for (String macroElement : keystrokes) {
            sbMacroValue.append(macroElement);
            sbMacroValue.append(",");
        }
        // get rid of last comma character if it exists
        if (sbMacroValue.lastIndexOf(",") >= 0)
            sbMacroValue.deleteCharAt(sbMacroValue.lastIndexOf(","));

        // all done, convert stringbuffer to string for return
        return sbMacroValue.toString();
    }

    /** Utility method to convert macro input text (e.g. 117:2,117:0,117:1...N.N)
     *   to a byte buffer for storage.  There may be trailing delimiters in this text, which should
     *   be ignored.
     */
    private byte[] encodeMacro(String macroText) {
        Trace.logInfo(TRACE_CONTEXT, "Entered method: encodeMacro");

        // working storage buffer, limited to 512 bytes
        byte[] buff = new byte[512];
        int nIdx = 0;
        Trace.logInfo(TRACE_CONTEXT, "encodeMacro: macro text = " + macroText);

        StringTokenizer st = new StringTokenizer(macroText, ",");
        while (st.hasMoreTokens()) {
            String[] sta = st.nextToken().split(":");
            // convert sta[0] and sta[1] to forms which can be stored in exitmacro mib var
            if (sta[0].compareTo(SZ_USB_DELAY) == 0) {
                buff[nIdx++] = (byte)(new Integer(sta[1]).intValue());
                buff[nIdx++] = DELAY_SHIFTED;
            }
            else if (sta[1].compareTo(SZ_MKBK) == 0) {
                    // a key event - make an additional entry
                buff[nIdx++] = (byte)(new Integer(sta[0]).intValue());
                buff[nIdx++] = KEY_MAKE;
                buff[nIdx++] = (byte)(new Integer(sta[0]).intValue());
                buff[nIdx++] = KEY_BREAK;
            }
            else {
                // this is either key make or break
                buff[nIdx++] = (byte)(new Integer(sta[0]).intValue());
                buff[nIdx++] = (byte)(new Integer(sta[1]).intValue());
            }
        }

        // create new buffer with just the right size
        byte[] newbuff = new byte[nIdx];
        for (int i = 0; i < nIdx; i++) {
            newbuff[i] = buff[i];
        }

        return newbuff;
    }
}
