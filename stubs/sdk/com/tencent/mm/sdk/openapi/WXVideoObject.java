package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's video content (see WXAPIFactory).
 */
public class WXVideoObject implements WXMediaMessage.MediaObject {
    public String videoUrl;
}
