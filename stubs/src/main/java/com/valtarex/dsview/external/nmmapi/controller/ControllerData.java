/*
 * Stand-in for the host application's panel framework (not part of this project): the state of
 * one request to a deck, card or wizard.
 */
package com.valtarex.dsview.external.nmmapi.controller;

import java.util.List;
import java.util.Map;

/**
 * What a controller is given for one request: forms, card and control ids, entity maps, errors.
 */
public interface ControllerData
{
    /**
     * @return the values of the card shown
     */
    FormData getCardForm();

    /**
     * @return the values shared by the whole deck or wizard
     */
    FormData getDeckForm();

    /**
     * @return the id of the current card
     */
    String getCardId();

    /**
     * @param szCardId the card to show next
     */
    void setCardId(String szCardId);

    /**
     * @return the deck (form) id
     */
    String getDeckId();

    /**
     * @return the id of the control (button) pressed
     */
    String getControlId();

    /**
     * @return the entity map of the controlling appliance
     */
    Map getControllerEntityMap();

    /**
     * @return the entity map of the selected target
     */
    Map getTargetEntityMap();

    /**
     * @return the resource-id path of the selection; its last element is the row index
     */
    List getTargetResourceList();

    /**
     * Runs the framework's own validation of the card's fields, adding an error per failure.
     */
    void performDefaultCardValidation();

    /**
     * @return the number of errors recorded
     */
    int getErrorCount();

    /**
     * @param szProperty the field in error
     * @param szMessage the error text
     */
    void addError(String szProperty, String szMessage);

    /**
     * Moves to the card the default navigation gives for the control pressed.
     */
    void performDefaultCardTransition();
}
