/*
 * An immutable status holder; isSuccess is true only for SUCCESS, so any other status value reads
 * as a failure, and the one-argument constructor leaves the message null.
 */
package com.welravio.app.shitai.net;

/**
 * The outcome of one fetch: SUCCESS or FAILURE, with an optional message saying why.
 */
public class GetDataResult {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;

    private final int mStatus;
    private final String mMessage;

    public GetDataResult(int status) {
        this(status, null);
    }

    public GetDataResult(int status, String message) {
        mStatus = status;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mStatus == SUCCESS;
    }
}
