/* Stand-in for the SlidingMenu library's SlidingMenu: the app only declares a CanvasTransformer
 * (activity/SubMainActivity) and never attaches it to a menu, so only the nested interface is
 * supplied here. */
package com.jeremyfeinstein.slidingmenu.lib;

import android.graphics.Canvas;

/**
 * A plain class holding nothing but the interface; the library's SlidingMenu is a RelativeLayout
 * that carries the menu behaviour.
 */
public class SlidingMenu {

    /** Changes the canvas of the content while the menu opens; percentOpen runs from 0 to 1. */
    public interface CanvasTransformer {
        void transformCanvas(Canvas canvas, float percentOpen);
    }
}
