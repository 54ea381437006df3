/*
 * Callback for a report click on a follow item, given its id and its list position.
 */
package com.welravio.app.shitai.interfaces;

public interface OnFollowActionListener {

    public void onReportClick(String followId, int postition);

}
