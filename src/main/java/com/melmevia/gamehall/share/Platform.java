package com.melmevia.gamehall.share;

/**
 * WECHAT and WECHATCIRCLE use WechatHandler; QQ and QZONE use QqHandler.
 */
public enum Platform {
    WECHAT, //微信好友
    WECHATCIRCLE, //微信朋友圈
    QQ, //QQ好友
    QZONE //QQ空间
}
