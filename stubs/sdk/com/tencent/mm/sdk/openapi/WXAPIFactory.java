package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK, which can't be had here under these package names: the API it
 * makes prints each request it is sent as "[wechat] ..." and keeps it in sentRequests.
 */
public class WXAPIFactory {
    public static final List<SendMessageToWX.Req> sentRequests = new ArrayList<>();

    /**
     * sendReq here only logs and keeps requests, always returning true; WeChat's SDK passes them
     * to the WeChat app.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                WXMediaMessage msg = req.message;
                System.out.println("[wechat] " + appId + " " + req.transaction + " scene=" + req.scene + " "
                        + msg.mediaObject.getClass().getSimpleName() + " thumb="
                        + (msg.thumbData == null ? 0 : msg.thumbData.length) + " bytes");
                sentRequests.add(req);
                return true;
            }
        };
    }
}
