/*
 * Gives named access to a user-settings index of name, preemption level, access level and index.
 * Constructors pass the default list or a caller's names, with values as a list or one string, to
 * IndexHelper. Each getter asks the superclass for one fixed name constant.
 */
package com.valtarex.dsrPlugin.helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * This class contains the mapping of the indexes.
 */
public class IndexHelperUserSettingsI extends IndexHelper {
    public static final String NAME = "name";
    public static final String ACCESSLEVEL = "accesLevel";
    public static final String PREEMPTIONLEVEL = "preemptionLevel";
    public static final String PASSWORD = "password";
    public static final String INDEX = "index";

    public final static ArrayList<String> USER_SETTINGS_INDEX = initializeUserSettingsI();

    // Builds the default list of index names; the password is not part of it
    protected static ArrayList<String> initializeUserSettingsI() {
        ArrayList<String> names = new ArrayList<String>();

        names.add(NAME);
        // Preemption level comes before access level, so the superclass gets them in this order,
        // not the order the constants are declared in.
        names.add(PREEMPTIONLEVEL);
        names.add(ACCESSLEVEL);
        names.add(INDEX);

        return names;
    }

    public IndexHelperUserSettingsI(List<String> values) {
        super(USER_SETTINGS_INDEX, values);
    }

    public IndexHelperUserSettingsI(String valueString) {
        super(USER_SETTINGS_INDEX, valueString);
    }

    public IndexHelperUserSettingsI(List<String> names, String valueString) {
        super(names, valueString);
    }

    public IndexHelperUserSettingsI(List<String> names, List<String> values) {
        super(names, values);
    }

    public String getName() {
        return getValue(NAME);
    }

    public String getAccessLevel() {
        return getValue(ACCESSLEVEL);
    }

    public String getPreemptionLevel() {
        return getValue(PREEMPTIONLEVEL);
    }

    /**
     * Only a names list supplied by the caller can contain PASSWORD, because the default list
     * leaves it out.
     */
    public String getPassword() {
        return getValue(PASSWORD);
    }

    public String getIndex() {
        return getValue(INDEX);
    }
}//~ class IndexHelperUserSettingsI ending
