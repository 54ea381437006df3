/* Stand-in for ShareSDK's Platform: one social platform, with its name, a result listener and the
 * nested ShareParams. share() keeps the given params as the platform's last share and answers
 * the listener on the main thread: onComplete with the shared values, or onError when there is
 * nothing to share or, for a platform that shares through its own client (WeChat), when that
 * client's package is not installed. */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    /** Share type for a link (web page) share. */
    public static final int SHARE_WEBPAGE = 4;

    // Action code passed to the listener for a share.
    private static final int ACTION_SHARE = 9;

    private final String name;
    // The package of the client app the platform shares through, or null when it needs none.
    private final String clientPackage;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile PlatformActionListener listener;
    private volatile ShareParams lastShareParams;

    protected Platform(String name) {
        this(name, null);
    }

    protected Platform(String name, String clientPackage) {
        this.name = name;
        this.clientPackage = clientPackage;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(final ShareParams params) {
        // The listener set at the time of the call gets the answer, even if it is replaced
        // before the main thread runs it.
        final PlatformActionListener target = listener;
        if (params != null) {
            lastShareParams = params;
        }
        if (target == null) {
            return;
        }
        final HashMap<String, Object> result = params != null ? params.toMap() : null;
        final boolean clientMissing = clientPackage != null && !installed(clientPackage);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (params == null) {
                    target.onError(Platform.this, ACTION_SHARE,
                            new IllegalArgumentException("share params are null"));
                } else if (clientMissing) {
                    target.onError(Platform.this, ACTION_SHARE,
                            new IllegalStateException(name + "ClientNotExistException"));
                } else {
                    // onCancel is never called here, while ShareSDK calls it when the user backs
                    // out of the share.
                    target.onComplete(Platform.this, ACTION_SHARE, result);
                }
            }
        });
    }

    private static boolean installed(String packageName) {
        Context context = ShareSDK.context();
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * What is shared: type, link, text, title and image.
     */
    public static class ShareParams {

        private int shareType;
        private String url;
        private String titleUrl;
        private String text;
        private String title;
        private String imagePath;
        private String imageUrl;

        public ShareParams() {
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        // Only the values that were set, keyed by field name.
        HashMap<String, Object> toMap() {
            HashMap<String, Object> map = new HashMap<String, Object>();
            if (shareType != 0) {
                map.put("shareType", shareType);
            }
            putIfSet(map, "url", url);
            putIfSet(map, "titleUrl", titleUrl);
            putIfSet(map, "text", text);
            putIfSet(map, "title", title);
            putIfSet(map, "imagePath", imagePath);
            putIfSet(map, "imageUrl", imageUrl);
            return map;
        }

        private static void putIfSet(HashMap<String, Object> map, String key, String value) {
            if (value != null) {
                map.put(key, value);
            }
        }
    }
}
