/*
 * Generic reply shape filled by parsing; each subclass binds T to its own payload class so content
 * comes back typed.
 */
package com.welravio.app.shitai.bean;

/**
 * Common reply envelope: status ("success" when the request worked), message, and the payload
 * under content, typed by each subclass. totalPage and currentPage are the paging values of the
 * list replies.
 */
public class BaseBean<T> {
    private String status;
    private String message;
    private T content;
    /**
     * Plain ints, so a reply without paging keys leaves both at 0.
     */
    private int totalPage;
    private int currentPage;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getContent() {
        return content;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }
}
