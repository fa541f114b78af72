/*
 * Sets up process-wide services once when the app process starts: crash reporting first, then the
 * Tencent X5 web environment, then FileDownloader, AppUtils and DownloadUtil. All of them receive
 * the application context rather than an activity. The X5 download, install and core-init
 * callbacks are registered but have empty bodies, so their results are not acted on here.
 */
package com.melmevia.gamehall.application;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.melmevia.gamehall.utils.AppUtils;
import com.melmevia.gamehall.utils.DownloadUtil;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        //异常抓取
        initCrashReport();
        //x5Init
        initX5Environment();
        // Runs after the X5 setup and before AppUtils and DownloadUtil in onCreate's fixed order.
        FileDownloader.setup(getApplicationContext());
        //app环境初始化
        AppUtils.init(getApplicationContext());
        //下载全局初始化
        DownloadUtil.getInstance(getApplicationContext());
        // getInstance is called with the context first, with its return value discarded, so the
        // instance exists before the argument-less init runs.
        DownloadUtil.init();
    }

    /**
     * 异常捕获 (Bugly)
     */
    private void initCrashReport() {
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    private void initX5Environment() {
        // The listener is registered before initX5Environment is called, so it is already in place
        // when initialisation starts.
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int errorCode) {
            }

            @Override
            public void onInstallFinish(int errorCode) {
            }

            @Override
            public void onDownloadProgress(int progress) {
            }
        });
        QbSdk.initX5Environment(getApplicationContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
            }
        });
    }
}
