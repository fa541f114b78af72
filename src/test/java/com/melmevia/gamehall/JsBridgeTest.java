package com.melmevia.gamehall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melmevia.gamehall.activity.SandboxActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private static final String HOME = "https://www.gamehall.example/m/game/home/";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The page navigates to a jsbridge:// URL. */
    private static void call(Activity screen, String action, String json) throws Exception {
        String url = "jsbridge://app/" + action + "?p=" + URLEncoder.encode(json, "UTF-8") + "&c=cb";
        assertTrue(Host.engine(screen).getWebViewClient().shouldOverrideUrlLoading(Host.page(screen), url));
    }

    /** The reply the bridge evaluated in the page: cb({...}). */
    private static JSONObject reply(Activity screen) {
        // Null means the bridge has evaluated nothing in this screen yet. Tests use this to show
        // that no reply was sent.
        String js = Host.engine(screen).getLastEvaluatedJavascript();
        if (js == null) {
            return null;
        }
        assertTrue(js, js.startsWith("cb(") && js.endsWith(")"));
        // Drops the three characters "cb(" and the final ")". For example, cb({"code":1}) leaves
        // {"code":1} to parse.
        return JSON.parseObject(js.substring(3, js.length() - 1));
    }

    private static void assertReply(Activity screen, int code, String msg) {
        JSONObject reply = reply(screen);
        assertEquals(code, reply.getIntValue("code"));
        assertEquals(msg, reply.getString("msg"));
    }

    /** A login's success reply hands the page the code under "code". */
    private static void assertLoggedIn(Activity screen, String code) {
        assertReply(screen, 1, "成功");
        assertEquals(code, reply(screen).getJSONObject("data").getString("code"));
    }

    @Test
    public void bridgeActionsReachTheAppAndReplyToThePage() throws Exception {
        SandboxActivity screen = Host.open(HOME).get();

        call(screen, "toast", "{\"text\":\"你好\"}");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        // Setting the clipboard echoes the text back under data.text. The getClipboard call then
        // reads the same text back.
        call(screen, "setClipboard", "{\"text\":\"礼包码 A1\"}");
        assertReply(screen, 1, "成功");
        assertEquals("礼包码 A1", reply(screen).getJSONObject("data").getString("text"));
        call(screen, "getClipboard", "{}");
        assertEquals("礼包码 A1", reply(screen).getJSONObject("data").getString("text"));
        // The callback here decodes to "cb()". The last evaluated JavaScript must stay the same,
        // so the bridge evaluates no reply for that callback name.
        String js = Host.engine(screen).getLastEvaluatedJavascript();
        Host.engine(screen).getWebViewClient().shouldOverrideUrlLoading(Host.page(screen), "jsbridge://app/getClipboard?p=%7B%7D&c=cb%28%29");
        assertEquals(js, Host.engine(screen).getLastEvaluatedJavascript());

        // getAppInfo's reply is not checked. refreshView must reload the page exactly once.
        call(screen, "getAppInfo", "{}");
        call(screen, "refreshView", "{}");
        assertEquals(1, Host.engine(screen).getReloadInvocations());

        // openCustomView must start another SandboxActivity with the URL as its intent data.
        call(screen, "openCustomView", "{\"url\":\"https://www.gamehall.example/m/game/detail/\"}");
        Intent custom = shadowOf(screen).getNextStartedActivity();
        assertEquals(SandboxActivity.class.getName(), custom.getComponent().getClassName());
        assertEquals("https://www.gamehall.example/m/game/detail/", custom.getDataString());

        call(screen, "closeView", "{}");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEmptyClipboardRepliesFailureAndQuitCloses() throws Exception {
        SandboxActivity screen = Host.open(HOME).get();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(null, ""));

        // The clipboard was just set to empty text, so getClipboard replies 0/失败.
        call(screen, "getClipboard", "{}");
        assertReply(screen, 0, "失败");

        call(screen, "quit", "{}");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSecondScreenHasItsOwnMenuAndTheFirstKeepsOneAfterItCloses() throws Exception {
        ActivityController<SandboxActivity> first = Host.open(HOME);
        call(first.get(), "openCustomView", "{\"url\":\"https://www.gamehall.example/m/game/detail/\"}");
        // The first screen is paused and stopped, as Android does when the second screen opens
        // over it.
        first.pause().stop();
        ActivityController<SandboxActivity> second = Robolectric.buildActivity(SandboxActivity.class,
                shadowOf(first.get()).getNextStartedActivity()).setup();

        second.get().findViewById(R.id.menuButton).performClick();
        PopupWindow secondMenu = shadowOf(app).getLatestPopupWindow();
        assertTrue(secondMenu.isShowing());
        call(second.get(), "closeView", "{}");
        // This order follows closing the top screen: the second pauses, the first restarts and
        // resumes, then the second stops and is destroyed. By then the second screen's popup must
        // be dismissed.
        second.pause();
        first.restart().start().resume();
        second.stop().destroy();
        assertFalse(secondMenu.isShowing());

        // Lets a second pass before the first screen's menu click. The menu must still open there
        // after the second screen is gone.
        Host.runUntil(() -> false, 1000);
        first.get().findViewById(R.id.menuButton).performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    /**
     * Registers com.tencent.mm with the shadow PackageManager, so the app sees WeChat as
     * installed.
     */
    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** WeChat's answer, sent with the OpenSDK's own channel to <package>.wxapi.WXEntryActivity. */
    private void answerAsWeChat(SendAuth.Resp resp) throws Exception {
        Bundle bundle = new Bundle();
        // The response fields go into the bundle first; the token key is added beside them for the
        // channel.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        MMessageActV2.send(app, args);
        // send starts <package>.wxapi.WXEntryActivity. Launching it must leave it finishing, so it
        // hands the answer on and closes.
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageName() + ".wxapi.WXEntryActivity", answer.getComponent().getClassName());
        assertTrue(Host.launch(answer).isFinishing());
    }

    private SendAuth.Req weChatLogin(SandboxActivity screen) throws Exception {
        call(screen, "wechatLogin", "{}");
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", request.getComponent().getPackageName());
        // Rebuilds the request from the intent extras, so tests can read the transaction and scope
        // the app sent.
        return new SendAuth.Req(request.getExtras());
    }

    private static SendAuth.Resp resp(SendAuth.Req req, int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        // Copying the transaction ties this answer to the request. Changing it makes the answer
        // foreign, as in the test below.
        resp.transaction = req.transaction;
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void weChatLoginRepliesTheCodeThatWeChatAnswers() throws Exception {
        installWeChat();
        SandboxActivity screen = Host.open(HOME).get();
        SendAuth.Req req = weChatLogin(screen);
        assertEquals("snsapi_userinfo,snsapi_friend,snsapi_message", req.scope);

        SendAuth.Resp resp = resp(req, BaseResp.ErrCode.ERR_OK);
        resp.code = "wx-auth-code";
        answerAsWeChat(resp);

        assertLoggedIn(screen, "wx-auth-code");
    }

    @Test
    public void weChatLoginFailsWithoutWeChatAndRepliesCancelErrorAndNotAForeignAnswer() throws Exception {
        SandboxActivity screen = Host.open(HOME).get();
        // Without WeChat installed, wechatLogin replies 0/失败 right away.
        call(screen, "wechatLogin", "{}");
        assertReply(screen, 0, "失败");

        installWeChat();
        screen = Host.open(HOME).get();
        SendAuth.Req req = weChatLogin(screen);
        SendAuth.Resp foreign = resp(req, BaseResp.ErrCode.ERR_OK);
        // A different transaction must be ignored: no reply is evaluated at all.
        foreign.transaction = "authorize0";
        answerAsWeChat(foreign);
        assertNull(reply(screen));

        // A user cancel maps to 0/取消, while a denied authorisation maps to 0/失败.
        answerAsWeChat(resp(req, BaseResp.ErrCode.ERR_USER_CANCEL));
        assertReply(screen, 0, "取消");
        answerAsWeChat(resp(req, BaseResp.ErrCode.ERR_AUTH_DENIED));
        assertReply(screen, 0, "失败");
    }

    /** QQ's answer to the login request, handed back to the screen that asked. */
    private static void answerAsQq(SandboxActivity screen, int resultCode, Intent data) {
        // Takes the request that Tencent.login started for a result and delivers the result to
        // that screen's onActivityResult with the same request code.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mobileqq", request.getPackage());
        shadowOf(screen).receiveResult(request, resultCode, data);
    }

    private static Intent qqResponse(String json) {
        return new Intent().putExtra(Tencent.EXTRA_RESPONSE, json);
    }

    @Test
    public void qqLoginRepliesTheAccessTokenThatQqAnswers() throws Exception {
        SandboxActivity screen = Host.open(HOME).get();
        call(screen, "qqLogin", "{}");
        // ret 0 with RESULT_OK and EXTRA_RESPONSE reaches onComplete. The bridge then replies with
        // access_token "qq-token" as data.code.
        answerAsQq(screen, Activity.RESULT_OK,
                qqResponse("{\"ret\":0,\"access_token\":\"qq-token\",\"openid\":\"O1\",\"expires_in\":7776000}"));

        assertLoggedIn(screen, "qq-token");
    }

    @Test
    public void qqLoginRepliesFailureAndCancelAndLogsAValidSessionOutFirst() throws Exception {
        SandboxActivity screen = Host.open(HOME).get();
        call(screen, "qqLogin", "{}");
        // ret 100030 is not an error to Tencent, which still calls onComplete and stores no token.
        // The 0/失败 reply therefore comes from the bridge's own check of the response.
        answerAsQq(screen, Activity.RESULT_OK, qqResponse("{\"ret\":100030,\"access_token\":\"\"}"));
        assertReply(screen, 0, "失败");

        call(screen, "qqLogin", "{}");
        // Tencent checks EXTRA_ERROR_CODE first, so this goes to onError even with RESULT_OK.
        answerAsQq(screen, Activity.RESULT_OK, new Intent().putExtra(Tencent.EXTRA_ERROR_CODE, -6).putExtra(Tencent.EXTRA_ERROR_MSG, "denied"));
        assertReply(screen, 0, "失败");

        call(screen, "qqLogin", "{}");
        // RESULT_CANCELED with null data goes to onCancel, which replies 0/取消.
        answerAsQq(screen, Activity.RESULT_CANCELED, null);
        assertReply(screen, 0, "取消");

        call(screen, "qqLogin", "{}");
        // expires_in 600 sets expiresAt to now + 600000 ms on Tencent's shared instance.
        answerAsQq(screen, Activity.RESULT_OK, qqResponse("{\"ret\":0,\"access_token\":\"qq-token\",\"expires_in\":600}"));
        // createInstance returns the existing instance only for the same app id. The assertion
        // therefore shows that the login filled this instance.
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", app);
        assertTrue(tencent.isSessionValid());
        // A new qqLogin over a valid session must log out first, which clears the token.
        call(screen, "qqLogin", "{}");
        assertFalse(tencent.isSessionValid());
    }
}
