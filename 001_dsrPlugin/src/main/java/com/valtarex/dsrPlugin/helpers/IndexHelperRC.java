/*
 * Gives named access to an index with two parts, rip and channel. Constructors pass the default
 * names or a caller's names, with values as a list or one string, to IndexHelper, and each getter
 * asks it for one name constant.
 */
package com.valtarex.dsrPlugin.helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains the mapping of the indexes.
 */
public class IndexHelperRC extends IndexHelper {
    public static final String RIP = "rip";
    public static final String CHANNEL = "channel";

    /**
     * Built once when the class loads, with rip before channel; the one-argument constructors hand
     * this same list to every instance they create.
     */
    public final static ArrayList<String> RIP_CHANNEL = initializeRC();

    // Builds the default list of index names
    protected static ArrayList<String> initializeRC() {
        ArrayList<String> names = new ArrayList<String>();

        names.add(RIP);
        names.add(CHANNEL);

        return names;
    }

    public IndexHelperRC(List<String> values) {
        super(RIP_CHANNEL, values);
    }

    public IndexHelperRC(String valueString) {
        super(RIP_CHANNEL, valueString);

    }

    public IndexHelperRC(List<String> names, String valueString) {
        super(names, valueString);
    }

    public IndexHelperRC(List<String> names, List<String> values) {
        super(names, values);
    }

    public String getChannel() {
        return getValue(CHANNEL);
    }

    public String getRip() {
        return getValue(RIP);
    }
}//~ class IndexHelperRC ending
