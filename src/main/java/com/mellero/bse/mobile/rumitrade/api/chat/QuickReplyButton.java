/*
 * An AppCompatButton that also carries an intent ID and a JSON payload, so code holding the view
 * can read them back, for example in a click handler. The three constructors only forward to the
 * matching super constructors, covering creation in code and inflation from a layout, with or
 * without a default style.
 */
package com.mellero.bse.mobile.rumitrade.api.chat;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.fasterxml.jackson.databind.JsonNode;

public class QuickReplyButton extends AppCompatButton
{
    /**
     * Both fields start null, and only the setters below change them.
     */
    private Integer intentID;
    private JsonNode payLoad;

    // Simple Constructor
    public QuickReplyButton(Context context)
    {
        super(context);
    }

    // Constructor with Context and AttributeSet
    public QuickReplyButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // Constructor with Context, AttributeSet and default style
    public QuickReplyButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    public Integer getIntentID()
    {
        return intentID;
    }

    public void setIntentID(Integer intentID)
    {
        this.intentID = intentID;
    }

    public JsonNode getPayLoad()
    {
        return payLoad;
    }

    public void setPayLoad(JsonNode payLoad)
    {
        this.payLoad = payLoad;
    }
}
