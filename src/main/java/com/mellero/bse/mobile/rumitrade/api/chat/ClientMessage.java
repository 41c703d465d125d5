/*
 * Adds to ChatMessage the fields of a message from the client: its text and display text, a
 * session key, user and account IDs, and a live flag. Like its parent, it is a plain bean that is
 * filled through setters after the no-argument constructor runs.
 */
package com.mellero.bse.mobile.rumitrade.api.chat;

public class ClientMessage extends ChatMessage
{
    private String text;
    private String displayText;
    private String sessionKey;
    private String userID;
    private String accountID;
    /**
     * A primitive boolean, so it defaults to false, while the inherited boxed fields default to
     * null.
     */
    private boolean isLive;

    public ClientMessage()
    {}

    public String getDisplayText()
    {
        return displayText;
    }

    public void setDisplayText(String displayText)
    {
        this.displayText = displayText;
    }

    public String getSessionKey()
    {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey)
    {
        this.sessionKey = sessionKey;
    }

    public String getUserID()
    {
        return userID;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public String getAccountID()
    {
        return accountID;
    }

    public void setAccountID(String accountID)
    {
        this.accountID = accountID;
    }

    public boolean isLive()
    {
        return isLive;
    }

    public void setLive(boolean live)
    {
        isLive = live;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }
}
