/*
 * Declares a setter through which an implementer receives the OnFollowActionListener for
 * follow-item actions.
 */
package com.welravio.app.shitai.interfaces;

public interface InterfaceFollowItemSetListener {

    public void setOnFollowActionListener(OnFollowActionListener onItemActionListener);

}
