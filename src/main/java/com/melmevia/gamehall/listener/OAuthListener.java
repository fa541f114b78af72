package com.melmevia.gamehall.listener;

import com.melmevia.gamehall.share.Platform;

import java.util.Map;

/**
 * Shown handlers pass the auth result in info under the key "code".
 */
public interface OAuthListener {
	/**
	 * 授权成功
	 * @param info
	 *            附带信息
	 */
	void onSuccess(Platform platform, Map<String, String> info);

	/**
	 * 授权失败
	 * @param message
	 */
	void onError(Platform platform, String message);

	/**
	 * 授权取消
	 */
	void onCancel(Platform platform);
}
