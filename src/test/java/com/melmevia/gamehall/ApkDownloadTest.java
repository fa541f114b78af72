/*
 * Robolectric tests of what the web screen does with a link to an .apk file, run against a local
 * HttpServer. On Wi-Fi the link downloads at once, posts notifications, starts the installer, and
 * can be paused. On mobile data a reminder dialog asks first. /slow.apk sends one chunk and then
 * blocks on the release latch until the test ends, which keeps a download running long enough to
 * pause it.
 */
package com.melmevia.gamehall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.melmevia.gamehall.activity.SandboxActivity;
import com.melmevia.gamehall.utils.DownloadUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counted down only in stopServer. It holds every /slow.apk response open until then.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Counts /slow.apk requests that have already received their first chunk.
     */
    private final AtomicInteger slowRequests = new AtomicInteger();
    private HttpServer server;

    /**
     * Installs the app; serves /game.apk whole, and /slow.apk in part, then waits until the test ends.
     */
    @Before
    public void installAndServe() throws Exception {
        Host.install(app);
        // Every other path gets 64 KB of zeros. The request counter passed here is not read.
        server = Host.serve(new byte[64 * 1024], new AtomicInteger());
        server.createContext("/slow.apk", exchange -> {
            // The response announces 1 MB but sends only 8192 bytes, so the download stays midway.
            exchange.sendResponseHeaders(200, 1024 * 1024);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[8192]);
                out.flush();
                slowRequests.incrementAndGet();
                release.await();
            } catch (InterruptedException | IOException e) {
                // the download was paused
            }
        });
    }

    @After
    public void stopServer() {
        // Releasing the latch before stop lets a blocked /slow.apk handler return. stop(0) then
        // closes without waiting.
        release.countDown();
        server.stop(0);
    }

    private void onNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes ConnectivityManager report a connected network of the given type as the active
        // one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static SandboxActivity clickLink(String url) {
        // Opens the web screen on a home page, then feeds url to its WebViewClient as a
        // navigation. True means the client handled the link instead of loading it.
        SandboxActivity screen = Host.open("https://www.gamehall.example/m/game/home/").get();
        assertTrue(Host.engine(screen).getWebViewClient().shouldOverrideUrlLoading(Host.page(screen), url));
        return screen;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The download's notification, once it shows the given title. */
    private Notification notification(String title) {
        // Checks all posted notifications and matches on the title extra only.
        for (Notification n : shadowOf(notifications()).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        return null;
    }

    /**
     * FileDownloader keeps its threads in static state that does not outlive one test, so all that
     * downloads runs in this one test, as in one run of the app.
     */
    @Test
    public void anApkLinkIsDownloadedNotifiedInstalledAndPaused() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi the link is taken with no dialog, and the screen finishes at once.
        assertTrue(clickLink(Host.url(server, "/game.apk")).isFinishing());

        // Waits up to 10 s for the notification that carries the finished-download title.
        assertTrue(Host.runUntil(() -> notification("下载完成") != null, 10000));
        Notification done = notification("下载完成");
        assertEquals("点击安装", done.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification, done.getSmallIcon().getResId());
        // The installer intent matches AppUtils.installApk on Android 7 and later: a content URI
        // from the fileprovider authority, with a read grant.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.melmevia.gamehall.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        clickLink(Host.url(server, "/slow.apk"));
        // Waiting for the first chunk makes sure pauseAll hits a download that is already running.
        assertTrue(Host.runUntil(() -> slowRequests.get() > 0, 5000));
        DownloadUtil.pauseAll();
        assertTrue(Host.runUntil(() -> notification("下载暂停") != null, 5000));

        onNetwork(ConnectivityManager.TYPE_MOBILE);
        // The count before the click shows that a confirmed download adds a notification.
        int shown = shadowOf(notifications()).size();
        SandboxActivity screen = clickLink(Host.url(server, "/other.apk"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提醒", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.runUntil(() -> shadowOf(notifications()).size() > shown, 5000));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offWifiCancellingTheReminderClosesWithoutDownloading() {
        // On mobile data the link brings up the reminder dialog instead of downloading.
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        SandboxActivity screen = clickLink(Host.url(server, "/game.apk"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提醒", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Running the main looper lets the work posted by the button click finish the screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Cancelling leaves no notification, so no download started.
        assertEquals(0, shadowOf(notifications()).size());
    }
}
