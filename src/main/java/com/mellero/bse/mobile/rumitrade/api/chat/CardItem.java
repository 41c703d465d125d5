package com.mellero.bse.mobile.rumitrade.api.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One card of a robo answer: a title, a subtitle, an HTML body and its buttons.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CardItem {
    private String title;
    private String subtitle;
    private String html;
    private List<QuickReplyElement> buttons;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getHtml() {
        return html;
    }

    public List<QuickReplyElement> getButtons() {
        return buttons;
    }
}
