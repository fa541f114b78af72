/*
 * Robolectric tests for the HTML5 package updater. Each test starts a local HTTP server that
 * serves a zip holding index.html and a version.txt of "1.0.10". The test then stores a download
 * URL and a target version in SdkConfig, runs Html5Package's init, and reads version.txt under
 * files/html5package to see whether that package replaced what was there. The cases cover a first
 * download, comparing versions by number, older or empty versions, a failed update and a URL that
 * is not valid.
 */
package com.melmevia.gamehall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melmevia.gamehall.utils.Html5Package;
import com.melmevia.gamehall.utils.SdkConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class Html5PackageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Handed to the server. The tests read it as the number of download requests the updater made.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private File html5Dir;

    @Before
    public void serveThePackage() throws Exception {
        // A fresh server for every test. After a successful download, unpackedVersion returns the
        // zip's "1.0.10".
        server = Host.serve(Host.zip("index.html", "<html>remote</html>", "version.txt", "1.0.10"), requests);
        html5Dir = new File(app.getFilesDir(), "html5package");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void store(String url, String version) {
        SdkConfig.getInstance(app).setHtml5DownloadUrl(url);
        SdkConfig.getInstance(app).setHtml5UpdateVersion(version);
    }

    /**
     * Seeds a package as if it had already been unpacked. Its index.html says "local", so it
     * differs from the served one.
     */
    private void unpackedLocally(String version) throws Exception {
        html5Dir.mkdirs();
        Files.write(new File(html5Dir, "index.html").toPath(), "<html>local</html>".getBytes());
        Files.write(new File(html5Dir, "version.txt").toPath(), version.getBytes());
    }

    /**
     * Calls getInstance with the application before the static init. Every test goes through here,
     * so that order always holds.
     */
    private void init() {
        Html5Package.getInstance(app);
        Html5Package.init();
    }

    private String unpackedVersion() {
        try {
            return new String(Files.readAllBytes(new File(html5Dir, "version.txt").toPath()));
        } catch (IOException e) {
            // A missing version.txt gives null instead of throwing, so the runUntil predicates
            // just stay false.
            return null;
        }
    }

    @Test
    public void downloadsAndUnpacksThePackageWhenNoneIsUnpacked() throws Exception {
        store(Host.url(server, "/dist.zip"), "1.0.10");

        init();

        // Polls for up to 5000 ms. A single request must have been made.
        assertTrue(Host.runUntil(() -> "1.0.10".equals(unpackedVersion()), 5000));
        assertTrue(new File(html5Dir, "index.html").exists());
        assertEquals(1, requests.get());
    }

    @Test
    public void aNewerVersionIsFetchedByNumberNotText() throws Exception {
        // As text, "1.0.9" sorts after "1.0.10" because '9' > '1' at the fifth character. Compared
        // by number, 10 > 9, so the update must still be fetched.
        unpackedLocally("1.0.9");
        store(Host.url(server, "/dist.zip"), "1.0.10");

        init();

        assertTrue(Host.runUntil(() -> "1.0.10".equals(unpackedVersion()), 5000));
    }

    @Test
    public void anOlderVersionIsNotFetched() throws Exception {
        unpackedLocally("1.0.10");
        store(Host.url(server, "/dist.zip"), "1.0.9");

        init();

        // Asserted right after init without waiting, so no download may have started and replaced
        // the files.
        assertEquals("1.0.10", unpackedVersion());
        assertTrue(new File(html5Dir, "index.html").exists());
    }

    @Test
    public void anEmptyRemoteVersionFetchesNothingOverAnUnpackedPackage() throws Exception {
        unpackedLocally("1.0.0");
        store(Host.url(server, "/dist.zip"), "");

        init();

        assertEquals("1.0.0", unpackedVersion());
    }

    @Test
    public void aFailedUpdateKeepsTheUnpackedPackage() throws Exception {
        unpackedLocally("1.0.9");
        // "dist.zip" has no scheme or host, so this first init must leave the 1.0.9 package as it
        // is.
        store("dist.zip", "1.0.10");
        init();
        assertEquals("1.0.9", unpackedVersion());

        // With the server stopped, the valid URL's download fails. The always-false runUntil only
        // lets 500 ms pass before checking that 1.0.9 and its index.html survived.
        server.stop(0);
        store(Host.url(server, "/dist.zip"), "1.0.10");
        init();
        Host.runUntil(() -> false, 500);
        assertEquals("1.0.9", unpackedVersion());
        assertTrue(new File(html5Dir, "index.html").exists());
    }

    @Test
    public void anInvalidUrlFetchesNothing() throws Exception {
        store("dist.zip", "1.0.10");

        init();

        // No request may arrive within 500 ms, and the html5package directory must not be created.
        assertFalse(Host.runUntil(() -> requests.get() > 0, 500));
        assertFalse(html5Dir.exists());
    }
}
