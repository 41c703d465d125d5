package com.mellero.bse.mobile.rumitrade.api.feeds;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One event of the news feed or of the pulse. Pulse events have the category "QUANT", a type
 * (GAP_UP, YEARLY_LOW...) and the close the model saw.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedItem {
    private String eventID;
    private String eventCategory;
    private String eventType;
    private String eventDescription;
    private String symbol;
    private String instrumentID;
    private Double modelClose;
    private long eventTimestamp;

    public String getEventID() {
        return eventID;
    }

    public String getEventCategory() {
        return eventCategory;
    }

    public String getEventType() {
        return eventType;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getInstrumentID() {
        return instrumentID;
    }

    public Double getModelClose() {
        return modelClose;
    }

    public long getEventTimestamp() {
        return eventTimestamp;
    }
}
