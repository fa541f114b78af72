/*
 * Typed getters and setters for app settings stored through SpStore, each under a fixed string key
 * and the shared sdkPath name, with "" or 0 passed as the fallback on reads. getInstance creates
 * the single instance and, through its constructor, obtains SpStore's instance with the first
 * caller's context; the accessors themselves call SpStore's static get and put. String values are
 * cast to String and flag values to int, so each key must keep the type its setter writes.
 */
package com.melmevia.gamehall.utils;

import android.content.Context;

public class SdkConfig {
    private static SdkConfig instance;
    static private SpStore storage;

    /**
     * Passed as the first argument of every SpStore call here, so all keys below share one store
     * name.
     */
    private final static String sdkPath = "SDK_PATH";
    private final static String appId = "APPID";
    private final static String oaid = "DEVICE_OAID";
    private final static String token = "TOKEN";
    private final static String localStorageConfig = "LOCALSTORAGE_CONFIG";
    private final static String updateVersion = "UPDATE_VERSION";
    private final static String updateRemark = "UPDATE_REMARK";
    /**
     * The key text is what is stored. Changing any of these strings would stop values saved under
     * the old text from being found.
     */
    private final static String updateDownloadUrl = "UPDATE_DOWMLOAD_URL";
    private final static String updateForce = "UPDATE_FORCE";

    private final static String html5UpdateVersion = "HTML5_UPDATE_VERSION";

    public String getHtml5UpdateVersion() {
        return (String) SpStore.get(sdkPath, html5UpdateVersion, "");
    }

    public void setHtml5UpdateVersion(String value) {
        SpStore.put(sdkPath, html5UpdateVersion, value);
    }

    private final static String updateStatus = "UPDATE_STATUS";

    public int getUpdateStatus() {
        // The cast to int needs an Integer under this key; setUpdateStatus writes one.
        return (int) SpStore.get(sdkPath, updateStatus, 0);
    }

    public void setUpdateStatus(int value) {
        SpStore.put(sdkPath, updateStatus, value);
    }

    private final static String html5DownloadUrl = "HTML5_DOWNLOAD_URL";

    public String getHtml5DownloadUrl() {
        return (String) SpStore.get(sdkPath, html5DownloadUrl, "");
    }

    public void setHtml5DownloadUrl(String value) {
        SpStore.put(sdkPath, html5DownloadUrl, value);
    }

    /**
     * Runs once, with the first caller's context.
     */
    private SdkConfig(Context context) {
        storage = SpStore.getInstance(context);
    }

    /**
     * Later calls ignore their context and return the first instance.
     */
    public static SdkConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (SdkConfig.class) {
                if (instance == null) {
                    instance = new SdkConfig(context);
                }
            }
        }
        return instance;
    }

    /**
     * oaid
     */
    public String getDeviceOaid() {
        return (String) SpStore.get(sdkPath, oaid, "");
    }

    /**
     * oaid
     */
    public void setDeviceOaid(String _oaid) {
        SpStore.put(sdkPath, oaid, _oaid);
    }

    public String getUpdateVersion() {
        return (String) SpStore.get(sdkPath, updateVersion, "");
    }

    public void setUpdateVersion(String _updateVersion) {
        SpStore.put(sdkPath, updateVersion, _updateVersion);
    }

    public String getUpdateRemark() {
        return (String) SpStore.get(sdkPath, updateRemark, "");
    }

    public void setUpdateRemark(String _updateRemark) {
        SpStore.put(sdkPath, updateRemark, _updateRemark);
    }

    public String getUpdateDownloadUrl() {
        return (String) SpStore.get(sdkPath, updateDownloadUrl, "");
    }

    public void setUpdateDownloadUrl(String _updateDownloadUrl) {
        SpStore.put(sdkPath, updateDownloadUrl, _updateDownloadUrl);
    }

    public int getUpdateForce() {
        return (int) SpStore.get(sdkPath, updateForce, 0);
    }

    public void setUpdateForce(int _updateForce) {
        SpStore.put(sdkPath, updateForce, _updateForce);
    }

    /**
     * token
     */
    public String getToken() {
        // The token and app id are only read in this class; it has no setter for either.
        return (String) SpStore.get(sdkPath, token, "");
    }

    public String getAppId() {
        return (String) SpStore.get(sdkPath, appId, "");
    }

    /**
     * 本地缓存的配置信息
     */
    public String getLocalStorageConfig() {
        return (String) SpStore.get(sdkPath, localStorageConfig, "");
    }

    /**
     * 设置缓存的配置信息
     */
    public void setLocalStorageConfig(String _localStorageConfig) {
        SpStore.put(sdkPath, localStorageConfig, _localStorageConfig);
    }
}
