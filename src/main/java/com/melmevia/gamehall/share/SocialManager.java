/*
 * A process-wide singleton that creates one PlatformHandler per Platform on first request and
 * caches it in a map. authorize initialises the cached handler with the stored application context
 * and then starts its login. onActivityResult passes results to every handler created so far, and
 * QqHandler needs this to receive its login result.
 */
package com.melmevia.gamehall.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melmevia.gamehall.listener.OAuthListener;
import com.melmevia.gamehall.oauth.wechat.WechatHandler;
import com.melmevia.gamehall.share.qq.QqHandler;

import java.util.HashMap;
import java.util.Map;

public class SocialManager {
	private static SocialManager instance;
	private final Map<Platform, PlatformHandler> platforms = new HashMap<Platform, PlatformHandler>();
	/**
	 * Static and set only in the constructor, which runs once, so every later call keeps the
	 * context passed on the very first getInstance call.
	 */
	private static Context appContext;

	private SocialManager(Context context) {
		appContext = context;
	}

	public static SocialManager getInstance(Context context) {
		if (instance == null) {
			synchronized (SocialManager.class) {
				if (instance == null) {
					instance = new SocialManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * WECHAT and WECHATCIRCLE each get their own WechatHandler, and QQ and QZONE each get their
	 * own QqHandler. A platform that has not been requested yet has no map entry.
	 */
	public PlatformHandler getPlatform(Platform platform) {
		if (platforms.get(platform) == null) {
			switch (platform) {
				case WECHAT:
					platforms.put(platform, new WechatHandler());
					break;
				case WECHATCIRCLE:
					platforms.put(platform, new WechatHandler());
					break;
				case QQ:
					platforms.put(platform, new QqHandler());
					break;
				case QZONE:
					platforms.put(platform, new QqHandler());
					break;
				default:
					break;
			}
		}
		return platforms.get(platform);
	}

	/**
	 * 平台授权
	 * 
	 * @param platform
	 *            平台类型
	 * @param listener
	 *            监听
	 */
	public void authorize(Activity activity, Platform platform, OAuthListener listener) {
		PlatformHandler handler = getPlatform(platform);
		// init is called before every authorize. This is safe to repeat because both handlers
		// create their SDK object only once.
		handler.init(appContext);
		handler.authorize(activity, listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//让每一个PlatformHandler执行
		for (Map.Entry<Platform, PlatformHandler> entry : platforms.entrySet()) {
			// Handlers that have never been requested are not in the map, so they receive no
			// results.
			entry.getValue().onActivityResult(requestCode, resultCode, data);
		}
	}
}
