package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's text content (see WXAPIFactory).
 */
public class WXTextObject implements WXMediaMessage.MediaObject {
    public String text;
}
