/*
 * Runs the app from its launcher entry under Robolectric and records each screen it reaches. The
 * launcher activity is built from the manifest's launch intent. If that activity starts
 * GuideActivity, the guide is shown, paged to index 4 and its go button pressed, and whatever the
 * guide starts becomes the main screen. show prints the visible texts and writes a 720 by 1280 PNG
 * under target/, after settle has let posted work and background answers arrive.
 */
package com.garvinor.longnan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvinor.longnan.app.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example: the server stand-in on this machine, then the launcher activity as the
 * manifest names it. The guide shows on a first start; its go button opens the main screen.
 * Prints the texts on each screen and saves a picture of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Starts the shared server before any activity makes a request.
        TestServer.get();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup takes the activity through create, start and resume, so any activity it starts
        // along the way is recorded and can be read back next.
        Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // With no guide started, the launcher itself is treated as the main screen.
        if (next != null && next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
            Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
            settle();
            show("guide", guide);
            ((android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(4);
            guide.findViewById(R.id.btn_go).performClick();
            next = shadowOf(guide).getNextStartedActivity();
            // The main screen is whatever activity the go button started, built from that intent.
            launcher = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // A final copy is needed because the anonymous Callable can only capture final locals.
        final Activity main = launcher;
        TestServer.waitUntil(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The main screen counts as loaded once something has been added to its content
                // frame.
                return ((ViewGroup) main.findViewById(R.id.fl_content)).getChildCount() > 0;
            }
        });
        settle();
        show("main", main);
    }

    /** Gives the server's answers and the image loads two seconds to arrive. */
    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            // Each pass runs whatever has been posted to the main thread, and the sleep gives
            // background threads time to deliver more. The loop always runs the full two seconds.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
        printTexts(root);
        // Fixed exact specs make every picture 720 by 1280, whatever the emulated screen size is.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder must already exist, or opening the stream throws.
        File file = new File("target/start-" + name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("saved " + file.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // An invisible view hides its whole subtree, so none of its texts are printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
