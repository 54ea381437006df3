/*
 * Routes click callbacks from views, dialog buttons, adapter items, spinner selections, menu items
 * and expandable list groups and children into one click method. In normal mode, click describes
 * the view as a ViewElement and sends a "ub" click beacon with screen and page details through the
 * beacon sender. It then asks the config manager to match the element against configured events.
 * When isCircle is set, click instead captures the screen with the view highlighted and opens the
 * configuration dialog, using the static activity field. Each entry point turns any exception into
 * a false return.
 */
package com.alnonia.tracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import java.util.ArrayList;

import org.json.JSONObject;

public class AlnoniaCodeless {
    /**
     * Activity whose decor view is captured and which hosts the dialog in circle mode; if it is
     * null, showWebView throws and click returns false.
     */
    static Activity activity;
    /**
     * Switches click from sending beacons to opening the configuration dialog.
     */
    static boolean isCircle=false;

    /**
     * Returns true only when the configuration dialog was opened; a sent beacon, a skipped click
     * and any exception all return false.
     */
    private static boolean click(View view) {
        try {
            if(isCircle) {
                showWebView(view);
                return true;
            } else {
                AlnoniaWebDissector instance = AlnoniaWebDissector.getInstance();
                if (!instance.codelessEnabled) return false;
                // ignore repeated clicks on the same view within 50 ms
                if (instance.clickView != null && instance.clickView == view && System.currentTimeMillis() - instance.lastTouchTime < 50)
                    return false;
                // The view and time stored here are what the 50 ms repeat check above compares
                // against on the next click.
                instance.clickView = view;
                instance.lastTouchTime = System.currentTimeMillis();

                // Supplies the path, tag name, text and index that identify the clicked element in
                // the beacon and in event matching.
                ViewElement viewElement = new ViewElement(view);
                ArrayList<Pair<String, String>> params = instance.buildBaseParams("ub");
                params.add(new Pair<String, String>("ubtype", "click"));
                // The position of "ubtype" and "tgcg" after the base params matters: the send
                // below reads index 5 as the timestamp.
                params.add(new Pair<String, String>("tgcg", "1"));

                ArrayList<Pair<String, String>> codelessParams = new ArrayList<>();
                codelessParams.add(new Pair<String, String>("tgpth", viewElement.path));
                codelessParams.add(new Pair<String, String>("tgtag", viewElement.tagName));
                codelessParams.add(new Pair<String, String>("tgtxt", viewElement.text));
                codelessParams.add(new Pair<String, String>("tgidx", viewElement.index));
                params.addAll(codelessParams);

                params.add(new Pair<String, String>("gsscr", DeviceInfo.getScreenSize(instance.context)));
                params.add(new Pair<String, String>("gsmcurl", instance.getActivityUrl(instance.activity)));
                params.add(new Pair<String, String>("pvid", instance.pageViewId));
                String query = ConfigManager2.UrlRule.encodeParams(params);
                // The timestamp is parsed from the value at index 5; if that value is not numeric,
                // Long.valueOf throws, and the catch below returns false without sending.
                instance.beaconSender.send(query, Long.valueOf(params.get(5).second));
                // Runs after the send, so an exception while building or sending the beacon also
                // skips event matching.
                ConfigManager2.Singleton.instance.trackMatchedEvent(instance.activity, viewElement);
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static boolean trackOnClick(View view) {
        try {
            // Matching is by simple class name only, so a class named CircleView or AlnoniaButton
            // in any package is never tracked.
            if(view.getClass().getSimpleName().equals("CircleView"))
                return false;
            if(view.getClass().getSimpleName().equals("AlnoniaButton"))
                return false;
            return click(view);
        } catch (Exception e){
            return false;
        }
    }

    public static boolean trackOnClick(DialogInterface dialog, int which) {
        try {
            // A DialogInterface that is not an AlertDialog fails the cast, and the catch returns
            // false.
            return click(((AlertDialog) dialog).getButton(which));
        } catch (Exception e){
            return false;
        }
    }

    public static boolean trackOnItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            return click(view);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean trackOnItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (parent != null) {
                // Only Spinner selections count as clicks; selections in other AdapterViews return
                // false untracked.
                if (parent instanceof Spinner) {
                    return click(view);
                }
            }
        } catch (Exception e){
            return false;
        }
        return false;
    }

    public static boolean trackOnMenuItemClick(MenuItem item) {
        try {
            // Tracks the item's action view, not the menu item itself.
            return click(item.getActionView());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean trackOnOptionsItemSelected(MenuItem item) {
        try {
            return click(item.getActionView());
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean trackOnGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
        try {
            return click(view);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean trackOnChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
        try {
            return click(view);
        } catch (Exception e) {
            return false;
        }
    }

    private static void showWebView(View view) {
        ViewElement element = new ViewElement(view);
        JSONObject json = element.toJson();
        ImageData imageData = ImageData.Holder.INSTANCE;
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        View rootView = activity.getWindow().getDecorView();
        // Dropping and rebuilding the drawing cache makes the capture show the current screen
        // instead of an earlier cached image.
        rootView.destroyDrawingCache();
        rootView.setDrawingCacheEnabled(false);
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap cache = rootView.getDrawingCache();
        // Canvas needs a mutable bitmap, so the overlay is drawn on an ARGB_8888 copy and the
        // cache stays unmarked.
        Bitmap bitmap = Bitmap.createBitmap(cache).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(40);
        paint.setStrokeWidth(2);
        // Paints a blue fill at alpha 40 of 255 over the view's bounds; a view at (100, 300) that
        // is 200 by 80 gives the rectangle 100,300 to 300,380. This uses screen coordinates on the
        // decor bitmap, so the two line up when the decor view starts at the screen origin.
        canvas.drawRect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight(), paint);
        imageData.viewImage = ImageData.toBase64(bitmap);

        // Crops the unmarked cache, so the element image has no overlay; a view that extends past
        // the cache bounds makes createBitmap throw, which click catches.
        bitmap = Bitmap.createBitmap(rootView.getDrawingCache(), location[0], location[1], view.getWidth(), view.getHeight());
        imageData.elementImage = ImageData.toBase64(bitmap);

        // The element JSON is URL-encoded as the data parameter, and the config manager's own
        // query string follows it.
        String queryString = "data=" + Uri.encode(json.toString()) + "&" + ConfigManager2.Singleton.instance.buildQueryString();

        CodelessConfigurationDialog dialog = new CodelessConfigurationDialog(activity, queryString);
        dialog.show();
    }
}
