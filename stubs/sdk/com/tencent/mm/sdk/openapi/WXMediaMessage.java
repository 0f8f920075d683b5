package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the WeChat SDK's shared message (see WXAPIFactory).
 */
public class WXMediaMessage {
    /**
     * What a message carries: text, an image, a web page or a video.
     */
    public interface MediaObject {
    }

    public MediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
