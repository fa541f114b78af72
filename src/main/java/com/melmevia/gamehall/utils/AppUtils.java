/*
 * Static helpers share one application Context that init sets. Each helper that reaches appContext
 * (toast, clipboard, Wi-Fi check, AppConfig) needs init to have run first, and isDebugMode answers
 * false until it has. The file helpers and compareVersion use no context. readFile borrows
 * ZipUtil.copy. AppConfig only reads the H5 package settings through SdkConfig.
 */
package com.melmevia.gamehall.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class AppUtils {
    private static final String TAG = "gamehall";
    /**
     * Null until init runs. Every helper that reads it depends on that call.
     */
    private static Context appContext;

    public static void init(Context context) {
        // Only the application context is kept, so an activity passed in is not held past its
        // life.
        appContext = context.getApplicationContext();
    }

    /**
     * The app's debuggable flag (the build writes no BuildConfig).
     */
    public static boolean isDebugMode() {
        // Returns false while appContext is still null, that is, before init.
        return appContext != null && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void showToast(String text) {
        Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
    }

    public static void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) appContext.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is given a null label and carries only the plain text.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network gives null info, and the method then answers
        // false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A connected mobile network gives false. Only a connected Wi-Fi network gives true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Opens the APK in the package installer; from Android 7 on through WkFileProvider.
     */
    public static void installApk(Context context, String path) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The new-task flag lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider", for example
            // com.melmevia.gamehall.fileprovider, which ApkDownloadTest checks. The read grant
            // lets the installer open the content URI.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static String readFile(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(path)) {
            ZipUtil.copy(in, out);
        }
        // The bytes are decoded as UTF-8 and trimmed, so a one-line file such as "1.0.0\n" comes
        // back as "1.0.0".
        return out.toString("UTF-8").trim();
    }

    public static boolean exists(String path) {
        // A null or empty path counts as not existing, and the File is never built.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            deleteFile(new File(path));
        }
    }

    private static void deleteFile(File file) {
        // listFiles gives null for a plain file. For a folder, the children are deleted first
        // because a folder must be empty before delete succeeds. Failures from delete are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Compares dotted version numbers part by part as numbers ("1.0.9" &lt; "1.0.10");
     * a missing or non-numeric part counts as 0. Returns -1, 0 or 1.
     */
    public static int compareVersion(String v1, String v2) {
        // A null version becomes "", which splits to one empty part worth 0. Tracing "1.0.9"
        // against "1.0.10": parts 1=1 and 0=0, then 9<10 gives -1. "1.2" against "1.2.0" pads the
        // missing third part with 0 and gives 0.
        String[] a = (v1 == null ? "" : v1.trim()).split("\\.");
        String[] b = (v2 == null ? "" : v2.trim()).split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? versionPart(a[i]) : 0;
            long y = i < b.length ? versionPart(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long versionPart(String part) {
        try {
            return Long.parseLong(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isValidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            URL u = new URL(url);
            return ("http".equals(u.getProtocol()) || "https".equals(u.getProtocol())) && !TextUtils.isEmpty(u.getHost());
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * The H5 package's URL and version, as stored through SdkConfig.
     */
    public static class AppConfig {
        /**
         * Passes appContext, which is null until AppUtils.init has run.
         */
        public static String getHtml5PackageUrl() {
            return SdkConfig.getInstance(appContext).getHtml5DownloadUrl();
        }

        public static String getHtml5PackageVersion() {
            return SdkConfig.getInstance(appContext).getHtml5UpdateVersion();
        }
    }
}
