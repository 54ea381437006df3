/* Stand-in for FlycoTabLayout's OnTabSelectListener: told when the user taps a tab in a
 * SlidingTabLayout. */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    /** A tab that was not the current one was tapped; its page is now being shown. */
    void onTabSelect(int position);

    /** The tab of the page already shown was tapped again. */
    void onTabReselect(int position);
}
