/*
 * Drives WeChat login through the WeChat OpenSDK and turns its responses into OAuthListener or
 * ShareListener calls. init must run before anything else, because it creates and registers the
 * IWXAPI instance that isWechatInstalled, authorize and getApi use. authorize stores the listener
 * and a transaction id and then sends the request. When WechatBaseActivity later forwards the
 * response to eventHandler, only a response carrying that same transaction id is routed to
 * onAuthResp or onShareResp.
 */
package com.melmevia.gamehall.oauth.wechat;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.melmevia.gamehall.listener.OAuthListener;
import com.melmevia.gamehall.listener.ShareListener;
import com.melmevia.gamehall.share.Platform;
import com.melmevia.gamehall.share.PlatformHandler;

import java.util.HashMap;
import java.util.Map;

public class WechatHandler extends PlatformHandler {
	private Context context;
	private IWXAPI api;
	private static String SCOPE = "snsapi_userinfo,snsapi_friend,snsapi_message";
	private static String STATE = "none";
	/**
	 * This starts empty and is replaced on every authorize call, so only the most recent request's
	 * response is accepted.
	 */
	private String transactionId = "";
	private OAuthListener authListener;
	private ShareListener shareListener;
	private IWXAPIEventHandler eventHandler = new IWXAPIEventHandler() {

		@Override
		public void onResp(BaseResp baseResp) {
			// Responses whose transaction differs from the last one sent are dropped without
			// notifying any listener.
			if (!transactionId.equals(baseResp.transaction)) return;
			switch (baseResp.getType()) {
				case ConstantsAPI.COMMAND_SENDAUTH:
					onAuthResp((SendAuth.Resp) baseResp);
					break;
				case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
					onShareResp((SendMessageToWX.Resp) baseResp);
					break;
				default:
					break;
			}
		}

		@Override
		public void onReq(BaseReq req) {
		}
	};

	public IWXAPIEventHandler getEventHandler() {
		return eventHandler;
	}

	/**
	 * api is null until init has run, so this must be called after init.
	 */
	public boolean isWechatInstalled() {
		return api.isWXAppInstalled();
	}

	public void init(Context context) {
		this.context = context;
		// The API is created and registered only once per handler. Later init calls only replace
		// the stored context.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this.context.getApplicationContext(), "YOUR_WECHAT_APP_ID", false);
			api.registerApp("YOUR_WECHAT_APP_ID");
		}
	}

	/**
	 * 授权登录
	 * @param listener
	 */
	public void authorize(Activity activity, OAuthListener listener) {
		// When WeChat is missing, the listener is told right away and is not stored.
		if (!isWechatInstalled()) {
			listener.onError(Platform.WECHAT, "您还未安装微信客户端");
			return;
		}
		authListener = listener;
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = SCOPE;
		req.state = STATE;
		// The id is "authorize" followed by the current time in milliseconds, which gives each
		// request a distinct transaction to match in onResp.
		req.transaction = generateTransaction("authorize");
		transactionId = req.transaction;
		boolean result = api.sendReq(req);
		// sendReq returning false only means the request could not be sent. The listener stays
		// stored, and no response is expected for this transaction.
		if (!result) {
			authListener.onError(Platform.WECHAT, "发起微信登录失败");
		}
	}

	protected void onAuthResp(SendAuth.Resp baseResp) {
		switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// The success map holds only the "code" key, which carries the authorization code
				// from SendAuth.Resp.
				Map<String, String> map = new HashMap<>();
				map.put("code", baseResp.code);
				if (authListener != null) {
					authListener.onSuccess(Platform.WECHAT, map);
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				if (authListener != null) {
					authListener.onCancel(Platform.WECHAT);
				}
				break;
			default:
				// Example: errCode -4 with errStr "denied" produces "weixin auth error
				// (-4):denied".
				CharSequence error = TextUtils.concat(
						"weixin auth error (",
						String.valueOf(baseResp.errCode),
						"):",
						baseResp.errStr
				);
				if (authListener != null) {
					authListener.onError(Platform.WECHAT, error.toString());
				}
				break;
		}
	}

	protected void onShareResp(SendMessageToWX.Resp baseResp) {
		switch (baseResp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				if (shareListener != null) {
					shareListener.onSuccess(Platform.WECHAT);
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				if (shareListener != null) {
					shareListener.onCancel(Platform.WECHAT);
				}
				break;
			default:
				// Produces the same format as the auth error with a "share" prefix, for example
				// "weixin share error (-1):msg".
				CharSequence error = TextUtils.concat(
						"weixin share error (",
						String.valueOf(baseResp.errCode),
						"):",
						baseResp.errStr
				);
				if (shareListener != null) {
					shareListener.onError(Platform.WECHAT, error.toString());
				}
				break;
		}
	}

	private String generateTransaction(String type) {
		// A null type yields just the millisecond count.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public IWXAPI getApi() {
		return api;
	}
}
