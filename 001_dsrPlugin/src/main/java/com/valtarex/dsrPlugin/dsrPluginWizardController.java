/*
 * Routes the wizard after the second properties card: when default validation finds no errors, a
 * missing or empty namePrompt value selects the failed card and any other value selects success.
 */
package com.valtarex.dsrPlugin;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.WizardController;

public class dsrPluginWizardController extends WizardController {

    public void executeNextOnSecondProperties() {
        ControllerData cd = getControllerData();

        cd.performDefaultCardValidation();

        // When validation reports errors, the card id is left unchanged.
        if (cd.getErrorCount() == 0) {
            String val = cd.getDeckForm().getPropertyValue("namePrompt");
            if ( val==null || val.length() == 0 ) {
                cd.setCardId("failed");

            } else {
                cd.setCardId("success");
            }
        }
    }

}
