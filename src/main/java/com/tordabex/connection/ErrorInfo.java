package com.tordabex.connection;

import android.content.Context;

import com.tordabex.util.ConnectionErrorHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorInfo {

    public JSONArray jsonArray;
    public JSONObject jsonObject;
    public String title;
    public ConnectionConfig connection;
    /** Set when the server answer removes the ads (read by ParentActivity's connection task); nothing sets it yet. */
    public boolean adsDisabled;
    public int errorId = 0;
    public String message = null;
    private int errorCode;
    private String details = "";

    public ErrorInfo() {
    }

    public String getMessage(Context context) {
        ConnectionErrorHandler errorHandler = new ConnectionErrorHandler(context);
        // An error id takes precedence over a literal message when both are set.
        if (errorId > 0) {
            return errorHandler.getErrorMessage(errorId);
        } else if (message != null) {
            return message;
        }
        return "";
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDetails() {
        return details;
    }

    /**
     * An empty literal message does not count as an error, although getMessage would still return
     * it.
     */
    public boolean hasError() {
        return ((errorId > 0) || ((message != null) && (!message.isEmpty())));
    }

    /**
     * Error code and details are left untouched by this reset.
     */
    public void clear() {
        errorId = 0;
        message = null;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
