/*
 * Mutable holder with setters for all three keys but a getter only for status.
 */
package com.welravio.app.shitai.bean;

/**
 * Filled by hand in BaseNet from the "status", "message" and "problems" keys of a reply.
 * setMessgae keeps the spelling its callers use.
 */
public class BaseNetResult {
    private String status;
    private String message;
    /**
     * problems is held as one string, not as a list.
     */
    private String problems;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMessgae(String message) {
        this.message = message;
    }

    public void setProblems(String problems) {
        this.problems = problems;
    }
}
