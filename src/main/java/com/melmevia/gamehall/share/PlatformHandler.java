/*
 * The base for platform handlers: each hook is an empty no-op, so subclasses override only the
 * ones they use.
 */
package com.melmevia.gamehall.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melmevia.gamehall.listener.OAuthListener;

public abstract class PlatformHandler {
	public void init(Context context) {}

	public void authorize(Activity activity, OAuthListener listener) {};

	public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
