package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat SDK's image content (see WXAPIFactory).
 */
public class WXImageObject implements WXMediaMessage.MediaObject {
    public Bitmap bitmap;

    /**
     * Keeps the Bitmap; WeChat's SDK compresses it into imageData instead.
     */
    public WXImageObject(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
