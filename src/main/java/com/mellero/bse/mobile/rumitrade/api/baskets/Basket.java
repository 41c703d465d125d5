package com.mellero.bse.mobile.rumitrade.api.baskets;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Map;

/**
 * A basket of stocks. Serializable, as the basket pages keep their lists in fragment arguments.
 * The items are keyed by instrument id and come only with a single basket's answer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Basket implements Serializable {
    private String basketID;
    private String basketName;
    private String basketDescription;
    private String basketImageURL;
    private String basketCategory;
    private Map<String, BasketItem> items;

    public String getBasketID() {
        return basketID;
    }

    public String getBasketName() {
        return basketName;
    }

    public String getBasketDescription() {
        return basketDescription;
    }

    public String getBasketImageURL() {
        return basketImageURL;
    }

    public String getBasketCategory() {
        return basketCategory;
    }

    public Map<String, BasketItem> getItems() {
        return items;
    }
}
