package com.mellero.bse.mobile.rumitrade.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The error body of a failed RumiTrade answer, with the HTTP status set by Common.parseError.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RumiTradeError {
    private int status;
    private String message;

    public RumiTradeError() {
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "RumiTradeError{status=" + status + ", message=" + message + "}";
    }
}
