/*
 * Robolectric tests of the app's start-up. The application creates the download notification
 * channel. The launcher unpacks a local dist.zip into html5package and opens its index at #/home/.
 * SdkConfig settings land in the SDK_PATH preferences file with their own types.
 */
package com.melmevia.gamehall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melmevia.gamehall.activity.MainActivity;
import com.melmevia.gamehall.activity.SandboxActivity;
import com.melmevia.gamehall.application.MainApplication;
import com.melmevia.gamehall.utils.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startCreatesTheDownloadChannel() {
        assertTrue(app instanceof MainApplication);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric has already created MainApplication before the test body runs, so this
        // checks what its start did.
        assertNotNull(manager.getNotificationChannel("wkdownload"));
    }

    @Test
    public void launcherUnpacksTheLocalPackageAndOpensItsIndex() throws Exception {
        // The zip is placed in the files folder before launch so that the launcher finds a local
        // package to unpack.
        Files.write(new File(app.getFilesDir(), "dist.zip").toPath(), Host.zip("index.html", "<html></html>", "version.txt", "1.0.0"));

        // setup runs onCreate through onResume. MainActivity does all of its work in onCreate.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();

        File html5Dir = new File(app.getFilesDir(), "html5package");
        assertTrue(new File(html5Dir, "index.html").exists());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SandboxActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("file://" + html5Dir.getAbsolutePath() + "/index.html#/home/", next.getDataString());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void settingsAreStoredInTheirFileWithTheirTypes() {
        SdkConfig.getInstance(app).setHtml5DownloadUrl("http://127.0.0.1:8080/dist.zip");
        SdkConfig.getInstance(app).setUpdateStatus(2);

        // Reads the file directly, so the check covers both the key names and that the status was
        // stored as an int, not as text.
        SharedPreferences stored = app.getSharedPreferences("SDK_PATH", Context.MODE_PRIVATE);
        assertEquals("http://127.0.0.1:8080/dist.zip", stored.getString("HTML5_DOWNLOAD_URL", null));
        assertEquals(2, stored.getInt("UPDATE_STATUS", 0));
        assertEquals(2, SdkConfig.getInstance(app).getUpdateStatus());
    }
}
