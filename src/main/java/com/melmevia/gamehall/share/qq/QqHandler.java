/*
 * Performs QQ login through the Tencent SDK and turns its IUiListener callbacks into OAuthListener
 * calls. init creates the Tencent instance once, and authorize must come after it. The login
 * result arrives through onActivityResult, which SocialManager forwards from the hosting activity,
 * and it is then passed to uiListener.
 */
package com.melmevia.gamehall.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.melmevia.gamehall.listener.OAuthListener;
import com.melmevia.gamehall.share.Platform;
import com.melmevia.gamehall.share.PlatformHandler;

import java.util.HashMap;
import java.util.Map;

public class QqHandler extends PlatformHandler {
	private Tencent tencent;
	private Activity activity;
	private Context context;
	private OAuthListener listener;

	/**
	 * Each callback reports Platform.QQ, including when this handler was created for QZONE.
	 */
	private IUiListener uiListener = new IUiListener() {
		@Override
		public void onCancel() {
			if (listener != null) {
				listener.onCancel(Platform.QQ);
			}
		}

		@Override
		public void onComplete(Object response) {
			try {
				// Example: the response {"ret":0,"access_token":"abc"} produces onSuccess with
				// code=abc. A response with "ret":1 produces the fixed error message instead.
				JSONObject result = JSON.parseObject(response.toString());
				String accessToken = result.getString("access_token");
				if (result.getInteger("ret") == 0) {
					Map<String, String> map = new HashMap<>();
					map.put("code", accessToken);
					if (listener != null) {
						listener.onSuccess(Platform.QQ, map);
					}
				} else {
					if (listener != null) {
						listener.onError(Platform.QQ, "发起QQ登录失败");
					}
				}
			} catch (JSONException e) {
				// Malformed JSON is reported with the same message as a non-zero ret, so the two
				// cases cannot be told apart.
				if (listener != null) {
					listener.onError(Platform.QQ, "发起QQ登录失败");
				}
			}
		}

		@Override
		public void onError(UiError uiError) {
			String error = "errcode=" + uiError.errorCode + " errmsg=" + uiError.errorMessage + " errdetail=" + uiError.errorDetail;
			if (listener != null) {
				listener.onError(Platform.QQ, error);
			}
		}
	};

	public void init(Context context) {
		this.context = context;
		if (tencent == null) {
			// Created only once per handler, so later init calls only update the stored context.
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.context);
		}
	}

	public void authorize(Activity activity, OAuthListener listener) {
		this.activity = activity;
		this.listener = listener;
		// 已有有效会话时先登出再重新登录
		if (tencent.isSessionValid()) {
			tencent.logout(this.activity);
		}
		// The login uses the "all" scope, and its outcome goes to uiListener once the result is
		// forwarded through onActivityResult.
		tencent.login(this.activity, "all", uiListener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (tencent != null) {
			// Only these two request codes are passed to the Tencent SDK. Other results are
			// ignored, as are all results before init has run.
			if (requestCode == 11101 || requestCode == 10102) {
				Tencent.onActivityResultData(requestCode, resultCode, data, this.uiListener);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
