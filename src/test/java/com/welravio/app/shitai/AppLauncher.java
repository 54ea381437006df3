/*
 * Brings the app up under Robolectric with native graphics and a 360×720 dp screen. The server
 * starts before the class and is handed to HostedApplication. The launcher activity is resolved
 * from the manifest and built, and each activity the current one starts within the load time is
 * built in turn. The last one is then run until its network images arrive, and only after that are
 * its texts printed and its window drawn.
 */
package com.welravio.app.shitai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.welravio.app.shitai.testing.HostedApplication;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

/**
 * Starts the app the way its host does, under Robolectric: the stand-in server on port 8090 (the
 * port res/xml/config.xml names, and the JVM's HTTP proxy for the other hosts the code names),
 * then the manifest's launcher activity through MyApplication (as HostedApplication starts it),
 * following the activities it starts while the config and the home page load. It prints the texts on screen and saves the window as
 * target/app-launch.png. Not a test: run it with {@code mvn -B -o -q test -Dtest=AppLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = HostedApplication.class, qualifiers = "w360dp-h720dp")
public class AppLauncher {

    private static final int PORT = 8090;
    /** How long the looper runs for the screens to load. */
    private static final long LOAD_MILLIS = 6000;
    /** How long it runs on for the pictures of the last screen. */
    private static final long PICTURES_MILLIS = 20000;

    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started before any activity is built and given to HostedApplication, so the app's
        // requests have somewhere to go.
        server = StubServer.start(PORT);
        HostedApplication.useServer(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void launch() throws Exception {
        // Limiting the query to the app's package leaves only its own launchers. The first match
        // is used, and an empty list would throw here.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        Intent intent = new Intent(main).setClassName(launchers.get(0).activityInfo.packageName,
                launchers.get(0).activityInfo.name);

        // Holds the last activity built, which is the one on screen once no further start is seen.
        Activity activity = null;
        while (intent != null) {
            System.out.println("starting " + intent.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Cleared so that the wait below ends only on a start from this new activity.
            intent = null;
            long end = System.currentTimeMillis() + LOAD_MILLIS;
            // Waits at most LOAD_MILLIS of wall time, checking for a started activity after each
            // 20 ms looper step. The sleep gives work done off the main looper real time, since
            // idleFor only moves the looper's clock.
            while (System.currentTimeMillis() < end && intent == null) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                intent = shadowOf(activity).getNextStartedActivity();
                Thread.sleep(20);
            }
        }

        View root = activity.getWindow().getDecorView();
        // The pictures on screen come from the server too; the looper runs until they are in.
        long end = System.currentTimeMillis() + PICTURES_MILLIS;
        // Stops early once no visible image is still waiting, otherwise after PICTURES_MILLIS of
        // wall time.
        while (System.currentTimeMillis() < end && picturesLoading(root)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        System.out.println("on screen (" + activity.getClass().getName() + "):");
        printTexts(root, "  ");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/app-launch.png");
        FileOutputStream out = new FileOutputStream(png);
        // Quality 100 is ignored for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("window saved as " + png.getAbsolutePath());
    }

    /** True while a picture on screen waits for its server image. */
    private static boolean picturesLoading(View view) {
        // Hidden subtrees are never drawn, so their images are not waited for.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // A NetworkImageView with a URL but no BitmapDrawable yet counts as loading, while one
        // without a URL counts as done.
        if (view instanceof NetworkImageView && ((NetworkImageView) view).getImageURL() != null
                && !(((NetworkImageView) view).getDrawable() instanceof BitmapDrawable)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first, returning at the first image still loading.
            for (int i = 0; i < group.getChildCount(); i++) {
                if (picturesLoading(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, and texts print in tree order, all with the same indent.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
