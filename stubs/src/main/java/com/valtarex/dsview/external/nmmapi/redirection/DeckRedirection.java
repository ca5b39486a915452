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
    private final String m_szDeckId;

    /**
     * @param szDeckId the deck or tool id, e.g. "managePowerDevicesTool"
     */
    public DeckRedirection(String szDeckId)
    {
        m_szDeckId = szDeckId;
    }

    /**
     * @return the deck or tool id the host opens
     */
    public String getDeckId()
    {
        return m_szDeckId;
    }
}
