/*
 * Declares a setter through which an implementer receives the listener for post actions.
 */
package com.welravio.app.shitai.interfaces;

public interface InterfacePostItemSetListener {

    public void setOnPostActionListener(OnPostActionListener onItemActionListener);

}
