package com.melmevia.gamehall.listener;

import com.melmevia.gamehall.share.Platform;

/**
 * Receives the outcome of a share; message carries platform error text.
 */
public interface ShareListener {
    /**
     * 分享成功
     * @param platform 平台
     */
    void onSuccess(Platform platform);

    /**
     * 分享失败
     * @param message 错误信息
     */
    void onError(Platform platform, String message);

    /**
     * 取消分享
     * @param platform 平台
     */
    void onCancel(Platform platform);
}
