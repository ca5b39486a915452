package com.valtarex.dsrPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valtarex.appliance.Appliance;
import com.valtarex.appliance.Appliances;
import com.valtarex.dsrPlugin.controllers.AddLocalUserWizardController;
import com.valtarex.dsrPlugin.controllers.LocalUserAccessController;
import com.valtarex.dsrPlugin.controllers.LocalUserSettingsController;
import com.valtarex.dsrPlugin.controllers.LocalUsersController;
import com.valtarex.dsrPlugin.controllers.SessionSettingsController;
import com.valtarex.dsrPlugin.controllers.SessionsController;
import com.valtarex.dsview.external.nmmapi.controller.DeckController;
import com.valtarex.dsview.host.SimpleControllerData;
import com.valtarex.dsview.host.SimpleFormData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The session and local user panels and the sample wizard, run as the host runs them on the
 * stand-in appliance dsr1024-a (sessions 1 and 2; users Admin, operator and auditor).
 */
class UserSessionPanelsTest
{
    private Map m_unit;
    private Appliance m_appliance;

    @BeforeEach
    void setUp() throws Exception
    {
        // The reset comes before discovery so the unit is stored from seeded values.
        TestHost.resetAppliances();
        m_unit = TestHost.storedUnit("127.0.0.1");
        m_appliance = Appliances.get("dsr1024-a");
    }

    /**
     * The host's request: a controller given its ControllerData with the card's prompts
     * ("name", "name:combo", "name:table"), the selection's resource id (or null) and the unit.
     */
    static SimpleControllerData request(DeckController controller, String szDeck, String szCard, Map unit,
        String szResource, String... prompts)
    {
        // The shared builder adds the prompts and the selection. The data must reach the
        // controller before populateCard or an execute method, which work on it.
        SimpleControllerData cd = TestHost.request(szDeck, szCard, unit, szResource, prompts);
        controller.setControllerData(cd);
        return cd;
    }

    private String value(String szName) throws Exception
    {
        // String.valueOf turns a missing value into the text "null" instead of throwing, so a
        // missing value fails the comparison with a readable message.
        return String.valueOf(m_appliance.getValue(szName));
    }

    @Test
    void activeSessionsListEachSessionWithItsLockAndOwner()
    {
        SessionsController controller = new SessionsController();
        SimpleControllerData cd = request(controller, "activeSessions", "activeSessions", m_unit, null,
            "sessionsList:table");
        controller.populateCard();

        Map rows = cd.getCardForm().getPropertyOptionsMap("sessionsList");
        // Rows are keyed by session index. The columns follow the session table's order (target,
        // duration, user, type, channel, client address, RIP id, lock, mode), then the owner's
        // user, input port and preemption level. Session 1 owns itself, so its owner is its own
        // user, Admin.
        assertEquals(Arrays.asList("Mail01", "01:00:00", "Admin", "kvm", "0", "127.0.0.1", "520394-000301", "Locked",
            "exclusive", "Admin", "3", "4"), rows.get("1"));
        assertEquals(Arrays.asList("App02", "00:02:00", "operator", "virtualMedia", "2", "127.0.0.1", "520394-000501",
            "Unlocked", "normal", "Admin", "5", "2"), rows.get("2"));
    }

    @Test
    void activeSessionsShowTheUserOfTheOwnerSession() throws Exception
    {
        // session 3 (auditor, a copy of session 2) owns itself and session 2; session 1 (Admin) owns itself
        for (String szColumn : new String[] {"TargetName", "Duration", "UserName", "Type", "SwitchChannel",
            "ClientAddress", "RipId", "LockStatus", "Mode", "InputPort", "PreemptionLevel"})
        {
            // Copying every column of session 2 into row 3 makes session 3 a complete session, so
            // it can act as an owner.
            m_appliance.setValue("dsrSessionTable" + szColumn + "[3]", value("dsrSessionTable" + szColumn + "[2]"));
        }
        m_appliance.setValue("dsrSessionTableUserName[3]", "auditor");
        m_appliance.setValue("dsrSessionTableOwnerIndex[3]", "3");
        // Repointing session 2's owner to 3 must change its owner column from Admin to auditor,
        // the user of session 3.
        m_appliance.setValue("dsrSessionTableOwnerIndex[2]", "3");
        SessionsController controller = new SessionsController();
        SimpleControllerData cd = request(controller, "activeSessions", "activeSessions", m_unit, null,
            "sessionsList:table");
        controller.populateCard();

        Map rows = cd.getCardForm().getPropertyOptionsMap("sessionsList");
        // SessionsController.OWNER is the index of the owner column within a row's list.
        assertEquals("auditor", ((List) rows.get("2")).get(SessionsController.OWNER));
    }

    @Test
    void disconnectTerminatesTheSelectedSession() throws Exception
    {
        SessionsController controller = new SessionsController();
        SimpleControllerData cd = request(controller, "activeSessions", "activeSessions", m_unit, null,
            "sessionsList:table");
        // The table's value is the selected session index as a string.
        cd.getCardForm().setPropertyValues("sessionsList", Arrays.asList("2"));
        controller.executeDisconnect();

        assertEquals("terminate", value("dsrSessionTableControl[2]"));
        // Session 1 keeps noAction, which shows that only the selected row's control was written.
        assertEquals("noAction", value("dsrSessionTableControl[1]"));
    }

    @Test
    void activeSessionSettingsShowDurationLockAndOwnerAsText()
    {
        SessionSettingsController controller = new SessionSettingsController();
        // The resource id "2" selects session 2; none of the prompts gives a kind, so all are
        // text.
        SimpleControllerData cd = request(controller, "activeSessionSettings", "activeSessionSettings", m_unit, "2",
            "duration", "user", "lockStatus", "owner");
        controller.populateCard();

        SimpleFormData fd = cd.getCardForm();
        assertEquals("00:02:00", fd.getPropertyValue("duration"));
        assertEquals("Unlocked", fd.getPropertyValue("lockStatus"));
        // session 2 is owned by session 1, whose user is Admin
        assertEquals("Admin", fd.getPropertyValue("owner"));
    }

    @Test
    void localUsersListTheUsersAndDeleteTheSelectedOne() throws Exception
    {
        LocalUsersController controller = new LocalUsersController();
        SimpleControllerData cd = request(controller, "localUsers", "localUsers", m_unit, null,
            "localUsersList:table");
        controller.populateCard();

        Map rows = cd.getCardForm().getPropertyOptionsMap("localUsersList");
        // Row keys join name, level label, role and user index with commas. Comparing TreeSets
        // checks the keys regardless of map order.
        assertEquals(new TreeSet(Arrays.asList("Admin,Level 4,Appliance administrator,1", "operator,Level 2,User,2",
            "auditor,Level 3,Administrator,3")), new TreeSet(rows.keySet()));
        // A row's value is its display columns, without the index.
        assertEquals(Arrays.asList("operator", "Level 2", "User"), rows.get("operator,Level 2,User,2"));

        // the appliance drops an action written before the name it is for
        cd.getCardForm().setPropertyValues("localUsersList", Arrays.asList("operator,Level 2,User,2"));
        controller.executeDelete();
        assertEquals("operator", value("dsrLocalUserModifyOldName"));
        assertEquals("deleteUser", value("dsrLocalUserModifyAction"));
        // After the delete the deck stays on the localUsers card.
        assertEquals("localUsers", cd.getCardId());
    }

    @Test
    void localUserSettingsShowTheUserAndSaveTheChange() throws Exception
    {
        LocalUserSettingsController controller = new LocalUserSettingsController();
        SimpleControllerData cd = request(controller, "localUserSettings", "localUserSettings", m_unit,
            "operator,Level 2,User,2", "userName", "accessLevel:combo", "preemptionLevel:combo", "password");
        controller.populateCard();

        SimpleFormData fd = cd.getCardForm();
        assertEquals("operator", fd.getPropertyValue("userName"));
        // The combo holds the option key "user"; the label is separate, as the preemption options
        // map key 4 to "Level 4".
        assertEquals("user", fd.getPropertyValue("accessLevel"));
        assertEquals("2", fd.getPropertyValue("preemptionLevel"));
        assertEquals("Level 4", fd.getPropertyOptionsMap("preemptionLevel").get("4"));

        // A second request, without prompts, because the save reads the edited values from the
        // deck form.
        cd = request(controller, "localUserSettings", "localUserSettings", m_unit, "operator,Level 2,User,2");
        cd.getDeckForm().setPropertyValue("userName", "operator2");
        cd.getDeckForm().setPropertyValue("accessLevel", "administrator");
        cd.getDeckForm().setPropertyValue("preemptionLevel", "3");
        cd.getDeckForm().setPropertyValue("password", "Secret9");
        controller.executeSave();
        // The old name is written alongside the new one, so the rename addresses the existing
        // account operator.
        assertEquals("operator", value("dsrLocalUserModifyOldName"));
        assertEquals("operator2", value("dsrLocalUserModifyName"));
        assertEquals("administrator", value("dsrLocalUserModifyAccessLevel"));
        assertEquals("3", value("dsrLocalUserModifyPreemptionLevel"));
        assertEquals("Secret9", value("dsrLocalUserModifyPassword"));
        assertEquals("modifyUser", value("dsrLocalUserModifyAction"));
    }

    @Test
    void localUserAccessListsTargetsAndSocketsWithTheUsersOnesSelected() throws Exception
    {
        LocalUserAccessController controller = new LocalUserAccessController();
        // Asked for the read-only card, so the assertion below shows the controller picks the card
        // itself from the user's level.
        SimpleControllerData cd = request(controller, "localUserAccess", "localUserAccessReadOnly", m_unit,
            "operator,Level 2,User,2", "accessMembership:list");
        controller.populateCard();

        // operator (index 2) is a plain user: the editable card, with the access lists holding 2
        assertEquals("localUserAccess", cd.getCardId());
        // Options map keys to display names. The selected keys are turned back into names, so the
        // check does not depend on what the keys look like.
        Map options = cd.getCardForm().getPropertyOptionsMap("accessMembership");
        TreeSet selected = new TreeSet();
        for (Object key : cd.getCardForm().getPropertyValues("accessMembership"))
        {
            selected.add(options.get(key));
        }
        assertEquals(new TreeSet(Arrays.asList("Web01", "Db01", "App01", "App02", "Web01-PSU", "Db01-PSU",
            "Outlet 6", "App01-PSU", "App02-PSU", "PDU Outlet 1", "PDU Outlet 2", "PDU Outlet 3", "PDU Outlet 4")),
            selected);
        // Mail01 and its socket are offered but not among operator's selections.
        assertTrue(options.containsValue("Mail01") && options.containsValue("Mail01-PSU"));

        // Finds Db01's key by its display name; if a name repeats, the last match wins.
        String szDb01 = null;
        for (Object key : options.keySet())
        {
            szDb01 = "Db01".equals(options.get(key)) ? (String) key : szDb01;
        }
        cd = request(controller, "localUserAccess", "localUserAccess", m_unit, "operator,Level 2,User,2",
            "accessMembership:list");
        // With Db01 as the only selection, the save writes its RIP id and channel 0 for operator.
        cd.getCardForm().setPropertyValues("accessMembership", Arrays.asList(szDb01));
        controller.executeSave();
        assertEquals("operator", value("dsrLocalUserModifyOldName"));
        assertEquals("520394-000201", value("dsrLocalUserModifyRipId"));
        assertEquals("0", value("dsrLocalUserModifyChannel"));
        assertEquals("setUserAccess", value("dsrLocalUserModifyAction"));
    }

    @Test
    void addUserWizardTakesAPlainUserThroughTheAccessCard() throws Exception
    {
        AddLocalUserWizardController controller = new AddLocalUserWizardController();
        SimpleControllerData cd = request(controller, "addUserWizard", "addUserWizardParams", m_unit, null,
            "userName", "password", "accessLevel:combo", "preemptionLevel:combo");
        controller.populateCard();
        // With nothing entered yet, the access level combo starts on the key "user", labelled
        // User.
        assertEquals("user", cd.getCardForm().getPropertyValue("accessLevel"));
        assertEquals("User", cd.getCardForm().getPropertyOptionsMap("accessLevel").get("user"));

        // the wizard keeps the parameters in its deck form as well
        for (SimpleFormData fd : new SimpleFormData[] {cd.getCardForm(), cd.getDeckForm()})
        {
            fd.setPropertyValue("userName", "guest");
            fd.setPropertyValue("password", "Guest42");
            fd.setPropertyValue("accessLevel", "user");
            fd.setPropertyValue("preemptionLevel", "1");
        }
        // A plain user moves on from the parameters card to the access card.
        controller.executeNextOnAddUserWizardParams();
        assertEquals("addUserWizardAccess", cd.getCardId());

        // A new request for the access card carries the parameters in the deck form again, as the
        // host keeps them across cards.
        cd = request(controller, "addUserWizard", "addUserWizardAccess", m_unit, null, "accessMembership:list");
        cd.getDeckForm().setPropertyValue("userName", "guest");
        cd.getDeckForm().setPropertyValue("password", "Guest42");
        cd.getDeckForm().setPropertyValue("accessLevel", "user");
        cd.getDeckForm().setPropertyValue("preemptionLevel", "1");
        controller.populateCard();
        Map options = cd.getCardForm().getPropertyOptionsMap("accessMembership");
        assertTrue(options.containsValue("Web01") && options.containsValue("Web01-PSU"));
        String szSocket = null;
        for (Object key : options.keySet())
        {
            szSocket = "Db01-PSU".equals(options.get(key)) ? (String) key : szSocket;
        }
        // Selecting Db01-PSU, a socket, writes device index 1 and socket index 2 together with the
        // new user's name and password.
        cd.getCardForm().setPropertyValues("accessMembership", Arrays.asList(szSocket));
        controller.executeNextOnAddUserWizardAccess();
        assertEquals("addUserWizardSuccess", cd.getCardId());
        // For an added user the old name is the new name itself.
        assertEquals("guest", value("dsrLocalUserModifyOldName"));
        assertEquals("guest", value("dsrLocalUserModifyName"));
        assertEquals("Guest42", value("dsrLocalUserModifyPassword"));
        assertEquals("1", value("dsrLocalUserModifySocketDeviceIndex"));
        assertEquals("2", value("dsrLocalUserModifySocketIndex"));
        assertEquals("setUserAccess", value("dsrLocalUserModifyAction"));

        cd = request(controller, "addUserWizard", "addUserWizardAccess", m_unit, null);
        // The card history and the control id let executeBack return to the card before the
        // current one.
        cd.setCardIds(Arrays.asList("addUserWizardParams", "addUserWizardAccess"));
        cd.setControlId("back");
        controller.executeBack();
        assertEquals("addUserWizardParams", cd.getCardId());
    }

    @Test
    void sampleWizardSecondPropertiesStepNeedsAName()
    {
        dsrPluginWizardController controller = new dsrPluginWizardController();
        SimpleControllerData cd = request(controller, "sampleWizard", "secondProperties", m_unit, null);
        // With no name in the deck form, the step moves to the failed card.
        controller.executeNextOnSecondProperties();
        assertEquals("failed", cd.getCardId());

        cd = request(controller, "sampleWizard", "secondProperties", m_unit, null);
        cd.getDeckForm().setPropertyValue("namePrompt", "Rack 7");
        controller.executeNextOnSecondProperties();
        assertEquals("success", cd.getCardId());
    }

    @Test
    void duplicateUserNamesAndWeakPasswordsAreRefused() throws Exception
    {
        AddLocalUserWizardController wizard = new AddLocalUserWizardController();
        SimpleControllerData cd = request(wizard, "addUserWizard", "addUserWizardParams", m_unit, null,
            "userName", "password", "accessLevel:combo", "preemptionLevel:combo");
        // operator already exists and abc12 breaks the password rule, so both fields get errors
        // and the card stays on the parameters step.
        cd.getCardForm().setPropertyValue("userName", "operator");
        cd.getCardForm().setPropertyValue("password", "abc12");
        cd.getCardForm().setPropertyValue("accessLevel", "administrator");
        wizard.executeNextOnAddUserWizardParams();
        assertEquals("addUserWizardParams", cd.getCardId());
        assertEquals("A user with this name already exists.", cd.getErrors().get("userName"));
        assertTrue(((String) cd.getErrors().get("password")).startsWith("The password must have 5 to 16"));

        LocalUserSettingsController settings = new LocalUserSettingsController();
        cd = request(settings, "localUserSettings", "localUserSettings", m_unit, "operator,Level 2,User,2");
        // Keeping the user's own name is not a duplicate, so only the password is refused. The
        // save stays on its card and the action stays noAction, showing nothing was written.
        cd.getDeckForm().setPropertyValue("userName", "operator");
        cd.getDeckForm().setPropertyValue("password", "password1");
        settings.executeSave();
        assertEquals("localUserSettings", cd.getCardId());
        assertTrue(cd.getErrors().containsKey("password"));
        assertEquals("noAction", value("dsrLocalUserModifyAction"));
    }

    @Test
    void anUnreachableApplianceEndsOnTheErrorCards() throws Exception
    {
        Map unreachable = new HashMap(m_unit);
        unreachable.put("AvctAddress", "127.0.0.99");

        SessionsController sessions = new SessionsController();
        SimpleControllerData cd = request(sessions, "activeSessions", "activeSessions", unreachable, null,
            "sessionsList:table");
        sessions.populateCard();
        // Populating a panel for an unreachable appliance moves the deck to errorGeneral and puts
        // the message in the deck form.
        assertEquals("errorGeneral", cd.getCardId());
        assertEquals("Unable to communicate with the appliance.", cd.getDeckForm().getPropertyValue("errorMessage"));

        LocalUsersController users = new LocalUsersController();
        cd = request(users, "localUsers", "localUsers", unreachable, null, "localUsersList:table");
        cd.getCardForm().setPropertyValues("localUsersList", Arrays.asList("operator,Level 2,User,2"));
        users.executeDelete();
        // A failed delete has its own card, and Back from it returns to the user list.
        assertEquals("deleteUserFailed", cd.getCardId());
        users.executeBack();
        assertEquals("localUsers", cd.getCardId());
    }
}
