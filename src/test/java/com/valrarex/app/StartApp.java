/*
 * The main looper is advanced by hand, and Robolectric only records the activity the splash
 * starts, so the test builds MainActivity from that intent itself. shown walks the view tree for
 * visible views with content, used by both the wait and the printout, and at reads a view's window
 * position for the sort.
 */
package com.valrarex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrarex.app.view.main.LoadingScreen;
import com.valrarex.app.view.main.MainActivity;

import dataserver.DataServer;
import dataserver.TestData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;

/**
 * The start command (README): serves the sample data of stubs/ on the port that the app's settings
 * name, starts the app on its launcher LoadingScreen under Robolectric until the home screen shows
 * its first tab loaded, prints the texts on screen and saves the window as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private static DataServer server;

    /** Up before the app starts, which checks for an update at once. */
    @BeforeClass
    public static void startServer() throws Exception {
        Properties settings = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/settings.properties")) {
            settings.load(in);
        }
        // Only the port of the DataServer setting is used.
        server = DataServer.start(new File("stubs/dataserver/sample"), URI.create(settings.getProperty("DataServer")).getPort());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(LoadingScreen.class).setup().get();
        // Two seconds of main-looper time run the splash's 1500 ms delayed start; without it no
        // activity would have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Robolectric records the started intent but does not launch it.
        Intent home = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        View window = main.getWindow().getDecorView();
        // More than two images with a drawable, so at least three, end the wait.
        TestData.await(() -> shown(window, ImageView.class).size() > 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<View> texts = shown(window, TextView.class);
        // Sorted by y and then x, so a text at (5, 80) prints after one at (10, 50) and before one
        // at (20, 80).
        texts.sort(Comparator.comparingInt((View v) -> at(v)[1]).thenComparingInt(v -> at(v)[0]));
        for (View text : texts) {
            System.out.println(((TextView) text).getText());
        }
        // At w360dp-h640dp and xhdpi, twice the baseline density, the window is about 720 by 1280
        // pixels; native graphics mode makes drawing produce real pixels.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static int[] at(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location;
    }

    /** The views of that type laid out on screen, with an image or text to show. */
    private static List<View> shown(View view, Class<?> type) {
        List<View> found = new ArrayList<View>();
        // A view that is not visible, or whose right edge is at or left of zero, is skipped with
        // all its children.
        if (view.getVisibility() != View.VISIBLE || view.getRight() <= 0) {
            return found;
        }
        // The ImageView cast is only reached when type matched and the view is no TextView, which
        // holds for the two types passed here.
        if (type.isInstance(view) && (view instanceof TextView ? ((TextView) view).length() > 0 : ((ImageView) view).getDrawable() != null)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
