/*
 * Gives named access to an eight-part index that describes a socket and device, from appliance
 * type down to index. Each constructor hands IndexHelper a list of names together with values,
 * either as a list or as one string. The one-argument constructors use the default list, and the
 * two-argument ones take the caller's names. Each getter asks the superclass for its value by one
 * fixed name constant.
 */
package com.valtarex.dsrPlugin.helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains the mapping of the indexes.
 */
public class IndexHelperSpcKvmDeviceI extends IndexHelper {
    public static final String APPLIANCE_TYPE = "applianceType";
    public static final String SOCKET_NAME = "socketName";
    public static final String SOCKET_DEVICE_INDEX = "socketDeviceIndex";
    public static final String SOCKET_INDEX = "socketIndex";
    public static final String PORT = "port";
    public static final String RIP = "rip";
    public static final String CHANNEL = "channel";
    public static final String INDEX = "index";

    /**
     * Holds the default names in the order initializeSpcSocketI adds them. Because it is a public
     * ArrayList, its contents can be changed even though the reference is final.
     */
    public final static ArrayList<String> SPC_SOCKET_INDEX = initializeSpcSocketI();

    // Builds the default list of index names
    protected static ArrayList<String> initializeSpcSocketI() {
        ArrayList<String> names = new ArrayList<String>();

        names.add(APPLIANCE_TYPE);
        names.add(SOCKET_NAME);
        names.add(SOCKET_DEVICE_INDEX);
        names.add(SOCKET_INDEX);
        names.add(PORT);
        names.add(RIP);
        names.add(CHANNEL);
        names.add(INDEX);

        return names;
    }

    public IndexHelperSpcKvmDeviceI(List<String> values) {
        super(SPC_SOCKET_INDEX, values);
    }

    public IndexHelperSpcKvmDeviceI(String valueString) {
        super(SPC_SOCKET_INDEX, valueString);
    }

    /**
     * The caller's names replace the eight defaults, but the getters still ask for the same fixed
     * constants.
     */
    public IndexHelperSpcKvmDeviceI(List<String> names, String valueString) {
        super(names, valueString);
    }

    public IndexHelperSpcKvmDeviceI(List<String> names, List<String> values) {
        super(names, values);
    }

    /**
     * Looks up by APPLIANCE_TYPE; the getters below work the same way, each with its own constant.
     */
    public String getApplianceType() {
        return getValue(APPLIANCE_TYPE);
    }

    public String getSocketName() {
        return getValue(SOCKET_NAME);
    }

    public String getSocketDeviceIndex() {
        return getValue(SOCKET_DEVICE_INDEX);
    }

    public String getSocketIndex() {
        return getValue(SOCKET_INDEX);
    }

    public String getChannel() {
        return getValue(CHANNEL);
    }

    public String getPort() {
        return getValue(PORT);
    }

    public String getRip() {
        return getValue(RIP);
    }

    public String getIndex() {
        return getValue(INDEX);
    }
}//~ class IndexHelperSpcKvmDeviceI ending
