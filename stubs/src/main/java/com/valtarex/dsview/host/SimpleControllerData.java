/*
 * Stand-in for the host application's panel framework (not part of this project): the data of
 * one request to a deck or wizard, as the host hands it to a controller.
 */
package com.valtarex.dsview.host;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.valtarex.dsview.external.nmmapi.controller.ControllerData;
import com.valtarex.dsview.external.nmmapi.controller.FormData;

/**
 * Deck and card ids, the control pressed, the card and deck forms, the entity maps and the
 * errors of one request.
 */
public class SimpleControllerData implements ControllerData
{
    private final String m_szDeckId;
    private String m_szCardId;
    private String m_szControlId;
    private final SimpleFormData m_cardForm = new SimpleFormData();
    private final SimpleFormData m_deckForm = new SimpleFormData();
    private final Map m_controllerEntityMap;
    private final Map m_targetEntityMap;
    private List m_targetResourceList = new ArrayList();
    private List m_cardIds = new ArrayList();
    private final Map m_hmErrors = new LinkedHashMap();

    /**
     * @param szDeckId the deck (form) id
     * @param szCardId the card shown
     * @param controllerEntityMap the controlling appliance
     * @param targetEntityMap the selected target
     */
    public SimpleControllerData(String szDeckId, String szCardId, Map controllerEntityMap, Map targetEntityMap)
    {
        m_szDeckId = szDeckId;
        m_szCardId = szCardId;
        m_controllerEntityMap = controllerEntityMap;
        m_targetEntityMap = targetEntityMap;
    }

    /**
     * @param szControlId the control (button) pressed, e.g. "next" or "back"
     */
    public void setControlId(String szControlId)
    {
        m_szControlId = szControlId;
    }

    /**
     * @param targetResourceList the resource-id path of the selection
     */
    public void setTargetResourceList(List targetResourceList)
    {
        m_targetResourceList = targetResourceList;
    }

    /**
     * @param cardIds the deck's cards in order, for the default card transition
     */
    public void setCardIds(List cardIds)
    {
        m_cardIds = cardIds;
    }

    /**
     * @return field name to error text of the errors recorded
     */
    public Map getErrors()
    {
        return m_hmErrors;
    }

    /** @return the card form */
    public SimpleFormData getCardForm()
    {
        return m_cardForm;
    }

    /** @return the deck form */
    public SimpleFormData getDeckForm()
    {
        return m_deckForm;
    }

    /** @return the current card id */
    public String getCardId()
    {
        return m_szCardId;
    }

    /** @param szCardId the card to show next */
    public void setCardId(String szCardId)
    {
        m_szCardId = szCardId;
    }

    /** @return the deck id */
    public String getDeckId()
    {
        return m_szDeckId;
    }

    /** @return the control pressed */
    public String getControlId()
    {
        return m_szControlId;
    }

    /** @return the controlling appliance's entity map */
    public Map getControllerEntityMap()
    {
        return m_controllerEntityMap;
    }

    /** @return the target's entity map */
    public Map getTargetEntityMap()
    {
        return m_targetEntityMap;
    }

    /** @return the resource-id path of the selection */
    public List getTargetResourceList()
    {
        return m_targetResourceList;
    }

    /**
     * Records an error "required" for each required card prompt left empty.
     */
    public void performDefaultCardValidation()
    {
        Iterator iter = m_cardForm.getMissingRequired().iterator();
        while (iter.hasNext())
        {
            addError((String) iter.next(), "required");
        }
    }

    /** @return the number of fields in error */
    public int getErrorCount()
    {
        return m_hmErrors.size();
    }

    /**
     * @param szProperty the field in error
     * @param szMessage the error text
     */
    public void addError(String szProperty, String szMessage)
    {
        m_hmErrors.put(szProperty, szMessage);
    }

    /**
     * Moves to the previous card of the deck for "back", else to the next one; stays when the
     * card is not in the deck's list or there is no card in that direction.
     */
    public void performDefaultCardTransition()
    {
        int nIndex = m_cardIds.indexOf(m_szCardId);
        int nNext = "back".equals(m_szControlId) ? nIndex - 1 : nIndex + 1;
        if (nIndex >= 0 && nNext >= 0 && nNext < m_cardIds.size())
        {
            m_szCardId = (String) m_cardIds.get(nNext);
        }
    }
}
