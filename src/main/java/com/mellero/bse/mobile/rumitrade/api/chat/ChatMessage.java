/*
 * A mutable chat message bean whose no-argument constructor and getter/setter pairs let each field
 * be set one at a time, so every field stays null until it is set. The payload and context fields
 * hold Jackson JsonNode trees, which leaves their JSON shape open. ClientMessage extends it with
 * client-side fields.
 */
package com.mellero.bse.mobile.rumitrade.api.chat;

import com.fasterxml.jackson.databind.JsonNode;

public class ChatMessage
{
    /**
     * Boxed Integer, so an unset type reads as null rather than 0, and unboxing it into an int
     * would throw NullPointerException.
     */
    private Integer messageType;
    private JsonNode payload;
    private JsonNode context;
    private Long msgTime;
    private String sender;
    private Integer intent;
    private Integer contextID;

    public ChatMessage()
    {}

    public Integer getMessageType()
    {
        return messageType;
    }

    public void setMessageType(Integer messageType)
    {
        this.messageType = messageType;
    }

    public JsonNode getPayload()
    {
        return payload;
    }

    public void setPayload(JsonNode payload)
    {
        this.payload = payload;
    }

    public JsonNode getContext()
    {
        return context;
    }

    public void setContext(JsonNode context)
    {
        this.context = context;
    }

    public Long getMsgTime()
    {
        return msgTime;
    }

    public void setMsgTime(Long msgTime)
    {
        this.msgTime = msgTime;
    }

    public String getSender()
    {
        return sender;
    }

    public void setSender(String sender)
    {
        this.sender = sender;
    }

    public Integer getIntent()
    {
        return intent;
    }

    public void setIntent(Integer intent)
    {
        this.intent = intent;
    }

    public Integer getContextID()
    {
        return contextID;
    }

    public void setContextID(Integer contextID)
    {
        this.contextID = contextID;
    }
}
