/* Stand-in for the JPush SDK's CustomPushNotificationBuilder: holds the custom notification
 * layout (layout id and the ids of its icon, title and text views) and the drawables and
 * developer argument the app sets, for JPushInterface.setPushNotificationBuilder. */
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

    /** Drawable shown in the layout's icon view. */
    public int layoutIconDrawable;
    /** Drawable shown in the status bar. */
    public int statusBarDrawable;
    /** Free value kept with the builder. */
    public String developerArg0;

    private final Context context;
    private final int layoutId;
    private final int layoutIconId;
    private final int layoutTitleId;
    private final int layoutContentId;

    /**
     * Only stores the layout ids; nothing here builds a notification from them, while JPush lays
     * its notifications out with them.
     */
    public CustomPushNotificationBuilder(Context context, int layoutId, int layoutIconId,
            int layoutTitleId, int layoutContentId) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        this.layoutId = layoutId;
        this.layoutIconId = layoutIconId;
        this.layoutTitleId = layoutTitleId;
        this.layoutContentId = layoutContentId;
    }
}
