/*
 * Stand-in for the host application's panel framework (not part of this project): the base of a
 * wizard's controller.
 */
package com.valtarex.dsview.external.nmmapi.controller;

/**
 * A wizard's controller; the host gives it its ControllerData as for a deck.
 */
public class WizardController extends DeckController
{
}
