package com.valtarex.dsrPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valtarex.appliance.Appliance;
import com.valtarex.appliance.Appliances;
import com.valtarex.dsrPlugin.controllers.PowerWizardController;
import com.valtarex.dsview.external.nmmapi.redirection.DeckRedirection;
import com.valtarex.dsview.host.SimpleControllerData;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The power-device wizard (tool managePowerDevicesTool) on dsr1024-a, driven card by card as the
 * host drives it: one controller kept for the whole wizard, populateCard on each card shown and
 * the card's executeOn method for the button pressed. Each add or remove waits one poll (10 s).
 */
class PowerWizardTest
{
    private Appliance m_appliance;
    private Map m_unit;
    private PowerWizardController m_wizard;
    private SimpleControllerData m_cd;

    @BeforeEach
    void setUp() throws Exception
    {
        TestHost.resetAppliances();
        m_appliance = Appliances.get("dsr1024-a");
        m_unit = TestHost.storedUnit("127.0.0.1");
        // The appliance offers the wizard as its first tool, and the wizard opens as a deck
        // redirection.
        List tools = TestHost.ADD_ON.getToolInterface().getToolList(m_unit, m_unit);
        assertEquals("managePowerDevicesTool", ((Map) tools.get(0)).get("avctTool"));
        assertEquals(DeckRedirection.class, ((Map) tools.get(0)).get("avctToolRedirect").getClass());

        m_wizard = new PowerWizardController();
        m_cd = new SimpleControllerData("managePowerDevicesTool", "powerWelcome", m_unit, m_unit);
        // The port and type combos are added before the first populateCard, so their options have
        // prompts to fill.
        m_cd.getCardForm().addPrompt("powerDevicePort", "combo", true);
        m_cd.getCardForm().addPrompt("powerDeviceType", "combo", true);
        m_wizard.setControllerData(m_cd);
        m_wizard.populateCard();
    }

    @Test
    void addsThenRemovesAPowerDevice()
    {
        selectParameters("addPowerDevice", "2", "6");
        // Three SPC ports are offered.
        assertEquals(Map.of("1", "SPC 1", "2", "SPC 2", "3", "SPC 3"),
            m_cd.getCardForm().getPropertyOptionsMap("powerDevicePort"));
        m_wizard.executeOnPowerSelectParametersAdd();
        assertEquals("powerSelectOptions", m_cd.getCardId());
        // The parameters step itself writes the port type and sets the device status to 3, before
        // the options card is applied.
        assertEquals(6, m_appliance.getValue("dsrPmdPortTablePmdType[2]"));
        assertEquals(3, m_appliance.getValue("dsrPmdDeviceTableStatus[2]"));
        assertEquals("The power device was added.", applyOptions());

        selectParameters("removePowerDevice", "1", null);
        m_wizard.executeOnPowerSelectParametersRemove();
        assertEquals("powerSelectOptions", m_cd.getCardId());
        // Removing clears both the port type and the device status to 0.
        assertEquals(0, m_appliance.getValue("dsrPmdPortTablePmdType[1]"));
        assertEquals(0, m_appliance.getValue("dsrPmdDeviceTableStatus[1]"));
        assertEquals("The power device was removed.", applyOptions());
    }

    /**
     * Adding on a port set up through the appliance's CLI fails on the failure card; adding a
     * ServerTech device asks the host's licence service, which holds no power licence: the
     * failure card says so. Neither writes a PMD type.
     */
    @Test
    void refusedAdds()
    {
        selectParameters("addPowerDevice", "3", "6");
        m_wizard.executeOnPowerSelectParametersAdd();
        assertEquals("powerFailure", m_cd.getCardId());
        assertEquals("Power management on this port was set on the appliance itself and cannot be changed here.",
            m_cd.getDeckForm().getPropertyValue("errorMessage"));

        // The licence check fails before anything is written: port 2 keeps type 0, and port 3
        // keeps type 5 from the first attempt.
        selectParameters("addPowerDevice", "2", "2");
        m_wizard.executeOnPowerSelectParametersAdd();
        assertEquals("powerFailure", m_cd.getCardId());
        assertEquals("No power device licence was found.", m_cd.getDeckForm().getPropertyValue("errorMessage"));
        assertEquals(5, m_appliance.getValue("dsrPmdPortTablePmdType[3]"));
        assertEquals(0, m_appliance.getValue("dsrPmdPortTablePmdType[2]"));
    }

    /**
     * Adding a Cyclades device on port 1, whose online SPC the appliance reports as type 1, stops
     * on the failure card that names the mismatch.
     */
    @Test
    void addOfAnotherTypeThanThePortReportsFails()
    {
        selectParameters("addPowerDevice", "1", "6");
        m_wizard.executeOnPowerSelectParametersAdd();
        assertEquals("powerFailure", m_cd.getCardId());
        assertEquals("The power device on the port is not of the selected type.",
            m_cd.getDeckForm().getPropertyValue("errorMessage"));
        // Port 1 keeps the type 1 the appliance reports.
        assertEquals(1, m_appliance.getValue("dsrPmdPortTablePmdType[1]"));
    }

    /**
     * An appliance that stops answering once the port is chosen fails the add on the failure card.
     */
    @Test
    void addOnAnApplianceThatNoLongerAnswersFails()
    {
        selectParameters("addPowerDevice", "2", "1");
        // The address is changed in the controller's entity map after the port is chosen, so the
        // failure happens at the add.
        m_cd.getControllerEntityMap().put("AvctAddress", "127.0.0.99");
        m_wizard.executeOnPowerSelectParametersAdd();
        assertEquals("powerFailure", m_cd.getCardId());
        assertEquals("Unable to communicate with the appliance.", m_cd.getDeckForm().getPropertyValue("errorMessage"));
    }

    /**
     * Chooses the operation on the action card and the port and type on the parameters card.
     */
    private void selectParameters(String szOperation, String szPort, String szType)
    {
        show("powerSelectAction");
        m_cd.getDeckForm().setPropertyValue("radioPowerDeviceOperation", szOperation);
        // The action card moves on to the parameters card only when the control id is next.
        m_cd.setControlId("next");
        m_wizard.executeOnPowerSelectAction();
        // The card the action led to is shown, which fills its port and type options.
        show(m_cd.getCardId());
        m_cd.getDeckForm().setPropertyValue("powerDevicePort", szPort);
        m_cd.getDeckForm().setPropertyValue("powerDeviceType", szType);
    }

    /**
     * Presses Next on the options card and returns the success card's message.
     */
    private String applyOptions()
    {
        show("powerSelectOptions");
        m_wizard.executeOnPowerSelectOptions();
        assertEquals("powerSuccess", m_cd.getCardId());
        show("powerSuccess");
        return m_cd.getCardForm().getPropertyValue("successMessage");
    }

    private void show(String szCardId)
    {
        m_cd.setCardId(szCardId);
        // The wizard reads and fills a card only when populateCard runs after the card id is set,
        // as it does when the host shows a card.
        m_wizard.populateCard();
    }
}
