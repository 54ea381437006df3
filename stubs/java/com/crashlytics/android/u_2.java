/* Stand-in for the crash reporter's u_2 class (the reporter p holds): takes the user's choice from q, r and s and hands it to the thread waiting for it. */
package com.crashlytics.android;

import java.util.concurrent.CountDownLatch;

final class u_2 {

    private final CountDownLatch answered = new CountDownLatch(1);

    private volatile boolean send;

    private volatile boolean always;

    /** Records the user's choice; only the first one counts. */
    void choose(boolean send, boolean always) {
        synchronized (answered) {
            if (answered.getCount() == 0) {
                return;
            }
            this.send = send;
            this.always = always;
            answered.countDown();
        }
    }

    /** Blocks until a choice is made and returns whether to send; false if interrupted. */
    boolean awaitSend() {
        try {
            answered.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return send;
    }

    /** Whether the choice was "always send". Meaningful once awaitSend has returned true. */
    boolean always() {
        return always;
    }
}
