/*
 * An activity that receives callbacks from the WeChat app and hands them to the shared
 * WechatHandler. On creation and on each new intent, it fetches the handler from SocialManager,
 * initialises it, and lets the WeChat API dispatch the intent back to onReq or onResp. Each of
 * these two methods finishes the activity, so it closes after one delivery.
 */
package com.melmevia.gamehall.oauth.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.melmevia.gamehall.share.Platform;
import com.melmevia.gamehall.share.SocialManager;

public class WechatBaseActivity extends Activity implements IWXAPIEventHandler {
    protected WechatHandler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is the same cached WECHAT handler that sent the request, so its stored transaction
        // id and listeners are still available to match the response.
        handler = (WechatHandler) SocialManager.getInstance(getApplicationContext()).getPlatform(Platform.WECHAT);
        handler.init(getApplicationContext());
        try {
            handler.getApi().handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that the getIntent call below returns the new intent rather than
        // the one that first started the activity.
        setIntent(intent);
        handler = (WechatHandler) SocialManager.getInstance(getApplicationContext()).getPlatform(Platform.WECHAT);
        handler.init(getApplicationContext());
        try {
            handler.getApi().handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        if(handler != null && req != null){
            try{
                handler.getEventHandler().onReq(req);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        // finish runs even when the handler or request is null or the forwarding throws, so the
        // activity never stays open.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if(handler != null && resp != null){
            try{
                handler.getEventHandler().onResp(resp);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        finish();
    }
}
