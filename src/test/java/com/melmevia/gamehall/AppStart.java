/*
 * Boots the app as a device would: it installs, launches the launcher intent, and starts each
 * activity that the newest one asks for until one asks for none. It then runs the loopers for 3 s
 * and reports the web view's last URL, the visible text, and a PNG of the screen.
 */
package com.melmevia.gamehall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmevia.gamehall.utils.X5WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start under Robolectric, its host here (not a test: the test command leaves it out).
 * Robolectric creates MainApplication from the manifest; this does the host's part, launches the
 * MAIN/LAUNCHER activity, follows the activities it starts, lets the loopers run, then prints what
 * is on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.install(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Host.launch(launch);
        // follow is always given the newest activity. For example, MainActivity leads to
        // SandboxActivity, which gives null and ends the loop.
        for (Activity next = Host.follow(activity); next != null; next = Host.follow(activity)) {
            activity = next;
        }
        // The condition is never true, so this always runs the full 3000 ms and lets loads and
        // workers proceed. The false result is ignored.
        Host.runUntil(() -> false, 3000);

        System.out.println("application: " + app.getClass().getName());
        System.out.println("resumed activity: " + activity.getClass().getName());
        X5WebView webView = (X5WebView) activity.findViewById(R.id.webContent);
        if (webView != null) {
            // getView unwraps the X5 view to Robolectric's WebView, whose shadow records the last
            // loaded URL. The null check covers a final activity with no webContent.
            System.out.println("web view loaded: " + shadowOf((android.webkit.WebView) webView.getView()).getLastLoadedUrl());
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // createBitmap throws if the decor view has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target/ has to exist there.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }

    private static void printTexts(View view) {
        // Only TextViews that are shown get printed, which skips text inside hidden groups. Every
        // ViewGroup is walked down to its leaves.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("text on screen: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
