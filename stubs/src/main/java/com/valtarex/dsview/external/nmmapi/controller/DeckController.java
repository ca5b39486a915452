/*
 * Stand-in for the host application's panel framework (not part of this project): the base of a
 * deck's controller.
 */
package com.valtarex.dsview.external.nmmapi.controller;

/**
 * A deck's controller. The host gives it its ControllerData before it calls populateCard() or
 * the execute...() method of the control pressed.
 */
public class DeckController
{
    private ControllerData m_controllerData;

    /**
     * @return the data of the current request
     */
    public ControllerData getControllerData()
    {
        return m_controllerData;
    }

    /**
     * Called by the host before each call into the controller.
     *
     * @param controllerData the data of the current request
     */
    public void setControllerData(ControllerData controllerData)
    {
        m_controllerData = controllerData;
    }
}
