package com.mellero.bse.mobile.rumitrade.api.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * An answer of the robo: a text (type 1) or cards (type 3), with the quick replies it offers and
 * whether the conversation's context is to be dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RoboMessage extends ChatMessage {
    private String longMessage;
    private Boolean clearContext;
    private List<CardItem> cardItems;
    public List<QuickReplyElement> quickReplies;

    public RoboMessage() {
    }

    public String getLongMessage() {
        return longMessage;
    }

    public void setLongMessage(String longMessage) {
        this.longMessage = longMessage;
    }

    public Boolean getClearContext() {
        return clearContext;
    }

    public void setClearContext(Boolean clearContext) {
        this.clearContext = clearContext;
    }

    public List<CardItem> getCardItems() {
        return cardItems;
    }

    public void setQuickReplies(List<QuickReplyElement> quickReplies) {
        this.quickReplies = quickReplies;
    }
}
