/*
 * Lets page scripts call native features by navigating to URLs whose scheme starts with
 * "jsbridge". handleJsBridgeUrl splits such a URL into an action, a JSON parameter and a callback
 * name, and dispatchAction routes the action to a helper. Helpers that answer do so through
 * replySuccess or replyFailure, which serialize a Result with code 1 or 0 and pass it to the named
 * JavaScript function via callJs. Login answers arrive later from SocialManager's listener, while
 * clipboard answers are sent at once.
 */
package com.melmevia.gamehall.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.melmevia.gamehall.activity.SandboxActivity;
import com.melmevia.gamehall.entity.Result;
import com.melmevia.gamehall.listener.OAuthListener;
import com.melmevia.gamehall.share.Platform;
import com.melmevia.gamehall.share.SocialManager;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class JsBridge {
    private static JsBridge instance;

    private JsBridge(Context context){
    }

    public static JsBridge getInstance(Context context) {
        if (instance == null) {
            synchronized (JsBridge.class) {
                if (instance == null) {
                    instance = new JsBridge(context);
                }
            }
        }
        return instance;
    }

    private static void closeView(Activity a){
        a.finish();
    }

    /**
     * Same effect as closeView: finishes the calling activity.
     */
    private static void quit(Activity a){
        JsBridge.closeView(a);
    }

    /**
     * Code 1 marks success. The serialized Result becomes the callback's only argument, as in
     * cb({...}).
     */
    private static void replySuccess(WebView v, String callback, String msg, Object data){
        Result result = new Result();
        result.setCode(1);
        result.setMsg(msg);
        result.setData(data);
        try {
            JsBridge.callJs(v, callback, JSON.toJSONString(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 0 marks failure; it is sent through the same callJs path as success.
     */
    private static void replyFailure(WebView v, String callback, String msg, Object data){
        Result result = new Result();
        result.setCode(0);
        result.setMsg(msg);
        result.setData(data);
        try {
            JsBridge.callJs(v, callback, JSON.toJSONString(result));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects p to be a JSON object with a "text" field. Without that key nothing is shown, and a
     * JSONException is only logged.
     */
    private static void showToast(String p){
        JSONObject param;
        try {
            param = JSON.parseObject(p);
            if(param.containsKey("text")){
                String text = param.getString("text");
                AppUtils.showToast(text);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void handleJsBridgeUrl(final Activity a, final Context c, final WebView v, String u){
        try {
            final Uri uri = Uri.parse(u);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String action = uri.getLastPathSegment();
            // getQueryParameter already decodes the value; decodeParam then decodes it a second
            // time.
            String p = uri.getQueryParameter("p");
            p = JsBridge.decodeParam(p);
            String callback = uri.getQueryParameter("c");

            if(scheme.startsWith("jsbridge")){
                JsBridge.dispatchAction(a, c, v, host, action, p, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the callback name so the asynchronous result can be answered: user data with code 1 on
     * success, or null data with code 0 on error or cancel, the two told apart only by the
     * message.
     */
    private static void qqLogin(final Activity a, final Context c, final WebView v, final String callback){
        SocialManager.getInstance(c).authorize(a, Platform.QQ, new OAuthListener() {
            @Override
            public void onSuccess(Platform platform, Map<String, String> userData) {
                JsBridge.replySuccess(v, callback, "成功", userData);
            }

            @Override
            public void onError(Platform platform, String s) {
                JsBridge.replyFailure(v, callback, "失败", null);
            }

            @Override
            public void onCancel(Platform platform) {
                JsBridge.replyFailure(v, callback, "取消", null);
            }
        });
    }

    /**
     * Same reply rules as qqLogin, on the WeChat platform.
     */
    private static void wechatLogin(final Activity a, final Context c, final WebView v, final String callback){
        SocialManager.getInstance(c).authorize(a, Platform.WECHAT, new OAuthListener() {
            @Override
            public void onSuccess(Platform platform, Map<String, String> userData) {
                JsBridge.replySuccess(v, callback, "成功", userData);
            }

            @Override
            public void onError(Platform platform, String s) {
                JsBridge.replyFailure(v, callback, "失败", null);
            }

            @Override
            public void onCancel(Platform platform) {
                JsBridge.replyFailure(v, callback, "取消", null);
            }
        });
    }

    /**
     * The actions from refreshTitle through getMemInfo are accepted but do nothing, and unlisted
     * names match no case. Neither sends a reply, so their callbacks are never called.
     */
    private static void dispatchAction(Activity a, Context c, WebView v, String h, String action,
                                       String param, String callback){
        switch (action){
            case "wechatLogin":
                JsBridge.wechatLogin(a, c, v, callback);
                break;
            case "qqLogin":
                JsBridge.qqLogin(a, c, v, callback);
                break;
            case "toast":
                JsBridge.showToast(param);
                break;
            case "openCustomView":
                JsBridge.openCustomView(a, param, callback);
                break;
            case "refreshTitle":
            case "getAppInfo":
            case "wechatPay":
            case "alipayPay":
            case "setTokenInfo":
            case "setLoginInfo":
            case "setRegisterInfo":
            case "resultPayInfo":
            case "setScreen":
            case "getScreen":
            case "setScreenShot":
            case "getDeviceInfo":
            case "getNetworkInfo":
            case "getCpuInfo":
            case "getMemInfo":
                break;
            case "closeView":
                JsBridge.closeView(a);
                break;
            case "refreshView":
                JsBridge.refreshView(v);
                break;
            case "quit":
                JsBridge.quit(a);
                break;
            case "setClipboard":
                JsBridge.setClipboard(c, v, param, callback);
                break;
            case "getClipboard":
                JsBridge.getClipboard(c, v, callback);
                break;
        }
    }

    /**
     * The callback must consist of word characters, $ or dots, so a name like app.onLogin passes,
     * while anything with parentheses, quotes or spaces is dropped without a call. KitKat and
     * later use evaluateJavascript; older versions load a javascript: URL.
     */
    private static void callJs(WebView v, String callback, String params) {
        if (callback == null || !callback.matches("[\\w$.]+")) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            v.evaluateJavascript(callback + "(" + params + ")", new ValueCallback<String>() {

                @Override
                public void onReceiveValue(String s) {

                }
            });
        } else {
            v.loadUrl("javascript:"+callback+"("+params +")");
        }
    }

    /**
     * Starts SandboxActivity with the url value as the intent data. Without a "url" key it still
     * starts, with the empty string parsed as the Uri.
     */
    private static void openCustomView(Activity a, String p, String callback){
        JSONObject param;
        try {
            param = JSON.parseObject(p);
            String url = "";
            if(param.containsKey("url")){
                url = param.getString("url");
            }
            a.startActivity(new Intent(a, SandboxActivity.class).setData(Uri.parse(url)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void refreshView(WebView v){
        v.reload();
    }

    /**
     * Replies only when p has a "text" key. hasText() after setText confirms the write, and a
     * success reply echoes the text under "text".
     */
    private static void setClipboard(Context c, WebView v, String p, String callback){
        JSONObject param;
        try {
            param = JSON.parseObject(p);
            if(param.containsKey("text")){
                String text = param.getString("text");
                ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(text);
                if(cm.hasText()){
                    HashMap<String, Object> o = new HashMap<String, Object>();
                    o.put("text", text);
                    JsBridge.replySuccess(v, callback, "成功", o);
                } else {
                    JsBridge.replyFailure(v, callback, "失败", null);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the text-only clipboard API. When text is present it replies with it under "text";
     * otherwise it sends a failure.
     */
    private static void getClipboard(Context c, WebView v, String callback){
        ClipboardManager cm = (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
        if(cm.hasText()){
            String text = cm.getText().toString();
            HashMap<String, Object> o = new HashMap<String, Object>();
            o.put("text", text);
            JsBridge.replySuccess(v, callback, "成功", o);
        } else {
            JsBridge.replyFailure(v, callback, "失败", null);
        }
    }

    /**
     * Null or empty input gives "". URLDecoder turns + into a space and %xx into characters, so
     * a%20b becomes "a b". A malformed escape makes it throw, and the result is then "".
     */
    private static String decodeParam(String p){
        if(TextUtils.isEmpty(p)){
            return "";
        }
        try {
            p = URLDecoder.decode(new String(p.getBytes(), "UTF-8"), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            p = "";
        }
        return p;
    }
}
