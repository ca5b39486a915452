package com.valtarex.dsrPlugin.controllers;

/**
 * Controller for the io module modem settings form iomModemSettings.
 *
 */
@SuppressWarnings({"unused"})
public class IomModemSettingsController extends BaseController {


    // this is the id of the form which this controller is managing
    public static final String FORMID = "iomModemSettings";

    static {
        // loadXmlPanel will throw an exception if it fails
        PanelDefinition.loadXmlPanel(FORMID);
    }    
}
