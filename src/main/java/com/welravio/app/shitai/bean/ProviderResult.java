/*
 * Immutable status and message pair, fixed in the constructor.
 */
package com.welravio.app.shitai.bean;

/**
 * Outcome of a request as the API layer reports it to its listeners.
 */
public class ProviderResult {
    private String status;
    private String message;

    /**
     * Neither value is checked, so either may be null.
     */
    public ProviderResult(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
