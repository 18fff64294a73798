package com.evterio.synchronization.helpers;

/**
 * HTTP status code and raw response body of one request. The code stays 0 when no response
 * arrived.
 */
public class HttpResponseModel {
    private int responseCode;
    private String body;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
