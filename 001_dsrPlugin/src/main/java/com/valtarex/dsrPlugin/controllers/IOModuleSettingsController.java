package com.valtarex.dsrPlugin.controllers;

import com.valtarex.dsrPlugin.utils.ResourceHandler;
import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;

/**
 * Controller for the IO Module Settings form ioModuleSettings.
 *
 */
@SuppressWarnings({"unused"})
public class IOModuleSettingsController extends BaseController {

    // this is the id of the form which this controller is managing
    public static final String FORMID = "ioModuleSettings";


    static {
        // loadXmlPanel will throw an exception if it fails
        PanelDefinition.loadXmlPanel(FORMID);
    }    


    /**
     * This method will retrieve form data and set state on the form prior to it being rendered. An
     * example would be setting a select option list for a form combo box element.
     */
    public void populateCard() {
        
        super.populateCard();
        
        ControllerData cd = getControllerData();
        FormData fd = cd.getCardForm();
        String deckID = cd.getDeckId();
        String cardID = cd.getCardId();

        // Only on this form's own card is the raw value replaced with localized text.
        if (deckID.equals(FORMID) && cardID.equals(FORMID)) {
            // replace the raw usb speed value with its display text
            String usbSpeed = fd.getPropertyValue("usbSpeed");

            ResourceHandler rh = ResourceHandler.getInstance();
            String szUSBSpeedValue20 = rh.getResource("data.symbols.RipUsbSpeed.usb20");
            String szUSBSpeedValue11 = rh.getResource("data.symbols.RipUsbSpeed.usb11");

            // Values other than usb20 and usb11 are shown unchanged. A missing property makes
            // usbSpeed null, and this line then throws NullPointerException.
            if (usbSpeed.equalsIgnoreCase("usb20"))
                fd.setPropertyValue("usbSpeed", szUSBSpeedValue20);
            else if (usbSpeed.equalsIgnoreCase("usb11"))
                fd.setPropertyValue("usbSpeed", szUSBSpeedValue11);
        }
    }
}
