/*
 * Stand-in for the QQ Open SDK (com.tencent.tauth), which no package registry serves: a plain
 * sign-in stand-in with the members that QqHandler calls. login asks the QQ app for a result
 * (request code 11101); onActivityResultData reads the result intent that QQ sends back:
 * RESULT_OK with a JSON response under EXTRA_RESPONSE (ret, access_token, openid, expires_in),
 * or an error under EXTRA_ERROR_CODE, EXTRA_ERROR_MSG and EXTRA_ERROR_DETAIL, or a cancel.
 * See README.md.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final int REQUEST_LOGIN = 11101;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String ACTION_LOGIN = "com.tencent.mobileqq.action.LOGIN";
    private static final String EXTRA_APP_ID = "app_id";
    private static final String EXTRA_SCOPE = "scope";
    public static final String EXTRA_RESPONSE = "response";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_MSG = "error_msg";
    public static final String EXTRA_ERROR_DETAIL = "error_detail";

    private static Tencent current;
    private final String appId;
    private String accessToken;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (current == null || !current.appId.equals(appId)) {
            current = new Tencent(appId);
        }
        return current;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE)
                .putExtra(EXTRA_APP_ID, appId)
                .putExtra(EXTRA_SCOPE, scope);
        try {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } catch (ActivityNotFoundException e) {
            // When the QQ app is missing, this stub only reports an error with code -1, whereas
            // the real QQ Open SDK falls back to a web sign-in page.
            listener.onError(new UiError(-1, "QQ is not installed", e.getMessage()));
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (data != null && data.hasExtra(EXTRA_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, -1),
                    data.getStringExtra(EXTRA_ERROR_MSG), data.getStringExtra(EXTRA_ERROR_DETAIL)));
        } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(EXTRA_RESPONSE) == null) {
            listener.onCancel();
        } else {
            try {
                JSONObject response = new JSONObject(data.getStringExtra(EXTRA_RESPONSE));
                if (response.optInt("ret", -1) == 0 && current != null) {
                    current.accessToken = response.optString("access_token", null);
                    current.expiresAt = System.currentTimeMillis() + response.optLong("expires_in") * 1000;
                }
                listener.onComplete(response);
            } catch (JSONException e) {
                listener.onError(new UiError(-4, "bad response", e.getMessage()));
            }
        }
        return true;
    }

    public boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expiresAt;
    }

    public void logout(Context context) {
        accessToken = null;
        expiresAt = 0;
    }
}
