/*
 * Handles the authentication server page, which has four IP address fields. executeSave checks all
 * four and only calls the base save when none fails. populateCard runs the base population first
 * and then applies reverseIpAddress to the same four fields.
 */
package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;

public class AuthServersController extends BaseController
{
    public static final String FORMID           = "authServerInfo";
    
    static
    {
        PanelDefinition.loadXmlPanel(FORMID);
    }
    
    // Validate IP address on Auth Server page
    @Override
    public void executeSave()
    {
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        ResourceHandler rh = ResourceHandler.getInstance();
        
        // Each error message is the field label followed by this text.
        String szErrorMessage = rh.getResource("errors.ipAddr");
        // Each message is the field label, a space, then the shared IP error text.
        this.checkIpAddress(cd, "IPaddress1Prompt", rh.getResource("form.authServerInfo.IPAddress1Prompt.label") + " " + szErrorMessage);
        this.checkIpAddress(cd, "IPaddress2Prompt", rh.getResource("form.authServerInfo.IPAddress2Prompt.label") + " " + szErrorMessage);
        this.checkIpAddress(cd, "IPaddress3Prompt", rh.getResource("form.authServerInfo.IPAddress3Prompt.label") + " " + szErrorMessage);
        this.checkIpAddress(cd, "IPaddress4Prompt", rh.getResource("form.authServerInfo.IPAddress4Prompt.label") + " " + szErrorMessage);
        
        // All four fields are checked before this test, so every bad address is reported together
        // and nothing is saved.
        if (cd.getErrorCount() > 0) 
        {
            return;
        }
        super.executeSave();
    }
    
    @Override
    public void populateCard()
    {
        // The base population runs first, so the fields hold their values before they are
        // reversed.
        super.populateCard();
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        this.reverseIpAddress(fd, "IPaddress1Prompt");
        this.reverseIpAddress(fd, "IPaddress2Prompt");
        this.reverseIpAddress(fd, "IPaddress3Prompt");
        this.reverseIpAddress(fd, "IPaddress4Prompt");
    }
}
