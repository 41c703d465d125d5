package com.mellero.bse.mobile.rumitrade.api.baskets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One stock of a basket: its price when it joined the basket and its last traded price, in
 * rupees. Items sort by symbol.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BasketItem implements Serializable, Comparable<BasketItem> {
    private String instrumentID;
    private String symbol;
    private Long entryMillis;
    private Double entryPrice;
    private Double lastTradedPrice;
    private String eventDescription;

    public String getInstrumentID() {
        return instrumentID;
    }

    public String getSymbol() {
        return symbol;
    }

    public Long getEntryMillis() {
        return entryMillis;
    }

    public Double getEntryPrice() {
        return entryPrice;
    }

    public Double getLastTradedPrice() {
        return lastTradedPrice;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    @Override
    public int compareTo(BasketItem other) {
        return String.valueOf(symbol).compareTo(String.valueOf(other.symbol));
    }
}
