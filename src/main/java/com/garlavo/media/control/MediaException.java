/*
 * A checked exception for media failures that only passes its message and cause to Exception, with
 * no state of its own.
 */
package com.garlavo.media.control;

public class MediaException extends Exception {

    private static final long serialVersionUID = -3784967590841214593L;


    public MediaException() {
        super();
    }

    public MediaException(String message) {
        super(message);
    }

    public MediaException(Throwable throwable) {
        super(throwable);
    }

    public MediaException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
