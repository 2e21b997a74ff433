/*
 * Carries the outcome of one request: Ion's headers response, the body text and any exception.
 * Each is set and read through plain accessors and stays null until set.
 */
package com.tordabex.connection;

public class RequestResult {

    private com.koushikdutta.ion.HeadersResponse response;
    private Exception error;
    private String body;

    public void setBody(String body) {
        this.body = body;
    }

    public com.koushikdutta.ion.HeadersResponse getResponse() {
        return response;
    }

    public String getBody() {
        return body;
    }

    public void setResponse(com.koushikdutta.ion.HeadersResponse response) {
        this.response = response;
    }

    public Exception getError() {
        return error;
    }

    public void setError(Exception error) {
        this.error = error;
    }
}
