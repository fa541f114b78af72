/*
 * Keeps an HTML5 bundle unpacked under the app's internal files directory and gives a file URL to
 * its index page. getInstance stores a context. init then sets every path, reads the local version
 * from version.txt, restores the directory from a leftover dist.zip if needed, and downloads a new
 * zip when a required file is missing or compareVersion(local, remote) returns -1. Paths and
 * versions live in public static fields that init overwrites, so init must follow getInstance and
 * run before anything reads those fields.
 */
package com.melmevia.gamehall.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class Html5Package {
    private static Html5Package instance;
    public static String filesDirPath = "";
    public static String baseDir = "";
    public static String zipPath = "";
    public static String html5Dir = "";
    public static String indexPath = "";
    public static String versionPath = "";
    public static String localVersion = "";
    public static String remoteZipUrl = "";
    public static String remoteVersion  = "";
    private static Context context;

    private Html5Package(Context context) {
        Html5Package.context = context;
    }

    public static Html5Package getInstance(Context context) {
        if (instance == null) {
            synchronized (Html5Package.class) {
                if (instance == null) {
                    instance = new Html5Package(context);
                }
            }
        }
        return instance;
    }

    /**
     * The directory, version file and index must all exist for the download to be skipped. With
     * all three present, a download starts only when compareVersion returns -1 for local against
     * remote.
     */
    private static void checkUpdate() {
        if (AppUtils.exists(Html5Package.html5Dir) && AppUtils.exists(Html5Package.versionPath) && AppUtils.exists(Html5Package.indexPath)) {
            if (AppUtils.exists(Html5Package.versionPath) && AppUtils.compareVersion(Html5Package.localVersion, Html5Package.remoteVersion) == -1) {
                Html5Package.downloadPackage();
            }
        } else {
            Html5Package.downloadPackage();
        }
    }

    /**
     * The old zip is removed before the URL check, so an invalid URL still leaves no zip behind.
     * The new file is saved as baseDir plus "dist.zip", which is the same path as zipPath.
     */
    private static void downloadPackage() {
        AppUtils.deleteFile(Html5Package.zipPath);
        if (!AppUtils.isValidUrl(Html5Package.remoteZipUrl)) {
            return;
        }
        Html5Downloader.reset();
        Html5Downloader.download(Html5Package.remoteZipUrl, Html5Package.baseDir, "dist.zip", new Html5Downloader.DownloadCallback() {
            @Override
            public void onError(Exception e) {
                AppUtils.log("Html5Package download error");
                AppUtils.deleteFile(Html5Package.zipPath);
                e.printStackTrace();
            }

            @Override
            public void onSuccess(File saveFile) {
                try {
                    AppUtils.log("Html5Package download unZip success");
                    AppUtils.deleteFile(Html5Package.html5Dir);
                    ZipUtil.unzip(saveFile.getAbsoluteFile(), Html5Package.html5Dir);
                } catch (IOException e) {
                    AppUtils.log("Html5Package download unZip error");
                    AppUtils.deleteFile(Html5Package.html5Dir);
                    AppUtils.deleteFile(Html5Package.zipPath);
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress) {}
        });
    }

    public static String getIndexUrl() {
        return Html5Package.buildIndexUrl() + "#/home/";
    }

    /**
     * Also sets filesDirPath, html5Dir and versionPath as a side effect, so it works before init.
     * Returns "0" when the file is empty or reading throws.
     */
    public static String readLocalVersion(){
        String version = "0";
        try {
            filesDirPath = Html5Package.context.getFilesDir().getAbsolutePath();
            html5Dir = filesDirPath + File.separator + "html5package" + File.separator;
            versionPath = html5Dir + "version.txt";
            version = AppUtils.readFile(versionPath);
            if(TextUtils.isEmpty(version)){
                version = "0";
            }
        } catch (Exception e) {
            e.printStackTrace();
            version = "0";
        }
        return version;
    }

    /**
     * Paths are set first because readLocalVersion, unzipLocalPackage and checkUpdate all read
     * them. Unpacking before the check lets an existing zip provide the files the check looks for.
     */
    public static void init() {
        Html5Package.filesDirPath = Html5Package.context.getFilesDir().getAbsolutePath();
        Html5Package.baseDir = Html5Package.filesDirPath;
        Html5Package.zipPath = Html5Package.baseDir + File.separator + "dist.zip";
        Html5Package.html5Dir = Html5Package.filesDirPath + File.separator + "html5package" + File.separator;
        Html5Package.indexPath = Html5Package.html5Dir + "index.html";
        Html5Package.versionPath = Html5Package.html5Dir + "version.txt";
        Html5Package.localVersion = Html5Package.readLocalVersion();
        Html5Package.remoteZipUrl = AppUtils.AppConfig.getHtml5PackageUrl();
        Html5Package.remoteVersion = AppUtils.AppConfig.getHtml5PackageVersion();
        Html5Package.unzipLocalPackage();
        Html5Package.checkUpdate();
    }

    /**
     * Runs only when the directory is missing but a zip exists, for example a zip kept from an
     * earlier successful download.
     */
    private static void unzipLocalPackage() {
        if (!AppUtils.exists(Html5Package.html5Dir) && AppUtils.exists(Html5Package.zipPath)) {
            AppUtils.deleteFile(Html5Package.html5Dir);
            try {
                AppUtils.log("Html5Package unZip success");
                ZipUtil.unzip(Html5Package.zipPath, Html5Package.html5Dir);
            } catch (IOException e) {
                AppUtils.log("Html5Package unZip error");
                AppUtils.deleteFile(Html5Package.html5Dir);
                AppUtils.deleteFile(Html5Package.zipPath);
                e.printStackTrace();
            }
        }
    }

    private static String buildIndexUrl() {
        return "file://" + Html5Package.context.getFilesDir().getAbsolutePath() + File.separator + "html5package" + File.separator + "index.html";
    }
}
