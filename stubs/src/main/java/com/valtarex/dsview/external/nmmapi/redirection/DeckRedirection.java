/*
 * Stand-in for the host application's API (not part of this project): a tool's instruction to
 * open a deck.
 */
package com.valtarex.dsview.external.nmmapi.redirection;

/**
 * Tells the host which deck (tool) to open.
 */
public class DeckRedirection
{
    /**
     * @param szDeckId the deck or tool id the host opens, e.g. "managePowerDevicesTool"; this
     *            stand-in opens no decks
     */
    public DeckRedirection(String szDeckId)
    {
    }
}
