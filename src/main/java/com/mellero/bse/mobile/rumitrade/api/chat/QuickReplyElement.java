package com.mellero.bse.mobile.rumitrade.api.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * A reply the user can tap: its title, the intent it asks for and the payload sent back with it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class QuickReplyElement {
    private String title;
    private JsonNode payload;
    private Integer clientIntent;

    public String getTitle() {
        return title;
    }

    public JsonNode getPayload() {
        return payload;
    }

    public Integer getClientIntent() {
        return clientIntent;
    }
}
