package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's API (see WXAPIFactory).
 */
public interface IWXAPI {
    boolean sendReq(SendMessageToWX.Req req);
}
