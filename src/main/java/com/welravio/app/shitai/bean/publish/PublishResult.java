/*
 * Reply to a publish request: a status text, a message and the id given to the new post.
 */
package com.welravio.app.shitai.bean.publish;

public class PublishResult {
    private String status;
    private String message;
    private String id;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }
}
