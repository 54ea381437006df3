/*
 * Declares a setter through which an implementer receives the listener for poll clicks.
 */
package com.welravio.app.shitai.interfaces;

public interface InterfacePollItemSetListener {

    public void setOnPollActionListener(OnPollingActionListener onPollActionListener);

}
